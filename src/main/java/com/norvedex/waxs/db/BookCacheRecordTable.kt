/*
 * Column names of the book cache table, used by DB to create it. DB makes the book id column
 * UNIQUE, so a book has at most one row.
 */
package com.norvedex.waxs.db

/**
 * Books cached for offline reading: one row per book.
 */
object BookCacheRecordTable {
    const val tableName = "book_cache_record"
    const val bookId = "book_id"
    const val lastIndex = "last_index"
    const val bookName = "book_name"
    const val author = "author"
    const val faceUrl = "face_url"
    const val intro = "intro"
    const val cateName = "cate_name"
    const val status = "status"
}
