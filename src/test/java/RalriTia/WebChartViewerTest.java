/*
 * Starts an embedded Jetty server on a free loopback port and sends it the requests a browser and
 * its chart script would send. Client keeps the session cookie, so a chart image or map that one
 * request stores in the session can be fetched from GetSessionImage by the next. Pages are read
 * with regular expressions. The view port state is posted in the form the script uses: records
 * separated by RS, each written as a number, '*' and a value, with record 24 holding the custom
 * attributes as name**value pairs separated by US. The tests cover the full page, PNG and SVG
 * session images, a delayed gzip map, partial updates, streaming, the state round trip and
 * makeTmpFile.
 */
package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// WebChartViewer, GetSessionImage and BaseChart.makeSession served by an embedded Jetty, driven by
// the requests a browser (and its chart script) would send.
public class WebChartViewerTest
{
    // The state's record and custom-attribute separators.
    private static final char RS = '\u001e';
    /**
     * Separates the name**value pairs inside record 24.
     */
    private static final char US = '\u001f';

    /**
     * Shared by all tests. It is started once, and base records the port it actually got.
     */
    private static Server server;
    private static String base;

    // A 400 x 300 scatter chart, plot area x 50..350, whose x axis (full range 0..100) follows the
    // view port; one point at x = 40, y = 5 and two at the ends.
    static XYChart zoomChart(WebChartViewer viewer)
    {
        // Per the comment above, this gives a 400 x 300 chart whose plot area runs from x = 50 to
        // 350.
        XYChart c = ChartTestSupport.chart();
        c.yAxis().setLinearScale(0, 10, 5);
        c.addScatterLayer(new double[] {0, 40, 100}, new double[] {5, 5, 5}, "P", Chart.SquareSymbol, 7, 0xff0000);
        // The full range is set before the axis is synced, so a view port of records 4*0.25 and
        // 6*0.5 shows 25..75, as the tests below expect.
        viewer.setFullRange("x", 0, 100);
        viewer.syncLinearAxisWithViewPort("x", c.xAxis());
        return c;
    }

    // The page of a zoomable chart: streamed image, partial update or full page, as the request asks.
    // It counts the updates in the custom attribute "clicks".
    public static class ViewerServlet extends HttpServlet
    {
        public void service(HttpServletRequest request, HttpServletResponse response) throws IOException
        {
            // Reads the state posted for the id chart1.
            WebChartViewer viewer = new WebChartViewer(request, "chart1");
            XYChart c = zoomChart(viewer);
            // A stream request gets only the image bytes, before the counter is changed or
            // anything is stored in the session.
            if (viewer.isStreamRequest()) {
                WebChartViewer.streamChart(response, c.makeChart(Chart.PNG));
                return;
            }
            String clicks = viewer.getCustomAttr("clicks");
            // A missing attribute starts at 0, and each later request adds 1: a posted 5 becomes
            // 6, and then 7 after the next post.
            viewer.setCustomAttr("clicks", (clicks == null) ? 0 : Integer.parseInt(clicks) + 1);
            // makeSession stores the image in the HTTP session and returns the query string that
            // /getchart serves it by.
            viewer.setImageUrl("getchart?" + c.makeSession(request, "chart1"));
            viewer.setImageMap(c.getHTMLImageMap("", "", "title='x={x}'"));
            // A partial update gets the script and map body, not the page.
            if (viewer.isPartialUpdateRequest()) {
                viewer.partialUpdateChart(response);
                return;
            }
            response.setContentType("text/html");
            response.getWriter().write("<html><body>" + viewer.renderHTML(response) + "</body></html>");
        }
    }

    // Stores the chart as SVG in the session and answers with the query string.
    public static class SvgServlet extends HttpServlet
    {
        public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
        {
            // With Chart.SVG, the query string returned ends in "&stype=.svg".
            response.getWriter().write(ChartTestSupport.chart().makeSession(request, "svg1", Chart.SVG));
        }
    }

