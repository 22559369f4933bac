/*
 * Supplies the row types shared by book-detail lists: book cards, section titles, a no-comment
 * placeholder, comment rows with nested replies, and a more-comments entry. Subclasses must
 * implement item count, view-type selection and holder creation, which are not implemented here,
 * using the TYPE_ constants and the holders below. Each CommentVH owns its own
 * CommentReplyAdapter, so reply collapse or expand state belongs to the view holder and is reset
 * when a different comment is bound to it. Login-gated actions all follow the same pattern: when
 * UserManager reports no login, they open LoginActivity instead of a dialog. Every navigation
 * casts mContext to Activity, so the adapter must be built with an Activity context.
 */
package com.norvedex.waxs.page.detail

import android.app.Activity
import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norvedex.waxs.R
import com.norvedex.waxs.StatEventNames
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.Base
import com.norvedex.waxs.bean.Books
import com.norvedex.waxs.bean.Comment
import com.norvedex.waxs.bean.SubComment
import com.norvedex.waxs.commonViews.CateTitleView
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.manager.UserManager
import com.norvedex.waxs.page.detail.dialog.ReplyCommentDialog
import com.norvedex.waxs.page.detail.dialog.WriteCommentDialog
import com.norvedex.waxs.page.detail.moreComment.MoreCommentActivity
import com.norvedex.waxs.page.login.LoginActivity
import com.norvedex.waxs.utils.AppUtils
import com.norvedex.waxs.utils.ImageLoader
import com.norvedex.waxs.utils.ScrollListenerUtils
import com.norvedex.waxs.utils.XList
import com.norvedex.waxs.utils.ToastUtil
import kotlinx.android.extensions.LayoutContainer

/**
 * Abstract because onCreateViewHolder, onBindViewHolder and getItemCount are left to subclasses.
 * bookId is a var and is read at click time, so a new value applies to the next like, reply or
 * write action without rebinding.
 */
abstract class BaseCommentAdapter(private val mContext: Context, var bookId: Int, val mRv: RecyclerView) : RecyclerView.Adapter<BaseCommentAdapter.BaseVH>() {

    /**
     * View-type ids for the rows that subclasses build from these holders.
     */
    companion object {
        val TYPE_TITLE_SIMILAR = 1
        val TYPE_DATA_SIMILAR = 2
        val TYPE_TITLE_ALL_LOOK = 3
        val TYPE_DATA_ALL_LOOK = 4
        val TYPE_FOOTER_ALL_LOOK = 5

        val TYPE_DATA_NO_COMMENT = 6
        val TYPE_DATA_HOT_COMMENT = 7
        val TYPE_DATA_NEW_COMMENT = 8

        val TYPE_HOT_TITLE_COMMENT = 9
        val TYPE_NEW_TITLE_COMMENT = 10
        val TYPE_FOOTER_COMMENT = 11
        val TYPE_HEADER = 12
        val TYPE_FOOTER_HEADER = 13

        val SPAN = 3
    }

    protected val mLayoutInflater = LayoutInflater.from(mContext)

    protected val mData = XList()

    /**
     * Rotates the list left in place by moving the head to the tail loopSize times. For example,
     * [a,b,c,d] with loopSize 2 becomes [c,d,a,b], and a loopSize of 5 on four items acts like 1.
     * Null and empty lists are left unchanged.
     */
    fun loopList(loopList: MutableList<Books.Book>?, loopSize: Int) {
        loopList?.run {
            if (size == 0) return@run

            for (i in 0 until loopSize) {
                add(removeAt(0))
            }
        }
    }

    /**
     * Hook for title "change" taps from TitleVH. It receives the section title and does nothing
     * unless a subclass overrides it.
     */
    open fun changeData(title: String) {}

    /**
     * Subclass hook that decides whether HotCommentTitleVH shows its write-comment button.
     */
    protected open fun showWriteBtnOnTitle() = true

