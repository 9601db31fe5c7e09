package RalriTia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 3D Scatter chart.
 */
public class ThreeDScatterChart extends ThreeDChart
{
    private ArrayList groups = new ArrayList();	// List of ThreeDScatterGroup
    private ZPoint[] points;
    private int pointCount = 0;

    public ThreeDScatterChart(int width, int height, int backgroundColor, int edgeColor, int raisedEffect) {
    	super(width, height, backgroundColor, edgeColor, raisedEffect); }
    public ThreeDScatterChart(int width, int height, int backgroundColor, int edgeColor) {
    	this(width, height, backgroundColor, edgeColor, 0); }
    public ThreeDScatterChart(int width, int height, int backgroundColor) {
    	this(width, height, backgroundColor, Chart.Transparent, 0); }
    public ThreeDScatterChart(int width, int height) {
    	this(width, height, 0xffff0000, Chart.Transparent, 0); }

    /**
     * Add a scatter group into the chart.
     * 
     * @param xData - the x-coordinates of the data points
     * @param yData - the y-coordinates of the data points
     * @param zData - the z-coordinates of the data points
     * @param name - the name of the group (to be shown in the legend)
     * @param symbol - the data symbol
     * @param symbolSize - the size of the data symbol
     * @param fillColor - the color to draw the interior of the data symbol
     * @param edgeColor - the color to draw the boundary of the data symbol
     * 
     * @return a ThreeDScatterGroup object representing the scatter group added.
     * @throws CloneNotSupportedException 
     */
    public ThreeDScatterGroup addScatterGroup(double[] xData, double[] yData, double[] zData,
        String name, int symbol, int symbolSize, int fillColor, int edgeColor)
            throws CloneNotSupportedException {
        ThreeDScatterGroup scatterGroup = new ThreeDScatterGroup(this, groups.size(), name);
        scatterGroup.setDataSymbol(symbol, symbolSize, fillColor, edgeColor);
        scatterGroup.setData(xData, yData, zData);
        groups.add(scatterGroup);
        return scatterGroup;
    }

    public ThreeDScatterGroup addScatterGroup(double[] xData, double[] yData, double[] zData,
        String name, int symbol, int symbolSize, int fillColor) throws CloneNotSupportedException {
        return addScatterGroup(xData, yData, zData, name, symbol, symbolSize,
            fillColor, -1);
    }

    public ThreeDScatterGroup addScatterGroup(double[] xData, double[] yData, double[] zData,
        String name, int symbol, int symbolSize) throws CloneNotSupportedException {
        return addScatterGroup(xData, yData, zData, name, symbol, symbolSize,
            -1, -1);
    }

    public ThreeDScatterGroup addScatterGroup(double[] xData, double[] yData, double[] zData,
        String name, int symbol) throws CloneNotSupportedException {
        return addScatterGroup(xData, yData, zData, name, symbol, 5,
            -1, -1);
    }

    public ThreeDScatterGroup addScatterGroup(double[] xData, double[] yData, double[] zData,
        String name) throws CloneNotSupportedException {
        return addScatterGroup(xData, yData, zData, name, Chart.CircleSymbol, 5,
            -1, -1);
    }

    public ThreeDScatterGroup addScatterGroup(double[] xData, double[] yData, double[] zData)
            throws CloneNotSupportedException {
        return addScatterGroup(xData, yData, zData, null, Chart.CircleSymbol, 5,
            -1, -1);
    }

    //
    // Add the legend entries of the groups
    //
    void layoutElements() {
        //make sure groups have symbols for use in the legend
        for(int i = 0; i < groups.size(); ++i) {
        	((ThreeDScatterGroup)groups.get(i)).updateLegend();
        }
    }

