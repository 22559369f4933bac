/*
 * Passes saving, lookup and removal of a book's reading progress straight through to
 * BookReadScheduleDao, holding no state of its own.
 */
package com.norvedex.waxs.manager

import com.norvedex.waxs.bean.support.BookReadScheduleBean
import com.norvedex.waxs.db.BookReadScheduleDao
import java.io.IOException

object BookReadScheduleManager {

    public fun saveReadProgress(bookReadScheduleBean: BookReadScheduleBean?) {
        BookReadScheduleDao.saveReadProgress(bookReadScheduleBean)
    }

    public fun getByBookId(bookId: Int?): BookReadScheduleBean? {
        return BookReadScheduleDao.getByBookId(bookId)
    }

    public fun deleteCachedBook(bookId: Int) {
        try {
            // An IOException from removal is only printed, so callers get no signal that the
            // progress record may still exist.
            BookReadScheduleDao.remove(bookId)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
