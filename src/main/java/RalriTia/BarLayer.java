package RalriTia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/** Represents a bar chart layer */
public class BarLayer extends Layer
{
    //
    // cached lighting table
    //
    private int[] colorCache = null;

    /**
     * Returns the lighting table shared by the bars, legend icons and rounded bands of this layer.
     * It is built on the first call from that call's width and height, using borderWidth when it
     * is a cylinder effect value and the chart default otherwise, and later calls return the same
     * array without rebuilding it.
     */
    private int[] getBoundingBox(int width, int height)
    {
        if (colorCache == null)
        {
            int effect = Chart.isCylinderEffect(borderWidth) ? borderWidth : Chart.cylinderEffect();
            colorCache = Chart.phongShadingTable(effect, width, height);
        }

        return colorCache;
    }

    //
    // Lighting model
    //
    private int computeLightingColor(int baseColor, double phaseAngle, int p1x, int p1y, int p2x, int p2y)
    {
        // Looks up the lighting values for this borderWidth and angle, then lets the draw area
        // blend baseColor along the line from (p1x, p1y) to (p2x, p2y); VBar passes a vertical
        // line at x 0 and HBar a horizontal one at y 0.
        int[] litPalette = Chart.barLightingValues(borderWidth, phaseAngle);
        return drawArea.linearLightingColor(litPalette, null, baseColor, p1x, p1y, p2x, p2y);
    }

    //
    // Constructor
    //
    BarLayer()
    {
        // -2 marks the layer border color as not yet chosen; initColors copies it into data sets
        // still at -2 and only then replaces it with LineColor.
        borderColor = -2;
    }

    //
    // Add data set
    //
    public DataSet addDataSet(double[] data, int color, String name)
    {
        DataSet layerData = super.addDataSet(data, color, name);
        // Each new data set starts with edge code -2, so it inherits the layer border color when
        // initColors runs.
        layerData.dataColor3 = -2;
        return layerData;
    }

    //
    // Parse a color code
    //
    int getBarColor(int color2, int color, double angle)
    {
        // with bar lighting and a 3D depth, -1 is treated like -2
        if (Chart.isBarLighting(borderWidth) && (-1 == color2) && ((margin != 0) || (gap != 0)))
            color2 = -2;
        // -1 gives Transparent, which several callers compare against to fall back to the fill
        // color. -2 adjusts the given color's brightness by angle, and any other code is resolved
        // by getARGBColor.
        if (-1 == color2)
            return Chart.Transparent;

        // Callers pass angle 1.0 for flat rectangles and rounded outlines and 0.75 for shape sides
        // and most edges, so a -2 edge gets a different shade of its fill depending on where it is
        // drawn.
        if (-2 == color2)
            return drawArea.adjustBrightness(color, angle);
        else
            return drawArea.getARGBColor(color2);
    }

    //
    // True if the shape is the plain rectangle
    //
    static boolean isRectShape(int[] shape)
    {
        // A shape counts as the plain rectangle when it is null, empty, or shorter than six values
        // with a leading zero; any array of six or more values is a polygon, so defaultBarShape,
        // with eight values, does not count as rectangular here.
        return ((shape == null) || (shape.length <= 0) || ((shape.length < 6) && (shape[0] == 0)));
    }

    //
    // Sets the gap between bars and the gap between bars within a cluster.
    //
    public void setBarGap(double barGap, double glareGap)
    {
        this.barGap = barGap;
        // NoValue leaves the in-cluster setting unchanged; the one-argument overload passes it.
        if (Chart.NoValue != glareGap)
            this.barOverlap = glareGap;
    }
    /**
     * Fraction of each x position's width left empty between clusters; 0.25 leaves 75 of 100
     * pixels for the bars. NoValue means barPixelWidth gives the cluster width, and TouchBar is
     * handled as an even split.
     */
    private double barGap = 0.25;
    /**
     * Spacing rule inside a cluster: positive values leave gaps between neighbouring bars,
     * negative values (from setOverlapRatio) make them overlap, 0 packs them edge to edge, and
     * NoValue makes each bar barPixelWidthAlt wide with the leftover spread between them.
     */
    private double barOverlap = 0.2;

    /**
     * Changes only the gap between clusters and leaves barOverlap as it is.
     */
    public void setBarGap(double barGap)
    {
        setBarGap(barGap, Chart.NoValue);
    }

    //
    // Sets the bar width in pixels. This disables the bar gap. A positive glareWidth
    // also disables the gap between bars within a cluster.
    //
    public void setBarWidth(int pixelWidth, int glareWidth)
    {
        // Pixel width of a whole cluster at each x position, used only while barGap is NoValue;
        // render raises values below 1 to 1.
        barPixelWidth = pixelWidth;
        // NoValue turns off the gap-based width in render and getExtraOffset, so barPixelWidth is
        // used as given.
        barGap = Chart.NoValue;
        barPixelWidthAlt = glareWidth;
        // A positive glareWidth becomes the fixed width of every bar inside the cluster; zero or
        // negative keeps the overlap rule, and the one-argument overload passes -1.
        if (glareWidth > 0)
            this.barOverlap = Chart.NoValue;
    }
    private int barPixelWidth = 0;
    /**
     * Per-bar width inside a cluster, read only while barOverlap is NoValue.
     */
    private int barPixelWidthAlt = 0;

    public void setBarWidth(int pixelWidth)
    {
        setBarWidth(pixelWidth, -1);
    }

    //
    // Sets the overlap ratio of the bars within a cluster.
    //
    public void setOverlapRatio(double overlapRatio, boolean overlapReversed)
    {
        // Stored negated, so a ratio of 0.3 gives barOverlap -0.3; with 2 bars in a cluster of
        // width W each bar is W / 1.7 wide and neighbours overlap by 0.3 of a bar. render and
        // getExtraOffset both read the sign.
        barOverlap = -overlapRatio;
        this.overlapReversed = overlapReversed;
    }
    /**
     * When set and the overlap is negative, render reverses the order in which a cluster's bars
     * are drawn; the flag is combined by XOR with inverted, so horizontal charts flip it again.
     */
    private boolean overlapReversed = false;

    public void setOverlapRatio(double overlapRatio)
    {
        setOverlapRatio(overlapRatio, true);
    }

    //
    // Control the label rendering threshold (i.e. the minimum size to render the data labels)
    //
    public void setMinLabelSize(int minLabelSize)
    {
        this.minLabelSize = minLabelSize;
    }
    /**
     * Segments whose pixel length is below this get no label; the default -1 lets every segment
     * through and also makes layoutBarGroup pass the segment length as the label size hint.
     */
    private int minLabelSize = -1;

    //
    // The minimal ImageMap size for creating image map hot spots.
    //
    // @param size the minimal ImageMap size for creating image map hot spots.
    //
    public void setMinImageMapSize(int size)
    {
        this.minImageMapSize = size;
    }
    /**
     * Minimum pixel length of the front segment's image map area on flat layers; getAreaPoints
     * stretches shorter ones.
     */
    private int minImageMapSize = 5;
    /**
     * Static accessors let the static nested bar and icon classes reach private state of the layer
     * they were given.
     */
    static int getMinImageMapSize(BarLayer b) { return b.minImageMapSize; }

    static int[] getColorCacheOf(BarLayer layer, int width, int height)
    {
        return layer.getBoundingBox(width, height);
    }

    static int getLightingColor(BarLayer layer, int baseColor, double phaseAngle, int p1x, int p1y, int p2x, int p2y)
    {
        return layer.computeLightingColor(baseColor, phaseAngle, p1x, p1y, p2x, p2y);
    }

    //
    // Image map areas of the bars, indexed by data set and point
    //
    private BarAreaMap[][] areaMaps = null;

    //
    // A data label to be drawn after all bars are drawn
    //
    private static class DelayedLabel
    {
        private int dataSetIndex;
        private int i;
        private double v;
        private DataLabelStyle textBox;
        private int x;
        private int y;
        private int alignment;
        private int maxLabelHeight;
        private int maxLabelWidth;
        /**
         * Draw area color current when the label was queued; draw sets it around drawLabel so each
         * label runs with the color its own bar set.
         */
        private int color;

        DelayedLabel(int dataSetIndex, int i, double v, DataLabelStyle textBox, int x, int y, int alignment, int maxLabelHeight,
            int maxLabelWidth, int color)
        {
            this.dataSetIndex = dataSetIndex;
            this.i = i;
            this.v = v;
            this.textBox = textBox;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
            this.maxLabelHeight = maxLabelHeight;
            this.maxLabelWidth = maxLabelWidth;
            this.color = color;
        }

        /**
         * Sets the captured color before drawLabel and again afterwards, so the next queued label
         * and any later drawing start from this label's color rather than whatever drawLabel left
         * behind.
         */
        void draw(Layer l)
        {
            l.drawArea.getARGBColor(Chart.SameAsMainColor);
            l.drawArea.setColor(color, Chart.SameAsMainColor);
            l.drawLabel(dataSetIndex, i, v, textBox, x, y, alignment, maxLabelHeight, maxLabelWidth);
            l.drawArea.setColor(color, Chart.SameAsMainColor);
        }
    };

    /**
     * Labels queued during render; cleared at the start of each non-empty render and drawn in
     * queue order after the last bar.
     */
    private ArrayList delayedLabels = new ArrayList();

    /**
     * Four corners in shape units. In VBar x runs -500..500 across the bar and y 0..1000 along the
     * depth used by depthY; HBar swaps these roles, taking depth from x and the thickness from y.
     */
    private static final int[] defaultBarShape = new int[] { -500, 0, 500, 0, 500, 1000, -500, 1000 };

    //
    // Legend icon size
    //
    private int iconHeight = -1;
    /**
     * Legend icon size; -1 means borrow the other dimension or the legend key size, and 0 in
     * either suppresses the icon.
     */
    private int iconWidth = -1;

    //
    // Set the size of the legend icon.
    //
    public void setIconSize(int width, int height)
    {
        iconWidth = width;
        iconHeight = height;
    }

    //
    // Set the size of the legend icon.
    //
    public void setIconSize(int iconSize)
    {
        // Only the width is given, so createIcon uses it for both sides.
        setIconSize(iconSize, -1);
    }

    //
    // Reversal flag derived from the overlap order and the chart orientation.
    //
    boolean isXReversed()
    {
        // True when overlapReversed is false on a vertical chart or true on a horizontal one.
        return !overlapReversed ^ inverted;
    }

    //
    // Returns the offset of the bar of a data set from the center of its cluster.
    //
    int getExtraOffset(int dataSetIndex)
    {
        // Bars per cluster: one per data set when combineMethod is 3, otherwise one per data
        // group.
        int toClusterSize = (combineMethod == 3) ? dataSets.size() : dataGroups.size();
        int fromDataSetIndex = dataSetIndex;

        //
        // nothing to offset
        //
        if ((dataCount == 0) || (toClusterSize < 2))
            return 0;

        //
        // the width allocated to each x position
        //
        double barWidth = (double)Math.abs(getXCoor(getMaxXValue() + 0.5) - getXCoor(getMinXValue() - 0.5)) / dataCount;

        // With barGap at TouchBar, the width is split evenly: three bars in 60 pixels sit at -20,
        // 0 and 20.
        if (Chart.TouchBar == barGap)
            return (int)Math.round(((dataSetIndex * 2) - toClusterSize + 1) / 2.0 * barWidth / toClusterSize);

        // Starting cluster width for the pixel-width mode; a barGap other than NoValue replaces it
        // below.
        int onesideBarWidth = Math.max(1, barPixelWidth);
        int bothsideBarWidth = onesideBarWidth;

        if (Chart.NoValue != barGap)
        {
            // With 400 pixels and 4 points barWidth is 100, and a barGap of 0.25 leaves a cluster
            // of 75 pixels.
            onesideBarWidth = Math.max(1, (int)(barWidth * (1.0 - barGap)));
            bothsideBarWidth = onesideBarWidth;
        }

        // barOverlap at TouchBar splits the cluster width evenly in the same way.
        if (Chart.TouchBar == barOverlap)
            return (int)Math.round(((dataSetIndex * 2) - toClusterSize + 1) / 2.0 * bothsideBarWidth / toClusterSize);

        int glareBarWidth = barPixelWidthAlt;
        // A NoValue overlap keeps the fixed per-bar width from setBarWidth.
        if (Chart.NoValue != barOverlap)
        {
            // width of one bar = cluster width / (bars + overlap * (bars - 1))
            glareBarWidth = Math.max(1, (int)(bothsideBarWidth / (toClusterSize + (barOverlap * (toClusterSize - 1)))));
        }

        //
        // distance between the bars in the cluster
        //
        if ((toClusterSize > 1) && (0.0 != barOverlap))
        {
            // glareBarWidth now holds the step from one bar's start to the next, bar width plus
            // spacing. For a 75-pixel cluster of 3 bars with overlap 0.2, each bar is 75 / 3.4 =
            // 22 pixels and the step 22 + (75 - 66) / 2 = 26.
            glareBarWidth += (int)(((double)bothsideBarWidth - (glareBarWidth * toClusterSize)) / (toClusterSize - 1));
        }

        // Offsets are symmetric about the cluster center: with a step of 26 and 3 bars, indices 0,
        // 1 and 2 give -26, 0 and 26.
        return (int)Math.round((fromDataSetIndex * 2.0 - toClusterSize + 1) / 2.0 * glareBarWidth);
    }

