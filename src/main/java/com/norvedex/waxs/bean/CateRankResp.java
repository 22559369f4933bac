/*
 * The book/ranks reply: a list of ranking types, each pairing a type_id with its tab title
 * type_name.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * The ranking types (book/ranks), one tab each.
 */
public class CateRankResp extends BaseBean {
    public List<CateRankBean> result;

    public static class CateRankBean {
        /**
         * Id of the ranking, used to load its books.
         */
        public int type_id;
        public String type_name;
    }
}
