/*
 * Carries one public int, the item type, set by the constructor.
 */
package com.norvedex.waxs.bean;

/**
 * Asks the bookstore item of the given type to log its own exposure once it scrolled into view.
 */
public class SrollUploadEvent {
    public int itemType;

    public SrollUploadEvent(int itemType) {
        this.itemType = itemType;
    }
}
