/*
 * Builds SVG element markup in one growing buffer through chained calls. A stack of at most four
 * element names tracks nesting, and each start tag stays open (no '>') so that attributes can
 * follow it. Writing escaped text or starting a child closes the pending start tag. endElement
 * then writes either '/>' or a matching end tag. Attributes must therefore be set right after
 * startElement, before any content or child.
 */
package RalriTia;

//An internal class that builds SVG element markup.
//
class DrawOptions
{
    /**
     * Nesting limit: startElement at depth 3 writes no tag and pushes nothing, so a fifth level is
     * dropped.
     */
    private final int maxDepth = 4;
    private String[] tagNames = new String[maxDepth];
    /**
     * Parallel to tagNames and indexed by depth; false means the start tag at that level still
     * lacks its '>'.
     */
    private boolean[] tagOpened = new boolean[maxDepth];
    /**
     * -1 means no element is open.
     */
    private int depth = -1;
    private StringBuffer buffer = new StringBuffer(1024);

    /**
     * Raw appends never close a pending start tag, which is what lets the attribute setters write
     * into it.
     */
    DrawOptions appendText(String t)
    {
        buffer.append(t);
        return this;
    }

    DrawOptions appendChar(char c)
    {
        buffer.append(c);
        return this;
    }

    DrawOptions appendInt(int a)
    {
        buffer.append(a);
        return this;
    }

    DrawOptions appendDouble(double x)
    {
        return appendText(MathUtil.formatNumber(x));
    }

    DrawOptions appendFixed(double x, int digit1)
    {
        return appendText(MathUtil.formatFixed(x, digit1));
    }

    DrawOptions appendIntValue(int a)
    {
        return appendInt(a);
    }

    DrawOptions appendRounded(double x)
    {
        return appendText(MathUtil.formatFixed(x, 3));
    }

    DrawOptions appendEscaped(String x)
    {
        // If the top level tag has not been closed, close it and set flag to indicate it is closed
        if ((depth >= 0) && !tagOpened[depth])
        {
           appendChar('>');
           tagOpened[depth] = true;
        }

        // Only '<', '>' and '&' are escaped; quotes are left as they are.
        return appendText(TextTemplate.escape(x, "<>&", 0));
    }

    DrawOptions appendEscapedChar(char c)
    {
        // Most characters do not need to be escaped
        if (((depth < 0) || tagOpened[depth]) && (c != '<') && (c != '>') && (c != '&'))
            return appendChar(c);
        else
            return appendEscaped((new Character(c)).toString());
    }

    DrawOptions startElement(String name, String id)
    {
        // If the top level tag has not been closed, close it and set flag to indicate it is closed
        if ((depth >= 0) && !tagOpened[depth])
        {
           appendChar('>');
           tagOpened[depth] = true;
        }

        // Append the new tag
        if (depth < (maxDepth - 1))
        {
            depth++;
            tagNames[depth] = name;
            tagOpened[depth] = false;
            appendChar('<').appendText(name);
            if (!MathUtil.isEmpty(id))
                setAttr("id", id);
        }

        return this;
    }

    DrawOptions startElementWithId(String name, long id)
    {
        // Id 7 gives id='b7', the same form that setBlobRef and setUrlRef point to as '#b7'; a
        // negative id gives an element without an id.
        return (id >= 0) ? startElement(name, "b" + id) : startTag(name);
    }

    DrawOptions startTag(String name)
    {
        return startElement(name, null);
    }

    DrawOptions setAttr(String name, String value)
    {
        // The value goes unescaped between single quotes, so it must not contain a single quote or
        // '&'.
        appendChar(' ').appendText(name).appendChar('=').appendChar('\'').appendText(value).appendChar('\'');
        return this;
    }

    DrawOptions setIntAttr(String name, int value)
    {
        appendChar(' ').appendText(name).appendChar('=').appendChar('\'').appendInt(value).appendChar('\'');
        return this;
    }

    DrawOptions setDoubleAttr(String name, double value)
    {
        appendChar(' ').appendText(name).appendChar('=').appendChar('\'').appendDouble(value).appendChar('\'');
        return this;
    }

    DrawOptions setFixedAttr(String name, double value, int precision)
    {
        appendChar(' ').appendText(name).appendChar('=').appendChar('\'').appendFixed(value, precision).appendChar('\'');
        return this;
    }

    DrawOptions setIntAttrValue(String name, int value)
    {
        appendChar(' ').appendText(name).appendChar('=').appendChar('\'').appendIntValue(value).appendChar('\'');
        return this;
    }

    DrawOptions setDoubleAttrValue(String name, double value)
    {
        appendChar(' ').appendText(name).appendChar('=').appendChar('\'').appendRounded(value).appendChar('\'');
        return this;
    }

    DrawOptions setHref(String ref)
    {
        return setAttr("xlink:href", ref);
    }

    DrawOptions setBlobRef(long id)
    {
        return setHref("#b" + id);
    }

    DrawOptions setUrlAttr(String name, String value)
    {
        return setAttr(name, "url(" + value + ")");
    }

    DrawOptions setUrlRef(String name, long id)
    {
        return setUrlAttr(name, "#b" + id);
    }

    DrawOptions setRect(double x, double y, double width, double height)
    {
        // x and y go through formatFixed with 3 digits, while width and height use formatNumber.
        return setDoubleAttrValue("x", x).setDoubleAttrValue("y", y).setDoubleAttr("width", width).setDoubleAttr("height", height);
    }

    DrawOptions endElement()
    {
        // At depth -1 nothing is written. An element with no content self-closes, as in <rect
        // x='0'/>; otherwise a matching end tag such as </g> is written.
        if (depth >= 0)
        {
            if (tagOpened[depth])
                appendChar('<').appendChar('/').appendText(tagNames[depth]).appendChar('>');
            else
                appendChar('/').appendChar('>');

            depth--;
        }

        return this;
    }

    DrawOptions endAll()
    {
        while (depth >= 0) endElement();
        return this;
    }

    public String toString()
    {
        // Closes every open element, so this changes the buffer, and later appends land after the
        // root.
        endAll();
        return buffer.toString();
    }

    String getContent()
    {
        // If the top level tag has not been closed, close it and set flag to indicate it is closed
        if ((depth >= 0) && !tagOpened[depth])
        {
           appendChar('>');
           tagOpened[depth] = true;
        }

        return buffer.toString();
    }
}
