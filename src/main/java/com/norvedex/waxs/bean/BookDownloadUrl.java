/*
 * Response carrying a single link string in the download field.
 */
package com.norvedex.waxs.bean;

public class BookDownloadUrl extends Base {
    public String download;
}
