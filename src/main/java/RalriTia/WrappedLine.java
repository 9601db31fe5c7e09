package RalriTia;

//
// A TTFText object representing one wrapped line of text
//
class WrappedLine extends RalriTia.TTFText
{
    /**
     * The DrawArea this WrappedLine is in.
     */
    private RalriTia.DrawArea area;

    /**
     * The vector of PositionedGlyph objects representing the line.
     */
    private java.util.Vector glyphs;

    /**
     * This holds one level per glyph, parallel to glyphs and shared with the following lines. It
     * is null when the parser reports no bidirectional text.
     */
    private int[] bidiLevels;

    /**
     * The index of the first glyph in glyphs that is used by this line.
     */
    private int start;

    /**
     * The index of the first glyph in glyphs that is out of this line.
     */
    private int end;

    /**
     * The width of this wrapped line (i.e. the width of the wrapping rectangle
     * for the line)
     */
    private int width;

    /**
     * The height of this wrapped line (i.e. the height of the wrapping rectangle
     * for the line)
     */
    private int height;

    /**
     * The ascender of the text (i.e. distance from font baseline to top of
     * wrapping rectangle).
     */
    private int ascender;

    /**
     * The descender of the text (i.e. distance from font baseline to bottom of
     * wrapping rectangle).
     */
    private int descender;

    /**
     * The line spacing (i.e. recommended distance from the baseline position
     * of this line to the baseline position of the next line).
     */
    private int lineDistance;

    /**
     * Whether the text should be drawn vertically.
     */
    private boolean vertical;

    /**
     * Whether the last line of the paragraph should be measured by the
     * bounding box of its glyph bitmaps.
     */
    private boolean fillLast;

    /**
     * Construct a WrappedLine object.
     * @param area The DrawArea that the wrapped text is associated with.
     * @param parser The TextParser object to obtain the text from.
     * @param rtl The paragraph direction (1 or 2), or any other value to
     * detect it from the text.
     * @param vertical Whether the text should be displayed vertically.
     * @param justify Whether the last line should be measured by the bounding
     * box of its glyph bitmaps.
     */
    WrappedLine(RalriTia.DrawArea area, RalriTia.TextParser parser, int rtl, boolean vertical, boolean justify)
    {
        this.area = area;
        buildGlyphs(parser);

        // The levels must exist before mirroring, and shaping works on the characters after
        // mirroring.
        if (parser.hasBidi) {
            resolveBidiLevels(rtl);
            mirrorBrackets();
            reverseRuns();
        } else
            bidiLevels = null;

        // end stays unset until startLayout runs.
        this.start = 0;
        this.vertical = vertical;
        this.fillLast = justify;
    }

    /**
     * This is a continuation line: it shares the glyph vector and levels, so character changes
     * made by one line affect all of them. Continuation lines never use fillLast.
     */
    private WrappedLine(RalriTia.DrawArea area, java.util.Vector glyphs,
                        int[] bidiLevels, int start, boolean vertical)
    {
        this.area = area;
        this.glyphs = glyphs;
        this.bidiLevels = bidiLevels;
        this.start = start;
        this.vertical = vertical;
        this.fillLast = false;

    }

    private void buildGlyphs(RalriTia.TextParser parser)
    {
        glyphs = new java.util.Vector();
        char ch;
        // A char 0 ends the input.
        while ((ch = parser.nextChar()) != (char)0) {
            // Spacing recorded by the parser becomes a spacer glyph ahead of the next character.
            // The call after the loop flushes any trailing spacing.
            addPendingSpacer(parser);
            addGlyph(parser, ch);
        }
        addPendingSpacer(parser);
    }

    private void addPendingSpacer(RalriTia.TextParser parser)
    {
        if ((parser.advance > 0) || (parser.advanceTo > 0)) {
            // Char 65535 marks a spacer glyph; it carries advance and advanceTo in the place of
            // the offsets.
            glyphs.add(new RalriTia.PositionedGlyph((char)65535,
                parser.getFont(area), parser.textMode, parser.color,
                parser.bgColor, parser.underline, parser.advance,
                parser.advanceTo));
            // Reset so the same spacing is not emitted twice.
            parser.advance = 0;
            parser.advanceTo = 0;
        }
    }

    private void addGlyph(RalriTia.TextParser parser, char ch)
    {
        glyphs.add(new RalriTia.PositionedGlyph(ch, parser.getFont(area),
            parser.textMode, parser.color, parser.bgColor, parser.underline,
            parser.xOffset, parser.yOffset));
    }

