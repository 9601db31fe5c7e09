package RalriTia;

import java.util.Vector;

/// <summary>
/// PolarChart represents a polar chart.
/// </summary>
public class PolarChart extends BaseChart {
	//
	// Plot area configuration
	//

	// plot area centre coordinate and radius
	private int centerX = 150;

	private int centerY = 100;

	private int radius = 70;

	// plot area border and background colors
	private int borderColor2 = 0xff000000;

	private int borderWidth = 0;

	private int plotBgColor = 0xff000000;

	/**
	 * -1 means no alternate color, so the plot background is uniform.
	 */
	private int plotBgAltColor = -1;

	private boolean radialBands = true;

	// grid colors
	private int angularGridColor = Integer.MIN_VALUE;

	private int angularGridWidth = 1;

	private int radialGridColor = Integer.MIN_VALUE;

	private int radialGridWidth = 1;

	private boolean gridFollowsData = true;

	private boolean gridOnTop = true;

	//
	// Constructor
	//
	/// <summary>
	/// The PolarChart constructor.
	/// </summary>
	/// <param name="width">The width of the polar chart in pixels.</param>
	/// <param name="height">The height of the polar chart in pixels.</param>
	/// <param name="bgColor">The background color of the chart.</param>
	/// <param name="edgeColor">The edge color of the chart.</param>
	/// <param name="raisedEffect">The edge effect of the chart. Set to 0 for no
	/// edge effect.</param>
	public PolarChart(int width, int height, int bgColor, int edgeColor,
			int raisedEffect) {
		// The axes are created before setSize and setBackground run, so they exist for any later
		// use of the chart.
		angularAxis = new AngularAxis(this, drawArea, formatter);
		radialAxis = new RadialAxis(this, drawArea, formatter);

		setSize(width, height);
		setBackground(bgColor, edgeColor, raisedEffect);
	}

	/// <summary>
	/// The PolarChart constructor.
	/// </summary>
	/// <param name="width">The width of the polar chart in pixels.</param>
	/// <param name="height">The height of the polar chart in pixels.</param>
	/// <param name="bgColor">The background color of the chart.</param>
	/// <param name="edgeColor">The edge color of the chart.</param>
	public PolarChart(int width, int height, int bgColor, int edgeColor) {
		this(width, height, bgColor, edgeColor, 0);
	}

	/// <summary>
	/// The PolarChart constructor.
	/// </summary>
	/// <param name="width">The width of the polar chart in pixels.</param>
	/// <param name="height">The height of the polar chart in pixels.</param>
	/// <param name="bgColor">The background color of the chart.</param>
	public PolarChart(int width, int height, int bgColor) {
		this(width, height, bgColor, 0xff000000, 0);
	}

	/// <summary>
	/// The PolarChart constructor.
	/// </summary>
	/// <param name="width">The width of the polar chart in pixels.</param>
	/// <param name="height">The height of the polar chart in pixels.</param>
	public PolarChart(int width, int height) {
		this(width, height, 0xffff0000, 0xff000000, 0);
	}

	/// <summary>
	/// Set the plot area center at the given coordinate, and with the given
	/// radius.
	/// </summary>
	/// <param name="centerX">The x coordinate of the center of the plot area.
	/// </param>
	/// <param name="centerY">The y coordinate of the center of the plot area.
	/// </param>
	/// <param name="radius">The radius of the plot area. Values below 1 are
	/// treated as 1.</param>
	/// <param name="plotBgColor">The background color of the plot area.</param>
	/// <param name="borderColor">The plot area border color.</param>
	/// <param name="borderWidth">Width of the plot area border.</param>
	public void setPlotArea(int centerX, int centerY, int radius,
			int plotBgColor, int borderColor, int borderWidth) {
		this.centerX = centerX;
		this.centerY = centerY;
		// The radius is clamped to at least 1, so a zero or negative value still gives a drawable
		// disc.
		this.radius = Math.max(1, radius);
		this.plotBgColor = plotBgColor;
		this.borderColor2 = borderColor;
		this.borderWidth = borderWidth;
	}

