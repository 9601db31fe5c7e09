/*
 * Builds one XY chart of eight months of revenue (bars) and cost (a line) and, depending on the
 * arguments, writes it to a PNG file and prints its image map, shows it in a Swing window with
 * zooming and scrolling, or serves it over HTTP on the loopback address. Every mode gets its chart
 * from createChart, building a new one each time. In window mode the view port listener redraws
 * through drawInViewer when the viewer asks for it. In serve mode the page servlet registers the
 * chart with the session and points its image URL at /getchart.
 */
import java.awt.BorderLayout;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import RalriTia.Chart;
import RalriTia.ChartViewer;
import RalriTia.GetSessionImage;
import RalriTia.ViewPortChangedEvent;
import RalriTia.ViewPortListener;
import RalriTia.SelectionEvent;
import RalriTia.WebChartViewer;
import RalriTia.XYChart;

//
// The example of the library: an XY chart with a bar layer and a line layer.
//
//   ChartDemo FILE.png        writes the chart to FILE.png and prints its HTML image map
//   ChartDemo --window        shows the chart in a window (tool tips, zoom in by click, drag to scroll)
//   ChartDemo --serve PORT    serves the chart on http://127.0.0.1:PORT/ with Jetty
//
public class ChartDemo
{
    /**
     * LABELS, REVENUE and COST share an index, so element i of each belongs to month i, and
     * LABELS.length also sets the x range of the window mode.
     */
    static final String[] LABELS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug"};
    static final double[] REVENUE = {5.5, 7.2, 6.8, 9.1, 8.4, 10.2, 11.5, 10.9};
    static final double[] COST = {4.1, 4.9, 5.2, 6.0, 6.4, 6.9, 7.8, 8.1};
    /**
     * All three modes use this tool tip template, so the file, the window and the page show the
     * same tool tips.
     */
    static final String TOOL_TIP = "title='{dataSetName} in {xLabel}: {value|1} M'";

    //
    // The chart.
    //
    static XYChart createChart()
    {
        XYChart c = new XYChart(600, 400, 0xf4f4f4, 0x000000, 1);
        c.addTitle("Revenue and cost", "Arial Bold", 14);
        c.setPlotArea(60, 60, 500, 280, 0xffffff, -1, -1, 0xcccccc, 0xcccccc);
        c.addLegend(60, 28, false, "Arial", 9).setBackground(Chart.Transparent);
        c.xAxis().setLabels(LABELS);
        c.xAxis().setTitle("Month");
        c.yAxis().setTitle("Million USD");
        // The layer added first is drawn on top.
        c.addLineLayer(COST, 0xcc3333, "Cost").setLineWidth(2);
        c.addBarLayer(REVENUE, 0x6699cc, "Revenue");
        return c;
    }

    public static void main(String[] args) throws Exception
    {
        // Exactly one argument that does not start with "--" is taken as the output file name.
        if (args.length == 1 && !args[0].startsWith("--")) {
            XYChart c = createChart();
            // Exits with status 1 before printing the image map when makeChart reports failure.
            if (!c.makeChart(args[0])) {
                System.err.println("Cannot write " + args[0]);
                System.exit(1);
            }
            System.out.println(c.getHTMLImageMap("", "", TOOL_TIP));
        } else if (args.length == 1 && args[0].equals("--window")) {
            // Builds the window on the Swing event thread; main then returns, and EXIT_ON_CLOSE
            // ends the program when the frame closes.
            SwingUtilities.invokeLater(ChartDemo::showWindow);
        } else if (args.length == 2 && args[0].equals("--serve")) {
            // A port that is not a number throws NumberFormatException out of main; join keeps
            // main waiting until the server stops.
            Server server = serve(Integer.parseInt(args[1]));
            System.out.println("Serving the chart on http://127.0.0.1:" + args[1] + "/");
            server.join();
        } else {
            // Any other count or form of arguments exits with status 2.
            System.err.println("Usage: ChartDemo FILE.png | --window | --serve PORT");
            System.exit(2);
        }
    }

