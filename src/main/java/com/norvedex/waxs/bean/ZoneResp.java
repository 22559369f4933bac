/*
 * Zone response whose rows hold one slide list, d1, and three book lists, d2 to d4.
 */
package com.norvedex.waxs.bean;

import java.util.List;

public class ZoneResp extends Base {
    public Zone rows;

    public static class Zone {
        public List<SlideInfo> d1;
        public List<Books.Book> d2;
        public List<Books.Book> d3;
        public List<Books.Book> d4;
    }
}