    private void resolveBidiLevels(int rtl)
    {
        // The working array starts as each glyph's class and is rewritten in place by the passes
        // below; their order matters.
        int[] levels = new int[glyphs.size()];
        for (int k = 0; k < glyphs.size(); ++k) {
            levels[k] = ((RalriTia.PositionedGlyph)glyphs.elementAt(k)).getBidiClass();
        }

        // When no direction is given, the first glyph of class 1, 2 or 3 decides it: 1 gives 1,
        // while 2 or 3 give 2. With none present the direction is 1.
        if ((rtl != 1) && (rtl != 2)) {
            for (int k = 0; k < levels.length; ++k) {
                switch (levels[k]) {
                    case 1: rtl = 1; break;
                    case 2: rtl = 2; break;
                    case 3: rtl = 2; break;
                    default: continue;
                }
                break;
            }
            if (rtl != 2) rtl = 1;
        }

        // Class 4 copies the previous glyph's value, and the first glyph copies the paragraph
        // direction. Because the pass runs left to right, a whole run of 4 takes the nearest
        // earlier non-4 value.
        if ((levels.length > 0) && (levels[0] == 4)) levels[0] = rtl;

        for (int k = 1; k < levels.length; ++k) {
            if (levels[k] == 4) levels[k] = levels[k - 1];
        }

        // A class 5 becomes 6 when the nearest earlier glyph of class 1, 2, 3 or 5 is a 3. The
        // scan starts at index 1, so a 5 at index 0 always stays 5.
        for (int k = 1; k < levels.length; ++k) {
            if (levels[k] != 5) continue;

            for (int j = k - 1; j >= 0; --j) {
                switch (levels[j]) {
                    case 1: break;
                    case 2: break;
                    case 3: levels[k] = 6; break;
                    case 5: break;
                    default: continue;
                }
                break;
            }
        }

        for (int k = 0; k < levels.length; ++k)
            if (levels[k] == 3) levels[k] = 2;

        // The first and last glyphs are never changed here because they lack two neighbours. The
        // pass runs left to right, so a value changed at k is seen as the left neighbour of k+1.
        for (int k = 1; k < levels.length -1; ++k) {
            switch (levels[k]) {
                case 7:
                    if ((levels[k - 1] == 5) && (levels[k + 1] == 5))
                        levels[k] = 5;
                    break;
                case 9:
                    int left = levels[k - 1];
                    if ((left == levels[k + 1]) && ((left == 5) || (left == 6)))
                        levels[k] = left;
                    break;
            }
        }

        // A run of 8 next to a 5 on either side becomes all 5. The loop then jumps to the end of
        // the run, and the glyph there is not an 8, so skipping it loses nothing.
        for (int k = 0; k < levels.length; ++k) {
            if (levels[k] != 8) continue;
            int j;
            for (j = k + 1; (j < levels.length) && (levels[j] == 8); ++j);
            if (((k > 0) && (levels[k - 1] == 5)) || ((j < levels.length) &&
                                                 (levels[j] == 5)))
                while (k < j) levels[k++] = 5;
            k = j;
        }

        for (int k = 0; k < levels.length; ++k)
            switch (levels[k]) {
                case 7: levels[k] = 0; break;
                case 8: levels[k] = 0; break;
                case 9: levels[k] = 0; break;
            }

        // A class 5 becomes 1 when the nearest earlier 1 or 2 is 1. It also becomes 1 when there
        // is no earlier 1 or 2 and the paragraph direction is 1. Otherwise it stays 5.
        for (int k = 0; k < levels.length; ++k) {
            if (levels[k] != 5) continue;
            int dir = rtl;
            for (int j = k - 1; j >= 0; --j) {
                switch (levels[j]) {
                    case 1: dir = 1; break;
                    case 2: dir = 2; break;
                    default: continue;
                }
                break;
            }
            if (dir == 1) levels[k] = 1;
        }

        // Each run of 0 takes the class on both sides when the two sides agree, with 5 and 6
        // counted as 2. Otherwise it takes the paragraph direction. The text edges count as the
        // paragraph direction. For example, 2 0 0 5 becomes 2 2 2 5, and 1 0 2 with direction 2
        // becomes 1 2 2.
        for (int k = 0; k < levels.length; ++k) {
            if (levels[k] != 0) continue;
            int j;
            for (j = k + 1; (j < levels.length) && (levels[j] == 0); ++j);
            int left = (k > 0) ? levels[k - 1] : rtl;
            int right = (j < levels.length) ? levels[j] : rtl;
            if (left == 5) left = 2;
            if (left == 6) left = 2;
            if (right == 5) right = 2;
            if (right == 6) right = 2;
            if (left != right) left = rtl;
            while (k < j) levels[k++] = left;
        }

        bidiLevels = new int[levels.length];
        // Final mapping: working class 2 becomes level 1, classes 5 and 6 become level 2, and
        // everything else gets the paragraph base (0 when the direction is 1, 2 when it is 2). For
        // example, with direction 1, the classes 1 1 2 5 map to the levels 0 0 1 2.
        int base = (rtl == 1) ? 0 : 2;
        for (int k = 0; k < bidiLevels.length; ++k) {
            switch (levels[k]) {
                case 2: bidiLevels[k] = 1; break;
                case 5: bidiLevels[k] = 2; break;
                case 6: bidiLevels[k] = 2; break;
                default:
                    bidiLevels[k] = base;
                    break;
            }
        }
    }

