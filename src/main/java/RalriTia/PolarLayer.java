package RalriTia;

import java.util.Hashtable;
import java.util.Vector;

//
// Represents a layer of data drawn inside a PolarChart.
//
public abstract class PolarLayer
{
    // size class for internal use.
    static class Dimension
    {
        /**
         * Plain width/height pair, so no AWT type is needed; either value may be 0, and both 0
         * means nothing is drawn.
         */
        Dimension(int width1, int height1) { width = width1; height = height1; }
        int width;
        int height;
    }

    // Provides the legend text of the layer by expanding its template.
    static class PolarLegend extends LabelFormatter2
    {
        private PolarLayer layer;

        /**
         * Keeps a reference to the layer, so the legend text reflects the layer state at the time
         * the text is expanded, not at construction.
         */
        PolarLegend(PolarLayer layer)
        {
            this.layer = layer;
        }

        String formatLabel(String text, int startChar)
        {
            // Passes -1 as the data item, so only tokens valid for the whole data set (such as the
            // name) are resolved; per-point tokens fall through to the chart.
            return layer.expandTemplate(new TextTemplate(text, startChar), -1);
        }
    }

    // internal variables
    PolarChart chart;
    /**
     * drawArea and df are null until attach() is called; drawing, legend and template expansion
     * all need them set first.
     */
    DrawArea drawArea;
    NumberDateFormatter df;
    String dataSetName;

    int layerIndex;             // the layer number
    double [] data;             // the data values
    double [] angles;           // the angle positions
    double [] xs;               // the resolved x coordinates of the data points
    double [] ys;               // the resolved y coordinates of the data points
    /**
     * Parallel to xs and ys: entry i is the original data index of the i-th plotted point. Indices
     * always increase, and a jump of more than 1 marks a skipped point.
     */
    int [] indices;             // the indices of data points with valid coords.
    /**
     * Only the first count entries of xs, ys and indices are meaningful; the arrays are sized to
     * the full data length.
     */
    int count;                  // number of data points with valid coords
    int color;                  // the color to draw the layer
    int borderColor;            // the border color for the elements
    int lineWidth;              // the line width for drawing the elements
    ShapeDrawer symbol;                  // the data symbols
    int symbolScaleMode;        // how the symbol scale values are interpreted
    double [] symbolScales;     // the symbol scale values
    DataLabelStyle defaultLabel;            // the default data label style
    Hashtable labels;           // the custom data label styles

    private String imageMapTemplate; // image map template string for tooltip/URLs
    private String imageMapSetTemplate; // image map set template string
    private String imageMapDataTemplate; // image map data template string
    private int imageMapWidth; // default width for image map areas

    /**
     * The border color 0xffffffff is resolved in addLegend() to a half-tone of the fill color, so
     * it must be resolved before drawing uses it.
     */
    PolarLayer()
    {
        chart = null;
        drawArea = null;
        df = null;
        dataSetName = null;
        layerIndex = 0;
        data = null;
        angles = null;
        xs = null;
        ys = null;
        indices = null;
        count = 0;
        color = 0xff000000;
        borderColor = 0xffffffff;
        lineWidth = 1;
        symbol = new ShapeDrawer();
        defaultLabel = new DataLabelStyle();
        // Sets up the default label as an 8 point font with alignment 2, which drawSymbols()
        // places above the symbol.
        defaultLabel.fontHeight = 8;
        defaultLabel.fontColor = 0xff000000;
        defaultLabel.alignment = 2;
        labels = new Hashtable();
        imageMapWidth = 10;
    }

    // Attach layer to chart.
    void attach(int layerIndex1, PolarChart chart1, DrawArea d, NumberDateFormatter df1)
    {
        layerIndex = layerIndex1;
        chart = chart1;
        drawArea = d;
        df = df1;
    }

    // Draw the elements of the layer in the chart.
    abstract void drawLayer();

    // Draw the symbols
    void drawSymbols()
    {
        // Uses only the first count entries, so computePoints() must run before this to fill xs,
        // ys and indices.
        for (int i = 0; i < count; ++i)
        {
            int x = (int)Math.round(xs[i]);
            int y = (int)Math.round(ys[i]);
            int dataItem = indices[i];
            // Symbol size is looked up by the original data index, so per-point scales stay
            // aligned with data even when missing points are skipped.
            Dimension dim = getSymbolSize(dataItem);
            int w = dim.width;
            int h = dim.height;

            // Draw the symbol
            if ((w > 0) && (h > 0))
                symbol.draw(drawArea, x, y, w, h);

            // Data label
            DataLabelStyle label = getDataLabel(dataItem);
            if (label != null)
            {
                // Draw data labels
                int alignment = label.alignment;
                // Alignments 1 to 3 move the anchor up by half the symbol height, and 7 to 9 move
                // it down, so the label clears the symbol. For example, h = 11 moves it by 5
                // pixels.
                switch (alignment)
                {
                    case 1:
                    case 2:
                    case 3:
                        // Labels above symbols
                        y -= (h / 2);
                        break;

                    case 7:
                    case 8:
                    case 9:
                        // Labels below symbols
                        y += (h / 2);
                        break;
                }

                // Alignment 4 moves the anchor right and 6 moves it left by half the width.
                // Alignment 5 and any other value keep the anchor at the symbol centre.
                switch (alignment)
                {
                    case 4:
                        // Labels to the right of symbols
                        x += (w / 2);
                        break;

                    case 6:
                        // Labels to the left of symbols
                        x -= (w / 2);
                        break;
                }

                // Draw the data label
                drawDataLabel(dataItem, label, x, y, alignment);
            }
        }
    }

