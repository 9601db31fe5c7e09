/*
 * Builds a lookup table that maps each index in 0..cy-1 to a position along an arc using an
 * arcsine curve, and mapPoint then reads that table for x while passing y through unchanged.
 */
package RalriTia;

//
// Maps indices onto an arc using an arcsine lookup table
//
class ArcScale extends PointMapper {
    private double[] table;

    ArcScale(double cx, int cy) {
        double r = cx / 2;
        double cr = cy / 2.0;
        double h;
        // h scales the curve so that index 0 maps to 0 and the middle index maps to cr. When r <=
        // cr, 2cr/π lets the full arcsine range of ±π/2 span ±cr.
        if (r > cr)
            h = cr / Math.asin(cr / r);
        else
            h = 2.0 * cr / 3.141592653589793;
        table = new double[cy];
        for (int i = 0; i < cy; ++i) {
            double v = (cr - i) / r;
            // Indices beyond the arc's radius get -1 as an "off arc" marker.
            if ((v < -1.0D) || (v > 1.0D))
                table[i] = -1.0D;
            else
                table[i] = cr - h * Math.asin(v);
        }
        point.scaleX = 1.0D;
        point.scaleY = 1.0D;
    }

    MappedPoint mapPoint(int x, int y) {
        point.x = table[x];
        // Off-arc points return with point.y left at its previous value.
        if (point.x < 0.0D)
            return point;
        point.y = y;
        return point;
    }
}
