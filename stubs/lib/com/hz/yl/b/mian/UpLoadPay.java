/*
 * Stand-in for the "HM" native ad SDK (com.hz.yl), no real service: with only the members the app
 * calls. Loads answer through their error callback that no ad is available; reports are accepted
 * and dropped.
 * Show and click reports of native ads; there is no service to send them to.
 */
package com.hz.yl.b.mian;

import android.app.Activity;

import com.hz.yl.b.HhInfo;

public class UpLoadPay {

    private static final UpLoadPay INSTANCE = new UpLoadPay();

    public static UpLoadPay getInstance() {
        return INSTANCE;
    }

    public void upLoadNativeShow(Activity activity, HhInfo info) {
    }

    public void upLoadNativeClick(Activity activity, HhInfo info) {
    }
}