    /**
     * The root view must be non-null because of the !!. The default bindData ignores its data, so
     * holders that override nothing, such as HeaderVH and FooterVH, show only their static layout.
     */
    open inner class BaseVH(override val containerView: View?) : RecyclerView.ViewHolder(containerView!!), LayoutContainer {
        open fun bindData(data: Any?) {
        }
    }

    inner class HeaderVH(view: View?) : BaseVH(view)

    inner class HeaderData

    inner class FooterVH(view: View?) : BaseVH(view)

    /**
     * A top-level comment row that shows avatar, name, text, time, like count, stars and nested
     * replies. Taps on the like area send a like; taps elsewhere on the row open a reply dialog.
     */
    inner class CommentVH(view: View?) : BaseVH(view), View.OnClickListener {
        /**
         * Stores the currently bound comment. bindData compares against it, and click handlers
         * read it after binding.
         */
        private var itemData: Comment? = null

        /**
         * The reply list and its adapter are created once per holder, then reused across every
         * comment bound to this holder.
         */
        init {
            itemView.findViewById<RecyclerView>(R.id.mSubCommentsRv)!!.run {
                layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
                adapter = CommentReplyAdapter()
            }

            itemView.findViewById<View>(R.id.vPraseRect)!!.setOnClickListener(this)
            view?.setOnClickListener(this)
        }

        override fun bindData(data: Any?) {
            if (data !is Comment) return

            // True when the same comment is bound again, for example after notifyDataSetChanged.
            // In that case the reply list keeps its expanded or collapsed form; a different
            // comment id resets it to collapsed.
            val similarSub = data.id == itemData?.id

            itemData = data

            itemView.findViewById<ImageView>(R.id.mCommentAvatarIv)!!.run {
                ImageLoader.loadAvatar(this, data.avatar)
            }


            // Only an empty nickname falls back to a label built from user_id. A null nickname
            // makes the comparison false, so null is assigned as the text.
            itemView.findViewById<TextView>(R.id.mCommentUserNameTv)!!.run {
                text = if (data.nickname?.length == 0) "书友${data.user_id}" else data.nickname
            }

            itemView.findViewById<TextView>(R.id.mCommentContentTv)!!.run {
                text = data.content
            }

            itemView.findViewById<TextView>(R.id.mCommentTimeTv)!!.run {
                text = data.create_at
            }

            itemView.findViewById<TextView>(R.id.mCommentUpCountTv)!!.run {
                text = (data.agree_num ?: 0).toString()
            }

            // Liked styling applies when is_agree is nonzero and also when it is null; only 0
            // gives the unliked icon and grey count.
            if (data.is_agree?.let { it != 0 } != false) {
                itemView.findViewById<ImageView>(R.id.mCommentUpIv)!!.setImageResource(R.drawable.ic_comment_like)
                itemView.findViewById<TextView>(R.id.mCommentUpCountTv)!!.setTextColor(ResourcesCompat.getColor(mContext.resources, R.color.colorPrimary, mContext.theme))
            } else {
                itemView.findViewById<ImageView>(R.id.mCommentUpIv)!!.setImageResource(R.drawable.ic_comment_unlike)
                itemView.findViewById<TextView>(R.id.mCommentUpCountTv)!!.setTextColor(ResourcesCompat.getColor(mContext.resources, R.color.common_h3, mContext.theme))
            }

            setScore(data.star ?: 0)

            // 回复
            if ((data.sub?.size ?: 0) > 0) {
                // The reply list is hidden when sub is null or empty, but setData below still runs
                // and clears its old rows.
                itemView.findViewById<RecyclerView>(R.id.mSubCommentsRv)!!.run {
                    visibility = View.VISIBLE
                }
            } else {
                itemView.findViewById<RecyclerView>(R.id.mSubCommentsRv)!!.run {
                    visibility = View.GONE
                }
            }

            // The cast holds because the init block installed a CommentReplyAdapter on this
            // RecyclerView.
            itemView.findViewById<RecyclerView>(R.id.mSubCommentsRv)!!.adapter.run {
                (this as CommentReplyAdapter).setData(data.sub, similarSub)
            }
        }

        /**
         * Star n is filled when score is at least n. For example, score 3 fills stars 1 to 3 and
         * leaves 4 and 5 empty; 0 or less fills none, and 5 or more fills all.
         */
        private fun setScore(score: Int) {
            itemView.findViewById<ImageView>(R.id.mCommentStar1Iv)!!.run {
                val img = if (score > 0) R.drawable.positive_star else R.drawable.negative_star
                setImageResource(img)
            }

            itemView.findViewById<ImageView>(R.id.mCommentStar2Iv)!!.run {
                val img = if (score > 1) R.drawable.positive_star else R.drawable.negative_star
                setImageResource(img)
            }

            itemView.findViewById<ImageView>(R.id.mCommentStar3Iv)!!.run {
                val img = if (score > 2) R.drawable.positive_star else R.drawable.negative_star
                setImageResource(img)
            }

            itemView.findViewById<ImageView>(R.id.mCommentStar4Iv)!!.run {
                val img = if (score > 3) R.drawable.positive_star else R.drawable.negative_star
                setImageResource(img)
            }

            itemView.findViewById<ImageView>(R.id.mCommentStar5Iv)!!.run {
                val img = if (score > 4) R.drawable.positive_star else R.drawable.negative_star
                setImageResource(img)
            }
        }

        override fun onClick(v: View?) {
            if (v == itemView.findViewById<View>(R.id.vPraseRect)) {
                // A comment already liked (is_agree == 1) sends no request. A missing id is sent
                // as 0.
                if (itemData?.is_agree == 1) return

                BookApi.getInstance()
                        .likeComment(bookId, itemData?.id ?: 0)
                        .subscribe(object : ResponseSubscriber<Base>() {
                            override fun onSuccess(response: Base?) {
                                // Only a response code equal to CODE_SUCCESS_ROWS updates the
                                // local count and flag; any other code leaves the row as it was.
                                if (response?.code == ResponseSubscriber.CODE_SUCCESS_ROWS) {
                                    itemData?.run {
                                        agree_num = (itemData?.agree_num ?: 0) + 1
                                    }
                                    itemData?.is_agree = 1
                                    // Redraws the whole outer list; this rebinding path is where
                                    // similarSub keeps the reply state.
                                    notifyDataSetChanged()
                                }
                            }
                        })
            } else if (v == itemView) {
                if (!UserManager.isLogin()) {
                    ToastUtil.show("请先登录")
                    LoginActivity.start(mContext as Activity)
                } else {
                    itemData?.id?.let {
                        // Replies to the top-level comment itself, so null is passed where a
                        // reply-row tap passes the target user's id.
                        ReplyCommentDialog(bookId, it, null, itemData?.nickname, mContext).show()
                    }
                }
            }
        }

        /**
         * Empty marker items for the reply footer. PackagedFooter means the list is collapsed and
         * a tap expands it; SpreadFooter means it is expanded and a tap collapses it.
         */
        inner class PackagedFooter
        inner class SpreadFooter

        /**
         * Nested list of replies for one comment. mReplyOriginData holds every reply, and
         * mReplyData holds what is shown: either the first three, or all of them, plus an optional
         * footer marker.
         */
        inner class CommentReplyAdapter : RecyclerView.Adapter<CommentReplyAdapter.BaseReplyVH>() {

            // 回复默认收起, 前3条显示, 其余折叠
            private val SUB_DATA = 1
            private val SUB_FOOTER = 2
            // 存放所有回复数据
            private val mReplyOriginData = mutableListOf<SubComment>()
            // 存放当前显示在adapter中的数据
            private val mReplyData = XList()

            /**
             * collapseReplies shows the first 3 replies plus a PackagedFooter,
             * and expandReplies shows all replies plus a SpreadFooter. With keepState the current
             * form is rebuilt from the new data. Without it the list is collapsed.
             */
            fun setData(list: List<SubComment>?, keepState: Boolean) {
                mReplyOriginData.clear()
                list?.let {
                    mReplyOriginData.addAll(it)
                }

                // The new data is rebuilt in whichever form the reply list is currently in,
                // collapsed or expanded.
                if (keepState) {
                    if (isPackageReply()) {
                        collapseReplies()
                    } else {
                        expandReplies()
                    }
                } else {
                    collapseReplies()
                }

                notifyDataSetChanged()
            }

            /**
             * 将回复收起
             */
            private fun collapseReplies() {
                // For example, 5 replies give 3 reply rows plus a PackagedFooter (4 items in
                // total). 3 replies give 3 rows and no footer.
                if (mReplyOriginData.size > 3) {
                    mReplyData.putSection(SUB_DATA, mReplyOriginData.subList(0, 3))
                    mReplyData.putSection(SUB_FOOTER, PackagedFooter())
                } else {
                    mReplyData.putSection(SUB_DATA, mReplyOriginData)
                    mReplyData.clearSection(SUB_FOOTER)
                }
            }

            /**
             * 将回复全部展开
             */
            private fun expandReplies() {
                mReplyData.putSection(SUB_DATA, mReplyOriginData)

                // For example, 5 replies give 5 rows plus a SpreadFooter. Three or fewer give the
                // rows alone, because there is nothing to fold.
                if (mReplyOriginData.size > 3) {
                    mReplyData.putSection(SUB_FOOTER, SpreadFooter())
                } else {
                    mReplyData.clearSection(SUB_FOOTER)
                }
            }

            /**
             * 回复是否是收起状态
             */
            private fun isPackageReply(): Boolean {
                val footer = mReplyData.getSection(SUB_FOOTER)
                // Returns false only when the footer section's first item is a SpreadFooter. A
                // missing footer, an empty footer, or a PackagedFooter all count as collapsed, so
                // a reply list that was never expanded stays collapsed.
                return footer != null && footer.size == 0 || footer?.get(0) !is SpreadFooter
            }


            override fun getItemViewType(position: Int) = mReplyData.getSectionType(position)

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseReplyVH {

                // SUB_DATA makes a reply row; every other view type, which here means SUB_FOOTER,
                // makes the footer.
                return if (viewType == SUB_DATA) {
                    ReplyCommentVH(mLayoutInflater.inflate(R.layout.item_reply_comment, parent, false))
                } else {
                    ReplyCommentFooterVH(mLayoutInflater.inflate(R.layout.item_reply_comment_footer, parent, false))
                }
            }

            override fun getItemCount() = mReplyData.size()

            override fun onBindViewHolder(holder: BaseReplyVH, position: Int) {
                holder.bindData(mReplyData.getItem(position))
            }

            /**
             * The root view must be non-null. The default bindData does nothing, and the two
             * subclasses below override it.
             */
            open inner class BaseReplyVH(override val containerView: View?) : RecyclerView.ViewHolder(containerView!!), LayoutContainer {
                open fun bindData(any: Any?) {
                }
            }

            inner class ReplyCommentVH(view: View?) : BaseReplyVH(view), View.OnClickListener {
                private var subComment: SubComment? = null

                init {
                    view?.setOnClickListener(this)
                }

                override fun bindData(any: Any?) {
                    if (any !is SubComment) return

                    subComment = any
                    // Builds the line "nickname回复be_nickname：content". The 回复 part is added only
                    // when be_nickname is non-empty, and a null nickname becomes an empty string.
                    val str = StringBuilder().apply {
                        append(any.nickname ?: "")
                        append(if (TextUtils.isEmpty(any.be_nickname)) "" else "回复${any.be_nickname}")
                        append('：')
                        append(any.content)
                    }.run {
                        SpannableString(toString())
                    }

                    // Greys the nickname span and the replied-to-name span. The second span starts
                    // at l1 + 2 to skip the two characters of 回复. For example, nickname "Ann" and
                    // be_nickname "Bo" give spans [0,3) and [5,7). Any exception from setSpan is
                    // caught, so the text is still shown, just unstyled.
                    try {
                        val span1 = ForegroundColorSpan(ResourcesCompat.getColor(mContext.resources, R.color.common_h3, mContext.theme))
                        val span2 = ForegroundColorSpan(ResourcesCompat.getColor(mContext.resources, R.color.common_h3, mContext.theme))
                        val l1 = any.nickname?.length ?: 0
                        if (l1 > 0) {
                            str.setSpan(span1, 0, l1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        val l2 = any.be_nickname?.length ?: 0
                        if (l2 > 0) {
                            str.setSpan(span2, l1 + 2, l1 + 2 + l2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    } catch (e: Exception) {

                    }
                    (itemView as TextView?)?.run {
                        // item_reply_comment must have a TextView as its root view for the text to
                        // be set.
                        text = str
                    }
                }


                override fun onClick(v: View?) {
                    if (!UserManager.isLogin()) {
                        ToastUtil.show("请先登录")
                        LoginActivity.start(mContext as Activity)
                        return
                    }

                    subComment?.let {
                        // Replies to this reply's author inside the outer comment's thread,
                        // passing the outer comment id together with the author's user_id and
                        // nickname.
                        ReplyCommentDialog(bookId, this@CommentVH.itemData?.id, it.user_id, it.nickname, mContext).show()
                    }

                }
            }

            /**
             * Footer text and tap action both depend on which marker class was bound. Any item
             * other than PackagedFooter is treated as the expanded footer.
             */
            inner class ReplyCommentFooterVH(var subItemView: View?) : BaseReplyVH(subItemView), View.OnClickListener {

                private var footerData: Any? = null
                override fun bindData(any: Any?) {
                    this.footerData = any
                    (subItemView as TextView?)?.text = if (footerData is PackagedFooter) "展开剩余回复" else "折叠回复"
                }

                override fun onClick(v: View?) {
                    if (footerData is PackagedFooter) {
                        expandReplies()
                    } else {
                        collapseReplies()
                    }
                    // After the toggle, the whole nested list is redrawn; the outer list is not
                    // notified.
                    notifyDataSetChanged()
                }

                init {
                    subItemView?.setOnClickListener(this)
                }

            }
        }

    }

    inner class NoCommentData

    /**
     * Placeholder row shown when there are no comments. Tapping anywhere on it opens the
     * write-comment dialog once the user is logged in.
     */
    inner class NoCommentVH(itemView: View) : BaseVH(itemView), View.OnClickListener {
        override fun onClick(v: View?) {
            if (!UserManager.isLogin()) {
                ToastUtil.show("请先登录")
                LoginActivity.start(mContext as Activity)
                return
            }
            WriteCommentDialog(bookId, mContext).show()
        }

        init {
            itemView.setOnClickListener(this)
        }
    }

    /**
     * A book card. title picks the analytics event and the refer value passed to
     * BookDetailActivity, and the default empty title gives an empty refer.
     */
    inner class DataVH(itemView: View, val title: String = "") : BaseVH(itemView), View.OnClickListener {

        var mItemData: Books.Book? = null

        override fun onClick(v: View) {
            val refer = when (title) {
                BookDetailAdapter.TITLE_SIMILAR -> {
                    XsApp.getInstance().trackEvent(StatEventNames.BOOK_DETAIL, StatEventNames.GUESS_LIKE_CLICK)
                    ScrollListenerUtils.LIKE
                }
                BookDetailAdapter.TITLE_ALL_LOOK -> {
                    XsApp.getInstance().trackEvent(StatEventNames.BOOK_DETAIL, StatEventNames.POPULAR_CLICK)
                    // category_category 1 selects maleSection; any other value, including null,
                    // selects femaleSection.
                    val from = if (mItemData?.category_category == 1) StatEventNames.maleSection else StatEventNames.femaleSection
                    XsApp.getInstance().trackEvent("$from-" + StatEventNames.femaleSection + "-大家都在看书籍", "${mItemData?.book_name}-${mItemData?.book_id}")
                    ScrollListenerUtils.PUSH_CLICK
                }
                else -> ""
            }

            // A book with no id opens detail for id 0.
            BookDetailActivity.start(mContext as Activity, mItemData?.book_id ?: 0, refer)
        }

        override fun bindData(data: Any?) {
            if (data == null) return
            // data must be a Books.Book; any other non-null type throws here.
            mItemData = data as Books.Book
            itemView.findViewById<ImageView>(R.id.iv_short_icon)!!.run {
                ImageLoader.loadImage(this, mItemData?.book_cover)
            }
            itemView.findViewById<TextView>(R.id.tv_short_book_name)!!.run {
                text = mItemData?.book_name
            }
            itemView.findViewById<TextView>(R.id.tv_short_author)!!.run {
                text = mItemData?.author_name
            }
        }

        init {
            itemView.setOnClickListener(this)
        }
    }

    /**
     * Section title row. The change button is optional (safe call), so layouts without vChangeData
     * simply get no listener.
     */
    inner class TitleVH(view: View?) : BaseVH(view) {

        var mItemData: TitleData? = null

        init {
            itemView.findViewById<View>(R.id.vChangeData)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    AppUtils.animateRotation(itemView.findViewById(R.id.ivChangeData))
                    // Depends on bindData having run first: mItemData is force-unwrapped here.
                    changeData(mItemData!!.mTitle)
                }
            })
        }

        override fun bindData(data: Any?) {
            if (data == null) return
            mItemData = data as TitleData
            itemView.findViewById<CateTitleView>(R.id.ct_cate)!!.setTitle(mItemData?.mTitle)
        }
    }

    /**
     * Unlike the comment and reply taps, this path opens login without showing a toast.
     */
    inner class HotCommentTitleVH(view: View?) : BaseVH(view) {
        init {
            itemView.findViewById<View>(R.id.mWriteCommentStubView)!!.setOnClickListener {
                if (!UserManager.isLogin()) {
                    LoginActivity.start(mContext as Activity)
                    return@setOnClickListener
                }
                WriteCommentDialog(bookId, mContext).show()
            }
        }

        override fun bindData(data: Any?) {
            if (data !is TitleData) return
            itemView.findViewById<TextView>(R.id.mCommentTitleNameTv)!!.run {
                text = data.mTitle
            }

            // Hiding mWriteCommentStubView also removes its click target, so the write-comment tap
            // works only when the button is visible.
            if (showWriteBtnOnTitle()) {
                itemView.findViewById<ImageView>(R.id.mWriteCommentIv)!!.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.mWriteCommentTv)!!.visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.mWriteCommentStubView)!!.visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.mWriteCommentIv)!!.visibility = View.GONE
                itemView.findViewById<TextView>(R.id.mWriteCommentTv)!!.visibility = View.GONE
                itemView.findViewById<View>(R.id.mWriteCommentStubView)!!.visibility = View.GONE
            }
        }
    }

    /**
     * Same write-comment tap as the hot title, but the button is never hidden here and
     * showWriteBtnOnTitle is not consulted.
     */
    inner class NewCommentTitleVH(view: View?) : BaseVH(view) {
        init {
            itemView.findViewById<View>(R.id.mWriteCommentStubView)!!.setOnClickListener {
                if (!UserManager.isLogin()) {
                    LoginActivity.start(mContext as Activity)
                    return@setOnClickListener
                }
                WriteCommentDialog(bookId, mContext).show()
            }
        }

        override fun bindData(data: Any?) {
            if (data !is TitleData) return
            itemView.findViewById<TextView>(R.id.mCommentTitleNameTv)!!.run {
                text = data.mTitle
            }
        }
    }

    /**
     * Bound data for TitleVH, HotCommentTitleVH and NewCommentTitleVH. mTitle is also the key
     * passed to changeData.
     */
    inner class TitleData(var mTitle: String)

    /**
     * Tapping the row opens the full comment list for the current bookId.
     */
    inner class MoreCommentVH(itemView: View) : BaseVH(itemView), View.OnClickListener {

        override fun onClick(v: View?) {
            MoreCommentActivity.start(mContext as Activity, bookId)
        }

        init {
            itemView.setOnClickListener(this)
        }
    }
}
