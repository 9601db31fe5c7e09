package RalriTia;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Vector;

//
// The SVG output of a DrawArea. With vector output enabled, the DrawArea passes every filled
// shape and every image it draws to its canvas, and the text engine passes the text runs. The
// canvas writes them as SVG elements in drawing order, and the gradients, patterns and shared
// shapes they refer to as definitions.
//
// A plain colour is written on the element itself. A dynamic colour is drawn by the PatternBase
// that matches its ColorMapper: a gradient becomes a gradient definition, a lighting effect a
// black or white gradient over its base colour, a colour axis or a zone colour the pattern
// registered for it. A colour without a vector form is drawn as an image clipped to the shape.
//
class Canvas
{
    // The last id given to a definition. Ids are unique in the process, so that the definitions
    // of a sub-canvas can be merged into its parent.
    private static long lastId = 0;

    // The draw area whose drawing this canvas records.
    private DrawArea area;

    // The definitions, written into the <defs> element.
    private StringBuffer definitions = new StringBuffer();

    // The drawn elements in drawing order.
    private DrawOptions body = new DrawOptions();

    // The pattern of each special colour. The key is the ColorMapper behind the colour (dynamic
    // colour ids are reused once released, the mappers are not), or the colour as an Integer for
    // a colour without a mapper.
    private Hashtable patterns = new Hashtable();

    // The patterns whose definitions are written.
    private Hashtable defined = new Hashtable();

    // The gradient in value space of each colour axis, by the same key as patterns.
    private Hashtable axisFills = new Hashtable();

    // The bounds of the shapes defined by id (in DrawArea coordinates).
    private Hashtable shapeBounds = new Hashtable();

    // The pattern transforms of addTransformedPattern. Transform id n is element n - 1.
    private Vector transforms = new Vector();

    // The transform id the next fill applies to its pattern (0 for none).
    private int transformId = 0;

    //
    // Constructor.
    //
    Canvas(DrawArea area)
    {
        this.area = area;
    }

    //
    // A new unique id for a definition.
    //
    static synchronized long nextId()
    {
        // The counter is shared by all canvases, so a sub-canvas merged by drawCanvas cannot clash
        // with its parent's ids.
        return ++lastId;
    }

    int getWidth()
    {
        return area.getWidth();
    }

    int getHeight()
    {
        return area.getHeight();
    }

    //
    // The unit lengths of gradients that scale with the image (LinearGradientFill): the image
    // width and height.
    //
    double getUnitX()
    {
        return getWidth();
    }

    double getUnitY()
    {
        return getHeight();
    }

    //
    // Add a definition. Null (a pattern without a definition) adds nothing.
    //
    void addDefinition(String definition)
    {
        if (definition != null)
            definitions.append(definition);
    }

    void addDefinition(DrawOptions definition)
    {
        addDefinition(definition.toString());
    }

    //
    // Sets the transform id the next fill applies to its pattern, and returns the previous one.
    // The fill takes it (sets it back to 0).
    //
    int setTransformId(int id)
    {
        int ret = transformId;
        transformId = id;
        return ret;
    }

    //=============================================================================================
    // Filled shapes and images (from DrawArea)
    //=============================================================================================

    //
    // Fill a shape. The colour is as given to the DrawArea (palette, dynamic or metallic code).
    //
    void fillShape(Shape shape, int color)
    {
        int c = area.getARGBColor(color);
        String d = pathData(shape);
        // An empty path draws nothing, and no shape definition is made for it.
        if (d.length() == 0)
            return;
        boolean evenOdd = shape.getPathIterator(null).getWindingRule() == PathIterator.WIND_EVEN_ODD;

        // A registered pattern counts even without a mapper, because its key is then the colour as
        // an Integer.
        if ((area.getColorMapper(c) == null) && (patterns.get(keyOf(c)) == null))
        {
            // A plain colour is written on the path itself. Fully transparent shapes are left out.
            if ((c & 0xff000000) == 0xff000000)
                return;
            body.startTag("path").setAttr("d", d);
            if (evenOdd)
                body.setAttr("fill-rule", "evenodd");
            setFill(body, c);
            body.endElement();
            return;
        }

        // Other colours draw a definition of the shape, which a pattern may draw more than once.
        writeFill(body, defineShape(shape, d, evenOdd), c, null, 0);
    }

