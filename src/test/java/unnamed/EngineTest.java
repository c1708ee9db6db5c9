package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/**
 * The offline engine's rules the table rests on: hand ranking, side pots and the odd chip, the blind schedule,
 * bet validation, tournament standings, and the tournament save round trip. Plain unit tests, no MIDlet.
 * Cards are suit * 13 + rank (rank 0 deuce .. 12 ace; suits clubs, diamonds, hearts, spades).
 */
public class EngineTest
{
    static byte card(int rank, int suit)
    {
        // Rank 2..14 and suit 0..3 give 0..51, e.g. card(2, 0) = 0 and card(14, 3) = 3 * 13 + 12 =
        // 51.
        return (byte)(suit * 13 + rank - 2);
    }

    /** Seat 0's hand for the two hole cards and the five board cards (ranks 2..14). */
    static CardPlayer evaluate(byte[] hole, byte[] board)
    {
        // A fresh dealer per hand, so no earlier board or cards carry over.
        OfflineDealer t = new OfflineDealer();
        CardPlayer p = t.slots[0];
        p.cards[0] = hole[0];
        p.cards[1] = hole[1];
        t.board.clear();
        for(int i = 0; i < 5; i++)
            t.board.push(board[i]);
        p.evaluateShowdown();
        return p;
    }

    static void assertHand(int type, int[] best, CardPlayer p)
    {
        assertEquals(type, p.handType);
        // bestCards hold ranks 2..14, with a low ace as 1.
        assertEquals(Arrays.toString(best), Arrays.toString(p.bestCards));
    }

    @Test
    public void handsRankByCategoryThenTheirBestFiveCards()
    {
        final int C = 0, D = 1, H = 2, S = 3;
        // two pair with the best kicker
        assertHand(2, new int[] { 14, 14, 13, 13, 12 }, evaluate(new byte[] { card(14, C), card(14, D) },
            new byte[] { card(13, H), card(13, S), card(12, C), card(4, D), card(7, H) }));
        // the wheel
        assertHand(4, new int[] { 5, 4, 3, 2, 1 }, evaluate(new byte[] { card(14, C), card(2, D) },
            new byte[] { card(3, H), card(4, S), card(5, C), card(9, D), card(12, H) }));
        // royal flush
        assertHand(9, new int[] { 14, 13, 12, 11, 10 }, evaluate(new byte[] { card(14, S), card(13, S) },
            new byte[] { card(12, S), card(11, S), card(10, S), card(2, D), card(3, H) }));
        // two trips make a full house of the higher over the lower
        assertHand(6, new int[] { 9, 9, 9, 4, 4 }, evaluate(new byte[] { card(9, C), card(9, D) },
            new byte[] { card(9, H), card(4, S), card(4, C), card(4, D), card(13, H) }));
        // a straight flush below a higher plain straight is still a straight flush
        CardPlayer p = evaluate(new byte[] { card(14, C), card(2, C) },
            new byte[] { card(3, C), card(4, C), card(5, C), card(6, H), card(9, D) });
        assertHand(8, new int[] { 5, 4, 3, 2, 1 }, p);
        // the table reads the category and the ranks 0..12 (-1 the low ace)
        PlayerData seen = new PlayerData();
        p.copyTo(seen);
        assertEquals(8, seen.handType);
        // bestRanks are the ranks shifted down by 2, so the wheel's 5..A reads 3, 2, 1, 0, -1.
        assertEquals("[3, 2, 1, 0, -1]", Arrays.toString(seen.bestRanks));
    }

    /** A table with seats 0, 1, 2 holding the stacks given; the button on 2, small blind 0, big blind 1, blinds 5/10. */
    static OfflineDealer table(int a, int b, int c)
    {
        OfflineDealer t = new OfflineDealer();
        t.reset();
        t.setBlinds(5, 10);
        t.slots[0].takeSeat("P0", (byte)0, a);
        t.slots[1].takeSeat("P1", (byte)0, b);
        t.slots[2].takeSeat("P2", (byte)0, c);
        // The first advance seats the hand. Forcing bigBlindSeat to 0 before the second makes the
        // blinds move to seats 0 and 1 with the button on 2, which the asserts check.
        t.advance();
        t.bigBlindSeat = 0;
        t.advance();
        assertEquals(2, t.button);
        assertEquals(0, t.smallBlindSeat);
        assertEquals(1, t.bigBlindSeat);
        return t;
    }

