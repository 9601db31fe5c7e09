package RalriTia;

/**
 * Maps an int z value and an index i to an int result.
 */
abstract class ColorMapper
{
    abstract int apply(int zValue, int i);
}
