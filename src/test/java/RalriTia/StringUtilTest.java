/*
 * Checks the HTML that StringUtil writes for image map areas, and how it adds query parameters.
 * The area helper always offsets the coordinates by (10, 20) and passes the same URL and attribute
 * text, so each expected string pins down three things: the shape chosen from the number of
 * coordinates, how the coordinates are moved, and the order of the tag's attributes.
 */
package RalriTia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {
    private static String area(int[] coor) {
        StringBuffer b = new StringBuffer();
        // The offset applies to x and y only, so the circle {5, 6, 7} becomes 15,26,7 and keeps
        // its radius.
        StringUtil.appendAreaElement(b, coor, 10, 20, "x.php?a=1", "title='t'");
        return b.toString();
    }

    @Test
    public void circleKeepsItsRadius() {
        assertEquals("<area shape=\"circle\" coords=\"15,26,7\" title='t' href=\"x.php?a=1\" />\n",
            area(new int[]{5, 6, 7}));
    }

    @Test
    public void rectangleIsNormalised() {
        // The corners are swapped so the smaller values come first: {3, 4, 1, 2} becomes 1+10,
        // 2+20, 3+10, 4+20, which is 11,22,13,24.
        assertEquals("<area shape=\"rect\" coords=\"11,22,13,24\" title='t' href=\"x.php?a=1\" />\n",
            area(new int[]{3, 4, 1, 2}));
    }

    @Test
    public void polygonIsOffset() {
        assertEquals("<area shape=\"poly\" coords=\"10,20,11,20,11,21\" title='t' href=\"x.php?a=1\" />\n",
            area(new int[]{0, 0, 1, 0, 1, 1}));
    }

    @Test
    public void emptyAreaWritesNothing() {
        // A rectangle with no size, a null array and a circle of radius 0 each produce no output
        // at all.
        assertEquals("", area(new int[]{0, 0, 0, 0}));
        assertEquals("", area(null));
        StringBuffer b = new StringBuffer();
        StringUtil.appendAreaTag(b, StringUtil.buildAreaShape(new int[]{0, 0, 0}, 1, 1), "u", null);
        assertEquals("", b.toString());
    }

    @Test
    public void areaTagWithoutAttributes() {
        StringBuffer b = new StringBuffer();
        // A null URL and empty attribute text leave out both href and the extra attributes.
        StringUtil.appendAreaTag(b, StringUtil.buildAreaShape(new int[]{1, 2, 3, 4}, 0, 0), null, "");
        assertEquals("<area shape=\"rect\" coords=\"1,2,3,4\" />\n", b.toString());
    }

    @Test
    public void queryParameterIsAppended() {
        assertEquals("a.php?x=1&y=2", StringUtil.addQueryParam("a.php?x=1", "y=2"));
        // The separator is '&' when the URL already has a query and '?' when it has none.
        assertEquals("a.php?y=2", StringUtil.addQueryParam("a.php", "y=2"));
    }
}
