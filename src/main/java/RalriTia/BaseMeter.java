package RalriTia;

import java.util.Iterator;
import java.util.TreeMap;

abstract public class BaseMeter extends BaseChart
{
    //
    // Meter body colors and line width
    //
    int meterColor = Chart.LineColor;
    int lineWidth = 1;

    //
    // The scale range of the meter
    //
    double scaleMin = 0;
    double scaleMax = 100;

    //
    // A table of value to text and value to meter ticks mapping
    //
    TreeMap labels = new TreeMap();

    //
    // Whether labels should be outside the meter, and their position
    //
    int labelPos = 0;
    boolean labelOutside = true;

    //
    // The style for the labels around the circumference
    //
    DataLabelStyle labelStyle = new DataLabelStyle();

    //
    // The tick lengths for the major, medium and minor ticks
    //
    int majorTickLength = -10;
    int mediumTickLength = -6;
    int minorTickLength = -3;

    //
    // The line widths for the major, medium and minor ticks
    //
    int majorLineWidth = 1;
    int mediumLineWidth = 1;
    int minorLineWidth = 1;

    //
    // The colors for the major, medium and minor ticks
    //
    int majorColor = Chart.LineColor;
    int mediumColor = Chart.LineColor;
    int minorColor = Chart.LineColor;

    //
    // Constructor
    //
    BaseMeter(int width, int height, int bgColor, int edgeColor, int raisedEffect)
    {
        // Setup the size and border of the chart
        setSize(width, height);

        // Set the background color
        setBackground(bgColor, edgeColor, raisedEffect);
    }

    //
    // Create a meter pointer at a certain position value
    //
    public MeterPointer addPointer(double value, int fillColor, int lineColor)
    {
        // A line color of -1 means use the fill color.
        if (lineColor == -1)
            lineColor = fillColor;
        // A missing value (NoValue) puts the pointer at 0.
        MeterPointer p = createPointer(MathUtil.validOrDefault(value, 0), fillColor, lineColor);
        addLayer(p);
        return p;
    }

    //
    // Create a meter pointer at a certain position value
    //
    public MeterPointer addPointer(double value, int fillColor)
    {
        return addPointer(value, fillColor, -1);
    }

    //
    // Create a meter pointer at a certain position value
    //
    public MeterPointer addPointer(double value)
    {
        return addPointer(value, Chart.LineColor, -1);
    }

    //
    // Sets the linear scale of the meter using the specied label/major tick/minor tick spacing
    //
    public void setScale(double lowerLimit, double upperLimit, double labelStep, double majorTickStep,
        double minorTickStep)
    {
        // A zero range is ignored, and the previous scale and labels are kept.
        if (lowerLimit == upperLimit)
            return;

        // Set the scale range
        this.scaleMin = lowerLimit;
        this.scaleMax = upperLimit;

        // check if does not need to add tick
        if ((labelStep == 0) || (labelStep == Chart.NoValue))
            return;

        // Remove existing labels
        labels.clear();

        // Ensure min < max
        double scaleMin = lowerLimit;
        double scaleMax = upperLimit;
        if (scaleMin > scaleMax)
        {
            scaleMin = upperLimit;
            scaleMax = lowerLimit;
        }

        // The largest numbers of ticks allowed is 2000. If the ticks are too small for the axis range,
        // the axis step will be increased automatically.
        labelStep = Math.max((scaleMax - scaleMin) / 2000, Math.abs(labelStep));

        if ((majorTickStep != 0) && (majorTickStep != Chart.NoValue))
            majorTickStep = Math.max((scaleMax - scaleMin) / 10000, Math.abs(majorTickStep));

        if ((minorTickStep != 0) && (minorTickStep != Chart.NoValue))
            minorTickStep = Math.max((scaleMax - scaleMin) / 50000, Math.abs(minorTickStep));

        // Add the ticks and labels
        double offset = labelStep * 0.0001; // offset to avoid precision problems
        // When drawChart is true, the loop stops just short of scaleMax, so no label is placed at
        // the upper limit.
        double loopEnd = drawChart() ? scaleMax - offset : scaleMax + offset;
        for (double i = scaleMin; i <= loopEnd; i += labelStep)
        {
            // Add the major tick
            addLabel(i, "^");

            // Add the medium ticks
            if ((majorTickStep != 0) && (majorTickStep != Chart.NoValue))
            {
                // Medium ticks fill the gap up to the next label, but never pass scaleMax. The
                // offset keeps a tick from landing on the next label because of rounding.
                for (double j = i; j < Math.min(scaleMax, i + labelStep) - offset; j += majorTickStep)
                {
                    // No text label for the medium tick
                    if (j != i)
                        addLabel(j, "-");

                    // Add the minor ticks
                    if ((minorTickStep != 0) && (minorTickStep != Chart.NoValue))
                    {
                        for (double k = j + minorTickStep; k < Math.min(scaleMax, j + majorTickStep) - offset;
                            k += minorTickStep)
                            addLabel(k, ":");
                    }
                }
            }
        }
    }

