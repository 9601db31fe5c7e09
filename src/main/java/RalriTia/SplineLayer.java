/*
 * Turns each data series into a smooth curve and maps image map areas back onto it. When a line's
 * offset is set, CardinalSpline replaces its polyline with points sampled from a cubic curve
 * between each pair of consecutive data points. Each curve piece is split in half repeatedly until
 * it is nearly straight, and pointIndexMap records where each source point lands in the new list.
 * The layer pushes its tension and monotonicity into each line before the base class handles it,
 * resolving automatic monotonicity from the first line with more than two points. getShapePoints
 * reads pointIndexMap to cut out the part of the curve around one data point and outline it as a
 * hit area.
 */
package RalriTia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

    /*
     ** SplineLayer class
     **
     ** Draw a line connecting a series of data points using a curve smoothing technique
     */


    /**
     * This class represents a spline layer. It is a XY chart layer with a curve
     * connecting a series of data points using a curve smoothing technique.
     */
    public class SplineLayer extends LineLayer {

        /*
        ** A multiple-line data object that represents a cardinal spline.
        */
        private class CardinalSpline extends MultiLine {
            /**
             * Constructor.
             */
            CardinalSpline(Layer layer) {
                // Keeps the layer so that smoothing can read the chart size and the inverted flag.
                this.layer = layer;
            }

            /**
             * Sets the tension ratio used to scale the tangents of the curve.
             *
             * @param ratio The tension ratio.
             */
            void searchAscending(double ratio) { tension = ratio; }
            /**
             * Monotonicity codes as the two tests below read them: 1 keeps X monotonic, 2 keeps Y
             * monotonic and 3 keeps both. Any other value, including 0 and the automatic 4,
             * enables neither.
             */
            void setMonotonicity2(int monotonic) { monotonicity = monotonic; }
            private boolean isMonotonicX() { return ((monotonicity == 1) || (monotonicity == 3)); }
            private boolean isMonotonicY() { return ((monotonicity == 2) || (monotonicity == 3)); }
            void addPoint(double x, double y, int sourceIndex) {
                // The base class may add points here. The loop then tags every point it added with
                // this data index, so sourceIndexes stays as long as points and entry i gives the
                // source of point i.
                super.addPoint(x, y, sourceIndex);
                while (sourceIndexes.size() < points.size())
                    sourceIndexes.add(new Integer(sourceIndex));
            }
            void setOffset(int x1, int y1, int x2, int y2) {
                // The base class applies the offset first, and the spline is then fitted to the
                // offset points, which it replaces.
                super.setOffset(x1, y1, x2, y2);
                smoothPoints();
            }

            /**
             * Returns a fractional point index halfway along the polyline between two point
             * indexes. For example, from index 2 to 4 with segment lengths 3 and 1, the half
             * length is 2; it falls in the first segment, so the result is 2 + 2/3.
             */
            double arcLengthAt(int sourceStart, int sourceEnd)
            {
                // The argument order does not matter, so callers can pass the neighbour on either
                // side.
                if (sourceStart > sourceEnd)
                {
                    int tmp = sourceStart;
                    sourceStart = sourceEnd;
                    sourceEnd = tmp;
                }
                // Equal indexes give the index itself, and adjacent indexes give their exact
                // midpoint without measuring.
                if (sourceStart == sourceEnd)
                    return sourceStart;
                if (sourceStart + 1 == sourceEnd)
                    return (sourceStart + sourceEnd) / 2.0;
                // First pass: sum the lengths of the straight pieces between the two indexes.
                double totalLen = 0;
                for (int i = sourceStart; i < sourceEnd; i++)
                {
                    XYPoint curPoint = (XYPoint) points.get(i);
                    XYPoint nextPoint = (XYPoint) points.get(i + 1);
                    double dx = nextPoint.x - curPoint.x;
                    double dy = nextPoint.y - curPoint.y;
                    totalLen += Math.sqrt(dx * dx + dy * dy);
                    XYPoint lastPoint = nextPoint;
                }
                // Every point in the range coincides, so there is nothing to walk and the start
                // index is returned.
                if (totalLen == 0)
                    return sourceStart;
                totalLen /= 2;
                for (int i = sourceStart; i < sourceEnd; i++)
                {
                    XYPoint curPoint = (XYPoint) points.get(i);
                    XYPoint nextPoint = (XYPoint) points.get(i + 1);
                    double dx = nextPoint.x - curPoint.x;
                    double dy = nextPoint.y - curPoint.y;
                    double len = Math.sqrt(dx * dx + dy * dy);
                    // The remaining half length falls inside this piece. The formula reduces to i
                    // + totalLen / len.
                    if (len >= totalLen)
                        return (i * (len - totalLen) + (i + 1) * totalLen) / len;
                    totalLen -= len;
                }
                // Reached only when rounding leaves a little length after the last piece.
                return sourceEnd;
            }

            private final int segmentSteps = 20;
            /**
             * Each level halves a piece, so one spline segment yields at most 2^10 = 1024 sampled
             * points.
             */
            private final int maxRecursionDepth = 10;
            /**
             * Limits set by smoothPoints and read by subdivideCurve to stop refining pieces that
             * lie wholly beyond the chart.
             */
            private double maxX, maxY;
            /**
             * Gap flag given to every point sampled for the current segment.
             */
            private boolean pointFlag;
            /**
             * Tangents are scaled by 1 - tension, so 0 leaves them unscaled and 1 flattens them to
             * zero.
             */
            private double tension = 0;
            private int monotonicity = 0;
            /**
             * Parallel to points until smoothPoints runs: entry i holds the data index of point i.
             */
            private ArrayList sourceIndexes = new ArrayList();
            private Layer layer;
            /**
             * Maps a source data index to the position of its point in the smoothed list. Indexes
             * with no point hold -1. The map stays null until a line with at least three points is
             * smoothed, and getShapePoints then falls back to the base class.
             */
            int[] pointIndexMap = null;

            /**
             * Add Cardinal Spline line points
             */
            private void smoothPoints() {
                //
                // Cannot do the smoothing if there are less than 3 points
                //
                if (points.size() < 3)
                    return;

                //
                // If the line is outside a reasonable boundary range, we neglect the outer part of the
                // line when doing the curve smoothing. This will improve performance by avoiding
                // using too many data points to approximate the curve shape.
                //
                maxX = layer.chart.width + 20;
                maxY = layer.chart.height + 20;
                if (layer.inverted) {
                    double tmpMaxY = maxX;
                    maxX = maxY;
                    maxY = tmpMaxY;
                }

                //
                // Replace the points with the interpolated spline points, and record for each source
                // index the position of its point in the new list.
                //
                XYPoint[] newPoints = new XYPoint[points.size()];
                // The originals are copied out because addSplineSegment appends the sampled points
                // straight into points.
                for (int i = 0; i < newPoints.length; ++i)
                    newPoints[i] = (XYPoint)points.get(i);
                points.clear();
                // One slot for each index up to the larger end index. Slots whose index never
                // appears stay -1 after the fill.
                pointIndexMap = new int[Math.max(((Integer)sourceIndexes.get(0)).intValue(), ((Integer)sourceIndexes.get(sourceIndexes.size() - 1)).intValue()) + 1];
                Arrays.fill(pointIndexMap, -1);

                // The first point goes in unchanged. Each addSplineSegment call then ends by
                // appending a point at point2, so points.size() - 1 afterwards is where that
                // source point now sits.
                points.add(newPoints[0]);
                pointIndexMap[((Integer)sourceIndexes.get(0)).intValue()] = points.size() - 1;
                // The first segment has no point before it, so its starting tangent comes from the
                // end condition in addSplineSegment.
                addSplineSegment(null, newPoints[0], newPoints[1], newPoints[2]);
                pointIndexMap[((Integer)sourceIndexes.get(1)).intValue()] = points.size() - 1;

                // Interior segments use both neighbours. With four points, the calls run
                // (null,p0,p1,p2), then (p0,p1,p2,p3) from this loop, then (p1,p2,p3,null).
                for (int i = 1; i < newPoints.length - 2; ++i) {
                    addSplineSegment(newPoints[i - 1], newPoints[i], newPoints[i + 1], newPoints[i + 2]);
                    pointIndexMap[((Integer)sourceIndexes.get(i + 1)).intValue()] = points.size() - 1;
                }

                // The last segment has no point after it, so its ending tangent comes from the end
                // condition.
                addSplineSegment(newPoints[newPoints.length - 3], newPoints[newPoints.length - 2], newPoints[newPoints.length - 1], null);
                pointIndexMap[((Integer)sourceIndexes.get(newPoints.length - 1)).intValue()] = points.size() - 1;
            }

            /**
             * Add the interpolated points for the spline segment.
             */
            private void addSplineSegment(XYPoint point0, XYPoint point1, XYPoint point2, XYPoint point3) {
                //
                // If it is an monotonic straight segment with ascending X or Y, we may just add a straight line segment
                // from point1 to point2.
                //
                if ((isMonotonicX() && (point1.x == point2.x)) || (isMonotonicY() && (point1.y == point2.y))) {
                    // A flat step on a monotonic axis would overshoot if it were curved, so the
                    // end point is added directly.
                    points.add(point2);
                    return;
                }

                //
                // We do the cardinal spline in the form of two independant two parametric Bezier cubic equations.
                // One equation computes x-coordinates for a give parametric value. The other equation computes
                // y-coordinates for a give parametric value. In this design, the x-coordinates and y-coordinates are
                // independent, but the same parametric value is used.
                //
                // Then we adaptively sample along the Bezier curve to build an array of interpolated points.
                //

                //
                // Weights of the neighbouring segments in the tangents. NoValue marks a missing neighbour.
                //
                double prevDeltaX = (point0 == null) ? Chart.NoValue : 0.5;
                double nextDeltaX = (point3 == null) ? Chart.NoValue : 0.5;
                double prevDeltaY = (point0 == null) ? Chart.NoValue : 0.5;
                double nextDeltaY = (point3 == null) ? Chart.NoValue : 0.5;

                //
                // If monotonicity is required, we put some limits on the differential of the curve based
                // on the relative distance between the X-coordinates of the points (if monotonic X) and
                // the relative Y-coordinates (if monotonic Y).
                //
                if (isMonotonicX()) {
                    // The weight shrinks the tangent toward the shorter neighbouring gap. For
                    // x0=0, x1=1, x2=4 the weight is 1/4, so the tangent is (0.25*3 + 0.75*1) =
                    // 1.5 instead of 2, which keeps the curve from turning back in X.
                    if (point0 != null)
                        prevDeltaX = prevDeltaY = Math.abs(point1.x - point0.x) / (Math.abs(point2.x - point1.x) + Math.abs(point1.x - point0.x));
                    if (point3 != null)
                        nextDeltaX = nextDeltaY = Math.abs(point2.x - point1.x) / (Math.abs(point3.x - point2.x) + Math.abs(point2.x - point1.x));
                }
                if (isMonotonicY()) {
                    if (point0 != null)
                        prevDeltaY = Math.abs(point1.y - point0.y) / (Math.abs(point2.y - point1.y) + Math.abs(point1.y - point0.y));
                    if (point3 != null)
                        nextDeltaY = Math.abs(point2.y - point1.y) / (Math.abs(point3.y - point2.y) + Math.abs(point2.y - point1.y));
                    // With only Y monotonic, X uses the Y weights, so both coordinates share the
                    // same tangent proportions.
                    if (!isMonotonicX()) {
                        prevDeltaX = prevDeltaY;
                        nextDeltaX = nextDeltaY;
                    }
                }

                //
                // Compute the derivative of the point.
                //
                double slope = 1 - tension;
                // Tension scales only tangents computed from real neighbours.
                double differentialX0 = (prevDeltaX == Chart.NoValue) ? Chart.NoValue : (prevDeltaX * (point2.x - point1.x) + (1 - prevDeltaX) * (point1.x - point0.x)) * slope;
                double differentialX1 = (nextDeltaX == Chart.NoValue) ? Chart.NoValue : (nextDeltaX * (point3.x - point2.x) + (1 - nextDeltaX) * (point2.x - point1.x)) * slope;
                // A missing end tangent is derived from the other tangent as 1.5*(chord) -
                // 0.5*(other). For a straight run with chord 10 and other tangent 10, it gives 10,
                // so straight data stays straight.
                if (differentialX0 == Chart.NoValue)
                    differentialX0 = -0.5 * differentialX1 + 1.5 * point2.x - 1.5 * point1.x;
                if (differentialX1 == Chart.NoValue)
                    differentialX1 = -0.5 * differentialX0 + 1.5 * point2.x - 1.5 * point1.x;

                double differentialY0 = (prevDeltaY == Chart.NoValue) ? Chart.NoValue : (prevDeltaY * (point2.y - point1.y) + (1 - prevDeltaY) * (point1.y - point0.y)) * slope;
                double differentialY1 = (nextDeltaY == Chart.NoValue) ? Chart.NoValue : (nextDeltaY * (point3.y - point2.y) + (1 - nextDeltaY) * (point2.y - point1.y)) * slope;
                if (differentialY0 == Chart.NoValue)
                    differentialY0 = -0.5 * differentialY1 + 1.5 * point2.y - 1.5 * point1.y;
                if (differentialY1 == Chart.NoValue)
                    differentialY1 = -0.5 * differentialY0 + 1.5 * point2.y - 1.5 * point1.y;

                // Sampled points take point1's gap flag. Afterwards the last point, which lies on
                // point2, takes point2's flag.
                pointFlag = point1.gap;
                // Appends the sampled points after point1, ending exactly at point2.
                subdivideCurve(
                    point1.x, point2.x, differentialX0, differentialX1,
                    point1.y, point2.y, differentialY0, differentialY1,
                    maxRecursionDepth);
                if (points.size() > 0)
                ((XYPoint)points.get(points.size() - 1)).gap = point2.gap;
            }

            private void subdivideCurve(
                double x0, double x1, double differentialX0, double differentialX1,
                double y0, double y1, double differentialY0, double differentialY1,
                int recursionCount) {
                // Each error compares an end tangent with the chord. For a straight piece
                // traversed at even speed both errors are zero. A piece stops splitting once the
                // larger squared X error plus the larger squared Y error is at most 4, or once the
                // depth budget reaches 0.
                double deltaX = x1 - x0;
                double xError0 = deltaX - differentialX0;
                double xError1 = deltaX - differentialX1;
                double deltaY = y1 - y0;
                double yError0 = deltaY - differentialY0;
                // The boundary tests use the Bezier control points x0 + d0/3 and x1 - d1/3. The
                // curve stays inside the hull of its end points and control points, so a piece
                // with all four beyond -20, maxX or maxY on one side is not refined further.
                double yError1 = deltaY - differentialY1;

                //
                // Keep subdividing while the curve is not close to a straight line, unless the piece lies
                // wholly beyond one side of the boundary range.
                //
                if ((recursionCount > 0) &&
                    !(Math.max(xError0 * xError0, xError1 * xError1) + Math.max(yError0 * yError0, yError1 * yError1) <= 4) &&
                    !(x0 < -20 && x1 < -20 && x0 + differentialX0 / 3 < -20 && x1 - differentialX1 / 3 < -20) &&
                    !(y0 < -20 && y1 < -20 && y0 + differentialY0 / 3 < -20 && y1 - differentialY1 / 3 < -20) &&
                    !(x0 > maxX && x1 > maxX && x0 + differentialX0 / 3 > maxX && x1 - differentialX1 / 3 > maxX) &&
                    !(y0 > maxY && y1 > maxY && y0 + differentialY0 / 3 > maxY && y1 - differentialY1 / 3 > maxY)) {

                    //
                    // Subdivide the cubic Bezier curve at half. Then recursively process the two subdivided
                    // halves.
                    //
                    double midX = (differentialX0 - differentialX1 + 4 * (x1 + x0)) / 8;
                    // midX is the curve value at parameter one half, (x0+x1)/2 + (d0-d1)/8, and
                    // midDifferential is the derivative there. Each half covers half the parameter
                    // range, so every tangent passed down is halved. For example, x0=0, x1=8,
                    // d0=d1=8 gives midX 4 and midDifferentialX 8, passed down as 4.
                    double midDifferentialX = (-differentialX0 - differentialX1 + 6 * (x1 - x0)) / 4;
                    double midY = (differentialY0 - differentialY1 + 4 * (y1 + y0)) / 8;
                    double midDifferentialY = (-differentialY0 - differentialY1 + 6 * (y1 - y0)) / 4;
                    // The first half is processed before the second, so the appended points stay
                    // in curve order.
                    subdivideCurve(x0, midX, differentialX0 / 2, midDifferentialX / 2, y0, midY,
                        differentialY0 / 2, midDifferentialY / 2, recursionCount - 1);
                    subdivideCurve(midX, x1, midDifferentialX / 2, differentialX1 / 2, midY, y1, midDifferentialY / 2,
                        differentialY1 / 2, recursionCount - 1);
                } else {
                    //
                    // No need to subdivide further - End with a straight line
                    //
                    points.add(new XYPoint(x1, y1, pointFlag));
                }
            }
        } // CardinalSpline



        /**
         * Pushed into each line by applyLineOffset.
         */
        private double tension = 0;
        // 4 selects automatic detection of the monotonicity
        private int monotonicity = 4;

        /**
         * Constructor.
         */
        public SplineLayer() {
            super();

            setGapColor(Chart.SameAsMainColor, 0xffffffff);

            smooth = true;
        }

        /**
         * Sets the tension ratio for the Cardinal Spline curve smoothing technique. The <i>tension</i> parameter controls the smoothness of the
         * curve.
         *
         * @param tension The tension ratio.
         */
        public void setTension(double tension) {
            // The value takes effect on the next line passed to applyLineOffset.
            this.tension = tension;
        }

        /**
         * Codes: 0 none, 1 X, 2 Y, 3 both, 4 detect from the data.
         */
        public void setMonotonicity(int monotonicity) {
            this.monotonicity = monotonicity;
        }

        MultiLine getPrimaryAxis() {
            // Every line this layer creates is a CardinalSpline, so the casts below hold.
            return new CardinalSpline(this);
        }

        void applyLineOffset(int offsetX, int offsetY, MultiLine line) {
            CardinalSpline primaryAxis = (CardinalSpline)line;
            // Tension and monotonicity are set on the line before the base class handles it.
            primaryAxis.searchAscending(tension);

            // The automatic mode is resolved from the first line with more than two points, and the
            // result is kept for the layer.
            if (monotonicity == 4) {
                // An axis counts as monotonic when all nonzero steps share one sign, whether
                // rising or falling. For example, x 1,2,2,5 gives signs +,0,+ and is monotonic,
                // while y 3,1,4 gives -,+ and is not, so the result is 1.
                Vector points = line.points;
                if (points != null && points.size() > 2) {
                    boolean monotonicAscendingX = true;
                    boolean monotonicAscendingY = true;
                    int ascendingX = 0;
                    int ascendingY = 0;
                    // The scan stops as soon as both axes have been ruled out.
                    for (int i = 1; i < points.size() && (monotonicAscendingX || monotonicAscendingY); i++) {
                        XYPoint left = (XYPoint)points.get(i - 1);
                        XYPoint right = (XYPoint)points.get(i);
                        if (monotonicAscendingX) {
                            // Equal neighbouring values neither set nor break the direction.
                            int delta = MathUtil.sign(right.x - left.x);
                            if (delta != 0) {
                                if (ascendingX == 0) {
                                    ascendingX = delta;
                                } else if (ascendingX != delta)
                                    monotonicAscendingX = false;
                            }
                        }
                        if (monotonicAscendingY) {
                            int delta = MathUtil.sign(right.y - left.y);
                            if (delta != 0) {
                                if (ascendingY == 0) {
                                    ascendingY = delta;
                                } else if (ascendingY != delta)
                                    monotonicAscendingY = false;
                            }
                        }
                    }

                    // Stored in the layer field, so later lines reuse this result without checking
                    // their own points.
                    if (monotonicAscendingX) {
                        monotonicity = monotonicAscendingY ? 3 : 1;
                    } else {
                        monotonicity = monotonicAscendingY ? 2 : 0;
                    }
                }
            }

            // If the mode is still 4 because the line had two or fewer points, the spline treats
            // it as neither axis.
            primaryAxis.setMonotonicity2(monotonicity);
            super.applyLineOffset(offsetX, offsetY, line);
        }

        /**
         * Builds the hit area for one data point. It maps the point onto the smoothed curve, takes
         * the curve from the arc-length midpoint toward its previous mapped point to the midpoint
         * toward its next one, and outlines that stretch.
         */
        int[] getShapePoints(int dataSetIndex, int pointIndex) {
            CardinalSpline line = (CardinalSpline)getLine(dataSetIndex);
            if (line == null)
                return super.getShapePoints(dataSetIndex, pointIndex);
            // A line that was never smoothed keeps its original points, so the base class handles
            // it.
            int[] pointIndexMap = line.pointIndexMap;
            if (pointIndexMap == null)
                return super.getShapePoints(dataSetIndex, pointIndex);
            if (!MathUtil.isValidIndex(pointIndexMap, pointIndex))
                return null;
            int resultPointIndex = pointIndexMap[pointIndex];
            // A data index with no point on the curve has no area.
            if (resultPointIndex < 0)
                return null;
            int prevPointIndex = -1, nextPointIndex = -1;
            // Looks back for the nearest mapped point. When gapColor is 0xff000000, the search
            // stops at the adjacent index even if that index holds -1.
            for (int i = pointIndex - 1; i >= 0; --i) {
                prevPointIndex = pointIndexMap[i];
                if ((prevPointIndex >= 0) || (gapColor == 0xff000000))
                    break;
            }
            // Without a neighbour the point pairs with itself, so arcLengthAt returns its own
            // index and that side adds no length.
            if (prevPointIndex == -1)
                prevPointIndex = resultPointIndex;
            for (int i = pointIndex + 1; i < pointIndexMap.length; ++i) {
                nextPointIndex = pointIndexMap[i];
                if ((nextPointIndex >= 0) || (gapColor == 0xff000000))
                    break;
            }
            if (nextPointIndex == -1)
                nextPointIndex = resultPointIndex;

            // Fractional curve positions where the area starts and ends, each halfway along the
            // curve to a neighbour.
            double startArcLength = line.arcLengthAt(resultPointIndex, prevPointIndex);
            double endArcLength = line.arcLengthAt(resultPointIndex, nextPointIndex);
            // The whole sampled points inside the area run from minPointIndex to maxPointIndex.
            int minPointIndex = (int)Math.ceil(startArcLength);
            int maxPointIndex = (int)Math.floor(endArcLength);

            // Room for the whole points in range plus one interpolated point at each end.
            double[] linePointsX = new double[maxPointIndex - minPointIndex + 3];
            double[] linePointsY = new double[linePointsX.length];
            int index = 0;

            XYPoint lastPoint = (XYPoint)line.points.get((int)Math.floor(startArcLength));
            XYPoint curPoint = (XYPoint)line.points.get(minPointIndex);
            // Interpolates back from minPointIndex toward the floor index. For a start of 4.25,
            // minPointIndex is 5, the factor is 0.75, and the point lands a quarter of the way
            // from point 4 to point 5.
            linePointsX[index] = curPoint.x + (lastPoint.x - curPoint.x) * (minPointIndex - startArcLength);
            linePointsY[index] = curPoint.y + (lastPoint.y - curPoint.y) * (minPointIndex - startArcLength);
            ++index;
            for (int i = minPointIndex; i <= maxPointIndex; ++i) {
                curPoint = (XYPoint)line.points.get(i);
                linePointsX[index] = curPoint.x;
                linePointsY[index] = curPoint.y;
                ++index;
            }
            // The same interpolation at the end, moving forward from maxPointIndex toward the
            // ceiling index.
            curPoint = (XYPoint)line.points.get(maxPointIndex);
            lastPoint = (XYPoint)line.points.get((int)Math.ceil(endArcLength));
            linePointsX[index] = curPoint.x + (lastPoint.x - curPoint.x) * (endArcLength - maxPointIndex);
            linePointsY[index] = curPoint.y + (lastPoint.y - curPoint.y) * (endArcLength - maxPointIndex);

            // With no margin or gap the area is a band of imageMapRadius around the path.
            // Otherwise it follows the drawn stroke.
            if ((margin == 0) && (gap == 0))
                return computeBoundary(linePointsX, linePointsY);
            return computeStrokeIndexes(linePointsX, linePointsY);
        }

        private int[] computeBoundary(double[] linePointsX, double[] linePointsY) {
            // Thins the path with a tolerance of at least 2 and drops gap points. length counts
            // the points that remain at the front of the arrays.
            StringUtil.simplifyPath(linePointsX, linePointsY, 0, linePointsX.length - 1, Math.max(2, imageMapRadius * 0.5));
            int length = StringUtil.removeGapPoints(linePointsX, linePointsY, 0, linePointsX.length - 1);

            // A path reduced to two points lying within imageMapRadius of their midpoint becomes a
            // square of side 2*imageMapRadius around that midpoint.
            if (length == 2) {
                //
                // If both points are very close together, we just return a square of area around the two
                // points
                //
                int x0 = (int)MathUtil.round(linePointsX[0]);
                int y0 = (int)MathUtil.round(linePointsY[0]);
                int x1 = (int)MathUtil.round(linePointsX[1]);
                int y1 = (int)MathUtil.round(linePointsY[1]);
                int x = (x0 + x1) / 2;
                int y = (y0 + y1) / 2;
                if ((Math.abs(x0 - x) < imageMapRadius) && (Math.abs(x1 - x) < imageMapRadius) &&
                    (Math.abs(y0 - y) < imageMapRadius) && (Math.abs(y1 - y) < imageMapRadius))
                {
                    return clipToPlot(x - imageMapRadius, y - imageMapRadius, x + imageMapRadius, y + imageMapRadius);
                }
            }

            // A closed ring of 2*length vertices. Vertex ii puts its left offset point at pair ii
            // from the front and its right offset point at pair ii from the back, so the ring runs
            // along one side and returns along the other.
            double[] result = new double[length * 4];
            int indexInResult = 0;
            double previousSlopeY = 0, previousSlopeX = 0;
            for (int ii = 0; ii < length; ++ii) {
                // Starts from the negated incoming unit direction, then replaces previousSlope
                // with the outgoing one. At the ends only one direction is nonzero.
                double slopeY = - previousSlopeY, slopeX = - previousSlopeX;
                if (ii + 1 < length) {
                    double deltaX = linePointsX[ii + 1] - linePointsX[ii];
                    double deltaY = linePointsY[ii + 1] - linePointsY[ii];
                    double r = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    previousSlopeX = deltaX / r;
                    previousSlopeY = deltaY / r;
                } else {
                    previousSlopeX = 0;
                    previousSlopeY = 0;
                }

                slopeY -= previousSlopeY;
                slopeX = previousSlopeX - slopeX;
                // Afterwards (slopeX, slopeY) is the sum of incoming and outgoing unit directions
                // with Y negated, normalised. The offsets below use (slopeY, slopeX), a
                // perpendicular to that average direction, scaled by imageMapRadius.
                double r = Math.sqrt(slopeX * slopeX + slopeY * slopeY);
                slopeY /= r;
                slopeX /= r;
                result[indexInResult++] = linePointsX[ii] + slopeY * imageMapRadius;
                result[indexInResult++] = linePointsY[ii] + slopeX * imageMapRadius;
                result[result.length - indexInResult] = linePointsX[ii] - slopeY * imageMapRadius;
                result[result.length - indexInResult + 1] = linePointsY[ii] - slopeX * imageMapRadius;
            }

            return toIntCoords(result);
        }

        //
        // Builds the region of a line drawn with a margin or gap by joining the quadrilaterals of the
        // runs of segments that face the same side.
        //

        private int[] computeStrokeIndexes(double[] linePointsX, double[] linePointsY) {
            // The margin and gap are shared among the data sets, with at least 1 pixel each. For
            // an inverted chart they swap and change sign.
            int marginX = Math.max(1, margin / dataSets.size());
            int marginY = Math.max(1, gap / dataSets.size());
            if (inverted) {
                int tmp = marginX;
                marginX = - marginY;
                marginY = - tmp;
            }

            int pointCount = 0;
            for (int ii = 0; ii < linePointsX.length; ++ii) {
                // Each coordinate is rounded through Math.round and long division. A point equal
                // to the last kept point is overwritten, so pointCount counts distinct consecutive
                // points.
                linePointsX[pointCount] = Math.round(linePointsX[ii] * 256.0) / 256L;
                linePointsY[pointCount] = Math.round(linePointsY[ii] * 256.0) / 256L;

                if ((pointCount == 0) || (linePointsX[pointCount] != linePointsX[pointCount - 1]) || (linePointsY[pointCount] != linePointsY[pointCount - 1]))
                    ++pointCount;
            }

            if (pointCount == 0)
                return null;

            // A single remaining point gets a partner one unit away in the margin direction, so
            // there is a segment to outline.
            if ((pointCount == 1) && (linePointsX.length >= 2)) {
                linePointsX[1] = linePointsX[0] + MathUtil.sign(marginY);
                linePointsY[1] = linePointsY[0] + MathUtil.sign(marginX);
                ++pointCount;
            }

            double[] result = null;
            int segmentStart = 0, lastSign = 0;
            double yAdjust = 0;
            // Groups consecutive segments by which side of the margin vector they face, using the
            // sign of their cross product with (marginX, marginY).
            for (int ii = 1; ii < pointCount; ++ii) {
                linePointsY[ii] += yAdjust;
                int sign = MathUtil.sign((linePointsY[ii - 1] - linePointsY[ii]) * marginX + (linePointsX[ii - 1] - linePointsX[ii]) * marginY);

                // The first nonzero sign fixes the side. Earlier flat segments then get tiny
                // cumulative Y nudges so that they face the same side.
                if (lastSign == 0) {
                    lastSign = sign;
                    if (lastSign != 0) {
                        double adjustIncrement = -0.00390625 * lastSign * MathUtil.sign(marginX);
                        for (int jj = 1; jj < ii; ++jj) {
                            yAdjust += adjustIncrement;
                            linePointsY[jj] += yAdjust;
                        }
                        linePointsY[ii] += yAdjust;
                    }
                } else if (sign == 0) {
                    // A later segment with sign 0 is nudged toward the current side, and the nudge
                    // carries over to the following points.
                    double adjustIncrement = -0.00390625 * lastSign * MathUtil.sign(marginX);
                    linePointsY[ii] += adjustIncrement;
                    yAdjust += adjustIncrement;
                }

                // A run ends when the side flips or the last point is reached. In the second case
                // ii steps past it so the final point is included.
                if ((lastSign * sign < 0) || (ii == pointCount - 1)) {
                    if (lastSign * sign >= 0)
                        ++ii;
                    else {
                        yAdjust = 0;
                        linePointsY[ii] -= yAdjust;
                    }

                    // The run's points in order, followed in reverse by the same points shifted by
                    // (marginX, -marginY), forming one strip polygon.
                    double[] seg = new double[4 * (ii - segmentStart)];
                    for (int jj = segmentStart; jj < ii; ++jj) {
                        int jj2 = 2 * (jj - segmentStart);
                        seg[jj2] = linePointsX[jj];
                        seg[jj2 + 1] = linePointsY[jj];
                        seg[seg.length - jj2 - 2] = linePointsX[jj] + marginX;
                        seg[seg.length - jj2 - 1] = linePointsY[jj] - marginY;
                    }

                    // The next run starts at this run's last point, so neighbouring strips share
                    // an edge.
                    segmentStart = ii - 1;
                    lastSign = sign;
                    result = clipPolygon(result, seg);

                    // When the final segment started a new run, it has not been covered yet, so
                    // its quadrilateral is added separately.
                    if (ii == pointCount - 1) {
                        double[] seg1 = new double[] {linePointsX[ii - 1], linePointsY[ii - 1],
                            linePointsX[ii], linePointsY[ii],
                            linePointsX[ii] + marginX, linePointsY[ii] - marginY,
                            linePointsX[ii - 1] + marginX, linePointsY[ii - 1] - marginY};
                        result = clipPolygon(result, seg1);
                    }
                }
            }

            return toIntCoords(result);
        }
    }
