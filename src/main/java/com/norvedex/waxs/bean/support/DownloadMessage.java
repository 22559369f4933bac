/*
 * Progress event carrying the book id, a message text, and whether the download has finished.
 */
package com.norvedex.waxs.bean.support;

public class DownloadMessage {
    public DownloadMessage(int bookId, String message,boolean isFinished) {
        this.bookId = bookId;
        this.message = message;
        this.isFinished=isFinished;
    }

    public int bookId;
    public String message;
    public boolean isFinished = false;
}
