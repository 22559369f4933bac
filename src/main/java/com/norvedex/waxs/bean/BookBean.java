/*
 * Carries one open book's reader data between the pieces that build reader pages. The source
 * fields and the catalog are final and fixed when the bean is built. The book and the source it
 * was opened from are set later through their setters, so both read as null until then.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * What a reader page view needs of the open book: where its text comes from, its catalog, the
 * book itself and the source the reader was opened from.
 */
public class BookBean {
    private final int sourceStatus;
    private final int sourceId;
    private final int bookId;
    private final String bookFromId;
    /**
     * The list passed to the constructor is kept by reference, not copied, so later changes to
     * that list show through getCatalog.
     */
    private final List<BookCatalogs.BookCatalog> catalog;
    private Books.Book book;
    private String sourceFrom;

    public BookBean(int sourceStatus, int sourceId, int bookId, String bookFromId,
                    List<BookCatalogs.BookCatalog> catalog) {
        this.sourceStatus = sourceStatus;
        this.sourceId = sourceId;
        this.bookId = bookId;
        this.bookFromId = bookFromId;
        this.catalog = catalog;
    }

    public int getSourceStatus() {
        return sourceStatus;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookFromId() {
        return bookFromId;
    }

    public List<BookCatalogs.BookCatalog> getCatalog() {
        return catalog;
    }

    public Books.Book getBook() {
        return book;
    }

    public void setBook(Books.Book book) {
        this.book = book;
    }

    public String getSourceFrom() {
        return sourceFrom;
    }

    public void setSourceFrom(String sourceFrom) {
        this.sourceFrom = sourceFrom;
    }
}
