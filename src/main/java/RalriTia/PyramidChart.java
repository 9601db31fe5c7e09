package RalriTia;

import java.util.Vector;

//////////////////////////////////////////////////////////////////////////////////
///
/// \class PyramidChart<br>
/// \brief A pyramid chart, cone chart or funnel chart.
///
/// The chart is rendered using a pseudo 3D renderer, which supports 3D rotation,
/// gradient shading and lighting.
///
//////////////////////////////////////////////////////////////////////////////////
public class PyramidChart extends BaseChart {
    /// \cond INTERNAL

    private PyramidLayer layers[] = null;
    /**
     * Sum of the absolute values of the visible layers only. Layer heights and {percent} are
     * fractions of it, and drawing and the image map stop when it is 0.
     */
    private double totalValue = 0;

    private Scene3D model3D = null;

    //
    // Number of sides of the pyramid. A value of 1 or less means a round shape.
    //
    private int sides = 4;

    //
    // Viewpoint settings.
    //
    private double viewAngleX = 0;	// Rotation around X axis.
    private double viewAngleY = 0;	// Rotation around Y axis.
    private double viewAngleZ = 0;	// Rotation around Z axis.
    private double pyramidRotation = 0;

    //
    // Pyramid size settings.
    //
    private int pyramidWidth = 100;
    private int pyramidHeight = 100;
    private int pyramidDepth = 100;
    private int pyramidTop = 150;

    /**
     * Both funnel ratios stay 0 for a pyramid or cone. Any positive value makes isFunnel() true,
     * which flips the view by 180 degrees and skips the pointed top layer.
     */
    private double funnelTopRatio = 0;
    private double funnelBottomRatio = 0;

    //
    // Gap between layers.
    //
    double layerGap = 0;

    //
    // Layer border and join line settings.
    //
    int layerBorderColor = Chart.Transparent;
    int layerBorderWidth = 1;
    int joinLineColor = Chart.LineColor;
    int joinLineWidth = 1;
    int joinLineGap = 3;
    int joinLineGap2 = 10;
    int joinLineGap3 = 3;

    //
    // Special layer fill effect. 0 = Solid colour fill. 1 = Gradient shading. 2 = Light source.
    //
    private int shadingMode = 0;

    //
    // Gradient shading parameters.
    //
    private double gradientStart = 0.75;
    private double gradientEnd = 2;

    //
    // Light source parameters.
    //
    private double lightX = 0.5;
    private double lightY = 0.5;
    private double lightZ = 1;
    private double lightExponent = 8;

    //
    // Labels at the center, left and right.
    //
    Container centerLabel = new Container(drawArea);
    Container leftLabel = new Container(drawArea);
    Container rightLabel = new Container(drawArea);

    //
    // Used in the 3D rendering.
    //
    private Scene3D.Point3D lightDirection = null;
    /// \endcond

    //
    // Constructors
    //
    /// <summary>
    /// Creates a PyramidChart object.
    /// </summary>
    /// <param name="width">The width of the pyramid chart.</param>
    /// <param name="height">The height of the pyramid chart.</param>
    /// <param name="baseColor">The background color of the pyramid chart.</param>
    /// <param name="edgeColor">The edge color of the pyramid chart.</param>
    /// <param name="raisedEffect">The raised effect of the background.</param>
    public PyramidChart(int width, int height, int baseColor, int edgeColor, int raisedEffect) {
        // Each label gets its own alignment code, matching the codes passed when the side labels
        // are positioned in prepareData().
        centerLabel.setAlignment(5);
        leftLabel.setAlignment(6);
        rightLabel.setAlignment(4);

        setSize(width, height);
        setBackground(baseColor, edgeColor, raisedEffect);
    }

    /// <summary>
    /// Creates a PyramidChart object.
    /// </summary>
    /// <param name="width">The width of the pyramid chart.</param>
    /// <param name="height">The height of the pyramid chart.</param>
    /// <param name="baseColor">The background color of the pyramid chart.</param>
    /// <param name="edgeColor">The edge color of the pyramid chart.</param>
    public PyramidChart(int width, int height, int baseColor, int edgeColor) {
        this(width, height, baseColor, edgeColor, 0);
    }

    /// <summary>
    /// Creates a PyramidChart object.
    /// </summary>
    /// <param name="width">The width of the pyramid chart.</param>
    /// <param name="height">The height of the pyramid chart.</param>
    /// <param name="baseColor">The background color of the pyramid chart.</param>
    public PyramidChart(int width, int height, int baseColor) {
        this(width, height, baseColor, Chart.Transparent, 0);
    }

    /// <summary>
    /// Creates a PyramidChart object.
    /// </summary>
    /// <param name="width">The width of the pyramid chart.</param>
    /// <param name="height">The height of the pyramid chart.</param>
    public PyramidChart(int width, int height) {
        // Defaults for the shorter constructors: the same edge colour value and raisedEffect 0 as
        // the four-argument form.
        this(width, height, Chart.BackgroundColor, Chart.Transparent, 0);
    }

    /// <summary>
    /// Sets the pyramid size.
    /// </summary>
    ///
    /// <param name="width">The x coordinate of the centre of the pyramid.</param>
    /// <param name="height">The y coordinate of the centre of the pyramid.</param>
    /// <param name="depth">The radius (half the width) of the widest part of the pyramid.</param>
    /// <param name="top">The height of the pyramid.</param>
    public void setPyramidSize(int width, int height, int depth, int top) {
        // Values are stored as given, without range checks. pyramidTop and pyramidDepth later form
        // the vertical scale pyramidTop / (2 * pyramidDepth) in the view transform.
        pyramidWidth = width;
        pyramidHeight = height;
        pyramidDepth = depth;
        pyramidTop = top;
    }

    /// <summary>
    /// Sets the cone size.
    /// </summary>
    ///
    /// <param name="width">The x coordinate of the centre of the cone.</param>
    /// <param name="height">The y coordinate of the centre of the cone.</param>
    /// <param name="depth">The radius (half the width) of the widest part of the cone.</param>
    /// <param name="top">The height of the cone.</param>
    public void setConeSize(int width, int height, int depth, int top) {
        setPyramidSize(width, height, depth, top);
        // Any value of 1 or less selects a round shape, so 0 turns the pyramid into a cone built
        // from 120 sides.
        setPyramidSides(0);
    }

    /// <summary>
    /// Sets the funnel size.
    /// </summary>
    ///
    /// <param name="width">The x coordinate of the centre of the funnel.</param>
    /// <param name="height">The y coordinate of the centre of the funnel.</param>
    /// <param name="depth">The radius (half the width) of the widest part of the funnel.</param>
    /// <param name="top">The height of the funnel.</param>
    /// <param name="topRatio">The radius of the narrow part of the funnel.</param>
    /// <param name="bottomRatio">The part of the height at which the funnel stops narrowing.</param>
    public void setFunnelSize(int width, int height, int depth, int top, double topRatio, double bottomRatio) {
        setPyramidSize(width, height, depth, top);
        setPyramidSides(0);
        funnelTopRatio = topRatio;
        // Storing a positive ratio here makes isFunnel() true from now on. A later setPyramidSize
        // does not reset these ratios.
        funnelBottomRatio = bottomRatio;
    }

    /// <summary>
    /// Sets the funnel size.
    /// </summary>
    ///
    /// <param name="width">The x coordinate of the centre of the funnel.</param>
    /// <param name="height">The y coordinate of the centre of the funnel.</param>
    /// <param name="depth">The radius (half the width) of the widest part of the funnel.</param>
    /// <param name="top">The height of the funnel.</param>
    /// <param name="topRatio">The radius of the narrow part of the funnel.</param>
    public void setFunnelSize(int width, int height, int depth, int top, double topRatio) {
        setFunnelSize(width, height, depth, top, topRatio, 0.3);
    }

    /// <summary>
    /// Sets the funnel size.
    /// </summary>
    ///
    /// <param name="width">The x coordinate of the centre of the funnel.</param>
    /// <param name="height">The y coordinate of the centre of the funnel.</param>
    /// <param name="depth">The radius (half the width) of the widest part of the funnel.</param>
    /// <param name="top">The height of the funnel.</param>
    public void setFunnelSize(int width, int height, int depth, int top) {
        setFunnelSize(width, height, depth, top, 0.2, 0.3);
    }

