package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The extras menu against the stand-in: leaderboard, rating, recommendation, lobby link, player search and
 *  joining the found player's table; the error branches (bad input, player not found, server down). Runs in name order:
 *  the server-down test stops the stand-in and starts it again, and the join (which leaves the menus) comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExtrasTest
{
    static final int PORT = 18301;
    static final String USER = "CardShark";
    /** The test's own session on the stand-in, for reading what it holds. */
    static String session;
    static PokerApp game;

    @BeforeClass
    public static void startAtTheLobby() throws Exception
    {
        StandIn.start(PORT);
        createAccount();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeUTF(USER);
        o.writeUTF(USER);
        o.writeUTF("");
        o.writeUTF("");
        o.writeInt(0);
        o.writeInt(1000);
        o.writeInt(0);
        o.writeInt(0);
        o.writeByte(2);
        o.writeUTF("");
        o.write(new byte[] { 0, 0, 0, 0 });
        // Seeds the phone's record store with a profile before start. The 5000 asserted below
        // comes from the log-in, not from the 1000 written into this record.
        Phone.records = new Object[] { PokerApp.PROFILE_STORE, b.toByteArray() };
        Phone.start(StandIn.url);
        // A long timeout, because start logs in and fetches photos before the lobby shows.
        assertNotNull(Phone.waitFor(LobbyScreen.class, 20000));
        game = (PokerApp)GameView.instance;
        assertEquals(5000, game.profile.onlineChips);
    }

    static void createAccount() throws Exception
    {
        session = StandIn.login("");
        assertEquals("0", StandIn.get("create_user/?sessionid=" + session + "&username=" + USER).findChild(1).value);
    }

    /** From the lobby to the extras menu. */
    static ExtrasMenu extras() throws Exception
    {
        assertNotNull(Phone.waitFor(LobbyScreen.class, 5000));
        Phone.key(-1);   // Play -> Exit -> Extras (the lobby's list wraps)
        Phone.key(-1);
        // -22 is OK: it opens the highlighted Extras entry.
        Phone.key(-22);
        ExtrasMenu m = (ExtrasMenu)Phone.waitFor(ExtrasMenu.class, 5000);
        assertNotNull(m);
        return m;
    }

    /** From the lobby: Extras, then the extras menu's entry {@code index}. */
    static StackScreen open(int index, Class type) throws Exception
    {
        extras();
        // Entries are counted from 0, with one DOWN (-2) press per entry.
        for(int i = 0; i < index; i++)
            Phone.key(-2);
        Phone.key(-22);
        StackScreen s = Phone.waitFor(type, 5000);
        assertNotNull(s);
        return s;
    }

    /** The extras menu's entries, then Back to the lobby. */
    static String[] entriesThenBack() throws Exception
    {
        ExtrasMenu m = (ExtrasMenu)Phone.waitFor(ExtrasMenu.class, 5000);
        // The labels are read before Back (-21), because Back leaves the menu.
        String[] s = new String[m.menu.items.size];
        for(int i = 0; i < s.length; i++)
            s[i] = m.menu.getItem(i).current();
        Phone.key(-21);
        assertNotNull(Phone.waitFor(LobbyScreen.class, 5000));
        return s;
    }

    /** Waits for the message box to show a text containing {@code part}; returns the text. */
    static String popup(String part) throws Exception
    {
        // Polls for up to 100 × 50 ms = 5 s. popup("") matches any visible text, since indexOf("")
        // is 0. The assert checks only visibility, so a wrong text fails at the caller's
        // assertEquals.
        for(int i = 0; i < 100 && !(game.messageBox.visible && game.messageBox.text.indexOf(part) >= 0); i++)
            Thread.sleep(50);
        assertTrue(game.messageBox.text, game.messageBox.visible);
        return game.messageBox.text;
    }

    /** Types {@code s} on the keypad: a number one press per digit, text by multi-tap (UP ends each letter). */
    static void type(String s) throws Exception
    {
        // An all-digit string is sent one key per digit, using the digit's own key code.
        boolean number = s.matches("[0-9]+");
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Row 9 is never searched. Row 10 is the '0' key, and rows 0..8 are keys '1'..'9'.
            // Example: a letter at index 2 of row 5 is three presses of '6'.
            for(int row = 0; row <= 10 && !number; row++)
                for(int n = 0; n < TextInput.keyChars[row].length && row != 9; n++)
                    if(TextInput.keyChars[row][n] == c)
                    {
                        for(int k = 0; k <= n; k++)
                            Phone.key(row == 10 ? '0' : '1' + row);
                        // Setting row to 11 ends the row loop once the letter is found. A
                        // character found in no row sends only the UP.
                        row = 11;
                        break;
                    }
            // UP (-1) commits the multi-tap letter before the next one starts.
            Phone.key(number ? c : -1);
        }
    }

    /** The rows of the stand-in's leaderboard: names and scores. */
    static String[][] board(int board, int time) throws Exception
    {
        // Child 131 is the list, child 5 is the row count, and each child 128 is a row with the
        // name in child 1 and the score in child 3.
        DataNode list = StandIn.get("get_leaderboard/?sessionid=" + session + "&leaderboard=" + board + "&time=" + time).findChild(131);
        String[][] rows = new String[2][list.findChild(5).getIntValue()];
        DataNode e = null;
        for(int i = 0; i < rows[0].length; i++)
        {
            e = list.findChildAfter(128, e);
            rows[0][i] = e.findChild(1).value;
            rows[1][i] = e.findChild(3).value;
        }
        return rows;
    }

    /** A computer player on a leaderboard whose table has a free seat: at a head-to-head table that a 5000 bank can join
     *  ({@code rich}), or at a table too dear for it. */
    static DataNode seatedPlayer(boolean rich) throws Exception
    {
        // b runs 0..7 and covers both boards (b & 1) across four periods (b >> 1). Example: b = 5
        // gives board 1, period 2.
        for(int b = 0; b < 8; b++)
        {
            String[] names = board(b & 1, b >> 1)[0];
            for(int i = 0; i < names.length; i++)
            {
                DataNode r = StandIn.get("find_player/?sessionid=" + session + "&username=" + names[i]);
                DataNode t = r.findChild(128);
                // `<=` binds tighter than `==`, so the buy-in (child 7) is within 5000 exactly
                // when rich. Child 6 below child 5 means a free seat. Rich also needs game type 1
                // (child 10), the heads-up type.
                if(t != null && t.findChild(6).getIntValue() < t.findChild(5).getIntValue() && t.findChild(7).getIntValue() <= 5000 == rich
                        && (!rich || t.findChild(10).getIntValue() == 1))
                {
                    // The player's name is kept in the node's value for the callers.
                    t.value = names[i];
                    return t;
                }
            }
        }
        fail("no computer player seated at such a table");
        // Unreachable, since fail throws. It is there only to satisfy the compiler.
        return null;
    }

    @Test
    public void a_extrasMenuListsItsEntriesAndVisitGameLobbyOpensTheLobbyPage() throws Exception
    {
        ExtrasMenu m = (ExtrasMenu)open(4, ExtrasMenu.class);
        assertEquals("TEXAS HOLDEM", m.titleBar.text);
        // Visit Game Lobby stays on the extras menu and only requests the page.
        assertEquals("http://127.0.0.1:8099/mwmain.pl?gameCode=spri", Phone.requested);
        assertArrayEquals(new String[] { "Leaderboard", "Rate Game", "Recommend Game", "Player Search", "Visit Game Lobby" },
                entriesThenBack());
    }

    @Test
    public void b_leaderboardShowsThePlayersTheStandInRanks() throws Exception
    {
        LeaderboardScreen s = (LeaderboardScreen)open(0, LeaderboardScreen.class);
        // Moves from entry 0 to entry 1.
        Phone.key(-2);   // Top H2H Winners
        Phone.key(-22);
        assertEquals(1, s.stage);
        Phone.key(-2);   // Last 1 Week
        // The second DOWN reaches period 2, which matches board(1, 2) below.
        Phone.key(-2);
        Phone.key(-22);
        for(int i = 0; i < 100 && !s.table.visible; i++)
            Thread.sleep(50);
        assertTrue(s.table.visible);
        String[][] rows = board(1, 2);
        assertTrue(rows[0].length > 0);
        // One extra row for the NAME/SCORE header.
        assertEquals(rows[0].length + 1, s.table.count);
        assertEquals("NAME", ((TableCell)s.table.cells[0].get(0)).label);
        assertEquals("SCORE", ((TableCell)s.table.cells[1].get(0)).label);
        for(int i = 0; i < rows[0].length; i++)
        {
            // Names longer than 10 characters are cut to 10 plus "...". Example: a 12-character
            // name shows as its first 10 and "...".
            String n = rows[0][i].length() > 10 ? rows[0][i].substring(0, 10) + "..." : rows[0][i];
            assertEquals(n, ((TableCell)s.table.cells[0].get(i + 1)).label);
            assertEquals(rows[1][i], ((TableCell)s.table.cells[1].get(i + 1)).label);
        }
        Phone.key(-2);    // the ranking scrolls (it has no cursor)
        assertEquals(1, s.table.scrollPos);
        Phone.key(-21);   // back to the period
        assertEquals(1, s.stage);
        assertTrue(s.menu.visible && !s.table.visible);
        // The period list comes back as it was, with entry 3 still in it.
        assertEquals("Last 1 Month", s.menu.getItem(3).current());
        Phone.key(-21);   // back to the board
        assertEquals(0, s.stage);
        assertEquals("Top H2H Winners", s.menu.getItem(1).current());
        Phone.key(-21);
        assertNotNull(Phone.waitFor(LobbyScreen.class, 5000));
    }

    /** The stand-in's records of {@code type} (128 ratings, 129 recommendations) from {@code user}: their values. */
    static String feedback(int type, String user) throws Exception
    {
        String s = "";
        DataNode root = StandIn.get("get_feedback/?sessionid=" + session);
        for(DataNode e = root.findChildAfter(type, null); e != null; e = root.findChildAfter(type, e))
            if(e.findChild(1).value.equals(user))
                s += e.findChild(3).value + ";";
        return s;
    }

    @Test
    public void c_ratingIsRecordedByTheStandIn() throws Exception
    {
        RatingScreen s = (RatingScreen)open(1, RatingScreen.class);
        assertEquals("10: The Best", s.ratingBar.getItem(0).current());
        Phone.key(-2);
        // Two DOWN presses from "10: The Best" give rating 8.
        Phone.key(-2);
        Phone.key(-22);
        assertEquals(" Rating Sent\nThank You", popup("Thank You"));
        for(int i = 0; i < 100 && feedback(128, "cardshark").equals(""); i++)
            Thread.sleep(50);
        assertEquals("8;", feedback(128, "cardshark"));
        // OK closes the popup and returns to the extras menu.
        Phone.key(-22);
        entriesThenBack();
    }

    @Test
    public void d_recommendationSendsTheTenDigitNumber() throws Exception
    {
        open(2, RecommendScreen.class);
        type("555");
        Phone.key(-22);
        assertEquals("The phone number must be 10 digits.", popup("10 digits"));
        Phone.key(-22);
        assertFalse(game.messageBox.visible);
        // The field keeps the refused "555", so these seven digits make it ten: 5551234567.
        type("1234567");
        Phone.key(-22);
        assertEquals("Thank You", popup("Thank You"));
        for(int i = 0; i < 100 && feedback(129, "cardshark").equals(""); i++)
            Thread.sleep(50);
        assertEquals("5551234567;", feedback(129, "cardshark"));
        Phone.key(-22);
        entriesThenBack();
    }

    @Test
    public void e_playerSearchTellsWhereTheNamedPlayerSits() throws Exception
    {
        DataNode t = seatedPlayer(false);
        open(3, PlayerSearchScreen.class);
        // Searched in lower case; the popup below quotes the name as typed.
        type(t.value.toLowerCase());
        Phone.key(-22);
        // Child 8 is zero-based, so the popup shows child 8 + 1.
        assertEquals("Player '" + t.value.toLowerCase() + "' is currently on Table #" + (t.findChild(8).getIntValue() + 1) + "."
                + " You did not have enough money in your Online Bank to join.", popup("Table #"));
        Phone.key(-22);
        // After the search, OK lands on the play menu, not the extras menu.
        assertNotNull(Phone.waitFor(PlayMenu.class, 5000));
        Phone.key(-21);
        assertNotNull(Phone.waitFor(LobbyScreen.class, 5000));
    }

    @Test
    public void f_searchRefusesShortNamesAndReportsUnknownPlayersAndTheMenuHidesSprintEntries() throws Exception
    {
        // Without Sprint's code, two entries are hidden, so Player Search moves from index 3 to
        // index 2.
        PokerApp.gameCode = "xxxx";   // not Sprint's: no Recommend Game, no Visit Game Lobby
        extras();
        assertArrayEquals(new String[] { "Leaderboard", "Rate Game", "Player Search" }, entriesThenBack());
        PlayerSearchScreen s = (PlayerSearchScreen)open(2, PlayerSearchScreen.class);
        // Restored as soon as the screen is open, so the later tests see Sprint's entries again.
        PokerApp.gameCode = "spri";
        type("abc");
        Phone.key(-22);
        assertEquals("The username must be 5-14 characters.", popup("5-14"));
        Phone.key(-22);
        assertFalse(game.messageBox.visible);
        assertEquals(4, CommandManager.getRightSlot());   // the screen's own soft keys are back
        assertEquals(3, CommandManager.getLeftSlot());
        assertEquals(0, s.searchState);
        // The field keeps "abc", so adding "xy" gives the 5-character "abcxy", which passes the
        // length rule.
        type("xy");
        Phone.key(-22);
        assertEquals("Player 'abcxy' was not found.", popup("not found"));
        Phone.key(-22);
        assertNotNull(Phone.waitFor(PlayMenu.class, 5000));
        Phone.key(-21);
    }

    @Test
    public void g_serverDownShowsTheConnectionError() throws Exception
    {
        StandIn.process.destroy();
        // Waits for the process to end, so the port is closed before the app's requests.
        StandIn.process.waitFor();
        LeaderboardScreen s = (LeaderboardScreen)open(0, LeaderboardScreen.class);
        // The two OK presses choose a board and a period, which starts the request.
        Phone.key(-22);
        Phone.key(-22);
        // Any text will do: the error wording is not fixed here, only that the search shows the
        // same one.
        String error = popup("");
        assertTrue(error, error.length() > 0 && !s.table.visible);
        Phone.key(-22);   // OK: back to the period
        assertFalse(game.messageBox.visible);
        assertEquals(1, s.stage);
        Phone.key(-21);
        Phone.key(-21);
        open(3, PlayerSearchScreen.class);
        type("acesam");
        Phone.key(-22);
        assertEquals(error, popup(error));
        Phone.key(-22);
        assertNotNull(Phone.waitFor(PlayMenu.class, 5000));
        Phone.key(-21);
        StandIn.start(PORT);   // back up, for the join
        createAccount();
        // The old session belonged to the stopped process.
        PokerApp.sessionId = StandIn.login(USER);
    }

    @Test
    public void h_joiningTheFoundPlayersTableHandsItOnToTheOnlineTable() throws Exception
    {
        DataNode t = seatedPlayer(true);
        open(3, PlayerSearchScreen.class);
        type(t.value.toLowerCase());
        Phone.key(-22);
        assertTrue(popup("join?").endsWith(" Would you like to join?"));
        Phone.key(-22);
        // host stays "" until the join hands over the table's address.
        for(int i = 0; i < 100 && game.host.equals(""); i++)
            Thread.sleep(50);
        assertEquals("127.0.0.1", game.host);
        assertEquals(Integer.toString(PORT), game.port);
        assertEquals(t.findChild(9).getIntValue(), game.tableId);
        // The buy-in (child 7) is taken from the 5000 bank.
        assertEquals(5000 - t.findChild(7).getIntValue(), game.profile.onlineChips);
        PokerTableScreen table = (PokerTableScreen)Phone.waitFor(PokerTableScreen.class, 8000);
        assertEquals(1, table.gameType);   // drawn heads-up, as joined through Head-To-Head
        // the same table in the table list has the same number (child 1, which TableListScreen shows and hands on) and level (child 8)
        DataNode list = StandIn.get("get_table_list/?sessionid=" + session + "&gametype=" + t.findChild(10).value + "&level=" + t.findChild(1).value);
        boolean listed = false;
        for(DataNode e = list.findChildAfter(128, null); e != null; e = list.findChildAfter(128, e))
            listed |= e.findChild(1).getIntValue() == game.tableId && e.findChild(8).getIntValue() == t.findChild(1).getIntValue();
        assertTrue(listed);
    }
}
