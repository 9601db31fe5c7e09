package RalriTia;

//
// A symbol that draws a user specified shape
//
class ShapeLayer extends KeyIcon {
    //
    // The vertices of the user defined shape. The vertices is a sequence of (x0, y0),
    // (x1, y1), (x2, y2), ..., (xn, yn). The shape is scaled to fit within a rectangle
    // where the top-left corner is (0, 0) and the bottom-right corner is (1000, 1000)
    //
    private int[] points;

    //
    // The symbol width
    //
    private int width;

    //
    // The symbol height
    //
    private int height;

    //
    // The symbol fill color
    //
    private int fillColor;

    //
    // The symbol edge color
    //
    private int edgeColor;

    //
    // Create the symbol with the given vertices, size and colors.
    //
    ShapeLayer(int[] points, int width, int height, int fillColor, int edgeColor) {
        // The array is kept rather than copied, so later changes to it change the drawn shape.
        this.points = points;
        this.width = width;
        this.height = height;
        this.fillColor = fillColor;
        this.edgeColor = edgeColor;
    }

    //
    // Returns the symbol width
    //
    int getWidth() {
        return width;
    }

    //
    // Returns the symbol height
    //
    int getHeight() {
        return height;
    }

    //
    // Draw the symbol on the specified DrawArea object
    //
    void drawAt(DrawArea d, int cx, int cy) {
        // Each vertex takes two ints, so fewer than 6 ints means fewer than 3 vertices. That case,
        // and a null array, draw a circle instead.
        if ((points == null) || (points.length < 6)) {
            // Draw a circle if there are fewer than 3 vertices
            cx = cx + ((width - 1) / 2);
            cy = cy + ((height - 1) / 2);
            d.circle(cx, cy, (width - 1) / 2, (height - 1) / 2, edgeColor, fillColor);
        } else {
            // Draw the polygon. The shape is expected to fit within a rectangle where the top-left
            // corner is at (0, 0), and the bottom-right corner is at (1000, 1000)
            d.drawShape(points, cx + (width - 1) * 0.5, cy + height - 1, 0, (width - 1) / 1000.0, (height - 1) / 1000.0, edgeColor, fillColor);
        }
    }
}
