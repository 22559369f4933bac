/*
 * Library replacement: XBanner 1.6 (com.stx.xhb.xbanner), written for this build with only the
 * members the app calls. Page change animations; Default is the plain slide.
 */
package com.stx.xhb.xbanner.transformers;

public enum Transformer {
    Default
}