    //
    // Sets the linear scale of the meter using the specied label/major tick spacing
    //
    public void setScale(double lowerLimit, double upperLimit, double labelStep, double majorTickStep)
    {
        setScale(lowerLimit, upperLimit, labelStep, majorTickStep, 0);
    }

    //
    // Sets the linear scale of the meter using the specied label spacing
    //
    public void setScale(double lowerLimit, double upperLimit, double labelStep)
    {
        setScale(lowerLimit, upperLimit, labelStep, 0, 0);
    }

    //
    // Sets the range of the meter scale
    //
    public void setScale(double lowerLimit, double upperLimit)
    {
        setScale(lowerLimit, upperLimit, 0, 0, 0);
    }

    //
    // Sets the linear scale of the meter using the specified labels
    //
    public void setScale(double lowerLimit, double upperLimit, String[] labels)
    {
        // Draw nothing for zero range
        if (lowerLimit == upperLimit)
            return;

        // Set the scale range
        scaleMin = lowerLimit;
        scaleMax = upperLimit;

        // Remove existing labels
        this.labels.clear();

        // check if does not need to add tick
        if (labels == null)
            return;

        // Add the labels and ticks
        double step = (upperLimit - lowerLimit) / Math.max(1.0, drawChart() ? labels.length : labels.length - 1);
        for (int j = 0; j < labels.length; ++j)
        {
            // Add the label
            addLabel(lowerLimit + step * j, labels[j]);
        }
    }

    //
    // Sets the linear scale of the meter using the specified labels and optional label formatter.
    //
    public void setScale(double lowerLimit, double upperLimit, double[] labels, String formatter)
    {
        if (lowerLimit == upperLimit)
            return;

        // Set the scale range
        scaleMin = lowerLimit;
        scaleMax = upperLimit;

        // Remove existing labels
        this.labels.clear();

        // check if does not need to add tick
        if (labels == null)
            return;

        // Use a default label formatter "{value}" if none is specified
        if (MathUtil.isEmpty(formatter))
            formatter = "{value}";

        // Add the labels and ticks
        double step = (upperLimit - lowerLimit) / Math.max(1.0, drawChart() ? labels.length : labels.length - 1);
        for (int j = 0; j < labels.length; ++j)
        {
            // These two sentinel values mark a medium tick and a minor tick instead of a numbered
            // label.
            if (labels[j] == Chart.MinorTickOnly)
            {
                // Add a medium tick
                addLabel(lowerLimit + step * j, "-");
            }
            else if (labels[j] == Chart.MicroTickOnly)
            {
                // Add a minor tick
                addLabel(lowerLimit + step * j, ":");
            }
            else if (labels[j] != Chart.NoValue)
            {
                // Add the label
                String txt = formatLabel(formatter, labels[j]);
                // add a backslash at the beginning to prevent it from being recognized as a tick
                if ((txt.length() > 0) && (txt.charAt(0) == '-') && (formatter.charAt(0) != '-'))
                {
                    txt = new StringBuffer("\\").append(txt).toString();
                }
                addLabel(lowerLimit + step * j, txt);
            }
        }
    }

    //
    // Sets the linear scale of the meter using the specified label
    //
    public void setScale(double lowerLimit, double upperLimit, double[] labels)
    {
        setScale(lowerLimit, upperLimit, labels, null);
    }

    //
    // Same as setScale
    //
    public void setScale2(double lowerLimit, double upperLimit, String[] labels)
    {
        setScale(lowerLimit, upperLimit, labels);
    }

    //
    // Same as setScale
    //
    public void setScale3(double lowerLimit, double upperLimit, double[] labels, String formatter)
    {
        setScale(lowerLimit, upperLimit, labels, formatter);
    }

    //
    // Same as setScale
    //
    public void setScale3(double lowerLimit, double upperLimit, double[] labels)
    {
        setScale(lowerLimit, upperLimit, labels, null);
    }

