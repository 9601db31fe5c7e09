package RalriTia;

/**
 * An object that performs curve interpolation
 */
class CurveInterpolator 
{
    /**
     * Reverse x and/or y order if necessary to ensure x and y are incrementing order.
     */
    private void normalizeOrder(int[] xArray, int[] yArray, double[] data)
    {
        // X must increase and Y must decrease from first to last; data is laid out row by row with
        // xArray.length values per row.
        boolean needRevX = (xArray[xArray.length - 1] < xArray[0]);
        boolean needRevY = (yArray[yArray.length - 1] > yArray[0]);
        
        if (needRevX && needRevY)
        {
            // Reversing both axes reverses the whole row-major data array in one pass.
            MathUtil.reverse(xArray);
            MathUtil.reverse(yArray);
            MathUtil.reverse(data);
        }
        else if (needRevX)
        {
            MathUtil.reverse(xArray);

            int mid = xArray.length / 2;
            for (int by = 0; by < yArray.length; ++by)
            {
                int left = by * xArray.length;
                int right = left + xArray.length - 1;
                for(int bx = 0; bx < mid; ++bx)
                {
                    double temp = data[left];
                    data[left] = data[right];
                    data[right] = temp;
                    ++left;
                    --right;
                }
            }
        }
        else if (needRevY)
        {
            MathUtil.reverse(yArray);
        
            int mid = yArray.length / 2;
            for (int ay = 0; ay < mid; ++ay)
            {
                int top = ay * xArray.length;
                int bottom = (yArray.length - 1 - ay) * xArray.length;
                for (int i = 0; i < xArray.length; ++i)
                {
                    double temp = data[top];
                    data[top] = data[bottom];
                    data[bottom] = temp;
                    ++top; 
                    ++bottom;
                } 
            }
        }
    }

    /**
     * Perform a bilinear interpolation.
     * @param xArray the x-cooridinates of the input points. This must be in incrementing order.
     * @param yArray the y-cooridinates of the input points. This must be in incrementing order.
     * @param data the data of the input points. 
     * @param output the output array.
     * @param width the output width.
     * @param step interpolate 1 pixels out of how many pixels. 1 means interpolate every pixel.
     */
    void linearInterpolate(int[] xArray, int[] yArray, double[] data, double[] output, int width, int step)
    {
        normalizeOrder(xArray, yArray, data);
        // Coordinates are in input units; output row r corresponds to y = r * step.
        int maxY = ((output.length / width) - 1) * step;
        int maxX = (width - 1) * step;
        // The first column index is rounded up so that only columns at or right of the first x are
        // filled.
        int minColumn = Math.max(0, (xArray[0] + step - 1) / step);
        int maxColumn = Math.min(width - 1, xArray[xArray.length - 1] / step);
        // With a single x point the column is the nearest output column instead.
        if (xArray.length < 2)
            minColumn = maxColumn = (xArray[0] + step / 2) / step;

        // Data that extends outside the output in y, or lies completely outside it in x, produces
        // no output.
        if ((yArray[0] < 0) || (yArray[yArray.length - 1] > maxY) || (xArray[0] > maxX) || (xArray[xArray.length - 1] < 0))
            return;

        double[] scan1 = new double[width];
        double[] scan2 = new double[width];

        double[] lastScan = scan1;
        double[] currentScan = scan2;
        
        //initialize
        int by1 = 0;

        //skip yValues beyond maxY
        while (yArray[by1] > maxY)
            ++by1;

        //by1 is the first yValue that is <= maxY. If yArray[by1] is not exactly maxY, include the 
        //row before it so that the top border is covered.
        if (by1 > 0 && yArray[by1] != maxY)
            --by1;

        interpolateRow(xArray, data, by1 * xArray.length, lastScan, step);

        int by = by1 + 1;

        //process pairs of rows until the previous row is below 0
        while ((yArray[by1] >= 0) && (by < yArray.length))
        {
            interpolateRow(xArray, data, by * xArray.length, currentScan, step);
            // Rows are filled between consecutive y values; the later y is passed first because y
            // decreases along the array.
            fillLinearRows(yArray[by], yArray[by1], currentScan, lastScan, output, minColumn, maxColumn, width, step);

            //the current scan will become the last scan, and the last scan will be reused as the new current scan
            by1 = by;
            double[] temp = currentScan;
            currentScan = lastScan;
            lastScan = temp;
            ++by;
        }

        //fill in the last row if it lies exactly on an output row
        if ((yArray.length < 2) || ((yArray[by1] >= 0) && (yArray[by1] % step == 0)))
        {
            System.arraycopy(lastScan, minColumn, output, ((yArray[by1] + step / 2) / step) * width + minColumn, maxColumn - minColumn + 1);
        }
    }

