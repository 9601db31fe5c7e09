package RalriTia;

/// <summary>
/// The XY chart class.
/// </summary>
public class XYChart extends BaseChart{
    private PlotArea plotArea;

    // Data trimming fields used by setTrimData and filterData.
    private int trimStart = 0;
    private int trimCount = Integer.MAX_VALUE;

    /// <summary>
    /// Create a XYChart object of the specified size.
    /// </summary>
    /// <param name="width">Width of the chart in pixels.</param>
    /// <param name="height">Height of the chart in pixels.</param>
    /// <param name="bgColor">Background color (default = 0xffff0000).</param>
    /// <param name="edgeColor">Border color (default = 0xff000000).</param>
    /// <param name="raisedEffect">Raised effect of the background and border (default = 0).</param>
    public XYChart(int width, int height, int bgColor, int edgeColor, int raisedEffect) {
        plotArea = new PlotArea(this, drawArea, formatter);
        setSize(width, height);
        setBackground(bgColor, edgeColor, raisedEffect);
    }

    public XYChart(int width, int height, int bgColor, int edgeColor) {
        this(width, height, bgColor, edgeColor, 0);
    }

    public XYChart(int width, int height, int bgColor) {
        this(width, height, bgColor, 0xff000000, 0);
    }

    public XYChart(int width, int height) {
        this(width, height, 0xffff0000, 0xff000000, 0);
    }

    double getMetric(int metricType) {
        // Metrics in the 0x2xx range belong to the plot area.
        if ((metricType & ~0xff) == 0x200)
            return plotArea.getAnchorCoord(metricType);
        return super.getMetric(metricType);
    }

    /// <summary>
    /// Add an axis at the given direction (left, top, right or bottom) of the plot area.
    /// </summary>
    /// <param name="direction">The axis direction (4 = left, 8 = top, 6 = right, 2 = bottom).</param>
    /// <param name="anchorPos">The offset of the new axis from the plot area.</param>
    /// <returns>The new Axis, or null if the direction is not supported.</returns>
    public Axis addAxis(int direction, int anchorPos) {
        // Only the four direction codes 4, 8, 6 and 2 are accepted; any other value returns null
        // before an axis is added, so the plot area never holds an axis without a direction.
        if ((direction != 4) && (direction != 8) &&
            (direction != 6) && (direction != 2))
            return null;

        Axis axis = plotArea.addAxis();
        axis.setDirection(direction);
        // The offset pushes the axis away from the plot area: left moves it to negative x, right
        // to positive x, top to negative y and bottom to positive y. An anchorPos of 10 on the
        // left gives an offset of (-10, 0).
        switch (direction) {
            case 4:
                axis.setOffset(-anchorPos, 0);
                break;
            case 6:
                axis.setOffset(anchorPos, 0);
                break;
            case 8:
                axis.setOffset(0, -anchorPos);
                break;
            case 2:
                axis.setOffset(0, anchorPos);
                break;
        }
        return axis;
    }

    /// <summary>
    /// Get the primary y-axis of the plot area.
    /// </summary>
    /// <returns>Axis</returns>
    public Axis yAxis() {
        return plotArea.getPrimaryXAxis();
    }

    /// <summary>
    /// Get the secondary y-axis of the plot area.
    /// </summary>
    /// <returns>Axis</returns>
    public Axis yAxis2() {
        return plotArea.getSecondaryXAxis();
    }

    /// <summary>
    /// Synchronize the scale of the secondary y-axis with the primary y-axis.
    /// </summary>
    /// <param name="ratio">The scale ratio (default is 1).</param>
    /// <param name="tickDensity">The offset (default is 0).</param>
    public void syncYAxis(double ratio, double tickDensity) {
        yAxis2().syncAxis(yAxis(), ratio, tickDensity);
    }

    public void syncYAxis(double ratio) {
        syncYAxis(ratio, 0);
    }

    public void syncYAxis() {
        syncYAxis(1, 0);
    }

    /// <summary>
    /// Set the y-axis to be on the right side of the plot area.
    /// </summary>
    public void setYAxisOnRight(boolean b) {
        plotArea.setXAxesSwapped(b);
    }

    public void setYAxisOnRight() {
        setYAxisOnRight(true);
    }

    /// <summary>
    /// Get the primary x-axis of the plot area.
    /// </summary>
    /// <returns>Axis</returns>
    public Axis xAxis() {
        return plotArea.getPrimaryYAxis();
    }

    /// <summary>
    /// Get the secondary x-axis of the plot area.
    /// </summary>
    /// <returns>Axis</returns>
    public Axis xAxis2() {
        return plotArea.getSecondaryYAxis();
    }

    /// <summary>
    /// Set the x-axis to be on the top side of the plot area.
    /// </summary>
    public void setXAxisOnTop(boolean b) {
        plotArea.setYAxesSwapped(b);
    }

    public void setXAxisOnTop() {
        setXAxisOnTop(true);
    }

    /// <summary>
    /// Swap the x and y axis on the chart physical orientation.
    /// </summary>
    public void swapXY(boolean b) {
        plotArea.setHorizontal(b);
    }

    public void swapXY() {
        swapXY(true);
    }

    /// <summary>
    /// Set the position of the x-axis or y-axis (the "origin line") on the plot area.
    /// </summary>
    /// <param name="flags">Flags selecting which axes are placed at the origin (default = 3).</param>
    /// <param name="defOffset">The default axis offset (default = 0).</param>
    public void setAxisAtOrigin(int flags, int defOffset) {
        plotArea.setAxisFlags(flags, defOffset);
    }

    public void setAxisAtOrigin(int flags) {
        setAxisAtOrigin(flags, 0);
    }

    public void setAxisAtOrigin() {
        setAxisAtOrigin(3, 0);
    }

    /// Returns the x coordinate of a given x-axis value.
    /// <param name="x">x-axis value</param>
    /// <returns>The x coordinate in pixels. Returns -2147483647 if the x value is NoValue
    /// (data gap).</returns>
    public int getXCoor(double x) {
        // The value NoValue marks a data gap and maps to -2147483647 instead of a pixel. The
        // comparison is exact, so any other huge value is still converted.
        if (x == Chart.NoValue) return -2147483647;
        // Math.round returns a long, and the cast to int keeps the low 32 bits, so coordinates
        // outside the int range wrap around.
        return (int)Math.round(toXCoor(x));
    }