    /// <summary>
    /// Sets the pyramid chart data and the associated labels.
    /// </summary>
    ///
    /// <param name="data">An array containing the data of the pyramid, one value per layer.</param>
    /// <param name="labels">An array containing the labels of the layers.</param>
    public void setData(double[] data, String[] labels) {
        //delete old layer object if exist.
        if (this.layers != null) {
            // Old layers are released through clearLabels() before the array is dropped, so a layer
            // object is never shared between two data sets.
            for (int i = 0; i < this.layers.length; i++)
                this.layers[i].clearLabels();

            this.layers = null;
        }

        // When the data is rejected, the layer array stays null and the chart draws nothing. a()
        // below still runs, so the total is reset to 0.
        if (!MathUtil.isEmpty(data)) {
            this.layers = new PyramidLayer[data.length];

            //create the layer objects for the pyramid chart.
            for (int i = 0; i < data.length; i++)
                this.layers[i] = new PyramidLayer(this, i, data[i],
                        MathUtil.valueAt(labels, i, null));
        }

        // Recomputes the total and prepares the three labels. It must run after the layers change,
        // or heights and percentages use a stale total.
        a();
    }

    /// <summary>
    /// Sets the pyramid chart data.
    /// </summary>
    ///
    /// <param name="data">An array containing the data of the pyramid, one value per layer.</param>
    public void setData(double[] data) {
        setData(data, null);
    }

    /// <summary>
    /// Sets the text label at the center of the pyramid.
    /// </summary>
    ///
    /// <param name="text">The text for the text label.</param>
    /// <param name="font">The font for the text label.</param>
    /// <param name="fontSize">The font size for the text label.</param>
    /// <param name="fontColor">The font color for the text label.</param>
    ///
    /// <return> return the TextBox object representing the text label.</return>
    public TextBox setCenterLabel(String text, String font, double fontSize, int fontColor) {
        //if not skipped
        if ("{skip}" != text)
            this.centerLabel.setText(text);

        //font style
        if ((font != null) && ("{skip}" != font))
            this.centerLabel.setFontStyle(font);

        //font size
        if ((fontSize >= 0) && (Chart.NoValue != fontSize))
            this.centerLabel.setFontSize(fontSize);

        //font color
        if (-1 != fontColor)
            this.centerLabel.setFontColor(fontColor);

        // The same TextBox is returned on every call, so callers can keep styling it.
        return this.centerLabel;
    }

    /// <summary>
    /// Sets the text label at the center of the pyramid.
    /// </summary>
    ///
    /// <param name="text">The text for the text label.</param>
    /// <param name="font">The font for the text label.</param>
    /// <param name="fontSize">The font size for the text label.</param>
    ///
    /// <return> return the TextBox object representing the text label.</return>
    public TextBox setCenterLabel(String text, String font, double fontSize) {
        // The value -1 means "leave the font colour unchanged".
        return setCenterLabel(text, font, fontSize, -1);
    }

    /// <summary>
    /// Sets the text label at the center of the pyramid.
    /// </summary>
    ///
    /// <param name="text">The text for the text label.</param>
    /// <param name="font">The font for the text label.</param>
    ///
    /// <return> return the TextBox object representing the text label.</return>
    public TextBox setCenterLabel(String text, String font) {
        // A font size of -1.0 fails the ">= 0" test, so the current size is kept.
        return setCenterLabel(text, font, -1.0, -1);
    }

    /// <summary>
    /// Sets the text label at the center of the pyramid.
    /// </summary>
    ///
    /// <param name="text">The text for the text label.</param>
    ///
    /// <return> return the TextBox object representing the text label.</return>
    public TextBox setCenterLabel(String text) {
        return setCenterLabel(text, null, -1.0, -1);
    }

    /// <summary>
    /// Gets the text label at the center of the pyramid.
    /// </summary>
    ///
    /// <return> return the TextBox object representing the text label.</return>
    public TextBox setCenterLabel() {
        // Passing "{skip}" as the text changes nothing and only returns the label. The test uses a
        // reference comparison, so it only matches the same string instance, such as this literal.
        return setCenterLabel("{skip}", null, -1.0, -1);
    }

    /// <summary>
    /// Sets the text label at the right of the pyramid.
    /// </summary>
    ///
    /// <param name="text">The text for the text label.</param>
    /// <param name="font">The font for the text label.</param>
    /// <param name="fontSize">The font size for the text label.</param>
    /// <param name="fontColor">The font color for the text label.</param>
    ///
    /// <return> return the TextBox object representing the text label.</return>
    public TextBox setRightLabel(String text, String font
            , double fontSize, int fontColor) {
        //if not skipped
        if ("{skip}" != text)
            this.rightLabel.setText(text);

        //font style
        if ((font != null) && ("{skip}" != font))
            this.rightLabel.setFontStyle(font);

        //font size
        if ((fontSize >= 0) && (Chart.NoValue != fontSize))
            this.rightLabel.setFontSize(fontSize);

        //font color
        if (-1 != fontColor)
            this.rightLabel.setFontColor(fontColor);

        // Returns the same right-label object each time.
        return rightLabel;
    }

    /// <summary>
    /// Sets the text label at the right of the pyramid.
    /// </summary>
    ///
    /// <param name="text">The text for the text label.</param>
    /// <param name="font">The font for the text label.</param>
    /// <param name="fontSize">The font size for the text label.</param>
    ///
    /// <return> return the TextBox object representing the text label.</return>
    public TextBox setRightLabel(String text, String font, double fontSize) {
        return setRightLabel(text, font, fontSize, -1);
    }

    /// <summary>
    /// Sets the text label at the right of the pyramid.
    /// </summary>
    ///
    /// <param name="text">The text for the text label.</param>
    /// <param name="font">The font for the text label.</param>
    ///
    /// <return> return the TextBox object representing the text label.</return>
    public TextBox setRightLabel(String text, String font) {
        return setRightLabel(text, font, -1.0, -1);
    }

    /// <summary>
    /// Sets the text label at the right of the pyramid.
    /// </summary>
    ///
    /// <param name="text">The text for the text label.</param>
    ///
    /// <return> return the TextBox object representing the text label.</return>
    public TextBox setRightLabel(String text) {
        return setRightLabel(text, null, -1.0, -1);
    }

    /// <summary>
    /// Gets the text label at the right of the pyramid.
    /// </summary>
    ///
    /// <return> return the TextBox object representing the text label.</return>
    public TextBox setRightLabel() {
        // Same "{skip}" reference comparison as for the centre label. A "{skip}" string built at
        // runtime is a different object, so it would become the label text.
        return setRightLabel("{skip}", null, -1.0, -1);
    }

    /// <summary>
    /// Sets the text label at the left of the pyramid.
    /// </summary>
    ///
    /// <param name="text">The text for the text label.</param>
    /// <param name="font">The font for the text label.</param>
    /// <param name="fontSize">The font size for the text label.</param>
    /// <param name="fontColor">The font color for the text label.</param>
    ///
    /// <return> return the TextBox object representing the text label.</return>
    public TextBox setLeftLabel(String text, String font
            , double fontSize, int fontColor) {
        //if not skipped
        if ("{skip}" != text)
            this.leftLabel.setText(text);

        //font style
        if ((font != null) && ("{skip}" != font))
            this.leftLabel.setFontStyle(font);

        //font size
        if ((fontSize >= 0) && (Chart.NoValue != fontSize))
            this.leftLabel.setFontSize(fontSize);

        //font color
        if (-1 != fontColor)
            this.leftLabel.setFontColor(fontColor);

        // Returns the same left-label object each time.
        return leftLabel;
    }

    /// <summary>
    /// Sets the text label at the left of the pyramid.
    /// </summary>
    ///
    /// <param name="text">The text for the text label.</param>
    /// <param name="font">The font for the text label.</param>
    /// <param name="fontSize">The font size for the text label.</param>
    ///
    /// <return> return the TextBox object representing the text label.</return>
    public TextBox setLeftLabel(String text, String font, double fontSize) {
        return setLeftLabel(text, font, fontSize, -1);
    }

    /// <summary>
    /// Sets the text label at the left of the pyramid.
    /// </summary>
    ///
    /// <param name="text">The text for the text label.</param>
    /// <param name="font">The font for the text label.</param>
    ///
    /// <return> return the TextBox object representing the text label.</return>
    public TextBox setLeftLabel(String text, String font) {
        return setLeftLabel(text, font, -1.0, -1);
    }

    /// <summary>
    /// Sets the text label at the left of the pyramid.
    /// </summary>
    ///
    /// <param name="text">The text for the text label.</param>
    ///
    /// <return> return the TextBox object representing the text label.</return>
    public TextBox setLeftLabel(String text) {
        return setLeftLabel(text, null, -1.0, -1);
    }

