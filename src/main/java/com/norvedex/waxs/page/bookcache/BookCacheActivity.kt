/*
 * Shows the cached books in a list where each row can be swiped aside to reveal its delete view,
 * and where an edit mode allows many rows to be selected and deleted together. configViews wires
 * the list, its divider, the swipe handling and the title buttons. initDatas then loads the
 * records on an IO thread and hands them to the adapter on the main thread. The title's right
 * button switches the adapter's operationStatus and shows or hides a bottom bar in mPopStub.
 * PopUpViewHolder keeps that bar's select and delete labels matched to the adapter's selection,
 * which the adapter reports back through onSelectedCountChange.
 */
package com.norvedex.waxs.page.bookcache

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.bean.support.BookCacheRecord
import com.norvedex.waxs.commonViews.TitleView
import com.norvedex.waxs.net.ResponseSubscriber

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class BookCacheActivity : BaseActivity(), BookCacheAdapter.OnSelectListener {

    companion object {
        /**
         * Opens this page with its slide-in animation.
         */
        @JvmStatic
        fun start(context: Activity) {
            // The opening transition must be overridden right after startActivity on the calling
            // activity, so the entry slide comes from the right while the caller stays in place.
            val intent = Intent(context, BookCacheActivity::class.java)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

    private var mTitleView: TitleView? = null
    private var mRv: RecyclerView? = null
    private var mPopStub: ViewGroup? = null
    private var mBookCacheAdapter: BookCacheAdapter? = null
    private var mPopUpViewHolder: PopUpViewHolder? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_book_cache
    }

    override fun getPageName(): String {
        return "书籍缓存页面"
    }

    override fun configViews() {
        mTitleView = findViewById(R.id.view_title)
        mRv = findViewById(R.id.rv_book_cache)
        mPopStub = findViewById(R.id.fl_pop_sub)
        mBookCacheAdapter = BookCacheAdapter(this)

        mRv?.adapter = mBookCacheAdapter
        mRv?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRv?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            val paint = Paint()
            val dividerHeight = 1

            init {
                paint.color = ResourcesCompat.getColor(resources, R.color.common_divider_narrow, theme)
            }

            // Paints a dividerHeight-pixel strip across the full list width just below each
            // visible child; the range is empty when there are no children.
            override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDrawOver(c, parent, state)
                val bounds = Rect()
                (0..(parent?.childCount ?: 0) - 1).forEach {
                    val child = parent?.getChildAt(it)
                    bounds.left = 0
                    bounds.top = child?.bottom as Int
                    bounds.right = parent?.width as Int
                    bounds.bottom = (child?.bottom as Int) + dividerHeight
                    c?.drawRect(bounds, paint)
                }
            }

            // Reserves dividerHeight pixels under every item so the strip drawn in onDrawOver sits
            // in its own space instead of over the next row.
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect?.bottom = dividerHeight
            }
        })
        // Horizontal swipes scroll an item aside to reveal its delete view
        mRv?.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {

            // prevHolder is the row left swiped open, and currHolder is the row under the latest
            // ACTION_DOWN; the two together decide which row to close.
            var prevHolder: BookCacheAdapter.BookCacheViewHolder? = null
            var currHolder: BookCacheAdapter.BookCacheViewHolder? = null
            var downX: Float = 0.0f
            var downY: Float = 0.0f

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // In edit mode, or before the adapter exists, swipes are ignored so selection taps
                // reach the rows unchanged.
                if (mBookCacheAdapter?.operationStatus ?: true) {
                    return false
                }
                when (e?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = e?.x ?: 0.0f
                        downY = e?.y ?: 0.0f

                        val childView = rv?.findChildViewUnder(downX, downY) ?: return false
                        currHolder = rv.getChildViewHolder(childView) as BookCacheAdapter.BookCacheViewHolder
                        // Touching any row other than the open one animates the open one back to
                        // scrollX 0, so at most one row stays open.
                        if (currHolder != prevHolder) {
                            prevHolder?.itemView?.let {
                                ObjectAnimator.ofInt(it, "ScrollX", it.scrollX, 0).setDuration(200).start()
                            }
                        }
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        val upX = e?.x ?: 0.0f
                        val upY = e?.y ?: 0.0f
                        // A gesture counts as a swipe when its horizontal travel beats its
                        // vertical travel, in either direction; e.g. down (100,50) and up (30,60)
                        // gives 70 > 10, so the row scrolls open by its delete view's width.
                        if (Math.abs(upX - downX) > Math.abs(upY - downY)) {
                            prevHolder = currHolder
                            val scrollToX = prevHolder?.mDeleteView?.width ?: 0
                            prevHolder?.itemView?.let {
                                ObjectAnimator.ofInt(it, "ScrollX", it.scrollX, scrollToX).setDuration(200).start()
                            }
                        }
                    }
                }
                // Returns the default result, so the gesture is only observed and still reaches
                // the list and its rows.
                return super.onInterceptTouchEvent(rv, e)
            }
        })
        mBookCacheAdapter?.setOnEventListener(this)
        mTitleView?.setOnClickLeftListener(object : TitleView.OnClickLeftListener {
            override fun onClickLeft() {
                finish()
            }
        })
        mTitleView?.setOnClickRightListener(object : TitleView.OnClickRightListener {
            override fun onClickRight() {
                // The right title button toggles edit mode: turning it off hides the bar, and
                // turning it on shows the select/delete bar and binds a fresh PopUpViewHolder to
                // it.
                if (mBookCacheAdapter!!.operationStatus) {
                    mTitleView?.rightContent = "编辑"
                    mBookCacheAdapter?.operationStatus = false
                    disMissPopUpView(300)
                } else {
                    mTitleView?.rightContent = "完成"
                    mBookCacheAdapter?.operationStatus = true
                    val popUpView = showPopUpView(R.layout.view_select_operation_pop_up, 300)
                    if (popUpView != null) {
                        mPopUpViewHolder = PopUpViewHolder(popUpView)
                    }
                }
            }
        })
    }

    override fun initDatas() {
        showLoading()
        // The records are built by CacheRecordsFunc on the IO scheduler and delivered on the main
        // thread, where the adapter can be updated.
        Observable.just(null).observeOn(Schedulers.io()).map(CacheRecordsFunc).observeOn(AndroidSchedulers.mainThread()).subscribe(object : ResponseSubscriber<List<BookCacheRecord>>() {

            override fun onSuccess(v: List<BookCacheRecord>?) {
                if (v != null) {
                    mBookCacheAdapter?.setData(v)
                }
            }

            // Runs regardless of the success flag, so the loading view is hidden whether the load
            // worked or not.
            override fun onFinish(success: Boolean, v: List<BookCacheRecord>?, e: Throwable?) {
                hideLoading()
            }
        })
    }

    override fun finish() {
        // Plays the exit slide that matches the entry animation set in start.
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    /**
     * Replaces whatever the stub holds with the inflated layout, grows the list's bottom padding
     * by the stub's current height so the last rows are not hidden behind the bar, and defers the
     * show animation until after the stub is laid out. Returns null when the stub is missing.
     */
    fun showPopUpView(layoutId: Int, ms: Long): View? {
        val group: ViewGroup = mPopStub ?: return null
        group.removeAllViews()
        val view = LayoutInflater.from(this).inflate(layoutId, group, false)
        group.addView(view)
        mRv!!.setPadding(mRv!!.paddingLeft, mRv!!.paddingTop, mRv!!.paddingRight, mRv!!.paddingBottom + group.height)
        group.post(ShowPopUpRunnable(group, ms))
        return view
    }

    /**
     * Does nothing when no bar is shown. Otherwise it removes the padding added by showPopUpView
     * and animates the stub's translationY from minus its height back to 0, handing the end of the
     * animation to HidePopUpListener.
     */
    fun disMissPopUpView(ms: Long) {
        val group: ViewGroup = mPopStub ?: return
        if (group.childCount == 0) {
            return
        }
        mRv!!.setPadding(mRv!!.paddingLeft, mRv!!.paddingTop, mRv!!.paddingRight, mRv!!.paddingBottom - group.height)
        val animator = ObjectAnimator.ofFloat(group, "translationY", -group.height.toFloat(), 0f).setDuration(ms)
        animator.addListener(HidePopUpListener(group))
        animator.start()
    }

    override fun onSelectedCountChange(count: Int) {
        mPopUpViewHolder?.setSelCount(count)
    }

    /**
     * Needs mBookCacheAdapter to be set, because init reads its selectedCount to fill in the
     * delete label at once.
     */
    inner class PopUpViewHolder(mPopUpView: View) : View.OnClickListener {

        var mSelBtn: TextView
        var mDelBtn: TextView

        init {
            mSelBtn = mPopUpView.findViewById(R.id.tv_sel)!!
            mDelBtn = mPopUpView.findViewById(R.id.tv_del)!!
            mSelBtn.setOnClickListener(this)
            mDelBtn.setOnClickListener(this)
            setSelCount(mBookCacheAdapter!!.selectedCount)
        }

        /**
         * The delete label shows the count, and the select button toggles between "select all" and
         * "cancel" depending on whether every item is selected.
         */
        fun setSelCount(count: Int) {
            mDelBtn.text = String.format("删除(%d)", count)
            if (mBookCacheAdapter!!.isSelectedAll) {
                mSelBtn.text = "取消"
            } else {
                mSelBtn.text = "全选"
            }
        }

        override fun onClick(v: View) {
            when (v.id) {
                R.id.tv_del -> {
                    // Deletes the selected books (records and files) and leaves edit mode.
                    mBookCacheAdapter?.delete()
                    mTitleView?.rightContent = "编辑"
                    // Clears the holder so later selection-count callbacks no longer update this
                    // bar once it is dismissed.
                    mPopUpViewHolder = null
                    disMissPopUpView(300)
                }
                R.id.tv_sel -> {
                    if (mBookCacheAdapter != null) {
                        // Here the labels are set directly instead of through setSelCount; after
                        // unselectAll the count is written as 0.
                        if (mBookCacheAdapter!!.isSelectedAll) {
                            mBookCacheAdapter!!.unselectAll()
                            mDelBtn.text = String.format("删除(%d)", 0)
                            mSelBtn.text = "全选"

                        } else {
                            mBookCacheAdapter!!.selectAll()
                            mDelBtn.text = String.format("删除(%d)", mBookCacheAdapter!!.selectedCount)
                            mSelBtn.text = "取消"
                        }
                    }
                }
            }
        }

    }

}
