/*
 * Each FeedBackItem holds one message: the user's content, the support reply and create_time as
 * text, keyed by an int id.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * Response of public/feedback_list: one page of the user's feedback, newest first, each with the
 * reply from support (empty while there is none).
 */
public class FeedBackResp extends BaseBean {
    public List<FeedBackItem> result;

    public static class FeedBackItem {
        public int id;
        public String content;
        public String reply;
        public String create_time;
    }
}
