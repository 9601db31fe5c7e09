package RalriTia;

/// <summary>
/// The base class for 3D charts.
/// </summary>
public abstract class ThreeDChart extends BaseChart
{
  // The x coordinate of the center of the 3D plot region on the image.
  private int originX;

  // The y coordinate of the center of the 3D plot region on the image.
  private int originY;

  // Dimensions of the 3D plot region
  int xLength;
  int yLength;
  int zLength;

  // The elevation angle
  private double elevation;

  // The rotation angle
  private double rotation;

  // The tilt angle
  private double tilt;

  // The perspective level (in percent)
  private double perspective;

  // The axis objects
  private Axis xAxisField;
  private Axis yAxisField;
  private Axis zAxisField;
  private ColorAxis colorAxisField;

  // The z-axis position
  private int zAxisPos;

  // The projection object needed for 3D projection
  Scene3D projection;

  // Colors and visibility for the various walls
  private int xGridColor;
  private int yGridColor;
  private int zGridColor;
  private int xMinorGridColor;
  private int yMinorGridColor;
  private int zMinorGridColor;
  private boolean xWallVisible;
  private boolean yWallVisible;
  private boolean zWallVisible;
  private int xWallThickness;
  private int yWallThickness;
  private int zWallThickness;
  private int xWallColor;
  private int yWallColor;
  private int zWallColor;
  private int wallEdgeColor;
  private double xFaceShade;
  private double yFaceShade;
  private double zFaceShade;

  /// <summary>
  /// Creates the chart with the given size and background. Used by the derived chart classes.
  /// </summary>
  ThreeDChart(int width, int height, int bgColor, int edgeColor,
      int raisedEffect)
  {
    xWallVisible = true;
    yWallVisible = true;
    zWallVisible = true;

    xWallThickness = 10;
    yWallThickness = 10;
    zWallThickness = 10;

    xWallColor = 0xeeeeee;
    yWallColor = 0xeeeeee;
    zWallColor = 0xeeeeee;

    wallEdgeColor = 0x888888;

    xFaceShade = 0.75;
    yFaceShade = 0.55;
    zFaceShade = 0.45;

    // Set the default plot region to a centralized region. User can override this using
    // setPlotRegion.
    originX = width / 2;
    originY = height / 2;
    xLength = width / 2;
    yLength = height / 2;
    zLength = width / 2;

    // Wall grid color
    xGridColor = 0xcccccc;
    yGridColor = 0xcccccc;
    zGridColor = 0xcccccc;
    xMinorGridColor = 0xdddddd;
    yMinorGridColor = 0xdddddd;
    zMinorGridColor = 0xdddddd;

    // Default view angles
    elevation = 30;

    rotation = -45;

    // Default is not tilted
    tilt = 0;

    // Default perspective level
    perspective = 12;

    xAxisField = new Axis(this, drawArea, formatter);
    xAxisField.setAutoScale(0, 0, 0);

    xAxisField.setTickDensity(50, 10);
    xAxisField.setLabelStyle().setMargin(2, 2, 0, 0);
    xAxisField.setTitle(null, "bold", 8, Chart.TextColor).setAlignment(5);
    xAxisField.setLabelGap(3);

    // Zero tick lengths.
    xAxisField.setTickLength(0, 0);

    yAxisField = new Axis(this, drawArea, formatter);
    yAxisField.setAutoScale(0, 0, 0);
    yAxisField.setTickDensity(50, 10);
    yAxisField.setLabelStyle().setMargin(2, 2, 0, 0);
    yAxisField.setTitle(null, "bold", 8, Chart.TextColor).setAlignment(5);
    yAxisField.setLabelGap(3);
    yAxisField.setTickLength(0, 0);

    zAxisField = new Axis(this, drawArea, formatter);
    zAxisField.setAutoScale(0, 0, 0);
    zAxisField.setTickDensity(20);
    zAxisField.setLabelStyle().setMargin(2, 2, 0, 0);
    zAxisField.setTitle(null, "bold", 8, Chart.TextColor).setAlignment(4);
    zAxisField.setLabelGap(3);
    zAxisField.setTickLength(0, 0);

    colorAxisField = new ColorAxis(this, drawArea, formatter);
    // The color axis is synchronized with the z-axis.
    colorAxisField.syncAxis(zAxisField);
    colorAxisField.setDirection(6);
    colorAxisField.setAxisBorder(Chart.Transparent, Chart.cylinderEffect());
    // A negative length means no explicit length, and layoutPlot then replaces it with yLength.
    colorAxisField.setLength(-1);

    // Default z-axis position
    zAxisPos = 8;

    projection = null;
    setSize(width, height);
    setBackground(bgColor, edgeColor, raisedEffect);
  }

  /// <summary>
  /// Sets the 3D plot region.
  /// </summary>
  /// <param name="originX">The x coordinate of the center of the 3D plot region.</param>
  /// <param name="originY">The y coordinate of the center of the 3D plot region.</param>
  /// <param name="xLength">The length along the x-axis in pixels.</param>
  /// <param name="yLength">The length along the y-axis in pixels.</param>
  /// <param name="zLength">The length along the z-axis in pixels.</param>
  public void setPlotRegion(int originX, int originY, int xLength, int yLength, int zLength)
  {
    this.originX = originX;
    this.originY = originY;
    this.xLength = xLength;
    this.yLength = zLength;
    this.zLength = yLength;
  }

  /// <summary>
  /// Sets the position, length and direction of the color axis.
  /// </summary>
  /// <param name="x">The first coordinate of the axis position.</param>
  /// <param name="y">The second coordinate of the axis position.</param>
  /// <param name="z">The third coordinate of the axis position.</param>
  /// <param name="len">The length of the axis.</param>
  /// <param name="alignmentVal">The direction of the axis.</param>
  /// <returns>A ColorAxis object.</returns>
  public ColorAxis setColorAxis(int x, int y, int z, int len, int alignmentVal)
  {
    ColorAxis c = colorAxis();
    c.setAxisPos(x, y, z);
    c.setLength(len);
    c.setDirection(alignmentVal);
    return c;
  }

