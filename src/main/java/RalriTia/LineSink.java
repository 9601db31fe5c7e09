package RalriTia;

import java.util.Hashtable;
import java.util.Vector;

/// <summary>
/// A helper class for drawing a group filled polygons according to their properties. Internal
/// use only.
/// </summary>
class LineSink
{
    //
    // A double-ended list of packed points
    //
    private class LongList
    {
        /**
         * Points occupy data[head] to data[tail - 1]. The free slots on both sides let either end
         * grow without shifting the points.
         */
        long[] data;
        int head;
        int tail;

        /**
         * Starting in the middle gives 50 free slots at each end before the first grow.
         */
        LongList()
        {
            // Leave space at the head and tail for expansion.
            data = new long[100];
            head = 50;
            tail = 50;
        }

        void pushFront(long value)
        {
            if (head <= 0)
                grow();
            data[--head] = value;
        }

        void pushBack(long value)
        {
            if (tail >= data.length)
                grow();
            data[tail++] = value;
        }

        long front()
        {
            return data[head];
        }

        long back()
        {
            return data[tail - 1];
        }

        int size()
        {
            return tail - head;
        }

        private void grow()
        {
            // The capacity is doubled
            long[] t = new long[data.length * 2];
            // The points are recentred in the doubled array so both ends gain room. Example: 100
            // slots holding 60 points grow to 200 slots, with head at 70 and tail at 130.
            int newHead = (t.length - size()) / 2;
            System.arraycopy(data, head, t, newHead, size());
            tail = newHead + size();
            head = newHead;
            data = t;
        }
    }

    //
    // A list of segments
    //
    private Vector segments = new Vector();
    //
    // A hash table that maps endpoints to segments
    //
    private Hashtable endpointMap = new Hashtable();

    /// <summary>
    /// Clears the line sink.
    /// </summary>
    void clear()
    {
        segments.clear();
        endpointMap.clear();
    }

