/*
 * Runs MainActivity, its five tab pages, the shelf editor and the zone screen under Robolectric
 * against the book server, starting each test as a fresh device. newDevice clears stored
 * preferences, sets a random alias and resets two static fields, so values left by an earlier test
 * do not change this one. Every screen opened through open is kept in OPENED and torn down by
 * closeAll after the test. Screens an activity starts are not launched but read back from its
 * shadow by started, and detail, read and zone pull the id out of the matching intent. List checks
 * call layout first so rows bound after a response are visible.
 */
package com.norvedex.waxs.page.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.blankj.utilcode.util.SPUtils;
import com.norvedex.waxs.*;
import com.norvedex.waxs.api.BookApi;
import com.norvedex.waxs.bean.*;
import com.norvedex.waxs.bean.support.ChangeTabEvent;
import com.norvedex.waxs.dialog.PasswordDialog;
import com.norvedex.waxs.manager.*;
import com.norvedex.waxs.net.ResponseSubscriber;
import com.norvedex.waxs.page.bookshelfedit.BookShelfEditActivity;
import com.norvedex.waxs.page.detail.BookDetailActivity;
import com.norvedex.waxs.page.main.fenlei.FenLeiView;
import com.norvedex.waxs.page.main.mine.MineView;
import com.norvedex.waxs.page.main.paihang.*;
import com.norvedex.waxs.page.main.shucheng.*;
import com.norvedex.waxs.page.main.shujia.PraiseDialog;
import com.norvedex.waxs.page.main.shujia.ShujiaView;
import com.norvedex.waxs.page.popup.launcher.PopupLauncher;
import com.norvedex.waxs.page.read.ReadActivity;
import com.norvedex.waxs.page.search.SearchActivity;
import com.norvedex.waxs.page.splash.SplashActivity;
import com.norvedex.waxs.page.website.WebsiteActivity;
import com.norvedex.waxs.page.zone.ZoneActivity;
import com.norvedex.waxs.utils.ClipboardHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.*;

import rx.Subscriber;
import rx.plugins.RxJavaHooks;