    // Get data label style for a given data point
    DataLabelStyle getDataLabel(int i)
    {
        // Check if we have a custom label style defined for the data item
        DataLabelStyle label = (DataLabelStyle)labels.get(new Integer(i));
        if (label == null)
        {
            // Not defined - use default
            label = defaultLabel;
        }

        // A transparent font color means the label is hidden; returning null lets callers skip the
        // label entirely.
        return (label.fontColor == Chart.Transparent) ? null : label;
    }

    // Calculate the symbol size in pixels for a given data point
    Dimension getSymbolSize(int index)
    {
        // A value of -1 means not yet resolved. Height is never set from the scales, so it always
        // takes the resolved width, giving a square symbol.
        int resolvedWidth = -1;
        int resolvedHeight = -1;

        // Scales are optional and may be shorter than the data; points past the end fall back to
        // the symbol's own size.
        if ((null != symbolScales) && (symbolScales.length > index))
        {
            double symbolScale = symbolScales[index];

            switch (symbolScaleMode)
            {
                case 1:
                    // Angular axis scale
                    double angle = (angles == null || angles.length <= index) ? index : angles[index];
                    // Converts a scale in angular units into pixels by taking the axis positions
                    // of the two edges centred on the point. For example, a scale of 10 at angle
                    // 90 spans 85 to 95.
                    symbolScale = chart.angularAxis().valueToAngle(angle + symbolScale / 2) - chart.angularAxis().valueToAngle(angle - symbolScale / 2);
                    break;

                case 2:
                    // Radial axis scale
                    double r = data[index];
                    // The edges are ordered r - s/2 then r + s/2, so the pixel difference can be
                    // negative; the Math.abs below makes the size positive either way.
                    symbolScale = chart.radialAxis().valueToPosition(r - symbolScale / 2) -
                        chart.radialAxis().valueToPosition(r + symbolScale / 2);
                    break;
            }

            // Any other mode uses the scale directly as the pixel size; rounding of the absolute
            // value means a negative scale still gives a positive size.
            resolvedWidth = (int)Math.round(Math.abs(symbolScale));
        }

        if (resolvedWidth < 0)
            resolvedWidth = resolvedHeight;
        if (resolvedHeight < 0)
            resolvedHeight = resolvedWidth;

        if (resolvedWidth < 0)
        {
            // The size is specified by the symbol area
            DrawArea area = symbol.getArea();
            if (area != null)
            {
                resolvedWidth = area.getWidth();
                resolvedHeight = area.getHeight();
            }
            else
                resolvedWidth = resolvedHeight = 0;
        }

        return new Dimension(resolvedWidth, resolvedHeight);
    }

    // Draw a data label
    void drawDataLabel(int dataItem, DataLabelStyle label, int x, int y, int alignment)
    {
        // Works on a clone so the shared default or custom style is not changed by per-point text
        // and offsets.
        DataLabelStyle lbl = (DataLabelStyle)label.clone();

        // Expand the label text. If no format is defined, use the default format.
        lbl.text = expandTemplate(dataItem, MathUtil.isEmpty(lbl.text) ?
            defaultValueFormat() : lbl.text, 0);
        // Adds to any offset already set on the style, so a user offset is kept relative to the
        // anchor point.
        lbl.leftX += x;
        lbl.topY += y;
        lbl.alignment = alignment;
        lbl.draw(drawArea);
    }

    // Expand the template into label text.
    String expandTemplate(TextTemplate t, int dataItem)
    {
        // Parse the text template
        String token;
        // Each token is resolved in place on the parsed template before the pieces are joined with
        // the number formatter.
        while (null != (token = t.parseTag()))
            applyToken(t, dataItem, token);

        // Combine the tokens with arguments
        return t.substitute(df);
    }

    String expandTemplate(int dataItem, String text, int startChar)
    {
        return expandTemplate(new TextTemplate(text, startChar), dataItem);
    }

    /**
     * Builds a closed spline through all count points. The first segment wraps around by using the
     * last point as its leading control point, and the last segment uses point 0 as its trailing
     * control point. Needs count >= 3, or indices[2] and the related reads go out of range.
     */
    void addCurvePoints(Vector curvePoints, double [] coeff1, double [] coeff2, double [] coeff3)
    {
        curvePoints.clear();

        addSegmentPoints(curvePoints, coeff1, xs[count - 1], ys[count - 1], xs[0], ys[0],
            xs[1], ys[1], xs[2], ys[2], indices[1] != indices[0] + 1);

        int i = 1;
        for (; i < count - 2; ++i)
            addSegmentPoints(curvePoints, coeff2, xs[i - 1], ys[i - 1], xs[i], ys[i],
                xs[i + 1], ys[i + 1], xs[i + 2], ys[i + 2], indices[i + 1] != indices[i] + 1);

        // After the loop i equals count - 2, so this is the segment from point count-2 to count-1.
        // The closing segment from the last point back to point 0 is left to the caller.
        addSegmentPoints(curvePoints, coeff3, xs[i - 1], ys[i - 1], xs[i], ys[i], xs[i + 1], ys[i + 1],
            xs[0], ys[0], indices[i + 1] != indices[i] + 1);
    }

