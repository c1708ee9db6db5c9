/*
 * Offers two choices, creating an account or playing as a guest, in a list with an animated marker
 * that opens with a transition. While no message is up, confirm keys close toward the selected
 * choice and back keys close toward the sound prompt; onClosed picks the next screen from exiting
 * and the selected index. While the message box shows, confirm exits the app, and back dismisses
 * the box and refocuses the list.
 */
package unnamed;

public final class LoginScreen extends BaseScreen implements GameText, GameConstants
{
  public Scheduler refreshTimer;
  public ItemList menu;
  
  public final void initScreen()
  {
    super.initScreen();
    
    menu = new ItemList(this);
    menu.wrap = false;
    menu.style.font = game.fonts[1];
    menu.setBounds(14, 59, 100, 56);
    menu.style.fgColor = -1;
    menu.style.selectedFgColor = -1;
    menu.style.selectedBgColor = -16711817;
    menu.style.transparent = true;
    menu.style.flags = 65536;
    menu.addItem("Create Account");
    menu.addItem("Play as Guest");
    
    createPanels();
    
    refreshTimer = Scheduler.getInstance(5000);
    refreshTimer.schedule(300, true);
    
    setFocus(menu);
    state = 3;

    stepTransition(false);

    setMessageBoxVisible(false);
    addMessageBox();
    startOpening();
  }
  
  public final void handleKey(int key)
  {
    super.handleKey(key);
    // initScreen sets state 3, so keys do nothing here until state returns to 0.
    if(state != 0)
      return;
    
    if (messageBoxVisible)
    {
      switch(key)
      {
      case 8388608:
      case 67108864:
        setMessageBoxVisible(false);
        exiting = true;
        removeMessageBox();
        removeSoftkeys();
        game.exit();
      return;
      
      case 16777216:
      case 33554432:
        setMessageBoxVisible(false);
        setFocus(menu);
        break;
      }
      return;
    }
    
    switch(key)
    {
    case 8388608:
    case 67108864:
      exiting = false;
      removeMessageBox();
      startClosing();
      break;
      
    case 16777216:
    case 33554432:
      exiting = true;
      removeMessageBox();
      startClosing();
      break;
    }
  }
  
  public final void onOpened()
  {
    PokerApp.setSoftkeys(4, 3);
    addSoftkeys();
    requestRepaint();
  }
  
  public final void onClosed()
  {
    refreshTimer.cancel();
    super.onClosed();
    
    if (exiting)
    {
      ScreenManager.replace(new SoundPromptScreen());
      return;
    }
    
    if (menu.selectedIndex == 0)
    {
      game.guestMode = false;
      ScreenManager.replace(new SignUpScreen());
    }
    else
    {
      // Guest play sets guest mode and the display name before the bank screen opens.
      game.guestMode = true;
      game.profile.name = "Guest";
      ScreenManager.replace(new BankScreen());
    }
  }
  
  public final void onTimer(int id)
  {
    if(id == 5001)
    {
      stepTransition(true);
    }
    if(id == 5000)
    {
      // Same four-frame marker cycle as the help menu: frame 3 wraps to 0.
      menu.markerFrame = (menu.markerFrame + 1) & 0x3;
      requestRepaint();
    }
  }
}