    // A page whose image map is loaded later from the session (gzip-compressed if accepted).
    public static class DelayedMapServlet extends HttpServlet
    {
        public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
        {
            WebChartViewer viewer = new WebChartViewer(request, "chart2");
            XYChart c = zoomChart(viewer);
            viewer.setImageUrl("getchart?" + c.makeSession(request, "chart2"));
            viewer.setImageMap("getchart?" + viewer.makeDelayedMap(c.getHTMLImageMap("", "", "title='x={x}'"), true));
            response.getWriter().write(viewer.renderHTML(response));
        }
    }

    @BeforeClass
    public static void startServer() throws Exception
    {
        // Port 0 lets the system choose a free port; startServer reads it back from the connector.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        // SESSIONS gives the context HTTP sessions, which makeSession and GetSessionImage use.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new ViewerServlet()), "/viewer");
        context.addServlet(new ServletHolder(new SvgServlet()), "/svg");
        context.addServlet(new ServletHolder(new DelayedMapServlet()), "/delayed");
        context.addServlet(new ServletHolder(new GetSessionImage()), "/getchart");
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/";
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        server.stop();
    }

    // One HTTP exchange; the client keeps the session cookie between its requests.
    static class Client
    {
        String cookie;
        String contentType;
        String contentEncoding;
        byte[] body;

        String text() throws IOException
        {
            return new String(body, "UTF-8");
        }

        Client send(String path, String form, String acceptEncoding) throws IOException
        {
            // Each call opens a new connection, but the fields of this Client carry over between
            // calls.
            HttpURLConnection con = (HttpURLConnection)new URL(base + path).openConnection();
            if (cookie != null)
                con.setRequestProperty("Cookie", cookie);
            if (acceptEncoding != null)
                con.setRequestProperty("Accept-Encoding", acceptEncoding);
            // A form turns the request into a URL-encoded POST; without one it is a GET.
            if (form != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = con.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            // Any status other than 200 fails the test, with the path as the message.
            assertEquals(path, 200, con.getResponseCode());
            String setCookie = con.getHeaderField("Set-Cookie");
            if (setCookie != null)
                cookie = setCookie.substring(0, setCookie.indexOf(';'));
            contentType = con.getContentType();
            contentEncoding = con.getContentEncoding();
            try (InputStream in = con.getInputStream()) {
                body = in.readAllBytes();
            }
            return this;
        }

        Client get(String path) throws IOException
        {
            return send(path, null, null);
        }
    }

    /**
     * Returns the first group of the first match, and fails the test if nothing matches.
     */
    static String find(String regex, String text)
    {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(regex + " in " + text, m.find());
        return m.group(1);
    }

    // The hidden state field of the page, with the attribute escapes undone.
    static String hiddenState(String page)
    {
        // &#39; is undone before &amp;, so text written as "&amp;#39;" comes back as "&#39;" and
        // not as a quote.
        return find("id='chart1_JsChartViewerState' name='chart1_JsChartViewerState' value='([^']*)'", page)
            .replace("&#39;", "'").replace("&amp;", "&");
    }

    static String postedState(String state) throws IOException
    {
        // The state holds RS, US and '*', so it is URL-encoded before it is posted.
        return "chart1_JsChartViewerState=" + URLEncoder.encode(state, "UTF-8");
    }

    // The x centre of the map area whose title is the given one (rect or circle coordinates).
    static int areaCentreX(String map, String title)
    {
        String coords = find("coords=\"([0-9,]+)\"[^>]*title='" + Pattern.quote(title) + "'", map);
        String[] c = coords.split(",");
        // Circle coordinates are x,y,r, so x is taken directly; for a rectangle x1,y1,x2,y2 it is
        // (x1+x2)/2.
        return (c.length == 3) ? Integer.parseInt(c[0]) : (Integer.parseInt(c[0]) + Integer.parseInt(c[2])) / 2;
    }