    void addSegmentPoints(Vector curvePoints, double [] coeff, double x1, double y1, double x2, double y2,
        double x3, double y3, double x4, double y4, boolean gap)
    {
        // Every segment starts with its exact start point. The end point is added by the next
        // segment or by the caller, so points are never duplicated.
        curvePoints.addElement(new LineLayer.XYPoint(x2, y2, gap));

        // Roughly one sample every 2 pixels along the longer side of the segment. For example, a 9
        // pixel jump gives resolution 5, which adds 4 interior points. Segments of 2 pixels or
        // less get no interior points.
        int resolution = (int)Math.ceil(Math.max(Math.abs(x2 - x3), Math.abs(y2 - y3)) / 2);
        if (resolution > 1)
        {
            // matM2 = Matrix multiplication M2 = Coeff * (x1, x2, x3, x4)
            double [] matM2 = new double[4];
            // coeff is a row-major 4x4 matrix. The result holds the cubic coefficients in powers
            // of t, from t^3 down to the constant, evaluated below by Horner's rule.
            multiplyMatrix(matM2, coeff, new double []{x1, x2, x3, x4});

            // matM3 = Matrix multiplication M3 = Coeff * (y1, y2, y3, y4)
            double [] matM3 = new double[4];
            multiplyMatrix(matM3, coeff, new double []{y1, y2, y3, y4});

            for (int i = 1; i < resolution; ++i)
            {
                double t = (double)i / (double)resolution;
                double x = ((matM2[0] * t + matM2[1]) * t + matM2[2]) * t + matM2[3];
                double y = ((matM3[0] * t + matM3[1]) * t + matM3[2]) * t + matM3[3];
                curvePoints.addElement(new LineLayer.XYPoint(x, y, gap));
            }
        }
    }

    void multiplyMatrix(double [] out, double [] matM, double [] vector)
    {
        // Row-major product: out[i] is row i of matM dotted with vector. out must have length 4
        // and must not be the same array as vector.
        for (int i = 0; i < 4; ++i)
        {
            out[i] = 0;
            for (int j = 0; j < 4; ++j)
                out[i] += matM[i * 4 + j] * vector[j];
        }
    }

    /// <summary>
    /// <para>Sets the data for the layer.</para>
    /// </summary>
    /// <param name="data">The data values.</param>
    /// <param name="color">The color to draw the elements in the layer.</param>
    /// <param name="name">The name of the layer.</param>
    public void setData(double [] data, int color, String name)
    {
        // The data is copied and stored after the conversion with Chart.NoValue, so later changes
        // by the caller to the array do not affect the layer.
        this.data = MathUtil.replaceNaN(MathUtil.copy(data), Chart.NoValue);
        this.color = color;
        this.dataSetName = name;
    }

    /// <summary>
    /// <para>Sets the data for the layer.</para>
    /// </summary>
    /// <param name="data">The data values.</param>
    /// <param name="color">The color to draw the elements in the layer.</param>
    public void setData(double [] data, int color)
    {
        setData(data, color, null);
    }

    /// <summary>
    /// <para>Sets the data for the layer.</para>
    /// </summary>
    /// <param name="data">The data values.</param>
    public void setData(double [] data)
    {
        // A color of -1 is passed through unchanged, leaving its meaning to the drawing code.
        setData(data, -1, null);
    }

    /// <summary>
    /// <para>Sets the angles for the data points.</para>
    /// </summary>
    /// <param name="angles">The angles for the data points.</param>
    public void setAngles(double [] angles)
    {
        // An empty or null array means angles are not used, and the data index serves as the angle
        // everywhere in this class.
        this.angles = MathUtil.replaceNaN(MathUtil.copy(angles), Chart.NoValue);
    }

    /// <summary>
    /// <para>Sets the border line color for the layer.</para>
    /// </summary>
    /// <param name="color">The border color for the layer.</param>
    public void setBorderColor(int color)
    {
        borderColor = color;
    }

    /// <summary>
    /// <para>Sets the line width for the layer.</para>
    /// </summary>
    /// <param name="width">The line width in pixels.</param>
    public void setLineWidth(int width)
    {
        lineWidth = width;
    }

    /// <summary>
    /// <para>Sets the data symbol to the specified image file.</para>
    /// </summary>
    /// <param name="filePath">The path of the image file.</param>
    public void setDataSymbol(String filePath)
    {
        symbol.setFilePath(filePath);
    }

    /// <summary>
    /// <para>Sets the data symbol to the specified image file.</para>
    /// </summary>
    /// <param name="fileName">The path of the image file.</param>
    public void setDataSymbol2(String fileName)
    {
        setDataSymbol(fileName);
    }

    /// <summary>
    /// <para>Sets the data symbol to use the specified DrawArea.</para>
    /// </summary>
    /// <param name="src">The DrawArea to use as the symbol.</param>
    public void setDataSymbol(DrawArea src)
    {
        symbol.setArea(src);
    }

    /// <summary>
    /// <para>Sets the data symbol to use the specified DrawArea.</para>
    /// </summary>
    /// <param name="src">The DrawArea to use as the symbol.</param>
    public void setDataSymbol3(DrawArea src)
    {
        setDataSymbol(src);
    }

    /// <summary>
    /// <para>Sets the data symbol to a predefined symbol shape, and specifies the symbol size,
    /// colors and line width.</para>
    /// </summary>
    /// <param name="shape">The symbol shape.</param>
    /// <param name="size">The symbol size.</param>
    /// <param name="fillColor">The symbol fill color.</param>
    /// <param name="edgeColor">The symbol border color.</param>
    /// <param name="lineWidth">The symbol line width.</param>
    public void setDataSymbol(int shape, int size, int fillColor, int edgeColor, int lineWidth)
    {
        symbol.configure(shape, size, fillColor, edgeColor, lineWidth);
    }

    /// <summary>
    /// <para>Sets the data symbol to a predefined symbol shape, and specifies the symbol size and
    /// colors.</para>
    /// </summary>
    /// <param name="shape">The symbol shape.</param>
    /// <param name="size">The symbol size.</param>
    /// <param name="fillColor">The symbol fill color.</param>
    /// <param name="edgeColor">The symbol border color.</param>
    public void setDataSymbol(int shape, int size, int fillColor, int edgeColor)
    {
        setDataSymbol(shape, size, fillColor, edgeColor, 1);
    }

    /// <summary>
    /// <para>Sets the data symbol to a predefined symbol shape, and specifies the symbol size and
    /// fill color.</para>
    /// </summary>
    /// <param name="shape">The symbol shape.</param>
    /// <param name="size">The symbol size.</param>
    /// <param name="fillColor">The symbol fill color.</param>
    public void setDataSymbol(int shape, int size, int fillColor)
    {
        setDataSymbol(shape, size, fillColor, -1, 1);
    }

