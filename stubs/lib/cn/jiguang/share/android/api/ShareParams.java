/*
 * Stand-in for the JShare SDK (cn.jiguang.share), no real service: with only the members the app
 * calls. Sharing and third-party sign-in answer through their error callbacks that the platform
 * is not available here.
 * What to share; the app only passes it along.
 */
package cn.jiguang.share.android.api;

public class ShareParams {
    public int shareType;
    public String imageUrl;

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
