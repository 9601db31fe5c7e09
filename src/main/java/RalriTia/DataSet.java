/*
 * Holds one data series of a layer together with how it is drawn: its colors, symbol, label style
 * and y axis. Values pass through the layer's prepareXData when set and are read back by index,
 * with Chart.NoValue for anything missing. getPosition turns a value into its plotted height
 * according to the layer's combineMethod, using only the neighbouring data sets of the same group
 * that sit next to it in the layer's list. writeXml outputs the series, optionally reordered by a
 * sort key.
 */
package RalriTia;

public class DataSet
{
	Layer layer;
	/**
	 * Position of this data set in the layer's list; getPosition walks outward from it and
	 * getLegendIcon hands it to the layer.
	 */
	int layerIndex;
	/**
	 * Stacking joins only data sets with an equal group value that sit next to each other; the
	 * walk stops at the first different group.
	 */
	int group;
	String dataName;
	double [] data;             // can be null
	DataLabelStyle labelStyle; 
	ShapeDrawer symbol;
	String labelFormat;
	Axis useYAxis;

	int dataColor;
	int dataColor2;	// shadow color (default: half of dataColor)
	int dataColor3;	// edge color (default: the layer's border color)
	int dataColor4;	// shadow edge color (default: half of dataColor3)
	int lineWidth;

	DataSet(Layer layer, int layerIndex, int group)
	{
		data = null;
		labelStyle = new DataLabelStyle();
		symbol = new ShapeDrawer();

		this.layer = layer;
		this.layerIndex = layerIndex;
		this.group = group;
		// All four colors start at -1, the unset value the field comments describe defaults for.
		setDataColor(-1);
		useYAxis = null;
		labelStyle.fontHeight = 8;
		// Labels start invisible; setDataLabelFormat or setDataLabelStyle gives them a visible
		// color.
		labelStyle.fontColor = Chart.Transparent;
		labelStyle.alignment = -1;
		lineWidth = -1;
		labelFormat = null;
	}

	DrawArea getSymbolArea()
	{
		return symbol.getArea();
	}

	public void setData(double [] data)
	{
		// The stored array is whatever prepareXData returns, not necessarily the caller's array.
		this.data = layer.prepareXData(data);
	}

	public double getValue(int index)
	{
		// A null array, a negative index or an index past the end all give Chart.NoValue, so
		// callers can probe freely.
		if ((data != null) && (index >= 0) && (index < data.length))
			return data[index];
		else
			return Chart.NoValue;
	}
	
	public double getPosition(int index)
	{
		double r = getValue(index);
		// A missing value stays missing and is never stacked.
		if (r == Chart.NoValue)
			return r;

		switch (layer.combineMethod)
		{
		// Only preceding values with the same sign as r are added, zero counting as positive.
		// Example: values 3, -2, 5 in one group, position of the third: -2 is skipped, 3 is added,
		// giving 8.
		case 1:
			// stacked: add the values of the preceding data sets in the same group
			for (int i = layerIndex - 1; i >= 0; --i)
			{
				DataSet d = layer.getDataSet(i);
				if (d.group != group)
					break;
				double z = d.getValue(index);
				if ((z != Chart.NoValue) && ((r >= 0) ^ (z < 0)))
					r += z;
			}
			break;

		// Example: values 2, -3, 5 in one group at layerIndex 1 give stackTotal 3+2=5 and
		// grandTotal 10, so r is 50.
		case 4:
			// stacked as a percentage of the group total
			{
				double stackTotal = Math.abs(r);
				int count = 1;

				for (int i = layerIndex - 1; i >= 0; --i)
				{
					DataSet d = layer.getDataSet(i);
					if (d.group != group)
						break;
					double z = d.getValue(index);
					if (z != Chart.NoValue)
					{
						++count;
						stackTotal += Math.abs(z);
					}
				}
	
				double grandTotal = stackTotal;
				int count2 = count;
				for (int i = layerIndex + 1; i < layer.dataSets.size(); ++i)
				{
					DataSet d = layer.getDataSet(i);
					if (d.group != group)
						break;
					double z = d.getValue(index);
					if (z != Chart.NoValue)
					{
						++count2;
						grandTotal += Math.abs(z);
					}
				}

				// This happens only when every value that is present is zero. The share then comes
				// from counts, using integer division: the 2nd of 3 gives 2*100/3 = 66.
				if (grandTotal <= 0)
					r = count * 100 / count2;
				else
					r = stackTotal * 100 / grandTotal;
			}
			break;
		}

		return r;
	}

	public void setDataName(String name)
	{
		dataName = name;
	}

	public String getDataName()
	{
		// A null name is reported as an empty string.
		return (dataName == null) ? "" : dataName;
	}

	/**
	 * Passing -1 for a color leaves it at the default the field comments describe.
	 */
	public void setDataColor(int dataColor, int edgeColor, int shadowColor, int shadowEdgeColor)
	{
		this.dataColor = dataColor;
		// The layers draw edges in dataColor3 and shadows in dataColor2
		this.dataColor2 = shadowColor;
		this.dataColor3 = edgeColor;
		this.dataColor4 = shadowEdgeColor;
	}

	public int getDataColor()
	{
		return dataColor;
	}

	public void setDataColor(int dataColor, int edgeColor, int shadowColor)
	{
		setDataColor(dataColor, edgeColor, shadowColor, -1);
	}

	public void setDataColor(int dataColor, int edgeColor)
	{
		setDataColor(dataColor, edgeColor, -1, -1);
	}

