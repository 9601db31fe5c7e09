package RalriTia;

/**
 * A bitmap decoded from optionally run-length compressed pixel data.
 */
class CompressedBitmap extends BaseBitmap
{
    /**
     * Constructs a CompressedBitmap
     * @param library the underlying TileLibrary
     * @param c the character code for this bitmap (used when the bitmap is a composite
     * between a base bitmap and a key bitmap)
     * @param buffer the buffer to read from
     * @param ptr the offset of the bitmap
     * @param palette the color palette for the bitmap
     * @param bitDepth the bit depth of each pixel
     * @param keyColor use key colors when bitDepth is 2 or 4
     */
    CompressedBitmap(TileLibrary library, char c, byte[] buffer, int ptr, int palette, int bitDepth, boolean keyColor)
    {
        super();
        this.face = library;

        // The low two bits select the encoding: 0 means raw packed pixels, any other value means
        // run-length coded, and 2 additionally means column-major order.
        int compressionMethod = (buffer[ptr + 0] & 0x3);
        int keyColorCode = (buffer[ptr + 0] & 0xFF) >> 2;
        int pixelArrayStart;
        // A second byte of 0x80 marks the wider header with 16-bit fields; any other value is read
        // as a signed one-byte advance.
        boolean twoByteWidth = (((int)buffer[ptr + 1]) & 0xFF) != 0x80;
        if (twoByteWidth)
        {
            //old tile format
            advance = buffer[ptr + 1];
            this.palette = palette;
            left = buffer[ptr + 2];
            top = buffer[ptr + 3];
            width = buffer[ptr + 4] & 0xFF;
            height = buffer[ptr + 5] & 0xFF;
            format = keyColor ? 1 : 0;

            pixelArrayStart = 6;
        }
        else
        {
            //new tile format
            advance = ByteUtil.getShort(buffer, ptr + 2);
            this.palette = palette;
            left = ByteUtil.getShort(buffer, ptr + 4);
            top = ByteUtil.getShort(buffer, ptr + 6);
            width = ByteUtil.getUnsignedShort(buffer, ptr + 8);
            height = ByteUtil.getUnsignedShort(buffer, ptr + 10);
            format = keyColor ? 1 : 0;

            pixelArrayStart = 12;
        }

        // Pixels are stored one byte per pixel in row order, whatever the source bit depth.
        pixels = new byte[width * height];

        if (compressionMethod == 0)
        {
            BitReader bitReader = new BitReader(buffer, ptr + pixelArrayStart);
            for (int p = 0; p < pixels.length; ++p)
                pixels[p] = (byte)bitReader.readBits(bitDepth);
        }
        else 
        {
            BitReader bitReader = new BitReader(buffer, ptr + pixelArrayStart);
            for (int p = 0; p < pixels.length; )
            {
                // Each run-length code starts with a 2-bit symbol: 2 is a literal pixel, 0 or 1 is
                // a short run, and 3 is followed by one bit giving the run colour and a 5-bit
                // length.
                int symbol = bitReader.readBits(2);
                if (symbol == 2)
                    pixels[p++] = (byte)bitReader.readBits(bitDepth);
                else
                { 
                    int repeatLen;
                    if (symbol == 3)
                    {
                        symbol = bitReader.readBits(1);
                        // Runs are at least two pixels long, so a 5-bit length covers 2 to 33 and
                        // a 2-bit length covers 2 to 5.
                        repeatLen = bitReader.readBits(5) + 2;
                    }
                    else
                        repeatLen = bitReader.readBits(2) + 2;
                    // Runs only encode fully off or fully on pixels; with bitDepth 4, on is 15.
                    byte pixelColor = (byte)((symbol == 0) ? 0 : (1 << bitDepth) - 1);

                    // A run is not clipped at the end of the array, so a run that overshoots the
                    // pixel count throws an index exception.
                    while (--repeatLen >= 0)
                        pixels[p++] = pixelColor;
                }
            }

                // If compressionMethod is 2, the pixels are stored column by column. So we need to 
                // transpose them to row order.
            if (compressionMethod == 2)
            {
                byte[] tempBuffer = new byte[pixels.length];
                for (int mm = 0; mm < height; ++mm)
                {
                    int offset = mm * width;
                    for (int nn = 0; nn < width; ++nn)
                        tempBuffer[offset + nn] = pixels[nn * height + mm]; 
                }
                
                pixels = tempBuffer;
            }
        }

        if (!keyColor || (bitDepth <= 1))
        {
            //normal
            //convert monochromes (or legacy 2-bit / 4-bit bitmaps) to full colors
            int colorCriteria = 1 << (bitDepth - 1);
            for (int n = 0; n < pixels.length; ++n)
                pixels[n] = (pixels[n] >= colorCriteria) ? (byte)-1 : (byte)0;
        }
        else 
        {
            //key colors
            if (bitDepth == 2)
                for (int n = 0; n < pixels.length; ++n)
                    pixels[n] = (byte)(pixels[n] * 0x55);
            else if (bitDepth == 4)
                for (int n = 0; n < pixels.length; ++n)
                    pixels[n] = (byte)(pixels[n] * 0x11);
        }

        // Only codes 0x80 and above combine with a base bitmap; the base glyph code is
        // keyColorCode + 0x40.
        if ((keyColorCode != 0) && (c >= 0x80))
        {
            //combine with the base bitmap selected by the key color code
            BaseBitmap baseBitmap = library.getGlyph((char)(keyColorCode + 0x40), keyColor ? 1 : 0);

            //create a bitmap which is the union of the two bitmaps
            int l1 = Math.min(baseBitmap.left, left);
            int t1 = Math.max(baseBitmap.left + baseBitmap.width, left + width);
            int b1 = Math.max(baseBitmap.top, top);
            // Top grows upward here, so the lower edge of each bitmap is top minus height and the
            // union spans b1 down to r1.
            int r1 = Math.min(baseBitmap.top - baseBitmap.height, top - height);
            int jj = t1 - l1;
            int kk = b1 - r1;
            byte[] lr = new byte[jj * kk];

            //copy this bitmap into the union bitmap
            for (int by = 0; by < height; ++by)
            {
                int source = by * width;
                int dest = (by + b1 - top) * jj + (left - l1);
                for (int bx = 0; bx < width; ++bx)
                    lr[dest + bx] = pixels[source + bx];
            }

            //xor the base bitmap into the union bitmap
            for (int by = 0; by < baseBitmap.height; ++by)
            {
                int source = by * baseBitmap.width;
                int dest = (by + b1 - baseBitmap.top) * jj + (baseBitmap.left - l1);
                for (int bx = 0; bx < baseBitmap.width; ++bx)
                    lr[dest + bx] ^= baseBitmap.pixels[source + bx];
            }

            //replace this bitmap with the union bitmap
            left = l1;
            top = b1;
            width = jj;
            height = kk;
            pixels = lr;
        }

        //remove all right columns that are all 0's.
        int cutColumn;
        // Scans from the rightmost column leftward and stops at the first column holding any
        // non-zero pixel; if all are zero, cutColumn ends at -1 and the width becomes 0.
        for (cutColumn = width - 1; cutColumn >= 0; --cutColumn)
        {
            int ptr1;
            for (ptr1 = cutColumn + pixels.length - width; (ptr1 >= 0) && (pixels[ptr1] == 0); ptr1 -= width)
            {
            }
            if (ptr1 >= 0)
                break;
        }

        ++cutColumn;
        if (cutColumn != width)
        {
            byte[] newBmp = new byte[cutColumn * height];
            for (int ptr1 = 0; ptr1 < height; ++ptr1)
                System.arraycopy(pixels, ptr1 * width, newBmp, ptr1 * cutColumn, cutColumn);
            pixels = newBmp;
            width = cutColumn;
        }
    }
}
