package RalriTia;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/// <summary>
/// A font backed by java.awt.Font that creates and caches its glyphs. Internal use only.
/// </summary>
class FontFace extends FontFace2
{
    // All font directories to look for fonts.
    private static Vector fontDirs = new Vector();
    static {
        //
        // Use the library path as default directories for locating the fonts.
        //
        // A "null" font entry represents the current directory.
        fontDirs.add(null);

        // Library path.
        String t = null;
        // getProperty may throw a SecurityException. The failure is ignored, which leaves only the
        // current directory to search.
        try {
            t = System.getProperty("java.library.path");
        } catch (Exception e) {
        }
        if (t != null) {
            StringTokenizer tokens =
                new StringTokenizer(t, System.getProperty("path.separator"));
            while (tokens.hasMoreTokens()) {
                try {
                    // Each library path entry contributes its "fonts" subdirectory, and only if
                    // that directory exists.
                    File f = new File(tokens.nextToken(), "fonts");
                    if (f.isDirectory())
                        fontDirs.add(f);
                }
                catch (Exception e) {
                }
            }
        }
    }

    //
    // A cache of the loaded fonts. Key is a generated string. Value is a FontFace object.
    //
    private static Hashtable fontCache = new Hashtable();
    //
    // Font files keyed by name. The value is the loaded java.awt.Font, or the time of the last
    // failure to load it, so that failed files are not searched for again every time.
    //
    private static Hashtable missingFonts = new Hashtable();

    //
    // The DrawArea class, used to get the class loader for loading font files.
    //
    static Class drawAreaClass;

    //
    // A cache of the loaded glyphs.
    //
    private Hashtable glyphCache = new Hashtable();

    //
    // Attributes of the font
    //
    private Font font;
    private FontMetrics metrics;
    private boolean useBold;
    private int maxAscent;
    private int maxExtent;

    //
    // Get glyph data size in the cache
    //
    static synchronized int glyphDataSize()
    {
        // Sums the data lengths of the glyphs in every cached face. Glyphs with null data count as
        // zero.
        int count = 0;
        Enumeration fonts = fontCache.elements();
        while (fonts.hasMoreElements()) {
            FontFace f = (FontFace)fonts.nextElement();
            Enumeration glyphs = f.glyphCache.elements();
            while (glyphs.hasMoreElements()) {
                BaseBitmap g = (BaseBitmap)glyphs.nextElement();
                if (g.pixels != null) {
                    count += g.pixels.length;
                }
            }
        }

        return count;
    }

    //
    // Get the number of cached and missing font entries
    //
    static synchronized int cacheCount()
    {
        // Failures recorded in missingFonts are counted along with loaded fonts.
        return fontCache.size() + missingFonts.size();
    }

    //
    // Map standard fonts to TrueType fonts if necessary
    //
    private static FontSpec mapFontName(String fontName, int style, StringBuffer builder)
    {
        FontSpec fs = new FontSpec(fontName, 0, style);

        //
        // Map the 12 standard Windows font file names to font names.
        //
        String actualName = fs.name.toLowerCase();
        // The whole name is matched without regard to case. Any other name passes through
        // unchanged.
        if (actualName.equals("arial.ttf")) {
            fs.addStyle("Arial", Font.PLAIN);
        } else if (actualName.equals("arialbd.ttf")) {
            fs.addStyle("Arial", Font.BOLD);
        } else if (actualName.equals("ariali.ttf")) {
            fs.addStyle("Arial", Font.ITALIC);
        } else if (actualName.equals("arialbi.ttf")) {
            fs.addStyle("Arial", Font.BOLD | Font.ITALIC);
        } else if (actualName.equals("timesbi.ttf")) {
            fs.addStyle("Times New Roman", Font.BOLD | Font.ITALIC);
        } else if (actualName.equals("timesbd.ttf")) {
            fs.addStyle("Times New Roman", Font.BOLD);
        } else if (actualName.equals("timesi.ttf")) {
            fs.addStyle("Times New Roman", Font.ITALIC);
        } else if (actualName.equals("times.ttf")) {
            fs.addStyle("Times New Roman", Font.PLAIN);
        } else if (actualName.equals("courbi.ttf")) {
            fs.addStyle("Courier New", Font.BOLD | Font.ITALIC);
        } else if (actualName.equals("courbd.ttf")) {
            fs.addStyle("Courier New", Font.BOLD);
        } else if (actualName.equals("couri.ttf")) {
            fs.addStyle("Courier New", Font.ITALIC);
        } else if (actualName.equals("cour.ttf")) {
            fs.addStyle("Courier New", Font.PLAIN);
        }

        // This is a reference comparison: the message is written only when fs.name is no longer
        // the same object as fontName.
        if ((builder != null) && (fontName != fs.name))
            builder.append("\nFont ").append(fontName).append(" is mapped to ").append(fs.toString())
                .append(".");

        return fs;
    }

