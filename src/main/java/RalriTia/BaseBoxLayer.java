package RalriTia;

abstract public class BaseBoxLayer extends Layer
{
    //
    // The gaps between adjacent boxes
    //
    private double dataGap = 0.0;

    //
    // The width of the bars
    //
    private int dataWidth = 1;

    //
    // The minimum height of the image map area of an item
    //
    private int minImageMapSize = 5;

    //
    // Left, right extent of a data item
    //
    int leftExtent;
    int rightExtent;

    //
    // Constructor
    //
    BaseBoxLayer()
    {
    }

    //
    // Set the gap between adjacent boxes
    //
    public void setDataGap(double gap)
    {
        dataGap = gap;
    }

    //
    // Set the width of the bars
    //
    public void setDataWidth(int width)
    {
        dataWidth = width;
        dataGap = Chart.NoValue;
    }

    //
    // Set the minimum height of the image map area of an item
    //
    public void setMinImageMapSize(int minImageMapSize)
    {
        this.minImageMapSize = minImageMapSize;
    }

    //
    // Give the data sets that have no color (-1) the default color
    //
    void initDataSetOffsets(int defaultColor)
    {
        for(int i = 0; i < dataSets.size(); ++i)
        {
            if (getDataSet(i).dataColor == -1)
                getDataSet(i).dataColor = defaultColor;
        }
    }

