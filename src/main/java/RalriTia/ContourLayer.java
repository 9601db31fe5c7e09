package RalriTia;

import java.util.Arrays;

//-----------------------------------------------------------------------------
// @title ContourLayer Java Class
//
// @description
//
// ContourLayer forms the contour layers in the RalriTia charting
// library.
//
//-----------------------------------------------------------------------------
public class ContourLayer extends Layer
{
    private double[] zData = null;
    /**
     * These start inverted, so that before applyColors the max is below the min.
     */
    private double maxValue = -1.5E308;
    private double minValue = 1.5E308;
    /**
     * NoValue is not the auto marker, -1.7e-100. Until setZBounds is called, each limit is taken
     * as the given value and clamped to ±1.69E308.
     */
    private double zUpperLimit = Chart.NoValue;
    private double zLowerLimit = Chart.NoValue;

    private boolean smoothInterpolation = true;

    /**
     * Integer.MIN_VALUE is the default line color until setContourColor replaces it.
     */
    private int majorContourColor = Integer.MIN_VALUE;
    private int majorContourWidth = 1;
    private int minorContourColor = Integer.MIN_VALUE;
    private int minorContourWidth = 1;

    private ColorAxis colorAxisObj = null;

    private double[] gridZ = null; // grid data

    private boolean exactContourX = false; // exact borders for the axis tick contours
    private boolean exactContourY = false; // exact borders for the mark contours

    void init(int dataSets, XYChart c, DrawArea d, NumberDateFormatter xfd)
    {
        super.init(dataSets, c, d, xfd);
        colorAxisObj = new ColorAxis(c, d, xfd);
    }


    public void setZData(double[] zData)
    {
        this.zData = prepareXData(zData);
    }

    public void setZBounds(double zLowerLimit, double zUpperLimit)
    {
        // The two limits
        this.zLowerLimit = zLowerLimit;
        this.zUpperLimit = zUpperLimit;

        // Swap if min > max
        if ((this.zLowerLimit != Chart.NoValue) && (this.zUpperLimit != Chart.NoValue)
            && (this.zLowerLimit != -1.7e-100) && (this.zUpperLimit != -1.7e-100)
            && (this.zUpperLimit < this.zLowerLimit))
        {
            double t = this.zLowerLimit;
            this.zLowerLimit = this.zUpperLimit;
            this.zUpperLimit = t;
        }
    }

    public void setZBounds(double zLowerLimit)
    {
        setZBounds(zLowerLimit, -1.7e-100);
    }

    public void setZBounds()
    {
        setZBounds(-1.7e-100, -1.7e-100);
    }

    public void setSmoothInterpolation(boolean smoothInterpolation)
    {
        this.smoothInterpolation = smoothInterpolation;
    }

    public void setContourColor(int majorContourColor, int minorContourColor)
    {
        // If the minor lines colors are not specified, then use major color by default.
        if (minorContourColor == -1)
            minorContourColor = majorContourColor;

        // Parameters that are not -1 are valid
        if (majorContourColor != -1)
            this.majorContourColor = majorContourColor;
        if (minorContourColor != -1)
            this.minorContourColor = minorContourColor;
    }

    public void setContourColor(int majorContourColor)
    {
        setContourColor(majorContourColor, -1);
    }

    public void setContourWidth(int majorContourWidth, int minorContourWidth)
    {
        // If the minor line width is not specified, then use major pen width by default.
        if (minorContourWidth == -1)
            minorContourWidth = majorContourWidth;

        // Parameters >= 0 are valid
        if (majorContourWidth >= 0)
            this.majorContourWidth = majorContourWidth;
        if (minorContourWidth >= 0)
            this.minorContourWidth = minorContourWidth;
    }

    public void setContourWidth(int majorContourWidth)
    {
        setContourWidth(majorContourWidth, -1);
    }

    public void setExactContour(boolean exactX, boolean exactY)
    {
        exactContourX = exactX;
        exactContourY = exactY;
    }

