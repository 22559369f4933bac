/*
 * Dialog for answering a comment. It sets the hint from the answered nickname and sends the text
 * as a reply, passing cid and beUserId through unchanged and with no star score.
 */
package com.norvedex.waxs.page.detail.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.norvedex.waxs.R

/**
 * Replies to comment cid of the book. beUserId is the user answered when the reply is to a reply
 * (null answers the comment's author); beNickname is shown in the hint.
 */
class ReplyCommentDialog(bookId: Int,
                         private val cid: Int?,
                         private val beUserId: Int?,
                         private val beNickname: String?,
                         ctx: Context) : CommentDialog(bookId, ctx, R.layout.dialog_reply_comment) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentEt = findViewById<EditText>(R.id.etReplyComment)!!
        // A null or empty nickname gives the bare hint instead of showing the word null.
        contentEt.hint = if (TextUtils.isEmpty(beNickname)) "回复：" else "回复$beNickname："
        // Replies carry no score, so star is always null here.
        findViewById<View>(R.id.tvReplyCommentSend)!!.setOnClickListener { submit(contentEt, "回复", cid, beUserId, null) }
    }
}
