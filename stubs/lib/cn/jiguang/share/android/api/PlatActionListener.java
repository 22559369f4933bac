/*
 * Stand-in for the JShare SDK (cn.jiguang.share), no real service: with only the members the app
 * calls. Sharing and third-party sign-in answer through their error callbacks that the platform
 * is not available here.
 * Result of a share.
 */
package cn.jiguang.share.android.api;

import java.util.HashMap;

public interface PlatActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> data);

    void onError(Platform platform, int action, int errorCode, Throwable error);

    void onCancel(Platform platform, int action);
}
