/*
 * Checks the framework behaviour the app's start rests on, with the phone pointed at a local port
 * that is not expected to answer and the test waiting until the loading screen is up. Probe
 * screens and Child components append their init, hide and key calls to one shared static log,
 * which each log-reading test clears before the steps it checks. settle and await give the event
 * loop time to handle what a test posts, and the hold flag lets a test stall that loop inside a
 * Probe's key handler. All tests share the one screen stack, so each replaces the top screen
 * before relying on it.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The framework rules the start rests on: screen stack, event dispatch, text layout. */
public class FrameworkTest
{
    static StringBuffer log = new StringBuffer();
    /**
     * Volatile so the event loop's thread sees the test thread clear it while spinning in
     * handleKey.
     */
    static volatile boolean hold;

    static class Probe extends StackScreen
    {
        String name;
        Probe(String name) { super(null); this.name = name; }
        public void initScreen() { log.append("init " + name + ";"); }
        public void onHide() { log.append("hide " + name + ";"); }
        /**
         * While hold is set this spins, keeping the event loop busy so that events posted
         * meanwhile can only wait in the queue.
         */
        public void handleKey(int k) { log.append(name + " key " + k + ";"); while(hold) Thread.yield(); }
    }

    static class Child extends Component
    {
        String name;
        Child(StackScreen p, String name) { super(p); this.name = name; }
        public void handleKey(int k) { log.append(name + " key " + k + ";"); }
    }

    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start("http://127.0.0.1:1/");
        assertNotNull(Phone.waitFor(LoadingScreen.class, 10000));
    }

    static void settle() throws Exception
    {
        // A fixed pause, not a condition wait: the assertions after it assume the loop has handled
        // the posted work within 300 ms.
        Thread.sleep(300);
    }

    @Test
    public void pushAndReplaceChangeTheTopScreen() throws Exception
    {
        Probe a = new Probe("a");
        Probe b = new Probe("b");
        log.setLength(0);
        ScreenManager.push(a);
        settle();
        assertSame(a, ScreenManager.current());
        ScreenManager.replace(b);
        settle();
        assertSame(b, ScreenManager.current());
        // The replaceAll drops hide entries of screens whose names start with neither a nor b,
        // such as whatever screen was on top before the push.
        assertEquals("init a;hide a;init b;", log.toString().replaceAll("hide [^ab][^;]*;", ""));
    }

    @Test
    public void keysGoToTheFocusedChildThenTheScreen() throws Exception
    {
        Probe s = new Probe("s");
        Child c1 = new Child(s, "c1");
        Child c2 = new Child(s, "c2");
        ScreenManager.replace(s);
        settle();
        log.setLength(0);
        s.setFocus(c2);
        // The key value 0x800000 shows in the log as 8388608; the focused c2 gets it first, then
        // its screen, and the unfocused c1 not at all.
        EventLoop.post(8, 0x800000, -22);
        settle();
        assertEquals("c2 key 8388608;s key 8388608;", log.toString());
        log.setLength(0);
        // With no focused child, the event goes only to the screen.
        s.setFocus((Component)null);
        EventLoop.post(8, 0x4000000, -5);
        settle();
        assertEquals("s key 67108864;", log.toString());
        assertSame(c1, c1);
    }

    static void await(String text) throws Exception
    {
        long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms for up to 5 s; on timeout the assertion message shows the whole log.
        while(log.indexOf(text) < 0 && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertTrue(log.toString(), log.indexOf(text) >= 0);
    }

    @Test
    public void aOneShotTimerAndTheEventsBeforeAFullQueueArrive() throws Exception
    {
        Probe s = new Probe("q");
        ScreenManager.replace(s);
        log.setLength(0);
        Scheduler t = Scheduler.getInstance(77);
        t.target = new Component(null) {
            public void onTimer(int id) { log.append("timer " + id + ";"); }
        };
        t.schedule(10, false);
        await("timer 77;");
        // the loop is held in key 1 while 28 more events are posted: the queue keeps those that fit
        hold = true;
        // Once "q key 1" is logged, the loop is stuck in handleKey, so keys 2 to 29 can only be
        // queued; after hold clears, key 2 must still arrive, however many later ones the full
        // queue dropped.
        EventLoop.post(8, 1, 0);
        await("q key 1;");
        for(int i = 2; i < 30; i++)
            EventLoop.post(8, i, 0);
        hold = false;
        await("q key 2;");
    }

    @Test
    public void textWrapsAtSpacesAndLineBreaks()
    {
        BitmapFont f = ((PokerApp)GameView.getInstance()).fonts[0];
        String text = "Play poker now\nok";
        int w = f.getStringWidth("Play poker", 0);
        int[][] lines = TextLayout.layout(text, f, w, 0);
        // lines[0] holds start offsets and lines[1] end offsets; a width of exactly "Play poker"
        // breaks at the following space, and the newline breaks again, giving three lines.
        assertEquals(3, lines[0].length);
        assertEquals("Play poker", text.substring(lines[0][0], lines[1][0]));
        assertEquals("now", text.substring(lines[0][1], lines[1][1]));
        assertEquals("ok", text.substring(lines[0][2], lines[1][2]));
        int[][] one = TextLayout.layout("Supercalifragilistic", f, 20, 0);
        // A word wider than 20 pixels is split over several lines, and the last line ends at the
        // string's end.
        assertTrue(one[0].length > 1);
        assertEquals("Supercalifragilistic".length(), one[1][one[0].length - 1]);
    }

    @Test
    public void textWidgetsAnswerMeasureAndDrawWithinTheirBounds()
    {
        BitmapFont f = ((PokerApp)GameView.getInstance()).fonts[0];
        Probe p = new Probe("p");
        TextLabel label = new TextLabel(p);
        label.style.font = f;
        label.setText("ok");
        assertTrue(label.fitsWithin(128));
        assertFalse(label.fitsWithin(2));
        ListItem h = new ListItem();
        assertNull(h.next());
        assertNull(h.previous());
        new ListBox(p).handleKey(536870912);   // down on an empty list
        byte[] plain = f.getGlyph('A', false, false), under = f.getGlyph('A', false, true), both = f.getGlyph('A', true, true);
        // With both flags set the glyph is 8 bytes longer than plain, and its first four extra
        // bytes equal those that the under glyph adds.
        assertEquals(plain.length + 8, both.length);
        for(int i = 0; i < 4; i++)
            assertEquals(under[plain.length + i], both[plain.length + i]);
        // a centred, filled label fills its bounds from their top left corner
        Image img = Image.createImage(60, 20);
        TextPainter.drawInBoundsWithBackground(img.getGraphics(), "i", new Rect(0, 0, 60, 20), f, 0x30001, 0xff000000, 0xff0000ff);
        int[] px = new int[1];
        // Reads the pixel at (1, 1), which must already hold the background colour 0xff0000ff.
        img.getRGB(px, 0, 1, 1, 1, 1, 1);
        assertEquals(0xff0000ff, px[0]);
    }
}
