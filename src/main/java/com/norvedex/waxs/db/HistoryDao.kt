/*
 * Reads and writes the reading history table and tracks each row's sync state. saveOrUpdate stores
 * rows with the state the caller gives. Removals only mark rows STATE_DELETED, so getDeleted can
 * still report them, and deleteSome or hardDeleteAll remove rows for good. The book id primary
 * key, together with replace-on-conflict, keeps one row per book. Every list comes back newest
 * read first.
 */
package com.norvedex.waxs.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.norvedex.waxs.bean.History

/**
 * Reading history, one row per book. `state_local` tells what the server has of a row:
 * [STATE_NEW] read here and not yet sent, [STATE_SYNCED] sent, [STATE_DELETED] removed here and the
 * removal not yet sent (such rows are left out of [getAll]).
 */
object HistoryDao {
    const val STATE_NEW = 0
    const val STATE_SYNCED = 1
    const val STATE_DELETED = 2

    /**
     * Inserts each history, or replaces the row of the same book, stored with the given state.
     */
    fun saveOrUpdate(list: List<History>?, state: Int, db: SQLiteDatabase = DB.helper.writableDatabase) {
        // A null or empty list returns before a transaction is opened.
        if (list == null || list.isEmpty()) return
        // One transaction for the whole list: if an insert throws, nothing of the list is kept.
        // The inserts also commit together rather than one by one.
        db.beginTransaction()
        try {
            for (history in list) {
                val values = toValues(history)
                // Overrides the state_local that toValues copied from the bean, so the state
                // argument always wins.
                values.put(HistoryTable.stateLocal, state)
                // Replacing the row of a book also replaces its state. Saving a soft-deleted book
                // again with STATE_NEW therefore brings it back into getAll.
                db.insertWithOnConflict(HistoryTable.tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun softDeleteAll(db: SQLiteDatabase = DB.helper.writableDatabase) {
        val values = ContentValues()
        values.put(HistoryTable.stateLocal, STATE_DELETED)
        // With no where clause every row is marked deleted, new and synced alike, and all drop out
        // of getAll until saved again.
        db.update(HistoryTable.tableName, values, null, null)
    }

    fun softDelete(bookId: Int?, db: SQLiteDatabase = DB.helper.writableDatabase) {
        if (bookId == null) return
        val values = ContentValues()
        values.put(HistoryTable.stateLocal, STATE_DELETED)
        // Marks one book's row. A null id, or an id with no row, changes nothing.
        db.update(HistoryTable.tableName, values, HistoryTable.bookId + "=?", arrayOf(bookId.toString()))
    }

    /**
     * Removes the rows of the given book ids for good.
     */
    fun deleteSome(bookIds: MutableList<Int>?, db: SQLiteDatabase = DB.helper.writableDatabase) {
        if (bookIds == null) return
        // Runs one delete per id, outside a transaction; ids with no row are passed over without
        // error.
        for (bookId in bookIds) {
            db.delete(HistoryTable.tableName, HistoryTable.bookId + "=?", arrayOf(bookId.toString()))
        }
    }

    fun hardDeleteAll(db: SQLiteDatabase = DB.helper.writableDatabase) {
        db.delete(HistoryTable.tableName, null, null)
    }

    /**
     * Every history not deleted, most recently read first.
     */
    fun getAll(db: SQLiteDatabase = DB.helper.readableDatabase): MutableList<History> =
            query(db, HistoryTable.stateLocal + "<>?", arrayOf(STATE_DELETED.toString()))

    fun getDeleted(db: SQLiteDatabase = DB.helper.readableDatabase): MutableList<History> =
            query(db, HistoryTable.stateLocal + "=?", arrayOf(STATE_DELETED.toString()))

    fun getNew(db: SQLiteDatabase = DB.helper.readableDatabase): MutableList<History> =
            query(db, HistoryTable.stateLocal + "=?", arrayOf(STATE_NEW.toString()))

    private fun query(db: SQLiteDatabase, selection: String, args: Array<String>): MutableList<History> {
        val list = mutableListOf<History>()
        // read_time descending puts the newest read first, and SQLite sorts NULL times last in
        // descending order.
        val cursor = db.query(HistoryTable.tableName, null, selection, args, null, null, HistoryTable.readTime + " DESC")
        try {
            while (cursor.moveToNext()) {
                list.add(toHistory(cursor))
            }
        } finally {
            cursor.close()
        }
        return list
    }

    private fun toValues(history: History): ContentValues {
        val values = ContentValues()
        values.put(HistoryTable.bookId, history.book_id)
        values.put(HistoryTable.sourceId, history.source_id)
        values.put(HistoryTable.bookName, history.book_name)
        values.put(HistoryTable.author, history.author)
        values.put(HistoryTable.state, history.state)
        values.put(HistoryTable.cateName, history.cate_name)
        values.put(HistoryTable.cateId, history.cate_id)
        values.put(HistoryTable.cover, history.cover)
        values.put(HistoryTable.intro, history.intro)
        values.put(HistoryTable.readTime, history.read_time)
        values.put(HistoryTable.stateLocal, history.state_local)
        return values
    }

    private fun toHistory(cursor: Cursor): History {
        val history = History()
        // Columns are looked up by name, so their order in the table does not matter to this
        // mapping.
        history.book_id = cursor.getInt(cursor.getColumnIndex(HistoryTable.bookId))
        history.source_id = cursor.getInt(cursor.getColumnIndex(HistoryTable.sourceId))
        history.book_name = cursor.getString(cursor.getColumnIndex(HistoryTable.bookName))
        history.author = cursor.getString(cursor.getColumnIndex(HistoryTable.author))
        history.state = cursor.getInt(cursor.getColumnIndex(HistoryTable.state))
        history.cate_name = cursor.getString(cursor.getColumnIndex(HistoryTable.cateName))
        history.cate_id = cursor.getInt(cursor.getColumnIndex(HistoryTable.cateId))
        history.cover = cursor.getString(cursor.getColumnIndex(HistoryTable.cover))
        history.intro = cursor.getString(cursor.getColumnIndex(HistoryTable.intro))
        history.read_time = cursor.getLong(cursor.getColumnIndex(HistoryTable.readTime))
        history.state_local = cursor.getInt(cursor.getColumnIndex(HistoryTable.stateLocal))
        return history
    }
}
