/*
 * The book/types reply, whose result is a list of CateRankResp.CateRankBean entries.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * Book types (book/types): the same shape as a ranking type (type_id, type_name).
 */
public class BookTypeResp extends BaseBean {
    public List<CateRankResp.CateRankBean> result;
}
