/*
 * Turns each data set of the layer into a pixel-space polyline and draws it as a flat line, an
 * extruded band with borders, or a shaded surface, then adds symbols, data labels and image-map
 * hot-spot shapes. applyColors fills one MultiLine of XYPoint pixel points per data set,
 * optionally keeping only a few key points per pixel column, and render then walks those points,
 * so render depends on applyColors having run first. Data set n is shifted by n times (margin /
 * set count, gap / set count), and applyColors, render, drawSymbolsAndLabels and getShapePoints
 * each repeat that offset. Hot-spot shapes come from thick-segment or miter polygons, clipped to
 * the plot area by a lazily built chain of four side clippers.
 */
package RalriTia;

import java.util.ArrayList;
import java.util.Vector;

//
// @brief Layer that draws its data sets as lines.
//
public class LineLayer extends Layer {

    /// Enables fast line mode. When there are 3 or more points per pixel, only a few key points
    /// of each pixel column are kept.
    ///
    /// @param enable   Whether fast line mode is enabled or not.
    ///
    public void setFastLineMode(boolean enable) {
        // The flag is read only by applyColors, so a change takes effect the next time the line
        // points are generated.
        fastLineMode = enable;
    }

    /**
     * Shorthand that turns fast line mode on.
     */
    public void setFastLineMode() {
        setFastLineMode(true);
    }

    //
    // @brief Data combining is not used by line layers, so the setting is ignored.
    //
    public void setDataCombineMethod(int method) {
    }

    //
    // @brief Get the properties of a line data series.
    //
    // @param dataSetNo The index of the data set, starting from 0.
    //
    // @return The line of the data set, created if necessary. Returns <i>null</i> if the index
    // is out of range.
    //
    public LineObj getLine(int dataSetNo) {
        if ((dataSetNo >= 0) && (dataSetNo < dataSets.size())) {
            //if there are less lines than dataset, add lines as necessary
            while (lines.size() <= dataSetNo)
                lines.add(getPrimaryAxis());
            // The cast holds because lines is filled only by getPrimaryAxis, which returns
            // MultiLine, a subclass of LineObj.
            return (LineObj)lines.elementAt(dataSetNo);
        }
        return null;
    }

    //
    // @brief Get the properties of the line of the first data set.
    //
    public LineObj getLine() {
        return getLine(0);
    }

    //
    // @brief Set the symbol scale.
    //
    // @param xSymbolScale The symbol sizes in the horizontal direction.
    // @param xSymbolScaleCmd How the horizontal sizes are measured: 0 for pixels, 1 for x-axis
    // units, 2 for y-axis units.
    // @param ySymbolScale The symbol sizes in the vertical direction.
    // @param ySymbolScaleCmd How the vertical sizes are measured.
    //
    public void setSymbolScale(double[] xSymbolScale, int xSymbolScaleCmd, double[] ySymbolScale,
        int ySymbolScaleCmd) {
        // Both arrays pass through prepareXData. The modes are stored separately and read per data
        // item by getSymbolSize, and the scale values also feed the z, zx and zy template tags.
        symbolScaleX = prepareXData(xSymbolScale);
        symbolScaleXMode = xSymbolScaleCmd;
        symbolScaleY = prepareXData(ySymbolScale);
        symbolScaleYMode = ySymbolScaleCmd;
    }

    /**
     * Defaults the vertical sizes to pixel mode.
     */
    public void setSymbolScale(double[] xSymbolScale, int xSymbolScaleCmd, double[] ySymbolScale) {
        setSymbolScale(xSymbolScale, xSymbolScaleCmd, ySymbolScale, 0);
    }

    /**
     * Without a vertical scale, getSymbolSize copies the horizontal size into the height, so
     * symbols come out square.
     */
    public void setSymbolScale(double[] xSymbolScale, int xSymbolScaleCmd) {
        setSymbolScale(xSymbolScale, xSymbolScaleCmd, null, 0);
    }

    /**
     * Horizontal sizes in pixels, with no vertical scale.
     */
    public void setSymbolScale(double[] xSymbolScale) {
        setSymbolScale(xSymbolScale, 0, null, 0);
    }

    //
    // @brief Set the color and line width used to draw gaps in the data.
    //
    // @param gapColor The gap color. By default, gaps are transparent.
    // @param gapLineWidth The line width to draw the gap. Set to -1 to use the normal line width.
    //
    public void setGapColor(int gapColor, int gapLineWidth) {
	// render uses gapColor for segments whose first point carries the gap flag, and getShapePoints
	// uses it to decide whether a hot spot may reach past a missing neighbour.
	this.gapColor = gapColor;
	this.gapLineWidth = gapLineWidth;
    }
 
    public void setGapColor(int gapColor) {
        // A width of -1 makes render use the data set's own line width for gaps.
        setGapColor(gapColor, -1);
    }

    //
    // @brief Set the width of the "hot spots" on the chart image.
    //
    // @param width The diameter of the hot spots, in pixels.
    //
    public void setImageMapWidth(int width) {
	// The diameter is turned into a radius rounded up, so 9 and 10 both give 5. Negative widths
	// clamp to 0, which makes getShapePoints use the symbol box instead of line-shaped hot spots.
	imageMapRadius = Math.max(0, (width + 1) / 2);
    }

    //
    // Extends Layer.applyColors
    //
    void applyColors() {
        super.applyColors();
        // Returning early here also keeps the divisions below from dividing by zero.
        if (dataSets.size() <= 0)
            return;
        // Per-set depth offset: with margin 30 and 3 data sets each set moves 10 pixels further
        // than the one before. Integer division drops any remainder.
        int lineHIncr = margin / dataSets.size();
        int lineVIncr = gap / dataSets.size();
        if (inverted) {
            lineHIncr = -lineHIncr;
            lineVIncr = -lineVIncr;
        }
        for (int layerIndex = 0; layerIndex < dataSets.size(); ++layerIndex) {
            // Creates the line on first use through getLine.
            MultiLine currLine = (MultiLine)getLine(layerIndex);
            // Data set 2 with a 10-pixel increment moves 20 pixels right. dy is subtracted from
            // the pixel y, so positive offsets move the line up.
            int dx = lineHIncr * layerIndex;
            int dy = lineVIncr * layerIndex;
            DataSet layerData = getDataSet(layerIndex);
            int len = MathUtil.lengthOf(layerData.data);

            // Fast mode applies only when dataCount is at least three times the pixel width of the
            // x-axis span. For example, a 600-pixel axis needs 1800 or more points before the
            // per-column thinning starts.
            if (fastLineMode &&
                (dataCount >= Math.abs(getXCoor(chart.xAxis().getMaxValue()) -
                    getXCoor(chart.xAxis().getMinValue())) * 3)) {
                //
                // When there are 3 points or more per pixel, only the start, maximum, minimum and
                // end points of each pixel column are kept.
                //

                //used to record the prev point to be drawn
                double prevDataX = Chart.NoValue;
                double prevDataY = Chart.NoValue;
                // -2147483647 serves as the "no pixel column" sentinel. A missing point gets it as
                // its column, so a run of consecutive missing points compares equal to prevXInt
                // and collapses into one break.
                int prevXInt = -2147483647;
                int prevIndex = -2147483647;
                //used to record the first point of the prev line
                double startX = Chart.NoValue;
                double startY = Chart.NoValue;
                // startIndex is -1 when the start point must not be emitted because the previous
                // column connects to this one.
                int startIndex = -2147483647;
                //used to record the max point
                double maxX = Chart.NoValue;
                double maxY = Chart.NoValue;
                int maxIndex = -2147483647;
                //used to record the min point
                double minX = Chart.NoValue;
                double minY = Chart.NoValue;
                int minIndex = -2147483647;

                // The loop runs len + 1 times. The extra pass feeds a missing point, which flushes
                // the last pixel column and ends the line.
                for (int j = 0; j <= len; ++j) {
                    // On a reversed x axis the data is walked from the last item to the first.
                    int tmpJ = (chart.xAxis().isReversed()) ? (len - j - 1) : j;
                    // get the point    
                    double x = (j < len) ? getXValue(tmpJ) : Chart.NoValue;
                    double y = (j < len) ? layerData.getPosition(tmpJ) : Chart.NoValue;
                    // convert the point to pixel coordinates
                    if (x != Chart.NoValue)
                        x = toPixelX(x) + dx;
                    if (y != Chart.NoValue)
                        y = toPixelY(y, layerData.useYAxis) - dy;
                    // get the x pixel coordinate
                    int xInt = (x == Chart.NoValue || y == Chart.NoValue) ? -2147483647 : ((int)MathUtil.round(x));
                    // A point in the same pixel column only updates the extreme points and the
                    // latest point of that column; nothing is emitted until the column changes.
                    if (xInt == prevXInt) {
                        if (xInt != -2147483647) {
                            //same pixel column, update the max and min points
                            if (y > maxY) {
                                maxX = x;
                                maxY = y;
                                maxIndex = j;
                            }
                            if (y < minY) {
                                minX = x;
                                minY = y;
                                minIndex = j;
                            }
                            prevDataX = x;
                            prevDataY = y;
                            prevIndex = j;
                        }

                        continue;
                    }
                    // check whether continuous or discontinuous
                    boolean isContinuous = xInt != -2147483647 && prevXInt != -2147483647 && Math.abs(xInt -
                        prevXInt) <= 1;

                    // The first point of the finished column is emitted unless it was dropped
                    // because the column continued the previous one. A missing start point adds no
                    // point but marks the line's last point as a gap.
                    if (startIndex >= 0) {
                        //if the start point of the line is valid, add it to the line
                        currLine.addPoint(startX, startY, startIndex);
                    }

                    if (prevXInt != -2147483647) {
                        //add the max & min points in the order they occur.
                        if (minIndex < maxIndex) {
                            double tempX = maxX;
                            maxX = minX;
                            minX = tempX;
                            double tempY = maxY;
                            maxY = minY;
                            minY = tempY;
                            int tempIndex = maxIndex;
                            maxIndex = minIndex;
                            minIndex = tempIndex;
                        }
                        // Skips the first extreme when it equals the start point that was already
                        // emitted. When the start point was dropped (startIndex == -1), the
                        // extreme is always emitted.
                        if (startIndex == -1 || maxX != startX || maxY != startY)
                            currLine.addPoint(maxX, maxY, maxIndex);
                        // A column holding a single point has identical extremes, so it
                        // contributes only one point.
                        if (minX != maxX || minY != maxY)
                            currLine.addPoint(minX, minY, minIndex);

                        // add the end point
                        if (isContinuous == false && (prevDataX != minX || prevDataY != minY))
                            currLine.addPoint(prevDataX, prevDataY, prevIndex);
                    }

                    //re-init the max and min point, record the first point
                    minX = maxX = prevDataX = startX = x;
                    minY = maxY = prevDataY = startY = y;

                    maxIndex = layerIndex;
                    prevIndex = layerIndex;
                    startIndex = layerIndex;

                    // The previous column already leads into this one, so its start point is not
                    // emitted on the next flush.
                    if (isContinuous == true)
                        startIndex = -1;

                    prevXInt = xInt;
                }
            } else {
                //
                // Fewer than 3 points per pixel. Add all points to the line.
                //

                for (int j = 0; j < len; ++j) {
                    // Every point is added, including missing ones; a missing point adds nothing
                    // but sets the gap flag on the previous point. The third argument is the loop
                    // index j.
                    int tmpJ = (chart.xAxis().isReversed()) ? (layerData.data.length - j - 1) : j;
                    // get the point    
                    double y = layerData.getPosition(tmpJ);
                    double x = getXValue(tmpJ);
                    // convert the point to pixel coordinates
                    if (x != Chart.NoValue)
                        x = toPixelX(x) + dx;
                    if (y != Chart.NoValue)
                        y = toPixelY(y, layerData.useYAxis) - dy;

                    currLine.addPoint(x, y, j);
                }
            }
            // Stores the pixel offsets of the plot area and of this set in the line, so
            // MultiLine.getValue can map plot-relative positions onto its points.
            applyLineOffset(dx, dy, currLine);
        }
    }

