package RalriTia;

//This colour filter is responsble for "transparent color" attribute, which is actually implemented
//using a color filter.
class TransparentColorFilter extends ColorMapper
{
    // Refers to the DrawArea of the underlying image
    private DrawArea area;
    // Which layer in the image to get the transparent color from
    private int layerId;
    // Specifies the transparency.
    private int transparency;

    //
    // Constructs a TransparentColourFilter. 
    //
    TransparentColorFilter(DrawArea area, int layerId, int transparency) {
        this.area = area;
        this.layerId = layerId;
        this.transparency = transparency;
    }

    // Returns the pixel colour after filtering.
    int colorAt(int x, int y) {
        //Apply transparency to the pixel colour
        return applyTransparency(area.getARGBColor(layerId, x, y), transparency);
    }

    //
    // Apply a given transparency to a color.
    //
    static int applyTransparency(int rgb, int transparency) {
        // An alpha byte of 0xFF leaves the color unchanged; transparency 0 or below keeps only the
        // alpha.
        int alpha = rgb & 0xFF000000;
        if (alpha == 0xFF000000) {
            // Pure transparency - cannot do anything (just return the original color).
            return rgb;
        }
        else if (transparency <= 0)
            // No transparency factor - return black with the original alpha
            return alpha;

        // Extract the colors
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;

        // Apply the transparency
        if (transparency <= 1024)
            return ((r * transparency >> 10) << 16) | ((g * transparency >> 10) << 8) | (b * transparency >> 10) |
                alpha;
        else
            return ((0xFF - ((0xFF - r) << 10) / transparency) << 16) | ((0xFF - ((0xFF - g) << 10) / transparency) << 8) |
                (0xFF - ((0xFF - b) << 10) / transparency) | alpha;
    }

    //
    // Scale a color by a ratio and blend it towards white by a given amount.
    //
    static int blendColor(int color, int newColorRatio, int newColorTransparency) {
        int alpha = color & 0xFF000000;
        if (alpha == 0xFF000000)
            return color;

        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        // With ratio 1024, transparency 0 keeps each channel and 1024 gives (261120*1024) >> 20 =
        // 255; clamp bounds other inputs to 0..255.
        int rounding = 261120 * newColorTransparency;

        return alpha | (MathUtil.clamp(0, (rounding + r * newColorRatio * (1024 - newColorTransparency)) >> 20, 255) << 16) |
        (MathUtil.clamp(0, (rounding + g * newColorRatio * (1024 - newColorTransparency)) >> 20, 255) << 8) |
        MathUtil.clamp(0, (rounding + b * newColorRatio * (1024 - newColorTransparency)) >> 20, 255);
    }
}
