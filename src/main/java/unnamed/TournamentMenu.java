package unnamed;

/**
 * The tournament lobby - shows tournament level, blind/buy-in info,
 * and lets the player start or resume a game.
 */
public final class TournamentMenu extends Screen implements ActionListener, Focusable {

    // --- Widgets ---
    public ItemList menu;
    public Scheduler refreshTimer;
    public Label headerLabel;
    public Label statusLabel;

    // --- Toggle flags ---
    public boolean bankTooLow;     // bank below minimum -> show reset
    public boolean confirmPending; // a confirmation dialog is open
    public boolean onlineMode;     // online level list not loaded yet
    public boolean autoRaised;     // server raised the online bank

    // --- Online tournament data ---
    public int[] buyIns;       // buy-in for each level
    public int[] blinds;       // blind for each level
    public int[] levelCaps;    // cap for each level
    public boolean listReady;  // the menu can take a selection
    public boolean leaving;    // leave the screen once the error dialog is closed

    public int bankAmount;     // current bank balance
    public byte levelCount;    // number of levels loaded from server
    public String levelLabel;  // formatted bank display

    public TournamentMenu() {
        state = 3;
        listReady = false;
    }

    /**
     * Set up the lobby screen - create widgets, build level menu,
     * and start the refresh timer.
     * Adds extra menu items based on bank amount and saved game state.
     */
    @Override
    public final void initScreen() {
        super.initScreen();

        // clear all the toggle flags
        bankTooLow = false;
        confirmPending = false;
        leaving = false;
        onlineMode = false;

        if (game.profile.tourney.online) {
            // online - allocate level arrays and use the stored bank amount
            buyIns = new int[10];
            blinds = new int[10];
            levelCaps = new int[10];

            bankAmount = game.profile.onlineBank;
            onlineMode = true;
            levelLabel = new StringBuffer()
                    .append(RecordSerializer.formatAmount(bankAmount))
                    .append(" (").append("online").append(")").toString();
        } else {
            // offline - use local bank, check if too low to play
            bankAmount = game.profile.bankAmount;
            if (bankAmount < Focusable.buyInLevels[0]) {
                bankTooLow = true;
            }
            levelLabel = RecordSerializer.formatAmount(bankAmount);
        }

        // header: tournament name + bank amount
        headerLabel = new Label(this);
        headerLabel.style.foreground = game.colors[0];
        headerLabel.setBounds(0, 49, 128, 10);
        headerLabel.style.background = 0x10000;
        headerLabel.style.borderColor = 0xFFFFFF00;
        headerLabel.style.bold = true;
        headerLabel.setText(new StringBuffer()
                .append(game.profile.tourney.tourneyName)
                .append(" ").append(levelLabel).toString());

        // width check on the header - set the name truncated to 128
        if (headerLabel.fitsWithin(128)) {
            headerLabel.setTruncatedText(
                    game.profile.tourney.tourneyName, 128,
                    new StringBuffer().append(" ").append(levelLabel).toString(), true);
        }

        // status line: blind + buy-in info for the highlighted level
        statusLabel = new Label(this);
        statusLabel.style.foreground = game.colors[0];
        statusLabel.setBounds(0, 59, 128, 10);
        statusLabel.style.background = 0x10000;
        statusLabel.style.borderColor = 0xFFFFFFFF;
        statusLabel.style.bold = true;
        updateBlindText();

        // the level selection menu
        menu = new ItemList(this);
        ((ItemList) menu).wrap = false;
        menu.setBounds(16, 69, 96, 42);
        menu.style.foreground = game.colors[1];
        menu.style.borderColor = 0xFFFFFFFF;
        menu.style.bold = true;
        ((MenuLayout) menu).columns = 1;
        menu.style.highlightColor = 0xFFFFFFFF;
        menu.style.normalColor = -16711817;
        menu.style.textColor = -8355712;
        menu.style.background = 0x10000;

        byte extra = 0; // how many special items we show

        // alt 1: bank too low - offer a reset
        if (bankTooLow) {
            menu.addItem("Reset Bank", 98);
            extra = 1;
        }
        // alt 2: saved offline game exists - offer to resume
        if (!game.profile.tourney.online && game.profile.tourney.gameType == 2 && game.hasSavedTourney) {
            menu.addItem("Resume Tourney", 99);
            extra += 1;
        }

        if (!game.profile.tourney.online) {
            // offline - local level names
            menu.addItem("Fish", 0);
            menu.addItem("Rookie", 1);
            menu.addItem("Rounder", 2);
            menu.addItem("Pro", 3);
            menu.addItem("High-Roller", 4);
            menu.addItem("Legend", 5);

            // gray out levels the player can't afford
            byte disabled = 5; // start from the highest level

            while (disabled >= 0) {
                byte idx = (byte) (disabled + extra);
                if (bankAmount >= Focusable.buyInLevels[disabled]) {
                    break; // found the highest affordable level
                }
                // can't afford this one - gray it out and try the next
                menu.getItemAt(idx).enabled = false;
                menu.selectedIndex = disabled;
                menu.autoFocus = false;
                disabled--;
            }
        }

        layoutScreen();

        // timer 5000 drives the menu animation
        refreshTimer = Scheduler.getInstance(0x1388);
        refreshTimer.schedule(300L, true);

        setMenuVisible(false);
        saveMenu();

        if (!game.profile.tourney.online) {
            // offline - menu is ready right away
            setFocus(menu);
            listReady = true;
        }

        state = 0;
        stepTransition(false);
        hideLoading();

        loadData();
    }

