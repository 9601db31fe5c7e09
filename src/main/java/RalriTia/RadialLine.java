package RalriTia;

//
// Internal class - This class should not be used by end users
//
// The radial side face of a 3D sector: the line from the inner to the outer radius, extended by
// the depth of the pie, filled with the sector colour and edged with the border colour.
//
class RadialLine extends DrawableElement {
    private double x1;
    private double y1;
    private double x2;
    private double y2;
    private int depthX;
    private int depthY;
    private int fillColor;
    private int borderColor;

    /**
     * The end points stay as doubles here and are rounded to whole pixels only in draw.
     */
    RadialLine(double x1, double y1, double x2, double y2, int depthX, int depthY, int fillColor,
        int borderColor, double key) {
        super(0, key);
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.depthX = depthX;
        this.depthY = depthY;
        this.fillColor = fillColor;
        this.borderColor = borderColor;
    }

    void draw(DrawArea d) {
        // The border colour SameAsMainColor stands for the fill colour, as for the other sector parts.
        d.setColor(fillColor, Chart.SameAsMainColor);
        // The face runs from (x1, y1) to (x2, y2) and is extended by (depthX, depthY). It is
        // filled with fillColor and edged with borderColor.
        d.surface((int)Math.round(x1), (int)Math.round(y1), (int)Math.round(x2), (int)Math.round(y2),
            depthX, depthY, borderColor, fillColor);
    }
}
