/*
 * Shows a book's chapter catalog as a list for listening, highlighting the chapter being read
 * aloud and turning row taps into playback requests. setData replaces the whole list together with
 * the book id and the 1-based current chapter, and setCurrentChapter then moves the highlight by
 * redrawing only the old and new rows. Each view holder reads the adapter's currentChapter field
 * when it binds, so the highlight follows that shared value. A tap posts a SpeakEvent on the
 * default EventBus and shows the activity's loading indicator.
 */
package com.norvedex.waxs.page.read.listen

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.bean.BookCatalogs
import com.norvedex.waxs.bean.SpeakEvent
import org.greenrobot.eventbus.EventBus

class ListenBookAdapter(private val context: BaseActivity) : RecyclerView.Adapter<ListenBookAdapter.BookViewHolder>() {
    private val datas: MutableList<BookCatalogs.BookCatalog> = mutableListOf()
    /**
     * This is 1-based against adapter positions, so chapter 3 highlights the row at position 2.
     */
    private var currentChapter = 0
    private var bookId = 0
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    override fun onBindViewHolder(holder: BookViewHolder, position: Int) {
        holder.bindData(datas[position])
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder {
        return BookViewHolder(inflater.inflate(R.layout.lt_listen_book, parent, false))

    }

    fun setData(bookId: Int, currentChapter: Int, list: List<BookCatalogs.BookCatalog>) {
        this.datas.clear()
        this.datas.addAll(list)
        this.bookId = bookId
        this.currentChapter = currentChapter
        notifyDataSetChanged()
    }

    fun setCurrentChapter(currentChapter: Int) {
        // The old row is redrawn before the field changes and the new row after, so both rebind
        // against the new value; moving from 3 to 5 refreshes positions 2 and 4.
        notifyItemChanged(this.currentChapter - 1)
        this.currentChapter = currentChapter
        notifyItemChanged(currentChapter - 1)
    }

    /**
     * Matches each entry's index field against currentChapter instead of using currentChapter - 1.
     * It returns -1 for an empty list and 0 when no entry matches.
     */
    fun getCurrentPosition(): Int {
        if (datas.size == 0)
            return -1
        for (i in 0..(datas.size - 1)) {
            val index: Int? = datas[i].index
            if (index != null && index == currentChapter)
                return i
        }
        return 0
    }

    inner class BookViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!), View.OnClickListener {

        var itemData: BookCatalogs.BookCatalog? = null
        var catalogTv: TextView? = null
        var listenIcon: ImageView? = null

        init {
            this.catalogTv = itemView?.findViewById(R.id.tvTocItem)
            this.listenIcon = itemView?.findViewById(R.id.ivListen)
            itemView?.setOnClickListener(this)
        }

        fun bindData(item: BookCatalogs.BookCatalog?) {
            if (item != null) {
                itemData = item
                catalogTv?.text = item.chapter_name
                if (currentChapter - 1 == adapterPosition) {
                    listenIcon?.visibility = View.VISIBLE
                    catalogTv?.setTextColor(ContextCompat.getColor(this@ListenBookAdapter.context, R.color.colorPrimary))
                } else {
                    listenIcon?.visibility = View.GONE
                    catalogTv?.setTextColor(ContextCompat.getColor(this@ListenBookAdapter.context, R.color._A9A9A9))
                }
            }
        }

        override fun onClick(v: View?) {
            if (itemData != null) {
                // The tapped row is sent as a 1-based chapter number, so position 0 requests
                // chapter 1.
                EventBus.getDefault().post(SpeakEvent(101, adapterPosition + 1))
                context.showLoading(false)
            }
        }
    }
}
