/*
 * Shared helpers for pages. They check response codes, format counts and timestamps for display,
 * run the shelf flow, look up ads and route banner jumps. The shelf methods share XsApp.bookList.
 * joinShelf and removeShuJia change that list only after the server reports success, then post
 * EventPoster.postUpdateShuJia and queue an AdLogger book-action entry. syncShuJia saves the list
 * locally and sends every id in it. getAdBean and loadLocalAd read and fill XsApp.adCache under
 * "pos_N" keys. openBanner turns a banner jump id into a page, an AdLogger entry or an
 * UpgradeService download.
 */
package com.norvedex.waxs.utils

import android.animation.ObjectAnimator
import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.NetworkUtils
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.Constant
import com.norvedex.waxs.R
import com.norvedex.waxs.StatEventNames
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.AdInfoResp
import com.norvedex.waxs.bean.AdPostion
import com.norvedex.waxs.bean.BaseBean
import com.norvedex.waxs.bean.Books
import com.norvedex.waxs.manager.EventPoster
import com.norvedex.waxs.manager.PrefsManager
import com.norvedex.waxs.manager.UserManager
import com.norvedex.waxs.page.detail.BookDetailActivity
import com.norvedex.waxs.page.login.LoginActivity
import com.norvedex.waxs.page.website.WebsiteActivity
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.service.UpgradeService
import java.text.DecimalFormat
import java.util.Random

object AppUtils {

    val AppID = "waxs"
    val pushAlias = "woaixiaoshuo"
    /**
     * The code that isSuccess compares a response code against. Every other value counts as
     * failure.
     */
    val SUCCESS_CODE = 10000

    /**
     * "#.0" keeps one decimal with DecimalFormat's default half-even rounding, so 1.25 formats as
     * "1.2". The decimal separator follows the default locale.
     */
    internal var df = DecimalFormat("#.0")
    /**
     * A null code counts as failure.
     */
    fun isSuccess(code: Int?): Boolean {
        return code != null && code == SUCCESS_CODE
    }

    fun animateRotation(img: View?) {
        if (img != null) {
            // One full turn in 800 ms, and a null view is ignored.
            val animator = ObjectAnimator.ofFloat(img, "rotation", 0f, 360f)
            animator.duration = 800
            animator.start()
        }
    }

    fun numberToString(num: String?): String {
        if (num != null) {
            var format = ""
            // Non-numeric input throws here, since nothing catches it. 123456789 gives "1.2亿"
            // (1.23456789 with "#.0").
            if (num.toFloat() / 100000000 >= 1) {
                format = df.format(num.toFloat() / 100000000) + "亿"
            } else {
                // The 万 branches compare the float quotient, so 99999 takes the one-decimal
                // branch. It formats as 9.9999 rounded to "10.0万".
                if (num.toFloat() / 10000 >= 10) {
                    // 10万 and up uses integer division with no decimal: 150000 gives "15万".
                    format = (num.toLong() / 10000).toString() + "万"
                } else if (num.toFloat() / 10000 >= 1) {
                    // 10000 to 99999 keeps one decimal: 12345 gives "1.2万".
                    format = df.format(num.toFloat() / 10000) + "万"
                } else {
                    // Values under 10000 are returned unchanged.
                    format += num
                }
            }
            return format
        }
        // A null num gives an empty string.
        return ""
    }

