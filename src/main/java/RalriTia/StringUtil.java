package RalriTia;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/// <p><b>Note:</b> This class is not meant for public use.</p>
///
/// <p>This class provides string operation utilities.</p>
class StringUtil {
    /// <p>Adds a query parameter to a URL.</p>
    ///
    /// <p>If the param template has the "{queryParam}" parameter embedded, <tt>queryParam</tt> will be used to
    /// replace the "{queryParam}" parameter. Otherwise, <tt>queryParam</tt> will be appended to the
    /// template.</p>
    ///
    /// @param url the URL template
    /// @param queryParam the query parameter
    /// @return the URL with the query parameter added
    static String addQueryParam(String url, String queryParam) {
        // An empty template yields "" even when queryParam is given, so a bare query string is
        // never produced.
        if (MathUtil.isEmpty(url)) return "";

        // A "{queryParam}" placeholder takes precedence: queryParam is substituted there (null
        // becomes empty) and nothing is appended.
        if (url.indexOf("{queryParam}") != -1) {
            if (queryParam != null) queryParam = queryParam.replace('&', '\u001e');
            // Replace the {queryParam} parameter.
            return replaceAllOccurrences(url, "{queryParam}", queryParam);
        } else if ((!MathUtil.isEmpty(queryParam)) && (!queryParam.equals(" "))) {
            // A lone space counts as no parameter. The separator is '&' if the URL already has a
            // query and '?' otherwise, and is left out when queryParam starts with one; e.g.
            // "a.php?x=1" plus "y=2" gives "a.php?x=1&y=2".
            StringBuffer newUrl = new StringBuffer(url);
            char c = queryParam.charAt(0);
            if ((c != '?') && (c != '&'))
                newUrl.append(((url.indexOf('?') != -1) ? '&' : '?'));
            newUrl.append(queryParam);
            return newUrl.toString();
        } else
            return url;
    }

    /// <p>Replaces the "{default}" parameter in the URL with the <tt>defaultMacro</tt>.
    ///
    /// @param url the URL template
    /// @param defaultMacro the default image map area URL
    /// @return the URL with the "{default}" parameter replaced with the <tt>defaultMacro</tt>.
    static String replaceDefaultParam(String url, String defaultMacro) {
        // Unlike addQueryParam, an empty template yields defaultMacro itself, so the default URL
        // is used whole.
        if (MathUtil.isEmpty(url)) return defaultMacro;

        return replaceAllOccurrences(url, "{default}", defaultMacro);
    }

    /// <p>Replaces all occurrence of 'toBeReplaced' in 'template' with 'replaceWith'.
    ///
    /// @param template a string that may contain some parameters.
    /// @param toBeReplaced the string to be replaced with another
    /// @param replaceWith the string to replace toBeReplaced. If it is null, it will be
    /// assume to be an empty string.
    ///
    /// @return the result String with all occurrences of toBeReplaced replaced by replaceWith.
    static String replaceAllOccurrences(String template, String toBeReplaced, String replaceWith) {
        // A null template is returned as is; a null replacement acts as an empty string.
        if (template == null) return template;

        if (replaceWith == null) replaceWith = "";

        int offset = 0;
        while ((offset < template.length()) &&
               ((offset = template.indexOf(toBeReplaced, offset)) != -1)) {
            template = new StringBuffer(template).replace(offset, offset + toBeReplaced.length(),
                replaceWith).toString();
            // Scanning resumes after the inserted text, so a replacement that contains the token
            // is not rescanned; replacing "{d}" with "{d}{d}" in "{d}" gives "{d}{d}" and stops.
            offset = offset + replaceWith.length();
        }

        return template;
    }

