/*
 * Envelope whose result lists the ShuChengResult modules of one channel.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * The modules of one bookstore channel (book/city_channel_detail).
 */
public class ShuChengResp extends BaseBean {
    public List<ShuChengResult> result;
}
