package RalriTia;

//
// Reads bit fields from a byte array, starting at a byte offset. The bits of each byte are read
// from the most significant bit down.
//
class BitReader
{
    private byte[] buffer;

    //
    // Position of the next bit, counted in bits from the start of the buffer
    //
    private int bitPosition;

    BitReader(byte[] buffer, int offset)
    {
        this.buffer = buffer;
        // The offset is in bytes, and the position is in bits.
        this.bitPosition = offset * 8;
    }

    //
    // Read the next count bits (up to 31) as an unsigned number, the first bit read being the
    // most significant.
    //
    int readBits(int count)
    {
        // A count of 0 returns 0. Reading past the end of the buffer throws.
        int value = 0;
        for (int i = 0; i < count; ++i)
        {
            // Example: byte 0xA0 read 3 bits at a time gives 101, which is 5. A negative byte
            // works too, since & 1 drops the sign-extended bits.
            int bit = (buffer[bitPosition >> 3] >> (7 - (bitPosition & 7))) & 1;
            value = (value << 1) | bit;
            ++bitPosition;
        }
        return value;
    }
}