    /// Returns the y coordinate of a given y-axis value.
    /// <param name="y">y-axis value</param>
    /// <param name="axis">y-axis</param>
    /// <returns>The y coordinate in pixels. Returns -2147483647 if the y value is NoValue
    /// (data gap).</returns>
    public int getYCoor(double y, Axis axis) {
        // Same data-gap rule as getXCoor: an exact NoValue gives -2147483647.
        if (y == Chart.NoValue) return -2147483647;
        return (int)Math.round(toYCoor(y, axis));
    }

    public int getYCoor(double y) {
        return getYCoor(y, null);
    }

    /// Returns the x value of a given x-coordinate.
    /// <param name="x">x-coordinate in pixels.</param>
    /// <returns>The corresponding x-value.</returns>
    public double getXValue(int x) {
        return fromXCoor(x);
    }

    /// Returns the axis value of a given y-coordinate for a given axis.
    /// <param name="y">y-coordinate in pixels.</param>
    /// <param name="axis">axis</param>
    /// <returns>The corresponding axis value</returns>
    public double getYValue(int y, Axis axis) {
        return fromYCoor(y, axis);
    }

    public double getYValue(int y) {
        return getYValue(y, null);
    }

    double toXCoor(double value) { return plotArea.valueToPixel(value); }
    double toYCoor(double value, Axis axis) { return plotArea.valueToPixelOnAxis(value, axis); }
    double fromXCoor(double value) { return plotArea.pixelToValue(value); }
    double fromYCoor(double value, Axis axis) { return plotArea.pixelToValueOnAxis(value, axis); }

    public int xZoneColor(double x, int lowerColor, int upperColor) {
        return zoneColor(null, xAxis(), x, lowerColor, upperColor);
    }

    public int yZoneColor(double y, int lowerColor, int upperColor, Axis yAxis) {
        // A null axis means the primary y-axis.
        return zoneColor(null, (yAxis == null) ? yAxis() : yAxis, y, lowerColor, upperColor);
    }

    public int yZoneColor(double y, int lowerColor, int upperColor) {
        return yZoneColor(y, lowerColor, upperColor, null);
    }

    /**
     * The zone color is registered with the draw area, and the value it returns is the color
     * callers use. The listener, if one is set, is told after registration, so it sees the final
     * result.
     */
    int zoneColor(Layer layer, Axis axis, double v, int lowerColor, int upperColor) {
        AxisPosition calc = new AxisPosition(this, layer, axis, v, lowerColor, upperColor);
        int result = drawArea.resolveColor(calc);
        if (drawArea.canvas != null)
            drawArea.canvas.zoneColorAdded(result, this, layer, axis, v, lowerColor, upperColor);
        return result;
    }

    /// <summary>
    /// Define a rectangular region as the plot area.
    /// </summary>
    /// <param name="x">The x coordinate of the left side of the rectangle.</param>
    /// <param name="y">The y coordinate of the top side of the rectangle.</param>
    /// <param name="width">The width of the rectangle.</param>
    /// <param name="height">The height of the rectangle.</param>
    /// <param name="bgColor">The background color of the rectangle (default = 0xff000000).</param>
    /// <param name="altBgColor">The alternate background color (default = -1).</param>
    /// <param name="edgeColor">The border color of the rectangle (default = -1).</param>
    /// <param name="xGridColor">The first grid color (default = 0xc0c0c0).</param>
    /// <param name="yGridColor">The second grid color (default = 0xff000000).</param>
    /// <returns>A PlotArea object for adding axes and data layers.</returns>
    public PlotArea setPlotArea(int x, int y, int width, int height,
        int bgColor, int altBgColor, int edgeColor, int xGridColor,
        int yGridColor) {
        plotArea.setBounds(x, y, width, height);
        plotArea.setBackground(bgColor, altBgColor, edgeColor);
        plotArea.setGridColor(xGridColor, yGridColor);
        return plotArea;
    }

    public PlotArea setPlotArea(int x, int y, int width, int height,
        int bgColor, int altBgColor, int edgeColor, int xGridColor) {
        return setPlotArea(x, y, width, height, bgColor, altBgColor, edgeColor, xGridColor, 0xff000000);
    }

    public PlotArea setPlotArea(int x, int y, int width, int height,
        int bgColor, int altBgColor, int edgeColor) {
        return setPlotArea(x, y, width, height, bgColor, altBgColor, edgeColor, 0xc0c0c0, 0xff000000);
    }

    public PlotArea setPlotArea(int x, int y, int width, int height,
        int bgColor, int altBgColor) {
        // The grid colors keep the same defaults as the longer overloads: 0xc0c0c0 for the first
        // and 0xff000000 for the second.
        return setPlotArea(x, y, width, height, bgColor, altBgColor, -1, 0xc0c0c0, 0xff000000);
    }

    public PlotArea setPlotArea(int x, int y, int width, int height,
        int bgColor) {
        return setPlotArea(x, y, width, height, bgColor, -1, -1, 0xc0c0c0, 0xff000000);
    }

    public PlotArea setPlotArea(int x, int y, int width, int height) {
        return setPlotArea(x, y, width, height, 0xff000000, -1, -1, 0xc0c0c0, 0xff000000);
    }

    /// <summary>
    /// Get the PlotArea object of the chart.
    /// </summary>
    /// <returns>The PlotArea object.</returns>
    public PlotArea getPlotArea() {
        return plotArea;
    }

    /// <summary>
    /// Fit the plot area into the given rectangle.
    /// </summary>
    /// <param name="plotAreaLeft">The x coordinate of the left side.</param>
    /// <param name="plotAreaTop">The y coordinate of the top side.</param>
    /// <param name="plotAreaRight">The x coordinate of the right side.</param>
    /// <param name="plotAreaBottom">The y coordinate of the bottom side.</param>
    /// <param name="flags">Packing flags (default = 0).</param>
    /// <param name="labelGap">Gap around the labels in pixels (default = 0).</param>
    public void packPlotArea(int plotAreaLeft, int plotAreaTop, int plotAreaRight,
                               int plotAreaBottom, int flags, int labelGap) {
        plotArea.layout(plotAreaLeft, plotAreaTop, plotAreaRight, plotAreaBottom, flags,
            labelGap);
    }

