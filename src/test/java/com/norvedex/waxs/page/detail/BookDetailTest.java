package com.norvedex.waxs.page.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvedex.waxs.R;
import com.norvedex.waxs.XsApp;
import com.norvedex.waxs.api.BookApi;
import com.norvedex.waxs.bean.Books;
import com.norvedex.waxs.bean.LoginResp;
import com.norvedex.waxs.manager.UserManager;
import com.norvedex.waxs.net.ResponseSubscriber;
import com.norvedex.waxs.page.detail.dialog.ReplyCommentDialog;
import com.norvedex.waxs.page.detail.dialog.WriteCommentDialog;
import com.norvedex.waxs.page.detail.moreComment.MoreCommentActivity;
import com.norvedex.waxs.page.login.LoginActivity;
import com.norvedex.waxs.page.read.ReadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.support.v7.widget.RecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The book detail page, the comment dialogs and the more-comments page against the book server
 * (stubs/server on 127.0.0.1:8899, book 101 "灯火巷" of its data).
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {

    private static final int BOOK_ID = 101;

    /** Runs the main looper until the condition holds (answers arrive on the main thread). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lays the list out tall enough for every row to be bound. */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30_000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 30_000);
    }

    /** The first shown TextView under root whose text contains the part. */
    static TextView findText(View root, String part) {
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE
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

    /** Texts of the views with the id under root, in layout order. */
    public static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        if (view.getId() == id && view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), id, out);
        }
    }

    /** Signs this device in (the server's device login) the way the app keeps a login. */
    static void login() {
        final LoginResp[] answer = new LoginResp[1];
        BookApi.getInstance().login(new HashMap<String, String>()).subscribe(new ResponseSubscriber<LoginResp>() {
            @Override
            public void onSuccess(LoginResp resp) {
                answer[0] = resp;
            }
        });
        waitFor(() -> answer[0] != null);
        assertNotNull(answer[0].result);
        UserManager.INSTANCE.userLogin(answer[0].result);
        assertTrue(UserManager.INSTANCE.isLogin());
    }

    private static ActivityController<BookDetailActivity> openDetail() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BookDetailActivity.start(host, BOOK_ID, "test");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(BookDetailActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(BookDetailActivity.class, started).setup();
    }

    @Test
    public void detailShowsTheBookItsCommentsAndBookSections() {
        ActivityController<BookDetailActivity> controller = openDetail();
        BookDetailActivity activity = controller.get();
        RecyclerView rv = activity.findViewById(R.id.mDetailRv);
        waitFor(() -> {
            layout(rv);
            TextView name = rv.findViewById(R.id.mDetailNameTv);
            return name != null && "灯火巷".contentEquals(name.getText());
        });
        assertEquals("作者：林间客", ((TextView) rv.findViewById(R.id.mDetailAuthorTv)).getText().toString());
        assertEquals("都市", ((TextView) rv.findViewById(R.id.mDetailCategoryTv)).getText().toString());
        assertTrue(((TextView) rv.findViewById(R.id.mDetailChapterCountTv)).getText().toString().matches("共\\d+章"));

        // hot comments of the book, then "猜你喜欢" and "大家都在看"
        waitFor(() -> {
            layout(rv);
            return findText(rv, "修表铺的细节") != null && findText(rv, BookDetailAdapter.TITLE_SIMILAR) != null
                    && findText(rv, BookDetailAdapter.TITLE_ALL_LOOK) != null;
        });
        List<String> before = texts(rv, R.id.tv_short_book_name);
        assertTrue(before.size() >= 3);
        assertTrue(!before.contains("灯火巷"));

        // "换一批" of "猜你喜欢" shows the next books
        View title = rv.findContainingItemView(findText(rv, BookDetailAdapter.TITLE_SIMILAR));
        title.findViewById(R.id.vChangeData).performClick();
        layout(rv);
        List<String> after = texts(rv, R.id.tv_short_book_name);
        assertNotEquals(before.subList(0, 3), after.subList(0, 3));

        // a book of a section opens its own detail page
        View bookRow = rv.findContainingItemView(findText(rv, after.get(0)));
        bookRow.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void detailAddsToAndRemovesFromTheShelfAndOpensTheReader() {
        login();
        XsApp.getInstance().setBookList(new ArrayList<Books.Book>());
        ActivityController<BookDetailActivity> controller = openDetail();
        BookDetailActivity activity = controller.get();
        TextView shelf = activity.findViewById(R.id.mDetailShelfTv);
        TextView read = activity.findViewById(R.id.mDetailReadTv);
        waitFor(() -> activity.findViewById(R.id.mDetailBottomBar).getVisibility() == View.VISIBLE);
        assertEquals("加入书架", shelf.getText().toString());
        assertEquals("开始阅读", read.getText().toString());

        shelf.performClick();
        waitFor(() -> XsApp.getInstance().getBookList().size() == 1 && "移出书架".contentEquals(shelf.getText()));
        assertEquals(BOOK_ID, XsApp.getInstance().getBookList().get(0).book_id);

        shelf.performClick();
        waitFor(() -> XsApp.getInstance().getBookList().isEmpty() && "加入书架".contentEquals(shelf.getText()));

        read.performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertNotNull(reader);
        assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void writingACommentNeedsTextAndALogin() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WriteCommentDialog dialog = new WriteCommentDialog(BOOK_ID, host);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        View submit = dialog.findViewById(R.id.tvWriteCommentSubmit);

        submit.performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // not signed in: the login screen opens and the dialog keeps the text
        ((EditText) dialog.findViewById(R.id.etWriteComment)).setText("好看");
        submit.performClick();
        Intent login = shadowOf(host).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aPostedCommentShowsOnMoreCommentsAndIsLikedAndRepliedTo() {
        login();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String content = "测试书评" + System.nanoTime();
        WriteCommentDialog dialog = new WriteCommentDialog(BOOK_ID, host);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.etWriteComment)).setText(content);
        dialog.findViewById(R.id.ivWriteStar4).performClick();
        dialog.findViewById(R.id.tvWriteCommentSubmit).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreCommentActivity.class)
                .putExtra("BOOK_ID", BOOK_ID);
        ActivityController<MoreCommentActivity> controller = Robolectric.buildActivity(MoreCommentActivity.class, intent).setup();
        MoreCommentActivity more = controller.get();
        RecyclerView rv = more.findViewById(R.id.mMoreCommentRv);
        waitFor(() -> {
            layout(rv);
            return findText(rv, content) != null;
        });

        // like it once
        View row = rv.findContainingItemView(findText(rv, content));
        row.findViewById(R.id.vPraseRect).performClick();
        waitFor(() -> {
            layout(rv);
            View r = rv.findContainingItemView(findText(rv, content));
            return "1".contentEquals(((TextView) r.findViewById(R.id.mCommentUpCountTv)).getText());
        });
        rv.findContainingItemView(findText(rv, content)).findViewById(R.id.vPraseRect).performClick();
        layout(rv);
        assertEquals("1", ((TextView) rv.findContainingItemView(findText(rv, content))
                .findViewById(R.id.mCommentUpCountTv)).getText().toString());

        // reply: tapping the comment opens the reply dialog; the list reloads with the reply
        rv.findContainingItemView(findText(rv, content)).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof ReplyCommentDialog);
        String reply = "回复测试" + System.nanoTime();
        ((EditText) latest.findViewById(R.id.etReplyComment)).setText(reply);
        latest.findViewById(R.id.tvReplyCommentSend).performClick();
        waitFor(() -> {
            layout(rv);
            return !latest.isShowing() && findText(rv, reply) != null;
        });
        controller.pause().stop().destroy();
    }
}
