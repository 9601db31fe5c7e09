package RalriTia;

import java.io.IOException;
import java.io.OutputStream;

//A class to write bitmap image data to an ouput stream.

class BitStreamEncoder
{
    //
    // Write a value as a variable length integer with 7 bits per byte, most significant first
    //
    private static void writeVarInt(OutputStream stream, int value) throws IOException {
        int bytes;
        // The first mask includes the sign bit, so negative values take five bytes.
        if ((value & (-1 << 28)) != 0)
            bytes = 5;
        else if ((value & (127 << 21)) != 0)
            bytes = 4;
        else if ((value & (127 << 14)) != 0)
            bytes = 3;
        else if ((value & (127 << 7)) != 0)
            bytes = 2;
        else
            bytes = 1;

        // Cases fall through on purpose, writing the high groups first, each flagged with 0x80;
        // e.g. 300 gives 0x82 then 0x2C.
        switch (bytes) {
        case 5:
            stream.write(0x80 | (value >>> 28));
        case 4:
            stream.write(0x80 | ((value >>> 21) & 0x7F));
        case 3:
            stream.write(0x80 | ((value >>> 14) & 0x7F));
        case 2:
            stream.write(0x80 | ((value >>> 7) & 0x7F));
        }

        // The last byte has no 0x80, which ends the number.
        stream.write(value & 0x7F);
    }

    //
    // Write a bitmap image to an ouput stream using an efficient bit encoding.
    //
    static void writeBits(OutputStream stream, byte[] bitmap, int width) throws IOException {
        //two zero header bytes
        stream.write(0);
        stream.write(0);

        //width and height
        writeVarInt(stream, width);
        // Trailing bytes that do not fill a whole row are not written.
        int height = (width == 0) ? 0 : (bitmap.length / width);
        writeVarInt(stream, height);

        //write the image data row by row
        for(int row = 0; row < height; ++row) {
            int offset = row * width;
            int end = offset + width;

            //starts a new row with 0
            int bufferSize = 0;
            byte buffer = 0;
            for(int r = offset; r < end; ++r) {
                // Only the lowest bit of each pixel byte is used.
                buffer = (byte)((byte)(buffer << 1) | (bitmap[r] & 1));
                ++bufferSize;

                if (bufferSize >= 8) {
                    stream.write(buffer);
                    buffer = 0;
                    bufferSize = 0;
                }
            }

            //shift incomplete buffers to the most significant bits
            if (bufferSize > 0)
                stream.write((byte)(buffer << (8 - bufferSize)));
        }
    }
}
