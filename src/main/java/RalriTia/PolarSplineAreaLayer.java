package RalriTia;

import java.util.Vector;

//
// Represents a filled area layer with smooth (spline) edges drawn inside a PolarChart.
//
public class PolarSplineAreaLayer extends PolarAreaLayer
{
    private double tension;     // tension factor for spline curves

    public PolarSplineAreaLayer()
    {
        tension = 0.0;
    }

    /// <summary>
    /// Sets the tension factor for the cubic spline curves.
    /// </summary>
    /// <param name="t">The tension factor.</param>
    public void setTension(double t)
    {
        tension = t;
    }

    void drawLayer()
    {
        // Fewer than 3 points cannot form the closed spline that addCurvePoints() needs, so
        // nothing is drawn.
        if (count < 3)
            return;

        // Plot the cubic spline interpolation curve
        Vector curved = new Vector();
        buildSplinePath(curved);
        double [] px = new double [curved.size()];
        double [] py = new double [curved.size()];
        for (int i = 0; i < curved.size(); ++i)
        {
            px[i] = ((LineLayer.XYPoint)curved.elementAt(i)).x;
            py[i] = ((LineLayer.XYPoint)curved.elementAt(i)).y;
        }
        drawArea.polygon(px, py, borderColor, color);
    }

    /// <summary>
    /// Build the cubic spline path from the points in this PolarSplineAreaLayer.
    /// </summary>
    /// <param name="curved">Receives the points of the cubic spline path.</param>
    private void buildSplinePath(Vector curved)
    {
        // The coefficient for the cubic spline curve
        double stension = (1 - tension) / 2;
        // Row-major cardinal spline basis. Tension 0 gives k = 0.5, the Catmull-Rom curve, and
        // tension 1 gives k = 0, which makes the edges straight.
        double [] km = {-stension, 2 - stension, stension - 2, stension,
            stension * 2, stension - 3, 3 - stension * 2, -stension, -stension, 0, stension, 0, 0, 1, 0, 0};
        {
            addCurvePoints(curved, km, km, km);
            // Adds the closing segment from the last point to the first. It is marked as a gap
            // unless the first and last data points are both present.
            addSegmentPoints(curved, km, xs[count - 2], ys[count - 2], xs[count - 1], ys[count - 1],
                xs[0], ys[0], xs[1], ys[1], (indices[count - 1] != data.length - 1) || (indices[0] != 0));
        }
    }
}
