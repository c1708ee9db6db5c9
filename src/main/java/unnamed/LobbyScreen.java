/*
 * Lays out a centred title and a wrapping seven-entry menu below the header, then opens with the
 * shared transition. Timer 5000 animates the menu marker. A confirming key either marks the screen
 * for exit or keeps the selected entry. onClosed cancels the timer, then exits the game or
 * replaces the screen with the one for that entry.
 */
package unnamed;

/**
 * The main game menu: Play, Profile, Options,
 * Help, About, the extras menu and Exit.
 */
public final class LobbyScreen extends BaseScreen implements GameText, GameConstants
{
    public ItemList menu;
    public Scheduler refreshTimer;
    public TextLabel titleBar;

    public final void initScreen()
    {
        super.initScreen();
        titleBar = new TextLabel(this);
        titleBar.style.font = game.fonts[1];
        int titleH = titleBar.style.font.ascent;
        int titleY = game.headerHeight + 4;
        // The menu leaves room for the marker image plus 4 px on each side: with a 10 px wide
        // marker it is 128 - 28 = 100 px wide and starts at x 14.
        int menuW = 128 - (game.markerImage.getWidth() + 4) * 2;
        titleBar.setBounds(0, titleY, 128, titleH);
        titleBar.style.flags = 0x10000;
        titleBar.style.fgColor = 0xFFFFC221;
        titleBar.setText("GAME MENU");
        int y = titleY + titleH + 4;
        menu = new ItemList(this);
        menu.wrap = true;
        // Its height is the rest of the content area below the title, because y - headerHeight
        // rows of contentHeight are already used by the gap and title.
        menu.setBounds((128 - menuW) / 2, y, menuW, game.contentHeight - (y - game.headerHeight));
        menu.style.font = game.fonts[1];
        menu.style.fgColor = 0xFFFFFFFF;
        menu.lineSpacing = 1;
        menu.style.selectedFgColor = -1;
        menu.style.selectedBgColor = 0xFF00FF77;
        menu.style.flags = 0x10000;
        menu.addItem("Play", 0);
        menu.addItem("Profile", 1);
        menu.addItem("Options", 2);
        menu.addItem("Help", 3);
        menu.addItem("About", 4);
        menu.addItem("Extras", 5);
        menu.addItem("Exit", 6);
        createPanels();
        refreshTimer = Scheduler.getInstance(5000);
        // Timer 5000 ticks advance the marker frame in onTimer; onClosed must cancel it before the
        // screen is replaced.
        refreshTimer.schedule(300L, true);
        setFocus(menu);
        state = 3;
        stepTransition(false);
        startOpening();
    }

    public final void handleKey(int key)
    {
        super.handleKey(key);
        if(state != 0)
            return;
        switch(key)
        {
        case 0x800000:
        case 0x4000000:
            // These two keys confirm the selection. exiting is true only for Exit (id 6); any
            // other entry is opened in onClosed.
            exiting = menu.getSelectedId() == 6;
            break;
        case 0x1000000:
        case 0x2000000:
            // These two keys exit the game whatever entry is selected.
            exiting = true;
            break;
        default:
            // Any other key returns here, so only the cases above take down the soft keys and
            // start closing.
            return;
        }
        removeSoftkeys();
        startClosing();
    }

    public final void onOpened()
    {
        PokerApp.setSoftkeys(4, 5);
        addSoftkeys();
        requestRepaint();
    }

    public final void onClosed()
    {
        // The timer is cancelled before the base close and the screen switch, so it stops ticking
        // on a screen that is gone.
        refreshTimer.cancel();
        super.onClosed();
        if(exiting)
        {
            game.exit();
            return;
        }
        // Id 6 never gets here, because confirming it sets exiting and returns above.
        switch(menu.getSelectedId())
        {
        case 0:
            ScreenManager.replace(new PlayMenu());
            break;
        case 1:
            ScreenManager.replace(new BankScreen());
            break;
        case 2:
            ScreenManager.replace(new OptionsMenu());
            break;
        case 3:
            ScreenManager.replace(new HelpMenu());
            break;
        case 4:
            ScreenManager.replace(new HelpScreen(99));
            break;
        case 5:
            ScreenManager.replace(new ExtrasMenu());
            break;
        }
    }

    public final void onTimer(int timerId)
    {
        if(timerId == 5001)
            stepTransition(true);
        if(timerId == 5000)
        {
            // Addition binds before &, so the frame counts 0, 1, 2, 3 and wraps 3 + 1 back to 0.
            menu.markerFrame = menu.markerFrame + 1 & 3;
            requestRepaint();
        }
    }
}
