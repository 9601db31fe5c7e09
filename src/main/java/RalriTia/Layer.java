package RalriTia;

import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

//
// Base class for chart layers
//
public abstract class Layer
{
    //
    // Combines values by taking their min, max, positive min or negative max. MinMax is the
    // abstract base class for GetMin, GetMax, GetPosMin and GetNegMax
    //
    abstract static class MinMax
    {
        //
        // combine two values by taking their min, max, positive min or negative max
        //
        abstract double combine(double a, double b);

        //
        // Combine all valid values of an array with the initial value
        //
        double reduceArray(double[] dataArray, double init)
        {
            // An empty array leaves init
            // unchanged; NoValue entries are skipped.
            if (!MathUtil.isEmpty(dataArray))
                for (int i = 0; i < dataArray.length; ++i)
                    if (dataArray[i] != Chart.NoValue) init = combine(init, dataArray[i]);
            return init;
        }
    }

    //
    // Get min
    //
    private static class GetMin extends MinMax
    {
        double combine(double a, double b) { return Math.min(a, b); }
    }

    //
    // Get max
    //
    private static class GetMax extends MinMax
    {
        double combine(double a, double b) { return Math.max(a, b); }
    }

    //
    // Get positive minimum (minimum value that is greater than 0)
    //
    private static class GetPosMin extends MinMax
    {
        double combine(double a, double b)
        {
            // A non-positive operand is ignored; if both are non-positive the result is NoValue,
            // which getPosMinValue maps back to NoValue since it is positive only if NoValue is.
            if (a <= 0) return (b <= 0) ? Chart.NoValue : b;
            if (b <= 0) return a;
            return Math.min(a, b);
        }
    }

    //
    // Get negative maximum (maximum value that is less than 0)
    //
    private static class GetNegMax extends MinMax
    {
        double combine(double a, double b)
        {
            // Mirror of GetPosMin: a non-negative operand is ignored and -NoValue is returned when
            // neither is negative.
            if (a >= 0) return (b >= 0) ? -Chart.NoValue : b;
            if (b >= 0) return a;
            return Math.max(a, b);
        }
    }

    //
    // The layer index (in the chart)
    //
    int layerIndex;

    //
    // The drawing surface of the layer
    //
    DrawArea drawArea;

    //
    // The chart that contains the layer
    //
    XYChart chart;

    //
    // The formatter for labels
    //
    NumberDateFormatter formatter;

    //
    // Plot Area information for the layer
    //
    int left, top, width, height;

    //
    // 3D depth of the layer along x and y
    //
    int margin, gap;

    //
    // The orientation of the chart
    //
    boolean inverted;

    //
    // Line width
    //
    int lineWidth;

    //
    // Border color
    //
    int borderColor, borderWidth;

    //
    // Text for data groups
    //
    Vector dataGroups = new Vector();

    //
    // Extra data fields
    //
    ExtraFieldList extraFields = new ExtraFieldList();

    //
    // The data sets
    //
    Vector dataSets = new Vector();

    //
    // Combine method of dataset.
    //
    int combineMethod;

    //
    // xData related variables
    //
    double xMin;
    double xMax;
    double[] xData;
    int dataCount;
    private double[] xCoordCache = null;
    private int[] sortedXIndexes = null;
    
    //
    // Label styles
    //
    private DataLabelStyle aggregateLabel = new DataLabelStyle();
    private DataLabelStyle dataLabel = new DataLabelStyle();
    private Hashtable customLabels = new Hashtable();
    private double groupPercentTotal;

    DataLabelStyle findLabelStyle(int dataSetIndex, int dataIndex)
    {
        // Return custom labels first
        DataLabelStyle customLabel = (DataLabelStyle)customLabels.get(new Integer((dataSetIndex << 20) | dataIndex));
        if (null != customLabel)
            return customLabel;

        if (dataSetIndex < 0)
        {
            // search for custom labels in groups for aggregate labels
            customLabel = (DataLabelStyle)customLabels.get(new Integer(0xfff00000 | dataIndex));
            if (null != customLabel)
                return customLabel;

            // Use default aggregate style.
            return aggregateLabel;
        }
        else if (dataSetIndex >= dataSets.size())
        {
            return dataLabel;
        }
        else
        {
            // Use style from data set if available, the default data label style otherwise
            DataLabelStyle dataSetStyle = getDataSet(dataSetIndex).labelStyle;
            if (dataSetStyle.fontColor == Chart.Transparent)
                return dataLabel;

            // A data set style without its own format inherits the layer's data label format; this
            // writes into the data set's style object itself.
            if (MathUtil.isEmpty(dataSetStyle.text))
                dataSetStyle.text = dataLabel.text;
            return dataSetStyle;
        }
    }

    //
    // Compute the range of the x values of the layer.
    //
    double computeExtent(MinMax method)
    {
        // The seed -combine(-NoValue, NoValue) is the identity for the method: for min it is
        // +NoValue, for max it is -NoValue, so any real value replaces it. The same expression is
        // later compared against to tell whether anything was combined.
        double result = -method.combine(-Chart.NoValue, Chart.NoValue);

        if (MathUtil.isEmpty(xData))
        {
            // Without explicit x values the x extent is the set range, or the index range 0 to
            // dataCount-1 when no range is set.
            if ((xMin != Chart.NoValue) && (xMax != Chart.NoValue))
                result = method.combine(xMin, xMax);
            else if (dataCount > 0)
                result = method.combine(0, dataCount - 1);
        }
        else
            result = method.reduceArray(xData, result);

        return result;
    }

    //
    // Compute the bounds of data on an axis (the range of values in an axis).
    //
    double computeExtentOnAxis(Axis yAxis, MinMax method)
    {
        // The real axis to use (as null means the default axis)
        Axis usedAxis = resolveAxis(yAxis);

        // The initial value, returned if no data is on the axis
        double result = -method.combine(-Chart.NoValue, Chart.NoValue);

        // Combine method 1 stacks the values in a group, so the extent must include the running
        // positive and negative totals as well as the individual values. Example: values 3, -2 and
        // 4 in one group give posTotal 7 and negTotal -2, so max becomes 7.
        if (combineMethod == 1)
        {
            // Iterate over all datasets in each group
            for (int xIndex = 0; xIndex < dataCount; ++xIndex)
            {
                // The data sets from startIndex to endIndex belong to the data group groupId.
                for (int groupId = 0, startIndex = 0, endIndex = 0; groupId < dataGroups.size(); ++groupId)
                {
                    // Data groups are assumed contiguous and in ascending group order in dataSets,
                    // since each group is taken as the run of data sets with the same group id
                    // following the previous run.
                    while ((endIndex < dataSets.size()) && (getDataSet(endIndex).group == groupId))
                        ++endIndex;

                    // Check if we got a non-empty group
                    if (startIndex < endIndex)
                    {
                        // Check if the data group is on the same axis
                        if (resolveAxis(getDataSet(startIndex).useYAxis) == usedAxis)
                        {
                            // Accumulate positive and negative values separately
                            double posTotal = 0;
                            double negTotal = 0;

                            // Sum up positive and negative values separately.
                            for (int k = startIndex; k < endIndex; ++k)
                            {
                                double dataValue = getDataValue(k, xIndex);
                                if (dataValue != Chart.NoValue)
                                {
                                    result = method.combine(result, dataValue);
                                    if (dataValue >= 0)
                                        posTotal += dataValue;
                                    else
                                        negTotal += dataValue;
                                }
                            }
                            // The result still equals the identity seed only when no value has
                            // been combined so far; group totals are folded in only after at least
                            // one real value was seen.
                            if (result != -method.combine(-Chart.NoValue, Chart.NoValue))
                            {
                                // only if some data point has been combined
                                if (result > 0)
                                    result = method.combine(result, posTotal);
                                if (result < 0)
                                    result = method.combine(result, negTotal);
                            }
                        }
                        // startIndex advances only for non-empty groups; an empty group leaves
                        // both indexes unchanged, so the next group starts at the same place.
                        startIndex = endIndex;
                    }
                }
            }
            return result;
        }

        if (!isStackedOnAxis(usedAxis))
        {
            // Iterate over all datasets
            for (int k = 0; k < dataSets.size(); ++k)
            {
                // Check if the dataset is on the axis
                DataSet dataSet = getDataSet(k);
                if (resolveAxis(dataSet.useYAxis) == usedAxis)
                    result = method.reduceArray(dataSet.data, result);
            }
            return result;
        }

        // Percentage data spans 0 to 100
        result = method.combine(0, 100);
        return result;
    }

    //
    // Determine if the data is using percentage combine method in the given axis
    //
    boolean isStackedOnAxis(Axis yAxis)
    {
        // Only combine method 4 counts as stacked here; with no data sets the axis is never
        // stacked.
        if ((combineMethod != 4) || (dataSets.size() <= 0))
            return false;

        // The real axis to use (as null means the default axis)
        Axis usedAxis = resolveAxis(yAxis);

        // The data sets from startIndex to endIndex belong to the data group groupId.
        for (int groupId = 0, startIndex = 0, endIndex = 0; groupId < dataGroups.size(); ++groupId)
        {
            while ((endIndex < dataSets.size()) && (getDataSet(endIndex).group == groupId))
                ++endIndex;

            // Check if we got a non-empty group
            if (startIndex < endIndex)
            {
                if (resolveAxis(getDataSet(startIndex).useYAxis) == usedAxis)
                    return true;
                startIndex = endIndex;
            }
        }

        return false;
    }

