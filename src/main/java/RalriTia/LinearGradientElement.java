package RalriTia;

//Represents a linear gradient element in the output image.
//
class LinearGradientElement extends PatternBase
{
    private int baseColor;

    //Constructor.
    //
    //Parameters:
    //c - the output image being rendered.
    //gradientColor - the array for the gradient colors.
    //baseColor - the color painted under the gradient.
    //x1, y1, x2, y2 - the direction and vector of the linear gradient.
    //is2D - sets whether the linear gradient is in 2D coordinates or 3D coordinates.
    //
    LinearGradientElement(Canvas c, int[] gradientColor, int baseColor, double x1, double y1, double x2, double y2,
        boolean is2D)
    {
        // The base color is stored even when no definition is written, and draw always paints it.
        this.baseColor = baseColor;

        // An empty or absent color array adds no gradient definition.
        if (MathUtil.lengthOf(gradientColor) <= 0)
            return;

        c.addDefinition(buildGradientMarkup(getTimestamp(), x1, y1, x2, y2, gradientColor, is2D));
    }

    static String buildGradientMarkup(long id, double x1, double y1, double x2, double y2, int[] gradientColor,
        boolean is2D)
    {
        DrawOptions out = new DrawOptions();
        GradientFactory.writeGradientHeader(out, id, x1, y1, x2, y2, is2D);

        writeStops(out, gradientColor);

        return out.toString();
    }

    /**
     * The array holds pairs of (position in 0-256, opacity in 0-1024). For example, 128 and 512
     * give a stop at 50% with opacity 0.5. The length must be even, or reading [i + 1] fails.
     */
    static void writeStops(DrawOptions out, int[] gradientColors)
    {
        // Scan through each stop positions, and output the stops.
        for (int i = 0; i < gradientColors.length; i += 2)
        {
            int transparency = gradientColors[i + 1];
            // Exactly 1024 maps to a fully transparent black stop. Splitting it lets each side
            // keep the white or black overlay color of its neighbour instead of blending toward
            // black.
            if (transparency == 1024)
            {
                // A stop at exactly 1024 is written as stops just below or just above 1.0, following the
                // neighbouring stops.
                if (i > 1)
                {
                    // The side facing the previous stop.
                    if (gradientColors[i - 1] > 1024)
                        writeStop(out, gradientColors[i] / 2.56, 1.001);
                    if (gradientColors[i - 1] < 1024)
                        writeStop(out, gradientColors[i] / 2.56, 0.999);
                }

                // gradientColors[i + 3] is the opacity of the next stop.
                if (i + 3 < gradientColors.length)
                {
                    // The side facing the next stop.
                    if (gradientColors[i + 3] > 1024)
                        writeStop(out, gradientColors[i] / 2.56 + 0.001, 1.001);
                    if (gradientColors[i + 3] < 1024)
                        writeStop(out, gradientColors[i] / 2.56 + 0.001, 0.999);
                }
            }
            else
            {
                // The normal case - convert the stop position from the 0-256 range to percent, and the
                // opacity from the 0-1024 range to a ratio.
                writeStop(out, gradientColors[i] / 2.56, transparency / 1024.0);
            }
        }
    }

    // Opacities above 1 are written as white and those below as black.
    private static void writeStop(DrawOptions out, double stopPos, double opacity)
    {
        // For example, 2048/1024 = 2 gives white at alpha 0.5, and 512/1024 = 0.5 gives black at
        // alpha 0.5. Exactly 1 gives alpha 0 either way.
        GradientFactory.writeStopWithOpacity(out, stopPos, (opacity > 1) ? 0xffffff : 0, (opacity >= 1) ? (1 - 1/opacity) : (1 - opacity));
    }

    void draw(Canvas c, DrawOptions out, long id, String m)
    {
        // Need to apply transform to the gradient coordinates
        c.writeFill(out, id, baseColor, m, 0);
        drawWithTransform(c, out, id, m, "linearGradient", "gradientTransform");
    }
}
