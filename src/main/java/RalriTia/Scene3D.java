/*
 * Builds a small 3D scene of shared points, edges and polygon surfaces, transforms it in place,
 * and draws it through DrawArea and LineSink. Each point is registered in one of three lists that
 * transformPoints treats differently: full origin, view-matrix and perspective transform; rotation
 * only; or normal rotation through the inverse transpose. Edges and surfaces hold the same Point3D
 * objects, so transforming the lists moves every surface. setOrigin, setViewMatrix and
 * setViewDistance must come before transformPoints, and because Surface3D keeps the first normal
 * it computes, its normal should not be requested before that. Drawing fills or shades each
 * surface with computeLighting, emits outlines once per edge through drawn flags, and traceOutline
 * merges facing surfaces into a single edge loop.
 */
package RalriTia;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

class Scene3D
{
    /**
     * Row-major 3×3 matrix (m<row><col>) whose operations change it in place and return it, so
     * calls can chain.
     */
    static class Matrix3D
    {
        private double m00;
        private double m01;
        private double m02;
        private double m10;
        private double m11;
        private double m12;
        private double m20;
        private double m21;
        private double m22;
        
        /**
         * Copies the nine values, so later changes to either matrix leave the other untouched.
         */
        Matrix3D(final Matrix3D matrix3D) {
            this.setAll(matrix3D.m00, matrix3D.m01, matrix3D.m02, matrix3D.m10, matrix3D.m11, matrix3D.m12, matrix3D.m20, matrix3D.m21, matrix3D.m22);
        }
        
        Matrix3D() {
            this.setAll(1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0);
        }
        
        private void setAll(final double m00, final double m01, final double m02, final double m10, final double m11, final double m12, final double m20, final double m21, final double m22) {
            this.m00 = m00;
            this.m01 = m01;
            this.m02 = m02;
            this.m10 = m10;
            this.m11 = m11;
            this.m12 = m12;
            this.m20 = m20;
            this.m21 = m21;
            this.m22 = m22;
        }
        
        /**
         * Replaces this with this × R. Since transform multiplies a column vector, the matrix
         * appended last acts on the point first.
         */
        Matrix3D multiply(final double r00, final double r01, final double r02, final double r10, final double r11, final double r12, final double r20, final double r21, final double r22) {
            // All nine products are held in locals before any field is overwritten, because each
            // product reads old values from a whole row.
            final double p00 = this.m00 * r00 + this.m01 * r10 + this.m02 * r20;
            final double p01 = this.m00 * r01 + this.m01 * r11 + this.m02 * r21;
            final double p02 = this.m00 * r02 + this.m01 * r12 + this.m02 * r22;
            final double p10 = this.m10 * r00 + this.m11 * r10 + this.m12 * r20;
            final double p11 = this.m10 * r01 + this.m11 * r11 + this.m12 * r21;
            final double p12 = this.m10 * r02 + this.m11 * r12 + this.m12 * r22;
            final double p20 = this.m20 * r00 + this.m21 * r10 + this.m22 * r20;
            final double p21 = this.m20 * r01 + this.m21 * r11 + this.m22 * r21;
            final double p22 = this.m20 * r02 + this.m21 * r12 + this.m22 * r22;
            this.m00 = p00;
            this.m01 = p01;
            this.m02 = p02;
            this.m10 = p10;
            this.m11 = p11;
            this.m12 = p12;
            this.m20 = p20;
            this.m21 = p21;
            this.m22 = p22;
            return this;
        }
        
        Matrix3D rotateX(final double angle) {
            final double cos = Math.cos(angle);
            final double sin = Math.sin(angle);
            return this.multiply(1.0, 0.0, 0.0, 0.0, cos, sin, 0.0, -sin, cos);
        }
        
        Matrix3D rotateY(final double angle) {
            final double cos = Math.cos(angle);
            final double sin = Math.sin(angle);
            return this.multiply(cos, 0.0, -sin, 0.0, 1.0, 0.0, sin, 0.0, cos);
        }
        
