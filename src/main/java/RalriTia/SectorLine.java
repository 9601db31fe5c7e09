package RalriTia;

//This drawable class draws a sector using one of several fill styles.
class SectorLine extends DrawableElement {
    private int centerX;
    private int centerY;
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;

    private double startAngle;
    private double endAngle;

    private int fillColor;
    private int borderColor;
    private int borderWidth;

    private int shapeType;
    private int edgeMode;

    SectorLine(int cx, int cy, int width, int height, int offsetX, int offsetY, double startAngle,
        double endAngle, int fillColor, int borderColor, int borderWidth, int shapeType, double layer,
        int edgeMode) {
        super(2, layer);

        this.centerX = cx;
        this.centerY = cy;
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        this.startAngle = startAngle;
        this.endAngle = endAngle;

        this.fillColor = fillColor;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
        this.shapeType = shapeType;
        this.edgeMode = edgeMode;
    }

    void draw(DrawArea d) {
        // Use the fill color in place of the special color SameAsMainColor
        d.setColor(fillColor, Chart.SameAsMainColor);

        // Draws according to the shapeType
        switch (shapeType) {
        // Types without a case, including 0 and 1, get a plain fill.
        default:
            // Plain color fill
            drawPlain(d);
            break;

        case 3:
            drawSpokes(d);
            break;

        case 2:
            drawWedge(d);
            break;

        case 4:
            // Ring fill
            drawRingSegments(d);
            break;

        case 5:
        // Type 6 shares the gradient fill and adds the glare overlay.
        case 6:
            drawGradientFill(d);
            break;

        case 7:
            drawRadialGradient(d);
            break;

        case 8:
            drawSpotlight(d);
            break;
        }
    }

    // Draws the sector with the given outer and inner radii, edge colors, border width and fill color
    private void drawSector(DrawArea d, int cx, int cy, int width, int height, int borderTopLeftColor,
        int borderTopRightColor, int borderBottomLeftColor, int borderBottomRightColor, int borderWidth,
        int fillColor) {
        // Change the SpecialColor to actual colors
        if (borderTopLeftColor == Chart.SameAsMainColor)
            borderTopLeftColor = fillColor;
        if (borderTopRightColor == Chart.SameAsMainColor)
            borderTopRightColor = fillColor;
        if (borderBottomLeftColor == Chart.SameAsMainColor)
            borderBottomLeftColor = fillColor;
        if (borderBottomRightColor == Chart.SameAsMainColor)
            borderBottomRightColor = fillColor;

        // As every caller passes them, cx and cy carry the outer width and height and width and
        // height the hole size, all placed after the center. In the full-circle case edgeMode is
        // ignored.
        if (isFullCircle())
            // If this is actually a circle
            d.drawRing(centerX, centerY, cx, cy, width, height, borderBottomLeftColor, borderBottomRightColor,
                borderWidth, fillColor, false);
        else {
            // Otherwise, it is an actual sector
            if (edgeMode == 1)
                borderTopLeftColor = Chart.Transparent;
            else if (edgeMode == 2)
                borderTopRightColor = Chart.Transparent;

            // Draws the sector, with the angles converted to degrees
            d.drawSector(centerX, centerY, cx, cy, width, height, Math.toDegrees(startAngle),
                Math.toDegrees(endAngle), borderTopLeftColor, borderTopRightColor, borderBottomLeftColor,
                borderBottomRightColor, borderWidth, fillColor);
        }
    }

    // Draws the sector using the same color for all edges
    private void drawSectorSimple(DrawArea d, int cx, int cy, int width, int height, int borderSideColor,
        int borderWidth, int fillColor) {
        drawSector(d, cx, cy, width, height, borderSideColor, borderSideColor, borderSideColor,
            borderSideColor, borderWidth, fillColor);
    }

