/*
 * Shows one scrollable page of help or about text, picked by the page number passed to the
 * constructor, and runs the screen's open and close transitions. initScreen builds a transparent
 * text box under the header, fills it for the page, focuses it and starts opening. onTimer then
 * steps the transition on each matching tick. handleKey starts closing on two key codes only while
 * state is 0, and onClosed swaps in the next screen based on the same page number.
 */
package unnamed;

public final class HelpScreen extends BaseScreen implements GameText, GameConstants
{
    /**
     * The only widget on this screen; a new one is built on each initScreen call and receives all
     * of the page text.
     */
    public TextArea textBox;
    /**
     * Chooses the text in initScreen and the follow-up screen in onClosed: 0 to 4 are help pages
     * and 99 is the about page. Any other value leaves the box with no text set.
     */
    public int page;

    /**
     * Only stores the page; nothing is built until initScreen runs.
     */
    public HelpScreen(int i)
    {
        page = i;
    }

    public final void initScreen()
    {
        super.initScreen();
        // The box starts two pixels below the header, with a fixed width of 120 at x 4. Its height
        // is the content height minus 4, so a content height of 200 gives a box 196 tall.
        int y = game.headerHeight + 2;
        textBox = new TextArea(this);
        textBox.style.font = game.fonts[1];
        textBox.setBounds(4, y, 120, game.contentHeight - 4);
        textBox.style.fgColor = -1;
        // Copying the normal colours into the selected colours makes the focused box look the same
        // as an unfocused one.
        textBox.style.selectedFgColor = textBox.style.fgColor;
        textBox.style.selectedBgColor = textBox.style.bgColor;
        textBox.style.transparent = true;
        textBox.style.flags = 0x10000;
        textBox.padding = 4;
        // No default case, so an unlisted page value skips setText and leaves the box with
        // whatever text TextArea starts with.
        switch(page)
        {
        case 0:
            String s = "In-Game Controls\n";
            s = s + "1 = Fold, Check\n";
            s = s + "2 = Call, Bet\n";
            s = s + "3 = Raise\n";
            s = s + "4 = Tourney Info\n";
            s = s + "5 = Continue\n";
            s = s + "Forward Soft Key = Options menu\n";
            s = s + "Up/Right Key = Increase Bet\n";
            s = s + "Down/Left Key = Decrease Bet\n";
            textBox.setText(s);
            break;

        case 1:
            String s1 = "The game rules are the same as that of a Texas Hold 'Em poker game. For complete Texas Hold 'Em poker rules, see\n";
            s1 = s1 + "http://www.holdem-rules.example/\ntexas_howtoplay/\n\n";
            s1 = s1 + "The object of the game is to create the best hand possible using any combination of the two 'Hole' cards dealt to you and the five 'Community' cards dealt face-up on the table.\n\n";
            s1 = s1 + "In Tournament Mode, the blinds will increase after timed intervals based on the number of hands played.\n\n";
            s1 = s1 + "In No Limit Hold 'Em, a player is allowed to bet any amount from the minimum to the maximum number of chips they have on the table.\n\n";
            s1 = s1 + "The dealer's position rotates clockwise around the table after each hand.\n\n";
            s1 = s1 + "In the event of a tie game after the final showdown, the pot winnings are split.\n";
            textBox.setText(s1);
            break;

        case 2:
            String s2 = "Play = Player can choose between Table Play- playing against numerous computer AI opponents, Head-To-Head- playing against one computer AI opponent or Tournament- playing against numerous opponents in a tournament in which each player begins with the same dollar amount.\n\n";
            s2 = s2 + "Profile = Allows the player to choose a visible avatar for their player in the game.\n\n";
            s2 = s2 + "Options = Allows the player to set their game options.\n\n";
            s2 = s2 + "About = Game information.\n\n";
            s2 = s2 + "Exit = Exits the game application.\n";
            textBox.setText(s2);
            break;

        case 3:
            String s3 = "Button = The marker used to delineate who the dealer is in each hand.\n\n";
            s3 = s3 + "Small Blind = Forced bet posted by first player to the left of the dealer. Amounts to half of a full bet.\n\n";
            s3 = s3 + "Big Blind = Forced bet posted by second player to the left of the dealer. Amounts to a full bet.\n\n";
            s3 = s3 + "Hole Cards = Two cards dealt to each player, face-down. These cards can be used in combination with community cards to make the strongest possible hand.\n\n";
            s3 = s3 + "Community Cards = Five cards dealt face-up on the table. These cards can be used by any player in combination with their hole cards to make the strongest possible hand.\n\n";
            s3 = s3 + "Flop = First three community cards dealt on the table, which are followed by a round of betting.\n\n";
            s3 = s3 + "Turn = Fourth community card dealt on the table, which is followed by another round of betting.\n\n";
            s3 = s3 + "River = Final community card dealt on the table, which is followed by the last round of betting.\n\n";
            s3 = s3 + "Showdown = When players who remain after the final round of betting reveal their cards. Showdown begins with the player who bet or raised most recently.\n\n";
            s3 = s3 + "Mucking = When a player chooses to discard their cards face-down during a showdown because they have already lost to a previously revealed hand.\n";
            textBox.setText(s3);
            break;

        case 4:
            // Each level lists its blinds as small/big, and the big blind is always twice the
            // small one, for example 5/10 or 500/1000.
            String s4 = "Fish\nBlinds - 5/10\nBuy In - 1k\n\nRookie\nBlinds - 25/50\nBuy In - 5k\n\nRounder\nBlinds - 50/100\nBuy In - 10k\n\nPro\nBlinds - 100/200\nBuy In - 20k\n\nHigh-Roller\nBlinds - 200/400\nBuy In - 40k\n\nLegend\nBlinds - 500/1000\nBuy In - 100k\n";
            textBox.setText(s4);
            break;

        case 99:
            String s5 = "TEXAS HOLD'EM\n2007\nv ";
            // The version string comes from the game object at run time rather than being fixed in
            // the text.
            s5 = s5 + game.version;
            s5 = s5 + "\n";
            s5 = s5 + "Copyright (c) 2007\n";
            s5 = s5 + "by\n";
            s5 = s5 + "Sample Studio Ltd\n";
            s5 = s5 + "All Rights Reserved\n\n";
            s5 = s5 + "For more information\n";
            s5 = s5 + "go to www.studio.example\n";
            s5 = s5 + "For additional support e-mail\n";
            s5 = s5 + "support@\nstudio.example\n";
            textBox.setText(s5);
            textBox.style.flags = 0x10000;
            break;
        }
        // The text is set before panels are created and focus is given. State is set to 3 before
        // the first transition step and before the opening starts.
        createPanels();
        setFocus(textBox);
        state = 3;
        stepTransition(false);
        startOpening();
    }

    public final void handleKey(int key)
    {
        // The base class sees every key first. This screen acts only when state is 0, so the close
        // keys do nothing here while state is any other value.
        super.handleKey(key);
        if(state != 0)
            return;
        switch(key)
        {
        case 16777216:
        case 33554432:
            // The softkeys added in onOpened are removed as the close begins.
            removeSoftkeys();
            startClosing();
            break;
        }
    }

    public final void onOpened()
    {
        // Softkeys are set and added only here, in onOpened, not while the screen is being built.
        PokerApp.setSoftkeys(-1, 3);
        addSoftkeys();
        requestRepaint();
    }

    public final void onClosed()
    {
        super.onClosed();
        // Page 99, the about page, returns to the lobby. Every other page returns to the help
        // menu.
        if(page == 99)
            ScreenManager.replace(new LobbyScreen());
        else
            ScreenManager.replace(new HelpMenu());
    }

    public final void onTimer(int timerId)
    {
        // Ticks with any other timer id are ignored. Each matching tick advances the transition by
        // one step.
        if(timerId == 0x1389)
            stepTransition(true);
    }
}
