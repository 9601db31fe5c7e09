package RalriTia;

/**
 * Maps a pixel position (x, y) to a colour.
 */
abstract class ColorMapper
{
    abstract int colorAt(int x, int y);
}