    /// <p>Compute the array of (x, y) coordinates for an arc.</p>
    ///
    /// <p>The arc runs from <tt>angleStart</tt> to <tt>angleEnd</tt>. If both inner radii are
    /// positive, the shape is an annular sector; otherwise the shape is closed at the origin.</p>
    ///
    /// @param outerRadiusX X axis radius of the outer side of the arc.
    /// @param outerRadiusY Y axis radius of the outer side of the arc.
    /// @param innerRadiusX X axis radius of the inner side of the arc
    /// @param innerRadiusY Y axis radius of the inner side of the arc
    /// @param angleStart start angle of the arc.
    /// @param angleEnd end angle of the arc.
    ///
    /// @return an array of (x, y) coordinates for the arc.
    static int[] computeArcPoints(double outerRadiusX, double outerRadiusY, double innerRadiusX, double innerRadiusY, 
        double angleStart, double angleEnd) {
        // Angles are in radians, with 0 giving (0, -r) and PI / 2 giving (r, 0), so points run
        // clockwise when y grows downwards. A zero-length arc returns null.
        double interval = Math.PI / 6;														//30 degrees
        // A 30 degree chord sags to cos(15 degrees), about 0.966 of the radius, at its middle;
        // scaling the radii by 1.035, about 1 / 0.966, moves the vertices out so the chords
        // straddle the true arc.
        double expandFactor = 1.035;

        // Expand the radii by this factor for best-fit line
        outerRadiusX *= expandFactor;
        outerRadiusY *= expandFactor;

        // Expand the radii by this factor for best-fit line
        innerRadiusX *= expandFactor;
        innerRadiusY *= expandFactor;

        // Assume positive angles
        if (angleEnd < angleStart) {
            // Only one full turn is added, so an end below the start is read as the arc wrapping
            // once past 2 * PI.
            angleEnd += 2 * Math.PI;
        }

        if (angleStart == angleEnd)
            return null;

        // Number of 30 degree steps, with a small tolerance so that rounding does not add an
        // almost zero-length last step.
        int steps = (int) Math.max(1, Math.ceil((angleEnd - angleStart) / interval - 0.05));

        // The polygon is made up of the outer arc points and the inner arc points. If the inner
        // radiuses are zero, there are no inner arc points.
        int isAnnularSector = ((innerRadiusX > 0) && (innerRadiusY > 0)) ? 1 : 0;

        // Outer points fill the array from index 0 upwards and inner points from the end
        // downwards, so the result is one closed polygon. A 90 degree arc has steps = 3 and 4
        // points per side: 16 ints for an annular sector, or 8 + 2 for a pie whose last pair is
        // the origin.
        int ret[] = new int[(steps + 1) * 2 * (1 + isAnnularSector) + 2 * (1 - isAnnularSector)];
        if (1 - isAnnularSector != 0) {
            ret[ret.length - 2] = 0;
            ret[ret.length - 1] = 0;
        }

        // Points are 30 degrees apart from angleStart and only the last may be clamped to
        // angleEnd; because of the 0.05 tolerance, a 91 degree arc gets 3 steps and ends at 90
        // degrees.
        for (int i = 0; i <= steps; ++i) {
            double a = angleStart + i * interval;
            if (a > angleEnd)
                a = angleEnd;

            double sina = Math.sin(a);
            double cosa = Math.cos(a);
            ret[i * 2] = (int) Math.round(outerRadiusX * sina);
            ret[i * 2 + 1] = -(int) Math.round(outerRadiusY * cosa);
            if ((innerRadiusX > 0) && (innerRadiusY > 0)) {
                // Inner point i sits in the slot mirroring outer point i from the end, so the
                // inner arc is walked from angleEnd back to angleStart.
                ret[ret.length - 2 - i * 2] = (int) Math.round(innerRadiusX * sina);
                ret[ret.length - 1 - i * 2] = -(int) Math.round(innerRadiusY * cosa);
            }
        }

        return ret;
    }

