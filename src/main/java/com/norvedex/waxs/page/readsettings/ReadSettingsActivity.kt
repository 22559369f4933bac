/*
 * Binds each reader setting to a switch that starts at the stored value and writes every change
 * back, to PrefsManager or to the ReadRecordManager instance. A save may refuse a change, and the
 * switch then flips back.
 */
package com.norvedex.waxs.page.readsettings

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.commonViews.TitleView
import com.norvedex.waxs.manager.PrefsManager
import com.norvedex.waxs.manager.ReadRecordManager
import com.norvedex.waxs.page.readflipmodeselect.FlipModeActivity
import com.norvedex.waxs.utils.ToastUtil

/**
 * The reader's "more settings": keep screen on, lock portrait, volume-key paging, full-screen page
 * turning (menu by button), auto brightness, and the page-flip mode page. The reader reads them on resume.
 */
class ReadSettingsActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity?) {
            activity?.startActivity(Intent(activity, ReadSettingsActivity::class.java))
        }
    }

    override fun getLayoutId() = R.layout.activity_read_settings

    override fun getPageName() = "阅读设置页面"

    override fun configViews() {
        findViewById<TitleView>(R.id.view_title)!!.setOnClickLeftListener { finish() }
        val r = ReadRecordManager.getInstance()
        // These saves always accept; only the full-screen switch can refuse.
        bind(R.id.swKeepScreenOn, PrefsManager.isKeepScreenOn()) { PrefsManager.setKeepScreenOn(it); true }
        bind(R.id.swLockPortrait, PrefsManager.isLockPortrait()) { PrefsManager.setLockPortrait(it); true }
        bind(R.id.swVolumeFlip, r.isVolumeFlip) { r.isVolumeFlip = it; true }
        bind(R.id.swFullScreenMenu, r.isFullScreenMenu) {
            // Full-screen page turning does not go with scroll mode (the reader refuses the pair too).
            if (it && PrefsManager.getPageMode() == 3) {
                ToastUtil.showLong("设置失败! 滚动翻书 不支持 全屏翻页")
                false
            } else {
                r.isFullScreenMenu = it
                true
            }
        }
        bind(R.id.swAutoBrightness, r.isAutoBrightness) { r.isAutoBrightness = it; true }
        findViewById<View>(R.id.tvFlipMode)!!.setOnClickListener { FlipModeActivity.start(this) }
    }

    /** Shows the setting; a change is saved, or undone when [save] refuses it. */
    private fun bind(id: Int, on: Boolean, save: (Boolean) -> Boolean) {
        val button = findViewById<CompoundButton>(id)!!
        // The checked state is set before the listener is attached, so showing the stored value
        // writes nothing.
        button.isChecked = on
        // Undoing fires the listener again with the old value: turning full-screen on in page mode
        // 3 refuses true and flips the switch off, and that second call saves false.
        button.setOnCheckedChangeListener { b, checked -> if (!save(checked)) b.isChecked = !checked }
    }

    override fun initDatas() {
    }
}
