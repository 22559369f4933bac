/*
 * Library replacement: BaseRecyclerViewAdapterHelper 2.x (com.chad.library), written for this build
 * with only the members the app calls. An item that tells BaseMultiItemQuickAdapter its view type.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