    /// <p>Compute the array of (x, y) coordinates for a thick line.</p>
    ///
    /// @param startX the x-coordinate of the start of the line.
    /// @param startY the y-coordinate of the start of the line.
    /// @param endX the x-coordinate of the end of the line.
    /// @param endY the y-coordinate of the end of the line.
    /// @param lineWidth thickness of the line.
    ///
    /// @return an array of (x, y) coordinates for the line. If it is a line along the axis, the
    /// array will contain only 4 elements. Otherwise, the array will contain 8 elements.
    static int[] computeThickLinePoints(int startX, int startY, int endX, int endY, int lineWidth) {

        // A non-positive width gives no shape, returned as null.
        if (lineWidth <= 0)
            return null;

        // An axis-aligned line returns two opposite rectangle corners, not four points. A
        // zero-length line is widened in both directions into a square.
        if ((startX == endX) || (startY == endY)) {
            // The line is horizontal or vertical - so it is simple to compute the corner
            // coordinates.

            int hWidth = lineWidth / 2;
            // An odd width puts the extra pixel on the end side: width 5 gives -2 and +3.
            int hWidth2 = lineWidth - hWidth;
            if (startX == endX) {
                // Vertical line
                startX -= hWidth;
                endX += hWidth2;
            }
            if (startY == endY) {
                // Horizontal line
                startY -= hWidth;
                endY += hWidth2;
            }
            return new int[] { startX, startY, endX, endY };
        }

        // For sloped line, the thick line is a quadrilateral. (x1, y1) (x2, y2) (x3, y3) (x4, y4)
        // are the quadrilateral corners.

        double deltaX = endX - startX;
        double deltaY = endY - startY;

        // Compute the offset perpendicular to the line with a length of the line width.

        double b = lineWidth / Math.sqrt(deltaX * deltaX + deltaY * deltaY);

        // (bx, by) is the normal (-deltaY, deltaX) scaled to length lineWidth. Half of it is added
        // back so the quadrilateral is centred on the line. E.g. (0,0)-(3,4) with width 5 gives b
        // = 1, (bx, by) = (-4, 3), (dx, dy) = (-2, 1) and the corners (-2,1), (2,-2), (5,2),
        // (1,5).
        int bx = (int) MathUtil.round(-deltaY * b);
        int by = (int) MathUtil.round(deltaX * b);
        // Integer halving truncates toward zero, so with odd components the band is off centre by
        // up to one pixel.
        int dx = bx / 2;
        int dy = by / 2;

        return new int[] { startX + dx, startY + dy, startX - bx + dx, startY - by + dy, endX - bx + dx,
            endY - by + dy, endX + dx, endY + dy };
    }

    /// <p>Swaps the (x, y) into (y, x) in an array of coordinates.</p>
    ///
    /// @param points the array of (x, y) coordinates to be swapped.
    ///
    /// @return the array of swapped (y, x) coordinates.
    static int[] swapCoordinatePairs(int[] points) {
        // Pairs are swapped in place and the same array is returned, so anyone holding it sees the
        // change. Null is passed through.
        if (points != null)
            for (int i = 0; i < points.length; i += 2) {
                int temp = points[i];
                points[i] = points[i + 1];
                points[i + 1] = temp;
            }
        return points;
    }

    /// <p>Simplify a polyline path using Douglas-Peucker algorithm.</p>
    static void simplifyPath(double[] x, double[] y, int start, int end, double epsilon) {
        // A range with no interior point needs no work, and a non-positive epsilon turns
        // simplification off. Dropped points are not removed but marked by setting y to the gap
        // value NoValue. start and end themselves are never marked.
        if ((end < start + 2) || (epsilon <= 0))
            return;

        // find the point with the maximum distance to the (start, end) line.
        int maxDistIndex = 0;
        int maxLineDistIndex = 0;
        double maxDistSqr = 0;
        double maxLineDistSqr = 0;

        double startX = x[start];
        double startY = y[start];
        double dx = x[end] - startX;
        double dy = y[end] - startY;

        // If start and end coincide this is 0, every dot product is 0, and all points are measured
        // by their distance to start.
        double squareDeltaDistance = dx * dx + dy * dy;

        for (int i = start + 1; i < end; ++i) {
            // Handle gap points
            if (y[i] == Chart.NoValue)
                continue;

            double dx0 = x[i] - startX;
            double dy0 = y[i] - startY;

            // Compute the dot product of (dx, dy) and (dx0, dy0) to see if the projection is on the
            // line segment.
            double dotProduct = dx * dx0 + dy * dy0;

            if (dotProduct <= 0) {
                // Projection is behind the start of the line segment, so use distance to the start
                // as the distance.
                double distanceSqr = dx0 * dx0 + dy0 * dy0;
                if (distanceSqr > maxDistSqr) {
                    maxDistSqr = distanceSqr;
                    maxDistIndex = i;
                }
            } else if (dotProduct > squareDeltaDistance) {
                // Projection is past the end of the line segment, so use distance to the end as
                // the distance.
                double dx1 = dx0 - dx;
                double dy1 = dy0 - dy;
                double distanceSqr = dx1 * dx1 + dy1 * dy1;
                if (distanceSqr > maxDistSqr) {
                    maxDistSqr = distanceSqr;
                    maxDistIndex = i;
                }
            } else {
                // Projection is on the line segment - use distance from the line as the distance
                double lineDist = Math.abs(dx * dy0 - dy * dx0);
                if (lineDist > maxLineDistSqr) {
                    maxLineDistIndex = i;
                    maxLineDistSqr = lineDist;
                }
            }
        }
        // Until here this holds the largest |cross product|, which is the distance from the line
        // times the segment length. Squared, it is distance squared times squareDeltaDistance, so
        // no division or square root is needed.
        maxLineDistSqr = maxLineDistSqr * maxLineDistSqr;

        boolean keepMiddlePoint;
        // maxDistSqr is multiplied by squareDeltaDistance to compare on the same scale, and the
        // epsilon limit for the line distance is scaled the same way.
        if (maxDistSqr * squareDeltaDistance < maxLineDistSqr) {
            maxDistSqr = maxLineDistSqr;
            maxDistIndex = maxLineDistIndex;
            keepMiddlePoint = maxDistSqr > epsilon * epsilon * squareDeltaDistance;
        } else
            keepMiddlePoint = maxDistSqr > epsilon * epsilon;

        if (!keepMiddlePoint) {
            // Distances of all points are less than the threshold, so the points in-between
            // can be eliminated.
            for (int j = start + 1; j < end; ++j)
                y[j] = Chart.NoValue;
        } else {
            simplifyPath(x, y, start, maxDistIndex, epsilon);
            // The split point ends both halves, so it is always kept.
            simplifyPath(x, y, maxDistIndex, end, epsilon);
        }
    }

