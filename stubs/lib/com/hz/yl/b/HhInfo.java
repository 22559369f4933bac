/*
 * Stand-in for the "HM" native ad SDK (com.hz.yl), no real service: with only the members the app
 * calls. Loads answer through their error callback that no ad is available; reports are accepted
 * and dropped.
 * One native ad as the SDK describes it.
 */
package com.hz.yl.b;

public class HhInfo {

    private final String imgurl;

    public HhInfo(String imgurl) {
        this.imgurl = imgurl;
    }

    /** The ad's image. */
    public String getImgurl() {
        return imgurl;
    }
}
