/*
 * Holds one pyramid layer's value, title, 3D surfaces and per-layer style overrides, and paints
 * those surfaces with optional borders. Each override field starts at a sentinel (-1,
 * Chart.NoValue or -2147483647), and the internal getters return the owning chart's setting while
 * the sentinel remains. The constructor builds three DynamicText labels from the chart's label
 * templates, and their formatter goes back through formatLayerLabel to the chart with this layer's
 * index; clearLabels unregisters them. drawLayer paints the bottom cap, then the side surfaces in
 * layerCount groups, then the top cap, outlining each piece after filling it.
 */
package RalriTia;

import java.util.Vector;

// Represents a layer in a pyramid chart
public class PyramidLayer
{
    private PyramidChart chart;
    private int layerIndex;
    double value;
    String title;
    /**
     * Raw Vector of Scene3D.Surface3D entries; drawLayer casts each element and splits the list
     * into layerCount contiguous groups.
     */
    Vector surfaces = new Vector();
    Scene3D.Surface3D frontSurface;
    Scene3D.Surface3D backSurface;
    /**
     * Number of groups the surfaces list is split into; the drawing loop runs this many times.
     */
    int layerCount;
    
    private double layerGap;
    private int color;
    private int borderColor;
    private int borderWidth;
    private int joinColor;
    private int joinWidth;
    private int joinGapStart;
    private int joinGapMiddle;
    private int joinGapEnd;

    DynamicText centerLabel;
    DynamicText leftLabel;
    DynamicText rightLabel;

    //
    // Constructor
    //
    PyramidLayer(PyramidChart c, int layerIndex , double value, String title)
    {
        this.chart = c;
        this.layerIndex = layerIndex;
        this.value = value;
        this.title = title;

        // Default settings follow the chart members
        layerGap = Chart.NoValue;
        // Each layer defaults to a colour offset from Chart.DataColor by its index, e.g. layer 2
        // gets Chart.DataColor + 2.
        color = Chart.DataColor + layerIndex;
        borderColor = -1;
        borderWidth = -1;
        joinColor = -1;
        joinWidth = -1;
        // The join gaps count as unset at -9999 or below, so the getters return the chart's gaps
        // until a setter stores a larger value.
        joinGapStart = -2147483647;
        joinGapMiddle = -2147483647;
        joinGapEnd = -2147483647;

        frontSurface = null;
        backSurface = null;
        layerCount = 1;

        // Create the labels
        LabelFormatter formatFn = new LabelFormatter() {
            // Binding PyramidLayer.this makes all three labels format against this layer rather
            // than the chart as a whole.
            public String format(String value, Object param) { return formatLayerLabel(PyramidLayer.this, value, param); }
        };
        centerLabel = new DynamicText(c.drawArea, c.centerLabel, formatFn, null);
        leftLabel = new DynamicText(c.drawArea, c.leftLabel, formatFn, null);
        rightLabel = new DynamicText(c.drawArea, c.rightLabel, formatFn, null);
    }

    //
    // Clear the labels when deleting the layers
    //
    void clearLabels()
    {
        // Each of the three labels created in the constructor is unregistered, so none is left
        // behind once the layer is removed.
        centerLabel.unregister();
        leftLabel.unregister();
        rightLabel.unregister();
    }