	/// <summary>
	/// Set the plot area center at the given coordinate, and with the given
	/// radius.
	/// </summary>
	/// <param name="centerX">The x coordinate of the center of the plot area.
	/// </param>
	/// <param name="centerY">The y coordinate of the center of the plot area.
	/// </param>
	/// <param name="radius">The radius of the plot area.</param>
	/// <param name="plotBgColor">The background color of the plot area.</param>
	/// <param name="edgeColor">The plot area border color.</param>
	public void setPlotArea(int centerX, int centerY, int radius,
			int plotBgColor, int edgeColor) {
		setPlotArea(centerX, centerY, radius, plotBgColor, edgeColor, 1);
	}

	/// <summary>
	/// Set the plot area center at the given coordinate, and with the given
	/// radius.
	/// </summary>
	/// <param name="centerX">The x coordinate of the center of the plot area.
	/// </param>
	/// <param name="centerY">The y coordinate of the center of the plot area.
	/// </param>
	/// <param name="radius">The radius of the plot area.</param>
	/// <param name="plotBgColor">The background color of the plot area.</param>
	public void setPlotArea(int centerX, int centerY, int radius,
			int plotBgColor) {
		setPlotArea(centerX, centerY, radius, plotBgColor, 0xff000000, 1);
	}

	/// <summary>
	/// Set the plot area center at the given coordinate, and with the given
	/// radius.
	/// </summary>
	/// <param name="centerX">The x coordinate of the center of the plot area.
	/// </param>
	/// <param name="centerY">The y coordinate of the center of the plot area.
	/// </param>
	/// <param name="radius">The radius of the plot area.</param>
	public void setPlotArea(int centerX, int centerY, int radius) {
		setPlotArea(centerX, centerY, radius, 0xff000000, 0xff000000, 1);
	}

	/// <summary>
	/// Sets the background colors of the plot area, for example, to create
	/// striped background.
	/// </summary>
	/// <param name="color1">First background color.</param>
	/// <param name="color2">Second background color.</param>
	/// <param name="radialBands">Specifies the direction of the striped
	/// background when two colors are used. Set to true for radial bands. Set
	/// to false for angular sector.</param>
	public void setPlotAreaBg(int color1, int color2, boolean radialBands) {
		plotBgColor = color1;
		plotBgAltColor = color2;
		this.radialBands = radialBands;
	}

	/// <summary>
	/// Sets the background colors of the plot area, for example, to create
	/// striped background.
	/// </summary>
	/// <param name="color1">First background color.</param>
	/// <param name="color2">Second background color.</param>
	public void setPlotAreaBg(int color1, int color2) {
		setPlotAreaBg(color1, color2, true);
	}

	/// <summary>
	/// Sets the background colors of the plot area.
	/// </summary>
	/// <param name="color">Background color.</param>
	public void setPlotAreaBg(int color) {
		setPlotAreaBg(color, -1, true);
	}

	/// <summary>
	/// Set the grid line colors.
	/// </summary>
	/// <param name="angularGridColor">Color for the angular grid lines.</param>
	/// <param name="angularGridWidth">Line width for the angular grid line.
	/// </param>
	/// <param name="radialGridColor">Color for the radial grid lines.</param>
	/// <param name="radialGridWidth">Line width for the radial grid line.</param>
	public void setGridColor(int angularGridColor, int angularGridWidth,
			int radialGridColor, int radialGridWidth) {
		this.angularGridColor = angularGridColor;
		this.angularGridWidth = angularGridWidth;
		this.radialGridColor = radialGridColor;
		this.radialGridWidth = radialGridWidth;
	}

	/// <summary>
	/// Set the grid line colors.
	/// </summary>
	/// <param name="angularGridColor">Color for the angular grid lines. Set it
	/// to transparent for no angular grid line.</param>
	/// <param name="angularGridWidth">Line width for the angular grid line.
	/// </param>
	/// <param name="radialGridColor">Color for the radial grid lines. Set it
	/// to transparent for no radial grid line.</param>
	public void setGridColor(int angularGridColor, int angularGridWidth,
			int radialGridColor) {
		setGridColor(angularGridColor, angularGridWidth, radialGridColor, 1);
	}

	/// <summary>
	/// Set the grid line colors.
	/// </summary>
	/// <param name="angularGridColor">Color for the angular grid lines. Set it
	/// to transparent for no angular grid line.</param>
	/// <param name="angularGridWidth">Line width for the angular grid line.
	/// </param>
	public void setGridColor(int angularGridColor, int angularGridWidth) {
		setGridColor(angularGridColor, angularGridWidth, Integer.MIN_VALUE,
				1);
	}