    //
    // Extends Layer.initColors
    //
    void initColors() {
        // With the cylinder effect, a secondary colour left at -1 is set to SameAsMainColor before
        // the base class resolves the colours.
        if (Chart.isCylinderEffect(borderWidth)) {
            int notSpecifiedColor = Chart.SameAsMainColor;
            for (int i = 0; i < dataSets.size(); ++i) {
                DataSet layerData = getDataSet(i);
                if (layerData.dataColor2 == -1)
                    layerData.dataColor2 = notSpecifiedColor;
            }
        }
        super.initColors();
    }

    //
    // Implements Layer.render
    //
    void render() {
        if (dataSets.size() <= 0)
            return;
        //
        // The offsets between the lines of adjacent data sets
        //
        int lineHIncr = margin / dataSets.size();
        int lineVIncr = gap / dataSets.size();

        // The painter receives the per-set offsets, and every fill, border and surface of this
        // render goes through it.
        LayerPainter labels = createPainter(lineHIncr, lineVIncr);
        // cached half color of the gap color
        int currColor = -1;
        boolean is3D = Chart.isCylinderEffect(borderWidth);
        double ambientLighting = 1;
        double specularLighting = 0;
        double specularLightingN = 0;
        double specularPower = 0;
        if (is3D) {
            // The four lighting parameters are decoded from borderWidth. The specular power is
            // truncated to a whole number.
            double[] p = Chart.decodeLightingParams(borderWidth);
            ambientLighting = p[0];
            specularLighting = p[1];
            specularLightingN = p[2];
            specularPower = (int)p[3];
        }

        // On inverted charts the axes swap, so the depth direction takes the vertical increment
        // horizontally and the horizontal increment vertically, both negated.
        int xIncrement = inverted ? (-lineVIncr) : lineHIncr;
        int yIncrement = inverted ? (-lineHIncr) : lineVIncr;

        // Data sets are drawn from last to first, so set 0, the one with no offset, is painted
        // last, over the more offset sets.
        for (int layerIndex = dataSets.size() - 1; layerIndex >= 0; --layerIndex) {
            DataSet layerData = getDataSet(layerIndex);
            drawArea.setColor(layerData.dataColor, Chart.SameAsMainColor);

            MultiLine currLine = (MultiLine)getLine(layerIndex);

            //the currLine is a vector of XYPoint
            Vector currLinePoints = currLine.points;
            
            //draw the body
            labels.flush();

            // Index of the first segment of the border run that is open, or -1 when no run is
            // open.
            int startDrawBorder = -1;
            // Draws one segment per pair of consecutive points; a line with fewer than two points
            // draws nothing.
            for (int i = 0; i < currLinePoints.size() - 1; ++i) {
                XYPoint point1 = (XYPoint)currLinePoints.elementAt(i);
                XYPoint point2 = (XYPoint)currLinePoints.elementAt(i + 1);
                // A gap flag on point1 means the segment bridges missing data, so it uses the gap
                // colour and the gap width when one is set.
                int lineColor = point1.gap ? gapColor : layerData.dataColor;
                int lineWidth = (point1.gap && (gapLineWidth != -1)) ? gapLineWidth : layerData.lineWidth;

                // Segments with no width, and gap segments whose gap colour is transparent, are
                // skipped, which leaves a visible break.
                if ((lineWidth <= 0) || (point1.gap && (lineColor == Chart.Transparent)))
                    continue;

                //draw the line segments from inx to inx+1
                if ((lineHIncr == 0) && (lineVIncr == 0)) {
                    // No offset: draw the line directly with its line width.
                    labels.drawLineDirect(point1.x, point1.y, point2.x, point2.y, lineColor, lineWidth);
                    continue;
                }

                //change the color when the data sequence is decreasing
                boolean changecolor = inverted ^ ((point1.y - point2.y) * margin > gap * (point2.x - point1.x));
                // The test flags segments that descend more steeply than the depth direction. For
                // example, with margin 10 and gap 5, a segment from (0, 20) to (10, 0) gives 20 *
                // 10 = 200 > 5 * 10 = 50, so it is flagged. Inverted charts flip the result.
                // Flagged segments take dataColor2, or half the gap colour for gap segments.
                if (changecolor) {
                    // use half of the gap color for decreasing gap points
                    if (point1.gap) {
                        // In 3D mode a decreasing gap segment keeps the full gap colour.
                        if (!is3D) {
                            if (currColor == -1)
                                currColor = drawArea.halfColor(gapColor);
                            lineColor = currColor;
                        }
                    }
                    else
                        lineColor = layerData.dataColor2;
                }

                //draw the line gradient
                if (smooth || is3D) {
                    // Neighbouring points give the tangents at both ends of the segment. At the
                    // ends of the line they fall back to the segment's own endpoints.
                    XYPoint point0 = (i > 0) ? (XYPoint)currLinePoints.elementAt(i - 1) : point1;
                    XYPoint point3 = (i < currLinePoints.size() - 2) ? (XYPoint)currLinePoints.elementAt(i + 2) : point2;

                    int borderColor = layerData.dataColor3;

                    // sx and ex are the brightness factors at the start and the end of the
                    // segment. Without the 3D effect both stay 1, so the smooth fill is unshaded.
                    double sx = 1;
                    double ex = 1;
                    if (is3D) {
                        // Decreasing segments get only the ambient term, with no specular
                        // highlight.
                        if (changecolor)
                            sx = ex = ambientLighting;
                        else {
                            // With smooth, t1 is the chord from point0 to point2, which gives the
                            // tangent at point1; otherwise it is the segment itself.
                            double t1x = point2.x - (smooth ? point0.x : point1.x);
                            double t1y = point2.y - (smooth ? point0.y : point1.y);
                            double t2x = point3.x - point1.x;
                            double t2y = point3.y - point1.y;
                            if (inverted) {
                                t1x = -t1x; t1y = -t1y; t2x = -t2x; t2y = -t2y;
                            }

                            // cosTheta is the cosine between the tangent and the (1, 1) diagonal,
                            // clamped at 0. A tangent of (1, 1) gives nd = 2 and cosTheta = 1; a
                            // tangent of (1, -1) gives 0.
                            double nd = Math.sqrt(2 * (t1x * t1x + t1y * t1y));
                            double cosTheta = Math.max(0.0, t1x + t1y) / nd;
                            // Brightness = ambient + specular * cos + specularN * cos^power.
                            sx = ambientLighting + specularLighting * cosTheta +
                                specularLightingN * Math.pow(cosTheta, specularPower);

                            // In smooth mode the end brightness comes from the tangent at point2,
                            // the chord from point1 to point3, so the shading varies along the
                            // segment.
                            if (smooth) {
                                nd = Math.sqrt(2 * (t2x * t2x + t2y * t2y));
                                cosTheta = Math.max(0.0, t2x + t2y) / nd;
                                ex = ambientLighting + specularLighting * cosTheta +
                                    specularLightingN * Math.pow(cosTheta, specularPower);
                            } else
                                ex = sx;
                        }
                    }

                    //Fill the line
                    labels.drawBar(point1.x, point1.y, sx, point2.x, point2.y, ex, lineColor);

                    //draw the border
                    boolean nextChangeColor = inverted ^ ((point2.y - point3.y) * margin > gap * (point3.x - point2.x));
                    // A border run closes when the following segment changes between the two
                    // colours. At the last segment point3 equals point2, so the next test reduces
                    // to the inverted flag alone.
                    if (borderColor != Chart.Transparent) {
                        // At the first segment, or right after a transparent gap, the short depth
                        // edge from point1 to its offset copy is drawn and a new border run opens.
                        if ((i == 0) || (point0.gap && (gapColor == Chart.Transparent))) {
                            labels.drawLine(point1.x, point1.y, point1.x + xIncrement, point1.y - yIncrement,
                                borderColor);
                            startDrawBorder = i;
                        }
                        // The run closes at the last segment, before a transparent gap, or where
                        // the colour changes. Both the offset back edge and the front edge of
                        // every segment in the run are then drawn as 1-pixel lines.
                        if ((i == (currLinePoints.size() - 2)) || (point2.gap && (gapColor == Chart.Transparent))
                            || (changecolor != nextChangeColor)) {
                            if (startDrawBorder >= 0) {
                                labels.flush();
                                for (int j = startDrawBorder; j <= i; ++j) {
                                    XYPoint point4 = (XYPoint)currLinePoints.elementAt(j);
                                    XYPoint point5 = (XYPoint)currLinePoints.elementAt(j + 1);
                                    labels.drawLineDirect(point4.x + xIncrement, point4.y - yIncrement, 
                                        point5.x + xIncrement, point5.y - yIncrement, borderColor, 1);
                                }

                                // draw the border 
                                for (int j = startDrawBorder; j <= i; ++j) {
                                    XYPoint point4 = (XYPoint)currLinePoints.elementAt(j);
                                    XYPoint point5 = (XYPoint)currLinePoints.elementAt(j + 1);
                                    labels.drawLineDirect(point4.x, point4.y, point5.x, point5.y, borderColor, 1);
                                }
                            }
                            // The next run starts at the following segment; the check below closes
                            // it again when the line ends or breaks here.
                            startDrawBorder = i + 1;
                        }
                        // Draws the closing depth edge at point2 and leaves no run open.
                        if ((i == (currLinePoints.size() - 2)) || (point2.gap && (gapColor == Chart.Transparent))) {
                            labels.drawLine(point2.x, point2.y, point2.x + xIncrement, point2.y - yIncrement,
                                borderColor);
                            startDrawBorder = -1;
                        }
                    }
                }
                else {
                    // Without smoothing or 3D, each segment becomes a flat surface whose shadow
                    // colour depends on the slope. The coordinates are clamped to ±1073741823
                    // before the int cast, so a far off-screen point still gives a bounded
                    // integer.
                    int shadowColor = changecolor ? layerData.dataColor4 : layerData.dataColor3;

                    //draw the surface (that is a 2D rectangle)
                    labels.drawSurface((int)MathUtil.clamp(-1.073741823E09, point1.x, 1.073741823E09), (int)MathUtil.clamp(-1.073741823E09, point1.y, 1.073741823E09),
                        (int)MathUtil.clamp(-1.073741823E09, point2.x, 1.073741823E09), (int)MathUtil.clamp(-1.073741823E09, point2.y, 1.073741823E09),
                        shadowColor, lineColor);
                }
            }
        }

        //end the drawing of the lines
        drawArea.endFrame();
        // Runs after endFrame, so symbols and labels come out above the lines.
        drawSymbolsAndLabels();
    }