    /// <p>Remove all gap points in the range [start, end].</p>
    static int removeGapPoints(double[] x, double[] y, int start, int end) {
        // Packs the remaining points to the front in order, dropping every gap in the range,
        // including ones that were there before simplification. Returns start plus the number
        // kept, i.e. the exclusive end of the kept points. Entries from there up to end are left
        // unchanged.
        int dest = start;
        for (int src = start; src <= end; ++src)
            if (y[src] != Chart.NoValue) {
                x[dest] = x[src];
                y[dest] = y[src];
                ++dest;
            }
        return dest;
    }

    /// <p>Tests whether an area contains some non-zero coordinate.</p>
    private static boolean hasNonZeroCoords(int[] coor) {
        // Null, fewer than 3 entries, or all zeros means there is no area and no tag is written.
        if ((coor != null) && (3 <= coor.length)) {
            int i;
            for (i = 0; (i < coor.length) && (coor[i] == 0); ++i) {
                // Empty loop body
            }
            return i != coor.length;
        } else
            return false;
    }

    /// <p>Builds the "shape" and "coords" attributes in a HTML image map area.</p>
    ///
    /// @param ret the string buffer to receive the result
    /// @param coor the coordinates of the area in a 1D array of the form [x0, y0, x1, y1, ...].
    /// @param xOffset the x offset of the chart image in the display.
    /// @param yOffset the y offset of the chart image in the display.
    ///
    /// @return true if the area is valid and the "shape" and "coords" attributes will be generated,
    /// false if the area is zero-sized. When it is false, the returned string buffer will be
    /// unchanged.
    static boolean appendAreaShape(StringBuffer ret, int[] coor, int xOffset, int yOffset)
    {
        if (hasNonZeroCoords(coor))
        {

            // The length selects the shape. 3 is a circle of centre x, centre y and radius, where
            // the radius gets no offset. 4 is a rectangle written as left, top, right, bottom
            // whatever the corner order. Anything longer is a polygon of x, y pairs.
            if (3 == coor.length)
            {
                //
                // Circle
                //
                ret.append("shape=\"circle\" coords=\"").append(coor[0] + xOffset).append(',').append(coor[1] +
                    yOffset).append(',').append(coor[2]).append('"');
                return true;
            }
            else if (4 == coor.length)
            {
                //
                // Rectangle
                //
                ret.append("shape=\"rect\" coords=\"").append(coor[0] < coor[2] ? coor[0] + xOffset : coor[2] + xOffset).append(',').append(
                    coor[1] < coor[3] ? coor[1] + yOffset : coor[3] +
                    yOffset).append(',').append(coor[0] < coor[2] ? coor[2] + xOffset : coor[0] + xOffset).append(',').append(coor[1] <
                    coor[3] ? coor[3] + yOffset : coor[1] + yOffset).append('"');
                return true;
            }
            else
            {
                //
                // Polygon
                //
                ret.append("shape=\"poly\" coords=\"");
                for (int i = 0; i < coor.length; i += 2)
                {
                    ret.append(coor[i] + xOffset).append(',').append(coor[i + 1] + yOffset).append(',');
                }
                // Drops the comma left after the last pair.
                ret.deleteCharAt(ret.length() - 1).append('"');
                return true;
            }
        }
        else
            return false;
    }

