/*
 * Stand-in for the "HM" native ad SDK (com.hz.yl), no real service: with only the members the app
 * calls. Loads answer through their error callback that no ad is available; reports are accepted
 * and dropped.
 * A native ad load, started by the constructor; it answers on the main thread after the
 * constructor returns.
 */
package com.hz.yl.b.mian;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class HmNative {

    public HmNative(Context context, final String slotId, final NativeListener listener, int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.LoadError("no ad for slot " + slotId + ": ads are not served in this build");
            }
        });
    }
}
