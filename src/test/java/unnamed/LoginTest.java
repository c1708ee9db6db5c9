/*
 * Registers RiverRat on a StandIn server on its own port, seeds the phone with a saved profile
 * record for that name, and starts the MIDlet against StandIn.url. Once the lobby shows, the test
 * checks that start-up logged in again and took the server's user id, name and 5,000 online bank,
 * and that it loaded the photos for the stamp it got.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** Log-in at start against the stand-in: session, the player's values, and the photos when their stamp changed. */
public class LoginTest
{
    @Test
    public void startLogsInAndFetchesThePhotos() throws Exception
    {
        StandIn.start(18101);
        String session = StandIn.login("");
        assertEquals("0", StandIn.get("create_user/?sessionid=" + session + "&username=RiverRat").findChild(1).value);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeUTF("RiverRat");
        o.writeUTF("RiverRat");
        o.writeUTF("");
        o.writeUTF("");
        o.writeInt(0);
        o.writeInt(1000);
        o.writeInt(0);
        o.writeInt(0);
        o.writeByte(2);
        o.writeUTF("");
        o.write(new byte[] { 0, 0, 0, 0 });
        // Phone.start writes each store-name and record pair before the MIDlet runs, so this must
        // be set before that call.
        Phone.records = new Object[] { PokerApp.PROFILE_STORE, b.toByteArray() };
        Phone.start(StandIn.url);
        LobbyScreen lobby = (LobbyScreen)Phone.waitFor(LobbyScreen.class, 20000);
        assertNotNull(lobby);
        Profile p = lobby.game.profile;
        assertTrue(PokerApp.sessionId.length() > 0);
        // The app must open its own session, not reuse the one from the test's login.
        assertFalse(PokerApp.sessionId.equals(session));
        assertTrue(p.userId > 0);
        assertEquals("RiverRat", p.name);
        assertEquals(5000, p.onlineChips);
        assertEquals("p" + p.userId + "-1", p.photoStamp);
        assertNotNull(lobby.game.photos[0]);
        assertEquals(40, lobby.game.photos[1].getWidth());
        assertFalse(lobby.game.guestMode);
    }
}
