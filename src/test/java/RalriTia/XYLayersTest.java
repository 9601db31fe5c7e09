package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import org.junit.Test;

// Each XY layer type draws its data: the layer's colour is found where the data must be.
public class XYLayersTest
{
    private static final int RED = 0xcc0000, GREEN = 0x00aa00, BLUE = 0x0000cc;

    private static XYChart chart()
    {
        XYChart c = ChartTestSupport.chart();
        c.yAxis().setLinearScale(0, 100, 20);
        return c;
    }

    private static void assertNear(BufferedImage img, int x, int y, int colour)
    {
        assertTrue(String.format("no %06x near (%d, %d), there %06x", colour, x, y, ChartTestSupport.rgb(img, x, y)),
            ChartTestSupport.near(img, x, y, 2, colour));
    }

    @Test
    public void lineLayerPassesThroughItsPoints() throws Exception
    {
        XYChart c = chart();
        double[] data = {20, 80, 40, 60};
        c.addLineLayer(data, RED).setLineWidth(3);
        BufferedImage img = ChartTestSupport.render(c);
        for (int i = 0; i < data.length; ++i)
            assertNear(img, c.getXCoor(i), c.getYCoor(data[i]), RED);
        // Half way between points 0 and 1 the line is at 50.
        assertNear(img, (c.getXCoor(0) + c.getXCoor(1)) / 2, c.getYCoor(50), RED);
    }

    @Test
    public void stackedAreaLayerStacksItsDataSets() throws Exception
    {
        XYChart c = chart();
        AreaLayer layer = c.addAreaLayer(Chart.Stack);
        layer.addDataSet(new double[] {30, 30, 30}, RED);
        layer.addDataSet(new double[] {40, 40, 40}, BLUE);
        BufferedImage img = ChartTestSupport.render(c);
        int x = c.getXCoor(1);
        assertEquals(RED, ChartTestSupport.rgb(img, x, c.getYCoor(15)));
        // The second set lies on top of the first: from 30 to 70.
        assertEquals(BLUE, ChartTestSupport.rgb(img, x, c.getYCoor(50)));
        assertEquals(0xffffff, ChartTestSupport.rgb(img, x, c.getYCoor(85)));
    }

    @Test
    public void automaticThreeDDepthKeepsTheGapToTheNextLayer() throws Exception
    {
        // The automatic depth of a 300 x 220 plot is 220 / 40 = 5 pixels.
        byte[][] png = new byte[2][];
        for (int k = 0; k < 2; ++k) {
            XYChart c = chart();
            int depth = (k == 0) ? -1 : 5;
            c.addBarLayer(new double[] {30, 50, 20}, RED).set3D(depth, 8);
            c.addLineLayer(new double[] {40, 10, 60}, BLUE).set3D(depth, 8);
            png[k] = c.makeChart(Chart.PNG);
        }
        assertTrue(Arrays.equals(png[0], png[1]));
    }

    @Test
    public void scatterLayerDrawsASymbolAtEachPoint() throws Exception
    {
        XYChart c = chart();
        c.xAxis().setLinearScale(0, 10, 2);
        double[] x = {2, 5, 8}, y = {30, 70, 50};
        c.addScatterLayer(x, y, "Points", Chart.SquareSymbol, 11, GREEN, GREEN);
        BufferedImage img = ChartTestSupport.render(c);
        for (int i = 0; i < x.length; ++i)
            assertEquals(GREEN, ChartTestSupport.rgb(img, c.getXCoor(x[i]), c.getYCoor(y[i])));
        assertEquals(0xffffff, ChartTestSupport.rgb(img, c.getXCoor(5), c.getYCoor(30)));
    }

    @Test
    public void dataSymbolCanBeChangedAfterACustomPolygon() throws Exception
    {
        XYChart c = chart();
        c.xAxis().setLinearScale(0, 10, 2);
        ScatterLayer layer = c.addScatterLayer(new double[] {5}, new double[] {50}, "P", Chart.SquareSymbol, 21, GREEN, GREEN);
        // An upward triangle first, then back to a square: the square must be drawn.
        layer.getDataSet(0).setDataSymbol(new int[] {0, 0, 1000, 0, 500, 1000}, 21, GREEN, GREEN);
        layer.getDataSet(0).setDataSymbol(Chart.SquareSymbol, 21, GREEN, GREEN);
        BufferedImage img = ChartTestSupport.render(c);
        // The top corners of a 21 pixel square lie outside the triangle.
        assertEquals(GREEN, ChartTestSupport.rgb(img, c.getXCoor(5) - 8, c.getYCoor(50) - 8));
        assertEquals(GREEN, ChartTestSupport.rgb(img, c.getXCoor(5) + 8, c.getYCoor(50) - 8));
    }

