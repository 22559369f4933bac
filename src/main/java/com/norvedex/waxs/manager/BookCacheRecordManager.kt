/*
 * Keeps records of cached books through BookCacheRecordDao and keeps no state of its own. The
 * listing method fills each record's size from its book directory on every call. Deletion removes
 * the stored record first and then the directory.
 */
package com.norvedex.waxs.manager

import com.norvedex.waxs.bean.support.BookCacheRecord
import com.norvedex.waxs.db.BookCacheRecordDao
import com.norvedex.waxs.utils.FileUtils
import java.io.File
import java.io.IOException

object BookCacheRecordManager {

    public fun saveOrInsert(bookCacheRecord: BookCacheRecord?) {
        BookCacheRecordDao.saveOrInsert(bookCacheRecord)
    }

    public fun getByBookId(bookId: Int?): BookCacheRecord? {
        return BookCacheRecordDao.getByBookId(bookId)
    }

    public fun getBookCacheInfos(): List<BookCacheRecord> {
        val result = BookCacheRecordDao.getAll()
        // refresh each record's size from its book directory
        for (record: BookCacheRecord in result) {
            val file: File = FileUtils.getBookDir(record.bookId)
            val length = FileUtils.getSize(FileUtils.getFile(file.absolutePath))
            record.size = length
        }
        return result
    }

    public fun deleteCachedBook(bookId: Int) {
        try {
            // If either call throws IOException, the exception is printed and swallowed. A failure
            // in remove skips the directory deletion, so the files stay on disk.
            BookCacheRecordDao.remove(bookId)
            FileUtils.deleteFile(FileUtils.getBookDir(bookId))
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
