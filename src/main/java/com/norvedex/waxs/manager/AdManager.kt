/*
 * Keeps first-in, first-out caches of preloaded feed ads for each app placement and hands them out
 * one at a time. init starts TTAdSdk and stores a shared TTAdNative in mTTAdNative, then requests
 * the first bookshelf ads, so it must run before any method that uses mTTAdNative. Each pop method
 * checks AppUtils.getAdBean for its placement, removes the head of its list and asks for a refill,
 * either by posting an EventBus event (reading feed, chapter bottom) or by calling its preload
 * method directly. The reading-feed, chapter-bottom and HmNative loaders download images on the
 * RxJava IO scheduler and cache ads together with bitmaps; the other lists hold raw TTFeedAd
 * objects.
 */
package com.norvedex.waxs.manager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.hz.yl.b.HhInfo
import com.hz.yl.b.mian.HmNative
import com.hz.yl.b.mian.NativeListener
import com.hz.yl.b.mian.XMain
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.bean.AdPostion
import com.norvedex.waxs.bean.PreLoadChapterBottomFeedEvent
import com.norvedex.waxs.bean.PreLoadFeedEvent
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.utils.AdLogger
import com.norvedex.waxs.utils.AppUtils
import com.norvedex.waxs.utils.Logger
import com.norvedex.waxs.utils.ImageLoader
import org.greenrobot.eventbus.EventBus
import rx.Observable
import rx.schedulers.Schedulers
import java.util.Collections

object AdManager {
    /**
     * Shared loader assigned in init and used by preLoadRankFeed, preShuJiaListFeed and
     * preShuJiaCover; reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var mTTAdNative: TTAdNative
    /**
     * Locks on the AdManager object, the same monitor popLmAd uses. The SDK must be initialised
     * before createAdNative, and mTTAdNative must be assigned before the two bookshelf preloads,
     * which read it.
     */
    @Synchronized
    fun init(context: Application) {
        //初始化sdk
        TTAdSdk.init(context, buildConfig(context))
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context)
        preShuJiaListFeed()
        preShuJiaCover()

