/*
 * Two text fields: the site's shown name and its url.
 */
package com.norvedex.waxs.bean;

/**
 * A source website a book can be switched to.
 */
public class Xpath {
    public String name;
    public String url;
}
