/*
 * Rating screen that lists ten labels, sends the chosen rating to the server once, and then
 * returns to ExtrasMenu. initScreen places the panels closed and starts the opening slide;
 * onOpened installs the softkeys. A second Scheduler, id 5000, animates the list marker every 300
 * ms. After a rating or an error, focus is cleared and the message box is shown, and the confirm
 * keys then trigger the closing slide whose onClosed swaps screens.
 */
package unnamed;

public final class RatingScreen extends BaseScreen implements GameText, GameConstants {
    public ItemList ratingBar;
    public Scheduler refreshTimer;
    public boolean rated;
    
    public final void initScreen() {
        super.initScreen();
        int listY = game.headerHeight + 2;
        int barHeight = game.contentHeight - 4;
        // The list is inset by the marker width plus 4 on each side. For a marker 8 pixels wide
        // the margin is 12, barWidth 104 and barX 12, the same as the margin.
        int marginWidth = game.markerImage.getWidth() + 4;
        int barWidth = 128 - marginWidth * 2;
        int barX = (128 - barWidth) / 2;
        ratingBar = new ItemList(this);
        ratingBar.wrap = false;
        ratingBar.setBounds(barX, listY, barWidth, barHeight);
        ratingBar.style.font = game.fonts[1];
        ratingBar.style.fgColor = -1;
        ratingBar.style.transparent = true;
        ratingBar.lineSpacing = 1;
        ratingBar.style.selectedFgColor = -1;
        ratingBar.style.selectedBgColor = -16711817;
        ratingBar.style.flags = 65536;
        // The labels are added from ratingLabels[9] down to ratingLabels[0], so list index 0 holds
        // ratingLabels[9].
        for (int i = 9; i >= 0; i--) {
            ratingBar.addItem(ratingLabels[i]);
        }
        createPanels();
        refreshTimer = Scheduler.getInstance(5000);
        refreshTimer.schedule(300L, true);
        setMessageBoxVisible(false);
        addMessageBox();
        rated = false;
        setFocus(ratingBar);
        // State 3 with stepTransition(false) puts the panels at the closed frame without a
        // repaint, so startOpening slides in from there.
        state = 3;
        stepTransition(false);
        startOpening();
    }
    
    public final void handleKey(int key) {
        super.handleKey(key);
        // Keys are ignored until the opening slide reaches state 0. The key values are the masks
        // from GameView.toKeyMask: the two soft keys, key code 0 and FIRE.
        if (state != 0) {
            return;
        }
        // While the message box is up, the confirm keys close the screen. The 16777216 soft key is
        // swallowed, and other keys fall through to the normal handling.
        if (messageBoxVisible) {
            switch (key) {
                case 8388608:
                case 33554432:
                case 67108864:
                    setMessageBoxVisible(false);
                    exiting = true;
                    removeSoftkeys();
                    startClosing();
                    return;
                case 16777216:
                    return;
                default:
                    break;
            }
        }
        switch (key) {
            case 8388608:
            case 67108864:
                // rated stops a second submission. Index 0 sends 10, and index 9 sends 1.
                if (!rated) {
                    // The list holds the labels in reverse order
                    sendRating(10 - ratingBar.selectedIndex);
                    return;
                }
                break;
            case 16777216:
            case 33554432:
                hideLoading();
                exiting = true;
                removeSoftkeys();
                startClosing();
                break;
            default:
                break;
        }
    }
    
    public final void onOpened() {
        PokerApp.setSoftkeys(4, 5);
        addSoftkeys();
        requestRepaint();
    }
    
    public final void onClosed() {
        // The marker timer is stopped before leaving, because the id 5000 schedule was set to
        // repeat.
        refreshTimer.cancel();
        super.onClosed();
        ScreenManager.replace(new ExtrasMenu());
    }
    
    private void sendRating(int rating) {
        String request = PokerApp.serverUrl + "rate_game/" + "?sessionid=" + PokerApp.sessionId + "&rating=" + rating;
        rated = true;
        HttpClient.getInstance().send(request, this);
        showMessage(" Rating Sent\nThank You");
        // Clearing focus and showing the box puts handleKey in its message-box branch, so the next
        // confirm closes the screen.
        setFocus((Component)null);
        setMessageBox(true, 4, -1);
    }
    
    public final void onTimer(int id) {
        if (id == 5001) {
            stepTransition(true);
        }
        if (id == 5000) {
            // The marker frame cycles 0 to 3: from 3, 3 + 1 = 4 and 4 & 3 = 0.
            ratingBar.markerFrame = ratingBar.markerFrame + 1 & 3;
            requestRepaint();
        }
    }
    
    public final void handleEvent(int type, int param1, int param2) {
        super.handleEvent(type, param1, param2);
        switch (type) {
            case 219:
                return;
            // Event 220 is posted by showError, and errorMessage holds its text.
            case 220:
                hideLoading();
                showMessage(errorMessage);
                setFocus((Component)null);
                setMessageBox(true, 4, -1);
                break;
            default:
                return;
        }
    }
    
    public final void onResponse(NetRequest response, DataNode node) throws Exception {
        // A successful reply needs no data. The 219 event it posts is ignored in handleEvent.
        EventLoop.post(219, 0, 0);
    }
}