    @Test
    public void splineLayerPassesThroughItsPoints() throws Exception
    {
        XYChart c = chart();
        double[] data = {20, 80, 40, 60};
        c.addSplineLayer(data, BLUE).setLineWidth(3);
        BufferedImage img = ChartTestSupport.render(c);
        for (int i = 0; i < data.length; ++i)
            assertNear(img, c.getXCoor(i), c.getYCoor(data[i]), BLUE);
        // Between points 1 and 2 it bends off the chord (60): with the tangents (40 - 20) / 2 = 10
        // and (60 - 80) / 2 = -10 the Hermite curve's middle is 80 / 2 + 40 / 2 + 10 / 8 + 10 / 8 = 62.5.
        int mid = (c.getXCoor(1) + c.getXCoor(2)) / 2, top = 300, bottom = 0;
        for (int y = 0; y < 300; ++y)
            if (ChartTestSupport.rgb(img, mid, y) == BLUE) {
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
            }
        assertEquals(250 - 2.2 * 62.5, (top + bottom) / 2.0, 1);
    }

    @Test
    public void stepLineLayerHoldsEachValueUntilTheNextPoint() throws Exception
    {
        XYChart c = chart();
        double[] data = {20, 80, 40};
        c.addStepLineLayer(data, RED).setLineWidth(3);
        BufferedImage img = ChartTestSupport.render(c);
        // Half way between two points the step is still at the first point's value.
        assertNear(img, (c.getXCoor(0) + c.getXCoor(1)) / 2, c.getYCoor(20), RED);
        assertNear(img, (c.getXCoor(1) + c.getXCoor(2)) / 2, c.getYCoor(80), RED);
        assertEquals(0xffffff, ChartTestSupport.rgb(img, (c.getXCoor(0) + c.getXCoor(1)) / 2, c.getYCoor(50)));
    }

    @Test
    public void trendLayerFitsALineWithAConfidenceBand() throws Exception
    {
        XYChart c = chart();
        c.xAxis().setLinearScale(0, 10, 2);
        // Five points scattered about a line; mean x = 5, mean y = 50.
        double[] x = {1, 3, 5, 7, 9};
        double[] y = {28, 24, 50, 76, 72};
        TrendLayer t = c.addTrendLayer(x, y, RED);
        t.setLineWidth(3);
        t.addConfidenceBand(0.95, 0xaaccff);
        BufferedImage img = ChartTestSupport.render(c);
        // Sxx = 16+4+0+4+16 = 40, Sxy = (-4)(-22)+(-2)(-26)+0+2*26+4*22 = 280: slope 7, intercept 15.
        assertEquals(7, t.getSlope(), 1e-9);
        assertEquals(15, t.getIntercept(), 1e-9);
        assertNear(img, c.getXCoor(2), c.getYCoor(29), RED);
        assertNear(img, c.getXCoor(8), c.getYCoor(71), RED);
        // Residuals 6, -12, 0, 12, -6: s = sqrt(360 / 3) = 10.95; at x = 5 the band is
        // t(0.975, 3) * s / sqrt(5) = 3.182 * 4.90 = 15.6 wide on each side, so 10 above the line is in it.
        assertEquals(0xaaccff, ChartTestSupport.rgb(img, c.getXCoor(5), c.getYCoor(60)));
        assertEquals(0xffffff, ChartTestSupport.rgb(img, c.getXCoor(5), c.getYCoor(75)));
    }

    @Test
    public void interLineLayerFillsBetweenTwoLines() throws Exception
    {
        XYChart c = chart();
        // The second line rises above the first one after point 1: there the second colour fills.
        LineLayer first = c.addLineLayer(new double[] {80, 80, 80}, RED);
        LineLayer second = c.addLineLayer(new double[] {20, 40, 100}, BLUE);
        c.addInterLineLayer(first.getLine(), second.getLine(), GREEN, 0xffcc00);
        BufferedImage img = ChartTestSupport.render(c);
        assertEquals(GREEN, ChartTestSupport.rgb(img, c.getXCoor(1), c.getYCoor(60)));
        assertEquals(0xffffff, ChartTestSupport.rgb(img, c.getXCoor(1), c.getYCoor(90)));
        assertEquals(0xffffff, ChartTestSupport.rgb(img, c.getXCoor(1), c.getYCoor(30)));
        assertEquals(0xffcc00, ChartTestSupport.rgb(img, c.getXCoor(2) - 5, c.getYCoor(90)));
    }

