/*
 * Stand-in for the "HM" native ad SDK (com.hz.yl), no real service: with only the members the app
 * calls. Loads answer through their error callback that no ad is available; reports are accepted
 * and dropped.
 * SDK set-up; there is no service to set up here.
 */
package com.hz.yl.b.mian;

import android.content.Context;

public class XMain {

    private static final XMain INSTANCE = new XMain();

    public static XMain getInstance() {
        return INSTANCE;
    }

    public void setAppKey(Context context, String appKey) {
    }
}
