package RalriTia;

//Represents a radial gradient element in the output image.
//
class RadialGradientElement extends PatternBase
{
    private int baseColor;

    //Constructor.
    //
    //Parameters:
    //c - the output image being rendered.
    //gradientColor - the array for the gradient colors.
    //baseColor - the color painted under the gradient.
    //cx - the x position of the center of the radial gradient.
    //cy - the y position of the center of the radial gradient.
    //radiusX - the x radius of the radial gradient.
    //radiusY - the y radius of the radial gradient.
    //
    RadialGradientElement(Canvas c, int[] gradientColor, int baseColor, int cx, int cy, int radiusX, int radiusY)
    {
        // The base color is stored even when no definition is written, and draw always paints it.
        this.baseColor = baseColor;

        // Nothing is written for empty colors or a non-positive radius.
        if ((MathUtil.lengthOf(gradientColor) <= 0) || (radiusY <= 0) || (radiusX <= 0)) return;

        // Write the gradient element.
        DrawOptions gradientDef = new DrawOptions();

        GradientFactory.writeRadialHeader(gradientDef, getTimestamp(), cx, cy, radiusX, radiusY, false);
        // Uses the same stop encoding as linear gradients: pairs of position in 0-256 and opacity
        // in 0-1024.
        LinearGradientElement.writeStops(gradientDef, gradientColor);

        c.addDefinition(gradientDef);
    }

    void draw(Canvas c, DrawOptions out, long id, String m)
    {
        // Need to apply transform to the gradient coordinates
        c.writeFill(out, id, baseColor, m, 0);
        drawWithTransform(c, out, id, m, "radialGradient", "gradientTransform");
    }
}
