/*
 * Envelope whose result is a list of the shared Books.Book records.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * A plain list of books (books by type, a changed batch, similar books).
 */
public class MultiBooksResp extends BaseBean {
    public List<Books.Book> result;
}
