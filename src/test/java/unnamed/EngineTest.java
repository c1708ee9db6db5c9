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
        return (byte)(suit * 13 + rank - 2);
    }

    /** Seat 0's hand for the two hole cards and the five board cards (ranks 2..14). */
    static CardPlayer evaluate(byte[] hole, byte[] board)
    {
        SlotAllocator t = new SlotAllocator();
        CardPlayer p = t.slots[0];
        p.cards[0] = hole[0];
        p.cards[1] = hole[1];
        t.history.clear();
        for(int i = 0; i < 5; i++)
            t.history.push(board[i]);
        p.evaluateShowdown();
        return p;
    }

    static void assertHand(int type, int[] best, CardPlayer p)
    {
        assertEquals(type, p.handType);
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
        assertEquals(8, seen.lastCard);
        assertEquals("[3, 2, 1, 0, -1]", Arrays.toString(seen.deckOrder));
    }

    /** A table with seats 0, 1, 2 holding the stacks given; the button on 2, small blind 0, big blind 1, blinds 5/10. */
    static SlotAllocator table(int a, int b, int c)
    {
        SlotAllocator t = new SlotAllocator();
        t.reset();
        t.setTimeline(5, 10);
        t.slots[0].startHand("P0", (byte)0, a);
        t.slots[1].startHand("P1", (byte)0, b);
        t.slots[2].startHand("P2", (byte)0, c);
        t.advance();
        t.startSlot = 0;
        t.advance();
        assertEquals(2, t.anchor);
        assertEquals(0, t.nextSlot);
        assertEquals(1, t.startSlot);
        return t;
    }

    /** Stacks the deck: hole cards dealt one at a time from seat 0, then the flop, turn and river. */
    static void deal(SlotAllocator t, byte[] holes, byte[] board)
    {
        int n = 0;
        for(int i = 0; i < holes.length; i++)
            t.rng.cards[n++] = holes[i];
        for(int i = 0; i < 5; i++)
            t.rng.cards[n++] = board[i];
        t.rng.position = 0;
    }

    static final byte[] DRY_BOARD = { card(2, 2), card(7, 1), card(9, 3), card(4, 3), card(3, 2) };

    @Test
    public void allInPlayersWinOnlyThePotsTheyReach() throws Exception
    {
        SlotAllocator t = table(100, 300, 500);
        // seat 0 aces, seat 1 kings, seat 2 queens; everyone all-in
        deal(t, new byte[] { card(14, 0), card(13, 0), card(12, 0), card(14, 1), card(13, 1), card(12, 1) }, DRY_BOARD);
        while(!t.finalized)
        {
            if(t.roundDone)
                assertTrue(t.tryConsume(t.slots[t.current].amount));
            else
                assertTrue(t.advance());
        }
        assertEquals("[300, 400, 0, 0, 0]", Arrays.toString(t.credits));
        PlayerState state = new PlayerState();
        t.exportState(state);
        assertEquals(300, state.chipCounts[0]);
        assertEquals(400, state.chipCounts[1]);
        assertEquals(1, state.handSizes[0]);
        assertEquals(0, state.hands[0][0]);
        assertEquals(1, state.handSizes[1]);
        assertEquals(1, state.hands[1][0]);
        assertTrue(state.seats[0].sharing);
        assertEquals(300, state.seats[0].score);
        assertEquals(400, state.seats[1].score);
        t.finalized = false;
        t.advance();
        assertEquals(300, t.slots[0].amount);
        assertEquals(400, t.slots[1].amount);
        assertEquals(200, t.slots[2].amount);
    }

    @Test
    public void aSplitPotGivesTheOddChipToTheFirstWinner() throws Exception
    {
        SlotAllocator t = table(1000, 1000, 1000);
        // the board is a royal flush: seats 1 and 2 split 25 after seat 0 folds its small blind
        deal(t, new byte[] { card(2, 0), card(2, 1), card(2, 2), card(3, 0), card(3, 1), card(3, 2) },
            new byte[] { card(10, 3), card(11, 3), card(12, 3), card(13, 3), card(14, 3) });
        while(!t.finalized)
        {
            if(t.roundDone)
                assertTrue(t.tryConsume(t.current == 0 ? -1 : t.consumed - t.slots[t.current].tally));
            else
                assertTrue(t.advance());
        }
        assertEquals(25, t.credits[0]);
        assertEquals(2, t.assignCounts[0]);
        assertEquals(25, t.slots[1].score + t.slots[2].score);
        assertEquals(13, t.slots[t.assignments[0][0]].score);
        assertEquals(12, t.slots[t.assignments[0][1]].score);
        t.finalized = false;
        t.advance();
        assertEquals(3000, t.slots[0].amount + t.slots[1].amount + t.slots[2].amount);
    }

    /** Plays hands where everyone folds to the big blind, and returns the small/big blind and blinds-raised flag of each. */
    static String blindsOfHands(SlotAllocator t, int hands)
    {
        StringBuffer b = new StringBuffer();
        PlayerState state = new PlayerState();
        for(int h = 1; h <= hands; h++)
        {
            while(t.phase != 2)
                assertTrue(t.advance());
            t.exportState(state);
            b.append(h).append(':').append(state.pot).append('/').append(state.round).append(state.online ? "!" : "").append(' ');
            while(!t.finalized)
            {
                if(t.roundDone)
                    assertTrue(t.tryConsume(-1));
                else
                    assertTrue(t.advance());
            }
            t.finalized = false;
            assertTrue(t.advance());
        }
        return b.toString();
    }

    @Test
    public void tournamentBlindsRiseEveryTenHandsAndTableBlindsStay()
    {
        SlotAllocator t = new SlotAllocator();
        t.reset();
        t.useDefaults();
        for(int i = 0; i < 6; i++)
            t.slots[i].startHand("P" + i, (byte)0, 1000000);
        String seen = blindsOfHands(t, 41);
        StringBuffer expected = new StringBuffer();
        for(int h = 1; h <= 41; h++)
        {
            int level = (h - 1) / 10;
            expected.append(h).append(':').append(Stakes.blindLevels[level]).append('/').append(Stakes.betSizes[level])
                .append(h > 1 && h % 10 == 1 ? "!" : "").append(' ');
        }
        assertEquals(expected.toString(), seen);
        assertEquals(4, t.timelineIndex);

        SlotAllocator ring = new SlotAllocator();
        ring.reset();
        ring.setTimeline(25, 50);
        for(int i = 0; i < 3; i++)
            ring.slots[i].startHand("P" + i, (byte)0, 100000);
        expected.setLength(0);
        for(int h = 1; h <= 12; h++)
            expected.append(h).append(":25/50 ");
        assertEquals(expected.toString(), blindsOfHands(ring, 12));
    }

    /** The actor's move once the engine waits for it. */
    static void act(SlotAllocator t, int credit)
    {
        while(!t.roundDone)
            assertTrue(t.advance());
        assertTrue(t.tryConsume(credit));
    }

    @Test
    public void headsUpTheButtonIsTheSmallBlindAndActsFirstOnlyBeforeTheFlop()
    {
        SlotAllocator t = new SlotAllocator();
        t.reset();
        t.setTimeline(5, 10);
        t.slots[0].startHand("P0", (byte)0, 1000);
        t.slots[1].startHand("P1", (byte)0, 1000);
        while(t.phase != 3)
            assertTrue(t.advance());
        assertEquals(t.nextSlot, t.anchor);
        assertEquals(5, t.slots[t.nextSlot].tally);
        assertEquals(10, t.slots[t.startSlot].tally);
        assertEquals(t.nextSlot, t.current);
        act(t, 5);
        act(t, 0);
        while(t.phase != 5)
            assertTrue(t.advance());
        assertEquals(3, t.history.count);
        assertEquals(t.startSlot, t.current);
    }

    @Test
    public void betsAreCheckedAgainstTheStackAndTheMinimumRaise()
    {
        SlotAllocator t = table(1000, 1000, 1000);
        while(!t.roundDone)
            assertTrue(t.advance());
        PlayerState state = new PlayerState();
        t.exportState(state);
        // seat 2 faces the big blind: FOLD, CALL, RAISE; a raise is at least the big blind more
        assertEquals(2, t.current);
        assertEquals("[1, 4, 6]", Arrays.toString(state.seats[2].handValues));
        assertEquals(20, t.availableCredit((byte)2));
        assertEquals(20, state.blindIndex);
        assertEquals(1000, state.buyInIndex);
        assertFalse(t.tryConsume(15));
        assertFalse(t.tryConsume(1001));
        assertEquals(2, t.current);
        act(t, 30);
        assertEquals(6, t.slots[2].stage);
        assertEquals(30, t.consumed);
        assertEquals(20, t.pendingCost);
        // seat 0 calls, seat 1 goes all-in, seat 2 folds
        act(t, 25);
        assertEquals(4, t.slots[0].stage);
        act(t, 990);
        assertEquals(7, t.slots[1].stage);
        act(t, -1);
        assertEquals(1, t.slots[2].stage);
        assertFalse(t.slots[2].inPlay);
        // seat 0 can only fold or go all-in now
        while(!t.roundDone)
            assertTrue(t.advance());
        assertEquals(0, t.current);
        t.exportState(state);
        assertEquals("[1, 7, 0]", Arrays.toString(state.seats[0].handValues));
        assertEquals(970, state.blindIndex);
    }

    @Test
    public void theComputerPlayerCallsAndItsPostFlopDrawCountsFromZero()
    {
        // randomInt(n) is 2048 % n: no pre-flop value change, the top post-flop draw (48 of 0..49)
        Deck.random = new Random() { public int nextInt() { return 2048; } };
        SlotAllocator t = new SlotAllocator();
        t.reset();
        t.setTimeline(5, 10);
        t.slots[0].startHand("P0", (byte)0, 1000);
        t.slots[1].startHand("P1", (byte)0, 1000);
        while(!t.roundDone)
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
        while(!t.roundDone)
            assertTrue(t.advance());
        p = t.slots[t.current];
        p.cards[0] = card(3, 1);
        p.cards[1] = card(8, 2);
        t.history.clear();
        t.history.push(card(13, 3));
        t.history.push(card(12, 0));
        t.history.push(card(5, 0));
        assertTrue(p.chooseAction() > 0);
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
        r.optimize();
        assertEquals(4, r.unplacedCount);
        assertTrue(standings(r), standings(r).startsWith("E1 800 r1;E5 700 r2;E0 500 r3;E2 300 r4;"));
        assertEquals(5, r.getRankOfEntry(3));
        assertEquals(5, r.getRankOfEntry(4));
        assertEquals(-1, r.getFocusedIndex((byte)3));
        assertEquals(-1, r.getFocusedIndex((byte)4));

        // more tables: the player's table is seated round-robin, the others play among themselves, chips stay
        Deck.random = new Random(7);
        Roster field = new Roster((short)36, (byte)6, (short)0, (byte)0);
        for(short i = 0; i < 36; i++)
            field.setEntry(i, "E" + i, 500, (byte)0);
        field.minBonus = 10;
        field.maxBonus = 5;
        for(byte s = 0; s < 6; s++)
            assertEquals(s * 6, field.getFocusedIndex(s));
        for(int hand = 0; hand < 30; hand++)
        {
            field.optimize();
            int total = 0;
            for(int i = 0; i < 36; i++)
                total += field.getValueByOrder(i);
            assertEquals(36 * 500, total);
        }
        assertTrue(field.unplacedCount < 36);
        for(int i = 1; i < field.unplacedCount; i++)
            assertTrue(field.getValueByOrder(i - 1) >= field.getValueByOrder(i));
        assertEquals(field.unplacedCount + 1, field.getRankByOrder(field.unplacedCount));

        // the player's seat may be any seat of any table, and stays the player's when that table gives one up
        Deck.random = new Random() { public int nextInt() { return 2; } };
        Roster mid = new Roster((short)12, (byte)6, (short)1, (byte)3);
        for(short i = 0; i < 12; i++)
            mid.setEntry(i, "E" + i, i == 2 || i % 2 == 1 && i < 6 ? 0 : 500, (byte)0);
        assertEquals(0, mid.getFocusedIndex((byte)3));
        mid.optimize();
        assertEquals(8, mid.unplacedCount);
        assertEquals(0, mid.getFocusedIndex((byte)3));
        assertEquals(-1, mid.getFocusedIndex((byte)4));
        Deck.random = new Random();
    }

    static byte[] bytes(SlotAllocator t, Roster r) throws Exception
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
        SlotAllocator t = new SlotAllocator();
        t.reset();
        t.useDefaults();
        for(int i = 0; i < 6; i++)
            t.slots[i].startHand("P" + i, (byte)0, 1000000);
        blindsOfHands(t, 3);
        // a long tournament: hand 130, the 13th blind level
        t.roundCount = 130;
        t.timelineIndex = 12;
        Roster r = new Roster((short)18, (byte)6, (short)0, (byte)0);
        for(short i = 0; i < 18; i++)
            r.setEntry(i, "Entrant" + i, 500, (byte)(i % 8));
        r.minBonus = 10;
        r.maxBonus = 5;
        r.optimize();
        byte[] saved = bytes(t, r);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved));
        SlotAllocator t2 = new SlotAllocator();
        t2.useDefaults();
        t2.readState(in);
        Roster r2 = new Roster((short)18, (byte)6, (short)0, (byte)0);
        r2.readFrom(in);
        assertEquals(0, in.available());
        assertTrue(Arrays.equals(saved, bytes(t2, r2)));
        assertEquals(130, t2.roundCount);
        assertEquals(t.anchor, t2.anchor);
        assertEquals(standings(r), standings(r2));
        // the blinds go on where they stood: hand 131 raises them to the 14th level
        t2.advance();
        assertEquals(131, t2.roundCount);
        assertEquals(13, t2.timelineIndex);
        assertTrue(t2.dirty);
        assertEquals(Stakes.betSizes[13], t2.currentBudget());
    }
}
