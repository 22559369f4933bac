/*
 * Event carrying the id of the book whose comments should refresh.
 */
package com.norvedex.waxs.bean.support;

public class RefreshCommentEvent {

  public int bookId;

  public RefreshCommentEvent(int bookId) {
    this.bookId = bookId;
  }
}
