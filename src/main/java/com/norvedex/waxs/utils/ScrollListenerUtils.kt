/*
 * Logs exposure of list rows once a RecyclerView stops scrolling. A listener installed by
 * scrollListener or scrollMultiListener reads the first and last visible positions from the layout
 * manager. An upload method then walks that range, skips entries already recorded in the caller's
 * allMap, records the rest and sends their book ids or block ids through AdLogger. Because allMap
 * belongs to the caller and only grows here, each position (or, on the book rack path, each book
 * id) is logged at most once for as long as the caller keeps that map. One shared instance comes
 * from getInstance.
 */
package com.norvedex.waxs.utils

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import com.norvedex.waxs.bean.BlockBean
import com.norvedex.waxs.bean.Books.Book
import com.norvedex.waxs.bean.SrollUploadEvent
import com.norvedex.waxs.page.main.MultiBooksEntity
import com.norvedex.waxs.page.main.shucheng.ShuChengResultEntity
import com.norvedex.waxs.page.main.shucheng.ShuChengResultEntity.ItemType
import org.greenrobot.eventbus.EventBus

class ScrollListenerUtils{

    /**
     * 滚动停止时上传可见条目的曝光日志。
     * */
    open fun scrollListener(recyclerView: RecyclerView, dataList: List<*>, allMap: HashMap<Int, Int>, tabPosition: String){
        // Removing all scroll listeners first means a repeated call replaces the earlier listener
        // instead of stacking them, though listeners added elsewhere are removed as well.
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so logging happens only when
                // scrolling settles, not on every frame.
                if (newState==0){
                    uploadMultiLog(recyclerView, dataList, allMap, tabPosition)
                }
            }
        })
    }

    /**
     * Walks the visible range and handles each newly seen row by type. Book-list rows only add to
     * bookList. Feed rows with a book add their id to a comma string that is flushed per
     * statisticsId block. Feed rows without a book either post a SrollUploadEvent or log their
     * block ids directly unless isUploaded is set.
     */
    fun uploadMultiLog(recyclerView: RecyclerView, dataList: List<*>, allMap: HashMap<Int, Int>, tabPosition: String){
        var array = IntArray(2)
        val manager = recyclerView.layoutManager
        var bookList:ArrayList<Book> = ArrayList<Book>()
        var lastBlockName = ""
        // If the manager matches none of the three types, array stays {0, 0} and only position 0
        // is checked.
        if (manager is LinearLayoutManager) {
            array = findRangeLinear(manager)
        } else if (manager is GridLayoutManager) {
            array = findRangeGrid(manager)
        } else if (manager is StaggeredGridLayoutManager) {
            array = findRangeStaggeredGrid(manager)
        }
        var bookId = StringBuilder()
        var multiBooks = false
        // Example: visible positions 3..5 are all new, rows 3 and 4 hold books 11 and 12 of block
        // A, and row 5 holds book 13 of block B. Row 3 sets lastBlockName to A, and row 4 makes
        // bookId "11,12,". Row 5 flushes "11,12" under tabPosition+A, appends 13 and, being the
        // last position, logs "13" under tabPosition+B.
        for (i in array[0]..array[1]) {
            // A position already in allMap was handled on an earlier idle event and is skipped
            // entirely, including the final flush check below.
            if (allMap.containsKey(i)){
                continue
            }else{
                allMap[i] = i
            }
            // Positions outside dataList, such as -1 when nothing is visible, are still recorded
            // in allMap but read nothing.
            if (dataList.size > i && i >= 0) {
                val item = dataList[i]
                if(item is MultiBooksEntity){
                    var book = item.book
                    book?.let {
                        bookList.add(it)
                    }
                    // Any book-list row in range turns on the combined log after the loop, and
                    // that log also includes feed books gathered into bookList.
                    multiBooks = true
                }else if(item is ShuChengResultEntity) {
                    val book = item.book
                    book?.let {
                        // The block name is taken from the first feed entity with a book in this
                        // pass.
                        if(lastBlockName==""){
                            lastBlockName = item.statisticsId
                        }
                        bookList.add(it)
                    }?:kotlin.run {
                        // Rows with no book are handled by itemType: recyclerView and editor rows
                        // post a SrollUploadEvent carrying their type, and the other listed types
                        // log through AdLogger only while isUploaded is false.
                        if(item.itemType==ItemType.recyclerView()){
                            EventBus.getDefault().post(SrollUploadEvent(item.itemType))
                        }else if(item.itemType==ItemType.editor()){
                            EventBus.getDefault().post(SrollUploadEvent(item.itemType))
                        }else if(item.itemType==ItemType.banner()||item.itemType==ItemType.read()){
                            if(!item.isUploaded){
                                AdLogger.log(9,tabPosition + item.statisticsId)
                            }
                        }else if(item.itemType==ItemType.rank()){
                            if(!item.isUploaded){
                                // The rank row's blocks come from blockMap under its own itemType,
                                // and a missing entry gives an empty list and an empty subId.
                                // Blocks with type_id 7 and 9 build "7,9," and the trailing comma
                                // is cut to give "7,9".
                                var blocks = item.blockMap[item.itemType] as List<BlockBean>? ?: ArrayList()
                                var str = ""
                                for (block in blocks){
                                    str = str  + "${block.type_id},"
                                }
                                if(str.isNotEmpty()) {
                                    str = str.substring(0, str.length - 1)
                                }
                                AdLogger.log(9, tabPosition + item.statisticsId, subId = str)
                            }
                        }else if(item.itemType==ItemType.like()){
                            if(!item.isUploaded) {
                                var bean: BlockBean? = item.block
                                AdLogger.log(9,tabPosition + item.statisticsId,subId = bean?.type_id.toString())
                            }
                        }
                    }
                    // The block name changed, so the ids gathered so far are logged under the
                    // previous block, and gathering restarts with this row's book.
                    if(lastBlockName!=item.statisticsId&&bookId.isNotEmpty()){
                        val resultIdStr  = bookId.substring(0, bookId.length - 1)
                        AdLogger.log(3,tabPosition + lastBlockName,resultIdStr)
                        lastBlockName = item.statisticsId
                        bookId.setLength(0)
                    }
                    book?.let {
                        bookId.append(it.book_id)
                        bookId.append(",")
                    }
                    // Leftover ids are flushed only while handling the last visible position, so
                    // if that position was recorded earlier or lies outside dataList, they are not
                    // logged.
                    if(i == array[1]&&bookId.isNotEmpty()){
                        val resultIdStr  = bookId.substring(0, bookId.length - 1)
                        AdLogger.log(3,tabPosition + item.statisticsId,resultIdStr)

                    }
                }
            }
        }
        // The new books of a book list are logged once every visible position is handled, so
        // they are logged even when the last visible position was recorded before.
        if(multiBooks && bookList.isNotEmpty()) {
            val resultIdStr = listToString(bookList, "book_id")
            listToString(bookList, "book_name")
            AdLogger.log(3,tabPosition,resultIdStr)
        }
    }


    /**
     * Installs the idle listener for plain book lists and routes the visible range by position:
     * BOOK_RACK goes to uploadLogShuJiaRecommend and any other value to uploadLog, both sharing
     * the caller's allMap.
     */
    open fun scrollMultiListener(recyclerView: RecyclerView, dataList: List<Book>, allMap: HashMap<Int, Int>, position: String){
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState==0){
                    var array = IntArray(2)
                    val manager = recyclerView.layoutManager
                    if (manager is LinearLayoutManager) {
                        array = findRangeLinear(manager)
                    } else if (manager is GridLayoutManager) {
                        array = findRangeGrid(manager)
                    } else if (manager is StaggeredGridLayoutManager) {
                        array = findRangeStaggeredGrid(manager)
                    }
                    if (position == BOOK_RACK){
                        uploadLogShuJiaRecommend(array, dataList, allMap, position)
                    }else {
                        uploadLog(array, dataList, allMap, position)
                    }
                }
            }
        })
        // For BOOK_RACK the currently visible range is logged at once without waiting for a
        // scroll. This cast requires a GridLayoutManager and throws ClassCastException otherwise.
        if (position == BOOK_RACK){
            val manager = recyclerView.layoutManager
            uploadLogShuJiaRecommend(findRangeGrid(manager as GridLayoutManager), dataList, allMap, position)
        }
    }

    /**
     * uploadBook stays set once any new position is seen, so the single upload happens when the
     * loop reaches array[1]. For range 2..4 with 2 already recorded, it adds the books at 3 and 4
     * and logs their two book_id values joined by a comma at i = 4.
     */
    fun uploadLog(array: IntArray, dataList: List<Book>, allMap: HashMap<Int, Int>, position: String){
        var uploadBook = false
        var bookList:ArrayList<Book> = ArrayList()
        for (i in array[0]..array[1]) {
            if (!allMap.containsKey(i)) {//为空才上传。
                allMap[i] = i
                if (dataList.size > i && i >= 0) {
                    bookList.add(dataList[i])
                }
                uploadBook = true
            }
            if(uploadBook){
                if(i==array[1]){
                    if(bookList.isNotEmpty()) {
                        val resultIdStr = listToString(bookList, "book_id")
                        listToString(bookList, "book_name")
                        AdLogger.log(3,position,resultIdStr)
                    }

                }
            }
        }
    }

    /**
     * Only rows with is_recommend equal to 1 are logged, and because the check is by book id, the
     * same book at a different position is not logged again.
     */
    fun uploadLogShuJiaRecommend(array: IntArray, dataList: List<Book>, allMap: HashMap<Int, Int>, position: String){
        var bookList:ArrayList<Book> = ArrayList()
        // In this path allMap keys are book ids rather than positions, with the position as value.
        for (i in array[0]..array[1]) {
            if (i in dataList.indices && dataList[i].is_recommend == 1 && !allMap.containsKey(dataList[i].book_id)) {
                allMap[dataList[i].book_id] = i
                bookList.add(dataList[i])
            }
        }

        // All new recommended books in the range go out together in one log(3) call under
        // position.
        if(bookList.isNotEmpty()){
            var resultIdStr = listToString(bookList, "book_id")
            AdLogger.log(3,position,resultIdStr)
        }
    }

    /**
     * Both values are RecyclerView.NO_POSITION (-1) when no item is visible, which the upload
     * loops treat as out of range.
     */
    fun findRangeLinear(manager: LinearLayoutManager): IntArray {
        val fp = manager.findFirstVisibleItemPosition()
        val lp = manager.findLastVisibleItemPosition()
        return intArrayOf(fp, lp)
    }

    fun findRangeGrid(manager: GridLayoutManager): IntArray {
        val fp = manager.findFirstVisibleItemPosition()
        val lp = manager.findLastVisibleItemPosition()
        return intArrayOf(fp, lp)
    }

    /**
     * A staggered grid reports first and last visible positions per span, so one array of
     * spanCount entries is filled for each and then merged.
     */
    private fun findRangeStaggeredGrid(manager: StaggeredGridLayoutManager): IntArray {
        val startPositions = IntArray(manager.spanCount)
        val endPositions = IntArray(manager.spanCount)
        manager.findFirstVisibleItemPositions(startPositions)
        manager.findLastVisibleItemPositions(endPositions)
        return findRange(startPositions, endPositions)
    }

    /**
     * Takes the smallest start and the largest end across spans to give one range covering every
     * span. For starts {4, 3} and ends {9, 10} it returns {3, 10}. Both arrays need at least one
     * entry.
     */
    private fun findRange(starts: IntArray, ends: IntArray): IntArray {
        var start = starts[0]
        var end = ends[0]
        for (i in 1 until starts.size) {
            if (start > starts[i])
                start = starts[i]
        }
        for (i in 1 until ends.size) {
            if (end < ends[i])
                end = ends[i]
        }
        return intArrayOf(start, end)
    }

    /**
     * Joins one field of each book with commas and cuts the trailing comma, so three books with
     * ids 5, 6 and 7 give "5,6,7" and an empty list gives "". A type other than the three names
     * leaves resultStr unchanged, so each entry repeats the previous value, which starts empty.
     */
    fun listToString(list:List<Book>, type:String):String{
        if(list.isEmpty()) return ""
        var str_buff = StringBuilder()
        var resultStr = ""
        var i=0
        while (i<list.size) {
            when (type) {
                "book_id" -> {
                    resultStr = list[i].book_id.toString()
                }
                "category_name" -> {
                    resultStr = list[i].category_name
                }
                "book_name" -> {
                    resultStr = list[i].book_name
                }
            }
            str_buff.append(resultStr)
            str_buff.append(",") //分隔符
            i++
        }
        resultStr = str_buff.toString()
        resultStr= resultStr.substring(0, resultStr.length - 1)

        return resultStr
    }

    /**
     * Of these codes, only BOOK_RACK is compared in this class, where it selects the recommend
     * path.
     */
    companion object {
        val LIKE = "50001"
        val PUSH_CLICK = "50002"
        val SEE = "60004"
        val SEARCH_HOT = "60002"//搜索-热门
        val SEARCH_RESULT = "60003"//搜索结果
        val READ_HISTORY = "60001"
        val BOOK_RACK = "10001"  //书架-推荐
        private var sInstance: ScrollListenerUtils? = null

        /**
         * The instance is created on the first call and reused afterwards.
         */
        fun getInstance(): ScrollListenerUtils {
            if (sInstance == null) {
                sInstance = ScrollListenerUtils()
            }
            return sInstance as ScrollListenerUtils
        }
    }
}
