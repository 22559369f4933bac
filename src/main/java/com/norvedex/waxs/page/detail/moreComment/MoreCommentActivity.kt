/*
 * Shows all comments of one book in a list split into a hot section and a newest section, held by
 * MoreCommentAdapter. On open and on pull-down it asks BookApi for the hot comments and the first
 * page of new comments. Pull-up asks for the next page, using the id of the adapter's last comment
 * as the cursor. getNewComments either replaces or appends the newest list, depending on whether
 * that cursor was 0. A RefreshCommentEvent for the same book reloads both lists.
 */
package com.norvedex.waxs.page.detail.moreComment

import android.app.Activity
import android.content.Intent
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.GetCommentsResp
import com.norvedex.waxs.bean.support.RefreshCommentEvent
import com.norvedex.waxs.commonViews.RefreshLoadLayout
import com.norvedex.waxs.commonViews.TitleView
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.page.detail.dialog.WriteCommentDialog
import com.norvedex.waxs.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_more_comment.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MoreCommentActivity : BaseActivity() {
    override fun getPageName(): String {
        return "更多评论页面"
    }

    /**
     * Callers go through start(context, bookId); a null bookId returns without starting the page.
     */
    companion object {
        val BOOK_ID = "BOOK_ID"

        fun start(context: Activity, bookId: Int?) {
            if (bookId == null) return
            context.startActivity(Intent(context, MoreCommentActivity::class.java)
                    .putExtra(BOOK_ID, bookId))
            context.overridePendingTransition(R.anim.in_from_right,R.anim.stay_300)
        }
    }

    private var bookId = 0
    override fun getLayoutId(): Int {
        // bookId is read from the launch intent here. Without the extra it stays 0, and that 0 is
        // what every request and the write dialog receive.
        bookId = intent.getIntExtra(BOOK_ID, 0)
        return R.layout.activity_more_comment
    }

    private var adapter : MoreCommentAdapter? =null
    override fun configViews() {
        adapter = MoreCommentAdapter(this, bookId, mMoreCommentRv)
        mMoreCommentRv.adapter = adapter
        //下拉刷新回调
        mMoreCommentContainer.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadAdapter() {
            override fun onLoadMore() {
                //上拉加载更多
                val lastCid = adapter?.getLastCid() ?: 0
                getNewComments(lastCid)
                // The loading indicator is closed after a fixed 600 ms, whether or not the request
                // has answered.
                mMoreCommentContainer.postDelayed({ mMoreCommentContainer.finishRefreshLoad() }, 600)
            }

            override fun onRefresh() {
                //下拉刷新
                //刷新逻辑
                getNewComments(0)
                getHotComments()
                // Pull-down reloads both sections, like initDatas, and closes the indicator on the
                // same 600 ms timer.
                mMoreCommentContainer.postDelayed({ mMoreCommentContainer.finishRefreshLoad() }, 600)

            }
        })
        mMoreCommentTitleView.setOnClickLeftListener(object : TitleView.OnClickLeftListener{
            override fun onClickLeft() {
                finish()
            }
        })
        //点击底部按钮弹出写评论对话框
        mBottomView.setOnClickListener { WriteCommentDialog(bookId,this).show() }
    }
    override fun initDatas() {
        getHotComments()
        getNewComments(0)
    }

    /**
     * 获取最热评论
     */
    private fun getHotComments() {
        BookApi.getInstance().getHotComments(bookId).subscribe(object : ResponseSubscriber<GetCommentsResp>(){
            override fun onSuccess(getCommentsResp: GetCommentsResp) {
                if(getCommentsResp.code==ResponseSubscriber.CODE_SUCCESS_ROWS){
                    adapter?.setHotComments(getCommentsResp.rows)
                }
            }
        })
    }

    /**
     * 获取最新评论
     */
    private fun getNewComments(lastCid: Int) {
        BookApi.getInstance().getNewComments(bookId,lastCid).subscribe(object : ResponseSubscriber<GetCommentsResp>() {
            override fun onSuccess(getCommentsResp: GetCommentsResp) {
                if(getCommentsResp.code==ResponseSubscriber.CODE_SUCCESS_ROWS){
                    //获取后判断返回的列表情况，
                    // 如果是空列表且列表中最后的cid不为0，显示到底部了
                    //如果是非空列表，则显示即可
                    if(getCommentsResp.rows!=null&&getCommentsResp.rows.size==0){
                        // This local lastCid is the adapter's current last id and only decides the
                        // toast. The toast shows when an empty page comes back while the list
                        // already holds comments (last id not 0), or when there is no adapter.
                        val lastCid = adapter?.getLastCid()
                        if(lastCid==null||lastCid!=0){
                            //显示到底部
                            ToastUtil.show("已经到底部了~")
                        }
                    }
                    // Here lastCid is the method parameter again, because the local above ends
                    // with its block. A cursor of 0 replaces the newest list, and any other cursor
                    // appends the page.
                    if(lastCid==0){
                        adapter?.setNewComments(getCommentsResp.rows)
                    }else{
                        adapter?.addNewComments(getCommentsResp.rows)
                    }
                }
            }
        })
    }
    /**
     * 刷新评论，要注意刷新热评
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshComment(event: RefreshCommentEvent) {
        // Events for other books are ignored. A match reloads the hot comments and the first
        // new-comment page, just as a pull-down does.
        if(event.bookId==bookId){
            getHotComments()
            getNewComments(0)
        }
    }

    override fun finish() {
        super.finish()
        // Slides the page out to the right, the reverse of the entry animation set in start.
        overridePendingTransition(R.anim.stay_300,R.anim.out_to_right)

    }
}