    /** Stacks the deck: hole cards dealt one at a time from seat 0, then the flop, turn and river. */
    static void deal(OfflineDealer t, byte[] holes, byte[] board)
    {
        // Cards go one per seat per round: with three seats, {A, K, Q, A, K, Q} gives seat 0 both
        // aces.
        int n = 0;
        for(int i = 0; i < holes.length; i++)
            t.deck.cards[n++] = holes[i];
        for(int i = 0; i < 5; i++)
            t.deck.cards[n++] = board[i];
        // The board follows the holes with no card between, and dealing restarts from the stacked
        // top.
        t.deck.position = 0;
    }

    /**
     * No straight, flush or pair is possible on this board, so the hole pairs decide.
     */
    static final byte[] DRY_BOARD = { card(2, 2), card(7, 1), card(9, 3), card(4, 3), card(3, 2) };

    @Test
    public void allInPlayersWinOnlyThePotsTheyReach() throws Exception
    {
        OfflineDealer t = table(100, 300, 500);
        // seat 0 aces, seat 1 kings, seat 2 queens; everyone all-in
        deal(t, new byte[] { card(14, 0), card(13, 0), card(12, 0), card(14, 1), card(13, 1), card(12, 1) }, DRY_BOARD);
        while(!t.handOver)
        {
            if(t.awaitingAction)
                assertTrue(t.tryAction(t.slots[t.current].chips));
            else
                assertTrue(t.advance());
        }
        // Each seat matches 100 for a 300 main pot. Seats 1 and 2 match 200 more for a 400 side
        // pot, and seat 2's last 200 is unmatched.
        assertEquals("[300, 400, 0, 0, 0]", Arrays.toString(t.pots));
        TableState state = new TableState();
        t.exportState(state);
        assertEquals(300, state.pots[0]);
        assertEquals(400, state.pots[1]);
        assertEquals(1, state.potWinnerCounts[0]);
        assertEquals(0, state.potWinners[0][0]);
        assertEquals(1, state.potWinnerCounts[1]);
        assertEquals(1, state.potWinners[1][0]);
        assertTrue(state.seats[0].winner);
        assertEquals(300, state.seats[0].winnings);
        assertEquals(400, state.seats[1].winnings);
        // The winnings reach the stacks only on the next advance, after handOver is cleared.
        t.handOver = false;
        t.advance();
        assertEquals(300, t.slots[0].chips);
        assertEquals(400, t.slots[1].chips);
        // 500 - 300: seat 2's unmatched 200 came back.
        assertEquals(200, t.slots[2].chips);
    }

    @Test
    public void aSplitPotGivesTheOddChipToTheFirstWinner() throws Exception
    {
        OfflineDealer t = table(1000, 1000, 1000);
        // the board is a royal flush: seats 1 and 2 split 25 after seat 0 folds its small blind
        deal(t, new byte[] { card(2, 0), card(2, 1), card(2, 2), card(3, 0), card(3, 1), card(3, 2) },
            new byte[] { card(10, 3), card(11, 3), card(12, 3), card(13, 3), card(14, 3) });
        while(!t.handOver)
        {
            if(t.awaitingAction)
                assertTrue(t.tryAction(t.current == 0 ? -1 : t.currentBet - t.slots[t.current].bet));
            else
                assertTrue(t.advance());
        }
        // 5 from the folded small blind + 10 + 10.
        assertEquals(25, t.pots[0]);
        assertEquals(2, t.potWinnerCounts[0]);
        assertEquals(25, t.slots[1].winnings + t.slots[2].winnings);
        // The odd chip of 25 goes to the first listed winner: 13 and 12.
        assertEquals(13, t.slots[t.potWinners[0][0]].winnings);
        assertEquals(12, t.slots[t.potWinners[0][1]].winnings);
        t.handOver = false;
        t.advance();
        // No chip is created or lost in the split.
        assertEquals(3000, t.slots[0].chips + t.slots[1].chips + t.slots[2].chips);
    }

