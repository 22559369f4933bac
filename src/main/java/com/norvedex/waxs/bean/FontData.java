/*
 * Plain data for one entry of the reader's font list.
 */
package com.norvedex.waxs.bean;

/**
 * One reader font: its shown name, its id (see FontManager) and where to download it; the url is
 * empty for the fonts that need no download.
 */
public class FontData {
    public String name;
    public String id;
    public String url;

    /**
     * Delegates to the three-argument constructor with an empty url, so a font made this way never
     * has a null url.
     */
    public FontData(String name, String id) {
        this(name, id, "");
    }

    public FontData(String name, String id, String url) {
        this.name = name;
        this.id = id;
        this.url = url;
    }
}
