/*
 * Chapter response whose rows hold the text, a vip flag and wallet counts, which stay null unless
 * set.
 */
package com.norvedex.waxs.bean;

public class ChapterWrapper extends Base {
    public ChapterContent rows;

    public static class ChapterContent {
        public String content;
        public int isvip = 0;

        public WalletInfo info = null;
    }

    public class WalletInfo {
        public int paycount;
        public int bookcoins;
        public int booktickets;
    }
}
