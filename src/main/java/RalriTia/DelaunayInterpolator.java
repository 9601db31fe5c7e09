package RalriTia;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Builds a Delaunay triangulation of integer points and interpolates z values onto a grid from it.
 */
class DelaunayInterpolator
{  
	/*
	 * A class to hold 2D points.
	 */
	private class Point implements Comparable
	{
		final int x;
		final int y;
		final double z;
		double dzdx;
		double dzdy;
		Edge edge;

		Point(int x, int y, double z)
		{
			this.x = x;
			this.y = y;
			this.z = z;
			dzdx = 0;
			dzdy = 0;
			edge = null;
		}
		
		// This is used for computing the Delaunay triangulation of the plane. We always sort
		// as "x first, y next" order. This is so that the lowest-x can locate to index 0, and
		// the highest-x can locate to index n-1.
		public int compareTo(Object oo)
		{
			Point o = (Point)oo;
			if (x > o.x)
				return 1;
			else if (x < o.x)
				return -1;
			else if (y > o.y)
				return 1;
			else if (y < o.y)
				return -1;
			else 
				return 0;
		}
		
		// Needed for checking duplicates in the interpolation data
		public boolean equals(Object oo)
		{
			Point o = (Point)oo;
			if ((x == o.x) && (y == o.y))
				return true;
			else
				return false;
		}
		
		public String toString()
		{
			return new StringBuffer("(").append(x).append(",").append(y).append(")").toString();
		}
	}
	
	/*
	 * A class to represent an edge in the triangulation.
	 */
	private class Edge
	{
		final Point origin;
		final Point destination;
		
		Edge originPrev;
		Edge destPrev;
		Edge originNext;
		Edge destNext;

		// Constructs a new edge. Its orientation is origin ---> destination, and it is
		// "sandwiched" between originNext and destPrev, and inserted between these edges.
		// If originNext is null, an isolated edge will be constructed.
		Edge(Point origin, Point dest, Edge originNext, Edge destPrev)
		{
			this.origin = origin;
			this.destination = dest;
			
			if (originNext == null)
			{
				// This is an isolated edge with nothing before and after it
				origin.edge = this;
				this.originNext = this;
				this.originPrev = this;
			}
			else
			{
				// Put into the linked list of edges for the origin. Insert between
				// originNext and originNext.prev.
				this.originNext = originNext;
				this.originPrev = originNext.prevAt(origin);
				this.originPrev.setNext(origin, this);
				this.originNext.setPrev(origin, this);
			}
			
			if (destPrev == null)
			{
				// This is an isolated edge with nothing before and after it
				dest.edge = this;
				this.destPrev = this;
				this.destNext = this;
			}
			else
			{
				// Put into the linked list of edges for the destination. Insert between
				// destPrev and destPrev.next.
				this.destPrev = destPrev;
				this.destNext = destPrev.nextAt(dest);
				this.destPrev.setNext(dest, this);
				this.destNext.setPrev(dest, this);
			}			
		}
		
		// Sets the previous or next edge at the origin node or dest node
		private void setPrev(Point pt, Edge e)
		{
			if (pt == origin)
				originPrev = e;
			else
				destPrev = e;
		}
		
		private void setNext(Point pt, Edge e)
		{
			if (pt == origin)
				originNext = e;
			else
				destNext = e;
		}

		// Gets the previous or next edge at the origin node or dest node
		Edge prevAt(Point pt)
		{
			return (pt == origin) ? originPrev : destPrev;
		}

		Edge nextAt(Point pt)
		{
			return (pt == origin) ? originNext : destNext;
		}

		// Returns the other point of the edge
		Point opposite(Point pt)
		{
			return (pt == origin) ? destination : origin;
		}

		// Detaches this edge from the edge linked-lists of its origin and dest nodes
		void detach()
		{
			// The point's entry edge is moved off this edge before it is unlinked so the point
			// keeps a valid edge. This relies on the point having another edge.
			if (origin.edge == this)
				origin.edge = originPrev;
			if (destination.edge == this)
				destination.edge = destPrev;

			originPrev.setNext(origin, originNext);
			originNext.setPrev(origin, originPrev);
			destPrev.setNext(destination, destNext);
			destNext.setPrev(destination, destPrev);
		}
		
