/*
 * Column names of the reading history table. DB makes the book id its primary key, and HistoryDao
 * keeps each row's sync state in state_local.
 */
package com.norvedex.waxs.db

/**
 * Reading history: one row per book.
 */
object HistoryTable {
    const val tableName = "history"
    const val bookId = "book_id"
    const val sourceId = "source_id"
    const val bookName = "book_name"
    const val author = "author"
    const val state = "state"
    const val cateName = "cate_name"
    const val cateId = "cate_id"
    const val cover = "cover"
    const val intro = "intro"
    const val readTime = "read_time"
    const val stateLocal = "state_local"
}
