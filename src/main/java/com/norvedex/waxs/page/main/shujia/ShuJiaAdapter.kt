/*
 * Renders the bookshelf as a mixed list or grid of books and feed ads, and decides where a tap on
 * a book leads. Each ShuJiaEntity carries an item type (0 list book, 1 grid book, 2 list ad, 3
 * grid ad) and a span size, and bindItem picks the renderer from the holder's view type. The last
 * entry of the data is treated as an add-book placeholder: it shows only the add icon, and tapping
 * it posts a tab change instead of opening a book. Book taps go through openBook, which picks the
 * detail page, the reader or search. Ad clicks and impressions are reported through the SDK
 * callbacks attached in registerAd.
 */
package com.norvedex.waxs.page.main.shujia

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.SPUtils
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvedex.waxs.R
import com.norvedex.waxs.StatEventNames
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.bean.Books
import com.norvedex.waxs.bean.support.ChangeTabEvent
import com.norvedex.waxs.manager.PrefsManager
import com.norvedex.waxs.page.detail.BookDetailActivity
import com.norvedex.waxs.page.read.ReadActivity
import com.norvedex.waxs.page.search.SearchActivity
import com.norvedex.waxs.utils.AdLogger
import com.norvedex.waxs.utils.AppUtils
import com.norvedex.waxs.utils.Logger
import com.norvedex.waxs.utils.ImageLoader
import com.norvedex.waxs.utils.ScrollListenerUtils
import org.greenrobot.eventbus.EventBus

/**
 * context must be an Activity, because openBook casts it to Activity to start each target screen.
 */
class ShuJiaAdapter(val context: Context, data: List<ShuJiaEntity>) : BaseMultiItemQuickAdapter<ShuJiaEntity, BaseViewHolder>(data) {

    init {
        // These numbers must match the itemType values of ShuJiaEntity, and bindItem switches on
        // the same numbers.
        addItemType(0, R.layout.lt_shu_jia_list)
        addItemType(1, R.layout.lt_shu_jia_grid)
        addItemType(2, R.layout.lt_shu_jia_list_ad)
        addItemType(3, R.layout.lt_shu_jia_grid_ad)
        //点击监听
        setOnItemClickListener { adapter, view, position ->
            val entity: ShuJiaEntity = adapter!!.getItem(position) as ShuJiaEntity
            // Only book entries react here; ad types 2 and 3 fall into the empty else branch, and
            // their clicks are reported through the listener set in registerAd.
            when (entity.itemType) {
                0 -> {
                    val book = entity.book
                    if (book != null) {
                        openBook(book, position)
                        // Recommended books are logged inside openBook with the bookshelf source
                        // instead; the last, placeholder entry is no book and is not logged.
                        if (book.is_recommend != 1 && position != data.size - 1) {
                            // This runs whatever branch openBook took, so an expired book that was
                            // sent to search is logged here too.
                            AdLogger.log(4, "10002", book.book_id.toString())
                        }
                    }
                }
                1 -> {
                    val book = entity.book
                    if (book != null) {
                        openBook(book, position)
                        if (book.is_recommend != 1 && position != data.size - 1) {
                            AdLogger.log(4, "10002", book.book_id.toString())
                        }
                    }
                }
                else -> {
                }
            }

        }
        //每个item的列宽由实体决定
        setSpanSizeLookup { gridLayoutManager, position -> data[position].spanSize }
    }

    override fun convert(helper: BaseViewHolder, item: ShuJiaEntity) {
        // Delegates to bindItem, which dispatches on the holder's view type rather than re-reading
        // item.itemType.
        bindItem(helper, item)

    }

