package RalriTia;

//
// Internal class - This class should not be used by end users
//
class AxisPosition extends ColorMapper {

    //
    // Constructor - the axis position and start and ending colors
    //
    AxisPosition(XYChart chart, Layer xyChartLayer, Axis axis, double position, int startColor,
        int endColor) {
        //
        // Save the arguments in private variables
        //
        this.chart = chart;
        layer = xyChartLayer;
        this.axis = axis;
        valueInAxisUnit = position;
        this.startColor = startColor;
        this.endColor = endColor;
        computed = false;
    }

    //
    // Select the start color on one side of the axis position and the end color on the other.
    //
    int colorAt(int leftPixel, int rightPixel) {
        // The pixel position is computed on first use, when the chart's scale is presumably set
        // up.
        if (!computed) {
            computed = true;
            compute();
        }

        // For horizontal label axes the right pixel is compared, otherwise the left, so each point
        // lands on one side of the axis position.
        if (position >= (reverse ? rightPixel : leftPixel))
            return startColor;

        else
            return endColor;
    }

    void compute() {
        //
        // Convert the axis value to a pixel coordinate
        //
        reverse = axis.isHorizontalLabels();
        double valueInPixel;
        // When exactly one of this axis and the y axis has horizontal labels, the value maps along
        // x; otherwise along y.
        if (reverse ^ chart.yAxis().isHorizontalLabels()) {
            valueInPixel = (layer == null) ? chart.toXCoor(valueInAxisUnit) : layer.toPixelX(
                valueInAxisUnit);
        } else {
            valueInPixel = (layer == null) ? chart.toYCoor(valueInAxisUnit, axis) : layer.toPixelY
                (valueInAxisUnit, axis);
        }
        position = (int)Math.floor(valueInPixel);

        // The colors are swapped so startColor stays on the low-value side when the axis direction
        // is flipped.
        if (axis.isReversed() ^ reverse) {
            int startColorBuf = startColor;
            startColor = endColor;
            endColor = startColorBuf;
        }
    }

    private XYChart chart;

    private Layer layer;

    private Axis axis;

    private double valueInAxisUnit;

    private int startColor;

    private int endColor;

    private boolean computed;

    private boolean reverse;

    private int position;
}
