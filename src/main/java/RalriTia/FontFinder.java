package RalriTia;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

class FontFinder
{
    //
    // Indicators for the Java version and the platform
    //
    static boolean isJavaBelow14 = (System.getProperty("java.version").compareTo("1.4.0") < 0);
    static boolean isJavaBelow13 = (System.getProperty("java.version").compareTo("1.3.0") < 0);
    /**
     * The first seven characters are matched ignoring case, so "windows xp" also counts.
     */
    static boolean isWindows = System.getProperty("os.name").regionMatches(true, 0, "Windows", 0, 7);
    /**
     * The vendor is tested for null before startsWith, because the property may be absent.
     */
    static boolean isOldIbmJvm = (System.getProperty("java.version").compareTo("1.4.2") < 0) &&
        (System.getProperty("java.vm.vendor") != null) && System.getProperty("java.vm.vendor").startsWith("IBM");
    static boolean isJava16OrLater = (System.getProperty("java.version").compareTo("1.6.0") >= 0);

    //
    // For diagnosis and font selection
    //
    private static boolean fontFallback = false;
    /**
     * Set after every Java font attempt, whether it succeeds or fails. Null means no attempt has
     * finished yet, which triggers the one-time probe and the one-time diagnostic message.
     */
    private static Date lastFallbackTime = null;

    //
    // Font names (with size) known to load with the Java font system
    //
    private static Hashtable fontCache = new Hashtable();

    //
    // Check the current font lookup
    //
    static String describeFontLookup(String fontName, int fontIndex, double fontAngle, double fontWidth, 
        double fontHeight)
    {
        StringBuffer buffer = new StringBuffer();
        // A non-null buffer turns on trace mode. In trace mode nothing is added to fontCache, and
        // the fallback shortcut is skipped.
        findFontWithTrace(fontName, fontIndex, fontAngle, fontWidth, fontHeight, buffer);
        return buffer.toString();
    }

    //
    // Get the default gamma for the detected ClearType algorithm
    //
    static synchronized int detectClearTypeGamma()
    {
        // On other platforms the result is always 140, which is gamma 1.4 scaled by 100.
        if (isWindows)
        {
            //
            // Render a sample character (lower case "l") in a Java font
            //
            FontFace2 font = findFontWithTrace("Arial", 1, 8, 8, 0, null);
            // Only glyphs from the Java font system are measured. A bitmap font result keeps the
            // default.
            if ((font != null) && (font instanceof FontFace))
            {
                BaseBitmap glyph = font.getGlyph('l', 5);
                if (glyph != null)
                {
                    if ((glyph.width != 0) && (glyph.format == 5))
                    {
                        //
                        // Compute the average luminance of the character
                        //
                        int t = 0;
                        byte[] data = glyph.pixels;
                        if (data != null)
                        {
                            for(int i = data.length - 1; i >= 0; --i)
                                t += (data[i] & 0xff);
                            // This gives the luminance summed per column of the glyph. For
                            // example, a total of 915 per column gives (915 - 765) / 50 = 3, so
                            // the result is 170 (gamma 1.7). Integer division drops the remainder.
                            t /= glyph.width;

                            //
                            // Estimate gamma from luminance. The gamma value is between 1.4 and 2.0.
                            //
                            t = 140 + MathUtil.clamp(0, (t - (255 * 3)) / 50, 6) * 10;

                            return t;
                        }
                    }
                }
            }
        }
        return 140;
    }


    //
    // Given a font name, find the font face for it. A list of font names separated by semicolons
    // gives a composite font face.
    //
    static synchronized FontFace2 findFont(String fontName, int fontIndex, double fontAngle, 
        double fontWidth, double fontHeight)
    {
        // A semicolon anywhere makes the name composite, so "Arial;" gives a composite face
        // holding a single face.
        if (fontName.indexOf(";") >= 0)
        {
            //
            // This is a list of fonts
            //
            MultiFontFace result = new MultiFontFace(fontName, fontIndex, fontAngle, fontWidth, fontHeight);
            // A composite where no face loads is reported as null, the same as a single font that
            // fails.
            return result.hasFaces() ? result : null;
        }
        else
        {
            //
            // This is a single font face
            //
            return findFontWithTrace(fontName, fontIndex, fontAngle, fontWidth, fontHeight, null);
        }
    }


