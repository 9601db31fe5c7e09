package RalriTia;

//
// Represents a line layer drawn inside a PolarChart.
//
public class PolarLineLayer extends PolarLayer
{
    boolean closeLoop;          // whether to connect from end back to start
    int gapColor;               // gap color
    /**
     * Despite the comment, this value is passed in the line width position when gap segments are
     * drawn.
     */
    int gapBorderColor;         // gap line width

    public PolarLineLayer()
    {
        closeLoop = true;
        gapColor = 0xff000000;
        gapBorderColor = 0xffffffff;
    }

    /// <summary>
    /// <para>Sets whether to close line loop.</para>
    /// </summary>
    /// <param name="closeLoop">Whether to close the line loop.</param>
    public void setCloseLoop(boolean closeLoop)
    {
        this.closeLoop = closeLoop;
    }

    /// <summary>
    /// <para>Sets the color for line segments involving missing points.</para>
    /// </summary>
    /// <param name="gapColor">Gap color.</param>
    /// <param name="gapBorderColor">Line width of the gap segments.</param>
    public void setGapColor(int gapColor, int gapBorderColor)
    {
        this.gapColor = gapColor;
        this.gapBorderColor = gapBorderColor;
    }

    /// <summary>
    /// <para>Sets the color for line segments involving missing points.</para>
    /// </summary>
    /// <param name="gapColor">Gap color.</param>
    public void setGapColor(int gapColor)
    {
        setGapColor(gapColor, 0xffffffff);
    }

    void drawLayer()
    {
        // Draw the line between the points
        drawArea.beginOpenPath();
        // A gap line width of -1 means the normal line width (as in LineLayer.setGapColor)
        int gapWidth = (gapBorderColor == -1) ? lineWidth : gapBorderColor;

        for (int i = 0; i < count - 1; ++i)
        {
            // A jump in original indices means missing points lie between, so the segment is drawn
            // in gap style.
            if (indices[i] + 1 != indices[i + 1])
                drawArea.addPathSegment(xs[i], ys[i], xs[i + 1], ys[i + 1], gapColor,
                    gapWidth);
            else
                drawArea.addPathSegment(xs[i], ys[i], xs[i + 1], ys[i + 1], color,
                    lineWidth);
        }

        // Draw the line connecting the end with the start
        if ((count > 1) && closeLoop)
        {
            // The closing segment is solid only if the first and last data points are both
            // present; otherwise it spans missing points.
            if ((indices[0] == 0) && (indices[count - 1] == data.length - 1))
                drawArea.addPathSegment(xs[count - 1], ys[count - 1], xs[0], ys[0], color,
                    lineWidth);
            else
                drawArea.addPathSegment(xs[count - 1], ys[count - 1], xs[0], ys[0], gapColor,
                    gapWidth);
        }
    }
}
