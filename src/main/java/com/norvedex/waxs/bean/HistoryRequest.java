/*
 * One body carries all four parts of a sync; page and alldel are boxed Integers so either can be
 * null, and the constructor also accepts null for post or delete.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * Body of the history sync: entries to upload, entries to delete, the page of the server's list
 * to send back, and alldel to clear the whole history.
 */
public class HistoryRequest {
    public List<History> post;
    public List<History> delete;
    public Integer page;
    public Integer alldel;

    public HistoryRequest(List<History> post, List<History> delete, Integer page, Integer alldel) {
        this.post = post;
        this.delete = delete;
        this.page = page;
        this.alldel = alldel;
    }
}