	/// <summary>
	/// Set the grid line colors.
	/// </summary>
	/// <param name="angularGridColor">Color for the angular grid lines. Set it
	/// to transparent for no angular grid line.</param>
	public void setGridColor(int angularGridColor) {
		setGridColor(angularGridColor, 1, Integer.MIN_VALUE, 1);
	}

	/// <summary>
	/// Set the grid line colors.
	/// </summary>
	public void setGridColor() {
		// With no arguments, both grid colors are reset to the default value and both widths to 1.
		setGridColor(Integer.MIN_VALUE, 1, Integer.MIN_VALUE, 1);
	}

	/// <summary>
	/// Set if the grid lines and label alignment follow the data point.
	/// </summary>
	/// <param name="gridFollowsData">True if the grid lines and labels follow
	/// the data point. False if it follows the axes.</param>
	/// <param name="gridOnTop">Set to true to draw grid on top of other
	/// elements. Set to false to draw grid beyond the background but below
	/// other elements.</param>
	public void setGridStyle(boolean gridFollowsData, boolean gridOnTop) {
		this.gridFollowsData = gridFollowsData;
		this.gridOnTop = gridOnTop;
	}

	/// <summary>
	/// Set if the grid lines and label alignment follow the data point.
	/// </summary>
	/// <param name="gridFollowsData">True if the grid lines and labels follow
	/// the data point. False if it follows the axes.</param>
	public void setGridStyle(boolean gridFollowsData) {
		setGridStyle(gridFollowsData, true);
	}

	/// <summary>
	/// Sets the angle of the first radial axis, and whether the polar chart is
	/// to be clockwise or anti-clockwise.
	/// </summary>
	/// <param name="angle">The angle of the first radial axis. This is measured
	/// in degrees with 0 degre is at 12 o'clock position, and 90 degrees is at
	/// 3 o'clock position.</param>
	/// <param name="clockwise">True for a clockwise polar chart, or false for
	/// an anti-clockwise polar chart</param>
	public void setStartAngle(double angle, boolean clockwise) {
		// Both axes share the start angle so the first spoke and the radial axis line up.
		radialAxis.setAngle(angle);
		angularAxis.setAngle(angle);
		// Clockwise is the normal direction, so anti-clockwise is expressed as a reversed angular
		// axis.
		angularAxis.setReverse(!clockwise);
	}

	/// <summary>
	/// Sets the angle of the first radial axis, and whether the polar chart is
	/// to be clockwise or anti-clockwise.
	/// </summary>
	/// <param name="angle">The angle of the first radial axis. This is measured
	/// in degrees with 0 degre is at 12 o'clock position, and 90 degrees is at
	/// 3 o'clock position.</param>
	public void setStartAngle(double angle) {
		setStartAngle(angle, true);
	}

	//
	// Get axes
	//

	/// <summary>
	/// Get the angular axis of the polar chart.
	/// </summary>
	/// <returns>The angular axis object.</returns>
	public AngularAxis angularAxis() {
		return angularAxis;
	}

	private AngularAxis angularAxis;

	/// <summary>
	/// Get the radial axis of the polar chart.
	/// </summary>
	/// <returns>The radial axis object.</returns>
	public RadialAxis radialAxis() {
		return radialAxis;
	}

	private RadialAxis radialAxis;

	//
	// Coordinate translation between polar and pixel coordinates
	//

	/// <summary>
	/// Translates the (angle, radius) position to x coordinate as measured in
	/// pixels.
	/// </summary>
	/// <param name="r">The radius of the point.</param>
	/// <param name="a">The angle of the point in degrees.</param>
	/// <returns>The x coordinate as measured in pixels.</returns>
	public int getXCoor(double r, double a) {
		return (int) Math.round(computeX(r, a));
	}

	/// <summary>
	/// Translates the (angle, radius) position to y coordinate as measured in
	/// pixels.
	/// </summary>
	/// <param name="r">The radius of the point.</param>
	/// <param name="a">The angle of the point in degrees.</param>
	/// <returns>The y coordinate as measured in pixels.</returns>
	public int getYCoor(double r, double a) {
		return (int) Math.round(computeY(r, a));
	}

