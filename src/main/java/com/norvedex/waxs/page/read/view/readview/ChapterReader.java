/*
 * Turns raw chapter text into pages of positioned lines for a given content size, font size, line
 * spacing and typeface. put and putFailed normalize the text, paginate it through breakLines and
 * charWidth, then store the chapter in an access-ordered map that is trimmed to a few chapters and
 * never evicts the current one. Every setter that changes the layout re-paginates all kept
 * chapters; the character width cache is shared state that is valid only for textPaint's current
 * size and typeface. Until setContentSize gives a positive area, each chapter holds a single empty
 * page.
 */
package com.norvedex.waxs.page.read.view.readview;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays chapters out in pages for a content area, font size, line spacing and typeface.
 * <p>
 * A chapter's text is normalized once (line breaks unified, paragraphs trimmed and indented by two
 * ideographic spaces); every read position is a character offset into that normalized text, so a
 * position outlives a change of font size or screen. Pages are rebuilt whenever the layout changes.
 */
public class ChapterReader {

    /** Chapters kept laid out in memory (the shown one and its neighbours). */
    private static final int KEEP_CHAPTERS = 4;

    /** Characters a line must not start with. */
    private static final String NO_LINE_START = "，。、！？；：,.!?;:）)》」』”’】…—";

    /** One line of a page. Title lines have start == end == 0 and are not part of the text. */
    public static final class Line {
        /**
         * Offsets index the whole normalized chapter text, not the paragraph, so they stay valid
         * across relayouts.
         */
        public final int start;
        public final int end;
        public final String text;
        public final boolean title;
        /** Full line of a paragraph: drawn spread over the whole width. */
        public final boolean justify;
        /** Top of the line inside the content area, in px. */
        public final float top;
        public final float height;
        /** x of every character boundary, measured when first drawn. */
        float[] xs;

        Line(int start, int end, String text, boolean title, boolean justify, float top, float height) {
            this.start = start;
            this.end = end;
            this.text = text;
            this.title = title;
            this.justify = justify;
            this.top = top;
            this.height = height;
        }
    }

    /** One page: its lines and the text range [start, end) they show. */
    public static final class Page {
        public final int index;
        /**
         * Left mutable because paginate moves end forward as it adds each text line.
         */
        public int start;
        public int end;
        public final List<Line> lines = new ArrayList<>();
        /** Height the page takes when pages follow each other in one strip (spacing after its last line included). */
        float flowHeight;

        Page(int index, int start) {
            this.index = index;
            // end starts equal to start, so a page without lines covers an empty range.
            this.start = start;
            this.end = start;
        }

        /** The first text line of the page without its indent ("" for a page without text). */
        public String getHeadLine() {
            for (Line line : lines) {
                // Title lines are skipped, and trim also strips the two ideographic spaces of the
                // paragraph indent.
                if (!line.title) return trim(line.text);
            }
            return "";
        }

        /** Height the page takes in a continuous strip of pages. */
        public float getFlowHeight() {
            return flowHeight;
        }

        /** Height of the page's content (bottom of its last line). */
        public float getContentBottom() {
            // An empty page reports 0.
            if (lines.isEmpty()) return 0;
            Line last = lines.get(lines.size() - 1);
            return last.top + last.height;
        }
    }

    /** A chapter: its title, normalized text and pages. */
    public static final class Chapter {
        /** 1-based chapter number. */
        public final int index;
        public final String title;
        public final String text;
        /** The text could not be loaded; the chapter shows only its title. */
        public final boolean failed;
        /**
         * Rebuilt by paginate, which always leaves at least one page, so a stored chapter is never
         * without pages.
         */
        final List<Page> pages = new ArrayList<>();

        Chapter(int index, String title, String text, boolean failed) {
            this.index = index;
            // A null title becomes "", which makes paginate skip the title block.
            this.title = title == null ? "" : title;
            this.text = text == null ? "" : text;
            this.failed = failed;
        }

        public int getPageCount() {
            return pages.size();
        }

