package RalriTia;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * The drawing surface of a chart. It holds the image as int pixels in the library's colour
 * convention: the top byte is the transparency (0x00 opaque, 0xff fully transparent), palette
 * entries are 0xffff0000 | n, dynamic (position dependent) colours are 0xfffe0000 | id and
 * metallic colours are 0xff8xxxxx codes. Every filled primitive ends in fillShape, which
 * rasterises a java.awt.geom shape into a coverage mask and composites the colour pixel by pixel
 * under the clip rectangle.
 */
public class DrawArea
{
    //
    // The image size and its pixels (row major).
    //
    int width;
    int height;
    int[] pixels;

    //
    // The SVG canvas, null unless vector output is enabled.
    //
    Canvas canvas;

    //
    // The colour palette.
    //
    private int[] palette = Chart.defaultPalette.clone();

    //
    // The layers: colour mappers (the dynamic colour 0xfffe0000 | id refers to layers[id]) and
    // icons (registerIcon; text draws them by "@@id").
    //
    private Object[] layers = new Object[0x800];

    //
    // Metallic colour codes already turned into dynamic colours.
    //
    private HashMap metallicColors = new HashMap();

    //
    // The clip rectangle (inclusive).
    //
    private int clipX1 = 0;
    private int clipY1 = 0;
    private int clipX2 = Integer.MAX_VALUE;
    private int clipY2 = Integer.MAX_VALUE;

    //
    // Anti-alias for shapes, and the anti-alias mode for text (0 none, 1 on, 2 auto, 4/5 ClearType).
    //
    boolean antiAlias = true;
    int textAntiAliasMode = 2;

    //
    // The colour written as transparent in GIF and PNG output (-1 = none).
    //
    private int transparentColor = -1;

    //
    // The background colour.
    //
    private int bgColor = 0xffff0000;

    //
    // The pixels saved by initDynamicLayer, and a pixel buffer recycled from another area.
    //
    private int[] dynamicLayerBase;
    private int[] spareBuffer;

    //
    // Where images and other files are searched.
    //
    private String searchPath;
    private ClassLoader searchClassLoader;
    private ServletContext searchContext;
    private URL searchURL;

    //
    // Font names: 0 normal, 1 bold, 2 italic, 3 bold italic, then the entries of setFontTable.
    //
    private String[] fontTable = new String[] { "arial.ttf", "arialbd.ttf", "ariali.ttf", "arialbi.ttf" };

    //
    // The joined polyline being built by beginOpenPath/beginClosedPath/addPathSegment.
    //
    private Path2D.Double openPath;
    private boolean openPathClosed;
    private double pathStartX, pathStartY, pathLastX, pathLastY;
    private int pathColor;
    private int pathWidth;
    private boolean flushingPath;

    //
    // The boot log (lines from the font system).
    //
    private static StringBuffer bootLogBuffer = new StringBuffer();

    //
    // Traversal orders for the compositing loop (kept for position dependent colours such as
    // dash patterns, which expect to be called along the line).
    //
    private static final int ROWS = 0;
    private static final int ROWS_UP = 1;
    private static final int COLUMNS = 2;
    private static final int COLUMNS_LEFT = 3;

    public DrawArea()
    {
    }

    //=============================================================================================
    // Static members
    //=============================================================================================

    //
    // The offset of the alignment point within a length: 0 for left alignment (1, 4, 7), half for
    // centre (2, 5, 8) and the whole length for right (3, 6, 9).
    //
    public static int alignOffsetX(int len, int align)
    {
        switch (align)
        {
            case 2:
            case 5:
            case 8:
                return len / 2;
            case 3:
            case 6:
            case 9:
                return len;
            default:
                return 0;
        }
    }

    //
    // The vertical offset of the alignment point: 0 for top (7, 8, 9), half for middle (4, 5, 6)
    // and the whole length for bottom (1, 2, 3).
    //
    public static int alignOffsetY(int len, int align)
    {
        switch (align)
        {
            case 4:
            case 5:
            case 6:
                return len / 2;
            case 1:
            case 2:
            case 3:
                return len;
            default:
                return 0;
        }
    }

    //
    // Checks a licence code. No code is accepted: there is no key in this build.
    //
    public static void applyLicenseCode(String code, StringBuffer message)
    {
        message.append("The license code is not valid.");
    }

    public static boolean hasLicense()
    {
        return false;
    }

    //
    // The lines logged while the library started (font system checks).
    //
    public static String bootLog()
    {
        // The boot log is static and shared by every area, so reads and appends are synchronized
        // on it.
        synchronized (bootLogBuffer)
        {
            return bootLogBuffer.toString();
        }
    }

    static void addBootLog(String line)
    {
        synchronized (bootLogBuffer)
        {
            bootLogBuffer.append(line).append('\n');
        }
    }

    //
    // Base class of the colour quantizers used for GIF output.
    //
    static abstract class Quantizer
    {
        /**
         * outGIF adds every colour first. It reads getPalette and paletteIndex only after that.
         */
        abstract void addColor(int rgb);

        public abstract int[] getPalette();

        public abstract int paletteIndex(int rgb);

        public abstract int paletteSize();
    }

    //=============================================================================================
    // Life cycle and size
    //=============================================================================================

    public void setSize(int w, int h, int bg)
    {
        w = Math.max(w, 0);
        h = Math.max(h, 0);
        width = w;
        height = h;
        // The buffer is replaced only when the pixel count changes. A spare buffer is taken only
        // if its length matches exactly.
        if ((pixels == null) || (pixels.length != w * h))
        {
            if ((spareBuffer != null) && (spareBuffer.length == w * h))
                pixels = spareBuffer;
            else
                pixels = new int[w * h];
            // The spare is dropped either way, so it can be taken at most once.
            spareBuffer = null;
        }
        // A new size always resets the clip to the whole image.
        clipX1 = clipY1 = 0;
        clipX2 = clipY2 = Integer.MAX_VALUE;
        bgColor = bg;
        fillBackground();
    }

    //
    // The chart calls setSize next, which fills the background.
    //
    public void setBgColor(int c)
    {
        bgColor = c;
    }

