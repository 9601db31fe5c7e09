/*
 * Holds one chart axis: its value range, its ticks and labels, and the conversion between axis
 * values and pixel positions. A scale is set either explicitly by the set*Scale methods, which
 * fill a TreeMap of labels keyed by axis value, or automatically, where updateAutoScale runs the
 * AxisScaler over the series minimum and maximum and adds major and minor ticks. An axis linked by
 * syncAxis or copyAxis follows another axis instead, and every call into the linked axis is
 * bracketed by the inSync flag so that a chain leading back to this axis stops. Label texts are
 * produced only by updateLabels, which runs from updateAutoScale, syncTicksFromParent and
 * makeLabelTable, using default formats or the user's format rules. Drawing, layout, marks, zones
 * and image maps are passed to the AxisPainter.
 */
package RalriTia;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/// <summary>
/// <para>The Axis class represents an axis in a chart. It includes all configuration of the
/// axis, such as tick positions, labels and tick colors.</para>
/// </summary>
public class Axis
{
    //
    // Attributes
    //
    private AxisRange range = new AxisRange();  // Value range of the axis

    /**
     * Auto-scaling engine used by computeAutoTicks. Its mode is set to 1 by setLinearScale, 2 by
     * setDateScale and 3 by setLogScale; a mode of 0 makes computeAutoTicks choose 1 or 2 from the
     * data range.
     */
    private AxisScaler scaler = new AxisScaler();
    /**
     * Set by addTicks from the gap between the first two major ticks, and 0 when there are fewer
     * than two. It scales offsets given in 1e200 units and fills the {tickInc} field in label
     * formats.
     */
    private double tickStep;  // consecutive major tick actual spacing

    // Other Fields
    private TreeMap labels = new TreeMap(); // Labels keyed by axis value
    /**
     * A magnitude between 1e194 and 1e206 is read as a multiple of tickStep scaled by 1e200 (see
     * getTickOffsetScaled); any other value is in axis units, such as the 0.5 set by
     * makeLabelTable to shift ticks half a label slot.
     */
    private double tickOffset = 0.0;  // offset of major tick positions when drawn
    /**
     * Read with the same 1e200 convention as tickOffset by getLabelOffsetScaled; getVisibleLabel
     * adds the raw value to a tick before its range check.
     */
    private double labelOffset = 0.0;  // offset of the labels when drawn
    /**
     * Stays null until makeLabelTable builds it; getLabelTable returns whatever is stored.
     */
    private CDMLTable labelTable;  // Table built by makeLabelTable

    // Format Control
    private static class AxisFormat {
        /**
         * One format rule. A pattern rule (threshold NoValue) formats the ticks chosen by
         * startIndex and step; a condition rule (threshold set) holds a condition word or operator
         * in pattern and decides whether the following pattern rules apply. assignFormats walks
         * the rules in list order.
         */
        String pattern;
        int startIndex;
        int step;
        boolean repeat;
        double threshold;
        /**
         * The NoValue threshold is what marks this as a pattern rule rather than a condition.
         */
        AxisFormat(String p, int s, int st, boolean r) {
            pattern = p;
            startIndex = s;
            step = st;
            repeat = r;
            threshold = Chart.NoValue;
        }
        /**
         * Builds a condition rule; when assignFormats evaluates the condition it reads only
         * pattern and threshold.
         */
        AxisFormat(String p, double thr) {
            pattern = p;
            startIndex = 0;
            step = 1;
            repeat = true;
            threshold = thr;
        }
    };
    /**
     * Ordered list of AxisFormat rules. setLabelFormat replaces the whole list unless multi-format
     * mode is on, in which case it appends.
     */
    private Vector formats = new Vector();
    /**
     * Turned on by setMultiFormat and setFormatCondition; nothing in this class sets it back, so
     * later setLabelFormat calls append rather than clear.
     */
    private boolean hasMultiFormat = false;

    // Methods
    private void setRangeBounds(double min, double max)
    {
        // Ensure maxLimit is equal to or larger than minLimit
        if ((min != Chart.NoValue) && (max != Chart.NoValue) && (min > max))
        {
            // Swapping the limits also flips reverse, so a call with min 10 and max 0 stores
            // userMin 0 and userMax 10 while the axis still runs in the requested direction.
            double tmp;
            tmp = min;
            min = max;
            max = tmp;
            reverse = ! reverse;
        }

        // Store the xxxLimit values
        userMin = min;
        userMax = max;

        // The top extension follows userMax and the bottom one userMin: 0 where the user gave that
        // limit and NoValue where it is open. Zero affinity is always passed as NoValue here.
        scaler.setExtensions((userMax == Chart.NoValue) ? Chart.NoValue : 0, (userMin == Chart.NoValue) ? Chart.NoValue : 0, Chart.NoValue);
    }

    /**
     * Derives the range and ticks from the series limits for an auto-scaled axis. A user limit
     * replaces the series value on its own end; the method returns without changing anything if
     * either end is still missing or the ends are out of order.
     */
    private void computeAutoTicks(double min, double max)
    {
        // Example: userMin NoValue, userMax 100 and series 5..80 give the ends 5 and 100.
        double maxEnd = userMax;
        if (maxEnd == Chart.NoValue)
            maxEnd = max;
        double minEnd = userMin;
        if (minEnd == Chart.NoValue)
            minEnd = min;
        // Out-of-order ends can come from a single user limit on the wrong side of the data, such
        // as userMax 3 against a series minimum of 5. After this check, a scaler mode of 0 becomes
        // 2 when both ends pass StringUtil.inJulianRange and 1 otherwise.
        if ((minEnd > maxEnd) || (minEnd == Chart.NoValue) || (maxEnd == Chart.NoValue))
            return;

        // Apply autoScale variant
        if (scaler.getMode() == 0)
            scaler.setMode(StringUtil.inJulianRange(minEnd) && StringUtil.inJulianRange(maxEnd) ? 2 : 1);

        // The number of major ticks is the usable pixel length divided by the tick spacing; with
        // length 400, no margins and spacing 50 this gives 8. The minor count per major interval
        // follows the same way: 400 / 8 / 10 gives 5 when the minor spacing is 10, and 1 when no
        // minor spacing is set.
        int density = Math.max(1, (length - marginStart - marginEnd) / getTickCount());
        int minorDensity = (minorTickDensity <= 0) ? 1 : Math.max(1, (length - marginStart - marginEnd) / density / minorTickDensity);
        // The scaler returns the extended and rounded range; the values actually used are s.min
        // and s.max, not the inputs.
        AxisScaler.Range s = scaler.scale(minEnd, maxEnd, density, minorDensity);
        double actualMin = s.min;
        double actualMax = s.max;
        // Each mode records the matching scaleType (linear 3, date 5, log 4), the same pairs the
        // explicit set*Scale methods use. Any other mode leaves range and scaleType unchanged, but
        // ticks are still added below.
        switch (scaler.getMode())
        {
            case 1:
                range.setLinear(actualMin, actualMax);
                scaleType = 3;
                break;

            case 2:
                range.setLinear(actualMin, actualMax);
                scaleType = 5;
                break;

            case 3:
                range.setLog(actualMin, actualMax);
                scaleType = 4;
                break;
        }
        // Ticks are merged into the label map, replacing labels at the same keys and leaving the
        // others in place.
        addTicks(scaler.getMajorTicks(), scaler.getMinorTicks());
    }


    /**
     * Used by syncTicksFromParent for a synced axis whose ticks are not taken from the other axis:
     * it lays out fresh ticks over this axis's own derived range, which getMinValue and
     * getMaxValue compute from the synced axis through syncScale and syncOffset.
     */
    private void updateFromSync() {
        // Same density formula as computeAutoTicks, so both paths give the same tick count for the
        // same axis length.
        int density = Math.max(1, (length - marginStart - marginEnd) / getTickCount());
        int minorDensity = (minorTickDensity <= 0) ? 1 : Math.max(1, (length - marginStart - marginEnd) / density / minorTickDensity);
        AxisScaler syncScaler = new AxisScaler();
        syncScaler.setExtensions(0.0, 0.0, 0.0);
        syncScaler.setRounding(false, false);
        // An axis synced to a log axis gets log ticks; with extensions 0 and no rounding the ticks
        // cover exactly this axis's derived range.
        if (syncedAxis.isLog())
            syncScaler.setMode(3);
        else if (StringUtil.inJulianRange(getMinValue()) && StringUtil.inJulianRange(getMaxValue()))
            syncScaler.setMode(2);
        else
            syncScaler.setMode(1);
        // The returned range is not needed here; only the tick arrays left in syncScaler are used.
        syncScaler.scale(getMinValue(), getMaxValue(), density, minorDensity);
        addTicks(syncScaler.getMajorTicks(), syncScaler.getMinorTicks());
    }

    /**
     * Stores each major tick with tick type 8 and each minor tick with type 13, with the label
     * value equal to its key. Example: majors 0, 20, 40 give tickStep 20; log majors 1, 10, 100
     * give 9, because only the first gap is measured.
     */
    private void addTicks(double[] majorTicks, double[] minorTicks) {
        // Update the ticks from the scaler.
        tickStep = (majorTicks.length > 1) ? Math.abs(majorTicks[1] - majorTicks[0]) : 0;

        // Add the major tick and minor tick labels automatically
        for(int i = 0; i < majorTicks.length; ++i)
            putLabelValue(majorTicks[i], majorTicks[i], 8);
        // Minor ticks are stored after the majors, so a minor at the same key as a major replaces
        // it.
        for(int i = 0; i < minorTicks.length; ++i)
            putLabelValue(minorTicks[i], minorTicks[i], 13);
    }

    //
    // Fields
    //
    DrawArea drawArea;
    /**
     * Used for filtering label arrays (filterData) and for expanding extra template fields.
     */
    BaseChart chart;
    /**
     * Formats every label text; updateLabels changes its default width for the duration of one
     * pass and restores it afterwards.
     */
    NumberDateFormatter formatter;

    /**
     * One shared template parser: formatTickText and formatTemplate each reset it with
     * setTemplate, so one expansion must finish before another starts.
     */
    private TextTemplate tokenizer;
    /**
     * Values set here: 0 initially, 1 for auto scale (setAutoScale, open limits, syncAxis with
     * null), 2 by setFixedRange, 3 linear, 4 log, 5 date, 6 by syncAxis, 7 by copyAxis.
     * updateAutoScale only recomputes types 0 and 1.
     */
    private int scaleType;  // Type of scale
    /**
     * When true, valueToPosition and positionToValue follow the synced chain only for the range
     * mapping, so this axis's own reverse flag, indent, margins and length still apply. Any call
     * to setLineVisible sets it, whatever the argument.
     */
    private boolean fixedScale;  // Set by setLineVisible(...)
    /**
     * NoValue means the end is open and is taken from the series data in computeAutoTicks.
     */
    private double userMax;  // User assigned max
    private double userMin;  // User assigned min
    /**
     * Flips positions in the value-to-pixel conversion and swaps which range end getMinValue and
     * getMaxValue return.
     */
    private boolean reverse;  // Reverses the axis scale
    /**
     * -1 means unset; getTickCount then falls back to the painter's label gap.
     */
    private int majorTickDensity;  // (pixels) Major tick spacing
    /**
     * Zero or negative makes the minor density 1 in both density calculations.
     */
    private int minorTickDensity;  // (pixels) Minor tick spacing
    /**
     * When set, range, positions and scale type are taken from this axis, mapped by value = synced
     * * syncScale + syncOffset.
     */
    private Axis syncedAxis;  // Axis this axis is synchronized to
    private double syncScale;  // scale factor of the synced axis values
    private double syncOffset;  // offset value of the synced axis values
    /**
     * Set around every call into syncedAxis. If the chain of calls returns to this axis while it
     * is set, the method returns 0 (3 for the scale type), which ends an A to B to A recursion.
     */
    private boolean inSync;  // used to avoid cyclic sync reference

