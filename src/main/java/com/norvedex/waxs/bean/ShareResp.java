package com.norvedex.waxs.bean;

/**
 * Share reward (user/share_coin): only the code and its message are read.
 */
public class ShareResp extends BaseBean {
}
