package RalriTia;

//
// This class represents a label on the axis.
//
class AxisLabel {
    private double value; // The value of this label
    private String text; // The label text
    private int flags; // Defines label properties
    private int order; // Optional defining sequence of the labels
    private ChartObject style; // Optional style applied to the axis label

    //
    // Constructor
    //
    AxisLabel(double value, int flags) {
        // Special case: recognize -NoValue as NoValue
        if (value == -Chart.NoValue) {
            // The most negative sentinel becomes the positive one with flag 1, the same flag that
            // a leading "-" sets in parseText.
            value = Chart.NoValue;
            flags |= 1;
        }
        this.value = value;
        text = null;
        order = 0;
        this.flags = flags;
        style = null;
    }

    //
    // Test if a flag is set or not
    //
    final boolean hasFlag(int mask) {
        // True if any bit of the mask is set, not only if all are.
        if ((flags & mask) != 0)
            return true;
        else
            return false;
    }

    //
    // Get the label text
    //
    final String getText() {
        return text;
    }

    //
    // Sets the text to a value, optionally parsing it for special label flags.
    //
    final void parseText(String s) {
        // Empty or null text sets flag 2. Examples: "~~abc" sets flags 2 and 4 with text "abc".
        // "-\~x" sets flag 1 with text "~x". "-" alone sets flag 1 with no text.
        if (MathUtil.isEmpty(s)) {
            flags |= 2; // empty label
        } else {
            // A leading "~" or "-" sets a flag and is removed from the text.
            char ch = s.charAt(0);
            if ((ch == '~') || (ch == '-')) {
                flags |= (ch == '-') ? 1 : 2;

                if (s.length() <= 1)
                    s = null; // nothing left after the prefix
                else {
                    // A second "~" sets another flag. A "\\~" after the prefix is an escaped "~".
                    ch = s.charAt(1);
                    if (ch == '~') {
                        flags |= 4;
                        s = s.substring(2);
                    } else if ((ch == '\\') && (s.length() > 2) && (s.charAt(2) == '~')) {
                        s = s.substring(2);
                    } else {
                        // Skip the leading "~" or "-".
                        s = s.substring(1);
                    }
                }
            } else if ((ch == '\\') && (s.length() > 1)) {
                // A leading "\\" escapes a following "-" or "~".
                ch = s.charAt(1);
                if ((ch == '-') || (ch == '~'))
                    s = s.substring(1);
            }
        }

        // Flag 0x10 is set on every call, even when the text ends up null.
        flags |= 0x10;
        text = MathUtil.isEmpty(s) ? null : s;
    }

    //
    // Gets the value of the label.
    //
    final double getValue() {
        return value;
    }

    //
    // Gets the flags of this label.
    //
    final int getFlags() {
        return flags;
    }

    //
    // Adds one or more flags
    //
    final void addFlags(int f) {
        flags |= f;
    }

    //
    // Gets the order of the label.
    //
    final int getOrder() {
        return order;
    }

    //
    // Sets the order of the label.
    //
    final void setOrder(int order) {
        this.order = order;
    }

    //
    // Sets the style of the label.
    //
    final void setStyle(ChartObject style) {
        this.style = style;
    }

    //
    // Gets the style of the label.
    //
    final ChartObject getStyle() {
        return style;
    }

    //
    // Create a copy of this object.
    //
    final AxisLabel copy() {
        // The value is already non-negative here, so the constructor keeps it. The style is not
        // copied, so the copy has none.
        AxisLabel ret = new AxisLabel(value, flags);
        ret.text = text;
        ret.order = order;
        return ret;
    }
};
