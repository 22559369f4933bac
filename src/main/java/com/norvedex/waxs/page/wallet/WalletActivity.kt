/*
 * Shows the logged-in user's wallet: a header with nickname, avatar and coin totals, above two
 * swipeable tabs of RecordFragment pages. configViews fills the header from stored user info,
 * builds the fragments list and connects the ViewPager and TabLayout to MyAdapter, which reads
 * that list and titles by position. initDatas fetches wallet totals through BookApi and writes
 * them into the coin text views.
 */
package com.norvedex.waxs.page.wallet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.text.TextUtils
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.WalletResp
import com.norvedex.waxs.commonViews.TitleView
import com.norvedex.waxs.manager.PrefsManager
import com.norvedex.waxs.manager.UserManager
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.page.login.LoginActivity
import com.norvedex.waxs.utils.ImageLoader
import kotlinx.android.synthetic.main.activity_wallet.*

class WalletActivity : BaseActivity() {

    // Filled in configViews; MyAdapter indexes it by page position, so its size sets the number of
    // tabs.
    private val fragments = mutableListOf<RecordFragment>()
    // Tab labels matched by index to fragments; both need the same length, or getPageTitle indexes
    // out of bounds.
    private val titles = arrayOf("积分获取", "积分消耗")

    var pagerAdapter: MyAdapter? = null

    companion object {

        // Opens the wallet, or the login page when no user is logged in.
        fun start(context: Activity) {
            if (!UserManager.isLogin()) {
                context.startActivity(Intent(context, LoginActivity::class.java))
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300);
                return
            }
            context.startActivity(Intent(context, WalletActivity::class.java))
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300);
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_wallet

    override fun getPageName(): String = "我的钱包页面"

    override fun configViews() {
        title_bar.setOnClickLeftListener(object : TitleView.OnClickLeftListener {
            override fun onClickLeft() {
                finish()
            }
        })

        val info = PrefsManager.getUserInfo()
        // Falls back to the fixed guest label when the info, or its nickname, is null or empty.
        mNameTv.text = if (TextUtils.isEmpty(info?.nickname)) "游客" else info?.nickname
        ImageLoader.loadImage(mImg, info?.avatar)

        // The range 1 until 3 yields i = 1 and 2, so the first tab gets user_type 1 and the second
        // gets 2.
        for (i in 1 until 3) {
            val fragment = RecordFragment()
            val bundle = Bundle()
            bundle.putInt("user_type", i)
            fragment.arguments = bundle
            fragments.add(fragment)
        }
        pagerAdapter = MyAdapter(supportFragmentManager)
        // With only two pages, a limit of 2 keeps the page not on screen alive while the user
        // swipes.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = pagerAdapter
        // Tabs take their labels from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun initDatas() {
        BookApi.getInstance().wallet
                .subscribe(object : ResponseSubscriber<WalletResp>() {
                    override fun onSuccess(resp: WalletResp?) {
                        super.onSuccess(resp)
                        // A null resp or null result skips the update, leaving the coin views
                        // unchanged.
                        resp?.result?.apply {
                            mNowCoinTv.text = k_coin.toString()
                            mTotalCoinTv.text = "累计获得积分：$total_coin"
                            mTodayCoinTv.text = "今日获得积分：$today_coin"
                        }
                    }
                })
    }

    inner class MyAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * Returns the stored instance for that position, so no new fragments are created here.
         */
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

    }
}
