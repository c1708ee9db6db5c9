/*
 * Lets the player key in a 10-digit phone number, sends it to the server's recommend address on
 * confirm, and reports the outcome in a message box. initScreen lays out a title, a prompt and a
 * white box behind the input field, then starts the opening slide; handleKey ignores keys until
 * state is back to 0. The sent flag links the confirm key to the key that dismisses the message:
 * once it is set, dismissing leaves the screen, otherwise focus returns to the field. Leaving
 * starts the closing slide, and onClosed then replaces this screen with ExtrasMenu.
 */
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
    /**
     * Cleared in initScreen and set only after a 10-digit number is sent, so an error message or a
     * length complaint still lets the player retry.
     */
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
        // Caps the input at ten characters; confirming still requires exactly ten.
        phoneField.maxLength = 10;
        phoneField.keyMode = 2;
        phoneField.setText("");

        createPanels();
        setMessageBoxVisible(false);
        addMessageBox();
        sent = false;
        setFocus(phoneField);

        state = 3;
        stepTransition(false);
        startOpening();
    }

    public final void handleKey(int keys) {
        super.handleKey(keys);
        if (state != 0) {
            return;
        }

        // While the message is up, only these three keys dismiss it and all other keys are
        // swallowed, so nothing reaches the field.
        if (messageBoxVisible) {
            switch (keys) {
            case 8388608:
            case 33554432:
            case 67108864:
                setMessageBoxVisible(false);
                if (sent) {
                    leave();
                    return;
                }
                setFocus(phoneField);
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
                showMessage("The phone number must be 10 digits.");
            } else {
                sent = true;
                // sent is set before the request goes out, and Thank You is shown at once without
                // waiting for a reply.
                HttpClient.getInstance().send(PokerApp.serverUrl + "recommend/?sessionid=" + PokerApp.sessionId + "&phone=" + phoneField.text, this);
                showMessage("Thank You");
            }
            // Focus is taken from the field while the message shows; the dismiss branch above
            // gives it back unless sent is set.
            setFocus((Component) null);
            setMessageBox(true, 4, -1);
            break;

        case 16777216:
        case 33554432:
            // These keys leave only when lengthBeforeDelete is 0; otherwise the screen stays.
            if (phoneField.lengthBeforeDelete == 0) {
                leave();
            }
            break;

        default:
            break;
        }
    }

    private void leave() {
        // The field's timer is cancelled before the closing slide starts.
        phoneField.cancelTimer();
        removeSoftkeys();
        removeMessageBox();
        startClosing();
    }

    public final void onOpened() {
        PokerApp.setSoftkeys(4, 3);
        addSoftkeys();
        requestRepaint();
    }

    public final void onClosed() {
        super.onClosed();
        ScreenManager.replace(new ExtrasMenu());
    }

    public final void handleEvent(int type, int param1, int param2) {
        super.handleEvent(type, param1, param2);
        // Event 220 reuses the same message box with errorMessage; sent is left as it was, so
        // after a send, dismissing this message still leaves.
        if (type == 220) {
            showMessage(errorMessage);
            setFocus((Component) null);
            setMessageBox(true, 4, -1);
        }
    }
}
