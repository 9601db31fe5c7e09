package RalriTia;

//
// A ColorAxisPattern represents the color scale in a ColorAxis
//
class ColorAxisPattern extends PatternBase
{
    private ColorAxis axis;

    //
    // Constructor.
    //
    ColorAxisPattern(ColorAxis axis)
    {
        this.axis = axis;
    }

    //
    // Returns the color gradient pattern for the ColorAxis.
    //
    String createPattern(Canvas c)
    {
        // The positions of the color scale ticks should be the axis labels
        double[] labelPos = axis.getColorValues();

        // The range of the pattern in axis coordinates. The pattern is expected to have 256
        // colors.
        double startZ = axis.valueToPosition(labelPos[0]);
        // Assumes getColorValues returns at least one label; an empty array would fail on the index
        // here and above.
        double endZ = axis.valueToPosition(labelPos[labelPos.length - 1]);

        // In case that startZ == endZ, adjust them to +/- 1 to avoid a division by zero error.
        if (startZ == endZ)
        {
            // Widening by one unit each way keeps xToColor finite, for example 254 / (11 - 9) =
            // 127 per unit.
            startZ -= 1;
            endZ += 1;
        }

        // Compute the control points for the gradient. The control points should include the axis
        // bounds as well as every axis label.
        double[] pos;

        // The conversion rate from axis coordinates to pattern x values.
        double xToColor = 254.0 / (endZ - startZ);

        // When isInterpolated is false the scale is drawn as solid bands that change at each label;
        // otherwise colors are interpolated between labels.
        if (!axis.isInterpolated())
        {
            // Each label gets two control points, so the color changes in a step at the label.
            int intCounts = 2 * labelPos.length + 2;
            // Layout is pairs of (position, color): a start point, two points per label, and an
            // end point, so 3 labels give 8 points and 16 doubles.
            pos = new double[intCounts * 2];

            // The start and end points of the pattern use the colors just outside the axis
            // bounds.
            pos[0] = 0;
            // The start color is sampled one color step below startZ, the value just outside the
            // scale.
            pos[1] = axis.getColor(axis.positionToValue(startZ -
                MathUtil.reciprocal(xToColor)));
            // The gradient spans positions 0 to 256, while the labels fall on 1 to 255 because
            // xToColor maps the axis range onto 254 steps.
            pos[pos.length - 2] = 256;
            pos[pos.length - 1] = axis.getColor(axis.positionToValue(endZ +
                MathUtil.reciprocal(xToColor)));

            for (int i = 0; i < labelPos.length; ++i)
            {
                // Label i occupies doubles j to j + 3, after the start pair at 0 and 1.
                int j = (1 + 2 * i) * 2;

                double x = axis.valueToPosition(labelPos[i]);
                // Shifting the label 0.001 below its band edge places the step between x and x +
                // 0.001; the last label uses 1 so the final step lands at 255.
                x = (i == labelPos.length - 1 ? 1 : 0.999) +
                    (x - startZ) * xToColor;

                pos[j] = x;
                // The first point of the pair repeats the previous color, so the color holds flat
                // up to the label and then jumps.
                pos[j + 1] = pos[j - 1];
                pos[j + 2] = x + 0.001;
                pos[j + 3] = axis.getColor(labelPos[i]);
            }
        }
        else
        {
            // One control point per label, plus the two end points.
            int intCounts = labelPos.length + 2;
            pos = new double[intCounts * 2];

            pos[0] = 0;
            pos[1] = axis.getColor(axis.positionToValue(startZ -
                MathUtil.reciprocal(xToColor)));
            pos[pos.length - 2] = 256;
            pos[pos.length - 1] = axis.getColor(axis.positionToValue(endZ +
                MathUtil.reciprocal(xToColor)));

            for (int i = 0; i < labelPos.length; ++i)
            {
                int j = (1 + i) * 2;
                // The offset of 1 maps startZ to 1 and endZ to 255, leaving 0 and 256 for the
                // outside colors.
                pos[j] = 1 +
                    (axis.valueToPosition(labelPos[i]) - startZ) * xToColor;
                pos[j + 1] = axis.getColor(labelPos[i]);
            }
        }

        // The pattern is offset according to the axis position. A horizontal pattern uses the x
        // offset, a vertical pattern uses the y offset.
        int xOffset = 0;
        int yOffset = 0;

        boolean horizontal = !axis.isHorizontalLabels();

        if (horizontal)
            xOffset = axis.getOriginX();
        else
            yOffset = axis.getOriginY();

        // Extend the gradient by one color step on both ends.
        double dx = 1 / xToColor;

        // Returns the gradient pattern for the color axis
        if (horizontal)
            return GradientFactory.buildGradient(getTimestamp(), xOffset + startZ - dx, 0,
                xOffset + endZ + dx, 0, pos, false);
        else
            return GradientFactory.buildGradient(getTimestamp(), 0, yOffset - startZ + dx, 0,
                yOffset - endZ - dx, pos, false);
    }

    //
    // Draws the pattern on the canvas.
    //
    void draw(Canvas c, DrawOptions shape, long coorFlags, String additionalTransform)
    {
        drawWithTransform(c, shape, coorFlags, additionalTransform, "pattern", "patternTransform");
    }
}
