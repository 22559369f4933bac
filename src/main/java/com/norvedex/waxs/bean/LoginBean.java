/*
 * Result part of the login replies. is_device and platform_type are boxed and may be null, while
 * login_type is a plain int that is 0 until set.
 */
package com.norvedex.waxs.bean;

/**
 * The login result: the session token and how the user signed in.
 */
public class LoginBean {
    public String token;
    /**
     * 1 when the login is done, 2 when the account is bound to another device and the user must
     * confirm the switch.
     */
    public int login_type;
    /**
     * 0 for an account login, any other value for a device (guest) login.
     */
    public Integer is_device;
    /**
     * Third-party platform of the login: 1 WeChat, 2 QQ, null or other for phone.
     */
    public Integer platform_type;
}