        /**
         * Angles are in radians. For example, identity.rotateZ(π/2) gives rows (0,1,0), (−1,0,0),
         * (0,0,1), which maps (1,0,0) to (0,−1,0).
         */
        Matrix3D rotateZ(final double angle) {
            final double cos = Math.cos(angle);
            final double sin = Math.sin(angle);
            return this.multiply(cos, sin, 0.0, -sin, cos, 0.0, 0.0, 0.0, 1.0);
        }
        
        Matrix3D scale(final double sx, final double sy, final double sz) {
            return this.multiply(sx, 0.0, 0.0, 0.0, sy, 0.0, 0.0, 0.0, sz);
        }
        
        // inverts in place; a singular matrix is left unchanged
        Matrix3D invert() {
            // These are the adjugate entries (transposed cofactors), taken from the old values
            // before dividing by the determinant; only an exactly zero determinant is skipped.
            final double c00 = this.m11 * this.m22 - this.m12 * this.m21;
            final double c01 = this.m02 * this.m21 - this.m01 * this.m22;
            final double c02 = this.m01 * this.m12 - this.m02 * this.m11;
            final double c10 = this.m12 * this.m20 - this.m10 * this.m22;
            final double c11 = this.m00 * this.m22 - this.m02 * this.m20;
            final double c12 = this.m02 * this.m10 - this.m00 * this.m12;
            final double c20 = this.m10 * this.m21 - this.m11 * this.m20;
            final double c21 = this.m01 * this.m20 - this.m00 * this.m21;
            final double c22 = this.m00 * this.m11 - this.m01 * this.m10;
            final double determinant = this.determinant();
            if (0.0 != determinant) {
                this.m00 = c00 / determinant;
                this.m01 = c01 / determinant;
                this.m02 = c02 / determinant;
                this.m10 = c10 / determinant;
                this.m11 = c11 / determinant;
                this.m12 = c12 / determinant;
                this.m20 = c20 / determinant;
                this.m21 = c21 / determinant;
                this.m22 = c22 / determinant;
            }
            return this;
        }
        
        /**
         * Swaps the three off-diagonal pairs; setViewMatrix applies this after invert to get the
         * inverse transpose used for normals.
         */
        Matrix3D transpose() {
            final double swap01 = this.m10;
            this.m10 = this.m01;
            this.m01 = swap01;
            final double swap02 = this.m20;
            this.m20 = this.m02;
            this.m02 = swap02;
            final double swap12 = this.m12;
            this.m12 = this.m21;
            this.m21 = swap12;
            return this;
        }
        
        double determinant() {
            return this.m00 * this.m11 * this.m22 + this.m01 * this.m12 * this.m20 + this.m02 * this.m10 * this.m21 - this.m00 * this.m12 * this.m21 - this.m01 * this.m10 * this.m22 - this.m02 * this.m11 * this.m20;
        }
        
        /**
         * Computes M·p in place; x and y go to locals so that k is computed from the old i and j
         * before they are replaced.
         */
        Point3D transform(final Point3D point3D) {
            final double x = this.m00 * point3D.i + this.m01 * point3D.j + this.m02 * point3D.k;
            final double y = this.m10 * point3D.i + this.m11 * point3D.j + this.m12 * point3D.k;
            point3D.k = this.m20 * point3D.i + this.m21 * point3D.j + this.m22 * point3D.k;
            point3D.i = x;
            point3D.j = y;
            return point3D;
        }
    }
    
    /**
     * Mutable vector. Every operation except dot, length and copy changes this point and returns
     * it, so use copy() to keep the original.
     */
    static class Point3D
    {
        double i;
        double j;
        double k;
        
        Point3D(final double i, final double j, final double k) {
            this.i = i;
            this.j = j;
            this.k = k;
        }
        
        Point3D translate(final double dx, final double dy, final double dz) {
            this.i += dx;
            this.j += dy;
            this.k += dz;
            return this;
        }
        
        double length() {
            return Math.sqrt(this.dot(this));
        }
        