    //
    // Constructor
    //
    Layer()
    {
        layerIndex = 0;
        drawArea = null;
        chart = null;
        formatter = null;

        left = top = 0;
        width = 384;
        height = 252;
        margin = 0;
        gap = 0;

        lineWidth = 1;

        spanStart = spanEnd = 0;
        alignedLayer = null;
        alignOffset = 0;

        combineMethod = 1;
        useAxis = null;

        baseLine = 0;

        aggregateLabel.fontHeight = 8;
        aggregateLabel.fontColor = Chart.Transparent;
        aggregateLabel.alignment = -1;
        dataLabel.fontHeight = 8;
        dataLabel.fontColor = Chart.Transparent;
        dataLabel.alignment = -1;

        borderColor = Chart.LineColor;
        borderWidth = 0;

        xMin = Chart.NoValue;
        xMax = Chart.NoValue;
        dataCount = 0;
        inverted = false;

        legendMode = 0;
        legendOrder = -1;
        groupPercentTotal = Chart.NoValue;
    }

    //
    // A painter that draws on the drawing surface of the layer, swapping x and y for inverted
    // layers and using the given offsets for 3D effects.
    //
    static class LayerPainter
    {
        private DrawArea drawArea;
        private boolean flipped;
        private int offsetX;
        private int offsetY;

        LayerPainter(DrawArea drawArea, boolean flipped, int offsetX, int offsetY)
        {
            this.drawArea = drawArea;
            this.flipped = flipped;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        int[] clipToBounds(int x, int y, int w, int h)
        {
            int[] clip = drawArea.getClipRect();

            if (flipped)
                drawArea.setClipRect(Math.max(clip[0], y), Math.max(clip[1], x),

                    Math.min(clip[2], y + h - 1), Math.min(clip[3], x + w - 1));

            else
                drawArea.setClipRect(

                    Math.max(clip[0], x), Math.max(clip[1], y),

                    Math.min(clip[2], x + w - 1), Math.min(clip[3], y + h - 1));

            return clip;
        }

        void setClip(int[] clip)
        {
            drawArea.setClipRect(clip[0], clip[1], clip[2], clip[3]);
        }

        void drawLine(double x1, double y1, double x2, double y2, int color, int thickness)
        {
            if (flipped)
            {
                double t = x1;
                x1 = y1;
                y1 = t;

                t = x2;
                x2 = y2;
                y2 = t;
            }

            drawArea.line(x1, y1, x2, y2, color, thickness);
        }

        void flush()
        {
            drawArea.beginOpenPath();
        }

        void drawLineDirect(double x1, double y1, double x2, double y2, int color, int thickness)
        {
            if (flipped)
            {
                double t = x1;
                x1 = y1;
                y1 = t;

                t = x2;
                x2 = y2;
                y2 = t;
            }

            drawArea.addPathSegment(x1, y1, x2, y2, color, thickness);
        }

        void drawLine(double x1, double y1, double x2, double y2, int color)
        {
            drawLine(x1, y1, x2, y2, color, 1);
        }

        void drawLineObj(LineObj obj, LineObj parent, int relocateStartX, int relocateStartY,
            int relocateEndX, int relocateEndY, int clipX, int clipY, int clipWidth, int clipHeight)
        {
            drawArea.fillBetween(flipped, obj, parent, relocateStartX, relocateStartY,
                relocateEndX, relocateEndY, clipX, clipY, clipWidth, clipHeight);
        }

        void drawSurface(int baseX, int baseY, int baseOffset, int baseMax, int baseColor,
            int transparentColor)
        {
            if (flipped)
            {
                int t = baseX;
                baseX = baseY;
                baseY = t;

                t = baseOffset;
                baseOffset = baseMax;
                baseMax = t;
            }

            int xOffset = flipped ? offsetY : offsetX;
            int yOffset = flipped ? offsetX : offsetY;
            drawArea.surface(baseX, baseY, baseOffset, baseMax, xOffset, yOffset, baseColor,
                transparentColor);
        }

        void drawBar(double leftX, double leftY1, double leftBrightness, double rightX, double rightY1,
            double rightBrightness, int fillColor)
        {
            if (flipped)
            {
                double t = leftX;
                leftX = leftY1;
                leftY1 = t;

                t = rightX;
                rightX = rightY1;
                rightY1 = t;
            }

            int xOffset = (flipped ? offsetY: offsetX);
            int yOffset = (flipped ? offsetX: offsetY);

            double[] xPoints = new double[4];
            double[] yPoints = new double[4];

            xPoints[0] = leftX;
            yPoints[0] = leftY1;

            xPoints[1] = leftX + xOffset;
            yPoints[1] = leftY1 - yOffset;

            xPoints[2] = rightX + xOffset;
            yPoints[2] = rightY1 - yOffset;

            xPoints[3] = rightX;
            yPoints[3] = rightY1;

            if (leftBrightness == rightBrightness)
            {
                // Same brightness at both ends. Fill as a single polygon.
                int adjustedColor = drawArea.adjustBrightness(drawArea.getARGBColor(fillColor), leftBrightness);
                drawArea.fillPolygon(xPoints, yPoints, adjustedColor);
                if (fillColor != adjustedColor)
                {
                    // Colors whose top 16 bits are 0xfffe are passed on to the drawing area after
                    // the fill.
                    if ((adjustedColor & 0xffff0000) == 0xfffe0000)
                        drawArea.releaseColor(adjustedColor);
                }
            }
            else
            {
                // Different brightness at the two ends. Draw as two triangles.
                drawArea.shadedTriangle(xPoints[0], yPoints[0], leftBrightness, xPoints[1], yPoints[1], leftBrightness,
                    xPoints[2], yPoints[2], rightBrightness, fillColor);
                drawArea.shadedTriangle(xPoints[0], yPoints[0], leftBrightness, xPoints[2], yPoints[2], rightBrightness,
                    xPoints[3], yPoints[3], rightBrightness, fillColor);
            }
        }
    }

    LayerPainter createPainter(int xOffset, int yOffset)
    {
        return new LayerPainter(drawArea, inverted, xOffset, yOffset);
    }

    LayerPainter createDefaultPainter()
    {
        return createPainter(0, 0);
    }

    //
    // Initialize the layer
    //
    void init(int layerIndex, XYChart chart, DrawArea drawArea, NumberDateFormatter formatter)
    {
        this.layerIndex = layerIndex;
        this.chart = chart;
        this.drawArea = drawArea;
        this.formatter = formatter;
    }

    //
    // Get a data value
    //
    double getDataValue(int dataSetIndex, int dataIndex)
    {
        if ((dataSetIndex < 0) || (dataSetIndex >= dataSets.size()))
            return Chart.NoValue;

        DataSet dataSet = getDataSet(dataSetIndex);
        if ((dataIndex >= 0) && (dataSet.data != null) && (dataIndex < dataSet.data.length))
            return dataSet.data[dataIndex];
        else
            return Chart.NoValue;
    }

    //
    //  Get z-order.
    //
    //  Return the relative order of a data set in the layer. dataSetIndex specifies the index of the data
    //  set.
    //
    int getZOrder(int dataSetIndex)
    {
        // Each layer uses its own range of z-orders unless a legend order is given
        int start = (legendOrder == -1) ? ((layerIndex + 1) * 10000) : legendOrder;

        if (legendMode == 0)
        {
            // Later data sets get higher z-orders
            return start + (dataSetIndex + 1) * 10;
        }
        else
        {
            // Otherwise the order of the data sets is reversed
            int count = dataSets.size();
            // With a non-zero legend mode the last data set gets the lowest order, reversing the
            // sequence.
            return start + (count - dataSetIndex) * 10;
        }
    }

    //
    // Legend mode and order
    //
    private int legendMode;
    private int legendOrder;

    //
    // Public: Set layer/data set information to be shown in the Legend Box
    //
    public void setLegend(int order)
    {
        setLegendOrder(order);
    }

    //
    // Public: Set layer/data set information to be shown in the Legend Box
    //
    public void setLegendOrder(int position)
    {
        setLegendOrder(position, -1);
    }

    //
    // Public: Set layer/data set information to be shown in the Legend Box
    //
    public void setLegendOrder(int position, int seqNo)
    {
        legendMode = position;
        legendOrder = seqNo;
    }

    //
    // Public: Set how data in data groups are combined
    //
    public void setDataCombineMethod(int combineMethod)
    {
        this.combineMethod = combineMethod;
    }

    //
    // Set the position and size of the layer, and resolve the default 3D depths
    //
    void setLayerArea(int left, int top, int width, int height, boolean inverted)
    {
        // For inverted charts the rectangle is stored with x and y swapped, so left/width are
        // always along the x-axis direction of the data.
        if (inverted)
        {
            int t = left;
            left = top;
            top = t;

            t = width;
            width = height;
            height = t;
        }

        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.inverted = inverted;

        // margin, gap and the spans use -1 as "automatic" and are resolved only here, after the
        // size is known, so set3D must be called before the layer area is set to take effect.
        if (margin == -1)
        {
            // Automatic depth based on the layer size
            margin = Math.max(Math.min(this.width, this.height) / 40, 1);
            if (margin < 4)
                margin = Math.max(Math.min(this.width, this.height) / 30, 1);
            if (margin < 4)
                margin = Math.max(Math.min(this.width, this.height) / 20, 1);
            // set3DDepth added the automatic depth to the span as -1; the span takes the depth instead.
            spanStart += margin + 1;
        }
        if (gap == -1)
        {
            gap = margin;
            spanEnd += gap + 1;
        }
        if (spanStart == -1)
            spanStart = margin;
        if (spanEnd == -1)
            spanEnd = gap;
    }

    //
    // Set the 3D depths and gaps along x and y
    //
    void set3DDepth(int xDepth, int yDepth, int xGap, int yGap)
    {
        if (inverted)
        {
            int t = xDepth;
            xDepth = yDepth;
            yDepth = t;

            t = xGap;
            xGap = yGap;
            yGap = t;
        }

        margin = xDepth;
        gap = yDepth;
        // The span on each side covers the 3D depth plus the gap.
        spanStart = xDepth + xGap;
        spanEnd = yDepth + yGap;
    }

