/*
 * A RecyclerView adapter that lists cached books and offers a multi-select mode for batch
 * deletion, plus a per-row delete view. mData holds the rows shown, and mOperationData holds the
 * records picked while mOperationStatus is on. Each public mutation ends in notifyDataSetChanged,
 * so bindData redraws the selection icons from this shared state. Deleting drops the record from
 * the list and asks BookCacheRecordManager to remove its cache; for a negative bookId it also asks
 * ReadRecordManager to delete the read record. Taps that change the selection report the new count
 * to the optional OnSelectListener.
 */
package com.norvedex.waxs.page.bookcache

import android.animation.ObjectAnimator
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norvedex.waxs.R
import com.norvedex.waxs.bean.support.BookCacheRecord
import com.norvedex.waxs.manager.BookCacheRecordManager
import com.norvedex.waxs.manager.ReadRecordManager
import com.norvedex.waxs.utils.ImageLoader

class BookCacheAdapter(context: Context) : RecyclerView.Adapter<BookCacheAdapter.BookCacheViewHolder>(){

    /**
     * Rows in display order; onBindViewHolder indexes into it by adapter position.
     */
    private val mData: MutableList<BookCacheRecord> = ArrayList()
    /**
     * Selected records; contains and remove here go by BookCacheRecord equality, not by row
     * position.
     */
    private val mOperationData: MutableList<BookCacheRecord> = ArrayList()
    private var mOperationStatus = false
    private val mContext: Context
    private val mLayoutInflater: LayoutInflater
    private var mOnSelectListener: OnSelectListener? = null


    init {
        this.mContext = context
        mLayoutInflater = LayoutInflater.from(mContext)
    }

    /**
     * New data also leaves operation mode and empties the selection, so picks made on old records
     * cannot carry over. A null list simply empties the adapter.
     */
    fun setData(list : List<BookCacheRecord>?){
        mData.clear()
        list?.let {
            mData.addAll(it)
        }
        finishSelectOperation()
        notifyDataSetChanged()
    }

    /**
     * True only when operation mode is on and at least one record is picked.
     */
    fun hasDataToDelete() : Boolean = mOperationStatus && mOperationData.size > 0

    /**
     * Switching the mode off also clears the selection, while switching it on keeps any earlier
     * picks. Either way every row rebinds to show or hide its status icon.
     */
    var operationStatus: Boolean
        get() = mOperationStatus
        set(status) {
            mOperationStatus = status
            if (!mOperationStatus) {
                finishSelectOperation()
            }
            notifyDataSetChanged()
        }

    /**
     * containsAll on an empty mData returns true, so an empty list counts as all selected.
     */
    val isSelectedAll: Boolean
        get() = mOperationData.containsAll(mData)

    /**
     * Copies every current row into the selection without turning operation mode on or calling the
     * listener.
     */
    fun selectAll(){
        mOperationData.clear()
        mOperationData.addAll(mData)
        notifyDataSetChanged()
    }

    fun unselectAll() {
        mOperationData.clear()
        notifyDataSetChanged()
    }

    fun clearStatus(){
        finishSelectOperation()
        notifyDataSetChanged()
    }

    val selectedCount: Int
        get() = mOperationData.size

    /**
     * Resets the mode and selection without redrawing; each caller notifies afterwards.
     */
    private fun finishSelectOperation(){
        mOperationStatus = false
        mOperationData.clear()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookCacheViewHolder {
        val view = mLayoutInflater.inflate(R.layout.item_book_cache, parent, false)
        return BookCacheViewHolder(view)
    }

    override fun onBindViewHolder(holder: BookCacheViewHolder, position: Int) {
        holder.bindData(mData[position])
    }

    override fun getItemCount(): Int = mData.size

    /**
     * For each picked record this removes the row and its cache, and for a bookId below zero its
     * read record as well. It then leaves operation mode.
     */
    fun delete() {
        for (record in mOperationData) {
            mData.remove(record)
            BookCacheRecordManager.deleteCachedBook(record.bookId)
            if (record.bookId < 0){
                ReadRecordManager.getInstance().deleteRecord(record.bookId)
            }
        }
        finishSelectOperation()
        notifyDataSetChanged()
    }

    inner class BookCacheViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var mStatusIv : ImageView? = null
        var mBookCoverIv : ImageView? = null
        var mBookNameTv : TextView? = null
        var mCacheSizeTv : TextView? = null
        var mDeleteView : View? = null

        var mItemData: BookCacheRecord? = null

        init {
            mStatusIv = itemView.findViewById(R.id.iv_status)
            mBookCoverIv = itemView.findViewById(R.id.iv_book_cover)
            mBookNameTv = itemView.findViewById(R.id.tv_book_name)
            mCacheSizeTv = itemView.findViewById(R.id.tv_cache_size)
            mDeleteView = itemView.findViewById(R.id.tv_delete)

            itemView.setOnClickListener(this)
            mDeleteView?.setOnClickListener(this)
        }

        fun bindData(bookCacheInfo: BookCacheRecord) {
            this.mItemData = bookCacheInfo
            // Holders are reused, so this resets any sideways offset left from the previous row.
            this.itemView.scrollTo(0, 0)

            if (mOperationStatus) {
                mStatusIv?.visibility = View.VISIBLE
                // The icon shows whether this record is currently in the selection.
                if (mItemData != null && mOperationData.contains(mItemData)) {
                    mStatusIv?.setImageResource(R.drawable.cache_select)
                } else {
                    mStatusIv?.setImageResource(R.drawable.cache_unselect)
                }
            } else {
                mStatusIv?.visibility = View.GONE
            }

            ImageLoader.loadImage(mBookCoverIv, mItemData?.face_url)
            mBookNameTv?.text = mItemData?.book_name
            mCacheSizeTv?.text = mItemData?.size
        }

        /**
         * A row tap in operation mode toggles this record and reports the new count. Outside that
         * mode, a shifted row animates back to scrollX 0 over 200 ms.
         */
        override fun onClick(v: View?) {
            if (v == this.itemView) {
                if (mOperationStatus) {
                    if (mItemData != null) {
                        if (mOperationData.contains(mItemData)) {
                            mOperationData.remove(mItemData);
                        } else {
                            mOperationData.add(mItemData!!);
                        }
                        mOnSelectListener?.onSelectedCountChange(mOperationData.size)
                        notifyDataSetChanged()
                    }
                } else {
                    //如果有偏移量，则复位
                    if (itemView.scrollX != 0) {
                        // ObjectAnimator resolves the "ScrollX" name to the view's setScrollX
                        // method.
                        ObjectAnimator.ofInt(itemView, "ScrollX", itemView.scrollX, 0)
                            .setDuration(200)
                            .start()
                    }
                }
            } else if (v == mDeleteView) {
                // A single-row delete works in either mode. It also removes the record from the
                // selection so that selectedCount stays accurate. Unlike delete(), it keeps the
                // current mode and does not call the listener.
                if (mItemData != null) {
                    BookCacheRecordManager.deleteCachedBook(mItemData!!.bookId)
                    // As in delete(): a local book (negative id) loses its read record with its cache.
                    if (mItemData!!.bookId < 0) {
                        ReadRecordManager.getInstance().deleteRecord(mItemData!!.bookId)
                    }
                    mData.remove(mItemData)
                    mOperationData.remove(mItemData)
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    fun setOnEventListener(l: OnSelectListener) {
        this.mOnSelectListener = l
    }

    interface OnSelectListener {
        fun onSelectedCountChange(count: Int)
    }
}
