/*
 * Draws a solid fill of the given color, then possibly a second fill whose alpha byte comes from
 * ratio: white above 1, black otherwise.
 */
package RalriTia;

class TransparentFill extends PatternBase
{
	private int color;
	private int translucentColor;

	TransparentFill(int color, double ratio)
	{
		this.color = color;
		translucentColor = 0xFF000000;		

		// Ratio 5 gives alpha byte 51; ratio 1 gives 255, which keeps the 0xFF000000 marker so
		// draw skips the overlay.
		if (ratio > 1)
		{
			int trans = (int)MathUtil.round(255 / ratio);
			if (trans < 255)
				translucentColor = (trans << 24) | 0xFFFFFF;
		}
		else
		{
			int trans = (int)MathUtil.round(ratio * 255);
			if (trans < 255)
				translucentColor = (trans << 24);
		}
	}

	void draw(Canvas canvas, DrawOptions options, long dataX, String dataY)
	{
		canvas.writeFill(options, dataX, color, dataY, 0);
		if (translucentColor != 0xFF000000)
			canvas.writeFill(options, dataX, translucentColor, dataY, 0);
	}
}
