/*
 * Lets the user type a gift code and redeem it through BookApi.exchangeGiftCode. On a success code
 * with a result, it shows a reward dialog with the granted coins, posts RefreshCoinEvent so
 * subscribers can reload the coin balance, and tracks a mine-page exchange event. Any other code
 * toasts the server's message instead. A loading indicator covers the request, and onFinish clears
 * the input and hides the indicator. The animated image below the field opens a web page where
 * codes are obtained.
 */
package com.norvedex.waxs.page.giftcode

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.Constant
import com.norvedex.waxs.R
import com.norvedex.waxs.StatEventNames
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.GiftConvertResp
import com.norvedex.waxs.bean.RefreshCoinEvent
import com.norvedex.waxs.commonViews.TitleView
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.page.website.WebsiteActivity
import com.norvedex.waxs.utils.AppUtils
import com.norvedex.waxs.utils.DialogUtils
import com.norvedex.waxs.utils.ImageLoader
import com.norvedex.waxs.utils.ToastUtil
import org.greenrobot.eventbus.EventBus

class GiftCodeActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_gift_code

    override fun getPageName(): String = "礼包码"

    override fun configViews() {
        findViewById<TitleView>(R.id.title_bar)!!.setOnClickLeftListener { finish() }
        findViewById<TextView>(R.id.tvConvert)!!.setOnClickListener {
            val key = findViewById<EditText>(R.id.mSearchTv)!!.text.toString()
            // Whitespace-only input is rejected here too, so no request is sent for it.
            if (key.isNullOrBlank()) {
                ToastUtil.show("请输入礼包码")
            } else {
                // The loading shown here is hidden only in onFinish.
                showLoading(false)
                BookApi.getInstance().exchangeGiftCode(key).subscribe(object : ResponseSubscriber<GiftConvertResp>() {
                    override fun onSuccess(t: GiftConvertResp?) {
                        // A success code with a null result does nothing visible: no dialog and no
                        // toast.
                        if (AppUtils.isSuccess(t?.code)) {
                            t?.result?.let {
                                DialogUtils.showRewardDialog(this@GiftCodeActivity,it.coin)
                                // Other screens holding a coin count rely on this event to refresh
                                // after the reward.
                                EventBus.getDefault().post(RefreshCoinEvent())
                                XsApp.getInstance().trackEvent(StatEventNames.minePage,StatEventNames.giftCodeExchange)
                            }
                        }else{
                            // When the response itself is null, the toast receives a null message.
                            ToastUtil.show(t?.message)
                        }
                    }

                    override fun onFinish(success: Boolean, t: GiftConvertResp?, e: Throwable?) {
                        // Calls super first so the base subscriber's own finish handling still
                        // runs.
                        super.onFinish(success, t, e)
                        // The field is cleared after every attempt, whether it succeeded or
                        // failed, so a mistyped code must be entered again.
                        findViewById<EditText>(R.id.mSearchTv)!!.setText("")
                        hideLoading()
                    }
                })
            }
        }
    }

    override fun initDatas() {
        ImageLoader.loadImage(findViewById<ImageView>(R.id.ivCodeLink),R.mipmap.gif_gift_code)
        // Tapping opens WebsiteActivity at Constant.GET_GIFT_CODE with the title "天天领积分".
        findViewById<ImageView>(R.id.ivCodeLink)!!.setOnClickListener {
            WebsiteActivity.start(this,Constant.GET_GIFT_CODE,"天天领积分")
        }
    }

    companion object {
        fun start(context: Activity) {
            context.apply {
                val intent = Intent(context, GiftCodeActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }

    }
}
