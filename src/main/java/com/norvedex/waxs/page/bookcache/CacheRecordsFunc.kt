/*
 * An rx Func1 that replaces whatever item starts the chain with BookCacheRecordManager's list of
 * cached book records; it holds no state, so the one object serves every chain.
 */
package com.norvedex.waxs.page.bookcache

import com.norvedex.waxs.bean.support.BookCacheRecord
import com.norvedex.waxs.manager.BookCacheRecordManager
import rx.functions.Func1

/**
 * The cached books with their current size on disk; the input is ignored (it only starts the
 * chain). Reads the database and the disk, so it belongs on a background scheduler.
 */
object CacheRecordsFunc : Func1<Any?, List<BookCacheRecord>> {
    override fun call(ignored: Any?): List<BookCacheRecord> {
        return BookCacheRecordManager.getBookCacheInfos()
    }
}
