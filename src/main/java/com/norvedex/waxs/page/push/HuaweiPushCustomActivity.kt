/*
 * Receives a push tap as an Intent data URI, reads its query parameters and hands them to
 * PushUtils, which first updates shelf state and then opens the target screen. openAction runs
 * both on first display through configViews and in onNewIntent, where setIntent comes first so the
 * new URI is read rather than the old one.
 */
package com.norvedex.waxs.page.push

import android.content.Intent
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.utils.Logger
import com.norvedex.waxs.utils.ImageLoader
import kotlinx.android.synthetic.main.view_loading.*

/**
 * 兼容华为push自定义动作
 */
class HuaweiPushCustomActivity : BaseActivity() {

    override fun configViews() {
        ImageLoader.loadImage(mGifImg, R.mipmap.gif_transcoding)
        openAction()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        openAction()
    }

    /**
     * 读取intent data中参数key的值，没有该参数时返回空串
     */
    private fun getContent(key: String): String {
        var value = ""
        val dataString = intent.data.toString()
        // The check for the text "key=" means a missing parameter yields "" rather than null, and
        // getQueryParameter is called only when that text appears in the URI.
        if (dataString.contains("$key=")) {
            value = intent.data!!.getQueryParameter(key) ?: ""
        }
        return value
    }

    private fun openAction() {
        Logger.e("----华为收到data------->" + intent.data.toString())
        var type = getContent("type")
        var id = getContent("id")
        var chapter_name = getContent("chapter_name")
        var jump_url = getContent("jump_url")
        var title = getContent("module_name")
        PushUtils.updateShuJia(type, id, chapter_name)
        PushUtils.openNotification(this, type, id, jump_url, title)
        Logger.e("华为自定义动作type=$type  id=$id  chapter_name=$chapter_name  jump_url=$jump_url")
    }

    override fun getLayoutId(): Int {
        return R.layout.view_loading
    }

    override fun getPageName(): String {
        return "华为推送自定义动作"
    }

    override fun initDatas() {

    }
}