    //
    // Creates the line object of a data set.
    //
    MultiLine getPrimaryAxis() {
        // Despite the name, returns a fresh empty MultiLine; getLine calls it to grow the line
        // list.
        return new MultiLine();
    }

    //
    // Applies the plot area position and the data set offset to the line.
    //
    void applyLineOffset(int dx, int dy, MultiLine currLine) {
        // getValue adds offsetX and subtracts offsetY, so the plot's left and top positions,
        // including this set's depth shift, are removed again on lookup.
        currLine.setOffset(left + dx, top - dy, width, height);
    }

    //
    // Adds the legend entry of a data set.
    //
    void addLegendEntry(int dataSetIndex) {
        DataSet layerData = getDataSet(dataSetIndex);
        // The entry is tied to this layer and data set and uses the set's z-order.
        chart.getLegend().addItem(getZOrder(dataSetIndex), new Layer.LayerLegend(this, dataSetIndex),
            layerData.dataColor, layerData.lineWidth, layerData.getSymbolArea());
    }

    //
    // Adds a legend entry of a data set that is not linked to this layer.
    //
    void prepareLegendEntry(int dataSetIndex) {
        DataSet layerData = getDataSet(dataSetIndex);
        // The entry has no layer link and uses Integer.MAX_VALUE as its z-order.
        chart.getLegend().addItem(Integer.MAX_VALUE, null, layerData.dataColor, layerData.lineWidth,
            layerData.getSymbolArea());
    }

    //
    // Legend icon showing a line with the data set symbol.
    //
    private class LineLayerIcon extends Layer.LayerIcon {
        LineLayerIcon(DataSet set) {
            super(set);
        }

        void drawAt(DrawArea area, int x, int y) {
            // The legend key shows the line colour and width, plus the data set's symbol image
            // when there is one.
            DrawArea symbolArea = dataSet.getSymbolArea();
            getLegend().drawKeyItem(area, x, y, dataSet.dataColor, dataSet.lineWidth,
                symbolArea == null ? null : new ImageSymbol(symbolArea), null, Chart.Transparent);
        }
    }

    int getIconIndex(int dataSetIndex) {
        // Registers a new icon object on every call.
        return chart.drawArea.registerIcon(new LineLayerIcon(getDataSet(dataSetIndex)));
    }

