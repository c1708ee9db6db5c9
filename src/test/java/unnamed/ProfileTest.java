/*
 * Signs up a new account through key presses against StandIn. The tests run in name order on one
 * app start, and each begins where the last left off. Setup registers poker on the server so that
 * name is taken, and turns on Phone-Required so sign-up has a phone stage. The helpers poll public
 * fields by reflection, type by multi-tap and read popup texts, and ProfileGuestTest reuses them.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new player against the stand-in: sign-up (with the phone step turned on in the properties) with its checks and a
 *  name taken, the new account online at once, the avatar kept, the online bank reset. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileTest
{
    static PokerApp game;

    @BeforeClass
    public static void start() throws Exception
    {
        StandIn.start(18201);
        StandIn.get("create_user/?sessionid=" + StandIn.login("") + "&username=poker");
        // Set in Phone.props before start so it stands over poker.jad's value.
        Phone.props.setProperty("Phone-Required", "true");
        Phone.start(StandIn.url);
        assertNotNull(Phone.waitFor(SoundPromptScreen.class, 20000));
        Phone.key(-22);
        game = ((BaseScreen)Phone.waitFor(LoginScreen.class, 5000)).game;
    }

    /** Waits up to 20 s until the field {@code name} of {@code o} reads {@code value}, and asserts it. */
    static void await(Object o, String name, Object value) throws Exception
    {
        // getField finds public fields only. Values compare as strings, so 1, Boolean.TRUE or
        // "$1,000" match an int, boolean or String field.
        java.lang.reflect.Field f = o.getClass().getField(name);
        long end = System.currentTimeMillis() + 20000;
        while(!String.valueOf(f.get(o)).equals(String.valueOf(value)) && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertEquals(String.valueOf(value), String.valueOf(f.get(o)));
    }

    /** Types {@code s} into {@code field}: letters by multi-tap (no two of one key in a row), digits as in the digits-only mode. */
    static void type(TextInput field, String s) throws Exception
    {
        // The index equals the key's digit, so letter c takes keys[k].indexOf(c)+1 presses of code
        // 48+k; for example, 'o' is three presses of '6' (54).
        String[] keys = { "", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // A digit gets one press of its own key and none of the others, so '7' is a single
            // press of 55.
            for(int k = 0; k < keys.length; k++)
                for(int n = Character.isDigit(c) ? (c - 48 == k ? 1 : 0) : keys[k].indexOf(c) + 1; n > 0; n--)
                    Phone.key(48 + k);
            long end = System.currentTimeMillis() + 20000;
            // Waits for the character to appear, committed or pending, before the next one; after
            // 20 s it goes on without failing.
            while(!(field.text + field.pendingChar).endsWith(String.valueOf(c)) && System.currentTimeMillis() < end)
                Thread.sleep(20);
        }
    }

    /** Presses {@code key} on {@code s} and returns the text of the popup it opens. */
    static String popup(BaseScreen s, int key) throws Exception
    {
        Phone.key(key);
        await(s, "messageBoxVisible", Boolean.TRUE);
        return game.messageBox.text;
    }

    @Test
    public void a_signUpChecksTheInputAndBackStepsBack() throws Exception
    {
        Phone.key(-22);
        SignUpScreen s = (SignUpScreen)Phone.waitFor(SignUpScreen.class, 5000);
        type(s.inputField, "dog");
        assertEquals("The username must be 5-14 characters.", popup(s, -22));
        Phone.key(-22);
        await(s, "messageBoxVisible", Boolean.FALSE);
        // Three BACK presses clear the three letters; a fourth leaves sign-up, which passes back
        // through the sound prompt before LoginScreen.
        for(int i = 0; i < 3; i++)
            Phone.key(-21);
        await(s.inputField, "text", "");
        Phone.key(-21);
        assertNotNull(Phone.waitFor(SoundPromptScreen.class, 5000));
        Phone.key(-22);
        assertNotNull(Phone.waitFor(LoginScreen.class, 5000));
    }

    @Test
    public void b_signUpPhoneStepAndTheServersError() throws Exception
    {
        Phone.key(-22);
        SignUpScreen s = (SignUpScreen)Phone.waitFor(SignUpScreen.class, 5000);
        // A valid length, but the name was registered in setup; the clash is reported only after
        // the phone stage.
        type(s.inputField, "poker");
        Phone.key(-22);
        await(s, "stage", 1);
        Phone.key(-21);
        await(s, "stage", 0);
        Phone.key(-22);
        await(s, "stage", 1);
        type(s.inputField, "555123456");
        assertEquals("The phone number must be 10 digits.", popup(s, -22));
        Phone.key(-22);
        await(s, "messageBoxVisible", Boolean.FALSE);
        Phone.key(-22);
        await(s, "stage", 1);
        // The tenth digit makes the number valid, so the server now rejects the name, and OK on
        // that error returns to stage 0 with poker kept.
        type(s.inputField, "7");
        assertEquals("The username 'poker' is already taken.", popup(s, -22));
        Phone.key(-22);
        await(s, "stage", 0);
        assertEquals("poker", s.inputField.text);
    }

    @Test
    public void c_signUpTakesTheRepliesValues() throws Exception
    {
        SignUpScreen s = (SignUpScreen)ScreenManager.current();
        type(s.inputField, "x");
        Phone.key(-22);
        await(s, "stage", 1);
        assertEquals("5551234567", s.inputField.text);
        Phone.key(-22);
        BankScreen bank = (BankScreen)Phone.waitFor(BankScreen.class, 10000);
        assertNotNull(bank);
        assertFalse(game.guestMode);
        assertEquals("pokerx", game.profile.userName);
        assertEquals("pokerx", game.profile.name);
        assertEquals("pokerx@example.com", game.profile.email);
        assertEquals(5000, game.profile.onlineChips);
        assertEquals(" pokerx", bank.nameLabel.text);
        // The server's feedback for this session holds the name and phone number sent at sign-up.
        DataNode feedback = StandIn.get("get_feedback/?sessionid=" + PokerApp.sessionId);
        assertEquals("pokerx", feedback.findChild(130).findChild(1).value);
        assertEquals("5551234567", feedback.findChild(130).findChild(3).value);
        // logged in as the new account at once, as at the next start: its PIN, and Play is online
        DataNode login = StandIn.get("login/?token=" + TokenSigner.createToken("pokerx", "holdem-stand-in"));
        // A fresh server login for pokerx gives the PIN and user id that the app must already hold
        // without a restart.
        await(game.profile, "pin", login.findChild(15).value);
        assertTrue(game.profile.pin.length() > 0);
        assertEquals(login.findChild(9).getIntValue(), game.profile.userId);
    }

    @Test
    public void d_avatarIsSavedPlayIsOnlineAndTheNextStartLogsInAsTheAccount() throws Exception
    {
        // Three presses of -3 and one of -4 change the avatar; the check that follows requires
        // index 2.
        BankScreen bank = (BankScreen)ScreenManager.current();
        Phone.key(-3);
        Phone.key(-3);
        Phone.key(-4);
        Phone.key(-3);
        await(bank, "avatarIndex", 2);
        Phone.key(-22);
        assertNotNull(Phone.waitFor(LobbyScreen.class, 5000));
        Phone.key(-22);
        PlayMenu play = (PlayMenu)Phone.waitFor(PlayMenu.class, 5000);
        assertEquals("pokerx 5,000 (online)", play.titleLabel.text);
        Phone.key(-21);
        assertNotNull(Phone.waitFor(LobbyScreen.class, 5000));
        // Loads the stored record into a blank Profile and puts the live one back, so the checks
        // see what the next start would read.
        Profile live = game.profile;
        Profile kept = game.profile = new Profile();
        assertTrue(RecordStoreUtil.loadRecord(PokerApp.PROFILE_STORE, game));
        game.profile = live;
        assertEquals(2, kept.avatar);
        assertEquals("pokerx", kept.name);
        assertEquals(5000, kept.onlineChips);
        DataNode login = StandIn.get("login/?token=" + TokenSigner.createToken(kept.userName, "holdem-stand-in"));
        assertEquals("pokerx", login.findChild(11).value);
        assertTrue(login.findChild(9).getIntValue() > 0);
    }

    @Test
    public void e_resetOnlineBankGoesThroughTheServer() throws Exception
    {
        Phone.key(-2);
        Phone.key(-22);
        BankScreen bank = (BankScreen)Phone.waitFor(BankScreen.class, 5000);
        assertEquals(2, bank.menu.getItem(0).index);
        for(int i = 0; i < 3; i++)
            Phone.key(-2);
        await(bank.menu, "selectedIndex", 3);
        // Zeroed so that only the reset can bring it back to 5,000.
        game.profile.onlineChips = 0;
        assertEquals("Are you sure you want to reset your bank?", popup(bank, -22));
        Phone.key(-22);
        // The reset goes through the server, so the test polls until onlineChips reads 5000 and
        // then checks that the popup has closed.
        await(game.profile, "onlineChips", 5000);
        assertFalse(bank.messageBoxVisible);
    }
}
