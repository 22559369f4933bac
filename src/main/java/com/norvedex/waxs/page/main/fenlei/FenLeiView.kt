/*
 * Builds the category tab inside the view itself. onCreate inflates the layout, wires both lists
 * and calls loadTypes, and a successful type load selects the first type. selectType clears the
 * books and the paging state before it calls loadBooks, and later pages come from the scroll
 * listener. Every book request goes through loadBooks, whose loading and hasMore flags keep one
 * page request at a time for the chosen type. TypeAdapter reads selected to highlight the chosen
 * type.
 */
package com.norvedex.waxs.page.main.fenlei

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.barlibrary.ImmersionBar
import com.norvedex.waxs.R
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.BookTypeResp
import com.norvedex.waxs.bean.Books
import com.norvedex.waxs.bean.CateRankResp
import com.norvedex.waxs.bean.MultiBooksResp
import com.norvedex.waxs.manager.AdManager
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.page.detail.BookDetailActivity
import com.norvedex.waxs.page.main.MultiBooksAdapter
import com.norvedex.waxs.page.main.MultiBooksEntity
import com.norvedex.waxs.page.main.view.ContentView
import kotlinx.android.synthetic.main.view_fenlei.view.*

/**
 * 分类 tab: the book types from /book/types on the left; the chosen type's books on the right,
 * from /book/types_page a page at a time (the next page when the list is scrolled near its end),
 * with a category feed ad (pos_7) in each page when one is at hand. A tap on a book opens its
 * detail.
 */
class FenLeiView(context: Context) : ContentView(context) {

    private val typeAdapter = TypeAdapter()
    private val books = ArrayList<MultiBooksEntity>()
    private lateinit var bookAdapter: MultiBooksAdapter

    private var typesLoading = false
    // -1 means no type chosen yet: loadBooks then finds no type and returns, and the first
    // selectType(0) is not mistaken for a repeat tap.
    private var selected = -1
    /** Pages of the chosen type shown so far. */
    private var page = 0
    private var loading = false
    private var hasMore = true

    override fun initStatusBar() {
        // The view must be built with an Activity context, or this cast and the later ones fail.
        ImmersionBar.with(context as Activity).transparentStatusBar().navigationBarEnable(false).statusBarDarkFont(true).init()
    }