    //
    // A font face composed of a list of font faces
    //
    private static class MultiFontFace extends FontFace2
    {
        /**
         * Holds the names not yet tried. Loading consumes names from the front, and the field
         * becomes null once the last name is taken.
         */
        private String faceList;
        /**
         * These four values are passed unchanged to findFontTraced for every face in the list.
         */
        int style;
        double size;
        double stretch;
        double skew;
        /**
         * Faces are kept in list order. The first element supplies the family, bold, italic and
         * size reported for the whole composite.
         */
        private Vector loadedFaces = new Vector();

        //
        // Constructor. A multi-font face is specified as a list of font names separated by
        // semicolons.
        //
        MultiFontFace(String faceList, int style, double size, double stretch, double skew)
        {
            //
            // Blank face name means "use Arial".
            //
            if (MathUtil.isBlank(faceList))
                faceList = "Arial";

            this.faceList = faceList;
            this.style = style;
            this.size = size;
            this.stretch = stretch;
            this.skew = skew;
            // Ascent, descent and extent come from the first face that loads. Faces loaded later
            // for missing glyphs do not change them.
            FontFace2 face = loadNextFace();
            if (face == null)
                return;
            this.ascent = face.ascent;
            this.descent = face.descent;
            this.extent = face.extent;
        }

        //
        // Returns true if at least one face is loaded
        //
        boolean hasFaces()
        {
            return (loadedFaces.size() > 0);
        }

        //
        // Get the font family the face belongs to, that is, the font name excluding extra attributes
        // like bold and italic
        //
        String fontFamily()
        {
            return ((FontFace2)loadedFaces.firstElement()).fontFamily(); 
           
        }

        //
        // Returns true if the font face is italic
        //
        boolean isItalic()
        {
            return ((FontFace2)loadedFaces.firstElement()).isItalic();
        }

        //
        // Returns true if the font face is bold
        //
        boolean isBold()
        {
            return ((FontFace2)loadedFaces.firstElement()).isBold();
        }

        //
        // Returns the font size in PIXELS (not points)
        //
        int pixelSize()
        {
            return ((FontFace2)loadedFaces.firstElement()).pixelSize();
        }

        //
        // Get a sprite bitmap for the specified character.
        //
        BaseBitmap getGlyph(char c, int style)
        {
            // Faces that are already loaded are searched first, in list order.
            for(int i = 0; i < loadedFaces.size(); ++i)
            {
                FontFace2 face = (FontFace2)loadedFaces.elementAt(i);
                BaseBitmap glyph = face.getGlyph(c, style);
                if (glyph != null)
                    return glyph;
            }

            // Remaining faces are loaded only when no loaded face has the glyph. Each new face is
            // kept for later lookups. Null is returned once the list is used up.
            while (true)
            {
                FontFace2 face = loadNextFace();
                if (face == null)
                    return null;
                else
                {
                    BaseBitmap glyph = face.getGlyph(c, style);
                    if (glyph != null)
                        return glyph;
                }
            }
        }

        /**
         * Names that fail to load are skipped. Returns null only when no names remain.
         */
        private FontFace2 loadNextFace()
        {
            while (true)
            {
                //
                // All faces have been loaded
                //
                if (MathUtil.isBlank(faceList))
                    return null;

                //
                // Extract the first font face from the list
                //
                int index = faceList.indexOf(";");
                String font = (index < 0) ? faceList : faceList.substring(0, index);
                faceList = (index < 0) ? null : faceList.substring(index + 1);

                //
                // Try load this font
                //
                FontFace2 face = FontFinder.findFontTraced(font, style, size, stretch, skew, null);
                if (face != null)
                {
                    loadedFaces.addElement(face);
                    return face;
                }
            }
        }
    }


    //
    // Given a font name, find the FontFace for it.
    //

