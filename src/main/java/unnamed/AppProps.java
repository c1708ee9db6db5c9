package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Reads the MIDlet's properties (the .jad or the manifest).
 */
public final class AppProps
{
    public static String getParam(MIDlet midlet, String key)
    {
        return midlet.getAppProperty(key);
    }

    public static boolean getBoolean(MIDlet midlet, String key, boolean def)
    {
        String v = getParam(midlet, key);
        if(v == null)
            return def;
        // Only the text "true" (spaces trimmed, any case) gives true; any other value gives false,
        // and def is used only when the property is missing.
        return v.trim().equalsIgnoreCase("true");
    }

    /** The property as an int, or -1 when it is absent or not a number. */
    public static int getInt(MIDlet midlet, String key)
    {
        try
        {
            // A missing property makes trim throw, so it also ends in -1.
            return Integer.parseInt(getParam(midlet, key).trim());
        }
        catch(Exception e)
        {
            return -1;
        }
    }
}
