/*
 * Shows the app's shelf books in a three-column grid where the user picks books to remove.
 * configViews builds the adapter and wires the listeners, and initDatas then loads the list held
 * by XsApp; if initDatas ran first, the safe call would skip loading. The adapter reports
 * selection changes through its listener, which refreshes the delete count and the select-all
 * label. onClick updates the same two labels when the toggle is tapped, and removal happens only
 * inside the confirm dialog's listener.
 */
package com.norvedex.waxs.page.bookshelfedit

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.commonViews.TitleView
import com.norvedex.waxs.utils.DialogUtils

class BookShelfEditActivity : BaseActivity(), View.OnClickListener {

    private var adapter: BookShelfEditAdapter? = null

    companion object {
        fun start(context: Activity) {
            context.startActivity(Intent(context, BookShelfEditActivity::class.java))
            // Called right after startActivity so the animation applies to this transition.
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bookshelf_edit
    }

    override fun getPageName(): String {
        return "编辑书架"
    }

    override fun configViews() {

        findViewById<TitleView>(R.id.viewTitle)!!.setOnClickLeftListener(object : TitleView.OnClickLeftListener {
            override fun onClickLeft() {
                this@BookShelfEditActivity.finish()
            }
        })
        adapter = BookShelfEditAdapter(this)
        val manager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rvEdit)!!.layoutManager = manager
        findViewById<RecyclerView>(R.id.rvEdit)!!.adapter = adapter
        adapter?.setSelectionListener(object : BookShelfEditAdapter.SelectionListener {
            override fun onSelectionChanged(count: Int) {
                findViewById<TextView>(R.id.tv_del)!!.text = String.format("删除(%d)", count)
                // When every book is selected the toggle reads cancel, so a second tap clears the
                // selection instead of selecting again.
                if (adapter != null && adapter!!.isAllSelected()) {
                    findViewById<TextView>(R.id.tv_sel)!!.text = "取消"
                } else {
                    findViewById<TextView>(R.id.tv_sel)!!.text = "全选"
                }
            }
        })
        findViewById<TextView>(R.id.tv_sel)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_del)!!.setOnClickListener(this)

    }

    override fun initDatas() {
        adapter?.setBookList(XsApp.getInstance().bookList)
    }

    override fun onClick(v: View?) {
        // Compares the clicked view by reference with the views looked up by id, so one listener
        // serves both buttons.
        if (v == findViewById<TextView>(R.id.tv_sel)) {
            if (adapter != null && adapter!!.isAllSelected()) {
                adapter?.clearSelection()
                // The count is written as 0 directly after clearing rather than read back from the
                // adapter.
                findViewById<TextView>(R.id.tv_del)!!.text = String.format("删除(%d)", 0)
                findViewById<TextView>(R.id.tv_sel)!!.text = "全选"
            } else {
                adapter?.selectAll()
                findViewById<TextView>(R.id.tv_del)!!.text =
                    String.format("删除(%d)", adapter?.getSelectedCount())
                findViewById<TextView>(R.id.tv_sel)!!.text = "取消"
            }
        } else if (v == findViewById<TextView>(R.id.tv_del)) {
            // Returns early so no dialog appears when nothing is selected.
            if (adapter?.getSelectedCount() == 0) return
            // Books are removed only inside the listener passed to the dialog; the prompt shows
            // the count at the moment of tapping.
            DialogUtils.showConfirmDialog(this, "书籍移出", "确认要移出所选" + adapter?.getSelectedCount() + "本书籍？",
                DialogInterface.OnClickListener { dialog, which ->
                    adapter?.removeSelected()
                    dialog.dismiss()
                })
        }
    }
}