    public void packPlotArea(int plotAreaLeft, int plotAreaTop, int plotAreaRight,
        int plotAreaBottom, int flags) {
        packPlotArea(plotAreaLeft, plotAreaTop, plotAreaRight, plotAreaBottom, flags, 0);
    }

    public void packPlotArea(int plotAreaLeft, int plotAreaTop, int plotAreaRight,
        int plotAreaBottom) {
        packPlotArea(plotAreaLeft, plotAreaTop, plotAreaRight, plotAreaBottom, 0);
    }

    /// <summary>
    /// Set the clipping mode of the data points.
    /// </summary>
    /// <param name="mode">The clipping mode (default = 0).</param>
    public void setClipping(int mode) {
        plotArea.setClipMargin(mode);
    }

    public void setClipping() {
        setClipping(0);
    }

    /// <summary>
    /// Set the range of data used by the chart, so that only part of the data arrays is shown.
    /// Negative values are treated as 0.
    /// </summary>
    /// <param name="startIndex">The array index of the first data point to be displayed.</param>
    /// <param name="noOfPoints">The maximum number of data points to display.</param>
    public void setTrimData(int startIndex, int noOfPoints) {
        // Negative inputs are clamped to 0, so trimStart and trimCount are never negative when
        // filterData runs.
        trimStart = Math.max(0, startIndex);
        trimCount = Math.max(0, noOfPoints);
    }

    public void setTrimData(int startIndex) {
        // Integer.MAX_VALUE as the count means "to the end of the array".
        setTrimData(startIndex, Integer.MAX_VALUE);
    }

    // Helper used to trim data arrays according to trimStart/trimCount.
    // Returns the original array if nothing is trimmed, a trimmed copy otherwise, or null
    // when no data is left.
    protected double[] filterData(double[] data) {
        if (data == null) return null;
        // Example: with 10 elements, trimStart 3 and trimCount 5, available is 7 and maxCount is
        // 5, so elements 3 to 7 are copied. If trimStart is 10 or more, available is 0 or negative
        // and null is returned.
        int available = data.length - trimStart;
        int maxCount = Math.min(available, trimCount);
        if (maxCount <= 0) return null;
        // The array is returned unchanged only when trimStart is 0 and trimCount is at least the
        // length. Any positive trimStart makes maxCount smaller than the length.
        if (maxCount == data.length)
            return data;
        double[] res = new double[maxCount];
        System.arraycopy(data, trimStart, res, 0, maxCount);
        return res;
    }

    /**
     * Same trimming rules as the double[] overload, applied to label arrays.
     */
    protected String[] filterData(String[] data) {
        if (data == null) return null;
        int available = data.length - trimStart;
        int maxCount = Math.min(available, trimCount);
        if (maxCount <= 0) return null;
        if (maxCount == data.length)
            return data;
        String[] res = new String[maxCount];
        System.arraycopy(data, trimStart, res, 0, maxCount);
        return res;
    }

    //
    // Add a data layer to the plot area.
    //
    Layer registerLayer(Layer layer) {
        return plotArea.addLayer(layer);
    }

    //
    // Add a bar layer with one data set to the chart.
    //
    // @param data The data set to be used to create the bar layer.
    // @param color The color of the bars.
    // @param name The name of the data set.
    // @param depth The 3D depth of the bars in pixels.
    // @return A BarLayer object representing the bar layer created.
    //
    public BarLayer addBarLayer(double[] data, int color, String name, int depth) {
        BarLayer layer = addBarLayer(0, depth);
        layer.addDataSet(data, color, name);
        return layer;
    }

    public BarLayer addBarLayer(double[] data, int color, String name) {
        return addBarLayer(data, color, name, 0);
    }

    public BarLayer addBarLayer(double[] data, int color) {
        return addBarLayer(data, color, (String)null, 0);
    }

    public BarLayer addBarLayer(double[] data) {
        return addBarLayer(data, -1, (String)null, 0);
    }

    //
    // Add a bar layer to the chart in which each data point becomes its own data set,
    // with its own color and name.
    //
    // @param data The data values.
    // @param colors The colors of the bars, one per data point. Can be null.
    // @param names The names of the bars, one per data point. Can be null.
    // @param depth The 3D depth of the bars in pixels.
    //
    public BarLayer addBarLayer(double[] data, int[] colors, String[] names,
        int depth) {
        // Each data point becomes its own data set of full length. All positions other than its
        // own hold the gap value NoValue, so every bar is drawn at its own x position with its own
        // color and name. Example: data {5, 7} gives the sets {5, gap} and {gap, 7}.
        BarLayer layer = addBarLayer(0, depth);
        if (data != null) {
            double[] combinedData = new double[data.length];
            int 	 i;
            // Start with every position as a gap. The loop below then sets exactly one real value
            // at a time.
            for (i = 0; i < combinedData.length; ++i)
                combinedData[i] = Chart.NoValue;
            for (i = 0; i < data.length; ++i) {
                combinedData[i] = data[i];
                int color = -1;
                // Missing or short colors and names arrays fall back to -1 and null for the points
                // they do not cover.
                if (colors != null)
                    if (i < colors.length)
                        color = colors[i];
                String name = null;
                if (names != null)
                    if (i < names.length)
                        name = names[i];
                layer.addDataSet(combinedData, color, name);
                // Reset position i to a gap so the next data set contains only its own point.
                combinedData[i] = Chart.NoValue;
            }
        }
        return layer;
    }

    public BarLayer addBarLayer(double[] data, int[] colors, String[] names) {
        return addBarLayer(data, colors, names, 0);
    }

    public BarLayer addBarLayer(double[] data, int[] colors) {
        return addBarLayer(data, colors, (String[])null, 0);
    }

    //
    // Same as addBarLayer with the per data point colors and names.
    //
    public BarLayer addBarLayer3(double[] data, int[] colors, String[] names,
        int depth) {
        return addBarLayer(data, colors, names, depth);
    }

