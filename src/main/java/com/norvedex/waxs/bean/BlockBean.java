/*
 * Plain fields filled from the bookstore channel reply; ShuChengResult holds a list of these, and
 * each block holds its own book list and tags.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * One block of a bookstore module: a titled group of books that opens a zone by type_id.
 */
public class BlockBean {
    public int type_id;
    public String block_name;
    public String content;
    public List<Books.Book> book_list;
    public List<String> tags;
    // Editor's pick block.
    public int num;
    public String author;
    public String intro;
    public String author_photo;
}
