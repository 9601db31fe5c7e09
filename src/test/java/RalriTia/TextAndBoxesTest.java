package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

// Text and boxes on a chart: a CDML title, rotated text, Arabic text, a legend, a table and a line.
public class TextAndBoxesTest
{
    private static final int RED = 0xcc0000, BLUE = 0x0000cc, GREEN = 0x00aa00;

    @Test
    public void cdmlTitleSetsFontColourAndBreaksTheLine() throws Exception
    {
        XYChart c = new XYChart(400, 300, 0xffffff);
        TextBox one = c.addTitle("<*font=Arial Bold,size=18,color=CC0000*>Red");
        c.makeChart();
        int oneLine = one.getHeight();

        c = new XYChart(400, 300, 0xffffff);
        TextBox t = c.addTitle("<*font=Arial Bold,size=18,color=CC0000*>Red<*br*><*color=0000CC*>Blue");
        BufferedImage img = ChartTestSupport.render(c);
        int top = t.getTopY(), mid = top + t.getHeight() / 2, bottom = top + t.getHeight();
        assertTrue(t.getHeight() + " vs one line " + oneLine, t.getHeight() > oneLine * 3 / 2);
        // The first line is red and the line after <*br*> blue, bold enough for solid pixels.
        assertTrue(ChartTestSupport.count(img, 0, top, 400, mid, RED) > 20);
        assertEquals(0, ChartTestSupport.count(img, 0, top, 400, mid, BLUE));
        assertTrue(ChartTestSupport.count(img, 0, mid, 400, bottom, BLUE) > 20);
        assertEquals(0, ChartTestSupport.count(img, 0, mid, 400, bottom, RED));
    }

