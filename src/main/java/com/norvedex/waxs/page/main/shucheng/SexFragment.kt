/*
 * Each instance shows one channel, picked by the gender argument, and stays registered on EventBus
 * from onCreate to onDestroy to hear batch-change and exposure events. onViewCreated puts the rows
 * on a 12-column grid whose span per row comes from spanSize, binds SexAdapter to entities and
 * loads the modules once. showModules flattens the modules through buildRows, then resets the
 * change pages and the exposure map before it redraws and logs the rows in view. changeBooks swaps
 * the book rows under a titleChange row for a fresh batch, and uploadBlockLog passes exposure
 * events on to the adapter.
 */
package com.norvedex.waxs.page.main.shucheng

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norvedex.waxs.StatEventNames
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.api.BookApi
import com.norvedex.waxs.bean.BlockBean
import com.norvedex.waxs.bean.ChangeBookEvent
import com.norvedex.waxs.bean.MultiBooksResp
import com.norvedex.waxs.bean.ShuChengResp
import com.norvedex.waxs.bean.ShuChengResult
import com.norvedex.waxs.bean.SrollUploadEvent
import com.norvedex.waxs.manager.AdManager
import com.norvedex.waxs.net.ResponseSubscriber
import com.norvedex.waxs.page.detail.BookDetailActivity
import com.norvedex.waxs.page.main.shucheng.ShuChengResultEntity.ItemType
import com.norvedex.waxs.utils.ScrollListenerUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One channel of the book city (the boys' or the girls' one): the channel's modules from
 * /book/city_channel_detail (channel_id "1" boys, "2" girls), drawn by [SexAdapter].
 * A tap on a book row opens the book's detail; a "换一换" title asks /book/types_change for the
 * module's next batch.
 */
class SexFragment : Fragment() {

    /** 1 boys, 0 girls (as PrefsManager.getUserSex). */
    private var gender = 1
    private val entities = ArrayList<ShuChengResultEntity>()
    /**
     * Null whenever the fragment has no view; showModules and the event handlers reach it only
     * through null checks.
     */
    private var adapter: SexAdapter? = null
    private var recyclerView: RecyclerView? = null
    /** Positions whose exposure was logged (see ScrollListenerUtils). */
    private val allMap = HashMap<Int, Int>()
    /** The last batch page asked for per module type id ("换一换"); the feed shows page 1. */
    private val changePages = HashMap<Int, Int>()
    /**
     * Keeps out a second channel request while one is running.
     */
    private var loading = false

    /** Goes in front of a module's statistics id: "201" boys, "202" girls. */
    fun statisticsPrefix(): String = if (gender == 1) "201" else "202"

    fun pageName(): String = if (gender == 1) "书城男生" else "书城女生"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to the boys' channel when the argument is missing.
        gender = arguments?.getInt(KEY_GENDER, 1) ?: 1
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rv = RecyclerView(inflater.context)
        rv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rv.setBackgroundColor(Color.WHITE)
        return rv
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = view as RecyclerView
        recyclerView = rv
        rv.layoutManager = GridLayoutManager(activity, SPAN_COUNT)
        val sexAdapter = SexAdapter(this, entities, gender)
        // The span comes from the row's type; a position outside entities maps to type 0 and so
        // takes the full width.
        sexAdapter.setSpanSizeLookup { _, position -> spanSize(entities.getOrNull(position)?.itemType ?: 0) }
        sexAdapter.bindToRecyclerView(rv)
        sexAdapter.setOnItemClickListener { _, _, position -> openBook(position) }
        adapter = sexAdapter
        ScrollListenerUtils.getInstance().scrollListener(rv, entities, allMap, statisticsPrefix())
        // Only the first view loads; a rebuilt view reuses the rows already held.
        if (entities.isEmpty()) {
            loadData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        recyclerView = null
        adapter = null
    }

    override fun onDestroy() {
        // Paired with the register in onCreate, so events keep arriving while only the view is
        // gone.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun loadData() {
        if (loading) return
        loading = true
        BookApi.getInstance().getShuChengList(if (gender == 1) CHANNEL_BOY else CHANNEL_GIRL)
                .subscribe(object : ResponseSubscriber<ShuChengResp?>() {
                    override fun onFinish(success: Boolean, resp: ShuChengResp?, throwable: Throwable?) {
                        loading = false
                        val modules = resp?.result
                        // On failure the rows shown before stay as they are.
                        if (success && modules != null) {
                            showModules(modules)
                        }
                    }
                })
    }

