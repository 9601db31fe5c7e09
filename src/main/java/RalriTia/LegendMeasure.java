package RalriTia;

//
// The measurement of a legend key, used by the LegendBox to size its keys and to choose between
// box style and line style keys.
//
class LegendMeasure {
    // Whether the key is a line (it has a line width)
    boolean hasLine;

    // Whether the key asks for line style keys (a line with a symbol on it)
    boolean wantsLineStyle;

    // The width and height of the key symbol, or 0 if the key has no symbol
    int symbolWidth;
    int symbolHeight;

    /**
     * A key without an icon is measured with a symbol size of 0 and never asks for line style keys
     * (see LegendItem.measure).
     */
    LegendMeasure(boolean hasLine, boolean wantsLineStyle, int symbolWidth, int symbolHeight) {
        this.hasLine = hasLine;
        this.wantsLineStyle = wantsLineStyle;
        this.symbolWidth = symbolWidth;
        this.symbolHeight = symbolHeight;
    }
}