    public void setExactContour(boolean exact)
    {
        setExactContour(exact, exact);
    }

    public void setExactContour()
    {
        setExactContour(true, true);
    }

    public ColorAxis setColorAxis(int x, int y, int alignment, int length, int chartDirection)
    {
        ColorAxis a = colorAxis();
        a.setAxisPos(x, y, alignment);
        a.setLength(length);
        a.setDirection(chartDirection);
        return a;
    }

    public ColorAxis colorAxis()
    {
        return colorAxisObj;
    }

    //
    // Apply colors from a dataset to the data points.
    //
    void applyColors()
    {
        super.applyColors();

        // Prepare grid
        prepareGrid();

        // Obtain the max-min values of the z data
        maxValue = ArrayMath.maxOf(gridZ);
        minValue = ArrayMath.minOf(gridZ);

        // The polygons coloring scheme depends on the colorAxis.
        boolean skipAutoScale = false;
        // The grid is all NoValue when maxValue is below minValue, and then limits are skipped
        // entirely.
        if (maxValue >= minValue)
        {
            // The user can set the upper and lower z-value limits for the polygons coloring scheme.
            double upperLimit = 1.69E308;
            double lowerLimit = -1.69E308;

            // Use user specified z upper limit, replacing NoValue or auto value
            if (zUpperLimit != Chart.NoValue)
                upperLimit = (zUpperLimit == -1.7e-100) ?
                    ArrayMath.maxOf(zData) : Math.max(-1.69E308, zUpperLimit);

            // User specified z lower limit, replacing NoValue or auto value
            if (zLowerLimit != Chart.NoValue)
                lowerLimit = (zLowerLimit == -1.7e-100) ?
                    ArrayMath.minOf(zData) : Math.min(1.69E308, zLowerLimit);

            // If z-limits are invalid, fix it with one of them
            if (upperLimit < lowerLimit)
            {
                // If an auto upper limit falls below the given lower limit, the upper is raised to
                // match. Otherwise the lower is lowered to match the upper.
                if (zUpperLimit == -1.7e-100)
                    upperLimit = lowerLimit;
                else
                    lowerLimit = upperLimit;
            }

            // Ensure z values are within the limits
            if ((maxValue > upperLimit) || (minValue < lowerLimit))
            {
                // Rectify the z values by the limits
                for (int i = 0; i < gridZ.length; i++)
                {
                    double v = gridZ[i];
                    if (v != Chart.NoValue)
                    {
                        if (v > upperLimit)
                            gridZ[i] = upperLimit;
                        else if (v < lowerLimit)
                            gridZ[i] = lowerLimit;
                    }
                }

                // Update the min-max z-value
                minValue = MathUtil.clamp(lowerLimit, minValue, upperLimit);
                maxValue = MathUtil.clamp(lowerLimit, maxValue, upperLimit);

                // If all values collapse to one value, use the z limits for z auto scaling.
                skipAutoScale = (minValue == maxValue);
                // Scaling a single value would give a degenerate axis, so the full limit range is
                // used instead.
                if (skipAutoScale)
                    colorAxis().updateAutoScale(lowerLimit, upperLimit);
            }
        }

        // Otherwise, set the color axis auto-scale to the min-max z values of the data.
        if (! skipAutoScale)
            colorAxis().updateAutoScale(minValue, maxValue);

        // This is synced again after scaling so that the contour tick lists match the final axis.
        colorAxis().syncTicksFromParent();
    }

