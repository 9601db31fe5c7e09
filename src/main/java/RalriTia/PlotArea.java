package RalriTia;

import java.util.ArrayList;

/**
 * The plot area of an XYChart. It holds the axes and the layers that draw the
 * data.
 */
public class PlotArea {

    // The parent XYChart object
    private XYChart chart;
    // The DrawArea object that the plot area is drawn onto.
    private DrawArea drawArea;
    private NumberDateFormatter context;

    // The axes. The first four are the primary and secondary axes; any further
    // axes are extra axes.
    private ArrayList axes;
    // Whether the two x axes swap edges.
    private boolean xAxesSwapped;
    // Whether the two y axes swap edges.
    private boolean yAxesSwapped;
    // Whether the x and y axes swap orientation.
    private boolean horizontal;
    // Whether the two x/y axes should cross at given positions
    private int axisFlags;
    private int scaleFlags;
    private int axisStyle;
    // The Layers in the XYChart.
    private ArrayList layers;
    // Layers in the order they were added
    private ArrayList addedLayers;

    private int leftX;
    private int topY;
    private int width;
    private int height;
    private int layerOffsetX;
    private int layerOffsetY;
    private int clipMargin;
    private int borderColor;
    private int bgColor;
    private int altBgColor;
    private boolean altBgEnabled;
    private String bgImage;
    private int bgImageMode;
    private int gridColor;
    private int gridColorX;
    private int gridColorY;
    private int gridColorZ;
    private int gridWidth;
    private int gridWidthX;
    private int gridWidthY;
    private int gridWidthZ;
    private int gridLayerIndex;
    private Axis gridAxisX;
    private Axis gridAxisY;

    // Indicates autoscale has performed or not
    private boolean layoutDone;

    /**
     * Axes 0 to 3 must be created first and in this order. The edge getters and
     * getPrimary/Secondary getters read fixed indexes 0 to 3, and initAxisTypes needs all four.
     * Later addAxis calls add extra axes from index 4.
     */
    PlotArea(XYChart c, DrawArea d, NumberDateFormatter fmt) {
        axes = new ArrayList();
        layers = new ArrayList();
        addedLayers = new ArrayList();
        chart = c;
        drawArea = d;
        context = fmt;

        // Create axes
        addAxis(); // axes[0], primary y axis
        addAxis(); // axes[1], secondary y axis
        addAxis(); // axes[2], primary x axis
        addAxis(); // axes[3], secondary x axis

        xAxesSwapped = false;
        yAxesSwapped = false;
        horizontal = false;
        axisFlags = 0;
        scaleFlags = 0;
        axisStyle = 0;
        leftX = 0;
        topY = 0;
        width = 0;
        height = 0;
        layerOffsetX = 0;
        layerOffsetY = 0;
        // Any margin at or above 1073741823 turns clipping off. getClipRect then returns null, and
        // setClip and resetClip do nothing.
        clipMargin = Integer.MAX_VALUE;
        // 0xffffffff means unset. The border then resolves to 0xff000000, which draws nothing,
        // when axisFlags is set, and to LineColor otherwise.
        borderColor = 0xffffffff;
        bgColor = 0xff000000;
        altBgColor = 0xff000000;
        // Modes 1 to 9 align one copy of the image; any other mode tiles it.
        bgImageMode = 5;
        altBgEnabled = false;
        gridColor = 0xe0e0e0;
        gridColorX = 0xffffffff;
        gridColorY = 0xffffffff;
        gridColorZ = 0xffffffff;
        gridWidth = 1;
        gridWidthX = 0xffffffff;
        gridWidthY = 0xffffffff;
        gridWidthZ = 0xffffffff;
        gridLayerIndex = 0;
        gridAxisX = null;
        gridAxisY = null;
        layoutDone = false;

        //
        // Set up the axis directions
        //
        initAxisTypes();
    }

    /**
     * @internal
     *
     *           Gets the internal anchor point coords of the plot area.
     *
     * @param anchor
     *            - the anchor point
     *
     * @return the internal anchor point coords of the plot area
     */
    double getAnchorCoord(int anchor) {
        // The high bits must equal 512 exactly. The low byte then picks an edge: 4 is left, 6
        // right, 8 top and 2 bottom. For example, 512 | 6 = 518 returns leftX + width. Any other
        // anchor returns 0.
        if ((anchor & 0xffffff00) == 512) {
            switch (anchor & 0xff) {
            case 4: // left
                return leftX;
            case 6: // right
                return leftX + width;
            case 8: // top
                return topY;
            case 2: // bottom
                return topY + height;
            default:
                return 0;
            }
        } else {
            return 0;
        }
    }

    //
    // --------------------------------------------------------------------------------
    // Generic Axis API
    // --------------------------------------------------------------------------------
    //

    /**
     * Add an axis to the plot area.
     *
     * @return the new axis.
     */
    Axis addAxis() {
        Axis newAxis = new Axis(chart, drawArea, context);
        axes.add(newAxis);
        return newAxis;
    }

    /**
     * Get a particular axis in the plot area.
     *
     * @param index
     *            The index of the axis
     *
     * @return the axis, or null if index is out of bounds.
     */
    Axis getAxis(int index) {
        // This returns null at or past the end. writeXml relies on that to stop its loop.
        return (index >= axes.size()) ? null : (Axis)axes.get(index);
    }

    /**
     * Get the index of an axes in the plot area.
     *
     * @param axis
     *            - the axis
     *
     * @return The index of the axis, 2 if the axis is null, or -1 if the axis is
     *         not a member of the plot area.
     */
    int indexOfAxis(Axis axis) {
        // A null axis is reported as index 2, the same index getPrimaryXAxis uses.
        if (axis == null) {
            return 2;
        }
        for (int i = 0; i < axes.size(); ++i) {
            if (axis == (Axis)axes.get(i)) {
                return i;
            }
        }

        //
        // The axis is not a member of the plot area
        //
        return -1;
    }

    /**
     * Set the axis style.
     *
     * @param style
     *            - the axis style.
     */
    void setAxisStyle(int style) {
        axisStyle = style;
    }

    /**
     * Get the axis on the left edge of the plot area.
     *
     * @return the left edge axis.
     */
    private Axis getTopAxis() {
        // initAxisTypes gives this axis direction 4, which drawAxis handles as the left edge.
        // getBottomAxis gets 6 (right), getLeftAxis 8 (top), and getRightAxis 2 (bottom).
        return horizontal ? (yAxesSwapped ? getSecondaryYAxis() : getPrimaryYAxis())
            : (xAxesSwapped ? getSecondaryXAxis() : getPrimaryXAxis());
    }

    /**
     * Get the axis on the right edge of the plot area.
     *
     * @return the right edge axis.
     */
    private Axis getBottomAxis() {
        return horizontal ? (yAxesSwapped ? getPrimaryYAxis() : getSecondaryYAxis())
            : (xAxesSwapped ? getPrimaryXAxis() : getSecondaryXAxis());
    }

    /**
     * Get the axis on the top edge of the plot area.
     *
     * @return the top edge axis.
     */
    private Axis getLeftAxis() {
        return horizontal ? (xAxesSwapped ? getPrimaryXAxis() : getSecondaryXAxis())
            : (yAxesSwapped ? getPrimaryYAxis() : getSecondaryYAxis());
    }

    /**
     * Get the axis on the bottom edge of the plot area.
     *
     * @return the bottom edge axis.
     */
    private Axis getRightAxis() {
        return horizontal ? (xAxesSwapped ? getSecondaryXAxis() : getPrimaryXAxis())
            : (yAxesSwapped ? getSecondaryYAxis() : getPrimaryYAxis());
    }

    //
    // --------------------------------------------------------------------------------
    // Draw background
    // --------------------------------------------------------------------------------
    //

    /**
     * Draw a single Horizontal grid line.
     *
     * @param ypos
     *            - pixel coord of the grid line center
     * @param color
     *            - color of the grid line
     * @param width
     *            - width of the grid line
     * @param offsetX
     *            - x offset to draw the grid line
     * @param offsetY
     *            - y offset to draw the grid line
     */
    private void drawHorizontalGridLine(int ypos, int color, int width, int offsetX, int offsetY) {
        // 0xff000000 is the transparent color. Transparent lines and non-positive widths draw
        // nothing.
        if ((color == 0xff000000) || (width <= 0)) {
            return;
        }
        drawArea.line(leftX + offsetX, ypos - offsetY, leftX + offsetX + this.width, ypos - offsetY, color, width);
        // With a 3D offset, a second segment joins the front edge to the shifted back line.
        if (offsetX > 0 || offsetY > 0) {
            // need to draw the gridline on the side panels
            drawArea.line(leftX, ypos, leftX + offsetX, ypos - offsetY, color, width);
        }
    }