	public void setDataColor(int dataColor)
	{
		setDataColor(dataColor, -1, -1, -1);
	}

	public void setDataSymbol(int shape, int size, int fillColor, int edgeColor, int lineWidth)
	{
		symbol.configure(shape, size, fillColor, edgeColor, lineWidth);
	}

	public void setDataSymbol(int shape, int size, int fillColor, int edgeColor)
	{
		setDataSymbol(shape, size, fillColor, edgeColor, 1);
	}

	public void setDataSymbol(int shape, int size, int fillColor)
	{
		setDataSymbol(shape, size, fillColor, -1);
	}

	public void setDataSymbol(int shape, int size)
	{
		setDataSymbol(shape, size, -1);
	}

	/**
	 * Through the overload chain this means size 5, fill -1, edge -1 and line width 1.
	 */
	public void setDataSymbol(int shape)
	{
		setDataSymbol(shape, 5);
	}

	public void setDataSymbol(String filename)
	{
		symbol.setFilePath(filename);
	}

	/**
	 * The numbered variants such as setDataSymbol2, 3 and 4 only forward to the matching overload.
	 */
	public void setDataSymbol2(String filename)
	{
		setDataSymbol(filename);
	}

	public void setDataSymbol(DrawArea symbol)
	{
		this.symbol.setArea(symbol);
	}

	public void setDataSymbol3(DrawArea symbol)
	{
		setDataSymbol(symbol);
	}

	public void setDataSymbol(int[] path, int size, int fillColor, int edgeColor)
	{
		symbol.setPoints(path, size, fillColor, edgeColor);
	}

	public void setDataSymbol(int[] path, int size, int fillColor)
	{
		setDataSymbol(path, size, fillColor, -1);
	}

	public void setDataSymbol(int[] path, int size)
	{
		setDataSymbol(path, size, -1);
	}

	public void setDataSymbol(int[] path)
	{
		// A path symbol defaults to size 11, with fill and edge -1.
		setDataSymbol(path, 11);
	}

	public void setDataSymbol4(int[] path, int size, int fillColor, int edgeColor)
	{
		setDataSymbol(path, size, fillColor, edgeColor);
	}

	public void setDataSymbol4(int[] path, int size, int fillColor)
	{
		setDataSymbol(path, size, fillColor);
	}

	public void setDataSymbol4(int[] path, int size)
	{
		setDataSymbol(path, size);
	}

	public void setDataSymbol4(int[] path)
	{
		setDataSymbol(path);
	}

	public void setLineWidth(int width)
	{
		lineWidth = width;
	}

	public String getLegendIcon()
	{
		return layer.getLegendIcon(layerIndex);
	}

	public void setDataLabelFormat(String format)
	{
		// A font color that is still transparent switches to Chart.TextColor; a color that was
		// already chosen is kept.
		labelStyle.text = format;
		if (labelStyle.fontColor == Chart.Transparent)
			labelStyle.fontColor = Chart.TextColor;
	}

	public TextBox setDataLabelStyle(String font, double fontSize, int fontColor, double fontAngle)
	{
		labelStyle.fontName = font;
		labelStyle.fontHeight = fontSize;
		labelStyle.fontWidth = 0;
		labelStyle.fontColor = fontColor;
		labelStyle.fontAngle = fontAngle;
		// The same labelStyle object is returned, so the caller can keep adjusting it.
		return labelStyle;
	}

	public TextBox setDataLabelStyle(String font, double fontSize, int fontColor)
	{
	    return setDataLabelStyle(font, fontSize, fontColor, 0);
	}
	
	public TextBox setDataLabelStyle(String font, double fontSize)
	{
	    return setDataLabelStyle(font, fontSize, Chart.TextColor, 0);
	}
	
	public TextBox setDataLabelStyle(String font)
	{
		return setDataLabelStyle(font, 8, Chart.TextColor, 0);
	}

	public TextBox setDataLabelStyle()
	{
		return setDataLabelStyle(null, 8, Chart.TextColor, 0);
	}

	public void setUseYAxis2(boolean setUseYAxis2)
	{
		setUseYAxis(setUseYAxis2 ? layer.chart.yAxis2() : layer.chart.yAxis());
	}

	public void setUseYAxis2()
	{
		setUseYAxis2(true);
	}

	public void setUseYAxis(Axis useYAxis)
	{
		// Null leaves the axis to layer.resolveAxis when getUseYAxis is called.
		this.useYAxis = useYAxis;
	}
	
	public Axis getUseYAxis()
	{
		return layer.resolveAxis(useYAxis);
	}

	void writeXml(XmlWriter w, int[] sortKey)
	{
		// The color is written in the draw area's ARGB form, and the axis as its index in the plot
		// area.
		w.startObject()
			.put("id", dataName)
			.put("g", group)
			.put("color", layer.drawArea.getARGBColor(dataColor))
			.put("axis", layer.chart.getPlotArea().indexOfAxis(getUseYAxis()));

		// output data
		if ((sortKey == null) || (data == null))
			w.put("data", data);
		else {
			// Entry i of the output is data[sortKey[i]], and the length is the shorter of the two
			// arrays. Example: sortKey {2,0} with data {4,5,6} gives {6,4}.
			int l = Math.min(sortKey.length, data.length);
			double[] dataCopy = new double[l];
			for (int i = 0; i < l; ++i)
				dataCopy[i] = data[sortKey[i]];
			w.put("data", dataCopy); 
		}

		w.endObject();
	}
}
