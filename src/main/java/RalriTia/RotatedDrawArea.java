/*
 * Holds an off-screen pixel area whose contents are copied into another draw area at a given
 * position and angle. Colour lookups, colour tables, layers, colour mappers and stream opening all
 * go to the target, so values resolved while drawing here match the target's. A caller builds this
 * at the unrotated size, draws into it, then calls drawRotated to move the pixels and, when the
 * target has a canvas, the canvas content too.
 */
package RalriTia;

import java.io.InputStream;

/**
 * Implements a rotated view of a draw area.
 * @internal
 */
class RotatedDrawArea extends DrawArea
{
    /**
     * The draw area that receives the rotated output and answers every colour, layer and stream
     * request made through this view.
     */
    private DrawArea target;

    /**
     * Constructs a rotated view for a rectangular image area.
     */
    RotatedDrawArea(DrawArea target, int maxX, int maxY)
    {
        super();
        this.target = target;
        antiAlias = target.antiAlias;

        // A canvas is made only when the target has one, which is the same condition drawRotated
        // checks before copying this canvas into the target's.
        if (target.canvas != null)
            canvas = new Canvas(this);

        setSize(maxX, maxY, 0xff000000);
    }

    /**
     * These forwarders keep colour values and layers identical to the target's, so pixels drawn
     * here can be copied across unchanged.
     */
    public int getARGBColor(int c) { return target.getARGBColor(c); }

    public int getARGBColor(int r, int g, int b) { return target.getARGBColor(r, g, b); }

    public int adjustBrightness(int c, double brightness) { return target.adjustBrightness(c, brightness); }

    public void setColorTable(int[] colors, int first) { target.setColorTable(colors, first); }

    KeyIcon getLayer(int layerId) { return target.getLayer(layerId); }

    int resolveColor(ColorMapper colorMapper) { return target.resolveColor(colorMapper); }

    void releaseLayer(int layerId) { target.releaseLayer(layerId); }

    ColorMapper getColorMapper(int color) { return target.getColorMapper(color); }

    public void drawRotated(int x, int y, double angle0)
    {
        double angle = MathUtil.mod(angle0, 360);
        // Angles within 0.1 degree of 0, 90, 180 or 270 take exact pixel-copy branches; any other
        // angle resamples through a rotation matrix.
        if (Math.abs(angle - 0) < 0.1)
        {
            //no rotation
            int xx = x;
            int yy = y;
            // Clips only the right and bottom edges against the target; destination pixels start
            // at (x, y).
            int maxX = Math.min(width, target.getWidth() - xx);
            int maxY = Math.min(height, target.getHeight() - yy);
        
            for (int by = 0; by < maxY; ++by)
            {
                int sourcePtr = by * width;
                for (int bx = 0; bx < maxX; ++bx)
                    target.pixel(xx + bx, yy + by, pixels[sourcePtr + bx]);
            }

            if (target.canvas != null)
                target.canvas.drawCanvas(canvas, xx, yy, angle);
        }
        else if (Math.abs(angle - 180) < 0.1)
        {
            //180 degree rotation
            int xx = x + width;
            // Source pixel (bx, by) lands at (x + width - bx, y + height - by); for x = 0 and
            // width 10, bx = 0..9 maps to target x 10..1. The xx + 1 limit stops destination x
            // below zero.
            int yy = y + height;
            int maxX = Math.min(width, xx + 1);
            int maxY = Math.min(height, yy + 1);
        
            for (int by = 0; by < maxY; ++by)
            {
                int sourcePtr = by * width;
                for (int bx = 0; bx < maxX; ++bx)
                    target.pixel(xx - bx, yy - by, pixels[sourcePtr + bx]);
            }

            if (target.canvas != null)
                target.canvas.drawCanvas(canvas, xx, yy, angle);
        }
        else if (Math.abs(angle - 90) < 0.1)
        {
            //90 degree rotation
            int xx = x;
            // Source pixel (bx, by) lands at (x + by, y + width - bx), so source rows become
            // target columns; maxX keeps yy - bx at or above zero and maxY keeps x + by inside the
            // target width.
            int yy = y + width;
            int maxX = Math.min(width, yy + 1);
            int maxY = Math.min(height, target.getWidth() - xx);

            for (int by = 0; by < maxY; ++by)
            {
                int sourcePtr = by * width;
                for (int bx = 0; bx < maxX; ++bx)
                    target.pixel(xx + by, yy - bx, pixels[sourcePtr + bx]);  
            }

            if (target.canvas != null)
                target.canvas.drawCanvas(canvas, xx, yy, angle);
        }
        else if (Math.abs(angle - 270) < 0.1)
        {
            //270 degree rotation
            int xx = x + height;
            // Source pixel (bx, by) lands at (x + height - by, y + bx), the mirror of the 90
            // degree mapping.
            int yy = y;
            int maxX = Math.min(width, target.getHeight() - yy);
            int maxY = Math.min(height, xx + 1);
        
            for (int by = 0; by < maxY; ++by)
            {
                int sourcePtr = by * width;
                for (int bx = 0; bx < maxX; ++bx)
                    target.pixel(xx - by, yy + bx, pixels[sourcePtr + bx]);
            }

            if (target.canvas != null)
                target.canvas.drawCanvas(canvas, xx, yy, angle);
        }
        else
        {
            //non-orthogonal rotation
            double theta = Math.toRadians(angle);
            double cosine = Math.cos(theta);
            double sine = Math.sin(theta);
            
            //mapping of corners
            double x0;
            double y0;
            
            // Picks, by quadrant, where the source origin falls, so the rotated image's bounding
            // box starts at (x, y).
            if (angle <= 90)
            {
                x0 = x;
                y0 = y + width * sine;
            }
            else if (angle <= 180)
            {
                x0 = x - width * cosine;
                y0 = y + width * sine - height * cosine;
            }
            else if (angle <= 270)
            {
                x0 = x - width * cosine - height * sine;
                y0 = y - height * cosine;
            }
            else
            {
                x0 = x - height * sine;
                y0 = y;
            }
            
            //the transformation matrix
            double m00 = cosine;
            double m01 = -sine;
            double m02 = -x0 * cosine + y0 * sine;
            double m10 = sine;
            double m11 = cosine;
            double m12 = -x0 * sine - y0 * cosine;
            // Bounding box size is |w cos| + |h sin|; a 10 by 20 area at 30 degrees gives 8.66 +
            // 10, rounded up to 19, then clipped to the target's last column.
            int maxX = Math.min(x + (int)Math.ceil(Math.abs(width * cosine) + Math.abs(height * sine)), target.getWidth() - 1);
            int maxY = Math.min(y + (int)Math.ceil(Math.abs(height * cosine) + Math.abs(width * sine)), target.getHeight() - 1);
            
            for (int yy = y; yy <= maxY; ++yy)
            for (int xx = x; xx <= maxX; ++xx)
            {
                target.pixel(xx, yy, samplePixel(m00 * xx + m01 * yy + m02, m10 * xx + m11 * yy + m12, 1, (double)1, (double)1));
            }

            if (target.canvas != null)
                target.canvas.drawCanvas(canvas, x0, y0, angle);
        }
    }

    @Override
    InputStream openStream(String url)
    {
        // Streams come from the target, so relative resources resolve the same way as for the
        // target.
        return target.openStream(url);
    }
}