    /// <summary>
    /// <para>Sets the data symbol to a predefined symbol shape, and specifies the symbol size.</para>
    /// </summary>
    /// <param name="shape">The symbol shape.</param>
    /// <param name="size">The symbol size.</param>
    public void setDataSymbol(int shape, int size)
    {
        setDataSymbol(shape, size, -1, -1, 1);
    }

    /// <summary>
    /// <para>Sets the data symbol to a predefined symbol shape with a size of 7 pixels.</para>
    /// </summary>
    /// <param name="shape">The symbol shape.</param>
    public void setDataSymbol(int shape)
    {
        setDataSymbol(shape, 7, -1, -1, 1);
    }

    /// <summary>
    /// <para>Sets the data symbol to a polygon with the specified vertices, and specifies the
    /// symbol size and colors.</para>
    /// </summary>
    /// <param name="polygon">An array containing the vertex coordinates for the polygon.</param>
    /// <param name="size">The symbol size.</param>
    /// <param name="fillColor">The symbol fill color.</param>
    /// <param name="edgeColor">The symbol border color.</param>
    public void setDataSymbol(int [] polygon, int size, int fillColor, int edgeColor)
    {
        symbol.setPoints(polygon, size, fillColor, edgeColor);
    }

    /// <summary>
    /// <para>Sets the data symbol to a polygon with the specified vertices, and specifies the
    /// symbol size and fill color.</para>
    /// </summary>
    /// <param name="polygon">An array containing the vertex coordinates for the polygon.</param>
    /// <param name="size">The symbol size.</param>
    /// <param name="fillColor">The symbol fill color.</param>
    public void setDataSymbol(int [] polygon, int size, int fillColor)
    {
        setDataSymbol(polygon, size, fillColor, -1);
    }

    /// <summary>
    /// <para>Sets the data symbol to a polygon with the specified vertices, and specifies the
    /// symbol size.</para>
    /// </summary>
    /// <param name="polygon">An array containing the vertex coordinates for the polygon.</param>
    /// <param name="size">The symbol size.</param>
    public void setDataSymbol(int [] polygon, int size)
    {
        setDataSymbol(polygon, size, -1, -1);
    }

    /// <summary>
    /// <para>Sets the data symbol to a polygon with the specified vertices and a size of
    /// 11 pixels.</para>
    /// </summary>
    /// <param name="polygon">An array containing the vertex coordinates for the polygon.</param>
    public void setDataSymbol(int [] polygon)
    {
        setDataSymbol(polygon, 11, -1, -1);
    }

    /// <summary>
    /// <para>Sets the data symbol to a polygon with the specified vertices, and specifies the
    /// symbol size and colors.</para>
    /// </summary>
    /// <param name="polygon">An array containing the vertex coordinates for the polygon.</param>
    /// <param name="size">The symbol size.</param>
    /// <param name="fillColor">The symbol fill color.</param>
    /// <param name="edgeColor">The symbol border color.</param>
    public void setDataSymbol4(int [] polygon, int size, int fillColor, int edgeColor)
    {
        setDataSymbol(polygon, size, fillColor, edgeColor);
    }

    /// <summary>
    /// <para>Sets the data symbol to a polygon with the specified vertices, and specifies the
    /// symbol size and fill color.</para>
    /// </summary>
    /// <param name="polygon">An array containing the vertex coordinates for the polygon.</param>
    /// <param name="size">The symbol size.</param>
    /// <param name="fillColor">The symbol fill color.</param>
    public void setDataSymbol4(int [] polygon, int size, int fillColor)
    {
        setDataSymbol(polygon, size, fillColor, -1);
    }

    /// <summary>
    /// <para>Sets the data symbol to a polygon with the specified vertices, and specifies the
    /// symbol size.</para>
    /// </summary>
    /// <param name="polygon">An array containing the vertex coordinates for the polygon.</param>
    /// <param name="size">The symbol size.</param>
    public void setDataSymbol4(int [] polygon, int size)
    {
        setDataSymbol(polygon, size, -1, -1);
    }

    /// <summary>
    /// <para>Sets the data symbol to a polygon with the specified vertices and a size of
    /// 11 pixels.</para>
    /// </summary>
    /// <param name="polygon">An array containing the vertex coordinates for the polygon.</param>
    public void setDataSymbol4(int [] polygon)
    {
        setDataSymbol(polygon, 11, -1, -1);
    }

    /// <summary>
    /// <para>Sets the symbol scale for the symbols in the layer.</para>
    /// </summary>
    /// <param name="symbolScales">The symbol scale values.</param>
    /// <param name="symbolScaleWidth">How the scale values are interpreted: 1 measures them
    /// along the angular axis, 2 along the radial axis, other values use them as pixel sizes.</param>
    public void setSymbolScale(double [] symbolScales, int symbolScaleWidth) throws CloneNotSupportedException
    {
        // The scales are cloned so later changes by the caller do not affect the layer; null turns
        // scaling off.
        this.symbolScales = (null == symbolScales) ? null : symbolScales.clone();
        this.symbolScaleMode = symbolScaleWidth;
    }

    /// <summary>
    /// <para>Sets the symbol scale for the symbols in the layer, using the values as pixel sizes.</para>
    /// </summary>
    /// <param name="symbolScales">The symbol scale values.</param>
    public void setSymbolScale(double [] symbolScales) throws CloneNotSupportedException
    {
        setSymbolScale(symbolScales, 0);
    }