    //
    // Whether the upper limit is left out of the label positions
    //
    boolean drawChart()
    {
        return false;
    }

    //
    // Add a label, minor tick or major tick to the meter
    //
    public void addLabel(double value, String label)
    {
        // An empty label removes any tick at that value.
        if (MathUtil.isEmpty(label))
            labels.remove(new Double(value));
        else
            labels.put(new Double(value), label);
    }

    //
    // Get the label for a tick. Returns null if there is no tick at the position.
    //
    public String getLabel(double value)
    {
        return (String)labels.get(new Double(value));
    }

    //
    // Get the position of all labels, major ticks and minor ticks
    //
    public double[] getTicks()
    {
        double[] result = new double[labels.size()];
        int i = 0;
        // TreeMap keys iterate in ascending order, so the ticks come back sorted by value.
        Iterator iter = labels.keySet().iterator();
        while (iter.hasNext())
            result[i++] = ((Double)iter.next()).doubleValue();
        return result;
    }

    //
    // Set label style
    //
    public TextBox setLabelStyle(String font, double fontSize, int fontColor, double fontAngle)
    {
        labelStyle.fontName = font;
        // A negative font size keeps the current size.
        if (fontSize >= 0) labelStyle.fontHeight = fontSize;
        labelStyle.fontColor = fontColor;
        labelStyle.fontAngle = fontAngle;
        return labelStyle;
    }

    //
    // Set label style
    //
    public TextBox setLabelStyle(String font, double fontSize, int fontColor)
    {
        return setLabelStyle(font, fontSize, fontColor, 0);
    }

    //
    // Set label style
    //
    public TextBox setLabelStyle(String font, double fontSize)
    {
        return setLabelStyle(font, fontSize, Chart.TextColor, 0);
    }

    //
    // Set label style
    //
    public TextBox setLabelStyle(String font)
    {
        return setLabelStyle(font, -1, Chart.TextColor, 0);
    }

    //
    // Set label style
    //
    public TextBox setLabelStyle()
    {
        return setLabelStyle("bold", -1, Chart.TextColor, 0);
    }

    //
    // Set label position
    //
    public void setLabelPos(boolean labelOutside, int labelPos)
    {
        this.labelOutside = labelOutside;
        this.labelPos = labelPos;
    }

    //
    // Set label position for outside labels (default 0 position)
    //
    public void setLabelPos(boolean labelOutside)
    {
        setLabelPos(labelOutside, 0);
    }

    //
    // Set the label format.
    //
    public void setLabelFormat(String format)
    {
        labelStyle.text = format;
    }

    //
    // Set tick lengths, negative means outside
    //
    public void setTickLength(int majorTickLength, int mediumTickLength, int minorTickLength)
    {
        this.majorTickLength = majorTickLength;
        this.mediumTickLength = mediumTickLength;
        this.minorTickLength = minorTickLength;
    }

    //
    // Set tick lengths, negative means outside
    //
    public void setTickLength(int majorTickLength, int mediumTickLength)
    {
        setTickLength(majorTickLength, mediumTickLength, (int)Math.round(mediumTickLength * 0.5));
    }

    //
    // Set tick lengths, negative means outside
    //
    public void setTickLength(int majorTickLength)
    {
        setTickLength(majorTickLength, (int)Math.round(majorTickLength * 0.6), (int)Math.round(majorTickLength * 0.3));
    }

    //
    // Sets the line width for the meter body, and the widths of the major, medium and minor tick lines.
    //
    public void setLineWidth(int meterWidth, int majorTickLineWidth, int mediumTickLineWidth,
        int minorTickLineWidth)
    {
        lineWidth = meterWidth;
        majorLineWidth = majorTickLineWidth;
        mediumLineWidth = mediumTickLineWidth;
        minorLineWidth = minorTickLineWidth;
    }

    //
    // Sets the line width for the meter body, and the widths of the major and medium tick lines.
    //
    public void setLineWidth(int meterWidth, int majorTickLineWidth, int mediumTickLineWidth)
    {
        setLineWidth(meterWidth, majorTickLineWidth, mediumTickLineWidth, 1);
    }

    //
    // Sets the line width for the meter body, and the widths of the major ticks.
    //
    public void setLineWidth(int meterWidth, int majorTickLineWidth)
    {
        setLineWidth(meterWidth, majorTickLineWidth, 1, 1);
    }

    //
    // Sets the line width for the meter body.
    //
    public void setLineWidth(int meterWidth)
    {
        setLineWidth(meterWidth, 1, 1, 1);
    }