    //
    // Bar shapes keyed by data set and point. Lookup order:
    // 1. data set and point
    // 2. point only
    // 3. data set only
    // 4. any
    // 5. the default shape
    //
    Hashtable barShapes = null;
    /**
     * Puts the data set or group in the high bits and the low 20 bits of the point index below it,
     * so point -1 becomes 0xFFFFF and the pair (-1, -1) gives -1; series 2 with point 5 gives
     * 2097157.
     */
    private int shapeKey(int series, int point) { return (series << 20) | ((point) & 0xfffff); }

    //
    // Set the bar shape for a data set and a data group (-1 for all)
    //
    public void setBarShape(int shape, int dataSet, int dataGroup)
    {
        // Converts a predefined shape code into its point array through Chart.getShapePoints and
        // stores it like a custom shape.
        setBarShape2(Chart.getShapePoints(shape), dataSet, dataGroup);
    }
    public void setBarShape(int shape, int dataItem)
    {
        // dataItem is taken as the data set or group, and the shape applies to all its points.
        setBarShape(shape, dataItem, -1);
    }
    public void setBarShape(int shape)
    {
        setBarShape(shape, -1, -1);
    }
    public void setBarShape(int[] shape, int dataSet, int dataGroup)
    {
        // The key uses the same packing that getBarShape looks up. A null shape removes the entry
        // rather than storing null, since Hashtable rejects null values, and the table is created
        // on the first store.
        Integer key = new Integer(shapeKey(dataSet, dataGroup));
        if (null == shape)
        {
            if (null != barShapes)
                barShapes.remove(key);
        }
        else
        {
            if (null == barShapes)
                barShapes = new Hashtable();
            barShapes.put(key, shape);
        }
    }
    public void setBarShape(int[] shape, int dataSet)
    {
        setBarShape(shape, dataSet, -1);
    }
    public void setBarShape(int[] shape)
    {
        setBarShape(shape, -1, -1);
    }

    //
    // Same as setBarShape.
    //
    public void setBarShape2(int[] shape, int dataSet, int dataGroup)
    {
        // Stores the array through setBarShape; both method names share one table.
        setBarShape(shape, dataSet, dataGroup);
    }
    public void setBarShape2(int[] shape, int dataItem)
    {
        setBarShape(shape, dataItem, -1);
    }
    public void setBarShape2(int[] shape)
    {
        setBarShape(shape, -1, -1);
    }

    /**
     * Resolves a shape in the order listed above barShapes; with no table at all every bar gets
     * defaultBarShape.
     */
    private int[] getBarShape(int dataSetIndex, int i)
    {
        // With combineMethod 3 each data set forms its own cluster and keys use its index;
        // otherwise keys use the data set's group, so all sets of a group share shapes.
        int series = (combineMethod == 3) ? dataSetIndex : getDataSet(dataSetIndex).group;

        if (null == barShapes)
            return defaultBarShape;
        int[] r = (int[])barShapes.get(new Integer(shapeKey(series, i)));
        if (null == r)
            r = (int[])barShapes.get(new Integer(shapeKey(-1, i)));
        if (null == r)
            r = (int[])barShapes.get(new Integer(shapeKey(series, -1)));
        if (null == r)
            r = (int[])barShapes.get(new Integer(shapeKey(-1, -1)));
        if (null == r)
            r = defaultBarShape;
        return r;
    }

    //
    // Resolve the default colors of the data sets and the layer
    //
    void initColors()
    {
        // An edge code of -2 first takes the layer borderColor; if that is also still -2 and no
        // custom shape is set, the edge becomes -1, which getBarColor turns into Transparent
        // unless bar lighting with depth is on.
        for (int i = 0; i < dataSets.size(); i++)
        {
            DataSet ds = getDataSet(i);
            if (ds.dataColor3 == -2)
                ds.dataColor3 = borderColor;
            if ((ds.dataColor3 == -2) && ((null == barShapes) || (0 == barShapes.size())))
                ds.dataColor3 = -1;
        }
        // The layer default is resolved only after the loop, so data sets never inherit LineColor
        // from it.
        if (borderColor == -2)
            borderColor = Chart.LineColor;
        super.initColors();
    }

    //
    // Add the legend entry
    //
    void addLegendEntry(int i)
    {
        LegendBox leg = chart.getLegend();
        leg.addItem(getZOrder(i), new Layer.LayerLegend(this, i), getDataSet(i).dataColor, 0, createIcon(i));
    }

    //
    // Add a placeholder legend entry with the color of the data set
    //
    void prepareLegendEntry(int i)
    {
        // Registers an entry with order Integer.MAX_VALUE and no layer link, using the same fill
        // color and icon as addLegendEntry.
        LegendBox leg = chart.getLegend();
        leg.addItem(Integer.MAX_VALUE, null, getDataSet(i).dataColor, 0, createIcon(i));
    }

    //
    // Build a key and register it with the chart's DrawArea.
    //
    int getIconIndex(int datasetIndex)
    {
        // Returns the index that registerIcon gives.
        return chart.drawArea.registerIcon(new BarLayerIcon(this, datasetIndex));
    }
    /**
     * Icon registered with the draw area; each drawAt rebuilds the layer icon through createIcon,
     * so it follows the layer's shape and size settings at drawing time.
     */
    class BarLayerIcon extends Layer.LayerIcon
    {
        private BarLayer layer2;
        private int dataSetIndex;

        BarLayerIcon(BarLayer l, int ds)
        {
            super(l.getDataSet(ds));
            layer2 = l;
            dataSetIndex = ds;
        }

        void drawAt(DrawArea area, int x, int y)
        {
            // Draws through the legend's key drawing with the data set's fill color and a fresh
            // icon from createIcon.
            getLegend().drawKeyItem(area, x, y, dataSet.dataColor, 0, layer2.createIcon(dataSetIndex), null, Chart.Transparent);
        }
    }

    //
    // Create the KeyIcon that will draw on the legend
    //
    KeyIcon createIcon(int i)
    {
        DataSet ds = getDataSet(i);
        drawArea.setColor(ds.dataColor, Chart.SameAsMainColor);

        //
        // first point with a value (or the last point)
        //
        int firstPoint;
        // Stops at the first point with a value, or at the last index if every point is NoValue,
        // so a shape set for that point is the one shown; with a null data array it stays 0.
        for (firstPoint = 0; (ds.data != null) && (firstPoint + 1 < ds.data.length) && (ds.data[firstPoint] == Chart.NoValue); ++firstPoint)
        {
        }

        int[] excurve = getBarShape(i, firstPoint);
        // isCircle is true only for a flat layer (no margin or gap) whose resolved shape is the
        // plain rectangle; such icons draw as a lit flat rectangle.
        boolean isCircle = (0 == margin) && (0 == gap) && isRectShape(excurve);

        // No icon is made when either size is explicitly 0, or when the layer is flat but the
        // shape is a polygon such as defaultBarShape.
        if (!((0 == iconHeight) || (0 == iconWidth) || ((0 == margin) && (0 == gap) && !isCircle)))
        {
            LegendBox legend = chart.getLegend();
            // Each missing dimension borrows the other: setIconSize(12) gives a 12 by 12 icon.
            int w = (iconWidth <= 0) ? iconHeight : iconWidth;
            int h = (iconHeight <= 0) ? iconWidth : iconHeight;

            //
            // use the legend key size if no size is given
            //
            if (h <= 0)
            {
                h = legend.getKeyHeight();
                if (h <= 0)
                    h = 10;
                // With no usable size the legend key size is used, each side defaulting to 10;
                // custom shapes that are not flat rectangles then get a square of the smaller side
                // plus one, so a 12 by 8 key gives a 9 by 9 icon.
                w = legend.getKeyWidth();
                if (w <= 0)
                    w = 10;

                //
                // A square key for custom bar shapes
                //
                if ((null != barShapes) && (barShapes.size() > 0) && (!isCircle))
                    w = h = Math.min(h, w) + 1;
            }

            // Flat rectangles keep the raw edge code; BarIcon2DCircle resolves it against the lit
            // fill when drawn.
            if (isCircle)
                return new BarIcon2DCircle(this, w, h, ds.dataColor, ds.dataColor3);
            else
            {
                // Shape icons resolve the edge now with angle 0.75, the angle drawBar uses for
                // non-rectangular bars.
                int c = getBarColor(ds.dataColor3, ds.dataColor, 0.75);

                // When the edge resolves to Transparent, the 0x1000 bit is set and the shape is the
                // default, the icon edge uses the -2 shade instead.
                if ((c == Chart.Transparent) && (0 != (Math.abs(borderWidth) & 0x1000)) && (excurve == defaultBarShape))
                    c = getBarColor(-2, ds.dataColor, 0.75);

                return new ShapeLayer(excurve, w, h, ds.dataColor, c);
            }
        }

        // Reached for explicit zero sizes and for flat layers with polygon shapes.
        return null;
    }

