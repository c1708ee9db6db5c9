package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game's canvas and application: loads the fonts and images, sets up the
 * soft keys, holds the player's profile and the server settings, and starts
 * the first screens.
 */
public final class PokerApp extends GameView implements RequestListener
{
    public BitmapFont[] fonts;
    public Profile profile;
    /** The message box that screens show with setMessageBox and showMessage. */
    public MessageBox messageBox;
    public SpriteSheet topPanelSprite;
    public SpriteSheet bottomPanelSprite;
    public SpriteSheet logo;
    public Component loadingBar;
    /** The side markers of the menus (10 frames). */
    public Image markerImage;
    /** The top of the content between the panels, and its height. */
    public int headerHeight = 40;
    public int footerHeight = 19;
    /**
     * 149 - 40 - 19 = 90 lines of content. This is a fixed sum and is not updated when either
     * panel height changes.
     */
    public int contentHeight = 149 - 40 - 19;
    public boolean guestMode;
    public boolean showMusic;
    public static String sessionId = "";
    public static String gameCode = "";
    public static String version = "";
    public static final String PROFILE_STORE = "PHTH2Profile";

    public PokerApp(MIDlet midlet)
    {
        super(midlet);
        fonts = new BitmapFont[3];
        fonts[0] = BitmapFont.load("/font0.bin");
        fonts[1] = BitmapFont.load("/font1.bin");
        fonts[2] = BitmapFont.load("/font2.bin");
        // fonts[0] also serves as the default font; PlayMenu uses it for its title and fonts[1]
        // for its items.
        defaultFont = fonts[0];
        profile = new Profile();
        // The profile is read in place by read() below, through the PROFILE_STORE branch.
        RecordStoreUtil.loadRecord(PROFILE_STORE, this);
        serverUrl = AppProps.getParam(midlet, "Server-URL");
        gameCode = AppProps.getParam(midlet, "M7-Game-Code");
        // A missing property becomes an empty string. version and serverUrl are kept as returned.
        if(gameCode == null)
            gameCode = "";
        version = AppProps.getParam(midlet, "MIDlet-Version");
        phoneRequired = AppProps.getBoolean(midlet, "Phone-Required", false);
        topPanelSprite = sprite("top", 1);
        bottomPanelSprite = sprite("bottom", 1);
        logo = sprite("logo", 1);
        markerImage = image("marker");
        loadingBar = new Component(null);
        loadingBar.icon = sprite("loading", 1);
        BusyOverlay.setImage(image("busy"));
        sounds = new SoundManager();
        soundIds[0] = sounds.loadSound("/snd/0.wav");
        soundIds[2] = sounds.loadSound("/snd/2.wav");
        // MIDP vibrate(0) turns vibration off and returns false on a device without it, which is
        // how support is detected.
        vibrationSupported = Display.getDisplay(midlet).vibrate(0);
        messageBox = new MessageBox(null, false);
        CommandManager.getInstance().setup(this, false, 6);
        ComponentStyle left = new ComponentStyle();
        left.font = fonts[0];
        left.fgColor = -1;
        left.flags = 0x20000;
        ComponentStyle right = new ComponentStyle();
        right.copyFrom(left);
        right.flags = 0xa0000;
        // Both keys are 48x19 at y 130, the left at x 2 and the right at x 78. 130 + 19 fills the
        // 149-line layout down to its bottom, the footer's height.
        CommandManager.setStyles(new Rect(78, 130, 48, 19), right, new Rect(2, 130, 48, 19), left);
        String[] labels = { "Yes", "No", "Cancel", "Back", "OK", "Exit" };
        // Indices follow the labels: 0 Yes, 1 No, 2 Cancel, 3 Back, 4 OK, 5 Exit. PlayMenu's
        // setSoftkeys(4, 3) shows OK on the right and Back on the left.
        for(int i = 0; i < labels.length; i++)
            CommandManager.setItem(new MenuItem(labels[i], i == 0 || i == 4, image("softkey"), true), i);
        ScreenManager.push(new SplashScreen(image("splash"), image("banner")));
    }

