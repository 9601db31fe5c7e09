/*
 * Pairs mutable public x, y coordinates with a BaseChart reference.
 */
package RalriTia;

class ChartLocation {
    ChartLocation(int x, int y, BaseChart chart) {
        this.x = x;
        this.y = y;
        this.chart = chart;
    }

    public int x;
    public int y;
    public BaseChart chart;
}
