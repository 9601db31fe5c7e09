package RalriTia;

/**
 * Maps a value to a color by binary search over ascending thresholds. colors has one more entry
 * than thresholds: index 0 is below the first threshold, the last is at or above the last
 * threshold.
 */
class ColorScale
{
	private int[] colors;
	private double[] thresholds;
	private double[] values;

	ColorScale(double[] values, int[] colorMap, boolean smooth, int mixedColorLow, 
		int mixedColorHigh)
	{
		try {
			// With no values a single zero threshold is used, so the scale holds only the low and
			// high colors.
			if (MathUtil.lengthOf(values) == 0)
				values = new double[]{0.0};
			this.values = values.clone();
			int segmentCount = values.length - 1;
			// Smoothing only applies when there are between 1 and 1023 segments; otherwise the
			// thresholds are the values themselves and isInterpolated reports false.
			if ((smooth) && (segmentCount < 1024) && (segmentCount > 0))
			{
				// Subdivide each segment so that there are at least 1024 thresholds
				int subdivisions = (1024 + segmentCount - 1) / segmentCount;
				// Example: 3 segments give 342 subdivisions each, so 3 * 342 + 1 = 1027
				// thresholds.
				thresholds = new double[segmentCount * subdivisions + 1];
				for(int s = 0; s < segmentCount; ++s)
				{
					double x0 = values[s];
					double x1 = values[s + 1];
					double step = (x1 - x0) / subdivisions;
					int y = s * subdivisions;
					for(int k = 0; k < subdivisions; ++k)
						thresholds[y + k] = x0 + step * k;				
				}
				// The end point is set exactly rather than accumulated from steps, so rounding
				// cannot leave it short of the last value.
				thresholds[thresholds.length - 1] = values[segmentCount];
			}
			else
				thresholds = this.values;
	
			// Nudge the last threshold slightly upwards so that the maximum value falls below it.
			thresholds[thresholds.length - 1] += Math.abs(thresholds[thresholds.length - 1]) / 1E12;
			// A zero last threshold cannot be nudged by a relative amount, so it is set to a tiny
			// positive value instead.
			if (thresholds[thresholds.length - 1] == 0)
				thresholds[thresholds.length - 1] = 1E-300;			
			
			// Each gap between adjacent thresholds gets one color, so there are thresholds.length
			// - 1 interior colors.
			initColors(colorMap, thresholds.length - 1, mixedColorLow, mixedColorHigh);
		} catch	(Throwable e) { throw rethrow(e); }
	}
	
	private void initColors(int[] colorMap, int colorCount, int mixedColorLow, int mixedColorHigh)
	{
		colorCount = Math.max(0, colorCount);

		// The array has colorCount+2 elements. The first element is the color below the first
		// threshold, and the last element is the color at or above the last threshold.
		colors = new int[colorCount + 2];
		colors[0] = mixedColorLow;
		colors[colorCount + 1] = mixedColorHigh;
		
		if ((colorMap == null) || (colorMap.length <= 0))
			return;
		
		// Undefined (-1) colors become the first and last color of the color map.
		if (colors[0] == -1)
			colors[0] = colorMap[0];
		if (colors[colorCount + 1] == -1)
			colors[colorCount + 1] = colorMap[colorMap.length - 1];
		
		// Fill the remaining entry by interpolating the color table (palette).
		if (colorCount == 1)
			colors[1] = interpolateColor(colorMap, (colorMap.length - 1) / 2.0);
		else
		{
			// Spreads colorCount samples evenly over the color map. Example: a 5-entry map and 3
			// colors gives r = 2, sampling at indices 0, 2 and 4.
			double r = (double)(colorMap.length - 1) / (double)(colorCount - 1);
			for(int i = 0; i < colorCount; ++i)
				colors[i + 1] = interpolateColor(colorMap, i * r);
		}
	}
	
	private int interpolateColor(int[] colorMap, double i)
	{
		int i0 = (int)(Math.floor(i));
		if (i0 == i)
			return colorMap[i0];

		if (i0 < 0)
			return colorMap[0];
		
		if (i0 >= colorMap.length - 1)
			return colorMap[colorMap.length - 1];
		
		int c0 = colorMap[i0];
		int c1 = colorMap[i0 + 1];
		// 0xFF000000 is treated as a color with no RGB, so it takes the other end's RGB and only
		// alpha is interpolated.
		if (c0 == 0xFF000000)
			c0 = 0xFF000000 | (c1 & 0xFFFFFF);
		if (c1 == 0xFF000000)
			c1 = 0xFF000000 | (c0 & 0xFFFFFF);
		
		double k = i - i0;
		double k1 = 1 - k;
		// Each 8-bit channel, alpha included, is blended separately and rounded to the nearest
		// integer.
		return (((int)(((c0 >> 24) & 0xFF) * k1 + ((c1 >> 24) & 0xFF) * k + 0.5) & 0xFF) << 24) |
			(((int)(((c0 >> 16) & 0xFF) * k1 + ((c1 >> 16) & 0xFF) * k + 0.5) & 0xFF) << 16) |
			(((int)(((c0 >> 8) & 0xFF) * k1 + ((c1 >> 8) & 0xFF) * k + 0.5) & 0xFF) << 8) |
			((int)((c0 & 0xFF) * k1 + (c1 & 0xFF) * k + 0.5) & 0xFF);		
	}

	/**
	 * Entries equal to NoValue are skipped, leaving colorOut unchanged at those positions.
	 */
	void mapColors(int[] colorOut, double[] data, int width, boolean inv)
	{
		if (! inv)
		{
			// Output has the same layout as the input
			for(int i = 0; i < data.length; ++i)
			{
				double z = data[i];
				if (z != Chart.NoValue)
					colorOut[i] = colorOf(z);
			}
		}
		else 
		{
			// Transposed output
			int height = data.length / width;
			for(int i = 0; i < width; ++i)
			{
				int p = i;
				int q = i * height;
				for(int j = 0; j < height; ++j)
				{
					double z = data[p];
					p += width;
					if (z != Chart.NoValue)
						colorOut[q + j] = colorOf(z);
				}
			}
		}
	}
	
	int colorOf(double z)
	{
		// Finds the first threshold strictly greater than z; l ends between 0 and
		// thresholds.length, which indexes colors directly.
		int l = 0;
		int h = thresholds.length;
		while (l != h)
		{
			int m = (l + h) / 2;
			if (z < thresholds[m])
				h = m;
			else
				l = m + 1;
		}
		return colors[l];
	}
	
	double[] getValues()
	{
		return values;
	}

	boolean isInterpolated()
	{
		return (thresholds.length != values.length);
	}

	// Rethrows any throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
