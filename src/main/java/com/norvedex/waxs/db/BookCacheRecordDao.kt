/*
 * Stores and reads BookCacheRecord rows in a SQLite table keyed by book id. saveOrInsert asks
 * getByBookId whether a row exists, then inserts or updates it, and toValues and toBookCacheRecord
 * convert between the record and the table columns. Each method takes a database that defaults to
 * the shared helper's writable or readable one, so a caller can pass one database to several
 * calls.
 */
package com.norvedex.waxs.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.norvedex.waxs.bean.support.BookCacheRecord

object BookCacheRecordDao {
    /**
     * Does nothing for a null record. Because it checks for an existing row first, saving the same
     * bookId twice leaves one row, with the second save's values.
     */
    fun saveOrInsert(bookCacheRecord: BookCacheRecord?, db: SQLiteDatabase = DB.helper.writableDatabase) {
        if (bookCacheRecord != null) {
            // The same db is passed on, so the check reads through the database the caller gave.
            if (getByBookId(bookCacheRecord.bookId, db) == null) {
                db.insert(BookCacheRecordTable.tableName, BookCacheRecordTable.bookId, toValues(bookCacheRecord))
            } else {
                db.update(BookCacheRecordTable.tableName, toValues(bookCacheRecord), BookCacheRecordTable.bookId + "=?", arrayOf(bookCacheRecord.bookId.toString()))
            }
        }
    }

    /**
     * Returns null when bookId is null or no row matches; if several rows match, only the first is
     * read. The cursor is closed before returning.
     */
    fun getByBookId(bookId: Int?, db: SQLiteDatabase = DB.helper.readableDatabase): BookCacheRecord? {
        var bookCache: BookCacheRecord? = null
        if (bookId != null) {
            val cursor = db.query(BookCacheRecordTable.tableName, null, BookCacheRecordTable.bookId + "=?", arrayOf(bookId.toString()), null, null, null)
            if (cursor.moveToFirst()) {
                bookCache = toBookCacheRecord(cursor)
            }
            cursor.close()
        }
        return bookCache
    }

    /**
     * Reads the cursor's current row by column name, in the order the BookCacheRecord constructor
     * expects. The status column holds an integer: 1 becomes true, and any other value becomes
     * false.
     */
    fun toBookCacheRecord(cursor: Cursor) = BookCacheRecord(
            cursor.getInt(cursor.getColumnIndex(BookCacheRecordTable.bookId)),
            cursor.getInt(cursor.getColumnIndex(BookCacheRecordTable.lastIndex)),
            cursor.getString(cursor.getColumnIndex(BookCacheRecordTable.bookName)),
            cursor.getString(cursor.getColumnIndex(BookCacheRecordTable.author)),
            cursor.getString(cursor.getColumnIndex(BookCacheRecordTable.faceUrl)),
            cursor.getString(cursor.getColumnIndex(BookCacheRecordTable.intro)),
            cursor.getString(cursor.getColumnIndex(BookCacheRecordTable.cateName)),
            cursor.getInt(cursor.getColumnIndex(BookCacheRecordTable.status)) == 1
    )


    /**
     * COUNT(1) yields a single row whose column 0 is the row count, so an empty table gives 0.
     */
    fun getCacheCount(db: SQLiteDatabase = DB.helper.readableDatabase): Int {
        var count = 0
        val cursor = db.query(BookCacheRecordTable.tableName, arrayOf("COUNT(1)"), null, null, null, null, null)
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0)
        }
        cursor.close()
        return count
    }

    /**
     * Any exception ends the read, and the list keeps the records added before it. An empty table
     * gives an empty list.
     */
    fun getAll(db: SQLiteDatabase = DB.helper.readableDatabase): List<BookCacheRecord> = ArrayList<BookCacheRecord>().apply {
        try {
            val cursor = db.query(BookCacheRecordTable.tableName, null, null, null, null, null, null)
            if (cursor.moveToFirst()) {
                do {
                    add(toBookCacheRecord(cursor))
                }while (cursor.moveToNext())
            }
            cursor.close()
        }catch (e: Exception) {
            // 读取出错时返回已读取到的记录
        }
    }

    /**
     * Deletes every row for this bookId and does nothing if there is none.
     */
    fun remove(bookId: Int, db: SQLiteDatabase = DB.helper.writableDatabase) {
        db.execSQL("DELETE FROM ${BookCacheRecordTable.tableName} WHERE ${BookCacheRecordTable.bookId}=?", arrayOf(bookId))
    }


    /**
     * A null record gives empty ContentValues. Null text fields are left out, so an update keeps
     * their stored values, while an insert leaves those columns at their defaults.
     */
    private fun toValues(recordBean: BookCacheRecord?): ContentValues {
        val values = ContentValues()
        if (recordBean != null) {
            values.put(BookCacheRecordTable.bookId, recordBean.bookId)
            values.put(BookCacheRecordTable.lastIndex, recordBean.lastIndex)
            if (recordBean.book_name != null) {
                values.put(BookCacheRecordTable.bookName, recordBean.book_name)
            }
            if (recordBean.author != null) {
                values.put(BookCacheRecordTable.author, recordBean.author)
            }
            if (recordBean.face_url != null) {
                values.put(BookCacheRecordTable.faceUrl, recordBean.face_url)
            }
            if (recordBean.intro != null) {
                values.put(BookCacheRecordTable.intro, recordBean.intro)
            }
            if (recordBean.cate_name != null) {
                values.put(BookCacheRecordTable.cateName, recordBean.cate_name)
            }
            values.put(BookCacheRecordTable.status, recordBean.status)
        }
        return values
    }
}
