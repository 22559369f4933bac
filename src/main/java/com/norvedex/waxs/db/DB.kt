/*
 * Holds the app's single SQLiteOpenHelper and creates the schema. Every DAO reaches the database
 * through helper, which is synchronized so threads asking at the same time share one helper. Each
 * helper is tied to the application instance it was built with. onCreate creates all four tables
 * on first open. VERSION is the number SQLiteOpenHelper compares to choose between creating and
 * upgrading.
 */
package com.norvedex.waxs.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.norvedex.waxs.XsApp

/**
 * The app's one SQLite database. `helper` opens it on first use with the running application;
 * when the application instance changes (a new process start, as under tests), a new helper is
 * opened for it.
 */
object DB {
    const val NAME = "waxs.db"
    const val VERSION = 1

    private var openHelper: Helper? = null

    val helper: SQLiteOpenHelper
        @Synchronized get() {
            val app: Context = XsApp.getInstance()
            var current = openHelper
            // This is an identity comparison, so any different application object counts as a
            // change. The old helper is closed before it is replaced, so its connection is not
            // left open.
            if (current == null || current.app !== app) {
                current?.close()
                current = Helper(app)
                openHelper = current
            }
            return current
        }

    /**
     * Keeps the context it was built with, so helper can tell whether it still belongs to the
     * current application.
     */
    private class Helper(val app: Context) : SQLiteOpenHelper(app, NAME, null, VERSION) {

        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE ${BookMarkTable.tableName} (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "${BookMarkTable.bookId} INTEGER NOT NULL, " +
                    "${BookMarkTable.chapter} INTEGER, " +
                    "${BookMarkTable.title} TEXT, " +
                    "${BookMarkTable.startPos} INTEGER, " +
                    "${BookMarkTable.endPos} INTEGER, " +
                    "${BookMarkTable.desc} TEXT)")
            // The autoincrement _id stays the key, and UNIQUE on the book id refuses a second row
            // for the same book.
            db.execSQL("CREATE TABLE ${BookCacheRecordTable.tableName} (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "${BookCacheRecordTable.bookId} INTEGER UNIQUE, " +
                    "${BookCacheRecordTable.lastIndex} INTEGER, " +
                    "${BookCacheRecordTable.bookName} TEXT, " +
                    "${BookCacheRecordTable.author} TEXT, " +
                    "${BookCacheRecordTable.faceUrl} TEXT, " +
                    "${BookCacheRecordTable.intro} TEXT, " +
                    "${BookCacheRecordTable.cateName} TEXT, " +
                    "${BookCacheRecordTable.status} INTEGER)")
            // History uses the book id itself as the primary key; HistoryDao's replace-on-conflict
            // relies on this to keep one row per book.
            db.execSQL("CREATE TABLE ${HistoryTable.tableName} (" +
                    "${HistoryTable.bookId} INTEGER PRIMARY KEY, " +
                    "${HistoryTable.sourceId} INTEGER, " +
                    "${HistoryTable.bookName} TEXT, " +
                    "${HistoryTable.author} TEXT, " +
                    "${HistoryTable.state} INTEGER, " +
                    "${HistoryTable.cateName} TEXT, " +
                    "${HistoryTable.cateId} INTEGER, " +
                    "${HistoryTable.cover} TEXT, " +
                    "${HistoryTable.intro} TEXT, " +
                    "${HistoryTable.readTime} INTEGER, " +
                    "${HistoryTable.stateLocal} INTEGER)")
            // The book id is the primary key here too, so BookReadScheduleDao's replace keeps one
            // position per book.
            db.execSQL("CREATE TABLE ${BookReadScheduleTable.tableName} (" +
                    "${BookReadScheduleTable.bookId} INTEGER PRIMARY KEY, " +
                    "${BookReadScheduleTable.chapter} INTEGER, " +
                    "${BookReadScheduleTable.startPos} INTEGER, " +
                    "${BookReadScheduleTable.endPos} INTEGER)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }
}
