package unnamed;

/**
 * State record with per-seat arrays; reset() restores the defaults.
 */
public final class PlayerState implements Stakes {

    public boolean online;
    public boolean paused;
    public boolean ended;
    public boolean visible;
    public byte phase;
    public int selectedLevel;
    public byte selectedSeat;
    public int bank;
    public int blindIndex;
    public int buyInIndex;
    public byte rank;

    public int[] chipCounts = new int[5];
    public String[] names = new String[5];
    public byte[][] hands = new byte[5][6];
    public byte[] handSizes = new byte[5];
    public byte dealer;

    public PlayerData[] seats = new PlayerData[6];

    public byte turn;
    public int pot;
    public int round;

    public byte[] bets;
    public boolean[][] folded;
    public boolean[][] allIn;
    public byte lastAction;
    public byte[] order;
    public boolean showdown;

    public PlayerState() {
        for (byte i = 0; i < 6; i++) {
            this.seats[i] = new PlayerData();
        }

        for (byte i = 0; i < 5; i++) {
            this.names[i] = "";
        }

        this.bets = new byte[5];

        for (byte i = 0; i < 5; i++) {
            this.bets[i] = -1;
        }

        this.folded = new boolean[6][5];
        this.allIn = new boolean[6][2];
        this.order = new byte[6];

        this.reset();
    }

    /** Reset everything to defaults. */
    public final void reset() {
        this.online       = false;
        this.paused       = false;
        this.ended        = false;
        this.visible      = false;
        this.phase        = 0;
        this.selectedLevel = -1;
        this.selectedSeat = -1;
        this.bank         = -1;
        this.blindIndex   = -1;
        this.buyInIndex   = -1;
        this.rank         = 0;
        this.dealer       = 0;
        this.turn         = -1;
        this.pot          = -1;
        this.round        = -1;
        this.lastAction   = -1;
        this.showdown     = false;

        for (byte i = 0; i < 5; i++) {
            this.chipCounts[i] = 0;
            this.names[i] = "";

            for (byte j = 0; j < 6; j++) {
                this.hands[i][j] = 0;
            }

            this.handSizes[i] = 0;
        }

        for (byte i = 0; i < 6; i++) {
            this.seats[i].reset();

            for (byte j = 0; j < 5; j++) {
                this.folded[i][j] = false;
            }

            this.allIn[i][0] = false;
            this.allIn[i][1] = false;
            this.order[i] = i;
        }

        for (byte i = 0; i < 5; i++) {
            this.bets[i] = -1;
        }

    }

}
