/*
 * Shows a drop-down popup of reading options under an anchor view. The feedback, share and
 * book-intro rows call the matching method on a caller-supplied Listener and then dismiss the
 * popup. The auto-pay row instead flips a stored preference and redraws its icon and label through
 * setAutoStutes. Showing the popup dims the host activity's window, which stays dimmed until the
 * dismiss listener restores it.
 */
package com.norvedex.waxs.page.read.moremenu

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.norvedex.waxs.R
import com.norvedex.waxs.manager.PrefsManager

class MoreMenuWindow(var context: Activity,var anchorView: View?) {
    private var popupWindow: PopupWindow? = null
    /**
     * Stays null until addListener is called, so taps before that only dismiss the popup.
     */
    private var listener: Listener? = null

    interface Listener {
        fun onFeedBack()
        fun onShareListener()
        fun onBookIntro()
    }

    private var autoPayIcon: ImageView? = null
    private var autoPayText: TextView? = null

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.read_more_menu, null, false)
        val feedBack = view.findViewById<View?>(R.id.llFeedBack)
        val share = view.findViewById<View?>(R.id.ll_share)
        val auto = view.findViewById<View?>(R.id.ll_isAutoPay)

        val llBookIntro = view.findViewById<View?>(R.id.llBookIntro)

        autoPayIcon = view.findViewById(R.id.mIvisAuto)
        autoPayText = view.findViewById(R.id.mTvisAuto)

        feedBack?.setOnClickListener {
            listener?.onFeedBack()
            popupWindow?.dismiss()
        }
        llBookIntro?.setOnClickListener {
            listener?.onBookIntro()
            popupWindow?.dismiss()
        }
        share?.setOnClickListener {
            listener?.onShareListener()
            popupWindow?.dismiss()
        }
        // 切换自动购买状态，菜单保持打开
        auto?.setOnClickListener {
            val current = PrefsManager.isAutoPay()
            PrefsManager.setAutoPay(!current)
            setAutoStutes()
        }

        // The last argument makes the popup focusable, so it takes touch and key focus while it is
        // open.
        popupWindow = PopupWindow(
            view, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true
        )
        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // 设置透明背景
        popupWindow?.isTouchable = true // 设置可触摸
        // 设置 PopupWindow 消失监听
        popupWindow?.setOnDismissListener(PopupWindow.OnDismissListener {
            // 还原透明度
            val wl = context.window.attributes
            wl.alpha = 1.0f
            context.window.attributes = wl
        })
        // Sets the auto-pay row to match the stored state before the popup is first shown.
        setAutoStutes()
    }

    /**
     * Reads the preference on every call instead of caching it. For example, after toggling from
     * false, the row shows ic_isauto_pay with "取消购买".
     */
    fun setAutoStutes() {
        val autoPayOn = PrefsManager.isAutoPay()
        if (autoPayOn) {
            autoPayIcon?.setImageResource(R.drawable.ic_isauto_pay)
            autoPayText?.text = "取消购买"
        } else {
            autoPayIcon?.setImageResource(R.drawable.ic_no_auto_pay)
            autoPayText?.text = "自动购买"
        }
    }

    /**
     * Returns this so calls can be chained, as in addListener(l).show(). Passing null removes the
     * current listener.
     */
    fun addListener(l: Listener?): MoreMenuWindow {
        this.listener = l
        return this
    }

    fun show() {
        popupWindow?.showAsDropDown(anchorView)
        // 设置背后 Activity 窗口的透明度
        val wl = context.window.attributes
        wl.alpha = 0.4f // 设置透明度为半透明
        context.window.attributes = wl
    }
}
