/*
 * Stand-in for the Pangle open ad SDK (com.bytedance.sdk.openadsdk), no real service: with only
 * the members the app calls. Every ad load answers through its error callback that no ad is
 * available, so no ad object is ever handed out.
 * Loads answer on the main thread, after the call returns, as the real SDK does.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TTAdNative {

    /** The SDK's "no ad" error code. */
    public static final int NO_AD = 20001;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    TTAdNative() {
    }

    public void loadFeedAd(final AdSlot adSlot, final FeedAdListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD, noAdMessage(adSlot));
            }
        });
    }

    public void loadBannerAd(final AdSlot adSlot, final BannerAdListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD, noAdMessage(adSlot));
            }
        });
    }

    /** A splash (open-screen) ad; answers "no ad" like every other load, never a timeout. */
    public void loadSplashAd(final AdSlot adSlot, final SplashAdListener listener, int timeout) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD, noAdMessage(adSlot));
            }
        });
    }

    private static String noAdMessage(AdSlot adSlot) {
        return "no ad for code id " + adSlot.getCodeId() + ": ads are not served in this build";
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }
}
