/*
 * Builds the "mine" page of the main screen. onCreate inflates the layout, registers with
 * EventBus, wires the click handlers and loads the user info and share image. It then shows either
 * a TTAdSdk ad banner or a server-fetched banner, depending on whether an ad config exists for
 * MINE_BANNER. Every onShow refetches the coin count, and getCoin posts the read time back to this
 * view as a ReadTimeEvent. EventBus subscribers react to login or logout, account edits, coin
 * refreshes, share success, feedback flags and ad-config changes by re-running the same loaders.
 * onCreate must run before any click or event, since it sets mallRedDotOnce and registers the
 * subscriber; onDestory unregisters it.
 */
package com.norvedex.waxs.page.main.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTBannerAd
import com.gyf.barlibrary.ImmersionBar
import com.norvedex.waxs.Constant
import com.norvedex.waxs.R
import com.norvedex.waxs.SPKey
import com.norvedex.waxs.StatEventNames
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.AccChangeEvent
import com.norvedex.waxs.bean.AdBeanRefreshEvent
import com.norvedex.waxs.bean.AdPostion
import com.norvedex.waxs.bean.BannerInfo
import com.norvedex.waxs.bean.BannerResp
import com.norvedex.waxs.bean.FeedBackFlagEvent
import com.norvedex.waxs.bean.LastLoginInfo
import com.norvedex.waxs.bean.LoginInOrOutEvent
import com.norvedex.waxs.bean.MineResp
import com.norvedex.waxs.bean.ReadTimeEvent
import com.norvedex.waxs.bean.RefreshCoinEvent
import com.norvedex.waxs.bean.ShareResp
import com.norvedex.waxs.bean.ShareSuccessEvent
import com.norvedex.waxs.bean.UserInfoResp
import com.norvedex.waxs.manager.EventPoster
import com.norvedex.waxs.manager.PrefsManager
import com.norvedex.waxs.manager.UserManager
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.page.feedback.FeedbackListActivity
import com.norvedex.waxs.page.giftcode.GiftCodeActivity
import com.norvedex.waxs.page.history.HistoryActivity
import com.norvedex.waxs.page.login.LoginActivity
import com.norvedex.waxs.page.main.view.ContentView
import com.norvedex.waxs.page.news.NewsActivity
import com.norvedex.waxs.page.settings.SettingActivity
import com.norvedex.waxs.page.userPrefs.UserPrefsActivity
import com.norvedex.waxs.page.userinfo.UserInfoActivity
import com.norvedex.waxs.page.wallet.WalletActivity
import com.norvedex.waxs.page.website.WebsiteActivity
import com.norvedex.waxs.utils.AdLogger
import com.norvedex.waxs.utils.AppUtils
import com.norvedex.waxs.utils.DialogUtils
import com.norvedex.waxs.utils.ImageCacheManager
import com.norvedex.waxs.utils.ImageLoader
import com.norvedex.waxs.utils.Logger

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import kotlinx.android.synthetic.main.view_main_mine.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineView(context: Context) : ContentView(context), View.OnClickListener {
    var bannerResp: BannerResp? = null

    /**
     * Set once in onCreate to a date-suffixed key and read again in the mMall click. Touching it
     * before onCreate has run throws UninitializedPropertyAccessException.
     */
    lateinit var mallRedDotOnce: String

    override fun initStatusBar() {
        (context as Activity).run {
            // The cast requires the hosting context to be an Activity; any other context throws
            // ClassCastException here and in every click branch.
            ImmersionBar.with(this).transparentStatusBar().navigationBarEnable(false).statusBarDarkFont(true).init()
        }
    }

    override fun onCreate() {
        LayoutInflater.from(context).inflate(R.layout.view_main_mine, this, true)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // The top margin equals the status bar height plus 5dp, so the header clears the
        // transparent status bar. For example, a 72px bar plus 15px (5dp at 3x density) gives
        // 87px.
        lp.setMargins(0, BarUtils.getStatusBarHeight() + SizeUtils.dp2px(5f), 0, 0)
        headLayout.layoutParams = lp

        // Registration must come before the deferred post at the end of onCreate and before any
        // getCoin call. Those post events that only reach this view's subscribers once it is
        // registered.
        EventBus.getDefault().register(this)
        initView()

        initData()
        // A non-null ad config selects the TTAdSdk banner; otherwise the server banner list is
        // used. adInfo repeats the same choice whenever the ad config is refreshed.
        if(AppUtils.getAdBean(AdPostion.MINE_BANNER)!=null)
        {
            loadKsBanner()
        }
        else
        {
            loadAdBanner()
        }
        // the key changes every day, so the red dot shows again each day
        mallRedDotOnce =
            SPKey.showMallDotOnce + SimpleDateFormat("yyyy-MM-dd").format(Date())
        // The default true means the first visit of each day shows the dot. Only the mMall click
        // writes false for the current day's key.
        val redDotOnce =
            SPUtils.getInstance().getBoolean(
                mallRedDotOnce,
                true
            )
        vRedDot.visibility = if (redDotOnce) View.VISIBLE else View.GONE

        //３兑换码，１积分商城
        val bean=XsApp.getInstance().sysInitBean
        // If sysInitBean or open_status is null, the list is empty and both views keep their
        // layout-defined visibility.
        val list=bean?.open_status?: ArrayList()
        // An is_open value of exactly 1 shows the view and anything else hides it. If a module_id
        // appears twice, the later entry wins.
        list.forEach {
            if (it.module_id==3)
                mCode.visibility=if (it.is_open==1) View.VISIBLE else View.GONE
            if (it.module_id==1)
                mMallLayout.visibility=if (it.is_open==1) View.VISIBLE else View.GONE
        }

        // The post defers the check to a later main-thread message, after onCreate returns. The
        // resulting FeedBackFlagEvent reaches onFeedBackFlag because this view is already
        // registered. A false stored flag posts nothing and leaves the dot as laid out.
        Handler().post {
            if (PrefsManager.getFeedbackFlag()){
                EventPoster.postFeedBackFlag(1)
            }
        }
    }

    /**
     * Coins and read time are refetched every time the page becomes visible, not only on creation.
     */
    override fun onShow() { getCoin() }
    override fun onDestory() {
        EventBus.getDefault().unregister(this)
    }
    override fun onDismiss() {}

    private fun initView() {
        mSetting.setOnClickListener(this)
        mUserInfo.setOnClickListener(this)
        mCode.setOnClickListener(this)
        mMall.setOnClickListener(this)
        sivReadHistory.setOnClickListener(this)
        mShare.setOnClickListener(this)
        mServer.setOnClickListener(this)
        cionsLl.setOnClickListener(this)
        mFeedback.setOnClickListener(this)
        mLoginBtn.setOnClickListener(this)
        mReadPrefs.setOnClickListener(this)
        mNews.setOnClickListener(this)
    }

    private fun initData() {
        getUserInfo()
        getShareImg()
    }

    @SuppressLint("CheckResult")
    private fun getUserInfo(isLogin: Boolean = true) {
        if(isLogin) {
            setUserInfo(UserManager.getUserInfo())
        }else{
            BookApi.getInstance()
                .getUserInfo()
                .subscribe(object : ResponseSubscriber<UserInfoResp>() {
                    override fun onSuccess(t: UserInfoResp) {
                        t.result?.let {
                            UserManager.saveUserInfo(it)
                            setUserInfo(it)
                        }
                    }
                })
        }
    }

    /**
     * Any non-zero is_device shows the login button and hides the edit and login-type icons. Zero
     * does the reverse and picks the type icon from platform_type.
     */
    private fun setUserInfo(userInfo: UserInfoResp.UserInfo) {
        mNameTv.text = userInfo.nickname
        val loginInfo = UserManager.getLoginInfo()
        if(loginInfo.is_device != 0){
            mLoginBtn.visibility = View.VISIBLE
            ivEditInfo.visibility = View.GONE
            mLoginTypeIv.visibility = View.GONE
        }else{
            mLoginBtn.visibility = View.GONE
            ivEditInfo.visibility = View.VISIBLE
            mLoginTypeIv.visibility = View.VISIBLE
            getLoginType(UserManager.getLoginInfo().platform_type)
        }
        ImageLoader.loadImage(mImg, userInfo.avatar)
    }

    private fun getLoginType(type: Int?) {
        // 1 selects the WeChat icon and 2 the QQ icon. Any other value, including null, falls back
        // to the phone icon.
        when (type) {
            2 -> mLoginTypeIv.setBackgroundResource(R.drawable.ic_login_qq)
            1 -> mLoginTypeIv.setBackgroundResource(R.drawable.ic_login_wechat)
            else -> mLoginTypeIv.setBackgroundResource(R.drawable.ic_login_phone)
        }
    }

    @SuppressLint("CheckResult")
    private fun getCoin() {
        // Called from onShow, the login and coin events, and from onFinish after a share reward
        // request, so the same request can run several times in a row.
        BookApi.getInstance().getMineInfo()
            .subscribe(object : ResponseSubscriber<MineResp>() {
                override fun onSuccess(t: MineResp) {
                    // On success the read time is not written here but arrives through the
                    // ReadTimeEvent handled by showReadTime. On failure both counters read "0".
                    if (AppUtils.isSuccess(t.code)) {
                        mCionNumTv.text = t.result?.k_coin.toString()
                        // read_time is truncated to Int. If result or read_time is null, no event
                        // is posted and mReadTimeTv keeps its previous text.
                        t.result?.read_time?.let { EventBus.getDefault().post(ReadTimeEvent(it.toInt())) }
                    }else {
                        mReadTimeTv.text = "0"
                        mCionNumTv.text = "0"
                    }


                }
            })
    }
    fun loadKsBanner() {
        // A banner view left over from an earlier load is shown right away in place of mBanner
        // while the new request runs. With an empty container, visibility changes only in
        // onBannerAdLoad.
        if(flBannerContainer.childCount!=0){
            flBannerContainer.visibility = View.VISIBLE
            mBanner.visibility = View.GONE
        }
        loadTTBannerAd()
    }

    private fun loadTTBannerAd() {
        // A new TTAdNative is created on each call. The requested 600x150 image size has the same
        // 4:1 ratio as the container height set below.
        TTAdSdk.getAdManager().createAdNative(context)
            .loadBannerAd(
                AdSlot.Builder()
                    .setCodeId(AppUtils.getAdUnitId(AdPostion.MINE_BANNER))
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 150)
                    .build(),
                object : TTAdNative.BannerAdListener {
                    override fun onError(i: Int, s: String?) {
                        Logger.e(s)
                        // On error, only a log and a report are made. Whatever the container or
                        // mBanner currently shows stays as it is.
                        AdLogger.send(1, 4, 1, 2, 0, 1, 0)
                    }

                    override fun onBannerAdLoad(ad: TTBannerAd?) {
                        // The ad rotates its creatives every 30 * 1000 = 30,000 ms.
                        ad?.setSlideIntervalTime(30 * 1000)
                        ad?.setShowDislikeIcon(object : TTAdDislike.DislikeInteractionCallback {
                            override fun onSelected(position: Int, value: String?) {
                                // Choosing a dislike reason starts a fresh load. The new banner
                                // view then replaces the old one through removeAllViews.
                                loadTTBannerAd()
                            }

                            override fun onCancel() {
                            }
                        })
                        val bannerView: View? = ad?.bannerView
                        if (bannerView != null) {
                            // One quarter of the screen width, e.g. 1080 gives 270.
                            flBannerContainer.layoutParams.height = ScreenUtils.getScreenWidth() / 4
                            flBannerContainer.removeAllViews()
                            flBannerContainer.addView(bannerView)
                            // The ad banner takes the server banner's place.
                            flBannerContainer.visibility = View.VISIBLE
                            mBanner.visibility = View.GONE
                        }
                        // This report is sent on every load callback, including when ad or its
                        // bannerView is null.
                        AdLogger.send(1, 4, 1, 2, 0, 1, 1)
                        // click and show are reported once per banner view
                        ad?.setBannerInteractionListener(object : TTBannerAd.AdInteractionListener {
                            override fun onAdClicked(view: View, type: Int) {
                                // The flag is stored as a tag on the banner view itself. A new
                                // view from a later load therefore starts untagged and is counted
                                // again.
                                if(view.getTag(R.id.tag_click) == null){
                                    AdLogger.send(3, 4, 1, 3)
                                    view.setTag(R.id.tag_click, 1)
                                }
                            }

                            override fun onAdShow(view: View, type: Int) {
                                if(view.getTag(R.id.tag_show) == null){
                                    AdLogger.send(2, 4, 1, 3)
                                    view.setTag(R.id.tag_show, 1)
                                }
                            }
                        })
                    }
                })
    }
    fun loadAdBanner() {
        // mBanner is shown and the ad container hidden before the request completes, so an earlier
        // ad view disappears immediately.
        mBanner.visibility = View.VISIBLE
        flBannerContainer.visibility = View.GONE

        // Type 3 results are cached under key 3 on success, and that cache is the fallback on
        // failure. If the request fails and no cache exists, mBanner stays visible with whatever
        // data it already had.
        BookApi.getInstance().getBanner(3)
                .subscribe(object : ResponseSubscriber<BannerResp>() {
                    override fun onSuccess(t: BannerResp) {
                        if (AppUtils.isSuccess(t.code)) {
                            setBanner(t)
                            PrefsManager.saveMallBanner(t, 3)
                        }
                    }

                    override fun onFail(errMsg: String?) {
                        super.onFail(errMsg)
                        val cacheBean = PrefsManager.getMallBanner(3)
                        cacheBean?.let { setBanner(it) }
                    }
                })
    }

    private fun setBanner(resp:BannerResp){
        // A null or empty result hides mBanner. Autoplay is enabled only for two or more items, so
        // a single banner stays still.
        val list = resp.result ?: ArrayList()
        if (list.isEmpty()) {
            mBanner.visibility = View.GONE
            return
        }
        mBanner.visibility = View.VISIBLE
        mBanner.run {
            this.setAutoPlayAble(list.size > 1)
            this.setBannerData(R.layout.item_banner, list)
            this.setOnItemClickListener { _, _, _, position ->
                val jumpId = list[position].jump_id ?: 0
                val dataId = list[position].data_id ?: 0
                AppUtils.openBanner(this.context as Activity, jumpId, dataId)
            }
            this.loadImage { _, model, view, _ ->
                val bannerIv = view.findViewById<ImageView>(R.id.bannerIv)
                // The cast relies on the models being the BannerInfo items passed to setBannerData
                // above.
                val bannerInfo = model as BannerInfo
                ImageLoader.loadImage(bannerIv, bannerInfo.banner_pic)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun getShareImg() {
        // Only the first type 2 banner's picture is used. It is saved for the share dialog opened
        // by the mShare click and preloaded so the dialog can show it from the cache. A null or
        // empty list leaves the saved image untouched.
        BookApi.getInstance().getBanner(2)
            .subscribe(object : ResponseSubscriber<BannerResp>() {
                override fun onSuccess(t: BannerResp) {
                    val list = t.result
                    if (list.isNullOrEmpty()) return
                    val banner_pic = list[0].banner_pic
                    PrefsManager.saveShareImg(banner_pic)
                    ImageCacheManager.getInstance().preload(banner_pic)
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun getShareReward() {
        BookApi.getInstance().getShareReward()
            .subscribe(object : ResponseSubscriber<ShareResp>() {
                override fun onSuccess(t: ShareResp) {
                    if (AppUtils.isSuccess(t.code)) ToastUtils.showShort("分享成功")
                    else ToastUtils.showShort(t.message)
                }

                override fun onFinish(isBusinessSuccess: Boolean, response: ShareResp?, error: Throwable?) {
                    super.onFinish(isBusinessSuccess, response, error)
                    getCoin()
                }
            })
    }

    private fun setFlag(flag: Int) {
        // Only flag 1 shows the feedback dot; every other value hides it. The values arrive
        // through onFeedBackFlag.
        if (flag==1){
            feedbackFlag.visibility=View.VISIBLE
        }else{
            feedbackFlag.visibility=View.GONE
        }
    }

    override fun onClick(v: View?) {
        // Each branch starts a screen with the context cast to Activity. All branches except
        // cionsLl, mReadPrefs and mNews also record an event under minePage.
        when (v) {
            mCode -> {
                GiftCodeActivity.start(context as Activity)
                XsApp.getInstance().trackEvent(StatEventNames.minePage, StatEventNames.giftCode)
            }
            mMall -> {
                WebsiteActivity.start(context as Activity, Constant.SHOP_URL, "积分商城")
                XsApp.getInstance().trackEvent(StatEventNames.minePage, StatEventNames.pointsMallClick)
                // Writing false under today's key hides the dot for the rest of the day. The next
                // day onCreate builds a different key, which defaults to true again.
                SPUtils.getInstance().put(
                    mallRedDotOnce,
                    false
                )
                vRedDot.visibility = View.GONE
            }
            mSetting -> {
                SettingActivity.start(context as Activity)
                XsApp.getInstance().trackEvent(StatEventNames.minePage, StatEventNames.settingsClick)
            }
            mUserInfo -> {
                UserInfoActivity.start(context as Activity)
                XsApp.getInstance().trackEvent(StatEventNames.minePage, StatEventNames.personalInfoClick)
            }
            mLoginBtn -> {
                LoginActivity.start(context as Activity)
                XsApp.getInstance().trackEvent(StatEventNames.minePage, StatEventNames.loginClick)
            }
            cionsLl ->  WalletActivity.start(context as Activity)
            sivReadHistory -> {
                HistoryActivity.start(context as Activity)
                XsApp.getInstance().trackEvent(StatEventNames.minePage, StatEventNames.readHistoryClick)
            }
            mShare -> {
                DialogUtils.showShareDialog(context as Activity, shareImg = PrefsManager.getShareImg())
                XsApp.getInstance().trackEvent(StatEventNames.minePage, StatEventNames.shareClick)
            }
            mServer ->{
                DialogUtils.showServiceDialog(context as Activity)
                XsApp.getInstance().trackEvent(StatEventNames.minePage, StatEventNames.contactServiceClick)
            }
            mFeedback ->{
                // Posting 0 hides the dot through onFeedBackFlag. Clearing the stored flag stops
                // the next onCreate from posting 1 again.
                EventPoster.postFeedBackFlag(0)
                PrefsManager.setFeedbackFlag(false)
                FeedbackListActivity.start(context as Activity)
                XsApp.getInstance().trackEvent(StatEventNames.minePage, StatEventNames.feedbackClick)
            }
            mReadPrefs -> {
                UserPrefsActivity.start(context as Activity)
            }
            mNews->{
                NewsActivity.start(context as Activity)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun login(event: LoginInOrOutEvent) {
        // Uses event.isLogin as the local-or-remote switch. true redraws from the cached user, and
        // false fetches the user from the server.
        getUserInfo(event.isLogin)
        getCoin()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun change(event: AccChangeEvent) {
        // Redraws from the cached user, then rebuilds the last-login record. platName and tel are
        // carried over from the previously saved record, if any, while name and avatar come from
        // the current user.
        val userInfo = UserManager.getUserInfo()
        setUserInfo(userInfo)

        val info = LastLoginInfo()
        PrefsManager.getLastLoginInfo()?.let {
            info.platName = it.platName
            info.tel = it.tel
        }
        // A null nickname or avatar leaves that field at the LastLoginInfo default rather than
        // keeping the old saved value.
        userInfo.nickname?.let { info.userName = it }
        userInfo.avatar?.let { info.userAvater = it }
        PrefsManager.saveLastLoginInfo(info)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun coin(event: RefreshCoinEvent) {
        getCoin()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareSuccess(event: ShareSuccessEvent) {
        getShareReward()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeedBackFlag(event: FeedBackFlagEvent) {
        setFlag(event.flag)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun adInfo(event: AdBeanRefreshEvent) {
        // Re-runs the onCreate choice whenever the ad config changes. Falling back to loadAdBanner
        // hides the ad container even if it already holds an ad.
        if(AppUtils.getAdBean(AdPostion.MINE_BANNER)==null) {
            loadAdBanner()
        } else {
            loadKsBanner()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showReadTime(event: ReadTimeEvent) {
        // Fills the read time posted by getCoin, or by any other poster of ReadTimeEvent. A failed
        // getCoin writes "0" directly instead.
        mReadTimeTv.text = event.todayTime.toString()
    }

    override fun getPageName(): String {
        return "我的模块"
    }
}
