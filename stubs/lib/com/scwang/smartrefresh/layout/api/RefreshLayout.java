/*
 * Library replacement: SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written for this
 * build with only the members the app calls. The refresh layout as its listeners see it.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    /** Starts a refresh as if the user had pulled: the refresh listener is called. */
    boolean autoRefresh();

    /** Ends the refresh in progress. */
    RefreshLayout finishRefresh();

    /** Ends the load-more in progress. */
    RefreshLayout finishLoadMore();
}
