package RalriTia;

//
// A layer that fills the region between two lines. The region is filled with fillColor where the
// first line is above the second one, and with fillColor2 where it is below (fillColor2 = -1 means
// fillColor everywhere). The lines are LineObj, such as the lines of a LineLayer or a TrendLayer.
//
public class InterLineLayer extends Layer
{
    // The two lines
    private LineObj line1;
    private LineObj line2;

    // The fill colors where the first line is above and below the second line
    private int fillColor;
    private int fillColor2;

    InterLineLayer(LineObj line1, LineObj line2, int fillColor, int fillColor2)
    {
        this.line1 = line1;
        this.line2 = line2;
        this.fillColor = fillColor;
        // A fillColor2 of -1 is replaced here, so render can pass both colours without checking
        // for -1.
        this.fillColor2 = (fillColor2 == -1) ? fillColor : fillColor2;
    }

    //
    // Fill the region between the lines, sampled at every pixel column of the layer.
    //
    void render()
    {
        // With either line missing there is no region to fill, so nothing is drawn.
        if ((line1 == null) || (line2 == null))
            return;

        LineObj.drawLinePair(createDefaultPainter(), line1, line2, fillColor, fillColor,
            fillColor2, fillColor2, left, top, width, height);
    }

    //
    // The layer has no data points, so there are no hot spots.
    //
    int[] getShapePoints(int dataSetIndex, int dataIndex)
    {
        return null;
    }
}
