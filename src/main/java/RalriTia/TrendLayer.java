package RalriTia;

import java.util.Vector;

/**
 * A layer that draws a trend line fitted to the data of its data sets, with optional confidence and
 * prediction bands around it.
 */
public class TrendLayer extends Layer {
    // The regression method to use 
    private int regressionType;

    // Cached RegressionModels used for rendering and for the statistics (slope, intercept, correlation,
    // standard error). fittedModel works in pixel coordinates of the plot area, while statsModel works in
    // data values (their logarithms on log scale axes).
    private RegressionModel fittedModel;
    /**
     * Built lazily by getXCoordCache, which treats null as not yet built and otherwise returns the
     * cached model. The statistics getters all call that method first.
     */
    private RegressionModel statsModel;

    // List of confidence and prediction bands
    private Vector bands;

    // The line representing the trend line
    private TrendLine trendLine;

    // The image map width for the hotspots on the trend line.
    private int imageMapMargin;

    // Represents a line defined by its two end points
    private static class Line {
        int startX;
        int startY;
        int endX;
        int endY;

        Line(int startX, int startY, int endX, int endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }
    }

    // Represents a confidence or prediction band
    private static class Band {
        boolean confidence; // true => confidence band; false => prediction band
        double confidenceLevel; // the confidence level

        // The attributes of the top part of the band
        int fillColor;
        int lineColor;
        int lineWidth;

        // The attributes of the bottom part of the band
        int fillColor2;
        int lineColor2;
        int lineWidth2;

        /**
         * A bottom attribute of -1 takes the matching top attribute, so a band given only top
         * attributes draws both halves alike.
         */
        Band(boolean confidence, double confidenceLevel, int fillColor, int lineColor, int lineWidth, int fillColor2,
            int lineColor2, int lineWidth2) {
            // The bottom part takes the attributes of the top part if undefined
            fillColor2 = (fillColor2 == -1) ? fillColor : fillColor2;
            lineColor2 = (lineColor2 == -1) ? lineColor : lineColor2;
            lineWidth2 = (lineWidth2 == -1) ? lineWidth : lineWidth2;

            this.confidence = confidence;
            // Out-of-range levels are clamped rather than rejected; for example 0 becomes 1E-5.
            this.confidenceLevel = MathUtil.clamp(1E-5, confidenceLevel, 99.99999);
            this.fillColor = fillColor;
            this.lineColor = lineColor;
            this.lineWidth = lineWidth;
            this.fillColor2 = fillColor2;
            this.lineColor2 = lineColor2;
            this.lineWidth2 = lineWidth2;
        }
    }

    // Represents the trend line
    private static class TrendLine extends LineObj {
        private int xOffset; // the x offset of the trend line
        private int yOffset; // the y offset of the trend line
        private RegressionModel model; // the cached RegressionModel.

        TrendLine() {
        }

        /**
         * Set the RegressionModel and its x and y offsets to be used by the trend line.
         */
        void configure(int xOffset, int yOffset, RegressionModel model) {
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            this.model = model;
        }

        /**
         * Get the trend line value at a given x coordinate.
         *
         * @param x the x coordinate of the trend line.
         *
         * @return the y coordinate of the trend line.
         */
        double getValue(double x) {
            // The model works in absolute pixel coordinates, while LineObj asks for x relative to
            // the layer. So xOffset is added before the lookup and yOffset is subtracted after it.
            double value = model.getValue(x + xOffset);
            // NoValue marks a missing value and is passed through unchanged, so callers can still
            // recognise it after the offset.
            return (value == Chart.NoValue) ? Chart.NoValue : value - yOffset;
        }
    }

    // Represents a confidence band line
    private static class ErrBand extends LineObj {
        private double[] values; // A table of y values for each x value in the x coordinate range.

        /**
         * Constructs a confidence band line using the given dataset.
         *
         * @param dataset table of y values for the x values.
         */
        ErrBand(double[] dataset) {
            // The array is copied because render refills the same topPoints and bottomPoints
            // arrays for every band.
            values = dataset.clone();
        }