    //
    // Public: Set the 3D depth and gap of the layer
    //
    public void set3D(int depth, int zGap)
    {
        set3DDepth(depth, depth, zGap, zGap);
    }

    public void set3D(int depth)
    {
        set3D(depth, 0);
    }

    public void set3D()
    {
        set3D(-1, 0);
    }

    //
    // Public: Move the layer in front of another layer
    //
    public void moveFront(Layer layer)
    {
        chart.getPlotArea().moveLayerBefore(this, layer);
    }

    public void moveFront()
    {
        moveFront(null);
    }

    //
    // Public: Move the layer behind another layer
    //
    public void moveBack(Layer layer)
    {
        chart.getPlotArea().moveLayerAfter(this, layer);
    }

    public void moveBack()
    {
        moveBack(null);
    }

    //
    // Public: Set the default line width
    //
    public void setLineWidth(int lineWidth)
    {
        this.lineWidth = lineWidth;
    }

    //
    // Public: Set the default border color
    //
    public void setBorderColor(int color, int borderWidth)
    {
        borderColor = color;
        this.borderWidth = borderWidth;
    }

    public void setBorderColor(int color)
    {
        setBorderColor(color, 0);
    }

    //
    // Add entries to legend by the dataset
    //
    void addLegendEntries()
    {
        // Iterate over all datasets
        for (int k = 0; k < dataSets.size(); ++k)
        {
            DataSet dataSet = getDataSet(k);
            if (!MathUtil.isEmpty(dataSet.dataName))
            {
                // Has a dataSet name - add it to legend
                addLegendEntry(k);
            }
            else if (!MathUtil.isEmpty(dataSet.labelFormat))
            {
                // Has no dataSet name but has a label format
                prepareLegendEntry(k);
            }
        }
    }

    void addLegendEntry(int dataSetIndex)
    {
        chart.getLegend().addItem(getZOrder(dataSetIndex), new LayerLegend(this, dataSetIndex),
            getDataSet(dataSetIndex).dataColor);
    }

    //
    // Hook for data sets with a label format but no name
    //
    void prepareLegendEntry(int dataSetIndex) { }

    //
    // Get the legend icon of the given dataset
    //
    public String getLegendIcon(int dataSetIndex)
    {
        DataSet dataSet = getDataSet(dataSetIndex);
        if (null == dataSet)
            return null;

        if (MathUtil.isEmpty(dataSet.labelFormat))
        {
            // Register the icon and refer to it in the label
            int iconIndex = getIconIndex(dataSetIndex);
            dataSet.labelFormat = "<*img=@@" + iconIndex + "*>";
        }

        return dataSet.labelFormat;
    }

    //
    // Get an icon for the given dataset
    //
    int getIconIndex(int dataSetIndex)
    {
        return chart.drawArea.registerIcon(new LayerIcon(getDataSet(dataSetIndex)));
    }

    //
    // Label Style, or null if the label is not visible
    //
    DataLabelStyle getVisibleLabelStyle(int dataSetIndex, int dataIndex)
    {
        DataLabelStyle s = findLabelStyle(dataSetIndex, dataIndex);

        if (s.alignment == -1)
        {
            // Default alignment depends on the orientation
            s.alignment = inverted ? 4 : 2;
        }

        return (s.fontColor == Chart.Transparent) ? null : s;
    }

    //
    // The base line position, clamped to the layer
    //
    double getClampedBaseCoord(Axis yAxis)
    {
        return MathUtil.clamp(top, toPixelY(baseLine, yAxis), top + height);
    }

    //
    // Return whether the base line is at the max part of the Y-axis.
    //
    boolean isBaseAtMax(Axis yAxis)
    {
        double baseLineY = getClampedBaseCoord(yAxis);

        if (baseLineY <= top)
            return true;

        if (baseLineY >= top + height)
            return false;

        // The base is at max when the axis direction and orientation agree and data lies above the
        // base line; having only data below flips the answer.
        boolean result = inverted ^ yAxis.isReversed();

        // Checks on which side of the base line the data values are. Return as soon as a value
        // above the base line is found.
        boolean hasBelow = false;
        for (int k = 0; k < dataSets.size(); ++k)
        {
            DataSet dataSet = getDataSet(k);
            if (resolveAxis(dataSet.useYAxis) == yAxis)
            {
                double[] data = dataSet.data;
                if (data != null)
                {
                    for (int i = 0; i < data.length; ++i)
                    {
                        double dataValue = data[i];
                        if ((dataValue != Chart.NoValue) && (dataValue != baseLine))
                        {
                            if (dataValue > baseLine)
                                return result;
                            else
                                hasBelow = true;
                        }
                    }
                }
            }
        }

        // At this point, we know all data points, if any, are below the base line.
        return result ^ hasBelow;
    }

    //
    // The actual Y-axis used by this layer
    //
    private Axis getPrimaryAxis()
    {
        Axis yAxis = chart.yAxis();

        if (dataSets.size() > 0)
        {
            // The axis of the first dataset
            yAxis = resolveAxis(getDataSet(0).useYAxis);

            // For stacked or other combine methods the primary Y axis takes precedence if any data
            // set uses it.
            if (combineMethod != 1)
            {
                // If any dataset uses the primary Y axis, the primary Y axis is used.
                for (int i = 0; i < dataSets.size(); ++i)
                    if (resolveAxis(getDataSet(i).useYAxis) == chart.yAxis())
                        return chart.yAxis();
            }
        }

        return yAxis;
    }

    //
    // Determine the base-line in the primary axis of the layer.
    //
    double getPrimaryBase()
    {
        Axis yAxis = getPrimaryAxis();
        return getClampedBaseCoord(yAxis);
    }

    //
    // Return whether the base is at the max part of the primary axis
    //
    boolean isBaseVisible()
    {
        return isBaseAtMax(getPrimaryAxis());
    }

    //
    // Axis binding of the layer's data
    //
    private Axis useAxis;

    //
    // Resolves the given "use axis" object. A null use axis means the layer's axis, or the
    // primary Y axis if the layer has none.
    //
    Axis resolveAxis(Axis useAxis)
    {
        if (null == useAxis)
            return (null == this.useAxis) ? chart.yAxis() : this.useAxis;
        else
            return useAxis;
    }

    //
    // Public: Use the secondary or primary Y axis for this layer
    //
    public void setUseYAxis2(boolean useYAxis2)
    {
        setUseYAxis(useYAxis2 ? chart.yAxis2() : chart.yAxis());
    }

    public void setUseYAxis2()
    {
        setUseYAxis2(true);
    }

    //
    // Public: Set the Y axis used by this layer
    //
    public void setUseYAxis(Axis axis)
    {
        useAxis = axis;
    }

    //
    // Transform an x value to an x-coordinate on the plot area
    //
    double toPixelX(double chartX)
    {
        // Use getExtraOffset of the aligned layer to get the actual offset to apply
        double offset = (null == alignedLayer) ? 0 : alignOffsetCache;
        if (Chart.NoValue == offset)
            offset = alignOffsetCache = alignedLayer.getExtraOffset(alignOffset);

        if (!inverted)
            return left + chart.xAxis().valueToPosition(chartX) + offset;
        else
            return left + width - chart.xAxis().valueToPosition(chartX) + offset;
    }

    //
    // Transform a data index to an x-coordinate
    //
    double getXCoordOfIndex(int xIndex)
    {
        if (xIndex < 0)
            return Chart.NoValue;

        double xValue = getXValue(xIndex);
        return (xValue == Chart.NoValue) ? Chart.NoValue : chart.toXCoor(xValue);
    }

    //
    // Transform a y value to a y-coordinate on the plot area
    //
    double toPixelY(double chartY, Axis yAxis)
    {
        // Resolve the y-axis to use in case it is a default axis
        Axis usedAxis = resolveAxis(yAxis);

        if (!inverted)
            return top + height - usedAxis.valueToPosition(chartY);
        else
            return top + usedAxis.valueToPosition(chartY);
    }

    //
    // Get the default format for image map labels
    //
    String getDefaultLabelFormat()
    {
        if (combineMethod != 4)
            return "x={x}&xLabel={xLabel}&dataSet={dataSet}&dataSetName={dataSetName}&value={value}";
        else
            return "x={x}&xLabel={xLabel}&dataSet={dataSet}&dataSetName={dataSetName}&value={value}&percent={percent}";
    }

    //
    // Get the default format for value labels
    //
    String getDefaultValueFormat()
    {
        if (combineMethod != 4)
            return "{value}";
        else
            return "{percent}%";
    }

    //
    // Whether the given template is accepted for the data sets; true by default
    //
    boolean acceptsLabel(String templateText)
    {
        return true;
    }

    //
    // Get the shape coordinates of a data point
    //
    abstract int[] getShapePoints(int dataSetIndex, int dataIndex);

    //
    // Render the layer
    //
    abstract void render();

    //
    // Prepare the layer for rendering
    //
    void prepareLayer() { }

    //
    // Get the span start margin
    //
    private int spanStart;
    int getStartSpan()
    {
        // With inverted layers the spans are stored swapped, so the start and end spans are
        // exchanged back here.
        return inverted ? spanEnd : spanStart;
    }

    //
    // Get the span end margin
    //
    private int spanEnd;
    int getEndSpan()
    {
        return inverted ? spanStart : spanEnd;
    }

    //
    // Align the layer to another layer at a certain offset.
    //
    private Layer alignedLayer;
    private int alignOffset;

    //
    // Cached offset from the aligned layer; NoValue if not yet computed
    //
    private double alignOffsetCache = Chart.NoValue;

    //
    // Public: Aligns the layer to another layer at a certain offset.
    //
    public void alignLayer(Layer alignedLayer, int offset)
    {
        this.alignedLayer = alignedLayer;
        this.alignOffset = offset;
    }