    /** Plays hands where everyone folds to the big blind, and returns the small/big blind and blinds-raised flag of each. */
    static String blindsOfHands(OfflineDealer t, int hands)
    {
        StringBuffer b = new StringBuffer();
        TableState state = new TableState();
        for(int h = 1; h <= hands; h++)
        {
            // Phase 2 is taken here as the point where the hand's blinds are set and can be read.
            while(t.phase != 2)
                assertTrue(t.advance());
            t.exportState(state);
            b.append(h).append(':').append(state.smallBlind).append('/').append(state.bigBlind).append(state.blindsRaised ? "!" : "").append(' ');
            while(!t.handOver)
            {
                if(t.awaitingAction)
                    assertTrue(t.tryAction(-1));
                else
                    assertTrue(t.advance());
            }
            t.handOver = false;
            assertTrue(t.advance());
        }
        return b.toString();
    }

    @Test
    public void tournamentBlindsRiseEveryTenHandsAndTableBlindsStay()
    {
        OfflineDealer t = new OfflineDealer();
        t.reset();
        t.useTournamentBlinds();
        for(int i = 0; i < 6; i++)
            t.slots[i].takeSeat("P" + i, (byte)0, 1000000);
        String seen = blindsOfHands(t, 41);
        StringBuffer expected = new StringBuffer();
        for(int h = 1; h <= 41; h++)
        {
            // Hands 1-10 are level 0 and 11-20 level 1; the raise is flagged on hands 11, 21, 31
            // and 41.
            int level = (h - 1) / 10;
            expected.append(h).append(':').append(Stakes.smallBlindLevels[level]).append('/').append(Stakes.bigBlindLevels[level])
                .append(h > 1 && h % 10 == 1 ? "!" : "").append(' ');
        }
        assertEquals(expected.toString(), seen);
        assertEquals(4, t.blindLevel);

        // Table play keeps the blinds it was given and never flags a raise.
        OfflineDealer ring = new OfflineDealer();
        ring.reset();
        ring.setBlinds(25, 50);
        for(int i = 0; i < 3; i++)
            ring.slots[i].takeSeat("P" + i, (byte)0, 100000);
        expected.setLength(0);
        for(int h = 1; h <= 12; h++)
            expected.append(h).append(":25/50 ");
        assertEquals(expected.toString(), blindsOfHands(ring, 12));
    }

    /** The actor's move once the engine waits for it. */
    static void act(OfflineDealer t, int credit)
    {
        while(!t.awaitingAction)
            assertTrue(t.advance());
        assertTrue(t.tryAction(credit));
    }

    @Test
    public void headsUpTheButtonIsTheSmallBlindAndActsFirstOnlyBeforeTheFlop()
    {
        OfflineDealer t = new OfflineDealer();
        t.reset();
        t.setBlinds(5, 10);
        t.slots[0].takeSeat("P0", (byte)0, 1000);
        t.slots[1].takeSeat("P1", (byte)0, 1000);
        while(t.phase != 3)
            assertTrue(t.advance());
        assertEquals(t.smallBlindSeat, t.button);
        assertEquals(5, t.slots[t.smallBlindSeat].bet);
        assertEquals(10, t.slots[t.bigBlindSeat].bet);
        assertEquals(t.smallBlindSeat, t.current);
        // The small blind completes with 5 and the big blind checks.
        act(t, 5);
        act(t, 0);
        while(t.phase != 5)
            assertTrue(t.advance());
        assertEquals(3, t.board.count);
        // From the flop on, the big blind acts first.
        assertEquals(t.bigBlindSeat, t.current);
    }