    //
    // Get an existing font from the cache or from a file. Will create and add new if necessary.
    //
    static synchronized FontFace2 getFont(String fontName, double size,
        StringBuffer debugBuffer)
    {
        //
        // For windows, the font name may not be the file name.
        //
        FontSpec fs = null;
        // On Windows the name is mapped before the first cache lookup, so the cache keys use the
        // mapped name.
        if (FontFinder.isWindows)
            fs = mapFontName(fontName, Font.PLAIN, debugBuffer);
        else
            fs = new FontSpec(fontName, Font.PLAIN, 0);

        //
        // Convert font size in points to font size in pixels. For java fonts, it is 96 dpi, rather than 72 dpi.
        //
        int pixelSize = (int)Math.round(size * 96 / 72);

        //
        // To speed up performance, we need to cache the fonts. The cache key is based
        // on the font name, style and pixel size. We do an initial cache lookup using the
        // current font name, and another lookup after the name is mapped. No cache lookup
        // is done while debugging the font is enabled.
        //
        String fontKey = new StringBuffer(String.valueOf(fs.name)).append(":").append(fs.style).append(":")
            .append(pixelSize).toString();
        // Example: 10 points become round(13.33) = 13 pixels, keyed as name:style:13. With a debug
        // buffer the caches are neither read nor written, so every step gets logged.
        if (debugBuffer == null) {
            FontFace2 ff = (FontFace2)fontCache.get(fontKey);
            if (ff != null)
                return ff;
        }

        //
        // A font name ending with .ttf or .ttc is treated as a font file name, and we try
        // to load the file directly. This is not done for Java 1.3 and earlier.
        //
        boolean startWithSlash = false;
        // A name shorter than 4 characters gives a negative offset, and regionMatches returns
        // false for it.
        if (!FontFinder.isJavaBelow13) {
            startWithSlash = fs.name.regionMatches(true, fs.name.length() - 4, ".ttf", 0, 4)
                || fs.name.regionMatches(true, fs.name.length() - 4, ".ttc", 0, 4);
        }

        if (startWithSlash && (debugBuffer == null)) {
            //
            // If the file didn't locate before, do not try again.
            //
            Object mf = missingFonts.get(fs.name);
            // A Long value is the time of the last failure in milliseconds. Math.abs makes a clock
            // that moved backwards also count as time elapsed.
            if (mf != null) {
                // The font may have located before
                if (mf instanceof Font) {
                    // An earlier successful load stored the raw Font, so only the size and style
                    // are derived, without reopening the file.
                    FontFace f = new FontFace(((Font)mf).deriveFont(fs.style, pixelSize));
                    fontCache.put(fontKey, f);
                    return f;
                }
                // Retry only if the last failure is more than 30ms ago.
                startWithSlash = (Math.abs(System.currentTimeMillis() -
                    ((Long)mf).longValue()) > 30);
            }
        }

        if (startWithSlash) {
            if (debugBuffer != null)
                debugBuffer.append("\nFont ").append(fs.name)
                    .append(" looks like a TTF file name - search and open it.");

            //
            // We try to load the font file in different ways.
            //
            InputStream stream = null;
            FileInputStream fstream = null;

            //
            // First try the class loader of DrawArea.
            //
            Class drawAreaClass = FontFace.drawAreaClass;
            // The class is resolved once and kept in the static field. It is used only for its
            // class loader.
            if (drawAreaClass == null) {
                try {
                    drawAreaClass = Class.forName("RalriTia.DrawArea");
                } catch (ClassNotFoundException e) {
                    throw new java.lang.NoClassDefFoundError(e.getMessage());
                }
                FontFace.drawAreaClass = drawAreaClass;
            }
            // The name is tried as a resource at the loader's root first, then under fonts/.
            stream = drawAreaClass.getClassLoader().getResourceAsStream(fs.name);
            if ((stream != null) && (debugBuffer != null))
                debugBuffer.append("\nClass loader successfully located ").append(fs.name).append(".");

            if (stream == null) {
                drawAreaClass = FontFace.drawAreaClass;
                if (drawAreaClass == null) {
                    try {
                        drawAreaClass = Class.forName("RalriTia.DrawArea");
                    } catch (ClassNotFoundException e) {
                        throw new java.lang.NoClassDefFoundError(e.getMessage());
                    }
                    FontFace.drawAreaClass = drawAreaClass;
                }
                stream = drawAreaClass.getClassLoader().getResourceAsStream("fonts/" + fs.name);
                if ((stream != null) && (debugBuffer != null))
                    debugBuffer.append("\nClass loader successfully located fonts/")
                        .append(fs.name).append(".");
            }

            if (stream == null) {
                if (debugBuffer != null)
                    debugBuffer.append("\nClass loader cannot locate ").append(fs.name)
                        .append(" or fonts/").append(fs.name).append(".");

                //
                // We can also try to load the file using various directories as root
                //
                for (int i = 0; i < fontDirs.size(); ++i) {
                    //
                    // We can also open the font file directly to see if we succeeds.
                    //
                    try {
                        // A null entry opens the name relative to the current directory. The first
                        // file that opens ends the search, and fstream is kept so it can be closed
                        // along with its buffered wrapper.
                        File f = (File)fontDirs.elementAt(i);
                        if (f == null)
                            f = new File(fs.name);
                        else
                            f = new File(f, fs.name);
                        fstream = new FileInputStream(f);
                        stream = new BufferedInputStream(fstream);

                        if (debugBuffer != null)
                            debugBuffer.append("\nFont located in ").append(f.getAbsolutePath())
                                .append(".");
                        break;
                    } catch (Exception e) {
                        if (debugBuffer != null)
                            debugBuffer.append("\n").append(e.toString());
                    }
                }
            }

            if (stream == null) {
                if (debugBuffer != null)
                    debugBuffer.append("\nCannot open ").append(fs.name)
                        .append(" using all paths - try java.awt.Font directly.");
                // Recording the failure time stops repeated searches for this name within 30 ms.
                missingFonts.put(fs.name, new Long(System.currentTimeMillis()));
            } else {
                //
                // Use Java Font class to open the font
                //

                try {
                    java.awt.Font awtFont = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, stream);
                    FontFace f = new FontFace(awtFont.deriveFont(fs.style, pixelSize));
                    if (debugBuffer != null)
                        debugBuffer.append("\nFont ").append(fs.name)
                            .append(" successfully opened as ").append(f.font.toString())
                            .append(".");
                    else {
                        // The raw Font is kept under the file name so that other sizes and styles
                        // skip the file search. The face is also cached under this key.
                        missingFonts.put(fs.name, awtFont);
                        // We also add the font to the cache right now
                        fontCache.put(fontKey, f);
                    }

                    try {
                        stream.close();
                        if (fstream != null)
                            fstream.close();
                    } catch (IOException e1) {
                    }

                    return f;
                } catch (Exception e) {
                    if (debugBuffer != null)
                        debugBuffer.append("\nError loading font file (").append(e.toString())
                            .append(").");
                    // A file that opens but fails to load is recorded like a missing one. The code
                    // then falls through to opening the name through java.awt.Font.
                    missingFonts.put(fs.name, new Long(System.currentTimeMillis()));
                }

                try {
                    stream.close();
                    if (fstream != null)
                        fstream.close();
                } catch (IOException e1) {
                }
            }
        }