    /**
     * 将秒级时间戳转换为“几小时前”等相对时间
     */
    fun formatTimeAgo(originTime: String): String {
        if (TextUtils.isEmpty(originTime)) {
            return ""
        }
        try {
            // Current time in seconds, to match the second-based originTime.
            val now = System.currentTimeMillis() / 1000
            // Text that is not an Int, including values out of Int range, is caught below and
            // yields "".
            val beore = originTime.toInt()
            // Offsets are in seconds. 31536000 is 365 days and 2592000 is 30 days. Bounds are
            // strict, so exactly 3600 gives "60分钟前" and 7200 gives "2小时前".
            val offset = now - beore
            if (offset > 31536000) {
                // Integer division truncates: an offset of 40000000 seconds gives "1年前".
                return (offset / 31536000).toString() + "年前"
            }
            if (offset > 2592000) {
                return (offset / 2592000).toString() + "月前"
            }
            if (offset > 86400) {
                // Just over a day, such as 86401 seconds, gives "1天前". The same truncation applies
                // in the hour and minute branches.
                return (offset / 86400).toString() + "天前"
            }
            if (offset > 3600) {
                return (offset / 3600).toString() + "小时前"
            }
            if (offset > 60) {
                return (offset / 60).toString() + "分钟前"
            }
            // A zero or negative offset (a time in the future) falls through to "".
            if (offset > 0) {
                return "刚刚"
            }
        } catch (ignored: Exception) {
        }
        return ""
    }

    /**
     * 根据渠道获取应用商店包名
     */
    fun getDestMarget(): String {
        // A null channel and an unknown channel both give "".
        return when (XsApp.getInstance().channel ?: return "") {
            "bd" -> "com.baidu.appsearch"
            "huawei" -> "com.huawei.appmarket"
            "lenovo" -> "com.lenovo.leos.appstore"
            "meizu" -> "com.meizu.mstore"
            "s360" -> "com.qihoo.appstore"
            "vivo" -> "com.bbk.appstore"
            "oppo" -> "com.oppo.market"
            "sg", "sg1_", "sg2_", "sg3_", "sg4_", "sg5_", "sg6_", "sg7_", "sg8_", "sg9_", "sg10_" -> "com.sogou.androidtool"
            "sx" -> "com.sec.android.app.samsungapps"
            "anzhi" -> "com.hiapk.marketpho"
            "xiaomi" -> "com.xiaomi.market"
            "yyb" -> "com.yingyonghui.market"
            else -> ""
        }
    }

    /**
     * 保存书架并同步到服务器
     */
    fun syncShuJia(subscriber: ResponseSubscriber<BaseBean> = ResponseSubscriber()) {
        // app.bookList is the in-memory shelf that joinShelf and removeShuJia also change. This
        // method is where it gets saved to PrefsManager.
        val app = XsApp.getInstance()
        // The shelf is saved locally before the request, so the local copy is kept even if the
        // sync fails.
        PrefsManager.saveShelfBooks(app.bookList)
        if (app.bookList.size > 0) {
            val builder = StringBuilder("[")
            for (i in 0 until app.bookList.size) {
                builder.append(app.bookList[i].book_id).append(",")
            }
            // Replacing the trailing comma turns "[12,34," into "[12,34]". The empty list takes
            // the other branch because "[" has no comma and lastIndexOf would return -1.
            builder.replace(builder.lastIndexOf(","), builder.length, "]").toString().let {
                // The id list goes out as one bracketed, comma-separated string. Without a
                // subscriber argument, the default ResponseSubscriber takes the result.
                BookApi.getInstance().syncShelf(it).subscribe(subscriber)
            }
        } else {
            // An empty shelf still sends "[]", so the emptied state is sent as well.
            BookApi.getInstance().syncShelf("[]").subscribe(subscriber)
        }
    }

    /**
     * joinShelf calls onResult only with 1, after a book was newly added to the list.
     */
    interface ShelfCallback {
        fun onResult(status: Int)
    }

