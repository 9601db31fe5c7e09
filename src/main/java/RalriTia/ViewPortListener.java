package RalriTia;

import java.util.EventListener;

/**
 * Receives the view port changes and the selection rectangle of a ChartViewer.
 */
public interface ViewPortListener extends EventListener {
    void viewPortChanged(ViewPortChangedEvent e);

    /**
     * A selection drag calls this method without calling viewPortChanged.
     */
    void selectionChanged(SelectionEvent e);
}