  /// <summary>
  /// Gets the x axis object of the 3D plot region.
  /// </summary>
  /// <returns>The x axis object.</returns>
  public Axis xAxis()
  {
    return xAxisField;
  }

  /// <summary>
  /// Gets the y axis object of the 3D plot region.
  /// </summary>
  /// <returns>The y axis object.</returns>
  public Axis yAxis()
  {
    return yAxisField;
  }

  /// <summary>
  /// Gets the z axis object of the 3D plot region.
  /// </summary>
  /// <returns>The z axis object.</returns>
  public Axis zAxis()
  {
    return zAxisField;
  }

  /// <summary>
  /// Gets the color axis object of the plot region.
  /// </summary>
  /// <returns>The color axis object.</returns>
  public ColorAxis colorAxis()
  {
    return colorAxisField;
  }

  /// <summary>
  /// Sets the z-axis position.
  /// </summary>
  /// <param name="pos">The position of the z-axis.</param>
  public void setZAxisPos(int pos)
  {
    zAxisPos = pos;
  }

  /// <summary>
  /// Sets the visibility of the floor and walls
  /// </summary>
  /// <param name="xFloorVisible">Whether the floor (xy-plane) is visible.</param>
  /// <param name="yFloorVisible">Whether the wall on the left side (yz-plane) is visible.</param>
  /// <param name="zFloorVisible">Whether the wall on the front side (xz-plane) is visible.</param>
  public void setWallVisibility(boolean xFloorVisible, boolean yFloorVisible, boolean
      zFloorVisible)
  {
    xWallVisible = xFloorVisible;
    yWallVisible = yFloorVisible;
    zWallVisible = zFloorVisible;
  }

  /// <summary>
  /// Sets the wall colors look of the 3D plot area. The plot area is enclosed in a box the consists
  /// of three walls - the floor (the xy plane), the left side wall (the yz plane) and the front
  /// side wall (the xz plane).
  /// </summary>
  /// <param name="xColor">The color for the floor (default is very light grey, 0xeeeeee).</param>
  /// <param name="yColor">The color for the left side wall (default is same as the floor).</param>
  /// <param name="zColor">The color for the wall on the front side (default is same as left
  /// side wall).</param>
  /// <param name="edgeColor">The color for the edges of the walls (default is dark grey,
  /// 0x888888).</param>
  public void setWallColor(int xColor, int yColor, int zColor, int edgeColor)
  {
    // A -1 inherits the previous wall's color, so setWallColor(c) sets all three walls to c. A -1
    // that survives the cascade keeps the current color. The edge color only changes when given.
    if (yColor == -1)
        yColor = xColor;
    if (zColor == -1)
        zColor = yColor;

    if (xColor != -1)
        xWallColor = xColor;
    if (yColor != -1)
        yWallColor = yColor;
    if (zColor != -1)
        zWallColor = zColor;
    if (edgeColor != -1)
        wallEdgeColor = edgeColor;
  }

  /// <summary>
  /// Sets the wall colors look of the 3D plot area. The plot area is enclosed in a box the consists
  /// of three walls - the floor (the xy plane), the left side wall (the yz plane) and the front
  /// side wall (the xz plane).
  /// </summary>
  /// <param name="xColor">The color for the floor (default is very light grey, 0xeeeeee).</param>
  /// <param name="yColor">The color for the left side wall (default is same as the floor).</param>
  /// <param name="zColor">The color for the wall on the front side (default is same as left
  /// side wall).</param>
  public void setWallColor(int xColor, int yColor, int zColor)
  {
    setWallColor(xColor, yColor, zColor, -1);
  }

  /// <summary>
  /// Sets the wall colors look of the 3D plot area. The plot area is enclosed in a box the consists
  /// of three walls - the floor (the xy plane), the left side wall (the yz plane) and the front
  /// side wall (the xz plane).
  /// </summary>
  /// <param name="xColor">The color for the floor (default is very light grey, 0xeeeeee).</param>
  /// <param name="yColor">The color for the left side wall (default is same as the floor).</param>
  public void setWallColor(int xColor, int yColor)
  {
    setWallColor(xColor, yColor, -1, -1);
  }

  /// <summary>
  /// Sets the wall colors look of the 3D plot area. The plot area is enclosed in a box the consists
  /// of three walls - the floor (the xy plane), the left side wall (the yz plane) and the front
  /// side wall (the xz plane).
  /// </summary>
  /// <param name="xColor">The color for the floor (default is very light grey, 0xeeeeee).</param>
  public void setWallColor(int xColor)
  {
    setWallColor(xColor, -1, -1, -1);
  }

  /// <summary>
  /// Sets the thickness of the 3D plot area walls.
  /// </summary>
  /// <param name="xThickness">The thickness of the floor (the xy-plane) in pixels.</param>
  /// <param name="yThickness">The thickness of the left side wall (the yz-plane) in
  /// pixels.</param>
  /// <param name="zThickness">The thickness of the wall on the front side (the xz-plane) in
  /// pixels.</param>
  public void setWallThickness(int xThickness, int yThickness, int zThickness)
  {
    // A -1 inherits the previous wall's thickness, so setWallThickness(5) gives 5, 5, 5. Any other
    // negative value leaves that wall unchanged. 0 is accepted and suppresses the slab.
    if (yThickness == -1)
        yThickness = xThickness;
    if (zThickness == -1)
        zThickness = yThickness;

    if (xThickness >= 0)
        xWallThickness = xThickness;
    if (yThickness >= 0)
        yWallThickness = yThickness;
    if (zThickness >= 0)
        zWallThickness = zThickness;
  }

  /// <summary>
  /// Sets the thickness of the 3D plot area walls.
  /// </summary>
  /// <param name="xThickness">The thickness of the floor (the xy-plane) in pixels.</param>
  /// <param name="yThickness">The thickness of the left side wall (the yz-plane) in
  /// pixels.</param>
  public void setWallThickness(int xThickness, int yThickness)
  {
    setWallThickness(xThickness, yThickness, -1);
  }

