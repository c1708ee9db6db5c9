/*
 * Keeps the active bit flags, plus a record of every flag ever set that clearing never removes.
 */
package unnamed;

public final class BitFlags {

    private static int activeFlags;
    private static int allFlags;

    public static void setFlags(int f) {
        activeFlags |= f;
        allFlags |= f;
    }

    public static void clearFlags(int f) {
        activeFlags &= ~f;
    }
}
