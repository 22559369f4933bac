/*
 * Event naming the tab to switch to; the constants give the five tab codes, 1 through 5.
 */
package com.norvedex.waxs.bean.support;

public class ChangeTabEvent {
    public static final int TAB_SHUJIA=1;
    public static final int TAB_SHUCHENG=2;
    public static final int TAB_FENLEI=3;
    public static final int TAB_MINE=4;
    public static final int TAB_RANK=5;

    public int tab;

    public ChangeTabEvent(int tab) {
        this.tab = tab;
    }
}
