package RalriTia;

// A PolarLayer that plots vectors.
public class PolarVectorLayer extends PolarLayer
{
    // Draw style
    private int style;
    private double[] angles2;
    private double[] lengths;

    /**
     * Style 3 treats lengths and angles as the end point of each vector; styles other than 0 and 3
     * measure the length along the radial scale from the starting point.
     */
    public void setVector(double[] lengths, double[] angles, int style) throws CloneNotSupportedException
    {
        // The arrays are cloned so later changes to the caller's arrays do not alter the plotted
        // vectors; null is kept as null.
        this.angles2 = (angles == null) ? angles : angles.clone();
        this.lengths = (lengths == null) ? lengths : lengths.clone();
        this.style = style;
    }

    public void setVector(double[] lengths, double[] angles) throws CloneNotSupportedException
    {
        setVector(lengths, angles, 0);
    }

    //
    // Vector Arrow Shape
    //

    private ChartSymbol arrowShape = new ChartSymbol();

    public void setArrowHead(int[] points) throws CloneNotSupportedException
    {
        arrowShape.setPrimaryPoints(points);
    }

    public void setArrowHead2(int[] points) throws CloneNotSupportedException
    {
        setArrowHead(points);
    }

    public void setArrowHead(int width, int height)
    {
        arrowShape.setSize(width, height);
    }

    public void setArrowHead(int width)
    {
        setArrowHead(width, 0);
    }

    public void setArrowStem(int[]points) throws CloneNotSupportedException
    {
        arrowShape.setSecondaryPoints(points);
    }

    //
    // Arrow Alignment
    //

    private int arrowAlignment = 2;

    public void setArrowAlignment(int alignment)
    {
        arrowAlignment = alignment;
    }

    //
    // Vector Margin
    //

    private double marginStart = 0;
    private double marginEnd = 0;

    public void setVectorMargin(double startMargin, double endMargin)
    {
        marginStart = startMargin;
        // Passing NoValue as the end margin makes both margins equal, which is what the
        // one-argument overload relies on.
        marginEnd = (endMargin == Chart.NoValue) ? startMargin : endMargin;
    }

    public void setVectorMargin(double startMargin)
    {
        setVectorMargin(startMargin, Chart.NoValue);
    }

    //
    // Icon Size
    //

    public void setIconSize(int width, int height)
    {
        arrowShape.setOverride(width, height);
    }

    public void setIconSize(int size)
    {
        setIconSize(size, 0);
    }

    //
    // Token Substitution
    //

    void applyToken(TextTemplate t, int i, String token)
    {
        if (token.equals("dir"))
            t.setTagEnd(df.format(t.getValue(), angleAt(i)));
        else if (token.equals("len"))
            t.setTagEnd(df.format(t.getValue(), lengthAt(i)));
        else
            super.applyToken(t, i, token);
    }

    //
    // Default format templates
    //

    String defaultImageMapDataTemplate()
    {
        return "x={x}&label={label}&name={name}&value={value}&dir={dir}&len={len}";
    }

    String defaultValueFormat()
    {
        if (style == 3)
            return "({x},{value})->({len},{dir})";
        else
            return "({len},{dir|0})";
    }

    //
    // Bounding box
    //

    double getMaxAbsValue()
    {
        double result = super.getMaxAbsValue();
        // Styles other than 0 and 3 extend the radial range by where the vector tips land, so the
        // axis scale must include them.
        if ((style != 0) && (style != 3))
            result = Math.max(result, getExtreme(true));
        // In style 3 the lengths are radial positions of the end points, so their absolute
        // extremes join the axis range directly.
        if ((style == 3) && !MathUtil.isEmpty(lengths))
            result = Math.max(result, new ArrayMath(lengths).abs().max());
        return result;
    }

    double getMinAbsValue()
    {
        double result = super.getMinAbsValue();
        if ((style != 0) && (style != 3))
            result = Math.min(result, getExtreme(false));
        if ((style == 3) && !MathUtil.isEmpty(lengths))
            result = Math.min(result, new ArrayMath(lengths).abs().min());
        return result;
    }

    //
    // Do layer processing
    //

    void addLegend()
    {
        // Treat -1 border color as same color
        if (borderColor == -1)
            borderColor = color;

        symbol.createBuffer(drawArea);

        // Add the legend entry
        if ((chart.getLegend() != null) && !MathUtil.isEmpty(dataSetName))
            drawLegend();
    }