        //
        // Windows already has its name mapped earlier in the function. On other platforms,
        // we can try to guess the true type file name to match a standard font name anyway.
        //
        if (!FontFinder.isWindows) {
            // The key is rebuilt after mapping so the second lookup sees the mapped name and
            // style.
            fs = mapFontName(fs.name, fs.style, debugBuffer);
        }

        fontKey = new StringBuffer(String.valueOf(fs.name)).append(":").append(fs.style).append(":")
            .append(pixelSize).toString();
        if (debugBuffer == null) {
            FontFace2 ff = (FontFace2)fontCache.get(fontKey);
            if (ff != null)
                return ff;
        }

        //
        // Open the font via Java
        //
        FontFace f = new FontFace(new java.awt.Font(fs.name, fs.style, pixelSize));
        // Constructing a java.awt.Font by name does not fail for an unknown name, which makes this
        // the final fallback.
        if (debugBuffer != null)
            debugBuffer.append("\nFont ").append(fs.name)
                .append(" successfully opened as ").append(f.font.toString())
                .append(".");
        else
            fontCache.put(fontKey, f);
        return f;
    }

    //
    // Constructor
    //
    private FontFace(java.awt.Font f)
    {
        font = f;
        // A 1x1 image supplies a Graphics object only to obtain the FontMetrics for f.
        metrics = (new BufferedImage(1, 1,
            BufferedImage.TYPE_BYTE_GRAY)).createGraphics().getFontMetrics(f);
        ascent = metrics.getAscent();
        descent = metrics.getDescent();
        extent = metrics.getHeight();
        maxAscent = metrics.getMaxAscent();
        // maxExtent is the larger of two values: max ascent plus max descent, or the line height
        // plus any gap between max ascent and ascent.
        maxExtent = Math.max(metrics.getMaxDescent() + maxAscent, Math.abs(maxAscent - ascent) + extent);

        //
        // Depending on the font size, the font design and the Java version, we often have
        // to "fake" the bold effect.
        //
        int fontSize = (int)Math.round(f.getSize() * 72.0 / 96);
        // The pixel size is converted back to points. Example: 20 px gives 15 pt, which always
        // uses the bold effect. A bold font uses it from 8 pt, or from 10 pt before Java 1.4.
        useBold = (fontSize >= 15) ||
            (f.isBold() && (fontSize >= (FontFinder.isJavaBelow14 ? 10 : 8)));
        if (!useBold && (fontSize >= (FontFinder.isJavaBelow14 ? 10 : 8))) {
            //
            // Fonts whose names indicate a bold or demibold design also use the bold effect.
            //
            String fontType = f.getFontName().toLowerCase() + " ";
            // The appended space lets a name that ends in "bold" match " bold ".
            useBold = fontType.indexOf(" bold ") != -1 ||
                fontType.indexOf(".bold ") != -1 ||
                fontType.indexOf(".bolditalic ") != -1 ||
                fontType.indexOf(" bold-") != -1 ||
                fontType.indexOf(" demibold ") != -1;
        }
    }

    //
    // Get the font family name.
    //
    String fontFamily()
    {
        return font.getFamily();
    }

    //
    // Check if the font is italic or not.
    //
    boolean isItalic()
    {
        return font.isItalic();
    }

    //
    // Check if the font is bold or not.
    //
    boolean isBold()
    {
        return font.isBold();
    }

    //
    // Get the font size.
    //
    int pixelSize()
    {
        return font.getSize();
    }

    //
    // Get the glyph for the given character
    //
    synchronized BaseBitmap getGlyph(char ch, int style)
    {
        // Every style other than 0, 1, 4 and 5 collapses to 0 or 1 through useBold, so cache keys
        // carry only those four styles.
        switch (style) {
            case 0:
            case 1:
                break;

            case 4:
            case 5:
                // Before Java 1.6, these styles use style 1 instead.
                if (!FontFinder.isJava16OrLater)
                    style = 1;
                break;

            default:
                // Other styles use the bold effect decided in the constructor.
                style = (useBold ? 1 : 0);
                break;
        }

        //
        // Get from the glyph cache directly
        //
        Integer dictKey = new Integer(((int)ch & 0xffff) | (style << 24));
        // The key holds the character in the low 16 bits and the style from bit 24 up. Example:
        // 'A' (0x41) in style 1 gives 0x01000041.
        BaseBitmap g = (BaseBitmap)glyphCache.get(dictKey);
        if (g != null)
            return g;

        //
        // Check if the character is present in the glyph
        //
        try {
            // Character 0 is let through even when the font cannot display it.
            if (!font.canDisplay(ch) && (ch != 0))
                return null;

            //
            // Create the glyph instance
            //
            g = new GlyphBitmap(this, font, ch, metrics.charWidth(ch),
                extent, maxAscent, maxExtent, style);
            glyphCache.put(dictKey, g);
            return g;
        } catch (Error e) {
            //
            // Drop this font from the font cache.
            //
            Collection fontList = fontCache.values();
            while (fontList.remove(this));
            // An Error removes every cache entry holding this face, so later getFont calls create
            // a new face. The caller gets null, the same as for a missing glyph.
            return null;
        }
    }
}