    private static FontFace2 findFontWithTrace(String fontName, int fontIndex, double fontAngle, 
        double fontWidth, double fontHeight, StringBuffer trace)
    {
        //
        // If the Java font system was found not working, try it again 30 seconds after the last
        // attempt.
        //

        if (fontFallback && ((lastFallbackTime == null) ||
            (Math.abs((new Date()).getTime() - lastFallbackTime.getTime()) > 30000)))
            fontFallback = false;


        //
        // In trace mode with a blank font name, the Java font system is also tried for comparison.
        //

        boolean tracePathChecking = ((trace != null) && MathUtil.isBlank(fontName)); 


        //
        // If the font name is blank, we assume Arial
        //
        if (MathUtil.isBlank(fontName))
            fontName = "Arial";
        else
            fontName = fontName.trim();


        //
        // Use the first size if it is positive, otherwise the second one. If neither is positive,
        // use 8 points.
        //
        double size = (fontAngle <= 0) ? fontWidth : fontAngle;
        if (size <= 0)
            size = 8;


        if (trace != null)
            trace.append(new StringBuffer("Trying to open font ").append(fontName).append(" at ").append(size).append(
                " pts.").toString());

        // A negative index in trace mode also reports cache usage and the detected gamma.
        if ((trace != null) && (fontIndex < 0))
        {
            trace.append(new StringBuffer("\nCurrent font cache = ").append(ByteUtil.cachedBytes() + 
                FontFace.glyphDataSize()).append(" bytes, number of cached java.awt.Fonts = ").append(
                    FontFace.cacheCount()).append(".").toString());
            trace.append(new StringBuffer("\nDetectedClearTypeGamma = ").append(detectClearTypeGamma()).
                toString());
        }


        //
        // Check if the font is specified to use RalriTia or Java.
        //

        //
        // Set if the font name has the cd: prefix.
        //
        boolean useCDFont = false;

        //
        // Set if the font name has the java: prefix.
        //
        boolean useJavaFont = false;

        // The prefix is matched ignoring case, after trimming, and is removed before the cache key
        // is built. The cache key must match the one loadJavaFont stores.
        if (fontName.regionMatches(true, 0, "cd:", 0, 3))
        {
            //
            // Specifies RalriTia font name, so remove the cd: prefix.
            //
            useCDFont = true;
            fontName = fontName.substring(3).trim();
        }
        else if (fontName.regionMatches(true, 0, "java:", 0, 5))
        {
            //
            // Specifies Java font, so remove the prefix
            //
            useJavaFont = true;
            fontName = fontName.substring(5).trim();
        }


        //
        // Try to load the font with the font systems in the order of preference.
        //

        FontFace2 font;
        // When tracing, the fallback shortcut is ignored, so the Java font system is still
        // exercised and reported.
        if (useCDFont || (fontFallback && (trace == null)))
        {
            //
            // If the cd: prefix is used, or if the java font system is not working (and trace is
            // not enabled), use the RalriTia font system first.
            //
            font = loadInternalFont(fontName, size, trace);
            if (font == null)
                font = loadLastResortFont(fontName, size, trace);
            if (font == null)
                font = loadJavaFont(fontName, size, trace);
            else if (tracePathChecking)
            {
                //
                // For diagnostics, also try the Java font for comparison.
                //
                loadJavaFont(fontName, size, trace);
            }
        }
        else if ((isJavaBelow14 || !isWindows || isOldIbmJvm) && !useJavaFont &&
            !fontCache.containsKey(new StringBuffer(String.valueOf(fontName.toLowerCase())).
                append(":").append(size).toString()))
        {
            //
            // Prefer the RalriTia font system unless the font is known to load as a Java font,
            // or the Java font system is preferred on this platform.
            //
            font = loadInternalFont(fontName, size, trace);
            if (font == null)
                font = loadJavaFont(fontName, size, trace);
            else if (tracePathChecking)
            {
                //
                // For diagnostics, also try the Java font for comparison.
                //
                loadJavaFont(fontName, size, trace);
            }
            // In this branch the last resort font comes after the Java font, unlike the first
            // branch.
            if (font == null)
                font = loadLastResortFont(fontName, size, trace);
        }
        else
        {
            //
            // Use the Java font, and the RalriTia fonts only if it cannot be loaded as a Java font.
            //
            font = loadJavaFont(fontName, size, trace);
            if (font == null)
                font = loadInternalFont(fontName, size, trace);
            if (font == null)
                font = loadLastResortFont(fontName, size, trace);
        }


        //
        // Return the font (null if no font system can load it).
        //
        return font;
    }


