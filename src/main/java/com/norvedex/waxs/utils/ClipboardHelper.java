/*
 * Reads and writes plain text on the system clipboard through the application context. getText
 * returns "" when the service, the primary clip or its first item is missing, so callers never get
 * null. setText writes a null as "".
 */
package com.norvedex.waxs.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.norvedex.waxs.XsApp;

/**
 * The system clipboard's plain text.
 */
public final class ClipboardHelper {

    private ClipboardHelper() {
    }

    /**
     * The clipboard's text; "" when it holds none.
     */
    public static String getText() {
        ClipboardManager manager = manager();
        if (manager == null || !manager.hasPrimaryClip()) return "";
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) return "";
        // coerceToText also turns a non-text first item, such as a URI, into text. Items after the
        // first are ignored.
        CharSequence text = clip.getItemAt(0).coerceToText(XsApp.getInstance());
        return text == null ? "" : text.toString();
    }

    /**
     * Puts the text on the clipboard.
     */
    public static void setText(String text) {
        ClipboardManager manager = manager();
        if (manager == null) return;
        // The clip gets the label "text". The previous primary clip is replaced.
        manager.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
    }

    private static ClipboardManager manager() {
        return (ClipboardManager) XsApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