    @Test
    public void hlocLayerDrawsTheHighLowBar() throws Exception
    {
        XYChart c = chart();
        c.addHLOCLayer(new double[] {90, 80}, new double[] {10, 30}, new double[] {20, 40},
            new double[] {70, 60}, RED).setLineWidth(3);
        BufferedImage img = ChartTestSupport.render(c);
        for (int i = 0; i < 2; ++i)
            assertNear(img, c.getXCoor(i), c.getYCoor(50), RED);
        assertNear(img, c.getXCoor(0), c.getYCoor(88), RED);
        assertEquals(0xffffff, ChartTestSupport.rgb(img, c.getXCoor(0), c.getYCoor(95)));
    }

    @Test
    public void candleStickLayerFillsRisingAndFallingBodies() throws Exception
    {
        XYChart c = chart();
        // Candle 0 rises from 30 to 70, candle 1 falls from 70 to 30.
        c.addCandleStickLayer(new double[] {90, 90}, new double[] {10, 10}, new double[] {30, 70},
            new double[] {70, 30}, GREEN, RED);
        BufferedImage img = ChartTestSupport.render(c);
        assertEquals(GREEN, ChartTestSupport.rgb(img, c.getXCoor(0) + 5, c.getYCoor(50)));
        assertEquals(RED, ChartTestSupport.rgb(img, c.getXCoor(1) + 5, c.getYCoor(50)));
        // Outside the body, beside the wick, is background.
        assertEquals(0xffffff, ChartTestSupport.rgb(img, c.getXCoor(0) + 5, c.getYCoor(85)));
    }

    @Test
    public void boxWhiskerLayerFillsTheBox() throws Exception
    {
        XYChart c = chart();
        c.addBoxWhiskerLayer(new double[] {70, 70}, new double[] {30, 30}, new double[] {95, 95},
            new double[] {5, 5}, new double[] {50, 50}, BLUE, RED, 0x000000);
        BufferedImage img = ChartTestSupport.render(c);
        int x = c.getXCoor(0);
        assertEquals(BLUE, ChartTestSupport.rgb(img, x + 5, c.getYCoor(60)));
        assertEquals(BLUE, ChartTestSupport.rgb(img, x + 5, c.getYCoor(40)));
        assertNear(img, x, c.getYCoor(50), RED);
        // Whisker tops at 95 and 5; above them is background.
        assertEquals(0xffffff, ChartTestSupport.rgb(img, x, c.getYCoor(98)));
    }

    @Test
    public void vectorLayerDrawsArrowsAtItsPoints() throws Exception
    {
        XYChart c = chart();
        c.xAxis().setLinearScale(0, 10, 2);
        c.addVectorLayer(new double[] {3, 7}, new double[] {50, 50}, new double[] {40, 40},
            new double[] {0, 90}, Chart.PixelScale, RED);
        BufferedImage img = ChartTestSupport.render(c);
        // 40 pixels from each point: direction 0 points up (12 o'clock), 90 to the right.
        int x3 = c.getXCoor(3), x7 = c.getXCoor(7), y = c.getYCoor(50);
        for (int d = 0; d <= 30; d += 10) {
            assertNear(img, x3, y - d, RED);
            assertNear(img, x7 + d, y, RED);
        }
        // Nothing before the start or past the tip.
        assertFalse(ChartTestSupport.near(img, x3, y + 6, 2, RED) || ChartTestSupport.near(img, x3, y - 46, 2, RED));
        assertFalse(ChartTestSupport.near(img, x7 - 6, y, 2, RED) || ChartTestSupport.near(img, x7 + 46, y, 2, RED));
    }

    @Test
    public void negativeMaximumOfAColourAxisFallsInTheTopBand() throws Exception
    {
        XYChart c = chart();
        c.xAxis().setLinearScale(0, 10, 2);
        double[] x = {0, 5, 10, 0, 5, 10, 0, 5, 10};
        double[] y = {0, 0, 0, 50, 50, 50, 100, 100, 100};
        double[] z = {-10, -6, -2, -10, -6, -2, -10, -6, -2};
        ColorAxis axis = c.addContourLayer(x, y, z).setColorAxis(360, 30, Chart.TopLeft, 220, Chart.Right);
        axis.setLinearScale(-10, -2, 2);
        axis.setColorGradient(false, new int[] {BLUE, RED}, GREEN, 0xffff00);
        ChartTestSupport.render(c);
        // -2 is the top of the scale, not above it: it takes the top band's colour, not the overflow colour.
        assertEquals(axis.getColor(-2.5), axis.getColor(-2));
    }

