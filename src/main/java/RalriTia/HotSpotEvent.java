package RalriTia;

import java.awt.event.MouseEvent;
import java.util.Hashtable;

/**
 * A mouse event on a hot spot of a ChartViewer. Its id is the mouse event id (click, press,
 * release, move, enter, exit, drag), and it carries the attributes of the hot spot's image map
 * area (path, coords, title and the query parameters).
 */
public class HotSpotEvent extends MouseEvent {
    private Hashtable attrValues;

    public HotSpotEvent(MouseEvent source, int id, Hashtable attrValues) {
        // All mouse details are taken from the source event; only the id is replaced.
        super(source.getComponent(), id, source.getWhen(), source.getModifiersEx(), source.getX(), source.getY(),
                source.getClickCount(), source.isPopupTrigger(), source.getButton());
        this.attrValues = attrValues;
    }

    /**
     * The value of an attribute of the hot spot, or null.
     */
    public String get(String key) {
        // A null table acts as an empty one.
        Object value = attrValues == null ? null : attrValues.get(key);
        // Values that are not strings are returned through toString.
        return value == null ? null : value.toString();
    }

    public Hashtable getAttrValues() {
        // This is the table the event holds, not a copy.
        return attrValues;
    }
}
