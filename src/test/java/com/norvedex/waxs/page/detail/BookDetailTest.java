/*
 * Opens the book detail screen for book 101 and the two comment dialogs under Robolectric, and
 * checks what the book server's data puts on screen. Each test builds a bare host Activity, starts
 * the screen or dialog from it, and polls with waitFor. It calls layout inside the poll so that
 * rows bound after an asynchronous response can be found. Screens started from a page are read
 * back from its shadow as intents instead of being launched, and controllers end with pause, stop
 * and destroy. Tests that need a user call deviceLogin first; the one without it checks the
 * redirect to login.
 */
package com.norvedex.waxs.page.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvedex.waxs.R;
import com.norvedex.waxs.XsApp;
import com.norvedex.waxs.bean.Books;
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

import java.util.ArrayList;
import java.util.List;

import android.support.v7.widget.RecyclerView;

import static com.norvedex.waxs.TestSupport.*;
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

    /**
     * The server data's book; the same id is put on the shelf and passed to the comment dialog and
     * to MoreCommentActivity.
     */
    private static final int BOOK_ID = 101;

    /**
     * BookDetailActivity.start only fires an intent from the host, and next returns the detail
     * screen's controller built from it.
     */
    private static ActivityController<BookDetailActivity> openDetail() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BookDetailActivity.start(host, BOOK_ID, "test");
        return next(host, BookDetailActivity.class);
    }

    @Test
    public void detailShowsTheBookItsCommentsAndBookSections() {
        ActivityController<BookDetailActivity> controller = openDetail();
        BookDetailActivity activity = controller.get();
        RecyclerView rv = activity.findViewById(R.id.mDetailRv);
        // Layout runs inside the poll because the rows appear only after the detail response is
        // bound and the list is measured.
        waitFor(() -> {
            layout(rv);
            TextView name = rv.findViewById(R.id.mDetailNameTv);
            return name != null && "灯火巷".contentEquals(name.getText());
        });
        assertEquals("作者：林间客", text(rv.findViewById(R.id.mDetailAuthorTv)));
        assertEquals("都市", text(rv.findViewById(R.id.mDetailCategoryTv)));
        // Only the shape of the count is checked, for example "共12章", so the server's chapter
        // count can change freely.
        assertTrue(text(rv.findViewById(R.id.mDetailChapterCountTv)).matches("共\\d+章"));

        // hot comments of the book, then "猜你喜欢" and "大家都在看"
        waitFor(() -> {
            layout(rv);
            return findText(rv, "修表铺的细节") != null && findText(rv, BookDetailAdapter.TITLE_SIMILAR) != null
                    && findText(rv, BookDetailAdapter.TITLE_ALL_LOOK) != null;
        });
        // Book names of the two sections. The book being viewed must not be among its own
        // recommendations.
        List<String> before = texts(rv, R.id.tv_short_book_name);
        assertTrue(before.size() >= 3);
        assertTrue(!before.contains("灯火巷"));

        // "换一批" of "猜你喜欢" shows the next books
        View title = rv.findContainingItemView(findText(rv, BookDetailAdapter.TITLE_SIMILAR));
        // vChangeData sits in the section title row found through the TITLE_SIMILAR text. After a
        // click and a layout, the first three names must differ from before.
        title.findViewById(R.id.vChangeData).performClick();
        layout(rv);
        List<String> after = texts(rv, R.id.tv_short_book_name);
        assertNotEquals(before.subList(0, 3), after.subList(0, 3));

        // a book of a section opens its own detail page
        View bookRow = rv.findContainingItemView(findText(rv, after.get(0)));
        bookRow.performClick();
        // The new detail page is only recorded as a started intent and never created.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void detailAddsToAndRemovesFromTheShelfAndOpensTheReader() {
        deviceLogin();
        // An empty shelf list makes the shelf button read 加入书架 once the book has loaded.
        XsApp.getInstance().setBookList(new ArrayList<Books.Book>());
        ActivityController<BookDetailActivity> controller = openDetail();
        BookDetailActivity activity = controller.get();
        TextView shelf = activity.findViewById(R.id.mDetailShelfTv);
        TextView read = activity.findViewById(R.id.mDetailReadTv);
        // The bottom bar turning visible marks that the book has loaded, so the button texts are
        // read only after it.
        waitFor(() -> activity.findViewById(R.id.mDetailBottomBar).getVisibility() == View.VISIBLE);
        assertEquals("加入书架", shelf.getText().toString());
        assertEquals("开始阅读", read.getText().toString());

        shelf.performClick();
        // Both the app-wide list and the button text are polled, because the server call and the
        // UI update arrive later.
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
        // Lets the dialog's show and layout run before its views are looked up.
        idle();
        View submit = dialog.findViewById(R.id.tvWriteCommentSubmit);

        // Empty text is rejected with a toast before any login check, and the dialog stays open.
        submit.performClick();
        assertEquals("评论内容不能为空", toast());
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
        deviceLogin();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // nanoTime makes the text unique, so findText hits this run's comment and not one left on
        // the server by an earlier run.
        String content = "测试书评" + System.nanoTime();
        WriteCommentDialog dialog = new WriteCommentDialog(BOOK_ID, host);
        dialog.show();
        idle();
        ((EditText) dialog.findViewById(R.id.etWriteComment)).setText(content);
        // Picks a star rating before submitting.
        dialog.findViewById(R.id.ivWriteStar4).performClick();
        dialog.findViewById(R.id.tvWriteCommentSubmit).performClick();
        // The dialog closes only after the post succeeds, and then the toast confirms it.
        waitFor(() -> !dialog.isShowing());
        assertEquals("评论成功", toast());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreCommentActivity.class)
                .putExtra("BOOK_ID", BOOK_ID);
        ActivityController<MoreCommentActivity> controller = Robolectric.buildActivity(MoreCommentActivity.class, intent).setup();
        MoreCommentActivity more = controller.get();
        RecyclerView rv = more.findViewById(R.id.mMoreCommentRv);
        await(rv, content);

        // like it once
        View row = rv.findContainingItemView(findText(rv, content));
        row.findViewById(R.id.vPraseRect).performClick();
        waitFor(() -> {
            layout(rv);
            // The row is looked up again after each layout, because the list may rebind and hand
            // the old view to another item.
            View r = rv.findContainingItemView(findText(rv, content));
            return "1".contentEquals(((TextView) r.findViewById(R.id.mCommentUpCountTv)).getText());
        });
        // A second tap must leave the count at 1, so one user's like is counted only once.
        rv.findContainingItemView(findText(rv, content)).findViewById(R.id.vPraseRect).performClick();
        layout(rv);
        assertEquals("1", text(rv.findContainingItemView(findText(rv, content)).findViewById(R.id.mCommentUpCountTv)));

        // reply: tapping the comment opens the reply dialog; the list reloads with the reply
        rv.findContainingItemView(findText(rv, content)).performClick();
        // The row click shows a dialog instead of starting a screen, so it is taken from
        // ShadowDialog.
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof ReplyCommentDialog);
        String reply = "回复测试" + System.nanoTime();
        ((EditText) latest.findViewById(R.id.etReplyComment)).setText(reply);
        latest.findViewById(R.id.tvReplyCommentSend).performClick();
        // Success means both that the dialog closed and that the reply shows after the list
        // reloads.
        waitFor(() -> {
            layout(rv);
            return !latest.isShowing() && findText(rv, reply) != null;
        });
        controller.pause().stop().destroy();
    }
}