    /**
     * Same as appendAreaShape() except that it returns a String instead of appending to
     * a string buffer.
     */
    static String buildAreaShape(int[] coor, int xOffset, int yOffset) {
        // Returns null, not an empty string, when there is no area.
        if (!hasNonZeroCoords(coor))
            return null;

        StringBuffer ret = new StringBuffer();
        appendAreaShape(ret, coor, xOffset, yOffset);
        return ret.toString();
    }

    /// <p>Appends the hot spot attributes and the URL of an image map area, and closes the tag.</p>
    ///
    /// @param ret the string buffer to receive the result
    /// @param url the URL of the area.
    /// @param hotSpotAttr the attributes for the hot spot area.
    private static void appendAreaAttributes(StringBuffer ret, String url, String hotSpotAttr)
    {

        if ((hotSpotAttr != null) && (hotSpotAttr.length() > 0))
            ret.append(' ').append(hotSpotAttr);
        if ((url != null) && (url.length() > 0))
            ret.append(" href=\"").append(url).append('"');
        // Attributes are written only when non-empty, and the element always ends self-closed with
        // a newline.
        ret.append(" />\n");
    }

    /// @param ret the string buffer to receive the result
    /// @param shapeAttr the "shape" and "coords" attributes of the area.
    /// @param url the URL of the area.
    /// @param hotSpotAttr the attributes for the hot spot area.
    static void appendAreaTag(StringBuffer ret, String shapeAttr, String url, String hotSpotAttr)
    {
        // shapeAttr is written exactly as given; null (an empty area from buildAreaShape) writes
        // nothing.
        if (shapeAttr == null)
            return;
        ret.append("<area ").append(shapeAttr);
        appendAreaAttributes(ret, url, hotSpotAttr);
    }

    /// <p>HTML generation of an image map area. Nothing is appended if the area is invalid (all
    /// zeros).</p>
    ///
    /// @param ret the string buffer to receive the result
    /// @param coor the coordinates of the area in a 1D array of the form [x0, y0, x1, y1, ...].
    /// @param xOffset the x offset of the chart image in the display.
    /// @param yOffset the y offset of the chart image in the display.
    /// @param url the URL of the area.
    /// @param hotSpotAttr the attributes for the hot spot area.
    static void appendAreaElement(StringBuffer ret, int[] coor, int xOffset, int yOffset, String url, String hotSpotAttr)
    {
        // Nothing at all, not even "<area ", is written for an empty area.
        if (hasNonZeroCoords(coor))
        {
            ret.append("<area ");
            appendAreaShape(ret, coor, xOffset, yOffset);
            appendAreaAttributes(ret, url, hotSpotAttr);
        }
    }

    /// <p>Ensures a string in the form "[prefix][non-negative-integer]". For example,
    /// "extraColor2" is of the form "extraColor[number]".</p>
    ///
    /// @param str the string to test
    /// @param prefix the prefix
    ///
    /// @return
    /// <br>&nbsp;&nbsp; -1 if the string is starts with the prefix, but the rest of the string is
    /// not a number.
    /// <br>&nbsp;&nbsp; -2 if the string does not start with the prefix
    /// <br>&nbsp;&nbsp; otherwise return the value after the prefix as an integer.
    static int parseTrailingInt(String str, String prefix) {
        // A prefix alone gives -1. Leading zeros are accepted and any sign or space fails:
        // "extraColor007" gives 7, while "extraColor-1" gives -1. Both error codes are negative,
        // so any result of 0 or more is a parsed number.
        if (!str.startsWith(prefix))
            return -2;

        if (str.length() <= prefix.length())
            return -1;

        int ret = 0;
        for (int i = prefix.length(); i < str.length(); ++i) {
            char c = str.charAt(i);
            if ((c < '0') || (c > '9'))
                return -1;

            ret = ret * 10 + c - '0';
        }
        return ret;
    }

