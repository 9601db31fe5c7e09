package RalriTia;

//
// A font face at one size: its metrics and the glyph bitmaps drawn with it. The Java fonts
// (FontFace), the bitmap fonts (TileLibrary) and the composite fonts (FontFinder) are font faces.
//
abstract class FontFace2
{
    //
    // Distance in pixels from the baseline to the top of the font
    //
    int ascent;

    //
    // Distance in pixels from the baseline to the bottom of the font
    //
    int descent;

    //
    // Height of a line of the font in pixels (ascent, descent and leading)
    //
    int extent;

    //
    // Get the bitmap of the character in the given rendering style, or null if the face does
    // not have the character.
    //
    abstract BaseBitmap getGlyph(char c, int style);

    //
    // Get the font family the face belongs to, that is, the font name excluding extra attributes
    // like bold and italic
    //
    abstract String fontFamily();

    //
    // Returns true if the font face is bold
    //
    abstract boolean isBold();

    //
    // Returns true if the font face is italic
    //
    abstract boolean isItalic();

    //
    // Returns the font size in PIXELS (not points)
    //
    abstract int pixelSize();
}
