package RalriTia;

import java.util.Arrays;

/// <summary>
/// Box Whisker Layer.
/// </summary>
public class BoxWhiskerLayer extends BaseBoxLayer
{
    //
    // Data and styles
    //
    private boolean customColorsSet = false;
    private int[] boxColors = null;
    private String[] boxNames = null;
    private double whiskerBrightness = 0.5;
    private String[] legendIcons = null;
    private static final String[] boxStatNames = new String[]
    {"top", "bottom", "max", "min", "med"};

    /// <summary>
    /// Set the colors of the boxes. This will also set the legend colors to appear as boxes
    /// instead of line segments.
    /// </summary>
    /// <param name="boxColors">An array of colors for the boxes (one for each box).</param>
    /// <param name="boxNames">The legend text for the boxes. Setting it to null will
    /// remove any existing legend text for the layer.</param>
    public void setBoxColors(int[] boxColors, String[] boxNames)
    throws CloneNotSupportedException
    {
        customColorsSet = true;
        // The arrays are cloned, so later changes to the caller's arrays do not reach the layer.
        // Setting them switches legend, icon and whisker coloring to per-box mode.
        this.boxColors = (boxColors == null) ? null : boxColors.clone();
        this.boxNames = (boxNames == null) ? null : boxNames.clone();
    }

    /// <summary>
    /// Set the colors of the boxes. This will also set the legend colors to appear as boxes
    /// instead of line segments.
    /// </summary>
    /// <param name="colors">An array of colors for the boxes (one for each box).</param>
    public void setBoxColors(int[] colors)
    throws CloneNotSupportedException
    {
        setBoxColors(colors, null);
    }

    /// <summary>
    /// Set the color of one of the boxes.
    /// </summary>
    /// <param name="i">The ordinal index of the box.</param>
    /// <param name="color">The color of the box.</param>
    public void setBoxColor(int i, int color)
    {
        // Indexes at or beyond dataCount are ignored.
        if (i >= dataCount) return;
        // Grows the array to dataCount entries. New slots hold -1, meaning no color has been chosen for
        // that box yet.
        boxColors = resizeArray(boxColors, dataCount, -1);
        boxColors[i] = color;
    }

    /// <summary>
    /// Set the brightness of the whiskers.
    /// </summary>
    public void setWhiskerBrightness(double b)
    {
        whiskerBrightness = b;
    }

    /**
     * Returns the array unchanged when it is longer than index. Otherwise it returns a new array
     * of exactly index entries that keeps the old values and fills the rest with defaultValue.
     * Example: {5, 7} with index 4 gives {5, 7, -1, -1}.
     */
    private int[] resizeArray(int[] array, int index, int defaultValue)
    {
        if (array == null)
        {
            array = new int[index];
            Arrays.fill(array, defaultValue);
        }
        else if (array.length <= index)
        {
            int[] array2 = new int[index];
            Arrays.fill(array2, array.length, array2.length, defaultValue);
            System.arraycopy(array, 0, array2, 0, array.length);
            array = array2;
        }
        return array;
    }

    private int getBoxColor(int i)
    {
        // A box past the end of boxColors, or one still marked -1, uses the color of data set 0.
        return ((boxColors == null) || (boxColors.length <= i) || (boxColors[i] == -1)) ?
            getDataSet(0).dataColor : boxColors[i];
    }

    private int getWhiskerColor(int i)
    {
        // With per-box colors, the whisker is the box color adjusted by whiskerBrightness. This
        // needs boxColors to hold entry i, which initColors() ensures by resizing it to dataCount.
        return !customColorsSet ? getDataSet(1).dataColor :
            drawArea.adjustBrightness(boxColors[i], whiskerBrightness);
    }

    private int getSeriesColor(int j, int i)
    {
        int color = getDataSet(j).dataColor;
        // -2 is the marker initColors() gives to series left on auto color, so they follow each box's
        // whisker color.
        return (color == -2) ? getWhiskerColor(i) : color;
    }

    // Apply the auto color
    void initColors()
    {
        // Every -1 is resolved here before super.initColors() runs. Unset boxes get auto colors,
        // data set 0 takes the first box color, and the other data sets still on -1 are marked -2.
        if (customColorsSet)
        {
            boxColors = resizeArray(boxColors, dataCount, -1);
            for (int i = 0; i < boxColors.length; ++i)
                if (boxColors[i] == -1)
                    boxColors[i] = chart.autoColor();
            DataSet ds = getDataSet(0);
            if ((ds != null) && (ds.dataColor == -1))
                ds.dataColor = (dataCount > 0) ? boxColors[0] : Chart.Transparent;
            for (int j = 1; j < dataSets.size(); ++j)
            {
                ds = (DataSet)dataSets.elementAt(j);
                if (ds.dataColor == -1)
                    ds.dataColor = -2;
            }
        }
        else if (dataSets.size() > 1)
        {
            // Without per-box colors, data set 1 defaults to drawArea.halfColor of data set 0's color.
            if (getDataSet(0).dataColor == -1) getDataSet(0).dataColor = chart.autoColor();
            if (getDataSet(1).dataColor == -1) getDataSet(1).dataColor = drawArea.halfColor(
                getDataSet(0).dataColor);
            initDataSetOffsets(getDataSet(1).dataColor);
        }
        super.initColors();
    }

    /// <summary>
    /// Add the legend entries for the layer to a LegendBox.
    /// </summary>
    void addLegendEntries()
    {
        if (customColorsSet)
        {
            LegendBox legend = chart.getLegend();
            // One legend entry per box, added only for boxes with a non-empty name. Unnamed boxes
            // get no entry.
            for (int i = 0; i < boxColors.length; ++i)
            {
                if ((boxNames != null) && (i < boxNames.length) && (boxNames[i] != null) &&
                    (boxNames[i].length() > 0))
                    legend.addItem(getZOrder(i), new ItemLegend(this, i),
                        getBoxColor(i));
            }
        }
        else
            super.addLegendEntries();
    }