    //
    // Set up the axis scales from the data
    //
    void drawChart() {
        double xMin = Chart.NoValue;
        double xMax = -Chart.NoValue;
        double yMin = Chart.NoValue;
        double yMax = -Chart.NoValue;
        double zMin = Chart.NoValue;
        double zMax = -Chart.NoValue;

        // Find the data range of each data group
        for (int i = 0; i < groups.size(); ++i) {
            ThreeDScatterGroup dataGroup = (ThreeDScatterGroup)groups.get(i);
            // These are counts of data items, held as doubles so the ratio below is a floating
            // division.
            double countX = MathUtil.lengthOf(dataGroup.xValues);
            double countY = MathUtil.lengthOf(dataGroup.yValues);
            double countZ = MathUtil.lengthOf(dataGroup.zValues);

            // Find cutoff min and max
            if (countX > 0)
            {
                xMin = Math.min(xMin, ArrayMath.minOf(dataGroup.xValues));
                xMax = Math.max(xMax, ArrayMath.maxOf(dataGroup.xValues));
            }
            else if ((countY > 0) && (countZ >= countY))
            {
                xMin = Math.min(xMin, 0);
                // With no x data, x becomes an index from 0 to columns-1, e.g. 12 z values over 3
                // y values gives 0 to 3.
                xMax = Math.max(xMax, (countZ / countY - 1));
            }

            if (countY > 0)
            {
                yMin = Math.min(yMin, ArrayMath.minOf(dataGroup.yValues));
                yMax = Math.max(yMax, ArrayMath.maxOf(dataGroup.yValues));
            }
            else if ((countX > 0) && (countZ >= countX))
            {
                yMin = Math.min(yMin, 0);
                // With no y data, y is the row index, found the same way from the z count over the
                // x count.
                yMax = Math.max(yMax, (countZ / countX - 1));
            }

            zMin = Math.min(zMin, ArrayMath.minOf(dataGroup.zValues));
            zMax = Math.max(zMax, ArrayMath.maxOf(dataGroup.zValues));
        }

        // Prepare the axis for drawing
        xAxis().updateAutoScale(xMin, xMax);
        // Axis scales must be set before syncTicksFromParent() runs and before points are placed
        // by value.
        yAxis().updateAutoScale(yMin, yMax);
        zAxis().updateAutoScale(zMin, zMax);

        // The color axis has same scale as z-axis
        colorAxis().updateAutoScale(zMin, zMax);

        xAxis().syncTicksFromParent();
        yAxis().syncTicksFromParent();
        // Symbols are set up only after the axes are finalized.
        zAxis().syncTicksFromParent();

        // Draw the symbols
        for (int i = 0; i < groups.size(); ++i) {
        	((ThreeDScatterGroup)groups.get(i)).drawSymbols();
        }
    }

    //
    // Point object that supports sorting and transformation into 3D
    //
    private class ZPoint extends Scene3D.Point3D implements Comparable
    {
        int dataSetNo;
        int dataItem;
        double xValue;
        double yValue;
        double zValue;
        Scene3D.Point3D point3D;
        int order;

        ZPoint(int dataSetNo, int dataItem, double xValue, double yValue, double zValue, double x,
            double y, double z, Scene3D.Point3D point3D) {
			super(x, y, z);
            this.dataSetNo = dataSetNo;
            this.dataItem = dataItem;
            this.xValue = xValue;
            this.yValue = yValue;
            this.zValue = zValue;
            this.point3D = point3D;
        }

        /**
         * Compare method for ordering the points.
         */
        public int compareTo(Object obj) {
            // This is simply comparing the z-value
            double compare = ((ZPoint)obj).k;
            // Points are ordered by transformed depth k so nearer ones draw on top; dataItem
            // breaks ties so the order is stable.
            if (this.k < compare) {
            	return -1;
            }
            if (this.k > compare) {
            	return 1;
            }

            // Use data item as the secondary criteria in case of a tie in z
            int compare2 = ((ZPoint)obj).dataItem;
            if (this.dataItem < compare2) {
            	return -1;
            }
            if (this.dataItem > compare2) {
            	return 1;
            }
            return 0;
        }
    }

    //
    // Base point order object for the drop lines
    //
    private class BasePointOrder implements Comparator
    {
        // Sort by base point z-value, and use data item as the secondary criteria in case of a tie
        public int compare(Object a, Object b)
        {
            // Same ordering as compareTo, but on the base point's depth.
            double z1 = ((ZPoint)a).point3D.k;
            double z2 = ((ZPoint)b).point3D.k;
            if (z1 < z2) {
            	return -1;
            }
            if (z1 > z2) {
            	return 1;
            }

            int n1 = ((ZPoint)a).dataItem;
            int n2 = ((ZPoint)b).dataItem;
            if (n1 < n2) {
            	return -1;
            }
            if (n1 > n2) {
            	return 1;
            }
            return 0;
        }
    }