    private void mirrorBrackets()
    {
        // Characters are stored in pairs, so index j ^ 1 is the partner: 0 and 1 swap, as do 2 and
        // 3.
        String brackets = "()<>[]{}\u00ab\u00bb\u2039\u203a\u2264\u2265";
        for (int k = 0; k < glyphs.size(); ++k) {
            if ((bidiLevels[k] % 2) == 1) {
                RalriTia.PositionedGlyph glyph = (RalriTia.PositionedGlyph)glyphs.elementAt(k);
                int j = brackets.indexOf(glyph.ch);
                if (j == -1)
                    continue;
                char ch = brackets.charAt(j);
                if (ch == glyph.ch) {
                    glyph.setChar(brackets.charAt(j ^ 1));
                }
            }
        }
    }

    /**
     * Arabic shaping runs over each maximal run of odd-level glyphs; runs shorter than two glyphs
     * are skipped. Integer.MAX_VALUE means no run is open.
     */
    private void reverseRuns()
    {
        char[] chars = new char[glyphs.size()];
        int runStart = Integer.MAX_VALUE;
        for (int k = 0; k < glyphs.size(); ++k) {
            chars[k] = ((RalriTia.PositionedGlyph)glyphs.elementAt(k)).ch;
            if ((bidiLevels[k] % 2) == 1)
                runStart = Math.min(runStart, k);
            else {
                if (runStart < (k - 1))
                    RalriTia.ArabicShaper.shapeArabic(chars, runStart, k);
                runStart = Integer.MAX_VALUE;
            }
        }

        // Shapes a run that reaches the end of the text.
        if (runStart < (glyphs.size() - 1))
            RalriTia.ArabicShaper.shapeArabic(chars, runStart, glyphs.size());

        for (int k = 0; k < glyphs.size(); ++k) {
            RalriTia.PositionedGlyph glyph = (RalriTia.PositionedGlyph)glyphs.elementAt(k);
            if (chars[k] != glyph.ch)
                glyph.setChar(chars[k]);
        }
    }

