package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

// Linear, log and date axes label their ticks; marks and zones are drawn at their values.
public class AxesTest
{
    // The tick labels of an axis in its image map, with the centre of each label's box.
    private static List<String> labels(Axis axis, List<Integer> centres, boolean vertical)
    {
        String map = axis.getHTMLImageMap("axis.html");
        Matcher m = Pattern.compile("coords=\"(\\d+),(\\d+),(\\d+),(\\d+)\"[^>]*label=([^\"&]*)").matcher(map);
        List<String> labels = new ArrayList<String>();
        while (m.find()) {
            labels.add(m.group(5));
            int a = Integer.parseInt(m.group(vertical ? 2 : 1)), b = Integer.parseInt(m.group(vertical ? 4 : 3));
            centres.add((a + b) / 2);
        }
        return labels;
    }

    private static void assertCentres(List<Integer> centres, int[] expected)
    {
        assertEquals(expected.length, centres.size());
        for (int i = 0; i < expected.length; ++i)
            assertTrue(centres + " at " + i, Math.abs(centres.get(i) - expected[i]) <= 1);
    }

    @Test
    public void linearAxisLabelsItsTicksAtTheirValues()
    {
        XYChart c = ChartTestSupport.chart();
        c.addLineLayer(new double[] {10, 90});
        c.yAxis().setLinearScale(0, 100, 25);
        c.makeChart();
        List<Integer> centres = new ArrayList<Integer>();
        List<String> got = labels(c.yAxis(), centres, true);
        java.util.Collections.sort(got, (a, b) -> Double.compare(Double.parseDouble(a), Double.parseDouble(b)));
        assertEquals(java.util.Arrays.asList("0", "25", "50", "75", "100"), got);
        // 220 pixels for 0..100: a tick every 55 pixels up from y = 250.
        java.util.Collections.sort(centres);
        assertCentres(centres, new int[] {30, 85, 140, 195, 250});
    }

    @Test
    public void logAxisLabelsPowersOfTenEvenlySpaced()
    {
        XYChart c = ChartTestSupport.chart();
        c.addLineLayer(new double[] {2, 500});
        c.yAxis().setLogScale(1, 1000);
        c.makeChart();
        List<Integer> centres = new ArrayList<Integer>();
        List<String> got = labels(c.yAxis(), centres, true);
        assertTrue(got.toString(), got.containsAll(java.util.Arrays.asList("1", "10", "100", "1000")));
        // Three decades in 220 pixels: 73.3 pixels a decade.
        assertEquals(250, c.getYCoor(1));
        assertEquals(Math.round(250 - 220 / 3.0), c.getYCoor(10));
        assertEquals(Math.round(250 - 440 / 3.0), c.getYCoor(100));
        assertEquals(30, c.getYCoor(1000));
    }

    @Test
    public void dateAxisLabelsWeeksInTheGivenFormat()
    {
        XYChart c = ChartTestSupport.chart();
        double start = Chart.chartTime(2010, 1, 4), end = Chart.chartTime(2010, 2, 1);
        c.addLineLayer(new double[] {10, 20}).setXData(start, end);
        c.xAxis().setDateScale(start, end, 7 * 86400);
        c.xAxis().setLabelFormat("{value|mm/dd}");
        c.makeChart();
        List<Integer> centres = new ArrayList<Integer>();
        List<String> got = labels(c.xAxis(), centres, false);
        assertEquals(java.util.Arrays.asList("01/04", "01/11", "01/18", "01/25", "02/01"), got);
        // Four weeks over 300 pixels: a label every 75 pixels from x = 50.
        assertCentres(centres, new int[] {50, 125, 200, 275, 350});
    }

    @Test
    public void markDrawsALineAcrossThePlotAndZoneFillsItsBand() throws Exception
    {
        XYChart c = ChartTestSupport.chart();
        c.addLineLayer(new double[] {10, 20}, 0x0000cc);
        c.yAxis().setLinearScale(0, 100, 20);
        c.yAxis().addMark(40, 0xcc0000, "Limit");
        c.yAxis().addZone(60, 80, 0xffcc99);
        BufferedImage img = ChartTestSupport.render(c, "markzone");
        for (int x = 60; x < 340; x += 40) {
            assertTrue("mark at x " + x, ChartTestSupport.near(img, x, c.getYCoor(40), 1, 0xcc0000));
            assertEquals(0xffcc99, ChartTestSupport.rgb(img, x, c.getYCoor(70)));
            assertEquals(0xffffff, ChartTestSupport.rgb(img, x, c.getYCoor(90)));
        }
    }
}
