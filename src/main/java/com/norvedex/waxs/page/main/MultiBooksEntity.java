/*
 * The constructor used fixes the row type for good: a book row leaves ttFeedAd null and srcId 0,
 * and an ad row leaves book null, so code that reads book gets null on an ad row.
 */
package com.norvedex.waxs.page.main;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.norvedex.waxs.bean.Books;

/**
 * One row of a {@link MultiBooksAdapter} list: a book (type 1) or a feed ad (type 2). An ad row
 * carries the ad position it came from ({@link #srcId}: 6 ranking, 7 category) and reports its
 * first click and first show once each.
 */
public class MultiBooksEntity implements MultiItemEntity {

    public static final int TYPE_BOOK = 1;
    public static final int TYPE_AD = 2;

    /**
     * Final, so a row's view type never changes once the row is in the list.
     */
    private final int itemType;

    public Books.Book book;
    public TTFeedAd ttFeedAd;
    public int srcId;
    public boolean needReportClick = true;
    public boolean needReportShow = true;

    public MultiBooksEntity(Books.Book book) {
        this.itemType = TYPE_BOOK;
        this.book = book;
    }

    public MultiBooksEntity(TTFeedAd ttFeedAd, int srcId) {
        this.itemType = TYPE_AD;
        this.ttFeedAd = ttFeedAd;
        this.srcId = srcId;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