    /// <summary>
    /// Gets the text label at the left of the pyramid.
    /// </summary>
    ///
    /// <return> return the TextBox object representing the text label.</return>
    public TextBox setLeftLabel() {
        // Same "{skip}" reference comparison as for the centre label.
        return setLeftLabel("{skip}", null, -1.0, -1);
    }

    /// <summary>
    /// Sets the gaps used in drawing the join lines, which join the pyramid layers to their
    /// side labels. A value of -9999 or less leaves the gap unchanged.
    /// </summary>
    ///
    /// <param name="gap1">The first gap.</param>
    /// <param name="gap2">The second gap.</param>
    /// <param name="gap3">The third gap.</param>
    ///
    public void setJoinLineGap(int gap1, int gap2, int gap3) {
        // -2147483647, used by the shorter overloads, is below -9999, so the gap keeps its current
        // value.
        if (gap1 > -9999)
            this.joinLineGap = gap1;

        if (gap2 > -9999)
            this.joinLineGap2 = gap2;

        if (gap3 > -9999)
            this.joinLineGap3 = gap3;
    }

    /// <summary>
    /// Sets the gaps used in drawing the join lines, which join the pyramid layers to their
    /// side labels.
    /// </summary>
    ///
    /// <param name="gap1">The first gap.</param>
    /// <param name="gap2">The second gap.</param>
    ///
    public void setJoinLineGap(int gap1, int gap2) {
        setJoinLineGap(gap1, gap2, -2147483647);
    }

    /// <summary>
    /// Sets the gaps used in drawing the join lines, which join the pyramid layers to their
    /// side labels.
    /// </summary>
    ///
    /// <param name="gap1">The first gap.</param>
    ///
    public void setJoinLineGap(int gap1) {
        setJoinLineGap(gap1, -2147483647, -2147483647);
    }

    /// <summary>
    /// Sets the number of sides of the pyramid.
    /// </summary>
    ///
    /// <param name="sides">The number of sides for the pyramid, up to 1024. A value of 1 or less
    ///     gives a round shape, built from 120 sides, or from -sides sides if the value is
    ///     less than -1.</param>
    public void setPyramidSides(int sides) {
        // The value is stored raw. initBackground() turns it into the actual side count: at most
        // 1024, or 120 for round shapes.
        this.sides = sides;
    }

    /// <summary>
    /// Sets the viewing angle of the pyramid.
    /// </summary>
    ///
    /// <param name="xAngle">The rotation angle around the X axis, in degrees.</param>
    /// <param name="yAngle">The rotation angle around the Y axis, in degrees.</param>
    /// <param name="zAngle">The rotation angle around the Z axis, in degrees.</param>
    public void setViewAngle(double xAngle, double yAngle, double zAngle) {
        // NoValue acts as a "no change" marker for every angle.
        if (xAngle != Chart.NoValue)
            this.viewAngleX = xAngle;

        // The Y angle is stored negated, so the same negation is applied wherever viewAngleY is
        // read.
        if (yAngle != Chart.NoValue)
            this.viewAngleY = -yAngle;

        if (zAngle != Chart.NoValue)
            this.viewAngleZ = zAngle;
    }

    /// <summary>
    /// Sets the viewing angle of the pyramid.
    /// </summary>
    ///
    /// <param name="xAngle">The rotation angle around the X axis, in degrees.</param>
    /// <param name="yAngle">The rotation angle around the Y axis, in degrees.</param>
    public void setViewAngle(double xAngle, double yAngle) {
        // The omitted angles become 0 rather than being left unchanged, because 0.0 is not the
        // NoValue marker.
        setViewAngle(xAngle, yAngle, 0.0);
    }

    /// <summary>
    /// Sets the viewing angle of the pyramid.
    /// </summary>
    ///
    /// <param name="xAngle">The rotation angle around the X axis, in degrees.</param>
    public void setViewAngle(double xAngle) {
        setViewAngle(xAngle, 0.0, 0.0);
    }

    /// <summary>
    /// Specifies that gradient shading is to be used. Negative values leave the brightness
    /// unchanged.
    /// </summary>
    ///
    /// <param name="topBrightness">A brightness multiplier for the gradient.</param>
    /// <param name="bottomBrightness">A brightness multiplier for the gradient.</param>
    public void setGradientShading(double topBrightness, double bottomBrightness) {
        // Shading mode 1 is set even when both brightness values are negative and ignored.
        this.shadingMode = 1;

        if (topBrightness >= 0)
            this.gradientStart = topBrightness;

        if (bottomBrightness >= 0)
            this.gradientEnd = bottomBrightness;
    }

    /// <summary>
    /// Specifies that lighting effect is to be enabled. Negative values leave a parameter
    /// unchanged.
    /// </summary>
    ///
    /// <param name="lightX">The X position of the light source.</param>
    /// <param name="lightY">The Y position of the light source.</param>
    /// <param name="lightZ">The Z position of the light source.</param>
    /// <param name="exponent">The sharpness of the reflection of the light source.</param>
    public void setLighting(double lightX, double lightY, double lightZ, double exponent) {
        // Mode 2 replaces gradient shading. The flat-colour branches in prepareData() then fall
        // back to the lighting call.
        this.shadingMode = 2;

        if (lightX >= 0)
            this.lightX = lightX;

        if (lightY >= 0)
            this.lightY = lightY;

        if (lightZ >= 0)
            this.lightZ = lightZ;

        if (exponent >= 0)
            this.lightExponent = exponent;
    }

    /// <summary>
    /// Specifies that lighting effect is to be enabled, using the default parameters.
    /// </summary>
    ///
    public void setLighting() {
        setLighting(0.5, 0.5, 1, 8);
    }

    /// <summary>
    /// Sets the style of the join line, which joins a pyramid layer to its side labels.
    /// </summary>
    public void setJoinLine(int lineColor, int lineWidth) {
        if (lineColor != -1)
            this.joinLineColor = lineColor;

        // Only non-negative values are stored, so -1 from the one-argument overload keeps the
        // current setting.
        if (lineWidth >= 0)
            this.joinLineWidth = lineWidth;
    }

    /// <summary>
    /// Sets the style of the join line, which joins a pyramid layer to its side labels.
    /// </summary>
    public void setJoinLine(int lineColor) {
        setJoinLine(lineColor, -1);
    }

    /// <summary>
    /// Sets the layer gap for the pyramid chart.
    /// </summary>
    ///
    /// <param name="gap">The layer gap. Negative values are treated as 0.</param>
    public void setLayerGap(double gap) {
        // The "no value" marker NoValue becomes 0. Math.max below also clamps negative gaps to 0.
        if (gap == Chart.NoValue)
            gap = 0;

        this.layerGap = Math.max(0, gap);
    }

    /// <summary>
    /// Sets the border of the pyramid layers.
    /// </summary>
    public void setLayerBorder(int lineColor, int lineWidth) {
        if (lineColor != -1)
            this.layerBorderColor = lineColor;

        // A negative border width, such as the -1 from the overload, keeps the current value.
        if (lineWidth >= 0)
            this.layerBorderWidth = lineWidth;
    }

    /// <summary>
    /// Sets the border of the pyramid layers.
    /// </summary>
    public void setLayerBorder(int lineColor) {
        setLayerBorder(lineColor, -1);
    }

    /// <summary>
    /// Gets a PyramidLayer object representing a layer in the pyramid.
    /// </summary>
    ///
    /// <param name="layer">The layer number</param>
    ///
    /// <return> return A PyramidLayer object representing the layer. null if the layer does not exist.</return>
    public PyramidLayer getLayer(int layer) {
        // Out-of-range indices and a chart with no data both give null instead of throwing.
        return ((layer >= 0) && (this.layers != null) && (this.layers.length > layer)) ?
                this.layers[layer] : null;
    }

/// \cond INTERNAL

    //
    // Pre-processing the data
    //
    void a() {
        // Absolute values are used, so a negative layer adds its magnitude. Hidden layers (0,
        // NoValue or NaN) add nothing.
        totalValue = 0;
        if (layers != null) {
            for (int i = 0; i < layers.length; ++i) {
                if (!isHidden(layers[i]))
                    totalValue += Math.abs(layers[i].value);
            }
        }

        centerLabel.invalidate();
        leftLabel.invalidate();
        rightLabel.invalidate();
    }

    //
    // Draw legend
    //
    void layoutElements() {
        // With no legend object or no data there is nothing to add.
        if ((legend == null) || (layers == null))
            return;

        for (int i = 0; i < layers.length; ++i) {
            PyramidLayer layer = layers[i];
            // Legend keys are spaced by 10000 per layer, so entries sort in layer order. Layers
            // marked NoValue or with an empty name get no entry.
            if ((layer.value != Chart.NoValue) && !MathUtil.isEmpty(layer.title))
                legend.addItem((i + 1) * 10000, new PyramidLabelFormatter(this, i)
                        , layer.getColor());
        }
    }