    //
    // Draw the layer on the chart.
    //
    void render()
    {
        // An empty layer returns before the reset below, leaving areaMaps and delayedLabels as the
        // previous render left them.
        if (dataCount <= 0)
            return;

        //
        // Initialize image map objects
        //
        areaMaps = new BarAreaMap[dataSets.size()][];
        // One slot per point of each data set, filled by layoutBarGroup; slots stay null for
        // NoValue points and bars outside the plot area.
        for (int i0 = 0; i0 < dataSets.size(); ++i0)
            areaMaps[i0] = new BarAreaMap[MathUtil.lengthOf(getDataSet(i0).data)];

        // Labels from an earlier render are dropped before new ones are queued.
        delayedLabels.clear();

        // Cluster width per x position starts as the fixed pixel width; the gap mode below
        // replaces it.
        int barWidth = barPixelWidth;

        //
        // whether the bars fill the whole space between the points
        //
        boolean fullPixelMode = false;

        if (Chart.NoValue != barGap)
        {
            // Pixel span from half a step before the first x value to half a step after the last,
            // so each point owns an equal share.
            int bothsideBarWidth = Math.abs(getXCoor(getMaxXValue() + 0.5) - getXCoor(getMinXValue() - 0.5));
            // For example 400 pixels, barGap 0.25 and 4 points give clusters of 75 pixels.
            barWidth = Math.max(1, (int)(bothsideBarWidth * (1.0 - barGap) / dataCount));
            // A negative gap that leaves the integer width unchanged turns on fullPixelMode. 400
            // pixels, 4 points and TouchBar give 100 = 400 / 4.
            if (barGap < 0)
            {
                // A negative gap whose result equals the plain share means the bars fill their
                // whole share, and only then does fullPixelMode stretch each bar to its
                // neighbours.
                if (barWidth == (bothsideBarWidth / dataCount))
                {
                    fullPixelMode = true;
                    barWidth = Math.max(1, Math.round(bothsideBarWidth / dataCount));
                }
            }
        }
        if (barWidth <= 0)
            barWidth = 1;

        //
        // number of bars in a cluster
        //
        int toClusterSize = (combineMethod == 3) ? dataSets.size() : dataGroups.size();

        //
        // width of one bar in the cluster
        //
        int glareBarWidth = barPixelWidthAlt;

        //
        // whether the cluster width is split evenly among the bars
        //
        boolean reducedBarWidth = fullPixelMode;

        // Same per-bar width rule as getExtraOffset: a 75-pixel cluster with 3 bars and overlap
        // 0.2 gives bars of 22 pixels.
        if (Chart.NoValue != barOverlap)
        {
            // width of one bar = cluster width / (bars + overlap * (bars - 1))
            glareBarWidth = Math.max(1, (int)(barWidth / (toClusterSize + (barOverlap * (toClusterSize - 1)))));
            // A negative overlap that yields exactly the even share, as TouchBar does, switches to
            // splitting each cluster's pixels among the bars instead of using fixed widths.
            if ((barOverlap < 0.0) && (glareBarWidth == (barWidth / toClusterSize)))
                reducedBarWidth = true;
        }

        //
        // gap between the bars in the cluster
        //
        int leftGlare = 0;
        if ((toClusterSize > 1) && (0.0 != barOverlap))
        {
            // Spacing between neighbouring bars, negative when they overlap: (75 - 3 * 22) / 2 = 4
            // pixels in the example above.
            leftGlare = (int)(((double)barWidth - (glareBarWidth * toClusterSize)) / (toClusterSize - 1));
        }

        //
        // for each bar
        //
        for (int i = 0; i < dataCount; ++i)
        {
            //
            // Backward plot if the X-Axis is reversed
            //
            int j = chart.xAxis().isReversed() ? dataCount - i - 1 : i;

            // Points with no x value get no bars, image map areas or labels.
            double xValue = getXValue(j);
            if (xValue == Chart.NoValue)
                continue;

            int xCoor = getXCoor(xValue);
            int x1 = xCoor - (barWidth / 2);
            // The bar spans barWidth pixels centred on xCoor: xCoor 150 and width 75 give
            // 113..187.
            int x2 = x1 + barWidth - 1;
            if (fullPixelMode)
            {
                // On inverted charts x1 becomes the larger end, the one the edge tests below pair
                // with prev; the swap at the end restores x1 <= x2.
                if (inverted)
                {
                    int t = x1;
                    x1 = x2;
                    x2 = t;
                }

                //
                // extend the bar to the midpoints with its neighbours, or to the plot area edge
                //
                int prev = chart.xAxis().isReversed() ? j + 1 : j - 1;
                // Each end moves to the midpoint with the neighbouring point when that point
                // exists and has an x value; at the first and last point it snaps to the plot edge
                // if less than a fifth of the bar width away.
                if (MathUtil.isBetween(0, prev, dataCount - 1))
                {
                    double neighbour = getXValue(prev);
                    if (neighbour != Chart.NoValue)
                        x1 = (xCoor + getXCoor(neighbour)) / 2;
                }
                else if (inverted)
                {
                    if (left + width - x1 < barWidth / 5)
                        x1 = left + width;
                }
                else if (x1 - left < barWidth / 5)
                    x1 = left;

                // next is the neighbour on the other side: with j 2 and prev 1 it is 3, with prev
                // 3 it is 1.
                int next = j * 2 - prev;
                if (MathUtil.isBetween(0, next, dataCount - 1))
                {
                    double neighbour = getXValue(next);
                    if (neighbour != Chart.NoValue)
                        x2 = (xCoor + getXCoor(neighbour)) / 2;
                }
                else if (inverted)
                {
                    if (x2 - left < barWidth / 5)
                        x2 = left;
                }
                else if (left + width - x2 < barWidth / 5)
                    x2 = left + width;

                if (x2 < x1)
                {
                    int t = x1;
                    x1 = x2;
                    x2 = t;
                }
            }

            //
            // Center the cluster within the bar area
            //
            int bothsideBarWidth = x2 - x1 + 1;
            // Centers fixed-width bars in their slot: a 75-pixel slot holding 3 bars of 22 with
            // spacing 4 uses 74 pixels, so the shift is (75 - 74) / 2 = 0.
            if ((0 < toClusterSize) && !reducedBarWidth)
                x1 += (bothsideBarWidth - (toClusterSize * glareBarWidth + (toClusterSize - 1) * leftGlare)) / 2;

            for (int dataGroup = 0; dataGroup < toClusterSize; ++dataGroup)
            {
                //
                // drawing order of the bars in the cluster
                //
                int cluster = (inverted ^ (overlapReversed && (barOverlap < 0.0) && !reducedBarWidth)) ? (toClusterSize - dataGroup - 1)
                    : dataGroup;

                // With combineMethod 3 each cluster is one data set; otherwise a cluster is a
                // group whose data sets run from getFirstIndexOfGroup to getEndIndexOfGroup.
                // Indexes past the last data set are skipped.
                int dataSet = (combineMethod == 3) ? cluster : getFirstIndexOfGroup(cluster);
                if (dataSet >= dataSets.size())
                    continue;

                int endDataSet = (combineMethod == 3) ? (cluster + 1) : getEndIndexOfGroup(cluster);

                // Fixed-width bars start at whole steps of bar width plus spacing from x1.
                int clusterLeft = cluster * (glareBarWidth + leftGlare);
                int clusterWidth = glareBarWidth;
                if (reducedBarWidth)
                {
                    // Even split in whole pixels: a 100-pixel slot for 3 bars gives starts 0, 33
                    // and 66, each 34 wide, so neighbours share one pixel.
                    clusterLeft = bothsideBarWidth * cluster / toClusterSize;
                    if ((cluster + 1) < toClusterSize)
                        clusterWidth = bothsideBarWidth * (cluster + 1) / toClusterSize - clusterLeft + 1;
                    else
                        clusterWidth = bothsideBarWidth - clusterLeft;
                }

                // combineMethod 1 and 3 stack the values, 4 scales them to percentages of the
                // total, and any other value overlays them sorted by magnitude.
                switch (combineMethod)
                {
                    case 1:
                    case 3:
                        layoutStackedBars(dataSet, endDataSet, j, x1 + clusterLeft, clusterWidth);
                        break;

                    case 4:
                        layoutPercentBars(dataSet, endDataSet, j, x1 + clusterLeft, clusterWidth);
                        break;

                    default:
                        layoutExtremeBars(dataSet, endDataSet, j, x1 + clusterLeft, clusterWidth);
                        break;
                }
            }
        }

        //
        // put all the delayedLabels
        //
        for (int k = 0; k < delayedLabels.size(); ++k)
            ((DelayedLabel)(delayedLabels.get(k))).draw(BarLayer.this);
    }

    //
    // Returns the image map area for a bar. A negative data set index returns the bounding
    // box of the bars of all data sets at the point.
    //
    int[] getShapePoints(int dataSetIndex, int i)
    {
        // Single areas come from getAreaPoints: four values are a rectangle, longer arrays are
        // point pairs, and exactly three values are read as center x, center y and radius. The
        // union is null when no data set has an area at this point.
        if (dataSetIndex < 0)
        {
            //
            // the bounding box of all data sets
            //
            int x1 = Integer.MAX_VALUE;
            int y1 = Integer.MAX_VALUE;
            // These starting extremes are replaced by the first area found; x1 > x2 at the end
            // means nothing was found.
            int x2 = -2147483647;
            int y2 = -2147483647;
            for (int i0 = 0; i0 < (areaMaps == null ? 0 : areaMaps.length); ++i0)
            {
                int[] mapText = getShapePoints(i0, i);
                if (MathUtil.lengthOf(mapText) < 3)
                    continue;

                if (mapText.length != 3)
                {
                    for (int j = 0; j < mapText.length; j += 2)
                    {
                        x1 = Math.min(x1, mapText[j]);
                        x2 = Math.max(x2, mapText[j]);
                        y1 = Math.min(y1, mapText[j + 1]);
                        y2 = Math.max(y2, mapText[j + 1]);
                    }
                }
                else
                {
                    x1 = Math.min(x1, mapText[0] - mapText[2]);
                    x2 = Math.max(x2, mapText[0] + mapText[2]);
                    y1 = Math.min(y1, mapText[1] - mapText[2]);
                    y2 = Math.max(y2, mapText[1] + mapText[2]);
                }
            }

            return (x1 > x2) ? null : new int[] { x1, y1, x2, y2 };
        }
        else
        {
            if ((dataSetIndex < 0) || (null == areaMaps) || (dataSetIndex >= areaMaps.length))
                return null;

            BarAreaMap[] array = areaMaps[dataSetIndex];
            if ((i < 0) || (null == array) || (i >= array.length))
                return null;

            // Null for points without an area, such as NoValue points or bars wholly outside the
            // plot area.
            BarAreaMap a = array[i];
            return (a == null) ? null : a.getArea();
        }
    }

    //
    // Creates a Bar according to the orientation of the chart
    //
    private Bar createBar(int top, int bottom, int dataSet, int i)
    {
        //
        // The bar is off-chart
        //
        if (((top < left) && (bottom < left)) || ((top > left + width) && (bottom > left + width)))
            return null;

        //
        // Clip the bar to the plot area
        //
        top = MathUtil.clamp(left, top, left + width);
        // Both edges of the bar along the category direction are clipped to left..left + width; a
        // bar wholly outside that span gets no Bar, so the point has no image map area or labels.
        bottom = MathUtil.clamp(left, bottom, left + width);

        int[] excurve = getBarShape(dataSet, i);

        double baseValue;
        boolean alignRight;

        // One shared base is used unless combineMethod is 3, or 1 with more than one group; then
        // the base comes from the y axis of the cluster's first data set, so clusters on different
        // axes start from their own axis's base.
        if ((combineMethod != 3) && ((combineMethod != 1) || (dataGroups.size() <= 1)))
        {
            baseValue = this.getPrimaryBase();
            alignRight = this.isBaseVisible();
        }
        else
        {
            //
            // Use the base of the axis of the data set
            //
            Axis axis = this.resolveAxis(this.getDataSet(
                (combineMethod == 3) ? dataSet : this.getFirstIndexOfGroup(this.getDataSet(dataSet).group)).useYAxis);

            baseValue = getClampedBaseCoord(axis);
            alignRight = isBaseAtMax(axis);
        }

        // Inverted charts get horizontal bars, all others vertical ones.
        return inverted ? (Bar)(new HBar(this, excurve, top, bottom, baseValue, alignRight)) : (Bar)(new VBar(this, excurve,
            top, bottom, baseValue, alignRight));
    }

    //
    // Add a text label to the delayedLabels to be drawn later in render
    //
    private void addDelayedLabel(int i1, int i, double v, DataLabelStyle box, int x, int y, int alignment, int maxLabelHeight, int maxLabelWidth)
    {
        // The label's color is captured now, while the data set color set by the caller is
        // current.
        DelayedLabel dl = new DelayedLabel(i1, i, v, box, x, y, alignment, maxLabelHeight, maxLabelWidth, drawArea.getARGBColor(Chart.SameAsMainColor));
        delayedLabels.add(dl);
    }

    //
    // Place a data label
    //
    private void placeLabel(int dataSet, int dataGroup, int i, double v, TextPos dloc)
    {
        // Labels inside the bar on a 3D layer are drawn at once; labels marked outside and all
        // labels on flat layers are queued until every bar is drawn.
        if (!dloc.outside && ((0 != margin) || (0 != gap)))
            drawLabel(dataSet, i, v, getVisibleLabelStyle(dataGroup, i), dloc.posX, dloc.posY, dloc.alignment);
        else
        {
            DataLabelStyle textBox = getVisibleLabelStyle(dataGroup, i);
            addDelayedLabel(dataSet, i, v, textBox, dloc.posX, dloc.posY, dloc.alignment, -1, -1);
        }
    }

    private void placeLabel(int dataGroup, int i, double v, TextPos bloc)
    {
        // Uses the same negative code for the data set and label style lookups.
        placeLabel(dataGroup, dataGroup, i, v, bloc);
    }

    //
    // Layout a group of bars
    //
    private Bar layoutBarGroup(int i1, int i, int top, int barWidth, Vector dataVector)
    {
        //
        // Create the Bar
        //
        Bar bar = createBar(top, top + barWidth - 1, i1, i);
        // No bar means the point lies outside the plot area; nothing is registered or labelled.
        if (bar == null)
            return null;

        //
        // Create the image map areas
        //
        int dataSet;
        DataSet layerData;

        // Segments are registered in list order, and createAreaMap extends each from the extent
        // reached so far on its side, so the order of dataVector decides which segment sits
        // nearest the base.
        for (int k = 0; k < dataVector.size(); ++k)
        {
            BarPosition barPos = (BarPosition)(dataVector.elementAt(k));
            dataSet = barPos.dataSetIndex;
            layerData = getDataSet(dataSet);
            drawArea.setColor(layerData.dataColor, Chart.SameAsMainColor);
            // Each data set's slot for this point receives its own segment area.
            areaMaps[barPos.dataSetIndex][i] = bar.createAreaMap(barPos.offset, layerData.dataColor, layerData.dataColor3);
        }

        //
        // Draw the bar
        //
        layerData = getDataSet(i1);
        drawArea.setColor(layerData.dataColor, Chart.SameAsMainColor);
        // Glare handling in drawBar applies when barGap is TouchBar, or when combineMethod 3 uses
        // a TouchBar overlap.
        bar.finish((Chart.TouchBar == barGap) || ((combineMethod == 3) && (Chart.TouchBar == barOverlap)));

        //
        // Generate the labels
        //
        TextPos dloc;
        // minV and maxV track how far the bar reaches on each side of the base, so each label
        // spans from the end of the previous segment on its side. For base 300 and offsets 250
        // then 200, the second label spans 250 to 200.
        double minV = this.getPrimaryBase();
        double maxV = minV;

        for (int k = 0; k < dataVector.size(); ++k)
        {
            BarPosition barPos = (BarPosition)(dataVector.elementAt(k));

            dataSet = barPos.dataSetIndex;
            layerData = getDataSet(dataSet);
            drawArea.setColor(layerData.dataColor, Chart.SameAsMainColor);
            double boundary = (barPos.offset <= minV) ? minV : maxV;

            minV = Math.min(minV, barPos.offset);
            maxV = Math.max(maxV, barPos.offset);

            DataLabelStyle textBox = findLabelStyle(barPos.dataSetIndex, i);
            // Labels whose font color is Transparent are not drawn.
            if (textBox.fontColor != Chart.Transparent)
            {
                //
                // Labels are skipped for segments smaller than the minimum label size
                //
                int lb = Math.abs((int)barPos.offset - (int)boundary);
                // A segment from 300 to 250 has lb 50 and is labelled when minLabelSize is at most
                // 50.
                boolean displayBoundingLabel = (lb >= minLabelSize);

                if (displayBoundingLabel)
                {
                    // The length becomes a size hint only when no minimum is set; otherwise the
                    // hint stays -1.
                    int hintHeight = (minLabelSize >= 0) ? -1 : lb;
                    int hintWidth = -1;

                    if (inverted)
                    {
                        // The XOR swap moves the hint to the width for horizontal bars, so lb and
                        // -1 trade places.
                        hintHeight ^= hintWidth;
                        hintWidth ^= hintHeight;
                        hintHeight ^= hintWidth;
                    }

                    // The bar decides the final position and may turn the alignment for segments
                    // on the far side of the base.
                    dloc = bar.getLabelPosAt(textBox.alignment, boundary, barPos.offset);
                    // Segment labels are always queued, never drawn immediately.
                    addDelayedLabel(barPos.dataSetIndex, i, barPos.value, textBox, dloc.posX, dloc.posY, dloc.alignment, hintHeight, hintWidth);
                }
            }
        }

        return bar;
    }