    //
    // Sets the colors of the meter
    //
    public void setMeterColors(int meterColor, int labelColor, int ticksColor)
    {
        // Set the color for the meter body
        this.meterColor = meterColor;

        // Set the colors for the label, major tick, medium tick and minor tick
        if (labelColor != -1)
            labelStyle.fontColor = labelColor;
        // -1 leaves the label color or the tick colors unchanged.
        if (ticksColor != -1)
            minorColor = mediumColor = majorColor = ticksColor;
    }

    //
    // Sets the colors of the meter
    //
    public void setMeterColors(int meterColor, int labelColor)
    {
        setMeterColors(meterColor, labelColor, -1);
    }

    //
    // Sets the colors of the meter
    //
    public void setMeterColors(int meterColor)
    {
        setMeterColors(meterColor, -1, -1);
    }

    //
    // Convert a value to a pixel coordinate on the meter
    //
    public int getCoor(double value)
    {
        return (int)Math.round(valueToAngle(value));
    }

    //
    // Format a label using the formatter
    //
    private String formatLabel(String formatter, double value)
    {
        // A major tick label uses labelStyle's format, or "{value}" if none is set
        if (formatter.equals("^"))
        {
            formatter = labelStyle.text;
            if (MathUtil.isEmpty(formatter))
                formatter = "{value}";
        }

        // Substitute the value into the template
        TextTemplate t = new TextTemplate(formatter, 0);
        for (String c; null != (c = t.parseTag());)
        {
            if (c.equals("value"))
                t.setTagEnd(this.formatter.format(t.getValue(), value));
        }
        return t.substitute(this.formatter);
    }

    //
    // Draw the axis labels and ticks on the meter
    //
    private void drawLabels(DrawArea d)
    {
        char c;
        String label;
        double[] labels = getTicks();
        for (int i = 0; i < labels.length; ++i)
        {
            label = getLabel(labels[i]);
            if (!MathUtil.isEmpty(label))
            {
                // The first character of the label selects the tick type: '-' for medium, ':' for
                // minor, '~' for no tick, and anything else for major.
                c = label.charAt(0);
                // draw ticks
                if (c == '-')
                {
                    // medium
                    drawTick(d, labels[i], mediumTickLength, mediumLineWidth, mediumColor);
                }
                else if (c == ':')
                {
                    // minor
                    drawTick(d, labels[i], minorTickLength, minorLineWidth, minorColor);
                }
                else if (c != '~')
                {
                    // major
                    drawTick(d, labels[i], majorTickLength, majorLineWidth, majorColor);
                }
                // A leading backslash hides the next character from the tick test. The backslash
                // itself stays in the text passed to formatLabel.
                if ((c == '\\') && (label.length() >= 2))
                    c = label.charAt(1);
                // Marker characters are stripped. A bare "^" still reaches formatLabel, which
                // turns it into the label style's format.
                if ((c == '-') || (c == '~') || (c == ':'))
                    label = label.substring(1);
                DataLabelStyle ls = (DataLabelStyle)labelStyle.clone();
                ls.text = formatLabel(label, labels[i]);
                drawLabel(d, ls, labels[i]);
            }
        }
    }

    //
    // Creates a meter pointer object
    //
    abstract MeterPointer createPointer(double value, int fillColor, int lineColor);

    //
    // Convert a scale value to the pixel coordinates of a position on the scale.
    //
    abstract double valueToAngle(double value);

    //
    // Draw the meter body
    //
    abstract void drawBody(DrawArea d, int meterColor, int lineWidth);

    //
    // Draw one tick on the meter
    //
    abstract void drawTick(DrawArea d, double scalePos, int tickLen, int lineWidth, int color);

    //
    // Draw the label at the specified position value on the meter
    //
    abstract void drawLabel(DrawArea d, DataLabelStyle ls, double value);

    // Nothing to lay out for meters
    void layoutPlot()
    {
    }

    // Nothing to lay out for meters
    void layoutElements()
    {
    }

    //
    // Draw the chart on the device
    //
    void prepareData()
    {
        // Draw the layers behind the meter body
        drawLayers(8191);

        // Draw the meter body
        drawBody(drawArea, meterColor, lineWidth);

        // draw the labels
        drawLabels(drawArea);

        // Draw the layers above the meter body
        drawLayers(65534);
    }

    // No image map for the meter itself
    String buildImageMap(String filename, String queryFormat, String hotSpotTemplate, int otherId, int nearbyAccuracy)
    {
        return null;
    }

}