    //
    // Public: Get the x coordinate in pixels of the data point (i.e. convert from axis
    // coordinates to pixel coordinates).
    //
    public int getXCoor(double xValue)
    {
        // The coordinate is clamped to about plus or minus 2^30 before conversion so the cast to
        // int cannot overflow.
        return (int)MathUtil.round(MathUtil.clamp(-1.073741823E09,
            toPixelX(xValue), 1.073741823E09));
    }

    //
    // Public: Get the y coordinate in pixels of the data point (i.e. convert from axis
    // coordinates to pixel coordinates).
    //
    public int getYCoor(double yValue, Axis yAxis)
    {
        return (int)MathUtil.round(MathUtil.clamp(-1.073741823E09,
            toPixelY(yValue, yAxis), 1.073741823E09));
    }

    //
    // Public: Get the y coordinate in pixels of the data point (i.e. convert from axis
    // coordinates to pixel coordinates).
    //
    public int getYCoor(double yValue, boolean usePrimaryYAxis)
    {
        return getYCoor(yValue, usePrimaryYAxis ? chart.yAxis() : chart.yAxis2());
    }

    //
    // Public: Get the y coordinate in pixels of the data point (i.e. convert from axis
    // coordinates to pixel coordinates).
    //
    public int getYCoor(double yValue)
    {
        return getYCoor(yValue, null);
    }

    //
    // Public: Get the zone color along the x-axis
    //
    public int xZoneColor(double x, int lowerColor, int upperColor)
    {
        return chart.zoneColor(this, chart.xAxis(), x, lowerColor, upperColor);
    }

    //
    // Public: Get the zone color along the y-axis
    //
    public int yZoneColor(double y, int lowerColor, int upperColor, boolean usePrimaryYAxis)
    {
        return yZoneColor(y, lowerColor, upperColor,
            usePrimaryYAxis ? chart.yAxis() : chart.yAxis2());
    }

    //
    // Public: Get the zone color along the y-axis
    //
    public int yZoneColor(double y, int lowerColor, int upperColor, Axis yAxis)
    {
        return chart.zoneColor(this, resolveAxis(yAxis), y, lowerColor, upperColor);
    }

    //
    // Public: Get the zone color along the y-axis
    //
    public int yZoneColor(double y, int lowerColor, int upperColor)
    {
        return yZoneColor(y, lowerColor, upperColor, (Axis)null);
    }

    //
    // Get bounding shape
    //
    private int[] getBoundingBox(int dataSetIndex, int dataIndex)
    {
        // Invalid if data index is out of range
        if (dataSetIndex < 0)
        {
            if ((dataIndex < 0) || (dataIndex >= dataCount))
                return null;
        }
        else
        {
            if ((dataSetIndex >= dataSets.size()) || (dataIndex < 0) ||
                (getDataSet(dataSetIndex).data == null) ||
                (dataIndex >= getDataSet(dataSetIndex).data.length))
                return null;
        }

        // Invalid if there is no shape
        int[] shape = getShapePoints(dataSetIndex, dataIndex);
        // A shape needs more than two numbers; more than four means a polygon given as x,y pairs,
        // exactly four is a box.
        if ((shape == null) || (2 >= shape.length))
            return null;

        if (shape.length > 4)
        {
            // Is polygonal shape. Get bounding box of the shape.
            int xMin = shape[0];
            int xMax = shape[0];
            int yMin = shape[1];
            int yMax = shape[1];

            // The loop starts at the last complete x,y pair, so an odd trailing value is ignored,
            // and pair 0 is already in the initial bounds.
            for (int i = 2 * (shape.length / 2) - 2; i > 0; i -= 2)
            {
                int xCoor = shape[i];
                int yCoor = shape[i + 1];
                if (xCoor < xMin)
                    xMin = xCoor;
                if (yCoor < yMin)
                    yMin = yCoor;
                if (xCoor > xMax)
                    xMax = xCoor;
                if (yCoor > yMax)
                    yMax = yCoor;
            }

            // A shape whose maximum corner is at the origin is treated as having no area.
            if ((xMax == 0) && (yMax == 0))
                return null;

            if (xMin < 0) xMin = 0;
            if (yMin < 0) yMin = 0;

            // Keep the shape unless it is very small; use its bounding box then
            if ((xMax - xMin > 2) && (yMax - yMin > 2))
                return shape;
            else
                return new int[]{xMin, yMin, xMax, yMax};
        }
        else
            return shape;
    }

    //
    // Whether the data sets are processed in reverse order for image maps
    //
    boolean isXReversed() { return false; }

    //
    // Public: Get the image coordinates of a data point.
    //
    public String getImageCoor(int dataSetIndex, int dataIndex, int offsetX, int offsetY)
    {
        StringBuffer buffer = new StringBuffer();
        if (!StringUtil.appendAreaShape(buffer, getBoundingBox(dataSetIndex, dataIndex), offsetX,
            offsetY))
            return null;

        return buffer.toString();
    }

    //
    // Public: Get the image coordinates of a data point.
    //
    public String getImageCoor(int dataSetIndex, int dataIndex)
    {
        return getImageCoor(dataSetIndex,dataIndex,0,0);
    }

    //
    // Public: Get the image coordinates of a data point.
    //
    public String getImageCoor(int dataIndex)
    {
        // A negative data set index asks for the aggregate of all data sets at the data index.
        return getImageCoor(-Integer.MAX_VALUE, dataIndex,0,0);
    }

    //
    // Public: Get the image coordinates of the aggregate of a data index
    //
    public String getImageCoor2(int dataIndex, int offsetX, int offsetY)
    {
        return getImageCoor(-1, dataIndex, offsetX, offsetY);
    }

    //
    // Public: Get the image coordinates of the aggregate of a data index
    //
    public String getImageCoor2(int dataIndex)
    {
        return getImageCoor2(dataIndex, 0, 0);
    }

    //
    // Image Map
    //
    private String imageMapTemplate;
    private String imageMapDataTemplate;
    private String imageMapGroupTemplate;

    //
    // Public: Sets the HTML image map templates for the data points in this layer.
    //
    public void setHTMLImageMap(String toolTip, String href, String groupHref)
    {
        // Save the parameters for subsequent use.
        imageMapTemplate = toolTip;
        imageMapDataTemplate = href;
        imageMapGroupTemplate = groupHref;
    }

    //
    // Public: Sets the HTML image map templates for the data points in this layer.
    //
    public void setHTMLImageMap(String toolTip, String href)
    {
        setHTMLImageMap(toolTip, href, null);
    }

    //
    // Public: Sets the HTML image map templates for the data points in this layer.
    //
    public void setHTMLImageMap(String toolTip)
    {
        setHTMLImageMap(toolTip, null, null);
    }

    //
    // Public: Gets the HTML Image Maps for the data points in this layers. 
    //
    public String getHTMLImageMap(String toolTip, String href, String groupHref,
        int xOffset, int yOffset)
    {
        // Combine the given templates with the ones set on the layer
        toolTip = StringUtil.replaceDefaultParam(imageMapTemplate, toolTip);
        // A tool tip of "{disable}" turns off the image map for this layer.
        if ((toolTip != null) && (toolTip.equals("{disable}")))
            return null;

        // The href falls back to the layer's default label format when neither argument nor stored
        // template gives one.
        href = StringUtil.replaceDefaultParam(StringUtil.replaceDefaultParam(imageMapDataTemplate, href), getDefaultLabelFormat());
        groupHref = StringUtil.replaceDefaultParam(imageMapGroupTemplate, groupHref);

        // Blank out "{none}" in the templates
        toolTip = StringUtil.replaceAllOccurrences(toolTip, "{none}", "");
        groupHref = StringUtil.replaceAllOccurrences(groupHref, "{none}", "");
        href = StringUtil.replaceAllOccurrences(href, "{none}", "");

        String areaTemplate = StringUtil.addQueryParam(toolTip, href);

        // Determine if the data sets are included
        int mode = (acceptsLabel(areaTemplate) || acceptsLabel(groupHref)) ? 1 :
            0;

        StringBuffer buffer = new StringBuffer();

        // The maximum number of points in all datasets
        int maxDataCount = 0;
        for (int k = 0; k < dataSets.size(); ++k)
            maxDataCount = Math.max(maxDataCount, (getDataSet(k).data == null) ? 0 :
                getDataSet(k).data.length);

        // Overlapping avoidance.
        int[][] overlapSet = new int[dataSets.size()][];
        for (int j = 0; j < overlapSet.length; ++j)
            overlapSet[j] = null;

        // Process all the points for the data sets
        for (int i = 0; i < maxDataCount; ++i)
        {
            // Points are visited in the order given by the x-axis flag so that overlapping areas
            // come out in a consistent order.
            int dataIndex = chart.xAxis().isReversed() ? i : (maxDataCount - i - 1);

            // When mode is 1, iterate over all data sets, otherwise only the aggregate (-1)
            int startJ;
            int endJ;
            if (mode == 1)
            {
                startJ = 0;
                endJ = dataSets.size();
            }
            else
            {
                // In mode 0 only the aggregate pseudo data set -1 is visited for each index.
                startJ = -1;
                endJ = 0;
            }

            for (int j = startJ; j < endJ; ++j)
            {
                int drawSet;
                if (isXReversed())
                    drawSet = startJ + endJ - 1 - j;
                else
                    drawSet = j;

                double dataValue = getDataValue(drawSet, dataIndex);

                // Get the bounding box of the shape
                int[] box = getBoundingBox(drawSet, dataIndex);
                if (null == box)
                    continue;

                if (box.length == 4)
                {
                    // Skip the box if it is enclosed by the previous box of the same data set
                    if (containsBox(box, overlapSet[Math.max(0, drawSet)]))
                        continue;
                    overlapSet[Math.max(0, drawSet)] = box;
                }

                // Insert the Image Map Area tag
                StringUtil.appendAreaElement(buffer, box, xOffset, yOffset,
                    formatTemplate(areaTemplate, drawSet, dataIndex,
                        dataValue, 2),
                    formatTemplate(groupHref, drawSet, dataIndex, dataValue, 1));
            }
        }

        return buffer.toString();
    }

