package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

// ChartViewer under real mouse events. The viewer is shown in a frame at the size of its chart, so
// component and chart coordinates agree. The chart is 400 x 300 with the plot area at (50, 30),
// 300 x 220, a y axis from 0 to 100 and three bars A = 30, B = 60, C = 90 in slots of 100 pixels:
// bar A spans x 63..137, bar B x 163..237, and the bars stand on y = 250.
public class ChartViewerTest
{
    private static final double EPS = 1e-9;

    private JFrame frame;
    private ChartViewer viewer;

    @After
    public void dispose() throws Exception
    {
        // frame stays null when show was never called, as in the viewer-only sync test.
        if (frame != null)
            SwingUtilities.invokeAndWait(frame::dispose);
    }

    private static XYChart chart()
    {
        XYChart c = ChartTestSupport.chart();
        c.xAxis().setLabels(new String[] {"A", "B", "C"});
        c.yAxis().setLinearScale(0, 100, 20);
        c.addBarLayer(new double[] {30, 60, 90}, 0x3366cc, "Sales");
        return c;
    }

    // Shows a viewer holding the chart and its image map, with the given mouse usage.
    private void show(int mouseUsage) throws Exception
    {
        // Swing components are built on the EDT. invokeAndWait makes sure they are shown before
        // the asserts run.
        SwingUtilities.invokeAndWait(() -> {
            viewer = new ChartViewer();
            XYChart c = chart();
            viewer.setChart(c);
            viewer.setImageMap(c.getHTMLImageMap("clickable", "", "title='{xLabel}: {value}'"));
            viewer.setMouseUsage(mouseUsage);
            frame = new JFrame("ChartViewerTest");
            frame.getContentPane().add(viewer);
            frame.pack();
            frame.setVisible(true);
        });
        // pack must size the viewer to the chart, because every mouse position below is a chart
        // pixel.
        assertEquals(400, viewer.getWidth());
        assertEquals(300, viewer.getHeight());
    }

    // Dispatches a mouse event on the EDT; buttons are the left button or none.
    private void mouse(int id, int x, int y, boolean leftButton) throws Exception
    {
        // BUTTON1_MASK and BUTTON1 mark a left-button event. The click count is 1 only for
        // MOUSE_CLICKED.
        SwingUtilities.invokeAndWait(() -> viewer.dispatchEvent(new MouseEvent(viewer, id, System.currentTimeMillis(),
            leftButton ? InputEvent.BUTTON1_MASK : 0, x, y, id == MouseEvent.MOUSE_CLICKED ? 1 : 0, false,
            leftButton ? MouseEvent.BUTTON1 : MouseEvent.NOBUTTON)));
    }

    // Records the view port events.
    private static class ViewPortLog implements ViewPortListener
    {
        List<ViewPortChangedEvent> changed = new ArrayList<>();
        List<SelectionEvent> selections = new ArrayList<>();

        public void viewPortChanged(ViewPortChangedEvent e) { changed.add(e); }

        public void selectionChanged(SelectionEvent e) { selections.add(e); }
    }

    @Test
    public void clickOnBarFiresHotSpotClickedWithItsAttributes() throws Exception
    {
        show(Chart.MouseUsageDefault);
        List<HotSpotEvent> clicks = new ArrayList<>();
        viewer.addHotSpotListener(new HotSpotListener() {
            public void hotSpotClicked(HotSpotEvent e) { clicks.add(e); }
            public void hotSpotPressed(HotSpotEvent e) {}
            public void hotSpotReleased(HotSpotEvent e) {}
            public void hotSpotEntered(HotSpotEvent e) {}
            public void hotSpotExited(HotSpotEvent e) {}
        });
        // (200, 200) lies in bar B: x 163..237, and B = 60 reaches up to y 250 - 132 = 118.
        mouse(MouseEvent.MOUSE_CLICKED, 200, 200, true);
        assertEquals(1, clicks.size());
        HotSpotEvent e = clicks.get(0);
        assertEquals(MouseEvent.MOUSE_CLICKED, e.getID());
        assertEquals("clickable", e.get("path"));
        assertEquals("B", e.get("xLabel"));
        // The attributes come from the image map, so each value is the string the map formatted.
        assertEquals("60", e.get("value"));
        assertEquals("Sales", e.get("dataSetName"));
        assertEquals("B: 60", e.get("title"));
        // The event keeps viewer coordinates, which equal chart pixels here.
        assertEquals(200, e.getX());
    }

    @Test
    public void hotSpotShowsItsTitleAndOutsideTheUnregisteredNotice() throws Exception
    {
        show(Chart.MouseUsageDefault);
        // The notice text depends on the chart being unlicensed.
        assertFalse(Chart.isLicensed());
        // (100, 240) lies in bar A: x 63..137, and y from 250 - 66 = 184 down to 250.
        mouse(MouseEvent.MOUSE_MOVED, 100, 240, false);
        assertEquals("A: 30", viewer.getToolTipText());
        // (20, 280) is left of and below the plot area, on no hot spot.
        mouse(MouseEvent.MOUSE_MOVED, 20, 280, false);
        assertEquals("Created with RalriTia (unregistered)", viewer.getToolTipText());
    }

