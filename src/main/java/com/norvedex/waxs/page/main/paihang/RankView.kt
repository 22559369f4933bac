/*
 * Shows ranking categories in a ViewPager with one RankFragment and one custom tab per category.
 * onCreate inflates the layout, builds the adapter through initView and then calls getRank, which
 * fills the adapter from the network or, on error, from the copy PrefsManager saved for the
 * current gender. A RankChangeEvent re-reads the gender, builds a new adapter and reloads, and
 * onDestory releases the EventBus registration made in onCreate.
 */
package com.norvedex.waxs.page.main.paihang

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.gyf.barlibrary.ImmersionBar
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.Books
import com.norvedex.waxs.bean.CateRankResp
import com.norvedex.waxs.bean.RankChangeEvent
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.manager.PrefsManager
import com.norvedex.waxs.page.main.view.ContentView
import kotlinx.android.synthetic.main.activity_rank.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 排行榜页面
 */
class RankView(context: Context) : ContentView(context) {
    /**
     * Read at construction and refreshed only in onRankChange, it selects both the request and the
     * saved copy.
     */
    var gender=PrefsManager.getUserSex()
    /**
     * Keyed by page position, and a later fragment for the same position replaces the earlier
     * entry.
     */
    private var fragmentMap = HashMap<Int, RankFragment>()
    private var pagerAdapter: MyAdapter? = null
    /**
     * Empty until getRank delivers, so getCount returns 0 and no pages exist before then.
     */
    var mDataList: List<CateRankResp.CateRankBean> = ArrayList()
    var loaderMap = HashMap<Int, List<Books.Book>>()

    override fun initStatusBar() {
        ImmersionBar.with((context as Activity)).transparentStatusBar().navigationBarEnable(false).statusBarDarkFont(true).init()
    }
    /**
     * initView must run before getRank, because the callbacks push results into pagerAdapter and
     * its ?. calls would drop the data while it is null.
     */
    override fun onCreate() {
        EventBus.getDefault().register(this)
        LayoutInflater.from(context).inflate(R.layout.activity_rank, this, true)
        initView()
        getRank()
    }

    fun initView() {
        val nav = SizeUtils.dp2px(50F)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, nav)
        // The top margin of one status bar height keeps the title bar below the transparent status
        // bar set in initStatusBar.
        layoutParams.setMargins(0, BarUtils.getStatusBarHeight(), 0, 0)
        title_bar.setLayoutParams(layoutParams)
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        val manager = (context as BaseActivity).supportFragmentManager
            pagerAdapter = MyAdapter(manager)
        viewPager.adapter = (pagerAdapter)
        tabLayout.setupWithViewPager(viewPager)
    }

    private fun getRank() {
        (context as BaseActivity).showLoading()
        // The same constant 2 is passed to saveCateRank and getCateRank, so the saved copy is
        // written and read under the same value and gender.
        BookApi.getInstance().getCateRank(2,gender)
            .subscribe(object : ResponseSubscriber<CateRankResp>() {
                override fun onSuccess(resp: CateRankResp?) {
                    super.onSuccess(resp)
                    resp?.let {
                        it.result?.let {
                            pagerAdapter?.updateData(it)
                        }
                    }
                    PrefsManager.saveCateRank(resp,gender,2)
                }

                override fun onFinish(isCache: Boolean, resp: CateRankResp?, e: Throwable?) {
                    super.onFinish(isCache, resp, e)
                    (context as BaseActivity).hideLoading()
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    // With nothing saved, the pager keeps its previous content.
                    val data=PrefsManager.getCateRank(gender,2)
                    if (data!=null){
                        data.result?.let {
                            pagerAdapter?.updateData(it)
                        }
                    }
                }
            })
    }

    override fun getPageName(): String {
        return "排行榜"
    }
    override fun onShow() {
    }

    override fun onDismiss() {
    }
    inner class MyAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * Each call creates a new RankFragment and passes it the owning view and its page index
         * under "position".
         */
        override fun getItem(position: Int): Fragment {
            val categoryFragment =  RankFragment(this@RankView)
            val params = Bundle()
            params.putInt("position", position)
            categoryFragment.setArguments(params)
            fragmentMap.put(position ,categoryFragment)
            return categoryFragment
        }

        override fun getCount(): Int {
            return mDataList.size
        }
        private fun getTabView(position: Int): View {
            val inflater = (context as BaseActivity).getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.fg_top_style, null)
            val textView = view.findViewById<TextView>(R.id.tab_title)!!
            textView.text = mDataList.get(position).type_name
            return view
        }

        fun updateData(list: List<CateRankResp.CateRankBean>) {
            mDataList=list
            // notifyDataSetChanged runs first so the TabLayout linked by setupWithViewPager
            // rebuilds its tabs, and only then does getTabAt return tabs for the custom views; a
            // missing tab is skipped by ?.
            notifyDataSetChanged()
            val size=list.size
            for (i in 0 until size){
                var tab =tabLayout.getTabAt(i)
                val view = getTabView(i)
                tab?.customView = (view)
            }
            // This keeps every page alive, so with 5 categories all 5 fragments stay created.
            viewPager.offscreenPageLimit=list.size
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRankChange(event: RankChangeEvent) {
        loaderMap.clear()
        gender=PrefsManager.getUserSex()
        initView()
        getRank()
    }

    override fun onDestory() {
        EventBus.getDefault().unregister(this)
    }
}
