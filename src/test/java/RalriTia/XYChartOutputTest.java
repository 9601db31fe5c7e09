package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

// The XY chart's outputs: image file, in-memory formats, HTML image map, and their error paths.
public class XYChartOutputTest
{
    private static final int BAR = 0x3366cc;
    private static final double[] DATA = {10, 20, 30};

    // Three bars on a y scale fixed at 0..40 in the plot area (50, 30) - (350, 250).
    private static XYChart barChart()
    {
        XYChart c = ChartTestSupport.chart();
        c.yAxis().setLinearScale(0, 40, 10);
        c.addBarLayer(DATA, BAR, "Sales");
        c.xAxis().setLabels(new String[] {"A", "B", "C"});
        return c;
    }

    @Test
    public void barChartFileHasBarColourWhereTheDataIs() throws Exception
    {
        XYChart c = barChart();
        File f = new File(System.getProperty("java.io.tmpdir"), "ralritia-bars.png");
        assertTrue(c.makeChart(f.getPath()));
        BufferedImage img = ImageIO.read(f);
        assertEquals(400, img.getWidth());
        assertEquals(300, img.getHeight());
        for (int i = 0; i < DATA.length; ++i) {
            // Three label slots of 100 pixels: the bar centres are at 100, 200 and 300.
            assertEquals(100 + 100 * i, c.getXCoor(i));
            // 220 pixels for 0..40: value v is at 250 - 5.5 v.
            assertEquals(Math.round(250 - 5.5 * DATA[i]), c.getYCoor(DATA[i]));
            // Inside the bar: a little below its top, half way down, and just above the axis.
            int x = c.getXCoor(i);
            assertEquals(BAR, ChartTestSupport.rgb(img, x, c.getYCoor(DATA[i]) + 3));
            assertEquals(BAR, ChartTestSupport.rgb(img, x, c.getYCoor(DATA[i] / 2)));
            assertEquals(BAR, ChartTestSupport.rgb(img, x, c.getYCoor(0) - 3));
            // Above the bar is the plot area's white.
            assertEquals(0xffffff, ChartTestSupport.rgb(img, x, c.getYCoor(DATA[i]) - 5));
        }
    }

