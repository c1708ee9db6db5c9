package unnamed;

/**
 * The choices a table is opened with: online or offline, the kind of game,
 * the stake and tournament size, and the player's name and avatar.
 */
public final class TableSetup
{
    /**
     * True opens the table online, false plays it offline.
     */
    public boolean networked;
    /** 0 table play, 1 head-to-head, 2 tournament. */
    public byte gameType;
    /** 0..5, an index into GameConstants.BLIND_LEVELS and ENTRY_FEES. */
    public byte stakeIndex;
    /** 0..4, an index into GameConstants.TOURNEY_SIZES and PRIZE_SHARES. */
    public byte tourneySizeIndex;
    /**
     * The name the player entered for this table.
     */
    public String playerName;
    /** 0..7 a stock avatar, 50 or more the player's own photo. */
    public byte avatarId;
}