    // Axis Layout
    private int length;  // Length of axis
    /**
     * Position formula: pos * (length - marginStart - marginEnd) + marginEnd, so marginEnd is the
     * offset of position 0 and marginStart is left free at the far end.
     */
    private int marginStart;  // Margin at the start of the axis
    private int marginEnd;  // Margin at the end of the axis
    /**
     * Only 1 changes the conversions; -1 and 0 behave the same everywhere in this class.
     */
    private int indentMode;  // -1 - default; 0: no indent; 1 indent
    /**
     * Owns label and title boxes, colours, marks and zones, and does all layout and drawing for
     * this axis.
     */
    private AxisPainter painter;
    /**
     * Makes syncTicksFromParent run once; nothing in this class clears it.
     */
    private boolean layoutDone;

    /**
     * Everything starts unset: open limits, densities -1 (painter fallback), length 100 until
     * setLength, and no indent mode chosen.
     */
    Axis(BaseChart c, DrawArea a, NumberDateFormatter f)
    {
        chart = c;
        drawArea = a;
        formatter = f;

        // Create an AxisPainter and a TextTemplate for handling formatting during painting
        painter = new AxisPainter(a);
        // The tokenizer starts with no template; each formatting call gives it one.
        tokenizer = new TextTemplate(null, 0);

        // Initialization
        scaleType = 0;
        fixedScale = false;
        layoutDone = false;

        // Synchronization
        syncedAxis = null;
        syncScale = 0;
        syncOffset = 0;
        inSync = false;

        // Region modifier
        reverse = false;

        // Ticks and labels
        userMax = Chart.NoValue;
        userMin = Chart.NoValue;
        majorTickDensity = -1;
        minorTickDensity = -1;

        tickStep = 0;

        // Axis layout
        length = 100;
        marginStart = 0;
        marginEnd = 0;
        indentMode = -1;

        labelTable = null;
    }

    /**
     * The fixedScale flag is set on every call, true or false; the argument itself only reaches
     * painter.setReversed.
     */
    void setLineVisible(boolean visible)
    {
        fixedScale = true;
        painter.setReversed(visible);
    }

    /**
     * Returns the painter's label box so the caller can style it further; the shorter overloads
     * default to size 8, Chart.TextColor and angle 0.
     */
    public TextBox setLabelStyle(String font, double fontSize, int fontColor, double fontAngle)
    {
        return painter.configureLabelBox(font, fontSize, fontColor, fontAngle);
    }

    public TextBox setLabelStyle(String font, double fontSize, int fontColor) { return setLabelStyle(font, fontSize, fontColor, 0.0); }

    public TextBox setLabelStyle(String font, double fontSize) { return setLabelStyle(font, fontSize, Chart.TextColor, 0.0); }

    public TextBox setLabelStyle(String font) { return setLabelStyle(font, 8, Chart.TextColor, 0.0); }

    public TextBox setLabelStyle() { return setLabelStyle(null, 8, Chart.TextColor, 0.0); }

    TextBox getTitleBox()
    {
        return painter.getLabelBox();
    }

    /**
     * Without multi-format mode this replaces all rules with one rule covering every tick (start
     * 0, step 1, not repeating). With multi-format mode the rule is appended after the existing
     * ones.
     */
    public void setLabelFormat(String format)
    {
        if (!hasMultiFormat)
            formats.clear();
        formats.addElement(new AxisFormat(format, 0, 1, false));
    }

    /**
     * An existing label at the exact key supplies the value to format; if its value is NoValue,
     * its stored text is returned without formatting.
     */
    public String getFormattedLabel(double value, String labelFormat)
    {
        // labelFormat is optional. It is null if not needed.

        AxisLabel labelObj = getLabelAt(value);
        if (null != labelObj)
        {
            // Use label value if label exists and has a value
            value = labelObj.getValue();
            if (value == Chart.NoValue)
            {
                // If it says "Don't display" then return the label string
                return labelObj.getText();
            }
        }

        // Without a format, values within the date range use a date format
        if (MathUtil.isEmpty(labelFormat) && (value != Chart.NoValue))
        {
            // Inside this fixed numeric window, and with no format given, the value gets a date
            // pattern: date only when it is a whole multiple of 86400, otherwise date and time.
            // Outside the window the formatter receives the empty or null format unchanged.
            if ((value >= 56770934400.0) && (value <= 69393715200.0))
            {
                labelFormat = (value % 86400 == 0) ? "mmm dd, yyyy" : "mmm dd, yyyy hh:nn:ss";
            }
        }
        return formatter.format(labelFormat, value);
    }

    public String getFormattedLabel(double value)
    { return getFormattedLabel(value, null); }

    // Gets the first label format.
    String getFirstFormat()
    {
        // Returns null when no rule exists.
        return (formats.size() > 0) ? ((AxisFormat)formats.firstElement()).pattern : null;
    }

    /**
     * Both formats share step and repeat and are appended as separate rules in this order, turning
     * multi-format mode on.
     */
    public void setMultiFormat(int startIndex1, String format1, int startIndex2, String format2,
        int step, boolean repeat)
    {
        // Add the two formats as separate entries.
        setMultiFormat(startIndex1, format1, step, repeat);
        setMultiFormat(startIndex2, format2, step, repeat);
    }

    public void setMultiFormat(int startIndex1, String format1, int startIndex2, String format2, int step)
    { setMultiFormat(startIndex1, format1, startIndex2, format2, step, true); }

    public void setMultiFormat(int startIndex1, String format1, int startIndex2, String format2)
    { setMultiFormat(startIndex1, format1, startIndex2, format2, 1, true); }

    /**
     * A step below 1 is raised to 1. startIndex is later passed to Chart.applyFilter in
     * assignFormats to choose which ticks the rule covers.
     */
    public void setMultiFormat(int startIndex, String format, int step, boolean repeat)
    {
        hasMultiFormat = true;
        formats.addElement(new AxisFormat(format, startIndex, Math.max(1, step), repeat));
    }

    public void setMultiFormat(int startIndex, String format, int step) { setMultiFormat(startIndex, format, step, true); }

    public void setMultiFormat(int startIndex, String format) { setMultiFormat(startIndex, format, 1, true); }

    /**
     * Identical to setMultiFormat with the same arguments.
     */
    public void setMultiFormat2(int startIndex, String format, int step, boolean repeat)
    {
        setMultiFormat(startIndex, format, step, repeat);
    }

    public void setMultiFormat2(int startIndex, String format, int step)
    { setMultiFormat(startIndex, format, step, true); }

    public void setMultiFormat2(int startIndex, String format)
    { setMultiFormat(startIndex, format, 1, true); }

    /**
     * Multi-format mode is turned on even when nothing is added, which happens for an empty
     * condition or a NoValue threshold. The condition is trimmed so " >= " matches ">=". Example:
     * (">", 1000) followed by a pattern rule applies that pattern only when the largest absolute
     * tick exceeds 1000.
     */
    public void setFormatCondition(String condition, double threshold)
    {
        hasMultiFormat = true;
        if (!MathUtil.isEmpty(condition) && (threshold != Chart.NoValue))
            formats.add(new AxisFormat(condition.trim(), threshold));
    }

    /**
     * A default threshold of 0 compares the largest absolute tick with 0; the words true, false
     * and else ignore the threshold.
     */
    public void setFormatCondition(String condition)
    { setFormatCondition(condition, 0.0); }

    public void setLabelGap(int labelGap)
    {
        painter.setGap(labelGap);
    }

    public TextBox setTitle(String title, String font, double fontSize, int fontColor)
    {
        return painter.configureTitleBox(title, font, fontSize, fontColor);
    }

    public TextBox setTitle(String title, String font, double fontSize)
    { return setTitle(title, font, fontSize, Chart.TextColor); }

    public TextBox setTitle(String title, String font)
    { return setTitle(title, font, 8, Chart.TextColor); }

    public TextBox setTitle(String title)
    { return setTitle(title, null, 8, Chart.TextColor); }

    public void setTitlePos(int alignment, int distance)
    {
        painter.setTitleAlignment(alignment, distance);
    }

    public void setTitlePos(int alignment)
    { setTitlePos(alignment, 3); }

    public void setColors(int axisColor, int labelColor, int topGridColor, int majorXGridColor)
    {
        painter.setColors(axisColor, labelColor, topGridColor, majorXGridColor);
    }

    public void setColors(int axisColor, int labelColor, int topGridColor)
    { setColors(axisColor, labelColor, topGridColor, -1); }

    public void setColors(int axisColor, int labelColor) { setColors(axisColor, labelColor, -1, -1); }

    public void setColors(int axisColor) { setColors(axisColor, Chart.TextColor, -1, -1); }

    public void setTickLength(int majorTickLen)
    {
        painter.setSpacing(majorTickLen);
    }

    public void setTickLength(int majorTickLen, int minorTickLen)
    {
        painter.setSpacings(majorTickLen, minorTickLen);
    }

    public void setTickLength2(int majorTickLen, int minorTickLen)
    { setTickLength(majorTickLen, minorTickLen); }

    /**
     * Both values go to painter.setGridColors; the one-argument form passes -1 for the second.
     */
    public void setTickWidth(int majorGridColor, int minorGridColor)
    {
        painter.setGridColors(majorGridColor, minorGridColor);
    }

    public void setTickWidth(int majorGridColor) { setTickWidth(majorGridColor, -1); }

    public void setTickColor(int majorTickColor, int minorTickColor)
    {
        painter.setTickColors(majorTickColor, minorTickColor);
    }

    public void setTickColor(int majorTickColor) { setTickColor(majorTickColor, -1); }

    public void setWidth(int lineWidth)
    {
        painter.setLineWidth(lineWidth);
    }

    /**
     * Sets the pixel length used by every position conversion and by the tick density
     * calculations.
     */
    public void setLength(int axisLength)
    {
    	length = axisLength;
    }

    //
    // The following functions are friend functions that typically can only be used by
    // the container instead of end user.
    //

    public void setOffset(int deltaX, int deltaY)
    {
        painter.setOffset(deltaX, deltaY);
    }

    void setPosition(int x, int y)
    {
        setPositionWithFlag(x, y, 0);
    }

    void setPositionWithFlag(int x, int y, int flags)
    {
        painter.setOrigin(x, y, flags);
    }

    void setDirection(int align)
    {
        painter.setDirection(align);
    }

    int getDirection()
    {
        return painter.getDirection();
    }

    boolean isHorizontalLabels()
    {
        return painter.isHorizontalDirection();
    }

    void setLabelPadding(int padTop, int padBottom)
    {
        painter.setFixedRange(padTop, padBottom);
    }

    public void setAngle(double textAngle)
    {
        painter.setAngle(textAngle);
    }

    /**
     * Example: length 300, top margin 20, bottom margin 10 puts position 0 at pixel 10 and
     * position 1 at pixel 290.
     */
    public void setMargin(int topMargin, int bottomMargin)
    {
        marginStart = topMargin;
        marginEnd = bottomMargin;
    }

    public void setMargin(int topMargin)
    { setMargin(topMargin, 0); }

