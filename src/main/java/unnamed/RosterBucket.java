package unnamed;

/**
 * A list of short values with a byte count.
 */
public final class RosterBucket {
    public short[] slots;
    /**
     * A byte, so it can reach at most index 127 of slots.
     */
    public byte cursor;
}
