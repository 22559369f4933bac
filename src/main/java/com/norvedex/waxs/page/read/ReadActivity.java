/*
 * Runs the book reader screen. Launch helpers record history and open it with a book and a
 * chapter. The catalog then comes from cache, from the book's own chapter list or from the
 * network, and each accepted list goes through setCatalog. setCatalog resolves the chapter and
 * rebuilds the catalog dialog, settings, bookmarks and one page view chosen by the saved page
 * mode, then calls loadChapter. loadChapter acts only while chapterLoaded is false, so callers
 * clear that flag first. The page view reports back through readViewListener, the bars slide over
 * the page, and EventBus handlers cover downloads, speech, ads and recreation.
 */
package com.norvedex.waxs.page.read;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewOverlay;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.model.GuidePage;
import com.blankj.utilcode.util.SPUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.hz.yl.b.HhInfo;
import com.hz.yl.b.mian.UpLoadPay;
import com.norvedex.waxs.BaseActivity;
import com.norvedex.waxs.R;
import com.norvedex.waxs.SPKey;
import com.norvedex.waxs.StatEventNames;
import com.norvedex.waxs.XsApp;
import com.norvedex.waxs.api.BookApi;
import com.norvedex.waxs.bean.AdBeanRefreshEvent;
import com.norvedex.waxs.bean.AdPostion;
import com.norvedex.waxs.bean.BookBean;
import com.norvedex.waxs.bean.BookCatalogs;
import com.norvedex.waxs.bean.Books;
import com.norvedex.waxs.bean.ChangeCatalogStatusEvent;
import com.norvedex.waxs.bean.ChapterWrapper;
import com.norvedex.waxs.bean.CloseBookReadEvent;
import com.norvedex.waxs.bean.History;
import com.norvedex.waxs.bean.ListenBookEvent;
import com.norvedex.waxs.bean.OpenStatusBean;
import com.norvedex.waxs.bean.PreLoadChapterBottomFeedEvent;
import com.norvedex.waxs.bean.PreLoadFeedEvent;
import com.norvedex.waxs.bean.ReadEvent;
import com.norvedex.waxs.bean.SpeakEvent;
import com.norvedex.waxs.bean.support.BookMark;
import com.norvedex.waxs.bean.support.BookMarkBean;
import com.norvedex.waxs.bean.support.DownloadMessage;
import com.norvedex.waxs.bean.support.RecreateReadActivity;
import com.norvedex.waxs.net.ResponseSubscriber;
import com.norvedex.waxs.manager.AdManager;
import com.norvedex.waxs.manager.BookCacheManager;
import com.norvedex.waxs.manager.BookMarkManager;
import com.norvedex.waxs.manager.EventPoster;
import com.norvedex.waxs.manager.FontManager;
import com.norvedex.waxs.manager.HistoryManager;
import com.norvedex.waxs.manager.PrefsManager;
import com.norvedex.waxs.manager.ReadRecordManager;
import com.norvedex.waxs.manager.ReadTimeManager;
import com.norvedex.waxs.manager.ThemeManager;
import com.norvedex.waxs.manager.UserManager;
import com.norvedex.waxs.commonViews.readprofit.ReadProfitView;
import com.norvedex.waxs.page.detail.BookDetailActivity;
import com.norvedex.waxs.page.fontsettings.FontSettingsActivity;
import com.norvedex.waxs.page.read.catalog.CatalogDialog;
import com.norvedex.waxs.page.read.listen.ListenBookActivity;
import com.norvedex.waxs.page.read.moremenu.MoreMenuWindow;
import com.norvedex.waxs.page.read.readmore.ReadMoreDialog;
import com.norvedex.waxs.page.read.readmore.SpeakDialog;
import com.norvedex.waxs.page.read.view.ReadViewListener;
import com.norvedex.waxs.page.read.view.readview.BaseReadView;
import com.norvedex.waxs.page.read.view.readview.EmulationReadView;
import com.norvedex.waxs.page.read.view.readview.FlowReadView;
import com.norvedex.waxs.page.read.view.readview.OriginReadView;
import com.norvedex.waxs.page.read.view.readview.PaperReadView;
import com.norvedex.waxs.page.read.view.readview.VerticalPaperReadView;
import com.norvedex.waxs.page.readearnings.ReadEarningsAct;
import com.norvedex.waxs.page.readsettings.ReadSettingsActivity;
import com.norvedex.waxs.page.search.SearchActivity;
import com.norvedex.waxs.page.videoad.FullScreenVideoActivity;
import com.norvedex.waxs.service.DownloadBookService;
import com.norvedex.waxs.utils.AdLogger;
import com.norvedex.waxs.utils.AppUtils;
import com.norvedex.waxs.utils.AnimatorEndListener;
import com.norvedex.waxs.utils.DialogUtils;
import com.norvedex.waxs.utils.FileUtils;
import com.norvedex.waxs.utils.ImageLoader;
import com.norvedex.waxs.utils.Logger;
import com.norvedex.waxs.utils.NetworkUtil;
import com.norvedex.waxs.utils.ScreenUtils;
import com.norvedex.waxs.utils.ToastUtil;
import com.norvedex.waxs.utils.speech.SpeechHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The launch helpers are static, and several static fields (lastStartTime, sourceFrom,
 * targetChapterId, readStartTime) live for the whole process. A new reader instance therefore sees
 * values left by an earlier launch unless they are written again.
 */
