package RalriTia;

//
// The bitmap of one glyph. The pixels are coverage values, one byte per pixel, or three bytes
// (R, G, B) per pixel when the format is 5.
//
class BaseBitmap
{
    //
    // The font face the glyph belongs to
    //
    FontFace2 face;

    //
    // Distance in pixels from the glyph origin to the left edge of the bitmap
    //
    int left;

    //
    // Distance in pixels from the baseline up to the top edge of the bitmap
    //
    int top;

    //
    // Size of the bitmap in pixels
    //
    int width;
    /**
     * Example: a 10 by 12 glyph takes 120 bytes, or 360 in format 5.
     */
    int height;

    //
    // The pixels, row by row from the top. Null for a glyph without visible pixels.
    //
    byte[] pixels;

    //
    // The rendering mode: 5 means three coverage bytes (R, G, B) per pixel, 4 means LCD coverage
    // reduced to one byte, any other value means one anti-aliased coverage byte.
    //
    int format;

    //
    // The horizontal distance in pixels from this glyph's origin to the next glyph's origin
    //
    double advance;

    //
    // The palette the bitmap font data is decoded with
    //
    int palette;

    //
    // Distance between baselines of the font the glyph is rendered with
    //
    int baselineY;
}
