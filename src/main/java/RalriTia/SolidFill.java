package RalriTia;

//
// Internal class - This class should not be used by end users
//
class SolidFill extends PatternBase {
    void draw(Canvas c, DrawOptions o, long baseY, String name) {
        // Draws the fill with the stored color and a trailing argument of 0.
        c.writeFill(o, baseY, color, name, 0);
    }

    /**
     * The second argument is ignored.
     */
    SolidFill(int i, int j) {
        color = i;
    }

    private int color;
}
