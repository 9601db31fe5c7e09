/*
 * Lays out and paints one chart axis in one of three modes: a straight vertical or horizontal
 * axis, an axis rotated by an arbitrary angle, or an axis projected through a Scene3D.
 * computeAxisLayout picks the mode from the direction code and returns the pixel Bounds the axis
 * needs, measured from the absolute origin (origin plus offset). When the DrawArea argument is
 * null, the straight and projected paths only measure; when it is non-null they also draw ticks,
 * tick labels, marks and the title. Each drawn tick label is attached to its AxisLabel through
 * setStyle, and getHTMLImageMap later reads those attachments to emit area tags. Zones and mark
 * lines are painted into the plot area by separate drawZones and drawMarkLines calls, and an axis
 * with a label table is laid out as a table instead of tick labels.
 */
package RalriTia;

import java.util.Arrays;
import java.util.Vector;

class AxisPainter {

    /**
     * A value interval and fill color for a band painted by drawZones, drawZonesVertical and
     * drawRadialZones. Start and end are axis values that are converted to pixels and clamped to
     * 0..length when painted, so a zone may extend past the scale.
     */
    private static class Zone
    {
        double start;
        double end;
        int color;

        Zone(double s, double e, int c)
        {
            start = s;
            end = e;
            color = c;
        }
    }

    /**
     * Pixel interval a label occupies along the axis, compared in the clash tests. getVerticalSpan
     * and getHorizontalSpan raise end to start when needed, so spans they build are never
     * inverted.
     */
    private static class Span
    {
        int start;
        int end;

        Span(int s, int e)
        {
            start = s;
            end = e;
        }
    }

    /**
     * When true, layoutAxis skips the axis line and its line-width bounds. Tick lines are trimmed
     * at the far end instead of the axis end, and marks that are not on the axis are laid out and
     * drawn too.
     */
    boolean reversed = false;
    /**
     * Read only by hasContent, where true makes it report content even with no marks and a blank
     * title.
     */
    private boolean suppressed;

    /**
     * The absolute origin is origin plus offset on each coordinate; placeLabel, the tick lines and
     * all Bounds values are relative to that point.
     */
    private int originX = 0;
    private int originY = 0;
    private int originZ = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    private int offsetZ = 0;

    /**
     * Direction codes 4 and 6 give an axis running vertically with horizontal ticks, and 5 selects
     * the rotated mode driven by angle. Any other code gives an axis running horizontally, and 4
     * and 8 put ticks and labels on the negative side. The projected path instead uses the
     * absolute value to pick the axis vector, and the sign to pick the label side.
     */
    private int direction = 5;
    /**
     * Rotation in degrees, used only for direction 5; it is stored after reduction by
     * MathUtil.mod(…, 360).
     */
    private double angle = 0.0;

    /**
     * Both limits equal to Integer.MAX_VALUE means no fixed range, and the title then follows the
     * direction code; otherwise isLabelAtZeroSide places it. isNearLimit also compares pixel
     * positions against these two values.
     */
    private int fixedMin;
    private int fixedMax;

    private int lineWidth;
    private int lineColor;
    private int tickColor;
    private int tickAltColor;
    private int gridColor;
    private int gridAltColor;
    /**
     * gap separates tick ends from labels, spacing is the tick length (its sign picks the side),
     * halfSpacing is the length of alternate ticks, and padding separates the title from the
     * labels.
     */
    private int gap;
    private int padding;
    private int spacing;
    private int halfSpacing;

    /**
     * tickLabel is the template every tick label is copied from with copyAsTextBox, so its font,
     * color and alignment settings apply to all of them. A tickLabel font color of 0xff000000
     * skips tick labels, and the ticks drawn alongside them, entirely.
     */
    private ChartObject tickLabel;
    private TitleStyle axisTitle;
    /**
     * Raw Vectors holding Mark and Zone objects, cast back on each read and processed in insertion
     * order.
     */
    private Vector marks;
    private Vector zones;

    //
    //C o n s t r u c t o r
    //

    AxisPainter(DrawArea d)
    {
        suppressed = false;

        lineColor = Chart.LineColor;
        lineWidth = 1;

        // This Integer.MAX_VALUE pair is the no-fixed-range state that layoutLeftLabels and
        // layoutRightLabels test for.
        fixedMin = Integer.MAX_VALUE;
        fixedMax = Integer.MAX_VALUE;

        gap = 1;
        padding = 3;

        tickLabel = new ChartObject(d);
        // Alignment -1 means automatic: getAlignment and getRotatedAlignment then derive the
        // anchor from the font angle and the side.
        tickLabel.setAlignment(-1);

        marks = new Vector();
        zones = new Vector();

        spacing = 4;
        halfSpacing = 3;
        tickColor = Chart.LineColor;
        // With the alternate colors at -1, alternate ticks fall back to tickColor and gridColor in
        // drawTickOffset, drawRotatedTick and drawProjectedTick.
        tickAltColor = -1;
        gridColor = 0x01;
        gridAltColor = -1;

        axisTitle = new TitleStyle(d);
        axisTitle.setFontStyle("bold");
        axisTitle.setFontSize(8);
        // Title alignment -1 lets layoutLeftLabels and layoutRightLabels choose a position from
        // the direction code or the fixed range.
        axisTitle.setAlignment(-1);
        axisTitle.setFontAngle(0.000135792468);
    }

    void setReversed(boolean b)
    {
        reversed = b;
    }

    void setSuppressed(boolean b)
    {
        suppressed = b;
    }

    boolean hasContent()
    {
        // The layout methods return early only when this is false and there are also no ticks.
        return suppressed || 0 < marks.size() || !axisTitle.isBlank();
    }

    void setOrigin(int x, int y, int z)
    {
        originX = x;
        originY = y;
        originZ = z;
    }

    void setOffset(int x, int y)
    {
        offsetX = x;
        offsetY = y;
    }

    int getAbsoluteX()
    {
        return originX + offsetX;
    }

    int getAbsoluteY()
    {
        return originY + offsetY;
    }

    private Scene3D.Point3D getOrigin3D()
    {
        // The 3D origin adds offsetZ, which keeps its initial 0 because setOffset takes only x and
        // y.
        return new Scene3D.Point3D(getAbsoluteX(), getAbsoluteY(), originZ + offsetZ);
    }

    void setDirection(int n)
    {
        direction = n;
    }

    int getDirection()
    {
        return direction;
    }

    boolean isHorizontalDirection()
    {
        return 4 == direction || 6 == direction;
    }

    private boolean isVerticalDirection()
    {
        // Every code other than 4, 5 and 6 counts as vertical here, including values outside 1 to
        // 9.
        return ! (isHorizontalDirection() || isCenterDirection());
    }

    private boolean isCenterDirection()
    {
        return 5 == direction;
    }

    void setFixedRange(int fixedMin, int fixedMax)
    {
        this.fixedMin = fixedMin;
        this.fixedMax = fixedMax;
    }

    void setAngle(double rotation)
    {
        // Reducing the rotation modulo 360 lets layoutMarkLabel, getRotatedSpan and
        // getRotatedAlignment test angle against fixed sector bounds such as 45, 135, 225 and 315.
        this.angle = MathUtil.mod(rotation, 360);
    }

    void setColors(int lineColor, int xLabelColor, int xTitleColor, int tickColor)
    {
        // A color of -1 means inherit: the title takes the label color, and the tick takes the
        // line color.
        if (xTitleColor == -1)
            xTitleColor = xLabelColor;
        if (tickColor == -1)
            tickColor = lineColor;

        this.lineColor = lineColor;
        this.tickLabel.setFontColor(xLabelColor);
        this.axisTitle.setFontColor(xTitleColor);
        this.tickColor = tickColor;
    }

    void setLineWidth(int width)
    {
        this.lineWidth = width;
    }

    int getLineWidth()
    {
        return lineWidth;
    }

    void setSpacing(int spacing)
    {
        this.spacing = spacing;
        // Java's truncating division rounds half of an odd length away from zero in both signs.
        // For example, spacing 5 gives 6/2 = 3, spacing 4 gives 2, spacing -5 gives -6/2 = -3, and
        // spacing -4 gives -5/2 = -2.
        if (spacing >= 0)
            this.halfSpacing = (spacing + 1) / 2;
        else
            this.halfSpacing = (spacing - 1) / 2;
    }

    /**
     * Sets both lengths exactly as given, with no derivation between them.
     */
    void setSpacings(int spacing, int halfSpacing)
    {
        this.spacing = spacing;
        this.halfSpacing = halfSpacing;
    }

    void setGridColors(int gridColor, int gridAltColor)
    {
        this.gridColor = gridColor;
        this.gridAltColor = gridAltColor;
    }

    void setTickColors(int tickColor, int tickAltColor)
    {
        this.tickColor = tickColor;
        this.tickAltColor = tickAltColor;
    }

    void setGap(int gap)
    {
        this.gap = gap;
    }

    TextBox configureLabelBox(String fontStyle, double fontSize, int fontColor, double angle)
    {
        tickLabel.setFontStyle(fontStyle);
        tickLabel.setFontSize(fontSize);
        tickLabel.setFontColor(fontColor);
        tickLabel.setFontAngle(angle);
        return tickLabel;
    }

    TextBox getLabelBox()
    {
        return tickLabel;
    }

    int getLabelGap()
    {
        // a is the tick label font angle folded into 0..180, whatever its sign.
        double a = Math.abs(tickLabel.getFontAngle()) % 180.0;
        // && binds tighter than ||, so the center case qualifies only when angle is within 60
        // degrees of 0 or 180. For directions 4 and 6, or for such a center axis, font angles 75.1
        // to 104.9 need 50 pixels and other angles need 20; for example, 90 returns 50 and 0
        // returns 20. Every other axis returns 20 for 15 to 165 and 50 otherwise.
        if (isHorizontalDirection() || isCenterDirection() && (300 <= angle || 60 >= angle || 120 <= angle && 240 >= angle))
            return ((MathUtil.isBetween(75.1, a, 104.9)) ? 50 : 20);
        else
            return ((MathUtil.isBetween(15, a, 165)) ? 20 : 50);
    }

    TextBox configureTitleBox(String text, String fontStyle, double fontSize, int fontColor)
    {
        axisTitle.setText(text);
        // An empty style string falls back to bold, the same style the constructor sets.
        axisTitle.setFontStyle((MathUtil.isEmpty(fontStyle) ? "bold" : fontStyle));
        axisTitle.setFontSize(fontSize);
        axisTitle.setFontColor(fontColor);
        return axisTitle;
    }

    void setTitleAlignment(int alignment, int padding)
    {
        axisTitle.setAlignment(alignment);
        this.padding = padding;
    }

    /**
     * The Mark is created, filled and appended, then returned so the caller can set more
     * properties. Its position in marks fixes the drawing order and the index that getMark
     * accepts.
     */
    Mark addMark(DrawArea d, Axis axis, double v, int c, String l, String f, double s)
    {
        Mark mark = new Mark(d, axis);
        mark.value = v;
        mark.setMarkColor(c);
        mark.setText(l);
        mark.setFontStyle(f);
        mark.setFontSize(s);
        marks.addElement(mark);
        return mark;
    }

    Mark getMark(int index)
    {
        // Out-of-range indexes, including negative ones, return null instead of throwing.
        return ((index >= 0) && (index < marks.size())) ? (Mark)marks.get(index) : null;
    }

