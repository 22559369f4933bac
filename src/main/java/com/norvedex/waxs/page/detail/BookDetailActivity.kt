/*
 * Shows one book's detail page, driven by the book id from the starting intent. initDatas fetches
 * the book and its hot comments. Once the book arrives, showBook fills the header, reveals the
 * bottom bar and starts the two recommendation requests, which need the book's id and category.
 * Until then book is null and every button handler returns early. The buttons are refreshed on
 * resume and on each UpdateShuJiaEvent, a RefreshCommentEvent for this book reloads the comments,
 * and BookDetailAdapter receives each list as it comes.
 */
package com.norvedex.waxs.page.detail

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.StatEventNames
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.BookCatalogs
import com.norvedex.waxs.bean.BookResp
import com.norvedex.waxs.bean.Books
import com.norvedex.waxs.bean.GetCommentsResp
import com.norvedex.waxs.bean.MultiBooksResp
import com.norvedex.waxs.bean.UpdateShuJiaEvent
import com.norvedex.waxs.bean.support.RefreshCommentEvent
import com.norvedex.waxs.commonViews.TitleView
import com.norvedex.waxs.manager.BookReadScheduleManager
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.page.read.ReadActivity
import com.norvedex.waxs.page.read.catalog.CatalogDialog
import com.norvedex.waxs.utils.AppUtils
import com.norvedex.waxs.utils.ImageLoader
import com.norvedex.waxs.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_book_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A book's page: the book from the server (cover, name, author, category, status, brief, chapter
 * count), its catalog, its hot comments, "猜你喜欢" and "大家都在看"; the bar at the bottom adds
 * the book to or removes it from the shelf and starts or continues reading it.
 *
 * refer names where the page was opened from; it goes with the shelf and reading reports.
 */
class BookDetailActivity : BaseActivity() {

