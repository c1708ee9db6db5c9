package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends Screen implements ActionListener, Focusable
{
  public Box titleLabel;
  public Box messageLabel;
  public byte loadStep;
  
  public Image loadingImage;
  public Scheduler loadTimer;
  public boolean finished;
  public boolean loaded;
  public boolean visible = false;
  
  public final void initScreen()
  {
    super.initScreen();
    visible = true;

    int height = 149 - (game.headerHeight + game.footerHeight);
    
    messageLabel = new Box(this);
    messageLabel.style.textColor = -15448535;
    messageLabel.setBounds(0, game.headerHeight, 128, height);
    
    int imgW = game.logo.width;
    int imgH = game.logo.height;
    int x = (128 - imgW) / 2;
    int y = game.headerHeight + ((game.rowHeight / 2) - (imgH / 2));
    
    titleLabel = new Box(this);
    titleLabel.image = game.logo;
    titleLabel.setBounds(x, y, imgW, imgH);
    
    createPanels();
    
    state = 0;
    setMenu(false);
    
    loaded = false;
    finished = false;
    setMenuVisible(false);
    saveMenu();
    
    int barWidth = game.loadingBar.getWidth();
    int barHeight = game.loadingBar.getHeight();
    int barX = ((128 - barWidth) / 2);
    game.loadingBar.setBounds(barX, game.headerHeight, barWidth, barHeight);
    loadTimer = Scheduler.getInstance(101);
    loadTimer.schedule(500, true);
    startReturn();
  }
  
  public final void release()
  {
    System.gc();
    game.logo = null;
    System.gc();
    game.player.stats.name = "User";
    game.player.nickname = "User";

    if(game.player.online == 1)
    {
      game.pokerBreak = 0;
      Navigator.replace(new PokerBreak());
      return;
    }
    Navigator.replace(new TitleScreen());
    return;
    
  }
  
  public final void onTimer(int id) 
  {
    if(id == 5001)
    {
      setMenu(true);
    }
    if(id == 101)
    {
      loadTimer.stop(true);

      visible = true;
      startReturn();
      game.startLoad();
      game.reset();
      
      loadStep = 1;
      advanceLoad();

      game.showMusic = false;
      if(game.musicId.equals("cing") || game.musicId.equals("spri"))
        game.showMusic = true;

      loaded = true;
      advanceLoad();
    }
  }
  
  private void advanceLoad()
  {
    closeMenu();
    startGame();
  }
  
  public final void onKeyPressed(int key)
  {
    super.onKeyPressed(key);
    if (menuVisible)
    {
      switch(key)
      {
      case 8388608:
      case 67108864:
        game.guestMode = true;
        setMenuVisible(false);
        finished = true;
        advanceLoad();
        startReturn();
        restoreMenu();
        break;
      
      case 16777216:
        game.shutdown();
        break;
      }
    }
  }
  
  public final void onCommand(int c, int r, int id)
  {
    super.onCommand(c, r, id);
    switch (c)
    {
      case 220:
        hideLoading();
        visible = false;
        saveMenu();
        showError("Unable to connect to the Server. Press EXIT softkey to exit app or OK softkey to play offline as a Guest.");
        setFocus(null);
        showPrompt(true, 4, 5);
        refresh();
        startReturn();
      break;
        
      case 219:
        
        switch(loadStep)
        {
          case 0:
            hideLoading();
            visible = false;
            finished = true;
            advanceLoad();
          break;

          case 2:
          {
            String url = "&users[]=" + Integer.toString(game.player.id);
            url = game.buildUrl(url, (byte) 0);
            requests.send(url, this);
            break;
          }
          case 3:
          {
            String url = "&users[]=" + Integer.toString(game.player.id);
            url = game.buildUrl(url, (byte) 1);
            requests.send(url, this);
            break;
          }
        }
        
        break;
    }
  }
  
  public final void onResponse(NetRequest request, Message response) throws Exception
  {
    if(loadStep == 1)
    {
      Message message;
      
      message = response.get(3);
      if (message != null)
        game.sessionId = (message.text);

      message = response.get(5);
      if (message != null)
        game.player.rank = (message.text);

      game.player.nickname = " ";
      message = response.get(11);
      if (message != null)
      {
        String temp = message.text;
        if (temp.length() > 0)
          game.player.nickname = temp;
      }
      
      game.player.stats.name = Game.fit(game.player.nickname);
      
      message = response.get(14);
      if (message != null)
      {
        int bank = (message.intValue());
        game.player.bank = bank;
      }
      
      loadStep = 0;
      
      message = response.get(9);
      if (message != null)
      {
        game.player.id = (message.intValue());
        if (game.player.id > 0)
        {
          message = response.get(10);
          if (message != null)
          {
            String lastCard = message.text;
            if (!lastCard.equals(game.player.lastCard))
            {
              game.player.lastCard = lastCard;
              loadStep = 2;
            }
          }
        }
      }
    }
    else if (loadStep == 2)
    {
      Message messageIcon = response.find(128, null);
      int size = messageIcon.get(10).intValue();
      
      // The image data sits at the end of the response.
      game.payload = copyTail(request.response, size);
      
      loadingImage = ImageLoader.loadImage(game.payload, 0, size);
      game.screenStack.push(loadingImage);
    
      game.startLoad2(0);
      game.player.loaded = true;
      game.reset2();
      
      loadStep = 3;
    }
    else if (loadStep == 3)
    {
      Message m = response.find(128, null);
      int size = m.get(10).intValue();
      
      game.payload = copyTail(request.response, size);
      
      loadingImage = ImageLoader.loadImage(game.payload, 0, size);
      game.screenStack.push(loadingImage);
      
      game.startLoad2(1);
      game.reset2();
      loadStep = 0;
    }
    
    Dispatcher.post(219, 0, 0);
  }
  
  private static byte[] copyTail(byte[] data, int size)
  {
    if (data == null || size < 0 || size > data.length)
      throw new IllegalArgumentException("Image size out of range");
    byte[] out = new byte[size];
    System.arraycopy(data, data.length - size, out, 0, size);
    return out;
  }
  
  public final void paint(Graphics g)
  {
    super.paint(g);
    if (visible)
      LogoOverlay.paint(g);
      
  }
}
