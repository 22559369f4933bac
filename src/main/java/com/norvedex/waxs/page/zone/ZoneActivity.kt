/*
 * Lists books of one type, loading them page by page. configViews reads the extras, binds an
 * adapter over books, opens details on tap and loads the next page when a downward scroll nears
 * the end. initDatas loads the first page. loadPage refuses while a request is running or after a
 * short page. Its onFinish updates page and hasMore and appends the new books.
 */
package com.norvedex.waxs.page.zone

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.Books
import com.norvedex.waxs.bean.MultiBooksResp
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.page.detail.BookDetailActivity
import com.norvedex.waxs.page.main.MultiBooksAdapter
import com.norvedex.waxs.page.main.MultiBooksEntity
import kotlinx.android.synthetic.main.activity_zone.*

/**
 * The books of one type (a book city section, ranking block or tag block), from /book/types_page
 * a page at a time: the next page when the list is scrolled near its end. A tap on a book opens
 * its detail, with the section's statistics id as the source.
 */
class ZoneActivity : BaseActivity() {

    // Only used as the fallback for typeIdText when that extra is absent.
    private var typeId = 0
    private var statisticsId = ""
    /** The type id as sent to the server. */
    private var typeIdText = ""

    // The click handler looks books up by position, so it relies on this being the list the
    // adapter shows.
    private val books = ArrayList<MultiBooksEntity>()
    private lateinit var adapter: MultiBooksAdapter

    /** Pages shown so far. */
    private var page = 0
    // Set while a request is in flight so that scroll events do not start a second request for the
    // same page.
    private var loading = false
    // Turns false after a short page, and after that no more requests are sent.
    private var hasMore = true

    override fun getLayoutId(): Int {
        return R.layout.activity_zone
    }

    override fun getPageName(): String {
        return "书单"
    }

    override fun configViews() {
        typeId = intent.getIntExtra(EXTRA_TYPE_ID, 0)
        statisticsId = intent.getStringExtra(EXTRA_STATISTICS_ID) ?: ""
        // Without a text extra, the number is sent as is: a type id of 12 becomes "12".
        typeIdText = intent.getStringExtra(EXTRA_TYPE_ID_TEXT) ?: typeId.toString()

        zoneBackIv.setOnClickListener { finish() }
        // The title is always the fixed page name, not the section's own name.
        zoneTitleTv.text = getPageName()
        zoneRv.layoutManager = LinearLayoutManager(this)
        adapter = MultiBooksAdapter(this, books, 0)
        adapter.bindToRecyclerView(zoneRv)
        adapter.setOnItemClickListener { _, _, position ->
            val book = books.getOrNull(position)?.book
            if (book != null) {
                BookDetailActivity.start(this, book.book_id, statisticsId)
            }
        }
        zoneRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val manager = recyclerView.layoutManager as LinearLayoutManager
                // Loads only while scrolling down, once the last visible row is within 3 of the
                // end; with 20 rows, a last visible position of 17 triggers it.
                if (dy > 0 && manager.findLastVisibleItemPosition() >= manager.itemCount - 3) {
                    loadPage()
                }
            }
        })
    }

    override fun initDatas() {
        loadPage()
    }

    private fun loadPage() {
        if (loading || !hasMore) return
        loading = true
        // page only changes on success, so a failed request asks for the same pn again on the next
        // scroll.
        val pn = page + 1
        val params = HashMap<String, String>()
        params["type_id"] = typeIdText
        params["count"] = PAGE_SIZE.toString()
        params["pn"] = pn.toString()
        BookApi.getInstance().getBooksByType(params)
                .subscribe(object : ResponseSubscriber<MultiBooksResp?>() {
                    override fun onFinish(success: Boolean, resp: MultiBooksResp?, throwable: Throwable?) {
                        loading = false
                        // loading is cleared before this check, so a failure, or a finishing
                        // screen, leaves page and hasMore as they were and allows a retry.
                        if (!success || isFinishing) return
                        val list: List<Books.Book> = resp?.result ?: emptyList()
                        page = pn
                        // A full page of 20 means there may be more, while 13 ends the list. If
                        // the last page has exactly 20 books, one more request comes back empty
                        // and then stops.
                        hasMore = list.size >= PAGE_SIZE
                        adapter.addData(list.map { MultiBooksEntity(it) })
                    }
                })
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    companion object {
        private const val EXTRA_TYPE_ID = "type_id"
        private const val EXTRA_STATISTICS_ID = "statistics_id"
        private const val EXTRA_TYPE_ID_TEXT = "type_id_text"
        /**
         * Sent as count, and also the size a page must reach for loading to go on.
         */
        private const val PAGE_SIZE = 20

        fun start(activity: Activity, typeId: Int, statisticsId: String, typeIdText: String) {
            val intent = Intent(activity, ZoneActivity::class.java)
                    .putExtra(EXTRA_TYPE_ID, typeId)
                    .putExtra(EXTRA_STATISTICS_ID, statisticsId)
                    .putExtra(EXTRA_TYPE_ID_TEXT, typeIdText)
            activity.startActivity(intent)
            // This slide-in pairs with the slide-out in finish.
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }
}
