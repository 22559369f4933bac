/*
 * Shows one list of message rows whose look depends on the tab index passed as the "type"
 * argument. initView reads that type, binds RecordAdapter to the recycler view with an empty-state
 * view, and wires pull-to-refresh and load-more to loadData. RecordAdapter reads the fragment's
 * type on every bind, so all rows in one fragment use the same layout variant.
 */
package com.norvedex.waxs.page.news

import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvedex.waxs.BaseFragment
import com.norvedex.waxs.R
import com.norvedex.waxs.utils.ImageLoader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_recyclerview.*

/**
 * A LayoutContainer over the fragment's view, so the layout's synthetic views resolve here.
 */
class NewsFragment : BaseFragment(), LayoutContainer {

    // Returns null before the view is created and after it is destroyed, so synthetic view lookups
    // work only while the view exists.
    override val containerView: View?
        get() = view

    private lateinit var mAdapter: RecordAdapter

    // Tab index 0, 1 or 2 from NewsActivity. Any other value reaches the else branch, which hides
    // nothing.
    private var type = 0

    private var currentPage = 1

    override fun getLayoutRes(): Int = R.layout.view_recyclerview

    override fun initView() {
        // Defaults to 0 when no arguments were set.
        type = arguments?.getInt("type") ?: 0
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = RecordAdapter()
        mAdapter.bindToRecyclerView(mRecyclerView)
        val emptyView: View = LayoutInflater.from(context).inflate(R.layout.view_no_data, null)
        val tvTips: TextView = emptyView.findViewById<TextView>(R.id.tv_no_data)!!
        tvTips.text = "您还没有记录哦~"
        // The adapter shows this layout in place of rows whenever its data list is empty.
        mAdapter.setEmptyView(emptyView)

        mRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh resets paging to the first page.
                currentPage = 1
                loadData(currentPage)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more requests the page after currentPage.
                loadData(currentPage + 1)
            }
        })

        // Seeds four rows. convert never reads the item, so each row shows the type number as its
        // name.
        val resultList = arrayListOf("", "", "", "")
        mAdapter.replaceData(resultList)
    }


    private fun loadData(pageIndex: Int) {
        // Both finish calls run, so whichever indicator started the call stops spinning.
        mRefresh.finishRefresh()
        mRefresh.finishLoadMore()
    }


    inner class RecordAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_news) {

        override fun convert(helper: BaseViewHolder, item: String) {
            // The name text is the type number, for example "1" in the second tab.
            helper.setText(R.id.nameTv, type.toString())
            val headImg = helper.getView<ImageView>(R.id.headImg)
            val moreImg = helper.getView<ImageView>(R.id.moreImg)
            val likeImg = helper.getView<ImageView>(R.id.likeImg)
            val typeTv = helper.getView<TextView>(R.id.typeTv)
            // Each type hides the views of the other two. Type 0 sets a message icon and keeps
            // moreImg, type 1 keeps likeImg, and type 2 keeps typeTv.
            when (type) {
                0 -> {
                    ImageLoader.loadImage(headImg, R.drawable.ic_news_msg)
                    likeImg.visibility = View.GONE
                    typeTv.visibility = View.GONE
                }
                1 -> {
                    moreImg.visibility = View.GONE
                    typeTv.visibility = View.GONE
                }
                2 -> {
                    moreImg.visibility = View.GONE
                    likeImg.visibility = View.GONE
                }
                else -> {
                }
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

}
