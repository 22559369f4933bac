/*
 * Immutable event: the three ids are final and set only in the constructor, so a receiver cannot
 * change the chapter it names.
 */
package com.norvedex.waxs.bean;

/**
 * A chapter of a book changed its pay status; posted once the chapter is paid for, so it reads
 * as no longer VIP.
 */
public class ChangeCatalogStatusEvent {
    private final int bookId;
    private final int volumeId;
    private final int chapterId;

    public ChangeCatalogStatusEvent(int bookId, int volumeId, int chapterId) {
        this.bookId = bookId;
        this.volumeId = volumeId;
        this.chapterId = chapterId;
    }

    public int getBookId() {
        return bookId;
    }

    public int getVolumeId() {
        return volumeId;
    }

    public int getChapterId() {
        return chapterId;
    }

    /**
     * The chapter's new VIP flag, as BookCatalog.isvip holds it: 0, since it is paid for.
     */
    public int isVip() {
        // Always 0, whatever chapter is named; the event never carries a VIP value of its own.
        return 0;
    }
}
