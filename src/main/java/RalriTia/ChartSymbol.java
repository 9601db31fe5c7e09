/*
 * Holds two tables of interleaved x,y integer pairs, keeps their bounding boxes current, and draws
 * them as a stem along an angle with the active point table placed at the stem's far end. Each
 * setter recomputes the bounds it affects, so the min/max fields are valid as soon as it returns.
 * draw and computeCorners work from unitScale and ratio. createShape also applies the overrides
 * and wraps the result in a KeyIcon whose drawAt renders the same geometry at 90 degrees. Icon
 * size, corners and drawing all read the same bounds fields, so they agree after every setter.
 */
package RalriTia;

class ChartSymbol
{
    /**
     * Interleaved x,y pairs; when null, getActivePoints supplies a built-in default table for both
     * bounds and drawing.
     */
    private int[] primaryPoints;
    /**
     * Interleaved x,y pairs for the stem; when null, drawEdge falls back to a line or
     * defaultPrimary, and the body bounds become a fixed box.
     */
    private int[] secondaryPoints;
    /**
     * Multiplier for primary x extents and the divisor when createShape derives unitSize;
     * setPrimaryPoints sets it to 1 for caller points and 8 for the default table.
     */
    private int unitScale;
    /**
     * Multiplier for primary y extents; setSize replaces a value of zero or less with unitScale.
     */
    private int ratio;
    /**
     * When positive, createShape uses this as the total length instead of deriving it from the y
     * extent.
     */
    private int overrideWidth;
    /**
     * When positive, createShape uses this instead of unitScale as the scale.
     */
    private int overrideScale;
    /**
     * Bounds of the active point table in unscaled units, refreshed by computePrimaryBounds.
     */
    private int maxX;
    private int minX;
    private int maxY;
    private int minY;
    /**
     * Bounds of secondaryPoints; the body y values are later read as percentages of the stem
     * length.
     */
    private int bodyMaxX;
    private int bodyMinX;
    private int bodyMaxY;
    private int bodyMinY;
    private static final int[] defaultPrimary = new int[] { -5, 0, -5, 100, 5, 100, 5, 0 };
    private static final int[] defaultSecondary = new int[] { -5, -5, 0, 0, 5, -5, 0, 5 };
    
    /**
     * Starts with no caller points at scale 8 and ratio 8, so the bounds come from the default
     * table: x and y both run from -5 to 5, and the body box is x 0..0, y 0..100.
     */
    ChartSymbol() {
        this.primaryPoints = null;
        this.secondaryPoints = null;
        this.unitScale = 8;
        this.ratio = 8;
        this.overrideWidth = 0;
        this.overrideScale = 0;
        this.computePrimaryBounds();
        this.computeSecondaryBounds();
    }
    
    /**
     * Arrays of at least five values are cloned, so later changes by the caller do not reach this
     * symbol. Caller points set scale and ratio to 1, while null or short input restores the
     * default at scale 8. A five-value array is stored, but getActivePoints needs six values, so
     * the default table is still used.
     */
    void setPrimaryPoints(final int[] array) throws CloneNotSupportedException {
        if (array != null && array.length >= 5) {
            this.primaryPoints = array.clone();
            this.setSize(1, 0);
        }
        else {
            this.primaryPoints = null;
            this.setSize(8, 0);
        }
    }
    
    /**
     * Recomputes only the primary bounds. For example, setSize(8, 0) gives ratio 8 because a
     * non-positive ratio copies unitScale.
     */
    void setSize(final int unitScale, final int ratio) {
        this.unitScale = unitScale;
        this.ratio = ((ratio <= 0) ? this.unitScale : ratio);
        this.computePrimaryBounds();
    }
    
    /**
     * Uses the same five-value minimum as setPrimaryPoints; the body bounds are recomputed in both
     * branches.
     */
    void setSecondaryPoints(final int[] array) throws CloneNotSupportedException {
        if (array != null && array.length >= 5) {
            this.secondaryPoints = array.clone();
        }
        else {
            this.secondaryPoints = null;
        }
        this.computeSecondaryBounds();
    }
    
    /**
     * Needs at least six values, that is three x,y pairs; otherwise defaultSecondary stands in.
     */
    private int[] getActivePoints() {
        return (this.primaryPoints != null && this.primaryPoints.length >= 6) ? this.primaryPoints : ChartSymbol.defaultSecondary;
    }
    
