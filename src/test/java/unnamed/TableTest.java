/*
 * Plays offline poker against the computer only through simulated key presses, then checks the
 * screens' public fields after each step. One program start in start() is shared by all tests, and
 * the name order makes them depend on each other. Tests a to c reuse the ring table kept in table.
 * Test c returns to the lobby, where d and e begin. Test f leaves a resumed tournament table for
 * g. The helpers poll with deadlines instead of fixed sleeps, so a slow screen change fails an
 * assert rather than hanging the run.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Offline play against the computer through the screens' keys: the Play menu, table play, head-to-head,
 * a tournament saved and resumed, and the table's raise entry, pause menu and level menu rules.
 * The tests run in name order on one program start (offline guest, bank 1,000).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableTest
{
    /**
     * These are the key codes passed to Phone.key. STAR is the character code of '*', and digit
     * keys are sent elsewhere as their character codes 48 to 57.
     */
    static final int OK = -22, BACK = -21, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, STAR = 42;
    /**
     * Set once in start(); the tests read and change its profile, its tournament flag and its
     * dealer directly.
     */
    static PokerApp game;
    /**
     * Carries the ring table from a to b and c, and the resumed tournament table from f to g.
     */
    static PokerTableScreen table;

    /**
     * Follows the same path as StartTest (OK on the connection message, OK on the sound prompt)
     * and leaves the program in the lobby as an offline guest with its starting bank.
     */
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start("http://127.0.0.1:1/");
        LoadingScreen loading = (LoadingScreen)Phone.waitFor(LoadingScreen.class, 10000);
        long end = System.currentTimeMillis() + 10000;
        while(!loading.messageBoxVisible && System.currentTimeMillis() < end)
            Thread.sleep(50);
        // This is sent only after the wait above, because the OK is meant for the message box.
        Phone.key(OK);
        assertNotNull(Phone.waitFor(SoundPromptScreen.class, 5000));
        Phone.key(OK);
        assertNotNull(Phone.waitFor(LobbyScreen.class, 5000));
        game = (PokerApp)GameView.getInstance();
    }

    /** From the lobby: Play, then the game type {@code type} of the Play menu. */
    static LevelMenu openLevels(int type) throws Exception
    {
        // Each caller starts from the lobby, and the 8 s cover a table that is still closing.
        assertNotNull(Phone.waitFor(LobbyScreen.class, 8000));
        Phone.key(OK);
        PlayMenu play = (PlayMenu)Phone.waitFor(PlayMenu.class, 5000);
        assertNotNull(play);
        assertEquals("Table Play", play.menu.getItem(0).current());
        assertEquals("Head-To-Head", play.menu.getItem(1).current());
        assertEquals("Tournament", play.menu.getItem(2).current());
        // A type of 0, 1 or 2 picks Table Play, Head-To-Head or Tournament by pressing DOWN that
        // many times, so the menu must open with item 0 selected.
        for(int i = 0; i < type; i++)
            Phone.key(DOWN);
        Phone.key(OK);
        LevelMenu levels = (LevelMenu)Phone.waitFor(LevelMenu.class, 5000);
        assertNotNull(levels);
        return levels;
    }

    /** The table once its curtain is open. */
    static PokerTableScreen atTable() throws Exception
    {
        PokerTableScreen t = (PokerTableScreen)Phone.waitFor(PokerTableScreen.class, 8000);
        assertNotNull(t);
        long end = System.currentTimeMillis() + 5000;
        // A null raiseField means the table is not yet built. Both conditions are waited out
        // together for up to 5 s.
        while((t.transitioning || t.raiseField == null) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertFalse(t.transitioning);
        return t;
    }

    /** The key ('1'..'3') of the first option shown that is one of {@code flags} (FOLD 1, CHECK 3, CALL 4, BET 5, RAISE 6, ALL-IN 7), or 0. */
    static int optionKey(PokerTableScreen t, int[] flags)
    {
        // Only the first three options are looked at, and the order of flags sets the priority.
        // For example, with CALL = {3,4,1,7} and options {1,4,6}, CHECK is absent, CALL is found
        // at i = 1, and the method returns 50, which is '2'.
        byte[] options = t.tableState.seats[t.mySeat].options;
        for(int f = 0; f < flags.length; f++)
            for(int i = 0; i < 3; i++)
                if(options[i] == flags[f])
                    return 49 + i;
        // When none of the wanted options is offered, press() sends nothing.
        return 0;
    }

    /** Presses {@code key} unless it is 0 (no such option). */
    static void press(int key) throws Exception
    {
        if(key != 0)
            Phone.key(key);
    }

    static boolean myTurn(PokerTableScreen t)
    {
        // While raise entry is open, isMyTurn() stays true but option keys would go to the raise
        // field, so the helpers do not count this as their turn.
        return t.isMyTurn() && !t.raiseEntryActive;
    }

    /** Plays check/call (or fold, or all-in) on the player's turns until the hand has ended and its result is shown. */
    static void playHandToEnd(PokerTableScreen t, int[] flags) throws Exception
    {
        // The deadline is 90 s. awake holds the time of the next '0' key, and because it starts at
        // 0 the first idle pass sends one at once.
        long end = System.currentTimeMillis() + 90000, awake = 0;
        // handOver alone is not enough: the loop also waits for the animations to end, so the
        // result lines read afterwards are final.
        while(!(t.tableState.handOver && !t.animating) && System.currentTimeMillis() < end)
        {
            if(myTurn(t))
            {
                press(optionKey(t, flags));
                // Leaves time for the chosen action to be applied before myTurn is checked again.
                Thread.sleep(300);
            }
            else if(System.currentTimeMillis() > awake)
            {
                // '0' (nothing at the table) now and then: offline the table pauses after 30 s without a key
                Phone.key(48);
                awake = System.currentTimeMillis() + 10000;
            }
            Thread.sleep(100);
        }
        assertTrue("hand ended", t.tableState.handOver);
    }

    /**
     * Prefers CHECK, then CALL, then FOLD, then ALL-IN, so the player stays in whenever checking
     * or calling is offered.
     */
    static final int[] CALL = { 3, 4, 1, 7 };
    /**
     * Puts FOLD first, so the player gives up every hand in which folding is offered.
     */
    static final int[] FOLD = { 1, 3, 4, 7 };

    static String resultText(PokerTableScreen t)
    {
        // Joins the first resultLineCount lines with single spaces, in the same way the table
        // shows them one after another.
        StringBuffer b = new StringBuffer();
        for(int i = 0; i < t.resultLineCount; i++)
            b.append(i > 0 ? " " : "").append(t.resultLines[i]);
        return b.toString();
    }

    static void waitUntil(String what, PokerTableScreen t, int phaseAtLeast) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        // The hand must also be running. The tests pass 2 after the '5' key to wait until the next
        // hand has started rather than seeing the old, finished one.
        while(!(t.tableState.phase >= phaseAtLeast && !t.tableState.handOver) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertTrue(what, t.tableState.phase >= phaseAtLeast && !t.tableState.handOver);
    }

    /** Pause menu, Main Menu, "Are you sure?", OK: back in the lobby. Returns the player's chips at the table when leaving. */
    static int quitToLobby(PokerTableScreen t) throws Exception
    {
        // OK opens the pause menu. Pressing UP down to index 0 and then one DOWN selects Main Menu
        // wherever the selection was left.
        Phone.key(OK);
        assertTrue(t.pauseFlag);
        while(t.pauseMenu.selectedIndex > 0)
            Phone.key(UP);
        Phone.key(DOWN);
        Phone.key(OK);
        assertTrue(t.confirmingExit);
        assertEquals("Are you sure?", t.messageBox.text);
        // Read before the last OK, because leaving clears the table. Seat 0's chips plus its
        // winnings are what the bank should receive.
        int stack = t.tableState.seats[0].chips + t.tableState.seats[0].winnings;
        Phone.key(OK);
        assertNotNull(Phone.waitFor(LobbyScreen.class, 8000));
        assertNull(game.currentTable);
        return stack;
    }

    @Test
    public void a_ringHandPlaysToItsEnd() throws Exception
    {
        // Test a runs first, so the bank still holds the guest's starting 1,000.
        assertEquals(1000, game.profile.chips);
        LevelMenu levels = openLevels(0);
        String[] names = { "Fish", "Rookie", "Rounder", "Pro", "High-Roller", "Legend" };
        assertEquals(6, levels.menu.items.size);
        for(int i = 0; i < 6; i++)
        {
            assertEquals(names[i], levels.menu.getItem(i).current());
            // With a bank of 1,000 only Fish, whose buy-in is 1,000, can be chosen.
            assertEquals(i == 0, levels.menu.getItem(i).enabled);
        }
        assertEquals("Blind 10     Buy-in 1,000", levels.statusLabel.text);
        Phone.key(OK);
        table = atTable();
        assertEquals(0, table.gameType);
        // The buy-in moves the whole bank to the table. The dealer's chips plus bet for seat 0 add
        // up to 1,000, because a blind may already be posted.
        assertEquals(0, game.profile.chips);
        assertEquals(1000, table.offlineDealer.slots[0].chips + table.offlineDealer.slots[0].bet);
        assertEquals("Guest", table.tableState.seats[0].name);
        playHandToEnd(table, CALL);
        int won = 0;
        for(int i = 0; i < 6; i++)
            won += table.tableState.seats[i].winnings;
        assertTrue(won > 0);
        String result = resultText(table);
        assertTrue(result, result.endsWith("."));
        byte winner = table.tableState.potWinners[0][0];
        // The result counts as a split when the main pot has more than one winner. The text is
        // checked for a single winner only when another seat won.
        if(table.tableState.potWinnerCounts[0] > 1)
            assertTrue(result, result.startsWith("SPLIT POT! "));
        else if(winner != 0)
            assertTrue(result, result.startsWith(table.tableState.seats[winner].name.toUpperCase() + " WINS $"));
        // '5' deals the next hand once the result is shown.
        Phone.key(53);
        waitUntil("next hand", table, 2);
    }

    @Test
    public void b_raiseEntryTakesDigitsStarArrowsAndAnEmptyField() throws Exception
    {
        PokerTableScreen t = table;
        int key = 0;
        long end = System.currentTimeMillis() + 90000;
        // Keeps calling through hands until the player has a turn offering BET or RAISE. key is
        // then the '1' to '3' of that option.
        while(key == 0 && System.currentTimeMillis() < end)
        {
            if(t.tableState.handOver && !t.animating)
                Phone.key(53);
            else if(myTurn(t))
            {
                key = optionKey(t, new int[] { 5, 6 });
                if(key == 0)
                {
                    press(optionKey(t, CALL));
                    Thread.sleep(300);
                }
            }
            Thread.sleep(100);
        }
        assertTrue("a turn with BET or RAISE", key != 0);
        // The limits are read before the key press because they belong to this turn.
        int min = t.tableState.minRaise;
        int max = t.tableState.maxRaise;
        int step = t.tableState.raiseStep;
        Phone.key(key);
        assertTrue(t.raiseEntryActive);
        assertEquals(Integer.toString(min), t.raiseField.text);
        // BACK deletes digits down to an empty field, which neither OK nor the arrows choke on
        for(int i = Integer.toString(min).length(); i > 0; i--)
            Phone.key(BACK);
        assertEquals("", t.raiseField.text);
        assertTrue(t.raiseEntryActive);
        Phone.key(OK);
        assertTrue(t.raiseEntryActive);
        assertEquals(0, t.raiseAmount);
        Phone.key(RIGHT);
        // RIGHT on an empty field goes to one step, capped at max. For example, with step 20 and
        // max 1000 the field shows "20".
        assertEquals(Integer.toString(Math.min(step, max)), t.raiseField.text);
        // '*' is all-in, LEFT steps down
        Phone.key(STAR);
        assertEquals(Integer.toString(max), t.raiseField.text);
        assertFalse(t.canIncrease);
        Phone.key(LEFT);
        // LEFT from max steps down by one step but not below min. For example, with max 1000, step
        // 20 and min 20 the field shows "980".
        assertEquals(Integer.toString(Math.max(min, max - step)), t.raiseField.text);
        // digits type the amount; too much is refused
        while(t.raiseField.text.length() > 0)
            Phone.key(BACK);
        // max + 1 is typed digit by digit as key codes 48 + digit. The field shows it, but OK does
        // not accept it and the entry stays open.
        String tooMuch = Integer.toString(max + 1);
        for(int i = 0; i < tooMuch.length(); i++)
            Phone.key(48 + tooMuch.charAt(i) - '0');
        assertEquals(tooMuch, t.raiseField.text);
        Phone.key(OK);
        assertTrue(t.raiseEntryActive);
        // BACK on the empty field cancels; the options are offered again
        while(t.raiseField.text.length() > 0)
            Phone.key(BACK);
        // This extra BACK on the already empty field is the one that closes the entry.
        Phone.key(BACK);
        assertFalse(t.raiseEntryActive);
        assertTrue(t.isMyTurn());
        // the minimum raise goes in with OK
        Phone.key(key);
        assertTrue(t.raiseEntryActive);
        int before = t.offlineDealer.slots[0].bet;
        Phone.key(OK);
        assertFalse(t.raiseEntryActive);
        // OK on the field opened at min adds exactly min to seat 0's bet in the dealer.
        assertEquals(before + min, t.offlineDealer.slots[0].bet);
        long end2 = System.currentTimeMillis() + 2000;
        // The label is polled for up to 2 s in 20 ms steps until it shows the bet.
        String label = t.actionLabels[0];
        while(!(label.equals("BET") || label.equals("RAISE") || label.equals("ALL-IN")) && System.currentTimeMillis() < end2)
        {
            Thread.sleep(20);
            label = t.actionLabels[0];
        }
        assertTrue(label, label.equals("BET") || label.equals("RAISE") || label.equals("ALL-IN"));
        // The amount shown is seat 0's whole bet after the raise, in money format.
        assertEquals(PokerApp.formatMoney(before + min), t.actionAmounts[0]);
    }

    @Test
    public void c_pauseMenuThenLeavingGivesTheChipsBackToTheBank() throws Exception
    {
        PokerTableScreen t = table;
        Phone.key(OK);
        assertTrue(t.pauseFlag);
        // (paused, the table paints no pots) a pot of ten capped stacks and more draws, and side pots end at an empty one
        int[] pots = (int[])t.tableState.pots.clone();
        byte rank = t.tableState.lastPot;
        System.arraycopy(new int[] { 25000001, 300, 200, 0, 0 }, 0, t.tableState.pots, 0, 5);
        t.tableState.lastPot = 4;
        t.graphics = Image.createImage(128, 149).getGraphics();
        t.drawPot(18, 66, (byte)0);
        t.drawSidePots();
        System.arraycopy(pots, 0, t.tableState.pots, 0, 5);
        t.tableState.lastPot = rank;
        String[] items = { "Continue", "Main Menu", "Sound ON", "Vibration" };
        for(int i = 0; i < 3; i++)
            assertEquals(items[i], t.pauseMenu.getItem(i).current());
        assertTrue(t.pauseMenu.getItem(3).current().startsWith(items[3]));
        // Sound: LEFT/RIGHT toggle it
        Phone.key(DOWN);
        Phone.key(DOWN);
        // Two DOWNs from Continue select the Sound item, whose id is 2.
        assertEquals(2, t.pauseMenu.getSelectedId());
        Phone.key(LEFT);
        assertEquals("Sound IN-GAME", t.pauseMenu.getSelectedItem().current());
        // LEFT sets the sound setting to 2, shown as IN-GAME, and RIGHT sets it back to 1.
        assertEquals(2, game.profile.sound);
        Phone.key(RIGHT);
        assertEquals(1, game.profile.sound);
        // Continue closes the menu
        Phone.key(UP);
        Phone.key(UP);
        Phone.key(OK);
        assertFalse(t.pauseFlag);
        // Main Menu asks first; BACK stays at the table
        Phone.key(OK);
        Phone.key(DOWN);
        Phone.key(OK);
        assertTrue(t.confirmingExit);
        assertEquals("Are you sure?", t.messageBox.text);
        // BACK on the question dismisses it and keeps the table as the current screen.
        Phone.key(BACK);
        assertFalse(t.confirmingExit);
        assertSame(t, ScreenManager.current());
        int stack = quitToLobby(t);
        // The whole stack returns to the bank, and nothing stays counted as chips in play.
        assertEquals(stack, game.profile.chips);
        assertEquals(0, game.profile.chipsInPlay);
    }

    @Test
    public void d_resetBankWhenTheBankCannotPayTheCheapestLevel() throws Exception
    {
        // A bank of 400 is below the cheapest buy-in of 1,000, so the menu puts Reset Bank first
        // and disables all six levels behind it.
        game.profile.chips = 400;
        LevelMenu levels = openLevels(1);
        assertEquals("Reset Bank", levels.menu.getItem(0).current());
        for(int i = 1; i < 7; i++)
            assertFalse(levels.menu.getItem(i).enabled);
        assertEquals("", levels.statusLabel.text);
        Phone.key(OK);
        assertTrue(levels.messageBoxVisible);
        assertEquals("Warning! If you reset your bank any saved tournaments will be lost!  Continue?", game.messageBox.text);
        // Confirming the warning restores a bank of 1,000. Reset Bank is then disabled and only
        // Fish is enabled.
        Phone.key(OK);
        assertEquals(1000, game.profile.chips);
        assertFalse(levels.menu.getItem(0).enabled);
        assertTrue(levels.menu.getItem(1).enabled);
        assertFalse(levels.menu.getItem(2).enabled);
        assertEquals(0, levels.menu.getSelectedId());
        assertEquals("Blind 10     Buy-in 1,000", levels.statusLabel.text);
        // Two BACKs return to the lobby, where e begins.
        Phone.key(BACK);
        assertNotNull(Phone.waitFor(PlayMenu.class, 5000));
        Phone.key(BACK);
    }

    @Test
    public void e_headToHeadPlaysToAWinner() throws Exception
    {
        LevelMenu levels = openLevels(1);
        Phone.key(OK);
        PokerTableScreen t = atTable();
        assertEquals(1, t.gameType);
        assertTrue(t.tableState.seats[1].seated);
        for(int i = 2; i < 6; i++)
            assertFalse(t.tableState.seats[i].seated);
        // the computer player is short of chips, and the cards and its choices follow a fixed seed, so that the match ends soon
        Phone.key(OK);
        t.offlineDealer.slots[1].chips = 5;
        Deck.random = new java.util.Random(4);
        Phone.key(BACK);
        long end = System.currentTimeMillis() + 120000;
        // Ends on a win or a bust within 120 s, dealing on with '5' and calling on each turn.
        while(!t.playerWon && !t.playerBusted && System.currentTimeMillis() < end)
        {
            if(t.tableState.handOver && !t.animating)
                Phone.key(53);
            else if(myTurn(t))
            {
                press(optionKey(t, CALL));
                Thread.sleep(300);
            }
            Thread.sleep(100);
        }
        Deck.random = new java.util.Random();
        assertTrue(t.playerWon);
        assertEquals("You win!", t.messageBox.text);
        int stack = t.tableState.seats[0].chips;
        // The stack is over 1,000 because the player took the opponent's chips. FIRE leaves to the
        // lobby, and the bank then holds exactly that stack.
        assertTrue(stack > 1000);
        Phone.key(FIRE);
        assertNotNull(Phone.waitFor(LobbyScreen.class, 8000));
        assertEquals(stack, game.profile.chips);
    }

    static String standings(Roster r)
    {
        StringBuffer b = new StringBuffer();
        // Lists rank, name and value for each entry in order, separated by ';', so two rosters can
        // be compared as strings.
        for(int i = 0; i < r.entryCount; i++)
            b.append(r.getRankByOrder(i)).append(' ').append(r.getNameByOrder(i)).append(' ').append(r.getValueByOrder(i)).append(';');
        return b.toString();
    }

    static Object[] savedTourney;

    @Test
    public void f_tournamentIsSavedAndResumed() throws Exception
    {
        // 5,000 covers the 1,000 buy-in, and bank keeps the figure to check the deduction.
        game.profile.chips = 5000;
        int bank = game.profile.chips;
        LevelMenu levels = openLevels(2);
        assertEquals("Fish", levels.menu.getItem(0).current());
        assertEquals("Buy-in 1,000", levels.statusLabel.text);
        Phone.key(OK);
        TournamentScreen sizes = (TournamentScreen)Phone.waitFor(TournamentScreen.class, 5000);
        assertNotNull(sizes);
        String[] players = { "12 players", "18 players", "36 players", "100 players", "250 players" };
        for(int i = 0; i < 5; i++)
            assertEquals(players[i], sizes.list.getItem(i).current());
        // One DOWN selects the 18-player size.
        Phone.key(DOWN);
        Phone.key(OK);
        PokerTableScreen t = atTable();
        assertEquals(2, t.gameType);
        // The buy-in is taken when the tournament starts, all 18 entries are still unplaced, and
        // the tournament is already marked as saved.
        assertEquals(bank - 1000, game.profile.chips);
        assertEquals(18, t.roster.entryCount);
        assertEquals(18, t.roster.unplacedCount);
        assertTrue(game.hasSavedTourney);
        playHandToEnd(t, FOLD);
        Phone.key(53);
        waitUntil("next hand", t, 2);
        // '4' shows the standings, '4' closes them
        Phone.key(52);
        assertTrue(t.showTourneyInfo);
        Phone.key(52);
        assertFalse(t.showTourneyInfo);
        // the record holds the table after the hand
        Phone.key(OK);
        RecordStore rs = RecordStore.openRecordStore("PHTH2Tourney", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        // The record starts with the entry count as a short and two bytes, followed by the dealer
        // state and the roster, read here in that order.
        assertEquals(18, in.readShort());
        assertEquals(1, in.readByte());
        assertEquals(0, in.readByte());
        OfflineDealer saved = new OfflineDealer();
        saved.readState(in);
        Roster savedRoster = new Roster((short)18, (byte)6, (short)0, (byte)0);
        savedRoster.readFrom(in);
        // The saved hand count is one lower than the table's count.
        assertEquals(t.offlineDealer.handCount - 1, saved.handCount);
        assertEquals(standings(t.roster), standings(savedRoster));
        // These values are kept to compare the resumed tournament with the one being left.
        String before = standings(t.roster);
        int round = t.offlineDealer.handCount;
        int smallBlind = t.tableState.smallBlind, bigBlind = t.tableState.bigBlind;
        Phone.key(BACK);
        quitToLobby(t);
        // Leaving a tournament returns nothing to the bank.
        assertEquals(bank - 1000, game.profile.chips);

        // as after a restart: nothing of the tournament is left but its record
        game.hasSavedTourney = false;
        game.offlineDealer = new OfflineDealer();
        game.tableState = new TableState();
        // a new tournament over the saved one asks first
        levels = openLevels(2);
        assertEquals("Resume Tourney", levels.menu.getItem(0).current());
        // Resume Tourney has id 99 and opens selected.
        assertEquals(99, levels.menu.getSelectedId());
        // DOWN and OK reach the size list. OK on a size asks before overwriting, the first BACK
        // cancels that, and the second BACK returns to the level menu with Resume still selected.
        Phone.key(DOWN);
        Phone.key(OK);
        sizes = (TournamentScreen)Phone.waitFor(TournamentScreen.class, 5000);
        Phone.key(OK);
        assertTrue(sizes.messageBoxVisible);
        assertEquals("Starting a new tournament will overwrite the current saved tournament. Continue?", game.messageBox.text);
        Phone.key(BACK);
        assertFalse(sizes.messageBoxVisible);
        Phone.key(BACK);
        levels = (LevelMenu)Phone.waitFor(LevelMenu.class, 5000);
        assertEquals(99, levels.menu.getSelectedId());
        Phone.key(OK);
        t = atTable();
        assertEquals(2, t.gameType);
        assertEquals(bank - 1000, game.profile.chips);
        assertEquals(18, t.roster.entryCount);
        assertEquals(before, standings(t.roster));
        waitUntil("resumed hand", t, 2);
        // The resumed table continues the same hand count and blinds that were recorded when it
        // was left.
        assertEquals(round, t.offlineDealer.handCount);
        assertEquals(smallBlind, t.tableState.smallBlind);
        assertEquals(bigBlind, t.tableState.bigBlind);
        assertEquals("Guest", t.tableState.seats[0].name);
        for(int i = 1; i < 6; i++)
            assertEquals(t.roster.getFocusedIndex((byte)i) != -1, t.tableState.seats[i].seated);
        table = t;
    }

    @Test
    public void g_bustingOutOfTheTournamentEndsItWithThePlace() throws Exception
    {
        PokerTableScreen t = table;
        // Test g goes on with the tournament table left by f, folding wherever it can.
        playHandToEnd(t, FOLD);
        // the player ends the hand with no chips
        Phone.key(OK);
        // Seat 0 is emptied while paused, and '5' after BACK deals a hand the player cannot pay
        // for.
        t.offlineDealer.slots[0].chips = 0;
        t.offlineDealer.slots[0].winnings = 0;
        Phone.key(BACK);
        Phone.key(53);
        long end = System.currentTimeMillis() + 15000;
        // The loop waits for both the bust and the clearing of the saved flag, for up to 15 s.
        while((!t.playerBusted || game.hasSavedTourney) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertTrue(t.playerBusted);
        int place = t.roster.getRankOfEntry(0);
        // With 18 entries the player goes out below the top three.
        assertTrue(place > 3);
        assertEquals("You finished #" + place + ".", t.messageBox.text);
        assertFalse(game.hasSavedTourney);
        // Going bust also deletes the tournament's record store.
        assertFalse(RecordStoreUtil.storeExists("PHTH2Tourney"));
        int bank = game.profile.chips;
        Phone.key(OK);
        assertNotNull(Phone.waitFor(LobbyScreen.class, 8000));
        // Leaving after the bust adds nothing to the bank for this place.
        assertEquals(bank, game.profile.chips);
        LevelMenu levels = openLevels(2);
        // With no saved tournament left, the level menu starts with Fish again instead of Resume.
        assertEquals("Fish", levels.menu.getItem(0).current());
    }
}
