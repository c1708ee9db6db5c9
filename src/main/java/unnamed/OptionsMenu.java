package unnamed;

/**
 * The options menu - toggles for sound, sound prompt and vibration.
 * Sound and vibration apply as you toggle. Cancel reverts all changes.
 */
public final class OptionsMenu extends Screen implements ActionListener, Focusable {

    // --- Widgets ---
    public ItemList menu;
    public Scheduler refreshTimer;
    public TextHistory currentItem; // item whose values are being added
    public Label titleLabel; // "OPTIONS" header

    // --- Saved values for cancel ---
    public byte savedSound;
    public byte savedVibration;
    public byte savedExtra;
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
        savedExtra = game.profile.extra;

        // "OPTIONS" title
        titleLabel = new Label(this);
        titleLabel.style.foreground = game.colors[1];
        int fontHeight = titleLabel.style.foreground.height;
        int labelTop = game.lineHeight + 4;
        int logoW = game.logo.getWidth();
        int menuWidth = 128 - 2 * (logoW + 4); // leave room for the logo on both sides
        int menuX = (128 - menuWidth) / 2; // center horizontally
        titleLabel.setBounds(0, labelTop, 128, fontHeight);
        titleLabel.style.background = 0x1010000;
        titleLabel.style.borderColor = -15839;
        titleLabel.style.bold = true;
        titleLabel.setText("OPTIONS");

        int listTop = labelTop + fontHeight;
        int listHeight = game.screenHeight - (listTop - game.lineHeight);

        // toggle list - each item shows a value you can flip with left/right
        menu = new ItemList(this);
        ((ItemList) menu).wrap = false;
        menu.style.foreground = game.colors[1];
        menu.setBounds(menuX, listTop, menuWidth, listHeight);
        menu.style.borderColor = 0xFFFFFFFF;
        menu.style.highlightColor = 0xFFFFFFFF;
        menu.style.normalColor = -16711817;
        menu.style.bold = true;
        menu.style.background = 0x10000;

        // Sound: OFF / ON / IN-GAME (0, 1, 2)
        currentItem = menu.addItem("Sound OFF", 0);
        currentItem.addOption("Sound ON");
        currentItem.addOption("Sound IN-GAME");

        // Sound Prompt: OFF / ON (0, 1)
        currentItem = menu.addItem("Snd Prompt OFF", 1);
        currentItem.addOption("Snd Prompt ON");

        // Vibration: OFF / ON (0, 1)
        currentItem = menu.addItem("Vibration OFF", 2);
        currentItem.addOption("Vibration ON");

        // set current values (sound, prompts, vibration)
        menu.getItem(0).value = game.profile.sound; // 0=off, 1=on, 2=in-game
        menu.getItem(1).value = game.profile.soundPrompt; // 0=off, 1=on

        if (!game.soundAvailable) {
            // vibration toggle unavailable - turn it off
            game.profile.vibration = 0;
            menu.getItem(2).enabled = false;
        }

        menu.getItem(2).value = game.profile.vibration; // 0=off, 1=on

        layoutScreen();

        refreshTimer = Scheduler.getInstance(0x1388);
        refreshTimer.schedule(300L, true);

        state = 3;
        stepTransition(false);

        startReturn();
    }

    /**
     * Handle button presses - save, cancel, or toggle option values.
     */
    @Override
    public final void handleKey(int key) {
        if (state != 0)
            return;
        super.handleKey(key);

        switch (key) {
            case 0x800000: // confirm keys - save changes
            case 0x4000000:
                exiting = false;
                restoreTicker();
                close();
                return;
            case 0x1000000: // back keys - cancel changes
            case 0x2000000:
                exiting = true;
                restoreTicker();
                close();
                return;
            case 0x8000000: // option value was toggled
            case 0x10000000:
                // read the new value from the highlighted option
                int v = menu.getSelectedItem().value;

                // apply it to the profile immediately
                int id = menu.getSelectedId();
                if (id == 0) {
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
    public final void loadData() {
        setFocus(menu);
        RecordSerializer.setSoftkeys(4, 2);
        saveTicker();
        updateDisplay();
    }

    /** Apply or revert the changes and leave the screen. */
    @Override
    public final void release() {
        refreshTimer.cancel();
        super.release();

        if (exiting) {
            // cancel - restore all saved values
            game.profile.sound = savedSound;
            game.profile.soundPrompt = savedSoundPrompt;
            game.profile.vibration = savedVibration;
            game.profile.extra = savedExtra;
        } else {
            // save - apply the current menu values
            int v = menu.getItem(0).value;
            game.profile.sound = (byte) v;

            if (v == 1) {
                // sound switched on - play a sound
                game.setSound(2, -1);
            }

            v = menu.getItem(1).value;
            game.profile.soundPrompt = (byte) v;

            v = menu.getItem(2).value;
            game.profile.vibration = (byte) v;

            game.saveProfile();
        }

        Navigator.replace(new OptionsScreen());
    }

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
     * Update sound after the sound option changed - play a sound if sound is on.
     */
    private void updateSound() {
        RecordSerializer.flush();
        byte sound = game.profile.sound;

        if (sound > 0) {
            game.setSound(0, 1);
        }
    }
}
