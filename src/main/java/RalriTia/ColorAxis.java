package RalriTia;

//-----------------------------------------------------------------------------
// @title ColorAxis Java Class
//
// @description
//
// ColorAxis is an axis drawn as a color gradient that maps values to colors.
//
//-----------------------------------------------------------------------------
public class ColorAxis extends Axis
{
    //
    // The default color palette
    //
    private static final int[] defaultPalette =
        { 0xc0, 0xff, 0x30ff, 0x60ff, 0x90ff, 0xc0ff, 0xffff, 0x30ffc0,
        0x60ff90, 0x90ff60, 0xc0ff30, 0xffff00, 0xffcc00, 0xff8800, 0xff5500,
        0xff0000 };

    /**
     * This stays null until updateAutoScale runs. getColor returns black until then, while
     * getColorValues and isInterpolated would fail.
     */
    private ColorScale gradient = null;
    private int[] gradientColors = null;
    private int gradientStart = -1;
    private int gradientSteps = -1;
    private boolean smoothGradient = false;

    //
    // Maps pixel positions along the axis to colors
    //
    private class ZColor extends ColorMapper
    {
        /**
         * The mapper turns a pixel offset along the axis into a value, and then into a gradient
         * color.
         */
        private ColorAxis axis;
        private boolean reversed;
        private int offset;

        ZColor(ColorAxis a)
        {
            axis = a;
            // Vertical labels mean the bar runs horizontally. In that case the offset is measured
            // in x from the origin. Otherwise it is measured upward in y.
            reversed = ! a.isHorizontalLabels();
            offset = reversed ? a.getOriginX() : a.getOriginY();
        }

        int colorAt(int xCoor, int yCoor)
        {
            // The y value is subtracted from the origin because screen y grows downward. With
            // offset 200 and yCoor 150, z is 50.
            int z = reversed ? xCoor - offset : offset - yCoor;
            return axis.getColor(axis.positionToValue(z));
        }
    }

    ColorAxis(BaseChart c, DrawArea d, NumberDateFormatter f)
    {
        super(c, d, f);
        setLineVisible(true);
        setAutoScale(0.0, 0.0, 0.0);
        setWidth(15);
        setLabelGap(3);
        // levels is still at its field initializer, 16, at this point, so the default length is
        // 800 pixels.
        setLength(levels * 50);
        setLabelsEnabled(true);
    }

    //
    // Set color gradients
    //
    public void setColorGradient(boolean smooth, int[] colors, int stepSize, int step)
    {
        smoothGradient = smooth;
        gradientColors = MathUtil.copy(colors);
        gradientStart = step;
        gradientSteps = stepSize;
    }

    public void setColorGradient(boolean smooth, int[] colors, int stepSize)
        { setColorGradient(smooth, colors, stepSize, -1); }

    public void setColorGradient(boolean smooth, int[] colors)
        { setColorGradient(smooth, colors, -1, -1); }

    public void setColorGradient(boolean smooth)
        { setColorGradient(smooth, null, -1, -1); }

    public void setColorGradient()
        { setColorGradient(true, null, -1, -1); }


    //
    // Set Colorbar Width and Length
    //
    public void setWidth(int widthInPixels)
    {
        // Any change to the width or length drops the cached label bounds, so the box is measured
        // again.
        if (getTitleSize() != widthInPixels)
            invalidateBox();
        super.setWidth(widthInPixels);
        // Ticks span the full bar width on both sides.
        setTickLength(widthInPixels, widthInPixels);
    }

    public void setLength(int lengthInPixels)
    {
        if (getLength() != lengthInPixels)
            invalidateBox();
        super.setLength(lengthInPixels);
    }

    /**
     * -16777215 marks an unset position or margin. drawLabels draws nothing until setAxisPos has
     * set both coordinates.
     */
    private int axisX = -16777215;
    private int axisY = -16777215;
    private int alignment = 7;
    private int boxMarginLeft = -16777215;
    private int boxMarginRight = -16777215;
    private int boxMarginTop = -16777215;
    private int boxMarginBottom = -16777215;
    private int cornerRadiusTopLeft = -1;
    private int cornerRadiusTopRight = -1;
    private int cornerRadiusBottomRight = -1;
    private int cornerRadiusBottomLeft = -1;
    private boolean customBox = false;
    private int boundingBoxEdgeColor = Chart.LineColor;
    private int boundingBoxFillColor = 0xff000000;
    private int boundingBoxMargin = 0;
    private int axisBorderColor = 0xff000000;
    private int axisBorderWidth = 0;
    private boolean boxCacheEnabled = false;
    private Bounds cachedBox = null;
    private int levels = 16;
    private boolean levelsFixed = false;
    private boolean compactAxis = false;