    public void setTopMargin(int topMargin)
    { setMargin(topMargin); }

    /**
     * Chooses mode 1 or 0; only mode 1 adds the half-unit indent in the conversions and in
     * isInRange.
     */
    public void setIndent(boolean indent)
    {
        indentMode = indent ? 1 : 0;
    }

    int getIndent() { return indentMode; }

    /**
     * Magnitudes from 1e194 to 1e206 are read in tick-step units; see getTickOffsetScaled.
     */
    public void setTickOffset(double tickOffset)
    {
        this.tickOffset = tickOffset;
    }

    /**
     * A tick-synced axis uses the other axis's scaled offset times syncScale. Otherwise, with
     * tickStep 20, an offset of 0.5e200 gives 10 and a plain 0.5 stays 0.5.
     */
    double getTickOffsetScaled()
    {
        if ((syncedAxis != null) && isTicksSynced())
        {
            // Reached only when the sync chain loops back here; 0 ends the recursion.
            if (inSync)
                return 0;
            else
            {
                inSync = true;
                double synedTickOffset = syncedAxis.getTickOffsetScaled();
                inSync = false;
                return synedTickOffset * syncScale;
            }
        }
        else
        {
            // Offsets near 1e200 are given in units of the tick step.
            return isSafeMagnitude(tickOffset) ? (tickOffset / 1e200 * tickStep) : tickOffset;
        }
    }

    public void setLabelOffset(double labelOffset)
    {
        this.labelOffset = labelOffset;
    }

    /**
     * Same rules as getTickOffsetScaled, applied to labelOffset.
     */
    double getLabelOffsetScaled()
    {
        if ((syncedAxis != null) && isTicksSynced())
        {
            if (inSync)
                return 0;
            else
            {
                inSync = true;
                double synedLabelOffset = syncedAxis.getLabelOffsetScaled();
                inSync = false;
                return synedLabelOffset * syncScale;
            }
        }
        else
        {
            // Offsets near 1e200 are given in units of the tick step.
            return isSafeMagnitude(labelOffset) ? (labelOffset / 1e200 * tickStep) : labelOffset;
        }
    }

    //
    // Auto-scaling properties
    //
    public void setAutoScale(double topMargin, double bottomMargin, double zeroAffinity)
    {
        // Type 1 makes updateAutoScale recompute the range. The shorter overloads use 0.1 for each
        // missing extension and 0.8 zero affinity; the one-argument form sets only the top
        // extension.
        scaler.setExtensions(topMargin, bottomMargin, zeroAffinity);
        scaleType = 1;
    }

    public void setAutoScale(double topExtension, double bottomExtension)
    {
        setAutoScale(topExtension, bottomExtension, 0.8);
    }

    public void setAutoScale(double extension)
    {
        setAutoScale(extension, 0.1, 0.8);
    }

    public void setAutoScale()
    {
        setAutoScale(0.1, 0.1, 0.8);
    }

    public void setRounding(boolean roundMin, boolean roundMax)
    {
        scaler.setRounding(roundMin, roundMax);
    }

    void setScalerParams(double topMargin, double bottomMargin, double zeroAffinity)
    {
        scaler.setScaleParams(topMargin, bottomMargin, zeroAffinity);
    }

    void setLabelsEnabled(boolean enabled)
    {
        painter.setSuppressed(enabled);
    }

    /**
     * True when the painter has content or any label or tick key exists, including keys outside
     * the range.
     */
    boolean hasLabels()
    {
        return (painter.hasContent()) || (labels.size() > 0);
    }

    /**
     * Spacings in pixels; -1 restores the fallbacks described at the fields.
     */
    public void setTickDensity(int majorTickSpacing, int minorTickSpacing)
    {
        majorTickDensity = majorTickSpacing;
        minorTickDensity = minorTickSpacing;
    }

    public void setTickDensity(int majorTickSpacing)
    { setTickDensity(majorTickSpacing, -1); }

    /**
     * Returns a pixel spacing that is used as a divisor in both density calculations.
     */
    int getTickCount()
    {
        return (majorTickDensity > 0) ? majorTickDensity : painter.getLabelGap();
    }

    int getMinorTickDensity()
    {
        return minorTickDensity;
    }

    public void setMinTickInc(double minorTickInc)
    {
        scaler.setMinTickInc(minorTickInc);
    }

    /**
     * Sets the flag directly, unlike setRangeBounds, which toggles it.
     */
    public void setReverse(boolean reverse) { this.reverse = reverse; }

    public void setReverse() { setReverse(true); }

    // Tells if the axis scale is reversed
    boolean isReversed() { return reverse; }

    /**
     * With an ascending range, reverse swaps the ends returned by getMinValue and getMaxValue, so
     * this becomes true; a negative syncScale has the same effect.
     */
    boolean isDescending() { return getMinValue() > getMaxValue(); }

    /**
     * Walks the labels in ascending key order and keeps every freq-th one, counted from
     * labelOffset, unchanged. Each other label gets flag 5 if it falls on the majorTickStep
     * pattern counted from labelOffset2, otherwise flag 6. Example: freq 3, offset 0,
     * majorTickStep 0 leaves indices 0, 3, 6 alone and gives all others flag 6.
     */
    public void setLabelStep(int freq, int majorTickStep, int labelOffset, int labelOffset2)
    {
        // -2147483647 is the overloads' marker for "use labelOffset".
        if (labelOffset2 == -2147483647)
            labelOffset2 = labelOffset;

        // A frequency below 1 is treated as 1, which leaves every label unchanged.
        int labelFreq = Math.max(1, freq);
        int labelOffsetAdj = MathUtil.mod(labelOffset, labelFreq);
        if (majorTickStep > 0)
        {
            // A negative second offset takes the reduced first offset before being reduced against
            // majorTickStep.
            if (labelOffset2 < 0)
                labelOffset2 = labelOffsetAdj;
            labelOffset2 = labelOffset2 % majorTickStep;
        }

        // j counts every label in key order, including those out of range.
        int j = -1;
        for (Iterator i = labels.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry kv = (Map.Entry)i.next();
            ++j;

            if ((j - labelOffsetAdj) % labelFreq == 0)
                continue;
            int tickType = ((majorTickStep > 0) && ((j - labelOffset2) % majorTickStep == 0)) ? 5 : 6;

            ((AxisLabel)kv.getValue()).addFlags(tickType);
        }
    }

    /**
     * The second argument is passed on as majorTickStep.
     */
    public void setLabelStep(int freq, int labels, int labelOffset)
    { setLabelStep(freq, labels, labelOffset, -2147483647); }

    public void setLabelStep(int freq, int labels)
    { setLabelStep(freq, labels, 0, -2147483647); }

    public void setLabelStep(int freq)
    { setLabelStep(freq, 0, 0, -2147483647); }

    /**
     * Keys are label indices: three labels give range 0..2 and keys 0, 1, 2. Existing labels at
     * other keys are not cleared, and an empty string removes its key. When filtering leaves
     * nothing, the range and labels stay as they were and only the label box is returned.
     */
    public TextBox setLabels(String[] labels)
    {
        // Filter the labels. If there are remaining labels, use them as the key of the labels.
        String[] filteredLabels = chart.filterData(labels);
        if ((filteredLabels != null) && (filteredLabels.length > 0))
        {
            setFixedRange(0, filteredLabels.length - 1);
            for(int i = 0; i < filteredLabels.length; ++i)
                putLabelText(i, filteredLabels[i]);
        }
        return painter.getLabelBox();
    }

    /**
     * Keys are indices and label values come from the array, with tick type 0. A NoValue entry
     * removes its key, so no label comes back and no formatting is done. A given format is applied
     * now through formatTickText.
     */
    public TextBox setLabels(double[] values, String format)
    {
        double[] filteredValues = chart.filterData(values);
        if ((filteredValues != null) && (filteredValues.length > 0))
        {
            // The label indices form the axis range.
            setFixedRange(0, filteredValues.length - 1);

            // Add each value as a label, formatted if a format is given
            for(int i = 0; i < filteredValues.length; ++i)
            {
                AxisLabel label = putLabelValue(i, filteredValues[i], 0);
                if ((label != null) && !MathUtil.isEmpty(format))
                    label.parseText(formatTickText(filteredValues[i], format));
            }
        }
        return painter.getLabelBox();
    }

    public TextBox setLabels(double[] values)
    { return setLabels(values, null); }

    public TextBox setLabels2(double[] values, String formatter)
    { return setLabels(values, formatter); }

    public TextBox setLabels2(double[] values)
    { return setLabels(values); }

    /**
     * Dates are converted by Chart.CTime and then handled like numeric label values.
     */
    public void setLabels(Date[] dates, String formatter)
    { setLabels(Chart.CTime(dates), formatter); }

    public void setLabels(Date[] dates)
    { setLabels(dates, null); }

    public void setLabels2(Date[] dates, String formatter)
    { setLabels(dates, formatter); }

    public void setLabels2(Date[] dates)
    { setLabels(dates); }

    /**
     * Builds a table with one cell per visible label and returns it. It turns indent on and sets
     * tick offset 0.5 before running updateLabels, so the texts and range checks reflect those
     * settings. Horizontal labels give one column of rows; otherwise one row of columns.
     */
    public CDMLTable makeLabelTable()
    {
        // Put the labels at the side of the table
        setIndent(true);
        setTickOffset(0.5);

        // Update labels so we can use them
        updateLabels();

        // The count pass runs first so the table is created with exactly as many cells as labels
        // filled in below.
        double[] tickValues = getTicks();
        int count = 0;
        for(int i = 0; i < tickValues.length; ++i)
        {
            if (null != getVisibleLabel(tickValues[i]))
                ++count;
        }

        if (isHorizontalLabels())
        {
            labelTable = new CDMLTable(drawArea, 1, count);

            // Put all labels in one column
            labelTable.getColStyle(0).setText("*!0");
            int labelIndex = 0;

            // if the axis scale is reversed we need to reorder the positions with the text
            for(int i = 0; i < tickValues.length; ++i)
            {
                // Rows run from the last tick to the first unless the axis is descending, in which
                // case they run from the first.
                double tickValue = tickValues[isDescending() ? i : tickValues.length - i - 1];

                AxisLabel labelObj = getVisibleLabel(tickValue);
                if (null != labelObj)
                {
                    labelTable.setText(0, labelIndex, labelObj.getText());
                    labelTable.getRowStyle(labelIndex++).setText("*!" + MathUtil.formatNumber(tickValue));
                }
            }
        }
        else
        {
            // Here the order is the reverse of the horizontal case: first to last unless the axis
            // is descending.
            labelTable = new CDMLTable(drawArea, count, 1);

            // Put all labels in one row
            labelTable.getRowStyle(0).setText("*!0");
            int labelIndex = 0;

            // if the axis scale is reversed we need to reorder the positions with the text
            for(int i = 0; i < tickValues.length; ++i)
            {
                double tickValue = tickValues[isDescending() ? tickValues.length - i - 1 : i];

                AxisLabel labelObj = getVisibleLabel(tickValue);
                if (null != labelObj)
                {
                    labelTable.setText(labelIndex, 0, labelObj.getText());
                    labelTable.getColStyle(labelIndex++).setText("*!" + MathUtil.formatNumber(tickValue));
                }
            }
        }

        return labelTable;
    }

