/*
 * Envelope whose result is one WalletBean of three plain int coin counts.
 */
package com.norvedex.waxs.bean;

/**
 * Points balance (user/coin_info).
 */
public class WalletResp extends BaseBean {
    public WalletBean result;

    public static class WalletBean {
        public int k_coin;
        public int total_coin;
        public int today_coin;
    }
}