    void addZone(double minValue, double maxValue, int c)
    {
        // Zones are painted in insertion order, so a later zone covers an earlier one where their
        // ranges overlap.
        zones.add(new Zone(minValue, maxValue, c));
    }

    Bounds computeAxisLayout(Axis axis, DrawArea d)
    {
        // Direction 5 goes to the rotated layout, which returns null. Every other code goes to
        // layoutAxis, whose horizontalAxis flag is true for all codes except 4 and 6.
        if (isCenterDirection())
            return layoutRotatedAxis(axis, d);
        else
            return layoutAxis(axis, d, isVerticalDirection());
    }

    private void drawTickOffset(DrawArea d, int v, boolean isAlt)
    {
        // Alternate ticks use halfSpacing, and they use the alternate tick and grid colors when
        // those are not -1. The chosen grid color goes to drawTickLine's last parameter, which
        // suppresses the tick when it is zero.
        drawTickLine(d, v, isAlt ? halfSpacing : spacing,
            (isAlt && (tickAltColor != -1)) ? tickAltColor : tickColor,
            (isAlt && (gridAltColor != -1)) ? gridAltColor : gridColor);
    }

    private void drawTickLine(DrawArea d, int v, int s, int c, int lw)
    {
        // Nothing is drawn when the color equals 0xff000000 or when the length or the last
        // argument is zero.
        if ((c == 0xff000000) || (s == 0) || (lw == 0))
            return;

        // A mirror of -1 for directions 4 and 8 draws the tick on the negative side of the axis.
        int mirror = ((direction == 4) || (direction == 8)) ? -1 : 1;
        if (isHorizontalDirection())
        {
            int start = getAbsoluteX();
            // One pixel is trimmed from the axis end when not reversed, or from the far end when
            // reversed. For example, with s = 4, direction 6 gives x+1..x+4, direction 4 gives
            // x-4..x-1, and direction 6 reversed gives x..x+3.
            if (! reversed)
                start += (s > 0) ? +mirror : -mirror;
            int end = getAbsoluteX() + s * mirror;
            if (reversed)
                end -= (s > 0) ? +mirror : -mirror;
            // The tick position v is subtracted from y because pixel y grows downward while axis
            // positions grow upward.
            d.line(Math.min(start, end), getAbsoluteY() - v, Math.max(start, end), getAbsoluteY() - v, c, lw);
        }
        else
        {
            int start = getAbsoluteY();
            if (! reversed)
                start += (s > 0) ? +mirror : -mirror;
            int end = getAbsoluteY() + s * mirror;
            if (reversed)
                end -= (s > 0) ? +mirror : -mirror;
            // The same trimming applies along y for an axis running horizontally; the tick sits at
            // x+v and extends vertically.
            d.line(getAbsoluteX() + v, Math.max(start, end), getAbsoluteX() + v, Math.min(start, end), c, lw);
        }
    }

    private void drawRotatedTick(DrawArea d, double v, double sn, double cs, boolean isAlt)
    {
        drawRotatedLine(d, v, sn, cs, isAlt ? halfSpacing : spacing,
            (isAlt && (tickAltColor != -1)) ? tickAltColor : tickColor,
            (isAlt && (gridAltColor != -1)) ? gridAltColor : gridColor);
    }

    private void drawRotatedLine(DrawArea d, double v, double sn, double cs, int s, int c, int lw)
    {
        if ((c == 0xff000000) || (s == 0) || (lw == 0))
            return;
        // The rotated axis runs along (sn, -cs), so angle 0 points up, and the tick extends along
        // the perpendicular (cs, sn). For example, at angle 0 with v = 50, the tick runs from (x,
        // y-50) to (x+s, y-50).
        double tx = getAbsoluteX() + v * sn;
        double ty = getAbsoluteY() - v * cs;
        d.line(tx, ty, tx + s * cs, ty + s * sn, c, lw);
    }

    private void drawProjectedTick(Scene3D sc, DrawArea d, double v, boolean isAlt, int offset)
    {
        // The label offset lengthens both tick kinds; the alternate tick gets half the offset,
        // using integer division.
        int s = spacing + offset;
        int hs = halfSpacing + offset / 2;
        drawProjectedLine(sc, d, v, isAlt ? hs : s,
            (isAlt && (tickAltColor != -1)) ? tickAltColor : tickColor,
            (isAlt && (gridAltColor != -1)) ? gridAltColor : gridColor);
    }

    private void drawProjectedLine(Scene3D sc, DrawArea d, double v, int s, int c, int lw)
    {
        if ((c == 0xff000000) || (s == 0) || (lw == 0))
            return;

        // The tick starts v units along the 3D axis vector and extends s units along the label
        // direction. drawProjectedSegment projects both ends from the absolute 3D origin.
        Scene3D.Point3D axisVec = getAxisVector();
        Scene3D.Point3D p = axisVec.scale(v);
        Scene3D.Point3D q = getLabelDirection(sc).scale(s).addScaled(p, 1);
        drawProjectedSegment(sc, d, p, q, c, lw);
    }

    private Scene3D.Point3D getAxisVector()
    {
        // Only the absolute value matters: 1 gives x, 2 and 3 share y, and 4 gives negative z. Any
        // other code yields a zero vector, which collapses the axis to a point.
        switch (Math.abs(direction))
        {
            case 1:
                return new Scene3D.Point3D(1, 0, 0);
            case 2:
                // fall through
            case 3:
                return new Scene3D.Point3D(0, 1, 0);
            case 4:
                return new Scene3D.Point3D(0, 0, -1);
            default:
                return new Scene3D.Point3D(0, 0, 0);
        }
    }

    private Scene3D.Point3D getLabelDirection(Scene3D sc)
    {
        // For codes 1 and 4 the side depends only on whether originY is 0. For codes 2 and 3 the
        // sign of direction picks the side along x or z.
        switch (Math.abs(direction))
        {
            case 1:
                // fall through
            case 4:
                return new Scene3D.Point3D(0, (originY == 0) ? -1 : 1, 0);
            case 2:
                return new Scene3D.Point3D(-MathUtil.sign(direction), 0, 0);
            case 3:
                return new Scene3D.Point3D(0, 0, -MathUtil.sign(direction));
            default:
                return new Scene3D.Point3D(0, 0, 0);
        }
    }

    private void drawMarks(DrawArea d, Axis axis, boolean mirror, boolean horizontalLabel)
    {
        for (int i = 0; i < marks.size(); ++i)
        {
            Mark m = (Mark)marks.get(i);
            // Off-axis marks are drawn here only when reversed, which is the same condition
            // layoutAxis uses to lay them out.
            if ((m.onAxis || reversed) && m.isVisible())
            {
                // Mark ticks always use the full spacing, with the mark's own tick color and line
                // width.
                drawTickLine(d, axis.valueToPixelInt(m.value), spacing, m.tickColor, m.lineWidth);
                if (m.hasText())
                    m.drawWithWidth(d, getAlignment(m, mirror, horizontalLabel));
            }
        }
    }

    private void drawRotatedMarks(DrawArea d, Axis axis, double sn, double cs, int offset)
    {
        for (int i = 0; i < marks.size(); ++i)
        {
            Mark m = (Mark)marks.get(i);
            // Unlike drawMarks, this draws a tick for every visible mark, whether or not it is on
            // the axis.
            if (m.isVisible())
            {
                drawRotatedLine(d, axis.valueToPosition(m.value), sn, cs, spacing, m.tickColor, m.lineWidth);
                if (m.hasText())
                    m.drawWithWidth(d, getRotatedAlignment(m, offset));
            }
        }
    }

    private void drawProjectedMarks(Scene3D sc, DrawArea d, Axis axis)
    {
        for (int i = 0; i < marks.size(); ++i)
        {
            Mark m = (Mark)marks.get(i);
            // In the projected view, marks without text get no tick line.
            if (m.isVisible() && m.hasText())
            {
                drawProjectedLine(sc, d, axis.valueToPixelInt(m.value), spacing, m.tickColor, m.lineWidth);
                m.draw(d);
            }
        }
    }

    private void placeLabel(ChartObject box, int x, int y, int alignment)
    {
        // x and y are offsets from the absolute origin.
        box.setShiftAndAnchor(getAbsoluteX() + x, getAbsoluteY() + y, alignment);
    }

    private int selectByAngle(double boxAngle, int indirectAlignment,
        int normalAlignmentA, int normalAlignmentB)
    {
        // Folding into 0..180 treats opposite angles alike. For example, 45 returns
        // normalAlignmentA and 120 returns normalAlignmentB, while 0, 90 and the exact borders 15,
        // 75, 105 and 165 return indirectAlignment.
        boxAngle = MathUtil.mod(boxAngle, 180);
        if ((boxAngle > 15) && (boxAngle < 75))
            return normalAlignmentA;
        else if ((boxAngle > 105) && (boxAngle < 165))
            return normalAlignmentB;
        else
            return indirectAlignment;
    }

    private boolean isNearLimit(int v)
    {
        // The 1.001 tolerance accepts pixels within one of either limit. With both limits at
        // Integer.MAX_VALUE, only coordinates within one pixel of that value match.
        return (Math.abs((double)v - fixedMin) <= 1.001) || (Math.abs((double)v - fixedMax) <= 1.001);
    }

    private void layoutLabel(Axis axis, ChartObject box, int x, int y, boolean mirror)
    {
        // Used for vertical axes: layoutPlacedLabel passes the tick offset as x and the negated
        // axis position as y.
        int alignment = getAlignmentForSide(box, mirror, false);
        int dy = 0;
        // m is half the font height rounded up (11 gives 6). Corner anchors 1 and 3 move the label
        // down by m, and 7 and 9 move it up by m.
        int m = ((int)box.getFontHeight() + 1) / 2;
        switch (alignment)
        {
            case 1:
                // fall through
            case 3:
                dy += m;
                break;

            case 7:
                // fall through
            case 9:
                dy -= m;
                break;
        }

        // At a fixed limit, a label anchored at 4 or 6 slides by half its height: down when it
        // sits at the top end (y equal to minus the length), up otherwise.
        if (isNearLimit(y + getAbsoluteY()) && ((alignment == 4) || (alignment == 6)))
            dy += ((y == -axis.getLength()) ? box.getHeight() : - box.getHeight()) / 2;
        placeLabel(box, x, y + dy, alignment);
    }

    private void layoutLabelHorizontal(Axis axis, ChartObject box, int x, int y, boolean mirror)
    {
        // Horizontal counterpart: corner anchors 3 and 9 shift right by half the font height, and
        // 1 and 7 shift left.
        int alignment = getAlignmentForSide(box, mirror, true);
        int dx = 0;
        int m = ((int)box.getFontHeight() + 1) / 2;
        switch (alignment)
        {
            case 3:
                // fall through
            case 9:
                dx += m;
                break;

            case 1:
                // fall through
            case 7:
                dx -= m;
                break;
        }

        // At a fixed limit, a label anchored at 8 or 2 slides by half its width: left at the far
        // end (x equal to the length), right otherwise.
        if (isNearLimit(x + getAbsoluteX()) && ((alignment == 8) || (alignment == 2)))
            dx += ((x == axis.getLength()) ? - box.getWidth() : box.getWidth()) / 2;
        placeLabel(box, x + dx, y, alignment);
    }