    void layoutPlot() {
    }

/// \endcond

    //
    // Number of sides used to build the pyramid
    //
    private int initBackground() {
        // Round shapes use 120 sides unless a value below -1 asks for -sides. For example, -60
        // gives 60 sides, while 0, 1 and -1 all give 120. Polygon pyramids are capped at 1024
        // sides.
        if (sides <= 1)
            return (sides < -1) ? -sides : 120;
        else
            return Math.min(1024, sides);
    }

    //
    // Check if the pyramid has a round shape
    //
    private boolean applyBackground() {
        return (sides <= 1);
    }

    //
    // Draw pyramid
    //
    void prepareData() {
        // Returning when the total is 0 avoids the divisions by totalValue and scaledTotal further
        // down.
        if ((layers == null) || (totalValue == 0))
            return;

        //
        // Parameters affecting pyramid generation
        //
        double angleX = viewAngleX;
        // When no X angle has been set, funnels default to 5 degrees and other shapes to 15.
        if (viewAngleX == Chart.NoValue)
            angleX = isFunnel() ? 5 : 15;

        // A funnel is built as an upside-down pyramid, so it is turned over by adding 180 degrees.
        if (isFunnel())
            angleX += 180;

        double angleY = viewAngleY;
        // Rotating a round shape around its own axis changes nothing, so the Y angle is dropped.
        if (applyBackground())
            angleY = 0;

        double axisRadius = 2;
        int baseSides = initBackground();

        // Seen exactly side-on, only the silhouette shows, so two sides give a flat outline. Round
        // shapes keep their full side count unless gradient shading is used.
        if (((applyBackground() && isFlatView()) && (shadingMode == 1)) ||
                (!applyBackground() && isFlatView()))
            baseSides = 2;

        int[] gradientColors = (int[])null;
        // Brightness stops as position/multiplier pairs, both scaled by 1024. With the defaults
        // the stops are (0, 2048) and (256, 768).
        if ((!applyBackground() && (shadingMode != 2)) ||
                (applyBackground() && (baseSides == 2))) {
            //
            // Initialize gradient colors
            //
            gradientColors = new int[]{
                    0, (int)(1024 * gradientEnd),
                    256, (int)(1024 * gradientStart)
            };
        }

        //
        // Check if at least some layers will be drawn
        //
        int firstLayer = -1;
        // This local value shadows the field of the same name. It is the sum of the gaps of the
        // visible layers, as fractions of the total height.
        double layerGap = 0;
        for (int i = 0; i < layers.length; ++i) {
            if (!isHidden(layers[i])) {
                if (firstLayer == -1)
                    firstLayer = i;

                // The gap above the last layer is not counted, because nothing sits above it.
                if (i != layers.length - 1)
                    layerGap += layers[i].getLayerGap();
            }
        }
        // A gap total of 1 or more would leave no height for the layers and make scaledTotal zero
        // or negative.
        if ((firstLayer < 0) || (layerGap >= 1))
            return;

        //
        // Initialize top and bottom sides of pyramid
        //
        model3D = new Scene3D();
        Scene3D.Point3D[] topSide = new Scene3D.Point3D[baseSides];
        // Normals are only needed for round shapes, where smooth shading uses them. The extra 0.5
        // in Y tilts each normal up to follow the slope.
        Scene3D.Point3D[] topSideNormal = applyBackground() ? new Scene3D.Point3D[baseSides] : null;
        Scene3D.Edge3D[] bottomSide = new Scene3D.Edge3D[baseSides];
        Scene3D.Edge3D[] oldBottomSide = new Scene3D.Edge3D[baseSides];
        for (int j = 0; j < baseSides; ++j) {
            double angle = sideAngle(j, baseSides);
            // Base vertices lie on the unit circle at height 0. The model is built 2 units tall,
            // so heights below are stored doubled.
            topSide[j] = model3D.addFrontPoint(Math.cos(angle), 0, Math.sin(angle));

            if (topSideNormal != null) {
                topSideNormal[j] = model3D.addCenterPoint(topSide[j].i, 0.5,
                        topSide[j].k).normalize();
            }
        }

        //
        // Generate the bottom face
        //
        PyramidLayer firstVisibleLayer = layers[firstLayer];
        for (int j = 0; j < baseSides; ++j) {
            // Each base edge joins vertex j to the next one, wrapping from the last vertex back to
            // the first.
            bottomSide[j] = model3D.createEdge(topSide[j],
                    topSide[(j + 1) % baseSides], firstVisibleLayer.getBorderColor());
        }
        // In a side-on view the bottom face cannot be seen, so it is not generated.
        if (!isFlatView()) {
            //add bottom side to back
            firstVisibleLayer.backSurface = model3D.addSurface(bottomSide, firstVisibleLayer.getColor());
            firstVisibleLayer.backSurface.setLighting(lightX * 2, lightY * 2, 0, 0);
        }

        //
        // Generate each layer
        //
        double value = 0;
        double thisLayerHeight = 0;
        // total value enlarged so that the layer gaps fit into the pyramid height
        double scaledTotal = totalValue / (1 - layerGap);
        double oldLayerHeight = 1;
        double topRadius = funnelTopRatio;
        // This is the radius lost per unit of height. For a pyramid (both ratios 0) it is 1, so
        // the radius is 1 - h. For ratios 0.2 and 0.3 it is 0.8 / 0.7 ≈ 1.143, and the radius
        // reaches its minimum 0.2 at height 0.7.
        double bottomRadius = (1 - topRadius) / (1 - funnelBottomRatio);
        Scene3D.Point3D layerOrigin = model3D.addBackPoint(0, 0, 0);
        lightDirection = model3D.addBackPoint(0, 1, 0);
        int legendLayer = -1;
        for (int i = firstLayer; i < layers.length; ++i) {
            PyramidLayer layer = layers[i];
            if (isHidden(layer))
                continue;

            //
            // Set the height and radius for this layer
            //
            value += Math.abs(layer.value);
            // Cumulative top height as a fraction. For example, with a total of 100 and a gap sum
            // of 0.2, scaledTotal is 125, so after layers of 30 and 20 the top is at 50 / 125 =
            // 0.4.
            thisLayerHeight = value / scaledTotal;

            // Pyramids and cones end in a pointed top layer at the apex (0, 2, 0). Funnels never
            // take this path; they keep their flat narrow top.
            if (((thisLayerHeight == 1) || (i == layers.length - 1)) && !isFunnel()) {
                //
                // This is the last layer for the pyramid
                //
                Scene3D.Point3D topVertex = model3D.addFrontPoint(0, 2, 0);
                Scene3D.Edge3D[] oldEdges = new Scene3D.Edge3D[3];
                Scene3D.Point3D[] oldNormals = applyBackground() ? new Scene3D.Point3D[3] : null;
                for (int j = 0; j < baseSides; ++j) {
                    oldBottomSide[j] = model3D.createEdge(topSide[j], topVertex,
                            layer.getBorderColor());
                    // Bit 1 on an edge marks it as a candidate anchor for the side labels.
                    oldBottomSide[j].mark |= 1;
                }

                //
                // Add all the side faces
                //
                Scene3D.Surface3D surface = null;
                for (int j = 0; j < baseSides; ++j) {
                    int nextSide = (j + 1) % baseSides;
                    oldEdges[0] = bottomSide[j];
                    oldEdges[1] = oldBottomSide[j];
                    oldEdges[2] = oldBottomSide[nextSide];

                    if (oldNormals != null) {
                        oldNormals[0] = topSideNormal[nextSide];
                        oldNormals[1] = topSideNormal[j];
                        oldNormals[2] = model3D.addCenterPoint(oldNormals[0].i +
                                        oldNormals[1].i
                                , oldNormals[0].j + oldNormals[1].j
                                , oldNormals[0].k + oldNormals[1].k).normalize();
                    }

                    // Round shapes with more than two sides get smooth per-vertex normals and
                    // specular lighting. Other shapes get either the gradient or flat lighting.
                    if (applyBackground() && (baseSides > 2)) {
                        surface = model3D.addSurface(oldEdges, oldNormals
                                , layer.getColor());

                        //simulation of lighting effect
                        surface.setLighting(lightX * 2, lightY * 2.8
                                , lightZ * 2, lightExponent);
                    } else {
                        surface = model3D.addSurface(oldEdges, layer.getColor());
                        if ((shadingMode != 2) && (0 != MathUtil.lengthOf(gradientColors)))
                            surface.setBrush(new Scene3D.Lighting3D(bottomSide[j].start,
                                    bottomSide[j].end, gradientColors));
                        else    //simulation of lighting effect
                            surface.setLighting(lightX * 2, lightY * 2, 0, 0);
                    }

                    // Bit 1 on a surface marks it as usable for the centre and side labels. The
                    // surface tag is the layer index + 1.
                    surface.lineStyle |= 1;
                    surface.group = i + 1;
                    layer.surfaces.add(surface);
                }

                // The pointed layer is always the last one built.
                break;
            }

            // The radius never falls below the funnel's narrow radius, so above the cut-off height
            // the funnel becomes a straight tube.
            double currTopRadius = Math.max(topRadius, 1 - bottomRadius * thisLayerHeight);
            // This is true only for the layer whose top passes the cut-off height while its base
            // is still wider than the narrow radius. The small tolerances keep rounding from
            // triggering the split twice.
            if ((1.00001 - bottomRadius * thisLayerHeight < topRadius) &&
                    (oldLayerHeight > topRadius + 0.00001)) {
                //
                // This layer crosses the height at which the funnel reaches its narrowest
                // radius, so it is built from two parts.
                //

                // Calculate how much of this layer lies in the cut-off region
                double h = Math.abs(layer.value) / scaledTotal * 0.5;  // half the layer height
                // t is the distance from the layer's midpoint to the cut-off height. A negative t
                // means the midpoint lies below the cut-off.
                double t = thisLayerHeight - (1 - topRadius) / bottomRadius - h;
                boolean overlapAbove = t < 0;
                h -= Math.abs(t);
                // The label origin moves toward the larger of the two parts, so labels are placed
                // on it.
                layerOrigin.j += overlapAbove ? h : -h;
                legendLayer = i;

                // Lower part of the layer.
                addLayerSides(topRadius, (1 - topRadius) / bottomRadius * 2, false, layer, i + 1,
                        bottomSide, topSideNormal, topSide, oldBottomSide, gradientColors, overlapAbove);

                // Gap - draw it invisible
                for (int m = 0; m < bottomSide.length; ++m)
                    bottomSide[m].color = Chart.Transparent;

                // Upper part of the layer, in a slightly darker color.
                addLayerSides(topRadius, thisLayerHeight * 2, true, layer, i + 10000000
                        , bottomSide, topSideNormal, topSide, oldBottomSide, gradientColors, !overlapAbove);

                // The upper part is tagged with the layer index + 10000000, which keeps it in a
                // separate group from the lower part.
                layer.layerCount = 2;
            } else {
                addLayerSides(currTopRadius, thisLayerHeight * 2, false, layer, i + 1
                        , bottomSide, topSideNormal, topSide, oldBottomSide, gradientColors, true);
            }

            // The clamped radius becomes the base radius of the next layer, which the split test
            // above compares against.
            oldLayerHeight = currTopRadius;
            int nextVisibleLayer = findNextVisibleLayer(i);
            // The top face is only created on the last visible layer, and only when it can be
            // seen.
            if (nextVisibleLayer < 0) {
                //
                // This layer is last layer. Create the top face and exit the loop.
                //
                if (!isFlatView()) {
                    //reverse the order of the edges for the top face
                    reverseEdges(bottomSide);
                    layer.frontSurface = model3D.addSurface(bottomSide, layer.getColor());

                    //simulation of lighting effect
                    layer.frontSurface.setLighting(lightX * 2, lightY * 2, 0, 0);
                }
                break;
            }

            // layer.getLayerGap() is this layer's gap as a fraction of the height. A non-zero gap starts a
            // new base ring above it instead of sharing the current top ring.
            if (layer.getLayerGap() != 0) {
                //add front surface
                if (!isFlatView()) {
                    //reverse the order of the edges for the top face
                    reverseEdges(bottomSide);
                    layer.frontSurface = model3D.addSurface(bottomSide, layer.getColor());
                    layer.frontSurface.setLighting(lightX * 2 * 1, 0, 0, 0);
                }
                // Multiplying by scaledTotal converts the gap fraction back into value units, so
                // thisLayerHeight rises by exactly the gap.
                value += layer.getLayerGap() * scaledTotal;  // move pyramid top up
                thisLayerHeight = value / scaledTotal;
                oldLayerHeight = Math.max(topRadius, 1 - bottomRadius * thisLayerHeight);

                //create the bottom vertices and edges of the next layer
                for (int m = 0; m < baseSides; ++m) {
                    double angle = sideAngle(m, baseSides);
                    topSide[m] = model3D.addFrontPoint(Math.cos(angle) * oldLayerHeight , thisLayerHeight * 2,
                            Math.sin(angle) * oldLayerHeight);
                }

                PyramidLayer nextLayer = layers[nextVisibleLayer];
                for (int m = 0; m < baseSides; ++m) {
                    bottomSide[m] = model3D.createEdge(topSide[m], topSide[(m + 1) % baseSides],
                            nextLayer.getBorderColor());
                }
                if (!isFlatView()) {
                    //add bottom face to back face group
                    nextLayer.backSurface = model3D.addSurface(bottomSide, nextLayer.getColor());

                    //simulation of lighting effect
                    nextLayer.backSurface.setLighting(lightX * 2 * 1, 0, 0, 0);
                }
            }
        }

        //
        // Set the view transform
        //
        model3D.setOrigin(0, -1, 0);
        // A square's faces lie at cos 45° ≈ 0.707 of the corner radius. Scaling by √2 makes the
        // face-to-face width 2, the same as a round shape of radius 1.
        double zoomFactor = (baseSides == 4) ? Math.sqrt(2) : 1;
        Scene3D.Matrix3D viewTransform = new Scene3D.Matrix3D().rotateZ(
                Math.toRadians(-viewAngleZ)).rotateX(Math.toRadians(-angleX)
        ).rotateY(applyBackground() ? 0 : Math.toRadians(-angleY)).scale(
                zoomFactor, pyramidTop / (2.0 * pyramidDepth), zoomFactor);
        model3D.setViewMatrix(viewTransform);
        // Only positive rotations are applied, offset by 2.
        if (pyramidRotation > 0)
            model3D.setViewDistance(pyramidRotation + 2);

        model3D.setScaleOffset(pyramidDepth, -pyramidDepth, pyramidWidth, pyramidHeight);
        model3D.transformPoints();

        //
        // Find the most front facing side surface of the first non-empty layer. It is used
        // for placing the center labels and as the lighting/viewing direction.
        //
        Scene3D.Surface3D frontSide = null;
        int frontFaceId = -1;
        PyramidLayer frontFaceLayer = firstVisibleLayer;

        // The front face is searched on the first layer with a real non-zero value. The loop stops
        // there, so hidden layers are skipped.
        for (int i = firstLayer; i < layers.length; ++i) {
            frontFaceLayer = layers[i];
            if ((frontFaceLayer.value != 0) && (frontFaceLayer.value != Chart.NoValue))
                break;
        }

        // Only the first baseSides surfaces are checked, which is the lower part when a layer is
        // split in two.
        int topSideCount = Math.min(frontFaceLayer.surfaces.size(), baseSides);
        for (int i = 0; i < topSideCount; ++i) {
            Scene3D.Surface3D surface = (Scene3D.Surface3D)frontFaceLayer.surfaces.get(i);
            Scene3D.Point3D normal = surface.getNormal();
            if (normal.k > 0) {
                // A tiny bias from the Y component breaks ties between equally front-facing sides.
                double perturbation = normal.j * 0.00001;
                if ((frontSide == null) || (normal.k + perturbation > frontSide.getNormal().k)) {
                    frontSide = surface;
                    frontFaceId = i;
                }
            }
        }

        if (frontSide != null) {
            double vectorX = 0;
            double vectorY = 0;
            double vectorZ = 0;

            // Without stored vertex normals, the face normal is the direction. Otherwise the
            // average of the vertex normals is used.
            if ((frontSide.points == null) || (frontSide.points.length == 0)) {
                Scene3D.Point3D vector = frontSide.getNormal();
                vectorX = vector.i;
                vectorY = vector.j;
                vectorZ = vector.k;
            } else {
                for (Scene3D.Point3D p : frontSide.points) {
                    vectorX += p.i;
                    vectorY += p.j;
                    vectorZ += p.k;
                }

                vectorX /= frontSide.points.length;
                vectorY /= frontSide.points.length;
                vectorZ /= frontSide.points.length;
            }

            //Use the front side as lighting/viewing direction.
            model3D.setLightDirection(vectorX, vectorY, vectorZ);
            model3D.setViewDirection(vectorX, vectorY, vectorZ);
        }

        //
        // Draw the pyramid
        //
        boolean drawBottomFacesFirst = lightDirection.k >= 0;
        // Two drawing passes are only needed when some layer colour is transparent. In a side-on view
        // one pass is always used.
        boolean noTransparentLayer = true;
        if (!isFlatView()) {
            for (int i = 0; i < layers.length; ++i) {
                if (drawArea.isTransparentColor(layers[i].getColor())) {
                    noTransparentLayer = false;
                    break;
                }
            }
        }

        if (!noTransparentLayer) {
            if (!drawBottomFacesFirst) {
                // the top face of the last non-empty layer
                for (int i = layers.length - 1; i >= 0; --i) {
                    PyramidLayer layer = layers[i];
                    if (!isHidden(layer)) {
                        if (layer.frontSurface != null)
                            layer.frontSurface.setLighting(lightX * 2 * 1, 0, 0, 0);
                        break;
                    }
                }
            } else if (frontFaceLayer != null) {
                if (frontFaceLayer.backSurface != null)
                    frontFaceLayer.backSurface.setLighting(lightX * 2 * 1, 0, 0, 0);
            }

            // First drawing pass.
            for (int i = 0; i < layers.length; ++i) {
                // Layers are visited bottom-up or top-down depending on drawBottomFacesFirst, so
                // nearer faces are painted last.
                PyramidLayer layer = layers[drawBottomFacesFirst ? i : layers.length - i - 1];
                if (!isHidden(layer))
                    layer.drawLayer(model3D, drawArea, drawBottomFacesFirst, true);
            }
        }

        // Second drawing pass, always done.
        for (int i = 0; i < layers.length; ++i) {
            PyramidLayer layer = layers[drawBottomFacesFirst ? i : layers.length - i - 1];
            if (!isHidden(layer))
                layer.drawLayer(model3D, drawArea, drawBottomFacesFirst, false);
        }
        drawArea.endFrame();

        // Find the left and rightmost point of all layers - used for placing data
        // labels.
        double leftMostPt = 1.7E300;
        double rightMostPt = -1.7E300;
        for (int i = firstLayer; i < layers.length; ++i) {
            PyramidLayer layer = layers[i];
            if (isHidden(layer))
                continue;

            for (int j = 0; j < layer.surfaces.size(); ++j) {
                Scene3D.Edge3D[] edges =
                        ((Scene3D.Surface3D)layer.surfaces.get(j)).edges;

                for (int k = 0; k < edges.length; ++k) {
                    Scene3D.Edge3D edge = edges[k];
                    leftMostPt = Math.min(leftMostPt,
                            Math.min(edge.start.i, edge.end.i));
                    rightMostPt = Math.max(rightMostPt,
                            Math.max(edge.start.i, edge.end.i));
                }
            }
        }

        //
        // Draw data labels and center label
        //
        if (frontFaceId != -1)
            frontFaceId = frontFaceId % baseSides;

        // Half of Integer.MAX_VALUE is used so that negating it and adding label heights cannot
        // overflow.
        int rightMinYPos = Integer.MAX_VALUE / 2;
        int rightMaxYPos = -rightMinYPos;
        int leftMinYPos = Integer.MAX_VALUE / 2;
        int leftMaxYPos = -leftMinYPos;

        for (int i = firstLayer; i < this.layers.length; ++i) {
            PyramidLayer layer = layers[i];

            if (isHidden(layer))
                continue;

            drawArea.setColor(layer.getColor(), Chart.SameAsMainColor);

            //
            // Draw the center label
            //
            if (MathUtil.isBetween(0, frontFaceId, layer.surfaces.size() - 1) &&
                       isVisible(layer.centerLabel)) {
                // Use the surface of this layer on the front side.
                Scene3D.Surface3D centerSurface = (Scene3D.Surface3D)layer.surfaces.get(frontFaceId);
                // When the lower part is not marked for labels, the matching side of the upper
                // part, baseSides further on, is used instead.
                if (((centerSurface.lineStyle & 1) == 0) &&
                        MathUtil.isBetween(0, frontFaceId + baseSides, layer.surfaces.size() - 1)) {
                    // Otherwise try the matching surface of the upper part of the layer.
                    centerSurface = (Scene3D.Surface3D)layer.surfaces.get(frontFaceId + baseSides);
                }

                if ((centerSurface.lineStyle & 1) != 0) {
                    Scene3D.Point3D p = surfaceCenter(centerSurface
                            , (legendLayer == i) ? layerOrigin : null);

                    int xx = (int)model3D.projectX(p.i);
                    int yy = (int)model3D.projectY(p.j);
                    layer.centerLabel.setShiftAndAnchor(xx, yy, 5);
                    layer.centerLabel.draw(drawArea);
                }
            }

            //
            // Draw the side labels
            //
            Scene3D.Edge3D leftEdge = null;
            Scene3D.Edge3D rightEdge = null;
            double leftXX = 1.7E300;
            double rightXX = -1.7E300;

            for (int j = 0; j < layer.surfaces.size(); ++j) {
                Scene3D.Surface3D surface = (Scene3D.Surface3D)layer.surfaces.get(j);

                //
                // Only use marked surfaces
                //
                if ((surface.lineStyle & 1) == 0)
                    continue;

                //
                // Only use front facing surfaces
                //
                if (surface.getNormal().k <= 0)
                    continue;

                //
                // Compare the edge mid-points
                //
                Scene3D.Edge3D[] edges = surface.edges;
                for (int k = 0; k < edges.length; ++k) {
                    Scene3D.Edge3D edge = edges[k];
                    if ((edge.mark & 1) != 0) {
                        double mid = (edge.start.i + edge.end.i) / 2;
                        double midY = (edge.start.j + edge.end.j) / 2;

                        // When both surfaces on an edge face the viewer, the edge is an inner
                        // ridge. The bias pushes it toward the centre so silhouette edges win.
                        double keepBias = 0;
                        if (edge.surfaceA.getNormal().k > 0) {
                            if (edge.surfaceB.getNormal().k > 0)
                                keepBias = Math.abs(mid) * -0.25;
                        }
                        // The tiny Y term breaks ties between edges with equal X.
                        double testBias = keepBias + midY * 0.000001;

                        if (mid - testBias < leftXX) {
                            leftXX = mid - testBias;
                            leftEdge = edge;
                        }
                        if (mid + testBias > rightXX) {
                            rightXX = mid + testBias;
                            rightEdge = edge;
                        }
                    }
                }
            }

            //
            // Draw right label
            //
            if ((isVisible(layer.rightLabel)) && (rightEdge != null)) {
                Scene3D.Point3D p = edgeMidPoint(rightEdge
                        , (legendLayer == i) ? layerOrigin : null);
                int xx = (int)model3D.projectX(p.i);
                int yy = (int)model3D.projectY(p.j);

                int startX = xx + layer.getJoinGapStart();
                // All right labels line up to the right of the widest point of any layer, plus the
                // layer's offset.
                int endX = (int)model3D.projectX(rightMostPt) + layer.getJoinGapMiddle();
                layer.rightLabel.setShiftAndAnchor(endX + layer.getJoinGapEnd(), yy, 4);

                // Shift the label to avoid overlapping the labels already placed
                int textTop = layer.rightLabel.getTopY();
                int textBottom = textTop + layer.rightLabel.getHeight() - 1;
                int newY = 0;
                // Labels are stacked away from those already placed: upward when lightDirection.j
                // >= 0, otherwise downward. This prevents overlaps.
                if ((lightDirection.j >= 0) && (textBottom > rightMinYPos))
                    newY = rightMinYPos - textBottom;
                if ((lightDirection.j < 0) && (textTop < rightMaxYPos))
                    newY = rightMaxYPos - textTop;
                // The label is placed a second time with the shift applied. The join line then
                // ends at the shifted position.
                layer.rightLabel.setShiftAndAnchor(endX + layer.getJoinGapEnd(), yy + newY, 4);

                textTop = layer.rightLabel.getTopY();
                textBottom = textTop + layer.rightLabel.getHeight() - 1;
                rightMinYPos = Math.min(rightMinYPos, textTop);
                rightMaxYPos = Math.max(rightMaxYPos, textBottom);

                //
                // Draw join line
                //
                drawArea.line(startX, yy, endX, yy + newY,
                        layer.getJoinColor(), layer.getJoinWidth());

                layer.rightLabel.draw(drawArea);
            }

            //
            // Draw left label
            //
            if ((isVisible(layer.leftLabel)) && (leftEdge != null)) {
                Scene3D.Point3D p = edgeMidPoint(leftEdge
                        , (legendLayer == i) ? layerOrigin : null);
                int xx = (int)model3D.projectX(p.i);
                int yy = (int)model3D.projectY(p.j);

                int startX = xx - layer.getJoinGapStart();
                // This mirrors the right-side logic, aligned to the left of the leftmost point.
                int endX = (int)model3D.projectX(leftMostPt) - layer.getJoinGapMiddle();
                layer.leftLabel.setShiftAndAnchor(endX - layer.getJoinGapEnd(), yy, 6);

                // Shift the label to avoid overlapping the labels already placed
                int textTop = layer.leftLabel.getTopY();
                int textBottom = textTop + layer.leftLabel.getHeight() - 1;
                int newY = 0;
                if ((lightDirection.j >= 0) && (textBottom > leftMinYPos))
                    newY = leftMinYPos - textBottom;
                if ((lightDirection.j < 0) && (textTop < leftMaxYPos))
                    newY = leftMaxYPos - textTop;
                layer.leftLabel.setShiftAndAnchor(endX - layer.getJoinGapEnd(), yy + newY, 6);
                textTop = layer.leftLabel.getTopY();
                textBottom = textTop + layer.leftLabel.getHeight() - 1;
                leftMinYPos = Math.min(leftMinYPos, textTop);
                leftMaxYPos = Math.max(leftMaxYPos, textBottom);

                //
                // Draw join line
                //
                drawArea.line(startX, yy, endX, yy + newY
                        , layer.getJoinColor(), layer.getJoinWidth());
                layer.leftLabel.draw(drawArea);
            }
        }
    }