    /**
     * Returns null for a tick outside the range after adding labelOffset, for a missing label, a
     * label with flag 4, or one with empty text.
     */
    private AxisLabel getVisibleLabel(double tickValue)
    {
        if (!isInRange(tickValue + labelOffset))
            return null;

        AxisLabel labelObj = getLabelAt(tickValue);
        if ((null == labelObj) || labelObj.hasFlag(4) || MathUtil.isEmpty(labelObj.getText()))
            return null;
        return labelObj;
    }

    public CDMLTable getLabelTable()
    {
        return labelTable;
    }

    //
    // The following methods selects the way the ticks and labels are produced.
    //

    void setFixedRange(double minLimit, double maxLimit)
    {
        // boundary and label position are fixed.
        range.setLinear(minLimit, maxLimit);
        // Type 2 keeps updateAutoScale from replacing this range; existing labels are untouched.
        scaleType = 2;
    }

    /**
     * Only the mode and an optional format are set here; the range and ticks come later from
     * computeAutoTicks.
     */
    public void setLinearScale(String formatter)
    {
        scaler.setMode(1);
        if (!MathUtil.isEmpty(formatter))
            setLabelFormat(formatter);
    }

    public void setLinearScale()
    { setLinearScale(null); }

    public void setLinearScale3(String formatter)
    { setLinearScale(formatter); }

    public void setLinearScale3()
    { setLinearScale(); }

    /**
     * Clears all labels, then spaces the given labels evenly across the range. Example: 0..100
     * with 5 labels puts them at 0, 25, 50, 75 and 100; a single label lands on minValue because
     * the divisor is at least 1.
     */
    public void setLinearScale(double minValue, double maxValue, String[] labels)
    {
        range.setLinear(minValue, maxValue);
        scaleType = 3;
        clearLabels();
        if (labels != null)
        {
            double majorStep = (maxValue - minValue) / Math.max(1, labels.length - 1);
            for (int i = 0; i < labels.length; i++)
            {
                double Value = minValue + majorStep * i;
                putLabelText(Value, labels[i]);
            }
        }
    }

    public void setLinearScale2(double minValue, double maxValue, String[] labels)
    { setLinearScale(minValue, maxValue, labels); }

    /**
     * An open end or a zero major increment falls back to auto scaling around the given limits.
     * Otherwise the range is fixed and ticks are generated from minValue with the given
     * increments.
     */
    public void setLinearScale(double minValue, double maxValue, double majorTickInc, double minorTickInc)
    {
        if ((minValue == Chart.NoValue) || (maxValue == Chart.NoValue) || (majorTickInc == 0))
        {
            setRangeBounds(minValue, maxValue);
            scaleType = 1;
            scaler.setMode(1);
            // With one limit given, the extension on that side is 0, the other side stays open,
            // and zero affinity is 0 only when the given limit is on the zero side (min >= 0 or
            // max <= 0). With both limits given, all extensions are 0 so the range stays exact.
            if ((minValue == Chart.NoValue) || (maxValue == Chart.NoValue))
            {
                if (minValue != Chart.NoValue)
                    scaler.setExtensions(Chart.NoValue, 0, (minValue >= 0) ? 0 : Chart.NoValue);
                else if (maxValue != Chart.NoValue)
                    scaler.setExtensions(0, Chart.NoValue, (maxValue <= 0) ? 0 : Chart.NoValue);
            }
            else
                scaler.setExtensions(0, 0, 0);
            return;
        }

        // Allow reverses the start and end values
        range.setLinear(minValue, maxValue);
        // A NoValue major increment stops here: range fixed, no ticks added.
        scaleType = 3;

        // Create ticks to use
        if (majorTickInc != Chart.NoValue)
        {
            // By default place the first tick exactly on the end value
            double startTick = scaler.checkRounding(true, true) ? minValue : minValue - minValue % majorTickInc;

            // If generateTicks returns false, the range stays set but no ticks are added.
            LinearTickGenerator tickGen = new LinearTickGenerator();

            // Ensure we have a valid tick
            if (tickGen.generateTicks(minValue, maxValue, startTick, majorTickInc, minorTickInc))
                addTicks(tickGen.getMajorTicks(), tickGen.getMinorTicks());
        }
    }

    public void setLinearScale(double minValue, double maxValue, double majorTickInc)
    { setLinearScale(minValue, maxValue, majorTickInc, 0); }

    public void setLinearScale(double minValue, double maxValue)
    { setLinearScale(minValue, maxValue, 0, 0); }


    public void setLogScale(String formatter)
    {
        scaler.setMode(3);
        if (!MathUtil.isEmpty(formatter))
            setLabelFormat(formatter);
    }

    public void setLogScale()
    { setLogScale(null); }

    public void setLogScale3(String formatter)
    { setLogScale(formatter); }

    public void setLogScale3()
    { setLogScale(); }

    /**
     * Returns without changing anything when a limit is zero or the limits have different signs.
     * Labels are spaced geometrically: 1..1000 with 4 labels puts them at about 1, 10, 100 and
     * 1000.
     */
    public void setLogScale(double minValue, double maxValue, String[] labels)
    {
        if (minValue * maxValue <= 0)
            return;
        range.setLog(minValue, maxValue);
        scaleType = 4;
        clearLabels();
        if (labels != null)
        {
            double majorStep = Math.log(maxValue / minValue) / Math.max(1, labels.length - 1);
            for (int i = 0; i < labels.length; i++)
            {
                double expValue = minValue * Math.exp(majorStep * i);
                putLabelText(expValue, labels[i]);
            }
        }
    }

    public void setLogScale2(double minValue, double maxValue, String[] labels)
    { setLogScale(minValue, maxValue, labels); }

    public void setLogScale(double minValue, double maxValue, double majorTickInc, double minorTickInc)
    {
        // The auto fallback sets extension 0 for each given limit and NoValue for each open one,
        // with zero affinity 0.
        if ((minValue == Chart.NoValue) || (maxValue == Chart.NoValue) || (majorTickInc == 0))
        {
            setRangeBounds(minValue, maxValue);
            scaleType = 1;
            scaler.setMode(3);
            scaler.setExtensions((maxValue == Chart.NoValue) ? Chart.NoValue : 0, (minValue == Chart.NoValue) ? Chart.NoValue : 0, 0);
            return;
        }

        // Checked only after the auto fallback, because there a limit may be NoValue.
        if (minValue * maxValue <= 0)
            return;

        // Both limits have the same sign here.
        range.setLog(minValue, maxValue);
        scaleType = 4;

        // Start of the first tick in log10 units, before alignment.
        double endTick;

        // Create ticks to use
        if ((majorTickInc > 0) && (majorTickInc != Chart.NoValue))
        {
            // Work with positive values if both limits are negative
            boolean negated = (minValue < 0) && (maxValue < 0);
            // Both limits negative: ticks are computed on the absolute values and negated again at
            // the end.
            if (negated)
            {
                minValue = -minValue;
                maxValue = -maxValue;
            }

            // Convert the tick increments to log scale
            if (minorTickInc < 0)
                minorTickInc = 0;
            else if ((minorTickInc != Chart.LogTick) && (minorTickInc != Chart.LinearTick))
                minorTickInc = MathOps.log10(minorTickInc);

            // Numeric increments become decades: an increment of 100 becomes 2, giving ticks 1,
            // 100, 10000. The LogTick and LinearTick markers are kept as they are.
            if ((majorTickInc != Chart.LogTick) && (majorTickInc != Chart.LinearTick))
                majorTickInc = MathOps.log10(majorTickInc);

            // For log reverse axes we need to use decreasing ticks
            if (minValue > maxValue)
            {
                // Only the marker increments are negated so the generator steps downward; numeric
                // increments keep their sign.
                if ((majorTickInc == Chart.LogTick) || (majorTickInc == Chart.LinearTick))
                    majorTickInc = -majorTickInc;

                if ((minorTickInc == Chart.LogTick) || (minorTickInc == Chart.LinearTick))
                    minorTickInc = -minorTickInc;

            }

            // Example: min 35 gives log 1.544, which the marker case floors to 1 (tick 10). With a
            // numeric increment 2 and no rounding, 1.544 - 1.544 % 2 gives 0 (tick 1).
            endTick = MathOps.log10(minValue);
            double absTickInc = Math.abs(majorTickInc);

            if ((absTickInc == Chart.LogTick) || (absTickInc == Chart.LinearTick))
            {
                // if trying to use decade or sub ticks start with the decade below the min
                // value.
                endTick = Math.floor(endTick);
            }
            else
            {
                // Align the first tick to the increment
                if (!scaler.checkRounding(true, true))
                    endTick -= endTick % absTickInc;

            }

            // Ticks are generated in log10 space between the logs of the two limits.
            NiceTickGenerator tickGen = new NiceTickGenerator();

            // Ensure we have a valid tick
            if (tickGen.generateTicks(MathOps.log10(minValue), MathOps.log10(maxValue), endTick, majorTickInc, minorTickInc))
            {
                // Raising the ticks to powers of 10 modifies the arrays returned by the generator
                // in place.
                double[] majorTicks = tickGen.getMajorTicks();
                double[] minorTicks = tickGen.getMinorTicks();

                // Expand the log values from log axis scaling.
                for(int i = 0; i < majorTicks.length; ++i)
                    majorTicks[i] = Math.pow(10, majorTicks[i]);

                for(int i = 0; i < minorTicks.length; ++i)
                    minorTicks[i] = Math.pow(10, minorTicks[i]);

                // If required, negate the ticks.
                if (negated)
                {
                    for(int i = 0; i < majorTicks.length; ++i)
                        majorTicks[i] = -majorTicks[i];

                    for(int i = 0; i < minorTicks.length; ++i)
                        minorTicks[i] = -minorTicks[i];

                }

                // Modify the ticks and label lists.
                addTicks(majorTicks, minorTicks);
            }
        }
    }

    public void setLogScale(double minValue, double maxValue, double majorTickInc)
    { setLogScale(minValue, maxValue, majorTickInc, 0); }

    public void setLogScale(double minValue, double maxValue)
    { setLogScale(minValue, maxValue, 0, 0); }


    public void setDateScale(String formatter)
    {
        scaler.setMode(2);
        if (!MathUtil.isEmpty(formatter))
            setLabelFormat(formatter);
    }

    public void setDateScale()
    { setDateScale(null); }

    public void setDateScale3(String formatter)
    { setDateScale(formatter); }

    public void setDateScale3()
    { setDateScale(); }

    /**
     * Labels are placed exactly as in setLinearScale; only the scale type is then set to the date
     * type.
     */
    public void setDateScale(double beginValue, double endValue, String[] labels)
    {
        // Same as setLinearScale, but marks the scale as a date scale
        setLinearScale(beginValue, endValue, labels);
        scaleType = 5;
    }

    public void setDateScale2(double beginValue, double endValue, String[] labels)
    { setDateScale(beginValue, endValue, labels); }

    public void setDateScale(Date beginValue, Date endValue, String[] labels)
    { setDateScale(Chart.CTime(beginValue), Chart.CTime(endValue), labels); }

    public void setDateScale2(Date beginValue, Date endValue, String[] labels)
    { setDateScale(beginValue, endValue, labels); }