    private void layoutPlacedLabel(Axis axis, ChartObject box, int x, int y, boolean mirror,
        boolean horizontalLabel)
    {
        // For vertical axes the coordinates are swapped: the tick offset becomes x, and the axis
        // position, negated because y grows downward, becomes y.
        if (horizontalLabel)
            layoutLabelHorizontal(axis, box, x, y, mirror);
        else
            layoutLabel(axis, box, y, -x, mirror);
    }

    private void layoutMarkLabel(Axis axis, ChartObject box, int x, int y, int offset)
    {
        // An offset of 0 centers the label on its point with anchor 5.
        if (offset == 0)
            placeLabel(box, x, y, 5);
        else
        {
            // Angles within 45 degrees of 0 (b1) or 180 (b2) are laid out like a vertical axis,
            // and the rest like a horizontal one. A positive offset and b2 each flip the side, and
            // so does the 225..315 sector in the horizontal case.
            boolean b1 = (angle >= 315) || (angle <= 45);
            boolean b2 = (angle >= 135) && (angle <= 225);
            if (b1 || b2)
            {
                layoutLabel(axis, box, x, y, (offset > 0) ^ b2);
            }
            else
            {
                // An axis pointing left (225 to 315 degrees) has its labels on the other side.
                boolean mirror = (angle > 225) && (angle < 315);
                layoutLabelHorizontal(axis, box, x, y, (offset > 0) ^ mirror);
            }
        }
    }

    private void layoutProjectedLabel(Scene3D sc, Axis axis, ChartObject box, double tk, double coord, int offset)
    {
        // d is the distance from the axis along the label direction, and q is the projected point
        // that lies tk along the axis and d out from it.
        int d = spacing + offset;
        Scene3D.Point3D q = projectPoint(sc, getLabelDirection(sc).scale(d).addScaled(getAxisVector(), tk));
        switch (Math.abs(direction))
        {
            case 1:
                // fall through
            case 4:
            {
                // sn is the magnitude of the x component of the rotated axis vector, and cs is its
                // complement. The threshold sin 80°, about 0.985, separates nearly aligned axes
                // from oblique ones.
                double sn = Math.abs(sc.rotatePoint(getAxisVector()).i);
                double cs = Math.sqrt(1 - sn * sn);
                double angleThreshold = Math.sin(Math.toRadians(80));
                // mirror picks the opposite anchors when the rotated label direction has a
                // positive j component.
                boolean mirror = sc.rotatePoint(getLabelDirection(sc)).j > 0;
                // When sn is at or above the threshold, the label uses anchor 8 or 2 and shifts
                // vertically by gap.
                if (sn >= angleThreshold)
                    box.setShiftAndAnchor((int)MathUtil.round(sc.projectX(q.i)),
                        (int)MathUtil.round(sc.projectY(q.j) + gap * ((mirror) ? -1 : 1)),
                        (mirror) ? 2 : 8);
                else if (cs >= angleThreshold)
                {
                    // When cs is at or above the threshold, the label uses anchor 1 or 3 by the
                    // sign of direction, mirrored when needed, and shifts horizontally by gap.
                    int alignment = (direction >= 0) ? 1 : 3;
                    if (mirror)
                        alignment = StringUtil.mirrorDigit(alignment);
                    box.setShiftAndAnchor((int)MathUtil.round(sc.projectX(q.i) + MathUtil.sign(direction) * gap),
                        (int)MathUtil.round(sc.projectY(q.j)), alignment);
                }
                else
                {
                    // An oblique axis blends font height and gap into the shifts. For example,
                    // with sn 0.6, cs 0.8, font height 10 and gap 1, h = round(0.4·13.5 − 0.6) = 5
                    // and w = round(6·0.48 + 0.8) = 4.
                    int h = (int)MathUtil.round((1 - sn) * 1.35 * box.getFontHeight() - gap * sn) * ((mirror) ? -1 : 1);
                    int w = (int)MathUtil.round(6 * sn * cs + gap * cs);
                    int alignment = (direction >= 0) ? 7 : 9;
                    if (mirror)
                        alignment = StringUtil.mirrorDigit(alignment);
                    box.setShiftAndAnchor((int)MathUtil.round(sc.projectX(q.i) + MathUtil.sign(direction) * w),
                        (int)MathUtil.round(sc.projectY(q.j) - h),
                        alignment);
                }
                break;
            }
            case 2:
                // fall through
            case 3:
            {
                // Codes 2 and 3 use anchor 4 or 6 by the sign of the rotated label direction's i
                // component, and place the label one gap further out.
                int alignment = (sc.rotatePoint(getLabelDirection(sc)).i >= 0) ? 4 : 6;
                int w = 0;
                int h = 0;
                Scene3D.Point3D p = projectPoint(sc, getLabelDirection(sc).scale(d + gap).addScaled(getAxisVector(), tk));
                box.setShiftAndAnchor((int)MathUtil.round(sc.projectX(p.i) + w),
                    (int)MathUtil.round(sc.projectY(p.j) + h),
                    alignment);
                break;
            }
        }
    }

    private Span getVerticalSpan(ChartObject box, boolean mirror)
    {
        // The span is the slice of the box the text occupies along the axis. Anchors 1 and 3 keep
        // the last font height of the box, 7 and 9 keep the first, and other anchors keep the
        // whole height. For example, top 100, height 30, font height 10 and anchor 1 give
        // 119..129.
        int t, b;
        switch (getAlignmentForSide(box, mirror, false))
        {
            case 1:
                // fall through
            case 3:
                b = box.getTopY() + box.getHeight() - 1;
                t = b - (int)box.getFontHeight();
                break;

            case 7:
                // fall through
            case 9:
                t = box.getTopY();
                b = t + (int)box.getFontHeight();
                break;

            default:
                t = box.getTopY();
                b = t + box.getHeight() - 1;
                break;
        }

        // end is raised to start, so a zero-height box still yields an ordered span.
        return new Span(t, (b < t) ? t : b);
    }

    private Span getHorizontalSpan(ChartObject box, boolean mirror)
    {
        int l, r;
        // Same slicing across the width: anchors 1 and 7 keep the leftmost font width, 3 and 9
        // keep the rightmost, and other anchors keep the full width.
        switch (getAlignmentForSide(box, mirror, true))
        {
            case 1:
                // fall through
            case 7:
                l = box.getLeftX();
                r = l + (int)box.getFontWidth();
                break;

            case 3:
                // fall through
            case 9:
                r = box.getLeftX() + box.getWidth() - 1;
                l = r - (int)box.getFontWidth();
                break;

            default:
                l = box.getLeftX();
                r = l + box.getWidth() - 1;
                break;
        }

        return new Span(l, (r < l) ? l : r);
    }

    private Span getRotatedSpan(ChartObject box, int offset)
    {
        // Makes the same vertical-or-horizontal choice and side as layoutMarkLabel, so the spans
        // match where the labels were placed.
        boolean b1 = (angle >= 315) || (angle <= 45);
        boolean b2 = (angle >= 135) && (angle <= 225);
        if (b1 || b2)
            return getVerticalSpan(box, (offset > 0) ^ b2);
        else
            return getHorizontalSpan(box, (offset > 0) ^ (angle > 225 && angle < 315));
    }

    private boolean isLabelAtZeroSide(Axis axis)
    {
        // When the range spans zero, this is true if the zero pixel lies at or beyond max(4/5 of
        // the length, length minus 20 for horizontal labels or 50 otherwise). For example, length
        // 200 with horizontal labels gives max(160, 180) = 180. Otherwise the side with the larger
        // magnitude wins, so -100..-10 returns true.
        double minValue = axis.getMinValue();
        double maxValue = axis.getMaxValue();
        if (minValue * maxValue < 0)
        {
            int zeroX = axis.valueToPixelInt(0);
            int threshold = Math.max(axis.getLength() * 4 / 5, axis.getLength() - (axis.isHorizontalLabels() ? 20 : 50));
            return (zeroX >= threshold);
        }
        else
            return Math.abs(minValue) >= Math.abs(maxValue);
    }

    private void layoutLeftLabels(DrawArea d, Axis axis, Bounds bounds)
    {
        int x = 0;
        int y = 0;

        // Title placement for a vertical axis; an alignment of -1 selects the position
        // automatically.
        int a = axisTitle.getAlignment();
        if (a == -1)
        {
            // Without a fixed range, the direction code itself is the position, converted by
            // rotateDigit when reversed. With a fixed range, the title goes to 2 or 8 according to
            // isLabelAtZeroSide.
            if ((fixedMin == Integer.MAX_VALUE) && (fixedMax == Integer.MAX_VALUE))
                a = reversed ? StringUtil.rotateDigit(direction) : direction;
            else
                a = (isLabelAtZeroSide(axis)) ? 2 : 8;
        }

        // Positions 2, 8 and 10 to 13 keep the title at angle 0, and every other position turns it
        // 90 degrees.
        switch (a)
        {
            case 2:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
                axisTitle.setAngle(0);
                break;
            default:
                axisTitle.setAngle(90.0);
                break;
        }

        // y is negative upward. Positions 2, 12 and 13 sit below the base by padding plus three
        // quarters of the tick font height, and 8, 10 and 11 sit the same distance above the top
        // end. For example, length 200, padding 3 and font height 8 give position 8 a y of -200 -
        // 3 - 6 = -209.
        switch (a)
        {
            case 1:
            case 3:
                y = 0;
                break;

            case 2:
            case 12:
            case 13:
                y = padding + (int)(tickLabel.getFontHeight() * 3.0 / 4.0);
                break;

            case 4:
            case 5:
            case 6:
                y = - axis.getLength() / 2;
                break;

            case 7:
            case 9:
                y = - axis.getLength();
                break;

            case 8:
            case 10:
            case 11:
                y = - axis.getLength() - padding - (int)(tickLabel.getFontHeight() * 3.0 / 4.0);
                break;
        }

        // x uses the label bounds collected so far: bounds.left minus padding for 1, 4 and 7, and
        // bounds.right plus padding for 3, 6 and 9.
        switch (a)
        {
            case 1:
            case 4:
            case 7:
                x = bounds.left - padding;
                break;

            case 2:
            case 5:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
                x = 0;
                break;

            case 3:
            case 6:
            case 9:
                x = bounds.right + padding;
                break;
        }

        // The position code becomes the title's anchor digit; for example, position 4 is anchored
        // at 6 and position 8 at 2. Codes outside 1 to 13 leave x, y and a unchanged.
        switch (a)
        {
            case 1:
            case 10:
                a = 3;
                break;
            case 2:
                a = 8;
                break;
            case 3:
            case 11:
                a = 1;
                break;
            case 4:
                a = 6;
                break;
            case 5:
                a = 5;
                break;
            case 6:
                a = 4;
                break;
            case 7:
            case 12:
                a = 9;
                break;
            case 8:
                a = 2;
                break;
            case 9:
            case 13:
                a = 7;
                break;
        }

        // With a null DrawArea only the anchor is set, which is enough for the caller to add the
        // title to the bounds afterward.
        placeLabel(axisTitle, x, y, a);
        if (d != null)
            axisTitle.drawWithWidth(d, a);
    }

