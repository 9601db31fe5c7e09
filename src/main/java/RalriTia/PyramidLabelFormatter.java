package RalriTia;

//
// Extends LabelFormatter2 to provide formatted label using the pyramid layer's label format
//
class PyramidLabelFormatter extends LabelFormatter2
{
    // The PyramidChart object to provide label formatting for
    private PyramidChart chart;

    // The layer number
    private int layerIndex;

    //
    // Constructor
    //
    PyramidLabelFormatter(PyramidChart chart, int layerIndex)
    {
        this.chart = chart;
        this.layerIndex = layerIndex;
    }

    /**
     * Formatting is delegated to the chart on each call, so the label follows the layer's current
     * format.
     */
    String formatLabel(String legendText, int legendKey)
    {
        return chart.formatLayerLabel(layerIndex, legendText, legendKey);
    }
}
