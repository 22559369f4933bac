/*
 * Immutable speech command: type and num are final and can only be read through the getters.
 */
package com.norvedex.waxs.bean;

/**
 * Speech control sent to the reader. type 0 pause, 1 stop, 2 speed changed, 3 voice changed,
 * 4 timer set (num minutes), 5 resume, 100 start, 101 go to chapter num.
 */
public class SpeakEvent {
    private final int type;
    private final int num;

    /**
     * Shorthand for commands that need no number; num becomes 0.
     */
    public SpeakEvent(int type) {
        this(type, 0);
    }

    public SpeakEvent(int type, int num) {
        this.type = type;
        this.num = num;
    }

    public int getType() {
        return type;
    }

    public int getNum() {
        return num;
    }
}