  /// <summary>
  /// Sets the thickness of the 3D plot area walls.
  /// </summary>
  /// <param name="xThickness">The thickness of the floor (the xy-plane) in pixels.</param>
  public void setWallThickness(int xThickness)
  {
    setWallThickness(xThickness, -1, -1);
  }

  /// <summary>
  /// Sets the grid line colors on the walls of the 3D plot area. A color of -1 is replaced by the
  /// related color described below; if that is also -1, the current color is kept.
  /// </summary>
  /// <param name="xMajorGridColor">The major grid line color for the x-axis (initially
  /// 0xcccccc).</param>
  /// <param name="yMajorGridColor">The major grid line color for the y-axis. Defaults to the
  /// major grid line color of the x-axis.</param>
  /// <param name="zMajorGridColor">The major grid line color for the z-axis. Defaults to the
  /// major grid line color of the y-axis.</param>
  /// <param name="xMinorGridColor">The minor grid line color for the x-axis (initially
  /// 0xdddddd). Defaults to the major grid line color of the x-axis.</param>
  /// <param name="yMinorGridColor">The minor grid line color for the y-axis. Defaults to the
  /// major grid line color of the y-axis.</param>
  /// <param name="zMinorGridColor">The minor grid line color for the z-axis. Defaults to the
  /// major grid line color of the z-axis.</param>
  public void setWallGrid(int xMajorGridColor, int yMajorGridColor, int zMajorGridColor,
      int xMinorGridColor, int yMinorGridColor, int zMinorGridColor)
  {
    // The major colors cascade x to y to z first. Each minor color then falls back to the already
    // resolved major color of the same axis.
    if (yMajorGridColor == -1)
        yMajorGridColor = xMajorGridColor;
    if (zMajorGridColor == -1)
        zMajorGridColor = yMajorGridColor;
    if (xMinorGridColor == -1)
        xMinorGridColor = xMajorGridColor;
    if (yMinorGridColor == -1)
        yMinorGridColor = yMajorGridColor;
    if (zMinorGridColor == -1)
        zMinorGridColor = zMajorGridColor;

    if (xMajorGridColor != -1)
        xGridColor = xMajorGridColor;
    if (yMajorGridColor != -1)
        yGridColor = yMajorGridColor;
    if (zMajorGridColor != -1)
        zGridColor = zMajorGridColor;
    if (xMinorGridColor != -1)
        this.xMinorGridColor = xMinorGridColor;
    if (yMinorGridColor != -1)
        this.yMinorGridColor = yMinorGridColor;
    if (zMinorGridColor != -1)
        this.zMinorGridColor = zMinorGridColor;
  }

  /// <summary>
  /// Sets the grid line colors on the walls of the 3D plot area. A color of -1 is replaced by the
  /// related color described below; if that is also -1, the current color is kept.
  /// </summary>
  /// <param name="xMajorGridColor">The major grid line color for the x-axis (initially
  /// 0xcccccc).</param>
  /// <param name="yMajorGridColor">The major grid line color for the y-axis. Defaults to the
  /// major grid line color of the x-axis.</param>
  /// <param name="zMajorGridColor">The major grid line color for the z-axis. Defaults to the
  /// major grid line color of the y-axis.</param>
  /// <param name="xMinorGridColor">The minor grid line color for the x-axis (initially
  /// 0xdddddd). Defaults to the major grid line color of the x-axis.</param>
  /// <param name="yMinorGridColor">The minor grid line color for the y-axis. Defaults to the
  /// major grid line color of the y-axis.</param>
  public void setWallGrid(int xMajorGridColor, int yMajorGridColor, int zMajorGridColor,
      int xMinorGridColor, int yMinorGridColor)
  {
    setWallGrid(xMajorGridColor, yMajorGridColor, zMajorGridColor, xMinorGridColor,
        yMinorGridColor, -1);
  }

  /// <summary>
  /// Sets the grid line colors on the walls of the 3D plot area. A color of -1 is replaced by the
  /// related color described below; if that is also -1, the current color is kept.
  /// </summary>
  /// <param name="xMajorGridColor">The major grid line color for the x-axis (initially
  /// 0xcccccc).</param>
  /// <param name="yMajorGridColor">The major grid line color for the y-axis. Defaults to the
  /// major grid line color of the x-axis.</param>
  /// <param name="zMajorGridColor">The major grid line color for the z-axis. Defaults to the
  /// major grid line color of the y-axis.</param>
  /// <param name="xMinorGridColor">The minor grid line color for the x-axis (initially
  /// 0xdddddd). Defaults to the major grid line color of the x-axis.</param>
  public void setWallGrid(int xMajorGridColor, int yMajorGridColor, int zMajorGridColor,
      int xMinorGridColor)
  {
    setWallGrid(xMajorGridColor, yMajorGridColor, zMajorGridColor, xMinorGridColor, -1, -1);
  }

  /// <summary>
  /// Sets the grid line colors on the walls of the 3D plot area. A color of -1 is replaced by the
  /// related color described below; if that is also -1, the current color is kept.
  /// </summary>
  /// <param name="xMajorGridColor">The major grid line color for the x-axis (initially
  /// 0xcccccc).</param>
  /// <param name="yMajorGridColor">The major grid line color for the y-axis. Defaults to the
  /// major grid line color of the x-axis.</param>
  /// <param name="zMajorGridColor">The major grid line color for the z-axis. Defaults to the
  /// major grid line color of the y-axis.</param>
  public void setWallGrid(int xMajorGridColor, int yMajorGridColor, int zMajorGridColor)
  {
    setWallGrid(xMajorGridColor, yMajorGridColor, zMajorGridColor, -1, -1, -1);
  }

  /// <summary>
  /// Sets the grid line colors on the walls of the 3D plot area. A color of -1 is replaced by the
  /// related color described below; if that is also -1, the current color is kept.
  /// </summary>
  /// <param name="xMajorGridColor">The major grid line color for the x-axis (initially
  /// 0xcccccc).</param>
  /// <param name="yMajorGridColor">The major grid line color for the y-axis. Defaults to the
  /// major grid line color of the x-axis.</param>
  public void setWallGrid(int xMajorGridColor, int yMajorGridColor)
  {
    setWallGrid(xMajorGridColor, yMajorGridColor, -1, -1, -1, -1);
  }