    /**
     * Example: a recommended, unexpired book with id 42 whose preference "recommend_book42" is
     * unset opens the detail page and sets that flag; the next tap on it opens the reader with
     * source "10001". A null book or one whose is_expire is not 0 opens search instead.
     */
    fun openBook(book: Books.Book?, position: Int) {
        if (position == data.size - 1) {//点击的加号，换tab
            EventBus.getDefault().post(ChangeTabEvent(2))
        } else {
            // Tracked for every tap except the placeholder, before the expiry check; with a null
            // book the string concatenation produces the label "null-null".
            XsApp.getInstance().trackEvent(StatEventNames.bookshelfRankingEvent, book?.book_name + "-" + book?.book_id)
            if (book != null && book.is_expire == 0) {
                if (data[position].book?.is_recommend == 1) {
                    XsApp.getInstance().trackEvent(StatEventNames.bookshelfRecommendRanking, book.book_name + "-" + book.book_id)
                }
                // The preference keyed by book id makes the detail page a one-time step for each
                // recommended book; once set, later taps go straight to the reader.
                val showListTip = data[position].book?.is_recommend == 1 && !SPUtils.getInstance().getBoolean("recommend_book" + book.book_id)
                //推荐书籍首次点击进入详情页
                if (showListTip) {
                    BookDetailActivity.start(context as Activity, book.book_id, ScrollListenerUtils.BOOK_RACK)
                    XsApp.getInstance().trackEvent(StatEventNames.bookshelfPage, StatEventNames.recommendClick)
                    SPUtils.getInstance().put("recommend_book" + book.book_id, true)
                } else {
                    //清除书架中的更新标记
                    if (book.has_new == 1) {
                        // Clearing has_new in the shared XsApp shelf list and saving it keeps the
                        // badge cleared after the shelf is reloaded. Only the first entry with a
                        // matching id is changed, then the loop stops.
                        for (index in 0 until XsApp.getInstance().bookList.size) {
                            if (XsApp.getInstance().bookList[index].book_id == book.book_id) {
                                XsApp.getInstance().bookList[index].has_new = 0
                                PrefsManager.saveShelfBooks(XsApp.getInstance().bookList)
                                break
                            }
                        }
                    }
                    if (data[position].book != null && data[position].book!!.is_recommend == 1) {
                        // Recommended books are logged here with the bookshelf source;
                        // non-recommended ones are logged by the click listener instead.
                        AdLogger.log(4, ScrollListenerUtils.BOOK_RACK, book.book_id.toString())
                    }
                    // Source "10001" marks a recommended book and "10002" any other.
                    ReadActivity.start(context as Activity, book, if (book.is_recommend == 1) "10001" else "10002")
                    XsApp.getInstance().trackEvent(StatEventNames.bookshelfPage, StatEventNames.bookshelfBookClick)
                }
            } else {
                // Reached for a null book or one whose is_expire is not 0; a null book passes a
                // null name.
                SearchActivity.start(context as Activity, book?.book_name)
            }
        }
    }


    /**
     * Each branch force-unwraps its payload, so an entity of a book type must hold a book and one
     * of an ad type must hold an ad, or binding throws. Any other view type binds nothing.
     */
    protected fun bindItem(helper: BaseViewHolder, item: ShuJiaEntity) {
        when (helper.itemViewType) {
            0 -> renderShuJiaList(helper, item.book!!)
            1 -> renderShuJiaCover(helper, item.book!!)
            2 -> renderShuJiaListAd(helper, item.ad!!)
            3 -> renderShuJiaCoverAd(helper, item.ad!!)
        }
    }


    fun renderShuJiaList(helper: BaseViewHolder, item: Books.Book) {
        // Holders are recycled, so both branches set the visibility and text of every view.
        // Leaving one out would let an earlier book's badge or text show on the placeholder, or
        // the reverse. The placeholder is found by adapter position, not by entity content.
        if (helper.adapterPosition == mData.size - 1) {
            helper.setVisible(R.id.ivAdd, true)
            helper.setVisible(R.id.simpleView, false)
            helper.setVisible(R.id.ivRecommend, false)
            helper.setVisible(R.id.vBottomLine, false)
            helper.setVisible(R.id.tvNew, false)
            helper.setVisible(R.id.tvUpdateTime, false)
            helper.setVisible(R.id.ivFreeTag, false)
            helper.setText(R.id.tvName, "")
            helper.setText(R.id.tvChapter, "")
            helper.setText(R.id.tvReadedChapter, "")
        } else {
            helper.setVisible(R.id.ivAdd, false)
            helper.setVisible(R.id.simpleView, true)
            helper.setVisible(R.id.vBottomLine, true)
            helper.setVisible(R.id.tvUpdateTime, true)
            helper.setVisible(R.id.ivFreeTag, true)
            ImageLoader.loadImage(helper.getView<ImageView>(R.id.simpleView), item.book_cover)
            helper.setVisible(R.id.ivRecommend, item.is_recommend == 1)
            helper.setVisible(R.id.tvNew, item.has_new == 1)
            helper.setText(R.id.tvName, item.book_name)
            helper.setText(R.id.tvUpdateTime, AppUtils.formatTimeAgo(item.update_time))
            if (!TextUtils.isEmpty(item.chapter_new_name)) {
                helper.setText(R.id.tvChapter, "最新：" + item.chapter_new_name)
            } else {
                helper.setText(R.id.tvChapter, "")
            }
            // Reading progress is the chapter name stored under "Read_Book_" plus the book id. An
            // empty or missing value shows the unread label in one color; otherwise the chapter is
            // shown after the read prefix in another color.
            val chapterName = SPUtils.getInstance().getString("Read_Book_" + item.book_id)
            if (TextUtils.isEmpty(chapterName)) {
                helper.setText(R.id.tvReadedChapter, "未读")
                helper.setTextColor(R.id.tvReadedChapter, Color.parseColor("#FB4A43"))
            } else {
                helper.setText(R.id.tvReadedChapter, "已读：" + chapterName)
                helper.setTextColor(R.id.tvReadedChapter, Color.parseColor("#FC9647"))
            }

        }
    }