    /**
     * Handle button/key presses - start, back, navigate etc.
     * If a confirmation dialog is showing, handles the dialog answer instead.
     */
    @Override
    public final void handleKey(int key) {
        super.handleKey(key);
        if (state != 0)
            return; // transition still running

        if (menuVisible) {
            // confirmation dialog is showing - handle yes/no
            switch (key) {
                case 0x800000: // confirm keys - Yes
                case 0x4000000:
                    if (confirmPending) {
                        bankTooLow = false;
                        confirmPending = false;
                        setFocus(menu);
                        setMenuVisible(false);
                        RecordSerializer.setSoftkeys(4, 3);

                        if (game.profile.tourney.online) {
                            // online - use the cheapest level's buy-in as the new bank
                            bankAmount = buyIns[0];
                            game.profile.onlineBank = bankAmount;
                            game.saveProfile();

                            levelLabel = new StringBuffer()
                                    .append(RecordSerializer.formatAmount(bankAmount))
                                    .append(" (").append("online").append(")").toString();
                        } else {
                            // offline - delete saved game, set bank to lowest level
                            game.hasSavedTourney = false;
                            RecordStore2.deleteStore("PHTH2Tourney");
                            bankAmount = Focusable.buyInLevels[0];
                            game.profile.bankAmount = bankAmount;
                            game.saveProfile();

                            levelLabel = RecordSerializer.formatAmount(bankAmount);
                        }

                        // update header with new bank amount
                        headerLabel.setText(new StringBuffer()
                                .append(game.profile.tourney.tourneyName)
                                .append(" ").append(levelLabel).toString());

                        if (headerLabel.fitsWithin(128)) {
                            headerLabel.setTruncatedText(
                                    game.profile.tourney.tourneyName, 128,
                                    new StringBuffer().append(" ").append(levelLabel).toString(), true);
                        }

                        // remove reset/resume items, rebuild menu
                        try {
                            menu.getItem(99).enabled = false; // resume
                        } catch (Exception e) {
                        }
                        try {
                            menu.getItem(98).enabled = false; // reset
                        } catch (Exception e) {
                        }

                        menu.getItem(0).enabled = true; // Fish
                        for (int i = 1; i <= 5; i++) {
                            menu.getItem(i).enabled = false; // disable all but Fish
                        }

                        menu.getItem(0).enabled = true;
                        menu.rebuild();

                        updateBlindText();
                    }

                    if (leaving) {
                        // the level list failed - exit now
                        setMenuVisible(false);
                        exiting = true;
                        restoreTicker();
                        release();
                        return;
                    }

                    return;
                case 0x1000000: // back keys - No
                case 0x2000000:
                    if (confirmPending) {
                        confirmPending = false;
                        setFocus(menu);
                        setMenuVisible(false);
                        RecordSerializer.setSoftkeys(4, 3);
                    }
                    return;
                default:
                    break;
            }
        }

        switch (key) {
            case 0x800000: // confirm keys - start tournament
            case 0x4000000:
                exiting = false;
                if (listReady) {
                    int selectedId = menu.getSelectedId();

                    if (selectedId == 98) {
                        // "Reset Bank" selected
                        if (!game.profile.tourney.online) {
                            // offline - warn about losing saved games
                            setTicker(
                                    "Warning! If you reset your bank any saved tournaments will be lost!  Continue?");
                            setFocus((MenuLayout) null);
                            setMenu(true, 0, 1);
                            confirmPending = true;
                            return;
                        }
                        break;
                    }

                    // if resuming or joining an existing game, start it directly
                    if (game.profile.tourney.gameType >= 2 && menu.getSelectedId() != 99) {
                        restoreTicker();
                        release();
                        return;
                    }

                    restoreTicker();

                    if (game.profile.tourney.online) {
                        // online - exit with the selected buy-in for the game screen
                        int level = menu.getSelectedId();
                        if (level >= 0 && level < levelCount) {
                            game.selectedBuyIn = buyIns[level];
                        }
                        release();
                        return;
                    }

                    // offline - start a fresh game with selected level
                    close();
                    return;
                }
                break;
            case 0x1000000: // back keys - back to main menu
            case 0x2000000:
                hideLoading();
                exiting = true;
                restoreTicker();
                release();
                return;
            case 0x20000000:
            case 0x40000000:
                updateBlindText();
                break;
            default:
                break;
        }

    }

