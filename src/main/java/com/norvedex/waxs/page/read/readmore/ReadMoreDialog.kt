/*
 * Shows a panel in the reading screen, pinned to the top-right, 85% of the screen wide and the
 * full screen high, with no dimming behind it. Its RecyclerView uses a ReadMoreAdapter. Two
 * independent BookApi requests fill that adapter: similar books for the given book and category,
 * and a fixed book-type query. Each result is handed to its own adapter setter whenever it
 * arrives, so the two can complete in either order. The adapter's bookshelf callback closes the
 * panel and opens MainActivity, and the ReadActivity can ask for ad or theme refreshes.
 */
package com.norvedex.waxs.page.read.readmore

import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.Window
import com.norvedex.waxs.R
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.MultiBooksResp
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.page.main.MainActivity
import com.norvedex.waxs.page.read.ReadActivity

class ReadMoreDialog : Dialog {

    var bookId: Int
    var categoryId: Int
    var mRv: RecyclerView? = null
    var mAdapter: ReadMoreAdapter? = null
    var mContext: ReadActivity

    /**
     * bookId and categoryId are only read by the similar-books request in onCreate, so changing
     * them after the dialog is created does not reload anything.
     */
    constructor(activity: ReadActivity, bookId: Int, categoryId: Int) : super(activity) {
        this.bookId = bookId
        this.categoryId = categoryId
        this.mContext = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_read_more)
        // Sizes come from the default display; for example, a 1080 px wide screen gives a panel
        // (1080 * 0.85).toInt() = 918 px wide and as tall as the full screen.
        val metric = DisplayMetrics()
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metric)
        var width = metric.widthPixels // 屏幕宽度（像素）
        var height = metric.heightPixels // 屏幕高度（像素）
        window!!.setLayout((width * 0.85).toInt(), height)
        window!!.setGravity(Gravity.TOP or Gravity.RIGHT)
        // A dimAmount of 0 keeps the page behind the panel undarkened; the attributes are assigned
        // back so that the window applies the change.
        val layoutParams = window?.attributes
        layoutParams?.dimAmount = 0.0f
        window!!.attributes = layoutParams

        mRv = findViewById<RecyclerView>(R.id.rv_read_more)
        // The adapter is created and attached before the requests start, so both callbacks have
        // somewhere to deliver their lists.
        mAdapter = ReadMoreAdapter(mContext, mRv, this)
        mRv?.adapter = mAdapter
        BookApi.getInstance().getSimilarBooks(bookId, categoryId)
                .subscribe(object : ResponseSubscriber<MultiBooksResp?>() {
                    // A null response or a null result returns early, which leaves the
                    // similar-books section as it was.
                    override fun onSuccess(resp: MultiBooksResp?) {
                        if (resp == null)
                            return
                        val hot = resp.result ?: return
                        mAdapter?.setSimilarBook(hot)
                    }
                })
        // These parameter values are constant strings, so every time the dialog opens it sends the
        // same type query.
        val params: MutableMap<String, String> = HashMap()
        params["type_id"] = "11"
        params["count"] = "3"
        params["pn"] = "1"
        BookApi.getInstance().getBooksByType(params)
                .subscribe(object : ResponseSubscriber<MultiBooksResp?>() {
                    override fun onSuccess(resp: MultiBooksResp?) {
                        super.onSuccess(resp)
                        if (resp == null)
                            return
                        val hot = resp!!.result ?: return
                        mAdapter?.setAllRead(hot!!)
                    }

                })
        // The dialog is dismissed before MainActivity.startWithTab, so the panel closes as the
        // main screen is launched.
        mAdapter?.setEventListener(object : ReadMoreAdapter.EventListener {
            override fun onClickShujia() {
                this@ReadMoreDialog.dismiss()
                MainActivity.startWithTab(mContext)
            }
        })

    }

    /**
     * Only the item at adapter position 1 is rebound, so this depends on the adapter keeping the
     * ad content at that position.
     */
    fun notifyAdInfo(){
        mAdapter?.notifyItemChanged(1)
    }

    /**
     * A full rebind lets every visible item pick up the new reading theme.
     */
    fun readThemeChange() {
        mAdapter?.notifyDataSetChanged()
    }

    override fun show() {
        super.show()
    }

    override fun dismiss() {
        super.dismiss()
    }

}