  /// <summary>
  /// Sets the grid line colors on the walls of the 3D plot area. A color of -1 is replaced by the
  /// related color described below; if that is also -1, the current color is kept.
  /// </summary>
  /// <param name="xMajorGridColor">The major grid line color for the x-axis (initially
  /// 0xcccccc).</param>
  public void setWallGrid(int xMajorGridColor)
  {
    setWallGrid(xMajorGridColor, -1, -1, -1, -1, -1);
  }

  /// <summary>
  /// Sets the 3D view angles. An angle of Chart.NoValue leaves that angle unchanged.
  /// </summary>
  /// <param name="elevation">The elevation angle of the viewpoint in degrees.</param>
  /// <param name="rotation">The rotation angle of the viewpoint in degrees.</param>
  /// <param name="tilt">The tilt angle of the viewpoint in degrees.</param>
  public void setViewAngle(double elevation, double rotation, double tilt)
  {
    // Rotation is stored negated, and the view matrix negates it again.
    if (elevation != Chart.NoValue)
        this.elevation = elevation;
    if (rotation != Chart.NoValue)
        this.rotation = -rotation;
    if (tilt != Chart.NoValue)
        this.tilt = tilt;
  }

  /// <summary>
  /// Sets the 3D view angles, with a zero tilt angle.
  /// </summary>
  /// <param name="elevation">The elevation angle of the viewpoint in degrees.</param>
  /// <param name="rotation">The rotation angle of the viewpoint in degrees.</param>
  public void setViewAngle(double elevation, double rotation)
  {
    // This overload always resets tilt to 0; it does not keep the current tilt.
    setViewAngle(elevation, rotation, 0);
  }

  /// <summary>
  /// Sets the 3D view angles, with zero rotation and tilt angles.
  /// </summary>
  /// <param name="elevation">The elevation angle of the viewpoint in degrees.</param>
  public void setViewAngle(double elevation)
  {
    // This overload always resets rotation and tilt to 0.
    setViewAngle(elevation, 0.0, 0.0);
  }

  /// <summary>
  /// Sets the perspective level of the 3D view.
  /// </summary>
  /// <param name="perspective">The perspective level in percent. Zero means no perspective
  /// effect. Chart.NoValue leaves the level unchanged.</param>
  public void setPerspective(double perspective)
  {
    if (perspective != Chart.NoValue)
        this.perspective = perspective;
  }

  void layoutElements()
  {
  }

  /**
   * A fresh projection is built on every layout, and prepareData needs it. projection stays null
   * until this runs.
   */
  void layoutPlot()
  {
    // The projection object
    projection = new Scene3D();

    // Some derived axis properties
    xAxisField.setLength(xLength);
    yAxisField.setLength(zLength);
    zAxisField.setLength(yLength);
    // An explicit color axis length set by setColorAxis is kept; only the negative default is
    // replaced.
    if (colorAxisField.getLength() < 0)
        colorAxisField.setLength(yLength);

    // Draw the chart
    drawChart();
  }

  abstract void drawChart();

