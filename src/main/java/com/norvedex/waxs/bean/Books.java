/*
 * Models the shelf list reply and the Book record that most other replies reuse. Book carries the
 * server fields for display, reading source, update state and banner or ranking use. Equality and
 * hashing rest on book_id alone, so a set or map keeps one entry per id, and contains or indexOf
 * on a list finds a book by its id.
 */
package com.norvedex.waxs.bean;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Shelf list response (book/shelf_list and the shelf uploads): the envelope and its books.
 */
public class Books extends BaseBean {
    public List<Book> result;

    /**
     * One book as the server sends it. It travels through intents (Serializable) and is also an
     * XBanner model whose image is banner_pic. Two books are equal when their book_id is, so a
     * copy read back from an intent or from storage matches the shelf entry it came from.
     */
    public static class Book extends SimpleBannerInfo implements Serializable {
        /**
         * Fixed so that a serialized Book still reads back when compatible fields are added;
         * changing it makes copies already written out fail to deserialize.
         */
        private static final long serialVersionUID = 1L;

        public int book_id;
        public String book_name;
        public String book_brief;
        public String author_name;
        public String book_cover;
        public String category_name;
        public int category_id;
        /**
         * Section of the category: 1 for the male section, anything else for the female one.
         */
        public Integer category_category;
        /**
         * true when the book is finished, false while it is still being serialised.
         */
        public boolean book_is_action;

        public int source_id;
        /**
         * 1 reads from the book's own source; any other value goes through online transcoding.
         */
        public int source_status;
        public String book_from_id;
        /**
         * The encoded catalog sent along with the book, if any.
         */
        public String chapter_list;
        public int chapter_count;
        public String chapter_new_name;
        /**
         * Seconds timestamp of the last update, as text.
         */
        public String update_time;

        /**
         * 1 when a new chapter came out since the book was last opened from the shelf.
         */
        public int has_new;
        public int is_recommend;
        public int is_expire;

        // Banner use of a book (bookstore banner block).
        public int jump_id;
        public String banner_pic;
        /**
         * Place in a ranking block, counted from 0; null when the book has none.
         */
        public Integer book_position;

        @Override
        public Object getXBannerUrl() {
            return banner_pic;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Book)) return false;
            // Only book_id is compared: two copies with id 12 are equal even when their names or
            // chapter counts differ.
            return book_id == ((Book) o).book_id;
        }

        @Override
        public int hashCode() {
            // Returns the id itself so that hashCode agrees with equals; book 12 hashes to 12.
            return book_id;
        }
    }
}
