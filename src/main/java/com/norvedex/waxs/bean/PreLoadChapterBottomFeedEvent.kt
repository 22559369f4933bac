/*
 * Declares PreLoadChapterBottomFeedEvent with no members, so only its type carries meaning.
 */
package com.norvedex.waxs.bean

class PreLoadChapterBottomFeedEvent