    public BarLayer addBarLayer3(double[] data, int[] colors, String[] names) {
        return addBarLayer(data, colors, names);
    }

    public BarLayer addBarLayer3(double[] data, int[] colors) {
        return addBarLayer(data, colors);
    }

    public BarLayer addBarLayer3(double[] data) {
        return addBarLayer(data, (int[])null);
    }

    /// <summary>
    /// Create an empty bar layer. Data sets can be added with the addDataSet method.
    /// </summary>
    /// <param name="combineMethod">The method used to combine the data sets (default = 3).</param>
    /// <param name="depth">The 3D depth of the bars in pixels (default = 0).</param>
    /// <returns>A BarLayer object representing the bar layer created.</returns>
    public BarLayer addBarLayer(int combineMethod, int depth) {
        BarLayer b = new BarLayer();
        initLayer(b, combineMethod, depth);
        // An indent value of -1 means the indent has not been set. It is turned on only then, so
        // an explicit setting made earlier is kept.
        if (xAxis().getIndent() == -1)
            xAxis().setIndent(true);
        return b;
    }

    public BarLayer addBarLayer(int combineMethod) {
        return addBarLayer(combineMethod, 0);
    }

    public BarLayer addBarLayer() {
        // Bar layers default to combine method 3, while line layers default to 0 and area layers
        // to 1.
        return addBarLayer(3, 0);
    }

    //
    // Same as addBarLayer with the combine method and depth.
    //
    public BarLayer addBarLayer2(int combineMethod, int depth) {
        return addBarLayer(combineMethod, depth);
    }

    public BarLayer addBarLayer2(int combineMethod) {
        return addBarLayer(combineMethod);
    }

    public BarLayer addBarLayer2() {
        return addBarLayer();
    }

    //
    // Add a line layer with one data set to the chart.
    //
    // @param data The data set to be used to create the line layer.
    // @param color The color of the line.
    // @param name The name of the data set.
    // @param depth The 3D depth of the line in pixels.
    // @return A LineLayer object representing the line layer created.
    //
    public LineLayer addLineLayer(double[] data, int color, String name, int depth) {
        LineLayer layer = addLineLayer(0, depth);
        layer.addDataSet(data, color, name);
        return layer;
    }

    public LineLayer addLineLayer(double[] data, int color, String name) {
        return addLineLayer(data, color, name, 0);
    }

    public LineLayer addLineLayer(double[] data, int color) {
        return addLineLayer(data, color, null, 0);
    }

    public LineLayer addLineLayer(double[] data) {
        return addLineLayer(data, -1, null, 0);
    }

    //
    // Create an empty line layer.
    //
    public LineLayer addLineLayer(int combineMethod, int depth) {
        LineLayer b = new LineLayer();
        initLayer(b, combineMethod, depth);
        return b;
    }

    /**
     * The layer is registered with the plot area before its combine method and depth are set.
     */
    void initLayer(Layer b, int combineMethod, int depth) {
        registerLayer(b);
        b.setDataCombineMethod(combineMethod);
        b.set3D(depth);
    }

    public LineLayer addLineLayer(int combineMethod) {
        return addLineLayer(combineMethod, 0);
    }

    public LineLayer addLineLayer() {
        return addLineLayer(0, 0);
    }

    //
    // Same as addLineLayer with the combine method and depth.
    //
    public LineLayer addLineLayer2(int combineMethod, int depth) {
        return addLineLayer(combineMethod, depth);
    }

    public LineLayer addLineLayer2(int combineMethod) {
        return addLineLayer(combineMethod);
    }

    public LineLayer addLineLayer2() {
        return addLineLayer();
    }

    //
    // Add an area layer with one data set to the chart.
    //
    // @param data The data set to be used to create the area layer.
    // @param color The color of the area.
    // @param name The name of the data set.
    // @param depth The 3D depth of the area in pixels.
    // @return An AreaLayer object representing the area layer created.
    //
    public AreaLayer addAreaLayer(double[] data, int color, String name, int depth) {
        AreaLayer layer = addAreaLayer(0, depth);
        layer.addDataSet(data, color, name);
        return layer;
    }

    public AreaLayer addAreaLayer(double[] data, int color, String name) {
        return addAreaLayer(data, color, name, 0);
    }

    public AreaLayer addAreaLayer(double[] data, int color) {
        return addAreaLayer(data, color, null, 0);
    }

    public AreaLayer addAreaLayer(double[] data) {
        return addAreaLayer(data, -1, null, 0);
    }

    //
    // Create an empty area layer.
    //
    public AreaLayer addAreaLayer(int combineMethod, int depth) {
        AreaLayer b = new AreaLayer();
        initLayer(b, combineMethod, depth);
        return b;
    }

    public AreaLayer addAreaLayer(int combineMethod) {
        return addAreaLayer(combineMethod, 0);
    }

    public AreaLayer addAreaLayer() {
        return addAreaLayer(1, 0);
    }

    //
    // Same as addAreaLayer with the combine method and depth.
    //
    public AreaLayer addAreaLayer2(int combineMethod, int depth) {
        return addAreaLayer(combineMethod, depth);
    }

    public AreaLayer addAreaLayer2(int combineMethod) {
        return addAreaLayer(combineMethod);
    }

    public AreaLayer addAreaLayer2() {
        return addAreaLayer();
    }

    //
    // Create an empty high-low-open-close (HLOC) layer.
    //
    public HLOCLayer addHLOCLayer() {
        HLOCLayer b = new HLOCLayer();
        initBoxLayer(b);
        // Plot mode 3 is set for HLOC and candlestick layers.
        plotArea.setAxisStyle(3);
        return b;
    }

    public HLOCLayer addHLOCLayer2() {
        return addHLOCLayer();
    }

