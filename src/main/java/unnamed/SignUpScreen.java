/*
 * Collects a username and, when PokerApp.phoneRequired is set, a phone number, then sends a
 * create_user request through HttpClient with this screen passed as the receiver. Key presses move
 * between the username stage (0) and the phone stage (1), validate each field and show errors in
 * the message box, and input is locked while a request is pending. onResponse copies the returned
 * profile fields into game.profile and posts event 219, whose handler closes the screen as signed
 * in; event 220 shows errorMessage instead. On close, a successful sign-up leads to the bank
 * screen and an abandoned one back to the sound prompt.
 */
package unnamed;

public final class SignUpScreen extends BaseScreen implements GameText, GameConstants {

    public TextLabel titleLabel;
    public TextLabel promptLabel;
    public Component inputBox;
    public TextInput inputField;
    /**
     * Set true only by onSignUpSuccess; onClosed reads it to pick the next screen.
     */
    public boolean signedIn;
    public String username;
    public String phone;
    /**
     * Set while a request is in flight; handleKey drops every key until event 219 or 220 clears
     * it.
     */
    public boolean inputLocked;
    /**
     * 0 for the username field and 1 for the phone field; refreshInputField configures the input
     * for the current value.
     */
    public byte stage;

    public final void initScreen() {
        super.initScreen();
        stage = 0;

        titleLabel = new TextLabel(this);
        titleLabel.style.font = game.fonts[1];
        titleLabel.setBounds(0, 51, 128, 16);
        titleLabel.style.flags = 0x01010100;
        titleLabel.style.fgColor = 0xffffc221;
        titleLabel.style.transparent = true;
        titleLabel.setText("SIGN-UP");

        promptLabel = new TextLabel(this);
        promptLabel.style.font = game.fonts[1];
        promptLabel.setBounds(0, 64, 128, 14);
        promptLabel.style.flags = 0x00010000;
        promptLabel.style.fgColor = 0xffffff00;
        promptLabel.style.transparent = true;

        inputBox = new Component(this);
        inputBox.style.font = game.fonts[1];
        inputBox.setBounds(0, 82, 128, 18);
        inputBox.style.fgColor = 0xff000000;
        inputBox.style.bgColor = -1;
        inputBox.style.transparent = false; // filled: the white box the black name is typed into
        inputBox.align = 2;

        inputField = new TextInput(this);
        inputField.style.font = game.fonts[1];
        inputField.setBounds(1, 84, 126, 14);
        inputField.style.fgColor = 0xff000000;
        inputField.style.selectedFgColor = 0xffff0000;
        inputField.style.transparent = true;
        inputField.popupEnabled = true;

        createPanels();
        setMessageBoxVisible(false);
        addMessageBox();

        username = "";
        phone = "";
        refreshInputField();

        state = 3;
        stepTransition(false);
        startOpening();
    }

    /**
     * Reloads the field from the saved username or phone, so going back keeps what was typed. The
     * username allows 14 characters in key mode 1 and the phone 10 in key mode 2, and any other
     * stage removes focus.
     */
    private void refreshInputField() {
        if (stage == 0) {
            promptLabel.setText("Username (5-14 char.)");
            inputField.setText(username);
            inputField.maxLength = 14;
            inputField.keyMode = 1;
            setFocus(inputField);
            return;
        }

        if (stage == 1) {
            promptLabel.setText("Phone Number (10 digits)");
            inputField.setText(phone);
            inputField.maxLength = 10;
            inputField.keyMode = 2;
            setFocus(inputField);
            return;
        }

        setFocus((Component) null);
    }