    // Returns whether the sector is a full circle
    private boolean isFullCircle() {
        // Exact comparison: a span that only rounds to 2π is drawn as a sector.
        return (startAngle == 0) && (endAngle == Math.PI * 2);
    }

    private void drawPlain(DrawArea d) {
        // Plain colour fill
        drawSectorSimple(d, width, height, offsetX, offsetY, borderColor, borderWidth, fillColor);
    }

    /**
     * The pattern spans the full ellipse height plus one row on each side, starting one row above
     * the top, so the shading does not depend on the angles.
     */
    private void drawSpokes(DrawArea d) {
        // Obtains the colour pattern
        int[] pattern = { 0, 512, 64, 768, 192, 1440, 256, 2560 };

        // Maps the colour pattern to the region
        int lineColor = d.shadingColor(pattern, null, fillColor, 0, (double)(2 * height + 2) / 256, 0,
            centerY - height - 1);

        // Draw the sector
        drawSectorSimple(d, width, height, offsetX, offsetY, borderColor, borderWidth, lineColor);
    }

    //
    // Draw a wedge
    //
    private void drawWedge(DrawArea d) {
        // Obtain the colour pattern
        int[] pattern = { 0, 512, 64, 768, 192, 1440, 256, 2560 };

        // determine the top edge of the wedge
        int topEdge = centerY - (int)Math.max(height * Math.cos(startAngle), height * Math.cos(endAngle));
        // When both edges point below the center, the top is clamped to the center.
        if (topEdge > centerY)
            topEdge = centerY;

        // determine the bottom edge of the wedge
        int bottomEdge = centerY + (int)Math.max(-height * Math.cos(startAngle), -height * Math.cos(endAngle));
        if (bottomEdge < centerY)
            bottomEdge = centerY;

        // If crosses the angle of 0, extends the bounding box to cover the
        // whole height
        if ((startAngle > endAngle) || isFullCircle())
            topEdge = centerY - height;

        // Shifting both angles by π tests whether the span crosses π; e.g. π/2 to 3π/2 gives 3π/2
        // > π/2, so the box reaches centerY + height.
        if (((startAngle + Math.PI) % (Math.PI * 2) > (endAngle + Math.PI) % (Math.PI * 2)) ||
            isFullCircle())
            bottomEdge = centerY + height;

        // Draw the colour pattern
        int lineColor = d.shadingColor(pattern, null, fillColor, 0, (double)(bottomEdge - topEdge + 3) / 256, 0,
            topEdge - 1);

        // Draw the sector
        drawSectorSimple(d, width, height, offsetX, offsetY, borderColor, borderWidth, lineColor);
    }

    //
    // Draw a ring segment
    //
    private void drawRingSegments(DrawArea d) {
        // Colour pattern for ring segments
        int[] pattern = { 0, 820, 128, 1024, 256, 4096 };

        // Determine the size of the inner radius. Currently it is fixed at 90% of
        // the full radius (ie. the ring width is 10%).
        int innerWidth = width * 9 / 10;
        // Integer division, e.g. width 100 gives 90.
        int innerHeight = height * 9 / 10;

        // If the hole of the sector is not smaller than the inner radius, there is
        // no ring portion, so just draw the whole sector.
        if (offsetX >= innerWidth)
            drawPlain(d);
        else {
            // Maps the colour pattern to the sector
            int lineColor = d.shadingColor(pattern, null, fillColor, 0, (double)innerHeight / 128, 0,
                centerY - innerHeight);

            // With a thick border the inside, the outer ring and then the border are drawn in that
            // order, so the border lies on top of both fills.
            if ((borderColor != Chart.SameAsMainColor) && (borderWidth > 1)) {
                // draw the inside filled part without border.
                drawSectorSimple(d, innerWidth, innerHeight, Math.min(innerWidth, offsetX + 1),
                    Math.min(offsetY, offsetY + 1), Chart.Transparent, 1, lineColor);

                // Draws the outer ring portion with the fill color
                drawSector(d, Math.max(width - 1, innerWidth), Math.max(height - 1, innerHeight), innerWidth,
                    innerHeight, Chart.Transparent, Chart.Transparent, Chart.Transparent, fillColor, 1, fillColor);

                // Draws the border of the whole sector with a transparent fill
                drawSectorSimple(d, width, height, offsetX, offsetY, borderColor, borderWidth,
                    Chart.Transparent);
            } else {
                // The border is only used to fill the inner edge
                drawSector(d, innerWidth, innerHeight, offsetX, offsetY, borderColor, borderColor, lineColor,
                    borderColor, 1, lineColor);
                // The second pass draws the outer part between the inner and full radius in plain
                // fillColor.
                drawSector(d, width, height, innerWidth, innerHeight, borderColor, borderColor, borderColor,
                    fillColor, 1, fillColor);
            }
        }
    }