        /**
         * A zero-length vector is returned unchanged instead of being divided by zero.
         */
        Point3D normalize() {
            final double length = this.length();
            return (length != 0.0) ? this.scale(1.0 / length) : this;
        }
        
        Point3D scale(final double factor) {
            this.i *= factor;
            this.j *= factor;
            this.k *= factor;
            return this;
        }
        
        Point3D addScaled(final Point3D point3D, final double factor) {
            return this.addScaledComponents(point3D.i, point3D.j, point3D.k, factor);
        }
        
        Point3D add(final Point3D point3D) {
            return this.addScaled(point3D, 1.0);
        }
        
        Point3D addScaledComponents(final double dx, final double dy, final double dz, final double factor) {
            this.i += dx * factor;
            this.j += dy * factor;
            this.k += dz * factor;
            return this;
        }
        
        double dot(final Point3D point3D) {
            return this.dot(point3D.i, point3D.j, point3D.k);
        }
        
        double dot(final double x, final double y, final double z) {
            return this.i * x + this.j * y + this.k * z;
        }
        
        Point3D cross(final Point3D point3D) {
            return this.cross(point3D.i, point3D.j, point3D.k);
        }
        
        /**
         * Sets this to this × (x, y, z); the new i and j are computed from the old k before k is
         * replaced. For example, (1,0,0) × (0,1,0) = (0,0,1).
         */
        Point3D cross(final double x, final double y, final double z) {
            final double newI = this.j * z - this.k * y;
            final double newJ = this.k * x - this.i * z;
            this.k = this.i * y - this.j * x;
            this.i = newI;
            this.j = newJ;
            return this;
        }
        
        Point3D copy() {
            return new Point3D(this.i, this.j, this.k);
        }
    }
    
    /**
     * Segment between two Point3D objects that records up to two adjacent surfaces; drawn keeps
     * drawOutline from emitting it twice.
     */
    static class Edge3D
    {
        Point3D start;
        Point3D end;
        Surface3D surfaceA;
        Surface3D surfaceB;
        int color;
        boolean drawn;
        int mark;
        
        Edge3D(final Point3D start, final Point3D end, final int color) {
            this.start = start;
            this.end = end;
            this.surfaceA = null;
            this.surfaceB = null;
            this.color = color;
            this.mark = 0;
        }
        
        /**
         * The first surface goes to surfaceA and every later one to surfaceB, so a third surface
         * replaces the second.
         */
        void addSurface(final Surface3D surface3D) {
            if (this.surfaceA == null) {
                this.surfaceA = surface3D;
            }
            else {
                this.surfaceB = surface3D;
            }
        }
        
        /**
         * Compares by reference, so two edges join only when they hold the very same Point3D
         * object. Returns start when both ends match, and null when neither does.
         */
        Point3D sharedPoint(final Edge3D edge3D) {
            return (this.start == edge3D.start || this.start == edge3D.end) ? this.start : ((this.end == edge3D.start || this.end == edge3D.end) ? this.end : null);
        }
    }
    
    /**
     * Lets a surface take its fill color from an object instead of computeLighting; drawBrush
     * receives that color after the polygon is filled.
     */
    private interface ColorBrush3D
    {
        int colorFor(final Scene3D p0, final DrawArea p1, final Surface3D p2);
        
        void drawBrush(final DrawArea p0, final int p1);
    }
    
    static class Lighting3D implements ColorBrush3D
    {
        private Point3D lightStart;
        private Point3D lightEnd;
        private int[] colors;
        
        Lighting3D(final Point3D lightStart, final Point3D lightEnd, final int[] colors) {
            this.lightStart = lightStart;
            this.lightEnd = lightEnd;
            this.colors = colors;
        }
        