    //
    // Define a shape with its path data, and return its id.
    //
    private long defineShape(Shape shape, String d, boolean evenOdd)
    {
        // The bounds are kept by id because drawMapper needs them to size its image.
        long id = nextId();
        DrawOptions def = new DrawOptions();
        def.startElementWithId("path", id).setAttr("d", d);
        if (evenOdd)
            def.setAttr("fill-rule", "evenodd").setAttr("clip-rule", "evenodd");
        addDefinition(def);
        shapeBounds.put(new Long(id), shape.getBounds2D());
        return id;
    }

    //
    // Draw an image with its top left corner at (x, y).
    //
    void drawImage(BufferedImage img, int x, int y)
    {
        // If the image cannot be encoded, nothing is drawn.
        byte[] png = DrawArea.writeImageIO(img, "png");
        if (png == null)
            return;
        body.startTag("image").setIntAttr("x", x).setIntAttr("y", y).setIntAttr("width", img.getWidth())
            .setIntAttr("height", img.getHeight()).setHref(dataURI(png)).endElement();
    }

    //
    // Draw the metallic background of the chart: the metal colour over the whole image, with the
    // brushed grain of the given strength (0 for none). Without a metal colour, the plain
    // background colour is used.
    //
    void fillMetallicBackground(int color, int metalColor, int grain)
    {
        // The rectangle covers the pixels 0 to width - 1 (pixel centres are on integers).
        Rectangle2D r = new Rectangle2D.Double(-0.5, -0.5, getWidth(), getHeight());
        ColorMapper m = area.getColorMapper(metalColor);
        if (m == null)
        {
            fillShape(r, color);
            return;
        }

        // The brushed texture has no vector form; the metal is drawn as an image.
        drawMapper(body, defineShape(r, pathData(r), false),
            (grain == 0) ? m : new GradientSampler(area, metalColor, grain));
    }

    //
    // Draw a sub-canvas (the drawing of a RotatedDrawArea) with its origin pixel at (x, y) and
    // rotated counterclockwise by the angle (degrees), as RotatedDrawArea copies its pixels.
    //
    void drawCanvas(Canvas c, double x, double y, double angle)
    {
        // The ids come from nextId, so the sub-canvas definitions can be appended as they are.
        definitions.append(c.definitions);

        // The rotation is about the centre of the origin pixel.
        body.startTag("g").setAttr("transform", "translate(" + MathUtil.formatNumber(x + 0.5) + " " +
            MathUtil.formatNumber(y + 0.5) + ") rotate(" + MathUtil.formatNumber(-angle) + ") translate(-0.5 -0.5)");
        // Close the start tag before the content is appended as it is.
        body.appendEscaped("");
        body.appendText(c.body.toString());
        body.endElement();
    }

    //=============================================================================================
    // Text (from WrappedLine)
    //=============================================================================================

    //
    // Draw the glyphs start to end - 1 of a line of text (PositionedGlyph objects) at (x, y), the
    // top left of the line. Glyphs of the same font, colour and baseline that follow each other
    // are written as one text element.
    //
    void drawGlyphs(Vector glyphs, int start, int end, int x, int y, int color)
    {
        for (int i = start; i < end;)
        {
            PositionedGlyph g = (PositionedGlyph)glyphs.elementAt(i);
            // A dynamic colour is read at each glyph, so one run never mixes colours.
            int c = textColor(g, color, x, y);
            int j = i + 1;
            // Glyphs that show nothing or are fully transparent (top byte 0xff) are skipped.
            if (!isText(g) || ((c & 0xff000000) == 0xff000000))
            {
                i = j;
                continue;
            }

            StringBuffer text = new StringBuffer().append(g.ch);
            PositionedGlyph last = g;
            while (j < end)
            {
                PositionedGlyph h = (PositionedGlyph)glyphs.elementAt(j);
                // A text element positions only its first glyph. A glyph must therefore start
                // where the last one ended (within 0.01) to join the run.
                if (!isText(h) || (h.font != g.font) || (h.y != g.y) || (h.offsetX != g.offsetX) ||
                    (h.offsetY != g.offsetY) || (Math.abs(h.x - last.nextX) > 0.01) || (textColor(h, color, x, y) != c) ||
                    isRightToLeft(g) || isRightToLeft(h))
                    break;
                text.append(h.ch);
                last = h;
                ++j;
            }

            // The glyph y grows upwards, so the baseline on the image is y - glyph y.
            int px = x + (int)Math.round(g.x + g.offsetX);
            int py = y - (int)Math.round(g.y + g.offsetY);

            body.startTag("g").setAttr("font-family", TextTemplate.escape(cssFamily(g.font.fontFamily()), "<>&'", 0));
            if (g.font.isBold())
                body.setAttr("font-weight", "bold");
            if (g.font.isItalic())
                body.setAttr("font-style", "italic");
            setFill(body, c);
            // Alignment 1 puts the left end of the baseline at the position.
            new LabelElement(g.font.pixelSize(), 1).draw(this, body, ((long)px << 32) | (py & 0xffffffffL),
                text.toString());
            body.endElement();

            i = j;
        }
    }

