/*
 * Envelope whose result is one SignBean; SysInitBean.sign_info reuses SignBean, so the start-up
 * data carries the same sign-in state.
 */
package com.norvedex.waxs.bean;

/**
 * Sign-in state (sign/sign_status).
 */
public class SignResp extends BaseBean {
    public SignBean result;

    public static class SignBean {
        /**
         * Points given for signing in.
         */
        public int coin;
        /**
         * 0 not signed today, 1 signed today, anything else a make-up sign-in.
         */
        public int is_sign;
    }
}
