/*
 * Backs the list in the "read more" dialog opened from ReadActivity, shown in a three-column grid.
 * The sections are a back-to-bookshelf row, a tip row, two titled groups of up to three books
 * each, and a banner ad, all stored in an XList keyed by view type. setSimilarBook and setAllRead
 * replace the book sections and redraw the whole list. Tapping a book opens its detail page.
 * Tapping the bookshelf row goes to the listener registered through setEventListener.
 */
package com.norvedex.waxs.page.read.readmore

import android.app.Dialog
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTBannerAd
import com.norvedex.waxs.R
import com.norvedex.waxs.StatEventNames
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.bean.AdPostion
import com.norvedex.waxs.bean.Books
import com.norvedex.waxs.page.detail.BookDetailActivity
import com.norvedex.waxs.page.read.ReadActivity
import com.norvedex.waxs.utils.AdLogger
import com.norvedex.waxs.utils.AppUtils
import com.norvedex.waxs.utils.ScrollListenerUtils
import com.norvedex.waxs.utils.XList
import com.norvedex.waxs.utils.ImageLoader

class ReadMoreAdapter(private var context: ReadActivity, private var rv: RecyclerView?, private var readMoreDialog: Dialog)
    : RecyclerView.Adapter<ReadMoreAdapter.BaseVH>() {
    /**
     * These view type ids also serve as the section keys in data, so getItemViewType returns the
     * key of the section that owns a position.
     */
    private val typeTitleAllRead = 1
    private val typeDataAllRead = 2
    private val typeBackToShujia = 3
    private val typeTitleSimilar = 4
    private val typeDataSimilar = 5
    private val typeNomoreTip = 6
    private val typeAdBanner = 20

    private val layoutInflater = LayoutInflater.from(context)
    private val data = XList()

    /**
     * Each single-row section gets one placeholder item so it takes up exactly one position; the
     * ad section needs its empty string so an AdVH is created. The two book sections start empty
     * and show no cells until their setters run.
     */
    init {
        data.putSection(typeBackToShujia, listOf("返回书架"))
        data.putSection(typeNomoreTip, listOf("提示"))
        data.putSection(typeTitleSimilar, listOf("猜你喜欢"))
        data.putSection(typeDataSimilar, ArrayList<Books.Book>())
        data.putSection(typeTitleAllRead, listOf("大家都在看"))
        data.putSection(typeDataAllRead, ArrayList<Books.Book>())
        data.putSection(typeAdBanner, listOf(""))
        // Runs during construction, so the adapter installs its own layout manager on rv; if rv is
        // null, no layout manager is set here.
        setupLayoutManager()
    }

    private fun setupLayoutManager() {
        val layoutManager = GridLayoutManager(context, 3)
        // Book items share a row three at a time; every other item spans the full width
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = getItemViewType(position)
                // A book cell takes 1 of 3 spans, so three books share one row; titles, tip,
                // bookshelf and ad rows take all 3 spans and sit alone.
                return if (viewType == typeDataSimilar || viewType == typeDataAllRead) 1 else 3
            }
        }
        rv?.layoutManager = layoutManager
    }

    /**
     * Clears the section first, so a null list leaves it empty rather than showing stale books.
     * For a list of 5 books, only indices 0–2 are kept; a list of 2 keeps both.
     */
    fun setAllRead(list: List<Books.Book>?) {
        data.clearSection(typeDataAllRead)
        if (list != null) {
            val firstThree = list!!.filterIndexed { index, book -> index < 3 }

            // Reports the kept books under PUSH_CLICK before they are stored and displayed.
            ScrollListenerUtils.getInstance().uploadLog(intArrayOf(0, 2), firstThree, HashMap<Int, Int>(), ScrollListenerUtils.PUSH_CLICK)
            data.putSection(typeDataAllRead, firstThree)
        }
        // Refreshes everything, since the size of the section may have changed.
        notifyDataSetChanged()
    }

    /**
     * Same flow as setAllRead, but for the similar-books section, reported under LIKE.
     */
    fun setSimilarBook(list: List<Books.Book>?) {
        data.clearSection(typeDataSimilar)
        if (list != null) {
            val firstThree = list.filterIndexed { index, book -> index < 3 }

            ScrollListenerUtils.getInstance().uploadLog(intArrayOf(0, 2), firstThree, HashMap<Int, Int>(), ScrollListenerUtils.LIKE)
            data.putSection(typeDataSimilar, firstThree)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        return when {
            viewType == typeTitleAllRead
                    || viewType == typeTitleSimilar -> TitleVH(layoutInflater.inflate(R.layout.item_rm_title, parent, false))
            viewType == typeNomoreTip -> TipVH(layoutInflater.inflate(R.layout.item_nomore_tip, parent, false))
            viewType == typeBackToShujia -> ShuJiaVH(layoutInflater.inflate(R.layout.item_back_shujia, parent, false))
            viewType == typeAdBanner -> AdVH(layoutInflater.inflate(R.layout.layout_ad_container, parent, false))
            else -> SimilarVH(layoutInflater.inflate(R.layout.item_similar_data, parent, false), viewType)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return data.getSectionType(position)
    }

    override fun getItemCount(): Int {
        return data.size()
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        // Hands over the raw item from XList; each holder casts or formats it itself.
        holder.bindData(data.getItem(position))
    }

    /**
     * The non-null assertion throws if a null view is passed in.
     */
    abstract class BaseVH(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        abstract fun bindData(data: Any?)

    }

    inner class TitleVH(itemView: View?) : BaseVH(itemView) {
        var mTitleNameTv = itemView?.findViewById<TextView>(R.id.tv_titlename)

        override fun bindData(data: Any?) {
            // Writes the section's title string; a null item would be shown as the text "null".
            mTitleNameTv?.text = data.toString()
        }

    }

    inner class ShuJiaVH(itemView: View?) : BaseVH(itemView), View.OnClickListener {
        override fun onClick(v: View?) {
            // Does nothing if no listener has been set.
            mEventListener?.onClickShujia()
        }

        init {
            itemView?.setOnClickListener(this)
        }

        override fun bindData(data: Any?) {
        }

    }

    inner class TipVH(itemView: View?) : BaseVH(itemView) {
        override fun bindData(data: Any?) {
        }

        var mViewBg = itemView?.findViewById<View>(R.id.view_bg)
        var clBorder = itemView?.findViewById<ConstraintLayout>(R.id.cl_border)
    }

    inner class SimilarVH(itemView: View?, val viewType: Int) : BaseVH(itemView), View.OnClickListener {
        private var iconIv = itemView?.findViewById<ImageView>(R.id.iv_book_face)
        private var bookNameTv = itemView?.findViewById<TextView>(R.id.tv_book_name)
        private var authorTv = itemView?.findViewById<TextView>(R.id.tv_book_author)

        init {
            itemView?.setOnClickListener(this)
        }

        var mItemData: Books.Book? = null

        override fun bindData(data: Any?) {
            // Only book sections create this holder, so the item is expected to be a Books.Book;
            // it is kept for use in onClick.
            mItemData = (data as Books.Book?)
            mItemData?.apply {
                ImageLoader.loadImage(iconIv, book_cover)
                bookNameTv?.text = book_name
                authorTv?.text = author_name
            }
        }

        override fun onClick(v: View?) {
            mItemData?.apply {
                val bid = book_id
                if (viewType== typeDataSimilar){
                }else if (viewType== typeDataAllRead){
                    // A category_category of 1 picks the male section name; any other value,
                    // including null, picks the female one.
                    val cls= mItemData?.category_category
                    val section= if (cls==1){
                        StatEventNames.maleSection
                    }else{
                        StatEventNames.femaleSection
                    }
                    // Event value is the book name and id joined with a dash.
                    XsApp.getInstance().trackEvent(section+"-"+StatEventNames.femaleSection+"-大家都在看书籍",mItemData?.book_name+"-"+mItemData?.book_id)
                }
                // Both book sections open the detail page for the tapped book's id.
                BookDetailActivity.start(context, bid)
            }

        }
    }


    /**
     * The banner is requested once, when the holder is created, not on each bind, so a recycled
     * holder keeps whatever banner it already shows.
     */
    inner class AdVH(itemView: View?) : BaseVH(itemView) {
        private var flAdContainer = itemView?.findViewById<FrameLayout>(R.id.flAdContainer)

        init {
            loadBannerAd()
        }

        private fun loadBannerAd() {
            // With no ad configuration for this position, the container is emptied and no request
            // is made.
            if (AppUtils.getAdBean(AdPostion.READ_END_MORE) == null) {
                flAdContainer?.removeAllViews()
                return
            }
            val manager = TTAdSdk.getAdManager()
            val adNative = manager.createAdNative(context)
            // Requests the unit configured for READ_END_MORE with deep links enabled and a 600×300
            // image size.
            var slot = AdSlot.Builder()
                .setCodeId(AppUtils.getAdUnitId(AdPostion.READ_END_MORE))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 300)
                .build()
            adNative.loadBannerAd(slot, object : TTAdNative.BannerAdListener {
                override fun onError(code: Int, message: String?) {
                    // Logs the failed load against the book currently open in ReadActivity.
                    AdLogger.send(1, 12, 1, 2, context.book.book_id, 1, 0)
                }

                override fun onBannerAdLoad(ad: TTBannerAd?) {
                    // The banner rotates every 30 × 1000 = 30,000 ms.
                    ad?.setSlideIntervalTime(30 * 1000)
                    ad?.setShowDislikeIcon(object : TTAdDislike.DislikeInteractionCallback {
                        override fun onSelected(position: Int, value: String?) {
                            // Choosing a dislike reason requests a fresh banner for the same
                            // container, which then replaces the current one.
                            loadBannerAd()
                        }

                        override fun onCancel() {
                        }
                    })
                    val bannerView = ad?.bannerView
                    if (bannerView != null) {
                        // Clearing first keeps only the newest banner in the container.
                        flAdContainer?.removeAllViews()
                        flAdContainer?.addView(bannerView)
                        // Logged only when a banner view was actually added.
                        AdLogger.send(1, 12, 1, 2, context.book.book_id, 1, 1)
                        ad?.setBannerInteractionListener(object : TTBannerAd.AdInteractionListener {
                            override fun onAdClicked(view: View, type: Int) {
                                // Report only the first click on this view
                                if (view.getTag(R.id.tag_click) == null) {
                                    AdLogger.send(3, 12, 1, 2, action = 3, bookId = context.book.book_id)
                                    // The tag lives on the banner view itself, so a banner view
                                    // loaded later starts without tags and is reported again.
                                    view.setTag(R.id.tag_click, 1)
                                }
                            }

                            override fun onAdShow(view: View, type: Int) {
                                // Report only the first show on this view
                                if (view.getTag(R.id.tag_show) == null) {
                                    AdLogger.send(2, 12, 1, 2, action = 3, bookId = context.book.book_id)
                                    view.setTag(R.id.tag_show, 1)
                                }
                            }
                        })
                    }
                }
            })
        }

        /**
         * The ad holder has nothing to bind; its content comes from loadBannerAd.
         */
        override fun bindData(data: Any?) {
        }
    }

    /**
     * Public, so it can be assigned directly or through setEventListener; ShuJiaVH reads it at
     * click time.
     */
    var mEventListener: EventListener? = null

    /**
     * Callback for a tap on the back-to-bookshelf row.
     */
    interface EventListener {
        fun onClickShujia()
    }

    fun setEventListener(listener: EventListener) {
        mEventListener = listener
    }
}