    /**
     * Interpolate between the rows of the source array to produce a single row of interpolated data.
     * @param xArray the x-cooridinates of the input points. This must be in incrementing order.
     * @param data the input data.
     * @param sourceStartRow the starting row in the source array to get the data values from.
     * @param output the output array.
     * @param step interpolate 1 pixels out of how many pixels. 1 means interpolate every pixel.
     */
    private void interpolateRow(int[] xArray, double[] data, int sourceStartRow, double[] output, int step)
    {
        // Only points up to the last output column are interpolated; later segments are skipped.
        int maxX = (output.length - 1) * step;
        int bx = 0;
        
        //interpolate segments until beyond maxX
        while ((xArray[bx] <= maxX) && (bx < xArray.length - 1))
        {
            fillLinear(xArray[bx], xArray[bx + 1], data[sourceStartRow + bx], data[sourceStartRow + bx + 1], 
                output, 0, 1, output.length, step);
            ++bx;
        }

        //fill in border if necessary
        if ((xArray.length < 2) || ((xArray[bx] <= maxX) && (xArray[bx] % step == 0)))
            output[(xArray[bx] + step / 2) / step] = data[sourceStartRow + bx];
    }

    /**
     * Fill an array with linearly interpolated output.
     * @param x1 the x-coordinate of the first input point.
     * @param x2 the x-coordinate of the second input point.
     * @param v1 the value of the first input point.
     * @param v2 the value of the second input point.
     * @param output the output array.
     * @param o the starting index of the output array to fill.
     * @param os the stride of the output array.
     * @param olen the desired output length.
     * @param step interpolate 1 pixels out of how many pixels. 1 means interpolate every pixel.
     */
    private void fillLinear(int x1, int x2, double v1, double v2, double[] output, int o, int os, int olen, int step)
    {
        // Zero-width segments and segments entirely left of zero are skipped.
        if (x1 == x2 || x2 <= 0)
            return;

        double slope = (v2 - v1) / (x2 - x1);
        int minX = Math.max(0, (x1 + step - 1) / step);
        // Both ends round up, so x1 on a grid point is included and x2 excluded; for x1 = 3, x2 =
        // 9, step 4 this fills indices 1 and 2.
        int maxX = Math.min(olen, (x2 + step - 1) / step);
        int ptr = o + minX * os;
        // a is the value extrapolated to x = 0, so the value at index i is a + slope * step * i.
        double a = v1 - x1 * slope;
        slope *= step;

        for (int i = minX; i < maxX; ++i)
        {
            output[ptr] = a + slope * i;
            ptr += os;
        }
    }

    /**
     * Fill a two dimensional array with linearly interpolated output.
     * @param x1 the x-coordinate of the first input point.
     * @param x2 the x-coordinate of the second input point.
     * @param v1 the array of values of the first row of input points.
     * @param v2 the array of values of the second row of input points.
     * @param output the output array.
     * @param minColumn the starting column of the output array to fill.
     * @param maxColumn the ending column of the output array to fill.
     * @param outputStride the row stride of the output array.
     * @param step interpolate 1 pixels out of how many pixels. 1 means interpolate every pixel.
     */
    private void fillLinearRows(int x1, int x2, double[] v1, double[] v2, double[] output, int minColumn, int maxColumn, int outputStride, int step)
    {
        int outputLen = output.length / outputStride;
        for (int i = minColumn; i <= maxColumn; ++i)
        {
            fillLinear(x1, x2, v1[i], v2[i], output, i, outputStride, outputLen, step);

            // Fills the endpoint row that the half-open range in fillLinear leaves out.
            if (x2 % step == 0 && x2 / step < outputLen)
                output[x2 / step * outputStride + i] = v2[i]; 
        }
    }

