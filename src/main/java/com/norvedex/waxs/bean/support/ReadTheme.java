/*
 * Holds a single integer theme code for the reader.
 */
package com.norvedex.waxs.bean.support;

public class ReadTheme {
   public int theme;
}
