/*
 * Server record of one comment with its replies in sub. The number fields are boxed Integers, so
 * each can be null, and unboxing a null one throws.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * One book comment with its replies.
 */
public class Comment {
    public Integer id;
    public Integer user_id;
    public String nickname;
    public String avatar;
    public String content;
    public String create_at;
    /**
     * Star score, 1 to 5.
     */
    public Integer star;
    public Integer agree_num;
    /**
     * 1 when the current user has liked the comment.
     */
    public Integer is_agree;
    public List<SubComment> sub;
}