		public String toString()
		{		
			return new StringBuffer(origin.toString()).append("---").append(destination.toString())
				.toString();
		}
		
	}
	
	private Point[] points;
	private HashSet edges = new HashSet();
	
	// Creates a new edge connecting the 2 nodes. It is "sandwiched" between the 2 given
	// edges.
	private Edge addEdge(Point origin, Point dest, Edge originNext, Edge destPrev)
	{	
		Edge e = new Edge(origin, dest, originNext, destPrev);
		edges.add(e);
		return e;
	}
	
	// Removes an edge
	private void removeEdge(Edge e)
	{
		edges.remove(e);
		e.detach();
	}
	
	// Returns true if the circle test determinant for d against the circle through a, b and c
	// is positive.
	private boolean inCircle(Point a, Point b, Point c, Point d)
	{
		// Use a long to compute the coordinate products.
		long x0 = a.x;
		long y0 = a.y;
		long x1 = b.x;
		long y1 = b.y;
		long x2 = c.x;
		long y2 = c.y;
		long x3 = d.x; 
		long y3 = d.y;
		
		long aa = x0 * x0 + y0 * y0;
		long bb = x1 * x1 + y1 * y1;
		long cc = x2 * x2 + y2 * y2;
		long dd = x3 * x3 + y3 * y3;
		
		// Get the result
		double result = 0
			+ (double)(x0 * y1 - y0 * x1) * (cc - dd)
			+ (double)(x0 * y2 - y0 * x2) * (dd - bb)
			+ (double)(x0 * y3 - y0 * x3) * (bb - cc)
			+ (double)(x1 * y2 - y1 * x2) * (aa - dd)
			+ (double)(x1 * y3 - y1 * x3) * (cc - aa)
			+ (double)(x2 * y3 - y2 * x3) * (aa - bb);
		return (result > 0);
	}
	
	// Returns the sign of 2 * area of ABC
	private int orientation(Point a, Point b, Point c)
	{
		// Use a long to do the computation to eliminate round off errors.
		long x0 = a.x;
		long y0 = a.y;
		long x1 = b.x;
		long y1 = b.y;
		long x2 = c.x;
		long y2 = c.y;
		// Positive when a, b, c turn counterclockwise in the coordinate system used; zero when
		// they are colinear.
		long result = x0 * (y1 - y2) + x1 * (y2 - y0) + x2 * (y0 - y1);
		return (result > 0) ? 1 : ((result < 0) ? -1 : 0);
	}