    //
    // Draw layer
    //
    void drawLayer(Scene3D p, DrawArea d, boolean bottomFront, boolean bottomBack)
    {
        // Apply the layer color to the drawing area
        d.setColor(getColor(), Chart.SameAsMainColor);

        // Get the border color in 32-bit ARGB
        int borderColor32 = d.getARGBColor(getBorderColor());

        // Determine the border width
        int outlineWidth = getBorderWidth();
        // No border when the width is 0 or less, or when the resolved ARGB border colour equals
        // 0xff000000.
        boolean drawBorder = (outlineWidth > 0) && (borderColor32 != 0xff000000);

        // Only a width of exactly 2 turns on the highQuality flag passed to every drawSimplified
        // call below.
        boolean highQuality = (outlineWidth == 2);

        // The edges are collected while the surfaces are drawn, and the border is drawn
        // from the collected edges afterwards.
        LineSink outline = drawBorder ? new LineSink() : null;

        // Draw the bottom surface
        Scene3D.Surface3D bottom = bottomFront ? backSurface : frontSurface;
        // With bottomFront the back surface is the bottom cap, otherwise the front surface is; a
        // null cap is skipped.
        if ((bottom != null) && isSurfaceDrawable(bottom, bottomBack)) {
            bottom.draw(p, d);
            
            if (drawBorder) {
                // One LineSink is reused for every piece, so it is cleared before collecting
                // edges, otherwise earlier edges would be drawn again.
                outline.clear();
                bottom.drawOutline(outline, p);
                outline.drawSimplified(d, 0, 0, borderColor32, outlineWidth, 0, false, highQuality);
            }
        }

        // With bottomFront the groups are painted 0 to layerCount-1; otherwise in reverse, e.g.
        // layerCount 3 gives 2, 1, 0.
        for (int i = 0; i < layerCount; ++i) {
            // Draw the surface groups in order, or in reverse order unless bottomFront
            int layerNo = bottomFront ? i : (layerCount - i - 1);

            // The range of the surfaces to draw
            int surfaceToDrawStart = layerNo * surfaces.size() / layerCount;
            // Integer division splits the list evenly: 10 surfaces and layerCount 3 give 0..3,
            // 3..6 and 6..10, so every surface lands in exactly one group.
            int surfaceToDrawEnd = (layerNo + 1) * surfaces.size() / layerCount;

            for (int j = surfaceToDrawStart; j < surfaceToDrawEnd; ++j) {
                Scene3D.Surface3D s = (Scene3D.Surface3D)surfaces.get(j);
                if (isSurfaceDrawable(s, bottomBack))
                    s.draw(p, d);
            }

            // The group's border is drawn only after all its surfaces are filled, so the lines
            // stay on top of the fills.
            if (drawBorder) {
                outline.clear();

                for (int j = surfaceToDrawStart; j < surfaceToDrawEnd; ++j) {
                    Scene3D.Surface3D s = (Scene3D.Surface3D)surfaces.get(j);
                    if (isSurfaceDrawable(s, bottomBack))
                        s.drawOutline(outline, p);
                }

                outline.drawSimplified(d, 0, 0, borderColor32, outlineWidth, 0, false, highQuality);
            }
        }

        // Draw the top surface
        Scene3D.Surface3D top = bottomFront ? frontSurface : backSurface;
        // The top cap is the opposite surface to the bottom one chosen above and is painted last,
        // over the side groups.
        if ((top != null) && isSurfaceDrawable(top, bottomBack)) {
            top.draw(p, d);
            
            if (drawBorder) {
                outline.clear();
                top.drawOutline(outline, p);
                outline.drawSimplified(d, 0, 0, borderColor32, outlineWidth, 0, false, highQuality);
            }
        }
    }

    private boolean isSurfaceDrawable(Scene3D.Surface3D s, boolean bottomBack)
    {
        // A normal pass draws only surfaces facing the viewer; a bottomBack pass draws only
        // surfaces reporting isBack.
        return (!bottomBack && s.isFacing()) || (bottomBack && s.isBack());
    }

    //
    // Center Label
    //
    public TextBox setCenterLabel(String text, String fontStyle, double fontSize, int fontColor)
    {
        // Passing "{skip}" leaves the text as it is; the no-argument overload passes it with null,
        // -1, -1, so it changes nothing and just returns the label for styling.
        if ("{skip}" != text)
            centerLabel.setText(text);
        if ((fontStyle != null) && ("{skip}" != fontStyle))
            centerLabel.setFontStyle(fontStyle);
        // A negative size or Chart.NoValue keeps the current size; 0 is accepted.
        if ((fontSize >= 0) && (Chart.NoValue != fontSize))
            centerLabel.setFontSize(fontSize);
        // -1 keeps the current font colour.
        if (-1 != fontColor)
            centerLabel.setFontColor(fontColor);
        return centerLabel;
    }

    public TextBox setCenterLabel(String text, String fontStyle, double fontSize)
    { return setCenterLabel(text, fontStyle, fontSize, -1); }

    public TextBox setCenterLabel(String text, String fontStyle)
    { return setCenterLabel(text, fontStyle, -1, -1); }

    public TextBox setCenterLabel(String text)
    { return setCenterLabel(text, null, -1, -1); }

    public TextBox setCenterLabel()
    { return setCenterLabel("{skip}", null, -1, -1); }

    //
    // Right Label
    //

    public TextBox setRightLabel(String text, String fontStyle, double fontSize, int fontColor)
    {
        // Same rules as setCenterLabel, applied to the right label.
        if ("{skip}" != text)
            rightLabel.setText(text);
        if ((fontStyle != null) && ("{skip}" != fontStyle))
            rightLabel.setFontStyle(fontStyle);
        if ((fontSize >= 0) && (Chart.NoValue != fontSize))
            rightLabel.setFontSize(fontSize);
        if (-1 != fontColor)
            rightLabel.setFontColor(fontColor);
        return rightLabel;
    }

    public TextBox setRightLabel(String text, String fontStyle, double fontSize)
    { return setRightLabel(text, fontStyle, fontSize, -1); }

    public TextBox setRightLabel(String text, String fontStyle)
    { return setRightLabel(text, fontStyle, -1, -1); }

    public TextBox setRightLabel(String text)
    { return setRightLabel(text, null, -1, -1); }