	/**
	 * Translates the (angle, radius) position to x coordinate as measured in
	 * pixels.
	 * 
	 * @param r
	 *            The radius of the point.
	 * @param a
	 *            The angle of the point in degrees.
	 * @return The x coordinate as a double number.
	 */
	double computeX(double r, double a) {
		// Angles are measured from 12 o'clock, so x uses sin and y uses cos. For example, at 90
		// degrees with a radial position of 70 and centerX 150, x is 150 + 70 = 220.
		return centerX + radialAxis.valueToPosition(r) * Math.sin(Math.toRadians(angularAxis.valueToAngle(a)));
	}

	/**
	 * Translates the (angle, radius) position to y coordinate as measured in
	 * pixels.
	 * 
	 * @param r
	 *            The radius of the point.
	 * @param a
	 *            The angle of the point in degrees.
	 * @return The y coordinate as a double number.
	 */
	double computeY(double r, double a) {
		// Pixel y grows downward, hence the subtraction. At 0 degrees with a radial position of 70
		// and centerY 100, y is 100 - 70 = 30, which is straight above the centre.
		return centerY - radialAxis.valueToPosition(r) * Math.cos(Math.toRadians(angularAxis.valueToAngle(a)));
	}

	//
	// Get plot area geometry
	//
	int getCenterX() {
		return centerX;
	}

	int getCenterY() {
		return centerY;
	}

	int getRadius() {
		return radius;
	}

	// layers added to this chart
	private Vector layers2 = new Vector();

	//
	// Add chart layers and annotations
	//

	/**
	 * Forwards to the base chart using the index of the given layer.
	 */
	void drawLayerAt(TextTemplate subLabelTemplate, NumberDateFormatter formatter, PolarLayer layer,
			int dataItem, String legend) {
		// Linear search by identity; if the layer is not registered the loop ends with i equal to
		// the layer count, and that out-of-range index is what gets forwarded.
		int i;
		for (i = 0; i < layers2.size(); ++i)
			if (layers2.elementAt(i) == layer)
				break;
		addExtraFieldFromTemplate(subLabelTemplate, formatter, i, dataItem, legend);
	}

	/// <summary>
	/// Creates a PolarAreaLayer object and adds it to the polar chart.
	/// </summary>
	/// <param name="data">The data set for the layer.</param>
	/// <param name="color">The color of the area. If -1, will use the next
	/// available color from the palette.
	/// </param>
	/// <param name="name">The name of the layer, which will be used as the key
	/// in the legend box.</param>
	/// <returns>The PolarAreaLayer object created.</returns>
	public PolarAreaLayer addAreaLayer(double[] data, int color, String name) {
		PolarAreaLayer layer = new PolarAreaLayer();
		registerLayer(layer, data, color, name);
		return layer;
	}

	/// <summary>
	/// Creates a PolarAreaLayer object and adds it to the polar chart.
	/// </summary>
	/// <param name="data">The data set for the layer.</param>
	/// <param name="color">The color of the area. If -1, will use the next
	/// available color from the palette.
	/// </param>
	/// <returns>The PolarAreaLayer object created.</returns>
	public PolarAreaLayer addAreaLayer(double[] data, int color) {
		return addAreaLayer(data, color, null);
	}

	/// <summary>
	/// Creates a PolarAreaLayer object and adds it to the polar chart.
	/// </summary>
	/// <param name="data">The data set for the layer.</param>
	/// <returns>The PolarAreaLayer object created.</returns>
	public PolarAreaLayer addAreaLayer(double[] data) {
		return addAreaLayer(data, -1, null);
	}

	/// <summary>
	/// Creates a PolarLineLayer object and adds it to the polar chart.
	/// </summary>
	/// <param name="data">The data set for the layer.</param>
	/// <param name="color">The color of the line. If -1, will use the next
	/// available color from the palette.
	/// </param>
	/// <param name="name">The name of the layer, which will be used as the key
	/// in the legend box.</param>
	/// <returns>The PolarLineLayer object created.</returns>
	public PolarLineLayer addLineLayer(double[] data, int color, String name) {
		PolarLineLayer layer = new PolarLineLayer();
		registerLayer(layer, data, color, name);
		return layer;
	}

	/// <summary>
	/// Creates a PolarLineLayer object and adds it to the polar chart.
	/// </summary>
	/// <param name="data">The data set for the layer.</param>
	/// <param name="color">The color of the line. If -1, will use the next
	/// available color from the palette.
	/// </param>
	/// <returns>The PolarLineLayer object created.</returns>
	public PolarLineLayer addLineLayer(double[] data, int color) {
		return addLineLayer(data, color, null);
	}

