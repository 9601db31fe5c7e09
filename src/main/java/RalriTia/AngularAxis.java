package RalriTia;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

//
// An angular axis in a polar chart
//
public class AngularAxis {
    private PolarChart polarChart;
    private DrawArea drawArea;
    private NumberDateFormatter formatter;
    private double minValue;
    private double maxValue;
    private double angleOffset;
    private boolean reversed;
    private TreeMap labels = new TreeMap();
    private TreeMap labelObjects = new TreeMap();
    private int labelGap;
    private ChartObject labelStyle;

    //
    // The representation of a zone on the polar chart
    //
    private static class Zone {
        // The angular and radial axis ranges of the zone
        double startValue;
        double endValue;
        double innerRadius;
        double outerRadius;

        // The fill and edge colors of the zone
        int fillColor;
        int edgeColor;

        Zone(double startValue, double endValue, double innerRadius, double outerRadius, int fillColor, int edgeColor) {
            this.startValue = startValue;
            this.endValue = endValue;
            this.innerRadius = innerRadius;
            this.outerRadius = outerRadius;
            this.fillColor = fillColor;
            this.edgeColor = edgeColor;
        }
    }

    // The list of zones on the axis
    private Vector zones = new Vector();

    AngularAxis(PolarChart polarChart, DrawArea drawArea, NumberDateFormatter formatter) {
        this.polarChart = polarChart;
        this.drawArea = drawArea;
        this.formatter = formatter;

        //set default min and max
        minValue = 0;
        maxValue = 360;

        //set default values
        angleOffset = 0;
        reversed = false;
        labelGap = 10;
        labelStyle = new ChartObject(drawArea);
        labelStyle.setFontStyle("bold");
        labelStyle.setFontSize(10);
        labelStyle.setText("{value}");
    }

    //
    // Set the label style of the axis labels.
    //
    // @param fontName The name of the font
    // @param fontSize The size of the font
    // @param fontColor The color of the font
    // @param fontAngle The rotation angle of font
    //
    // @return the TextBox object representing the label style
    //
    public TextBox setLabelStyle(String fontName, double fontSize, int fontColor, double fontAngle) {
        labelStyle.setFontStyle(fontName);
        labelStyle.setFontSize(fontSize);
        labelStyle.setFontColor(fontColor);
        labelStyle.setFontAngle(fontAngle);
        return labelStyle;
    }

    //
    // Set the label style of the axis labels.
    //
    // @param fontName The name of the font
    // @param fontSize The size of the font
    // @param fontColor The color of the font
    //
    // @return the TextBox object representing the label style
    //
    public TextBox setLabelStyle(String fontName, double fontSize, int fontColor) {
        return setLabelStyle(fontName, fontSize, fontColor, 0);
    }

    //
    // Set the label style of the axis labels.
    //
    // @param fontName The name of the font
    // @param fontSize The size of the font
    //
    // @return the TextBox object representing the label style
    //
    public TextBox setLabelStyle(String fontName, double fontSize) {
        return setLabelStyle(fontName, fontSize, Chart.TextColor, 0);
    }

    //
    // Set the label style of the axis labels.
    //
    // @param fontName The name of the font
    //
    // @return the TextBox object representing the label style
    //
    public TextBox setLabelStyle(String fontName) {
        return setLabelStyle(fontName, 10, Chart.TextColor, 0);
    }

    //
    // Set the label style of the axis labels to the defaults.
    //
    // @return the TextBox object representing the label style
    //
    public TextBox setLabelStyle() {
        return setLabelStyle("bold", 10, Chart.TextColor, 0);
    }

    //
    // Set the labelGap of the axis label
    //
    // @param gap The gap between axis and label
    //
    public void setLabelGap(int gap) {
        labelGap = gap;
    }

    //
    // Set the rotation angle of the angular axis
    //
    // @param angle The rotation angle
    //
    public void setAngle(double angle) {
        angleOffset = angle;
    }

    //
    // Determine if the axis should be anti-clockwise
    //
    // @param b @b True for anti-clockwise axis, and @b false for clockwise axis
    //
    public void setReverse(boolean b) {
        reversed = b;
    }

    //
    // Set the axis to be anti-clockwise
    //
    public void setReverse() {
        setReverse(true);
    }

