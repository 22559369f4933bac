/*
 * Adapter for the search screen that mixes three row kinds in one list: autocomplete suggestions,
 * book entries, and an ad container registered under view type 2. Taps call back into the owning
 * SearchActivity. A suggestion with book_id 0 starts a search, and any other suggestion or a book
 * row opens the book detail page. Binding fills text and the cover image. It also colours the
 * first occurrence of searchWord in the suggestion or title. The caller must keep searchWord
 * current, because it is read at bind time and not when the data is set.
 */
package com.norvedex.waxs.page.search

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvedex.waxs.R
import com.norvedex.waxs.bean.Books
import com.norvedex.waxs.page.detail.BookDetailActivity
import com.norvedex.waxs.utils.ScrollListenerUtils
import com.norvedex.waxs.utils.ImageLoader

class SearchResultAdapter(val context: SearchActivity, data: List<SearchResultEntity>)
    : BaseMultiItemQuickAdapter<SearchResultEntity, BaseViewHolder>(data) {

    init {
        addItemType(SearchResultEntity.TYPE_WORD, R.layout.item_auto_complete)
        addItemType(SearchResultEntity.TYPE_BOOK, R.layout.item_book_info)
        // Type 2 has no branch in the click handler or in fillItem, so these rows receive no
        // binding and no click action from this adapter.
        addItemType(2, R.layout.layout_ad_container)

        setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as SearchResultEntity
            when (item.getItemType()) {
                SearchResultEntity.TYPE_WORD -> {
                    val name = item.wordBean?.name
                    if (name != null) {
                        val auto = item.wordBean
                        // A book_id of 0 marks a plain keyword suggestion. Any other id opens the
                        // detail page directly. For example, id 42 records the name, hides the
                        // keyboard and opens book 42.
                        if (auto !=null&&  auto.book_id == 0){
                            //start search
                            context.search(name, SearchActivity.FROM_SUGGESTION)
                        }else{
                            //jump to detail
                            context.recordSearchWord(name)
                            KeyboardUtils.hideSoftInput(context!!)
                            BookDetailActivity.start(context!!,item.wordBean?.book_id?:0, ScrollListenerUtils.SEARCH_HOT)
                        }

                    }
                }
                SearchResultEntity.TYPE_BOOK -> {
                    val book = item.book
                    if (book != null) {
                        BookDetailActivity.start(context!!,book.book_id, ScrollListenerUtils.SEARCH_HOT)
                    }
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: SearchResultEntity) {
        fillItem(helper, item)
    }

    var searchWord: String = ""
    /**
     * Dispatches on the holder's view type, which comes from the layouts registered in init.
     */
    protected fun fillItem(helper: BaseViewHolder, item: SearchResultEntity) {
        when (helper.itemViewType) {

            SearchResultEntity.TYPE_WORD -> {
                helper.setText(R.id.tvAuthor, "作者：" + item.wordBean?.author_name)
              val  wordBean = item.wordBean
                if (wordBean != null){
                    val text = wordBean.name
                    if (text != null){
                        highlightMatch(helper.getView(R.id.tv_auto_complete), text)
                    }

                }

            }

            SearchResultEntity.TYPE_BOOK -> {
                val bookInfoBean: Books.Book? = item.book
                if (bookInfoBean != null) {
                    helper.setText(R.id.tv_book_title, bookInfoBean.book_name)
                            .setText(R.id.tv_book_describe, bookInfoBean.book_brief)
                            .setText(R.id.tv_book_author, bookInfoBean.author_name)
                            .setText(R.id.tv_book_type, bookInfoBean.category_name)
                            .setText(R.id.tv_update_status, if (bookInfoBean.book_is_action) "完结" else "连载")
                    val view = helper.getView<ImageView>(R.id.iv_book_cover)
                    ImageLoader.loadImage(view, bookInfoBean.book_cover)
                    highlightMatch(helper.getView(R.id.tv_book_title), bookInfoBean.book_name)

                }
            }
        }
    }

    /**
     * Colours only the first match, case-sensitively. For example, "ABCAB" with searchWord "AB"
     * gets colour on characters 0 to 2 only. An empty searchWord always matches at index 0 with
     * zero length, so the text appears uncoloured. A null view makes this a no-op.
     */
    fun highlightMatch( view: TextView?, bookName: String) {
        if (bookName.contains(searchWord)) {
            val start =bookName.indexOf(searchWord)
            val span = SpannableString(bookName)
            span.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary)),
                start, start + searchWord.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            view?.setText(span)
        } else {
            view?.setText(bookName)
        }
    }

}
