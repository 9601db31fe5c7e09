package RalriTia;

// A color mapper that maps colors by the distance from a center point, scaled by separate
// x and y radii.
class RadialColorMapper extends ColorMapper2 {

	RadialColorMapper(int[] colorTable, int centerX, int centerY, int radiusX, int radiusY,
			boolean repeat) {
		super(colorTable, 0.0, 1.0, centerX, centerY, repeat);
		setScale(radiusX, radiusY);
	}

	RadialColorMapper(int centerX, int centerY, int radiusX, int radiusY, int hue, int brightness,
			boolean repeat) {
		super(centerX, centerY, centerX + 256, centerY, hue, brightness, repeat);
		setScale(radiusX, radiusY);
	}

	/**
	 * 4096 * 255 / radius in 12-bit fixed point, so a point one radius away maps to index 255;
	 * radius 100 gives 10445.
	 */
	private void setScale(int radiusX, int radiusY) {
		// The factor 1 << 12 represents 1.0
		scaleX = (int) Math.round((1 << 12) * 255.0 / radiusX);
		scaleY = (int) Math.round((1 << 12) * 255.0 / radiusY);
	}

	int colorAt(int x, int y) {
		x = ((x - centerX) * scaleX) >> 12;
		y = ((y - centerY) * scaleY) >> 12;
		int r = x * x + y * y;
		// At 64960 and above, the rounded root is 255 or more. Without repeat the index stops at
		// 255; with repeat it wraps modulo 256, so distance 300 gives 44.
		return (r >= 64960) ? colors[repeat ? ((int) Math.round(Math.sqrt(r)) & 255) : 255]
				: colors[(int) Math.round(Math.sqrt(r))];
	}
}
