/*
 * Event of two public ints set by the constructor; what num holds depends on type.
 */
package com.norvedex.waxs.bean;

/**
 * Sent by the reader to the listen screen. type 1: chapter changed (num is the chapter),
 * 2: chapter shown, 3: speaking, 4: paused.
 */
public class ReadEvent {
    public int type;
    public int num;

    public ReadEvent(int type, int num) {
        this.type = type;
        this.num = num;
    }
}