    @Test
    public void betsAreCheckedAgainstTheStackAndTheMinimumRaise()
    {
        OfflineDealer t = table(1000, 1000, 1000);
        while(!t.awaitingAction)
            assertTrue(t.advance());
        TableState state = new TableState();
        t.exportState(state);
        // seat 2 faces the big blind: FOLD, CALL, RAISE; a raise is at least the big blind more
        assertEquals(2, t.current);
        // Option codes as seen in lastAction: 1 fold, 4 call, 6 raise.
        assertEquals("[1, 4, 6]", Arrays.toString(state.seats[2].options));
        // The big blind of 10 plus a raise of at least the big blind.
        assertEquals(20, t.minRaise((byte)2));
        assertEquals(20, state.minRaise);
        assertEquals(1000, state.maxRaise);
        // 15 is above the call of 10 but below the minimum of 20; 1001 exceeds the stack.
        assertFalse(t.tryAction(15));
        assertFalse(t.tryAction(1001));
        assertEquals(2, t.current);
        act(t, 30);
        assertEquals(6, t.slots[2].lastAction);
        assertEquals(30, t.currentBet);
        // The raise was 30 - 10.
        assertEquals(20, t.raiseStep);
        // seat 0 calls, seat 1 goes all-in, seat 2 folds
        act(t, 25);
        assertEquals(4, t.slots[0].lastAction);
        // Seat 1 had 10 in and puts in its last 990.
        act(t, 990);
        assertEquals(7, t.slots[1].lastAction);
        act(t, -1);
        assertEquals(1, t.slots[2].lastAction);
        assertFalse(t.slots[2].inPlay);
        // seat 0 can only fold or go all-in now
        while(!t.awaitingAction)
            assertTrue(t.advance());
        assertEquals(0, t.current);
        t.exportState(state);
        assertEquals("[1, 7, 0]", Arrays.toString(state.seats[0].options));
        // Seat 0 has 970 left and faces 1000 with 30 in, so calling already takes the whole stack:
        // only fold or all-in remain.
        assertEquals(970, state.minRaise);
    }

    @Test
    public void theComputerPlayerCallsAndItsPostFlopDrawCountsFromZero()
    {
        // randomInt(n) is 2048 % n: no pre-flop value change, the top post-flop draw (48 of 0..49)
        Deck.random = new Random() { public int nextInt() { return 2048; } };
        OfflineDealer t = new OfflineDealer();
        t.reset();
        t.setBlinds(5, 10);
        t.slots[0].takeSeat("P0", (byte)0, 1000);
        t.slots[1].takeSeat("P1", (byte)0, 1000);
        while(!t.awaitingAction)
            assertTrue(t.advance());
        // the small blind: some starting hands just call the 5 more
        CardPlayer p = t.slots[t.current];
        String bids = "";
        for(byte a = 0; a < 52; a++)
            for(byte b = 0; b < a; b++)
            {
                p.cards[0] = a;
                p.cards[1] = b;
                int bid = p.chooseAction();
                if(bids.indexOf(" " + bid + " ") < 0)
                    bids += " " + bid + " ";
            }
        assertTrue(bids, bids.indexOf(" 5 ") >= 0);
        // raised to 40 and called; on the flop a weak hand first to act bets on the top draw
        act(t, 35);
        act(t, 30);
        while(!t.awaitingAction)
            assertTrue(t.advance());
        p = t.slots[t.current];
        p.cards[0] = card(3, 1);
        p.cards[1] = card(8, 2);
        t.board.clear();
        t.board.push(card(13, 3));
        t.board.push(card(12, 0));
        t.board.push(card(5, 0));
        assertTrue(p.chooseAction() > 0);
        // Deck.random is static, so the default is put back for the other tests.
        Deck.random = new Random();
    }

    static String standings(Roster r)
    {
        StringBuffer b = new StringBuffer();
        for(int i = 0; i < r.entryCount; i++)
            b.append('E').append(r.order[i]).append(' ').append(r.getValueByOrder(i)).append(" r").append(r.getRankByOrder(i)).append(';');
        return b.toString();
    }