    /**
     * Same shape as the linear version, but the auto fallback keeps the extensions that
     * setRangeBounds set.
     */
    public void setDateScale(double minValue, double maxValue, double majorTickInc, double minorTickInc)
    {
        if ((minValue == Chart.NoValue) || (maxValue == Chart.NoValue) || (majorTickInc == 0))
        {
            setRangeBounds(minValue, maxValue);
            scaleType = 1;
            scaler.setMode(2);
            return;
        }

        // Any ordering of the limits is accepted here.
        range.setLinear(minValue, maxValue);
        scaleType = 5;

        // Create ticks to use
        if (majorTickInc != Chart.NoValue)
        {
            // By default place the first tick exactly on the end value
            double startTick = scaler.checkRounding(true, true) ? minValue : MathOps.truncateToUnit(minValue, majorTickInc);

            // The first tick is aligned with MathOps.truncateToUnit rather than a plain remainder.
            DateTickGenerator tickGen = new DateTickGenerator();

            // Ensure we have a valid tick
            if (tickGen.generateTicks(minValue, maxValue, startTick, majorTickInc, minorTickInc))
                addTicks(tickGen.getMajorTicks(), tickGen.getMinorTicks());
        }
    }

    public void setDateScale(double minValue, double maxValue, double majorTickInc)
    { setDateScale(minValue, maxValue, majorTickInc, 0); }

    public void setDateScale(double minValue, double maxValue)
    { setDateScale(minValue, maxValue, 0, 0); }

    public void setDateScale(Date minValue, Date maxValue, double majorTickInc, double minorTickInc)
    { setDateScale(Chart.CTime(minValue), Chart.CTime(maxValue), majorTickInc, minorTickInc); }

    public void setDateScale(Date minValue, Date maxValue, double majorTickInc)
    { setDateScale(minValue, maxValue, majorTickInc, 0); }

    public void setDateScale(Date minValue, Date maxValue)
    { setDateScale(minValue, maxValue, 0, 0); }

    /**
     * Only a direct self link is cancelled (leaving an auto-scaled axis); longer loops are stopped
     * by inSync. Example: scale 1.8, offset 32 maps a synced value of 100 to 212 here.
     */
    public void syncAxis(Axis syncAxis, double syncScale, double syncOffset)
    {
        // Cyclic synchronization is disallowed. Just cancel it if detected.
        if (syncAxis == this)
            syncAxis = null;

        // Set up a synchronous or async linking with another axis
        this.syncedAxis = syncAxis;
        this.syncScale = syncScale;
        this.syncOffset = syncOffset;
        // Type 6 takes effect in syncTicksFromParent and getEffectiveScaleType.
        scaleType = (syncAxis == null) ? 1 : 6;
    }

    public void syncAxis(Axis syncAxis, double syncScale)
    { syncAxis(syncAxis, syncScale, 0); }

    public void syncAxis(Axis syncAxis)
    { syncAxis(syncAxis, 1, 0); }

    /// <summary>This method copies ticks from another Axis object so that both Axis objects
    /// display exactly the same ticks.
    /// </summary>
    /// <param name="axis">The Axis object to copy from.</param>
    public void copyAxis(Axis axis)
    {
        // Cyclic synchronization is disallowed. Just cancel it if detected.
        if (axis == this)
            axis = null;

        // Set up a synchronous or async linking with another axis
        this.syncedAxis = axis;
        // A copy uses an identity mapping; scale type 7 makes syncTicksFromParent copy the other
        // axis's label objects instead of rebuilding ticks.
        this.syncScale = 1;
        this.syncOffset = 0;
        scaleType = (axis == null) ? 1 : 7;
    }

    // Adds a mark to the axis
    public Mark addMark(double value, int markColor, String label, String font, double fontSize)
    {
        // Marks are stored by the painter, which receives this axis to position them.
        return painter.addMark(drawArea, this, value, markColor, label, font, fontSize);
    }

    // Adds a mark to the axis
    public Mark addMark(double value, int markColor, String label, String font)
    { return addMark(value, markColor, label, font, 8); }

    // Adds a mark to the axis
    public Mark addMark(double value, int markColor, String label)
    { return addMark(value, markColor, label, null, 8); }

    // Adds a mark to the axis
    public Mark addMark(double value, int markColor)
    { return addMark(value, markColor, null, null, 8); }

    Mark getMark(int index)
    { return painter.getMark(index); }

    // Adds a zone to the axis
    public void addZone(double startValue, double endValue, int color)
    {
        painter.addZone(startValue, endValue, color);
    }

    // Converts an axis value to an axis pixel.
    int valueToPixelInt(double value)
    {
        // Rounds to the nearest pixel; the painter and tick lists use this integer form.
        return (int)Math.round(valueToPosition(value));
    }

    /**
     * For an axis synced without fixedScale, the value is mapped back (value - syncOffset) /
     * syncScale and the other axis does the whole conversion: with scale 1.8 and offset 32, 212
     * becomes 100. Otherwise the range gives a fraction along the axis that is flipped, indented
     * and scaled to pixels.
     */
    double valueToPosition(double value)
    {
        if ((syncedAxis != null) && !fixedScale)
        {
            if (inSync)
                return 0;
            else
            {
                inSync = true;
                double p = syncedAxis.valueToPosition((value - syncOffset) / syncScale);
                inSync = false;
                return p;
            }
        }

        double pos = fixedScale ? syncedValueToPosition(value) : range.toPosition(value);

        // If the scale is reversed we need to flip the position
        if (reverse)
            pos = 1 - pos;

        // Order matters: the reverse flip is applied before indenting, and positionToValue undoes
        // these steps in the opposite order.
        if (indentMode == 1)
        {
            double axisRange = Math.abs(getMaxValue() - getMinValue());
            // Indentation adds half a unit at each end; for a range of 4, pos 0 maps to 0.5/5 =
            // 0.1 and pos 1 maps to 4.5/5 = 0.9. An empty range (a single label) gives its one
            // unit the whole axis.
            if (axisRange == 0)
                pos = (reverse ? getMinValue() - value : value - getMinValue()) + 0.5;
            else
                pos = (axisRange * pos + 0.5) / (1 + axisRange);
        }
        // Example: length 300, marginStart 20, marginEnd 10, fraction 0.5 gives 0.5 * 270 + 10 =
        // 145.
        return pos * (length - marginStart - marginEnd) + marginEnd;
    }

    /**
     * Follows the chain to the last axis without a link and uses only that axis's range; each step
     * maps the value back through its own scale and offset.
     */
    private double syncedValueToPosition(double value)
    {
        if (syncedAxis != null)
        {
            if (inSync)
                return 0;
                    else
            {
                inSync = true;
                double p = syncedAxis.syncedValueToPosition((value - syncOffset) / syncScale);
                inSync = false;
                return p;
            }
        }
        else
            return range.toPosition(value);
    }

    // Converts an axis pixel to an axis value.
    double positionToValue(double pos)
    {
        // Mirrors valueToPosition: the other axis converts the pixel, and the result is mapped
        // forward with p * syncScale + syncOffset.
        if ((syncedAxis != null) && !fixedScale)
        {
            if (inSync)
                return 0;
            else
            {
                inSync = true;
                double p = syncedAxis.positionToValue(pos);
                inSync = false;
                return p * syncScale + syncOffset;
            }
        }

        // Pixel 145 with length 300 and margins 20/10 gives (145 - 10) / 270 = 0.5.
        pos = (pos - marginEnd) / (length - marginStart - marginEnd);
        if (indentMode == 1)
        {
            double axisRange = Math.abs(getMaxValue() - getMinValue());
            // Zero-width range: inverts the single-label case of valueToPosition, so a fraction of
            // 0.5 returns the minimum itself.
            if (axisRange == 0)
                return getMinValue() + (reverse ? 0.5 - pos : pos - 0.5);
            // Undoes the indent: with range 4, fraction 0.1 gives (0.5 - 0.5) / 4 = 0.
            pos = (pos * (1 + axisRange) - 0.5) / axisRange;
        }

        // If the scale is reversed we need to flip the position
        if (reverse)
            pos = 1 - pos;

        return fixedScale ? syncedPositionToValue(pos) : range.toValue(pos);
    }

    /**
     * Walks the chain like syncedValueToPosition, applying each link's scale and offset on the way
     * back.
     */
    private double syncedPositionToValue(double pos)
    {
        if (syncedAxis != null)
        {
            if (inSync)
                return 0;
            else
            {
                inSync = true;
                double p = syncedAxis.syncedPositionToValue(pos);
                inSync = false;
                return p * syncScale + syncOffset;
            }
        }
        else
            return range.toValue(pos);
    }

    // Returns the thickness of the axis on the side given by its alignment
    public int getThickness()
    {
        // The bounds come from a layout pass without a draw area. Directions 2, 4, 6 and 8 take
        // the bottom, negated left, right and negated top of those bounds, clamped at 0; any other
        // direction gives 0.
        Bounds b = getTextBounds();
        switch (painter.getDirection())
        {
        case 2:
            return Math.max(0, b.bottom);

        case 4:
            return Math.max(0, -b.left);

        case 6:
            return Math.max(0, b.right);

        case 8:
            return Math.max(0, -b.top);

        default:
            return 0;
        }
    }

    int getTitleSize()
    {
        return painter.getLineWidth();
    }

    int getLength()
    { return length; }

    Bounds getTextBounds()
    {
        // Passes null where drawLabels passes the draw area.
        return painter.computeAxisLayout(this, null);
    }

    int getOriginX()
    {
        return painter.getAbsoluteX();
    }

    int getOriginY()
    {
        return painter.getAbsoluteY();
    }

    public int getX()
    { return getOriginX(); }

    public int getY()
    { return getOriginY(); }

    public int getAlignment()
    {
        return painter.getDirection();
    }

    // Gets the minimum limit of the axis
    public double getMinValue()
    {
        // The range bounds are swapped if the scale is reversed.
        if (syncedAxis != null)
        {
            // A synced axis maps the other axis's minimum through scale and offset: synced 0..100
            // with scale 1.8 and offset 32 gives 32..212. A negative scale makes this minimum the
            // larger end.
            if (inSync)
                return 0;
            else
            {
                inSync = true;
                double v = syncedAxis.getMinValue() * syncScale + syncOffset;
                inSync = false;
                return v;
            }
        }
        else
            return reverse ? range.getMax() : range.getMin();
    }

    // Gets the maximum limit of the axis
    public double getMaxValue()
    {
        // The range bounds are swapped if the scale is reversed.
        if (syncedAxis != null)
        {
            if (inSync)
                return 0;
            else
            {
                inSync = true;
                // Same mapping as getMinValue, applied to the other axis's maximum.
                double v = syncedAxis.getMaxValue() * syncScale + syncOffset;
                inSync = false;
                return v;
            }
        }
        else
            return reverse ? range.getMin() : range.getMax();
    }

    // Checks if a value is inside the axis range
    boolean isInRange(double value)
    {
        // Example: range 0..4 with indent accepts -0.5 to 4.5; both branches pass a tolerance of
        // 0.0001 to MathUtil.isBetween.
        if (indentMode == 1)
        {
            // With indentation, half a label position on each side is also in range. A small
            // tolerance is used for the range check.

            return MathUtil.isBetween(Math.min(getMinValue(), getMaxValue()) - 0.5, value,
                Math.max(getMinValue(), getMaxValue()) + 0.5, 0.0001);
        }
        else
            return MathUtil.isBetween(getMinValue(), value, getMaxValue(), 0.0001);
    }

    // Checks if an offset is given in units of 1e200 tick steps
    boolean isSafeMagnitude(double offset)
    {
        // True for magnitudes from 1e194 to 1e206, the band read as tick-step units; 2e200 means
        // two tick steps.
        return MathUtil.isBetween(1e194, Math.abs(offset), 1e206);
    }