    @Test
    public void textAtNinetyDegreesRunsUpward() throws Exception
    {
        XYChart c = new XYChart(400, 300, 0xffffff);
        TextBox t = c.addText(200, 150, "Rotated text", "Arial", 14, 0x000000, Chart.Center, 90, false);
        BufferedImage img = ChartTestSupport.render(c);
        assertTrue(t.getWidth() + "x" + t.getHeight(), t.getHeight() > 3 * t.getWidth());
        // The dark pixels of the text span far more rows than columns.
        int minX = 400, maxX = 0, minY = 300, maxY = 0;
        for (int y = 2; y < 298; ++y)
            for (int x = 2; x < 398; ++x)
                if (ChartTestSupport.dark(ChartTestSupport.rgb(img, x, y))) {
                    minX = Math.min(minX, x); maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y); maxY = Math.max(maxY, y);
                }
        assertTrue((maxX - minX) + "x" + (maxY - minY), maxY - minY > 3 * (maxX - minX));
        // Centred on (200, 150).
        assertEquals(150, (minY + maxY) / 2, 3);
        assertEquals(200, (minX + maxX) / 2, 3);
    }

    @Test
    public void arabicLettersAreShapedIntoLigatures() throws Exception
    {
        // Lam and alef join into one ligature, with no gap left beside it; a zero width
        // non-joiner keeps the same letters apart.
        XYChart c = new XYChart(400, 300, 0xffffff);
        TextBox joined = c.addText(10, 10, "\u0644\u0627\u0644\u0627", "Arial", 20, RED);
        TextBox apart = c.addText(10, 100, "\u0644\u200c\u0627\u0644\u200c\u0627", "Arial", 20, RED);
        BufferedImage img = ChartTestSupport.render(c);
        assertTrue(joined.getWidth() + " vs " + apart.getWidth(), joined.getWidth() < apart.getWidth() * 3 / 4);
        assertTrue(ChartTestSupport.count(img, 0, 0, 400, 90, RED) > 20);
    }

    @Test
    public void rightToLeftTextKeepsArabicNumbersAndTheirSeparatorsInOrder() throws Exception
    {
        DrawArea d = new DrawArea();
        d.setSize(200, 100, 0xffffff);
        // A comma between two Arabic-Indic digits joins them into one number; a colon between a
        // digit and a Latin letter stays neutral. The text is given in logical order, shown in visual.
        String joined = d.renderText("\u05d0 \u0661,\u0662", "Arial", 0, 20, 20, 0, false, 0, 0).toString();
        assertTrue(joined, joined.contains("\"\u0661,\u0662 \u05d0\""));
        String apart = d.renderText("\u05d0 \u0661:a", "Arial", 0, 20, 20, 0, false, 0, 0).toString();
        assertTrue(apart, apart.contains("\"a:\u0661 \u05d0\""));
    }

    @Test
    public void reorderedHebrewLettersKeepTheirBackgroundAndAreWrittenApartInSvg() throws Exception
    {
        // The first letter in logical order is drawn rightmost, and its background goes with it.
        XYChart c = new XYChart(400, 100, 0xffffff);
        TextBox t = c.addText(20, 20, "<*bgcolor=FF0000*>\u05d0<*bgcolor=FF000000*>\u05d1\u05d2\u05d3\u05d4", "Arial", 30, 0x000000);
        BufferedImage img = ChartTestSupport.render(c);
        int mid = t.getLeftX() + t.getWidth() / 2;
        assertTrue(ChartTestSupport.count(img, mid, 0, 400, 100, 0xff0000) > 20);
        assertEquals(0, ChartTestSupport.count(img, 0, 0, mid, 100, 0xff0000));
        // An SVG viewer would reverse a run of them in one text element once more.
        XYChart v = new XYChart(400, 100, 0xffffff);
        v.enableVectorOutput();
        v.addText(20, 20, "\u05d0\u05d1\u05d2", "Arial", 30, 0x000000);
        String svg = new String(v.makeChart(Chart.SVG), "UTF-8");
        assertTrue(svg, !svg.contains("\u05d2\u05d1") && !svg.contains("\u05d1\u05d0"));
    }

    @Test
    public void legendShowsAKeyOfEachLayerColour() throws Exception
    {
        XYChart c = ChartTestSupport.chart();
        c.addBarLayer(new double[] {10, 20}, BLUE, "Sales");
        c.addLineLayer(new double[] {15, 5}, GREEN, "Cost");
        LegendBox legend = c.addLegend(60, 35);
        legend.setBackground(0xffffff, 0x000000);
        BufferedImage img = ChartTestSupport.render(c);
        String map = legend.getHTMLImageMap("legend.html");
        Matcher m = Pattern.compile("coords=\"(\\d+),(\\d+),(\\d+),(\\d+)\"[^>]*dataSetName=(\\w+)").matcher(map);
        List<String> names = new ArrayList<String>();
        while (m.find()) {
            int colour = m.group(5).equals("Sales") ? BLUE : GREEN;
            assertTrue(map, ChartTestSupport.count(img, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                Integer.parseInt(m.group(3)) + 1, Integer.parseInt(m.group(4)) + 1, colour) > 4);
            names.add(m.group(5));
        }
        Collections.sort(names);
        assertEquals(map, Arrays.asList("Cost", "Sales"), names);
    }

    @Test
    public void legendKeyIsAsWideAsTheFontWidthAndAsTallAsTheFontHeight() throws Exception
    {
        XYChart c = ChartTestSupport.chart();
        c.addBarLayer(new double[] {10, 20}, BLUE, "Sales");
        LegendBox legend = c.addLegend(60, 35);
        legend.setBackground(0xffffff, 0x000000);
        legend.setFontSize(8, 20);
        BufferedImage img = ChartTestSupport.render(c);
        // The key is the only blue inside the legend box.
        int left = 400, right = 0, top = 300, bottom = 0;
        for (int y = legend.getTopY(); y < legend.getTopY() + legend.getHeight(); ++y)
            for (int x = legend.getLeftX(); x < legend.getLeftX() + legend.getWidth(); ++x)
                if (ChartTestSupport.rgb(img, x, y) == BLUE) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
        assertTrue("key width " + (right - left + 1), right - left + 1 >= 16);
        assertTrue("key height " + (bottom - top + 1), bottom - top + 1 <= 8);
    }

    @Test
    public void tableCellsAreLaidOutInRowsAndColumns() throws Exception
    {
        XYChart c = new XYChart(400, 300, 0xffffff);
        CDMLTable table = c.addTable(20, 20, Chart.TopLeft, 2, 2);
        table.setText(0, 0, "Name");
        table.setText(1, 0, "Value");
        table.setText(0, 1, "Apples");
        table.setText(1, 1, "12");
        table.getCell(1, 1).setBackground(0xffcc00);
        BufferedImage img = ChartTestSupport.render(c);
        // The table is as wide as its two columns and as high as its two rows.
        assertEquals(table.getColWidth(0) + table.getColWidth(1), table.getWidth(), 2);
        assertEquals(table.getRowHeight(0) + table.getRowHeight(1), table.getHeight(), 2);
        // The wider "Apples" makes column 0 wider than column 1 ("Value").
        assertTrue(table.getColWidth(0) > table.getColWidth(1));
        // Cell (1, 1) is in column 1 and row 1, at the bottom right of the table.
        int x = 20 + table.getColWidth(0) + 3, y = 20 + table.getRowHeight(0) + 2;
        assertTrue(ChartTestSupport.count(img, x, y, 20 + table.getWidth() - 1, 20 + table.getHeight() - 1, 0xffcc00) > 10);
        assertEquals(0, ChartTestSupport.count(img, 20, 20, 20 + table.getColWidth(0), 20 + table.getHeight(), 0xffcc00));
    }

    @Test
    public void lineIsDrawnBetweenItsEnds() throws Exception
    {
        XYChart c = new XYChart(400, 300, 0xffffff);
        c.addLine(20, 280, 380, 100, RED, 3);
        BufferedImage img = ChartTestSupport.render(c);
        // The line rises 1 pixel for every 2 to the right.
        for (int x = 30; x <= 370; x += 20)
            assertTrue("at x " + x, ChartTestSupport.near(img, x, 280 - (x - 20) / 2, 1, RED));
        assertEquals(0xffffff, ChartTestSupport.rgb(img, 200, 150));
    }
}
