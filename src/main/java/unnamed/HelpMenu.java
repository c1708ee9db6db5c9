/*
 * Builds the help screen: a centred title over a list of five help topics, opened with a
 * transition. Keys act only in state 0. Confirm or back keys set exiting and start closing, and
 * onClosed then replaces the screen with the chosen topic's help page or the lobby. A 300 ms
 * repeating timer with id 5000 animates the list's selection marker, and id 5001 steps the
 * transition.
 */
package unnamed;

public final class HelpMenu extends BaseScreen implements GameText, GameConstants
{
  public TextLabel titleLabel;
  public ItemList menuList;
  public Scheduler refreshTimer;
  
  public final void initScreen()
  {
    super.initScreen();
    
    titleLabel = new TextLabel(this);
    
    titleLabel.style.font = game.fonts[1];
    int labelHeight = titleLabel.style.font.ascent;
    
    int y = game.headerHeight + 4;
    // The list is inset by the marker width plus 4 on each side: a 10-pixel marker gives w = 128 -
    // 28 = 100 and x = 14.
    int w = 128 - (game.markerImage.getWidth() + 4) * 2;
    int x = (128 - w) / 2;
    
    titleLabel.setBounds(0, y, 128, labelHeight);
    titleLabel.style.flags = 65536;
    titleLabel.style.fgColor = -15839;
    titleLabel.style.transparent = true;
    
    titleLabel.setText("Help".toUpperCase());

    menuList = new ItemList(this);
    menuList.wrap = false;
    
    // The list fills the rest of the content area below the title.
    y += labelHeight;
    int h = game.contentHeight - y + game.headerHeight;
    menuList.setBounds(x, y, w, h);
    
    menuList.style.font = game.fonts[1];
    menuList.style.fgColor = -1;
    menuList.style.transparent = true;
    
    menuList.lineSpacing = 1;
    menuList.style.selectedFgColor = -1;
    menuList.style.selectedBgColor = -16711817;
    menuList.style.flags = 65536;

    menuList.addItem("Controls");
    menuList.addItem("How To Play");
    menuList.addItem("Game Menu");
    menuList.addItem("Terminology");
    menuList.addItem("Play Tiers");

    createPanels();

      refreshTimer = Scheduler.getInstance(5000);
      refreshTimer.schedule(300, true);

      setFocus(menuList);
      // initScreen sets state 3, so handleKey ignores keys until state is 0 again.
      state = 3;

      stepTransition(false);
          startOpening();
    
  }

  
  public final void handleKey(int key)
  {
    super.handleKey(key);
    if(state != 0)
      return;

    switch(key)
    {
      case 8388608:
      case 67108864:
        // Confirm keys keep exiting false, so onClosed opens the help page for the selected topic.
        exiting = false;
        removeSoftkeys();
        removeMessageBox();
        startClosing();
        return;

      case 16777216:
      case 33554432:
        exiting = true;
        removeSoftkeys();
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
    // The marker timer is cancelled before the screen is replaced, so its ticks stop driving this
    // menu's repaint.
    refreshTimer.cancel();
    super.onClosed();
    if(exiting)
    {
      ScreenManager.replace(new LobbyScreen());
      return;
    }
    ScreenManager.replace(new HelpScreen(menuList.selectedIndex));
  }
  
  public final void onTimer(int id)
  {
      if(id == 5001)
      stepTransition(true);

    if(id == 5000)
    {
      // Masking with 3 cycles the marker frame 0, 1, 2, 3 and back to 0.
      menuList.markerFrame = (menuList.markerFrame + 1) & 0x3;
      requestRepaint();
    }
  }
}