    private void layoutStackedBars(int dataSetindex, int endDataSet, int dataGroup, int top, int barWidth)
    {
        //
        // Accumulate the positive and negative values separately
        //
        Vector dataVector = new Vector();
        // Pixel positions, colors and labels use the first data set of the cluster, so every
        // segment lands on that set's y axis.
        DataSet layerData = getDataSet(dataSetindex);

        double positiveValue = 0;
        double negativeValue = 0;

        for (int k = dataSetindex; k < endDataSet; ++k)
        {
            double v = getDataValue(k, dataGroup);
            // Values of NoValue are skipped without breaking the stack.
            if (v == Chart.NoValue)
                continue;

            // Negatives and positives accumulate separately, so values 3, -2 and 4 give segment
            // ends at 3, -2 and 7 and never cancel out.
            if (v < 0)
            {
                negativeValue += v;
                dataVector.add(new BarPosition(v, toPixelY(negativeValue, layerData.useYAxis), k));
            }
            else
            {
                positiveValue += v;
                dataVector.add(new BarPosition(v, toPixelY(positiveValue, layerData.useYAxis), k));
            }
        }

        //
        // The data vector must not be empty
        //
        if (dataVector.size() <= 0)
            return;

        //
        // Layout the bars
        //
        Bar bar = layoutBarGroup(dataSetindex, dataGroup, top, barWidth, dataVector);
        if (bar == null)
            return;

        TextPos dloc;

        //
        // Draw the data labels (if necessary)
        //
        int cluster = getDataSet(dataSetindex).group;
        // With combineMethod 3 and a single group, the total label's style is looked up per data
        // set instead of per group.
        if ((3 == combineMethod) && (dataGroups.size() == 1))
            cluster = dataSetindex;

        drawArea.setColor(layerData.dataColor, Chart.SameAsMainColor);

        // The positive total is labelled when there is one, and also when nothing is negative, so
        // an all-zero stack still gets a 0 label at the base.
        if ((positiveValue > 0) || (negativeValue == 0))
        {
            dloc = bar.getLabelPos(toPixelY(positiveValue, layerData.useYAxis));
            // -group - 2 is always below -1: group 0 gives -2 and group 1 gives -3.
            placeLabel(-getDataSet(dataSetindex).group - 2, -cluster - 2, dataGroup, positiveValue, dloc);
        }

        if (negativeValue < 0)
        {
            dloc = bar.getLabelPos(toPixelY(negativeValue, layerData.useYAxis));
            placeLabel(-getDataSet(dataSetindex).group - 2, -cluster - 2, dataGroup, negativeValue, dloc);
        }
    }

    private void layoutPercentBars(int dataSetindex, int endDataSet, int dataGroup, int top, int barWidth)
    {
        Vector dataVector = new Vector();
        DataSet layerData = getDataSet(dataSetindex);

        // gv is the cluster total; when it is zero or negative it becomes minus the count from
        // countZeroValues, which selects the spacing cases below. Two zero values, for example,
        // give gv -2.
        double gv = sumValues(dataSetindex, endDataSet, dataGroup);
        if (0.0 >= gv)
            gv = -countZeroValues(dataSetindex, endDataSet, dataGroup);

        //
        // Position of each segment as a percentage of the total
        //
        double positiveValue = 0;
        int offsetIndex = 0;
        for (int k = dataSetindex; k < endDataSet; ++k)
        {
            double v = getDataValue(k, dataGroup);
            if (v == Chart.NoValue)
                continue;

            double offset;
            // The k-th value that is not NoValue ends at 100 * k / count: with gv -2 the ends are
            // 50 and 100.
            if (gv < 0)
            {
                offsetIndex++;
                offset = 100.0 * offsetIndex / -gv;
            }
            else if (gv == 0)
                offset = 100.0;
            else
            {
                // A positive total stacks absolute values: 1 and 3 with gv 4 end at 25 and 100
                // percent.
                offset = (positiveValue += Math.abs(v)) / gv * 100.0;
            }

            dataVector.add(new BarPosition(v, toPixelY(offset, layerData.useYAxis), k));
        }

        //
        // The data vector must not be empty
        //
        if (dataVector.size() <= 0)
            return;

        //
        // Layout the bars
        //
        Bar bar = layoutBarGroup(dataSetindex, dataGroup, top, barWidth, dataVector);
        if (bar == null)
            return;

        //
        // Draw the data labels (if necessary)
        //
        drawArea.setColor(layerData.dataColor, Chart.SameAsMainColor);
        // The single label sits at the 100 percent end and shows positiveValue, the running sum,
        // which stays 0 when gv was zero or negative.
        TextPos dloc = bar.getLabelPos(toPixelY(100.0, layerData.useYAxis));
        placeLabel(-getDataSet(dataSetindex).group - 2, dataGroup, positiveValue, dloc);
    }

    private void layoutExtremeBars(int dataSetindex, int endDataSet, int dataGroup, int top, int barWidth)
    {
        //
        // Retrieve and sort the values
        //
        Vector dataVector = new Vector();
        // maxValue and minValue start at 0, so maxDataSet is set only by values of 0 or more (the
        // later one wins a tie) and minDataSet only by negative values.
        double maxValue = 0;
        double minValue = 0;
        int maxDataSet = -1;
        int minDataSet = -1;

        for (int k = dataSetindex; k < endDataSet; ++k)
        {
            double v = getDataValue(k, dataGroup);
            if (v == Chart.NoValue)
                continue;

            if (v >= maxValue)
            {
                maxValue = v;
                maxDataSet = k;
            }

            if (v < minValue)
            {
                minValue = v;
                minDataSet = k;
            }

            // Each value is placed on its own data set's y axis, not on the cluster's first.
            dataVector.add(new BarPosition(v, toPixelY(v, getDataSet(k).useYAxis), k));
        }

        //
        // The data vector must not be empty
        //
        if (dataVector.size() <= 0)
            return;

        //
        // Sort the data vector according to the absolute value
        //
        Collections.sort(dataVector);

        //
        // Layout the bars
        //
        Bar bar = layoutBarGroup(dataSetindex, dataGroup, top, barWidth, dataVector);
        // Values are sorted by magnitude before layoutBarGroup, so 5, -3 and 2 register as 2, -3,
        // 5 and the 5 segment starts where the 2 segment ended.
        if (bar == null)
            return;

        //
        // Draw the data labels (if necessary)
        //
        TextPos dloc;

        // Only the largest non-negative value and the most negative value get labels, each in its
        // own data set's color and on its own axis.
        if (maxDataSet >= 0)
        {
            drawArea.setColor(getDataSet(maxDataSet).dataColor, Chart.SameAsMainColor);
            dloc = bar.getLabelPos(toPixelY(maxValue, getDataSet(maxDataSet).useYAxis));
            placeLabel(-getDataSet(dataSetindex).group - 2, dataGroup, maxValue, dloc);
        }

        if (minDataSet >= 0)
        {
            drawArea.setColor(getDataSet(minDataSet).dataColor, Chart.SameAsMainColor);
            dloc = bar.getLabelPos(toPixelY(minValue, getDataSet(minDataSet).useYAxis));
            placeLabel(-getDataSet(dataSetindex).group - 2, dataGroup, minValue, dloc);
        }
    }

    //
    // This class is used for managing the bars on the chart (for image maps)
    //
    private static class BarAreaMap
    {
        /**
         * The Bar that computes the area; the default constructor leaves it null, which gives no
         * area.
         */
        private Bar bar;

        private int startPos;
        private int endPos;

        /**
         * 1-based registration order within the bar; getAreaPoints compares it with the bar's
         * front segment index.
         */
        private int index;

        BarAreaMap()
        {
            this(null, 0, 0, 0);
        }

        BarAreaMap(Bar bar, int pos1, int pos2, int index)
        {
            this.bar = bar;
            // Stored in increasing order whichever end was passed first.
            startPos = Math.min(pos1, pos2);
            endPos = Math.max(pos1, pos2);
            this.index = index;
        }

        int[] getArea()
        {
            return (bar == null) ? null : bar.getAreaPoints(startPos, endPos, index);
        }
    }

    //
    // Position and alignment of a data label
    //
    private static class TextPos
    {
        int posX;
        int posY;
        int alignment;
        /**
         * Whether the label lies beyond the bar's end; placeLabel uses it to choose between
         * drawing now and queuing.
         */
        boolean outside;

        TextPos(int posX, int posY, int alignment, boolean outside)
        {
            this.posX = posX;
            this.posY = posY;
            this.alignment = alignment;
            this.outside = outside;
        }
    }

    //
    // A segment of a bar for VBar/HBar to draw
    //
    private static class BarSegment implements Comparable
    {
        /**
         * First pixel of the segment, the extent the bar had reached before it was added.
         */
        private int offset;
        /**
         * The other end, the segment's new offset pixel; it is a coordinate, not a length.
         */
        private int newOffset;
        private int color;
        private int borderColor;

        BarSegment(int offset, int newOffset, int color, int borderColor)
        {
            this.offset = offset;
            this.newOffset = newOffset;
            this.color = color;
            this.borderColor = borderColor;
        }

        public int compareTo(Object o)
        {
            BarSegment that = (BarSegment)o;
            // Orders by start plus end, that is by midpoint: segments 250..300 and 200..250
            // compare as 550 and 450.
            int cmpLeft = this.offset + this.newOffset;
            int cmpRight = that.offset + that.newOffset;
            return (cmpLeft < cmpRight) ? -1 : ((cmpLeft > cmpRight) ? 1 : 0);
        }

        static int getStart(BarSegment barSegment)
        {
            return barSegment.offset;
        }

        static int getLength(BarSegment barSegment)
        {
            // Returns the segment's second end coordinate.
            return barSegment.newOffset;
        }

        static int getColor(BarSegment barSegment)
        {
            return barSegment.color;
        }

        static int getBorderColor(BarSegment barSegment)
        {
            return barSegment.borderColor;
        }
    }

    //
    // An abstract class for representing a vertical / horizontal bar
    //
    private abstract static class Bar
    {
        Bar()
        {
        }

        /**
         * Records a segment from the current extent to offset and returns its area handle;
         * segments recorded after finish are not drawn.
         */
        abstract BarAreaMap createAreaMap(double offset, int fillColor, int borderColor);

        /**
         * Draws every recorded segment and the faces between them; isGlareBar keeps some sides of
         * a flat bar from growing.
         */
        abstract void finish(boolean isGlareBar);

        abstract TextPos getLabelPos(double offset);

        abstract TextPos getLabelPosAt(int alignment, double boundary, double offset);

        abstract int[] getAreaPoints(int startPos, int endPos, int index);

        //
        // Number of segments used to approximate half an ellipse
        //
        static int getSegmentCount(int radiusX, int radiusY)
        {
            // The larger radius decides: 60 gives 15 segments, 20 gives 10, 6 gives 6 and 3 gives
            // 4.
            int radius = Math.max(radiusX, radiusY);
            if (radius >= 44)
                return radius / 4;
            else if (radius < 10)
                return Math.max(4, radius);
            else
                return 10;
        }