    /**
     * Find where the line should be wrapped. This method positions each
     * PositionedGlyph object in the wrapped line.
     *
     * @param x0 The starting x coordinate.
     * @param wrapWidth The maximum line width before the line gets wrapped.
     * @param allowSplit Whether the line may be truncated with an ellipsis.
     *
     * @return The index of the first glyph that is not fit into the current
     * width and starts a new line.
     */
    private int findBreakIndex(int x0, int wrapWidth, boolean allowSplit)
    {
        if (vertical) {
            // No word wrap for vertical mode.
            return glyphs.size();
        }

        // wordStart is the first space of the latest run of spaces, and nextWordStart is the index
        // just after the latest space. Values not above start mean no usable break.
        int wordStart = 0;
        int nextWordStart = 0;
        double cx = 0;
        for (int i = start; i < glyphs.size(); ++i) {
            //
            // A space between words is the selected break point if exist.
            // Otherwise we need to break inside a word.
            //

            RalriTia.PositionedGlyph cur = (RalriTia.PositionedGlyph)glyphs.elementAt(i);

            // Consecutive spaces keep wordStart at the first of them, so the break drops the whole
            // run.
            if (isSpace(cur.ch)) {
                if (nextWordStart != i)
                    wordStart = i;
                nextWordStart = i + 1;
            }

            cur.layout(x0, cx, 0);
            cx = cur.nextX;

            if (cx > wrapWidth - x0) {
                // Walks back from the overflowing glyph, turning each into '.', until three dots
                // fit within wrapWidth. The glyph at start is never replaced.
                if (allowSplit) {
                    // Truncation is allowed, end the line with an ellipsis
                    // of three dots.
                    for (int j = i; j > start; --j) {
                        RalriTia.PositionedGlyph g = (RalriTia.PositionedGlyph)glyphs.elementAt(j);
                        g.setChar('.');
                        if (g.bitmap == null) {
                            return j;
                        }

                        // The three layouts only measure where three consecutive dots end.
                        // startLayout recomputes the final positions.
                        g.layout(x0, g.x, 0);
                        g.layout(x0, g.nextX, 0);
                        g.layout(x0, g.nextX, 0);
                        if (Math.floor(g.nextX) <= wrapWidth - x0) {

                            // The two extra dots overwrite the following glyphs in the shared
                            // vector, or are appended past its end. Text after the ellipsis is
                            // therefore lost for every line.
                            for (int k = j + 1; k < j + 3; ++k) {
                                if (k < glyphs.size())
                                    glyphs.set(k, g.clone());
                                else
                                    glyphs.add(g.clone());
                            }
                            return j + 3;
                        }
                    }
                    // No position fits three dots, so only the first glyph is kept, which still
                    // guarantees progress.
                    return start + 1;
                } else if ((wordStart > start) || (x0 > 0))
                    return wordStart;
                else if (nextWordStart > start)
                    return nextWordStart;
                else
                    return Math.max(i, start + 1);
            }
        }

        return glyphs.size();
    }

    private int indexOfNonSpace(int from)
    {
        for (int k = from; k < glyphs.size(); ++k)
            if (!isSpace(((RalriTia.PositionedGlyph)glyphs.elementAt(k)).ch))
                return k;

        return glyphs.size();
    }

