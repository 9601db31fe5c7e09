package RalriTia;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

// Shared steps of the chart tests: render a chart to PNG bytes, read it back and look at pixels.
final class ChartTestSupport
{
    private ChartTestSupport() {}

    // Renders the chart as PNG in memory and reads the image back (the name says which chart it is).
    static BufferedImage render(BaseChart c, String name) throws IOException
    {
        return ImageIO.read(new ByteArrayInputStream(c.makeChart(Chart.PNG)));
    }

    static int rgb(BufferedImage img, int x, int y)
    {
        return img.getRGB(x, y) & 0xffffff;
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

    // An XY chart of 400 x 300 with a white plot area from (50, 30) to (350, 250) and no grid.
    static XYChart chart()
    {
        XYChart c = new XYChart(400, 300, 0xffffff, 0x000000);
        c.setPlotArea(50, 30, 300, 220, 0xffffff, -1, Chart.Transparent, Chart.Transparent, Chart.Transparent);
        return c;
    }
}