    //
    // Sets the position and alignment of the axis
    //
    public void setAxisPos(int absX, int absY, int align)
    {
        axisX = absX;
        axisY = absY;
        alignment = align;
    }

    private void setLevelOptions(int levels, boolean fixedLevel)
    {
        this.levels = levels;
        levelsFixed = fixedLevel;
    }

    public void setLevels(int levels)
    {
        setLevelOptions(levels, false);
    }

    public void setCompactAxis(boolean autoShrink)
    {
        compactAxis = autoShrink;
    }

    public void setCompactAxis()
    {
        setCompactAxis(true);
    }

    //
    // Sets the color and width of the axis border
    //
    public void setAxisBorder(int color, int width)
    {
        axisBorderColor = color;
        axisBorderWidth = width;
    }

    public void setAxisBorder(int color)
    {
        setAxisBorder(color, 0);
    }

    //
    // Sets the color of a bounding box around the axis
    //
    public void setBoundingBox(int fillColor, int edgeColor, int margin)
    {
        customBox = true;
        boundingBoxFillColor = fillColor;
        boundingBoxEdgeColor = edgeColor;
        boundingBoxMargin = margin;
    }

    public void setBoundingBox(int fillColor, int edgeColor)
    {
        setBoundingBox(fillColor, edgeColor, 0);
    }

    public void setBoundingBox(int fillColor)
    {
        setBoundingBox(fillColor, 0xff000000, 0);
    }

    //
    // Sets the margin around the axis
    //
    public void setBoxMargin(int margin)
    {
        setBoxMargin(margin, margin, margin, margin);
    }

    public void setBoxMargin(int left, int right, int top, int bottom)
    {
        customBox = true;
        boxMarginLeft = left;
        boxMarginRight = right;
        boxMarginTop = top;
        boxMarginBottom = bottom;
    }

    public void setBoxMargin2(int left, int right, int top, int bottom)
    {
        setBoxMargin(left, right, top, bottom);
    }

    //
    // Sets the corner radii of the bounding box. A radius of -1 means the same as the top left radius.
    //
    public void setRoundedCorners(int topLeft, int topRight, int bottomRight, int bottomLeft)
    {
        customBox = true;
        // A value of -1 for any of the other three corners copies the top left radius.
        if (topRight == -1)
            topRight = topLeft;
        if (bottomRight == -1)
            bottomRight = topLeft;
        if (bottomLeft == -1)
            bottomLeft = topLeft;
        cornerRadiusTopLeft = topLeft;
        cornerRadiusTopRight = topRight;
        cornerRadiusBottomRight = bottomRight;
        cornerRadiusBottomLeft = bottomLeft;
    }

    public void setRoundedCorners(int radius)
    {
        setRoundedCorners(radius, radius, radius, radius);
    }

    public void setRoundedCorners()
    {
        setRoundedCorners(10, 10, 10, 10);
    }

    //
    // gets the box margin on the left
    //
    private int getBoxLeftMargin()
    {
        return resolveMargin(boxMarginLeft, getTitleBox().getFontWidth(), 6);
    }

    //
    // gets the box margin on the right
    //
    private int getBoxRightMargin()
    {
        return resolveMargin(boxMarginRight, getTitleBox().getFontWidth(), 4);
    }

    //
    // gets the box margin on the top
    //
    private int getBoxTopMargin()
    {
        return resolveMargin(boxMarginTop, getTitleBox().getFontHeight(), 2);
    }

    //
    // gets the box margin on the bottom
    //
    private int getBoxBottomMargin()
    {
        return resolveMargin(boxMarginBottom, getTitleBox().getFontHeight(), 8);
    }

