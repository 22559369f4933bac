package com.norvedex.waxs.bean;

/**
 * Reading time upload (book/add_readtime); nothing in the app reads more than the envelope.
 */
public class WeekReadtimelenResp extends BaseBean {
}