    // Gets the origin value of the axis
    double getOriginValue()
    {
        // An origin exists only with indent on and a scaled tick offset of exactly +0.5 or -0.5,
        // as makeLabelTable sets; it is the lower or upper end. Otherwise NoValue, and the tick
        // arrays get no extra slot.
        double offset = getTickOffsetScaled();
        if ((getIndent() == 1) && (offset == 0.5))
            return Math.min(getMaxValue(), getMinValue());
        else if ((getIndent() == 1) && (offset == -0.5))
            return Math.max(getMaxValue(), getMinValue());
        else
            return Chart.NoValue;
    }

    // Gets the scale type of this axis
    int getScaleType()
    { return scaleType; }

    // Gets the scale type of this axis
    int getEffectiveScaleType()
    {
        // A synced axis reports the other axis's type; a loop back to this axis reports 3.
        if (syncedAxis != null)
        {
            // Cyclic references fall back to a linear scale.
            if (inSync)
                return 3;

            inSync = true;
            int scaleType = syncedAxis.getEffectiveScaleType();
            inSync = false;
            return scaleType;
        }

        int scaleType = getScaleType();
        // Auto types report the type their scaler mode will give, using the same mapping as
        // computeAutoTicks.
        if ((scaleType == 0) || (scaleType == 1))
        {
            switch (scaler.getMode())
            {
                case 2:
                    return 5;
                case 3:
                    return 4;
                default:
                    return 3;
            }
        }
        else
            return scaleType;
    }

    // Checks if current scale is log scale
    boolean isLog()
    { return getEffectiveScaleType() == 4; }

    // Gets tick values in an array of double
    public double[] getTicks()
    {
        return getTickValues(false);
    }

    /**
     * Keys come out in ascending order because labels is a TreeMap. With includeHidden every key
     * is returned; otherwise a key must be in range and its label must not have both flags 2 and
     * 4.
     */
    double[] getTickValues(boolean includeHidden)
    {
        double[] ticks = new double[labels.size()];
        int pos = 0;
        for (Iterator i = labels.entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry kv = (Map.Entry)i.next();
            double keyAsDouble = ((Double)kv.getKey()).doubleValue();
            AxisLabel value = (AxisLabel)kv.getValue();
            if (includeHidden || (isInRange(keyAsDouble) && (!value.hasFlag(2) || !value.hasFlag(4))))
                ticks[pos++] = keyAsDouble;
        }

        // The array is shrunk only when some keys were skipped.
        if (pos == ticks.length)
            return ticks;

        double[] shrinkedTicks = new double[pos];
        System.arraycopy(ticks, 0, shrinkedTicks, 0, pos);
        return shrinkedTicks;
    }

    /**
     * Returns tick pixels in key order, skipping labels with flag 2 and ticks whose shifted value
     * falls outside the range. A label with flag 1 is left out, or with getLabelExistsFlag
     * included with bit 31 set, which makes the int negative while the low 31 bits still hold the
     * pixel.
     */
    int[] getTickPixels(boolean getLabelExistsFlag)
    {
        double originVal = getOriginValue();
        // One spare slot for the extra origin tick.
        int[] ticks = new int[labels.size() + ((originVal != Chart.NoValue) ? 1 : 0)];
        int pos = 0;
        for (Iterator i = labels.entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry kv = (Map.Entry)i.next();
            AxisLabel value = (AxisLabel)kv.getValue();
            if (value.hasFlag(2))
                continue;

            double keyAsDouble = ((Double)kv.getKey()).doubleValue();
            // The origin key gets one extra tick at originVal - tickOffset, placed before its own
            // tick for a positive offset and after it for a negative one. With origin 0 and offset
            // 0.5 this gives pixels for -0.5 and then 0.5.
            if (keyAsDouble == originVal)
            {
                if (tickOffset > 0)
                    ticks[pos++] = valueToPixelInt(originVal - tickOffset);
            }

            if (isInRange(keyAsDouble + tickOffset))
            {
                int tickPixel = valueToPixelInt(keyAsDouble + tickOffset);
                if (!value.hasFlag(1))
                    ticks[pos++] = tickPixel;
                else if (getLabelExistsFlag)
                    ticks[pos++] = tickPixel | 0x80000000;
            }

            if (keyAsDouble == originVal)
            {
                if (tickOffset < 0)
                    ticks[pos++] = valueToPixelInt(originVal - tickOffset);
            }
        }

        if (pos == ticks.length)
            return ticks;

        int[] shrinkedTicks = new int[pos];
        System.arraycopy(ticks, 0, shrinkedTicks, 0, pos);
        return shrinkedTicks;
    }

    Object[] getTickValuesAndFlags()
    {
        // Same walk as getTickPixels, but returns values rather than pixels, in two parallel
        // arrays: ticks and their flag-1 markers. The extra origin tick is always marked false.
        double originVal = getOriginValue();
        double[] ticks = new double[labels.size() + ((originVal != Chart.NoValue) ? 1 : 0)];
        boolean[] flags = new boolean[ticks.length];
        int pos = 0;
        for (Iterator i = labels.entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry kv = (Map.Entry)i.next();
            AxisLabel value = (AxisLabel)kv.getValue();
            if (value.hasFlag(2))
                continue;

            double keyAsDouble = ((Double)kv.getKey()).doubleValue();
            if (keyAsDouble == originVal)
            {
                if (tickOffset > 0)
                {
                    ticks[pos] = originVal - tickOffset;
                    flags[pos++] = false;
                }
            }

            if (isInRange(keyAsDouble + tickOffset))
            {
                ticks[pos] = keyAsDouble + tickOffset;
                flags[pos++] = value.hasFlag(1);
            }

            if (keyAsDouble == originVal)
            {
                if (tickOffset < 0)
                {
                    ticks[pos] = originVal - tickOffset;
                    flags[pos++] = false;
                }
            }
        }

        if (pos == ticks.length)
            return new Object[] {ticks, flags};

        double[] shrinkedTicks = new double[pos];
        System.arraycopy(ticks, 0, shrinkedTicks, 0, pos);
        boolean[] shrinkedFlags = new boolean[pos];
        System.arraycopy(flags, 0, shrinkedFlags, 0, pos);
        return new Object[] {shrinkedTicks, shrinkedFlags};
    }

    /**
     * Collects labels that updateLabels should format: in range, without flags 4 or 16, and with a
     * value; text-only labels from setLabels(String[]) are therefore never reformatted.
     */
    private Vector getVisibleLabels() {
        Vector visibleLabels = new Vector();
        for (Iterator i = labels.entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry kv = (Map.Entry)i.next();
            double keyAsDouble = ((Double)kv.getKey()).doubleValue();
            AxisLabel value = (AxisLabel)kv.getValue();
            if (isInRange(keyAsDouble) && !value.hasFlag(4) &&
                !value.hasFlag(16) && (value.getValue() != Chart.NoValue))
                visibleLabels.addElement(value);
        }
        return visibleLabels;
    }

    /**
     * An entry is removed only when all three hold: no value, empty text and flag 2; otherwise the
     * label replaces any existing one at the key. Keys are boxed Doubles compared with
     * Double.compareTo, so 0.0 and -0.0 are different keys.
     */
    private AxisLabel putLabel(double key, AxisLabel value)
    {
        boolean noTick = MathUtil.isEmpty(value.getText());
        if ((value.getValue() == Chart.NoValue) && noTick && value.hasFlag(2))
        {
            labels.remove(new Double(key));
            return null;
        }
        else
        {
            labels.put(new Double(key), value);
            return value;
        }
    }

    /**
     * A NoValue value deletes the key instead of storing a label.
     */
    private AxisLabel putLabelValue(double key, double value, int tickType)
    {
        if (value == Chart.NoValue)
        {
            labels.remove(new Double(key));
            return null;
        }
        else
            return putLabel(key, new AxisLabel(value, tickType));
    }

    /**
     * Empty text deletes the key; otherwise the label has no value and tick type 0, and its text
     * is parsed once here.
     */
    private AxisLabel putLabelText(double key, String text)
    {
        if (MathUtil.isEmpty(text))
        {
            labels.remove(new Double(key));
            return null;
        }
        else
        {
            AxisLabel labelObj = new AxisLabel(Chart.NoValue, 0);
            labelObj.parseText(text);
            return putLabel(key, labelObj);
        }
    }

    // Gets the label at a given axis value
    public String getLabel(double value)
    {
        // Null when no label sits at exactly this key.
        AxisLabel labelObj = getLabelAt(value);
        return (labelObj == null) ? null : labelObj.getText();
    }

    // Adds a major tick and its label to the axis
    public void addLabel(double value, String label)
    { putLabelText(value, label); }

    // Produces and returns an imagemap for the axis ticks and labels.
    public String getHTMLImageMap(String url, String target, String hoverText, int sensitivePaddingX, int sensitivePaddingY)
    {
        return painter.getHTMLImageMap(this, url, target, hoverText, sensitivePaddingX, sensitivePaddingY);
    }

    public String getHTMLImageMap(String url, String target, String hoverText)
    { return getHTMLImageMap(url, target, hoverText, 0, 0); }

    public String getHTMLImageMap(String url, String target)
    { return getHTMLImageMap(url, target, null, 0, 0); }

    public String getHTMLImageMap(String url)
    { return getHTMLImageMap(url, null, null, 0, 0); }

    public String getAxisImageMap(int sensitiveRectLeft, int sensitiveRectTop, String url, String target, String hoverText, int sensitivePaddingX, int sensitivePaddingY)
    {
        return painter.getAxisImageMap(this, sensitiveRectLeft, sensitiveRectTop, url, target, hoverText, sensitivePaddingX, sensitivePaddingY);
    }

    public String getAxisImageMap(int sensitiveRectLeft, int sensitiveRectTop, String url, String target, String hoverText)
    { return getAxisImageMap(sensitiveRectLeft, sensitiveRectTop, url, target, hoverText, 0, 0); }

    public String getAxisImageMap(int sensitiveRectLeft, int sensitiveRectTop, String url, String target)
    { return getAxisImageMap(sensitiveRectLeft, sensitiveRectTop, url, target, null, 0, 0); }

    public String getAxisImageMap(int sensitiveRectLeft, int sensitiveRectTop, String url)
    { return getAxisImageMap(sensitiveRectLeft, sensitiveRectTop, url, null, null, 0, 0); }

    // Writes the axis attributes to the output.
    void writeAttributes(XmlWriter out)
    {
        // output start of element
        out.startObject();

        // Output the axis attributes.
        int axisAlignment = painter.getDirection();
        // Direction 8 or 2 makes minC and maxC X coordinates (origin X plus position); any other
        // direction gives Y coordinates (origin Y minus position).
        boolean vAxis = (axisAlignment == 8) || (axisAlignment == 2);

        out.put("x", painter.getAbsoluteX()).put("y", painter.getAbsoluteY()).put("l",
            getLength()).put("dir", axisAlignment).put("th", getThickness()).put("st",
            getEffectiveScaleType()).put("minV", getMinValue()).put("maxV", getMaxValue()).put(
            "minC", (int)MathUtil.round(vAxis ? (painter.getAbsoluteX() +
            valueToPosition(getMinValue())) : (painter.getAbsoluteY() - valueToPosition(
            getMinValue())))).put("maxC", (int)MathUtil.round(vAxis ? (painter.getAbsoluteX()
            + valueToPosition(getMaxValue())) : (painter.getAbsoluteY() -
            valueToPosition(getMaxValue()))));

        // Output the labels.
        out.key("labels").startObject();

        // Each label is written under its numeric key as an array of [text, value].
        for (Iterator i = labels.entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry kv = (Map.Entry)i.next();
            AxisLabel label = (AxisLabel)kv.getValue();
            out.keyNumber(((Double)kv.getKey()).doubleValue()).startArray().value(label.getText()).value(label.getValue())
                .endArray();
        }

        // Closing the labels element
        out.endObject();

        // Closing the axis element
        out.endObject();
    }