    /**
     * Reverses the array in place, which flips the winding of the face it describes. With an odd
     * length the middle edge stays put.
     */
    private void reverseEdges(Scene3D.Edge3D[] edges) {
        int end = edges.length - 1;
        for (int i = 0, j = end; i < j; ++i, --j) {
            Scene3D.Edge3D tempEdge = edges[i];
            edges[i] = edges[j];
            edges[j] = tempEdge;
        }
    }

    //
    // Calculate the angle for the i-th side out of sides sides.
    //
    private double sideAngle(int i, int sides) {
        // This is 2π·((i - 0.5) / sides + 0.25). With 4 sides, vertex 0 is at 45° and vertex 1 at
        // 135°, so side 0 is centred at 90°.
        return 6.283185307179586 * ((i - 0.5) / sides + 0.25);
    }

    //
    // Returns the index of the first visible layer after layer i, or -1 if there is none.
    //
    private int findNextVisibleLayer(int i) {
        // Starts after i, so i itself is never returned. -1 means i is the last visible layer.
        for (int j = i + 1; j < layers.length; ++j) {
            if (!isHidden(layers[j]))
                return j;
        }

        return -1;
    }

    /// <summary>
    /// Tests if a label is not empty and not transparent.
    /// </summary>
    ///
    /// <param name="obj">The label to test.</param>
    ///
    /// <return> return true if it is visible; false otherwise.</return>
    private boolean isVisible(ChartObject obj) {
        // The label must have non-empty text and a colour other than the fully transparent value.
        return !MathUtil.isEmpty(obj.getText()) && (obj.getFontColor() != Chart.Transparent);
    }

