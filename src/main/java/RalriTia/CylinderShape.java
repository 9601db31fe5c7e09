package RalriTia;

//
// Internal class - This class should not be used by end users
//
class CylinderShape extends DrawableElement {

    void draw(DrawArea d) {
        //
        // Calculate the top and bottom colors
        //
        d.setColor(topColor, Chart.SameAsMainColor);
        int top, bottom;
        // Shapes 1, 5, 6 and 8 and any non-zero style use flat half-tone colors; the rest are
        // shaded by the arc ramp.
        if ((shape == 1) || (shape == 6) || (shape == 5) || (shape == 8) || (style != 0)) {
            //
            // These shapes and non-zero styles use half colors.
            //
            top = d.halfColor(topColor);
            // SameAsMainColor as bottom color means the bottom takes the top color.
            bottom = (bottomColor == Chart.SameAsMainColor) ? top : d.halfColor(bottomColor);
        } else {
            //
            // Otherwise shade by the side the normalized start angle faces.
            //
            double startAngle = MathUtil.mod(Math.toDegrees(this.startAngle), 360);

            // Start angles facing the right half, 0-90 or 270-360 degrees, are shaded from the
            // light source on the right.
            boolean leftSide = (startAngle < 90) || (startAngle >= 270);

            top = shadeColor(d, topColor, leftSide);
            bottom = (bottomColor == Chart.SameAsMainColor) ? top : shadeColor(d, bottomColor, leftSide);
        }

        //
        // Draw the shape
        //
        d.cylinder(cx, cy, width, height, Math.toDegrees(startAngle), Math.toDegrees(endAngle), 
            style, -depth, bottom, top);
    }

    //
    // Helper method to apply ambient shading
    //
    private int shadeColor(DrawArea d, int base, boolean leftSide) {
        // The ramp spans 256 offsets over about twice the width, starting just outside the
        // cylinder edge on the lit side.
        return leftSide ? d.shadingColor(ARC_TABLE, null, base, 270, (this.width + 2) / 128.0, cx + width + 1,
            cy) : d.shadingColor(ARC_TABLE, null, base, 90, (this.width + 2) / 128.0, cx - width - 1, cy);
    }

    CylinderShape(int x, int y, int w, int h, double angle1, double angle2, int style, int depth,
        int top, int bottom, int shape, double transparency) {
        super(1, transparency);
        cx = x;
        cy = y;
        width = w;
        height = h;
        startAngle = angle1;
        endAngle = angle2;
        this.style = style;
        this.depth = depth;
        topColor = top;
        bottomColor = bottom;
        this.shape = shape;
    }

    private int cx;

    private int cy;

    private int width;

    private int height;

    private double startAngle;

    private double endAngle;

    private int style;

    private int depth;

    private int topColor;

    private int bottomColor;

    private int shape;

    // Shading ramp as pairs of offset and level
    private static final int[] ARC_TABLE = { 0, 205, 4, 306, 8, 347, 12, 378, 16, 403, 20, 425,
        24, 444, 28, 461, 32, 476, 36, 490, 40, 503, 44, 516, 48, 528, 52, 541, 56, 553, 60, 566,
        64, 580, 68, 595, 72, 611, 76, 627, 80, 645, 84, 664, 88, 684, 92, 704, 96, 724, 100, 743,
        104, 761, 108, 777, 112, 792, 116, 803, 120, 812, 124, 817, 128, 819, 132, 817, 136, 812,
        140, 803, 144, 792, 148, 777, 152, 761, 156, 743, 160, 724, 164, 704, 168, 684, 172, 664,
        176, 645, 180, 627, 184, 611, 188, 595, 192, 580, 196, 566, 200, 553, 204, 541, 208, 528,
        212, 516, 216, 503, 220, 490, 224, 476, 228, 461, 232, 444, 236, 425, 240, 403, 244, 378,
        248, 347, 252, 306, 256, 205 };
}