    public final void handleKey(int keys) {
        if (inputLocked) {
            return;
        }

        super.handleKey(keys);
        if (state != 0) {
            return;
        }

        // While an error is shown, keys 8388608, 33554432 and 67108864 dismiss it and restart at
        // the username stage, and 16777216 is swallowed.
        if (messageBoxVisible) {
            switch (keys) {
            case 8388608:
            case 33554432:
            case 67108864:
                stage = 0;
                refreshInputField();
                setFocus(inputField);
                setMessageBoxVisible(false);
                return;

            case 16777216:
                return;

            default:
                break;
            }
        }

        int inputLength;

        switch (keys) {
        case 8388608:
        case 67108864:
            // The username is saved before it is checked, so it is restored if the user returns to
            // this stage. With phoneRequired the phone stage follows; otherwise the request goes
            // out now.
            if (stage == 0) {
                username = inputField.text;
                if ((inputLength = inputField.length()) < 5 || inputLength > 14) {
                    errorMessage = "";
                    showMessage("The username must be 5-14 characters.");
                    setFocus((Component) null);
                    setMessageBox(true, 4, -1);
                    return;
                }

                if (PokerApp.phoneRequired) {
                    stage = 1;
                    refreshInputField();
                    return;
                }

                submitSignUp();
            }

            // submitSignUp leaves stage at 0, so this block runs only for keys pressed at the
            // phone stage.
            if (stage == 1) {
                inputLength = inputField.length();
                phone = inputField.text;

                if (inputLength != 10) {
                    errorMessage = "";
                    showMessage("The phone number must be 10 digits.");
                    setFocus((Component) null);
                    setMessageBox(true, 4, -1);
                    return;
                }

                submitSignUp();
            }
            break;

        case 16777216:
        case 33554432:
            // Going back acts only when the field was already empty before the key. The phone
            // stage returns to the username stage, and the username stage abandons sign-up and
            // closes without signing in.
            if (inputField.lengthBeforeDelete == 0) {
                if (stage == 1) {
                    stage = 0;
                    refreshInputField();
                    return;
                }

                onSignUpFailure();
            }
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

    /**
     * On success it clears PokerApp.showBankOnReturn and opens BankScreen; otherwise it resets
     * startupStage to 0 and opens SoundPromptScreen.
     */
    public final void onClosed() {
        super.onClosed();

        if (signedIn) {
            PokerApp.showBankOnReturn = false;
            ScreenManager.replace(new BankScreen());
            return;
        }

        PokerApp.startupStage = 0;
        ScreenManager.replace(new SoundPromptScreen());
    }

    /**
     * The phone parameter is appended only when phoneRequired is set, matching whether the phone
     * stage was shown. Both the screen and the field are locked before sending, so no keys are
     * handled until event 219 or 220 arrives.
     */
    private void submitSignUp() {
        String request = (new StringBuffer())
            .append(PokerApp.serverUrl)
            .append("create_user/")
            .append("?sessionid=")
            .append(PokerApp.sessionId)
            .append("&username=")
            .append(username)
            .toString();

        if (PokerApp.phoneRequired) {
            request = (new StringBuffer()).append(request).append("&phone=").append(phone).toString();
        }

        inputLocked = true;
        inputField.inputLocked = true;
        showLoading();
        HttpClient.getInstance().send(request, this);
    }

    private void onSignUpSuccess() {
        inputField.cancelTimer();
        signedIn = true;
        game.resetSession();
        removeSoftkeys();
        removeMessageBox();
        startClosing();
    }

    /**
     * Used when sign-up is abandoned from the username stage; closing with signedIn false sends
     * onClosed to the sound prompt.
     */
    private void onSignUpFailure() {
        hideLoading();
        inputField.cancelTimer();
        signedIn = false;
        removeSoftkeys();
        removeMessageBox();
        startClosing();
    }

    public final void handleEvent(int type, int param1, int param2) {
        super.handleEvent(type, param1, param2);
        switch (type) {
        // Unlocks input, then finishes as signed in.
        case 219:
            inputLocked = false;
            inputField.inputLocked = inputLocked;
            hideLoading();
            onSignUpSuccess();
            break;

        // Unlocks input and shows errorMessage in the message box, whose dismiss keys return to
        // the username stage.
        case 220:
            inputLocked = false;
            inputField.inputLocked = inputLocked;
            hideLoading();
            showMessage(errorMessage);
            setFocus((Component) null);
            setMessageBox(true, 4, -1);
            break;

        default:
            break;
        }
    }

    /**
     * Response node 3 gives the user name (a blank if absent), node 7 the email, and node 3 under
     * node 128 the online chip count, which stays unchanged if either node is missing. The result
     * is posted as event 219, so handleEvent does the screen work.
     */
    public final void onResponse(NetRequest request, DataNode response) throws Exception {
        DataNode child;
        game.profile.userName = " ";
        if ((child = response.findChild(3)) != null) {
            game.profile.userName = child.value;
        }

        game.profile.name = PokerApp.normalizeName(game.profile.userName);
        game.profile.email = " ";
        if ((child = response.findChild(7)) != null) {
            game.profile.email = child.value;
        }

        if ((child = response.findChild(128)) != null && (child = child.findChild(3)) != null) {
            game.profile.onlineChips = child.getIntValue();
        }

        EventLoop.post(219, 0, 0);
    }
}
