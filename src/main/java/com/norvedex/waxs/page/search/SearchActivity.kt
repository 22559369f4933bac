/*
 * Runs the search screen as three states sharing one result list: home (hot words and history),
 * suggestions for the typed text, and pages of books for a sent word. Typing goes through the text
 * watcher to showHome or suggest. Sending goes through search, which records and reports the word,
 * resets the paging fields and loads page 1; reaching the list's end loads the next page. Every
 * answer is checked against searchWord or suggestKeyword, so an answer for text that is no longer
 * current is dropped.
 */
package com.norvedex.waxs.page.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvedex.waxs.BaseActivity
import com.norvedex.waxs.R
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.BaseBean
import com.norvedex.waxs.bean.SearchResultResp
import com.norvedex.waxs.bean.WordsResp
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.utils.AppUtils
import com.norvedex.waxs.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_search.*

/**
 * The search page. With an empty box it shows the hot words and the search history; while
 * typing, the server's suggestions; after a search, the books found (more pages as the list is
 * scrolled to its end), each opening its detail page.
 *
 * Opened with a keyword, it searches it at once; with isHint the keyword only stands in the box
 * as its hint and is searched when the box is sent empty.
 */
class SearchActivity : BaseActivity() {

    companion object {
        private const val EXTRA_KEYWORD = "KEYWORD"
        private const val EXTRA_FROM = "FROM"
        private const val EXTRA_IS_HINT = "IS_HINT"

        /** Where a search came from: typed and sent. */
        const val FROM_INPUT = 1
        /** A hot word tapped. */
        const val FROM_HOT_WORD = 2
        /** A word of the search history tapped. */
        const val FROM_HISTORY = 3
        /** A suggestion word tapped (SearchResultAdapter). */
        const val FROM_SUGGESTION = 4
        /** The keyword the opening page handed over. */
        const val FROM_PAGE = 5

        /**
         * The history is a JSON list of strings in its own preferences file, newest first, holding
         * at most HISTORY_MAX words.
         */
        private const val HISTORY_PREFS = "search_history"
        private const val HISTORY_KEY = "words"
        private const val HISTORY_MAX = 10

        /**
         * @param keyword searched at once, or with isHint only shown as the box's hint
         * @param from where the search comes from (reported with the search)
         */
        @JvmStatic
        fun start(activity: Activity, keyword: String? = null, from: Int = FROM_PAGE, isHint: Boolean = false) {
            activity.startActivity(Intent(activity, SearchActivity::class.java)
                    .putExtra(EXTRA_KEYWORD, keyword)
                    .putExtra(EXTRA_FROM, from)
                    .putExtra(EXTRA_IS_HINT, isHint))
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

    private var startKeyword = ""
    private var startFrom = FROM_PAGE
    /** The keyword standing in the box as its hint ("" for none). */
    private var hintKeyword = ""

    private lateinit var resultAdapter: SearchResultAdapter
    private val hotWordAdapter = WordAdapter { search(it, FROM_HOT_WORD) }
    private val historyAdapter = WordAdapter { search(it, FROM_HISTORY) }

    /** The text whose suggestions are awaited; null once a search replaced them. */
    private var suggestKeyword: String? = null
    /** Set while the box's text is set by the page, so no suggestions are asked for. */
    private var settingText = false

    /** The word of the results shown, its last page loaded, and whether more may follow. */
    private var searchWord = ""
    // page is 0 before the first page arrives; loading blocks a second request while one for the
    // current word is still out.
    private var page = 0
    private var hasMore = false
    private var loading = false

    override fun getPageName(): String {
        return "搜索页面"
    }

    override fun getLayoutId(): Int {
        // The extras are read here so startKeyword and hintKeyword are set for configViews and
        // initDatas; a keyword of only spaces trims to empty and counts as none.
        startKeyword = intent.getStringExtra(EXTRA_KEYWORD)?.trim() ?: ""
        startFrom = intent.getIntExtra(EXTRA_FROM, FROM_PAGE)
        // With isHint the same trimmed keyword becomes the hint, and initDatas then does not
        // search it.
        if (intent.getBooleanExtra(EXTRA_IS_HINT, false)) hintKeyword = startKeyword
        return R.layout.activity_search
    }

    override fun configViews() {
        mSearchBackIv.setOnClickListener { finish() }
        if (hintKeyword.isNotEmpty()) mSearchEt.hint = hintKeyword

        resultAdapter = SearchResultAdapter(this, mutableListOf())
        mSearchRv.layoutManager = LinearLayoutManager(this)
        mSearchRv.adapter = resultAdapter
        mSearchRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dy > 0 means the list moved toward its end and canScrollVertically(1) false
                // means nothing is left below; loadMore filters out repeated calls.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) loadMore()
            }
        })

