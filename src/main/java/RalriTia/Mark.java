package RalriTia;

//
// A mark on an axis: a line across the plot area at an axis value, with an optional label. The
// label is a ChartObject; it sits on the axis like a tick label unless an alignment is set, which
// puts it next to the mark line inside the plot area.
//
public class Mark extends ChartObject
{
    double value = Chart.NoValue;  // The axis value of the mark
    int lineColor;  // The colour of the mark line
    int lineWidth = 1;  // The width of the mark line
    int tickColor;  // The colour of the mark tick on the axis
    boolean onAxis = true;  // The label is drawn on the axis
    boolean front = false;  // The line is drawn in front of the layers

    private Axis axis;

    Mark(DrawArea d, Axis axis)
    {
        super(d);
        this.axis = axis;
        // No alignment: the label side follows the axis, as for tick labels.
        super.setAlignment(-1);
    }

    // Sets the colour of the mark line, its tick and its label
    public void setMarkColor(int color)
    {
        lineColor = color;
        tickColor = color;
        setFontColor(color);
    }

    // Sets the label alignment relative to the mark line; the label leaves the axis
    public void setAlignment(int alignment)
    {
        super.setAlignment(alignment);
        // Any call takes the label off the axis, even with an alignment equal to the default.
        onAxis = false;
    }

    // Tells if the mark value is within the axis range
    boolean isInRange()
    {
        return axis.isInRange(value);
    }

    // Tells if the mark shows anything
    boolean isVisible()
    {
        // A mark outside the axis range is hidden, even if it has a line and text.
        return isInRange() && (hasLine() || hasText());
    }

    boolean hasLine()
    {
        // A transparent colour or a zero width both mean there is no line.
        return (lineColor != Chart.Transparent) && (lineWidth > 0);
    }

    boolean hasText()
    {
        return !isBlank();
    }
}
