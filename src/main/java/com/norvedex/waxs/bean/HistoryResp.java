package com.norvedex.waxs.bean;

/**
 * Response of the history sync; nothing beyond the code is read.
 */
public class HistoryResp extends BaseBean {
}
