package RalriTia;

//
// An abstract layer that defines a rectangle area where a box can be put into
//
public abstract class Box extends ZOrderedLayer
{
    //
    // Set the position of the box
    //
    public abstract void setPos(int x, int y);

    //
    // Set the size of the box
    //
    public abstract void setSize(int width, int height);

    //
    // Sets the background color of the box
    //
    public abstract void setBackground(int fillColor, int edgeColor, int raisedEffect);

    //
    // Sets the background color of the box
    //
    public void setBackground(int fillColor, int edgeColor)
    {
        setBackground(fillColor, edgeColor, 0);
    }

    //
    // Sets the background color of the box
    //
    public void setBackground(int fillColor)
    {
        setBackground(fillColor, -1, 0);
    }

    //
    // Get the x coordinate of the left side of the box
    //
    public abstract int getLeftX();

    //
    // Get the y coordinate of the top side of the box
    //
    public abstract int getTopY();

    //
    // Get the width of the box
    //
    public abstract int getWidth();

    //
    // Get the height of the box
    //
    public abstract int getHeight();

    //
    // Get the image map coordinates for the rect area covered by this layer
    //
    public abstract String getImageCoor(int offsetX, int offsetY);

    //
    // Get the image map coordinates for the rect area covered by this layer
    //
    public String getImageCoor()
    {
        return getImageCoor(0, 0);
    }

    // The owner of the box
    private BaseChart chart = null;

    // The rounded corners for the top-left, top-right, bottom-right and bottom-left corners
    private int cornerTopLeft = -1;
    private int cornerTopRight = -1;
    private int cornerBottomRight = -1;
    private int cornerBottomLeft = -1;

    //
    // Used internally to set the chart the box belongs to.
    //
    void setChart(BaseChart c)
    {
        chart = c;
    }

    //
    // Set the radii for the rounded corners.
    //
    public void setRoundedCorners(int topLeftRadius, int topRightRadius, int bottomRightRadius,
        int bottomLeftRadius)
    {
        // -1 for a radius means use the top-left radius.
        if (topRightRadius == -1)
            topRightRadius = topLeftRadius;
        if (bottomRightRadius == -1)
            bottomRightRadius = topLeftRadius;
        if (bottomLeftRadius == -1)
            bottomLeftRadius = topLeftRadius;
        cornerTopLeft = topLeftRadius;
        cornerTopRight = topRightRadius;
        cornerBottomRight = bottomRightRadius;
        cornerBottomLeft = bottomLeftRadius;
    }

    //
    // Set the radii for the rounded corners.
    //
    public void setRoundedCorners(int cornerWidth)
    {
        setRoundedCorners(cornerWidth, cornerWidth, cornerWidth, cornerWidth);
    }

    //
    // Set the radii for the rounded corners.
    //
    public void setRoundedCorners()
    {
        setRoundedCorners(10, 10, 10, 10);
    }

    //
    // Draw the background on the image
    //
    void drawBox(DrawArea d, int left, int top, int right, int bottom, int edgeColor, int fillColor, int raisedEffect)
    {
        drawRoundedBox(d, chart, left, top, right, bottom, cornerTopLeft, cornerTopRight, cornerBottomRight, cornerBottomLeft, edgeColor,
            fillColor, raisedEffect);
    }

    //
    // Draw the rounded box with given coordinates, rounded corners and colors.
    //
    static void drawRoundedBox(DrawArea d, BaseChart chart, int left, int top, int right, int bottom, int llx,
        int lrx, int rrx, int rlx, int edgeColor, int fillColor, int raisedEffect)
    {
        // Unset corners on the edges of the image take the chart's corner radii
        if (chart != null)
        {
            if ((left == 0) && (right == d.getWidth() - 1) && (top == 0))
            {
                if (llx < 0)
                    llx = (int)chart.getMetric(263);
                if (lrx < 0)
                    lrx = (int)chart.getMetric(265);
            }

            if ((left == 0) && (top == 0) && (bottom == d.getHeight() - 1))
            {
                if (llx < 0)
                    llx = (int)chart.getMetric(263);
                if (rlx < 0)
                    rlx = (int)chart.getMetric(257);
            }

            if ((right == d.getWidth() - 1) && (top == 0) && (bottom == d.getHeight() - 1))
            {
                if (lrx < 0)
                    lrx = (int)chart.getMetric(265);
                if (rrx < 0)
                    rrx = (int)chart.getMetric(259);
            }

            if ((left == 0) && (right == d.getWidth() - 1) && (bottom == d.getHeight() - 1))
            {
                if (rrx < 0)
                    rrx = (int)chart.getMetric(259);
                if (rlx < 0)
                    rlx = (int)chart.getMetric(257);
            }
        }

        // Radii that are still negative are drawn as square corners (0).
        d.roundedRect(left, top, right, bottom,
            Math.max(llx, 0), Math.max(lrx, 0), Math.max(rrx, 0), Math.max(rlx, 0),
            edgeColor, fillColor, raisedEffect);
    }
}
