/*
 * Parses groups of named option sets from a stream into a lazily created singleton and notifies a
 * listener when a group has loaded.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class OptionRegistry
{
    public String[][] names;
    public String[][][] optionKeys;
    public String[][][] optionValues;
    public MapListener listener;
    private static OptionRegistry instance;

    public static OptionRegistry getInstance()
    {
        if (instance == null)
        {
            instance = new OptionRegistry();
        }
        return instance;
    }

    /**
     * Stream layout: a count byte, then for each entry a skipped byte, the name, two skipped
     * strings, an option count byte, that many key/value string pairs and a trailing skipped byte.
     * group must be 0 or 1 because only two slots are allocated. Counts above 127 read as negative
     * and fail array creation. Returns false in every case.
     */
    public final boolean readOptions(DataInputStream stream, byte group) throws IOException
    {
        byte count = stream.readByte();
        if (this.names == null)
        {
            this.names = new String[2][];
            this.optionKeys = new String[2][][];
            this.optionValues = new String[2][][];
        }

        this.names[group] = new String[count];
        this.optionKeys[group] = new String[count][];
        this.optionValues[group] = new String[count][];

        for (int i = 0; i < count; i++)
        {
            // fields not kept by the client are read and skipped
            stream.readByte();
            this.names[group][i] = stream.readUTF();
            stream.readUTF();
            stream.readUTF();
            byte optionCount = stream.readByte();

            this.optionKeys[group][i] = new String[optionCount];
            this.optionValues[group][i] = new String[optionCount];

            for (int j = 0; j < optionCount; j++)
            {
                this.optionKeys[group][i][j] = stream.readUTF();
                this.optionValues[group][i][j] = stream.readUTF();
            }

            stream.readByte();
        }

        if (this.listener != null)
        {
            // Event 12 tells the listener that a group has been replaced.
            this.listener.onEvent(12, null);
        }

        return false;
    }

}
