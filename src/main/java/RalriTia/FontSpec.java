package RalriTia;

//
// Internal class - This class should not be used by end users
//
class FontSpec {

    /**
     * Bold and italic suffixes are stripped from the end of the name in any order and OR-ed into
     * the style bits, so "Arial Italic Bold" gives style 3.
     */
    FontSpec(String s, int i, int j) {
        style = j;
        size = i;

        // Remove the style suffixes from the font name
        while (true) {
            if (s.regionMatches(true, s.length() - 5, " Bold", 0, 5)) {
                s = s.substring(0, s.length() - 5).trim();
                style = style | 1;
                continue;
            }

            if (!s.regionMatches(true, s.length() - 7, " Italic", 0, 7))
                break;
            s = s.substring(0, s.length() - 7).trim();
            style = style | 2;
        }

        // If the font name has the suffix | followed by a number, use the number as font size.
        int k = s.indexOf('|');
        // A "|n" suffix overrides the size argument; text after the bar that does not parse as an
        // integer sets the size to 0.
        if (k != -1) {
            size = MathUtil.toInt(s.substring(k + 1), 10);
            s = s.substring(0, k).trim();
        }

        name = s;
    }

    void addStyle(String s, int i) {
        name = s;
        style = style | i;
    }

    /**
     * Rebuilds the name with " Bold" before " Italic", the same suffixes the constructor strips.
     */
    public String toString() {
        String s = name;
        if ((style & 1) != 0)
            s = s + " Bold";
        if ((style & 2) != 0)
            s = s + " Italic";
        return s;
    }

    // The font name without style suffixes
    String name;

    // The size of the font
    int size;

    // The style of the font: 1 = bold, 2 = italic
    int style;
}
