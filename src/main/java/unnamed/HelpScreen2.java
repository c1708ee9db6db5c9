package unnamed;

public final class HelpScreen2 extends Screen implements ActionListener, Focusable
{
  public Label titleLabel;
  public ItemList menuList;
  public Scheduler timer6;
  
  public final void initScreen()
  {
    super.initScreen();
    
    titleLabel = new Label(this);
    
    titleLabel.style.theme = game.fonts[1];
    int labelHeight = titleLabel.style.theme.height;
    
    int y = game.headerHeight + 4;
    int w = 128 - (game.arrowImage.getWidth() + 4) * 2;
    int x = (128 - w) / 2;
    
    titleLabel.setBounds(0, y, 128, labelHeight);
    titleLabel.style.style = 65536;
    titleLabel.style.backColor = -15839;
    titleLabel.style.enabled = true;
    
    String title = "Help";
    String upper = title.toUpperCase();
    
    titleLabel.setText(upper);

    menuList = new ItemList(this);
    menuList.wrap = false;
    
    // The list fills the rest of the content area below the title.
    y += labelHeight;
    int h = game.rowHeight - y + game.headerHeight;
    menuList.setBounds(x, y, w, h);
    
    menuList.style.theme = game.fonts[1];
    menuList.style.backColor = -1;
    menuList.style.enabled = true;
    
    menuList.columns = 1;
    menuList.style.offsetX = -1;
    menuList.style.borderColor = -16711817;
    menuList.style.style = 65536;

    menuList.addItem("Controls");
    menuList.addItem("How To Play");
    menuList.addItem("Game Menu");
    menuList.addItem("Terminology");
    menuList.addItem("Play Tiers");

    createPanels();

      timer6 = Scheduler.getInstance(5000);
      timer6.schedule(300, true);

      setFocus(menuList);
      state = 3;

      setMenu(false);
          beginShow();
    
  }

  
  public final void onKeyPressed(int key)
  {
    super.onKeyPressed(key);
    if(state != 0)
      return;

    switch(key)
    {
      case 8388608:
      case 67108864:
        exiting = false;
        restoreMenu();
        startGame();
        return;

      case 16777216:
      case 33554432:
        exiting = true;
        restoreMenu();
        startGame();
        break;
    }
    
  }

  public final void loadData()
  {
    Game.setPhase(4, 3);
    refresh();
    startReturn();
  }

  public final void release()
  {
    timer6.cancel();
    super.release();
    if(exiting)
    {
      Navigator.replace(new TitleScreen());
      return;
    }
    int selected = menuList.selectedIndex;

    Navigator.replace(new HelpScreen(selected));
  }
  
  public final void onTimer(int id)
  {
      if(id == 5001)
      setMenu(true);

    if(id == 5000)
    {
      menuList.animFrame = (menuList.animFrame + 1) & 0x3;
      startReturn();
    }
  }
}
