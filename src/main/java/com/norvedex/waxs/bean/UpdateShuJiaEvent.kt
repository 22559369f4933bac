/*
 * Declares UpdateShuJiaEvent with no members, so only its type matters.
 */
package com.norvedex.waxs.bean

class UpdateShuJiaEvent