    //
    // Set the angular axis labels
    //
    // @param labels The labels of the angular axis
    //
    // @return the TextBox object representing the format of the labels
    //
    public TextBox setLabels(String[] labels) {
        // A null or empty array leaves the current labels and range unchanged. Otherwise the axis
        // spans 0 to n, with one label per index, so the circle has n equal slots.
        if ((labels != null) && (labels.length > 0)) {
            //linear scale
            minValue = 0;
            maxValue = labels.length;

            //clear existing axis labels
            this.labels.clear();

            //create tick at every point
            for (int i = 0; i < labels.length; ++i)
                addLabel(i, labels[i]);
        }

        return labelStyle;
    }

    //
    // Set the angular axis labels
    //
    // @param labels The labels of the angular axis
    // @param formatString the formatString for the axis labels
    //
    // @return the TextBox object representing the format of the labels
    //
    public TextBox setLabels(double[] labels, String formatString) {
        if ((labels != null) && (labels.length > 0)) {
            //linear scale
            minValue = 0;
            maxValue = labels.length;

            // The format string
            if (MathUtil.isEmpty(formatString))
                formatString = "{value}";

            //clear existing axis labels
            this.labels.clear();

            //create tick at every point
            for (int i = 0; i < labels.length; ++i) {
                // NoValue entries keep their slot with an empty label, and collectTicks drops
                // them.
                if (labels[i] != Chart.NoValue)
                    addLabel(i, formatValueLabel(formatString, labels[i], true));
                else
                    addLabel(i, "");
            }
        }

        return labelStyle;
    }

    //
    // Set the angular axis labels
    //
    // @param labels The labels of the angular axis
    // @param formatString the formatString for the axis labels
    //
    // @return the TextBox object representing the format of the labels
    //
    public TextBox setLabels2(double[] labels, String formatString) {
        return setLabels(labels, formatString);
    }

    //
    // Set the angular axis labels
    //
    // @param labels The labels of the angular axis
    //
    // @return the TextBox object representing the format of the labels
    //
    public TextBox setLabels(double[] labels) {
        return setLabels(labels, null);
    }

    //
    // Set the angular axis labels
    //
    // @param labels The labels of the angular axis
    //
    public TextBox setLabels2(double[] labels) {
        return setLabels(labels);
    }

    //
    // Add a new label to the axis.
    //
    // @param value The position of the label
    // @param label The text of the label
    //
    public void addLabel(double value, String label) {
        // A null label is stored as an empty string, and a label added at an existing value
        // replaces the old one.
        labels.put(new Double(value), (label == null) ? "" : label);
    }

    //
    // Set the angular axis to be linear scale
    //
    // @param minor The start value of the angular axis
    // @param major The end value of the angular axis
    // @param labels The labels of the angular axis
    //
    public void setLinearScale(double minor, double major, String[] labels) {
        //set min and max
        this.minValue = minor;
        this.maxValue = major;

        //clear existing axis labels
        this.labels.clear();

        if ((labels != null) && (labels.length > 0)) {
            //create tick at every point
            double calInc = (major - minor) / (double)labels.length;
            for (int i = 0; i < labels.length; ++i)
                addLabel(minor + calInc * i, labels[i]);
        }
    }

    //
    // Set the angular axis to be linear scale
    //
    // @param minor The start value of the angular axis
    // @param major The end value of the angular axis
    // @param labels The labels of the angular axis
    //
    public void setLinearScale2(double minor, double major, String[] labels) {
        setLinearScale(minor, major, labels);
    }