    private void fillBackground()
    {
        // Pixels start as Transparent. A Transparent background is then skipped by fillShape and
        // leaves them clear.
        java.util.Arrays.fill(pixels, 0xff000000);
        // The rectangle's borders lie half a pixel outside the pixel centres 0..width-1, so every
        // pixel is fully covered.
        fillShape(new Rectangle2D.Double(-0.5, -0.5, width, height), bgColor);
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    //
    // Reuse the pixel buffer of another area, which is no longer used.
    //
    public void recycleFrom(DrawArea other)
    {
        // The other area's buffer may become this area's pixels on the next resize. The other area
        // must not draw again after that.
        if ((other != null) && (other != this))
            spareBuffer = other.pixels;
    }

    //
    // A scratch area that resolves colours, dynamic colours and files through this area.
    //
    public DrawArea createDrawArea(int w, int h)
    {
        return new RotatedDrawArea(this, w, h);
    }

    //
    // Draws this area rotated onto its target (implemented by RotatedDrawArea).
    //
    public void drawRotated(int x, int y, double angle)
    {
    }

    public void enableVectorOutput()
    {
        canvas = new Canvas(this);
    }

    public void initDynamicLayer()
    {
        // The snapshot is a copy, so later drawing does not alter it.
        dynamicLayerBase = (pixels == null) ? null : pixels.clone();
    }

    public void removeDynamicLayer()
    {
        // The snapshot is kept, so the dynamic layer can be drawn and removed again.
        if ((dynamicLayerBase != null) && (pixels != null) && (dynamicLayerBase.length == pixels.length))
            System.arraycopy(dynamicLayerBase, 0, pixels, 0, pixels.length);
    }

    //=============================================================================================
    // Search path and files
    //=============================================================================================

    public void setSearchPath(String path)
    {
        searchPath = path;
        // Each call resets the other sources, so only the sources of the last call apply.
        searchClassLoader = null;
        searchContext = null;
        searchURL = null;
    }

    public void setSearchPath(ClassLoader loader, String path)
    {
        // setSearchPath(path) clears the class loader, so the loader is set after it.
        setSearchPath(path);
        searchClassLoader = loader;
    }

    //
    // Files are searched in the web application; a relative path is taken from the directory of
    // the requested page.
    //
    public void setSearchPath(ServletContext context, ServletRequest request, String path)
    {
        // Example: servlet path "/charts/show.jsp" with path "img" gives "/charts/img". A path
        // starting with "/" is kept, and without an HTTP request the directory is "/".
        String dir = "/";
        if (request instanceof HttpServletRequest)
        {
            String servletPath = ((HttpServletRequest)request).getServletPath();
            if ((servletPath != null) && (servletPath.lastIndexOf('/') >= 0))
                dir = servletPath.substring(0, servletPath.lastIndexOf('/') + 1);
        }
        if ((path == null) || (path.length() == 0))
            path = dir;
        else if (!path.startsWith("/"))
            path = dir + path;
        setSearchPath(path);
        searchContext = context;
    }

    public void setSearchPath(URL url)
    {
        setSearchPath((String)null);
        searchURL = url;
    }

    //
    // Open a file, a class path resource, a web application resource or a URL.
    //
    InputStream openStream(String name)
    {
        if ((name == null) || (name.length() == 0))
            return null;
        try
        {
            if (name.indexOf("://") > 0)
                return new URL(name).openStream();
            // With a search URL, names resolve only against it; the other sources are never tried.
            if (searchURL != null)
                return new URL(searchURL, name).openStream();

            String fullName = name;
            // Absolute file names are not prefixed. A separator is added only when the path does
            // not end in one.
            if ((searchPath != null) && (searchPath.length() > 0) && !new File(name).isAbsolute())
                fullName = searchPath + ((searchPath.endsWith("/") || searchPath.endsWith("\\")) ? "" : "/") + name;

            // The lookup order is: web application resource, its real file path, class loader
            // resource, file under the search path, then the name as given.
            if (searchContext != null)
            {
                InputStream in = searchContext.getResourceAsStream(fullName.startsWith("/") ? fullName : "/" + fullName);
                if (in != null)
                    return in;
                String realPath = searchContext.getRealPath(fullName);
                if ((realPath != null) && new File(realPath).isFile())
                    return new FileInputStream(realPath);
            }
            if (searchClassLoader != null)
            {
                // Class loader resource names take no leading slash.
                String resource = fullName.startsWith("/") ? fullName.substring(1) : fullName;
                InputStream in = searchClassLoader.getResourceAsStream(resource);
                if (in != null)
                    return in;
            }
            if (new File(fullName).isFile())
                return new FileInputStream(fullName);
            if (new File(name).isFile())
                return new FileInputStream(name);
        }
        catch (IOException e)
        {
        }
        // A failure to open (a malformed URL included) gives null, the same as a name that is not
        // found.
        return null;
    }

    //
    // Load an image file into this area, resizing it to the image size.
    //
    public boolean load(String fileName)
    {
        InputStream in = openStream(fileName);
        if (in == null)
            return false;
        try
        {
            BufferedImage img = ImageIO.read(in);
            if (img == null)
                return false;
            int w = img.getWidth();
            int h = img.getHeight();
            // Sizing with a Transparent background means the pixels come only from the image.
            setSize(w, h, 0xff000000);
            img.getRGB(0, 0, w, h, pixels, 0, w);
            for (int i = 0; i < pixels.length; ++i)
                pixels[i] ^= 0xff000000;
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            // The stream is closed on every path, including unreadable images.
            try { in.close(); } catch (IOException e) { }
        }
    }

    //=============================================================================================
    // Palette and colours
    //=============================================================================================

    public void setColorTable(int[] colors, int first)
    {
        // A palette code 0xffff0000 | n selects entry n, so a code can be passed as the first
        // entry.
        first &= 0xffff;
        if (first + colors.length > palette.length)
        {
            int[] p = new int[first + colors.length];
            System.arraycopy(palette, 0, p, 0, palette.length);
            // Entries between the old end and first are Transparent.
            for (int i = palette.length; i < first; ++i)
                p[i] = 0xff000000;
            palette = p;
        }
        System.arraycopy(colors, 0, palette, first, colors.length);
    }

    //
    // Set one palette entry (the entry may be given as a palette code).
    //
    public void setColor(int color, int entry)
    {
        setColorTable(new int[] { color }, entry);
    }

    //
    // Resolve palette and metallic codes. Dynamic colours are returned as they are.
    //
    public int getARGBColor(int c)
    {
        // The depth limit stops palette entries that refer to each other in a cycle; such a cycle
        // gives Transparent.
        for (int depth = 0; depth < 16; ++depth)
        {
            if ((c & 0xffff0000) == 0xffff0000)
            {
                int index = c & 0xffff;
                int n = palette.length;
                // Entry 0xffff (the colour -1) is Transparent.
                if (index == 0xffff)
                    return 0xff000000;
                if (index >= n)
                {
                    // Data colours beyond the palette repeat the data colour entries.
                    if (n <= 8)
                        return 0xff000000;
                    // Example: with 20 entries, index 25 gives 8 + (17 % 12) = 13. Entries 0-7
                    // never repeat.
                    index = 8 + (index - 8) % (n - 8);
                }
                c = palette[index];
            }
            else if ((c & 0xfff00000) == 0xff800000)
            {
                // Each metallic code is turned into a dynamic colour once per area. Later uses
                // share that layer, which stays registered.
                Integer key = Integer.valueOf(c);
                Integer metal = (Integer)metallicColors.get(key);
                if (metal == null)
                {
                    metal = Integer.valueOf(Chart.drawBrushedMetal(this, c));
                    metallicColors.put(key, metal);
                }
                return metal.intValue();
            }
            else
                return c;
        }
        return 0xff000000;
    }

    //
    // The colour at one pixel, with dynamic colours evaluated at (x, y).
    //
    public int getARGBColor(int c, int x, int y)
    {
        // A mapper may return another code (palette or dynamic), which is resolved again, up to 16
        // levels.
        for (int depth = 0; depth < 16; ++depth)
        {
            c = getARGBColor(c);
            if ((c & 0xffff0000) != 0xfffe0000)
                return c;
            ColorMapper m = mapperAt(c & 0xffff);
            if (m == null)
                return 0xff000000;
            c = m.colorAt(x, y);
        }
        return 0xff000000;
    }

    //
    // The mapper behind a dynamic colour, or null for any other colour.
    //
    ColorMapper getColorMapper(int color)
    {
        color = getARGBColor(color);
        return ((color & 0xffff0000) == 0xfffe0000) ? mapperAt(color & 0xffff) : null;
    }

    private ColorMapper mapperAt(int id)
    {
        // An id outside the table, a free slot or an icon all give null.
        Object o = ((id >= 0) && (id < layers.length)) ? layers[id] : null;
        return (o instanceof ColorMapper) ? (ColorMapper)o : null;
    }

    //
    // Is the colour position dependent, or a palette entry that may change between draws?
    //
    public boolean isSpecialColor(int c)
    {
        // The first test matches palette (0xffff) and dynamic (0xfffe) codes as given. The second
        // catches palette entries that hold a dynamic colour.
        return ((c & 0xfffe0000) == 0xfffe0000) || ((getARGBColor(c) & 0xffff0000) == 0xfffe0000);
    }

    //
    // Is the colour not fully opaque? Dynamic colours count as opaque.
    //
    public boolean isTransparentColor(int c)
    {
        c = getARGBColor(c);
        // Only the top byte counts: any non-zero transparency byte is "transparent", even 0x01.
        return ((c & 0xffff0000) != 0xfffe0000) && ((c & 0xff000000) != 0);
    }

    //
    // Brighter (brightness > 1) or darker (< 1). A dynamic colour gives a new dynamic colour,
    // which the caller frees with releaseColor.
    //
    public int adjustBrightness(int c, double brightness)
    {
        // Brightness 1 gives the colour back as it is, so that callers do not free it.
        if (brightness == 1)
            return c;
        c = getARGBColor(c);
        // 1024 is unchanged. For example, brightness 0.5 gives level 512, and negative brightness
        // gives 0 (black).
        int level = (int)Math.round(Math.max(brightness, 0) * 1024);
        if ((c & 0xffff0000) == 0xfffe0000)
            return resolveColor(new ShadingMapper(this, new int[] { 0, level, 256, level }, null, c, 0, 1, 0, 0));
        // Transparent stays Transparent at any brightness.
        if ((c & 0xff000000) == 0xff000000)
            return c;
        return scaleColor(c, level);
    }

    //
    // Apply a ShadingMapper style level (1024 = unchanged) to a plain colour.
    //
    private static int scaleColor(int c, int level)
    {
        int add = 0;
        int mul = level;
        // Above 1024 the channels move towards white instead of overflowing. Example: level 2048
        // gives mul 512 and add 128, so 100 becomes 178 and 255 stays 255.
        if (level > 1024)
        {
            add = 255 - (1024 * 255) / level;
            mul = (1024 * 1024) / level;
        }
        int r = Math.min(255, (((c >> 16) & 0xff) * mul >> 10) + add);
        int g = Math.min(255, (((c >> 8) & 0xff) * mul >> 10) + add);
        int b = Math.min(255, ((c & 0xff) * mul >> 10) + add);
        return (c & 0xff000000) | (r << 16) | (g << 8) | b;
    }

    public int halfColor(int c)
    {
        c = getARGBColor(c);
        if ((c & 0xffff0000) == 0xfffe0000)
            return adjustBrightness(c, 0.5);
        if ((c & 0xff000000) == 0xff000000)
            return c;
        // Clearing the low bit of each channel before the shift keeps bits from moving into the
        // next channel. For example, 0x00ff80 becomes 0x007f40.
        return (c & 0xff000000) | ((c & 0xfefefe) >> 1);
    }

    //
    // Register a colour mapper; the result is the dynamic colour 0xfffe0000 | id.
    //
    int resolveColor(ColorMapper m)
    {
        // When all 0x800 slots are taken the colour is Transparent, so the fill draws nothing.
        int id = addLayer(m);
        return (id < 0) ? 0xff000000 : (0xfffe0000 | id);
    }

    //
    // Register an icon; text draws it with the image name "@@" followed by the returned id.
    //
    public int registerIcon(KeyIcon icon)
    {
        return addLayer(icon);
    }

    private int addLayer(Object o)
    {
        // The lowest free slot is reused, so released ids come back.
        for (int i = 0; i < layers.length; ++i)
        {
            if (layers[i] == null)
            {
                layers[i] = o;
                return i;
            }
        }
        return -1;
    }

    KeyIcon getLayer(int id)
    {
        Object o = ((id >= 0) && (id < layers.length)) ? layers[id] : null;
        return (o instanceof KeyIcon) ? (KeyIcon)o : null;
    }

    void releaseLayer(int id)
    {
        if ((id >= 0) && (id < layers.length))
            layers[id] = null;
    }

    //
    // Free a dynamic colour; other colours are ignored.
    //
    public void releaseColor(int c)
    {
        if ((c & 0xffff0000) == 0xfffe0000)
            releaseLayer(c & 0xffff);
    }

    public void setTransparentColor(int c)
    {
        transparentColor = c;
    }

    //
    // The transparent colour resolved (Transparent when none is set).
    //
    private int transparentColorValue()
    {
        return (transparentColor == -1) ? 0xff000000 : getARGBColor(transparentColor);
    }

    public int dashLineColor(int color, int pattern)
    {
        return resolveColor(new DashPattern(color, pattern));
    }

    public int patternColor(int[] px, int w, int originX, int originY)
    {
        if ((px == null) || (w <= 0))
            return 0xff000000;
        // Palette codes are resolved now, so later palette changes do not reach the pattern.
        int[] c = new int[px.length];
        for (int i = 0; i < c.length; ++i)
            c[i] = getARGBColor(px[i]);
        // The height is the whole rows of px; a trailing partial row is dropped.
        return resolveColor(new TiledPatternFill(c, w, px.length / w, originX, originY));
    }

    public int patternColor(String fileName, int originX, int originY)
    {
        // load resizes the 1 x 1 scratch area to the image size.
        DrawArea image = createDrawArea(1, 1);
        if (!image.load(fileName))
            return 0xff000000;
        return resolveColor(new TiledPatternFill(image.pixels, image.width, image.height, originX, originY));
    }

    //
    // Resolve the colours of a (position, colour) gradient table.
    //
    private int[] resolveTable(int[] table)
    {
        // The caller's table is copied; only the odd entries (colours) are resolved, and positions
        // stay.
        int[] t = table.clone();
        for (int i = 1; i < t.length; i += 2)
            t[i] = getARGBColor(t[i]);
        return t;
    }

    public int gradientColor(int[] colors, double angle, double scale, int x, int y)
    {
        return resolveColor(new ColorMapper2(resolveTable(colors), angle, scale, x, y, false));
    }

    public int gradientColor(int c1, int c2, int x1, int y1, int x2, int y2)
    {
        return linearGradientColor(x1, y1, x2, y2, c1, c2, false);
    }

    public int linearGradientColor(int x1, int y1, int x2, int y2, int c1, int c2, boolean periodic)
    {
        return resolveColor(new ColorMapper2(x1, y1, x2, y2, getARGBColor(c1), getARGBColor(c2), periodic));
    }

    public int linearGradientColor(int x1, int y1, int x2, int y2, int c1, int c2)
    {
        return linearGradientColor(x1, y1, x2, y2, c1, c2, false);
    }

    public int linearGradientColor(int x1, int y1, int x2, int y2, int[] colors, boolean periodic)
    {
        return resolveColor(new ColorMapper2(x1, y1, x2, y2, resolveTable(colors), periodic));
    }

    public int radialGradientColor(int cx, int cy, int ex, int ey, int c1, int c2, boolean periodic)
    {
        // A radius of at least 1 keeps a zero extent from collapsing the gradient.
        return resolveColor(new RadialColorMapper(cx, cy, Math.max(1, Math.abs(ex - cx)), Math.max(1, Math.abs(ey - cy)),
            getARGBColor(c1), getARGBColor(c2), periodic));
    }

    public int radialGradientColor(int cx, int cy, int ex, int ey, int[] colors, boolean periodic)
    {
        return resolveColor(new RadialColorMapper(resolveTable(colors), cx, cy, Math.max(1, Math.abs(ex - cx)),
            Math.max(1, Math.abs(ey - cy)), periodic));
    }

    public int shadingColor(int[] ramp, int[] levels, int base, int angle, double scale, int x, int y)
    {
        return resolveColor(new ShadingMapper(this, ramp, levels, base, angle, scale, x, y));
    }

    public int linearLightingColor(int[] ramp, int[] levels, int base, int x1, int y1, int x2, int y2)
    {
        return resolveColor(new ShadingMapper(this, ramp, levels, base, x1, y1, x2, y2, false));
    }

    public int radialLightingColor(int[] ramp, int[] levels, int base, int cx, int cy, int rx, int ry)
    {
        // A palette entry is taken as it is now: the caller may point that entry at the result.
        return resolveColor(new RadialLightingMapper(this, ramp, levels, getARGBColor(base), cx, cy, rx, ry));
    }

    public int baseColorGradient(int[] ramp, int[] levels, int base, int angle, double scale, double phase)
    {
        return resolveColor(new GradientFill2(this, ramp, levels, base, angle, scale, phase));
    }

    public int addBrushedTexture(int color, int grain)
    {
        return resolveColor(new GradientSampler(this, color, grain));
    }

    //=============================================================================================
    // Text and fonts
    //=============================================================================================

    public void setAntiAlias(boolean enable, int mode)
    {
        antiAlias = enable;
        textAntiAliasMode = mode;
    }

    public TTFText renderText(String text, String font, int style, double h, double w, double angle,
        boolean vertical, int wrapWidth, int maxLines)
    {
        return TTFText.create(this, text, font, style, h, w, angle, vertical, textAntiAliasMode, wrapWidth, maxLines);
    }

    public void setDefaultFonts(String normal, String bold, String italic, String boldItalic)
    {
        String[] names = new String[] { normal, bold, italic, boldItalic };
        // Null or empty names keep the current entry.
        for (int i = 0; i < names.length; ++i)
            if ((names[i] != null) && (names[i].length() > 0))
                setFontTable(i, names[i]);
    }

    public void setFontTable(int index, String fileName)
    {
        // Negative indexes are ignored. Growing the table leaves null gaps, and resolveFont passes
        // those names through unchanged.
        if (index < 0)
            return;
        if (index >= fontTable.length)
        {
            String[] t = new String[index + 1];
            System.arraycopy(fontTable, 0, t, 0, fontTable.length);
            fontTable = t;
        }
        fontTable[index] = fileName;
    }

    //
    // Map a font name through the font table: "normal", "bold", "italic" and "bold italic" (or an
    // empty name) give the default fonts, "fontN" gives table entry N. Other names stay.
    //
    public String resolveFont(String name)
    {
        // Matching is case-insensitive and ignores surrounding spaces; a null or blank name gives
        // entry 0.
        String key = (name == null) ? "" : name.trim().toLowerCase();
        int index = -1;
        if ((key.length() == 0) || key.equals("normal"))
            index = 0;
        else if (key.equals("bold"))
            index = 1;
        else if (key.equals("italic"))
            index = 2;
        else if (key.equals("bolditalic") || key.equals("bold italic"))
            index = 3;
        else if (key.startsWith("font") && (key.length() > 4))
        {
            try
            {
                // "font12" gives entry 12. "fontx" fails to parse and "font-1" fails the range
                // check; both keep the name.
                index = Integer.parseInt(key.substring(4));
            }
            catch (NumberFormatException e)
            {
            }
        }
        if ((index >= 0) && (index < fontTable.length) && (fontTable[index] != null))
            return fontTable[index];
        // The name is returned as given, not trimmed or lower-cased.
        return name;
    }

    //
    // Plot one pixel (clipped, blended by its transparency).
    //
    public void pixel(int x, int y, int c)
    {
        if (!inClip(x, y))
            return;
        // Codes are evaluated at this very pixel, so gradients and patterns come out right point
        // by point.
        if (isCode(c))
            c = getARGBColor(c, x, y);
        blend(y * width + x, c, 255);
    }

    //
    // Blend one pixel by a coverage given per channel as 0xRRGGBB (sub-pixel text).
    //
    public void blendPixel(int x, int y, int c, int coverage)
    {
        if (!inClip(x, y))
            return;
        if (isCode(c))
            c = getARGBColor(c, x, y);
        // The per-channel alphas below scale this opacity by each channel's coverage.
        int alpha = 255 - ((c >>> 24) & 0xff);
        if (alpha == 0)
            return;
        int index = y * width + x;
        int dst = pixels[index];
        int result = 0;
        int maxA = 0;
        for (int shift = 16; shift >= 0; shift -= 8)
        {
            // Example: an opaque colour with channel coverage 0x80 blends that channel at 128 /
            // 255.
            int a = alpha * ((coverage >> shift) & 0xff) / 255;
            maxA = Math.max(maxA, a);
            int s = (c >> shift) & 0xff;
            int d = (dst >> shift) & 0xff;
            result |= ((s * a + d * (255 - a)) / 255) << shift;
        }
        int dstA = 255 - ((dst >>> 24) & 0xff);
        // The pixel's transparency follows the strongest channel coverage.
        int outA = maxA + dstA * (255 - maxA) / 255;
        pixels[index] = ((255 - outA) << 24) | result;
    }

    private static boolean isCode(int c)
    {
        // This matches palette and dynamic codes (0xfffe0000 and 0xffff0000 prefixes) and metallic
        // codes (0xff8 prefix).
        return ((c & 0xfffe0000) == 0xfffe0000) || ((c & 0xfff00000) == 0xff800000);
    }

    //=============================================================================================
    // Clip
    //=============================================================================================

    public void setClipRect(int x1, int y1, int x2, int y2)
    {
        // A pending polyline is drawn under the clip it was built with.
        if (openPath != null)
            flushPath(false);
        clipX1 = x1;
        clipY1 = y1;
        clipX2 = x2;
        clipY2 = y2;
    }

    public int[] getClipRect()
    {
        return new int[] { clipX1, clipY1, clipX2, clipY2 };
    }

    private boolean inClip(int x, int y)
    {
        // The clip is inclusive and is always cut to the image. The default MAX_VALUE limits
        // therefore mean the whole image.
        return (x >= Math.max(clipX1, 0)) && (y >= Math.max(clipY1, 0)) && (x <= Math.min(clipX2, width - 1)) &&
            (y <= Math.min(clipY2, height - 1));
    }

    //=============================================================================================
    // The rasteriser
    //=============================================================================================

    private void fillShape(Shape s, int color)
    {
        fillShape(s, color, ROWS, antiAlias);
    }

    //
    // Fill a shape (coordinates: integer values are pixel centres) with a colour, which may be a
    // palette, dynamic or metallic code.
    //
    private void fillShape(Shape s, int color, int order, boolean smooth)
    {
        // Transparent draws nothing, not even in the SVG.
        if (color == 0xff000000)
            return;
        // A fill first draws any pending polyline, so earlier segments stay below later shapes.
        // flushingPath stops the path's own stroke from ending it again.
        if ((openPath != null) && !flushingPath)
            endFrame();
        if (canvas != null)
        {
            // The SVG gets the shape cut to the clip rectangle.
            if ((clipX1 > 0) || (clipY1 > 0) || (clipX2 < width - 1) || (clipY2 < height - 1))
            {
                Area clipped = new Area(s);
                clipped.intersect(new Area(new Rectangle2D.Double(clipX1 - 0.5, clipY1 - 0.5,
                    (double)Math.min(clipX2, width) - clipX1 + 1, (double)Math.min(clipY2, height) - clipY1 + 1)));
                canvas.fillShape(clipped, color);
            }
            else
                canvas.fillShape(s, color);
        }

        Rectangle2D r = s.getBounds2D();
        // The negated tests also reject NaN bounds.
        if (!(r.getWidth() > 0) || !(r.getHeight() > 0))
            return;
        // The bounds are widened by a pixel for anti-aliased edges. They are capped at ±1e9 before
        // the int cast, then cut to the clip and the image.
        int x1 = Math.max(Math.max(clipX1, 0), (int)Math.max(-1e9, Math.floor(r.getMinX())) - 1);
        int y1 = Math.max(Math.max(clipY1, 0), (int)Math.max(-1e9, Math.floor(r.getMinY())) - 1);
        int x2 = Math.min(Math.min(clipX2, width - 1), (int)Math.min(1e9, Math.ceil(r.getMaxX())) + 1);
        int y2 = Math.min(Math.min(clipY2, height - 1), (int)Math.min(1e9, Math.ceil(r.getMaxY())) + 1);
        if ((x1 > x2) || (y1 > y2))
            return;
        int w = x2 - x1 + 1;
        int h = y2 - y1 + 1;

        int c = getARGBColor(color);
        boolean dynamic = (c & 0xffff0000) == 0xfffe0000;
        // A colour that resolves to fully transparent draws no pixels. The SVG above has already
        // received the shape.
        if (!dynamic && ((c & 0xff000000) == 0xff000000))
            return;

        // The mask covers only the clipped bounds; each byte is the coverage (0-255) of one pixel.
        BufferedImage mask = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = mask.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, smooth ? RenderingHints.VALUE_ANTIALIAS_ON :
            RenderingHints.VALUE_ANTIALIAS_OFF);
        // Pure stroke control keeps Java2D from nudging the geometry, so coverage matches the
        // coordinates exactly.
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g.setColor(Color.white);
        // Integer coordinates are pixel centres, while mask pixel centres sit at +0.5. This maps
        // pixel (x1, y1) onto mask pixel (0, 0).
        g.translate(0.5 - x1, 0.5 - y1);
        g.fill(s);
        g.dispose();
        byte[] coverage = ((DataBufferByte)mask.getRaster().getDataBuffer()).getData();

        boolean columns = (order == COLUMNS) || (order == COLUMNS_LEFT);
        int outer = columns ? w : h;
        int inner = columns ? h : w;
        for (int i = 0; i < outer; ++i)
        {
            // The reversed orders visit the same pixels backwards, for colours that expect to be
            // called along the line.
            int o = ((order == ROWS_UP) || (order == COLUMNS_LEFT)) ? (outer - 1 - i) : i;
            for (int j = 0; j < inner; ++j)
            {
                int mx = columns ? o : j;
                int my = columns ? j : o;
                int cov = coverage[my * w + mx] & 0xff;
                if (cov == 0)
                    continue;
                int x = x1 + mx;
                int y = y1 + my;
                // A dynamic colour is evaluated per pixel; a plain colour is resolved only once.
                blend(y * width + x, dynamic ? getARGBColor(c, x, y) : c, cov);
            }
        }
    }

