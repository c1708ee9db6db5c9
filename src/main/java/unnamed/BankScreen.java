package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BankScreen extends BaseScreen implements ActionListener, GameConstants {

   public ItemList menu;
   public TextArea avatarItem;
   public MenuLayout avatarBox;
   public MenuLayout headerLabel;
   public MenuLayout bodyBox;
   public MenuLayout titleBox;
   public TextLabel[] bankRows;
   public TextLabel nameLabel;
   public MenuLayout infoBox;
   public Scheduler timer5;
   public int savedLimit;
   public byte avatarIndex;
   public boolean hasSavedBank;
   public TextHistory avatarHistory;
   public TextLabel pinLabel;
   public TextLabel urlLabel;
   private static boolean resetConfirmed;

   public final void initScreen() {
      super.initScreen();
      this.style.textColor = -16376304;
      this.style.transparent = false;
      this.headerLabel = new MenuLayout(this);
      this.headerLabel.icon = this.app.headerImage;
      this.headerLabel.setBoundsXYWH(0, 0, 128, 10);
      this.headerLabel.style.transparent = false;
      this.titleBox = new MenuLayout(this);
      this.titleBox.icon = this.app.background;
      this.titleBox.setBoundsXYWH(0, 50, 128, 8);
      this.titleBox.style.transparent = false;
      this.bodyBox = new MenuLayout(this);
      this.bodyBox.setBoundsXYWH(0, 10, 128, 40);
      this.bodyBox.style.textColor = -11989753;
      this.bodyBox.style.transparent = false;
      this.bodyBox.align = 1;
      int menuWidth = 128 - (this.app.avatarImage.getWidth() + 4) * 2;
      int menuX = 128 - menuWidth >> 1;
      this.menu = new ItemList(this);
      this.menu.wrapAround = false;
      this.menu.setBoundsXYWH(menuX, 58, menuWidth, 51);
      this.menu.style.font = this.app.fonts[1];
      this.menu.style.background = -1;
      this.menu.style.transparent = false;
      this.menu.spacing = 1;
      this.menu.style.highlightTextColor = -1;
      this.menu.style.highlightColor = -16711817;
      this.menu.style.flags = 65536;
      this.menu.icon = this.app.background;
      this.avatarHistory = this.menu.addItem("Character", 0);

      for(int i = 1; i < 7; ++i) {
         this.avatarHistory.add("Character");
      }

      this.infoBox = new MenuLayout(this);
      this.infoBox.setBoundsXYWH(0, 10, 78, 40);
      this.infoBox.style.background = -15839;
      this.infoBox.style.textColor = -15448535;
      this.infoBox.style.transparent = false;
      this.infoBox.align = 2;
      this.nameLabel = new TextLabel(this);
      this.nameLabel.style.background = -1;
      this.nameLabel.style.transparent = true;
      this.nameLabel.style.font = this.app.fonts[0];
      this.nameLabel.setBoundsXYWH(0, 0, 78, 10);
      this.nameLabel.style.flags = 16974080;
      this.nameLabel.setText(" " + this.app.player.profile.displayName);
      // rows alternate between two colour and alignment styles
      boolean alternate = false;
      this.bankRows = new TextLabel[4];

      for(int row = 0; row < this.bankRows.length; ++row) {
         this.bankRows[row] = new TextLabel(this);
         this.bankRows[row].style.font = this.app.fonts[0];
         this.bankRows[row].style.background = alternate?-475872:-1;
         this.bankRows[row].style.transparent = true;
         this.bankRows[row].style.flags = 256 | (alternate?524288:262144);
         this.bankRows[row].setBoundsXYWH(10, Strings.rowY[row], 58, 8);
         alternate = !alternate;
      }

      this.bankRows[0].setText("Bank");
      this.bankRows[1].setText(RecordSerializer.avatarData(this.app.player.status));
      this.avatarBox = new MenuLayout(this);
      this.avatarBox.setBoundsXYWH(78, 0, 50, 50);
      this.avatarIndex = this.app.player.avatar;
      if(this.avatarIndex >= 50) {
         this.avatarIndex = 6;
      }

      if(this.avatarIndex < 50) {
         this.menu.getItem(0).selection = this.avatarIndex;
      } else {
         this.menu.getItem(0).selection = 7;
      }

      if(this.app.player.ownsAvatars) {
         if(this.app.hasFeature(1)) {
            this.hasSavedBank = true;
            this.app.opponent.setImage(this.app.avatarNode.image);
         } else {
            this.hasSavedBank = false;
            this.app.opponent = this.app.loadImage(49);
         }
      }

      this.avatarItem = new TextArea(this);
      this.avatarItem.setBoundsXYWH(85, 0, 50, 80);
      this.avatarItem.style.transparent = true;
      this.avatarItem.style.font = this.app.fonts[0];
      this.avatarItem.style.background = -15839;
      this.avatarItem.style.highlightTextColor = this.avatarItem.style.background;
      this.avatarItem.style.highlightColor = this.avatarItem.style.textColor;
      this.avatarItem.style.flags = 16843008;
      this.avatarItem.setText("Create a custom avatar");
      this.avatarItem.spacing = 0;
      this.avatarItem.savedSound = 0;
      this.savedLimit = this.avatarItem.style.font.fontSize;
      this.avatarItem.style.font.fontSize = 0;
      this.avatarItem.visible = false;
      this.pinLabel = new TextLabel(this);
      this.pinLabel.setBoundsXYWH(0, 125, 128, 8);
      this.pinLabel.style.transparent = true;
      this.pinLabel.style.font = this.app.fonts[0];
      this.pinLabel.style.background = -1;
      this.pinLabel.style.flags = 65536;
      String pinText = "Use PIN " + this.app.player.pin;
      pinText = pinText + " at:";
      this.pinLabel.setText(pinText);
      this.urlLabel = new TextLabel(this);
      this.urlLabel.setBoundsXYWH(0, 133, 128, 8);
      this.urlLabel.style.transparent = true;
      this.urlLabel.style.font = this.app.fonts[0];
      this.urlLabel.style.background = -15839;
      this.urlLabel.style.flags = 65536;
      this.urlLabel.setText("www.avatarhub.example");
      this.setSlot(this.avatarIndex);
      this.setMenuVisible(false);
      this.layoutMenu();
      int viewWidth = this.app.view.getWidth();
      int viewHeight = this.app.view.getHeight();
      this.app.view.setBoundsXYWH((128 - viewWidth) / 2, (149 - viewHeight) / 2, viewWidth, viewHeight);
      this.createPanels();
      this.timer5 = Scheduler.getInstance(5000);
      this.timer5.schedule(300L, true);
      this.removeScreen(this.menu);
      this.state = 3;
      this.stepTransition(false);
      this.setupLayout();
   }

   public final void paint(Graphics graphics) {
      super.paint(graphics);
   }

   public final void onKey(int keys) {
      super.onKey(keys);
      if(this.state == 4) {
         if(this.menuVisible) {
            switch(keys) {
            case 8388608:
            case 67108864:
               if(this.exiting) {
                  this.exiting = false;
                  this.removeScreen(this.menu);
                  this.setMenuVisible(false);
               } else {
                  if(resetConfirmed) {
                     this.sendBankReset();
                  } else {
                     this.app.player.status = ENTRY_FEES[0];
                  }

                  this.app.saveGame();
                  this.updateBankRow();
                  this.removeScreen(this.menu);
                  this.setMenuVisible(false);
               }
               break;
            case 16777216:
            case 33554432:
               this.removeScreen(this.menu);
               this.setMenuVisible(false);
            }

         } else {
            switch(keys) {
            case 8388608:
            case 67108864:
               switch(this.menu.getSelectedIndex()) {
               case 3:
                  this.confirmReset(true);
                  break;
               case 4:
                  this.confirmReset(false);
                  break;
               default:
                  this.exiting = false;
                  this.restoreTicker();
                  this.resetMenu();
                  this.startGame();
                  return;
               }
               break;
            case 16777216:
            case 33554432:
               this.exiting = true;
               this.restoreTicker();
               this.resetMenu();
               this.startGame();
               break;
            case 134217728:
               if(this.menu.selectedIndex == 0) {
                  this.setSlot(this.menu.getItem(0).selection);
               }
               break;
            case 268435456:
               if(this.menu.selectedIndex == 0) {
                  this.setSlot(this.menu.getItem(0).selection);
               }
            }

         }
      }
   }

   private void setSlot(int slot) {
      this.avatarIndex = (byte) slot;
      this.avatarItem.visible = false;
      this.pinLabel.visible = false;
      this.urlLabel.visible = false;
      if(slot >= 0 && slot < 7) {
         this.avatarBox.icon = null;
         this.avatarBox.icon = this.app.loadImage(43 + slot);
      } else {
         this.avatarBox.icon = null;
         this.avatarBox.icon = this.app.opponent;
         if(!this.hasSavedBank) {
            this.avatarBox.icon = this.app.loadImage(49);
            this.avatarItem.visible = true;
            this.pinLabel.visible = true;
            this.urlLabel.visible = true;
         }
      }

      this.requestRepaint();
   }

   public final void loadData() {
      RecordSerializer.setSoftKeys(4, 3);
      this.saveTicker();
      this.requestRepaint();
   }

   public final void release() {
      this.avatarItem.style.font.fontSize = this.savedLimit;
      this.timer5.cancel();
      super.release();
      if(this.exiting) {
         if(this.app.fromLobby) {
            Navigator.go(new LobbyScreen());
         } else {
            Navigator.go(new LobbyScreen());
         }

      } else {
         switch(this.menu.getSelectedIndex()) {
         case 0:
            if(this.avatarIndex >= 0 && this.avatarIndex < 7) {
               this.app.player.avatar = this.avatarIndex;
            } else {
               this.app.player.avatar = 50;
            }

            this.app.saveGame();
            Navigator.go(new LobbyScreen());
            break;
         case 1:
            Navigator.go(new AvatarScreen());
            break;
         case 2:
            Navigator.go(new LobbyScreen());
         }

      }
   }

   private void updateBankRow() {
      this.bankRows[1].setText("$" + RecordSerializer.avatarData(this.app.player.status));
      this.requestRepaint();
   }

   private void confirmReset(boolean confirmed) {
      resetConfirmed = confirmed;
      this.setTicker("Are you sure you want to reset your bank?");
      this.removeScreen((MenuLayout) null);
      this.setMenu(true, 4, 2);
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

   private void sendBankReset() {
      String url = this.app.baseUrl;
      url = url + this.app.apiPath;
      url = url + "/reset_bank/";
      url = url + "?sessionid=";
      url = url + this.app.sessionId;
      this.network.send(url, this);
      this.showLoading();
   }

   public final void onNetworkResult(int id, int arg1, int arg2) {
      super.onNetworkResult(id, arg1, arg2);
      switch(id) {
      case 219:
         this.endWait();
         break;
      case 220:
         this.endWait();
         this.layoutMenu();
         this.exiting = true;
         this.setTicker("Communication Error.");
         this.removeScreen((MenuLayout) null);
         this.setMenu(true, 4, -1);
      }

   }

   public final void onResponse(NetRequest request, DataNode response) throws Exception {
      DataNode balanceNode;
      if((balanceNode = response.findChild(3)) != null) {
         int value = balanceNode.getIntValue();
         this.app.player.rank = value;
      }

      EventLoop.post(219, 0, 0);
   }
}
