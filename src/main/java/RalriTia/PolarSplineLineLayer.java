package RalriTia;

import java.util.Vector;

//
// Represents a line layer with smooth (spline) edges drawn inside a PolarChart.
//
public class PolarSplineLineLayer extends PolarLineLayer
{
    private double tension;     // tension factor for spline curves

    public PolarSplineLineLayer()
    {
        tension = 0.0;
    }

    /// <summary>
    /// Sets the tension factor for the spline curves.
    /// </summary>
    /// <param name="t">The tension factor.</param>
    public void setTension(double t)
    {
        tension = t;
    }

    void drawLayer()
    {
        // Fewer than 3 points falls back to straight line segments, since the spline needs at
        // least 3 points.
        if (count < 3)
        {
            super.drawLayer();
            return;
        }

        // Plot the cubic spline interpolation curve
        Vector curved = new Vector();
        buildSplinePath(curved);

        drawArea.beginOpenPath();

        for (int i = 0; i < curved.size() - 1; ++i)
        {
            LineLayer.XYPoint p1 = (LineLayer.XYPoint)curved.elementAt(i);
            LineLayer.XYPoint p2 = (LineLayer.XYPoint)curved.elementAt(i + 1);
            // The gap flag is stored on the start point of each piece, so every sampled piece
            // keeps its segment's style.
            if (p1.gap)
                drawArea.addPathSegment(p1.x, p1.y, p2.x, p2.y,
                    gapColor, (gapBorderColor == -1) ? lineWidth : gapBorderColor);
            else
                drawArea.addPathSegment(p1.x, p1.y, p2.x, p2.y,
                    color, lineWidth);
        }
    }

    private void buildSplinePath(Vector curved)
    {
        // The coefficient for the cubic spline curve
        double k = (1 - tension) / 2;
        {
            double [] km = {-k, 2 - k, k - 2, k, k * 2, k - 3,
                3 - k * 2, -k, -k, 0, k, 0, 0, 1, 0, 0};
            if (closeLoop)
            {
                addCurvePoints(curved, km, km, km);
                addSegmentPoints(curved, km, xs[count - 2], ys[count - 2], xs[count - 1], ys[count - 1],
                    xs[0], ys[0], xs[1], ys[1], (indices[count - 1] != data.length - 1) || (indices[0] != 0));
                // Repeats the first point so the final sampled piece connects back to the start.
                curved.addElement(new LineLayer.XYPoint(xs[0], ys[0], true));
            }
            else
            {
                // Still builds the closed-curve segments, so the first segment uses the last point
                // as a control point. The final point is appended with the gap flag, which only
                // affects drawing from it.
                addCurvePoints(curved, km, km, km);
                curved.addElement(new LineLayer.XYPoint(xs[count - 1], ys[count - 1], true));
            }
        }
    }
}
