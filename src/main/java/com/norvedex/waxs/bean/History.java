/*
 * Mutable record of one book in the reading history. Every field has a plain getter and setter and
 * nothing is checked, so callers own the values: ids and counts are 0 and text is null until set.
 * The same object serves as the local row and as an entry of the lists in HistoryRequest.
 */
package com.norvedex.waxs.bean;

/**
 * One reading history entry, kept in the local database and synced to the server (app/user/readLog).
 */
public class History {
    private int book_id;
    private int source_id;
    private String book_name;
    private String author;
    /**
     * 1 finished, 0 still being serialised.
     */
    private int state;
    private String cate_name;
    private int cate_id;
    private String cover;
    private String intro;
    /**
     * When the book was last read, in seconds.
     */
    private long read_time;
    /**
     * Local sync state of the row (kept by HistoryDao).
     */
    private int state_local;

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public int getSource_id() {
        return source_id;
    }

    public void setSource_id(int source_id) {
        this.source_id = source_id;
    }

    public String getBook_name() {
        return book_name;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getState() {
        return state;
    }

    /**
     * Accepts any int; only 1 and 0 carry a meaning, and nothing rejects other values.
     */
    public void setState(int state) {
        this.state = state;
    }

    public String getCate_name() {
        return cate_name;
    }

    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }

    public int getCate_id() {
        return cate_id;
    }

    public void setCate_id(int cate_id) {
        this.cate_id = cate_id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public long getRead_time() {
        return read_time;
    }

    /**
     * No check is made, so a zero or negative time is stored as given.
     */
    public void setRead_time(long read_time) {
        this.read_time = read_time;
    }

    public int getState_local() {
        return state_local;
    }

    /**
     * Nothing in this class changes state_local; it keeps whatever the last setter call wrote.
     */
    public void setState_local(int state_local) {
        this.state_local = state_local;
    }
}
