/*
 * Lets the player type another player's name, looks that player up on the server and offers to
 * join their table. searchState goes from 0 (typing) to 1 (request sent by startSearch) to 2
 * (result shown). onResponse fills the table fields and errorMessage, then posts 219 or 220, and
 * the handler shows the message with a join option only when canJoin is set. onClosed enters the
 * stored table and takes the buy-in from online chips only if both canJoin and joinRequested hold;
 * otherwise it returns to the play menu.
 */
package unnamed;

public final class PlayerSearchScreen extends BaseScreen implements GameText, GameConstants
{
  public TextLabel titleLabel;
  public TextLabel hintLabel;
  
  public String playerName;
  public TextInput nameInput;
  public Component inputBox;
  public byte searchState;
  public boolean canJoin;
  public boolean joinRequested;
  
  public int tableNumber;
  public int maxSeats;
  public int currentUsers;
  public int buyIn;
  public String serverHost;
  public String serverPort;
  
  public final void initScreen()
  {
    super.initScreen();
    searchState = 0;
    canJoin = false;
    joinRequested = false;
    
    titleLabel = new TextLabel(this);
    titleLabel.style.font = game.fonts[1];
    titleLabel.setBounds(0, 51, 128, 16);
    titleLabel.style.flags = 16843008;
    titleLabel.style.fgColor = -15839;
    titleLabel.style.transparent = true;
    titleLabel.setText("PLAYER SEARCH");
    
    hintLabel = new TextLabel(this);
    hintLabel.style.font = game.fonts[1];
    hintLabel.setBounds(0, 64, 128, 14);
    hintLabel.style.flags = 65536;
    hintLabel.style.fgColor = 0xFFFFFF00;
    hintLabel.style.transparent = true;
    hintLabel.setText("Player Name (5-14 char.)");
    
    inputBox = new Component(this);
    inputBox.style.font = game.fonts[1];
    inputBox.setBounds(0, 82, 128, 18);
    inputBox.style.fgColor = 0xFF000000;
    inputBox.style.bgColor = 0xFFFFFFFF;
    inputBox.style.transparent = false; // filled: the white box the black name is typed into
    inputBox.align = 2;
    
    nameInput = new TextInput(this);
    nameInput.style.font = game.fonts[1];
    nameInput.setBounds(1, 84, 126, 14);
    nameInput.style.fgColor = 0xFF000000;
    nameInput.style.selectedFgColor = 0xFFFF0000;
    nameInput.style.transparent = true;
    nameInput.popupEnabled = true;
    
    nameInput.setText("");
    // Input is capped at 14 characters; the 5-character minimum is checked only on confirm.
    nameInput.maxLength = 14;
    nameInput.keyMode = 1;
    
    createPanels();
    
    setMessageBoxVisible(false);
    addMessageBox();
    playerName = "";
    
    setFocus(nameInput);
    state = 3;
    stepTransition(false);
    startOpening();
  }
  
  private void cancelSearch()
  {
    hideLoading();
    nameInput.cancelTimer();
    removeMessageBox();
    removeSoftkeys();
    startClosing();
  }
  
  public final void handleKey(int key)
  {
    super.handleKey(key);
    if(state != 0)
      return;
    
    if (messageBoxVisible)
    {
      switch(key)
      {
      case 8388608:
      case 67108864:
        setMessageBoxVisible(false);
        // Confirm before a search only dismisses the validation message; after a search it
        // requests the join and closes.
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
          // Before a search, an empty errorMessage, as set by the length check, dismisses the box;
          // otherwise the message is shown again.
          if(errorMessage.equals(""))
          {
            setFocus(nameInput);
            setMessageBoxVisible(false);
          }
          else
          {
            showMessage(errorMessage);
            setMessageBox(true, 4, -1);
          }
        }
        else
        {
          setMessageBoxVisible(false);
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
        // "abcd" (4 characters) is rejected with a message, while "abcde" (5) starts the search.
        if (length >= 5 && length <= 14)
          startSearch();
        else
        {
        errorMessage = "";
        showMessage("The username must be 5-14 characters.");
        setFocus(null);
        setMessageBox(true, 4, -1);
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
      
      // Back before a search leaves the screen only when lengthBeforeDelete is 0; otherwise this
      // switch does nothing.
      if(nameInput.lengthBeforeDelete == 0 && searchState == 0)
        cancelSearch();
      
      break;
    }
  }
  
  private void startSearch()
  {
    searchState = 1;
    canJoin = false;
    joinRequested = false;
    
    // The name is percent-encoded for the query string, and the reply reaches this screen's
    // onResponse.
    String url = PokerApp.serverUrl + "find_player/" + "?sessionid=" + PokerApp.sessionId + "&username=" + encode(playerName);
    HttpClient.getInstance().send(url, this);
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
        // Only the low byte of each char is encoded: a space becomes %20, and a value below 16,
        // such as a tab, gets a leading zero to give %09.
        int b = ch & 0xFF;
        sb.append('%');
        if (b < 16)
          sb.append('0');
        sb.append(Integer.toHexString(b).toUpperCase());
      }
    }
    return sb.toString();
  }
  
  public final void handleEvent(int type, int param1, int param2)
  {
    super.handleEvent(type, param1, param2);

    switch(type)
    {
    case 219:
    case 220:
      // Success and failure both end the search at state 2 and show errorMessage, which onResponse
      // filled with the result.
      searchState = 2;
      hideLoading();
      showMessage(errorMessage);
      setFocus(null);
      
      if(canJoin)
        setMessageBox(true, 4, 2);
      else
        setMessageBox(true, 4, -1);
      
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
    super.onClosed();
    
    if(canJoin && joinRequested)
    {
      game.host = serverHost;
      game.port = serverPort;
      game.tableId = tableNumber;
      
      // The buy-in is deducted locally before entering; a 2-seat table sets game type 1, and any
      // other size sets 0.
      game.profile.onlineChips -= buyIn;
      game.profile.gameType = 0;
      if(maxSeats == 2)
        game.profile.gameType = 1;
        
      game.enterTable();
    }
    else
      ScreenManager.replace(new PlayMenu());
  }
  
  public final void onResponse(NetRequest request, DataNode response) throws Exception
  {
    DataNode message = response.findChildAfter(128, null);
    if (message != null)
    {
      int currentTier = (message.findChild(1).getIntValue());
      
      tableNumber = (message.findChild(8).getIntValue());
      serverHost = (message.findChild(3).value);
      serverPort = (message.findChild(4).value);
      maxSeats = (message.findChild(5).getIntValue());
      currentUsers = (message.findChild(6).getIntValue());
      buyIn = (message.findChild(7).getIntValue());
      
      errorMessage = "Player '";
      errorMessage += playerName;
      errorMessage += "' is currently on Table #";
      // Table numbers are shown from 1: tableNumber 0 reads as Table #1.
      errorMessage += (tableNumber + 1);
      errorMessage += ".";
      
      // Joining is offered only when a seat is free and the buy-in does not exceed online chips; a
      // buy-in of 500 with 400 chips gives the not-enough-money text.
      if(maxSeats == currentUsers)
        errorMessage += " That table is full.";
      else if(buyIn > game.profile.onlineChips)
        errorMessage += " You did not have enough money in your Online Bank to join.";
      else
      {
        errorMessage += " Would you like to join?";
        canJoin = true;
      }
      
      EventLoop.post(219, 0, 0);
    }
    else
    {
      errorMessage = "Unknown Error";
      EventLoop.post(220, 0, 0);
    }
  }
}
