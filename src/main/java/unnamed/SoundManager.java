/*
 * Wraps one lazily created AudioPlayer for loading and playing sounds, keeps the last played sound
 * in static fields for replay, and drives the device vibrator through Display.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// Audio/vibration helper class
public class SoundManager implements PlayerListener {
    public AudioPlayer audio;
    public boolean initialized = false;
    public static int lastSound = -1;
    public static int lastLoops = 1;
    
    public final int loadSound(String filename) {
        // The player is created on the first call, even when filename is null, because initialized
        // is set before the null check.
        if (!initialized) {
            audio = new AudioPlayer(false, 12, true, 10);
        }
        initialized = true;
        int handle = -1;
        if (filename == null) {
            return -1;
        }
        try {
            // A Throwable from load is printed and handle stays -1, so callers get -1 for both a
            // null name and a failed load.
            handle = audio.load(filename, -1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return handle;
    }
    
    public final void replayLast() {
        // lastSound starts at -1, so nothing plays until play has been called once.
        if (lastSound >= 0) {
            play(lastSound, lastLoops);
        }
    }
    
    public boolean isPlaying() {
        return audio.isPlaying();
    }
    
    public final void play(int handle, int loops) {
        audio.play(handle, loops);
        lastSound = handle;
        lastLoops = loops;
    }
    
    public final void stop() {
        audio.stop();
    }
    
    public void playerUpdate(Player player, String event, Object data) {
        audio.playerUpdate(player, event, data);
    }
    
    public static boolean vibrate() {
        // A duration of zero or less turns vibration off, and the Display call is skipped.
        if (Vibration.duration <= 0) {
            return false;
        }
        return Display.getDisplay(GameView.getMidlet()).vibrate(Vibration.duration);
    }
    
    public static boolean stopVibrate() {
        if (Vibration.duration <= 0) {
            return false;
        }
        // Per MIDP, vibrate(0) stops any running vibration.
        return Display.getDisplay(GameView.getMidlet()).vibrate(0);
    }
}
