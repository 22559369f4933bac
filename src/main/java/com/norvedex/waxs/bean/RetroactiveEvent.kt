/*
 * Declares RetroactiveEvent, an empty class, so only its type carries meaning.
 */
package com.norvedex.waxs.bean

class RetroactiveEvent
