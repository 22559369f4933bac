/*
 * Hosts the app's main screen: a bottom bar of five TabViews that swaps lazily built content pages
 * in and out of one FrameLayout, plus a pop-up area that slides in and out. onCreate drops
 * duplicate launcher starts, registers an app-wide foreground/background listener and preloads
 * feed ads. initDatas logs in or reuses the existing login, loads ad config and pop-ups, reopens
 * the last read book and acts on a book code found in the clipboard. Methods marked @Subscribe
 * take EventBus events on the main thread to switch tabs, set tab badges, share, re-request a
 * token and read stored push payloads. currentTabView and currentPage together record the selected
 * tab and the attached page, and every tab change goes through onClick so the two stay in step.
 */
package com.norvedex.waxs.page.main

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.PlatActionListener
import cn.jiguang.share.android.api.Platform

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.StatEventNames
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.AdPostion
import com.norvedex.waxs.bean.ConfigResp
import com.norvedex.waxs.bean.BookResp
import com.norvedex.waxs.bean.Books
import com.norvedex.waxs.bean.FeedBackFlagEvent
import com.norvedex.waxs.bean.LoginResp
import com.norvedex.waxs.bean.PushMsgEvent
import com.norvedex.waxs.bean.ShareEvent
import com.norvedex.waxs.bean.TokenFailedEvent
import com.norvedex.waxs.bean.UpdateBookFlagEvent
import com.norvedex.waxs.bean.UserInfoResp
import com.norvedex.waxs.bean.support.ChangeTabEvent
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.manager.AdManager
import com.norvedex.waxs.manager.EventPoster
import com.norvedex.waxs.manager.PrefsManager
import com.norvedex.waxs.manager.UserManager
import com.norvedex.waxs.page.popup.launcher.PopupLauncher
import com.norvedex.waxs.page.detail.BookDetailActivity
import com.norvedex.waxs.page.main.fenlei.FenLeiView
import com.norvedex.waxs.page.main.mine.MineView
import com.norvedex.waxs.page.main.paihang.RankView
import com.norvedex.waxs.page.main.shucheng.ShuChengView
import com.norvedex.waxs.page.main.shujia.ShujiaView
import com.norvedex.waxs.page.main.view.ContentView
import com.norvedex.waxs.page.main.view.TabView
import com.norvedex.waxs.page.pushprompt.PushPromptActivity
import com.norvedex.waxs.page.read.ReadActivity
import com.norvedex.waxs.page.splash.SplashActivity
import com.norvedex.waxs.page.videoad.FullScreenVideoActivity
import com.norvedex.waxs.utils.AppUtils
import com.norvedex.waxs.utils.AdLogger
import com.norvedex.waxs.utils.ClipboardHelper
import com.norvedex.waxs.utils.DialogUtils
import com.norvedex.waxs.utils.PermissionHelper

