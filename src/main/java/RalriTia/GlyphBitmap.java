package RalriTia;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

//A size optimized class to only contain the pixels of a Java glyph instead of the full bitmap.
//
class GlyphBitmap extends BaseBitmap
{
    //Constructor.
    //
    //Parameters:
    //target - the font face for rendering the glyph to.
    //font - the Java font.
    //ch - the character being rendered.
    //renderMode - the font face rendering mode.
    //
    GlyphBitmap(FontFace2 target, Font font, char ch, int spare, int baselineY, int originY, int bitmapHeight,
        int renderMode)
    {
        // Modes 4 and 5 use LCD rendering. Mode 5 keeps RGB output, and mode 4 reduces it to
        // intensity.
        boolean useLcd = (renderMode == 4) || (renderMode == 5);
        FontRenderContext renderCtx = null;

        // The LCD related classes and fields are accessed via reflection, and only if useLcd is true. If the
        // reflection fails, we operate in non-LCD mode.
        RenderingHints.Key keyTextLcdContrast = null;

        if (useLcd)
        {
            try
            {
                Class hintClass = getRenderingHintsClass();
                // These are read by reflection so that a missing field or constructor lands in the
                // catch below. NoClassDefFoundError from loadClass is an Error, so that catch does
                // not handle it.
                keyTextLcdContrast = (RenderingHints.Key)(hintClass.getField("KEY_TEXT_LCD_CONTRAST").get(null));
                renderCtx = (FontRenderContext)(getFontRenderContextClass().getConstructor(
                    new Class[] {getAffineTransformClass(), getObjectClass(), getObjectClass()}).newInstance(new Object[] {
                    null, getRenderingHintsClass().getField("VALUE_TEXT_ANTIALIAS_LCD_HRGB").get(null),
                    RenderingHints.VALUE_FRACTIONALMETRICS_OFF
                }));
            }
            catch (Exception e)
            {
                // if anything goes wrong with the reflection code, some of the reflection fields may not be set
                // correctly so we need to force useLcd to false.
                useLcd = false;
                // Mode 1 steers the later checks on renderMode 5 onto the single-channel path.
                renderMode = 1;
            }
        }

        // Antialiasing is on for every mode except 0. Fractional metrics stay off.
        if (renderCtx == null) renderCtx = new FontRenderContext(null, renderMode != 0, false);

        GlyphVector g = font.createGlyphVector(renderCtx, new char[] { ch });
        GlyphMetrics m = g.getGlyphMetrics(0);

        // Initialize the header variables
        this.face = target;
        advance = m.getAdvanceX();
        this.baselineY = baselineY;

        Rectangle2D bounds = m.getBounds2D();

        // originY is positive and represents how many pixel above baseline to starting drawing the glyph.
        // left represents how many pixels to starting drawing to the left of origin.
        this.top = originY;
        // This adds one pixel of margin on each side. For example, minX 2.3 and width 5.0 give
        // left 1 and width ceil(7.3) - 1 + 1 = 8.
        left = (int)Math.floor(bounds.getMinX()) - 1;
        width = (int)Math.ceil(bounds.getMinX() + bounds.getWidth()) - left + 1;
        this.height = bitmapHeight;

        // The bitmap stays empty unless the glyph has visible pixels
        pixels = null;
        this.format = renderMode;

        // Render only if bitmap size is non-zero
        if ((width > 0) && (this.height > 0))
        {
            // In LCD mode, white text on black makes each RGB channel the coverage of that
            // subpixel. Otherwise the ARGB alpha channel carries the coverage.
            BufferedImage img = new BufferedImage(width, this.height, useLcd ?
                BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = img.createGraphics();

            if (useLcd)
            {
                g2.setBackground(Color.black);
                g2.setColor(Color.white);
                g2.clearRect(0, 0, img.getWidth(), img.getHeight());

                // Set the LCD text contrast to 100.
                g2.setRenderingHint(keyTextLcdContrast, new Integer(100));
            }

            // Some runtimes need an adjusted x position to prevent clipping
            if (FontFinder.isJavaBelow14)
                g2.drawGlyphVector(g, Math.min(1, -left), originY);
            else
                g2.drawGlyphVector(g, -left, this.top);

            int bytesPerPixel = (this.format == 5) ? 3 : 1;

            // Without LCD, the alpha channel gives the glyph coverage
            if (!useLcd)
            {
                // Band 3 of TYPE_INT_ARGB is alpha.
                int[] bm = img.getRaster().getSamples(0, 0, width, this.height, 3,
                    (int[])null);
                trimAndConvert(bm, false);
            }
            else
            {
                // The buffer is cloned so the edits below do not write into the image.
                int[] bm = ((DataBufferInt)img.getRaster().getDataBuffer()).getData().clone();
                boolean convertToRgb = (this.format == 5);
                if (!convertToRgb)
                {
                    // Need to convert to intensity
                    for (int i = bm.length - 1; i >= 0; --i)
                    {
                        int pixelVal = bm[i];
                        // The weights are (R + 2G + B) / 4, with +2 for rounding. For example,
                        // white gives (255 + 510 + 255 + 2) / 4 = 255.
                        bm[i] = ((pixelVal & 0xff) + ((pixelVal >> 16) & 0xff) + ((pixelVal >> 8) & 0xff) * 2 + 2)/ 4;
                    }
                }
                else
                {
                    // Need to remove the alpha value
                    for (int i = bm.length - 1; i >= 0; --i) bm[i] &= 0x00FFFFFF;
                }

                trimAndConvert(bm, convertToRgb);
            }

            g2.dispose();
        }

        // A glyph with no visible pixels keeps all sizes and offsets at 0.
        if (pixels == null)
        {
            this.height = 0;
            width = 0;
            left = 0;
            this.top = 0;
        }
    }

    // Trim transparent borders around the font bitmap. and convert to internal format at the same time.
    private void trimAndConvert(int[] bm, boolean isRGB)
    {
        // Find the last non-zero pixel
        int bLast = bm.length;
        // bLast ends on the last non-zero index. Reaching 0 is treated as an empty bitmap.
        while (bLast > 0)
        {
            --bLast;
            if (bm[bLast] != 0)
                break;
        }
        if (bLast == 0)
        {
            // zero bitmap
            pixels = null;
            return;
        }

        int bFirst = -1;
        do
        {
            ++bFirst;
        }
        while (bm[bFirst] == 0);

        // rowFirst is inclusive and rowLast exclusive. For example, width 8, bFirst 17 and bLast
        // 40 give rows 2 to 6.
        int rowFirst = bFirst / width;
        int rowLast = bLast / width + 1;

        int colFirst, colBound;

        LF0:
        for (colFirst = 0; colFirst < width; ++colFirst)
        {
            // Each column is scanned from the bottom row up. colFirst stops at the first column
            // holding any non-zero pixel.
            for (colBound = colFirst + bm.length - width; colBound >= 0; colBound -= width)
            {
                if (bm[colBound] != 0)
                    break LF0;
            }
        }

        LF1:
        for (colBound = width - 1; colBound >= 0; --colBound)
        {
            for (int bIndex = colBound + bm.length - width; bIndex >= 0; bIndex -= width)
            {
                if (bm[bIndex] != 0)
                    break LF1;
            }
        }

        // Makes colBound exclusive.
        ++colBound;

        // Temps
        int row, col;

        int oldWidth = width;
        // The origin and bearing shift by the trimmed rows and columns, so the glyph still draws
        // at the same place.
        top -= rowFirst;
        height = rowLast - rowFirst;
        left += colFirst;
        width = colBound - colFirst;

        if (isRGB)
        {
            pixels = new byte[width * height * 3];

            for (row = 0; row < height; ++row)
            {
                // bm keeps the untrimmed layout, so rows are indexed with oldWidth.
                int bIndex = (row + rowFirst) * oldWidth + colFirst;
                int bPtr = row * width * 3;
                for (col = 0; col < width; ++col)
                {
                    int pixelVal = bm[bIndex++];
                    // Bytes are stored in R, G, B order.
                    pixels[bPtr++] = (byte)((pixelVal >> 16) & 0xff);
                    pixels[bPtr++] = (byte)((pixelVal >> 8) & 0xff);
                    pixels[bPtr++] = (byte)(pixelVal & 0xff);
                }
            }
        }
        else
        {
            pixels = new byte[width * height];

            for (row = 0; row < height; ++row)
            {
                int bIndex = (row + rowFirst) * oldWidth + colFirst;
                int bPtr = row * width;
                for (col = 0; col < width; ++col)
                    pixels[bPtr++] = (byte)bm[bIndex++];
            }
        }
    }

    // Classes loaded by name for the LCD rendering, cached after the first lookup.
    static Class renderingHintsClass;

    static Class fontRenderContextClass;

    static Class affineTransformClass;

    static Class objectClass;

    private static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            // ClassNotFoundException is rethrown as an Error, which escapes a catch of Exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static Class getRenderingHintsClass()
    {
        // The class is looked up by name once and the result cached in the static field.
        if (renderingHintsClass == null) renderingHintsClass = loadClass("java.awt.RenderingHints");
        return renderingHintsClass;
    }

    private static Class getFontRenderContextClass()
    {
        if (fontRenderContextClass == null) fontRenderContextClass = loadClass("java.awt.font.FontRenderContext");
        return fontRenderContextClass;
    }

    private static Class getAffineTransformClass()
    {
        if (affineTransformClass == null) affineTransformClass = loadClass("java.awt.geom.AffineTransform");
        return affineTransformClass;
    }

    private static Class getObjectClass()
    {
        if (objectClass == null) objectClass = loadClass("java.lang.Object");
        return objectClass;
    }
}
