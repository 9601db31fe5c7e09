package RalriTia;

//
//A line drawing object.
//
public class Line extends ZOrderedLayer {
    private int x1;
    private int y1;
    private int x2;
    private int y2;
    private int lineColor;
    private int lineWidth;

    //
    //Constructor.
    //
    public Line() {
        x1 = 0;
        y1 = 0;
        x2 = 0;
        y2 = 0;
        // The default colour is the same value that LegendBox uses for its key border colour.
        lineColor = Chart.LineColor;
        lineWidth = 1;
    }

    //
    //Set line position.
    //
    //<param name="x1">The x coordinate of one end of the line.</param>
    //<param name="y1">The y coordinate of one end of the line.</param>
    //<param name="x2">The x coordinate of the other end of the line.</param>
    //<param name="y2">The y coordinate of the other end of the line.</param>
    //
    public void setPos(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    //
    //Set line color.
    //
    //<param name="color">The line color.</param>
    //
    public void setColor(int color) { lineColor = color; }

    //
    //Set line width.
    //
    //<param name="width">The line width.</param>
    //
    public void setWidth(int width) { lineWidth = width; }

    //
    //Draw the line.
    //
    void draw(DrawArea d) { d.line(x1, y1, x2, y2, lineColor, lineWidth); }
}
