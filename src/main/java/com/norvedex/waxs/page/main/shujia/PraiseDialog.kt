/*
 * Asks the user to rate the app in a store. Declining or a failed store launch records the current
 * time under RECORD_WEEK, and USER_PRAISE records whether the store page was opened. Touching
 * outside does not close the dialog, so the user has to press one of the two buttons.
 */
package com.norvedex.waxs.page.main.shujia

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import com.blankj.utilcode.util.SPUtils
import com.norvedex.waxs.R
import kotlinx.android.synthetic.main.dialog_praise.*

class PraiseDialog(var mContext: Activity, var destChannel: String)
    : Dialog(mContext) {
    override fun show() {
        super.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_praise)
        val window = this.window!!
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window.attributes
        lp.dimAmount = 0.4f
        window.attributes = lp
        //背景变暗
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        setCanceledOnTouchOutside(false)
        //拒绝评分
        viewLeft.setOnClickListener {
            // Stores the refusal time in milliseconds so code reading RECORD_WEEK can measure time
            // since the last prompt.
            SPUtils.getInstance().put(RECORD_WEEK, System.currentTimeMillis())
            dismiss()
        }
        //跳转评分
        viewRight.setOnClickListener {
            marketPraise()
            dismiss()
        }

    }

    // Opens the market details page for this app's own package, limited to the destChannel
    // package. If no activity matches, startActivity throws and the catch records the failure.
    // USER_PRAISE becomes true only after startActivity returns.
    fun marketPraise() {
        try {
            val uri = Uri.parse("market://details?id=" + mContext.packageName)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.`package` = destChannel
            // NEW_TASK lets the store open as its own task, separate from this activity's back
            // stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
            SPUtils.getInstance().put(USER_PRAISE, true)
        } catch (e: Exception) {
            SPUtils.getInstance().put(USER_PRAISE, false)
            SPUtils.getInstance().put(RECORD_WEEK, System.currentTimeMillis())
            e.printStackTrace()
        }
    }

    // Keys for the SPUtils default preferences where the rating choice and the last refusal time
    // are saved.
    companion object {
        var USER_PRAISE: String = "user_praise"
        var RECORD_WEEK: String = "record_week"
    }
}
