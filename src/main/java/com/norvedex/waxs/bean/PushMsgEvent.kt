/*
 * Declares PushMsgEvent, a class with no fields, constructor parameters or methods.
 */
package com.norvedex.waxs.bean

class PushMsgEvent
