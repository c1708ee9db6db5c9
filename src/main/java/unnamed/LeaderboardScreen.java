package unnamed;

/**
 * The leaderboard screen - lets you browse rankings.
 * Two-step flow: pick a board type -> pick a time range -> see rankings.
 */
public final class LeaderboardScreen extends BaseScreen implements GameText, GameConstants {

    // --- Widgets ---
    public ItemList menu;
    public Scheduler refreshTimer;
    public TextLabel titleLabel;
    public ScrollList table;

    // --- State machine ---
    // 0 = picking board type, 1 = picking time range, 2 = showing rankings
    public int stage;
    public int boardId; // picked board type
    public int timeValue; // picked time range

    private String baseUrl; // pre-built leaderboard fetch prefix

    /**
     * Set up the leaderboard - build the URL, create widgets.
     */
    @Override
    public final void initScreen() {
        super.initScreen();

        stage = 0; // start at board picker

        // build the leaderboard fetch URL prefix
        baseUrl = PokerApp.serverUrl;
        // Result is serverUrl + "get_leaderboard/?sessionid=" + sessionId. requestBoard later
        // appends "&leaderboard=<boardId>&time=<timeValue>", for example "&leaderboard=1&time=3".
        // The session id is read once, when the screen opens.
        baseUrl = new StringBuffer().append(baseUrl).append("get_leaderboard/").toString();
        baseUrl = new StringBuffer().append(baseUrl).append("?sessionid=").toString();
        baseUrl = new StringBuffer().append(baseUrl).append(PokerApp.sessionId).toString();

        // title
        titleLabel = new TextLabel(this);
        titleLabel.style.font = game.fonts[1];
        titleLabel.setBounds(0, 49, 128, 12);
        titleLabel.style.flags = 0x1010000;
        titleLabel.style.fgColor = -15839;
        titleLabel.style.transparent = true;
        titleLabel.setText("Leaderboard");

        // the picker menu
        menu = new ItemList(this);
        menu.wrap = false;
        menu.style.font = game.fonts[1];
        menu.setBounds(14, 66, 100, 43);
        menu.style.fgColor = 0xFFFFFFFF;
        menu.style.selectedFgColor = 0xFFFFFFFF;
        menu.style.selectedBgColor = -16711817;
        menu.style.transparent = true;
        menu.style.flags = 0x10000;

        // the scrolling table used for results
        table = new ScrollList(this);
        table.columns = 2;
        table.cursorMode = false; // a ranking has no selection: UP/DOWN scroll, the header row keeps its colours
        // The table uses the same bounds as the menu. populateRows shows the menu and hides the
        // table, and handleEvent shows the table once rankings arrive, so only one of them fills
        // the area.
        table.setBounds(14, 66, 100, 43);
        table.style.font = game.fonts[0];
        table.style.flags = 0x10000;
        table.style.bgColor = -16372208;
        table.style.fgColor = -15839;
        table.style.transparent = true;

        // show the board picker
        populateRows(0);
        createPanels();

        setMessageBoxVisible(false);
        addMessageBox();

        refreshTimer = Scheduler.getInstance(0x1388);
        refreshTimer.schedule(300L, true);

        // handleKey does nothing past super.handleKey while state is not 0.
        state = 3;
        stepTransition(false);

        startOpening();
    }

    /** Show either the board picker (0) or the time picker (any other value). */
    private void populateRows(int forTime) {
        menu.visible = true;
        table.visible = false;
        menu.items.clear();

        if (forTime == 0) {
            // stage 0 - board type
            for (int i = 0; i < 2; i++) {
                menu.addItem(GameText.topListNames[i]);
            }
        } else {
            // stage 1 - time range
            for (int i = 0; i < 4; i++) {
                menu.addItem(GameText.timeRanges[i]);
            }
        }

        // The selection resets to the first enabled row on every rebuild.
        menu.selectFirstEnabled();
        setFocus(menu);
    }

    /**
     * Handle button presses - navigate between pickers, results, or exit.
     */
    @Override
    public final void handleKey(int key) {
        // After a fetch is sent (stage 2), and until the table or an error box appears, every key
        // is dropped before it reaches super.handleKey. This means the pending request can be
        // neither left nor sent again.
        if (stage == 2 && !table.visible && !messageBoxVisible) {
            return; // still waiting for the rankings, ignore keys
        }

        super.handleKey(key);
        if (state != 0)
            return;

        if (messageBoxVisible) {
            switch (key) {
                case 0x800000: // confirm keys - OK
                case 0x4000000:
                    setMessageBoxVisible(false);
                    stage = 1;
                    populateRows(1); // back to time picker
                    PokerApp.setSoftkeys(4, 3);
                    return;
                case 0x1000000: // back keys - close
                case 0x2000000:
                    // With no error text the box just closes back to the time picker. Otherwise
                    // the message is shown again and the box stays up.
                    if (errorMessage.equals("")) {
                        setMessageBoxVisible(false);
                        stage = 1;
                        populateRows(1); // back to time picker
                        PokerApp.setSoftkeys(4, 3);
                        return;
                    }
                    showMessage(errorMessage);
                    setMessageBox(true, 4, -1);
                    return;
                default:
                    break;
            }
        }

        switch (key) {
            case 0x800000: // confirm keys - select
            case 0x4000000:
                if (stage == 2)
                    return; // showing results - ignore

                exiting = false;
                hideLoading();

                if (stage == 1) {
                    // chose time -> now fetch the board
                    timeValue = menu.selectedIndex;
                    // Stage becomes 2 before the request goes out, which arms the key guard at the
                    // top of handleKey until rankings or an error arrive.
                    stage = 2;
                    requestBoard();
                } else {
                    // chose board type -> now show time picker
                    boardId = menu.selectedIndex;
                    stage = 1;
                    populateRows(1);
                }

                requestRepaint();
                return;
            case 0x1000000: // back keys - back
            case 0x2000000:
                exiting = true;

                if (stage == 2) {
                    // in results -> go back to time picker
                    hideLoading();
                    // The time picker comes back with its first row selected, not the range just
                    // used.
                    populateRows(1);
                    stage = 1;
                    PokerApp.setSoftkeys(4, 3);
                    addSoftkeys();
                    requestRepaint();
                    return;
                }

                if (stage == 1) {
                    // in time picker -> go back to board picker
                    hideLoading();
                    populateRows(0);
                    stage = 0;
                    requestRepaint();
                    return;
                }

                // in board picker -> exit entirely
                removeSoftkeys();
                removeMessageBox();
                startClosing();
                break;
            default:
                break;
        }

    }

