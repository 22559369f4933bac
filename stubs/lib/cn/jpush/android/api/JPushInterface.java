/*
 * Stand-in for the JPush SDK (cn.jpush.android), no real service: with only the members the app
 * calls. The alias it is given is stored (SharedPreferences "jpush_standin", key "alias"); no
 * message ever arrives.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /**
     * The sequence is ignored here, while JPush uses it to match the alias result it reports back.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        context.getApplicationContext().getSharedPreferences("jpush_standin", Context.MODE_PRIVATE)
                .edit().putString("alias", alias).apply();
    }
}
