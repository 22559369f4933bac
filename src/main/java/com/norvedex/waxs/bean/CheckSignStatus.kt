/*
 * Declares CheckSignStatus as an empty class, so only its type matters.
 */
package com.norvedex.waxs.bean

class CheckSignStatus