    //
    // Write a text element. The position packs x in the high and y in the low 32 bits. The
    // alignment (1 - 9, as the chart alignments) tells which point of the text is at the position;
    // for 1, 2 and 3 it is on the baseline.
    //
    void drawText(DrawOptions out, long position, int fontSize, String text, int alignment)
    {
        out.startTag("text").setIntAttr("x", (int)(position >> 32)).setIntAttr("y", (int)position)
            .setIntAttr("font-size", fontSize).setAttr("xml:space", "preserve");
        // Alignments 1, 4 and 7 keep the default start anchor.
        switch (alignment)
        {
        case 2:
        case 5:
        case 8:
            out.setAttr("text-anchor", "middle");
            break;
        case 3:
        case 6:
        case 9:
            out.setAttr("text-anchor", "end");
            break;
        }
        // Alignments 1, 2 and 3 keep the default alphabetic baseline.
        switch (alignment)
        {
        case 4:
        case 5:
        case 6:
            out.setAttr("dominant-baseline", "central");
            break;
        case 7:
        case 8:
        case 9:
            out.setAttr("dominant-baseline", "text-before-edge");
            break;
        }
        out.appendEscaped(text).endElement();
    }

    //
    // The font family for SVG: the Java logical fonts (which stand in for missing fonts) become
    // the generic families.
    //
    private static String cssFamily(String family)
    {
        if (family.equalsIgnoreCase("Dialog") || family.equalsIgnoreCase("SansSerif"))
            return "sans-serif";
        if (family.equalsIgnoreCase("Serif"))
            return "serif";
        if (family.equalsIgnoreCase("DialogInput") || family.equalsIgnoreCase("Monospaced"))
            return "monospace";
        return family;
    }

    //
    // The glyphs come in visual order, so a right-to-left letter is written alone; in a longer
    // text element the SVG viewer would reorder it again.
    //
    private static boolean isRightToLeft(PositionedGlyph g)
    {
        return (g.getBidiClass() == 2) || (g.getBidiClass() == 3);
    }

    //
    // Spacers (65535), control characters and glyphs without a font have nothing to show.
    //
    private static boolean isText(PositionedGlyph g)
    {
        return (g.font != null) && (g.ch >= ' ') && (g.ch != (char)65535);
    }

    //
    // The colour of a glyph. A dynamic colour is taken at the glyph position.
    //
    private int textColor(PositionedGlyph g, int color, int x, int y)
    {
        // A glyph colour of -1 takes the colour given for the line.
        int c = area.getARGBColor((g.color == -1) ? color : g.color);
        ColorMapper m = area.getColorMapper(c);
        return (m == null) ? c : colorAt(m, x + (int)Math.round(g.x), y - (int)Math.round(g.y));
    }

    //=============================================================================================
    // Patterns
    //=============================================================================================

    //
    // Register the colour of a colour axis: the colour bar is drawn with the axis gradient, and a
    // transformed colour based on it (addTransformedPattern) with the gradient in value space.
    //
    void register(int color, ColorAxis axis)
    {
        Object key = keyOf(color);
        patterns.put(key, new ColorAxisPattern(axis));
        axisFills.put(key, new GradientFill(axis, color));
    }

    //
    // Register a zone colour of an XY chart. The colours are in the order XYChart gives them to its
    // zone colour mapper (AxisPosition); RegionFillLayer names them by its clip ids and puts them on
    // the same sides.
    //
    void zoneColorAdded(int color, XYChart chart, Layer layer, Axis axis, double value, int lowerColor, int upperColor)
    {
        patterns.put(keyOf(color), new RegionFillLayer(chart, layer, axis, value, lowerColor, upperColor));
    }

