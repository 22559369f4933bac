/*
 * Each page reads its ranking, the reader's gender and the shared loaderMap from the RankView it
 * is given. onViewCreated replays the cached books for its position without an ad, or starts
 * loadPage when there are none, and later pages come from the scroll listener. A successful page
 * moves page and hasMore on and is appended to loaderMap while the ranking list is unchanged. It
 * then passes through addPage, which adds an ad and writes to the adapter when a view exists, or
 * only to entities when it doesn't.
 */
package com.norvedex.waxs.page.main.paihang

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.Books
import com.norvedex.waxs.bean.MultiBooksResp
import com.norvedex.waxs.manager.AdManager
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.page.detail.BookDetailActivity
import com.norvedex.waxs.page.main.MultiBooksAdapter
import com.norvedex.waxs.page.main.MultiBooksEntity

/**
 * One ranking of [RankView] (the "position" argument indexes its mDataList): the ranking's books
 * from /book/types_page by its type_id, a page at a time as the list is scrolled, with a ranking
 * feed ad (pos_6) in each page when one is at hand. The books loaded so far are kept in the
 * view's loaderMap, so a page rebuilt by the pager shows them again without asking the server.
 * A tap on a book opens its detail.
 */
class RankFragment(private val rankView: RankView) : Fragment() {

    private var position = 0
    private val entities = ArrayList<MultiBooksEntity>()
    /**
     * Null from onDestroyView until the next onViewCreated.
     */
    private var adapter: MultiBooksAdapter? = null

    /** Pages shown so far. */
    private var page = 0
    private var loading = false
    private var hasMore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        position = arguments?.getInt("position") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rv = RecyclerView(inflater.context)
        rv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return rv
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = view as RecyclerView
        rv.layoutManager = LinearLayoutManager(activity)
        val multiAdapter = MultiBooksAdapter(activity, entities, AD_POSITION)
        multiAdapter.bindToRecyclerView(rv)
        multiAdapter.setOnItemClickListener { _, _, index ->
            val book = entities.getOrNull(index)?.book
            // Read once: when the fragment is no longer attached at tap time, nothing opens.
            val activity = activity
            if (book != null && activity != null) {
                BookDetailActivity.start(activity, book.book_id, "")
            }
        }
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val manager = recyclerView.layoutManager as LinearLayoutManager
                if (dy > 0 && manager.findLastVisibleItemPosition() >= manager.itemCount - 3) {
                    loadPage()
                }
            }
        })
        adapter = multiAdapter
        // Rows already in entities mean the fragment outlived its old view, so they are shown as
        // they are, without the cache or a request.
        if (entities.isEmpty()) {
            val loaded = rankView.loaderMap[position]
            if (loaded != null && loaded.isNotEmpty()) {
                // Pages are counted rounding up: 45 cached books give page 3 and hasMore false (45
                // % 20 is 5), while 40 give page 2 and hasMore true.
                page = (loaded.size + PAGE_SIZE - 1) / PAGE_SIZE
                hasMore = loaded.size % PAGE_SIZE == 0
                // Replayed pages get no feed ad.
                addPage(loaded, false)
            } else {
                loadPage()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter = null
    }

    private fun loadPage() {
        // With no ranking at this position there is nothing to load.
        val rank = rankView.mDataList.getOrNull(position) ?: return
        if (loading || !hasMore) return
        loading = true
        val pn = page + 1
        val params = HashMap<String, String>()
        params["type_id"] = rank.type_id.toString()
        params["count"] = PAGE_SIZE.toString()
        params["pn"] = pn.toString()
        // The books' category gender (1 boys, 2 girls) of the reader's gender (1 boy, 0 girl).
        if (rankView.gender >= 0) params["gender"] = (2 - rankView.gender).toString()
        BookApi.getInstance().getBooksByType(params)
                .subscribe(object : ResponseSubscriber<MultiBooksResp?>() {
                    override fun onFinish(success: Boolean, resp: MultiBooksResp?, throwable: Throwable?) {
                        // Cleared first, so a failure leaves page and hasMore as they were and the
                        // next scroll asks for the same pn again.
                        loading = false
                        if (!success) return
                        val list: List<Books.Book> = resp?.result ?: emptyList()
                        page = pn
                        hasMore = list.size >= PAGE_SIZE
                        // Kept only while the rankings are still the ones this page was made for.
                        if (rankView.mDataList.getOrNull(position) === rank) {
                            // The cache grows in page order, which the page count in onViewCreated
                            // relies on.
                            rankView.loaderMap[position] = (rankView.loaderMap[position] ?: emptyList()) + list
                        }
                        addPage(list, true)
                    }
                })
    }

    private fun addPage(list: List<Books.Book>, withAd: Boolean) {
        val rows = list.mapTo(ArrayList()) { MultiBooksEntity(it) }
        val activity = activity
        if (withAd && rows.isNotEmpty() && activity != null) {
            val ad = AdManager.popRankFeed(activity)
            if (ad != null) {
                // Same placement as in the category tab: index min(4, size), so the ad goes last
                // on a short page.
                rows.add(Math.min(AD_INDEX, rows.size), MultiBooksEntity(ad, AD_POSITION))
            }
        }
        // Without a view the rows go only into entities, and the next onViewCreated finds them
        // there.
        val multiAdapter = adapter
        if (multiAdapter != null) {
            multiAdapter.addData(rows)
        } else {
            entities.addAll(rows)
        }
    }

    companion object {
        /** The ad position of the ranking feed. */
        private const val AD_POSITION = 6
        private const val PAGE_SIZE = 20
        /** Where a page's feed ad goes among its books. */
        private const val AD_INDEX = 4
    }
}
