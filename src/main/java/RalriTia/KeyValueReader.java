package RalriTia;

/**
 * A key value reader that reads comma separated key=value pairs from a string.
 */
class KeyValueReader 
{
    private String source;
    private int position;

    private String key;
    private String value;

    /**
     * Constructs a KeyValueReader to read from a string
     */
    KeyValueReader(String source)
    {
        this.source = source;
        position = 0;
    }

    /**
     * Reads the next key and value pair. Call this first before calling getKey() and getValue().
     * @return true if a key/value pair was successfully read.
     */
    boolean next()
    {
        // A trailing comma yields no empty final pair, because position then equals the length.
        if (position >= source.length())
            return false;
        else
        {
            int endPos = source.indexOf(',', position);
            if (-1 == endPos)
                endPos = source.length();

            int eqPos = source.indexOf('=', position);
            // An '=' that belongs to a later pair is ignored, so a pair without '=' gets the whole
            // text as key and an empty value.
            if ((-1 == eqPos) || (eqPos >= endPos))
            {
                key = source.substring(position, endPos);
                value = "";
            }
            else
            {
                key = source.substring(position, eqPos);
                value = source.substring(eqPos + 1, endPos);
            }

            // Skips past the comma; after the last pair this moves one past the end, which still
            // ends iteration.
            position = endPos + 1;
            return true;
        }
    }

    /**
     * Gets the current key.
     * @return the key
     */
    String getKey()
    {
        return key;
    }

    /**
     * Gets the current value.
     * @return the value
     */
    String getValue()
    {
        return value;
    }
}