    /// <summary>
    /// Tests if a PyramidLayer object is invisible.
    /// </summary>
    ///
    /// <param name="layer">The PyramidLayer to test.</param>
    ///
    /// <return> return true if it is invisible; false otherwise.</return>
    private boolean isHidden(PyramidLayer layer) {
        // 0, NaN and the "no value" marker NoValue hide a layer. Negative values are still drawn,
        // using their magnitude.
        return (layer.value == 0) || (layer.value == Chart.NoValue) ||
                Double.isNaN(layer.value);
    }

    //
    // Check if this pyramid is a funnel
    //
    private boolean isFunnel() {
        return (funnelTopRatio > 0) || (funnelBottomRatio > 0);
    }

    //
    // Check if the pyramid is viewed straight from the side, in which case the top and
    // bottom faces of the layers are not generated.
    //
    private boolean isFlatView() {
        // A view is flat only when X is a multiple of 180 and, for polygons, Y is a multiple of
        // one side's angle (90 for 4 sides). That angle uses integer division. Above 360 sides it
        // is 0, the remainder is NaN, and the test is false.
        return (viewAngleX != Chart.NoValue) && (viewAngleX % 180 == 0) &&
                (applyBackground() || (viewAngleY % (360 / initBackground()) == 0));
    }

    //
    // Helper method to add a set of new points and a set of new side faces for a layer.
    //
    private void addLayerSides(double radius, double height, boolean addGap, PyramidLayer layer
            , int lineGroup, Scene3D.Edge3D[] bottomSide, Scene3D.Point3D[] bottomSideNormal
            , Scene3D.Point3D[] topSide, Scene3D.Edge3D[] oldBottomSide, int[] gradientColors
            , boolean drawBottomIfInGap) {
        int baseSides = bottomSide.length;
        int layerColor = layer.getBorderColor();
        // The upper part of a split layer is drawn at 90% brightness so the two parts can be told
        // apart.
        int sideColor = addGap ? drawArea.adjustBrightness(layer.getColor(), 0.9) :
                layer.getColor();

        //
        // Add the new points
        //
        for (int j = 0; j < baseSides; ++j) {
            double angle = sideAngle(j, baseSides);
            Scene3D.Point3D p = model3D.addFrontPoint(Math.cos(angle) * radius,
                    height, Math.sin(angle) * radius);
            // A vertical edge joins each old ring vertex to the new one. The ring is then replaced
            // in place, so the caller's arrays always hold the current top.
            oldBottomSide[j] = model3D.createEdge(topSide[j], p, layerColor);
            if (drawBottomIfInGap) {
                oldBottomSide[j].mark |= 1;
            }
            topSide[j] = p;
        }

        //
        // Generate each side face joining the old layer to the new layer
        //
        Scene3D.Edge3D[] oldEdges = new Scene3D.Edge3D[4];
        // Normals are used only when there is one per side. Otherwise flat shading is used.
        Scene3D.Point3D[] oldNormals = ((bottomSideNormal == null) ? 0 :
                bottomSideNormal.length) == baseSides ? new Scene3D.Point3D[4] : null;
        Scene3D.Surface3D surface = null;

        for (int j = 0; j < baseSides; ++j) {
            int nextSide = (j + 1) % baseSides;
            oldEdges[0] = bottomSide[j];
            oldEdges[1] = oldBottomSide[j];

            // bottomSide[j] now becomes the top ring edge, which the next layer uses as its base.
            bottomSide[j] = model3D.createEdge(topSide[j], topSide[nextSide], layerColor);
            oldEdges[2] = bottomSide[j];
            oldEdges[3] = oldBottomSide[nextSide];

            if (oldNormals != null) {
                oldNormals[0] = bottomSideNormal[nextSide];
                oldNormals[1] = bottomSideNormal[j];
                oldNormals[2] = bottomSideNormal[j];
                oldNormals[3] = bottomSideNormal[nextSide];
            }

            if (applyBackground() && (baseSides > 2)) {
                surface = model3D.addSurface(oldEdges, oldNormals, sideColor);

                //simulation of lighting effect
                surface.setLighting(lightX * 2, lightY * 2.8, lightZ * 2, lightExponent);
            } else {
                surface = model3D.addSurface(oldEdges, sideColor);
                if ((shadingMode != 2) && (0 != MathUtil.lengthOf(gradientColors)))
                    surface.setBrush(new Scene3D.Lighting3D(oldBottomSide[j].start,
                            oldBottomSide[nextSide].start, gradientColors));
                else    //simulation of lighting effect
                    surface.setLighting(lightX * 2, lightY * 2, 0, 0);
            }

            if (drawBottomIfInGap)
                surface.lineStyle |= 1;

            surface.group = lineGroup;
            layer.surfaces.add(surface);
        }
    }

