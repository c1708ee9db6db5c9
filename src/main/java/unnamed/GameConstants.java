/*
 * Shared numeric tables for chip values, blinds, entry fees and tournament payouts; BankScreen
 * uses ENTRY_FEES[0] as the amount a local bank reset restores.
 */
package unnamed;

public interface GameConstants {

	int[] CHIP_VALUES = new int[] { 1, 5, 25, 100, 500, 1000, 5000, 25000, 100000, 500000 };
	int[][] BLIND_LEVELS = new int[][] { { 5, 10 }, { 25, 50 }, { 50, 100 }, { 100, 200 }, { 200, 400 }, { 500, 1000 } };
	int[] ENTRY_FEES = new int[] { 1000, 5000, 10000, 20000, 40000, 100000 };
	short[] TOURNEY_SIZES = new short[] { 12, 18, 36, 100, 250 };
	/**
	 * Each row sums to the TOURNEY_SIZES entry at the same index, so 6 + 4 + 2 = 12 and the fourth
	 * row's twelve shares add up to 100.
	 */
	short[][] PRIZE_SHARES = new short[][] { { 6, 4, 2 }, { 9, 6, 3 }, { 15, 9, 6, 4, 2 },
			{ 30, 20, 13, 10, 8, 5, 3, 3, 2, 2, 2, 2 }, { 60, 40, 30, 20, 15, 12, 10, 10, 8, 8, 5, 5, 5, 4, 4, 4, 2, 2, 2, 2, 2 } };
}
