/*
 * Declares RefreshCoinEvent with no state; instances differ only by type.
 */
package com.norvedex.waxs.bean

class RefreshCoinEvent
