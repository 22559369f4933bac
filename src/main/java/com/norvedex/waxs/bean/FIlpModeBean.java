/*
 * Pairs a shown title with a flip mode number; both fields are public and are given in the
 * constructor.
 */
package com.norvedex.waxs.bean;

/**
 * One page flip mode: its title and its mode number (1 paper, 2 emulation, 3 scroll, 4 vertical
 * paper, 5 none).
 */
public class FIlpModeBean {
    public String title;
    public int mode;

    public FIlpModeBean(String title, int mode) {
        this.title = title;
        this.mode = mode;
    }
}