    // Normalizes an angle to [0, 2 * PI], measured in radian.
    static double normalizeAngle(double a) {
        return MathUtil.mod(a, 6.283185307179586);
    }

    // Get the middle angle of the start and end angles. Note that the angles may cross the x-axis.
    static double midAngle(double a1, double a2) {
        // When a2 is not above a1, the arc wraps past 2 * PI and the plain average points the
        // opposite way, so it is turned by PI. In degrees, 350 and 10 average to 180, which is
        // turned to 0.
        if (a2 > a1)
            return (a1 + a2) / 2;
        else
            return normalizeAngle((a1 + a2) / 2 + Math.PI);
    }

    // Test if angle a1 is closer to angle a2 or angle a3
    static boolean isAngleCloser(double a1, double a2, double a3) {
        // Both distances are measured forwards, by increasing angle, from a1. An a2 just behind a1
        // therefore counts as almost a full turn away.
        return normalizeAngle(a2 - a1) < normalizeAngle(a3 - a1);
    }

    // Whether a digit is 3, 6 or 9.
    static boolean isSpecialDigit(int d) {
        return (d == 6) || (d == 9) || (d == 3);
    }

    // Mirror a digit
    static int mirrorDigit(int d) {
        // 2, 5, 8 and any other value map to themselves.
        switch (d) {
            case 1:
                return 3;
            case 3:
                return 1;

            case 4:
                return 6;
            case 6:
                return 4;

            case 7:
                return 9;
            case 9:
                return 7;
            default:
                return d;
        }
    }

    // Swap the digits 1, 2, 3 with 7, 8, 9
    static int rotateDigit(int d) {
        switch (d) {
            case 1:
                return 7;
            case 2:
                return 8;
            case 3:
                return 9;
            case 7:
                return 1;
            case 8:
                return 2;
            case 9:
                return 3;
            default:
                return d;
        }
    }

    // Apply rotateDigit, and then mirror the resulting digit
    static int rotateAndMirrorDigit(int d) {
        // Combined, this swaps 1 and 9, 2 and 8, 3 and 7, and 4 and 6; 5 and any other value are
        // unchanged.
        return mirrorDigit(rotateDigit(d));
    }

    // Minimum and maximum Julian day
    private static final double minJulianDay = new DateCursor(1800, 1, 1).toEpochSeconds();
    private static final double maxJulianDay = new DateCursor(2200, 1, 1).toEpochSeconds();

    /// Tests if the value can be treated as a day number (julian day) between 1800 to 2200
    static boolean inJulianRange(double endDay) {
        // The bounds are computed once, when the class loads, through DateCursor, so endDay must
        // be in the unit that toEpochSeconds returns.
        return MathUtil.isBetween(minJulianDay, endDay, maxJulianDay);
    }