    private void computePrimaryBounds() {
        final int[] activePoints = this.getActivePoints();
        final int firstX = activePoints[0];
        this.maxX = firstX;
        this.minX = firstX;
        final int firstY = activePoints[1];
        this.maxY = firstY;
        this.minY = firstY;
        // Steps over the pairs after the first one; the bound i < length - 1 ignores a trailing
        // odd value.
        for (int i = 2; i < activePoints.length - 1; i += 2) {
            this.minX = Math.min(this.minX, activePoints[i]);
            this.maxX = Math.max(this.maxX, activePoints[i]);
            this.minY = Math.min(this.minY, activePoints[i + 1]);
            this.maxY = Math.max(this.maxY, activePoints[i + 1]);
        }
    }
    
    private void computeSecondaryBounds() {
        if (this.secondaryPoints != null) {
            final int firstX = this.secondaryPoints[0];
            this.bodyMaxX = firstX;
            this.bodyMinX = firstX;
            final int firstY = this.secondaryPoints[1];
            this.bodyMaxY = firstY;
            this.bodyMinY = firstY;
            for (int i = 2; i < this.secondaryPoints.length - 1; i += 2) {
                this.bodyMinX = Math.min(this.bodyMinX, this.secondaryPoints[i]);
                this.bodyMaxX = Math.max(this.bodyMaxX, this.secondaryPoints[i]);
                this.bodyMinY = Math.min(this.bodyMinY, this.secondaryPoints[i + 1]);
                this.bodyMaxY = Math.max(this.bodyMaxY, this.secondaryPoints[i + 1]);
            }
        }
        else {
            // Without secondary points, the body box is the column x 0..0, y 0..100, which is 0 to
            // 100 percent of the stem.
            this.bodyMinY = (this.bodyMinX = 0);
            this.bodyMaxX = 0;
            this.bodyMaxY = 100;
        }
    }
    
    /**
     * Zero or negative values leave createShape on the normal scale and length.
     */
    void setOverride(final int overrideScale, final int overrideWidth) {
        this.overrideScale = overrideScale;
        this.overrideWidth = overrideWidth;
    }
    
    /**
     * Worked with the defaults and no overrides: scale 8, unitSize 8 × 8 / 8 = 8, length 10 × 8 /
     * 4 = 20, stem 20 − 4 = 16, left min(−40, 0) / 10 = −4, right 4, top min(0, −4 + 16) = 0. The
     * icon is then 21 wide and 9 high, with the stem start offset by (0, 4).
     */
    KeyIcon createShape(final int fillColor, final int borderColor, final int lightColor, final int borderWidth, final int alpha) {
        final int scale = (this.overrideScale > 0) ? this.overrideScale : this.unitScale;
        final int unitSize = scale * this.ratio / this.unitScale;
        final int length = (this.overrideWidth > 0) ? this.overrideWidth : ((this.maxY - this.minY) * unitSize / 4);
        final int max = Math.max(0, length - this.maxY * unitSize / 10);
        // The x extent compares the scaled head bounds with the unscaled body bounds before
        // dividing by 10.
        final int left = Math.min(this.minX * scale, this.bodyMinX) / 10;
        final int right = Math.max(this.maxX * scale, this.bodyMaxX) / 10;
        final int top = Math.min(this.bodyMinY * max / 100, this.minY * unitSize / 10 + max);
        // the upper bound is computed but its result is not used
        Math.max(this.bodyMaxY * max / 100, this.maxY * unitSize / 10 + max);
        // At 90 degrees the along-stem axis maps to x and the cross axis to y. Passing −top as the
        // x offset and −left as the y offset therefore puts the shape's smallest extents on the
        // icon origin.
        return new VectorShape(this, -top, -left, right - left, length, scale, unitSize, fillColor, borderColor, lightColor, borderWidth, alpha);
    }
    
    private void drawEdge(final DrawArea drawArea, final int x, final int y, final double angle, final double length, final int scale, final int unitSize, final int fillColor, final int borderColor, final int lightColor, final int borderWidth, final int alpha) {
        // The stem is what remains after reserving maxY × unitSize / 10 for the head; it is
        // clamped at zero, so a short length draws only the head.
        final double max = Math.max(0.0, length - this.maxY * unitSize / 10.0);
        final double radians = Math.toRadians(angle);
        // Angle 0 moves toward smaller y and 90 toward larger x; the tip is rounded to whole
        // pixels before use.
        final double tipX = (int)Math.round(x + max * Math.sin(radians));
        final double tipY = (int)Math.round(y - max * Math.cos(radians));
        if (max > 0.0) {
            if (this.secondaryPoints == null) {
                // With no stem table, fillColor 1 draws a plain line of borderWidth; any other
                // value draws defaultPrimary with 0.1 × fillColor as the first factor.
                if (fillColor == 1) {
                    drawArea.line(x, y, tipX, tipY, borderWidth);
                }
                else {
                    drawArea.drawShape(ChartSymbol.defaultPrimary, x, y, angle, 0.1 * fillColor, 0.01 * max, alpha, borderWidth);
                }
            }
            else {
                drawArea.drawShape(this.secondaryPoints, x, y, angle, 0.1, 0.01 * max, alpha, borderWidth);
            }
        }
        // The head is skipped when either scale is zero or negative. It sits at the rounded tip,
        // which equals the start point when the stem was clamped to zero.
        if (scale > 0 && unitSize > 0) {
            drawArea.drawShape(this.getActivePoints(), tipX, tipY, angle, 0.1 * scale, 0.1 * unitSize, lightColor, borderColor);
        }
    }
    
