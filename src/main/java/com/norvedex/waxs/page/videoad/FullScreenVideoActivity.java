/*
 * Has no layout of its own: onCreate shows a "no video ad" toast and finishes at once. When the
 * from extra is exactly "listenBook", it first posts a ListenBookEvent on the default EventBus.
 * Whoever started the listening flow can then carry on as if a video had played.
 */
package com.norvedex.waxs.page.videoad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvedex.waxs.bean.ListenBookEvent;
import com.norvedex.waxs.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen of a full-screen (rewarded) video ad; the ad SDK here serves no video, so it says there is
 * no ad and closes at once. Before listening ("listenBook") the listening then starts as after a video.
 */
public class FullScreenVideoActivity extends Activity {

    public static void start(Activity activity, String from, int bookId) {
        activity.startActivity(new Intent(activity, FullScreenVideoActivity.class).putExtra("from", from));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtil.show("暂无视频广告");
        // Any other from value, or none, only shows the toast and closes.
        if ("listenBook".equals(getIntent().getStringExtra("from"))) {
            EventBus.getDefault().post(new ListenBookEvent());
        }
        finish();
    }
}
