/*
 * A Swing label that shows a rendered chart and turns mouse input into hot-spot, cursor-tracking,
 * scrolling, zooming and selection events. setChart renders the chart through apply into the
 * label's icon and records the plot-area rectangle. setImageMap parses an HTML-style area map into
 * a ChartClickHandler, which getHotSpot queries on mouse events. Presses and drags inside the plot
 * area move or resize a view port, held as fractions from 0 to 1 of the full data range, and each
 * change goes through updateViewPort, which notifies listeners and then throttles further
 * notifications with a Swing timer. Redraw requests made while a mouse-move event is being handled
 * are deferred through mouseMoveState and run once at the end of that handling. Full ranges
 * registered per id map view port fractions to axis values, so axes can be synced with the visible
 * part.
 */
package RalriTia;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Timer;

public class ChartViewer extends JLabel {
    /**
     * Chart rendered by apply; while it is null (before setChart, or after disposeReference) apply
     * does nothing.
     */
    private BaseChart chart;
    /**
     * Image currently shown; when it is a BufferedImage, apply passes it to outImage on the next
     * render.
     */
    private Image image;
    /**
     * Built from imageMap by setImageMap; while it is null there are no hot spots and getHotSpot
     * returns null.
     */
    private ChartClickHandler clickHandler;
    private String imageMap;
    private String toolTipText;
    /**
     * 0 when idle. processMouseMotionEvent sets it to 1 while it runs, and setChart or
     * checkRedrawNeeded raise it to 2 or 3, so a single apply runs at the end instead of one per
     * request.
     */
    private int mouseMoveState = 0;
    /**
     * Event for the hot spot under the pointer after the last motion event; its attribute table is
     * compared by identity to detect a move into a different area.
     */
    private HotSpotEvent currentHotSpot;
    /**
     * Whether the entered hot spot had a non-empty title, which means the tooltip was replaced and
     * must be restored on exit.
     */
    private boolean hotSpotHasTitle;
    /**
     * Each listener list is cloned before dispatch, so a listener may add or remove listeners
     * while it is being notified.
     */
    private ArrayList hotSpotListeners = new ArrayList();
    private ArrayList hotSpotMotionListeners = new ArrayList();
    private ArrayList viewPortListeners = new ArrayList();
    private ArrayList trackCursorListeners = new ArrayList();
    /**
     * True while over a hot spot whose path is non-empty and does not start with '~'; chooseCursor
     * then returns hotSpotCursor.
     */
    private boolean onHotSpotLink = false;
    /**
     * Stays true through a press that began in the plot area, even if the pointer leaves the area
     * during the drag.
     */
    private boolean mouseOverPlotArea = false;
    private boolean plotAreaMouseDown = false;
    /**
     * Set once a scroll drag passes minimumDrag; cleared when the left button is released.
     */
    private boolean isScrolling = false;
    /**
     * Guards updateViewPort against re-entry from a ViewPortListener that calls it again.
     */
    private boolean inViewPortChangedEvent = false;
    /**
     * Last pointer position in component coordinates, updated by both mouse and motion events.
     */
    private int mouseX = 0;
    private int mouseY = 0;
    /**
     * Created only outside design time; fires flushPendingViewPortUpdate after updateInterval
     * milliseconds.
     */
    private Timer updateTimer;
    /**
     * Milliseconds between view port notifications; a value of 0 or less never restarts the timer,
     * so every update notifies at once.
     */
    private int updateInterval = 20;
    /**
     * Flags merged while the timer runs and replayed by flushPendingViewPortUpdate.
     */
    private boolean pendingNeedUpdateChart;
    private boolean pendingNeedUpdateImageMap;
    // States of mouseMoveState: idle, inside a mouse move, redraw pending, update pending
    private final int stateIdle = 0;
    private final int stateInMouseMove = 1;
    private final int stateRedrawPending = 2;
    private final int stateUpdatePending = 3;
    /**
     * Shared default cursor; a cursor field equal to it counts as unset for resolveCursor and for
     * the scroll cursor.
     */
    private final Cursor defaultCursor = Cursor.getDefaultCursor();
    private Cursor hotSpotCursor = defaultCursor;
    private Cursor normalCursor = defaultCursor;
    /**
     * Null zoom and scroll cursors fall back to built-in images loaded by loadCursor.
     */
    private Cursor zoomInCursor = null;
    private Cursor zoomOutCursor = null;
    private Cursor noZoomCursor = null;
    private Cursor scrollCursor = null;
    /**
     * Created on first use; maps a resource path to its loaded Cursor so each image is read once.
     */
    private Hashtable cursorCache = null;
    /**
     * Plot-area rectangle in chart image pixels, filled by apply from chart metrics; setImage
     * resets every value to -1.
     */
    private int plotAreaLeft = -1;
    private int plotAreaTop = -1;
    private int plotAreaWidth = -1;
    private int plotAreaHeight = -1;
    /**
     * Four thin opaque child labels that draw the selection rectangle; updateBorders creates them
     * on first use.
     */
    private JLabel topBorder = null;
    private JLabel bottomBorder = null;
    private JLabel leftBorder = null;
    private JLabel rightBorder = null;
    private int selectionBorderWidth = 2;
    private Color selectionBorderColor = Color.black;
    /**
     * Extra pixels around the plot area that still count as on it for isMouseOnPlotArea and the
     * track-cursor events.
     */
    private int plotAreaMarginLeft = 5;
    private int plotAreaMarginRight = 5;
    private int plotAreaMarginTop = 5;
    private int plotAreaMarginBottom = 5;
    /**
     * True after a track-cursor move inside the widened plot area, so leavePlotArea fires its exit
     * events only once.
     */
    private boolean mouseInPlotAreaMargin = false;
    /**
     * Last pointer position clamped into the plot area; -1 until the first such move.
     */
    private int plotAreaMouseX = -1;
    private int plotAreaMouseY = -1;
    /**
     * Lower-cased event name whose next occurrence removes the chart's dynamic layer; null when no
     * removal is pending.
     */
    private String dynamicLayerRemovalEvent = null;
    /**
     * Visible part of the full range as fractions. Left and top start at 0, width and height go up
     * to 1, and validateViewPort keeps left+width and top+height within 1.
     */
    private double viewPortLeft = 0.0;
    private double viewPortTop = 0.0;
    private double viewPortWidth = 1.0;
    private double viewPortHeight = 1.0;
    /**
     * In this code 1 and 2 scroll by dragging (2 moves only the selection rectangle until
     * release), 3 zooms in, 4 zooms out, and other values only track.
     */
    private int mouseUsage = 0;
    /**
     * 0 restricts scrolling to x, 1 to y, and any other value allows both; zoomDirection uses the
     * same codes.
     */
    private int scrollDirection = 0;
    private int zoomDirection = 0;
    /**
     * zoomByRatio divides the view port size by these values, so 2.0 halves it and 0.5 doubles it.
     */
    private double zoomInRatio = 2.0;
    private double zoomOutRatio = 0.5;
    /**
     * Smallest and largest allowed view port width and height; the setters clamp each limit into
     * 1e-30..1.
     */
    private double zoomInWidthLimit = 0.01;
    private double zoomOutWidthLimit = 1.0;
    private double zoomInHeightLimit = 0.01;
    private double zoomOutHeightLimit = 1.0;
    /**
     * Pixels the pointer must move past the press point before a press counts as a drag.
     */
    private int minimumDrag = 5;
    /**
     * Pointer and view port position captured at a left-button press; scroll and zoom offsets are
     * measured from them.
     */
    private int dragStartX = -1;
    private int dragStartY = -1;
    private double dragStartViewPortLeft = 0.0;
    private double dragStartViewPortTop = 0.0;
    /**
     * Axes synced while their id had no full range; applyPendingAxisSyncs derives that range on
     * the next setChart.
     */
    private ArrayList pendingSyncAxes = new ArrayList();
    /**
     * Keys are the id plus "_min" or "_max", and values are Double.
     */
    private HashMap fullRanges = new HashMap();

