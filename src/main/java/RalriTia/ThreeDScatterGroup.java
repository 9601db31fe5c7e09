package RalriTia;

/**
 * A scatter group in a ThreeDScatterChart
 */
public class ThreeDScatterGroup
{
    private int index = 0;
    String name = null;
    double[] xValues = null;
    double[] yValues = null;
    double[] zValues = null;
    private ShapeDrawer symbol = new ShapeDrawer();
    private ThreeDScatterChart chart = null;
    private int fillColor = 0xff000000;
    private int borderColor = Chart.LineColor;
    private int dropLineColor = 0xff000000;
    private int dropLineWidth = 0;
    private int legendWidth = -1;
    private int legendHeight = -1;
    private int colorIndex = -1;

    ThreeDScatterGroup(ThreeDScatterChart chart, int index, String name) {
        this.chart = chart;
        this.index = index;
        this.name = name;
    }

    void setData(double[] xData, double[] yData, double[] zData)
        throws CloneNotSupportedException
    {
        // The inputs are cloned, so later changes by the caller do not affect the chart.
        xValues = (xData != null) ? MathUtil.replaceNaN(xData.clone(), Chart.NoValue) : null;
        yValues = (yData != null) ? MathUtil.replaceNaN(yData.clone(), Chart.NoValue) : null;
        zValues = (zData != null) ? MathUtil.replaceNaN(zData.clone(), Chart.NoValue) : null;
    }

    void updateLegend() {
        symbol.createBuffer(chart.drawArea);
        // Groups without a name get no legend entry, and a zero icon width or height also hides
        // the entry.
        if ((chart.getLegend() != null) && !MathUtil.isEmpty(name)) {
            int w = legendWidth;
            int h = legendHeight;

            if ((h == 0) || (w == 0)) {
                return;
            }

            if (w < 0) {
            	// A negative width uses the symbol as it is; otherwise the icon is resized, with a
            	// negative height meaning square.
            	chart.getLegend().addItem(getLegendKey(), new ThreeDScatterGroupLegend(this),
                  Chart.Transparent, 0, symbol.getArea());
            }else {
            	chart.getLegend().addItem(getLegendKey(), new ThreeDScatterGroupLegend(this),
                Chart.Transparent, 0, new ResizedSymbol(this, w, (h < 0) ? w : h));
            }
        }
    }

    private void updateColor()
    {
        // colorIndex -1 means the legend color comes from the color axis, not a fixed index.
        int c = colorIndex;
        if (c == -1)
        {
            // Set color parameter based on the z value
            ColorAxis colorAxis = chart.colorAxis();

            double zVal;
            if (colorAxis.isLog())
            {
                double prod = colorAxis.getMaxValue() * colorAxis.getMinValue();
                // On a log axis the midpoint is the geometric mean with the sign of the minimum;
                // if the ends differ in sign, 1 is used.
                zVal = (prod < 0) ? 1 : (Math.sqrt(prod) * MathUtil.sign(colorAxis.getMinValue()));
            }
            else {
            	// On a linear axis the legend color comes from the middle of the axis range.
            	zVal = (colorAxis.getMaxValue() + colorAxis.getMinValue()) / 2.0;
            }
            applyColor(zVal);
        }
        else {
        	chart.drawArea.setColor(c, Chart.SameAsMainColor);
        }
    }

    void drawSymbols() {
        // Set the color
        updateColor();

        // Update the symbol
        symbol.resolveColors(chart.drawArea, fillColor, borderColor == -1 ? Chart.LineColor : borderColor);
    }

    void drawResized(DrawArea d, int x, int y, int w, int h)
    {
        // Set the color
        updateColor();

        // Update the symbol
        symbol.draw(d, x + w / 2, y + h / 2, w, h);
    }

    int[] getBounds(double projectedX2, double projectedY2) {
        int x = (int)Math.round(projectedX2);
        int y = (int)Math.round(projectedY2);
        DrawArea d = symbol.getArea();
        int r1 = d.getWidth();
        int r2 = d.getHeight();
        // The box is centered on the rounded position; odd sizes put the extra pixel on the right
        // and bottom, e.g. width 5 spans x-2 to x+3.
        return new int[] { x - r1 / 2, y - r2 / 2, x + (r1 + 1) / 2, y + (r2 + 1) / 2 };
    }

    private void applyColor(double zVal) {
		chart.drawArea
				.setColor((fillColor != Chart.SameAsMainColor) ? fillColor : chart
						.colorAxis().getColor(zVal), Chart.SameAsMainColor);
    }

    void drawPoint(double projectedX, double projectedY, double zVal) {
        // Set the color
        applyColor(zVal);

        // Draw the symbol
        DrawArea d = symbol.getArea();
		symbol.draw(chart.drawArea, (int) MathUtil.round(projectedX), (int) MathUtil
				.round(projectedY), d.getWidth(), d.getHeight());
    }

    boolean hasDropLine() {
		// A drop line is drawn only when its color differs from 0xff000000 and its width is
		// positive.
		return (dropLineColor != 0xff000000) && (dropLineWidth > 0);
    }

    void drawDropLine(double sx1, double sy1, double sx2, double sy2, double zVal) {
    	// Set the color
        applyColor(zVal);

        // Draw the drop line
        chart.drawArea.line(sx1, sy1, sx2, sy2, dropLineColor, dropLineWidth);
    }

    private int getLegendKey() {
    	// Keys are spaced by 10000 so groups keep their order in the legend.
    	return (index + 1) * 10000;
    }

    private int toLegendColor(int c) {
		return (c == Chart.SameAsMainColor) ? c : -1;
    }

    //
    // Set Data Symbols
    //

