/*
 * Shows a summary of minutes read and points earned, with both numbers coloured, plus a cancel
 * button and a shelf button. Cancel and join both dismiss the dialog and post CloseBookReadEvent
 * on the default EventBus. When bookList already holds the book, the shelf button shows as already
 * added. A one-second timer then counts two ticks on tvSjStatus and clicks cancel itself, so about
 * two seconds after creation the dialog closes as if cancelled. onStop drops any pending tick, so
 * closing it another way cancels that automatic close.
 */
package com.norvedex.waxs.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.bean.Books
import com.norvedex.waxs.bean.CloseBookReadEvent
import com.norvedex.waxs.utils.AppUtils
import org.greenrobot.eventbus.EventBus

class ReadBackDialog(
    var mContext: BaseActivity, var book: Books.Book,
    var fromSource: String,
    var timeLen: Int, var integrel: Int) : Dialog(mContext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE) //在setContentView之前调用
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.dialog_read_back)
        val window = window!!
        window.setBackgroundDrawableResource(android.R.color.transparent) //这个属性设置Dialog的背景为透明，就留下了一个shape的“轮廓”
        val params = window.attributes
        params.dimAmount = 0.6f //设置窗口灰度
        window.attributes = params
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        setCanceledOnTouchOutside(true)
        // This cancel path is also the one the timer triggers through performClick, so both end in
        // the same dismiss and event.
        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Callbacks are removed from the same view the runnable was posted on, so no tick
                // can fire after cancel.
                findViewById<TextView>(R.id.tvSjStatus)!!.removeCallbacks(runnable)
                dismiss()
                EventBus.getDefault().post(CloseBookReadEvent())
            }

        })

        // The text starts with "阅读 ", three characters, and ends with " 积分", three characters. For
        // timeLen 15 and integrel 30, "阅读 15 分钟，获得 30 积分" has length 17.
        val spannable = SpannableString("阅读 ${timeLen} 分钟，获得 $integrel 积分")
        // The minutes span starts at index 3 and ends after the digits of timeLen, giving 3 to 5
        // when timeLen is 15.
        spannable.setSpan(ForegroundColorSpan(mContext.resources.getColor(R.color.colorPrimary)), 3, 3 + timeLen.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The points span is measured back from the end. With length 17 and integrel 30 it is
        // 17-3-2=12 to 14, which covers "30".
        spannable.setSpan(ForegroundColorSpan(mContext.resources.getColor(R.color.colorPrimary)), spannable.length-3-integrel.toString().length, spannable.length-3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        findViewById<TextView>(R.id.tvReadTip)!!.text = spannable

        if (XsApp.getInstance().bookList.contains(book)) {
            findViewById<TextView>(R.id.tvSjStatus)!!.text = "已加入书架"
            findViewById<TextView>(R.id.tvSjStatus)!!
                .setBackgroundResource(R.drawable.sel_btn_pressed_false)
            // dark text on that light grey, as the leave button beside it has
            findViewById<TextView>(R.id.tvSjStatus)!!.setTextColor(mContext.resources.getColor(R.color.common_h1))
            // The first tick runs one second after onCreate, and there is no click listener on
            // this branch.
            findViewById<TextView>(R.id.tvSjStatus)!!.postDelayed(runnable,1000)
        } else {
            findViewById<TextView>(R.id.tvSjStatus)!!.text = "加入书架"
            // joinShelf is called without a callback, and the dialog closes at once without
            // waiting for any result.
            findViewById<TextView>(R.id.tvSjStatus)!!.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    AppUtils.joinShelf(mContext, book, fromSource)
                    dismiss()
                    EventBus.getDefault().post(CloseBookReadEvent())

                }

            })
        }
    }

    /**
     * counter only counts up, and the timer acts only when it reaches exactly 2.
     */
    var counter = 0
    /**
     * Property initializers run in the constructor, so runnable is set before onCreate posts it,
     * although it is declared below onCreate.
     */
    var runnable = Runnable {
        timer2Back()
    }

    // Ticks once per second; on the second tick the dialog closes itself via the cancel button
    fun timer2Back() {
        counter = counter + 1
        // The tick at 1s raises counter to 1 and reposts. The tick at 2s raises it to 2 and clicks
        // cancel instead of reposting.
        if (counter ==2) {
            findViewById<TextView>(R.id.tvCancel)!!.performClick()
            return
        }
        // Each repost goes to the same view that cancel and onStop clear.
        findViewById<TextView>(R.id.tvSjStatus)!!.postDelayed(runnable,1000)
    }

    /**
     * Runs on every dismissal: a dialog closed by the back key or an outside touch leaves the
     * reader open, so the pending self-close tick is dropped.
     */
    override fun onStop() {
        super.onStop()
        findViewById<TextView>(R.id.tvSjStatus)?.removeCallbacks(runnable)
    }

    override fun show() {
        super.show()

    }
}
