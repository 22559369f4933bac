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
     * Fixed section order: hot title, hot list in typeDataNoComment, new title, new list in
     * typeDataSimilar.
     */
    init {
        //写死布局
        mData.setData(typeDataHotComment, TitleData("最热书评"))
        mData.setData(typeDataNoComment, null)
        mData.setData(typeDataNewComment, TitleData("最新书评"))
        mData.setData(typeDataSimilar, null)

        // A span count of 1 lays rows out as a single column.
        mRv.layoutManager = GridLayoutManager(mContext, 1)
    }

    fun setHotComments(list: List<Comment>?) {
        // Hot comments go into the typeDataNoComment section set up in init.
        mData.setData<Comment>(typeDataNoComment, list)
        notifyDataSetChanged()
    }

    fun setNewComments(list: List<Comment>?) {
        mData.setData<Comment>(typeDataSimilar, list)
        notifyDataSetChanged()
    }

    fun addNewComments(list: List<Comment>?) {
        mData.addData<Comment>(typeDataSimilar, list)
        notifyDataSetChanged()
    }

    fun getLastCid(): Int?{
        // Takes the id of the last item in mData, which must be a Comment. Returns 0 when mData is
        // empty.
        var id: Int?
        if(mData.size()>0){
            val comment = mData.getItem(mData.size() - 1) as Comment
            id = comment.id
        }else{
            id=0
        }
        return id
    }

    override fun getItemViewType(position: Int): Int {

        return mData.getItemType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        //评论区根据typeData返回不同的holder
        return when (viewType) {
            typeDataHotComment -> HotTitleVH(mInflater.inflate(R.layout.view_comment_title, parent, false))
            typeDataNewComment -> NewTitleVH(mInflater.inflate(R.layout.view_comment_title, parent, false))
            // Both comment sections share one row layout; unknown types fall back to the footer.
            typeDataNoComment, typeDataSimilar -> CommentVH(mInflater.inflate(R.layout.item_comment, parent, false))
            else -> FooterVH(mInflater.inflate(R.layout.view_detail_footer, parent, false))
        }
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.bind(mData.getItem(position))
    }

    override fun getItemCount(): Int {
        return mData.size()
    }

    override fun showWriteBtnOnTitle() = false
}
