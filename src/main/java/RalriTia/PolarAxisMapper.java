package RalriTia;

//
// A class that maps points through arcsine curves in both the horizontal and vertical
// directions. Internal use only.
//
class PolarAxisMapper extends PointMapper
{
    // half of the outer width
    private double halfWidth;

    // half of the outer height
    private double halfHeight;

    // half of the inner width
    private double halfInnerWidth;

    // half of the inner height
    private double halfInnerHeight;

    // the scale of the vertical arcsine mapping
    private double heightScale;

    // the scale of the horizontal arcsine mapping
    private double widthScale;

    // used to optimize the mapper
    private int lastY;

    // half of the x span for the current lastY value.
    private double xSpan;

    // Cache the mapped y value for better performance
    private double mappedY;

    //
    // Constructor
    //
    PolarAxisMapper(double width, double height, int innerWidth, int innerHeight)
    {
        halfWidth = width / 2;
        halfHeight = height / 2;
        halfInnerWidth= innerWidth / 2.0;
        halfInnerHeight = innerHeight / 2.0;

        // The scale makes row 0 map to 0: there ry is halfInnerHeight / halfHeight, and
        // heightScale times its arcsine equals halfInnerHeight. When the outer half is not the
        // larger one, the asin argument would reach or pass 1, so pi / 2 is used instead.
        if (halfHeight > halfInnerHeight)
            heightScale = halfInnerHeight / Math.asin(halfInnerHeight / halfHeight);
        else
            heightScale = halfInnerHeight * 2 / Math.PI;

        if (halfWidth > halfInnerWidth)
            widthScale = halfInnerWidth / Math.asin(halfInnerWidth / halfWidth);
        else
            widthScale = halfInnerWidth * 2 / Math.PI;

        lastY = -1;
        point.scaleX = 1;
        point.scaleY = 1;
    }

    MappedPoint mapPoint(int x, int y)
    {
        // The y results depend only on y, so they are recomputed only when the row changes.
        if (y != lastY) {
            lastY = y;

            // calculate the x span and corresponding y value at this y
            double ry = (halfInnerHeight - y) / halfHeight;
            // -1 marks a row outside the outer range; x is then left untouched.
            if ((ry < -1) || (ry > 1)) {
                mappedY = -1;
            } else {
                double valr = Math.asin(ry);
                mappedY = halfInnerHeight - heightScale * valr;
                // xSpan is the half-width of the outer ellipse at this row.
                xSpan = halfWidth * Math.cos(valr);
            }
        }
        point.y = mappedY;
        if (point.y < 0)
            return point;

        point.x = -1;
        double rx = (halfInnerWidth - x) / xSpan;
        if (!(rx < -1) && !(rx > 1))
            point.x = halfInnerWidth - widthScale * Math.asin(rx);
        return point;
    }
}