	/// <summary>
	/// Creates a PolarLineLayer object and adds it to the polar chart.
	/// </summary>
	/// <param name="data">The data set for the layer.</param>
	/// <returns>The PolarLineLayer object created.</returns>
	public PolarLineLayer addLineLayer(double[] data) {
		return addLineLayer(data, -1, null);
	}

	/// <summary>
	/// Creates a PolarSplineLineLayer object and adds it to the polar chart.
	/// </summary>
	/// <param name="data">The data set for the layer.</param>
	/// <param name="color">The color of the line. If -1, will use the next
	/// available color from the palette.
	/// </param>
	/// <param name="name">The name of the layer, which will be used as the key
	/// in the legend box.</param>
	/// <returns>The PolarSplineLineLayer object created.</returns>
	public PolarSplineLineLayer addSplineLineLayer(double[] data, int color, String name) {
		PolarSplineLineLayer layer = new PolarSplineLineLayer();
		registerLayer(layer, data, color, name);
		return layer;
	}

	/// <summary>
	/// Creates a PolarSplineLineLayer object and adds it to the polar chart.
	/// </summary>
	/// <param name="data">The data set for the layer.</param>
	/// <param name="color">The color of the line. If -1, will use the next
	/// available color from the palette.
	/// </param>
	/// <returns>The PolarSplineLineLayer object created.</returns>
	public PolarSplineLineLayer addSplineLineLayer(double[] data, int color) {
		return addSplineLineLayer(data, color, null);
	}

	/// <summary>
	/// Creates a PolarSplineLineLayer object and adds it to the polar chart.
	/// </summary>
	/// <param name="data">The data set for the layer.</param>
	/// <returns>The PolarSplineLineLayer object created.</returns>
	public PolarSplineLineLayer addSplineLineLayer(double[] data) {
		return addSplineLineLayer(data, -1, null);
	}

	/// <summary>
	/// Creates a PolarSplineAreaLayer object and adds it to the polar chart.
	/// </summary>
	/// <param name="data">The data set for the layer.</param>
	/// <param name="color">The color of the area. If -1, will use the next
	/// available color from the palette.
	/// </param>
	/// <param name="name">The name of the layer, which will be used as the key
	/// in the legend box.</param>
	/// <returns>The PolarSplineAreaLayer object created.</returns>
	public PolarSplineAreaLayer addSplineAreaLayer(double[] data, int color, String name) {
		PolarSplineAreaLayer layer = new PolarSplineAreaLayer();
		registerLayer(layer, data, color, name);
		return layer;
	}

	/// <summary>
	/// Creates a PolarSplineAreaLayer object and adds it to the polar chart.
	/// </summary>
	/// <param name="data">The data set for the layer.</param>
	/// <param name="color">The color of the area. If -1, will use the next
	/// available color from the palette.
	/// </param>
	/// <returns>The PolarSplineAreaLayer object created.</returns>
	public PolarSplineAreaLayer addSplineAreaLayer(double[] data, int color) {
		return addSplineAreaLayer(data, color, null);
	}

	/// <summary>
	/// Creates a PolarSplineAreaLayer object and adds it to the polar chart.
	/// </summary>
	/// <param name="data">The data set for the layer.</param>
	/// <returns>The PolarSplineAreaLayer object created.</returns>
	public PolarSplineAreaLayer addSplineAreaLayer(double[] data) {
		return addSplineAreaLayer(data, -1, null);
	}

	/// <summary>
	/// Creates a PolarVectorLayer object and adds it to the polar chart.
	/// </summary>
	/// <param name="data">The data set for the layer.</param>
	/// <param name="angles">The angles of the data points. Ignored if null or
	/// empty.</param>
	/// <param name="lengths">The vector lengths.</param>
	/// <param name="directions">The vector directions.</param>
	/// <param name="headSize">The head size of the vectors.</param>
	/// <param name="color">The color of the vector line. If -1, will use the
	/// next available color from the palette.</param>
	/// <param name="name">The name of the layer, which will be used as the key
	/// in the legend box.</param>
	/// <returns>The PolarVectorLayer object created.</returns>
	public PolarVectorLayer addVectorLayer(double[] data, double[] angles, double[] lengths, double[] directions,
			int headSize, int color, String name) throws CloneNotSupportedException {
		PolarVectorLayer layer = new PolarVectorLayer();
		registerLayer(layer, data, color, name);
		// Angles are applied only when non-null and non-empty; otherwise the layer keeps whatever
		// angles it had by default.
		if ((angles != null) && (angles.length > 0))
			layer.setAngles(angles);
		layer.setVector(lengths, directions, headSize);
		return layer;
	}

