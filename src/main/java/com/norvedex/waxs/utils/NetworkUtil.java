/*
 * Answers connectivity questions from the active network that ConnectivityManager reports,
 * querying it fresh on every call. All three checks require the network to be connected. The two
 * type checks return false for any other network type.
 */
package com.norvedex.waxs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * Whether any network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Whether the connected network is Wi-Fi.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Whether the connected network is mobile data.
     */
    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        // The service is looked up through the application context; a null manager makes every
        // check false.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
