/*
 * One slide entry holding an image string and a url string.
 */
package com.norvedex.waxs.bean;

import java.io.Serializable;

public class SlideInfo implements Serializable {
    public String image;
    public String url;
}
