/*
 * Declares RankChangeEvent with an empty body, so only its type matters.
 */
package com.norvedex.waxs.bean

class RankChangeEvent
