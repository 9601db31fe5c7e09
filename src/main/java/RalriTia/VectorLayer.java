package RalriTia;

/**
 * A layer that draws a vector (an arrow) at each data point.
 */
public class VectorLayer extends Layer {
    // The arrow head style for the vectors
    private ChartSymbol arrowHead = new ChartSymbol();

    // The directions of the vectors in degrees. In coordinate style, the y values of the vector tips.
    private double[] directions;

    // The lengths of the vectors. In coordinate style, the x values of the vector tips.
    private double[] lengths;

    // The vector style (how the length and direction data are interpreted)
    private int vectorStyle;

    // The arrow alignment relative to the data point
    private int arrowAlignment = 2;

    // The margin at the start and end of vectors (in pixels).
    private double startMargin = 0.0;
    private double endMargin = 0.0;

    // Misc computed variables used during drawing
    private int anchorX;
    /**
     * anchorX, anchorY, angle and length are filled in by isVectorVisible as a side effect.
     * render, drawLabels and getShapePoints read them straight after it, so each read must follow
     * the call for the same point.
     */
    private int anchorY;
    private double angle;
    private double length;

    /**
     * Set the lengths and directions of the vectors.
     *
     * @param length the lengths of the vectors.
     * @param direction the directions of the vectors in degrees.
     * @param vectorStyle how the data are interpreted: 1 means the lengths are in x-axis units, 2 means the
     * lengths are in y-axis units, 3 means the lengths and directions are the x and y values of the vector
     * tips. Other values mean the lengths are in pixels.
     */
    public void setVector(double[] length, double[] direction, int vectorStyle) throws CloneNotSupportedException {
        // Keep copies of the data arrays
        directions = (direction == null) ? direction : direction.clone();
        // Both arrays are copied so that later changes by the caller have no effect; null stays
        // null.
        lengths = (length == null) ? length : length.clone();
        this.vectorStyle = vectorStyle;
    }

    /**
     * Set the lengths and directions of the vectors, with the lengths in pixels.
     *
     * @param length the lengths of the vectors.
     * @param direction the directions of the vectors in degrees.
     */
    public void setVector(double[] length, double[] direction) throws CloneNotSupportedException {
        // Style 0 takes the lengths as pixels.
        setVector(length, direction, 0);
    }

    /**
     * Sets the arrow head shape.
     *
     * @param xy the vertex coordinates of the shape
     */
    public void setArrowHead(int[] xy) throws CloneNotSupportedException {
        arrowHead.setPrimaryPoints(xy);
    }

    /**
     * Sets the arrow head shape.
     *
     * @param xy the vertex coordinates of the shape
     */
    public void setArrowHead2(int[] xy) throws CloneNotSupportedException {
        // Same effect as setArrowHead(int[]).
        setArrowHead(xy);
    }

    /**
     * Sets the arrow head size.
     */
    public void setArrowHead(int offsetX, int offsetY) {
        arrowHead.setSize(offsetX, offsetY);
    }

    /**
     * Sets the arrow head size.
     */
    public void setArrowHead(int offsetX) {
        setArrowHead(offsetX, 0);
    }

    /**
     * Sets the arrow stem shape.
     *
     * @param xy the vertex coordinates of the shape
     */
    public void setArrowStem(int[] xy) throws CloneNotSupportedException {
        arrowHead.setSecondaryPoints(xy);
    }

    /**
     * Sets the arrow alignment w.r.t. the data point.
     *
     * @param alignment the alignment
     */
    public void setArrowAlignment(int alignment) {
        arrowAlignment = alignment;
    }

    /**
     * Set the margins at the start and end of the vectors. The margins shorten the vectors.
     *
     * @param start the margin at the start of the vector (in pixels).
     * @param end the margin at the end of the vector (in pixels). NoValue means the same as the start margin.
     */
    public void setVectorMargin(double start, double end) {
        startMargin = start;
        // NoValue as the end margin reuses the start margin.
        endMargin = (end == Chart.NoValue) ? start : end;
    }

    /**
     * Set the same margin at the start and end of the vectors.
     *
     * @param start the margin at the start and end of the vector (in pixels).
     */
    public void setVectorMargin(double start) {
        setVectorMargin(start, Chart.NoValue);
    }

    /**
     * Change the size of the vector drawn as the data set's key icon.
     *
     * @param width the width to draw the key icon (in pixels).
     */
    public void setIconSize(int width, int height) {
        arrowHead.setOverride(width, height);
    }

