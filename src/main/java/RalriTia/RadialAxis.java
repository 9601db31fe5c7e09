/*
 * Sets up a radial axis whose labels and marks are centred with a background box, and offers
 * static helpers that draw grid lines and bands around a polar centre. When the angle list has two
 * or fewer entries the helpers draw a circle or ring; otherwise they join the points at the given
 * angles into a polygon. Angles are in degrees, measured clockwise from straight up: x = centre +
 * r·sin, y = centre − r·cos.
 */
package RalriTia;

// The radial axis of a polar chart.
public class RadialAxis extends Axis
{
    RadialAxis(BaseChart c, DrawArea d, NumberDateFormatter dt)
    {
        super(c, d, dt);
        setLabelGap(0);
        TextBox label = setLabelStyle();
        label.setAlignment(5);
        label.setBackground(0xffff0000, Chart.LineColor);
        setAutoScale(0, 0, 1);
    }
    public Mark addMark(double value, int color, String label, String fontStyle, double fontSize)
    {
        Mark mark = super.addMark(value, color, label, fontStyle, fontSize);
        // Marks get the same background as the axis labels set in the constructor.
        mark.setBackground(0xffff0000, Chart.LineColor);
        return mark;
    }
    //
    // Test if there are too few angles for a polygon, in which case a circle is drawn
    //
    private static boolean assignFormats(double a[])
    {
        // Two or fewer angles cannot enclose an area, so callers draw a circle instead of a
        // polygon.
        return MathUtil.lengthOf(a) <= 2;
    }
    //
    // Draw lines for the axis
    //
    static void drawRadialLines(DrawArea d, int centreX, int centreY, int r
        , double a[], int color, int width)
    {
        if ((color == Chart.Transparent) || (width <= 0))
            return; // Invisible
        if (assignFormats(a)) {
            if (width == 1)
                d.circle(centreX, centreY, r, r, color, Chart.Transparent);
            else {
                // A wide line becomes a filled ring: r=100, width 4 gives r1=98 and an outer
                // radius of 101, a 4-pixel band around r.
                int r1 = r - width / 2;
                d.drawRing(centreX, centreY, r1 + width - 1, r1 + width -
                    1, r1, r1, color, color, 1, color, false);
            }
        } else {
            // Starting from the last angle makes the first segment close the polygon back to a[0].
            double x0 = centreX + r * Math.sin(Math.toRadians(a[a.length - 1]));
            double y0 = centreY - r * Math.cos(Math.toRadians(a[a.length - 1]));
            for (int i = 0; i < a.length; ++i) {
                double x1 = centreX + r * Math.sin(Math.toRadians(a[i]));
                double y1 = centreY - r * Math.cos(Math.toRadians(a[i]));
                d.line(x0, y0, x1, y1, color, width);
                x0 = x1;
                y0 = y1;
            }
        }
    }
    //
    // Draw band colors for the axis
    //
    static void drawRadialBands(DrawArea d, int centreX, int centreY, int r1
        , int r2, double a[], int c)
    {
        if (c == Chart.Transparent)
            return; // Invisible
        if (assignFormats(a))
            d.drawRing(centreX, centreY, r2, r2, r1, r1, c, c, 1, c, false);
        else {
            double x[] = new double[4];
            double y[] = new double[4];
            double rad0 = Math.toRadians(a[a.length - 1]);
            double si0 = Math.sin(rad0);
            double co0 = Math.cos(rad0);
            // Points 0 and 1 are the inner and outer corners at the previous angle; each pass adds
            // the current angle's corners as 3 and 2, fills the quad, then shifts them back to 0
            // and 1.
            x[0] = centreX + r1 * si0;
            y[0] = centreY - r1 * co0;
            x[1] = centreX + r2 * si0;
            y[1] = centreY - r2 * co0;
            for (int i = 0; i < a.length; ++i) {
                double rad1 = Math.toRadians(a[i]);
                double si1 = Math.sin(rad1);
                double co1 = Math.cos(rad1);
                x[3] = centreX + r1 * si1;
                y[3] = centreY - r1 * co1;
                x[2] = centreX + r2 * si1;
                y[2] = centreY - r2 * co1;
                d.polygon(x, y, c, c);
                x[0] = x[3];
                y[0] = y[3];
                x[1] = x[2];
                y[1] = y[2];
            }
        }
    }
}
