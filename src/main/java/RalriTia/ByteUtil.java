package RalriTia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

//
// Byte readers (big-endian) and the loader of the bitmap fonts (TileLibrary).
//
class ByteUtil
{
    //
    // Signed 16-bit number at the offset
    //
    static int getShort(byte[] buffer, int offset)
    {
        // The cast sign-extends the low 16 bits, so the bytes FF FE give -2 rather than 65534.
        return (short)getUnsignedShort(buffer, offset);
    }

    //
    // Unsigned 16-bit number at the offset
    //
    static int getUnsignedShort(byte[] buffer, int offset)
    {
        return ((buffer[offset] & 0xff) << 8) | (buffer[offset + 1] & 0xff);
    }

    //
    // 32-bit number at the offset
    //
    static int readInt(byte[] buffer, int offset)
    {
        // Big-endian, so the bytes 00 01 00 02 give 65538.
        return (getUnsignedShort(buffer, offset) << 16) | getUnsignedShort(buffer, offset + 2);
    }

    //
    // The bitmap fonts loaded so far, keyed by resource name
    //
    private static Hashtable loadedFonts = new Hashtable();

    //
    // The size of the glyph data the loaded bitmap fonts keep in memory
    //
    static synchronized int cachedBytes()
    {
        // Synchronized with loadResource, so the table does not change while it is summed.
        int bytes = 0;
        for (Enumeration e = loadedFonts.elements(); e.hasMoreElements();)
            bytes += ((TileLibrary)e.nextElement()).getCachedBytes();
        return bytes;
    }

    //
    // Load the bitmap font for the font name and size (in points). Returns null if the class path
    // has no bitmap font resource for it.
    //
    static FontFace2 loadFont(String fontName, double size, StringBuffer trace) throws IOException
    {
        // Leading and trailing spaces are trimmed and the size is rounded, so " Arial " at 10.4
        // points looks up fonts/arial-10.cdfont.
        return loadResource(new StringBuffer("fonts/").append(fontName.trim().toLowerCase()).append("-")
            .append(Math.round(size)).append(".cdfont").toString(), trace);
    }

    //
    // Load the bitmap font used when no other font can be loaded: Arial at the given size (in
    // points). Returns null if the class path has no bitmap font resource for it.
    //
    static FontFace2 loadLastResortFont(String fontName, double size, StringBuffer trace) throws IOException
    {
        return loadFont("arial", size, trace);
    }

    //
    // A bitmap font resource holds one font at one size: the font name (a 16-bit length and the
    // UTF-8 bytes), the 16-bit size, ascent, descent, extent, weight and character count, the
    // sorted 16-bit character codes, and then the glyph table that TileLibrary reads.
    //
    private static synchronized FontFace2 loadResource(String name, StringBuffer trace) throws IOException
    {
        // Each resource is read once and then kept. A missing resource is not kept, so it is
        // looked up again on every call.
        TileLibrary font = (TileLibrary)loadedFonts.get(name);
        if (font != null)
            return font;

        InputStream stream = ByteUtil.class.getClassLoader().getResourceAsStream(name);
        if (stream == null)
        {
            if (trace != null)
                trace.append("\nThe class path has no bitmap font ").append(name).append(".");
            return null;
        }

        byte[] data;
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0;)
                out.write(buffer, 0, n);
            data = out.toByteArray();
        }
        finally
        {
            // The stream is closed even if a read throws.
            stream.close();
        }

        // p moves past the name. With a 5-byte name, p is 7, the size is at 7, the character count
        // at 17 and the codes start at 19.
        int p = 2 + getUnsignedShort(data, 0);
        String fontName = new String(data, 2, p - 2, "UTF-8");
        int size = getUnsignedShort(data, p);
        int ascent = getUnsignedShort(data, p + 2);
        int descent = getUnsignedShort(data, p + 4);
        int extent = getUnsignedShort(data, p + 6);
        int weight = getUnsignedShort(data, p + 8);
        char[] charCodes = new char[getUnsignedShort(data, p + 10)];
        p += 12;
        for (int i = 0; i < charCodes.length; ++i, p += 2)
            charCodes[i] = (char)getUnsignedShort(data, p);

        // p is now the offset of the glyph table in data.
        font = new TileLibrary(fontName, size, ascent, descent, extent, weight, charCodes, data, p);
        loadedFonts.put(name, font);
        if (trace != null)
            trace.append("\nLoaded bitmap font ").append(name).append(".");
        return font;
    }
}
