/*
 * Renders the multi-type list of a book-city channel page for a SexFragment. The init block maps
 * each ShuChengResultEntity item type to a layout, and convert routes each row to one binder by
 * itemType. Each binder reads its data from the entity's blockMap, book, block, result or ad.
 * Clicks open a book detail, zone or banner target, always passing fragment.statisticsPrefix()
 * plus the row's statistics id, and most also record a column-click event. The hot-recommendation
 * and editor rows build nested horizontal lists only once, keep them in fields until setCanLoad
 * clears their load flags, and uploadCommendLog and uploadEditorLog report exposure of those
 * lists' visible books. Ad rows are registered with the ad SDK, and their show and click logs are
 * sent once per entity through pending flags on the entity.
 */
package com.norvedex.waxs.page.main.shucheng

import android.app.Activity
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvedex.waxs.R
import com.norvedex.waxs.StatEventNames
import com.norvedex.waxs.XsApp
import com.norvedex.waxs.bean.Books
import com.norvedex.waxs.bean.ShuChengResult
import com.norvedex.waxs.commonViews.UpView
import com.norvedex.waxs.manager.EventPoster
import com.norvedex.waxs.page.detail.BookDetailActivity
import com.norvedex.waxs.page.search.flowlayout.FlowLayout
import com.norvedex.waxs.page.search.flowlayout.TagAdapter
import com.norvedex.waxs.page.search.flowlayout.TagFlowLayout
import com.norvedex.waxs.page.zone.ZoneActivity
import com.norvedex.waxs.utils.AdLogger
import com.norvedex.waxs.utils.AppUtils
import com.norvedex.waxs.utils.Logger
import com.norvedex.waxs.utils.ScrollListenerUtils
import com.norvedex.waxs.utils.SpaceDecoration
import com.norvedex.waxs.utils.ImageLoader
import com.stx.xhb.xbanner.XBanner
import com.stx.xhb.xbanner.transformers.Transformer

