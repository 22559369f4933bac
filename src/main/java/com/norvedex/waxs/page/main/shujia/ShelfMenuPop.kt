/*
 * Dropdown menu for the bookshelf with three entries: local book, shelf manage, and shelf display
 * mode. The layout is inflated and wired once in init. The mode entry's label and icon are picked
 * from PrefsManager.getShelfMode() at that moment, so they do not change while the instance lives.
 * Manage and mode taps go to the registered listener, then the popup closes. Closing always sets
 * the host window's alpha back to 1.0.
 */
package com.norvedex.waxs.page.main.shujia

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.norvedex.waxs.R
import com.norvedex.waxs.manager.PrefsManager

class ShelfMenuPop(private val context: Activity) : PopupWindow(context) {

    private var conentView: View? = null
    private var clickListner: OnShelfMenuonClickListner? = null

    init {
        initPopupWindow()

    }

    private fun initPopupWindow() {
        // Inflated with a null root, so the layout's root params are ignored. The popup size is
        // set to WRAP_CONTENT just below.
        conentView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.pop_layout, null)
        setContentView(conentView)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        //设置可以获取焦点
        isFocusable = true
        //设置可以触摸弹出框以外的区域
        isOutsideTouchable = true
        //更新popupwindow的状态
        update()
        // Setting a background drawable, here a fully transparent one, is what lets outside
        // touches dismiss a PopupWindow on older platform versions.
        setBackgroundDrawable(ColorDrawable(0x00000000))
        initLister()//设置监听器

        setOnDismissListener(object : OnDismissListener {
            override fun onDismiss() {
                val lp = context.window.attributes
                lp.alpha = 1.0f
                context.window.attributes = lp
            }
        })
    }

    private fun initLister() {
        // contentView is the value passed to setContentView in initPopupWindow, so this must run
        // after that call.
        val ll_localbook = contentView.findViewById<LinearLayout>(R.id.ll_localbook)!!
        val ll_shelfmode = contentView.findViewById<LinearLayout>(R.id.ll_shelfmode)!!
        val iv_shelfmode = contentView.findViewById<ImageView>(R.id.iv_shelfmode)!!
        val tv_shelfmode = contentView.findViewById<TextView>(R.id.tv_shelfmode)!!
        val ll_shelfmanager = contentView.findViewById<LinearLayout>(R.id.ll_shelfmanage)!!
        //需要看下当前的模式
        val shelfMode = PrefsManager.getShelfMode()
        // Shows the mode the user would switch to. Any value other than "grid", null included,
        // offers cover mode. "grid" offers list mode.
        if ("grid" != shelfMode) {
            tv_shelfmode.text = "封面模式"

            iv_shelfmode.setImageResource(R.drawable.mode_grid)
        } else {
            tv_shelfmode.text = "列表模式"

            iv_shelfmode.setImageResource(R.drawable.mode_list)
        }
        // Local book only closes the menu and does not notify the listener.
        ll_localbook.setOnClickListener {
            //先把选择弹窗关闭
            dismiss()
        }

        ll_shelfmanager.setOnClickListener{ //ll_shelfmanage 添跳转

            // If no listener has been set yet, the tap just closes the popup.
            clickListner?.onShelfManageronClick()
            dismiss()


        }
        ll_shelfmode.setOnClickListener {

            clickListner?.onShelfListModeonClick()
            dismiss()
        }
    }

    /**
     * Acts as a toggle: calling it while showing closes the popup. The x offset is half the
     * parent's declared layout width, so a 200 px width gives 100. WRAP_CONTENT (-2) gives -1 and
     * MATCH_PARENT (-1) gives 0.
     */
    fun showPopupWindow(parent: View) {
        if (!isShowing) {
            //          获取的是控件本来在布局文件中设置的宽度
            val layoutParams = parent.layoutParams //控件本来的布局参数
            val width = layoutParams.width //控件宽度
            showAsDropDown(parent, width / 2, 0)//将popuwindow设置到view下方，width/2可以让他位于view的中心
        } else {
            dismiss()
        }

    }

    fun setOnShelfMenuonClickListner(clickListner: OnShelfMenuonClickListner) {
        this.clickListner = clickListner
    }

    /**
     * Callbacks for the two menu entries that need work beyond closing the popup.
     */
    interface OnShelfMenuonClickListner {
        fun onShelfListModeonClick()
        fun onShelfManageronClick()
    }
}