    //
    // Define the colour as the pattern of the base colour under a transform. The matrix maps a
    // pixel (x, y) to the pattern space: u = (a x + b y + c) / 4096 (the first coordinate is in
    // 1/4096 units, as the gradient offsets of the DrawArea), v = d x + e y + f.
    //
    void addTransformedPattern(int color, int baseColor, double a, double b, double c, double d, double e, int f)
    {
        // SVG needs the inverse: from the pattern space to the image, where pixel centres are at
        // half pixels.
        a /= 4096;
        b /= 4096;
        c /= 4096;
        double det = a * e - b * d;
        transforms.addElement("translate(0.5 0.5) matrix(" + MathUtil.formatNumber(e / det) + " " +
            MathUtil.formatNumber(-d / det) + " " + MathUtil.formatNumber(-b / det) + " " +
            MathUtil.formatNumber(a / det) + " " + MathUtil.formatNumber((b * f - e * c) / det) + " " +
            MathUtil.formatNumber((d * c - a * f) / det) + ")");
        // transforms.size() after the add is the new id, as transform id n is element n - 1.
        patterns.put(keyOf(color), new TransformedPattern(baseColor, transforms.size()));
    }

    //
    // The pattern of a special colour (null for a plain colour or a colour without a vector
    // form). Its definition is written on first use.
    //
    PatternBase getPattern(int color)
    {
        Object key = keyOf(color);
        PatternBase p = (PatternBase)patterns.get(key);
        // Only a vector form that was found is cached. For a mapper without one, createPattern is
        // tried again on every call.
        if ((p == null) && (key instanceof ColorMapper))
        {
            p = createPattern((ColorMapper)key);
            if (p != null)
                patterns.put(key, p);
        }
        return define(p);
    }

    //
    // Draw the shape definition id with the pattern definition patternId as the fill.
    //
    void drawShape(DrawOptions out, long id, long patternId)
    {
        out.startTag("use").setBlobRef(id).setUrlRef("fill", patternId).endElement();
    }

    //
    // Draw the shape definition id with a colour. The transform applies to the pattern of a
    // special colour. The transform id, if not 0, selects a pattern transform of
    // addTransformedPattern; otherwise the one set with setTransformId is used.
    //
    void writeFill(DrawOptions out, long id, int color, String transform, int transformId)
    {
        int c = area.getARGBColor(color);

        PatternBase p = null;
        // The pending transform id is taken and cleared first. A TransformedPattern that calls
        // back into writeFill then cannot apply it a second time. An explicit id wins over it.
        int t = setTransformId(0);
        if (transformId != 0)
            t = transformId;
        if (t != 0)
        {
            // The transform maps to the value space, so a colour axis uses its gradient in value
            // space.
            String matrix = (String)transforms.elementAt(t - 1);
            transform = (transform == null) ? matrix : transform + " " + matrix;
            // For a colour that is not an axis colour this is null, and the plain pattern is used
            // below.
            p = define((PatternBase)axisFills.get(keyOf(c)));
        }
        if (p == null)
            p = getPattern(c);

        if (p != null)
            p.draw(this, out, id, transform);
        else if (area.getColorMapper(c) != null)
            drawMapper(out, id, area.getColorMapper(c));
        else if ((c & 0xff000000) != 0xff000000)
        {
            out.startTag("use").setBlobRef(id);
            setFill(out, c);
            out.endElement();
        }
    }

    //
    // Write the definition of a pattern if it is not written yet.
    //
    private PatternBase define(PatternBase p)
    {
        // Hashtable.put returns null only the first time a pattern is put, so each definition is
        // written once per canvas.
        if ((p != null) && (defined.put(p, p) == null))
            addDefinition(p.createPattern(this));
        return p;
    }

    private Object keyOf(int color)
    {
        ColorMapper m = area.getColorMapper(color);
        return (m != null) ? (Object)m : new Integer(color);
    }

