/*
 * Category tree response: rows lists top categories, each holding child subcategories with a color
 * and a cover list, and each of those holding ThirdCate entries.
 */
package com.norvedex.waxs.bean;

import java.util.List;

public class NovelCategorys extends Base {

  public List<NovelCategory> rows;

  public static class NovelCategory {
    public int id;
    public String name;
    public List<SubNovelCategory> child;

    @Override
    public String toString() {
      return "NovelCategory{" +
              "_id=" + id +
              ", book_name='" + name + '\'' +
              ", child=" + child +
              '}';
    }
  }

  public static class SubNovelCategory {
     public int id;
     public String name;
     public String color;
     public List<String> cover;
     public List<ThirdCate> third;

    @Override
    public String toString() {
      return "SubNovelCategory{" +
              "_id=" + id +
              ",color=" + color +
              ", book_name='" + name + '\'' +
              ", book_cover=" + cover +
              ", third=" + third +
              '}';
    }
  }

  public static class ThirdCate {
    /**
     * Starts as an empty string rather than null.
     */
    public String cate_name = "";
    public int cate_id;
    public int cate_pid;

    @Override
    public String toString() {
      return "ThirdCate{" +
              "cate_id=" + cate_id +
              ", category_name='" + cate_name + '\'' +
              ", cate_pid=" + cate_pid +
              '}';
    }
  }
}
