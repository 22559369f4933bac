/*
 * Comment dialog with a five-star score row. Each star view sets the score to its own rank, and
 * all stars are redrawn on every change. submit sends the score with the text as a new comment,
 * with no cid or answered user.
 */
package com.norvedex.waxs.page.detail.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.norvedex.waxs.R

/**
 * Writes a comment on the book: a score of 1 to 5 stars (5 until another star is tapped) and the
 * text.
 */
class WriteCommentDialog(bookId: Int, ctx: Context) : CommentDialog(bookId, ctx, R.layout.dialog_write_comment) {

    /**
     * Index i holds star i+1. The entries are filled in onCreate, and setStar skips any still
     * null.
     */
    private val starViews = arrayOfNulls<ImageView>(MAX_STAR)
    /**
     * The score survives between taps and is the value submit reads at send time.
     */
    private var star = MAX_STAR

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentEt = findViewById<EditText>(R.id.etWriteComment)!!
        val starIds = intArrayOf(R.id.ivWriteStar1, R.id.ivWriteStar2, R.id.ivWriteStar3, R.id.ivWriteStar4, R.id.ivWriteStar5)
        for (i in starIds.indices) {
            starViews[i] = findViewById<ImageView>(starIds[i])!!.apply {
                setOnClickListener { setStar(i + 1) }
            }
        }
        // Draws the starting score, so the stars match star before any tap.
        setStar(star)
        findViewById<View>(R.id.tvWriteCommentCancel)!!.setOnClickListener { dismiss() }
        findViewById<View>(R.id.tvWriteCommentSubmit)!!.setOnClickListener { submit(contentEt, "评论", null, null, star) }
    }

    /**
     * Stars 1 to score are filled, the others empty.
     */
    private fun setStar(score: Int) {
        star = score
        for (i in starViews.indices) {
            // Example: a score of 3 fills indexes 0, 1 and 2 and empties 3 and 4.
            starViews[i]?.setImageResource(if (i < score) R.drawable.positive_star else R.drawable.negative_star)
        }
    }

    companion object {
        private const val MAX_STAR = 5
    }
}
