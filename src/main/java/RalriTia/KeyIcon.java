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
    // Draw the icon at a given position (callers such as LegendBox.drawKeyItem centre the icon
    // themselves and pass its top-left corner).
    //
    // d The DrawArea to draw the icon on.
    // x The x coordinate of the left side.
    // y The y coordinate of the top side.
    //
    abstract void drawAt(DrawArea d, int x, int y);
}
