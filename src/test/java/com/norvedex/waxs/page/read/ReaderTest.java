/*
 * Exercises ReadActivity and ListenBookActivity on books fetched through BookApi. The reader is
 * opened through its static starters from a host activity and driven with synthetic taps and view
 * clicks. Each check reads BaseReadView.getReadPos(), which holds the chapter number and the
 * current page's start and end offsets. setUp clears SPUtils preferences and deletes the stored
 * folders of every book id used here, so each test starts with no saved progress, settings or
 * cached chapters. The controllers and activities are fields, so helper methods can share them and
 * tearDown can destroy whatever the test left open.
 */
package com.norvedex.waxs.page.read;

import android.app.*;
import android.graphics.drawable.ColorDrawable;
import android.os.*;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;
import com.blankj.utilcode.util.SPUtils;
import com.norvedex.waxs.*;
import com.norvedex.waxs.api.BookApi;
import com.norvedex.waxs.bean.*;
import com.norvedex.waxs.bean.support.BookCacheRecord;
import com.norvedex.waxs.commonViews.readprofit.ReadProfitView;
import com.norvedex.waxs.manager.*;
import com.norvedex.waxs.page.bookcache.BookCacheActivity;
import com.norvedex.waxs.page.read.listen.ListenBookActivity;
import com.norvedex.waxs.page.read.readmore.*;
import com.norvedex.waxs.page.read.transcode.ReportWrongDialog;
import com.norvedex.waxs.page.read.view.readview.BaseReadView;
import com.norvedex.waxs.service.DownloadBookService;
import com.norvedex.waxs.utils.FileUtils;
import com.norvedex.waxs.utils.speech.SpeechHelper;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import static com.norvedex.waxs.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The reader, its extras and listening (issues 10-12) on books of the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Replaced on every start(), which destroys the previous reader first; every test here opens a
     * reader, so this is set by the time tearDown runs.
     */
    ActivityController<ReadActivity> c;
    ReadActivity a;
    /**
     * Set only by listen(), so tearDown checks it for null.
     */
    ActivityController<ListenBookActivity> lc;
    ListenBookActivity listen;

    @Before
    public void setUp() throws Exception {
        SPUtils.getInstance().clear();
        // These ids cover every book used below, including 777, which only ever has cached data.
        for (int id : new int[]{101, 102, 201, 777}) FileUtils.deleteFile(FileUtils.getBookDir(id));
    }

    @After
    public void tearDown() {
        c.pause().stop().destroy();
        if (lc != null) lc.pause().stop().destroy();
    }

    static Books.Book book(int id) {
        return call(BookApi.getInstance().getBookDetail(id)).result;
    }

    /**
     * Writes 40 × times lines into chapter 1 of book 101. longChapter(1) gives 40 lines spread
     * over several pages; longChapter(60) gives 2400 lines for the timer test.
     */
    static void longChapter(int times) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 40 * times; i++) sb.append("第").append(i).append("句话在这里，读起来很顺。\n");
        BookCacheManager.getInstance().saveChapter(101, 1, sb.toString());
    }

    void start(Books.Book b, int chapter, String chapterId) {
        if (c != null) c.pause().stop().destroy();
        // lastStartTime is static and so outlives each reader; it is reset to 0 before every start
        // so that an earlier open in the same test carries nothing over.
        ReadActivity.lastStartTime = 0;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A chapter id string such as "101003" picks the chapter by id; otherwise the chapter
        // number is passed.
        if (chapterId != null) ReadActivity.startWithChapter(host, b, "t", chapterId);
        else ReadActivity.startRead(host, b, chapter, "t");
        // The intent the host fired becomes the reader's launch intent, so the reader reads the
        // book and chapter from its extras.
        c = Robolectric.buildActivity(ReadActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        a = c.get();
    }

    void open(Books.Book b, int chapter, String chapterId) throws Exception {
        start(b, chapter, chapterId);
        // Waits until the read view exists, has finished loading and shows a chapter numbered
        // above 0.
        waitFor(() -> v() != null && !v().isLoading() && pos()[0] > 0);
    }

    BaseReadView v() {
        // The page view is looked up on each call, because changing the page mode replaces the
        // child of flReadWidget.
        return (BaseReadView) ((ViewGroup) a.findViewById(R.id.flReadWidget)).getChildAt(0);
    }

    int[] pos() {
        return v().getReadPos();
    }

    /** Taps the page 320 px wide: left third back, right third on, middle the menu. */
    void tap(float x) throws Exception {
        // Down and up share one timestamp, so the pair arrives as a short tap; the tests use x 300
        // to turn forward, 10 to turn back and 160 for the menu.
        long t = SystemClock.uptimeMillis();
        v().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
        v().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 200, 0));
        // Running the looper for 600 ms lets any page-turn animation finish before the test waits
        // for loading to end.
        idle(600);
        waitFor(() -> !v().isLoading());
    }

    void click(int id) {
        a.findViewById(id).performClick();
    }

    static View row(View list, int i) {
        // The list has no size under Robolectric until it is measured and laid out at 320 × 3000,
        // which makes it create its row views; getChildAt returns null past the last row, and
        // tests use that to count rows.
        int e = View.MeasureSpec.EXACTLY;
        list.measure(View.MeasureSpec.makeMeasureSpec(320, e), View.MeasureSpec.makeMeasureSpec(3000, e));
        list.layout(0, 0, 320, 3000);
        return ((ViewGroup) list).getChildAt(i);
    }

    static String toast() {
        // Runs the looper briefly so that a toast posted from a callback has been shown before it
        // is read.
        idle(10);
        return TestSupport.toast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Returns the short class name of the next started activity, such as
     * ".page.main.MainActivity"; this throws if nothing was started.
     */
    static String next(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
    }

    /**
     * Assumes the view's background is a ColorDrawable.
     */
    static int bg(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void everyPageModeTurnsAcrossChapterEndsAndReopensWhereLeft() throws Exception {
        longChapter(1);
        Books.Book b = book(101);
        // The first mode is expected to open at chapter 1, offset 0; each later mode must reopen
        // where the previous one left off.
        int[] left = {1, 0};
        for (int m = 1; m <= 5; m++) {
            // Page modes 1 to 5 each replace the read view; mode 3 scrolls and is handled
            // separately below.
            PrefsManager.setPageMode(m);
            open(b, 0, null);
            assertEquals(left[0], pos()[0]);
            assertTrue(pos()[1] <= left[1] && left[1] <= pos()[2]);
            // Turns forward at most 8 times, stopping as soon as the reader passes into chapter 2;
            // every tap must move either the offset or the chapter forward.
            for (int i = 0; i < 8 && pos()[0] == 1; i++) {
                int before = pos()[1];
                tap(300);
                assertTrue(pos()[0] > 1 || pos()[1] > before);
            }
            // Crossing into chapter 2 must have saved that chapter to its file.
            assertNotNull(FileUtils.readFile(FileUtils.getChapterFile(101, 2)));
            for (int i = 0; i < 3 && pos()[0] > 1; i++) {
                if (m == 3) tap(10); // volume keys do not scroll
                else assertTrue(a.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, null));
                idle(600);
            }
            left = pos();
            // After turning back, the reader must be on the last page of chapter 1, whose end
            // offset equals the chapter's text length.
            assertArrayEquals(new int[]{1, v().reader.getCurrent().text.length()}, new int[]{left[0], left[2]});
            // The saved progress must equal what is on screen, because the next mode's open() has
            // to land on exactly this spot.
            assertArrayEquals(left, ReadRecordManager.getInstance().getReadProgress(101));
        }
    }

    @Test
    public void opensTheChosenChapterWithTheCatalogFromBookCacheOrServer() throws Exception {
        Books.Book b = book(101);
        // The chapter id "101003" opens chapter 3; passing -1 then opens chapter 4, and chapter 9
        // keeps chapter 4 on screen and shows a dialog.
        open(b, 0, "101003");
        assertEquals(3, pos()[0]);
        open(b, -1, null);
        assertEquals(4, pos()[0]);
        open(b, 9, null);
        idle(500);
        assertEquals(4, pos()[0]);
        assertTrue(dialog().isShowing());

        b = book(102);
        // With no chapter list on the book, the catalog must come from the server, and it is then
        // cached with 3 entries.
        b.chapter_list = null;
        open(b, 2, null);
        assertEquals(2, pos()[0]);
        assertEquals(3, BookCacheManager.getInstance().loadCatalog(102).size());
        // Book 777 gets the catalog copied from 102 and a cached first chapter, so its text can
        // only come from the cache.
        b.book_id = 777;
        BookCacheManager.getInstance().saveCatalog(777, BookCacheManager.getInstance().loadCatalog(102));
        BookCacheManager.getInstance().saveChapter(777, 1, "缓存里的第一章。");
        open(b, 0, null);
        assertEquals("缓存里的第一章。", v().getHeadLine());
    }

    @Test
    public void catalogJumpsAndBookmarksBringBackTheirPage() throws Exception {
        longChapter(1);
        open(book(101), 1, null);
        click(R.id.llBookReadToc);
        Dialog d = dialog();
        // Catalog rows count from 0, so row 2 opens chapter 3 and row 0 opens chapter 1.
        row(d.findViewById(R.id.rv_catalog), 2).performClick();
        waitFor(() -> pos()[0] == 3);
        assertFalse(d.isShowing());
        click(R.id.llBookReadToc);
        // The same dialog object d is searched again after the second click, so the reader reuses
        // it and does not create a new one.
        row(d.findViewById(R.id.rv_catalog), 0).performClick();
        waitFor(() -> pos()[0] == 1);
        tap(300);
        int[] marked = pos();
        click(R.id.tvAddMark);
        assertEquals("添加书签成功", toast());
        click(R.id.tvAddMark);
        assertEquals("书签已存在", toast());
        // Turning on after marking moves the saved progress away from the bookmark, so reopening
        // (checked by assertNotEquals) lands elsewhere.
        tap(300);

        open(book(101), 0, null);
        assertNotEquals(marked[1], pos()[1]);
        tap(160);
        click(R.id.tvBookMark);
        // Only one bookmark exists, because the second add was refused, so the list has no row at
        // index 1.
        assertNull(row(a.findViewById(R.id.lvMark), 1));
        row(a.findViewById(R.id.lvMark), 0).performClick();
        assertArrayEquals(marked, pos());
        click(R.id.tvClear);
        assertTrue(BookMarkManager.INSTANCE.getBookMarks(101).isEmpty());
    }

    @Test
    public void menuSettingsChangeThePageAndAreKept() throws Exception {
        longChapter(1);
        open(book(101), 1, null);
        View top = a.findViewById(R.id.llBookReadTop);
        // The top bar stays slid up out of view until a middle tap opens the menu.
        assertTrue(top.getTranslationY() < 0);
        tap(160);
        assertEquals(0, top.getTranslationY(), 0);
        click(R.id.tvBookReadSettings);
        assertTrue(a.findViewById(R.id.rlReadAaSet).isShown());

        // Pages are counted before the font grows, so the larger size must split the chapter into
        // more pages.
        int pages = v().reader.getCurrent().getPageCount();
        for (int i = 0; i < 10; i++) click(R.id.tvFontsizePlus);
        assertEquals(26, v().reader.getTextSize(), 0);
        assertTrue(v().reader.getCurrent().getPageCount() > pages);
        // Fifteen decreases bring the size down to the 12 that is checked after reopening.
        for (int i = 0; i < 15; i++) click(R.id.tvFontsizeMinus);
        for (int i = 0; i < 5; i++) click(R.id.tvHightsizePlus);
        assertEquals(1.3, v().reader.getLineSpace(), 0.01);
        click(R.id.ivBrightnessPlus);
        assertEquals(0.52, a.getWindow().getAttributes().screenBrightness, 0.001);
        row(a.findViewById(R.id.gvTheme), 1).performClick();
        assertEquals(0xFFCCE8CF, bg(a.findViewById(R.id.rlBookReadRoot)));
        click(R.id.tvBookReadMode);
        assertEquals(0xFF1B1B1D, bg(v()));
        // Night mode is switched off again, so the theme background set from gvTheme is the one
        // kept.
        click(R.id.tvBookReadMode);
        click(R.id.tvEmulation);
        idle(500);
        assertEquals("EmulationReadView", v().getClass().getSimpleName());
        // With the full-screen menu on, choosing scroll mode is refused with a toast and the
        // emulation view stays.
        ReadRecordManager.getInstance().setFullScreenMenu(true);
        click(R.id.tvScroll);
        idle(500);
        assertEquals("设置失败! 全屏翻页 不支持 滚动翻书", toast());

        // Reopening checks that the page mode, font size and theme background were saved.
        open(book(101), 0, null);
        assertEquals("EmulationReadView", v().getClass().getSimpleName());
        assertEquals(12, v().reader.getTextSize(), 0);
        assertEquals(0xFFCCE8CF, bg(v()));
    }

    @Test
    public void readingFillsTheRewardRing() throws Exception {
        // A new alias on each run makes deviceLogin use an alias not seen before.
        PrefsManager.setAlias("reader" + System.nanoTime());
        deviceLogin();
        open(book(101), 1, null);
        ReadProfitView ring = a.findViewById(R.id.readProfitView);
        for (int i = 0; i < 5; i++) {
            tap(300);
            tap(10);
            // Each round turns forward and back, then lets 6 seconds pass, so the reading time the
            // ring counts keeps growing.
            idle(6000);
        }
        waitFor(() -> ring.getDeltaIntegral() == 10);
        ring.performClick();
        assertEquals(".page.readearnings.ReadEarningsAct", next(a));
        // finish() shows ReadBackDialog and leaves the reader open; only the dialog's cancel
        // closes it.
        a.finish(); // leaving: the exit dialog tells the points, its cancel closes the reader
        assertTrue(dialog() instanceof com.norvedex.waxs.dialog.ReadBackDialog);
        assertTrue(text(dialog().findViewById(R.id.tvReadTip)).endsWith("获得 10 积分"));
        assertFalse(a.isFinishing());
        dialog().findViewById(R.id.tvCancel).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void downloadedChaptersAreListedOnTheCachePageAndDeletedThere() throws Exception {
        Books.Book b = book(201);
        open(b, 2, null);
        tap(160);
        click(R.id.tvCacheChapter);
        assertEquals("缓存章节（当前第2章，共4章）", text(dialog().findViewById(R.id.tvDownloadTitle)));
        dialog().findViewById(R.id.tvDownloadAll).performClick();
        assertEquals("已加入下载", toast());
        tap(160);
        TextView progress = a.findViewById(R.id.tvDownloadProgress);
        assertEquals("等待下载", text(progress));
        Robolectric.buildService(DownloadBookService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> text(progress).startsWith("正在下载"));
        waitFor(() -> !DownloadBookService.isDownloading(201));
        // All 4 chapters of book 201 must be on disk, and the cache record must be marked
        // complete.
        for (int i = 1; i <= 4; i++) assertNotNull(FileUtils.readFile(FileUtils.getChapterFile(201, i)));
        assertTrue(BookCacheRecordManager.INSTANCE.getByBookId(201).status);

        // A negative book id counts as a locally imported book, which cannot be downloaded.
        b.book_id = -3;
        open(b, 1, null);
        tap(160);
        click(R.id.tvCacheChapter);
        assertEquals("本地导入书籍不能下载", toast());
        b.book_id = 777;
        b.chapter_list = null;
        // start() is used instead of open(), because open() waits for a loaded page, and a book
        // with no catalog and no server data never gets one.
        start(b, 1, null);
        click(R.id.tvCacheChapter);
        assertEquals("无数据，暂时无法操作", toast());

        for (int id : new int[]{202, 301}) {
            BookCacheManager.getInstance().saveChapter(id, 1, "章");
            // Records for 202 and 301 add two more books to the cache page, so it lists three
            // books with 201 first.
            BookCacheRecordManager.INSTANCE.saveOrInsert(new BookCacheRecord(id, 1, "书", "", "", "", "", false));
        }
        BookCacheActivity.start(a);
        Activity cache = Robolectric.buildActivity(BookCacheActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        View list = cache.findViewById(R.id.rv_book_cache);
        waitFor(() -> row(list, 2) != null);
        assertEquals("星河剑录", text(row(list, 0).findViewById(R.id.tv_book_name)));
        assertTrue(text(row(list, 0).findViewById(R.id.tv_cache_size)).matches("[\\d.]+KB"));
        row(list, 0).findViewById(R.id.tv_delete).performClick();
        assertNull(row(list, 2));
        assertFalse(FileUtils.getBookDir(201).exists());
        // Clicking the title bar's right side switches the page to selection mode; tv_sel then
        // selects both remaining books.
        clickRight(cache.findViewById(R.id.view_title));
        idle(500);
        cache.findViewById(R.id.tv_sel).performClick();
        assertEquals("删除(2)", text(cache.findViewById(R.id.tv_del)));
        cache.findViewById(R.id.tv_del).performClick();
        assertNull(row(list, 0));
        assertTrue(BookCacheRecordManager.INSTANCE.getBookCacheInfos().isEmpty());
        assertFalse(FileUtils.getBookDir(202).exists());
    }

    @Test
    public void endOfBookMoreMenuAndChapterReports() throws Exception {
        open(book(102), 3, null);
        // Book 102 is opened at its last chapter, so turning forward opens ReadMoreDialog instead
        // of another page.
        tap(300);
        Dialog more = dialog();
        assertTrue(more instanceof ReadMoreDialog && more.isShowing());
        View list = more.findViewById(R.id.rv_read_more);
        // Waits until the list's tenth row has been filled with a book name, which means the
        // suggested books have loaded.
        waitFor(() -> row(list, 9) != null && row(list, 9).findViewById(R.id.tv_book_name) != null);
        row(list, 0).performClick();
        assertFalse(more.isShowing());
        assertEquals(".page.main.MainActivity", next(a));

        tap(160);
        // this book's chapters are not fetched again: refreshing says so and leaves no spinner
        click(R.id.tvRefresh);
        assertEquals("刷新成功", toast());
        // The private loadingDialog field is read by reflection; it may never have been created,
        // so null also counts as no spinner.
        Dialog loading = org.robolectric.util.ReflectionHelpers.getField(a, "loadingDialog");
        assertTrue(loading == null || !loading.isShowing());
        click(R.id.iv_more_menu);
        popup().findViewById(R.id.ll_isAutoPay).performClick();
        assertTrue(PrefsManager.isAutoPay());
        assertEquals("取消购买", text(popup().findViewById(R.id.mTvisAuto)));
        popup().findViewById(R.id.llBookIntro).performClick();
        assertEquals(".page.detail.BookDetailActivity", next(a));
        click(R.id.iv_more_menu);
        popup().findViewById(R.id.llFeedBack).performClick();
        assertTrue(dialog() instanceof ReportWrongDialog);
        dialog().findViewById(R.id.mFeedbackTv).performClick();
        waitFor(() -> dialog() instanceof AlertDialog);

        click(R.id.tvChapterError);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("提交成功，感谢您的反馈", toast());
    }

    BaseReadView listen() throws Exception {
        open(book(101), 1, null);
        // Waits until the speech engine reports ready, so the speak button starts listening
        // instead of being ignored.
        waitFor(SpeechHelper::isReady);
        click(R.id.tvBookSpeakRead);
        // The listen screen is built from the intent the reader fired, while speech runs in the
        // reader's own view.
        lc = Robolectric.buildActivity(ListenBookActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        listen = lc.get();
        assertTrue(v().isSpeaking());
        return v();
    }

    void press(int id) {
        listen.findViewById(id).performClick();
    }

    @Test
    public void speechFollowsPagesAndChaptersAndObeysTheListenScreen() throws Exception {
        longChapter(1);
        BaseReadView v = listen();
        // Eight seconds of speech must have moved the offset forward while staying in chapter 1.
        idle(8000);
        int[] p = v.getReadPos();
        assertTrue(p[0] == 1 && p[1] > 0);
        press(R.id.ivPlay);
        assertFalse(listen.isPlaying());
        idle(10_000);
        assertArrayEquals(p, v.getReadPos());
        press(R.id.ivPlay);
        // Each check runs the looper for another second, so speech can reach chapter 4 while later
        // chapters are fetched.
        waitFor(() -> { // the next chapters come from the server while speech goes on
            idle(1000);
            return v.getReadPos()[0] == 4;
        });
        assertEquals(4, listen.getCurrentChapter());

        press(R.id.ivPlayPrevious);
        waitFor(() -> pos()[0] == 3);
        assertTrue(v.isSpeaking());
        press(R.id.ivPlayNext);
        waitFor(() -> pos()[0] == 4);
        // Catalog row 0 jumps back to chapter 1 while speech continues.
        row(listen.findViewById(R.id.rvCatalog), 0).performClick();
        waitFor(() -> pos()[0] == 1);
        assertEquals(1, listen.getCurrentChapter());

        press(R.id.ivPlay);
        press(R.id.llSetting);
        Dialog settings = dialog();
        settings.findViewById(R.id.ll_speed_up).performClick();
        // One speed-up press changes the stored speed to 6 and keeps playback going.
        assertEquals(6, PrefsManager.getSpeakSpeed());
        assertTrue(listen.isPlaying());
        settings.findViewById(R.id.voice_name_man).performClick();
        assertEquals("3", PrefsManager.getSpeakVoice());
        settings.dismiss();

        tap(300);
        Dialog menu = dialog();
        assertTrue(menu instanceof SpeakDialog);
        // While the SpeakDialog menu is open, speech holds its place, so the position stays the
        // same for 5 seconds.
        p = v.getReadPos();
        idle(5000);
        assertArrayEquals(p, v.getReadPos());
        menu.findViewById(R.id.tvTimer15).performClick();
        // The 15-minute timer is kept in seconds: 15 × 60 = 900.
        assertEquals(900, v.getLeftSpeakingTime());
        menu.findViewById(R.id.tvVoiceGirl).performClick();
        menu.dismiss();
        idle(5000);
        assertNotEquals(p[1], v.getReadPos()[1]);
        tap(300);
        dialog().findViewById(R.id.tvSpeakStop).performClick();
        assertFalse(v.isSpeaking());
        press(R.id.tvExit);
        assertTrue(listen.isFinishing());
    }

    @Test
    public void theTimerStopsListeningAtZeroAndScrollModeRefusesIt() throws Exception {
        longChapter(60);
        BaseReadView v = listen();
        press(R.id.llTimer);
        dialog().findViewById(R.id.tv15).performClick();
        idle(2000);
        TextView clock = listen.findViewById(R.id.tvClock);
        // Two seconds after the 15-minute timer is chosen, the clock shows 14 : 58.
        assertEquals("14 : 58", text(clock));
        assertTrue(listen.isPlaying());
        // Sixteen minutes is past the 15-minute limit, so playback has stopped and the clock shows
        // its off text.
        idle(16 * 60_000);
        assertEquals("定时关闭", text(clock));
        assertFalse(listen.isPlaying());
        int[] p = v.getReadPos();
        idle(10_000);
        assertArrayEquals(p, v.getReadPos());
        press(R.id.tvExit);

        // Page mode 3 scrolls; in that mode the speak button only shows a toast and starts no
        // activity.
        PrefsManager.setPageMode(3);
        open(book(101), 1, null);
        click(R.id.tvBookSpeakRead);
        assertEquals("滚动模式不支持语音阅读", toast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
