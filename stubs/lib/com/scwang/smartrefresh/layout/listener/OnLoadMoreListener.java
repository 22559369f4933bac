/*
 * Library replacement: SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written for this
 * build with only the members the app calls. Called when a load-more starts.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
