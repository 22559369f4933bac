/*
 * Envelope whose result is one page of Record entries; ProfitListResp reuses Record, so reading
 * rewards share this shape.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * Points history (user/bankroll_history): one page of the points earned (type 1) or spent (type 2).
 */
public class WalletRecordResp extends BaseBean {
    public List<Record> result;

    public static class Record {
        public String title;
        /**
         * Points of the entry: positive when earned, negative when spent.
         */
        public int coin;
        /**
         * 1 earned, 2 spent.
         */
        public int type;
        /**
         * Kept as text; nothing here parses it.
         */
        public String create_time;
    }
}
