/*
 * Event pairing an item id with its comment count, both set by the constructor.
 */
package com.norvedex.waxs.bean;

/**
 * New comment count of the item with the given id.
 */
public class CommentNumEvent {
    public int id;
    public int num;

    public CommentNumEvent(int id, int num) {
        this.id = id;
        this.num = num;
    }
}