    private void layoutRightLabels(DrawArea d, Axis axis, Bounds bounds)
    {
        int x = 0;
        int y = 0;

        // Horizontal-axis counterpart: automatic placement uses the direction code (converted by
        // mirrorDigit when reversed), or 1 or 3 from isLabelAtZeroSide.
        int a = axisTitle.getAlignment();
        if (a == -1)
        {
            if ((fixedMin == Integer.MAX_VALUE) && (fixedMax == Integer.MAX_VALUE))
                a = reversed ? StringUtil.mirrorDigit(direction) : direction;
            else
                a = (isLabelAtZeroSide(axis)) ? 1 : 3;
        }

        // The title of an axis running horizontally is always at angle 0.
        axisTitle.setAngle(0);

        // Positions 1 to 3 go below the collected bounds, 7 to 9 go above them, and 4 to 6 and 10
        // to 13 sit level with the axis.
        switch (a)
        {
            case 1:
            case 2:
            case 3:
                y = bounds.bottom + padding;
                break;

            case 4:
            case 5:
            case 6:
            case 10:
            case 11:
            case 12:
            case 13:
                y = 0;
                break;

            case 7:
            case 8:
            case 9:
                y = bounds.top - padding;
                break;
        }

        // Along the axis, 1 and 7 sit at the start, 2, 5 and 8 at the middle, and 3 and 9 at the
        // end. Positions 4, 10 and 12 sit padding before the start, and 6, 11 and 13 sit padding
        // past the end. For example, a = 2 with length 300, bounds.bottom 20 and padding 3 gives
        // (150, 23), anchored at 8.
        switch (a)
        {
            case 1:
            case 7:
                x = 0;
                break;

            case 2:
            case 5:
            case 8:
                x = axis.getLength() / 2;
                break;

            case 3:
            case 9:
                x = axis.getLength();
                break;

            case 4:
            case 10:
            case 12:
                x = - padding;
                break;

            case 6:
            case 11:
            case 13:
                x = axis.getLength() + padding;
                break;
        }

        switch (a)
        {
            case 1:
            case 13:
                a = 7;
                break;
            case 2:
                a = 8;
                break;
            case 3:
            case 12:
                a = 9;
                break;
            case 4:
                a = 6;
                break;
            case 5:
                a = 5;
                break;
            case 6:
                a = 4;
                break;
            case 7:
            case 11:
                a = 1;
                break;
            case 8:
                a = 2;
                break;
            case 9:
            case 10:
                a = 3;
                break;
        }

        placeLabel(axisTitle, x, y, a);
        if (d != null)
            axisTitle.drawWithWidth(d, a);
    }

    private void layoutProjectedTitle(Scene3D sc, DrawArea d, Axis axis, int offset, double sn, double cs)
    {
        // m is the title distance from the axis: the caller's offset (the label reach in
        // bounds.right) plus padding.
        int m = offset + padding;
        int a = axisTitle.getAlignment();
        int posX = 0;
        int posY = 0;
        switch (Math.abs(direction))
        {
            case 1:
                // fall through
            case 4:
            {
                int h;
                // When |sn| exceeds 1e-4, the side comes from the signs of sn and direction.
                // Otherwise it comes from the sign of cs and the rotated label direction.
                if (Math.abs(sn) > 1e-4)
                    h = m * (MathUtil.sign(direction) * ((sn <= 0) ? 1 : -1));
                else
                    h = m * (MathUtil.sign(cs) * ((sc.rotatePoint(getLabelDirection(sc)).j >= 0) ? -1 : 1));

                // (dx, dy) is h times the perpendicular to the screen axis direction (cs, sn).
                double dx = -h * sn;
                double dy = h * cs;

                // A nearly flat axis (|sn| ≤ cos 80°, about 0.174) uses anchor 8. A steep one
                // (|cs| ≤ 0.5) uses 4 or 6, with the shift made purely horizontal and of length
                // |h|. Any other axis uses 7 or 9.
                if (Math.abs(sn) <= Math.cos(Math.toRadians(80)))
                    a = 8;
                else if (Math.abs(cs) <= Math.sin(Math.toRadians(30)))
                {
                    a = (direction >= 0) ? 4 : 6;
                    dx = MathUtil.sign(dx) * Math.abs(h);
                }
                else
                    a = (direction >= 0) ? 7 : 9;

                // A negative dy flips the anchor to the opposite side.
                if (dy < 0)
                    a = StringUtil.mirrorDigit(a);

                // The title is centered on the midpoint of the projected axis ends, then shifted
                // by (dx, dy).
                Scene3D.Point3D p0 = projectPoint(sc, new Scene3D.Point3D(0, 0, 0));
                Scene3D.Point3D p1 = projectPoint(sc, getAxisVector().scale(axis.getLength()));

                posX = (int)MathUtil.round(sc.projectX((p0.i + p1.i) / 2) + dx);
                posY = (int)MathUtil.round(sc.projectY((p0.j + p1.j) / 2) + dy);
                break;
            }
            case 2:
                // fall through
            case 3:
            {
                // For codes 2 and 3, any alignment other than 4 or 6 puts a title at angle 0
                // beyond one end of the axis.
                if ((a != 4) && (a != 6))
                {
                    axisTitle.setAngle(0);
                    Scene3D.Point3D axisVec = sc.rotatePoint(getAxisVector());
                    // flip combines the y and k signs of the rotated axis. It mirrors the anchor
                    // and moves the title below the end point instead of above it.
                    boolean flip = (axisVec.j <= 0) ^ (axisVec.k < 0);
                    a = (sc.rotatePoint(getLabelDirection(sc)).i >= 0) ? 1 : 3;
                    if (flip)
                        a = StringUtil.mirrorDigit(a);

                    // The far end is used when the rotated axis has a non-negative k component,
                    // and the origin otherwise.
                    Scene3D.Point3D p1 = projectPoint(sc, getAxisVector().scale(
                        (axisVec.k >= 0) ? axis.getLength() : 0));

                    posX = (int)sc.projectX(p1.i);
                    // The vertical offset is twice the tick font height, rounded.
                    posY = (int)sc.projectY(p1.j) + (int)MathUtil.round(tickLabel.getFontHeight() * 2)
                        * (flip ? 1 : -1);
                }
                else
                {
                    // Alignments 4 and 6 turn the title 90 degrees and place it m pixels beside
                    // the origin horizontally, centered vertically on the projected axis.
                    axisTitle.setAngle(90.0);
                    a = (sc.rotatePoint(getLabelDirection(sc)).i >= 0) ? 4 : 6;

                    Scene3D.Point3D p0 = projectPoint(sc, new Scene3D.Point3D(0, 0, 0));
                    Scene3D.Point3D p1 = projectPoint(sc, getAxisVector().scale(axis.getLength()));

                    posX = (int)MathUtil.round(sc.projectX(p0.i) +
                        ((a == 4) ? +1 : -1) * m);
                    posY = (int)MathUtil.round(sc.projectY((p0.j + p1.j) / 2));
                }
                break;
            }
        }

        // With a null DrawArea only the anchor is stored. layoutProjectedAxis calls this way, and
        // drawProjectedAxisLine draws the title at that stored anchor.
        axisTitle.setShiftAndAnchor(posX, posY, a);
        if (d != null)
            axisTitle.draw(d);
    }

    void drawProjectedAxisLine(Axis axis, DrawArea d, Scene3D sc)
    {
        // Draws from the axis origin to its projected far end. The title is drawn at whatever
        // anchor the last layoutProjectedAxis call left.
        drawProjectedSegment(sc, d, new Scene3D.Point3D(0, 0, 0), getAxisVector().scale(axis.getLength()),
            lineColor, lineWidth);
        if (! axisTitle.isBlank())
            axisTitle.draw(d);
    }

    private Scene3D.Point3D projectPoint(Scene3D sc, Scene3D.Point3D p)
    {
        // Points are relative to the axis origin; the absolute 3D origin is added before the scene
        // transforms them.
        return sc.transformPoint(getOrigin3D().add(p));
    }

    private void drawProjectedSegment(Scene3D sc, DrawArea d, Scene3D.Point3D p, Scene3D.Point3D q, int c, int lw)
    {
        sc.drawLine(d, projectPoint(sc, p), projectPoint(sc, q), c, lw);
    }

    void drawZones(DrawArea d, Axis axis, int topX, int topY, int width, int depthX, int depthY)
    {
        for (int i = 0; i < zones.size(); ++i)
        {
            Zone z = (Zone)zones.elementAt(i);
            // Zone ends are clamped to 0..length. For example, with length 200, a zone mapping to
            // -30..80 covers pixels 0..80.
            int startPos = MathUtil.clamp(0, axis.valueToPixelInt(z.start), axis.getLength());
            int endPos = MathUtil.clamp(0, axis.valueToPixelInt(z.end), axis.getLength());
            // The band is painted on the back plane, shifted by the depth, with positions measured
            // upward from topY.
            d.rect(topX + depthX, topY - endPos - depthY, topX + depthX + width, topY - depthY - startPos, z.color, z.color);
            // With a nonzero depth, the side surface from the front axis to the back plane is
            // painted too.
            if ((depthX > 0) || (depthY > 0))
                d.surface(topX, topY - startPos, topX, topY - endPos, depthX, depthY, z.color, z.color);
        }
    }

    void drawZonesVertical(DrawArea d, Axis axis, int bottomX, int bottomY, int height, int depthX, int depthY)
    {
        for (int i = 0; i < zones.size(); ++i)
        {
            Zone z = (Zone)zones.elementAt(i);
            int startPos = MathUtil.clamp(0, axis.valueToPixelInt(z.start), axis.getLength());
            int endPos = MathUtil.clamp(0, axis.valueToPixelInt(z.end), axis.getLength());
            // Horizontal version: positions run rightward from bottomX, and the band spans height
            // upward on the back plane.
            d.rect(bottomX + depthX + startPos, bottomY - depthY, bottomX + depthX + endPos, bottomY - depthY - height, z.color, z.color);
            if ((depthX > 0) || (depthY > 0))
                d.surface(bottomX + startPos, bottomY, bottomX + endPos, bottomY, depthX, depthY, z.color, z.color);

        }
    }

    void drawRadialZones(DrawArea d, Axis axis, int cx, int cy, double[] layerDepthX)
    {
        for (int i = 0; i < zones.size(); ++i)
        {
            Zone z = (Zone)zones.elementAt(i);
            int startPos = MathUtil.clamp(0, axis.valueToPixelInt(z.start), axis.getLength());
            int endPos = MathUtil.clamp(0, axis.valueToPixelInt(z.end), axis.getLength());
            // RadialAxis.drawRadialBands receives the two clamped radii and the layer depths.
            RadialAxis.drawRadialBands(d, cx, cy, startPos, endPos, layerDepthX, z.color);
        }
    }

    void drawRadialMarks(DrawArea d, Axis axis, int cx, int cy, double[] layerDepthX, boolean front)
    {
        for (int i = 0; i < marks.size(); ++i)
        {
            Mark m = (Mark)marks.elementAt(i);
            // front selects which marks belong to this call, so back marks and front marks are
            // drawn by separate calls.
            if ((m.front == front) && m.isVisible())
                RadialAxis.drawRadialLines(d, cx, cy, axis.valueToPixelInt(m.value), layerDepthX,
                    m.lineColor, m.lineWidth);
        }
    }

