/*
 * Holds a book's chapter list in result; each entry carries a chapter name, ids, word count, and
 * pay and status numbers, all numbers defaulting to zero.
 */
package com.norvedex.waxs.bean;

import java.io.Serializable;
import java.util.List;

public class BookCatalogs extends Base {

  public List<BookCatalog> result;

  public static class BookCatalog implements Serializable {
    public String chapter_name;
    public String add_time;

    public Integer index = 0;
    public Integer isvip = 0;
    public Integer paymoney = 0;

    public int _id = 0;
    public long from_volume_id = 0l;
    public long from_chapter_id = 0l;
    public int word_num = 0;
    public int price_status = 0;
    public int chapter_status = 0;
    public int chapter_level = 0;
  }
}