    //
    // helper function for box margin calculations
    //
    private int resolveMargin(int boxMargin, double defaultSize, int edge)
    {
        // Without a custom box there is no margin at all, so the box hugs the labels.
        if (! customBox)
            return 0;
        if (boxMargin != -16777215)
            return boxMargin;

        // Edge codes are 2 for top, 4 for right, 6 for left and 8 for bottom. Only the side
        // matching the axis direction gets the special treatment below.
        if (getDirection() != edge)
            return (int) defaultSize;
        else
        {
            int negOverhang = 0;
            Bounds b = getCachedBox();
            if (b != null)
            {
                switch (edge)
                {
                case 2:
                    negOverhang = -b.top;
                    break;
                case 4:
                    negOverhang = b.right;
                    break;
                case 6:
                    negOverhang = -b.left;
                    break;
                case 8:
                    negOverhang = b.bottom;
                    break;
                }
            }
            // On the axis side the margin grows to 1.5 times the padding, minus any amount by
            // which the labels overhang past that edge. It never drops below the padding. With
            // padding 10 and overhang 3, the margin is max(10, 12) = 12.
            return (int)Math.max(defaultSize, defaultSize * 1.5 - Math.max(0, negOverhang));
        }
    }

    //
    // The bounding box of the axis labels, computed once the axis is scaled.
    //
    private Bounds getCachedBox()
    {
        // Bounds are measured only after updateAutoScale has enabled caching. Before that this
        // returns null, and sizes fall back to margins alone.
        if (cachedBox == null && boxCacheEnabled)
            cachedBox = getTextBounds();
        return cachedBox;
    }

    private void invalidateBox()
    {
        cachedBox = null;
    }

    //
    // The width of the box covering the axis.
    //
    public int getBoxWidth()
    {
        if (customBox || isHorizontalLabels())
        {
            Bounds b = getCachedBox();
            return getBoxLeftMargin() + getBoxRightMargin() + (b != null ? b.right - b.left : 0);
        }
        else
            return getLength();
    }

    //
    // The height of the box covering the axis.
    //
    public int getBoxHeight()
    {
        if (customBox || ! isHorizontalLabels())
        {
            Bounds b = getCachedBox();
            return getBoxTopMargin() + getBoxBottomMargin() + (b != null ? b.bottom - b.top : 0);
        }
        else
            return getLength();
    }

    //
    // Position of the axis box (left)
    //
    private int getAxisLeft()
    {
        return axisX - DrawArea.alignOffsetX(getBoxWidth(), alignment);
    }

    //
    // Position of the axis box (top)
    //
    private int getAxisTop()
    {
        return axisY - DrawArea.alignOffsetY(getBoxHeight(), alignment);
    }

    //
    // The x coordinate of the axis origin
    //
    int updateFromSync()
    {
        // This returns the x coordinate of the axis origin: the box left, plus the margin, shifted
        // by the label bounds' left offset.
        if (customBox || isHorizontalLabels())
        {
            Bounds b = getCachedBox();
            return getAxisLeft() + getBoxLeftMargin() - (b != null ? b.left : 0);
        }
        else
            return getAxisLeft();
    }

    //
    // The y coordinate of the axis origin
    //
    int getVisibleLabels()
    {
        // This returns the y coordinate of the axis origin. When there is no box, the origin sits
        // at the bottom of the axis span.
        if (customBox || ! isHorizontalLabels())
        {
            Bounds b = getCachedBox();
            return getAxisTop() + getBoxTopMargin() - (b != null ? b.top : 0);
        }
        else
            return getAxisTop() + getLength();
    }