    /// <summary>
    /// Add a line segment to the line sink.
    /// </summary>
    /// <param name="startX">The x coordinate of the first end point.</param>
    /// <param name="startY">The y coordinate of the first end point.</param>
    /// <param name="endX">The x coordinate of the second end point.</param>
    /// <param name="endY">The y coordinate of the second end point.</param>
    void addSegment(double startX, double startY, double endX, double endY)
    {
        // Each end point is packed into one long. x and y are scaled by 16 and rounded, x goes to
        // the upper 32 bits and y is added into the lower bits. Points that round to the same 1/16
        // grid position get the same key and so join. Example: (1.5, 2.25) packs to (24 << 32) +
        // 36.
        long s = (Math.round(startX * 16) << 32) + Math.round(startY * 16);
        long e = (Math.round(endX * 16) << 32) + Math.round(endY * 16);

        //
        // We need to add the line segment to the segment list. See if it connects to any
        // sub-segment using the endpoint map. If "s" or "e" connects to another segment, there
        // should be a long list associated with it. Otherwise, the associated long list should be
        // null.
        //
        LongList sList = (LongList)endpointMap.get(new Long(s));
        // Only the two current ends of each polyline are keys in endpointMap; interior points
        // never are.
        LongList eList = (LongList)endpointMap.get(new Long(e));

        if (sList != null)
            endpointMap.remove(new Long(s));

        if (eList != null) {
            // e's key is dropped too. If s and e are the two ends of one list, neither key is put
            // back, so a closed loop takes no further joins.
            endpointMap.remove(new Long(e));

            // Keeping the longer list as the target means the merge below copies the shorter one.
            // When only e touches a list, the swap also moves that list into sList.
            if ((sList == null) || (sList.size() < eList.size())) {
                // Make sList the longer of them
                long tmp = s;
                s = e;
                e = tmp;
                LongList tmp2 = sList;
                sList = eList;
                eList = tmp2;
            }
        }

        // s == e only for a zero-length input. A lone point is kept as a one-point list, which
        // drawing skips but later segments can still join.
        if (s == e) {
            // A line segment with 0-length.
            if (sList == null) {
                // Add the point as a dot
                sList = new LongList();  // sList is the new segment
                sList.pushBack(s);
                segments.add(sList);
            }
            endpointMap.put(new Long(s), sList);
        } else if (sList == null) {
            // Neither end points touch existing segments. So create a new segment.
            sList = new LongList();  // sList is the new segment
            sList.pushBack(s);
            sList.pushBack(e);
            segments.add(sList);
            endpointMap.put(new Long(s), sList);
            endpointMap.put(new Long(e), sList);
        } else if (eList == null) {
            // s touches segment sList, e does not. We append e to sList.
            endpointMap.put(new Long(e), sList);
            // The new point goes on whichever end s was, and e takes over as that end's key.
            if (sList.front() == s)
                sList.pushFront(e);
            else
                sList.pushBack(e);
            // A one-point list lost its only key, s, above. Once it has two points, both s and e
            // are ends again.
            if (sList.size() == 2)
                // Now we have a 2-point segment. Need to add s to endpoint map as well.
                endpointMap.put(new Long(s), sList);
        } else if (sList == eList) {
            // s and e are on the same segment sList. Just add e to sList.
            if (sList.front() == s)
                sList.pushFront(e);
            else
                sList.pushBack(e);
        } else {
            // s and e connect 2 different segments. So we need to connect sList and eList and
            // remove eList. The final segment is in sList.

            if (sList.size() == 1) {
                // A single point list lost its only key above, so put it back.
                endpointMap.put(new Long(s), sList);
            }

            // eList is pushed onto the end of sList where s sits, in the order that keeps e next
            // to s. eList's far end becomes the new end, and its key, which still points to eList,
            // is redirected to sList.
            if (sList.front() == s) {
                if (eList.front() == e) {
                    // e is eList's front, so walking from head to tail pushes e first and the far
                    // end last.
                    for (int i = eList.head; i < eList.tail; ++i)
                        sList.pushFront(eList.data[i]);
                } else {
                    for (int i = eList.tail - 1; i >= eList.head; --i)
                        sList.pushFront(eList.data[i]);
                }

                // Update the pointer in the endpoint map
                endpointMap.put(new Long(sList.front()), sList);
            } else {
                if (eList.front() == e) {
                    for (int i = eList.head; i < eList.tail; ++i)
                        sList.pushBack(eList.data[i]);
                } else {
                    for (int i = eList.tail - 1; i >= eList.head; --i)
                        sList.pushBack(eList.data[i]);
                }

                // Update the pointer in the endpoint map
                endpointMap.put(new Long(sList.back()), sList);
            }

            // Remove eList
            segments.remove(eList);
        }
    }

