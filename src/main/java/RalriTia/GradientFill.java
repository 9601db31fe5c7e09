package RalriTia;

/**
 * A 1D gradient fill.
 */
class GradientFill extends PatternBase
{
    private ColorAxis axis;
    private int layerId;
    private PatternBase delegate;

    /**
     * Constructs a gradient fill to match a color axis.
     * @param axis the color axis
     * @param layerId the gradient fill is applied to the specified layer id
     */
    GradientFill(ColorAxis axis, int layerId)
    {
        super();
        this.axis = axis;
        this.layerId = layerId;
    }

    String createPattern(Canvas canvas)
    {
        double[] labels = axis.getColorValues();
        double min = labels[0];
        double max = labels[labels.length - 1];
        // A single-valued axis is widened to avoid division by zero in the scale.
        if (min == max)
        {
            min -= 1;
            max += 1;
        }

        // Label values map to gradient offsets 1 to 255; offsets 0 and 256 hold the colours just
        // outside the range.
        double scale = 254/(max - min);
        double[] data;
        if (!axis.isInterpolated())
        {
            //stepped colors
            data = new double[labels.length * 4 + 4];
            data[0] = 0;
            // The end stops sample slightly beyond min and max (1% of the magnitude, or 0.01 when
            // the value is zero) to get the out-of-range colours.
            data[1] = axis.getColor(min - 0.01 * Math.abs((min == 0) ? 1 : min));
            data[data.length - 2] = 256;
            data[data.length - 1] = axis.getColor(max + 0.01 * Math.abs((max == 0) ? 1 : max));
            for (int i = 0; i < labels.length; ++i)
            {
                int j = i * 2 + 1;
                // Each label adds two stops 0.001 apart, the first keeping the previous colour, so
                // colours change as sharp steps.
                double off = ((i == (labels.length - 1)) ? 1 : 0.999) + (labels[i] - min) * scale;
                data[j * 2 + 0] = off;
                data[j * 2 + 1] = data[j * 2 - 1];
                data[j * 2 + 2] = off + 0.001;
                data[j * 2 + 3] = axis.getColor(labels[i]);
            }
        }
        else
        {
            //continuous colors
            data = new double[labels.length * 2 + 4];
            data[0] = 0;
            data[1] = axis.getColor(min - 0.01 * Math.abs((min == 0) ? 1 : min));
            data[data.length - 2] = 256;
            data[data.length - 1] = axis.getColor(max + 0.01 * Math.abs((max == 0) ? 1 : max));
            for (int i = 0; i < labels.length; ++i)
            {
                data[i * 2 + 2] = 1 + (labels[i] - min) * scale;
                data[i * 2 + 3] = axis.getColor(labels[i]);
            }
        }

        return GradientFactory.buildGradient(getTimestamp(), 0, 0, 256, 0, data, false);
    }

    /**
     * Sets up the transformed gradient pattern on the canvas.
     * @param canvas the canvas to draw on
     * @param xDir the x direction of the gradient
     * @param yDir the y direction of the gradient
     * @param startOffset the starting offset in the gradient direction
     * @param endOffset the ending offset in the gradient direction
     */
    void applyGradientTransform(Canvas canvas, double xDir, double yDir, double startOffset, double endOffset)
    {
        double[] labels = axis.getColorValues();
        double min = labels[0];
        double max = labels[labels.length - 1];
        if (min == max)
        {
            min -= 1;
            max += 1;
        }

        // 1040384 is 254 * 4096, matching the 4096 offset added to the start below.
        double scale = 1040384.0 / (max - min);
        canvas.addTransformedPattern(-65552, layerId, xDir * scale, yDir * scale, startOffset * scale + (4096 - min * scale), -yDir, xDir, 0);
        delegate = canvas.getPattern(-65552);
    }

    void draw(Canvas canvas, DrawOptions options, long patternId, String gradientUrl)
    {
        if (delegate == null)
            drawWithTransform(canvas, options, patternId, gradientUrl, "linearGradient", "gradientTransform");
        else
        {
            // The delegate is cleared during its own draw so that any call back into this object
            // takes the plain drawing path instead of recursing.
            PatternBase x = delegate;
            delegate = null;
            x.draw(canvas, options, patternId, gradientUrl);
            delegate = x;
        }
    }
}