        /**
         * Works in screen x/y. p is the x,y part of (lightEnd − lightStart) × normal, and along
         * and across are the 2D dot and cross of that light vector with p. The offset added to
         * lightStart simplifies to (py, −px) × across / (px² + py²). Both points are projected and
         * passed to linearLightingColor with the surface's base color.
         */
        public int colorFor(final Scene3D scene3D, final DrawArea drawArea, final Surface3D surface3D) {
            final double dx = this.lightEnd.i - this.lightStart.i;
            final double dy = this.lightEnd.j - this.lightStart.j;
            final double dz = this.lightEnd.k - this.lightStart.k;
            final Point3D normal = surface3D.getNormal();
            final double px = dy * normal.k - dz * normal.j;
            final double py = dz * normal.i - dx * normal.k;
            final double along = dx * px + dy * py;
            final double across = dx * py - dy * px;
            final double factor = across / ((dx * dx + dy * dy) * (px * px + py * py));
            return drawArea.linearLightingColor(this.colors, null, surface3D.baseColor, (int)scene3D.projectX(this.lightStart.i), (int)scene3D.projectY(this.lightStart.j), (int)scene3D.projectX(this.lightStart.i + (dx * across + dy * along) * factor), (int)scene3D.projectY(this.lightStart.j + (-dx * along + dy * across) * factor));
        }
        
        public void drawBrush(final DrawArea drawArea, final int color) {
            drawArea.releaseColor(color);
        }
    }
    
    /**
     * Polygon given as a closed loop of edges in which each neighbouring pair, including the last
     * with the first, shares one Point3D. A points array with one normal per edge switches draw to
     * shaded triangles.
     */
    static class Surface3D
    {
        Edge3D[] edges;
        Point3D[] points;
        int group;
        int baseColor;
        double ambient;
        double diffuse;
        double specular;
        double gloss;
        ColorBrush3D brush;
        int lineStyle;
        private Point3D normal;
        boolean drawn;
        
        /**
         * Both arrays are cloned, which copies references to the same edges and points; an empty
         * points array is stored as null.
         */
        Surface3D(final Edge3D[] edgeArray, final Point3D[] pointArray, final int baseColor) {
            this.edges = edgeArray.clone();
            this.points = (pointArray == null || pointArray.length == 0) ? null : pointArray.clone();
            this.group = -1;
            this.baseColor = baseColor;
            this.brush = null;
            this.ambient = 1.0;
            this.diffuse = 1.0;
            this.specular = 0.0;
            this.gloss = 0.0;
            this.lineStyle = 0;
        }
        
        /**
         * A negative argument leaves that coefficient unchanged, so callers can pass −1 to update
         * only some of them.
         */
        void setLighting(final double ambient, final double diffuse, final double specular, final double gloss) {
            if (ambient >= 0.0) {
                this.ambient = ambient;
            }
            if (diffuse >= 0.0) {
                this.diffuse = diffuse;
            }
            if (specular >= 0.0) {
                this.specular = specular;
            }
            if (gloss >= 0.0) {
                this.gloss = gloss;
            }
        }
        
        void setBrush(final ColorBrush3D brush) {
            this.brush = brush;
        }
        
        // unit normal from the vertices of the edge loop (Newell's method), cached
        Point3D getNormal() {
            if (this.normal == null) {
                // Vertex i is the point that edges i and i+1 share, starting from the one joining
                // the last edge and the first. The normal's sign follows the winding of this loop,
                // and a pair that shares no point throws on null.
                Point3D previous = this.edges[0].sharedPoint(this.edges[this.edges.length - 1]);
                double nx = 0.0;
                double ny = 0.0;
                double nz = 0.0;
                for (int i = 0; i < this.edges.length; ++i) {
                    final Point3D sharedPoint = this.edges[i].sharedPoint(this.edges[(i + 1) % this.edges.length]);
                    nx += (previous.j - sharedPoint.j) * (previous.k + sharedPoint.k);
                    ny += (previous.k - sharedPoint.k) * (previous.i + sharedPoint.i);
                    nz += (previous.i - sharedPoint.i) * (previous.j + sharedPoint.j);
                    previous = sharedPoint;
                }
                // Later moves of the points do not update it.
                this.normal = new Point3D(nx, ny, nz).normalize();
            }
            return this.normal;
        }
        