    //
    // Set the angular axis to be linear scale
    //
    // @param minor The start value of the angular axis
    // @param major The end value of the angular axis
    // @param majorInc The major increment
    // @param minorInc The minor increment
    //
    public void setLinearScale(double minor, double major, double majorInc, double minorInc) {
        //set min and max
        this.minValue = minor;
        this.maxValue = major;

        // no ticks are created if majorInc is 0 or NoValue
        if ((majorInc == 0) || (majorInc == Chart.NoValue))
            return;

        //clear existing axis labels
        labels.clear();

        //ensure min < max
        if (minor > major) {
            double tmp = minor;
            minor = major;
            major = tmp;
        }

        //limit the number of intervals, and ensure major interval > 0
        majorInc = Math.max((major - minor) / 2000.0, Math.abs(majorInc));
        if (minorInc != 0)
            minorInc = Math.max((major - minor) / 10000.0, Math.abs(minorInc));

        //skip any ticks with too small spacing
        double skipSpacing = majorInc * 0.0001;

        // Major ticks stop skipSpacing short of the end value, so the end does not get its own
        // tick; on a full circle it would coincide with the start tick. With 0 to 360 and
        // increment 90, ticks land at 0, 90, 180 and 270 only.
        for (double majorPos = minor; majorPos < major - skipSpacing; majorPos += majorInc) {
            // add major tick
            addLabel(majorPos, "^");

            // minor positions
            if (minorInc != 0)
            {
                for (double minorPos = majorPos + minorInc; minorPos < majorPos + majorInc -
                    skipSpacing; minorPos += minorInc)
                    addLabel(minorPos, "-");
            }
        }
    }

    //
    // Set the angular axis to be linear scale
    //
    // @param minor The start value of the angular axis
    // @param major The end value of the angular axis
    // @param majorInc The major increment
    //
    public void setLinearScale(double minor, double major, double majorInc) {
        setLinearScale(minor, major, majorInc, 0);
    }

    //
    // Set the angular axis to be linear scale
    //
    // @param minor The start value of the angular axis
    // @param major The end value of the angular axis
    //
    public void setLinearScale(double minor, double major) {
        setLinearScale(minor, major, 0, 0);
    }

    // Utility methods
    int roundedAngle(double value) {
        return (int)Math.round(valueToAngle(value));
    }

    double valueToAngle(double value) {
        // The value's fraction of the min-to-max span is scaled to 360 degrees and then offset,
        // and turned the other way when reversed. With range 0 to 10, offset 90 and value 2.5, the
        // angle is 90 + 90 = 180. Equal min and max would divide by zero.
        double angle = (value - minValue) / (maxValue - minValue) * 360.0;
        if (reversed)
            return MathUtil.mod(angleOffset - angle, 360);
        else
            return MathUtil.mod(angleOffset + angle, 360);
    }

    double angleToValue(double angle) {
        // This is the inverse of valueToAngle. With range 0 to 10, offset 90 and angle 180, the
        // result is (180 - 90) / 360 * 10 = 2.5.
        if (reversed)
            angle = MathUtil.mod(angleOffset - angle, 360);
        else
            angle = MathUtil.mod(angle - angleOffset, 360);

        return angle / 360.0 * (maxValue - minValue) + minValue;
    }

    boolean isInverted() {
        // The axis runs anti-clockwise when exactly one of two things holds: the reverse flag is
        // set, or min is greater than max. When both hold they cancel.
        return reversed ^ (minValue > maxValue);
    }

    private String labelAt(double value) {
        return (String)labels.get(new Double(value));
    }

    String formatLabel(double value) {
        return formatLabelText(labelAt(value), value, true);
    }

    //
    // Format the axis label by removing the leading special characters
    //
    private String formatLabelText(String label, double value, boolean keepInvisible) {
        // null string remains null
        if (MathUtil.isEmpty(label))
            return null;

        // ^ is reserved as a special case for drawing a normal tick
        if (label.equals("^"))
            return formatValueLabel(labelStyle.getText(), value, false);

        // label may begin with -, ~ or \, which are characters with special meanings.
        char ch = label.charAt(0);
        // The second character falls back to NUL for one-character labels, so the prefix tests
        // below never read past the end of the string.
        char ch2 = (label.length() > 1) ? label.charAt(1) : '\0';
        if ((ch == '-') || (ch == '~')) {
            // "-~" or "~~" marks an invisible tick. Its text is kept only when keepInvisible is
            // set, which formatLabel uses and layoutLabels does not, so invisible ticks can feed
            // hotspot labels without being drawn.
            if (ch2 == '~') {
                // an invisible tick
                return keepInvisible ? label.substring(2) : null;
            } else if ((ch2 == '\\') && (label.length() > 2) && (label.charAt(2) == '~'))
                return label.substring(2);
            else
                return label.substring(1);
        } else if ((ch == '\\') && ((ch2 == '-') || (ch2 == '~'))) {
            // drop the leading backslash
            return label.substring(1);
        }
        
        return label;
    }

