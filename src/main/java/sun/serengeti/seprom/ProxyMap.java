/*
 * Maps component ID bytes to table positions and display text by scanning the component table over
 * its first totalEntries entries.
 */
package sun.serengeti.seprom;

public abstract class ProxyMap
{
    public static final int INDEX_NOT_FOUND = -1;
    public static final int COMPONENT_NOT_FOUND = -1;
    private static int totalEntries;
    public static final byte[] proxyComponentMap = null;
    private static final String[] proxyComponentDisplay = null;

    public static byte getComponentID(int subop,
        int prodType, int node, int slot,
            int dev, int chip, int reg)
    {
        return (byte) 0;
    }

    /**
     * Returns the first index whose entry equals id, or INDEX_NOT_FOUND (-1) when none matches.
     */
    public static int getComponentIndex(byte id)
    {
        for (int i = 0; i < totalEntries; i++)
            if (proxyComponentMap[i] == id) return i;
        return INDEX_NOT_FOUND;
    }

    public static String displayComponent(byte id)
    {
        for (int i = 0; i < totalEntries; i++)
            if (proxyComponentMap[i] == id)
                return proxyComponentDisplay[i];
        // Returns four spaces when no entry matches.
        return "    ";
    }
}
