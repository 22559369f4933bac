/*
 * Declares CloseBookReadEvent, a class without state whose type alone carries meaning.
 */
package com.norvedex.waxs.bean

class CloseBookReadEvent
