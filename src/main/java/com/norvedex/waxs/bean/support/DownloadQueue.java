/*
 * Serializable download job for one book and url, with started, cancelled and finished flags that
 * all start false.
 */
package com.norvedex.waxs.bean.support;

import java.io.Serializable;

public class DownloadQueue implements Serializable {
    public int bookId;
    public String url;
    public boolean isStartDownload = false;
    public boolean isCancel = false;
    public boolean isFinish=false;
    public DownloadQueue(){

    }
    public DownloadQueue(int bookId, String url) {
        this.bookId = bookId;
        this.url = url;
    }
}
