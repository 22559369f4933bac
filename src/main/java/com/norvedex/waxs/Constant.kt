/*
 * Holds app-wide constants: addresses of web pages the app opens and the paths of its storage
 * directories. The PATH_ values are built from base directories given by FileUtils for
 * XsApp.getInstance(), so they are computed when Constant is first accessed. Each subdirectory
 * path ends in a slash, so a file name can be appended directly.
 */
package com.norvedex.waxs

import com.norvedex.waxs.utils.FileUtils

object Constant {

    @JvmField
    val IPAYAPPID = "YOUR_IPAY_APP_ID"

    //登录协议
    @JvmField
    val AGREEMENTURL = "http://static.reader.example/protocol/app/loginProtocol.html"

    //隐私政策
    @JvmField
    val PRIVACYURL = "http://static.reader.example/protocol/app/private.html"

    //版权申明
    @JvmField
    val MIANZEURL = "http://static.reader.example/protocol/app/copyright.html"

    // 使用帮助
    @JvmField
    val HELP = "http://www.help.example/protocol/bangzhu.html"

    //书籍分享地址
    @JvmField
    val SHAREBOOKURL = "http://m.books.example/book/"

    @JvmField
    val SHOP_URL = "http://books.example/app/index.html#/pages/mall/mall"

    @JvmField
    val USER_SIGN = "http://books.example/app/index.html#/pages/sign/sign"
    @JvmField
    val GET_GIFT_CODE = "http://books.example/app/index.html#/pages/integral/integral"

    /**
     * Every PATH_ value except PATH_OLD_BASE is built on this one, so changing the "/xdata" suffix
     * moves all of them.
     */
    @JvmField
    val PATH_BASE = FileUtils.getBaseDir(XsApp.getInstance()) + "/xdata"
    @JvmField
    val PATH_DATA = PATH_BASE+"/data/"
    @JvmField
    val PATH_BOOK = PATH_BASE+"/book/"
    @JvmField
    val PATH_FONT = PATH_BASE+"/font/"
    @JvmField
    val PATH_BD_DAT = PATH_BASE+"/baiduTTS/"
    @JvmField
    val PATH_APK = PATH_BASE+"/apk/"
    /**
     * Has the same "/xdata" suffix as PATH_BASE but uses a different base directory.
     */
    @JvmField
    val PATH_OLD_BASE = FileUtils.getOldBaseDir(XsApp.getInstance()) + "/xdata"
}
