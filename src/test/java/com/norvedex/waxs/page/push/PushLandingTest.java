/*
 * Opens the app through push and start-up paths under Robolectric and checks where each one lands.
 * Most tests build HuaweiPushCustomActivity from a VIEW intent on the push URI, whose query
 * carries the push type and its values. They then drain the activities it started and look at
 * those screens, their extras and the events it posted. A Recorder is registered on the default
 * EventBus before each test and unregistered after it, so it sees only that test's events. The
 * later tests drive MainActivity.handlePushMessage, PushPromptActivity, SplashActivity,
 * PopupLauncher and UserManager directly.
 */
package com.norvedex.waxs.page.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.norvedex.waxs.R;
import com.norvedex.waxs.XsApp;
import com.norvedex.waxs.bean.AdInfoResp;
import com.norvedex.waxs.bean.Books;
import com.norvedex.waxs.bean.FeedBackFlagEvent;
import com.norvedex.waxs.bean.PushMsgEvent;
import com.norvedex.waxs.bean.UserInfoResp;
import com.norvedex.waxs.bean.support.ChangeTabEvent;
import com.norvedex.waxs.manager.PrefsManager;
import com.norvedex.waxs.manager.UserManager;
import com.norvedex.waxs.page.main.MainActivity;
import com.norvedex.waxs.page.popup.launcher.PopupLauncher;
import com.norvedex.waxs.page.pushprompt.PushPromptActivity;
import com.norvedex.waxs.page.splash.SplashActivity;
import com.norvedex.waxs.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.norvedex.waxs.TestSupport.idle;
import static com.norvedex.waxs.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ways into the app besides the launcher: a push opened through HuaweiPushCustomActivity lands on
 * its screen (with the main screen underneath), a type-4 push payload opens the prompt, the
 * start-up popup and the splash ad screen, and the push aliases set at login.
 */
@RunWith(RobolectricTestRunner.class)
public class PushLandingTest {

    /**
     * Screens that are not imported are named by their class names, which are compared with each
     * started intent's component.
     */
    private static final String MAIN = MainActivity.class.getName();
    private static final String BOOK_DETAIL = "com.norvedex.waxs.page.detail.BookDetailActivity";
    private static final String FEEDBACK_LIST = "com.norvedex.waxs.page.feedback.FeedbackListActivity";
    private static final String WEBSITE = "com.norvedex.waxs.page.website.WebsiteActivity";
    /**
     * Base URI of the push scheme, which the manifest has to route to HuaweiPushCustomActivity;
     * the tests append a query such as type=1&id=101.
     */
    private static final String PUSH_URI = "waxspush://com.norvedex.waxs/push";

    /** Records the events a push posts. */
    public static class Recorder {
        /**
         * Boxed fields stay null until a matching event arrives, so assertNull on them means the
         * push posted no such event.
         */
        public Integer tab;
        public Integer feedbackFlag;

        /**
         * No thread mode is given, so EventBus delivers on the posting thread and the field is set
         * before post returns.
         */
        @Subscribe
        public void onChangeTab(ChangeTabEvent event) {
            tab = event.tab;
        }

        @Subscribe
        public void onFeedbackFlag(FeedBackFlagEvent event) {
            feedbackFlag = event.getFlag();
        }
    }

    /**
     * JUnit builds a new test instance for every test method, so each test starts with a fresh,
     * empty Recorder.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void register() {
        // Registration must happen before the push activity is built, because the activity posts
        // its events during setup.
        EventBus.getDefault().register(recorder);
    }

    @After
    public void unregister() {
        // Without this, the default EventBus would keep the old Recorder, and later tests would
        // still post into it.
        EventBus.getDefault().unregister(recorder);
    }

    private static HuaweiPushCustomActivity openPush(String query) {
        Uri uri = Uri.parse(query == null ? PUSH_URI : PUSH_URI + "?" + query);
        // setClass sets the component explicitly, so these tests skip intent resolution;
        // thePushUriResolvesToTheLandingScreen checks resolution on its own.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri)
                .setClass(RuntimeEnvironment.getApplication(), HuaweiPushCustomActivity.class);
        // setup() runs create, start and resume, so whatever the landing screen does on opening
        // has already happened when this returns.
        return Robolectric.buildActivity(HuaweiPushCustomActivity.class, intent).setup().get();
    }

    private static List<Intent> started(Activity activity) {
        List<Intent> intents = new ArrayList<>();
        Intent next;
        // getNextStartedActivity removes each intent from the shadow's queue, so a second call to
        // started only returns intents fired after the first call.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            intents.add(next);
        }
        return intents;
    }

    private static Intent find(List<Intent> intents, String className) {
        for (Intent intent : intents) {
            // Intents without an explicit component are skipped instead of failing on
            // getComponent().
            if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Matches a value under any key, using the value's equals; for example, extrasHold(detail,
     * 101) boxes an Integer, so a Long or String extra of 101 would not match.
     */
    private static boolean extrasHold(Intent intent, Object value) {
        Bundle extras = intent.getExtras();
        // An intent with no extras holds no value, so the check is false.
        if (extras == null) return false;
        for (String key : extras.keySet()) {
            if (value.equals(extras.get(key))) return true;
        }
        return false;
    }

