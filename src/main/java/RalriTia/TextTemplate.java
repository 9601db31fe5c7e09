package RalriTia;

//
// Internal class - This class should not be used by end users
//
class TextTemplate {

    TextTemplate(String s, int i) {
        setTemplate(s, i);
    }

    //
    // Set the template text and escaping flags, and restart parsing from the beginning.
    //
    void setTemplate(String s, int i) {

        text = s;
        if (s == null)
            text = "";

        flags = i;
        tagStart = 0;
        tagEnd = 0;
        escapeCdml = ((flags & FLAG_HTML) != 0) || ((flags & FLAG_URL) != 0) ||
            ((flags & FLAG_JS) != 0);
        tagValue = null;
        assignMode = false;

        //
        // A "javascript:" URL gets HTML escaping instead of URL escaping.
        //
        if (((flags & FLAG_URL) != 0) && (text.length() >= 11) && (text.substring(0, 
            11).equalsIgnoreCase("javascript:")))
            flags = (flags & (~FLAG_URL)) | FLAG_HTML;
    }

    //
    // Find the start of the next &...& tag that contains no '{'. -1 is returned if none is found.
    //
    private int findCloseIndex(int i) {

        int newCloseIndex = text.indexOf('&', i);
        if ((newCloseIndex == -1) || ((newCloseIndex + 1) >= text.length()))
            return -1;

        int newTagStart = text.indexOf('&', newCloseIndex + 1);
        if (newTagStart == -1)
            return -1;

        int newTokenStart = text.indexOf('{', newCloseIndex + 1);
        if ((newTokenStart != -1) && (newTokenStart < newTagStart))
            return -1;

        return newCloseIndex;
    }

    //
    // Find the next {...} or &...& tag and return its name. null is returned if none is found.
    //
    private String nextToken() {
        if (tagEnd == -1)
            return null;

        //
        // Find the next tag
        //
        while (true) {
            tagStart = text.indexOf('{', tagEnd);
            if (tagStart == -1) {
                if ((flags & FLAG_ACCEPT_TAG) != 0)
                    tagStart = findCloseIndex(tagEnd);
            } else if ((flags & FLAG_ACCEPT_TAG) != 0) {
                int newTagStart = findCloseIndex(tagEnd);
                if (newTagStart != -1)
                    tagStart = Math.min(tagStart, newTagStart);
            }

            //
            // Not found - return null
            //
            if ((tagStart == -1) || (tagStart >= (text.length() - 1))) {
                assignMode = false;
                tagEnd = -1;
                return null;
            }

            //
            // Leave assignment mode once a closing "}" lies before the next tag.
            //
            if (assignMode && (text.indexOf('}', tagEnd) < tagStart))
                assignMode = false;

            //
            // Check if we have a assignment ("{=" or "{ =" or "{  =" etc.)
            //
            int equalPos = MathUtil.indexOfNonSpace(text, tagStart + 1);
            if ((equalPos != -1) && (text.charAt(equalPos) == '=')) {
                if (equalPos != tagStart + 1) {
                    StringBuffer patchedText = new StringBuffer(text);
                    patchedText.setCharAt(tagStart + 1, '=');
                    patchedText.setCharAt(equalPos, ' ');
                    text = patchedText.toString();
                }

                assignMode = true;

                // Position of the '=' character
                tagEnd = tagStart + 1;
                continue;
            } else
                break;
        }

        //
        // Find the closing brace
        //
        char closeBrace = '&';
        if (text.charAt(tagStart) == '{')
            closeBrace = '}';
        tagEnd = text.indexOf(closeBrace, tagStart + 1);
        if (tagEnd == -1)
            return null;

        //
        // Parse the parameters "{tag|tag_value}", etc
        //
        int paramEnd = text.indexOf('|', tagStart);
        if ((paramEnd == -1) || (paramEnd > tagEnd))
            paramEnd = tagEnd;

        if (tagEnd > (paramEnd + 1)) {
            tagValue = text.substring(paramEnd + 1, tagEnd);
            if (assignMode)
                tagValue = '\u0001' + tagValue;
        } else
            tagValue = assignMode ? "\u0001" : null;
        tagEnd = (tagEnd >= (text.length() - 1)) ? (-1) : (tagEnd + 1);
        if (paramEnd > (tagStart + 1))
            return text.substring(tagStart + 1, paramEnd);
        return null;
    }

    //
    // Escape the characters of s1 found in s as HTML "&#n;" (mode 0), URL "%xx" (mode 1) or
    // with a JavaScript backslash (mode 2).
    //
    static String escape(String s, String s1, int i) {
        int j = MathUtil.indexOfAny(s, 0, s1);
        if (j == -1)
            return s;

        StringBuffer stringbuffer = new StringBuffer();
        int k = 0;
        do {
            stringbuffer.append(s.substring(k, j));
            char c = s.charAt(j);
            switch (i) {
            default:
                break;

            case 0:
                stringbuffer.append('&');
                stringbuffer.append('#');
                stringbuffer.append(Integer.toString(c));
                stringbuffer.append(';');
                break;

            case 1:
                stringbuffer.append('%');
                if (c < '\020')
                    stringbuffer.append('0');
                stringbuffer.append(Integer.toHexString(c));
                break;

            case 2:
                stringbuffer.append('\\');
                stringbuffer.append(c != '\n' ? c : 'n');
                break;
            }
            k = j + 1;
        } while ((j = MathUtil.indexOfAny(s, j + 1, s1)) != -1);
        stringbuffer.append(s.substring(k));
        return stringbuffer.toString();
    }

