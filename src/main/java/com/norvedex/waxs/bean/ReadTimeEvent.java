/*
 * Event carrying one int, the day's reading time, set by the constructor.
 */
package com.norvedex.waxs.bean;

/**
 * Today's reading time, for the shelf and mine tabs.
 */
public class ReadTimeEvent {
    public int todayTime;

    public ReadTimeEvent(int todayTime) {
        this.todayTime = todayTime;
    }
}