    /**
     * Change the size of the vector drawn as the data set's key icon.
     *
     * @param width the width to draw the key icon (in pixels).
     */
    public void setIconSize(int width) {
        setIconSize(width, 0);
    }

    double computeExtent(MinMax m) {
        double value = super.computeExtent(m);
        // In coordinate style the lengths array holds the tip x values, so they join the extent
        // and the axis range covers the tips.
        return (vectorStyle == 3) ? m.reduceArray(lengths, value) : value;
    }

    double computeExtentOnAxis(Axis a, MinMax m) {
        double value = super.computeExtentOnAxis(a, m);
        if (vectorStyle == 3) {
            DataSet ds = getDataSet(0);
            if (ds != null) {
                Axis myAxis = resolveAxis(ds.useYAxis);
                // The tip y values held in directions count only toward the axis that the first
                // data set uses.
                if (myAxis == resolveAxis(a))
                    value = m.reduceArray(directions, value);
            }
        }
        return value;
    }

    void initColors() {

        // Auto-assign colors
        for (int i = 0; i < dataSets.size(); ++i) {
            DataSet d = getDataSet(i);
            // An unset main color (-1) is auto-assigned, and any unset secondary color then takes
            // the main color. This must happen before the base class runs.
            if (d.dataColor == -1)
                d.dataColor = chart.autoColor();
            if (d.dataColor3 == -1)
                d.dataColor3 = d.dataColor;
            if (d.dataColor2 == -1)
                d.dataColor2 = d.dataColor;
            if (d.dataColor4 == -1)
                d.dataColor4 = d.dataColor;
        }

        super.initColors();
    }

    void addLegendEntry(int dataSet) {
        DataSet d = getDataSet(dataSet);
        chart.getLegend().addItem(getZOrder(dataSet), new LayerLegend(this, dataSet), d.dataColor, 0,
            arrowHead.createShape(d.lineWidth, d.dataColor, d.dataColor3, d.dataColor2, d.dataColor4));
    }

    void prepareLegendEntry(int dataSet) {
        DataSet d = getDataSet(dataSet);
        chart.getLegend().addItem(Integer.MAX_VALUE, null, d.dataColor, 0,
            arrowHead.createShape(d.lineWidth, d.dataColor, d.dataColor3, d.dataColor2, d.dataColor4));
    }

    //
    // LayerIcon subclass
    //
    private class VectorLayerIcon extends LayerIcon {
        VectorLayerIcon(DataSet dataSet) {
            super(dataSet);
        }

        void drawAt(DrawArea d, int cx, int cy) {
            // The icon uses the arrow head of the layer that owns the data set.
            VectorLayer vl = (VectorLayer)dataSet.layer;
            ChartSymbol keyShape = VectorLayer.getArrowHeadStyle(vl);
            getLegend().drawKeyItem(d, cx, cy, dataSet.dataColor, 0,
                keyShape.createShape(dataSet.lineWidth, dataSet.dataColor, dataSet.dataColor3, dataSet.dataColor2,
                    dataSet.dataColor4), null, 0xff000000);
        }
    }

    int getIconIndex(int dataSet) {
        return chart.drawArea.registerIcon(new VectorLayerIcon(getDataSet(dataSet)));
    }

    //
    // TextTemplate macros
    //
    void appendTemplateField(TextTemplate tt, String tag, int dataSet, int index, double x) {
        // Data attributes
        if (index >= 0) {
            // dir and len exist only for a specific point, so all other requests go to the base
            // class.
            if (tag.equals("dir"))
                tt.setTagEnd(formatter.format(tt.getValue(), getDirection(index)));
            else if (tag.equals("len"))
                tt.setTagEnd(formatter.format(tt.getValue(), getLength(index)));
            else
                super.appendTemplateField(tt, tag, dataSet, index, x);
        } else {
            super.appendTemplateField(tt, tag, dataSet, index, x);
        }
    }

    String getDefaultLabelFormat() {
        return "x={x}&xLabel={xLabel}&dataSetName={dataSetName}" + "&value={value}&dir={dir}&len={len}";
    }

    String getDefaultValueFormat() {
        // Coordinate style shows the anchor and the tip; the length holds the tip x value and the
        // direction holds the tip y value.
        return (vectorStyle == 3) ? "({x},{value})->({len},{dir})" : "({len},{dir|0})";
    }