  void prepareData()
  {
    // Compute the 3D world coordinates of the 8 corners of the plotting area.
    Scene3D.Point3D p000 = projection.addFrontPoint(0, 0, 0);
    Scene3D.Point3D p100 = projection.addFrontPoint(xLength, 0, 0);
    Scene3D.Point3D p010 = projection.addFrontPoint(0, yLength, 0);
    Scene3D.Point3D p001 = projection.addFrontPoint(0, 0, zLength);
    Scene3D.Point3D p101 = projection.addFrontPoint(xLength, 0, zLength);
    Scene3D.Point3D p110 = projection.addFrontPoint(xLength, yLength, 0);
    Scene3D.Point3D p011 = projection.addFrontPoint(0, yLength, zLength);
    Scene3D.Point3D p111 = projection.addFrontPoint(xLength, yLength, zLength);

    // Save the corners of the original 3D plot area in world coordinates
    Scene3D.Point3D [] rawPlotArea = new Scene3D.Point3D []{p000.copy(), p010.copy(),
        p001.copy(), p011.copy(), p100.copy(), p110.copy(),
        p101.copy(), p111.copy()};

    // Move the center of the plot region to the origin.
    projection.setOrigin(-xLength / 2.0, -yLength / 2.0, -zLength / 2.0);

    // Avoid an elevation of exactly 90 or 270 degrees by biasing it a bit.
    if (elevation == 90)
        elevation = 89.999;
    else if (elevation == 270)
        elevation = 269.999;

    // The rotations apply tilt first, then elevation, then rotation, all negated. Reordering them
    // changes the resulting view.
    Scene3D.Matrix3D m = new Scene3D.Matrix3D().rotateZ(Math.toRadians(-tilt)
        ).rotateX(Math.toRadians(-elevation)).rotateY(Math.toRadians(-rotation));
    projection.setViewMatrix(m);

    // Compute the view distance for the perspective effect.
    double viewDistance = initBackground();
    if (viewDistance != 0)
        projection.setViewDistance(viewDistance);

    // Invoke the projection engine to project all 3D coordinates once and for all.
    projection.setScaleOffset(1, -1, originX, originY);
    projection.transformPoints();

    // The projected corners, in the same order as the raw corners.
    Scene3D.Point3D [] sortedPlotArea = new Scene3D.Point3D []{p000, p010, p001, p011, p100,
        p110, p101, p111};

    // Get the index of the point nearest to the viewpoint (has smallest z)
    int nearest = 0;
    for (int i = 1; i < sortedPlotArea.length; ++i)
    {
        if (sortedPlotArea[i].k < sortedPlotArea[nearest].k)
            nearest = i;
    }

    // Compare the projected y coordinate of the nearest corner with its neighbours. If it equals
    // the one of the opposite corner, fall back to the neighbour along the first bit.
    boolean isLeftFacingRight = (sortedPlotArea[nearest].j == sortedPlotArea[nearest ^ 6].j) ?
        (sortedPlotArea[nearest].j > sortedPlotArea[nearest ^ 1].j) : (sortedPlotArea[nearest].j <
        sortedPlotArea[nearest ^ 6].j);

    // The flipping flag is the combination of the bits of the nearest corner index and the
    // facing computed above.
    boolean isRightFacingRight = (nearest & 4) != 0;
    // Each corner bit, and each facing flag, toggles the flip once. Flipping the view over any one
    // axis therefore mirrors the axis direction.
    boolean isFlip = ((nearest & 1) != 0) ^ ((nearest & 2) != 0) ^ isRightFacingRight ^
        isLeftFacingRight;

    // Set the x axis position and direction.
    xAxisField.setPositionWithFlag(0, (nearest & 1) != 0 ? yLength : 0, (nearest & 2) != 0 ?
        0 : zLength);
    xAxisField.setDirection(isFlip ? 1 : -1);

    // Set the y axis position and direction.
    yAxisField.setPositionWithFlag((nearest & 4) != 0 ? 0 : xLength, (nearest & 1) != 0 ?
        yLength : 0, zLength);
    yAxisField.setDirection(isFlip ? -4 : 4);

    // The two candidate positions of the z axis.
    Scene3D.Point3D zAxisLeft = new Scene3D.Point3D((nearest & 2) != 0 ? xLength : 0, 0, (nearest
        & 4) != 0 ? 0 : zLength);
    // The alternative z-axis position sits at the opposite x and z ends of the box, at the same y
    // = 0.
    Scene3D.Point3D zAxisRight = new Scene3D.Point3D(xLength - zAxisLeft.i, 0, zLength - zAxisLeft.k);

    boolean faceRight;
    // Positions 4 and 6 choose the z-axis side by horizontal screen position; other values choose
    // it by depth. The 1e-6 tolerance makes equal depths resolve the same way every time. Position
    // 2 and position 4 invert the choice.
    if ((zAxisPos != 4) && (zAxisPos != 6))
    {
        // Choose based on the distance to the viewer after rotation
        faceRight = (projection.rotatePoint(zAxisLeft.copy()).k + 1e-6 <
            projection.rotatePoint(zAxisRight.copy()).k) ^ (zAxisPos == 2);
    }
    else
    {
        // Choose based on the horizontal position after rotation
        faceRight = (projection.rotatePoint(zAxisLeft.copy()).i <
            projection.rotatePoint(zAxisRight.copy()).i) ^ (zAxisPos == 4);
    }

    Scene3D.Point3D currentZAxis = faceRight ? zAxisRight : zAxisLeft;
    zAxisField.setPositionWithFlag((int)currentZAxis.i, (int)currentZAxis.j, (int)currentZAxis.k);
    isFlip = isRightFacingRight ^ ((nearest & 2) != 0) ^ faceRight;
    // The sign of the z-axis direction says whether the axis lies on the side away from the
    // nearest corner's bit for that face. The magnitude, 2 or 3, carries the flip.
    boolean isOnGoodSide = faceRight ? ((nearest & 4) == 0) : ((nearest & 2) == 0);
    zAxisField.setDirection((isFlip ? 3 : 2) * (isOnGoodSide ? 1 : -1));

    // Get the corners of the plot area in world coordinates, relative to the nearest corner
    Scene3D.Point3D o000 = rawPlotArea[nearest];
    Scene3D.Point3D o001 = rawPlotArea[nearest ^ 1];
    Scene3D.Point3D o010 = rawPlotArea[nearest ^ 2];
    Scene3D.Point3D o011 = rawPlotArea[nearest ^ 3];
    Scene3D.Point3D o100 = rawPlotArea[nearest ^ 4];
    Scene3D.Point3D o101 = rawPlotArea[nearest ^ 5];
    Scene3D.Point3D o110 = rawPlotArea[nearest ^ 6];

    // Now we have enough information to compute the thickness vectors of the walls
    Scene3D.Point3D x0, z0, y0;
    int xAxisThickness = xWallVisible ? xWallThickness : 0;
    int zAxisThickness = zWallVisible ? zWallThickness : 0;
    int yAxisThickness = yWallVisible ? yWallThickness : 0;

    // Each thickness vector is a unit vector from the second corner toward o100, scaled to the
    // wall thickness in pixels. It is null when the wall is hidden or its thickness is 0.
    // drawWallFace treats null as "no slab".
    x0 = (xAxisThickness == 0) ? null : o100.copy().addScaled(o101,
        -1).normalize().scale(xAxisThickness);
    z0 = (zAxisThickness == 0) ? null : o100.copy().addScaled(o110,
        -1).normalize().scale(zAxisThickness);

    y0 = (yAxisThickness == 0) ? null : o010.copy().addScaled(o110,
        -1).normalize().scale(yAxisThickness);

    // Depending on the elevation angle, the wall face at the far corner is drawn either before
    // or after the axis labels.
    boolean drawFrontFaceFirst;
    {
        // Normalize the elevation with mod 360
        int e = (int)MathUtil.mod(elevation, 360);
        drawFrontFaceFirst = !(e >= 45 && e <= 315 && !MathUtil.isBetween(135,
            elevation, 225));
    }
    if (drawFrontFaceFirst)
        drawWallFace(o101, o001, o011, z0, y0, zWallColor, yWallColor, xFaceShade);

    // Draw the middle faces order by the z coordinate
    if (sortedPlotArea[nearest ^ 4].k <= sortedPlotArea[nearest ^ 2].k)
    {
        drawWallFace(o110, o100, o101, x0, z0, xWallColor, zWallColor, yFaceShade);
        drawWallFace(o110, o010, o011, x0, y0, xWallColor, yWallColor, zFaceShade);
    }
    else
    {
        drawWallFace(o110, o010, o011, x0, y0, xWallColor, yWallColor, zFaceShade);
        drawWallFace(o110, o100, o101, x0, z0, xWallColor, zWallColor, yFaceShade);
    }

    // Draw the labels around the 3D box
    if (xWallVisible)
        xAxisField.layoutProjected(projection, xWallThickness);
    if (xWallVisible)
        yAxisField.layoutProjected(projection, xWallThickness);
    if (isFlip && zWallVisible)
        zAxisField.layoutProjected(projection, zWallThickness);
    if (!isFlip && yWallVisible)
        zAxisField.layoutProjected(projection, yWallThickness);

    // Draw the far corner face if not drawn already
    if (!drawFrontFaceFirst)
        drawWallFace(o101, o001, o011, z0, y0, zWallColor, yWallColor, xFaceShade);

    // Draw the floor and side walls
    if (xWallVisible)
        drawQuad(o000, o010, o110, o100, Chart.Transparent, xWallColor);
    if (zWallVisible)
        drawQuad(o000, o001, o101, o100, Chart.Transparent, zWallColor);
    if (yWallVisible)
        drawQuad(o000, o001, o011, o010, Chart.Transparent, yWallColor);

    // Draw the grid lines at the tick positions of each axis.

    // Get the x axis tick positions
    Object [] xLabels = xAxisField.getTickValuesAndFlags();
    double xLabels0[] = (double [])xLabels[0];
    boolean xLabels1[] = (boolean [])xLabels[1];
    for (int xTick = 0; xTick < xLabels0.length; ++xTick)
    {
        // Draw with minor color if this is a minor tick, otherwise draw with major color.
        boolean isMinor = xLabels1[xTick];
        drawXGrid(xLabels0[xTick], nearest, isMinor ? xMinorGridColor : xGridColor, 1);
    }

    // Get the z axis tick positions
    Object [] zLabels = zAxisField.getTickValuesAndFlags();
    double zLabels0[] = (double [])zLabels[0];
    boolean zLabels1[] = (boolean [])zLabels[1];
    for (int zTick = 0; zTick < zLabels0.length; ++zTick)
    {
        // Draw with minor color if this is a minor tick, otherwise draw with major color.
        boolean isMinor = zLabels1[zTick];
        drawZGrid(zLabels0[zTick], nearest, isMinor ? zMinorGridColor : zGridColor, 1);
    }

    // Get the y axis tick positions
    Object [] yLabels = yAxisField.getTickValuesAndFlags();
    double yLabels0[] = (double [])yLabels[0];
    boolean yLabels1[] = (boolean [])yLabels[1];
    for (int yTick = 0; yTick < yLabels0.length; ++yTick)
    {
        // Draw with minor color if this is a minor tick, otherwise draw with major color.
        boolean isMinor = yLabels1[yTick];
        drawYGrid(yLabels0[yTick], nearest, isMinor ? yMinorGridColor : yGridColor, 1);
    }

    // Draw the marks of each axis as lines on the walls.
    Mark mark;
    // The loop ends at the first index where getMark returns null. Marks drawn in front are skipped
    // here.
    for (int xIndex = 0; (mark = xAxisField.getMark(xIndex)) != null; ++xIndex)
    {
        if (mark.isVisible() && mark.isInRange() && (!mark.front))
            drawXGrid(mark.value, nearest, mark.lineColor, mark.lineWidth);
    }

    for (int zIndex = 0; (mark = zAxisField.getMark(zIndex)) != null; ++zIndex)
    {
        if (mark.isVisible() && mark.isInRange() && (!mark.front))
            drawZGrid(mark.value, nearest, mark.lineColor, mark.lineWidth);
    }

    for (int yIndex = 0; (mark = yAxisField.getMark(yIndex)) != null; ++yIndex)
    {
        if (mark.isVisible() && mark.isInRange() && (!mark.front))
            drawYGrid(mark.value, nearest, mark.lineColor, mark.lineWidth);
    }

    // Draw the edges of the walls, using the projected corners. An edge is drawn only if one of
    // the walls it borders is visible.

    // Edges of the floor.
    if (xWallVisible || zWallVisible)
        drawSegment(sortedPlotArea[nearest], sortedPlotArea[nearest ^ 4], wallEdgeColor, 1);
    if (xWallVisible)
        drawSegment(sortedPlotArea[nearest ^ 4], sortedPlotArea[nearest ^ 6], wallEdgeColor, 1);
    if (xWallVisible)
        drawSegment(sortedPlotArea[nearest ^ 6], sortedPlotArea[nearest ^ 2], wallEdgeColor, 1);

    // Edges of the yz-plane wall.
    if (xWallVisible || yWallVisible)
        drawSegment(sortedPlotArea[nearest], sortedPlotArea[nearest ^ 2], wallEdgeColor, 1);
    if (yWallVisible)
        drawSegment(sortedPlotArea[nearest ^ 2], sortedPlotArea[nearest ^ 3], wallEdgeColor, 1);
    if (yWallVisible)
        drawSegment(sortedPlotArea[nearest ^ 3], sortedPlotArea[nearest ^ 1], wallEdgeColor, 1);

    // Edges of the xz-plane wall.
    if (yWallVisible || zWallVisible)
        drawSegment(sortedPlotArea[nearest], sortedPlotArea[nearest ^ 1], wallEdgeColor, 1);
    if (zWallVisible)
        drawSegment(sortedPlotArea[nearest ^ 1], sortedPlotArea[nearest ^ 5], wallEdgeColor, 1);
    if (zWallVisible)
        drawSegment(sortedPlotArea[nearest ^ 5], sortedPlotArea[nearest ^ 4], wallEdgeColor, 1);

    // Draw the ticks of the 3D axes
    if (xWallVisible)
    {
        xAxisField.drawProjectedLine(projection);
        yAxisField.drawProjectedLine(projection);
    }

    // This uses the same wall choice as the z-axis labels, so the ticks and labels appear
    // together.
    if ((isFlip && zWallVisible ) || ((!isFlip) && yWallVisible))
        zAxisField.drawProjectedLine(projection);

    // Draw the plot (series)
    drawData(nearest);

    // Draw the color axis
    colorAxisField.drawLabels();
}

