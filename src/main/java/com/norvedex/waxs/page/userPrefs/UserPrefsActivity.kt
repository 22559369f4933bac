/*
 * Lets the user pick a male or female reading preference, stores it through PrefsManager as 1 or
 * 0, and reports analytics for each choice. The page works in one of two modes, chosen in
 * configViews by the value saved when it opens. In first-run mode (nothing saved yet) any choice
 * or skip goes straight to MainActivity. In edit mode the page is closed through the overridden
 * finish, which posts page-change and rank-change events so other screens can refresh.
 */
package com.norvedex.waxs.page.userPrefs

import android.app.Activity
import android.content.Intent
import android.view.View
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.StatEventNames
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.bean.RankChangeEvent
import com.norvedex.waxs.commonViews.TitleView
import com.norvedex.waxs.manager.EventPoster
import com.norvedex.waxs.manager.PrefsManager
import com.norvedex.waxs.page.main.MainActivity
import kotlinx.android.synthetic.main.activity_user_prefs.*
import org.greenrobot.eventbus.EventBus

class UserPrefsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Snapshot of the saved preference, taken in configViews and never updated by clicks. -1 means
     * nothing was saved, which selects first-run mode; onClick and finish compare against this
     * entry value.
     */
    var sex = -1 //1代表男 0代表女

    /**
     * In first-run mode the title shows a skip label and no back arrow. In edit mode it shows a
     * back arrow and highlights whichever option is already saved.
     */
    override fun configViews() {
        mBoyLayout.setOnClickListener(this)
        mGirlLayout.setOnClickListener(this)
        mJumpTv.setOnClickListener(this)
        sex = PrefsManager.getUserSex()
        if (sex == -1) {
            XsApp.getInstance().trackEvent(StatEventNames.selectGender)
            titleView.setRightContent("跳过")
            titleView.setOnClickRightListener(object : TitleView.OnClickRightListener {
                override fun onClickRight() {
                    // Skip in the title reuses the male branch, so it saves 1, logs a male
                    // selection and then moves on to the main screen.
                    onClick(mBoyLayout)
                }
            })
        } else {
            titleView.setLeftSrc(R.drawable.ic_back_black)
            titleView.setOnClickLeftListener(object : TitleView.OnClickLeftListener {
                override fun onClickLeft() {
                    finish()
                }
            })
            if (sex == 1) {
                tvPrefsBoy.setBackgroundResource(R.drawable.shap_select_boy_radius20)
                tvPrefsBoy.setTextColor(resources.getColor(R.color.white))
            } else {
                tvPrefsGirl.setBackgroundResource(R.drawable.shap_select_girl_radius20)
                tvPrefsGirl.setTextColor(resources.getColor(R.color.white))
            }
        }

    }

    /**
     * Each branch writes the choice at once and restyles both labels, so the page never shows two
     * options selected. The analytics event names depend on whether the page was opened in
     * first-run mode.
     */
    override fun onClick(v: View?) {
        when (v) {

            mBoyLayout -> {
                PrefsManager.setUserSex(1)
                tvPrefsBoy.setBackgroundResource(R.drawable.shap_select_boy_radius20)
                tvPrefsBoy.setTextColor(resources.getColor(R.color.white))
                tvPrefsGirl.setBackgroundResource(R.drawable.shap_prefs_check_radius20)
                tvPrefsGirl.setTextColor(resources.getColor(R.color._999999))
                if (sex == -1) {
                    XsApp.getInstance().trackEvent(StatEventNames.selectGender, StatEventNames.selectMale)
                } else {
                    XsApp.getInstance().trackEvent(StatEventNames.minePage, StatEventNames.prefMale)
                }
            }

            mGirlLayout -> {
                PrefsManager.setUserSex(0)
                tvPrefsBoy.setBackgroundResource(R.drawable.shap_prefs_check_radius20)
                tvPrefsBoy.setTextColor(resources.getColor(R.color._999999))
                tvPrefsGirl.setBackgroundResource(R.drawable.shap_select_girl_radius20)
                tvPrefsGirl.setTextColor(resources.getColor(R.color.white))
                if (sex == -1) {
                    XsApp.getInstance().trackEvent(StatEventNames.selectGender, StatEventNames.selectFemale)
                } else {
                    XsApp.getInstance().trackEvent(StatEventNames.minePage, StatEventNames.prefFemale)
                }
            }

            mJumpTv -> {
                val channel = XsApp.getInstance().channel
                // The default used when skipping depends on the install channel: 0 if the channel
                // string contains this substring, otherwise 1.
                if (channel.contains("meitu")) {
                    PrefsManager.setUserSex(0)
                } else {
                    PrefsManager.setUserSex(1)
                }
                if (sex == -1) {
                    XsApp.getInstance().trackEvent(StatEventNames.selectGender, StatEventNames.skip)
                } else {
                    XsApp.getInstance().trackEvent(StatEventNames.minePage, StatEventNames.prefMale)
                }
            }

        }
        // In first-run mode this calls super.finish directly. The overridden finish does nothing
        // while sex is -1, so this is the only way the first-run page closes.
        if (sex == -1) {
            MainActivity.startWithTab(this)
            super.finish()
        }
    }


    /**
     * Only acts when the page opened with a saved value. The page-change event always carries the
     * current stored value, and RankChangeEvent is posted only when that value differs from the
     * one at entry. For example, entering with 1 and tapping girl (0) posts both events.
     */
    override fun finish() {
        if (sex != -1) {
            super.finish()
            EventPoster.postChangeScPage(PrefsManager.getUserSex())
            if (sex != PrefsManager.getUserSex()) {
                EventBus.getDefault().post(RankChangeEvent())
            }
            overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
        }
    }

    companion object {
        /**
         * A null context makes every call here a no-op. The enter animation pairs with the exit
         * animation in finish.
         */
        fun start(context: Activity?) {
            val intent = Intent(context, UserPrefsActivity::class.java)
            context?.startActivity(intent)
            context?.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_user_prefs

    override fun initDatas() {

    }

    override fun getPageName(): String {
        return "用户偏好页面"
    }

}