    @Test
    public void zoomInClickHalvesViewPortAroundPoint() throws Exception
    {
        show(Chart.MouseUsageZoomIn);
        ViewPortLog log = new ViewPortLog();
        viewer.addViewPortListener(log);
        // x = 230 is 0.6 of the plot width: the new width 0.5 is centred there, left = 0.35.
        mouse(MouseEvent.MOUSE_PRESSED, 230, 140, true);
        mouse(MouseEvent.MOUSE_RELEASED, 230, 140, true);
        assertEquals(0.35, viewer.getViewPortLeft(), EPS);
        assertEquals(0.5, viewer.getViewPortWidth(), EPS);
        assertEquals(0.0, viewer.getViewPortTop(), EPS);
        assertEquals(1.0, viewer.getViewPortHeight(), EPS);
        // A press and release without a drag is one zoom, so it gives one event.
        assertEquals(1, log.changed.size());
        assertTrue(log.changed.get(0).needUpdateChart());
    }

    @Test
    public void dragScrollsViewPort() throws Exception
    {
        show(Chart.MouseUsageScroll);
        // The view port starts at half width, leaving room to scroll either way.
        viewer.setViewPortLeft(0.25);
        viewer.setViewPortWidth(0.5);
        ViewPortLog log = new ViewPortLog();
        viewer.addViewPortListener(log);
        // 60 pixels to the left are 0.2 of the plot, 0.1 of the full range at width 0.5: the data
        // follows the mouse, so the view port moves right by 0.1.
        mouse(MouseEvent.MOUSE_PRESSED, 200, 140, true);
        // The two 30-pixel drags add up, and listeners see one change for the whole drag.
        mouse(MouseEvent.MOUSE_DRAGGED, 170, 140, true);
        mouse(MouseEvent.MOUSE_DRAGGED, 140, 140, true);
        mouse(MouseEvent.MOUSE_RELEASED, 140, 140, true);
        assertEquals(0.35, viewer.getViewPortLeft(), EPS);
        assertEquals(0.5, viewer.getViewPortWidth(), EPS);
        assertEquals(1, log.changed.size());
    }

    @Test
    public void selectionDragFiresSelectionChanged() throws Exception
    {
        show(Chart.MouseUsageZoomIn);
        // Zooming in both directions makes a drag select a rectangle rather than a full-height
        // band.
        viewer.setZoomDirection(Chart.DirectionHorizontalVertical);
        ViewPortLog log = new ViewPortLog();
        viewer.addViewPortListener(log);
        // From (80, 60) to (200, 170): 30 px right of the plot's left, 30 px below its top, a
        // rectangle of 120 x 110 px in a plot of 300 x 220.
        mouse(MouseEvent.MOUSE_PRESSED, 80, 60, true);
        mouse(MouseEvent.MOUSE_DRAGGED, 200, 170, true);
        assertEquals(1, log.selections.size());
        SelectionEvent s = log.selections.get(0);
        assertTrue(s.isVisible());
        // left is 30 / 300 = 0.1, width is 120 / 300 = 0.4 and height is 110 / 220 = 0.5.
        assertEquals(0.1, s.getLeft(), EPS);
        assertEquals(30.0 / 220, s.getTop(), EPS);
        assertEquals(0.4, s.getWidth(), EPS);
        assertEquals(0.5, s.getHeight(), EPS);
        // Only the selection changes while the drag goes on. The view port stays as it was.
        assertEquals(0, log.changed.size());
    }

    @Test
    public void trackCursorListenerGetsPlotAreaMoves() throws Exception
    {
        show(Chart.MouseUsageDefault);
        List<String> calls = new ArrayList<>();
        viewer.addTrackCursorListener(new TrackCursorListener() {
            public void mouseMovedChart(MouseEvent e) { calls.add("chart"); }
            public void mouseExitedChart(MouseEvent e) { calls.add("exitChart"); }
            public void mouseMovedPlotArea(MouseEvent e) {
                // The plot area position is read inside the callback, where the viewer holds the
                // current move.
                calls.add("plot " + viewer.getPlotAreaMouseX() + "," + viewer.getPlotAreaMouseY());
            }
            public void mouseExitedPlotArea(MouseEvent e) { calls.add("exitPlot"); }
        });
        mouse(MouseEvent.MOUSE_MOVED, 200, 100, false);
        mouse(MouseEvent.MOUSE_MOVED, 20, 280, false);
        // The move to (20, 280) leaves the plot area but stays on the chart. It gives exitPlot but
        // no exitChart.
        assertEquals("[chart, plot 200,100, chart, exitPlot]", calls.toString());
    }

    @Test
    public void syncLinearAxisSetsAxisToViewPortRange() throws Exception
    {
        // No frame is needed, because this checks only the view port arithmetic.
        ChartViewer v = new ChartViewer();
        v.setFullRange("x", 0, 100);
        v.setFullRange("y", 0, 1000);
        v.setViewPortLeft(0.2);
        v.setViewPortWidth(0.5);
        v.setViewPortTop(0.1);
        v.setViewPortHeight(0.4);
        XYChart c = ChartTestSupport.chart();
        c.addLineLayer(new double[] {10, 20, 30});
        v.syncLinearAxisWithViewPort("x", c.xAxis());
        v.syncLinearAxisWithViewPort("y", c.yAxis());
        c.layout();
        // x runs from 0.2 * 100 = 20 to (0.2 + 0.5) * 100 = 70.
        assertEquals(20, c.xAxis().getMinValue(), EPS);
        assertEquals(70, c.xAxis().getMaxValue(), EPS);
        // The y axis grows upward while the view port grows downward: 1 - 0.1 - 0.4 to 1 - 0.1.
        assertEquals(500, c.yAxis().getMinValue(), EPS);
        assertEquals(900, c.yAxis().getMaxValue(), EPS);
    }
}