        mHotWordsRv.layoutManager = GridLayoutManager(this, 2)
        mHotWordsRv.isNestedScrollingEnabled = false
        mHotWordsRv.adapter = hotWordAdapter
        mHistoryRv.layoutManager = LinearLayoutManager(this)
        mHistoryRv.isNestedScrollingEnabled = false
        mHistoryRv.adapter = historyAdapter
        // Saving an empty list and reloading hides the history section, since showHistory shows it
        // only when it has words.
        mHistoryClearTv.setOnClickListener {
            saveHistory(emptyList())
            showHistory()
        }

        mSearchTv.setOnClickListener { searchInput() }
        mSearchEt.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchInput()
                true
            } else false
        }
        mSearchEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Without this guard, the setText in search would reach suggest, clear searchWord
                // and drop the results it is loading.
                if (settingText) return
                val text = s?.toString()?.trim() ?: ""
                // Clearing the box goes back to home and stops any paging; any other text asks for
                // suggestions.
                if (text.isEmpty()) showHome() else suggest(text)
            }
        })
    }

    override fun initDatas() {
        // Hot words come from the app's init data; null and empty names are dropped, and with none
        // left the section is hidden.
        val hotWords = XsApp.getInstance().sysInitBean?.hot_info?.mapNotNull { it.name }?.filter { it.isNotEmpty() }
        hotWordAdapter.setWords(hotWords ?: emptyList())
        mHotWordsLl.visibility = if (hotWords.isNullOrEmpty()) View.GONE else View.VISIBLE
        showHistory()
        // The start keyword is reported with startFrom, the code the opening page handed over.
        if (startKeyword.isNotEmpty() && hintKeyword.isEmpty()) {
            search(startKeyword, startFrom)
        } else {
            showHome()
        }
    }

    /**
     * Sends the box: its text, or when empty the hint keyword; with neither nothing is searched.
     */
    private fun searchInput() {
        val text = mSearchEt.text.toString().trim()
        when {
            text.isNotEmpty() -> search(text, FROM_INPUT)
            // An empty box searches the hint, reported with the opening page's code rather than
            // FROM_INPUT.
            hintKeyword.isNotEmpty() -> search(hintKeyword, startFrom)
            else -> ToastUtil.show("请输入搜索内容")
        }
    }

    /**
     * Searches the word (recorded in the history) and shows the first page of books found.
     *
     * @param from where the search comes from: FROM_INPUT, FROM_HOT_WORD, ... or the opening
     * page's own code
     */
    fun search(word: String, from: Int) {
        val keyword = word.trim()
        if (keyword.isEmpty()) {
            ToastUtil.show("请输入搜索内容")
            return
        }
        // Clearing suggestKeyword makes a late suggestion answer fail its check in suggest, so it
        // cannot replace the results.
        suggestKeyword = null
        // The watcher runs inside setText, so resetting the flag right after the call is enough.
        settingText = true
        mSearchEt.setText(keyword)
        mSearchEt.setSelection(keyword.length)
        settingText = false
        KeyboardUtils.hideSoftInput(this)
        recordSearchWord(keyword)
        reportSearch(keyword, from)

        searchWord = keyword
        // loading is reset because a request for the previous word may still be out, and its
        // onFinish clears loading only for the word it was made for.
        page = 0
        hasMore = true
        loading = false
        resultAdapter.searchWord = keyword
        // The list is emptied before page 1 arrives, so the old word's rows never show under the
        // new word.
        resultAdapter.setNewData(mutableListOf())
        loadPage(1)
    }

    private fun loadMore() {
        // No paging while suggestions or home are shown (both clear searchWord), after an empty
        // page, during a request, or while the empty notice hides the list.
        if (searchWord.isEmpty() || !hasMore || loading || mSearchRv.visibility != View.VISIBLE) return
        loadPage(page + 1)
    }

    private fun loadPage(pn: Int) {
        // The word is captured so each callback can tell whether a newer search or the suggestions
        // have since taken over.
        val keyword = searchWord
        loading = true
        if (pn == 1) showLoading()
        BookApi.getInstance().search(keyword, pn).subscribe(object : ResponseSubscriber<SearchResultResp>() {
            override fun onSuccess(resp: SearchResultResp?) {
                // A newer search has replaced this one.
                if (keyword != searchWord) return
                // A failed first page shows the empty notice; a failed later page keeps the rows,
                // page and hasMore, so scrolling to the end again retries it.
                if (resp == null || !AppUtils.isSuccess(resp.code)) {
                    ToastUtil.show(resp?.message ?: "搜索失败")
                    if (pn == 1) showResults(true)
                    return
                }
                val books = resp.result ?: emptyList()
                page = pn
                // Only an empty page ends paging: after pages of 20, 20 and 5 books, page 4 is
                // still requested and, coming back empty, sets hasMore false.
                hasMore = books.isNotEmpty()
                val rows = books.map { SearchResultEntity(it) }
                if (pn == 1) {
                    resultAdapter.setNewData(rows.toMutableList())
                    showResults(rows.isEmpty())
                } else {
                    resultAdapter.addData(rows)
                }
            }

            override fun onFail(message: String?) {
                if (keyword != searchWord) return
                ToastUtil.show(message)
                if (pn == 1) showResults(true)
            }

            override fun onFinish(success: Boolean, resp: SearchResultResp?, throwable: Throwable?) {
                // loading belongs to the current word, so an old request that ends must not clear
                // a newer one's flag; the first page's spinner is hidden either way.
                if (keyword == searchWord) loading = false
                if (pn == 1) hideLoading()
            }
        })
    }

    /**
     * Asks for the suggestions of the text being typed; only the answer for the box's current
     * text is shown.
     */
    private fun suggest(text: String) {
        // Clearing searchWord stops paging and makes any outstanding search answer be dropped, so
        // it cannot overwrite the suggestions.
        suggestKeyword = text
        searchWord = ""
        BookApi.getInstance().getAutocompletes(text).subscribe(object : ResponseSubscriber<WordsResp>() {
            override fun onSuccess(resp: WordsResp?) {
                // Only the answer for the latest typed text is shown; a failed or stale answer
                // leaves the list as it was.
                if (text != suggestKeyword || resp == null || !AppUtils.isSuccess(resp.code)) return
                val rows = (resp.result ?: emptyList()).filter { !TextUtils.isEmpty(it.name) }.map { SearchResultEntity(it) }
                resultAdapter.searchWord = text
                resultAdapter.setNewData(rows.toMutableList())
                // An empty suggestion list still shows the list view, not the empty notice.
                showResults(false)
            }
        })
    }

    /**
     * Puts the word first in the search history (once), which keeps the last HISTORY_MAX words.
     */
    fun recordSearchWord(word: String) {
        val keyword = word.trim()
        if (keyword.isEmpty()) return
        val words = loadHistory().toMutableList()
        // Removing before inserting keeps each word once: history [a, b, c] and a search for b
        // gives [b, a, c]; an eleventh distinct word drops the oldest.
        words.remove(keyword)
        words.add(0, keyword)
        saveHistory(words.take(HISTORY_MAX))
        showHistory()
    }

    private fun reportSearch(keyword: String, from: Int) {
        // The answer to the log request is not used; the source code is sent as a string under
        // type.
        BookApi.getInstance()
                .getSearchLog(mapOf("kw" to keyword, "type" to from.toString()))
                .subscribe(ResponseSubscriber<BaseBean>())
    }

    private fun showHome() {
        // Both keys are cleared so that late suggestion or search answers are dropped while home
        // is shown.
        suggestKeyword = null
        searchWord = ""
        mSearchHomeSv.visibility = View.VISIBLE
        mSearchRv.visibility = View.GONE
        mSearchEmptyTv.visibility = View.GONE
    }

    private fun showResults(empty: Boolean) {
        mSearchHomeSv.visibility = View.GONE
        mSearchRv.visibility = if (empty) View.GONE else View.VISIBLE
        mSearchEmptyTv.visibility = if (empty) View.VISIBLE else View.GONE
    }

    private fun showHistory() {
        val words = loadHistory()
        historyAdapter.setWords(words)
        mHistoryLl.visibility = if (words.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun loadHistory(): List<String> {
        // A missing value, unreadable JSON (Gson throws a RuntimeException subclass) or a JSON
        // null each give an empty history.
        val json = getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE).getString(HISTORY_KEY, null)
                ?: return emptyList()
        return try {
            Gson().fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type) ?: emptyList()
        } catch (e: RuntimeException) {
            emptyList()
        }
    }

    private fun saveHistory(words: List<String>) {
        // apply writes to disk in the background, but later reads in this process already see the
        // new list.
        getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE).edit()
                .putString(HISTORY_KEY, Gson().toJson(words))
                .apply()
    }

    override fun finish() {
        KeyboardUtils.hideSoftInput(this)
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    /**
     * The words of the start page (hot words, history); a tap hands the word on.
     */
    private class WordAdapter(private val onWord: (String) -> Unit) : RecyclerView.Adapter<WordAdapter.WordVH>() {
        private val words = mutableListOf<String>()

        /**
         * The words are copied, so later changes to the caller's list do not reach the adapter
         * until setWords runs again.
         */
        fun setWords(list: List<String>) {
            words.clear()
            words.addAll(list)
            notifyDataSetChanged()
        }

        override fun getItemCount() = words.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordVH {
            return WordVH(LayoutInflater.from(parent.context).inflate(R.layout.item_search_word, parent, false) as TextView)
        }

        override fun onBindViewHolder(holder: WordVH, position: Int) {
            holder.textView.text = words[position]
        }

        inner class WordVH(val textView: TextView) : RecyclerView.ViewHolder(textView) {
            init {
                textView.setOnClickListener {
                    // adapterPosition is NO_POSITION while the row is being removed or after a
                    // data change before the next layout; such taps are ignored.
                    val position = adapterPosition
                    if (position != RecyclerView.NO_POSITION) onWord(words[position])
                }
            }
        }
    }
}
