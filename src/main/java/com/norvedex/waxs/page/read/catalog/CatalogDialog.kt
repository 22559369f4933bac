/*
 * Full-screen chapter catalog dialog that lists CatalogAdapter rows in a RecyclerView, with one
 * LinearLayoutManager shared by the sort toggle and the scroll helpers. The sort control flips
 * reverseLayout along with its label and icon, then scrolls to the start of the visible order.
 * Views are looked up in onCreate, so they stay null until the dialog is first shown;
 * showWithTitle therefore shows first and only then sets the title and scrolls.
 */
package com.norvedex.waxs.page.read.catalog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.norvedex.waxs.R
import com.norvedex.waxs.utils.RecyclerUtils

class CatalogDialog(context: Context) : Dialog(context) {

    private var mCatalogRv: RecyclerView? = null
    private var mTitleTv: TextView? = null
    private var mBackView: View? = null
    private var mCatalogSortLl: View? = null
    private var mCatalogSortTv: TextView? = null
    private var mCatalogSortIv: ImageView? = null
    var adapter: CatalogAdapter = CatalogAdapter(context, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature has to come before the content view is set, so it runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_read_catalog)

        // -1 is MATCH_PARENT, so the dialog fills the screen in both directions.
        window?.setLayout(-1, -1)
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        mBackView = findViewById(R.id.iv_back)
        mTitleTv = findViewById(R.id.tv_title)
        mCatalogRv = findViewById(R.id.rv_catalog)
        mCatalogSortLl = findViewById(R.id.ll_catalog_sort)
        mCatalogSortTv = findViewById(R.id.tv_catalog_sort)
        mCatalogSortIv = findViewById(R.id.iv_catalog_sort)

        mCatalogRv?.apply {
            layoutManager = this@CatalogDialog.mLayoutManager
            adapter = this@CatalogDialog.adapter
        }
        RecyclerUtils.setupRecycler(mCatalogRv)
        mBackView?.setOnClickListener {
            this.dismiss()
        }
        mCatalogSortLl?.setOnClickListener {
            // Reversed, the last item sits at the top, so the list scrolls to itemCount - 1; in
            // normal order it scrolls to position 0.
            if (mLayoutManager.reverseLayout) {
                mLayoutManager.reverseLayout = false
                mCatalogSortTv?.text = "倒序"
                mCatalogSortIv?.rotation = 0f
                mLayoutManager.scrollToPosition(0)
            } else {
                mLayoutManager.reverseLayout = true
                mCatalogSortTv?.text = "正序"
                mCatalogSortIv?.rotation = 180f
                if (adapter.itemCount > 0) {
                    mLayoutManager.scrollToPosition(adapter.itemCount - 1)
                }
            }
        }
    }

    /**
     * Although declared after onCreate, this is initialized at construction, so it exists before
     * onCreate assigns it to the RecyclerView.
     */
    val mLayoutManager: LinearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

    fun scrollToChapter(currentChapter: Int) {
        if (adapter.itemCount > 0) {
            // Scrolls to five rows before the current chapter; for example, chapter 12 scrolls to
            // position 7, while chapters 0 to 5 give pos ≤ 0 and cause no scroll.
            val pos = currentChapter - 5
            if (pos > 0) {
                mLayoutManager.scrollToPosition(pos)
            }
        }
    }

    fun showWithTitle(title: String?) {
        super.show()
        mTitleTv?.text = title
        var currentPosition = adapter.getCurrentChapterPosition()
        // A position of 0 or less causes no scroll; the adapter is then refreshed so rows reflect
        // the current chapter after showing.
        if (currentPosition > 0) {
            mCatalogRv?.layoutManager?.scrollToPosition(currentPosition)
        }
        adapter.notifyDataSetChanged()
    }
}
