/*
 * Shows a reading-earnings summary and a paged list of reward records, both fetched from BookApi.
 * Opening the screen or pulling to refresh runs initDatas, which asks for the summary and page 1
 * of the list. Pulling up loads the page after the last one that returned records. Both gestures
 * share one list callback, which ends whichever indicator is running.
 */
package com.norvedex.waxs.page.readearnings

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.ProfitListResp
import com.norvedex.waxs.bean.ReadProfitResp
import com.norvedex.waxs.bean.WalletRecordResp
import com.norvedex.waxs.commonViews.TitleView
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.utils.AppUtils
import com.norvedex.waxs.utils.ToastUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * Reading earnings: today's and all-time reading coins, today's reading time and rewards, and the
 * pages of reading rewards received.
 */
class ReadEarningsAct : BaseActivity() {

    companion object {
        fun start(activity: Activity?) {
            activity?.startActivity(Intent(activity, ReadEarningsAct::class.java))
        }
    }

    /**
     * The last page index that returned records; load more asks for page + 1 and moves this
     * forward only when that page is not empty, so after page 3 comes back empty the next pull
     * asks for 3 again.
     */
    private var page = 1
    private lateinit var refresh: SmartRefreshLayout
    private lateinit var tvSummary: TextView
    /**
     * Each record row shows its title, its creation time and its coin count with a leading plus
     * sign.
     */
    private val adapter = object : BaseQuickAdapter<WalletRecordResp.Record, BaseViewHolder>(R.layout.item_wallet_record) {
        override fun convert(helper: BaseViewHolder, item: WalletRecordResp.Record) {
            helper.setText(R.id.tvRecordTitle, item.title)
            helper.setText(R.id.tvRecordTime, item.create_time)
            helper.setText(R.id.tvRecordCoin, "+" + item.coin)
        }
    }

    override fun getLayoutId() = R.layout.activity_read_earnings

    override fun getPageName() = "阅读收益页面"

    override fun configViews() {
        findViewById<TitleView>(R.id.view_title)!!.setOnClickLeftListener { finish() }
        tvSummary = findViewById<TextView>(R.id.tvEarnSummary)!!
        refresh = findViewById<SmartRefreshLayout>(R.id.mRefresh)!!
        val list = findViewById<RecyclerView>(R.id.mRecyclerView)!!
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) = initDatas()
            override fun onLoadMore(refreshLayout: RefreshLayout) = load(page + 1)
        })
    }

    override fun initDatas() {
        BookApi.getInstance().getreadProfit().subscribe(object : ResponseSubscriber<ReadProfitResp>() {
            override fun onSuccess(resp: ReadProfitResp) {
                // With no result object the summary keeps what it showed before; this request
                // never touches the refresh indicator.
                val p = resp.result ?: return
                tvSummary.text = "今日收益 ${p.today_coin} 积分    累计收益 ${p.total_coin} 积分\n" +
                        "今日阅读 ${p.today_readtime} 分钟    阅读奖励 ${p.reward_count}/${p.reward_max} 次"
            }
        })
        load(1)
    }

    private fun load(pageIndex: Int) {
        BookApi.getInstance().getProfitList(pageIndex).subscribe(object : ResponseSubscriber<ProfitListResp>() {
            override fun onSuccess(resp: ProfitListResp) {
                // A failed code shows the server's message and leaves the list and page as they
                // were.
                if (!AppUtils.isSuccess(resp.code)) return ToastUtil.show(resp.message)
                val records = resp.result ?: emptyList()
                // Page 1 replaces the whole list, so a refresh drops older pages; a later page
                // that comes back empty only tells the user there is no more.
                if (pageIndex == 1) adapter.replaceData(records)
                else if (records.isEmpty()) ToastUtil.show("没有更多了")
                else adapter.addData(records)
                if (records.isNotEmpty()) page = pageIndex
            }

            override fun onFail(message: String?) = ToastUtil.show(message)

            override fun onFinish(success: Boolean, t: ProfitListResp?, throwable: Throwable?) {
                // Both are called because one callback serves refresh and load more, so whichever
                // gesture started this request is ended, on success or failure.
                refresh.finishRefresh()
                refresh.finishLoadMore()
            }
        })
    }
}
