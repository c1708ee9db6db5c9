package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Online play against the stand-in through the screens' keys: the level and table lists, a hand played at the
 * networked table, chat both ways (with a second player on a plain UDP socket), and leaving with the bank updated.
 * The tests run in name order on one program start (a registered player, online bank 5,000).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest
{
    /**
     * STAR 42 and HASH 35 are the character codes of '*' and '#'.
     */
    static final int PORT = 18401, OK = -22, BACK = -21, FIRE = -5, UP = -1, DOWN = -2, RIGHT = -4, STAR = 42, HASH = 35;
    static PokerApp game;
    static PokerTableScreen table;

    @BeforeClass
    public static void start() throws Exception
    {
        StandIn.start(PORT);
        String session = StandIn.login("");
        assertEquals("0", StandIn.get("create_user/?sessionid=" + session + "&username=FeltFox").findChild(1).value);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeUTF("FeltFox");
        o.writeUTF("FeltFox");
        o.writeUTF("");
        o.writeUTF("");
        o.writeInt(0);
        o.writeInt(1000);
        o.writeInt(0);
        o.writeInt(0);
        o.writeByte(3);
        o.writeUTF("");
        o.write(new byte[] { 0, 0, 0, 0 });
        Phone.records = new Object[] { PokerApp.PROFILE_STORE, b.toByteArray() };
        Phone.start(StandIn.url);
        assertNotNull(Phone.waitFor(LobbyScreen.class, 20000));
        game = (PokerApp)GameView.getInstance();
    }

    /** Waits up to {@code ms} for {@code c}; meanwhile plays check/call on the player's turns and answers an idle warning with OK. */
    static boolean await(Cond c, long ms) throws Exception
    {
        return await(c, ms, true);
    }

    static boolean await(Cond c, long ms, boolean play) throws Exception
    {
        long end = System.currentTimeMillis() + ms;
        while(!c.met() && System.currentTimeMillis() < end)
        {
            // With play false, nothing is pressed, so a turn can run out (test c).
            PokerTableScreen t = play ? table : null;
            if(t != null && t.idleWarning)
                Phone.key(OK);
            else if(t != null && t.isMyTurn() && !t.raiseEntryActive && !t.chatVisible && !t.pauseFlag)
            {
                // Prefers CHECK, then CALL, then FOLD. If none is offered, optionKey returns 0.
                // The sleep lets the move take effect before the next poll.
                Phone.key(optionKey(t, new int[] { 3, 4, 1 }));
                Thread.sleep(300);
            }
            Thread.sleep(50);
        }
        return c.met();
    }

    interface Cond
    {
        boolean met();
    }

    /** The key ('1'..'3') of the first option shown that is one of {@code flags} (FOLD 1, CHECK 3, CALL 4, BET 5, RAISE 6, ALL-IN 7), or 0. */
    static int optionKey(PokerTableScreen t, int[] flags)
    {
        byte[] options = t.tableState.seats[t.mySeat].options;
        for(int f = 0; f < flags.length; f++)
            for(int i = 0; i < 3; i++)
                if(options[i] == flags[f])
                    return 49 + i;
        return 0;
    }

    static boolean bubbleShows(int seat, String text)
    {
        // Bubbles are indexed by screen position, not by seat.
        SpeechBubble b = table.bubbles[table.seatPosition((byte)seat)];
        return b.visible && text.equals(b.text);
    }

    @Test
    public void a_joinsFromTheTableListAndPlaysAHandToItsEnd() throws Exception
    {
        Phone.key(OK);
        PlayMenu play = (PlayMenu)Phone.waitFor(PlayMenu.class, 5000);
        assertEquals("FeltFox 5,000 (online)", play.titleLabel.text);
        assertEquals(2, play.menu.items.size);
        Phone.key(OK);
        final LevelMenu levels = (LevelMenu)Phone.waitFor(LevelMenu.class, 5000);
        assertTrue(await(new Cond() { public boolean met() { return levels.listReady; } }, 5000));
        assertEquals(6, levels.levelCount);
        assertEquals("Rookie", levels.menu.getItem(1).current());
        assertTrue(levels.menu.getItem(1).enabled);
        assertFalse(levels.menu.getItem(2).enabled);
        assertEquals("Blind 10     Buy-in 1,000", levels.statusLabel.text);
        Phone.key(OK);
        final TableListScreen tables = (TableListScreen)Phone.waitFor(TableListScreen.class, 5000);
        assertTrue(await(new Cond() { public boolean met() { return tables.canJoin; } }, 5000));
        assertEquals(3, tables.count);
        assertEquals("1", ((TableCell)tables.bodyTable.cells[0].get(0)).label);
        // Every table has six seats.
        assertTrue(((TableCell)tables.bodyTable.cells[1].get(0)).label.endsWith(" / 6"));
        Phone.key(DOWN);
        Phone.key(DOWN);
        assertEquals("3", ((TableCell)tables.bodyTable.cells[0].get(2)).label);
        Phone.key(OK);
        table = (PokerTableScreen)Phone.waitFor(PokerTableScreen.class, 8000);
        assertNotNull(table);
        // Two DOWN presses picked the third row, whose number is 2.
        assertEquals(2, game.tableId);   // the table's number, not its level (0)
        assertTrue(await(new Cond() { public boolean met() { return table.joined; } }, 10000));
        assertTrue(table.networked);
        // 5000 minus the 1000 buy-in.
        assertEquals(4000, game.profile.onlineChips);
        assertEquals("FeltFox", table.names[table.mySeat]);
        assertEquals(1000, table.tableState.seats[table.mySeat].chips);
        int others = 0;
        for(int i = 0; i < 6; i++)
            if(i != table.mySeat && table.tableState.seats[i].seated && table.names[i].length() > 0)
                others++;
        assertTrue(others > 0);
        // my first turn in a hand that deals me in: the turn timer runs, and a bet or raise goes through raise entry
        final TableState s = table.tableState;
        assertTrue(await(new Cond() { public boolean met() { return table.isMyTurn() && table.inTurn && optionKey(table, new int[] { 5, 6 }) != 0; } }, 60000));
        assertTrue(table.turnTimeLeft > 0 && table.turnTimeLeft <= table.turnLength);
        Phone.key(optionKey(table, new int[] { 5, 6 }));
        assertTrue(table.raiseEntryActive);
        // The raise field starts at the minimum raise, so OK bets exactly that.
        assertEquals(Integer.toString(s.minRaise), table.raiseField.text);
        Phone.key(OK);
        assertTrue(await(new Cond() { public boolean met() { return table.actionLabels[table.mySeat].equals("BET") || table.actionLabels[table.mySeat].equals("RAISE"); } }, 5000));
        // on to the end of the hand: board and pots come from STATE, phase 12 pays the pot
        assertTrue(await(new Cond() { public boolean met() { return s.phase == 12; } }, 90000));
        int won = 0;
        for(int i = 0; i < 6; i++)
            won += s.seats[i].winnings;
        assertTrue(won > 0);
        assertTrue(s.pots[0] > 0);
        assertEquals(PokerApp.formatMoney(s.pots[0]), s.potTexts[0]);
        // The next hand has begun once the phase drops below 12.
        assertTrue(await(new Cond() { public boolean met() { return s.phase < 12; } }, 15000));
    }

    static DatagramSocket peer;
    static int peerSeq;

    /** The second player's client on a plain socket: a game packet with {@code payload} to the stand-in's table port. */
    static void peerSend(byte[] payload) throws Exception
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // The header is 22 bytes (2+4+4+4+1+4+2+1), so the length counts the whole packet, and the
        // payload starts at offset 22.
        o.writeShort(22 + payload.length);
        o.writeInt(0xD647CD35);
        o.writeInt(0xAA5C453F);
        o.writeInt(0);
        o.writeByte(0);
        // Every packet carries the next number, starting at 1.
        o.writeInt(++peerSeq);
        o.writeShort(0);
        o.writeByte(0);
        o.write(payload);
        peer.send(new DatagramPacket(b.toByteArray(), b.size(), InetAddress.getByName("127.0.0.1"), PORT));
    }

    /** A payload: its first byte, then the UTF {@code text} (null: none). */
    static byte[] message(int type, String text) throws Exception
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeByte(type);
        if(text != null)
            o.writeUTF(text);
        return b.toByteArray();
    }

    @Test
    public void b_chatGoesRoundTheTableAsSpeechBubbles() throws Exception
    {
        // a second player with a photo joins on a plain socket: the table shows the name and fetches the photo
        String key = StandIn.login("");
        assertEquals("0", StandIn.get("create_user/?sessionid=" + key + "&username=NedNuts").findChild(1).value);
        DataNode login = StandIn.get("login/?token=" + TokenSigner.createToken("NedNuts", "holdem-stand-in"));
        final int userId = login.findChild(9).getIntValue();
        assertTrue(userId >= 50);
        peer = new DatagramSocket();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // The join packet: table number, user id and the log-in's child 3.
        o.writeByte(-10);
        o.writeShort(game.tableId);
        o.writeInt(userId);
        o.writeUTF(login.findChild(3).value);
        peerSend(b.toByteArray());
        final int[] seat = { -1 };
        assertTrue(await(new Cond() { public boolean met() {
            for(int i = 0; i < 6; i++)
                if(table.photoUserIds[i] == userId && table.photoLoaded[i])
                    seat[0] = i;
            return seat[0] >= 0; } }, 10000));
        assertEquals("NedNuts", table.names[seat[0]]);
        // The seat's avatar is 50.
        assertEquals(50, table.seatAvatars[seat[0]]);
        assertEquals(18, table.photos[seat[0]].frameWidth);
        // '*' opens the line, '#' cycles the presets, FIRE sends; the echo shows at the player's seat
        final int me = table.mySeat;
        // Waits until it is not the player's turn, so the auto-play in await does not press a key
        // while chat is open.
        assertTrue(await(new Cond() { public boolean met() { return !table.isMyTurn(); } }, 30000));
        Phone.key(STAR);
        assertTrue(table.chatVisible);
        Phone.key(HASH);
        // The second '#' lands on preset 1.
        Phone.key(HASH);
        assertEquals(GameText.chatPhrases[1], table.chatInput.text);
        Phone.key(FIRE);
        assertFalse(table.chatVisible);
        assertTrue(await(new Cond() { public boolean met() { return bubbleShows(me, GameText.chatPhrases[1]); } }, 5000));
        // multi-tap: 6 6 6 = 'o', 5 5 = 'k' (committed by the next key; FIRE sends the pending 'k' too)
        Phone.key(STAR);
        for(int k = 0; k < 5; k++)
            Phone.key(k < 3 ? 54 : 53);
        // The 'k' is still pending, so the text and the pending character are checked together.
        assertTrue(await(new Cond() { public boolean met() { return (table.chatInput.text + table.chatInput.pendingChar).equals("ok"); } }, 8000));
        Phone.key(FIRE);
        assertTrue(await(new Cond() { public boolean met() { return bubbleShows(me, "ok"); } }, 5000));
        // the other player's chat shows at their seat
        peerSend(message(-8, "nice hand"));
        assertTrue(await(new Cond() { public boolean met() { return bubbleShows(seat[0], "nice hand"); } }, 5000));
        // Ignore Chat ON (pause menu): the next one does not show
        Phone.key(OK);
        assertTrue(table.pauseFlag);
        // At most 6 DOWN presses reach the item with id 4; RIGHT switches it on.
        for(int k = 0; k < 6 && table.pauseMenu.getSelectedId() != 4; k++)
            Phone.key(DOWN);
        Phone.key(RIGHT);
        assertEquals(1, game.profile.ignoreChat);
        Phone.key(BACK);
        assertFalse(table.pauseFlag);
        peerSend(message(-8, "psst"));
        // Without a timeout, receive would block forever if the relay never came.
        peer.setSoTimeout(5000);
        byte[] d = new byte[600];
        DatagramPacket p = new DatagramPacket(d, d.length);
        do
            peer.receive(p);
        while(d[14] != 0 || d[22] != -8 || !new java.io.DataInputStream(new java.io.ByteArrayInputStream(d, 24, p.getLength() - 24)).readUTF().equals("psst"));
        Thread.sleep(500);
        assertFalse(bubbleShows(seat[0], "psst"));
        // Type -2 with no text takes the second player off the table.
        peerSend(message(-2, null));
        assertTrue(await(new Cond() { public boolean met() { return !table.tableState.seats[seat[0]].seated; } }, 10000));
    }

    @Test
    public void c_aMissedTurnBringsTheIdleWarningAndOkStays() throws Exception
    {
        assertTrue(await(new Cond() { public boolean met() { return table.isMyTurn() && table.inTurn && table.turnTimeLeft > 100; } }, 60000));
        // the turn timer runs down (units of 100 ms) until the stand-in acts for the player and warns
        final int left = table.turnTimeLeft;
        // With no auto-play, the timer must fall by 10 units, that is 1 s.
        assertTrue(await(new Cond() { public boolean met() { return table.turnTimeLeft <= left - 10; } }, 25000, false));
        assertTrue(await(new Cond() { public boolean met() { return table.idleWarning; } }, 25000, false));
        assertEquals("Are you still there? OK to stay, BACK to leave.", table.messageBox.text);
        Phone.key(OK);
        assertFalse(table.idleWarning);
        assertFalse(table.netDrop);
    }

    @Test
    public void d_leavingReturnsTheStackToTheOnlineBank() throws Exception
    {
        // Leaves only when a hand has ended (phase 12).
        assertTrue(await(new Cond() { public boolean met() { return table.tableState.phase == 12; } }, 60000));
        Phone.key(OK);
        assertTrue(table.pauseFlag);
        // Goes to the top of the pause menu; one DOWN then picks the second entry.
        while(table.pauseMenu.selectedIndex > 0)
            Phone.key(UP);
        Phone.key(DOWN);
        Phone.key(OK);
        assertEquals("Are you sure?", table.messageBox.text);
        // Read before confirming, because leaving clears the table.
        int stack = table.tableState.seats[table.mySeat].chips + table.tableState.seats[table.mySeat].winnings;
        Phone.key(OK);
        assertNotNull(Phone.waitFor(LobbyScreen.class, 8000));
        assertEquals(4000 + stack, game.profile.onlineChips);
        // a table state with no seat to act (-1) is read to its end: the winners and the winning cards
        byte[] p = new byte[230];
        // Only the bytes the asserts below read are set; the rest stay zero. Actor -1 means no
        // seat is to act.
        p[13] = -1;
        p[189] = 1;
        p[190] = 4;
        p[227] = 2;
        // Cleared, so the 1 read below must come from the packet.
        table.tableState.potWinnerCounts[0] = 0;
        table.readTableState(new java.io.DataInputStream(new java.io.ByteArrayInputStream(p)));
        assertEquals(-1, table.tableState.actor);
        assertEquals(1, table.tableState.potWinnerCounts[0]);
        assertEquals(4, table.tableState.potWinners[0][0]);
        assertTrue(table.tableState.holeCardUsed[3][0]);
        final String token = TokenSigner.createToken("FeltFox", "holdem-stand-in");
        // Stops the auto-play in await, since the table screen is gone.
        table = null;
        assertTrue(await(new Cond() { public boolean met() {
            try
            {
                return StandIn.get("login/?token=" + token).findChild(14).getIntValue() == game.profile.onlineChips;
            }
            catch(Exception e)
            {
                return false;
            }
        } }, 5000));
    }
}
