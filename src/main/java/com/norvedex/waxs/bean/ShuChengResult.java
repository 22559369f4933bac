/*
 * Module of a channel page: titles and statistics id as text, plus a list of BlockBean blocks;
 * background is never null at first because it is initialised.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * One bookstore module of a channel with its blocks.
 */
public class ShuChengResult {
    public String statistics_id;
    public String module_name;
    public String right_title;
    public String subhead;
    /**
     * Background colour such as "#FFEEDD"; shorter text leaves the layout's background.
     */
    public String background = "";
    /**
     * Row type of the module, one of ShuChengResultEntity.ItemType.
     */
    public int style;
    public List<BlockBean> block;
}
