package RalriTia;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

//
// CompressedBitmap font
//
class TileLibrary extends FontFace2
{
    //
    // Font name. The first character is the font type, where 'c' is Courier New, 't' is Times
    // New Roman and others are Arial. Italic and bold are marked by characters near the end.
    //
    private String fontName;

    //
    // Font size
    //
    private int size;

    //
    // Font weight. By default, a weight above 1 is rendered bold.
    //
    private int weight;


    //
    // The unicode characters in this font, sorted for binary search.
    //
    private char[] charCodes;

    //
    // Glyph data
    //
    private byte[] glyphData;


    //
    // Offset of the glyph index within the glyph data
    //        
    private int dataOffset;


    //
    // Constructor
    //
    TileLibrary(String fontName, int size, int ascent, int descent, int extent, int weight, char[] charCodes,
        byte[] glyphData, int dataOffset)
    {
        this.fontName = fontName;
        this.size = size;
        this.ascent = ascent;
        this.descent = descent;
        this.extent = extent;
        this.weight = weight;
        this.charCodes = charCodes;
        this.glyphData = glyphData;
        this.dataOffset = dataOffset;
    }


    //
    // Get the font family the face belongs to, that is, the font name excluding extra attributes
    // like bold and italic
    //
    String fontFamily()
    {
        switch (fontName.charAt(0))
        {
            case 'c':
                return "Courier New";
            case 't':
                return "Times New Roman";
            default:
                return "Arial";
        }
    }

    //
    // Returns true if the font face is italic
    //
    boolean isItalic()
    {
        // The name must have at least 7 characters. The italic and bold markers sit at fixed
        // distances from the end.
        return (fontName.charAt(fontName.length() - 6) == 'i');
    }


    //
    // Returns true if the font face is bold
    //
    boolean isBold()
    {
        return (fontName.charAt(fontName.length() - 7) == 'b');
    }
    
    
    //
    // Returns the font size in PIXELS (not points)
    //
    int pixelSize()
    {
        // Converts points to pixels at 96 dpi, so 12 pt gives 16 px.
        return (int)Math.round(size * 96.0 / 72.0); // size is in point
    }
    
            
    //
    // Cache of glyphs created by getGlyph
    //
    private Hashtable glyphCache = new Hashtable();

    //
    // Get a sprite bitmap for the specified character.
    //
    synchronized BaseBitmap getGlyph(char idx, int style)
    {
        //
        // Decide whether the glyph is rendered bold for the given style.
        //
        boolean useBold;
        switch (style)
        {
            case 1:
            case 4:
            case 5:
                useBold = true;
                break;

            case 0:
                useBold = false;
                break;

            default:
                useBold = (weight > 1);
                break;
        }

        //
        // Convert the unicode character to the internal character index. We use binary search to find
        // the index. 
        //
        int glyphIndex = Arrays.binarySearch(charCodes, idx);
        // An unknown character returns null, which lets a composite font try its next face.
        if ((glyphIndex < 0) && (idx != 0))
            return null;

        //
        // For the null character, we use the first character in the font.
        //
        if (glyphIndex < 0)
        {
            idx = charCodes[0];
            glyphIndex = 0;
        }

        //
        // Look in the cache for the glyph and returns the cached glyph if it is found. Otherwise
        // creates the glyph and add to the cache.
        //
        Integer key = new Integer((idx & 0xffff) | (useBold ? (1 << 31) : 0));
        CompressedBitmap result = (CompressedBitmap)glyphCache.get(key);
        if (result != null)
            return result;
        else
        {
            //
            // The glyph index uses either 16-bit or 32-bit offsets.
            //
            int glyphOffset;

            // The low bit of the 2-byte header selects the offset width. The offset table follows
            // the header, and glyph data starts after the table. With 100 characters and 16-bit
            // offsets, the data starts at dataOffset + 202.
            if ((ByteUtil.getUnsignedShort(glyphData, dataOffset) & 1) == 0)
            {
                //
                // 16-bit offsets
                //
                glyphOffset = dataOffset + 2 + charCodes.length * 2 +
                    ByteUtil.getUnsignedShort(glyphData, dataOffset + 2 + glyphIndex * 2);
            }
            else
            {
                //
                // 32-bit offsets
                //
                glyphOffset = dataOffset + 2 + charCodes.length * 4 +
                    ByteUtil.readInt(glyphData, dataOffset + 2 + glyphIndex * 4);
            }

            result = new CompressedBitmap(this, idx, glyphData, glyphOffset, extent, weight, useBold);
            glyphCache.put(key, result);
            return result;
        }
    }

    
    //
    // Get the size of all the data returned by getGlyph cached in memory as CompressedBitmap
    //
    synchronized int getCachedBytes()
    {
        // Only bitmap data arrays are counted, not object overhead.
        int bytes = 0;
        
        for(Enumeration e = glyphCache.elements(); e.hasMoreElements();)
        {
            BaseBitmap g = (BaseBitmap)e.nextElement();
            if (g.pixels != null)
                bytes += g.pixels.length;
        }
        
        return bytes;
    }
}
