/*
 * Clearing deletes every history row outright, whatever its state_local, instead of marking rows
 * deleted as HistoryDao's soft deletes do.
 */
package com.norvedex.waxs.db

import android.database.sqlite.SQLiteDatabase

/**
 * The stored data that belongs to the signed-in account: its reading history, which is synced with
 * the account on the server.
 */
object UserDataDao {

    /**
     * Removes the account's data from this device (on logout).
     */
    fun clear(db: SQLiteDatabase = DB.helper.writableDatabase) {
        db.delete(HistoryTable.tableName, null, null)
    }
}