import static com.norvedex.waxs.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The launcher (MainActivity), its tabs and the zone screen against the book server; each test is a new device. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Controllers of every screen opened by open. closeAll drives each through pause, stop and
     * destroy and empties the list, so no screen outlives its test.
     */
    static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @Before
    public void newDevice() {
        SPUtils.getInstance().clear();
        // A random alias per test, "t" followed by 32 hex digits, makes the server see a new
        // device each time.
        PrefsManager.setAlias("t" + UUID.randomUUID().toString().replace("-", ""));
        // Static fields keep their values from one test to the next, so both are set back to their
        // starting values before every test.
        ReflectionHelpers.setStaticField(ReadActivity.class, "lastStartTime", 0L);
        ReflectionHelpers.setStaticField(PopupLauncher.class, "shown", false);
    }

    @After
    public void closeAll() {
        for (ActivityController<?> c : OPENED) c.pause().stop().destroy();
        OPENED.clear();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(c);
        return c.get();
    }

    static MainActivity open() {
        return open(MainActivity.class, null);
    }

    /** The latest screen of the type that a started (later ones are skipped). */
    static Intent started(Activity a, Class<?> type) {
        // Pulls intents off the shadow's queue one by one and returns the first whose component
        // class matches. Non-matching intents taken before it are dropped, while those after it
        // stay queued for the next call.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        // Reaching the end of the queue without a match fails the test.
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    static int detail(Activity a) {
        // Gives 0 when the intent carries no BOOK_ID.
        return started(a, BookDetailActivity.class).getIntExtra("BOOK_ID", 0);
    }

    static int read(Activity a) {
        // lastStartTime is cleared again each time a reader start is consumed, as newDevice does,
        // so a later reader start in the same test begins from the same state.
        ReflectionHelpers.setStaticField(ReadActivity.class, "lastStartTime", 0L);
        return ((Books.Book) started(a, ReadActivity.class).getSerializableExtra(ReadActivity.EXTRA_BOOK)).book_id;
    }

    static boolean shows(RecyclerView rv, String... names) {
        layout(rv);
        // Names must match exactly in order and count. The shelf's trailing row has an empty name,
        // so it is given as "".
        return texts(rv, R.id.tvName).equals(asList(names));
    }

    static View row(RecyclerView rv, int position) {
        layout(rv);
        // Fails with a NullPointerException if the position has no bound view after layout.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(View v, int id) {
        v.findViewById(id).performClick();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /** The tab's red dot (its last child). */
    static int dot(MainActivity main, int tab) {
        ViewGroup view = main.findViewById(tab);
        return view.getChildAt(view.getChildCount() - 1).getVisibility();
    }

    @Test
    public void tabsKeepTheirPagesAndEventsReachThem() {
        MainActivity main = open();
        FrameLayout content = main.findViewById(R.id.mContentContainerView);
        int[] tabs = {R.id.mShuJiaTabView, R.id.mShuChengTabView, R.id.mFenLeiTabView, R.id.mRankTabView, R.id.mMineTabView};
        Class<?>[] pages = {ShujiaView.class, ShuChengView.class, FenLeiView.class, RankView.class, MineView.class};
        View[] made = new View[5];
        // The second round uses assertSame to check that each tab shows the view made the first
        // time instead of making a new one.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 5; i++) {
                tap(main, tabs[i]);
                assertEquals(1, content.getChildCount());
                assertEquals(pages[i], content.getChildAt(0).getClass());
                if (round == 1) assertSame(made[i], content.getChildAt(0));
                made[i] = content.getChildAt(0);
                // Exactly one tab is selected: the one just tapped.
                for (int t : tabs) assertEquals(t == tabs[i], main.findViewById(t).isSelected());
            }
        }
        // ChangeTabEvent switches tabs without a tap and shows the same page views made above.
        post(new ChangeTabEvent(ChangeTabEvent.TAB_FENLEI));
        assertSame(made[2], content.getChildAt(0));
        post(new ChangeTabEvent(ChangeTabEvent.TAB_RANK));
        assertSame(made[3], content.getChildAt(0));

        // A shelf book with has_new 1 makes the shelf tab's dot visible on UpdateBookFlagEvent;
        // setting it back to 0 hides the dot on the next event.
        Books.Book book = new Books.Book();
        book.has_new = 1;
        XsApp.getInstance().getBookList().add(book);
        post(new UpdateBookFlagEvent());
        assertEquals(View.VISIBLE, dot(main, R.id.mShuJiaTabView));
        book.has_new = 0;
        post(new UpdateBookFlagEvent());
        assertEquals(View.GONE, dot(main, R.id.mShuJiaTabView));
        // FeedBackFlagEvent(1) shows the mine tab's dot and FeedBackFlagEvent(0) hides it.
        post(new FeedBackFlagEvent(1));
        assertEquals(View.VISIBLE, dot(main, R.id.mMineTabView));
        post(new FeedBackFlagEvent(0));
        assertEquals(View.GONE, dot(main, R.id.mMineTabView));
    }

    @Test
    public void newDeviceLogsInKeepsProfileShowsPopupAndRenewsToken() {
        // A cached ad for pos_1 makes the launcher start SplashActivity with EXTRA_FROM "startup".
        // The test reads that intent only after idle(2000).
        AdInfoResp.AdBean splash = new AdInfoResp.AdBean();
        splash.pos_id = "pos_1";
        XsApp.getInstance().getAdCache().put("pos_1", splash);
        MainActivity main = open();
        // The device login has finished once the uid is positive, and the new profile's name
        // starts with 书友.
        waitFor(() -> UserManager.INSTANCE.getUid() > 0);
        tap(main, R.id.mMineTabView);
        assertTrue(text(main.findViewById(R.id.mNameTv)).startsWith("书友"));
        idle(2000);
        assertEquals("startup", started(main, SplashActivity.class).getStringExtra(SplashActivity.EXTRA_FROM));

        // A stale token fails the server's token check. The test expects a new token to be stored
        // and getReGetToken to report true.
        PrefsManager.setUserToken("stale");
        BookApi.getInstance().getUserInfo().subscribe(new ResponseSubscriber<>());
        waitFor(() -> UserManager.INSTANCE.isLogin() && !"stale".equals(UserManager.INSTANCE.getUserToken()));
        assertTrue(main.getReGetToken());
    }

    @Test
    public void backPressedTwiceExits() {
        MainActivity main = open();
        // The first back press only shows a toast and the second finishes the activity, so exactly
        // one toast is shown.
        for (int i = 0; i < 2; i++) {
            assertFalse(main.isFinishing());
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(main.isFinishing());
    }

    @Test
    public void startReopensReaderAndFollowsClipboardCode() {
        Books.Book book = new Books.Book();
        book.book_id = 201;
        // lastAct "ReadActivity" with a saved last-read book makes the launcher reopen the reader
        // for book 201. The clipboard code also opens the detail of 101, and the clipboard is
        // emptied.
        SPUtils.getInstance().put("lastAct", "ReadActivity");
        PrefsManager.setLastReadBook(book);
        ClipboardHelper.setText("小说#101#woaixiaoshuo");
        MainActivity main = open();
        assertEquals(101, detail(main));
        assertEquals(201, read(main));
        assertEquals("", ClipboardHelper.getText());

        SPUtils.getInstance().put("lastAct", "");
        // A code with an extra part shows PasswordDialog with the book's title instead of opening
        // its detail, and its tvRead starts the reader for 101.
        ClipboardHelper.setText("小说#101#送你一本好书#woaixiaoshuo");
        main = open();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PasswordDialog);
        assertEquals("灯火巷", text(latestDialog().findViewById(R.id.tv_book_title)));
        latestDialog().findViewById(R.id.tvRead).performClick();
        assertEquals(101, read(main));

        // A code whose last part differs is left on the clipboard untouched.
        ClipboardHelper.setText("小说#101#x");
        open();
        assertEquals("小说#101#x", ClipboardHelper.getText());

        // a code whose id is no number is dropped
        ClipboardHelper.setText("小说#abc#woaixiaoshuo");
        open();
        assertEquals("", ClipboardHelper.getText());
    }

    @Test
    public void shelfShowsServerBooksAndOpensReader() {
        MainActivity main = open();
        await(main, "晚风与你");
        RecyclerView rv = main.findViewById(R.id.rvShuJia);
        // The server shelf is two books plus a trailing blank row. Tapping that blank row switches
        // to the book city tab.
        assertTrue(shows(rv, "灯火巷", "晚风与你", ""));
        // a recommended book opens its detail the first time, then the reader
        row(rv, 0).performClick();
        assertEquals(101, detail(main));
        // The same row tapped again now starts the reader.
        row(rv, 0).performClick();
        assertEquals(101, read(main));
        row(rv, 2).performClick();
        assertTrue(main.findViewById(R.id.mShuChengTabView).isSelected());
    }

    /**
     * Opens the shelf's popup menu through tvEditBook and checks its mode label, which names the
     * mode a tap on it switches to.
     */
    static View menu(MainActivity main, String mode) {
        tap(main, R.id.tvEditBook);
        View menu = shadowOf(XsApp.getInstance()).getLatestPopupWindow().getContentView();
        assertEquals(mode, text(menu.findViewById(R.id.tv_shelfmode)));
        return menu;
    }

    @Test
    public void shelfMenuSwitchesModeAndEditorRemovesBook() {
        MainActivity main = open();
        await(main, "晚风与你");
        RecyclerView rv = main.findViewById(R.id.rvShuJia);
        // Tapping the mode entry switches the first row's view type from 0 to 1, and the label
        // then reads 列表模式.
        assertEquals(0, rv.getAdapter().getItemViewType(0));
        tap(menu(main, "封面模式"), R.id.ll_shelfmode);
        assertEquals(1, rv.getAdapter().getItemViewType(0));

        tap(menu(main, "列表模式"), R.id.ll_shelfmanage);
        // The editor is built from the intent the manage entry started, so it gets the same
        // extras.
        BookShelfEditActivity edit = open(BookShelfEditActivity.class, started(main, BookShelfEditActivity.class));
        row(edit.findViewById(R.id.rvEdit), 0).performClick();
        tap(edit, R.id.tv_del);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "已移出书架".equals(toast()));

        // a new start shows the server's shelf without it
        XsApp.getInstance().getBookList().clear();
        PrefsManager.clearShelfBooks();
        RecyclerView shelf = open().findViewById(R.id.rvShuJia);
        waitFor(() -> shows(shelf, "晚风与你", ""));
    }

    @Test
    public void signCardAndSearchBox() {
        MainActivity main = open();
        await(main, "未签到");
        assertEquals("+5积分", text(main.findViewById(R.id.tvCoin)));
        tap(main, R.id.llSign);
        assertEquals(Constant.USER_SIGN, started(main, WebsiteActivity.class).getStringExtra(WebsiteActivity.EXTRA_URL));
        // before a hot word is shown the icon sends an empty query, not the box's placeholder
        tap(main, R.id.ivSeachWord);
        assertEquals("", started(main, SearchActivity.class).getStringExtra("KEYWORD"));

        // Switching away and back makes the search box show a hot word, which must be one of the
        // three server books.
        tap(main, R.id.mMineTabView);
        tap(main, R.id.mShuJiaTabView);
        String word = text(main.findViewById(R.id.mSearchTv));
        assertTrue(word, asList("星河剑录", "灯火巷", "晚风与你").contains(word));
        tap(main, R.id.mSearchTv);
        Intent hint = started(main, SearchActivity.class);
        assertEquals(word, hint.getStringExtra("KEYWORD"));
        // Tapping the box passes the shown word with IS_HINT true, while the icon passes IS_HINT
        // false.
        assertTrue(hint.getBooleanExtra("IS_HINT", false));
        tap(main, R.id.ivSeachWord);
        assertFalse(started(main, SearchActivity.class).getBooleanExtra("IS_HINT", true));
    }

    @Test
    public void shelfTakesEmptyBannersAndAsksAnHourlongReaderToRate() {
        // Empty banner lists are set before the launcher opens, and it must still come up.
        SysInitResp.SysInitBean init = new SysInitResp.SysInitBean();
        init.banner_info = new ArrayList<>();
        init.banner_info2 = new ArrayList<>();
        XsApp.getInstance().setSysInitBean(init);
        // 61 minutes of saved reading time, just over an hour, makes the launcher show
        // PraiseDialog.
        ReadTimeManager.INSTANCE.saveReadTime(61 * 60_000L);
        MainActivity main = open();
        Dialog praise = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof PraiseDialog) praise = d;
        assertNotNull(praise);
        praise.findViewById(R.id.viewRight).performClick();
        Intent market;
        while ((market = shadowOf(main).getNextStartedActivity()).getData() == null) ;
        assertEquals(main.getPackageName(), market.getData().getQueryParameter("id"));
    }

    /** The list of the main screen's fragment of the type with the argument. */
    static RecyclerView list(MainActivity main, Class<?> type, String key, int value) {
        // Lays out the whole window first so fragments get their views. Returns the first fragment
        // of the type whose argument key equals value and whose view exists, or null.
        layout(main.getWindow().getDecorView());
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getArguments().getInt(key) == value && f.getView() != null) {
                layout(f.getView());
                return (RecyclerView) f.getView();
            }
        }
        return null;
    }

    static boolean ranked(MainActivity main, int position, String... names) {
        RecyclerView rv = list(main, RankFragment.class, "position", position);
        return rv != null && shows(rv, names);
    }

    /** The first row of the item type. */
    static View rowOf(RecyclerView rv, int type) {
        layout(rv);
        // Scans adapter positions in order and returns the first row whose view type matches.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (rv.getAdapter().getItemViewType(i) == type) return rv.findViewHolderForAdapterPosition(i).itemView;
        }
        throw new AssertionError("no row of type " + type);
    }

    static int zone(MainActivity main) {
        return started(main, ZoneActivity.class).getIntExtra("type_id", 0);
    }

    @Test
    public void bookCityFeedOpensBooksZonesAndNewBatch() {
        MainActivity main = open();
        tap(main, R.id.mShuChengTabView);
        await(main, "都市精选");
        // The feed of the fragment whose gender argument is 1.
        RecyclerView rv = list(main, SexFragment.class, "gender", 1);
        rowOf(rv, 7).performClick();
        assertEquals(101, detail(main));
        row(rowOf(rv, 8).findViewById(R.id.rv), 1).performClick();
        assertEquals(102, detail(main));

        // The title tip, the more link and the third layout of three row types lead to zones 901,
        // 902 and 903.
        tap(rowOf(rv, 20), R.id.tvTitleTip);
        assertEquals(901, zone(main));
        tap(rowOf(rv, 23), R.id.tvMore);
        assertEquals(902, zone(main));
        tap(rowOf(rv, 3), R.id.layout3);
        assertEquals(903, zone(main));
        assertNotNull(findText(rowOf(rv, 13), "修表"));
        rowOf(rv, 13).performClick();
        // The zone started by this row is opened from its intent, and its own list must show two
        // books; tapping the second opens book 102.
        ZoneActivity zone = open(ZoneActivity.class, started(main, ZoneActivity.class));
        RecyclerView books = zone.findViewById(R.id.zoneRv);
        waitFor(() -> shows(books, "灯火巷", "逆风少年"));
        row(books, 1).performClick();
        assertEquals(102, detail(zone));

        // "换一换" twice: the server's third batch of the finished books
        tap(rowOf(rv, 21), R.id.changeLayout);
        // Lets 1.5 seconds of wall time pass between the two taps, with waitFor used as a sleep.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        tap(rowOf(rv, 21), R.id.changeLayout);
        await(rv, "晚风与你");
    }

    @Test
    public void categoriesShowTheChosenTypesBooks() {
        MainActivity main = open();
        tap(main, R.id.mFenLeiTabView);
        RecyclerView types = main.findViewById(R.id.fenLeiTypeRv);
        RecyclerView books = main.findViewById(R.id.fenLeiBookRv);
        await(main, "逆风少年");
        // Types come in server order. The first type's books show by default, and tapping the
        // third type loads its own.
        assertEquals(asList("都市", "玄幻", "言情"), texts(types, R.id.tvFenLeiType));
        assertTrue(shows(books, "灯火巷", "逆风少年"));
        row(types, 2).performClick();
        waitFor(() -> shows(books, "晚风与你", "云端来信"));
        row(books, 1).performClick();
        assertEquals(302, detail(main));
    }

    @Test
    public void rankingsFollowGenderAndFallBackToCache() {
        // Sex 0 gives three rank tabs with these books first. Sex 1 with RankChangeEvent reloads
        // the first tab with four other books.
        PrefsManager.setUserSex(0);
        MainActivity main = open();
        tap(main, R.id.mRankTabView);
        await(main, "新书榜");
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        waitFor(() -> ranked(main, 0, "晚风与你", "云端来信"));
        tabs.getTabAt(2).select();
        waitFor(() -> ranked(main, 2, "云端来信", "晚风与你"));
        row(list(main, RankFragment.class, "position", 2), 0).performClick();
        assertEquals(302, detail(main));

        PrefsManager.setUserSex(1);
        post(new RankChangeEvent());
        waitFor(() -> ranked(main, 0, "星河剑录", "灯火巷", "逆风少年", "万古灵尊"));

        // a new launcher while the server fails shows the rankings kept from the last answer
        MainActivity offline = open();
        // While the hook is set, every observable that starts fails at once with an IOException,
        // so the rank tab's load fails. The hook is reset in finally so later calls reach the
        // server again.
        RxJavaHooks.setOnObservableStart((o, s) -> sub -> ((Subscriber<?>) sub).onError(new IOException("offline")));
        try {
            tap(offline, R.id.mRankTabView);
        } finally {
            RxJavaHooks.reset();
        }
        // The three tabs and the 完结榜 title still appear, from the ranking data kept after the
        // earlier answer.
        assertEquals(3, ((TabLayout) offline.findViewById(R.id.tabLayout)).getTabCount());
        await(offline, "完结榜");
    }
}
