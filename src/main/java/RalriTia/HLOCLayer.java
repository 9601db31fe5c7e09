package RalriTia;

public class HLOCLayer extends BaseBoxLayer
{
	private int colorMethod;
	private double colorThreshold;
	private int upColor;
	private int downColor;

	public HLOCLayer()
	{
		colorMethod = 0;
		// The default threshold sits near the lowest double, so for the first bar with no earlier
		// close, method 2 always picks the up color.
		colorThreshold = -Chart.NoValue;
	}

	public void setColorMethod(int colorMethod, int upColor, int downColor, double colorThreshold)
	{
		this.colorMethod = colorMethod;
		this.upColor = upColor;
		this.downColor = downColor;
		this.colorThreshold = colorThreshold;
	}

	public void setColorMethod(int colorMethod, int upColor, int downColor)
	{
		setColorMethod(colorMethod, upColor, downColor, -Chart.NoValue);
	}

	void initColors()
	{
		//
		// Use the color of the first data set, or an automatic color
		//
		if (dataSets.size() > 0)
		{
			// Data sets without a color take the first data set's color, or an automatic color
			// when it is -1.
			int c = getDataSet(0).dataColor;
			if (c == -1)
				c = chart.autoColor();
			initDataSetOffsets(c);
		}
		super.initColors();
	}

	void drawItem(BaseBoxLayer.ItemPainter ip, int dataIndex, int xCoor)
	{
		// Data sets 0 to 3 must exist in the order high, low, open, close; getDataSet(1) is still
		// called even though its result is not kept.
		DataSet d0 = getDataSet(0); // high
		getDataSet(1); // low
		DataSet d2 = getDataSet(2); // open
		DataSet d3 = getDataSet(3); // close

		double dHigh = getDataValue(0, dataIndex);
		double dLow = getDataValue(1, dataIndex);
		double dOpen = getDataValue(2, dataIndex);
		double dClose = getDataValue(3, dataIndex);

		//
		// Determine the color to plot the bar
		//
		int drawColor;
		switch (colorMethod)
		{
		case 1:
			// down color if the open is above the close
			drawColor = (dOpen != Chart.NoValue && dClose != Chart.NoValue && dOpen > dClose) ? downColor : upColor;
			break;

		case 2:
			// "up/down compared to previous close" color method
			if (dClose != Chart.NoValue)
			{
				// look for the previous valid close
				double previousClose = colorThreshold;
				// Method 2 compares with the nearest earlier close that is present, so gaps are
				// skipped.
				for (int i = dataIndex - 1; i >= 0; --i)
				{
					double t = getDataValue(3, i);
					if (t != Chart.NoValue)
					{
						previousClose = t;
						break;
					}
				}

				// compare current close with previous close
				drawColor = (previousClose > dClose) ? downColor : upColor;
			}
			else
				drawColor = upColor;
			break;

		default:
			// plot in user specified color
			drawColor = d0.dataColor;
			break;
		}
		drawArea.setColor(drawColor, Chart.SameAsMainColor);

		int yHigh;
		int yLow;
		int yOpen;
		int yClose;

		//
		// Draw the line from Low to High
		//
		if ((dHigh != Chart.NoValue) && (dLow != Chart.NoValue))
		{
			yHigh = getYCoor(dHigh, d0.useYAxis);
			yLow = getYCoor(dLow, d0.useYAxis);

			// Swaps the ends into a fixed order; the order flips when the layer is inverted.
			if (yHigh < yLow ^ inverted)
			{
				int t = yHigh;
				yHigh = yLow;
				yLow = t;
			}

			ip.drawLine(xCoor, yHigh, xCoor, yLow, Chart.SameAsMainColor, lineWidth);
		}

		//
		// Draw the open tick
		//
		if (dOpen != Chart.NoValue)
		{
			yOpen = getYCoor(dOpen, d0.useYAxis);
			// On a normal axis the open tick extends to the left of the bar and the close tick to
			// the right; an inverted layer or reversed x axis swaps the sides.
			int xLeft = xCoor + (inverted ^ chart.xAxis().isReversed() ? rightExtent
					: -leftExtent);
			int xRight = xCoor;
			if (xLeft > xRight ^ inverted)
			{
				int t = xLeft;
				xLeft = xRight;
				xRight = t;
			}

			// Method 0 draws each tick in its own data set's color; the other methods use the bar
			// color set above.
			ip.drawLine(xLeft, yOpen, xRight, yOpen, (colorMethod == 0) ? d2.dataColor : Chart.SameAsMainColor,
					lineWidth);
		}

		//
		// Draw the close tick
		//
		if (dClose != Chart.NoValue)
		{
			yClose = getYCoor(dClose, d0.useYAxis);
			int xLeft = xCoor;
			int xRight = xCoor + (inverted ^ chart.xAxis().isReversed() ? -leftExtent
					: rightExtent);
			if (xLeft > xRight ^ inverted)
			{
				int t = xLeft;
				xLeft = xRight;
				xRight = t;
			}

			ip.drawLine(xLeft, yClose, xRight, yClose, (colorMethod == 0) ? d3.dataColor : Chart.SameAsMainColor,
					lineWidth);
		}
	}

	String getDefaultLabelFormat()
	{
		return "x={x}&xLabel={xLabel}&high={high}&low={low}&open={open}&close={close}";
	}

	String getDefaultValueFormat()
	{
		return "{open}\n{high}\n{low}\n{close}";
	}

	/**
	 * Field names in data set order, so label field "open" maps to data set 2.
	 */
	private static final String[] OHLC_FIELDS = {"high", "low", "open", "close"};

	void appendTemplateField(TextTemplate t, String expression, int xIndex, int dataIndex, double value)
	{
		if (!appendDataLabel(t, OHLC_FIELDS, expression, dataIndex))
			super.appendTemplateField(t, expression, xIndex, dataIndex, value);
	}
}
