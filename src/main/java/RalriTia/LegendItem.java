package RalriTia;

//
// A key in a LegendBox: the key symbol (a box, a line and/or an icon) and its label text. The
// position is relative to the inner area of the legend box.
//
class LegendItem implements Comparable {
    // The legend box this key belongs to
    private LegendBox legend;

    // The key number, which sets the order of the keys in the legend box
    private int number;

    // The formatter that makes the label text from the legend box text
    private LabelFormatter2 label;

    // The key color, the line width (0 for a box style key) and the optional icon
    private int color;
    private int lineWidth;
    private KeyIcon icon;

    // The laid out label text, or null if the key has no text
    private TTFText keyText = null;

    // The position and size of the key with its text
    private int x = 0;
    private int y = 0;
    private int width = 0;
    private int height = 0;

    LegendItem(LegendBox legend, int number, LabelFormatter2 label, int color, int lineWidth,
        KeyIcon icon) {
        this.legend = legend;
        this.number = number;
        this.label = label;
        this.color = color;
        this.lineWidth = lineWidth;
        this.icon = icon;
    }

    //
    // Keys are sorted by their key number.
    //
    public int compareTo(Object o) {
        // The numbers are compared instead of subtracted, which could overflow when they are far
        // apart. Comparing with anything other than a LegendItem throws ClassCastException.
        int otherNumber = ((LegendItem)o).number;
        return (number < otherNumber) ? -1 : ((number > otherNumber) ? 1 : 0);
    }

    // The width and height of the key with its text, valid after layout
    int getWidth() { return width; }
    int getHeight() { return height; }

    // The position of the key relative to the inner area of the legend box
    int getX() { return x; }
    int getY() { return y; }

    void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * This moves the key from where it is now, while setPosition replaces the position.
     */
    void offset(int dx, int dy) {
        x += dx;
        y += dy;
    }

    //
    // Measure the key symbol. A key with an icon reports the icon size.
    //
    LegendMeasure measure(DrawArea d) {
        // A line width of 0 means a box style key.
        boolean hasLine = lineWidth > 0;
        if (icon == null)
            return new LegendMeasure(hasLine, false, 0, 0);
        // With an icon, a line key asks for line style keys and a box key does not. Without an
        // icon, the key never asks, and its symbol size is 0.
        return new LegendMeasure(hasLine, hasLine, icon.getWidth(), icon.getHeight());
    }

    //
    // Lay out the label text and compute the size of the key with its text. The key size and the
    // key to text gap must have been set in the legend box.
    //
    //<param name="d">The DrawArea used to render the text.</param>
    //<param name="maxWidth">The maximum width of the key with its text.</param>
    //<param name="maxLines">The maximum number of lines of the text.</param>
    //
    void layout(DrawArea d, int maxWidth, int maxLines) {
        int keyWidth = legend.getKeyWidth();
        int keyHeight = legend.getKeyHeight();

        // The text always comes from the legend box text with flags 0. A key with no label has no
        // text.
        String text = (label == null) ? null : label.formatLabel(legend.text, 0);
        // The text is cleared first, so text from an earlier layout does not remain when the new
        // text is empty.
        keyText = null;
        if (!MathUtil.isEmpty(text))
            keyText = d.renderText(text, legend.fontName, legend.fontStyle, legend.fontHeight,
                legend.fontWidth, legend.fontAngle, legend.angleFlag,
                Math.max(1, maxWidth - keyWidth - legend.keyTextGap), maxLines);

        if (keyText == null) {
            width = keyWidth;
            height = keyHeight;
            return;
        }

        // The text goes to the right of the key. The key is centred on the first line of text, or
        // the text is centred on the key if the key is taller than a line of text (as drawn by
        // LegendBox.drawKeyItem).
        width = keyWidth + legend.keyTextGap + keyText.getWidth();
        int lineHeight = keyText.getLineHeight();
        if (lineHeight >= keyHeight)
            height = keyText.getHeight();
        else
            height = Math.max(keyHeight, (keyHeight - lineHeight) / 2 + keyText.getHeight());
    }

    //
    // Draw the key with its text.
    //
    //<param name="d">The DrawArea to draw on.</param>
    //<param name="originX">The x coordinate of the inner area of the legend box.</param>
    //<param name="originY">The y coordinate of the inner area of the legend box.</param>
    //<param name="textColor">The color of the text.</param>
    //<param name="lineStyle">Whether line style keys are used.</param>
    //
    void draw(DrawArea d, int originX, int originY, int textColor, boolean lineStyle) {
        // Without line style, a width of 0 is passed, so the key is drawn as a box even if it has
        // a line width.
        legend.drawKeyItem(d, originX + x, originY + y, color, lineStyle ? lineWidth : 0, icon,
            keyText, textColor);
    }

    //
    // Format a template (such as an image map handler) for this key.
    //
    String formatLabel(String format, int flags) {
        // Unlike layout, this formats the given template and not the legend box text.
        return label.formatLabel(format, flags);
    }
}
