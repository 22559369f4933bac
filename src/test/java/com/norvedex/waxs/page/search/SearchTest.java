package com.norvedex.waxs.page.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvedex.waxs.R;
import com.norvedex.waxs.page.detail.BookDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search page against the book server (stubs/server on 127.0.0.1:8899): suggestions while
 * typing, a search finding a book that then opens, the search history, the hint keyword, and an
 * empty search refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static void waitFor(BooleanSupplier condition) {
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

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20_000);
    }

    private static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static SearchActivity open(String keyword, boolean isHint) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivity.start(host, keyword, SearchActivity.FROM_PAGE, isHint);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, started).setup().get();
    }

    private static SearchResultAdapter adapter(RecyclerView list) {
        return (SearchResultAdapter) list.getAdapter();
    }

    @Test
    public void anEmptySearchIsRefused() {
        SearchActivity activity = open(null, false);
        activity.findViewById(R.id.mSearchTv).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mSearchHomeSv).getVisibility());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.mSearchRv).getVisibility());
    }

    @Test
    public void typingSuggestsAndASearchFindsTheBookWhichOpens() {
        SearchActivity activity = open(null, false);
        EditText box = activity.findViewById(R.id.mSearchEt);
        RecyclerView list = activity.findViewById(R.id.mSearchRv);

        box.setText("灯火");
        waitFor(() -> list.getVisibility() == View.VISIBLE && adapter(list).getData().size() > 0
                && adapter(list).getData().get(0).getItemType() == SearchResultEntity.TYPE_WORD);
        assertEquals("灯火巷", adapter(list).getData().get(0).wordBean.name);

        box.setText("灯火巷");
        activity.findViewById(R.id.mSearchTv).performClick();
        waitFor(() -> adapter(list).getData().size() > 0
                && adapter(list).getData().get(0).getItemType() == SearchResultEntity.TYPE_BOOK);
        assertEquals(101, adapter(list).getData().get(0).book.book_id);

        layout(list);
        TextView title = findText(list, "灯火巷");
        assertNotNull(title);
        list.findContainingItemView(title).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101, detail.getIntExtra("BOOK_ID", -1));

        // the search is in the history shown on the start page
        box.setText("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mSearchHomeSv).getVisibility());
        RecyclerView history = activity.findViewById(R.id.mHistoryRv);
        layout(history);
        assertNotNull(findText(history, "灯火巷"));
    }

    @Test
    public void aKeywordHandedOverIsSearchedAtOnce() {
        SearchActivity activity = open("星河剑录", false);
        RecyclerView list = activity.findViewById(R.id.mSearchRv);
        waitFor(() -> adapter(list).getData().size() > 0);
        assertEquals(201, adapter(list).getData().get(0).book.book_id);
    }

    @Test
    public void aHintKeywordIsSearchedWhenTheBoxIsSentEmpty() {
        SearchActivity activity = open("晚风与你", true);
        EditText box = activity.findViewById(R.id.mSearchEt);
        assertEquals("", box.getText().toString());
        assertEquals("晚风与你", box.getHint().toString());
        RecyclerView list = activity.findViewById(R.id.mSearchRv);
        assertTrue(adapter(list).getData().isEmpty());

        activity.findViewById(R.id.mSearchTv).performClick();
        waitFor(() -> adapter(list).getData().size() > 0);
        assertEquals(301, adapter(list).getData().get(0).book.book_id);
    }
}
