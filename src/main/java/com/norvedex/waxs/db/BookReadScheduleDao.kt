/*
 * Stores and reads each book's reading position in the read progress table, where the book id is
 * the primary key. Every function takes an optional database that defaults to DB's shared helper.
 * Callers can pass one already open instead, such as inside a transaction.
 */
package com.norvedex.waxs.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.norvedex.waxs.bean.support.BookReadScheduleBean

/**
 * Read progress, one row per book.
 */
object BookReadScheduleDao {

    /**
     * Inserts the progress, or replaces the stored progress of the same book. A null bean is ignored.
     */
    fun saveReadProgress(bean: BookReadScheduleBean?, db: SQLiteDatabase = DB.helper.writableDatabase) {
        if (bean == null) return
        val values = ContentValues()
        values.put(BookReadScheduleTable.bookId, bean.bookId)
        values.put(BookReadScheduleTable.chapter, bean.chapter)
        values.put(BookReadScheduleTable.startPos, bean.startPos)
        values.put(BookReadScheduleTable.endPos, bean.endPos)
        // CONFLICT_REPLACE depends on the book id being the primary key: saving a second position
        // for a book removes the old row and inserts the new one.
        db.insertWithOnConflict(BookReadScheduleTable.tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * The stored progress of the book, or null when there is none (or bookId is null).
     */
    fun getByBookId(bookId: Int?, db: SQLiteDatabase = DB.helper.readableDatabase): BookReadScheduleBean? {
        if (bookId == null) return null
        var bean: BookReadScheduleBean? = null
        // The book id is the key, so at most one row comes back, and only the first row is read.
        val cursor = db.query(BookReadScheduleTable.tableName, null, BookReadScheduleTable.bookId + "=?", arrayOf(bookId.toString()), null, null, null)
        try {
            if (cursor.moveToFirst()) {
                bean = BookReadScheduleBean(
                        cursor.getInt(cursor.getColumnIndex(BookReadScheduleTable.bookId)),
                        cursor.getInt(cursor.getColumnIndex(BookReadScheduleTable.chapter)),
                        cursor.getInt(cursor.getColumnIndex(BookReadScheduleTable.startPos)),
                        cursor.getInt(cursor.getColumnIndex(BookReadScheduleTable.endPos)))
            }
        } finally {
            // Closed in finally, so the cursor is released even when reading a column throws.
            cursor.close()
        }
        return bean
    }

    fun remove(bookId: Int, db: SQLiteDatabase = DB.helper.writableDatabase) {
        // Deleting a book with no stored position changes nothing.
        db.delete(BookReadScheduleTable.tableName, BookReadScheduleTable.bookId + "=?", arrayOf(bookId.toString()))
    }
}
