package RalriTia;

// A color map that shifts a base color by pseudo-random noise, averaged over a moving
// window of 100 pixels along the scan line.
class GradientSampler extends ColorMapper {
    /**
     * intensity 0 gives the largest divisor, so the noise shift rounds to 0 and the base color
     * comes through unchanged.
     */
    GradientSampler(DrawArea area, int baseColor, int intensity) {
        this.area = area;
        this.baseColor = baseColor;
        if (intensity == 0)
            divisor = Integer.MAX_VALUE;
        else
            divisor = (int)Math.round(100000 / intensity * Math.sqrt(100));
        // Sentinel starting position, so the first call is treated as a new scan line and fills
        // the whole window.
        lastX = -0x7fffffff;
        lastY = -0x7fffffff;
        sum = 0;
    }

    //
    // Hash a 32 bit integer into 32 bits
    //
    private int hash(int k) {
        // Mixes the key so that neighboring pixels get unrelated 16-bit samples. It uses only
        // shifts, adds and xors, so the result depends only on k.
        k = (~k + (k << 15));
        k = (k ^ (k >>> 12));
        k = (k + (k << 2));
        k = (k ^ (k >>> 4)) * 2057;
        return (k ^ (k >>> 16));
    }

    //
    // Add z to each of the red, green and blue channels of color (clamped), keeping alpha
    //
    private int blendAlpha(int color, int z) {
        // Each channel is shifted in its own bit position and clamped there, so a carry or borrow
        // never spills into the next channel.
        return (color & 0xff000000) | MathUtil.clamp(0, (color & 0xff0000) + (z << 16), 0xff0000) |
            MathUtil.clamp(0, (color & 0xff00) + (z << 8), 0xff00) | MathUtil.clamp(0, (color & 0xff) + z, 0xff);
    }

    //
    // Get the color at given x, y coord
    //
    int colorAt(int x, int y) {
        int i = x % 100;
        // Key for pixel (x, y). Each scan line offsets x by y << 16, so rows sample different
        // noise.
        int h = (y << 16) + x;

        // Invariant: window[p % 100] holds the sample for pixel p, for p in lastX-99..lastX, and
        // sum is their total.
        if (y == lastY) { // Same scan line as last computation

            int scanInc = x - lastX;

            if (scanInc == 1) {
                // The new point is exactly one to the right of last computation. We can
                // reuse most of the values in the queue, and just replace the new point.
                sum -= window[i];
                // Slot i held pixel x-100, which has just left the window. It now takes pixel x.
                sum += window[i] = hash(h) & 0xffff;
            } else if (scanInc == -1) {
                // Same as previous case, but new point is one to the left.
                int j = lastX % 100;
                sum -= window[j];
                // Slot lastX % 100 held pixel lastX, which has just left the window. It now takes
                // pixel x-99, which has entered.
                sum += window[j] = hash(h - 100 + 1) & 0xffff;
            } else if (scanInc > 1 && scanInc < 50) {
                // The new point is a few (less than 50) pixels to the right of last
                // computation. We can reuse some of the values in the queue, and need to
                // update a few more values to be computed.
                int j = lastX % 100;
                // Walks down from x to lastX+1, replacing each slot's old pixel (100 to the left)
                // with the new one.
                while (i != j) {
                    sum -= window[i];
                    sum += window[i] = hash(h--) & 0xffff;
                    if (--i < 0)
                        i += 100;
                }
            } else if (scanInc < -1 && scanInc > -50) {
                // Same as previous case, but point is to the left of last computation.
                int j = lastX % 100;
                // Moving left: slots from x+1 up to lastX are refilled with pixels x-99 up to
                // lastX-100.
                h -= 100;
                do {
                    if (++i >= 100)
                        i -= 100;
                    sum -= window[i];
                    sum += window[i] = hash(h++) & 0xffff;
                } while (i != j);
            } else {
                // Force full computation
                lastY = y - 1;
            }
        }

        if (lastY != y) {
            // The last computation is for a different scan line, so we have to compute all
            // values.
            lastY = y;
            // Fills all 100 slots with pixels x down to x-99 and restarts sum from zero.
            int baseIndex = i;
            sum = 0;
            do {
                sum += window[i] = hash(h--) & 0xffff;
                if (--i < 0)
                    i += 100;
            } while (i != baseIndex);
        }
        // lastX and lastY must describe the window contents for the next incremental step.
        lastX = x;

        //
        // Shift the base color by the noise sum relative to its mean value.
        //
        return blendAlpha(area.getARGBColor(baseColor, x, y), (sum - 100 * 0x8000) / divisor);
    }

    private DrawArea area;
    private int divisor;
    private int sum;
    private int baseColor;
    private int lastX;
    private int lastY;
    private int[] window = new int[100];
}