    //
    // Composite a resolved colour over a pixel with the given coverage (0 - 255).
    //
    private void blend(int index, int src, int cov)
    {
        int srcA = 255 - ((src >>> 24) & 0xff);
        // Coverage scales the opacity with rounding. Example: opaque at coverage 128 gives (255 *
        // 128 + 127) / 255 = 128.
        if (cov < 255)
            srcA = (srcA * cov + 127) / 255;
        if (srcA <= 0)
            return;
        // An opaque result replaces the pixel: the top byte becomes 0.
        if (srcA >= 255)
        {
            pixels[index] = src & 0xffffff;
            return;
        }
        int dst = pixels[index];
        int dstA = 255 - ((dst >>> 24) & 0xff);
        // Over a clear pixel the colour is kept as it is, with the reduced opacity.
        if (dstA == 0)
        {
            pixels[index] = ((255 - srcA) << 24) | (src & 0xffffff);
            return;
        }
        // This is the "over" operator. The destination keeps the part the source leaves, and
        // colours are weighted by opacity. Example: srcA 128 over opaque gives dstPart 127 and
        // outA 255.
        int dstPart = dstA * (255 - srcA) / 255;
        int outA = srcA + dstPart;
        int r = (((src >> 16) & 0xff) * srcA + ((dst >> 16) & 0xff) * dstPart) / outA;
        int g = (((src >> 8) & 0xff) * srcA + ((dst >> 8) & 0xff) * dstPart) / outA;
        int b = ((src & 0xff) * srcA + (dst & 0xff) * dstPart) / outA;
        pixels[index] = ((255 - outA) << 24) | (r << 16) | (g << 8) | b;
    }

