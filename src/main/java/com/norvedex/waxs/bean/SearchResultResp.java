/*
 * Envelope whose result is a list of matching Books.Book records.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * Search results (search/result): the books that match the keyword.
 */
public class SearchResultResp extends BaseBean {
    public List<Books.Book> result;
}
