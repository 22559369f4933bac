/*
 * Declares AccChangeEvent, an empty class whose type alone carries meaning.
 */
package com.norvedex.waxs.bean

class AccChangeEvent
