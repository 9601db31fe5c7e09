package RalriTia;

//
// Maps indices onto an arc using an arcsine lookup table
//
class ArcScale extends LayoutBase {
    private double[] table;

    ArcScale(double cx, int cy) {
        double r = cx / 2;
        double cr = cy / 2.0;
        double h;
        if (r > cr)
            h = cr / Math.asin(cr / r);
        else
            h = 2.0 * cr / 3.141592653589793;
        table = new double[cy];
        for (int i = 0; i < cy; ++i) {
            double v = (cr - i) / r;
            if ((v < -1.0D) || (v > 1.0D))
                table[i] = -1.0D;
            else
                table[i] = cr - h * Math.asin(v);
        }
        box.width = 1.0D;
        box.height = 1.0D;
    }

    Box2 getPoint(int x, int y) {
        // x must be in 0..cy-1. A negative entry marks a row outside the arc and leaves y
        // unchanged.
        box.x = table[x];
        if (box.x < 0.0D)
            return box;
        box.y = y;
        return box;
    }
}
