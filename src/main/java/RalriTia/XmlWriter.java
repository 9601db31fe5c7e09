package RalriTia;

/// <summary>
/// A minimal helper class to write JSON-style objects to a string buffer.
/// Internal use only.
/// </summary>
class XmlWriter
{
    //
    // Used to keep the first item status
    //
    private boolean first = true;

    //
    // The string buffer
    //
    private StringBuffer buffer;

    //
    // Constructor
    //
    XmlWriter()
    {
        //
        // Buffer starts with a capacity of 65536 characters (will expand as necessary)
        //
        buffer = new StringBuffer(65536);
    }

    //
    // Appends any string to the buffer.
    //
    private XmlWriter appendRaw(String s)
    {
        // A null string is written as the bare word null.
        buffer.append(s == null ? "null" : s);
        return this;
    }

    //
    // Helper method for appendQuoted
    //
    private char hexDigit(int n)
    {
        // n must be 0 to 15. Letters come out lowercase.
        return (n < 10) ? (char)(n + '0') : (char)(n + ('a' - 10));
    }

    //
    // Appends a string to the buffer as a quoted JSON string.
    //
    private XmlWriter appendQuoted(String s)
    {
        if (s == null)
            return appendRaw(null);

        appendChar('"');
        int len = s.length();
        for (int i = 0; i < len; ++i) {
            char c = s.charAt(i);
            if ((c >= ' ') && (c <= 127) && (c != '"') && (c != '\\'))
                buffer.append(c);
            else {
                if ((c == '\\') || (c == '"'))
                    buffer.append('\\').append(c);
                else if (c == '\n')
                    buffer.append('\\').append('n');
                else
                    buffer.append('\\').append('u').append(hexDigit((c >> 12) & 0xF))
                        .append(hexDigit((c >> 8) & 0xF)).append(hexDigit((c >> 4) & 0xF))
                        .append(hexDigit(c & 0xF));
            }
        }

        return appendChar('"');
    }

    //
    // Appends a Unicode character to the buffer.
    //
    private XmlWriter appendChar(char c)
    {
        buffer.append(c);
        return this;
    }

    //
    // Appends an integer the buffer.
    //
    private XmlWriter appendInt(int n)
    {
        buffer.append(n);
        return this;
    }

    //
    // Appends a double-precision number to the buffer. NaN, infinite and NoValue are written
    // as null.
    //
    private XmlWriter appendDouble(double d)
    {
        if ((d == Chart.NoValue) || Double.isNaN(d) || Double.isInfinite(d))
            buffer.append("null");
        else {
            buffer.append(MathUtil.formatNumber(d));
        }

        return this;
    }

    //
    // Helper for writing commas between items.
    //
    private XmlWriter writeSeparator()
    {
        // first suppresses the comma before the first item at each nesting level.
        if (first)
            first = false;
        else
            appendChar(',');
        return this;
    }

    //
    // Mark as the first item.
    //
    private XmlWriter markFirst()
    {
        first = true;
        return this;
    }

    //
    // Mark as not the first item.
    //
    private XmlWriter markNotFirst()
    {
        first = false;
        return this;
    }

    XmlWriter startArray() {
        return writeSeparator().appendChar('[').markFirst();
    }

    XmlWriter value(String value) {
        return writeSeparator().appendQuoted(value);
    }

    XmlWriter value(int value) {
        return writeSeparator().appendInt(value);
    }

    XmlWriter value(double value) {
        return writeSeparator().appendDouble(value);
    }

    XmlWriter arrayValue(double[] value) {
        startArray();
        // A null array is written as [].
        if (value != null)
            for (int i = 0; i < value.length; i++)
                value(value[i]);
        return endArray();
    }

    XmlWriter endArray() {
        // Once closed, the container counts as an item itself, so its next sibling gets a comma.
        return appendChar(']').markNotFirst();
    }

    XmlWriter startObject() {
        return writeSeparator().appendChar('{').markFirst();
    }

    XmlWriter key(String key) {
        // The key is written without escaping, so it must not contain quotes or backslashes.
        // markFirst keeps the value that follows from getting a comma.
        return writeSeparator().appendChar('"').appendRaw(key)
            .appendChar('"').appendChar(':').markFirst();
    }

    XmlWriter keyNumber(double key) {
        return key(MathUtil.formatNumber(key));
    }

    XmlWriter put(String key, String value) {
        return key(key).value(value);
    }

    XmlWriter put(String key, int value) {
        return key(key).value(value);
    }

    XmlWriter put(String key, double value) {
        return key(key).value(value);
    }

    XmlWriter put(String key, double[] value) {
        return key(key).arrayValue(value);
    }

    XmlWriter endObject() {
        return appendChar('}').markNotFirst();
    }

    //
    // Get the text written so far.
    //
    public String toString() {
        return buffer.toString();
    }
}
