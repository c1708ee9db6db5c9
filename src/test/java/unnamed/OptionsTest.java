package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start-up sound prompt, and the lobby's Options, Help and About screens (offline guest, no server). Runs in name
 *  order: the prompt comes first at start, and each later test starts and ends at the lobby. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest
{
    /**
     * Set by the one start in startOffline and shared by every test, which is why the tests keep
     * to name order.
     */
    static PokerApp game;

    /** A saved profile with Sound OFF, the sound prompt ON and vibration ON; the start fails to reach a server. */
    @BeforeClass
    public static void startOffline() throws Exception
    {
        // The saved profile record, written field by field; the asserts below rely on the program
        // reading it back as the profile this class describes.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeUTF("Guest");
        o.writeUTF("");
        o.writeUTF("");
        o.writeUTF("");
        o.writeInt(0);
        o.writeInt(1000);
        o.writeInt(0);
        o.writeInt(0);
        o.writeByte(0);
        o.writeUTF("");
        o.write(new byte[] { 0, 1, 1, 0 });
        // Pairs of store name and record; Phone.start creates the store before the MIDlet runs.
        Phone.records = new Object[] { PokerApp.PROFILE_STORE, b.toByteArray() };
        // Nothing is expected to answer on port 1, so the log-in fails and the offline message box
        // comes up.
        Phone.start("http://127.0.0.1:1/");
        LoadingScreen loading = (LoadingScreen)Phone.waitFor(LoadingScreen.class, 10000);
        assertNotNull(loading);
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for the failure message box; the key below answers it.
        while(!loading.messageBoxVisible && System.currentTimeMillis() < end)
            Thread.sleep(50);
        Phone.key(-22);   // play offline as a guest
        game = (PokerApp)GameView.instance;
    }

    /** From the lobby: entry {@code index} (0 Play .. 6 Exit) with OK. */
    static StackScreen open(int index, Class type) throws Exception
    {
        // Every test starts at the lobby with the first entry selected, so index DOWN presses
        // reach entry index.
        assertNotNull(Phone.waitFor(LobbyScreen.class, 5000));
        for(int i = 0; i < index; i++)
            Phone.key(-2);
        Phone.key(-22);
        StackScreen s = Phone.waitFor(type, 5000);
        assertNotNull(s);
        return s;
    }

    /** The profile as saved in its record store, read through the program's own path. */
    static Profile saved()
    {
        // Swaps in a fresh Profile so loadRecord fills it and not the live one, then puts the live
        // one back; the caller gets only the stored values.
        Profile now = game.profile;
        game.profile = new Profile();
        assertTrue(RecordStoreUtil.loadRecord(PokerApp.PROFILE_STORE, game));
        Profile p = game.profile;
        game.profile = now;
        return p;
    }

    @Test
    public void test1SoundPromptYesTurnsSoundOnAndGoesToTheLobby() throws Exception
    {
        assertNotNull(Phone.waitFor(SoundPromptScreen.class, 5000));
        // The saved record had Sound OFF.
        assertEquals(0, game.profile.sound);
        Phone.key(-22);   // Yes
        assertNotNull(Phone.waitFor(LobbyScreen.class, 5000));
        assertEquals(1, game.profile.sound);
        assertTrue(game.soundIds[2] >= 0);
        assertEquals(game.soundIds[2], SoundManager.lastSound);   // the music, looped
        assertEquals(-1, SoundManager.lastLoops);
    }

    @Test
    public void test2OptionsApplyAtOnceAndOkKeepsThemInTheSavedProfile() throws Exception
    {
        OptionsMenu o = (OptionsMenu)open(2, OptionsMenu.class);
        assertEquals("Sound ON", o.menu.getItem(0).current());
        assertEquals("Snd Prompt ON", o.menu.getItem(1).current());
        // this phone cannot vibrate: the option is OFF and disabled
        assertFalse(game.vibrationSupported);
        assertFalse(o.menu.getItem(2).enabled);
        assertEquals("Vibration OFF", o.menu.getItem(2).current());
        Phone.key(-3);   // Sound ON -> IN-GAME, applied at once with a sound test
        assertEquals(2, game.profile.sound);
        // The sound test plays once, unlike the looped music.
        assertEquals(game.soundIds[0], SoundManager.lastSound);
        assertEquals(1, SoundManager.lastLoops);
        Phone.key(-2);
        Phone.key(-4);   // Snd Prompt ON -> OFF
        assertEquals("Snd Prompt OFF", o.menu.getItem(1).current());
        Phone.key(-2);   // the disabled Vibration entry is skipped
        // Selection stays on entry 1, because entry 2 is disabled.
        assertEquals(1, o.menu.getSelectedId());
        Phone.key(-22);
        assertNotNull(Phone.waitFor(LobbyScreen.class, 5000));
        // OK saved the profile: the stored record has the new sound and prompt, and vibration
        // stays 0 on a phone that cannot vibrate.
        Profile p = saved();
        assertEquals(2, p.sound);
        assertEquals(0, p.soundPrompt);
        assertEquals(0, p.vibration);
        assertEquals(0, game.profile.soundPrompt);
    }

    @Test
    public void test3OptionsBackRestoresTheOldValues() throws Exception
    {
        // Only for this test; set back before the asserts so later tests again see a phone that
        // cannot vibrate.
        game.vibrationSupported = true;   // a phone that can vibrate
        OptionsMenu o = (OptionsMenu)open(2, OptionsMenu.class);
        assertTrue(o.menu.getItem(2).enabled);
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-3);   // Vibration OFF -> ON: it vibrates at once
        assertEquals(1, game.profile.vibration);
        assertEquals(300, Vibration.duration);
        Phone.key(-1);
        Phone.key(-1);
        Phone.key(-3);   // Sound IN-GAME -> OFF
        assertEquals(0, game.profile.sound);
        // BACK leaves without keeping, so the live profile returns to the values test2 saved.
        Phone.key(-21);
        assertNotNull(Phone.waitFor(LobbyScreen.class, 5000));
        game.vibrationSupported = false;
        assertEquals(2, game.profile.sound);
        assertEquals(0, game.profile.soundPrompt);
        assertEquals(0, game.profile.vibration);
        Profile p = saved();
        assertEquals(2, p.sound);
        assertEquals(0, p.vibration);
    }

    @Test
    public void test4HelpTopicOpensAScrollingPageThatReturnsToTheList() throws Exception
    {
        HelpMenu list = (HelpMenu)open(3, HelpMenu.class);
        assertEquals(5, list.menuList.items.size);
        assertEquals("Play Tiers", list.menuList.getItem(4).current());
        Phone.key(-2);
        Phone.key(-22);   // How To Play
        HelpScreen page = (HelpScreen)Phone.waitFor(HelpScreen.class, 5000);
        assertNotNull(page);
        assertEquals(1, page.page);
        assertTrue(page.textBox.text.startsWith("The game rules"));
        // The page must be longer than the box, or the DOWN presses below could not scroll.
        assertTrue(page.textBox.lineCount > page.textBox.visibleLines);
        Phone.key(-2);
        Phone.key(-2);
        // Two DOWN presses move the top line from 0 to 2, and one UP brings it back to 1.
        assertEquals(2, page.textBox.topLine);
        Phone.key(-1);
        assertEquals(1, page.textBox.topLine);
        Phone.key(-21);
        assertNotNull(Phone.waitFor(HelpMenu.class, 5000));
        Phone.key(-21);
        assertNotNull(Phone.waitFor(LobbyScreen.class, 5000));
    }

    @Test
    public void test5AboutShowsTheVersionAndReturnsToTheLobby() throws Exception
    {
        HelpScreen about = (HelpScreen)open(4, HelpScreen.class);
        assertEquals(99, about.page);
        // Above 0, not just found: the version line is not the first text of the page.
        assertTrue(about.textBox.text.indexOf("v " + Phone.props.getProperty("MIDlet-Version") + "\n") > 0);
        Phone.key(-21);
        assertNotNull(Phone.waitFor(LobbyScreen.class, 5000));
    }
}
