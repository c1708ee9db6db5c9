/*
 * Shows three centred text lines, the middle one carrying the profile's PIN, then opens with the
 * shared screen transition. Keys are handled only once the base class has left the screen in state
 * 0. Any of four keys sets exiting, takes down the soft keys and message box, and starts closing.
 * When closing finishes, the screen is replaced by BankScreen. Timer 5001 steps the transition in
 * both directions.
 */
package unnamed;

/**
 * The custom avatar screen: tells the player where to make an own avatar with
 * the profile's PIN. OK or BACK returns to the bank screen.
 */
public final class AvatarScreen extends BaseScreen implements GameText, GameConstants {

    public TextLabel titleLabel;
    public TextLabel pinLabel;
    public TextLabel urlLabel;

    public final void initScreen() {
        // Base setup runs first; each label below adds itself to this screen's children through
        // the Component constructor, so it is painted without a separate add call.
        super.initScreen();

        titleLabel = new TextLabel(this);
        titleLabel.style.font = game.fonts[0];
        titleLabel.setBounds(0, 60, 128, 10);
        titleLabel.style.flags = 65536;
        titleLabel.style.fgColor = -15839;
        titleLabel.style.transparent = true;
        titleLabel.setText("Create a custom avatar");

        pinLabel = new TextLabel(this);
        pinLabel.style.font = game.fonts[0];
        pinLabel.setBounds(0, 76, 128, 10);
        pinLabel.style.flags = 65536;
        pinLabel.style.fgColor = -1;
        pinLabel.style.transparent = true;
        // The PIN is read once here, so a change to the profile while this screen is open does not
        // show until it is built again.
        pinLabel.setText("Use PIN " + game.profile.pin + " at:");

        urlLabel = new TextLabel(this);
        urlLabel.style.font = game.fonts[0];
        urlLabel.setBounds(0, 86, 128, 10);
        urlLabel.style.flags = 65536;
        urlLabel.style.fgColor = -15839;
        urlLabel.style.transparent = true;
        urlLabel.setText("www.avatarhub.example");

        createPanels();
        setMessageBoxVisible(false);
        addMessageBox();
        // initScreen leaves the screen in state 3, with the transition stepped once and opening
        // started; handleKey ignores keys until state is 0.
        state = 3;
        stepTransition(false);
        startOpening();
    }

    public final void handleKey(int key) {
        super.handleKey(key);
        // The base class always sees the key first; this screen acts only in state 0, so keys
        // pressed during the opening transition do nothing here.
        if (state != 0) {
            return;
        }
        switch (key) {
            case 8388608:
            case 67108864:
            case 16777216:
            case 33554432:
                exiting = true;
                removeSoftkeys();
                // The message box and soft keys are removed before closing starts, so they are not
                // painted during the closing transition.
                removeMessageBox();
                startClosing();
                break;
            default:
                break;
        }
    }

    public final void onOpened() {
        PokerApp.setSoftkeys(4, 3);
        addSoftkeys();
        requestRepaint();
    }

    public final void onClosed() {
        super.onClosed();
        ScreenManager.replace(new BankScreen());
    }

    public final void onTimer(int id) {
        if (id == 5001) {
            stepTransition(true);
        }
    }
}