    public TextBox setRightLabel()
    { return setRightLabel("{skip}", null, -1, -1); }

    //
    // Left Label
    //

    public TextBox setLeftLabel(String text, String fontStyle, double fontSize, int fontColor)
    {
        // Same rules as setCenterLabel, applied to the left label.
        if ("{skip}" != text)
            leftLabel.setText(text);
        if ((fontStyle != null) && ("{skip}" != fontStyle))
            leftLabel.setFontStyle(fontStyle);
        if ((fontSize >= 0) && (Chart.NoValue != fontSize))
            leftLabel.setFontSize(fontSize);
        if (-1 != fontColor)
            leftLabel.setFontColor(fontColor);
        return leftLabel;
    }

    public TextBox setLeftLabel(String text, String fontStyle, double fontSize)
    { return setLeftLabel(text, fontStyle, fontSize, -1); }

    public TextBox setLeftLabel(String text, String fontStyle)
    { return setLeftLabel(text, fontStyle, -1, -1); }

    public TextBox setLeftLabel(String text)
    { return setLeftLabel(text, null, -1, -1); }

    public TextBox setLeftLabel()
    { return setLeftLabel("{skip}", null, -1, -1); }

    public void setColor(int color)
    {
        // -1 is ignored; getColor has no chart fallback, so the colour stays at its constructor
        // default until set.
        if (color != -1)
            this.color = color;
    }

    public void setJoinLine(int joinColor, int joinWidth)
    {
        // A negative width is ignored, while 0 is stored and overrides the chart's join line
        // width.
        if (joinColor != -1)
            this.joinColor = joinColor;
        if (joinWidth >= 0)
            this.joinWidth = joinWidth;
    }

    public void setJoinLine(int joinColor)
    { setJoinLine(joinColor, -1); }

    public void setJoinLineGap(int joinLineGap, int joinLineGap2, int joinLineGap3)
    {
        // -2147483647 leaves that gap unchanged; the shorter overloads pass it for the gaps they
        // omit.
        if (joinLineGap != -2147483647)
            this.joinGapStart = joinLineGap;
        if (joinLineGap2 != -2147483647)
            this.joinGapMiddle = joinLineGap2;
        if (joinLineGap3 != -2147483647)
            this.joinGapEnd = joinLineGap3;
    }

    public void setJoinLineGap(int joinLineGap, int joinLineGap2)
    {
        setJoinLineGap(joinLineGap, joinLineGap2, -2147483647);
    }

    public void setJoinLineGap(int joinLineGap)
    {
        setJoinLineGap(joinLineGap, -2147483647, -2147483647);
    }

    public void setLayerGap(double layerGap)
    {
        // Chart.NoValue is stored unchanged so getLayerGap falls back to the chart; other values
        // are clamped, e.g. -5 becomes 0.
        if (layerGap != Chart.NoValue)
            layerGap = Math.max(0.0, layerGap);
        this.layerGap = layerGap;
    }

    public void setLayerBorder(int borderColor, int borderWidth)
    {
        // Negative widths are ignored, so borderWidth stays -1 (use the chart's width) or becomes
        // 0 or more.
        if (borderColor != -1)
            this.borderColor = borderColor;
        if (borderWidth >= 0)
            this.borderWidth = borderWidth;
    }

    public void setLayerBorder(int borderColor)
    { setLayerBorder(borderColor, -1); }

    //
    // Internal getters
    //

    int getColor()
    { return color; }

    int getBorderColor()
    { return borderColor == -1 ? chart.layerBorderColor : borderColor; }

    int getJoinColor()
    { return joinColor == -1 ? chart.joinLineColor : joinColor; }

    int getJoinWidth()
    { return joinWidth < 0 ? chart.joinLineWidth : joinWidth; }

    int getJoinGapStart()
    { return joinGapStart <= -9999 ? chart.joinLineGap : joinGapStart; }

    int getJoinGapMiddle()
    { return joinGapMiddle <= -9999 ? chart.joinLineGap2 : joinGapMiddle; }

    int getJoinGapEnd()
    { return joinGapEnd <= -9999 ? chart.joinLineGap3 : joinGapEnd; }

    double getLayerGap()
    { return layerGap == Chart.NoValue ? chart.layerGap : layerGap; }

    int getBorderWidth()
    { return borderWidth == -1 ? chart.layerBorderWidth : borderWidth; }

    //
    // Label formatting
    //


    private String formatLabel(String formatString, Object param)
    {
        // Formats through the chart with this layer's index, so label fields resolve against this
        // layer.
        return chart.formatLayerLabel(layerIndex, formatString, 0);
    }

    static String formatLayerLabel(PyramidLayer layer, String formatString, Object param)
    {
        // Static bridge called by the anonymous formatter built in the constructor.
        return layer.formatLabel(formatString, param);
    }
}