    /** Update the status line with blind + buy-in info for the selected level. */
    private void updateBlindText() {
        if (game.profile.tourney.online) {
            // online - show blind + buy-in from server level data
            updateOnlineText();
            return;
        }

        int blind = RecordSerializer.blindLevels[0];
        boolean hasSelection = !bankTooLow; // no text while the bank needs a reset

        if (menu != null) {
            int level = menu.getSelectedId();
            if (level >= 0 && level <= 5) {
                blind = RecordSerializer.blindLevels[level];
            } else {
                hasSelection = false; // not a normal level - clear the text
            }
        }

        if (hasSelection) {
            if (game.profile.tourney.gameType < 2) {
                // show both blind and buy-in
                statusLabel.setText(new StringBuffer()
                        .append("Blind ")
                        .append(RecordSerializer.formatAmount(blind))
                        .append("     Buy-in ")
                        .append(RecordSerializer.formatAmount(blind * 100))
                        .toString());
            } else {
                // only buy-in
                statusLabel.setText(new StringBuffer()
                        .append("Buy-in ")
                        .append(RecordSerializer.formatAmount(blind * 100))
                        .toString());
            }
        } else {
            // bank reset pending or not a normal level - no status text
            statusLabel.setText("");
        }
    }

    /** Update the status line from online level data. */
    private void updateOnlineText() {
        if (onlineMode) {
            // online but no level data yet - show dashes
            statusLabel.setText("Blind -     Buy-in -");
            return;
        }

        int buyIn;
        int blind;

        int level = menu.getSelectedId();
        if (level >= 0 && level < levelCount) {
            buyIn = buyIns[level];
            blind = blinds[level];
        } else {
            // selected a non-level item - show the cheapest level's values
            buyIn = buyIns[0];
            blind = blinds[0];
        }

        statusLabel.setText(new StringBuffer()
                .append("Blind ")
                .append(RecordSerializer.formatAmount(blind))
                .append("     Buy-in ")
                .append(RecordSerializer.formatAmount(buyIn))
                .toString());
    }

    /** Request the tournament level list from the server when online. */
    public final void loadData() {
        RecordSerializer.setSoftkeys(4, 3);
        saveTicker();

        if (game.profile.tourney.online) {
            // fetch level list from server:
            // /get_level_list/?sessionid=xxx&gametype=N
            String url = new StringBuffer()
                    .append(game.baseUrl)
                    .append(game.serverPath)
                    .append("/get_level_list/").toString();
            url = new StringBuffer().append(url).append("?sessionid=").toString();
            url = new StringBuffer().append(url).append(game.sessionId).toString();
            url = new StringBuffer().append(url).append("&gametype=").toString();
            url = new StringBuffer().append(url).append(game.profile.tourney.gameType).toString();

            network.fetch(url, this);
            showLoading();
        }

        updateDisplay();
    }

