/*
 * Stand-in for the JShare SDK (cn.jiguang.share), no real service: with only the members the app
 * calls. Sharing and third-party sign-in answer through their error callbacks that the platform
 * is not available here.
 * The answer to a user info request.
 */
package cn.jiguang.share.android.model;

public class UserInfo extends BaseResponseInfo {

    private final String name;
    private final String openid;
    private final String imageUrl;
    private final int gender;

    public UserInfo(String name, String openid, String imageUrl, int gender, String originData) {
        super(originData);
        this.name = name;
        this.openid = openid;
        this.imageUrl = imageUrl;
        this.gender = gender;
    }

    public String getName() {
        return name;
    }

    public String getOpenid() {
        return openid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getGender() {
        return gender;
    }
}