    //
    // Draw the items on the draw area
    //
    void render()
    {
        // nothing to draw if there are no data points or fewer than two data sets
        if ((dataCount <= 0) || (dataSets.size() < 2))
            return;

        // Compute the left and right extents of the items
        getPrimaryAxis();

        // Go through each data point
        for (int index = 0; index < dataCount; ++index)
        {
            // Get the x position of the data point
            double xValue = getXValue(index);
            // Points whose x value is NoValue are skipped entirely: no item, no label and no
            // painter bounds.
            if (xValue != Chart.NoValue)
            {
                // Get the pixel x-coor corresponding to the data point
                int xCoor = getXCoor(xValue);

                // Draw the item at the pixel x-coor
                ItemPainter painter = new ItemPainter(drawArea, inverted);
                // The painter records the bounding rectangle of whatever drawItem draws; placeText
                // relies on that rectangle, so drawItem must run first.
                drawItem(painter, index, xCoor);

                // The data label format for this point
                DataLabelStyle l = getVisibleLabelStyle(0, index);
                if (l != null)
                {
                    // Compute the label position
                    TextPos pos = new TextPos(xCoor, 0);
                    // placeText returns false when drawItem drew nothing, since the bounds are
                    // still empty; in that case no label is drawn.
                    if (painter.placeText(pos, l.alignment))
                    {
                        // Draw the label
                        int labelXCoor = pos.x;
                        int labelYCoor = pos.y;
                        // The label shows the value of the first data set that has a value at this
                        // point; later data sets are not labelled.
                        for (int i = 0; i < dataSets.size(); ++i)
                        {
                            double labelYValue = getDataValue(i, index);
                            if (labelYValue != Chart.NoValue)
                            {
                                // Draw the label at the pixel x-coor using the specified label format
                                drawLabel(i, index, labelYValue, l, labelXCoor, labelYCoor, l.alignment);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    abstract void drawItem(ItemPainter painter, int index, int x);

    //
    // Returns whether the layer accepts the given label expression
    //
    boolean acceptsLabel(String expr)
    {
        return false;
    }

    //
    // Get the shape for a specific data point for image maps
    //
    int[] getShapePoints(int dataSetOrGroup, int index)
    {
        // x-position of the data point
        double xValue = getXValue(index);
        if (xValue == Chart.NoValue)
            return null;

        // Determine if the stick is to draw a visible item
        double topValue = -Chart.NoValue;
        double bottomValue = Chart.NoValue;
        for(int i = 0; i < dataSets.size(); ++i)
        {
            double yValue = getDataValue(i, index);
            if (yValue != Chart.NoValue)
            {
                topValue = Math.max(topValue, yValue);
                bottomValue = Math.min(bottomValue, yValue);
            }
        }
        // When no data set has a value at this index, there is no shape and no image map area.
        if (bottomValue > topValue)
            return null;

        // The x position of the stick
        int xCoor = getXCoor(xValue);

        // The rect surrounding the bar
        int yCoor1 = getYCoor(topValue, getDataSet(0).useYAxis);
        int yCoor2 = getYCoor(bottomValue, getDataSet(0).useYAxis);

        // We ensure the rect is at least minImageMapSize high
        int h = minImageMapSize - Math.abs(yCoor1 - yCoor2);
        if (h > 0)
        {
            if (yCoor1 >= yCoor2)
            {
                yCoor2 -= h / 2;
                yCoor1 += h - h / 2;
            }
            else
            {
                yCoor1 -= h / 2;
                yCoor2 += h - h / 2;
            }
        }

        // The horizontal extent of the item, clipped to the layer's left and right bounds
        getPrimaryAxis();
        int[] result = {Math.max(left, xCoor - leftExtent), yCoor1, 
            Math.min(left + width, xCoor + rightExtent), yCoor2};
        // For inverted charts the rectangle is given in swapped x/y order, to match the swapped
        // drawing axes.
        return inverted ? StringUtil.swapCoordinatePairs(result) : result;
    }

    //
    // Used internally for replacing field for the data point
    //
    boolean appendDataLabel(TextTemplate t, String fieldNames[], String token, int dataItem)
    {
        for(int i = 0; i < fieldNames.length; ++i)
        {
            if (token.equals(fieldNames[i]))
            {
                // Field names map by position to data sets: the i-th name formats the value of
                // data set i.
                t.setTagEnd(formatter.format(t.getValue(), getDataValue(i, dataItem)));
                return true;
            }
        }
        return false;
    }

    //
    // Determines the left extent and right extent of a data item
    //
    private void getPrimaryAxis()
    {
        // dataGap is set to NoValue by setDataWidth. A fixed pixel width then replaces the width
        // that is derived from the gap.
        if (Chart.NoValue != dataGap)
        {
            // The -0.5/+0.5 offsets are for the pixel slot 
            int w = (int)(Math.abs(getXCoor(getMaxXValue() + 0.5) - getXCoor(getMinXValue() - 0.5)) *
                (1 - dataGap) / dataCount);
            if (w <= 0)
                w = 1;

            // Left and right extent 
            leftExtent = (w - 1) / 2;
            rightExtent = leftExtent;
            // When both the line width and w are even, the extra pixel goes to the left side.
            if ((((lineWidth & 1) == 0) && ((w & 1) == 0)))
                ++leftExtent;
        }
        else
        {
            // The box has a fixed (integer) width
            leftExtent = dataWidth / 2;
            rightExtent = dataWidth - leftExtent - 1;
        }
    }

    //
    // Text position adjuster
    //
    private class TextPos
    {
        TextPos(int x1, int y1)
        {
            x = x1;
            y = y1;
        }

        int x;
        int y;
    }

    //
    // Item painter used to draw an item. The painter hides the details of the inverted axis, and also
    // track the bounding rectangle of the item.
    //
    static class ItemPainter
    {
        private DrawArea area;
        private boolean flipped;
        private int minX = Integer.MAX_VALUE;
        /**
         * Bounds start as an empty range, so minX > maxX until the first point is added. placeText
         * uses this to detect that nothing was drawn.
         */
        private int maxX = -Integer.MAX_VALUE;
        private int minY = Integer.MAX_VALUE;
        private int maxY = -Integer.MAX_VALUE;

        private void extendBounds(int x, int y)
        {
            maxX = Math.max(maxX, x);
            minX = Math.min(minX, x);
            maxY = Math.max(maxY, y);
            minY = Math.min(minY, y);
        }

        ItemPainter(DrawArea area, boolean flipped)
        {
            this.area = area;
            this.flipped = flipped;
        }

        //
        // Draw line
        //
        void drawLine(int x1, int y1, int x2, int y2, int color, int lineWidth)
        {
            // Callers always pass coordinates in unflipped form. The swap here maps them to the
            // drawing area for inverted charts.
            if (flipped)
            {
                int temp = x1;
                x1 = y1;
                y1 = temp;

                temp = x2;
                x2 = y2;
                y2 = temp;
            }

            area.line(x1, y1, x2, y2, color, lineWidth);

            extendBounds(x1, y1);
            extendBounds(x2, y2);
        }

        //
        // Draw rect
        //
        void drawRect(int x1, int y1, int x2, int y2, int fillColor, int edgeColor, int lineWidth)
        {
            if (flipped)
            {
                int temp = x1;
                x1 = y1;
                y1 = temp;

                temp = x2;
                x2 = y2;
                y2 = temp;
            }

            area.rect(x1, y1, x2, y2, fillColor, edgeColor, lineWidth);

            // Bounds are recorded in drawing-area coordinates, after the swap.
            extendBounds(x1, y1);
            extendBounds(x2, y2);
        }

        //
        // Place text
        //
        boolean placeText(TextPos pos, int align)
        {
            if ((minX > maxX) || (minY > maxY))
                return false;

            if (flipped)
            {
                // When flipped, the incoming x is along the value axis, so it becomes y, and x is
                // centred in the bounds.
                pos.y = pos.x;
                pos.x = (maxX + minX) / 2;
            }
            else
            {
                pos.y = (maxY + minY) / 2;
            }

            // Alignments 1 - 3 use the minimum y, 7 - 9 the maximum y
            switch (align)
            {
                case 1:
                case 2:
                case 3:
                    pos.y = minY;
                    break;

                case 7:
                case 8:
                case 9:
                    pos.y = maxY;
                    break;
            }

            // Alignment 4 uses the minimum x, 6 the maximum x
            switch (align)
            {
                case 4:
                    pos.x = minX;
                    break;

                case 6:
                    pos.x = maxX;
                    break;
            }

            return true;
        }

    }
}
