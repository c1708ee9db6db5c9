/*
 * Holds one player's seat, stake and hand state plus preformatted text for chips, bet and
 * winnings. The constructor allocates the card and option arrays once; reset() then restores
 * defaults in place, reusing those arrays rather than replacing them.
 */
package unnamed;

/**
 * Player record. reset() restores the default values.
 */
public final class PlayerData implements Stakes {

  public String name;
  public byte playerType;
  public boolean seated;
  public boolean inPlay;
  public boolean winner;
  public int chips;
  public int bet;
  public byte lastAction;
  public int winnings;
  public byte[] holeCards;
  public byte[] options;
  public byte handType;
  public byte[] bestRanks;
  public String chipsText;
  public String betText;
  public String winningsText;

  /**
   * Default constructor. Initializes card arrays and strings.
   */
  public PlayerData() {
    this.holeCards = new byte[5];
    for (byte i = 0; i < 5; i++) {
      this.holeCards[i] = -1;
    }
    this.options = new byte[3];
    // Left as zeros until reset() sets its first two entries to -1.
    this.bestRanks = new byte[5];
    this.chipsText = "";
    this.betText = "";
    this.winningsText = "";
  }

  /**
   * Reset all fields to default values.
   */
  public final void reset() {
    this.name = "NoName";
    this.playerType = -1;
    this.seated = false;
    this.inPlay = false;
    this.winner = false;
    this.chips = 0;
    this.bet = 0;
    this.lastAction = 0;
    this.winnings = 0;
    // Only slots 0 and 1 are cleared here; slots 2 to 4 of holeCards and bestRanks keep whatever
    // they held before.
    this.holeCards[0] = -1;
    this.holeCards[1] = -1;
    this.options[0] = 0;
    this.options[1] = 0;
    this.options[2] = 0;
    this.handType = -1;
    this.bestRanks[0] = -1;
    this.bestRanks[1] = -1;
    this.chipsText = "";
    this.betText = "";
    this.winningsText = "";
  }
}
