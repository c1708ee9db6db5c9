/*
 * Shows the logo on a filled body box, then starts login from the first tick of a 500 ms timer
 * with id 101. Replies arrive in onResponse and move loadStep from 1 (login reply) to 2 (first
 * photo) to 3 (second photo) to 0 (done). Each reply posts event 219, whose handler sends the next
 * photo request or, at step 0, closes the screen. Event 220 shows a connection-failure message
 * offering offline guest play or exit. On close, the sound prompt or the lobby follows, depending
 * on the profile.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends BaseScreen implements GameText, GameConstants
{
  public Component logoLabel;
  public Component bodyBox;
  public byte loadStep;
  
  public Image photoImage;
  public Scheduler loadTimer;
  public boolean finished;
  public boolean loaded;
  public boolean logoVisible = false;
  
  public final void initScreen()
  {
    super.initScreen();
    logoVisible = true;

    // Body height is 149 less the header and footer heights: 149 - (20 + 18) = 111.
    int height = 149 - (game.headerHeight + game.footerHeight);
    
    bodyBox = new Component(this);
    bodyBox.style.bgColor = -15448535;
    bodyBox.style.transparent = false;
    bodyBox.setBounds(0, game.headerHeight, 128, height);
    
    int imgW = game.logo.frameWidth;
    int imgH = game.logo.frameHeight;
    int x = (128 - imgW) / 2;
    // Centres the logo vertically in the content area below the header: content 100 and logo 40
    // give y = header + 30.
    int y = game.headerHeight + ((game.contentHeight / 2) - (imgH / 2));
    
    logoLabel = new Component(this);
    logoLabel.icon = game.logo;
    logoLabel.setBounds(x, y, imgW, imgH);
    
    createPanels();
    
    state = 0;
    stepTransition(false);
    
    loaded = false;
    finished = false;
    setMessageBoxVisible(false);
    addMessageBox();
    
    int barWidth = game.loadingBar.icon.frameWidth;
    int barHeight = game.loadingBar.icon.frameHeight;
    int barX = ((128 - barWidth) / 2);
    game.loadingBar.setBounds(barX, game.headerHeight, barWidth, barHeight);
    loadTimer = Scheduler.getInstance(101);
    loadTimer.schedule(500, true);
    requestRepaint();
  }
  
  public final void onClosed()
  {
    // Dropping the logo reference between the two collections lets the second one reclaim it
    // before the next screen is built.
    System.gc();
    game.logo = null;
    System.gc();

    if(game.profile.soundPrompt == 1)
    {
      PokerApp.startupStage = 0;
      ScreenManager.replace(new SoundPromptScreen());
      return;
    }
    ScreenManager.replace(new LobbyScreen());
    return;
    
  }
  
  public final void onTimer(int id) 
  {
    if(id == 5001)
    {
      stepTransition(true);
    }
    if(id == 101)
    {
      // Releasing the repeating timer here ties the login start to its first tick.
      loadTimer.release(true);

      logoVisible = true;
      requestRepaint();
      game.startLogin();
      game.clearSession();
      
      // Step 1 marks the next reply in onResponse as the login reply.
      loadStep = 1;

      game.showMusic = false;
      // Music is offered only for these two game codes; for any other code showMusic stays false.
      if(PokerApp.gameCode.equals("cing") || PokerApp.gameCode.equals("spri"))
        game.showMusic = true;

      loaded = true;
    }
  }
  
  private void advanceLoad()
  {
    removeSoftkeys();
    startClosing();
  }
  
  public final void handleKey(int key)
  {
    super.handleKey(key);
    // Keys matter only while the failure message is up: confirm switches to guest mode and closes,
    // and key 16777216 exits the app.
    if (messageBoxVisible)
    {
      switch(key)
      {
      case 8388608:
      case 67108864:
        game.guestMode = true;
        setMessageBoxVisible(false);
        finished = true;
        advanceLoad();
        requestRepaint();
        removeMessageBox();
        break;
      
      case 16777216:
        game.exit();
        break;
      }
    }
  }
  
  public final void handleEvent(int type, int param1, int param2)
  {
    super.handleEvent(type, param1, param2);
    switch (type)
    {
      case 220:
        hideLoading();
        logoVisible = false;
        addMessageBox();
        showMessage("Unable to connect to the Server. Press EXIT softkey to exit app or OK softkey to play offline as a Guest.");
        setFocus((Component)null);
        setMessageBox(true, 4, 5);
        addSoftkeys();
        requestRepaint();
      break;
        
      case 219:
        
        // Every reply reposts 219, so this switch runs after each step: step 0 ends loading, while
        // steps 2 and 3 request the photo of kind 0 and then of kind 1 for the player's userId.
        switch(loadStep)
        {
          case 0:
            hideLoading();
            logoVisible = false;
            finished = true;
            advanceLoad();
          break;

          case 2:
          {
            String url = "&users[]=" + Integer.toString(game.profile.userId);
            url = game.photoUrl(url, (byte) 0);
            HttpClient.getInstance().send(url, this);
            break;
          }
          case 3:
          {
            String url = "&users[]=" + Integer.toString(game.profile.userId);
            url = game.photoUrl(url, (byte) 1);
            HttpClient.getInstance().send(url, this);
            break;
          }
        }
        
        break;
    }
  }
  
  public final void onResponse(NetRequest request, DataNode response) throws Exception
  {
    if(loadStep == 1)
    {
      readLogin(response);
    }
    else if (loadStep == 2)
    {
      // The size comes from child 10 of the first node after tag 128, and the image bytes are the
      // last size bytes of the raw response: for a 5000-byte response and size 3000, bytes 2000 to
      // 4999 are copied.
      DataNode photoNode = response.findChildAfter(128, null);
      int size = photoNode.findChild(10).getIntValue();
      
      // The image data sits at the end of the response.
      game.photoData = copyTail(request.response, size);
      
      photoImage = ImageLoader.loadImage(game.photoData, 0, size);
      game.photos[0] = photoImage;
    
      game.savePhoto(0);
      game.profile.photoLoaded = true;
      game.clearPhotoData();
      
      loadStep = 3;
    }
    else if (loadStep == 3)
    {
      DataNode m = response.findChildAfter(128, null);
      int size = m.findChild(10).getIntValue();
      
      game.photoData = copyTail(request.response, size);
      
      photoImage = ImageLoader.loadImage(game.photoData, 0, size);
      game.photos[1] = photoImage;
      
      game.savePhoto(1);
      game.clearPhotoData();
      loadStep = 0;
    }
    
    // Posting 219 after each reply moves the next step into handleEvent rather than running it
    // inside this callback.
    EventLoop.post(219, 0, 0);
  }
  
  /** Reads the log-in reply: the session, the player's values and PIN; loadStep 2 when the photos are to be fetched, else 0. */
  public final void readLogin(DataNode response)
  {
    DataNode message;
    
    message = response.findChild(3);
    if (message != null)
      game.sessionId = (message.value);

    message = response.findChild(5);
    if (message != null)
      game.profile.rank = (message.value);

    // The name defaults to a single space when field 11 is absent or empty, and it is normalized
    // either way.
    game.profile.name = " ";
    message = response.findChild(11);
    if (message != null)
    {
      String temp = message.value;
      if (temp.length() > 0)
        game.profile.name = temp;
    }
    
    game.profile.name = PokerApp.normalizeName(game.profile.name);
    
    message = response.findChild(14);
    if (message != null)
    {
      game.profile.onlineChips = message.getIntValue();
    }
    
    message = response.findChild(15);
    if (message != null)
      game.profile.pin = message.value;
    
    // The default is done; only a positive user id with a changed photo stamp sets step 2.
    loadStep = 0;
    
    message = response.findChild(9);
    if (message != null)
    {
      game.profile.userId = (message.getIntValue());
      if (game.profile.userId > 0)
      {
        message = response.findChild(10);
        if (message != null)
        {
          String stamp = message.value;
          // A matching stamp skips both photo downloads, and the new stamp is stored before they
          // start.
          if (!stamp.equals(game.profile.photoStamp))
          {
            game.profile.photoStamp = stamp;
            loadStep = 2;
          }
        }
      }
    }
  }
  
  /**
   * Returns the last size bytes of data; size 0 gives an empty array, while a null array, a
   * negative size or a size above the length throws IllegalArgumentException.
   */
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
    // The busy overlay is drawn over the screen only while logoVisible holds; failure and the end
    // of loading clear it.
    if (logoVisible)
      BusyOverlay.paint(g);
      
  }
}
