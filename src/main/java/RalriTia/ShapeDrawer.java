package RalriTia;

// Draws a shape (marker) to a drawing area. The shape comes from a source drawing
// area, an image file, or a built-in shape type drawn into a buffer area.
class ShapeDrawer {
    //
    // Used to reset the shape drawer, ie. the next call to draw will create
    // a new shape that does not have any connection to the previous shape.
    //
    private void reset() {
        // Size, colors and line width are not cleared here. Only the source kind and points are.
        sourceArea = null;
        bufferArea = null;
        filePath = null;
        type = 0;
        points = null;
    }

    //
    // Use the image loaded from the given file as the shape.
    //
    void setFilePath(String path) {
        reset();
        filePath = path;
    }

    //
    // Set the style to use the source image as the shape.
    //
    void setArea(DrawArea source) {
        reset();
        sourceArea = source;
    }

    //
    // Set the style by a shape specification. Any existing settings will be erased.
    //
    void configure(int shapeType, int w, int h, int fFillColor, int fEdgeColor, int ew) {
        reset();

        type = shapeType;
        width = w;
        height = h;
        foreground = fFillColor;
        background = fEdgeColor;
        lineWidth = Math.max(0, ew);
    }

    //
    // Set the style by a shape specification. Any existing settings will be erased.
    //
    void configure(int shapeType, int size, int fFillColor, int fEdgeColor, int ew) {
        configure(shapeType, size, size, fFillColor, fEdgeColor, ew);
    }

    //
    // Use the given polygon points as the shape. Any existing settings will be erased.
    //
    void setPoints(int[] polygonPoints, int size, int fFillColor, int fEdgeColor) {
        configure(14, size, fFillColor, fEdgeColor, 1);
        points = polygonPoints;
    }

    //
    // Create the buffer used for drawing, compatible with the given area.
    //
    void createBuffer(DrawArea anchorTo) {
        if (null == sourceArea) {
            if (0 != type) {
                // These shapes are drawn around a center line, so odd sizes give an exact middle
                // pixel. Example: width 10 becomes 11, and the cross's vertical line lands at
                // offset 5.
                if ((type == 7) || (type == 8) || (type == 17) || (type == 15) || (type == 16)) {
                    if ((width & 1) == 0)
                        ++width;
                    if ((height & 1) == 0)
                        ++height;
                }
                // The buffer matches the (possibly adjusted) width and height. draw reuses it only
                // when the requested size equals these.
                bufferArea = anchorTo.createDrawArea(width, height);
            } else if ((filePath != null) && (filePath.length() > 0)) {
                // A 1x1 area is just a holder; load supplies the image and its size.
                bufferArea = anchorTo.createDrawArea(1, 1);
                bufferArea.load(filePath);
            }
        }
    }

    //
    // Resolve the colors used for drawing. This function must be called after
    // createBuffer is called, and before drawing using the buffer is performed.
    //
    void resolveColors(DrawArea anchorTo, int defFill, int defEdge) {
        // -1 means "use the caller's default", resolved against the target area's palette.
        if (foreground == -1) {
            foreground = anchorTo.getARGBColor(defFill);
        }

        if (background == -1) {
            background = anchorTo.getARGBColor(defEdge);
        }

        // resolveColors must run after createBuffer, otherwise bufferArea is null here.
        if ((null == sourceArea) && (0 != type)) {
            //
            // Draw the shape into the buffer area.
            //
            drawWithMarkerColor(bufferArea, 0, 0, width, height);
        }
    }

    //
    // Get the area that holds the shape: the source area if set, else the buffer area.
    //
    DrawArea getArea() {
        if (null != sourceArea)
            return sourceArea;
        return bufferArea;
    }