	/*
	 * Divide-and-conquer Delaunay triangulation of points[i..j].
	 */
	private void triangulate(int i, int j)
	{
		if (i == j - 1)
		{
			// Only two points in set. Connect them.
			addEdge(points[i], points[j], null, null);
			return;
		}
		else if (i == j - 2)
		{
			// Only three points in set. Connect them in a chain.
			Point a = points[i];
			Point b = points[i + 1];
			Point c = points[j];

			Edge e1 = addEdge(b, c, null, null);
			// e2 is linked after e1 at b so that both edges share b's edge ring before the closing
			// edge is added.
			Edge e2 = addEdge(a, b, null, e1);
			
			// If the points are not colinear, close the triangle.
			if (0 != orientation(a, b, c))
				addEdge(c, a, e1, e2);

			return;
		}

		// Perform the triangulation on each half	
		int k = (i + j) / 2;
		int rightStart = k + 1;
		triangulate(i, k);
		triangulate(rightStart, j);

		// The right-most point of the left half and the left-most point of the right half
		// for doing the merging.
		Point a = points[k];
		// Rotates around a to find the edge on the outer hull facing the right half; ties between
		// colinear edges are broken by y.
		Edge a_e = a.edge;
		Edge a_ePrev;
		while (true)
		{
			a_ePrev = a_e.prevAt(a);
			long orient = orientation(a_ePrev.opposite(a), a, a_e.opposite(a));
			if ( (orient > 0) || ((orient == 0) && (a_e.opposite(a).y >= a_ePrev.opposite(a).y)) )
				break;

			// Otherwise rotate to previous edge.
			a_e = a_ePrev;
		}

		Point b = points[rightStart];
		Edge b_e = b.edge;		
		Edge b_eNext;
		while (true)
		{
			b_eNext = b_e.nextAt(b);
			long orient = orientation(b_e.opposite(b), b, b_eNext.opposite(b));
			if ( (orient > 0) || ((orient == 0) && (b_e.opposite(b).y >= b_eNext.opposite(b).y)) )
				break;

			// Otherwise rotate to next edge.
			b_e = b_eNext;
		}

		// Move a and b along their hulls until neither can move any further.
		boolean changed = true;
		while (changed)
		{
			changed = false;
			
			while (orientation(a_ePrev.opposite(a), a, b) < 0)
			{
				changed = true;
				a = a_ePrev.opposite(a);
				a_e = a_ePrev;
				a_ePrev = a_e.prevAt(a);
			}
			
			while (orientation(a, b, b_eNext.opposite(b)) < 0)
			{
				changed = true;
				b = b_eNext.opposite(b);
				b_e = b_eNext;
				b_eNext = b_e.nextAt(b);
			}
		}

		// Add the bottom edge
		addEdge(a, b, a_e, b_e);

		while (true)
		{
			// Check the left hull (denoted by aa)
			Point aa = a_e.opposite(a);
			if (orientation(b, a, aa) < 0)
			{
				// Remove all left-hull edges that fail the Delaunay condition
				while (true)
				{
					Edge nextEdge = a_e.nextAt(a);
					Point bb = nextEdge.opposite(a);
					// A left edge is removed while its next neighbor is still above the base and
					// lies inside the circle through a, b and aa.
					if ( (orientation(b, a, bb) >= 0) || (! inCircle(a, b, aa, bb)) )
						break;

					removeEdge(a_e);
					a_e = nextEdge;
					aa = bb;
				}
			}
			else
				aa = null;

			// Check the right hull (denoted by bb)
			Point bb = b_e.opposite(b);
			if (orientation(bb, b, a) < 0)
			{
				// Remove all right-hull edges that fail the Delaunay condition
				while (true)
				{
					Edge prevEdge = b_e.prevAt(b);
					Point aa2 = prevEdge.opposite(b);
					if ( (orientation(aa2, b, a) >= 0) || (! inCircle(a, b, bb, aa2)) )
						break;

					removeEdge(b_e);
					b_e = prevEdge;
					bb = aa2;
				}
			}
			else
				bb = null;
			
			if ((aa == null) && (bb == null))
				// Both sides reached the top hull. So triangulation is complete now
				break;

			// The left candidate wins unless the right candidate lies inside its circumcircle,
			// which keeps the new triangle Delaunay.
			if ( (aa != null) && ((bb == null) || ! inCircle(b, aa, a, bb)) )
			{
				// Add an edge to the left hull
				a_e = a_e.nextAt(aa);
				a = aa;
			}
			else
			{
				// Add an edge to the right hull
				b_e = b_e.prevAt(bb);
				b = bb;
			}

			addEdge(a, b, a_e, b_e);
		}
	}

