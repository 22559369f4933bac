/*
 * Wraps the default SPUtils store with one typed getter and setter per setting. Plain values are
 * stored directly, and objects go through a shared Gson as JSON text. putJson, putString and
 * setUid remove the key on null, so "not set" always means an absent key. Getters decide per
 * setting what absent means: a default, null, or an empty object. Some keys are prefixes completed
 * with a banner type or a gender and ranking type, giving one entry per combination.
 */
package com.norvedex.waxs.manager;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvedex.waxs.bean.BannerResp;
import com.norvedex.waxs.bean.Books;
import com.norvedex.waxs.bean.CateRankResp;
import com.norvedex.waxs.bean.LastLoginInfo;
import com.norvedex.waxs.bean.LoginBean;
import com.norvedex.waxs.bean.SysInitResp;
import com.norvedex.waxs.bean.UserInfoResp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored settings and cached values, one stored value per setting, kept in the default
 * SPUtils preferences. Objects are stored as JSON.
 */
public class PrefsManager {

    private static final String KEY_ALIAS = "user_alias";
    private static final String KEY_LOGIN_INFO = "login_info";
    private static final String KEY_USER_TOKEN = "user_token";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_NICKNAME = "user_nickname";
    private static final String KEY_UID = "user_uid";
    private static final String KEY_USER_SEX = "user_sex";
    private static final String KEY_LAST_LOGIN_INFO = "last_login_info";
    private static final String KEY_CURRENT_FONT = "current_font";
    private static final String KEY_SHELF_BOOKS = "shelf_books";
    private static final String KEY_SHELF_MODE = "shelf_mode";
    private static final String KEY_LAST_READ_BOOK = "last_read_book";
    private static final String KEY_PUSH_EXTRAS = "push_extras";
    private static final String KEY_FEEDBACK_FLAG = "feedback_flag";
    private static final String KEY_MALL_BANNER = "mall_banner_";
    private static final String KEY_SHARE_IMG = "share_img";
    private static final String KEY_SYS_INIT = "sys_init";
    private static final String KEY_READ_TIME_INFO = "read_time_info";
    private static final String KEY_CATE_RANK = "cate_rank_";
    private static final String KEY_LAST_FEEDBACK_TIME = "last_feedback_time";
    private static final String KEY_SPEAK_SPEED = "speak_speed";
    private static final String KEY_SPEAK_VOICE = "speak_voice";
    private static final String KEY_AUTO_PAY = "auto_pay";
    private static final String KEY_NIGHT_MODE = "night_mode";
    private static final String KEY_KEEP_SCREEN_ON = "keep_screen_on";
    private static final String KEY_LOCK_PORTRAIT = "lock_portrait";
    private static final String KEY_PAGE_MODE = "page_mode";
    private static final String KEY_LINE_SPACE = "line_space";
    private static final String KEY_EYE_SHIELD = "eye_shield";

    /** Gender not chosen yet (the preference screen then runs in first-run mode). */
    public static final int SEX_UNSET = -1;
    /** Page mode 1 paper, 2 emulation, 3 scroll, 4 vertical paper, 5 no animation. */
    public static final int DEFAULT_PAGE_MODE = 1;
    public static final float DEFAULT_LINE_SPACE = 1.0f;
    /** Speech speed 1..10. */
    public static final int DEFAULT_SPEAK_SPEED = 5;
    /** Speech voice "0" woman, "3" man, "4" girl. */
    public static final String DEFAULT_SPEAK_VOICE = "0";

    private static final Gson GSON = new Gson();

    /**
     * Fetched on every call instead of kept in a field; getInstance with no name gives the default
     * store.
     */
    private static SPUtils sp() {
        return SPUtils.getInstance();
    }

    private static void putJson(String key, Object value) {
        if (value == null) {
            // Removing instead of storing a null lets getters see the key as absent and fall back
            // to their own default.
            sp().remove(key);
        } else {
            sp().put(key, GSON.toJson(value));
        }
    }