    void drawMarkLines(DrawArea d, Axis axis, int topX, int topY, int width, int depthX, int depthY,
        boolean front, boolean allowGrid)
    {
        for (int i = 0; i < marks.size(); ++i)
        {
            Mark m = (Mark)marks.elementAt(i);
            if ((m.front == front) && m.isVisible())
            {
                // y is the mark's pixel row, measured upward from topY.
                int y = topY - axis.valueToPixelInt(m.value);
                if (m.hasLine())
                {
                    // Back marks run across the back plane, with a connector from the front axis
                    // when there is depth. Front marks without grid span width plus depth on the
                    // front row. Front marks with grid draw the front line plus a diagonal into
                    // depth from its right end.
                    if (! front)
                    {
                        d.line(topX + depthX, y - depthY, topX + depthX + width, y - depthY, m.lineColor, m.lineWidth);
                        if ((depthX > 0) || (depthY > 0))
                            d.line(topX, y, topX + depthX, y - depthY, m.lineColor, m.lineWidth);
                    }
                    else if (! allowGrid)
                        d.line(topX, y, topX + width + depthX, y, m.lineColor, m.lineWidth);
                    else
                    {
                        d.line(topX, y, topX + width, y, m.lineColor, m.lineWidth);
                        if ((depthX > 0) || (depthY > 0))
                            d.line(topX + width, y, topX + width + depthX, y - depthY, m.lineColor, m.lineWidth);
                    }
                }

                // Mark text is placed here for off-axis marks, and for every mark when the axis
                // has a label table.
                if ((! m.onAxis) || (axis.getLabelTable() != null))
                {
                    int a = m.getAlignment();

                    // On-axis marks have their anchor forced to 9 for axis direction 6, and to 7
                    // otherwise.
                    if (m.onAxis)
                    {
                        if (axis.getDirection() == 6)
                            a = 9;
                        else
                            a = 7;
                    }

                    // alignOffsetX places the text across the plot width. alignOffsetY places it
                    // within the line thickness, starting half a line width above the line row.
                    int x = topX + 1 + DrawArea.alignOffsetX(width - 1, a);
                    y += -m.lineWidth / 2 + DrawArea.alignOffsetY(m.lineWidth, a);
                    if (! front)
                    {
                        x += depthX;
                        y -= depthY;
                    }

                    // The alignment passes through mirrorDigit before anchoring; back-plane text
                    // is first shifted by the depth.
                    a = StringUtil.mirrorDigit(a);

                    m.setShiftAndAnchor(x, y, a);
                    m.drawWithWidth(d, a);
                }
            }
        }
    }

    void drawMarkLinesVertical(DrawArea d, Axis axis, int bottomX, int bottomY, int height, int depthX,
        int depthY, boolean front, boolean allowGrid)
    {
        for (int i = 0; i < marks.size(); ++i)
        {
            Mark m = (Mark)marks.elementAt(i);
            if ((m.front == front) && m.isVisible())
            {
                // x is the mark's pixel column, measured from bottomX.
                int x = bottomX + axis.valueToPixelInt(m.value);
                if (m.hasLine())
                {
                    if (! front)
                    {
                        d.line(x + depthX, bottomY - depthY, x + depthX, bottomY - depthY - height, m.lineColor, m.lineWidth);
                        if ((depthX > 0) || (depthY > 0))
                            d.line(x, bottomY, x + depthX, bottomY - depthY, m.lineColor, m.lineWidth);
                    }
                    else if (! allowGrid)
                        d.line(x, bottomY, x, bottomY - depthY - height, m.lineColor, m.lineWidth);
                    else
                    {
                        d.line(x, bottomY, x, bottomY - height, m.lineColor, m.lineWidth);
                        if ((depthX > 0) || (depthY > 0))
                            d.line(x, bottomY - height, x + depthX, bottomY - height - depthY, m.lineColor, m.lineWidth);
                    }
                }

                if ((! m.onAxis) || (axis.getLabelTable() != null))
                {
                    int a = m.getAlignment();

                    if (m.onAxis)
                    {
                        // On-axis marks use anchor 7 for axis direction 8 and 1 otherwise, and
                        // here rotateDigit converts the alignment instead of mirrorDigit.
                        if (axis.getDirection() == 8)
                            a = 7;
                        else
                            a = 1;
                    }

                    x += -m.lineWidth / 2 + DrawArea.alignOffsetX(m.lineWidth, a);
                    // Text is positioned down the plot height from its top edge and across the
                    // line thickness.
                    int y = bottomY - height + 1 + DrawArea.alignOffsetY(height - 1, a);
                    if (! front)
                    {
                        x += depthX;
                        y -= depthY;
                    }

                    a = StringUtil.rotateDigit(a);

                    m.setShiftAndAnchor(x, y, a);
                    m.drawWithWidth(d, a);
                }
            }
        }
    }

    private void drawAxisLine(DrawArea d, Axis axis, boolean isHorizontal)
    {
        // The axis line starts at the absolute origin and runs length pixels right or up.
        int x = getAbsoluteX();
        int y = getAbsoluteY();
        int l = axis.getLength();
        int w = lineWidth;

        if (isHorizontal)
            d.line(x, y, x + l, y, lineColor, w);
        else
            d.line(x, y, x, y - l, lineColor, w);
    }

    //
    // L a y o u t   l a b e l s
    //

    private void layoutLabels(DrawArea d, Axis axis, Bounds bounds, boolean horizontalAxis)
    {
        // A horizontal axis takes its title from layoutRightLabels, and a vertical one from
        // layoutLeftLabels.
        if (horizontalAxis)
            layoutRightLabels(d, axis, bounds);
        else
            layoutLeftLabels(d, axis, bounds);
    }

    private void addLabelBounds(Bounds bounds , ChartObject box)
    {
        // Both box corners are converted to origin-relative coordinates before they extend the
        // bounds.
        bounds.include(box.getLeftX() - getAbsoluteX(), box.getTopY() - getAbsoluteY());
        bounds.include(box.getLeftX() + box.getWidth() - getAbsoluteX(), box.getTopY() + box.getHeight() -
            getAbsoluteY());
    }

    private void addRotatedBounds(Bounds bounds, ChartObject box, double axisX, double axisY, double sn, double cs)
    {
        // Codes 2 and 3 force sn to 1 and cs to 0, so only the horizontal extent counts.
        if ((Math.abs(direction) == 3) || (Math.abs(direction) == 2))
        {
            sn = 1;
            cs = 0;
        }

        double x0 = box.getLeftX() - axisX;
        double y0 = box.getTopY() - axisY;
        double x1 = x0 + box.getWidth();
        double y1 = y0 + box.getHeight();
        // x·sn − y·cs is the signed distance of a point from the line through the axis start along
        // (cs, sn). The largest magnitude over the four corners is the label's reach; for example,
        // sn 1, cs 0 and a box from x 10 to 40 give 40.
        double dx = Math.max(Math.max(Math.max(Math.abs(x0 * sn - y0 * cs), Math.abs(x0 * sn - y1 * cs)), Math.abs(x1 *
            sn - y0 * cs)), Math.abs(x1 * sn - y1 * cs));

        // The reach is stored only as the right edge; layoutProjectedAxis passes bounds.right to
        // layoutProjectedTitle as the title offset.
        bounds.include((int)Math.ceil(dx), 0);
    }

    private Span getSpan(ChartObject box, boolean mirror, boolean isHorz)
    {
        return isHorz
            ? getHorizontalSpan(box, mirror)
            : getVerticalSpan(box, mirror);
    }

    private int getAlignment(ChartObject box, boolean mirror, boolean isHorz)
    {
        // An explicit alignment on the box wins; -1 falls back to the angle-and-side rule.
        return (box.getAlignment() != -1)
            ? box.getAlignment()
            : getAlignmentForSide(box, mirror, isHorz);
    }

    private int getAlignmentForSide(ChartObject box, boolean mirror, boolean isHorz)
    {
        // A horizontal axis uses 2 (or 8 when mirrored) for straight text, and 1/3 (or 9/7) for
        // slanted text. A vertical axis uses 6 (or 4), and 9/3 (or 1/7). For example, a vertical,
        // unmirrored axis with font angle 45 gets anchor 9.
        return isHorz
                   ? selectByAngle(box.getFontAngle(), mirror ? 8 : 2, mirror ? 9 : 1, mirror ? 7 : 3)
                   : selectByAngle(box.getFontAngle(), mirror ? 4 : 6, mirror ? 1 : 9, mirror ? 7 : 3);
    }

    private int getRotatedAlignment(ChartObject box, int offset)
    {
        if (box.getAlignment() != -1)
            return box.getAlignment();
        // An offset of 0 centers the label, as layoutMarkLabel does.
        if (offset == 0)
            return 5;

        boolean b1 = (angle >= 315) || (angle <= 45);
        boolean b2 = (angle >= 135) && (angle <= 225);
        if (b1 || b2)
            return getAlignment(box, (offset > 0) ^ b2, false);
        else
            return getAlignment(box, (offset > 0) ^ (angle > 225 && angle < 315), true);
    }

