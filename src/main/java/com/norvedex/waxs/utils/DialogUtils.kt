/*
 * Builds and shows the app's dialogs for an activity. Every method first checks isFinishing, so
 * nothing is shown on an activity that is closing, where showing a window can fail. Plain
 * questions use AlertDialog, and the rest open the app's own dialog classes. Some buttons pass on
 * to other code: chapter errors go to AdLogger and are sent at once, a share choice is posted as a
 * ShareEvent on the default EventBus, and the help button opens WebsiteActivity.
 */
package com.norvedex.waxs.utils

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import cn.jiguang.share.android.api.Platform
import cn.jiguang.share.android.api.ShareParams
import cn.jiguang.share.qqmodel.QQ
import cn.jiguang.share.wechat.Wechat
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.Constant
import com.norvedex.waxs.bean.Books
import com.norvedex.waxs.bean.ShareEvent
import com.norvedex.waxs.dialog.PasswordDialog
import com.norvedex.waxs.dialog.ReadBackDialog
import com.norvedex.waxs.dialog.RestDialog
import com.norvedex.waxs.page.main.shujia.PraiseDialog
import com.norvedex.waxs.page.read.transcode.ReportWrongDialog
import com.norvedex.waxs.page.website.WebsiteActivity
import org.greenrobot.eventbus.EventBus

/**
 * Opens the app's dialogs.
 */
object DialogUtils {

    /**
     * Used by showConfirm. onConfirm runs after the dialog is dismissed.
     */
    interface OnConfirmListener {
        fun onConfirm()
    }

    /**
     * A question with "确定" (runs the listener) and "取消".
     */
    fun showConfirmDialog(activity: Activity, title: String, message: String,
                          listener: DialogInterface.OnClickListener) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", null)
                .show()
    }

    /**
     * Asks whether to sign in here although the account is signed in on another device.
     */
    fun showConfirm(activity: Activity, listener: OnConfirmListener) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("该账号已在其他设备登录，是否在本设备继续登录？")
                .setPositiveButton("继续登录") { dialog, _ ->
                    dialog.dismiss()
                    listener.onConfirm()
                }
                .setNegativeButton("取消", null)
                .show()
    }

    /**
     * The points a gift code brought.
     */
    fun showRewardDialog(activity: Activity, coin: Int) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
                .setTitle("兑换成功")
                .setMessage("恭喜获得 $coin 积分")
                .setPositiveButton("知道了", null)
                .show()
    }

    /**
     * A book passed in a code (from the clipboard): its details, with join-shelf and read.
     */
    fun showBookDialog(activity: Activity, book: Books.Book, chapterId: String) {
        if (activity.isFinishing) return
        // PasswordDialog receives the chapter id as a string, unchanged.
        PasswordDialog(activity, book, chapterId).show()
    }

    /**
     * Reporting a wrong chapter and switching the chapter's source.
     */
    fun showReportDialog(activity: BaseActivity, bookId: Int, chapterId: Int) {
        if (activity.isFinishing) return
        ReportWrongDialog(activity, bookId, chapterId, "").show()
    }

    /**
     * Asks whether to report the chapter as wrong, and reports it (the chapter's ids and source in
     * params).
     */
    fun showChapterErrorDialog(activity: Activity, params: Map<String, String>) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
                .setTitle("章节报错")
                .setMessage("本章内容有错误或缺失？提交后我们会尽快修复。")
                .setPositiveButton("提交") { dialog, _ ->
                    dialog.dismiss()
                    // Queuing and then calling report sends the error at once instead of waiting
                    // for the minute flush. A failed send stays queued for a retry.
                    AdLogger.logBookError(params)
                    AdLogger.report()
                    // The thanks toast shows right away, before the send finishes.
                    ToastUtil.show("提交成功，感谢您的反馈")
                }
                .setNegativeButton("取消", null)
                .show()
    }

    /**
     * On leaving the reader: the minutes read and points earned, with join-shelf.
     */
    fun showReadExitDialog(activity: BaseActivity, book: Books.Book, sourceFrom: String,
                           readMinutes: Int, deltaIntegral: Int) {
        if (activity.isFinishing) return
        ReadBackDialog(activity, book, sourceFrom, readMinutes, deltaIntegral).show()
    }

    /**
     * The prompt to rest after long reading.
     */
    fun showRestDialog(activity: Activity, bookId: Int) {
        if (activity.isFinishing) return
        RestDialog(activity, bookId).show()
    }

    /**
     * Asks the user to rate the app in the store the app came from.
     */
    fun showPraiseDialog(activity: Activity) {
        if (activity.isFinishing) return
        // getDestMarget returns "" for a missing or unknown channel, and that value is passed on
        // as it is.
        PraiseDialog(activity, AppUtils.getDestMarget()).show()
    }

    /**
     * Choice of where to share the app's share image; the share itself is done on [ShareEvent].
     */
    fun showShareDialog(activity: Activity, shareImg: String?) {
        if (activity.isFinishing) return
        val names = arrayOf("微信", "QQ")
        // names and platforms are parallel arrays, and which indexes both. Item 0 shares to
        // Wechat.Name, so their order must match.
        val platforms = arrayOf(Wechat.Name, QQ.Name)
        AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names) { dialog, which ->
                    dialog.dismiss()
                    val params = ShareParams()
                    params.setShareType(Platform.SHARE_IMAGE)
                    params.setImageUrl(shareImg)
                    // This only posts the event. The share happens only where a ShareEvent
                    // subscriber is registered, and a null shareImg is passed on as it is.
                    EventBus.getDefault().post(ShareEvent(platforms[which], params))
                }
                .setNegativeButton("取消", null)
                .show()
    }

    /**
     * How to reach customer service, with the help pages.
     */
    fun showServiceDialog(activity: Activity) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
                .setTitle("联系客服")
                .setMessage("客服工作时间：每天 9:00-18:00\n有问题或建议，请在“意见反馈”中留言，客服会尽快回复您。")
                .setPositiveButton("使用帮助") { dialog, _ ->
                    dialog.dismiss()
                    // The help page address comes from Constant.HELP, and its title is the
                    // button's own label.
                    WebsiteActivity.start(activity, Constant.HELP, "使用帮助")
                }
                .setNegativeButton("知道了", null)
                .show()
    }
}