    @Test
    public void standingsRankByChipsAndPlaceTheBustedPlayers()
    {
        Roster r = new Roster((short)6, (byte)6, (short)0, (byte)0);
        for(short i = 0; i < 6; i++)
            r.setEntry(i, "E" + i, 500, (byte)0);
        int[] chips = { 500, 800, 300, 0, 0, 700 };
        for(byte s = 0; s < 6; s++)
            assertEquals(s, r.getFocusedIndex(s));
        for(byte s = 0; s < 6; s++)
            r.setValueAt(s, chips[s]);
        r.playHand();
        // Entries 3 and 4 are busted, leaving four unplaced.
        assertEquals(4, r.unplacedCount);
        assertTrue(standings(r), standings(r).startsWith("E1 800 r1;E5 700 r2;E0 500 r3;E2 300 r4;"));
        // Both busted entries share 5th place.
        assertEquals(5, r.getRankOfEntry(3));
        assertEquals(5, r.getRankOfEntry(4));
        assertEquals(-1, r.getFocusedIndex((byte)3));
        assertEquals(-1, r.getFocusedIndex((byte)4));

        // more tables: the player's table is seated round-robin, the others play among themselves, chips stay
        Deck.random = new Random(7);
        Roster field = new Roster((short)36, (byte)6, (short)0, (byte)0);
        for(short i = 0; i < 36; i++)
            field.setEntry(i, "E" + i, 500, (byte)0);
        field.bigBlind = 10;
        field.smallBlind = 5;
        for(byte s = 0; s < 6; s++)
            assertEquals(s * 6, field.getFocusedIndex(s));
        for(int hand = 0; hand < 30; hand++)
        {
            field.playHand();
            int total = 0;
            for(int i = 0; i < 36; i++)
                total += field.getValueByOrder(i);
            // 36 * 500 = 18000 chips in play after every hand.
            assertEquals(36 * 500, total);
        }
        assertTrue(field.unplacedCount < 36);
        for(int i = 1; i < field.unplacedCount; i++)
            assertTrue(field.getValueByOrder(i - 1) >= field.getValueByOrder(i));
        // The best-placed busted entry ranks just below the unplaced ones.
        assertEquals(field.unplacedCount + 1, field.getRankByOrder(field.unplacedCount));

        // the player's seat may be any seat of any table, and stays the player's when that table gives one up
        Deck.random = new Random() { public int nextInt() { return 2; } };
        Roster mid = new Roster((short)12, (byte)6, (short)1, (byte)3);
        for(short i = 0; i < 12; i++)
            mid.setEntry(i, "E" + i, i == 2 || i % 2 == 1 && i < 6 ? 0 : 500, (byte)0);
        assertEquals(0, mid.getFocusedIndex((byte)3));
        mid.playHand();
        assertEquals(8, mid.unplacedCount);
        assertEquals(0, mid.getFocusedIndex((byte)3));
        assertEquals(-1, mid.getFocusedIndex((byte)4));
        Deck.random = new Random();
    }

    static byte[] bytes(OfflineDealer t, Roster r) throws Exception
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        assertTrue(t.writeState(out));
        assertTrue(r.writeTo(out));
        out.close();
        return b.toByteArray();
    }

    @Test
    public void aSavedTournamentReadsBackTheSame() throws Exception
    {
        Deck.random = new Random(3);
        OfflineDealer t = new OfflineDealer();
        t.reset();
        t.useTournamentBlinds();
        for(int i = 0; i < 6; i++)
            t.slots[i].takeSeat("P" + i, (byte)0, 1000000);
        blindsOfHands(t, 3);
        // a long tournament: hand 130, the 13th blind level
        t.handCount = 130;
        t.blindLevel = 12;
        Roster r = new Roster((short)18, (byte)6, (short)0, (byte)0);
        for(short i = 0; i < 18; i++)
            r.setEntry(i, "Entrant" + i, 500, (byte)(i % 8));
        r.bigBlind = 10;
        r.smallBlind = 5;
        r.playHand();
        byte[] saved = bytes(t, r);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved));
        OfflineDealer t2 = new OfflineDealer();
        // The reader is set up for tournament blinds before the state is read, as the writer was.
        t2.useTournamentBlinds();
        t2.readState(in);
        Roster r2 = new Roster((short)18, (byte)6, (short)0, (byte)0);
        r2.readFrom(in);
        // Every saved byte is consumed, and writing again gives identical bytes.
        assertEquals(0, in.available());
        assertTrue(Arrays.equals(saved, bytes(t2, r2)));
        assertEquals(130, t2.handCount);
        assertEquals(t.button, t2.button);
        assertEquals(standings(r), standings(r2));
        // the blinds go on where they stood: hand 131 raises them to the 14th level
        t2.advance();
        assertEquals(131, t2.handCount);
        assertEquals(13, t2.blindLevel);
        assertTrue(t2.blindsRaised);
        assertEquals(Stakes.bigBlindLevels[13], t2.bigBlind());
    }
}
