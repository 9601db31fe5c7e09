package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static RalriTia.ChartTestSupport.rgb;

import java.awt.image.BufferedImage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class PieChartTest {
    private static final int WHITE = 0xffffff, RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff,
        YELLOW = 0xffff00, MAGENTA = 0xff00ff;
    private static final int CX = 200, CY = 150, R = 100;

    // A white chart with its pie centred at (CX, CY), radius R, sectors red, green, blue, yellow.
    private static PieChart pie(double[] data) {
        PieChart c = new PieChart(400, 300, WHITE);
        c.setPieSize(CX, CY, R);
        c.setData(data, new String[]{"A", "B", "C", "D"});
        c.setColors(Chart.DataColor, new int[]{RED, GREEN, BLUE, YELLOW});
        return c;
    }

    // The point at distance d from the centre along the angle a (degrees clockwise from 12 o'clock),
    // the vertical part scaled by ry / rx.
    private static double px(double a, double d) {
        // Using sin for x makes angles grow clockwise from 12 o'clock.
        return CX + d * Math.sin(Math.toRadians(a));
    }

    private static double py(double a, double d, double ratio) {
        // Screen y grows downward, so the cos term is subtracted to put 0 degrees at the top.
        return CY - d * ratio * Math.cos(Math.toRadians(a));
    }

    // A pure primary colour or a darker shade of it (the 3D side faces are shaded).
    private static boolean shadeOf(int pixel, int color) {
        for (int shift = 0; shift < 24; shift += 8) {
            int p = (pixel >> shift) & 0xff;
            // An off channel must stay at or below 0x30 and an on channel at or above it, so
            // darker shades of the hue still pass.
            if (((color >> shift) & 0xff) == 0 ? p > 0x30 : p < 0x30)
                return false;
        }
        return true;
    }

    @Test
    public void sectorsFillTheirAngularRanges() throws Exception {
        // Shares 10%, 20%, 30%, 40%: clockwise from 12 o'clock, 0-36, 36-108, 108-216, 216-360 degrees.
        BufferedImage img = ChartTestSupport.render(pie(new double[]{10, 20, 30, 40}));
        // The mid angles are halfway through each range, for example (36 + 108) / 2 = 72.
        double[] mid = {18, 72, 162, 288};
        int[] color = {RED, GREEN, BLUE, YELLOW};
        for (int i = 0; i < 4; ++i)
            assertEquals("sector " + i, color[i], rgb(img, px(mid[i], R / 2), py(mid[i], R / 2, 1)));
        // Outside the pie is background.
        assertEquals(WHITE, rgb(img, px(18, R + 10), py(18, R + 10, 1)));
    }

    @Test
    public void donutLeavesItsCentreEmpty() throws Exception {
        PieChart c = pie(new double[]{1, 1, 1, 1});
        // The inner radius is 50, so distance 40 falls in the hole and 75 in the ring.
        c.setDonutSize(CX, CY, R, 50);
        BufferedImage img = ChartTestSupport.render(c);
        assertEquals(WHITE, rgb(img, CX, CY));
        assertEquals(WHITE, rgb(img, px(45, 40), py(45, 40, 1)));
        // The ring itself is drawn: quarter sectors at 75% of the radius.
        assertEquals(RED, rgb(img, px(45, 75), py(45, 75, 1)));
        assertEquals(BLUE, rgb(img, px(225, 75), py(225, 75, 1)));
    }

    @Test
    public void threeDPieDrawsItsDepth() throws Exception {
        // Depth 20 at the 45 degree view: the top ellipse has a vertical radius of 70 and the side
        // wall hangs 20 pixels below its front edge. Sector edges are black.
        PieChart c = pie(new double[]{25, 25, 50});
        c.set3D(20);
        c.setLineColor(0x000000);
        c.setExplode(0, 20);
        BufferedImage img = ChartTestSupport.render(c);
        // A vertical radius of 70 over a horizontal radius of 100 gives the squash applied to y.
        double ratio = 70.0 / R;
        // Sector B (90-180 degrees) and sector C (180-360 degrees) face the viewer.
        int b = rgb(img, px(135, R), py(135, R, ratio) + 10);
        int cc = rgb(img, px(225, R), py(225, R, ratio) + 10);
        assertTrue(Integer.toHexString(b), shadeOf(b, GREEN));
        assertTrue(Integer.toHexString(cc), shadeOf(cc, BLUE));
        // Below the wall there is background again.
        assertEquals(WHITE, rgb(img, CX, CY + 70 + 30));
        // The top surface is still the sector colour.
        assertEquals(GREEN, rgb(img, px(135, R / 2), py(135, R / 2, ratio)));
        // Sector A (0-90 degrees), exploded by 14 right and 10 up, shows its side face at 90
        // degrees: from (214, 140) to (314, 140), 20 deep, filled in its colour within black edges.
        int face = rgb(img, 260, 145);
        assertTrue(Integer.toHexString(face), shadeOf(face, RED));
    }

    @Test
    public void threeDDonutShowsTheInnerWallAtTheBack() throws Exception {
        // Hole radius 50 (35 vertically): the far half of the inner wall hangs 20 pixels below the
        // back edge of the hole, in the colour (or shade) of the sector it belongs to.
        // Sectors 0-90, 90-180, 180-300 and 300-360 degrees.
        PieChart c = pie(new double[]{3, 3, 4, 2});
        c.setDonutSize(CX, CY, R, 50);
        c.set3D(20);
        BufferedImage img = ChartTestSupport.render(c);
        // The hole edge is 50 pixels out horizontally and 35 vertically. 10 pixels below that lies
        // inside the wall.
        int a = rgb(img, px(45, 50), py(45, 35, 1) + 10);
        int cc = rgb(img, px(285, 50), py(285, 35, 1) + 10);
        // 285 degrees falls in sector C (180-300) and 330 degrees in sector D (300-360).
        int d = rgb(img, px(330, 50), py(330, 35, 1) + 10);
        assertTrue(Integer.toHexString(a), shadeOf(a, RED));
        assertTrue(Integer.toHexString(cc), shadeOf(cc, BLUE));
        assertTrue(Integer.toHexString(d), shadeOf(d, YELLOW));
        // Below the wall the hole is empty.
        assertEquals(WHITE, rgb(img, CX, CY + 10));
    }

    @Test
    public void explodedSectorMovesOut() throws Exception {
        // Sector A (0-90 degrees) moves 20 pixels out along its mid angle of 45 degrees.
        PieChart c = pie(new double[]{25, 25, 50});
        c.setExplode(0, 20);
        BufferedImage img = ChartTestSupport.render(c);
        // The sector moved 20 pixels out, so R + 10 along 45 degrees is now inside it.
        assertEquals(RED, rgb(img, px(45, R + 10), py(45, R + 10, 1)));
        // The place it left next to the centre is background, the other sectors stay.
        assertEquals(WHITE, rgb(img, px(45, 8), py(45, 8, 1)));
        assertEquals(GREEN, rgb(img, px(135, R / 2), py(135, R / 2, 1)));
        // Sectors that are not exploded still end at R.
        assertEquals(WHITE, rgb(img, px(135, R + 10), py(135, R + 10, 1)));
    }

    @Test
    public void sideLabelsWithJoinLines() throws Exception {
        // Side layout: the label of sector A (mid angle 45 degrees) stands right of the pie, joined
        // to the sector by a magenta line.
        PieChart c = pie(new double[]{25, 25, 50});
        c.setLabelLayout(Chart.SideLayout);
        c.setJoinLine(MAGENTA);
        c.setLabelFormat("{label}");
        BufferedImage img = ChartTestSupport.render(c);
        int joinX = -1, joinY = -1;
        // Sector A's label sits right of the pie at 45 degrees, so only the band right of the rim
        // in the upper half is scanned. The break leaves only the inner loop, and the outer
        // condition stops the rest.
        for (int y = CY - R; (y < CY) && (joinX < 0); ++y)
            for (int x = CX + R + 2; x < CX + R + 20; ++x)
                if (rgb(img, x, y) == MAGENTA) {
                    joinX = x;
                    joinY = y;
                    break;
                }
        assertTrue("join line right of the pie", joinX > 0);
        // The label text (dark pixels) lies further right, near the height of the join line.
        boolean text = false;
        for (int y = joinY - 8; y <= joinY + 8; ++y)
            for (int x = joinX + 1; x < 400; ++x) {
                text |= ChartTestSupport.dark(rgb(img, x, y));
            }
        assertTrue("label text beside the pie", text);
        // The sector itself keeps its colour up to its edge.
        assertEquals(RED, rgb(img, px(45, R - 5), py(45, R - 5, 1)));
    }

    @Test
    public void imageMapHasOneAreaPerSector() throws Exception {
        PieChart c = pie(new double[]{25, 25, 50});
        // The label text is blank, and the map must still hold exactly three areas.
        c.setLabelFormat(" ");
        c.makeChart(Chart.PNG);
        String map = c.getHTMLImageMap("pie.html");
        // Group 1 holds the polygon corners and group 2 the sector index.
        Matcher m = Pattern.compile("<area shape=\"poly\" coords=\"([-0-9,]*)\" href=\"pie.html\\?sector=(\\d+)&")
            .matcher(map);
        // Sectors 0-90, 90-180 and 180-360 degrees clockwise from 12 o'clock.
        double[] from = {0, 90, 180}, to = {90, 180, 360};
        int n = 0;
        while (m.find()) {
            assertEquals(String.valueOf(n), m.group(2));
            // Every polygon has the pie centre as a corner and its other corners near the circle,
            // within its sector's angles (3 degrees of slack).
            String[] v = m.group(1).split(",");
            boolean centre = false;
            for (int i = 0; i + 1 < v.length; i += 2) {
                int dx = Integer.parseInt(v[i]) - CX, dy = Integer.parseInt(v[i + 1]) - CY;
                centre |= (dx == 0) && (dy == 0);
                // R + 6 leaves room for polygon corners placed just outside the curved rim.
                assertTrue(map, dx * dx + dy * dy <= (R + 6) * (R + 6));
                // atan2(dx, -dy) measures clockwise from 12 o'clock with y pointing down. Adding 3
                // and wrapping into 0-360 allows 3 degrees before the start: a corner at 358
                // degrees in sector 0 gives 1 and passes.
                double past = ((Math.toDegrees(Math.atan2(dx, -dy)) - from[n] + 3) % 360 + 360) % 360;
                // The end bound adds 6 degrees, which is 3 degrees of slack on each side of the
                // range.
                assertTrue(map, (dx == 0 && dy == 0) || past <= to[n] - from[n] + 6);
            }
            assertTrue(map, centre);
            ++n;
        }
        assertEquals(map, 3, n);
        // Counting every area tag catches areas the pattern does not match.
        assertEquals(map, 3, map.split("<area").length - 1);
    }
}
