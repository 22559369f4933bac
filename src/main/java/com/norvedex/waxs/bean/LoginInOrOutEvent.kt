package com.norvedex.waxs.bean

/**
 * 登录或登出
 */
class LoginInOrOutEvent(val isLogin: Boolean)
