/*
 * Describes a linear gradient fill. The constructor keeps a copy of the colors and the angle in
 * radians, createPattern turns these into the gradient's end points, and draw writes the fill with
 * a gradient transform.
 */
package RalriTia;

//
// Internal class - This class should not be used by end users
//
class LinearGradientFill extends PatternBase {
    LinearGradientFill(int[] i, double d, double d1, double d2) {
        colors = MathUtil.copy(i);
        angle = Math.toRadians(d);
        scale = d1;
        offset = d2;
    }

    String createPattern(Canvas canvas) {
        double xx, yy;
        xx = scale * canvas.getUnitX() * Math.sin(-angle);
        yy = scale * canvas.getUnitY() * Math.cos(-angle);

        // The gradient starts offset vector lengths along the direction and ends at 1 + offset
        // lengths. For example, angle 0 gives the vector (0, scale * unitY), so the gradient runs
        // vertically.
        return GradientFactory.buildGradientFromInts(getTimestamp(), offset * xx, offset * yy, (1 + offset) * xx, (1 + offset) * yy, colors, false);
    }

    void draw(Canvas c, DrawOptions o, long baseY, String name) {
        drawWithTransform(c, o, baseY, name, "linearGradient", "gradientTransform");
    }

    private double angle;

    private double scale;

    private double offset;

    private int[] colors;
}