    override fun onCreate() {
        LayoutInflater.from(context).inflate(R.layout.view_fenlei, this, true)
        val params = fenLeiTitleTv.layoutParams as LinearLayout.LayoutParams
        // Pushes the title below the status bar, which initStatusBar makes transparent.
        params.topMargin = BarUtils.getStatusBarHeight()
        fenLeiTitleTv.layoutParams = params

        fenLeiTypeRv.layoutManager = LinearLayoutManager(context)
        typeAdapter.bindToRecyclerView(fenLeiTypeRv)
        typeAdapter.setOnItemClickListener { _, _, position -> selectType(position) }

        fenLeiBookRv.layoutManager = LinearLayoutManager(context)
        bookAdapter = MultiBooksAdapter(context, books, AD_POSITION)
        bookAdapter.bindToRecyclerView(fenLeiBookRv)
        bookAdapter.setOnItemClickListener { _, _, position ->
            val book = books.getOrNull(position)?.book
            // Ad rows carry no book, so tapping one opens nothing here.
            if (book != null) {
                BookDetailActivity.start(context as Activity, book.book_id, "")
            }
        }
        fenLeiBookRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val manager = recyclerView.layoutManager as LinearLayoutManager
                // Fires on a downward scroll once the last visible row is within three of the end:
                // with 21 rows, reaching row 18 asks for more. The guards in loadBooks absorb the
                // many scroll events that follow.
                if (dy > 0 && manager.findLastVisibleItemPosition() >= manager.itemCount - 3) {
                    loadBooks()
                }
            }
        })
        loadTypes()
    }

    /** The top-level types (type_id 0), first page. */
    private fun loadTypes() {
        // Keeps out a second request while one is running, since onShow can call again.
        if (typesLoading) return
        typesLoading = true
        BookApi.getInstance().getBookTypeList(0, 1)
                .subscribe(object : ResponseSubscriber<BookTypeResp?>() {
                    override fun onFinish(success: Boolean, resp: BookTypeResp?, throwable: Throwable?) {
                        typesLoading = false
                        val types = resp?.result
                        // On failure or a missing result nothing changes and the type list stays
                        // empty, so the next onShow tries again.
                        if (success && types != null) {
                            typeAdapter.replaceData(types)
                            if (types.isNotEmpty()) {
                                selectType(0)
                            }
                        }
                    }
                })
    }

    private fun selectType(position: Int) {
        // Tapping the chosen type again, or a position past the end of the list, does nothing.
        if (position == selected || position >= typeAdapter.data.size) return
        selected = position
        typeAdapter.notifyDataSetChanged()
        books.clear()
        bookAdapter.notifyDataSetChanged()
        page = 0
        hasMore = true
        // Cleared so the new type can ask at once even while the old type's page is still pending;
        // that late answer is then dropped by the identity check in onFinish.
        loading = false
        loadBooks()
    }

    private fun loadBooks() {
        val type = typeAdapter.data.getOrNull(selected) ?: return
        if (loading || !hasMore) return
        loading = true
        // page moves on only after a success, so a failed request asks for the same pn on the next
        // scroll.
        val pn = page + 1
        val params = HashMap<String, String>()
        params["type_id"] = type.type_id.toString()
        params["count"] = PAGE_SIZE.toString()
        params["pn"] = pn.toString()
        BookApi.getInstance().getBooksByType(params)
                .subscribe(object : ResponseSubscriber<MultiBooksResp?>() {
                    override fun onFinish(success: Boolean, resp: MultiBooksResp?, throwable: Throwable?) {
                        // An answer for a type no longer chosen is dropped.
                        if (typeAdapter.data.getOrNull(selected) !== type) return
                        loading = false
                        // On failure loading is already cleared and hasMore is kept, so the next
                        // scroll retries.
                        if (!success) return
                        val list: List<Books.Book> = resp?.result ?: emptyList()
                        page = pn
                        // A page shorter than PAGE_SIZE ends paging; a full last page of exactly
                        // 20 costs one more request, which returns nothing and then stops paging.
                        hasMore = list.size >= PAGE_SIZE
                        addPage(list)
                    }
                })
    }

    private fun addPage(list: List<Books.Book>) {
        val rows = list.mapTo(ArrayList()) { MultiBooksEntity(it) }
        // An empty page gets no ad. The ad goes at index min(AD_INDEX, size), which puts it after
        // the fourth book of a 20-book page and last on a 3-book page. When popCataFeed has
        // nothing, the page is shown without an ad.
        if (rows.isNotEmpty()) {
            val ad = AdManager.popCataFeed(context as Activity)
            if (ad != null) {
                rows.add(Math.min(AD_INDEX, rows.size), MultiBooksEntity(ad, AD_POSITION))
            }
        }
        bookAdapter.addData(rows)
    }

    override fun getPageName(): String {
        return "分类"
    }

    override fun onShow() {
        // The types failed to load before: try again.
        if (typeAdapter.data.isEmpty()) {
            loadTypes()
        }
    }

    override fun onDismiss() {
    }

    override fun onDestory() {
    }

    inner class TypeAdapter : BaseQuickAdapter<CateRankResp.CateRankBean, BaseViewHolder>(R.layout.item_fenlei_type) {
        override fun convert(helper: BaseViewHolder, item: CateRankResp.CateRankBean) {
            // The highlight follows selected, so selectType must notify this adapter whenever it
            // changes selected.
            val chosen = helper.adapterPosition == selected
            helper.setText(R.id.tvFenLeiType, item.type_name)
                    .setTextColor(R.id.tvFenLeiType, if (chosen) ContextCompat.getColor(this@FenLeiView.context, R.color.colorPrimary) else Color.parseColor("#666666"))
            helper.getView<TextView>(R.id.tvFenLeiType).setBackgroundColor(if (chosen) Color.WHITE else Color.TRANSPARENT)
        }
    }

    companion object {
        /** The ad position of the category feed. */
        private const val AD_POSITION = 7
        private const val PAGE_SIZE = 20
        /** Where a page's feed ad goes among its books. */
        private const val AD_INDEX = 4
    }
}