    //
    // Get the ticks of the angular axis
    //
    // @return The ticks on the angular axis.
    //
    public double[] getTicks() {
         return collectTicks(true, true);
    }

    //
    // Get the ticks excluding invisible ticks (ticks using the ~~ format), and optionally
    // excluding minor ticks (ticks using the - format) and hidden ticks (ticks using the ~ format)
    //
    double[] collectTicks(boolean minor, boolean hidden) {
        int cnt = 0;
        double[] ret = new double[labels.size()];
        for (Iterator i = labels.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();
            String label = (String)entry.getValue();
            // Empty labels and "~~" invisible ticks are always excluded; minor ("-") and hidden
            // ("~") ticks are excluded only when the matching flag is false. The labels table is a
            // TreeMap, so the result is in ascending value order.
            if (MathUtil.isEmpty(label) || label.startsWith("~~"))
                continue;

            char ch = label.charAt(0);
            if (((ch == '-') && !minor) || ((ch == '~') && !hidden))
                continue;

            ret[cnt++] = ((Double)entry.getKey()).doubleValue();
        }

        // The result is trimmed only when something was skipped, so when every label qualifies the
        // full-size array is returned without a copy.
        if (cnt == ret.length)
            return ret;
        else {
            double[] ret2 = new double[cnt];
            System.arraycopy(ret, 0, ret2, 0, cnt);
            return ret2;
        }
    }

    //
    // Add a zone to the polar chart.
    //
    // @param startValue The start value of the zone on the angular axis.
    // @param endValue The end value of the zone on the angular axis.
    // @param innerRadius The starting radial value of the zone. Defaults to 0 if omitted.
    // @param outerRadius The ending radial value of the zone. Defaults to the full radius if omitted.
    // @param fillColor The fill color of the zone.
    // @param edgeColor The edge color of the zone. Defaults to the fill color if omitted.
    //
    public void addZone(double startValue, double endValue, double innerRadius,
        double outerRadius, int fillColor, int edgeColor) {
        // -1 stands for "no edge color given", so the edge is drawn in the fill color.
        if (edgeColor == -1)
            edgeColor = fillColor;
        zones.addElement(new Zone(startValue, endValue, innerRadius, outerRadius,
            fillColor, edgeColor));
    }

    public void addZone(double startValue, double endValue, double innerRadius, double outerRadius, int fillColor) {
        addZone(startValue, endValue, innerRadius, outerRadius, fillColor, -1);
    }

    public void addZone(double startValue, double endValue, int fillColor, int edgeColor) {
        // NoValue stands for an omitted radius; drawZones turns it into 0 for the inner radius and
        // the full chart radius for the outer one.
        addZone(startValue, endValue, Chart.NoValue, Chart.NoValue, fillColor, edgeColor);
    }

    public void addZone(double startValue, double endValue, int fillColor) {
        addZone(startValue, endValue, Chart.NoValue, Chart.NoValue, fillColor, -1);
    }

    public void addZone2(double startValue, double endValue, int fillColor, int edgeColor) {
        addZone(startValue, endValue, Chart.NoValue, Chart.NoValue, fillColor, edgeColor);
    }

    public void addZone2(double startValue, double endValue, int fillColor) {
        addZone(startValue, endValue, Chart.NoValue, Chart.NoValue, fillColor, -1);
    }

