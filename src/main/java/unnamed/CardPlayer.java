/*
 * Models one seat at the card table and plays it when the computer controls it. Per hand,
 * resetHand clears the seat and addCard takes the two hole cards. computeFlags records which
 * actions the seat may take, and chooseAction picks a credit amount. To pick it, chooseAction
 * encodes the board and hole cards into a 14-word state with evaluateHand, then decideBid chooses
 * an action code through decidePreFlop or decidePostFlop and turns it into credits.
 * evaluateShowdown and markBestCards rebuild the final hand and locate its five cards, copyTo
 * publishes the seat to a PlayerData snapshot, and writeTo/readFrom save and reload the seat's
 * identity and credits. The starting-hand tables are static, so every seat shares them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One seat at the table: the player's state plus the computer player's
 * hand evaluation and betting decisions.
 */
public final class CardPlayer implements Stakes {

    /* ---------------- Host links ---------------- */

    /** The running table. */
    public OfflineDealer table;

    /** This player's seat number. */
    public byte seat;

    /** Display name. */
    public String playerName;

    /** Player type: 0 the player, 2 a computer player; non-zero adds random variation to the computer player's choices. */
    public byte playerType;

    /** Flag: this seat takes part in the current hand. */
    public boolean inPlay;

    /** Flag: a player has been registered in this seat. */
    public boolean seated;

    /** Last credit pool counted by {@link #remainingRatio()}. */
    public byte lastPot;

    /* ---------------- Hole cards ---------------- */

    /** Number of hole cards. */
    public byte capacity;

    /** Number of hole cards dealt so far. */
    public byte cardsAdded;

    /** Hole cards. */
    public byte[] cards;

    /** Status copied to the snapshot; reset after each copy. */
    public byte lastAction;

    /** Flag copied to the snapshot. */
    public boolean winner;

    /* ---------------- Evaluation result ---------------- */

    /** Hand category of the last evaluation. */
    public int handType;

    /** Ranks of the best five cards of the last evaluation. */
    public int[] bestCards;

    /** Bits of the actions open to this seat. */
    public byte decisionFlags;

    /** Credits the player holds. */
    public int chips;

    /** Credits put in during the current betting round. */
    public int bet;

    /** Score copied to the snapshot. */
    public int winnings;

    /** Which of the seven cards (hole cards first) make up the best five. */
    public boolean[] matched;

    /** Starting-hand values for two different ranks, rows by higher rank. */
    public static int[][] singlePairTable;

    /** Starting-hand values by rank pair; negative entries point into {@link #singlePairTable}. */
    public static int[][][] pairTable;

    /** Margin by which the own score must lead, per board size. */
    public static final int[] ownLeadMargin = {0, 50, 100};

    /** Margin by which the opposing score must lead, per board size. */
    public static final int[] oppLeadMargin = {100, 50, 0};

    /** Margin for marginal hands, per board size. */
    public static final int[] weakLeadMargin = {80, 40, 0};

    /** Flush bonus by the number of missing higher cards of the suit. */
    public static final int[] flushBonus = {250, 175, 150, 125, 100, 75, 50, 25, 0, 0};

    /** Bonus for two pair, per board size. */
    public static final int[] twoPairBonus;

    /** Bonus for one pair, per board size. */
    public static final int[] onePairBonus;

    /** Encoded state of the last evaluation. */
    public int[] handState = new int[14];

    /** The two hole cards as evaluator input. */
    public int[] pairCards = new int[2];

    /** Encoded state used before any board card is out. */
    public static int[] emptyState;

    static {
        int[] flagWins = {40, 20, 0};
        // twoPairBonus, onePairBonus and the margin arrays are indexed by boardSize - 3 in
        // decidePostFlop, so index 0 is three board cards, 1 is four and 2 is five.
        twoPairBonus = new int[]{20, 10, 0};
        onePairBonus = new int[]{15, 5, 0};
        char[] suitLetters = {'C', 'D', 'H', 'S'};
        char[] rankLetters = {'2', '3', '4', '5', '6', '7', '8', '9', 'T', 'J', 'Q', 'K', 'A'};
    }

    /* ---------------- Construction ---------------- */

    /**
     * Empty seat.
     */
    public CardPlayer(OfflineDealer table, byte seat) {
        this.table = table;
        this.seat = seat;
        playerName = "NoName";
        // The hole-card count is fixed at two here; chooseAction, evaluateShowdown, markBestCards
        // and lookupValue read cards[0] and cards[1] directly, so they rely on this size.
        capacity = 2;
        cards = new byte[capacity];
        inPlay = false;
        seated = false;
        chips = 0;
        bet = 0;
        decisionFlags = 0;
        // bestCards holds five ranks and matched seven flags: the two hole cards first, then up to
        // five board cards, the same order markBestCards uses.
        bestCards = new int[5];
        lastAction = 0;
        matched = new boolean[7];
        // Each table entry takes two characters, and each character becomes 81 minus its character
        // code. The first value is read for cards of different suits and the second for cards of
        // one suit. lookupValue treats a negative result as a pointer into singlePairTable.
        String handCodes = "IJIJIJIJIIIIUUIILMMNTTSSRRIIIIIIIIIIIIIIIIHH[[LMVVHHHHHHHHHIHIIIIIIIILWWHHHHYYHHHIHIIIIIIKXXddHHHHHHHIHIIIIKZZHHHHHHHHHIHIIKNNHHHHHHHHHIHK\\\\ccHHHHHHHK]]HHHHHHHK^^HHHHHK__HHHH``HHaabb";
        int codePos = 0;
        // The outer index is 12 minus the higher rank index, so row 0 holds the top rank with 13
        // entries and row 12 the lowest rank with one; the loop reads 91 entries in all.
        int[][][] pairs = new int[13][][];
        for (int first = 12; first >= 0; first--) {
            pairs[12 - first] = new int[first + 1][];
            // The second index runs over the lower rank index 0..first, so lookupValue can reach
            // any pair with lo <= hi.
            for (int second = 0; second < first + 1; second++) {
                pairs[12 - first][second] = new int[2];
                pairs[12 - first][second][0] = 81 - handCodes.charAt(codePos++);
                pairs[12 - first][second][1] = 81 - handCodes.charAt(codePos++);
            }
        }
        // The tables are assigned to static fields, so every constructed seat rebuilds and
        // replaces the same shared tables.
        pairTable = pairs;

        // 19 entries of two characters, turned into values the same way as handCodes. lookupValue
        // reaches entry -1 - ind for a negative pairTable value, so -1 maps to entry 0 and -19 to
        // entry 18.
        String sharedHandCodes = "QQPQNNIIQQPPOOHHOOHLNNMMMMMMLLLLLLHHHH";
        int[][] singles = new int[19][];
        int codePos2 = 0;
        for (int i = 0; i < 19; i++) {
            singles[i] = new int[2];
            singles[i][0] = 81 - sharedHandCodes.charAt(codePos2++);
            singles[i][1] = 81 - sharedHandCodes.charAt(codePos2++);
        }
        singlePairTable = singles;

        // chooseAction stores this all-zero state as handState before any board card is out.
        // decidePreFlop never reads it, and markBestCards matches no card against its zero packed
        // value.
        emptyState = new int[14];
        for (int e = 0; e < 14; e++) {
            emptyState[e] = 0;
        }
    }

    /* ---------------- Seat table ops ---------------- */

    /**
     * Add credits to this seat.
     */
    public final void addChips(int n) {
        chips += n;
    }

    /**
     * Add to the credits put in this round.
     */
    public final void addBet(int n) {
        bet += n;
    }

    /**
     * Register this seat.
     */
    public final void takeSeat(String name, byte type, int stack) {
        // computeFlags offers nothing while inPlay is false, so a newly seated player sits out
        // until resetHand marks the seat as in play.
        seated = true;
        inPlay = false;
        playerName = name;
        playerType = type;
        chips = stack;
        bet = 0;
        // -1 marks an empty card slot: evaluateHand skips negative cards and markBestCards skips
        // -1 entries.
        for (int i = 0; i < capacity; i++) {
            cards[i] = -1;
        }
        lastAction = 0;
    }

