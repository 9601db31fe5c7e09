/*
 * Writes one 5 by 3 image three ways, as a palette GIF, a palette BMP and a true-colour BMP, then
 * reads each back with ImageIO and compares every pixel with expected. The palette order red,
 * green, blue, white matches the indexes, so index y paints row y and index 3 the white last
 * column.
 */
package RalriTia;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import org.junit.Test;

public class ImageWriterTest {
    private static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff, WHITE = 0xffffff;

    // A 5 x 3 image: row 0 red, row 1 green, row 2 blue, except a white last column.
    private static int expected(int x, int y) {
        return (x == 4) ? WHITE : new int[]{RED, GREEN, BLUE}[y];
    }

    private static byte[] indexes() {
        byte[] p = new byte[15];
        for (int y = 0; y < 3; ++y)
            for (int x = 0; x < 5; ++x)
                p[y * 5 + x] = (byte)((x == 4) ? 3 : y);
        return p;
    }

    private static void check(byte[] file) throws Exception {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(file));
        assertEquals(5, img.getWidth());
        assertEquals(3, img.getHeight());
        for (int y = 0; y < 3; ++y)
            for (int x = 0; x < 5; ++x)
                assertEquals("pixel " + x + "," + y, expected(x, y), img.getRGB(x, y) & 0xffffff);
    }

    @Test
    public void gifReadsBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new GifEncoder(out).encode(indexes(), 5, 3, new int[]{RED, GREEN, BLUE, WHITE}, 4, false, 0, -1);
        check(out.toByteArray());
    }

    @Test
    public void bmpWithPaletteReadsBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new BmpWriter(out).writeImage(new int[]{RED, GREEN, BLUE, WHITE}, 4, indexes(), 5);
        check(out.toByteArray());
    }

    @Test
    public void rgbBmpReadsBack() throws Exception {
        // Filled from expected, so the true-colour file must match the very pixels the palette
        // files are checked against.
        int[] rgb = new int[15];
        for (int y = 0; y < 3; ++y)
            for (int x = 0; x < 5; ++x)
                rgb[y * 5 + x] = expected(x, y);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new BmpWriter(out).writeRgbImage(rgb, 5);
        check(out.toByteArray());
    }
}
