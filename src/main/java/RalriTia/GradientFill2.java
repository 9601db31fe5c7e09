package RalriTia;

//
// To paint a gradient color
//
class GradientFill2 extends ShadingMapper
{
    private boolean initialized;

    private int phase;

    //
    // Constructor.
    //
    GradientFill2(DrawArea canvas, int[] rgb, int[] percentages, int levels,
        double angle, double scale, double phase)
    {
        super(canvas, rgb, percentages, levels, angle, scale, 0, 0);
        // The phase is stored in 1/256 units of a cycle, so 0.5 becomes 128.
        this.phase = (int)Math.round(phase * 256);
    }

    //
    // Compute the colour for a given point in the drawArea.
    //
    int colorAt(int x, int y)
    {
        // Scaling uses the canvas size on the first call, and the canvas needs a nonzero width and
        // height. The & 0xff makes the gradient repeat every 256 steps.
        if (!initialized) {
            initialized = true;
            // Compute the projection vector once and for all.
            dirX = (dirX << 8) / canvas.getWidth();
            dirY = (dirY << 8) / canvas.getHeight();
        }

        // return blend(x, y, (x, y) . n_angle + phase), scaled to 0 - 255
        return blendAt(x, y, ((((x * dirX + y * dirY) >> 12) + phase) & 0xff));
    }
}