    /**
     * Returns null when the PNG is missing or cannot be decoded; sprite() passes that null on to
     * setImageFrames.
     */
    private static Image image(String name)
    {
        try
        {
            return Image.createImage("/gfx/" + name + ".png");
        }
        catch(Exception e)
        {
            return null;
        }
    }

    private static SpriteSheet sprite(String name, int frames)
    {
        SpriteSheet s = new SpriteSheet();
        s.setImageFrames(image(name), frames);
        return s;
    }

    public final StackScreen createFirstScreen()
    {
        return new LoadingScreen();
    }

    /** The canvas is shown: it now has its real size, around which the 128x149 layout is letterboxed. */
    public final void onShow()
    {
        sizeChanged(getWidth(), getHeight());
        wasResumed = true;
    }

    public final void onHide()
    {
    }

    /** Ends the program. */
    public final void exit()
    {
        // Resources are released before the MIDlet reports itself destroyed.
        shutdown();
        midlet.notifyDestroyed();
    }

    /** Shows the soft keys: item {@code right} on the right, {@code left} on the left (-1 none). */
    public static void setSoftkeys(int right, int left)
    {
        CommandManager.setSlots(right, left);
    }

    public static void clearSoftkeys()
    {
        CommandManager.setSlots(-1, -1);
    }

    /** Turns the event loop's frame timer on or off. */
    public static void setFrameTimer(boolean on, int period)
    {
        EventLoop.setTimer(on, period);
    }

    public static void showLoading()
    {
        BusyOverlay.show();
    }

    public static void hideLoading()
    {
        BusyOverlay.hide();
    }

    /** The soft-key bar, which screens add to their children. */
    public static Component softkeyBar()
    {
        return CommandManager.getInstance();
    }

    /** An amount of chips with thousands separators, e.g. 12,500. */
    public static String formatAmount(int amount)
    {
        // A comma goes before each digit with a multiple of three digits after it, so 1234567
        // gives 1,234,567. The sign is added after grouping, so -1500 gives -1,500.
        String s = Integer.toString(amount < 0 ? -amount : amount);
        StringBuffer b = new StringBuffer();
        for(int i = 0; i < s.length(); i++)
        {
            if(i > 0 && (s.length() - i) % 3 == 0)
                b.append(',');
            b.append(s.charAt(i));
        }
        return amount < 0 ? "-" + b.toString() : b.toString();
    }

    /** A name the fonts can draw: printable characters only, at most 14. */
    public static String normalizeName(String name)
    {
        StringBuffer b = new StringBuffer();
        // Up to 14 printable characters are kept before trim, so leading or trailing spaces make
        // the result shorter.
        for(int i = 0; i < name.length() && b.length() < 14; i++)
        {
            char c = name.charAt(i);
            if(c >= ' ' && c <= '~')
                b.append(c);
        }
        return b.toString().trim();
    }

    public static int startupStage;
    /** The bytes of the last downloaded image. */
    public byte[] photoData;

    /** Shows the busy overlay and sends the log-in request; the current screen gets the reply. */
    public final void startLogin()
    {
        showLoading();
        // The reply goes to the screen on top, which must implement RequestListener or the cast
        // fails.
        HttpClient.getInstance().send(loginUrl(), (RequestListener)ScreenManager.current());
    }

    /** The log-in request for the profile's user name (empty: a guest). */
    private String loginUrl()
    {
        // The token is made from the user name and the Server-Key application property.
        return serverUrl + "login/?token=" + TokenSigner.createToken(profile.userName, AppProps.getParam(midlet, "Server-Key"));
    }

    /** The player's own photo, small (0) and large (1). */
    public Image[] photos = new Image[2];

    /** Clears the session before a new log-in. */
    public final void clearSession()
    {
        sessionId = "";
    }

