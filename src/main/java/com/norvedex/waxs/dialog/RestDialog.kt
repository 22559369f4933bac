/*
 * Shows an untitled, dimmed dialog that also closes on an outside touch. The close area only
 * dismisses it. The rest area starts FullScreenVideoActivity with the tag "readRest" and this
 * dialog's bookId, then dismisses.
 */
package com.norvedex.waxs.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.norvedex.waxs.R
import com.norvedex.waxs.page.videoad.FullScreenVideoActivity

class RestDialog(val mContext: Activity,val bookId: Int) : Dialog(mContext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE) //在setContentView之前调用
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.dialog_rest)
        val window = window!!
        window.setBackgroundDrawableResource(android.R.color.transparent) //这个属性设置Dialog的背景为透明，就留下了一个shape的“轮廓”
        val params = window.attributes
        params.dimAmount = 0.6f //设置窗口灰度
        window.attributes = params
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        setCanceledOnTouchOutside(true)
        // Closing here only dismisses the dialog, and no event is posted.
        findViewById<LinearLayout>(R.id.layoutClose)!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }

        })
        findViewById<RelativeLayout>(R.id.rlRest)!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The video Activity is launched from the host Activity with bookId passed through
                // unchanged. The dialog is dismissed after the start call.
                FullScreenVideoActivity.start(mContext,"readRest",bookId)
                dismiss()
            }

        })
    }

    override fun show() {
        super.show()

    }
}