    //
    // Get the image map for the angular axis labels
    //
    // @param urlPrefix The URL for the hotspot, or {disable} to disable the hotspot
    // @param queryFormat The query string format for the hotspot
    // @param attrFormat The format of the extra attributes for the hotspot
    // @param xOffset The x coordinate offset for the hotspot coordinates
    // @param yOffset The y coordinate offset for the hotspot coordinates
    //
    // @return the image map for the angular axis
    //
    public String getHTMLImageMap(String urlPrefix, String queryFormat, String attrFormat, int xOffset, int yOffset) {
        // Nothing to do for disabled hotspot
        if ((urlPrefix != null) && (urlPrefix.equals("{disable}")))
            return null;

        // Combine the URL with the query format
        String urlFormat = StringUtil.addQueryParam(urlPrefix, StringUtil.replaceDefaultParam(queryFormat, defaultMapTemplate()));

        // Build the image map string
        StringBuffer ret = new StringBuffer();
        double[] ticks = getTicks();
        for (int i = 0; i < ticks.length; ++i) {
            // Get the hotspot coordinates for the tick
            // Skip ticks without a label
            ChartObject obj = (ChartObject)labelObjects.get(new Double(ticks[i]));
            if (obj == null)
                continue;

            // Output the hotspot line
            StringUtil.appendAreaTag(ret, StringUtil.buildAreaShape(obj.getCorners(), xOffset, yOffset),
                expandMapTemplate(urlFormat, ticks[i], 2), expandMapTemplate(attrFormat, ticks[i], 1));
        }

        return ret.toString();
    }

    public String getHTMLImageMap(String urlPrefix, String queryFormat, String attrFormat) {
        return getHTMLImageMap(urlPrefix, queryFormat, attrFormat, 0, 0);
    }

    public String getHTMLImageMap(String urlPrefix, String queryFormat) {
        return getHTMLImageMap(urlPrefix, queryFormat, null, 0, 0);
    }

    public String getHTMLImageMap(String urlPrefix) {
        return getHTMLImageMap(urlPrefix, null, null, 0, 0);
    }

    //
    // Get the image map for the angular axis ring
    //
    // @param segments The number of segments in the angular axis ring
    // @param width The width of the angular axis ring
    // @param urlPrefix The URL for the hotspot, or {disable} to disable the hotspot
    // @param queryFormat The query string format for the hotspot
    // @param attrFormat The format of the extra attributes for the hotspot
    // @param xOffset The x coordinate offset for the hotspot coordinates
    // @param yOffset The y coordinate offset for the hotspot coordinates
    //
    // @return the image map for the angular axis
    //
    public String getAxisImageMap(int segments, int width, String urlPrefix, String queryFormat, String attrFormat, int xOffset, int yOffset) {
        // At least 2 segments are needed
        segments = Math.max(2, segments);

        // Get the ring position for the axis
        xOffset += polarChart.getCenterX();
        yOffset += polarChart.getCenterY();

        // Nothing to do for disabled hotspot
        if ((urlPrefix != null) && (urlPrefix.equals("{disable}")))
            return null;

        // Combine the URL with the query format
        String urlFormat = StringUtil.addQueryParam(urlPrefix, StringUtil.replaceDefaultParam(queryFormat, defaultMapTemplate()));

        // Get the ring geometry
        int x = polarChart.getRadius() + (width / 2);
        int r = x - width;

        // Build the image map string
        StringBuffer ret = new StringBuffer();

        // Output a hotspot line for each segment
        double tolerance = Math.abs(maxValue - minValue) / (segments * 10000);
        for (int i = 0; i < segments; ++i) {
            // The start and end angle of the segment
            double startAngle = angleOffset + 360.0 * i / segments;
            double endAngle = MathUtil.mod(startAngle + 360.0 / segments, 360);

            // The hotspot coordinates of the ring segment
            int[] coor = StringUtil.computeArcPoints(x, x, r, r, Math.toRadians(startAngle),
                Math.toRadians(endAngle));

            // The value of the segment is based on the middle angle
            // (endAngle is wrapped to 0 for the last segment, so the middle is taken from the start.)
            double midValue = MathUtil.roundTo(angleToValue(startAngle + 180.0 / segments), tolerance);

            // Build the output line
            StringUtil.appendAreaTag(ret, StringUtil.buildAreaShape(coor, xOffset, yOffset),
                expandMapTemplate(urlFormat, midValue, 2), expandMapTemplate(attrFormat, midValue, 1));
        }

        return ret.toString();
    }

    public String getAxisImageMap(int segments, int width, String urlPrefix, String queryFormat, String attrFormat) {
        return getAxisImageMap(segments, width, urlPrefix, queryFormat, attrFormat, 0, 0);
    }

    public String getAxisImageMap(int segments, int width, String urlPrefix, String queryFormat) {
        return getAxisImageMap(segments, width, urlPrefix, queryFormat, null, 0, 0);
    }