    /** Keeps the downloaded photo {@code size} (0 small, 1 large) for later starts. */
    public final void savePhoto(int size)
    {
        RecordStoreUtil.saveRecord("PHTH2Photo" + size, this);
    }

    public final void clearPhotoData()
    {
        photoData = null;
    }

    /** The URL of a photo request: {@code query} names the users, {@code size} 0 small or 1 large. */
    public final String photoUrl(String query, byte size)
    {
        // query is appended as it is, so it must begin with its own '&'.
        return serverUrl + "photos/?sessionid=" + sessionId + "&size=" + size + query;
    }

    /** Writes the record store {@code id}: the profile, or a photo. */
    public final boolean write(String id, DataOutputStream out) throws Exception
    {
        // Each layout must match read() field for field; reordering the profile fields breaks
        // profiles already stored.
        if(id.startsWith("PHTH2Photo"))
        {
            out.write(photoData);
            return true;
        }
        if(id.equals("PHTH2Tourney"))
            return currentTable.saveState(out);
        if(id.equals(PROFILE_STORE))
        {
            Profile p = profile;
            out.writeUTF(p.name);
            out.writeUTF(p.userName);
            out.writeUTF(p.email);
            out.writeUTF(p.photoStamp);
            out.writeInt(p.userId);
            out.writeInt(p.chips);
            out.writeInt(p.onlineChips);
            out.writeInt(p.chipsInPlay);
            out.writeByte(p.avatar);
            out.writeUTF(p.pin);
            out.writeByte(p.sound);
            out.writeByte(p.soundPrompt);
            out.writeByte(p.vibration);
            out.writeByte(p.ignoreChat);
            return true;
        }
        return false;
    }

    /** Reads the record store {@code id} written by {@link #write}. */
    public final void read(String id, DataInputStream in) throws Exception
    {
        if(id.startsWith("PHTH2Photo"))
        {
            // A photo record is the whole stream, sized with available().
            photoData = new byte[in.available()];
            in.readFully(photoData);
            return;
        }
        if(id.equals("PHTH2Tourney"))
        {
            currentTable.loadState(in);
            return;
        }
        if(id.equals(PROFILE_STORE))
        {
            Profile p = profile;
            p.name = in.readUTF();
            p.userName = in.readUTF();
            p.email = in.readUTF();
            p.photoStamp = in.readUTF();
            p.userId = in.readInt();
            p.chips = in.readInt();
            p.onlineChips = in.readInt();
            p.chipsInPlay = in.readInt();
            p.avatar = in.readByte();
            p.pin = in.readUTF();
            p.sound = in.readByte();
            p.soundPrompt = in.readByte();
            p.vibration = in.readByte();
            p.ignoreChat = in.readByte();
        }
    }

    public SoundManager sounds;
    /** Sound handles by the ids the game plays: 0 a short sample, 2 the looped music. */
    public int[] soundIds = { -1, -1, -1 };
    public boolean vibrationSupported;

    /** Plays sound {@code id} {@code loops} times (-1 = until stopped), unless the Sound option is OFF. */
    public final void playSound(int id, int loops)
    {
        // Any positive sound setting plays; 0 is off.
        if(profile.sound > 0)
            sounds.play(soundIds[id], loops);
    }

    public static void stopSound()
    {
        ((PokerApp)instance).sounds.stop();
    }

    /** Vibrates for the profile's vibration setting. */
    public final void vibrate()
    {
        // A vibration setting of 0 gives a duration of 0; any other value gives 300.
        Vibration.duration = profile.vibration != 0 ? 300 : 0;
        SoundManager.vibrate();
    }

    /** Saves the profile to its record store. */
    public final void saveProfile()
    {
        RecordStoreUtil.saveRecord(PROFILE_STORE, this);
    }

    /** The Play menu's Tournament entry is hidden while set. */
    public boolean tournamentLocked;
    /** The Play menu opens with the panel animation while set. */
    public boolean animatePlayMenu = true;

