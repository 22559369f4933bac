/*
 * Shows a dialog for reporting a broken chapter. onCreate builds a three-column grid and wires the
 * feedback and cancel buttons to onClick; a grid item click passes its Xpath to onChangeWebsite
 * and closes the dialog. The feedback branch rate-limits with a timestamp kept in PrefsManager,
 * then submits a FeedBack for bookId and chapter and shows a confirmation alert on success.
 */
package com.norvedex.waxs.page.read.transcode

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.Window
import android.widget.TextView
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.FeedBack
import com.norvedex.waxs.bean.Xpath
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.manager.PrefsManager
import com.norvedex.waxs.manager.UserManager
import com.norvedex.waxs.utils.ToastUtil
import okhttp3.ResponseBody

/**
 * The BaseActivity is both the dialog's context and the context for the success alert built in
 * onClick.
 */
class ReportWrongDialog(var context: BaseActivity,var bookId:Int,var chapter:Int,var chapterName:String):Dialog(context),View.OnClickListener{

    var mReportWrongAdapter:ReportWrongAdapter?=null

    /**
     * Set by the caller; while null, picking a grid item only closes the dialog.
     */
    var onChangeWebsite:((xpath:Xpath?)->Unit)?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_report_wrong)
        val mWebsiteRv=findViewById<RecyclerView>(R.id.mWebsiteRv)!!
        mWebsiteRv.layoutManager=GridLayoutManager(context, 3)
        mReportWrongAdapter=ReportWrongAdapter(context).apply {
            onItemClick = { xpath ->
                this@ReportWrongDialog.onChangeWebsite?.invoke(xpath)
                this@ReportWrongDialog.dismiss()
            }
        }
        findViewById<RecyclerView>(R.id.mWebsiteRv)!!.adapter=mReportWrongAdapter
        findViewById<TextView>(R.id.mFeedbackTv)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.mCancelTv)!!.setOnClickListener(this)
        // No list of other sources is loaded from anywhere (the server offers none), so the grid
        // stays empty and says so instead of showing a loading text that never ends.
        findViewById<TextView>(R.id.mNoDataTv)!!.text="暂无可切换的来源"
        findViewById<TextView>(R.id.mNoDataTv)!!.visibility=View.VISIBLE
    }

    override fun onClick(v: View?) {
        when(v){
            // The button views are looked up again on each click, so the same instances match v.
            findViewById<TextView>(R.id.mFeedbackTv)->{
                // Seconds, matching the unit compared against the stored last feedback time.
                val time:Long=System.currentTimeMillis()/1000
                // at most one report every 30 seconds
                if (time-PrefsManager.getLastFeedbackTime()<30) {
                    ToastUtil.show(("操作太频繁，请稍等再试"))
                    return
                }else{
                    PrefsManager.setLastFeedbackTime(time)
                }

                BookApi.getInstance()
                        .submitFeedback(FeedBack(FeedBack.FeedBackInnter(bookId,4,"无","章节报错",XsApp.getInstance().versionName,UserManager.getUserAlias(),1,XsApp.getInstance().channel,chapter)))
                        .subscribe(object :ResponseSubscriber<ResponseBody>(){
                            override fun onSuccess(t: ResponseBody?) {
                                // Built on the activity context, so the alert can still show after
                                // this dialog is gone.
                                AlertDialog.Builder(context).setTitle("提示").setMessage("错误提交成功，请在10分钟后点击右上角刷新获取正确章节，如果没有处理，请点击右上角问题反馈，我们会第一时间处理。").setPositiveButton("确定",null).create().show()
                                dismiss()
                            }
                        })
                // Closes the dialog as soon as the request is issued, without waiting for the
                // server's answer.
                dismiss()
            }
            findViewById<TextView>(R.id.mCancelTv)->{
                dismiss()
            }

        }
    }
}
