/*
 * Home recommendation response: rows groups book lists by section, plus slide entries holding an
 * image and a url.
 */
package com.norvedex.waxs.bean;

import java.util.List;

public class Recommends extends Base {
  public Recommend rows;

  public static class Recommend {
    public List<Books.Book> hot;
    public List<SlideInfo> slide;
    public List<Books.Book> today;
    public List<Books.Book> boy;
    public List<Books.Book> girl;
    public List<Books.Book> boy_end;
    public List<Books.Book> girl_end;
  }
}