    /** Opens the game lobby page {@code url} in the phone's browser; ends the program if the phone needs that first. */
    public final void openLobby(String url)
    {
        try
        {
            // platformRequest returns true when the MIDlet must exit before the phone can open the
            // URL. Errors are ignored.
            if(midlet.platformRequest(url))
                exit();
        }
        catch(Exception e)
        {
        }
    }

    /** The game server's HTTP base, ending with '/'; every request is serverUrl + "<op>/?sessionid=...". */
    public static String serverUrl = "";
    /** Sign-up asks for a phone number too. */
    public static boolean phoneRequired;
    public static boolean showBankOnReturn;
    /** The bank screen's art: header strip, title bar, and the player's own avatar picture. */
    public SpriteSheet headerImage;
    public SpriteSheet background;
    public SpriteSheet ownAvatar = new SpriteSheet();
    public boolean fromLobby;
    /** The online table chosen in the table list or by player search (reply children 3, 4, 8), and its buy-in. */
    public String host = "";
    public String port = "";
    public int tableId;
    public int selectedBuyIn;
    /** A tournament is saved in "PHTH2Tourney". */
    public boolean hasSavedTourney;
    public boolean selectedTable;
    /** Set when LevelMenu resumes the saved tournament instead of starting a level. */
    public boolean resumeTourney;

    /** Starts the newly created account: leaves guest mode, saves the profile and logs in as the account, as a new start would. */
    public final void resetSession()
    {
        guestMode = false;
        saveProfile();
        // The reply comes to handle() below.
        HttpClient.getInstance().send(loginUrl(), this);
    }

    /** The account's log-in reply (see resetSession): its id, rank, bank and PIN; its photos come at the next start. */
    public final boolean handle(NetRequest r)
    {
        // photoStamp is restored after readLogin, so this reply never changes it. Errors in the
        // reply are ignored, and the profile is saved either way.
        String stamp = profile.photoStamp;
        try
        {
            new LoadingScreen().readLogin(parseResponse(r));
        }
        catch(Exception e)
        {
        }
        profile.photoStamp = stamp;
        saveProfile();
        return false;
    }

