/*
 * Builds an untitled, dimmed dialog that fills its layout with a book's title, intro, author,
 * category, status and cover, then wires two buttons. onCreate sets up the window before calling
 * initBook, and initBook must run after setContentView because every lookup uses findViewById with
 * !!. The join button gets a listener only when the app-wide bookList lacks this book. After a
 * status of 1 it relabels itself and drops the listener. The read button opens ReadActivity and
 * then closes the dialog.
 */
package com.norvedex.waxs.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.bean.Books
import com.norvedex.waxs.page.read.ReadActivity
import com.norvedex.waxs.utils.AppUtils
import com.norvedex.waxs.utils.ImageLoader

/**
 * Shows the book's details with two actions: add the book to the shelf, or start reading it at
 * chapter 100, with chapterId (any text) handed to the reader as its source.
 */
class PasswordDialog(var mContext: Activity, var mBook: Books.Book, var chapterId: String) :
    Dialog(mContext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE) //在setContentView之前调用
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.dialog_password)
        // Dialog creates its window in its constructor, so the !! holds by the time onCreate runs.
        val window = window!!
        window.setBackgroundDrawableResource(android.R.color.transparent) //这个属性设置Dialog的背景为透明，就留下了一个shape的“轮廓”
        val params = window.attributes
        params.dimAmount = 0.6f //设置窗口灰度
        window.attributes = params
        // dimAmount only takes effect while FLAG_DIM_BEHIND is set on the window.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        setCanceledOnTouchOutside(true)
        initBook()
    }


    fun initBook() {
        findViewById<TextView>(R.id.tv_book_title)!!.text = mBook.book_name
        findViewById<TextView>(R.id.tv_book_intro)!!.text = mBook.book_brief
        findViewById<TextView>(R.id.tv_book_author)!!.text = mBook.author_name
        findViewById<TextView>(R.id.tv_book_cate_name)!!.text = mBook.category_name //分类
        // The status view and the book's book_is_action value are handed to AppUtils, which
        // decides what the view shows.
        AppUtils.setBookStatus(findViewById<TextView>(R.id.tv_book_status)!!,mBook.book_is_action)

        ImageLoader.loadImage(
            findViewById<ImageView>(R.id.iv_book_icon),
            mBook.book_cover
        )


        // contains relies on Books.Book equality, so for a book already in the list tvJoin keeps
        // its layout text and taps on it do nothing.
        if (!XsApp.getInstance().bookList.contains(mBook)) {
            findViewById<TextView>(R.id.tvJoin)!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The dialog's Activity must be a BaseActivity, or this cast throws when the
                    // button is tapped.
                    AppUtils.joinShelf(mContext as BaseActivity, mBook, "", object : AppUtils.ShelfCallback {
                        override fun onResult(status: Int) {
                            // Any status other than 1 leaves the label and the listener in place,
                            // so the user can tap again.
                            if (status == 1) {
                                findViewById<TextView>(R.id.tvJoin)!!.text = "已加入书架"
                                // Clearing the listener stops a second tap from calling joinShelf
                                // again.
                                findViewById<TextView>(R.id.tvJoin)!!.setOnClickListener(null)
                            }
                        }
                    })
                }

            })
        }

        findViewById<TextView>(R.id.tvRead)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 100 and chapterId go to startRead as given, and the dialog is dismissed only
                // after the start call returns.
                ReadActivity.startRead(mContext, mBook, 100, chapterId)
                dismiss()
            }

        })

    }

    override fun show() {
        super.show()

    }
}