        public Page getPage(int i) {
            if (pages.isEmpty()) return null;
            // Out-of-range indexes are clamped: with 3 pages, -1 gives page 0 and 10 gives page 2.
            if (i < 0) i = 0;
            if (i >= pages.size()) i = pages.size() - 1;
            return pages.get(i);
        }

        /** Index of the page showing the given offset (past the end: the last page). */
        public int pageOf(int offset) {
            // Pages are in ascending start order, so the scan stops at the first page starting
            // after the offset. With starts 0, 350 and 720, offset 500 gives 1 and offset 5000
            // gives 2.
            int found = 0;
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i).start <= offset) found = i;
                else break;
            }
            return found;
        }
    }

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds widths measured with textPaint only, and applyPaints and setTypeface clear it whenever
     * those widths change.
     */
    private final Map<Character, Float> widthCache = new HashMap<>();
    /**
     * In access order, each get or put moves a chapter to the end, so iteration starts at the
     * least recently used entry, which trim removes first.
     */
    private final LinkedHashMap<Integer, Chapter> chapters = new LinkedHashMap<>(8, 0.75f, true);

    private int contentWidth;
    private int contentHeight;
    /**
     * With the defaults, a text line is 48 * (1 + 0.5) = 72 px high.
     */
    private float textSize = 48;
    private float lineSpace = 1f;
    private Chapter current;

    public ChapterReader() {
        titlePaint.setFakeBoldText(true);
        applyPaints();
    }

    // ------------------------------------------------------------------ settings

    /** The content area the pages are laid out for. */
    public void setContentSize(int width, int height) {
        // Unchanged sizes return early so the kept chapters are not re-paginated for nothing.
        if (width == contentWidth && height == contentHeight) return;
        contentWidth = width;
        contentHeight = height;
        relayout();
    }

    public boolean hasSize() {
        return contentWidth > 0 && contentHeight > 0;
    }

    public void setTextSize(float px) {
        // Non-positive and unchanged sizes are ignored.
        if (px <= 0 || px == textSize) return;
        textSize = px;
        applyPaints();
        relayout();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setLineSpace(float space) {
        if (space <= 0 || space == lineSpace) return;
        lineSpace = space;
        relayout();
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public void setTypeface(Typeface typeface) {
        // Compared by reference, so an equal but distinct Typeface still triggers a relayout.
        if (typeface == textPaint.getTypeface()) return;
        textPaint.setTypeface(typeface);
        titlePaint.setTypeface(typeface);
        widthCache.clear();
        relayout();
    }

    public Typeface getTypeface() {
        return textPaint.getTypeface();
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    public TextPaint getTitlePaint() {
        return titlePaint;
    }

    private void applyPaints() {
        textPaint.setTextSize(textSize);
        // Titles are a quarter larger: 48 px text gives 60 px titles, and title lines are 60 * 1.4
        // = 84 px high.
        titlePaint.setTextSize(textSize * 1.25f);
        widthCache.clear();
    }

    /** Height of a text line: the font size spread by the line spacing. */
    public float getLineHeight() {
        // Example: 48 px at spacing 1 gives 72 px, and at spacing 2 gives 96 px.
        return textSize * (1f + lineSpace * 0.5f);
    }

    private float getTitleLineHeight() {
        return titlePaint.getTextSize() * 1.4f;
    }

    private float getParagraphGap() {
        // A quarter of a line, so 18 px for a 72 px line.
        return getLineHeight() * 0.25f;
    }

    // ------------------------------------------------------------------ chapters

    /** Keeps a chapter's text (raw as stored or sent) and lays it out; replaces an earlier copy. */
    public Chapter put(int index, String title, String rawText) {
        Chapter chapter = new Chapter(index, title, normalize(rawText), false);
        store(chapter);
        return chapter;
    }

    /** Keeps a chapter whose text could not be loaded (it shows its title only). */
    public Chapter putFailed(int index, String title) {
        Chapter chapter = new Chapter(index, title, "", true);
        store(chapter);
        return chapter;
    }

    private void store(Chapter chapter) {
        // Pages are built before the map insert, so the chapter is complete once it is visible.
        // The trim after the insert finds the new chapter at the recent end, so it is evicted
        // last.
        paginate(chapter);
        chapters.put(chapter.index, chapter);
        trim();
    }

    /** A chapter kept in memory, or null. Failed chapters are not returned. */
    public Chapter get(int index) {
        Chapter chapter = chapters.get(index);
        // Failed chapters still take a slot in the map, but callers see them as absent.
        return chapter == null || chapter.failed ? null : chapter;
    }

    public void remove(int index) {
        chapters.remove(index);
    }

    /** The chapter shown now. */
    public void setCurrent(Chapter chapter) {
        current = chapter;
        // The lookup result is ignored; only its effect of moving the entry to the recent end is
        // wanted.
        if (chapter != null) chapters.get(chapter.index); // marks it recently used
    }

    public Chapter getCurrent() {
        return current;
    }

    /** Length in characters of the text of the chapter shown now (0 when none is shown). */
    public int getBookLength() {
        // Counts the indent spaces and paragraph breaks added by normalize.
        return current == null ? 0 : current.text.length();
    }

    private void trim() {
        Iterator<Map.Entry<Integer, Chapter>> it = chapters.entrySet().iterator();
        // Stops once four chapters remain or the iterator runs out. With five entries and the
        // current chapter the oldest, it skips the current one and removes the next.
        while (chapters.size() > KEEP_CHAPTERS && it.hasNext()) {
            Chapter c = it.next().getValue();
            if (c != current) it.remove();
        }
    }

    private void relayout() {
        // Every kept chapter is laid out again, not only the current one. Offsets into the
        // unchanged text stay valid.
        for (Chapter chapter : chapters.values()) paginate(chapter);
    }

    // ------------------------------------------------------------------ layout

    private void paginate(Chapter chapter) {
        chapter.pages.clear();
        Page page = new Page(0, 0);
        chapter.pages.add(page);
        // Without a content area the chapter keeps a single empty page with start and end 0.
        if (!hasSize()) return;
        float y = 0;
        float lineHeight = getLineHeight();
        if (chapter.title.length() > 0) {
            float titleHeight = getTitleLineHeight();
            for (int[] r : breakLines(chapter.title, titlePaint)) {
                // Title lines are never checked against contentHeight; all of them go on the first
                // page, followed by a gap of one text size.
                page.lines.add(new Line(0, 0, chapter.title.substring(r[0], r[1]), true, false, y, titleHeight));
                y += titleHeight;
            }
            y += textSize;
        }
        String text = chapter.text;
        int paraStart = 0;
        while (paraStart < text.length()) {
            // Paragraphs are separated by single '\n' characters, as normalize writes them.
            int paraEnd = text.indexOf('\n', paraStart);
            if (paraEnd < 0) paraEnd = text.length();
            String para = text.substring(paraStart, paraEnd);
            List<int[]> lines = breakLines(para, textPaint);
            for (int i = 0; i < lines.size(); i++) {
                int[] r = lines.get(i);
                // A page breaks only when it already has a line, so a line taller than the whole
                // area still gets placed and the loop always advances.
                if (y + lineHeight > contentHeight && !page.lines.isEmpty()) {
                    // Includes the paragraph gaps added before the break.
                    page.flowHeight = y;
                    page = new Page(chapter.pages.size(), paraStart + r[0]);
                    chapter.pages.add(page);
                    y = 0;
                }
                // The last line of a paragraph is drawn ragged, not spread.
                boolean justify = i < lines.size() - 1;
                page.lines.add(new Line(paraStart + r[0], paraStart + r[1], para.substring(r[0], r[1]),
                        false, justify, y, lineHeight));
                // The '\n' between paragraphs lies in no line, so the next page may start one past
                // this end.
                page.end = paraStart + r[1];
                y += lineHeight;
            }
            // Also added after the last paragraph, so the final flowHeight includes a trailing
            // gap.
            y += getParagraphGap();
            // The + 1 steps over the '\n'.
            paraStart = paraEnd + 1;
        }
        page.flowHeight = y;
    }

    /** Breaks one paragraph into lines of the content width: [start, end) pairs. */
    List<int[]> breakLines(String para, TextPaint paint) {
        List<int[]> result = new ArrayList<>();
        int n = para.length();
        int i = 0;
        float max = contentWidth;
        while (i < n) {
            float w = 0;
            int j = i;
            while (j < n) {
                int unit = unitLength(para, j);
                float cw = charWidth(para, j, unit, paint);
                // The j > i test puts at least one character on every line, even one wider than
                // the area, so i always moves forward.
                if (w + cw > max && j > i) break;
                w += cw;
                j += unit;
            }
            if (j < n) {
                // keep closing punctuation off the start of the next line
                if (NO_LINE_START.indexOf(para.charAt(j)) >= 0) {
                    // take the last characters down with it (at most three, keeping one on the line)
                    int k = j;
                    while (k - 1 > i && j - k < 3 && NO_LINE_START.indexOf(para.charAt(k)) >= 0) k--;
                    // Steps back from the second half of a surrogate pair so the pair is not
                    // split.
                    if (Character.isLowSurrogate(para.charAt(k)) && k - 1 > i) k--;
                    // Only a normal character at k moves the break. If the line ends "ab" before
                    // ",", k stops at 'b' and the next line starts with "b,". After three closing
                    // marks in a row, the break stays where it was.
                    if (NO_LINE_START.indexOf(para.charAt(k)) < 0) j = k;
                } else if (isLatin(para.charAt(j)) && isLatin(para.charAt(j - 1))) {
                    // do not cut a latin word when the line has a space to break at
                    int space = para.lastIndexOf(' ', j - 1);
                    // The break goes after the last space, so the space stays at the end of this
                    // line. Without a space after i, the word is cut.
                    if (space > i) j = space + 1;
                }
            }
            result.add(new int[]{i, j});
            i = j;
        }
        return result;
    }

    private static boolean isLatin(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }

    private static int unitLength(String s, int i) {
        // A high surrogate as the last character counts as a single unit.
        return Character.isHighSurrogate(s.charAt(i)) && i + 1 < s.length() ? 2 : 1;
    }

    private float charWidth(String s, int i, int unit, TextPaint paint) {
        // Surrogate pairs and title characters are measured every time and never cached.
        if (unit == 2) return paint.measureText(s, i, i + 2);
        if (paint != textPaint) return paint.measureText(s, i, i + 1);
        char c = s.charAt(i);
        // Widths are summed per character, so kerning between characters is not counted.
        Float w = widthCache.get(c);
        if (w == null) {
            w = paint.measureText(s, i, i + 1);
            widthCache.put(c, w);
        }
        return w;
    }

    // ------------------------------------------------------------------ text

    /**
     * Unifies line breaks (also html line breaks), trims every paragraph, drops empty ones and
     * indents each by two ideographic spaces; paragraphs are joined by '\n'.
     */
    public static String normalize(String raw) {
        if (raw == null) return "";
        // "\r\n" is replaced first so it gives one break, not two.
        String s = raw.replace("\r\n", "\n").replace('\r', '\n')
                .replaceAll("(?i)<br\\s*/?>|</?p(\\s[^>]*)?>", "\n")
                .replace("&nbsp;", " ");
        StringBuilder sb = new StringBuilder(s.length() + 64);
        for (String para : s.split("\n")) {
            // Spaces from &nbsp; at paragraph ends are removed here along with other blanks.
            String p = trim(para);
            if (p.isEmpty()) continue;
            if (sb.length() > 0) sb.append('\n');
            // The indent is part of the text, so every offset counts these two characters.
            sb.append("\u3000\u3000").append(p);
        }
        return sb.toString();
    }

    /** Trims white space, ideographic spaces and no-break spaces from both ends. */
    public static String trim(String s) {
        int start = 0;
        int end = s.length();
        while (start < end && isBlank(s.charAt(start))) start++;
        while (end > start && isBlank(s.charAt(end - 1))) end--;
        // An all-blank string gives "".
        return s.substring(start, end);
    }

    static boolean isBlank(char c) {
        // Character.isWhitespace is false for the no-break space, so it is tested on its own.
        return Character.isWhitespace(c) || c == '\u3000' || c == '\u00a0';
    }
}
