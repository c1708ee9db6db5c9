package unnamed;

public final class PlayerSearchScreen extends Screen implements ActionListener, Focusable
{
  public Label titleLabel;
  public Label hintLabel;
  
  public String playerName;
  public TextInput nameInput;
  public Box searchButton;
  public byte searchState;
  public boolean canJoin;
  public boolean joinRequested;
  
  public int tableNumber;
  public int seatsTaken;
  public int seatsMax;
  public int buyIn;
  public String serverHost;
  public String serverPath;
  
  public final void initScreen()
  {
    super.initScreen();
    searchState = 0;
    canJoin = false;
    joinRequested = false;
    
    titleLabel = new Label(this);
    titleLabel.style.theme = game.fonts[1];
    titleLabel.setBounds(0, 51, 128, 16);
    titleLabel.style.style = 16843008;
    titleLabel.style.backColor = -15839;
    titleLabel.style.enabled = true;
    titleLabel.setText("PLAYER SEARCH");
    
    hintLabel = new Label(this);
    hintLabel.style.theme = game.fonts[1];
    hintLabel.setBounds(0, 64, 128, 14);
    hintLabel.style.style = 65536;
    hintLabel.style.backColor = 0xFFFFFF00;
    hintLabel.style.enabled = true;
    hintLabel.setText("Player Name (5-14 char.)");
    
    searchButton = new Box(this);
    searchButton.style.theme = game.fonts[1];
    searchButton.setBounds(0, 82, 128, 18);
    searchButton.style.backColor = 0xFF000000;
    searchButton.style.textColor = 0xFFFFFFFF;
    searchButton.color2 = 2;
    
    nameInput = new TextInput(this);
    nameInput.style.theme = game.fonts[1];
    nameInput.setBounds(1, 84, 126, 14);
    nameInput.style.backColor = 0xFF000000;
    nameInput.style.offsetX = 0xFFFF0000;
    nameInput.style.enabled = true;
    nameInput.editing = true;
    
    nameInput.setText("");
    nameInput.maxLength = 14;
    nameInput.keyMode = 1;
    
    createPanels();
    
    setMenuVisible(false);
    saveMenu();
    playerName = "";
    
    setFocus(nameInput);
    state = 3;
    setMenu(false);
    beginShow();
  }
  
  private void cancelSearch()
  {
    hideLoading();
    nameInput.cancelTimer();
    restoreMenu();
    closeMenu();
    startGame();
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
        if (searchState == 0)
          setFocus(nameInput);
        else
        {
          joinRequested = true;
          cancelSearch();
        }
        return;
        
      case 16777216:
      case 33554432:
        if (searchState == 0)
        {
          if(errorMessage.equals(""))
          {
            setFocus(nameInput);
            setMenuVisible(false);
          }
          else
          {
            showError(errorMessage);
            showPrompt(true, 4, -1);
          }
        }
        else
        {
          setMenuVisible(false);
          cancelSearch();
        }
        return;
      }
    }
    
    int length;
    switch(key)
    {
    case 8388608:
    case 67108864:
      if(searchState == 0)
      {
        playerName = nameInput.text;
        length = nameInput.length();
        if (length >= 5 && length <= 14)
          startSearch();
        else
        {
        errorMessage = "";
        showError("The username must be 5-14 characters.");
        setFocus(null);
        showPrompt(true, 4, -1);
        }
      }
      
      break;
      
    case 16777216:
    case 33554432:
      if(searchState == 1 || searchState == 2)
      {
        cancelSearch();
        break;
      }
      
      if(nameInput.caret == 0 && searchState == 0)
        cancelSearch();
      
      break;
    }
  }
  
  private void startSearch()
  {
    searchState = 1;
    canJoin = false;
    joinRequested = false;
    
    String url = game.baseUrl + game.pathPrefix + "/find_player/" + "?sessionid=" + game.sessionId + "&username=" + encode(playerName);
    requests.send(url, this);
    showLoading();
  }
  
  // Percent-encodes every character except letters, digits, '-', '_' and '.'.
  private static String encode(String s)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++)
    {
      char ch = s.charAt(i);
      if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
          || ch == '-' || ch == '_' || ch == '.')
        sb.append(ch);
      else
      {
        int b = ch & 0xFF;
        sb.append('%');
        if (b < 16)
          sb.append('0');
        sb.append(Integer.toHexString(b).toUpperCase());
      }
    }
    return sb.toString();
  }
  
  public final void onCommand(int c, int r, int id)
  {
    super.onCommand(c, r, id);

    switch(c)
    {
    case 219:
    case 220:
      searchState = 2;
      hideLoading();
      showError(errorMessage);
      setFocus(null);
      
      if(canJoin)
        showPrompt(true, 4, 2);
      else
        showPrompt(true, 4, -1);
      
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
    super.release();
    
    if(canJoin && joinRequested)
    {
      game.host = serverHost;
      game.path = serverPath;
      game.tableId = tableNumber;
      
      game.player.bank -= buyIn;
      game.player.stats.pending = true;
      if(seatsTaken == 2)
        game.player.stats.status = 1;
        
      game.leaveLobby();
    }
    else
      Navigator.replace(new MainMenuScreen());
  }
  
  public final void onResponse(NetRequest request, Message response) throws Exception
  {
    Message message = response.find(128, null);
    if (message != null)
    {
      int currentTier = (message.get(1).intValue());
      
      tableNumber = (message.get(8).intValue());
      serverHost = (message.get(3).text);
      serverPath = (message.get(4).text);
      seatsTaken = (message.get(5).intValue());
      seatsMax = (message.get(6).intValue());
      buyIn = (message.get(7).intValue());
      
      errorMessage = "Player '";
      errorMessage += playerName;
      errorMessage += "' is currently on Table #";
      errorMessage += (tableNumber + 1);
      errorMessage += ".";
      
      if(seatsTaken == seatsMax)
        errorMessage += " That table is full.";
      else if(buyIn > game.player.bank)
        errorMessage += " You did not have enough money in your Online Bank to join.";
      else
      {
        errorMessage += " Would you like to join?";
        canJoin = true;
      }
      
      Dispatcher.post(219, 0, 0);
    }
    else
    {
      errorMessage = "Unknown Error";
      Dispatcher.post(220, 0, 0);
    }
  }
}
