package unnamed;

/**
 * One tournament entrant of a Roster: name, chips, place and table.
 */
public final class Entrant {
    public String name;
    public int value;          // chips
    public int sortKey;        // chips at the start of the last playHand
    public short id;           // entry index
    public byte avatar;          // avatar id
    public short rank;         // place, 1 = best
    public byte bucketIndex;   // table number, -1 = none
    public boolean pending;    // still in the tournament

    public Entrant() {
        // The name starts empty, not null, so it can be drawn or appended before it is set.
        name = "";
    }
}