    /**
     * Exact key lookup: a computed 0.30000000000000004 does not find a label stored at 0.3.
     */
    AxisLabel getLabelAt(double value)
    { return (AxisLabel)labels.get(new Double(value)); }

    private void clearLabels()
    {
        labels.clear();
    }

    // Formats a tick value using the given format string.
    private String formatTickText(double value, String formatString)
    {
        // NoValue gives no label; negative NoValue is shown as "-".
        if (value == Chart.NoValue)
            return null;
        // Checked before any formatting, so these two values never reach the formatter.
        if (value == -Chart.NoValue)
            return "-";

        // The format string "@" is the same as if no format string is given.
        boolean useDefaultFormat = (formatString != null) && formatString.equals("@");

        // "@", an empty format and "{value}" all use the formatter's default output; only "@" is
        // passed on, the other two pass null.
        if (useDefaultFormat || MathUtil.isEmpty(formatString) || formatString.equals(
            "{value}"))
        {
            // Example: -5 formatted as "-5" is returned as "\-5".
            String ret = formatter.format(useDefaultFormat ? "@" : null, value);

            // Labels starting with a '-' sign get a '\' prefix.
            return (ret.charAt(0) != '-') ? ret : "\\" + ret;
        }
        else
        {
            // Expand the {value} and {tickInc} fields.
            tokenizer.setTemplate(formatString, 4);
            String tag;

            // Each tag found is replaced by the value or the tick step formatted with the tag's
            // argument, as in "{value|mm/yyyy}"; other tags are left for substitute to handle.
            while ((tag = tokenizer.parseTag()) != null)
            {
                String arg = tokenizer.getValue();
                if (tag.equals("value"))
                    tokenizer.setTagEnd(formatter.format(arg, value));
                else if (tag.equals("tickInc"))
                    tokenizer.setTagEnd(formatter.format(arg, tickStep));
            }

            // Do the substitution
            String ret = tokenizer.substitute(formatter);

            // Special prefix to indicate that the label starts with a "-" sign, unless the
            // format string itself starts with it.
            return (ret.length() <= 0) || (ret.charAt(0) != '-') || (formatString.charAt(0) == '-') ? ret : "\\" + ret;
        }
    }

    // Other internal methods

    // Expands a template with the value and label of the given axis position.
    String formatTemplate(String templateString, double value, int valueIndex)
    {
        // Tokenize and process the string to use
        tokenizer.setTemplate(templateString, valueIndex);
        String tag;

        // value and label are filled here; any other tag is handed to the chart with the value
        // rounded to an int as its index.
        while ((tag = tokenizer.parseTag()) != null)
        {
            String arg = tokenizer.getValue();
            if (tag.equals("value"))
                tokenizer.setTagEnd(formatter.format(arg, value));
            else if (tag.equals("label"))
                tokenizer.setTagEnd(formatLabel(arg, value));
            else
                chart.addExtraFieldFromTemplate(tokenizer, formatter, 0, (int)
                    MathUtil.round(value), tag);
        }

        // Do the substitution
        return tokenizer.substitute(formatter);
    }

    /**
     * Returns null when no label exists at the exact value.
     */
    String formatLabel(String formatString, double value)
    {
        AxisLabel labelObj = getLabelAt(value);
        if (labelObj == null)
            return null;

        String ret;
        // With no format, stored text wins; an empty text falls back to the value, formatted as a
        // date (date only for multiples of 86400) when it passes StringUtil.inJulianRange,
        // otherwise with the formatter default.
        if (MathUtil.isEmpty(formatString))
        {
            ret = labelObj.getText();
            if (MathUtil.isEmpty(ret))
            {
                double labelValue = labelObj.getValue();
                if (labelValue != Chart.NoValue)
                {
                    // Use a date format for date values.
                    if (StringUtil.inJulianRange(labelValue))
                    {
                        ret = formatter.format((labelValue % 86400 == 0) ? "mmm dd, yyyy"
                            : "mmm dd, yyyy hh:nn:ss", labelValue);
                    }
                    else
                        ret = formatter.format(null, labelValue);
                }
            }
        }
        else
        {
            // With a format, the value is formatted; a label without a value returns its text
            // unformatted.
            double labelValue = labelObj.getValue();
            if (labelValue != Chart.NoValue)
                ret = formatter.format(formatString, labelValue);
            else
                ret = labelObj.getText();
        }

        return ret;
    }

    // Internal function to check if a given value is a multiple of the specified increment value.

    private boolean isTickAligned(double tick, double inc)
    {
        // A NoValue tick never makes the set unaligned.
        if (tick == Chart.NoValue)
            return true;

        // This increment is handled as a month: aligned means day 1 of a month and a whole
        // multiple of 86400.
        if (inc == 2.592E06)
        {
            // Months have variable lengths, so check for the first day of a month.
            DateCursor cursor = new DateCursor((long)tick);
            return (cursor.getDay() == 1) && (tick % 86400 == 0);
        }
        else if (inc == 3.1104E07)
        {
            // Years have variable lengths, so check for the first day of a year.
            DateCursor cursor = new DateCursor((long)tick);
            // The year increment additionally requires month 1.
            return (cursor.getMonth() == 1) && (cursor.getDay() == 1) && (tick % 86400 == 0);
        }
        else
        {
            // Whole increments within int range use an exact remainder: tick 30 with increment 10
            // is aligned.
            if (MathUtil.isBetween(-2147483647, inc, 2147483647) && (inc == Math.floor(inc)))
            {
                // Whole increments are checked directly
                return (tick % inc == 0);
            }
            else
            {
                // Otherwise allow a small tolerance
                double mod = Math.abs(tick) % Math.abs(inc);
                // Fractional increments allow a tolerance of one hundred-millionth of the
                // increment: 0.3 % 0.1 gives about 0.09999999999999998, which lies above 0.1 -
                // 1e-9, so 0.3 counts as aligned.
                double err = inc / 100000000;
                return !MathUtil.isBetween(err, mod, inc - err);
            }
        }
    }

    // Checks if all ticks in an array are multiples of a given increment
    private boolean allAligned(double[] ticks, double inc)
    {
        // An empty array counts as aligned.
        for(int d = 0; d < ticks.length; ++d)
        {
            if (!isTickAligned(ticks[d], inc))
                return false;
        }
        return true;
    }

    // Compares a value with 0 using the given operator. A missing or unknown operator is true.
    private boolean compareWithOperator(String oper, double value)
    {
        // value is the largest absolute tick minus the threshold, so ">" with threshold 1000 is
        // true when any tick's magnitude exceeds 1000. An unknown or missing operator counts as
        // true.
        if (oper != null)
        {
            if (oper.equals(">"))
                return (value > 0);
            else if (oper.equals("<"))
                return (value < 0);
            else if (oper.equals(">="))
                return (value >= 0);
            else if (oper.equals("<="))
                return (value <= 0);
            else if (oper.equals("=") || oper.equals("=="))
                return (value == 0);
            else if (oper.equals("<>") || oper.equals("!="))
                return (value != 0);
            else
                return true;
        }
        else
            return true;

    }

    // Assigns a format index to each tick.
    private int[] assignFormats(double[] ticks)
    {
        // Per tick: -1 means no rule, a rule index means formatted by that rule, and
        // Integer.MAX_VALUE means blocked by a neighbouring tick within the rule's step.
        int[] tickFormat = new int[ticks.length];
        boolean[] tickInUse = new boolean[ticks.length];
        boolean[] formatMatched = new boolean[formats.size()];
        Arrays.fill(tickFormat, -1);

        // Starting true lets pattern rules placed before any condition apply.
        boolean lastConditionMatched = true;
        for(int i = 0; i < formats.size(); ++i)
        {
            AxisFormat format = (AxisFormat)formats.elementAt(i);
            if (format.threshold == Chart.NoValue)
            {
                // Continue the previous match
                formatMatched[i] = lastConditionMatched;

                // Process the tick matching only if the condition and format string combination
                // is not empty.
                if (lastConditionMatched && !MathUtil.isEmpty(format.pattern))
                {
                    // Select the ticks this format applies to
                    double[] filteredTicks = Chart.applyFilter(format.startIndex, ticks);
                    // applyFilter picks the ticks this rule covers from startIndex; a null result
                    // means all ticks, and then no later rule is tried after this one.
                    if (filteredTicks == null)
                        filteredTicks = ticks;

                    // Inspect each value in the sequence
                    for(int p = 0; p < filteredTicks.length; ++p)
                    {
                        // Ignore hidden values
                        if (filteredTicks[p] == Chart.NoValue)
                            continue;

                        // Skip values that already have a format
                        if ((tickFormat[p] != -1) && (tickFormat[p] != Integer.MAX_VALUE))
                            continue;

                        // Check the neighbouring ticks within the step
                        int b = Math.max(0, p - format.step + 1);
                        // Window of step ticks on each side: step 3 at p = 5 gives b = 3 and e =
                        // 8.
                        int e = Math.min(p + format.step, filteredTicks.length);
                        int c = b;
                        // A tick already inside another tick's window keeps c = b and is blocked.
                        // Example with step 2: tick 0 takes the rule and marks 0..1, tick 1 is
                        // blocked, tick 2 takes the rule and marks 1..3, tick 3 is blocked, so
                        // every second tick is labelled.
                        if (!tickInUse[p])
                        {
                            for(; c < e; ++c)
                            {
                                if ((tickFormat[c] != -1) && (tickFormat[c] != Integer.MAX_VALUE))
                                    break;
                            }
                        }

                        if (c < e)
                        {
                            // A neighbouring tick is already in use
                            tickFormat[p] = Integer.MAX_VALUE;
                        }
                        else
                        {
                            // Assign the label
                            tickFormat[p] = i;
                            Arrays.fill(tickInUse, b, e, true);
                        }
                    }

                    // Stop after a format that applies to all ticks
                    if (filteredTicks == ticks)
                        break;
                }
            }
            else
            {
                // Condition rules format nothing; they set the match state for the pattern rules
                // that follow. Example: [">" 1000], pattern A, [else], pattern B uses A when some
                // tick's magnitude exceeds 1000 and B otherwise.
                formatMatched[i] = false;
                if (format.pattern.equals("align"))
                    lastConditionMatched = allAligned(ticks, format.threshold);
                else if (format.pattern.equals("else"))
                    lastConditionMatched = !lastConditionMatched;
                else if (format.pattern.equals("true"))
                    lastConditionMatched = true;
                else if (format.pattern.equals("false"))
                    lastConditionMatched = false;
                else
                    lastConditionMatched = compareWithOperator(format.pattern,
                        new ArrayMath(ticks).abs().max() - format.threshold);
            }
        }

        // Only the first tick whose rule repeats is reassigned, and then the loop stops.
        for(int p = 0; p < tickFormat.length; ++p)
        {
            // For the first tick with a repeating format, move to the matching format rule
            int rule = tickFormat[p];
            if ((rule >= 0) && (rule < formats.size()) && ((AxisFormat)formats.elementAt(rule)).repeat)
            {
                int newRule;
                // Steps back from the tick's rule while a rule is unmatched or repeating, stopping
                // at index 0.
                for(newRule = rule; (newRule > 0) && (!formatMatched[newRule] || ((AxisFormat)
                    formats.elementAt(newRule)).repeat); --newRule)
                {
                }

                // Then steps forward to the first matched rule, going no further than the original
                // one.
                for(; !formatMatched[newRule] && (newRule < rule); ++newRule)
                {
                }

                tickFormat[p] = newRule;
                break;
            }
        }

        return tickFormat;
    }

