/*
 * Constant text tables for a poker game: rating labels, leaderboard and time-range names, card
 * rank names, chat phrases, nickname parts and taunt lines. As interface fields they are
 * implicitly public, static and final, so any implementing class, such as the sign-up screen,
 * reads them unqualified. Only the references are final; the array contents can still be changed.
 */
package unnamed;

public interface GameText {

    /**
     * Label k+1 sits at index k, so a rating r is read at index r - 1.
     */
    String[] ratingLabels = {
        "1: Root Canal",
        "2: Garbage",
        "3: Awful",
        "4: Disappointing",
        "5: Average",
        "6: Good",
        "7: Great",
        "8: Excellent",
        "9: Outstanding",
        "10: The Best"
    };

    String[] topListNames = {"Top Table Winners", "Top H2H Winners"};
    String[] timeRanges = {"All time", "Last 24 Hours", "Last 1 Week", "Last 1 Month"};

    /**
     * Thirteen ranks in ascending order from deuce to ace; column 0 holds the singular name and
     * column 1 the plural.
     */
    String[][] rankNames = {
        {"DEUCE", "DEUCES"}, {"THREE", "THREES"}, {"FOUR", "FOURS"},
        {"FIVE", "FIVES"}, {"SIX", "SIXES"}, {"SEVEN", "SEVENS"},
        {"EIGHT", "EIGHTS"}, {"NINE", "NINES"}, {"TEN", "TENS"},
        {"JACK", "JACKS"}, {"QUEEN", "QUEENS"}, {"KING", "KINGS"},
        {"ACE", "ACES"}
    };

    String[] chatPhrases = {
        "lol", "Nice Hand.", "Thank you.", "Good Game.",
        "You're welcome.", "Nice catch.", "Sorry about that!",
        "I can't believe that!", "That's poker.", "That was lucky."
    };

    String[] nicknames = {
        "Jumbo", "Rocket", "Hammer", "Sneaky", "Wild", "Pat", "Terry", "Donk",
        "Chaser", "Happy", "Lucky", "Fishy", "Grind", "Rocky", "Holdem",
        "Omaha", "Texas", "Crispy", "Funny", "Pocket", "Loose", "Maniac",
        "Chris", "Jackal", "Sheepy", "Eagle", "Slow", "Easy", "Allin", "Foldy",
        "Lumpy", "Bluffy", "Master"
    };

    String[] nicknameSuffixes = {
        "AA", "KK", "AK", "Aces", "Kings", "Ducks", "Money", "Chips", "Bluff",
        "Smith", "Jones", "Master", "_AA", "_AKs", "_00", "Donk", "_Moo",
        "Moose", "Fist", "Bomb", "Fitz"
    };

    /**
     * Five rows of three alternative lines each.
     */
    String[][] reactionLines = {
        {"Nice Try", "Can't Trap Me!", "Nobody Else Dodges That!"},
        {"All Day, Baby!", "I Am The Reaper!", "Shh! Hear The Greatness?"},
        {"You Played THAT??", "Unbelievable", "Lucky Donk!"},
        {"'nuther One Bites The Dust!", "Can't Beat Greatness!", "HA! So Sorry!"},
        {"Can't Beat Stupid And Lucky!", "Moron Should've Folded", "Idiot!"}
    };
}
