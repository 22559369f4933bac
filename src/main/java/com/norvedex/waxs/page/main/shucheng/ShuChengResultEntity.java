/*
 * Holds one row of the book city's multi-type list. The row type is fixed when the row is built
 * and read back through getItemType, and the multi-type adapter uses it to pick the row's layout.
 * The other fields are public and are filled in by whoever builds the row, according to its type:
 * the block map for block rows, a book for book rows, a feed ad for ad rows, and text for title
 * rows. The logging flags are stored on the entity itself, so their state stays with the row when
 * its view is recycled.
 */
package com.norvedex.waxs.page.main.shucheng;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.norvedex.waxs.bean.BlockBean;
import com.norvedex.waxs.bean.Books;
import com.norvedex.waxs.bean.ShuChengResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row of the book city's channel feed (drawn by {@link SexAdapter}). SexFragment turns each
 * module of /book/city_channel_detail into rows: a module whose style is one of the block kinds
 * (banner, read, rank, hot list, editor, like) becomes a row of that type, with the module's
 * blocks in {@link #blockMap} under the type; a book module becomes a title row, one row per book
 * and, for list modules, a "more" row.
 */
public class ShuChengResultEntity implements MultiItemEntity {

    /** Row types. The block kinds equal the module styles of the server's feed. */
    public static class ItemType {
        /**
         * Each method returns a fixed constant, so two types compare with ==. The values must stay
         * distinct, because each one stands for its own row layout.
         */
        public static int banner() { return 1; }
        public static int read() { return 2; }
        public static int rank() { return 3; }
        public static int bookInfo1() { return 4; }
        public static int bookInfo2() { return 5; }
        public static int bookSmall() { return 6; }
        public static int bookInfo() { return 7; }
        public static int recyclerView() { return 8; }
        public static int bookTop() { return 9; }
        public static int bookInfoAlt() { return 10; }
        /**
         * 11 is skipped; editor and like continue at 12 and 13.
         */
        public static int editor() { return 12; }
        public static int like() { return 13; }
        /**
         * Row kinds that the fragment makes itself, rather than taking from a module style, start
         * at 20, apart from the block kinds.
         */
        public static int title() { return 20; }
        public static int titleChange() { return 21; }
        public static int titleCommend() { return 22; }
        public static int more() { return 23; }
        public static int bookInfoAd() { return 24; }
        public static int footerBottomLine() { return 25; }
    }

    /**
     * Final: a row never changes type, so a different type needs a new entity.
     */
    private final int itemType;

    /** The module's blocks, under the row type (see {@link ItemType}). */
    public Map<Integer, List<BlockBean>> blockMap = new HashMap<>();
    /** The module's statistics id; the fragment's prefix goes in front of it. */
    public String statisticsId = "";
    public String title = "";
    public String tip = "";
    public int typeId;
    public int style;
    public ShuChengResult result;
    public Books.Book book;
    public BlockBean block;
    public boolean isShowDivider;
    public TTFeedAd ad;
    /**
     * Both pending flags start true on every new row, while isUploaded starts false.
     */
    public boolean clickLogPending = true;
    public boolean showLogPending = true;
    /** Whether the row's exposure was logged already; ScrollListenerUtils then skips it. */
    public boolean isUploaded;

    public ShuChengResultEntity(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
