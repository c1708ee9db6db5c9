package unnamed;

/**
 * A list of short values with a byte count.
 */
public final class SavedLevels {
    public short[] levels;
    public byte count;
}
