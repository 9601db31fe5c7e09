package RalriTia;

import java.util.EventListener;

/**
 * Receives the mouse moves and drags over the hot spots of a ChartViewer.
 */
public interface HotSpotMotionListener extends EventListener {
    /**
     * This is kept apart from HotSpotListener, as with MouseMotionListener and MouseListener.
     */
    void hotSpotMoved(HotSpotEvent e);

    void hotSpotDragged(HotSpotEvent e);
}