    // Update the axis to the labels.
    private void updateLabels()
    {
        // Labels without values, out of range or hidden are skipped, so nothing is formatted when
        // none remain.
        Vector visibleLabels = getVisibleLabels();
        if (visibleLabels.size() == 0)
            return;

        double[] tickValues = new double[visibleLabels.size()];
        for(int i = 0; i < tickValues.length; ++i)
            tickValues[i] = ((AxisLabel)visibleLabels.elementAt(i)).getValue();

        // All values passing StringUtil.inJulianRange make the default width -1; otherwise
        // computeDecimals picks it.
        boolean isDateScale = allValid(tickValues);
        int savedWidth = formatter.setDefaultWidth(isDateScale ? -1 : computeDecimals(tickValues));

        // With no user rules, dates get a pattern from dateFormatFor and numbers get "@".
        if (formats.size() == 0)
        {
            // If there are no user format string, then pick a reasonable one.
            String defFormat = isDateScale ? dateFormatFor(tickValues) : "@";

            // Format each label with the default format.
            for(int i = 0; i < tickValues.length; ++i)
                ((AxisLabel)visibleLabels.elementAt(i)).parseText(formatTickText(tickValues[i], defFormat));

        }
        else
        {
            // Assign a format to each label
            int[] formatIndex = assignFormats(tickValues);
            for(int i = 0; i < formatIndex.length; ++i)
            {
                int tickFormatIndex = formatIndex[i];
                AxisLabel obj = (AxisLabel)visibleLabels.elementAt(i);
                // Later rules give smaller orders: with 3 rules, index 0 gives 2 and index -1
                // gives 3.
                obj.setOrder(formats.size() - 1 - tickFormatIndex);

                // "~~" is stored for ticks no rule covered and "-" for ticks blocked by a
                // neighbour.
                if (tickFormatIndex < 0)
                {
                    // use nothing
                    obj.parseText("~~");
                }
                else if (tickFormatIndex >= formats.size())
                {
                    // A neighbouring tick took the format
                    obj.parseText("-");
                }
                else
                    obj.parseText(formatTickText(tickValues[i], ((AxisFormat)formats.elementAt(
                        tickFormatIndex)).pattern));
            }
        }

        // Restores the width saved before formatting so later formatter calls are unaffected.
        formatter.setDefaultWidth(savedWidth);
    }

    // Compute the axis range and ticks
    void updateAutoScale(double minFromSeries, double maxFromSeries)
    {
        // Only auto types recompute; every type still has its labels reformatted.
        if ((getScaleType() == 1) || (getScaleType() == 0))
            computeAutoTicks(minFromSeries, maxFromSeries);

        updateLabels();
    }

    // Synchronize axis ticks to the parent axis ticks
    void syncTicksFromParent()
    {
        // Set before recursing so that a loop of synced axes ends, and so the other axis is
        // brought up to date before this one reads its ticks.
        if (layoutDone)
            return;
        layoutDone = true;
        if (syncedAxis == null)
            return;

        syncedAxis.syncTicksFromParent();
        // Three paths: a copy takes every key with a copied label object, a tick-synced axis maps
        // the other axis's visible ticks, and any other synced axis builds its own ticks in
        // updateFromSync.
        if (scaleType == 7)
        {
            // includeHidden is true, so out-of-range and hidden keys are copied too; keys already
            // present here are kept.
            double[] syncedKeyValues = syncedAxis.getTickValues(true);
            if (syncedKeyValues == null)
                return;

            for(int i = 0; i < syncedKeyValues.length; ++i)
            {
                Double keyObj = new Double(syncedKeyValues[i]);
                if (labels.containsKey(keyObj))
                    continue;

                AxisLabel syncedLabel = syncedAxis.getLabelAt(keyObj.doubleValue());
                labels.put(keyObj, syncedLabel.copy());
            }
            return;
        }
        else if (isTicksSynced())
        {
            double[] syncedTicks = syncedAxis.getTicks();
            if (null == syncedTicks)
                return;

            for(int i = 0; i < syncedTicks.length; ++i)
            {
                // Example: scale 1.8, offset 32 maps tick 50 to 122.
                double ticks = syncedTicks[i] * syncScale + syncOffset;
                if (null != getLabelAt(ticks))
                    continue;

                AxisLabel syncedLabel = syncedAxis.getLabelAt(syncedTicks[i]);
                // Only labels with flag 8 are added; the tick type passed on is the other label's
                // flags with bit 0x10 cleared, and the label value equals the mapped key.
                if (syncedLabel.hasFlag(8))
                    putLabelValue(ticks, ticks, syncedLabel.getFlags() & ~0x10);

            }
        }
        else
            updateFromSync();

        // Runs for the tick-synced and updateFromSync paths; the copy path returns earlier and
        // keeps the copied label texts.
        updateLabels();
    }

    void drawLabels()
    {
        // Same layout call as getTextBounds, but with the draw area.
        painter.computeAxisLayout(this, drawArea);
    }

    void layoutProjected(Scene3D scene, int edgeIndex)
    {
        painter.layoutProjectedAxis(this, drawArea, scene, edgeIndex);
    }

    void drawProjectedLine(Scene3D scene)
    {
        painter.drawProjectedAxisLine(this, drawArea, scene);
    }

    void drawAxisLine(int x, int y, int majorTickLength, int minorTickLength, int axisLength, boolean drawInMargin, boolean drawInAxis)
    {
        painter.drawMarkLines(drawArea, this, x, y, majorTickLength, minorTickLength,
            axisLength, drawInMargin, drawInAxis);
    }

    void drawAxisGrid(int xFrom, int yFrom, int xTo, int yTo, int lineLength, boolean drawInMargin,
        boolean drawInAxis)
    {
        painter.drawMarkLinesVertical(drawArea, this, xFrom, yFrom, xTo, yTo, lineLength,
            drawInMargin, drawInAxis);
    }

    void drawLabelsAt(int x, int y, double[] positions, boolean isVertical)
    {
        painter.drawRadialMarks(drawArea, this, x, y, positions, isVertical);
    }

    void drawBars(int x, int y, int startV, int endV, int lineColor)
    {
        painter.drawZones(drawArea, this, x, y, startV, endV, lineColor);
    }

    void drawBarEdges(int xFrom, int yFrom, int xTo, int yTo, int lineColor)
    {
        painter.drawZonesVertical(drawArea, this, xFrom, yFrom, xTo, yTo, lineColor);
    }

    void drawPolyLine(int x, int y, double[] radii)
    {
        painter.drawRadialZones(drawArea, this, x, y, radii);
    }

    //
    // Helpers
    //

    private boolean isTicksSynced()
    {
        // Reports scaler.checkRounding(true, true); the sync and offset paths above depend on this
        // check.
        return scaler.checkRounding(true, true);
    }

    private boolean allValid(double[] values)
    {
        // An empty array returns true; updateLabels never passes one.
        for(int i = 0; i < values.length; ++i)
        {
            if (!StringUtil.inJulianRange(values[i]))
                return false;
        }
        return true;
    }

    private int computeDecimals(double[] ticks) {
        // Fewer than two ticks give -1, the same width dates use.
        if ((ticks == null) || (ticks.length < 2))
            return -1;

        int maxDecimalDegree = 0;
        int decimalDegree = 0;
        double logMd = 0;
        // Smallest and largest tick gaps seen so far on a log axis.
        double logBd = 1.7e300;
        boolean isLog = isLog();
        for(int j = 0; j < ticks.length; ++j)
        {
            double tk = ticks[j];

            // Count the decimal places of the fractional part, up to 4.
            if (maxDecimalDegree < 4)
            {
                // Fractional digits, up to 4: 2.25 gives rv 2500, which is divisible by 100 but
                // not by 1000, so 2 digits.
                int rv = (int)Math.round((tk - Math.floor(tk)) * 10000);
                if ((rv > 0) && (rv < 10000))
                {
                    if ((rv % 1000) == 0)
                        maxDecimalDegree = Math.max(maxDecimalDegree, 1);
                    else if ((rv % 100) == 0)
                        maxDecimalDegree = Math.max(maxDecimalDegree, 2);
                    else if ((rv % 10) == 0)
                        maxDecimalDegree = Math.max(maxDecimalDegree, 3);
                    else
                        maxDecimalDegree = Math.max(maxDecimalDegree, 4);
                }
            }

            if (j != 0)
            {
                // Gap digits: 0.25 gives ceil(0.602) = 1; scaled 250 is not divisible by 100, so
                // 2, and divisible by 10, so it stays 2. A gap of 0.5 gives 1, and gaps of 10 or
                // more are skipped.
                double d = Math.abs(tk - ticks[j - 1]);
                if (isLog)
                {
                    // On a log scale, widely varying spacings give no fixed decimals.
                    logMd = Math.max(d, logMd);
                    logBd = Math.min(d, logBd);
                    // Example: log ticks 1, 10, 100 give gaps 9 and 90, and 9 * 9.9999 < 90, so no
                    // fixed decimals are used.
                    if (logBd * 9.9999 < logMd)
                        return -1;
                }

                int decimalDegreeThis = (int)Math.ceil(-MathOps.log10(d));
                if (decimalDegreeThis > -1)
                {
                    // Adjust the decimal places according to the digits of the tick spacing.
                    int scaled = (int)Math.round(d * Math.pow(10, decimalDegreeThis + 2));
                    if (scaled >= 1000)
                    {
                        --decimalDegreeThis;
                    }
                    else if ((scaled % 100) != 0)
                    {
                        ++decimalDegreeThis;
                        if ((scaled % 10) != 0)
                        {
                            ++decimalDegreeThis;
                        }
                    }

                    decimalDegree = Math.max(decimalDegree, decimalDegreeThis);
                }
            }
        }

        // The larger of the fraction digits and the gap digits wins.
        return Math.max(maxDecimalDegree, decimalDegree);
    }

    private String dateFormatFor(double[] tickValues)
    {
        // Each flag is cleared by a single tick that breaks it; a time of day ends the scan at
        // once.
        boolean allDates = true;
        boolean allMonths = true;
        boolean allYears = true;
        for(int i = 0; i < tickValues.length; ++i)
        {
            double v = tickValues[i];
            if (v != Chart.NoValue)
            {
                DateCursor cursor = new DateCursor((long)v);
                if (cursor.getTimeOfDay() != 0)
                {
                    // Has a time of day
                    allDates = false;
                    break;
                }
                if (cursor.getDay() != 1)
                    allMonths = false;
                if (cursor.getMonth() != 1)
                    allYears = false;
            }
        }

        // Any time of day gives date and time, split over two lines when the label gap exceeds 20;
        // a day other than 1 gives the full date; all first days but varying months give month and
        // year; all January 1 gives the year only.
        if (!allDates)
        {
            return (painter.getLabelGap() > 20) ? "{value|mm/dd/yy\nhh:nn:ss}" : "{value|mm/dd/yy hh:nn:ss}";
        }
        else if (!allMonths)
            return "{value|mm/dd/yyyy}";
        else if (!allYears)
            return "{value|mm/yyyy}";
        else
            return "{value|yyyy}";
    }
}
