/*
 * Both login calls share this envelope, whose result is a LoginBean.
 */
package com.norvedex.waxs.bean;

/**
 * Response of public/login and public/thirdlogin.
 */
public class LoginResp extends BaseBean {
    public LoginBean result;
}