	/// <summary>
	/// Creates a PolarVectorLayer object and adds it to the polar chart.
	/// </summary>
	/// <param name="data">The data set for the layer.</param>
	/// <param name="angles">The angles of the data points. Ignored if null or
	/// empty.</param>
	/// <param name="lengths">The vector lengths.</param>
	/// <param name="directions">The vector directions.</param>
	/// <param name="headSize">The head size of the vectors.</param>
	/// <param name="color">The color of the vector line.</param>
	/// <returns>The PolarVectorLayer object created.</returns>
	public PolarVectorLayer addVectorLayer(double[] data, double[] angles, double[] lengths, double[] directions,
			int headSize, int color) throws CloneNotSupportedException {
		return addVectorLayer(data, angles, lengths, directions, headSize, color, null);
	}

	/// <summary>
	/// Creates a PolarVectorLayer object and adds it to the polar chart.
	/// </summary>
	/// <param name="data">The data set for the layer.</param>
	/// <param name="angles">The angles of the data points. Ignored if null or
	/// empty.</param>
	/// <param name="lengths">The vector lengths.</param>
	/// <param name="directions">The vector directions.</param>
	/// <param name="headSize">The head size of the vectors.</param>
	/// <returns>The PolarVectorLayer object created.</returns>
	public PolarVectorLayer addVectorLayer(double[] data, double[] angles, double[] lengths, double[] directions,
			int headSize) throws CloneNotSupportedException {
		return addVectorLayer(data, angles, lengths, directions, headSize, -1, null);
	}

	/// <summary>
	/// Creates a PolarVectorLayer object and adds it to the polar chart.
	/// </summary>
	/// <param name="data">The data set for the layer.</param>
	/// <param name="angles">The angles of the data points. Ignored if null or
	/// empty.</param>
	/// <param name="lengths">The vector lengths.</param>
	/// <param name="directions">The vector directions.</param>
	/// <returns>The PolarVectorLayer object created.</returns>
	public PolarVectorLayer addVectorLayer(double[] data, double[] angles, double[] lengths, double[] directions)
			throws CloneNotSupportedException {
		return addVectorLayer(data, angles, lengths, directions, 0, -1, null);
	}

	/// <summary>
	/// Internal method to add a layer. Programmers should use the add...Layer
	/// methods to add the layer.
	/// </summary>
	/// <param name="layer">The layer to add.</param>
	/// <param name="data">The data set for the layer.</param>
	/// <param name="color">The color of the layer, or -1 for automatic color.</param>
	/// <param name="name">The name of the layer, which will be used as the key
	/// in the legend box.</param>
	private void registerLayer(PolarLayer layer, double[] data, int color, String name) {
		// -1 is the sentinel for an automatic palette color, so -1 itself can never be chosen as
		// an explicit layer color.
		if (color == -1)
			color = autoColor();
		layer.setData(data, color, name);
		// The layer is attached with its index before being appended, so its index equals its
		// position in layers2; removing or reordering layers would break that match and the lookup
		// in drawLayerAt.
		layer.attach(layers2.size(), this, drawArea, formatter);
		layers2.addElement(layer);
	}

	void layoutElements() {
		// Add legend box entries
		for (int i = 0; i < layers2.size(); ++i)
			((PolarLayer) layers2.elementAt(i)).addLegend();
	}

	//
	// Layout the plot area
	//
	void layoutPlot() {

		// configure the r axis
		radialAxis.setPosition(centerX, centerY);
		// Position, direction and length must be set before the auto-scale and before
		// computePoints, because point coordinates depend on the radial scale.
		radialAxis.setDirection(5);
		radialAxis.setLength(radius);

		// Compute the r axis auto-scale
		double radialAxisMinValue = 1E304;
		double radialAxisMaxValue = 0.0;
		for (int i = 0; i < layers2.size(); ++i) {
			PolarLayer layer = (PolarLayer) layers2.elementAt(i);
			radialAxisMinValue = Math.min(radialAxisMinValue, layer.getMinAbsValue());
			radialAxisMaxValue = Math.max(radialAxisMaxValue, layer.getMaxAbsValue());
		}

		// Update and configure the r axis
		radialAxis.updateAutoScale(radialAxisMinValue, radialAxisMaxValue);

		// compute the x/y coors for each layer
		for (int i = 0; i < layers2.size(); ++i)
			((PolarLayer) layers2.elementAt(i)).computePoints();
	}

