/*
 * Saves and reads bookmarks in a SQLite table, matching them by book id and, for single lookups,
 * also by the desc column. saveBookMark inserts without checking for an existing row, so
 * duplicates are avoided only if the caller checks hasBookMark first. toValues and toBookMarkBean
 * map between BookMarkBean and the columns. Unlike the write methods, the lookups open the
 * helper's readable database themselves.
 */
package com.norvedex.waxs.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.norvedex.waxs.bean.support.BookMarkBean

object BookMarkDao {

    /**
     * Ignores a null bean. Otherwise it always inserts a new row, even when an equal bookmark
     * exists.
     */
    fun saveBookMark(bookMarkBean: BookMarkBean?, db: SQLiteDatabase = DB.helper.writableDatabase) {
        if (bookMarkBean != null) {
            db.insert(BookMarkTable.tableName, null, toValues(bookMarkBean))
        }
    }

    /**
     * A null bookId is bound as the string "null". The method returns whether at least one row
     * matches.
     */
    fun hasBookMark(bookId: Int?, desc: String?): Boolean {
        val db = DB.helper.readableDatabase
        val cursor = db.rawQuery("SELECT * FROM ${BookMarkTable.tableName} WHERE ${BookMarkTable.bookId}=? AND ${BookMarkTable.desc}=?", arrayOf(bookId.toString(), desc))
        val hasBookmark = cursor.moveToFirst()
        cursor.close()
        return hasBookmark
    }

    /**
     * Returns null for a null bookId or no match; with several matches, only the first is
     * returned.
     */
    fun getByBookId(bookId: Int?, desc: String?): BookMarkBean? {
        val db = DB.helper.readableDatabase
        var bookmark: BookMarkBean? = null
        if (bookId != null) {
            val cursor = db.query(BookMarkTable.tableName, null, BookMarkTable.bookId + "=? AND " + BookMarkTable.desc + "=?", arrayOf(bookId.toString(), desc), null, null, null)
            if (cursor.moveToFirst()) {
                bookmark = toBookMarkBean(cursor)
            }
            cursor.close()
        }
        return bookmark
    }

    private fun toValues(bean: BookMarkBean?): ContentValues {
        val values = ContentValues()
        if (bean != null) {
            values.put(BookMarkTable.bookId, bean.book_id)
            values.put(BookMarkTable.desc, bean.desc)
            values.put(BookMarkTable.title, bean.title)
            values.put(BookMarkTable.chapter, bean.chapter)
            values.put(BookMarkTable.startPos, bean.startPos)
            values.put(BookMarkTable.endPos, bean.endPos)
        }
        return values
    }
    /**
     * Columns are read by name and passed by position, so their order must follow the BookMarkBean
     * constructor.
     */
    fun toBookMarkBean(cursor: Cursor) = BookMarkBean(
            cursor.getInt(cursor.getColumnIndex(BookMarkTable.bookId)),
            cursor.getInt(cursor.getColumnIndex(BookMarkTable.chapter)),
            cursor.getString(cursor.getColumnIndex(BookMarkTable.title)),
            cursor.getInt(cursor.getColumnIndex(BookMarkTable.startPos)),
            cursor.getInt(cursor.getColumnIndex(BookMarkTable.endPos)),
            cursor.getString(cursor.getColumnIndex(BookMarkTable.desc))
    )

    /**
     * On a fresh cursor, moveToNext moves to the first row. The loop then adds rows until there
     * are none left, so no rows gives an empty list, and a null bookId is bound as "null".
     */
    fun getBookMarks(bookId : Int?): MutableList<BookMarkBean> {
        val bookMarks = mutableListOf<BookMarkBean>()
        val db = DB.helper.readableDatabase
        val cursor = db.rawQuery("SELECT * FROM ${BookMarkTable.tableName} WHERE ${BookMarkTable.bookId}=?", arrayOf(bookId.toString()))
        if (cursor.moveToNext()) {
            while(true) {
                bookMarks.add(toBookMarkBean(cursor))
                if (!cursor.moveToNext()) {
                    break
                }
            }
        }
        cursor.close()
        return bookMarks
    }

    /**
     * Deletes all bookmarks of the book.
     */
    fun remove(bookId: Int, db: SQLiteDatabase = DB.helper.writableDatabase) {
        db.execSQL("DELETE FROM ${BookMarkTable.tableName} WHERE ${BookMarkTable.bookId}=?", arrayOf(bookId))
    }
}
