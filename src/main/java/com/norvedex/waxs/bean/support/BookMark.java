/*
 * Bookmark: chapter number, start and end positions, a title, and a description that defaults to
 * empty.
 */
package com.norvedex.waxs.bean.support;

import java.io.Serializable;

public class BookMark implements Serializable {
    public int chapter;
    public int startPos;
    public int endPos;

    public String title;
    public String desc="";
}
