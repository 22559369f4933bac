/*
 * Library replacement: ImmersionBar 2.3 (com.gyf.barlibrary), written for this build with only the
 * members the app calls. Which system bar ImmersionBar.hideBar hides.
 */
package com.gyf.barlibrary;

public enum BarHide {
    /** Hide the navigation bar (immersive: a swipe shows it for a while). */
    FLAG_HIDE_NAVIGATION_BAR
}
