package RalriTia;

//
// Internal class - This class should not be used by end users
//
class DynamicText extends ChartObject {

    DynamicText(DrawArea drawarea, Container container1, LabelFormatter labelformatter1, Object
        obj) {
        super(drawarea);

        container = container1;
        formatter = labelformatter1;
        source = obj;

        // Registration happens in the constructor; unregister must be called to remove the object
        // from its container.
        container.register(this);
    }

    //
    // Unregister from its container
    //
    void unregister() {
        container.unregister(this);
    }

    //
    // Get its container, whose settings are the default style of this object
    //
    ChartObject getDefaultStyle() {
        return container;
    }

    //
    // Get the text string
    //
    String getText() {
        // Objects can have their own text if it is not blank.
        String s = super.getText();

        // If no text or blank, inherits the text from its container.
        if (MathUtil.isEmpty(s))
            s = container.getText();

        // This is a reference comparison, so only the same "{none}" instance suppresses the text,
        // not an equal string built elsewhere.
        if (MathUtil.isEmpty(s) || (s == "{none}"))
            return null;

        else
            return formatter.format(s, source);
    }

    private Container container;

    private LabelFormatter formatter;

    private Object source;
}