    private void drawLegend()
    {
        chart.getLegend().addItem(getLayerId(), new PolarLegend(this),
            color, 0, arrowShape.createShape(lineWidth, color, borderColor, color, borderColor));
    }

    void drawLayer()
    {
        int count = MathUtil.lengthOf(this.data);
        if (!MathUtil.isEmpty(angles))
            count = Math.min(count, angles.length);
        for (int i = 0; i < count; ++i) {
            if (isVectorVisible(i))
                arrowShape.draw(drawArea, posX, posY, angle, length, lineWidth, color, borderColor, color, borderColor);
        }
    }

    void drawSymbols()
    {
        // Draw symbols and data labels
        int count = MathUtil.lengthOf(this.data);
        if (!MathUtil.isEmpty(angles))
            count = Math.min(count, angles.length);
        for (int i = 0; i < count; ++i) {
            DataLabelStyle d = getDataLabel(i);
            if ((d != null) && isVectorVisible(i)) {
                double dir = MathUtil.mod(angle, 360);
                // Labels on vectors pointing into the upper half go on top (8) and the rest go
                // below (2), so labels sit past the arrow tip.
                int alignment = ((dir >= 270) || (dir <= 90)) ? 8 : 2;
                int x = posX;
                int y = posY;
                if (style == 3) {
                    // Position label at middle of vector
                    double rad = Math.toRadians(angle);
                    // The label is moved half the on-screen vector length along its direction,
                    // putting it at the midpoint; y is subtracted because screen y grows downward.
                    x += (int)MathUtil.round(Math.sin(rad) * length / 2);
                    y -= (int)MathUtil.round(Math.cos(rad) * length / 2);

                    // And align label at middle or perpendicular to the arrow vector
                    alignment = d.alignment;
                    if (alignment != 5) {
                        // If alignment is "top" or "right", need to reflect in the left-right axis
                        boolean needReflect = (alignment == 8 || StringUtil.isSpecialDigit(alignment));

                        // The face of the label should be up or right
                        dir = dir % 180;
                        // The direction is taken modulo 180 so both directions of a line give the
                        // same label face; near-vertical vectors switch between top and bottom at
                        // 90 degrees.
                        if ((dir <= 30) || (dir >= 150))
                            alignment = 4; // left
                        else if (dir <= 85)
                            alignment = 7; // upper left
                        else if (dir < 90)
                            alignment = 8; // top
                        else if (dir < 95)
                            alignment = 2; // bottom
                        else
                            alignment = 1; // lower left

                        // If alignment is "top" or "right", reflect in the left-right axis
                        if (needReflect)
                            alignment = StringUtil.rotateAndMirrorDigit(alignment);
                    }
                }
                drawDataLabel(i, d, x, y, alignment);
            }
        }
    }

    public String getImageCoor(int i, int baseX, int baseY)
    {
        if (isVectorVisible(i)) {
            return StringUtil.buildAreaShape(arrowShape.computeCorners(posX, posY, length, angle), baseX, baseY);
        } else
            return null;
    }

    //
    // Retrieve angle and length information
    //

    private double angleAt(int i)
    {
        // In style 3 with no angle array, the end angle comes from the position data at index i +
        // 1, so each vector runs from point i to point i + 1.
        if ((style == 3) && MathUtil.isEmpty(angles2))
            // Special case to support (x, y) vectors
            return MathUtil.valueAt(angles, i + 1, i + 1);
        else
            return MathUtil.valueAt(angles2, i, Chart.NoValue);
    }

    private double lengthAt(int i)
    {
        if ((style == 3) && MathUtil.isEmpty(lengths))
            // Special case to support (x, y) vectors
            return MathUtil.valueAt(this.data, i + 1, Chart.NoValue);
        else
            return MathUtil.valueAt(lengths, i, Chart.NoValue);
    }

    //
    // Compute parameters for drawing a vector
    //

    private int posX, posY; // starting point
    private double angle, length; // direction and vector length

