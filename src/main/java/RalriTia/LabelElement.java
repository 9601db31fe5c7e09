package RalriTia;

//
//A pattern element that display an text label.
//
class LabelElement extends PatternBase {
    // Font size
    private int fontSize;
    // Text alignment
    private int alignment;

    //
    // Constructs a LabelElement object.
    //
    LabelElement(int fontSize, int alignment) {
        // Only size and alignment are stored; the text and draw options come with each draw call.
        this.fontSize = fontSize;
        this.alignment = alignment;
    }

    // Draws the label
    void draw(Canvas d, DrawOptions difference, long pattern, String text) {
        d.drawText(difference, pattern, fontSize, text, alignment);
    }
}