    //
    // Collect the in-range points of a data set
    //
    private void plotPoints(int dataSetNo, double[] xData, double[] yData, double[] zData, int plane)
    {
        int radioX = MathUtil.lengthOf(xData);
        int radioY = MathUtil.lengthOf(yData);
        int countZ = MathUtil.lengthOf(zData);
        // Treat the data as a scatter list when the x and y counts multiply to more than z values;
        // otherwise z is a row-major grid of radioY rows by radioX columns. The long cast keeps
        // the product from overflowing int.
        boolean isGrid = (long)radioX * radioY > countZ;

        int count;
        if (!isGrid)
        {
            if ((radioX == 0) && (radioY != 0)) {
            	// With only y given, the grid width is inferred from z, e.g. 12 z values and 3 y
            	// values give 4 columns.
            	radioX = (countZ / radioY);
            }
            if ((radioY == 0) && (radioX != 0)) {
            	radioY = (countZ / radioX);
            }
            count = radioX * radioY;
        }
        else {
        	// Scatter mode uses only the index range every array covers, so a short array trims
        	// the point count.
        	count = Math.min(countZ, Math.min(radioX, radioY));
        }

        // No data
        if (count <= 0) {
        	return;
        }

        // Find the cutoff range, so off-range points can be ignored.
        double minX = xAxis().getMinValue();
        double maxX = xAxis().getMaxValue();
        double minY = yAxis().getMinValue();
        double maxY = yAxis().getMaxValue();
        double minZ = zAxis().getMinValue();
        double maxZ = zAxis().getMaxValue();

        // Plot the points
        if (isGrid)
        {
            for (int i = 0; i < count; ++i)
            {
                // Data within range
                double xValue = xData[i];
                // Points outside the axis range, with a small tolerance, or marked NoValue are
                // skipped, so pointCount can end up below the array size.
                if ((xValue != Chart.NoValue) && MathUtil.isBetween(minX, xValue, maxX, 0.0001)) {
                    double yValue = yData[i];
                    if ((yValue != Chart.NoValue) && MathUtil.isBetween(minY, yValue, maxY, 0.0001)) {
                        double zValue = zData[i];
                        if ((zValue != Chart.NoValue) && MathUtil.isBetween(minZ, zValue, maxZ, 0.0001))
                            addPoint(dataSetNo, i, xValue, yValue, zValue, plane);
                    }
                }
            }
        }
        else
        {
            for (int j = 0; j < radioY; ++j)
            {
                // These values are pre-calculated for performance optimization
                int startOfRow = j * radioX;
                // Fetch the row's y once and reuse it for every column in that row.
                double yValue = MathUtil.valueAt(yData, j, j);
                if ((yValue != Chart.NoValue) && MathUtil.isBetween(minY, yValue, maxY, 0.0001)) {
                    for (int k = 0; k < radioX; ++k) {
                        double xValue = MathUtil.valueAt(xData, k, k);
                        if ((xValue != Chart.NoValue) && MathUtil.isBetween(minX, xValue, maxX, 0.0001)) {
                            // The z value comes from row-major order, so its index is row times
                            // width plus column.
                            double zValue = zData[startOfRow + k];
                            if ((zValue != Chart.NoValue) && MathUtil.isBetween(minZ, zValue, maxZ, 0.0001))
                                addPoint(dataSetNo, startOfRow + k, xValue, yValue, zValue, plane);
                        }
                    }
                }
            }
        }
    }

    //
    // Add a point to the plot point list
    //
    private void addPoint(int dataSetNo, int i, double xValue, double yValue, double zValue, int plane) {
        // 3D coordinate of point
        double x = xAxis().valueToPosition(xValue);
        // The y value is flipped against zLength so larger values sit higher; the y and z
        // positions are then swapped when the ZPoint is built.
        double y = zLength - yAxis().valueToPosition(yValue);
        double z = zAxis().valueToPosition(zValue);

        Scene3D.Point3D basePoint3D = null;
        if (plane >= 0) {
        	// The base point lies on the floor plane; plane parity picks either depth 0 or depth
        	// yLength.
        	basePoint3D = this.projection.transformPoint(new Scene3D.Point3D(x, (plane % 2) * this.yLength,	y));
        }
        // The points array is sized in drawData() from the z counts, so each data item adds at
        // most one point.
        points[pointCount++] = (ZPoint)projection.transformPoint(new ZPoint(dataSetNo,
            i, xValue, yValue, zValue, x, z, y, basePoint3D));
    }

