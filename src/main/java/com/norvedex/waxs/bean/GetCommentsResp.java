/*
 * Extends Base, not BaseBean, and keeps its comments in rows rather than in result.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * Hot or newest comments of a book; success is code 200.
 */
public class GetCommentsResp extends Base {
    public List<Comment> rows;
}