    @Test
    public void pageHoldsImageWithSessionUrlAndTheMapAreas() throws Exception
    {
        // A one-character query: the call back URL keeps it and adds cdLoopBack after an '&'.
        String page = new Client().get("viewer?a").text();
        // The image URL points at the session store, and the map is linked through usemap.
        String src = find("<img id='chart1' src='([^']*)' border='0' usemap='#map_chart1'>", page);
        assertTrue(src, src.startsWith("getchart"));
        assertTrue(src, src.contains("?img=chart1&id="));
        assertTrue(page, find("id='chart1_callBackURL' name='chart1_callBackURL' value='([^']*)'", page)
            .endsWith("?a&cdLoopBack=1"));
        // Newlines become spaces so that .*? can match across lines.
        String map = find("<map id='map_chart1' name='map_chart1'>(.*?)</map>", page.replace('\n', ' '));
        // Splitting on "<area " yields one more piece than there are areas: three points give
        // three areas.
        assertEquals(3, map.split("<area ").length - 1);
        // Full view port: x = 40 of 0..100 is 40% across the 300 pixels from x = 50.
        assertEquals(170, areaCentreX(map, "x=40"), 1);
    }

    @Test
    public void sessionImageUrlReturnsThePngOfTheChart() throws Exception
    {
        Client client = new Client();
        String src = find("<img id='chart1' src='([^']*)'", client.get("viewer").text());
        client.get(src);
        assertEquals("image/png", client.contentType);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(client.body));
        assertEquals(400, img.getWidth());
        assertEquals(300, img.getHeight());
        // The red symbol of the point x = 40, y = 5 (y scale 0..10 over 220 pixels from y = 250).
        assertEquals(0xff0000, img.getRGB(170, 140) & 0xffffff);
    }

