/*
 * Tag list response for one category, named by cate_name and cate_id; each Tag pairs an id with a
 * title.
 */
package com.norvedex.waxs.bean;

import java.util.List;

public class TagWrapper extends Base {
    public String cate_name;
    public Integer cate_id = 0;
    public List<Tag> rows;

    public static class Tag {
      public Tag(int tag_id, String title) {
        this.tag_id = tag_id;
        this.title = title;
      }

      public Integer tag_id = 0;
      public String title;
    }
}
