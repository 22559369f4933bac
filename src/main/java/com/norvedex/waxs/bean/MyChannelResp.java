/*
 * Envelope whose result lists ChannelBean entries, one per channel tab.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * The user's bookstore channels (user/my_channel).
 */
public class MyChannelResp extends BaseBean {
    public List<ChannelBean> result;
}