    /// <summary>
    /// Abstract method to draw the series.
    /// </summary>
    /// <param name="nearest">The index of the corner nearest to the viewpoint.</param>
    abstract void drawData(int nearest);

    /// <summary>
    /// Computes the view distance for the perspective effect.
    /// </summary>
    /// <returns>The view distance for 3D projection, or 0 for no perspective.</returns>
    private double initBackground()
    {
        // Half the diagonal of the horizontal extent of the plot region
        double d = Math.sqrt(zLength * zLength + xLength * xLength) / 2.0;

        // Reflect the perspective level
        double z = 1 + perspective / 100.0;

        // Distance is z * d / (z - 1).
        return (perspective == 0) ? 0 : z * d / (z - 1);
    }

    /// <summary>
    /// Draws a polygon in the 3D space.
    /// </summary>
    /// <param name="corners">An array of the corners of polygon in the 3D world coordinates.</param>
    /// <param name="edgeColor">The color to draw the edges of the polygon.</param>
    /// <param name="fillColor">The color to fill the polygon.</param>
    private void drawPolygon(Scene3D.Point3D [] corners, int edgeColor, int fillColor)
    {
        // Compute the screen coordinates
        double [] pa = new double [corners.length];
        double [] pb = new double [pa.length];
        for (int i = 0; i < corners.length; ++i)
        {
            // Corners are cloned before projecting, so the same corner objects can be passed to
            // several draws.
            Scene3D.Point3D projectedPt = projection.transformPoint(corners[i].copy());
            pa[i] = projection.projectX(projectedPt.i);
            pb[i] = projection.projectY(projectedPt.j);
        }
        drawArea.polygon(pa, pb, edgeColor, fillColor);
    }