    //
    // Calculate the middle point of an edge. If an offset vector is given, the point is
    // moved along the edge according to it.
    //
    private Scene3D.Point3D edgeMidPoint(Scene3D.Edge3D edge, Scene3D.Point3D viewDirection) {
        Scene3D.Point3D startPoint = edge.start;
        Scene3D.Point3D endPoint = edge.end;
        Scene3D.Point3D mid = new Scene3D.Point3D((startPoint.i + endPoint.i) / 2,
                (startPoint.j + endPoint.j) / 2, (startPoint.k + endPoint.k) / 2);

        if (viewDirection != null) {
            double scale = viewDirection.dot((endPoint.i - startPoint.i),
                    (endPoint.j - startPoint.j), (endPoint.k - startPoint.k));

            // When the offset is almost perpendicular to the edge, the shift would blow up, so it
            // is set to 0.
            if (Math.abs(scale) > 0.000001)
                scale = viewDirection.dot(viewDirection) / scale;
            else
                scale = 0;

            mid.i += scale * (endPoint.i - startPoint.i);
            mid.j += scale * (endPoint.j - startPoint.j);
            mid.k += scale * (endPoint.k - startPoint.k);
        }

        return mid;
    }

    //
    // Calculate the centre point of a surface. If an offset vector is given, the point is
    // moved within the surface according to it.
    //
    private Scene3D.Point3D surfaceCenter(Scene3D.Surface3D surface, Scene3D.Point3D viewDirection) {
        double pointX = 0;
        double pointY = 0;
        double pointZ = 0;
        Scene3D.Edge3D[] edges = surface.edges;

        //
        // Find the centre point
        //
        Scene3D.Point3D p0 = edges[0].sharedPoint(edges[edges.length - 1]);
        Scene3D.Point3D pP = p0;
        for (Scene3D.Edge3D e : edges) {
            pP = (e.start == pP) ? e.end : e.start;

            pointX += pP.i;
            pointY += pP.j;
            pointZ += pP.k;
        }

        Scene3D.Point3D centroid = new Scene3D.Point3D(pointX / edges.length,
                pointY / edges.length, pointZ / edges.length);
        if (viewDirection == null)
            return centroid;

        //
        // Move the centre point within the plane of the surface
        //
        Scene3D.Point3D normal = surface.getNormal();
        Scene3D.Point3D viewVector = new Scene3D.Point3D(normal.i, normal.j, normal.k);
        // The offset is crossed with the normal and then crossed again below, which projects it
        // into the surface plane.
        viewVector = viewVector.cross(viewDirection);

        double scale = viewVector.dot(viewVector);
        if (Math.abs(scale) > 0.000001)
            scale = viewDirection.dot(viewDirection) / scale;

        viewVector = viewVector.cross(normal);
        centroid.i += scale * viewVector.i;
        centroid.j += scale * viewVector.j;
        centroid.k += scale * viewVector.k;
        return centroid;
    }

