package RalriTia;

import java.util.EventObject;

/**
 * The view port of a ChartViewer has changed. It tells whether the chart and its image map need
 * to be made again.
 */
public class ViewPortChangedEvent extends EventObject {
    private boolean needUpdateChart;
    private boolean needUpdateImageMap;

    /**
     * Both flags are fixed when the event is made. A listener checks needUpdateChart before making
     * the chart again.
     */
    public ViewPortChangedEvent(ChartViewer source, boolean needUpdateChart, boolean needUpdateImageMap) {
        super(source);
        this.needUpdateChart = needUpdateChart;
        this.needUpdateImageMap = needUpdateImageMap;
    }

    public boolean needUpdateChart() {
        return needUpdateChart;
    }

    public boolean needUpdateImageMap() {
        return needUpdateImageMap;
    }
}
