/*
 * Logs a banner ad's first show and first click once per view, using view tags as the already-sent
 * markers.
 */
package com.norvedex.waxs.page.read.listen

import android.view.View
import com.bytedance.sdk.openadsdk.TTBannerAd
import com.norvedex.waxs.R
import com.norvedex.waxs.utils.AdLogger

class BannerAdInteractionListener : TTBannerAd.AdInteractionListener {
    override fun onAdShow(view: View, type: Int) {
        // A missing tag means this view has not reported yet; setting it afterwards makes later
        // callbacks for the same view skip the send.
        var tag = view.getTag(R.id.tag_show)
        if (tag == null) {
            AdLogger.send(2, 14, 1, 3)
            view.setTag(R.id.tag_show, 1)
        }
    }

    override fun onAdClicked(view: View, type: Int) {
        var tag = view.getTag(R.id.tag_click)
        if (tag == null) {
            AdLogger.send(3, 14, 1, 3)
            view.setTag(R.id.tag_click, 1)
        }
    }
}
