/*
 * Id and name of a channel, both text; used by MyChannelResp and UpdateTabEvent.
 */
package com.norvedex.waxs.bean;

/**
 * One bookstore channel (tab).
 */
public class ChannelBean {
    public String channel_id;
    public String channel_name;
}