    /**
     * 加入书架
     */
    fun joinShelf(act: BaseActivity, mBook: Books.Book?, from_source: String,  callBack: ShelfCallback?=null) {
        // The offline check runs before anything is tracked or shown.
        if (!NetworkUtils.isConnected()) {
            ToastUtil.show("请检查你的网络")
            return
        }
        val app = XsApp.getInstance()
        // The event is tracked even when mBook is null. A null book then sends no request.
        app.trackEvent(
            StatEventNames.bookshelfAddRanking,
            "${mBook?.book_name}-${mBook?.book_id}"
        )
        mBook?.let {
            // showLoading is balanced by hideLoading in onFinish, which runs for both outcomes.
            act.showLoading()
            BookApi.getInstance()
                .addToShelf(it.book_id)
                .subscribe(object : ResponseSubscriber<BaseBean>() {
                    override fun onSuccess(bean: BaseBean?) {
                        super.onSuccess(bean)
                        if (isSuccess(bean?.code)) {
                            val xsApp = XsApp.getInstance()
                            // Duplicate books are not added again, and callBack fires only when a
                            // book was actually added.
                            if (!xsApp.bookList.contains(it)) {
                                // Index 0 puts the newest book at the top of the shelf.
                                xsApp.bookList.add(0, it)
                                // The list changes first and the event is posted after, so
                                // receivers read the updated list. This only changes memory; the
                                // local copy is saved by syncShuJia.
                                EventPoster.postUpdateShuJia()
                                ToastUtil.show("已加入书架")
                                // Type 5 is the added-to-shelf action, with the book's id as the
                                // book list and its category, or "" when it has none.
                                AdLogger.log(
                                    5,
                                    from_source,
                                    it.book_id.toString(),
                                    category = it.category_name?:""
                                )
                                callBack?.onResult(1)
                            }
                        } else ToastUtil.show(bean?.message)
                    }

                    override fun onFail(reason: String?) {
                        super.onFail(reason)
                        // A failed request only shows a toast, and the list and callback are left
                        // untouched.
                        ToastUtil.show("加入书架失败")
                    }


                    override fun onFinish(suc: Boolean, result: BaseBean?, throwable: Throwable?) {
                        super.onFinish(suc, result, throwable)
                        // The progress shown above is hidden here, and the suc flag covers both
                        // outcomes.
                        act.hideLoading()
                    }
                })
        }
    }

    /**
     * 移出书架
     */
    fun removeShuJia(act: BaseActivity, mBook: Books.Book?, from_source: String) {
        val app = XsApp.getInstance()
        // The tracked value is the book name only, and it is null when mBook is null. Unlike
        // joinShelf, no connectivity check is made first.
        app.trackEvent(StatEventNames.bookshelfRemoveRanking, mBook?.book_name)
        mBook?.let {
            act.showLoading()
            BookApi.getInstance()
                .removeFromShelf("[" + it.book_id + "]")
                .subscribe(object : ResponseSubscriber<BaseBean>() {
                    override fun onSuccess(base: BaseBean) {
                        super.onSuccess(base)
                        if (isSuccess(base.code)) {
                            val xsApp = XsApp.getInstance()
                            xsApp.bookList.remove(it)
                            EventPoster.postUpdateShuJia()
                            ToastUtil.show("已移出书架")
                            // Type 6 is the removed-from-shelf action.
                            AdLogger.log(
                                6,
                                from_source,
                                it.book_id.toString(),
                                category = it.category_name?:""
                            )
                        } else ToastUtil.show(base.message)
                    }


                    override fun onFinish(suc: Boolean, result: BaseBean?, throwable: Throwable?) {
                        super.onFinish(suc, result, throwable)
                        act.hideLoading()
                    }
                })
        }
    }


    /**
     * Reads XsApp.adCache, which loadLocalAd fills under "pos_N" keys.
     */
    fun getAdBean(pos_id: String): AdInfoResp.AdBean? {
        // Returns null both when the cache is absent and when pos_id has no entry.
        if (XsApp.getInstance().adCache == null) return null
        if (XsApp.getInstance().adCache.containsKey(pos_id)) {
            return XsApp.getInstance().adCache[pos_id]
        }
        return null
    }

    /**
     * Keeps one configured ad position (from the app config) in the ad cache under its "pos_N" key,
     * where getAdBean finds it.
     */
    fun loadLocalAd(adBean: AdInfoResp.AdBean?) {
        // A null bean or a null pos_id leaves the cache unchanged.
        val posId = adBean?.pos_id ?: return
        // A later bean for the same position replaces the earlier one.
        XsApp.getInstance().adCache[posId] = adBean
    }

