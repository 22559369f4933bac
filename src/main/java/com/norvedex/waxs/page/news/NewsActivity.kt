/*
 * Hosts a three-tab pager of message lists, with one NewsFragment per entry in mTabTitles.
 * configViews builds the fragments and gives each its tab index through a "type" argument. It then
 * attaches MyAdapter to viewPager and links tabLayout to the pager. setupWithViewPager creates the
 * tabs, so the custom tab views from getTabView are installed only after that call. The companion
 * start method launches the screen with a slide-in transition.
 */
package com.norvedex.waxs.page.news

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.commonViews.TitleView
import kotlinx.android.synthetic.main.activity_news.*

class NewsActivity : BaseActivity() {

    // Created in configViews and null until then, so later uses go through safe calls.
    var pagerAdapter: MyAdapter? = null

    // Filled in configViews before the adapter is built. MyAdapter.getItem indexes into it by
    // position, so its size must match mTabTitles.
    lateinit var listFragment: ArrayList<Fragment>

    // Tab labels. Their count sets the fragment count and the page count, and each index becomes a
    // fragment's type.
    val mTabTitles = arrayOf("通知", "赞", "评论")

    override fun getLayoutId(): Int = R.layout.activity_news

    override fun configViews() {
        // The title bar's left button closes the screen.
        findViewById<TitleView>(R.id.title_bar)!!.setOnClickLeftListener(object : TitleView.OnClickLeftListener {
            override fun onClickLeft() {
                finish()
            }
        })
        listFragment = ArrayList()
        for (i in mTabTitles.indices) {
            val fragment = NewsFragment()
            var bundle = Bundle()
            // The index is the fragment's type: 0 for the first tab, 1 for the second and 2 for
            // the third. NewsFragment.initView reads it back.
            bundle.putInt("type", i)
            fragment.arguments = bundle
            listFragment.add(fragment)
        }
        pagerAdapter = MyAdapter(supportFragmentManager)
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)
        // Runs after setupWithViewPager, which creates one tab per page. If getTabAt returns null,
        // that index is skipped.
        for (i in mTabTitles.indices) {
            val tabAt: TabLayout.Tab? = tabLayout.getTabAt(i)
            val view: View? = pagerAdapter?.getTabView(i)
            if (tabAt != null) {
                tabAt.customView = view
            }
        }
        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val customView = tab.customView
                val tabTitle = customView?.findViewById<TextView>(R.id.tab_title)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                val customView = tab.customView
                val tabTitle = customView?.findViewById<TextView>(R.id.tab_title)
            }
        })
    }


    override fun initDatas() {
    }

    override fun getPageName(): String = "我的消息页面"

    inner class MyAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        /**
         * Returns the prebuilt fragment instead of creating one, so position 1 gives the fragment
         * whose type is 1.
         */
        override fun getItem(position: Int): Fragment {
            return listFragment[position]
        }

        override fun getCount(): Int {
            return mTabTitles.size
        }

        /**
         * Inflates a new tab layout with no parent and sets its label from mTabTitles at the same
         * position.
         */
        fun getTabView(position: Int): View {
            var inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view: View = inflater.inflate(R.layout.fg_top_style, null)
            val tabTitle = view.findViewById<View>(R.id.tab_title) as TextView
            tabTitle.text = mTabTitles[position]
            return view
        }
    }

    companion object {
        /**
         * The transition is overridden right after startActivity so it applies to this launch.
         */
        fun start(context: Activity) {
            val intent = Intent(context, NewsActivity::class.java)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

}
