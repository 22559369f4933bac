/*
 * One entry of SysInitBean.open_status; the getter is_open() returns the raw int, not a boolean,
 * so compare it with 1.
 */
package com.norvedex.waxs.bean;

/**
 * Whether one app module is switched on (1 points mall, 3 gift code, 4 chapter cache).
 */
public class OpenStatusBean {
    public int module_id;
    /**
     * 1 when the module is open.
     */
    public int is_open;

    public int getModule_id() {
        return module_id;
    }

    public int is_open() {
        return is_open;
    }
}
