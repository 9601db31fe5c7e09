package RalriTia;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

//
// Gif Encoder
//
class GifEncoder
{
    private OutputStream out;

    //
    // Constructor
    //
    GifEncoder(OutputStream out)
    {
        this.out = out;
    }

    private final void writeByte(int b) throws IOException
    {
        out.write(b);
    }

    private final void writeShort(int n) throws IOException
    {
        writeByte(n & 255);
        writeByte(n >> 8);
    }

    private final void writeBytes(byte[] buf, int offset, int numb) throws IOException
    {
        out.write(buf, offset, numb);
    }

    //
    // Encodes the image
    //
    void encode(byte[] pixels, int w, int h, int[] colors, int numCols, boolean interlaced,
        int bkColor, int transparent) throws IOException
    {
        int BitsPerPixel;

        // Calc bits per pixel
        numCols--;
        // Finds the bits needed for the highest index, with a minimum of 1: 2 colors give 1 bit, 5
        // colors give 3 bits, 256 colors give 8 bits.
        for (BitsPerPixel = 1; (numCols >>= 1) > 0; ++BitsPerPixel)
            ;
        // The color table written below is padded to a power of two, so colors must hold at least
        // that many entries.
        numCols = 1 << BitsPerPixel;

        // Create header
        writeByte('G');
        writeByte('I');
        writeByte('F');
        writeByte('8');
        // The transparency extension below needs the 89a version, so 87a is written only when
        // there is no transparent color.
        writeByte(transparent < 0 ? '7' : '9'); // Generate GIF87a or GIF89a
        writeByte('a');

        // Write screen descriptor
        writeShort(w);
        writeShort(h);
        // Top bit marks a global color table; both the color resolution and the table size fields
        // hold bits per pixel minus one.
        writeByte(0x80 | (BitsPerPixel - 1) << 4 | (BitsPerPixel - 1)); // Use global color map
        writeByte(bkColor); // Use background colour
        writeByte(0);

        // Write global color map
        for (int i = 0; i < numCols; ++i)
        {
            int c = colors[i];
            writeByte(c >> 16);
            writeByte(c >> 8);
            writeByte(c);
        }

        if (transparent >= 0)
        {
            // Write extension
            writeByte('!');
            // Graphic control extension: block size 4, flags, a two-byte delay of zero, the
            // transparent index, then a block terminator.
            writeByte(0xf9);
            writeByte(0x4);
            writeByte(0x1); // Transparent Flag set
            writeByte(0x0);
            writeByte(0x0);
            writeByte(transparent); // Transparent color index
            writeByte(0x0);
        }

        // Write image descriptor
        writeByte(',');
        writeShort(0);
        writeShort(0);
        writeShort(w);
        writeShort(h);

        // Interlacing is only used for images taller than 8 lines
        if (h <= 8)
            interlaced = false;
        writeByte(interlaced ? 0x40 : 0); // Interlace flag

        // LZW needs a minimum code size of 2, even for 1-bit images.
        int CodeSize = BitsPerPixel <= 1 ? 2 : BitsPerPixel;
        writeByte(CodeSize); // LZW code size

        if (interlaced)
        {
            byte[] tmpPixels = pixels;
            pixels = new byte[w * h];

            // Rows are reordered into the four GIF interlace passes: every 8th row from 0, every
            // 8th from 4, every 4th from 2, then every 2nd from 1.
            for (int tmpIdx = 0, y = 0, pass = 0; pass < 4; tmpIdx += w)
            {
                // Interlace algorithm
                System.arraycopy(tmpPixels, y * w, pixels, tmpIdx, w);

                switch (pass)
                {
                    case 0:
                    case 1:
                        y += 8;
                        break;
                    case 2:
                        y += 4;
                        break;
                    case 3:
                        y += 2;
                        break;
                }

                if (y >= h)
                {
                    pass += 1;
                    // The next pass starts at row 4, then 2, then 1.
                    y = 8 >> pass;
                }
            }

            compress(CodeSize + 1, pixels, w * h);
        }
        else
            compress(CodeSize + 1, pixels, w * h); // Non-interlaced

        writeByte(0x0); // End of line
        writeByte(';'); // End of GIF file
    }

    //-----------
    // LZW Stuff
    //-----------

    private final static int HSIZE = 5003;

    private int codeSize;

    private int maxCode; // Max code value for codeSize bits

    /**
     * GIF limits LZW codes to 12 bits, so at most 4096 table entries.
     */
    private final static int maxBits = 12; // Maximum bits per code

    private final static int maxMaxCode = 1 << maxBits;

    // Writes a clear code using the given code size and starts using that code size.
    private void clearCode(int code, int codeSize) throws IOException
    {
        writeBits(code, codeSize);
        setCodeSize(codeSize);
    }