    //
    // Prepare grid for interpolation
    //
    private void prepareGrid()
    {
        // Need the y-data
        DataSet yDS = getDataSet(0);
        if (yDS == null)
            return;
        double[] yData = yDS.data;

        // Need non-empty y-data and z-data.
        if ((MathUtil.lengthOf(yData) == 0) || (MathUtil.lengthOf(zData) == 0))
            return;

        // Bring the x, y and z arrays into line
        double[][] arrays = new double[][]{ xData, yData, zData };
        // The x, y and z arrays are resized to a common length before anything is derived from
        // them.
        StringUtil.normalizeGridData(arrays);
        xData = arrays[0];
        yData = arrays[1];
        zData = arrays[2];

        // The grid points (x,y)
        gridZ = new double[(width + 1) * (height + 1)];
        Arrays.fill(gridZ, Chart.NoValue);

        // Fewer z values than x*y grid points means the data is read as scattered triples rather
        // than as a grid. A long product avoids overflow.
        if (((long)MathUtil.lengthOf(xData) * yData.length) > zData.length)
        {
            // If the z-array is smaller than the x-y grid, treat the data set as
            // a list of (x, y, z) triples.
            int maxSize = Math.min(xData.length, Math.min(yData.length, zData.length));
            int size = 0;
            for (int i = 0; i < maxSize; ++i)
            {
                if ((xData[i] != Chart.NoValue) && (yData[i] != Chart.NoValue) && (zData[i] != Chart.NoValue))
                    ++size;
            }

            if (size < 0)
                return;

            // Multiply the coordinates to 1/16 pixels so we can do smooth curves.
            int[] xTDataI = new int[size];
            int[] yTDataI = new int[size];
            double[] zTDataD = new double[size];
            size = 0;
            for (int i = 0; i < maxSize; ++i)
            {
                if ((xData[i] != Chart.NoValue) && (yData[i] != Chart.NoValue) && (zData[i] != Chart.NoValue))
                {
                    // Coordinates are stored in 1/16 pixel units, relative to the plot's left and
                    // top. An x of 10.5 pixels becomes 168.
                    xTDataI[size] = (int)Math.round(16.0 * (toPixelX(xData[i]) - left));
                    yTDataI[size] = (int)Math.round(16.0 * (toPixelY(yData[i], yDS.useYAxis) - top));
                    zTDataD[size] = zData[i];
                    ++size;
                }
            }

            // Interpolations
            DelaunayInterpolator interpolator = new DelaunayInterpolator(xTDataI, yTDataI, zTDataD);
            interpolator.interpolate(gridZ, width + 1, 16, smoothInterpolation);
        }
        else
        {
            // Each row in z array shares the same x values. If x array is undefined, the
            // index is used as the x value.
            boolean undefinedX = MathUtil.lengthOf(xData) == 0;
            // When xData is missing, the row width comes from z divided by the y count. For
            // example, 12 z values over 3 y values gives 4 columns.
            int xPointsCount = undefinedX ? zData.length / yData.length : xData.length;
            int yPointsCount = Math.min(yData.length, zData.length / xPointsCount);

            if ((xPointsCount == 0) || (yPointsCount == 0))
                return;

            // Multiply the coordinates to 1/16 pixels so we can do smooth curves.
            int[] xTDataI = new int[xPointsCount];
            int[] yTDataI = new int[yPointsCount];

            for (int i = 0; i < xPointsCount; ++i)
            {
                // Get the x value at the index (the index itself if undefined)
                double xValue = undefinedX ? i : xData[i];
                if (xValue != Chart.NoValue)
                {
                    // Convert the x value to 1/16 pixel coordinates
                    xTDataI[i] = (int)Math.round(16.0 * (toPixelX(xValue) - left));
                }
                else
                {
                    // No-value index should be skipped
                    xTDataI[i] = Integer.MIN_VALUE + 1;
                }
            }

            for (int j = 0; j < yPointsCount; ++j)
            {
                // Get the y value at the index
                double yValue = yData[j];
                if (yValue != Chart.NoValue)
                {
                    // Convert the y value to 1/16 pixel coordinates
                    yTDataI[j] = (int)Math.round(16.0 * (toPixelY(yValue, yDS.useYAxis) - top));
                }
                else
                {
                    // No-value index should be skipped
                    yTDataI[j] = Integer.MIN_VALUE + 1;
                }
            }

            // Count the valid data points. If any are missing, use the Delaunay interpolation.
            int validItems = 0;
            for (int j = 0; j < yPointsCount; ++j)
            {
                if (yTDataI[j] != Integer.MIN_VALUE + 1)
                {
                    int jOffset = j * xPointsCount;
                    for (int i = 0; i < xPointsCount; ++i)
                    {
                        if ((xTDataI[i] != Integer.MIN_VALUE + 1) && (zData[jOffset + i] != Chart.NoValue))
                            ++validItems;
                    }
                }
            }

            // The regular-grid interpolators need a full, monotonic grid. Missing cells or an
            // unsorted axis fall back to triangulation over the valid points only.
            if ((validItems < (xPointsCount * yPointsCount)) || !isSorted(xData) || !isSorted(yData))
            {
                // There are missing data points or sample points are unsorted - so use Delaunay interpolations
                int[] xTData = new int[validItems];
                int[] yTData = new int[validItems];
                double[] zTData = new double[validItems];
                validItems = 0;
                for (int j = 0; j < yPointsCount; ++j)
                {
                    if (yTDataI[j] != Integer.MIN_VALUE + 1)
                    {
                        int jOffset = j * xPointsCount;
                        for (int i = 0; i < xPointsCount; ++i)
                        {
                            if ((xTDataI[i] != Integer.MIN_VALUE + 1) && (zData[jOffset + i] != Chart.NoValue))
                            {
                                xTData[validItems] = xTDataI[i];
                                yTData[validItems] = yTDataI[j];
                                zTData[validItems] = zData[jOffset + i];
                                ++validItems;
                            }
                        }
                    }
                }

                // Interpolations
                DelaunayInterpolator interpolator = new DelaunayInterpolator(xTData, yTData, zTData);
                interpolator.interpolate(gridZ, width + 1, 16, smoothInterpolation);
            }
            else
            {
                // The sample points are complete and sorted - so use CurveInterpolator.
                CurveInterpolator interpolator = new CurveInterpolator();
                if (smoothInterpolation)
                    interpolator.splineInterpolate(xTDataI, yTDataI, zData, gridZ, width + 1, 16);
                else
                    interpolator.linearInterpolate(xTDataI, yTDataI, zData, gridZ, width + 1, 16);
            }
        }
    }

