/*
 * Column names of the read progress table; DB makes the book id its primary key.
 */
package com.norvedex.waxs.db

/**
 * Read progress: one row per book.
 */
object BookReadScheduleTable {
    const val tableName = "book_read_schedule"
    const val bookId = "book_id"
    const val chapter = "chapter"
    const val startPos = "start_pos"
    const val endPos = "end_pos"
}
