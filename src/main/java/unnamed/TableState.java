/*
 * Holds a snapshot of a table of up to six seats: the betting figures, up to five pots with their
 * text and winners, the five board cards, and per-seat flags for which board and hole cards are
 * used. The constructor allocates every array once and reset() refills them in place, so
 * references to seats or arrays stay valid. EngineTest fills one through
 * OfflineDealer.exportState.
 */
package unnamed;

/**
 * State record with per-seat arrays; reset() restores the defaults.
 */
public final class TableState implements Stakes {

    public boolean blindsRaised;
    public boolean awaitingAction;
    public boolean handOver;
    public boolean faceUp;
    public byte phase;
    public int raiseStep;
    public byte actor;
    public int currentBet;
    public int minRaise;
    public int maxRaise;
    public byte lastPot;

    public int[] pots = new int[5];
    public String[] potTexts = new String[5];
    /**
     * potWinners[pot] lists seat numbers; only the first potWinnerCounts[pot] entries count, since
     * reset() zeroes the rest and 0 is also seat 0.
     */
    public byte[][] potWinners = new byte[5][6];
    public byte[] potWinnerCounts = new byte[5];
    public byte seatCount;

    public PlayerData[] seats = new PlayerData[6];

    public byte button;
    public int smallBlind;
    public int bigBlind;

    public byte[] board;
    public boolean[][] boardCardUsed;
    public boolean[][] holeCardUsed;
    public byte inHandCount;
    public byte[] dealOrder;
    public boolean betsCollected;

    public TableState() {
        // Seats are created only here; reset() resets each one but never replaces it.
        for (byte i = 0; i < 6; i++) {
            this.seats[i] = new PlayerData();
        }

        for (byte i = 0; i < 5; i++) {
            this.potTexts[i] = "";
        }

        this.board = new byte[5];

        for (byte i = 0; i < 5; i++) {
            this.board[i] = -1;
        }

        this.boardCardUsed = new boolean[6][5];
        this.holeCardUsed = new boolean[6][2];
        this.dealOrder = new byte[6];

        // Ending with reset() makes a new object identical to one that has just been reset.
        this.reset();
    }

    /** Reset everything to defaults. */
    public final void reset() {
        this.blindsRaised       = false;
        this.awaitingAction       = false;
        this.handOver        = false;
        this.faceUp      = false;
        this.phase        = 0;
        // -1 marks an unset value here and for actor, currentBet, the raise limits, button, both
        // blinds and inHandCount.
        this.raiseStep = -1;
        this.actor = -1;
        this.currentBet         = -1;
        this.minRaise   = -1;
        this.maxRaise   = -1;
        this.lastPot         = 0;
        this.seatCount       = 0;
        this.button         = -1;
        this.smallBlind          = -1;
        this.bigBlind        = -1;
        this.inHandCount   = -1;
        this.betsCollected     = false;

        for (byte i = 0; i < 5; i++) {
            this.pots[i] = 0;
            this.potTexts[i] = "";

            for (byte j = 0; j < 6; j++) {
                this.potWinners[i][j] = 0;
            }

            this.potWinnerCounts[i] = 0;
        }

        for (byte i = 0; i < 6; i++) {
            this.seats[i].reset();

            for (byte j = 0; j < 5; j++) {
                this.boardCardUsed[i][j] = false;
            }

            this.holeCardUsed[i][0] = false;
            this.holeCardUsed[i][1] = false;
            // Deal order goes back to seats 0 through 5 in turn.
            this.dealOrder[i] = i;
        }

        for (byte i = 0; i < 5; i++) {
            // -1 marks a board card not yet dealt.
            this.board[i] = -1;
        }

    }

}