    //
    // L a y o u t A x i s
    //
    private Bounds layoutAxis(Axis axis, DrawArea d, boolean horizontalAxis)
    {
        // A label table replaces tick labels completely.
        if (axis.getLabelTable() != null)
            return layoutTableAxis(axis, d, horizontalAxis);

        // Bounds start with the axis segment itself, in origin-relative pixels with y negative
        // upward.
        Bounds bounds = new Bounds();
        bounds.include(0, 0);
        if (horizontalAxis)
            bounds.include(axis.getLength(), 0);
        else
            bounds.include(0, -axis.getLength());

        double[] tick = axis.getTicks();
        // With no content and no ticks, only the axis segment is measured.
        if ((! hasContent()) && ((tick == null) || (tick.length == 0)))
            return bounds;

        // Clear any previous label attachment
        for (int i = 0; i < tick.length; ++i)
            axis.getLabelAt(tick[i]).setStyle(null);

        // draw axis
        if ((d != null) && ! reversed)
            drawAxisLine(d, axis, horizontalAxis);

        // determine direction of label
        int mirror = ((direction == 4) || (direction == 8)) ? -1 : 1;
        // turnLabel is true for gap ≥ 0 on the positive side, and for gap < 0 on the mirrored
        // side. For example, mirror 1 with gap 0 gives 1 > 0, and mirror 1 with gap -1 gives -1.
        boolean turnLabel = (gap * mirror * 2 + mirror) > 0;
        int yBase = gap;
        // The tick length is added only when gap and spacing share a sign. For example, gap 1 and
        // spacing 4 in direction 4 give yBase -5, while gap 1 and spacing -3 give 1.
        if (((gap >= 0) && (spacing >= 0)) || ((gap < 0) && (spacing < 0)))
            yBase += spacing;
        yBase = yBase * mirror;

        double labelOffset = axis.getLabelOffsetScaled();
        double tickOffset = axis.getTickOffsetScaled();
        // When ticks and labels are offset differently along the axis, and the axis is not
        // reversed, labels sit at gap alone instead of at yBase.
        int yLabel = ((tickOffset != labelOffset) && ! reversed) ? gap * mirror : yBase;

        // Both tick lengths, mirrored, widen the bounds across the axis.
        int tickGap1 = Math.min(mirror * spacing, mirror * halfSpacing);
        int tickGap2 = Math.max(mirror * spacing, mirror * halfSpacing);
        bounds.include(horizontalAxis ? 0 : tickGap1, horizontalAxis ? tickGap1 : 0);
        bounds.include(horizontalAxis ? 0 : tickGap2, horizontalAxis ? tickGap2 : 0);

        for (int i = 0; i < marks.size(); ++i)
        {
            Mark m = (Mark)marks.get(i);
            // Marks are placed before tick labels, so the clash test below sees their final
            // positions.
            if ((m.onAxis || reversed) && m.isVisible() && m.hasText())
            {
                // On-axis marks are placed like tick labels, at yBase.
                if (m.onAxis)
                    layoutPlacedLabel(axis, m, axis.valueToPixelInt(m.value), yBase, turnLabel, horizontalAxis);
                else
                {
                    // Off-axis marks, reached only when reversed, are placed by their own
                    // alignment. They go beyond the outer edge by default, inside the near edge
                    // for 1/4/7 (vertical) or 7/8/9 (horizontal), and at half the line edge for
                    // the middle column or row.
                    int lineEdge = lineWidth * mirror;
                    int a = m.getAlignment();
                    if (! horizontalAxis)
                    {
                        int x = Math.max(Math.max(0, lineEdge), yBase);
                        int y = -axis.valueToPixelInt(m.value);
                        switch (a)
                        {
                            case 1:
                            case 4:
                            case 7:
                                x = Math.min(Math.min(0, lineEdge), yBase);
                                break;

                            case 2:
                            case 5:
                            case 8:
                                x = lineEdge / 2;
                                break;
                        }
                        // rotateAndMirrorDigit converts the mark's alignment into the anchor used
                        // here.
                        placeLabel(m, x, y, StringUtil.rotateAndMirrorDigit(a));
                    }
                    else
                    {
                        int x = axis.valueToPixelInt(m.value);
                        int y = Math.max(Math.max(0, lineEdge), yBase);
                        switch (a)
                        {
                            case 4:
                            case 5:
                            case 6:
                                y = lineEdge / 2;
                                break;

                            case 7:
                            case 8:
                            case 9:
                                y = Math.min(Math.min(0, lineEdge), yBase);
                                break;
                        }
                        placeLabel(m, x, y, StringUtil.rotateAndMirrorDigit(a));
                    }
                }
                addLabelBounds(bounds, m);
            }
        }

        double origin = axis.getOriginValue();

        // A tick label font color of 0xff000000 skips this whole block, ticks included.
        if (tickLabel.getFontColor() != 0xff000000)
        {
            int a = getAlignment(tickLabel, turnLabel, horizontalAxis);

            // load labels into references in case we need to remove some due to clash
            ChartObject[] labelRef = new ChartObject[tick.length];
            // These arrays are indexed like tick, and a rank of -1 marks a tick without a kept
            // label.
            Span[] labelSpan = new Span[tick.length];
            int[] labelRank = new int[tick.length];

            Arrays.fill(labelRank, -1);

            // generate labels and ticks
            for (int i = 0; i < tick.length; ++i)
            {
                double v = tick[i];
                AxisLabel axisLabel = axis.getLabelAt(v);

                // flag 2 suppresses the tick, flag 1 selects the alternate tick
                if ((d != null) && (! axisLabel.hasFlag(2)))
                {
                    // For the origin value, a tick is also drawn at v minus the offset; for
                    // example, offset 0.5 at origin 0 gives ticks at -0.5 and 0.5.
                    if (v == origin)
                        drawTickOffset(d, axis.valueToPixelInt(v - tickOffset), false);
                    // A tick is drawn only when the shifted value is inside the axis range.
                    if (axis.isInRange(v + tickOffset))
                        drawTickOffset(d, axis.valueToPixelInt(v + tickOffset), axisLabel.hasFlag(1));
                }

                // flag 4 suppresses the label
                if ((! axisLabel.hasFlag(4)) && ! MathUtil.isEmpty(axisLabel.getText()) &&
                    axis.isInRange(v + labelOffset))
                {
                    int axisPosition = axis.valueToPixelInt(v + labelOffset);
                    // A zero label with flag 8 at a fixed limit is skipped. On a horizontal axis
                    // this happens only when the label sits exactly at either end.
                    if (isNearLimit(horizontalAxis ? getAbsoluteX() + axisPosition : getAbsoluteY() - axisPosition) &&
                        (v == 0) && axisLabel.hasFlag(8) && (! horizontalAxis || (axisPosition == 0) ||
                        (axisPosition == axis.getLength())))
                        continue;    // don't print a zero label on an axis limit

                    // Each label is a fresh copy of the template, carrying the precomputed
                    // alignment a.
                    ChartObject label = (ChartObject)tickLabel.copyAsTextBox();
                    label.setAlignment(a);
                    label.setText(axisLabel.getText());
                    layoutPlacedLabel(axis, label, axisPosition, yLabel, turnLabel, horizontalAxis);

                    Span labelSpan1 = getSpan(label, turnLabel, horizontalAxis);

                    // Test if label clashes with marks
                    boolean hasClash = false;
                    for (int j = 0; j < marks.size(); ++j)
                    {
                        Mark m = (Mark)marks.get(j);
                        if (m.onAxis && m.isVisible() && m.hasText())
                        {
                            Span markSpan = getSpan(m, turnLabel, horizontalAxis);
                            // A clash needs more than one pixel of intrusion at both ends. For
                            // example, label 100..120 and mark 119..140 give 119 < 119, which is
                            // false, so there is no clash.
                            if ((markSpan.start < labelSpan1.end - 1) && (markSpan.end > labelSpan1.start + 1))
                            {
                                hasClash = true;
                                break;
                            }
                        }
                    }

                    if (! hasClash)
                    {
                        // keep label in reference set for culling later
                        labelRank[i] = axisLabel.hasFlag(8) ? axisLabel.getOrder() : Integer.MAX_VALUE;
                        // The rank is the label's order when flag 8 is set, else
                        // Integer.MAX_VALUE, which resolveCollisions handles first as its own
                        // level.
                        labelSpan[i] = labelSpan1;
                        labelRef[i] = label;
                    }
                }
            }

            // cull labels that collide with each other
            if (horizontalAxis)
                resolveCollisions(labelRank, labelSpan);

            // draw and attach labels
            for (int i = 0; i < labelRank.length; ++i)
            {
                // Kept labels count toward the bounds in both passes, but only a drawing pass
                // draws them and attaches them for getHTMLImageMap.
                if (labelRank[i] >= 0)
                {
                    ChartObject label = labelRef[i];
                    addLabelBounds(bounds, label);
                    if (d != null)
                    {
                        label.draw(d);
                        axis.getLabelAt(tick[i]).setStyle(label);
                    }
                }
            }
        }

        if (d != null)
            drawMarks(d, axis, turnLabel, horizontalAxis);

        // include the axis line width
        if (! reversed)
        {
            // The line width is split around the axis: width 3 gives 1 and 1, and width 4 gives 1
            // and 2.
            int minGap = (lineWidth - 1) / 2;
            int maxGap = lineWidth - 1 - minGap;
            if (horizontalAxis) {
                bounds.include(0, minGap);
                bounds.include(axis.getLength(), maxGap);
            } else {
                bounds.include(minGap, 0);
                bounds.include(maxGap, -axis.getLength());
            }
        }

        // The title comes last because its position reads the bounds gathered from the labels.
        if (! axisTitle.isBlank())
        {
            layoutLabels(d, axis, bounds, horizontalAxis);
            addLabelBounds(bounds, axisTitle);
        }

        return bounds;
    }

    private void resolveCollisions(int[] ranks, Span[] spans)
    {
        // Nothing to do when no label is ranked.
        if (MathUtil.allUnset(ranks))
            return;

        // determine the range of levels
        int levelLow = 99999999;
        // levelLow starts far above any ordinary order, so when every rank is Integer.MAX_VALUE
        // the level loop runs zero times.
        int levelHigh = -1;
        boolean isOnAxis = false;

        // Integer.MAX_VALUE ranks are flagged separately and kept out of the low/high range.
        for (int i = 0; i < ranks.length; ++i)
        {
            int rank = ranks[i];

            if (rank == Integer.MAX_VALUE)
                isOnAxis = true;
            else if (rank != -1)
            {
                if (rank < levelLow)
                    levelLow = rank;

                if (rank > levelHigh)
                    levelHigh = rank;
            }
        }

        // the on-axis level is processed first
        if (isOnAxis)
            resolveCollisionsAt(ranks, spans, Integer.MAX_VALUE);

        // process the axis labels in decreasing levels
        for (int level = levelHigh; level >= levelLow; --level)
            resolveCollisionsAt(ranks, spans, level);
    }

    private void resolveCollisionsAt(int[] ranks, Span[] spans, int level)
    {
        // A label at this level hides overlapping neighbors of lower or equal level on both sides,
        // or is hidden itself when a later overlapping label ranks higher. For example, ranks
        // [2,1,2] with spans 0..20, 15..35 and 30..50 become [2,-1,2] at level 2.
        for (int i = 0; i < ranks.length; ++i)
        {
            if (ranks[i] == level)
            {
                Span x = spans[i];

                // look for labels after i that collide with label i
                int j;
                for (j = i + 1; j < ranks.length; ++j)
                {
                    if (ranks[j] < 0)
                        continue;

                    Span y = spans[j];

                    // Overlap uses the same one-pixel tolerance as the mark clash test. Two
                    // Integer.MAX_VALUE labels never count as colliding, so the scan stops at such
                    // a pair.
                    if ((y.start < x.end - 1) && (y.end > x.start + 1) && ((level != Integer.MAX_VALUE) ||
                        (ranks[j] != Integer.MAX_VALUE)))
                    {
                        // An overlapping label of equal or lower rank is stepped over here and
                        // hidden below.
                        if (level < ranks[j])
                            // the colliding label has a higher level - hide label i
                            ranks[i] = -1;
                        else
                            // keep scanning; label j is hidden below
                            continue;
                    }
                    // The forward scan ends at the first visible label that does not overlap, or
                    // that outranks label i.
                    break;
                }

                if (ranks[i] == -1)
                    continue;

                // j now points at the last label stepped over; every label from there back to i+1
                // is hidden, including ones already hidden.
                --j;
                for (; j > i; --j)
                    ranks[j] = -1;

                // look for earlier labels of lower level that collide with label i
                for (j = i - 1; j >= 0; --j)
                {
                    // The backward scan passes hidden labels and visible lower-level labels that
                    // overlap, and stops at the first visible label that is not both.
                    if ((ranks[j] >= 0) && ! ((level > ranks[j]) && (spans[j].start < x.end - 1) &&
                        (spans[j].end > x.start + 1)))
                        break;
                }

                // Labels strictly between that stop point and i are hidden.
                for (++j; j < i; ++j)
                    ranks[j] = -1;
            }
        }
    }

