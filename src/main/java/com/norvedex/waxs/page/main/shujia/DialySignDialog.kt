/*
 * Shows a sign-in reward dialog: the earned points and, when a SignBean is given, a line promising
 * the same points tomorrow with the amount in red. Everything is set up in onCreate, and tapping
 * the animation view closes the dialog.
 */
package com.norvedex.waxs.page.main.shujia

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.norvedex.waxs.R
import com.norvedex.waxs.bean.ReadRewardResp
import com.norvedex.waxs.bean.SignResp
import kotlinx.android.synthetic.main.dialog_shelf_sign.*

class DialySignDialog(var mContext: Activity, var signBean: SignResp.SignBean? = null, var loginBean: ReadRewardResp.ReadRewardBean? = null)
    : Dialog(mContext) {
    override fun show() {
        super.show()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The no-title feature has to be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_shelf_sign)
        val window=this.window!!
        // The transparent window background lets the layout's own shape show, while dimAmount 0.4
        // with FLAG_DIM_BEHIND darkens the screen behind.
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val lp=window.attributes
        lp.dimAmount=0.4f
        window.attributes=lp
        //背景变暗
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        setCanceledOnTouchOutside(true)
        //初始化单个得积分和明日签到得积分
        if (signBean!=null){
            tvSignCount.text = "+" + "${signBean?.coin}" + "积分"
            val allContext = SpannableString("明日签到 + " + "${signBean?.coin}" + "积分哟")
            //改变文字颜色
            allContext.setSpan(ForegroundColorSpan(Color.parseColor("#ff0000")), "明日签到 + ".length, "明日签到 + ".length + ("${signBean?.coin}" + "积分").length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvContinueSign.text = allContext
            tvContinueSign.visibility = View.VISIBLE
            mImg.setImageResource(R.drawable.ic_sign_award)
        }
        //当点击领取时，退出dialog
        mAnimView.setOnClickListener { dismiss() }
    }

}
