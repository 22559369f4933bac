/*
 * Declares ListenBookEvent, an empty class distinguished only by its own type.
 */
package com.norvedex.waxs.bean

class ListenBookEvent