    //
    // Public: Gets the HTML Image Maps for the data points in this layers. 
    //
    public String getHTMLImageMap(String toolTip, String href, String groupHref)
    {
        return getHTMLImageMap(toolTip, href, groupHref, 0, 0);
    }

    //
    // Public: Gets the HTML Image Maps for the data points in this layers. 
    //
    public String getHTMLImageMap(String toolTip, String href)
    {
        return getHTMLImageMap(toolTip, href, null, 0, 0);
    }

    //
    // Public: Gets the HTML Image Maps for the data points in this layers. 
    //
    public String getHTMLImageMap(String toolTip)
    {
        return getHTMLImageMap(toolTip, null, null, 0, 0);
    }

    //
    // Check if a rectangle is enclosed by another rectangle (the container).
    //
    boolean containsBox(int[] box, int[] container)
    {
        return (container != null) && (Math.min(container[0], container[2]) <= Math.min(box[0], box[2])) &&
            (Math.min(container[1], container[3]) <= Math.min(box[1], box[3])) &&
            (Math.max(container[0], container[2]) >= Math.max(box[0], box[2])) &&
            (Math.max(container[1], container[3]) >= Math.max(box[1], box[3]));
    }
    
    //
    // Get X-Value of the given index
    //
    double getXValue(int index)
    {
        if ((null == xData) || (0 == xData.length))
        {
            // Without x values, an x range maps indexes evenly onto it. Example: range 10..20 with
            // 3 points gives 10, 15, 20; with one point the midpoint is used.
            if ((xMin == Chart.NoValue) || (xMax == Chart.NoValue))
                return index;
            else if (dataCount == 1)
                return (index == 0) ? ((xMin + xMax) / 2) : Chart.NoValue;
            else
                return xMin + ((xMax - xMin) * index / (dataCount - 1));
        }
        else
            return (index >= 0) && (index < xData.length) ? xData[index] : Chart.NoValue;
    }

    //
    // Get X-Values for the data points
    //
    public double getXPosition(int index)
    {
        return getXValue(index);
    }

    //
    // Public: Set the x values of the data points
    //
    public void setXData(double[] xData)
    {
        xMin = Chart.NoValue;
        xMax = Chart.NoValue;
        // Setting x values clears any x range so getXValue uses the values.
        this.xData = prepareXData(xData);
    }

    public void setXData(Date[] xData)
    {
        setXData(Chart.CTime(xData));
    }

    //
    // Public: Set the x values as an evenly spaced range
    //
    public void setXData(double minX, double maxX)
    {
        xMin = minX;
        xMax = maxX;
        xData = null;
    }

    public void setXData2(double minX, double maxX)
    {
        setXData(minX, maxX);
    }

    public void setXData(Date minX, Date maxX)
    {
        setXData(Chart.CTime(minX), Chart.CTime(maxX));
    }

    public void setXData2(Date minX, Date maxX)
    {
        setXData(minX, maxX);
    }

    //
    // Get the x coordinates of all data indexes; NoValue for those outside the x-axis range.
    //
    private double[] getXCoordCache()
    {
        // The cache is built once and not invalidated here; it depends on the axis scale and
        // dataCount at first use.
        if (xCoordCache == null)
        {
            Axis xAxis = chart.xAxis();

            // min and max values on x-axis
            double min = Math.min(xAxis.getMinValue(), xAxis.getMaxValue());
            double max = Math.max(xAxis.getMinValue(), xAxis.getMaxValue());

            // initialize the cache
            xCoordCache = new double[dataCount];
            for (int i = 0; i < dataCount; ++i)
            {
                double x = getXValue(i);
                // Points outside the x-axis range get NoValue so they are never chosen as nearest.
                if ((x == Chart.NoValue) || (x > max) || (x < min))
                    xCoordCache[i] = Chart.NoValue;
                else
                    xCoordCache[i] = chart.toXCoor(x);
            }
        }

        return xCoordCache;
    }

    //
    // Public: Get the x value nearest to the given x coordinate
    //
    public double getNearestXValue(double pixelX)
    {
        int found = findNearestXIndex(pixelX);
        return (found >= 0) ? getXValue(found) : Chart.NoValue;
    }

    //
    // Public: Find the index such that the difference between its corresponding x value and the given x value is minimized, and
    //  not more than maxDiff.
    //
    public int getXIndexOf(double xValue, double maxDiff)
    {
        int found = findNearestXIndex(chart.toXCoor(xValue));
        return ((found < 0) || (Math.abs(getXValue(found) - xValue) > maxDiff)) ? -1 : found;
    }

    //
    // Public: Find the index such that its corresponding x value equals the given x value.
    //
    public int getXIndexOf(double xValue)
    {
        return getXIndexOf(xValue, 0);
    }

    //
    // Find the index that is nearest to the given X coordinate
    //
    private int findNearestXIndex(double pixelX)
    {
        double[] xCoorCache = getXCoordCache();

        if ((pixelX != Chart.NoValue) && !MathUtil.isEmpty(xCoorCache))
        {
            if (sortedXIndexes == null)
            {
                // The indexes sorted by x coordinate
                sortedXIndexes = MathUtil.sortedIndexes(xCoorCache);
            }

            // Do a binary search to locate the x coordinate in the sorted indexes.
            int found = MathUtil.binarySearch(sortedXIndexes, xCoorCache, pixelX);

            if (found >= 0)
                return sortedXIndexes[found]; // Perfect hit

            // We need to return the index with the nearest value.
            int after = ~found;
            if (after >= sortedXIndexes.length)
                return sortedXIndexes[sortedXIndexes.length - 1]; // Too large
            else if (after == 0)
                return sortedXIndexes[0]; // Too small
            else
            {
                // The indexes on both sides of the x coordinate
                int nearest = sortedXIndexes[after - 1];
                int larger = sortedXIndexes[after];

                // Return the value nearer to x
                return ((xCoorCache[nearest] == Chart.NoValue) || (pixelX - xCoorCache[nearest] >
                    xCoorCache[larger] - pixelX)) ? larger : nearest;
            }
        }

        return -1;
    }

    //
    // Write the layer data to the given writer.
    //
    void writeTo(XmlWriter t)
    {
        t.startObject().put("id", layerIndex);

        //
        // Work out the data points to send. If there are many more data points than pixels on
        // the x-axis, we send for each pixel at most the point nearest to it and one point on
        // each side of it.
        //
        int[] sentIndexes = null;
        int count = MathUtil.isEmpty(xData) ? dataCount : xData.length;
        int areaWidth = chart.getPlotArea().getWidth();
        // Thinning applies only when points exceed 1.5 times the plot width in pixels. Example:
        // 400 pixels and 700 points sends at most three points per pixel.
        if ((areaWidth > 0) && (count * 2 > 3 * areaWidth))
        {
            int xStart = chart.getPlotArea().getLeftX();
            int xEnd = xStart + areaWidth;

            double x0, x1;

            // The 3 indexes to store for each pixel
            int[] leftX = new int[areaWidth + 1];
            int[] centerX = new int[areaWidth + 1];
            int[] rightX = new int[areaWidth + 1];

            //Initially, all values are undefined
            Arrays.fill(leftX, -1);
            Arrays.fill(centerX, -1);
            Arrays.fill(rightX, -1);

            // Process all the indices, updating the left, center and right indexes of each pixel.
            for (int i = 0; i < count; ++i)
            {
                x0 = getXCoordOfIndex(i);
                if (Chart.NoValue == x0)
                    continue;
                int pixelCoor = (int)MathUtil.round(x0);
                if (pixelCoor < xStart || pixelCoor > xEnd)
                    continue;

                int xCoor0 = pixelCoor - xStart;
                int k = centerX[xCoor0];
                if (k < 0)
                {
                    // First point for the pixel
                    centerX[xCoor0] = i;

                    // The neighbouring pixels need no point on this side
                    if (xCoor0 > 0)
                        rightX[xCoor0 - 1] = -2; // -2 -> neighbouring right already included
                    if (xCoor0 + 1 < rightX.length)
                        leftX[xCoor0 + 1] = -2; // -2 -> neighbouring left already included
                }
                else
                {
                    // difference from the new point to the pixel
                    x0 -= pixelCoor;

                    // difference from the current center point to the pixel
                    x1 = getXCoordOfIndex(k) - pixelCoor;
                    if (x0 != x1)
                    {
                        // New index is better
                        if (Math.abs(x0) < Math.abs(x1))
                        {
                            // Set center and left/right border accordingly
                            centerX[xCoor0] = i;
                            // The displaced center becomes the side point on whichever side it
                            // lies, if that side is still empty.
                            if (0 < x1)
                            {
                                if (rightX[xCoor0] == -1)
                                    rightX[xCoor0] = k;
                            }
                            else
                            {
                                if (leftX[xCoor0] == -1)
                                    leftX[xCoor0] = k;
                            }
                        }
                        else if (x0 > 0)
                        {
                            int kr = rightX[xCoor0];
                            // A side point is replaced only by one farther from the pixel, keeping
                            // the outermost point on each side.
                            if ((kr != -2) && ((kr < 0) || (getXCoordOfIndex(kr) - pixelCoor < x0)))
                                rightX[xCoor0] = i;
                        }
                        else
                        {
                            int kl = leftX[xCoor0];
                            if ((kl != -2) && ((kl < 0) || (getXCoordOfIndex(kl) - pixelCoor > x0)))
                                leftX[xCoor0] = i;
                        }
                    }
                }
            }

            // Merge the data indexes
            int mergedCount = 0;
            for (int j = 0; j < centerX.length; ++j)
            {
                if (leftX[j] >= 0)
                    ++mergedCount;
                if (centerX[j] >= 0)
                    ++mergedCount;
                if (rightX[j] >= 0)
                    ++mergedCount;
            }

            sentIndexes = new int[mergedCount];

            int ii = 0;
            for (int j = 0; j < centerX.length; ++j)
            {
                if (leftX[j] >= 0)
                    sentIndexes[ii++] = leftX[j];
                if (centerX[j] >= 0)
                    sentIndexes[ii++] = centerX[j];
                if (rightX[j] >= 0)
                    sentIndexes[ii++] = rightX[j];
            }

            // Indexes are sorted so the x values and data values are written in data order.
            Arrays.sort(sentIndexes);
        }

        // Write X values or range
        if (null != sentIndexes)
        {
            double[] xDataToSend = new double[sentIndexes.length];
            for (int j = 0; j < sentIndexes.length; ++j)
                xDataToSend[j] = getXValue(sentIndexes[j]);

            t.put("xValues", xDataToSend);
        }
        else if (!MathUtil.isEmpty(xData))
            t.put("xValues", xData);
        else if ((xMin != Chart.NoValue) && (xMax != Chart.NoValue))
            t.put("minX", xMin).put("maxX", xMax).put("dss", dataCount);

        // Write all the datasets
        t.key("dataSets").startArray();
        // The loop relies on getDataSet returning null past the end.
        for (int dataSetId = 0;; ++dataSetId)
        {
            // Get the dataset. Exit when there are no more datasets.
            DataSet dataSet = getDataSet(dataSetId);
            if (null == dataSet)
                break;

            dataSet.writeXml(t, sentIndexes);
        }
        t.endArray();

        // Write combine method
        t.put("dcm", combineMethod);

        t.endObject();
    }