    /// Normalize a grid data
    static void normalizeGridData(double[][] mxyz) {
        // The arrays of mxyz are replaced only when the points form a full grid. Then mxyz[0]
        // holds the sorted distinct x values, mxyz[1] the sorted distinct y values, and mxyz[2]
        // the z values in rows, one row per y. Any failed test returns at once.
        double[] x = mxyz[0];
        double[] y = mxyz[1];
        double[] z = mxyz[2];
        if ((MathUtil.lengthOf(x) != MathUtil.lengthOf(z)) || (MathUtil.lengthOf(y) != MathUtil.lengthOf(z)))
            return;

        if (MathUtil.lengthOf(z) < 4)
            return;

        // Start by removing gaps
        int xyzCount = 0;
        // This compaction rewrites the caller's arrays even if a later test fails: valid points
        // move to the front and the tail is filled with the gap value.
        for (int index = 0; index < x.length; ++index) {
            if ((x[index] == Chart.NoValue) || (y[index] == Chart.NoValue) || (z[index] == Chart.NoValue))
                continue;

            if (index != xyzCount) {
                x[xyzCount] = x[index];
                y[xyzCount] = y[index];
                z[xyzCount] = z[index];
            }
            ++xyzCount;
        }
        for (int index2 = xyzCount; index2 < x.length; ++index2)
            x[index2] = y[index2] = z[index2] = Chart.NoValue;
        if (xyzCount < 4)
            return;

        // If there are N vertical slices and and each slice has N points, then it is designed to
        // be a grid data set. We test that here.
        Hashtable xTable = new Hashtable();
        // Stopping once the distinct x values reach half the count keeps slices at most xyzCount /
        // 2, so every slice has at least 2 points. It also bounds the table for scattered data.
        int limit = xyzCount / 2;
        for (int index3 = 0; index3 < xyzCount; ++index3) {
            Double xValue = new Double(x[index3]);
            Object keyFound = xTable.get(xValue);
            if (keyFound != null)
                xTable.put(xValue, new Integer(((Integer) keyFound).intValue() + 1));
            else {
                if (xTable.size() >= limit)
                    return;

                xTable.put(xValue, new Integer(1));
            }
        }

        int slices = xTable.size();
        if ((slices < 2) || ((xyzCount % slices) != 0))
            return;

        int itemsPerSlice = xyzCount / slices;
        for (Iterator i = xTable.values().iterator(); i.hasNext(); ) {
            if (((Integer) i.next()).intValue() != itemsPerSlice)
                return;
        }

        // Similar test for the y-direction
        Hashtable yTable = new Hashtable();
        for (int index4 = 0; index4 < xyzCount; ++index4) {
            Double yValue = new Double(y[index4]);
            Object indexObj = yTable.get(yValue);
            if (indexObj != null)
                yTable.put(yValue, new Integer(((Integer) indexObj).intValue() + 1));
            else {
                if (yTable.size() >= itemsPerSlice)
                    return;

                yTable.put(yValue, new Integer(1));
            }
        }

        // There must be exactly itemsPerSlice distinct y values, each occurring once per slice.
        if (yTable.size() != itemsPerSlice)
            return;

        for (Iterator i = yTable.values().iterator(); i.hasNext(); ) {
            if (((Integer) i.next()).intValue() != slices)
                return;
        }

        // Get the x values and sort them, and map each x value to its sorted index.
        double[] xValues = new double[slices];
        int index5 = 0;
        for (Enumeration e = xTable.keys(); e.hasMoreElements(); )
            xValues[index5++] = ((Double) e.nextElement()).doubleValue();
        Arrays.sort(xValues);
        // The table values are reused: counts are replaced by sorted positions, so the lookups
        // below give column indexes.
        for (int index6 = 0; index6 < slices; ++index6)
            xTable.put(new Double(xValues[index6]), new Integer(index6));

        // Get the sorted y values
        double[] yValues = new double[itemsPerSlice];
        index5 = 0;
        for (Enumeration e2 = yTable.keys(); e2.hasMoreElements(); )
            yValues[index5++] = ((Double) e2.nextElement()).doubleValue();
        Arrays.sort(yValues);
        for (int index7 = 0; index7 < itemsPerSlice; ++index7)
            yTable.put(new Double(yValues[index7]), new Integer(index7));

        // Store the data as z[x, y].
        double[] normalizedData = new double[xyzCount];
        Arrays.fill(normalizedData, Chart.NoValue);
        // A repeated (x, y) pair overwrites one cell and leaves another empty, which the gap test
        // below catches.
        for (int index8 = 0; index8 < xyzCount; ++index8) {
            int xIndex = ((Integer) xTable.get(new Double(x[index8]))).intValue();
            int yIndex = ((Integer) yTable.get(new Double(y[index8]))).intValue();
            // Rows run by y. With 2 x values and 3 y values, x index 1 and y index 2 land at 2 * 2
            // + 1 = 5.
            normalizedData[yIndex * slices + xIndex] = z[index8];
        }

        // Missing data points mean the data is not a grid.
        if (MathUtil.indexOf(normalizedData, Chart.NoValue) != -1)
            return;

        // The value x, y, z arrays are now sorted and normalized.
        mxyz[0] = xValues;
        mxyz[1] = yValues;
        mxyz[2] = normalizedData;
    }
}