    //
    // Draw the points and drop lines
    //
    void drawData(int plane) {
        // See if we need drop lines
    	boolean hasDropLine = false;
        // This local count only sizes the array; the field pointCount counts the points actually
        // added.
        int pointCount = 0;
        for (int i = 0; i < groups.size(); ++i) {
            ThreeDScatterGroup scatterGroup = (ThreeDScatterGroup)groups.get(i);
            hasDropLine = hasDropLine || scatterGroup.hasDropLine();
            pointCount += MathUtil.lengthOf(scatterGroup.zValues);
        }

        // Get all points, and transform to 3D.
        points = new ZPoint[pointCount];
        this.pointCount = 0;

        for (int i = 0; i < groups.size(); ++i) {
            ThreeDScatterGroup dataSet = (ThreeDScatterGroup)groups.get(i);
            // Base points are computed only when some group has drop lines; otherwise plane -1
            // leaves them null.
            plotPoints(i, dataSet.xValues, dataSet.yValues, dataSet.zValues, hasDropLine ? plane :
                -1);
        }

        // Sort the points in z-order
        Arrays.sort(points, 0, this.pointCount);

        // Sort the array containing the base points in z-order
        ZPoint[] basePoints = null;
        boolean[] baseClipMask = null;
        if (hasDropLine) {
            basePoints = new ZPoint[this.pointCount];
            for (int i = 0; i < this.pointCount; ++i) {
            	basePoints[i] = points[i];
            }

            // This second sort orders points by base-point depth, so drop lines can be drawn in
            // their own depth order.
            Arrays.sort(basePoints, new BasePointOrder());

            // Record the base point order for drawing of the drop lines.
            for (int i = 0; i < this.pointCount; ++i) {
            	// order is the point's rank in base-point depth order, used below to interleave
            	// drop lines with points.
            	basePoints[i].order = i;
            }
        }

        // Draw the points in sorted order
        int baseIndex = 0;
        for (int i = 0; i < this.pointCount; ++i)
        {
            // Draw the drop lines before the point.
            if (basePoints != null) {
                int index = points[i].order;
                // Before drawing a point, draw every drop line whose base lies no deeper than it,
                // so each line is drawn exactly once.
                for (int j = baseIndex; j <= index; ++j)
                {
                    ZPoint point = basePoints[j];
                    ThreeDScatterGroup scatterGroup = (ThreeDScatterGroup)groups.get(point.dataSetNo);
                    if (scatterGroup.hasDropLine())
                    {
                        double x1 = projection.projectX(point.point3D.i);
                        double y1 = projection.projectY(point.point3D.j);
                        double x2 = projection.projectX(point.i);
                        double y2 = projection.projectY(point.j);
                        scatterGroup.drawDropLine(x2, y2, x1, y1, point.zValue);
                    }
                }
                // Keep baseIndex increasing so a drop line drawn earlier is not drawn again.
                baseIndex = Math.max(baseIndex, index + 1);
            }

            // Draw the point
            ZPoint point = points[i];
            double x = projection.projectX(point.i);
            double y = projection.projectY(point.j);
            ((ThreeDScatterGroup)groups.get(point.dataSetNo)).drawPoint(x, y, point.zValue);
        }
    }

    //
    // Default image map template
    //
    private String initBackground()
    {
		return "x={x}&y={y}&z={z}&" + "dataSet={dataSet}&" +
            "dataSetName={name}";
    }

