package RalriTia;

//
// Radial lighting: the ShadingMapper ramp is applied by the elliptic distance from a centre, so
// that offset 0 is at the centre and offset 255 at the given radii.
//
class RadialLightingMapper extends ShadingMapper
{
    double radiusX;
    double radiusY;

    RadialLightingMapper(DrawArea d, int[] rampOffsets, int[] levels, int backgroundRgb, int centerX, int centerY,
        int radiusX, int radiusY)
    {
        super(d, rampOffsets, levels, backgroundRgb, 0.0, 1.0, centerX, centerY);
        // A radius of 0 would divide by zero in colorAt, so each radius is at least 1 pixel. A
        // negative radius counts by its size.
        this.radiusX = Math.max(1, Math.abs(radiusX));
        this.radiusY = Math.max(1, Math.abs(radiusY));
    }

    int colorAt(int x, int y)
    {
        double dx = (x - originX) / radiusX;
        double dy = (y - originY) / radiusY;
        // For a point at half the radius on both axes, sqrt(0.25 + 0.25) = 0.707, which gives
        // offset 180.
        int offset = (int)Math.round(255 * Math.sqrt(dx * dx + dy * dy));
        return blendAt(x, y, Math.min(offset, 255));
    }
}
