/*
 * Envelope whose result is one UserInfo, shared by the profile fetch, profile update and avatar
 * upload replies. The four flags are plain booleans that read false until set. Each flag has an
 * is-style getter named after its field, such as isHas_new_fk for has_new_fk.
 */
package com.norvedex.waxs.bean;

/**
 * Response of user/info, user/updateuser and the avatar upload.
 */
public class UserInfoResp extends BaseBean {
    public UserInfo result;

    public static class UserInfo {
        public long uid;
        public String user_id;
        public String nickname;
        public String avatar;
        public String birthday;
        /**
         * 0 female, 1 male, null when not set.
         */
        public Integer sex;
        /**
         * Path of an uploaded avatar (upload response only).
         */
        public String filepath;

        public boolean valid_channel;
        public boolean online;
        public boolean has_new_fk;
        public boolean exchange_status;

        public boolean isValid_channel() {
            return valid_channel;
        }

        public boolean isOnline() {
            return online;
        }

        public boolean isHas_new_fk() {
            return has_new_fk;
        }

        public boolean isExchange_status() {
            return exchange_status;
        }
    }
}