    void render()
    {
        if ((dataCount <= 0) || (zData == null) || (zData.length == 0))
            return;

        // Obtain the colors for the grid points
        getDataSet(0);
        ColorAxis axis = colorAxis();
        int[] colors = new int[gridZ.length];
        Arrays.fill(colors, 0xff000000);
        axis.setColorValues(colors, gridZ, width + 1, inverted);
        // For an inverted chart the row width and origin are swapped to match the rotated color
        // layout.
        drawArea.drawPixels(colors, inverted ? height + 1 : width + 1, inverted ? top : left, inverted ? left : top);

        drawContourLines();
    }

    void prepareLayer()
    {
        colorAxis().drawLabels();
    }

    int[] getShapePoints(int startItemParam, int endItemParam)
    {
        return null;
    }

    //
    // Helper method to check if an array is sorted
    //
    private boolean isSorted(double[] a)
    {
        if ((a == null) || (a.length < 2))
            return true;

        // The sort direction is given by the first and last elements
        boolean increasing = a[0] <= a[a.length - 1];
        for (int i = 1; i < a.length; ++i)
        {
            if (increasing)
            {
                if (a[i - 1] > a[i])
                    return false;
            }
            else
            {
                if (a[i - 1] < a[i])
                    return false;
            }
        }

        return true;
    }