    /**
     * Set the shape, size, fill color and edge color of a data symbol.
     * 
     * @param symbol - predefined symbol shape
     * @param size - width and height of the data symbol
     * @param fillColor - color to fill the interior of the symbol
     * @param edgeColor - color to draw the boundary of the symbol
     * @param lineWidth - the line width for drawing the symbol boundary
     */
    public void setDataSymbol(int symbol, int size, int fillColor, int edgeColor,
        int lineWidth)
    {
        // 0xffffffff selects a per-group default color, offset by the group index.
        this.fillColor = (fillColor == 0xffffffff) ? Chart.DataColor + index : fillColor;
        borderColor = edgeColor;
        this.symbol.configure(symbol, size, toLegendColor(fillColor), toLegendColor(edgeColor), lineWidth);
    }

    public void setDataSymbol(int symbol, int size, int fillColor, int edgeColor) {
    	setDataSymbol(symbol, size, fillColor, edgeColor, 1);
    }
    public void setDataSymbol(int symbol, int size, int fillColor) {
    	setDataSymbol(symbol, size, fillColor, 0xffffffff, 1); }
    public void setDataSymbol(int symbol, int size) {
    	setDataSymbol(symbol, size, 0xffffffff, 0xffffffff, 1); }
    public void setDataSymbol(int symbol) {
    	setDataSymbol(symbol, 5, 0xffffffff, 0xffffffff, 1); }

    public void setDataSymbol(String filePath)
    {
        // Image symbols reset the colors to the field defaults.
        fillColor = 0xff000000;
        borderColor = Chart.LineColor;
        symbol.setFilePath(filePath);
    }

    public void setDataSymbol2(String filePath) {
    	setDataSymbol(filePath);
    }

    public void setDataSymbol(DrawArea drawArea)
    {
        fillColor = 0xff000000;
        borderColor = Chart.LineColor;
        symbol.setArea(drawArea);
    }

    public void setDataSymbol3(DrawArea drawArea) {
    	setDataSymbol(drawArea);
    }

    public void setDataSymbol(int[] polygon, int polygonSize, int fillColor, int edgeColor)
    {
        this.fillColor = fillColor;
        borderColor = edgeColor;
        symbol.setPoints(polygon, polygonSize, toLegendColor(fillColor), toLegendColor(edgeColor));
    }

    public void setDataSymbol(int[] polygon, int polygonSize, int fillColor) {
    	setDataSymbol(polygon, polygonSize, fillColor, 0xffffffff); }
    public void setDataSymbol(int[] polygon, int polygonSize) {
    	setDataSymbol(polygon, polygonSize, 0xffffffff, 0xffffffff); }
    public void setDataSymbol(int[] polygon) {
		setDataSymbol(polygon, 11, 0xffffffff, 0xffffffff);
    }

    public void setDataSymbol4(int[] polygon, int side, int fillColor, int edgeColor) {
    	setDataSymbol(polygon, side, fillColor, edgeColor); }
    public void setDataSymbol4(int[] polygon, int side, int fillColor) {
    	setDataSymbol(polygon, side, fillColor); }
    public void setDataSymbol4(int[] polygon, int side) {
    	setDataSymbol(polygon, side); }
    public void setDataSymbol4(int[] polygon) { setDataSymbol(polygon); }

    //
    // Set Drop Line
    //

    /**
     * Set the drop line to follow the group
     * 
     * @param lineColor - the drop line color
     */
    public void setDropLine(int lineColor) {
    	setDropLine(lineColor, 1);
    }

    /**
     * Set the drop line to follow the group
     * 
     * @param lineColor - the drop line color
     * @param lineWidth - the drop line width
     */
    public void setDropLine(int lineColor, int lineWidth)
    {
        dropLineColor = lineColor;
        dropLineWidth = lineWidth;
    }
    public void setDropLine() {
    	// With no arguments, the drop line uses LineColor at width 1.
    	setDropLine(Chart.LineColor, 1); }

    //
    // Set Legend Icon
    //

    /**
     * Sets attributes of the legend icon
     * 
     * @param iconWidth - width of legend icon in pixels
     * @param iconHeight - height of legend icon in pixels
     * @param colorIndex - color index of the data point that is used to paint the legend icon
     */
    public void setLegendIcon(int iconWidth, int iconHeight, int colorIndex)
    {
        legendWidth = iconWidth;
        legendHeight = iconHeight;
        this.colorIndex = colorIndex;
    }

    public void setLegendIcon(int iconWidth, int iconHeight) { setLegendIcon(iconWidth, iconHeight, -1); }

    public void setLegendIcon(int iconWidth) { setLegendIcon(iconWidth, -1, -1); }

    //
    // Legend formatter and legend icon
    //

	private class ThreeDScatterGroupLegend extends LabelFormatter2
	{
		private ThreeDScatterGroup group;

		ThreeDScatterGroupLegend(ThreeDScatterGroup scatterGroup2) {
            this.group = scatterGroup2;
        }

		String formatLabel(String template, int p) {
             return ThreeDScatterGroup.getChart(group).formatLegendText(new TextTemplate(template, p),
                 ThreeDScatterGroup.getIndex(group));
        }
    }

	private class ResizedSymbol extends KeyIcon
	{
		private ThreeDScatterGroup group;
		private int width;
		private int height;

		ResizedSymbol(ThreeDScatterGroup scatterGroup2, int width, int height)
        {
            this.group = scatterGroup2;
            this.width = width;
            this.height = height;
        }

		int getWidth() {
			return width;
		}

		int getHeight() {
			return height;
		}

		void drawAt(DrawArea d, int x, int y) {
			group.drawResized(d, x, y, width, height);
		}
    }

    static ThreeDScatterChart getChart(ThreeDScatterGroup group){ return group.chart; }
    static int getIndex(ThreeDScatterGroup group) { return group.index; }
}
