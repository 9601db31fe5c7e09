/*
 * Maps an x coordinate through a zoom factor taken from period, offset and barLeft, filling the
 * inherited point with x, scales and y = barLeft; a negative zoom sets x to -1.
 */
package RalriTia;

class BarPositioner extends PointMapper
{
	private double period;
	private int width;
	private int offset;

	BarPositioner(double period, int width, int offset)
	{
		this.period = period;
		this.offset = offset;
		this.width = width;
	}

	MappedPoint mapPoint(int xParam, int barLeft)
	{
		// Figure out the zoom factor
		double zoom;
		if (period > 0)
			zoom = (period - offset + barLeft) / period;
		else
			zoom = (period + barLeft) / period;
		if (zoom < 0)
			point.x = -1;
		else if (zoom == 0)
		{
			point.x = width / 2;
			point.scaleX = width;
		}
		else
		{
			point.scaleX = 1 / zoom;
			// Scales x about the centre: zoom 0.5 with width 100 gives scaleX 2 and x = (xParam -
			// 25) * 2.
			point.x = (xParam - width * (1 - zoom) / 2) * point.scaleX;
		}
		point.y = barLeft;
		point.scaleY = 1;
		return point;
	}
}
