package com.norvedex.waxs.page.detail.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import com.norvedex.waxs.R
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.Base
import com.norvedex.waxs.manager.EventPoster
import com.norvedex.waxs.manager.UserManager
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.page.login.LoginActivity
import com.norvedex.waxs.utils.ToastUtil

/**
 * Writes a comment on the book: a score of 1 to 5 stars (5 until another star is tapped) and the
 * text. Posting needs a signed-in user (login opens otherwise) and a non-empty text. Once the server
 * took the comment, RefreshCommentEvent is posted for the book and the dialog closes.
 */
class WriteCommentDialog(private val bookId: Int, private val ctx: Context) : Dialog(ctx) {

    private lateinit var contentEt: EditText
    private val starViews = arrayOfNulls<ImageView>(MAX_STAR)
    private var star = MAX_STAR
    private var posting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_write_comment)
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        contentEt = findViewById<EditText>(R.id.etWriteComment)!!
        val starIds = intArrayOf(R.id.ivWriteStar1, R.id.ivWriteStar2, R.id.ivWriteStar3, R.id.ivWriteStar4, R.id.ivWriteStar5)
        for (i in starIds.indices) {
            starViews[i] = findViewById<ImageView>(starIds[i])!!.apply {
                setOnClickListener { setStar(i + 1) }
            }
        }
        setStar(star)
        findViewById<View>(R.id.tvWriteCommentCancel)!!.setOnClickListener { dismiss() }
        findViewById<View>(R.id.tvWriteCommentSubmit)!!.setOnClickListener { submit() }
    }

    /**
     * Stars 1 to score are filled, the others empty.
     */
    private fun setStar(score: Int) {
        star = score
        for (i in starViews.indices) {
            starViews[i]?.setImageResource(if (i < score) R.drawable.positive_star else R.drawable.negative_star)
        }
    }

    private fun submit() {
        if (posting) return
        val content = contentEt.text.toString().trim()
        if (content.isEmpty()) {
            ToastUtil.show("评论内容不能为空")
            return
        }
        if (!UserManager.isLogin()) {
            ToastUtil.show("请先登录")
            (ctx as? Activity)?.let { LoginActivity.start(it) }
            return
        }
        posting = true
        BookApi.getInstance()
                .postComment(bookId, content, null, null, star)
                .subscribe(object : ResponseSubscriber<Base>() {
                    override fun onSuccess(base: Base?) {
                        if (base?.code == ResponseSubscriber.CODE_SUCCESS_ROWS) {
                            ToastUtil.show("评论成功")
                            EventPoster.postRefreshComment(bookId)
                            dismiss()
                        } else {
                            ToastUtil.show(base?.msg ?: "评论失败")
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

    companion object {
        private const val MAX_STAR = 5
    }
}
