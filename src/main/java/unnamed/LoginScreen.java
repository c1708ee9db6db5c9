package unnamed;

public final class LoginScreen extends Screen implements ActionListener, Focusable
{
  public Scheduler refreshTimer;
  public ItemList createButton;
  
  public final void initScreen()
  {
    super.initScreen();
    
    createButton = new ItemList(this);
    createButton.wrap = false;
    createButton.style.theme = game.fonts[1];
    createButton.setBounds(14, 59, 100, 56);
    createButton.style.backColor = -1;
    createButton.style.offsetX = -1;
    createButton.style.borderColor = -16711817;
    createButton.style.enabled = true;
    createButton.style.style = 65536;
    createButton.addItem("Create Account");
    createButton.addItem("Play as Guest");
    
    createPanels();
    
    refreshTimer = Scheduler.getInstance(5000);
    refreshTimer.schedule(300, true);
    
    setFocus(createButton);
    state = 3;

    setMenu(false);

    setMenuVisible(false);
    saveMenu();
    beginShow();
  }
  
  public final void onKeyPressed(int key)
  {
    super.onKeyPressed(key);
    if(state != 0)
      return;
    
    if (menuVisible)
    {
      switch(key)
      {
      case 8388608:
      case 67108864:
        setMenuVisible(false);
        exiting = true;
        restoreMenu();
        closeMenu();
        game.shutdown();
      return;
      
      case 16777216:
      case 33554432:
        setMenuVisible(false);
        setFocus(createButton);
        break;
      }
      return;
    }
    
    switch(key)
    {
    case 8388608:
    case 67108864:
      exiting = false;
      restoreMenu();
      startGame();
      break;
      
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
    refreshTimer.cancel();
    super.release();
    
    if (exiting)
    {
      Navigator.replace(new PokerBreak());
      return;
    }
    
    int option = createButton.selectedIndex;
    if (option == 0)
    {
      game.guestMode = false;
      Navigator.replace(new SignUpScreen());
    }
    else
    {
      game.guestMode = true;
      game.player.stats.name = "Guest";
      Navigator.replace(new BankScreen());
    }
  }
  
  public final void onTimer(int id)
  {
    if(id == 5001)
    {
      setMenu(true);
    }
    if(id == 5000)
    {
      createButton.animFrame = (createButton.animFrame + 1) & 0x3;
      startReturn();
    }
  }
}
