/*
 * Tests TextTemplate expansion. The expand helpers call parseTag until it returns null, hand text
 * for each {value} tag to setTagEnd, and then call substitute, which builds the result and
 * evaluates {=...} expressions. Tags that get no text are left as they are. The last two tests
 * cover escape and the CDML escaping tags.
 */
package RalriTia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextTemplateTest {
    // Expands {value} tags the way the chart classes do, then evaluates {=...} expressions.
    private static String expand(String template, double value) {
        NumberDateFormatter formatter = new NumberDateFormatter();
        TextTemplate t = new TextTemplate(template, 0);
        for (String tag; (tag = t.parseTag()) != null;) {
            if (tag.equals("value"))
                t.setTagEnd(formatter.format(t.getValue(), value));
        }
        // A {value} tag nested in an expression is replaced first, so {={value}*2} is evaluated as
        // 3.14159*2.
        return t.substitute(formatter);
    }

    // Expands {value} to the given text, with the given escaping flags (1 is HTML).
    private static String expand(String template, int flags, String value) {
        TextTemplate t = new TextTemplate(template, flags);
        for (String tag; (tag = t.parseTag()) != null;) {
            if (tag.equals("value"))
                t.setTagEnd(value);
        }
        return t.substitute(new NumberDateFormatter());
    }

    @Test
    public void valueWithDecimals() {
        assertEquals("Value: 3.14", expand("Value: {value|2}", 3.14159));
    }

    @Test
    public void expressionOfTheValue() {
        assertEquals("6.28318", expand("{={value}*2}", 3.14159));
        // The expression's own |1 formats its result: 6.28318 becomes 6.3.
        assertEquals("= 6.3", expand("= {={value}*2|1}", 3.14159));
    }

    @Test
    public void expressionPrecedenceAndParentheses() {
        // Multiplication binds first, so 2+3*4 gives 14; with the parentheses, (2+3)*4 gives 20.
        assertEquals("14", expand("{=2+{value}*4}", 3));
        assertEquals("20", expand("{=(2+{value})*4}", 3));
    }

    @Test
    public void unknownTagsAreLeftInPlace() {
        assertEquals("a {other} 5", expand("a {other} {value}", 5));
    }

    @Test
    public void escapeHtml() {
        // Each character listed in the second argument becomes a numeric entity, and '>' becomes
        // &#62;.
        assertEquals("a&#62;b", TextTemplate.escape("a>b", "'\">", 0));
    }

    @Test
    public void escapeCdmlStripsMarkupAndHtmlEscapesEveryMarkupCharacter() {
        // {escape_cdml} strips the markup from the value. Under flag 1, {noescape_cdml} keeps the
        // markup text but still HTML-escapes it, and a plain {value} escapes '&' and '<'.
        assertEquals("Red", expand("{escape_cdml}{value}", 0, "<*color=FF0000*>Red"));
        assertEquals("&#60;*color=FF0000*&#62;Red", expand("{noescape_cdml}{value}", 1, "<*color=FF0000*>Red"));
        assertEquals("R&#38;D &#60;i&#62;", expand("{value}", 1, "R&D <i>"));
    }
}