    void render() {
        // Draw the vectors
        for (int i = 0; i < dataSets.size(); ++i) {
            DataSet d = getDataSet(i);

            // Use the data color as the default edge color
            drawArea.setColor(d.dataColor, Chart.SameAsMainColor);

            // Draw the vector arrow
            for (int j = 0; j < MathUtil.lengthOf(d.data); ++j) {
                // This call also sets the anchor, angle and length that draw uses.
                if (isVectorVisible(d, j))
                    arrowHead.draw(drawArea, anchorX, anchorY, angle, length, d.lineWidth, d.dataColor, d.dataColor3,
                        d.dataColor2, d.dataColor4);
            }
        }

        // Draw the labels
        drawLabels();
    }

    private void drawLabels() {
        for (int i = 0; i < dataSets.size(); ++i) {
            DataSet d = getDataSet(i);

            // Use the data color as the default edge color
            drawArea.setColor(d.dataColor, Chart.SameAsMainColor);

            // Get the label style for the data set
            for (int j = 0; j < MathUtil.lengthOf(d.data); ++j) {
                DataLabelStyle labelStyle = getVisibleLabelStyle(i, j);

                // Show the label if needed
                if ((labelStyle != null) && isVectorVisible(d, j)) {
                    // angle still holds the value isVectorVisible left for this point. The label
                    // alignment is 8 when the angle is within 90 degrees of 0, and 2 otherwise.
                    double angle360 = MathUtil.mod(angle, 360.0);

                    // The default alignment depends on whether the vector points up or down.
                    int labelAlignment = ((angle360 >= 270) || (angle360 <= 90)) ? 8 : 2;

                    // The label position
                    int labelX = anchorX;
                    int labelY = anchorY;
                    int alignment;

                    if (vectorStyle == 3) {
                        // In coordinate style, the labels are placed at the middle of the vectors.
                        double arrowSlope = Math.toRadians(angle);
                        // Angles are measured clockwise from straight up in pixel space, so x
                        // moves by sin and y by minus cos. A 90 degree vector of length 40 puts
                        // the label 20 pixels right of the anchor.
                        labelX += (int)MathUtil.round(Math.sin(arrowSlope) * length / 2);
                        labelY -= (int)MathUtil.round(Math.cos(arrowSlope) * length / 2);

                        alignment = labelStyle.alignment;

                        // Alignment 5 is kept; other alignments are replaced by one chosen from
                        // the slope of the vector. For example, a 45 degree vector gets 7 and a
                        // 100 degree vector gets 1.
                        if (alignment != 5) {
                            // Need to rotate the alignment
                            boolean isSpecialDigit = (alignment == 8) || StringUtil.isSpecialDigit(alignment);

                            // The slope angle of the vector
                            double angle180 = angle360 % 180;

                            // If the slope angle is within 30 degrees of 0 or 180 degrees, treat it as
                            // horizontal. Otherwise, choose the alignment from the slope angle.
                            if ((angle180 <= 30) || (angle180 >= 150))
                                alignment = 4;
                            else if (angle180 <= 85)
                                alignment = 7;
                            else if (angle180 < 90)
                                alignment = 8;
                            else if (angle180 < 95)
                                alignment = 2;
                            else
                                alignment = 1;

                            // If needed, perform actual alignment rotation
                            if (isSpecialDigit)
                                alignment = StringUtil.rotateAndMirrorDigit(alignment);
                        }
                    } else {
                        alignment = labelAlignment;
                    }

                    // Display the labels in the default format.
                    drawLabel(i, j, d.data[j], labelStyle, labelX, labelY, alignment);
                }
            }
        }
    }

    int[] getShapePoints(int dataSet, int index) {
        // The hotspot uses the geometry that isVectorVisible has just set for this point.
        return !isVectorVisible(getDataSet(dataSet), index) ? null : arrowHead.computeCorners(anchorX, anchorY,
            length, angle);
    }

    //
    // Other internal methods
    //

    /**
     * Get the direction of a vector at a given array index.
     *
     * @param i the array index of the vector
     *
     * @return the direction of the vector
     */
    private double getDirection(int i) {
        // Outside coordinate style, or when direction data exist, the direction comes from the
        // array. An index past its end gives NoValue and so hides the vector.
        if ((vectorStyle != 3) || !MathUtil.isEmpty(directions))
            return MathUtil.valueAt(directions, i, Chart.NoValue);

        // In coordinate style without direction data, the next point of the first data set is the tip of the
        // vector, so its value is used.
        DataSet d = getDataSet(0);
        // The next point's y value is the tip; the last point has no next point and is hidden.
        return MathUtil.valueAt(d.data, i + 1, Chart.NoValue);
    }

