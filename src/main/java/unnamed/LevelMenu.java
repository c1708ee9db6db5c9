package unnamed;

/**
 * The stake level menu of every game type - shows the levels, blind/buy-in info,
 * and lets the player start or resume a game.
 */
public final class LevelMenu extends BaseScreen implements GameText, GameConstants {

    // --- Widgets ---
    public ItemList menu;
    public Scheduler refreshTimer;
    public TextLabel headerLabel;
    public TextLabel statusLabel;

    // --- Toggle flags ---
    public boolean bankTooLow;     // bank below minimum -> show reset
    public boolean confirmPending; // a confirmation dialog is open
    public boolean levelsPending;     // online level list not loaded yet
    public boolean autoRaised;     // server raised the online bank

    // --- Online tournament data ---
    public int[] buyIns;       // buy-in for each level
    public int[] blinds;       // blind for each level
    public int[] levelCaps;    // cap for each level
    public boolean listReady;  // the menu can take a selection
    public boolean leaving;    // leave the screen once the error dialog is closed

    public int bankAmount;     // current bank balance
    public byte levelCount;    // number of levels loaded from server
    public String bankText;  // formatted bank display

    /**
     * listReady stays false until the menu can take a selection: at once offline, after event 219
     * online.
     */
    public LevelMenu() {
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
        levelsPending = false;

        // Online, the three level arrays hold at most 10 levels; onResponse skips any entries
        // beyond that.
        if (game.profile.online) {
            // online - allocate level arrays and use the stored bank amount
            buyIns = new int[10];
            blinds = new int[10];
            levelCaps = new int[10];

            bankAmount = game.profile.onlineChips;
            levelsPending = true;
            bankText = new StringBuffer()
                    .append(PokerApp.formatAmount(bankAmount))
                    .append(" (").append("online").append(")").toString();
        } else {
            // offline - use local bank, check if too low to play
            bankAmount = game.profile.chips;
            // The check for a saved offline tournament is repeated every time the screen opens.
            game.hasSavedTourney = RecordStoreUtil.storeExists("PHTH2Tourney");
            // A bank below the cheapest entry fee can play no level, so a bank reset is offered
            // instead.
            if (bankAmount < GameConstants.ENTRY_FEES[0]) {
                bankTooLow = true;
            }
            bankText = PokerApp.formatAmount(bankAmount);
        }

        // header: tournament name + bank amount
        headerLabel = new TextLabel(this);
        headerLabel.style.font = game.fonts[0];
        headerLabel.setBounds(0, 49, 128, 10);
        headerLabel.style.flags = 0x10000;
        headerLabel.style.fgColor = 0xFFFFFF00;
        headerLabel.style.transparent = true;
        headerLabel.setText(new StringBuffer()
                .append(game.profile.name)
                .append(" ").append(bankText).toString());

        // width check on the header - set the name truncated to 128
        if (!headerLabel.fitsWithin(128)) {
            // The header is rebuilt with setTruncatedText from the name and the bank text, which
            // is passed as a separate suffix.
            headerLabel.setTruncatedText(
                    game.profile.name, 128,
                    new StringBuffer().append(" ").append(bankText).toString(), true);
        }

        // status line: blind + buy-in info for the highlighted level
        statusLabel = new TextLabel(this);
        statusLabel.style.font = game.fonts[0];
        statusLabel.setBounds(0, 59, 128, 10);
        statusLabel.style.flags = 0x10000;
        statusLabel.style.fgColor = 0xFFFFFFFF;
        statusLabel.style.transparent = true;
        updateBlindText();

        // the level selection menu
        menu = new ItemList(this);
        menu.wrap = false;
        menu.setBounds(16, 69, 96, 42);
        menu.style.font = game.fonts[1];
        menu.style.fgColor = 0xFFFFFFFF;
        menu.style.transparent = true;
        menu.lineSpacing = 1;
        menu.style.selectedFgColor = 0xFFFFFFFF;
        menu.style.selectedBgColor = -16711817;
        menu.style.disabledFgColor = -8355712;
        menu.style.flags = 0x10000;

        // extra counts the items added before the levels, so offline level n is at list position n
        // + extra.
        byte extra = 0; // how many special items we show

        // alt 1: bank too low - offer a reset
        if (bankTooLow) {
            menu.addItem("Reset Bank", 98);
            extra = 1;
        }
        // alt 2: saved offline game exists - offer to resume
        if (!game.profile.online && game.profile.gameType == 2 && game.hasSavedTourney) {
            menu.addItem("Resume Tourney", 99);
            extra += 1;
        }

        if (!game.profile.online) {
            // offline - local level names
            menu.addItem("Fish", 0);
            menu.addItem("Rookie", 1);
            menu.addItem("Rounder", 2);
            menu.addItem("Pro", 3);
            menu.addItem("High-Roller", 4);
            menu.addItem("Legend", 5);

            // gray out levels the player can't afford
            byte level = 5; // start from the highest level

            // Walks down from Legend, disabling each level the bank cannot pay, and stops at the
            // first affordable one. A bank between ENTRY_FEES[2] and ENTRY_FEES[3] disables Pro,
            // High-Roller and Legend and leaves itemLimit at 3. If even Fish is too dear, all six
            // are disabled and level ends at -1.
            while (level >= 0) {
                byte idx = (byte) (level + extra);
                if (bankAmount >= GameConstants.ENTRY_FEES[level]) {
                    break; // found the highest affordable level
                }
                // can't afford this one - gray it out and try the next
                menu.getItem(idx).enabled = false;
                menu.itemLimit = level;
                menu.scrollable = false;
                level--;
            }
        }

        createPanels();

        // timer 5000 drives the menu animation
        refreshTimer = Scheduler.getInstance(0x1388);
        refreshTimer.schedule(300L, true);

        setMessageBoxVisible(false);
        addMessageBox();

        // Offline the menu is ready now; online, focus and listReady wait for event 219.
        if (!game.profile.online) {
            // offline - menu is ready right away
            setFocus(menu);
            listReady = true;
        }

        // State goes to 0 at once and onOpened is called directly, so keys are taken right away.
        state = 0;
        stepTransition(false);
        hideLoading();

        onOpened();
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

        // While the message box shows, the four codes below answer it and return. Other codes fall
        // through to the main switch.
        if (messageBoxVisible) {
            // confirmation dialog is showing - handle yes/no
            switch (key) {
                case 0x800000: // confirm keys - Yes
                case 0x4000000:
                    // confirmPending is set both by the reset warning and by the auto-raise notice
                    // in handleEvent; either way a Yes runs this branch.
                    if (confirmPending) {
                        bankTooLow = false;
                        confirmPending = false;
                        setFocus(menu);
                        setMessageBoxVisible(false);
                        PokerApp.setSoftkeys(4, 3);

                        if (game.profile.online) {
                            // online - use the cheapest level's buy-in as the new bank
                            bankAmount = buyIns[0];
                            // The bank becomes the buy-in of the first loaded level.
                            game.profile.onlineChips = bankAmount;
                            game.saveProfile();

                            bankText = new StringBuffer()
                                    .append(PokerApp.formatAmount(bankAmount))
                                    .append(" (").append("online").append(")").toString();
                        } else {
                            // offline - delete saved game, set bank to lowest level
                            game.hasSavedTourney = false;
                            RecordStoreUtil.deleteStore("PHTH2Tourney");
                            bankAmount = GameConstants.ENTRY_FEES[0];
                            game.profile.chips = bankAmount;
                            game.saveProfile();

                            bankText = PokerApp.formatAmount(bankAmount);
                        }

                        // update header with new bank amount
                        headerLabel.setText(new StringBuffer()
                                .append(game.profile.name)
                                .append(" ").append(bankText).toString());

                        if (!headerLabel.fitsWithin(128)) {
                            headerLabel.setTruncatedText(
                                    game.profile.name, 128,
                                    new StringBuffer().append(" ").append(bankText).toString(), true);
                        }

                        // remove reset/resume items, rebuild menu
                        try {
                            // Each try lets a missing resume or reset item be skipped.
                            menu.findItemById(99).enabled = false; // resume
                        } catch (Exception e) {
                        }
                        try {
                            menu.findItemById(98).enabled = false; // reset
                        } catch (Exception e) {
                        }

                        // These position-based updates hold for online, where no item comes before
                        // the levels.
                        menu.getItem(0).enabled = true; // Fish
                        for (int i = 1; i <= 5; i++) {
                            menu.getItem(i).enabled = false; // disable all but Fish
                        }

                        menu.getItem(0).enabled = true;
                        // Offline this loop overrides the lines above. The bank now equals
                        // ENTRY_FEES[0], so only the item with id 0 stays enabled, whatever its
                        // position.
                        for (int i = 0; !game.profile.online && i < menu.items.size; i++) {
                            menu.getItem(i).enabled = menu.getItem(i).id == 0; // offline: only Fish is left, by id
                        }
                        menu.selectFirstEnabled();

                        updateBlindText();
                    }

                    // After the level list failed, confirming the error leaves for PlayMenu at
                    // once, without a closing transition.
                    if (leaving) {
                        // the level list failed - exit now
                        setMessageBoxVisible(false);
                        exiting = true;
                        removeSoftkeys();
                        onClosed();
                        return;
                    }

                    return;
                case 0x1000000: // back keys - No
                case 0x2000000:
                    if (confirmPending) {
                        confirmPending = false;
                        setFocus(menu);
                        setMessageBoxVisible(false);
                        PokerApp.setSoftkeys(4, 3);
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
                // Nothing is started before listReady; online that is after event 219.
                if (listReady) {
                    int selectedId = menu.getSelectedId();

                    // Online there is never an item 98, since only the offline path sets
                    // bankTooLow.
                    if (selectedId == 98) {
                        // "Reset Bank" selected
                        if (!game.profile.online) {
                            // offline - warn about losing saved games
                            showMessage(
                                    "Warning! If you reset your bank any saved tournaments will be lost!  Continue?");
                            setFocus(null);
                            setMessageBox(true, 0, 1);
                            confirmPending = true;
                            return;
                        }
                        break;
                    }

                    // if resuming or joining an existing game, start it directly
                    if (game.profile.gameType >= 2 && menu.getSelectedId() != 99) {
                        // For game types 2 and up, any item except Resume (99) closes at once
                        // without the transition, and onClosed picks the screen. Resume goes on
                        // below.
                        removeSoftkeys();
                        onClosed();
                        return;
                    }

                    removeSoftkeys();

                    if (game.profile.online) {
                        // online - exit with the selected buy-in for the game screen
                        int level = menu.getSelectedId();
                        // Ids beyond the loaded levels leave selectedBuyIn unchanged.
                        if (level >= 0 && level < levelCount) {
                            game.selectedBuyIn = buyIns[level];
                        }
                        onClosed();
                        return;
                    }

                    // offline - start a fresh game with selected level
                    startClosing();
                    return;
                }
                break;
            case 0x1000000: // back keys - back to main menu
            case 0x2000000:
                hideLoading();
                exiting = true;
                removeSoftkeys();
                onClosed();
                return;
            // After these two codes, the status line is recomputed from the selected item.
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
        if (game.profile.online) {
            // online - show blind + buy-in from server level data
            updateOnlineText();
            return;
        }

        // initScreen calls this before the menu exists, so the first text shows level 0 unless the
        // bank needs a reset.
        int blind = GameConstants.BLIND_LEVELS[0][1];
        boolean hasSelection = !bankTooLow; // no text while the bank needs a reset

        // Ids 98 and 99 are not levels, so they clear the text.
        if (menu != null) {
            int level = menu.getSelectedId();
            if (level >= 0 && level <= 5) {
                blind = GameConstants.BLIND_LEVELS[level][1];
            } else {
                hasSelection = false; // not a normal level - clear the text
            }
        }

        if (hasSelection) {
            // The buy-in shown is 100 blinds: a blind of 50 shows a buy-in of 5000.
            if (game.profile.gameType < 2) {
                // show both blind and buy-in
                statusLabel.setText(new StringBuffer()
                        .append("Blind ")
                        .append(PokerApp.formatAmount(blind))
                        .append("     Buy-in ")
                        .append(PokerApp.formatAmount(blind * 100))
                        .toString());
            } else {
                // only buy-in
                statusLabel.setText(new StringBuffer()
                        .append("Buy-in ")
                        .append(PokerApp.formatAmount(blind * 100))
                        .toString());
            }
        } else {
            // bank reset pending or not a normal level - no status text
            statusLabel.setText("");
        }
    }

    /** Update the status line from online level data. */
    private void updateOnlineText() {
        if (levelsPending) {
            // online but no level data yet - show dashes
            statusLabel.setText("Blind -     Buy-in -");
            return;
        }

        int buyIn;
        int blind;

        // The item id is used as the index into buyIns and blinds. These match the arrays only
        // when the server's level ids run 0, 1, 2... in list order.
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
                .append(PokerApp.formatAmount(blind))
                .append("     Buy-in ")
                .append(PokerApp.formatAmount(buyIn))
                .toString());
    }

    /** Request the tournament level list from the server when online. */
    public final void onOpened() {
        PokerApp.setSoftkeys(4, 3);
        addSoftkeys();

        if (game.profile.online) {
            // fetch level list from server:
            // /get_level_list/?sessionid=xxx&gametype=N
            String url = new StringBuffer()
                    .append(PokerApp.serverUrl)
                    .append("get_level_list/").toString();
            url = new StringBuffer().append(url).append("?sessionid=").toString();
            url = new StringBuffer().append(url).append(PokerApp.sessionId).toString();
            url = new StringBuffer().append(url).append("&gametype=").toString();
            url = new StringBuffer().append(url).append(game.profile.gameType).toString();

            // This screen is the listener that gets the reply. The loading overlay stays up until
            // event 219 or 220.
            HttpClient.getInstance().send(url, this);
            showLoading();
        }

        requestRepaint();
    }

    /** Close the screen and go to the next one. */
    @Override
    public final void onClosed() {
        refreshTimer.cancel();
        super.onClosed();

        if (exiting) {
            game.selectedTable = false;
            ScreenManager.replace(new PlayMenu());
            return;
        }

        // which level did the player pick? (0-5 = Fish through Legend)
        byte level = (byte) menu.getSelectedId();

        // The id is cast to byte; 0-5, 98, 99 and the online ids up to 9 all fit.
        if (game.profile.online) {
            // 98 and 99 are never below levelCount, which is at most 10, so they go back to
            // PlayMenu.
            if (level < levelCount) {
                game.profile.level = level;
                game.profile.tourneySize = game.profile.tableId;
                ScreenManager.replace(new TableListScreen());
                return;
            }
            // not a real level - go back to menu
            game.selectedTable = false;
            ScreenManager.replace(new PlayMenu());
            return;
        }

        // Offline, the only non-level id that reaches here is 99, since Reset Bank (98) never
        // closes the screen with exiting false.
        if (level >= 0 && level <= 5) {
            game.profile.level = level;
            int buyIn = GameConstants.ENTRY_FEES[level];

            // Game type 2 does not deduct the entry fee here.
            if (game.profile.gameType != 2) {
                // deduct the buy-in from the player's bank
                game.profile.chips -= buyIn;
            }
        } else {
            // not a level (99) - resume the saved tournament
            game.resumeTourney = true;
        }

        game.profile.tourneySize = game.profile.tableId;

        // Game type 2 with a new level opens TournamentScreen. A resume (99) and the other game
        // types start the offline game.
        if (game.profile.gameType == 2 && level != 99) {
            game.resumeTourney = false;
            ScreenManager.replace(new TournamentScreen());
            return;
        }

        game.startOfflineGame();
    }

    /**
     * Timer - 5001 = open animation done. 5000 = refresh (update animated menu items).
     */
    @Override
    public final void onTimer(int timerId) {
        // 0x1389 is timer 5001 (transition) and 0x1388 is timer 5000 (marker animation).
        if (timerId == 0x1389) {
            stepTransition(true);
        }
        if (timerId == 0x1388) {
            menu.markerFrame = menu.markerFrame + 1 & 3;
            requestRepaint();
        }
    }

    /**
     * Browser event - 219 = level list loaded, 220 = failed.
     */
    @Override
    public final void handleEvent(int eventId, int arg1, int arg2) {
        // super runs first, so timers, keys and replies (event 15) are still handled.
        super.handleEvent(eventId, arg1, arg2);

        switch (eventId) {
            case 0xDB: // 219 - online levels loaded
                hideLoading();

                levelsPending = false;
                // onlineChips already holds tag 5 of the reply, as set in onResponse.
                bankAmount = game.profile.onlineChips;
                bankText = new StringBuffer()
                        .append(PokerApp.formatAmount(bankAmount))
                        .append(" (").append("online").append(")").toString();

                // update header with real bank amount
                headerLabel.setText(new StringBuffer()
                        .append(game.profile.name)
                        .append(" ").append(bankText).toString());

                if (!headerLabel.fitsWithin(128)) {
                    headerLabel.setTruncatedText(
                            game.profile.name, 128,
                            new StringBuffer().append(" ").append(bankText).toString(), true);
                }

                // gray out levels the player can't afford
                for (int level = levelCount - 1; level >= 0 && bankAmount < buyIns[level]; level--) {
                    // Online, no item comes before the levels, so the level index is also the list
                    // position. The walk stops at the dearest affordable level.
                    menu.getItem(level).enabled = false;
                }

                setFocus(menu);
                updateBlindText();

                // The notice sets confirmPending, so a Yes in handleKey also runs the bank reset
                // branch.
                if (autoRaised) {
                    // bank was raised by the server - let player acknowledge
                    showMessage("Your online bank amount has been automatically raised to the minimum needed to play.");
                    setFocus(null);
                    setMessageBox(true, 4, -1);
                    confirmPending = true;
                }

                // Only now does the menu take a selection.
                listReady = true;
                return;

            case 0xDC: // 220 - online levels failed
                hideLoading();
                showMessage(errorMessage);
                setFocus(null);
                setMessageBox(true, 4, -1);
                // leaving makes the next Yes close the screen back to PlayMenu.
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
    public final void onResponse(NetRequest packet, DataNode root) throws Exception {
        // The count and flag are reset before parsing; the bank is changed only when tag 5 is
        // present.
        levelCount = 0;
        autoRaised = false;

        // check if the bank was auto-raised (tag 3)
        DataNode raisedTag = root.findChild(3);
        if (raisedTag != null && raisedTag.getIntValue() == 1)
            autoRaised = true;

        // read bank balance (tag 5)
        DataNode bankAmountTag = root.findChild(5);
        if (bankAmountTag != null) {
            game.profile.onlineChips = bankAmountTag.getIntValue();
        }

        root.findChild(4);
        DataNode entry = null;

        // each level entry has level ID, name, buy-in, blind, cap
        do {
            // Passing the previous entry walks the tag-128 children in order; null ends the loop.
            entry = root.findChildAfter(128, entry); // tag 128 = individual level entries
            // Entries beyond 10 are skipped, but the loop still runs to the last one.
            if (entry != null && levelCount < buyIns.length) {
                int level = entry.findChild(1).getIntValue();
                String name = entry.findChild(2).value;
                int buyIn = entry.findChild(3).getIntValue();
                int blind = entry.findChild(4).getIntValue();
                int cap = entry.findChild(5).getIntValue();

                // store this level's numbers
                buyIns[levelCount] = buyIn;
                blinds[levelCount] = blind;
                levelCaps[levelCount] = cap;

                // The server's level id becomes the item id, and the name is shown as sent.
                menu.addItem(name, level);

                levelCount++;
            }
        } while (entry != null);

        // done - let handleEvent finish the menu
        EventLoop.post(0xDB, 0, 0);
    }

}