    //
    // L a y o u t T a b l e A x i s
    //
    private Bounds layoutTableAxis(Axis axis, DrawArea d, boolean horizontalAxis)
    {
        // A measuring pass first runs axis.chart.layoutLegend.
        if (d == null)
            axis.chart.layoutLegend();

        Bounds bounds = new Bounds();
        bounds.include(0, 0);
        if (horizontalAxis)
            bounds.include(axis.getLength(), 0);
        else
            bounds.include(0, -axis.getLength());

        // draw axis
        if ((d != null) && ! reversed)
            drawAxisLine(d, axis, horizontalAxis);

        CDMLTable table = axis.getLabelTable();

        axis.getLabelOffsetScaled();
        // tickOffset shifts each column boundary from the value to the tick position.
        double tickOffset = axis.getTickOffsetScaled();

        if (horizontalAxis)
        {
            // columns keyed with "*!" hold axis values; leading columns before them are headers
            int colCount = table.getColCount();
            int dataCount = 0;
            // dataCount counts the leading columns up to the first "*!" column.
            for (; dataCount < colCount; ++dataCount)
            {
                String dataSetName = ((ChartObject)table.getColStyle(dataCount)).getText();
                if (isSkipStyle(dataSetName))
                    break;
            }

            int lastLabelPos = 0;
            // Each "*!" column's width is the pixel distance between consecutive label positions;
            // the scan stops at the first non-"*!" column after them.
            for (int i = dataCount; i < colCount; ++i)
            {
                String s = ((ChartObject)table.getColStyle(i)).getText();
                if (! isSkipStyle(s))
                    break;

                int labelPos;
                // When the offset is nonzero and negative on an unreversed axis (or positive on a
                // reversed one), the boundary comes from the next column's value, and the last
                // column runs to the full length. substring(2) drops the "*!" prefix before
                // parsing.
                if ((tickOffset != 0) && ! (axis.isReversed() ^ (tickOffset > 0)))
                {
                    String s0 = ((i < colCount - 1) ? ((ChartObject)table.getColStyle(i + 1)).getText() : null);
                    if (! isSkipStyle(s0))
                        labelPos = axis.getLength();
                    else
                        labelPos = axis.valueToPixelInt(MathUtil.toDouble(s0.substring(2)) +
                            tickOffset);
                }
                else
                    labelPos = axis.valueToPixelInt(MathUtil.toDouble(s.substring(2)) +
                        tickOffset);

                // The first width is measured from 0; for example, positions 50 and 120 give
                // widths 50 and 70.
                table.getColStyle(i).setWidth(Math.abs(labelPos - lastLabelPos));
                lastLabelPos = labelPos;
            }

            table.layout();

            // The header columns' widths are summed, and the table starts that far left of the
            // axis origin.
            int tableWidth = 0;
            for (int i = 0; i < dataCount; ++i)
                tableWidth += table.getColWidth(i);

            // placing the table
            if (direction == 2)
                table.setPos(getAbsoluteX() - tableWidth, getAbsoluteY() + (axis.getTitleSize() - 1) / 2);
            else
                table.setPos(getAbsoluteX() - tableWidth, getAbsoluteY() - axis.getTitleSize() / 2 -
                    table.getHeight());
        }
        else
        {
            // Rows follow the column logic. lastLabelPos starts at the axis length, so the first
            // value row is measured from the top end.
            int rowCount = table.getRowCount();
            int dataCount = 0;
            for (; dataCount < rowCount; ++dataCount)
            {
                String dataSetName = ((ChartObject)table.getRowStyle(dataCount)).getText();
                if (isSkipStyle(dataSetName))
                    break;
            }

            int lastLabelPos = axis.getLength();
            for (int i = dataCount; i < rowCount; ++i)
            {
                String s = ((ChartObject)table.getRowStyle(i)).getText();
                if (! isSkipStyle(s))
                    break;

                int labelPos;
                // Here the next-row rule applies for a nonzero offset that is positive on an
                // unreversed axis or negative on a reversed one, and the last row runs to 0.
                if ((tickOffset != 0) && ! (axis.isReversed() ^ (tickOffset < 0)))
                {
                    String s0 = ((i < rowCount - 1) ? ((ChartObject)table.getRowStyle(i + 1)).getText() : null);
                    if (! isSkipStyle(s0))
                        labelPos = 0;
                    else
                        labelPos = axis.valueToPixelInt(MathUtil.toDouble(s0.substring(2)) +
                            tickOffset);
                }
                else
                    labelPos = axis.valueToPixelInt(MathUtil.toDouble(s.substring(2)) +
                        tickOffset);

                table.getRowStyle(i).setHeight(Math.abs(labelPos - lastLabelPos));
                lastLabelPos = labelPos;
            }

            table.layout();

            // The header rows' heights are summed, and the table is placed that far above the top
            // end.
            int tableHeight = 0;
            for (int i = 0; i < dataCount; ++i)
                tableHeight += table.getRowHeight(i);

            // placing the table
            if (direction == 6)
                table.setPos(getAbsoluteX() + (axis.getTitleSize() - 1) / 2, getAbsoluteY() - axis.getLength() -
                    tableHeight);
            else
                table.setPos(getAbsoluteX() - axis.getTitleSize() / 2 - table.getWidth(), getAbsoluteY() -
                    axis.getLength() - tableHeight);
        }
        // The table is drawn only in a drawing pass.
        if (d != null)
            table.draw(d);

        // add table to bounds
        switch (axis.getDirection())
        {
            // The table's extent is added on the side given by the axis direction; other
            // directions add nothing.
            case 2:
                bounds.include(0, table.getHeight());
                break;
            case 4:
                bounds.include(-table.getWidth(), 0);
                break;
            case 6:
                bounds.include(table.getWidth(), 0);
                break;
            case 8:
                bounds.include(0, -table.getHeight());
                break;
        }

        // draw labels
        if (! axisTitle.isBlank())
        {
            layoutLabels(d, axis, bounds, horizontalAxis);
            addLabelBounds(bounds, axisTitle);
        }

        return bounds;
    }

    private boolean isSkipStyle(String s)
    {
        // A "*!" prefix followed by at least one more character marks a value entry: "*!12.5"
        // matches, while "*!" alone and null do not.
        return ((s != null) && (s.length() > 2) && (s.charAt(0) == '*') && (s.charAt(1) == '!'));
    }

    //
    // L a y o u t     R o t a t e d     A x i s
    //
    private Bounds layoutRotatedAxis(Axis axis, DrawArea d)
    {
        // The rotated mode only draws: a measuring call returns null immediately, and a drawing
        // call also returns null.
        if (d == null)
            return null;

        double[] tick = axis.getTicks();
        if (((tick != null) && (tick.length != 0)) || (marks.size() != 0))
        {
            // Clear any previous label attachment
            for (int i = 0; i < tick.length; ++i)
                axis.getLabelAt(tick[i]).setStyle(null);

            // draw axis
            double cs = Math.cos(Math.toRadians(angle));
            // The axis runs from the absolute origin along (sn, -cs), so 0 degrees points up and
            // 90 points right.
            double sn = Math.sin(Math.toRadians(angle));
            double tx = + axis.getLength() * sn;
            double ty = - axis.getLength() * cs;
            d.line(getAbsoluteX(), getAbsoluteY(), getAbsoluteX() + tx, getAbsoluteY() + ty, lineColor, lineWidth);

            // determine direction of label
            int yBase = gap;
            // Here spacing is added only for a strictly positive gap (layoutAxis also accepts 0),
            // and yBase is not mirrored.
            if (((gap > 0) && (spacing >= 0)) || ((gap < 0) && (spacing < 0)))
                yBase += spacing;

            // compute the offset vector
            double offsetX = yBase * cs;
            // The label offset vector is yBase times (cs, sn), perpendicular to the axis.
            double offsetY = yBase * sn;

            // draw mark labels first
            for (int i = 0; i < marks.size(); ++i)
            {
                Mark m = (Mark)marks.get(i);
                if (m.onAxis && m.isVisible() && m.hasText())
                {
                    double pos = axis.valueToPosition(m.value);
                    // Mark labels are placed first, so tick labels can be tested against them;
                    // positions are truncated to ints.
                    layoutMarkLabel(axis, m, (int)(offsetX + pos * sn), (int)(offsetY - pos * cs),
                        gap);
                }
            }

            // draw labels
            if (tickLabel.getFontColor() != 0xff000000)
            {
                for (int i = 0; i < tick.length; ++i)
                {
                    AxisLabel axisLabel = axis.getLabelAt(tick[i]);
                    double pos = axis.valueToPosition(tick[i]);

                    // Ticks are drawn inside the font color check, so 0xff000000 suppresses them
                    // along with the labels.
                    if (! axisLabel.hasFlag(2))
                        drawRotatedTick(d, pos, sn, cs, axisLabel.hasFlag(1));

                    if ((! axisLabel.hasFlag(4)) && ! MathUtil.isEmpty(axisLabel.getText()))
                    {
                        ChartObject label = (ChartObject)tickLabel.copyAsTextBox();
                        label.setText(axisLabel.getText());
                        layoutMarkLabel(axis, label, (int)(offsetX + pos * sn),
                            (int)(offsetY - pos * cs), gap);

                        // Spans use the same vertical-or-horizontal choice as the layout.
                        Span labelSpan1 = getRotatedSpan(label, gap);

                        // Test if label clashes with marks
                        boolean hasClash = false;
                        for (int j = 0; j < marks.size(); ++j)
                        {
                            Mark m = (Mark)marks.get(j);
                            if (m.onAxis && m.isVisible() && m.hasText())
                            {
                                Span markSpan = getRotatedSpan(m, gap);
                                // Here any overlap counts as a clash, with no one-pixel tolerance.
                                if ((markSpan.start < labelSpan1.end) && (markSpan.end > labelSpan1.start))
                                {
                                    hasClash = true;
                                    break;
                                }
                            }
                        }

                        if (! hasClash)
                        {
                            // The anchor is fixed only for labels that are drawn, using
                            // getRotatedAlignment.
                            label.setAlignment(getRotatedAlignment(label, gap));
                            label.draw(d);
                            axisLabel.setStyle(label);
                        }
                    }
                }
            }

            // Mark ticks and text are drawn last.
            drawRotatedMarks(d, axis, sn, cs, gap);
            return null;
        }

        return null;
    }

