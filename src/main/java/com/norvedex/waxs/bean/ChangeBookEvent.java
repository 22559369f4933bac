/*
 * Plain event whose public fields are set by the constructor and carry what a module needs to ask
 * for a new batch.
 */
package com.norvedex.waxs.bean;

/**
 * Asks a bookstore module for another batch of books; posted by the module's "change" title with
 * the module's type id, style and title.
 */
public class ChangeBookEvent {
    public int typeId;
    public int style;
    public String title;

    public ChangeBookEvent(int typeId, int style, String title) {
        this.typeId = typeId;
        this.style = style;
        this.title = title;
    }
}