        boolean isFacing() {
            return this.getNormal().k > 0.001;
        }
        
        /**
         * Uses the same 0.001 threshold as isFacing with the opposite comparison, so a normal with
         * k exactly 0.001 counts as neither.
         */
        boolean isBack() {
            return this.getNormal().k < 0.001;
        }
        
        void draw(final Scene3D scene3D, final DrawArea drawArea) {
            // Set before filling so that drawOutline on neighbouring surfaces treats this one as
            // already drawn.
            this.drawn = true;
            final double[] xs = new double[this.edges.length];
            final double[] ys = new double[xs.length];
            for (int i = 0; i < this.edges.length; ++i) {
                // Here vertex i is the point shared by edges i and i−1, so points[j] below must
                // hold the normal for that same vertex.
                final Point3D sharedPoint = this.edges[i].sharedPoint(this.edges[(i == 0) ? (this.edges.length - 1) : (i - 1)]);
                xs[i] = scene3D.projectX(sharedPoint.i);
                ys[i] = scene3D.projectY(sharedPoint.j);
            }
            // Requires exactly one normal per edge; any other count falls back to a flat fill.
            if (((this.points == null) ? 0 : this.points.length) == this.edges.length) {
                // one normal per vertex: draw as a fan of shaded triangles
                double previousLight = 0.0;
                double firstLight = 0.0;
                for (int j = 0; j < this.edges.length; ++j) {
                    final double light = scene3D.computeLighting(this.points[j], this.ambient, this.diffuse, this.specular, this.gloss);
                    // Triangles fan out from vertex 0 as (0, j−1, j) for j from 2, giving n − 2
                    // triangles for n vertices, each carrying the brightness computed at its three
                    // corners.
                    if (j >= 2) {
                        drawArea.shadedTriangle(xs[0], ys[0], firstLight, xs[j - 1], ys[j - 1], previousLight, xs[j], ys[j], light, this.baseColor);
                    }
                    previousLight = light;
                    if (j == 0) {
                        firstLight = light;
                    }
                }
            }
            else {
                // A brush decides the color entirely; otherwise the brightness from the face
                // normal adjusts baseColor.
                int color;
                if (this.brush != null) {
                    color = this.brush.colorFor(scene3D, drawArea, this);
                }
                else {
                    final double brightness = scene3D.computeLighting(this.getNormal(), this.ambient, this.diffuse, this.specular, this.gloss);
                    color = drawArea.adjustBrightness(this.baseColor, brightness);
                }
                drawArea.fillPolygon(xs, ys, color);
                if (this.brush != null) {
                    this.brush.drawBrush(drawArea, color);
                }
            }
        }
        
