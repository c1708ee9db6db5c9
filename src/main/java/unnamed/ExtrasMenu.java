/*
 * Builds a 128-pixel-wide menu screen with a title taken from the MIDlet-Name property and a list
 * whose item ids pick the next screen. initScreen lays out the widgets, starts repeating timer
 * 5000 and begins the opening transition. handleKey acts only once state is 0: it records whether
 * to leave and starts closing. onClosed then cancels the timer and replaces this screen with the
 * lobby or with the screen for the selected id.
 */
package unnamed;

public final class ExtrasMenu extends BaseScreen implements GameText, GameConstants
{
	public ItemList menu;
    public Scheduler refreshTimer;
    public TextLabel titleBar;

    public final void initScreen()
    {
        super.initScreen();
        int w = 128;
        titleBar = new TextLabel(this);
        titleBar.style.font = game.fonts[1];
        int titleH = titleBar.style.font.ascent;
        int titleY = game.headerHeight + 4;
        // Leaves room for the marker image plus 4 pixels on each side. For example, an 8-pixel
        // marker gives menuW 104 and menuX 12.
        int menuW = w - (game.markerImage.getWidth() + 4) * 2;
        int menuX = (w - menuW) / 2;
        titleBar.setBounds(0, titleY, w, titleH);
        titleBar.style.flags = 0x10000;
        titleBar.style.fgColor = 0xFFFFC221;
        titleBar.style.transparent = true;
        titleBar.setText(AppProps.getParam(GameView.midlet, "MIDlet-Name").toUpperCase());
        int y = titleY + titleH;
        // The list fills the rest of the content area below the title: contentHeight minus the
        // 4-pixel gap and the title height.
        int menuHeight = game.contentHeight - (y - game.headerHeight);
        menu = new ItemList(this);
        menu.wrap = false;
        menu.setBounds(menuX, y, menuW, menuHeight);
        menu.style.font = game.fonts[1];
        menu.style.fgColor = 0xFFFFFFFF;
        menu.style.transparent = true;
        menu.lineSpacing = 1;
        menu.style.selectedFgColor = -1;
        menu.style.selectedBgColor = 0xFF00FF77;
        menu.style.flags = 0x10000;
        menu.addItem("Leaderboard", 0);
        menu.addItem("Rate Game", 1);
        // Ids 2 and 4 are added only for the "spri" game code, so onClosed can only see them in
        // that case.
        if(game.gameCode.equals("spri"))
        
            menu.addItem("Recommend Game", 2);
        menu.addItem("Player Search", 3);
        createPanels();
        if(game.gameCode.equals("spri"))
            menu.addItem("Visit Game Lobby", 4);
        // Fires every 300 ms to drive the marker animation in onTimer; it is cancelled in
        // onClosed.
        refreshTimer = Scheduler.getInstance(5000);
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
        // Both groups start the closing transition; exiting decides in onClosed whether to return
        // to the lobby (true) or open the selected entry (false).
        switch(key)
        {
        case 8388608: 
        case 0x4000000: 
            exiting = false;
            removeSoftkeys();
            removeMessageBox();
            startClosing();
            return;
		case 0x1000000:
		case 0x2000000:
            exiting = true;
            removeSoftkeys();
            removeMessageBox();
            startClosing();
            break;
        }
    }

    public final void onOpened()
    {
        PokerApp.setSoftkeys(4, 3);
        addSoftkeys();
        requestRepaint();
    }

    public final void onClosed()
    {
        refreshTimer.cancel();
        super.onClosed();
        if(exiting)
        {
            ScreenManager.replace(new LobbyScreen());
            return;
        }
        switch(menu.getSelectedId())
        {
        case 0:
            ScreenManager.replace(new LeaderboardScreen());
            break;

        case 1:
            ScreenManager.replace(new RatingScreen());
            break;

        case 2:
            ScreenManager.replace(new RecommendScreen());
            break;

        case 3:
			ScreenManager.replace(new PlayerSearchScreen());
			break;
		case 4:
			// Builds the address from the M7-URI and M7-Game-Code properties, hands it to
			// game.openLobby, then reopens a fresh ExtrasMenu.
			if(game.gameCode.equals("spri"))
			{
			String url = ""+AppProps.getParam(GameView.midlet, "M7-URI") + "mwmain.pl?gameCode=";
			url = url + AppProps.getParam(GameView.midlet, "M7-Game-Code");
			game.openLobby(url);
			ScreenManager.replace(new ExtrasMenu());}
			break;
        }
    }

    public final void onTimer(int timerId)
    {
        if(timerId == 5001)
            stepTransition(true);
        if(timerId == 5000)
        {
            // cycles the menu animation through four frames
            menu.markerFrame = menu.markerFrame + 1 & 3;
            requestRepaint();
        }
    }

    public ExtrasMenu()
    {
    }
}
