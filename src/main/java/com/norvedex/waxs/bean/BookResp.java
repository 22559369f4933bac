/*
 * The novel/detail reply, whose result is one Book instead of a list.
 */
package com.norvedex.waxs.bean;

/**
 * Book detail response (novel/detail).
 */
public class BookResp extends BaseBean {
    public Books.Book result;
}
