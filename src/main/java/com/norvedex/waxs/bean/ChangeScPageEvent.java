/*
 * Event with one public field, page, set by the constructor.
 */
package com.norvedex.waxs.bean;

/**
 * Switches the bookstore to the given page.
 */
public class ChangeScPageEvent {
    public int page;

    public ChangeScPageEvent(int page) {
        this.page = page;
    }
}
