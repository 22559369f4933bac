package com.norvedex.waxs.page.read.view;

import android.graphics.RectF;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.hz.yl.b.HhInfo;

/**
 * What a page view ({@link com.norvedex.waxs.page.read.view.readview.BaseReadView}) tells the reader
 * screen. All calls come on the main thread.
 */
public interface ReadViewListener {

    /** The user turned a page (touch or volume key). */
    void onDirectRead();

    /** A chapter starts loading. */
    void onShowLoading();

    /** A chapter load ended (shown or failed). Follows every {@link #onShowLoading()}. */
    void onDismissLoading();

    /** Tap in the middle of the page: show or hide the menu. */
    void onToggleMenu();

    /** The user started turning pages: hide the menu if it is shown. */
    void onHideMenu();

    /** The shown chapter changed (1-based). */
    void onChapterChanged(int index);

    /** The shown page changed. */
    void onPageChanged();

    /** A tap while the full-screen menu setting is on (every tap turns forward while the menu is hidden). */
    void onMenuRequest();

    /** A tap on the page while speaking: the speaking menu. */
    void onSpeakMenu();

    /** 1: the chapter could not be loaded; 2: there is no page before the first; 3: there is no page after the last. */
    void onReadAction(int action);

    /** A native ad of the com.hz.yl SDK was shown in the page. */
    void onNativeAdShow(HhInfo info);

    /** A native ad of the com.hz.yl SDK drawn in the page was tapped. */
    void onNativeAdClick(HhInfo info);

    /** A feed ad drawn in the page was tapped inside the given area (view coordinates). */
    void onFeedAdClick(TTFeedAd ad, RectF area);

    /** A feed ad is drawn in the page: register the reader's ad view for it. */
    void onFeedAdBind(TTFeedAd feedAd);
}