    companion object {
        private const val EXTRA_BOOK_ID = "BOOK_ID"
        private const val EXTRA_REFER = "REFER"

        /**
         * The book type the end-of-book panel asks for its "大家都在看" books; here nine of them
         * make three batches.
         */
        private const val ALL_LOOK_TYPE_ID = "11"
        private const val ALL_LOOK_COUNT = "9"

        /**
         * refer defaults to an empty string. The page slides in from the right while the current
         * one stays, and finish() plays the matching exit.
         */
        @JvmStatic
        fun start(activity: Activity, bookId: Int, refer: String = "") {
            activity.startActivity(Intent(activity, BookDetailActivity::class.java)
                    .putExtra(EXTRA_BOOK_ID, bookId)
                    .putExtra(EXTRA_REFER, refer))
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

    /**
     * 0 when the intent carries no id; the requests are still sent with it.
     */
    private var bookId = 0
    private var refer = ""
    /**
     * Null until loadBook succeeds; the shelf, read and catalog handlers all return early while it
     * is null.
     */
    private var book: Books.Book? = null
    private lateinit var headerView: View
    private lateinit var adapter: BookDetailAdapter

    override fun getPageName(): String {
        return StatEventNames.BOOK_DETAIL
    }

    override fun getLayoutId(): Int {
        // Read here, before configViews hands the id to the adapter.
        bookId = intent.getIntExtra(EXTRA_BOOK_ID, 0)
        // A missing extra becomes an empty string, so refer is never null.
        refer = intent.getStringExtra(EXTRA_REFER) ?: ""
        return R.layout.activity_book_detail
    }

    override fun configViews() {
        mDetailTitleView.setOnClickLeftListener(object : TitleView.OnClickLeftListener {
            override fun onClickLeft() {
                finish()
            }
        })
        // No parent yet: the list has no layout manager before the adapter gives it one.
        headerView = layoutInflater.inflate(R.layout.view_book_detail_header, null)
        // The catalog row sits in the header handed to the adapter below; tapping it does nothing
        // until the book has loaded.
        headerView.findViewById<View>(R.id.mDetailCatalogLl)!!.setOnClickListener { showCatalog() }
        adapter = BookDetailAdapter(this, bookId, mDetailRv, headerView)
        mDetailRv.adapter = adapter
        mDetailShelfTv.setOnClickListener { toggleShelf() }
        mDetailReadTv.setOnClickListener { read() }
        // Tapping the error text retries the book request, and loadBook hides the text again
        // first.
        mDetailErrorTv.setOnClickListener { loadBook() }
    }

    override fun initDatas() {
        // The comments need only the id, so they load alongside the book rather than after it.
        loadBook()
        loadHotComments()
    }

    override fun onResume() {
        super.onResume()
        // Back from the reader the button says "继续阅读".
        updateButtons()
    }

    private fun loadBook() {
        mDetailErrorTv.visibility = View.GONE
        // Loading is hidden in onFinish, which ResponseSubscriber calls after both a completed and
        // a failed request.
        showLoading()
        BookApi.getInstance().getBookDetail(bookId).subscribe(object : ResponseSubscriber<BookResp>() {
            override fun onSuccess(resp: BookResp?) {
                val result = resp?.result
                // A failure code or a missing result also counts as failure; the toast shows the
                // server's message when there is one.
                if (resp != null && AppUtils.isSuccess(resp.code) && result != null) {
                    showBook(result)
                } else {
                    ToastUtil.show(resp?.message ?: "书籍加载失败")
                    mDetailErrorTv.visibility = View.VISIBLE
                }
            }

            override fun onFail(message: String?) {
                ToastUtil.show(message)
                mDetailErrorTv.visibility = View.VISIBLE
            }

            override fun onFinish(success: Boolean, resp: BookResp?, throwable: Throwable?) {
                hideLoading()
            }
        })
    }

    private fun showBook(book: Books.Book) {
        this.book = book
        ImageLoader.loadImage(headerView.findViewById<ImageView>(R.id.mDetailCoverIv), book.book_cover)
        headerView.findViewById<TextView>(R.id.mDetailNameTv)!!.text = book.book_name
        headerView.findViewById<TextView>(R.id.mDetailAuthorTv)!!.text = "作者：${book.author_name ?: ""}"
        headerView.findViewById<TextView>(R.id.mDetailCategoryTv)!!.text = book.category_name
        AppUtils.setBookStatus(headerView.findViewById<TextView>(R.id.mDetailStatusTv)!!, book.book_is_action)
        headerView.findViewById<TextView>(R.id.mDetailChapterCountTv)!!.text = "共${book.chapter_count}章"
        headerView.findViewById<TextView>(R.id.mDetailBriefTv)!!.text = book.book_brief
        // Without a newest-chapter name the line repeats the chapter count, built as in "共120章".
        headerView.findViewById<TextView>(R.id.mDetailNewChapterTv)!!.text =
                if (TextUtils.isEmpty(book.chapter_new_name)) "共${book.chapter_count}章" else "最新：${book.chapter_new_name}"
        // The bottom bar is made visible only here, once a book exists for its buttons.
        mDetailBottomBar.visibility = View.VISIBLE
        updateButtons()
        // Both recommendation requests start here because they need the loaded book's id and
        // category.
        loadSimilarBooks(book)
        loadAllLookBooks(book)
    }

    /**
     * The shelf button says what a tap does; the read button says whether reading goes on from a
     * saved place.
     */
    private fun updateButtons() {
        // Does nothing before the book loads, so the onResume call on first start changes no text.
        val book = book ?: return
        // Membership uses List.contains, so it compares with Books.Book's equals.
        mDetailShelfTv.text = if (XsApp.getInstance().bookList.contains(book)) "移出书架" else getString(R.string.add_to_shelf)
        // Any saved schedule for the book, at any chapter, makes the button read "继续阅读".
        mDetailReadTv.text = if (BookReadScheduleManager.getByBookId(book.book_id) != null) "继续阅读" else "开始阅读"
    }

    private fun toggleShelf() {
        val book = book ?: return
        // The same membership test as updateButtons picks the action, so a tap does what the
        // button text says.
        if (XsApp.getInstance().bookList.contains(book)) {
            AppUtils.removeShuJia(this, book, refer)
        } else {
            AppUtils.joinShelf(this, book, refer)
        }
    }

    /**
     * The shelf changed (this page's button or elsewhere).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShelfChanged(event: UpdateShuJiaEvent) {
        updateButtons()
    }

    private fun read() {
        val book = book ?: return
        // Opens the reader with the loaded book and refer; where reading starts is left to
        // ReadActivity.
        ReadActivity.start(this, book, refer)
    }

    /**
     * The catalog; a tapped chapter opens the reader there.
     */
    private fun showCatalog() {
        val book = book ?: return
        // Loading covers the catalog request, and onFinish hides it whether or not the catalog
        // opens.
        showLoading()
        BookApi.getInstance().getCatalogs(book.book_id).subscribe(object : ResponseSubscriber<BookCatalogs>() {
            override fun onSuccess(resp: BookCatalogs?) {
                val list = resp?.result
                // A null or empty catalog shows a toast instead of an empty dialog.
                if (list == null || list.isEmpty()) {
                    ToastUtil.show(resp?.msg ?: "暂无目录")
                    return
                }
                val dialog = CatalogDialog(this@BookDetailActivity)
                // The current chapter comes from the saved schedule, or 0 when the book has none.
                dialog.adapter.setData(book.book_id, BookReadScheduleManager.getByBookId(book.book_id)?.chapter ?: 0, list)
                // The click hands back the shown dialog, which is dismissed before the reader
                // opens at the tapped chapter.
                dialog.adapter.setOnItemClick { shown, chapter ->
                    shown.dismiss()
                    ReadActivity.startRead(this@BookDetailActivity, book, chapter, refer)
                }
                dialog.showWithTitle(book.book_name)
            }

            override fun onFail(message: String?) {
                ToastUtil.show(message)
            }

            override fun onFinish(success: Boolean, resp: BookCatalogs?, throwable: Throwable?) {
                hideLoading()
            }
        })
    }

    private fun loadHotComments() {
        BookApi.getInstance().getHotComments(bookId).subscribe(object : ResponseSubscriber<GetCommentsResp>() {
            override fun onSuccess(resp: GetCommentsResp?) {
                // Comments answer with 200 instead of 10000, so the code is compared with
                // CODE_SUCCESS_ROWS. Any other outcome leaves the shown comments as they were,
                // with no message.
                if (resp?.code == ResponseSubscriber.CODE_SUCCESS_ROWS) {
                    adapter.setHotComments(resp.rows)
                }
            }
        })
    }

    /**
     * A comment or reply was posted on this book.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshComment(event: RefreshCommentEvent) {
        // Only a post for this page's book id reloads the comments.
        if (event.bookId == bookId) loadHotComments()
    }

    private fun loadSimilarBooks(book: Books.Book) {
        BookApi.getInstance().getSimilarBooks(book.book_id, book.category_id).subscribe(object : ResponseSubscriber<MultiBooksResp>() {
            override fun onSuccess(resp: MultiBooksResp?) {
                if (resp != null && AppUtils.isSuccess(resp.code)) {
                    adapter.setSimilarBooks(resp.result)
                }
            }
        })
    }

    /**
     * The most read books of the book's section (male or female), this book left out.
     */
    private fun loadAllLookBooks(book: Books.Book) {
        // Always asks for page 1; gender is added only when the book has category_category set,
        // and the request is sent without it otherwise.
        val params = hashMapOf("type_id" to ALL_LOOK_TYPE_ID, "count" to ALL_LOOK_COUNT, "pn" to "1")
        book.category_category?.let { params["gender"] = it.toString() }
        BookApi.getInstance().getBooksByType(params).subscribe(object : ResponseSubscriber<MultiBooksResp>() {
            override fun onSuccess(resp: MultiBooksResp?) {
                if (resp != null && AppUtils.isSuccess(resp.code)) {
                    // Drops this book from the results, so nine results that include it leave
                    // eight; a null result list is passed on as null.
                    adapter.setAllLookBooks(resp.result?.filter { it.book_id != book.book_id })
                }
            }
        })
    }

    override fun finish() {
        super.finish()
        // The exit animation mirrors start(): this page slides out to the right while the one
        // below stays.
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }
}