    /// <inherit/>
    public String getLegendIcon(int i)
    {
        if (customColorsSet)
        {
            // Icons are built lazily and cached in legendIcons, so each box's icon is registered
            // once.
            if ((i < 0) || (i >= dataCount))
                return null;
            if ((legendIcons != null) && (i < legendIcons.length) && (legendIcons[i] != null))
                return legendIcons[i];
            if (legendIcons == null)
                legendIcons = new String[dataCount];
            else if (legendIcons.length <= i)
            {
                // The new array is sized to dataCount. Since i < dataCount here, it always has room for index i.
                String[] legendIcons2 = new String[dataCount];
                System.arraycopy(legendIcons, 0, legendIcons2, 0, legendIcons.length);
                legendIcons = legendIcons2;
            }
            int imgId = chart.drawArea.registerIcon(new ColorBoxIcon(getDataSet(0), i));
            return legendIcons[i] = "<*img=@@" + imgId + "*>";
        }
        else
            return super.getLegendIcon(i);
    }

    private class ColorBoxIcon extends LayerIcon
    {
        private int i;

        ColorBoxIcon(DataSet ds, int i)
        {
            super(ds);
            this.i = i;
        }

        void drawAt(DrawArea area, int x, int y)
        {
            BoxWhiskerLayer layer = (BoxWhiskerLayer)dataSet.layer;
            // The color is looked up when the icon is drawn, so it reflects colors resolved by initColors()
            // after the icon was created.
            getLegend().drawKeyItem(area, x, y, layer.getBoxColor(i),
                0, null, null, Chart.Transparent);
        }
    };

    static class ItemLegend extends LabelFormatter2
    {
        private BoxWhiskerLayer layer;
        private int i;

        ItemLegend(BoxWhiskerLayer layer, int i)
        {
            this.layer = layer;
            this.i = i;
        }

        String formatLabel(String legendPattern, int itemNo)
        {
            return layer.formatBoxText(new TextTemplate(legendPattern, itemNo), i);
        }
    };


    //
    // Format the Legend Texts
    //
    private String formatBoxText(TextTemplate t, int i)
    {
        String fieldName;
        while (null != (fieldName = t.parseTag()))
        {
            // Both field names resolve to the box's name, or to an empty string when that box has
            // no name.
            if (fieldName.equals("label") || fieldName.equals("dataSetName"))
                t.setTagEnd((boxNames != null) && (boxNames.length > i) ? boxNames[i] : "");
            else
                appendTemplateField(t, fieldName, 0, i, getDataValue(0, i));
        }
        return t.substitute(formatter);
    }


    //
    // Draw a box with its whiskers
    //
    void drawItem(ItemPainter p, int i, int x)
    {
        // Obtain the four values for drawing the shape
        double highValue = getDataValue(0, i);
        double med = getDataValue(1, i);
        double lowValue = getDataValue(2, i);
        double highExt = getDataValue(3, i);

        // The axis scale
        DataSet mainDs = getDataSet(0);

        drawArea.setColor(getBoxColor(i), Chart.SameAsMainColor);

        // Draw High-Low bar
        if ((lowValue != Chart.NoValue) && (highExt != Chart.NoValue))
        {
            // A value equal to NoValue counts as missing, and the whisker is drawn only when both
            // ends are present. The two y values are put in a fixed order, which is reversed when
            // inverted is true.
            int highY = getYCoor(lowValue, mainDs.useYAxis);
            int lowY = getYCoor(highExt, mainDs.useYAxis);
            if (highY < lowY ^ inverted)
            {
                int t = lowY;
                lowY = highY;
                highY = t;
            }
            p.drawLine(x, highY, x, lowY, getWhiskerColor(i), lineWidth);
        }

        //draw the rect, only if both of its ends have values
        if ((highValue != Chart.NoValue) && (med != Chart.NoValue))
            p.drawRect(x - leftExtent, getYCoor(highValue, mainDs.useYAxis),
                x + rightExtent, getYCoor(med, mainDs.useYAxis), mainDs.dataColor3, Chart.SameAsMainColor,
                borderWidth);

        // Every data set from index 2 on is drawn as a horizontal line across the box width at its
        // value. Missing values are skipped, and the line ends are ordered like the whisker ends.
        for (int j = 2; j < dataSets.size(); ++j)
        {
            double thisPixelValue = getDataValue(j, i);
            if (thisPixelValue != Chart.NoValue)
            {
                int y = getYCoor(thisPixelValue, mainDs.useYAxis);
                int x1 = x - leftExtent;
                int x2 = x + rightExtent;
                if (x1 > x2 ^ inverted)
                {
                    int t = x1;
                    x1 = x2;
                    x2 = t;
                }
                p.drawLine(x1, y, x2, y, getSeriesColor(j, i), lineWidth);
            }
        }
    }

    // Default template
    String getDefaultLabelFormat()
    {
        // These field names match boxStatNames, which the formatter below tries before the base
        // layer's fields.
        return "x={x}&xLabel={xLabel}&top={top}&bottom={bottom}&max={max}" +
            "&min={min}&med={med}";
    }

    // Default value format
    String getDefaultValueFormat()
    {
        return "{value}";
    }

    //
    // Format a part of the Legend Text
    void appendTemplateField(TextTemplate t, String fieldName, int expectedSuffix,
        int index, double v)
    {
        // Box statistic names are tried first. Anything else falls back to the base layer.
        if (!appendDataLabel(t, boxStatNames, fieldName, index))
            super.appendTemplateField(t, fieldName, expectedSuffix, index, v);
    }
}