    @Test
    public void rasterFormatsReadBackWithTheChartSize() throws Exception
    {
        int[] formats = {Chart.PNG, Chart.GIF, Chart.JPG, Chart.BMP, Chart.WMP};
        String[] readers = {"png", "gif", "jpeg", "bmp", "wbmp"};
        for (int i = 0; i < formats.length; ++i) {
            byte[] bytes = barChart().makeChart(formats[i]);
            javax.imageio.ImageReader r = ImageIO.getImageReadersByFormatName(readers[i]).next();
            r.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(bytes)));
            BufferedImage img = r.read(0);
            assertEquals(readers[i], 400, img.getWidth());
            assertEquals(readers[i], 300, img.getHeight());
        }
    }

    @Test
    public void svgAndSvgzAreXmlWithTheChartSizeHoldingTheRasterImage() throws Exception
    {
        XYChart c = barChart();
        for (Document d : svgAndSvgz(c)) {
            assertEquals("svg", d.getDocumentElement().getLocalName());
            // Without vector output the document holds the chart's PNG image.
            String href = ((Element)d.getElementsByTagNameNS("*", "image").item(0))
                .getAttributeNS("http://www.w3.org/1999/xlink", "href");
            assertTrue(href, href.startsWith("data:image/png;base64,"));
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(
                java.util.Base64.getDecoder().decode(href.substring(href.indexOf(',') + 1))));
            assertEquals(BAR, ChartTestSupport.rgb(img, c.getXCoor(1), c.getYCoor(10)));
        }
    }

    @Test
    public void vectorSvgHasTextElementsAndGradientDefinition() throws Exception
    {
        XYChart c = ChartTestSupport.chart();
        c.enableVectorOutput();
        c.setBackground(c.linearGradientColor(0, 0, 0, 300, 0xffffff, 0x8888ff));
        c.addTitle("Gradient title");
        c.yAxis().setLinearScale(0, 40, 10);
        c.addLineLayer(DATA, c.yZoneColor(15, 0x00aa00, 0xcc0000), "Line").setLineWidth(3);
        for (Document d : svgAndSvgz(c)) {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < d.getElementsByTagNameNS("*", "text").getLength(); ++i)
                text.append(d.getElementsByTagNameNS("*", "text").item(i).getTextContent());
            assertTrue(text.toString(), text.toString().replace(" ", "").contains("Gradienttitle"));
            assertTrue(d.getElementsByTagNameNS("*", "defs").getLength() > 0);
            assertTrue(d.getElementsByTagNameNS("*", "linearGradient").getLength() > 0);
        }
        // The zone colour shows both of its colours, below and above 15.
        String text = new String(c.makeChart(Chart.SVG), "UTF-8").toLowerCase();
        assertTrue(text.contains("00aa00") && text.contains("cc0000"));
    }

    @Test
    public void imageMapHasOneAreaPerBarAtTheBar()
    {
        XYChart c = barChart();
        c.makeChart();
        String map = c.getHTMLImageMap("bar.html");
        Matcher m = Pattern.compile("<area shape=\"rect\" coords=\"(\\d+),(\\d+),(\\d+),(\\d+)\"[^>]*x=(\\d)").matcher(map);
        List<Integer> seen = new ArrayList<Integer>();
        while (m.find()) {
            int i = Integer.parseInt(m.group(5));
            seen.add(i);
            int left = Integer.parseInt(m.group(1)), top = Integer.parseInt(m.group(2));
            int right = Integer.parseInt(m.group(3)), bottom = Integer.parseInt(m.group(4));
            assertTrue(map, left < c.getXCoor(i) && c.getXCoor(i) < right);
            assertTrue(map, Math.abs(top - c.getYCoor(DATA[i])) <= 1);
            assertTrue(map, Math.abs(bottom - c.getYCoor(0)) <= 1);
        }
        assertEquals(map, 3, seen.size());
        assertTrue(seen.contains(0) && seen.contains(1) && seen.contains(2));
        // By its data index alone, a point's coordinates are those of its bar.
        Layer layer = c.getLayer(0);
        assertNotNull(layer.getImageCoor(1));
        assertEquals(layer.getImageCoor(0, 1), layer.getImageCoor(1));
    }

    @Test
    public void unknownFormatFallsBackToPng() throws Exception
    {
        byte[] bytes = barChart().makeChart(99);
        assertEquals((byte)0x89, bytes[0]);
        assertEquals("PNG", new String(bytes, 1, 3, "US-ASCII"));
    }

    @Test
    public void badFileNameGivesFalse()
    {
        File dir = new File(System.getProperty("java.io.tmpdir"), "ralritia-no-such-dir");
        assertFalse(barChart().makeChart(new File(dir, "chart.png").getPath()));
    }

    @Test
    public void noValueLeavesAGapAndEmptyDataSetDrawsNothing() throws Exception
    {
        XYChart c = ChartTestSupport.chart();
        c.yAxis().setLinearScale(0, 40, 10);
        c.addBarLayer(new double[] {10, Chart.NoValue, 30}, BAR);
        c.addLineLayer(new double[0], 0xff0000);
        BufferedImage img = ChartTestSupport.render(c);
        assertEquals(0, ChartTestSupport.count(img, 0, 0, 400, 300, 0xff0000));
        assertEquals(BAR, ChartTestSupport.rgb(img, c.getXCoor(0), c.getYCoor(5)));
        assertEquals(BAR, ChartTestSupport.rgb(img, c.getXCoor(2), c.getYCoor(5)));
        // No bar at the missing value: the whole slot stays white.
        for (int y = 35; y < 245; ++y)
            assertEquals(0xffffff, ChartTestSupport.rgb(img, c.getXCoor(1), y));
    }

    @Test
    public void singleBarWithoutLabelsIsDrawnWithAWidth() throws Exception
    {
        XYChart c = ChartTestSupport.chart();
        c.yAxis().setLinearScale(0, 40, 10);
        c.addBarLayer(new double[] {20}, BAR);
        BufferedImage img = ChartTestSupport.render(c);
        // One bar in the one slot of 300 pixels, centred at x = 200.
        assertEquals(200, c.getXCoor(0));
        assertEquals(BAR, ChartTestSupport.rgb(img, 200 + 20, c.getYCoor(10)));
        assertEquals(BAR, ChartTestSupport.rgb(img, 200 - 20, c.getYCoor(10)));
    }

    @Test
    public void roundedFrameWithDropShadowShowsFrameAndShadowOutsideTheCorners() throws Exception
    {
        XYChart c = new XYChart(300, 200, 0xffeecc);
        c.setRoundedFrame(0x00ff00, 20);
        c.setDropShadow(0x444444, 8, 8, 6);
        c.setPlotArea(40, 20, 220, 150);
        c.addBarLayer(new double[] {1, 2}, 0xff3333);
        BufferedImage img = ChartTestSupport.render(c);
        // The shadow, 8 pixels down and right and spread over 6, grows the image by 14.
        assertEquals(314, img.getWidth());
        assertEquals(214, img.getHeight());
        // No background is left outside the rounded border at the corners of the 300 x 200 chart.
        for (int x : new int[] {0, 295})
            for (int y : new int[] {0, 195})
                assertEquals(x + "," + y, 0, ChartTestSupport.count(img, x, y, x + 5, y + 5, 0xffeecc));
        assertEquals(0x00ff00, ChartTestSupport.rgb(img, 1, 1));
        // The shadow is rounded too: at its corner it is far fainter than along its right edge at
        // the same depth (a rectangular shadow keeps about a quarter of that depth there).
        int corner = 0xff - ((ChartTestSupport.rgb(img, 306, 206) >> 8) & 0xff);
        int edge = 0xff - ((ChartTestSupport.rgb(img, 306, 100) >> 8) & 0xff);
        assertTrue(corner + " / " + edge, corner * 8 < edge);
    }

    // The chart's SVG and SVGZ output, parsed as XML, each checked for the chart's size.
    private static Document[] svgAndSvgz(XYChart c) throws Exception
    {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document[] docs = {f.newDocumentBuilder().parse(new ByteArrayInputStream(c.makeChart(Chart.SVG))),
            f.newDocumentBuilder().parse(new GZIPInputStream(new ByteArrayInputStream(c.makeChart(Chart.SVGZ))))};
        for (Document d : docs) {
            Element root = d.getDocumentElement();
            assertEquals(400, (int)Double.parseDouble(root.getAttribute("width").replace("px", "")));
            assertEquals(300, (int)Double.parseDouble(root.getAttribute("height").replace("px", "")));
        }
        return docs;
    }
}