    /// <summary>
    /// <para>Sets the default data point width used to generate image map areas.</para>
    /// </summary>
    /// <param name="width">The default data point width used to generate image map areas.</param>
    /// <remarks>This width is used when the data point symbol has zero size. If not set, the
    /// default value is 10 pixels.</remarks>
    public void setImageMapWidth(int width)
    {
        imageMapWidth = width;
    }

    /// <summary>
    /// <para>Gets the image coordinates in pixels of the specified data point in the layer.</para>
    /// </summary>
    /// <param name="dataItem">The data point index.</param>
    /// <param name="offsetX">The x-offset to apply to the image coordinates.</param>
    /// <param name="offsetY">The y-offset to apply to the image coordinates.</param>
    /// <returns>
    /// <para>A string representation of the image coordinates of the data point area, or null
    /// if the data point has no valid position.</para>
    /// </returns>
    public String getImageCoor(int dataItem, int offsetX, int offsetY)
    {
        // When angles are set, a point that has no angle entry, or has a NoValue angle, has no
        // position and gets no image map area.
        if ((angles != null) && (angles.length > 0) && ((dataItem >= angles.length) || (angles[dataItem] == Chart.NoValue))) return null;
        double a = dataItem;
        if ((angles != null) && (angles.length > dataItem))
            a = angles[dataItem];

        if ((data == null) || (dataItem >= data.length) || (data[dataItem] == Chart.NoValue)) return null;

        // Get the size of the plot symbol
        int w, h;
        Dimension dim = getSymbolSize(dataItem);
        w = dim.width;
        h = dim.height;

        // Use the default width for zero-sized symbols
        if (w == 0) w = imageMapWidth;
        if (h == 0) h = imageMapWidth;

        int x = chart.getXCoor(data[dataItem], a) + offsetX;
        int y = chart.getYCoor(data[dataItem], a) + offsetY;
        // The box spans from -w/2 to (w+1)/2, so an odd size keeps the extra pixel on the right
        // and bottom. For example, w = 7 gives -3 to 4.
        return StringUtil.buildAreaShape(new int[]{-w / 2, -h / 2, (w + 1) / 2, (h + 1) / 2}, x, y);
    }

    /// <summary>
    /// <para>Gets the image coordinates in pixels of the specified data point in the layer.</para>
    /// </summary>
    /// <param name="dataItem">The data point index.</param>
    /// <returns>
    /// <para>A string representation of the image coordinates of the data point area, or null
    /// if the data point has no valid position.</para>
    /// </returns>
    public String getImageCoor(int dataItem)
    {
        return getImageCoor(dataItem, 0, 0);
    }

    /// <summary>
    /// <para>Sets the image map tooltip/URL template for the layer.</para>
    /// </summary>
    /// <param name="imageMapTemplate">The tooltip/URL template for the layer.</param>
    /// <param name="imageMapSetTemplate">The tooltip set template for the layer.</param>
    /// <param name="imageMapDataTemplate">The data point tooltip template for the layer.</param>
    public void setHTMLImageMap(String imageMapTemplate, String imageMapSetTemplate,
        String imageMapDataTemplate)
    {
        this.imageMapTemplate = imageMapTemplate;
        this.imageMapSetTemplate = imageMapSetTemplate;
        this.imageMapDataTemplate = imageMapDataTemplate;
    }

    /// <summary>
    /// <para>Sets the image map tooltip/URL template for the layer.</para>
    /// </summary>
    /// <param name="imageMapTemplate">The tooltip/URL template for the layer.</param>
    /// <param name="imageMapSetTemplate">The tooltip set template for the layer.</param>
    public void setHTMLImageMap(String imageMapTemplate, String imageMapSetTemplate)
    {
        setHTMLImageMap(imageMapTemplate, imageMapSetTemplate, null);
    }

    /// <summary>
    /// <para>Sets the image map tooltip/URL template for the layer.</para>
    /// </summary>
    /// <param name="imageMapTemplate">The tooltip/URL template for the layer.</param>
    public void setHTMLImageMap(String imageMapTemplate)
    {
        setHTMLImageMap(imageMapTemplate, null, null);
    }

    /// <summary>
    /// <para>Returns an image map for the data points in the layer.</para>
    /// </summary>
    /// <param name="imageMapTemplate">The tooltip/URL template for the layer.</param>
    /// <param name="imageMapSetTemplate">The tooltip set template for the layer.</param>
    /// <param name="imageMapDataTemplate">The data point tooltip template for the layer.</param>
    /// <param name="offsetX">The x-offset to apply to the image coordinates.</param>
    /// <param name="offsetY">The y-offset to apply to the image coordinates.</param>
    /// <returns>The string representation of the image map for the layer.</returns>
    public String getHTMLImageMap(String imageMapTemplate, String imageMapSetTemplate,
        String imageMapDataTemplate, int offsetX, int offsetY)
    {
        if ((data == null) || (data.length == 0))
            return null;

        // The tooltip, URL, set and data point tooltip templates
        imageMapTemplate = StringUtil.replaceDefaultParam(this.imageMapTemplate, imageMapTemplate);
        // The check runs before the {none} handling, so "{disable}" must be the whole template
        // string to turn the map off.
        if ((imageMapTemplate != null) && imageMapTemplate.equals("{disable}"))
            // Template defined as "{disable}" means no image map
            return null;

        imageMapSetTemplate = StringUtil.replaceDefaultParam(StringUtil.replaceDefaultParam(this.imageMapSetTemplate, imageMapSetTemplate),
            defaultImageMapDataTemplate());
        imageMapDataTemplate = StringUtil.replaceDefaultParam(this.imageMapDataTemplate, imageMapDataTemplate);

        // Just replace "{none}" by "" to get rid of it
        imageMapTemplate = StringUtil.replaceAllOccurrences(imageMapTemplate, "{none}", "");
        imageMapSetTemplate = StringUtil.replaceAllOccurrences(imageMapSetTemplate, "{none}", "");
        imageMapDataTemplate = StringUtil.replaceAllOccurrences(imageMapDataTemplate, "{none}", "");
        String imageMapTemplate2 = StringUtil.addQueryParam(imageMapTemplate, imageMapSetTemplate);

        // Image map string builder
        StringBuffer s = new StringBuffer();
        // Loops over all data rather than the count plotted points, so it also works before
        // computePoints(); points with no position are skipped by getImageCoor().
        for (int i = 0; i < data.length; ++i)
        {
            String coor = getImageCoor(i, offsetX, offsetY);
            if (coor != null)
                StringUtil.appendAreaTag(s, coor, expandTemplate(i, imageMapTemplate2, 2),
                    expandTemplate(i, imageMapDataTemplate, 1));
        }

        return s.toString();
    }

