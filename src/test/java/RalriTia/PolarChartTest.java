package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static RalriTia.ChartTestSupport.rgb;

import java.awt.image.BufferedImage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class PolarChartTest {
    private static final int WHITE = 0xffffff, RED = 0xff0000, GREEN = 0x00cc00, BLUE = 0x0000ff,
        ORANGE = 0xffcc00, VECTOR = 0xcc0000;
    // The plot area: centre (C, C), radius 150 pixels for the radial values 0 to 10 (15 pixels a unit).
    private static final int C = 200, R = 150;

    private static PolarChart chart() {
        PolarChart c = new PolarChart(400, 400, WHITE);
        c.setPlotArea(C, C, R, WHITE, 0x000000);
        c.radialAxis().setLinearScale(0, 10, 5);
        return c;
    }

    // The pixel at distance d from the centre along the angle a (degrees clockwise from 12 o'clock).
    private static int at(BufferedImage img, double a, double d) {
        return rgb(img, C + d * Math.sin(Math.toRadians(a)), C - d * Math.cos(Math.toRadians(a)));
    }

    // A thin anti-aliased red line: strong red, weak green and blue.
    private static boolean reddish(int p) {
        return ((p >> 16) > 0xc0) && (((p >> 8) & 0xff) < 0x80) && ((p & 0xff) < 0x80);
    }

    private static boolean anyDark(BufferedImage img, int x1, int y1, int x2, int y2) {
        for (int y = y1; y <= y2; ++y)
            for (int x = x1; x <= x2; ++x)
                if (ChartTestSupport.dark(rgb(img, x, y)))
                    return true;
        return false;
    }

    @Test
    public void radarLineAndAreaOverLabelledAxis() throws Exception {
        // Four labels at 0, 90, 180, 270 degrees; the area reaches 8 (120 pixels), the line 9 (135).
        PolarChart c = chart();
        c.angularAxis().setLabels(new String[]{"N", "E", "S", "W"});
        c.addAreaLayer(new double[]{8, 8, 8, 8}, GREEN);
        c.addLineLayer(new double[]{9, 9, 9, 9}, BLUE).setLineWidth(3);
        BufferedImage img = ChartTestSupport.render(c);
        // Inside the area polygon (|dx| + |dy| < 120), away from the grid.
        assertEquals(GREEN, rgb(img, C + 50, C - 50));
        assertEquals(GREEN, rgb(img, C - 50, C + 50));
        // Outside it, but inside the line's polygon.
        assertEquals(WHITE, rgb(img, C + 64, C - 64));
        // The middle of the line's edge from N (200, 65) to E (335, 200).
        assertEquals(BLUE, rgb(img, 267.5, 132.5));
        assertEquals(BLUE, rgb(img, C - 67.5, C + 67.5));
        // The labels stand outside the circle at their angles.
        assertTrue("N", anyDark(img, C - 12, C - R - 35, C + 12, C - R - 8));
        assertTrue("E", anyDark(img, C + R + 6, C - 10, C + R + 35, C + 10));
        assertTrue("S", anyDark(img, C - 12, C + R + 6, C + 12, C + R + 35));
        assertTrue("W", anyDark(img, C - R - 35, C - 10, C - R - 6, C + 10));
    }

    @Test
    public void radialAxisTurnedToThreeOClockHasItsLabelsBelowIt() throws Exception {
        // The axis runs right from the centre; the label gap puts the labels on its lower side.
        PolarChart c = chart();
        c.setStartAngle(90, true);
        c.radialAxis().setLabelGap(6);
        BufferedImage img = ChartTestSupport.render(c);
        // The label "0" at the centre stands below the axis line, clear of it.
        assertFalse(anyDark(img, C - 6, C - 12, C + 6, C - 2));
        assertTrue(anyDark(img, C - 6, C + 10, C + 6, C + 24));
    }

    @Test
    public void radialAxisDrawsItsMinorTicks() throws Exception {
        PolarChart c = chart();
        c.radialAxis().setLinearScale(0, 10, 2, 1);
        BufferedImage img = ChartTestSupport.render(c);
        // The minor tick at 1 stands beside the axis, 15 pixels above the centre.
        assertTrue(ChartTestSupport.dark(rgb(img, C + 2, C - 15)));
    }

    @Test
    public void splineLineAndSplineAreaCurveThroughThePoints() throws Exception {
        PolarChart c = chart();
        c.angularAxis().setLinearScale(0, 360, 90);
        double[] angles = {0, 60, 120, 180, 240, 300};
        c.addSplineAreaLayer(new double[]{5, 7, 5, 7, 5, 7}, GREEN).setAngles(angles);
        c.addSplineLineLayer(new double[]{9, 9, 9, 9, 9, 9}, RED).setAngles(angles);
        BufferedImage img = ChartTestSupport.render(c);
        // The line passes through its points (135 pixels out) ...
        boolean through = false;
        for (int d = 132; d <= 138; ++d)
            through |= reddish(at(img, 60, d));
        assertTrue("line through the point at 60 degrees", through);
        // ... and bends outside the straight chord between them, which is 117 pixels out at 30
        // degrees.
        int first = -1;
        for (int d = 100; (d <= 145) && (first < 0); ++d)
            if (reddish(at(img, 30, d)))
                first = d;
        assertTrue("spline at 30 degrees: " + first, first > 121);
        // The area fills up to its points: 7 at 60 degrees (105 pixels), 5 at 120 degrees (75).
        assertEquals(GREEN, at(img, 60, 95));
        assertEquals(WHITE, at(img, 60, 118));
        assertEquals(GREEN, at(img, 120, 40));
    }

    @Test
    public void vectorLayerDrawsArrows() throws Exception {
        // One vector from radius 5 at 45 degrees, i.e. (253, 147), 40 pixels to the right.
        PolarChart c = chart();
        c.angularAxis().setLinearScale(0, 360, 90);
        c.addVectorLayer(new double[]{5}, new double[]{45}, new double[]{40}, new double[]{90}, Chart.PixelScale,
            VECTOR);
        BufferedImage img = ChartTestSupport.render(c);
        double x0 = C + 75 * Math.sin(Math.PI / 4), y0 = C - 75 * Math.cos(Math.PI / 4);
        // The stem, thin.
        assertEquals(VECTOR, rgb(img, x0 + 10, y0));
        assertEquals(WHITE, rgb(img, x0 + 10, y0 - 3));
        assertEquals(WHITE, rgb(img, x0 + 10, y0 + 3));
        // The head near the tip is wider than the stem.
        boolean above = false, below = false;
        for (int x = (int)x0 + 30; x <= (int)x0 + 38; ++x) {
            above |= rgb(img, x, y0 - 3) != WHITE;
            below |= rgb(img, x, y0 + 3) != WHITE;
        }
        assertTrue(above && below);
        // Nothing before the start.
        assertEquals(WHITE, rgb(img, x0 - 5, y0));
    }

    @Test
    public void angularZoneFillsItsRingSector() throws Exception {
        // Circular grid; the zone spans 0 to 90 degrees between the radii 5 and 10 (75 to 150 px).
        PolarChart c = chart();
        c.setGridStyle(false);
        c.angularAxis().setLinearScale(0, 360, 90);
        c.angularAxis().addZone(0, 90, 5, 10, ORANGE);
        BufferedImage img = ChartTestSupport.render(c);
        assertEquals(ORANGE, at(img, 45, 112));
        assertEquals(ORANGE, at(img, 20, 140));
        assertEquals(WHITE, at(img, 45, 60));
        assertEquals(WHITE, at(img, 135, 112));
        assertEquals(WHITE, at(img, 315, 112));
    }

    @Test
    public void imageMapsOfDataPointsAndAxis() throws Exception {
        PolarChart c = chart();
        c.angularAxis().setLabels(new String[]{"N", "E", "S", "W"});
        c.addLineLayer(new double[]{8, 8, 8, 8}, BLUE);
        c.makeChart(Chart.PNG);

        // One hot spot around each data point: 8 units = 120 pixels from the centre.
        String map = c.getHTMLImageMap("p.html");
        int[][] points = {{C, C - 120}, {C + 120, C}, {C, C + 120}, {C - 120, C}};
        String[] labels = {"N", "E", "S", "W"};
        Matcher m = Pattern.compile("coords=\"(\\d+),(\\d+),(\\d+),(\\d+)\" href=\"p.html\\?x=(\\d)&label=(\\w)&")
            .matcher(map);
        for (int i = 0; i < 4; ++i) {
            assertTrue(map, m.find());
            assertEquals(points[i][0], (Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3))) / 2);
            assertEquals(points[i][1], (Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4))) / 2);
            assertEquals(String.valueOf(i), m.group(5));
            assertEquals(labels[i], m.group(6));
        }
        assertFalse(map, m.find());

        // The axis ring in 4 segments, each a quarter starting at 12 o'clock; the axis runs from 0
        // to 4 (one unit a label), so the segments stand for the values 0.5, 1.5, 2.5 and 3.5.
        String axis = c.angularAxis().getAxisImageMap(4, 10, "a.html");
        Matcher a = Pattern.compile("coords=\"([0-9,]*)\" href=\"a.html\\?value=([0-9.]+)&").matcher(axis);
        for (int i = 0; i < 4; ++i) {
            assertTrue(axis, a.find());
            assertEquals(axis, i + 0.5, Double.parseDouble(a.group(2)), 1E-9);
            // All corners lie on the ring (radius 145 to 155, with a little slack), in the segment's
            // quarter.
            String[] v = a.group(1).split(",");
            for (int k = 0; k + 1 < v.length; k += 2) {
                int dx = Integer.parseInt(v[k]) - C, dy = Integer.parseInt(v[k + 1]) - C;
                double d = Math.sqrt(dx * dx + dy * dy);
                assertTrue(axis, (d > 140) && (d < 162));
                int sx = (i < 2) ? 1 : -1, sy = ((i == 0) || (i == 3)) ? -1 : 1;
                assertTrue(axis, (dx * sx >= 0) && (dy * sy >= 0));
            }
        }
        assertFalse(axis, a.find());
    }
}
