/*
 * Maps the start-up reply to one SysInitBean that bundles login, user, reading time, sign-in,
 * banner, hot search and module-switch data. Each part reuses the type of its own reply where one
 * exists. ReadTimeInfo and HotInfo are small holders for the two parts that have none.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * Start-up data (public/sys_init).
 */
public class SysInitResp extends BaseBean {
    public SysInitBean result;

    public static class SysInitBean {
        public LoginBean login_info;
        public UserInfoResp.UserInfo user_info;
        public ReadTimeInfo readtime_info;
        public SignResp.SignBean sign_info;
        /**
         * Shelf header banner; only the first entry is shown.
         */
        public List<BannerInfo> banner_info;
        /**
         * Second shelf banner; only the first entry is shown.
         */
        public List<BannerInfo> banner_info2;
        /**
         * Hot search words shown as the search box hint.
         */
        public List<HotInfo> hot_info;
        /**
         * One OpenStatusBean per switchable module; the getter below returns this same list, not a
         * copy.
         */
        public List<OpenStatusBean> open_status;

        public List<OpenStatusBean> getOpen_status() {
            return open_status;
        }
    }

    public static class ReadTimeInfo {
        /**
         * Today's reading time.
         */
        public int today_readtime;
    }

    public static class HotInfo {
        public String name;
    }
}
