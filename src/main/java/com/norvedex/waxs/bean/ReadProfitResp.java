/*
 * Envelope whose result is one Profit; its six counters are plain ints and so read 0 until filled.
 */
package com.norvedex.waxs.bean;

/**
 * Reading profit (book/read_profit): today's and all-time coins, the balance, today's reading
 * minutes and today's reading rewards out of the daily maximum.
 */
public class ReadProfitResp extends BaseBean {
    public Profit result;

    public static class Profit {
        public int today_coin, total_coin, k_coin, today_readtime, reward_count, reward_max;
    }
}
