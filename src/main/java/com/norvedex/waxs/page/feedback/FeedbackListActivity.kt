/*
 * Shows the feedback history with paging and sends new feedback from the bottom box. Loading is
 * driven by page number. Page 1 replaces the list, on the first load, on pull to refresh and after
 * a successful send. Later pages append, and they advance currentPage only when they return rows.
 * The book and chapter ids come from the intent built by start and are attached to a send only
 * when positive. The page slides in from the right on start and out to the right on finish.
 */
package com.norvedex.waxs.page.feedback

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.BaseBean
import com.norvedex.waxs.bean.FeedBackResp
import com.norvedex.waxs.commonViews.TitleView
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.utils.AppUtils
import com.norvedex.waxs.utils.ToastUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_feedback_list.*

/**
 * The user's feedback with support's replies (public/feedback_list, a page at a time), and a box
 * to send new feedback (public/insertuserfeedback). Opened with a book and chapter, the feedback
 * sent carries their ids.
 */
class FeedbackListActivity : BaseActivity() {

    // currentPage is the last page loaded with rows, and load more asks for the one after it.
    private val adapter = FeedbackAdapter()
    private var currentPage = 1
    // Zero means the page was opened without a book or chapter, and such ids are left out of the
    // request.
    private var bookId = 0
    private var chapterId = 0

    override fun getLayoutId(): Int = R.layout.activity_feedback_list

    override fun getPageName(): String = "意见反馈页面"

    override fun configViews() {
        bookId = intent.getIntExtra(EXTRA_BOOK_ID, 0)
        chapterId = intent.getIntExtra(EXTRA_CHAPTER_ID, 0)
        mTitleView.setOnClickLeftListener(object : TitleView.OnClickLeftListener {
            override fun onClickLeft() {
                // The keyboard is hidden before leaving, since the feedback box may hold focus.
                KeyboardUtils.hideSoftInput(this@FeedbackListActivity)
                finish()
            }
        })
        mFeedbackRv.layoutManager = LinearLayoutManager(this)
        mFeedbackRv.adapter = adapter
        val emptyView = LayoutInflater.from(this).inflate(R.layout.view_no_data, mFeedbackRv, false)
        emptyView.findViewById<TextView>(R.id.tv_no_data)!!.text = "还没有反馈记录，有问题或建议请在下方留言"
        // The adapter shows this view when it holds no items, including after a page 1 that
        // returned nothing.
        adapter.setEmptyView(emptyView)
        mRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh reloads from page 1, which also resets currentPage.
                load(1)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                load(currentPage + 1)
            }
        })
        mSendBtn.setOnClickListener { send() }
    }

    override fun initDatas() {
        load(1)
    }

    // Example: with currentPage at 2, load more requests page 3. If page 3 is empty the toast
    // shows and currentPage stays 2, so the next pull asks for 3 again.
    private fun load(page: Int) {
        BookApi.getInstance().getFeedBackList(page).subscribe(object : ResponseSubscriber<FeedBackResp>() {
            override fun onSuccess(resp: FeedBackResp) {
                // A non-success code shows the server message and keeps the list as it was.
                if (!AppUtils.isSuccess(resp.code)) {
                    ToastUtil.show(resp.message)
                    return
                }
                // A null result is treated as an empty page.
                val list = resp.result ?: emptyList<FeedBackResp.FeedBackItem>()
                if (page == 1) {
                    adapter.replaceData(list)
                    currentPage = 1
                } else if (list.isEmpty()) {
                    ToastUtil.show("没有更多了")
                } else {
                    adapter.addData(list)
                    currentPage = page
                }
            }

            override fun onFail(message: String?) {
                ToastUtil.show(message)
            }

            override fun onFinish(success: Boolean, resp: FeedBackResp?, e: Throwable?) {
                // Both are finished on every outcome, since the same load serves refresh and load
                // more.
                mRefresh.finishRefresh()
                mRefresh.finishLoadMore()
            }
        })
    }

    private fun send() {
        // All-space input is refused before any request is made.
        val content = mFeedbackEt.text.toString().trim()
        if (content.isEmpty()) {
            ToastUtil.show("请输入反馈内容")
            return
        }
        val params = HashMap<String, String>()
        params["content"] = content
        if (bookId > 0) params["book_id"] = bookId.toString()
        if (chapterId > 0) params["chapter_id"] = chapterId.toString()
        // The loading view stays up until onFinish, whatever the outcome.
        showLoading()
        BookApi.getInstance().feedback(params).subscribe(object : ResponseSubscriber<BaseBean>() {
            override fun onSuccess(bean: BaseBean) {
                if (AppUtils.isSuccess(bean.code)) {
                    ToastUtil.show("提交成功，感谢您的反馈")
                    // The box is cleared only on success, so text that failed to send can be sent
                    // again.
                    mFeedbackEt.setText("")
                    KeyboardUtils.hideSoftInput(this@FeedbackListActivity)
                    // After a successful send the list is fetched anew from page 1.
                    load(1)
                } else {
                    ToastUtil.show(bean.message)
                }
            }

            override fun onFail(message: String?) {
                ToastUtil.show(message)
            }

            override fun onFinish(success: Boolean, bean: BaseBean?, e: Throwable?) {
                hideLoading()
            }
        })
    }

    override fun finish() {
        super.finish()
        // This pairs with the entry animation in start and runs on every finish, the title's back
        // button included.
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    private class FeedbackAdapter : BaseQuickAdapter<FeedBackResp.FeedBackItem, BaseViewHolder>(R.layout.item_feedback) {
        override fun convert(helper: BaseViewHolder, item: FeedBackResp.FeedBackItem) {
            helper.setText(R.id.tvFeedbackContent, item.content)
            helper.setText(R.id.tvFeedbackTime, item.create_time)
            // Text and visibility are both set on every bind, because rows are recycled and would
            // otherwise keep another item's reply.
            val hasReply = !item.reply.isNullOrEmpty()
            helper.setText(R.id.tvFeedbackReply, if (hasReply) "客服回复：" + item.reply else "")
            helper.getView<View>(R.id.tvFeedbackReply).visibility = if (hasReply) View.VISIBLE else View.GONE
        }
    }

    companion object {
        const val EXTRA_BOOK_ID = "book_id"
        const val EXTRA_CHAPTER_ID = "chapter_id"

        /**
         * A null activity does nothing. The defaults of 0 open the page without a book or chapter.
         */
        fun start(activity: Activity?, bookId: Int = 0, chapterId: Int = 0) {
            activity?.run {
                val intent = Intent(this, FeedbackListActivity::class.java)
                intent.putExtra(EXTRA_BOOK_ID, bookId)
                intent.putExtra(EXTRA_CHAPTER_ID, chapterId)
                startActivity(intent)
                overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }
}
