package RalriTia;

import java.awt.event.MouseEvent;
import java.util.EventObject;

/**
 * The selection rectangle of a ChartViewer, in view port units (0 to 1). A hidden selection
 * covers the whole view port.
 */
public class SelectionEvent extends EventObject {
    private boolean visible;
    private double left;
    private double top;
    private double width;
    private double height;

    /**
     * left and top are measured from the top left of the view port. All four values are stored as
     * given.
     */
    public SelectionEvent(MouseEvent mouseEvent, boolean visible, double left, double top, double width, double height) {
        // The event source is the component the mouse event came from, not the MouseEvent itself,
        // so mouseEvent must not be null.
        super(mouseEvent.getSource());
        this.visible = visible;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public boolean isVisible() {
        return visible;
    }

    public double getLeft() {
        return left;
    }

    public double getTop() {
        return top;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
