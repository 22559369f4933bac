/*
 * Stand-in for the "HM" native ad SDK (com.hz.yl), no real service: with only the members the app
 * calls. Loads answer through their error callback that no ad is available; reports are accepted
 * and dropped.
 * Result of an HmNative load.
 */
package com.hz.yl.b.mian;

import com.hz.yl.b.HhInfo;

import java.util.List;

public interface NativeListener {
    void LoadSuccess(List<HhInfo> list);

    void LoadError(String message);
}
