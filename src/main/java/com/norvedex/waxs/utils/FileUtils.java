/*
 * Maps a book id, chapter number or font key to a File under the paths in Constant, and does
 * blocking reads, writes, recursive sizing and recursive deletes. The path helpers only build File
 * objects and never touch the disk; writeFile is the one that creates missing folders. Failures
 * are reported three ways: reading returns null, writing throws an unchecked
 * IllegalStateException, and deleting throws IOException. The private sizeOf walk serves both
 * getFolderSize and getSize.
 */
package com.norvedex.waxs.utils;

import android.content.Context;
import android.os.Environment;

import com.norvedex.waxs.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.DecimalFormat;

/**
 * The app's files: where books, catalogs and fonts are kept under {@link Constant}'s paths, and
 * reading, writing, sizing and deleting them.
 *
 * <p>A book lives in {@code PATH_BOOK/<bookId>/}: its catalog in {@code catalog.json} and each
 * chapter in {@code <chapter>.txt}. A font lives in {@code PATH_FONT/<font key>}.
 */
public final class FileUtils {

    /**
     * One charset for both writeFile and readFile, so text comes back exactly as it was written,
     * whatever the device default is.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String CATALOG_FILE = "catalog.json";
    private static final String CHAPTER_SUFFIX = ".txt";

    private FileUtils() {
    }

    /**
     * The app's own storage root: its external files directory, or its internal files directory
     * when there is no external storage.
     */
    public static String getBaseDir(Context context) {
        // getExternalFilesDir(null) returns null when external storage is unavailable; the
        // fallback keeps the result non-null.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) dir = context.getFilesDir();
        return dir.getAbsolutePath();
    }

    /**
     * The shared storage root that earlier versions kept their data under.
     */
    public static String getOldBaseDir(Context context) {
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null) dir = context.getFilesDir();
        return dir.getAbsolutePath();
    }

    /**
     * The folder of one book's cached files.
     */
    public static File getBookDir(int bookId) {
        // The id is appended to PATH_BOOK with no separator added, so PATH_BOOK has to end with
        // one; book 42 becomes PATH_BOOK + "42".
        return new File(Constant.PATH_BOOK + bookId);
    }

    /**
     * The file a book's catalog is cached in.
     */
    public static File getCatalogFile(int bookId) {
        return new File(getBookDir(bookId), CATALOG_FILE);
    }

    public static String getCatalogPath(int bookId) {
        return getCatalogFile(bookId).getAbsolutePath();
    }

    /**
     * The file a chapter's text is cached in (chapter numbers start at 1).
     */
    public static File getChapterFile(int bookId, int chapter) {
        // Chapter 3 of book 42 becomes PATH_BOOK + "42/3.txt".
        return new File(getBookDir(bookId), chapter + CHAPTER_SUFFIX);
    }

    /**
     * The file a downloaded font is kept in.
     */
    public static File getFontFile(String font) {
        // Same plain concatenation as getBookDir, so PATH_FONT carries its own trailing separator.
        return new File(Constant.PATH_FONT + font);
    }

    /**
     * The file at the path, or null when there is none.
     */
    public static File getFile(String path) {
        if (path == null) return null;
        File file = new File(path);
        // A folder at the path also exists, so a folder is returned as well as a file.
        return file.exists() ? file : null;
    }

    /**
     * Writes the text (UTF-8) to the file at the path, creating its folders.
     *
     * @param append add to the end instead of replacing the file
     */
    public static void writeFile(String path, String text, boolean append) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing folders are created first; if that fails, opening the stream below throws and
        // the error surfaces as the IllegalStateException.
        if (parent != null && !parent.exists()) parent.mkdirs();
        Writer writer = null;
        try {
            // With append false the FileOutputStream truncates any existing content.
            writer = new OutputStreamWriter(new FileOutputStream(file, append), UTF_8);
            // A null text writes nothing, but the file is still created or emptied.
            writer.write(text == null ? "" : text);
        } catch (IOException e) {
            // Wrapped as unchecked so callers need not declare IOException; the finally block
            // still closes the writer.
            throw new IllegalStateException("cannot write " + path, e);
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * The file's text (UTF-8), or null when the file does not exist or cannot be read.
     */
    public static String readFile(String path) {
        return path == null ? null : readFile(new File(path));
    }

    /**
     * The file's text (UTF-8), or null when the file does not exist or cannot be read.
     */
    public static String readFile(File file) {
        // isFile turns both a missing path and a folder into null before anything is opened.
        if (file == null || !file.isFile()) return null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is pre-sized to the file length (at least 16) so it rarely has to grow
            // while reading.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(16, file.length()));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole byte array is decoded at once, so a multi-byte character split across two
            // 8192-byte reads still decodes correctly.
            return new String(out.toByteArray(), UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The size in bytes of the file, or of everything in the folder.
     */
    public static long getFolderSize(String path) {
        return path == null ? 0 : sizeOf(new File(path));
    }

    /**
     * The size of the file or folder as text (see {@link #formatFileSize(long)}); "0B" for none.
     */
    public static String getSize(File file) {
        return formatFileSize(file == null ? 0 : sizeOf(file));
    }

    /**
     * A byte count as text: "0B", "512B", "1.50KB", "12.30MB", "1.02GB".
     */
    public static String formatFileSize(long size) {
        // Negative counts also give "0B".
        if (size <= 0) return "0B";
        DecimalFormat df = new DecimalFormat("0.00");
        // Below 1024 the count is printed as a whole number: 512 gives "512B".
        if (size < 1024) return size + "B";
        // 1536 bytes gives 1536 / 1024 = 1.5, formatted as "1.50KB".
        if (size < 1024L * 1024) return df.format(size / 1024d) + "KB";
        if (size < 1024L * 1024 * 1024) return df.format(size / (1024d * 1024)) + "MB";
        // There is no larger unit, so 2048 GB prints as "2048.00GB".
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }

    /**
     * Deletes the file, or the folder with everything in it.
     *
     * @throws IOException when something could not be deleted
     */
    public static void deleteFile(File file) throws IOException {
        // A missing file is not an error; the method just returns.
        if (file == null || !file.exists()) return;
        // listFiles returns null for a plain file, so only folders recurse. Children go first
        // because a folder that still has entries cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // A failed delete counts only if the file is still there afterwards.
        if (!file.delete() && file.exists()) {
            throw new IOException("cannot delete " + file.getAbsolutePath());
        }
    }

    /**
     * Adds up the lengths of plain files, recursing into folders; the folder entries themselves
     * add nothing.
     */
    private static long sizeOf(File file) {
        if (!file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Errors while closing are swallowed, so they cannot hide the method's result or the exception
     * already being thrown.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