    /// <summary>
    /// Draws a quadrilateral in the 3D space.
    /// </summary>
    /// <param name="p00">The first corner of the quadrilateral.</param>
    /// <param name="p01">The second corner of the quadrilateral.</param>
    /// <param name="p11">The third corner of the quadrilateral.</param>
    /// <param name="p10">The fourth corner of the quadrilateral.</param>
    /// <param name="edgeColor">The color to draw the edges of the polygon.</param>
    /// <param name="fillColor">The color to fill the polygon.</param>
    private void drawQuad(Scene3D.Point3D p00, Scene3D.Point3D p01, Scene3D.Point3D p11,
        Scene3D.Point3D p10, int edgeColor, int fillColor)
    {
        drawPolygon(new Scene3D.Point3D []{p00, p01, p11, p10}, edgeColor, fillColor);
    }

    /// <summary>
    /// Draws the faces of the wall slabs, allowing the two slabs to have different colors.
    /// </summary>
    /// <param name="p00">The base corner of the wall face.</param>
    /// <param name="p01">The second corner of the wall face.</param>
    /// <param name="p10">The third corner of the wall face.</param>
    /// <param name="thicknessX">The thickness vector of the first wall, or null if it has
    /// none.</param>
    /// <param name="thicknessYZ">The thickness vector of the second wall, or null if it has
    /// none.</param>
    /// <param name="leftFaceColor">The color of the first wall.</param>
    /// <param name="rightFaceColor">The color of the second wall.</param>
    /// <param name="leftShade">The brightness factor applied to the face colors.</param>
    private void drawWallFace(Scene3D.Point3D p00, Scene3D.Point3D p01, Scene3D.Point3D p10, Scene3D.Point3D thicknessX,
        Scene3D.Point3D thicknessYZ, int leftFaceColor, int rightFaceColor, double leftShade)
    {
        // Do nothing if there is no wall
        if ((thicknessX == null) && (thicknessYZ == null))
            return;

        // If both are the same color, then both sides use that color
        int leftColor, rightColor;
        // Equal colors get one shade so the two faces can merge into a single polygon. A wall
        // without thickness keeps its color unshaded.
        if (leftFaceColor == rightFaceColor)
            leftColor = rightColor = drawArea.adjustBrightness(leftFaceColor, leftShade);
        else
        {
            // Shade only the sides that have a wall
            if (thicknessX != null)
                leftColor = drawArea.adjustBrightness(leftFaceColor, leftShade);
            else
                leftColor = leftFaceColor;

            if (thicknessYZ != null)
                rightColor = drawArea.adjustBrightness(rightFaceColor, leftShade);
            else
                rightColor = rightFaceColor;
        }

        // Draw only the face of the wall that has a thickness. If both have and share the same
        // color, draw them as one polygon; otherwise draw them separately.
        if (thicknessYZ == null)
        {
            // Draw the face of the first wall
            Scene3D.Point3D [] corners = new Scene3D.Point3D []{p00, p00.copy().add(thicknessX), p01.copy().add(
                thicknessX), p01};
            drawPolygon(corners, Chart.Transparent, leftColor);

            // Draw the edges of the face
            drawPolyline(corners, wallEdgeColor, 1);
        }
        else if (thicknessX == null)
        {
            // Draw the face of the second wall
            Scene3D.Point3D [] corners = new Scene3D.Point3D []{p01, p01.copy().add(thicknessYZ),
                p10.copy().add(thicknessYZ), p10};
            drawPolygon(corners, Chart.Transparent, rightColor);

            // Draw the edges of the face
            drawPolyline(corners, wallEdgeColor, 1);
        }
        else if (leftColor == rightColor)
        {
            // Draw both faces as one single polygon
            Scene3D.Point3D [] corners = new Scene3D.Point3D []{p00, p00.copy().add(thicknessX), p01.copy().add(
                thicknessX).add(thicknessYZ), p10.copy().add(thicknessYZ), p10, p01};
            drawPolygon(corners, Chart.Transparent, leftColor);
            drawPolyline(new Scene3D.Point3D []{corners[0], corners[1], corners[2], corners[3]}, wallEdgeColor, 1);
        }
        else
        {
            // Draw both faces as separated polygons
            Scene3D.Point3D [] corners = new Scene3D.Point3D []{p00, p00.copy().add(thicknessX), p01.copy().add(
                thicknessX), p01};
            drawPolygon(corners, Chart.Transparent, leftColor);
            drawPolyline(corners, wallEdgeColor, 1);

            // The second face starts from p01 already offset by the first wall's thickness, so it
            // sits beside the first slab.
            Scene3D.Point3D [] corners2 = new Scene3D.Point3D [] {p10, p10.copy().add(thicknessYZ),
                p01.copy().add(thicknessX).add(thicknessYZ), p01.copy().add(thicknessX)};
            drawPolygon(corners2, Chart.Transparent, rightColor);
            drawPolyline(corners2, wallEdgeColor, 1);
        }
    }

