package unnamed;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import com.meldador.game.gameMidlet;

/** Test helper: runs the MIDlet in-process on MicroEmulator's device, with poker.jad's properties. */
public final class Phone
{
    /**
     * Tests may set properties here before start(), which then replaces this object with
     * poker.jad's values merged beneath them.
     */
    public static Properties props = new Properties();
    public static MIDletAccess access;
    public static boolean destroyed;
    /** Record stores to create before the MIDlet starts: name, then its one record. */
    public static Object[] records = {};
    /** The last URL the MIDlet asked the phone to open (platformRequest). */
    public static String requested;

    /** Starts the MIDlet once per JVM (tests fork a JVM per class); properties a test set in props stand over poker.jad's. */
    public static void start(String serverUrl) throws Exception
    {
        InputStream in = new FileInputStream("poker.jad");
        Properties jad = new Properties();
        jad.load(in);
        in.close();
        // Test values go in after the file's so they win; Server-URL is always the argument.
        jad.putAll(props);
        props = jad;
        props.setProperty("Server-URL", serverUrl);
        // A headless device: no window, with J2SE input, display and fonts.
        EmulatorContext ctx = new EmulatorContext() {
            final DisplayComponent dc = new NoUiDisplayComponent();
            final InputMethod im = new J2SEInputMethod();
            final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            final FontManager fm = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return dc; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            public InputStream getResourceAsStream(String n) { return getClass().getResourceAsStream(n); }
            // Returning false tells the MIDlet it need not exit for the request.
            public boolean platformRequest(String url) { requested = url; return false; }
        };
        Common common = new Common(ctx) {
            public String getAppProperty(String key) { return props.getProperty(key); }
            // Exit is only flagged here; StartTest polls destroyed.
            public void notifyDestroyed(MIDletContext c) { destroyed = true; }
        };
        // Record stores live in memory, so a start sees only those listed in records.
        common.setRecordStoreManager(new MemoryRecordStoreManager());
        common.setDevice(DeviceImpl.create(ctx, Phone.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        // The context is set on this thread before the record stores below are opened.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        // records holds pairs, so its length must be even; each store gets exactly one record,
        // which has id 1.
        for(int i = 0; i < records.length; i += 2)
        {
            RecordStore rs = RecordStore.openRecordStore((String)records[i], true);
            byte[] b = (byte[])records[i + 1];
            rs.addRecord(b, 0, b.length);
            rs.closeRecordStore();
        }
        gameMidlet m = new gameMidlet();
        access = MIDletBridge.getMIDletAccess(m);
        access.startApp();
    }

    /** Presses and releases a key, then lets the event loop run. */
    public static void key(int code) throws Exception
    {
        // Press and release make one full keystroke; the 100 ms sleep lets the MIDlet react before
        // the next key or assert.
        access.getDisplayAccess().keyPressed(code);
        access.getDisplayAccess().keyReleased(code);
        Thread.sleep(100);
    }

    /** Waits until the top screen is a {@code type} that has finished sliding in; null on timeout. */
    public static StackScreen waitFor(Class type, long ms) throws Exception
    {
        // Polls every 50 ms; returns null once ms has passed.
        long end = System.currentTimeMillis() + ms;
        while(System.currentTimeMillis() < end)
        {
            StackScreen s = ScreenManager.current();
            // state 0 or 4: slid in (startOpening/startOpeningFully done); screenClosing is cleared before the slide's timer is set
            if(type.isInstance(s) && (!(s instanceof BaseScreen) || !BaseScreen.screenClosing && ((BaseScreen)s).timer == null && ((BaseScreen)s).state % 4 == 0))
                return s;
            Thread.sleep(50);
        }
        return null;
    }
}
