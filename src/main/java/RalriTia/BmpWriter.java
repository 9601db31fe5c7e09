/*
 * Writes little-endian BMP data to the stream given at construction. writeImage writes an 8-bit
 * palettized image with depth palette entries, and writeRgbImage writes a 24-bit image; depth 0
 * selects the 24-bit layout in both header writers. Each call writes the file header, then the
 * info header, then rows from the bottom up, each padded to a multiple of four bytes.
 */
package RalriTia;

import java.io.IOException;
import java.io.OutputStream;

class BmpWriter{
    private OutputStream out;

    BmpWriter(OutputStream output) {
        out = output;
    }

    private void writeBitmapHeader(int width, int height, int depth) throws IOException {
        int paletteSize = depth * 4;
        int w = (depth == 0) ? width * 3 : width;
        // Rounds the row's byte count up to a multiple of four; for example, width 5 at 24 bits
        // gives w = 15 and lineSize = 16.
        int lineSize = ((w + 3) / 4) * 4;

        writeInt16(0x4D42);
        // The size field covers the 0x36 bytes of both headers, plus the palette, plus the padded
        // pixel rows.
        writeInt32(0x36 + paletteSize + lineSize * height);
        writeInt32(0);
        writeInt32(0x36 + paletteSize);
    }

    private void writeInfoHeader(int width, int height, int depth) throws IOException {
        int bitCount = (depth == 0) ? 24 : 8;
        int w = (depth == 0) ? width * 3 : width;
        int lineSize = ((w + 3) / 4) * 4;

        writeInt32(0x28);
        writeInt32(width);
        writeInt32(height);
        writeInt16(0x1);
        writeInt16(bitCount);
        writeInt32(0);
        writeInt32(lineSize * height);
        writeInt32(0);
        writeInt32(0);
        writeInt32(depth);
        writeInt32(depth);
    }

    private void writeBytes(byte[] value, int offset, int length) throws IOException{
        out.write(value, offset, length);
    }

    /**
     * OutputStream.write keeps only the low eight bits of its argument, so the shifts emit the
     * bytes lowest first.
     */
    private void writeInt32(int value) throws IOException{
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }

    private void writeInt16(int value) throws IOException{
        out.write(value);
        out.write(value >> 8);
    }

    void writeImage(int[] palette, int depth, byte[] image, int width) throws IOException {
        // Integer division drops a partial last row; for example, 10 bytes at width 3 gives a
        // height of 3.
        int height = (width == 0) ? 0 : image.length / width;

        writeBitmapHeader(width, height, depth);
        writeInfoHeader(width, height, depth);

        for(int i = 0; i < depth; ++i)
            writeInt32(palette[i]);

        int lineSize = ((width + 3) / 4) * 4;
        byte[] padding = new byte[4];
        // BMP stores the bottom row first, so rows are written from height - 1 down to 0.
        for(int line = height - 1; line >= 0; --line) {
            writeBytes(image, line * width, width);
            if (lineSize > width)
                writeBytes(padding, 0, lineSize - width);
        }
    }

    void writeRgbImage(int[] image, int width) throws IOException {
        // A null image or a zero width writes nothing, not even the headers.
        if ((image == null) || (width == 0))
            return;

        int height = image.length / width;
        writeBitmapHeader(width, height, 0);
        writeInfoHeader(width, height, 0);

        int lineSize = ((width * 3 + 3) / 4) * 4;
        byte[] line = new byte[lineSize];

        for(int i = width * 3; i < lineSize; ++i)
            line[i] = 0;

        for(int y = height - 1; y >= 0; --y) {
            int offset = y * width;
            int pos = 0;

            for(int x = offset; x < offset + width; ++x) {
                int c = image[x];
                // Each pixel is stored as blue, green, then red; bits above 24 are dropped.
                line[pos++] = (byte)c;
                line[pos++] = (byte)(c >> 8);
                line[pos++] = (byte)(c >> 16);
            }

            writeBytes(line, 0, lineSize);
        }
    }
}
