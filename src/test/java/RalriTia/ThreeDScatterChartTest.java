/*
 * Renders small 3D scatter charts and checks their pixels against the chart's own HTML image map.
 * The areas helper parses that map into Area records and fails on any text that does not match the
 * expected area format. find then locates one point by its exact x, y and z values, so each test
 * can sample the pixels at that symbol's centre. The tests cover symbol colours, drop lines,
 * colouring by a colour axis, legend order, and the shape of the map itself.
 */
package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static RalriTia.ChartTestSupport.rgb;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class ThreeDScatterChartTest {
    /**
     * The symbol size. Each image map box is exactly this many pixels wide and tall.
     */
    private static final int SIZE = 11;
    /**
     * Rows are the x, y and z values; column i is one point, so the first red point is (1, 2, 10).
     */
    private static final double[][] RED = {{1, 3, 5}, {2, 4, 6}, {10, 30, 50}};
    private static final double[][] BLUE = {{2, 4, 8}, {8, 2, 5}, {20, 60, 40}};

    // One image map area: the symbol's bounding box and the point it stands for.
    private static class Area {
        /**
         * The pixel bounds come from the area's coords attribute, and dataSet is the group's index
         * in the order the groups were added.
         */
        int left, top, right, bottom, dataSet;
        double x, y, z;
        String name;

        /**
         * Integer midpoint: bounds 100 and 111 give 105.
         */
        int cx() { return (left + right) / 2; }
        int cy() { return (top + bottom) / 2; }
    }

    private static ThreeDScatterChart chart() {
        ThreeDScatterChart c = new ThreeDScatterChart(500, 400, 0xffffff);
        // The plot region keeps every symbol inside the 500 x 400 image, which
        // imageMapHasOneAreaPerPoint checks.
        c.setPlotRegion(230, 200, 200, 200, 150);
        return c;
    }

    private static void addRedAndBlue(ThreeDScatterChart c) throws Exception {
        c.addScatterGroup(RED[0], RED[1], RED[2], "Red", Chart.CircleSymbol, SIZE, 0xff0000, 0xff0000);
        c.addScatterGroup(BLUE[0], BLUE[1], BLUE[2], "Blue", Chart.SquareSymbol, SIZE, 0x0000ff, 0x0000ff);
    }

    private static List<Area> areas(BaseChart c) {
        String map = c.getHTMLImageMap("p.html");
        // Each area must have exactly this form, with the values and group carried in the href
        // query and no other attributes.
        Matcher m = Pattern.compile("<area shape=\"rect\" coords=\"(\\d+),(\\d+),(\\d+),(\\d+)\" "
                + "href=\"p.html\\?x=([0-9.]+)&y=([0-9.]+)&z=([0-9.]+)&dataSet=(\\d+)&dataSetName=(\\w+)\" />\n").matcher(map);
        List<Area> list = new ArrayList<Area>();
        int end = 0;
        while (m.find()) {
            // Each match must start where the previous one ended, and the final check requires the
            // last match to end the map. Together they make the list cover the whole map.
            assertEquals("unexpected text in " + map, end, m.start());
            end = m.end();
            Area a = new Area();
            a.left = Integer.parseInt(m.group(1));
            a.top = Integer.parseInt(m.group(2));
            a.right = Integer.parseInt(m.group(3));
            a.bottom = Integer.parseInt(m.group(4));
            a.x = Double.parseDouble(m.group(5));
            a.y = Double.parseDouble(m.group(6));
            a.z = Double.parseDouble(m.group(7));
            a.dataSet = Integer.parseInt(m.group(8));
            a.name = m.group(9);
            list.add(a);
        }
        assertEquals("unexpected text in " + map, map.length(), end);
        return list;
    }

    /**
     * Compares values with ==, which works because the small whole numbers used here parse back
     * exactly. It fails when there are no matches and when there are two.
     */
    private static Area find(List<Area> areas, double x, double y, double z) {
        Area found = null;
        for (Area a : areas)
            if ((a.x == x) && (a.y == y) && (a.z == z)) {
                assertTrue("two areas for " + x + "," + y + "," + z, found == null);
                found = a;
            }
        assertTrue("no area for " + x + "," + y + "," + z, found != null);
        return found;
    }

    @Test
    public void groupsAreDrawnInTheirSymbolColours() throws Exception {
        ThreeDScatterChart c = chart();
        addRedAndBlue(c);
        BufferedImage img = ChartTestSupport.render(c);
        List<Area> areas = areas(c);
        // groups[g][k][i] is axis k of point i in group g.
        double[][][] groups = {RED, BLUE};
        int[] colors = {0xff0000, 0x0000ff};
        for (int g = 0; g < 2; ++g)
            for (int i = 0; i < 3; ++i) {
                Area a = find(areas, groups[g][0][i], groups[g][1][i], groups[g][2][i]);
                assertEquals("point " + i + " of group " + g, colors[g], rgb(img, a.cx(), a.cy()));
                // A pixel 3 left of the centre must also have the group colour, so the symbol is
                // filled and not only marked at its centre.
                assertEquals("left of point " + i + " of group " + g, colors[g], rgb(img, a.cx() - 3, a.cy()));
            }
    }

    @Test
    public void dropLinesRunDownToTheFloor() throws Exception {
        ThreeDScatterChart c = chart();
        // With z fixed at 0..60, the point at z = 60 sits at the top of the box and the point at z
        // = 0 on its floor.
        c.zAxis().setLinearScale(0, 60);
        // A point at the top, with a drop line, and one on the floor under it and one beside it,
        // without.
        ThreeDScatterGroup top = c.addScatterGroup(new double[]{5}, new double[]{5}, new double[]{60}, "Top",
                Chart.CircleSymbol, SIZE, 0xff0000, 0xff0000);
        // Only the Top group has a drop line, in green with width 1.
        top.setDropLine(0x00a000, 1);
        c.addScatterGroup(new double[]{5, 2}, new double[]{5, 8}, new double[]{0, 60}, "Floor",
                Chart.SquareSymbol, SIZE, 0x0000ff, 0x0000ff);
        BufferedImage img = ChartTestSupport.render(c);
        List<Area> areas = areas(c);
        Area p = find(areas, 5, 5, 60);
        Area q = find(areas, 5, 5, 0);
        Area other = find(areas, 2, 8, 60);
        // The two points must be more than 50 pixels apart, so the samples below lie well along
        // the line.
        assertTrue("the floor point is below the top point", q.cy() > p.cy() + 50);
        // Nine samples at tenths of the way between the two centres, in integer steps; k = 5 is
        // the midpoint.
        for (int k = 1; k < 10; ++k) {
            int x = p.cx() + (q.cx() - p.cx()) * k / 10;
            int y = p.cy() + (q.cy() - p.cy()) * k / 10;
            assertTrue("drop line at " + k + "/10", ChartTestSupport.near(img, x, y, 1, 0x00a000));
        }
        // The line runs only downward, so there is no green one symbol size above the top point.
        assertTrue("no line above the point", !ChartTestSupport.near(img, p.cx(), p.cy() - SIZE, 1, 0x00a000));
        // The Floor group's point at z = 60 has no drop line: the 38 rows under its box must hold
        // no green.
        for (int y = other.bottom + 2; y < other.bottom + 40; ++y)
            assertTrue("no drop line under the other group", !ChartTestSupport.near(img, other.cx(), y, 1, 0x00a000));
    }

    @Test
    public void colourAxisColoursPointsByZ() throws Exception {
        ThreeDScatterChart c = chart();
        // With SameAsMainColor for both colour arguments, each symbol takes its colour from the
        // colour axis by its z value.
        c.addScatterGroup(new double[]{1, 8, 4}, new double[]{1, 8, 2}, new double[]{0, 100, 50}, "ByZ",
                Chart.DiamondSymbol, SIZE, Chart.SameAsMainColor, Chart.SameAsMainColor);
        // Shaded spheres take their base colour from the colour axis too.
        c.addScatterGroup(new double[]{8, 1}, new double[]{1, 8}, new double[]{0, 100}, "Glass",
                Chart.GlassSphere2Shape, 15, Chart.SameAsMainColor);
        // No scale is set, so the axis range comes from the z data, 0..100, as the following
        // checks show.
        c.setColorAxis(460, 200, Chart.Left, 200, Chart.Right);
        BufferedImage img = ChartTestSupport.render(c);
        List<Area> areas = areas(c);
        ColorAxis axis = c.colorAxis();
        assertEquals(0, axis.getMinValue(), 1e-9);
        assertEquals(100, axis.getMaxValue(), 1e-9);
        int low = rgb(img, find(areas, 1, 1, 0).cx(), find(areas, 1, 1, 0).cy());
        int high = rgb(img, find(areas, 8, 8, 100).cx(), find(areas, 8, 8, 100).cy());
        int middle = rgb(img, find(areas, 4, 2, 50).cx(), find(areas, 4, 2, 50).cy());
        // getColor's result is masked to its low 24 bits before comparing it with the sampled
        // pixel.
        assertEquals(axis.getColor(0) & 0xffffff, low);
        assertEquals(axis.getColor(100) & 0xffffff, high);
        assertEquals(axis.getColor(50) & 0xffffff, middle);
        // The default gradient runs from blue at the bottom to red at the top.
        assertTrue(Integer.toHexString(low), (low & 0xff) > 0x80 && (low >> 16) < 0x40);
        assertTrue(Integer.toHexString(high), (high >> 16) > 0xc0 && (high & 0xff) < 0x40);
        assertTrue(low != middle && middle != high);
        Area glassLow = find(areas, 8, 1, 0);
        Area glassHigh = find(areas, 1, 8, 100);
        // The spheres are sampled 2 pixels below their centres and must meet the same blue and red
        // bounds.
        low = rgb(img, glassLow.cx(), glassLow.cy() + 2);
        high = rgb(img, glassHigh.cx(), glassHigh.cy() + 2);
        assertTrue(Integer.toHexString(low), (low & 0xff) > 0x80 && (low >> 16) < 0x40);
        assertTrue(Integer.toHexString(high), (high >> 16) > 0xc0 && (high & 0xff) < 0x40);
    }

    @Test
    public void legendShowsEachGroupInOrder() throws Exception {
        ThreeDScatterChart c = chart();
        addRedAndBlue(c);
        c.addLegend(400, 10);
        BufferedImage img = ChartTestSupport.render(c);
        // -1 means the key is not yet found. The break leaves only the x loop; the row loop then
        // stops on its firstY[g] < 0 condition.
        int[] firstY = {-1, -1};
        int[] colors = {0xff0000, 0x0000ff};
        for (int g = 0; g < 2; ++g)
            for (int y = 10; (y < 100) && (firstY[g] < 0); ++y)
                for (int x = 400; x < 500; ++x)
                    if (rgb(img, x, y) == colors[g]) {
                        firstY[g] = y;
                        break;
                    }
        assertTrue("red key", firstY[0] > 10);
        // The blue key must start at least 6 rows below the first red row, so it is listed after
        // the red one.
        assertTrue("blue key below the red one", firstY[1] > firstY[0] + 5);
    }

    @Test
    public void imageMapHasOneAreaPerPoint() throws Exception {
        ThreeDScatterChart c = chart();
        addRedAndBlue(c);
        // The chart is drawn before its image map is read, as in every test here.
        c.makeChart(Chart.PNG);
        List<Area> areas = areas(c);
        // Three points in each of the two groups.
        assertEquals(6, areas.size());
        double[][][] groups = {RED, BLUE};
        String[] names = {"Red", "Blue"};
        for (int g = 0; g < 2; ++g)
            for (int i = 0; i < 3; ++i) {
                Area a = find(areas, groups[g][0][i], groups[g][1][i], groups[g][2][i]);
                assertEquals(g, a.dataSet);
                assertEquals(names[g], a.name);
                // The width is right minus left, not plus one, so a box from 100 to 111 counts as
                // 11.
                assertEquals(SIZE, a.right - a.left);
                assertEquals(SIZE, a.bottom - a.top);
                assertTrue(a.left > 0 && a.right < 500 && a.top > 0 && a.bottom < 400);
            }
    }
}