public class ReadActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_BOOK = "BOOK";
    /**
     * A value of 0 means resume from the saved read progress, and a positive value is a 1-based
     * chapter. A negative value counts back from the end once the catalog size is known.
     */
    public static final String EXTRA_CHAPTER = "BOOK_FAST"; //可能为负数,为负时加上章节总数为正
    public Books.Book book;
    FrameLayout flAdView;
    LinearLayout llLoadFail;
    TextView tvRefresh;
    TextView tvResearch;
    ImageView ivBack;
    FrameLayout flReadWidget;
    LinearLayout llBookReadTop;
    FrameLayout flTopContent; //top content
    TextView tvBookReadTocTitle;
    ImageView ivBookReadMode; //昼夜模式
    ReadProfitView readProfitView; //获取积分按钮
    LinearLayout llBookReadToc; //章节目录
    LinearLayout llBookReadBottom;
    RelativeLayout rlBookReadRoot;
    TextView tvDownloadProgress;
    LinearLayout rlReadAaSet;
    SeekBar seekbarLightness; //屏幕亮度
    LinearLayout rlReadMark; //书签layout
    RecyclerView lvMark;
    TextView tvEyeshield;
    RecyclerView gvTheme;
    ImageView ivFullScreenMenu;
    LinearLayout llLoading;
    ImageView ivLoading;
    TextView tvLoading;
    TextView tvFontSet;
    TextView tvPage;
    TextView tvEmulation;
    TextView tvScroll;
    TextView tvUpDown;
    TextView tvNoAnim;
    /**
     * Time of the last accepted startRead call. Calls made within two seconds of it are dropped
     * before anything is saved or started.
     */
    static long lastStartTime;
    private CatalogDialog catalogDialog;
    private List<BookCatalogs.BookCatalog> catalogList = new ArrayList<>();
    private BookMarkAdapter bookMarkAdapter;
    /**
     * 1-based position in catalogList. It can hold 0 or a negative value until setCatalog resolves
     * it against a loaded catalog.
     */
    private int currentChapter = 1; //记录当前章节
    private int chapterCount = 0; //全书章节数
    /**
     * Guard for loadChapter: while it is true, loadChapter does nothing, so every path that wants
     * a fresh load sets it back to false first. The menu actions that need chapter data also check
     * it and show a toast while it is false.
     */
    private boolean chapterLoaded = false; //标志已经load到了数据
    /**
     * When true, onResume clears it and runs loadCatalog again.
     */
    private boolean reloadOnResume = false;
    /**
     * The single page view inside flReadWidget. It stays null until the first non-empty catalog
     * reaches setCatalog, which is why most uses check it first.
     */
    private BaseReadView readView;
    /**
     * Holds -1 until initDatas reads the stored theme; applyReadTheme refreshes it from storage
     * each time it runs.
     */
    private int readTheme = -1;
    private ThemeAdapter themeAdapter;
    private RecyclerView.ItemDecoration themeDecoration = null; //主题间隔
    private ReadMoreDialog readMoreDialog = null;
    /**
     * Set in onResume; onStop saves the time elapsed since then through ReadTimeManager.
     */
    public long resumeTime = 0L; //记录上次时间
    /**
     * True while the top and bottom bars are slid off screen. hideMenu and hideMenuImmediately set
     * it, and showMenu clears it.
     */
    private boolean menuHidden = false; //菜单是否隐藏

    /**
     * 记录阅读开始时间
     */
    public static long readStartTime;
    /**
     * Callbacks the page view uses to reach the activity: loading state, menu requests, chapter
     * changes, end-of-book and load-failure actions, speech settings and ad binding. initReadView
     * passes this same object to whichever page view it builds.
     */
    private ReadViewListener readViewListener = new ReadViewListener() {
        @Override
        public void onDirectRead() { //directRead
            readProfitView.setTouch();
        }

        @Override
        public void onShowLoading() { //ShowLoading
            llLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDismissLoading() { //dismiss loading
            // A finished load hides the overlay, shows the profit view, starts its timer and
            // schedules the guide. If the load-fail panel is up, updateChapterHint rechecks the
            // cached file so the panel can clear once content exists.
            llLoading.setVisibility(View.GONE);
            readProfitView.setVisibility(View.VISIBLE);
            readProfitView.startLaunchTimer();
            showGuide(); //翻书的引导页特效
            if (llLoadFail.getVisibility() == View.VISIBLE) {
                updateChapterHint();
            }

            EventBus.getDefault().post(new ReadEvent(2, 0));
        }

        private void showGuide() {
            // Runs 500 ms after each finished load and hands the guide library the fixed label
            // grid_view_guide with one page built from guide_thumb_slide.
            readProfitView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NewbieGuide.with(ReadActivity.this)
                            .setLabel("grid_view_guide")
                            .addGuidePage(GuidePage.newInstance()
                                    .setLayoutRes(R.layout.guide_thumb_slide, new int[0])).show();
                }
            }, 500);
        }

        @Override
        public void onToggleMenu() {
            toggleMenu();
        }

        @Override
        public void onHideMenu() {
            if (!menuHidden) hideMenu();
        }

        @Override
        public void onChapterChanged(int index) {
            // The activity mirrors the page view's chapter into currentChapter and moves the
            // catalog highlight and scroll. It then rechecks whether the chapter file has content
            // and posts a ReadEvent carrying the new chapter.
            currentChapter = index;
            catalogDialog.getAdapter().setCurrentChapter(currentChapter);
            catalogDialog.scrollToChapter(currentChapter);
            updateChapterHint();
            EventBus.getDefault().post(new ReadEvent(1, currentChapter));
        }

        // 当前章节无缓存内容时显示刷新入口
        private void updateChapterHint() {
            // This runs for chapters 1 through size. The refresh entry appears when
            // the chapter file is empty or missing, styled for night or day mode.
            if (currentChapter > 0 && currentChapter <= catalogList.size()) {
                // The chapter file is read on the calling thread. The chapter name is stored under
                // Read_Book_ plus the book id, for example Read_Book_42, whether or not the file
                // holds text.
                String chapterText = FileUtils.readFile(FileUtils.getChapterFile(book.book_id, currentChapter));
                SPUtils.getInstance().put("Read_Book_" + book.book_id,
                        catalogList.get(currentChapter - 1).chapter_name);
                if (TextUtils.isEmpty(chapterText)) {
                    if (PrefsManager.isNightMode()) {
                        tvRefresh.setTextColor(getResources().
                                getColor(R.color.chapter_content_night));
                        tvRefresh.setBackgroundResource(R.drawable.shap_read_refresh_cornor20_night);
                    } else {
                        tvRefresh.setTextColor(getResources().
                                getColor(R.color.chapter_content_day));
                        tvRefresh.setBackgroundResource(R.drawable.shap_read_refresh_cornor20);
                    }
                    // Only the panel visibility is posted to the UI thread; the text color and
                    // background above are set on the calling thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llLoadFail.setVisibility(View.VISIBLE);
                        }
                    });
                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llLoadFail.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }

        @Override
        public void onPageChanged() {
        }


        @Override
        public void onMenuRequest() {
            // With the menu hidden, the request goes back to the page view through
            // handleMenuRequest. With the menu shown, the bars are hidden and the floating
            // full-screen menu button appears.
            if (menuHidden) {
                if (readView != null) readView.handleMenuRequest();
            } else {
                hideMenu();
                ivFullScreenMenu.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSpeakMenu() {
            if (readView == null) return;
            // Speech pauses while the dialog is open. On dismiss, speech restarts if
            // onVoiceChanged set paused and resumes otherwise, and the flag is reset so the next
            // dismiss starts from false. The bars are re-hidden if the menu was hidden.
            readView.pauseSpeaking();
            SpeakDialog dialog = new SpeakDialog(ReadActivity.this, readView.getLeftSpeakingTime());
            dialog.setListener(new SpeakDialog.Listener() {
                boolean paused = false;

                @Override
                public void onDismiss() {
                    if (paused) {
                        readView.restartSpeaking();
                    } else {
                        readView.resumeSpeaking();
                    }
                    paused = false;
                    if (menuHidden) hideMenuImmediately();
                }

                @Override
                public void onTimerChanged(int timer) { //改变定时器
                    readView.setSpeakTimer(timer);
                }

                @Override
                public void onRestart() {
                    readView.restartSpeaking();
                }

                @Override
                public void onVoiceChanged() {
                    paused = true;
                }

                @Override
                public void onStop() {
                    readView.stopSpeaking();
                }
            });
            dialog.show();
        }

        @Override
        public void onReadAction(int action) { //action
            // Action 1 opens the catalog and shows a read-failed, check-network toast. Action 3
            // shows a no-next-page toast for negative book ids and otherwise the read-more dialog,
            // which is created once and reused. Action 2 shows a no-previous-page toast.
            if (action == 1) {
                if (!TextUtils.isEmpty(book.book_name))
                    catalogDialog.showWithTitle(book.book_name);
                ToastUtil.showLong("读取内容失败，请检查网络");
            } else if (action == 3) {
                if (book.book_id < 0) {
                    ToastUtil.showLong("没有下一页啦");
                } else {
                    if (readMoreDialog == null) {
                        readMoreDialog = new ReadMoreDialog(ReadActivity.this,
                                book.book_id, book.category_id);
                    }
                    if (!readMoreDialog.isShowing())
                        readMoreDialog.show();
                }
            } else if (action == 2) {
                ToastUtil.showLong("没有上一页啦");
            }
        }

        @Override
        public void onNativeAdShow(@Nullable HhInfo info) { //上报show
            // Native ad shows and clicks are both forwarded to UpLoadPay with this activity as
            // context and the info object as given, null included.
            UpLoadPay.getInstance().upLoadNativeShow(ReadActivity.this, info);
        }

        @Override
        public void onNativeAdClick(@Nullable HhInfo info) { //上报点击
            UpLoadPay.getInstance().upLoadNativeClick(ReadActivity.this, info);
        }

        @Override
        public void onFeedAdClick(@Nullable TTFeedAd ad, @Nullable RectF area) {
            // A click inside the drawn feed ad becomes a click on flAdView, the view that
            // onFeedAdBind registers with the ad SDK, so the SDK's own click handling runs for it.
            flAdView.performClick();                // 模拟点击事件
        }

        @Override
        public void onFeedAdBind(@Nullable TTFeedAd feedAd) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // flAdView is the only click view and the creative list stays empty. Nothing
                    // is registered when the ad is null.
                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(flAdView);
                    ArrayList<View> creativeViews = new ArrayList<>();
                    if (feedAd != null) {
                        feedAd.registerViewForInteraction(flAdView, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, TTNativeAd ad) {
                                if (ad != null) {
                                    Logger.e("广告" + ad.getTitle() + "被点击");
                                    // After a logged click, the current chapter is reloaded 500 ms
                                    // later. chapterLoaded is cleared inside the posted task so
                                    // that loadChapter is not skipped.
                                    AdLogger.INSTANCE.send(3, 8, 1, 6, book.book_id, 1, 1);
                                    tvRefresh.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            chapterLoaded = false;
                                            loadChapter(currentChapter); //loadChapter 一次
                                        }
                                    }, 500);
                                }
                            }

                            @Override
                            public void onAdCreativeClick(View view, TTNativeAd ad) {
                                if (ad != null) {
                                    // Creative clicks log the same arguments and schedule the same
                                    // delayed reload as plain clicks, but write no log line.
                                    AdLogger.INSTANCE.send(3, 8, 1, 6, book.book_id, 1, 1);
                                    tvRefresh.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            chapterLoaded = false;
                                            loadChapter(currentChapter); //loadChapter 一次
                                        }
                                    }, 500);
                                }
                            }

                            @Override
                            public void onAdShow(TTNativeAd ad) {
                                if (ad != null) {
                                    Logger.e("广告" + ad.getTitle() + "展示");
                                    // Shows are logged only for a non-null ad, with a different
                                    // first argument from the click log.
                                    AdLogger.INSTANCE.send(2, 8, 1, 6, book.book_id, 1, 1);
                                }
                            }
                        });
                    }
                }
            });
        }
    };
    /**
     * When true, speech event type 5 restarts speech instead of resuming it; that handler resets
     * the flag to false.
     */
    boolean speakRestart = false; //重新语音阅读的标识
    /**
     * Minutes counted by the rest timer while ad polling is enabled. The value is also passed to
     * the exit dialog in finish.
     */
    int readMinutes = 0;


    /**
     * 小憩弹框计时
     */
    private Timer restTimer;

    /**
     * 小憩弹框
     */
    boolean restDialogPending;


    /**
     * Launches like start, then stores the parsed chapter id in targetChapterId for setCatalog to
     * match against catalog _id values. parseInt throws on a string that is not a number.
     */
    public static void startWithChapter(Context context, Books.Book book, String sourceFrom, String fast) {
        start(context, book, sourceFrom);
        targetChapterId = Integer.parseInt(fast);
    }

    /**
     * Opens at chapter 0, which onCreate turns into the saved read progress.
     */
    public static void start(Context context, Books.Book book, String sourceFrom) {
        startRead(context, book, 0, sourceFrom);
    }

    private static String sourceFrom = "";

    /**
     * Shared launch path. It drops null books and repeat calls within two seconds, and saves a
     * positive chapter as read progress. For positive book ids it records history off the main
     * thread, moves a shelved book to the front after one second, and then starts the activity.
     * The context must be an Activity because of the cast used for the transition.
     */
    public static void startRead(Context context, final Books.Book book, int fast,
                                 String sourceFrom) {
        if (book == null) return;
        // 2秒内重复打开忽略
        if (System.currentTimeMillis() - lastStartTime < 2 * 1000) return;
        lastStartTime = System.currentTimeMillis();
        Logger.e("========>>> " + book.book_name + "   作者：" + book.author_name);
        ReadActivity.sourceFrom = sourceFrom;

        if (fast > 0) {
            // Saved with start and end offsets of 0, so loadChapter later opens that chapter from
            // its beginning.
            ReadRecordManager.getInstance().saveReadProgress(book.book_id, fast, 0, 0);
        }
        if (book.book_id > 0) {
            Observable.just("").map(new Func1<String, String>() {
                @Override
                public String call(String s) {
                    History history = new History();
                    history.setBook_id(book.book_id);
                    history.setSource_id(book.source_id);
                    history.setBook_name(book.book_name);
                    history.setAuthor(book.author_name);
                    history.setState(book.book_is_action ? 1 : 0);
                    history.setCate_name(book.category_name);
                    history.setCate_id(book.category_id);
                    history.setCover(book.book_cover);
                    history.setIntro(book.book_brief);
                    // History read time is stored in whole seconds: 12,345,678 ms becomes 12,345.
                    history.setRead_time((long) (System.currentTimeMillis() * 0.001));
                    history.setState_local(0);
                    HistoryManager.INSTANCE.saveOrUpdate(history);
                    return "";
                }
            }).subscribeOn(Schedulers.io())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {

                        }
                    });
        }

        // contains and remove rely on Books.Book equality. The reorder runs on a new thread after
        // a one-second sleep, putting this book first, and then posts a shelf update.
        if (XsApp.getInstance().getBookList().contains(book)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1 * 1000);
                        XsApp.getInstance().getBookList().remove(book);
                        XsApp.getInstance().getBookList().add(0, book);
                        EventPoster.postUpdateShuJia();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        context.startActivity(new Intent(context, ReadActivity.class)
                .putExtra(EXTRA_BOOK, book)
                .putExtra(EXTRA_CHAPTER, fast));
        ((Activity) context).overridePendingTransition(R.anim.stay_1, R.anim.stay_1);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // book and currentChapter are read before super.onCreate. Any exception here is swallowed,
        // which can leave book null; initDatas and later code dereference it without a check.
        try {
            book = (Books.Book) getIntent().getSerializableExtra(EXTRA_BOOK);
            if (book == null && savedInstanceState != null) {
                book = (Books.Book) savedInstanceState.getSerializable(EXTRA_BOOK);
            }
            //可能为负数,为负时加上章节总数为正加上章节数目
            currentChapter = getIntent().getIntExtra(EXTRA_CHAPTER, 0);
            // Chapter 0 means no explicit chapter, so the first element of the saved progress, the
            // chapter, is used instead.
            if (currentChapter == 0) {
                currentChapter = ReadRecordManager.getInstance().getReadProgress(book.book_id)[0];
            }
            XsApp.getInstance().trackEvent(StatEventNames.ranking, book.book_name + "-" + book.book_id);
        } catch (Exception e) {
        }
        // The rest timer starts before super.onCreate, so minute counting begins as soon as the
        // screen is created, and it runs until onDestroy cancels it.
        startRestTimer(); //调用记录时间
        PrefsManager.setLastReadBook(book);
        // Marks the reader as the last screen until onDestroy clears it; the main screen reopens it.
        SPUtils.getInstance().put("lastAct", "ReadActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Books.Book newBook = (Books.Book) getIntent().getSerializableExtra(EXTRA_BOOK);
        // A book that is not equal to the current one recreates the activity, which runs onCreate
        // again with the intent just set. The same book only jumps to the requested chapter and
        // hides the menu.
        if (!newBook.equals(book)) {
            recreate();
            return;
        }
        currentChapter = getIntent().getIntExtra(EXTRA_CHAPTER, 0);
        if (currentChapter == 0) {
            currentChapter = ReadRecordManager.getInstance().getReadProgress(newBook.book_id)[0];
        } else if (currentChapter < 0) { //负数
            // A negative chapter counts from the current catalog: with 30 chapters, -1 gives 30 +
            // (-1) + 1 = 30.
            currentChapter = catalogList.size() + currentChapter + 1;
        }
        chapterLoaded = false;
        loadChapter(currentChapter); //loadChapter 一次
        hideMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the book lets onCreate fall back to it when the intent carries no book extra.
        if (book != null) outState.putSerializable(EXTRA_BOOK, book);
    }

    @Override
    public int getLayoutId() {
        // Besides returning the layout id, this starts speech initialization and applies the
        // eye-shield overlay from the stored preference.
        SpeechHelper.init();
        updateEyeShield();
        return R.layout.activity_read;
    }

    @Override
    public void configViews() {
        // Binds every view field first, because initClickListeners, CatalogDialog creation and the
        // click handler below all use these fields.
        flAdView = (FrameLayout) this.findViewById(R.id.flAdView);
        llLoadFail = (LinearLayout) this.findViewById(R.id.llLoadFail);
        tvRefresh = (TextView) this.findViewById(R.id.tvRefresh);
        tvResearch = (TextView) this.findViewById(R.id.tvResearch);
        ivBack = (ImageView) this.findViewById(R.id.ivBack);
        flReadWidget = (FrameLayout) this.findViewById(R.id.flReadWidget);
        llBookReadTop = (LinearLayout) this.findViewById(R.id.llBookReadTop);
        flTopContent = (FrameLayout) this.findViewById(R.id.flTopContent);
        tvBookReadTocTitle = (TextView) this.findViewById(R.id.tvBookReadTocTitle);
        ivBookReadMode = (ImageView) this.findViewById(R.id.tvBookReadMode);
        readProfitView = (ReadProfitView) this.findViewById(R.id.readProfitView);
        llBookReadToc = (LinearLayout) this.findViewById(R.id.llBookReadToc);
        llBookReadBottom = (LinearLayout) this.findViewById(R.id.llBookReadBottom);
        rlBookReadRoot = (RelativeLayout) this.findViewById(R.id.rlBookReadRoot);
        tvDownloadProgress = (TextView) this.findViewById(R.id.tvDownloadProgress);
        rlReadAaSet = (LinearLayout) this.findViewById(R.id.rlReadAaSet);
        seekbarLightness = (SeekBar) this.findViewById(R.id.seekbarLightness);
        rlReadMark = (LinearLayout) this.findViewById(R.id.rlReadMark);
        lvMark = (RecyclerView) this.findViewById(R.id.lvMark);
        tvEyeshield = (TextView) this.findViewById(R.id.tv_eyeshield);
        gvTheme = (RecyclerView) this.findViewById(R.id.gvTheme);
        ivFullScreenMenu = (ImageView) this.findViewById(R.id.iv_full_screen_menu);
        ivLoading = (ImageView) this.findViewById(R.id.ivLoading);
        llLoading = (LinearLayout) this.findViewById(R.id.llLoading);
        ImageLoader.loadImage(ivLoading, R.mipmap.gif_transcoding);
        tvLoading = (TextView) this.findViewById(R.id.tvLoading);

        tvFontSet = (TextView) this.findViewById(R.id.tvFontSet);
        tvPage = (TextView) this.findViewById(R.id.tvPage);
        tvEmulation = (TextView) this.findViewById(R.id.tvEmulation);
        tvScroll = (TextView) this.findViewById(R.id.tvScroll);//滚动
        tvUpDown = (TextView) this.findViewById(R.id.tvUpDown);//上下
        tvNoAnim = (TextView) this.findViewById(R.id.tvNoAnim);//无动画

        initClickListeners();//注册点击事件
        catalogDialog = new CatalogDialog(this);
        flReadWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMenu();
            }
        });
        // 模块4控制缓存章节入口
        if (XsApp.getInstance().getSysInitBean() != null) {
            // Only module id 4 is read: is_open equal to 1 shows the cache-chapter button, and any
            // other value hides it. If several entries carry id 4, the last one decides. Without
            // init data the button keeps its layout visibility.
            List<OpenStatusBean> openStatus = XsApp.getInstance().getSysInitBean().getOpen_status();
            if (openStatus != null) {
                for (int i = 0; i < openStatus.size(); i++) {
                    OpenStatusBean openStatusBean = openStatus.get(i);
                    if (openStatusBean.getModule_id() == 4) {
                        if (openStatusBean.is_open() == 1) {
                            findViewById(R.id.tvCacheChapter).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.tvCacheChapter).setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void initDatas() {
        // The banner slot height is one sixth of the screen width: a screen 1080 px wide gives 180
        // px.
        flTopContent.getLayoutParams().height = ScreenUtils.getScreenWidth() / 6; //广告位高度

        loadBannerAd();
        AdManager.INSTANCE.preLoadTTChapterBottomFeed(this);
        // source_status 1 selects the plain loading text and sets the book name as title. Other
        // values show the transcoding text and leave the title unset.
        tvLoading.setText(book.source_status == 1 ? "正在加载中..." : "在线转码中...");
        if (book.source_status == 1 && !TextUtils.isEmpty(book.book_name))
            tvBookReadTocTitle.setText(book.book_name);
        readTheme = ReadRecordManager.getInstance().getReadTheme();
        ThemeManager.applyTheme(rlBookReadRoot, readTheme, true);
        // A collection refresh is posted one second after setup, and another one is posted in
        // onDestroy.
        tvBookReadTocTitle.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventPoster.postRefreshCollection();
            }
        }, 1000);
        try {
            loadCatalog();
        } catch (Exception e) {

        }
    }


    private void loadBannerAd() {
        // Without an ad config for the read banner, the top slot is emptied and no request is
        // made.
        if (AppUtils.INSTANCE.getAdBean(AdPostion.READ_BANNER) == null) {
            flTopContent.removeAllViews();
            return;
        }
        TTAdSdk.getAdManager().createAdNative(this)
                .loadBannerAd(new AdSlot.Builder()
                        .setCodeId(AppUtils.INSTANCE.getAdUnitId(AdPostion.READ_BANNER))
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(640, 100)
                        .build(), new TTAdNative.BannerAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // Load errors are only logged; the slot keeps whatever it showed before.
                        AdLogger.INSTANCE.send(1, 11, 1, 2, book.book_id, 1, 0);
                    }

                    @Override
                    public void onBannerAdLoad(TTBannerAd ttBannerAd) {
                        // The banner rotates every 30 seconds. Picking a dislike reason calls this
                        // same method, which requests a fresh banner or clears the slot if the
                        // config is gone.
                        ttBannerAd.setSlideIntervalTime(30 * 1000);
                        ttBannerAd.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                            @Override
                            public void onSelected(int position, String value) {
                                loadBannerAd();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        View bannerView = ttBannerAd.getBannerView();
                        if (bannerView != null) {
                            AdLogger.INSTANCE.send(1, 11, 1, 2, book.book_id, 1, 1);
                            flTopContent.removeAllViews();
                            flTopContent.addView(bannerView);
                            ttBannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, int type) {
                                    // 每个广告 view 只上报一次点击
                                    if (view.getTag(R.id.tag_click) == null) {
                                        AdLogger.INSTANCE.send(3, 11, 1, 2, book.book_id, 1, 1);
                                        view.setTag(R.id.tag_click, 1);
                                    }
                                }

                                @Override
                                public void onAdShow(View view, int type) {
                                    // Shows are reported once per banner view through the tag_show
                                    // tag, in the same way as clicks through tag_click.
                                    if (view.getTag(R.id.tag_show) == null) {
                                        AdLogger.INSTANCE.send(2, 11, 1, 2, book.book_id, 1, 1);
                                        view.setTag(R.id.tag_show, 1);
                                    }
                                }
                            });
                        }
                    }
                });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // readStartTime is static and only set here when it is zero, so later starts keep the
        // first recorded time. reportReadTime measures the session from it.
        if (readStartTime == 0) {
            readStartTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume records the time, resumes the page view and applies the full-screen button,
        // keep-screen-on and orientation preferences. It then re-hides the bars if the menu was
        // hidden and refreshes the font label.
        resumeTime = System.currentTimeMillis();
        if (readView != null) readView.resume();
        if (ReadRecordManager.getInstance().isFullScreenMenu()) {
            ivFullScreenMenu.setVisibility(View.VISIBLE);
        } else {
            ivFullScreenMenu.setVisibility(View.GONE);
        }
        if (PrefsManager.isKeepScreenOn()) {
            ScreenUtils.keepScreenOn(this, true);
        }
        if (PrefsManager.isLockPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        if (menuHidden) hideMenuImmediately();
        if (reloadOnResume) {
            reloadOnResume = false;
            loadCatalog();
        }
        updateFontName();
    }

    private void loadCatalog() {
        // The cached list is applied at once if it is non-empty. Then the book's chapter_list
        // string is decoded and parsed on an IO thread and handled on the main thread. A failed
        // decode or an empty chapter_list falls back to requestCatalog. loadCatalog must return a
        // non-null list, since its size is read directly here and in the callback.
        List<BookCatalogs.BookCatalog> list = BookCacheManager.getInstance().loadCatalog(book.book_id);
        if (list.size() != 0) {
            setCatalog(list);
        }
        String catalog = book.chapter_list;
        if (!TextUtils.isEmpty(catalog)) {
            Observable.just(catalog).map(new Func1<String, List<BookCatalogs.BookCatalog>>() {
                @Override
                public List<BookCatalogs.BookCatalog> call(String s) {
                    List<BookCatalogs.BookCatalog> list = null;
                    String catalog = BookApi.getInstance().decodeCatalog(s);
                    if (!TextUtils.isEmpty(catalog)) {
                        list = new Gson().fromJson(catalog, new TypeToken<List<BookCatalogs.BookCatalog>>() {
                        }.getType());
                    }
                    return list;
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<BookCatalogs.BookCatalog>>() {
                        @Override
                        public void call(List<BookCatalogs.BookCatalog> s) {
                            if (s != null) {
                                // Equal sizes count as the same catalog, so a parsed list with the
                                // same chapter count as the cache is neither applied nor saved.
                                if (list.size() != s.size()) {
                                    setCatalog(s);
                                    BookCacheManager.getInstance().saveCatalog(book.book_id, s);
                                }
                            } else {
                                requestCatalog();
                            }
                        }
                    });
        } else {
            requestCatalog();
        }
    }

    private void requestCatalog() {
        // The network catalog is applied and cached only when it is non-empty and its size differs
        // from catalogList. A null or empty result leaves the screen as it is.
        BookApi.getInstance().getCatalogs(Integer.valueOf(book.book_id))
                .subscribe(new ResponseSubscriber<BookCatalogs>() {
                    @Override
                    public void onSuccess(BookCatalogs bookCatalogs) {
                        List<BookCatalogs.BookCatalog> result = bookCatalogs.result;
                        if (result != null && !result.isEmpty()) {
                            if (catalogList.size() != result.size()) {
                                setCatalog(result);
                                BookCacheManager.getInstance().saveCatalog(book.book_id, result);
                            }
                        }
                    }
                });

    }

    private void updateFontName() {
        // The font loads asynchronously. The callback sets the button's typeface and its label,
        // which is the font's display name followed by '>'.
        String fontName = FontManager.INSTANCE.getCurrentFont();
        FontManager.INSTANCE.loadFont(fontName,
                new Function1<Typeface, Unit>() {
                    @Override
                    public Unit invoke(Typeface typeface) {
                        tvFontSet.setTypeface(typeface);
                        tvFontSet.setText(FontManager.INSTANCE.getName(fontName) + ">");
                        return null;
                    }
                });

    }

    private void highlightPageMode(int mode) {
        // All five mode labels are greyed first, then the label for the given mode is colored. Any
        // mode outside 1 to 4 highlights the no-animation label.
        tvPage.setTextColor(Color.parseColor("#aaaaaa"));
        tvEmulation.setTextColor(Color.parseColor("#aaaaaa"));
        tvScroll.setTextColor(Color.parseColor("#aaaaaa"));
        tvUpDown.setTextColor(Color.parseColor("#aaaaaa"));
        tvNoAnim.setTextColor(Color.parseColor("#aaaaaa"));
        if (mode == 1) {
            tvPage.setTextColor(Color.parseColor("#397DFB"));
        } else if (mode == 2) {
            tvEmulation.setTextColor(Color.parseColor("#397DFB"));
        } else if (mode == 3) {
            tvScroll.setTextColor(Color.parseColor("#397DFB"));
        } else if (mode == 4) {
            tvUpDown.setTextColor(Color.parseColor("#397DFB"));
        } else {
            tvNoAnim.setTextColor(Color.parseColor("#397DFB"));
        }
    }

    /**
     * One-shot chapter id from startWithChapter. setCatalog converts it to a 1-based position and
     * resets it to 0 whether or not a match was found.
     */
    private static int targetChapterId;

    public void setCatalog(List<BookCatalogs.BookCatalog> list) {
        // catalogList is cleared even when the new list is null or empty. In that case nothing
        // else is rebuilt, and only the page-mode highlight is refreshed.
        catalogList.clear();
        if (list != null && !list.isEmpty()) {
            catalogList.addAll(list);
            if (targetChapterId != 0) {
                for (int i = 0; i < list.size(); i++) {
                    // Matching is by catalog _id, and the chapter becomes the 1-based position: a
                    // match at index 7 gives chapter 8.
                    if (targetChapterId == list.get(i)._id) {
                        currentChapter = i + 1;
                        break;
                    }
                }
                targetChapterId = 0;
            }
            // A negative chapter counts from the end of the freshly loaded list. With 50
            // chapters, -2 gives 50 - 2 + 1 = 49; past the start it gives chapter 1.
            if (currentChapter < 0) { //负数时
                currentChapter = Math.max(1, catalogList.size() + currentChapter + 1);
            }
            // Order matters. The catalog dialog, the settings (which create themeAdapter), the
            // bookmark list and the page view are rebuilt before loadChapter. initReadView calls
            // applyReadTheme, which uses themeAdapter, so initSettings must run before it.
            chapterCount = catalogList.size();
            chapterLoaded = false;
            initCatalogDialog();
            initSettings();
            initBookMarkList();
            initReadView();
            // A chapter past the end, such as 60 in a 50-chapter catalog, is clamped to 50. The
            // menu is shown, and the catalog opens through a posted click on the catalog entry.
            if (currentChapter > chapterCount) {
                showMenu();
                currentChapter = chapterCount;
                catalogDialog.getAdapter().setCurrentChapter(currentChapter);
                catalogDialog.scrollToChapter(currentChapter);
                llBookReadToc.post(new Runnable() {
                    @Override
                    public void run() {
                        llBookReadToc.performClick();
                    }
                });
            }
            loadChapter(currentChapter); //loadChapter 一次
            updateDownloadProgress(null);
            // The current chapter's name is stored under the same Read_Book_ key that
            // updateChapterHint writes.
            if (currentChapter > 0 && currentChapter <= catalogList.size()) {
                SPUtils.getInstance().put("Read_Book_" + book.book_id,
                        catalogList.get(currentChapter - 1).chapter_name);
            }
        }
        highlightPageMode(PrefsManager.getPageMode());
    }

    private void initCatalogDialog() {
        // Picking an entry closes the dialog and takes the picked position as the chapter. It
        // clears chapterLoaded so the load runs, then hides the menu.
        catalogDialog.getAdapter().setData(book.book_id, currentChapter, catalogList);
        catalogDialog.getAdapter().setOnItemClick(new Function2<Dialog, Integer, Unit>() {
            @Override
            public Unit invoke(Dialog dialog, Integer position) {
                dialog.dismiss();
                currentChapter = position;
                catalogDialog.getAdapter().setCurrentChapter(currentChapter);
                catalogDialog.scrollToChapter(currentChapter);
                chapterLoaded = false;
                loadChapter(currentChapter); //loadChapter 一次
                hideMenu();
                return null;
            }
        });
    }

    private void initBookMarkList() {
        lvMark.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        bookMarkAdapter = new BookMarkAdapter(this);
        bookMarkAdapter.setOnBookMarkClick(new Function1<BookMarkBean, Unit>() {
            @Override
            public Unit invoke(BookMarkBean bookMarkBean) {
                // A bookmark restores chapter, start and end offsets through the page view's
                // setPosition rather than through loadChapter, so chapterLoaded is left untouched.
                if (readView != null) {
                    readView.setPosition(new int[]{bookMarkBean.getChapter(), bookMarkBean.getStartPos()
                            , bookMarkBean.getEndPos()});
                }
                hideMenu();
                return null;
            }
        });
        lvMark.setAdapter(bookMarkAdapter);
    }

    private void initSettings() {
        // The bar spans 0 to 100 and starts at the stored brightness. The listener is attached
        // before setProgress, but it only acts on user changes.
        seekbarLightness.setMax(100);
        seekbarLightness.setOnSeekBarChangeListener(new BrightnessSeekListener());
        seekbarLightness.setProgress(ReadRecordManager.getInstance().getBrightness());
        gvTheme.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        // The spacing decoration is added only once per activity, because addItemDecoration
        // stacks, and each catalog reload runs this method again. The first item gets 10 dp on its
        // left and every item 10 dp on its right.
        if (themeDecoration == null) {
            themeDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.left = ScreenUtils.dpToPx(10f);
                    }
                    outRect.right = ScreenUtils.dpToPx(10f);
                }
            };
            gvTheme.addItemDecoration(themeDecoration);
        }

        // A new adapter is built on every call, holding the theme list for the current theme, with
        // the current theme selected.
        themeAdapter = new ThemeAdapter(this);
        themeAdapter.setData(ThemeManager.getThemes(readTheme));
        themeAdapter.setSelected(readTheme);
        gvTheme.setAdapter(themeAdapter);
        themeAdapter.setOnThemeClick(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer i) {
                // 5 为自定义颜色
                if (i == ThemeManager.CUSTOM) {
                    // The custom theme hides the settings panel and opens a color picker seeded
                    // with the stored custom background color.
                    hideViews(new View[]{rlReadAaSet});
                    AmbilWarnaDialog.OnAmbilWarnaListener listener
                            = new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void a(AmbilWarnaDialog dialog, int color, int tag) {
                            // Picks are ignored in night mode. Tag 0 applies the color as the
                            // background with the custom theme. Any other tag stores it as the
                            // text color and gives it to the page view for both body and title.
                            if (!PrefsManager.isNightMode()) {
                                if (tag == 0) {
                                    changeTheme(i);
                                    ReadRecordManager.getInstance().setCustomBgColor(color);
                                    applyReadTheme();
                                } else {
                                    Log.e("color", "" + color);
                                    ReadRecordManager.getInstance().setCustomTextColor(color);
                                    if (readView != null) {
                                        readView.setTextColor(color, color);
                                    }
                                }
                            }
                        }

                        @Override
                        public void a(AmbilWarnaDialog dialog) {
                            // This callback switches to theme 3 with a white background and stores
                            // and applies the day text and title colors.
                            changeTheme(3);
                            ReadRecordManager.getInstance().setCustomBgColor(Color.WHITE);
                            applyReadTheme();
                            ReadRecordManager.getInstance().setCustomTextColor(ContextCompat.getColor(ReadActivity.this, R.color.chapter_content_day));
                            if (readView != null) {
                                readView.setTextColor(ContextCompat.getColor(ReadActivity.this, R.color.chapter_content_day),
                                        ContextCompat.getColor(ReadActivity.this, R.color.chapter_title_day));
                            }
                        }

                        @Override
                        public void b(AmbilWarnaDialog dialog) {
                        }
                    };
                    new AmbilWarnaDialog(ReadActivity.this,
                            ReadRecordManager.getInstance().getCustomBgColor(), listener).show();
                } else {
                    // Any built-in theme is stored and then applied at once.
                    changeTheme(i);
                    applyReadTheme();
                }
                return null;
            }
        });
        // The eye-shield label is red while the mode is on and grey while it is off, matching the
        // toggle in onClick.
        if (PrefsManager.isEyeShield()) {
            tvEyeshield.setTextColor(Color.parseColor("#ff0000"));
        } else {
            tvEyeshield.setTextColor(Color.parseColor("#aaaaaa"));
        }
    }

    /**
     * Stores the theme and lets an existing read-more dialog restyle itself. Callers follow with
     * applyReadTheme to repaint the screen.
     */
    private void changeTheme(int theme) {
        ReadRecordManager.getInstance().setReadTheme(theme);
        if (readMoreDialog != null) {
            readMoreDialog.readThemeChange();
        }
    }

    private void initReadView() {
        BookBean bookBean = new BookBean(book.source_status, book.source_id, book.book_id, book.book_from_id, catalogList);
        bookBean.setBook(book);
        bookBean.setSourceFrom(sourceFrom);
        // Page mode 1 is paper, 2 emulation, 3 flow, 4 vertical paper and 5 (or any other) the
        // origin view. Each setCatalog builds a new view and replaces the old one in flReadWidget.
        if (PrefsManager.getPageMode() == 2) {
            readView = new EmulationReadView(this, bookBean, readViewListener);
        } else if (PrefsManager.getPageMode() == 1) {
            readView = new PaperReadView(this, bookBean, readViewListener);
        } else if (PrefsManager.getPageMode() == 3) {
            readView = new FlowReadView(this, bookBean, readViewListener);
        } else if (PrefsManager.getPageMode() == 4) {
            readView = new VerticalPaperReadView(this, bookBean, readViewListener);
        } else {
            readView = new OriginReadView(this, bookBean, readViewListener);
        }
        applyReadTheme();
        flReadWidget.removeAllViews();
        flReadWidget.addView(readView);
        // The receiver is created and registered only once, for battery changes and minute ticks;
        // onDestroy unregisters it.
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            registerReceiver(batteryReceiver, intentFilter);
        }
    }

    /**
     * @param newChapter 改变章节
     */
    public synchronized void loadChapter(int newChapter) {
        // The method only acts while chapterLoaded is false and then sets it, so a second call
        // before the flag is cleared does nothing. Saved offsets are used only when newChapter
        // equals the saved chapter: saved {12, 300, 800} with chapter 12 gives {300, 800}, and any
        // other chapter gives {0, 0}.
        if (!chapterLoaded) {
            hideMenuImmediately();
            chapterLoaded = true;
            currentChapter = newChapter;
            int[] readCursor = ReadRecordManager.getInstance().getReadProgress(book.book_id);
            int[] pos;
            // 只有记录的章节才恢复阅读位置
            if (currentChapter == readCursor[0]) {
                pos = new int[]{readCursor[1], readCursor[2]};
            } else {
                pos = new int[]{0, 0};
            }
            if (readView != null) {
                readView.loadChapter(currentChapter, pos);
            }
        }
    }

    /**
     * Moves the bars off screen without animation. The work is posted to the top bar's queue and
     * reads the views' current heights and widths there. The mode button shifts right by 1.4 times
     * its width, so 100 px gives 140 px.
     */
    private synchronized void hideMenuImmediately() {
        menuHidden = true;
        llBookReadTop.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (llBookReadTop != null && llBookReadBottom != null && ivBookReadMode != null) {
                        llBookReadTop.setTranslationY(-llBookReadTop.getHeight());
                        llBookReadBottom.setTranslationY(llBookReadBottom.getHeight());
                        ivBookReadMode.setTranslationX((float) (ivBookReadMode.getWidth() * 1.4));
                    }
                    ImmersionBar
                            .with(ReadActivity.this)
                            .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                            .init();
                } catch (Exception e) {

                }
                hideViews(tvDownloadProgress, rlReadAaSet, rlReadMark);
            }
        });
    }

    /**
     * Animated hide over 300 ms to the same offsets that hideMenuImmediately uses. The profit view
     * becomes visible when the animation ends, and the floating menu button appears when
     * full-screen menu is on. Exceptions are swallowed.
     */
    private synchronized void hideMenu() {
        try {
            menuHidden = true;
            if (ReadRecordManager.getInstance().isFullScreenMenu()) {
                ivFullScreenMenu.setVisibility(View.VISIBLE);
            }
            hideViews(tvDownloadProgress, rlReadAaSet, rlReadMark);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(llBookReadTop, "translationY", 0, -llBookReadTop.getHeight());
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(llBookReadBottom, "translationY", 0, llBookReadBottom.getHeight());
            ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(ivBookReadMode, "translationX", 0, (float) (ivBookReadMode.getWidth() * 1.4));
            AnimatorSet animatorSet = new AnimatorSet().setDuration(300);
            animatorSet.play(objectAnimator).with(objectAnimator2).with(objectAnimator3);
            animatorSet.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(@Nullable Animator animator) {
                    super.onAnimationEnd(animator);
                    readProfitView.setVisibility(View.VISIBLE);
                }
            });
            animatorSet.start();
            ImmersionBar
                    .with(this)
                    .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                    .init();
        } catch (Exception e) {

        }
    }

    /**
     * 重置顶部栏位置
     */
    private synchronized void resetTopBar() {
        // Puts only the top bar back at translation 0 and hides the navigation bar. The bottom
        // bar, the mode button and menuHidden stay as they are.
        llBookReadTop.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (llBookReadTop != null) {
                        llBookReadTop.setTranslationY(0);
                    }
                    ImmersionBar
                            .with(ReadActivity.this)
                            .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                            .init(); //不显示底部navigationBar
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Slides the bars from their current offsets back to 0 over 300 ms, so a half-finished hide
     * reverses from where it stopped. The download progress label is refreshed when the animation
     * ends.
     */
    private synchronized void showMenu() {
        try {
            menuHidden = false;
            ObjectAnimator objectAnimator = ObjectAnimator
                    .ofFloat(llBookReadTop, "translationY", llBookReadTop.getTranslationY(), 0);
            ObjectAnimator objectAnimator2 = ObjectAnimator
                    .ofFloat(llBookReadBottom, "translationY", llBookReadBottom.getTranslationY(), 0);
            ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(ivBookReadMode, "translationX", ivBookReadMode.getTranslationX(), 0);
            AnimatorSet animatorSet = new AnimatorSet().setDuration(300);
            animatorSet.play(objectAnimator).with(objectAnimator2).with(objectAnimator3);
            animatorSet.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    updateDownloadProgress(null);
                }
            });
            animatorSet.start();
            ImmersionBar
                    .with(this)
                    .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                    .init(); //不显示底部navigationBar
        } catch (Exception e) {
        }
    }

    /**
     * 切换菜单显示
     */
    private synchronized void toggleMenu() {
        if (!menuHidden) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    private void initClickListeners() {
        // Every listed view is dispatched by id in onClick.
        readProfitView.setOnClickListener(this);
        findViewById(R.id.tvRefresh).setOnClickListener(this);
        findViewById(R.id.tvResearch).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvCacheChapter).setOnClickListener(this);
        findViewById(R.id.iv_more_menu).setOnClickListener(this);
        findViewById(R.id.tvBookSpeakRead).setOnClickListener(this);
        findViewById(R.id.tvBookReadMode).setOnClickListener(this);
        findViewById(R.id.tvBookReadSettings).setOnClickListener(this);
        findViewById(R.id.tvBookMark).setOnClickListener(this);
        findViewById(R.id.llBookReadToc).setOnClickListener(this);
        findViewById(R.id.ivBrightnessMinus).setOnClickListener(this);
        findViewById(R.id.ivBrightnessPlus).setOnClickListener(this);
        findViewById(R.id.tvFontsizeMinus).setOnClickListener(this);
        findViewById(R.id.tvFontsizePlus).setOnClickListener(this);
        findViewById(R.id.tvHightsizeMinus).setOnClickListener(this);
        findViewById(R.id.tvHightsizePlus).setOnClickListener(this);
        findViewById(R.id.tvClear).setOnClickListener(this);
        findViewById(R.id.tv_more_settings).setOnClickListener(this);
        findViewById(R.id.tvChapterError).setOnClickListener(this);
        findViewById(R.id.tv_eyeshield).setOnClickListener(this);
        findViewById(R.id.tvAddMark).setOnClickListener(this);
        findViewById(R.id.iv_full_screen_menu).setOnClickListener(this);
        findViewById(R.id.tvFontSet).setOnClickListener(this);
        findViewById(R.id.tvPage).setOnClickListener(this);
        findViewById(R.id.tvEmulation).setOnClickListener(this);
        findViewById(R.id.tvScroll).setOnClickListener(this);
        findViewById(R.id.tvUpDown).setOnClickListener(this);
        findViewById(R.id.tvNoAnim).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Search opens first, and the reader closes 500 ms later through closeRead, which
            // skips the exit dialog that finish shows.
            case R.id.tvResearch:
                SearchActivity.start(this, book.book_name, 6, true);
                tvResearch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeRead(null);
                    }
                }, 500);
                break;
            case R.id.ivBack:
                // finish is overridden: logged-in users get the exit dialog, and others close
                // directly.
                finish();
                XsApp.getInstance().trackEvent(StatEventNames.readerPage, StatEventNames.backToParent);
                break;
            case R.id.ivBrightnessMinus:
                // Brightness moves in steps of 2 while auto brightness is off. Minus needs a value
                // above 2, so 3 goes to 1. Plus needs a value below 99, so 98 reaches 100.
                int progress2 = ReadRecordManager.getInstance().getBrightness();
                if (progress2 > 2 && !ReadRecordManager.getInstance().isAutoBrightness()) {
                    seekbarLightness.setProgress(progress2 - 2);
                    ScreenUtils.setBrightness(progress2 - 2, this);
                    ReadRecordManager.getInstance().setBrightness(progress2 - 2);
                }
                break;
            case R.id.ivBrightnessPlus:
                int progress = ReadRecordManager.getInstance().getBrightness();
                if (progress < 99 && !ReadRecordManager.getInstance().isAutoBrightness()) {
                    seekbarLightness.setProgress(progress + 2);
                    ScreenUtils.setBrightness(progress + 2, this);
                    ReadRecordManager.getInstance().setBrightness(progress + 2);
                }
                break;
            case R.id.iv_full_screen_menu:
                showMenu();
                ivFullScreenMenu.setVisibility(View.GONE);
                return;
            case R.id.tvAddMark: {
                if (readView == null) return;
                // The read position is {chapter, start, end}. The title comes from the catalog
                // only for a chapter in range. A bookmark is saved only if this book has none with
                // the same headline.
                int[] pos = readView.getReadPos();
                BookMark mark = new BookMark();
                mark.chapter = pos[0];
                mark.startPos = pos[1];
                mark.endPos = pos[2];
                if (mark.chapter >= 1 && mark.chapter <= catalogList.size()) {
                    mark.title = catalogList.get(mark.chapter - 1).chapter_name;
                }
                mark.desc = readView.getHeadLine();
                if (!BookMarkManager.INSTANCE.hasBookMark(Integer.valueOf(book.book_id), readView.getHeadLine())) {
                    BookMarkBean bookMarkBean = new BookMarkBean(book.book_id, pos[0],
                            mark.title, pos[1], pos[2], readView.getHeadLine());
                    BookMarkManager.INSTANCE.saveBookMark(bookMarkBean);
                    ToastUtil.show("添加书签成功");
                    refreshBookMarks(); //加载数据
                } else {
                    ToastUtil.show("书签已存在");
                }
                trackEvent(StatEventNames.readerPage, StatEventNames.addBookmark);
                break;
            }
            case R.id.tvBookMark: {
                // The bookmark and settings panels toggle only while the bottom bar is shown, and
                // opening one closes the other.
                if (!chapterLoaded) {
                    ToastUtil.show("无数据，暂时无法操作");
                    return;
                }
                if (isViewShown(llBookReadBottom)) {
                    if (isViewShown(rlReadMark)) {
                        hideViews(rlReadMark);
                    } else {
                        hideViews(rlReadAaSet);
                        refreshBookMarks();
                        showViews(rlReadMark);
                    }
                }
                break;
            }
            case R.id.tvBookReadMode: {
                if (!chapterLoaded) {
                    ToastUtil.show("无数据，暂时无法操作");
                    return;
                }
                hideViews(rlReadAaSet, rlReadMark);
                // The new night flag is the inverse of the stored one, and XsApp.setNightMode
                // applies it.
                boolean night = !PrefsManager.isNightMode();
                if (night) {
                    trackEvent(StatEventNames.readerPage, StatEventNames.nightMode);
                } else {
                    trackEvent(StatEventNames.readerPage, StatEventNames.dayMode);
                }
                XsApp.setNightMode(night);
                break;
            }
            case R.id.tvBookReadSettings: {
                if (!chapterLoaded) {
                    ToastUtil.show("无数据，暂时无法操作");
                    return;
                }
                if (isViewShown(llBookReadBottom)) {
                    if (isViewShown(rlReadAaSet)) {
                        hideViews(rlReadAaSet);
                    } else {
                        showViews(rlReadAaSet);
                        hideViews(rlReadMark);
                    }
                }
                trackEvent(StatEventNames.readerPage, StatEventNames.settings);
                break;
            }
            case R.id.tvBookSpeakRead:
                if (!chapterLoaded) {
                    ToastUtil.show("无数据，暂时无法操作");
                    return;
                }
                // Speech is refused in mode 3, the flow view. With the engine ready and a page
                // view present, a configured listen-book video ad plays first when a network is
                // up; otherwise the listen screen opens directly. When the engine is not ready,
                // initialization starts if idle and the click is retried after one second,
                // repeating until ready.
                if (PrefsManager.getPageMode() == 3) {
                    ToastUtil.show("滚动模式不支持语音阅读");
                    return;
                }
                trackEvent(StatEventNames.readerPage, StatEventNames.listenBook);
                if (SpeechHelper.isReady()) {
                    if (readView != null) {
                        if (AppUtils.INSTANCE.getAdBean(AdPostion.VIDEO_LISTEN_BOOK) != null && (NetworkUtil.isWifiConnected(this) || NetworkUtil.isMobileConnected(this))) {
                            FullScreenVideoActivity.start(this, "listenBook", book
                                    .book_id);
                        } else {
                            ListenBookActivity.start(this, book);
                        }
                    }
                } else {
                    if (!SpeechHelper.isInitializing()) {
                        SpeechHelper.init();
                    }
                    // 语音初始化后再次尝试
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.tvBookSpeakRead).performClick();
                        }
                    }, 1000);
                }
                break;
            case R.id.iv_more_menu: {
                new MoreMenuWindow(this, view).addListener(new MoreMenuWindow.Listener() {
                    @Override
                    public void onFeedBack() {
                        // Feedback reads the cached catalog rather than catalogList and is skipped
                        // when the current chapter lies outside it.
                        List<BookCatalogs.BookCatalog> list = BookCacheManager.getInstance().loadCatalog(book.book_id);
                        if (currentChapter >= 1 && currentChapter <= list.size()) {
                            int chapterId = list.get(currentChapter - 1)._id;
                            DialogUtils.INSTANCE.showReportDialog(ReadActivity.this, book.book_id, chapterId);
                            trackEvent(StatEventNames.readerPage, StatEventNames.reportError);
                        }
                    }

                    @Override
                    public void onBookIntro() {
                        BookDetailActivity.start(ReadActivity.this, book.book_id, sourceFrom);
                    }

                    @Override
                    public void onShareListener() {
                    }
                }).show();
                trackEvent(StatEventNames.readerPage, StatEventNames.more);
                break;
            }
            case R.id.tvChapterError: { //错误反馈
                reportChapterError();
                break;
            }
            case R.id.tvCacheChapter: {
                trackEvent(StatEventNames.readerPage, StatEventNames.readCache);
                if (!chapterLoaded) {
                    ToastUtil.show("无数据，暂时无法操作");
                    return;
                }
                // Negative book ids are refused for download, and so is a catalog count of 0. The
                // settings panel is hidden before the dialog opens.
                if (book.book_id < 0) {
                    ToastUtil.show("本地导入书籍不能下载");
                    return;
                }
                hideViews(rlReadAaSet);
                if (chapterCount <= 0) {
                    ToastUtil.show("网络异常，暂时无法下载");
                    return;
                }
                showDownloadDialog();
                break;
            }
            case R.id.tvFontsizeMinus:
                // Font size is read in sp and moved by 1 between 12 and 26: minus only acts above
                // 12, plus only below 26.
                int size = ScreenUtils.pxToSp(ReadRecordManager.getInstance().getFontSize());
                if (size > 12 && readView != null) {
                    readView.setFontSize(ScreenUtils.dpToPx(size - 1));
                }
                break;
            case R.id.tvFontsizePlus:
                int size2 = ScreenUtils.pxToSp(ReadRecordManager.getInstance().getFontSize());
                if (size2 < 26 && readView != null) {
                    readView.setFontSize(ScreenUtils.dpToPx(size2 + 1));
                }
                break;
            case R.id.tvHightsizePlus:
                // Line spacing moves by 0.1: plus only acts while it is below 1.3, minus only
                // while it is above 0.5.
                if (PrefsManager.getLineSpace() < 1.3 && readView != null) {
                    readView.setLineSpace(PrefsManager.getLineSpace() + 0.1f);
                }
                break;
            case R.id.tvHightsizeMinus:
                if (PrefsManager.getLineSpace() > 0.5 && readView != null) {
                    readView.setLineSpace(PrefsManager.getLineSpace() - 0.1f);
                }
                break;
            case R.id.tvClear:
                // Removes every bookmark of this book and reloads the list.
                BookMarkManager.INSTANCE.remove(book.book_id);
                refreshBookMarks();
                trackEvent(StatEventNames.readerPage, StatEventNames.removeBookmark);
                break;

            case R.id.tvPage: //翻页类型
                changePageMode(1);
                trackEvent(StatEventNames.readerPage, StatEventNames.pageFlipPaper);
                break;
            case R.id.tvEmulation:
                changePageMode(2);
                trackEvent(StatEventNames.readerPage, StatEventNames.pageFlipSimulation);
                break;
            case R.id.tvScroll:
                changePageMode(3);
                trackEvent(StatEventNames.readerPage, StatEventNames.pageFlipScroll);//改为滚动
                break;
            case R.id.tvUpDown:
                changePageMode(4);
                trackEvent(StatEventNames.readerPage, StatEventNames.pageFlipVertical);
                break;
            case R.id.tvNoAnim:
                changePageMode(5);
                trackEvent(StatEventNames.readerPage, StatEventNames.pageFlipNone); //无动画
                break;
            case R.id.tvFontSet:
                hideMenu(); // .进入字体设置页面
                FontSettingsActivity.Companion.start(this);
                break;
            case R.id.tv_eyeshield: //护眼模式
                // Toggles the stored flag, the label color and the overlay together.
                if (PrefsManager.isEyeShield()) {
                    PrefsManager.setEyeShield(false);
                    tvEyeshield.setTextColor(Color.parseColor("#aaaaaa"));
                    updateEyeShield();
                } else {
                    PrefsManager.setEyeShield(true);
                    tvEyeshield.setTextColor(Color.parseColor("#ff0000"));
                    updateEyeShield();
                }
                break;
            case R.id.tvRefresh: {
                trackEvent(StatEventNames.readerPage, StatEventNames.refresh);
                // Nothing happens without a catalog or with a chapter below 1.
                if (catalogList.size() == 0 || currentChapter < 1) {
                    return;
                }
                // Only chapters with chapter_level 2 are fetched again, under the loading overlay.
                // Others just report success.
                if (catalogList.get(currentChapter - 1).chapter_level == 2) {
                    showLoading();
                    Map<String, String> map = new HashMap<>();
                    map.put("book_from_id", "" + book.book_from_id);
                    map.put("book_id", "" + book.book_id);
                    // The decode_key joins book_from_id, the chapter's from_volume_id and its
                    // from_chapter_id with dashes and appends a fixed suffix.
                    map.put("decode_key", book.book_from_id + "-" + catalogList.get(currentChapter - 1).from_volume_id + "-" + catalogList.get(currentChapter - 1).from_chapter_id + "000000000000000000000000");
                    map.put("chapter_id", "" + catalogList.get(currentChapter - 1)._id);
                    BookApi.getInstance().getChapter(book.source_status, map)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ResponseSubscriber<ChapterWrapper>() {
                                @Override
                                public void onSuccess(ChapterWrapper chapterWrapper) {
                                    // Only code 200 caches non-empty content and hides the fail
                                    // panel. Any onSuccess still reloads the current chapter with
                                    // chapterLoaded cleared. onFinish hides the loading overlay in
                                    // every outcome.
                                    if (chapterWrapper != null && chapterWrapper.code == 200) {
                                        if (!menuHidden) hideMenu();
                                        if (!TextUtils.isEmpty(chapterWrapper.rows.content))
                                            BookCacheManager.getInstance().saveChapter(book.book_id, currentChapter, chapterWrapper.rows.content);
                                        ToastUtil.show("刷新成功");
                                        llLoadFail.setVisibility(View.GONE);
                                    }
                                    chapterLoaded = false;
                                    loadChapter(currentChapter); //loadChapter 一次
                                }

                                @Override
                                public void onFail(String message) {
                                    ToastUtil.show("刷新失败");
                                }

                                @Override
                                public void onFinish(boolean b, ChapterWrapper chapterWrapper, Throwable throwable) {
                                    hideLoading();
                                }
                            });
                } else {
                    ToastUtil.show("刷新成功");
                }
                break;
            }
            case R.id.tv_more_settings: // . 更多设置
                hideMenu();
                ReadSettingsActivity.Companion.start(this);
                trackEvent(StatEventNames.readerPage, StatEventNames.moreSettings);
                break;
            case R.id.llBookReadToc:
                // The catalog opens only when the book has a name, which showWithTitle uses as the
                // title.
                if (!TextUtils.isEmpty(book.book_name)) {
                    catalogDialog.showWithTitle(book.book_name);
                }
                trackEvent(StatEventNames.readerPage, StatEventNames.catalog);
                break;
            case R.id.readProfitView:
                ReadEarningsAct.Companion.start(this);
                trackEvent(StatEventNames.readerPage, StatEventNames.readPoints);
                break;
            default:
                break;
        }
    }

    //章节错误反馈
    private void reportChapterError() {
        // The chapter id comes from the cached catalog, while the volume name comes from
        // catalogList. The name is added only when the chapter is also within catalogList.
        List<BookCatalogs.BookCatalog> list = BookCacheManager.getInstance().loadCatalog(book.book_id);
        if (currentChapter >= 1 && currentChapter <= list.size()) {
            int chapterId = list.get(currentChapter - 1)._id;
            Map<String, String> map = new HashMap<>();
            map.put("source_id", "" + book.source_id);
            map.put("novels_id", "" + book.book_id);
            map.put("chapters_id", "" + chapterId);
            map.put("book_is_action", "2");
            map.put("from_source", "" + sourceFrom);
            if (currentChapter <= catalogList.size())
                map.put("book_volume", catalogList.get(currentChapter - 1).chapter_name);
            DialogUtils.INSTANCE.showChapterErrorDialog(this, map);
        }
    }


    private void changePageMode(int mode) {
        // The menu hides first, and the mode is applied 400 ms later. Mode 3 is refused while
        // full-screen menu is on. Otherwise the mode is saved and a recreate event is posted,
        // which doRecreate answers by running setCatalog again to build the matching page view.
        hideMenu();
        tvPage.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ReadRecordManager.getInstance().isFullScreenMenu() && mode == 3) {
                    ToastUtil.showLong("设置失败! 全屏翻页 不支持 滚动翻书");
                } else {
                    PrefsManager.setPageMode(mode);
                    EventPoster.postRecreateRead();
                }
            }
        }, 400);
    }

    public void applyReadTheme() {
        // Reads the stored theme, restyles the root and selects the theme in themeAdapter, which
        // must already exist. Only with a page view does it style the page and swap the mode icon.
        // In night mode it shows the day icon and dims the profit view to half; in day mode it
        // first reapplies the day theme record.
        readTheme = ReadRecordManager.getInstance().getReadTheme();
        ThemeManager.applyTheme(rlBookReadRoot, readTheme, true);
        themeAdapter.setSelected(readTheme); //设置主题选中
        if (readView != null) {
            readView.setTheme(readTheme);
            if (PrefsManager.isNightMode()) {
                ivBookReadMode.setImageResource(R.drawable.read_day);
                readProfitView.setAlpha(0.5f);
            } else {
                ReadRecordManager.getInstance().applyDayTheme();
                ivBookReadMode.setImageResource(R.drawable.read_night);
                readProfitView.setAlpha(1f);
            }
        }
    }

    private void refreshBookMarks() { //重新加载一遍
        List<BookMarkBean> marks = BookMarkManager.INSTANCE.getBookMarks(Integer.valueOf(book.book_id));
        if (bookMarkAdapter != null) {
            bookMarkAdapter.setData(marks);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doRecreate(RecreateReadActivity event) {
        // Rebuilds the screen from the cached catalog. An empty cache clears catalogList and
        // builds nothing.
        setCatalog(BookCacheManager.getInstance().loadCatalog(book.book_id));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)  //          改变阅读页章节收费状态
    public void changeCatalogStatus(ChangeCatalogStatusEvent event) {
        try {
            // The event's chapter id is used as a 1-based position in catalogList. Any exception,
            // such as a position out of range, is swallowed.
            if (book.book_id == event.getBookId()) {
                catalogList.get(event.getChapterId() - 1).isvip = event.isVip();
                catalogDialog.getAdapter().setData(book.book_id, currentChapter, catalogList);
            }
        } catch (Exception e) {
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDownloadProgress(DownloadMessage message) {
        // A finished download reloads the catalog first, and a hidden menu always hides the label.
        // A message for this book shows its text, and a finished one hides it 1.5 s later. A null
        // message shows a waiting label only while the service is downloading this book.
        if (message != null && message.isFinished) {
            loadCatalog();
        }
        if (menuHidden) { //隐藏
            hideViews(tvDownloadProgress);
            return;
        }
        if (message != null) {
            if (book.book_id == message.bookId) {
                showViews(tvDownloadProgress);
                tvDownloadProgress.setText(message.message);
                if (message.isFinished) {  //message finished
                    tvDownloadProgress.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideViews(tvDownloadProgress);
                        }
                    }, 1500);
                }
            }
        } else {
            if (DownloadBookService.isDownloading(Integer.valueOf(book.book_id))) {
                tvDownloadProgress.setText("等待下载");
                showViews(tvDownloadProgress);
            } else {
                hideViews(tvDownloadProgress);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // With volume flipping on, both volume keys are consumed on key down so the volume
                // does not change; the page turns on key up.
                if (ReadRecordManager.getInstance().isVolumeFlip()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (ReadRecordManager.getInstance().isVolumeFlip()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back closes, in this order, the catalog dialog, the settings panel and then the
                // menu. Only when all three are closed does it fall through to the default
                // handling.
                if (catalogDialog != null && catalogDialog.isShowing()) {
                    catalogDialog.dismiss();
                    return true;
                }
                if (isViewShown(rlReadAaSet)) {
                    hideViews(rlReadAaSet);
                    return true;
                }

                if (!menuHidden) {
                    hideMenu();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                toggleMenu();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
            if (ReadRecordManager.getInstance().isVolumeFlip()) {
                // Volume down turns forward and volume up turns back. Flow mode refuses, and
                // turning is blocked while speaking, but the key is consumed in every case while
                // volume flipping is on.
                if (PrefsManager.getPageMode() == 3) {
                    ToastUtil.show("滚动模式不支持音量翻页");
                    return true;
                }
                if (readView != null && readView.isSpeaking()) {
                    ToastUtil.show("语音阅读中，不能翻页");
                } else if (readView != null) {
                    readView.nextPage();
                }
                return true;
            }
        } else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            if (ReadRecordManager.getInstance().isVolumeFlip()) {
                if (PrefsManager.getPageMode() == 3) {
                    ToastUtil.show("滚动模式不支持音量翻页");
                    return true;
                }
                if (readView != null && readView.isSpeaking()) {
                    ToastUtil.show("语音阅读中，不能翻页");
                } else if (readView != null) {
                    readView.prevPage();
                }
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keep-screen-on is cleared on pause; onResume sets it again when the preference asks for
        // it.
        ScreenUtils.keepScreenOn(this, false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the time since the last onResume, so each visible stretch is counted once.
        ReadTimeManager.INSTANCE.saveReadTime(System.currentTimeMillis() - resumeTime);
    }

    //上报  itime 和  阅读字数，
    protected void reportReadTime() {
        // The chapter is clamped to 1..size for the report. Duration is in whole seconds, so
        // 125,400 ms becomes 125.
        if (catalogList.size() > 0) {
            // Elapsed time is measured from the static readStartTime. Clamping changes
            // currentChapter itself. lastAct is written here and then cleared at the end of
            // onDestroy.
            long itime = System.currentTimeMillis() - readStartTime;
            SPUtils.getInstance().put("lastAct", "ReadActivity");
            if (currentChapter < 1) currentChapter = 1;  //当为负数 时
            if (currentChapter > catalogList.size()) currentChapter = catalogList.size();
            int chapterId = catalogList.get(currentChapter - 1)._id;
            final int duration = (int) (itime / 1000);
            AdLogger.INSTANCE.logRead(sourceFrom, book.book_id, chapterId, readView.reader.getBookLength(), String.valueOf(duration));
        }
    }


    @Override
    protected void onDestroy() {
        // The read report runs before super.onDestroy. The rest timer, the page view and the
        // battery receiver are released afterwards. The catch covers a receiver that was never
        // registered because no catalog arrived.
        reportReadTime();
        super.onDestroy();
        if (restTimer != null) {
            restTimer.cancel();
        }
        if (readView != null) {
            readView.destroy();
        }
        EventPoster.postRefreshCollection();
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception ex) {
            Logger.e("Receiver not registered");
        }
        EventPoster.postUpdateShuJia();
        SPUtils.getInstance().put("lastAct", "");
    }

    /**
     * 退出阅读弹框
     */
    @Override
    public void finish() {
        // Logged-in users get the exit dialog, which receives the minutes read and the profit
        // view's integral change. Others close at once through closeRead.
        if (UserManager.INSTANCE.isLogin()) {
            DialogUtils.INSTANCE.showReadExitDialog(this, book, sourceFrom, readMinutes,
                    readProfitView.getDeltaIntegral());
        } else {
            closeRead(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void completeFullVideoAd(ListenBookEvent event) { //观看视频广告后进入语音阅读
        // Opens the listen screen when a ListenBookEvent arrives, the step after the video ad
        // branch of the speech button.
        ListenBookActivity.start(this, book);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recieveSpeakEvent(SpeakEvent event) {
        if (readView == null) return;
        int type = event.getType();
        // Types 0 and 1 pause and stop, 2 and 3 restart, and 4 is ignored. Type 5 resumes or
        // restarts as speakRestart says. Type 100 starts speaking with panels and menu hidden when
        // the engine is ready. Type 101 stops speech and loads the chapter carried by the event.
        switch (type) {
            case 0:
                readView.pauseSpeaking();
                break;
            case 1:
                readView.stopSpeaking();
                break;
            case 2:
                readView.restartSpeaking();
                break;
            case 3:
                readView.restartSpeaking();
                break;
            case 4:
                break;
            case 5:
                if (speakRestart) {
                    readView.restartSpeaking();
                } else {
                    readView.resumeSpeaking();
                }
                speakRestart = false;
                if (menuHidden) hideMenuImmediately();
                break;
            case 100:
                if (SpeechHelper.isReady() && readView != null) {
                    hideViews(rlReadAaSet, rlReadMark);
                    hideMenu();
                    readView.startSpeaking();
                }
                break;
            case 101:
                readView.stopSpeaking();
                chapterLoaded = false;
                loadChapter(event.getNum()); //loadChapter 一次
                break;
            default:
                break;
        }
    }

    private void showDownloadDialog() {  //下载提示窗口
        // A copy of catalogList goes to the dialog. A first chapter whose isvip is 4 blocks the
        // download with a toast; isvip must be non-null for intValue.
        List<BookCatalogs.BookCatalog> list = new ArrayList<>();
        list.addAll(catalogList);
        // 限免书籍不能下载
        if (list.size() > 0 && list.get(0).isvip.intValue() == 4) {
            ToastUtil.show("书籍限免期间，无法下载");
            return;
        }
        ChapterDownloadDialog dialog = new ChapterDownloadDialog(this, book, list,
                currentChapter);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the dialog re-hides the menu bars at once.
                hideMenuImmediately();
            }
        });
        dialog.show();
    }

    private Drawable eyeShieldDrawable;

    // 护眼模式：在 decorView 上叠加一层滤色
    private void updateEyeShield() {
        try {
            boolean eyeShield = PrefsManager.isEyeShield();
            ViewOverlay overlay = getWindow().getDecorView().getOverlay();
            if (eyeShield) {
                // The drawable is built once, sized to the full screen, and added to the decor
                // view's overlay. Turning the mode off removes it and drops the reference, so the
                // next enable builds a new one.
                if (eyeShieldDrawable == null) {
                    eyeShieldDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.fg_eye_model,
                            getTheme());
                    eyeShieldDrawable.setBounds(0, 0, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                }
                overlay.add(eyeShieldDrawable);
            } else {
                if (eyeShieldDrawable != null) {
                    overlay.remove(eyeShieldDrawable);
                    eyeShieldDrawable = null;
                }
            }
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adInfo(AdBeanRefreshEvent event) {
        // Reloads the banner. The chapter reload only takes effect if chapterLoaded is already
        // false, because this path does not clear it.
        loadBannerAd();
        loadChapter(currentChapter); //loadChapter 一次
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adInfo(PreLoadFeedEvent event) {
        AdManager.INSTANCE.preLoadFeed(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adInfo(PreLoadChapterBottomFeedEvent event) {
        AdManager.INSTANCE.preLoadTTChapterBottomFeed(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeRead(CloseBookReadEvent event) {
        // Calls the Activity's own finish directly, skipping the overridden finish and its exit
        // dialog.
        super.finish();
        overridePendingTransition(R.anim.stay_1, R.anim.stay_1);
    }


    @Override
    public void onBackPressed() {
        // Logged-in users, and users with the guideJoinShuJia flag, get the default back handling,
        // which reaches the overridden finish. Others see a hidden menu slide in, followed by a
        // back click 400 ms later; if the menu is already shown, back does nothing.
        if (UserManager.INSTANCE.isLogin()) {
            super.onBackPressed();
        } else if (SPUtils.getInstance().getBoolean("guideJoinShuJia")) {    //新手引导
            super.onBackPressed();
        } else {
            if (menuHidden) {
                showMenu();
                ivBack.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onClick(ivBack);
                    }
                }, 400);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On a battery change, the page view receives 100 minus the reported level, so level
            // 80 gives 20. Minute ticks pass through without effect.
            if (readView != null && Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra("level", 0);
                if (readView != null) {
                    readView.setBattery(100 - level);
                }
            }
        }
    }

    private BatteryReceiver batteryReceiver;

    private class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags on the lightness bar apply, and only with auto brightness off.
            // setProgress calls from the plus and minus buttons arrive with fromUser false and are
            // skipped.
            if (seekBar.getId() == seekbarLightness.getId() && fromUser) {
                if (!ReadRecordManager.getInstance().isAutoBrightness()) {
                    ScreenUtils.setBrightness(progress, ReadActivity.this);
                    ReadRecordManager.getInstance().setBrightness(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }


    // 每分钟计数一次，阅读满 120 分钟后当天弹一次小憩弹框
    private void startRestTimer() {
        // The flag key carries today's date, so the prompt is allowed once per day, and a missing
        // key counts as pending.
        String dialogKey = SPKey.readDailyRestDialog + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        restDialogPending = SPUtils.getInstance().getBoolean(dialogKey, true);
        restTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task fires at once and then every 60 s on the timer thread, and ticks count
                // only while ad polling is enabled. At 120 counted minutes, a pending prompt shows
                // on the UI thread if a rest video ad is configured and a network is up. Otherwise
                // it stays pending and retries on each later tick.
                if (!XsApp.getInstance().adPollingEnabled) {
                    return;
                }
                readMinutes++;
                if (restDialogPending && readMinutes >= 2 * 60) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AppUtils.INSTANCE.getAdBean(AdPostion.VIDEO_READ_REST) != null && (NetworkUtil.isWifiConnected(ReadActivity.this) || NetworkUtil.isMobileConnected(ReadActivity.this))) {
                                SPUtils.getInstance().put(dialogKey, false);
                                DialogUtils.INSTANCE.showRestDialog(ReadActivity.this, book.book_id);
                                restDialogPending = false;
                            }
                        }
                    });
                }
            }
        };
        restTimer.schedule(timerTask, 0, 60 * 1000);
    }


    @Override
    public String getPageName() {
        return "阅读页面";
    }


}
