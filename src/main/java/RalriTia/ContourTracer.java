package RalriTia;

//
// Traces the contour lines of a grid of values at a given level (marching squares). The grid is
// ContourLayer's interpolated grid: one value per pixel, row by row, rowWidth values a row, with
// NoValue where there is no data. The traced segments are joined into polylines by LineSink and
// drawn with drawSimplified, in grid coordinates relative to the given offset.
//
class ContourTracer extends LineSink
{
    // The grid values
    private double[] grid;

    // The number of values in a grid row
    private int rowWidth;

    // The number of grid rows
    private int rowCount;

    ContourTracer(double[] grid, int rowWidth)
    {
        this.grid = grid;
        this.rowWidth = rowWidth;
        // A trailing partial row is ignored. A row width of 0 or less gives no rows, so trace adds
        // no segments.
        this.rowCount = (rowWidth <= 0) ? 0 : grid.length / rowWidth;
    }

    //
    // Trace the contour lines at the given level. Values within tolerance of the level count as on
    // the level; they belong to the upper side when extendBorders >= 0, and to the lower side
    // when it is negative (the highest level, so that its lines close around the maxima).
    //
    void trace(double level, double tolerance, int extendBorders)
    {
        clear();

        for (int j = 0; j + 1 < rowCount; ++j)
        {
            for (int i = 0; i + 1 < rowWidth; ++i)
            {
                double z0 = grid[j * rowWidth + i];             // (i, j)
                double z1 = grid[j * rowWidth + i + 1];         // (i + 1, j)
                double z2 = grid[(j + 1) * rowWidth + i + 1];   // (i + 1, j + 1)
                double z3 = grid[(j + 1) * rowWidth + i];       // (i, j + 1)
                // Cells with any missing corner are skipped, so the lines end at the border of the
                // data.
                if ((z0 == Chart.NoValue) || (z1 == Chart.NoValue) || (z2 == Chart.NoValue) ||
                    (z3 == Chart.NoValue))
                    continue;

                // Corner 0 is bit 1, corner 1 bit 2, corner 2 bit 4 and corner 3 bit 8. Only z0
                // above gives 1, and all but z0 gives 14; both cut off corner 0.
                int code = (isAbove(z0, level, tolerance, extendBorders) ? 1 : 0) |
                    (isAbove(z1, level, tolerance, extendBorders) ? 2 : 0) |
                    (isAbove(z2, level, tolerance, extendBorders) ? 4 : 0) |
                    (isAbove(z3, level, tolerance, extendBorders) ? 8 : 0);
                // With all four corners on one side, no edge is crossed.
                if ((code == 0) || (code == 15))
                    continue;

                // The crossing points on the four cell edges: top (0-1), right (1-2), bottom
                // (3-2) and left (0-3).
                double topX = i + crossing(z0, z1, level);
                double rightY = j + crossing(z1, z2, level);
                double bottomX = i + crossing(z3, z2, level);
                double leftY = j + crossing(z0, z3, level);

                // A code and its complement (15 - code) cut the same two edges. Crossing points
                // are computed for all four edges, which is why crossing must survive equal
                // values.
                switch (code)
                {
                case 1: case 14:
                    addSegment(i, leftY, topX, j);
                    break;
                case 2: case 13:
                    addSegment(topX, j, i + 1, rightY);
                    break;
                case 3: case 12:
                    addSegment(i, leftY, i + 1, rightY);
                    break;
                case 4: case 11:
                    addSegment(i + 1, rightY, bottomX, j + 1);
                    break;
                case 6: case 9:
                    addSegment(topX, j, bottomX, j + 1);
                    break;
                case 7: case 8:
                    addSegment(i, leftY, bottomX, j + 1);
                    break;
                case 5: case 10:
                {
                    // Saddle: the centre value decides which corners are joined.
                    boolean centerAbove = isAbove((z0 + z1 + z2 + z3) / 4, level, tolerance,
                        extendBorders);
                    // Code 5 has corners 0 and 2 above. When the test holds, corners 0 and 2 are
                    // joined through the centre and the segments cut off corners 1 and 3;
                    // otherwise corners 0 and 2 are cut off.
                    if (centerAbove == (code == 5))
                    {
                        // The above corners are joined through the centre
                        addSegment(i, leftY, bottomX, j + 1);
                        addSegment(topX, j, i + 1, rightY);
                    }
                    else
                    {
                        addSegment(i, leftY, topX, j);
                        addSegment(i + 1, rightY, bottomX, j + 1);
                    }
                    break;
                }
                }
            }
        }
    }

    //
    // Whether a value is on the upper side of the level
    //
    private static boolean isAbove(double v, double level, double tolerance, int extendBorders)
    {
        // Example: with level 10 and tolerance 0.1, the value 10.05 counts as below the level when
        // extendBorders is negative, although it is greater.
        if (Math.abs(v - level) <= tolerance)
            return extendBorders >= 0;
        return v > level;
    }

    //
    // The position (0 to 1) of the level between two values
    //
    private static double crossing(double a, double b, double level)
    {
        // Equal values would divide by zero. They never straddle the level, but the crossing is
        // computed for every edge anyway.
        if (a == b)
            return 0.5;
        // Values within tolerance can sit on the wrong side numerically. For example, a = 9.95
        // counted above and b = 8 give -0.026, which is clamped to 0 so the point stays on the
        // edge.
        return MathUtil.clamp(0, (level - a) / (b - a), 1);
    }
}