	/**
	 * Iteratively fits each point's gradient from its neighbors, weighting each neighbor by the
	 * inverse cube of its distance. Stops when the largest change is no more than threshold or the
	 * iteration budget runs out.
	 */
	private double relaxGradients(Point[] points, double threshold, int maxIterations)
	{
		// Starting value
		double maxChange = threshold + 1;
		
		while ((maxChange > threshold) && (maxIterations-- > 0))
		{
			// Iteratively refine the gradients for each node.
			maxChange = 0;
			
			// For each point in the point set, we fit its gradients based on the gradients
			// and z values of its neighboring points.
			for(int i = 0; i < points.length; ++i)
			{
				Point a = points[i];
				double ax = a.x;
				double ay = a.y;
				double az = a.z;
				double gax = a.dzdx;
				double gay = a.dzdy;
				double s11 = 0;
				double s12 = 0;
				double s22 = 0;
				double r1 = 0;
				double r2 = 0;

				// Loop through all adjacent points
				Edge e = a.edge;
				// Visits every edge in a's ring once; every point must have an edge, which holds
				// after triangulation.
				do
				{
					// Get a neighboring point b
					Point b = e.opposite(a); 
					
					// dx and dy are the x, y deltas to b (from a)
					double dx = b.x - ax;
					double dy = b.y - ay;
					
					// Compute the Dist * Dist * Dist
					double dx2 = dx * dx;
					double dy2 = dy * dy;
					double dxy2 = dx2 + dy2;
					double dxy3 = dxy2 * Math.sqrt(dxy2);
					
					// Add to the matrix
					s11 += dx2 / dxy3;
					s12 += dx * dy / dxy3;
					s22 += dy2 / dxy3;
					
					// Components of the right part of the equation
					double w = (1.5 * (b.z - az) - ((b.dzdx / 2 + gax) * dx + (b.dzdy / 2 + gay) * dy)) / dxy3;
					r1 += w * dx;
					r2 += w * dy;
				} while ((e = e.prevAt(a)) != a.edge);

				// Solve the 2 x 2 system
				//
				//   [ s11 s12 ][ gax_added ]     [ r1 ]
				//   [ s12 s22 ][ gay_added ]  =  [ r2 ] 
				double gay_added = (s11 * r2 - s12 * r1) / (s11 * s22 - s12 * s12);
				double gax_added = (r1 - s12 * gay_added) / s11;

				// Max change in gradient
				maxChange = Math.max(maxChange, Math.max(Math.abs(gax_added), Math.abs(gay_added)));

				// Update gradients
				a.dzdx = gax + gax_added;
				a.dzdy = gay + gay_added;
			}
		}
		
		return maxChange;
	}

	/*
	 * A class for calculating the z values of the grid
	 */
	private class TriangulationInterpolator
	{
		private HashSet seen;
		private double[] output;
		private int width;
		private int height;
		private int cellSize;
		private boolean linear;
		
		// The vertices
		private Point first;
		private Point second;
		private Point third;
		
		// The x and y deltas of the triangle sides.
		private double[] dxs = new double[3];
		private double[] dys = new double[3];
		
		// The curvatures
		private double[] curvature = new double[3];
		
		// Coefficients
		private double coefA;
		private double coefB;
		private double coefC;
		private double coefD;

		TriangulationInterpolator(HashSet edges, double[] output, int outWidth, int cellSize,
			boolean smooth)
		{
			seen = new HashSet(edges.size());
			this.output = output;
			this.width = outWidth;
			this.height = this.output.length / width;
			this.cellSize = cellSize;
			linear = ! smooth;

			// Add each triangle in the triangulation			
			for(Iterator i = edges.iterator(); i.hasNext(); )
				addTriangle((Edge)i.next());
		}
		
		// Adds a triangle to the data grid
		private void addTriangle(Edge e)
		{
			// Duplicates may occur. So use a set to remove them.
			first = e.origin;
			second = e.destination;

			// Check if the edge is on one side of a triangle. If so, add that triangle.
			Edge thirdEdge = e.prevAt(first);
			third = thirdEdge.opposite(first);
			// A triangle exists only if the next edge around third also leads back to second;
			// otherwise the face is outside the hull.
			if ((third != first) && (third != second) && (thirdEdge.prevAt(third).opposite(third) == second)
				&& (orientation(first, second, third) < 0))
			{
				// Avoid duplicates
				long key = (((long)(first.x + second.x + third.x)) << 16) + (first.y + second.y + third.y);
				if (seen.add(new Long(key)))
					// Compute the z in the triangle
					fillGrid();
			}			
			
			thirdEdge = e.nextAt(first);
			third = thirdEdge.opposite(first);
			if ((third != first) && (third != second) && (thirdEdge.nextAt(third).opposite(third) == second)
				&& (orientation(first, second, third) > 0))
			{
				// Avoid duplicates
				long key = (((long)(first.x + second.x + third.x)) << 16) + (first.y + second.y + third.y);
				if (seen.add(new Long(key)))
					// Compute the z in the triangle
					fillGrid();
			}			
		}
		
