/*
 * Draws a series as horizontal and vertical segments and shapes image map areas to match. After
 * the base offset is applied, StepLine rounds the coordinates to whole numbers and rebuilds its
 * points. Each pair of consecutive data points is joined through one corner or through two corners
 * around a riser at their midpoint. The choice follows the alignment code that the layer passes in
 * through applyLineOffset. getLinePolygon uses the same code to decide how far a data point's hit
 * area reaches on each side.
 */
package RalriTia;

    /*
     ** StepLineLayer class
     **
     ** Draws a series of horizontal and vertical line segments connecting series of data points. The
     ** alignment determines whether the riser is at the left, middle or right of the sample spacing.
     */


    /**
     * This class represents a step line layer. It is a XY chart layer with a discrete curve connecting
     * a series of data point to a series of horizontal and vertical line segments.
     */
    public class StepLineLayer extends LineLayer {
        /**
         * Codes 1, 4 and 7 put the riser at the next point, and 2, 5 and 8 put it at the midpoint.
         * Any other value puts it at the current point.
         */
        private int alignment = 4;

        /*
         ** A step line data object.
         */
        private class StepLine extends MultiLine {
            /**
             * Constructor.
             */
            StepLine() {
            }

            private int mode = 4;

            void setMode(int mode) {
                this.mode = mode;
            }

            void setOffset(int offsetS, int offsetMin, int offsetScale, int offsetMax) {
                super.setOffset(offsetS, offsetMin, offsetScale, offsetMax);
                // An empty line needs no steps.
                if (points.size() <= 0)
                    return;

                //
                // Round off the coordinates just in case there are non-integer values
                //
                Object[] pointArray = points.toArray();
                points.clear();
                for (int i = 0; i < pointArray.length; ++i) {
                    XYPoint point = (XYPoint)pointArray[i];
                    point.x = Math.round(point.x);
                    point.y = Math.round(point.y);
                }

                switch (mode) {
                    case 1:
                    case 4:
                    case 7:
                        addHorizontalSteps(pointArray, offsetS, offsetMin, offsetScale, offsetMax);
                        break;

                    case 2:
                    case 5:
                    case 8:
                        addMidStepPoints(pointArray, offsetS, offsetMin, offsetScale, offsetMax);
                        break;

                    default:
                        addVerticalSteps(pointArray, offsetS, offsetMin, offsetScale, offsetMax);
                        break;
                }
            }

            /**
             * For each pair it adds (mid, point.y), then (mid, nextPoint.y), then nextPoint.
             */
            private void addMidStepPoints(Object[] pointArray, int offsetS, int offsetMin, int offsetScale, int offsetMax) {
                points.add(pointArray[0]);
                for (int i = 0; i < pointArray.length - 1; ++i) {
                    XYPoint point = (XYPoint)pointArray[i];
                    XYPoint nextPoint = (XYPoint)pointArray[i + 1];
                    XYPoint lastPoint = (XYPoint)points.lastElement();
                    // Integer truncation of the midpoint: x 10 and 15 give 12.
                    int midPosition = (int)((point.x + nextPoint.x) / 2);

                    boolean hitVertex = false;
                    // If the previous riser top, the last point and the new corner lie on one
                    // level with the same gap flag, and the last point sits between them in x, the
                    // last point is slid to the new riser. This keeps the flat run as one segment
                    // instead of adding an extra corner.
                    if (points.size() > 1) {
                        lastPoint.gap = point.gap;

                        XYPoint secondLastPoint = (XYPoint)points.elementAt(points.size() - 2);
                        if ((secondLastPoint.y == point.y) && (secondLastPoint.y == lastPoint.y) && (secondLastPoint.gap == point.gap) &&
                            (((secondLastPoint.x >= lastPoint.x) && (lastPoint.x >= midPosition)) ||
                            ((secondLastPoint.x <= lastPoint.x) && (lastPoint.x <= midPosition))))
                        {
                            hitVertex = true;
                        }
                    }

                    if (hitVertex)
                        lastPoint.x = midPosition;
                    else
                        points.add(new XYPoint(midPosition, point.y, point.gap));
                    points.add(new XYPoint(midPosition, nextPoint.y, point.gap));
                    points.add(nextPoint);
                }
            }

            /**
             * The horizontal part comes first, so the riser sits at the next point's x. From (0,5)
             * to (10,8) it adds (10,5) and then (10,8).
             */
            private void addHorizontalSteps(Object[] pointArray, int offsetS, int offsetMin, int offsetScale, int offsetMax) {
                points.add(pointArray[0]);
                for (int i = 1; i < pointArray.length; ++i) {
                    XYPoint lastPoint = (XYPoint)points.lastElement();
                    XYPoint point = (XYPoint)pointArray[i];
                    points.add(new XYPoint(point.x, lastPoint.y, lastPoint.gap));
                    points.add(point);
                }
            }

            /**
             * The vertical part comes first, so the riser sits at the current point's x. From
             * (0,5) to (10,8) it adds (0,8) and then (10,8).
             */
            private void addVerticalSteps(Object[] pointArray, int offsetS, int offsetMin, int offsetScale, int offsetMax) {
                points.add(pointArray[0]);
                for (int i = 1; i < pointArray.length; ++i) {
                    XYPoint lastPoint = (XYPoint)points.lastElement();
                    XYPoint point = (XYPoint)pointArray[i];
                    points.add(new XYPoint(lastPoint.x, point.y, lastPoint.gap));
                    points.add(point);
                }
            }
        } // StepLine


        /**
         * Constructor.
         */
        public StepLineLayer() {
            super();
        }

        /**
         * Sets the alignment of the steps.
         *
         * @param alignment The alignment of the steps.
         */
        public void setAlignment(int alignment) {
            this.alignment = alignment;
        }


        MultiLine getPrimaryAxis() {
            return new StepLine();
        }

        void applyLineOffset(int offsetX, int offsetY, MultiLine line) {
            StepLine primaryAxis = (StepLine)line;
            // Set on every line before the base class handles it.
            primaryAxis.setMode(alignment);
            super.applyLineOffset(offsetX, offsetY, line);
        }

        int[] getLinePolygon(int x1, int y1, int x2, int y2, int x3, int y3) {
            // On a reversed x axis the neighbours swap, so x1 stays the left-hand side for the
            // alignment rules below.
            if (chart.xAxis().isReversed()) {
                int tmp = x1;
                x1 = x3;
                x3 = tmp;
                tmp = y1;
                y1 = y3;
                y3 = tmp;
            }

            // When the riser is at the next point the area starts at the point and reaches twice
            // as far to the right. For example, x2=100 and x3=110 give a span of 100 to 120. Codes
            // 3, 6 and 9 mirror this to the left, and other codes keep both neighbours.
            switch (alignment) {
                case 1:
                case 4:
                case 7:
                    x1 = x2;
                    x3 = x2 + (x3 - x2) * 2;
                    break;

                case 3:
                case 6:
                case 9:
                    x1 = x2 + (x1 - x2) * 2;
                    x3 = x2;
                    break;
            }

            // A zero-width span is widened to 2 pixels so that the area is not empty.
            if (x1 == x3) {
                --x1;
                ++x3;
            }

            // With no margin or gap the area is a band of height 2*imageMapRadius at the point's
            // y. Otherwise it follows the drawn segment.
            if ((margin == 0) && (gap == 0))
                return clipToPlot(x1, y2 - imageMapRadius, x3, y2 + imageMapRadius);
            else
                return getSegmentPolygon(x1, y2, x3, y2);
        }
    }