    /// <summary>
    /// <para>Returns an image map for the data points in the layer.</para>
    /// </summary>
    /// <param name="imageMapTemplate">The tooltip/URL template for the layer.</param>
    /// <param name="imageMapSetTemplate">The tooltip set template for the layer.</param>
    /// <param name="imageMapDataTemplate">The data point tooltip template for the layer.</param>
    /// <returns>The string representation of the image map for the layer.</returns>
    public String getHTMLImageMap(String imageMapTemplate, String imageMapSetTemplate,
        String imageMapDataTemplate)
    {
        return getHTMLImageMap(imageMapTemplate, imageMapSetTemplate, imageMapDataTemplate, 0, 0);
    }

    /// <summary>
    /// <para>Returns an image map for the data points in the layer.</para>
    /// </summary>
    /// <param name="imageMapTemplate">The tooltip/URL template for the layer.</param>
    /// <param name="imageMapSetTemplate">The tooltip set template for the layer.</param>
    /// <returns>The string representation of the image map for the layer.</returns>
    public String getHTMLImageMap(String imageMapTemplate, String imageMapSetTemplate)
    {
        return getHTMLImageMap(imageMapTemplate, imageMapSetTemplate, null, 0, 0);
    }

    /// <summary>
    /// <para>Returns an image map for the data points in the layer.</para>
    /// </summary>
    /// <param name="imageMapTemplate">The tooltip/URL template for the layer.</param>
    /// <returns>The string representation of the image map for the layer.</returns>
    public String getHTMLImageMap(String imageMapTemplate)
    {
        return getHTMLImageMap(imageMapTemplate, null, null, 0, 0);
    }

    /// <summary>
    /// <para>Sets the data label format of the data points in the layer.</para>
    /// </summary>
    /// <param name="format">The format string of the data labels.</param>
    /// <remarks>
    /// <para>This sets the default format, used by all data points which do not have a custom
    /// data label added via addCustomDataLabel(). Hidden default labels are made visible.</para>
    /// </remarks>
    public void setDataLabelFormat(String format)
    {
        defaultLabel.text = format;
        // Setting a format makes hidden labels visible by giving them the default font color.
        if (defaultLabel.fontColor == Chart.Transparent)
            defaultLabel.fontColor = Chart.TextColor;
    }

    /// <summary>
    /// <para>Sets the font style and font size of the data labels in the layer.</para>
    /// </summary>
    /// <param name="fontName">The name of the font.</param>
    /// <param name="fontSize">The size of the font in points.</param>
    /// <param name="fontColor">The color of the font.</param>
    /// <param name="fontAngle">The rotation angle of the font.</param>
    /// <returns>A TextBox object of the default data label style.</returns>
    /// <remarks>This affects all data labels in the layer which do not have a custom data label.
    /// </remarks>
    public TextBox setDataLabelStyle(String fontName, double fontSize, int fontColor, double
        fontAngle)
    {
        defaultLabel.fontName = fontName;
        defaultLabel.fontHeight = fontSize;
        // Sets the font width to 0 while the other font settings are applied.
        defaultLabel.fontWidth = 0;
        defaultLabel.fontColor = fontColor;
        defaultLabel.fontAngle = fontAngle;
        return defaultLabel;
    }

    /// <summary>
    /// <para>Sets the font style and font size of the data labels in the layer.</para>
    /// </summary>
    /// <param name="fontName">The name of the font.</param>
    /// <param name="fontSize">The size of the font in points.</param>
    /// <param name="fontColor">The color of the font.</param>
    /// <returns>A TextBox object of the default data label style.</returns>
    /// <remarks>This affects all data labels in the layer which do not have a custom data label.
    /// </remarks>
    public TextBox setDataLabelStyle(String fontName, double fontSize, int fontColor)
    {
        return setDataLabelStyle(fontName, fontSize, fontColor, 0);
    }

    /// <summary>
    /// <para>Sets the font style and font size of the data labels in the layer.</para>
    /// </summary>
    /// <param name="fontName">The name of the font.</param>
    /// <param name="fontSize">The size of the font in points.</param>
    /// <returns>A TextBox object of the default data label style.</returns>
    /// <remarks>This affects all data labels in the layer which do not have a custom data label.
    /// </remarks>
    public TextBox setDataLabelStyle(String fontName, double fontSize)
    {
        return setDataLabelStyle(fontName, fontSize, Chart.TextColor, 0);
    }

    /// <summary>
    /// <para>Sets the font style of the data labels in the layer.</para>
    /// </summary>
    /// <param name="fontName">The name of the font.</param>
    /// <returns>A TextBox object of the default data label style.</returns>
    /// <remarks>This affects all data labels in the layer which do not have a custom data label.
    /// </remarks>
    public TextBox setDataLabelStyle(String fontName)
    {
        return setDataLabelStyle(fontName, 8, Chart.TextColor, 0);
    }