        /**
         * Get the confidence band line value at a given x coordinate.
         *
         * @param x the x coordinate of the confidence band line.
         *
         * @return the y coordinate of the confidence band line.
         */
        double getValue(double x) {
            // x is truncated to an index, so it must lie in 0 to values.length - 1, which gives
            // one entry per pixel column of the plot width.
            return values[(int)x];
        }
    }

    /**
     * Create a TrendLayer object.
     */
    TrendLayer() {
        bands = new Vector();
        trendLine = new TrendLine();

        // 1 falls to the default branch of createRegressionModel and gives a straight line.
        regressionType = 1;
        fittedModel = null;
        statsModel = null;
        imageMapMargin = 5;

        combineMethod = 0;
    }

    /**
     * Set the regression type. Values from 2 to 255 fit a polynomial of that order through the data points.
     *
     * @param type the regression type.
     */
    public void setRegressionType(int type) {
        // -2, -1 and 0 select the logarithmic, exponential and linear-fit models, 2 to 255 a
        // polynomial of that order, and anything else the default linear model. fittedModel picks
        // up the new type at the next applyColors.
        regressionType = type;
    }

    /**
     * Add a confidence band to the trend line. You can call this method multiple times to add multiple
     * confidence bands to the trend layer.
     *
     * @param confidenceLevel the confidence level for the confidence band.
     * @param fillColor the fill color of the top part of the band.
     * @param lineColor the edge line color of the top part of the band.
     * @param lineWidth the edge line width of the top part of the band (in pixels).
     * @param fillColor2 the fill color of the bottom part of the band. -1 means the same as fillColor.
     * @param lineColor2 the edge line color of the bottom part of the band. -1 means the same as lineColor.
     * @param lineWidth2 the edge line width of the bottom part of the band. -1 means the same as lineWidth.
     */
    public void addConfidenceBand(double confidenceLevel, int fillColor, int lineColor, int lineWidth,
        int fillColor2, int lineColor2, int lineWidth2) {
        // Bands are drawn from the last added to the first, so the first band added ends up on
        // top.
        bands.add(new Band(true, confidenceLevel, fillColor, lineColor, lineWidth, fillColor2, lineColor2,
            lineWidth2));
    }

    /**
     * Add a confidence band to the trend layer. The bottom part of the band uses the line width of the top
     * part.
     *
     * @param confidenceLevel the confidence level for the confidence band.
     * @param fillColor the fill color of the top part of the band.
     * @param lineColor the edge line color of the top part of the band.
     * @param lineWidth the edge line width of the top part of the band (in pixels).
     * @param fillColor2 the fill color of the bottom part of the band.
     * @param lineColor2 the edge line color of the bottom part of the band.
     */
    public void addConfidenceBand(double confidenceLevel, int fillColor, int lineColor, int lineWidth,
        int fillColor2, int lineColor2) {
        addConfidenceBand(confidenceLevel, fillColor, lineColor, lineWidth, fillColor2, lineColor2, -1);
    }

    /**
     * Add a confidence band to the trend layer. The bottom part of the band uses the edge attributes of the
     * top part.
     *
     * @param confidenceLevel the confidence level for the confidence band.
     * @param fillColor the fill color of the top part of the band.
     * @param lineColor the edge line color of the top part of the band.
     * @param lineWidth the edge line width of the top part of the band (in pixels).
     * @param fillColor2 the fill color of the bottom part of the band.
     */
    public void addConfidenceBand(double confidenceLevel, int fillColor, int lineColor, int lineWidth,
        int fillColor2) {
        addConfidenceBand(confidenceLevel, fillColor, lineColor, lineWidth, fillColor2, -1, -1);
    }

    /**
     * Add a confidence band to the trend layer. The bottom part of the band uses the attributes of the top
     * part.
     *
     * @param confidenceLevel the confidence level for the confidence band.
     * @param fillColor the fill color of the band.
     * @param lineColor the edge line color of the band.
     * @param lineWidth the edge line width of the band (in pixels).
     */
    public void addConfidenceBand(double confidenceLevel, int fillColor, int lineColor, int lineWidth) {
        addConfidenceBand(confidenceLevel, fillColor, lineColor, lineWidth, -1, -1, -1);
    }