    //
    // Draw the shape to the given drawing area, centered at (cx, cy) with size
    // sx by sy.
    //
    void draw(DrawArea d, int cx, int cy, int sx, int sy) {
        // Nothing is drawn for an empty or negative size.
        if ((sx <= 0) || (sy <= 0))
            return;

        if (null != sourceArea) {
            //
            // Clone the source drawing area, scaled to the requested size.
            //
            sourceArea.clone(d, cx, cy, 5, sx, sy);
        } else if ((0 == type) && (bufferArea != null)) {
            //
            // Clone the loaded image, scaled to the requested size.
            //
            bufferArea.clone(d, cx, cy, 5, sx, sy);
        } else if (0 != type) {
            //
            // Reuse the buffer if the size matches and the colors need no special
            // handling, otherwise draw the shape directly.
            //
            if ((sx == width) && (sy == height) && !d.isSpecialColor(foreground) &&
                ((background == Chart.SameAsMainColor) || !d.isSpecialColor(background))) {
                // A fast copy of the pre-drawn buffer. Special colors are drawn directly instead,
                // because they may depend on position in the destination.
                bufferArea.clone(d, cx, cy, 5);
            } else {
                // The shape is drawn directly, with (cx, cy) converted from the center to the
                // top-left corner.
                drawWithMarkerColor(d, cx - sx / 2, cy - sy / 2, sx, sy);
            }
        }
    }

    //
    // Draws the shape, and afterwards restores the color of the Transparent
    // (SameAsMainColor) entry, which drawing the shape may change.
    //
    private void drawWithMarkerColor(DrawArea d, int cx, int cy, int sx, int sy) {
        //
        // Save original color.
        //
        int orgColor = d.getARGBColor(Chart.SameAsMainColor);

        //
        // Draw the marker to the destination drawing area.
        //
        drawMarker(d, cx, cy, sx, sy);

        //
        // Restore the original color.
        //
        d.setColor(orgColor, Chart.SameAsMainColor);
    }

