package unnamed;

/**
 * Sprint's "Recommend Game" screen: the player keys in a friend's 10-digit
 * phone number, which is sent to the server (recommend), is thanked, and goes
 * back to the extras menu.
 */
public final class RecommendScreen extends BaseScreen implements GameText, GameConstants {

    public TextLabel titleLabel;
    public TextLabel promptLabel;
    public Component inputBox;
    public TextInput phoneField;
    public boolean sent;

    public final void initScreen() {
        super.initScreen();

        titleLabel = new TextLabel(this);
        titleLabel.style.font = game.fonts[1];
        titleLabel.setBounds(0, 51, 128, 16);
        titleLabel.style.flags = 0x01010100;
        titleLabel.style.fgColor = 0xffffc221;
        titleLabel.style.transparent = true;
        titleLabel.setText("RECOMMEND");

        promptLabel = new TextLabel(this);
        promptLabel.style.font = game.fonts[1];
        promptLabel.setBounds(0, 64, 128, 14);
        promptLabel.style.flags = 0x00010000;
        promptLabel.style.fgColor = 0xffffff00;
        promptLabel.style.transparent = true;
        promptLabel.setText("Phone Number (10 digits)");

        inputBox = new Component(this);
        inputBox.setBounds(0, 82, 128, 18);
        inputBox.style.bgColor = 0xffffffff;
        inputBox.style.transparent = false;

        phoneField = new TextInput(this);
        phoneField.style.font = game.fonts[1];
        phoneField.setBounds(1, 84, 126, 14);
        phoneField.style.fgColor = 0xff000000;
        phoneField.style.selectedFgColor = 0xffff0000;
        phoneField.style.transparent = true;
        phoneField.popupEnabled = true;
        phoneField.maxLength = 10;
        phoneField.keyMode = 2;
        phoneField.setText("");

        createPanels();
        setMenuVisible(false);
        saveMenu();
        sent = false;
        removeScreen(phoneField);

        state = 3;
        stepTransition(false);
        startReturn();
    }

    public final void handleKey(int keys) {
        super.handleKey(keys);
        if (state != 0) {
            return;
        }

        if (menuVisible) {
            switch (keys) {
            case 8388608:
            case 33554432:
            case 67108864:
                setMenuVisible(false);
                if (sent) {
                    leave();
                    return;
                }
                removeScreen(phoneField);
                return;

            default:
                return;
            }
        }

        switch (keys) {
        case 8388608:
        case 67108864:
            phoneField.flush();
            if (phoneField.length() != 10) {
                setTicker("The phone number must be 10 digits.");
            } else {
                sent = true;
                Commands.getInstance().send(PokerApp.serverUrl + "recommend/?sessionid=" + PokerApp.sessionId + "&phone=" + phoneField.text, this);
                setTicker("Thank You");
            }
            removeScreen((Component) null);
            setMenu(true, 4, -1);
            break;

        case 16777216:
        case 33554432:
            if (phoneField.lengthBeforeDelete == 0) {
                leave();
            }
            break;

        default:
            break;
        }
    }

    private void leave() {
        phoneField.cancelTimer();
        restoreTicker();
        restoreMenu();
        startGame();
    }

    public final void loadData() {
        PokerApp.setSoftkeys(4, 3);
        saveTicker();
        requestRepaint();
    }

    public final void release() {
        super.release();
        ScreenManager.replace(new MainMenu());
    }

    public final void handleEvent(int type, int param1, int param2) {
        super.handleEvent(type, param1, param2);
        if (type == 220) {
            setTicker(errorMessage);
            removeScreen((Component) null);
            setMenu(true, 4, -1);
        }
    }
}
