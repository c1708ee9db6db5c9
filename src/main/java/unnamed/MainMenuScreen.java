package unnamed;

public final class MainMenuScreen extends BaseScreen implements ActionListener, GameConstants {

   public ItemList menu;
   public Scheduler timer4;
   public TextLabel titleLabel;

   public final void initScreen() {
      super.initScreen();
      String statusText;
      if(this.app.player.profile.guest) {
         int rank = this.app.player.rank;
         statusText = RecordSerializer.avatarData(rank) + " (" + "online" + ")";
      } else {
         int status = this.app.player.status;
         statusText = RecordSerializer.avatarData(status);
      }

      titleLabel = new TextLabel(this);
      titleLabel.style.font = this.app.fonts[0];
      titleLabel.setBoundsXYWH(0, 49, 128, 10);
      titleLabel.style.background = -256;
      titleLabel.style.flags = 65536;
      titleLabel.style.transparent = true;
      titleLabel.setText(this.app.player.profile.displayName + " " + statusText);
      if(titleLabel.fitsWithin(128)) {
         titleLabel.setTruncatedText(this.app.player.profile.displayName, 128, " " + statusText, true);
      }

      this.menu = new ItemList(this);
      this.menu.wrapAround = false;
      this.menu.setBoundsXYWH(16, 69, 96, 42);
      this.menu.style.font = this.app.fonts[1];
      this.menu.style.background = -1;
      this.menu.style.transparent = true;
      this.menu.spacing = 1;
      this.menu.style.highlightTextColor = -1;
      this.menu.style.highlightColor = -16711817;
      this.menu.style.flags = 65536;
      this.menu.addItem("Table Play");
      this.menu.addItem("Head-To-Head");
      if(!this.app.player.profile.guest && !this.app.tournamentLocked) {
         this.menu.addItem("Tournament");
      }

      this.createPanels();
      this.timer4 = Scheduler.getInstance(5000);
      this.timer4.schedule(300L, true);
      this.removeScreen(this.menu);
      if(this.app.resumeState) {
         this.state = 3;
         this.stepTransition(false);
         this.startReturn();
      } else {
         this.state = 0;
         this.stepTransition(false);
         this.loadData();
      }

   }

   public final void onKey(int keys) {
      super.onKey(keys);
      if(this.state == 0) {
         switch(keys) {
         case 8388608:
         case 67108864:
            this.exiting = false;
            this.restoreTicker();
            this.release();
            break;
         case 16777216:
         case 33554432:
            this.exiting = true;
            this.restoreTicker();
            this.startGame();
            break;
         }

      }
   }

   public final void loadData() {
      RecordSerializer.setSoftKeys(4, 3);
      this.saveTicker();
      this.requestRepaint();
   }

   public final void release() {
      this.timer4.cancel();
      super.release();
      if(this.exiting) {
         Navigator.go(new LobbyScreen());
      } else {
         this.app.player.profile.slot = (byte)this.menu.selectedIndex;
         Navigator.go(new TournamentMenu());
      }

   }

   public final void onTimer(int id) {
      if(id == 5001) {
         this.stepTransition(true);
      }

      if(id == 5000) {
         // cycles through four animation frames
         this.menu.selectedIndex2 = this.menu.selectedIndex2 + 1 & 3;
         this.requestRepaint();
      }

   }
}
