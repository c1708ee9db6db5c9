/*
 * Starts StandIn and the MIDlet without seeding a profile record, answers the sound prompt, and
 * takes the second LoginScreen entry to play as guest. It checks the bank screen's guest name and
 * a 250 bank set directly in the profile, then opens the avatar page and returns. Last, it
 * confirms a bank reset and reads the stored record to see 1,000 saved.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** A new player who plays as guest (a second start: LoginScreen comes once per start): the bank screen as "Guest", the custom-avatar page, the offline bank reset and kept. */
public class ProfileGuestTest
{
    @Test
    public void guestResetsTheOfflineBank() throws Exception
    {
        StandIn.start(18202);
        Phone.start(StandIn.url);
        assertNotNull(Phone.waitFor(SoundPromptScreen.class, 20000));
        Phone.key(-22);
        PokerApp game = ((BaseScreen)Phone.waitFor(LoginScreen.class, 5000)).game;
        // ProfileTest.popup reads the message box through ProfileTest.game, so it must hold this
        // start's app.
        ProfileTest.game = game;
        game.profile.chips = 250;
        Phone.key(-2);
        Phone.key(-22);
        BankScreen bank = (BankScreen)Phone.waitFor(BankScreen.class, 5000);
        assertTrue(game.guestMode);
        assertEquals(" Guest", bank.nameLabel.text);
        assertEquals("$250", bank.bankRows[1].text);
        Phone.key(-2);
        Phone.key(-22);
        AvatarScreen avatar = (AvatarScreen)Phone.waitFor(AvatarScreen.class, 5000);
        assertEquals("Create a custom avatar", avatar.titleLabel.text);
        assertEquals("www.avatarhub.example", avatar.urlLabel.text);
        Phone.key(-21);
        bank = (BankScreen)Phone.waitFor(BankScreen.class, 5000);
        for(int i = 0; i < 4; i++)
            Phone.key(-2);
        ProfileTest.await(bank.menu, "selectedIndex", 4);
        assertEquals("Are you sure you want to reset your bank?", ProfileTest.popup(bank, -22));
        Phone.key(-22);
        ProfileTest.await(bank.bankRows[1], "text", "$1,000");
        Profile live = game.profile;
        Profile kept = game.profile = new Profile();
        // Zeroed so that 1000 afterwards can come only from the loaded record.
        kept.chips = 0;
        assertTrue(RecordStoreUtil.loadRecord(PokerApp.PROFILE_STORE, game));
        game.profile = live;
        assertEquals(1000, kept.chips);
    }
}
