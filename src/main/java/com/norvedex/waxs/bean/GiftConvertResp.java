/*
 * The redeem/c_code envelope; its result is one GiftBean, not a list.
 */
package com.norvedex.waxs.bean;

/**
 * Gift code exchange (redeem/c_code).
 */
public class GiftConvertResp extends BaseBean {
    public GiftBean result;

    public static class GiftBean {
        /**
         * Points the code gave.
         */
        public int coin;
    }
}
