package RalriTia;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

// Shared steps of the chart tests: render a chart to PNG bytes, read it back and look at pixels.
final class ChartTestSupport
{
    private ChartTestSupport() {}

    // Renders the chart as PNG in memory and reads the image back.
    static BufferedImage render(BaseChart c) throws IOException
    {
        // makeChart(Chart.PNG) returns the encoded bytes, and ImageIO decodes them as it would a
        // file.
        return ImageIO.read(new ByteArrayInputStream(c.makeChart(Chart.PNG)));
    }

    // The 0xRRGGBB colour of the pixel nearest to (x, y).
    static int rgb(BufferedImage img, double x, double y)
    {
        // getRGB returns ARGB. The mask drops the alpha so colours compare as 0xRRGGBB.
        return img.getRGB((int)Math.round(x), (int)Math.round(y)) & 0xffffff;
    }

    // Dark enough to be text or a black line: every channel below 0x60.
    static boolean dark(int p)
    {
        // p >> 16 is the red channel alone only because rgb has already cleared the alpha byte.
        return ((p >> 16) < 0x60) && (((p >> 8) & 0xff) < 0x60) && ((p & 0xff) < 0x60);
    }

    // True when a pixel within r pixels of (x, y) has exactly the given 0xRRGGBB colour.
    static boolean near(BufferedImage img, int x, int y, int r, int colour)
    {
        for (int dy = -r; dy <= r; ++dy)
            for (int dx = -r; dx <= r; ++dx)
                if (x + dx >= 0 && y + dy >= 0 && x + dx < img.getWidth() && y + dy < img.getHeight()
                    && rgb(img, x + dx, y + dy) == colour)
                    return true;
        return false;
    }

    // Counts the pixels of exactly the given colour from (left, top) up to, not including, (right, bottom).
    static int count(BufferedImage img, int left, int top, int right, int bottom, int colour)
    {
        int n = 0;
        // Both ranges are clipped to the image.
        for (int y = Math.max(0, top); y < Math.min(img.getHeight(), bottom); ++y)
            for (int x = Math.max(0, left); x < Math.min(img.getWidth(), right); ++x)
                if (rgb(img, x, y) == colour)
                    ++n;
        return n;
    }

    // An XY chart of 400 x 300 with a white plot area from (50, 30) to (350, 250) and no grid.
    static XYChart chart()
    {
        XYChart c = new XYChart(400, 300, 0xffffff, 0x000000);
        // The transparent grid colours keep grid lines out of the pixel checks.
        c.setPlotArea(50, 30, 300, 220, 0xffffff, -1, Chart.Transparent, Chart.Transparent, Chart.Transparent);
        return c;
    }
}
