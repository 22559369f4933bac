/*
 * Wraps one row of the search list as either a suggestion word or a book; the constructor used
 * fixes the row type, which the list's adapter reads through getItemType.
 */
package com.norvedex.waxs.page.search;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.norvedex.waxs.bean.Books;
import com.norvedex.waxs.bean.WordsResp;

/**
 * One row of the search list (SearchResultAdapter): a suggestion while typing (type 0) or a book
 * found by a search (type 1).
 */
public class SearchResultEntity implements MultiItemEntity {
    public static final int TYPE_WORD = 0;
    public static final int TYPE_BOOK = 1;

    private final int itemType;
    /**
     * The suggestion of a type 0 row.
     */
    public WordsResp.WordBean wordBean;
    /**
     * The book of a type 1 row.
     */
    public Books.Book book;

    /**
     * Only the field of the row's type is set; the other stays null.
     */
    public SearchResultEntity(WordsResp.WordBean wordBean) {
        this.itemType = TYPE_WORD;
        this.wordBean = wordBean;
    }

    public SearchResultEntity(Books.Book book) {
        this.itemType = TYPE_BOOK;
        this.book = book;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
