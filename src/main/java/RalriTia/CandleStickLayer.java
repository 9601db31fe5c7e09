package RalriTia;

//-----------------------------------------------------------------------------
// @title CandleStickLayer Java Class
//
// @description
//
// CandleStickLayer is a sub-class of BaseBoxLayer that can plot candlestick
// charts. A candlestick chart is typically for displaying financial data. Each
// candlestick represents the four pieces of prices information for a particular
// time period (eg. high, low, open and close in a time period). The candlestick
// is usually drawn as vertical bar with a line showing the high and low prices,
// and the vertical bar showing the open and close prices, and with the vertical
// bar colored differently depending on the price direction (an up or down
// period). The appearance of the candlestick marker can be customized by
// methods inherited from BaseBoxLayer.
//
//-----------------------------------------------------------------------------
public class CandleStickLayer extends BaseBoxLayer
{
    //
    // Draw a data item
    //
    void drawItem(BaseBoxLayer.ItemPainter itemPainter, int dataItem, int xCoor)
    {
        // The high and low data sets. Their colors are used for the up and down periods.
        DataSet highSeries = getDataSet(0);
        // Index 0 is always read as high and index 1 as low. The high set's color fills up periods
        // and the low set's color fills down periods.
        DataSet lowSeries = getDataSet(1);

        // Get the high, low, open and close data values
        double highValue = getDataValue(0, dataItem);
        double lowValue = getDataValue(1, dataItem);
        double openValue = getDataValue(2, dataItem);
        double closeValue = getDataValue(3, dataItem);

        // If open is missing, set it to close. If close is missing, set it to
        // open. If both are missing (NoValue), the open-close box will not be
        // drawn.
        if (openValue == Chart.NoValue)
            openValue = closeValue;
        // This runs after the open fallback. So if only one of open and close is present, both end
        // up equal to it, and a flat box is drawn. Only when both are NoValue does the box stay
        // undrawn.
        if (closeValue == Chart.NoValue)
            closeValue = openValue;

        // Determine up or down color. If the open and close are equal, it is
        // an up period.
        int upColor = (openValue <= closeValue) ? highSeries.dataColor : lowSeries.dataColor;
        // Equal open and close counts as an up period, so a doji takes the high series color.
        drawArea.setColor(upColor, Chart.SameAsMainColor);

        if ((highValue != Chart.NoValue) && (lowValue != Chart.NoValue))
        {
            // Draw the vertical line representing the high-low range.
            int highY = getYCoor(highValue, highSeries.useYAxis);
            int lowY = getYCoor(lowValue, highSeries.useYAxis);
            // The line endpoints are put into a fixed top-to-bottom order. That order flips when
            // the chart is inverted, and the swap handles whichever way the axis maps values.
            if ((highY < lowY) ^ inverted)
            {
                // Swap highY and lowY
                int t = highY;
                highY = lowY;
                lowY = t;
            }

            // The wick is drawn only when both high and low exist. It is drawn before the box, so
            // the box paints over the wick where they overlap.
            itemPainter.drawLine(xCoor, highY, xCoor, lowY, lowSeries.dataColor3, lineWidth);
        }

        // After the fallback above, one present value is enough to draw the box.
        if ((openValue != Chart.NoValue) && (closeValue != Chart.NoValue))
        {
            // Draw the rectangle representing the open-close range.
            itemPainter.drawRect(xCoor - leftExtent, getYCoor(openValue, highSeries.useYAxis), xCoor + rightExtent, getYCoor(closeValue, highSeries.useYAxis),
                (leftExtent == 0) || (rightExtent == 0) ? Chart.SameAsMainColor : highSeries.dataColor3, Chart.SameAsMainColor, borderWidth);
        }
    }

    //
    // Get Default Formatting
    //
    String getDefaultLabelFormat()
    {
        return "x={x}&xLabel={xLabel}&high={high}&low={low}" +
            "&open={open}&close={close}";
    }

    String getDefaultValueFormat()
    {
        return "{open}\n{high}\n{low}\n{close}";
    }


    //
    // Append Standard Candlestick Field
    //
    private static final String[] keyNames = { "high", "low", "open", "close" };

    /**
     * The names high, low, open and close resolve to data sets 0 to 3 in that order. Any other
     * field goes to the base class.
     */
    void appendTemplateField(TextTemplate t, String field, int dataItem, int dataSet, double v)
    {
        if (! appendDataLabel(t, keyNames, field, dataSet))
            super.appendTemplateField(t, field, dataItem, dataSet, v);
    }
}