    /// <summary>
    /// Draws an x-axis grid line on the visible walls.
    /// </summary>
    /// <param name="value">The raw value of the grid line.</param>
    /// <param name="nearest">The index of the nearest point to the viewpoint.</param>
    /// <param name="color">The grid line color.</param>
    /// <param name="width">The grid line width.</param>
    private void drawXGrid(double value, int nearest, int color, int width)
    {
        double p = xAxisField.valueToPosition(value);
        if (xWallVisible)
        {
            // Grid lines go on the wall that passes through the nearest corner. The corner's y bit
            // picks y = 0 or y = yLength.
            int yOffset = ((nearest & 1) == 0) ? 0 : yLength;
            drawSegment3D(p, yOffset, 0, p, yOffset, zLength, color, width);
        }

        if (zWallVisible)
        {
            int zOffset = ((nearest & 2) == 0) ? 0 : zLength;
            drawSegment3D(p, 0, zOffset, p, yLength, zOffset, color, width);
        }
    }

    /// <summary>
    /// Draws a y-axis grid line on the visible walls.
    /// </summary>
    /// <param name="value">The raw value of the grid line.</param>
    /// <param name="nearest">The index of the nearest point to the viewpoint.</param>
    /// <param name="color">The grid line color.</param>
    /// <param name="width">The grid line width.</param>
    private void drawYGrid(double value, int nearest, int color, int width)
    {
        // The y axis position is reversed.
        double p = yAxisField.getLength() - yAxisField.valueToPosition(value);
        if (yWallVisible)
        {
            // The nearest corner's x bit (4) picks which x end holds the yz wall.
            int xOffset = ((nearest & 4) == 0) ? 0 : xLength;
            drawSegment3D(xOffset, 0, p, xOffset, yLength, p, color, width);
        }

        if (xWallVisible)
        {
            int yOffset = ((nearest & 1) == 0) ? 0 : yLength;
            drawSegment3D(0, yOffset, p, xLength, yOffset, p, color, width);
        }
    }

    /// <summary>
    /// Draws a z-axis grid line on the visible walls.
    /// </summary>
    /// <param name="value">The raw value of the grid line.</param>
    /// <param name="nearest">The index of the nearest point to the viewpoint.</param>
    /// <param name="color">The grid line color.</param>
    /// <param name="width">The grid line width.</param>
    private void drawZGrid(double value, int nearest, int color, int width)
    {
        double p = zAxisField.valueToPosition(value);

        if (yWallVisible)
        {
            int xOffset = ((nearest & 4) == 0) ? 0 : xLength;
            drawSegment3D(xOffset, p, 0, xOffset, p, zLength, color, width);
        }

        if (zWallVisible)
        {
            int zOffset = ((nearest & 2) == 0) ? 0 : zLength;
            drawSegment3D(0, p, zOffset, xLength, p, zOffset, color, width);
        }
    }

    /// <summary>
    /// Draws a line segment in the 3D space using 3D world coordinates.
    /// </summary>
    /// <param name="x0">The x coordinate of the first point in the 3D world.</param>
    /// <param name="y0">The y coordinate of the first point in the 3D world.</param>
    /// <param name="z0">The z coordinate of the first point in the 3D world.</param>
    /// <param name="x1">The x coordinate of the second point in the 3D world.</param>
    /// <param name="y1">The y coordinate of the second point in the 3D world.</param>
    /// <param name="z1">The z coordinate of the second point in the 3D world.</param>
    /// <param name="color">The color to draw the line.</param>
    /// <param name="width">The line width in pixels.</param>
    private void drawSegment3D(double x0, double y0, double z0, double x1, double y1, double z1,
        int color, int width)
    {
        drawSegment(projection.transformPoint(new Scene3D.Point3D(x0, y0, z0)), projection.transformPoint(new
            Scene3D.Point3D(x1, y1, z1)), color, width);
    }

    /// <summary>
    /// Draws a line segment in the 3D space.
    /// </summary>
    /// <param name="p0">The first end point of the line after 3D projection.</param>
    /// <param name="p1">The second end point of the line after 3D projection.</param>
    /// <param name="color">The color to draw the line.</param>
    /// <param name="width">The line width in pixels.</param>
    private void drawSegment(Scene3D.Point3D p0, Scene3D.Point3D p1, int color, int width)
    {
        projection.drawLine(drawArea, p0, p1, color, width);
    }

    /// <summary>
    /// Draws a polyline in the 3D space.
    /// </summary>
    /// <param name="polyLine">An array of the points along the polyline in the 3D world
    /// coordinates.</param>
    /// <param name="color">The color to draw the line.</param>
    /// <param name="width">The line width in pixels.</param>
    private void drawPolyline(Scene3D.Point3D [] polyLine, int color, int width)
    {
        // Null, empty, transparent or zero-width input draws nothing.
        if ((polyLine == null) || (polyLine.length == 0) || (color == Chart.Transparent) || (width <= 0))
            return;

        // Iteratively draw lines connecting each consecutive pair in the polyline array.
        Scene3D.Point3D p0 = projection.transformPoint(polyLine[0].copy());

        for (int i = 1; i < polyLine.length; ++i)
        {
            Scene3D.Point3D p1 = projection.transformPoint(polyLine[i].copy());
            drawSegment(p0, p1, color, width);
            p0 = p1;
        }
    }

    /// <summary>
    /// Builds the image map for this chart. Always returns null.
    /// </summary>
    String buildImageMap(String shape, String coor, String url, int x, int y) { return null; }
}
