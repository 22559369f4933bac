/*
 * Declares ShareSuccessEvent with an empty body and no constructor parameters.
 */
package com.norvedex.waxs.bean

class ShareSuccessEvent