    void draw(final DrawArea drawArea, final int x, final int y, final double angle, final double length, final int fillColor, final int borderColor, final int lightColor, final int borderWidth, final int alpha) {
        // Passes unitScale as scale and ratio as unitSize, so the overrides used by createShape
        // have no effect here.
        this.drawEdge(drawArea, x, y, angle, length, this.unitScale, this.ratio, fillColor, borderColor, lightColor, borderWidth, alpha);
    }
    
    /**
     * Returns the four x,y corners of the bounding box rotated by angle. With u across the stem
     * and v along it, each corner is (x + cos·u + sin·v, y + sin·u − cos·v), in the order
     * (left,min), (left,max), (right,max), (right,min). Unlike drawEdge, the stem is not clamped
     * at zero. With the defaults, x = y = 0, length 20 and angle 0: stem 16, left −4, right 4, min
     * 0, max 20, giving (−4,0), (−4,−20), (4,−20), (4,0).
     */
    int[] computeCorners(final int x, final int y, final double length, final double angle) {
        final double stem = length - this.maxY * this.ratio / 10.0;
        final double left = Math.min(this.minX * this.unitScale, this.bodyMinX) / 10.0;
        final double right = Math.max(this.maxX * this.unitScale, this.bodyMaxX) / 10.0;
        final double min = Math.min(this.bodyMinY * stem / 100.0, this.minY * this.ratio / 10.0 + stem);
        final double max = Math.max(this.bodyMaxY * stem / 100.0, this.maxY * this.ratio / 10.0 + stem);
        final double radians = Math.toRadians(angle);
        final double cos = Math.cos(radians);
        final double sin = Math.sin(radians);
        return new int[] { (int)Math.round(x + cos * left + sin * min), (int)Math.round(y + sin * left - cos * min), (int)Math.round(x + cos * left + sin * max), (int)Math.round(y + sin * left - cos * max), (int)Math.round(x + cos * right + sin * max), (int)Math.round(y + sin * right - cos * max), (int)Math.round(x + cos * right + sin * min), (int)Math.round(y + sin * right - cos * min) };
    }
    
    /**
     * Static route through which VectorShape supplies its own scale and unitSize to drawEdge.
     */
    static void drawWith(final ChartSymbol chartSymbol, final DrawArea drawArea, final int x, final int y, final double angle, final double length, final int scale, final int unitSize, final int fillColor, final int borderColor, final int lightColor, final int borderWidth, final int alpha) {
        chartSymbol.drawEdge(drawArea, x, y, angle, length, scale, unitSize, fillColor, borderColor, lightColor, borderWidth, alpha);
    }
    
    /**
     * Keeps the values createShape computed so the icon can be drawn repeatedly; the owner's
     * points and bounds are still read at each draw.
     */
    private static class VectorShape extends KeyIcon
    {
        ChartSymbol owner;
        int offsetX;
        int offsetY;
        int spanX;
        int length;
        int scale;
        int unitSize;
        int fillColor;
        int borderColor;
        int lightColor;
        int borderWidth;
        int alpha;
        
        VectorShape(final ChartSymbol owner, final int offsetX, final int offsetY, final int spanX, final int length, final int scale, final int unitSize, final int fillColor, final int borderColor, final int lightColor, final int borderWidth, final int alpha) {
            this.owner = owner;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.spanX = spanX;
            this.length = length;
            this.scale = scale;
            this.unitSize = unitSize;
            this.fillColor = fillColor;
            this.borderColor = borderColor;
            this.lightColor = lightColor;
            this.borderWidth = borderWidth;
            this.alpha = alpha;
        }
        
        @Override
        int getWidth() {
            return this.length + 1;
        }
        
        @Override
        int getHeight() {
            return this.spanX + 1;
        }
        
        @Override
        void drawAt(final DrawArea drawArea, final int x, final int y) {
            ChartSymbol.drawWith(this.owner, drawArea, x + this.offsetX, y + this.offsetY, 90.0, this.length, this.scale, this.unitSize, this.fillColor, this.borderColor, this.lightColor, this.borderWidth, this.alpha);
        }
    }
}
