package RalriTia;

//
// A layer that fills the area between the line of each data set and the base line, or, when the
// data sets are stacked (combine method 1 or 4), the line of the data set below it. The lines are
// those of LineLayer; with combine methods 1 and 4 they run at the stacked positions
// (DataSet.getPosition).
//
public class AreaLayer extends LineLayer
{
    AreaLayer()
    {
        // By default the data sets are stacked.
        combineMethod = 1;
        // The area edges take the color of the area unless a border color is set
        borderColor = Chart.SameAsMainColor;
    }

    //
    // Area layers stack their data sets, so the combine method is kept (LineLayer ignores it).
    //
    public void setDataCombineMethod(int combineMethod)
    {
        // Any method other than 1 or 4 makes every area start at the base line.
        this.combineMethod = combineMethod;
    }

    //
    // The value the area of a data set starts from at a data index, or NoValue if the area
    // starts at the base line.
    //
    private double getBottomValue(int dataSetIndex, int dataIndex)
    {
        DataSet d = getDataSet(dataSetIndex);
        switch (combineMethod)
        {
        case 1:
        {
            // The stacked position less the own value is the total of the sets below it
            double v = d.getValue(dataIndex);
            double p = d.getPosition(dataIndex);
            // Example: with 3 stacked below and an own value of 2, the position is 5 and the area
            // starts at 5 - 2 = 3. When p equals v nothing is below, so the area starts at the
            // base line.
            return (p == v) ? Chart.NoValue : p - v;
        }
        case 4:
            // The position of the nearest set below it in the same group that has a value
            for (int i = dataSetIndex - 1; i >= 0; --i)
            {
                DataSet below = getDataSet(i);
                // The search stops at the first set of another group, so the sets of a group must
                // be adjacent.
                if (below.group != d.group)
                    break;
                if (below.getValue(dataIndex) != Chart.NoValue)
                    return below.getPosition(dataIndex);
            }
            return Chart.NoValue;
        default:
            return Chart.NoValue;
        }
    }

    //
    // Fill the areas, then draw the symbols and data labels of LineLayer.
    //
    void render()
    {
        if (dataSets.size() <= 0)
            return;

        // The offsets between the areas of adjacent data sets, as in LineLayer
        int lineHIncr = margin / dataSets.size();
        int lineVIncr = gap / dataSets.size();
        LayerPainter painter = createPainter(lineHIncr, lineVIncr);
        // On inverted charts the depth runs the other way along the painter's x.
        int dxIncr = inverted ? -lineHIncr : lineHIncr;
        int dyIncr = inverted ? -lineVIncr : lineVIncr;
        boolean is3D = (lineHIncr != 0) || (lineVIncr != 0);

        // Clip to the plot area, extended by the 3D depth
        int[] clip = inverted ? painter.clipToBounds(left - margin, top, width + margin, height + gap) :
            painter.clipToBounds(left, top - gap, width + margin, height + gap);

        // Data sets are drawn from last to first, so the first data set ends up in front.
        for (int k = dataSets.size() - 1; k >= 0; --k)
        {
            DataSet d = getDataSet(k);
            drawArea.setColor(d.dataColor, Chart.SameAsMainColor);
            Axis axis = resolveAxis(d.useYAxis);
            double baseY = getClampedBaseCoord(axis);
            // Set k sits k offsets deep, so the first set is at depth 0.
            int dx = dxIncr * k;
            int dy = dyIncr * k;

            // The arrays hold the whole series, so count never exceeds len.
            int len = MathUtil.lengthOf(d.data);
            double[] xCoor = new double[len];
            double[] topY = new double[len];
            double[] bottomY = new double[len];
            int count = 0;

            // One extra step past the data closes the last run of points
            for (int j = 0; j <= len; ++j)
            {
                double x = (j < len) ? getXValue(j) : Chart.NoValue;
                double y = (j < len) ? d.getPosition(j) : Chart.NoValue;
                if ((x != Chart.NoValue) && (y != Chart.NoValue))
                {
                    double bottom = getBottomValue(k, j);
                    xCoor[count] = toPixelX(x) + dx;
                    // The depth offset is subtracted because pixel y grows downward and the depth
                    // rises.
                    topY[count] = toPixelY(y, axis) - dy;
                    bottomY[count] = ((bottom == Chart.NoValue) ? baseY : toPixelY(bottom, axis)) - dy;
                    ++count;
                }
                else
                {
                    // A missing point ends the current area
                    fillArea(painter, d, xCoor, topY, bottomY, count, is3D);
                    // A run of fewer than 2 points is dropped, since fillArea draws nothing for
                    // it.
                    count = 0;
                }
            }
        }

        // Restores the clip that clipToBounds returned, so symbols and labels are not held to the
        // extended area.
        painter.setClip(clip);

        // Drawn after all areas so the symbols and labels are on top.
        drawSymbolsAndLabels();
    }

    //
    // Fill one run of points: the polygon between the top line and the bottom line, with the top
    // surface and the end face of the 3D depth drawn first.
    //
    private void fillArea(LayerPainter painter, DataSet d, double[] xCoor, double[] topY, double[] bottomY,
        int count, boolean is3D)
    {
        // A single point encloses no area.
        if (count < 2)
            return;

        if (is3D)
        {
            for (int i = 0; i < count - 1; ++i)
                painter.drawSurface((int)MathUtil.round(xCoor[i]), (int)MathUtil.round(topY[i]),
                    (int)MathUtil.round(xCoor[i + 1]), (int)MathUtil.round(topY[i + 1]), d.dataColor3, d.dataColor2);
            // The end face at the last point, from its top down to its bottom.
            painter.drawSurface((int)MathUtil.round(xCoor[count - 1]), (int)MathUtil.round(topY[count - 1]),
                (int)MathUtil.round(xCoor[count - 1]), (int)MathUtil.round(bottomY[count - 1]), d.dataColor3,
                d.dataColor2);
        }

        // The top line from left to right, then the bottom line back
        double[] polyX = new double[count * 2];
        double[] polyY = new double[count * 2];
        for (int i = 0; i < count; ++i)
        {
            polyX[i] = xCoor[i];
            polyY[i] = topY[i];
            // Example with count 3: indices 0, 1, 2 are the top points left to right, and 5, 4, 3
            // the bottom points of the same x, so the outline turns back at the last point.
            polyX[count * 2 - 1 - i] = xCoor[i];
            polyY[count * 2 - 1 - i] = bottomY[i];
        }

        // The painter's coordinates are swapped on inverted charts
        if (inverted)
            drawArea.polygon(polyY, polyX, d.dataColor3, d.dataColor);
        else
            drawArea.polygon(polyX, polyY, d.dataColor3, d.dataColor);
    }
}
