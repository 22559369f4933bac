/*
 * Immutable bookmark: every field is final, set once in the constructor and read through getters.
 * equals is not overridden, so two bookmarks with the same book and desc are still different
 * objects to a list or set.
 */
package com.norvedex.waxs.bean.support;

/**
 * A stored bookmark: the book, the chapter and the text range it marks, the chapter title, and
 * the page headline (desc) that identifies it within the book.
 */
public class BookMarkBean {
    private final int book_id;
    private final int chapter;
    private final String title;
    private final int startPos;
    private final int endPos;
    private final String desc;

    /**
     * Takes startPos before endPos; nothing checks that the start is not past the end.
     */
    public BookMarkBean(int book_id, int chapter, String title, int startPos, int endPos, String desc) {
        this.book_id = book_id;
        this.chapter = chapter;
        this.title = title;
        this.startPos = startPos;
        this.endPos = endPos;
        this.desc = desc;
    }

    public int getBook_id() {
        return book_id;
    }

    public int getChapter() {
        return chapter;
    }

    public String getTitle() {
        return title;
    }

    public int getStartPos() {
        return startPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public String getDesc() {
        return desc;
    }
}