    //
    // Build an image map for the data points
    //
    String buildImageMap(String toolTip, String href, String hrefTarget, int shape, int ptWidth) {
		// Disabled if tooltip is "{disable}"
		if ((toolTip != null) && toolTip.equals("{disable}")) {
			return null;
		}

		// Use the default template for the href
		href = StringUtil.replaceDefaultParam(href, initBackground());

		// The literal "{none}" becomes an empty string.
		toolTip = StringUtil.replaceAllOccurrences(toolTip, "{none}", "");
		href = StringUtil.replaceAllOccurrences(href, "{none}", "");
		hrefTarget = StringUtil.replaceAllOccurrences(hrefTarget, "{none}", "");

		// Combine the tooltip and href
		String commonText = StringUtil.addQueryParam(toolTip, href);

		// Initialize the text template object
		StringBuffer buffer = new StringBuffer();
		TextTemplate tt = new TextTemplate(null, 0);

		// Iterate each point
		for (int i = pointCount - 1; i >= 0; --i) {
			ZPoint point = points[i];

			// Get the bounds and append to the imagemap buffer
			int[] bounds = ((ThreeDScatterGroup) groups.get(point.dataSetNo))
					.getBounds(projection.projectX(point.i), projection
							.projectY(point.j));
			// Points whose group gives no bounds are left out of the map.
			if (bounds != null) {
				StringUtil.appendAreaElement(buffer, bounds, shape, ptWidth, expandLabel(tt,
						commonText, point, 2), expandLabel(tt, hrefTarget,
						point, 1));
			}
		}
		return buffer.toString();
	}

    //
    // Expand a label for image map or data label
    //
	private String expandLabel(TextTemplate tt, String tt2, ZPoint point, int p) {
		tt.setTemplate(tt2, p);
		return expandTemplate(tt, point);
	}

    //
    // Expand a legend key label
    //
	String formatLegendText(TextTemplate tt, int no) {
		// A dummy point carries only the group number, so legend text can expand group-level
		// tokens.
		return expandTemplate(tt, new ZPoint(no, 0, 0, 0, 0, 0, 0, 0, null));
	}

    //
    // Expand an href or tooltip template
    //
	private String expandTemplate(TextTemplate tt, ZPoint point) {
		// Parse and process each token in the template
		for (;;) {
			// Process the format token, until no more tokens can be found
			String token = tt.parseTag();
			if (token == null) {
				break;
			}
			replaceToken(tt, point, token);
		}

		// Substitute the parsed tokens with the corresponding text values
		return tt.substitute(formatter);
	}

    //
    // Replace a tooltip token with text (helper method of expandTemplate)
    //
	private void replaceToken(TextTemplate tt, ZPoint point, String token) {
		if (token == null) {
			return;
		}

		// Handle token specific to vertex
		if (point != null) {
			// Field names are checked in turn; the first match wins.
			if (replaceNumberToken(tt, token, "z", point.zValue)) {
				return;
			}
			if (replaceNumberToken(tt, token, "x", point.xValue)) {
				return;
			}
			if (replaceNumberToken(tt, token, "y", point.yValue)) {
				return;
			}

			if (replaceAxisToken(tt, token, "xLabel", xAxis(), point.xValue)) {
				return;
			}
			if (replaceAxisToken(tt, token, "yLabel", yAxis(), point.yValue)) {
				return;
			}
			if (replaceAxisToken(tt, token, "zLabel", zAxis(), point.zValue)) {
				return;
			}

			if (token.equals("dataSetName") || token.equals("name")) {
				tt.setTagEnd(((ThreeDScatterGroup) groups.get(point.dataSetNo)).name);
				return;
			}
			if (replaceNumberToken(tt, token, "dataItem", point.dataItem)) {
				return;
			}
			if (replaceNumberToken(tt, token, "dataSet", point.dataSetNo)) {
				return;
			}
		}
		// Tokens not handled above fall through to the shared handler.
		addExtraFieldFromTemplate(tt, formatter, point.dataSetNo, point.dataItem, token);
	}

    //
    // Helper method for replaceToken to replace numeric token
    //
	private boolean replaceNumberToken(TextTemplate tt, String token,
			String field, double value) {
		if (!token.equals(field)) {
			return false;
		}
		tt.setTagEnd(formatter.format(tt.getValue(), value));
		return true;
	}

    //
    // Helper method for replaceToken to replace axis label token
    //
	private boolean replaceAxisToken(TextTemplate tt, String token, String field,
			Axis axis, double value) {
		if (!token.equals(field)) {
			return false;
		}
		tt.setTagEnd(axis.formatLabel(tt.getValue(), value));
		return true;
	}
}