    //
    // Load RalriTia bitmap fonts
    //
    private static FontFace2 loadInternalFont(String fontName, double size, StringBuffer trace)
    {
        try
        {
            if (trace != null)
                trace.append("\nUsing RalriTia internal font system.");
            // Only IOException and Error are caught. Other runtime exceptions reach the caller.
            return ByteUtil.loadFont(fontName, size, trace);
        }
        catch (IOException e)
        {
            if (trace != null)
                trace.append(new StringBuffer("\n").append(e.toString()).toString());
        }
        catch (Error e)
        {
            if (trace != null)
                trace.append(new StringBuffer("\n").append(e.toString()).toString());
        }
        return null;
    }


    //
    // Load Java fonts (java.awt.Font)
    //
    private static FontFace2 loadJavaFont(String fontName, double size, StringBuffer trace)
    {
        try
        {
            if (trace != null)
                trace.append("\nUsing Java font system (java.awt.Font).");

            //
            // Test for working - Throw exception if java.awt.Font is not available.
            //
            if (lastFallbackTime == null)
                GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

            //
            // Load font
            //
            FontFace2 font = FontFace.getFont(fontName, size, trace);

            if (lastFallbackTime == null)
                DrawArea.addBootLog("The Java font system (java.awt.Font) is working.");
            // On success the fallback flag is cleared and the 30 second window restarts from now.
            fontFallback = false;
            lastFallbackTime = new Date();

            //
            // Cache font name unless in trace mode
            //
            if (trace == null)
                fontCache.put(new StringBuffer(String.valueOf(fontName.toLowerCase())).append(":").
                    append(size).toString(), "");
            return font;
        }
        catch (Exception e)
        {
            String error;
            error = e.toString();

            if (trace != null)
                trace.append(new StringBuffer("\n").append(error).toString());

            if (lastFallbackTime == null)
                DrawArea.addBootLog(new StringBuffer(
                    "The Java font system (java.awt.Font) is not working (").append(error).append(
                        ") - using RalriTia internal font system").toString());

            // Any failure switches to the internal fonts for 30 seconds. Clearing the cache sends
            // every name back through the preferred order.
            fontFallback = true;
            lastFallbackTime = new Date();
            fontCache.clear();
        }
        catch (Error e)
        {
            String error;
            error = e.toString();

            if (trace != null)
                trace.append(new StringBuffer("\n").append(error).toString());

            if (lastFallbackTime == null)
                DrawArea.addBootLog(new StringBuffer(
                    "The Java font system (java.awt.Font) is not working (").append(error).append(
                        ") - using RalriTia internal font system").toString());

            fontFallback = true;
            lastFallbackTime = new Date();
            fontCache.clear();
        }
        return null;
    }


    //
    // Load last resort RalriTia bitmap fonts
    //
    private static FontFace2 loadLastResortFont(String fontName, double size, StringBuffer trace)
    {
        try
        {
            if (trace != null)
                trace.append("\nUsing RalriTia internal font system as last resort.");
            return ByteUtil.loadLastResortFont(fontName, size, trace);
        }
        catch (IOException e)
        {
            if (trace != null)
                trace.append(new StringBuffer("\n").append(e.toString()).toString());
        }
        catch (Error e)
        {
            if (trace != null)
                trace.append(new StringBuffer("\n").append(e.toString()).toString());
        }
        return null;
    }


    //
    // Find a font with an optional trace buffer
    //
    static FontFace2 findFontTraced(String fontName, int fontIndex, double fontAngle, double fontWidth, 
        double fontHeight, StringBuffer trace)
    {
        // This wrapper is not synchronized. MultiFontFace calls it while findFont already holds
        // the class lock.
        return findFontWithTrace(fontName, fontIndex, fontAngle, fontWidth, fontHeight, trace);
    }
}