    /**
     * Add a confidence band to the trend layer with an edge line width of 1 pixel.
     *
     * @param confidenceLevel the confidence level for the confidence band.
     * @param fillColor the fill color of the band.
     * @param lineColor the edge line color of the band.
     */
    public void addConfidenceBand(double confidenceLevel, int fillColor, int lineColor) {
        addConfidenceBand(confidenceLevel, fillColor, lineColor, 1, -1, -1, -1);
    }

    /**
     * Add a confidence band to the trend layer with the edge line color 0xff000000.
     *
     * @param confidenceLevel the confidence level for the confidence band.
     * @param fillColor the fill color of the band.
     */
    public void addConfidenceBand(double confidenceLevel, int fillColor) {
        addConfidenceBand(confidenceLevel, fillColor, 0xff000000, 1, -1, -1, -1);
    }

    /**
     * Add a prediction band to the trend line. You can call this method multiple times to add multiple
     * prediction bands to the trend layer.
     *
     * @param confidenceLevel the confidence level for the prediction band.
     * @param fillColor the fill color of the top part of the band.
     * @param lineColor the edge line color of the top part of the band.
     * @param lineWidth the edge line width of the top part of the band (in pixels).
     * @param fillColor2 the fill color of the bottom part of the band. -1 means the same as fillColor.
     * @param lineColor2 the edge line color of the bottom part of the band. -1 means the same as lineColor.
     * @param lineWidth2 the edge line width of the bottom part of the band. -1 means the same as lineWidth.
     */
    public void addPredictionBand(double confidenceLevel, int fillColor, int lineColor, int lineWidth,
        int fillColor2, int lineColor2, int lineWidth2) {
        bands.add(new Band(false, confidenceLevel, fillColor, lineColor, lineWidth, fillColor2, lineColor2,
            lineWidth2));
    }

    /**
     * Add a prediction band to the trend layer. The bottom part of the band uses the line width of the top
     * part.
     *
     * @param confidenceLevel the confidence level for the prediction band.
     * @param fillColor the fill color of the top part of the band.
     * @param lineColor the edge line color of the top part of the band.
     * @param lineWidth the edge line width of the top part of the band (in pixels).
     * @param fillColor2 the fill color of the bottom part of the band.
     * @param lineColor2 the edge line color of the bottom part of the band.
     */
    public void addPredictionBand(double confidenceLevel, int fillColor, int lineColor, int lineWidth,
        int fillColor2, int lineColor2) {
        addPredictionBand(confidenceLevel, fillColor, lineColor, lineWidth, fillColor2, lineColor2, -1);
    }

    /**
     * Add a prediction band to the trend layer. The bottom part of the band uses the edge attributes of the
     * top part.
     *
     * @param confidenceLevel the confidence level for the prediction band.
     * @param fillColor the fill color of the top part of the band.
     * @param lineColor the edge line color of the top part of the band.
     * @param lineWidth the edge line width of the top part of the band (in pixels).
     * @param fillColor2 the fill color of the bottom part of the band.
     */
    public void addPredictionBand(double confidenceLevel, int fillColor, int lineColor, int lineWidth,
        int fillColor2) {
        addPredictionBand(confidenceLevel, fillColor, lineColor, lineWidth, fillColor2, -1, -1);
    }

    /**
     * Add a prediction band to the trend layer. The bottom part of the band uses the attributes of the top
     * part.
     *
     * @param confidenceLevel the confidence level for the prediction band.
     * @param fillColor the fill color of the band.
     * @param lineColor the edge line color of the band.
     * @param lineWidth the edge line width of the band (in pixels).
     */
    public void addPredictionBand(double confidenceLevel, int fillColor, int lineColor, int lineWidth) {
        addPredictionBand(confidenceLevel, fillColor, lineColor, lineWidth, -1, -1, -1);
    }

    /**
     * Add a prediction band to the trend layer with an edge line width of 1 pixel.
     *
     * @param confidenceLevel the confidence level for the prediction band.
     * @param fillColor the fill color of the band.
     * @param lineColor the edge line color of the band.
     */
    public void addPredictionBand(double confidenceLevel, int fillColor, int lineColor) {
        addPredictionBand(confidenceLevel, fillColor, lineColor, 1, -1, -1, -1);
    }

