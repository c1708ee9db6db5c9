package unnamed;

/**
 * The player's profile: name, banks, avatar, options and the game last
 * chosen in the menus. One record, kept by PokerApp.
 */
public final class Profile
{
    /** The display name. */
    public String name = "Guest";
    public String userName = "";
    public String email = "";
    public String rank = "";
    /**
     * Zero or below, outside guest mode, sends SoundPromptScreen on to LoginScreen instead of the
     * lobby.
     */
    public int userId;
    /** The stamp of the player's photo on the server. */
    public String photoStamp = "";
    public boolean photoLoaded;
    /** The offline bank. */
    public int chips = 1000;
    /** The online bank. */
    public int onlineChips;
    public int chipsInPlay;
    /** 0..6 a stock avatar, 50 the player's own photo. */
    public byte avatar;
    public String pin = "";
    /** Options: sound 0 off, 1 on, 2 in-game; the start-up sound prompt; vibration; ignore chat. */
    public byte sound = 1;
    public byte soundPrompt = 1;
    public byte vibration = 1;
    public byte ignoreChat;
    /** The game chosen in the menus: 0 table play, 1 head-to-head, 2 tournament. */
    public byte gameType;
    /**
     * Sent with gameType as the level parameter of get_table_list.
     */
    public byte level;
    public byte tourneySize;
    public boolean online;

    /** Copied into tourneySize when a level is chosen in LevelMenu. */
    public byte tableId;
}