    //
    // Fill with one colour and outline with another (1 pixel wide, along the pixel border of the
    // shape), so that the two do not overlap.
    //
    private void fillWithEdge(Shape s, int edge, int fill)
    {
        // With the same colour, or no edge colour, a plain fill gives the same pixels.
        if ((edge == fill) || (edge == 0xff000000))
        {
            fillShape(s, fill);
            return;
        }
        if ((s instanceof Rectangle2D) && (getColorMapper(edge) instanceof DashPattern))
        {
            // A dashed frame runs along the centres of the border pixels.
            Rectangle2D r = (Rectangle2D)s;
            fillShape(s, fill);
            strokeShape(new Rectangle2D.Double(r.getX() + 0.5, r.getY() + 0.5, Math.max(0, r.getWidth() - 1),
                Math.max(0, r.getHeight() - 1)), 1, BasicStroke.CAP_SQUARE, edge, ROWS);
            return;
        }
        Area outer = new Area(s);
        // A 2-pixel stroke centred on the outline, cut by the shape, leaves a 1-pixel band just
        // inside it.
        Area inner = new Area(stroke(s, 2, BasicStroke.CAP_BUTT));
        inner.intersect(outer);
        Area interior = new Area(s);
        // The interior and the band do not overlap, so no pixel is blended twice.
        interior.subtract(inner);
        fillShape(interior, fill);
        fillShape(inner, edge);
    }

    private static Shape stroke(Shape s, double w, int cap)
    {
        // BasicStroke rejects negative widths, so widths are kept at 0.01 or more.
        return new BasicStroke((float)Math.max(w, 0.01), cap, BasicStroke.JOIN_MITER, 10).createStrokedShape(s);
    }

    //
    // Draw the outline of a path with a line of the given width. A dash line colour becomes a
    // dashed stroke in its own colour, so that the dashes follow the path whatever its direction.
    //
    private void strokeShape(Shape path, int lineWidth, int cap, int color, int order)
    {
        if ((lineWidth <= 0) || (color == 0xff000000))
            return;
        ColorMapper m = getColorMapper(color);
        if (m instanceof DashPattern)
        {
            DashPattern dash = (DashPattern)m;
            // Square caps add half the line width at each end of a dash.
            float[] lengths = dash.dashLengths((cap == BasicStroke.CAP_SQUARE) ? lineWidth : 0);
            BasicStroke dashed = new BasicStroke(lineWidth, cap, BasicStroke.JOIN_MITER, 10, lengths, dash.dashPhase());
            // The dashes are filled in the dash colour itself, not through the dynamic code.
            fillShape(dashed.createStrokedShape(path), dash.dashColor(), order, antiAlias);
            return;
        }
        fillShape(stroke(path, lineWidth, cap), color, order, antiAlias);
    }

    //=============================================================================================
    // Lines
    //=============================================================================================

    public void line(double x1, double y1, double x2, double y2, int color, int lineWidth)
    {
        if ((lineWidth <= 0) || (color == 0xff000000))
            return;
        double dx = x2 - x1;
        double dy = y2 - y1;
        // Pixels are visited along the main direction of the line, in drawing order.
        boolean horizontal = Math.abs(dx) >= Math.abs(dy);
        int order = horizontal ? ((dx >= 0) ? COLUMNS : COLUMNS_LEFT) : ((dy >= 0) ? ROWS : ROWS_UP);
        // An even width is centred between two pixel rows (or columns), so it is moved by half a
        // pixel to cover whole pixels.
        double shift = ((lineWidth & 1) == 0) ? 0.5 : 0;
        // Example: a 2-pixel horizontal line at y = 10 would cover half of rows 9 and 11. Moved to
        // 10.5, it covers rows 10 and 11 fully.
        double shiftX = horizontal ? 0 : shift;
        double shiftY = horizontal ? shift : 0;
        double len = Math.sqrt(dx * dx + dy * dy);
        // A zero-length line draws a square of the line width.
        if (len == 0)
        {
            fillShape(new Rectangle2D.Double(x1 + shift - lineWidth / 2.0, y1 + shift - lineWidth / 2.0, lineWidth,
                lineWidth), color, order, antiAlias);
            return;
        }
        // Both end points are drawn: the line is lengthened by half a pixel at each end.
        double ex = dx / len * 0.5;
        double ey = dy / len * 0.5;
        strokeShape(new Line2D.Double(x1 + shiftX - ex, y1 + shiftY - ey, x2 + shiftX + ex, y2 + shiftY + ey), lineWidth,
            BasicStroke.CAP_BUTT, color, order);
    }

    public void line(double x1, double y1, double x2, double y2, int color)
    {
        line(x1, y1, x2, y2, color, 1);
    }

    //
    // Start a polyline whose segments are joined.
    //
    public void beginOpenPath()
    {
        // Starting a path draws and ends any previous one.
        endFrame();
        openPath = new Path2D.Double();
        openPathClosed = false;
    }

    //
    // Start a closed polyline: the given closing edge is the one before the first segment.
    //
    public void beginClosedPath(double x1, double y1, double x2, double y2, int lineWidth)
    {
        beginOpenPath();
        openPathClosed = true;
        // The closing edge ends here. The path closes only if its first segment starts at this
        // point and its last one ends here.
        pathStartX = x2;
        pathStartY = y2;
    }

    //
    // Add a segment; it is joined to the previous one when it continues it with the same colour
    // and width.
    //
    public void addPathSegment(double x1, double y1, double x2, double y2, int color, int lineWidth)
    {
        if (openPath == null)
            beginOpenPath();
        // A fresh path has no current point.
        boolean empty = openPath.getCurrentPoint() == null;
        // Joining needs exact equality of the coordinates, the colour and the width.
        if (!empty && ((color != pathColor) || (lineWidth != pathWidth) || (x1 != pathLastX) || (y1 != pathLastY)))
        {
            // A break in the chain: draw what is there and start again (it can no longer close).
            flushPath(false);
            empty = true;
        }
        if (empty)
        {
            // A first segment that does not start at the end of the closing edge cancels the
            // closing.
            if ((x1 != pathStartX) || (y1 != pathStartY))
                openPathClosed = false;
            openPath.moveTo(x1, y1);
            pathStartX = x1;
            pathStartY = y1;
            pathColor = color;
            pathWidth = lineWidth;
        }
        openPath.lineTo(x2, y2);
        pathLastX = x2;
        pathLastY = y2;
    }

    //
    // Draw and end the current polyline.
    //
    public void endFrame()
    {
        if (openPath != null)
            flushPath(true);
    }

