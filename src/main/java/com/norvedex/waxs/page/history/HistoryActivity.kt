/*
 * Shows the reading history: loadFromLocal reads HistoryManager.getAll() on an IO thread and, back
 * on the main thread, either fills HistoryAdapter or switches to the empty state. The title's
 * right button asks for confirmation, then deleteAll calls HistoryManager.softDeleteAll() the same
 * way and shows the empty state. The empty state's button posts a ChangeTabEvent and closes the
 * page. historyData is written inside the background map step and read only in the main-thread
 * subscriber that runs after it.
 */
package com.norvedex.waxs.page.history

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.bean.History
import com.norvedex.waxs.bean.support.ChangeTabEvent
import com.norvedex.waxs.commonViews.TitleView
import com.norvedex.waxs.manager.HistoryManager
import com.norvedex.waxs.utils.DialogUtils
import org.greenrobot.eventbus.EventBus
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HistoryActivity : BaseActivity() {
    private var historyAdapter: HistoryAdapter? = null
    /**
     * Reading this before loadFromLocal's map step has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var historyData: List<History>
    private var currentPage = 1
    override fun getLayoutId(): Int {
        return R.layout.activity_history
    }

    override fun getPageName(): String {
        return "阅读记录页面"
    }

    override fun configViews() {
        findViewById<TitleView>(R.id.mTitleView)!!.setOnClickLeftListener {
            finish()
        }
        findViewById<TitleView>(R.id.mTitleView)!!.setOnClickRightListener {
            // Nothing is deleted unless the user confirms; the dialog is dismissed after deleteAll
            // is started, not after it finishes.
            DialogUtils.showConfirmDialog(this, "删除提示", "确认删除全部历史？", DialogInterface.OnClickListener { dialog, which ->
                deleteAll()
                dialog.dismiss()
            })

        }
        // 配置rv列表
        historyAdapter = HistoryAdapter(this)
        findViewById<RecyclerView>(R.id.mHistoryRv)!!.run {
            layoutManager = LinearLayoutManager(this@HistoryActivity, LinearLayoutManager.VERTICAL, false)
            adapter = historyAdapter
        }
    }

    override fun initDatas() {
        loadFromLocal()
    }



    override fun onStop() {
        super.onStop()
    }

    /**
     * 从本地获取阅读记录
     */
    private fun loadFromLocal() {
        showLoading()
        // just(null) only serves as a trigger; because of subscribeOn(io), the map step and its
        // database read run off the main thread.
        Observable.just(null)
                .map {
                    _ -> historyData = HistoryManager.getAll()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    // An empty history shows the empty-state views instead of an empty list.
                    if (historyData.size > 0){
                        historyAdapter?.setData(historyData)
                    }else{
                        showNoHistoryData()
                    }
                })
    }

    /**
     * 删除全部历史
     */
    fun deleteAll() {
        showLoading()
        Observable.just(null)
                .map { HistoryManager.softDeleteAll() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    showNoHistoryData()
                })
    }

    /**
     * 展示无历史记录
     */
    fun showNoHistoryData() {
        // Hiding the right button prevents another delete when there is nothing left to remove.
        findViewById<TitleView>(R.id.mTitleView)!!.setRightVisible(false)
        findViewById<View>(R.id.mNoNetContainer)!!.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvTips)!!.text = "您还没有看过书籍"
        findViewById<TextView>(R.id.tvbutton)!!.text = "去看书>"
        findViewById<TextView>(R.id.tvbg)!!.setBackgroundResource(R.drawable.no_record_bg)
        findViewById<TextView>(R.id.tvbutton)!!.setOnClickListener {
            // Posts the tab change for TAB_SHUCHENG and then closes this page.
            EventBus.getDefault().post(ChangeTabEvent(ChangeTabEvent.TAB_SHUCHENG))
            finish()
        }
    }

    override fun finish() {
        super.finish()
        // Matches the entry animation from start, sliding the page out to the right.
        this.overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    companion object {
        fun start(activity: Activity?) {
            // A null activity makes start do nothing.
            activity?.run {
                val intent = Intent(this, HistoryActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }
}