    //
    // Substitutes the placeholders in the format string to form a result label.
    //
    String formatLayerLabel(int i, String format, int oldGroup) {
        TextTemplate t = new TextTemplate(format, oldGroup);
        PyramidLayer layer = layers[i];
        String variable;

        //
        // Substitute the variables in the format string
        //
        while ((variable = t.parseTag()) != null) {
            if (variable.equals("label") || variable.equals("dataSetName")) {
                //
                // {label} and {dataSetName}
                //
                t.setTagEnd(layer.title);
            } else if (variable.equals("value")) {
                //
                // {value|formats}
                //
                t.setTagEnd(formatter.format(t.getValue(), layer.value));
            } else if (variable.equals("percent")) {
                //
                // {percent|formats}
                //
                String formats = t.getValue();
                // {percent} defaults to 2 decimal places. It divides the signed value by the total
                // of magnitudes, so a negative layer gives a negative percentage.
                if (MathUtil.isEmpty(formats))
                    formats = "2";

                t.setTagEnd(formatter.format(formats, layer.value * 100 / totalValue));
            } else if (variable.equals("index") || variable.equals("dataSet")) {
                //
                // {index|formats}
                //
                t.setTagEnd(formatter.format(t.getValue(), i));
            } else {
                //
                // Fallback to the common variables
                //
                addExtraFieldFromTemplate(t, formatter, -1, i, variable);
            }
        }

        return t.substitute(formatter);
    }

    //
    // Generates the image map and hot spot tool tips for the pyramid chart
    //
    String buildImageMap(String oldArea, String tips, String href, int oldGroup,
             int getURL) {
        // With no data, nothing drawn yet (model3D is null) or a zero total, there is no image
        // map.
        if ((layers == null) || (layers.length == 0) || (model3D == null) || (0 == totalValue))
            return null;

        //
        // "{disable}" turns off the image map.
        //
        if ((oldArea != null) && oldArea.equals("{disable}"))
            return null;

        //
        // Compute the tool tip text
        //
        String toolTip = StringUtil.addQueryParam(oldArea, StringUtil.replaceDefaultParam(tips,
                "index={index}&label={label}&value={value}&percent={percent}"));

        //
        // Find the first non-empty layer.
        //
        int topIndex = 0;
        while ((topIndex < layers.length) && isHidden(layers[topIndex]))
            ++topIndex;

        // Areas are emitted in the opposite order to drawing, so the front-most area comes first.
        boolean reverseOrder = lightDirection.k >= 0;
        StringBuffer ret = new StringBuffer();

        //
        // Process the layers in order
        //
        for (int i = 0; i < layers.length; ++i) {
            int layerIndex = reverseOrder ? layers.length - i - 1 : i;
            PyramidLayer layer = layers[layerIndex];

            if (isHidden(layer))
                continue;

            //
            // Get tool tip/href for this layer
            //
            String layerToolTip = formatLayerLabel(layerIndex, toolTip, 2);
            String layerHref = formatLayerLabel(layerIndex, href, 1);

            //
            // Get the surfaces in this layer
            //
            Vector surfaces = layer.surfaces;
            boolean addBackSurface = (layerIndex == topIndex) && (layer.backSurface != null);
            boolean addFrontSurface = (layer.frontSurface != null) && (findNextVisibleLayer(layerIndex) < 0);
            int sides = initBackground();

            // A split layer has exactly twice the side count of surfaces. The back face goes with
            // the lower part and the top face with the upper part.
            if (surfaces.size() == sides * 2) {
                //
                // The layer is made of two parts, each with its own set of side surfaces,
                // so each part becomes a separate area.
                //
                Vector halfSurfaces = new Vector(surfaces.subList(0, sides));
                if (addBackSurface)
                    halfSurfaces.add(layer.backSurface);
                appendImageMap(ret, halfSurfaces, oldGroup, getURL, layerToolTip, layerHref);

                halfSurfaces.clear();
                halfSurfaces.addAll(surfaces.subList(sides, sides + sides));
                if (addFrontSurface)
                    halfSurfaces.add(layer.frontSurface);
                appendImageMap(ret, halfSurfaces, oldGroup, getURL, layerToolTip, layerHref);
            } else {
                // The layer's own vector is cloned before faces are added, so drawing data is left
                // unchanged.
                if (addBackSurface || addFrontSurface)
                    surfaces = (Vector)surfaces.clone();

                if (addBackSurface)
                    surfaces.add(0, layer.backSurface);

                if (addFrontSurface)
                    surfaces.add(layer.frontSurface);
                appendImageMap(ret, surfaces, oldGroup, getURL, layerToolTip, layerHref);
            }

            //
            // Generate image map and tool tip for the left and right labels
            //
            if (isVisible(layer.leftLabel))
                StringUtil.appendAreaElement(ret, layer.leftLabel.getCorners(), oldGroup, getURL, layerToolTip
                        , layerHref);
            if (isVisible(layer.rightLabel))
                StringUtil.appendAreaElement(ret, layer.rightLabel.getCorners(), oldGroup, getURL, layerToolTip
                        , layerHref);
        }

        return ret.toString();
    }

    //
    // Helper method to convert a series of surfaces to a set of hotspot data, and append
    // them to a StringBuffer.
    //
    private void appendImageMap(StringBuffer oldArea, Vector surfaces, int tips, int href,
                           String oldGroup, String getURL) {
        //
        // Get the outline of the surfaces.
        //
        Vector outline = model3D.traceOutline(surfaces);
        // An empty outline produces no area.
        if ((outline == null) || (outline.size() == 0))
            return;

        //
        // Extract the points in the outline to form a polygon area
        //
        int[] areaPts = new int[outline.size() * 2];
        for (int i = 0; i < outline.size(); ++i) {
            Scene3D.Edge3D e = (Scene3D.Edge3D)outline.get(i);
            // Each polygon point is the vertex shared with the previous edge, wrapping to the last
            // edge at index 0.
            Scene3D.Point3D p = e.sharedPoint(
                    (Scene3D.Edge3D)outline.get((i == 0) ? outline.size() - 1 : i - 1));

            areaPts[i * 2] = (int)MathUtil.round(model3D.projectX(p.i));
            areaPts[i * 2 + 1] = (int)MathUtil.round(model3D.projectY(p.j));
        }

        StringUtil.appendAreaElement(oldArea, areaPts, tips, href, oldGroup, getURL);
    }
}
