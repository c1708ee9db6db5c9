package unnamed;

/**
 * The vibration length in ms (0 = off), set from the profile's option.
 */
public final class Vibration
{
    /**
     * Static, so one setting serves the whole program.
     */
    public static int duration = 0;
}