        XMain.getInstance().setAppKey(context, "YOUR_APP_KEY")
    }

    /**
     * Guards preLoadFeed against overlapping requests: set before the request and cleared on
     * error, on a null result, after the image batch, or when the batch fails.
     */
    var preLoadFeedLoading = false
    /**
     * All caches are used first in, first out: loads append to the end and pops remove index 0.
     * The caches that are filled on the IO thread are synchronized lists.
     */
    var ttFeedList: MutableList<TTCachedAd> = Collections.synchronizedList(mutableListOf())
    /**
     * Holds only ads for which exactly three images were downloaded.
     */
    var ttChapterBottomFeedList: MutableList<TTCachedBottomAd> = Collections.synchronizedList(mutableListOf())
    /**
     * These lists store raw ads with no downloaded images; the screens that pop them handle the
     * images themselves.
     */
    var scFeedList = mutableListOf<TTFeedAd>()
    var cataFeedList = mutableListOf<TTFeedAd>()
    var rankFeedList = mutableListOf<TTFeedAd>()
    var mShuJiaList = mutableListOf<TTFeedAd>()//书架信息流 广告列表
    var mShuJiaCover = mutableListOf<TTFeedAd>()//书架封面


    /**
     * preLoadFeed only ever stores a non-null ad with the downloaded bitmap of its first image.
     */
    class TTCachedAd(var ad: TTFeedAd? , var bitmap: Bitmap? )

    /**
     * The three bitmaps are the first three images of the ad that were valid and downloaded, in
     * list order.
     */
    class TTCachedBottomAd(var ad: TTFeedAd , var bitmap_1: Bitmap,var bitmap_2: Bitmap
    ,var bitmap_3: Bitmap)

    /**
     * Pairs an HmNative ad with the bitmap downloaded from its imgurl.
     */
    class LmCachedAd(var ad: HhInfo? , var bitmap: Bitmap? )

    /**
     * Only used by init; the SDK receives this configuration once per process.
     */
    fun buildConfig(context: Context): TTAdConfig {
        return TTAdConfig.Builder()
            .appId("YOUR_APP_ID")
            .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
            .appName("我爱小说")
            .titleBarTheme(1)
            .allowShowNotify(true) //是否允许sdk展示通知栏提示
            .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
            .debug(true) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
            .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
            .supportMultiProcess(false) //是否支持多进程
            .build()
    }


    /**
     * Does not load anything itself: an empty cache posts PreLoadFeedEvent for whoever subscribes.
     * The result reflects the size at call time, so an empty cache returns false even when a
     * refill was just requested; reLoad = false makes this a pure check.
     */
    fun hasTTFeed(reLoad: Boolean = true): Boolean {
        if (ttFeedList.size == 0 && reLoad) {
            EventBus.getDefault().post(PreLoadFeedEvent())
        }
        return ttFeedList.size != 0
    }

    /**
     * When the READ_FEED placement has no config, this returns null without asking for a refill.
     * Otherwise an event is posted on both hit and miss, so the cache is topped up after every
     * take.
     */
    fun popTTFeed(): TTCachedAd? {
        val adBean = AppUtils.getAdBean(AdPostion.READ_FEED)
        if (adBean != null) {
            if (ttFeedList.size != 0) {
                var removeAt = ttFeedList.removeAt(0)
                EventBus.getDefault().post(PreLoadFeedEvent())
                return removeAt
            }else{
                EventBus.getDefault().post(PreLoadFeedEvent())
            }
        }

        return null
    }

    /**
     * Loading continues while 5 or fewer ads are cached, and each request asks for 3. For example,
     * with 5 cached a batch of 3 can leave 8. Unlike the rank and bookshelf loaders, this builds
     * its own TTAdNative from the given activity.
     */
    fun preLoadFeed(context: Activity) {
        if (ttFeedList.size > 5) return
        if (preLoadFeedLoading) return
        preLoadFeedLoading = true

        val mTTAdNative = TTAdSdk.getAdManager().createAdNative(context)
        val mFeedAdSlot = AdSlot.Builder()
            .setCodeId(AppUtils.getAdUnitId(AdPostion.READ_FEED))
            .setSupportDeepLink(true)
            .setImageAcceptedSize(690, 388)
            .setAdCount(3)
            .build()

        mTTAdNative.loadFeedAd(mFeedAdSlot, object : TTAdNative.FeedAdListener {
            override fun onError(i: Int, s: String) {
                AdLogger.send(1, 8, 1, 6, action = 3, count = 0)
                preLoadFeedLoading = false
            }

            override fun onFeedAdLoad(ttFeedAds: List<TTFeedAd>?) {
                if (ttFeedAds == null) {
                    preLoadFeedLoading = false
                    return
                }
                AdLogger.send(1, 8, 1, 6, action = 3, count = ttFeedAds.size)
                for (ttFeedAd in ttFeedAds) {
                    // Binds each ad's app-download flow to the activity passed in; this happens on
                    // the callback thread, before the work moves to IO.
                    ttFeedAd.setActivityForDownloadApp(context)
                }
                // observeOn(Schedulers.io()) moves the blocking image downloads off the callback
                // thread; the value emitted is ignored.
                Observable.just("")
                    .observeOn(Schedulers.io())
                    .map {
                        for (ttFeedAd in ttFeedAds) {
                            // Only the first image is tried. Ads without images, with an invalid
                            // first image or with a failed download are dropped silently.
                            if (ttFeedAd.imageList == null || ttFeedAd.imageList.isEmpty()) continue
                            val image = ttFeedAd.imageList[0]
                            if (image != null && image.isValid) {
                                val download = ImageLoader.download(image.imageUrl)
                                if (download != null) {
                                    ttFeedList.add(TTCachedAd(ttFeedAd, download))
                                }
                            }
                        }
                        // The flag must be cleared before the recursive call, or that call would
                        // stop at the guard. The recursion keeps loading batches until more than 5
                        // ads are cached or a request fails.
                        preLoadFeedLoading = false
                        preLoadFeed(context)
                    }
                    // A failed batch clears the flag as well, so later calls can load again.
                    .doOnError { preLoadFeedLoading = false }
                    .subscribe(ResponseSubscriber())
            }
        })
    }


    /**
     * Same rules as popTTFeed, applied to the READ_BOTTOM_FEED placement and its own event.
     */
    fun popTTChapterBottomFeed(): TTCachedBottomAd? {
        val adBean = AppUtils.getAdBean(AdPostion.READ_BOTTOM_FEED)
        if (adBean != null) {
            if (ttChapterBottomFeedList.size != 0) {
                val removeAt = ttChapterBottomFeedList.removeAt(0)
                EventBus.getDefault().post(PreLoadChapterBottomFeedEvent())
                return removeAt
            } else {
                EventBus.getDefault().post(PreLoadChapterBottomFeedEvent())
            }
        }
        return null
    }

    /**
     * Checks the placement config itself and loads while 5 or fewer entries are cached. It has no
     * in-flight flag, so every call that passes the check issues its own request.
     */
    fun preLoadTTChapterBottomFeed(context: Activity) {
        val adBean = AppUtils.getAdBean(AdPostion.READ_BOTTOM_FEED)
        if (adBean != null && ttChapterBottomFeedList.size <= 5) {
            val mTTAdNative = TTAdSdk.getAdManager().createAdNative(context)
            val mFeedAdSlot = AdSlot.Builder()
                .setCodeId(AppUtils.getAdUnitId(AdPostion.READ_BOTTOM_FEED))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(228, 150)
                .setAdCount(3)
                .build()
            mTTAdNative.loadFeedAd(mFeedAdSlot, object : TTAdNative.FeedAdListener {
                override fun onError(i: Int, s: String) {
                    AdLogger.send(1, 9, 1, 6, action = 3, count = 0)
                }

                override fun onFeedAdLoad(ttFeedAds: List<TTFeedAd>?) {
                    if (ttFeedAds != null) {
                        AdLogger.send(1, 9, 1, 6, action = 3, count = ttFeedAds.size)
                        for (ttFeedAd in ttFeedAds) {
                            ttFeedAd.setActivityForDownloadApp(context)
                        }

                        Observable.just("")
                            .observeOn(Schedulers.io())
                            .map {
                                for (ttFeedAd in ttFeedAds) {
                                    // At least three images are needed. Invalid images and failed
                                    // downloads are skipped, and the loop stops at three
                                    // successes. For example, with four images where the second
                                    // fails, the first, third and fourth are used.
                                    if (ttFeedAd.imageList == null || ttFeedAd.imageList.size < 3) continue
                                    val bitmapList = mutableListOf<Bitmap>()
                                    for (i in 0 until ttFeedAd.imageList.size) {
                                        val image = ttFeedAd.imageList[i]
                                        if (image != null && image.isValid) {
                                            val download = ImageLoader.download(image.imageUrl)
                                            if (download != null) {
                                                bitmapList.add(download)
                                                if (bitmapList.size == 3) break
                                            }
                                        }
                                    }
                                    // Ads that end with fewer than three bitmaps are not cached.
                                    if (bitmapList.size == 3) {
                                        ttChapterBottomFeedList.add(
                                            TTCachedBottomAd(
                                                ttFeedAd,
                                                bitmapList[0], bitmapList[1], bitmapList[2]
                                            )
                                        )
                                    }

                                }
                                // Repeats the load after each batch until more than 5 entries are
                                // cached or the placement config disappears.
                                preLoadTTChapterBottomFeed(context)
                            }
                            .subscribe(ResponseSubscriber())
                    }
                }
            })
        }
    }


    /**
     * The preload starts before the take, so a refill is requested even when a cached ad is
     * returned; preLoadSCFeed returns at once when more than 5 are cached.
     */
    fun popSCFeed(context: Activity): TTFeedAd? {
        val adBean = AppUtils.getAdBean(AdPostion.SC_FEED)
        if (adBean != null) {
            preLoadSCFeed(context)
            if (scFeedList.size != 0) {
                return scFeedList.removeAt(0)
            }
        }

        return null
    }


    fun preLoadSCFeed(context: Activity) {
        if (scFeedList.size > 5) return
        val mTTAdNative = TTAdSdk.getAdManager().createAdNative(context)
        val mFeedAdSlot = AdSlot.Builder()
            .setCodeId(AppUtils.getAdUnitId(AdPostion.SC_FEED))
            .setSupportDeepLink(true)
            .setImageAcceptedSize(690, 388)
            .setAdCount(3)
            .build()

        mTTAdNative.loadFeedAd(mFeedAdSlot, object : TTAdNative.FeedAdListener {
            override fun onError(i: Int, s: String) {
                AdLogger.send(1, 5, 1, 6, action = 3, count = 0)
            }

            override fun onFeedAdLoad(ttFeedAds: List<TTFeedAd>?) {
                if (ttFeedAds == null) return
                // No image work here: the batch is appended directly, and the recursion continues
                // until the list exceeds 5.
                scFeedList.addAll(ttFeedAds)
                preLoadSCFeed(context)
                AdLogger.send(1, 5, 1, 6, action = 3, count = ttFeedAds.size)
            }
        })
    }


    /**
     * Same pattern as popSCFeed for the CATA_FEED placement.
     */
    fun popCataFeed(context: Activity): TTFeedAd? {
        val adBean = AppUtils.getAdBean(AdPostion.CATA_FEED)
        if (adBean != null) {
            preLoadCataFeed(context)
            if (cataFeedList.size != 0) {
                return cataFeedList.removeAt(0)
            }
        }

        return null
    }


    /**
     * Same loop as preLoadSCFeed: batches of 3, repeated until more than 5 ads are cached.
     */
    fun preLoadCataFeed(context: Activity) {
        if (cataFeedList.size > 5) return
        val mTTAdNative = TTAdSdk.getAdManager().createAdNative(context)
        val mFeedAdSlot = AdSlot.Builder()
            .setCodeId(AppUtils.getAdUnitId(AdPostion.CATA_FEED))
            .setSupportDeepLink(true)
            .setImageAcceptedSize(690, 388)
            .setAdCount(3)
            .build()

        mTTAdNative.loadFeedAd(mFeedAdSlot, object : TTAdNative.FeedAdListener {
            override fun onError(i: Int, s: String) {
                AdLogger.send(1, 7, 1, 6, action = 3, count = 0)
            }

            override fun onFeedAdLoad(ttFeedAds: List<TTFeedAd>?) {
                if (ttFeedAds == null) return
                cataFeedList.addAll(ttFeedAds)
                preLoadCataFeed(context)
                AdLogger.send(1, 7, 1, 6, action = 3, count = ttFeedAds.size)
            }
        })
    }

    /**
     * Same pattern as popSCFeed for the RANK_FEED placement.
     */
    fun popRankFeed(context: Activity): TTFeedAd? {
        val adBean = AppUtils.getAdBean(AdPostion.RANK_FEED)
        if (adBean != null) {
            preLoadRankFeed(context)
            if (rankFeedList.size != 0) {
                return rankFeedList.removeAt(0)
            }
        }

        return null
    }

    /**
     * Uses the shared mTTAdNative from init; context only travels on to the recursive call.
     */
    fun preLoadRankFeed(context: Activity) {
        if (rankFeedList.size > 5) return
        val mFeedAdSlot = AdSlot.Builder()
            .setCodeId(AppUtils.getAdUnitId(AdPostion.RANK_FEED))
            .setSupportDeepLink(true)
            .setImageAcceptedSize(690, 388)
            .setAdCount(3)
            .build()

        mTTAdNative.loadFeedAd(mFeedAdSlot, object : TTAdNative.FeedAdListener {
            override fun onError(i: Int, s: String) {
                AdLogger.send(1, 6, 1, 6, action = 3, count = 0)
            }

            override fun onFeedAdLoad(ttFeedAds: List<TTFeedAd>?) {
                if (ttFeedAds == null) return
                rankFeedList.addAll(ttFeedAds)
                preLoadRankFeed(context)
                AdLogger.send(1, 6, 1, 6, action = 3, count = ttFeedAds.size)
            }

        })
    }

    /**
     * Makes a single request with no cap and no repeat. New ads arrive only from init and from
     * popShuJiaListFeed once the list runs low.
     */
    fun preShuJiaListFeed() {
        val mFeedAdSlot = AdSlot.Builder()
            .setCodeId(AppUtils.getAdUnitId(AdPostion.SJ_LIST))
            .setSupportDeepLink(true)
            .setImageAcceptedSize(215, 264)
            .setAdCount(3)
            .build()
        if (mFeedAdSlot == null) return

        mTTAdNative.loadFeedAd(mFeedAdSlot, object : TTAdNative.FeedAdListener {
            override fun onError(i: Int, s: String) {
                Logger.e("")
                AdLogger.send(1, 2, 1, 6, action = 3, count = 0)
            }

            override fun onFeedAdLoad(ttFeedAds: List<TTFeedAd>?) {
                if (ttFeedAds != null) {
                    mShuJiaList.addAll(ttFeedAds)
                    AdLogger.send(1, 2, 1, 6, action = 3, count = ttFeedAds.size)
                }
            }
        })
    }

    /**
     * A batch is requested when 2 or fewer remain, before the take. For example, with 2 cached,
     * one is returned and 1 is left while up to 3 more load. Each call at that level issues
     * another request.
     */
    fun popShuJiaListFeed(): TTFeedAd? {
        val adBean = AppUtils.getAdBean(AdPostion.SJ_LIST)
        if (adBean != null) {
            if (mShuJiaList.size <= 2) {
                preShuJiaListFeed()
            }
            if (mShuJiaList.size != 0) {
                return mShuJiaList.removeAt(0)
            }
        }

        return null
    }

    /**
     * Same scheme as popShuJiaListFeed, but the refill threshold is 1 or fewer cached covers.
     */
    fun popShuJiaCoverFeed(): TTFeedAd? {
        val adBean = AppUtils.getAdBean(AdPostion.SJ_GRID)
        if (adBean != null) {
            if (mShuJiaCover.size <= 1) {
                preShuJiaCover()
            }
            if (mShuJiaCover.size > 0) {
                return mShuJiaCover.removeAt(0)
            }
        }
        return null
    }

    fun preShuJiaCover() {
        val mFeedAdSlot = AdSlot.Builder()
            .setCodeId(AppUtils.getAdUnitId(AdPostion.SJ_GRID))
            .setSupportDeepLink(true)
            .setImageAcceptedSize(215, 264)
            .setAdCount(3)
            .build()
        if (mFeedAdSlot == null) return

        mTTAdNative.loadFeedAd(mFeedAdSlot, object : TTAdNative.FeedAdListener {

            override fun onError(i: Int, s: String) {
                Logger.e("")
                AdLogger.send(1, 3, 1, 6, action = 3, count = 0)
            }

            override fun onFeedAdLoad(ttFeedAds: List<TTFeedAd>?) {
                if (ttFeedAds != null) {
                    AdLogger.send(1, 3, 1, 6, action = 3, count = ttFeedAds.size)
                    mShuJiaCover.addAll(ttFeedAds)
                }
            }
        })

    }

    /**
     * Filled from the IO thread in preloadLMReadAd and drained by popLmAd from the caller's
     * thread.
     */
    private var cacheLMAdList: MutableList<LmCachedAd> = Collections.synchronizedList(mutableListOf())

    /**
     * Unlike hasTTFeed, an empty cache triggers preloadLMReadAd directly instead of posting an
     * event.
     */
    fun hasLMFeed(): Boolean {
        if (cacheLMAdList.size == 0) {
            preloadLMReadAd()
        }
        return cacheLMAdList.size != 0
    }


    /**
     * Triggers a refill on both hit and miss, like popTTFeed, but calls the loader directly
     * instead of posting an event.
     */
    @Synchronized
    fun popLmAd(): LmCachedAd? {
        // This is gated on the same pos_8 config that popTTFeed uses.
        val adBean = AppUtils.getAdBean(AdPostion.READ_FEED)
        if (adBean != null) {
            if (cacheLMAdList.size > 0) {
                var removeAt = cacheLMAdList.removeAt(0)
                preloadLMReadAd()
                return removeAt
            } else {
                preloadLMReadAd()
            }
        }

        return null
    }


    /**
     * Requests a new batch only while fewer than 5 ads are cached at call time. One call loads one
     * batch with no repeat, so further refills depend on later hasLMFeed or popLmAd calls. The
     * HmNative instance is not kept; results arrive only through the listener.
     */
    fun preloadLMReadAd() {
        if (cacheLMAdList.size < 5) {
            val hmNative = HmNative(
                XsApp.getInstance(),
                38.toString(),
                object : NativeListener {
                    override fun LoadSuccess(list: List<HhInfo>?) {
                        list?.let {
                            Observable.just("")
                                .observeOn(Schedulers.io())
                                .map {
                                    // Images are downloaded in list order on the IO scheduler, and
                                    // entries whose download returns null are dropped.
                                    for (info in list) {
                                        val download = ImageLoader.download(info.imgurl)
                                        if (download != null) {
                                            cacheLMAdList.add(LmCachedAd(info, download))
                                        }
                                    }
                                }
                                .subscribe(ResponseSubscriber())
                        }
                    }

                    // Errors are only logged, with no retry; the next hasLMFeed or popLmAd call on
                    // an empty cache starts another attempt.
                    override fun LoadError(message: String?) {
                        Logger.e(message)
                    }
                },
                5
            )
        }

    }

}
