/*
 * Declares RefreshCollectionListEvent as a class with no members or data.
 */
package com.norvedex.waxs.bean

class RefreshCollectionListEvent