        static void drawEllipse(DrawArea area, int centerX, int centerY, int radiusX, int radiusY, boolean startInterpolation, int edgeColor,
            int fillColor)
        {
            // A full ellipse uses twice the half-ellipse segment count as vertices.
            int stepAngle = 2 * getSegmentCount(radiusX, radiusY);
            double[] x = new double[stepAngle];
            double[] y = new double[stepAngle];
            for (int i = 0; i < stepAngle; ++i)
            {
                double angle = 2 * Math.PI * i / stepAngle;
                double offx = radiusX * Math.cos(angle);
                double offy = radiusY * Math.sin(angle);
                y[i] = centerY - offy - ((startInterpolation) ? 0 : offx);
                // The ellipse is sheared: with startInterpolation each point's x moves by its y
                // offset, otherwise its y moves up by its x offset.
                x[i] = centerX + offx + ((startInterpolation) ? offy : 0);
            }
            // An edge color of Transparent falls back to the fill color.
            area.polygon(x, y, (edgeColor == Chart.Transparent) ? fillColor : edgeColor, fillColor);
        }
    }

    //
    // This class is used for drawing a vertical bar. An instance of this class represents one Bar.
    //
    private static class VBar extends Bar
    {
        private BarLayer layer;
        private int[] shape;

        /**
         * Pixel x range of the bar.
         */
        private int leftOffset;
        private int rightOffset;

        /**
         * Base pixel position; offsets on either side of it decide label placement and alignment.
         */
        private double currentOffset;

        /**
         * Whether the base sits at the axis maximum; breaks ties when an offset equals the base or
         * an extent.
         */
        private boolean gradientFromTop;
        /**
         * Pixel extents reached so far on the smaller and larger side of the base; both start at
         * the base.
         */
        private double minValue;
        private double maxValue;

        /**
         * Fill and edge of the front segment, whose face finish draws last; -1 until the first
         * segment arrives.
         */
        private int baseColor;
        private int borderColor;
        /**
         * ctr value of that front segment.
         */
        private int index;

        private Vector barSegments = new Vector();

        VBar(BarLayer layer, int[] shape, int leftOffset, int rightOffset, double base, boolean baseAtMax)
        {
            this.layer = layer;
            this.shape = shape;
            this.leftOffset = leftOffset;
            this.rightOffset = rightOffset;
            currentOffset = base;
            gradientFromTop = baseAtMax;
            minValue = base;
            maxValue = base;
            baseColor = -1;
            borderColor = -1;
            index = -1;
            ctr = 0;
        }

        //
        // edges of the bar shape sorted in drawing order, and the lighting parameters
        //
        private long[] sortedKey;
        /**
         * Sign of the shape's signed area; drawBar keeps only edges whose projection runs with it.
         */
        private boolean sortOrder;
        /**
         * Scales side brightness so that an edge along the shape's x axis on the brighter side
         * gets exactly 1.0.
         */
        private double density;
        /**
         * Counts createAreaMap calls and so gives each segment its 1-based index.
         */
        private int ctr;

        int[] getAreaPoints(int startPos, int endPos, int gnum)
        {
            int c2 = layer.margin, c3 = layer.gap;
            // frontLayer marks the segment createAreaMap recorded as the bar's front, which gets
            // the larger outline below.
            boolean frontLayer = gnum == index;
            if ((0 == c2) && (0 == c3))
            {
                //
                // enforce a minimum size for the front segment
                //
                if (frontLayer)
                {
                    int minImageMapSize = BarLayer.getMinImageMapSize(layer);
                    if (endPos - startPos < minImageMapSize)
                    {
                        // Short front areas grow away from the base side: with minimum 5, a
                        // segment 100..102 becomes 100..106 when the base is at the maximum and
                        // 98..102 otherwise.
                        if (gradientFromTop)
                            endPos = startPos + minImageMapSize + 1;
                        else
                            startPos = endPos - minImageMapSize + 1;
                    }
                }

                // Flat layers use a plain rectangle: left, start, right, end.
                return new int[] { leftOffset, startPos, rightOffset, endPos };
            }

            if ((shape != null) && (shape.length >= 6))
            {
                int area2 = 0;
                int len = shape.length / 2;

                // Seeding with the last vertex closes the outline for the signed area sum in the
                // loop.
                int x2Reverse = shape[shape.length - 2];
                int y2Reverse = shape[shape.length - 1];

                //
                // leftmost and rightmost points of the shape
                //
                int pos = Integer.MAX_VALUE;
                int reach = -2147483647;
                int point = -1;
                int extent = -1;

                for (int i = 0; i < len; ++i)
                {
                    int x3 = shape[(i * 2)];
                    int y3 = shape[(i * 2) + 1];

                    //
                    // signed area to find the winding direction
                    //
                    area2 += (x2Reverse * y3) - (y2Reverse * x3);

                    x2Reverse = x3;
                    y2Reverse = y3;

                    // Vertices are ranked by projected x, giving the leftmost and rightmost points
                    // of the outline on screen.
                    int sortable2 = projectX(x3, y3);

                    if (sortable2 < pos)
                    {
                        pos = sortable2;
                        point = i;
                    }

                    if (sortable2 > reach)
                    {
                        reach = sortable2;
                        extent = i;
                    }
                }

                boolean positionsReversed = area2 < 0;
                // Number of edges walked from the leftmost to the rightmost vertex in point order;
                // with reversed winding the walk starts at the rightmost vertex, so it is len
                // minus that count.
                int subframeOffset = (extent - point + len) % len;
                if (positionsReversed)
                    subframeOffset = len - subframeOffset;

                int polarCenter = positionsReversed ? extent : point;

                int[] result;

                if (frontLayer)
                {
                    result = new int[(len * 2) + 4];
                    // len + 2 vertices: one chain from extreme to extreme at endPos, then,
                    // starting again from that far extreme, the remaining chain back to the first
                    // vertex at startPos.
                    for (int i = 0, i5 = len + 1; i <= i5; ++i)
                    {
                        int subAngle = 2 * ((polarCenter + i - ((i <= subframeOffset) ? 0 : 1)) % len);
                        int a1 = shape[subAngle];
                        int b1 = shape[subAngle + 1];

                        result[i * 2] = projectX(a1, b1);
                        // Rows move up by each shape point's depth.
                        result[(i * 2) + 1] = ((i <= subframeOffset) ? endPos : startPos) - depthY(a1, b1);
                    }
                }
                else
                {
                    // Other segments get a band: the same chain at startPos forwards and at endPos
                    // backwards, so the polygon covers that side between the two ends.
                    result = new int[(subframeOffset + 1) * 4];
                    for (int i = 0; i <= subframeOffset; ++i)
                    {
                        int subAngle = 2 * ((polarCenter + i) % len);
                        int a1 = shape[subAngle];
                        int b1 = shape[subAngle + 1];

                        int x4 = projectX(a1, b1);
                        int y5 = depthY(a1, b1);

                        //
                        // Bottom polygon edge
                        //
                        result[i * 2] = x4;
                        result[(i * 2) + 1] = startPos - y5;

                        //
                        // Top polygon edge
                        //
                        result[result.length - 2 - (i * 2)] = x4;
                        result[result.length - 1 - (i * 2)] = endPos - y5;
                    }
                }

                return result;
            }
            else
            {
                //
                // Cylinder outline
                //
                int offx = (rightOffset - leftOffset) / 2;
                // Half the bar width and half the gap give the ellipse radii of the rounded
                // outline.
                int offy = c3 / 2;

                int cx = leftOffset + offx + offy;
                int cy = startPos - offy;
                int height = endPos - startPos;

                // One segment per two pixels of the larger radius, kept within 1..12: radii 20 and
                // 6 give 10.
                int numPol = MathUtil.clamp(1, Math.max(offx, offy) / 2, 12);

                int[] result = new int[(numPol + 1) * 4];

                double rads = Math.atan2(offy, offx);
                for (int i = 0; i <= numPol; ++i)
                {
                    double angle = rads - ((Math.PI * i) / numPol);
                    int x4 = (int)Math.round(offx * Math.cos(angle));
                    int y5 = (int)Math.round(offy * Math.sin(angle));

                    result[i * 2] = cx + x4 + y5;
                    // The front segment takes the opposite half-ellipse at its top, written in
                    // reverse so the outline stays continuous; other segments use the same half at
                    // both ends.
                    if (frontLayer)
                        result[(numPol * 2) - (i * 2) + 1] = cy + y5;
                    else
                        result[(i * 2) + 1] = cy - y5;

                    result[result.length - (i * 2) - 2] = result[(i * 2)];
                    result[result.length - (i * 2) - 1] = cy - y5 + height;
                }

                return result;
            }
        }

        //
        // x coordinate of a shape point
        //
        private int projectX(int shapeX, int shapeY)
        {
            // Maps shape x from -500..500 across the bar and adds margin times depth, rounding to
            // the nearest pixel: left 100, right 200, margin 10 and point (500, 1000) give 100 +
            // 110500 / 1000 = 210.
            return leftOffset + ((rightOffset - leftOffset) * (shapeX + 500) + (layer.margin * shapeY) + 500) / 1000;
        }

        //
        // y depth offset of a shape point
        //
        private int depthY(int shapeX, int shapeY)
        {
            // Depth in pixels, rounded: gap 20 and shape y 1000 give 20; y 0 gives 0.
            return (layer.gap * shapeY + 500) / 1000;
        }

        /**
         * Draws a rounded band: a half-ellipse joined to a copy shifted by depth, filled flat or,
         * for rectangle shapes, lit across its x range, then outlined when the edge color differs
         * from the fill.
         */
        private void drawRoundedTop(int centerX, int centerY, int radiusX, int radiusY, int depth, int edgeColor, int fillColor)
        {
            DrawArea area = layer.drawArea;

            int numPol = getSegmentCount(radiusX, radiusY);
            double[] x3 = new double[(numPol + 1) * 2];
            double[] y3 = new double[(numPol + 1) * 2];
            double rads = Math.atan2(radiusY, radiusX);
            for (int i = 0; i <= numPol; ++i)
            {
                double angle = rads - ((Math.PI * i) / numPol);
                double offx = radiusX * Math.cos(angle);
                double offy = radiusY * Math.sin(angle);

                y3[i] = centerY - offy;
                x3[i] = centerX + offx + offy;
                x3[x3.length - i - 1] = x3[i];
                // The second half of the arrays runs backwards, shifted by depth, so the polygon
                // closes around the band.
                y3[y3.length - i - 1] = y3[i] + depth;
            }

            if (isRectShape(shape))
            {
                int minX = (int)Math.ceil(Math.min(x3[0], x3[numPol]));
                int maxX = (int)Math.floor(Math.max(x3[0], x3[numPol]));

                int lightColor = area.linearLightingColor(getColorCacheOf(layer, radiusX, radiusY), null, fillColor, minX, 0, maxX, 0);
                area.polygon(x3, y3, lightColor, lightColor);
            }
            else
                area.polygon(x3, y3, fillColor, fillColor);

            //
            // outline the curved edges
            //
            if ((edgeColor != Chart.Transparent) && (edgeColor != fillColor))
            {
                // Walks numPol + 2 edges: one full curve plus the two straight joins; a positive
                // depth starts at the shifted curve, otherwise at the first one.
                int i = ((depth > 0) ? (numPol) : (x3.length - 1)), a4 = x3.length;
                for (int i5 = 0; i5 <= numPol + 1; ++i5)
                {
                    int last = i;
                    i = (i + 1) % a4;
                    area.addPathSegment(x3[last], y3[last], x3[i], y3[i], edgeColor, 1);
                }
            }
        }

