/*
 * Declares PreLoadFeedEvent as an empty class; instances hold no data at all.
 */
package com.norvedex.waxs.bean

class PreLoadFeedEvent
