/*
 * Stand-in for the JShare SDK (cn.jiguang.share), no real service: with only the members the app
 * calls. Sharing and third-party sign-in answer through their error callbacks that the platform
 * is not available here.
 * Result of an authorization or a user info request.
 */
package cn.jiguang.share.android.api;

import cn.jiguang.share.android.model.BaseResponseInfo;

public interface AuthListener {
    void onComplete(Platform platform, int action, BaseResponseInfo data);

    void onError(Platform platform, int action, int errorCode, Throwable error);

    void onCancel(Platform platform, int action);
}
