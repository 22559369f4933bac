/*
 * Empty event whose type alone signals the change to subscribers.
 */
package com.norvedex.waxs.bean.support;

public class ChangeTagEvent {
}