    /** Close the screen and go to the next one. */
    @Override
    public final void release() {
        refreshTimer.cancel();
        super.release();

        if (exiting) {
            game.selectedTable = false;
            Navigator.replace(new MainMenuScreen());
            return;
        }

        // which level did the player pick? (0-5 = Fish through Legend)
        byte level = (byte) menu.getSelectedId();

        if (game.profile.tourney.online) {
            if (level < levelCount) {
                game.profile.tourney.levelIndex = level;
                game.profile.tourney.seatIndex = game.profile.tableId;
                Navigator.replace(new TableScreen());
                return;
            }
            // not a real level - go back to menu
            game.selectedTable = false;
            Navigator.replace(new MainMenuScreen());
            return;
        }

        if (level >= 0 && level <= 5) {
            game.profile.tourney.levelIndex = level;
            int buyIn = Focusable.buyInLevels[level];

            if (game.profile.tourney.gameType != 2) {
                // deduct the buy-in from the player's bank
                game.profile.bankAmount -= buyIn;
            }
        } else {
            // not a level - signal leaving the table
            game.leaveTable = true;
        }

        game.profile.tourney.seatIndex = game.profile.tableId;

        if (game.profile.tourney.gameType == 2 && level != 99) {
            game.leaveTable = false;
            Navigator.replace(new TournamentScreen());
            return;
        }

        game.startTournament();
    }

    /**
     * Timer - 5001 = open animation done. 5000 = refresh (update animated menu items).
     */
    @Override
    public final void onTimer(int timerId) {
        if (timerId == 0x1389) {
            stepTransition(true);
        }
        if (timerId == 0x1388) {
            menu.frame = menu.frame + 1 & 3;
            updateDisplay();
        }
    }

    /**
     * Browser event - 219 = level list loaded, 220 = failed.
     */
    @Override
    public final void handleEvent(int eventId, int arg1, int arg2) {
        super.handleEvent(eventId, arg1, arg2);

        switch (eventId) {
            case 0xDB: // 219 - online levels loaded
                hideLoading();

                onlineMode = false;
                bankAmount = game.profile.onlineBank;
                levelLabel = new StringBuffer()
                        .append(RecordSerializer.formatAmount(bankAmount))
                        .append(" (").append("online").append(")").toString();

                // update header with real bank amount
                headerLabel.setText(new StringBuffer()
                        .append(game.profile.tourney.tourneyName)
                        .append(" ").append(levelLabel).toString());

                if (headerLabel.fitsWithin(128)) {
                    headerLabel.setTruncatedText(
                            game.profile.tourney.tourneyName, 128,
                            new StringBuffer().append(" ").append(levelLabel).toString(), true);
                }

                // gray out levels the player can't afford
                for (int level = levelCount - 1; level >= 0 && bankAmount < buyIns[level]; level--) {
                    menu.getItemAt(level).enabled = false;
                }

                setFocus(menu);
                updateBlindText();

                if (autoRaised) {
                    // bank was raised by the server - let player acknowledge
                    setTicker("Your online bank amount has been automatically raised to the minimum needed to play.");
                    setFocus((MenuLayout) null);
                    setMenu(true, 4, -1);
                    confirmPending = true;
                }

                listReady = true;
                return;

            case 0xDC: // 220 - online levels failed
                hideLoading();
                setTicker(errorMessage);
                setFocus((MenuLayout) null);
                setMenu(true, 4, -1);
                leaving = true;

                break;
            default:
                break;
        }
    }

    /**
     * Server response - parse the level list.
     */
    @Override
    public final void onResponse(Packet packet, Message root) throws Exception {
        levelCount = 0;
        autoRaised = false;

        // check if the bank was auto-raised (tag 3)
        Message bankTag = root.find(3);
        if (bankTag != null && bankTag.intValue() == 1)
            autoRaised = true;

        // read bank balance (tag 5)
        Message bankAmountTag = root.find(5);
        if (bankAmountTag != null) {
            int amount = bankAmountTag.intValue();
            game.profile.onlineBank = amount;
        }

        root.find(4);
        Message entry = null;

        // each level entry has level ID, name, buy-in, blind, cap
        do {
            entry = root.findNext(128, entry); // tag 128 = individual level entries
            if (entry != null && levelCount < buyIns.length) {
                int level = entry.find(1).intValue();
                String name = entry.find(2).text;
                int buyIn = entry.find(3).intValue();
                int blind = entry.find(4).intValue();
                int cap = entry.find(5).intValue();

                // store this level's numbers
                buyIns[levelCount] = buyIn;
                blinds[levelCount] = blind;
                levelCaps[levelCount] = cap;

                menu.addItem(name, level);

                levelCount++;
            }
        } while (entry != null);

        // done - let handleEvent finish the menu
        EventBus.post(0xDB, 0, 0);
    }

}
