/*
 * Builds the 400 x 300 chart from ChartTestSupport, whose plot area runs from x 50 to 350 and from
 * y 30 down to 250, and checks where the axes put their values. Label positions are read back from
 * the axis image map, and marks and zones from the rendered pixels. Expected positions are worked
 * from the plot size: 300 pixels across and 220 pixels up.
 */
package RalriTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

// Linear, log and date axes label their ticks; marks and zones are drawn at their values.
public class AxesTest
{
    // The tick labels of an axis in its image map, in map order, each with the centre of its box.
    private static Map<String, Double> labels(Axis axis, boolean vertical)
    {
        String map = axis.getHTMLImageMap("axis.html");
        // Groups 1 to 4 are the box corners and group 5 the label text up to the next quote or
        // ampersand; [^>]* keeps each match inside one area tag.
        Matcher m = Pattern.compile("coords=\"(\\d+),(\\d+),(\\d+),(\\d+)\"[^>]*label=([^\"&]*)").matcher(map);
        Map<String, Double> labels = new LinkedHashMap<String, Double>();
        while (m.find()) {
            // A vertical axis uses the box's y coordinates (groups 2 and 4), a horizontal one its
            // x coordinates; corners at y 245 and 255 give a centre of 250.
            int a = Integer.parseInt(m.group(vertical ? 2 : 1)), b = Integer.parseInt(m.group(vertical ? 4 : 3));
            // put returns the earlier entry for a repeated label, so this fails if any label is
            // mapped twice, and prints the whole map.
            assertNull(map, labels.put(m.group(5), (a + b) / 2.0));
        }
        // LinkedHashMap keeps the map order, which the date test compares.
        return labels;
    }

    @Test
    public void linearAxisLabelsItsTicksAtTheirValues()
    {
        XYChart c = ChartTestSupport.chart();
        c.addLineLayer(new double[] {10, 90});
        c.yAxis().setLinearScale(0, 100, 25);
        c.makeChart();
        Map<String, Double> got = labels(c.yAxis(), true);
        // Compared as sets, so the label order in the map does not matter here.
        assertEquals(new HashSet<String>(Arrays.asList("0", "25", "50", "75", "100")), got.keySet());
        // 220 pixels for 0..100: value v is 2.2 v pixels up from y = 250.
        for (Map.Entry<String, Double> e : got.entrySet())
            assertEquals(got.toString(), 250 - 2.2 * Double.parseDouble(e.getKey()), e.getValue(), 1);
    }

    @Test
    public void logAxisLabelsPowersOfTenEvenlySpaced()
    {
        XYChart c = ChartTestSupport.chart();
        c.addLineLayer(new double[] {2, 500});
        c.yAxis().setLogScale(1, 1000);
        c.makeChart();
        Map<String, Double> got = labels(c.yAxis(), true);
        // Three decades in 220 pixels: 73.3 pixels a decade up from y = 250.
        for (int k = 0; k <= 3; ++k) {
            String label = String.valueOf((int)Math.pow(10, k));
            assertTrue(got.toString(), got.containsKey(label));
            assertEquals(got.toString(), 250 - 220 * k / 3.0, got.get(label), 1);
            // Checks the chart's own mapping as well; for k = 1, 250 - 73.33 = 176.67, which
            // rounds to 177.
            assertEquals(Math.round(250 - 220 * k / 3.0), c.getYCoor(Math.pow(10, k)));
        }
    }

    @Test
    public void axisSyncedToALogAxisGetsLogTicks()
    {
        // Runs once with a fixed tick step of 10 and once with an automatic log scale; both must
        // give the same synced ticks.
        for (boolean fixedTicks : new boolean[] {false, true}) {
            XYChart c = ChartTestSupport.chart();
            c.addLineLayer(new double[] {1, 50, 1000});
            if (fixedTicks)
                c.yAxis().setLogScale(1, 1000, 10);
            else
                c.yAxis().setLogScale();
            c.yAxis2().syncAxis(c.yAxis());
            // Without rounding the synced axis works out its own ticks over the log axis' range.
            c.yAxis2().setRounding(false, false);
            // layout is enough to fix the ticks, so no image is made.
            c.layout();
            // Three ticks a decade, at 1, 2 and 5 times each power of ten, up to 1000.
            assertArrayEquals(new double[] {1, 2, 5, 10, 20, 50, 100, 200, 500, 1000}, c.yAxis2().getTicks(), 1e-9);
        }
    }

    @Test
    public void dateAxisLabelsWeeksInTheGivenFormat()
    {
        XYChart c = ChartTestSupport.chart();
        // Four weeks apart: 4 January to 1 February 2010 is 28 days.
        double start = Chart.chartTime(2010, 1, 4), end = Chart.chartTime(2010, 2, 1);
        c.addLineLayer(new double[] {10, 20}).setXData(start, end);
        // A tick step of 7 * 86400 seconds is one week, so both ends and three weeks between are
        // labelled.
        c.xAxis().setDateScale(start, end, 7 * 86400);
        c.xAxis().setLabelFormat("{value|mm/dd}");
        c.makeChart();
        Map<String, Double> got = labels(c.xAxis(), false);
        assertEquals(Arrays.asList("01/04", "01/11", "01/18", "01/25", "02/01"), new ArrayList<String>(got.keySet()));
        // Four weeks over 300 pixels: a label every 75 pixels from x = 50.
        int i = 0;
        // The centres should be 50, 125, 200, 275 and 350.
        for (double centre : got.values())
            assertEquals(got.toString(), 50 + 75 * i++, centre, 1);
    }

    @Test
    public void markDrawsALineAcrossThePlotAndZoneFillsItsBand() throws Exception
    {
        XYChart c = ChartTestSupport.chart();
        c.addLineLayer(new double[] {10, 20}, 0x0000cc);
        c.yAxis().setLinearScale(0, 100, 20);
        // The data values 10 and 20 stay below the mark at 40 and the zone at 60 to 80, so the
        // line cannot cover the pixels checked below.
        c.yAxis().addMark(40, 0xcc0000, "Limit");
        c.yAxis().addZone(60, 80, 0xffcc99);
        BufferedImage img = ChartTestSupport.render(c);
        // Seven columns, x = 60 to 300, all inside the plot.
        for (int x = 60; x < 340; x += 40) {
            // A radius of 1 lets the mark line sit a pixel off the rounded value coordinate.
            assertTrue("mark at x " + x, ChartTestSupport.near(img, x, c.getYCoor(40), 1, 0xcc0000));
            // 70 is mid zone, y = 250 - 2.2 * 70 = 96; 90 lies above the zone, where the white
            // plot background shows.
            assertEquals(0xffcc99, ChartTestSupport.rgb(img, x, c.getYCoor(70)));
            assertEquals(0xffffff, ChartTestSupport.rgb(img, x, c.getYCoor(90)));
        }
    }
}
