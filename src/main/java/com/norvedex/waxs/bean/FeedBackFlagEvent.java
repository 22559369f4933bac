/*
 * Immutable event whose one final int flag is read through getFlag; it has no setter.
 */
package com.norvedex.waxs.bean;

/**
 * Shows (1) or clears (0) the red dot that tells of a feedback reply.
 */
public class FeedBackFlagEvent {
    private final int flag;

    public FeedBackFlagEvent(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
