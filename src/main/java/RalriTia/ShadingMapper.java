package RalriTia;

//
// Internal class - This class should not be used by end users
//
class ShadingMapper extends ColorMapper {

    //
    // Get the color at (x, y) from its offset along the gradient direction
    //
    int colorAt(int x, int y) {
        //
        // Project the point onto the gradient direction to get the table offset.
        //
        int alphaOffset = (((x - originX) * dirX) + ((y - originY) * dirY)) >> 12;

        // In wrap mode, offsets outside 0-255 repeat the ramp; otherwise they are clamped to the
        // end values.
        if (clampAlpha)
            return blendAt(x, y, alphaOffset & 255);
        else
            return blendAt(x, y, (alphaOffset < 0) ? 0 : ((alphaOffset > 255) ? 255 : alphaOffset));
    }

    //
    // Apply the add and multiply tables at the given offset to the underlying color
    //
    int blendAt(int x, int y, int offset) {
        int currentColor = canvas.getARGBColor(colorSource, x, y);
        // Fully transparent source pixels (alpha 0xff in this encoding) are returned unchanged.
        if ((currentColor & 0xff000000) == 0xff000000)
            return currentColor;

        int r = (currentColor >> 16) & 0xff;
        int g = (currentColor >> 8) & 0xff;
        int b = currentColor & 0xff;

        int colorOffset1 = addTable[offset];
        int colorOffset2 = mulTable[offset];

        // The multiplier is in units of 1/1024, so 1024 leaves a channel as is before the add
        // table value is applied.
        return (currentColor & 0xff000000) | (MathUtil.clamp(0, (r * colorOffset2 >> 10) + colorOffset1, 255) << 16)
            | (MathUtil.clamp(0, (g * colorOffset2 >> 10) + colorOffset1, 255) << 8) |
            MathUtil.clamp(0, (b * colorOffset2 >> 10) + colorOffset1, 255);
    }

    //
    // Interpret the ramp offsets and levels to fill up the add and multiply tables.
    //
    private void buildTables(int[] rampOffsets, int[] levels) {
        int i; // Byte offset (0-255) into mapping table.
        int prevOffset = 0; // The offset at the ramp segment start
        int nextOffset = -1; // The offset at the ramp segment end
        int span = 1; // The number of units for the ramp segment interpolation
        int level1 = 0; // The darkness level at the ramp segment start
        int level2 = 0; // The darkness level at the ramp segment end

        int level1_a = 0; // Start level for the add table
        int level2_a = 0; // End level for the add table
        int level1_a2 = 0; // Start level for the mul table
        int level2_a2 = 0; // End level for the mul table
        int rampIndex = 0; // Index in the ramp offset array of the current segment end

        // Go through all offset values 0 - 255
        for (i = 0; i < 256; ++i) {
            //
            // Check if we are reaching the next interpolation segment.
            //
            if ((i > nextOffset) && ((rampIndex + 4) <= rampOffsets.length)) {
                // Adjust the segment end to the next ramp segment
                rampIndex += 2;
                prevOffset = rampOffsets[rampIndex - 2];
                nextOffset = rampOffsets[rampIndex];
                // Keeps the divisor in interpolate at least 1 when two ramp offsets are equal.
                span = Math.max(1, nextOffset - prevOffset);

                if ((null != levels) && (levels.length >= (rampIndex + 2))) {
                    level1_a2 = (rampOffsets[rampIndex - 1] * (1024 - levels[rampIndex - 1])) >> 10;
                    level1_a = (255 * levels[rampIndex - 1]) >> 10;

                    level2_a2 = (rampOffsets[rampIndex + 1] * (1024 - levels[rampIndex + 1])) >> 10;
                    level2_a = (255 * levels[rampIndex + 1]) >> 10;
                } else {
                    level1 = rampOffsets[rampIndex - 1];
                    // Levels up to 1024 only darken by multiplying. Above 1024 the color is
                    // lightened; for example level 2048 gives add 128 and multiplier 512, mapping
                    // 0 to 128 and 255 to 255.
                    if (level1 <= 1024) {
                        level1_a = 0;
                        level1_a2 = level1;
                    } else {
                        level1_a = 255 - (1024 * 255) / level1;
                        level1_a2 = (1024 * 1024) / level1;
                    }

                    level2 = rampOffsets[rampIndex + 1];
                    if (level2 <= 1024) {
                        level2_a = 0;
                        level2_a2 = level2;
                    } else {
                        level2_a = 255 - (1024 * 255) / level2;
                        level2_a2 = (1024 * 1024) / level2;
                    }
                }
            }

            // Calculate the colors for this offset through interpolation
            addTable[i] = interpolate(level1_a, level2_a, span, i - prevOffset);
            mulTable[i] = interpolate(level1_a2, level2_a2, span, i - prevOffset);
        }
    }

    //
    // A function that interpolates between (0, y1) and (x2, y2) along a line and return the y at
    // position x.
    //
    private static final int interpolate(int y1, int y2, int x2, int x) {
        // Adding x2/2 rounds to nearest; for example (0, 100, 4, 1) gives 25.
        return (y1 * (x2 - x) + y2 * x + x2 / 2) / x2;
    }

    int[] addTable; // The table of the darkness offsets

    int[] mulTable; // The table of the darkness multipliers

    ShadingMapper(DrawArea d, int[] rampOffsets, int[] levels, int backgroundRgb, double angle, double scale, int x, int y) {
        super();
        addTable = new int[256];
        mulTable = new int[256];

        buildTables(rampOffsets, levels);

        canvas = d;
        colorSource = backgroundRgb;
        originX = x;
        originY = y;

        // Calculate the directional vector
        if (scale < 0) {
            // A negative scale falls back to 1; a zero scale is not guarded.
            scale = 1;
        }
        double a = Math.toRadians(angle);
        dirX = ((int)Math.round(4096 * Math.sin(a) / scale));
        dirY = ((int)Math.round(4096 * Math.cos(a) / scale));
        clampAlpha = false;
    }

    ShadingMapper(DrawArea d, int[] rampOffsets, int[] levels, int backgroundRgb, int originX1, int originY1, int
        endX, int endY, boolean wrapMode) {
        int denominator;
        addTable = new int[256];
        mulTable = new int[256];

        buildTables(rampOffsets, levels);

        canvas = d;
        colorSource = backgroundRgb;
        originX = originX1;
        originY = originY1;
        // If the end point equals the origin, this is zero and the division gives an infinite or
        // NaN ratio.
        denominator = ((endX - originX) * (endX - originX)) + ((endY - originY) * (endY - originY));

        // The unit of the directional vector is converted to 4096*255
        dirX = ((int)Math.round(4096.0 * (endX - originX) * 255.0 / denominator));
        dirY = ((int)Math.round(4096.0 * (endY - originY) * 255.0 / denominator));
        clampAlpha = wrapMode;
    }

    int dirX;

    int dirY;

    int originX;

    int originY;

    boolean clampAlpha;

    DrawArea canvas;

    int colorSource;
}
