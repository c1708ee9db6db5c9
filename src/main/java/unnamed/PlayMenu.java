/*
 * Shows the player's name and balance above a list of game modes, stores the chosen mode as
 * profile.gameType and opens LevelMenu, while going back returns to LobbyScreen. The balance is
 * the online one when logged in and the local chip count otherwise, and the Tournament entry is
 * offered only offline and when it is not locked. A repeating timer animates the menu marker and
 * is cancelled in onClosed.
 */
package unnamed;

public final class PlayMenu extends BaseScreen implements GameText, GameConstants {

   public ItemList menu;
   public Scheduler refreshTimer;
   public TextLabel titleLabel;

   public final void initScreen() {
      super.initScreen();
      this.game.profile.online = !this.game.guestMode && this.game.profile.userId > 0; // logged in with an account: the server's tables; else offline
      String statusText;
      if(this.game.profile.online) {
         statusText = PokerApp.formatAmount(this.game.profile.onlineChips) + " (" + "online" + ")";
      } else {
         statusText = PokerApp.formatAmount(this.game.profile.chips);
      }

      titleLabel = new TextLabel(this);
      titleLabel.style.font = this.game.fonts[0];
      titleLabel.setBounds(0, 49, 128, 10);
      titleLabel.style.fgColor = -256;
      titleLabel.style.flags = 65536;
      titleLabel.style.transparent = true;
      titleLabel.setText(this.game.profile.name + " " + statusText);
      // When name and balance together are wider than 128 pixels, the name is shortened and the
      // balance is kept after it.
      if(!titleLabel.fitsWithin(128)) {
         titleLabel.setTruncatedText(this.game.profile.name, 128, " " + statusText, true);
      }

      this.menu = new ItemList(this);
      this.menu.wrap = false;
      this.menu.setBounds(16, 69, 96, 42);
      this.menu.style.font = this.game.fonts[1];
      this.menu.style.fgColor = -1;
      this.menu.style.transparent = true;
      this.menu.lineSpacing = 1;
      this.menu.style.selectedFgColor = -1;
      this.menu.style.selectedBgColor = -16711817;
      this.menu.style.flags = 65536;
      this.menu.addItem("Table Play");
      this.menu.addItem("Head-To-Head");
      // Tournament is the third entry, so selectedIndex 2 exists only when it was added.
      if(!this.game.profile.online && !this.game.tournamentLocked) {
         this.menu.addItem("Tournament");
      }

      this.createPanels();
      this.refreshTimer = Scheduler.getInstance(5000);
      this.refreshTimer.schedule(300L, true);
      this.setFocus(this.menu);
      // Without the animation the screen enters state 0 at once and calls onOpened itself, which
      // is the state handleKey needs before it handles keys.
      if(this.game.animatePlayMenu) {
         this.state = 3;
         this.stepTransition(false);
         this.startOpening();
      } else {
         this.state = 0;
         this.stepTransition(false);
         this.onOpened();
      }

   }

   public final void handleKey(int keys) {
      super.handleKey(keys);
      if(this.state == 0) {
         switch(keys) {
         case 8388608:
         case 67108864:
            this.exiting = false;
            this.removeSoftkeys();
            // Confirm calls onClosed directly and skips the closing transition that the back key
            // starts.
            this.onClosed();
            break;
         case 16777216:
         case 33554432:
            this.exiting = true;
            this.removeSoftkeys();
            this.startClosing();
            break;
         }

      }
   }

   public final void onOpened() {
      PokerApp.setSoftkeys(4, 3);
      this.addSoftkeys();
      this.requestRepaint();
   }

   public final void onClosed() {
      this.refreshTimer.cancel();
      super.onClosed();
      if(this.exiting) {
         ScreenManager.replace(new LobbyScreen());
      } else {
         // The list position is the mode: 0 table play, 1 head-to-head, 2 tournament.
         this.game.profile.gameType = (byte)this.menu.selectedIndex;
         ScreenManager.replace(new LevelMenu());
      }

   }

   public final void onTimer(int id) {
      if(id == 5001) {
         this.stepTransition(true);
      }

      if(id == 5000) {
         // cycles through four animation frames
         this.menu.markerFrame = this.menu.markerFrame + 1 & 3;
         this.requestRepaint();
      }

   }
}
