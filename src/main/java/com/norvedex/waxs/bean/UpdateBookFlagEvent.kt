/*
 * Declares UpdateBookFlagEvent as an empty class; instances carry no data.
 */
package com.norvedex.waxs.bean

class UpdateBookFlagEvent