    //
    // The vector form of a colour mapper, or null if it has none.
    //
    private PatternBase createPattern(ColorMapper m)
    {
        // RadialColorMapper is checked first. Below, the exact-class tests leave out subclasses of
        // ColorMapper2 and ShadingMapper.
        if (m instanceof RadialColorMapper)
        {
            RadialColorMapper r = (RadialColorMapper)m;
            // The table index is 255 at the radius (scale = 4096 * 255 / radius).
            return new RadialColorFill(tableStops(r.colors, r.colors, true), r.centerX, r.centerY,
                (int)Math.round(4096 * 255.0 / r.scaleX), (int)Math.round(4096 * 255.0 / r.scaleY), r.repeat);
        }
        if (m.getClass() == ColorMapper2.class)
        {
            // The table index is ((p - centre) . scale) >> 12, so it reaches 256 at centre +
            // 256 * 4096 * scale / |scale|^2.
            ColorMapper2 g = (ColorMapper2)m;
            // Example: a scale of (16, 0) gives k = 4096, so the gradient ends 65536 pixels right
            // of the centre, where (dx * 16) >> 12 reaches 256.
            double k = 256.0 * 4096 / ((double)g.scaleX * g.scaleX + (double)g.scaleY * g.scaleY);
            return new GradientFactory(this, g.centerX, g.centerY, g.centerX + k * g.scaleX, g.centerY + k * g.scaleY,
                tableStops(g.colors, g.colors, true), g.repeat);
        }
        if ((m instanceof RadialLightingMapper) || (m.getClass() == ShadingMapper.class))
        {
            // A RadialLightingMapper is read through its ShadingMapper tables.
            ShadingMapper s = (ShadingMapper)m;
            int[] levels = shadingLevels(s);
            if (levels == null)
                return null;
            // The overlay opacity (1 - mul / 1024, negative for black) is what the tables
            // interpolate linearly, and what SVG interpolates between the stops.
            int[] opacities = new int[256];
            for (int i = 0; i < 256; ++i)
                opacities[i] = (s.addTable[i] == 0) ? s.mulTable[i] - 1024 : 1024 - s.mulTable[i];
            int[] stops = tableStops(levels, opacities, false);
            if (m instanceof RadialLightingMapper)
            {
                RadialLightingMapper r = (RadialLightingMapper)m;
                return new RadialGradientElement(this, stops, s.colorSource, s.originX, s.originY,
                    (int)Math.round(r.radiusX), (int)Math.round(r.radiusY));
            }
            // A constant level is a brightness change of the base colour.
            if ((stops.length == 6) && (stops[1] == stops[3]))
                return new TransparentFill(s.colorSource, levels[0] / 1024.0);
            // The offset is ((p - origin) . dir) >> 12, as for ColorMapper2; pixel centres are at
            // half pixels.
            double k = 256.0 * 4096 / ((double)s.dirX * s.dirX + (double)s.dirY * s.dirY);
            return new LinearGradientElement(this, stops, s.colorSource, s.originX + 0.5, s.originY + 0.5,
                s.originX + 0.5 + k * s.dirX, s.originY + 0.5 + k * s.dirY, s.clampAlpha);
        }
        return null;
    }

    //
    // The levels (1024 = unchanged, below darker, above brighter) of the 256 offsets of a
    // ShadingMapper, or null if its tables are not a black or white overlay.
    //
    private static int[] shadingLevels(ShadingMapper s)
    {
        int[] levels = new int[256];
        for (int i = 0; i < 256; ++i)
        {
            int add = s.addTable[i];
            int mul = s.mulTable[i];
            if (add == 0)
            {
                // Darker: the colour is multiplied by level / 1024.
                if (mul > 1024)
                    return null;
                levels[i] = mul;
            }
            else
            {
                // Brighter: mul = 1024 * 1024 / level and add = 255 - 255 * mul / 1024.
                if ((mul <= 0) || (Math.abs(add - (255 - 255 * mul / 1024)) > 2))
                    return null;
                levels[i] = 1024 * 1024 / mul;
            }
        }
        return levels;
    }