    public String getAxisImageMap(int segments, int width, String urlPrefix) {
        return getAxisImageMap(segments, width, urlPrefix, null, null, 0, 0);
    }

    //
    // Layout the axis labels
    //
    void layoutLabels(int centerX, int centerY, int radius) {
        // Reset the label rectangles
        labelObjects.clear();

        // Check if drawing of labels is disabled
        if (labelStyle.getFontColor() == Chart.Transparent)
            return;

        // Get tick positions
        double[] ticks = getTicks();
        for (int i = 0; i < ticks.length; ++i) {
            // Get the tick label
            String label = formatLabelText(labelAt(ticks[i]), ticks[i], false);
            if (MathUtil.isEmpty(label))
                continue;

            // Get position and anchor position.
            int align;
            // The angle is rounded to whole degrees before it is used for both alignment and
            // position.
            double angle = roundedAngle(ticks[i]);

            // Anchors are chosen so that each label sits outside the circle. Within 5 degrees of
            // the top or bottom the label is centered, and wider bands take the diagonal and side
            // anchors.
            if (angle < 5)
                align = Chart.Bottom;
            else if (angle < 60)
                align = Chart.BottomLeft;
            else if (angle < 120)
                align = Chart.Left;
            else if (angle < 175)
                align = Chart.TopLeft;
            else if (angle < 185)
                align = Chart.Top;
            else if (angle < 240)
                align = Chart.TopRight;
            else if (angle < 300)
                align = Chart.Right;
            else if (angle < 355)
                align = Chart.BottomRight;
            else
                align = Chart.Bottom;

            // The label position
            double radian = Math.toRadians(angle);
            // Labels are placed labelGap pixels beyond the radius, at the tick angle measured
            // clockwise from the top.
            double x = centerX + (radius + labelGap) * Math.sin(radian);
            double y = centerY - (radius + labelGap) * Math.cos(radian);

            // Clone the style for the label, lay it out and keep it in the labelObjects
            // table
            ChartObject objTemplate = (ChartObject)labelStyle.copyAsTextBox();
            objTemplate.setText(label);
            objTemplate.setAlignment(align);
            objTemplate.setPos((int)x, (int)y);
            objTemplate.draw(drawArea);
            // Laid-out labels are stored by tick value so getHTMLImageMap can look up their
            // hotspot shapes. Image maps are therefore empty until layout has run.
            labelObjects.put(new Double(ticks[i]), objTemplate);
        }
    }

