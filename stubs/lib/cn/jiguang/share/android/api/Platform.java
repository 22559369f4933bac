/*
 * Stand-in for the JShare SDK (cn.jiguang.share), no real service: with only the members the app
 * calls. Sharing and third-party sign-in answer through their error callbacks that the platform
 * is not available here.
 * A share / sign-in platform, known by its name.
 */
package cn.jiguang.share.android.api;

public class Platform {

    public static final int SHARE_IMAGE = 2;

    private final String name;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Platform(" + name + ")";
    }
}
