/*
 * Static helpers shared by the Robolectric tests. waitFor alternates running the main looper with
 * short real sleeps until a condition holds. call, await and the login helpers build on it to wait
 * for server answers and shown text. The view helpers walk view trees depth first.
 */
package com.norvedex.waxs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvedex.waxs.api.BookApi;
import com.norvedex.waxs.bean.LoginResp;
import com.norvedex.waxs.bean.UserInfoResp;
import com.norvedex.waxs.commonViews.TitleView;
import com.norvedex.waxs.manager.UserManager;
import com.norvedex.waxs.net.ResponseSubscriber;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the tests: the main looper, views, screens and the book server (stubs/server). */
public class TestSupport {

    public static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(long ms) {
        // Advances the looper clock by ms, running the delayed tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (server answers arrive on the main thread). */
    public static void waitFor(BooleanSupplier condition) {
        // A real-time deadline of 15 s; time on the looper clock does not count toward it.
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // The real sleep gives background threads time to finish and post to the main
                // looper.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The server's answer to the call. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Observable<T> call) {
        // A one-slot array, so the anonymous subscriber can store the answer.
        Object[] answer = new Object[1];
        call.subscribe(new ResponseSubscriber<T>() {
            @Override
            public void onSuccess(T t) {
                answer[0] = t;
            }
        });
        // Only a non-null success ends the wait; otherwise waitFor fails with its timeout.
        waitFor(() -> answer[0] != null);
        return (T) answer[0];
    }

    /** Lays the view out tall enough for every row of its lists to be bound. */
    public static void layout(View view) {
        // Exactly 1080 px wide and 30000 px tall, so lists lay out and bind every row instead of
        // just a screenful.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30_000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 30_000);
    }

    /** The first shown TextView under root whose text contains the part. */
    public static TextView findText(View root, String part) {
        // isShown also requires every ancestor to be visible, and the match is a case-sensitive
        // contains.
        if (root instanceof TextView && root.isShown()
                && ((TextView) root).getText().toString().contains(part)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), part);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the looper, laying the view out, until the text is shown in it. */
    public static void await(View root, String text) {
        waitFor(() -> {
            // Lays the view out again on every round, since rows arriving from the server need a
            // fresh pass to be bound.
            layout(root);
            return findText(root, text) != null;
        });
    }

    public static void await(Activity a, String text) {
        await(a.getWindow().getDecorView(), text);
    }

    /** Texts of the views with the id under root, in layout order. */
    public static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        // Views with the id that are not TextViews are skipped, but their children are still
        // searched.
        if (view.getId() == id && view instanceof TextView) out.add(text(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), id, out);
        }
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Fails unless a dialog was created and is still showing.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    public static void clickRight(TitleView titleView) {
        // Clicks the title bar's third child; AppShellTest uses the first child as back.
        titleView.getChildAt(2).performClick();
    }

    /** Signs this device in as its guest (the server's device login), as the app does at start. */
    public static void deviceLogin() {
        // Sends an empty parameter map; the answer must carry a result to sign in with.
        LoginResp answer = call(BookApi.getInstance().login(new HashMap<String, String>()));
        assertNotNull(answer.result);
        UserManager.INSTANCE.userLogin(answer.result);
        assertTrue(UserManager.INSTANCE.isLogin());
        // User info is fetched only after userLogin has stored the login.
        saveUser();
    }

    public static UserInfoResp.UserInfo saveUser() {
        UserInfoResp info = call(BookApi.getInstance().getUserInfo());
        assertNotNull(info.result);
        UserManager.INSTANCE.saveUserInfo(info.result);
        return info.result;
    }

    public static AppCompatActivity host() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Opens the screen the host was last asked to start, after checking its class. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Takes a recorded start out of the host's queue; null means the host started nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // Compares class names before building, so a wrong screen fails with a clear assertion.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }
}
