/*
 * result.coin is a boxed Integer, so it can be null and must be checked before unboxing.
 */
package com.norvedex.waxs.bean;

/**
 * Reading reward (book/read_reward); code 90011 means today's cap is reached.
 */
public class ReadRewardResp extends BaseBean {
    public ReadRewardBean result;

    public static class ReadRewardBean {
        public Integer coin;
    }
}
