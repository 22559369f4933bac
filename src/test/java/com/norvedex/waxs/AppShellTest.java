/*
 * Robolectric tests of the app shell: the application instance, opening the gift code screen from
 * its starter, the order of BaseActivity's set-up hooks with event bus registration, and the queue
 * of tracked events. Each test builds activities through Robolectric controllers and drives the
 * main looper through TestSupport.
 */
package com.norvedex.waxs;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norvedex.waxs.bean.TokenFailedEvent;
import com.norvedex.waxs.commonViews.TitleView;
import com.norvedex.waxs.page.giftcode.GiftCodeActivity;
import com.norvedex.waxs.utils.AdLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The app shell: the application starts with its services, and a screen built on BaseActivity opens
 * from its starter with its layout, and its title bar's back closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    @Test
    public void applicationStarts() {
        // Robolectric creates the application class named in the manifest, and getInstance must
        // return that same object.
        assertTrue(RuntimeEnvironment.getApplication() instanceof XsApp);
        XsApp app = XsApp.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
    }

    @Test
    public void giftCodeScreenOpensFromItsStarterAndBackClosesIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The starter only asks the host to start the screen; TestSupport.next builds the screen
        // from that recorded intent.
        GiftCodeActivity.Companion.start(host);
        GiftCodeActivity activity = TestSupport.next(host, GiftCodeActivity.class).get();
        TitleView titleBar = activity.findViewById(R.id.title_bar);
        assertNotNull(titleBar);
        TextView title = titleBar.getContentView();
        assertEquals(activity.getString(R.string.title_gift_code), title.getText().toString());
        assertNotNull(activity.findViewById(R.id.mSearchTv));

        assertFalse(EventBus.getDefault().isRegistered(activity));
        assertFalse(activity.isFinishing());
        // The back button is the title bar's first child, and clicking it must finish the screen.
        View back = titleBar.getChildAt(0);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Public and static so Robolectric can create it; it records the order in which BaseActivity
     * calls its hooks.
     */
    public static class Probe extends BaseActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        public int getLayoutId() {
            calls.add("layout");
            return R.layout.activity_gift_code;
        }

        @Override
        public String getPageName() {
            return "";
        }

        @Override
        public void configViews() {
            calls.add("views:" + (findViewById(R.id.title_bar) != null));
        }

        @Override
        public void initDatas() {
            calls.add("data:" + EventBus.getDefault().isRegistered(this));
        }

        /**
         * An empty subscriber method, which gives Probe something for the event bus to register.
         */
        @Subscribe
        public void on(TokenFailedEvent event) {
        }
    }

    @Test
    public void aScreenWithSubscribersIsRegisteredAfterItsViewsUntilDestroyed() {
        ActivityController<Probe> controller = Robolectric.buildActivity(Probe.class).setup();
        Probe probe = controller.get();
        // The layout comes first, the views are configured after inflation, and registration is
        // already done when initDatas runs.
        assertEquals(java.util.Arrays.asList("layout", "views:true", "data:true"), probe.calls);
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(probe));
    }

    @Test
    public void trackedEventsAreSentAsUserActionReports() {
        // The tracking queue's preferences; the pending entry holds the queued reports as a JSON
        // array, newest last.
        android.content.SharedPreferences queue = XsApp.getInstance().getSharedPreferences("ad_logger", 0);
        XsApp.getInstance().subUserId("u42");
        XsApp.getInstance().trackEvent(StatEventNames.minePage, StatEventNames.giftCodeExchange);
        String pending = queue.getString("pending", "");
        // The newest entry closes the array and carries the user id set by subUserId.
        assertTrue(pending, pending.endsWith("{\"kind\":\"user_action\",\"params\":{\"user_id\":\"u42\",\"event\":\""
                + StatEventNames.minePage + "\",\"value\":\"" + StatEventNames.giftCodeExchange + "\"}}]"));
        // Makes RxJava's IO work run on this thread so that report finishes here; the reset in
        // finally keeps the hook from leaking into other tests.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        try {
            AdLogger.INSTANCE.report();
            TestSupport.idle();
        } finally {
            RxJavaHooks.reset();
        }
        // After reporting, no user_action entry remains in the queue.
        assertFalse(queue.getString("pending", "").contains("user_action"));
    }
}