    @Test
    public void thePushUriResolvesToTheLandingScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to the app's own activities, so a handler for the scheme in
        // another package cannot satisfy the test.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(PUSH_URI + "?type=1&id=101"))
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(view, 0);
        assertNotNull(info);
        assertEquals(HuaweiPushCustomActivity.class.getName(), info.activityInfo.name);
    }

    @Test
    public void type1OpensTheBookDetailOverTheMainScreen() {
        HuaweiPushCustomActivity landing = openPush("type=1&id=101");
        List<Intent> intents = started(landing);
        Intent detail = find(intents, BOOK_DETAIL);
        assertNotNull(detail);
        assertTrue(extrasHold(detail, 101));
        // the main screen is opened first unless it is open already, so it stays under the detail
        assertTrue(find(intents, MAIN) != null || ActivityUtils.isActivityExistsInStack(MainActivity.class));
        assertTrue(landing.isFinishing());
        // a second push that reaches the screen while it is still open goes to its own book
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        // onNewIntent is called directly to stand for a second push that reaches the landing
        // screen while it is still open.
        landing.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PUSH_URI + "?type=1&id=102")));
        assertTrue(extrasHold(find(started(top), BOOK_DETAIL), 102));
    }

    @Test
    public void type2MarksTheBookUpdatedAndShowsTheShelf() {
        // A shelf book with has_new 0 and no chapter name is put into XsApp, so the test can see
        // the type-2 push change that same object.
        Books.Book book = new Books.Book();
        book.book_id = 101;
        book.has_new = 0;
        book.update_time = "1700000000";
        List<Books.Book> shelf = new ArrayList<>();
        shelf.add(book);
        XsApp.getInstance().setBookList(shelf);

        // The chapter name is encoded with Uri.encode, so its non-ASCII text survives as one query
        // value.
        HuaweiPushCustomActivity landing = openPush("type=2&id=101&chapter_name=" + Uri.encode("第十章"));

        assertEquals(1, book.has_new);
        assertEquals("第十章", book.chapter_new_name);
        // The change must also be saved to the stored shelf, not only to the in-memory list.
        List<Books.Book> stored = PrefsManager.getShelfBooks();
        assertNotNull(stored);
        assertEquals(1, stored.get(0).has_new);
        assertNotNull(find(started(landing), MAIN));
        assertEquals(Integer.valueOf(ChangeTabEvent.TAB_SHUJIA), recorder.tab);
        assertTrue(landing.isFinishing());
    }

    @Test
    public void type5OpensTheFeedbackListWithTheFeedbackDot() {
        HuaweiPushCustomActivity landing = openPush("type=5");
        assertNotNull(find(started(landing), FEEDBACK_LIST));
        assertTrue(PrefsManager.getFeedbackFlag());
        // The feedback flag arrives as the integer 1 on the EventBus and as true in the stored
        // preference.
        assertEquals(Integer.valueOf(1), recorder.feedbackFlag);
        assertTrue(landing.isFinishing());
    }

    @Test
    public void type7OpensTheWebPage() {
        String url = "http://127.0.0.1:8899/notice.html";
        // The page URL is encoded, so its own ":" and "/" characters stay inside the jump_url
        // value.
        HuaweiPushCustomActivity landing = openPush("type=7&jump_url=" + Uri.encode(url)
                + "&module_name=" + Uri.encode("活动"));
        Intent web = find(started(landing), WEBSITE);
        assertNotNull(web);
        assertTrue(extrasHold(web, url));
        assertTrue(extrasHold(web, "活动"));
    }

    @Test
    public void type7WithoutAPageOpensTheSplash() {
        HuaweiPushCustomActivity landing = openPush("type=7");
        assertNotNull(find(started(landing), SplashActivity.class.getName()));
    }

    @Test
    public void aUriWithoutATypeOnlyOpensTheApp() {
        // An empty shelf, so a push without a type has no book to mark.
        XsApp.getInstance().setBookList(new ArrayList<Books.Book>());
        HuaweiPushCustomActivity landing = openPush(null);
        // If nothing was started, this loop passes without checking anything; it only requires
        // that anything started is the main screen.
        for (Intent intent : started(landing)) {
            assertEquals(MAIN, intent.getComponent().getClassName());
        }
        assertNull(recorder.tab);
        assertNull(recorder.feedbackFlag);
        assertTrue(landing.isFinishing());
    }

    @Test
    public void aType4PayloadOpensThePromptAndOthersAreIgnored() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Draining here throws away the intents MainActivity fires on its own start-up, so the
        // finds below only see what handlePushMessage started.
        started(main);
        // the payload reaches the main screen through its PushMsgEvent subscription
        assertTrue(EventBus.getDefault().isRegistered(main));

        // The payload is read from PrefsManager and not from the PushMsgEvent, which is posted
        // empty.
        PrefsManager.setPushExtras("{\"type\":1,\"desc\":\"新书上架\"}");
        main.handlePushMessage(new PushMsgEvent());
        assertNull(find(started(main), PushPromptActivity.class.getName()));
        // The stored payload is cleared to an empty string even when its type is ignored.
        assertEquals("", PrefsManager.getPushExtras());

        PrefsManager.setPushExtras("{\"type\":4,\"desc\":\"明天起活动开始\"}");
        main.handlePushMessage(new PushMsgEvent());
        Intent prompt = find(started(main), PushPromptActivity.class.getName());
        assertNotNull(prompt);
        controller.destroy();

        // The prompt is built from the intent MainActivity fired, so the description it shows
        // comes from that intent's extras.
        PushPromptActivity promptScreen = Robolectric.buildActivity(PushPromptActivity.class, prompt).setup().get();
        TextView desc = promptScreen.findViewById(R.id.push_prompt_desc);
        assertEquals("明天起活动开始", desc.getText().toString());
        promptScreen.findViewById(R.id.push_prompt_ok).performClick();
        assertTrue(promptScreen.isFinishing());
    }

    @Test
    public void theSplashClosesWhenNoAdArrives() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SplashActivity.start(host, "backToForeground");
        SplashActivity splash = next(host, SplashActivity.class).get();
        // idle() runs the pending main-looper tasks; the splash finishes when no ad has arrived by
        // the time those tasks have run.
        idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theStartupPopupShowsTheSplashAdOnlyWhenConfigured() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // No splash ad has been loaded yet, so even a forced call starts nothing.
        PopupLauncher.show(host, true);
        assertNull(shadowOf(host).getNextStartedActivity());

        AdInfoResp.AdBean splashAd = new AdInfoResp.AdBean();
        splashAd.pos_id = "pos_1";
        // Loading an ad with a pos_id counts as a configured splash ad for the next
        // PopupLauncher.show call.
        AppUtils.INSTANCE.loadLocalAd(splashAd);
        PopupLauncher.show(host, true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());

        // once shown, only a forced call shows it again
        PopupLauncher.show(host, false);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void loginGivesThePushServicesTheUsersAlias() {
        UserInfoResp.UserInfo info = new UserInfoResp.UserInfo();
        info.uid = 7;
        UserManager.INSTANCE.saveUserInfo(info);
        Context app = RuntimeEnvironment.getApplication();
        // The expected alias is the app ID followed by the uid as text; with uid 7 it is
        // getAppID() + "7".
        String alias = AppUtils.INSTANCE.getAppID() + 7;
        // saveUserInfo must write the same alias into both push services' preference files.
        assertEquals(alias, app.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).getString("alias", null));
        assertEquals(alias, app.getSharedPreferences("mipush_standin", Context.MODE_PRIVATE).getString("alias", null));
        assertFalse(alias.isEmpty());
    }
}