    //
    // Draws the symbols and the data labels of all data points.
    //
    void drawSymbolsAndLabels() {
        // Same per-set offsets as in applyColors, but applied here to getXCoor and getYCoor
        // results before the swap for inverted charts.
        int lineHIncr = margin / dataSets.size();
        int lineVIncr = gap / dataSets.size();
        if (inverted) {
            lineHIncr = -lineHIncr;
            lineVIncr = -lineVIncr;
        }
        for (int layerIndex = dataSets.size() - 1; layerIndex >= 0; --layerIndex) {
            DataSet layerData = getDataSet(layerIndex);
            drawArea.setColor(layerData.dataColor, Chart.SameAsMainColor);
            DrawArea symbolArea = layerData.getSymbolArea();
            // A data set with null data contributes no items.
            for (int j = 0; j < (layerData.data == null ? 0 : layerData.data.length); ++j) {
                // On a reversed x axis the items are visited from the last one, as in applyColors.
                int dataItem = this.chart.xAxis().isReversed() ? layerData.data.length - j - 1 : j;
                DataLabelStyle label = getVisibleLabelStyle(layerIndex, dataItem);
                // Positions are computed only for items that have a symbol or a visible label.
                if (symbolArea != null || label != null) {
                    double y = layerData.getPosition(dataItem);
                    double x = getXValue(dataItem);
                    if (x != Chart.NoValue && y != Chart.NoValue) {
                        int xCoor = getXCoor(x) + layerIndex * lineHIncr;
                        int yCoor = getYCoor(y, layerData.useYAxis) - layerIndex * lineVIncr;
                        // Swaps the coordinates on inverted charts, so xCoor is the horizontal
                        // screen position from here on.
                        if (inverted) {
                            int tmp = xCoor;
                            xCoor = yCoor;
                            yCoor = tmp;
                        }
                        Dimension symbolSize = getSymbolSize(layerData, dataItem);
                        int symbolWidth = symbolSize.width;
                        int symbolHeight = symbolSize.height;
                        // A zero width or height hides the symbol but still lets its label be
                        // drawn.
                        if (symbolWidth > 0 && symbolHeight > 0)
                            layerData.symbol.draw(drawArea, xCoor, yCoor, symbolWidth, symbolHeight);
                        if (label != null) {
                            int alignment = label.alignment;
                            // move the label to the edge of the symbol
                            if (symbolArea != null) {
                                // Alignments 1 to 3 move the label anchor up by half the symbol
                                // height and 7 to 9 move it down. For example, a 10-pixel symbol
                                // with alignment 2 raises the anchor by 5.
                                switch (alignment) {
                                    case 1:
                                    case 2:
                                    case 3:
                                        yCoor -= symbolHeight / 2;
                                        break;
                                    case 7:
                                    case 8:
                                    case 9:
                                        yCoor += symbolHeight / 2;
                                        break;
                                    default:
                                        break;
                                }
                                // Alignment 4 shifts the anchor right by half the symbol width and
                                // 6 shifts it left.
                                switch (alignment) {
                                    case 4:
                                        xCoor += symbolWidth / 2;
                                        break;
                                    case 6:
                                        xCoor -= symbolWidth / 2;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // adjust the alignment near the left and right edges
                            if (xCoor <= (inverted ? top : left) + 1) {
                                switch (label.alignment) {
                                    case 2:
                                    case 3:
                                        alignment = 1;
                                        break;
                                    case 8:
                                    case 9:
                                        alignment = 7;
                                        break;
                                    default:
                                        break;
                                }
                            } else if (xCoor >= (inverted ? top + this.height : left + width) - 2) {
                                switch (label.alignment) {
                                    case 1:
                                    case 2:
                                        alignment = 3;
                                        break;
                                    case 7:
                                    case 8:
                                        alignment = 9;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // The adjusted alignment is used only for this label; the label style
                            // keeps its own value.
                            drawLabel(layerIndex, dataItem, layerData.getValue(dataItem), label, xCoor, yCoor, alignment);
                        }
                    }
                }
            }
        }
    }

    //
    // @brief line representation in the layer
    //
    static class MultiLine extends LineObj {
        // points in pixel coordinates
        Vector points = new Vector();
        /**
         * Set by setOffset and used by getValue to turn plot-relative positions into the pixel
         * coordinates of the points.
         */
        int offsetX;
        int offsetY;

        /**
         * Binary search for the first point whose x is at least px, or the point count if there is
         * none. For xs 0, 10, 20 and px 15 it returns 2.
         */
        private int searchAscending(double px) {
            int len = points.size();
            int result = 0;
            while (len > 0) {
                int half = len / 2;
                int middle = result + half;
                if (((XYPoint)points.elementAt(middle)).x < px) {
                    result = middle + 1;
                    len = len - half - 1;
                } else
                    len = half;
            }

            return result;
        }

        /**
         * Same search for lines whose x decreases: returns the first point whose x is at most px.
         */
        private int searchDescending(double px) {
            int len = points.size();
            int result = 0;
            while (len > 0) {
                int half = len / 2;
                int middle = result + half;
                if (((XYPoint)points.elementAt(middle)).x > px) {
                    result = middle + 1;
                    len = len - half - 1;
                } else
                    len = half;
            }

            return result;
        }

        void addPoint(double x, double y, int index) {
            // A missing coordinate adds no point and marks the last point as a gap. Missing points
            // before the first valid one change nothing, and repeated missing points only set the
            // flag again.
            if ((x != Chart.NoValue) && (y != Chart.NoValue))
                points.add(new XYPoint(x, y));
            //terminate the existing line, if any.
            else if (points.size() > 0)
                ((XYPoint)points.lastElement()).gap = true;
        }

        //
        // Only the x and y offsets are used.
        //
        void setOffset(int xOffset, int yOffset, int axisWidth, int axisHeight) {
            // The width and height are ignored.
            offsetX = xOffset;
            offsetY = yOffset;
        }

        double getValue(double px) {
            // useAltColor is reset first, so an early return leaves it false.
            useAltColor = false;

            if (points.size() <= 0)
                return Chart.NoValue;
            // Converts the plot-relative x into the pixel space of the points.
            double tx = px + offsetX;

            // Chooses the search direction by comparing the first and last x, so lines drawn right
            // to left are searched correctly too.
            int pos = (((XYPoint)points.firstElement()).x <= ((XYPoint)points.lastElement()).x) ? searchAscending(tx) : searchDescending(tx);
            
            // Beyond the last point the line has no value.
            if (pos == points.size())
                return Chart.NoValue;

            XYPoint pf = (XYPoint)points.elementAt(pos);
            
            //the point exactly match
            if (pf.x == tx) {
                // An exact match returns the point's y and its gap flag.
                useAltColor = pf.gap;
                return pf.y - offsetY;
            }

            //the points does not cover the span
            if (pos == 0)
                return Chart.NoValue;

            XYPoint ps = (XYPoint)points.elementAt(pos - 1);
            //interpolate between the two points
            useAltColor = ps.gap;
            // Linear interpolation. Points (10, 100) and (20, 80) with tx = 15 give xRatio = (20 -
            // 15) / 10 = 0.5 and a value of 90 before offsetY is subtracted.
            double xRatio = (pf.x - tx) / (pf.x - ps.x);
            return xRatio * ps.y + (1 - xRatio) * pf.y - offsetY;
        }
    }

    /**
     * Fills the z, zx and zy tags from the symbol scale values of item yi. z prefers the
     * horizontal scale and falls back to the vertical one; a missing value formats as 0. Every
     * other tag goes to the base class.
     */
    void appendTemplateField(TextTemplate t, String tag, int xi, int yi, double xv) {
        //tags for the symbol scale values
        if (yi >= 0) {
            if (tag.equals("z")) {
                double val = 0;
                if ((symbolScaleX != null) && (symbolScaleX.length > yi))
                    val = symbolScaleX[yi];
                else if ((symbolScaleY != null) && (symbolScaleY.length > yi))
                    val = symbolScaleY[yi];
                t.setTagEnd(formatter.format(t.getValue(), val));
                return;
            }
            if (tag.equals("zx")) {
                double val = 0;
                if ((symbolScaleX != null) && (symbolScaleX.length > yi))
                    val = symbolScaleX[yi];
                t.setTagEnd(formatter.format(t.getValue(), val));
                return;
            }
            if (tag.equals("zy")) {
                double val = 0;
                if ((symbolScaleY != null) && (symbolScaleY.length > yi))
                    val = symbolScaleY[yi];
                t.setTagEnd(formatter.format(t.getValue(), val));
                return;
            }
        }
        super.appendTemplateField(t, tag, xi, yi, xv);
    }

    /**
     * For a data set index of 0 or more, builds the hot spot of one point: a polygon along the
     * line halfway to the nearest neighbours, or a box of the symbol size.
     */
    int[] getShapePoints(int dataSetNo, int dataItem) {
        if (dataSetNo >= 0) {
            DataSet layerData = getDataSet(dataSetNo);
            double x = getXValue(dataItem);
            double y = layerData.getPosition(dataItem);
            if ((x != Chart.NoValue) && (y != Chart.NoValue)) {
                int xCoor = getXCoor(x);
                int yCoor = getYCoor(y, layerData.useYAxis);

                //get the previous x and y coordinates
                int xPrev = xCoor;
                int yPrev = yCoor;
                // Looks back for the nearest valid point. With a transparent gap colour, only the
                // immediate neighbour is tried, so a hot spot never reaches across a break. With a
                // visible gap colour the search passes over missing points.
                for (int j = dataItem - 1; j >= 0; --j) {
                    x = getXValue(j);
                    y = layerData.getPosition(j);
                    if ((x != Chart.NoValue) && (y != Chart.NoValue)) {
                        // Stops halfway to the neighbour: pixel positions 100 and 140 give 120.
                        xPrev = (xCoor + getXCoor(x)) / 2;
                        yPrev = (yCoor + getYCoor(y, layerData.useYAxis)) / 2;
                        break;
                    }
                    if (gapColor == Chart.Transparent)
                        break;
                }
                 
                //get the next x and y coordinates
                int xNext = xCoor;
                int yNext = yCoor;
                for (int j = dataItem + 1; j < layerData.data.length; ++j) {
                    x = getXValue(j);
                    y = layerData.getPosition(j);
                    if ((x != Chart.NoValue) && (y != Chart.NoValue)) {
                        xNext = (xCoor + getXCoor(x)) / 2;
                        yNext = (yCoor + getYCoor(y, layerData.useYAxis)) / 2;
                        break;
                    }
                    if (gapColor == Chart.Transparent)
                        break;
                }

                // Apply the offset of the data set.
                int xOffset = margin / dataSets.size() * dataSetNo;
                int yOffset = gap / dataSets.size() * dataSetNo;
                if (inverted) {
                    xOffset = - xOffset;
                    yOffset = - yOffset;
                }
                xCoor += xOffset;
                xNext += xOffset;
                xPrev += xOffset;
                yCoor -= yOffset;
                yNext -= yOffset;
                yPrev -= yOffset;

                // Use the line around the point if there are adjacent points.
                if ((imageMapRadius != 0) && ((xPrev != xCoor) || (yPrev != yCoor) ||
                    (xNext != xCoor) || (yNext != yCoor)))
                    return getLinePolygon(xPrev, yPrev, xCoor, yCoor, xNext, yNext);

                // Otherwise use the symbol size, or the hot spot diameter if the size is 0.
                Dimension symbolSize = getSymbolSize(layerData, dataItem);
                int width = symbolSize.width;
                int height = symbolSize.height;
                // A zero symbol size falls back to the hot-spot diameter, so radius 5 gives a 10
                // by 10 box. An odd width puts the extra pixel on the right: width 7 spans xCoor -
                // 3 to xCoor + 4.
                if (width == 0)
                    width = imageMapRadius * 2;
                if (height == 0)
                    height = imageMapRadius * 2;

                //create the shape                                                                                                  
                return clipToPlot(xCoor - width / 2, yCoor - height / 2, xCoor + (width + 1) / 2, 
                    yCoor + (height + 1) / 2);
            }
        } else {
            //here dataItem is used for layerWithFocus, and we calculate shape 
            //for the whole layer
            int xMin = 2147483647;
            int yMin = 2147483647;
            int xMax = -2147483647;
            int yMax = -2147483647;

            for (int i = 0; i < dataSets.size(); ++i) {
                if ((getDataSet(i).data != null) && (dataItem < getDataSet(i).data.length)) {
                    int[] shapePoints = getShapePoints(i, dataItem);
                    if (shapePoints != null) {
                        for (int j = 0; j < shapePoints.length; j += 2) {
                            xMin = Math.min(xMin, shapePoints[j]);
                            xMax = Math.max(xMax, shapePoints[j]);
                            yMin = Math.min(yMin, shapePoints[j + 1]);
                            yMax = Math.max(yMax, shapePoints[j + 1]);
                        }
                    }
                }
            }

            if (xMin > xMax)
                return null;    // no shape for this layer
            return new int[]{ xMin, yMin, xMax, yMax };
        }

        // A missing x or y for the point gives no shape.
        return null;
    }

    /**
     * Reports whether shape1's box lies within shape2's box widened by a tolerance. Only the first
     * four entries of each shape are read, as two corners.
     */
    boolean containsBox(int[] shape1, int[] shape2) {
        if (shape2 == null)
            return false;   // null shape2 means cannot share same area

        // Allow a certain error.
        int hBorder = Math.min(imageMapRadius, (Math.min(Math.abs(shape2[0] - shape2[2]), 
            Math.abs(shape1[0] - shape1[2])) / 2));
        int vBorder = Math.min(imageMapRadius, (Math.min(Math.abs(shape2[1] - shape2[3]), 
            Math.abs(shape1[1] - shape1[3])) / 2));

        return (Math.min(shape2[0], shape2[2]) - hBorder <= Math.min(shape1[0], shape1[2])) &&
               (Math.min(shape2[1], shape2[3]) - vBorder <= Math.min(shape1[1], shape1[3])) &&
               (Math.max(shape2[0], shape2[2]) + hBorder >= Math.max(shape1[0], shape1[2])) &&
               (Math.max(shape2[1], shape2[3]) + vBorder >= Math.max(shape1[1], shape1[3]));
    }

    //
    // @brief calculate the shape of the line around a point.
    //
    int[] getLinePolygon(int prevX, int prevY, int currX, int currY, int rideLineX0, int rideLineY0) {
        // Lines with no depth offset get a band of hot-spot radius around the path; offset lines
        // get a polygon as wide as one data set offset.
        if ((margin == 0) && (gap == 0))
            // When the line layers do not have any offset, use a thick segment around the line.
            return getThickSegmentPolygon(prevX, prevY, currX, currY, rideLineX0, rideLineY0);
        else
            return getMiterPolygon(prevX, prevY, currX, currY, rideLineX0, rideLineY0);
    }

    //
    // Get a filled polygon such that its distance to the point currX, currY is imageMapRadius
    // pixels.
    //
    private int[] getDotPolygon(int currX, int currY, int endX, int endY) {
        // A neighbour within the radius gives a square of side 2 * radius around the point.
        // Otherwise the result is a rectangle of half-width radius that starts one radius behind
        // curr and ends at end: curr (0, 0), end (10, 0) and radius 5 give corners (-5, -5), (-5,
        // 5), (10, 5), (10, -5).
        double dx = endX - currX;
        double dy = endY - currY;
        double d = Math.sqrt(dx * dx + dy * dy);
        if (d <= imageMapRadius)
            return clipToPlot(currX - imageMapRadius, currY - imageMapRadius,
                currX + imageMapRadius, currY + imageMapRadius);

        double scale = imageMapRadius / d;
        double ddx = dx * scale;
        double ddy = dy * scale;
        return toIntCoords(new double[]{ currX - ddx + ddy, currY - ddy - ddx, 
            currX - ddx - ddy, currY - ddy + ddx, endX - ddy, endY + ddx, endX + ddy, endY - ddx });
    }

    //
    // Given 2 line segments [x0, y0] - [x1, y1], and [x1, y1] - [x2, y2], return a polygon that
    // encloses the 2 line segments, with a spacing of imageMapRadius pixels.
    //
    private int[] getThickSegmentPolygon(int x0, int y0, int x1, int y1, int x2, int y2) {
        // When either segment is no longer than the radius, the shape reduces to a dot polygon
        // pointing along the other segment.
        double dx1 = x1 - x0;
        double dy1 = y1 - y0;
        double l1 = Math.sqrt(dx1 * dx1 + dy1 * dy1);
        if (l1 <= imageMapRadius)
            return getDotPolygon(x1, y1, x2, y2);

        double u1x = dx1 / l1;
        double u1y = dy1 / l1;

        double dx2 = x2 - x1;
        double dy2 = y2 - y1;
        double l2 = Math.sqrt(dx2 * dx2 + dy2 * dy2);
        if (l2 <= imageMapRadius)
            return getDotPolygon(x1, y1, x0, y0);

        double u2x = dx2 / l2;
        double u2y = dy2 / l2;

        // u3 is the sum of the two directions, the mean tangent at the middle point. A length near
        // zero means the path turns straight back, and then only the longer segment is used.
        double u3x = u2x + u1x;
        double u3y = u2y + u1y;

        double l3 = Math.sqrt(u3x * u3x + u3y * u3y);
        if (l3 <= 0.0000000001) {
            if (l1 >= l2)
                return getDotPolygon(x1, y1, x0, y0);
            else
                return getDotPolygon(x1, y1, x2, y2);
        }

        u3x = u3x / l3;
        u3y = u3y / l3;

        // room for up to 10 points
        double[] poly = new double[20];
        int polyLen = 0;

        // make the turn direction of the segments consistent
        double cross = u1x * u3y - u1y * u3x;
        if (cross < 0) {
            u1x = -u1x;
            u1y = -u1y;
            u2x = -u2x;
            u2y = -u2y;
            u3x = -u3x;
            u3y = -u3y;
        }

        // First vertex: x0 moved one radius to the side of the first segment.
        poly[polyLen++] = x0 + u1y * imageMapRadius;
        poly[polyLen++] = y0 - u1x * imageMapRadius;

        // dot is the cosine between the first segment and the mean tangent, and d = radius / dot
        // is the miter distance that keeps the corner one radius from both segments. A dot of
        // exactly 0 uses a very large distance instead of dividing by zero.
        double dot = u1x * u3x + u1y * u3y;
        double d = (dot == 0) ? 10000000000.0 : (imageMapRadius / dot);

        // Up to a turn of about 45 degrees (|dot| >= 0.7) a single miter point is enough; a
        // sharper turn is cut with two corner points, so the miter does not reach far out.
        if (Math.abs(dot) >= 0.7) {
            //the segment is close to the bisector, use 1 corner point
            poly[polyLen++] = x1 + u3y * d;
            poly[polyLen++] = y1 - u3x * d;
        } else {
            //sharp turn, use 2 corner points instead of 1
            double tx1 = -u1y + u3y;
            double ty1 = u1x - u3x;
            double lt = Math.sqrt(tx1 * tx1 + ty1 * ty1);

            // A degenerate corner direction gives no polygon.
            if (0 == lt)
                return null;

            tx1 = tx1 / lt;
            ty1 = ty1 / lt;

            double tx2 = -u3y + u2y;
            double ty2 = u3x - u2x;

            tx2 = tx2 / lt;
            ty2 = ty2 / lt;

            double dn = u3y * ty1 + u3x * tx1;

            if (0 == dn)
                return null;

            double dm = imageMapRadius / dn;

            poly[polyLen++] = x1 + ty1 * dm;
            poly[polyLen++] = y1 - tx1 * dm;
            poly[polyLen++] = x1 + ty2 * dm;
            poly[polyLen++] = y1 - tx2 * dm;
        }

        // End of the outer side: x2 moved one radius sideways.
        poly[polyLen++] = x2 + u2y * imageMapRadius;
        poly[polyLen++] = y2 - u2x * imageMapRadius;

        // These tests check whether the inner miter point falls within the length of each segment.
        // When it does not, the inner corner is built at l / |cross| along the mean tangent
        // instead, so the polygon does not fold over itself at sharp turns.
        boolean x0Inside = (d * Math.abs(cross)) <= l1;
        boolean x2Inside = (d * Math.abs(cross)) <= l2;

        if (x2Inside) {
            poly[polyLen++] = x2 - u2y * imageMapRadius;
            poly[polyLen++] = y2 + u2x * imageMapRadius;
            poly[polyLen++] = x1 - u3y * d;
            poly[polyLen++] = y1 + u3x * d;
        } else {
            //x2 is outside, so use the diagonal edge to x2
            double d2 = l2 / Math.abs(cross);
            poly[polyLen++] = x1 - u3y * d2;
            poly[polyLen++] = y1 + u3x * d2;
        }

        if (x0Inside) {
            if (!x2Inside) {
                poly[polyLen++] = x1 - u3y * d;
                poly[polyLen++] = y1 + u3x * d;
            }
            poly[polyLen++] = x0 - u1y * imageMapRadius;
            poly[polyLen++] = y0 + u1x * imageMapRadius;
        } else if (l1 != l2) {
            //x0 is outside, so use the diagonal edge to x0
            double d1 = l1 / Math.abs(cross);
            poly[polyLen++] = x1 - u3y * d1;
            poly[polyLen++] = y1 + u3x * d1;
        }

        // Only the polyLen values that were filled are clipped and converted.
        return clipToIntArray(poly, polyLen);
    }

    //
    // Get a filled polygon covering the segment [startX, startY] - [endX, endY], with the width
    // equal to 1 data set offset.
    //
    int[] getSegmentPolygon(int startX, int startY, int endX, int endY) {
        // if it is just a pixel, enlarge it to a segment
        if ((startX == endX) && (startY == endY)) {
            --startX;
            ++endX;
        }
        // The band is one data set offset wide, and at least 1 pixel in each direction. Inverted
        // charts swap and negate the increments, as render does.
        int xIncrement = Math.max(1, margin / dataSets.size());
        int yIncrement = Math.max(1, gap / dataSets.size());
        if (inverted) {
            int tmp = xIncrement;
            xIncrement = - yIncrement;
            yIncrement = - tmp;
        }
        // Parallelogram made of the segment and its copy shifted by the depth offset.
        return toIntCoords(new double[] { startX, startY, endX, endY, endX + xIncrement, endY - yIncrement,
            startX + xIncrement, startY - yIncrement });
    }

    //
    // Given 2 line segments [x0, y0] - [x1, y1], and [x1, y1] - [x2, y2], return a polygon that
    // encloses the 2 line segments, with the width equal to 1 data set offset.
    //
    private int[] getMiterPolygon(int x0, int y0, int x1, int y1, int x2, int y2) {
        // When two of the points coincide, the shape reduces to the single segment that remains.
        if (((x0 == x1) && (y0 == y1)) || ((x1 == x2) && (y1 == y2)))
            return getSegmentPolygon(x0, y0, x2, y2);

        if ((x0 == x2) && (y0 == y2))
            return getSegmentPolygon(x0, y0, x1, y1);

        //
        // If 3 points are collinear, generate a polygon for the longest line segment
        //
        if ((x0 - x1) * (y1 - y2) == (x1 - x2) * (y0 - y1)) {
            // For three collinear points, the longest of the three spans is chosen by Manhattan
            // length, computed in long so the sums cannot overflow int. (0, 0), (5, 0), (10, 0)
            // give spans 10, 5 and 5, so the whole span is used.
            long dx0x2 = Math.abs((long)x0 - x2) + Math.abs((long)y0 - y2);
            long dx0x1 = Math.abs((long)x0 - x1) + Math.abs((long)y0 - y1);
            long dx1x2 = Math.abs((long)x1 - x2) + Math.abs((long)y1 - y2);
            if ((dx0x2 >= dx0x1) && (dx0x2 >= dx1x2))
                return getSegmentPolygon(x0, y0, x2, y2);
            else if (dx0x1 >= dx1x2)
                return getSegmentPolygon(x0, y0, x1, y1);
            else
                return getSegmentPolygon(x1, y1, x2, y2);
        }

        // width equal to 1 data set offset.
        int xIncrement = Math.max(1, margin / dataSets.size());
        int yIncrement = Math.max(1, gap / dataSets.size());
        if (inverted) {
            int tmp = xIncrement;
            xIncrement = - yIncrement;
            yIncrement = - tmp;
        }

        double[] polygon = null;
        // Each segment's product compares its direction with the depth offset. When the signs
        // differ, the two parallelograms are merged with clipPolygon; otherwise a single hexagon
        // of the path and its offset copy covers both segments.
        if (MathUtil.sign((y0 - y1) * xIncrement + (x0 - x1) * yIncrement) * MathUtil.sign((y1 - y2) * xIncrement +
             (x1 - x2) * yIncrement) < 0)
            polygon = clipPolygon(new double[] { x0, y0, x1, y1, x1 + xIncrement, y1 - yIncrement, x0 + xIncrement, 
                y0 - yIncrement },  new double[] { x1, y1, x2, y2, x2 + xIncrement, y2 - yIncrement, 
                x1 + xIncrement, y1 - yIncrement });
        else
            polygon = new double[] { x0, y0, x1, y1, x2, y2, x2 + xIncrement, y2 - yIncrement, 
                x1 + xIncrement, y1 - yIncrement, x0 + xIncrement, y0 - yIncrement };

        return toIntCoords(polygon);
    }

    //
    // Cross product of the vectors (x0, y0) - (x1, y1) and (x1, y1) - (x2, y2).
    //
    private double crossProduct(double x0, double y0, double x1, double y1, double x2, double y2) {
        // The sign gives the turn direction at (x1, y1); zero means the three points are
        // collinear.
        return (x0 - x1) * (y1 - y2) - (x1 - x2) * (y0 - y1);
    }

    //
    // Traces the outline around two overlapping polygons given as x, y pairs.
    //
    double[] clipPolygon(double[] polygon1, double[] polygon2) {
        // Traces the outer outline of the two polygons by walking edges and switching to the other
        // polygon at each crossing. An empty or null polygon makes the other one the result.
        if (polygon1 != null && polygon1.length != 0) {
            if (polygon2 != null && polygon2.length != 0) {
                // start from the leftmost vertex of each polygon
                int start1 = 0;
                // The leftmost vertex, lowest y on ties, always lies on the outer outline, so the
                // walk starts there.
                for (int n = 2; n < polygon1.length; n += 2) {
                    if (polygon1[n] < polygon1[start1] || polygon1[n] == polygon1[start1] && polygon1[n + 1] < polygon1[start1 + 1])
                        start1 = n;
                }
                int start2 = 0;
                for (int n = 2; n < polygon2.length; n += 2) {
                    if (polygon2[n] < polygon2[start2] || polygon2[n] == polygon2[start2] && polygon2[n + 1] < polygon2[start2 + 1])
                        start2 = n;
                }

                // walking direction of each polygon
                int prev1 = (start1 + polygon1.length - 2) % polygon1.length;
                int next1 = (start1 + 2) % polygon1.length;
                // The step is chosen from the turn at the start vertex, so both polygons are
                // walked in the same rotation. A step of length - 2 walks backwards through the
                // pairs.
                int step1 = crossProduct(polygon1[prev1], polygon1[prev1 + 1], polygon1[start1], polygon1[start1 + 1],
                    polygon1[next1], polygon1[next1 + 1]) < 0.0 ? polygon1.length - 2 : 2;
                int prev2 = (start2 + polygon2.length - 2) % polygon2.length;
                int next2 = (start2 + 2) % polygon2.length;
                int step2 = crossProduct(polygon2[prev2], polygon2[prev2 + 1], polygon2[start2], polygon2[start2 + 1],
                    polygon2[next2], polygon2[next2 + 1]) < 0.0 ? polygon2.length - 2 : 2;

                // The walk starts on the polygon whose leftmost vertex lies further left. When
                // both share that vertex, the order of their first edges decides, and the shared
                // vertex of the other polygon is skipped so it does not count as a crossing.
                boolean startOnSecond = polygon1[start1] > polygon2[start2]
                    || polygon1[start1] == polygon2[start2] && polygon1[start1 + 1] > polygon2[start2 + 1];
                int skipVertex = -1;
                if (polygon1[start1] == polygon2[start2] && polygon1[start1 + 1] == polygon2[start2 + 1]) {
                    int n1 = (start1 + step1) % polygon1.length;
                    int n2 = (start2 + step2) % polygon2.length;
                    startOnSecond = (polygon1[n1] - polygon1[start1]) * (polygon2[n2 + 1] - polygon2[start2 + 1])
                        - (polygon1[n1 + 1] - polygon1[start1 + 1]) * (polygon2[n2] - polygon2[start2]) < 0.0;
                    skipVertex = startOnSecond ? start1 : start2;
                }

                double[] current = startOnSecond ? polygon2 : polygon1;
                int pos = startOnSecond ? start2 : start1;
                double startT = 0.0;
                double firstX = current[pos];
                double firstY = current[pos + 1];
                ArrayList outline = new ArrayList();
                // The number of steps is capped at the product of the array lengths, so the loop
                // ends even if the walk never returns to its first point.
                int remaining = polygon1.length * polygon2.length;
                while (true) {
                    double[] other = (current == polygon1) ? polygon2 : polygon1;
                    int otherStep = (other == polygon1) ? step1 : step2;
                    int currentStep = (current == polygon1) ? step1 : step2;
                    int next = (pos + currentStep) % current.length;
                    double ax = current[pos];
                    double ay = current[pos + 1];
                    double bx = current[next];
                    double by = current[next + 1];
                    double maxX = Math.max(ax, bx);
                    double minX = Math.min(ax, bx);
                    double maxY = Math.max(ay, by);
                    double minY = Math.min(ay, by);
                    double ex = bx - ax;
                    double ey = by - ay;

                    // find the nearest crossing with the other polygon along the current edge
                    double bestT = 1.0;
                    int bestVertex = 0;
                    double bestU = 0.0;
                    for (int k = 0; k < other.length; k += 2) {
                        if (k == skipVertex)
                            continue;
                        int k2 = (k + otherStep) % other.length;
                        double cx = other[k];
                        double cy = other[k + 1];
                        double dx = other[k2];
                        double dy = other[k2 + 1];
                        // Edges whose bounding box misses the current edge cannot cross it.
                        if (cx < minX && dx < minX || cx > maxX && dx > maxX || cy < minY && dy < minY
                            || cy > maxY && dy > maxY)
                            continue;
                        double fx = dx - cx;
                        double fy = dy - cy;
                        double gx = cx - ax;
                        double gy = cy - ay;
                        double denom = ex * fy - ey * fx;
                        double t;
                        double u;
                        // Parallel edges count only when they lie on the same line and run in
                        // opposite directions; then the crossing is placed at the start of the
                        // current edge.
                        if (denom == 0.0) {
                            // parallel edges only count if collinear and in opposite directions
                            if (fy * gx - fx * gy != 0.0 || ex * fx + ey * fy >= 0.0)
                                continue;
                            t = 0.0;
                            if (Math.abs(fx) >= Math.abs(fy))
                                u = -gx / fx;
                            else
                                u = -gy / fy;
                        } else {
                            t = (fy * gx - fx * gy) / denom;
                            u = (ey * gx - ex * gy) / denom;
                        }
                        // Crossings before the point where the walk entered this edge, or not
                        // nearer than the best so far, are ignored, as are crossings outside the
                        // other edge.
                        if (t < startT || t >= bestT || u < 0.0 || u >= 1.0)
                            continue;
                        // A crossing at the start vertex counts only when the path actually passes
                        // into the other polygon there. The turns of the previous edge against
                        // both candidate edges reject mere touches.
                        if (0.0 == t) {
                            int prev = (pos + current.length - currentStep) % current.length;
                            double px = ax - current[prev];
                            double py = ay - current[prev + 1];
                            double c1 = px * ey - py * ex;
                            double c2 = px * fy - py * fx;
                            if (c1 <= 0.0 && c2 >= 0.0
                                || (c1 < 0.0 && c2 < 0.0 || c1 > 0.0 && c2 > 0.0) && denom >= 0.0)
                                continue;
                        } else if (startT == t || 0.0 == u && denom >= 0.0)
                            continue;
                        bestT = t;
                        bestVertex = k;
                        bestU = u;
                        if (0.0 == t)
                            break;
                    }

                    // At a crossing, the crossing point is recorded and the walk continues on the
                    // other polygon from that edge, skipping the edge it came from. Otherwise the
                    // end vertex of the current edge is recorded.
                    if (bestT < 1.0) {
                        // continue along the other polygon from the crossing
                        if (0.0 != bestT) {
                            outline.add(new Double(ax + bestT * ex));
                            outline.add(new Double(ay + bestT * ey));
                        }
                        current = other;
                        skipVertex = pos;
                        pos = bestVertex;
                        startT = bestU;
                    } else {
                        outline.add(new Double(current[next]));
                        outline.add(new Double(current[next + 1]));
                        skipVertex = -1;
                        pos = next;
                        startT = 0.0;
                    }

                    // stop when back at the first point or out of steps
                    if (--remaining <= 0 || (startT == 0.0 && firstX == current[pos] && firstY == current[pos + 1])) {
                        double[] result = new double[outline.size()];
                        for (int n = 0; n < result.length; n++)
                            result[n] = (Double)outline.get(n);
                        return result;
                    }
                }
            }
            return polygon1;
        }
        return polygon2;
    }

    /**
     * Built on first use with the plot area's clip rectangle, or the whole chart when there is
     * none, then reused for later calls.
     */
    private PolygonClipper getClipper() {
        if (polygonClipper == null) {
            polygonClipper = new PolygonClipper();
            int[] clipBox = chart.getPlotArea().getClipRect();
            if (clipBox == null)
                polygonClipper.setBounds(0.0, 0.0, chart.getWidth(), chart.getHeight());
            else
                polygonClipper.setBounds((double)clipBox[0], (double)clipBox[1], (double)clipBox[2], (double)clipBox[3]);
        }
        return polygonClipper;
    }

    /**
     * Inverted charts swap x and y. The clipper then clamps each endpoint into the clip box, or
     * returns null when both endpoints lie beyond the same side.
     */
    int[] clipToPlot(int x1, int y1, int x2, int y2) {
        if (inverted) {
            int tmp = x1;
            x1 = y1;
            y1 = tmp;
            tmp = x2;
            x2 = y2;
            y2 = tmp;
        }
        return getClipper().clipSegment(x1, y1, x2, y2);
    }

    int [] toIntCoords(double[] polygon) {
        return (polygon == null) ? null : clipToIntArray(polygon, polygon.length);
    }

    //
    // Clip the array to onto current plotarea, and convert to int array.
    //
    int[] clipToIntArray(double[] polygon, int polygonLength) {
        // The swap for inverted charts is done in place, so the caller's array is changed.
        if ((polygon == null) || (polygonLength == 0))
            return null;

        //swap x and y for inverted charts
        if (inverted) {
            for (int i = 0; i < polygonLength; i += 2) {
                 double tmp = polygon[i];
                 polygon[i] = polygon[i + 1];
                 polygon[i + 1] = tmp;
            }
        }

        PolygonClipper clipper = getClipper();
        clipper.clip(polygon, polygonLength);
        // The clipper's buffer can hold more values than were written, so only the returned count
        // is converted.
        polygon = clipper.getPoints();
        polygonLength = clipper.getCount();

        int[] ret = new int[polygonLength];
        for (int j = 0; j < polygonLength; ++j)
            ret[j] = (int)MathUtil.round(polygon[j]);

        return ret;
    }

    private static class Dimension {
        Dimension(int width, int height) {
            this.width = width;
            this.height = height;
        }
        int width;
        int height;
    };

    /**
     * Example: a horizontal scale of 10 pixels with no vertical scale gives a 10 by 10 symbol.
     * With neither scale the symbol image's own size is used, or 0 by 0 when there is no symbol.
     */
    private Dimension getSymbolSize(DataSet layerData, int dataItem) {
        int xSize = (MathUtil.lengthOf(symbolScaleX) <= dataItem) ? -1 : getSymbolDimension(layerData, dataItem,
            symbolScaleX[dataItem], symbolScaleXMode);
        int ySize = (MathUtil.lengthOf(symbolScaleY) <= dataItem) ? -1 : getSymbolDimension(layerData, dataItem,
            symbolScaleY[dataItem], symbolScaleYMode);
        // On inverted charts the horizontal scale sets the height and the vertical scale the
        // width.
        if (inverted) {
            int tmp = xSize;
            xSize = ySize;
            ySize = tmp;
        }
        if (xSize < 0)
            xSize = ySize;
        if (ySize < 0)
            ySize = xSize;

        if (xSize < 0) {
            DrawArea symbolArea = layerData.getSymbolArea();
            if (symbolArea != null) {
                xSize = symbolArea.getWidth();
                ySize = symbolArea.getHeight();
            } else
                xSize = ySize = 0;
        }
        return new Dimension(xSize, ySize);
    }

    /**
     * NoValue gives size 0, which hides the symbol. Mode 1 measures the scale in x-axis units
     * around the point's x, so 2 units on an axis of 10 pixels per unit give 20 pixels; mode 2
     * measures in units of the data set's y axis around the data value. The result is made
     * positive and rounded.
     */
    private int getSymbolDimension(DataSet layerData, int i, double scale, int cmd) {
        if (Chart.NoValue == scale)
            return 0;

        switch (cmd) {
        case 1:
            {
                // size in x-axis units
                double xv = getXValue(i);
                scale = getXCoor(xv + scale / 2) - getXCoor(xv - scale / 2);
                break;
            }

        case 2:
            {
                // size in y-axis units
                double yv = layerData.data[i];
                scale = getYCoor(yv - scale / 2, layerData.useYAxis) - 
                    getYCoor(yv + scale / 2, layerData.useYAxis);
                break;
            }
        default:
            break;
        }

        return (int)MathUtil.round(Math.abs(scale));
    }

    /**
     * One MultiLine per data set, in data set order, grown by getLine.
     */
    private Vector lines = new Vector();

    /**
     * Chooses smooth shading and the border-drawing path in render.
     */
    boolean smooth;
    private boolean fastLineMode;
    private double[] symbolScaleX;
    private double[] symbolScaleY;
    private int symbolScaleXMode;
    private int symbolScaleYMode;

    //The radius of the hot spots, in pixels.
    int imageMapRadius;
    /**
     * Transparent by default, so missing data leaves breaks in the line.
     */
    int gapColor;
    private int gapLineWidth;

    /**
     * Created and sized by getClipper on first use.
     */
    PolygonClipper polygonClipper = null;
 
    LineLayer() {
        smooth = false;
        fastLineMode = false;
        symbolScaleX = null;
        symbolScaleY = null;
        combineMethod = 0;
        // A radius of 5 matches a hot-spot width of 9 or 10 set through setImageMapWidth.
        imageMapRadius = 5;
        gapColor = Chart.Transparent;
        gapLineWidth = -1;
    }

    //
    // @brief A point of a line. The gap flag marks a gap after the point.
    //
    static class XYPoint {
        /**
         * Pixel coordinates; gap marks that the segment starting at this point bridges missing
         * data.
         */
        XYPoint(double x, double y, boolean gap) {
            this.x = x;
            this.y = y;
            this.gap = gap;
        }

        XYPoint(double x, double y) {
            this(x, y, false);
        }

        double x;
        double y;
        boolean gap;
    };

    //
    // Receives the points of a polygon.
    //
    private interface PointStream {
        /**
         * Receives a polygon one vertex at a time through addPoint; finish closes the polygon.
         */
        void addPoint(double x, double y);
        void finish();
    };

    //
    // Collects the points of a polygon.
    //
    private class PointBuffer implements PointStream {
        /**
         * Holds x and y values interleaved, starting at 64 values (32 points) and doubling when
         * full.
         */
        private double[] buffer = null;
        private int count = 0;

        public void addPoint(double x, double y) {
            if (buffer == null)
                buffer = new double[64];
            if (buffer.length == count) {
                double[] larger = new double[buffer.length * 2];
                System.arraycopy(buffer, 0, larger, 0, buffer.length);
                buffer = larger;
            }
            buffer[count++] = x;
            buffer[count++] = y;
        }

        public void finish() {
        }

        /**
         * Keeps the array for reuse and only forgets its contents.
         */
        void reset() {
            count = 0;
        }

        /**
         * Returns the backing array itself, which may be longer than the data, so callers read
         * only getCount values.
         */
        double[] getPoints() {
            return buffer;
        }

        int getCount() {
            return count;
        }
    }

    //
    // Clips a polygon against one side. With swapXY, the side is horizontal and x and y are
    // swapped in the output.
    //
    private class SideClipper implements PointStream {
        /**
         * One stage of the well-known Sutherland–Hodgman polygon clipping. With swapXY, the
         * incoming point is swapped first, so the test compares the original y with the bound and
         * the output stays swapped. The chain left, top, bottom, right swaps twice: top receives
         * (x, y) and passes on (y, x), and right turns that back into (x, y), so the output is in
         * normal order.
         */
        private double firstX;
        private double firstY;
        private double prevX;
        private double prevY;
        private double bound;
        private boolean keepAbove;
        private boolean swapXY;
        private PointStream next;

        void init(double bound, boolean keepAbove, boolean swapXY, PointStream next) {
            this.bound = bound;
            this.keepAbove = keepAbove;
            this.swapXY = swapXY;
            this.next = next;
            // NaN in firstX marks that no point has arrived for the current polygon.
            firstX = Double.NaN;
        }

        public void addPoint(double x, double y) {
            if (swapXY) {
                double tmp = x;
                x = y;
                y = tmp;
            }
            // For each edge from the previous point to this one, the previous point is emitted if
            // it is inside, and the crossing with the bound is added when the edge crosses it.
            // From (-10, 0) to (10, 20) with bound 0, the crossing is ((0 - 10) * 0 + (-10 - 0) *
            // 20) / (-10 - 10) = 10.
            if (!Double.isNaN(firstX)) {
                boolean prevInside = keepAbove ? prevX >= bound : prevX <= bound;
                boolean inside = keepAbove ? x >= bound : x <= bound;
                if (prevInside) {
                    next.addPoint(prevX, prevY);
                    if (!inside && prevX != bound)
                        next.addPoint(bound, ((bound - x) * prevY + (prevX - bound) * y) / (prevX - x));
                } else if (inside && x != bound)
                    next.addPoint(bound, ((bound - x) * prevY + (prevX - bound) * y) / (prevX - x));
            } else {
                // The first point is stored in its unswapped order, because finish feeds it
                // through addPoint, which swaps it again.
                firstX = swapXY ? y : x;
                firstY = swapXY ? x : y;
            }
            prevX = x;
            prevY = y;
        }

        double getBound() {
            return bound;
        }

        /**
         * Re-sending the first point closes the last edge before the next stage is finished. A
         * stage that received no points passes nothing on.
         */
        public void finish() {
            if (!Double.isNaN(firstX)) {
                addPoint(firstX, firstY);
                next.finish();
            }
            firstX = Double.NaN;
        }
    }

    //
    // Clips polygons and segments to a rectangle.
    //
    class PolygonClipper {
        private SideClipper leftClipper;
        private SideClipper topClipper;
        private SideClipper bottomClipper;
        private SideClipper rightClipper;
        private PointBuffer output;

        PolygonClipper() {
            leftClipper = new SideClipper();
            topClipper = new SideClipper();
            bottomClipper = new SideClipper();
            rightClipper = new SideClipper();
            output = new PointBuffer();
        }

        /**
         * Links the four stages in the order left, top, bottom, right, ending at the output
         * buffer. It must run before clip or clipSegment, because it sets each stage's next stage.
         */
        void setBounds(double left, double top, double right, double bottom) {
            leftClipper.init(left, true, false, topClipper);
            topClipper.init(top, true, true, bottomClipper);
            bottomClipper.init(bottom, false, false, rightClipper);
            rightClipper.init(right, false, true, output);
        }

        /**
         * The output is cleared first, so each call returns only the polygon just clipped.
         */
        void clip(double[] polygon, int length) {
            output.reset();
            for (int n = 0; n < length; n += 2)
                leftClipper.addPoint(polygon[n], polygon[n + 1]);
            leftClipper.finish();
        }

        /**
         * Returns null when both endpoints lie beyond the same side. Otherwise each endpoint is
         * clamped into the box on its own, so with left = 0 the point (-5, 3) becomes (0, 3).
         */
        int[] clipSegment(int x1, int y1, int x2, int y2) {
            int left = (int)leftClipper.getBound();
            int right = (int)rightClipper.getBound();
            int top = (int)topClipper.getBound();
            int bottom = (int)bottomClipper.getBound();
            if (x1 < left && x2 < left || x1 > right && x2 > right || y1 < top && y2 < top
                || y1 > bottom && y2 > bottom)
                return null;
            return new int[]{ MathUtil.clamp(left, x1, right), MathUtil.clamp(top, y1, bottom),
                MathUtil.clamp(left, x2, right), MathUtil.clamp(top, y2, bottom) };
        }

        double[] getPoints() {
            return output.getPoints();
        }

        int getCount() {
            return output.getCount();
        }
    }
}