    /**
     * Layout the text wrap. After layout, the layout parameters can be
     * retrieved by the accessor methods.
     *
     * @param startX the starting x coordinate.
     * @param wrapWidth the maximum width before the line gets wrapped.
     * @param truncate the truncation mode; values up to 1 allow truncating
     * the line with an ellipsis.
     *
     * @return true if truncate is at most 1 and there are glyphs after this
     * line, false otherwise.
     */
    boolean startLayout(int startX, int wrapWidth, int truncate)
    {
        //
        // Step 1 - Find where the line should be wrapped and position each
        // PositionedGlyph object in the wrapped line.
        //

        width = 0;
        height = 0;
        lineDistance = 0;
        ascender = 0;
        descender = 0;

        // A truncate value of 1 or less allows ending the line with an ellipsis.
        end = findBreakIndex(startX, wrapWidth, truncate <= 1);

        double cx = 0;
        double cy = 0;
        // These are sentinels for the ink box. Here y grows upward, so top is a maximum and bottom
        // a minimum. A glyph without a bitmap contributes only its pen position after the glyph.
        int sLeft = 32000;
        int sRight = -32000;
        int sTop = -32000;
        int sBottom = 32000;
        int lineSkip = 0;

        for (int k = start; k < end; ++k) {
            RalriTia.PositionedGlyph glyph = (RalriTia.PositionedGlyph)glyphs.elementAt(k);
            glyph.layout(startX, cx, cy);
            if (!vertical)
                cx = glyph.nextX;
            else
                cy = glyph.nextY;

            ascender = Math.max(glyph.ascender, ascender);
            descender = Math.max(glyph.descender, descender);
            lineSkip = Math.max(glyph.lineSkip, lineSkip);

            if (glyph.bitmap != null) {
                sRight = Math.max(sRight,
                    (int)glyph.x + glyph.bitmap.left + glyph.bitmap.width);
                sLeft = Math.min(sLeft,
                    (int)glyph.x + glyph.bitmap.left);
                sTop = Math.max(sTop,
                    (int)glyph.y + glyph.bitmap.top);
                sBottom = Math.min(sBottom,
                    (int)glyph.y + glyph.bitmap.top - glyph.bitmap.height);
            } else {
                sRight = Math.max(sRight, (int)Math.floor(glyph.nextX));
                sLeft = Math.min(sLeft, (int)Math.ceil(glyph.nextX));
                sTop = Math.max(sTop, (int)Math.floor(glyph.nextY));
                sBottom = Math.min(sBottom, (int)Math.ceil(glyph.nextY));
            }
        }

        // The ink extents of the glyph bitmaps are used only when nothing but spaces follows this
        // line. The baseline is then put at the top of the box.
        if (fillLast && (indexOfNonSpace(end) >= glyphs.size())) {
            width = sRight - sLeft;
            height = sTop - sBottom;
            lineDistance = height;
            ascender = height;
            descender = 0;
        } else {
            // sTop becomes the shift used in step 3: the ascender here, or the ink top in the
            // branch above.
            sTop = ascender;
            if (!vertical) {
                width = (int)Math.round(cx);
                height = ascender + descender;
                lineDistance = ascender + lineSkip;
            } else {
                width = sRight - sLeft;
                // In vertical mode the pen y decreases as glyphs stack, so the height is -cy.
                height = -(int)Math.round(cy);
                ascender = height - descender;
                lineDistance = ascender + lineSkip;
            }
        }

        //
        // Step 2 - Handle bidirectional reordering. This step adjust the
        // x, y coordinate fields in each PositionedGlyph to produce a
        // re-ordered line.
        //

        // Handling is only needed if the line is bidirectional
        if ((bidiLevels != null) && (end > start)) {

            // Get maximum and minimum bidirection levels for the string.
            int mLast = -0x7fffffff;
            int mFirst = 0x7fffffff;
            for (int i = start; i < end; ++i) {
                int c = bidiLevels[i];
                if (c > mLast) mLast = c;
                if (c < mFirst) mFirst = c;
            }

            // We do not do anything for level zero and only apply bidirectional
            // handling for the levels that has RTL(Right to Left) text
            if ((mFirst % 2) == 0) ++mFirst;

            if (mLast >= mFirst) {
        		// Traverse the bidiLevels array from the highest level to the
                // lowest odd level and reverse the PositionedGlyph array
                // segments that has levels larger or equal to the current
                // level.
                for (int level = mLast; level >= mFirst; --level)
                {
        			// Traverses the bidiLevels array
                    for (int i = start; i < end; ++i)
                    {
        				// Find the segment[i, j) of bidiLevels array where the
                        // level >= the current level
                        if (bidiLevels[i] >= level)
                        {
        					// Find the ending index of the segment
                            int j = i + 1;
                            for (; j < end && bidiLevels[j] >= level; ++j);

        					// Do a reverse-swap to reverse the segment
                            for (int b = i, e = j - 1; b < e; ++b, --e)
                                glyphs.set(e, glyphs.set(b,
                                    glyphs.elementAt(e)));

                            i = j - 1;
                        }
                    }
                }

                // Align the x or y coordinates and order the newly ordered
                // glyphs to make them fit into a line again.
                if (!vertical) {
                    // Each glyph keeps its own advance, and the x positions are chained from 0 in
                    // the new order.
                    cx = 0;
                    for (int i = start; i < end; ++i)
                {
                        RalriTia.PositionedGlyph glyph = (RalriTia.PositionedGlyph)glyphs.elementAt(i);
                        double d = (glyph.nextX - glyph.x);
                        glyph.x = cx;
                        cx += d;
                        glyph.nextX = cx;
                    }
                }
                else
                {
                    cy = 0;
                    for (int i = start; i < end; ++i)
                {
                        RalriTia.PositionedGlyph glyph = (RalriTia.PositionedGlyph)glyphs.elementAt(i);
                        double d = (glyph.nextY - glyph.y);
                        glyph.y = cy;
                        cy += d;
                    }
                }
            }
        }

        //
        // Step 3 - adjust y-axis offset
        //
        for (int k = start; k < end; ++k) {
            RalriTia.PositionedGlyph glyph = (RalriTia.PositionedGlyph)glyphs.elementAt(k);
            // This moves the top of the line box to y = 0, so drawing at y puts the top there.
            glyph.y -= sTop;
        }

        // Return true if there are glyphs after this line and truncate is at
        // most 1, false otherwise.
        if ((end < glyphs.size()) && (truncate <= 1))
            return true;
        else
            return false;
    }