    /**
     * Add a prediction band to the trend layer with the edge line color 0xff000000.
     *
     * @param confidenceLevel the confidence level for the prediction band.
     * @param fillColor the fill color of the band.
     */
    public void addPredictionBand(double confidenceLevel, int fillColor) {
        addPredictionBand(confidenceLevel, fillColor, 0xff000000, 1, -1, -1, -1);
    }

    /**
     * Get the coefficient in the regression model. In a linear trend line, the regression model has two
     * coefficients: a slope, and an intercept. Higher order polynomial models have additional coefficients.
     * This method is used to query these coefficient values.
     *
     * @param index Can be 0 to return the first coefficient (e.g. intercept of a linear model), 1 to return
     * the second coefficient (e.g. the slope of a linear model), and so on.
     *
     * @return the coefficient
     */
    public double getCoefficient(int index) {
        // Need to ensure the statsModel is ready
        getXCoordCache();

        // The coefficient from the model
        return statsModel.getCoefficient(index);
    }

    /**
     * Get the slope of a linear trend line. The same value is accessible using getCoefficient(1).
     *
     * @return the slope
     */
    public double getSlope() {
        return getCoefficient(1);
    }

    /**
     * Get the Y intercept of a linear trend line. The same value is accessible using getCoefficient(0).
     *
     * @return the Y intercept
     */
    public double getIntercept() {
        return getCoefficient(0);
    }

    /**
     * Get the correlation coefficient of a linear trend line fitting.
     *
     * @return the correlation coefficient
     */
    public double getCorrelation() {
        // Need to ensure the statsModel is ready
        getXCoordCache();

        // The correlation coefficient from the model
        return statsModel.getCorrelation();
    }

    /**
     * Get the standard error of a linear trend line fitting.
     *
     * @return the standard error
     */
    public double getStdError() {
        // Need to ensure the statsModel is ready
        getXCoordCache();

        // The standard error from the model
        return statsModel.getStdError();
    }

    /**
     * Set the trend line image map width. It is the distance between the trend line and the edge of its
     * image map hot spot. Negative values are treated as 0. The default value is 5 pixels.
     *
     * @param imageMapWidth the image map width for the hotspots on the trend line.
     */
    public void setImageMapWidth(int imageMapWidth) {
        // A width of 0 turns the trend line hotspot off, because getShapePoints returns null for
        // it.
        imageMapMargin = Math.max(0, imageMapWidth);
    }

    public LineObj getLine() {
        // The same object also serves as the paired edge when each band half is filled between its
        // edge and the trend line.
        return trendLine;
    }

    //////////////////////////////////////////////////////////////////////////
    // Layer methods
    //////////////////////////////////////////////////////////////////////////

    void applyColors() {
        // fittedModel is rebuilt from scratch on every call, after the base class has set up
        // colors.
        super.applyColors();

        // Create the model from the data
        fittedModel = createRegressionModel();

        // Use the axis of the data set to project the data points to pixel coordinates. This is to ensure
        // the fitted line follows the data point on log scale axes.
        Axis axis = resolveAxis(getDataSet(0).useYAxis);
        double xBase = chart.xAxis().isLog() ? MathUtil.logBaseline(chart.xAxis().getMaxValue()) : 0;
        double yBase = axis.isLog() ? MathUtil.logBaseline(axis.getMaxValue()) : 0;
        // The origin is the pixel position of the axis baseline: value 0 on a linear axis, or the
        // log baseline derived from the axis maximum on a log axis. The y baseline comes from the
        // axis of the first data set.
        fittedModel.setOrigin(toPixelX(xBase), toPixelY(yBase, axis));

        // For each data set...
        for (int i = 0; i < dataSets.size(); ++i) {
            DataSet d = getDataSet(i);

            // For each data point in the dataset...
            int len = (d.data == null) ? 0 : d.data.length;
            for (int j = 0; j < len; ++j) {
                double x = getXValue(j);
                double y = d.data[j];

                // Points with a missing x or y are skipped, and all data sets feed one shared
                // model.
                if ((x != Chart.NoValue) && (y != Chart.NoValue))
                    fittedModel.addPoint(toPixelX(x), toPixelY(y, d.useYAxis));
            }
        }

        // Drawing offsets for the trend line and confidence bands.
        trendLine.configure(left, top, fittedModel);
    }

