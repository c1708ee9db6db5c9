package unnamed;

/**
 * The y positions of a screen's top and bottom panels for each frame of the
 * slide animation: 0 fully open, 3 normal, 7 closed (128x149 canvas).
 */
public final class SlideFrames
{
    public static final int[] top = { -40, -27, -13, 0, 8, 17, 25, 34 };
    /**
     * Indexed alike with top, so both hold the same eight frames.
     */
    public static final int[] bottom = { 149, 143, 136, 130, 116, 102, 88, 74 };
}