    fun renderShuJiaCover(helper: BaseViewHolder, item: Books.Book) {
        // The grid variant follows the same placeholder rule with fewer views: there are no
        // chapter lines, and the new badge is ivHasNew.
        if (helper.adapterPosition == mData.size - 1) {
            helper.setVisible(R.id.ivAdd, true)
            helper.setVisible(R.id.simpleView, false)
            helper.setVisible(R.id.ivRecommend, false)
            helper.setVisible(R.id.ivHasNew, false)
            helper.setVisible(R.id.ivFreeTag, false)
            helper.setText(R.id.tvName, "")
        } else {
            helper.setVisible(R.id.ivFreeTag, true)
            helper.setVisible(R.id.simpleView, true)
            ImageLoader.loadImage(helper.getView<ImageView>(R.id.simpleView), item.book_cover)
            helper.setVisible(R.id.ivAdd, false)
            helper.setText(R.id.tvName, item.book_name)
            helper.setVisible(R.id.ivRecommend, item.is_recommend == 1)
            helper.setVisible(R.id.ivHasNew, item.has_new == 1)
        }
    }

    fun renderShuJiaListAd(helper: BaseViewHolder, item: TTFeedAd) {
        helper.setText(R.id.tvName, item.title)
        helper.setText(R.id.tvDescription, item.description)
        // Only the first image is used, so an ad with an empty imageList throws here.
        ImageLoader.loadImage(helper.getView<ImageView>(R.id.simpleView), item.imageList[0].imageUrl)
        helper.setImageBitmap(R.id.adlogo, item.adLogo)
        registerAd(helper, item)
    }

    /**
     * The grid ad shows only the title and the first image, with no description or ad logo.
     */
    fun renderShuJiaCoverAd(helper: BaseViewHolder, item: TTFeedAd) {
        helper.setText(R.id.tvName, item.title)
        ImageLoader.loadImage(helper.getView<ImageView>(R.id.simpleView), item.imageList[0].imageUrl)
        registerAd(helper, item)
    }

    fun registerAd(helper: BaseViewHolder, item: TTFeedAd) {

        // click_view is both the view passed first and the only entry of the click list; the
        // creative view list stays empty.
        val clickViews = ArrayList<View>()
        clickViews.add(helper.getView(R.id.click_view))
        val creativeViews = ArrayList<View>()
        item.registerViewForInteraction(helper.getView(R.id.click_view), clickViews, creativeViews, object : TTNativeAd.AdInteractionListener {

            override fun onAdCreativeClick(view: View, ad: TTNativeAd?) {
                if (ad != null) {
                    Logger.e("广告 onAdCreativeClick" + ad.title + "被点击")
                }
            }

            override fun onAdClicked(view: View, ad: TTNativeAd?) {
                // The position is read when the callback fires, not at bind time, because the
                // holder may since have been rebound or removed. A negative position means it is
                // no longer in the adapter, and then no stat is sent.
                val position = helper.adapterPosition
                if (ad != null && position >= 0) {
                    Logger.e("广告 onAdClicked" + ad.title + "被点击")
                    val item = getItem(position)
                    // isAdClicked works as a one-shot gate: the stat is sent only while the flag
                    // is true and is cleared right after, so repeated clicks on the same entity
                    // count once.
                    if (item != null && item.isAdClicked) {
                        //统计
                        if (item.adType == 2) {
                            // adType 2 and any other adType pass different second arguments to
                            // AdLogger.send.
                            AdLogger.send(3, 2, 1, 6)
                        } else {
                            AdLogger.send(3, 3, 1, 6)
                        }
                        item.isAdClicked = false
                    }
                }
            }

            override fun onAdShow(ad: TTNativeAd?) {
                val position = helper.adapterPosition
                if (ad != null && position >= 0) {
                    val item = getItem(position)
                    // Uses the same one-shot gate as clicks, with isAdShown, so an impression is
                    // sent at most once per entity while the flag stays cleared, even if the show
                    // callback fires again.
                    if (item != null && item.isAdShown) {
                        if (item.adType == 2) {
                            AdLogger.send(2, 2, 1, 6)
                        } else {
                            AdLogger.send(2, 3, 1, 6)
                        }
                        item.isAdShown = false
                    }
                }
            }
        })
    }

}
