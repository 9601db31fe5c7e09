package RalriTia;

//
// This the base class for a fill pattern for drawing a layer.
//
abstract class PatternBase
{
    // The unique id used as the pattern name.
    private long timestamp;

    //
    // Constructor
    //
    PatternBase()
    {
        // Each pattern gets a fresh id from the canvas counter, so patterns never share a name.
        timestamp = Canvas.nextId();
    }

    //
    // Gets the unique id used as the pattern name.
    //
    long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Subclasses that emit a definition override this; null means no shared definition.
     */
    String createPattern(Canvas c)
    {
        return null;
    }

    abstract void draw(Canvas c, DrawOptions shape, long coorFlags, String additionalTransform);

    void drawWithTransform(Canvas c, DrawOptions shape, long coorFlags, String additionalTransform,
        String patternSetting, String patternTransformSetting)
    {
        // Use the timestamp as the pattern name
        long objName = getTimestamp();

        // If there are additional transformations for the pattern, we need to create a version that
        // is unique just for this shape.
        if (additionalTransform != null)
        {
            // Use a unique name in this case, as we need to transform the pattern individually
            // for this shape.
            objName = Canvas.nextId();

            // Define the transformed pattern based on the shared pattern.
            DrawOptions patternDraw = new DrawOptions();
            patternDraw.startElementWithId(patternSetting, objName)
                .setBlobRef(getTimestamp())
                .setAttr(patternTransformSetting, additionalTransform);
            c.addDefinition(patternDraw);
        }

        // The shape refers to either the shared id or the per-shape derived id.
        c.drawShape(shape, coorFlags, objName);
    }
}
