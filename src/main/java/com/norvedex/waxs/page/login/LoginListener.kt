/*
 * Serializable callback interface whose single method signals a successful login.
 */
package com.norvedex.waxs.page.login

import java.io.Serializable

interface LoginListener: Serializable {

    /**
     * 登录成功
     */
    fun onLoginSuccess()
}
