/*
 * Draws a sampled curve as polylines on a layer painter, one value per x step, with subclasses
 * supplying the values through getValue. drawLineSegments walks adjacent sample pairs and grows a
 * polyline while the segments stay joined and of one color. It hands each finished run to
 * drawPolyline, which simplifies the run and draws it segment by segment. drawLinePair passes two
 * curves straight to the painter.
 */
package RalriTia;

public abstract class LineObj
{
	/**
	 * Read right after getValue(i), so it picks the alternate color for the segment from sample i
	 * to i+1.
	 */
	boolean useAltColor;
	/**
	 * This returns the y value at sample index x. It may set useAltColor as a side effect, and
	 * NoValue marks a missing value.
	 */
	abstract double getValue(double x);

	static void drawLine(Layer.LayerPainter p, LineObj obj, int lineColor,
		int lineWidth, int x, int y, int nPoints, int clipWidth)
	{
		// Passing lineColor as both colors means useAltColor changes nothing here.
		LineObj.drawLineSegments(p, obj, lineColor, lineColor, lineWidth, x, y,
			nPoints, clipWidth);
	}

	private static void drawLineSegments(Layer.LayerPainter p, LineObj obj,
		int lineColor, int altLineColor, int lineWidth, int x, int y,
		int nPoints, int clipWidth)
	{
		//not drawable
		if ((lineWidth < 0) || ((lineColor == 0xFF000000) &&
			(altLineColor == 0xFF000000)))
			return;

		//clip graph to bounds
		int[] savedClipRegion = p.clipToBounds(x, y, nPoints, clipWidth);
		// Each kept segment adds at most one point, so nPoints slots are enough for the longest
		// possible run.
		double[] polyX = new double[nPoints];
		double[] polyY = new double[nPoints];
		int nPoly = 0;
		int lastColor = 0xFF000000;
		p.flush();
		//compute the line segments to draw
		for (int i = 0; i < nPoints - 1; ++i)
		{
			double yVal = obj.getValue(i);
			boolean endAlt = obj.useAltColor;
			double nextYVal = obj.getValue(i + 1);
			int color = endAlt ? altLineColor : lineColor;
			// A segment is skipped when either end is missing, when its color is 0xFF000000, or
			// when both ends lie below 1 or both lie above clipWidth - 1.
			if ((yVal != Chart.NoValue) && (nextYVal != Chart.NoValue) &&
				(color != 0xFF000000) &&
				(!(yVal < 1) || !(nextYVal < 1)) &&
				(!(yVal > clipWidth - 1) || !(nextYVal > clipWidth - 1)))
			{
				// With nPoints of 5 and sample 2 missing, segment 0 to 1 forms a run ending at
				// x+1. Segment 3 to 4 starts at x+3, so that run is drawn, the painter is flushed
				// and a new run begins.
				if ((nPoly > 0) && ((color != lastColor) ||
					(polyX[nPoly - 1] != i + x)))
				{
					//color changes or a gap, need to draw the previous polyline
					drawPolyline(p, polyX, polyY, nPoly, lastColor, lineWidth);
					if (polyX[nPoly - 1] != i + x)
						p.flush(); //start afresh after a gap
					nPoly = 0; //start a new polyline
				}
				if (nPoly == 0)
				{
					polyX[0] = i + x;
					polyY[0] = yVal + y;
					nPoly = 1;
					lastColor = color;
				}
				polyX[nPoly] = i + x + 1;
				polyY[nPoly] = nextYVal + y;
				++nPoly;
			}
		}
		if (nPoly > 0)
			drawPolyline(p, polyX, polyY, nPoly, lastColor, lineWidth);

		p.setClip(savedClipRegion);
	}

	private static void drawPolyline(Layer.LayerPainter p, double[] polyX,
		double[] polyY, int nPoly, int lineColor, int lineWidth)
	{
		StringUtil.simplifyPath(polyX, polyY, 0, nPoly - 1, 0.3);
		int nPoint = StringUtil.removeGapPoints(polyX, polyY, 0, nPoly - 1);
		for (int i = 1; i < nPoint; ++i)
			p.drawLineDirect(polyX[i - 1], polyY[i - 1], polyX[i], polyY[i],
				lineColor, lineWidth);
	}

	static void drawLinePair(Layer.LayerPainter p, LineObj lineX, LineObj lineY,
		int lineColor, int altLineColor, int lineWidth, int x, int y, int nPoints)
	{
		LineObj.drawLinePair(p, lineX, lineY, lineColor, altLineColor,
			lineColor, altLineColor, lineWidth, x, y, nPoints);
	}

	static void drawLinePair(Layer.LayerPainter p, LineObj lineX, LineObj lineY,
		int lineXColor, int altLineXColor, int lineYColor, int altLineYColor,
		int lineWidth, int x, int y, int nPoints)
	{
		p.drawLineObj(lineX, lineY, lineXColor, altLineXColor, lineYColor,
			altLineYColor, lineWidth, x, y, nPoints);
	}
}
