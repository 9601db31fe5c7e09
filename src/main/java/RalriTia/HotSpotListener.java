package RalriTia;

import java.util.EventListener;

/**
 * Receives the mouse events on the hot spots of a ChartViewer.
 */
public interface HotSpotListener extends EventListener {
    /**
     * Moves and drags go to HotSpotMotionListener instead.
     */
    void hotSpotClicked(HotSpotEvent e);

    void hotSpotPressed(HotSpotEvent e);

    void hotSpotReleased(HotSpotEvent e);

    void hotSpotEntered(HotSpotEvent e);

    void hotSpotExited(HotSpotEvent e);
}
