package RalriTia;

class BarPositioner extends LayoutBase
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

	Box2 computeBox(int xParam, int barLeft)
	{
		// Figure out the zoom factor
		double zoom;
		if (period > 0)
			zoom = (period - offset + barLeft) / period;
		else
			zoom = (period + barLeft) / period;
		// A negative zoom marks the box with x = -1.
		if (zoom < 0)
			box.x = -1;
		else if (zoom == 0)
		{
			box.x = width / 2;
			box.scaleX = width;
		}
		else
		{
			box.scaleX = 1 / zoom;
			box.x = (xParam - width * (1 - zoom) / 2) * box.scaleX;
		}
		box.y = barLeft;
		box.scaleY = 1;
		return box;
	}
}
