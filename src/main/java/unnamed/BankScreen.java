/*
 * Builds and runs the bank screen: a chip balance panel with the player name, an avatar preview,
 * and a menu for choosing a built-in portrait, opening the custom avatar screen, going back, or
 * resetting the bank. initScreen lays out the components and starts a repeating timer whose ticks
 * animate the menu marker. handleKey sends confirm and back keys either to the menu or to a
 * confirmation message box, and onClosed picks the next screen from the exiting flag and the
 * selected entry. confirmReset records in a static flag whether the server or the local chip count
 * is reset; the server path sends an HTTP request whose reply updates the online balance and posts
 * event 219 to hide the loading indicator.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BankScreen extends BaseScreen implements GameText, GameConstants {

   public ItemList menu;
   public TextArea avatarHint;
   public Component avatarBox;
   public Component headerLabel;
   public Component bodyBox;
   public Component titleBox;
   public TextLabel[] bankRows;
   public TextLabel nameLabel;
   public Component infoBox;
   public Scheduler refreshTimer;
   /**
    * Spacing of the small font, saved before the avatar hint sets it to 0 and written back in
    * onClosed; the font object is game.fonts[0], which the name, bank rows and PIN labels also
    * use, so they all draw with zero spacing while this screen is open.
    */
   public int savedLineSpacing;
   /**
    * Previewed avatar: 0 to 5 are built-in sprites 43 to 48, and 6 stands for the custom avatar,
    * which the profile stores as 50.
    */
   public byte avatarIndex;
   /**
    * True only when a loaded profile photo exists in slot 1; when false, the custom entry shows
    * placeholder sprite 49 and the PIN instructions instead.
    */
   public boolean hasCustomAvatar;
   public ListItem avatarMenuItem;
   public TextLabel pinLabel;
   public TextLabel urlLabel;
   /**
    * Static, so every BankScreen shares it; confirmReset sets it and the confirm key in the
    * message box reads it.
    */
   private static boolean resetOnline;

   public final void initScreen() {
      super.initScreen();
      this.style.bgColor = -16376304;
      this.style.transparent = false;
      this.headerLabel = new Component(this);
      this.headerLabel.icon = this.game.headerImage;
      this.headerLabel.setBounds(0, 0, 128, 10);
      this.headerLabel.style.transparent = false;
      this.titleBox = new Component(this);
      this.titleBox.icon = this.game.background;
      this.titleBox.setBounds(0, 50, 128, 8);
      this.titleBox.style.transparent = false;
      this.bodyBox = new Component(this);
      this.bodyBox.setBounds(0, 10, 128, 40);
      this.bodyBox.style.bgColor = -11989753;
      this.bodyBox.style.transparent = false;
      this.bodyBox.align = 1;
      // The menu leaves room for the marker plus 4 pixels on each side and is centred; with a
      // 6-pixel marker the width is 108 at x (128 - 108) >> 1 = 10, since the shift binds looser
      // than the minus.
      int menuWidth = 128 - (this.game.markerImage.getWidth() + 4) * 2;
      int menuX = 128 - menuWidth >> 1;
      this.menu = new ItemList(this);
      this.menu.wrap = false;
      this.menu.setBounds(menuX, 58, menuWidth, 51);
      this.menu.style.font = this.game.fonts[1];
      this.menu.style.fgColor = -1;
      this.menu.style.transparent = false;
      this.menu.lineSpacing = 1;
      this.menu.style.selectedFgColor = -1;
      this.menu.style.selectedBgColor = -16711817;
      this.menu.style.flags = 65536;
      this.menu.icon = this.game.background;
      // The first entry gets seven values in all, one per avatar choice, so its index runs 0 to 6.
      this.avatarMenuItem = this.menu.addItem("Character", 0);

      for(int i = 1; i < 7; ++i) {
         this.avatarMenuItem.add("Character");
      }
      // the entries handled by handleKey (3, 4) and release (1, 2)
      this.menu.addItem("Custom Avatar", 1);
      this.menu.addItem("Main Menu", 2);
      this.menu.addItem("Reset Online", 3);
      this.menu.addItem("Reset Bank", 4);

      this.infoBox = new Component(this);
      this.infoBox.setBounds(0, 10, 78, 40);
      this.infoBox.style.fgColor = -15839;
      this.infoBox.style.bgColor = -15448535;
      this.infoBox.style.transparent = false;
      this.infoBox.align = 2;
      this.nameLabel = new TextLabel(this);
      this.nameLabel.style.fgColor = -1;
      this.nameLabel.style.transparent = true;
      this.nameLabel.style.font = this.game.fonts[0];
      this.nameLabel.setBounds(0, 0, 78, 10);
      this.nameLabel.style.flags = 16974080;
      this.nameLabel.setText(" " + this.game.profile.name);
      // rows alternate between two colour and alignment styles
      boolean alternate = false;
      this.bankRows = new TextLabel[4];

      for(int row = 0; row < this.bankRows.length; ++row) {
         this.bankRows[row] = new TextLabel(this);
         this.bankRows[row].style.font = this.game.fonts[0];
         this.bankRows[row].style.fgColor = alternate?-475872:-1;
         this.bankRows[row].style.transparent = true;
         this.bankRows[row].style.flags = 256 | (alternate?524288:262144);
         this.bankRows[row].setBounds(10, LayoutTables.rowY[row], 58, 8);
         alternate = !alternate;
      }

      // Only rows 0 and 1 get text; row 1 is the balance that updateBankRow rewrites after a
      // reset.
      this.bankRows[0].setText("Bank");
      this.bankRows[1].setText("$" + PokerApp.formatAmount(this.game.profile.chips));
      this.avatarBox = new Component(this);
      this.avatarBox.setBounds(78, 0, 50, 50);
      this.avatarIndex = this.game.profile.avatar;
      // Profile value 50 (custom) maps to menu index 6, while 0 to 5 are used as they are, so
      // profile 3 selects the fourth value and sprite 46.
      if(this.avatarIndex >= 50) {
         this.avatarIndex = 6;
      }

      if(this.avatarIndex < 50) {
         this.menu.getItem(0).index = this.avatarIndex;
      } else {
         this.menu.getItem(0).index = 7;
      }

      // Only with a loaded photo does the screen choose between photo slot 1 and placeholder
      // sprite 49; otherwise hasCustomAvatar stays false and ownAvatar is left unchanged.
      if(this.game.profile.photoLoaded) {
         if(this.game.hasPhoto(1)) {
            this.hasCustomAvatar = true;
            this.game.ownAvatar.setImage(this.game.photos[1]);
         } else {
            this.hasCustomAvatar = false;
            this.game.ownAvatar = this.game.loadSprite(49);
         }
      }

      this.avatarHint = new TextArea(this);
      this.avatarHint.setBounds(85, 0, 50, 80);
      this.avatarHint.style.transparent = true;
      this.avatarHint.style.font = this.game.fonts[0];
      this.avatarHint.style.fgColor = -15839;
      this.avatarHint.style.selectedFgColor = this.avatarHint.style.fgColor;
      this.avatarHint.style.selectedBgColor = this.avatarHint.style.bgColor;
      this.avatarHint.style.flags = 16843008;
      this.avatarHint.setText("Create a custom avatar");
      this.avatarHint.padding = 0;
      this.avatarHint.scrollBarWidth = 0;
      // Saved before zeroing because the font object is shared; onClosed restores it.
      this.savedLineSpacing = this.avatarHint.style.font.lineSpacing;
      this.avatarHint.style.font.lineSpacing = 0;
      this.avatarHint.visible = false;
      this.pinLabel = new TextLabel(this);
      this.pinLabel.setBounds(0, 125, 128, 8);
      this.pinLabel.style.transparent = true;
      this.pinLabel.style.font = this.game.fonts[0];
      this.pinLabel.style.fgColor = -1;
      this.pinLabel.style.flags = 65536;
      String pinText = "Use PIN " + this.game.profile.pin;
      pinText = pinText + " at:";
      this.pinLabel.setText(pinText);
      this.urlLabel = new TextLabel(this);
      this.urlLabel.setBounds(0, 133, 128, 8);
      this.urlLabel.style.transparent = true;
      this.urlLabel.style.font = this.game.fonts[0];
      this.urlLabel.style.fgColor = -15839;
      this.urlLabel.style.flags = 65536;
      this.urlLabel.setText("www.avatarhub.example");
      // Must run after the hint, PIN and address labels exist, because showAvatar sets their
      // visibility.
      this.showAvatar(this.avatarIndex);
      this.setMessageBoxVisible(false);
      this.addMessageBox();
      // Centres the loading indicator in the 128 by 149 layout area.
      int viewWidth = this.game.loadingBar.icon.frameWidth;
      int viewHeight = this.game.loadingBar.icon.frameHeight;
      this.game.loadingBar.setBounds((128 - viewWidth) / 2, (149 - viewHeight) / 2, viewWidth, viewHeight);
      this.createPanels();
      // Timer id 5000 repeats with period 300 and drives the marker animation in onTimer; onClosed
      // cancels it.
      this.refreshTimer = Scheduler.getInstance(5000);
      this.refreshTimer.schedule(300L, true);
      this.setFocus(this.menu);
      // After the opening transition starts here, handleKey ignores keys until the state becomes
      // 4.
      this.state = 3;
      this.stepTransition(false);
      this.startOpeningFully();
   }

   public final void paint(Graphics graphics) {
      super.paint(graphics);
   }

   public final void handleKey(int keys) {
      super.handleKey(keys);
      // Base handling runs first; this method then acts only in state 4.
      if(this.state == 4) {
         if(this.messageBoxVisible) {
            switch(keys) {
            case 8388608:
            case 67108864:
               // exiting is true here only after event 220, so confirm just dismisses the error
               // box and does no reset.
               if(this.exiting) {
                  this.exiting = false;
                  this.setFocus(this.menu);
                  this.setMessageBoxVisible(false);
               } else {
                  if(resetOnline) {
                     this.sendBankReset();
                  } else {
                     // A local reset sets the offline balance to the first entry fee, 1000 chips.
                     this.game.profile.chips = ENTRY_FEES[0];
                  }

                  // Saved after either kind of reset, and the balance row is rebuilt from
                  // profile.chips.
                  this.game.saveProfile();
                  this.updateBankRow();
                  this.setFocus(this.menu);
                  this.setMessageBoxVisible(false);
               }
               break;
            // Back keys dismiss the box without resetting.
            case 16777216:
            case 33554432:
               this.setFocus(this.menu);
               this.setMessageBoxVisible(false);
            }

         } else {
            switch(keys) {
            case 8388608:
            case 67108864:
               switch(this.menu.selectedIndex) {
               case 3:
                  this.confirmReset(true);
                  break;
               case 4:
                  this.confirmReset(false);
                  break;
               // Entries 0, 1 and 2 close with exiting false so that onClosed dispatches on the
               // selected entry.
               default:
                  this.exiting = false;
                  this.removeSoftkeys();
                  this.removeMessageBox();
                  this.startClosing();
                  return;
               }
               break;
            case 16777216:
            case 33554432:
               // Back closes with exiting true, and onClosed then goes straight to LobbyScreen.
               this.exiting = true;
               this.removeSoftkeys();
               this.removeMessageBox();
               this.startClosing();
               break;
            // These two keys redraw the preview from the first entry's current index, and only
            // while that entry is selected.
            case 134217728:
               if(this.menu.selectedIndex == 0) {
                  this.showAvatar(this.menu.getItem(0).index);
               }
               break;
            case 268435456:
               if(this.menu.selectedIndex == 0) {
                  this.showAvatar(this.menu.getItem(0).index);
               }
            }

         }
      }
   }

   /**
    * Indexes 0 to 5 load sprites 43 to 48; any other value shows the player's own avatar, or
    * sprite 49 with the hint, PIN and address labels when there is no custom photo. Example: 2
    * loads sprite 45 and hides all three labels.
    */
   private void showAvatar(int avatar) {
      this.avatarIndex = (byte) avatar;
      this.avatarHint.visible = false;
      this.pinLabel.visible = false;
      this.urlLabel.visible = false;
      if(avatar >= 0 && avatar < 6) {
         this.avatarBox.icon = null;
         this.avatarBox.icon = this.game.loadSprite(43 + avatar);
      } else {
         this.avatarBox.icon = null;
         this.avatarBox.icon = this.game.ownAvatar;
         if(!this.hasCustomAvatar) {
            this.avatarBox.icon = this.game.loadSprite(49);
            this.avatarHint.visible = true;
            this.pinLabel.visible = true;
            this.urlLabel.visible = true;
         }
      }

      this.requestRepaint();
   }

   public final void onOpened() {
      PokerApp.setSoftkeys(4, 3);
      this.addSoftkeys();
      this.requestRepaint();
   }

   public final void onClosed() {
      // Restores the shared font spacing and stops the marker timer before the next screen is
      // created.
      this.avatarHint.style.font.lineSpacing = this.savedLineSpacing;
      this.refreshTimer.cancel();
      super.onClosed();
      if(this.exiting) {
         // Either value of fromLobby leads to LobbyScreen.
         if(this.game.fromLobby) {
            ScreenManager.replace(new LobbyScreen());
         } else {
            ScreenManager.replace(new LobbyScreen());
         }

      } else {
         switch(this.menu.selectedIndex) {
         case 0:
            // Built-in choices 0 to 5 are kept as they are, and the custom choice 6 is stored as
            // 50, the value initScreen maps back to 6.
            if(this.avatarIndex >= 0 && this.avatarIndex < 6) {
               this.game.profile.avatar = this.avatarIndex;
            } else {
               this.game.profile.avatar = 50;
            }

            this.game.saveProfile();
            ScreenManager.replace(new LobbyScreen());
            break;
         case 1:
            ScreenManager.replace(new AvatarScreen());
            break;
         case 2:
            ScreenManager.replace(new LobbyScreen());
         }

      }
   }

   /**
    * Shows profile.chips, so it reflects the local reset value.
    */
   private void updateBankRow() {
      this.bankRows[1].setText("$" + PokerApp.formatAmount(this.game.profile.chips));
      this.requestRepaint();
   }

   private void confirmReset(boolean online) {
      resetOnline = online;
      this.showMessage("Are you sure you want to reset your bank?");
      // Focus is cleared so the menu ignores keys while the question is shown; handleKey's
      // message-box branch then reads resetOnline.
      this.setFocus((Component) null);
      this.setMessageBox(true, 4, 2);
   }

   public final void onTimer(int id) {
      // Id 5001 advances the opening or closing transition.
      if(id == 5001) {
         this.stepTransition(true);
      }

      if(id == 5000) {
         // cycles through four animation frames
         this.menu.markerFrame = this.menu.markerFrame + 1 & 3;
         this.requestRepaint();
      }

   }

   private void sendBankReset() {
      // Requests the server's reset_bank path with the session id; this screen is the listener, so
      // onResponse gets the reply, and the loading indicator stays until event 219 or 220.
      String url = PokerApp.serverUrl;
      url = url + "reset_bank/";
      url = url + "?sessionid=";
      url = url + PokerApp.sessionId;
      HttpClient.getInstance().send(url, this);
      this.showLoading();
   }

   public final void handleEvent(int id, int arg1, int arg2) {
      super.handleEvent(id, arg1, arg2);
      switch(id) {
      // Posted by onResponse once the reply has been handled.
      case 219:
         this.hideLoading();
         break;
      // A failed request shows the error in the message box and sets exiting, so the next confirm
      // key only dismisses it.
      case 220:
         this.hideLoading();
         this.addMessageBox();
         this.exiting = true;
         this.showMessage("Communication Error.");
         this.setFocus((Component) null);
         this.setMessageBox(true, 4, -1);
      }

   }

   public final void onResponse(NetRequest request, DataNode response) throws Exception {
      DataNode balanceNode;
      // Child 3 of the reply, when present, becomes the online balance; event 219 is posted
      // whether or not that child exists.
      if((balanceNode = response.findChild(3)) != null) {
         this.game.profile.onlineChips = balanceNode.getIntValue();
      }

      EventLoop.post(219, 0, 0);
   }
}
