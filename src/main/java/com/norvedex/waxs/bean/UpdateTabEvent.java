/*
 * Keeps the list it was built with as it is; the event does not copy it.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * The bookstore channels changed; carries the new list.
 */
public class UpdateTabEvent {
    public List<ChannelBean> channelBeans;

    public UpdateTabEvent(List<ChannelBean> channelBeans) {
        this.channelBeans = channelBeans;
    }
}