    /**
     * This sets the fields posX, posY, angle and length as a side effect; callers must call it
     * right before reading them for index i.
     */
    private boolean isVectorVisible(int i)
    {
        double sAngle = MathUtil.valueAt(angles, i, i); // starting angle
        double sLength = MathUtil.valueAt(this.data, i, Chart.NoValue); // starting length
        angle = angleAt(i);
        length = lengthAt(i);
        // Any missing start or vector value hides the vector instead of drawing it from a default.
        if ((sAngle == Chart.NoValue) || (sLength == Chart.NoValue) || (angle == Chart.NoValue) || (length == Chart.NoValue))
            return false;

        // Compute the starting point and vector direction
        posY = chart.getYCoor(sLength, sAngle);
        posX = chart.getXCoor(sLength, sAngle);
        if (style == 3) {
            // Style 3 turns the end point into a pixel vector, for example dx 3 and dy 4 give
            // length 5, and then derives the on-screen angle from it.
            double dx = chart.getXCoor(length, angle) - posX;
            double dy = posY - chart.getYCoor(length, angle);
            length = Math.sqrt(dx * dx + dy * dy);
            angle = MathUtil.angleOf(dx, dy);
        } else if (length < 0)
            angle = (180 + angle) % 360;

        // Compute the length, taking into account the starting point and margins
        if ((style != 0) && (style != 3)) {
            double dx = posX - chart.computeX(sLength + length, sAngle);
            double dy = posY - chart.computeY(sLength + length, sAngle);
            length = Math.sqrt(dx * dx + dy * dy);
        }
        length = Math.abs(length);
        double offset = marginStart;
        // End alignment (8) moves the start back by the full length so the arrow ends at the data
        // point; center alignment (5) moves it back by half.
        if (arrowAlignment == 8)
            offset -= length;
        else if (arrowAlignment == 5)
            offset -= length / 2.0;
        if (offset != 0) {
            double rad = Math.toRadians(angle);
            posX += (int)MathUtil.round(Math.sin(rad) * offset);
            posY -= (int)MathUtil.round(Math.cos(rad) * offset);
        }
        // Margins shorten the drawn vector, and a vector no longer than the two margins together
        // is hidden.
        length -= marginStart + marginEnd;
        return (length > 0);
    }


    //
    // Compute the maximum and minimum extent as if vector heads and stems are one big polygon in the plot area
    //

    private double maxExtent = 0;
    /**
     * Starting minExtent above maxExtent marks the extremes as not yet computed; after the first
     * pass they are cached and never recomputed.
     */
    private double minExtent = 1E304;

    private double getExtreme(boolean isMax)
    {
        // Compute only if not yet computed
        if ((maxExtent < minExtent) && (this.data != null)) {
            // Loop through all points to determine the extremes
            for (int i = 0; i < this.data.length; ++i) {
                double sLength = MathUtil.valueAt(this.data, i, Chart.NoValue);
                double sAngle = MathUtil.valueAt(angles, i, i);
                double dataAngle = MathUtil.valueAt(angles2, i, Chart.NoValue);
                double length = MathUtil.valueAt(lengths, i, Chart.NoValue);
                if ((sAngle == Chart.NoValue) || (sLength == Chart.NoValue) || (dataAngle == Chart.NoValue) || (length == Chart.NoValue))
                    continue;

                sAngle = chart.angularAxis().valueToAngle(sAngle);
                if (arrowAlignment == 8)
                    updateExtremes(sLength, sAngle, -length, dataAngle); // at end side
                else if (arrowAlignment == 5) {
                    // Centered alignment - the extremes may be at either half of the vector
                    updateExtremes(sLength, sAngle, length / 2, dataAngle);
                    // With center alignment the back half points the opposite way, so both halves
                    // are measured.
                    updateExtremes(sLength, sAngle, length / 2, (dataAngle + 180) % 360);
                } else
                    updateExtremes(sLength, sAngle, length, dataAngle); // at start side
            }
        }

        return isMax ? maxExtent : minExtent;
    }

    // Update the extremes with the distance given by the law of cosines
    private void updateExtremes(double r1, double ang1, double r2, double ang2)
    {
        // This is the distance from the origin to the start point plus the vector offset, using
        // the law of cosines with a plus sign because the two vectors are added.
        double dist = Math.sqrt(r1 * r1 + r2 * r2 + 2 * r1 * r2 * Math.cos(Math.toRadians(ang1 - ang2)));
        maxExtent = Math.max(maxExtent, dist);
        minExtent = Math.min(minExtent, dist);
    }
}
