/*
 * Envelope whose result lists WordBean suggestions; book_id is a plain int that is 0 until set,
 * and 0 marks a plain word.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * Search suggestions (search/suggest).
 */
public class WordsResp extends BaseBean {
    public List<WordBean> result;

    /**
     * One suggestion: a plain word when book_id is 0, otherwise a book with its author.
     */
    public static class WordBean {
        public String name;
        public int book_id;
        public String author_name;
    }
}