    //
    // The (position, value) stops of a table of 256 entries: the entries where the linear table
    // (the table itself, or what the values are interpolated by) leaves a straight line, so that
    // interpolating between the stops gives the table within a small tolerance, and position 256
    // with the last entry.
    //
    private static int[] tableStops(int[] table, int[] linear, boolean colors)
    {
        Vector positions = new Vector();
        positions.addElement(new Integer(0));
        // Each stretch is extended while every entry up to e + 1 stays on the line from s. The
        // last position is always 255.
        for (int s = 0; s < 255;)
        {
            int e = s + 1;
            while ((e < 255) && onLine(linear, s, e + 1, colors))
                ++e;
            positions.addElement(new Integer(e));
            s = e;
        }

        // Each stop takes two entries, plus two more for the closing stop at 256.
        int[] ret = new int[positions.size() * 2 + 2];
        for (int i = 0; i < positions.size(); ++i)
        {
            int p = ((Integer)positions.elementAt(i)).intValue();
            ret[i * 2] = p;
            ret[i * 2 + 1] = table[p];
        }
        ret[ret.length - 2] = 256;
        ret[ret.length - 1] = table[255];
        return ret;
    }

    //
    // Whether the entries between s and e are on the line from entry s to entry e, byte by byte
    // for colours.
    //
    private static boolean onLine(int[] table, int s, int e, boolean colors)
    {
        for (int i = s + 1; i < e; ++i)
        {
            double t = (double)(i - s) / (e - s);
            if (!colors)
            {
                // A black overlay (below 0) and a white one (above 0) do not mix in one stretch.
                if ((Math.abs(table[s] + (table[e] - table[s]) * t - table[i]) > 8) ||
                    ((Math.min(table[s], table[e]) < 0) && (Math.max(table[s], table[e]) > 0)))
                    return false;
                continue;
            }
            // The alpha byte is checked like the colour bytes.
            for (int shift = 0; shift < 32; shift += 8)
            {
                int a = (table[s] >>> shift) & 0xff;
                int b = (table[e] >>> shift) & 0xff;
                if (Math.abs(a + (b - a) * t - ((table[i] >>> shift) & 0xff)) > 2)
                    return false;
            }
        }
        return true;
    }

    //
    // Draw the shape definition id with a colour mapper that has no vector form: an image of the
    // mapper colours over the shape bounds, clipped to the shape.
    //
    private void drawMapper(DrawOptions out, long id, ColorMapper m)
    {
        // The id must come from defineShape on this canvas; otherwise it has no bounds here.
        Rectangle2D r = (Rectangle2D)shapeBounds.get(new Long(id));
        // Pixel i spans i - 0.5 to i + 0.5 in DrawArea coordinates.
        int x1 = Math.max(0, (int)Math.floor(r.getMinX() + 0.5));
        int y1 = Math.max(0, (int)Math.floor(r.getMinY() + 0.5));
        int x2 = Math.min(getWidth(), (int)Math.ceil(r.getMaxX() + 0.5));
        int y2 = Math.min(getHeight(), (int)Math.ceil(r.getMaxY() + 0.5));
        if ((x2 <= x1) || (y2 <= y1))
            return;

        BufferedImage img = new BufferedImage(x2 - x1, y2 - y1, BufferedImage.TYPE_INT_ARGB);
        for (int y = y1; y < y2; ++y)
            for (int x = x1; x < x2; ++x)
                img.setRGB(x - x1, y - y1, colorAt(m, x, y) ^ 0xff000000);
        byte[] png = DrawArea.writeImageIO(img, "png");
        if (png == null)
            return;

        long clipId = nextId();
        DrawOptions clip = new DrawOptions();
        addDefinition(clip.startElementWithId("clipPath", clipId).startTag("use").setBlobRef(id));

        out.startTag("image").setIntAttr("x", x1).setIntAttr("y", y1).setIntAttr("width", x2 - x1)
            .setIntAttr("height", y2 - y1).setUrlRef("clip-path", clipId).setHref(dataURI(png)).endElement();
    }

    //
    // The colour of a mapper at a pixel. A mapper may give another dynamic colour; as in the
    // DrawArea, such a chain is followed up to 16 deep.
    //
    private int colorAt(ColorMapper m, int x, int y)
    {
        // With no mapper, or a chain still dynamic after 16 steps, the result is 0xff000000, which
        // is fully transparent.
        int c = 0xff000000;
        for (int depth = 0; (m != null) && (depth < 16); ++depth)
        {
            c = area.getARGBColor(m.colorAt(x, y));
            m = area.getColorMapper(c);
        }
        return (m == null) ? c : 0xff000000;
    }

    //=============================================================================================
    // Output
    //=============================================================================================