    /// <summary>
    /// <para>Sets the default style of the data labels in the layer.</para>
    /// </summary>
    /// <returns>A TextBox object of the default data label style.</returns>
    /// <remarks>This affects all data labels in the layer which do not have a custom data label.
    /// </remarks>
    public TextBox setDataLabelStyle()
    {
        return setDataLabelStyle(null, 8, Chart.TextColor, 0);
    }

    /// <summary>
    /// <para>Sets the data labels for the specified data points and specifies the custom data
    /// label style to use.</para>
    /// </summary>
    /// <param name="dataItem">The data point index to set the custom data label.</param>
    /// <param name="text">The text to display in the custom data label.</param>
    /// <param name="fontName">The name of the font.</param>
    /// <param name="fontSize">The size of the font in points.</param>
    /// <param name="fontColor">The color of the font.</param>
    /// <param name="fontAngle">The rotation angle of the font.</param>
    /// <returns>
    /// <para>A TextBox object representing the custom data label created.</para>
    /// <para>You may modify the properties of the TextBox object to change the appearance of
    /// the custom data label.</para>
    /// </returns>
    /// <remarks>This affects the custom data labels at the specified data point
    /// only.</remarks>
    public TextBox addCustomDataLabel(int dataItem, String text, String fontName, double
        fontSize, int fontColor, double fontAngle)
    {
        DataLabelStyle label = new DataLabelStyle();
        // Replaces any custom label already stored for the same index; the returned object is the
        // stored one, so later edits to it take effect.
        labels.put(new Integer(dataItem), label);

        label.setText(text);
        label.setFontStyle(fontName);
        label.setFontSize(fontSize);
        label.setFontColor(fontColor);
        label.setFontAngle(fontAngle);
        // Alignment 2 places custom labels above the symbol, like the default label.
        label.setAlignment(2);

        return label;
    }

    /// <summary>
    /// <para>Sets the data labels for the specified data points and specifies the custom data
    /// label style to use.</para>
    /// </summary>
    /// <param name="dataItem">The data point index to set the custom data label.</param>
    /// <param name="text">The text to display in the custom data label.</param>
    /// <param name="fontName">The name of the font.</param>
    /// <param name="fontSize">The size of the font in points.</param>
    /// <param name="fontColor">The color of the font.</param>
    /// <returns>
    /// <para>A TextBox object representing the custom data label created.</para>
    /// <para>You may modify the properties of the TextBox object to change the appearance of
    /// the custom data label.</para>
    /// </returns>
    /// <remarks>This affects the custom data labels at the specified data point
    /// only.</remarks>
    public TextBox addCustomDataLabel(int dataItem, String text, String fontName, double
        fontSize, int fontColor)
    {
        return addCustomDataLabel(dataItem, text, fontName, fontSize, fontColor, 0);
    }

    /// <summary>
    /// <para>Sets the data labels for the specified data points and specifies the custom data
    /// label style to use.</para>
    /// </summary>
    /// <param name="dataItem">The data point index to set the custom data label.</param>
    /// <param name="text">The text to display in the custom data label.</param>
    /// <param name="fontName">The name of the font.</param>
    /// <param name="fontSize">The size of the font in points.</param>
    /// <returns>
    /// <para>A TextBox object representing the custom data label created.</para>
    /// <para>You may modify the properties of the TextBox object to change the appearance of
    /// the custom data label.</para>
    /// </returns>
    /// <remarks>This affects the custom data labels at the specified data point
    /// only.</remarks>
    public TextBox addCustomDataLabel(int dataItem, String text, String fontName, double fontSize)
    {
        return addCustomDataLabel(dataItem, text, fontName, fontSize, Chart.TextColor, 0);
    }

    /// <summary>
    /// <para>Sets the data labels for the specified data points and specifies the custom data
    /// label style to use.</para>
    /// </summary>
    /// <param name="dataItem">The data point index to set the custom data label.</param>
    /// <param name="text">The text to display in the custom data label.</param>
    /// <param name="fontName">The name of the font.</param>
    /// <returns>
    /// <para>A TextBox object representing the custom data label created.</para>
    /// <para>You may modify the properties of the TextBox object to change the appearance of
    /// the custom data label.</para>
    /// </returns>
    /// <remarks>This affects the custom data labels at the specified data point
    /// only.</remarks>
    public TextBox addCustomDataLabel(int dataItem, String text, String fontName)
    {
        return addCustomDataLabel(dataItem, text, fontName, 8, Chart.TextColor, 0);
    }

    /// <summary>
    /// <para>Sets the data labels for the specified data points and specifies the custom data
    /// label style to use.</para>
    /// </summary>
    /// <param name="dataItem">The data point index to set the custom data label.</param>
    /// <param name="text">The text to display in the custom data label.</param>
    /// <returns>
    /// <para>A TextBox object representing the custom data label created.</para>
    /// <para>You may modify the properties of the TextBox object to change the appearance of
    /// the custom data label.</para>
    /// </returns>
    /// <remarks>This affects the custom data labels at the specified data point
    /// only.</remarks>
    public TextBox addCustomDataLabel(int dataItem, String text)
    {
        return addCustomDataLabel(dataItem, text, null, 8, Chart.TextColor, 0);
    }

    /// <summary>
    /// Default image map string format. Can be override in derived classes.
    /// </summary>
    String defaultImageMapDataTemplate()
    {
        return "x={x}&label={label}&name={name}&value={value}";
    }

    /// <summary>
    /// Default value format. Can be override in derived classes.
    /// </summary>
    String defaultValueFormat()
    {
        return "{value}";
    }