    private void flushPath(boolean end)
    {
        Path2D.Double p = openPath;
        // The closing is only applied when the chain ends where it started.
        boolean closed = openPathClosed && (pathLastX == pathStartX) && (pathLastY == pathStartY);
        // The path is replaced before drawing. When end is false, segments after a break start a
        // new chain.
        openPath = end ? null : new Path2D.Double();
        openPathClosed = false;
        // Nothing is drawn for an empty path, a zero width or Transparent, but the path state is
        // still reset.
        if ((p == null) || (p.getCurrentPoint() == null) || (pathWidth <= 0) || (pathColor == 0xff000000))
            return;
        if (closed)
            p.closePath();
        // This lets the stroke reach fillShape without fillShape calling endFrame on it.
        flushingPath = true;
        try
        {
            // 1-pixel lines use square caps so the end pixels are covered; wider lines end flush.
            strokeShape(p, pathWidth, (pathWidth == 1) ? BasicStroke.CAP_SQUARE : BasicStroke.CAP_BUTT, pathColor, ROWS);
        }
        finally
        {
            flushingPath = false;
        }
    }

    //=============================================================================================
    // Rectangles and boxes
    //=============================================================================================

    private static Rectangle2D pixelRect(int x1, int y1, int x2, int y2)
    {
        int l = Math.min(x1, x2);
        int t = Math.min(y1, y2);
        // The corners may come in any order. Example: (2, 3, 5, 3) gives x 1.5 to 5.5 and y 2.5 to
        // 3.5, which covers pixel centres 2..5 of row 3.
        return new Rectangle2D.Double(l - 0.5, t - 0.5, Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
    }

    public void rect(int x1, int y1, int x2, int y2, int edge, int fill)
    {
        fillWithEdge(pixelRect(x1, y1, x2, y2), edge, fill);
    }

    //
    // A rectangle with a raised (> 0) or sunken (< 0) border effect of the given width.
    //
    public void rect(int x1, int y1, int x2, int y2, int edge, int fill, int raised)
    {
        Shape s = pixelRect(x1, y1, x2, y2);
        fillWithEdge(s, edge, fill);
        raisedEffect(s, raised);
    }

    //
    // The border effect of a box: a raised (> 0) or sunken (< 0) border of that width, or a glass
    // effect code of Chart.glassEffect/softLighting (bits 0-11 lightness with 50 as normal, bits
    // 16-17 opacity, bits 18-19 the side of the light: top, left, bottom, right). Other lighting
    // codes are applied by the layers before they draw.
    //
    private void raisedEffect(Shape s, int raised)
    {
        if (raised == 0)
            return;
        // The lightness (bits 0-11), opacity and side (bits 16-19) are left out of the mask, so
        // every glass code matches this test.
        if ((raised > 0) && ((raised & 0xff903000) == 0x903000))
        {
            glassEffect(s, raised);
            return;
        }
        // Border widths are below 0x1000. Larger magnitudes draw nothing here.
        if (Math.abs(raised) >= 0x1000)
            return;
        int e = Math.abs(raised);
        Area highlight = new Area(s);
        // The shape minus itself moved by (e, e) leaves the top and left bands of width e. The
        // shadow below takes the bottom and right bands.
        highlight.subtract(new Area(AffineTransform.getTranslateInstance(e, e).createTransformedShape(s)));
        Area shadow = new Area(s);
        shadow.subtract(new Area(AffineTransform.getTranslateInstance(-e, -e).createTransformedShape(s)));
        // A raised box is lit on the top left; a sunken box swaps the two tints.
        fillShape(highlight, (raised > 0) ? 0x60ffffff : 0x60000000);
        fillShape(shadow, (raised > 0) ? 0x60000000 : 0x60ffffff);
    }

    //
    // A glass effect: the shape is shaded away from the light, and the half towards the light
    // gets a white glare that fades towards the middle.
    //
    private void glassEffect(Shape s, int effect)
    {
        Rectangle2D b = s.getBounds2D();
        // Boxes under 2 pixels have no room for the one-pixel inset of the glare.
        if ((b.getWidth() < 2) || (b.getHeight() < 2))
            return;
        int lightness = effect & 0xfff;
        int opacity = (effect >> 16) & 3;
        int side = (effect >> 18) & 3;
        // Example: lightness 55 gives glare 0.25 at opacity 0 and 0.7 at opacity 3. The glare
        // never goes above 1.
        double glare = Math.min(1.0, (0.25 + 0.15 * opacity) * lightness / 55.0);

        // The light comes from (x1, y1) towards (x2, y2).
        int x1 = (int)Math.round(b.getMinX());
        int y1 = (int)Math.round(b.getMinY());
        int x2 = x1;
        int y2 = y1;
        if (side == 0)
            y2 = (int)Math.round(b.getMaxY());
        else if (side == 1)
            x2 = (int)Math.round(b.getMaxX());
        else if (side == 2)
        {
            y1 = (int)Math.round(b.getMaxY());
            y2 = (int)Math.round(b.getMinY());
        }
        else
        {
            x1 = (int)Math.round(b.getMaxX());
            x2 = (int)Math.round(b.getMinX());
        }

        // Shade: up to a quarter darker on the side away from the light.
        int shade = linearGradientColor(x1, y1, x2, y2, 0xff000000, 0xc0000000, false);
        fillShape(s, shade);
        // The gradient is needed only for this fill, so its layer is freed straight away.
        releaseColor(shade);

        // Glare on the half towards the light, inset by one pixel.
        Rectangle2D half;
        if ((side == 0) || (side == 2))
            half = new Rectangle2D.Double(b.getMinX() + 1, (side == 0) ? b.getMinY() + 1 : b.getCenterY(),
                b.getWidth() - 2, b.getHeight() / 2 - 1);
        else
            half = new Rectangle2D.Double((side == 1) ? b.getMinX() + 1 : b.getCenterX(), b.getMinY() + 1,
                b.getWidth() / 2 - 1, b.getHeight() - 2);
        Area glareArea = new Area(s);
        glareArea.intersect(new Area(half));
        int alpha = (int)Math.round(255 * glare);
        int mx = (x1 + x2) / 2;
        int my = (y1 + y2) / 2;
        // The glare fades from its full opacity at the lit edge to a quarter of it at the middle.
        int c = linearGradientColor(x1, y1, mx, my, ((255 - alpha) << 24) | 0xffffff,
            ((255 - alpha / 4) << 24) | 0xffffff, false);
        fillShape(glareArea, c);
        releaseColor(c);
    }

    //
    // A rectangle with rounded corners (radii clockwise from the top-left) given in pixel
    // borders.
    //
    private static Shape roundedShape(double l, double t, double r, double b, double r1, double r2, double r3, double r4)
    {
        // This is the distance of the cubic control points that makes a Bezier curve approximate a
        // quarter circle.
        double k = 0.5522847498;
        Path2D.Double p = new Path2D.Double();
        p.moveTo(l + r1, t);
        p.lineTo(r - r2, t);
        if (r2 > 0)
            p.curveTo(r - r2 + r2 * k, t, r, t + r2 - r2 * k, r, t + r2);
        p.lineTo(r, b - r3);
        if (r3 > 0)
            p.curveTo(r, b - r3 + r3 * k, r - r3 + r3 * k, b, r - r3, b);
        p.lineTo(l + r4, b);
        if (r4 > 0)
            p.curveTo(l + r4 - r4 * k, b, l, b - r4 + r4 * k, l, b - r4);
        p.lineTo(l, t + r1);
        if (r1 > 0)
            p.curveTo(l, t + r1 - r1 * k, l + r1 - r1 * k, t, l + r1, t);
        p.closePath();
        return p;
    }

    //
    // A box with rounded corners and an optional raised (> 0) or sunken (< 0) border effect of
    // the given width.
    //
    public void roundedRect(int left, int top, int right, int bottom, int r1, int r2, int r3, int r4, int edge,
        int fill, int raised)
    {
        // Half a pixel out on each side, so that the box covers the pixel centres left..right and
        // top..bottom.
        Shape s = roundedShape(Math.min(left, right) - 0.5, Math.min(top, bottom) - 0.5, Math.max(left, right) + 0.5,
            Math.max(top, bottom) + 0.5, r1, r2, r3, r4);
        fillWithEdge(s, edge, fill);
        raisedEffect(s, raised);
    }

    //
    // Fill the area outside the rounded corners of the whole image. Transparent, which fillShape
    // skips, clears the pixels whose centres lie there.
    //
    public void fillCorners(int r1, int r2, int r3, int r4, int color)
    {
        Area a = new Area(new Rectangle2D.Double(-0.5, -0.5, width, height));
        // The corners are what lies between the image rectangle and its rounded shape.
        a.subtract(new Area(roundedShape(-0.5, -0.5, width - 0.5, height - 0.5, r1, r2, r3, r4)));
        fillShape(a, color);
        int r = Math.max(Math.max(r1, r2), Math.max(r3, r4));
        // Transparent is skipped by fillShape, so the pixels are cleared directly. Only pixels
        // within the largest radius of two borders are tested.
        for (int y = 0; (color == 0xff000000) && (y < height); ++y)
            for (int x = 0; x < width; ++x)
                if ((Math.min(x, width - 1 - x) < r) && (Math.min(y, height - 1 - y) < r) && a.contains(x, y))
                    pixels[y * width + x] = 0xff000000;
    }

    //
    // Add a blurred drop shadow: the image grows by the shadow, which is drawn from the
    // non-transparent part of the image, offset by (dx, dy) and spread over the given width.
    //
    public void addDropShadow(int color, int dx, int dy, int spread, int bg)
    {
        // The image grows on each side by whatever the moved, spread shadow sticks out. Example:
        // dx = 3 and spread 5 add 2 on the left and 8 on the right.
        int left = Math.max(0, spread - dx);
        int top = Math.max(0, spread - dy);
        int newW = width + left + Math.max(0, dx + spread);
        int newH = height + top + Math.max(0, dy + spread);
        int[] old = pixels;
        int oldW = width;
        int oldH = height;

        // The shadow alpha: the image opacity moved by (dx, dy), blurred by a box of the spread.
        int[] alpha = new int[newW * newH];
        // With a spread of 0 or more, the moved image always lies inside the new size.
        for (int y = 0; y < oldH; ++y)
            for (int x = 0; x < oldW; ++x)
                alpha[(y + top + dy) * newW + x + left + dx] = 255 - ((old[y * oldW + x] >>> 24) & 0xff);
        // The radius is at least 1, so even a zero spread softens the edge.
        int radius = Math.max(1, spread / 2);
        // Two box blurs in a row give a smoother, triangle-shaped falloff than one box blur.
        alpha = boxBlur(alpha, newW, newH, radius);
        alpha = boxBlur(alpha, newW, newH, radius);

        // Dropping the old buffer keeps setSize from reusing it while old is still read.
        pixels = null;
        setSize(newW, newH, bg);
        int shadow = getARGBColor(color);
        int shadowA = 255 - ((shadow >>> 24) & 0xff);
        // The shadow colour's own opacity scales the blurred alpha.
        for (int i = 0; i < pixels.length; ++i)
            if (alpha[i] > 0)
                blend(i, shadow & 0xffffff, alpha[i] * shadowA / 255);
        // The image goes on top of the shadow, at its unmoved place.
        for (int y = 0; y < oldH; ++y)
            for (int x = 0; x < oldW; ++x)
                blend((y + top) * newW + x + left, old[y * oldW + x], 255);
    }

    private static int[] boxBlur(int[] a, int w, int h, int r)
    {
        int[] tmp = new int[a.length];
        // Values outside the image count as 0, so the blur fades out near the borders.
        int n = 2 * r + 1;
        for (int y = 0; y < h; ++y)
        {
            int sum = 0;
            // The running sum adds the value entering the window and drops the one leaving it, so
            // each row costs O(w) for any radius.
            for (int x = -r; x < w + r; ++x)
            {
                if ((x + r < w) && (x + r >= 0))
                    sum += a[y * w + x + r];
                if ((x - r - 1 >= 0) && (x - r - 1 < w))
                    sum -= a[y * w + x - r - 1];
                if ((x >= 0) && (x < w))
                    tmp[y * w + x] = sum / n;
            }
        }
        int[] out = new int[a.length];
        for (int x = 0; x < w; ++x)
        {
            int sum = 0;
            for (int y = -r; y < h + r; ++y)
            {
                if ((y + r < h) && (y + r >= 0))
                    sum += tmp[(y + r) * w + x];
                if ((y - r - 1 >= 0) && (y - r - 1 < h))
                    sum -= tmp[(y - r - 1) * w + x];
                if ((y >= 0) && (y < h))
                    out[y * w + x] = sum / n;
            }
        }
        return out;
    }

    //=============================================================================================
    // Polygons and surfaces
    //=============================================================================================

    private static Shape polygonShape(double[] x, double[] y, int n)
    {
        Path2D.Double p = new Path2D.Double();
        for (int i = 0; i < n; ++i)
        {
            if (i == 0)
                p.moveTo(x[i], y[i]);
            else
                p.lineTo(x[i], y[i]);
        }
        p.closePath();
        return p;
    }

    //
    // A polygon: the fill, then the outline through the vertices (pixel centres).
    //
    private void polygon(Shape p, int edge, int fill)
    {
        fillShape(p, fill);
        // With the same colour, only the outline outside the fill is drawn, so a half-transparent
        // colour is not doubled at the border.
        if (edge == fill)
        {
            // Only the part of the outline outside the fill, so that it is not blended twice.
            Area edgeArea = new Area(stroke(p, 1, BasicStroke.CAP_SQUARE));
            edgeArea.subtract(new Area(p));
            fillShape(edgeArea, edge);
            return;
        }
        strokeShape(p, 1, BasicStroke.CAP_SQUARE, edge, ROWS);
    }

    public void polygon(double[] x, double[] y, int edge, int fill)
    {
        // Only as many vertices as the shorter array holds are used.
        int n = Math.min(x.length, y.length);
        if (n > 0)
            polygon(polygonShape(x, y, n), edge, fill);
    }

    public void polygon(int[] x, int[] y, int edge, int fill)
    {
        int n = Math.min(x.length, y.length);
        double[] dx = new double[n];
        double[] dy = new double[n];
        for (int i = 0; i < n; ++i)
        {
            dx[i] = x[i];
            dy[i] = y[i];
        }
        polygon(dx, dy, edge, fill);
    }

    public void fillPolygon(double[] x, double[] y, int color)
    {
        int n = Math.min(x.length, y.length);
        if (n > 0)
            fillShape(polygonShape(x, y, n), color);
    }

    //
    // A triangle whose brightness is interpolated between its vertices (1 = the colour itself).
    // Triangles tile a surface, so they are filled without anti-aliasing (no seams between them).
    //
    public void shadedTriangle(double x0, double y0, double l0, double x1, double y1, double l1, double x2, double y2,
        double l2, int color)
    {
        Shape s = polygonShape(new double[] { x0, x1, x2 }, new double[] { y0, y1, y2 }, 3);
        // adjustBrightness returns the colour itself only at 1. Any other level may make a new
        // layer, hence the release check below.
        if ((l0 == l1) && (l1 == l2))
        {
            int c = adjustBrightness(color, l0);
            fillShape(s, c, ROWS, false);
            if (c != color)
                releaseColor(c);
            return;
        }
        // Collinear vertices (det 0) draw nothing.
        final double det = (y1 - y2) * (x0 - x2) + (x2 - x1) * (y0 - y2);
        if (det == 0)
            return;
        // These are final copies for the mapper below, which is called later, per pixel.
        final double ax0 = x0, ay0 = y0, al0 = l0, ax1 = x1, ay1 = y1, al1 = l1, ax2 = x2, ay2 = y2, al2 = l2;
        final int base = color;
        int c = resolveColor(new ColorMapper() {
            int colorAt(int x, int y)
            {
                // These are the barycentric weights of the pixel; the third weight is 1 - w0 - w1.
                double w0 = ((ay1 - ay2) * (x - ax2) + (ax2 - ax1) * (y - ay2)) / det;
                double w1 = ((ay2 - ay0) * (x - ax2) + (ax0 - ax2) * (y - ay2)) / det;
                double level = w0 * al0 + w1 * al1 + (1 - w0 - w1) * al2;
                int pixel = getARGBColor(base, x, y);
                // Transparent pixels of the base colour stay transparent.
                if ((pixel & 0xff000000) == 0xff000000)
                    return pixel;
                return scaleColor(pixel, (int)Math.round(Math.max(level, 0) * 1024));
            }
        });
        fillShape(s, c, ROWS, false);
        releaseColor(c);
    }

    //
    // A parallelogram: the edge (x1, y1) - (x2, y2) and the same edge moved by (dx, -dy).
    //
    public void surface(int x1, int y1, int x2, int y2, int dx, int dy, int edge, int fill)
    {
        // A positive dy moves the far edge up the screen.
        polygon(new double[] { x1, x2, x2 + dx, x1 + dx }, new double[] { y1, y2, y2 - dy, y1 - dy }, edge, fill);
    }

    //
    // Fill between two sampled lines, one column per sample: where line a lies above line b the
    // first colour is used (its alternative when a asks for it), otherwise the second. Flipped
    // swaps the x and y axes.
    //
    public void fillBetween(boolean flip, LineObj a, LineObj b, int color1, int altColor1, int color2, int altColor2,
        int x, int y, int n, int clip)
    {
        int[] colors = new int[] { color1, altColor1, color2, altColor2 };
        Path2D.Double[] paths = new Path2D.Double[4];
        for (int i = 0; i < n; ++i)
        {
            double va = a.getValue(i);
            boolean alt = a.useAltColor;
            double vb = b.getValue(i);
            if ((va == Chart.NoValue) || (vb == Chart.NoValue) || (va == vb))
                continue;
            // Screen y grows downwards, so va < vb means line a lies above line b.
            int k = ((va < vb) ? 0 : 2) + (alt ? 1 : 0);
            if (colors[k] == 0xff000000)
                continue;
            // The span is cut to 0..clip before the offset y is added; an empty span is skipped.
            double top = Math.max(0, Math.min(va, vb)) + y;
            double bottom = Math.min(clip, Math.max(va, vb)) + y;
            if (bottom <= top)
                continue;
            if (paths[k] == null)
                paths[k] = new Path2D.Double();
            // Each sample is a column one pixel wide centred on x + i. Columns of one colour are
            // filled as one shape, so touching columns are not blended twice.
            if (flip)
                paths[k].append(new Rectangle2D.Double(top, x + i - 0.5, bottom - top, 1), false);
            else
                paths[k].append(new Rectangle2D.Double(x + i - 0.5, top, 1, bottom - top), false);
        }
        for (int k = 0; k < 4; ++k)
            if (paths[k] != null)
                fillShape(paths[k], colors[k]);
    }

    //
    // A polygon given in a 0..1000 unit box (x from -500 to 500, y upwards), anchored at (x, y)
    // by its bottom centre, scaled and rotated clockwise by angle degrees.
    //
    public void drawShape(int[] points, double x, double y, double angle, double sx, double sy, int edge, int fill)
    {
        int n = points.length / 2;
        if (n < 2)
            return;
        double a = Math.toRadians(angle);
        double cos = Math.cos(a);
        double sin = Math.sin(a);
        double[] px = new double[n];
        double[] py = new double[n];
        for (int i = 0; i < n; ++i)
        {
            double u = points[2 * i] * sx;
            // Unit y points up and screen y down, hence the negation.
            double v = -points[2 * i + 1] * sy;
            // With y pointing down, a positive angle turns the shape clockwise on screen.
            px[i] = x + u * cos - v * sin;
            py[i] = y + u * sin + v * cos;
        }
        polygon(px, py, edge, fill);
    }

    //=============================================================================================
    // Circles, rings and sectors
    //=============================================================================================

    private static Ellipse2D ellipse(double cx, double cy, double rx, double ry)
    {
        // Half a pixel out, so radius r covers the pixel centres cx - r..cx + r.
        return new Ellipse2D.Double(cx - rx - 0.5, cy - ry - 0.5, 2 * rx + 1, 2 * ry + 1);
    }

    public void circle(int cx, int cy, int rx, int ry, int edge, int fill)
    {
        fillWithEdge(ellipse(cx, cy, Math.abs(rx), Math.abs(ry)), edge, fill);
    }

    //
    // A ring (outer radii rx, ry; hole radii irx, iry), with an outer and an inner edge colour.
    // Smooth asks for anti-aliasing whatever setAntiAlias says (used for soft highlights).
    //
    public void drawRing(int cx, int cy, int rx, int ry, int irx, int iry, int outerEdge, int innerEdge, int edgeWidth,
        int fill, boolean smooth)
    {
        Area outer = new Area(ellipse(cx, cy, Math.abs(rx), Math.abs(ry)));
        Area body = new Area(outer);
        Area hole = null;
        if ((irx > 0) && (iry > 0))
        {
            // The hole is one pixel smaller, so the pixels at distance irx stay in the ring.
            hole = new Area(ellipse(cx, cy, irx - 1, iry - 1));
            body.subtract(hole);
        }
        boolean aa = smooth || antiAlias;
        Area edges = new Area();
        Area outerEdgeArea = null;
        Area innerEdgeArea = null;
        if ((edgeWidth > 0) && (outerEdge != fill) && (outerEdge != 0xff000000))
        {
            // A stroke twice the edge width, cut by the body, leaves an edgeWidth band inside the
            // outer outline.
            outerEdgeArea = new Area(stroke(outer, 2 * edgeWidth, BasicStroke.CAP_BUTT));
            outerEdgeArea.intersect(body);
            edges.add(outerEdgeArea);
        }
        if ((hole != null) && (edgeWidth > 0) && (innerEdge != fill) && (innerEdge != 0xff000000))
        {
            innerEdgeArea = new Area(stroke(hole, 2 * edgeWidth, BasicStroke.CAP_BUTT));
            innerEdgeArea.intersect(body);
            // Where the two bands meet, the outer edge colour wins.
            if (outerEdgeArea != null)
                innerEdgeArea.subtract(outerEdgeArea);
            edges.add(innerEdgeArea);
        }
        body.subtract(edges);
        fillShape(body, fill, ROWS, aa);
        if (outerEdgeArea != null)
            fillShape(outerEdgeArea, outerEdge, ROWS, aa);
        if (innerEdgeArea != null)
            fillShape(innerEdgeArea, innerEdge, ROWS, aa);
    }

    //
    // Angles are in degrees, 0 at 12 o'clock, clockwise.
    //
    private static Arc2D arc(double cx, double cy, double rx, double ry, double a0, double a1, int type)
    {
        // Arc2D counts counter-clockwise from 3 o'clock. Example: a0 = 90 (3 o'clock) becomes 0,
        // and the negative extent runs clockwise.
        return new Arc2D.Double(cx - rx - 0.5, cy - ry - 0.5, 2 * rx + 1, 2 * ry + 1, 90 - a0, -(a1 - a0), type);
    }

    //
    // An end angle below the start angle goes on past 360 degrees.
    //
    private static double endAngle(double a0, double a1)
    {
        // Example: from 300 to 30 becomes 300 to 390, a 90 degree sector across 12 o'clock.
        while (a1 < a0)
            a1 += 360;
        return a1;
    }

    private static Shape sectorShape(int cx, int cy, int rx, int ry, int irx, int iry, double a0, double a1)
    {
        a1 = endAngle(a0, a1);
        // A sweep of 360 or more is the whole ellipse (or ring).
        if (a1 - a0 >= 360)
        {
            Area a = new Area(ellipse(cx, cy, rx, ry));
            if ((irx > 0) && (iry > 0))
                a.subtract(new Area(ellipse(cx, cy, irx - 1, iry - 1)));
            return a;
        }
        if ((irx <= 0) || (iry <= 0))
            return arc(cx, cy, rx, ry, a0, a1, Arc2D.PIE);
        Path2D.Double p = new Path2D.Double();
        p.append(arc(cx, cy, rx, ry, a0, a1, Arc2D.OPEN), false);
        // The inner arc runs backwards, from a1 to a0.
        p.append(arc(cx, cy, irx - 1, iry - 1, a1, a0, Arc2D.OPEN), true);
        // The inner arc was appended with connect set, so closing links it back to the start of
        // the outer arc.
        p.closePath();
        return p;
    }

    public void sector(int cx, int cy, int rx, int ry, double a0, double a1, int edge, int fill)
    {
        polygon(sectorShape(cx, cy, rx, ry, 0, 0, a0, a1), edge, fill);
    }

    public void drawRingSector(int cx, int cy, int rx, int ry, int irx, int iry, double a0, double a1, int edge, int fill)
    {
        polygon(sectorShape(cx, cy, rx, ry, irx, iry, a0, a1), edge, fill);
    }

    //
    // A (ring) sector with 4 edge colours: the start radius, the end radius, the outer arc and the
    // inner arc.
    //
    public void drawSector(int cx, int cy, int rx, int ry, int irx, int iry, double a0, double a1, int startEdge,
        int endEdge, int outerEdge, int innerEdge, int edgeWidth, int fill)
    {
        a1 = endAngle(a0, a1);
        fillShape(sectorShape(cx, cy, rx, ry, irx, iry, a0, a1), fill);
        if (edgeWidth <= 0)
            return;
        boolean ring = (irx > 0) && (iry > 0);
        double inX = ring ? irx - 1 : 0;
        double inY = ring ? iry - 1 : 0;
        if (a1 - a0 < 360)
        {
            // Angle 0 points up, so x uses sin and y uses -cos. Example: 90 degrees gives (cx + r,
            // cy).
            double s0 = Math.sin(Math.toRadians(a0)), c0 = Math.cos(Math.toRadians(a0));
            double s1 = Math.sin(Math.toRadians(a1)), c1 = Math.cos(Math.toRadians(a1));
            strokeShape(new Line2D.Double(cx + inX * s0, cy - inY * c0, cx + rx * s0, cy - ry * c0), edgeWidth,
                BasicStroke.CAP_SQUARE, startEdge, ROWS);
            strokeShape(new Line2D.Double(cx + inX * s1, cy - inY * c1, cx + rx * s1, cy - ry * c1), edgeWidth,
                BasicStroke.CAP_SQUARE, endEdge, ROWS);
        }
        // The arcs move half a pixel in, so a 1-pixel stroke sits on the outermost and innermost
        // pixels of the fill.
        strokeShape(arc(cx, cy, rx - 0.5, ry - 0.5, a0, a1, Arc2D.OPEN), edgeWidth, BasicStroke.CAP_BUTT, outerEdge, ROWS);
        if (ring)
            strokeShape(arc(cx, cy, inX + 0.5, inY + 0.5, a0, a1, Arc2D.OPEN), edgeWidth, BasicStroke.CAP_BUTT, innerEdge,
                ROWS);
    }

    //
    // The side wall of a 3-D pie sector: the arc from a0 to a1 swept by style pixels to the right
    // and depth pixels down.
    //
    public void cylinder(int cx, int cy, int rx, int ry, double a0, double a1, int style, int depth, int edge, int fill)
    {
        // The caller (Sector) picks the visible parts and paints far parts first, so the whole arc
        // is drawn: the inner wall of a donut faces the viewer at the back (270 to 90 degrees).
        // Style is the horizontal part of the depth offset (flat 3D pies), depth the vertical part.
        a1 = endAngle(a0, a1);
        Path2D.Double p = new Path2D.Double();
        p.append(arc(cx, cy, rx, ry, a0, a1, Arc2D.OPEN), false);
        // The lower arc runs backwards, from a1 to a0.
        p.append(arc(cx + style, cy + depth, rx, ry, a1, a0, Arc2D.OPEN), true);
        p.closePath();
        polygon(p, edge, fill);
    }

    //=============================================================================================
    // Images
    //=============================================================================================

    //
    // Copy a block of pixels (rows of rowWidth) to (x, y); Transparent pixels are skipped.
    //
    public void drawPixels(int[] c, int rowWidth, int x, int y)
    {
        if ((c == null) || (rowWidth <= 0))
            return;
        int rows = c.length / rowWidth;
        for (int j = 0; j < rows; ++j)
            for (int i = 0; i < rowWidth; ++i)
            {
                int v = c[j * rowWidth + i];
                // Transparent source pixels leave the target untouched. The rest go through pixel,
                // which clips and evaluates codes.
                if (v != 0xff000000)
                    pixel(x + i, y + j, v);
            }
        if (canvas != null)
            canvas.drawImage(toImage(c, rowWidth, rows, false), x, y);
    }

    //
    // Draw another area with its alignment point at (x, y), with an extra transparency (0 - 255).
    //
    public void merge(DrawArea src, int x, int y, int align, int transparency)
    {
        blit(src, x - alignOffsetX(src.width, align), y - alignOffsetY(src.height, align), transparency);
    }

    //
    // Tile another area over the whole area.
    //
    public void tile(DrawArea src, int transparency)
    {
        if ((src.width <= 0) || (src.height <= 0))
            return;
        // Tiles start at (0, 0); tiles past the right and bottom borders are cut by the clip.
        for (int y = 0; y < height; y += src.height)
            for (int x = 0; x < width; x += src.width)
                blit(src, x, y, transparency);
    }

    private void blit(DrawArea src, int left, int top, int transparency)
    {
        if (src.pixels == null)
            return;
        // Transparency 0 keeps full coverage, and 255 draws nothing.
        int keep = 255 - MathUtil.clamp(0, transparency, 255);
        for (int j = 0; j < src.height; ++j)
            for (int i = 0; i < src.width; ++i)
            {
                int x = left + i;
                int y = top + j;
                if (inClip(x, y))
                    blend(y * width + x, src.pixels[j * src.width + i], keep);
            }
        if (canvas != null)
            canvas.drawImage(src.outImage(), left, top);
    }

    //
    // Copy this area into another, with its alignment point at (x, y).
    //
    public void clone(DrawArea dst, int x, int y, int align)
    {
        int left = x - alignOffsetX(width, align);
        int top = y - alignOffsetY(height, align);
        for (int j = 0; j < height; ++j)
            for (int i = 0; i < width; ++i)
                dst.pixel(left + i, top + j, pixels[j * width + i]);
        if (dst.canvas != null)
            dst.canvas.drawImage(outImage(), left, top);
    }

    //
    // Copy this area into another, scaled to w x h, with its alignment point at (x, y).
    //
    public void clone(DrawArea dst, int x, int y, int align, int w, int h)
    {
        if ((w == width) && (h == height))
        {
            clone(dst, x, y, align);
            return;
        }
        if ((w <= 0) || (h <= 0) || (width <= 0) || (height <= 0))
            return;
        int left = x - alignOffsetX(w, align);
        int top = y - alignOffsetY(h, align);
        double sx = (double)width / w;
        double sy = (double)height / h;
        int[] scaled = new int[w * h];
        for (int j = 0; j < h; ++j)
            for (int i = 0; i < w; ++i)
            {
                // Output pixel centres map to source pixel centres. Example: at half size (sx =
                // 2), output pixel 0 samples at 0.5, between source pixels 0 and 1.
                int c = samplePixel((i + 0.5) * sx - 0.5, (j + 0.5) * sy - 0.5, 2, sx, sy);
                scaled[j * w + i] = c;
                dst.pixel(left + i, top + j, c);
            }
        if (dst.canvas != null)
            dst.canvas.drawImage(toImage(scaled, w, h, false), left, top);
    }

    //
    // Resample the pixels at a fractional point. Filter 1 interpolates linearly, 2 uses the cubic
    // kernel; sx and sy widen the kernel when the image is reduced.
    //
    public int samplePixel(double x, double y, int filter, double sx, double sy)
    {
        if ((pixels == null) || (width <= 0) || (height <= 0))
            return 0xff000000;
        Kernel kernel = (filter == 2) ? new CubicKernel() : null;
        // Enlarging (sx < 1) never narrows the kernel below one source pixel.
        double scaleX = Math.max(1, sx);
        double scaleY = Math.max(1, sy);
        double support = (kernel == null) ? 1 : kernel.value();
        double rx = support * scaleX;
        double ry = support * scaleY;
        int xs = (int)Math.ceil(x - rx);
        int xe = (int)Math.floor(x + rx);
        int ys = (int)Math.ceil(y - ry);
        int ye = (int)Math.floor(y + ry);
        double sa = 0, sr = 0, sg = 0, sb = 0, sw = 0;
        for (int j = ys; j <= ye; ++j)
        {
            double dy = (j - y) / scaleY;
            for (int i = xs; i <= xe; ++i)
            {
                double dx = (i - x) / scaleX;
                double wgt;
                if (kernel == null)
                    wgt = Math.max(0, 1 - Math.abs(dx)) * Math.max(0, 1 - Math.abs(dy));
                else
                    wgt = kernel.apply(dx) * kernel.apply(dy);
                if (wgt == 0)
                    continue;
                // Weights outside the image count towards the total, so the area beyond the border
                // acts as transparent and edges fade.
                sw += wgt;
                if ((i < 0) || (j < 0) || (i >= width) || (j >= height))
                    continue;
                int c = pixels[j * width + i];
                double a = (255 - ((c >>> 24) & 0xff)) * wgt;
                sa += a;
                sr += ((c >> 16) & 0xff) * a;
                sg += ((c >> 8) & 0xff) * a;
                sb += (c & 0xff) * a;
            }
        }
        // The cubic kernel has negative lobes, so the sums can be 0 or below; that gives
        // Transparent.
        if ((sw <= 0) || (sa <= 0))
            return 0xff000000;
        int alpha = MathUtil.clamp(0, (int)Math.round(sa / sw), 255);
        if (alpha == 0)
            return 0xff000000;
        int r = MathUtil.clamp(0, (int)Math.round(sr / sa), 255);
        int g = MathUtil.clamp(0, (int)Math.round(sg / sa), 255);
        int b = MathUtil.clamp(0, (int)Math.round(sb / sa), 255);
        return ((255 - alpha) << 24) | (r << 16) | (g << 8) | b;
    }

    //=============================================================================================
    // Output
    //=============================================================================================

    //
    // Java ARGB image of library pixels (the transparency byte flipped to alpha); with
    // applyTransparentColor the transparent colour becomes fully transparent.
    //
    private BufferedImage toImage(int[] src, int w, int h, boolean applyTransparentColor)
    {
        // BufferedImage needs a size of at least 1 x 1. An empty area gives a single untouched
        // pixel.
        BufferedImage img = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_ARGB);
        if ((w > 0) && (h > 0))
            img.setRGB(0, 0, w, h, toARGB(src, applyTransparentColor), 0, w);
        return img;
    }