    /**
     * Perform a bicubic interpolation.
     * @param xArray the x-cooridinates of the input points. This must be in incrementing order.
     * @param yArray the y-cooridinates of the input points. This must be in incrementing order.
     * @param data the data of the input points. 
     * @param output the output array.
     * @param width the output width.
     * @param step interpolate 1 pixels out of how many pixels. 1 means interpolate every pixel.
     */
    void splineInterpolate(int[] xArray, int[] yArray, double[] data, double[] output, int width, int step)
    {
        normalizeOrder(xArray, yArray, data);
        int maxY = ((output.length / width) - 1) * step;
        int maxX = (width - 1) * step;
        int minColumn = Math.max(0, (xArray[0] + step - 1) / step);
        int maxColumn = Math.min(width - 1, xArray[xArray.length - 1] / step);
        
        if ((yArray[0] < 0) || (yArray[yArray.length - 1] > maxY) || (xArray[0] > maxX) || (xArray[xArray.length - 1] < 0))
            return;

        //initialize
        double[] scan1 = new double[width];
        double[] scan2 = new double[width];
        double[] scan3 = new double[width];
        double[] scan4 = new double[width];

        double[] lastScan = scan1;
        double[] currentScan = scan2;
        double[] nextScan = scan3;
        double[] processingScan = scan4;
    
        int by1 = 0;

        //skip yValues beyond maxY
        while (yArray[by1] > maxY)
            ++by1;

        //by1 is the first yValue that is <= maxY. If yArray[by1] is not exactly maxY, include the 
        //row before it so that the top border is covered.
        if (by1 > 0 && yArray[by1] != maxY)
            --by1;
        
        splineRow(xArray, data, by1 * xArray.length, currentScan, step);

        int byNext = by1 + 1;
        if (byNext < yArray.length)
            splineRow(xArray, data, byNext * xArray.length, nextScan, step);

        int by2 = -1;
        int by = byNext + 1;

        //process rows until the current row is below 0 or all rows have been used
        while ((yArray[by1] >= 0) && (by <= yArray.length))
        {
            if (by < yArray.length)
                splineRow(xArray, data, by * xArray.length, processingScan, step);

            // -2147483647 marks a neighbour row that does not exist, and fillCubicRows then passes
            // NoValue as its value so no slope is taken from it.
            fillCubicRows((by < yArray.length) ? yArray[by] : -2147483647, yArray[byNext], yArray[by1], 
                (by2 >= 0) ? yArray[by2] : -2147483647, processingScan, nextScan, currentScan, lastScan, 
                output, minColumn, maxColumn, width, step);

            //two scans before will be reused as the temporary scan
            by2 = by1;
            by1 = byNext;
            byNext = by;
            by++;
                    
            // The four row buffers rotate so that each spline row is computed only once.
            double[] temp = lastScan;
            lastScan = currentScan;
            currentScan = nextScan;
            nextScan = processingScan;
            processingScan = temp;
        }

        //fill in the last row if it lies exactly on an output row
        if ((yArray.length < 2) ||((yArray[by1] >= 0) && (yArray[by1] % step == 0)))
            System.arraycopy(currentScan, minColumn, output, ((yArray[by1] + step / 2) / step) * width + minColumn, maxColumn - minColumn + 1);
    }

    /*
     * Interpolate between the rows of the source array to produce a single row of interpolated data.
     * @param xArray the x-cooridinates of the input points. This must be in incrementing order.
     * @param data the input data.
     * @param sourceStartRow the starting row in the source array to get the data values from.
     * @param output the output array.
     * @param step interpolate 1 pixels out of how many pixels. 1 means interpolate every pixel.
     */
    private void splineRow(int[] xArray, double[] data, int sourceStartRow, double[] output, int step)
    {
        int maxX = (output.length - 1) * step;
        int bx = 0;

        //interpolate segments until beyond maxX
        while ((xArray[bx] <= maxX) && (bx < xArray.length - 1))
        {
            // -2147483647 marks a missing neighbour; the value NoValue then tells fillCubic to use
            // no slope from that side.
            int x0 = (bx > 0) ? xArray[bx - 1] : -2147483647;
            int x1 = xArray[bx];
            int x2 = xArray[bx + 1];
            int x3 = (bx + 2 < xArray.length) ? xArray[bx + 2] : -2147483647;

            fillCubic(x0, x1, x2, x3, 
                (x0 == -2147483647) ? Chart.NoValue : data[sourceStartRow + bx - 1], 
                data[sourceStartRow + bx], 
                data[sourceStartRow + bx + 1],
                (x3 == -2147483647 ? Chart.NoValue : data[sourceStartRow + bx + 2]),
                output, 0, 1, output.length, step);
            ++bx;
        }

        //fill in border if necessary
        if ((xArray.length < 2) || ((xArray[bx] <= maxX) && (xArray[bx] % step == 0)))
            output[(xArray[bx] + step / 2) / step] = data[sourceStartRow + bx];
    }