    String parseTag() {
        String s = nextToken();
        while ((s != null) && (tagValue == null)) {
            if (s.equals("escape_html"))
                flags |= FLAG_HTML;
            else if (s.equals("noescape_html"))
                flags &= ~(FLAG_HTML | FLAG_JS);
            else if (s.equals("escape_url"))
                flags |= FLAG_URL;
            else if (s.equals("noescape_url"))
                flags &= ~FLAG_URL;
            else if (s.equals("escape_cdml"))
                escapeCdml = true;
            else if (s.equals("noescape_cdml"))
                escapeCdml = false;
            else if (s.equals("escape_js"))
                flags |= FLAG_JS;
            else if (s.equals("noescape_js"))
                flags &= ~FLAG_JS;
            else return s;

            setTagEnd((String)null);
            s = nextToken();
        }

        return s;
    }

    String getValue() {
        return tagValue;
    }

    //
    // Perform substitution based on the given number formatter
    //
    String substitute(NumberDateFormatter numberDateFormatter) {
        if (numberDateFormatter == null)
            return text;

        int searchFrom = 0;
        while (searchFrom >= 0) {
            int i = text.indexOf("{=", searchFrom);
            if (i == -1)
                break;

            int j = text.indexOf('}', i);
            if (j == -1)
                return text;

            //
            // Find the position where the template grammar ends
            //
            int k = text.indexOf('|', i);
            if ((k == -1) || (k > j))
                k = j;

            //
            // Parse the user additional parameters.
            //
            if (j > k + 1)
                tagValue = text.substring(k + 1, j);
            else
                tagValue = null;

            //
            // Evaluate the expression
            //
            ExpressionParser expParser = new ExpressionParser(text, i + 2, k);
            double v = expParser.evaluate();

            //
            // Format the value
            //
            String result = numberDateFormatter.format(tagValue, v);

            //
            // Replace the tag with the result
            //
            searchFrom = replaceRange(result, i, (j >= (text.length() - 1)) ? -1 : (j + 1));
        }

        return text;
    }

    void setTagEnd(String s) {
        tagEnd = replaceRange(s, tagStart, tagEnd);
    }

    int replaceRange(String s, int i, int j) {
        if (s == null)
            s = "";

        if (!assignMode) {
            //
            // Strip CDML tags
            //
            if ((-1 != s.indexOf("<*")) && escapeCdml) {
                int k = 0;
                StringBuffer stringbuffer = new StringBuffer(s.length());
                while (k < s.length()) {
                    char c = s.charAt(k++);
                    if (c == '<' && (k < s.length()) && (s.charAt(k) == '*')) {
                        //
                        // The line-break tag <*br*> becomes a space character.
                        //
                        if (((k + 4) < s.length()) && (s.charAt(k + 1) == 'b') && (s.charAt(k + 2) == 'r') &&
                            (s.charAt(k + 3) == '*') && (s.charAt(k + 4) == '>'))
                            stringbuffer.append(' ');

                        //
                        // Skip to the end of the CDML tag.
                        //
                        k = s.indexOf("*>", k + 1);
                        if (k == -1)
                            break;
                        k += 2;
                    } else {
                        //
                        // "<<*" is kept as a literal "<*".
                        //
                        if ((c == '<') && ((k + 1) < s.length()) && (s.charAt(k) == '<') &&
                            (s.charAt(k + 1) == '*'))
                            ++k;
                        stringbuffer.append(c);
                    }
                }
                s = stringbuffer.toString();
            }

            //
            // Handle URL escaping
            //
            if ((flags & FLAG_URL) != 0)
                s = escape(s, " %?&+=#", 1);

            //
            // Handle JavaScript escaping
            //
            if ((flags & FLAG_JS) != 0)
                s = escape(s, "'\"\n\\", 2);

            //
            // Handle HTML escaping
            //
            if (((flags & FLAG_HTML) != 0) || ((flags & FLAG_URL) != 0))
                s = escape(s, "&<'\">", 0);
        }

        //
        // Now we can perform the replacement
        //
        StringBuffer stringbuffer1 = new StringBuffer(text);
        if (j == -1) {
            stringbuffer1.replace(i, stringbuffer1.length(), s);
        } else {
            stringbuffer1.replace(i, j, s);
            j = i + s.length();
        }
        text = stringbuffer1.toString();
        return j;
    }

    private static final int FLAG_HTML = 1;

    private static final int FLAG_URL = 2;

    private static final int FLAG_ACCEPT_TAG = 4;

    private static final int FLAG_JS = 8;

    private String text;

    private int flags;

    private boolean escapeCdml;

    private int tagStart;

    private int tagEnd;

    private String tagValue;

    private boolean assignMode;

}
