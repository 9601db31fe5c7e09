package RalriTia;

import java.awt.event.MouseEvent;
import java.util.EventListener;

/**
 * Receives the mouse moves over a ChartViewer's chart and its plot area.
 */
public interface TrackCursorListener extends EventListener {
    /**
     * For a move over the plot area, mouseMovedChart comes before mouseMovedPlotArea.
     */
    void mouseMovedChart(MouseEvent e);

    void mouseExitedChart(MouseEvent e);

    void mouseMovedPlotArea(MouseEvent e);

    void mouseExitedPlotArea(MouseEvent e);
}
