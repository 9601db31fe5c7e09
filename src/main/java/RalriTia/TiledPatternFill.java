package RalriTia;

//Represents a tiled pattern fill.
//
class TiledPatternFill extends ColorMapper
{
    private int[] pixels;
    private int tileHeight;
    private int tileWidth;
    private int originX;
    private int originY;

    //Constructor.
    //
    //Parameters:
    //pixels - the pixels of the pattern fill.
    //tileWidth - the width of the pattern fill.
    //tileHeight - the height of the pattern fill.
    //originX - the x coordinate of the tile origin.
    //originY - the y coordinate of the tile origin.
    //
    TiledPatternFill(int[] pixels, int tileWidth, int tileHeight, int originX, int originY)
    {
        this.originX = originX;
        this.originY = originY;
        // A size outside 1 to 65535 keeps no tile, and colorAt then returns Transparent.
        if ((tileWidth <= 0) || (tileWidth >= 65536) || (tileHeight <= 0) || (tileHeight >= 65536))
        {
            this.tileWidth = 0;
            this.tileHeight = 0;
            this.pixels = null;
        }
        else
        {
            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;
            // Cloned so later changes to the caller's array do not alter the fill. The array needs
            // at least tileWidth * tileHeight entries.
            this.pixels = pixels.clone();
        }
    }

    int colorAt(int x, int y)
    {
        if (pixels == null) return 0xff000000;

        x -= originX;
        // Java % keeps the sign of the dividend; MathUtil.mod folds a negative offset into the tile.
        y = MathUtil.mod(y - originY, tileHeight);
        int z = y * tileWidth + MathUtil.mod(x, tileWidth);
        return pixels[z];
    }
}
