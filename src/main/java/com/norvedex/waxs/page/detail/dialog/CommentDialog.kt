/*
 * Holds the window setup and posting flow shared by the reply and write dialogs. Subclasses pass
 * their layoutId, wire their send button to submit, and supply the comment id, the answered user
 * and the star score. submit checks the text first, then sign-in, then sends once through BookApi.
 * The posting flag, cleared in onFinish, keeps a second tap from sending again while a request is
 * open.
 */
package com.norvedex.waxs.page.detail.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.Base
import com.norvedex.waxs.manager.EventPoster
import com.norvedex.waxs.manager.UserManager
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.page.login.LoginActivity
import com.norvedex.waxs.utils.ToastUtil

/**
 * A bottom dialog with the soft keyboard that posts a comment or reply on the book. Posting needs a
 * signed-in user (login opens otherwise) and a non-empty text. Once the server took it,
 * RefreshCommentEvent is posted for the book and the dialog closes.
 */
abstract class CommentDialog(private val bookId: Int, private val ctx: Context, private val layoutId: Int) : Dialog(ctx) {

    /**
     * True from the send until onFinish runs, whatever the outcome; while it is set, submit
     * returns at once.
     */
    private var posting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // This must run before any content is set, or the window rejects the feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        // The transparent background lets the layout draw its own shape. The window is full width
        // at the bottom, with the keyboard shown and the window resized above it.
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    /** word names the post in the toasts ("评论" or "回复"). */
    protected fun submit(contentEt: EditText, word: String, cid: Int?, beUserId: Int?, star: Int?) {
        if (posting) return
        // The text is trimmed, so text of only spaces counts as empty.
        val content = contentEt.text.toString().trim()
        if (content.isEmpty()) {
            ToastUtil.show("${word}内容不能为空")
            return
        }
        // Sign-in is checked after the text, so an empty post never opens login. The dialog is not
        // dismissed, so the typed text stays.
        if (!UserManager.isLogin()) {
            ToastUtil.show("请先登录")
            (ctx as? Activity)?.let { LoginActivity.start(it) }
            return
        }
        posting = true
        BookApi.getInstance()
                .postComment(bookId, content, cid, beUserId, star)
                .subscribe(object : ResponseSubscriber<Base>() {
                    override fun onSuccess(base: Base?) {
                        // Success needs exactly this code. Any other code, or a null body, shows
                        // the server's msg or the fallback and leaves the dialog open for another
                        // try.
                        if (base?.code == ResponseSubscriber.CODE_SUCCESS_ROWS) {
                            ToastUtil.show("${word}成功")
                            // The event is posted before dismiss, so listeners on this book's
                            // comments can reload.
                            EventPoster.postRefreshComment(bookId)
                            dismiss()
                        } else {
                            ToastUtil.show(base?.msg ?: "${word}失败")
                        }
                    }

                    override fun onFail(message: String?) {
                        ToastUtil.show(message)
                    }

                    override fun onFinish(success: Boolean, base: Base?, throwable: Throwable?) {
                        // The flag is cleared on every outcome, so a failed post can be sent
                        // again.
                        posting = false
                    }
                })
    }
}