    /// <summary>
    /// Draw the polygons in the line sink.
    /// </summary>
    void drawSimplified(DrawArea d, double offsetX, double offsetY, int lineColor,
        int fillColor, double simplifyThreshold, boolean flipAxis, boolean continuousAtDomainEnds)
    {
        // The offsets are swapped here because the coordinate arrays are swapped below, so each
        // offset still follows its own coordinate.
        if (flipAxis) {
            // Flip the axis if requested.
            double tmp = offsetX;
            offsetX = offsetY;
            offsetY = tmp;
        }

        for (int i = 0; i < segments.size(); ++i) {
            LongList l = (LongList)segments.elementAt(i);
            // One-point lists come from zero-length segments and have no edge to draw.
            if (l.size() < 2)
                continue;

            //
            // Convert the data points to coordinates
            //
            double[] xCoor = new double[l.size()];
            double[] yCoor = new double[xCoor.length];
            for (int k = xCoor.length - 1; k >= 0; --k) {
                long p = l.data[k + l.head];
                // This undoes the 1/16 scaling in addSegment: the upper 32 bits hold x and the
                // lower 32 bits hold y.
                xCoor[k] = (int)((p >> 32) & 0xffffffff) / 16.0;
                yCoor[k] = (int)(p & 0xffffffff) / 16.0;
            }

            //
            // Swap the x-axis and the y-axis if requested.
            //
            if (flipAxis) {
                double[] tmp = xCoor;
                xCoor = yCoor;
                yCoor = tmp;
            }

            if (continuousAtDomainEnds) {
                MathUtil.wrapCoordinates(xCoor);
                MathUtil.wrapCoordinates(yCoor);
            }

            int nLPoint = yCoor.length;

            //
            // Simplify the polygon if requested
            //
            if (simplifyThreshold > 0) {
                // simplifyPath works in place over indices 0 to length - 1. removeGapPoints
                // returns the count of leading points to draw, so only nLPoint points are read
                // after this.
                StringUtil.simplifyPath(xCoor, yCoor, 0,
                    xCoor.length - 1, simplifyThreshold);

                nLPoint = StringUtil.removeGapPoints(xCoor, yCoor, 0,
                    xCoor.length - 1);
            }

            //
            // Draw the path. A closed path is started with its closing edge.
            //
            if ((nLPoint > 2) && (xCoor[0] == xCoor[nLPoint - 1]) && (yCoor[0] == yCoor[nLPoint - 1]))
                d.beginClosedPath(offsetX + xCoor[nLPoint - 2], offsetY + yCoor[nLPoint - 2],
                    offsetX + xCoor[0], offsetY + yCoor[0], fillColor);
            else
                d.beginOpenPath();

            // Edges run from point j - 1 to point j. For a closed path, the last edge repeats the
            // closing edge already passed to beginClosedPath.
            for (int j = 1; j < nLPoint; ++j)
                d.addPathSegment(offsetX + xCoor[j - 1], offsetY + yCoor[j - 1], offsetX + xCoor[j],
                    offsetY + yCoor[j], lineColor, fillColor);
        }
    }

    /// <summary>
    /// Draw the polygons in the line sink with "folding".
    /// </summary>
    void drawWrapped(DrawArea d, int lineColor2, int lineColor1, int fillColor,
        int foldLine, int foldHeight)
    {
        for (int i = 0; i < segments.size(); ++i) {
            LongList l = (LongList)segments.elementAt(i);
            if (l.size() < 2)
                continue;

            //
            // Convert the data points to coordinates
            //
            double[] xCoor = new double[l.size()];
            double[] yCoor = new double[xCoor.length];
            for (int k = xCoor.length - 1; k >= 0; --k) {
                long p = l.data[k + l.head];
                xCoor[k] = (int)((p >> 32) & 0xffffffff) / 16.0;
                yCoor[k] = (int)(p & 0xffffffff) / 16.0;
            }

            //
            // In folding, the polygon may be painted on 2 different locations.
            //
            int color = lineColor2;
            // Only the first point decides the fold side. The whole polyline is then shifted left
            // by foldHeight and drawn in lineColor1.
            if (xCoor[0] >= foldLine) {
                // Polygon is on the 2nd location
                color = lineColor1;
                for (int j = 0; j < xCoor.length; ++j)
                    xCoor[j] -= foldHeight;
            }

            int nLPoint = yCoor.length;

            //
            // Draw the path. A closed path is started with its closing edge.
            //
            if ((nLPoint > 2) && (xCoor[0] == xCoor[nLPoint - 1]) && (yCoor[0] == yCoor[nLPoint - 1]))
                d.beginClosedPath(xCoor[nLPoint - 2], yCoor[nLPoint - 2], xCoor[0], yCoor[0], fillColor);
            else
                d.beginOpenPath();

            for (int j = 1; j < nLPoint; ++j)
                d.addPathSegment(xCoor[j - 1], yCoor[j - 1], xCoor[j], yCoor[j], color, fillColor);
        }
    }
}
