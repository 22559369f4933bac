/*
 * Binds a mixed list of book rows and feed-ad rows, choosing the layout by item type. convert
 * fills book rows directly and sends ad rows through renderAd, which fills the ad views and then
 * calls registerAd. The ad callbacks look up the entity at the holder's adapter position minus
 * delta and report a click or show through AdLogger at most once per entity.
 */
package com.norvedex.waxs.page.main

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvedex.waxs.R
import com.norvedex.waxs.utils.AppUtils
import com.norvedex.waxs.utils.AdLogger
import com.norvedex.waxs.utils.Logger
import com.norvedex.waxs.utils.ImageLoader

class MultiBooksAdapter(val context: Context?,
                        data: List<MultiBooksEntity>, adPostion: Int) : BaseMultiItemQuickAdapter<MultiBooksEntity, BaseViewHolder>(data) {

    /**
     * 广告条目在列表中的位置偏移
     */
    var delta: Int = if (adPostion == 6) 1 else 0

    /**
     * Each item type maps to its own layout, so the view ids read in convert and renderAd must
     * exist in the matching layout.
     */
    init {
        addItemType(MultiBooksEntity.TYPE_BOOK, R.layout.item_book_info)
        addItemType(MultiBooksEntity.TYPE_AD, R.layout.lt_book_info_ad)
    }

    override fun convert(helper: BaseViewHolder, item: MultiBooksEntity) {
        when(helper.itemViewType) {
            MultiBooksEntity.TYPE_BOOK -> {
                val book = item.book
                // A book row with a null book is left unbound and keeps whatever the recycled view
                // last showed.
                if (book != null) {
                    helper.setText(R.id.tvName, book.book_name)
                            .setText(R.id.tvDes, book.book_brief)
                            .setText(R.id.tvAuther, book.author_name)
                            .setText(R.id.tvCateName, book.category_name)
                            .setVisible(R.id.ll_book_num, false)

                    val book_is_action = book.book_is_action
                    val tvStatus = helper.getView<TextView>(R.id.tv_book_status)
                    AppUtils.setBookStatus(tvStatus, book_is_action)

                    //显示图片
                    ImageLoader.loadImage(helper.getView(R.id.ivBook), book.book_cover)
                }
            }

            MultiBooksEntity.TYPE_AD -> {
                val ttFeedAd = item.ttFeedAd
                // Ad rows need a non-null ttFeedAd, because the !! throws otherwise.
                renderAd(helper, ttFeedAd!!)
            }
        }
    }

    /**
     * 渲染广告
     */
    fun renderAd(helper: BaseViewHolder, item: TTFeedAd) {

        helper.setText(R.id.tvName, item.title)
        helper.setText(R.id.tvDescription, item.description)
        val view = helper.getView<ImageView>(R.id.simpleView)
        // Only the first image is shown, and an empty image list makes this index throw.
        ImageLoader.loadImage(view, item.imageList[0].imageUrl)
        val adLogo = item.adLogo
        helper.setImageBitmap(R.id.adlogo, adLogo)

        registerAd(helper, item)
    }

    /**
     * 注册广告的点击和展示回调
     */
    fun registerAd(helper: BaseViewHolder, item: TTFeedAd) {

        //可以被点击的view
        val clickViews = ArrayList<View>()
        clickViews.add(helper.getView(R.id.con))

        val creativeViews  = ArrayList<View>()

        // The con view is both the container and the only click view, and no creative views are
        // registered.
        item.registerViewForInteraction(helper.getView(R.id.con), clickViews, creativeViews,
                object : TTNativeAd.AdInteractionListener {
                    override fun onAdClicked(view: View, ad: TTNativeAd?) {
                        // The report is skipped when the ad is null or the shifted position is
                        // negative, as with a detached holder whose adapterPosition is -1.
                        if (ad != null && helper.adapterPosition - delta >=0 ) {
                            Logger.e("广告 onAdClicked${ad.title}被点击")
                            val bookItem = getItem(helper.adapterPosition - delta)
                            // needReportClick limits reporting to once per entity, and it is
                            // cleared even when srcId is neither 6 nor 7 and nothing was sent.
                            if (bookItem != null && bookItem.needReportClick) {
                                if (bookItem.srcId == 7) {
                                    // The first argument is 3 here and 2 in onAdShow, and the
                                    // second argument repeats srcId.
                                    AdLogger.send(3, 7, 1, 6)
                                }else if (bookItem.srcId == 6) {
                                    AdLogger.send(3, 6, 1, 6)
                                }

                                bookItem.needReportClick = false
                            }
                        }

                    }

                    // Creative clicks are only logged, never reported or flagged.
                    override fun onAdCreativeClick(view: View, ad: TTNativeAd?) {
                        if (ad != null) {
                            Logger.e("广告 onAdCreativeClick${ad.title}被点击")
                        }
                    }

                    // This mirrors onAdClicked with needReportShow, so each entity's show is
                    // reported at most once.
                    override fun onAdShow(ad: TTNativeAd?) {
                        if (ad != null && helper.adapterPosition - delta >= 0) {
                            Logger.e("广告" + ad.title + "展示")

                            val bookItem = getItem(helper.adapterPosition - delta)
                            if (bookItem != null && bookItem.needReportShow) {

                                if (bookItem.srcId == 7) {
                                    AdLogger.send(2, 7, 1, 6)
                                }else if (bookItem.srcId == 6) {
                                    AdLogger.send(2, 6, 1, 6)
                                }
                                bookItem.needReportShow = false
                            }
                        }
                    }
                })
    }

}
