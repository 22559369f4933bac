/*
 * Envelope for the mine tab; result carries the coin balance and read time as ints.
 */
package com.norvedex.waxs.bean;

/**
 * The mine tab counters (user/user_space).
 */
public class MineResp extends BaseBean {
    public MineBean result;

    public static class MineBean {
        public int k_coin;
        public int read_time;
    }
}
