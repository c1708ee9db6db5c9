package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game's canvas and application: loads the fonts and images, sets up the
 * soft keys, holds the player's profile and the server settings, and starts
 * the first screens.
 */
public final class PokerApp extends GameView
{
    public BitmapFont[] fonts;
    public Profile profile;
    /** The message box that screens show with setMenu and setTicker. */
    public SearchPanel rootScreen;
    public SpriteSheet topBounds;
    public SpriteSheet bottomBounds;
    public SpriteSheet logo;
    public MenuLayout loadingBar;
    /** The side markers of the menus (10 frames). */
    public Image itemImage;
    /** The top of the content between the panels, and its height. */
    public int headerHeight = 40;
    public int footerHeight = 19;
    public int rowHeight = 149 - 40 - 19;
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
        input = fonts[0];
        profile = new Profile();
        RecordStoreUtil.loadRecord(PROFILE_STORE, this);
        serverUrl = AppProps.getParam(midlet, "Server-URL");
        gameCode = AppProps.getParam(midlet, "M7-Game-Code");
        if(gameCode == null)
            gameCode = "";
        version = AppProps.getParam(midlet, "MIDlet-Version");
        topBounds = sprite("top", 1);
        bottomBounds = sprite("bottom", 1);
        logo = sprite("logo", 1);
        itemImage = image("marker");
        loadingBar = new MenuLayout(null);
        loadingBar.icon = sprite("loading", 1);
        LogoOverlay.setImage(image("busy"));
        rootScreen = new SearchPanel(null, false);
        CommandManager cm = CommandManager.getInstance();
        cm.setup(this, false, 6);
        ComponentStyle left = new ComponentStyle();
        left.theme = fonts[0];
        left.backColor = -1;
        left.style = 0x20000;
        ComponentStyle right = new ComponentStyle();
        right.copyFrom(left);
        right.style = 0xa0000;
        CommandManager.setStyles(new Rect(78, 130, 48, 19), right, new Rect(2, 130, 48, 19), left);
        String[] labels = { "Yes", "No", "Cancel", "Back", "OK", "Exit" };
        for(int i = 0; i < labels.length; i++)
            CommandManager.setItem(new MenuItem(labels[i], i == 0 || i == 4, null, true), i);
        ScreenManager.push(new SplashScreen(image("splash"), image("banner")));
    }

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

    public final StackScreen initScreen()
    {
        return new LoadingScreen();
    }

    public final void onShow()
    {
    }

    public final void onHide()
    {
    }

    /** Ends the program. */
    public final void exit()
    {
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
    public static void setBusy(boolean on, int period)
    {
        EventLoop.setTimer(on, period);
    }

    public static void showLoading()
    {
        LogoOverlay.show();
    }

    public static void hideLoading()
    {
        LogoOverlay.hide();
    }

    /** The soft-key bar, which screens add to their children. */
    public static MenuLayout tourney()
    {
        return CommandManager.getInstance();
    }

    /** An amount of chips with thousands separators, e.g. 12,500. */
    public static String formatAmount(int amount)
    {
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
    public byte[] payload;

    /** Shows the busy overlay and sends the log-in request; the current screen gets the reply. */
    public final void startLoad()
    {
        showLoading();
        Commands.getInstance().send(serverUrl + "login/?token=" + TokenSigner.createToken(profile.userName, AppProps.getParam(midlet, "Server-Key")), (PacketListener)ScreenManager.current());
    }

    /** The player's own photo, small (0) and large (1). */
    public Image[] photos = new Image[2];

    /** Clears the session before a new log-in. */
    public final void reset()
    {
        sessionId = "";
    }

    /** Keeps the downloaded photo {@code size} (0 small, 1 large) for later starts. */
    public final void startLoad2(int size)
    {
        RecordStoreUtil.saveRecord("PHTH2Photo" + size, this);
    }

    public final void reset2()
    {
        payload = null;
    }

    /** The URL of a photo request: {@code query} names the users, {@code size} 0 small or 1 large. */
    public final String buildUrl(String query, byte size)
    {
        return serverUrl + "photos/?sessionid=" + sessionId + "&size=" + size + query;
    }

    /** Writes the record store {@code id}: the profile, or a photo. */
    public final boolean write(String id, DataOutputStream out) throws Exception
    {
        if(id.startsWith("PHTH2Photo"))
        {
            out.write(payload);
            return true;
        }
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
            payload = new byte[in.available()];
            in.readFully(payload);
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

    // ---- widgets ----

    /** Opens the game lobby page {@code url} in the phone's browser; ends the program if the phone needs that first. */
    public final void openLobby(String url)
    {
        try
        {
            if(midlet.platformRequest(url))
                exit();
        }
        catch(Exception e)
        {
        }
    }

    // ---- online ----

    // ---- table ----

    // ---- engine ----
}
