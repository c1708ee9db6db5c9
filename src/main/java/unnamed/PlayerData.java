package unnamed;

/**
 * Player record. reset() restores the default values.
 */
public final class PlayerData implements Stakes {

  public String name;
  public byte rank;
  public boolean online;
  public boolean ready;
  public boolean sharing;
  public int wins;
  public int losses;
  public byte status;
  public int score;
  public byte[] cardSlots;
  public byte[] handValues;
  public byte lastCard;
  public byte[] deckOrder;
  public String pendingName;
  public String pendingCode;
  public String note;

  /**
   * Default constructor. Initializes card arrays and strings.
   */
  public PlayerData() {
    this.cardSlots = new byte[5];
    for (byte i = 0; i < 5; i++) {
      this.cardSlots[i] = -1;
    }
    this.handValues = new byte[3];
    this.deckOrder = new byte[5];
    this.pendingName = "";
    this.pendingCode = "";
    this.note = "";
  }

  /**
   * Reset all fields to default values.
   */
  public final void reset() {
    this.name = "NoName";
    this.rank = -1;
    this.online = false;
    this.ready = false;
    this.sharing = false;
    this.wins = 0;
    this.losses = 0;
    this.status = 0;
    this.score = 0;
    this.cardSlots[0] = -1;
    this.cardSlots[1] = -1;
    this.handValues[0] = 0;
    this.handValues[1] = 0;
    this.handValues[2] = 0;
    this.lastCard = -1;
    this.deckOrder[0] = -1;
    this.deckOrder[1] = -1;
    this.pendingName = "";
    this.pendingCode = "";
    this.note = "";
  }
}