class SexAdapter(val fragment: SexFragment, data: List<ShuChengResultEntity>, val gender: Int) :
    BaseMultiItemQuickAdapter<ShuChengResultEntity, BaseViewHolder>(data) {
    /**
     * Host activity used for starting screens, building views and nested layout managers; the init
     * cast throws if fragment.activity is null when the adapter is constructed.
     */
    var activity: Activity

    init {
        activity = fragment.activity as Activity
        // Each item type handled in convert is registered here with its layout; bookInfo and
        // bookInfoAlt share item_book_info and the same binder, so they differ only in type id.
        addItemType(ShuChengResultEntity.ItemType.banner(), R.layout.item_sc_banner)
        addItemType(ShuChengResultEntity.ItemType.read(), R.layout.item_sc_read)
        addItemType(ShuChengResultEntity.ItemType.rank(), R.layout.item_sc_rank)
        addItemType(ShuChengResultEntity.ItemType.title(), R.layout.item_sc_title)
        addItemType(ShuChengResultEntity.ItemType.titleChange(), R.layout.item_sc_title_change)
        addItemType(ShuChengResultEntity.ItemType.titleCommend(), R.layout.item_sc_title_commend)
        addItemType(ShuChengResultEntity.ItemType.bookInfo1(), R.layout.item_book_info1)
        addItemType(ShuChengResultEntity.ItemType.bookInfo2(), R.layout.item_book_info2)
        addItemType(ShuChengResultEntity.ItemType.bookSmall(), R.layout.item_book_small)
        addItemType(ShuChengResultEntity.ItemType.bookInfo(), R.layout.item_book_info)
        addItemType(ShuChengResultEntity.ItemType.bookTop(), R.layout.item_book_top)
        addItemType(ShuChengResultEntity.ItemType.bookInfoAlt(), R.layout.item_book_info)
        addItemType(ShuChengResultEntity.ItemType.footerBottomLine(), R.layout.view_footer_bottomline)
        addItemType(ShuChengResultEntity.ItemType.bookInfoAd(), R.layout.lt_book_info_ad)
        addItemType(ShuChengResultEntity.ItemType.recyclerView(), R.layout.view_recyclerview_norefresh)
        addItemType(ShuChengResultEntity.ItemType.editor(), R.layout.item_sc_editor)
        addItemType(ShuChengResultEntity.ItemType.like(), R.layout.item_sc_like)
        addItemType(ShuChengResultEntity.ItemType.more(), R.layout.item_sc_more)
    }

    override fun convert(helper: BaseViewHolder, item: ShuChengResultEntity) {
        // The when has no else branch, so a row whose itemType matches none of these cases is left
        // unbound.
        when (item.itemType) {
            ShuChengResultEntity.ItemType.banner() -> setBanner(helper, item)
            ShuChengResultEntity.ItemType.read() -> setRead(helper, item)
            ShuChengResultEntity.ItemType.rank() -> setRank(helper, item)
            ShuChengResultEntity.ItemType.recyclerView() -> {//热门推荐
                setCommend(helper, item)
            }
            ShuChengResultEntity.ItemType.editor() -> {//编辑
                // An editor row is bound only when it carries a ShuChengResult; without one its
                // view keeps whatever a previous bind left in it.
                val result = item.result
                if (result != null) {
                    setEditor(helper, result)
                }
            }
            ShuChengResultEntity.ItemType.title() -> setTitle(helper, item)
            ShuChengResultEntity.ItemType.titleChange() -> setTitleChange(helper, item)
            ShuChengResultEntity.ItemType.titleCommend() -> setTitleCommend(helper, item)
            ShuChengResultEntity.ItemType.bookInfo1() -> setBookDetail(helper, item)
            ShuChengResultEntity.ItemType.bookInfo2() -> setBookSimple(helper, item)
            ShuChengResultEntity.ItemType.bookInfoAlt() -> setBookInfo(helper, item)
            ShuChengResultEntity.ItemType.bookSmall() -> setBookSimple(helper, item)
            ShuChengResultEntity.ItemType.bookInfo() -> setBookInfo(helper, item)
            ShuChengResultEntity.ItemType.bookTop() -> setBookTop(helper, item)
            ShuChengResultEntity.ItemType.like() -> setLike(helper, item)
            ShuChengResultEntity.ItemType.more() -> setMore(helper, item)
            ShuChengResultEntity.ItemType.bookInfoAd() -> {
                // An ad row must carry a non-null ad, because the !! throws otherwise.
                renderShuJiaListAd(helper, item.ad!!)
            }
        }

    }

    private fun setBanner(holder: BaseViewHolder, item: ShuChengResultEntity) {
        // blockMap is keyed by the same item-type ids, so each row type looks up its own entry.
        val blockMap = item.blockMap//轮播
        val list1 = blockMap[ShuChengResultEntity.ItemType.banner()]
        // Only the first block's book_list is shown; a missing key, an empty block list or a null
        // book_list all give an empty list.
        val bookList = list1?.firstOrNull()?.book_list ?: ArrayList<Books.Book>()
        val view = holder.getView<XBanner>(R.id.banner)

        // With no books the whole banner is hidden and no data, listener or loader is set.
        if (bookList.isEmpty()) {
            view.visibility = View.GONE
            return
        }
        view.setPageTransformer(Transformer.Default)
        view.visibility = View.VISIBLE
        // Auto-play is on only when there is something to rotate: one book gives a still banner,
        // two or more rotate.
        view.setAutoPlayAble(bookList.size > 1)
        view.setBannerData(R.layout.item_banner, bookList)
        // position indexes the same bookList passed to setBannerData, so the clicked page and the
        // jump data stay aligned.
        view.setOnItemClickListener { banner, model, view, position ->
            val jumpId = bookList[position].jump_id
            val bookId = bookList[position].book_id
            AppUtils.openBanner(activity, jumpId, bookId, fragment.statisticsPrefix() + item.statisticsId)
        }
        view.loadImage { banner, model, view, position ->
            val bannerView = view.findViewById<ImageView>(R.id.bannerIv)
            // The banner hands back each entry of bookList as model, so the cast to Books.Book
            // matches the data given to setBannerData.
            val book = model as Books.Book
            ImageLoader.loadRounded(bannerView, book.banner_pic, 10)
        }
    }

    private fun setRead(holder: BaseViewHolder, item: ShuChengResultEntity) {
        // Currently-reading row: one text line per book, handed to UpView as a list of views.
        val blockMap = item.blockMap//正在读
        val list = blockMap[ShuChengResultEntity.ItemType.read()]
        val bookList = list?.firstOrNull()?.book_list ?: ArrayList<Books.Book>()
        val view = holder.getView<UpView>(R.id.upView)
        val views = ArrayList<View>()
        // New views are built on every bind, so repeated binds replace the UpView's children
        // rather than reuse them.
        bookList.indices.forEach {
            views.add(createBookView(it, bookList, item))
        }
        view.setViews(views)
    }

    /**
     * Builds one single-line, end-ellipsized TextView for the book at index i; for name "A" and
     * brief "B" the text is "A - B".
     */
    private fun createBookView(i: Int, bookList: List<Books.Book>, item: ShuChengResultEntity): View {
        val book = bookList[i]
        val text = book.book_name + " - " + book.book_brief
        val inflate = TextView(activity)
        inflate.text = text
        inflate.textSize = 13f
        inflate.setSingleLine()
        inflate.ellipsize = TextUtils.TruncateAt.END
        inflate.setTextColor(Color.parseColor("#333333"))
        // A click opens the book detail and records two events: one for the book, one for the
        // column. With page name "P", row title "T", book "N" and id 7, the book event payload is
        // "P-T-N-7" and the column payload is "P-T".
        inflate.setOnClickListener {
            BookDetailActivity.start(activity, book.book_id, fragment.statisticsPrefix() + item.statisticsId)
            XsApp.getInstance().trackEvent(StatEventNames.bookCityChannelBookClick, fragment.pageName() + "-" + item.title + "-" + book.book_name + "-" + book.book_id)
            XsApp.getInstance().trackEvent(StatEventNames.bookCityChannelColumnClick, fragment.pageName() + "-" + item.title)
        }
        return inflate
    }

    private fun setTitle(holder: BaseViewHolder, item: ShuChengResultEntity) {
        //普通标题
        holder.setText(R.id.tvTitle, item.title)
                .setText(R.id.tvTitleTip, item.tip)

        // The tip works as a "more" link that opens the zone for this row's typeId, passing the id
        // also as a string argument.
        holder.getView<TextView>(R.id.tvTitleTip).setOnClickListener {
            ZoneActivity.start(activity, item.typeId, fragment.statisticsPrefix() + item.statisticsId, item.typeId.toString())
            XsApp.getInstance().trackEvent(StatEventNames.bookCityChannelColumnClick, fragment.pageName() + "-" + item.title)
        }
        // Titles whose style is the like type hide the tip, so those sections have no zone link;
        // the listener is still attached but the view is gone.
        if(item.style==ShuChengResultEntity.ItemType.like()){
            holder.getView<TextView>(R.id.tvTitleTip).visibility= View.GONE
        }else{
            holder.getView<TextView>(R.id.tvTitleTip).visibility= View.VISIBLE
        }
    }

    /**
     * Refresh-style title: a tap on the whole changeLayout spins the change icon and posts a
     * change-book event carrying this row's typeId, style and title.
     */
    private fun setTitleChange(holder: BaseViewHolder, item: ShuChengResultEntity) {
        holder.setText(R.id.tvTitle,item.title)
        val imageView = holder.getView<ImageView>(R.id.change)
        holder.getView<LinearLayout>(R.id.changeLayout).setOnClickListener {
            AppUtils.animateRotation(imageView)
            EventPoster.postChangeBook(item.typeId,item.style,item.title)
            XsApp.getInstance().trackEvent(StatEventNames.bookCityChannelColumnClick, fragment.pageName() + "-" + item.title)
        }
    }

    /**
     * Recommendation-style title shows only its text and has no click action.
     */
    private fun setTitleCommend(holder: BaseViewHolder, item: ShuChengResultEntity) {
        holder.setText(R.id.tvTitle,item.title)
    }

    /**
     * Footer "more" link for a section; opens the same zone target as the plain title tip.
     */
    private fun setMore(holder: BaseViewHolder, item: ShuChengResultEntity) {
        holder.getView<TextView>(R.id.tvMore).setOnClickListener {
            ZoneActivity.start(activity, item.typeId, fragment.statisticsPrefix() + item.statisticsId, item.typeId.toString())
            XsApp.getInstance().trackEvent(StatEventNames.bookCityChannelColumnClick, fragment.pageName() + "-" + item.title)
        }
    }

    /**
     * Exposure bookkeeping for the hot-recommendation list, cleared on each fresh bind and before
     * each upload.
     */
    private var allMap = HashMap<Int,Int>()//记录书籍曝光
    /**
     * Kept from the bound row so uploadCommendLog can build the statistics id later without the
     * entity.
     */
    private var commendStatisticsId = ""//热门统计id
    /**
     * The nested adapter is public so outside code can reach the horizontal list's data.
     */
    var commendAdapter: CommendAdapter? = null //热门推荐的 adapter
    private var commendRv: RecyclerView? = null
    private var commendManager: LinearLayoutManager? = null
    /**
     * Stays true after the first bind so later binds of the row do not rebuild the nested adapter;
     * setCanLoad is the only place that clears it.
     */
    private var commendIsLoad = false//是否已加载，已加载时不再重新绑定
    /**
     * Builds the horizontal hot-recommendation list inside the row once, keeping its adapter,
     * RecyclerView and layout manager in fields for later exposure uploads.
     */
    private fun setCommend(holder: BaseViewHolder, item: ShuChengResultEntity) {
        if(commendIsLoad){
            return
        }
        commendStatisticsId = item.statisticsId
        // A new list means new positions, so earlier exposure records are dropped.
        allMap.clear()
        val blockMap = item.blockMap
        val list = blockMap[ShuChengResultEntity.ItemType.recyclerView()]
        val bookList = list?.firstOrNull()?.book_list ?: ArrayList<Books.Book>()

        commendAdapter =  CommendAdapter()
        commendRv = holder.getView<RecyclerView>(R.id.rv)
        commendManager = LinearLayoutManager(activity)
        commendManager?.orientation=LinearLayoutManager.HORIZONTAL
        commendRv?.layoutManager=commendManager
        // The row's RecyclerView can be bound more than once after setCanLoad, so the spacing
        // decoration is added only when none exists, otherwise gaps would add up.
        if(commendRv?.itemDecorationCount==0){
           commendRv?.addItemDecoration(SpaceDecoration(10,true))
        }
        // The adapter is attached before replaceData so the new books are drawn straight into this
        // RecyclerView.
        commendAdapter?.bindToRecyclerView(commendRv)
        commendAdapter?.replaceData(bookList)
        commendIsLoad = true
        // Clicks read the book from the nested adapter by position and track the same book and
        // column events as createBookView, using the outer row's title.
        commendAdapter?.setOnItemClickListener { adapter, view, position ->
            val book = adapter.getItem(position) as Books.Book
            BookDetailActivity.start(activity, book.book_id, fragment.statisticsPrefix() + item.statisticsId)
            XsApp.getInstance().trackEvent(StatEventNames.bookCityChannelBookClick, fragment.pageName() + "-" + item.title + "-" + book.book_name + "-" + book.book_id)
            XsApp.getInstance().trackEvent(StatEventNames.bookCityChannelColumnClick, fragment.pageName() + "-" + item.title)
        }

    }

    /**
     * Reports exposure of the hot-recommendation books on screen now, then hands the list to the
     * scroll listener. Until setCommend has run, the manager is null and both positions fall back
     * to 0.
     */
    fun uploadCommendLog(){
        // Visible range as [first, last]; with a manager but nothing laid out, RecyclerView
        // returns -1 (NO_POSITION) for both.
        val find = intArrayOf(commendManager?.findFirstVisibleItemPosition() ?: 0,commendManager?.findLastVisibleItemPosition() ?: 0)
        allMap.clear()
        if(commendAdapter?.data!=null){
            // The upload and the scroll listener share allMap, so both work from the same exposure
            // record for this list.
            ScrollListenerUtils.getInstance().uploadLog(find,commendAdapter!!.data,allMap,fragment.statisticsPrefix() + commendStatisticsId)
        }
        // The scroll listener is attached only after a RecyclerView has been captured by
        // setCommend.
        commendRv?.let {
            if(commendAdapter?.data!=null){
                ScrollListenerUtils.getInstance().scrollMultiListener(it,commendAdapter!!.data,allMap,fragment.statisticsPrefix() + commendStatisticsId)
            }
        }

    }

    inner class CommendAdapter() : BaseQuickAdapter<Books.Book, BaseViewHolder>(R.layout.item_book_commend) {
        /**
         * A null item leaves all three texts null, and the status view is set only when the book
         * exists.
         */
        override fun convert(helper: BaseViewHolder, item: Books.Book?) {
            helper.setText(R.id.mBookTv,item?.book_name)
                    .setText(R.id.mContentTv,item?.book_brief)
                    .setText(R.id.mAuthorTv,item?.author_name)
            item?.let { AppUtils.setBookStatus(helper.getView<TextView>(R.id.tv_book_status), it.book_is_action) }
            ImageLoader.loadImage(helper.getView<ImageView>(R.id.mCoverIv), item?.book_cover)
        }
    }

    private var editorAdapter:EditorAdapter?=null
    private var editorRv: RecyclerView?=null
    private var editorStatisticsId=""
    private var editorManager:LinearLayoutManager?=null
    /**
     * Same one-time load guard as commendIsLoad, for the editor row; setCanLoad clears it.
     */
    private var editorIsLoad = false
    private var editorAllMap = HashMap<Int,Int>()//记录书籍曝光
    /**
     * Binds the editor-recommendation row: header texts, optional background colour, curator info
     * from the first block, and a one-time horizontal list of that block's books.
     */
    private fun setEditor(holder: BaseViewHolder, result: ShuChengResult) {
        if(editorIsLoad){
            return
        }
        editorAllMap.clear()
        // Stored for uploadEditorLog and the tip click, both of which build their statistics id
        // after this bind.
        editorStatisticsId = result.statistics_id //统计id
        val blockList = result.block
        // Only the first block is used; with no blocks the curator fields get null and the list
        // stays empty.
        val block = blockList?.firstOrNull()
        val book_list = block?.book_list
        holder.getView<TextView>(R.id.tvTitle).text = result.module_name
        holder.getView<TextView>(R.id.tvTitleTip).text = result.right_title
        holder.getView<TextView>(R.id.tvContent).text = result.subhead
        // Only background strings longer than six characters reach Color.parseColor; shorter ones
        // leave the layout's colour as it is.
        if (result.background.length>6){
            holder.getView<LinearLayout>(R.id.layout).setBackgroundColor(Color.parseColor(result.background))
        }
        // Book-count line; for num 12 the text is "共12本书".
        holder.getView<TextView>(R.id.tvBookNum).text = "共" + block?.num + "本书"
        holder.getView<TextView>(R.id.tvAuthor).text = block?.author
        holder.getView<TextView>(R.id.tvIntro).text = block?.intro
        val headImg = holder.getView<ImageView>(R.id.headImg)
        ImageLoader.loadAvatar(headImg,block?.author_photo)
        editorAdapter =  EditorAdapter()
        editorRv = holder.getView<RecyclerView>(R.id.rv)
        editorManager = LinearLayoutManager(activity)
        editorManager?.orientation=LinearLayoutManager.HORIZONTAL
        editorRv?.layoutManager=editorManager
        // As in setCommend, the adapter is bound to the RecyclerView before any data is put into
        // it.
        editorAdapter?.bindToRecyclerView(editorRv)
        // With no book_list the nested adapter stays bound but empty.
        if (book_list!=null){
            editorAdapter?.replaceData(book_list)
        }

        editorIsLoad =true
        // Clicks use result.module_name, not an entity title, for the event payloads, and the
        // result's own statistics id for the detail screen.
        editorAdapter?.setOnItemClickListener { adapter, view, position ->
            val book = adapter.getItem(position) as Books.Book
            BookDetailActivity.start(activity, book.book_id, fragment.statisticsPrefix() + result.statistics_id)
            XsApp.getInstance().trackEvent(StatEventNames.bookCityChannelBookClick, fragment.pageName() + "-" + result.module_name + "-" + book.book_name + "-" + book.book_id)
            XsApp.getInstance().trackEvent(StatEventNames.bookCityChannelColumnClick, fragment.pageName() + "-" + result.module_name)

        }
        // The tip opens the zone of the first block's type_id and does nothing when there is no
        // block.
        holder.getView<TextView>(R.id.tvTitleTip).setOnClickListener{
            if (block != null) {
                val typeId = block.type_id
                ZoneActivity.start(activity,typeId,fragment.statisticsPrefix()+editorStatisticsId,typeId.toString())
                XsApp.getInstance().trackEvent(StatEventNames.bookCityChannelColumnClick, fragment.pageName() + "-" + result.module_name)
            }
        }

    }
    /**
     * Editor-list twin of uploadCommendLog: same visible-range logic, with its own exposure map
     * and statistics id.
     */
    fun uploadEditorLog(){
        val find = intArrayOf(editorManager?.findFirstVisibleItemPosition() ?: 0,editorManager?.findLastVisibleItemPosition() ?: 0)
        editorAllMap.clear()
        if(editorAdapter?.data!=null){
            ScrollListenerUtils.getInstance().uploadLog(find,editorAdapter!!.data,editorAllMap,fragment.statisticsPrefix() + editorStatisticsId)
        }
        editorRv?.let {
            if(editorAdapter?.data!=null){
                ScrollListenerUtils.getInstance().scrollMultiListener(it,editorAdapter!!.data,editorAllMap,fragment.statisticsPrefix() + editorStatisticsId)
            }
        }

    }


    //编辑推荐的 adapter
    inner class EditorAdapter() : BaseQuickAdapter<Books.Book, BaseViewHolder>(R.layout.item_book_info3) {
        override fun convert(helper: BaseViewHolder, item: Books.Book?) {
            helper.setText(R.id.mBookTv,item?.book_name)
            ImageLoader.loadImage(helper.getView<ImageView>(R.id.mCoverIv), item?.book_cover)
        }
    }

    //允许热门推荐和编辑推荐在下次绑定时重新加载
    fun setCanLoad(){
        // Both nested lists get rebuilt on their next bind, picking up new data and a fresh
        // RecyclerView reference.
        editorIsLoad=false
        commendIsLoad=false
    }

    /**
     * Ranking row with three tiles tied to blocks 0, 1 and 2 of the rank entry; each tile opens
     * its block's zone and shows up to three covers from that block.
     */
    private fun setRank(holder: BaseViewHolder, item: ShuChengResultEntity) {
        val blocks = item.blockMap[ShuChengResultEntity.ItemType.rank()]
        // If the block for a tile is missing the zone is not opened, but the column-click event is
        // still recorded.
        holder.getView<RelativeLayout>(R.id.layout1).setOnClickListener { view ->
            val statisticsId: String = fragment.statisticsPrefix() + item.statisticsId
            if (blocks != null) {
                val blockBean = blocks.getOrNull(0)
                if (blockBean != null) {
                    val typeId = blockBean.type_id
                    ZoneActivity.start(activity, typeId, statisticsId, typeId.toString())
                }
            }
            XsApp.getInstance().trackEvent(StatEventNames.bookCityChannelColumnClick, fragment.pageName() + "-" + item.title)
        }

        holder.getView<LinearLayout>(R.id.layout2).setOnClickListener { view ->
            val statisticsId: String = fragment.statisticsPrefix() + item.statisticsId
            if (blocks != null) {
                val blockBean = blocks.getOrNull(1)
                if (blockBean != null) {
                    val typeId = blockBean.type_id
                    ZoneActivity.start(activity, typeId, statisticsId, typeId.toString())
                }
            }
            XsApp.getInstance().trackEvent(StatEventNames.bookCityChannelColumnClick, fragment.pageName() + "-" + item.title)
        }
        holder.getView<LinearLayout>(R.id.layout3).setOnClickListener { view ->
            val statisticsId: String = fragment.statisticsPrefix() + item.statisticsId
            if (blocks != null) {
                val blockBean = blocks.getOrNull(2)
                if (blockBean != null) {
                    val typeId = blockBean.type_id
                    ZoneActivity.start(activity, typeId, statisticsId, typeId.toString())
                }
            }
            XsApp.getInstance().trackEvent(StatEventNames.bookCityChannelColumnClick, fragment.pageName() + "-" + item.title)
        }
        val layout1Content = holder.getView<TextView>(R.id.layout1_book_tv)
        val bookList1: List<Books.Book>? = blocks?.getOrNull(0)?.book_list
        val bookList2: List<Books.Book>? = blocks?.getOrNull(1)?.book_list
        val bookList3: List<Books.Book>? = blocks?.getOrNull(2)?.book_list

        // Missing blocks or book lists count as size 0, so their tiles get no title and no covers.
        val size = bookList1?.size ?:0
        val size1 = bookList2?.size ?:0
        val size2 = bookList3?.size ?:0

        // Tile 1 also shows the block's content line, hidden when the content is empty or null.
        if (size > 0) {
            val titleView = holder.getView<TextView>(R.id.layout1_title_tv)
            titleView.text = blocks?.getOrNull(0)?.block_name
            if (TextUtils.isEmpty(blocks?.getOrNull(0)?.content)) {
                layout1Content.visibility = View.GONE
            } else {
                layout1Content.visibility = View.VISIBLE
                layout1Content.text = blocks?.getOrNull(0)?.content
            }
            bookList1?.get(0)?.book_cover?.let { setImg(holder.getView<ImageView>(R.id.layout1_img1), it) }

        }
        // Cover slots are filled only for books that exist; for a block with two books, img1 and
        // img2 load and img3 is left as it is.
        if (size > 1) {
            bookList1?.get(1)?.book_cover?.let { setImg(holder.getView<ImageView>(R.id.layout1_img2), it) }
        }
        if (size > 2) {
            bookList1?.get(2)?.book_cover?.let { setImg(holder.getView<ImageView>(R.id.layout1_img3), it) }
        }
        if (size1 > 0) {
            holder.getView<TextView>(R.id.layout2_title).text = blocks?.getOrNull(1)?.block_name
            bookList2?.get(0)?.book_cover?.let { setImg(holder.getView<ImageView>(R.id.layout2_img1), it) }
        }

        if (size1 > 1) {
            bookList2?.get(1)?.book_cover?.let { setImg(holder.getView<ImageView>(R.id.layout2_img2), it) }
        }

        if (size1 > 2) {
            bookList2?.get(2)?.book_cover?.let { setImg(holder.getView<ImageView>(R.id.layout2_img3), it) }
        }
        if (size2 > 0) {
            holder.getView<TextView>(R.id.layout3_title).text = blocks?.getOrNull(2)?.block_name
            bookList3?.get(0)?.book_cover?.let { setImg(holder.getView<ImageView>(R.id.layout3_img1), it) }
        }
        if (size2 > 1) {
            bookList3?.get(1)?.book_cover?.let { setImg(holder.getView<ImageView>(R.id.layout3_img2), it) }
        }
        if (size2 > 2) {
            bookList3?.get(2)?.book_cover?.let { setImg(holder.getView<ImageView>(R.id.layout3_img3), it) }
        }
    }

    /**
     * Single place where the rank covers are loaded, so all tiles use the same loading call.
     */
    private fun setImg(imageView: ImageView, url: String) {
        ImageLoader.loadImage(imageView, url)
    }

    /**
     * The author line is shown only when the row's typeId is 6; the name is still set either way.
     */
    private fun setBookDetail(holder: BaseViewHolder, item: ShuChengResultEntity) {
        val book = item.book
        val authorTv = holder.getView<TextView>(R.id.mAuthorTv)
        if (item.typeId == 6) {
            authorTv.visibility = View.VISIBLE
        } else {
            authorTv.visibility = View.GONE
        }
        holder.setText(R.id.mBookTv,book?.book_name)
                .setText(R.id.mAuthorTv,book?.author_name)
        val img = holder.getView<ImageView>(R.id.mCoverIv)
        ImageLoader.loadImage(img, book?.book_cover)
    }

    /**
     * Shared by bookInfo2 and bookSmall rows: title, author and cover only.
     */
    private fun setBookSimple(holder: BaseViewHolder, item: ShuChengResultEntity) {
        val book = item.book
        holder.setText(R.id.mBookTv,book?.book_name)
                .setText(R.id.mAuthorTv,book?.author_name)
        val img = holder.getView<ImageView>(R.id.mCoverIv)
        ImageLoader.loadImage(img, book?.book_cover)
    }
    /**
     * Ranked book row; the badge picks a drawable by the book's book_position.
     */
    private fun setBookTop(holder: BaseViewHolder, item: ShuChengResultEntity) {
        val book = item.book
        holder.setText(R.id.mBookTv,book?.book_name)
        holder.setText(R.id.mAuthorTv,book?.author_name)
        val img = holder.getView<ImageView>(R.id.mCoverIv)
        ImageLoader.loadImage(img,book?.book_cover)
        val topIv = holder.getView<ImageView>(R.id.mTopIv)
        // A null book or a null position gives -1, which hides the badge.
        val bookPosition = book?.book_position ?:-1
        if(bookPosition == -1){
            topIv.visibility = View.GONE
        }else{
            topIv.visibility = View.VISIBLE
            // Positions 0 to 3 map to the first four badge drawables; any other value keeps the
            // badge visible with whatever image it held before.
            when(bookPosition){
                0->topIv.setImageResource(R.drawable.ic_top1)
                1->topIv.setImageResource(R.drawable.ic_top2)
                2->topIv.setImageResource(R.drawable.ic_top3)
                3->topIv.setImageResource(R.drawable.ic_top4)
            }
        }

    }

    /**
     * "Guess you like" row: block title and content, up to three covers, the block's tags, and a
     * tap on the whole layout that opens the block's zone.
     */
    private fun setLike(holder: BaseViewHolder, item: ShuChengResultEntity) {
        val tagFlowLayout = holder.getView<TagFlowLayout>(R.id.tagFlowLayout)
        val img1 = holder.getView<ImageView>(R.id.layout1_img1)
        val img2 = holder.getView<ImageView>(R.id.layout1_img2)
        val img3 = holder.getView<ImageView>(R.id.layout1_img3)
        val block = item.block
        holder.setText(R.id.mBookTv, block?.block_name)
                .setText(R.id.mContentTv, block?.content)
        val bookList = block?.book_list
        val  bookListSize= bookList?.size?:0
        // Up to three covers, one per available book; a slot without a book shows the placeholder.
        if (bookListSize > 0) {
            ImageLoader.loadImage(img1, bookList?.get(0)?.book_cover)
        } else {
            ImageLoader.loadImage(img1, null)
        }
        if (bookListSize > 1) {
            ImageLoader.loadImage(img2, bookList?.get(1)?.book_cover)
        } else {
            ImageLoader.loadImage(img2, null)
        }
        if (bookListSize > 2) {
            ImageLoader.loadImage(img3, bookList?.get(2)?.book_cover)
        } else {
            ImageLoader.loadImage(img3, null)
        }

        // A new TagAdapter is set on every bind, so the tags always match this row's block.
        tagFlowLayout.adapter =object: TagAdapter<String>(block?.tags){
            override fun getView(parent: FlowLayout, position: Int, s: String): View {
                // Each tag inflates item_tagflow_tv against tagFlowLayout without attaching it;
                // the flow layout adds the returned view itself.
                val tv =  activity.layoutInflater.inflate(R.layout.item_tagflow_tv, tagFlowLayout, false) as TextView
                tv.text = s
                return tv
            }
        }
        holder.getView<LinearLayout>(R.id.layout).setOnClickListener {
            // With no block the tap does nothing and no event is recorded.
            if (block != null) {
                val typeId = block.type_id
                ZoneActivity.start(activity, typeId, fragment.statisticsPrefix()+item.statisticsId, typeId.toString())
                XsApp.getInstance().trackEvent(StatEventNames.bookCityChannelColumnClick, fragment.pageName() + "-" + item.title)
            }
        }
    }


    /**
     * Full book row used by both bookInfo and bookInfoAlt: name, brief, author, category, status,
     * cover and divider.
     */
    private fun setBookInfo(holder: BaseViewHolder, item: ShuChengResultEntity) {
        val book = item.book
        holder.setText(R.id.mBookTv,book?.book_name)
                .setText(R.id.mContentTv,book?.book_brief)
                .setText(R.id.mAuthorTv,book?.author_name)
                .setText(R.id.mTypeTv,book?.category_name)
        // The status label is set only when the book exists, so a null book leaves it as it was.
        book?.let { AppUtils.setBookStatus(holder.getView<TextView>(R.id.tv_book_status), it.book_is_action) }
        ImageLoader.loadImage(holder.getView<ImageView>(R.id.mCoverIv), book?.book_cover)

        val view = holder.getView<View>(R.id.view_divider)
        val viewTop = holder.getView<View>(R.id.view_top)
        // The divider and the top spacer are always shown or hidden together, driven by the
        // entity's isShowDivider.
        if (item.isShowDivider){
            view.visibility = View.VISIBLE
            viewTop.visibility = View.VISIBLE
        }else{
            view.visibility = View.GONE
            viewTop.visibility = View.GONE
        }

    }


    /**
     * Fills an ad row from the feed ad and then registers it for interaction; the ad's imageList
     * must hold at least one image, since the first one is read without a check.
     */
    fun renderShuJiaListAd(helper: BaseViewHolder, item: TTFeedAd) {
        helper.setText(R.id.tvName, item.title)
        helper.setText(R.id.tvDescription, item.description)
        val simpleView = helper.getView<ImageView>(R.id.simpleView)
        ImageLoader.loadImage(simpleView, item.imageList.get(0).imageUrl)
        helper.setImageBitmap(R.id.adlogo, item.getAdLogo())
        registerAd(helper, item)
    }

    /**
     * Registers fl_container as both the ad container and the only clickable view; the
     * creative-view list is passed empty.
     */
    fun registerAd(helper: BaseViewHolder, item: TTFeedAd) {
        val clickViewList = ArrayList<View>()
        clickViewList.add(helper.getView(R.id.fl_container));

        val creativeViewList = ArrayList<View>()
        item.registerViewForInteraction(helper.getView<ViewGroup>(R.id.fl_container), clickViewList, creativeViewList, object : TTNativeAd.AdInteractionListener {
            override fun onAdClicked(view: View?, ad: TTNativeAd?) {
                // adapterPosition is negative when the holder is no longer bound to a row, so
                // there is no entity to update.
                if (ad == null || helper.adapterPosition < 0) {
                    return
                }
                Logger.e("广告 onAdClicked" + ad?.title + "被点击")
                // This item is the list entity at the holder's position, not the ad parameter.
                val item = getItem(helper.adapterPosition)
                // clickLogPending makes the click log go out at most once per entity: it is
                // cleared right after the first send.
                if (item != null && item.clickLogPending) {
                    AdLogger.send(3, 5, 1, 6)
                    item.clickLogPending = false
                }
            }

            override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) {
                if (ad != null) {
                    Logger.e("广告 onAdCreativeClick" + ad?.title + "被点击")
                }
            }

            override fun onAdShow(ad: TTNativeAd?) {
                if (ad == null || helper.adapterPosition < 0) {
                    return
                }
                val item = getItem(helper.adapterPosition)
                // showLogPending works the same way for the show log, so scrolling the ad back
                // into view does not log again.
                if (item != null && item.showLogPending) {
                    AdLogger.send(2, 5, 1, 6)
                    item.showLogPending = false
                }
            }

        });
    }



}
