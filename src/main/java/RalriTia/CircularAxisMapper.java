package RalriTia;

//
// A class that maps the vertical position of points through an arcsine curve, leaving the
// horizontal position unchanged. Internal use only.
//
class CircularAxisMapper extends PointMapper
{
    //half of the width
    private double halfWidth;

    //half of the height
    private double halfHeight;

    //the scale of the arcsine mapping
    private double arcScale;

    //used to optimize the mapper
    private int lastY;

    // Cache the mapped y value for better performance
    private double mappedY;

    //
    // Constructor
    //
    CircularAxisMapper(double width, int height)
    {
        halfWidth = width / 2;
        halfHeight = height / 2.0;
        // As in the polar mapper, the scale makes row 0 map to 0. halfWidth serves as the radius,
        // and pi / 2 is used when it is not larger than halfHeight.
        if (halfWidth > halfHeight)
            arcScale = halfHeight / Math.asin(halfHeight / halfWidth);
        else
            arcScale = halfHeight * 2 / Math.PI;

        lastY = -1;
        point.scaleX = 1;
        point.scaleY = 1;
    }

    MappedPoint mapPoint(int x, int y)
    {
        // Only y is mapped, so its result is cached per row while x passes through unchanged.
        if (y != lastY) {
            lastY = y;

            // calculate the corresponding y value at this y
            double ry = (halfHeight- y) / halfWidth;
            if ((ry < -1) || (ry > 1)) {
                mappedY = -1;
            } else {
                mappedY = halfHeight- arcScale * Math.asin(ry);
            }
        }

        point.y = mappedY;
        if (point.y < 0)
            return point;

        point.x = x;
        return point;
    }
}