        void drawOutline(final LineSink lineSink, final Scene3D scene3D) {
            // Grouped surfaces have per-vertex normals and a positive group; an edge between two
            // of them in the same group with the same facing is not outlined.
            final boolean grouped = ((this.points == null) ? 0 : this.points.length) == this.edges.length && this.group > 0;
            final boolean facing = this.isFacing();
            for (int i = 0; i < this.edges.length; ++i) {
                final Edge3D edge3D = this.edges[i];
                // Transparent marks edges that are never outlined.
                if (edge3D.color != Chart.Transparent) {
                    if (!edge3D.drawn) {
                        final Surface3D other = (edge3D.surfaceA == this) ? edge3D.surfaceB : edge3D.surfaceA;
                        // An edge is emitted only when the neighbour is missing, already drawn, or
                        // turned away while this surface faces. This relies on draw having set
                        // drawn on earlier surfaces.
                        if (other == null || other.drawn || (facing && !other.isFacing())) {
                            if (!grouped || other == null || this.group != other.group || facing != other.isFacing()) {
                                // The segment runs from the edge's far point to the point it
                                // shares with the next edge, so segments follow the loop order.
                                final Point3D sharedPoint = edge3D.sharedPoint(this.edges[(i + 1) % this.edges.length]);
                                final Point3D otherPoint = (edge3D.end == sharedPoint) ? edge3D.start : edge3D.end;
                                lineSink.addSegment(scene3D.projectX(otherPoint.i), scene3D.projectY(otherPoint.j), scene3D.projectX(sharedPoint.i), scene3D.projectY(sharedPoint.j));
                                edge3D.drawn = true;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * These points get the origin translation, the view matrix and perspective.
     */
    private Vector frontPoints;
    /**
     * These points are only rotated by the view matrix.
     */
    private Vector backPoints;
    /**
     * These points are treated as normals: rotated by the inverse transpose and normalized.
     */
    private Vector centerPoints;
    private Vector surfaces;
    /**
     * Weights read by computeLighting; no method here changes them, and specularFactor also scales
     * the diffuse term.
     */
    private double ambientFactor;
    private double specularFactor;
    private Point3D lightDirection;
    private Point3D viewDirection;
    private double originX;
    private double originY;
    private double originZ;
    private Matrix3D viewMatrix;
    private Matrix3D inverseViewMatrix;
    /**
     * The value 1e100 disables perspective, since transformPoint applies it only below 1e6.
     */
    private double viewDistance;
    private double scaleX;
    private double scaleY;
    private double offsetX;
    private double offsetY;
    
    Scene3D() {
        this.frontPoints = new Vector();
        this.backPoints = new Vector();
        this.centerPoints = new Vector();
        this.surfaces = new Vector();
        this.ambientFactor = 0.5;
        this.specularFactor = 0.5;
        this.lightDirection = new Point3D(0.0, 0.0, 1.0).normalize();
        this.viewDirection = new Point3D(0.0, 0.0, 1.0).normalize();
        this.originX = 0.0;
        this.originY = 0.0;
        this.originZ = 0.0;
        this.viewMatrix = null;
        this.inverseViewMatrix = null;
        this.viewDistance = 1.0E100;
        this.scaleX = 1.0;
        this.scaleY = 1.0;
        this.offsetX = 0.0;
        this.offsetY = 0.0;
    }
    
    void setScaleOffset(final double scaleX, final double scaleY, final double offsetX, final double offsetY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
    
    void setLightDirection(final double x, final double y, final double z) {
        this.lightDirection = new Point3D(x, y, z).normalize();
    }
    
    void setViewDirection(final double x, final double y, final double z) {
        this.viewDirection = new Point3D(x, y, z).normalize();
    }
    
    Point3D addFrontPoint(final double x, final double y, final double z) {
        final Point3D point3D = new Point3D(x, y, z);
        this.frontPoints.add(point3D);
        return point3D;
    }
    
    Point3D addBackPoint(final double x, final double y, final double z) {
        final Point3D point3D = new Point3D(x, y, z);
        this.backPoints.add(point3D);
        return point3D;
    }
    
    Point3D addCenterPoint(final double x, final double y, final double z) {
        final Point3D point3D = new Point3D(x, y, z);
        this.centerPoints.add(point3D);
        return point3D;
    }
    
    Edge3D createEdge(final Point3D start, final Point3D end, final int color) {
        return new Edge3D(start, end, color);
    }
    
    /**
     * Registers the surface on each of its edges, which links neighbours for drawOutline and
     * traceOutline.
     */
    Surface3D addSurface(final Edge3D[] edges, final Point3D[] points, final int color) {
        final Surface3D surface3D = new Surface3D(edges, points, color);
        for (int i = 0; i < edges.length; ++i) {
            edges[i].addSurface(surface3D);
        }
        this.surfaces.add(surface3D);
        return surface3D;
    }
    
    Surface3D addSurface(final Edge3D[] edges, final int color) {
        return this.addSurface(edges, null, color);
    }
    
    void setOrigin(final double originX, final double originY, final double originZ) {
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
    }
    
    /**
     * Stores a copy plus the inverse transpose used for normals; for a pure rotation the two
     * matrices are equal.
     */
    void setViewMatrix(final Matrix3D matrix3D) {
        this.viewMatrix = new Matrix3D(matrix3D);
        this.inverseViewMatrix = new Matrix3D(matrix3D).invert().transpose();
    }
    
    Matrix3D getViewMatrix() {
        return this.viewMatrix;
    }
    
    void setViewDistance(final double viewDistance) {
        this.viewDistance = viewDistance;
    }
    
    double getViewDistance() {
        return this.viewDistance;
    }
    
    /**
     * Transforms in place, so a second call applies everything again. Each add method creates a
     * fresh point in exactly one list, so a point shared by several edges still moves once per
     * call.
     */
    void transformPoints() {
        for (int i = 0; i < this.frontPoints.size(); ++i) {
            this.transformPoint((Point3D)this.frontPoints.get(i));
        }
        for (int j = 0; j < this.backPoints.size(); ++j) {
            this.rotatePoint((Point3D)this.backPoints.get(j));
        }
        for (int k = 0; k < this.centerPoints.size(); ++k) {
            this.rotateNormal((Point3D)this.centerPoints.get(k));
        }
    }
    
    Point3D transformPoint(final Point3D point3D) {
        // Translation comes before the view matrix, so the origin is given in model coordinates.
        point3D.translate(this.originX, this.originY, this.originZ);
        if (this.viewMatrix != null) {
            this.viewMatrix.transform(point3D);
        }
        // perspective projection only for a finite view distance
        if (this.viewDistance < 1000000.0) {
            // For example, distance 10 and k = 2 scale i and j by 10 / 8 = 1.25, and k itself is
            // kept. A point exactly at the view distance gets factor 100 instead of a division by
            // zero.
            final double factor = (this.viewDistance == point3D.k) ? 100.0 : (this.viewDistance / (this.viewDistance - point3D.k));
            point3D.i *= factor;
            point3D.j *= factor;
        }
        return point3D;
    }
    
    Point3D rotatePoint(final Point3D point3D) {
        if (this.viewMatrix != null) {
            this.viewMatrix.transform(point3D);
        }
        return point3D;
    }
    
    Point3D rotateNormal(final Point3D point3D) {
        if (this.inverseViewMatrix != null) {
            this.inverseViewMatrix.transform(point3D).normalize();
        }
        return point3D;
    }
    
    /**
     * The screen mapping is linear and ignores k.
     */
    double projectX(final double x) {
        return x * this.scaleX + this.offsetX;
    }
    
    double projectY(final double y) {
        return y * this.scaleY + this.offsetY;
    }
    
    void drawLine(final DrawArea drawArea, final Point3D from, final Point3D to, final int color, final int lineWidth) {
        drawArea.line(this.projectX(from.i), this.projectY(from.j), this.projectX(to.i), this.projectY(to.j), color, lineWidth);
    }
    
    // ambient, diffuse and specular brightness for a surface normal
    double computeLighting(final Point3D normal, final double ambient, final double diffuse, final double specular, final double gloss) {
        final double ambientPart = this.ambientFactor * ambient;
        final double cosine = normal.dot(this.lightDirection);
        // When the light lies on the side of the surface opposite to what diffuse's sign allows,
        // only the ambient part is returned.
        if ((cosine < 0.0 && diffuse >= 0.0) || (cosine > 0.0 && diffuse < 0.0)) {
            return ambientPart;
        }
        // Example with the defaults and normal (0,0,1), ambient 1, diffuse 1, specular 0: 0.5 + 1
        // × 1 × 0.5 = 1.0, and the specular term adds 0.
        final double lit = ambientPart + cosine * diffuse * this.specularFactor;
        final double twice = 2.0 * cosine;
        // The view direction is dotted with the reflection 2(n·l)n − l, and a positive result is
        // raised to gloss; with gloss 0, any positive dot contributes 1 × specular ×
        // specularFactor.
        final double dot = this.viewDirection.dot(twice * normal.i - this.lightDirection.i, twice * normal.j - this.lightDirection.j, twice * normal.k - this.lightDirection.k);
        return (dot > 0.0) ? (lit + Math.pow(dot, gloss) * specular * this.specularFactor) : lit;
    }
    
    // merges the edge loops of the facing surfaces into one loop and drops edges shared by two of them
    Vector traceOutline(final Vector surfaceList) {
        // Only facing surfaces take part; null is returned when none faces.
        final HashSet<Surface3D> set = new HashSet<Surface3D>();
        for (int i = 0; i < surfaceList.size(); ++i) {
            final Surface3D surface3D = (Surface3D)surfaceList.get(i);
            if (surface3D.isFacing()) {
                set.add(surface3D);
            }
        }
        if (set.size() == 0) {
            return null;
        }
        Vector<Edge3D> outline = null;
        for (int j = 0; j < surfaceList.size(); ++j) {
            final Surface3D first = (Surface3D)surfaceList.get(j);
            if (set.contains(first)) {
                // Starts from the first facing surface in list order, copying its edges into a
                // growable list.
                outline = new Vector<Edge3D>(Arrays.asList(first.edges));
                set.remove(first);
                break;
            }
        }
        // Ends when the set is empty or the outline is exhausted; facing surfaces never reached
        // through a shared edge stay in the set and are left out.
        for (int k = 0; k < outline.size() && set.size() > 0; ++k) {
            final Edge3D edge3D = outline.get(k);
            if (edge3D.surfaceA != null && edge3D.surfaceB != null) {
                Surface3D neighbour = null;
                if (set.contains(edge3D.surfaceA)) {
                    neighbour = edge3D.surfaceA;
                }
                else if (set.contains(edge3D.surfaceB)) {
                    neighbour = edge3D.surfaceB;
                }
                if (neighbour != null) {
                    set.remove(neighbour);
                    final Edge3D[] edges = neighbour.edges;
                    int index = -1;
                    for (int l = 0; l < edges.length; ++l) {
                        if (edges[l] == edge3D) {
                            index = l;
                            break;
                        }
                    }
                    if (index >= 0) {
                        // The shared edge is replaced by the neighbour's other edges, walked from
                        // the one after it round to the one before it. Stepping k back makes the
                        // loop re-scan them for further neighbours. Example: A = [a1,a2,e,a4] and
                        // B = [b1,e,b3,b4] give [a1,a2,b3,b4,b1,a4].
                        outline.remove(k);
                        --k;
                        for (int m = 1; m < edges.length; ++m) {
                            outline.add(k + m, edges[(index + m) % edges.length]);
                        }
                    }
                }
            }
        }
        if (outline.size() < 3) {
            return null;
        }
        int last = outline.size() - 1;
        int size = outline.size();
        // Removes pairs of identical neighbouring edges by comparing each entry with the previous
        // surviving one. last starts at the final entry so the wrap-around is checked, and the
        // scan stops at an entry already cleared that way.
        for (int current = 0; current < outline.size() && outline.get(current) != null; ++current) {
            if (outline.get(current) == outline.get(last)) {
                outline.set(current, null);
                outline.set(last, null);
                // Fewer than two survivors cannot form another pair, so the scan ends.
                if ((size -= 2) < 2) {
                    break;
                }
                // step back to the previous remaining edge, wrapping around to the end
                while (outline.get(last) == null) {
                    do {
                        if (last >= 0) {
                            --last;
                        }
                        else {
                            last = outline.size() - 1;
                        }
                    } while (last < 0);
                }
            }
            else {
                last = current;
            }
        }
        if (size < 3) {
            return null;
        }
        // Nulls are squeezed out by moving survivors forward in order, then the tail is trimmed to
        // size.
        if (size != outline.size()) {
            int to = 0;
            for (int from = 0; from < outline.size(); ++from) {
                if (outline.get(from) != null) {
                    outline.set(to++, outline.get(from));
                }
            }
            for (int length = outline.size(); length > size; --length) {
                outline.remove(length - 1);
            }
            return outline;
        }
        return outline;
    }
}
