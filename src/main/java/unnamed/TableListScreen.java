/*
 * Shows the player's name and online chips, then asks the server for the tables at the profile's
 * game type and level. The screen opens without a slide: state 0 places the panels, and onOpened
 * is called directly to send the request and show loading. onResponse fills the list and the
 * parallel host, port, id and level arrays, then posts event 219, which hides loading, focuses the
 * list and sets canJoin. Joining closes with the slide and exiting false, so onClosed copies the
 * chosen table into game and enters it. Backing out, or dismissing an error, sets exiting and
 * calls onClosed directly, which opens LevelMenu.
 */
package unnamed;

/**
 * Screen that fetches the table list from {@code get_table_list/} and lets
 * the player pick a table to enter.
 *
 * <p>Shows the player's name with balance, a header row with the columns
 * "Table" and "Players", and the list of tables with their player counts
 * (e.g. "3 / 9").</p>
 *
 * @see LevelMenu
 */
public final class TableListScreen extends BaseScreen implements GameText, GameConstants {

    /** Label with the player's name and balance. */
    public TextLabel titleLabel;

    /** Header row of the table list. */
    public ScrollList headerTable;

    /** Body listing the available tables with player counts. */
    public ScrollList bodyTable;

    /** The tables' hosts (child 3), filled in {@link #onResponse(NetRequest, DataNode)}. */
    public String[] hosts;

    /** The tables' ports (child 4), one per table. */
    public String[] ports;

    /** Table IDs, filled alongside {@link #hosts}. */
    public int[] tableIds;

    /** Table levels, one per table. */
    public int[] levels;

    /** Number of tables loaded. */
    public int count;

    /**
     * Stays false until event 219 arrives, so confirm keys do nothing before the list has loaded.
     */
    public boolean canJoin;
    
    public final void initScreen() {
        super.initScreen();
        String statusText = PokerApp.formatAmount(game.profile.onlineChips) + " (" + "online" + ")";
        
        titleLabel = new TextLabel(this);
        titleLabel.style.font = game.fonts[0];
        titleLabel.setBounds(0, 49, 128, 10);
        titleLabel.style.flags = 65536;
        titleLabel.style.fgColor = -256;
        titleLabel.style.transparent = true;
        titleLabel.setText(game.profile.name + " " + statusText);
        // If the full line is wider than 128 pixels, the name is truncated and the " amount
        // (online)" suffix is kept whole.
        if (!titleLabel.fitsWithin(128)) {
            titleLabel.setTruncatedText(game.profile.name, 128, " " + statusText, true);
        }
        headerTable = new ScrollList(this);
        headerTable.columns = 2;
        headerTable.style.font = game.fonts[0];
        headerTable.style.flags = 50397184;
        headerTable.style.fgColor = -15839;
        headerTable.style.selectedFgColor = -15839;
        headerTable.style.bgColor = -16372208;
        headerTable.style.selectedBgColor = -16372208;
        headerTable.style.transparent = true;
        headerTable.setBounds(16, 59, 96, 14);
        headerTable.addItem(0, "Table");
        headerTable.addItem(1, "Players");
        bodyTable = new ScrollList(this);
        bodyTable.columns = 2;
        bodyTable.style.font = game.fonts[0];
        bodyTable.style.flags = 65536;
        bodyTable.style.bgColor = -16372208;
        bodyTable.style.fgColor = -15839;
        bodyTable.style.selectedFgColor = -1; // the selected row's text: white (unset it was black on black)
        bodyTable.style.transparent = true;
        bodyTable.setBounds(16, 75, 96, 35);
        createPanels();
        setMessageBoxVisible(false);
        addMessageBox();
        // State 0 puts the panels at the open frame without animating, so no timer runs and
        // onOpened must be called by hand.
        state = 0;
        stepTransition(false);
        onOpened();
    }
    
