package RalriTia;

import java.util.Vector;

//
// A chart object that serves as the container (and default style) of DynamicText objects. A
// DynamicText inherits the text and the style of its container, so a change to the container
// must also reset the rendered text of its children.
//
class Container extends ChartObject {
    //
    // The DynamicText objects registered with this container
    //
    private Vector children = new Vector();

    // Constructor
    Container(DrawArea d) {
        super(d);
    }

    //
    // Register a DynamicText object with this container
    //
    void register(DynamicText t) {
        // Registering the same object twice adds it twice, and unregister then removes only one
        // entry.
        children.addElement(t);
    }

    //
    // Remove a DynamicText object from this container
    //
    void unregister(DynamicText t) {
        children.removeElement(t);
    }

    //
    // Invalidate the rendered text of this container and of all its children
    //
    void invalidate() {
        // The container is invalidated before its children, so they render again from its new text
        // and style.
        super.invalidate();
        for (int i = 0; i < children.size(); ++i)
            ((DynamicText) children.elementAt(i)).invalidate();
    }
}
