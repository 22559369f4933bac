/*
 * Maps the ads/info reply: result lists the ad positions that are switched on, each known only by
 * its pos_id key.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * Ad position settings (ads/info).
 */
public class AdInfoResp extends BaseBean {
    public List<AdBean> result;

    /**
     * One configured ad position; present in the ad cache means the position shows ads.
     */
    public static class AdBean {
        /**
         * The position key, "pos_1" to "pos_18" (see AdPostion).
         */
        public String pos_id;
    }
}