    public final void handleKey(int key) {
        super.handleKey(key);
        if (state != 0) {
            return;
        }
        // Dismissing the message box skips the slide and calls onClosed with exiting true, which
        // leads to LevelMenu.
        if (messageBoxVisible) {
            switch (key) {
                case 8388608:
                case 33554432:
                case 67108864:
                    exiting = true;
                    removeSoftkeys();
                    onClosed();
                    return;
                default:
                    break;
            }
        }
        switch (key) {
            case 8388608:
            case 67108864:
                if (canJoin) {
                    exiting = false;
                    removeSoftkeys();
                    // exiting is false here, so when the slide ends, onClosed takes the join
                    // branch with the focused row.
                    startClosing();
                    return;
                }
                break;
            case 16777216:
            case 33554432:
                hideLoading();
                exiting = true;
                removeSoftkeys();
                // Back calls onClosed right away, without the closing slide.
                onClosed();
                break;
            default:
                break;
        }
    }
    
    public final void onOpened() {
        PokerApp.setSoftkeys(4, 3);
        addSoftkeys();
        String url = PokerApp.serverUrl + "get_table_list/" + "?sessionid=" + PokerApp.sessionId + "&gametype=" + game.profile.gameType + "&level=" + game.profile.level;
        HttpClient.getInstance().send(url, this);
        showLoading();
        requestRepaint();
    }
    
    public final void onClosed() {
        super.onClosed();
        if (exiting) {
            ScreenManager.replace(new LevelMenu());
            return;
        }
        // Rows are added only for kept entries, in the same order as the arrays, so the list index
        // points at the matching host, port and id.
        int index = bodyTable.selected;
        game.host = hosts[index];
        game.port = ports[index];
        game.tableId = tableIds[index];
        // The selected buy-in is taken from the local online chip count before the table is
        // entered.
        game.profile.onlineChips -= game.selectedBuyIn;
        game.enterTable();
    }
    
    public final void onTimer(int id) {
        if (id == 5001) {
            stepTransition(true);
        }
    }
    
    public final void handleEvent(int type, int param1, int param2) {
        super.handleEvent(type, param1, param2);
        switch (type) {
            case 219:
                hideLoading();
                setFocus(bodyTable);
                canJoin = true;
                requestRepaint();
                return;
            case 220:
                hideLoading();
                showMessage(errorMessage);
                setFocus(null);
                setMessageBox(true, 4, -1);
                requestRepaint();
                break;
            default:
                return;
        }
    }
    
    public final void onResponse(NetRequest response, DataNode node) throws Exception {
        // Child 3 of the reply gives the array capacity. count is then reset to 0 and reused as
        // the index of the next slot to fill.
        count = node.findChild(3).getIntValue();
        hosts = new String[count];
        ports = new String[count];
        tableIds = new int[count];
        levels = new int[count];
        DataNode child = null;
        count = 0;
        do {
            // findChildAfter walks the tag 128 children one after another. A null result ends the
            // do-while, while continue only skips to the null check.
            if ((child = node.findChildAfter(128, child)) != null) {
                int tableId = child.findChild(1).getIntValue();
                int level = child.findChild(8).getIntValue();
                int maxSeats = child.findChild(5).getIntValue();
                int currentUsers = child.findChild(6).getIntValue();
                String host = child.findChild(3).value;
                String port = child.findChild(4).value;
                // Skip incomplete entries
                if (tableId < 0 || level < 0 || host.length() <= 0 || port.length() <= 0 || maxSeats <= 0) continue;
                String usersStr = Integer.toString(currentUsers);
                String maxStr = Integer.toString(maxSeats);
                // For example, 3 users at a 9-seat table shows "3 / 9".
                String playersStr = usersStr + " / " + maxStr;
                // The displayed table number is the id plus one, so id 0 is shown as "1".
                bodyTable.addItem(0, Integer.toString(tableId + 1));
                bodyTable.addItem(1, playersStr);
                tableIds[count] = tableId;
                levels[count] = level;
                hosts[count] = child.findChild(3).value;
                ports[count] = child.findChild(4).value;
                ++count;
                continue;
            }
        } while (child != null);
        // The list is filled, but focus and canJoin are only set when this event reaches
        // handleEvent's case 219.
        EventLoop.post(219, 0, 0);
    }
}
