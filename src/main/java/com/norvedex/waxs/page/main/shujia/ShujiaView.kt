/*
 * Runs the bookshelf page: a 3-column recycler of shelf books, an empty "add" tile at the end and
 * possibly a feed ad at the top, plus a search bar, two banners, today's read time and the sign-in
 * state. The shelf itself lives in XsApp.getInstance().bookList, which other code also reads and
 * replaces, and PrefsManager keeps a persisted copy; loadShelfData rebuilds every adapter entry
 * from that list each time it runs. onCreate wires listeners, creates the adapter, fills banners
 * and sign UI through sysInit, shows local data and fetches the shelf from the server when logged
 * in. EventBus events, registered from construction until onDestory and handled on the main
 * thread, re-run these steps.
 */
package com.norvedex.waxs.page.main.shujia

import android.app.Activity
import android.content.Context
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTBannerAd
import com.gyf.barlibrary.ImmersionBar
import com.norvedex.waxs.Constant
import com.norvedex.waxs.R
import com.norvedex.waxs.StatEventNames
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.AdBeanRefreshEvent
import com.norvedex.waxs.bean.AdPostion
import com.norvedex.waxs.bean.BannerInfo
import com.norvedex.waxs.bean.Books
import com.norvedex.waxs.bean.CheckSignStatus
import com.norvedex.waxs.bean.LoginInOrOutEvent
import com.norvedex.waxs.bean.ReadTimeEvent
import com.norvedex.waxs.bean.SignResp
import com.norvedex.waxs.bean.SysInitResp
import com.norvedex.waxs.bean.UpdateBookFlagEvent
import com.norvedex.waxs.bean.UpdateShuJiaEvent
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.manager.AdManager
import com.norvedex.waxs.manager.PrefsManager
import com.norvedex.waxs.manager.ReadTimeManager
import com.norvedex.waxs.manager.UserManager
import com.norvedex.waxs.page.bookshelfedit.BookShelfEditActivity
import com.norvedex.waxs.page.main.view.ContentView
import com.norvedex.waxs.page.search.SearchActivity
import com.norvedex.waxs.page.website.WebsiteActivity
import com.norvedex.waxs.utils.AdLogger
import com.norvedex.waxs.utils.AppUtils
import com.norvedex.waxs.utils.DialogUtils
import com.norvedex.waxs.utils.ImageLoader
import com.norvedex.waxs.utils.Logger
import com.norvedex.waxs.utils.ScrollListenerUtils
import com.norvedex.waxs.utils.ToastUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.view_shujia.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Clicks from every registered child view reach onClick, which picks the action by comparing the
 * view instance.
 */
class ShujiaView(context: Context) : ContentView(context), View.OnClickListener {

    /**
     * Assigned only by initSjAdater, from onCreate and again on each mode toggle; loadShelfData
     * uses it, so calling that earlier throws UninitializedPropertyAccessException.
     */
    lateinit var sjAdapter: ShuJiaAdapter
    /**
     * First entry of the system-init banner_info list, opened when sdvCover is tapped; while null
     * the tap does nothing.
     */
    var bannerInfo: BannerInfo? = null
    /**
     * First entry of banner_info2, shown in ivBanner; ivBanner only gets its click listener once
     * this is found.
     */
    var bannerInfo2: BannerInfo? = null
    /**
     * Taken from the system-init data; later results from getSignSate go straight to setSignUi and
     * are not stored here.
     */
    var signInfo: SignResp.SignBean? = null

    /**
     * After each loadShelfData it holds the shelf books followed by one blank Books.Book, so its
     * size is at least 1.
     */
    var shujiaList: MutableList<Books.Book> = mutableListOf()
    var dataNull: MutableList<Books.Book> = mutableListOf()
    /**
     * Handed to ScrollListenerUtils together with shujiaList; its size is compared with the count
     * of recommended books to decide whether scroll tracking is still attached.
     */
    private var allMap = HashMap<Int, Int>()
    override fun initStatusBar() {
        // Casts context to Activity, so this view must be created with an Activity context; the
        // status bar becomes transparent, which is why onCreate pushes the search layout down.
        ImmersionBar.with(context as Activity).transparentStatusBar().navigationBarEnable(false).statusBarDarkFont(true).init()
    }

    init {
        // Registered before inflation, so events can arrive before onCreate has created sjAdapter.
        EventBus.getDefault().register(this)
        // Inflated with attachToRoot true; the synthetic view properties used from here on resolve
        // against this layout.
        LayoutInflater.from(context).inflate(R.layout.view_shujia, this, true)
        tvEditBook.setOnClickListener(this)
        mSearchTv.setOnClickListener(this)
        ivSeachWord.setOnClickListener(this)
        sdvCover.setOnClickListener(this)
    }