    class LayerIcon extends KeyIcon
    {
        DataSet dataSet;
        LayerIcon(DataSet ds) { dataSet = ds; }
        LegendBox getLegend() { return dataSet.layer.chart.getLegend(); }
        int getWidth() { return getLegend().getKeyWidth(); }
        int getHeight() { return getLegend().getKeyHeight(); }
        void drawAt(DrawArea d, int x, int y)
            { getLegend().drawKeyItem(d, x, y, dataSet.dataColor, 0, null, null, Chart.Transparent); }
    }

    //
    // Formats the legend text of a data set
    //
    static class LayerLegend extends LabelFormatter2
    {
        private Layer layer;
        private int dataSetIndex;

        LayerLegend(Layer layer, int dataSetIndex)
        {
            this.layer = layer;
            this.dataSetIndex = dataSetIndex;
        }

        String formatLabel(String legendFormat, int flags)
        {
            return Layer.formatLegendText(layer, new TextTemplate(legendFormat, flags), dataSetIndex);
        }
    }

    //
    // Public: Set the format of the aggregate label
    //
    public void setAggregateLabelFormat(String format)
    {
        aggregateLabel.text = format;
        if (aggregateLabel.fontColor == Chart.Transparent)
            aggregateLabel.fontColor = Chart.TextColor;
    }

    //
    // Public: Set the style of the aggregate label
    //
    public TextBox setAggregateLabelStyle(String fontName, double fontSize, int fontColor, double fontAngle)
    {
        aggregateLabel.fontName = fontName;
        aggregateLabel.fontHeight = fontSize;
        aggregateLabel.fontWidth = 0;
        aggregateLabel.fontColor = fontColor;
        aggregateLabel.fontAngle = fontAngle;
        return aggregateLabel;
    }

    //
    // Public: Set the style of the aggregate label
    //
    public TextBox setAggregateLabelStyle(String fontName, double fontSize, int fontColor)
    {
        return setAggregateLabelStyle(fontName, fontSize, fontColor, 0);
    }

    //
    // Public: Set the style of the aggregate label
    //
    public TextBox setAggregateLabelStyle(String fontName, double fontSize)
    {
        return setAggregateLabelStyle(fontName, fontSize, Chart.TextColor, 0);
    }

    //
    // Public: Set the style of the aggregate label
    //
    public TextBox setAggregateLabelStyle(String fontName)
    {
        return setAggregateLabelStyle(fontName, 8, Chart.TextColor, 0);
    }

    //
    // Public: Set the style of the aggregate label
    //
    public TextBox setAggregateLabelStyle()
    {
        return setAggregateLabelStyle(null, 8, Chart.TextColor, 0);
    }

    //
    // Public: Set the format of the data labels
    //
    public void setDataLabelFormat(String format)
    {
        dataLabel.text = format;
        if (dataLabel.fontColor == Chart.Transparent)
            dataLabel.fontColor = Chart.TextColor;
    }

    //
    // Public: Set the style of the data labels
    //
    public TextBox setDataLabelStyle(String fontName, double fontSize, int fontColor, double fontAngle)
    {
        dataLabel.fontName = fontName;
        dataLabel.fontHeight = fontSize;
        dataLabel.fontWidth = 0;
        dataLabel.fontColor = fontColor;
        dataLabel.fontAngle = fontAngle;
        return dataLabel;
    }

    //
    // Public: Set the style of the data labels
    //
    public TextBox setDataLabelStyle(String fontName, double fontSize, int fontColor)
    {
        return setDataLabelStyle(fontName, fontSize, fontColor, 0);
    }

    //
    // Public: Set the style of the data labels
    //
    public TextBox setDataLabelStyle(String fontName, double fontSize)
    {
        return setDataLabelStyle(fontName, fontSize, Chart.TextColor, 0);
    }

    //
    // Public: Set the style of the data labels
    //
    public TextBox setDataLabelStyle(String fontName)
    {
        return setDataLabelStyle(fontName, 8, Chart.TextColor, 0);
    }

    //
    // Public: Set the style of the data labels
    //
    public TextBox setDataLabelStyle()
    {
        return setDataLabelStyle(null, 8, Chart.TextColor, 0);
    }

    //
    // Public: Add a custom data label to this layer
    //
    public TextBox addCustomDataLabel(int dataSetIndex, int dataIndex, String label,
        String fontName, double fontSize, int fontColor, double fontAngle)
    {
        // Add the custom label to the style table
        DataLabelStyle style = new DataLabelStyle();
        customLabels.put(new Integer((dataSetIndex << 20) | dataIndex), style);

        // Set up the text box
        style.setText(label);
        style.setFontStyle(fontName);
        style.setFontSize(fontSize);
        style.setFontColor(fontColor);
        style.setFontAngle(fontAngle);
        style.setAlignment(-1);

        return style;
    }

    //
    // Public: Add a custom data label to this layer
    //
    public TextBox addCustomDataLabel(int dataSetIndex, int dataIndex, String label,
        String fontName, double fontSize, int fontColor)
    {
        return addCustomDataLabel(dataSetIndex, dataIndex, label, fontName, fontSize,
            fontColor, 0);
    }

    //
    // Public: Add a custom data label to this layer
    //
    public TextBox addCustomDataLabel(int dataSetIndex, int dataIndex, String label,
        String fontName, double fontSize)
    {
        return addCustomDataLabel(dataSetIndex, dataIndex, label, fontName, fontSize,
            Chart.TextColor, 0);
    }

    //
    // Public: Add a custom data label to this layer
    //
    public TextBox addCustomDataLabel(int dataSetIndex, int dataIndex, String label,
        String fontName)
    {
        return addCustomDataLabel(dataSetIndex, dataIndex, label, fontName, 8, Chart.TextColor, 0);
    }

    //
    // Public: Add a custom data label to this layer
    //
    public TextBox addCustomDataLabel(int dataSetIndex, int dataIndex, String label)
    {
        return addCustomDataLabel(dataSetIndex, dataIndex, label, null, 8, Chart.TextColor, 0);
    }

    //
    // Public: Add a custom group label to this layer
    //
    public TextBox addCustomGroupLabel(int groupIndex, int dataIndex, String label,
        String fontName, double fontSize, int fontColor, double fontAngle)
    {
        return addCustomDataLabel(-groupIndex - 2, dataIndex, label, fontName, fontSize,
            fontColor, fontAngle);
    }

    //
    // Public: Add a custom group label to this layer
    //
    public TextBox addCustomGroupLabel(int groupIndex, int dataIndex, String label,
        String fontName, double fontSize, int fontColor)
    {
        return addCustomGroupLabel(groupIndex, dataIndex, label, fontName, fontSize,
            fontColor, 0);
    }

    //
    // Public: Add a custom group label to this layer
    //
    public TextBox addCustomGroupLabel(int groupIndex, int dataIndex, String label,
        String fontName, double fontSize)
    {
        return addCustomGroupLabel(groupIndex, dataIndex, label, fontName, fontSize,
            Chart.TextColor, 0);
    }

    //
    // Public: Add a custom group label to this layer
    //
    public TextBox addCustomGroupLabel(int groupIndex, int dataIndex, String label,
        String fontName)
    {
        return addCustomGroupLabel(groupIndex, dataIndex, label, fontName, 8, Chart.TextColor, 0);
    }

    //
    // Public: Add a custom group label to this layer
    //
    public TextBox addCustomGroupLabel(int groupIndex, int dataIndex, String label)
    {
        return addCustomGroupLabel(groupIndex, dataIndex, label, null, 8, Chart.TextColor, 0);
    }

    //
    // Public: Add a custom aggregate label to this layer
    //
    public TextBox addCustomAggregateLabel(int dataIndex, String label,
        String fontName, double fontSize, int fontColor, double fontAngle)
    {
        return addCustomDataLabel(-1, dataIndex, label, fontName, fontSize,
            fontColor, fontAngle);
    }

    //
    // Public: Add a custom aggregate label to this layer
    //
    public TextBox addCustomAggregateLabel(int dataIndex, String label,
        String fontName, double fontSize, int fontColor)
    {
        return addCustomAggregateLabel(dataIndex, label, fontName, fontSize,
            fontColor, 0);
    }

