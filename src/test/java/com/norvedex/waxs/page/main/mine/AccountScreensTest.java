/*
 * Robolectric tests that drive the screens reachable from the mine tab and the shelf (reading
 * history, feedback, reading preference, font and flip mode choice, shelf editing) by clicking
 * their views and checking what they show, store and post. Each test starts its activity from a
 * host activity, picks it up with next and reads its decor view. Server-backed steps use BookApi
 * directly to seed or check state. Screens that post EventBus events are watched by an Events
 * collector that is registered only around the posting click and unregistered in a finally block,
 * so a failing assertion does not leave it on the default bus.
 */
package com.norvedex.waxs.page.main.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvedex.waxs.R;
import com.norvedex.waxs.XsApp;
import com.norvedex.waxs.api.BookApi;
import com.norvedex.waxs.bean.Books;
import com.norvedex.waxs.bean.History;
import com.norvedex.waxs.bean.RankChangeEvent;
import com.norvedex.waxs.bean.support.ChangeTabEvent;
import com.norvedex.waxs.commonViews.TitleView;
import com.norvedex.waxs.manager.FontManager;
import com.norvedex.waxs.manager.HistoryManager;
import com.norvedex.waxs.manager.PrefsManager;
import com.norvedex.waxs.page.bookshelfedit.BookShelfEditActivity;
import com.norvedex.waxs.page.feedback.FeedbackListActivity;
import com.norvedex.waxs.page.fontsettings.FontSettingsActivity;
import com.norvedex.waxs.page.history.HistoryActivity;
import com.norvedex.waxs.page.main.MainActivity;
import com.norvedex.waxs.page.read.ReadActivity;
import com.norvedex.waxs.page.readflipmodeselect.FlipModeActivity;
import com.norvedex.waxs.page.userPrefs.UserPrefsActivity;
import com.norvedex.waxs.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.norvedex.waxs.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens the mine tab and the shelf open besides the account ones: reading history, feedback,
 * reading preferences, fonts, page flip modes and shelf management (the server parts against
 * stubs/server on 127.0.0.1:8899).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /** Collects the events the screens post. */
    public static class Events {
        /**
         * Keeps both event kinds in arrival order, so a test can check both the count and the type
         * of what one click posted.
         */
        final List<Object> seen = new ArrayList<>();

        @Subscribe
        public void onTab(ChangeTabEvent event) {
            seen.add(event);
        }

        /**
         * Rank events land in the same list, so a test expecting exactly one event fails if a
         * click posts both kinds.
         */
        @Subscribe
        public void onRank(RankChangeEvent event) {
            seen.add(event);
        }
    }

    /**
     * Registers a fresh collector on the default bus. The caller owns the registration and must
     * unregister it, as each test does in finally. Registering late keeps events posted during
     * setup out of seen.
     */
    private static Events listen() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        return events;
    }

    @Test
    public void historyListsTheBooksReadAndDeletesThemAll() {
        // Seeds one history entry directly through HistoryManager, so the list has a row without
        // any reading having happened.
        History history = new History();
        history.setBook_id(101);
        history.setBook_name("灯火巷");
        history.setAuthor("林间客");
        history.setCate_name("都市");
        // Read time is in seconds, two hours and one minute in the past: for example, now 10000 s
        // gives 10000 - 7200 - 60 = 2740 s. The extra minute keeps the age just past two hours,
        // and the relative label asserted below expects the two-hour text.
        history.setRead_time(System.currentTimeMillis() / 1000 - 2 * 3600 - 60);
        HistoryManager.INSTANCE.saveOrUpdate(history);

        Activity host = host();
        HistoryActivity.Companion.start(host);
        HistoryActivity activity = next(host, HistoryActivity.class).get();
        View root = activity.getWindow().getDecorView();
        await(root, "灯火巷");
        // The second line of a row joins author and category with a middle dot.
        assertNotNull(findText(root, "林间客 · 都市"));
        assertNotNull(findText(root, "2小时前"));

        // a row opens the book in the reader
        View row = findText(root, "灯火巷");
        while (row.getParent() != activity.findViewById(R.id.mHistoryRv)) row = (View) row.getParent();
        // Sets ReadActivity's static lastStartTime to 0 by reflection before the click, so a value
        // left by an earlier start in the same process does not carry into this one.
        org.robolectric.util.ReflectionHelpers.setStaticField(ReadActivity.class, "lastStartTime", 0L);
        row.performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so this checks the
        // start made by the row click.
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());

        // delete all, after confirming: the empty state, and its link to the book city
        clickRight(activity.findViewById(R.id.mTitleView));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting completes asynchronously, so the test waits for the empty-state container
        // before checking the store and the tip.
        waitFor(() -> activity.findViewById(R.id.mNoNetContainer).getVisibility() == View.VISIBLE);
        assertTrue(HistoryManager.INSTANCE.getAll().isEmpty());
        assertEquals("您还没有看过书籍", text(activity.findViewById(R.id.tvTips)));
        // Registering only after the delete means only the event from the empty state's button is
        // counted.
        Events events = listen();
        try {
            activity.findViewById(R.id.tvbutton).performClick();
            // The button posts exactly one ChangeTabEvent, with tab index 2, and closes the
            // history screen.
            assertEquals(1, events.seen.size());
            assertEquals(2, ((ChangeTabEvent) events.seen.get(0)).tab);
            assertTrue(activity.isFinishing());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void feedbackIsSentAndListed() {
        // Feedback needs a device account that is logged in on the server.
        deviceLogin();
        Activity host = host();
        FeedbackListActivity.Companion.start(host, 0, 0);
        FeedbackListActivity activity = next(host, FeedbackListActivity.class).get();
        EditText field = activity.findViewById(R.id.mFeedbackEt);
        View send = activity.findViewById(R.id.mSendBtn);

        // Text of only spaces is refused with a toast.
        field.setText("   ");
        send.performClick();
        assertEquals("请输入反馈内容", toast());

        // nanoTime makes the text unique, so finding it in the list proves it came from this run
        // and not from an earlier one.
        String text = "目录页偶尔加载慢" + System.nanoTime();
        field.setText(text);
        send.performClick();
        View root = activity.getWindow().getDecorView();
        // Lays the tree out on every poll because the new list item appears only after the reply.
        // The field is cleared at the same point.
        waitFor(() -> {
            layout(root);
            return field.length() == 0 && findText(root, text) != null;
        });
        assertEquals("提交成功，感谢您的反馈", toast());
        assertEquals("", field.getText().toString());
    }

    @Test
    public void readingPreferenceIsStoredAndTheRankingIsTold() {
        // Starting from 1 makes the girl choice, stored as 0, an observable change.
        PrefsManager.setUserSex(1);
        Activity host = host();
        UserPrefsActivity.Companion.start(host);
        UserPrefsActivity activity = next(host, UserPrefsActivity.class).get();
        // The choice is stored at once, but the screen stays open.
        activity.findViewById(R.id.mGirlLayout).performClick();
        assertEquals(0, PrefsManager.getUserSex());
        assertFalse(activity.isFinishing());

        // Leaving through the title's first child closes the screen and posts exactly one
        // RankChangeEvent.
        Events events = listen();
        try {
            ((TitleView) activity.findViewById(R.id.titleView)).getChildAt(0).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(1, events.seen.size());
            assertTrue(events.seen.get(0) instanceof RankChangeEvent);
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void firstRunPreferenceCanBeSkippedAndGoesToTheMainScreen() {
        // With no sex set, the screen acts as a first-run choice: its title offers a skip, and
        // finish is refused.
        PrefsManager.setUserSex(PrefsManager.SEX_UNSET);
        Activity host = host();
        UserPrefsActivity.Companion.start(host);
        UserPrefsActivity activity = next(host, UserPrefsActivity.class).get();
        TitleView title = activity.findViewById(R.id.titleView);
        assertEquals("跳过", title.getRightContent());
        // no way back without a choice
        activity.finish();
        // isFinishing is still false after finish(), so the activity declined to close.
        assertFalse(activity.isFinishing());

        // Skipping stores 1 and starts MainActivity rather than only closing.
        activity.findViewById(R.id.mJumpTv).performClick();
        assertEquals(1, PrefsManager.getUserSex());
        assertTrue(activity.isFinishing());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    /** The font page's row of the font, laid out afresh. */
    static View fontRow(View root, String name) {
        // Lays out first so the rows reflect the latest state. The row is taken as the parent of
        // the title text.
        layout(root);
        return (View) findText(root, name).getParent();
    }

    static String fontState(View root, String name) {
        // Reads the row's choice-state label, whose text changes as the font is downloaded and
        // chosen.
        return text(fontRow(root, name).findViewById(R.id.tvChoiceState));
    }

    @Test
    public void fontsAndFlipModesAreChosen() {
        Activity host = host();
        FontSettingsActivity.Companion.start(host);
        FontSettingsActivity fonts = next(host, FontSettingsActivity.class).get();
        View root = fonts.getWindow().getDecorView();
        layout(root);
        assertNotNull(findText(root, "系统字体"));
        // Deleting the font file first makes the font absent whatever earlier runs left, so its
        // row must offer the download.
        FileUtils.getFontFile(FontManager.INSTANCE.getMIAOWU()).delete();
        // a font that is not on the device offers its download
        assertEquals("下载", fontState(root, "方正喵呜体"));
        // downloaded from the book server's stand-in of the font server, then chosen
        fontRow(root, "方正喵呜体").performClick();
        // The label changes right after the click, before the download ends. The test then waits
        // until the row offers to use the font.
        assertEquals("下载中", fontState(root, "方正喵呜体"));
        waitFor(() -> "使用".equals(fontState(root, "方正喵呜体")));
        // A second click on the downloaded font makes it current: its check shows and its title
        // uses the font.
        fontRow(root, "方正喵呜体").performClick();
        assertEquals(FontManager.INSTANCE.getMIAOWU(), FontManager.INSTANCE.getCurrentFont());
        View miaowu = fontRow(root, "方正喵呜体");
        assertEquals(View.VISIBLE, miaowu.findViewById(R.id.ivChoiceCheck).getVisibility());
        // assertSame demands the very Typeface instance FontManager holds, not just an equal one.
        assertSame(FontManager.INSTANCE.getMw(), ((TextView) miaowu.findViewById(R.id.tvChoiceTitle)).getTypeface());
        View heiti = findText(root, "思源黑体");
        ((View) heiti.getParent()).performClick();
        // Choosing another font moves the check mark to its row and leaves the system font's check
        // INVISIBLE.
        assertEquals(FontManager.INSTANCE.getSIYUAN_HEITI(), FontManager.INSTANCE.getCurrentFont());
        layout(root);
        // Looks the row up afresh after layout, because the earlier view may have been rebound.
        heiti = findText(root, "思源黑体");
        assertEquals(View.VISIBLE, ((View) heiti.getParent()).findViewById(R.id.ivChoiceCheck).getVisibility());
        View system = findText(root, "系统字体");
        assertEquals(View.INVISIBLE, ((View) system.getParent()).findViewById(R.id.ivChoiceCheck).getVisibility());

        // The flip mode screen starts from the same host. Choosing the emulation row stores page
        // mode 2.
        FlipModeActivity.Companion.start(host);
        FlipModeActivity flips = next(host, FlipModeActivity.class).get();
        View flipRoot = flips.getWindow().getDecorView();
        layout(flipRoot);
        View emulation = findText(flipRoot, "仿真翻页");
        ((View) emulation.getParent()).performClick();
        assertEquals(2, PrefsManager.getPageMode());
    }

    @Test
    public void shelfManagementRemovesTheSelectedBooks() {
        deviceLogin();
        List<Books.Book> shelf = new ArrayList<>();
        // Adds books 101 and 102 to the server shelf and mirrors them in the app's in-memory list,
        // so the edit screen and the server start out agreeing.
        for (int id : new int[]{101, 102}) {
            call(BookApi.getInstance().addToShelf(id));
            Books.Book book = new Books.Book();
            book.book_id = id;
            book.book_name = "书" + id;
            shelf.add(book);
        }
        XsApp.getInstance().setBookList(shelf);

        AppCompatActivity host = host();
        BookShelfEditActivity.Companion.start(host);
        BookShelfEditActivity activity = next(host, BookShelfEditActivity.class).get();
        TextView select = activity.findViewById(R.id.tv_sel);
        TextView delete = activity.findViewById(R.id.tv_del);
        // The delete label counts the selection. With nothing selected, a click brings up no
        // confirm dialog.
        assertEquals("删除(0)", delete.getText().toString());
        // nothing selected: no question asked
        delete.performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // The select button selects every row and turns into a cancel button.
        select.performClick();
        assertEquals("删除(2)", delete.getText().toString());
        assertEquals("取消", select.getText().toString());
        delete.performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removal is asynchronous. Afterwards the in-memory list, the stored shelf (null or empty)
        // and the server shelf must all lack both books.
        waitFor(() -> XsApp.getInstance().getBookList().isEmpty());
        assertEquals("删除(0)", delete.getText().toString());
        assertTrue(PrefsManager.getShelfBooks() == null || PrefsManager.getShelfBooks().isEmpty());

        Books onServer = call(BookApi.getInstance().getBookshelf());
        // A null result is accepted as an empty shelf.
        if (onServer.result != null) {
            for (Books.Book book : onServer.result) {
                assertTrue(book.book_id != 101 && book.book_id != 102);
            }
        }
    }
}
