package unnamed;

/**
 * Layout and animation tables (128x149 canvas) of the table screen: the
 * speech bubbles per screen slot (slot 5 is the player's own seat), the
 * curtain frames, the flashing colours and the paths of the board cards;
 * and the rows of the bank screen.
 */
public final class LayoutTables
{
    /** Head-to-head bubbles: slot 0 the opponent's chat, slot 1 its actions, slot 5 the player. Tails: 0 below, 1 left, 2 right, 3 lower right. */
    public static final int[] headsUpBubbleX = { 1, 21, 1, 1, 1, 1 };
    public static final int[] headsUpBubbleY = { 14, 42, 14, 14, 14, 62 };
    public static final int[] headsUpBubbleWidth = { 70, 50, 70, 70, 70, 70 };
    public static final int[] headsUpBubbleHeight = { 25, 25, 25, 25, 25, 25 };
    public static final byte[] headsUpBubbleTail = { 2, 2, 2, 2, 2, 0 };

    /** Six-seat bubbles (70x25, tail 9 px): left of the opponents' avatars at x=109, right of the player's own cards. */
    public static final int[] bubbleX = { 30, 30, 30, 30, 30, 30 };
    /**
     * The five opponent rows are 18 px apart; the player's bubble sits at y = 104.
     */
    public static final int[] bubbleY = { 17, 35, 53, 71, 89, 104 };
    public static final byte[] bubbleTail = { 2, 2, 2, 2, 2, 1 };

    /** The curtain per frame, 0 open .. 7 closed: the bottom of the top curtain and the top of the bottom curtain. */
    public static final int[] curtainTopY = { -8, 4, 16, 28, 40, 52, 64, 75 };
    /**
     * The top curtain moves down 12 px per frame (11 px in the last one), and the bottom curtain
     * moves up the same amount; when closed they overlap from 66 to 75.
     */
    public static final int[] curtainBottomY = { 149, 137, 125, 113, 101, 89, 77, 66 };

    /** The two colours flashing text alternates between. */
    public static final int[] flashColors = { 0xffffc221, 0xffffffff };

    /** The flop: the stack slides over the board at (57,2), its top card (drawn 13 px right) passing each slot, then lifts off. */
    public static final byte[] flopX = { 14, 29, 44, 51, 58, 65, 72, 72, 72, 72 };
    /**
     * x moves 15 px per frame, then 7 px per frame past the slots, then stays at 72 while y rises
     * 7 px per frame.
     */
    public static final byte[] flopY = { 19, 9, -1, -1, -1, -1, -1, -8, -15, -22 };

    /** The turn (the river adds 14): the card comes up to its slot at x=99, then the stack lifts off. */
    public static final int[] streetX = { 62, 70, 78, 86, 86, 86, 86 };
    /**
     * x moves 8 px per frame up to 86 and then stays there while y rises 6 px per frame.
     */
    public static final byte[] streetY = { 17, 10, 3, -1, -7, -13, -19 };

    /** The bank screen's four 8 px rows (label, value, label, value) inside its info box at y 10..50. */
    public static final int[] rowY = { 12, 20, 30, 38 };
}