    //
    // Public: Add a custom aggregate label to this layer
    //
    public TextBox addCustomAggregateLabel(int dataIndex, String label,
        String fontName, double fontSize)
    {
        return addCustomAggregateLabel(dataIndex, label, fontName, fontSize,
            Chart.TextColor, 0);
    }

    //
    // Public: Add a custom aggregate label to this layer
    //
    public TextBox addCustomAggregateLabel(int dataIndex, String label,
        String fontName)
    {
        return addCustomAggregateLabel(dataIndex, label, fontName, 8, Chart.TextColor, 0);
    }

    //
    // Public: Add a custom aggregate label to this layer
    //
    public TextBox addCustomAggregateLabel(int dataIndex, String label)
    {
        return addCustomAggregateLabel(dataIndex, label, null, 8, Chart.TextColor, 0);
    }

    //
    // Automatically assign colors to the data sets if not set by user
    //
    void initColors()
    {
        for (int i = 0; i < dataSets.size(); ++i)
        {
            DataSet dataSet = getDataSet(i);

            //
            // If no color specified, a unique color is chosen for each dataset.
            //

            if (dataSet.dataColor == -1)
                dataSet.dataColor = chart.autoColor();
            // The current data set color is registered under a reserved palette slot before its
            // symbol is prepared.
            chart.setColor(Chart.SameAsMainColor, dataSet.dataColor);

            if (dataSet.dataColor3 == -1)
                dataSet.dataColor3 = borderColor;
            if (dataSet.dataColor2 == -1)
                dataSet.dataColor2 = chart.halfColor(dataSet.dataColor);
            if (dataSet.dataColor4 == -1)
                dataSet.dataColor4 = chart.halfColor(dataSet.dataColor3);

            if (dataSet.lineWidth == -1)
                dataSet.lineWidth = lineWidth;
            dataSet.symbol.createBuffer(drawArea);
        }

        // Add the data sets to the legend unless legend mode is 2
        if ((legendMode != 2) && (chart.getLegend() != null))
            addLegendEntries();
    }

    //
    // Apply the colors assigned to the data sets to their symbols
    //
    void applyColors()
    {
        for (int i = 0; i < dataSets.size(); ++i)
        {
            DataSet dataSet = getDataSet(i);
            chart.setColor(Chart.SameAsMainColor, dataSet.dataColor);
            dataSet.symbol.resolveColors(drawArea, dataSet.dataColor, dataSet.dataColor3);
        }
    }

    //
    // Public: Add an extra field (as text) to the layer.
    //
    public void addExtraField(String[] values) throws CloneNotSupportedException
    {
        extraFields.add(values);
    }

    //
    // Public: Add an extra field (as numbers) to the layer.
    //
    public void addExtraField(double[] values) throws CloneNotSupportedException
    {
        extraFields.add(values);
    }

    //
    // Public: Add an extra field (as dates) to the layer.
    //
    public void addExtraField(Date[] values) throws CloneNotSupportedException
    {
        addExtraField(Chart.CTime(values));
    }

    //
    // Public: This is an alias of addExtraField(double[] values)
    //
    public void addExtraField2(double[] values) throws CloneNotSupportedException
    {
        addExtraField(values);
    }

    //
    // Public: This is an alias of addExtraField(Date[] values);
    //
    public void addExtraField2(Date[] values) throws CloneNotSupportedException
    {
        addExtraField(values);
    }

    //
    // Filter the x values and return a copy of them
    //
    double[] prepareXData(double[] xData)
    {
        double[] result;

        // Use filter to pre-process the xData values
        result = chart.filterData(xData);

        // Do not share the array with the caller
        if ((result != null) && (result == xData))
            result = MathUtil.copy(xData);

        return MathUtil.replaceNaN(result, Chart.NoValue);
    }

    //
    // Format the legend for the dataset
    //
    private String formatLegend(TextTemplate t, int dataSetId)
    {
        for (;;)
        {
            String tag = t.parseTag();
            if (tag == null)
                break;

            appendTemplateField(t, tag, dataSetId, -1, 0);
        }

        return t.substitute(formatter);
    }

    //
    // Lets other classes call the private method "formatLegend"
    //
    static String formatLegendText(Layer layer, TextTemplate t, int dataSetId)
    {
        return layer.formatLegend(t, dataSetId);
    }

    //
    // Append the value of a field of the template. Can be overridden to support more fields.
    //
    void appendTemplateField(TextTemplate out, String fieldName, int dataSetIndex, int dataIndex,
        double dataValue)
    {
        // {value} field
        int compareResult = StringUtil.parseTrailingInt(fieldName, "value");
        // parseTrailingInt returns -1 for a plain "value" field and a data set index for indexed forms;
        // anything below -1 is another field.
        if (compareResult >= -1)
        {
            out.setTagEnd(formatter.format(out.getValue(),
                (compareResult >= 0) ? getDataValue(compareResult, dataIndex) : dataValue));
            return;
        }

        // A negative data set index below -1 encodes a group as -groupId-2, matching
        // addCustomGroupLabel.
        int dataGroupId = -dataSetIndex - 2;
        if ((dataSetIndex >= 0) && (dataSetIndex < dataSets.size()))
        {
            DataSet dataSet = getDataSet(dataSetIndex);
            dataGroupId = dataSet.group;
            if (fieldName.equals("dataSet"))
            {
                // {dataSet} field
                out.setTagEnd(formatter.format(out.getValue(), dataSetIndex));
                return;
            }
            else if (fieldName.equals("dataSetName"))
            {
                // {dataSetName} field
                out.setTagEnd(dataSet.dataName);
                return;
            }
            else if ((dataIndex >= 0) && fieldName.equals("accValue"))
            {
                // {accValue} field
                double value = sumValues(getFirstIndexOfGroup(dataGroupId), dataSetIndex + 1,
                    dataIndex);
                out.setTagEnd(formatter.format(out.getValue(), value));
                return;
            }
            else if ((dataIndex >= 0) && fieldName.equals("accPercent"))
            {
                // {accPercent} field
                int startIndex = getFirstIndexOfGroup(dataGroupId);
                int endIndex = getEndIndexOfGroup(dataGroupId);
                double groupTotal = sumValues(startIndex, endIndex, dataIndex);
                double percent;
                // With a zero total, percentages are shared among zero values; a mix of non-zero
                // values summing to zero gives "[undef]".
                if (groupTotal != 0)
                    percent = sumValues(startIndex, dataSetIndex + 1, dataIndex) / groupTotal * 100.0;
                else
                {
                    // If the total is 0, use the number of zero values instead.
                    int count = countZeroValues(startIndex, endIndex, dataIndex);
                    if (count < 0)
                    {
                        out.setTagEnd("[undef]");
                        return;
                    }
                    percent = (count == 0) ? 100 : (100.0 * countZeroValues(startIndex,
                        dataSetIndex + 1, dataIndex) / count);
                }

                String formatString = out.getValue();
                if (MathUtil.isEmpty(formatString))
                    formatString = "2";
                out.setTagEnd(formatter.format(formatString, percent));
                return;
            }
        }

        if (dataIndex >= 0)
        {
            if (fieldName.equals("x"))
            {
                // {x} field
                out.setTagEnd(formatter.format(out.getValue(), getXValue(dataIndex)));
                return;
            }
            else if (fieldName.equals("dataItem"))
            {
                // {dataItem} field
                out.setTagEnd(formatter.format(out.getValue(), dataIndex));
                return;
            }
            else if (fieldName.equals("xLabel") || fieldName.equals("x2Label"))
            {
                // {xLabel} field and {x2Label} fields
                Axis axis = ((fieldName.charAt(1) == 'L') ? chart.xAxis() : chart.xAxis2());
                out.setTagEnd(axis.formatLabel(out.getValue(), getXValue(dataIndex)));
                return;
            }
            else if (fieldName.equals("totalValue"))
            {
                // {totalValue} field
                int startIndex = getFirstIndexOfGroup(dataGroupId);
                int endIndex = getEndIndexOfGroup(dataGroupId);
                double value = sumValues(startIndex, endIndex, dataIndex);
                out.setTagEnd(formatter.format(out.getValue(), value));
                return;
            }
            else if (fieldName.equals("percent"))
            {
                // {percent} field
                int startIndex = getFirstIndexOfGroup(dataGroupId);
                int endIndex = getEndIndexOfGroup(dataGroupId);
                double groupTotal = sumValues(startIndex, endIndex, dataIndex);
                double percent;
                if (groupTotal != 0)
                    if (dataValue == Chart.NoValue)
                        percent = Chart.NoValue;
                    else if (combineMethod == 4)
                        percent = Math.abs(dataValue) / groupTotal * 100.0;
                    else
                        percent = dataValue / groupTotal * 100.0;
                else
                {
                    // If the total is 0, use the number of zero values instead.
                    int count = countZeroValues(startIndex, endIndex, dataIndex);
                    if ((dataValue != 0) || (count < 0))
                    {
                        out.setTagEnd("[undef]");
                        return;
                    }
                    percent = ((count != 0) && (dataSetIndex >= 0)) ? (100.0 / count) : 100;
                }

                String formatString = out.getValue();
                if (MathUtil.isEmpty(formatString))
                    formatString = "2";
                out.setTagEnd(formatter.format(formatString, percent));
                return;
            }
            else if (fieldName.equals("gpercent"))
            {
                // {gpercent} field
                if (groupPercentTotal == Chart.NoValue)
                {
                    // compute Total if not done so yet
                    groupPercentTotal = 0;
                    for (int i = 0; i < dataSets.size(); ++i)
                    {
                        double[] values = getDataSet(i).data;
                        for (int ii = 0; ii < values.length; ++ii)
                            if (values[ii] != Chart.NoValue)
                                if (combineMethod == 4)
                                    groupPercentTotal += Math.abs(values[ii]);
                                else
                                    groupPercentTotal += values[ii];
                    }
                }

                // compute the percent
                double percent = Chart.NoValue;
                if (groupPercentTotal != 0)
                    if (dataValue == Chart.NoValue)
                        percent = Chart.NoValue;
                    else if (combineMethod == 4)
                        percent = Math.abs(dataValue) / groupPercentTotal * 100.0;
                    else
                        percent = dataValue / groupPercentTotal * 100.0;
                else
                {
                    out.setTagEnd("[undef]");
                    return;
                }

                String formatString = out.getValue();
                if ((formatString == null) || (formatString.length() == 0))
                    formatString = "2";
                out.setTagEnd(formatter.format(formatString, percent));
                return;
            }
        }

        if ((dataGroupId >= 0) && (dataGroupId < dataGroups.size()))
        {
            // {dataGroup} field
            if (fieldName.equals("dataGroup"))
            {
                out.setTagEnd(formatter.format(out.getValue(), dataGroupId));
                return;
            }

            // {dataGroupName} field
            if (fieldName.equals("dataGroupName"))
            {
                out.setTagEnd((String)dataGroups.elementAt(dataGroupId));
                return;
            }
        }

        // {layerId} field
        if (fieldName.equals("layerId"))
        {
            out.setTagEnd(formatter.format(out.getValue(), layerIndex));
            return;
        }

        // {dataSetName} field without a data set
        if (fieldName.equals("dataSetName"))
        {
            for (int i = 0; i < dataSets.size(); ++i)
            {
                String dataName = getDataSet(i).dataName;
                if (!MathUtil.isEmpty(dataName))
                {
                    // Use the name of the first dataset that has a name
                    out.setTagEnd(dataName);
                    return;
                }
            }

            // Empty if no dataset with a name
            out.setTagEnd("");
            return;
        }

        // Try the extra fields, then let the chart handle the field
        if (!extraFields.addFromTemplate(out, formatter, dataSetIndex, dataIndex, fieldName))
        {
            chart.addExtraFieldFromTemplate(out, formatter, dataSetIndex, dataIndex, fieldName);
        }
    }