    /**
     * Draw a single vertical grid line.
     *
     * @param xpos
     *            - pixel coord of the grid line center
     * @param color
     *            - color of the grid line
     * @param width
     *            - width of the grid line
     * @param offsetX
     *            - x offset to draw the grid line
     * @param offsetY
     *            - y offset to draw the grid line
     */
    private void drawVerticalGridLine(int xpos, int color, int width, int offsetX, int offsetY) {
        if ((color == 0xff000000) || (width <= 0)) {
            return;
        }
        drawArea.line(xpos + offsetX, topY + height - offsetY, xpos + offsetX, topY - offsetY, color, width);
        if (offsetX > 0 || offsetY > 0) {
            // need to draw the gridline on the side panels
            drawArea.line(xpos, topY + height, xpos + offsetX, topY + height - offsetY, color, width);
        }
    }

    /**
     * Draw the plot area background, the background image and the axis bars.
     */
    void drawBackground() {
        //
        // Check if there are alternate background colors
        //
        if ((altBgColor != 0xffffffff) && (altBgColor != bgColor)) {
            //
            // If there are alternative background colors for odd and even zones, fill the
            // zones alternately with the altBgColor and the bgColor.
            //
            if ((bgColor != 0xff000000) || (altBgColor != 0xff000000)) {
                //
                // The zones follow the ticks of a primary axis. If it has no ticks, try using
                // the secondary axis.
                //
                Axis axis = altBgEnabled ? getPrimaryYAxis() : getPrimaryXAxis();
                // altBgEnabled picks axis 0 for the zones, otherwise axis 2. If that axis has no
                // ticks, the matching secondary axis (1 or 3) is used. If both have none, no zones
                // are filled.
                int[] axisTicks = axis.getTickPixels(false);
                if (axisTicks == null || axisTicks.length == 0) {
                    axis = altBgEnabled ? getSecondaryYAxis() : getSecondaryXAxis();
                    axisTicks = axis.getTickPixels(false);
                }

                boolean reversed = axis.isReversed();
                int zoneStart = reversed ? axis.getLength() : 0;
                boolean drawAltColor = true;

                //
                // In the following code, we use the technique of looking at two ticks at any
                // one time to determine the zone to fill. This reduce the number of for loop
                // to one.
                //
                for (int t = 0; (axisTicks != null) && (t <= axisTicks.length); ++t) {
                    //
                    // Get the left and right ticks for this zone. After the last tick, assume the
                    // axis ends with a virtual tick at 0 or axis length.
                    //
                    int nextZoneStart = zoneStart;
                    // The loop runs once past the last tick so the final zone closes at the axis
                    // end: 0 when reversed, else the axis length. nextZoneStart holds the previous
                    // boundary, not the next one.
                    zoneStart = (t < axisTicks.length) ? axisTicks[t] : (reversed ? 0 : axis.getLength());

                    //
                    // The zone width is equal to the distance of the two ticks on the left and
                    // right of the zone. If it is zero, we simply ingnore it.
                    //
                    if (zoneStart == nextZoneStart) {
                        // Equal consecutive ticks are skipped before the color flip, so duplicates
                        // do not break the alternation.
                        continue;
                    }

                    // The flip happens only for zones of non-zero width, so the first real zone
                    // gets bgColor. With ticks [0, 50, 100] and axis length 150, zone 0-0 is
                    // skipped, 0-50 is bgColor, 50-100 is altBgColor, and 100-150 is bgColor.
                    drawAltColor = !drawAltColor;

                    //
                    // Fill the zone if the color is not transparent.
                    //
                    int fillColor = drawAltColor ? altBgColor : bgColor;
                    if (fillColor != 0xff000000) {
                        // This picks whether zones span along x (zone offsets added to leftX) or
                        // along y (zone offsets measured up from the bottom edge).
                        if ((horizontal ^ altBgEnabled)) {
                            drawArea.rect(leftX + layerOffsetX + zoneStart, topY + height - layerOffsetY,
                                leftX + layerOffsetX + nextZoneStart, topY - layerOffsetY, 0xff000000, fillColor);
                            if ((layerOffsetX != 0) || (layerOffsetY != 0)) {
                                // There is a 3D offset - need to draw the side panels
                                drawArea.surface(leftX + nextZoneStart, topY + height, leftX + zoneStart, topY + height,
                                    layerOffsetX, layerOffsetY, 0xff000000, fillColor);
                            }

                        } else {
                            drawArea.rect(leftX + layerOffsetX, topY + height - zoneStart - layerOffsetY,
                                leftX + layerOffsetX + width, topY + height - layerOffsetY - nextZoneStart, 0xff000000,
                                fillColor);
                            if ((layerOffsetX != 0) || (layerOffsetY != 0)) {
                                // There is a 3D offset - need to draw the side panels
                                drawArea.surface(leftX, topY + height - nextZoneStart, leftX, topY + height - zoneStart,
                                    layerOffsetX, layerOffsetY, 0xff000000, fillColor);
                            }
                        }
                    }
                }
            }

            //
            // If there are 3D offset and bgColor is not transparent, need to render the
            // offset panel in 3D.
            //
            if ((bgColor != 0xff000000) && ((layerOffsetX != 0) || (layerOffsetY != 0))) {
                if (horizontal ^ altBgEnabled) {
                    // Need to draw the solid color background panel
                    drawArea.surface(leftX, topY + height, leftX, topY, layerOffsetX, layerOffsetY, 0xff000000,
                        bgColor);
                } else {
                    // Need to draw the solid color background panel
                    drawArea.surface(leftX, topY + height, leftX + width, topY + height, layerOffsetX, layerOffsetY,
                        0xff000000, bgColor);
                }
            }
        } else if (bgColor != 0xff000000) {
            //
            // If there is no alternative background colors, draw the plotarea with the
            // normal background color, if it is not transparent.
            //

            drawArea.rect(leftX + layerOffsetX, topY + height - layerOffsetY, leftX + layerOffsetX + width,
                topY - layerOffsetY, 0xff000000, bgColor);
            if ((layerOffsetX != 0) || (layerOffsetY != 0)) {
                // There is a 3D offset - need to draw the side panels
                drawArea.surface(leftX, topY + height, leftX, topY, layerOffsetX, layerOffsetY, 0xff000000, bgColor);
                drawArea.surface(leftX, topY + height, leftX + width, topY + height, layerOffsetX, layerOffsetY,
                    0xff000000, bgColor);
            }
        }

        //
        // Draw the plot area background image, if any
        //
        if (!MathUtil.isEmpty(bgImage)) {
            DrawArea tile = drawArea.createDrawArea(1, 1);
            if (tile.load(bgImage)) {
                // Tiling clips to the shifted plot rectangle. Afterwards the clip is reset to the
                // full range, not to any clip set earlier.
                if (!MathUtil.isBetween(1, bgImageMode, 9)) {
                    // No alignment - need to tile the image to fill the plot area
                    drawArea.setClipRect(leftX + layerOffsetX, topY - layerOffsetY, width + leftX + layerOffsetX,
                        topY + height - layerOffsetY);
                    for (int y = 0; y < height; y += tile.getHeight()) {
                        for (int x = 0; x < width; x += tile.getWidth()) {
                            drawArea.merge(tile, leftX + layerOffsetX + x, topY - layerOffsetY + y, 7, 0);
                        }
                    }
                    drawArea.setClipRect(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
                } else {
                    // Use the alignment specified to align the background image
                    drawArea.merge(tile, leftX + layerOffsetX + DrawArea.alignOffsetX(width + 1, bgImageMode),
                        topY - layerOffsetY + DrawArea.alignOffsetY(height + 1, bgImageMode), bgImageMode, 0);
                }
            }
        }

        //
        // The extra axes are drawn first.
        //
        for (int k = axes.size() - 1; k >= 4; --k) {
            drawAxisLabels(getAxis(k));
        }

        for (int i = 0; i < 2; i++) {
            //
            // Place the non-extended bottom and top axes
            //
            Axis axis = (i == 0 ? getBottomAxis() : getTopAxis());
            drawAxisLabels(axis);
        }

        //
        // Draw the non-extended left and right axes
        //
        Axis leftAxis = getLeftAxis();
        Axis rightAxis = getRightAxis();

        drawAxisLabels(leftAxis);
        drawAxisLabels(rightAxis);
    }

    void drawFrame() {
        drawGrids(layerOffsetX, layerOffsetY);

        //
        // Draw the plot area border without a fill color
        //
        int borderColor = this.borderColor == 0xffffffff ? (axisFlags != 0 ? 0xff000000 : Chart.LineColor) : this.borderColor;
        if ((layerOffsetX != 0) || (layerOffsetY != 0)) {
            drawArea.rect(leftX + layerOffsetX, topY + height - layerOffsetY, leftX + layerOffsetX + width,
                topY - layerOffsetY, borderColor, 0xff000000);

            // There is a 3D offset - need to draw the side panels
            drawArea.surface(leftX, topY + height, leftX, topY, layerOffsetX, layerOffsetY, borderColor, 0xff000000);
            drawArea.surface(leftX, topY + height, leftX + width, topY + height, layerOffsetX, layerOffsetY,
                borderColor, 0xff000000);
        }

        drawAxes(false, layerOffsetX, layerOffsetY);
    }

    /**
     * Draws the grid lines.
     *
     * @param offsetX
     *            - the x offset to draw the grid lines
     * @param offsetY
     *            - the y offset to draw the grid lines
     */
    private void drawGrids(int offsetX, int offsetY) {
        // Sanitize the colors and line width values.
        int defaultColor = gridColor;
        // 0xffffffff means unset, and each unset value falls back. The fourth-set color and width
        // fall back to the Y values, not to the base ones. Example: setGridColor(c) stores
        // 0xff000000 in gridColorY, so both the normal and the flagged lines of the second
        // drawGridLines call are transparent and that call draws nothing.
        int gridColorX = this.gridColorX == 0xffffffff ? defaultColor : this.gridColorX;
        int defaultColorY = gridColorY == 0xffffffff ? defaultColor : gridColorY;
        int defaultColorZ = gridColorZ == 0xffffffff ? defaultColorY : gridColorZ;
        int defaultWidth = gridWidth;
        int defaultWidthX = gridWidthX == 0xffffffff ? defaultWidth : gridWidthX;
        int defaultWidthY = gridWidthY == 0xffffffff ? defaultWidth : gridWidthY;
        int defaultWidthZ = gridWidthZ == 0xffffffff ? defaultWidthY : gridWidthZ;

        // Ticks from axes 2 and 3 (or gridAxisY) become horizontal lines when the chart is not
        // horizontal. Ticks from axes 0 and 1 (or gridAxisX) give the other orientation.
        drawGridLines(!horizontal, gridAxisY, getPrimaryXAxis(), getSecondaryXAxis(), defaultColor, gridColorX,
            defaultWidth, defaultWidthX, offsetX, offsetY);
        drawGridLines(horizontal, gridAxisX, getPrimaryYAxis(), getSecondaryYAxis(), defaultColorY, defaultColorZ,
            defaultWidthY, defaultWidthZ, offsetX, offsetY);
    }

    /**
     * Draws the grid lines.
     *
     * @param horizontalLines
     *            - true to draw horizontal lines, false to draw vertical lines.
     * @param charAxis
     *            - the axis to take the grid positions from, or null to use the
     *            primary or secondary axis
     * @param primaryAxis
     *            - the primary axis
     * @param secondaryAxis
     *            - the secondary axis
     * @param color
     *            - the grid line color
     * @param extraColor
     *            - the color of grid lines at flagged ticks
     * @param width
     *            - the grid line width
     * @param extraWidth
     *            - the width of grid lines at flagged ticks
     * @param offsetX
     *            - the x offset to draw the grid lines
     * @param offsetY
     *            - the y offset to draw the grid lines
     */
    private void drawGridLines(boolean horizontalLines, Axis charAxis, Axis primaryAxis, Axis secondaryAxis, int color,
        int extraColor, int width, int extraWidth, int offsetX, int offsetY) {
        // Only do line grid lines if the lines are not fully transparent.
        if (((color != 0xff000000) && (width > 0)) || ((extraColor != 0xff000000) && (extraWidth > 0))) {
            //
            // Get the grid line positions in pixel coordinates
            //

            int[] ticks;
            if (charAxis != null) {
                // Grid lines are displayed relative to a specific axis
                ticks = charAxis.getTickPixels(true);
            } else {
                // By default, grid lines are positioned on the primary, and secondary axes
                ticks = primaryAxis.getTickPixels(true);
                if (MathUtil.lengthOf(ticks) == 0) {
                    ticks = secondaryAxis.getTickPixels(true);
                }
            }

            // Return if there are no ticks
            if (MathUtil.lengthOf(ticks) == 0) {
                return;
            }

            //
            // Draw the grid lines. The top bit of a tick marks it as an extra line.
            //
            for (int t = 0; t < ticks.length; ++t) {
                // The top bit flags a tick whose line uses extraColor and extraWidth; the low 31
                // bits are the pixel position. For example, 0x80000032 is position 50 drawn as an
                // extra line.
                int pos = ticks[t] & 0x7fffffff;
                boolean isExtraLine = (ticks[t] & 0x80000000) != 0;
                int lineColor = isExtraLine ? extraColor : color;
                int lineWidth = isExtraLine ? extraWidth : width;

                if (horizontalLines) {
                    // Tick positions for horizontal lines are measured upward from the bottom
                    // edge.
                    drawHorizontalGridLine(topY + height - pos, lineColor, lineWidth, offsetX, offsetY);
                } else {
                    drawVerticalGridLine(leftX + pos, lineColor, lineWidth, offsetX, offsetY);
                }
            }
        }
    }

    /**
     * Draws the layers behind the grid, or in front of it.
     */
    void drawLayers(boolean isFront) {
        setClip();
        for (int i = layers.size() - 1; i >= 0; --i) {
            Layer layer = (Layer)layers.get(i);
            // A layer renders in the isFront=false pass when i + gridLayerIndex >= size, which is
            // the last gridLayerIndex layers in the list. The rest render in the isFront=true
            // pass. Both passes go from the highest index down. With 5 layers and gridLayerIndex
            // 2, the false pass renders 4 then 3, and the true pass renders 2, 1 and 0.
            if ((gridLayerIndex + i >= layers.size()) ^ isFront) {
                layer.render();
            }
        }
        resetClip();

        // prepareLayer runs for every layer, but only after the isFront=true pass.
        if (isFront) {
            for (int i = layers.size() - 1; i >= 0; --i) {
                Layer layer = (Layer)layers.get(i);
                layer.prepareLayer();
            }
        }
    }

    /**
     * Get the clip rectangle for the plot area. This includes the plot area itself,
     * plus the specified margin around it.
     *
     * @return an array of 4 integers representing a rectangle (xMin, yMin, xMax,
     *         yMax). Null if the margin is too large (which means not to do any
     *         clipping)
     */
    int[] getClipRect() {
        // The rectangle grows upward by layerOffsetY and right by layerOffsetX, so the 3D back
        // face is inside it.
        return (clipMargin < 1073741823) ? new int[]{leftX - clipMargin, topY - layerOffsetY - clipMargin,
            leftX + width + layerOffsetX + clipMargin, topY + height + clipMargin} : null;
    }

    /**
     * Set up the clipping rectangle in the DrawArea object to restrict drawing to
     * within the plot area, plus the safety margin specified.
     */
    private void setClip() {
        int[] clip = getClipRect();
        if (clip != null) {
            drawArea.setClipRect(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    /**
     * Reset the clipping rectangle in the DrawArea object.
     */
    private void resetClip() {
        // This uses the same test as setClip, so the clip is reset only if it was set.
        if (clipMargin < 1073741823) {
            drawArea.setClipRect(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
    }

    /**
     * Position a layer before another layer.
     *
     * @param layer
     *            - the layer to be moved
     * @param target
     *            - the target layer. If it is not in the list, the layer is
     *            moved to index 0.
     */
    void moveLayerBefore(Layer layer, Layer target) {
        // A missing target gives index -1, which Math.max turns into 0, the front of the list.
        moveLayerTo(layer, Math.max(0, layers.indexOf(target)));
    }

    /**
     * Position a layer after another layer.
     *
     * @param layer
     *            - the layer to be moved
     * @param target
     *            - the target layer. If it is not in the list, the layer is
     *            moved to the end of the list.
     */
    void moveLayerAfter(Layer layer, Layer target) {
        // A missing target gives -1 + 1 = 0, so the layer moves to the end.
        int i = layers.indexOf(target) + 1;
        if (i <= 0) {
            i = layers.size();
        }
        moveLayerTo(layer, i);
    }

    /**
     * Position a layer so that it is at a specific index position in the layer
     * list.
     *
     * @param layer
     *            - the layer to be moved
     * @param newIndex
     *            - the target position
     */
    private void moveLayerTo(Layer layer, int newIndex) {
        //
        // Get the current layer position. If it cannot be found, simply ignore the
        // request.
        //
        int oldIndex = layers.indexOf(layer);
        // newIndex counts positions before removal. Moving A in [A, B, C, D] to 3 removes A and
        // inserts it at 2, giving [B, C, A, D].
        if ((oldIndex < 0) || (newIndex == oldIndex)) {
            return;
        }

        //
        // Update the layer position
        //
        layers.remove(oldIndex);

        //
        // Since we have removed one layer from the list, if the new position is after
        // the old position, we need to subtract one from the new position.
        //
        layers.add(newIndex - ((newIndex > oldIndex) ? 1 : 0), layer);
    }

    /**
     * Draw the top layor of plot area elements after all the layers. This mainly
     * includes the borders, axis lines and labels.
     */
    void drawForeground() {
        int borderColor = this.borderColor == 0xffffffff ? (axisFlags != 0 ? 0xff000000 : Chart.LineColor) : this.borderColor;

        // With no depth offset a single rectangle is enough. Otherwise the border is drawn as
        // separate lines joining the front and back faces.
        if ((layerOffsetX == 0) && (layerOffsetY == 0)) {
            //
            // Draw the plot area border without a fill color
            //
            drawArea.rect(leftX, topY + height, leftX + width, topY, borderColor, 0xff000000);
        } else {
            //
            // There is an offset, so draw the border lines one by one.
            //
            drawArea.line(leftX + layerOffsetX + width, topY + height - layerOffsetY, leftX + layerOffsetX + width,
                topY - layerOffsetY, borderColor);
            drawArea.line(leftX, topY + height, leftX, topY, borderColor);
            drawArea.line(leftX, topY + height, leftX + width, topY + height, borderColor);
            drawArea.line(leftX + width, topY + height, leftX + layerOffsetX + width,
                topY - layerOffsetY + height, borderColor);
        }

        //
        // Draw the labels of all axes
        //
        for (int k = axes.size() - 1; k >= 0; --k) {
            getAxis(k).drawLabels();
        }
        //
        // Draw all the axes in the foreground
        //
        drawAxes(true, layerOffsetX, layerOffsetY);
    }

    private void drawAxes(boolean isFront, int offsetX, int offsetY) {
        //
        // The extra axes are drawn first.
        //
        for (int k = axes.size() - 1; k >= 4; --k) {
            drawAxis(getAxis(k), isFront);
        }
        for (int i = 0; i < 2; i++) {
            //
            // Place the non-extended bottom and top axes
            //
            Axis axis = (i == 0 ? getBottomAxis() : getTopAxis());
            drawAxis(axis, isFront);
        }

        //
        // Draw the non-extended left and right axes
        //
        drawAxis(getLeftAxis(), isFront);
        drawAxis(getRightAxis(), isFront);
    }

    /**
     * Draw an axis according to the plot area edge it lies on.
     *
     * @param axis
     *            - the axis
     * @param isFront
     *            - whether the foreground is being drawn
     */
    private void drawAxis(Axis axis, boolean isFront) {
        // Directions 6 and 8 pass isFront as the last argument, while 2 and 4 always pass false.
        // Any other direction draws nothing.
        switch (axis.getDirection()) {
            case 2: // bottom
                axis.drawAxisGrid(leftX, topY + height, height, layerOffsetX, layerOffsetY, isFront, false);
                break;

            case 4: // left
                axis.drawAxisLine(leftX, topY + height, width, layerOffsetX, layerOffsetY, isFront, false);
                break;

            case 6: // right
                axis.drawAxisLine(leftX, topY + height, width, layerOffsetX, layerOffsetY, isFront, isFront);
                break;

            case 8: // top
                axis.drawAxisGrid(leftX, topY + height, height, layerOffsetX, layerOffsetY, isFront, isFront);
                break;

            default:
                break;
        }
    }

    /**
     * @internal
     *
     *           Draw the bars of an axis, depending on its orientation.
     *
     * @param axis
     *            - the axis to draw the labels.
     */
    private void drawAxisLabels(Axis axis) {
        // The label orientation selects drawBars, which spans the width, or drawBarEdges, which
        // spans the height.
        if (axis.isHorizontalLabels()) {
            axis.drawBars(leftX, topY + height, width, layerOffsetX, layerOffsetY);
        } else {
            axis.drawBarEdges(leftX, topY + height, height, layerOffsetX, layerOffsetY);
        }
    }

    /**
     * Get the axis at index 2.
     */
    Axis getPrimaryXAxis() {
        return getAxis(2);
    }

    /**
     * Get the axis at index 3.
     */
    Axis getSecondaryXAxis() {
        return getAxis(3);
    }

    /**
     * Get the axis at index 0.
     */
    Axis getPrimaryYAxis() {
        return getAxis(0);
    }

    /**
     * Get the axis at index 1.
     */
    Axis getSecondaryYAxis() {
        return getAxis(1);
    }

    /**
     * Set whether the two x axes should be swapped.
     *
     * @param value
     *            - true to swap the x axes.
     */
    void setXAxesSwapped(boolean value) {
        xAxesSwapped = value;
        // Directions are recomputed after each orientation change so the edge getters and axis
        // directions agree.
        initAxisTypes();
    }

    /**
     * Set whether the two y axes should be swapped.
     *
     * @param value
     *            - true to swap the y axes.
     */
    void setYAxesSwapped(boolean value) {
        yAxesSwapped = value;
        initAxisTypes();
    }

    /**
     * Set whether the x and y axes swap orientation.
     *
     * @param value
     *            - true to swap the orientation.
     */
    void setHorizontal(boolean value) {
        horizontal = value;
        initAxisTypes();
    }

    /**
     * @internal
     *
     *           Set the axis crossing flags and the scaling flags.
     *
     * @param flags
     *            - the axis flags.
     * @param scaleflags
     *            - the scaling flags.
     */
    void setAxisFlags(int flags, int scaleflags) {
        axisFlags = flags;
        scaleFlags = scaleflags;
    }

    //
    // --------------------------------------------------------------------------------
    //
    // Plot Area placement
    //
    // --------------------------------------------------------------------------------
    //

    /**
     * @internal
     *
     *           Set the position and size of the plot area. If the layout has
     *           already been done, autoscaling is run again.
     *
     * @param x
     *            - the x coordinate of the left edge of the rectangular area.
     * @param y
     *            - the y coordinate of the top edge of the rectangular area.
     * @param width
     *            - the width of the rectangular area.
     * @param height
     *            - the height of the rectangular area.
     */
    void setBounds(int x, int y, int width, int height) {
        leftX = x;
        topY = y;
        this.width = width;
        this.height = height;

        // Once layoutDone is true, autoScale skips the scaling block and only repeats
        // placeLayersAndAxes and placeCrossAxes, so axis ranges stay as first computed.
        if (layoutDone) {
            //
            // Now the plot area dimensions has changed, we need to do autoscaling again.
            //
            autoScale();
        }
    }

    /*
     * Get the x coordinate of the left edge of the rectangular area.
     */
    public int getLeftX() {
        return leftX;
    }

    /*
     * Get the y coordinate of the top edge of the rectangular area.
     */
    public int getTopY() {
        return topY;
    }

    /*
     * Get the width of the rectangular area.
     */
    public int getWidth() {
        return width;
    }

    /*
     * Get the height of the rectangular area.
     */
    public int getHeight() {
        return height;
    }

    public int getRightX() {
        return getLeftX() + getWidth();
    }

    public int getBottomY() {
        return getTopY() + getHeight();
    }

    double valueToPixel(double val) {
        if (!horizontal) {
            // Axis 0 is measured from the left edge when not horizontal, and upward from the
            // bottom edge when horizontal. valueToPixelOnAxis uses the opposite orientation.
            return leftX + getPrimaryYAxis().valueToPosition(val);
        } else {
            return topY + height - getPrimaryYAxis().valueToPosition(val);
        }
    }

    double valueToPixelOnAxis(double x, Axis axis) {
        if (axis == null) {
            // A null axis means axis 2.
            axis = getPrimaryXAxis();
        }
        if (!horizontal) {
            return topY + height - axis.valueToPosition(x);
        } else {
            return leftX + axis.valueToPosition(x);
        }
    }

    double pixelToValue(double pixelX) {
        //
        // For simplicity use the primary y axis to calculate
        //
        Axis axis = getPrimaryYAxis();
        double min = axis.getMinValue();
        double max = axis.getMaxValue();
        return interpolate(pixelX, valueToPixel(min), valueToPixel(max), min, max,
            axis.getEffectiveScaleType() == 4);
    }

    double pixelToValueOnAxis(double pixelX, Axis axis) {
        if (axis == null) {
            axis = getPrimaryXAxis();
        }
        double min = axis.getMinValue();
        double max = axis.getMaxValue();
        return interpolate(pixelX, valueToPixelOnAxis(min, axis), valueToPixelOnAxis(max, axis), min, max,
            axis.getEffectiveScaleType() == 4);
    }

    private double interpolate(double pixelX, double pixel1, double pixel2, double value1, double value2,
        boolean logScale) {
        double intpPos = 0.5;
        // Equal end pixels give 0.5 when pixelX matches them, and NoValue otherwise. Linear
        // example: pixels 100..300 and values 0..50, so pixelX 200 gives 25. Log example: values
        // 1..100 at the midpoint give 1 × 100^0.5 = 10.
        if (pixel2 != pixel1) {
            intpPos = (pixelX - pixel1) / (pixel2 - pixel1);
        } else if (pixelX != pixel2) {
            return Chart.NoValue;
        }

        if (logScale) {
            return value1 * Math.pow(value2 / value1, intpPos);

        } else {
            return value1 + (value2 - value1) * intpPos;
        }
    }

    //
    // --------------------------------------------------------------------------------
    //
    // Colors
    //
    // --------------------------------------------------------------------------------
    //

    /**
     * Set the colors of the plot area.
     *
     * @param set
     *            selects the direction of the alternating zones
     * @param baseColor
     *            the background color
     * @param altBaseColor
     *            the alternate background color
     * @param border
     *            color around the border of the plot area
     */
    public void setAltBgColor(boolean set, int baseColor, int altBaseColor, int border) {
        // Passing set=true clears altBgEnabled, so the alternating zones follow axis 2. Passing
        // false uses axis 0.
        altBgEnabled = !set;
        bgColor = baseColor;
        altBgColor = altBaseColor;
        borderColor = border;
    }

    public void setAltBgColor(boolean set, int baseColor, int altBaseColor) {
        setAltBgColor(set, baseColor, altBaseColor, 0xffffffff);
    }

    public void setBackground(int baseColor, int altBaseColor, int border) {
        setAltBgColor(true, baseColor, altBaseColor, border);
    }

    public void setBackground(int baseColor, int altBaseColor) {
        setBackground(baseColor, altBaseColor, 0xffffffff);
    }

    public void setBackground(int baseColor) {
        // An altBaseColor of 0xffffffff makes drawBackground take the single-color path.
        setBackground(baseColor, 0xffffffff, 0xffffffff);
    }

    /**
     * Create a 4 region background using 4 colors, split at zero on both axes.
     *
     * @param transiteColor
     *            the border color of the plot area
     */
    public void set4QBgColor(int edgeColor, int centerColor, int topBottomColor, int leftRightColor,
        int transiteColor) {
        setBackground(chart.xZoneColor(0.0, chart.yZoneColor(0.0, topBottomColor, centerColor),
            chart.yZoneColor(0.0, leftRightColor, edgeColor)), 0xffffffff, transiteColor);
    }

    public void set4QBgColor(int edgeColor, int centerColor, int topBottomColor, int leftRightColor) {
        set4QBgColor(edgeColor, centerColor, topBottomColor, leftRightColor, 0xffffffff);
    }

    /**
     * Set background image.
     *
     * @param filename
     *            the image file name
     * @param alignment
     *            the alignment on the frame
     */
    public void setBackground(String filename, int alignment) {
        bgImage = filename;
        bgImageMode = alignment;
    }

    public void setBackground(String filename) {
        setBackground(filename, 5);
    }

    public void setBackground2(String filename, int alignment) {
        setBackground(filename, alignment);
    }

    public void setBackground2(String filename) {
        setBackground(filename);
    }

    /**
     * Set the grid line colors of the plot area.
     */
    public void setGridColor(int majorColor, int minorColor, int majorColorZ, int minorColorZ) {
        // Field mapping: majorColor colors the normal lines of the first grid call, majorColorZ
        // its flagged lines, minorColor the normal lines of the second call, and minorColorZ that
        // call's flagged lines.
        gridColor = majorColor;
        gridColorY = minorColor;
        gridColorX = majorColorZ;
        gridColorZ = minorColorZ;
    }

    public void setGridColor(int majorColor, int minorColor, int gridColorZ) {
        setGridColor(majorColor, minorColor, gridColorZ, 0xffffffff);
    }

    public void setGridColor(int majorColor, int minorColor) {
        setGridColor(majorColor, minorColor, 0xffffffff, 0xffffffff);
    }

    public void setGridColor(int majorColor) {
        // Unlike the constructor default, this makes the second grid set transparent, so only the
        // first set of grid lines is drawn.
        setGridColor(majorColor, 0xff000000, 0xffffffff, 0xffffffff);
    }

    /**
     * Set the grid line widths of the plot area.
     */
    public void setGridWidth(int majorWidth, int minorWidth, int majorZWidth, int minorZWidth) {
        gridWidth = majorWidth;
        gridWidthY = minorWidth;
        gridWidthX = majorZWidth;
        gridWidthZ = minorZWidth;
    }

    public void setGridWidth(int majorWidth, int minorWidth, int zWidth) {
        setGridWidth(majorWidth, minorWidth, zWidth, 0xffffffff);
    }

    public void setGridWidth(int majorWidth, int minorWidth) {
        setGridWidth(majorWidth, minorWidth, 0xffffffff, 0xffffffff);
    }

    public void setGridWidth(int width) {
        // All other widths become unset, so every grid line falls back to this width.
        setGridWidth(width, 0xffffffff, 0xffffffff, 0xffffffff);
    }

    /**
     * Set the axes to use for grid line positioning. A null argument leaves the
     * current setting unchanged.
     *
     * @param xRelatedAxis
     *            - for the x grid lines.
     * @param yRelatedAxis
     *            - for the y grid lines.
     */
    public void setGridAxis(Axis xRelatedAxis, Axis yRelatedAxis) {
        if (xRelatedAxis != null) {
            gridAxisX = xRelatedAxis;
        }
        if (yRelatedAxis != null) {
            gridAxisY = yRelatedAxis;
        }
    }

    /**
     * Set the grids be drawn before a layer.
     *
     * @param layer
     *            - The grids will be drawn before this layer. If null or not
     *            found, the grids will be drawn behind all data.
     */
    public void moveGridBefore(Layer layer) {
        if (layer != null) {
            int i = layers.indexOf(layer);
            if (i >= 0) {
                // Storing a count from the end, rather than the index, keeps the split stable when
                // addLayer inserts before it. With 4 layers and the target at 1, gridLayerIndex
                // becomes 3, so layers 1, 2 and 3 render in the isFront=false pass.
                gridLayerIndex = layers.size() - i;
                return;
            }
        }
        // With 0, no layer satisfies the back-pass test, so every layer renders in the
        // isFront=true pass.
        gridLayerIndex = 0;
    }

    public void moveGridBefore() {
        moveGridBefore(null);
    }

    //
    // --------------------------------------------------------------------------------
    //
    // Layout
    //
    // --------------------------------------------------------------------------------
    //

    void setClipMargin(int margin) {
        clipMargin = margin;
    }

    /**
     * Lay out the horizontal extent of the plot area between two x coordinates,
     * leaving room for the axes on the left and right edges.
     *
     * @param leftX
     *            - the left bound
     * @param rightX
     *            - the right bound
     * @param plotAreaWidth
     *            - the minimum width of the plot area
     */
    private void layoutWidth(int leftX, int rightX, int plotAreaWidth) {
        // An empty or inverted bound range leaves the position unchanged.
        if (leftX >= rightX) {
            return;
        }

        // Ensure the plot area width is at least 1 pixels
        plotAreaWidth = Math.max(1, plotAreaWidth);

        Axis top = getTopAxis();
        Axis bottom = getBottomAxis();
        int topWidth = top.getThickness();
        int bottomWidth = bottom.getThickness();

        // If there are not enough spaces for the plot area, it is necessary to extend
        // the bounds on both sides.
        int xReduction = plotAreaWidth - (rightX - leftX - Math.abs(layerOffsetX) - topWidth - bottomWidth);
        if (xReduction > 0) {
            int topSpace = (topWidth + bottomWidth == 0) ? xReduction / 2 : xReduction * topWidth /
                (topWidth + bottomWidth);
            int bottomSpace = xReduction - topSpace;
            leftX -= topSpace;
            rightX += bottomSpace;
        }

        // A negative depth offset adds room on the left, and a positive one on the right.
        this.leftX = leftX + topWidth + Math.max(0, -layerOffsetX);
        width = Math.max(1, rightX - bottomWidth - Math.max(0, layerOffsetX) - this.leftX);
    }

    /**
     * Lay out the vertical extent of the plot area between two y coordinates,
     * leaving room for the axes on the top and bottom edges.
     *
     * @param topY
     *            - the top bound
     * @param bottomY
     *            - the bottom bound
     * @param plotAreaHeight
     *            - the minimum height of the plot area
     */
    private void layoutHeight(int topY, int bottomY, int plotAreaHeight) {
        if (topY >= bottomY) {
            return;
        }

        // Ensure the plot area height is at least 1 pixels
        plotAreaHeight = Math.max(1, plotAreaHeight);

        Axis left = getLeftAxis();
        Axis right = getRightAxis();
        int leftWidth = left.getThickness();
        int rightWidth = right.getThickness();

        // If there are not enough spaces for the plot area, it is necessary to extend
        // the bounds on both sides.
        int yReduction = plotAreaHeight - (bottomY - topY - Math.abs(layerOffsetY) - leftWidth - rightWidth);
        if (yReduction > 0) {
            int leftSpace = (leftWidth + rightWidth == 0) ? yReduction / 2 : yReduction * leftWidth /
                (leftWidth + rightWidth);
            int rightSpace = yReduction - leftSpace;
            topY -= leftSpace;
            bottomY += rightSpace;
        }

        // A positive depth offset adds room above, and a negative one below.
        this.topY = topY + leftWidth + Math.max(0, layerOffsetY);
        height = Math.max(1, bottomY - rightWidth - Math.max(0, -layerOffsetY) - this.topY);
    }

    /**
     * Perform autoscaling and layout the dimensions of the plot area.
     */
    void layout(int x1, int y1, int x2, int y2, int leftMargin, int topMargin) {
        //
        // We do the entire layout in two steps. In the first step, we use an estimated
        // scaling/layout so that we can work out the label sizes for each axis. In the
        // second step, we do the final scaling/layout.
        //

        //
        // Step 1: do an estimated scaling/layout to get label sizes of each axis
        //
        autoScale();

        // leftMargin and topMargin are used as the minimum plot width and height. The first
        // autoScale sets layoutDone, so the second autoScale after this only re-places layers,
        // axes and crossing axes at the new bounds. The scale block does not run again.
        layoutWidth(x1, x2, leftMargin);
        layoutHeight(y1, y2, topMargin);

        //
        // Step 2: do the final scaling/layout now we know the label sizes.
        //
        autoScale();
    }

    /**
     * Add a layer to the plot area of the XYChart.
     *
     * @param layer
     *            - the Layer.
     *
     * @return the new layer added.
     */
    Layer addLayer(Layer layer) {
        // The new layer goes in just before the last gridLayerIndex layers, so the grid split
        // keeps the same layers. With 3 layers and gridLayerIndex 1, it is inserted at 2. init
        // receives count minus one, which is the layer's number in addition order and need not be
        // its list position.
        layers.add(MathUtil.clamp(0, layers.size() - gridLayerIndex, layers.size()), layer);
        addedLayers.add(layer);
        layer.init(layers.size() - 1, chart, drawArea, context);
        return layer;
    }

    /**
     * Get the layer by its position in the order added.
     *
     * @param position
     *            - position of the layer in the order added.
     *
     * @return the layer at the particular position.
     */
    Layer getAddedLayer(int position) {
        // This checks the bound against layers but reads addedLayers. The two lists are always
        // grown together in addLayer, so their sizes match.
        return position < layers.size() ? (Layer)addedLayers.get(position) : null;
    }

    /**
     * Get the layer by its position in the data layer list.
     * @param position - position of the layer, counted from the end of the list.
     * @return the layer at the particular position.
     */
    Layer getLayerFromTop(int position) {
        return (position < layers.size()) ? (Layer)layers.get(layers.size() - position - 1) : null;
    }

    /**
     * Get the number of layers in the chart.
     *
     * @return the number of layers.
     */
    int getLayerCount() {
        return layers.size();
    }

    /**
     * @internal
     *
     *           Re-initializes the colors of all layers.
     */
    void refreshLayers() {
        for (int i = 0; i < layers.size(); i++) {
            ((Layer)layers.get(i)).initColors();
        }
    }

    void autoScale() {
        placeLayersAndAxes();
        if (!layoutDone) {
            int topMargin = axisStyle == 1 ? 0 : axisStyle;
            int bottomMargin = axisStyle == 3 ? 0 : axisStyle;
            if (axisStyle != 4) {
                if ((topMargin != 3) && ((axisFlags & 1) != 0)) {
                    topMargin = 2;
                }
                if ((axisFlags & 2) != 0) {
                    bottomMargin = 2;
                }
            }

            //
            // Set up the margins of each axis before calculating the axis scale.
            //
            for (int i = 0; i < axes.size(); ++i) {
                Axis axis = getAxis(i);
                switch (axis.isHorizontalLabels() ^ horizontal ? topMargin : bottomMargin) {
                    case 1:
                    case 2:
                        axis.setScalerParams(0.05, 0.05, 0.25);
                        break;

                    case 3:
                        axis.setScalerParams(0.1, 0.1, 0);
                        break;

                    case 4:
                        axis.setScalerParams(0, 0, 0);
                        break;

                    default:
                        if (axis.isHorizontalLabels() ^ horizontal) {
                            axis.setScalerParams(0.1, 0.1, 0.8);
                        } else {
                            axis.setScalerParams(0, 0, 0);
                        }
                        break;
                }
            }

            //
            // Get the value range of the data over all layers.
            //
            double topValue = 1.69e308;
            double bottomValue = -1.69e308;
            boolean noZoom = true;

            //
            // Get the ranges for the two x axes
            //
            double xValue = -1.69e308;
            double yValue = 1.69e308;
            double yValue2 = 1.69e308;
            double xValue2 = -1.69e308;
            boolean hasXFitYAxis = false;
            boolean hasXFitYAxis2 = false;

            for (int i = 0; i < layers.size(); ++i) {
                Layer layer = (Layer)layers.get(i);

                topValue = Math.min(topValue, layer.getMinXValue());
                bottomValue = Math.max(bottomValue, layer.getMaxXValue());

                if (!layer.hasNoXRange()) {
                    noZoom = false;
                }

                // Get the range for the primary x-axis.
                if (!hasXFitYAxis) {
                    // The first layer stacked on the axis replaces whatever earlier layers
                    // contributed and stops further accumulation for that axis. Only unstacked
                    // layers before it are merged by min and max.
                    if (layer.isStackedOnAxis(getPrimaryXAxis())) {
                        hasXFitYAxis = true;
                        yValue = layer.getMinValue(getPrimaryXAxis());
                        xValue = layer.getMaxValue(getPrimaryXAxis());
                    } else {
                        yValue = Math.min(yValue, layer.getMinValue(getPrimaryXAxis()));
                        xValue = Math.max(xValue, layer.getMaxValue(getPrimaryXAxis()));
                    }
                }

                // Get the range for the secondary x-axis.
                if (!hasXFitYAxis2) {
                    if (layer.isStackedOnAxis(getSecondaryXAxis())) {
                        hasXFitYAxis2 = true;
                        yValue2 = layer.getMinValue(getSecondaryXAxis());
                        xValue2 = layer.getMaxValue(getSecondaryXAxis());
                    } else {
                        yValue2 = Math.min(yValue2, layer.getMinValue(getSecondaryXAxis()));
                        xValue2 = Math.max(xValue2, layer.getMaxValue(getSecondaryXAxis()));
                    }
                }
            }

            //
            // Make ranges symmetric about zero if the scale flags ask for it.
            //
            if (((scaleFlags & 0x10) != 0) || ((scaleFlags & 0x20) != 0)) {
                // Flag 0x10 forces both ranges symmetric about zero. Flag 0x20 does so only for a
                // range that crosses zero. Both use the largest magnitude over both ranges: with
                // data -3..5 and x range -2..4, centerX is 5, so each crossing range becomes
                // -5..5.
                double centerX = Math.max(Math.abs(Math.min(topValue, yValue)),
                    Math.abs(Math.max(bottomValue, xValue)));
                // The yValue <= xValue test leaves an empty range (still at its markers)
                // untouched.
                if ((yValue <= xValue) && ((scaleFlags & 0x10) != 0 || (yValue * xValue) < 0)) {
                    xValue = centerX;
                    yValue = -xValue;
                }
                if ((topValue <= bottomValue) && ((scaleFlags & 0x10) != 0 || (topValue * bottomValue) < 0)) {
                    bottomValue = centerX;
                    topValue = -bottomValue;
                }
            }

            if (((scaleFlags & 1) != 0) || ((scaleFlags & 2) != 0)) {
                // Flag 1 always makes the data range symmetric; flag 2 only when it crosses zero.
                // Example: -3..5 becomes -5..5.
                if ((topValue <= bottomValue) && ((scaleFlags & 1) != 0 || (topValue * bottomValue) < 0)) {
                    bottomValue = Math.max(Math.abs(topValue), Math.abs(bottomValue));
                    topValue = -bottomValue;
                }
            }

            if (((scaleFlags & 4) != 0) || ((scaleFlags & 8) != 0)) {
                // Same rule for the primary x range, with flags 4 and 8.
                if ((yValue <= xValue) && ((scaleFlags & 4) != 0 || yValue * xValue < 0)) {
                    xValue = Math.max(Math.abs(yValue), Math.abs(xValue));
                    yValue = -xValue;
                }
            }

            // Order matters. Axis 0 is scaled first because setupSecondaryAxes copies its min and
            // max into extra axes. syncTicksFromParent runs only after every axis has a range.
            setupPrimaryAxes(noZoom, topValue, bottomValue);

            //
            // Set up the primary/secondary x axis scaling
            //
            setAxisRange(getPrimaryXAxis(), hasXFitYAxis, yValue, xValue);
            setAxisRange(getSecondaryXAxis(), hasXFitYAxis2, yValue2, xValue2);

            setupSecondaryAxes(topValue, bottomValue);
            finalizeAxes();
            // This is set only after the first full scaling, so later autoScale calls skip this
            // block.
            layoutDone = true;
        }

        // Crossing placement runs on every call, since it depends on the current bounds.
        placeCrossAxes();
    }

    void refreshLayout() {
        autoScale();
        renderLayers();
    }

    /**
     * Set up the direction of the four edge axes.
     */
    private void initAxisTypes() {
        // Every direction is reset here, which undoes any change made by placeCrossAxes until the
        // next autoScale. This must run only after axes 0 to 3 exist.
        getRightAxis().setDirection(2);
        getLeftAxis().setDirection(8);
        getTopAxis().setDirection(4);
        getBottomAxis().setDirection(6);
    }

    /**
     * Prelim layer placement, update layers offset (total offset for that layer +
     * offset from that layer), and then set up the axis properties.
     */
    private void placeLayersAndAxes() {
        // init offsets
        layerOffsetX = 0;
        // Each layer is placed at the sum of the spans of the layers before it, and the totals
        // become the plot's 3D depth. Two layers with spans (5, 3) each are placed at (leftX,
        // topY) and (leftX+5, topY-3), with totals 10 and 6.
        layerOffsetY = 0;
        for (int i = 0; i < layers.size(); i++) {
            Layer layer = (Layer)layers.get(i);
            // set plot area for each layer
            layer.setLayerArea(leftX + layerOffsetX, topY - layerOffsetY, width, height, horizontal);
            // accumlate offsets
            layerOffsetX += layer.getStartSpan();
            layerOffsetY += layer.getEndSpan();
        }

        for (int i = 0; i < axes.size(); ++i) {
            // set up position and length of axes
            Axis axis = getAxis(i);
            switch (axis.getDirection()) {
                case 2:
                    axis.setPosition(leftX, topY + height);
                    break;

                case 4:
                    axis.setPosition(leftX, topY + height);
                    break;

                case 6:
                    // Axes with direction 6 or 8 sit on the back face, shifted by the full depth
                    // offset.
                    axis.setPosition(leftX + width + layerOffsetX, topY + height - layerOffsetY);
                    break;

                case 8:
                    axis.setPosition(leftX + layerOffsetX, topY - layerOffsetY);
                    break;

                default:
                    break;
            }

            // Labels along x are given the height as length, and the rest the width, matching how
            // valueToPixel measures axis 0.
            axis.setLength(axis.isHorizontalLabels() ? height : width);
        }
    }

    private void setupPrimaryAxes(boolean noZoom, double startValue, double endValue) {
        //
        // If only one of the two axes has an indentation set, copy it to the other.
        //
        if ((getPrimaryYAxis().getIndent() == -1) && (getSecondaryYAxis().getIndent() != -1)) {
            // An indent of -1 means unset. A value set on only one of axes 0 and 1 is copied to
            // the other.
            getPrimaryYAxis().setIndent(getSecondaryYAxis().getIndent() == 1);
        }
        if ((getSecondaryYAxis().getIndent() == -1) && (getPrimaryYAxis().getIndent() != -1)) {
            getSecondaryYAxis().setIndent(getPrimaryYAxis().getIndent() == 1);
        }

        int primaryYAxisType = getPrimaryYAxis().getScaleType();
        int secondaryYAxisType = getSecondaryYAxis().getScaleType();
        // Labels of axes 0 and 1 are enabled only when their scale type is not 0.
        getPrimaryYAxis().setLabelsEnabled(primaryYAxisType != 0);
        getSecondaryYAxis().setLabelsEnabled(secondaryYAxisType != 0);

        // For type 2, the data range is widened to include the axis's own min and max, and both
        // type-2 axes get the same fixed range.
        if (primaryYAxisType == 2) {
            startValue = Math.min(startValue, Math.min(getPrimaryYAxis().getMinValue(), getPrimaryYAxis().getMaxValue()));
            endValue = Math.max(endValue, Math.max(getPrimaryYAxis().getMinValue(), getPrimaryYAxis().getMaxValue()));
        }
        if (secondaryYAxisType == 2) {
            startValue = Math.min(startValue,
                Math.min(getSecondaryYAxis().getMinValue(), getSecondaryYAxis().getMaxValue()));
            endValue = Math.max(endValue, Math.max(getSecondaryYAxis().getMinValue(), getSecondaryYAxis().getMaxValue()));
        }

        if (primaryYAxisType == 2) {
            getPrimaryYAxis().setFixedRange(startValue, endValue);
        }
        if (secondaryYAxisType == 2) {
            getSecondaryYAxis().setFixedRange(startValue, endValue);
        }

        // set primary axis range
        if ((secondaryYAxisType == 0) ||
            (secondaryYAxisType == 6) ||
            (secondaryYAxisType == 7)) {
            // When axis 1 has type 0, 6 or 7, axis 0 is scaled from the data. Axis 1 then copies
            // axis 0's range unless its type is 6 or 7. The next branch is the mirror case with
            // the roles swapped.
            if ((primaryYAxisType == 0) && noZoom) {
                getPrimaryYAxis().setFixedRange(startValue, endValue);
            }

            applyAxisRange(getPrimaryYAxis(), false, startValue, endValue);

            if ((secondaryYAxisType != 6) &&
                (secondaryYAxisType != 7)) {
                getSecondaryYAxis().setLinearScale(getPrimaryYAxis().getMinValue(), getPrimaryYAxis().getMaxValue(),
                    Chart.NoValue);
            }

            applyAxisRange(getSecondaryYAxis(), false, startValue, endValue);
        } else if ((primaryYAxisType == 0) || (primaryYAxisType == 6)
            || (primaryYAxisType == 7)) {
            applyAxisRange(getSecondaryYAxis(), false, startValue, endValue);

            if ((primaryYAxisType != 6) &&
                (primaryYAxisType != 7)) {
                getPrimaryYAxis().setLinearScale(getSecondaryYAxis().getMinValue(), getSecondaryYAxis().getMaxValue(),
                    Chart.NoValue);
            }

            // This branch sends axis 0 straight to updateAutoScale, so the zero handling in
            // applyAxisRange is not applied to it.
            getPrimaryYAxis().updateAutoScale(startValue, endValue);
        } else {
            applyAxisRange(getPrimaryYAxis(), false, startValue, endValue);
            applyAxisRange(getSecondaryYAxis(), false, startValue, endValue);
        }
    }

    private void setAxisRange(Axis axis, boolean hasYFitXAxis, double yValue, double xValue) {
        if (hasYFitXAxis) {
            applyDefaultAxisScale(axis);
        }

        // Labels stay off when no layer supplied a range, because min is still above max.
        axis.setLabelsEnabled(yValue <= xValue);
        applyAxisRange(axis, true, yValue, xValue);
    }

    private void applyAxisRange(Axis axis, boolean isXAxis, double topValue, double bottomValue) {
        //
        // For a log scale, the range must not include zero. If it does, use the
        // smallest positive (or largest negative) data point as the limit.
        //
        int scaleType = axis.getScaleType();
        // This only applies to log scales whose scale type is 0 or 1. A range crossing zero keeps
        // its larger side. For example, -2..8 becomes 0..8, and the zero end is then replaced
        // below.
        if (((scaleType == 0) || (scaleType == 1)) && axis.isLog()) {
            if ((topValue < 0) && (bottomValue > 0)) {
                if (bottomValue >= -topValue) {
                    topValue = 0;
                } else {
                    bottomValue = 0;
                }
            }

            // The zero end becomes the other end divided by 10000, lowered to any smaller positive
            // layer value. For example, 0..8 gives 0.0008, unless a layer reports a smaller
            // positive value.
            if (topValue == 0) {
                topValue = bottomValue / 10000;

                // Move the topValue to the smallest positive data point
                for (int i = 0; i < layers.size(); ++i) {
                    Layer layer = (Layer)layers.get(i);
                    topValue = Math.min(topValue, (isXAxis ? layer.getPosMinValue(axis) : layer.getPosMinXValue()));
                }
            } else if (bottomValue == 0) {
                // This mirrors the negative case: -8..0 gives -0.0008, raised to any larger
                // negative layer value.
                bottomValue = topValue / 10000;

                // Move the bottomValue to the largest negative data point
                for (int i = 0; i < layers.size(); ++i) {
                    Layer layer = (Layer)layers.get(i);
                    bottomValue = Math.max(bottomValue, (isXAxis ? layer.getNegMaxValue(axis) : layer.getNegMaxXValue()));
                }
            }
        }

        axis.updateAutoScale(topValue, bottomValue);
    }

    /*
     * Use an automatic scale if the scale type is 0, and a percentage label
     * format if no label format is set.
     */
    private void applyDefaultAxisScale(Axis axis) {
        // Only scale type 0 is switched to auto scale. A percent label format is added only when
        // the axis has no first format.
        if (axis.getScaleType() == 0) {
            axis.setAutoScale(0, 0, 0);
        }

        if (MathUtil.isEmpty(axis.getFirstFormat())) {
            axis.setLabelFormat("{value}%");
        }
    }

    private void setupSecondaryAxes(double yValue, double xValue) {
        // Process the extra axes if any
        for (int i = 4; i < axes.size(); ++i) {
            Axis axis = (Axis)axes.get(i);
            // Extra axes whose label orientation differs from the chart's take x-value ranges from
            // the layers. Others follow axis 0 and get the data range passed in.
            if (horizontal ^ axis.isHorizontalLabels()) {
                // For axes measuring the x value, the scale depends on the data stacking
                // attributes.
                double minValue = Chart.NoValue;
                double maxValue = -Chart.NoValue;
                for (int j = 0; j < layers.size(); ++j) {
                    Layer layer = (Layer)layers.get(j);
                    // As with the primary x axis, the first stacked layer overrides earlier layers
                    // and ends the scan.
                    if (layer.isStackedOnAxis(axis)) {
                        applyDefaultAxisScale(axis);
                        minValue = layer.getMinValue(axis);
                        maxValue = layer.getMaxValue(axis);
                        break;
                    } else {
                        minValue = Math.min(minValue, layer.getMinValue(axis));
                        maxValue = Math.max(maxValue, layer.getMaxValue(axis));
                    }
                }

                applyAxisRange(axis, true, minValue, maxValue);
            } else {
                //
                // For the other axes, the scale is based on the axis at index 0.
                //
                if (axis.getScaleType() == 0) {
                    axis.setLinearScale(getPrimaryYAxis().getMinValue(), getPrimaryYAxis().getMaxValue(), Chart.NoValue);
                }
                if ((getPrimaryYAxis().getIndent() != -1) && (axis.getIndent() == -1)) {
                    axis.setIndent(getPrimaryYAxis().getIndent() == 1);
                }

                // yValue and xValue here are the overall data min and max computed in autoScale.
                applyAxisRange(axis, false, yValue, xValue);
            }
        }
    }

    /**
     * Call syncTicksFromParent() on all axes.
     */
    private void finalizeAxes() {
        for (int i = 0; i < axes.size(); ++i) {
            getAxis(i).syncTicksFromParent();
        }
    }

    /**
     * Place the primary axes at their crossing point if the axis flags ask for it.
     */
    private void placeCrossAxes() {
        if (axisFlags == 0) {
            return;
        }

        // Get the primary x and y axes.
        Axis xAxis = horizontal ? getPrimaryXAxis() : getPrimaryYAxis();
        Axis yAxis = horizontal ? getPrimaryYAxis() : getPrimaryXAxis();

        //
        // Get the crossing position. It is zero if zero is within the axis range,
        // otherwise the closest end of the range.
        //
        double yPos = clampToZero(yAxis.getMinValue(), yAxis.getMaxValue());
        // Crossing sits at zero when zero is in range, else at the range end nearest zero.
        double xPos = clampToZero(xAxis.getMinValue(), xAxis.getMaxValue());

        //
        // Convert the crossing position to pixel coordinates
        //
        int pixelY = (int)Math.round(horizontal ? valueToPixel(yPos) : valueToPixelOnAxis(yPos, getPrimaryXAxis()));
        int pixelX = (int)Math.round(horizontal ? valueToPixelOnAxis(xPos, getPrimaryXAxis()) : valueToPixel(xPos));

        // Bits 1 and 2 select which primary axis crosses, and their roles swap when horizontal is
        // set.
        boolean isXAxisCrossing = (axisFlags & (horizontal ? 2 : 1)) != 0;
        boolean isYAxisCrossing = (axisFlags & (horizontal ? 1 : 2)) != 0;

        if (isXAxisCrossing) {
            // A crossing axis lying on the top edge takes direction 8; anywhere else it takes
            // direction 2.
            xAxis.setDirection((pixelY == topY) ? 8 : 2);
            xAxis.setPosition(leftX, pixelY);

            //
            // Adjust the label padding to avoid overlapping the labels of other axes.
            //
            if ((pixelY == topY) || (pixelY == topY + height)) {
                // No adjustment is necessary as the crossing axis lies on the edge
                // of the plot area.
            } else {
                // Integer.MAX_VALUE means there are no neighboring labels on that side to keep
                // clear of.
                int s1 = Integer.MAX_VALUE;
                if (yAxis.hasLabels()) {
                    if (isYAxisCrossing) {
                        s1 = pixelX;
                    } else if (yAxis == getTopAxis()) {
                        s1 = leftX;
                    } else {
                        s1 = leftX + width;
                    }
                }

                int s2 = Integer.MAX_VALUE;
                if (yAxis == getTopAxis()) {
                    if (getBottomAxis().hasLabels()) {
                        s2 = leftX + width;
                    }
                } else if (getTopAxis().hasLabels()) {
                    s2 = leftX;
                }

                xAxis.setLabelPadding(s1, s2);
            }
        }

        if (isYAxisCrossing) {
            yAxis.setDirection((pixelX == leftX + width) ? 6 : 4);
            yAxis.setPosition(pixelX, topY + height);

            // Crossing on either vertical edge needs no label padding.
            if ((pixelX == leftX) || (pixelX == leftX + width)) {
                // No adjustment is necessary as the crossing axis lies on the edge
                // of the plot area.
            } else {
                int s1 = Integer.MAX_VALUE;
                if (xAxis.hasLabels()) {
                    if (isXAxisCrossing) {
                        s1 = pixelY;
                    } else if (xAxis == getRightAxis()) {
                        s1 = topY + height;
                    } else {
                        s1 = topY;
                    }
                }

                int s2 = Integer.MAX_VALUE;
                if (xAxis == getRightAxis()) {
                    if (getLeftAxis().hasLabels()) {
                        s2 = topY;
                    }
                } else if (getRightAxis().hasLabels()) {
                    s2 = topY + height;
                }

                yAxis.setLabelPadding(s1, s2);
            }
        }
    }

    private void renderLayers() {
        for (int i = 0; i < layers.size(); i++) {
            ((Layer)layers.get(i)).applyColors();
        }
    }

    //
    // --------------------------------------------------------------------------------
    // Image map support
    // --------------------------------------------------------------------------------
    //

    String buildImageMap(String title, String dateFormat, String valueFormat, int offsetX, int offsetY) {
        // No layers gives null. One layer returns that layer's map as is, possibly null. Several
        // layers join their non-null maps, which can give an empty string.
        if (layers.size() == 0) {
            return null;
        }

        if (layers.size() == 1) {
            //
            // Single layer case
            //
            return ((Layer)layers.get(0)).getHTMLImageMap(title, dateFormat, valueFormat, offsetX, offsetY);
        } else {
            //
            // Multi-Layer Image Map
            //
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < layers.size(); ++i) {
                String imageMap = ((Layer)layers.get(i)).getHTMLImageMap(title, dateFormat, valueFormat, offsetX,
                    offsetY);
                if (imageMap != null) {
                    buffer.append(imageMap);
                }
            }
            return buffer.toString();
        }
    }

    /**
     * @internal
     *
     *           Write the axes, the layers and the plot area position.
     *
     * @param out
     *            - the output
     */
    void writeXml(XmlWriter out) {
        out.key("axes").startArray();
        for (int i = 0; ; ++i) {
            Axis axis = getAxis(i);
            if (axis != null) {
                axis.writeAttributes(out);
            } else {
                break;
            }
        }
        out.endArray();

        out.key("layers").startArray();
        // Layers are written from the end of the list to the start.
        for (int i = 0; ; ++i) {
            Layer layer = getLayerFromTop(i);
            if (layer != null) {
                layer.writeTo(out);
            } else {
                break;
            }
        }
        out.endArray();

        out.key("plotarea").startObject();
        out.put("x", getLeftX()).put("y", getTopY()).put("w", getWidth()).put("h", getHeight());
        out.endObject();
    }

    /**
     * Returns zero if it lies between the two bounds. Otherwise returns the bound
     * closest to zero.
     *
     * @param val
     *            - bound1
     * @param max
     *            - bound2
     *
     * @return the clamped value.
     */
    private double clampToZero(double val, double max) {
        // Examples: (-5, 5) gives 0, (2, 10) gives 2, and (-10, -3) gives -3. The bounds may come
        // in either order.
        if (MathUtil.isBetween(val, 0, max)) {
            return 0;
        } else {
            return (val > 0) ? Math.min(val, max) : Math.max(val, max);
        }
    }

}
