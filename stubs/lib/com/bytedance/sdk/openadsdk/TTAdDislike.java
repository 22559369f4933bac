/*
 * Stand-in for the Pangle open ad SDK (com.bytedance.sdk.openadsdk), no real service: with only
 * the members the app calls. Every ad load answers through its error callback that no ad is
 * available, so no ad object is ever handed out.
 * The "not interested" menu of an ad.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