    /**
     * Get a WrappedLine object representing the next line of this wrapped line.
     *
     * @return the TTFText object representing the next wrapped line, or null
     * if there is none.
     */
    RalriTia.TTFText getNextLine()
    {
        // The next line skips leading spaces and is null when only spaces remain.
        int index = indexOfNonSpace(end);

        if (index >= glyphs.size())
            return null;
        else
            return new WrappedLine(area, glyphs, bidiLevels, index, vertical);
    }

    private boolean isSpace(char c)
    {
        // The range check is MathUtil.isBetween from 0x2000 to 0x200B.
        return (c == ' ') || (c == '\t') || (MathUtil.isBetween(0x2000, c, 0x200B));
    }

    /**
     * Get width of the wrapped region of the text.
     *
     * @return The width of the wrapped region.
     */
    public int getWidth()
    {
        return width;
    }

    /**
     * Get height of the wrapped region of the text.
     *
     * @return The height of the wrapped region.
     */
    public int getHeight()
    {
        return height;
    }

    /**
     * Get the distance between the baseline of a line and the next line. This
     * is mostly font size + leading. Recommended for use as the Y-axis
     * increment between consecutive lines.
     *
     * @return The distance between the baselines of two lines.
     */
    public int getLineDistance()
    {
        return lineDistance;
    }

    /**
     * Get the distance between the baseline and top of the bounding rectangle.
     *
     * @return the ascent of the bounding rectangle
     */
    public int getAscender()
    {
        return ascender;
    }

    /**
     * Get the distance between the baseline and the bottom of the bounding
     * rectangle.
     *
     * @return the descent of the bounding rectangle
     */
    public int getDescender()
    {
        return descender;
    }

    /**
     * Draw the text at a given alignment position.
     *
     * @param x X coordinate to draw at.
     * @param y Y coordinate to draw at.
     * @param color color to use.
     * @param alignment the alignment of the text relative to the position.
     */
    public void draw(int x, int y, int color, int alignment)
    {
        drawOn(area, x, y, color, alignment);
    }

