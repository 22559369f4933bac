/*
 * Column names of the bookmark table for DB's CREATE TABLE. Each row gets its own autoincrement id
 * and only the book id must be non-null, so a book can hold any number of rows.
 */
package com.norvedex.waxs.db

/**
 * Bookmarks: several rows per book, one per marked page (bookId + desc identify a mark).
 */
object BookMarkTable {
    const val tableName = "book_mark"
    const val bookId = "book_id"
    const val chapter = "chapter"
    const val title = "title"
    const val startPos = "start_pos"
    const val endPos = "end_pos"
    /** The page headline; named so that it is no SQL keyword in the DAO's unquoted SQL. */
    const val desc = "mark_desc"
}
