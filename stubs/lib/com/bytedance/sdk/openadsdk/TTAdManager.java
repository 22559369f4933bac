/*
 * Stand-in for the Pangle open ad SDK (com.bytedance.sdk.openadsdk), no real service: with only
 * the members the app calls. Every ad load answers through its error callback that no ad is
 * available, so no ad object is ever handed out.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