		// Computes the z values for all grids inside the given 3 points first, second and third.
		private void fillGrid()
		{
			if (! computeCoefficients())
				return;

			// The bounding box of the triangle
			int x0 = Math.min(Math.min(first.x, second.x), third.x);
			int y0 = Math.min(Math.min(first.y, second.y), third.y);
			int x1 = Math.max(Math.max(first.x, second.x), third.x);
			int y1 = Math.max(Math.max(first.y, second.y), third.y);
			
			// Fits the data grid to the bounding box
			x1 = Math.min(width - 1, x1 / cellSize);
			x0 = Math.max(0, (x0 + cellSize - 1) / cellSize);
			y1 = Math.min(height - 1, y1 / cellSize);
			y0 = Math.max(0, (y0 + cellSize - 1) / cellSize);
			
			for(int y = y0; y <= y1; ++y)
			{
				int ww = y * width;
				int yy = y * cellSize;
		
				for(int x = x0; x <= x1; ++x)
				{
					int xx = x * cellSize;
					double z = evaluate(xx, yy);

					// Once the first inside cell of a row is found, cells are filled until one
					// falls outside. A triangle row is contiguous, so the rest of the row is
					// skipped.
					if (z != -1E100)
					{
						output[ww + x] = z;
						for(int x2 = x + 1; x2 <= x1; ++x2)
						{
							z = evaluate(x2 * cellSize, yy);
							if (z == -1E100)
								break;
							output[ww + x2] = z;
						}
						break;
					}
				}
			}

		}
		
		// Pre-compute coefficients for the triangle defined by first, second and third.
		private boolean computeCoefficients()
		{
			// Compute the x and y deltas between the side the edges
			dxs[0] = third.x - second.x;
			dxs[1] = first.x - third.x;
			dxs[2] = second.x - first.x;
			dys[0] = third.y - second.y;
			dys[1] = first.y - third.y;
			dys[2] = second.y - first.y;

			// Pre-compute coefficients to interpolate u and v based on xy.
			double det = dxs[0] * dys[1] - dxs[1] * dys[0];
			if (det == 0)
				return false;

			coefA = dxs[1] / det;
			coefB = dxs[2] / det;
			coefC = dys[1] / det;
			coefD = dys[2] / det;
			
			double c0 = dxs[0] * dxs[0] + dys[0] * dys[0];
			double c1 = dxs[1] * dxs[1] + dys[1] * dys[1];
			double c2 = dxs[2] * dxs[2] + dys[2] * dys[2];
			
			curvature[0] = 3 * (c1 - c2) / c0;
			curvature[1] = 3 * (c2 - c0) / c1;
			curvature[2] = 3 * (c0 - c1) / c2;

			return true;
		}
		
		// Rounds to a coarse precision to suppress very small round-off errors.
		private double quantize(double x)
		{
			// 2^50
			double QUANTIZE_PRECISION = 1.125899906842624E15;
			// Rounds to multiples of 2^-50 so points on a shared edge get exactly zero rather than
			// a tiny negative value.
			return Math.round(x * QUANTIZE_PRECISION) / QUANTIZE_PRECISION;
		}