    //
    // Draw the zones
    //
    void drawZones(int centerX, int centerY, int radius, boolean isRotated) {
        if (!isRotated) {
            //sector or annular sector
            for (int i = 0; i < zones.size(); ++i) {
                Zone zone = (Zone)zones.elementAt(i);

                // The inner and outer radii of the zone
                int radius2 = (zone.innerRadius == Chart.NoValue) ? 0 :
                    polarChart.radialAxis().valueToPixelInt(zone.innerRadius);
                int radius1 = (zone.outerRadius == Chart.NoValue) ? radius :
                    polarChart.radialAxis().valueToPixelInt(zone.outerRadius);

                // For angular axis, startValue corresponds to the angle start if we have normal
                // angle orientation. For reversed axis, the startValue gives the angle end.
                if (isInverted())
                    drawArea.drawRingSector(centerX, centerY, radius2, radius2, radius1, radius1,
                        valueToAngle(zone.endValue), valueToAngle(zone.startValue),
                        zone.edgeColor, zone.fillColor);
                else
                    drawArea.drawRingSector(centerX, centerY, radius2, radius2, radius1, radius1,
                        valueToAngle(zone.startValue), valueToAngle(zone.endValue),
                        zone.edgeColor, zone.fillColor);
            }
        } else {
            // We use the major ticks of the angular axis as the wedge boundaries
            double[] wedgeBoundaries = collectTicks(false, false);

            for (int i = 0; i < zones.size(); ++i) {
                Zone zone = (Zone)zones.elementAt(i);

                // The zone extremeties
                double zoneStart = normalizeValue(zone.startValue);
                double zoneEnd = normalizeValue(zone.endValue);

                // Start with an empty polygon
                int polyLen = 0;
                // The unit-circle buffer holds one point per boundary plus at most two arc points,
                // at the start and at the end.
                double[] polyX = new double[wedgeBoundaries.length + 2];
                double[] polyY = new double[polyX.length];

                // If zoneStart is not at the wedge boundary, add the starting arc.
                int startWedge = Arrays.binarySearch(wedgeBoundaries, zoneStart);
                if (startWedge < 0) {
                    // A negative result from binarySearch encodes the insertion point as -(point)
                    // - 1. The value lies in the wedge just before that boundary, and the modulo
                    // wraps a value past the last boundary back to wedge 0.
                    startWedge = (-startWedge - 1) % wedgeBoundaries.length;
                    polyLen = addArcPoints(valueToAngle(wedgeBoundaries[(startWedge +
                        wedgeBoundaries.length - 1) % wedgeBoundaries.length]), valueToAngle(zoneStart),
                        valueToAngle(wedgeBoundaries[startWedge]), polyX, polyY, polyLen);
                }

                // If zoneEnd is not at the wedge boundary, remember we are adding an ending arc,
                // and get the ending wedge.
                int endWedge = Arrays.binarySearch(wedgeBoundaries, zoneEnd);
                boolean atEnd = (endWedge < 0);
                if (atEnd)
                    endWedge = (-endWedge - 1) % wedgeBoundaries.length;

                // If the wedge boundaries are identical, and zoneEnd < zoneStart, the polygon will
                // initially wrap all the way around the wedges.
                if ((startWedge == endWedge) && (zoneEnd < zoneStart)) {
                    // Start by adding the starting point
                    double radian = Math.toRadians(valueToAngle(
                        wedgeBoundaries[startWedge]));
                    // Points are unit vectors, with angle 0 pointing up and y growing downward,
                    // matching the label placement in layoutLabels. They are scaled to the radii
                    // later.
                    polyX[polyLen] = Math.sin(radian);
                    polyY[polyLen++] = -Math.cos(radian);
                    startWedge = (startWedge + 1) % wedgeBoundaries.length;
                }

                // Loop to add all the intervening wedge boundaries.
                while (startWedge != endWedge) {
                    // Add the point based on startWedge
                    double radian = Math.toRadians(valueToAngle(
                        wedgeBoundaries[startWedge]));
                    polyX[polyLen] = Math.sin(radian);
                    polyY[polyLen++] = -Math.cos(radian);
                    startWedge = (startWedge + 1) % wedgeBoundaries.length;
                }

                if (atEnd) {
                    // Add the ending arc
                    polyLen = addArcPoints(valueToAngle(wedgeBoundaries[(startWedge +
                        wedgeBoundaries.length - 1) % wedgeBoundaries.length]), valueToAngle(zoneEnd),
                        valueToAngle(wedgeBoundaries[startWedge]), polyX, polyY, polyLen);
                } else {
                    // Add the ending point
                    double radian = Math.toRadians(valueToAngle(
                        wedgeBoundaries[endWedge]));
                    polyX[polyLen] = Math.sin(radian);
                    polyY[polyLen++] = -Math.cos(radian);
                }

                // Get the radial bounds of the zone.
                int radius2 = (zone.innerRadius == Chart.NoValue) ? 0 :
                    polarChart.radialAxis().valueToPixelInt(zone.innerRadius);
                int radius1 = (zone.outerRadius == Chart.NoValue) ? radius :
                    polarChart.radialAxis().valueToPixelInt(zone.outerRadius);
                double[] polyX2;
                double[] polyY2;
                // With no inner radius, the polygon closes at the center. Otherwise the inner edge
                // is added in reverse order, so the outline runs out along the outer edge and back
                // along the inner one.
                if (radius2 == 0) {
                    // The inner edge is a single point
                    polyX2 = new double[polyLen + 1];
                    polyY2 = new double[polyLen + 1];
                    for (int i2 = 0; i2 < polyLen; ++i2) {
                        polyX2[i2] = centerX + polyX[i2] * radius1;
                        polyY2[i2] = centerY + polyY[i2] * radius1;
                    }
                    polyX2[polyLen] = centerX;
                    polyY2[polyLen] = centerY;
                } else {
                    // The inner edge is a polygonal wedge
                    polyX2 = new double[polyLen * 2];
                    polyY2 = new double[polyLen * 2];
                    for (int i2 = 0; i2 < polyLen; ++i2) {
                        polyX2[i2] = centerX + polyX[i2] * radius1;
                        polyY2[i2] = centerY + polyY[i2] * radius1;
                        polyX2[polyX2.length - i2 - 1] = centerX + polyX[i2] * radius2;
                        polyY2[polyY2.length - i2 - 1] = centerY + polyY[i2] * radius2;
                    }
                }

                // Draw the polygon
                drawArea.polygon(polyX2, polyY2, zone.edgeColor, zone.fillColor);
            }
        }
    }

