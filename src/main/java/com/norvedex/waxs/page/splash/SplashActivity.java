/*
 * Shows one open-screen ad and finishes the activity as soon as the ad's life ends. initDatas
 * builds an ad request sized to the full screen and loads it with a 3000 ms limit. On load, the
 * ad's view goes into adContainer, which configViews must already have found. Every ending path
 * funnels into close: a load error, a timeout, a null ad, a skip or the ad's time running out.
 */
package com.norvedex.waxs.page.splash;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.norvedex.waxs.BaseActivity;
import com.norvedex.waxs.R;
import com.norvedex.waxs.bean.AdPostion;
import com.norvedex.waxs.utils.AppUtils;
import com.norvedex.waxs.utils.Logger;

/**
 * The splash ad screen (ad position pos_1), opened over the app: at start-up (PopupLauncher), when
 * the app comes back to the foreground, and by a push that names no page. It shows the open-screen
 * ad and closes, back to the screen under it, when the ad is skipped or over, or when no ad arrives.
 */
public class SplashActivity extends BaseActivity {

    /** Where the screen was opened from (for the log). */
    public static final String EXTRA_FROM = "from";

    /** How long the ad may take to arrive. */
    private static final int AD_TIMEOUT_MS = 3000;

    /**
     * Holds only the ad's view; it is emptied before each ad view is added.
     */
    private FrameLayout adContainer;

    /**
     * The from value is only read back for the error log in onError.
     */
    public static void start(Activity activity, String from) {
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public String getPageName() {
        return "开屏广告";
    }

    @Override
    public void configViews() {
        adContainer = findViewById(R.id.splash_ad_container);
    }

    @Override
    public void initDatas() {
        // The requested image size is the screen's pixel size, so a 1080×2340 screen asks for a
        // 1080×2340 creative.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppUtils.INSTANCE.getAdUnitId(AdPostion.SPLASH))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(metrics.widthPixels, metrics.heightPixels)
                .build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(this);
        // AD_TIMEOUT_MS is passed as the last argument of loadSplashAd; when it runs out,
        // onTimeout fires and the screen closes.
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                // The log carries the caller's from value with the SDK's code and message; the
                // screen then closes so the user is not left on an empty page.
                Logger.e("splash ad (" + getIntent().getStringExtra(EXTRA_FROM) + "): " + code + " " + message);
                close();
            }

            @Override
            public void onTimeout() {
                close();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // By the time the ad arrives, the user may already have left the screen; then the
                // ad is not attached at all.
                if (ad == null || isFinishing()) {
                    close();
                    return;
                }
                adContainer.removeAllViews();
                adContainer.addView(ad.getSplashView());
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    // A click or a show does not close the screen; only a skip or the end of the
                    // ad's time does.
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onAdSkip() {
                        close();
                    }

                    @Override
                    public void onAdTimeOver() {
                        close();
                    }
                });
            }
        }, AD_TIMEOUT_MS);
    }

    /** The ad is done (or none came): back to the screen underneath. */
    private void close() {
        // Several callbacks can reach close, so finish is only called while the activity is not
        // already finishing.
        if (!isFinishing()) {
            finish();
        }
    }
}