    //
    // Draws contour lines
    //
    private void drawContourLines()
    {
        ColorAxis axis = colorAxis();

        // Count the number of users specified values
        int userValueCount = 0;
        // Marks are counted by index until getMark returns null.
        while (axis.getMark(userValueCount) != null)
            ++userValueCount;

        double[] userValues = new double[userValueCount];

        // Any contour lines to draw?
        boolean userValueVisible = (majorContourColor != Chart.Transparent) && (majorContourWidth > 0) ||
            (minorContourColor != Chart.Transparent) && (minorContourWidth > 0);
        for (int n = 0; n < userValueCount; ++n)
        {
            Mark m = axis.getMark(n);
            userValueVisible = userValueVisible || (m.isVisible() &&
                MathUtil.isBetween(minValue, m.value, maxValue));
            userValues[n] = m.value;
        }

        if (userValueVisible)
        {
            // Contour level calculations
            ContourTracer contourLayer = new ContourTracer(gridZ, width + 1);

            // Clip the contour lines to the inside of the plot area.
            int[] rawClipRect = drawArea.getClipRect();
            if (inverted)
                drawArea.setClipRect(Math.max(rawClipRect[0], top), Math.max(rawClipRect[1], left),
                    Math.min(rawClipRect[2], top + height - 1), Math.min(rawClipRect[3], left + width - 1));
            else
                drawArea.setClipRect(Math.max(rawClipRect[0], left), Math.max(rawClipRect[1], top),
                    Math.min(rawClipRect[2], left + width - 1), Math.min(rawClipRect[3], top + height - 1));

            // Draw the contour lines
            Object[] ticks = axis.getTickValuesAndFlags();
            double[] majorTicks = (double[])ticks[0];
            boolean[] minorTicks = (boolean[])ticks[1];

            for (int i = 0; i < majorTicks.length; ++i)
            {
                double contourLevel = majorTicks[i];
                boolean tickType = minorTicks[i];

                // Get the line color and width to use
                int lineColor = tickType ? minorContourColor : majorContourColor;
                int lineWidth = tickType ? minorContourWidth : majorContourWidth;
                // Tick levels that match a user mark are skipped here, so the mark's own line
                // style wins and the level is not drawn twice.
                if ((MathUtil.indexOf(userValues, contourLevel) == -1) && (lineColor != Chart.Transparent) &&
                    (lineWidth > 0))
                {
                    // Set the color of the contour level
                    drawArea.setColor(axis.getColor(contourLevel), Chart.SameAsMainColor);

                    // Calculate the contour coordinates
                    int extendBorders = 0;
                    if (! exactContourX)
                        extendBorders = (i != majorTicks.length - 1) ? 1 : -1;
                    // The tolerance scales with the level, at about 1e-15 relative, with a floor
                    // so that a level of zero still gets a positive tolerance.
                    contourLayer.trace(contourLevel, Math.max(1e-300, Math.abs(contourLevel) / 1e15),
                        extendBorders);

                    // Draw the contour line
                    contourLayer.drawSimplified(drawArea, left, top, lineColor, lineWidth, 0.33, inverted, false);
                }
            }

            // Draw the user contour lines
            for (int n = 0; n < userValueCount; ++n)
            {
                Mark m = axis.getMark(n);
                double contourLevel = m.value;
                boolean tickType = m.isVisible();
                if (tickType && MathUtil.isBetween(minValue, contourLevel, maxValue))
                {
                    // Set the color of the contour level
                    drawArea.setColor(axis.getColor(contourLevel), Chart.SameAsMainColor);

                    // Calculate the contour coordinates
                    int extendBorders = 0;
                    // Unless exact contours are requested, a mark equal to the highest tick level
                    // extends inward (-1). All other marks extend outward (1).
                    if (! exactContourY)
                        extendBorders = (majorTicks.length > 0) && (contourLevel == majorTicks[majorTicks.length - 1]) ? -1 : 1;
                    contourLayer.trace(contourLevel, Math.max(1e-300, Math.abs(contourLevel) / 1e15),
                        extendBorders);

                    // Draw the contour line
                    contourLayer.drawSimplified(drawArea, left, top, m.lineColor, m.lineWidth,
                        0.33, inverted, false);
                }
            }

            // Restore the clipping rectangle
            drawArea.setClipRect(rawClipRect[0], rawClipRect[1], rawClipRect[2], rawClipRect[3]);
        }
    }
}
