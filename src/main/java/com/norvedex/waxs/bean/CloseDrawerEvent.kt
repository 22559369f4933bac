/*
 * Declares CloseDrawerEvent with an empty body, so instances carry no data.
 */
package com.norvedex.waxs.bean

class CloseDrawerEvent