    //
    // Normalize a value such that it is in the same cycle as minValue - maxValue. It will be used
    // by wedge zones.
    //
    private double normalizeValue(double value) {
        // Values already between min and max, in either order, are left unchanged. Other values
        // are wrapped into one cycle above the lower end: with range 0 to 360, a value of 400
        // becomes 40.
        if (MathUtil.isBetween(minValue, value, maxValue))
            return value;

        // If value is not in range, normalize it to be within one cycle of minValue
        double v1 = Math.min(minValue, maxValue);
        return MathUtil.mod(value - v1, Math.abs(maxValue - minValue)) +
            v1;
    }

    //
    // Add extra points before or after a wedge point to approximate the circular arc between
    //
    private int addArcPoints(double prevAngle, double angle, double nextAngle, double[] polyX,
        double[] polyY, int polyLen) {
        // The angle between angle and nextAngle should be +ve
        double angleLen = MathUtil.mod(isInverted() ? angle - nextAngle :
            nextAngle - angle, 360);

        // The angle between prevAngle and nextAngle should be +ve
        double totalLen = MathUtil.mod(isInverted() ? prevAngle - nextAngle :
            nextAngle - prevAngle, 360);

        // When the wedge spans more than 180 degrees, no straight chord point is added. The scale
        // factor places the point on the chord between the two boundaries: with a 90 degree wedge
        // and the point 45 degrees in, it is cos45 / cos0, about 0.707.
        if (totalLen <= 180) {
            // Scale the point so that it lies on the straight edge from prevAngle to nextAngle.
            double vectorLen = Math.cos(Math.toRadians(totalLen / 2)) /
                Math.cos(Math.toRadians(totalLen / 2 - angleLen));

            polyX[polyLen] = vectorLen * Math.sin(Math.toRadians(angle));
            polyY[polyLen++] = -vectorLen * Math.cos(Math.toRadians(angle));
        }

        return polyLen;
    }

    //
    // Format the value label on the angular axis
    //
    private String formatValueLabel(String formatString, double value, boolean prependWithBackslash) {
        // Null string remains null
        if (MathUtil.isEmpty(formatString))
            return null;

        // Expand the format string
        TextTemplate t = new TextTemplate(formatString, 0);
        String variable;
        while ((variable = t.parseTag()) != null) {
            if (variable.equals("value"))
                // {value}
                t.setTagEnd(formatter.format(t.getValue(), value));
        }

        // Final substitution
        String ret = t.substitute(formatter);

        // Prefix with backslash if the first character is "-"
        if ((prependWithBackslash) && (ret.length() > 0) && (ret.charAt(0) == '-') &&
            (formatString.charAt(0) != '-'))
            ret = "\\" + ret;

        return ret;
    }

    //
    // Format the URL query string or the extra attributes
    //
    private String expandMapTemplate(String formatString, double value, int type) {
        // Expand the format string
        TextTemplate t = new TextTemplate(formatString, type);
        String variable;
        while ((variable = t.parseTag()) != null) {
            if (variable.equals("value"))
                // {value}
                t.setTagEnd(formatter.format(t.getValue(), value));
            else if (variable.equals("label"))
                // {label}
                t.setTagEnd(formatLabel(value));
            else {
                // other variables are handled by the chart
                polarChart.addExtraFieldFromTemplate(t, formatter, 0, (int)Math.round(value), variable);
            }
        }

        // Final substitution
        return t.substitute(formatter);
    }

    //
    // The default mapUrl parameters for image map of the angular axis
    //
    private String defaultMapTemplate() {
        return "value={value}&label={label}";
    }
}
