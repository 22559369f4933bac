package com.norvedex.waxs.page.detail.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import com.norvedex.waxs.R
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.Base
import com.norvedex.waxs.manager.EventPoster
import com.norvedex.waxs.manager.UserManager
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.page.login.LoginActivity
import com.norvedex.waxs.utils.ToastUtil

/**
 * Replies to comment cid of the book. beUserId is the user answered when the reply is to a reply
 * (null answers the comment's author); beNickname is shown in the hint. Sending needs a signed-in
 * user (login opens otherwise) and a non-empty text. Once the server took the reply,
 * RefreshCommentEvent is posted for the book and the dialog closes.
 */
class ReplyCommentDialog(private val bookId: Int,
                         private val cid: Int?,
                         private val beUserId: Int?,
                         private val beNickname: String?,
                         private val ctx: Context) : Dialog(ctx) {

    private lateinit var contentEt: EditText
    private var posting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_reply_comment)
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        contentEt = findViewById<EditText>(R.id.etReplyComment)!!
        contentEt.hint = if (TextUtils.isEmpty(beNickname)) "回复：" else "回复$beNickname："
        findViewById<View>(R.id.tvReplyCommentSend)!!.setOnClickListener { submit() }
    }

    private fun submit() {
        if (posting) return
        val content = contentEt.text.toString().trim()
        if (content.isEmpty()) {
            ToastUtil.show("回复内容不能为空")
            return
        }
        if (!UserManager.isLogin()) {
            ToastUtil.show("请先登录")
            (ctx as? Activity)?.let { LoginActivity.start(it) }
            return
        }
        posting = true
        BookApi.getInstance()
                .postComment(bookId, content, cid, beUserId, null)
                .subscribe(object : ResponseSubscriber<Base>() {
                    override fun onSuccess(base: Base?) {
                        if (base?.code == ResponseSubscriber.CODE_SUCCESS_ROWS) {
                            ToastUtil.show("回复成功")
                            EventPoster.postRefreshComment(bookId)
                            dismiss()
                        } else {
                            ToastUtil.show(base?.msg ?: "回复失败")
                        }
                    }

                    override fun onFail(message: String?) {
                        ToastUtil.show(message)
                    }

                    override fun onFinish(success: Boolean, base: Base?, throwable: Throwable?) {
                        posting = false
                    }
                })
    }
}
