/*
 * Robolectric tests of the storage managers; each test writes through a manager and checks what
 * reads back per book id. The cache test also checks the catalog and chapter files. The last test
 * goes through the book server for the shelf before it checks the stored settings.
 */
package com.norvedex.waxs.manager;

import android.app.Dialog;

import com.blankj.utilcode.util.SPUtils;
import com.norvedex.waxs.BaseActivity;
import com.norvedex.waxs.XsApp;
import com.norvedex.waxs.bean.BookCatalogs.BookCatalog;
import com.norvedex.waxs.bean.Books;
import com.norvedex.waxs.bean.History;
import com.norvedex.waxs.bean.support.BookCacheRecord;
import com.norvedex.waxs.bean.support.BookMarkBean;
import com.norvedex.waxs.net.ResponseSubscriber;
import com.norvedex.waxs.page.giftcode.GiftCodeActivity;
import com.norvedex.waxs.utils.AppUtils;
import com.norvedex.waxs.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.norvedex.waxs.TestSupport.deviceLogin;
import static com.norvedex.waxs.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The database (bookmarks, history, read progress, cache records), the book cache files and the stored settings. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    @Before
    public void clearPrefs() {
        // Empties the default preferences, so settings stored by one test are not seen by the
        // next.
        SPUtils.getInstance().clear();
    }

    @Test
    public void bookmarksAreKeptPerBookAndRemovedWithIt() {
        BookMarkManager marks = BookMarkManager.INSTANCE;
        // The arguments are in the order the assertion reads them back: book, chapter, title,
        // start, end and text.
        marks.saveBookMark(new BookMarkBean(7, 2, "第二章", 10, 90, "page a"));
        marks.saveBookMark(new BookMarkBean(7, 3, "第三章", 0, 50, "page b"));
        marks.saveBookMark(new BookMarkBean(8, 1, "第一章", 0, 1, "page c"));
        // hasBookMark matches on both the book and the text, so book 7 does not see book 8's page
        // c.
        assertTrue(marks.hasBookMark(7, "page a"));
        assertFalse(marks.hasBookMark(7, "page c"));
        List<BookMarkBean> list = marks.getBookMarks(7);
        assertEquals(2, list.size());
        BookMarkBean m = list.get(0);
        assertEquals("2 第二章 10 90 page a", m.getChapter() + " " + m.getTitle() + " " + m.getStartPos() + " "
                + m.getEndPos() + " " + m.getDesc());
        marks.remove(7);
        assertTrue(marks.getBookMarks(7).isEmpty());
        assertEquals(1, marks.getBookMarks(8).size());
    }

    /**
     * A history row with only the book id and read time set; the read time decides the order.
     */
    private static History history(int bookId, long readTime) {
        History h = new History();
        h.setBook_id(bookId);
        h.setRead_time(readTime);
        return h;
    }

    private static List<Integer> ids(List<History> list) {
        List<Integer> ids = new ArrayList<>();
        for (History h : list) ids.add(h.getBook_id());
        return ids;
    }

    @Test
    public void historyIsOneRowPerBookNewestFirstAndSoftDeleted() {
        HistoryManager history = HistoryManager.INSTANCE;
        history.saveOrUpdate(history(1, 100));
        history.saveOrUpdate(history(2, 200));
        assertEquals(asList(2, 1), ids(history.getAll()));
        // Saving book 1 again with read time 300 updates its single row and moves it ahead of book
        // 2.
        history.saveOrUpdate(history(1, 300));
        assertEquals(asList(1, 2), ids(history.getAll()));
        history.softDelete(2);
        assertEquals(asList(1), ids(history.getAll()));
        assertEquals(asList(2), ids(history.getDeleted()));
        history.softDeleteAll();
        assertTrue(history.getAll().isEmpty());
        // Saving a soft-deleted book restores it: book 2 leaves the deleted list, while book 1
        // stays there.
        history.saveOrUpdate(history(2, 400));
        assertEquals(asList(2), ids(history.getAll()));
        assertEquals(asList(1), ids(history.getDeleted()));
    }

    @Test
    public void readProgressStartsAtChapterOneAndReadsBackTheSavedPosition() {
        ReadRecordManager records = ReadRecordManager.getInstance();
        // The answer is chapter, start and end position; a book with no record reads as chapter 1
        // at 0, 0.
        assertArrayEquals(new int[]{1, 0, 0}, records.getReadProgress(5));
        records.saveReadProgress(5, 3, 120, 480);
        records.saveReadProgress(6, 9, 0, 0);
        assertArrayEquals(new int[]{3, 120, 480}, records.getReadProgress(5));
        records.saveReadProgress(5, 4, 0, 300);
        assertArrayEquals(new int[]{4, 0, 300}, records.getReadProgress(5));
        records.deleteRecord(5);
        assertArrayEquals(new int[]{1, 0, 0}, records.getReadProgress(5));
        assertArrayEquals(new int[]{9, 0, 0}, records.getReadProgress(6));
    }

    @Test
    public void aCachedBookKeepsItsCatalogChaptersAndOneRecordUntilDeleted() {
        BookCacheManager cache = BookCacheManager.getInstance();
        assertTrue(cache.loadCatalog(31).isEmpty());
        BookCatalog one = new BookCatalog(), two = new BookCatalog();
        one._id = 301;
        one.chapter_name = "第一章";
        two._id = 302;
        cache.saveCatalog(31, asList(one, two));
        List<BookCatalog> loaded = cache.loadCatalog(31);
        assertEquals(2, loaded.size());
        assertEquals("第一章", loaded.get(0).chapter_name);
        assertEquals(302, loaded.get(1)._id);
        cache.saveChapter(31, 1, "正文");
        // Saving empty text leaves no chapter file, so getChapterFile then gives null.
        cache.saveChapter(31, 2, "");
        assertEquals("正文", FileUtils.readFile(cache.getChapterFile(31, 1)));
        assertNull(cache.getChapterFile(31, 2));

        BookCacheRecordManager records = BookCacheRecordManager.INSTANCE;
        records.saveOrInsert(new BookCacheRecord(31, 1, "书名", "作者", null, null, null, true));
        // A second record for the same book updates the first: the index and status follow the new
        // record, while the null name and author keep the earlier values.
        records.saveOrInsert(new BookCacheRecord(31, 2, null, null, null, null, null, false));
        List<BookCacheRecord> all = records.getBookCacheInfos();
        assertEquals(1, all.size());
        BookCacheRecord r = all.get(0);
        assertEquals("2 书名 作者 false", r.lastIndex + " " + r.book_name + " " + r.author + " " + r.status);
        // With a chapter file saved, the recorded size is expected to be above 0B.
        assertNotEquals("0B", r.size);
        // Deleting the cached book removes its record, catalog and chapter files together.
        records.deleteCachedBook(31);
        assertNull(records.getByBookId(31));
        assertTrue(cache.loadCatalog(31).isEmpty());
        assertNull(cache.getChapterFile(31, 1));
    }

    @Test
    public void shelfGenderAndLastBookAreStoredOnceAndBooksMatchByTheirId() {
        // Signs in first, since joining the shelf goes through the book server.
        deviceLogin();
        Books.Book book = new Books.Book();
        book.book_id = 101;
        book.book_name = "灯火巷";
        book.source_status = 1;
        BaseActivity host = Robolectric.buildActivity(GiftCodeActivity.class).setup().get();
        List<Books.Book> shelf = XsApp.getInstance().getBookList();
        AppUtils.INSTANCE.joinShelf(host, book, "test", null);
        // The book is added asynchronously, after the server answers on the main looper.
        waitFor(() -> shelf.contains(book));
        // Syncing writes the shelf to preferences, which read it back below as a new object.
        AppUtils.INSTANCE.syncShuJia(new ResponseSubscriber<>());
        Books.Book stored = PrefsManager.getShelfBooks().get(0);
        assertNotSame(book, stored);
        // The stored copy equals the original though it is a different object, so the shelf's
        // contains matches it the same way.
        assertEquals(book, stored);
        assertEquals("灯火巷", stored.book_name);
        // Taken before the second join; this dialog closing is the sign that the join has ended,
        // and the shelf must then still hold one book.
        Dialog loading = ShadowDialog.getLatestDialog();
        AppUtils.INSTANCE.joinShelf(host, stored, "test", null);
        waitFor(() -> !loading.isShowing());
        assertEquals(1, shelf.size());

        // With preferences cleared, the gender reads as SEX_UNSET and no last book is stored.
        assertEquals(PrefsManager.SEX_UNSET, PrefsManager.getUserSex());
        PrefsManager.setUserSex(0);
        assertEquals(0, PrefsManager.getUserSex());
        assertNull(PrefsManager.getLastReadBook());
        PrefsManager.setLastReadBook(book);
        // The stored last book keeps fields beyond the id, such as source_status.
        assertEquals(1, PrefsManager.getLastReadBook().source_status);
    }
}
