/*
 * Event with one public int field, set by the constructor.
 */
package com.norvedex.waxs.bean;

/**
 * An address was picked; id is the address.
 */
public class SelectAddressEvent {
    public int id;

    public SelectAddressEvent(int id) {
        this.id = id;
    }
}
