/*
 * Renders pyramid, cone and funnel charts from four values that sum to 100, then checks pixels,
 * the legend and the HTML image map. layerMiddleFromBottom gives each layer's mid height, which
 * the tests turn into image rows: counted up from BOTTOM for the pyramid and cone, and down from
 * TOP for the funnel. Exact colours are compared on flat fills, and assertHue is used where the
 * shapes are lit.
 */
package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static RalriTia.ChartTestSupport.rgb;

import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class PyramidChartTest {
    // The shape is centred at (CX, CY), RADIUS wide on each side of the centre line, HEIGHT tall.
    private static final int CX = 200, CY = 150, RADIUS = 100, HEIGHT = 200;
    /**
     * With the shape centred on row 150, the apex row is 50 and the base row 250.
     */
    private static final int TOP = CY - HEIGHT / 2, BOTTOM = CY + HEIGHT / 2;
    private static final double[] DATA = {40, 30, 20, 10};
    private static final String[] LABELS = {"A", "B", "C", "D"};
    private static final int[] COLORS = {0xff0000, 0x00c000, 0x0000ff, 0xc000c0};

    // The layers are stacked in data order, each as tall as its share of the total.
    private static int layerMiddleFromBottom(int i) {
        // Sums all values and those before layer i, then puts the layer's middle at its lower
        // share plus half its own share, scaled to HEIGHT.
        double below = 0, total = 0;
        for (int j = 0; j < DATA.length; ++j) {
            total += DATA[j];
            if (j < i)
                below += DATA[j];
        }
        // For layer 1, (40 + 15) / 100 of 200 pixels gives 110; layers 0, 2 and 3 give 40, 160 and
        // 190.
        return (int)Math.round(HEIGHT * (below + DATA[i] / 2) / total);
    }

    private static PyramidChart chart() {
        PyramidChart c = new PyramidChart(400, 300, 0xffffff);
        c.setPyramidSize(CX, CY, RADIUS, HEIGHT);
        return c;
    }

    private static void setData(PyramidChart c) {
        c.setData(DATA, LABELS);
        for (int i = 0; i < DATA.length; ++i)
            c.getLayer(i).setColor(COLORS[i]);
    }

    // Lit round shapes vary in brightness: the channels that are on in the layer colour must stand
    // clearly above those that are off.
    private static void assertHue(String what, int expected, int actual) {
        // minOn falls to the weakest channel the colour turns on, and maxOff rises to the
        // strongest channel it leaves off.
        int minOn = 255, maxOff = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int e = (expected >> shift) & 0xff, a = (actual >> shift) & 0xff;
            // A channel counts as on from 0x80; for 0xc000c0 red and blue are on, so a pixel
            // 0x9a2088 gives 0x88 - 0x20 = 0x68 and passes.
            if (e >= 0x80)
                minOn = Math.min(minOn, a);
            else
                maxOff = Math.max(maxOff, a);
        }
        assertTrue(what + ": " + Integer.toHexString(actual) + " is not like " + Integer.toHexString(expected),
                minOn - maxOff >= 0x40);
    }

    @Test
    public void pyramidLayersHaveTheirColours() throws Exception {
        PyramidChart c = chart();
        c.setGradientShading(1, 1);
        setData(c);
        BufferedImage img = ChartTestSupport.render(c);
        for (int i = 0; i < DATA.length; ++i)
            assertEquals("layer " + i, COLORS[i], rgb(img, CX, BOTTOM - layerMiddleFromBottom(i)));
        // Row 45 lies 5 pixels above the apex; the second point lies 5 pixels past the base's half
        // width.
        assertEquals("above the apex", 0xffffff, rgb(img, CX, TOP - 5));
        assertEquals("beside the base", 0xffffff, rgb(img, CX + RADIUS + 5, BOTTOM - 5));
    }

    @Test
    public void coneLayersHaveTheirColours() throws Exception {
        PyramidChart c = new PyramidChart(400, 300, 0xffffff);
        c.setConeSize(CX, CY, RADIUS, HEIGHT);
        setData(c);
        BufferedImage img = ChartTestSupport.render(c);
        for (int i = 0; i < DATA.length; ++i) {
            // Only layers 0 and 1, with half widths 80 and 45, reach the 40 pixels the seam scan
            // needs; layers 2 and 3, at 20 and 5, are checked for hue only.
            int y = BOTTOM - layerMiddleFromBottom(i);
            assertHue("layer " + i, COLORS[i], rgb(img, CX, y));
            // Half way to the slanted side, still inside the layer.
            int halfWidth = RADIUS * (y - TOP) / HEIGHT;
            assertHue("layer " + i + " right", COLORS[i], rgb(img, CX + halfWidth / 2, y));
            // The facets of the wide layers blend smoothly, without seams between them.
            for (int x = CX - halfWidth / 2; (halfWidth >= 40) && (x < CX + halfWidth / 2); ++x)
                for (int shift = 0; shift <= 16; shift += 8)
                    assertTrue("seam at " + x + "," + y, Math.abs(((rgb(img, x, y) >> shift) & 0xff)
                            - ((rgb(img, x + 1, y) >> shift) & 0xff)) <= 0x18);
        }
    }

    @Test
    public void funnelLayersRunFromTheWideTop() throws Exception {
        PyramidChart c = new PyramidChart(400, 300, 0xffffff);
        c.setFunnelSize(CX, CY, RADIUS, HEIGHT);
        setData(c);
        BufferedImage img = ChartTestSupport.render(c);
        // The first layer is at the wide top, the last in the narrow neck.
        for (int i = 0; i < DATA.length; ++i)
            assertHue("layer " + i, COLORS[i], rgb(img, CX, TOP + layerMiddleFromBottom(i)));
        // The neck is 0.2 of the radius wide: 10 pixels out of it is background.
        int neckY = TOP + layerMiddleFromBottom(DATA.length - 1);
        // Layer 3 sits on row 240; x 230 is 10 pixels past a neck half width of 20.
        assertEquals("beside the neck", 0xffffff, rgb(img, CX + RADIUS / 5 + 10, neckY));
        // Three quarters of the radius out and 5 rows below the top still falls in the first
        // layer.
        assertHue("wide top", COLORS[0], rgb(img, CX + RADIUS * 3 / 4, TOP + 5));
    }

    @Test
    public void rightLabelsAreJoinedToTheLayers() throws Exception {
        PyramidChart c = chart();
        setData(c);
        c.setRightLabel("{label}", null, 10, 0x000000);
        c.setJoinLine(0xff00ff, 1);
        BufferedImage img = ChartTestSupport.render(c);
        for (int i = 0; i < DATA.length; ++i) {
            int y = BOTTOM - layerMiddleFromBottom(i);
            // Layer 0 on row 210 has its edge at 280, so at least 20 magenta pixels must lie
            // between edge + 5 and just past the widest edge.
            int edge = CX + RADIUS * (y - TOP) / HEIGHT;
            // The join line runs from the layer's edge out past the widest layer.
            assertTrue("join line of layer " + i,
                    ChartTestSupport.count(img, edge + 5, y - 1, CX + RADIUS + 6, y + 2, 0xff00ff) >= CX + RADIUS - edge);
            // The label text sits right of the join line, level with the layer.
            int text = 0;
            // The label is looked for in a band 15 rows tall, from 12 pixels past the widest edge
            // to x 379.
            for (int yy = y - 7; yy <= y + 7; ++yy)
                for (int x = CX + RADIUS + 12; x < 380; ++x)
                    if (ChartTestSupport.dark(rgb(img, x, yy)))
                        ++text;
            assertTrue("label of layer " + i, text > 3);
        }
        // Nothing is written on the left side.
        assertEquals(0, ChartTestSupport.count(img, 0, TOP, CX - RADIUS, BOTTOM + 1, 0x000000));
    }

    @Test
    public void legendShowsTheLayerColoursInOrder() throws Exception {
        PyramidChart c = chart();
        setData(c);
        c.addLegend(320, 20);
        BufferedImage img = ChartTestSupport.render(c);
        int lastY = 0;
        for (int i = 0; i < DATA.length; ++i) {
            int firstY = -1;
            // Scans down from row 20 for the first row that holds the layer's exact colour; break
            // ends only the row scan, and the loop condition then stops the outer loop.
            for (int y = 20; (y < 200) && (firstY < 0); ++y)
                for (int x = 320; x < 400; ++x)
                    if (rgb(img, x, y) == COLORS[i]) {
                        firstY = y;
                        break;
                    }
            // Each key must begin strictly below the one before it, so the entries run in data
            // order from top to bottom.
            assertTrue("legend key of layer " + i, firstY > lastY);
            lastY = firstY;
        }
    }

    @Test
    public void imageMapHasOneAreaAroundEachLayer() throws Exception {
        PyramidChart c = chart();
        setData(c);
        c.makeChart(Chart.PNG);
        String map = c.getHTMLImageMap("layer.html");
        // The pattern fixes the whole tag, with a one-digit index and a one-character label,
        // enough for four layers labelled A to D.
        Matcher m = Pattern.compile("<area shape=\"poly\" coords=\"([0-9,]+)\" href=\"layer.html\\?index=(\\d)&label=(\\w)&value=(\\d+)&percent=([0-9.]+)\" />").matcher(map);
        boolean[] seen = new boolean[DATA.length];
        int areas = 0;
        while (m.find()) {
            ++areas;
            // The index in the link, not the order of the areas, picks the layer that each area is
            // checked against.
            int i = Integer.parseInt(m.group(2));
            assertEquals(LABELS[i], m.group(3));
            assertEquals((int)DATA[i], Integer.parseInt(m.group(4)));
            assertEquals(DATA[i], Double.parseDouble(m.group(5)), 1e-9);  // the data add up to 100
            String[] xy = m.group(1).split(",");
            // Corners come as x,y pairs; the polygon must hold its own layer's middle on the
            // centre line and no other layer's middle.
            Polygon p = new Polygon();
            for (int k = 0; k + 1 < xy.length; k += 2)
                p.addPoint(Integer.parseInt(xy[k]), Integer.parseInt(xy[k + 1]));
            assertTrue("area of layer " + i, p.contains(CX, BOTTOM - layerMiddleFromBottom(i)));
            for (int j = 0; j < DATA.length; ++j)
                if (j != i)
                    assertTrue("area of layer " + i + " holds layer " + j,
                            !p.contains(CX, BOTTOM - layerMiddleFromBottom(j)));
            assertTrue(!seen[i]);
            seen[i] = true;
        }
        assertEquals(map, DATA.length, areas);
        // Counting every area tag also catches any area that the pattern failed to match.
        assertEquals(map, DATA.length, map.split("<area").length - 1);
    }
}
