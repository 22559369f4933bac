/*
 * Feeds the book detail list from a sectioned store, mData, inherited from BaseCommentAdapter. The
 * init block registers every section once, and each setter later fills or clears only its own
 * sections before a full notifyDataSetChanged. The view type and the bound item both come from
 * mData by position, so the span lookup, the holders and the binding agree. Both book lists are
 * kept whole in this adapter, and only their first BATCH entries go into the store. changeData
 * calls loopList on a kept list and shows it again.
 */
package com.norvedex.waxs.page.detail

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.norvedex.waxs.R
import com.norvedex.waxs.bean.Books
import com.norvedex.waxs.bean.Comment

/**
 * The list of the book detail page, in this order: the book's header (a view the activity binds),
 * the hot comments (or a "no comment" row), the row that opens all comments, "猜你喜欢" and
 * "大家都在看" (three books each, "换一批" turning to the next three), and the end row.
 * Book sections without books are not shown.
 */
class BookDetailAdapter(context: Context, bookId: Int, rv: RecyclerView, private val headerView: View)
    : BaseCommentAdapter(context, bookId, rv) {

    /**
     * These hold the full lists as delivered, so changeData can move through them. The store only
     * receives the first BATCH of each, through showBooks.
     */
    private val similarBooks = mutableListOf<Books.Book>()
    private val allLookBooks = mutableListOf<Books.Book>()

    /**
     * Every section type is registered here in the order the page lists them. The setters later
     * only refill or clear these same types.
     */
    init {
        mData.putSection(TYPE_HEADER, HeaderData())
        mData.putSection(TYPE_HOT_TITLE_COMMENT, TitleData(TITLE_HOT_COMMENT))
        // The list starts without hot comments, and the "no comment" row stays until
        // setHotComments gets a non-empty list.
        mData.putSection(TYPE_DATA_HOT_COMMENT, null)
        mData.putSection(TYPE_DATA_NO_COMMENT, NoCommentData())
        mData.putSection(TYPE_FOOTER_COMMENT, MORE_COMMENT)
        // The book sections and the end row start empty, and showBooks fills them once book lists
        // arrive.
        mData.putSection(TYPE_TITLE_SIMILAR, null)
        mData.putSection(TYPE_DATA_SIMILAR, null)
        mData.putSection(TYPE_TITLE_ALL_LOOK, null)
        mData.putSection(TYPE_DATA_ALL_LOOK, null)
        mData.putSection(TYPE_FOOTER_ALL_LOOK, null)

        // Books share a row three at a time; every other row takes the whole width.
        val layoutManager = GridLayoutManager(context, SPAN)
        // The span is looked up through getItemViewType, so it follows whatever section the store
        // puts at each position.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val type = getItemViewType(position)
                return if (type == TYPE_DATA_SIMILAR || type == TYPE_DATA_ALL_LOOK) 1 else SPAN
            }
        }
        // The adapter installs its own layout manager on rv and replaces any set before, because
        // the span lookup depends on this adapter's view types.
        rv.layoutManager = layoutManager
    }

    /**
     * The hot comments; none shows the "no comment" row instead.
     */
    fun setHotComments(list: List<Comment>?) {
        // The list is put as given, null or empty included. Whether a row appears then depends on
        // the no-comment section toggled below.
        mData.putSection(TYPE_DATA_HOT_COMMENT, list)
        if (list.isNullOrEmpty()) {
            mData.putSection(TYPE_DATA_NO_COMMENT, NoCommentData())
        } else {
            mData.clearSection(TYPE_DATA_NO_COMMENT)
        }
        notifyDataSetChanged()
    }

    fun setSimilarBooks(list: List<Books.Book>?) {
        // The caller's list is copied into similarBooks. Null or empty leaves it empty, which
        // makes showBooks hide the section.
        similarBooks.clear()
        list?.let { similarBooks.addAll(it) }
        showBooks(TYPE_TITLE_SIMILAR, TITLE_SIMILAR, TYPE_DATA_SIMILAR, similarBooks)
    }

    /**
     * Same as setSimilarBooks, for the "大家都在看" section.
     */
    fun setAllLookBooks(list: List<Books.Book>?) {
        allLookBooks.clear()
        list?.let { allLookBooks.addAll(it) }
        showBooks(TYPE_TITLE_ALL_LOOK, TITLE_ALL_LOOK, TYPE_DATA_ALL_LOOK, allLookBooks)
    }

    /**
     * "换一批": the section shows the next three books of its list.
     */
    override fun changeData(title: String) {
        // These match the titles this adapter hands to DataVH. Any other title changes nothing.
        when (title) {
            TITLE_SIMILAR -> {
                loopList(similarBooks, BATCH)
                showBooks(TYPE_TITLE_SIMILAR, TITLE_SIMILAR, TYPE_DATA_SIMILAR, similarBooks)
            }
            TITLE_ALL_LOOK -> {
                loopList(allLookBooks, BATCH)
                showBooks(TYPE_TITLE_ALL_LOOK, TITLE_ALL_LOOK, TYPE_DATA_ALL_LOOK, allLookBooks)
            }
        }
    }

    /**
     * Shows the title plus the first BATCH books, or neither when the list is empty. Example: with
     * 7 books, books 0 to 2 show; with 2 books, take returns both and the row is short.
     */
    private fun showBooks(titleType: Int, title: String, dataType: Int, books: List<Books.Book>) {
        if (books.isEmpty()) {
            mData.clearSection(titleType)
            mData.clearSection(dataType)
        } else {
            mData.putSection(titleType, TitleData(title))
            mData.putSection(dataType, books.take(BATCH))
        }
        // The end row depends on both lists, so it is recomputed whichever section changed. It
        // stays while either list has books.
        if (similarBooks.isEmpty() && allLookBooks.isEmpty()) {
            mData.clearSection(TYPE_FOOTER_ALL_LOOK)
        } else {
            mData.putSection(TYPE_FOOTER_ALL_LOOK, FOOTER)
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int = mData.getSectionType(position)

    override fun getItemCount(): Int = mData.size()

    /**
     * Any type not listed, TYPE_FOOTER_ALL_LOOK included, falls through to FooterVH.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        return when (viewType) {
            TYPE_HEADER -> {
                // The one header view can only be in one row.
                (headerView.parent as? ViewGroup)?.removeView(headerView)
                // The header view arrives with whatever layout params its old parent gave it, and
                // RecyclerView needs its own LayoutParams type.
                headerView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                HeaderVH(headerView)
            }
            TYPE_HOT_TITLE_COMMENT -> HotCommentTitleVH(mLayoutInflater.inflate(R.layout.view_comment_title, parent, false))
            TYPE_DATA_HOT_COMMENT -> CommentVH(mLayoutInflater.inflate(R.layout.item_comment, parent, false))
            TYPE_DATA_NO_COMMENT -> NoCommentVH(mLayoutInflater.inflate(R.layout.item_detail_no_comment, parent, false))
            TYPE_FOOTER_COMMENT -> MoreCommentVH(mLayoutInflater.inflate(R.layout.item_detail_more_comment, parent, false))
            TYPE_TITLE_SIMILAR, TYPE_TITLE_ALL_LOOK -> TitleVH(mLayoutInflater.inflate(R.layout.item_detail_title, parent, false))
            // Both book sections share one layout, and the title passed tells the holder which
            // section it belongs to.
            TYPE_DATA_SIMILAR -> DataVH(mLayoutInflater.inflate(R.layout.item_detail_book, parent, false), TITLE_SIMILAR)
            TYPE_DATA_ALL_LOOK -> DataVH(mLayoutInflater.inflate(R.layout.item_detail_book, parent, false), TITLE_ALL_LOOK)
            else -> FooterVH(mLayoutInflater.inflate(R.layout.view_detail_footer, parent, false))
        }
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        // The holder gets the stored item for this position, and the type of that item follows the
        // position's section.
        holder.bindData(mData.getItem(position))
    }

    companion object {
        const val TITLE_HOT_COMMENT = "热门书评"
        const val TITLE_SIMILAR = "猜你喜欢"
        const val TITLE_ALL_LOOK = "大家都在看"
        /**
         * This is how many books a section shows at once, and the same count is passed to
         * loopList.
         */
        private const val BATCH = 3
        /**
         * These are marker items for rows that carry no data of their own.
         */
        private const val MORE_COMMENT = "more_comment"
        private const val FOOTER = "footer"
    }
}
