/*
 * Library replacement: XBanner 1.6 (com.stx.xhb.xbanner), written for this build with only the
 * members the app calls. Base class of a banner page's model.
 */
package com.stx.xhb.xbanner.entity;

public abstract class SimpleBannerInfo {
    /** The page's image (a URL or a resource), for whoever loads the page's picture. */
    public abstract Object getXBannerUrl();
}