    //
    // Get the index of the first data set of a data group
    //
    int getFirstIndexOfGroup(int groupId)
    {
        // Group -1 stands for all data sets.
        if (groupId == -1)
            return 0;

        for (int k = 0; k < dataSets.size(); ++k)
            if (getDataSet(k).group == groupId)
                return k;
        return dataSets.size();
    }

    //
    // Get the index after the last data set of a data group
    //
    int getEndIndexOfGroup(int groupId)
    {
        if (groupId == -1)
            return dataSets.size();

        // Scanning backwards returns one past the last data set of the group; an unknown group
        // gives the data set count.
        for (int k = dataSets.size(); k > 0; --k)
            if (getDataSet(k - 1).group == groupId)
                return k;
        return dataSets.size();
    }

    //
    // Fill in the fields of a template
    //
    String formatTemplate(String template, int dataSetIndex, int dataIndex, double dataValue,
        int flags)
    {
        TextTemplate t = new TextTemplate(template, flags);
        String tag;
        while ((tag = t.parseTag()) != null)
            appendTemplateField(t, tag, dataSetIndex, dataIndex, dataValue);
        return t.substitute(formatter);
    }

    //
    // Draw a data label, unless it exceeds the given maximum width or height (negative means
    // no limit)
    //
    void drawLabel(int dataSetIndex, int dataIndex, double dataValue, DataLabelStyle style, int offsetX,
        int offsetY, int alignment, int maxHeight, int maxWidth)
    {
        if (style == null)
            return;

        // The style is cloned so per-point text and offsets do not change the shared style.
        DataLabelStyle label = (DataLabelStyle)style.clone();
        label.text = formatTemplate(MathUtil.isEmpty(label.text) ? getDefaultValueFormat() : label.text, dataSetIndex,
            dataIndex, dataValue, 4);
        label.leftX += offsetX;
        label.topY += offsetY;
        label.alignment = alignment;
        label.layout(drawArea);
        // A label is drawn only if it fits the limits plus its padding; a negative limit means
        // unlimited.
        if (((maxHeight < 0) || (label.height <= maxHeight + label.marginTop + label.marginBottom)) &&
            ((maxWidth < 0) || (label.width < maxWidth + label.marginLeft + label.marginRight)))
            label.draw(drawArea);
    }

    void drawLabel(int dataSetIndex, int dataIndex, double dataValue, DataLabelStyle style, int offsetX,
        int offsetY, int alignment)
    {
        drawLabel(dataSetIndex, dataIndex, dataValue, style, offsetX, offsetY, alignment, -1, -1);
    }

    //
    // Sum the valid values of the data sets from startIndex to endIndex at a data index
    //
    double sumValues(int startIndex, int endIndex, int dataIndex)
    {
        double total = 0;
        for (int k = startIndex; k < endIndex; ++k)
        {
            DataSet dataSet = getDataSet(k);
            if ((dataSet.data != null) && (dataSet.data.length > dataIndex) &&
                (dataSet.data[dataIndex] != Chart.NoValue))
            {
                if (combineMethod == 4)
                    total += Math.abs(dataSet.data[dataIndex]);
                else
                    total += dataSet.data[dataIndex];
            }
        }
        return total;
    }

    //
    // Count the valid values of the data sets from startIndex to endIndex at a data index.
    // Returns -1 if any of them is not zero.
    //
    int countZeroValues(int startIndex, int endIndex, int dataIndex)
    {
        int count = 0;
        for (int k = startIndex; k < endIndex; ++k)
        {
            DataSet dataSet = getDataSet(k);
            if ((dataSet.data != null) && (dataSet.data.length > dataIndex) &&
                (dataSet.data[dataIndex] != Chart.NoValue))
            {
                // Any non-zero valid value makes the count -1.
                if (dataSet.data[dataIndex] != 0)
                    return -1;
                ++count;
            }
        }
        return count;
    }

    //
    // Add a new dataset to this layer.
    //
    public DataSet addDataSet(double[] data, int dataColor, String dataName)
    {
        //
        // If no data group has been added, an unnamed data group is created.
        //
        if (dataGroups.size() <= 0)
            addDataGroup("");

        // Create a new dataset
        DataSet dataSet = new DataSet(this, dataSets.size(), dataGroups.size() - 1);
        dataSets.addElement(dataSet);

        // Set data values and properties for the new dataset
        dataSet.setData(data);
        dataSet.setDataColor(dataColor);
        dataSet.setDataName(dataName);

        // Update dataCount
        dataCount = Math.max(dataCount, (dataSet.data == null) ? 0 : dataSet.data.length);

        return dataSet;
    }

    //
    // Add a new dataset to this layer.
    //
    public DataSet addDataSet(double[] data, int dataColor)
    {
        return addDataSet(data, dataColor, null);
    }

    //
    // Add a new dataset to this layer.
    //
    public DataSet addDataSet(double[] data)
    {
        return addDataSet(data, -1, null);
    }

    //
    // Public: Add a new data group for the data sets in this layer. Data sets added afterwards
    // belong to this group.
    //
    public void addDataGroup(String name)
    {
        dataGroups.addElement(name);
    }

    //
    // Public: Add a new unnamed data group for the data sets in this layer.
    //
    public void addDataGroup()
    {
        addDataGroup(null);
    }

    //
    // Get a data set in the layer.
    //
    public DataSet getDataSet(int index)
    {
        if ((index < 0) || (index >= dataSets.size()))
            return null;

        return (DataSet)dataSets.elementAt(index);
    }

    //
    // Returns a dataset counting from the last one.
    //
    public DataSet getDataSetByZ(int z)
    {
        return getDataSet(dataSets.size() - z - 1);
    }

    //
    // Get the number of data sets in the layer.
    //
    public int getDataSetCount()
    {
        return dataSets.size();
    }

    //
    // Extra x offset for layers aligned to this layer
    //
    int getExtraOffset(int alignOffset)
    {
        return 0;
    }

    //
    // get the minimum x value
    //
    double getMinXValue()
    {
        return computeExtent(new GetMin());
    }

    //
    // get the maximum x value
    //
    double getMaxXValue()
    {
        return computeExtent(new GetMax());
    }

    //
    // get the minimum positive x value
    //
    double getPosMinXValue()
    {
        double result = computeExtent(new GetPosMin());
        // A result that is not positive means no positive value was found.
        return (result <= 0) ? Chart.NoValue : result;
    }

    //
    // get the maximum negative x value
    //
    double getNegMaxXValue()
    {
        double result = computeExtent(new GetNegMax());
        return (result >= 0) ? -Chart.NoValue : result;
    }

    //
    // get whether no x values or x range have been set
    //
    boolean hasNoXRange()
    {
        return !(((xData != null) && (xData.length > 0)) ||
            ((xMin != Chart.NoValue) || (xMax != Chart.NoValue)));
    }

    //
    // get the maximum value on the axis
    //
    double getMaxValue(Axis yAxis)
    {
        return computeExtentOnAxis(yAxis, new GetMax());
    }

    //
    // get the minimum value on the axis
    //
    double getMinValue(Axis yAxis)
    {
        return computeExtentOnAxis(yAxis, new GetMin());
    }

    //
    // get the minimum positive value on the axis
    //
    double getPosMinValue(Axis yAxis)
    {
        double result = computeExtentOnAxis(yAxis, new GetPosMin());
        return (result <= 0) ? Chart.NoValue : result;
    }

    //
    // get the maximum negative value on the axis
    //
    double getNegMaxValue(Axis yAxis)
    {
        double result = computeExtentOnAxis(yAxis, new GetNegMax());
        return (result >= 0) ? -Chart.NoValue : result;
    }

    //
    // The base line value of the layer
    //
    private double baseLine;

    public void setBaseLine(double baseLine)
    {
        this.baseLine = baseLine;
    }
}
