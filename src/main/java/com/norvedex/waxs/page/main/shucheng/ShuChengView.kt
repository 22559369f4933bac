/*
 * Hosts the book city tab as a tab strip over a pager of two SexFragment pages, one per reading
 * gender. onCreate inflates the layout, moves the tabs below the status bar, connects the pager to
 * the tabs, opens the page for the stored gender and then registers for EventBus events; onDestory
 * unregisters. The genders array sets the page order: the adapter, pageOf and the title lookup all
 * index by it, so titles must stay in step with it.
 */
package com.norvedex.waxs.page.main.shucheng

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.blankj.utilcode.util.BarUtils
import com.gyf.barlibrary.ImmersionBar
import com.norvedex.waxs.R
import com.norvedex.waxs.bean.ChangeScPageEvent
import com.norvedex.waxs.manager.PrefsManager
import com.norvedex.waxs.page.main.view.ContentView
import kotlinx.android.synthetic.main.view_shucheng.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 书城 tab: the boys' and the girls' channel, one [SexFragment] each. It opens on the channel of
 * the user's reading gender and follows a change of it ([ChangeScPageEvent]).
 */
class ShuChengView(context: Context) : ContentView(context) {

    /** The channels' genders (1 boy, 0 girl) and titles, in tab order. */
    private val genders = intArrayOf(1, 0)
    private val titles = arrayOf("男生", "女生")

    override fun initStatusBar() {
        // Makes the status bar transparent with dark icons, so the page's own layout shows under
        // it.
        ImmersionBar.with(context as Activity).transparentStatusBar().navigationBarEnable(false).statusBarDarkFont(true).init()
    }

    override fun onCreate() {
        LayoutInflater.from(context).inflate(R.layout.view_shucheng, this, true)
        val params = scTabLayout.layoutParams as LinearLayout.LayoutParams
        // Pushes the tab strip down by the status bar's height, because the transparent bar
        // overlaps the top of the layout.
        params.topMargin = BarUtils.getStatusBarHeight()
        scTabLayout.layoutParams = params
        // The context must be a FragmentActivity, or this cast fails.
        scViewPager.adapter = ChannelAdapter((context as FragmentActivity).supportFragmentManager)
        // A limit equal to the page count keeps both channel fragments alive while switching, so
        // neither is rebuilt.
        scViewPager.offscreenPageLimit = genders.size
        scTabLayout.setupWithViewPager(scViewPager)
        scViewPager.currentItem = pageOf(PrefsManager.getUserSex())
        // Registered only once the pager exists, because changePage writes to it.
        EventBus.getDefault().register(this)
    }

    /** The tab of a gender; an unset gender opens the first. */
    private fun pageOf(gender: Int): Int = genders.indexOf(gender).coerceAtLeast(0)

    /**
     * Delivered on the main thread whatever thread posted it, because it changes the pager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changePage(event: ChangeScPageEvent) {
        scViewPager.currentItem = pageOf(event.page)
    }

    override fun getPageName(): String {
        return "书城"
    }

    override fun onShow() {
    }

    override fun onDismiss() {
    }

    override fun onDestory() {
        EventBus.getDefault().unregister(this)
    }

    inner class ChannelAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * FragmentPagerAdapter calls this only when the fragment for that page is not already in
         * the fragment manager.
         */
        override fun getItem(position: Int): Fragment = SexFragment.newInstance(genders[position])

        override fun getCount(): Int = genders.size

        override fun getPageTitle(position: Int): CharSequence = titles[position]
    }
}
