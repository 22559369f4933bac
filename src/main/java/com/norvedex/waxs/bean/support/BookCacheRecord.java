/*
 * Mutable record for one row of the offline cache list; all fields are public, and getBookId is
 * the only accessor.
 */
package com.norvedex.waxs.bean.support;

/**
 * A book whose chapters are cached for offline reading: the book, the last cached chapter index,
 * what the cache list shows of it, and whether the cache is complete. size is not stored; it is
 * worked out from the book's folder when the list is read.
 */
public class BookCacheRecord {
    public int bookId;
    public int lastIndex;
    public String book_name;
    public String author;
    public String face_url;
    public String intro;
    public String cate_name;
    public boolean status;
    public String size;

    /**
     * Takes every field but size, which stays null until it is assigned; lastIndex is stored
     * exactly as passed, with no range check.
     */
    public BookCacheRecord(int bookId, int lastIndex, String book_name, String author, String face_url,
                           String intro, String cate_name, boolean status) {
        this.bookId = bookId;
        this.lastIndex = lastIndex;
        this.book_name = book_name;
        this.author = author;
        this.face_url = face_url;
        this.intro = intro;
        this.cate_name = cate_name;
        this.status = status;
    }

    public int getBookId() {
        return bookId;
    }
}