    /**
     * Clear per-hand state.
     */
    public final void resetHand() {
        // Must run before the hand's addCard calls, since it resets cardsAdded to 0 and clears the
        // card slots.
        inPlay = true;
        // remainingRatio sums table.pots from this index down to 0, so after the reset it counts
        // only pot 0.
        lastPot = 0;
        bet = 0;
        for (byte i = 0; i < capacity; i++) {
            cards[i] = -1;
        }
        cardsAdded = 0;
        decisionFlags = 0;
        lastAction = 0;
        // -1 marks no evaluation yet; copyTo sends these values as they are, so each snapshot
        // bestRanks entry becomes -1 - 2 = -3.
        handType = -1;
        for (byte i = 0; i < 5; i++) {
            bestCards[i] = -1;
        }
    }

    /**
     * Take a hole card.
     */
    public final void addCard(byte handle) {
        // Cards beyond capacity are ignored rather than overflowing the array, so a third addCard
        // in the same hand does nothing.
        if (cardsAdded >= capacity) {
            return;
        }
        cards[cardsAdded++] = handle;
    }

    /* ---------------- Decision flags ---------------- */

    /**
     * Work out which actions are open to this seat and store them as bits
     * in {@link #decisionFlags}.
     */
    public final void computeFlags(boolean endgame) {
        // True only when this seat is table.current and nextWithChips finds no other seat (it
        // returns -1 or this seat). In that case the raising bit 0x20 is left out below.
        boolean othersAllIn = (seat == table.current);
        if (othersAllIn) {
            byte next = table.nextWithChips(seat);
            if (next != -1 && next != seat) {
                othersAllIn = false;
            }
        }
        // Flags are cleared before the early return, so a finished hand, an empty stack or a seat
        // out of the hand ends up with no options.
        decisionFlags = 0;
        if (endgame || chips == 0 || !inPlay) {
            return;
        }
        // needed is what this seat must add to match the table's current bet.
        int needed = table.currentBet - bet;
        // Nothing to match: bit 4 is always set and bit 2 only for a seat other than
        // table.current. Then exactly one of 0x40, 0x20 or 0x10 follows, chosen by stack size and
        // whether this seat has already bet.
        if (needed == 0) {
            if (seat != table.current) {
                decisionFlags |= 2;
            }
            decisionFlags |= 4;
            // A stack no bigger than one raise step allows only 0x40; with raiseStep 20, chips 20
            // stops here while chips 21 falls through to 0x20 or 0x10.
            if (chips <= table.raiseStep) {
                decisionFlags |= 0x40;
                return;
            }
            if (bet > 0) {
                decisionFlags |= 0x20;
                return;
            }
            decisionFlags |= 0x10;
            return;
        }
        // Something to match: bit 1 is always set, and a stack at or below needed stops at 0x40,
        // e.g. needed 50 with chips 50.
        decisionFlags |= 1;
        if (chips <= needed) {
            decisionFlags |= 0x40;
            return;
        }
        // Bit 8 needs chips above needed. Unless othersAllIn holds (which leaves only 1 and 8),
        // the seat then gets 0x40 when chips are at most needed plus one raise step, else 0x20.
        // With needed 50 and raiseStep 20, chips 70 give 0x40 and chips 71 give 0x20.
        decisionFlags |= 8;
        if (!othersAllIn) {
            if (chips <= needed + table.raiseStep) {
                decisionFlags |= 0x40;
                return;
            }
            decisionFlags |= 0x20;
        }
    }

    /**
     * Position (1-7) of the given set flag bit, counting set bits from the
     * lowest; 0 if there is none.
     */
    private byte findFlagIndex(byte action) {
        if (decisionFlags == 0) {
            return 0;
        }
        int ordinal = 0;
        // Counts set bits from the lowest and returns the flag number of the one whose order
        // equals action. E.g. decisionFlags 0x0D (bits 1, 4 and 8) gives 1 for action 0, 3 for
        // action 1 and 4 for action 2. Only the low seven bits are looked at.
        for (byte flag = 1; flag <= 7; flag++) {
            if ((decisionFlags & (1 << (flag - 1))) != 0) {
                if (action == ordinal++) {
                    return flag;
                }
            }
        }
        return 0;
    }

    /* ---------------- Decision ---------------- */

    /**
     * Evaluate the hand and decide the bet; -1 on failure.
     */
    public final int chooseAction() {
        // Any Throwable from evaluation or decision is printed and turned into -1, the same value
        // decideBid returns for folding.
        try {
            byte boardSize = table.board.count;
            int[] boardState;
            // The board is evaluated alone first, then the hole cards are added on top of that
            // state. This keeps a board-only state for decidePostFlop to compare against, and
            // leaves bestCards and handType describing all the cards.
            if (boardSize > 0) {
                pairCards[0] = cards[0];
                pairCards[1] = cards[1];
                // The board items are copied into an int array because evaluateHand takes int
                // input.
                int[] boardCards = new int[boardSize];
                for (int i = 0; i < boardSize; i++) {
                    boardCards[i] = table.board.items[i];
                }
                boardState = evaluateHand(boardCards, boardSize, null);
                handState = evaluateHand(pairCards, 2, boardState);
            } else {
                boardState = null;
                // Before the flop handState is the shared emptyState array itself and boardState
                // stays null; decideBid then takes the pre-flop path, which reads neither.
                handState = emptyState;
            }
            return decideBid(boardState, handState, boardSize);
        } catch (Throwable err) {
            err.printStackTrace();
            return -1;
        }
    }

    /**
     * Evaluate the hole cards together with the full five-card board.
     */
    public final void evaluateShowdown() {
        // Reads all five board items whatever table.board.count says, so the full board must be
        // dealt. The board-only pass runs first so the hole-card pass leaves bestCards and
        // handType describing all seven cards.
        pairCards[0] = cards[0];
        pairCards[1] = cards[1];
        int[] board = new int[5];
        for (int i = 0; i < 5; i++) {
            board[i] = table.board.items[i];
        }
        int[] boardOnly = evaluateHand(board, 5, null);
        handState = evaluateHand(pairCards, 2, boardOnly);
    }

