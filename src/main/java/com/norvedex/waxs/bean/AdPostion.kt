/*
 * Groups string constants in a companion object, so callers read them as AdPostion.SPLASH without
 * an instance, and const makes each a compile-time value.
 */
package com.norvedex.waxs.bean

class AdPostion {
    companion object {
        const val SPLASH = "pos_1"

        const val SJ_LIST = "pos_2"
        const val SJ_GRID = "pos_3"
        /**
         * Values run pos_1 to pos_18 with none repeated; SJ_BANNER takes the highest number
         * although it sits beside pos_2 and pos_3.
         */
        const val SJ_BANNER = "pos_18"
        const val MINE_BANNER = "pos_4"
        const val SC_FEED = "pos_5"
        const val RANK_FEED = "pos_6"
        const val CATA_FEED = "pos_7"
        const val READ_FEED = "pos_8"
        const val READ_BOTTOM_FEED = "pos_9"
        const val DETAIL_BANNER = "pos_10"
        const val READ_BANNER = "pos_11"
        const val READ_END_MORE = "pos_12"
        const val VIDEO_SIGN = "pos_13"
        const val LISTEN_BANNER = "pos_14"
        const val VIDEO_LISTEN_BOOK = "pos_15"
        const val VIDEO_READ_REST = "pos_16"
        const val VIDEO_CHAPTER_CACHE = "pos_17"
    }
}
