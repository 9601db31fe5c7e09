package RalriTia;

class DashPattern extends ColorMapper
{
	private int color;
	private boolean[] pattern;
	private int index;
	private int lastX;
	private int lastY;

	DashPattern(int color, int patt)
	{
		this.color = color;
		// The large start value makes the first call reset the index to the start of the pattern.
		index = 0x7FFF0000;
		lastX = 0;
		lastY = 0;
		if (patt == 0)
			patt = 0x505;
		// Each byte of the pattern is the length of a dash or a gap
		int dash1 = (patt >> 24) & 0xFF;
		int gap1 = (patt >> 16) & 0xFF;
		int dash2 = (patt >> 8) & 0xFF;
		int gap2 = (patt) & 0xFF;
		// The sum of dash and gap lengths must be positive, or colorAt indexes an empty array.
		pattern = new boolean[dash1 + gap1 + dash2 + gap2];
		int i = 0;
		while (--dash1 >= 0)
			pattern[i++] = true;
		while (--gap1 >= 0)
			pattern[i++] = false;
		while (--dash2 >= 0)
			pattern[i++] = true;
		while (--gap2 >= 0)
			pattern[i++] = false;
	}

	//
	// The dash colour.
	//
	int dashColor()
	{
		return color;
	}

	//
	// The pattern as alternating dash and gap lengths for a dashed stroke, starting with a dash.
	// capLength is taken from each dash and added to each gap (a stroke cap lengthens the dashes).
	//
	float[] dashLengths(int capLength)
	{
		int start = dashStart();
		java.util.Vector runs = new java.util.Vector();
		int i = 0;
		while (i < pattern.length)
		{
			boolean on = pattern[(start + i) % pattern.length];
			int n = 0;
			while ((i < pattern.length) && (pattern[(start + i) % pattern.length] == on))
			{
				++n;
				++i;
			}
			runs.addElement(new Integer(n));
		}
		// A pattern of dashes only (or gaps only) still needs a dash and a gap.
		if (runs.size() % 2 == 1)
			runs.addElement(new Integer(0));
		float[] lengths = new float[runs.size()];
		for (int k = 0; k < lengths.length; ++k)
		{
			int n = ((Integer)runs.elementAt(k)).intValue();
			lengths[k] = Math.max(0.01f, (k % 2 == 0) ? (n - capLength) : (n + capLength));
		}
		if (pattern[start] == false)
			lengths[0] = 0.01f;
		return lengths;
	}

	//
	// Where the dash array starts in the pattern: the first dash, so the pattern starts at the
	// returned phase of the stroke.
	//
	private int dashStart()
	{
		for (int i = 0; i < pattern.length; ++i)
			if (pattern[i] && ((i == 0) || !pattern[i - 1]))
				return i;
		return 0;
	}

	float dashPhase()
	{
		int start = dashStart();
		return (start == 0) ? 0 : (pattern.length - start);
	}

	int colorAt(int x, int y)
	{
		// The pattern only advances when the pixel moves, and restarts after a jump of more than
		// one pixel in x or y.
		if ((lastX != x) || (lastY != y))
			++index;
		if ((Math.abs(lastX - x) > 1) || (Math.abs(lastY - y) > 1) || (index >= pattern.length))
			index = 0;
		lastX = x;
		lastY = y;
		// Gap pixels return 0xFF000000.
		return (pattern[index] ? color : 0xFF000000);
	}
}