	void prepareData() {
		try {
			// The converted angles are shared by the background, the layers pass and the overlay;
			// a null result means there are no angular positions, and every consumer below accepts
			// null.
			double[] angles = angularAxis.collectTicks(false, false);
			if (angles != null) {
				// The axis values are cloned before being converted in place, so the array held by
				// the angular axis keeps its data values and is not overwritten with pixel angles.
				angles = angles.clone();
				for (int i = 0; i < angles.length; ++i)
					angles[i] = angularAxis.valueToAngle(angles[i]);
			}

			// Order matters: background and optional under-grid first, then layers, then the
			// overlay, so later steps paint over earlier ones.
			drawPlotBackground(angles);

			// draw the layers
			for (int i = 0; i < layers2.size(); ++i)
				((PolarLayer) layers2.elementAt(i)).render();

			drawOverlay(angles);
		} catch (Throwable e) {
			// Every failure while drawing, checked or not, leaves this method as the original
			// Throwable; nothing is caught and swallowed here.
			throw rethrow(e);
		}
	}

	String buildImageMap(String filename, String urlPrefix, String queryFormat, int offsetX, int offsetY) {
		// With no layers the result is null rather than an empty string; with several layers,
		// layers returning null are skipped and the result may be empty.
		if (layers2.size() == 0)
			return null;

		if (layers2.size() == 1)
			return ((PolarLayer) layers2.firstElement()).getHTMLImageMap(filename, urlPrefix, queryFormat, offsetX,
					offsetY);
		else {
			StringBuffer result = new StringBuffer();
			for (int i = 0; i < layers2.size(); ++i) {
				String s = ((PolarLayer) layers2.elementAt(i)).getHTMLImageMap(filename, urlPrefix, queryFormat,
						offsetX, offsetY);
				if (s != null)
					result.append(s);
			}
			return result.toString();
		}
	}

	//
	// Draw the plot area after data was layed out
	//
	private void drawPlotBackground(double[] angles) {

		// draw the plot area background
		if ((plotBgAltColor == -1) || (plotBgColor == plotBgAltColor))
			// uniform colored plot area background
			RadialAxis.drawRadialBands(drawArea, centerX, centerY, 0, radius, gridFollowsData ? angles : null,
					plotBgColor);
		else if (radialBands) {
			// striped radial bands - draw radial sectors of different colors from
			// centre to perimeter
			int[] rGrid = radialAxis.getTickPixels(false);
			// Bands need at least two tick radii; band i spans tick i-1 to tick i, so odd-numbered
			// bands use the first color and even-numbered ones the second.
			if ((rGrid != null) && (rGrid.length >= 2)) {
				for (int i = 1; i < rGrid.length; ++i)
					RadialAxis.drawRadialBands(drawArea, centerX, centerY, rGrid[i - 1], rGrid[i],
							gridFollowsData ? angles : null, (i % 2 != 0 ? plotBgColor : plotBgAltColor));
			} else
				RadialAxis.drawRadialBands(drawArea, centerX, centerY, 0, radius, gridFollowsData ? angles : null,
						plotBgColor);
		} else if ((angles == null) || (angles.length < 2)) {
			RadialAxis.drawRadialBands(drawArea, centerX, centerY, 0, radius, gridFollowsData ? angles : null,
					plotBgColor);
		} else {
			// angular striped background - draw angular sectors of different colors
			// for a full circle
			if (!gridFollowsData) {
				// Circular arcs: sector i runs from the previous angle to angle i, with index 0
				// wrapping to the last angle so the circle closes. For a reversed axis the two
				// bounds are swapped so the sector is still drawn between the same pair of angles.
				for (int i = 0; i < angles.length; ++i) {
					int c = ((i % 2) != 0) ? plotBgColor : plotBgAltColor;
					if (angularAxis.isInverted())
						drawArea.sector(centerX, centerY, radius, radius, angles[i],
								angles[(i == 0) ? (angles.length - 1) : (i - 1)], c, c);
					else
						drawArea.sector(centerX, centerY, radius, radius, angles[(i == 0) ? (angles.length - 1) : (i - 1)],
								angles[i], c, c);
				}
			} else {
				// draw each segment as a triangle from the centre
				double[] xPolygon = new double[3];
				double[] yPolygon = new double[3];
				// Polygon mode starts from the last angle so the first triangle closes the gap
				// between the last and first spokes, matching the wrap used for arcs.
				xPolygon[0] = centerX + radius * Math.sin(Math.toRadians(angles[angles.length - 1]));
				yPolygon[0] = centerY - radius * Math.cos(Math.toRadians(angles[angles.length - 1]));
				xPolygon[2] = centerX;
				yPolygon[2] = centerY;

				for (int i = 0; i < angles.length; ++i) {
					xPolygon[1] = centerX + radius * Math.sin(Math.toRadians(angles[i]));
					yPolygon[1] = centerY - radius * Math.cos(Math.toRadians(angles[i]));
					int c = ((i % 2) != 0) ? plotBgColor : plotBgAltColor;
					drawArea.polygon(xPolygon, yPolygon, c, c);
					// The end vertex of this triangle becomes the start of the next, so adjacent
					// triangles share an edge and leave no gap.
					xPolygon[0] = xPolygon[1];
					yPolygon[0] = yPolygon[1];
				}
			}
		}
		// draw perimeter
		radialAxis.drawPolyLine(centerX, centerY, gridFollowsData ? angles : null);

		// draw the axis lines
		angularAxis.drawZones(centerX, centerY, radius, gridFollowsData);

		// draw the inner grids (beyond the background plot area but below other
		// chart elements)
		drawLayers(0x1fff);
		// Exactly one of the two grid passes runs: here when the grid is below the layers, or in
		// drawOverlay when it is on top.
		if (!gridOnTop) {
			drawAngularGrid(angles);
			drawRadialGrid(angles);
		}

		// draw the r-labels
		radialAxis.drawLabelsAt(centerX, centerY, gridFollowsData ? angles : null, false);

		// the rest will draw above the grid
		drawLayers(0xfffe);
	}