    @Test
    public void contourLayerColoursByZThroughItsColourAxis() throws Exception
    {
        XYChart c = chart();
        c.xAxis().setLinearScale(0, 10, 2);
        // z = x on a 3 x 3 grid over x 0..10, y 0..100.
        double[] x = {0, 5, 10, 0, 5, 10, 0, 5, 10};
        double[] y = {0, 0, 0, 50, 50, 50, 100, 100, 100};
        double[] z = {0, 5, 10, 0, 5, 10, 0, 5, 10};
        ContourLayer layer = c.addContourLayer(x, y, z);
        ColorAxis axis = layer.setColorAxis(360, 30, Chart.TopLeft, 220, Chart.Right);
        axis.setColorGradient(false, new int[] {BLUE, RED});
        BufferedImage img = ChartTestSupport.render(c);
        int low = ChartTestSupport.rgb(img, c.getXCoor(0.5), c.getYCoor(50));
        int high = ChartTestSupport.rgb(img, c.getXCoor(9.5), c.getYCoor(50));
        assertNotEquals(low, high);
        // The low end is blue-ish and the high end red-ish, as the gradient runs blue to red.
        assertTrue(String.format("%06x", low), (low & 0xff) > (low >> 16));
        assertTrue(String.format("%06x", high), (high >> 16) > (high & 0xff));
        // The colour axis is drawn from (360, 30) down to y = 250: blue at its low end, red at its top.
        int axisLow = ChartTestSupport.rgb(img, 365, 245), axisHigh = ChartTestSupport.rgb(img, 365, 35);
        assertTrue(String.format("%06x", axisLow), (axisLow & 0xff) > (axisLow >> 16));
        assertTrue(String.format("%06x", axisHigh), (axisHigh >> 16) > (axisHigh & 0xff));
    }

    @Test
    public void colourAxisBoxMarginsFollowTheLabelFontHeightAndWidth() throws Exception
    {
        XYChart c = chart();
        double[] x = {0, 5, 10, 0, 5, 10, 0, 5, 10};
        double[] y = {0, 0, 0, 50, 50, 50, 100, 100, 100};
        double[] z = {0, 5, 10, 0, 5, 10, 0, 5, 10};
        ColorAxis axis = c.addContourLayer(x, y, z).setColorAxis(360, 30, Chart.TopLeft, 220, Chart.Right);
        axis.setBoundingBox(0xeeeeee, 0x000000);
        axis.setLabelStyle().setFontSize(8, 30);
        BufferedImage img = ChartTestSupport.render(c);
        // The axis ends at y = 250; the bottom margin is the 8 pixel font height, not the 30 pixel width.
        assertTrue(ChartTestSupport.count(img, 360, 260, 400, 270, 0xeeeeee) > 0);
        assertEquals(0, ChartTestSupport.count(img, 360, 285, 400, 300, 0xeeeeee));
    }

    @Test
    public void contourLayerOverATriangularHullRisesToItsInnerPoint() throws Exception
    {
        // The triangles are filled in hash order, so the chart is drawn several times.
        for (int k = 0; k < 8; ++k) {
            XYChart c = chart();
            c.xAxis().setLinearScale(0, 10, 2);
            // Three hull corners at z 0 and one inner point at z 10: the three inner triangles rise to it.
            ContourLayer layer = c.addContourLayer(new double[] {0, 10, 5, 5}, new double[] {0, 0, 100, 40},
                new double[] {0, 0, 0, 10});
            layer.setSmoothInterpolation(false);
            ColorAxis axis = layer.setColorAxis(360, 30, Chart.TopLeft, 220, Chart.Right);
            axis.setLinearScale(0, 10, 2);
            axis.setColorGradient(false, new int[] {BLUE, RED});
            BufferedImage img = ChartTestSupport.render(c);
            // Next to the inner point, in each of the three triangles, z is near 10 (red-ish).
            for (double[] p : new double[][] {{5, 34}, {4.4, 44}, {5.6, 44}}) {
                int px = ChartTestSupport.rgb(img, c.getXCoor(p[0]), c.getYCoor(p[1]));
                assertTrue(String.format("%06x at (%s, %s)", px, p[0], p[1]), (px >> 16) > (px & 0xff));
            }
        }
    }
}
