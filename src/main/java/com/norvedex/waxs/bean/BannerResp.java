/*
 * The banner/index reply, whose result carries the BannerInfo items for a banner view.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * Banner list (banner/index).
 */
public class BannerResp extends BaseBean {
    public List<BannerInfo> result;
}
