/*
 * Screen that lists the available page-flip modes in a vertical RecyclerView, using
 * FilpModeAdapter for the rows. configViews creates the adapter and wires the title's back button
 * to finish. initDatas then hands the adapter five fixed entries. Because setData goes through a
 * null-safe call, data supplied before configViews has run is silently dropped. Opening and
 * closing are paired with a slide-in and slide-out transition.
 */
package com.norvedex.waxs.page.readflipmodeselect

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.bean.FIlpModeBean
import com.norvedex.waxs.commonViews.TitleView
import com.norvedex.waxs.page.fontsettings.FilpModeAdapter

class FlipModeActivity : BaseActivity() {


    companion object {
        /**
         * A null activity makes this a no-op; the new screen slides in from the right while the
         * caller stays in place.
         */
        fun start(activity: Activity?) {
            activity?.apply {
                val intent = Intent(this, FlipModeActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }


    private var titleView: TitleView? = null
    private var flipView: RecyclerView? = null
    private var flipModeAdapter: FilpModeAdapter? = null
    override fun configViews() {
        titleView = findViewById<TitleView>(R.id.view_title)
        flipView = findViewById<RecyclerView>(R.id.rv_flip)

        flipModeAdapter = FilpModeAdapter(this)

        flipView?.apply {
            layoutManager = LinearLayoutManager(this@FlipModeActivity, LinearLayoutManager.VERTICAL, false)
            adapter = flipModeAdapter
        }

        titleView?.setOnClickLeftListener(object : TitleView.OnClickLeftListener {
            override fun onClickLeft() {
                finish()
            }
        })


    }

    override fun initDatas() {
        // Each label is paired with a code from 1 to 5, in display order; the adapter receives the
        // codes with the labels.
        flipModeAdapter?.setData(listOf(
                FIlpModeBean("报纸翻页",1),
                FIlpModeBean("仿真翻页",2),
                FIlpModeBean("上下滚动",3),
                FIlpModeBean("上下翻页",4),
                FIlpModeBean("无动画",5)))


    }

    /**
     * Overridden so that every way of closing plays the slide-out transition, including the
     * title's back button. The transition is set after super.finish so it applies to this exit.
     */
    override fun finish() {
        super.finish()

        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    override fun getPageName() = "翻页方式页面"

    override fun getLayoutId() = R.layout.activity_flip_settings
}
