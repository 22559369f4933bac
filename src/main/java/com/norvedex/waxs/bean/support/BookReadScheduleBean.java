/*
 * Mutable progress record of four public ints filled by the constructor, with no check that
 * startPos is not past endPos or that any value is non-negative.
 */
package com.norvedex.waxs.bean.support;

/**
 * Read progress of one book: the chapter and the start and end of the text shown.
 */
public class BookReadScheduleBean {
    public int bookId;
    public int chapter;
    public int startPos;
    public int endPos;

    public BookReadScheduleBean(int bookId, int chapter, int startPos, int endPos) {
        this.bookId = bookId;
        this.chapter = chapter;
        this.startPos = startPos;
        this.endPos = endPos;
    }
}
