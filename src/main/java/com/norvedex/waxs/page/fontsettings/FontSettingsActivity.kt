/*
 * Shows a vertical list of font options: configViews builds the FontAdapter and wires it to the
 * RecyclerView, and initDatas then fills it from FontManager.getFontData(). initDatas depends on
 * configViews having run first, because with no adapter the safe call skips loading. Opening
 * slides in from the right, and finish slides back out to the right.
 */
package com.norvedex.waxs.page.fontsettings

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.commonViews.TitleView
import com.norvedex.waxs.manager.FontManager

class FontSettingsActivity : BaseActivity() {

    private var titleView: TitleView? = null//标题
    private var fontList: RecyclerView? = null//字体设置列表
    private var fontAdapter: FontAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_font_settings
    }

    override fun getPageName(): String {
        return "字体设置页面"
    }

    override fun configViews() {
        titleView = findViewById(R.id.view_title)
        fontList = findViewById(R.id.rv_font)
        fontAdapter = FontAdapter(this)
        fontList?.run {
            layoutManager = LinearLayoutManager(this@FontSettingsActivity, LinearLayoutManager.VERTICAL, false)
            adapter = fontAdapter
        }
        titleView?.setOnClickLeftListener {
            finish()
        }
    }

    override fun initDatas() {
        // If fontAdapter is still null here, no data is set and the list stays empty.
        fontAdapter?.setData(FontManager.getFontData())
    }

    override fun finish() {
        super.finish()
        // Pairs with the in_from_right/stay_300 transition used in start, so the page leaves the
        // way it came in.
        this.overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    companion object {
        fun start(activity: Activity?) {
            // A null activity makes start do nothing.
            activity?.run {
                val intent = Intent(this, FontSettingsActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }
}