    // Sets the current code size and the max code value for it.
    private void setCodeSize(int codeSize)
    {
        this.codeSize = codeSize;

        // At 12 bits maxCode is set beyond any reachable code so the width never grows past 12.
        if (this.codeSize == maxBits)
            maxCode = maxMaxCode;
        else
            maxCode = (1 << this.codeSize) - 1;
    }

    // Output the given code. The code size grows when the next free entry exceeds the max code
    // of the current code size.
    private void writeCode(int code, int freeEnt) throws IOException
    {
        writeBits(code, codeSize);

        if (freeEnt > maxCode) // Incrementing
            setCodeSize(codeSize + 1);
    }

    // Writes a clear code using the current code size, then resets the code size.
    private void clearCodeEnd(int code, int codeSize) throws IOException
    {
        // The clear code is written at the current width, because the decoder still reads codes at
        // that width; only after it is written does the width reset.
        writeBits(code, this.codeSize);

        // Reset code
        setCodeSize(codeSize);
    }

    // LZW compression
    private void compress(int initCodeSize, byte[] pixels, int nPixels) throws IOException
    {
        int ent;
        int freeEnt; // First unused entry
        int hshift;

        // Set up the necessary values
        int ClearCode = 1 << (initCodeSize - 1);
        int EOFCode = ClearCode + 1;
        freeEnt = ClearCode + 2;

        // Stops at the first hshift where HSIZE shifted left by (8 - hshift) reaches 65536; with
        // HSIZE 5003 this ends at hshift 4.
        for (hshift = 8; HSIZE << 8 - hshift < 65536; --hshift)
            ;

        clearHashTable(); // Clear hash table
        resetBuf();
        clearCode(ClearCode, initCodeSize);

        int i = 0;
        // Reads pixels[0] without a check, so nPixels must be at least 1.
        ent = pixels[i++] & 255;

        while (i < nPixels)
        {
            int fcode;
            int c;

            c = pixels[i++] & 255;

            // Keys the table by the pair (prefix code, next pixel); the prefix needs at most 12
            // bits, so the pair is unique.
            fcode = (c << 12) + ent;

            int index = findHashTable((c << hshift) ^ ent, fcode);

            if (hashTable[index] == fcode) // Same occurrence?
                ent = codeTable[index];
            else
            {
                writeCode(ent, freeEnt);
                ent = c;

                // New entries are added until the 4096-code limit; after that the table is cleared
                // and a clear code is written.
                if (freeEnt < maxMaxCode)
                {
                    hashTable[index] = fcode;
                    codeTable[index] = freeEnt++; // Code -> hash table
                }
                else
                {
                    // The table is full, so clear it and start over
                    clearHashTable();

                    freeEnt = ClearCode + 2;

                    clearCodeEnd(ClearCode, initCodeSize); // Clear packet
                }
            }
        }

        // Put out the final code.
        writeCode(ent, freeEnt);
        // The EOF code follows the last data code at the current width.
        writeCode(EOFCode, freeEnt);

        finish();
    }

    //-----------------
    // Hashing
    //-----------------

    private int[] hashTable = new int[HSIZE];

    private int[] codeTable = new int[HSIZE];

    private void clearHashTable()
    {
        Arrays.fill(hashTable, -1);
    }

    private int findHashTable(int i, int fcode)
    {
        int disp;

        // Probing steps backward by HSIZE - i, or by 1 from slot 0; a prime HSIZE lets the probe
        // reach every slot.
        if (0 == i)
            disp = 1;
        else
            disp = HSIZE - i;

        // Empty slots are marked with -1
        while ((hashTable[i] >= 0) && (hashTable[i] != fcode))
        {
            i -= disp;

            if (i < 0)
                i += HSIZE;
        }

        return i;
    }

    private int cur_accum = 0;

    private int cur_bit = 0;

    // Packet buffer.
    private byte[] accumArr = new byte[256];

    // Number of bytes in the packet buffer.
    private int bufIndex;

    private void resetBuf()
    {
        bufIndex = 0;
    }

    private void writeBits(int bits, int numBits) throws IOException
    {
        cur_accum |= bits << cur_bit;
        cur_bit += numBits;

        while (cur_bit >= 8)
        {
            bufByte((byte) (cur_accum & 0xff));
            cur_accum >>= 8;
            cur_bit -= 8;
        }
    }

    private void bufByte(byte c) throws IOException
    {
        accumArr[bufIndex++] = c;

        // GIF data sub-blocks hold at most 255 bytes; the buffer is flushed at 254.
        if (bufIndex >= 254)
            rowBuf();
    }

    private void rowBuf() throws IOException
    {
        if (bufIndex > 0)
        {
            // Each sub-block is written as a length byte and then the data.
            writeByte(bufIndex);
            writeBytes(accumArr, 0, bufIndex);
            bufIndex = 0;
        }
    }

    private void finish() throws IOException
    {
        // Pushes out the bits still left in the accumulator as one final partial byte.
        if (cur_bit > 0)
            bufByte((byte) (cur_accum & 0xff));

        rowBuf();
    }
}
