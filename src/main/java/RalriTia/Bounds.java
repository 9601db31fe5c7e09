package RalriTia;

//
// A box that grows to hold every point given to it. It starts empty (left > right).
//
class Bounds
{
    /**
     * Starting at the extremes lets the first include set all four sides to that point.
     */
    int left = Integer.MAX_VALUE;
    int top = Integer.MAX_VALUE;
    int right = Integer.MIN_VALUE;
    int bottom = Integer.MIN_VALUE;

    // Grows the box so that it holds the point (x, y)
    void include(int x, int y)
    {
        left = Math.min(left, x);
        top = Math.min(top, y);
        right = Math.max(right, x);
        bottom = Math.max(bottom, y);
    }
}