    private int[] toARGB(int[] src, boolean applyTransparentColor)
    {
        int t = transparentColorValue();
        // The transparent colour applies only when it resolves to an opaque colour. "None"
        // resolves to Transparent and is ignored.
        boolean useT = applyTransparentColor && ((t & 0xff000000) == 0);
        int[] out = new int[src.length];
        for (int i = 0; i < src.length; ++i)
        {
            int c = src[i];
            // Only exact matches of the colour are cleared; near colours stay.
            out[i] = (useT && (c == t)) ? 0 : (c ^ 0xff000000);
        }
        return out;
    }

    //
    // Opaque RGB pixels: transparent parts are blended over white.
    //
    private int[] toRGB()
    {
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; ++i)
        {
            int c = pixels[i];
            int a = 255 - ((c >>> 24) & 0xff);
            // Example: a clear pixel (a = 0) comes out white, whatever its colour bytes.
            int r = (((c >> 16) & 0xff) * a + 255 * (255 - a)) / 255;
            int g = (((c >> 8) & 0xff) * a + 255 * (255 - a)) / 255;
            int b = ((c & 0xff) * a + 255 * (255 - a)) / 255;
            out[i] = (r << 16) | (g << 8) | b;
        }
        return out;
    }

    public byte[] outPNG()
    {
        return writeImageIO(toImage(pixels, width, height, true), "png");
    }

    public byte[] outJPG()
    {
        BufferedImage img = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
        if ((width > 0) && (height > 0))
            img.setRGB(0, 0, width, height, toRGB(), 0, width);
        return writeImageIO(img, "jpg");
    }

    static byte[] writeImageIO(BufferedImage img, String format)
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        }
        catch (IOException e)
        {
            return null;
        }
    }

    //
    // GIF through the octree quantizer: palette entry 0 is the transparent colour when the image
    // has transparent pixels (or the transparent colour is used).
    //
    public byte[] outGIF()
    {
        int n = width * height;
        int t = transparentColorValue();
        boolean useT = (t & 0xff000000) == 0;
        boolean[] clear = new boolean[n];
        boolean hasClear = false;
        for (int i = 0; i < n; ++i)
        {
            int c = pixels[i];
            // GIF transparency is on or off. Pixels less than half opaque (transparency byte 0x80
            // or more) become clear.
            clear[i] = (((c >>> 24) & 0xff) >= 0x80) || (useT && (c == t));
            hasClear |= clear[i];
        }
        // Entry 0 is kept for clear pixels, leaving 255 entries for colours.
        int base = hasClear ? 1 : 0;
        Quantizer q = new OctreeQuantizer(256 - base, base);
        for (int i = 0; i < n; ++i)
            if (!clear[i])
                q.addColor(pixels[i] & 0xffffff);
        int[] colors = q.getPalette();
        byte[] data = new byte[n];
        for (int i = 0; i < n; ++i)
            data[i] = (byte)(clear[i] ? 0 : q.paletteIndex(pixels[i] & 0xffffff));
        // The clear entry is shown as white by readers that ignore transparency.
        if (hasClear)
            colors[0] = 0xffffff;
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The palette written has at least 2 entries; entry 0 is marked transparent only when
            // clear pixels exist.
            new GifEncoder(out).encode(data, width, height, colors, Math.max(2, q.paletteSize()), false, 0,
                hasClear ? 0 : -1);
            return out.toByteArray();
        }
        catch (IOException e)
        {
            return null;
        }
    }

    public byte[] outBMP()
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new BmpWriter(out).writeRgbImage(toRGB(), width);
            return out.toByteArray();
        }
        catch (IOException e)
        {
            return null;
        }
    }

    //
    // WBMP: one bit per pixel, light pixels white.
    //
    public byte[] outWMP()
    {
        int[] rgb = toRGB();
        byte[] bits = new byte[rgb.length];
        for (int i = 0; i < rgb.length; ++i)
        {
            int c = rgb[i];
            // Luminance uses the weights 0.299, 0.587 and 0.114. Example: pure red gives 76, which
            // is below 128 and so black.
            int lum = (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
            bits[i] = (byte)((lum >= 128) ? 1 : 0);
        }
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BitStreamEncoder.writeBits(out, bits, width);
            return out.toByteArray();
        }
        catch (IOException e)
        {
            return null;
        }
    }

    public byte[] outSVG2()
    {
        return outSVG2(null);
    }

    public byte[] outSVG2(String options)
    {
        // Without vector output, the SVG wraps the PNG of the pixels.
        String svg = (canvas != null) ? canvas.toSVG() : Canvas.imageSVG(width, height, outPNG());
        try
        {
            byte[] data = svg.getBytes("UTF-8");
            // "compress" anywhere in the options turns on gzip (svgz).
            if ((options == null) || (options.indexOf("compress") < 0))
                return data;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream zip = new GZIPOutputStream(out);
            zip.write(data);
            zip.close();
            return out.toByteArray();
        }
        catch (IOException e)
        {
            return null;
        }
    }

    //
    // Write the image to a file; the format comes from the extension (PNG if unknown).
    //
    public boolean out(String fileName)
    {
        String lower = fileName.toLowerCase();
        // Extension matching is case-insensitive; a name without a dot, or with an unknown
        // extension, is written as PNG.
        String ext = (lower.lastIndexOf('.') >= 0) ? lower.substring(lower.lastIndexOf('.') + 1) : "";
        byte[] data;
        if (ext.equals("gif"))
            data = outGIF();
        else if (ext.equals("jpg") || ext.equals("jpeg"))
            data = outJPG();
        else if (ext.equals("bmp"))
            data = outBMP();
        else if (ext.equals("wbmp") || ext.equals("wmp"))
            data = outWMP();
        else if (ext.equals("svg"))
            data = outSVG2();
        else if (ext.equals("svgz"))
            data = outSVG2("compress");
        else
            data = outPNG();
        if (data == null)
            return false;
        OutputStream out = null;
        try
        {
            out = new FileOutputStream(fileName);
            out.write(data);
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            if (out != null)
                try { out.close(); } catch (IOException e) { }
        }
    }

    public BufferedImage outImage()
    {
        return outImage(null);
    }

    //
    // The image as a Java ARGB image, reusing the given image when it has the same size and type.
    //
    public BufferedImage outImage(BufferedImage reuse)
    {
        // The size test uses the same 1 x 1 minimum as toImage, so an empty area can reuse its
        // image.
        if ((reuse == null) || (reuse.getWidth() != Math.max(width, 1)) || (reuse.getHeight() != Math.max(height, 1)) ||
            (reuse.getType() != BufferedImage.TYPE_INT_ARGB))
            return toImage(pixels, width, height, false);
        if ((width > 0) && (height > 0))
            reuse.setRGB(0, 0, width, height, toARGB(pixels, false), 0, width);
        return reuse;
    }
}