    //
    // The window mode: a ChartViewer whose view port follows the mouse.
    //
    static void showWindow()
    {
        final ChartViewer viewer = new ChartViewer();
        // The full x range runs over the month indices, 0 to 7 for eight labels.
        viewer.setFullRange("x", 0, LABELS.length - 1);
        viewer.setMouseUsage(Chart.MouseUsageZoomIn);
        viewer.setZoomDirection(Chart.DirectionHorizontal);
        viewer.setScrollDirection(Chart.DirectionHorizontal);
        viewer.setZoomInWidthLimit(0.25);
        viewer.addViewPortListener(new ViewPortListener() {
            public void viewPortChanged(ViewPortChangedEvent e) {
                // Redraws only when the event asks for it, building a new chart each time.
                if (e.needUpdateChart())
                    drawInViewer(viewer);
            }

            public void selectionChanged(SelectionEvent e) {
            }
        });
        // The first chart is drawn before the frame is built and packed.
        drawInViewer(viewer);

        JToggleButton zoom = new JToggleButton("Zoom in", true);
        JToggleButton scroll = new JToggleButton("Drag to scroll");
        // The group keeps exactly one button selected, and zoom starts selected to match the mouse
        // usage set above.
        zoom.addActionListener(e -> viewer.setMouseUsage(Chart.MouseUsageZoomIn));
        scroll.addActionListener(e -> viewer.setMouseUsage(Chart.MouseUsageScrollOnDrag));
        ButtonGroup group = new ButtonGroup();
        group.add(zoom);
        group.add(scroll);
        JPanel tools = new JPanel();
        tools.add(zoom);
        tools.add(scroll);

        JFrame frame = new JFrame("ChartDemo");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(tools, BorderLayout.NORTH);
        frame.getContentPane().add(viewer, BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);
    }

    static void drawInViewer(ChartViewer viewer)
    {
        XYChart c = createChart();
        c.setClipping();
        viewer.syncLinearAxisWithViewPort("x", c.xAxis());
        // Ticks at the months, named after them (the axis's own ticks would replace the names)
        double left = viewer.getViewPortLeft();
        // For example, with a full range of 0 to 7, a view port left of 0.5 and a width of 0.25
        // give an axis from 3.5 to 5.25, with ticks at 4 and 5 named May and Jun.
        c.xAxis().setLinearScale(viewer.getValueAtViewPort("x", left),
            viewer.getValueAtViewPort("x", left + viewer.getViewPortWidth()), 1);
        for (int i = 0; i < LABELS.length; ++i)
            c.xAxis().addLabel(i, LABELS[i]);
        viewer.setChart(c);
        // The image map is rebuilt with each chart, so the tool tips follow the current view.
        viewer.setImageMap(c.getHTMLImageMap("", "", TOOL_TIP));
    }

    //
    // The serve mode: Jetty on 127.0.0.1 with a page servlet and GetSessionImage.
    //
    static Server serve(int port) throws Exception
    {
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        // Sessions are enabled because makeSession in PageServlet and GetSessionImage at /getchart
        // both work through the session.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new PageServlet()), "/");
        context.addServlet(new ServletHolder(new GetSessionImage()), "/getchart");
        server.setHandler(context);
        server.start();
        return server;
    }

    /**
     * Builds a new chart and page on each GET request.
     */
    static class PageServlet extends HttpServlet
    {
        public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
        {
            XYChart c = createChart();
            WebChartViewer viewer = new WebChartViewer(request, "chart1");
            // The relative URL resolves to /getchart from the root page.
            viewer.setImageUrl("getchart?" + c.makeSession(request, "chart1"));
            viewer.setImageMap(c.getHTMLImageMap("", "", TOOL_TIP));
            response.setContentType("text/html");
            response.getWriter().write("<html><head><title>ChartDemo</title></head><body>\n"
                + viewer.renderHTML(response) + "\n</body></html>\n");
        }
    }
}