		// Interpolates the z value at xy. Returns -1E100 if the point is outside the triangle.
		private double evaluate(int x, int y)
		{
			// compute the barycentric coordinates of x, y
			double dx = x - first.x;
			double dy = y - first.y;
			double u = quantize(coefA * dy - coefC * dx);
			// The tolerance lets points on an edge count as inside both adjacent triangles.
			if (u < -1E-6)
				return -1E100;
				
			double v = quantize(coefB * dy - coefD * dx);
			if (v < -1E-6)
				return -1E100;
				
			double w = 1 - u - v;
			if (w < -1E-6)
				return -1E100;

			if (linear)
			{
				// linear interpolation
				return (first.z == second.z) && (second.z == third.z) ? first.z :
					(w * first.z + u * second.z + v * third.z);
			}

			double uv = u * v;
			double vw = v * w;
			double wu = w * u;
			
			double q1;
			double q2;
			double q3;
			
			// Selects the piece of the curved patch by which barycentric coordinate is smallest.
			if (w <= u)
			{
				if (w <= v)
				{
					double ww = w * w / 2;
					double www = w / 3;
					q1 = (uv + 5 * ww / 3) * w - ww;
					q2 = ww * (v - www);
					q3 = ww * (u - www);
				}
				else
				{
					// v < w <= u
					double vv = v * v / 2;
					double vvv = v / 3;
					q3 = (wu + 5 * vv / 3) * v - vv;
					q1 = vv * (u - vvv);
					q2 = vv * (w - vvv);
				}
			}
			else 
			{
				if (u <= v)
				{
					double uu = u * u / 2;
					double uuu = u / 3;
					q2 = (vw + 5 * uu / 3) * u - uu;
					q3 = uu * (w - uuu);
					q1 = uu * (v - uuu);
				}
				else
				{
					// v < u < w
					double vv = v * v / 2;
					double vvv = v / 3;
					q3 = (wu + 5 * vv / 3) * v - vv;
					q1 = vv * (u - vvv);
					q2 = vv * (w - vvv);
				}
			}

			// Compute Q
			double qu = quantize((u - v) * uv + curvature[0] * q1 - q2 + q3);
			double qv = quantize((v - w) * vw + curvature[1] * q2 - q3 + q1);
			double qw = quantize((w - u) * wu + curvature[2] * q3 - q1 + q2);
			
			double uvPlus = qu + uv;
			double uvMinus = qu - uv;
			double vwPlus = qv + vw;
			double vwMinus = qv - vw;
			double wuPlus = qw + wu;
			double wuMinus = qw - wu;

			// Weights of the z values of the vertices
			double weightFirst = w + qw - qv;
			double weightSecond = u + qu - qw;
			double weightThird = v + qv - qu;
			
			// Weights of the gradients of the vertices
			double gx1 = dxs[2] * wuPlus + dxs[1] * vwMinus;
			double gx2 = dxs[0] * uvPlus + dxs[2] * wuMinus;
			double gx3 = dxs[1] * vwPlus + dxs[0] * uvMinus;
			double gy1 = dys[2] * wuPlus + dys[1] * vwMinus;
			double gy2 = dys[0] * uvPlus + dys[2] * wuMinus;
			double gy3 = dys[1] * vwPlus + dys[0] * uvMinus;

			double qx = (gx1 * first.dzdx + gx2 * second.dzdx + gx3 * third.dzdx +
				gy1 * first.dzdy + gy2 * second.dzdy + gy3 * third.dzdy) / 2;
			// A flat triangle with zero gradients returns its z exactly, avoiding rounding drift.
			if ((0 == qx) && (first.z == second.z) && (second.z == third.z))
				return first.z;

			return weightFirst * first.z + weightSecond * second.z + weightThird * third.z + qx;
		}
	}

	// The initial array of points.
	DelaunayInterpolator(int[] x, int[] y, double[] z)
	{
		// Fewer than two points leaves points null, so interpolate does nothing.
		if (x.length < 2)
			// Not enough for triangulation.
			return;
			
		points = new Point[x.length];
		for(int i = 0; i < x.length; ++i)
			points[i] = new Point(x[i], y[i], z[i]);
			
		// Sort according to 'x first, y next'. This is so that the lowest-x can locate to index 0,
		// and the highest-x can locate to index n-1.
		Arrays.sort(points);

		// Check for duplicate points
		for(int i = 1; i < points.length; ++i)
		{
			if (points[i - 1].equals(points[i]))
			{
				// Found a duplicate - need to remove it
				int ii = i;
				// Compacts the sorted array so only one point of each equal-position run is kept;
				// the first point of each run wins.
				for(int j = i + 1; j < points.length; ++j)
					if (! points[j - 1].equals(points[j]))
						points[ii++] = points[j];
				
				if (ii < 2)
				{
					// Not enough for triangulation.
					points = null;
					return;
				}

				Point[] points2 = new Point[ii];
				System.arraycopy(points, 0, points2, 0, ii);
				points = points2;
				break;
			}
		}			

		triangulate(0, points.length - 1);
	}

	void interpolate(double[] a, int width, int cellSize, boolean smooth)
	{
		if ((points == null) || (points.length <= 0))
			return;

		if (smooth)
			relaxGradients(points, 0, 4);

		// The constructor writes its results into a, so the instance is not kept.
		new TriangulationInterpolator(edges, a, width, cellSize, smooth);
	}
}
