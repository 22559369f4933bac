/*
 * Holds the state every screen reads through getInstance and starts the app-wide services when the
 * process starts. onCreate publishes the instance first, then brings up utilcode, the user store,
 * the database and the ads, in that order. The shelf list, start-up data, flags and ad cache are
 * plain fields shared by reference. The channel and version name are read from the package manager
 * once and then cached. Tracked actions go to AdLogger together with a snapshot of the user
 * properties that the sub* methods fill in.
 */
package com.norvedex.waxs;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.norvedex.waxs.bean.AdInfoResp;
import com.norvedex.waxs.bean.Books;
import com.norvedex.waxs.bean.SysInitResp;
import com.norvedex.waxs.db.DB;
import com.norvedex.waxs.manager.AdManager;
import com.norvedex.waxs.manager.EventPoster;
import com.norvedex.waxs.manager.PrefsManager;
import com.norvedex.waxs.manager.UserManager;
import com.norvedex.waxs.utils.AdLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: the process-wide state the screens share (the shelf list, the start-up data,
 * the ad positions) and the start of the services the app needs.
 */
public class XsApp extends Application {

    /**
     * Manifest meta-data naming the distribution channel (the store the app was installed from).
     */
    public static final String META_CHANNEL = "CHANNEL";

    /**
     * Null until onCreate runs; anything that calls getInstance earlier gets null.
     */
    private static XsApp instance;

    /**
     * The books on the user's shelf, newest first.
     */
    private List<Books.Book> bookList = new ArrayList<>();
    /**
     * Start-up data from public/sys_init; null until it has been loaded.
     */
    private SysInitResp.SysInitBean sysInitBean;
    /**
     * True while the app is in the foreground.
     */
    private boolean foreground;
    /**
     * True once the server said the reading reward is used up for now (code 90011): the reading
     * reward ring stays full and counts no more.
     */
    private boolean readRewardFrozen;
    /**
     * The configured ad positions, keyed "pos_N".
     */
    private final Map<String, AdInfoResp.AdBean> adCache = new HashMap<>();
    /**
     * While true the reader counts reading minutes (for the rest prompt and the exit dialog).
     */
    public boolean adPollingEnabled = true;
    /**
     * The user's properties, sent with every tracked user action.
     */
    private final Map<String, String> userProperties = new LinkedHashMap<>();
    private String channel;
    private String versionName;

    public static XsApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the services start, so any of them that calls getInstance during its init
        // already gets this object.
        instance = this;
        // utilcode sets itself up from a ContentProvider of its own manifest, which is not merged.
        Utils.init(this);
        UserManager.INSTANCE.init();
        DB.INSTANCE.getHelper();
        AdManager.INSTANCE.init(this);
    }

    public List<Books.Book> getBookList() {
        return bookList;
    }

    public void setBookList(List<Books.Book> bookList) {
        // A null list is replaced by an empty one, so getBookList never returns null.
        this.bookList = bookList == null ? new ArrayList<Books.Book>() : bookList;
    }

    public SysInitResp.SysInitBean getSysInitBean() {
        return sysInitBean;
    }

    public void setSysInitBean(SysInitResp.SysInitBean sysInitBean) {
        this.sysInitBean = sysInitBean;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isReadRewardFrozen() {
        return readRewardFrozen;
    }

    public void setReadRewardFrozen(boolean readRewardFrozen) {
        this.readRewardFrozen = readRewardFrozen;
    }

    public Map<String, AdInfoResp.AdBean> getAdCache() {
        // Returns the live map, not a copy: entries that callers put here are what every other
        // caller sees.
        return adCache;
    }

    /**
     * The distribution channel from the manifest's {@value #META_CHANNEL} meta-data; "" when none.
     */
    public String getChannel() {
        // Looked up once; a missing package or meta-data entry caches "", so the lookup is not
        // retried.
        if (channel == null) {
            String value = null;
            try {
                ApplicationInfo info = getPackageManager()
                        .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                if (meta != null) {
                    Object v = meta.get(META_CHANNEL);
                    // String.valueOf is used because the platform stores a numeric meta-data value
                    // as a number; for example, 100 arrives as Integer 100 and is returned as
                    // "100".
                    if (v != null) value = String.valueOf(v);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            channel = value == null ? "" : value;
        }
        return channel;
    }

    /**
     * The app's version name from the manifest; "" when none.
     */
    public String getVersionName() {
        if (versionName == null) {
            String value = null;
            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                value = info.versionName;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            versionName = value == null ? "" : value;
        }
        return versionName;
    }

    /**
     * Reports a user action (an event with no detail).
     */
    public void trackEvent(String event) {
        trackEvent(event, null);
    }

    /**
     * Reports a user action: the event and its detail, with the user's properties.
     */
    public void trackEvent(String event, String value) {
        // A copy of the properties is sent, so a later sub* call cannot change an action already
        // reported.
        AdLogger.INSTANCE.logUserAction(event, value, new LinkedHashMap<>(userProperties));
    }

    public void subUserId(String userId) {
        // Null is stored as "", so the property is always present once this has run.
        userProperties.put("user_id", userId == null ? "" : userId);
    }

    public void subChannelId(boolean validChannel) {
        // Booleans are sent as "1" or "0"; the same holds for the three properties below.
        userProperties.put("valid_channel", validChannel ? "1" : "0");
    }

    public void subIsOnline(boolean online) {
        userProperties.put("is_online", online ? "1" : "0");
    }

    public void subHas_new_fk(boolean hasNewFeedback) {
        userProperties.put("has_new_fk", hasNewFeedback ? "1" : "0");
    }

    public void subExchange(boolean exchangeOpen) {
        userProperties.put("exchange_status", exchangeOpen ? "1" : "0");
    }

    /**
     * Switches the reader between night and day: stores the choice and has an open reader rebuild
     * its page with the matching theme.
     */
    public static void setNightMode(boolean night) {
        // The choice is stored before the event is posted, so a reader that rebuilds on the event
        // reads the new mode.
        PrefsManager.setNightMode(night);
        EventPoster.postRecreateRead();
    }
}
