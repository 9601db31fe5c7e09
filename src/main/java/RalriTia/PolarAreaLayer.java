package RalriTia;

/// <summary>
/// A layer in a PolarChart.
/// </summary>
public class PolarAreaLayer extends PolarLayer {
    /**
     * Copies only the first count points of xs and ys, so the filled polygon uses just the valid
     * points.
     */
    void drawLayer() {
        double[] vx = new double[count];
        double[] vy = new double[count];
        System.arraycopy(xs, 0, vx, 0, count);
        System.arraycopy(ys, 0, vy, 0, count);
        drawArea.polygon(vx, vy, borderColor, color);
    }
}
