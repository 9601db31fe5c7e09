package RalriTia;

//
// The key icon.
//
abstract class KeyIcon {
    //
    // Get the width of the icon
    //
    abstract int getWidth();

    //
    // Get the height of the icon
    //
    abstract int getHeight();

    //
    // Draw the icon at a given center position.
    //
    // d The DrawArea to draw the icon on.
    // cx The x center position.
    // cy The y center position.
    //
    abstract void drawAt(DrawArea d, int cx, int cy);
}