    override fun getPageName(): String {
        return "书架模块"
    }
    
    override fun onCreate() {
        // Listener wiring and adapter creation come before sysInit and loadData, which write into
        // those views and the adapter.
        XsApp.getInstance().trackEvent(StatEventNames.bookshelfPage)
        mAppBar.addOnOffsetChangedListener(appBarListener)
        mRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The spinner is closed after 600 ms whatever happens; loadData rebuilds from
                // memory or the persisted copy and does not call the server.
                mRefresh.postDelayed({
                    mRefresh.finishRefresh()
                }, 600)
                loadData()
            }
        })
        initSjAdater()
        val params = Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT)
        // Top margin is the status bar height plus 10 dp because the transparent status bar lets
        // content draw underneath it.
        params.setMargins(0, BarUtils.getStatusBarHeight() + SizeUtils.dp2px(10f), 0, 0)
        mSearchLayout.layoutParams = params
        llSign.setOnClickListener(this)
        initNoData()
        // Posted so the guide is built after layout; the parent check keeps it from running when
        // the view has already been detached.
        post {
            if (tvEditBook != null && parent != null) {
                NewbieGuide.with(context as Activity).setLabel("shujiaview").addGuidePage(
                        GuidePage.newInstance().addHighLight(tvEditBook, HighLight.Shape.CIRCLE, -15).setLayoutRes(R.layout.guide_sjview))
                        .show()
            }
        }
        sysInit()
        loadData()
        // The server shelf is only requested for a logged-in user; otherwise the page shows
        // whatever loadData found locally.
        if (UserManager.isLogin()) loadShuJiaFromNet()
    }

    /**
     * Replaces the search text with a randomly chosen hot word; when the system-init data or its
     * hot_info list is missing or empty, the current text stays.
     */
    fun changeSearchWord() {
        val bean = XsApp.getInstance().sysInitBean
        if (bean != null) {
            val hotInfo = bean.hot_info
            if (hotInfo != null && hotInfo.isNotEmpty()) {
                val index = AppUtils.randomIndex(hotInfo.size)
                mSearchTv.text = hotInfo[index].name
            }
        }
    }


    fun initSjAdater() {
        // A 3-span grid is used in both shelf modes; the new adapter starts empty and is filled by
        // loadShelfData.
        rvShuJia.layoutManager = GridLayoutManager(context, 3)
        sjAdapter = ShuJiaAdapter(context, mutableListOf())
        rvShuJia.adapter = sjAdapter
    }

    /**
     * Sets up the empty-shelf layout with a 100 dp top margin and a button that opens the search
     * page.
     */
    fun initNoData() {
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, SizeUtils.dp2px(100f), 0, 0)
        netErrorLayout.layoutParams = params
        tvTips?.text = "您的书架空空如也~~"
        tvbutton?.text = "去搜索更多书籍>"
        tvbg?.setBackgroundResource(R.drawable.no_record_bg)
        tvbutton?.setOnClickListener {
            SearchActivity.start(context as Activity)
        }
    }

    fun loadData() {
        loadShelfData()
    }

    override fun onShow() {
        changeSearchWord()
        // The praise dialog needs all three: the user has not praised yet, read time above 60, and
        // more than 7 * 24 * 3600 * 1000 = 604,800,000 ms since RECORD_WEEK; that product still
        // fits in Int.
        if (!SPUtils.getInstance().getBoolean(PraiseDialog.USER_PRAISE)
                && ReadTimeManager.readTime > 60
                && System.currentTimeMillis() - SPUtils.getInstance().getLong(PraiseDialog.RECORD_WEEK) > 7 * 24 * 3600 * 1000) {
            DialogUtils.showPraiseDialog(context as Activity)
        }
    }

    override fun onDestory() {
        // After this no EventBus handler below runs for this view.
        EventBus.getDefault().unregister(this)
    }

    override fun onDismiss() {

    }

    override fun onClick(view: View?) {
        when (view) {
            mSearchTv -> {
                SearchActivity.start(context as Activity, mSearchTv.text.toString(), isHint = true)
                XsApp.getInstance().trackEvent(StatEventNames.bookshelfPage, StatEventNames.bookshelfSearch)
                // The clicked word was already read into the intent, so the swap 500 ms later only
                // prepares a new word for when the user comes back.
                mSearchTv.postDelayed({
                    changeSearchWord()
                }, 500)
            }
            ivSeachWord -> {
                SearchActivity.start(context as Activity, mSearchTv.text.toString())
                XsApp.getInstance().trackEvent(StatEventNames.bookshelfPage, StatEventNames.bookshelfSearchButton)
                mSearchTv.postDelayed({
                    changeSearchWord()
                }, 500)
            }
            llSign -> {
                XsApp.getInstance().trackEvent(StatEventNames.bookshelfPage, StatEventNames.checkIn)
                WebsiteActivity.start(context as Activity, Constant.USER_SIGN, "签到")
            }
            tvEditBook -> {
                showMenuPop()
                XsApp.getInstance().trackEvent(StatEventNames.bookshelfPage, StatEventNames.bookshelfMore)
            }
            sdvCover -> {
                bannerInfo?.let {
                    // Missing jump_id or data_id are passed as 0.
                    AppUtils.openBanner(context as Activity, it.jump_id ?: 0, it.data_id ?: 0)
                }
            }
            ivBanner -> {
                bannerInfo2?.let {
                    // The second banner also passes its banner_url, or an empty string when it is
                    // null.
                    AppUtils.openBanner(context as Activity, it.jump_id ?: 0, it.data_id ?: 0, it.banner_url ?: "")
                }
            }
        }
    }

    /**
     * 更多系统数据
     */
    private fun sysInit() {
        // With cached system-init data the UI is filled directly; otherwise the data is fetched,
        // stored globally and persisted, and sysInit runs again, now taking this branch. A null
        // result leaves the UI unchanged with no retry.
        if (XsApp.getInstance().sysInitBean != null) {
            XsApp.getInstance().sysInitBean.banner_info?.let {
                it.firstOrNull()?.let {
                    ImageLoader.loadImage(sdvCover, it.banner_pic)
                    bannerInfo = it
                }
            }
            // The ad banner is only tried when banner_info2 is null; an empty banner_info2 list
            // shows neither an image nor an ad.
            if (XsApp.getInstance().sysInitBean.banner_info2 != null) {
                XsApp.getInstance().sysInitBean.banner_info2?.let {
                    it.firstOrNull()?.let {
                        ivBanner.visibility = View.VISIBLE
                        ImageLoader.loadImage(ivBanner, it.banner_pic)
                        bannerInfo2 = it
                        ivBanner.setOnClickListener(this)
                    }
                }
            } else {
                if (AppUtils.getAdBean(AdPostion.SJ_BANNER) != null) {
                    loadTTBannerAd()
                }
            }
            XsApp.getInstance().sysInitBean.readtime_info?.let {
                // Reuses the ReadTimeEvent handler so cached and pushed read times are shown the
                // same way.
                showReadTime(ReadTimeEvent(it.today_readtime))
            }
            signInfo = XsApp.getInstance().sysInitBean.sign_info
            signInfo?.let {
                setSignUi(it)
            }
        } else {
            BookApi.getInstance().sysInit.subscribe(object : ResponseSubscriber<SysInitResp>() {
                override fun onSuccess(entity: SysInitResp?) {
                    super.onSuccess(entity)
                    entity?.result?.let {
                        // The global bean is set before the recursive sysInit call, so that call
                        // cannot fetch again.
                        XsApp.getInstance().sysInitBean = it
                        PrefsManager.saveSysInitBean(it)
                        it.login_info?.let { UserManager.userLogin(it) }
                        it.user_info?.let { UserManager.saveUserInfo(it) }
                        it.readtime_info?.let { PrefsManager.saveReadTime(it) }
                        sysInit()
                    }
                }
            })
        }
    }

    /**
     * is_sign 0 shows the unsigned labels, 1 the signed-today labels, and any other value the
     * make-up label with the signed state; for coin 5 the coin text is "+5积分".
     */
    fun setSignUi(it: SignResp.SignBean) {
        tvCoin.text = "+" + it.coin + "积分"
        if (it.is_sign == 0) {
            tvSignDes.text = "未签到"
            tvSign.text = "签到"
        } else if (it.is_sign == 1) {
            tvSignDes.text = "明日签到"
            tvSign.text = "已签到"
        } else {
            tvSignDes.text = "补签"
            tvSign.text = "已签到"
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getSignSate(event: CheckSignStatus) {
        BookApi.getInstance().sign.subscribe(object : ResponseSubscriber<SignResp>() {
            override fun onSuccess(entity: SignResp?) {
                super.onSuccess(entity)
                if (AppUtils.isSuccess(entity?.code)) {
                    entity?.result?.let {
                        setSignUi(it)
                    }
                }
            }
        })
    }

    /**
     * Requests a banner for the SJ_BANNER unit at an accepted size of 600x150, a 4:1 ratio
     * matching the container height set below.
     */
    private fun loadTTBannerAd() {
        TTAdSdk.getAdManager().createAdNative(context).loadBannerAd(
                AdSlot.Builder().apply {
                    setCodeId(AppUtils.getAdUnitId(AdPostion.SJ_BANNER))
                    setSupportDeepLink(true)
                    setImageAcceptedSize(600, 150)
                }.build(),
                object : TTAdNative.BannerAdListener {
                    override fun onBannerAdLoad(ad: TTBannerAd?) {
                        // The ad rotates its creatives every 30 seconds.
                        ad?.setSlideIntervalTime(30 * 1000)
                        ad?.setShowDislikeIcon(object : TTAdDislike.DislikeInteractionCallback {
                            override fun onCancel() {
                            }

                            override fun onSelected(position: Int, value: String?) {
                                // Choosing a dislike reason requests a new banner, which replaces
                                // the current one in the container.
                                loadTTBannerAd()
                            }
                        })
                        val bannerView = ad?.bannerView
                        if (bannerView != null) {
                            // Height is a quarter of the screen width, e.g. 1080 px wide gives 270
                            // px; old children are removed so repeat loads do not stack banners.
                            flBannerContainer.layoutParams.height = ScreenUtils.getScreenWidth() / 4
                            flBannerContainer.removeAllViews()
                            flBannerContainer.addView(bannerView)
                        }
                        AdLogger.send(1, 18, 1, 2, 0, 1, 1)
                        ad?.setBannerInteractionListener(BannerAdInteractionListener())
                    }

                    override fun onError(code: Int, message: String?) {
                        Logger.e(message)
                        AdLogger.send(1, 18, 1, 2, 0, 1, 0)
                    }
                }
        )
    }

    /**
     * Reports the show and the click at most once per banner view: a view tag is set after the
     * first report and checked before each later one, and a newly loaded banner view starts
     * untagged.
     */
    class BannerAdInteractionListener : TTBannerAd.AdInteractionListener {
        override fun onAdShow(view: View, i: Int) {
            if (view.getTag(R.id.tag_show) == null) {
                AdLogger.send(2, 18, 1, 3)
                view.setTag(R.id.tag_show, 1)
            }
        }

        override fun onAdClicked(view: View, i: Int) {
            if (view.getTag(R.id.tag_click) == null) {
                AdLogger.send(3, 18, 1, 3)
                view.setTag(R.id.tag_click, 1)
            }
        }
    }

    /**
     * Fades llTop as the app bar collapses: alpha = 1 - |offset| / totalScrollRange, so offset
     * -150 with range 300 gives 0.5, and fully collapsed gives 0.
     */
    private val appBarListener = object : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            val offset = Math.abs(1f * verticalOffset)
            val totalScrollRange = appBarLayout.totalScrollRange
            val percent = offset / totalScrollRange
            llTop.alpha = (1 - percent)
        }
    }

    fun loadShuJiaFromNet() {
        BookApi.getInstance().bookshelf.subscribe(object : ResponseSubscriber<Books>() {
            override fun onFinish(success: Boolean, entity: Books?, e: Throwable?) {
                super.onFinish(success, entity, e)
            }

            // Books in the new list that the previous global list flagged has_new = 1, found
            // through contains and so through Book's equals, keep that flag.
            override fun onSuccess(entity: Books) {
                super.onSuccess(entity)
                if (entity.code == ResponseSubscriber.CODE_SUCCESS && entity.result != null) {
                    var oldList: MutableList<Books.Book>? = XsApp.getInstance().bookList
                    var newBooks = oldList?.filter {
                        it.has_new == 1
                    }
                    if (newBooks != null && newBooks.isNotEmpty()) {
                        var books: MutableList<Books.Book> = entity.result
                        for (book in books) {
                            if (newBooks.contains(book)) {
                                book.has_new = 1
                            }
                        }
                    }
                    // The fetched list replaces the global list, is persisted, and the page is
                    // rebuilt from it.
                    XsApp.getInstance().bookList = entity.result
                    PrefsManager.saveShelfBooks(entity.result)
                    loadShelfData()
                } else if (entity.code == ResponseSubscriber.CODE_SUCCESS) {
                    PrefsManager.clearShelfBooks()
                    XsApp.getInstance().bookList.clear()
                    loadShelfData()
                }
            }
        })
    }

    /**
     * 书架列表加载数据
     */
    fun loadShelfData() {
        // An empty in-memory shelf falls back to the persisted one; after a server-side empty
        // shelf both are empty, so the page shows only the add tile.
        if (XsApp.getInstance().bookList.size == 0) {
            val shelfBooks = PrefsManager.getShelfBooks()
            if (shelfBooks != null && shelfBooks.size > 0) {
                XsApp.getInstance().bookList = shelfBooks
            }
        }
        // Posts UpdateBookFlagEvent rather than UpdateShuJiaEvent, so refreshData below is not
        // triggered again by this rebuild.
        EventBus.getDefault().post(UpdateBookFlagEvent())
        netErrorLayout.visibility = View.GONE
        shujiaList.clear()
        shujiaList.addAll(XsApp.getInstance().bookList)
        // A blank Book is appended as the final add tile.
        var addBook = Books.Book()
        shujiaList.add(addBook)
        val mode = PrefsManager.getShelfMode()
        // Shelf entries get type 1 in grid mode and 0 otherwise; any stored mode other than "grid"
        // counts as list.
        val model = if (mode == "grid") 1 else 0
        val datas = mutableListOf<ShuJiaEntity>()
        for (i in shujiaList.indices) {
            datas.add(ShuJiaEntity(model).apply {
                book = shujiaList[i]
            })
        }
        if (mode == "grid") {
            if (AppUtils.getAdBean(AdPostion.SJ_LIST) != null) {
                val ad = AdManager.popShuJiaCoverFeed()
                ad?.let {
                    // The ad entry is inserted at index 0, so shelf entries shift by one: 4 books
                    // give 5 entries plus the ad, with the add tile at index 5.
                    datas.add(0, ShuJiaEntity(3).apply {
                        this.ad = it
                    })
                }
            }
        } else {
            if (AppUtils.getAdBean(AdPostion.SJ_LIST) != null) {
                val ad = AdManager.popShuJiaListFeed()
                ad?.let {
                    datas.add(0, ShuJiaEntity(2).apply {
                        this.ad = it
                    })
                }
            }

        }
        sjAdapter.replaceData(datas)
        // After replacing the data the list jumps back to the top.
        rvShuJia.scrollToPosition(0)


        val count = shujiaList.filter {
            it.is_recommend == 1
        }.size
        // shujiaList always holds at least the add tile here, so only the recommended count
        // matters; with no recommended books the existing scroll listeners are left as they are.
        if (shujiaList.size > 0 && count != 0) {
            // Tracking is attached while allMap's size differs from the recommended count; once
            // they match, every scroll listener on rvShuJia is removed.
            if (allMap.size != count) {
                ScrollListenerUtils()
                        .scrollMultiListener(rvShuJia, shujiaList, allMap, ScrollListenerUtils.BOOK_RACK)
            } else {
                rvShuJia.clearOnScrollListeners()
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(event: UpdateShuJiaEvent) {
        // Rebuilds from the in-memory and persisted shelf only; no server call.
        loadShelfData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showReadTime(event: ReadTimeEvent) {
        tvReadTime.text = event.todayTime.toString()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginInOrOutEvent) {
        loadData()
        XsApp.getInstance().isForeground = false
        loadShuJiaFromNet()
        this.getSignSate(CheckSignStatus())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun adInfo(event: AdBeanRefreshEvent) {
        loadShelfData()
    }


    private fun showMenuPop() {
        val menuPop = ShelfMenuPop(context as Activity)
        menuPop.setOnShelfMenuonClickListner(object : ShelfMenuPop.OnShelfMenuonClickListner {
            override fun onShelfManageronClick() {
                // The editor opens only when the global shelf has books; otherwise a toast is
                // shown.
                if (XsApp.getInstance().bookList.size > 0) {
                    BookShelfEditActivity.start(context as Activity)
                } else {
                    ToastUtil.show("书架中暂时没有加入书籍")
                }
            }

            override fun onShelfListModeonClick() {
                // Toggles the stored mode: any value other than "grid" becomes "grid", and "grid"
                // becomes "list".
                if (PrefsManager.getShelfMode() != "grid") {
                    PrefsManager.setShelfMode("grid");
                    XsApp.getInstance().trackEvent(StatEventNames.bookshelfPage, StatEventNames.coverMode)
                } else {
                    PrefsManager.setShelfMode("list");
                    XsApp.getInstance().trackEvent(StatEventNames.bookshelfPage, StatEventNames.listMode)
                }
                // A new adapter is attached before loadShelfData fills it with entries built for
                // the new mode; the ad banner is then reloaded if its slot is configured.
                initSjAdater()
                loadShelfData()
                if (AppUtils.getAdBean(AdPostion.SJ_BANNER) != null) {
                    loadTTBannerAd()
                }

            }

        })
        // The menu is shown anchored to the edit button.
        menuPop.showPopupWindow(tvEditBook)
    }
}
