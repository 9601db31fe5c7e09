package RalriTia;

//
// A linear gradient colour mapper. The gradient is a table of 256 colours, built from a table of
// (position, colour) pairs with positions from 0 to 256 (or from two colours). A point is
// projected onto the gradient direction to find its colour; outside the gradient the end colours
// continue, or the table repeats.
//
class ColorMapper2 extends ColorMapper
{
    // The 256 colours of the gradient.
    int[] colors;

    // Whether the gradient repeats outside its range.
    boolean repeat;

    // The start point of the gradient.
    int centerX;
    int centerY;

    // The table entries per pixel in x and y, in 12-bit fixed point (1 << 12 represents 1.0):
    // the direction vector of a linear gradient, the inverse radii of RadialColorMapper.
    int scaleX;
    int scaleY;

    //
    // A gradient along the given angle (degrees; 90 runs from left to right, 0 from top to
    // bottom) starting at (x, y), where the table spans 256 pixels times the scale.
    //
    ColorMapper2(int[] table, double angle, double scale, int x, int y, boolean repeat)
    {
        colors = buildTable(table);
        this.repeat = repeat;
        centerX = x;
        centerY = y;
        // A zero scale would divide by zero, and a negative one would reverse the direction, so
        // both are taken as 1.
        if (scale <= 0)
            scale = 1;
        double a = Math.toRadians(angle);
        // Worked example: angle 90 and scale 1 give scaleX 4096 and scaleY 0. That is one table
        // entry per pixel in x, so the table spans 256 pixels. Scale 2 halves both, so it spans
        // 512.
        scaleX = (int)Math.round(4096 * Math.sin(a) / scale);
        scaleY = (int)Math.round(4096 * Math.cos(a) / scale);
    }

    //
    // A gradient from colour c1 at (x1, y1) to colour c2 at (x2, y2).
    //
    ColorMapper2(int x1, int y1, int x2, int y2, int c1, int c2, boolean repeat)
    {
        this(x1, y1, x2, y2, new int[] { 0, c1, 256, c2 }, repeat);
    }

    //
    // A gradient of a (position, colour) table from (x1, y1) to (x2, y2).
    //
    ColorMapper2(int x1, int y1, int x2, int y2, int[] table, boolean repeat)
    {
        colors = buildTable(table);
        this.repeat = repeat;
        centerX = x1;
        centerY = y1;
        // This is the squared length of the gradient vector. It is computed in double so that
        // distant end points cannot overflow int.
        double denominator = (double)(x2 - x1) * (x2 - x1) + (double)(y2 - y1) * (y2 - y1);
        // Equal end points give 0. Using 1 keeps the division finite; both scales are then 0 and
        // every point gets entry 0.
        if (denominator <= 0)
            denominator = 1;
        // The offset projects (point - start) onto the vector, scaled so that the end point lands
        // on entry 255. For example, (0,0) to (100,0) gives scaleX 10445, and x = 100 maps to (100
        // * 10445) >> 12 = 255.
        scaleX = (int)Math.round(4096.0 * (x2 - x1) * 255.0 / denominator);
        scaleY = (int)Math.round(4096.0 * (y2 - y1) * 255.0 / denominator);
    }

    //
    // Interpolate the (position, colour) pairs into 256 colours, channel by channel (the
    // transparency byte too).
    //
    static int[] buildTable(int[] table)
    {
        int[] c = new int[256];
        int n = table.length / 2;
        if (n == 0)
        {
            java.util.Arrays.fill(c, 0xff000000);
            return c;
        }
        for (int i = 0; i < 256; ++i)
        {
            int k = 0;
            // This finds the last pair whose position is at or below i. It relies on the positions
            // being in ascending order.
            while ((k < n - 1) && (table[2 * (k + 1)] <= i))
                ++k;
            int p0 = table[2 * k];
            int c0 = table[2 * k + 1];
            // Before the first position, or from the last pair on, the colour of the nearest pair
            // is used as it is.
            if ((k == n - 1) || (i <= p0))
            {
                c[i] = c0;
                continue;
            }
            int p1 = table[2 * k + 2];
            int c1 = table[2 * k + 3];
            int span = Math.max(1, p1 - p0);
            int t = i - p0;
            int v = 0;
            for (int shift = 0; shift < 32; shift += 8)
            {
                int a = (c0 >>> shift) & 0xff;
                int b = (c1 >>> shift) & 0xff;
                // Each channel is interpolated with rounding. For example, 0 to 255 over a span of
                // 256 at t = 128 gives (255 * 128 + 128) / 256 = 128.
                v |= ((a * (span - t) + b * t + span / 2) / span) << shift;
            }
            c[i] = v;
        }
        return c;
    }

    int colorAt(int x, int y)
    {
        // The arithmetic shift drops the 12 fraction bits and floors. Points behind the start
        // therefore get negative offsets.
        int offset = ((x - centerX) * scaleX + (y - centerY) * scaleY) >> 12;
        if (repeat)
            return colors[offset & 255];
        return colors[MathUtil.clamp(0, offset, 255)];
    }
}