import java.util.HashMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Selected tab button; null until the first tab click, so the first click always passes
     * onClick's "not already selected" check.
     */
    private var currentTabView: TabView? = null

    /**
     * Page objects are built on first visit and then cached, so a page keeps its state while other
     * tabs are shown; onDestroy destroys whichever were built.
     */
    private var shujiaView: ShujiaView? = null
    private var shuChengView: ShuChengView? = null
    private var fenLeiView: FenLeiView? = null
    private var rankView: RankView? = null
    private var mineView: MineView? = null

    /**
     * Page currently attached to the content container; it is detached before the next page is
     * attached.
     */
    private var currentPage: ContentView? = null

    /**
     * Null until a tab has been opened.
     */
    override fun getPageName(): String? {
        return currentPage?.pageName
    }

    override fun getLayoutId(): Int {
        return R.layout.main_main_page
    }

    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private var lastBackTime: Long = 0

    // Time the app last came to the foreground
    private var firstTime: Long = 0

    // Told when the app as a whole goes to the background and back; registered in onCreate
    private lateinit var appStatusListener: Utils.OnAppStatusChangedListener

    override fun onCreate(savedInstanceState: Bundle?) {
        // A launcher start while the task already exists only brings the existing task forward
        if (!isTaskRoot and (intent != null)) {
            // A plain launcher intent (ACTION_MAIN with CATEGORY_LAUNCHER) reaching an activity
            // that is not the task root is the duplicate case.
            val action = intent.action
            val hasCategory = intent.hasCategory(Intent.CATEGORY_LAUNCHER)
            if ((Intent.ACTION_MAIN == action) and hasCategory) {
                finish()
                // Android requires super.onCreate even when the activity is finishing, otherwise
                // it throws.
                super.onCreate(null)
                return
            }
        }
        firstTime = System.currentTimeMillis()
        XsApp.getInstance().isForeground = true
        appStatusListener = object : Utils.OnAppStatusChangedListener {
            // -1 means no background time recorded, so the 60-second check below passes.
            var backgroundTime: Long = -1L

            override fun onForeground(activity: Activity) {
                firstTime = System.currentTimeMillis()
                XsApp.getInstance().isForeground = true
                // Shows the splash again after more than 60 s away if a splash ad is configured.
                // Example: backgrounded at 0 ms and back at 30,000 ms gives no splash; back at
                // 90,000 ms gives 90,000 > 60,000, so the splash starts.
                if (System.currentTimeMillis() - backgroundTime > 60000) {
                    backgroundTime = -1L
                    if (AppUtils.getAdBean(AdPostion.SPLASH) != null) {
                        SplashActivity.start(this@MainActivity, "backToForeground")
                    }
                }
            }

            override fun onBackground(activity: Activity) {
                backgroundTime = System.currentTimeMillis()
                // Seconds in the foreground since the last foreground start. Example: 125,400 ms
                // elapsed gives 125,400 / 1000 = 125, truncated by integer division.
                val seconds = ((System.currentTimeMillis() - firstTime) / 1000).toInt()
                XsApp.getInstance().isForeground = false
                AdLogger.addOnlineTime(seconds)
                if (UserManager.isLogin()) {
                    // Bookshelf sync on background runs only for a logged-in user.
                    AppUtils.syncShuJia()
                }
                if (ActivityUtils.isActivityExistsInStack(FullScreenVideoActivity::class.java)) {
                    XsApp.getInstance().trackEvent(StatEventNames.fullScreenVideo, StatEventNames.appBackground)
                }
            }
        }
        // Unregistered in onDestroy; the isInitialized check there covers the early-return path
        // above, which never assigns the listener.
        com.blankj.utilcode.util.AppUtils.registerAppStatusChangedListener(appStatusListener)
        // Runtime permissions start at M (API 23).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper.requestPermissions(this) {
            }
        }
        // With no network a long toast is shown and no feed ads are preloaded; each feed is
        // preloaded only when its ad slot has a config.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLong("没有网络，请检查网络连接状态")
        } else {
            if (AppUtils.getAdBean(AdPostion.SC_FEED) != null) {
                AdManager.preLoadSCFeed(this)
            }
            if (AppUtils.getAdBean(AdPostion.CATA_FEED) != null) {
                AdManager.preLoadCataFeed(this)
            }
            if (AppUtils.getAdBean(AdPostion.RANK_FEED) != null) {
                AdManager.preLoadRankFeed(this)
            }
        }
        // Called with null instead of savedInstanceState.
        super.onCreate(null)
    }

    fun getCurrentPage(): ContentView? {
        return currentPage
    }

    override fun configViews() {
        // Returns at once when onCreate has already called finish() for a duplicate launch.
        if (isFinishing) return
        initOnClickListener()
        // Goes through onClick, so the bookshelf page is built, attached and tracked like any user
        // tap.
        findViewById<TabView>(R.id.mShuJiaTabView)!!.performClick()
        Handler().post {
        }
    }

    /**
     * Only a request for the bookshelf tab is acted on here; an intent without the extra defaults
     * to TAB_SHUJIA, and other tab values are ignored.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so getIntent() below returns the new one.
        this.intent = intent
        val tab = getIntent().getIntExtra(PUSH_EXTRAS_KEY, TAB_SHUJIA)
        if (tab == TAB_SHUJIA) {
            findViewById<TabView>(R.id.mShuJiaTabView)!!.performClick()
        }
    }

    override fun initDatas() {
        if (isFinishing) return

        // A logged-in user goes straight to config and pop-ups; otherwise getUserToken logs in
        // first and runs showStartupAd on success.
        if (UserManager.isLogin()) {
            showStartupAd()
        } else {
            getUserToken()
        }

        // Reopens the reader when "ReadActivity" was recorded as the last activity and a last-read
        // book is stored.
        if (SPUtils.getInstance().getString("lastAct").equals("ReadActivity")) {
            val book = PrefsManager.getLastReadBook()
            if (book != null) ReadActivity.start(this, book, "")
        }

        // A clipboard code must split on "#" into parts that include "小说" and the push alias. Four
        // parts give a book dialog; three parts open book detail, with part 1 as the book id.
        // Example: "小说#123#abc#" plus the alias as a fourth part gives the dialog for book 123
        // with text "abc".
        val passwordCode = ClipboardHelper.getText()
        if (!TextUtils.isEmpty(passwordCode)) {
            val list = passwordCode.split("#")
            if (list.contains("小说") && list.contains(AppUtils.pushAlias) && list.size == 4) {
                showPasswordCode(list)
                // The clipboard is cleared after a match so the same code does not fire on the
                // next start.
                ClipboardHelper.setText("")
            } else if (list.contains("小说") && list.contains(AppUtils.pushAlias) && list.size == 3) {
                // A non-numeric id skips the detail page, but the clipboard is still cleared.
                val book_id = list[1].toIntOrNull()
                if (book_id != null) BookDetailActivity.start(this@MainActivity, book_id, "")
                ClipboardHelper.setText("")
            }
        }

        AdLogger.report()
        AdLogger.start()
    }

    /**
     * Fetches book list[1] and shows a dialog with list[2]. A non-numeric id throws
     * NumberFormatException, which the catch swallows, so nothing is shown.
     */
    fun showPasswordCode(list: List<String>) {
        try {
            val book_id = Integer.parseInt(list[1])
            BookApi.getInstance().getBookDetail(book_id).subscribe(object : ResponseSubscriber<BookResp?>() {
                override fun onSuccess(resp: BookResp?) {
                    super.onSuccess(resp)
                    if (resp != null) {
                        val book = resp.result
                        // The dialog needs both a response and a non-null book.
                        if (book != null)
                            DialogUtils.showBookDialog(this@MainActivity, book, list[2])
                    }
                }
            })
        } catch (e: Exception) {

        }

    }


    /**
     * Loads ad config now; pop-ups are posted on the decor view 1000 ms later, so they run on the
     * UI thread after the window is up.
     */
    private fun showStartupAd() {
        getData()
        val decorView = window.decorView
        decorView.postDelayed({
            PopupLauncher.show(this@MainActivity, false)
        }, 1000)
    }

    /**
     * Logs in with an empty parameter map. Only a success code stores the login, announces it,
     * then loads the profile and startup pop-ups.
     */
    private fun getUserToken() {
        val params = HashMap<String, String>()
        BookApi.getInstance().login(params).subscribe(object : ResponseSubscriber<LoginResp?>() {
            override fun onSuccess(resp: LoginResp?) {
                if (AppUtils.isSuccess(resp?.code)) {
                    UserManager.userLogin(resp?.result)
                    EventPoster.postLoginInOrOut(true)
                    getUserInfo()
                    showStartupAd()
                }
            }
        })
    }

    /**
     * Loads the profile, saves it and pushes its fields to XsApp.
     */
    fun getUserInfo() {
        BookApi.getInstance().getUserInfo()
                .subscribe(object : ResponseSubscriber<UserInfoResp?>() {
                    override fun onSuccess(resp: UserInfoResp?) {
                        if (resp != null) {
                            val result = resp.result
                            // The profile is kept and its values pushed to XsApp only when a
                            // non-empty user_id came back.
                            if (result != null && !TextUtils.isEmpty(result.user_id)) {
                                UserManager.saveUserInfo(result)
                                XsApp.getInstance().subUserId(result.user_id)
                                XsApp.getInstance().subChannelId(result.isValid_channel)
                                XsApp.getInstance().subIsOnline(result.isOnline)
                                XsApp.getInstance().subHas_new_fk(result.isHas_new_fk)
                                XsApp.getInstance().subExchange(result.isExchange_status)
                            }
                        }
                    }
                })
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Maps a TAB_* constant to its tab button and clicks it; any other value, including TAB_EXTRA,
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeTab(event: ChangeTabEvent) {
        when (event.tab) {
            TAB_SHUJIA -> findViewById<TabView>(R.id.mShuJiaTabView)!!.performClick()

            TAB_SHUCHENG -> findViewById<TabView>(R.id.mShuChengTabView)!!.performClick()

            TAB_FENLEI -> findViewById<TabView>(R.id.mFenLeiTabView)!!.performClick()

            TAB_MINE -> findViewById<TabView>(R.id.mMineTabView)!!.performClick()

            TAB_RANK -> findViewById<TabView>(R.id.mRankTabView)!!.performClick()

        }
    }

    /**
     * Only pages that were built are destroyed; the others are still null.
     */
    override fun onDestroy() {
        shujiaView?.destroy()
        shuChengView?.destroy()
        fenLeiView?.destroy()
        rankView?.destroy()
        mineView?.destroy()
        if (::appStatusListener.isInitialized) com.blankj.utilcode.util.AppUtils.unregisterAppStatusChangedListener(appStatusListener)
        super.onDestroy()
    }

    /**
     * All five tabs share this activity as listener; onClick tells them apart by view identity.
     */
    private fun initOnClickListener() {
        findViewById<TabView>(R.id.mShuJiaTabView)!!.setOnClickListener(this)
        findViewById<TabView>(R.id.mShuChengTabView)!!.setOnClickListener(this)
        findViewById<TabView>(R.id.mFenLeiTabView)!!.setOnClickListener(this)
        findViewById<TabView>(R.id.mRankTabView)!!.setOnClickListener(this)
        findViewById<TabView>(R.id.mMineTabView)!!.setOnClickListener(this)
    }

    /**
     * Each branch runs the same steps in order: deselect the old tab, select the new one, detach
     * the old page, build the page on first use and call create() once, attach it to the
     * container, then log the tab event. Tapping the tab that is already selected does nothing.
     */
    override fun onClick(v: View) {
        if (v == findViewById<TabView>(R.id.mShuJiaTabView)) {
            if (currentTabView != findViewById<TabView>(R.id.mShuJiaTabView)) {
                currentTabView?.setTabSelected(false)
                currentTabView = findViewById<TabView>(R.id.mShuJiaTabView)
                currentTabView?.setTabSelected(true)
                currentPage?.detach()
                if (shujiaView == null) {
                    shujiaView = ShujiaView(this)
                    shujiaView?.create()
                }
                currentPage = shujiaView
                currentPage?.attach(findViewById<FrameLayout>(R.id.mContentContainerView))
                XsApp.getInstance().trackEvent(StatEventNames.bottomTab, StatEventNames.bookshelf)
            }
        } else if (v == findViewById<TabView>(R.id.mShuChengTabView)) {
            if (currentTabView != findViewById<TabView>(R.id.mShuChengTabView)) {
                currentTabView?.setTabSelected(false)
                currentTabView = findViewById<TabView>(R.id.mShuChengTabView)
                currentTabView?.setTabSelected(true)
                currentPage?.detach()
                if (shuChengView == null) {
                    shuChengView = ShuChengView(this)
                    shuChengView?.create()
                }
                currentPage = shuChengView
                currentPage?.attach(findViewById<FrameLayout>(R.id.mContentContainerView))
                XsApp.getInstance().trackEvent(StatEventNames.bottomTab, StatEventNames.bookCity)
            }
        } else if (v == findViewById<TabView>(R.id.mFenLeiTabView)) {
            if (currentTabView != findViewById<TabView>(R.id.mFenLeiTabView)) {
                currentTabView?.setTabSelected(false)
                currentTabView = findViewById<TabView>(R.id.mFenLeiTabView)
                currentTabView?.setTabSelected(true)
                currentPage?.detach()
                if (fenLeiView == null) {
                    fenLeiView = FenLeiView(this)
                    fenLeiView?.create()
                }
                currentPage = fenLeiView
                currentPage?.attach(findViewById<FrameLayout>(R.id.mContentContainerView))
                XsApp.getInstance().trackEvent(StatEventNames.bottomTab, StatEventNames.category)
            }
        } else if (v == findViewById<TabView>(R.id.mRankTabView)) {
            if (currentTabView != findViewById<TabView>(R.id.mRankTabView)) {
                currentTabView?.setTabSelected(false)
                currentTabView = findViewById<TabView>(R.id.mRankTabView)
                currentTabView?.setTabSelected(true)
                currentPage?.detach()
                if (rankView == null) {
                    rankView = RankView(this)
                    rankView?.create()
                }
                currentPage = rankView
                currentPage?.attach(findViewById<FrameLayout>(R.id.mContentContainerView))
                XsApp.getInstance().trackEvent(StatEventNames.bottomTab, StatEventNames.ranking)
            }
        } else if (v == findViewById<TabView>(R.id.mMineTabView)) {
            if (currentTabView != findViewById<TabView>(R.id.mMineTabView)) {
                currentTabView?.setTabSelected(false)
                currentTabView = findViewById<TabView>(R.id.mMineTabView)
                currentTabView?.setTabSelected(true)
                currentPage?.detach()
                if (mineView == null) {
                    mineView = MineView(this)
                    mineView?.create()
                }
                currentPage = mineView
                currentPage?.attach(findViewById<FrameLayout>(R.id.mContentContainerView))
                XsApp.getInstance().trackEvent(StatEventNames.bottomTab, StatEventNames.mine)
            }
        }
    }

    @Synchronized
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handlePushMessage(event: PushMsgEvent?) {

        // Reads the payload saved in preferences rather than anything in the event.
        val pushExtras = PrefsManager.getPushExtras()
        try {
            if (!TextUtils.isEmpty(pushExtras)) {
                // Cleared before parsing, so a payload that fails to parse is not retried on the
                // next event.
                PrefsManager.setPushExtras("")
                // A payload that is not a JSON object, or lacks an integer "type", throws, and the
                // exception is ignored.
                val json = JsonParser().parse(pushExtras) as JsonObject
                val type = json.get("type").asInt

                // Example: {"type":4,"desc":"hello"} opens PushPromptActivity with "hello";
                // {"type":5}, the default built by startWithDefaultExtras, does nothing here.
                if (type == 4) {
                    val desc = json.get("desc").asString

                    if (!TextUtils.isEmpty(desc)) {
                        PushPromptActivity.start(this, desc)
                    }
                }
            }
        } catch (ignore: Exception) {
        }

    }

    /**
     * Sets the bookshelf badge to 1 when any book in XsApp's list has has_new == 1, else 0; an
     * empty list gives 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hasUpdateBook(event: UpdateBookFlagEvent) {
        var has_new = false
        if (XsApp.getInstance().bookList.size > 0) {
            val list = XsApp.getInstance().bookList
            var result: Books.Book? = null
            for (book in list) {
                if (book.has_new == 1) {
                    result = book
                    break
                }
            }
            has_new = result != null
        }
        findViewById<TabView>(R.id.mShuJiaTabView)!!.setFlag(if (has_new) 1 else 0)
    }

    /**
     * The event's flag is passed straight to the "mine" tab badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeedBackFlag(event: FeedBackFlagEvent) {
        findViewById<TabView>(R.id.mMineTabView)!!.setFlag(event.getFlag())
    }

    /**
     * Shares through JShareInterface with the event's platform name and params; the listener
     * callbacks take no action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun share(event: ShareEvent) {
        JShareInterface.share(event.platName, event.params, object : PlatActionListener {
            override fun onComplete(platform: Platform?, action: Int, data: HashMap<String, Any>?) {}

            override fun onError(platform: Platform?, action: Int, errorCode: Int, error: Throwable?) {}

            override fun onCancel(platform: Platform?, action: Int) {}
        })
    }

    /**
     * Set after the first token failure, so further TokenFailedEvents do not trigger another
     * login; this method never clears it.
     */
    var reGetToken: Boolean = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reGetToken(event: TokenFailedEvent) {
        if (!reGetToken) {
            getUserToken()
            reGetToken = true
        }
    }

    /**
     * Shows one pop-up at a time: any previous content is removed, and the new layout is inflated
     * with the stub as parent for its layout params but added by hand.
     */
    fun showPopUpView(layoutId: Int, duration: Long): View {
        val mPopStub = findViewById<FrameLayout>(R.id.mPopStub)!!
        mPopStub.removeAllViews()
        val view = LayoutInflater.from(this).inflate(layoutId, mPopStub, false)
        findViewById<FrameLayout>(R.id.mPopStub)!!.addView(view)
        // Posted so the stub has been laid out and its height is known; it then slides up by its
        // own height, from translationY 0 to -height.
        findViewById<FrameLayout>(R.id.mPopStub)!!.post {
            ObjectAnimator.ofFloat(mPopStub, "translationY", 0f, -mPopStub.height.toFloat()).setDuration(duration).start()
        }
        // The inflated view is returned so the caller can fill it.
        return view
    }

    /**
     * Reverses showPopUpView, sliding from -height back to 0, and removes the content when the
     * animation ends or is cancelled; an empty stub returns at once.
     */
    fun dismissPopUpView(duration: Long) {
        val mPopStub = findViewById<FrameLayout>(R.id.mPopStub)!!
        if (mPopStub.childCount == 0) {
            return
        }
        val animator = ObjectAnimator.ofFloat(mPopStub, "translationY", -mPopStub.height.toFloat(), 0F).setDuration(duration)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                findViewById<FrameLayout>(R.id.mPopStub)!!.removeAllViews()
            }

            override fun onAnimationCancel(animation: Animator) {
                findViewById<FrameLayout>(R.id.mPopStub)!!.removeAllViews()
            }

            override fun onAnimationStart(animation: Animator) {}
        })
        animator.start()
    }

    /**
     * Back needs two presses within EXIT_INTERVAL. Example: a press at 0 ms shows the toast and is
     * consumed; one at 600 ms falls through to super and exits; one at 1,500 ms shows the toast
     * again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val now = System.currentTimeMillis()
            if (now - lastBackTime > EXIT_INTERVAL) {
                lastBackTime = now
                ToastUtils.showShort("再按一次退出")
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Loads the remote config and passes each result entry to AppUtils.loadLocalAd; a null
     * response, failure code or null list loads nothing.
     */
    fun getData() {
        BookApi.getInstance().getConfig().subscribe(object : ResponseSubscriber<ConfigResp?>() {
            override fun onSuccess(resp: ConfigResp?) {
                if (resp != null) {
                    if (AppUtils.isSuccess(resp.code)) {
                        resp.result?.forEach { AppUtils.loadLocalAd(it) }
                    }
                }
            }
        })
    }

    companion object {
        /**
         * Tab values are used by onChangeTab and carried under PUSH_EXTRAS_KEY by startWithTab.
         */
        const val TAB_SHUJIA = 1
        const val TAB_SHUCHENG = 2
        const val TAB_FENLEI = 3
        const val TAB_MINE = 4
        const val TAB_RANK = 5
        const val TAB_EXTRA = 6

        /**
         * Extra key read as an Int by onNewIntent.
         */
        private val PUSH_EXTRAS_KEY = "PUSH_EXTRAS"

        /**
         * Milliseconds allowed between the two back presses that exit.
         */
        private val EXIT_INTERVAL = 1000L

        /**
         * App内切换打开主页面
         *
         * @param context
         */
        fun startWithTab(context: Context?, tab: Int = TAB_SHUJIA) {
            // Stores the tab as an Int extra, which onNewIntent reads when an existing instance
            // receives this intent.
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(PUSH_EXTRAS_KEY, tab)
            context?.startActivity(intent)

            // The slide-in transition needs an Activity; other contexts start with the default
            // animation.
            if (context is Activity) {
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }

        /**
         * 通过消息推送打开主页
         *
         * @param context
         * @param pushExtras
         */
        fun startWithExtras(context: Context?, pushExtras: String?) {
            // NEW_TASK with CLEAR_TASK clears the existing task, so a fresh MainActivity becomes
            // its root; the payload is stored as a String extra.
            val intent = Intent(context, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .putExtra(PUSH_EXTRAS_KEY, pushExtras)
            context?.startActivity(intent)

            if (context is Activity) {
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }

        /**
         * 主要用于显式打开主页的场景
         *
         * @param context
         */
        fun startWithDefaultExtras(context: Context?) {
            // Sends the fixed payload {"type":5} through startWithExtras.
            startWithExtras(context, "{\"type\":5}")
        }
    }

}