        /**
         * Draws one segment between barTop and barBottom: a lit or plain rectangle on flat layers,
         * the visible shape sides on polygon 3D layers, or a rounded band otherwise.
         */
        private void drawBar(int barTop, int barBottom, int color, int borderColor, boolean isGlareBar)
        {
            DrawArea drawArea = layer.drawArea;

            int c2 = layer.margin, c3 = layer.gap, bw = layer.borderWidth;
            drawArea.setColor(color, Chart.SameAsMainColor);

            if ((0 == c2) && (0 == c3))
            {
                if (isRectShape(shape))
                {
                    // Rectangle shapes are lit horizontally across the bar from the shared table,
                    // and a Transparent edge falls back to the lit fill.
                    int linearLight = drawArea.linearLightingColor(getColorCacheOf(layer, ((rightOffset - leftOffset) / 2), 0), null, color, leftOffset,
                        0, rightOffset, 0);

                    int linearLight2 = layer.getBarColor(borderColor, linearLight, 1.0);
                    drawArea.rect(leftOffset, barBottom, rightOffset, barTop, (linearLight2 == Chart.Transparent) ? linearLight : linearLight2, linearLight);
                }
                else if (Chart.isBarLighting(bw))
                {
                    int col = getShadedColor(color, 1.0, barTop, barBottom);
                    int linearLight = layer.getBarColor(borderColor, col, 0.75);
                    drawArea.rect(leftOffset, barBottom, rightOffset, barTop, (linearLight == Chart.Transparent) ? col : linearLight, col);
                }
                else
                {
                    int linearLight2 = layer.getBarColor(borderColor, color, 0.75);
                    // When the edge resolves to Transparent and the 0x1000 bit of borderWidth is
                    // set, the rectangle grows by one pixel on every side. The sides of a glare
                    // bar are the exception and stay put.
                    if ((linearLight2 == Chart.Transparent) && (0 != (Math.abs(bw) & 0x1000)))
                    {
                        // Each extra value is +1 or -1 in the direction of its span, so the grown
                        // rectangle expands outwards whichever end is larger.
                        int extraX = (rightOffset - leftOffset) >= 0 ? 1 : -1;
                        int extraY = (barBottom - barTop) >= 0 ? 1 : -1;
                        drawArea.rect(isGlareBar && (extraX >= 0) ? leftOffset : (leftOffset - extraX), barBottom + extraY,
                            isGlareBar && (extraX <= 0) ? rightOffset : (rightOffset + extraX), barTop - extraY, linearLight2, color, bw);
                    }
                    else
                        drawArea.rect(leftOffset, barBottom, rightOffset, barTop, (linearLight2 == Chart.Transparent) ? color : linearLight2, color,
                            bw);
                }
            }
            else
            {
                if ((shape != null) && (shape.length >= 6))
                {
                    if (sortedKey == null)
                    {
                        //
                        // Sort the edges of the shape into drawing order
                        //
                        int area = 0;
                        sortedKey = new long[shape.length / 2];
                        for (int i = 0; i < shape.length; i += 2)
                        {
                            int a1 = shape[(i + shape.length - 2) % shape.length];
                            int b1 = shape[(i + shape.length - 1) % shape.length];
                            int a2 = shape[i];
                            int b2 = shape[i + 1];

                            // Edge keys sort by midpoint: higher shape y first, then by midpoint x
                            // in the direction given by the sign of margin; the edge's start index
                            // goes in the low 16 bits. An edge with midpoint y 500 sorts before
                            // one at y 0.
                            sortedKey[i / 2] = ((65536L - ((b2 + b1) / 2)) << 16) + (((a2 + a1) / 2) * ((c2 >= 0) ? 1 : -1));

                            //
                            // Keep the index of the edge in the low bits
                            //
                            sortedKey[i / 2] = (sortedKey[i / 2] << 16) + i;

                            area += (a1 * b2) - (b1 * a2);
                        }

                        Arrays.sort(sortedKey);

                        // Only the edge start index is kept after sorting.
                        for (int i = 0; i < sortedKey.length; ++i)
                            sortedKey[i] = sortedKey[i] & 0xFFFF;

                        sortOrder = area < 0;

                        // Margin and gap of 10 each give 1 / (0.75 + 10 / 40) = 1.
                        density = 1 / (0.75 + (c3 / Math.sqrt(8.0 * ((c2 * c2) + (c3 * c3)))));
                    }

                    for (int i = 0; i < sortedKey.length; ++i)
                    {
                        int kPos = (int)sortedKey[i];
                        int a1 = shape[(kPos + shape.length - 2) % shape.length];
                        int b1 = shape[(kPos + shape.length - 1) % shape.length];
                        int a2 = shape[kPos];
                        int b2 = shape[kPos + 1];

                        int leftBound = projectX(a1, b1);
                        int rightBound = projectX(a2, b2);

                        //
                        // Only the edges facing the viewer are drawn
                        //
                        if (leftBound == rightBound)
                            continue;
                        // Edges whose projection runs against the winding face away and are
                        // skipped.
                        if (!((rightBound > leftBound) ^ sortOrder))
                            continue;

                        //
                        // Color
                        //
                        double dx = (a2 - a1) / 1000.0;
                        double dy = (b2 - b1) / 1000.0;
                        // Brightness from the edge direction relative to margin and gap: with both
                        // at 10, an edge along +x gives 0.75 plus or minus 0.25, so 1.0 on one
                        // winding and 0.5 on the other.
                        double angle0 = 0.75 + (((dx * c3) - (dy * c2)) * (sortOrder ? -1 : 1) / Math.sqrt(8.0 * ((dx * dx) + (dy * dy)) * ((c2 *
                            c2) + (c3 * c3))));

                        angle0 *= density;

                        int left = depthY(a1, b1);
                        int right = depthY(a2, b2);

                        int y1 = Math.min(barBottom, barTop);
                        int y2 = Math.max(barBottom, barTop);

                        int fillColor;
                        if (Chart.isBarLighting(bw))
                            fillColor = getShadedColor(color, angle0, y1 - left, y2 - left);
                        else
                            fillColor = drawArea.adjustBrightness(color, angle0);

                        int linearLight = layer.getBarColor(borderColor, fillColor, 0.75);

                        // A shape edge with equal y at both ends is drawn as a rectangle. When the
                        // edge color is Transparent, the rectangle reaches one pixel further up.
                        if (b2 == b1)
                            drawArea.rect(leftBound, y1 - left - ((linearLight == Chart.Transparent) ? 1 : 0), rightBound, y2 - right, linearLight,
                                fillColor, Chart.isBarLighting(bw) ? 0 : bw);
                        else
                        {
                            //
                            // Draw the slope
                            //
                            drawArea.surface(leftBound, y1 - left, leftBound, y2 - left - 1, rightBound - leftBound, right - left, fillColor,
                                fillColor);

                            //
                            // Draw lines on the edge
                            //
                            drawArea.line(leftBound, barTop - left, leftBound, barBottom - left, linearLight);
                            // Lines at both ends of the side, then one along its y2 end.
                            drawArea.line(rightBound, barTop - right, rightBound, barBottom - right, linearLight);
                            drawArea.line(leftBound, y2 - left, rightBound, y2 - right, linearLight);
                        }
                    }
                }
                else
                    drawRoundedTop(leftOffset + ((rightOffset - leftOffset) / 2) + (c3 / 2), barBottom - (c3 / 2), ((rightOffset - leftOffset) / 2),
                        c3 / 2, (barTop - barBottom),
                        layer.getBarColor(borderColor, color, isRectShape(shape) ? 1.0 : 0.75), color);
            }
        }

        //
        // Draw the top face of the bar
        //
        private void drawShadow(int symbolPosition, int fillColor, int borderColor)
        {
            // Draws the end face at symbolPosition on 3D layers only: the projected shape polygon
            // or a sheared ellipse for rounded bars; flat layers draw nothing here.
            DrawArea drawArea = layer.drawArea;
            int c2 = layer.margin, c3 = layer.gap, bw = layer.borderWidth;
            if ((0 != c2) || (0 != c3))
            {
                if ((shape != null) && (shape.length >= 6))
                {
                    int[] pivot = new int[shape.length / 2];
                    int[] sym = new int[pivot.length];
                    for (int i = 0; i < pivot.length; ++i)
                    {
                        int a1 = shape[(i * 2)];
                        int b1 = shape[(i * 2) + 1];

                        pivot[i] = projectX(a1, b1);
                        sym[i] = symbolPosition - depthY(a1, b1);
                    }

                    // Without bar lighting the face is darkened to 0.85, or brightened to 1.6 when
                    // bits 18 and 19 of the absolute borderWidth hold 2.
                    int linearLight;
                    if (Chart.isBarLighting(bw))
                        linearLight = getShadedColor(fillColor, -0.85, symbolPosition - c3, symbolPosition);
                    else
                        linearLight = drawArea.adjustBrightness(fillColor, ((Math.abs(bw) >> 16 >> 2 & 3) == 2) ? 1.6 : 0.85);

                    drawArea.polygon(pivot, sym, layer.getBarColor(borderColor, linearLight, 0.75), linearLight);
                    return;
                }

                int offx = (rightOffset - leftOffset) / 2;
                int offy = c3 / 2;
                int shaded = drawArea.adjustBrightness(fillColor, 0.85);
                int edgeColor = layer.getBarColor(borderColor, shaded, isRectShape(shape) ? 1.0 : 0.75);
                // Rounded bars get an ellipse at the segment end with half-width and half-gap
                // radii.
                drawEllipse(drawArea, leftOffset + offx + offy, symbolPosition - offy, offx, offy, true, edgeColor, shaded);
            }
        }

        private int getShadedColor(int color, double angle, int sy1, int sy2)
        {
            return getLightingColor(layer, color, angle, 0, Math.min(sy1, sy2), 0, Math.max(sy1, sy2));
        }

        /**
         * An offset on the larger side of the base puts the label at the maxValue end with
         * alignment 8, marked outside; otherwise it goes at minValue, shifted right by margin and
         * up by gap, with alignment 2.
         */
        TextPos getLabelPos(double newOffset)
        {
            if (isAboveBase(newOffset))
                return new TextPos((leftOffset + rightOffset + 1) / 2, (int)MathUtil.round(maxValue), 8, true);
            else
                return new TextPos(((leftOffset + rightOffset + 1) / 2) + layer.margin, (int)MathUtil.round(minValue - layer.gap), 2,
                    false);
        }

        TextPos getLabelPosAt(int alignment, double boundary, double offset)
        {
            if (alignment < 0)
                alignment = 8;

            // Segments reaching past the base on the larger side, or lying at the base when it is
            // at the maximum, get their alignment turned by StringUtil.rotateDigit.
            if ((boundary > currentOffset) || (offset > currentOffset) ||
                ((boundary == currentOffset) && (offset == currentOffset) && gradientFromTop))
                alignment = StringUtil.rotateDigit(alignment);

            // x is aligned within the bar width, y within the segment's rounded span.
            int x1 = leftOffset + DrawArea.alignOffsetX(rightOffset - leftOffset + 1, alignment);

            double minY = Math.min(boundary, offset);
            double maxY = Math.max(boundary, offset);
            int y1 = (int)Math.round(minY);
            int y2 = (int)Math.round(maxY);
            int y3 = y1 + DrawArea.alignOffsetY(y2 - y1 + 1, alignment);
            return new TextPos(x1, y3, alignment, true);
        }

        BarAreaMap createAreaMap(double offset, int fillColor, int borderColor)
        {
            ++ctr;

            //
            // The segment extends from the previous extent in the same direction to the new offset
            //
            double offset2 = (offset <= minValue) ? minValue : maxValue;

            // For base 300, offset 250 adds 250..300 and sets minValue 250; 200 then adds
            // 200..250; 350 is above minValue and adds 300..350. An offset equal to its side's
            // extent adds no segment but still gets an area handle.
            int a1 = toClampedY(offset);
            int a2 = toClampedY(offset2);

            //
            // Add the segment
            //
            if (offset != offset2)
                barSegments.add(new BarSegment(a2, a1, fillColor, borderColor));
            // The front segment is the first one, then any that reaches a new minimum, or ties it
            // while the base is not at the maximum; its colors and index are kept for the final
            // face.
            if ((baseColor == -1) || ((offset < minValue) || ((offset == minValue) && !gradientFromTop)))
            {
                baseColor = fillColor;
                this.borderColor = borderColor;
                index = ctr;
            }

            if (offset <= minValue)
                minValue = offset;
            else
                maxValue = offset;

            // Returns a handle with this segment's two ends and index.
            return new BarAreaMap(this, a2, a1, ctr);
        }

        void finish(boolean isGlareBar)
        {
            //
            // Sort the segments by position (descending)
            //
            Collections.sort(barSegments);
            // After sorting by midpoint and reversing, segments with larger y come first.
            Collections.reverse(barSegments);

            // ctrTop is the minimum-side extent, where the front face is drawn.
            int ctrTop = toClampedY(minValue);
            // A zero-height flat bar still gets one draw, so its last segment is drawn even though
            // its two ends coincide.
            boolean linkedEdge = (ctrTop == toClampedY(maxValue)) && (0 == layer.margin) && (0 == layer.gap);

            for (int i = 0; i < barSegments.size(); ++i)
            {
                BarSegment segment = (BarSegment)(barSegments.elementAt(i));
                int a1 = BarSegment.getStart(segment);
                int b1 = BarSegment.getLength(segment);
                int a2;

                if ((a1 != b1) || (linkedEdge && (i == (barSegments.size() - 1))))
                    drawBar(BarSegment.getStart(segment), BarSegment.getLength(segment), BarSegment.getColor(segment), BarSegment.getBorderColor(
                        segment), isGlareBar);

                if (i != (barSegments.size() - 1))
                {
                    a2 = BarSegment.getColor((BarSegment)barSegments.get(i + 1));
                    // A segment's face is drawn only when the next segment's color is Transparent.
                    // finish always ends with the front segment's face at ctrTop.
                    if (a2 == Chart.Transparent)
                        drawShadow(Math.min(BarSegment.getStart(segment), BarSegment.getLength(segment)), BarSegment.getColor(segment),
                            BarSegment.getBorderColor(segment));
                }
            }

            drawShadow(ctrTop, baseColor, borderColor);
        }

