package unnamed;

/**
 * The options menu - toggles for sound, sound prompt and vibration.
 * Sound and vibration apply as you toggle. Cancel reverts all changes.
 */
public final class OptionsMenu extends BaseScreen implements GameText, GameConstants {

    // --- Widgets ---
    public ItemList menu;
    public Scheduler refreshTimer;
    public ListItem currentItem; // item whose values are being added
    public TextLabel titleLabel; // "OPTIONS" header

    // --- Saved values for cancel ---
    public byte savedSound;
    public byte savedVibration;
    public byte savedIgnoreChat;
    public byte savedSoundPrompt;

    /**
     * Set up the options screen - show current settings with toggles.
     */
    @Override
    public final void initScreen() {
        super.initScreen();

        // save current settings so we can cancel later
        savedSound = game.profile.sound;
        savedSoundPrompt = game.profile.soundPrompt;
        savedVibration = game.profile.vibration;
        savedIgnoreChat = game.profile.ignoreChat;

        // "OPTIONS" title
        titleLabel = new TextLabel(this);
        titleLabel.style.font = game.fonts[1];
        int fontHeight = titleLabel.style.font.ascent;
        int labelTop = game.headerHeight + 4;
        // For example, an 8-pixel marker gives a width of 128 - 2*12 = 104, and menuX = (128 -
        // 104) / 2 = 12.
        int menuWidth = 128 - 2 * (game.markerImage.getWidth() + 4); // leave room for the markers on both sides
        int menuX = (128 - menuWidth) / 2; // center horizontally
        titleLabel.setBounds(0, labelTop, 128, fontHeight);
        titleLabel.style.flags = 0x1010000;
        titleLabel.style.fgColor = -15839;
        titleLabel.style.transparent = true;
        titleLabel.setText("OPTIONS");

        int listTop = labelTop + fontHeight;
        // The list fills what is left of the content area below the title. For example,
        // headerHeight 20 and ascent 10 give listTop 34 and listHeight contentHeight - 14.
        int listHeight = game.contentHeight - (listTop - game.headerHeight);

        // toggle list - each item shows a value you can flip with left/right
        menu = new ItemList(this);
        menu.wrap = false;
        menu.style.font = game.fonts[1];
        menu.setBounds(menuX, listTop, menuWidth, listHeight);
        menu.style.fgColor = 0xFFFFFFFF;
        menu.style.selectedFgColor = 0xFFFFFFFF;
        menu.style.selectedBgColor = -16711817;
        menu.style.transparent = true;
        menu.style.flags = 0x10000;

        // Sound: OFF / ON / IN-GAME (0, 1, 2)
        currentItem = menu.addItem("Sound OFF", 0);
        currentItem.add("Sound ON");
        currentItem.add("Sound IN-GAME");

        // Sound Prompt: OFF / ON (0, 1)
        currentItem = menu.addItem("Snd Prompt OFF", 1);
        currentItem.add("Snd Prompt ON");

        // Vibration: OFF / ON (0, 1)
        currentItem = menu.addItem("Vibration OFF", 2);
        currentItem.add("Vibration ON");

        // set current values (sound, prompts, vibration)
        menu.getItem(0).index = game.profile.sound; // 0=off, 1=on, 2=in-game
        menu.getItem(1).index = game.profile.soundPrompt; // 0=off, 1=on

        if (!game.vibrationSupported) {
            // vibration toggle unavailable - turn it off
            game.profile.vibration = 0;
            menu.getItem(2).enabled = false;
        }

        menu.getItem(2).index = game.profile.vibration; // 0=off, 1=on

        createPanels();

        // Id 0x1388 (5000) is the marker animation tick handled in onTimer, every 300 ms.
        refreshTimer = Scheduler.getInstance(0x1388);
        refreshTimer.schedule(300L, true);

        state = 3;
        stepTransition(false);

        startOpening();
    }

    /**
     * Handle button presses - save, cancel, or toggle option values.
     */
    @Override
    public final void handleKey(int key) {
        // Nothing reaches super.handleKey until state is 0.
        if (state != 0)
            return;
        super.handleKey(key);

        switch (key) {
            case 0x800000: // confirm keys - save changes
            case 0x4000000:
                exiting = false;
                removeSoftkeys();
                startClosing();
                return;
            case 0x1000000: // back keys - cancel changes
            case 0x2000000:
                exiting = true;
                removeSoftkeys();
                startClosing();
                return;
            case 0x8000000: // option value was toggled
            case 0x10000000:
                // read the new value from the highlighted option
                int v = menu.getSelectedItem().index;

                // apply it to the profile immediately
                int id = menu.getSelectedId();
                if (id == 0) {
                    // Sound and vibration take effect while toggling so they can be heard or felt.
                    // A cancel restores the values saved in initScreen.
                    game.profile.sound = (byte) v; // sound on/off/in-game
                    updateSound();
                }

                if (id == 2) {
                    game.profile.vibration = (byte) v;
                    if (v > 0) {
                        // turning vibration on = immediate feedback
                        game.vibrate();
                    }
                }
                // soundPrompt (id=1) applied on exit, not live

                break;
            default:
                break;
        }
    }

    /** Focus the toggle list and refresh the display. */
    public final void onOpened() {
        setFocus(menu);
        PokerApp.setSoftkeys(4, 2);
        addSoftkeys();
        requestRepaint();
    }

    /** Apply or revert the changes and leave the screen. */
    @Override
    public final void onClosed() {
        refreshTimer.cancel();
        super.onClosed();

        // exiting is true only after a back key and false after a confirm.
        if (exiting) {
            // cancel - restore all saved values
            game.profile.sound = savedSound;
            game.profile.soundPrompt = savedSoundPrompt;
            game.profile.vibration = savedVibration;
            game.profile.ignoreChat = savedIgnoreChat;
        } else {
            // save - apply the current menu values
            int v = menu.getItem(0).index;
            game.profile.sound = (byte) v;

            // Only ON plays the sound here; IN-GAME (2) stays silent.
            if (v == 1) {
                // sound switched on - play a sound
                game.playSound(2, -1);
            }

            v = menu.getItem(1).index;
            game.profile.soundPrompt = (byte) v;

            v = menu.getItem(2).index;
            game.profile.vibration = (byte) v;

            // Only the confirm path persists the profile. Cancel just restores the in-memory
            // values.
            game.saveProfile();
        }

        ScreenManager.replace(new LobbyScreen());
    }

    @Override
    public final void onTimer(int timerId) {
        if (timerId == 0x1389) {
            stepTransition(true);
        }
        if (timerId == 0x1388) {
            // Evaluates as (markerFrame + 1) & 3, cycling the marker through frames 0-3.
            menu.markerFrame = menu.markerFrame + 1 & 3;
            requestRepaint();
        }
    }

    /**
     * Update sound after the sound option changed - play a sound if sound is on.
     */
    private void updateSound() {
        PokerApp.stopSound();
        // The preview plays for ON and IN-GAME alike, since any value above 0 passes.
        if (game.profile.sound > 0) {
            game.playSound(0, 1);
        }
    }
}
