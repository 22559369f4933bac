/*
 * Event with one public int, the day, set by the constructor.
 */
package com.norvedex.waxs.bean;

/**
 * Signed in; day is the sign-in day.
 */
public class SignInEvent {
    public int day;

    public SignInEvent(int day) {
        this.day = day;
    }
}