    private fun showModules(modules: List<ShuChengResult>) {
        val rows = buildRows(modules)
        entities.clear()
        entities.addAll(rows)
        // All rows are replaced, so the per-module change pages and the logged positions no longer
        // apply and are cleared.
        changePages.clear()
        allMap.clear()
        // Without a view the rows wait in entities, and the next onViewCreated binds them without
        // loading again.
        val sexAdapter = adapter ?: return
        sexAdapter.setCanLoad()
        sexAdapter.notifyDataSetChanged()
        recyclerView?.let { rv ->
            rv.post { ScrollListenerUtils.getInstance().uploadMultiLog(rv, entities, allMap, statisticsPrefix()) }
        }
    }

    /**
     * The rows of the feed. Block modules (banner, read, rank, hot list, editor, like) become a row
     * of their style, rank and hot list after a plain title, like after a title without "more";
     * book modules become a title ("换一换" for the styles bookInfo2 and bookInfoAlt), a row per
     * book and, for the list styles, a "more" row and a feed ad when one is at hand.
     */
    private fun buildRows(modules: List<ShuChengResult>): List<ShuChengResultEntity> {
        val rows = ArrayList<ShuChengResultEntity>()
        for (module in modules) {
            val blocks: List<BlockBean> = module.block ?: emptyList()
            // A module without a style shows its books as list rows.
            val moduleStyle = if (module.style == 0) ItemType.bookInfo() else module.style
            // Every row of a module carries the same module fields; typeId comes from the first
            // block, or 0 when there are none.
            fun row(type: Int) = ShuChengResultEntity(type).apply {
                title = module.module_name ?: ""
                tip = module.right_title ?: ""
                statisticsId = module.statistics_id ?: ""
                typeId = blocks.firstOrNull()?.type_id ?: 0
                style = moduleStyle
                result = module
            }
            when (moduleStyle) {
                ItemType.banner(), ItemType.read() -> {
                    // A banner or read module becomes a single row that holds all its blocks.
                    rows.add(row(moduleStyle).apply { blockMap[moduleStyle] = blocks })
                }
                ItemType.rank(), ItemType.recyclerView() -> {
                    // A plain recommend title, then one row holding all the blocks.
                    rows.add(row(ItemType.titleCommend()))
                    rows.add(row(moduleStyle).apply { blockMap[moduleStyle] = blocks })
                }
                ItemType.editor() -> rows.add(row(moduleStyle))
                ItemType.like() -> {
                    rows.add(row(ItemType.title()))
                    for (likeBlock in blocks) {
                        // One like row per block, each holding just that block.
                        rows.add(row(moduleStyle).apply { block = likeBlock })
                    }
                }
                ItemType.bookInfo1(), ItemType.bookInfo2(), ItemType.bookSmall(),
                ItemType.bookInfo(), ItemType.bookTop(), ItemType.bookInfoAlt() -> {
                    val books = blocks.flatMap { it.book_list ?: emptyList() }
                    // A book module with no books adds nothing, not even its title.
                    if (books.isEmpty()) continue
                    val change = moduleStyle == ItemType.bookInfo2() || moduleStyle == ItemType.bookInfoAlt()
                    // The titleChange row keeps style, typeId and title, the fields changeBooks
                    // matches an event against.
                    rows.add(row(if (change) ItemType.titleChange() else ItemType.title()))
                    books.forEachIndexed { index, moduleBook ->
                        rows.add(row(moduleStyle).apply {
                            book = moduleBook
                            // Every book row but the first shows a divider.
                            isShowDivider = index > 0
                        })
                    }
                    if (moduleStyle == ItemType.bookInfo() || moduleStyle == ItemType.bookInfoAlt()) {
                        rows.add(row(ItemType.more()))
                        // No ad when the fragment has no activity or popSCFeed has none.
                        val feedAd = activity?.let { AdManager.popSCFeed(it) }
                        if (feedAd != null) {
                            rows.add(row(ItemType.bookInfoAd()).apply { ad = feedAd })
                        }
                    }
                }
            }
        }
        if (rows.isNotEmpty()) {
            // The footer line only follows real content, so an empty feed stays empty.
            rows.add(ShuChengResultEntity(ItemType.footerBottomLine()))
        }
        return rows
    }

    private fun openBook(position: Int) {
        val item = entities.getOrNull(position) ?: return
        val book = item.book ?: return
        val activity = activity ?: return
        // The detail gets the channel prefix followed by the module's statistics id, for example
        // "201" and then the id in the boys' channel.
        BookDetailActivity.start(activity, book.book_id, statisticsPrefix() + item.statisticsId)
        XsApp.getInstance().trackEvent(StatEventNames.bookCityChannelBookClick, pageName() + "-" + item.title + "-" + book.book_name + "-" + book.book_id)
        XsApp.getInstance().trackEvent(StatEventNames.bookCityChannelColumnClick, pageName() + "-" + item.title)
    }