    //
    // Draw this line onto a target drawArea
    //
    void drawOn(RalriTia.DrawArea d, int x, int y, int color, int alignment)
    {
        // An empty line draws nothing, including one produced by a break at or before start.
        if (start >= end)
            return;

        color = d.getARGBColor(color);

        //
        // Apply alignment
        //
        x -= RalriTia.DrawArea.alignOffsetX(width, alignment);
        y -= RalriTia.DrawArea.alignOffsetY(height, alignment);

        // -----------------------------------------------------------------------------
        // Draw the text background rectangles (if any)
        // -----------------------------------------------------------------------------
        for (int i = start; i < end; ++i) {
            RalriTia.PositionedGlyph glyph = (RalriTia.PositionedGlyph)glyphs.elementAt(i);
            // A background of 0xff000000 means no background rectangle.
            if (glyph.bgColor != 0xff000000) {
                if (!vertical) {
                    d.rect(x + (int)Math.round(glyph.x),
                        y,
                        x + (int)Math.round(glyph.nextX) - 1,
                        y - (int)Math.round(glyph.y) + descender - 1,
                        glyph.bgColor, glyph.bgColor);
                } else {
                    d.rect(x + (int)Math.round(glyph.x),
                        y - (int)Math.round(glyph.y) + glyph.ascender,
                        x + (int)Math.round(glyph.nextX) - 1,
                        y - (int)Math.round(glyph.y) + descender - 1,
                        glyph.bgColor, glyph.bgColor);
                }
            }
        }

        // -----------------------------------------------------------------------------
        // Draw the glyphs of this line onto the target.
        // -----------------------------------------------------------------------------
        if (d.canvas != null)
            d.canvas.drawGlyphs(glyphs, start, end, x, y, color);

        for (int i = start; i < end; ++i) {
            RalriTia.PositionedGlyph glyph = (RalriTia.PositionedGlyph)glyphs.elementAt(i);
            int col = (glyph.color == -1) ? color : glyph.color;
            int transparency = (col >> 24) & 0xff;

            RalriTia.BaseBitmap b = glyph.bitmap;
            if ((col != 0xff000000) && (b != null)) {
                int x1 = (int)Math.round(glyph.x + glyph.offsetX) + b.left;
                // The bitmap top lies above the baseline while screen y grows downward, hence the
                // negations.
                int y1 = -(int)Math.round(glyph.y + glyph.offsetY) - b.top;

                // Format 5 holds three coverage bytes per pixel; other formats hold one.
                int increment =
                    (b.format == 5) ? 3 : 1;
                for (int y0 = 0; y0 < b.height; ++y0) {
                    // p starts one step before the row because it is advanced before each read.
                    // For example, with width 4, increment 3 and row 1, p starts at 9 and the
                    // first read is at 12.
                    int p = (y0 * b.width) * increment - increment;
                    for (int x0 = 0; x0 < b.width; ++x0) {
                        int i1 = x + x0 + x1;
                        int j1 = y + y0 + y1;
                        p += increment;

                        int src = b.pixels[p] & 0xff;
                        if (increment == 3)
                            src = (src << 16) |
                                  ((b.pixels[p + 1] & 0xff) << 8) |
                                  (b.pixels[p + 2] & 0xff);

                        // Zero coverage is skipped. Full coverage is written as plain colour, but
                        // three-byte full coverage is written that way only when the colour's
                        // alpha byte is 0.
                        if (src == 0)
                            continue;
                        else if ((src == 0xff) || ((src == 0xffffff) &&
                                (transparency == 0)))
                            d.pixel(i1, j1, col);
                        else
                            switch (b.format) {
                            case 4:
                                d.blendPixel(i1, j1, col,
                                    (src << 16) | (src << 8) | src);
                                break;

                            case 5:
                                d.blendPixel(i1, j1, col, src);
                                break;

                            default:
                                // Blend the pixel using the glyph coverage
                                // quantized to 8 levels
                                src = ((src + 1) / 32) * 32 - 1;
                                if (src < 0) src = 0;

                                int pixel3 = d.getARGBColor(col, i1, j1);
                                // Only pixel3's alpha byte is replaced; its RGB is kept. For
                                // example, with alpha 0 and coverage 95 the result is (65025 - 255
                                // * 95) / 255 = 160.
                                int newTransparency = ((255 * 255) -
                                    ((255 - ((pixel3 >> 24) & 0xff)) * src))
                                    / 255;

                                // Results that stay fully transparent (255) are not written.
                                if (newTransparency < 255)
                                    d.pixel(i1, j1, (newTransparency << 24) |
                                        (pixel3 & 0xffffff));
                                break;
                            }
                    }
                }
            }
        }

        // -----------------------------------------------------------------------------
        // Draw the underline (if needed). Underline is the last stage of
        // rendering so it appears on top of the glyphs.
        // -----------------------------------------------------------------------------
        int lineColor = 0xff000000;
        // A lineColor of 0xff000000 means no pending segment, so an underline in that colour is
        // never drawn.
        int lineStartX = 0, lineEndX = 0, lineY = 0, lineWidth = 0;

        for (int i = start; i < end; ++i) {
            RalriTia.PositionedGlyph glyph = (RalriTia.PositionedGlyph)glyphs.get(i);
            int col = (glyph.color == -1) ? color : glyph.color;

            if (glyph.underline > 0) {
                int startX = x + (int)Math.round(glyph.x);
                int endX = x + (int)Math.round(glyph.nextX) - 1;
                // The underline sits one pixel below the baseline plus half its thickness;
                // thickness 3 gives 2 pixels.
                int baseLine = y + (height - descender) + 1 +
                    (glyph.underline / 2);

                // Adjacent underlined glyphs with the same colour, position and thickness merge
                // into one segment. A gap, or any change in these, starts a new segment.
                if ((col != lineColor) || (startX != lineEndX + 1) ||
                    (baseLine != lineY) || (glyph.underline != lineWidth)) {
                    // The new startX or color is different from the last one.
                    // Draw the last line.
                    if (lineColor != 0xff000000)
                        d.line(lineStartX, lineY, lineEndX, lineY,
                            lineColor, lineWidth);

                    // start a new line
                    lineStartX = startX;
                    lineEndX = endX;
                    lineY = baseLine;
                    lineColor = col;
                    lineWidth = glyph.underline;
                } else {
                    // continue current line
                    lineEndX = endX;
                }
            }
        }

        // There is still a last line to draw
        if (lineColor != 0xff000000)
            d.line(lineStartX, lineY, lineEndX, lineY, lineColor, lineWidth);
    }

    public String toString()
    {
        String s = "\"";
        for (int i = start; i < end; ++i)
            s += ((RalriTia.PositionedGlyph)glyphs.elementAt(i)).ch;
        return s + "\"";
    }
}