    //
    // Add a high-low-open-close (HLOC) layer to the chart.
    //
    // @param high The high values.
    // @param low The low values.
    // @param open The open values. Can be null.
    // @param close The close values. Can be null.
    // @param upColor The color of the up data points.
    // @param downColor The color of the down data points. If -1, upColor is used.
    // @param upDownDefinition The coloring method. If -1, it is 0 when downColor is -1,
    // otherwise 2. If 0, no coloring method is set.
    // @param threshold The threshold passed to the coloring method.
    // @return An HLOCLayer object representing the HLOC layer created.
    //
    public HLOCLayer addHLOCLayer(double[] high, double[] low, double[] open, double[] close,
        int upColor, int downColor, int upDownDefinition, double threshold) {
        // When upDownDefinition is -1, it is derived from downColor: a downColor of -1 gives 0 (no
        // coloring method), and any other downColor gives 2. This must run before downColor is
        // replaced below, which overwrites the -1.
        if (upDownDefinition == -1)
            upDownDefinition = (downColor == -1) ? 0 : 2;
        // A missing down color reuses the up color, so setColorMethod always receives two real
        // colors.
        if (downColor == -1)
            downColor = upColor;
        HLOCLayer b = new HLOCLayer();
        // The four data sets are added in the order high, low, open and close. Null arrays are
        // still passed on, so the indices stay fixed.
        initBoxLayerData(b, high, low, open, close, upColor);
        if (upDownDefinition != 0)
            b.setColorMethod(upDownDefinition, upColor, downColor, threshold);
        plotArea.setAxisStyle(3);
        return b;
    }

    public HLOCLayer addHLOCLayer(double[] high, double[] low, double[] open, double[] close,
        int upColor, int downColor, int upDownDefinition) {
        // -NoValue is passed as the threshold when no threshold is given.
        return addHLOCLayer(high, low, open, close, upColor, downColor, upDownDefinition, -Chart.NoValue);
    }

    public HLOCLayer addHLOCLayer(double[] high, double[] low, double[] open, double[] close,
        int upColor, int downColor) {
        return addHLOCLayer(high, low, open, close, upColor, downColor, -1, -Chart.NoValue);
    }

    public HLOCLayer addHLOCLayer(double[] high, double[] low, double[] open, double[] close,
        int upColor) {
        return addHLOCLayer(high, low, open, close, upColor, -1, -1, -Chart.NoValue);
    }

    public HLOCLayer addHLOCLayer(double[] high, double[] low, double[] open, double[] close) {
        return addHLOCLayer(high, low, open, close, -1);
    }

    public HLOCLayer addHLOCLayer(double[] high, double[] low, double[] open) {
        return addHLOCLayer(high, low, open, (double[])null, -1);
    }

    public HLOCLayer addHLOCLayer(double[] high, double[] low) {
        return addHLOCLayer(high, low, (double[])null, (double[])null, -1);
    }

    //
    // Same as addHLOCLayer with the colors and coloring method.
    //
    public HLOCLayer addHLOCLayer3(double[] high, double[] low, double[] open, double[] close,
        int upColor, int downColor, int upDownDefinition, double threshold) {
        return addHLOCLayer(high, low, open, close, upColor, downColor, upDownDefinition, threshold);
    }

    public HLOCLayer addHLOCLayer3(double[] high, double[] low, double[] open, double[] close,
        int upColor, int downColor, int upDownDefinition) {
        return addHLOCLayer(high, low, open, close, upColor, downColor, upDownDefinition, -Chart.NoValue);
    }

    public HLOCLayer addHLOCLayer3(double[] high, double[] low, double[] open, double[] close,
        int upColor, int downColor) {
        return addHLOCLayer(high, low, open, close, upColor, downColor, -1, -Chart.NoValue);
    }

    /**
     * All box-style layers use combine method 0 and depth 0. They also turn on the x-axis indent,
     * but only when it has not been set.
     */
    private void initBoxLayer(Layer b) {
        initLayer(b, 0, 0);
        if (xAxis().getIndent() == -1)
            xAxis().setIndent(true);
    }

    /**
     * The order of the data sets matters: subclasses read their sets by index 0 to 3.
     */
    private void initBoxLayerData(BaseBoxLayer b, double[] high, double[] low,
        double[] open, double[] close, int color) {
        initBoxLayer(b);
        b.addDataSet(high, color);
        b.addDataSet(low, color);
        b.addDataSet(open, color);
        b.addDataSet(close, color);
    }

    //
    // Add a candlestick layer to the chart.
    //
    // @param high The high values.
    // @param low The low values.
    // @param open The open values.
    // @param close The close values.
    // @param upColor The color of the up data points.
    // @param downColor The color of the down data points.
    // @param edgeColor The edge color of the candlesticks.
    // @return A CandleStickLayer object representing the candlestick layer created.
    //
    public CandleStickLayer addCandleStickLayer(double[] high, double[] low, double[] open,
        double[] close, int upColor, int downColor, int edgeColor) {
        CandleStickLayer b = new CandleStickLayer();
        // All four sets are added with color -1. Sets 0 and 1 are then recolored with the up and
        // down colors.
        initBoxLayerData(b, high, low, open, close, -1);
        b.setDataGap(0.1);
        b.getDataSet(0).setDataColor(upColor, edgeColor);
        b.getDataSet(1).setDataColor(downColor, edgeColor);
        plotArea.setAxisStyle(3);
        return b;
    }

    public CandleStickLayer addCandleStickLayer(double[] high, double[] low, double[] open,
        double[] close, int upColor, int downColor) {
        return addCandleStickLayer(high, low, open, close, upColor, downColor, Chart.LineColor);
    }

    public CandleStickLayer addCandleStickLayer(double[] high, double[] low, double[] open,
        double[] close, int upColor) {
        return addCandleStickLayer(high, low, open, close, upColor, 0, Chart.LineColor);
    }

    public CandleStickLayer addCandleStickLayer(double[] high, double[] low, double[] open,
        double[] close) {
        return addCandleStickLayer(high, low, open, close, 0xffffff, 0, Chart.LineColor);
    }

