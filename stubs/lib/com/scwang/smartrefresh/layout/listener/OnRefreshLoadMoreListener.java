/*
 * Library replacement: SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written for this
 * build with only the members the app calls. One listener for both refresh and load-more.
 */
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