    //
    // The SVG document: the image size, the definitions and the drawn elements.
    //
    String toSVG()
    {
        DrawOptions out = startSVG(getWidth(), getHeight());
        // appendEscaped("") closes the defs start tag before the raw definitions are appended. The
        // definitions come before the body that refers to them.
        out.startTag("defs").appendEscaped("").appendText(definitions.toString()).endElement();
        out.appendText(body.toString());
        return out.toString();
    }

    //
    // An SVG document that holds a PNG image of the given size.
    //
    static String imageSVG(int width, int height, byte[] png)
    {
        DrawOptions out = startSVG(width, height);
        // Without image data the document is an empty SVG of the given size.
        if (png != null)
            out.startTag("image").setIntAttr("width", width).setIntAttr("height", height).setHref(dataURI(png))
                .endElement();
        return out.toString();
    }

    private static DrawOptions startSVG(int width, int height)
    {
        DrawOptions out = new DrawOptions();
        out.appendText("<?xml version='1.0' encoding='UTF-8'?>\n");
        out.startTag("svg").setAttr("xmlns", "http://www.w3.org/2000/svg")
            .setAttr("xmlns:xlink", "http://www.w3.org/1999/xlink").setIntAttr("width", width)
            .setIntAttr("height", height).setAttr("viewBox", "0 0 " + width + " " + height);
        return out;
    }

    //
    // The fill colour attributes of a plain colour (the top byte is the transparency).
    //
    private static void setFill(DrawOptions out, int c)
    {
        out.setAttr("fill", "#" + MathUtil.toHex(c & 0xffffff, 6));
        if ((c & 0xff000000) != 0)
            out.setFixedAttr("fill-opacity", (255 - (c >>> 24)) / 255.0, 3);
    }

    //
    // The SVG path data of a shape. The DrawArea puts pixel centres on integers, while an SVG
    // pixel spans from one integer to the next, so the path is moved by half a pixel.
    //
    private static String pathData(Shape shape)
    {
        DrawOptions d = new DrawOptions();
        double[] p = new double[6];
        for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next())
        {
            int points = 0;
            switch (it.currentSegment(p))
            {
            case PathIterator.SEG_MOVETO:
                d.appendChar('M');
                points = 1;
                break;
            case PathIterator.SEG_LINETO:
                d.appendChar('L');
                points = 1;
                break;
            case PathIterator.SEG_QUADTO:
                d.appendChar('Q');
                points = 2;
                break;
            case PathIterator.SEG_CUBICTO:
                d.appendChar('C');
                // Only the first points * 2 values of p are current for a segment.
                points = 3;
                break;
            default:
                // SEG_CLOSE takes this branch and has no points.
                d.appendChar('Z');
                break;
            }
            for (int i = 0; i < points * 2; ++i)
            {
                if (i > 0)
                    d.appendChar(' ');
                d.appendRounded(p[i] + 0.5);
            }
        }
        return d.toString();
    }

    private static String dataURI(byte[] png)
    {
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(png);
    }

    //
    // A radial gradient of colours (the vector form of a RadialColorMapper). The stops are
    // (position 0 - 256, colour) pairs.
    //
    private static class RadialColorFill extends PatternBase
    {
        private String definition;

        RadialColorFill(int[] stops, int cx, int cy, int radiusX, int radiusY, boolean wrap)
        {
            DrawOptions out = new DrawOptions();
            GradientFactory.writeRadialHeader(out, getTimestamp(), cx, cy, radiusX, radiusY, wrap);
            GradientFactory.writeStopsFromInts(out, stops);
            definition = out.toString();
        }

        String createPattern(Canvas c)
        {
            return definition;
        }

        void draw(Canvas c, DrawOptions shape, long id, String transform)
        {
            drawWithTransform(c, shape, id, transform, "radialGradient", "gradientTransform");
        }
    }

    //
    // A colour defined by addTransformedPattern: the base colour with a pattern transform.
    //
    private static class TransformedPattern extends PatternBase
    {
        private int baseColor;
        private int transformId;

        TransformedPattern(int baseColor, int transformId)
        {
            this.baseColor = baseColor;
            this.transformId = transformId;
        }

        void draw(Canvas c, DrawOptions shape, long id, String transform)
        {
            // The base colour's own pattern is drawn under this transform, combined with any
            // transform passed in.
            c.writeFill(shape, id, baseColor, transform, transformId);
        }
    }
}