    /** "换一换" of a module: the next batch of its type replaces the books under its title. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeBooks(event: ChangeBookEvent) {
        // Only the first title that matches all four fields is used; if the title is gone after a
        // reload, or belongs to the other channel, no request is made.
        val titleRow = entities.firstOrNull {
            it.itemType == ItemType.titleChange() && it.typeId == event.typeId
                    && it.style == event.style && it.title == event.title
        } ?: return
        // Asks for as many books as are shown now, so the module keeps its size: 4 book rows ask
        // for count 4.
        val count = bookRowsAfter(titleRow).size
        if (count == 0) return
        // The first change of a type asks for page 2, since the feed shows page 1, then 3 and so
        // on, until showModules clears the pages.
        val page = (changePages[event.typeId] ?: 1) + 1
        val params = HashMap<String, String>()
        params["type_id"] = event.typeId.toString()
        params["count"] = count.toString()
        params["pn"] = page.toString()
        BookApi.getInstance().changeBookList(params)
                .subscribe(object : ResponseSubscriber<MultiBooksResp?>() {
                    override fun onFinish(success: Boolean, resp: MultiBooksResp?, throwable: Throwable?) {
                        val books = resp?.result
                        // A failed or empty answer changes nothing and leaves the page where it
                        // was, so the next tap asks for the same page.
                        if (!success || books == null || books.isEmpty()) return
                        // The feed may have been reloaded meanwhile; then the title is gone.
                        val titleIndex = entities.indexOf(titleRow)
                        if (titleIndex < 0) return
                        // The page is recorded only once the swap really happens.
                        changePages[event.typeId] = page
                        // Looked up again, because the rows may have changed while the request
                        // ran.
                        val old = bookRowsAfter(titleRow)
                        entities.removeAll(old)
                        // take(count) caps the batch; a shorter answer leaves the module with
                        // fewer books.
                        val fresh = books.take(count).mapIndexed { index, newBook ->
                            ShuChengResultEntity(titleRow.style).apply {
                                title = titleRow.title
                                tip = titleRow.tip
                                statisticsId = titleRow.statisticsId
                                typeId = titleRow.typeId
                                style = titleRow.style
                                result = titleRow.result
                                book = newBook
                                isShowDivider = index > 0
                            }
                        }
                        // The new rows go directly after the title, where the old ones were.
                        entities.addAll(titleIndex + 1, fresh)
                        adapter?.notifyDataSetChanged()
                    }
                })
    }

    private fun bookRowsAfter(titleRow: ShuChengResultEntity): List<ShuChengResultEntity> {
        val start = entities.indexOf(titleRow)
        if (start < 0) return emptyList()
        val rows = ArrayList<ShuChengResultEntity>()
        var i = start + 1
        // Stops at the first row that is not a book of the title's style, such as the more row, an
        // ad or the next title, so those rows stay in place.
        while (i < entities.size && entities[i].itemType == titleRow.style && entities[i].book != null) {
            rows.add(entities[i])
            i++
        }
        return rows
    }

    /** The hot list and the editor's pick log their own books once they scrolled into view. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun uploadBlockLog(event: SrollUploadEvent) {
        // Both channels hear the event; only the one on screen sent it.
        if (!userVisibleHint) return
        // Other item types are ignored.
        when (event.itemType) {
            ItemType.recyclerView() -> adapter?.uploadCommendLog()
            ItemType.editor() -> adapter?.uploadEditorLog()
        }
    }

    companion object {
        private const val KEY_GENDER = "gender"
        private const val CHANNEL_BOY = "1"
        private const val CHANNEL_GIRL = "2"

        /** Grid columns: covers take 3 (four a row) or 4 (three a row), other rows all 12. */
        private const val SPAN_COUNT = 12

        fun newInstance(gender: Int): SexFragment {
            val fragment = SexFragment()
            // The gender goes into the arguments, which the framework restores with the fragment,
            // so onCreate reads it again after recreation.
            fragment.arguments = Bundle().apply { putInt(KEY_GENDER, gender) }
            return fragment
        }

        private fun spanSize(itemType: Int): Int = when (itemType) {
            ItemType.bookInfo1(), ItemType.bookSmall() -> 3
            ItemType.bookInfo2(), ItemType.bookTop() -> 4
            else -> SPAN_COUNT
        }
    }
}
