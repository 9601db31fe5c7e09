package RalriTia;

//
// A key icon that draws an image (a DrawArea).
//
class ImageSymbol extends KeyIcon {
    // The image to draw
    private DrawArea area;

    // Constructor
    ImageSymbol(DrawArea area) {
        this.area = area;
    }

    //
    // Get the width of the icon
    //
    int getWidth() {
        // The size is read from the image at each call, so changing the area changes the icon.
        return area.getWidth();
    }

    //
    // Get the height of the icon
    //
    int getHeight() {
        return area.getHeight();
    }

    //
    // Draw the image with its top-left corner at the given position.
    //
    void drawAt(DrawArea d, int x, int y) {
        d.merge(area, x, y, 7, 0);
    }
}
