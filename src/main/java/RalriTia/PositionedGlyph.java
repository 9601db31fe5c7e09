package RalriTia;

//
// A character of a text line together with its font, colours and its position on the line. The
// character 65535 is a spacer: it draws nothing and only moves the pen.
//
class PositionedGlyph implements Cloneable
{
    //
    // The character and the font it is drawn with
    //
    char ch;
    FontFace2 font;
    int textMode;

    //
    // The glyph bitmap, fetched by layout (null if the font does not have the character)
    //
    BaseBitmap bitmap;

    //
    // The colours (-1 for the colour of the text, 0xff000000 for no background) and the underline
    // thickness (0 for no underline)
    //
    int color;
    int bgColor;
    int underline;

    //
    // For a spacer: the advance width, and the x-offset from the start of the line to advance to
    //
    int advance;
    int advanceTo;

    //
    // The pen position of the glyph, and the pen position after the glyph. The y coordinates
    // grow upwards.
    //
    double x;
    double y;
    double nextX;
    double nextY;

    //
    // The offset at which the glyph is drawn from its pen position (y grows upwards)
    //
    double offsetX;
    double offsetY;

    //
    // The font metrics of the glyph: the ascent, the descent and the distance from the bottom of
    // the ascent to the baseline of the next line.
    //
    int ascender;
    int descender;
    int lineSkip;

    //
    // Constructor. For the spacer (ch is 65535), a and b are the advance and the advance-to
    // distance; for other characters they are the x and y offsets.
    //
    PositionedGlyph(char ch, FontFace2 font, int textMode, int color, int bgColor, int underline,
        int a, int b)
    {
        this.ch = ch;
        this.font = font;
        this.textMode = textMode;
        this.color = color;
        this.bgColor = bgColor;
        this.underline = underline;

        // The same two arguments fill different fields, depending on whether the glyph is the
        // spacer.
        if (ch == (char)65535)
        {
            advance = a;
            advanceTo = b;
        }
        else
        {
            offsetX = a;
            offsetY = b;
        }
    }

    //
    // Replace the character. The bitmap of the new character is fetched at once.
    //
    void setChar(char c)
    {
        ch = c;
        // The spacer and a glyph without a font never get a bitmap.
        bitmap = ((font == null) || (c == (char)65535)) ? null : font.getGlyph(c, textMode);
    }

    //
    // Position the glyph with its pen at (cx, cy). x0 is where the line starts, which is the
    // reference of the advance-to distance of a spacer.
    //
    void layout(int x0, double cx, double cy)
    {
        x = cx;
        y = cy;
        nextX = cx;
        nextY = cy;

        ascender = (font == null) ? 0 : font.ascent;
        descender = (font == null) ? 0 : font.descent;
        // This is the font extent less the ascent.
        lineSkip = (font == null) ? 0 : font.extent - font.ascent;

        if (ch == (char)65535)
        {
            // The spacer always ends without a bitmap, even after setChar.
            bitmap = null;
            nextX = cx + advance;
            // The spacer only moves forward, and an advanceTo of 0 or less is ignored. Example: x0
            // = 10, advanceTo = 50 and a pen at 20 with advance 5 give nextX 25, which is raised
            // to 40.
            if ((advanceTo > 0) && (advanceTo - x0 > nextX))
                nextX = advanceTo - x0;
            return;
        }

        bitmap = (font == null) ? null : font.getGlyph(ch, textMode);
        // A character the font lacks gets no bitmap, and the pen stays where it was.
        if (bitmap != null)
        {
            // Horizontal text moves right by the advance; vertical text stacks downwards.
            nextX = cx + bitmap.advance;
            // The pen moves down by the full ascent plus descent of the font.
            nextY = cy - (ascender + descender);
        }
    }

    //
    // The bidirectional class of the character: 0 neutral, 1 left-to-right, 2 right-to-left,
    // 3 Arabic letter, 4 non-spacing mark, 5 European number, 6 Arabic number, 7 European number
    // separator, 8 European number terminator, 9 common number separator.
    //
    int getBidiClass()
    {
        // Other directionalities, such as whitespace, embeddings and undefined, give 0.
        switch (Character.getDirectionality(ch))
        {
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                return 1;
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                return 2;
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                return 3;
            case Character.DIRECTIONALITY_NONSPACING_MARK:
                return 4;
            case Character.DIRECTIONALITY_EUROPEAN_NUMBER:
                return 5;
            case Character.DIRECTIONALITY_ARABIC_NUMBER:
                return 6;
            case Character.DIRECTIONALITY_EUROPEAN_NUMBER_SEPARATOR:
                return 7;
            case Character.DIRECTIONALITY_EUROPEAN_NUMBER_TERMINATOR:
                return 8;
            case Character.DIRECTIONALITY_COMMON_NUMBER_SEPARATOR:
                return 9;
            default:
                return 0;
        }
    }

    //
    // A copy of the glyph (the font and the bitmap are shared)
    //
    public Object clone()
    {
        try
        {
            // The catch is never reached, because the class implements Cloneable.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }
}
