/*
 * Keeps several typed item lists in one ordered map and exposes them to an adapter as a single
 * flat range of positions. Writes go into lists the map owns. Reads walk the sections in order and
 * subtract each section's size until the position falls inside one. getItem and getSectionType use
 * the same walk, so for any position the item and its view type agree.
 */
package com.norvedex.waxs.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A list made of sections, each a list of items under an int key (a list adapter's view type).
 * Sections keep the order in which they were first put; putting a section again replaces its items
 * in place, and clearing a section empties it but keeps its place. Positions run over the items of
 * all sections in that order.
 */
public class XList {

    /**
     * LinkedHashMap in insertion order, so putting an existing key again keeps its first place.
     */
    private final LinkedHashMap<Integer, List<Object>> sections = new LinkedHashMap<>();

    /**
     * Sets the section's items (a copy of the list; null for none).
     */
    public void putSection(int type, List<?> items) {
        // The map owns this copy, so later changes to the caller's list don't reach it.
        List<Object> copy = new ArrayList<>();
        if (items != null) copy.addAll(items);
        sections.put(type, copy);
    }

    /**
     * Sets the section to the one item.
     */
    public void putSection(int type, Object item) {
        List<Object> one = new ArrayList<>();
        if (item != null) one.add(item);
        sections.put(type, one);
    }

    /**
     * Adds the items to the end of the section (creating it when missing).
     */
    public <T> void addData(int type, List<T> items) {
        List<Object> section = sections.get(type);
        if (section == null) {
            section = new ArrayList<>();
            sections.put(type, section);
        }
        // A null list still creates the empty section, which fixes its place in the order.
        if (items != null) section.addAll(items);
    }

    /**
     * Empties the section, keeping its place.
     */
    public void clearSection(int type) {
        List<Object> section = sections.get(type);
        if (section != null) section.clear();
    }

    /**
     * The section's items, or null when there is no such section.
     */
    public List<Object> getSection(int type) {
        List<Object> section = sections.get(type);
        // A read-only view, not a copy: clearSection and addData show through it, but after
        // putSection it still shows the list that was replaced.
        return section == null ? null : Collections.unmodifiableList(section);
    }

    /**
     * The number of items in all sections.
     */
    public int size() {
        int size = 0;
        for (List<Object> section : sections.values()) {
            size += section.size();
        }
        return size;
    }

    /**
     * The item at the position.
     *
     * @throws IndexOutOfBoundsException when the position is outside 0 until size()
     */
    public Object getItem(int position) {
        int offset = position;
        for (List<Object> section : sections.values()) {
            // With sections of 2 and 3 items, position 3 misses the first, becomes 1, and returns
            // the second section's item 1. Empty sections never match, and negative positions fall
            // through to the throw.
            if (offset >= 0 && offset < section.size()) return section.get(offset);
            offset -= section.size();
        }
        throw new IndexOutOfBoundsException("position " + position + ", size " + size());
    }

    /**
     * The key of the section the position falls in.
     *
     * @throws IndexOutOfBoundsException when the position is outside 0 until size()
     */
    public int getSectionType(int position) {
        int offset = position;
        for (Map.Entry<Integer, List<Object>> entry : sections.entrySet()) {
            int count = entry.getValue().size();
            if (offset >= 0 && offset < count) return entry.getKey();
            offset -= count;
        }
        throw new IndexOutOfBoundsException("position " + position + ", size " + size());
    }
}