    //
    // Draw a radial gradient, optionally with a glare overlay
    //
    private void drawGradientFill(DrawArea d) {
        // Colour pattern for the radial gradient
        int[] pattern = { 0, 1024, 216, 1024, 236, 1536, 256, 512 };

        // Map the colour pattern to the sector
        int lineColor = d.radialLightingColor(pattern, null, fillColor, centerX, centerY, width, height);

        // Draw the sector
        drawSectorSimple(d, width, height, offsetX, offsetY, borderColor, borderWidth, lineColor);

        if (shapeType == 6) {
            // Overlay a smaller sector filled with a vertical gradient from semi-transparent
            // white to transparent.
            int bevelDepth = height - (236 * height + 128) / 256;
            // Both bevels are about 8% of the radius with rounding, e.g. height 100 gives 100 -
            // 23728/256 = 100 - 92 = 8.
            int bevelWidth = width - (236 * width + 128) / 256;

            // The overlay is drawn only when the shrunken sector still reaches beyond the hole.
            if ((width - bevelWidth > offsetX) && (height - bevelDepth > offsetY)) {
                int c = d.linearGradientColor(0, centerY - height + bevelDepth, 0, centerY,
                    -2130706433, Chart.Transparent);
                drawSectorSimple(d, width - bevelWidth, height - bevelDepth, offsetX, offsetY, Chart.Transparent, 1, c);
            }
        }
    }

    //
    // Draw a radial gradient that stays bright up to the inner radius
    //
    private void drawRadialGradient(DrawArea d) {
        // Colour pattern for the radial gradient
        int[] pattern = { 0, 1536, 256 * offsetX / width, 1536, 256, 720 };

        // Map the colour pattern to the sector
        int lineColor = d.radialLightingColor(pattern, null, fillColor, centerX, centerY, width, height);

        // Draw the gradient
        drawSectorSimple(d, width, height, offsetX, offsetY, borderColor, borderWidth, lineColor);
    }

    //
    // Draw a radial gradient that is brightest in the middle of the ring
    //
    private void drawSpotlight(DrawArea d) {
        // Brightness at the inner and outer edges
        final int cornerBrightness = 512;

        // Brightness in the middle of the ring
        final int centerBrightness = 1280;

        // The relative position of the inner radius
        int spotlightPos = 256 * offsetX / width;

        // Colour pattern for the spot light fill
        int[] pattern = { 0, cornerBrightness, spotlightPos, cornerBrightness, (spotlightPos + 256) / 2,
            centerBrightness, 256, cornerBrightness };

        // Map the colour pattern to the sector
        int lineColor = d.radialLightingColor(pattern, null, fillColor, centerX, centerY, width, height);
        // spotlightPos is the hole edge on a 0 to 256 radius scale, e.g. offsetX 30 at width 120
        // gives 64 and a peak at (64 + 256)/2 = 160; width must be nonzero or the integer division
        // throws.
        drawSectorSimple(d, width, height, offsetX, offsetY, borderColor, borderWidth, lineColor);
    }
}
