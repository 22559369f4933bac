/*
 * Defines string keys, each equal to its own constant name.
 */
package com.norvedex.waxs

object SPKey {

    const val readDailyRestDialog = "readDailyRestDialog"

    const val showMallDotOnce = "showMallDotOnce"
}