    //
    // P r o j e c t e d A x i s
    //
    Bounds layoutProjectedAxis(Axis axis, DrawArea d, Scene3D sc, int labelOffset)
    {
        Bounds bounds = new Bounds();

        double[] tick = axis.getTicks();
        if ((! hasContent()) && ((tick == null) || (tick.length == 0)))
            return bounds;

        // Clear any previous label attachment
        for (int i = 0; i < tick.length; ++i)
            axis.getLabelAt(tick[i]).setStyle(null);

        // Axis end points
        Scene3D.Point3D p0 = projectPoint(sc, new Scene3D.Point3D(0, 0, 0));
        // The axis end points are projected, then mapped to screen coordinates with projectX and
        // projectY.
        Scene3D.Point3D p1 = projectPoint(sc, getAxisVector().scale(axis.getLength()));
        double x0 = sc.projectX(p0.i);
        double y0 = sc.projectY(p0.j);
        bounds.include(0, 0);

        // unit vector along the projected axis
        double dx = sc.projectX(p1.i) - x0;
        double dy = sc.projectY(p1.j) - y0;
        double vecLen = Math.sqrt(dx * dx + dy * dy);
        // (cs, sn) is the unit screen direction of the axis; for example, dx 30 and dy 40 give
        // length 50, cs 0.6 and sn 0.8.
        double sn = dy / vecLen;
        double cs = dx / vecLen;

        // labelOffset lengthens the spacing used for yBase, matching the ticks that
        // drawProjectedTick draws.
        int s = spacing + labelOffset;
        int yBaseHalf = halfSpacing + labelOffset / 2;

        int mirror = ((direction == 4) || (direction == 8)) ? -1 : 1;
        boolean turnLabel = (gap * mirror * 2 + mirror) > 0;
        int yBase = gap;
        if (((gap >= 0) && (s >= 0)) || ((gap < 0) && (s < 0)))
            yBase += s;
        yBase = yBase * mirror;

        double axisLabelOffset = axis.getLabelOffsetScaled();
        double axisTickOffset = axis.getTickOffsetScaled();
        // As in layoutAxis, labels sit at gap alone when the tick and label offsets differ.
        int yLabel = ((axisTickOffset != axisLabelOffset) && ! reversed) ? gap * mirror : yBase;

        // layout the mark labels first
        for (int i = 0; i < marks.size(); ++i)
        {
            Mark m = (Mark)marks.get(i);
            if (m.isVisible() && m.hasText())
            {
                // Every visible mark with text is placed, on the axis or not, and its reach is
                // added to the bounds.
                layoutProjectedLabel(sc, axis, m, axis.valueToPixelInt(m.value), yLabel, labelOffset);
                addRotatedBounds(bounds, m, x0, y0, sn, cs);
            }
        }

        // These hold the edges of the last kept label and start at extreme values.
        int px0 = Integer.MAX_VALUE;        // left edge of the previous label
        int py0 = Integer.MAX_VALUE;        // top edge of the previous label
        int px1 = -Integer.MAX_VALUE;       // right edge of the previous label
        int py1 = -Integer.MAX_VALUE;       // bottom edge of the previous label
        double origin = axis.getOriginValue();

        if (tickLabel.getFontColor() != 0xff000000)
        {
            ChartObject label = null;
            // The anchor is computed once, with the horizontal rule, for all tick labels.
            int a = getAlignment(tickLabel, turnLabel, true);

            for (int i = 0; i < tick.length; ++i)
            {
                double v = tick[i];
                AxisLabel axisLabel = axis.getLabelAt(v);

                if ((d != null) && ! axisLabel.hasFlag(2))
                {
                    if (v == origin)
                        drawProjectedTick(sc, d, axis.valueToPosition(v - axisTickOffset), false,
                            labelOffset);
                    if (axis.isInRange(v + axisTickOffset))
                        drawProjectedTick(sc, d, axis.valueToPosition(v + axisTickOffset), axisLabel
                            .hasFlag(1), labelOffset);
                }

                if ((! axisLabel.hasFlag(4)) && ! MathUtil.isEmpty(axisLabel.getText()) &&
                    axis.isInRange(v + axisLabelOffset))
                {
                    // Positions here are fractional pixels and are passed as tk.
                    double axisPosition = axis.valueToPosition(v + axisLabelOffset);

                    // a label is reused until it is attached
                    if (label == null)
                        label = (ChartObject)tickLabel.copyAsTextBox();

                    label.setAlignment(a);
                    label.setText(axisLabel.getText());
                    layoutProjectedLabel(sc, axis, label, axisPosition, yLabel, labelOffset);

                    // Inclusive pixel rectangle of the placed label.
                    int lx0 = label.getLeftX();
                    int lx1 = lx0 + label.getWidth() - 1;
                    int ly0 = label.getTopY();
                    int ly1 = ly0 + label.getHeight() - 1;

                    // skip the label if it overlaps a mark label
                    boolean hasClash = false;
                    for (int j = 0; j < marks.size(); ++j)
                    {
                        Mark m = (Mark)marks.get(j);
                        if (m.isVisible() && m.hasText())
                        {
                            int rhsX0 = m.getLeftX();
                            int rhsX1 = rhsX0 + m.getWidth() - 1;
                            int rhsY0 = m.getTopY();
                            int rhsY1 = rhsY0 + m.getHeight() - 1;

                            // Two-dimensional overlap, with the same one-pixel tolerance on every
                            // side.
                            if ((rhsX0 < lx1 - 1) && (rhsX1 > lx0 + 1) && (rhsY0 < ly1 - 1) &&
                                (rhsY1 > ly0 + 1))
                            {
                                hasClash = true;
                                break;
                            }
                        }
                    }

                    if (! hasClash)
                    {
                        if (d != null)
                            label.draw(d);

                        px0 = lx0;
                        px1 = lx1;
                        py0 = ly0;
                        py1 = ly1;

                        // Kept labels add their reach in both passes.
                        addRotatedBounds(bounds, label, x0, y0, sn, cs);

                        // Only a drawing pass attaches the label and clears the reference, so the
                        // next tick gets a new copy; a measuring pass reuses one copy throughout.
                        if (d != null)
                        {
                            axisLabel.setStyle(label);
                            label = null;
                        }
                    }
                }
            }
        }

        // draw marks
        if (d != null)
            drawProjectedMarks(sc, d, axis);

        // layout title
        if (! axisTitle.isBlank())
            layoutProjectedTitle(sc, null, axis, bounds.right, sn, cs);

        // Bounds here hold only the origin and the perpendicular label reach in bounds.right.
        return bounds;
    }

    //
    // I m a g e   m a p
    //
    String getHTMLImageMap(Axis axis, String url, String queryFormat, String extraAttr, int xOffset, int yOffset)
    {
        // A url of "{disable}" turns the image map off by returning null.
        if ((url != null) && url.equals("{disable}"))
            return null;

        // queryFormat goes through StringUtil.replaceDefaultParam with the default
        // "value={value}&label={label}" and is then appended to the url.
        String fullUrl = StringUtil.addQueryParam(url, StringUtil.replaceDefaultParam(queryFormat, "value={value}&label={label}"));
        // A table axis maps its table cells instead of tick labels.
        if (axis.getLabelTable() != null)
            return getTableImageMap(axis, fullUrl, extraAttr, xOffset, yOffset);

        StringBuffer buffer = new StringBuffer();
        double[] tick = axis.getTicks();
        for (int i = 0; i < tick.length; ++i)
        {
            // Only labels attached by an earlier drawing layout have a style, so culled, clashing
            // or undrawn labels produce no area.
            ChartObject label = axis.getLabelAt(tick[i]).getStyle();
            // formatTemplate fills the url and the extra attributes for the tick value, with 2 and
            // 1 as its third arguments.
            if (label != null)
                StringUtil.appendAreaTag(buffer, StringUtil.buildAreaShape(label.getCorners(), xOffset, yOffset),
                    axis.formatTemplate(fullUrl, tick[i], 2), axis.formatTemplate(extraAttr, tick[i], 1));
        }
        return buffer.toString();
    }

    private String getTableImageMap(Axis axis, String url, String extraAttr, int xOffset, int yOffset)
    {
        StringBuffer buffer = new StringBuffer();
        CDMLTable table = axis.getLabelTable();
        int rowCount = table.getRowCount();
        int colCount = table.getColCount();
        // For codes other than 4 and 6, the first "*!" row is used, and every "*!" column adds the
        // cell at that row. For 4 and 6, the first "*!" column is used with every "*!" row.
        if (! isHorizontalDirection())
        {
            int row;
            for (row = 0; row < rowCount && ! isSkipStyle(((ChartObject)table.getRowStyle(row)).getText()); ++row)
            {
            }
            // Without a "*!" row, no areas are produced.
            if (row < rowCount)
            {
                for (int col = 0; col < colCount; ++col)
                {
                    String s = ((ChartObject)table.getColStyle(col)).getText();
                    if (isSkipStyle(s))
                    {
                        double v = MathUtil.toDouble(s.substring(2));
                        StringUtil.appendAreaTag(buffer, StringUtil.buildAreaShape(
                            ((ChartObject)table.getCell(col, row)).getCorners(), xOffset, yOffset),
                            axis.formatTemplate(url, v, 2), axis.formatTemplate(extraAttr, v, 1));
                    }
                }
            }
        }
        else
        {
            int col;
            for (col = 0; col < colCount && ! isSkipStyle(((ChartObject)table.getColStyle(col)).getText()); ++col)
            {
            }
            if (col < colCount)
            {
                for (int row = 0; row < rowCount; ++row)
                {
                    String s = ((ChartObject)table.getRowStyle(row)).getText();
                    if (isSkipStyle(s))
                    {
                        double v = MathUtil.toDouble(s.substring(2));
                        StringUtil.appendAreaTag(buffer, StringUtil.buildAreaShape(
                            ((ChartObject)table.getCell(col, row)).getCorners(), xOffset, yOffset),
                            axis.formatTemplate(url, v, 2), axis.formatTemplate(extraAttr, v, 1));
                    }
                }
            }
        }
        return buffer.toString();
    }

    String getAxisImageMap(Axis axis, int segments, int width, String url, String queryFormat, String extraAttr,
        int xOffset, int yOffset)
    {
        // count is at least 1, so a segment count of zero or less gives one area for the whole
        // axis.
        int count = Math.max(1, segments);
        int baseX = xOffset + getAbsoluteX();
        int baseY = yOffset + getAbsoluteY();
        if ((url != null) && url.equals("{disable}"))
            return null;

        String fullUrl = StringUtil.addQueryParam(url, StringUtil.replaceDefaultParam(queryFormat, "value={value}&label={label}"));
        double length = axis.getLength();
        // For scale type 2, values are rounded to 1/100 of a segment's share of the value range;
        // for example, 0..1000 in 4 segments gives 2.5. Other types use 0.
        double precision = (axis.getScaleType() == 2)
            ? Math.abs(axis.getMaxValue() - axis.getMinValue()) / (count * 100) : 0.0;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < count; ++i)
        {
            // Each segment is an equal slice of the pixel length, valued at its midpoint; for
            // example, length 200 in 4 segments gives 0..50 valued at 25, then 50..100 at 75.
            double start = length * i / count;
            double end = length * (i + 1) / count;
            double v = MathUtil.roundTo(axis.positionToValue((start + end) / 2.0), precision);
            // Shapes are built relative to the absolute origin plus the image offsets.
            StringUtil.appendAreaTag(buffer, StringUtil.buildAreaShape(getSegmentCoords(start, end, width), baseX, baseY),
                axis.formatTemplate(fullUrl, v, 2), axis.formatTemplate(extraAttr, v, 1));
        }
        return buffer.toString();
    }

    private int[] getSegmentCoords(double start, double end, int width)
    {
        double a = MathUtil.mod(angle, 360.0);
        // For direction 5 at an angle that is not a multiple of 90, the strip follows the rotated
        // axis; for example, start 100 at 30 degrees maps to (50, -87).
        if (isCenterDirection() && (a % 90.0 != 0.0))
        {
            double rad = Math.toRadians(a);
            double cs = Math.cos(rad);
            double sn = Math.sin(rad);
            return StringUtil.computeThickLinePoints((int)MathUtil.round(start * sn), (int)MathUtil.round(-start * cs),
                (int)MathUtil.round(end * sn), (int)MathUtil.round(-end * cs), width);
        }

        int p0 = (int)MathUtil.round(start);
        int p1 = (int)MathUtil.round(end);
        // Directions 4 and 6, and direction 5 at 0 degrees, give a strip running upward (negative
        // y).
        if (! isHorizontalDirection() && (! isCenterDirection() || (a != 0.0)))
        {
            // Codes other than 4, 5 and 6, and direction 5 at 90 degrees, run right. Direction 5
            // at 180 degrees runs down, and at 270 degrees runs left.
            if (! isVerticalDirection() && (! isCenterDirection() || (a != 90.0)))
            {
                if (a == 180.0)
                    return StringUtil.computeThickLinePoints(0, p0, 0, p1, width);
                return StringUtil.computeThickLinePoints(-p0, 0, -p1, 0, width);
            }
            return StringUtil.computeThickLinePoints(p0, 0, p1, 0, width);
        }
        return StringUtil.computeThickLinePoints(0, -p0, 0, -p1, width);
    }
}
