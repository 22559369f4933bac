/*
 * Declares SnatchJoinEvent, a class without fields whose type alone matters.
 */
package com.norvedex.waxs.bean

class SnatchJoinEvent
