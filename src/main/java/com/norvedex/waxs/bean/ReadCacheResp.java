/*
 * Envelope whose result lists CacheChapter entries, each carrying its catalog index, its name and
 * the full chapter text.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * Chapters of a book with their text, for offline reading (content/read_cache, a range of
 * 1-based chapter indexes).
 */
public class ReadCacheResp extends BaseBean {
    public List<CacheChapter> result;

    public static class CacheChapter {
        public int _id;
        /** 1-based position in the catalog. */
        public int index;
        public String chapter_name;
        public String content;
    }
}
