package unnamed;

/**
 * Tournament size selection screen.
 * Shows the available tournament sizes in an ItemList.
 *
 * The selected index is stored in game.profile.tourneySize.
 * If a saved tournament exists, shows a confirmation prompt first.
 *
 * Title bar: player name followed by the slot amount (online) or the chips (offline).
 */
public final class TournamentScreen extends BaseScreen implements GameText, GameConstants {

  /** Tournament size list. */
  public ItemList list;
  /** Animation timer for the selection markers. */
  public Scheduler refreshTimer;
  /** Player name + chips/slots display. */
  public TextLabel titleLabel;
  /** "Tournament Size" header. */
  public TextLabel sizeLabel;
  /** Whether a confirmation prompt is showing for a new tournament. */
  public boolean confirmPending;

  /**
   * Initialize the tournament select screen.
   * Builds: title bar, list of tournament sizes, menu.
   */
  public final void initScreen() {
    super.initScreen();
    this.confirmPending = false;
    String status;
    if (this.game.profile.online) {
      status = new StringBuffer().append(PokerApp.formatAmount(this.game.profile.onlineChips))
          .append(" (").append("online").append(")").toString();
    } else {
      status = PokerApp.formatAmount(this.game.profile.chips);
    }
    this.titleLabel = new TextLabel(this);
    this.titleLabel.style.font = this.game.fonts[0];
    // The layout assumes a 128-pixel-wide screen. The title, header and list are stacked at y 49,
    // 59 and 69.
    this.titleLabel.setBounds(0, 49, 128, 10);
    this.titleLabel.style.flags = 65536;
    this.titleLabel.style.fgColor = -256;
    this.titleLabel.style.transparent = true;
    this.titleLabel.setText(new StringBuffer().append(this.game.profile.name).append(" ").append(status).toString());
    // When the full line is too wide, the name is shortened so the amount suffix stays visible.
    if (!this.titleLabel.fitsWithin(128)) {
      this.titleLabel.setTruncatedText(this.game.profile.name, 128, new StringBuffer().append(" ").append(status).toString(),
          true);
    }
    this.sizeLabel = new TextLabel(this);
    this.sizeLabel.style.font = this.game.fonts[0];
    this.sizeLabel.setBounds(0, 59, 128, 10);
    this.sizeLabel.style.flags = 65536;
    this.sizeLabel.style.fgColor = -1;
    this.sizeLabel.style.transparent = true;
    this.sizeLabel.setText("Tournament Size");
    this.list = new ItemList(this);
    this.list.wrap = false;
    this.list.setBounds(16, 69, 96, 42);
    this.list.style.font = this.game.fonts[1];
    this.list.style.fgColor = -1;
    this.list.style.transparent = true;
    this.list.lineSpacing = 1;
    this.list.style.selectedFgColor = -1;
    this.list.style.selectedBgColor = -16711817;
    this.list.style.disabledFgColor = -8355712;
    this.list.style.flags = 65536;
    // Five entries. The list index is what onClosed stores in tourneySize, so TOURNEY_SIZES must
    // hold at least five sizes in display order.
    for (byte i = 0; i < 5; i++) {
      String amount = new StringBuffer().append("").append(TOURNEY_SIZES[i]).toString();
      String label = new StringBuffer().append(amount).append(" players").toString();
      this.list.addItem(label);
    }
    this.createPanels();
    this.refreshTimer = Scheduler.getInstance(5000);
    // Timer 5000 repeats every 300 ms, and onTimer uses it to advance the list markers.
    this.refreshTimer.schedule(300L, true);
    this.setMessageBoxVisible(false);
    this.addMessageBox();
    this.setFocus(this.list);
    this.state = 0;
    this.stepTransition(false);
    this.onOpened();
  }

  /**
   * Handle key input.
   * When the confirmation menu is visible: confirm starts a new tournament, back closes the menu.
   * Otherwise: confirm starts (asking first if a saved tournament exists), back leaves the screen.
   */
  public final void handleKey(int key) {
    super.handleKey(key);
    // While a transition state is active, only the base class handles keys.
    if (this.state != 0) {
      return;
    }
    if (this.messageBoxVisible) {
      switch (key) {
        // Two key codes act as confirm, and 16777216 / 33554432 act as back. The confirm-path code
        // matches the direct confirm below.
        case 8388608:
        case 67108864:
          this.setFocus(this.list);
          this.setMessageBoxVisible(false);
          PokerApp.setSoftkeys(4, 3);
          if (this.confirmPending) {
            this.confirmPending = false;
            // The saved tournament is treated as gone before the new one starts closing this
            // screen.
            this.game.hasSavedTourney = false;
            this.removeSoftkeys();
            this.startClosing();
            return;
          }
          return;
        case 16777216:
        case 33554432:
          this.setFocus(this.list);
          this.setMessageBoxVisible(false);
          PokerApp.setSoftkeys(4, 3);
          if (this.confirmPending) {
            this.confirmPending = false;
            return;
          }
          return;
        default:
          return;
      }
    } else {
      switch (key) {
        case 8388608:
        case 67108864:
          // The prompt appears only when a saved tournament exists. A confirm then goes through
          // the branch above.
          if (this.game.hasSavedTourney) {
            this.confirmPending = true;
            this.showMessage("Starting a new tournament will overwrite the current saved tournament. Continue?");
            this.setFocus(null);
            this.setMessageBox(true, 0, 1);
            return;
          }
          this.exiting = false;
          this.removeSoftkeys();
          this.startClosing();
          return;
        case 16777216:
        case 33554432:
          // Back skips the closing transition and calls onClosed directly.
          this.exiting = true;
          this.removeSoftkeys();
          this.onClosed();
          return;
        default:
          return;
      }
    }
  }

  /**
   * Navigate, save the ticker and repaint.
   */
  public final void onOpened() {
    PokerApp.setSoftkeys(4, 3);
    this.addSoftkeys();
    this.requestRepaint();
  }

  /**
   * Handle release. Save selected index to player data,
   * then go back or pay the entry fee and reset the tournament.
   */
  public final void onClosed() {
    // The marker timer is cancelled first so it stops ticking after the screen leaves.
    this.refreshTimer.cancel();
    this.showLoading();
    super.onClosed();
    // The selection is saved even when backing out, so returning to this screen shows it.
    this.game.profile.tourneySize = (byte) this.list.selectedIndex;
    if (this.exiting) {
      ScreenManager.replace(new LevelMenu());
      return;
    }
    // The fee is looked up by the profile level and deducted before the new tournament is created.
    this.game.profile.chips -= ENTRY_FEES[this.game.profile.level];
    this.game.startNewTournament();
  }

  /**
   * Timer: 5001 -> step transition, 5000 -> advance the list marker animation.
   */
  public final void onTimer(int timerId) {
    // 5001 advances the screen transition. 5000 animates the list markers.
    if (timerId == 5001) {
      this.stepTransition(true);
    }
    if (timerId == 5000) {
      // Parsed as (markerFrame + 1) & 3, so the cycle is 0, 1, 2, 3, 0. This keeps ItemList inside
      // frames 1-4 and 6-9.
      this.list.markerFrame = this.list.markerFrame + 1 & 3;
      this.requestRepaint();
    }
  }
}
