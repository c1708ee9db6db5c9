/*
 * Models a 52-card deck as byte values 0 to 51, where a card's rank is its value mod 13 and its
 * suit its value divided by 13. shuffle writes a random permutation into cards and resets
 * position, and deal then hands the cards out in order. Static helpers draw uniform and roughly
 * normal random integers.
 */
package unnamed;

import java.util.Random;

public final class Deck implements Stakes {

    public byte cards[];
    public byte position;

    public static Random random = new Random();

    public Deck() {
        initCards();
    }

    private void initCards() {
        cards = new byte[52];
    }

    public final void shuffle() {
        position = 0;
        int skip = 0;
        int r;
        byte[] b = new byte[52];
        int left = b.length;
        for (byte i = 0; i < b.length; i++)
            b[i] = i;
        // Each pass picks the r-th card still untaken. For example, with 52 left and r = 3, the
        // scan passes values 0, 1 and 2 and takes 3, then marks it -1 so later passes skip it.
        for (byte nextSlot = 0; nextSlot < b.length; nextSlot++, left--, skip = 0) {
            /* Find a random value of the remaining values. */
            r = randomInt(left);

            /* Skip r of the cards still left and take the next one. */
            byte nextItem;
            for (nextItem = 0; nextItem < b.length; nextItem++) {
                if (b[nextItem] != -1) {
                    if (skip++ >= r)
                        break;
                }
            }
            cards[nextSlot] = nextItem;
            b[nextItem] = -1;
        }
    }

    public final byte deal() {
        // Once all 52 cards are dealt, every further call returns -1.
        return (position < cards.length) ? cards[position++] : -1;
    }

    public static final byte rank(byte card) {
        return ((byte) (card % 13));
    }

    public static final byte suit(byte card) {
        return ((byte) (card / 13));
    }

    /* Random Helper Functions ------------------------------------------------ */

    public static final int randomInt(int i) {
        // nextInt() % i lies strictly between -i and i, so negating a negative result gives a
        // value from 0 to i - 1.
        int r = (random.nextInt() % i);
        return (r > 0) ? r : -r;
    }

    public static int randomBiased(int bias, int deviation) {
        int r = 0;

        for (int i = 0; i < 12; i++)
            r += (random.nextInt() & 0xFFF);

        // Twelve draws of 0 to 4095 sum to a mean near 24576 with a spread near 4096. Centring,
        // shifting and scaling give roughly (sum - 24576) * deviation / 4096, a near-normal offset
        // whose spread is about deviation.
        r = ((r - (4096 * 6)) >> 2);
        r *= (deviation << 10);
        r >>= 20;

        // Negative results are discarded and drawn again, so the value returned is never below
        // zero.
        return (((bias + r) >= 0) ? (bias + r) : randomBiased(bias, deviation));
    }
}
