package RalriTia;

//Represents a region fill layer in the output image.
//
class RegionFillLayer extends PatternBase
{
    private XYChart chart;
    private Layer layer;
    private Axis axis;
    private double position;
    private int upperFill;
    private int lowerFill;

    //Constructor.
    //
    //Parameters:
    //chart - the chart to draw in.
    //layer - the layer used to convert the position to pixels. If null, the chart is used.
    //axis - the axis the position refers to.
    //position - the position of the region fill.
    //upperFill - the upper fill color of the region fill.
    //lowerFill - the lower fill color of the region fill.
    //
    RegionFillLayer(XYChart chart, Layer layer, Axis axis, double position, int upperFill, int lowerFill)
    {
        this.chart = chart;
        this.layer = layer;
        this.axis = axis;
        this.position = position;
        this.upperFill = upperFill;
        this.lowerFill = lowerFill;
    }

    String createPattern(Canvas c)
    {
        // An axis on the left or right, with horizontal labels, runs vertically.
        boolean isVertical = axis.isHorizontalLabels();

        // Compare with the y-axis orientation to find which coordinate the position maps to.
        double boundary;
        // When the orientations differ, the axis runs horizontally, so the position maps to an x
        // coordinate.
        if (isVertical ^ chart.yAxis().isHorizontalLabels())
        {
            // x-axis
            boundary = (layer == null) ? chart.toXCoor(position) : layer.toPixelX(position);
        }
        else
        {
            // y-axis
            boundary = (layer == null) ? chart.toYCoor(position, axis) : layer.toPixelY(position, axis);
        }
        // Both clip rectangles use the same whole pixel boundary, so their edges meet exactly.
        int boundaryi = (int)Math.floor(boundary);
        // When true, the ids are swapped, so the rectangle before the boundary becomes the lower
        // clip and the fill colors trade sides.
        boolean invertedAxis = axis.isReversed() ^ isVertical;
        int cw = c.getWidth();
        int ch = c.getHeight();

        // Create a clip region for the part before the boundary
        DrawOptions out = new DrawOptions();
        // The timestamp makes the ids unique per instance. draw refers to them as "#ucp" and
        // "#lcp" plus the same timestamp, so both places must build them the same way.
        out.startElement("clipPath", (invertedAxis ? "lcp" : "ucp") + getTimestamp());
        if (isVertical)
            out.startTag("rect").setRect(0, 0, cw, boundaryi).endElement();
        else
            out.startTag("rect").setRect(0, 0, boundaryi, ch).endElement();
        out.endElement();

        // Create a clip region for the part after the boundary
        out.startElement("clipPath", (invertedAxis ? "ucp" : "lcp") + getTimestamp());
        if (isVertical)
            out.startTag("rect").setRect(0, boundaryi, cw, ch).endElement();
        else
            out.startTag("rect").setRect(boundaryi, 0, cw, ch).endElement();
        out.endElement();

        return out.toString();
    }

    void draw(Canvas c, DrawOptions out, long id, String m)
    {
        // Reads the current transform id by setting 0 and restoring it. It is set again before the
        // second fill so both fills start from the same transform id.
        int transId = c.setTransformId(0);
        c.setTransformId(transId);

        // Draw the upper part of the region
        out.startTag("g").setUrlAttr("clip-path", "#ucp" + getTimestamp());
        c.writeFill(out, id, upperFill, m, 0);
        out.endElement();

        c.setTransformId(transId);

        // Draw the lower part of the region
        out.startTag("g").setUrlAttr("clip-path", "#lcp" + getTimestamp());
        c.writeFill(out, id, lowerFill, m, 0);
        out.endElement();
    }
}