    /** Set the softkeys and refresh the display. */
    public final void onOpened() {
        PokerApp.setSoftkeys(4, 3);
        addSoftkeys();
        requestRepaint();
    }

    /** Go back to lobby. */
    @Override
    public final void onClosed() {
        // The repeating marker timer is stopped before the screen is replaced.
        refreshTimer.cancel();
        super.onClosed();
        ScreenManager.replace(new LobbyScreen());
    }

    /**
     * Timer - 5001 = open animation done. 5000 = menu refresh.
     */
    @Override
    public final void onTimer(int timerId) {
        if (timerId == 0x1389) {
            stepTransition(true);
        }
        if (timerId == 0x1388) {
            // Evaluates as (markerFrame + 1) & 3, so the marker frame cycles 0, 1, 2, 3, 0.
            menu.markerFrame = menu.markerFrame + 1 & 3;
            requestRepaint();
        }
    }

    /**
     * Fetch the leaderboard from the server - board URL + time param.
     */
    private void requestBoard() {
        menu.visible = false;

        String url = this.baseUrl;
        url = new StringBuffer().append(url).append("&leaderboard=").toString();
        url = new StringBuffer().append(url).append(boardId).toString();
        url = new StringBuffer().append(url).append("&time=").toString();
        url = new StringBuffer().append(url).append(timeValue).toString();

        HttpClient.getInstance().send(url, this);
        showLoading();
    }

    /**
     * Browser event - 219 = results arrived, 220 = failed.
     */
    @Override
    public final void handleEvent(int eventId, int arg1, int arg2) {
        super.handleEvent(eventId, arg1, arg2);

        switch (eventId) {
            case 0xDB: // 219 - rankings loaded
                hideLoading();
                // The table is revealed only while the screen is still waiting for rankings.
                if (stage == 2) {
                    setFocus(table); // show the ranking table
                    table.visible = true;
                    requestRepaint();
                    PokerApp.setSoftkeys(-1, 3);
                    addSoftkeys();
                    return;
                }
                break;
            case 0xDC: // 220 - fetch failed
                hideLoading();
                if (stage == 2) {
                    // failed while waiting for results -> show error
                    showMessage(errorMessage);
                    // Nothing keeps focus while the error box is up. The box's keys are handled at
                    // the top of handleKey.
                    setFocus((Component) null);
                    setMessageBox(true, 4, -1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Server returned leaderboard rankings - build the table.
     */
    @Override
    public final void onResponse(NetRequest packet, DataNode root) throws Exception {
        // set up the table header
        table.clear();
        // Header cells are added while flags are 0x3010000, and flags are reset before the data
        // rows, so only the NAME/SCORE row gets the header style.
        table.style.flags = 0x3010000;
        table.addItem(0, "NAME"); // column 0
        table.addItem(1, "SCORE"); // column 1
        table.style.flags = 0x10000;

        // parse ranking rows (tag 131 = rankings list)
        DataNode rankingsList = root.findChild(131);

        if (rankingsList != null) {
            // read how many rows (tag 5)
            int count = rankingsList.findChild(5).getIntValue();
            DataNode entry = null;

            // each entry has name (tag 1) and score (tag 3)
            for (int i = 0; i < count; i++) {
                // findChildAfter walks the tag-128 entries in order, starting from the first when
                // entry is null. The loop runs count times (from tag 5), so absent entries are
                // skipped and extra ones are never read.
                entry = rankingsList.findChildAfter(128, entry);
                if (entry != null) {
                    String name = entry.findChild(1).value;

                    // truncate long names on small screens
                    if (GameView.getLayoutWidth() <= 128 && name.length() > 10) {
                        name = new StringBuffer()
                                .append(name.substring(0, 10))
                                .append("...").toString();
                    }

                    String score = entry.findChild(3).value;
                    table.addItem(0, name);
                    table.addItem(1, score);
                }
            }
        }

        // done - tell handleEvent to show the table
        EventLoop.post(0xDB, 0, 0);
    }

}
