/*
 * Wraps a bookshelf cell for the multi-type shelf adapter. The fixed type picks the layout,
 * getSpanSize tells the three-column grid how wide the cell is, and getAdType gives the ad
 * position an ad cell is logged under. A cell carries either a book or a feed ad, depending on its
 * type.
 */
package com.norvedex.waxs.page.main.shujia;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.norvedex.waxs.bean.Books;

/**
 * One cell of the bookshelf. Types: 0 book in list mode, 1 book in grid mode, 2 feed ad in list
 * mode, 3 feed ad in grid mode. The shelf grid has three columns: list rows take all three, grid
 * cells one. An ad reports its first click and its first show once each.
 */
public class ShuJiaEntity implements MultiItemEntity {

    private final int itemType;

    public Books.Book book;
    public TTFeedAd ad;
    public boolean isAdClicked = true;
    public boolean isAdShown = true;

    public ShuJiaEntity(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public int getSpanSize() {
        // Grid types 1 and 3 take one column. List types 0 and 2, and any other value, span all
        // three.
        return itemType == 1 || itemType == 3 ? 1 : 3;
    }

    /** The ad position the ad row is logged under: 2 for list mode, 3 for grid mode. */
    public int getAdType() {
        // Only type 3 gives 3; every other type, book rows included, gives 2.
        return itemType == 3 ? 3 : 2;
    }
}
