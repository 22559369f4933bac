/*
 * Banner model for the XBanner view: it extends SimpleBannerInfo so a banner can take it as an
 * item, and hands over banner_pic as the image to load.
 */
package com.norvedex.waxs.bean;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;

/**
 * One banner: its picture and where a tap leads (jump_id with data_id, or banner_url).
 */
public class BannerInfo extends SimpleBannerInfo {
    /**
     * 1 points mall, 3 book detail (data_id is the book), 5 app upgrade.
     */
    public Integer jump_id;
    public Integer data_id;
    public String banner_pic;
    public String banner_url;

    @Override
    public Object getXBannerUrl() {
        return banner_pic;
    }
}