    //
    // Draws the marker with the current configuration to the given drawing area.
    //
    private void drawMarker(DrawArea d, int cx, int cy, int sx, int sy) {
        int fc = foreground;
        int ec = background;
        if (type == 8) {
            //
            // Cross shape
            //
            int mx = sx / 2;
            int my = sy / 2;
            // Uses mx * 2 and my * 2 rather than sx and sy, so both strokes share one center
            // pixel.
            d.line(cx + mx, cy, cx + mx, cy + my * 2, fc, lineWidth);
            d.line(cx, cy + my, cx + mx * 2, cy + my, fc, lineWidth);
        } else if (type == 9) {
            //
            // X shape
            //
            d.line(cx, cy, cx + sx - 1, cy + sy - 1, fc, lineWidth);
            d.line(cx, cy + sy - 1, cx + sx - 1, cy, fc, lineWidth);
        } else if (type == 15) {
            //
            // Shaded sphere with highlight
            //
            int bcx = sx / 2;
            int bcy = sy / 2;

            //
            // Two levels of lighting applied on top of the fill color.
            //
            int[] fsFillColor = new int[]{0, 1024, 208, 1024, 256, 640};
            // Each control array is passed straight to the area's lighting call, and those values
            // control the lighting.
            int fsColor75 = d.radialLightingColor(fsFillColor, null, fc, cx + bcx, cy + bcy, bcx, bcy);
            int[] fs50FillColor = new int[]{0, 1024, 256, 512};
            int fsColor50 = d.radialLightingColor(fs50FillColor, null, fsColor75, cx + bcx, cy + bcy +
                bcy / 2, bcx * 4 / 5, bcy * 3 / 4);

            //
            // Draw the shape
            //
            d.setColor(fsColor50, Chart.SameAsMainColor);
            d.circle(cx + bcx, cy + bcy, bcx, bcy, fsColor50, fsColor50);

            //
            // Add the shade
            //
            int sdx = cx + bcx;
            int sdy = cy + bcy * 6 / 10;
            int sx2 = bcx * 13 / 20;
            int sy2 = bcy * 5 / 10;
            // Nudges the highlight down one pixel so it does not touch the sphere's top edge.
            if (sdy - sy2 == cy)
                ++sdy;
            int sr = 64;
            int fcAlpha = (fc >> 24) & 255;
            // A translucent fill, or opaque black, raises the highlight alpha. Example: alpha 128
            // gives 255 - 191 * 127 / 255 = 160. Black gives 255.
            if ((fcAlpha != 255) || (fc == 0xff000000))
                sr = 255 - ((255 - sr) * (255 - fcAlpha) / 255);
            // The highlight fades from white at alpha sr down to black as it goes down.
            int shadeColor = d.linearGradientColor(0, sdy - sy2, 0, sdy + sy2 / 2, sr << 24 | 0xffffff, 0xff000000);
            d.drawRing(sdx, sdy, sx2, sy2, 0, 0, shadeColor, shadeColor, 1, shadeColor, true);
        } else if (type == 17) {
            // Shaded sphere without highlight
            int bcx = sx / 2;
            int bcy = sy / 2;

            //
            // Lighting applied on top of the fill color.
            //
            int[] fsFillColor = new int[]{0, 1024, 208, 1024, 256, 640};
            int fsColor = d.radialLightingColor(fsFillColor, null, fc, cx + bcx, cy + bcy, bcx, bcy);

            //
            // Add the lighting
            //
            int[] lfFillColor = new int[]{0, 4096, 256, 512};
            // Second lighting is centered higher (cy + bcy / 2), so the upper half reads brighter.
            int lfColor = d.radialLightingColor(lfFillColor, null, fsColor, cx + bcx, cy + bcy / 2,
                bcx, bcy);

            //
            // Draw the shape
            //
            d.setColor(lfColor, Chart.SameAsMainColor);
            d.circle(cx + bcx, cy + bcy, bcx, bcy, lfColor, lfColor);
        } else if (type == 16) {
            // Shaded sphere with vertical lighting and highlight
            int bcx = sx / 2;
            int bcy = sy / 2;

            //
            // Lighting applied on top of the fill color.
            //
            int[] fsFillColor = new int[]{0, 1024, 180, 1024, 200, 980, 220, 930, 240, 800, 256, 384};
            int fsColor = d.radialLightingColor(fsFillColor, null, fc, cx + bcx, cy + bcy, bcx, bcy);

            //
            // Add the lighting (lighting at top, and shade towards bottom)
            //
            int[] lfFillColor = new int[]{0, 384, 176, 1000, 256, 1280};
            // Gradient runs vertically from the top edge down to the bottom of the sphere.
            int lfColor = d.linearLightingColor(lfFillColor, null, fsColor, 0, cy, 0,
                cy + bcy * 2);

            //
            // Draw the shape
            //
            d.setColor(lfColor, Chart.SameAsMainColor);
            d.circle(cx + bcx, cy + bcy, bcx, bcy, lfColor, lfColor);

            //
            // Add the shade
            //
            int sdx = cx + bcx;
            int sdy = cy + bcy * 6 / 10;
            int sx2 = bcx * 13 / 20;
            int sy2 = bcy * 5 / 10;
            if (sdy - sy2 == cy)
                ++sdy;
            int sr = 64;
            int fcAlpha = (fc >> 24) & 255;
            if ((fcAlpha != 255) || (fc == 0xff000000))
                sr = 255 - ((255 - sr) * (255 - fcAlpha) / 255);
            int shadeColor = d.linearGradientColor(0, sdy - sy2, 0, sdy + sy2 / 2, sr << 24 | 0xffffff, 0xff000000);
            d.drawRing(sdx, sdy, sx2, sy2, 0, 0, shadeColor, shadeColor, 1, shadeColor, true);
        } else {
            //
            // Polygon shapes, or a circle if no polygon is available
            //
            if (points == null)
                points = Chart.getShapePoints(type);
            // At least three x,y pairs are needed for a polygon. Points are scaled from a 0..1000
            // unit box, anchored at bottom center.
            if ((points != null) && (points.length >= 6))
                d.drawShape(points, cx + (sx - 1) / 2.0, cy + sy - 1, 0.0, (sx - 1) / 1000.0,
                    (sy - 1) / 1000.0, ec, fc);
            else {
                int bcx = sx / 2;
                int bcy = sy / 2;
                // Fallback when the type has no polygon: an ellipse filling the box.
                d.circle(cx + bcx, cy + bcy, bcx, bcy, ec, fc);
            }
        }
    }

    private DrawArea sourceArea = null;
    private DrawArea bufferArea = null;
    private String filePath;
    private int type = 0;
    private int[] points = null;
    private int width;
    private int height;
    private int foreground;
    private int background;
    private int lineWidth;
}