        private boolean isAboveBase(double offset)
        {
            return (offset > currentOffset) || ((offset == currentOffset) && gradientFromTop);
        }

        /**
         * Clamps pixels to -1 .. height + gap + 1, leaving room for the depth above the draw
         * area's height.
         */
        private int toClampedY(double offsetY)
        {
            return MathUtil.clamp(-1, (int)MathUtil.round(offsetY), layer.drawArea.getHeight() + layer.gap + 1);
        }
    }

    /**
     * One segment for layoutBarGroup: the data value, its pixel offset and the data set it came
     * from.
     */
    private static class BarPosition implements Comparable
    {
        double value;
        double offset;
        int dataSetIndex;

        BarPosition(double value, double offset, int dataSetIndex)
        {
            this.value = value;
            this.offset = offset;
            this.dataSetIndex = dataSetIndex;
        }

        public int compareTo(Object o)
        {
            double abs0 = Math.abs(value);
            double abs1 = Math.abs(((BarPosition)o).value);

            // Orders by magnitude only, so 2 sorts before -3; Collections.sort is stable, so equal
            // magnitudes stay in data set order.
            return (abs0 < abs1) ? -1 : ((abs0 > abs1) ? 1 : 0);
        }
    }

    // This class is used for drawing a horizontal bar. An instance of this class represents one Bar.
    private static class HBar extends Bar
    {
        private BarLayer layer;
        private int[] shape;

        /**
         * Pixel y range of the bar.
         */
        private int topOffset;
        private int bottomOffset;

        private double currentOffset;

        /**
         * Whether the base sits at the axis maximum; breaks ties on the maximum side.
         */
        private boolean gradientFromRight;
        private double maxValue;
        private double minValue;

        /**
         * Fill, edge and index of the front segment, the one whose face finish draws at ctrEnd.
         */
        private int baseColor;
        private int borderColor;
        private int index;

        private Vector barSegments = new Vector();

        HBar(BarLayer layer, int[] shape, int topOffset, int bottomOffset, double base, boolean baseAtMax)
        {
            this.layer = layer;
            this.shape = shape;
            this.topOffset = topOffset;
            this.bottomOffset = bottomOffset;
            currentOffset = base;
            gradientFromRight = baseAtMax;
            minValue = base;
            maxValue = base;
            baseColor = -1;
            borderColor = -1;
            index = -1;
            ctr = 0;
        }

        //
        // edges of the bar shape sorted in drawing order, and the lighting parameters
        //
        private long[] sortedKey;
        private boolean sortOrder;
        private double density;
        private int ctr;

        int[] getAreaPoints(int start, int end, int gnum)
        {
            int c2 = layer.margin, c3 = layer.gap;
            boolean frontLayer = gnum == index;
            if ((0 == c2) && (0 == c3))
            {
                //
                // enforce a minimum size for the front segment
                //
                if (frontLayer)
                {
                    int minImageMapSize = BarLayer.getMinImageMapSize(layer);
                    if (end - start < minImageMapSize)
                    {
                        // Short front areas grow away from the base: with minimum 5, 100..102
                        // becomes 100..106 when the base is at the maximum and 98..102 otherwise.
                        if (gradientFromRight)
                            end = start + minImageMapSize + 1;
                        else
                            start = end - minImageMapSize + 1;
                    }
                }

                // Flat layers use a plain rectangle: start, top, end, bottom.
                return new int[] { start, topOffset, end, bottomOffset };
            }

            if ((shape != null) && (shape.length >= 6))
            {
                int area2 = 0;
                int len = shape.length / 2;

                int x2Reverse = shape[shape.length - 2];
                int y2Reverse = shape[shape.length - 1];

                //
                // topmost and bottommost points of the shape
                //
                int pos = Integer.MAX_VALUE;
                int reach = -2147483647;
                int point = -1;
                int extent = -1;

                for (int i = 0; i < len; ++i)
                {
                    int x3 = shape[(i * 2)];
                    int y3 = shape[(i * 2) + 1];

                    //
                    // signed area to find the winding direction
                    //
                    area2 += (x2Reverse * y3) - (y2Reverse * x3);

                    x2Reverse = x3;
                    y2Reverse = y3;

                    // Vertices are ranked by projected y, giving the topmost and bottommost
                    // points.
                    int sortable2 = projectY(x3, y3);

                    if (sortable2 < pos)
                    {
                        pos = sortable2;
                        point = i;
                    }

                    if (sortable2 > reach)
                    {
                        reach = sortable2;
                        extent = i;
                    }
                }

                boolean positionsReversed = area2 < 0;
                int subframeOffset = (extent - point + len) % len;
                if (positionsReversed)
                    subframeOffset = len - subframeOffset;

                int polarCenter = positionsReversed ? extent : point;

                int[] result;

                if (frontLayer)
                {
                    result = new int[(len * 2) + 4];
                    for (int i = 0, i5 = len + 1; i <= i5; ++i)
                    {
                        int subAngle = 2 * ((polarCenter + i - ((i <= subframeOffset) ? 0 : 1)) % len);
                        int a1 = shape[subAngle];
                        int b1 = shape[subAngle + 1];
                        int x4 = depthX(a1, b1);
                        int y5 = projectY(a1, b1);

                        result[(i * 2) + 1] = y5;
                        // Columns move right by each point's depth; the first chain sits at start,
                        // the remaining one at end.
                        result[i * 2] = ((i <= subframeOffset) ? start : end) + x4;
                    }
                }
                else
                {
                    result = new int[(subframeOffset + 1) * 4];
                    for (int i = 0; i <= subframeOffset; ++i)
                    {
                        int subAngle = 2 * ((polarCenter + i) % len);
                        int a1 = shape[subAngle];
                        int b1 = shape[subAngle + 1];

                        int x4 = depthX(a1, b1);
                        int y5 = projectY(a1, b1);

                        //
                        // Start polygon edge
                        //
                        result[(i * 2) + 1] = y5;
                        result[i * 2] = start + x4;

                        //
                        // End polygon edge
                        //
                        result[result.length - 1 - (i * 2)] = y5;
                        result[result.length - 2 - (i * 2)] = end + x4;
                    }
                }

                return result;
            }
            else
            {
                //
                // Cylinder outline
                //
                int offx = c2 / 2;
                // Radii: half the margin across the depth and half the bar thickness.
                int offy = (bottomOffset - topOffset) / 2;

                int cx = start + offx;
                int cy = bottomOffset - offx - offy;
                int height = end - start;

                int numPol = MathUtil.clamp(1, Math.max(offx, offy) / 2, 12);
                int[] result = new int[(numPol + 1) * 4];

                double rads = Math.atan2(offy, offx);
                for (int i = 0; i <= numPol; ++i)
                {
                    double angle = rads + ((Math.PI * i) / numPol);
                    int x4 = (int)Math.round(offx * Math.cos(angle));
                    int y5 = (int)Math.round(offy * Math.sin(angle));

                    // y is sheared by the x offset; the front segment takes the other half-ellipse
                    // on the end side, stored in reverse, while the start side uses the same half
                    // for every segment.
                    result[(i * 2) + 1] = cy - y5 - x4;

                    if (frontLayer)
                        result[(numPol * 2) - (i * 2)] = cx - x4 + height;
                    else
                        result[(i * 2)] = cx + x4 + height;

                    result[result.length - (i * 2) - 2] = cx + x4;
                    result[result.length - (i * 2) - 1] = result[(i * 2) + 1];
                }

                return result;
            }
        }

        //
        // x depth offset of a shape point
        //
        private int depthX(int shapeX, int shapeY)
        {
            // Depth from shape x: margin 10 and x 500 give 10, x -500 gives 0.
            return (layer.margin * (shapeX + 500) + 500) / 1000;
        }

        //
        // y coordinate of a shape point
        //
        private int projectY(int shapeX, int shapeY)
        {
            // Maps shape y 0..1000 from bottomOffset towards topOffset and lifts the point by gap
            // times its depth: top 100, bottom 140, gap 10 and point (500, 1000) give 140 - 50500
            // / 1000 = 90.
            return bottomOffset - ((bottomOffset - topOffset) * shapeY + layer.gap * (shapeX + 500) + 500) / 1000;
        }

        /**
         * Horizontal counterpart of the rounded band: the half-ellipse is sheared in y, its copy
         * shifted by depth in x, and rectangle shapes are lit across the bar's thickness.
         */
        private void drawRoundedTop(int centerX, int centerY, int radiusX, int radiusY, int depth, int edgeColor, int fillColor)
        {
            DrawArea area = layer.drawArea;

            int numPol = getSegmentCount(radiusX, radiusY);
            double[] x3 = new double[(numPol + 1) * 2];
            double[] y3 = new double[(numPol + 1) * 2];
            double rads = Math.atan2(radiusY, radiusX);
            for (int i = 0; i <= numPol; ++i)
            {
                double angle = rads + ((Math.PI * i) / numPol);
                double offx = radiusX * Math.cos(angle);

                y3[i] = centerY - radiusY * Math.sin(angle) - offx;
                x3[i] = centerX + offx;
                x3[x3.length - i - 1] = x3[i] + depth;
                y3[y3.length - i - 1] = y3[i];
            }

            if (isRectShape(shape))
            {
                int minY = (int)Math.floor(Math.min(y3[0], y3[numPol]));
                int maxY = (int)Math.ceil(Math.max(y3[0], y3[numPol]));

                int lightColor = area.linearLightingColor(getColorCacheOf(layer, radiusY, radiusX), null, fillColor, 0, maxY, 0, minY);
                area.polygon(x3, y3, lightColor, lightColor);
            }
            else
                area.polygon(x3, y3, fillColor, fillColor);

            //
            // outline the curved edges
            //
            if ((edgeColor != Chart.Transparent) && (edgeColor != fillColor))
            {
                // Same outline walk as VBar, with the starting curve chosen the other way round by
                // the sign of depth.
                int i = ((depth > 0) ? (x3.length - 1) : (numPol)), a4 = x3.length;
                for (int i5 = 0; i5 <= numPol + 1; ++i5)
                {
                    int last = i;
                    i = (i + 1) % a4;
                    area.addPathSegment(x3[last], y3[last], x3[i], y3[i], edgeColor, 1);
                }
            }
        }

        /**
         * Horizontal gradient from the larger x to the smaller.
         */
        private int getShadedColor(int color, double angle, int sx1, int sx2)
        {
            return getLightingColor(layer, color, angle, Math.max(sx1, sx2), 0, Math.min(sx1, sx2), 0);
        }

        /**
         * An offset on the larger side of the base puts the label after maxValue plus margin,
         * raised by gap, with alignment 4; otherwise it goes at minValue with alignment 6, marked
         * outside.
         */
        TextPos getLabelPos(double newOffset)
        {
            if (isAboveBase(newOffset))
                return new TextPos((int)MathUtil.round(maxValue + layer.margin), (topOffset + bottomOffset) / 2 - layer.gap, 4,
                    false);
            else
                return new TextPos((int)MathUtil.round(minValue), (topOffset + bottomOffset) / 2, 6, true);
        }

        TextPos getLabelPosAt(int alignment, double boundary, double offset)
        {
            if (alignment < 0)
                alignment = 6;

            // On the smaller side, or at the base when the base is not at the maximum, the
            // alignment is mirrored through StringUtil.mirrorDigit.
            if ((boundary < currentOffset) || (offset < currentOffset) || ((boundary == currentOffset) && (offset == currentOffset) &&
                !gradientFromRight))
                alignment = StringUtil.mirrorDigit(alignment);

            int y1 = topOffset + DrawArea.alignOffsetY(bottomOffset - topOffset + 1, alignment);

            double minX = Math.min(boundary, offset);
            double maxX = Math.max(boundary, offset);
            int x1 = (int)Math.round(minX);
            int x2 = (int)Math.round(maxX);
            int x3 = x1 + DrawArea.alignOffsetX(x2 - x1 + 1, alignment);
            return new TextPos(x3, y1, alignment, true);
        }

