/*
 * Drives one program start with no reachable server: the splash, the failed log-in message, the
 * sound prompt and then the lobby in guest mode, and finally exits from the lobby by key and waits
 * until the program reports itself destroyed.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The start: splash, log-in failing with no server, the offline-guest prompt, the lobby, exit. */
public class StartTest
{
    @Test
    public void startReachesLobbyOfflineAndExits() throws Exception
    {
        // The test expects the log-in at this address to fail, and that failure is what brings up
        // the connection message checked below.
        Phone.start("http://127.0.0.1:1/");
        assertNotNull(Phone.waitFor(SplashScreen.class, 2000));
        LoadingScreen loading = (LoadingScreen)Phone.waitFor(LoadingScreen.class, 10000);
        assertNotNull(loading);
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms for up to 10 s, so a slow connection failure still passes, while a
        // message that never shows fails the assert that follows.
        while(!loading.messageBoxVisible && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertTrue(loading.messageBoxVisible);
        assertTrue(loading.game.messageBox.text.startsWith("Unable to connect to the Server."));
        Phone.key(-22);
        assertNotNull(Phone.waitFor(SoundPromptScreen.class, 5000));
        Phone.key(-22);
        LobbyScreen lobby = (LobbyScreen)Phone.waitFor(LobbyScreen.class, 5000);
        assertNotNull(lobby);
        assertTrue(lobby.game.guestMode);
        assertEquals(7, lobby.menu.items.size);
        Phone.key(-21);
        end = System.currentTimeMillis() + 5000;
        while(!Phone.destroyed && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertTrue(Phone.destroyed);
    }
}
