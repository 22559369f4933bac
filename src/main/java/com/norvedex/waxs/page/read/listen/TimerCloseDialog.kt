/*
 * Shows a full-width dialog at the bottom of the screen for choosing the listening timer: off (0),
 * 15, 30, 60 or 90. A choice is saved under the "speakTime" preference, and a SpeakEvent with code
 * 4 carrying that value is posted on the default EventBus before the dialog closes. The saved
 * value is read back when the dialog is next created, to colour the current option. Every
 * dismissal, whether by a choice, Cancel or any other close, also posts a SpeakEvent with code 5.
 */
package com.norvedex.waxs.page.read.listen

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.bean.SpeakEvent
import org.greenrobot.eventbus.EventBus

class TimerCloseDialog : Dialog, DialogInterface.OnDismissListener, View.OnClickListener {

    var mContext: BaseActivity

    constructor(context: BaseActivity) : super(context) {
        this.mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title feature has to be requested before super.onCreate and setContentView add
        // content, because Android rejects window feature requests after that point.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_timer_close)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window!!.setGravity(Gravity.BOTTOM)

        findViewById<TextView>(R.id.tvCloseTimer)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv15)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv30)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv60)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv90)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener {
            dismiss()
        }

        // highlight the currently selected timer
        val speakTime = SPUtils.getInstance().getInt("speakTime", 0)
        // Only the exact values 15, 30, 60 and 90 get highlighted; the default 0 (timer off) or
        // any other stored value leaves every option in its normal colour.
        when (speakTime) {
            15 -> findViewById<TextView>(R.id.tv15)!!.setTextColor(mContext.resources.getColor(R.color.colorPrimary))
            30 -> findViewById<TextView>(R.id.tv30)!!.setTextColor(mContext.resources.getColor(R.color.colorPrimary))
            60 -> findViewById<TextView>(R.id.tv60)!!.setTextColor(mContext.resources.getColor(R.color.colorPrimary))
            90 -> findViewById<TextView>(R.id.tv90)!!.setTextColor(mContext.resources.getColor(R.color.colorPrimary))
        }
        // Because the listener is registered here, Cancel, a timer choice, the back key and an
        // outside touch all end up in onDismiss.
        setOnDismissListener(this)
    }

    override fun onClick(v: View?) {
        // The clicked view is matched by identity against fresh lookups; the else fallback of 15
        // is only reached for a view that is not one of the five registered here.
        val timer = when (v) {
            findViewById<TextView>(R.id.tvCloseTimer) -> 0
            findViewById<TextView>(R.id.tv15) -> 15
            findViewById<TextView>(R.id.tv30) -> 30
            findViewById<TextView>(R.id.tv60) -> 60
            findViewById<TextView>(R.id.tv90) -> 90
            else -> 15
        }

        // The value is saved before the event is posted, so the next opening highlights it; the
        // dismiss that follows also fires onDismiss, so listeners receive code 4 and then code 5.
        SPUtils.getInstance().put("speakTime", timer)
        EventBus.getDefault().post(SpeakEvent(4, timer))
        this.dismiss()

    }

    override fun onDismiss(dialog: DialogInterface?) {
        EventBus.getDefault().post(SpeakEvent(5))
    }
}
