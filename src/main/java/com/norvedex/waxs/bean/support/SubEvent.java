/*
 * Event of two public strings, the message name and its content, set by the constructor.
 */
package com.norvedex.waxs.bean.support;

/**
 * A subscription message: its name and its content.
 */
public class SubEvent {
    public String msgName;
    public String mesgContent;

    public SubEvent(String msgName, String mesgContent) {
        this.msgName = msgName;
        this.mesgContent = mesgContent;
    }
}
