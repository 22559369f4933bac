/*
 * Keeps a book's chapter catalog and chapter texts as local files, with FileUtils resolving the
 * paths and Gson handling the catalog JSON. Callers share the one instance returned by
 * getInstance. Catalog save and load swallow errors, and load falls back to an empty list, while
 * saveChapter lets its errors through. getCacheSize totals the folders of books recorded by
 * BookCacheRecordManager. getCachedBooks scans the book root for books whose fullest subfolder
 * holds over 80% of chapter_count files.
 */
package com.norvedex.waxs.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvedex.waxs.Constant;
import com.norvedex.waxs.bean.BookCatalogs;
import com.norvedex.waxs.bean.Books;
import com.norvedex.waxs.bean.support.BookCacheRecord;
import com.norvedex.waxs.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookCacheManager {

  private static BookCacheManager instance;

  public synchronized void runInBackground(Runnable runnable) {
  }


  /**
   * Creates the instance on the first call and returns that same object on every later call.
   */
  public static BookCacheManager getInstance() {
    if (instance == null) instance = new BookCacheManager();
    return instance;
  }


  public void saveCatalog(int bookId, List<BookCatalogs.BookCatalog> catalogs) {
    // Serializes the whole list to JSON and writes it to the book's catalog file; any failure is
    // swallowed, so callers get no sign that the save was lost.
    try {
      File file = FileUtils.getCatalogFile(bookId);
      String gsonStr = new Gson().toJson(catalogs);
      FileUtils.writeFile(file.getAbsolutePath(), gsonStr, false);
    } catch (Exception e) {
      // ignore this.
    }
  }


  /**
   * 读取目录
   *
   * @param bookId id
   * @return 本地目录
   */
  public List<BookCatalogs.BookCatalog> loadCatalog(int bookId) {
    try {
      String jsonStr = FileUtils.readFile(FileUtils.getCatalogPath(bookId));
      // Strips leading whitespace and ideographic spaces (U+3000) first, so padding at the start
      // of the file does not break parsing.
      jsonStr = jsonStr.replaceAll("^[\\u3000\\s]+", "");
      // The TypeToken keeps the List element type that erasure would lose, so Gson builds
      // BookCatalog objects rather than maps.
      Type token = new TypeToken<List<BookCatalogs.BookCatalog>>() {
      }.getType();
      return new Gson().fromJson(jsonStr, token);
    } catch (Exception e) {
      return new ArrayList<>();
    }
  }


  /**
   * 保存章节
   *
   * @param bookId
   * @param chapterId
   * @param text
   */
  public void saveChapter(final int bookId, final int chapterId, final String text) {
    // Unlike saveCatalog, nothing here catches exceptions, so any thrown by FileUtils reaches the
    // caller.
    File file = FileUtils.getChapterFile(bookId, chapterId);
    FileUtils.writeFile(file.getAbsolutePath(), text, false);
  }

  /**
   * 获取 章节的本地文件
   *
   * @param bookId
   * @param chapterId
   * @return
   */
  public File getChapterFile(int bookId, int chapterId) {
    File file = FileUtils.getChapterFile(bookId, chapterId);
    // File.length() is 0 for a missing file as well as an empty one, so both cases return null.
    return file == null || file.length() <= 0 ? null : file;
  }

  @Deprecated
  public Map<String, Books.Book> getCachedBooks() {
    Map<String, Books.Book> cacheBooksMap = new HashMap<>();
    File[] rootDirs = new File(Constant.PATH_BOOK).listFiles();
    if (rootDirs == null) return cacheBooksMap;
    if (rootDirs.length == 0) return cacheBooksMap;
    for (File rootDir : rootDirs) {
      String bookJsonPath = rootDir.getAbsolutePath() + File.separator + "book.json";
      try {
        File bookJsonFile = new File(bookJsonPath);
        if (!bookJsonFile.exists()) continue;
        String jsonStr = FileUtils.readFile(bookJsonPath);
        Books.Book book = new Gson().fromJson(jsonStr, Books.Book.class);
        if (book.chapter_count <= 0) continue;
        if (rootDir.isDirectory()) {
          File[] vDirs = rootDir.listFiles();
          if (vDirs == null || vDirs.length == 0) continue;
          int lastChapterCount = 0;
          String lastChapterKey = "";
          for (File vDir : vDirs) {
            if (vDir.isDirectory()) {
              File[] txtFiles = vDir.listFiles();
              if (txtFiles == null || txtFiles.length == 0) continue;
              // Picks the subfolder with the most files, counted as file count minus one. The
              // strict greater-than keeps the first folder on ties, and a folder with a single
              // file counts zero and is never picked.
              if (txtFiles.length - 1 > lastChapterCount) {
                lastChapterCount = txtFiles.length - 1;
                lastChapterKey = vDir.getName();
              }
            }
          }
          if (TextUtils.isEmpty(lastChapterKey)) continue;
          // Keeps books more than 80% present: with chapter_count 100, a best folder of 86 files
          // gives 85/100 = 0.85 and is kept, while one of 81 files gives exactly 0.8 and is
          // skipped.
          double perc = (double) lastChapterCount / ((double) book.chapter_count);
          if (perc <= 0.8d) continue;
          // Keyed by folder name, so a later book whose best folder has the same name replaces the
          // earlier entry.
          cacheBooksMap.put(lastChapterKey, book);
        }
      } catch (Exception e) {
        // ignore this.
      }

    }
    return cacheBooksMap;
  }

  /**
   * 获取缓存大小
   *
   * @return
   */
  public String getCacheSize() throws Exception {
    long cacheSize = 0;

    List<BookCacheRecord> bookCacheInfos = BookCacheRecordManager.INSTANCE.getBookCacheInfos();


    // Only books listed by BookCacheRecordManager are summed, and exceptions propagate to the
    // caller.
    for (BookCacheRecord bookCacheInfo : bookCacheInfos) {

      int bookId = bookCacheInfo.getBookId();
      cacheSize += FileUtils.getFolderSize(FileUtils.getBookDir(bookId).getAbsolutePath());
    }


    return FileUtils.formatFileSize(cacheSize);
  }

  public synchronized String getEmptyCacheSize() {
    return FileUtils.formatFileSize(0L);
  }

}