    //
    // Add a box-whisker layer to the chart.
    //
    // @param top The data set used as the top side of the boxes.
    // @param bottom The data set used as the bottom side of the boxes.
    // @param high The data set used as the upper whiskers.
    // @param low The data set used as the lower whiskers.
    // @param close The data set used as the median lines. Can be null.
    // @param boxColor The color to fill the boxes.
    // @param medianColor The color of the median line.
    // @param edgeColor The color of the edges of the boxes.
    // @return A BoxWhiskerLayer object representing the box-whisker layer created.
    //
    public BoxWhiskerLayer addBoxWhiskerLayer(double[] top, double[] bottom, double[] high,
        double[] low, double[] close, int boxColor, int medianColor, int edgeColor) {
        BoxWhiskerLayer b = new BoxWhiskerLayer();
        // The arguments top, bottom, high and low fill data sets 0 to 3, and close becomes set 4.
        initBoxLayerData(b, top, bottom, high, low, -1);
        b.addDataSet(close);
        b.setDataGap(0.2);
        // Set 0 takes the box fill and edge colors, and set 1 takes the median color.
        b.getDataSet(0).setDataColor(boxColor, edgeColor);
        b.getDataSet(1).setDataColor(medianColor);
        return b;
    }

    public BoxWhiskerLayer addBoxWhiskerLayer(double[] top, double[] bottom, double[] high,
        double[] low, double[] close, int boxColor, int medianColor) {
        return addBoxWhiskerLayer(top, bottom, high, low, close, boxColor, medianColor, -1);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer(double[] top, double[] bottom, double[] high,
        double[] low, double[] close, int boxColor) {
        return addBoxWhiskerLayer(top, bottom, high, low, close, boxColor, Chart.LineColor, -1);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer(double[] top, double[] bottom, double[] high,
        double[] low, double[] close) {
        return addBoxWhiskerLayer(top, bottom, high, low, close, -1, Chart.LineColor, -1);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer(double[] top, double[] bottom, double[] high,
        double[] low) {
        return addBoxWhiskerLayer(top, bottom, high, low, (double[])null, -1, Chart.LineColor, -1);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer(double[] top, double[] bottom, double[] high) {
        return addBoxWhiskerLayer(top, bottom, high, (double[])null, (double[])null, -1, Chart.LineColor, -1);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer(double[] top, double[] bottom) {
        return addBoxWhiskerLayer(top, bottom, (double[])null, (double[])null, (double[])null, -1, Chart.LineColor, -1);
    }

    //
    // Add a box-whisker layer to the chart with a color for each box.
    //
    // @param top The data set used as the top side of the boxes.
    // @param bottom The data set used as the bottom side of the boxes.
    // @param high The data set used as the upper whiskers.
    // @param low The data set used as the lower whiskers.
    // @param close The data set used as the median lines. Can be null.
    // @param boxSet The colors of the boxes. Can be null.
    // @param whiskerBrightness The brightness of the whiskers (default = 0.5).
    // @param names The names of the boxes. Can be null.
    // @return A BoxWhiskerLayer object representing the box-whisker layer created.
    //
    public BoxWhiskerLayer addBoxWhiskerLayer2(double[] top, double[] bottom, double[] high,
        double[] low, double[] close, int[] boxSet, double whiskerBrightness, String[] names)
        throws CloneNotSupportedException {
        BoxWhiskerLayer b = new BoxWhiskerLayer();
        initBoxLayerData(b, top, bottom, high, low, -1);
        b.addDataSet(close);
        b.setDataGap(0.2);
        b.setBoxColors(boxSet, names);
        b.setWhiskerBrightness(whiskerBrightness);
        return b;
    }

    public BoxWhiskerLayer addBoxWhiskerLayer2(double[] top, double[] bottom, double[] high,
        double[] low, double[] close, int[] boxSet, double whiskerBrightness)
        throws CloneNotSupportedException {
        return addBoxWhiskerLayer2(top, bottom, high, low, close, boxSet, whiskerBrightness, (String[])null);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer2(double[] top, double[] bottom, double[] high,
        double[] low, double[] close, int[] boxSet) throws CloneNotSupportedException {
        return addBoxWhiskerLayer2(top, bottom, high, low, close, boxSet, 0.5, null);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer2(double[] top, double[] bottom, double[] high,
        double[] low, double[] close) throws CloneNotSupportedException {
        return addBoxWhiskerLayer2(top, bottom, high, low, close, (int[])null, 0.5, null);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer2(double[] top, double[] bottom, double[] high,
        double[] low) throws CloneNotSupportedException {
        return addBoxWhiskerLayer2(top, bottom, high, low, (double[])null, (int[])null, 0.5, null);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer2(double[] top, double[] bottom, double[] high)
        throws CloneNotSupportedException {
        return addBoxWhiskerLayer2(top, bottom, high, (double[])null, (double[])null, (int[])null, 0.5, null);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer2(double[] top, double[] bottom)
        throws CloneNotSupportedException {
        return addBoxWhiskerLayer2(top, bottom, (double[])null, (double[])null, (double[])null, (int[])null, 0.5, null);
    }

    //
    // Add a box layer to the chart, as a box-whisker layer without whiskers.
    //
    // @param top The data set to be used as the top of the boxes.
    // @param bottom The data set to be used as the bottom of the boxes.
    // @param fillColor The color to fill the boxes.
    // @param name The name of the data set.
    // @return A BoxWhiskerLayer object representing the box layer created.
    //
    public BoxWhiskerLayer addBoxLayer(double[] top, double[] bottom, int fillColor,
        String name) {
        // A box layer is a box-whisker layer with no whiskers or median. The fill color is also
        // used as the median color.
        BoxWhiskerLayer b = addBoxWhiskerLayer(top, bottom, (double[])null, (double[])null,
            (double[])null, fillColor, fillColor, -1);
        b.getDataSet(0).setDataName(name);
        return b;
    }

    public BoxWhiskerLayer addBoxLayer(double[] top, double[] bottom, int fillColor) {
        return addBoxLayer(top, bottom, fillColor, (String)null);
    }

    public BoxWhiskerLayer addBoxLayer(double[] top, double[] bottom) {
        return addBoxLayer(top, bottom, -1, (String)null);
    }

    //
    // Add a scatter layer to the chart. The points are drawn as symbols without lines.
    //
    // @param x The x-values of the points. If null or empty, no x data is set.
    // @param y The y-values of the points.
    // @param name The name of the data set.
    // @param symbol The data point symbol (default = 1).
    // @param size The data point symbol size (default = 5).
    // @param fillColor The fill color of the data point symbol.
    // @param edgeColor The edge color of the data point symbol.
    // @return A ScatterLayer object representing the scatter layer created.
    //
    public ScatterLayer addScatterLayer(double[] x, double[] y, String name,
        int symbol, int size, int fillColor, int edgeColor) {
        ScatterLayer b = new ScatterLayer();
        initLayer(b, 0, 0);
        // A null or empty x array leaves the layer without x data.
        if (!(x == null || x.length == 0))
            b.setXData(x);
        // Plot mode 1 is set for scatter layers.
        plotArea.setAxisStyle(1);
        DataSet d = b.addDataSet(y, fillColor, name);
        d.setDataSymbol(symbol, size, -1, edgeColor);
        // A line width of 0 draws the points as symbols only, with no connecting lines.
        b.setLineWidth(0);
        b.setImageMapWidth(0);
        return b;
    }

    public ScatterLayer addScatterLayer(double[] x, double[] y, String name,
        int symbol, int size, int fillColor) {
        return addScatterLayer(x, y, name, symbol, size, fillColor, -1);
    }

    public ScatterLayer addScatterLayer(double[] x, double[] y, String name,
        int symbol, int size) {
        return addScatterLayer(x, y, name, symbol, size, -1, -1);
    }

    public ScatterLayer addScatterLayer(double[] x, double[] y, String name,
        int symbol) {
        return addScatterLayer(x, y, name, symbol, 5, -1, -1);
    }

    public ScatterLayer addScatterLayer(double[] x, double[] y, String name) {
        return addScatterLayer(x, y, name, 1, 5, -1, -1);
    }

    public ScatterLayer addScatterLayer(double[] x, double[] y) {
        return addScatterLayer(x, y, null, 1, 5, -1, -1);
    }

    //
    // Add a trend layer to the chart.
    //
    // @param data The data set to be used to create the trend layer.
    // @param color The color of the trend layer.
    // @param name The name of the data set.
    // @param depth The 3D depth of the trend layer in pixels.
    // @return A TrendLayer object representing the trend layer created.
    //
    public TrendLayer addTrendLayer(double[] data, int color, String name, int depth) {
        TrendLayer b = new TrendLayer();
        initBoxLayer(b);
        b.addDataSet(data, color, name);
        b.set3D(depth);
        return b;
    }

    public TrendLayer addTrendLayer(double[] data, int color, String name) {
        return addTrendLayer(data, color, name, 0);
    }

    public TrendLayer addTrendLayer(double[] data, int color) {
        return addTrendLayer(data, color, null, 0);
    }

    public TrendLayer addTrendLayer(double[] data) {
        return addTrendLayer(data, -1, null, 0);
    }

    //
    // Add a trend layer to the chart with x-values. The x-values are set only if not null
    // or empty.
    //
    public TrendLayer addTrendLayer(double[] x, double[] y, int color, String name, int depth) {
        TrendLayer b = addTrendLayer(y, color, name, depth);
        // The x values are applied only after the data set has been added by the single-array
        // overload.
        if (!(x == null || x.length <= 0))
            b.setXData(x);
        return b;
    }

    public TrendLayer addTrendLayer(double[] x, double[] y, int color, String name) {
        return addTrendLayer(x, y, color, name, 0);
    }

    public TrendLayer addTrendLayer(double[] x, double[] y, int color) {
        return addTrendLayer(x, y, color, (String)null, 0);
    }

    public TrendLayer addTrendLayer(double[] x, double[] y) {
        return addTrendLayer(x, y, -1, null, 0);
    }

    public TrendLayer addTrendLayer2(double[] x, double[] y, int color, String name, int depth) {
        return addTrendLayer(x, y, color, name, depth);
    }

    public TrendLayer addTrendLayer2(double[] x, double[] y, int color, String name) {
        return addTrendLayer(x, y, color, name);
    }

    public TrendLayer addTrendLayer2(double[] x, double[] y, int color) {
        return addTrendLayer(x, y, color);
    }

    public TrendLayer addTrendLayer2(double[] x, double[] y) {
        return addTrendLayer(x, y);
    }

    //
    // Add a spline curve to the chart.
    //
    // @param data The data set of the spline curve. If null or empty, no data set is added.
    // @param color The color of the spline curve.
    // @param name The name of the data set.
    // @return A SplineLayer object representing the spline curve created.
    //
    public SplineLayer addSplineLayer(double[] data, int color, String name) {
        SplineLayer b = new SplineLayer();
        initBoxLayer(b);
        // With null or empty data the layer is created empty, so data sets can be added to it
        // later.
        if (!(data == null || data.length <= 0))
            b.addDataSet(data, color, name);
        return b;
    }

    public SplineLayer addSplineLayer(double[] data, int color) {
        return addSplineLayer(data, color, (String)null);
    }

    public SplineLayer addSplineLayer(double[] data) {
        return addSplineLayer(data, -1, (String)null);
    }

    public SplineLayer addSplineLayer() {
        return addSplineLayer((double[])null, -1, (String)null);
    }

    //
    // Add a step line curve to the chart.
    //
    // @param data The data set of the step line. If null or empty, no data set is added.
    // @param color The color of the step line.
    // @param name The name of the data set.
    // @return A StepLineLayer object representing the step line created.
    //
    public StepLineLayer addStepLineLayer(double[] data, int color, String name) {
        StepLineLayer b = new StepLineLayer();
        initBoxLayer(b);
        if (!(data == null || data.length <= 0))
            b.addDataSet(data, color, name);
        return b;
    }

    public StepLineLayer addStepLineLayer(double[] data, int color) {
        return addStepLineLayer(data, color, (String)null);
    }

    public StepLineLayer addStepLineLayer(double[] data) {
        return addStepLineLayer(data, -1, (String)null);
    }

    public StepLineLayer addStepLineLayer() {
        return addStepLineLayer((double[])null, -1, (String)null);
    }

    //
    // Add an interline layer to the chart, which fills the region between two lines.
    //
    // @param layer1 The first line.
    // @param layer2 The second line.
    // @param fillColor The fill color.
    // @param lineColor The second fill color (default = -1).
    // @return An InterLineLayer object representing the interline layer created.
    //
    public InterLineLayer addInterLineLayer(LineObj layer1, LineObj layer2, int fillColor, int lineColor) {
        InterLineLayer b = new InterLineLayer(layer1, layer2, fillColor, lineColor);
        initBoxLayer(b);
        return b;
    }

    public InterLineLayer addInterLineLayer(LineObj layer1, LineObj layer2, int fillColor) {
        return addInterLineLayer(layer1, layer2, fillColor, -1);
    }

    //
    // Add a vector layer to the chart.
    //
    // @param x The x-values of the vector origins. If null or empty, no x data is set.
    // @param y The y-values of the vector origins.
    // @param vectorLength The lengths of the vectors.
    // @param angle The directions of the vectors.
    // @param sizeScaleMode The scale mode of the vector lengths (default = 0).
    // @param fillColor The color of the vectors.
    // @param name The name of the data set.
    // @return A VectorLayer object representing the vector layer created.
    //
    public VectorLayer addVectorLayer(double[] x, double[] y, double[] vectorLength, double[] angle, int sizeScaleMode, int fillColor, String name)
        throws CloneNotSupportedException {
        VectorLayer b = new VectorLayer();
        initBoxLayer(b);
        DataSet d = b.addDataSet(y, -1, name);
        // The same color is passed in all four color slots of the data set.
        d.setDataColor(fillColor, fillColor, fillColor, fillColor);
        if (!(x == null || x.length <= 0))
            b.setXData(x);
        b.setVector(vectorLength, angle, sizeScaleMode);
        // Every vector scale mode except 3 switches the plot area to plot mode 2.
        if (sizeScaleMode != 3)
            plotArea.setAxisStyle(2);
        return b;
    }

    public VectorLayer addVectorLayer(double[] x, double[] y, double[] vectorLength,
        double[] angle, int sizeScaleMode, int fillColor) throws CloneNotSupportedException {
        return addVectorLayer(x, y, vectorLength, angle, sizeScaleMode, fillColor, (String)null);
    }

    public VectorLayer addVectorLayer(double[] x, double[] y, double[] vectorLength,
        double[] angle, int sizeScaleMode) throws CloneNotSupportedException {
        return addVectorLayer(x, y, vectorLength, angle, sizeScaleMode, -1, null);
    }

    public VectorLayer addVectorLayer(double[] x, double[] y, double[] vectorLength,
        double[] angle) throws CloneNotSupportedException {
        return addVectorLayer(x, y, vectorLength, angle, 0, -1, null);
    }

    //
    // Add a contour layer to the chart.
    //
    // @param x The x-values.
    // @param y The y-values.
    // @param z The z-values.
    // @return A ContourLayer object representing the contour layer created.
    //
    public ContourLayer addContourLayer(double[] x, double[] y, double[] z) {
        ContourLayer b = new ContourLayer();
        initLayer(b, 0, 0);
        b.addDataSet(y);
        // Unlike the scatter and vector layers, x and z data are always set here, even when they
        // are null or empty.
        b.setXData(x);
        b.setZData(z);
        // Plot mode 4 is set for contour layers.
        plotArea.setAxisStyle(4);
        return b;
    }

    //
    // Lay out the axes of the plot area.
    //
    public void layoutAxes() {
        plotArea.autoScale();
    }

    //
    // Get the data layer at the given index.
    //
    // @param index The layer index.
    // @return The layer at the given index.
    //
    public Layer getLayer(int index) {
        return plotArea.getAddedLayer(index);
    }

    //
    // Get the data layer at the given z order.
    //
    // @param zOrder The z order of the layer.
    // @return The layer at the given z order.
    //
    public Layer getLayerByZ(int zOrder) {
        return plotArea.getLayerFromTop(zOrder);
    }

    //
    // Get the number of data layers in the XYChart object.
    //
    // @return The number of data layers in the XYChart object.
    //
    public int getLayerCount() {
        return plotArea.getLayerCount();
    }

    //
    // Get the x-value of the layers that is nearest to the given x pixel coordinate.
    //
    // @param pixelX The x pixel coordinate to check.
    // @return The nearest x-value, or NoValue if there is none.
    //
    public double getNearestXValue(double pixelX) {
        // NoValue means "no value". It is also the starting gap, so the first layer that returns a
        // value always wins the comparison.
        double nearestXValue = Chart.NoValue;
        double nearestGap = Chart.NoValue;

        xAxis();

        // Layers are read by increasing index until getLayer returns null.
        for (int i = 0;; ++i) {
            Layer layer = getLayer(i);
            if (layer == null)
                break;
            double currentXValue = layer.getNearestXValue(pixelX);
            if (Chart.NoValue != currentXValue) {
                double gap = Math.abs(toXCoor(currentXValue) - pixelX);
                // On a tie the earlier layer is kept, because only a strictly smaller gap replaces
                // the current one.
                if ((Chart.NoValue == nearestGap) || (gap < nearestGap)) {
                    nearestGap = gap;
                    nearestXValue = currentXValue;
                }
            }
        }
        return nearestXValue;
    }

    String buildImageMap(String chartUri, String imageMapUri, String queryFormat, int offsetX, int offsetY) {
        return plotArea.buildImageMap(chartUri, imageMapUri, queryFormat, offsetX, offsetY);
    }

    void buildJsModel(XmlWriter d) {
        // Drawing the plot area must happen between startObject and endObject.
        d.startObject();
        
        // Draw the plot area of the chart
        getPlotArea().writeXml(d);

        d.endObject();
    }

    void layoutElements() {
        plotArea.refreshLayers();
    }

    void layoutPlot() {
        plotArea.refreshLayout();
    }

    //
    // Prepare the plot area and layers for rendering.
    //
    void prepareData() {
        // The plot area is drawn from the back to the front, with the chart's own layers
        // between its passes.
        plotArea.drawBackground();

        // The first pass draws the chart layers with mask 0x1fff. Then the data layers behind the
        // grid are drawn, followed by the grid, the border and the back axes.
        drawLayers(0x1fff);

        plotArea.drawLayers(false);
        plotArea.drawFrame();

        // The second pass draws the chart layers with mask 0xfffe, then the data layers in front
        // of the grid, and last the border, the axis labels and the front axes.
        drawLayers(0xfffe);

        plotArea.drawLayers(true);
        plotArea.drawForeground();
    }
}
