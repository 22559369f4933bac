package com.norvedex.waxs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvedex.waxs.commonViews.TitleView;
import com.norvedex.waxs.page.giftcode.GiftCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app shell: the application starts with its services, and a screen built on BaseActivity opens
 * from its starter with its layout, and its title bar's back closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    @Test
    public void applicationStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof XsApp);
        XsApp app = XsApp.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
    }

    @Test
    public void giftCodeScreenOpensFromItsStarterAndBackClosesIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GiftCodeActivity.Companion.start(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(GiftCodeActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<GiftCodeActivity> controller =
                Robolectric.buildActivity(GiftCodeActivity.class, started).setup();
        GiftCodeActivity activity = controller.get();
        TitleView titleBar = activity.findViewById(R.id.title_bar);
        assertNotNull(titleBar);
        TextView title = titleBar.getContentView();
        assertEquals(activity.getString(R.string.title_gift_code), title.getText().toString());
        assertNotNull(activity.findViewById(R.id.mSearchTv));

        assertFalse(activity.isFinishing());
        View back = titleBar.getChildAt(0);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