    private static <T> T getJson(String key, Type type) {
        String json = sp().getString(key, null);
        // An empty stored string is treated as absent too.
        if (json == null || json.isEmpty()) return null;
        try {
            // Any parse failure, such as text that does not fit the target type, reads as absent
            // instead of throwing to the caller.
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    private static void putString(String key, String value) {
        if (value == null) {
            sp().remove(key);
        } else {
            sp().put(key, value);
        }
    }

    // ---- identity and login ----

    /** The device alias, "" while none is stored. */
    public static String getUserAlias() {
        // A missing alias gives "" here, while a missing token gives null.
        return sp().getString(KEY_ALIAS, "");
    }

    public static void setAlias(String alias) {
        putString(KEY_ALIAS, alias);
    }

    /** null clears the stored login. */
    public static void saveLoginInfo(LoginBean loginBean) {
        putJson(KEY_LOGIN_INFO, loginBean);
    }

    /** The stored login, or an empty LoginBean when none is stored. */
    public static LoginBean getLoginInfo() {
        LoginBean bean = getJson(KEY_LOGIN_INFO, LoginBean.class);
        // Callers always get an object, so a missing login appears as an empty bean whose fields
        // must be checked.
        return bean != null ? bean : new LoginBean();
    }

    public static void setUserToken(String token) {
        putString(KEY_USER_TOKEN, token);
    }

    public static String getUserToken() {
        // Returns null, not "", when no token is stored.
        return sp().getString(KEY_USER_TOKEN, null);
    }

    /** null clears the stored user. */
    public static void saveUserInfo(UserInfoResp.UserInfo userInfo) {
        putJson(KEY_USER_INFO, userInfo);
    }

    /** The stored user, or an empty UserInfo when none is stored. */
    public static UserInfoResp.UserInfo getUserInfo() {
        UserInfoResp.UserInfo info = getJson(KEY_USER_INFO, UserInfoResp.UserInfo.class);
        return info != null ? info : new UserInfoResp.UserInfo();
    }

    public static void setNickname(String nickname) {
        putString(KEY_NICKNAME, nickname);
    }

    /** null clears the stored uid. */
    public static void setUid(Long uid) {
        if (uid == null) {
            sp().remove(KEY_UID);
        } else {
            // Stored as a primitive long; the boxed Long only serves to express absence.
            sp().put(KEY_UID, uid.longValue());
        }
    }

    /** The stored uid, or null when none is stored. */
    public static Long getUid() {
        // getLong must be given a default, and returning that default would make a missing uid
        // look like a stored one, so presence is checked first.
        if (!sp().contains(KEY_UID)) return null;
        return sp().getLong(KEY_UID, 0L);
    }

    /** The reading gender: 1 boy, 0 girl, {@link #SEX_UNSET} not chosen yet. */
    public static int getUserSex() {
        // Returns SEX_UNSET until setUserSex is first called.
        return sp().getInt(KEY_USER_SEX, SEX_UNSET);
    }

    public static void setUserSex(int sex) {
        sp().put(KEY_USER_SEX, sex);
    }

    /** The last login shown on the login screen, or null when there was none. */
    public static LastLoginInfo getLastLoginInfo() {
        return getJson(KEY_LAST_LOGIN_INFO, LastLoginInfo.class);
    }

    public static void saveLastLoginInfo(LastLoginInfo info) {
        putJson(KEY_LAST_LOGIN_INFO, info);
    }

    // ---- shelf and books ----

    public static void saveShelfBooks(List<Books.Book> books) {
        putJson(KEY_SHELF_BOOKS, books);
    }

    /** The stored shelf, or null when none is stored. */
    public static List<Books.Book> getShelfBooks() {
        // The anonymous TypeToken subclass keeps the element type despite erasure, so Gson builds
        // Books.Book objects rather than maps, collected in an ArrayList.
        return getJson(KEY_SHELF_BOOKS, new TypeToken<ArrayList<Books.Book>>() {
        }.getType());
    }

    /**
     * Has the same effect as saveShelfBooks(null), since putJson also removes the key on null.
     */
    public static void clearShelfBooks() {
        sp().remove(KEY_SHELF_BOOKS);
    }

    /** "grid" or "list"; null when never set. */
    public static String getShelfMode() {
        return sp().getString(KEY_SHELF_MODE, null);
    }

    public static void setShelfMode(String mode) {
        putString(KEY_SHELF_MODE, mode);
    }

    /** The book last opened in the reader; null clears it. */
    public static void setLastReadBook(Books.Book book) {
        putJson(KEY_LAST_READ_BOOK, book);
    }

    public static Books.Book getLastReadBook() {
        // Returns null when no book was stored or the stored JSON cannot be read.
        return getJson(KEY_LAST_READ_BOOK, Books.Book.class);
    }

    // ---- cached server data ----

    public static String getPushExtras() {
        // Defaults to "" rather than null, so callers always get a String.
        return sp().getString(KEY_PUSH_EXTRAS, "");
    }

    public static void setPushExtras(String extras) {
        putString(KEY_PUSH_EXTRAS, extras);
    }

    /** Whether a feedback reply is waiting to be seen. */
    public static boolean getFeedbackFlag() {
        return sp().getBoolean(KEY_FEEDBACK_FLAG, false);
    }

    public static void setFeedbackFlag(boolean flag) {
        sp().put(KEY_FEEDBACK_FLAG, flag);
    }

    /** Caches the banner list of the given banner type. */
    public static void saveMallBanner(BannerResp resp, int type) {
        // Example: type 2 is stored under mall_banner_2, so each banner type keeps its own cached
        // copy.
        putJson(KEY_MALL_BANNER + type, resp);
    }

    /** The cached banner list of the given type, or null when none is cached. */
    public static BannerResp getMallBanner(int type) {
        // Reads back what saveMallBanner stored for the same type; a type never saved gives null.
        return getJson(KEY_MALL_BANNER + type, BannerResp.class);
    }

    public static void saveShareImg(String url) {
        putString(KEY_SHARE_IMG, url);
    }

    public static String getShareImg() {
        // Returns null when no image address is stored.
        return sp().getString(KEY_SHARE_IMG, null);
    }

    /** Keeps the last start-up data (sys_init result) of the server. */
    public static void saveSysInitBean(SysInitResp.SysInitBean sysInitBean) {
        putJson(KEY_SYS_INIT, sysInitBean);
    }

    /** Keeps the server's read-time info of the sys_init result. */
    public static void saveReadTime(SysInitResp.ReadTimeInfo readTimeInfo) {
        putJson(KEY_READ_TIME_INFO, readTimeInfo);
    }

    /** Caches the ranking list of a gender and ranking type. */
    public static void saveCateRank(CateRankResp resp, int gender, int type) {
        // Example: gender 1 and type 3 use the key cate_rank_1_3. The underscore keeps pairs such
        // as 1 and 13 apart from 11 and 3.
        putJson(KEY_CATE_RANK + gender + "_" + type, resp);
    }

    public static CateRankResp getCateRank(int gender, int type) {
        // Builds the same key as saveCateRank, gender then type, so both sides must keep that
        // order.
        return getJson(KEY_CATE_RANK + gender + "_" + type, CateRankResp.class);
    }

    /** Time of the last chapter report, in seconds; 0 when none. */
    public static long getLastFeedbackTime() {
        // Stored in seconds, so it must be compared with times in seconds, not milliseconds.
        return sp().getLong(KEY_LAST_FEEDBACK_TIME, 0L);
    }

    public static void setLastFeedbackTime(long seconds) {
        sp().put(KEY_LAST_FEEDBACK_TIME, seconds);
    }

    // ---- reader and listening settings ----

    public static int getSpeakSpeed() {
        // Falls back to DEFAULT_SPEAK_SPEED. The range of 1 to 10 is not enforced here, and
        // setSpeakSpeed stores any int.
        return sp().getInt(KEY_SPEAK_SPEED, DEFAULT_SPEAK_SPEED);
    }

    public static void setSpeakSpeed(int speed) {
        sp().put(KEY_SPEAK_SPEED, speed);
    }

    public static String getSpeakVoice() {
        // The voice is a string code, so setSpeakVoice goes through putString; null removes the
        // key and this default returns.
        return sp().getString(KEY_SPEAK_VOICE, DEFAULT_SPEAK_VOICE);
    }

    public static void setSpeakVoice(String voice) {
        putString(KEY_SPEAK_VOICE, voice);
    }

    public static boolean isAutoPay() {
        // All the reader switches default to false, so with nothing stored every one of them reads
        // as off.
        return sp().getBoolean(KEY_AUTO_PAY, false);
    }

    public static void setAutoPay(boolean autoPay) {
        sp().put(KEY_AUTO_PAY, autoPay);
    }

    public static boolean isNightMode() {
        return sp().getBoolean(KEY_NIGHT_MODE, false);
    }

    public static void setNightMode(boolean night) {
        sp().put(KEY_NIGHT_MODE, night);
    }

    public static boolean isKeepScreenOn() {
        return sp().getBoolean(KEY_KEEP_SCREEN_ON, false);
    }

    public static void setKeepScreenOn(boolean keepScreenOn) {
        sp().put(KEY_KEEP_SCREEN_ON, keepScreenOn);
    }

    public static boolean isLockPortrait() {
        return sp().getBoolean(KEY_LOCK_PORTRAIT, false);
    }

    public static void setLockPortrait(boolean lockPortrait) {
        sp().put(KEY_LOCK_PORTRAIT, lockPortrait);
    }

    public static int getPageMode() {
        // Any int is stored and returned as given; values outside 1 to 5 are not rejected here.
        return sp().getInt(KEY_PAGE_MODE, DEFAULT_PAGE_MODE);
    }

    public static void setPageMode(int mode) {
        sp().put(KEY_PAGE_MODE, mode);
    }

    /** Line spacing factor, kept between 0.5 and 1.3 by the reader. */
    public static float getLineSpace() {
        // The range of 0.5 to 1.3 is not checked here; whatever float was stored comes back.
        return sp().getFloat(KEY_LINE_SPACE, DEFAULT_LINE_SPACE);
    }

    public static void setLineSpace(float lineSpace) {
        sp().put(KEY_LINE_SPACE, lineSpace);
    }

    public static boolean isEyeShield() {
        return sp().getBoolean(KEY_EYE_SHIELD, false);
    }

    public static void setEyeShield(boolean eyeShield) {
        sp().put(KEY_EYE_SHIELD, eyeShield);
    }

    // ---- fonts ----

    /** The chosen reader font id; null when never chosen. */
    public static String getCurrentFont() {
        // Returns null rather than a default font id, so each caller chooses its own fallback.
        return sp().getString(KEY_CURRENT_FONT, null);
    }

    public static void setCurrentFont(String font) {
        putString(KEY_CURRENT_FONT, font);
    }
}
