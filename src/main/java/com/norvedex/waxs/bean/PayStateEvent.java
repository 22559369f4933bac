/*
 * Event whose one public field holds the chosen option's position, set by the constructor.
 */
package com.norvedex.waxs.bean;

/**
 * The payment option chosen on the pay screen.
 */
public class PayStateEvent {
    public int chosePosition;

    public PayStateEvent(int chosePosition) {
        this.chosePosition = chosePosition;
    }
}