    @Test
    public void svgSessionChartIsServedAsSvg() throws Exception
    {
        Client client = new Client();
        String query = client.get("svg").text();
        assertTrue(query, query.endsWith("&stype=.svg"));
        client.get("getchart?" + query);
        assertEquals("image/svg+xml", client.contentType);
        org.w3c.dom.Element svg = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(client.body)).getDocumentElement();
        assertEquals("svg", svg.getTagName());
        assertEquals("400", svg.getAttribute("width"));
        assertEquals("300", svg.getAttribute("height"));
    }

    @Test
    public void delayedMapIsServedFromTheSession() throws Exception
    {
        Client client = new Client();
        String page = client.send("delayed", null, "gzip").text();
        // The page's script holds the map URL to load later, while the map element stays empty.
        String mapUrl = find("window._jcvPendingMap\\[this.id\\] = '([^']*)'", page);
        assertTrue(mapUrl, mapUrl.startsWith("getchart") && mapUrl.contains("?img=chart2_map&isMap=1&id="));
        assertTrue(page, page.contains("<map id='map_chart2' name='map_chart2'></map>"));
        client.send(mapUrl, null, "gzip");
        assertEquals("gzip", client.contentEncoding);
        // The body is gzip-compressed, so it is decompressed before it is read.
        String map = new String(new GZIPInputStream(new ByteArrayInputStream(client.body)).readAllBytes(), "UTF-8");
        assertTrue(map, map.startsWith("<body><!--CD_MAP <area ") && map.endsWith(" CD_MAP--></body>"));
        assertEquals(3, map.split("<area ").length - 1);
        assertEquals(170, areaCentreX(map, "x=40"), 1);
    }

    @Test
    public void partialUpdateAnswersWithTheNewViewPort() throws Exception
    {
        Client client = new Client();
        client.get("viewer");
        // The script posts the zoomed view port: the middle half of the x range, 25..75.
        String response = client.send("viewer?cdLoopBack=1", "cdPartialUpdate=chart1&"
            + postedState("4*0.25" + RS + "6*0.5"), null).text();
        // Spaces are removed and the case is lowered, so any spelling of the charset header
        // matches.
        assertEquals("text/html;charset=utf-8", client.contentType.replace(" ", "").toLowerCase());
        String state = find("^<body><!--CD_SCRIPT this.decodeState\\(\"([^\"]*)\"\\);", response);
        // Wrapping the state in RS makes contains match whole records only.
        assertTrue(state, (RS + state + RS).contains(RS + "4*0.25" + RS));
        assertTrue(state, (RS + state + RS).contains(RS + "6*0.5" + RS));
        String src = find("imgBuffer.src=\"([^\"]*)\";", response);
        assertTrue(src, src.startsWith("getchart?img=chart1&id="));
        String map = find("CD_SCRIPT--><!--CD_MAP (.*) CD_MAP--></body>$", response.replace('\n', ' '));
        // x = 40 on the axis 25..75: 30% across the plot area.
        assertEquals(140, areaCentreX(map, "x=40"), 1);
    }

    @Test
    public void streamRequestStreamsTheChartImage() throws Exception
    {
        // A GET whose query names chart1 in cdDirectStream, with the zoomed state, makes
        // isStreamRequest true.
        Client client = new Client().get("viewer?cdDirectStream=chart1&"
            + postedState("4*0.25" + RS + "6*0.5"));
        assertEquals("image/png", client.contentType);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(client.body));
        assertEquals(400, img.getWidth());
        assertEquals(300, img.getHeight());
        // The point x = 40 is drawn where the zoomed axis 25..75 puts it.
        assertEquals(0xff0000, img.getRGB(140, 140) & 0xffffff);
    }

    @Test
    public void viewPortAndCustomAttributesRoundTripThroughThePostedState() throws Exception
    {
        Client client = new Client();
        // Record 24 holds the custom attributes clicks = 5 and mode = zoom.
        String posted = "4*0.1" + RS + "5*0.2" + RS + "6*0.3" + RS + "7*0.4" + RS + "24**clicks**5" + US + "mode**zoom";
        String state = hiddenState(client.send("viewer", postedState(posted), null).text());
        // The page posts its state back once more: the counter goes up again, the rest stays.
        state = hiddenState(client.send("viewer", postedState(state), null).text());
        String records = RS + state + RS;
        for (String r : new String[] {"4*0.1", "5*0.2", "6*0.3", "7*0.4"})
            assertTrue(r + " in " + state, records.contains(RS + r + RS));
        // Takes the contents of record 24, found at the start or after an RS and ending at the
        // next RS.
        String attrs = US + find("(?:^|" + RS + ")24\\*\\*([^" + RS + "]*)", state) + US;
        assertTrue(state, attrs.contains(US + "clicks**7" + US));
        assertTrue(state, attrs.contains(US + "mode**zoom" + US));
        // The viewer also adds the full range of x as the attributes x_min and x_max.
        assertTrue(state, attrs.contains(US + "x_min**0" + US) && attrs.contains(US + "x_max**100" + US));
    }

    @Test
    public void makeTmpFileWritesTheChartAndRemovesOldCharts() throws Exception
    {
        File dir = Files.createTempDirectory("ralritia-tmp").toFile();
        File old = new File(dir, "chart-old.png");
        File young = new File(dir, "chart-young.png");
        File other = new File(dir, "other-old.png");
        // The ages are set relative to now, so the test does not depend on when it runs.
        long now = System.currentTimeMillis();
        for (File f : new File[] {old, young, other})
            assertTrue(f.createNewFile());
        // Life limit 60 s: two minutes old goes, ten seconds old stays, other names stay.
        assertTrue(old.setLastModified(now - 120000));
        assertTrue(young.setLastModified(now - 10000));
        assertTrue(other.setLastModified(now - 120000));
        // 60 is the life limit in seconds, per the comment above.
        String name = ChartTestSupport.chart().makeTmpFile(dir.getPath(), Chart.PNG, 60);
        assertTrue(name, name.startsWith("chart") && name.endsWith(".png"));
        BufferedImage img = ImageIO.read(new File(dir, name));
        assertEquals(400, img.getWidth());
        assertEquals(300, img.getHeight());
        // Only old files whose names start with "chart" are deleted.
        assertFalse(old.exists());
        assertTrue(young.exists());
        assertTrue(other.exists());
    }
}