	//
	// Draw the plot area after data was layed out - to draw elements that needs
	// to be on top of the layers (eg. grids and borders)
	//
	private void drawOverlay(double[] angles) {
		// draw grid above everything
		if (gridOnTop) {
			drawAngularGrid(angles);
			drawRadialGrid(angles);
		}

		// draw the r-labels
		radialAxis.drawLabelsAt(centerX, centerY, gridFollowsData ? angles : null, true);

		// Draw the axis
		angularAxis.layoutLabels(centerX, centerY, radius);

		// finally, draw the r-axis
		radialAxis.drawLabels();
	}

	//
	// draw the angular grid
	//
	private void drawAngularGrid(double[] angles) {
		// A transparent color or a zero or negative width disables the spokes; a null angle array
		// draws none.
		if ((angularGridColor == Chart.Transparent) || (angularGridWidth <= 0))
			return;

		for (int i = 0; (angles != null) && (i < angles.length); ++i) {
			double angle = Math.toRadians(angles[i]);
			double x = centerX + radius * Math.sin(angle);
			double y = centerY - radius * Math.cos(angle);
			drawArea.line(centerX, centerY, x, y, angularGridColor, angularGridWidth);
		}
	}

	//
	// draw the radial grid
	//
	private void drawRadialGrid(double[] angles) {
		// Radial rings are skipped when disabled, but the perimeter below is always drawn, using
		// the border color and width.
		if ((radialGridColor != Chart.Transparent) && (radialGridWidth > 0)) {
			// draw the grid major tick lines
			int[] rGrid = radialAxis.getTickPixels(false);
			for (int i = 0; (rGrid != null) && (i < rGrid.length); ++i)
				RadialAxis.drawRadialLines(drawArea, centerX, centerY, rGrid[i], gridFollowsData ? angles : null,
						radialGridColor, radialGridWidth);
		}

		// draw the perimeter on top of the axis lines
		RadialAxis.drawRadialLines(drawArea, centerX, centerY, radius, gridFollowsData ? angles : null, borderColor2,
				borderWidth);
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Generic sneaky rethrow: the unchecked cast to T is erased, so any Throwable, including
		// checked ones, propagates unchanged without being declared or wrapped. The
		// RuntimeException return type only lets callers write "throw rethrow(e)" so the compiler
		// sees the branch end; the method never actually returns.
		throw (T) thrown;
	}
}