    /**
     * Get the length of a vector at a given array index.
     *
     * @param i the array index of the vector
     *
     * @return the length of the vector
     */
    private double getLength(int i) {
        if ((vectorStyle != 3) || !MathUtil.isEmpty(lengths))
            return MathUtil.valueAt(lengths, i, Chart.NoValue);
        else {
            // In coordinate style without length data, the next point is the tip of the vector, so its x
            // value is used.
            return getXValue(i + 1);
        }
    }

    /**
     * Checks if a vector at a given array index is valid and visible.
     *
     * @param i the array index of the vector
     *
     * @return True if the vector is valid and visible, False otherwise.
     */
    private boolean isVectorVisible(DataSet d, int i) {
        // Get the parameter for the vector arrow, and check if it is valid
        double y = d.data[i];
        double x = getXValue(i);
        angle = getDirection(i);
        length = getLength(i);
        // A missing value in any of the four makes the vector hidden.
        if ((x == Chart.NoValue) || (y == Chart.NoValue) || (angle == Chart.NoValue) || (length == Chart.NoValue))
            return false;

        // Get the coordinate of the anchor point of the vector
        anchorY = getYCoor(y, d.useYAxis);
        anchorX = getXCoor(x);

        // Is this a coordinate style vector?
        if (vectorStyle == 3) {
            // Get the coordinate of the tip of the vector. With the coordinate of the anchor point and tip
            // of the arrow, one can compute the direction and length of the arrow.
            double imX = getXCoor(length) - anchorX;
            // These are the offsets from the anchor to the tip, with imY positive upward because
            // pixel y grows downward.
            double imY = anchorY - getYCoor(angle, d.useYAxis);
            // The tip offset gives the pixel length directly. On an inverted chart the offsets are
            // negated and swapped before the angle is taken.
            length = Math.sqrt(imX * imX + imY * imY);

            // Compute the angle based on the x and y difference.
            angle = inverted ? MathUtil.angleOf(-imY, -imX) : MathUtil.angleOf(imX, imY);
        } else {
            // A vector with negative length is the same as a vector with 180 degree flip on the
            // direction of the vector.
            if (length < 0)
                angle = (180 + angle) % 360;
        }

        // Convert the length to pixels if it is in axis units
        switch (vectorStyle) {
         case 1:
            // The length data is in x-axis units.
            length = toPixelX(x + length) - toPixelX(x);
            break;
         case 2:
            // The length data is in y-axis units.
            length = toPixelY(y + length, d.useYAxis) - toPixelY(y, d.useYAxis);
            break;
        }
        // Negative lengths have already flipped the angle by 180 degrees, so only the magnitude is
        // kept; -5 at 30 degrees draws as 5 at 210 degrees. A y-axis length may also come out
        // negative, because pixel y grows downward.
        length = Math.abs(length);

        // Shift the anchor point according to the start margin and the arrow alignment
        if (inverted) {
            // On an inverted chart the x and y pixel positions are exchanged.
            int t = anchorX;
            anchorX = anchorY;
            anchorY = t;
        }
        double alignmentOffset = startMargin;
        // Alignment 8 moves the anchor back by the full length, and alignment 5 by half of it.
        // Once the margins are taken off the length, the tip of an alignment 8 vector lies
        // endMargin short of the data point.
        if (arrowAlignment == 8) {
            alignmentOffset -= length;
        } else if (arrowAlignment == 5) {
            alignmentOffset -= length / 2;
        }
        if (alignmentOffset != 0) {
            // Adjust the anchor point position based on the offset and the angle of the vector.
            double arrowSlope = Math.toRadians(angle);
            // Uses the same clockwise-from-up convention as the labels.
            anchorX += (int)MathUtil.round(Math.sin(arrowSlope) * alignmentOffset);
            anchorY -= (int)MathUtil.round(Math.cos(arrowSlope) * alignmentOffset);
        }

        // Adjust the length by the margin adjustments
        length -= startMargin + endMargin;

        // Zero length vectors should not be drawn
        return (length > 0);
    }

    /**
     * Internal Helper function. It is used to obtain the arrowHead object.
     *
     * @param vectorLayer the VectorLayer to work on
     *
     * @return the arrowHead object
     */
    static ChartSymbol getArrowHeadStyle(VectorLayer vectorLayer) {
        // Gives the icon class access to the arrow head of the layer that owns its data set.
        return vectorLayer.arrowHead;
    }
}
