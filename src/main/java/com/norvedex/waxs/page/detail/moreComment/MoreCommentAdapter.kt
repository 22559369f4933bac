/*
 * Lays out a fixed four-section list: a hot title row, the hot comments, a newest title row and
 * the newest comments. The activity fills these sections through setHotComments, setNewComments
 * and addNewComments. Each of these calls notifyDataSetChanged, so all rows are rebound. Section
 * types also serve as view types, so the holder for each position follows from the section it sits
 * in. getLastCid reads the newest section to give the activity its paging cursor.
 */
package com.norvedex.waxs.page.detail.moreComment

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.norvedex.waxs.R
import com.norvedex.waxs.bean.Comment
import com.norvedex.waxs.page.detail.BaseCommentAdapter

class MoreCommentAdapter(mContext: Context, bookId: Int, mRv: RecyclerView) : BaseCommentAdapter(mContext, bookId, mRv) {

    /**
     * Fixed section order: hot title, hot list in TYPE_DATA_NO_COMMENT, new title, new list in
     * TYPE_DATA_SIMILAR.
     */
    init {
        //写死布局
        mData.putSection(TYPE_DATA_HOT_COMMENT, TitleData("最热书评"))
        mData.putSection(TYPE_DATA_NO_COMMENT, null)
        mData.putSection(TYPE_DATA_NEW_COMMENT, TitleData("最新书评"))
        mData.putSection(TYPE_DATA_SIMILAR, null)

        // A one-column grid, so every row spans the full width.
        mRv.layoutManager = GridLayoutManager(mContext, 1)
    }

    fun setHotComments(list: List<Comment>?) {
        // Hot comments go into the TYPE_DATA_NO_COMMENT section set up in init.
        mData.putSection(TYPE_DATA_NO_COMMENT, list)
        notifyDataSetChanged()
    }

    fun setNewComments(list: List<Comment>?) {
        // Replaces the whole newest section; the activity calls this when the cursor is 0.
        mData.putSection(TYPE_DATA_SIMILAR, list)
        notifyDataSetChanged()
    }

    fun addNewComments(list: List<Comment>?) {
        // Appends a page at the end, so the next getLastCid returns the id of the new last item.
        mData.addData<Comment>(TYPE_DATA_SIMILAR, list)
        notifyDataSetChanged()
    }

    fun getLastCid(): Int?{
        // Takes the id of the last comment of the newest list. Returns 0 when that list is empty.
        var id: Int?
        val newComments = mData.getSection(TYPE_DATA_SIMILAR)
        if(newComments != null && newComments.size>0){
            // Example: ids [30, 22, 15] yield 15. Each item is cast to Comment, so this section
            // must hold only Comment objects.
            val comment = newComments[newComments.size - 1] as Comment
            id = comment.id
        }else{
            id=0
        }
        return id
    }

    override fun getItemViewType(position: Int): Int {

        return mData.getSectionType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        //评论区根据typeData返回不同的holder
        return when (viewType) {
            // The two title types share one layout. Both comment sections use item_comment, and
            // any other type gets the footer holder.
            TYPE_DATA_HOT_COMMENT -> HotCommentTitleVH(mLayoutInflater.inflate(R.layout.view_comment_title, parent, false))
            TYPE_DATA_NEW_COMMENT -> NewCommentTitleVH(mLayoutInflater.inflate(R.layout.view_comment_title, parent, false))
            TYPE_DATA_NO_COMMENT, TYPE_DATA_SIMILAR -> CommentVH(mLayoutInflater.inflate(R.layout.item_comment, parent, false))
            else -> FooterVH(mLayoutInflater.inflate(R.layout.view_detail_footer, parent, false))
        }
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.bindData(mData.getItem(position))
    }

    override fun getItemCount(): Int {
        return mData.size()
    }

    override fun showWriteBtnOnTitle() = false
}
