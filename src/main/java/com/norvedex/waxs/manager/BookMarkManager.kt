/*
 * Passes bookmark saving, lookup by book and description, listing and removal straight to
 * BookMarkDao, keeping no state here.
 */
package com.norvedex.waxs.manager

import com.norvedex.waxs.bean.support.BookMarkBean
import com.norvedex.waxs.db.BookMarkDao

object BookMarkManager {

    public fun saveBookMark(bookMarkBean: BookMarkBean?) {
        BookMarkDao.saveBookMark(bookMarkBean)
    }

    public fun hasBookMark(bookId: Int?, desc: String?): Boolean {
        return BookMarkDao.hasBookMark(bookId, desc)
    }

    public fun getBookMarks(bookId: Int?): List<BookMarkBean> {
        // Copies the DAO's result into a new mutable list, so callers get a list separate from the
        // one the DAO returned.
        return BookMarkDao.getBookMarks(bookId).toMutableList()
    }

    public fun remove(bookId: Int) {
        BookMarkDao.remove(bookId)
    }
}