    /**
     * Installs the built tooltip text at once; on Java versions before 1.4.0, a null tip is
     * replaced with an empty string.
     */
    public ChartViewer() {
        String tip = buildToolTip();
        // Compares the java.version property and "1.4.0" as strings, character by character.
        if (tip == null && System.getProperty("java.version").compareTo("1.4.0") < 0)
            tip = "";
        super.setToolTipText(tip);
        // Inside a GUI builder the label shows placeholder text, centred (0 is
        // SwingConstants.CENTER), and no timer is created.
        if (Beans.isDesignTime()) {
            setText("RalriTia Chart Viewer");
            setHorizontalAlignment(0);
        } else {
            // The timer ends the throttle window and replays any update that arrived during it.
            updateTimer = new Timer(updateInterval, new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    flushPendingViewPortUpdate();
                }
            });
        }
    }

    // Converts a component x coordinate to a chart image x coordinate
    private double toImageX(int x) {
        Icon icon = getIcon();
        if (icon != null) {
            Dimension size = getSize();
            // Codes are SwingConstants: 0 CENTER, 4 RIGHT, 10 LEADING, 11 TRAILING, and left
            // alignment needs no shift. Example: a 400-pixel label centring a 300-pixel icon
            // shifts by (400-300+1)/2 = 50, so x 60 becomes 10.
            switch (getHorizontalAlignment()) {
                case 0:
                    x -= (size.width - icon.getIconWidth() + 1) / 2;
                    break;
                case 4:
                    x -= size.width - icon.getIconWidth();
                    break;
                case 10:
                    if (!getComponentOrientation().isLeftToRight())
                        x -= size.width - icon.getIconWidth();
                    break;
                case 11:
                    if (getComponentOrientation().isLeftToRight())
                        x -= size.width - icon.getIconWidth();
                    break;
            }
        }
        return (double) x;
    }

    // Converts a component y coordinate to a chart image y coordinate
    private double toImageY(int y) {
        Icon icon = getIcon();
        if (icon != null) {
            Dimension size = getSize();
            // Codes 0 CENTER and 3 BOTTOM shift the coordinate; top alignment needs no shift.
            switch (getVerticalAlignment()) {
                case 0:
                    y -= (size.height - icon.getIconHeight() + 1) / 2;
                    break;
                case 3:
                    y -= size.height - icon.getIconHeight();
                    break;
            }
        }
        return (double) y;
    }

    /**
     * Display pixels and chart pixels are the same size here, so this and the matching conversions
     * return their input unchanged.
     */
    private double displayToChartWidth(int width) {
        return (double) width;
    }

    private double displayToChartHeight(int height) {
        return (double) height;
    }

    /**
     * Maps a chart image coordinate to component space as 2x minus toImageX(x), which equals x
     * plus the icon offset. Example: with an offset of 50, toImageX(10) is -40, and 20 - (-40)
     * gives 60.
     */
    private int toComponentX(int x) {
        return 2 * x - (int) toImageX(x);
    }

    private int toComponentY(int y) {
        return 2 * y - (int) toImageY(y);
    }

    private int chartToDisplayWidth(int width) {
        return width;
    }

    private int chartToDisplayHeight(int height) {
        return height;
    }

    /**
     * Rounds the pointer into chart image pixels before the lookup; repeated hits on one area
     * return the same cached attribute table.
     */
    public Hashtable getHotSpot(int x, int y) {
        return clickHandler == null ? null
                : clickHandler.findHotSpot((int) Math.round(toImageX(x)), (int) Math.round(toImageY(y)));
    }

    /**
     * IDs follow MouseEvent: 500 clicked, 501 pressed, 502 released, 504 entered and 505 exited;
     * any other ID reaches no listener method.
     */
    protected void processHotSpotEvent(HotSpotEvent e) {
        int id = e.getID();
        // Entering a hot spot shows its title as the tooltip and decides whether the link cursor
        // applies.
        if (id == 504) {
            String title = e.get("title");
            hotSpotHasTitle = title != null && !title.equals("");
            if (hotSpotHasTitle)
                super.setToolTipText(title);
            String path = e.get("path");
            onHotSpotLink = path != null && !path.equals("") && path.charAt(0) != '~';
        }
        // On exit the built tooltip is restored only if the entry replaced it.
        if (id == 505) {
            if (hotSpotHasTitle)
                super.setToolTipText(buildToolTip());
            onHotSpotLink = false;
        }
        if (hotSpotListeners.size() != 0) {
            ArrayList list = (ArrayList) hotSpotListeners.clone();
            for (int i = 0; i < list.size(); ++i) {
                HotSpotListener listener = (HotSpotListener) list.get(i);
                switch (id) {
                    case 500:
                        listener.hotSpotClicked(e);
                        break;
                    case 501:
                        listener.hotSpotPressed(e);
                        break;
                    case 502:
                        listener.hotSpotReleased(e);
                        break;
                    case 504:
                        listener.hotSpotEntered(e);
                        break;
                    case 505:
                        listener.hotSpotExited(e);
                }
            }
        }
    }

    /**
     * Forwards IDs 503 (moved) and 506 (dragged) to motion listeners; other IDs are ignored.
     */
    protected void processHotSpotMotionEvent(HotSpotEvent e) {
        if (hotSpotMotionListeners.size() > 0) {
            ArrayList list = (ArrayList) hotSpotMotionListeners.clone();
            for (int i = 0; i < list.size(); ++i) {
                HotSpotMotionListener listener = (HotSpotMotionListener) list.get(i);
                switch (e.getID()) {
                    case 503:
                        listener.hotSpotMoved(e);
                        break;
                    case 506:
                        listener.hotSpotDragged(e);
                        break;
                }
            }
        }
    }

    /**
     * Plot-area and track-cursor handlers run while mouseMoveState is 1, so the chart updates they
     * request only raise the state, and one apply follows after all of them. Hot-spot tracking
     * runs after that.
     */
    protected void processMouseMotionEvent(MouseEvent e) {
        super.processMouseMotionEvent(e);
        mouseX = e.getX();
        mouseY = e.getY();
        mouseMoveState = 1;
        boolean wasOverPlotArea = mouseOverPlotArea;
        // A press that began in the plot area keeps the pointer counted as over it for the whole
        // drag.
        mouseOverPlotArea = plotAreaMouseDown || isInPlotArea(e.getX(), e.getY());
        if (mouseOverPlotArea) {
            onMouseOverPlotArea(e);
            if (plotAreaMouseDown)
                onPlotAreaMouseDragged(e);
        } else if (wasOverPlotArea)
            onMouseLeavePlotArea(e);
        notifyTrackCursorMoved(e);
        // A value above 1 means setChart or updateDisplay was called during this dispatch.
        if (mouseMoveState > 1)
            apply();
        mouseMoveState = 0;
        Hashtable hotSpot = getHotSpot(e.getX(), e.getY());
        // No area under the pointer sends exited for the old one. Moving between areas sends
        // exited and then entered, and the areas are told apart by the identity of their attribute
        // tables.
        if (hotSpot == null) {
            if (currentHotSpot != null) {
                processHotSpotEvent(new HotSpotEvent(e, 505, currentHotSpot.getAttrValues()));
                currentHotSpot = null;
            }
        } else {
            if (currentHotSpot == null) {
                processHotSpotEvent(new HotSpotEvent(e, 504, hotSpot));
            } else if (currentHotSpot.getAttrValues() != hotSpot) {
                processHotSpotEvent(new HotSpotEvent(e, 505, currentHotSpot.getAttrValues()));
                processHotSpotEvent(new HotSpotEvent(e, 504, hotSpot));
            }
            // The stored event carries this motion's own ID (503 or 506), so motion listeners can
            // tell a move from a drag.
            currentHotSpot = new HotSpotEvent(e, e.getID(), hotSpot);
            processHotSpotMotionEvent(currentHotSpot);
        }
        // Uses super.setCursor so that normalCursor, which only the public setCursor sets, is not
        // overwritten.
        super.setCursor(chooseCursor());
    }

    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        mouseX = e.getX();
        mouseY = e.getY();
        int id = e.getID();
        // A press (501) inside the plot area starts a drag, and the release (502) ends it wherever
        // the pointer is.
        if (isInPlotArea(e.getX(), e.getY()) && id == 501) {
            plotAreaMouseDown = true;
            startDrag(e);
        }
        if (plotAreaMouseDown && id == 502) {
            plotAreaMouseDown = false;
            onPlotAreaMouseReleased(e);
        }
        // Click, press and release reach hot-spot listeners only over an area. Exit (505) also
        // ends any current hot spot and any plot-area hover.
        switch (id) {
            case 500:
            case 501:
            case 502:
                Hashtable hotSpot = getHotSpot(e.getX(), e.getY());
                if (hotSpot != null)
                    processHotSpotEvent(new HotSpotEvent(e, id, hotSpot));
                break;
            case 505:
                // Both spellings are checked, so removeDynamicLayer accepts either name.
                handleEventName("mouseexited");
                handleEventName("mouseleave");
                if (currentHotSpot != null) {
                    processHotSpotEvent(new HotSpotEvent(e, id, currentHotSpot.getAttrValues()));
                    currentHotSpot = null;
                }
                if (mouseOverPlotArea) {
                    mouseOverPlotArea = false;
                    onMouseLeavePlotArea(e);
                }
                notifyTrackCursorExited(e);
        }
        super.setCursor(chooseCursor());
    }

    /**
     * True from the start of processMouseMotionEvent until its deferred apply has run.
     */
    public boolean isInMouseMoveEvent() {
        return mouseMoveState != 0;
    }

    /**
     * Returns the user tooltip as is when Chart.isLicensed reports true. Otherwise it puts a fixed
     * notice after the tooltip, or uses the notice alone when no tooltip is set. An exception from
     * the check becomes the tooltip text.
     */
    private String buildToolTip() {
        String tip = "Created with RalriTia (unregistered)";
        try {
            if (Chart.isLicensed())
                return toolTipText;
        } catch (Exception e) {
            return e.toString();
        }
        if (toolTipText != null && !toolTipText.equals(""))
            tip = toolTipText + " " + tip;
        return tip;
    }

    /**
     * Only stores the text; it reaches the component when buildToolTip next runs, which is when a
     * titled hot spot is exited.
     */
    public void setToolTipText(String text) {
        toolTipText = text;
    }

    public String getToolTipText() {
        // At design time returns the stored property value; at run time returns the text the
        // component currently shows.
        return Beans.isDesignTime() ? toolTipText : super.getToolTipText();
    }

    /**
     * Ignores the pointer position; the tooltip is whatever was last installed.
     */
    public String getToolTipText(MouseEvent event) {
        return getToolTipText();
    }

    /**
     * Drops the image map and marks the plot area unknown (-1) before showing a plain image, so
     * existing hot spots no longer apply.
     */
    public void setImage(Image img) {
        setImageMap(null);
        plotAreaLeft = -1;
        plotAreaTop = -1;
        plotAreaWidth = -1;
        plotAreaHeight = -1;
        displayImage(img);
    }

    /**
     * Clears any design-time text and wraps each new image in its own ImageIcon.
     */
    private void displayImage(Image img) {
        image = img;
        setText("");
        if (img == null)
            setIcon(null);
        else
            setIcon(new ImageIcon(img));
    }

    public Image getImage() {
        return image;
    }

    /**
     * Clears the image map, so hot spots stay off until setImageMap is called again, and resolves
     * queued axis syncs before the chart is rendered.
     */
    public void setChart(BaseChart c) {
        chart = c;
        if (chart != null) {
            setImageMap(null);
            applyPendingAxisSyncs(chart);
            // Inside a mouse move the chart is built now but shown later, because the state rises
            // to 2 and the motion handler calls apply.
            if (mouseMoveState != 0)
                chart.makeChart3();
        }
        if (mouseMoveState == 0)
            apply();
        else if (mouseMoveState < 2)
            mouseMoveState = 2;
    }

    /**
     * Renders the chart and reads four metrics into the plot-area rectangle; width is metric 518
     * minus the left value and height is metric 514 minus the top value. Example: left 50 and
     * metric 518 of 450 give a width of 400.
     */
    private void apply() {
        if (chart != null) {
            // An existing BufferedImage is handed to outImage; any other image, or none, gets a
            // fresh one.
            if (image == null || !(image instanceof BufferedImage))
                displayImage(chart.makeChart3().outImage());
            else
                displayImage(chart.makeChart3().outImage((BufferedImage) image));
            plotAreaLeft = (int) chart.getMetric(516);
            plotAreaTop = (int) chart.getMetric(520);
            plotAreaWidth = (int) chart.getMetric(518) - plotAreaLeft;
            plotAreaHeight = (int) chart.getMetric(514) - plotAreaTop;
        }
    }

    public BaseChart getChart() {
        return chart;
    }

    /**
     * Mask 48 is MOUSE_EVENT_MASK plus MOUSE_MOTION_EVENT_MASK, so the process methods run even
     * with no mouse listeners added.
     */
    public void setImageMap(String map) {
        enableEvents(48L);
        imageMap = map;
        if (map == null)
            clickHandler = null;
        else
            clickHandler = new ChartClickHandler(map);
    }

    public String getImageMap() {
        return imageMap;
    }

    /**
     * Releases the chart and the map string but keeps clickHandler and the shown image, so
     * existing hot spots still respond.
     */
    public void disposeReference() {
        chart = null;
        imageMap = null;
    }

    /**
     * Null is ignored; a listener added twice is notified twice, and each remove takes out one
     * entry.
     */
    public void addHotSpotListener(HotSpotListener listener) {
        if (listener != null)
            hotSpotListeners.add(listener);
    }

    public void removeHotSpotListener(HotSpotListener listener) {
        if (listener != null)
            hotSpotListeners.remove(listener);
    }

    public void addHotSpotMotionListener(HotSpotMotionListener listener) {
        if (listener != null)
            hotSpotMotionListeners.add(listener);
    }

    public void removeHotSpotMotionListener(HotSpotMotionListener listener) {
        if (listener != null)
            hotSpotMotionListeners.remove(listener);
    }

    public void addTrackCursorListener(TrackCursorListener listener) {
        if (listener != null)
            trackCursorListeners.add(listener);
    }

    public void removeTrackCursorListener(TrackCursorListener listener) {
        if (listener != null)
            trackCursorListeners.remove(listener);
    }

    /**
     * The cursor given here is the one chooseCursor falls back to away from hot spots, scrolling
     * and zoom modes.
     */
    public void setCursor(Cursor cursor) {
        normalCursor = cursor;
        super.setCursor(cursor);
    }

    public Cursor getHotSpotCursor() {
        return hotSpotCursor;
    }

    public void setHotSpotCursor(Cursor cursor) {
        hotSpotCursor = cursor;
    }

    public Cursor getZoomInCursor() {
        return zoomInCursor;
    }

    public void setZoomInCursor(Cursor cursor) {
        zoomInCursor = cursor;
    }

    public Cursor getZoomOutCursor() {
        return zoomOutCursor;
    }

    public void setZoomOutCursor(Cursor cursor) {
        zoomOutCursor = cursor;
    }

    public Cursor getNoZoomCursor() {
        return noZoomCursor;
    }

    public void setNoZoomCursor(Cursor cursor) {
        noZoomCursor = cursor;
    }

    public Cursor getScrollCursor() {
        return scrollCursor;
    }

    public void setScrollCursor(Cursor cursor) {
        scrollCursor = cursor;
    }

    /**
     * Reads an image resource and makes a custom cursor with the given hot point; results are
     * cached by path, and an IOException yields null.
     */
    private Cursor loadCursor(String resource, int hotSpotX, int hotSpotY) {
        try {
            if (cursorCache == null)
                cursorCache = new Hashtable();
            Object cached = cursorCache.get(resource);
            if (cached != null)
                return (Cursor) cached;
            InputStream in = getClass().getClassLoader().getResourceAsStream(resource);
            byte[] buffer = new byte[4096];
            // Only the bytes returned by this one read call, at most 4096, form the cursor image.
            int length = in.read(buffer);
            in.close();
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Cursor cursor = toolkit.createCustomCursor(toolkit.createImage(buffer, 0, length), new Point(hotSpotX, hotSpotY), resource);
            cursorCache.put(resource, cursor);
            return cursor;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A user cursor wins unless it is null or the shared default; otherwise the built-in image is
     * loaded.
     */
    private Cursor resolveCursor(Cursor cursor, String resource, int hotSpotX, int hotSpotY) {
        return cursor != null && cursor != defaultCursor ? cursor : loadCursor(resource, hotSpotX, hotSpotY);
    }

    /**
     * Priority runs from the scroll cursor, to a zoom cursor over the plot area, to the hot-spot
     * or normal cursor.
     */
    private Cursor chooseCursor() {
        if (isScrolling) {
            if (scrollCursor != null && scrollCursor != defaultCursor)
                return scrollCursor;
            // Direction 1 and direction 0 each have their own image, and any other value uses a
            // third one.
            switch (scrollDirection) {
                default:
                    return loadCursor("RalriTia/nesw.gif", 15, 14);
                case 1:
                    return loadCursor("RalriTia/ns.gif", 16, 15);
                case 0:
                    return loadCursor("RalriTia/ew.gif", 16, 15);
            }
        }
        if (mouseOverPlotArea)
            switch (mouseUsage) {
                case 3:
                    // The chosen cursor is written back into its field, so later calls reuse it
                    // without loading it again.
                    return canZoomIn() ? (zoomInCursor = resolveCursor(zoomInCursor, "RalriTia/zoomin.gif", 13, 13)) :
                            (noZoomCursor = resolveCursor(noZoomCursor, "RalriTia/nozoom.gif", 13, 13));
                case 4:
                    return canZoomOut() ? (zoomOutCursor = resolveCursor(zoomOutCursor, "RalriTia/zoomout.gif", 13, 13)) :
                            (noZoomCursor = resolveCursor(noZoomCursor, "RalriTia/nozoom.gif", 13, 13));
            }
        return onHotSpotLink ? hotSpotCursor : normalCursor;
    }

    /**
     * Tests the exact plot area in image coordinates, without the mouse margins that
     * isMouseOnPlotArea adds.
     */
    private boolean isInPlotArea(int x, int y) {
        return MathUtil.isBetween(plotAreaLeft, toImageX(x), plotAreaLeft + plotAreaWidth) &&
                MathUtil.isBetween(plotAreaTop, toImageY(y), plotAreaTop + plotAreaHeight);
    }

    /**
     * Horizontal borders take the width as their height and vertical ones as their width; existing
     * borders are resized at once.
     */
    public void setSelectionBorderWidth(int width) {
        selectionBorderWidth = width;
        if (topBorder != null) {
            topBorder.setSize(topBorder.getWidth(), selectionBorderWidth);
            bottomBorder.setSize(bottomBorder.getWidth(), selectionBorderWidth);
            leftBorder.setSize(selectionBorderWidth, leftBorder.getHeight());
            rightBorder.setSize(selectionBorderWidth, rightBorder.getHeight());
        }
    }

    public int getSelectionBorderWidth() {
        return selectionBorderWidth;
    }

    public void setSelectionBorderColor(Color color) {
        selectionBorderColor = color;
        if (topBorder != null) {
            topBorder.setBackground(selectionBorderColor);
            bottomBorder.setBackground(selectionBorderColor);
            leftBorder.setBackground(selectionBorderColor);
            rightBorder.setBackground(selectionBorderColor);
        }
    }

    public Color getSelectionBorderColor() {
        return selectionBorderColor;
    }

    /**
     * Adds four hidden opaque labels as children of this label. Horizontal ones start 1 pixel wide
     * and vertical ones 1 pixel tall until updateSelection sizes them.
     */
    private void updateBorders() {
        topBorder = createBorderLabel(true);
        bottomBorder = createBorderLabel(true);
        leftBorder = createBorderLabel(false);
        rightBorder = createBorderLabel(false);
    }

    private JLabel createBorderLabel(boolean horizontal) {
        JLabel label = new JLabel();
        label.setBackground(selectionBorderColor);
        label.setOpaque(true);
        label.setVisible(false);
        label.setSize(horizontal ? 1 : selectionBorderWidth, horizontal ? selectionBorderWidth : 1);
        add(label);
        return label;
    }

    /**
     * Reports the rectangle to selectionChanged listeners in view port fractions, then places the
     * borders. Example: width 0.5 over a 400-pixel plot is 0.00125 per pixel, so a 100-pixel box
     * starting 40 pixels in, at left 0.2, reports left 0.25 and width 0.125.
     */
    private void updateSelection(MouseEvent e, int x, int y, int w, int h) {
        if (topBorder == null)
            updateBorders();
        double xScale = viewPortWidth / chartToDisplayWidth(plotAreaWidth);
        double yScale = viewPortHeight / chartToDisplayHeight(plotAreaHeight);
        double left = viewPortLeft + (x - toComponentX(plotAreaLeft)) * xScale;
        double top = viewPortTop + (y - toComponentY(plotAreaTop)) * yScale;
        fireViewPortEvent(new SelectionEvent(e, true, left, top, w * xScale, h * yScale), 3);
        topBorder.setBounds(x, y, w, topBorder.getHeight());
        // The bottom and right borders sit inside the rectangle, ending on its last pixel row or
        // column.
        bottomBorder.setBounds(x, y + h - bottomBorder.getHeight() + 1, w, bottomBorder.getHeight());
        leftBorder.setBounds(x, y, leftBorder.getWidth(), h);
        rightBorder.setBounds(x + w - rightBorder.getWidth() + 1, y, rightBorder.getWidth(), h);
    }

    /**
     * Hiding a visible selection sends selectionChanged with a false flag and the full unit
     * rectangle.
     */
    private void setSelectionVisible(MouseEvent e, boolean visible) {
        if (visible && topBorder == null)
            updateBorders();
        if (!visible && topBorder != null && topBorder.isVisible())
            fireViewPortEvent(new SelectionEvent(e, false, 0.0, 0.0, 1.0, 1.0), 3);
        if (topBorder != null) {
            topBorder.setVisible(visible);
            bottomBorder.setVisible(visible);
            leftBorder.setVisible(visible);
            rightBorder.setVisible(visible);
        }
    }

    public void setPlotAreaMouseMargin(int margin) {
        setPlotAreaMouseMargin2(margin, margin, margin, margin);
    }

    public void setPlotAreaMouseMargin2(int left, int right, int top, int bottom) {
        plotAreaMarginLeft = left;
        plotAreaMarginRight = right;
        plotAreaMarginTop = top;
        plotAreaMarginBottom = bottom;
    }

    public void setPlotAreaMouseMargin(int left, int right, int top, int bottom) {
        setPlotAreaMouseMargin2(left, right, top, bottom);
    }

    /**
     * Last pointer position converted to chart image pixels and rounded.
     */
    public int getChartMouseX() {
        return (int) Math.round(toImageX(mouseX));
    }

    public int getChartMouseY() {
        return (int) Math.round(toImageY(mouseY));
    }

    /**
     * False when there is no chart or the chart has zero width or height; otherwise tests the
     * pointer against the chart's pixel bounds.
     */
    public boolean isMouseOnChart() {
        BaseChart c = getChart();
        return c != null && c.getWidth() > 0 && c.getHeight() > 0 && MathUtil.isBetween(0, getChartMouseX(), c.getWidth() - 1) && MathUtil.isBetween(0, getChartMouseY(), c.getHeight() - 1);
    }

    /**
     * Widens the plot area by the mouse margins. Example: left 50, width 400 and margins of 5
     * accept x from 45 to 455, both ends included.
     */
    public boolean isMouseOnPlotArea() {
        if (!isMouseOnChart())
            return false;
        int top = plotAreaTop - plotAreaMarginTop;
        int bottom = plotAreaTop + plotAreaHeight + plotAreaMarginBottom;
        int left = plotAreaLeft - plotAreaMarginLeft;
        int right = plotAreaLeft + plotAreaWidth + plotAreaMarginRight;
        int x = getChartMouseX();
        int y = getChartMouseY();
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * Before any move over the plot area this returns the right edge, plotAreaLeft +
     * plotAreaWidth; afterwards it returns the last clamped position.
     */
    public int getPlotAreaMouseX() {
        int x = plotAreaMouseX;
        return x < 0 ? plotAreaLeft + plotAreaWidth : x;
    }

    public int getPlotAreaMouseY() {
        int y = plotAreaMouseY;
        return y < 0 ? plotAreaTop + plotAreaHeight : y;
    }

    /**
     * Every motion reaches mouseMovedChart. Then the widened plot-area test sends either a
     * plot-area move or a single plot-area exit.
     */
    private void notifyTrackCursorMoved(MouseEvent e) {
        if (trackCursorListeners.size() != 0) {
            ArrayList list = (ArrayList) trackCursorListeners.clone();
            for (int i = 0; i < list.size(); ++i)
                ((TrackCursorListener) list.get(i)).mouseMovedChart(e);
        }
        if (isMouseOnPlotArea())
            trackPlotAreaMouse(e);
        else
            leavePlotArea(e);
    }

    /**
     * The named events can trigger a pending dynamic-layer removal before listeners hear of the
     * exit.
     */
    private void notifyTrackCursorExited(MouseEvent e) {
        handleEventName("mouseexitedchart");
        handleEventName("mouseleavechart");
        leavePlotArea(e);
        if (trackCursorListeners.size() != 0) {
            ArrayList list = (ArrayList) trackCursorListeners.clone();
            for (int i = 0; i < list.size(); ++i)
                ((TrackCursorListener) list.get(i)).mouseExitedChart(e);
        }
    }

    /**
     * Clamps the pointer into the exact plot area, so a pointer in the margin reports the nearest
     * edge.
     */
    private void trackPlotAreaMouse(MouseEvent e) {
        mouseInPlotAreaMargin = true;
        plotAreaMouseX = MathUtil.clamp(plotAreaLeft, getChartMouseX(), plotAreaLeft + plotAreaWidth);
        plotAreaMouseY = MathUtil.clamp(plotAreaTop, getChartMouseY(), plotAreaTop + plotAreaHeight);
        fireMouseMovedPlotArea(e);
    }

    private void leavePlotArea(MouseEvent e) {
        if (mouseInPlotAreaMargin) {
            mouseInPlotAreaMargin = false;
            handleEventName("mouseexitedplotarea");
            handleEventName("mouseleaveplotarea");
            fireMouseExitedPlotArea(e);
        }
    }

    private void fireMouseMovedPlotArea(MouseEvent e) {
        if (trackCursorListeners.size() != 0) {
            ArrayList list = (ArrayList) trackCursorListeners.clone();
            for (int i = 0; i < list.size(); ++i)
                ((TrackCursorListener) list.get(i)).mouseMovedPlotArea(e);
        }
    }

    private void fireMouseExitedPlotArea(MouseEvent e) {
        if (trackCursorListeners.size() != 0) {
            ArrayList list = (ArrayList) trackCursorListeners.clone();
            for (int i = 0; i < list.size(); ++i)
                ((TrackCursorListener) list.get(i)).mouseExitedPlotArea(e);
        }
    }

    /**
     * Registers the event name, in any case, whose next occurrence removes the chart's dynamic
     * layer. The name "now" removes it at once, and null cancels a pending removal.
     */
    public void removeDynamicLayer(String eventName) {
        dynamicLayerRemovalEvent = eventName == null ? eventName : eventName.toLowerCase();
        if ("now".equals(dynamicLayerRemovalEvent))
            checkDynamicLayerRemoval(dynamicLayerRemovalEvent);
    }

    // Removes the dynamic layer when the given event is the one registered by removeDynamicLayer
    private void checkDynamicLayerRemoval(String eventName) {
        String name = eventName == null ? eventName : eventName.toLowerCase();
        if (name != null && name.equals(dynamicLayerRemovalEvent)) {
            if (getChart() != null)
                getChart().removeDynamicLayer();
            // Cleared before redrawing, so each registration removes the layer only once.
            dynamicLayerRemovalEvent = null;
            updateDisplay();
        }
    }

    public void updateDisplay() {
        checkRedrawNeeded(true);
    }

    /**
     * Outside a mouse move this renders at once; inside one it only records the request as 3
     * (update) or 2 (redraw), and either leads to the same later apply.
     */
    private void checkRedrawNeeded(boolean update) {
        if (mouseMoveState > 0)
            mouseMoveState = Math.max(mouseMoveState, update ? 3 : 2);
        else
            apply();
    }

    private void handleEventName(String eventName) {
        checkDynamicLayerRemoval(eventName);
    }

    public void setViewPortLeft(double left) {
        viewPortLeft = left;
    }

    public double getViewPortLeft() {
        return viewPortLeft;
    }

    public void setViewPortTop(double top) {
        viewPortTop = top;
    }

    public double getViewPortTop() {
        return viewPortTop;
    }

    public void setViewPortWidth(double width) {
        viewPortWidth = width;
    }

    public double getViewPortWidth() {
        return viewPortWidth;
    }

    public void setViewPortHeight(double height) {
        viewPortHeight = height;
    }

    public double getViewPortHeight() {
        return viewPortHeight;
    }

    /**
     * Size is clamped first because the position limits depend on it. Example: width 0.4 with left
     * 0.8 becomes left 0.6, so the port ends at 1.
     */
    public void validateViewPort() {
        viewPortWidth = MathUtil.clamp(0.0D, viewPortWidth, 1.0D);
        viewPortHeight = MathUtil.clamp(0.0D, viewPortHeight, 1.0D);
        viewPortLeft = MathUtil.clamp(0.0D, viewPortLeft, 1.0D - viewPortWidth);
        viewPortTop = MathUtil.clamp(0.0D, viewPortTop, 1.0D - viewPortHeight);
    }

    public int getMouseUsage() {
        return mouseUsage;
    }

    public void setMouseUsage(int usage) {
        enableEvents(48L);
        mouseUsage = usage;
    }

    public int getScrollDirection() {
        return scrollDirection;
    }

    public void setScrollDirection(int direction) {
        scrollDirection = direction;
    }

    public int getZoomDirection() {
        return zoomDirection;
    }

    public void setZoomDirection(int direction) {
        zoomDirection = direction;
    }

    public double getZoomInRatio() {
        return zoomInRatio;
    }

    /**
     * Zero and negative ratios are ignored, and the previous ratio is kept.
     */
    public void setZoomInRatio(double ratio) {
        if (ratio > 0.0D)
            zoomInRatio = ratio;
    }

    public double getZoomOutRatio() {
        return zoomOutRatio;
    }

    public void setZoomOutRatio(double ratio) {
        if (ratio > 0.0D)
            zoomOutRatio = ratio;
    }

    public double getZoomInWidthLimit() {
        return zoomInWidthLimit;
    }

    public void setZoomInWidthLimit(double limit) {
        // The lower bound of 1e-30 keeps the limit above zero.
        zoomInWidthLimit = MathUtil.clamp(1.0E-30D, limit, 1.0D);
    }

    public double getZoomOutWidthLimit() {
        return zoomOutWidthLimit;
    }

    public void setZoomOutWidthLimit(double limit) {
        zoomOutWidthLimit = MathUtil.clamp(1.0E-30D, limit, 1.0D);
    }

    public double getZoomInHeightLimit() {
        return zoomInHeightLimit;
    }

    public void setZoomInHeightLimit(double limit) {
        zoomInHeightLimit = MathUtil.clamp(1.0E-30D, limit, 1.0D);
    }

    public double getZoomOutHeightLimit() {
        return zoomOutHeightLimit;
    }

    public void setZoomOutHeightLimit(double limit) {
        zoomOutHeightLimit = MathUtil.clamp(1.0E-30D, limit, 1.0D);
    }

    /**
     * Direction 1 skips the width test and direction 0 skips the height test; with both axes,
     * either side still above its limit allows zooming.
     */
    private boolean canZoomIn() {
        return (zoomDirection != 1 && viewPortWidth > zoomInWidthLimit) || (zoomDirection != 0 && viewPortHeight > zoomInHeightLimit);
    }

    private boolean canZoomOut() {
        return (zoomDirection != 1 && viewPortWidth < zoomOutWidthLimit) || (zoomDirection != 0 && viewPortHeight < zoomOutHeightLimit);
    }

    public int getMinimumDrag() {
        return minimumDrag;
    }

    public void setMinimumDrag(int drag) {
        minimumDrag = drag;
    }

    /**
     * Measured from the press point: direction 0 tests only x, 1 only y, any other either.
     * Example: minimumDrag 5 and a move of (3, 6) counts for direction 1 or for both, but not for
     * 0.
     */
    private boolean isDragBeyondMinimum(MouseEvent e, int direction) {
        int dx = Math.abs(e.getX() - dragStartX);
        int dy = Math.abs(e.getY() - dragStartY);
        switch (direction) {
            case 0:
                return dx >= minimumDrag;
            case 1:
                return dy >= minimumDrag;
        }
        return dx >= minimumDrag || dy >= minimumDrag;
    }

    private void startDrag(MouseEvent e) {
        // Modifiers 16 is InputEvent.BUTTON1_MASK, so only a left press with no other button or
        // key records a start. The view port at that moment becomes the base for the offsets.
        if (e.getModifiers() == 16) {
            dragStartX = e.getX();
            dragStartY = e.getY();
            dragStartViewPortLeft = viewPortLeft;
            dragStartViewPortTop = viewPortTop;
        }
    }

    private void onMouseOverPlotArea(MouseEvent e) {
    }

    private void onMouseLeavePlotArea(MouseEvent e) {
    }

    /**
     * Acts only for a pure left-button drag; scroll modes and zoom-in update the selection or the
     * view port as the pointer moves.
     */
    private void onPlotAreaMouseDragged(MouseEvent e) {
        if (e.getModifiers() == 16) {
            int dy;
            int dx;
            switch (mouseUsage) {
                case 1:
                case 2:
                    // Scrolling starts only after the drag passes minimumDrag in the scroll
                    // direction; once started, it continues for smaller moves.
                    if (!isScrolling && !isDragBeyondMinimum(e, scrollDirection))
                        break;
                    isScrolling = true;
                    // Usage 1 moves the view port live; usage 2 only moves the selection rectangle
                    // and scrolls when the button is released.
                    if (mouseUsage == 1) {
                        scrollByDrag(e, false);
                        break;
                    }
                    // The axis excluded by scrollDirection gets a zero offset.
                    dx = scrollDirection == 1 ? 0 : e.getX() - dragStartX;
                    dy = scrollDirection == 0 ? 0 : e.getY() - dragStartY;
                    // Keep the dragged selection within the full range
                    if (dx < 0 && viewPortLeft + viewPortWidth - viewPortWidth * displayToChartWidth(dx) / plotAreaWidth > 1.0D)
                        dx = chartToDisplayWidth(Math.min(0, (int) Math.floor((viewPortLeft + viewPortWidth - 1.0D) * plotAreaWidth / viewPortWidth)));
                    // Dragging right moves the view toward 0, so dx is capped at the pixels left
                    // before viewPortLeft reaches 0. Example: left 0.1, width 0.5 and a 400-pixel
                    // plot allow at most ceil(0.1*400/0.5) = 80 pixels.
                    if (dx > 0 && viewPortWidth * displayToChartWidth(dx) / plotAreaWidth > viewPortLeft)
                        dx = chartToDisplayWidth(Math.max(0, (int) Math.ceil(viewPortLeft * plotAreaWidth / viewPortWidth)));
                    if (dy < 0 && viewPortTop + viewPortHeight - viewPortHeight * displayToChartHeight(dy) / plotAreaHeight > 1.0D)
                        dy = chartToDisplayHeight(Math.min(0, (int) Math.floor((viewPortTop + viewPortHeight - 1.0D) * plotAreaHeight / viewPortHeight)));
                    if (dy > 0 && viewPortHeight * displayToChartWidth(dy) / plotAreaHeight > viewPortTop)
                        dy = chartToDisplayHeight(Math.max(0, (int) Math.ceil(viewPortTop * plotAreaHeight / viewPortHeight)));
                    // The rectangle is the whole plot area shifted by the clamped drag.
                    updateSelection(e, toComponentX(plotAreaLeft) + dx, toComponentY(plotAreaTop) + dy, chartToDisplayWidth(plotAreaWidth), chartToDisplayHeight(plotAreaHeight));
                    setSelectionVisible(e, true);
                    break;
                case 3:
                    // Shown only after a minimum drag and while zooming in is allowed; a zoom
                    // limited to one axis spans the full plot along the other axis.
                    boolean showSelection = canZoomIn() && isDragBeyondMinimum(e, zoomDirection);
                    if (showSelection) {
                        int minX = Math.min(e.getX(), dragStartX);
                        int minY = Math.min(e.getY(), dragStartY);
                        int width = Math.abs(e.getX() - dragStartX);
                        int height = Math.abs(e.getY() - dragStartY);
                        switch (zoomDirection) {
                            case 0:
                                updateSelection(e, minX, toComponentY(plotAreaTop), width, chartToDisplayHeight(plotAreaHeight));
                                break;
                            case 1:
                                updateSelection(e, toComponentX(plotAreaLeft), minY, chartToDisplayWidth(plotAreaWidth), height);
                                break;
                            default:
                                updateSelection(e, minX, minY, width, height);
                                break;
                        }
                    }
                    setSelectionVisible(e, showSelection);
                    break;
            }
        }
    }

    /**
     * Hides the selection first, so listeners see it cleared before the view port changes, then
     * applies the action for the current mouse usage.
     */
    private void onPlotAreaMouseReleased(MouseEvent e) {
        if (e.getModifiers() == 16) {
            setSelectionVisible(e, false);
            switch (mouseUsage) {
                case 3:
                    if (canZoomIn()) {
                        // A long drag zooms to the dragged rectangle; a short one is treated as a
                        // click and zooms by zoomInRatio around the pointer.
                        if (isDragBeyondMinimum(e, zoomDirection))
                            zoomToDragRectangle(e);
                        else
                            zoomByRatio(e, zoomInRatio);
                    }
                    break;
                case 4:
                    if (canZoomOut())
                        zoomByRatio(e, zoomOutRatio);
                    break;
                default:
                    if (isScrolling) {
                        if (mouseUsage == 2)
                            scrollByDrag(e, true);
                        else
                            updateViewPort(false, true);
                    }
                    break;
            }
            isScrolling = false;
        }
    }

    /**
     * New size is the old size divided by ratio, within the limits, centred on the pointer.
     * Example: width 0.5 and ratio 2 give 0.25, and a pointer 100 pixels into a 400-pixel plot
     * gives an offset of 100*0.5/400 - 0.125 = 0.
     */
    private void zoomByRatio(MouseEvent e, double ratio) {
        double width = MathUtil.clamp(zoomInWidthLimit, viewPortWidth / ratio, zoomOutWidthLimit);
        double height = MathUtil.clamp(zoomInHeightLimit, viewPortHeight / ratio, zoomOutHeightLimit);
        applyViewPort(zoomDirection, (toImageX(e.getX()) - plotAreaLeft) * viewPortWidth / plotAreaWidth - width / 2.0D, width,
                (toImageY(e.getY()) - plotAreaTop) * viewPortHeight / plotAreaHeight - height / 2.0D, height, true);
    }

    /**
     * Turns the pixel drag since the press into an offset from the press-time view port. Example:
     * dragging 40 pixels right on a 400-pixel plot at width 0.5 gives an offset of -0.05.
     */
    private void scrollByDrag(MouseEvent e, boolean needUpdateImageMap) {
        applyViewPort(scrollDirection, viewPortWidth * displayToChartWidth(dragStartX - e.getX()) / plotAreaWidth, viewPortWidth,
                viewPortHeight * displayToChartHeight(dragStartY - e.getY()) / plotAreaHeight, viewPortHeight, needUpdateImageMap);
    }

    /**
     * The dragged rectangle's pixel size and its top-left offset from the plot area become the new
     * view port size and offset.
     */
    private void zoomToDragRectangle(MouseEvent e) {
        double width = viewPortWidth * displayToChartWidth(Math.abs(dragStartX - e.getX())) / plotAreaWidth;
        double height = viewPortHeight * displayToChartHeight(Math.abs(dragStartY - e.getY())) / plotAreaHeight;
        applyViewPort(zoomDirection, viewPortWidth * (toImageX(Math.min(dragStartX, e.getX())) - plotAreaLeft) / plotAreaWidth, width,
                viewPortHeight * (toImageY(Math.min(dragStartY, e.getY())) - plotAreaTop) / plotAreaHeight, height, true);
    }

    // Offsets are relative to the view port position at the start of the drag
    private void applyViewPort(int direction, double leftOffset, double width, double topOffset, double height, boolean needUpdateImageMap) {
        double newLeft = viewPortLeft;
        double newTop = viewPortTop;
        double newWidth = viewPortWidth;
        double newHeight = viewPortHeight;
        // Returns unchanged when neither axis may change; an axis is out when direction excludes
        // it or when it would shrink while already below its zoom-in limit.
        if ((width < viewPortWidth && viewPortWidth < zoomInWidthLimit) || direction == 1) {
            if ((height < viewPortHeight && viewPortHeight < zoomInHeightLimit) || direction == 0) {
                return;
            }
        }
        if (direction != 1) {
            // When the limits alter the requested size, the offset moves by half the difference to
            // keep the same centre. Example: width 0.005 raised to 0.01 moves the offset by
            // -0.0025.
            if (width != viewPortWidth) {
                newWidth = MathUtil.clamp(zoomInWidthLimit, width, zoomOutWidthLimit);
                leftOffset -= (newWidth - width) / 2.0D;
            }
            // The clamp keeps the port inside 0..1 on this axis.
            newLeft = MathUtil.clamp(0.0D, dragStartViewPortLeft + leftOffset, 1.0D - newWidth);
        }
        if (direction != 0) {
            if (height != viewPortHeight) {
                newHeight = MathUtil.clamp(zoomInHeightLimit, height, zoomOutHeightLimit);
                topOffset -= (newHeight - height) / 2.0D;
            }
            newTop = MathUtil.clamp(0.0D, dragStartViewPortTop + topOffset, 1.0D - newHeight);
        }
        // Listeners are notified only when at least one value actually changed.
        if (newLeft != viewPortLeft || newTop != viewPortTop || newWidth != viewPortWidth || newHeight != viewPortHeight) {
            viewPortLeft = newLeft;
            viewPortTop = newTop;
            viewPortWidth = newWidth;
            viewPortHeight = newHeight;
            updateViewPort(true, needUpdateImageMap);
        }
    }

    /**
     * While the timer runs, the flags are stored and replayed when it fires, so at most one
     * notification goes out per interval. The chart flag accumulates by OR, while the image-map
     * flag keeps the latest value.
     */
    public void updateViewPort(boolean needUpdateChart, boolean needUpdateImageMap) {
        if (!inViewPortChangedEvent) {
            pendingNeedUpdateChart = pendingNeedUpdateChart || needUpdateChart;
            pendingNeedUpdateImageMap = needUpdateImageMap;
            if (updateTimer.isRunning())
                return;
            // The flag stops a listener that calls updateViewPort from nesting a second
            // notification.
            inViewPortChangedEvent = true;
            validateViewPort();
            fireViewPortEvent(new ViewPortChangedEvent(this, pendingNeedUpdateChart, pendingNeedUpdateImageMap), 0);
            inViewPortChangedEvent = false;
            pendingNeedUpdateChart = false;
            pendingNeedUpdateImageMap = false;
            // Restarting opens a new throttle window after each notification.
            if (updateInterval > 0) {
                updateTimer.setInitialDelay(updateInterval);
                updateTimer.restart();
            }
        }
    }

    public boolean isInViewPortChangedEvent() {
        return inViewPortChangedEvent;
    }

    /**
     * Stopping first lets updateViewPort notify at once instead of deferring again; with nothing
     * pending, the throttle simply ends.
     */
    private void flushPendingViewPortUpdate() {
        updateTimer.stop();
        if (pendingNeedUpdateChart || pendingNeedUpdateImageMap)
            updateViewPort(pendingNeedUpdateChart, pendingNeedUpdateImageMap);
    }

    public void addViewPortListener(ViewPortListener listener) {
        if (listener != null)
            viewPortListeners.add(listener);
    }

    public void removeViewPortListener(ViewPortListener listener) {
        if (listener != null)
            viewPortListeners.remove(listener);
    }

    /**
     * Type 0 calls viewPortChanged and type 3 calls selectionChanged; the event must be of the
     * matching class.
     */
    private void fireViewPortEvent(EventObject e, int type) {
        ArrayList list = (ArrayList) viewPortListeners.clone();
        for (int i = 0; i < list.size(); ++i) {
            ViewPortListener listener = (ViewPortListener) list.get(i);
            switch (type) {
                case 0:
                    listener.viewPortChanged((ViewPortChangedEvent) e);
                    break;
                case 3:
                    listener.selectionChanged((SelectionEvent) e);
            }
        }
    }

    /**
     * Missing keys read as 0, so an unset id has a minimum equal to its maximum.
     */
    private double getRangeValue(String key) {
        Object value = fullRanges.get(key);
        return value != null ? ((Number) value).doubleValue() : 0.0D;
    }

    private void putRangeValue(String key, double value) {
        fullRanges.put(key, new Double(value));
    }

    public void setFullRange(String id, double minValue, double maxValue) {
        putRangeValue(id + "_min", minValue);
        putRangeValue(id + "_max", maxValue);
    }

    /**
     * Dates are converted with Chart.CTime and stored like numeric ranges.
     */
    public void setFullRange(String id, Date minValue, Date maxValue) {
        setFullRange(id, Chart.CTime(minValue), Chart.CTime(maxValue));
    }

    /**
     * Also drops queued axis syncs, since they only add full ranges.
     */
    public void clearAllRanges() {
        fullRanges.clear();
        pendingSyncAxes.clear();
    }

    /**
     * Linear gives min + (max-min)*ratio, so 0..200 at 0.25 gives 50. Log gives min *
     * |max/min|^ratio, so 1..100 at 0.5 gives 10. Equal bounds, including an unset id, return the
     * minimum.
     */
    public double getValueAtViewPort(String id, double ratio, boolean isLogScale) {
        double minValue = getRangeValue(id + "_min");
        double maxValue = getRangeValue(id + "_max");
        if (minValue == maxValue)
            return minValue;
        if (!isLogScale)
            return minValue + (maxValue - minValue) * ratio;
        else
            return minValue * Math.pow(Math.abs(maxValue / minValue), ratio);
    }

    public double getValueAtViewPort(String id, double ratio) {
        return getValueAtViewPort(id, ratio, false);
    }

    /**
     * Inverse of getValueAtViewPort; for example, 50 in 0..200 gives 0.25, and 10 in 1..100 on a
     * log scale gives 0.5.
     */
    public double getViewPortAtValue(String id, double value, boolean isLogScale) {
        double minValue = getRangeValue(id + "_min");
        double maxValue = getRangeValue(id + "_max");
        if (!isLogScale)
            return (value - minValue) / (maxValue - minValue);
        else
            return Math.log(value / minValue) / Math.log(maxValue / minValue);
    }

    public double getViewPortAtValue(String id, double value) {
        return getViewPortAtValue(id, value, false);
    }

    public void syncLinearAxisWithViewPort(String id, Axis axis) {
        syncAxisWithViewPort(axis, id, 3);
    }

    public void syncLogAxisWithViewPort(String id, Axis axis) {
        syncAxisWithViewPort(axis, id, 4);
    }

    public void syncDateAxisWithViewPort(String id, Axis axis) {
        syncAxisWithViewPort(axis, id, 5);
    }

    // Scale type 4 is log, 5 is date, others are linear
    private void syncAxisWithViewPort(Axis axis, String id, int scaleType) {
        // Only ids with a full range sync now; others are queued until setChart can derive a range
        // from the axis's auto-scale.
        if (getRangeValue(id + "_min") != getRangeValue(id + "_max")) {
            // When isHorizontalLabels is false the axis follows left and width. When it is true it
            // follows top and height, flipped so the port's top maps to the high end; for example,
            // top 0.2 and height 0.5 give 0.3 to 0.8.
            int useHorizontal = axis.isHorizontalLabels() ? 0 : 1;
            double start = useHorizontal != 0 ? getViewPortLeft() : 1.0D - getViewPortTop() - getViewPortHeight();
            double end = useHorizontal != 0 ? getViewPortLeft() + getViewPortWidth() : 1.0D - getViewPortTop();
            switch (scaleType) {
                case 4:
                    axis.setLogScale(getValueAtViewPort(id, start, true), getValueAtViewPort(id, end, true));
                    break;
                case 5:
                    axis.setDateScale(getValueAtViewPort(id, start, false), getValueAtViewPort(id, end, false));
                    break;
                default:
                    axis.setLinearScale(getValueAtViewPort(id, start, false), getValueAtViewPort(id, end, false));
                    break;
            }
            axis.setRounding(false, false);
        } else
            pendingSyncAxes.add(new PendingSyncAxis(axis, id));
    }

    // Derives the full range of axes that had no full range from their auto-scaled values
    private void applyPendingAxisSyncs(BaseChart c) {
        // Layout runs once, so each queued axis has its auto-scaled minimum and maximum.
        if (pendingSyncAxes.size() > 0)
            c.layout();
        for (int i = 0; i < pendingSyncAxes.size(); ++i) {
            PendingSyncAxis pending = (PendingSyncAxis) pendingSyncAxes.get(i);
            // Skips ids that were given a full range after their axis was queued.
            if (getRangeValue(pending.id + "_min") == getRangeValue(pending.id + "_max")) {
                int useHorizontal = pending.axis.isHorizontalLabels() ? 0 : 1;
                double start = useHorizontal != 0 ? getViewPortLeft() : 1.0D - getViewPortTop() - getViewPortHeight();
                double span = useHorizontal != 0 ? getViewPortWidth() : getViewPortHeight();
                double minValue = pending.axis.getMinValue();
                double maxValue = pending.axis.getMaxValue();
                // Solves for the full range whose fractions start and start+span map to the axis
                // minimum and maximum. Example: start 0.25, span 0.5 and axis 10..20 give fullMin
                // (7.5-5)/0.5 = 5 and fullMax (20-1.25)/0.75 = 25.
                double fullMin = (minValue * (start + span) - maxValue * start) / span;
                double fullMax = (maxValue - (1.0D - start - span) * fullMin) / (start + span);
                setFullRange(pending.id, fullMin, fullMax);
            }
        }
        // Each queued axis is handled once, whether or not a range was derived for it.
        pendingSyncAxes.clear();
    }

    private class PendingSyncAxis {
        Axis axis;
        String id;

        PendingSyncAxis(Axis axis, String id) {
            this.axis = axis;
            this.id = id;
        }
    }

    /**
     * Parses the area map once and answers point lookups; an area's attribute table is built on
     * its first hit and then cached.
     */
    private final static class ChartClickHandler {
        private String[] areaTags;

        private Hashtable[] hotSpots;

        private int[][] areaCoords;

        private int lastHitIndex = -1;

        ChartClickHandler(String map) {
            // Splitting on '>' gives one piece per tag. Pieces with fewer than three coordinates
            // keep null coordinates and are appended to the preceding area when it is parsed.
            areaTags = splitAll(map, ">");
            areaCoords = new int[areaTags.length][];
            hotSpots = new Hashtable[areaTags.length];
            for (int i = 0; i < areaTags.length; ++i) {
                String[] parts = splitAll(getAttribute(areaTags[i], "coords"), ",");
                if (parts.length >= 3) {
                    int[] coords = new int[parts.length];
                    // Integer.parseInt throws on a non-numeric coordinate, and the constructor
                    // fails with it.
                    for (int j = 0; j < parts.length; ++j)
                        coords[j] = Integer.parseInt(parts[j]);
                    areaCoords[i] = coords;
                } else {
                    areaCoords[i] = null;
                }
            }
        }

        public Hashtable findHotSpot(int x, int y) {
            // For maps with more than 200 areas, the previous hit is tried first, since the
            // pointer often stays in one area.
            if (areaCoords == null)
                return null;
            // For large maps, try the last hit area first
            if (lastHitIndex >= 0 && areaCoords.length > 200 && containsPoint(areaCoords[lastHitIndex], x, y))
                return hotSpots[lastHitIndex];
            // Areas are tested in map order, so the earliest matching area wins where areas
            // overlap.
            for (int i = 0; i < areaCoords.length; ++i)
                if (areaCoords[i] != null && containsPoint(areaCoords[i], x, y)) {
                    if (hotSpots[i] == null) {
                        String tag = areaTags[i];
                        // Following pieces without coordinates are joined back on, so parseArea
                        // sees their attributes too.
                        for (int j = i + 1; j < areaCoords.length && areaCoords[j] == null; ++j)
                            tag = tag + ">" + areaTags[j];
                        hotSpots[i] = parseArea(tag);
                    }
                    String path = (String) hotSpots[i].get("path");
                    // Areas whose path begins with '!' or "~!" are not remembered as the last hit.
                    if (path != null && (path.length() > 0 && path.charAt(0) == '!' || path.length() > 1 && path.charAt(0) == '~' && path.charAt(1) == '!'))
                        lastHitIndex = -1;
                    else lastHitIndex = i;
                    return hotSpots[i];
                }
            lastHitIndex = -1;
            return null;
        }

        // Three values are a circle, four a rectangle, more a polygon
        private boolean containsPoint(int[] coords, int x, int y) {
            if (coords.length == 3) {
                // Circle with centre (c0, c1) and radius c2; points on the boundary count as
                // inside.
                return (x - coords[0]) * (x - coords[0]) + (y - coords[1]) * (y - coords[1]) <= coords[2] * coords[2];
            } else if (coords.length == 4) {
                // Rectangle given by two corners in either order, with edges included.
                return ((x >= coords[0] && x <= coords[2]) || (x >= coords[2] && x <= coords[0])) && ((y >= coords[1] && y <= coords[3]) || (y >= coords[3] && y <= coords[1]));
            } else {
                // Even-odd ray test toward +x, where half-open y ranges keep a shared vertex from
                // being counted twice. Example: for square (0,0),(10,0),(10,10),(0,10), point
                // (5,5) crosses only the right edge, so it is inside.
                int prev = coords.length - 2;
                boolean inside = false;
                for (int i = 0; i < coords.length; i += 2) {
                    if (((y >= coords[i + 1] && y < coords[prev + 1]) || (y >= coords[prev + 1] && y < coords[i + 1])) && x < (coords[i] - coords[prev]) * (double)(y - coords[prev + 1]) / (coords[i + 1] - coords[prev + 1]) + coords[prev])
                        inside = !inside;
                    prev = i;
                }
                return inside;
            }
        }

        private String getAttribute(String tag, String name) {
            // Finds name= in any case. A quoted value ends at the matching quote and an unquoted
            // one at the next space or the tag's end; a missing attribute yields "".
            int index = tag.toUpperCase().indexOf(name.toUpperCase() + "=");
            if (index >= 0 && index + name.length() + 1 < tag.length()) {
                char quote = tag.charAt(index + name.length() + 1);
                if (quote != '"' && quote != '\'') {
                    // Stepping back one lets the shared start formula land just after '=' rather
                    // than after a quote.
                    index -= 1;
                    quote = ' ';
                }
                int start = index + (name.length() + 2);
                int end = tag.indexOf(quote, start);
                return end >= start ? tag.substring(start, end) : tag.substring(start);
            } else
                return "";
        }

        /**
         * The result holds the href's path and query fields, plus coords and the decoded title.
         */
        private Hashtable parseArea(String tag) {
            Hashtable result = parseHref(getAttribute(tag, "href"));
            result.put("coords", getAttribute(tag, "coords"));
            result.put("title", decodeHtmlEntities(getAttribute(tag, "title")));
            return result;
        }

        /**
         * Splits at the first '?' into path and query and URL-decodes each value. A repeated key
         * joins its values with U+001F, so a.html?x=1&x=2 maps x to 1, U+001F, 2.
         */
        private Hashtable parseHref(String href) {
            Hashtable result = new Hashtable();
            String[] parts = splitLimit(decodeHtmlEntities(href), "?", 2);
            result.put("path", parts[0]);
            if (parts.length > 1) {
                parts = splitAll(parts[1], "&");
                for (int i = 0; i < parts.length; ++i) {
                    String[] pair = splitLimit(parts[i], "=", 2);
                    String key = pair[0];
                    String value = "";
                    if (pair.length > 1)
                        value = decodeUrl(pair[1]);
                    if (result.containsKey(key))
                        result.put(key, (String) result.get(key) + "\u001f" + value);
                    else
                        result.put(key, value);
                }
                return result;
            } else
                return result;
        }

        /**
         * Replaces decimal &#N; references with character N; a reference that does not parse, or
         * has no ';', is left as it is.
         */
        private String decodeHtmlEntities(final String text) {
            String s = text;
            for (int index = s.indexOf("&#"); index >= 0; index = s.indexOf("&#", index + 1)) {
                int end = s.indexOf(";", index);
                try {
                    s = s.substring(0, index) + (char) Integer.parseInt(s.substring(index + 2, end)) + s.substring(end + 1);
                } catch (Exception e) {
                }
            }
            return s;
        }

        /**
         * Replaces %HH hex escapes with the character; '+' stays as it is, and an escape that does
         * not parse is kept.
         */
        private String decodeUrl(String text) {
            String s = text;
            for (int index = s.indexOf("%"); index >= 0 && index < s.length() - 1; index = s.indexOf("%", index + 1)) {
                try {
                    s = s.substring(0, index) + (char) Integer.parseInt(s.substring(index + 1, index + 3), 16) + s.substring(index + 3);
                } catch (Exception e) {
                }
            }
            return s;
        }

        /**
         * Counts up to limit-1 separators to size the result, then cuts; the last piece holds the
         * rest. Example: ("a=b=c", "=", 2) gives "a" and "b=c", and text with no separator gives
         * one piece.
         */
        private static String[] splitLimit(String text, String separator, int limit) {
            int count = 1;
            for (int index = text.indexOf(separator); index != -1 && ++count < limit; index = text.indexOf(separator, index + separator.length()))
                ;
            String[] result = new String[count];
            int start = 0;
            for (int i = 0; i < count - 1; ++i) {
                int index = text.indexOf(separator, start);
                result[i] = text.substring(start, index);
                start = index + separator.length();
            }
            result[count - 1] = text.substring(start);
            return result;
        }

        /**
         * A limit this large splits at every separator.
         */
        private static String[] splitAll(String text, String separator) {
            return splitLimit(text, separator, 99999999);
        }

    }

}