    /**
     * Encode the given cards into 14 words: rank bitmasks by count (0-3),
     * all ranks and straight data (4), ranks per suit (5-8), hand-type
     * flags (9), draw flags (10), straight-draw positions (11) and the
     * packed hand value (12). Also stores the best five ranks and the hand
     * category.
     *
     * @param cardList cards to add, negative entries are skipped
     * @param previous if non-null, an earlier state the cards are added to
     */
    private int[] evaluateHand(int[] cardList, int size, int[] previous) {
        // A fresh array is returned on each call, so the earlier state passed in as previous is
        // not changed.
        int[] ret = new int[14];
        if (previous != null) {
            System.arraycopy(previous, 0, ret, 0, 14);
        } else {
            for (int i = 0; i < 14; i++) {
                ret[i] = 0;
            }
        }
        // typeMask carries the earlier hand-type flags forward; drawMask adds bits 1, 2 and 4 to
        // the earlier draw flags.
        int typeMask = ret[9];
        int drawMask = ret[10] | 2 | 1 | 4;
        // Cards are read from the last to the first; negative entries are skipped.
        int j = size;
        while (--j >= 0) {
            int card = cardList[j];
            if (card < 0) {
                continue;
            }
            // Rank index 0-12 (card % 13) maps to bits 2..8192, leaving bit 1 free for the ace's
            // low copy. card / 13 picks suit row 5-8; e.g. card 25 gives bit 8192 in row 6.
            int bit = 1 << ((card % 13) + 1);
            int suit = card / 13;
            // Count rows stack up: a rank seen a second time goes into row 1, a third time into
            // row 2 and a fourth time into row 3. Each level sets its typeMask flag (1, 4, 0x40),
            // and any repeat sets 0x60 in drawMask.
            if ((ret[0] & bit) == bit) {
                if ((ret[1] & bit) == bit) {
                    if ((ret[2] & bit) == bit) {
                        ret[3] |= bit;
                        typeMask |= 0x40;
                    }
                    ret[2] |= bit;
                    typeMask |= 4;
                }
                ret[1] |= bit;
                drawMask |= 0x60;
                typeMask |= 1;
            }
            ret[0] |= bit;
            ret[4] |= bit;
            if (bit == 8192) {
                // the ace also counts as the lowest card
                ret[4] |= 1;
                // The low ace copy also goes into the suit row, so a suited five-high run can pass
                // the straight-flush test below.
                ret[5 + suit] |= 1;
            }
            ret[5 + suit] |= bit;
        }
        // Second pass over rows 8 down to 0, skipping 4. Each row is rewritten as its 14-bit rank
        // mask, with the count of set bits at bits 16-19 and the highest rank (2-14) at bits
        // 20-23.
        int flushRow = 0;
        int row = 9;
        while (--row >= 0) {
            if (row == 4) {
                continue;
            }
            int valueByRank = ret[row] & 0x3FFF;
            int ctRank = 0;
            int top = 14;
            // top drops by one for each empty bit above the first set one; e.g. a row holding only
            // bits 4096 and 4 gives ctRank 2 and top 13, while an empty row gives top 0.
            for (int i = 8192; i > 0; i >>= 1) {
                if ((valueByRank & i) != 0) {
                    ctRank++;
                } else if (ctRank == 0) {
                    top--;
                }
            }
            // Suit rows counted the ace twice through its low bit, so that bit is taken off before
            // testing for five cards of one suit (flag 0x10, row kept in flushRow) or three (draw
            // bit 0x10).
            if (row >= 5) {
                if ((valueByRank & 1) == 1) {
                    ctRank--;
                }
                if (ctRank >= 5) {
                    typeMask |= 0x10;
                    flushRow = row;
                }
                if (ctRank >= 3) {
                    drawMask |= 0x10;
                }
            }
            // Two or more ranks in row 1 means at least two repeated ranks, flag 2.
            if (row == 1 && ctRank > 1) {
                typeMask |= 2;
            }
            // Row 4 is skipped so it keeps the raw rank mask with the ace's low bit for the
            // straight search.
            ret[row] = valueByRank | (ctRank << 16) | (top << 20);
        }
        // 0x20 is set when some rank is held three times and row 1 still holds another rank once
        // the highest three-count rank is removed. Rank r sits at bit r-1, so for three kings and
        // two fives the king bit 4096 is removed and the five bit remains.
        if ((typeMask & 6) == 6 && ((ret[1] ^ (1 << (((ret[2] >> 20) & 0xF) - 1))) & 0x3FFF) != 0) {
            typeMask |= 0x20;
        }
        byte openEnded = 0;
        byte gutshot = 0;
        int rankBits = ret[4] & 0x3FFF;
        int window = 0;
        int drawPositions = 0;
        int skipRun = 0;
        // Bit 8 is dropped from the carried flags so straights are found again from the current
        // ranks alone.
        int handMask = typeMask & ~8;
        // slide a five-rank window down the ranks looking for straights and draws
        for (int shift = 9; shift >= 0; shift--) {
            // The window at shift s covers rank bits s..s+4: shift 9 is the ace-high run (bits
            // 9-13) and shift 0 the five-high run using the ace's low bit.
            int straightMask = 31 << shift;
            int pattern = (rankBits & straightMask) >> shift;
            int prevWindow = window;
            // window keeps the window's top two bits. After a classified window with both of them
            // set, the following windows are not classified. The skip ends on the first window
            // that lacks them, and that window is skipped as well.
            window = pattern & 0x18;
            if (skipRun != 0) {
                if (window != 24) {
                    skipRun = 0;
                }
            } else {
                switch (pattern) {
                    // Three of the five ranks with the top one absent: code 1 in this window's
                    // 3-bit slot of drawPositions and one more gutshot. The window is passed over
                    // when the previous window's top bit was set.
                    case 7:
                    case 11:
                    case 13:
                    case 14:
                        if ((prevWindow & 0x10) == 16) {
                            continue;
                        }
                        gutshot++;
                        drawPositions |= 1 << (shift * 3);
                        break;
                    // Four of the five ranks with a missing end (15, 30) count as openEnded with
                    // code 2, like the inner-gap four-rank patterns 23, 27 and 29 below.
                    case 15:
                    case 30:
                        openEnded++;
                        drawPositions |= 2 << (shift * 3);
                        break;
                    // Three of the five ranks with the top rank present: code 1, counted in
                    // gutshot.
                    case 19:
                    case 21:
                    case 22:
                    case 25:
                    case 26:
                    case 28:
                        gutshot++;
                        drawPositions |= 1 << (shift * 3);
                        break;
                    case 23:
                    case 27:
                    case 29:
                        openEnded++;
                        drawPositions |= 2 << (shift * 3);
                        break;
                    // All five ranks present: only the highest such window is used, since bit 8
                    // blocks later ones. ret[4] becomes the run mask with its top rank at bits
                    // 28-31, shift + 5, so shift 9 stores 14 and shift 0 stores 5.
                    case 31:
                        if ((handMask & 8) != 0) {
                            continue;
                        }
                        drawPositions |= 4 << (shift * 3);
                        handMask |= 8;
                        ret[4] = straightMask | ((shift + 5) << 28);
                        if ((handMask & 0x10) != 0) {
                            // straight flush if one suit holds a whole run, this window or a lower one
                            int suitedShift = -1;
                            // The search starts at the straight's own window and moves down. The
                            // first suit row with five or more cards that fills a window wins, and
                            // that suited run replaces the plain one in ret[4].
                            for (int low = shift; low >= 0 && suitedShift < 0; low--) {
                                int suitedMask = 31 << low;
                                for (int suitRow = 9; --suitRow >= 5; ) {
                                    if (((ret[suitRow] & 0xF0000) >> 16) >= 5
                                            && (ret[suitRow] & suitedMask) == suitedMask) {
                                        handMask |= 0x80;
                                        suitedShift = low;
                                        ret[4] = suitedMask | ((low + 5) << 28);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    // Fewer than three ranks present clears window, so this window cannot start a
                    // skip.
                    default:
                        window = 0;
                        break;
                }
                if (window == 24) {
                    skipRun = 1;
                }
            }
        }
        // Bit 8 of drawMask marks that some straight draw was found.
        if (openEnded > 0 || gutshot > 0) {
            drawMask |= 8;
        }
        // openEnded goes to bits 20-23 and gutshot to bits 24-27 of ret[4], above the 14-bit rank
        // or run mask, where decidePostFlop reads them.
        ret[4] = ret[4] | (openEnded << 20) | (gutshot << 24);
        ret[11] = drawPositions;
        // topFlag is the highest handMask bit from 128 down to 1, and it selects the branch below;
        // e.g. flags 0x10 | 4 | 1 pick 16, category 5.
        int topFlag = 0;
        for (int r = 128; r > 0; r >>= 1) {
            if ((handMask & r) == r) {
                topFlag = r;
                break;
            }
        }
        int[] bestFive = new int[5];
        int category;
        int kickers;
        int filled;
        // Each branch fills the fixed slots of bestFive and leaves a rank mask in kickers; the
        // loop after the branches fills the rest from kickers' highest bits.
        if (topFlag == 0) {
            category = 0;
            kickers = ret[0];
            filled = 0;
        } else if (topFlag == 1) {
            category = 1;
            // Bits 20-23 of row 1 give the repeated rank; XOR with ret[0] removes its bit from all
            // ranks so it is not also used as a kicker.
            bestFive[0] = (ret[1] >> 20) & 0xF;
            bestFive[1] = bestFive[0];
            kickers = ret[1] ^ ret[0];
            filled = 2;
        } else if (topFlag == 2) {
            category = 2;
            bestFive[0] = (ret[1] >> 20) & 0xF;
            bestFive[1] = bestFive[0];
            // rest drops the top pair's bit and the scan finds the next repeated rank for slots
            // 2-3; kickers then exclude both pair ranks.
            int rest = ret[1] ^ (1 << (bestFive[0] - 1));
            int bit = 8192;
            int rank = 14;
            while (bit > 1) {
                if ((bit & rest) != 0) {
                    bestFive[2] = rank;
                    bestFive[3] = rank;
                    break;
                }
                bit >>= 1;
                rank--;
            }
            kickers = ((1 << (bestFive[2] - 1)) | (1 << (bestFive[0] - 1))) ^ ret[0];
            filled = 4;
        } else if (topFlag == 4) {
            category = 3;
            // Bits 20-23 of row 2 give the highest rank held three times.
            bestFive[0] = (ret[2] >> 20) & 0xF;
            bestFive[1] = bestFive[0];
            bestFive[2] = bestFive[0];
            kickers = ret[2] ^ ret[0];
            filled = 3;
        } else if (topFlag == 8) {
            // kickers is the run mask from ret[4], so the fill loop lists the run from the top. A
            // five-high run holds bits 1-16 and gives 5, 4, 3, 2, 1.
            category = 4;
            filled = 0;
            kickers = ret[4];
        } else if (topFlag == 16) {
            category = 5;
            filled = 0;
            // The flush suit's row gives the five highest ranks of that suit; this loop stops
            // above bit 1, so the ace's low copy is never listed twice.
            kickers = ret[flushRow];
            int bit = 8192;
            int rank = 14;
            while (bit > 1 && filled < 5) {
                if ((kickers & bit) != 0) {
                    bestFive[filled++] = rank;
                }
                bit >>= 1;
                rank--;
            }
        } else if (topFlag == 32) {
            category = 6;
            bestFive[0] = (ret[2] >> 20) & 0xF;
            bestFive[1] = bestFive[0];
            bestFive[2] = bestFive[0];
            // kickers is row 1 minus the three-count rank. The scan starts one bit above the
            // highest repeated rank (rank r at bit r-1), so with two ranks held three times the
            // lower one fills the pair slots.
            kickers = ret[1] ^ (1 << (bestFive[0] - 1));
            int pairRank = ret[1] >> 20;
            int bit = 1 << pairRank++;
            while (bit > 1) {
                if ((bit & kickers) != 0) {
                    bestFive[3] = pairRank;
                    bestFive[4] = pairRank;
                    break;
                }
                bit >>= 1;
                pairRank--;
            }
            filled = 5;
        } else if (topFlag == 64) {
            category = 7;
            bestFive[0] = (ret[3] >> 20) & 0xF;
            bestFive[1] = bestFive[0];
            bestFive[2] = bestFive[0];
            bestFive[3] = bestFive[0];
            // All ranks minus the four-count rank leave one kicker to fill slot 4.
            kickers = ret[0] ^ ret[3];
            filled = 4;
        } else {
            // The remaining flag is the straight flush from the run search; a top rank of 14 makes
            // it category 9.
            category = 8;
            bestFive[0] = (ret[4] >> 28) & 0xF;
            /* ace high */
            if (bestFive[0] == 14) {
                category = 9;
            }
            filled = 0;
            kickers = ret[4];
        }
        // The fill loop goes down to bit 1 (rank 1, the ace's low copy), so a five-high run ends
        // with rank 1.
        int bit = 8192;
        int rank = 14;
        while (bit >= 1 && filled < 5) {
            if ((kickers & bit) != 0) {
                bestFive[filled++] = rank;
            }
            bit >>= 1;
            rank--;
        }
        // Category sits at bit 20 and up, then five 4-bit ranks from the most to the least
        // significant slot. A higher category therefore always gives a larger integer; e.g. kings
        // with A, 9, 4 give (1<<20)|(13<<16)|(13<<12)|(14<<8)|(9<<4)|4.
        ret[12] = (category << 20) | (bestFive[0] << 16) | (bestFive[1] << 12)
                | (bestFive[2] << 8) | (bestFive[3] << 4) | bestFive[4];
        ret[13] = 0;
        ret[9] = handMask;
        ret[10] = drawMask;
        // bestCards and handType are overwritten on each call, including the board-only pass, so
        // callers run the hole-card pass last.
        for (int c = 0; c < 5; c++) {
            bestCards[c] = bestFive[c];
        }
        handType = category;
        return ret;
    }

    /* ---------------- Stake decision ---------------- */

    /**
     * Pick an action and turn it into a bet: 0 to check, -1 to fold,
     * otherwise the credits to put in.
     */
    private int decideBid(int[] boardInfo, int[] handInfo, int boardSize) {
        // Integer division: chips 950 with a big blind of 100 gives stackInBlinds 9.
        int stackInBlinds = chips / table.bigBlind();
        int toCallInBlinds = (table.currentBet - bet) / table.bigBlind();
        int seatPosition = relativePosition(seat, boardSize);
        int pick;
        if (boardSize == 0) {
            pick = decidePreFlop(seatPosition, boardSize, stackInBlinds);
        } else {
            pick = decidePostFlop(boardInfo, handInfo, boardSize);
        }
        // For a seat with non-zero playerType, a draw above 44 replaces the chosen code: above 48
        // it becomes 8; otherwise it becomes 10 when more than two big blinds are owed, else 9.
        int randomFactor = Deck.randomInt(50);
        if (randomFactor > 44 && playerType != 0) {
            if (randomFactor > 48) {
                pick = 8;
            } else if (toCallInBlinds > 2) {
                pick = 10;
            } else {
                pick = 9;
            }
        }
        // Codes map to amounts: 7 is the larger raise and 9/32 the smaller one, 8/10 is the amount
        // owed, and any other code gives 0 when nothing is owed or -1 otherwise.
        int t;
        if (boardSize == 0) {
            int minRaise = table.minRaise(seat);
            if (pick == 7) {
                // The random part is divided and multiplied by raiseStep, rounding it down to
                // whole steps; e.g. a draw of 130 with raiseStep 20 adds 120 to minRaise.
                t = minRaise + Deck.randomBiased(table.raiseStep * 6, table.raiseStep << 2)
                        / table.raiseStep * table.raiseStep;
            } else if (pick == 9 || pick == 32) {
                t = minRaise + Deck.randomBiased(table.raiseStep * 3, table.raiseStep)
                        / table.raiseStep * table.raiseStep;
            } else if (pick == 8 || pick == 10) {
                t = table.currentBet - bet;
            } else {
                if ((table.currentBet - bet) == 0) {
                    t = 0;
                } else {
                    t = -1;
                }
            }
        } else {
            // Post-flop sizes come from the pot: table.pots up to table.lastPot plus the current
            // bet of every seated player.
            int pot = 0;
            for (byte i = 0; i <= table.lastPot; i++) {
                pot += table.pots[i];
            }
            for (byte i = 0; i < 6; i++) {
                if (table.slots[i].seated) {
                    pot += table.slots[i].bet;
                }
            }
            if (pick == 7) {
                // Code 7 bets half the pot times randomInt(6) + 2, e.g. pot 300 and draw 1 give
                // 150 * 3 = 450; 9/32 bet a quarter pot times randomInt(4) + 1.
                t = (pot >> 1) * (Deck.randomInt(6) + 2);
            } else if (pick == 9 || pick == 32) {
                t = (pot >> 2) * (Deck.randomInt(4) + 1);
            } else if (pick == 8 || pick == 10) {
                t = table.currentBet - bet;
            } else {
                if ((table.currentBet - bet) == 0) {
                    t = 0;
                } else {
                    t = -1;
                }
            }
        }
        // When no other seat has chips, any positive amount is cut to the amount owed and the 80%
        // rule below is skipped.
        boolean canRaise = true;
        byte next = table.nextWithChips(seat);
        if ((next == -1 || next == seat) && t > 0) {
            t = (table.currentBet - bet);
            canRaise = false;
        }
        // An amount above the owed sum but below table.minRaise is not a full raise, so it drops
        // back to the owed sum.
        if (t > table.currentBet - bet && t < table.minRaise(seat)) {
            t = (table.currentBet - bet);
        }
        // Capped at the stack. When raising is allowed, anything above 80% of the stack (chips *
        // 40 / 50) becomes the whole stack, e.g. chips 1000 and t 850 give 1000.
        if (t > chips) {
            t = chips;
        } else if (canRaise && t > (chips * 40 / 50)) {
            t = chips;
        }
        return t;
    }

    /**
     * Pre-flop choice from the starting-hand value, the seat position and
     * the table state.
     */
    private int decidePreFlop(int position, int boardSize, int stackInBlinds) {
        // diff is the amount owed in whole big blinds.
        int diff = (table.currentBet - bet) / table.bigBlind();
        // Lower values lead to raising codes (32) and higher ones to code 1, which decideBid turns
        // into a check or fold.
        int value = lookupValue();
        // Draws above 33 lower value by one and above 38 by two, so the same cards sometimes play
        // stronger.
        int riseChance = Deck.randomInt(40);
        if (riseChance > 38) {
            value -= 2;
        } else if (riseChance > 33) {
            value -= 1;
        }
        byte activePlayers = table.countActive(true);
        // Short stacks lower value further; value is then clamped at 0 so the thresholds below
        // start from zero.
        if (stackInBlinds <= 4) {
            value -= 2;
        } else if (stackInBlinds <= 9) {
            value -= 1;
        }
        if (value < 0) {
            value = 0;
        }

        int pick = 1;
        // When countActive(false) is 2, the thresholds depend only on blind seat, owed amount and
        // value.
        if (table.countActive(false) == 2) {
            // -1 is the small-blind seat, from relativePosition's pre-flop case.
            if (position == -1) {
                if (diff == 0) {
                    if (value <= 7) {
                        pick = 32;
                    } else if (value <= 8) {
                        pick = 8;
                    }
                } else if (table.slots[table.lastRaiser].chips == 0
                        && (table.currentBet - bet) <= bet) {
                    pick = 8;
                } else if (value <= 4) {
                    pick = 32;
                } else if (value <= 7) {
                    pick = 8;
                }
            } else if (diff == 0) {
                if (value <= 7) {
                    pick = 32;
                } else if (value <= 8) {
                    pick = 8;
                }
            } else if (table.slots[table.lastRaiser].chips == 0
                    && (table.currentBet - bet) <= bet) {
                pick = 8;
            } else if (value <= 5) {
                pick = 32;
            } else if (value <= 7) {
                pick = 8;
            }
        } else {
            // With four or fewer seats counted by countActive(true), value drops by one, which
            // loosens every threshold below.
            if (activePlayers <= 4) {
                value--;
            }
            // Blind seats answer an earlier raiser using limits set by that raiser's position.
            // With no first raiser, or only the small blind raising with no calls since, the seat
            // is handled as position 0 below.
            if (position < 0) {
                if (table.firstRaiser != -1
                        && (table.firstRaiser != table.smallBlindSeat
                        || table.callsSinceRaise != 0)) {
                    int limit;
                    int raiseLimit;
                    // boardSize + 1 is non-zero here, so relativePosition skips its blind-seat
                    // cases and measures the raiser from the button.
                    switch (relativePosition(table.firstRaiser, boardSize + 1)) {
                        case 1:
                            limit = 4;
                            raiseLimit = 2;
                            break;
                        case 2:
                            limit = 5;
                            raiseLimit = 3;
                            break;
                        default:
                            limit = 3;
                            raiseLimit = 0;
                            break;
                    }
                    // E.g. a raiser at position 2 gives limit 5 and raiseLimit 3: value 3 picks
                    // 32, 4-5 pick 8 and 6 or more pick 1.
                    if (value <= limit) {
                        if (value <= raiseLimit) {
                            pick = 32;
                        } else {
                            pick = 8;
                        }
                    } else {
                        pick = 1;
                    }
                } else {
                    position = 0;
                }
            }
            if (position >= 0) {
                int openLimit;
                int callLimit;
                int raiseLimit;
                switch (position) {
                    case 1:
                        openLimit = 4;
                        callLimit = 2;
                        raiseLimit = 1;
                        break;
                    case 2:
                        openLimit = 3;
                        callLimit = 2;
                        raiseLimit = 0;
                        break;
                    default:
                        openLimit = 5;
                        callLimit = 3;
                        raiseLimit = 1;
                        break;
                }
                // Facing more than one big blind with nothing put in yet: value 0 picks 32, 1-2
                // pick 8 and above 2 picks 1.
                if (bet == 0 && diff > 1) {
                    if (value > 2) {
                        pick = 1;
                    } else if (value <= 0) {
                        pick = 32;
                    } else if (value <= 2) {
                        pick = 8;
                    }
                } else if (table.lastRaiser == -1 && value <= openLimit) {
                    pick = 32;
                } else if (table.lastRaiser != -1) {
                    // When table.lastRaiser is seat 0, value drops by one or two as
                    // table.playerAggression passes 3 or 6.
                    if (table.lastRaiser == 0) {
                        if (table.playerAggression > 6) {
                            value -= 2;
                        } else if (table.playerAggression > 3) {
                            value -= 1;
                        }
                    }
                    if (table.lastRaiser == table.smallBlindSeat
                            && table.callsSinceRaise == 0) {
                        value -= 1;
                    }
                    if (value <= raiseLimit) {
                        pick = 32;
                    } else if (value <= callLimit) {
                        pick = 8;
                    } else if (value != 6 && value != 7 || table.callsSinceRaise <= 1
                            || table.currentBet > 2 * table.bigBlind()) {
                        pick = 1;
                    } else {
                        pick = 8;
                    }
                } else {
                    pick = 1;
                }
            }
        }
        // A non-zero playerType may turn a raise with value 0-1 into 8. Fewer active seats add to
        // the draw; e.g. with 2 active seats the draw must exceed 31.
        if (value <= 1 && pick == 32 && playerType != 0
                && Deck.randomInt(50) + (6 - table.countActive(true)) > 35) {
            pick = 8;
        }
        // At 4 big blinds or fewer only 8 and 32 stay and anything else becomes 1. At 5-9 big
        // blinds 32 becomes the larger raise 7 and every other code, 8 included, becomes 1.
        if (stackInBlinds <= 4) {
            if (pick != 8 && pick != 32) {
                pick = 1;
            }
        } else if (stackInBlinds <= 9) {
            if (pick == 32) {
                pick = 7;
            } else {
                pick = 1;
            }
        }
        return pick;
    }

    /**
     * Post-flop choice: grade the hand against the board and the pot odds
     * and return the action the seat will take.
     */
    private int decidePostFlop(int[] boardInfo, int[] handInfo, int boardSize) {
        // boardInfo describes the board alone and handInfo the board plus hole cards; comparing
        // the two separates what the hole cards add.
        int boardFlags = boardInfo[9];
        int handFlags = handInfo[9];
        int ratio = remainingRatio();
        int drawPositions = handInfo[11];
        int straightInfo = handInfo[4];
        int handSuitMax = 1;
        int flushRow = 0;
        int boardSuitMax = 1;
        // Rows 5-8 are suits with their counts at bits 16-19. flushRow is the suit with the most
        // cards in the full state; on a tie the higher row stays, since only a strictly larger
        // count replaces it.
        for (int k = 9; --k >= 5; ) {
            int t = (handInfo[k] & 0xF0000) >> 16;
            if (handSuitMax < t) {
                handSuitMax = t;
                flushRow = k;
            }
            t = (boardInfo[k] & 0xF0000) >> 16;
            if (boardSuitMax < t) {
                boardSuitMax = t;
            }
        }
        // ownSuitBits are the ranks of that suit that only the hole cards supply.
        int ownSuitBits = (boardInfo[flushRow] ^ handInfo[flushRow]) & handInfo[flushRow];
        int boardSuitBits = boardInfo[flushRow];
        // cards of the flush suit above our own highest one that nobody shows
        int missingHigher = 0;
        // E.g. a hole king of the suit with no ace of it on the board gives 1; a hole ace gives 0.
        for (int openRank = 8192; openRank > 0 && (openRank & ownSuitBits) == 0; openRank >>= 1) {
            if ((openRank & boardSuitBits) == 0) {
                missingHigher++;
            }
        }
        int boardStraight = boardInfo[4];
        // Number of repeated ranks, from the count field of row 1.
        int pairCount = (handInfo[1] >> 16) & 0xF;
        int[] pairRanks = new int[pairCount];
        int[] overCards = new int[pairCount];
        int ptr = 0;
        int pairBits = handInfo[1] & 0x3FFF;
        int boardBits = boardInfo[0];
        // Walking from the ace down, a board rank that is not repeated adds 2, and a repeated rank
        // also on the board adds 1. overCards[i] is the running total at the i-th repeated rank;
        // e.g. board A, 8, 3 with a hole 8 gives overCards[0] = 3.
        if ((handFlags & 1) != 0) {
            overCards[0] = 0;
            int c = 8192;
            int u = 14;
            while (c > 0) {
                if ((c & pairBits) != 0) {
                    if ((c & boardBits) != 0) {
                        overCards[ptr]++;
                    }
                    pairRanks[ptr] = u;
                    if (++ptr == pairCount) {
                        break;
                    }
                    overCards[ptr] = overCards[ptr - 1];
                } else if ((c & boardBits) != 0) {
                    overCards[ptr] += 2;
                }
                c >>= 1;
                u--;
            }
        }
        int oppScore = 0;
        int q = 0;
        // baseScore is 60 on the flop, 40 on the turn and 20 on the river.
        int baseScore = (boardSize == 3) ? 60 : ((boardSize == 4) ? 40 : 20);
        int ownScore = baseScore;
        if (handFlags == 0) {
            // No hand flags at all: q starts at 2 when the hole cards' best outside rank is king
            // or ace (13+), else 1, then loses points for suited boards.
            if (highestBit(handInfo[0] ^ boardInfo[0]) >= 13) {
                q = 2;
            } else {
                q = 1;
            }
            if (boardSuitMax >= 4) {
                q -= 2;
            } else if (boardSuitMax >= 3) {
                q -= 1;
            }
            if (((boardStraight >> 16) & 0xF) > 0) {
                q -= (boardStraight >> 16) & 0xF;
            }
        }
        int flushThreat;
        int straightThreat;
        // Board threats scale with suit depth and straight data. E.g. a flop with three of one
        // suit gives flushThreat 80, and a river with five gives 250.
        if (boardSize == 3) {
            if (boardSuitMax == 1) {
                flushThreat = 20;
            } else if (boardSuitMax == 2) {
                flushThreat = 40;
            } else {
                flushThreat = 80;
            }
            straightThreat = ((boardStraight >> 16) & 0xF) * 40 + ((boardStraight >> 20) & 0xF) * 20
                    + ((boardStraight >> 24) & 0xF) * 10;
        } else if (boardSize == 4) {
            if (boardSuitMax == 1) {
                flushThreat = 0;
            } else if (boardSuitMax == 2) {
                flushThreat = 20;
            } else if (boardSuitMax == 3) {
                flushThreat = 80;
            } else {
                flushThreat = 120;
            }
            straightThreat = ((boardStraight >> 16) & 0xF) * 30 + ((boardStraight >> 20) & 0xF) * 15
                    + ((boardStraight >> 24) & 0xF) * 5;
        } else {
            if (boardSuitMax == 3) {
                flushThreat = 80;
            } else if (boardSuitMax == 4) {
                flushThreat = 120;
            } else if (boardSuitMax == 5) {
                flushThreat = 250;
            } else {
                flushThreat = 0;
            }
            straightThreat = ((boardStraight >> 16) & 0xF) * 30 + ((boardStraight >> 20) & 0xF) * 15
                    + ((boardStraight >> 24) & 0xF) * 5;
        }
        int flushDraw;
        int straightDraw;
        if (boardSize == 3) {
            // On the flop a draw counts only if the hole cards add to the suit: three suited cards
            // give 20 and four give 60 when the board alone has fewer.
            if (handSuitMax == 3 && boardSuitMax < 3) {
                flushDraw = 20;
            } else if (handSuitMax == 4 && boardSuitMax < 4) {
                flushDraw = 60;
            } else {
                flushDraw = 0;
            }
            straightDraw = ((straightInfo >> 16) & 0xF) * 40 + ((straightInfo >> 20) & 0xF) * 20
                    + ((straightInfo >> 24) & 0xF) * 10;
        } else if (boardSize == 4) {
            if (handSuitMax == 4) {
                flushDraw = 40;
            } else {
                flushDraw = 0;
            }
            straightDraw = ((straightInfo >> 16) & 0xF) * 30 + ((straightInfo >> 20) & 0xF) * 15
                    + ((straightInfo >> 24) & 0xF) * 5;
        } else {
            straightDraw = 0;
            flushDraw = 0;
        }
        if (handFlags == 0) {
            ownScore += straightDraw + flushDraw;
            oppScore = straightThreat + flushThreat;
        }
        // 0x80 (straight flush) and 0x40 (a rank held four times) set q to 18 and clear oppScore.
        if ((handFlags & 0x80) != 0) {
            q = 18;
            ownScore += 450;
            oppScore = 0;
        } else if ((handFlags & 0x40) != 0) {
            q = 18;
            ownScore += 400;
            oppScore = 0;
        } else if ((handFlags & 0x20) == 0 && ((handFlags & 4) == 0 || (handFlags & 0x18) != 0)) {
            if ((handFlags & 0x10) != 0) {
                // flushBonus falls with missingHigher, from 250 with none missing down to 0. A
                // paired board (boardFlags bit 1) takes 40 off and adds 80 instead of 40 to
                // oppScore.
                int flushScore = ownScore + (flushBonus[missingHigher] + ((boardFlags & 1) != 0 ? -40 : 0));
                oppScore += (boardFlags & 1) != 0 ? 80 : 40;
                ownScore = flushScore + straightThreat;
                // q by missingHigher: 0 gives 12, 1 gives 10, 2-5 give 8 and 6 or more give 6,
                // before board adjustments.
                if (missingHigher == 0) {
                    q = 12;
                } else if (missingHigher < 2) {
                    q = 10;
                } else if (missingHigher < 6) {
                    q = 8;
                } else {
                    q = 6;
                }
                if ((boardFlags & 1) != 0) {
                    q += 1;
                } else {
                    q -= 1;
                }
                if ((boardFlags & 4) != 0) {
                    q -= 1;
                }
                if (missingHigher != 0) {
                    if (boardSuitMax == 4) {
                        q -= 1;
                    } else if (boardSuitMax == 3) {
                        q += 1;
                    } else if (boardSuitMax == 5) {
                        q -= 2;
                    }
                }
            } else if ((handFlags & 8) != 0) {
                int against = oppScore + ((boardFlags & 1) != 0 ? 80 : 40);
                int better = 0;
                // better counts windows above the straight's own window (code 4) that hold any
                // draw code; e.g. no marked window above gives ownScore + 100 and q 12.
                for (int k = 9; k >= 0; k--) {
                    if (((drawPositions >> (k * 3)) & 7) != 0) {
                        if (((drawPositions >> (k * 3)) & 4) != 0) {
                            break;
                        }
                        better++;
                    }
                }
                if (better == 0) {
                    ownScore += 100;
                    q = 12;
                } else if (better < 3) {
                    ownScore += 70;
                    q = 10;
                } else {
                    ownScore += 40;
                    q = 8;
                }
                if ((boardFlags & 1) != 0) {
                    q += 1;
                } else {
                    q -= 1;
                }
                if (boardSuitMax >= 4) {
                    q -= 2;
                } else if (boardSuitMax >= 3) {
                    q -= 1;
                } else {
                    q += 1;
                }
                if ((boardFlags & 4) != 0) {
                    q -= 2;
                }
                oppScore = against + flushThreat;
            } else if ((handFlags & 2) != 0) {
                if ((boardFlags & 1) == 0) {
                    // E.g. overCards {0, 2} on an unpaired board add 2 + 5 + 2 = 9 to q.
                    q += 2 + (10 - overCards[0]) / 2 + (10 - overCards[1]) / 4;
                } else {
                    ownScore += twoPairBonus[boardSize - 3];
                    q += (10 - overCards[0]) / 2 + (20 - overCards[1] * 2) / 5;
                }
                if (boardSuitMax >= 4) {
                    q -= 2;
                } else if (boardSuitMax >= 3) {
                    q -= 1;
                } else {
                    q += 1;
                }
                if (((boardStraight >> 16) & 0xF) > 0) {
                    q -= 1;
                }
                ownScore = ownScore + twoPairBonus[boardSize - 3] + (straightDraw + flushDraw);
                oppScore += straightThreat + flushThreat;
            } else if ((handFlags & 1) != 0) {
                if ((boardFlags & 1) != 0) {
                    // With a paired board the compared ranks leave out the board's paired rank; q
                    // is 2 when the highest rank left is king or ace, else 1.
                    if (highestBit(handInfo[0] ^ (boardInfo[0] ^ boardInfo[1])) >= 13) {
                        q = 2;
                    } else {
                        q = 1;
                    }
                } else {
                    if (boardSize < 5) {
                        // On the flop and turn, lower pair ranks raise oppScore; e.g. sixes on the
                        // flop add 1 * 5 * 4 = 20.
                        oppScore += (boardSize - 3 + 1) * 5 * ((14 - pairRanks[0]) / 2);
                    }
                    int pairScore = ownScore + onePairBonus[boardSize - 3];
                    int kicker = highestBit(boardInfo[0] ^ handInfo[0] ^ handInfo[1]);
                    // 0 means no board rank above the pair and the pair not on the board. 1 means
                    // the pair uses the board's top rank, and the kicker grades it. Higher totals
                    // mean more board ranks above the pair.
                    switch (overCards[0]) {
                        case 0:
                            q = 8;
                            break;
                        case 1:
                            if (kicker == 14) {
                                q = 6;
                            } else if (kicker > 11) {
                                q = 6;
                            } else if (kicker < 6) {
                                q = 4;
                            } else {
                                q = 5;
                            }
                            break;
                        case 2:
                        case 3:
                            q = 4;
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                            q = 2;
                            break;
                        default:
                            break;
                    }
                    if (boardSuitMax >= 4) {
                        q -= 2;
                    } else if (boardSuitMax >= 3) {
                        q -= 1;
                    } else {
                        q += 1;
                    }
                    q -= (boardStraight >> 16) & 0xF;
                    ownScore = pairScore + (straightDraw + flushDraw);
                    oppScore += straightThreat + flushThreat;
                }
            }
        } else {
            int fullHouse = 0;
            if ((handFlags & 0x20) == 32) {
                fullHouse = 1;
                ownScore += 180;
            }
            // Unpaired board: the overCards total of the three-count rank grades it; 1 means it
            // uses the board's top rank with nothing above, giving q 12.
            if ((boardFlags & 1) == 0) {
                int tripsRank = (handInfo[2] >> 20) & 0xF;
                int over = -1;
                for (int k = 0; k < pairCount; k++) {
                    if (pairRanks[k] == tripsRank) {
                        over = overCards[k];
                        break;
                    }
                }
                switch (over) {
                    case 1:
                        ownScore += 150;
                        q = 12;
                        break;
                    case 3:
                    case 5:
                        ownScore += 50;
                        q = 8;
                        break;
                    case 7:
                    case 9:
                        ownScore += 50;
                        q = 8;
                        break;
                    default:
                        break;
                }
            } else if ((boardFlags & 4) != 0) {
                if (fullHouse != 0) {
                    int tripsRank = (handInfo[2] >> 20) & 0xF;
                    for (int k = 0; k < pairCount; k++) {
                        if (pairRanks[k] != tripsRank) {
                            q = 8 + (10 - overCards[k]);
                            break;
                        }
                    }
                } else {
                    q = 4;
                }
            } else {
                // Paired board: k compares the hand's three-count rank with the board's top
                // repeated rank.
                int k = ((handInfo[2] >> 20) & 0xF) - ((boardInfo[1] >> 20) & 0xF);
                if (k > 0) {
                    if (fullHouse != 0) {
                        ownScore += 50;
                        q = 18;
                    } else {
                        ownScore += 150;
                        q = 8;
                    }
                } else if (k < 0) {
                    if (fullHouse != 0) {
                        ownScore -= 50;
                        q = 12;
                    } else {
                        ownScore += 50;
                        q = 6;
                    }
                } else if (fullHouse != 0) {
                    ownScore += baseScore;
                    int tripsRank = handInfo[2] >> 20;
                    int i;
                    // Finds the first repeated rank that is not the three-count rank; its
                    // overCards total grades the full house.
                    for (i = 0; i < pairCount && pairRanks[i] == tripsRank; i++) {
                    }
                    switch (overCards[i]) {
                        case 1:
                            q = 18;
                            break;
                        case 3:
                        case 5:
                            q = 12;
                            break;
                        default:
                            q = 10;
                            break;
                    }
                } else {
                    ownScore += 100;
                    if (highestBit(handInfo[0] ^ boardInfo[0] ^ handInfo[2]) > 12) {
                        q = 8;
                    } else {
                        q = 6;
                    }
                }
                oppScore += 0;
            }
            // A full house gains from board threats; anything weaker counts them against itself.
            if (fullHouse != 0) {
                ownScore += flushThreat + straightThreat;
                if (flushThreat > 80) {
                    q++;
                }
                if (straightThreat > 30) {
                    q++;
                }
            } else {
                if (flushThreat > 80) {
                    q--;
                }
                if (straightThreat > 30) {
                    q--;
                }
                oppScore += flushThreat + straightThreat;
            }
        }
        // On the river draws no longer matter, so both scores are cleared and only q decides.
        if (boardSize == 5) {
            ownScore = 0;
            oppScore = 0;
        }
        // noise is randomInt(2) - 4, so a draw of 0 lowers q by 4 for non-zero playerType.
        int noise = Deck.randomInt(2) - 4;
        if (playerType != 0) {
            q += noise;
        }
        // q is clamped before the table-size bonuses so these always add on top of at least 0.
        if (q < 0) {
            q = 0;
        }
        int roll = Deck.randomInt(50);
        byte players = table.countActive(false);
        if (players == 2) {
            q += 2;
        } else if (players <= 4) {
            q += 1;
        }
        // Fewer active seats raise adjusted: e.g. 3 seats counted by countActive(true) add 3 / 2 =
        // 1.
        int adjusted = q + (6 - table.countActive(true)) / 2;
        int pick;
        if (table.lastRaiser == -1) {
            // Adds 1 when countActive(true) equals this seat's distanceFromButton plus one.
            int total = adjusted + (table.countActive(true) == table.distanceFromButton(seat, true) + 1 ? 1 : 0);
            if (total > 10) {
                // The margins are indexed by boardSize - 3, so on the flop ownScore needs no lead
                // at all for code 7 and oppScore a lead of 100.
                if (ownScore > oppScore + ownLeadMargin[boardSize - 3]) {
                    if (roll < 45) {
                        pick = 7;
                    } else if (table.distanceFromButton(seat, true) > 0 && playerType == 0) {
                        pick = 4;
                    } else {
                        pick = 7;
                    }
                } else if (oppScore > ownScore + oppLeadMargin[boardSize - 3]) {
                    pick = 7;
                } else {
                    pick = 32;
                }
            } else if (total > 6) {
                if (roll > 47) {
                    pick = 7;
                } else {
                    pick = 32;
                }
            } else if (ownScore > oppScore + weakLeadMargin[boardSize - 3]) {
                pick = 32;
            } else if (oppScore > ownScore + oppLeadMargin[boardSize - 3]) {
                pick = 32;
            } else if (flushThreat < 80 && straightThreat < 60 && straightDraw < 25 && flushDraw < 60) {
                if (roll > 45 - (table.countActive(true) == table.distanceFromButton(seat, true) + 1 ? 10 : 0)) {
                    pick = 32;
                } else {
                    pick = 4;
                }
            } else if (roll > 40 - (table.countActive(true) == table.distanceFromButton(seat, true) + 1 ? 10 : 0)) {
                pick = 32;
            } else {
                pick = 4;
            }
        } else {
            // After a raise, table.hitCount is taken off adjusted when this seat's last recorded
            // action is 4.
            if (table.hitCount > 0 && lastAction == 4) {
                adjusted -= table.hitCount;
            }
            // The ratio bands move with roll; e.g. roll 30 and ratio 40 miss the first band (below
            // 35) and land in the second (below 50), where code 8 needs adjusted 6.
            if (ratio < 5 + roll) {
                if (adjusted >= 10) {
                    pick = 7;
                } else if (adjusted >= 5) {
                    pick = 8;
                } else if (adjusted >= 3) {
                    if (ownScore > oppScore && boardSize != 5) {
                        pick = 8;
                    } else {
                        pick = 1;
                    }
                } else {
                    pick = 1;
                }
            } else if (ratio < 20 + roll) {
                if (adjusted >= 10) {
                    pick = 7;
                } else if (adjusted >= 6) {
                    pick = 8;
                } else if (adjusted >= 4) {
                    if (ownScore > oppScore && boardSize != 5) {
                        pick = 8;
                    } else {
                        pick = 1;
                    }
                } else {
                    pick = 1;
                }
            } else if (ratio < 60 + roll) {
                // In this band code 32 needs adjusted 10, or adjusted 6 with ownScore above
                // oppScore.
                if (adjusted < 10 && (ownScore <= oppScore || adjusted < 6)) {
                    if (adjusted >= 6) {
                        pick = 8;
                    } else if (adjusted >= 4) {
                        if (ownScore > oppScore && boardSize != 5) {
                            pick = 8;
                        } else {
                            pick = 1;
                        }
                    } else {
                        pick = 1;
                    }
                } else {
                    pick = 32;
                }
            } else if (ratio < 100 + roll) {
                if (adjusted >= 12) {
                    pick = 32;
                } else if (adjusted >= 6) {
                    pick = 8;
                } else {
                    pick = 1;
                }
            } else if (adjusted >= 18) {
                pick = 32;
            } else if (adjusted >= 6) {
                pick = 8;
            } else {
                pick = 1;
            }
        }
        return pick;
    }

    /**
     * Indexes (hole cards first, then board) of the cards that make up the
     * best five; marks them in {@link #matched}.
     */
    public final int[] markBestCards() {
        int[] selected = new int[5];
        int[] available = new int[7];
        available[0] = cards[0];
        available[1] = cards[1];
        int flushSuit = -1;
        byte boardSize = table.board.count;
        for (int i = 0; i < boardSize; i++) {
            // available holds the hole cards in slots 0-1 and the board from slot 2, the same
            // order as matched.
            available[i + 2] = table.board.get((byte) i);
        }
        // With the flush flag set, the first suit row from 8 down to 5 holding five or more cards
        // gives the suit; its index is row minus 5, matching card / 13.
        boolean suitDone = (handState[9] & 0x10) != 0;
        if (suitDone) {
            for (int k = 9; --k >= 5; ) {
                if (((handState[k] & 0xF0000) >> 16) >= 5) {
                    flushSuit = k - 5;
                    break;
                }
            }
        }
        for (int i = 0; i < 7; i++) {
            matched[i] = false;
        }
        // j = 4 reads bits 16-19, the highest slot, so cards are matched from the best rank down.
        // selected[4] holds the index of the top card, and each rank takes the first unused card
        // of that rank.
        int mask = handState[12];
        for (int j = 4; j >= 0; j--) {
            int bestRank = (mask >> (j * 4)) & 0xF;
            // Rank 1 comes from the five-high run and means the ace, which is stored as card % 13
            // + 2 = 14.
            if (bestRank == 1) {
                bestRank += 13;
            }
            for (int k = 0; k < 7; k++) {
                if (available[k] != -1 && (available[k] % 13) + 2 == bestRank
                        && (!suitDone || available[k] / 13 == flushSuit)) {
                    selected[j] = k;
                    available[k] = -1;
                    matched[k] = true;
                    break;
                }
            }
        }
        return selected;
    }

    /* ---------------- Position ---------------- */

    /**
     * Where a seat sits relative to the table's button; before the flop the
     * start and next seats give -2 and -1.
     */
    private int relativePosition(int seat, int boardSize) {
        // Before the flop the big and small blind seats return -2 and -1 before any distance is
        // measured.
        if (boardSize == 0) {
            if (table.bigBlindSeat == seat) {
                return -2;
            }
            if (table.smallBlindSeat == seat) {
                return -1;
            }
        }
        byte nxt = table.distanceFromButton((byte) seat, true);
        byte cur = table.distanceFromButton(table.button, true);
        // cur is the button's own distance. A difference of 3 or more gives 2, 2 gives 1 and less
        // gives 0; e.g. cur 5 and nxt 2 give 2.
        if (cur - nxt > 2) {
            return 2;
        }
        if (cur - nxt > 1) {
            return 1;
        }
        return 0;
    }

    /**
     * Rank (1-14) of the highest bit set in a rank mask, 0 if none.
     */
    private static int highestBit(int m) {
        int hi = 14;
        // E.g. a highest bit 4096 gives 13, only bit 1 gives 1, and no bit in the low 14 gives 0.
        for (int b = 8192; b > 0 && (b & m) == 0; b >>= 1) {
            hi--;
        }
        return hi;
    }

    /* ---------------- Private helpers ---------------- */

    /**
     * Amount still to call as a percentage of the credits in the pot.
     */
    private int remainingRatio() {
        // E.g. 50 to call against 200 in pots and bets gives 25. A total of zero or less returns 0
        // before the division can run.
        int b = table.currentBet - bet;
        int total = 0;
        for (int i = lastPot; i >= 0; i--) {
            total += table.pots[i];
        }
        for (int i = 0; i < 6; i++) {
            if (table.slots[i] != null) {
                total += table.slots[i].bet;
            }
        }
        if (total <= 0) {
            return 0;
        }
        return ((b * 100) / total);
    }

    /**
     * Starting-hand value of the two hole cards.
     */
    private int lookupValue() {
        int suited = 0;
        // hi and lo are rank indexes 0-12, swapped so hi >= lo to match the table's rows (12 - hi)
        // and columns (lo); e.g. cards 25 and 11 read pairTable[0][11][0].
        int hi = cards[0] % 13;
        int lo = cards[1] % 13;
        if (hi < lo) {
            int tmp = hi;
            hi = lo;
            lo = tmp;
        }
        if ((cards[0]) / 13 == (cards[1]) / 13) {
            suited = 1;
        }
        int ind = pairTable[12 - hi][lo][suited];
        // A negative value points into singlePairTable at -1 - ind, e.g. -3 reads entry 2, with
        // the same suited column.
        if (ind < 0) {
            return singlePairTable[-1 - ind][suited];
        }
        return pairTable[12 - hi][lo][suited];
    }

    /* ---------------- Snapshot (for human-facing views) ---------------- */

    /**
     * Fill a snapshot record for the human-facing view layer.
     */
    public final void copyTo(PlayerData out) {
        out.name = playerName;
        out.playerType = playerType;
        out.seated = seated;
        out.inPlay = inPlay;
        out.winner = winner;
        out.chips = chips;
        out.bet = bet;
        out.winnings = winnings;
        out.lastAction = lastAction;
        // lastAction is handed over once: copying it clears it, so later snapshots show 0 until a
        // new action is stored.
        lastAction = 0;
        for (byte i = 0; i < capacity; i++) {
            out.holeCards[i] = cards[i];
        }
        for (byte i = 0; i < 3; i++) {
            // options hold the flag numbers of the first three set decision bits, as findFlagIndex
            // counts them.
            out.options[i] = findFlagIndex(i);
        }
        out.handType = (byte) handType;
        for (byte i = 0; i < 5; i++) {
            // Subtracting 2 turns ranks 2-14 into indexes 0-12; unset slots (-1) become -3.
            out.bestRanks[i] = (byte) (bestCards[i] - 2);
        }
    }

    /* ---------------- Save/restore ---------------- */

    /**
     * Save this seat into a stream.
     */
    public final boolean writeTo(DataOutputStream out) throws Exception {
        // Writes the seat byte, a name length byte, one writeChar per name character, the seated
        // flag and chips as an int; playerType, cards and hand state are not saved.
        out.writeByte(seat);
        byte len = (byte) playerName.length();
        out.writeByte(len);
        for (byte i = 0; i < len; i++) {
            out.writeChar(playerName.charAt(i));
        }
        out.writeBoolean(seated);
        out.writeInt(chips);
        return true;
    }

    /**
     * Reload from a stream.
     */
    public final void readFrom(DataInputStream in) throws Exception {
        // Fields are read in exactly the order writeTo writes them; the name is rebuilt one char
        // at a time from the stored length.
        seat = in.readByte();
        byte len = in.readByte();
        playerName = "";
        for (byte i = 0; i < len; i++) {
            playerName = playerName + in.readChar();
        }
        seated = in.readBoolean();
        chips = in.readInt();
    }
}
