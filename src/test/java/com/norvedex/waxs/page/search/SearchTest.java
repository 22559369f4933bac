/*
 * Drives SearchActivity against the book server and checks its suggestions, results, history and
 * refusals. Each test opens the page through SearchActivity.start from a plain host activity and
 * takes the resulting activity through next. Suggestions and results share one RecyclerView whose
 * SearchResultAdapter items are told apart by item type: TYPE_WORD for suggestions and TYPE_BOOK
 * for found books. Server replies arrive asynchronously, so the tests poll with waitFor before
 * reading the adapter.
 */
package com.norvedex.waxs.page.search;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvedex.waxs.R;
import com.norvedex.waxs.page.detail.BookDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.norvedex.waxs.TestSupport.*;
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

    /**
     * A null keyword opens an empty page; with isHint true the keyword becomes the box's hint and
     * is not entered as text.
     */
    private static SearchActivity open(String keyword, boolean isHint) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivity.start(host, keyword, SearchActivity.FROM_PAGE, isHint);
        return next(host, SearchActivity.class).get();
    }

    /**
     * The result list's adapter is cast, so the tests can read its data items and their types.
     */
    private static SearchResultAdapter adapter(RecyclerView list) {
        return (SearchResultAdapter) list.getAdapter();
    }

    @Test
    public void anEmptySearchIsRefused() {
        SearchActivity activity = open(null, false);
        activity.findViewById(R.id.mSearchTv).performClick();
        assertEquals("请输入搜索内容", toast());
        // A refused search keeps the start page showing and never shows the result list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mSearchHomeSv).getVisibility());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.mSearchRv).getVisibility());
    }

    @Test
    public void typingSuggestsAndASearchFindsTheBookWhichOpens() {
        SearchActivity activity = open(null, false);
        EditText box = activity.findViewById(R.id.mSearchEt);
        RecyclerView list = activity.findViewById(R.id.mSearchRv);

        // Typing alone, without the search button, fills the list with suggestions; the first one
        // must be a word entry.
        box.setText("灯火");
        waitFor(() -> list.getVisibility() == View.VISIBLE && adapter(list).getData().size() > 0
                && adapter(list).getData().get(0).getItemType() == SearchResultEntity.TYPE_WORD);
        assertEquals("灯火巷", adapter(list).getData().get(0).wordBean.name);

        box.setText("灯火巷");
        activity.findViewById(R.id.mSearchTv).performClick();
        // After the search button is pressed, the first item must be a book, which replaces the
        // word suggestions.
        waitFor(() -> adapter(list).getData().size() > 0
                && adapter(list).getData().get(0).getItemType() == SearchResultEntity.TYPE_BOOK);
        assertEquals(101, adapter(list).getData().get(0).book.book_id);

        // The list is laid out so that its rows exist and findText can find the title view among
        // them.
        layout(list);
        TextView title = findText(list, "灯火巷");
        assertNotNull(title);
        list.findContainingItemView(title).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The opened detail screen gets the found book's id in the BOOK_ID extra, so 101 here.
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
        // A keyword passed to start is searched at once, with no click needed.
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
        // A hint alone starts no search, so the list stays empty until the button is pressed with
        // the box still empty.
        assertTrue(adapter(list).getData().isEmpty());

        activity.findViewById(R.id.mSearchTv).performClick();
        waitFor(() -> adapter(list).getData().size() > 0);
        assertEquals(301, adapter(list).getData().get(0).book.book_id);
    }
}
