package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays sounds through MMAPI players, one player per loaded sound file.
 */
public final class AudioPlayer
{
    private Player[] players;
    private int count;
    private Player current;

    /**
     * Only capacity is read here; it is the number of sounds load can store.
     */
    public AudioPlayer(boolean shared, int capacity, boolean exclusive, int volume)
    {
        players = new Player[capacity];
    }

    /** Loads a sound resource and returns its handle; a sound the phone cannot open (no audio line) stays silent. */
    public final int load(String filename, int unused)
    {
        String type = filename.endsWith(".mid") ? "audio/midi" : "audio/x-wav";
        try
        {
            Player p = Manager.createPlayer(getClass().getResourceAsStream(filename), type);
            p.realize();
            p.prefetch();
            players[count] = p;
        }
        catch(Throwable e) { }
        // The handle is returned and count advanced even when loading failed, so handles follow
        // load order; a failed sound leaves its slot null and play skips it.
        return count++;
    }

    public final boolean isPlaying()
    {
        return current != null && current.getState() == Player.STARTED;
    }

    /** Plays sound {@code handle} {@code loops} times (-1 = until stopped). */
    public final void play(int handle, int loops)
    {
        // Only one sound plays at a time: the previous one is stopped and rewound first.
        stop();
        if(handle < 0 || handle >= count)
            return;
        current = players[handle];
        if(current == null)
            return;
        try
        {
            current.setLoopCount(loops);
            current.start();
        }
        catch(Exception e) { }
    }

    public final void stop()
    {
        if(current == null)
            return;
        try
        {
            current.stop();
            // Rewinds so the next play of this sound starts from the beginning.
            current.setMediaTime(0);
        }
        catch(Exception e) { }
        current = null;
    }

    public final void playerUpdate(Player player, String event, Object data)
    {
        // The player == current check keeps an end event from a sound that was already replaced
        // from clearing the new one.
        if(PlayerListener.END_OF_MEDIA.equals(event) && player == current)
            current = null;
    }
}