    // Apply a token when expanding a text template
    void applyToken(TextTemplate t, int dataItem, String token)
    {
        if (token == null) return;

        // Look for enumerated {dataItem.value}
        int itemNumber;
        // parseTrailingInt returns -1 for a bare "value" token and an index of 0 or more for an enumerated
        // value token. Values below -1 mean the token is not a value token.
        if ((itemNumber = StringUtil.parseTrailingInt(token, "value")) >= -1)
        {
            double d = Chart.NoValue;

            // An enumerated index out of range formats as NoValue rather than throwing.
            if (itemNumber >= 0)
            {
                // dataItem.value
                if ((data != null) && (data.length > itemNumber))
                    d = data[itemNumber];
            }
            else
            {
                // Just value or value#, in which case the data item index is the dataItem
                if ((dataItem >= 0) && (data != null) && (dataItem < data.length))
                    d = data[dataItem];
            }

            t.setTagEnd(df.format(t.getValue(), d));
        }
        else if (token.equals("dataSetName") || token.equals("name"))
        {
            // Name of the data set
            t.setTagEnd(dataSetName);
        }
        else
        {
            // Per-point tokens are skipped when dataItem is -1, as in legend text, so they fall
            // through to the chart.
            if (dataItem >= 0)
            {
                // Token relevant only for data items
                if (token.equals("radius"))
                {
                    // Get the data value
                    double d = Chart.NoValue;
                    if ((null != data) && (data.length > dataItem))
                        d = data[dataItem];
                    t.setTagEnd(df.format(t.getValue(), d));
                    return;
                }
                else if (token.equals("x") || token.equals("angle"))
                {
                    // Get the angle
                    double d = dataItem;
                    if ((angles != null) && (angles.length > 0))
                        d = (dataItem >= angles.length) ? Chart.NoValue : angles[dataItem];
                    t.setTagEnd(df.format(t.getValue(), d));
                    return;
                }
                else if (token.equals("dataItem") || token.equals("i"))
                {
                    // The index of the data item relative to all data items in the data set
                    t.setTagEnd(df.format(t.getValue(), dataItem));
                    return;
                }
                else if (token.equals("xLabel") || token.equals("label"))
                {
                    // The label of the angular axis
                    double d = dataItem;
                    if ((angles != null) && (angles.length > 0))
                        d = (dataItem >= angles.length) ? Chart.NoValue : angles[dataItem];
                    t.setTagEnd(chart.angularAxis().formatLabel(d));
                    return;
                }
                else if (token.equals("z"))
                {
                    // The symbol scale value
                    double d = 0;
                    if ((null != symbolScales) && (dataItem < symbolScales.length))
                        d = symbolScales[dataItem];
                    // This branch has no return, so the chart still gets the z token after it has
                    // been formatted here.
                    t.setTagEnd(df.format(t.getValue(), d));
                }
            }

            // Let the chart handle the remaining tokens
            chart.drawLayerAt(t, df, this, dataItem, token);
        }
    }

    // Calculate the z-order of the layer
    int getLayerId()
    {
        // Gives each layer a band of 10000 ids. For example, layer 0 maps to 10000 and layer 2 to
        // 30000.
        return (layerIndex + 1) * 10000;
    }

    // Update legend to include the current layer
    void addLegend()
    {
        // Resolve hidden border color
        if (borderColor == 0xffffffff)
            borderColor = drawArea.halfColor(color);

        // Create the data symbol
        symbol.createBuffer(drawArea);

        // Layers without a name are left out of the legend.
        if ((chart.getLegend() != null) && (dataSetName != null) && (dataSetName.length() > 0))
            chart.getLegend().addItem(getLayerId(), new PolarLegend(this),
                color, lineWidth, symbol.getArea());
    }

    //
    // Compute the plot area points of the data points in the data set
    //
    void computePoints()
    {
        // Resolve the symbol colors
        symbol.resolveColors(drawArea, color, borderColor);

        // Points are only plotted where both data and angle exist; when angles are given, the
        // shorter array sets the length.
        int dataLength = (data != null) ? data.length : 0;
        if ((angles != null) && (angles.length > 0))
            dataLength = Math.min(dataLength, angles.length);
        xs = new double[dataLength];
        ys = new double[dataLength];
        indices = new int[dataLength];

        count = 0;
        for (int i = 0; i < dataLength; ++i)
        {
            double angle = i;
            if ((angles != null) && (angles.length > i))
                angle = angles[i];

            // A point with a missing value or angle is skipped, leaving a jump in indices that the
            // line layers draw as a gap.
            if ((angle != Chart.NoValue) && (data[i] != Chart.NoValue))
            {
                // Compute the x, y pixels of the point
                xs[count] = chart.computeX(data[i], angle);
                ys[count] = chart.computeY(data[i], angle);
                indices[count] = i;
                ++count;
            }
        }
    }

    // Draw the layer elements and their symbols
    void render()
    {
        // An empty layer draws nothing, which avoids the symbol and spline code that index the
        // arrays.
        if ((null == data) || (0 == data.length))
            return;

        int dataLength = data.length;
        if ((angles != null) && (angles.length > 0))
            dataLength = Math.min(dataLength, angles.length);

        // Register the layer color in the color table
        drawArea.setColorTable(new int[]{color}, Chart.SameAsMainColor);

        // The layer body is drawn first so the symbols and labels sit on top of it.
        drawLayer(); // Call the abstract method for rendering the layer
        drawSymbols();
    }

    // Get the maximum absolute value of the layer
    double getMaxAbsValue()
    {
        // Starts at 0, so all-missing or empty data gives 0.
        double result = 0.0;
        if (data == null) return result;

        for (int i = 0; i < data.length; ++i)
            if (data[i] != Chart.NoValue)
                result = Math.max(result, Math.abs(data[i]));

        return result;
    }

    // Get the minimum absolute value of the layer
    double getMinAbsValue()
    {
        // A large sentinel is returned when no value is present; callers must treat it as having
        // no minimum.
        double result = 1E304;
        if (data == null) return result;

        for (int i = 0; i < data.length; ++i)
            if (data[i] != Chart.NoValue)
                result = Math.min(result, Math.abs(data[i]));

        return result;
    }

}
