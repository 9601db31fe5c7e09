package RalriTia;

//
// Internal class - This class should not be used by end users
//
// A piece of a 3D pie (a side face, a cylinder part or a top) that is drawn after sorting. The
// sort key is the piece's angular distance from the front of the pie, so the chart draws the
// sorted list backwards to paint the far pieces first. At the same distance the kind decides:
// the higher kind sorts first and is therefore painted last.
//
abstract class DrawableElement implements Comparable {
    private int kind;
    private double key;

    DrawableElement(int kind, double key) {
        this.kind = kind;
        this.key = key;
    }

    abstract void draw(DrawArea d);

    public int compareTo(Object o) {
        DrawableElement e = (DrawableElement)o;
        // Keys are compared rather than subtracted so differences below one still order correctly.
        if (key != e.key)
            return (key < e.key) ? -1 : 1;
        // At equal keys the higher kind compares smaller, sorts first and is painted last.
        return e.kind - kind;
    }
}