    /** The one-frame sprite /gfx/<id>.png (43-49 the stock avatars), or null if it cannot be loaded. */
    public final SpriteSheet loadSprite(int id)
    {
        try
        {
            SpriteSheet s = new SpriteSheet();
            s.setImageFrames(Image.createImage("/gfx/" + id + ".png"), 1);
            return s;
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /** Whether the player's own photo {@code size} (0 small, 1 large) is loaded. */
    public final boolean hasPhoto(int size)
    {
        return photos[size] != null;
    }

    /** Joins the chosen online table (host, path, tableId). */
    public final void enterTable()
    {
        // The same setup as offline play, with networked set.
        TableSetup setup = tableSetup();
        setup.networked = true;
        ScreenManager.replace(new PokerTableScreen(setup));
    }

    /** Starts an offline table or head-to-head game at profile.level, or resumes the saved tournament. */
    public final void startOfflineGame()
    {
        ScreenManager.replace(new PokerTableScreen(tableSetup()));
    }

    /** Starts a new offline tournament of size profile.tourneySize. */
    public final void startNewTournament()
    {
        ScreenManager.replace(new PokerTableScreen(tableSetup()));
    }

    /** The table being played (it saves and loads "PHTH2Tourney"), or null. */
    public PokerTableScreen currentTable;
    /** What the table shows, and the offline dealer that fills it. */
    public TableState tableState = new TableState();
    public OfflineDealer offlineDealer = new OfflineDealer();
    /** Set: the table does not read a saved tournament. */
    public boolean skipLoad;
    /** Set when the program comes back from the background; the table then wakes from its idle pause. */
    public boolean wasResumed;
    /** The second UDP host of the online table, used instead of host while useAlternateHost is set. */
    public String alternateHost = "";
    public boolean useAlternateHost;
    /** The online table's outgoing packet is written here. */
    public java.io.ByteArrayOutputStream packetBuffer = new java.io.ByteArrayOutputStream();
    public DataOutputStream packetOut = new DataOutputStream(packetBuffer);

    /** The table's art, loaded by loadTableArt; headsUpAvatar is the head-to-head opponent's large avatar. */
    public SpriteSheet headsUpAvatar;
    public SpriteSheet stripTop;
    public SpriteSheet stripMiddle;
    public SpriteSheet stripBottom;
    public SpriteSheet curtainTop;
    public SpriteSheet curtainBottom;
    public SpriteSheet bottomBar;
    public SpriteSheet dealerButton;
    public SpriteSheet streetLabels;
    public SpriteSheet cardBack;
    public SpriteSheet cardFlip;
    public SpriteSheet cardRanks;
    public SpriteSheet cardSuits;
    public SpriteSheet chipSprites;
    public SpriteSheet winBanner;
    public SpriteSheet potLabelSprite;
    public SpriteSheet digitFont;
    public SpriteSheet avatars;
    public SpriteSheet raisePanel;
    public SpriteSheet bubbleSprite;
    /** The soft-key pictures at the table and in the menus. */
    public Image tableKeyIcon;
    public Image tableCenterIcon;
    public Image tableRightIcon;
    public Image menuKeyIcon;
    public Image menuCenterIcon;
    public Image menuRightIcon;
    /** Frame sizes of the table's art. */
    public static int stripTopWidth;
    public static int stripTopHeight;
    public static int stripMiddleWidth;
    public static int stripMiddleHeight;
    public static int stripBottomWidth;
    public static int stripBottomHeight;
    public static int logoWidth;
    public static int logoHeight;
    public static int avatarWidth;
    public static int avatarHeight;
    public static int bottomBarHeight;
    public static int bottomLineStart;
    public static int suitWidth;
    public static int suitHeight;
    public static int chipWidth;
    public static int chipHeight;
    public static int winBannerWidth;
    public static int winBannerHeight;
    public static int potLabelWidth;
    public static int potLabelHeight;
    public static int digitWidth;

    /** Loads the table's art from /gfx (frames stacked top to bottom) and the sizes the table lays out by. */
    public final void loadTableArt()
    {
        stripTop = sprite("striptop", 1);
        stripMiddle = sprite("stripmiddle", 1);
        stripBottom = sprite("stripbottom", 1);
        curtainTop = sprite("curtaintop", 1);
        curtainBottom = sprite("curtainbottom", 1);
        bottomBar = sprite("bottombar", 1);
        dealerButton = sprite("dealer", 1);
        streetLabels = sprite("streets", 3);
        cardBack = sprite("cardback", 1);
        cardFlip = sprite("cardflip", 1);
        cardRanks = sprite("ranks", 26);
        cardSuits = sprite("suits", 4);
        chipSprites = sprite("chips", 20);
        winBanner = sprite("winbanner", 2);
        potLabelSprite = sprite("potlabel", 2);
        digitFont = sprite("digits", 14);
        avatars = sprite("avatars", 8);
        raisePanel = sprite("raisepanel", 1);
        bubbleSprite = sprite("bubbletail", 4);
        tableKeyIcon = image("tablekey");
        tableCenterIcon = image("tablecenter");
        tableRightIcon = image("tableright");
        menuKeyIcon = image("menukey");
        menuCenterIcon = image("menucenter");
        menuRightIcon = image("menuright");
        stripTopWidth = stripTop.frameWidth;
        stripTopHeight = stripTop.frameHeight;
        stripMiddleWidth = stripMiddle.frameWidth;
        stripMiddleHeight = stripMiddle.frameHeight;
        stripBottomWidth = stripBottom.frameWidth;
        stripBottomHeight = stripBottom.frameHeight;
        // The logo may have failed to load, so its size is read only when it is present.
        if(logo != null)
        {
            logoWidth = logo.frameWidth;
            logoHeight = logo.frameHeight;
        }
        avatarWidth = avatars.frameWidth;
        avatarHeight = avatars.frameHeight;
        bottomBarHeight = bottomBar.frameHeight;
        bottomLineStart = avatarWidth + 2;
        suitWidth = cardSuits.frameWidth;
        suitHeight = cardSuits.frameHeight;
        chipWidth = chipSprites.frameWidth;
        chipHeight = chipSprites.frameHeight;
        winBannerWidth = winBanner.frameWidth;
        winBannerHeight = winBanner.frameHeight;
        potLabelWidth = potLabelSprite.frameWidth;
        potLabelHeight = potLabelSprite.frameHeight;
        digitWidth = digitFont.frameWidth;
    }

    /** Saves the running tournament to "PHTH2Tourney" (written by currentTable.saveState); false if none was saved. */
    public final boolean saveGame()
    {
        // Only tournaments (gameType 2) are saved; the && chain stops before the record store is
        // touched otherwise.
        return currentTable != null && currentTable.gameType == 2 && RecordStoreUtil.saveRecord("PHTH2Tourney", this);
    }

    /** Puts the player's own photo {@code size} (0 small, 1 large) in photos[size], from its record store if needed; false if there is none. */
    public final boolean loadPhoto(int size)
    {
        try
        {
            // A photo is decoded once and then kept. Load or decode errors just leave it null.
            if(photos[size] == null && RecordStoreUtil.loadRecord("PHTH2Photo" + size, this))
                photos[size] = Image.createImage(photoData, 0, photoData.length);
        }
        catch(Exception e)
        {
        }
        return photos[size] != null;
    }

    /** An amount as the table's digit sprites draw it: $12,500, or $1.5M from a million up. */
    public static String formatMoney(int amount)
    {
        // Truncates rather than rounds: 1,999,999 gives $1.9M and 12,500,000 gives $12.5M.
        if(amount >= 1000000)
            return "$" + amount / 1000000 + "." + amount / 100000 % 10 + "M";
        return "$" + formatAmount(amount);
    }

    /** {@code s}, cut and ended with ".." if it is wider than {@code width} in {@code font}. */
    public static String fitText(String s, int width, BitmapFont font, int flags)
    {
        if(font.getStringWidth(s, flags) <= width)
            return s;
        // Drops characters from the end until the text plus ".." fits. If nothing fits, the result
        // is ".." alone.
        int n = s.length();
        // Each try measures the cut text with ".." attached, so the width of the ellipsis is
        // counted.
        while(n > 0 && font.getStringWidth(s.substring(0, n) + "..", flags) > width)
            n--;
        return s.substring(0, n) + "..";
    }

    /** The reply of an HTTP request; throws with the server's message if it reports an error. */
    public static DataNode parseResponse(NetRequest r) throws Exception
    {
        // A failed transfer (status below 0) reports its body. Otherwise child 1 must be 0, and
        // any other value throws with child 2's text.
        if(r.status < 0)
            throw new Exception(new String(r.body));
        DataNode node = DataNode.parse(r.response);
        if(node.findChild(1).getIntValue() != 0)
            throw new Exception(node.findChild(2).value);
        return node;
    }

    /** Darkens the canvas under a menu: every other line black. */
    public static void dimScreen(javax.microedition.lcdui.Graphics g)
    {
        g.setColor(0);
        for(int y = 0; y < 149; y += 2)
            g.drawLine(0, y, 127, y);
    }

    /** The offline table the menus chose: profile.gameType at stake profile.level, tournament size profile.tourneySize, the player's name and avatar. */
    public final TableSetup tableSetup()
    {
        TableSetup setup = new TableSetup();
        setup.gameType = profile.gameType;
        setup.stakeIndex = profile.level;
        setup.tourneySizeIndex = profile.tourneySize;
        setup.playerName = profile.name;
        setup.avatarId = profile.avatar;
        return setup;
    }
}