    void render() {
        // With no data, neither the bands nor the trend line are drawn.
        if (dataCount <= 0)
            return;

        // Use the first data set to program the trend line and confidence band color
        DataSet d = getDataSet(0);

        // Use the data color as the default edge color
        drawArea.setColor(d.dataColor, Chart.SameAsMainColor);

        // The offsets of this layer rendering
        LayerPainter painter = createPainter(margin, gap);
        // The drawing is shifted by margin and gap, and the direction of the x shift flips on an
        // inverted chart.
        int xOffset = left + (inverted ? -margin : margin);
        int yOffset = top + (inverted ? gap : -gap);

        // Draw the confidence and prediction bands
        if (fittedModel.getDegreesOfFreedom() > 0) {
            // Compute the position of the x axis.
            Axis axis = resolveAxis(getDataSet(0).useYAxis);
            // Pixel y of the value baseline, around which the exponential bands are scaled.
            double xAxisPos = toPixelY((axis.isLog() ? MathUtil.logBaseline(axis.getMaxValue()) : 0), axis);

            // Points on the confidence band
            double topPoints[] = new double[width];
            double bottomPoints[] = new double[width];

            // Draw the bands in reverse order of addition.
            for (int i = bands.size() - 1; i >= 0; --i) {
                Band b = (Band)bands.elementAt(i);

                double detDY = 0;
                // The band covers both sides of the line, so the level is mapped to 0.5 + level /
                // 2. A level of 0.95 gives 0.975, which tQuantile then takes together with the
                // current point count.
                double confidenceLevel = 0.5 + b.confidenceLevel / 2.0;
                confidenceLevel = MathUtil.tQuantile(confidenceLevel, fittedModel.getDegreesOfFreedom());

                for (int y = 0; y < width; ++y) {
                    // The x coordinate of the pixel at the center of the line
                    double x = y + left;

                    // Compute the top and bottom error values
                    double centerY = fittedModel.getValue(x);
                    // Error values are looked up by whole pixel column.
                    double errY = b.confidence ? (fittedModel.getConfidenceError((int)x) * confidenceLevel)
                        : (fittedModel.getPredictionError((int)x) * confidenceLevel);
                    // For the exponential model the error is multiplicative: the distance from the
                    // baseline is multiplied by exp(errY) for one edge and divided by it for the
                    // other. With the center 100 pixels above the baseline and errY = ln 2, the
                    // edges lie 200 and 50 pixels above it.
                    if (regressionType == -1) {
                        detDY = Math.exp(errY);
                        topPoints[y] = (centerY - xAxisPos) * detDY - yOffset + xAxisPos;
                        bottomPoints[y] = (centerY - xAxisPos) / detDY - yOffset + xAxisPos;
                    } else {
                        // Pixel y grows downward, so subtracting the error gives the upper edge.
                        topPoints[y] = (centerY - errY - yOffset);
                        bottomPoints[y] = (centerY + errY - yOffset);
                    }
                }

                ErrBand topErrBand = new ErrBand(topPoints);
                // Each half is first filled between its edge and the trend line, and then its edge
                // line is drawn over the fill.
                LineObj.drawLinePair(painter, topErrBand, getLine(), b.fillColor, b.fillColor, xOffset, yOffset,
                    width, height);
                LineObj.drawLine(painter, topErrBand, b.lineColor, b.lineWidth, xOffset, yOffset, width, height);

                ErrBand bottomErrBand = new ErrBand(bottomPoints);
                LineObj.drawLinePair(painter, bottomErrBand, getLine(), b.fillColor2, b.fillColor2, xOffset,
                    yOffset, width, height);
                LineObj.drawLine(painter, bottomErrBand, b.lineColor2, b.lineWidth2, xOffset, yOffset, width,
                    height);
            }
        }

        // The trend line
        if (isLinearRegression()) {
            //
            // Linear trend line
            //

            // Get the line position and clip the trend line to the given x and y range.
            Line trendLine = getPrimaryAxis();
            // null means the straight line lies entirely outside the plot area, so nothing is
            // drawn.
            if (trendLine == null)
                return;
            int lineStartX = trendLine.startX;
            int lineStartY = trendLine.startY;
            int lineEndX = trendLine.endX;
            int lineEndY = trendLine.endY;
            // Without margin or gap, the line is drawn directly, clipped to the plot area, and the
            // old clip is restored. Otherwise it is drawn as a surface using dataColor3 and
            // dataColor.
            if ((margin == 0) && (gap == 0)) {
                // Draw the trend line clipped to the plot area
                int[] ori = painter.clipToBounds(xOffset, yOffset, width, height);
                painter.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, d.dataColor, d.lineWidth);
                painter.setClip(ori);
            } else {
                // Draw the trend line using surface routines
                painter.drawSurface(lineStartX, lineStartY, lineEndX, lineEndY, d.dataColor3, d.dataColor);
            }
        } else {
            //
            // Non-Linear trend line
            //
            LineObj.drawLine(painter, trendLine, d.dataColor, d.lineWidth, xOffset, yOffset, width, height);
        }
    }

    void appendTemplateField(TextTemplate tt, String tag, int dataSet, int index, double x) {
        // Data attributes
        if (tag.equals("slope"))
            tt.setTagEnd(formatter.format(tt.getValue(), getSlope()));
        else if (tag.equals("intercept"))
            tt.setTagEnd(formatter.format(tt.getValue(), getIntercept()));
        else if (tag.equals("corr"))
            tt.setTagEnd(formatter.format(tt.getValue(), getCorrelation()));
        else if (tag.equals("stderr"))
            tt.setTagEnd(formatter.format(tt.getValue(), getStdError()));
        else {
            // Tags of the form coeffN show coefficient N. A negative result means the tag is not
            // of that form, and it goes to the base class. Each of these tags builds statsModel on
            // first use.
            int item = StringUtil.parseTrailingInt(tag, "coeff");
            if (item >= 0)
                tt.setTagEnd(formatter.format(tt.getValue(), getCoefficient(item)));
            else
                super.appendTemplateField(tt, tag, dataSet, index, x);
        }
    }

    void addLegendEntry(int dataSet) {
        DataSet d = getDataSet(dataSet);
        chart.getLegend().addItem(getZOrder(dataSet), new LayerLegend(this, dataSet), d.dataColor, d.lineWidth);
    }

    void prepareLegendEntry(int dataSet) {
        DataSet d = getDataSet(dataSet);
        chart.getLegend().addItem(Integer.MAX_VALUE, null, d.dataColor, d.lineWidth, (KeyIcon)null);
    }

    //
    // LayerIcon implementation
    //
    private class TrendLayerIcon extends LayerIcon {
        TrendLayerIcon(DataSet dataSet) {
            super(dataSet);
        }

        void drawAt(DrawArea d, int cx, int cy) {
            getLegend().drawKeyItem(d, cx, cy, dataSet.dataColor, dataSet.lineWidth, null, null, 0xff000000);
        }
    }

    int getIconIndex(int dataSet) {
        return chart.drawArea.registerIcon(new TrendLayerIcon(getDataSet(dataSet)));
    }

    String getDefaultLabelFormat() {
        return "dataSetName={dataSetName}";
    }

    boolean acceptsLabel(String format) {
        // This layer takes no data labels.
        return false;
    }

    int[] getShapePoints(int dataSet, int index) {
        // Only one layer-wide hotspot is produced, requested with a negative data set and index 0.
        // Every other request, or a zero margin, gets none.
        if ((imageMapMargin == 0) || (dataSet >= 0) || (index != 0))
            return null;
        else if (isLinearRegression()) {
            // Linear Regression - the image map coordinates are 4 corners of the rectangle for a line
            // of thickness (2 * imageMapMargin) drawn on the trend line.

            // Get the line position and clip the trend line to the given x and y range.
            Line trendLine = getPrimaryAxis();
            if (trendLine == null)
                return null;

            // Get the coordinates of the line
            int retval[] = StringUtil.computeThickLinePoints(trendLine.startX, trendLine.startY, trendLine.endX,
                trendLine.endY, imageMapMargin * 2);

            // On an inverted chart each x and y pair is swapped.
            return inverted ? StringUtil.swapCoordinatePairs(retval) : retval;
        } else {
            // Non-Linear Regression - the image map is a band of the given width around the trend line.

            // Sample the trend line at each pixel column and simplify the resulting path
            double xCoors[] = new double[width];
            double yCoors[] = new double[width];
            // Sampled y values are clamped to the plot area so the hotspot stays inside it.
            int yMin = top;
            int yMax = yMin + height - 1;

            for (int i = 0; i < width; ++i) {
                xCoors[i] = i;
                yCoors[i] = MathUtil.clamp(yMin, fittedModel.getValue(left + i), yMax);
            }
            // The simplification tolerance grows with the margin but is never below 2 pixels; a
            // margin of 5 gives 3.75.
            StringUtil.simplifyPath(xCoors, yCoors, 0, width - 1, Math.max(2, imageMapMargin * 0.75));
            int gappedSize = StringUtil.removeGapPoints(xCoors, yCoors, 0, width - 1);

            // Convert the path to the coordinate pairs of the band outline.
            int retval[] = new int[gappedSize * 4];
            int retvalIndex = 0;
            // At least two sampled columns are needed here. With dx2_orthog set to the negated x
            // and dy2_orthog to the same y, the first point gets dx = 0 and dy = 2 * dx1_orthog,
            // which is a vertical offset.
            double dx1 = xCoors[1] - xCoors[0];
            double dy1 = yCoors[1] - yCoors[0];
            double len1 = Math.sqrt(dx1 * dx1 + dy1 * dy1);
            double dx1_orthog = dx1 / len1;
            double dy1_orthog = dy1 / len1;
            double dx2_orthog = -dx1_orthog;
            double dy2_orthog = dy1_orthog;

            for (int i = 0; i < gappedSize; ++i) {
                // The offset direction at this point, perpendicular to the adjacent segments.
                double dx = dy2_orthog - dy1_orthog;
                // dx2_orthog and dy2_orthog hold the negated incoming direction, and dx1_orthog
                // and dy1_orthog hold the outgoing one. This vector is therefore perpendicular to
                // the sum of the two unit directions, splitting the corner evenly.
                double dy = dx1_orthog - dx2_orthog;
                double len = Math.sqrt(dx * dx + dy * dy);
                dx /= len;
                dy /= len;

                // xCoors are relative to the plot's left edge, so left is added back; yCoors are
                // already absolute.
                retval[retvalIndex++] = (int)Math.ceil(left + xCoors[i] + dx * imageMapMargin);
                retval[retvalIndex++] = (int)Math.ceil(yCoors[i] + dy * imageMapMargin);
                retval[retval.length - retvalIndex] = (int)Math.ceil(left + xCoors[i] - dx * imageMapMargin);
                retval[retval.length - retvalIndex + 1] = (int)Math.ceil(yCoors[i] - dy * imageMapMargin);

                // Reset for the next position
                dx2_orthog = -dx1_orthog;
                dy2_orthog = -dy1_orthog;

                if (i + 2 < gappedSize) {
                    dx1 = xCoors[i + 2] - xCoors[i + 1];
                    dy1 = yCoors[i + 2] - yCoors[i + 1];
                    len1 = Math.sqrt(dx1 * dx1 + dy1 * dy1);
                    dx1_orthog = dx1 / len1;
                    dy1_orthog = dy1 / len1;
                } else {
                    // At the last point this again gives a vertical offset, matching the first
                    // point.
                    dx1_orthog = -dx2_orthog;
                    dy1_orthog = dy2_orthog;
                }
            }

            return inverted ? StringUtil.swapCoordinatePairs(retval) : retval;
        }
    }

    //
    // Other internal methods
    //

    /**
     * For linear regression, gets the coordinates of the trend line.
     *
     * @return the coordinates of the trend line
     */
    Line getPrimaryAxis() {
        // Get the slope and y-intercept of the trend line
        double slope = fittedModel.getCoefficient(1);
        double intercept = fittedModel.getCoefficient(0);

        // A slope of NoValue marks a vertical line, whose intercept holds its x position.
        if (slope == Chart.NoValue) {
            // This is a vertical line
            if ((intercept < left) || (intercept >= (left + width)))
                return null;

            int x = (int)MathUtil.round(intercept);
            return new Line(x, top, x, top + height);
        }

        int startX = left;
        int startY = (int)MathUtil.round(left * slope + intercept);
        int endX = left + width;
        int endY = (int)MathUtil.round((left + width) * slope + intercept);

        // A line wholly above or wholly below the plot area has no visible part.
        if ((startY < top) && (endY < top))
            return null;
        if ((startY >= top + height) && (endY >= top + height))
            return null;

        // Each end outside the y range is moved onto the boundary, and its x is solved from the
        // line equation. A zero slope never reaches these divisions, since a horizontal line is
        // either fully inside or was rejected above. For example, with left 50, width 400, top 0,
        // height 200, slope 0.5 and intercept -10, the end at y 215 moves to y 200 and x 420.
        if (startY < top) {
            startY = top;
            startX = (int)MathUtil.round((startY - intercept) / slope);
        }

        if (startY > top + height) {
            startY = top + height;
            startX = (int)MathUtil.round((startY - intercept) / slope);
        }

        if (endY < top) {
            endY = top;
            endX = (int)MathUtil.round((endY - intercept) / slope);
        }

        if (endY > top + height) {
            endY = top + height;
            endX = (int)MathUtil.round((endY - intercept) / slope);
        }

        return new Line(startX, startY, endX, endY);
    }

    /**
     * Checks if the trend layer draws a straight trend line.
     *
     * @return true if the regression type is 0 or 1.
     */
    private boolean isLinearRegression() {
        // Other values that also map to the default linear model, such as 256, are drawn by
        // per-pixel sampling instead.
        return (regressionType == 1) || (regressionType == 0);
    }

    /**
     * Ensure the statsModel is up to date.
     */
    void getXCoordCache() {
        // The first call builds the model, and later calls return the cached one.
        if (statsModel != null)
            return;

        statsModel = createRegressionModel();

        // Build the model from the data
        if (dataSets.size() > 0) {
            // On log scale axes, the model is built from the logarithms of the values.
            boolean xLogAxisBaseline = chart.xAxis().isLog();
            // The log choice for y follows the axis of the first data set and applies to all data
            // sets.
            boolean yLogAxisBaseline = resolveAxis(getDataSet(0).useYAxis).isLog();

            // For each data set...
            for (int i = 0; i < dataSets.size(); ++i) {
                DataSet d = getDataSet(i);

                // For each data point in the dataset...
                int len = (d.data == null) ? 0 : d.data.length;
                for (int j = 0; j < len; ++j) {
                    double x = getXValue(j);
                    double y = d.data[j];

                    // Absolute values are taken before the logarithm, so negative values on a log
                    // axis count by their magnitude.
                    if ((x != Chart.NoValue) && (y != Chart.NoValue)) {
                        if (xLogAxisBaseline)
                            x = Math.log(Math.abs(x));
                        if (yLogAxisBaseline)
                            y = Math.log(Math.abs(y));
                        statsModel.addPoint(x, y);
                    }
                }
            }
        }
    }

    /**
     * Creates a regression model object.
     *
     * @return the regression model object.
     */
    private RegressionModel createRegressionModel() {
        switch (regressionType) {
         case -2:
            return new LogarithmicRegression();

         case -1:
            return new ExponentialRegression();

         case 0:
            return new LinearFitRegression();

         default:
            if ((regressionType > 1) && (regressionType < 256))
                return new PolyRegression(regressionType); // 2 to 255 order
            else
                return new LinearRegression();
        }
    }
}
