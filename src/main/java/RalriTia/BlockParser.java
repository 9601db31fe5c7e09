package RalriTia;

import java.util.StringTokenizer;

//
// Text block parser
//
class BlockParser
{
    /**
     * The cursor starts at zero; a null string makes nextBlock return null at once.
     */
    BlockParser(String blocks)
    {
        source = blocks;
    }

    /**
     * Layout attributes of the latest block or img tag; -1 in the size fields means unset, and the
     * alignment codes follow parseAlign.
     */
    int vAlign = 0;
    int hAlign = 5;
    int width = -1;
    int height = -1;
    int maxWidth = -1;
    int truncate = -1;

    double angle = 0;
    int bgColor = 0xff000000;
    int edgeColor = 0xffffffff;

    int marginBottom = 0;
    int marginTop = 0;
    int marginLeft = 0;
    int marginRight = 0;

    double lineSpacing = 1.0;

    /**
     * '>' means the slice ended at a closing tag or the end of the source, '\n' at a newline or br
     * tag, '<' at a block tag and 'i' at an img tag.
     */
    char breakType = '>';

    String image = null;

    /**
     * 0, 1 or 2, as mapped from the rtl attribute in parseAttributes.
     */
    int rtlMode = 0;

    //
    // Get the next block from the source
    //
    String nextBlock()
    {
        // Example: for "ab<*br*>cd" the first call returns "ab" with breakType '\n' and leaves
        // position at 8, the second returns "cd" with '>', and the third returns null.
        int sliceBegin = position;
        breakType = '>';
        int sliceEnd = position;
        while ((source != null) && (source.length() > position))
        {
            sliceEnd = source.indexOf("<*", position);
            // A "<*" right after '<' is literal text, so the search moves on. The check is skipped
            // when the tag starts the slice, which also keeps charAt from reading index -1 at the
            // start of the string.
            while ((-1 != sliceEnd) && (sliceEnd != sliceBegin) && (source.charAt(sliceEnd - 1) == '<'))
            {
                // skip <<* - treat as literally <*
                sliceEnd = source.indexOf("<*", sliceEnd + 2);
            }

            if (sliceEnd == -1)
                sliceEnd = source.length();

            // check for line break between the block.
            position = source.indexOf('\n', position);
            if (position == -1)
                position = source.length();

            if ((source.length() == sliceEnd) && (source.length() == position))
            {
                // no more tags or line breaks
                break;
            }

            // A newline that comes before the next tag ends the slice; position steps past it, so
            // the newline itself is in no slice.
            if (sliceEnd >= position)
            {
                // line break character is the next thing to be processed
                sliceEnd = position++;
                breakType = '\n';
                break;
            }

            // find end of the tag
            position = source.indexOf("*>", sliceEnd);
            if (position == -1)
            {
                // "*>" may be missing at the end of the string
                position = source.length();
            }
            else
            {
                position += 2;
            }

            // Find the start of the tag name after "<*"
            int keyBegin = MathUtil.indexOfNonSpace(source, sliceEnd + 2);
            if (-1 == keyBegin)
            {
                // cannot find non-white space after <* - terminate the string.
                position = sliceEnd = source.length();
                break;
            }

            // A closing tag ends the current block
            if ((source.charAt(keyBegin) == '/') && ((source.length() <= keyBegin + 1) || (" \t*b".indexOf(
                source.charAt(keyBegin + 1)) != -1)))
                break;

            // check source to see what tag it begins with
            if (matchesTag(keyBegin, "br"))
            {
                // this is a line break tag
                breakType = '\n';
                break;
            }
            else if (matchesTag(keyBegin, "block"))
            {
                // a new block tag
                breakType = '<';

                // Attributes are read from the tag name up to just past "*>".
                parseAttributes(keyBegin, position);
                break;
            }
            else if (matchesTag(keyBegin, "img"))
            {
                // an image tag
                breakType = 'i';

                parseAttributes(keyBegin, position);
                break;
            }

            // An unrecognized tag stays in the slice: the search resumes after it while sliceBegin
            // stays put.
            sliceEnd = position;
        }

        // Once position reaches the end, the next call starts at the length and gets null.
        return ((source == null) || (sliceBegin >= source.length())) ? null : source.substring(sliceBegin, sliceEnd);
    }