    /**
     * 打开banner
     * @param jump_id 跳转 1积分商城 3书籍详情 5版本更新
     */
    fun openBanner(activity: Activity, jump_id: Int, data_id: Int, from_source: String = "") {
        // Only jump ids 1 to 5 act, and any other id does nothing. Id 1 needs a logged-in user,
        // otherwise it opens login.
        if (jump_id == 1) {
            if (UserManager.isLogin()) {
                WebsiteActivity.start(activity, Constant.SHOP_URL, "积分商城")
                if (!TextUtils.isEmpty(from_source)) {
                    // Type 10 is the banner-opened action. from_source is sent both as the source
                    // and as the book list.
                    AdLogger.log(10, from_source, from_source)
                }
            } else {
                LoginActivity.start(activity)
            }
        } else if (jump_id == 2) {
            // Jump 2 opens nothing and only logs when a source is given. Jump 4 does the same.
            if (!TextUtils.isEmpty(from_source)) {
                AdLogger.log(10, from_source, from_source)
            }
        } else if (jump_id == 3) {
            // Jump 3 opens the book detail for data_id and logs nothing here.
            BookDetailActivity.start(activity, data_id, from_source)
        } else if (jump_id == 4) {
            if (!TextUtils.isEmpty(from_source)) {
                AdLogger.log(10, from_source, from_source)
            }
        } else if (jump_id == 5) {
            // A version update starts only when from_source is non-empty.
            if (!TextUtils.isEmpty(from_source)) {
                // For jump 5, from_source carries the download address, not a page code, and
                // UpgradeService fetches it.
                UpgradeService.start(activity, from_source)
            }
        }
    }

    fun setBookStatus(textView: TextView, book_is_action: Boolean) {
        // true shows "完结" in red, and false shows "连载" in orange.
        if (book_is_action) {
            textView.text = "完结"
            textView.setTextColor(XsApp.getInstance().resources.getColor(R.color._FE5D5D))
            textView.setBackgroundResource(R.drawable.shap_red_line3)
        } else {
            textView.text = "连载"
            textView.setTextColor(XsApp.getInstance().resources.getColor(R.color._FC9647))
            textView.setBackgroundResource(R.drawable.shap_orange_line3)
        }
    }

    fun randomIndex(size: Int): Int {
        // size must be positive, or nextInt throws. The result is in 0 until size.
        return Random().nextInt(size)
    }

    /**
     * 根据广告位获取广告代码位ID
     */
    fun getAdUnitId(pos_id: String): String {
        // Unknown positions give "".
        return when (pos_id) {
            // pos_id must equal an AdPostion constant exactly. The unit id strings are returned as
            // they stand.
            AdPostion.SPLASH -> "AD_CODE_ID_POS_1"
            AdPostion.SJ_LIST -> "AD_CODE_ID_POS_2"
            AdPostion.SJ_GRID -> "AD_CODE_ID_POS_3"
            AdPostion.MINE_BANNER -> "AD_CODE_ID_POS_4"
            AdPostion.SC_FEED -> "AD_CODE_ID_POS_5"
            AdPostion.RANK_FEED -> "AD_CODE_ID_POS_6"
            AdPostion.CATA_FEED -> "AD_CODE_ID_POS_7"
            AdPostion.READ_FEED -> "AD_CODE_ID_POS_8"
            AdPostion.READ_BOTTOM_FEED -> "AD_CODE_ID_POS_9"
            AdPostion.DETAIL_BANNER -> "AD_CODE_ID_POS_10"
            AdPostion.READ_BANNER -> "AD_CODE_ID_POS_11"
            AdPostion.READ_END_MORE -> "AD_CODE_ID_POS_12"
            AdPostion.VIDEO_SIGN -> "AD_CODE_ID_POS_13"
            AdPostion.LISTEN_BANNER -> "AD_CODE_ID_POS_14"
            AdPostion.VIDEO_LISTEN_BOOK -> "AD_CODE_ID_POS_15"
            AdPostion.VIDEO_READ_REST -> "AD_CODE_ID_POS_16"
            AdPostion.VIDEO_CHAPTER_CACHE -> "AD_CODE_ID_POS_17"
            AdPostion.SJ_BANNER -> "AD_CODE_ID_POS_18"
            else -> ""
        }
    }
}