    /**
     * Fill an array with cubic interpolated output.
     * @param x0 the x-coordinate of the 0th input point.
     * @param x1 the x-coordinate of the 1st input point.
     * @param x2 the x-coordinate of the 2nd input point.
     * @param x3 the x-coordinate of the 3rd input point.
     * @param v0 the value of the 0th input point.
     * @param v1 the value of the 1st input point.
     * @param v2 the value of the 2nd input point.
     * @param v3 the value of the 3rd input point.
     * @param output the output array.
     * @param o the starting index of the output array to fill.
     * @param os the stride of the output array.
     * @param olen the desired output length.
     * @param step interpolate 1 pixels out of how many pixels. 1 means interpolate every pixel.
     */
    private void fillCubic(int x0, int x1, int x2, int x3, double v0, double v1, double v2, double v3, double[] output, int o, int os, int olen, int step)
    {
        if (x1 == x2 || x2 <= 0)
            return;

        //the curve is v = v1 + a * t^3 + b * t^2 + c * t, with t going from 0 at x1 to 1 at x2
        double p = x2 - x1;
        double dv = v2 - v1;

        //the derivative at x1 is the weighted average of the left slope and the current slope
        double c0 = Chart.NoValue;
        if ((v0 != Chart.NoValue) && (x1 != x0))
        {
            // The weight favours the slope of the neighbouring segment that is shorter.
            double w = Math.abs(p) / (Math.abs(p) + Math.abs(x1 - x0));
            c0 = (w * (v1 - v0) / (x1 - x0) + (1 - w) * dv / p) * p;
        }

        //the derivative at x2 is the weighted average of the current slope and the right slope
        double c3 = Chart.NoValue;
        if ((v3 != Chart.NoValue) && (x3 != x2))
        {
            double w = Math.abs(p) / (Math.abs(x3 - x2) + Math.abs(p));
            c3 = ((1 - w) * dv / p + w * (v3 - v2) / (x3 - x2)) * p;
        }

        double a;
        double b;
        double c;
        // The cubic coefficients are chosen so that v reaches v1 + dv at t = 1, with the endpoint
        // slopes set by whichever derivatives are known.
        if (c0 == Chart.NoValue)
        {
            if (c3 == Chart.NoValue)
            {
                //no derivative known, use a straight line
                a = 0;
                b = 0;
                c = dv;
            }
            else
            {
                //only the derivative at x2 is known
                a = (c3 - dv) / 2;
                b = 0;
                c = c3 - 3 * a;
            }
        }
        else
        {
            if (c3 == Chart.NoValue)
            {
                //only the derivative at x1 is known
                a = (c0 - dv) / 2;
                b = -3 * a;
                c = c0;
            }
            else
            {
                //both derivatives are known
                a = c3 + c0 - 2 * dv;
                b = 3 * dv - 2 * c0 - c3;
                c = c0;
            }
        }
        
        //Fill the output array
        int startIndex = Math.max(0, (x1 + step - 1) / step);
        int endIndex = Math.min(olen, (x2 + step - 1) / step);

        int ptr = o + startIndex * os;
        // t = (x - x1) / p, so at output index i with x = i * step, t = xi + i * xs.
        double xi = -x1 / p;
        double xs = step / p;
        for (int i = startIndex; i < endIndex; ++i)
        {
            double t = xi + i * xs;
            output[ptr] = v1 + ((a * t + b) * t + c) * t;
            ptr += os;
        }
    }

    /**
     * Fill a two dimensional array with cubic interpolated output.
     * @param x0 the x-coordinate of the 0th input point.
     * @param x1 the x-coordinate of the 1st input point.
     * @param x2 the x-coordinate of the 2nd input point.
     * @param x3 the x-coordinate of the 3rd input point.
     * @param v0 the row of values of the 0th input point.
     * @param v1 the row of values of the 1st input point.
     * @param v2 the row of values of the 2nd input point.
     * @param v3 the row of values of the 3rd input point.
     * @param output the output array.
     * @param minColumn the starting column of the output array to fill.
     * @param maxColumn the ending column of the output array to fill.
     * @param outputStride the row stride of the output array.
     * @param step interpolate 1 pixels out of how many pixels. 1 means interpolate every pixel.
     */
    private void fillCubicRows(int x0, int x1, int x2, int x3, double[] v0, double[] v1, double[] v2, double[] v3, double[] output, int minColumn, int maxColumn, int outputStride, int step)
    {
        int outputLen = output.length / outputStride;
        for (int i = minColumn; i <= maxColumn; ++i)
        {
            fillCubic(x0, x1, x2, x3, (x0 == -2147483647) ? Chart.NoValue : v0[i], v1[i], v2[i], (x3 == -2147483647) ? Chart.NoValue : v3[i], output, i, outputStride, outputLen, step);

            if (x2 % step == 0 && x2 / step < outputLen)
                output[(x2 / step) * outputStride + i] = v2[i]; 
        }
    }
}