        //
        // Draw the end face of the bar
        //
        private void drawShadow(int symbolPosition, int fillColor, int borderColor)
        {
            // Draws the end face at symbolPosition on 3D layers only; without bar lighting the
            // face is darkened to 0.75.
            DrawArea drawArea = layer.drawArea;
            int c2 = layer.margin, c3 = layer.gap, bw = layer.borderWidth;
            if ((0 != c2) || (0 != c3))
            {
                if ((shape != null) && (shape.length >= 6))
                {
                    int[] sym = new int[shape.length / 2];
                    int[] pivot = new int[sym.length];
                    for (int i = 0; i < sym.length; ++i)
                    {
                        int a1 = shape[(i * 2)];
                        int b1 = shape[(i * 2) + 1];

                        sym[i] = symbolPosition + depthX(a1, b1);
                        pivot[i] = projectY(a1, b1);
                    }

                    int linearLight;
                    if (Chart.isBarLighting(bw))
                        linearLight = getShadedColor(fillColor, -0.75, symbolPosition + c2, symbolPosition);
                    else
                        linearLight = drawArea.adjustBrightness(fillColor, 0.75);

                    drawArea.polygon(sym, pivot, layer.getBarColor(borderColor, linearLight, 0.75), linearLight);
                    return;
                }

                int offx = c2 / 2;
                int offy = (bottomOffset - topOffset) / 2;
                int shaded = drawArea.adjustBrightness(fillColor, 0.75);
                int edgeColor = layer.getBarColor(borderColor, shaded, isRectShape(shape) ? 1.0 : 0.75);
                // Ellipse centred half the margin past the end and raised by it, with
                // startInterpolation false so y is sheared.
                drawEllipse(drawArea, symbolPosition + offx, bottomOffset - offy - offx, offx, offy, false, edgeColor, shaded);
            }
        }

        /**
         * Same three cases as VBar.drawBar with the axes swapped; barTop and barBottom are x
         * positions along the bar here.
         */
        private void drawBar(int barTop, int barBottom, int color, int borderColor, boolean isGlareBar)
        {
            DrawArea drawArea = layer.drawArea;

            int c2 = layer.margin, c3 = layer.gap, bw = layer.borderWidth;
            drawArea.setColor(color, Chart.SameAsMainColor);

            if ((0 == c2) && (0 == c3))
            {
                if (isRectShape(shape))
                {
                    // Rectangle shapes are lit vertically across the bar's thickness.
                    int linearLight = drawArea.linearLightingColor(getColorCacheOf(layer, ((bottomOffset - topOffset) / 2), 0), null, color, 0,
                        topOffset, 0, bottomOffset);
                    int linearLight2 = layer.getBarColor(borderColor, linearLight, 1.0);
                    drawArea.rect(barBottom, topOffset, barTop, bottomOffset, (linearLight2 == Chart.Transparent) ? linearLight : linearLight2, linearLight);
                }
                else if (Chart.isBarLighting(bw))
                {
                    int col = getShadedColor(color, 1.0, barTop, barBottom);
                    int linearLight = layer.getBarColor(borderColor, col, 0.75);
                    drawArea.rect(barBottom, topOffset, barTop, bottomOffset, (linearLight == Chart.Transparent) ? col : linearLight, col);
                }
                else
                {
                    int linearLight2 = layer.getBarColor(borderColor, color, 0.75);
                    if ((linearLight2 == Chart.Transparent) && (0 != (Math.abs(bw) & 0x1000)))
                    {
                        // Grows one pixel outward on every side, except the thickness sides of a
                        // glare bar.
                        int extraX = (barBottom - barTop) >= 0 ? 1 : -1;
                        int extraY = (bottomOffset - topOffset) >= 0 ? 1 : -1;
                        drawArea.rect(barTop - extraX, isGlareBar && (extraY <= 0) ? topOffset : (topOffset - extraY), barBottom + extraX,
                            isGlareBar && (extraY >= 0) ? bottomOffset : (bottomOffset + extraY), linearLight2, color, bw);
                    }
                    else
                        drawArea.rect(barTop, topOffset, barBottom, bottomOffset, (linearLight2 == Chart.Transparent) ? color : linearLight2, color,
                            bw);
                }
            }
            else
            {
                if ((shape != null) && (shape.length >= 6))
                {
                    if (sortedKey == null)
                    {
                        //
                        // Sort the edges of the shape into drawing order
                        //
                        int area = 0;
                        sortedKey = new long[shape.length / 2];

                        for (int i = 0; i < shape.length; i += 2)
                        {
                            int a1 = shape[(i + shape.length - 2) % shape.length];
                            int b1 = shape[(i + shape.length - 1) % shape.length];
                            int a2 = shape[i];
                            int b2 = shape[i + 1];

                            // Edges with larger midpoint x, further back in depth, sort first;
                            // ties order by midpoint y in the direction set by the sign of gap.
                            sortedKey[i / 2] = ((65536L - ((a2 + a1) / 2)) << 16) + (((b2 + b1) / 2) * ((c3 >= 0) ? -1 : 1));

                            //
                            // Keep the index of the edge in the low bits
                            //
                            sortedKey[i / 2] = (sortedKey[i / 2] << 16) + i;

                            area += (a1 * b2) - (b1 * a2);
                        }

                        Arrays.sort(sortedKey);
                        for (int i = 0; i < sortedKey.length; ++i)
                            sortedKey[i] = sortedKey[i] & 0xFFFF;

                        sortOrder = area < 0;

                        // Uses margin in the numerator, since depthX takes the depth from margin
                        // here.
                        density = 1 / (0.75 + (c2 / Math.sqrt(8.0 * ((c2 * c2) + (c3 * c3)))));
                    }

                    for (int i = 0; i < sortedKey.length; ++i)
                    {
                        int kPos = (int)sortedKey[i];
                        int a1 = shape[(kPos + shape.length - 2) % shape.length];
                        int b1 = shape[(kPos + shape.length - 1) % shape.length];
                        int a2 = shape[kPos];
                        int b2 = shape[kPos + 1];

                        int topBound = projectY(a1, b1);
                        int bottomBound = projectY(a2, b2);

                        //
                        // Only the edges facing the viewer are drawn
                        //
                        if (topBound == bottomBound)
                            continue;
                        if (!((bottomBound > topBound) ^ sortOrder))
                            continue;

                        //
                        // Color
                        //
                        double dx = (a2 - a1) / 1000.0;
                        double dy = (b2 - b1) / 1000.0;
                        double r2 = (dy + 0.7 * dx) * (sortOrder ? 1 : -1);
                        // Brightness between 0.5 and 1.0: an edge along shape y gets 1.0 on one
                        // winding and 0.5 on the other.
                        double angle0 = 0.5 + (0.5 * Math.max(0.0, r2) / Math.sqrt((dx * dx) + (dy * dy)));

                        int left = depthX(a1, b1);
                        int right = depthX(a2, b2);

                        int y1 = Math.min(barBottom, barTop);
                        int y2 = Math.max(barBottom, barTop);

                        int fillColor;
                        if (Chart.isBarLighting(bw))
                            fillColor = getShadedColor(color, angle0, y1 + left, y2 + left);
                        else
                            fillColor = drawArea.adjustBrightness(color, angle0);

                        int linearLight = layer.getBarColor(borderColor, fillColor, 0.75);

                        // An edge with equal x at both ends is drawn as a rectangle, reaching one
                        // pixel further right when the edge color is Transparent.
                        if (a2 == a1)
                            drawArea.rect(y1 + left, topBound, y2 + left + ((linearLight == Chart.Transparent) ? 1 : 0), bottomBound, linearLight,
                                fillColor, Chart.isBarLighting(bw) ? 0 : bw);
                        else
                        {
                            //
                            // Draw the slope
                            //
                            drawArea.surface(y1 + left + 1, topBound, y2 + left, topBound, right - left, topBound - bottomBound, fillColor,
                                fillColor);

                            //
                            // Draw lines on the edge
                            //
                            drawArea.line(barBottom + left, topBound, barTop + left, topBound, linearLight);
                            drawArea.line(barBottom + right, bottomBound, barTop + right, bottomBound, linearLight);
                            drawArea.line(y1 + left, topBound, y1 + right, bottomBound, linearLight);
                        }
                    }
                }
                else
                {
                    drawRoundedTop(barBottom + c2 / 2, bottomOffset - c2 / 2 - ((bottomOffset - topOffset) / 2), c2 / 2, ((bottomOffset -
                        topOffset) / 2), barTop - barBottom,
                        layer.getBarColor(borderColor, color, isRectShape(shape) ? 1.0 : 0.75), color);
                }
            }
        }

        private boolean isAboveBase(double offset)
        {
            return (offset > currentOffset) || ((offset == currentOffset) && gradientFromRight);
        }

        private int toClampedX(double offsetX)
        {
            // Clamps pixels to -margin - 1 .. width + 1.
            return MathUtil.clamp(-layer.margin - 1, (int)MathUtil.round(offsetX), layer.drawArea.getWidth() + 1);
        }

        /**
         * Mirror of VBar.createAreaMap with the maximum side in front: for base 100, offset 150
         * adds 100..150 and sets maxValue 150, then 40 adds 40..100.
         */
        BarAreaMap createAreaMap(double offset, int fillColor, int borderColor)
        {
            ++ctr;

            //
            // The segment extends from the previous extent in the same direction to the new offset
            //
            double offset2 = (offset >= maxValue) ? maxValue : minValue;

            int a1 = toClampedX(offset);
            int a2 = toClampedX(offset2);

            //
            // Add the segment
            //
            if (offset != offset2)
                barSegments.add(new BarSegment(a2, a1, fillColor, borderColor));

            // Front colors come from the first segment, any that reaches a new maximum, or a tie
            // while the base is at the maximum.
            if ((baseColor == -1) || (offset > maxValue) || ((offset == maxValue) && gradientFromRight))
            {
                baseColor = fillColor;
                this.borderColor = borderColor;
                index = ctr;
            }

            if (offset >= maxValue)
                maxValue = offset;
            else
                minValue = offset;

            return new BarAreaMap(this, a1, a2, ctr);
        }

        void finish(boolean isGlareBar)
        {
            //
            // Sort the segments by position
            //
            Collections.sort(barSegments);

            // Segments stay in ascending midpoint order; faces between them go at each segment's
            // larger end, and the front face at ctrEnd.
            int ctrStart = toClampedX(minValue);
            int ctrEnd = toClampedX(maxValue);
            boolean linkedEdge = ((ctrStart == ctrEnd)) && (0 == layer.margin) && (0 == layer.gap);

            for (int i = 0; i < barSegments.size(); ++i)
            {
                BarSegment segment = (BarSegment)(barSegments.elementAt(i));
                int a1 = BarSegment.getStart(segment);
                int b1 = BarSegment.getLength(segment);
                int a2;

                if ((a1 != b1) || (linkedEdge && (i == (barSegments.size() - 1))))
                {
                    drawBar(BarSegment.getStart(segment), BarSegment.getLength(segment), BarSegment.getColor(segment), BarSegment.getBorderColor(
                        segment), isGlareBar);
                }

                if (i != (barSegments.size() - 1))
                {
                    a2 = BarSegment.getColor((BarSegment)barSegments.get(i + 1));
                    if (a2 == Chart.Transparent)
                        drawShadow(Math.max(BarSegment.getStart(segment), BarSegment.getLength(segment)), BarSegment.getColor(segment),
                            BarSegment.getBorderColor(segment));
                }
            }

            drawShadow(ctrEnd, baseColor, borderColor);
        }

    }

    //
    // KeyIcon that draws a flat bar
    //
    class BarIcon2DCircle extends KeyIcon
    {
        private BarLayer layer;
        private int width;
        private int height;

        private int baseColor;
        /**
         * Edge code as stored on the data set, resolved at draw time through getBarColor.
         */
        private int colorMode;

        BarIcon2DCircle(BarLayer layer, int width, int height, int baseColor, int colorMode)
        {
            this.layer = layer;
            this.width = width;
            this.height = height;
            this.baseColor = baseColor;

            this.colorMode = colorMode;
        }

        int getWidth()
        {
            return width;
        }

        int getHeight()
        {
            return height;
        }

        /**
         * Lights the icon along its width on vertical charts and along its height on horizontal
         * ones, using the layer's shared lighting table.
         */
        void drawAt(DrawArea area, int x, int y)
        {
            //
            // Fill the bar with a linear lighting color
            //
            int src = area.linearLightingColor(getColorCacheOf(layer, layer.inverted ? height : width, 0), null, baseColor, (layer.inverted) ?
                0 : x, (layer.inverted) ? y : 0, (layer.inverted) ? 0 : (x + width - 1), (layer.inverted) ? (y + height - 1) : 0);

            // A Transparent edge falls back to the lit fill, so the border matches the fill.
            int shaded = layer.getBarColor(colorMode, src, 1.0);

            if (shaded == Chart.Transparent)
                shaded = src;

            area.rect(x, y, x + width - 1, y + height - 1, shaded, src);
        }
    }
}
