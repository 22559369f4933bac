/*
 * Stand-in for the JShare SDK (cn.jiguang.share), no real service: with only the members the app
 * calls. Sharing and third-party sign-in answer through their error callbacks that the platform
 * is not available here.
 * Answers come on the main thread after the call returns.
 */
package cn.jiguang.share.android.api;

import android.os.Handler;
import android.os.Looper;

public class JShareInterface {

    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_USER_INFO = 8;
    private static final int ACTION_SHARE = 9;
    /** The error code for a platform that cannot be used (its app is not there). */
    private static final int PLATFORM_NOT_AVAILABLE = 40009;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Always false in this stub, whereas JShare reports whether the named platform has already
     * been authorized.
     */
    public static boolean isAuthorize(String platName) {
        return false;
    }

    public static void authorize(String platName, AuthListener listener) {
        answer(platName, ACTION_AUTHORIZING, listener);
    }

    public static void getUserInfo(String platName, AuthListener listener) {
        answer(platName, ACTION_USER_INFO, listener);
    }

    public static void share(final String platName, ShareParams params, final PlatActionListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new Platform(platName), ACTION_SHARE, PLATFORM_NOT_AVAILABLE, notAvailable(platName));
            }
        });
    }

    private static void answer(final String platName, final int action, final AuthListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new Platform(platName), action, PLATFORM_NOT_AVAILABLE, notAvailable(platName));
            }
        });
    }

    private static Throwable notAvailable(String platName) {
        return new IllegalStateException(platName + " is not available in this build");
    }
}
