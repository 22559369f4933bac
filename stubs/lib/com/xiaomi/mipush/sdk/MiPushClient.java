/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), no real service: with only the members
 * the app calls. The alias it is given is stored (SharedPreferences "mipush_standin", key "alias");
 * no message ever arrives.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void setAlias(Context context, String alias, String category) {
        context.getApplicationContext().getSharedPreferences("mipush_standin", Context.MODE_PRIVATE)
                .edit().putString("alias", alias).apply();
    }
}