    //
    // Adjust the axis so "n" colors are visible.
    //
    void updateAutoScale(double lowerLimit, double upperLimit)
    {
        int autoTickDensity = getTickCount();
        int autoMinorTickDensity = getMinorTickDensity();
        // A levels value of zero or less falls back to 16.
        int levelsUsed = levels > 0 ? levels : 16;

        // Raise the tick density so that no more than the requested number of levels are used.
        int desiredTickDensity = getLength() / levelsUsed;
        // Spreading ticks further apart limits how many color bands the length can hold. For
        // example, a length of 800 with 16 levels needs a density of at least 50.
        if ((desiredTickDensity > autoTickDensity) || ((autoMinorTickDensity > 0) && (desiredTickDensity > autoMinorTickDensity)))
        {
            if (autoMinorTickDensity > 0)
                setTickDensity(Math.max(desiredTickDensity, autoTickDensity), Math.max(desiredTickDensity, autoMinorTickDensity));
            else
                setTickDensity(Math.max(desiredTickDensity, autoTickDensity));
            autoTickDensity = Math.max(desiredTickDensity, autoTickDensity);
        }

        // This sets the ticks and scaling of the axis.
        super.updateAutoScale(lowerLimit, upperLimit);
        // Ticks are synced again after scaling so that getTickValuesAndFlags reflects the new
        // scale.
        super.syncTicksFromParent();

        // Get the ticks in the axis
        Object[] ticks = getTickValuesAndFlags();
        double[] majorTicks = (double[])ticks[0];
        boolean[] minorTicks = (boolean[])ticks[1];

        // If compactAxis is set, reduce the axis size to not show unused space...
        if (compactAxis)
        {
            // Count the major ticks in the axis.
            int tickCount = 0;
            for (int i = 0; i < minorTicks.length; ++i)
            {
                if (! minorTicks[i])
                    ++tickCount;
            }

            // Shrink the length of the color axis to fit the major ticks.
            setLength(Math.max(1, tickCount - 1) * autoTickDensity);
        }

        // Major tick values become the gradient stops. The custom palette is used if one was set,
        // and the default palette otherwise.
        gradient = new ColorScale(majorTicks, (gradientColors == null) ? defaultPalette : gradientColors,
            smoothGradient, gradientSteps, gradientStart);
        // This is set only now that the ticks exist, so text bounds measured from here on are
        // meaningful.
        boxCacheEnabled = true;
    }

    //
    // Obtains the colors to paint the specified data points.
    //
    void setColorValues(int[] colors, double[] data, int dataWidth, boolean forRotation)
    {
        if (gradient != null)
            gradient.mapColors(colors, data, dataWidth, forRotation);
    }

    //
    // Get the color for a data value selected by the axis. This is used by color legends.
    //
    public int getColor(double x)
    {
        return (gradient != null) ? gradient.colorOf(x) : 0xff000000;
    }

    double[] getColorValues()
    {
        return gradient.getValues();
    }

    boolean isInterpolated()
    {
        return gradient.isInterpolated();
    }

    //
    // The axis is painted as a filled rectangle with a few ticks and labels on the top or right.
    //
    void drawLabels()
    {
        if ((axisX == -16777215) || (axisY == -16777215))
            return; // Colorbar not used if position is not set

        // Draw box
        if (customBox)
        {
            int left = getAxisLeft();
            int top = getAxisTop();
            Box.drawRoundedBox(drawArea, chart, left, top, left + getBoxWidth() - 1, top + getBoxHeight() - 1,
                cornerRadiusTopLeft, cornerRadiusTopRight, cornerRadiusBottomRight, cornerRadiusBottomLeft,
                boundingBoxEdgeColor, boundingBoxFillColor, boundingBoxMargin);
        }

        // Draw gradient
        setPosition(updateFromSync(), getVisibleLabels());
        // The gradient is computed per pixel through ZColor. The returned id works as a fill color
        // for the border rect.
        int gradientArea = drawArea.resolveColor(new ZColor(this));

        if (drawArea.canvas != null)
            drawArea.canvas.register(gradientArea, this);

        // Draw border
        int axisCenterX = getOriginX();
        int axisCenterY = getOriginY();
        int axisDirection = getDirection();
        int axisWidth = getTitleSize();
        // For left- or top-facing axes, the bar extends in the positive direction from the origin.
        // For the other directions it extends negatively.
        int axisWidthDirection = ((axisDirection == 6) || (axisDirection == 2)) ? 1 : -1;
        if (isHorizontalLabels())
            drawArea.rect(axisCenterX - axisWidthDirection, axisCenterY, axisCenterX + axisWidth *
                axisWidthDirection, axisCenterY - getLength(), axisBorderColor, gradientArea, axisBorderWidth);
        else
            drawArea.rect(axisCenterX, axisCenterY - axisWidthDirection, axisCenterX + getLength(),
                axisCenterY + axisWidth * axisWidthDirection, axisBorderColor, gradientArea, axisBorderWidth);

        // Labels
        super.drawLabels();
    }
}