    /**
     * Every attribute is reset to its default first, so values never carry over from an earlier
     * tag.
     */
    private void parseAttributes(int begin, int end)
    {
        angle = 0;
        hAlign = 5;
        vAlign = 0;
        lineSpacing = 1.0;
        image = null;
        width = -1;
        height = -1;
        maxWidth = -1;
        truncate = -1;
        bgColor = 0xff000000;
        edgeColor = 0xffffffff;

        marginBottom = 0;
        marginTop = 0;
        marginLeft = 0;
        marginRight = 0;

        rtlMode = 0;

        // Ignore the trailing > and *
        if ((end - begin > 1) && (source.charAt(end - 2) == '*') && (source.charAt(end - 1) == '>'))
            end -= 2;

        String s = source.substring(begin, end);

        // Keys are trimmed and lowercased, so "HAlign" matches "halign". Unknown keys are ignored,
        // and a later key overrides an earlier one, as "size" does for width and height.
        for (KeyValueReader r = new KeyValueReader(s); r.next();)
        {
            String key = r.getKey().trim().toLowerCase();
            String value = r.getValue();
            if (key.equals("halign"))
            {
                hAlign = parseAlign(value);
            }
            else if (key.equals("valign"))
            {
                vAlign = parseAlign(value);
            }
            else if (key.equals("angle"))
            {
                angle = MathUtil.toDouble(value);
            }
            else if (key.equals("linespacing"))
            {
                lineSpacing = MathUtil.toDouble(value);
            }
            else if (key.equals("img"))
            {
                image = value;
            }
            else if (key.equals("width"))
            {
                width = MathUtil.toInt(value, 10);
            }
            else if (key.equals("height"))
            {
                height = MathUtil.toInt(value, 10);
            }
            else if (key.equals("size"))
            {
                width = height = MathUtil.toInt(value, 10);
            }
            else if (key.equals("maxwidth"))
            {
                maxWidth = MathUtil.toInt(value, 10);
            }
            else if (key.equals("truncate"))
            {
                truncate = MathUtil.toInt(value, 10);
            }
            else if (key.equals("bgcolor") || key.equalsIgnoreCase("color"))
            {
                bgColor = MathUtil.toInt(value, 16);
            }
            else if (key.equals("edgecolor"))
            {
                edgeColor = MathUtil.toInt(value, 16);
            }
            else if (key.equals("margin"))
            {
                double[] mv = parseNumbers(value);
                // Numbers are split on spaces: "margin=4" sets all four sides to 4, while
                // "margin=1 2 3" sets left 1, right 2, bottom 3 and top 0.
                if (MathUtil.lengthOf(mv) <= 1)
                {
                    // margin applies to all sides
                    marginLeft = marginTop = marginBottom = marginRight = (MathUtil.lengthOf(mv) == 1) ? (int)MathUtil.round(mv[0]) : 0;
                }
                else
                {
                    // set individual margins
                    marginLeft = (int)MathUtil.round(mv[0]);
                    marginRight = (int)MathUtil.round(mv[1]);
                    marginBottom = (mv.length > 2) ? (int)MathUtil.round(mv[2]) : 0;
                    marginTop = (mv.length > 3) ? (int)MathUtil.round(mv[3]) : 0;
                }
            }
            else if (key.equals("rtl"))
            {
                // 0 maps to mode 1, any positive value to mode 2 and a negative one to mode 0.
                int rtl = MathUtil.toInt(value, 10);
                if (rtl == 0)
                    rtlMode = 1;
                else if (rtl > 0)
                    rtlMode = 2;
                else
                    rtlMode = 0;
            }
        }

        // Without its own maxwidth, the width attribute, possibly -1, serves as the limit.
        if (maxWidth == -1)
            maxWidth = width;
    }

    /**
     * Matches case-insensitively and needs the name to end at the string end or before a space,
     * tab, '*', ',' or '='; so "br" matches "<*br*>" but not "<*bra*>".
     */
    private boolean matchesTag(int begin, String tagName)
    {
        if (source.regionMatches(true, begin, tagName, 0, tagName.length()) &&
            ((source.length() <= begin + tagName.length()) || (" \t*,=".indexOf(source.charAt(begin + tagName.length())) != -1)))
        {
            return true;
        }

        return false;
    }

    /**
     * Index of the next unread character; nextBlock advances it past each consumed tag or newline.
     */
    private int position;

    private boolean startsWithIgnoreCase(String s, String startText)
    {
        return s.regionMatches(true, 0, startText, 0, startText.length());
    }

    /**
     * Empty input gives an empty array; otherwise the array is cut to the tokens actually read.
     */
    private double[] parseNumbers(String tag)
    {
        if (MathUtil.isEmpty(tag))
            return new double[0];

        StringTokenizer tok = new StringTokenizer(tag, " ");
        double result[] = new double[tok.countTokens()];
        int index = 0;
        while (tok.hasMoreElements())
        {
            String s = tok.nextToken();
            if (!MathUtil.isEmpty(s))
                result[index++] = MathUtil.toDouble(s);
        }

        if (index < result.length)
        {
            double t[] = new double[index];
            System.arraycopy(result, 0, t, 0, index);
            return t;
        }
        else
            return result;
    }

    // Alignment codes: 0 baseline, 1 top, 2 bottom, 3 center, 4 absolute center, 5 left, 6 right
    private int parseAlign(String s)
    {
        // Case-insensitive prefix tests, so "topleft" gives 1; text that matches no word falls
        // back to baseline 0.
        if (startsWithIgnoreCase(s, "top"))
            return 1;
        else if (startsWithIgnoreCase(s, "bottom"))
            return 2;
        else if (startsWithIgnoreCase(s, "center"))
            return 3;
        else if (startsWithIgnoreCase(s, "middle"))
            return 3;
        else if (startsWithIgnoreCase(s, "abscenter"))
            return 4;
        else if (startsWithIgnoreCase(s, "absmiddle"))
            return 4;
        else if (startsWithIgnoreCase(s, "baseline"))
            return 0;
        else if (startsWithIgnoreCase(s, "left"))
            return 5;
        else if (startsWithIgnoreCase(s, "right"))
            return 6;
        else
            return 0;
    }

    private String source;
}
