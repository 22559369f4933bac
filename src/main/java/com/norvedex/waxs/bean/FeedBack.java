/*
 * Builds the body of a chapter error report. The outer FeedBack only wraps one FeedBackInnter
 * under data, so the report fields sit one level down in the sent body.
 */
package com.norvedex.waxs.bean;

/**
 * Body of a chapter error report (app/read/feedback).
 */
public class FeedBack {
    public FeedBackInnter data;

    public FeedBack(FeedBackInnter data) {
        this.data = data;
    }

    public static class FeedBackInnter {
        public int book_id;
        public int type;
        public String content;
        public String title;
        public String version;
        public String dev_id;
        public int platform;
        public String channel;
        public int chapter;

        /**
         * Nine positional arguments; book_id, type, platform and chapter are all int, so swapping
         * any of them still compiles but sends the wrong values.
         */
        public FeedBackInnter(int book_id, int type, String content, String title, String version,
                              String dev_id, int platform, String channel, int chapter) {
            this.book_id = book_id;
            this.type = type;
            this.content = content;
            this.title = title;
            this.version = version;
            this.dev_id = dev_id;
            this.platform = platform;
            this.channel = channel;
            this.chapter = chapter;
        }
    }
}
