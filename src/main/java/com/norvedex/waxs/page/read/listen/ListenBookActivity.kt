/*
 * Shows a listening screen for a book: a chapter catalog that highlights and scrolls to the
 * current chapter, previous/play/next controls, a sleep-timer countdown and an optional banner ad.
 * Playback requests go out as SpeakEvent messages on the default EventBus, and the screen updates
 * itself from ReadEvent and SpeakEvent messages delivered on the main thread. currentChapter is
 * the shared state: configViews seeds it from the saved read progress, setScrollChapter updates
 * it, and the previous/next buttons read it to request a neighbouring chapter. The countdown is a
 * Runnable on handler that reposts itself once a second until leftSec reaches zero.
 */
package com.norvedex.waxs.page.read.listen

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTBannerAd
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.bean.AdPostion
import com.norvedex.waxs.bean.Books
import com.norvedex.waxs.bean.ReadEvent
import com.norvedex.waxs.bean.SpeakEvent
import com.norvedex.waxs.manager.BookCacheManager
import com.norvedex.waxs.manager.ReadRecordManager
import com.norvedex.waxs.utils.AdLogger
import com.norvedex.waxs.utils.AppUtils
import com.norvedex.waxs.utils.Logger
import com.norvedex.waxs.utils.ToastUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ListenBookActivity : BaseActivity() {

    lateinit var book: Books.Book

    lateinit var adapter: ListenBookAdapter

    /**
     * 1-based chapter number; the catalog list positions are 0-based, so chapter n sits at index
     * n-1.
     */
    var currentChapter = 1
    /**
     * Number of catalog entries, used as the last valid chapter number.
     */
    var maxChapterSize = 1
    /**
     * Seconds left on the sleep timer; 0 means no countdown is running.
     */
    var leftSec = 0
    /**
     * Mirrors the play button icon: true shows the pause icon, false the play icon.
     */
    var isPlaying = true

    val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

    companion object {
        /**
         * Opens the listening screen for the book (reading aloud starts from the reader's page).
         */
        @JvmStatic
        fun start(context: Activity, book: Books.Book) {
            val intent = Intent(context, ListenBookActivity::class.java)
            intent.putExtra("book", book)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_listen_book
    }

    override fun getPageName(): String {
        return "听书页面"
    }

    override fun configViews() {
        if (AppUtils.getAdBean(AdPostion.LISTEN_BANNER) != null) {
            val flBannerContainer = findViewById<FrameLayout>(R.id.flBannerContainer)!!
            // Container height is a quarter of the screen width, giving the same 4:1 shape as the
            // 600x150 image size requested in loadTTBannerAd.
            flBannerContainer.layoutParams.height = ScreenUtils.getScreenWidth() * 1 / 4
            loadTTBannerAd()
        }
        book = intent.getSerializableExtra("book") as Books.Book
        findViewById<TextView>(R.id.tvTitle)!!.text = book.book_name
        val record = ReadRecordManager.getInstance().getReadProgress(book.book_id)
        // The first element of the saved progress is taken as the chapter to start from.
        currentChapter = record[0]
        val list = BookCacheManager.getInstance().loadCatalog(book.book_id)
        maxChapterSize = list.size
        // The Exit button posts the same SpeakEvent(1) as onBackPressed before closing.
        findViewById<TextView>(R.id.tvExit)!!.setOnClickListener { EventBus.getDefault().post(SpeakEvent(1));finish() }
        findViewById<LinearLayout>(R.id.llTimer)!!.setOnClickListener { EventBus.getDefault().post(SpeakEvent(0));TimerCloseDialog(this).show() }
        findViewById<LinearLayout>(R.id.llSetting)!!.setOnClickListener { ListenSettingsDialog(this).show() }
        val recyclerView = findViewById<RecyclerView>(R.id.rvCatalog)!!
        adapter = ListenBookAdapter(this)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = adapter
        adapter.setData(book.book_id, currentChapter, list)
        findViewById<ImageView>(R.id.ivPlayPrevious)!!.setOnClickListener {
            // The local currentChapter is not changed here; it moves only when a ReadEvent type 1
            // arrives and calls setScrollChapter.
            if (currentChapter == 1) {
                ToastUtil.show("没有上一章")
                return@setOnClickListener
            }
            EventBus.getDefault().post(SpeakEvent(101, currentChapter - 1))
            showLoading(false)
        }
        findViewById<ImageView>(R.id.ivPlay)!!.setOnClickListener {
            // Toggles between posting SpeakEvent(0) and SpeakEvent(5), keeping the icon and
            // isPlaying in step.
            if (isPlaying) {
                findViewById<ImageView>(R.id.ivPlay)!!.setImageResource(R.drawable.ic_play)
                EventBus.getDefault().post(SpeakEvent(0))
                isPlaying = false
            } else {
                findViewById<ImageView>(R.id.ivPlay)!!.setImageResource(R.drawable.ic_play_pause)
                EventBus.getDefault().post(SpeakEvent(5))
                isPlaying = true
            }
        }
        findViewById<ImageView>(R.id.ivPlayNext)!!.setOnClickListener {
            // With an empty catalog maxChapterSize is 0, so this check never matches a 1-based
            // chapter.
            if (currentChapter == maxChapterSize) {
                ToastUtil.show("没有下一章")
                return@setOnClickListener
            }
            EventBus.getDefault().post(SpeakEvent(101, currentChapter + 1))
            showLoading(false)
        }
    }

    override fun initDatas() {
        // Uses adapter and currentChapter, so configViews must have run first or the lateinit
        // adapter access throws.
        EventBus.getDefault().post(SpeakEvent(100))
        setScrollChapter(currentChapter)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        EventBus.getDefault().post(SpeakEvent(1))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doRecreate(event: ReadEvent) {
        // Types other than 1 to 4 are ignored.
        when (event.type) {
            1 -> setScrollChapter(event.num)
            2 -> {
                // the new list takes over the layout manager, which the old one still holds
                findViewById<RecyclerView>(R.id.rvCatalog)!!.layoutManager = null
                recreateViews()
                EventBus.getDefault().post(SpeakEvent(100))
            }
            3 -> {
                // Types 3 and 4 set the play state from outside, without posting a SpeakEvent
                // back.
                isPlaying = true
                findViewById<ImageView>(R.id.ivPlay)!!.setImageResource(R.drawable.ic_play_pause)
            }
            4 -> {
                isPlaying = false
                findViewById<ImageView>(R.id.ivPlay)!!.setImageResource(R.drawable.ic_play)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doRecreate(event: SpeakEvent) {
        when (event.type) {
            4 -> {
                // Minutes to seconds: a value of 30 gives 1800.
                leftSec = event.num * 60
                Logger.e("=======》》》重置分钟数" + event.num)
                // Removing the pending tick first keeps a single countdown chain running when the
                // timer is reset mid-count.
                handler.removeCallbacks(runnable)
                handler.post(runnable)
            }
        }
    }

    fun setScrollChapter(chapter: Int) {
        currentChapter = chapter
        adapter.setCurrentChapter(currentChapter)
        // An empty catalog means nothing to scroll to; a chapter above maxChapterSize is also
        // skipped.
        if (adapter.itemCount > 0) {
            if (currentChapter <= maxChapterSize) {
                if (currentChapter == maxChapterSize) {
                    // The last chapter cannot have a following item, so it just scrolls its own
                    // index (max-1) into view.
                    mLayoutManager.scrollToPosition(currentChapter - 1)
                } else {
                    findViewById<RecyclerView>(R.id.rvCatalog)!!.postDelayed({
                        // Index currentChapter is the entry after the current chapter; it is
                        // placed half the list height down, leaving the current chapter just above
                        // the middle. Chapter 5 of 20 puts index 5 (chapter 6) at height/2.
                        mLayoutManager.scrollToPositionWithOffset(currentChapter, findViewById<RecyclerView>(R.id.rvCatalog)!!.height / 2)
                    }, 300)
                }
            }
        }
    }

    /**
     * A Handler created without a Looper binds to the thread that builds the activity, so ticks
     * run on the main thread.
     */
    internal var handler = Handler()

    val runnable: Runnable = object : Runnable {
        override fun run() {
            setTimerText()
        }
    }

    fun setTimerText() {
        // The count drops before it is shown, so a fresh 30-minute timer first shows 29 : 59.
        if (leftSec > 0) {
            leftSec--
            if (leftSec <= 3600) {
                findViewById<TextView>(R.id.tvClock)!!.text = String.format("%02d", leftSec / 60) + " : " + String.format("%02d", leftSec % 60)
            } else {
                // Above one hour the leading field is the fixed text 1: 5400 seconds ticks to
                // 5399, showing 1 : 29 : 59.
                findViewById<TextView>(R.id.tvClock)!!.text = 1.toString() + " : " + String.format("%02d", (leftSec - 3600) / 60) + " : " + String.format("%02d", (leftSec - 3600) % 60)
            }
            if (leftSec > 0) {
                handler.postDelayed(runnable, 1000)
            } else {
                // At zero SpeakEvent(0) is posted and the clock goes back to its idle label.
                EventBus.getDefault().post(SpeakEvent(0))
                findViewById<TextView>(R.id.tvClock)!!.text = "定时关闭"
            }
        } else {
            findViewById<TextView>(R.id.tvClock)!!.text = "定时关闭"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so no tick touches views after destroy; the speakTime preference is
        // reset to 0 as well.
        handler.removeCallbacks(runnable)
        SPUtils.getInstance().put("speakTime", 0)
    }

    private fun loadTTBannerAd() {
        TTAdSdk.getAdManager().createAdNative(this)
                .loadBannerAd(AdSlot.Builder().setCodeId(AppUtils.getAdUnitId(AdPostion.LISTEN_BANNER)).setSupportDeepLink(true)
                        .setImageAcceptedSize(600, 150).build(),
                        object : TTAdNative.BannerAdListener {
                            override fun onError(code: Int, message: String?) {
                                Logger.e(message)
                                // Load failure and success (below) send the same values except the
                                // last, 0 for failure and 1 for success.
                                AdLogger.send(1, 14, 1, 2, 0, 1, 0)
                            }

                            override fun onBannerAdLoad(ad: TTBannerAd?) {
                                // The banner rotates every 30000 ms, that is every 30 seconds.
                                ad?.setSlideIntervalTime(30000)
                                // reload another banner once the user dismisses this one
                                ad?.setShowDislikeIcon(object : TTAdDislike.DislikeInteractionCallback {
                                    override fun onSelected(position: Int, value: String?) {
                                        loadTTBannerAd()
                                    }

                                    override fun onCancel() {}
                                })
                                val bannerView = ad?.bannerView
                                if (bannerView != null) {
                                    // Clears any earlier banner, so a reload after a dislike
                                    // replaces the old view instead of stacking it.
                                    findViewById<FrameLayout>(R.id.flBannerContainer)!!.removeAllViews()
                                    findViewById<FrameLayout>(R.id.flBannerContainer)!!.addView(bannerView)
                                }
                                AdLogger.send(1, 14, 1, 2, 0, 1, 1)
                                // Show and click are reported through BannerAdInteractionListener,
                                // which sends each at most once per banner view.
                                ad?.setBannerInteractionListener(BannerAdInteractionListener())
                            }
                        })
    }

}
