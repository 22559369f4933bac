/*
 * Reply record inside Comment.sub; user_id is boxed and so may be null.
 */
package com.norvedex.waxs.bean;

/**
 * A reply under a comment; be_nickname is the user it answers, if any.
 */
public class SubComment {
    public Integer user_id;
    public String nickname;
    public String be_nickname;
    public String content;
}
