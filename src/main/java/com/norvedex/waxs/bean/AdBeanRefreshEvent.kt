/*
 * Declares AdBeanRefreshEvent with no fields or methods, only a type.
 */
package com.norvedex.waxs.bean

class AdBeanRefreshEvent
