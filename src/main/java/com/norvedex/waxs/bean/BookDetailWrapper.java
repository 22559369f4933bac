/*
 * Book detail response whose rows bundle the book, its first two chapters, and two related book
 * lists.
 */
package com.norvedex.waxs.bean;

import java.util.List;

public class BookDetailWrapper extends Base {
    public BookDetailBundle rows;

    public class BookDetailBundle {
        public BookCatalogs.BookCatalog firstChapter, secondChapter;
        public Books.Book bookInfo;
        public List<Books.Book> allLike;
        public List<Books.Book> similar;
    }
}
