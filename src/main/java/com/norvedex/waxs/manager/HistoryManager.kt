/*
 * Thin facade over HistoryDao for local reading-history records and over BookApi for syncing them
 * with the server. Local reads, saves and deletions go straight to the DAO, and syncWithServer
 * packs the changes into one HistoryRequest and returns the API's observable.
 */
package com.norvedex.waxs.manager

import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.History
import com.norvedex.waxs.bean.HistoryRequest
import com.norvedex.waxs.bean.HistoryResp
import com.norvedex.waxs.db.HistoryDao
import rx.Observable

object HistoryManager {

    fun saveOrUpdate(history: History?) {
        // A null history is ignored; otherwise it is wrapped in a one-item list and saved with its
        // own state_local as the state.
        if (history != null) {
            HistoryDao.saveOrUpdate(mutableListOf(history), history.state_local)
        }
    }

    fun softDeleteAll() {
        HistoryDao.softDeleteAll()
    }

    private fun saveOrUpdateSome(list: List<History>?, state: Int) {
        HistoryDao.saveOrUpdate(list, state)
    }

    fun getAll(): MutableList<History> {
        return HistoryDao.getAll()
    }

    fun getDeleted(): MutableList<History> {
        return HistoryDao.getDeleted()
    }

    fun getNew(): MutableList<History> {
        return HistoryDao.getNew()
    }

    fun softDelete(bookId: Int?) {
        HistoryDao.softDelete(bookId)
    }

    fun deleteSome(list: MutableList<Int>?) {
        HistoryDao.deleteSome(list)
    }

    fun hardDeleteAll() {
        HistoryDao.hardDeleteAll()
    }

    fun syncWithServer(post: List<History>? = null,
                       delete: List<History>? = null,
                       page: Int? = 1,
                       alldel: Int? = null): Observable<HistoryResp> {
        // Every argument is optional, so a call with none requests page 1 with no posted, deleted
        // or alldel data.
        var req = HistoryRequest(post, delete, page, alldel)
        return BookApi.getInstance().syncHistory(req)
                .map { resp ->
                    resp
                }
    }
}
