/*
 * Simulates a multi-table tournament. Entries each have a name, a value that is spent like a chip
 * stack, a rank and an avatar, and they sit in fixed-size buckets of slots; one focus slot in one
 * focus bucket is reserved for entry 0. The constructor allocates everything and deals entries
 * round-robin, and setEntry fills in each entry. playHand then plays a random hand at every bucket
 * except the focus one, re-ranks the field, drops entries whose value is at or below zero and
 * moves entries between buckets to keep them even. Slot contents and order positions are indexes
 * into the shared entries array, with -1 marking an empty slot, and writeTo and readFrom save and
 * restore this state in one fixed byte layout.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Roster {

    /**
     * Fixed seat count of every bucket; it sizes each slots array and bounds every slot loop.
     */
    public byte slotsPerBucket;
    public short entryCount;       // total entries in the pool
    /**
     * Starts equal to entryCount and falls as sortEntries ranks entries whose value reached zero;
     * bucketsNeeded and balance size the field from it.
     */
    public short unplacedCount;    // entries still in play
    public Entrant[] entries;    // all entries
    public byte bucketCount;      // how many buckets we have
    public RosterBucket[] buckets;       // entry index per slot of each bucket
    /**
     * Entry indexes in standing order: positions 0 to unplacedCount-1 hold entries still seated,
     * best first, and the tail holds eliminated entries, with the latest eliminated nearest the
     * front of the tail.
     */
    public short[] order;          // display order after sorting
    /**
     * Neither blind is set by the constructor, so both stay 0 until they are assigned or read by
     * readFrom.
     */
    public int bigBlind;
    public int smallBlind;
    public short focusBucket;      // which bucket the seat belongs to
    public byte focusSlot;        // seat position inside that bucket

    /**
     * Every entry starts counted as unplaced and in identity order, and every slot starts at -1.
     * bucketCount is computed after unplacedCount is set because bucketsNeeded reads it; for
     * example, 23 entries at 9 slots give (23 + 8) / 9 = 3 buckets.
     */
    public Roster(short entryCount, byte slotsPerBucket, short focusBucket, byte focusSlot) {
        this.entryCount = entryCount;
        unplacedCount = entryCount;
        this.slotsPerBucket = slotsPerBucket;
        this.focusBucket = focusBucket;
        this.focusSlot = focusSlot;

        entries = new Entrant[entryCount];
        order = new short[entryCount];

        // create the entries
        for (short i = 0; i < entryCount; ++i) {
            order[i] = i;
            entries[i] = new Entrant();
        }

        bucketCount = bucketsNeeded();

        buckets = new RosterBucket[bucketCount];

        for (short i = 0; i < bucketCount; ++i) {
            buckets[i] = new RosterBucket();
            buckets[i].cursor = 0;
            buckets[i].slots = new short[slotsPerBucket];
            for (short j = 0; j < slotsPerBucket; ++j) {
                buckets[i].slots[j] = -1;
            }
        }

        
        // Deals only after the buckets exist; names and values arrive later through setEntry.
        distribute();
    }

    /**
     * Ignores out-of-range indexes. Marks the entry pending so that refreshSortKeys tracks it,
     * sets sortKey to the starting value, and gives every entry rank 1 until the first
     * sortEntries.
     */
    public final void setEntry(short index, String name, int value, byte avatar) {
        if (index < 0 || index >= entryCount) {
            return;
        }
        entries[index].pending = true;
        entries[index].name = name;
        entries[index].value = value;
        entries[index].id = index;
        entries[index].avatar = avatar;
        entries[index].sortKey = value;
        entries[index].rank = 1;
    }

    /**
     * Copies the current value of every entry still pending into sortKey. Entries knocked out in
     * the following hand are therefore later ordered by the value they held before it.
     */
    private void refreshSortKeys() {
        for (short i = 0; i < entryCount; ++i) {
            if (entries[i].pending) {
                entries[i].sortKey = entries[i].value;
            }
        }
    }

    private void rebalance() {
        sortEntries();
        balance();
    }

    /**
     * Counts the non-empty slots of a bucket; 0 means the bucket has been emptied.
     */
    private byte countFilled(int bucket) {
        byte count = 0;

        for (byte slot = 0; slot < slotsPerBucket; ++slot) {
            if (buckets[bucket].slots[slot] != -1) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Ceiling division giving the buckets needed to seat the remaining entries; for example, 10
     * entries at 9 per bucket give (10 + 8) / 9 = 2.
     */
    private byte bucketsNeeded() {
        return (byte) ((unplacedCount + slotsPerBucket - 1) / slotsPerBucket);
    }

    /**
     * Buckets still holding at least one entry; emptied buckets stay in the array but hold only
     * -1.
     */
    private byte nonEmptyBuckets() {
        byte count = 0;

        for (byte i = 0; i < bucketCount; ++i) {
            if (countFilled(i) > 0) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Puts the entry into the first free slot it may use and records the bucket in the entry; it
     * returns false and changes nothing if there is none. In the focus bucket entry 0 may use only
     * focusSlot and every other entry skips it: for entry 0 the test is true on every slot except
     * focusSlot, and for other entries only on focusSlot.
     */
    private boolean place(short entryIndex, byte bucket) {
        for (byte slot = 0; slot < slotsPerBucket; ++slot) {
            boolean heroSlot = (bucket == focusBucket) && ((slot == focusSlot) == (entryIndex != 0));

            if (heroSlot || buckets[bucket].slots[slot] != -1) {
                continue;
            }

            buckets[bucket].slots[slot] = entryIndex;
            entries[entryIndex].bucketIndex = bucket;
            return true;
        }

        return false;
    }

    /**
     * Frees a slot and returns its entry index. The slot must be occupied, since an empty one
     * would index entries with -1.
     */
    private short removeAt(byte slot, byte bucket) {
        short entryIndex = buckets[bucket].slots[slot];
        entries[entryIndex].bucketIndex = -1;
        buckets[bucket].slots[slot] = -1;
        return entryIndex;
    }

    private void distribute() {     // Spread out entries over buckets
        // Starting at the focus bucket makes entry 0 the first placement there, so it takes the
        // reserved focusSlot; each later entry goes to the next bucket, wrapping at bucketCount.
        byte bucket = (byte) focusBucket;

        for (short i = 0; i < entryCount; ++i) {
            place(i, bucket++);

            if (bucket >= bucketCount) {
                bucket = 0;
            }
        }
    }

    /**
     * Acts only while the focus seat is occupied; once sortEntries clears that seat, the bucket
     * layout is left as it is.
     */
    private void balance() {
        if (buckets[focusBucket].slots[focusSlot] == -1) {
            return;
        }

        // Empties the smallest buckets other than the focus one until no more buckets are in use
        // than the remaining entries need.
        byte needBuckets = bucketsNeeded();
        int active = nonEmptyBuckets();

        while (active > needBuckets) {
            evictBucket();
            --active;
        }

        // Bounds checked in the loop below; for example, 20 entries in 3 buckets of 9 give minFill
        // 20 / 3 = 6 and maxFill (20 + 8) / 3 = 9.
        int minFill = unplacedCount / active;
        int maxFill = (unplacedCount + slotsPerBucket - 1) / active;

        byte fromBucket;
        byte toBucket;
        byte fromCount;
        byte toCount;
        boolean good;

        // Each pass moves one random entry from the fullest bucket to the emptiest non-empty one.
        // It repeats until the fullest holds at most maxFill and the emptiest at least minFill,
        // with ties going to the lowest bucket index.
        do {
            fromBucket = findMostFilled();
            toBucket = findLeastFilled(false);

            fromCount = countFilled(fromBucket);
            toCount = countFilled(toBucket);

            good = true;

            if (fromCount > maxFill || toCount < minFill) {
                good = false;

                // randomOccupiedSlot never returns the focus seat, so entry 0 stays where it is.
                int slot = randomOccupiedSlot(fromBucket);
                short entryIndex = removeAt((byte) slot, fromBucket);
                place(entryIndex, toBucket);
            }
        } while (!good);
    }

    private void evictBucket() { // Move all entries out of one bucket

        // The focus bucket is never chosen. Every slot is cleared before re-placing, which makes
        // the emptied bucket invisible to findLeastFilled, so no entry is put back into it.
        byte bucket = findLeastFilled(true);
        short[] saved = new short[slotsPerBucket];

        for (int i = 0; i < slotsPerBucket; ++i) {
            saved[i] = buckets[bucket].slots[i];
            buckets[bucket].slots[i] = -1;
        }

        for (int i = 0; i < slotsPerBucket; ++i) {
            if (saved[i] != -1) {
                byte dest = findLeastFilled(false);
                place(saved[i], dest);
            }
        }
    }

    /**
     * Returns the lowest bucket index with the fewest occupied slots, ignoring empty buckets and,
     * when excludeFocus is set, the focus bucket; it returns -1 if nothing qualifies. bestCount
     * starts one above the largest possible count so the first candidate always wins.
     */
    private byte findLeastFilled(boolean excludeFocus) {
        byte best = -1;

        byte bestCount = (byte) (slotsPerBucket + 1);

        for (byte i = 0; i < bucketCount; ++i) {
            if (excludeFocus && i == focusBucket) {
                continue;
            }

            byte count = countFilled(i);

            if (count == 0) {
                continue;
            }

            if (count < bestCount) {
                bestCount = count;
                best = i;
            }
        }

        return best;
    }

    /**
     * Returns the lowest bucket index with the most occupied slots, or -1 when every bucket is
     * empty.
     */
    private byte findMostFilled() {
        byte best = -1;
        byte bestCount = 0;

        for (byte i = 0; i < bucketCount; ++i) {
            byte count = countFilled(i);

            if (count > bestCount) {
                bestCount = count;
                best = i;
            }
        }

        return best;
    }

    // picks a random occupied slot of the bucket
    private byte randomOccupiedSlot(byte bucket) {
        // The draw is an ordinal among the occupied slots, and the second scan maps it back to a
        // slot index.
        byte count = countFilled(bucket);
        byte target = (byte) Deck.randomInt(count);
        byte focusOrdinal = 0;        // occupied slots before the focus slot

        for (byte slot = 0; slot < focusSlot; ++slot) {
            if (buckets[bucket].slots[slot] != -1) {
                ++focusOrdinal;
            }
        }

        // In the focus bucket, an ordinal that would land on the focus seat shifts to the next
        // one, wrapping. For example, with 4 occupied and the focus seat as ordinal 2, a draw of 2
        // becomes 3. balance calls this only while the focus seat is occupied, so that ordinal
        // really is the focus seat.
        if (bucket == focusBucket && target == focusOrdinal) {
            target = (byte) ((target + 1) % count);
        }

        byte index = 0;

        for (byte slot = 0; slot < slotsPerBucket; ++slot) {
            if (buckets[bucket].slots[slot] != -1) {
                if (index++ == target) {
                    return slot;
                }
            }
        }

        return -1;
    }

    /**
     * Re-ranks the field. Entries at value 0 or below are taken out of their slots and ranked at
     * the tail, while the rest keep their slots and are ranked by value.
     */
    private void sortEntries() {
        short nonPositiveCount = 0;
        short positiveCount = 0;

        short[] nonPositive = new short[unplacedCount];
        short[] positive = new short[unplacedCount];

        for (short i = 0; i < bucketCount; ++i) {
            if (countFilled(i) == 0) {
                continue;
            }

            for (short j = 0; j < slotsPerBucket; ++j) {
                short entryIndex = buckets[i].slots[j];

                if (entryIndex == -1) {
                    continue;
                }

                Entrant entry = entries[entryIndex];
                if (entry.value <= 0) {
                    buckets[i].slots[j] = -1;
                    nonPositive[nonPositiveCount++] = entryIndex;
                } else {
                    positive[positiveCount++] = entryIndex;
                }
            }
        }

        // sort entries with no value left by sort key, lowest first
        for (short i = (short) (nonPositiveCount - 1); i >= 0; --i) {
            for (short j = 1; j <= i; ++j) {
                Entrant prev = entries[nonPositive[j - 1]];
                Entrant curr = entries[nonPositive[j]];

                if (prev.sortKey > curr.sortKey) {
                    short temp = nonPositive[j - 1];
                    nonPositive[j - 1] = nonPositive[j];
                    nonPositive[j] = temp;
                }
            }
        }

        // sort remaining entries by value, highest first
        for (short i = (short) (positiveCount - 1); i >= 0; --i) {
            for (short j = 1; j <= i; ++j) {
                Entrant prev = entries[positive[j - 1]];
                Entrant curr = entries[positive[j]];

                if (prev.value < curr.value) {
                    short temp = positive[j - 1];
                    positive[j - 1] = positive[j];
                    positive[j] = temp;
                }
            }
        }

        // assign ranks to entries with no value left
        int cursor = 0;
        int tieCount;

        // Walks groups of equal sortKey, lowest first. Each group shrinks unplacedCount by its
        // size, and its members share rank unplacedCount + 1 and take the order positions just
        // above it. For example, with 10 left and two entries out at sortKey 500, unplacedCount
        // becomes 8 and both get rank 9 in order[8] and order[9]; a later group at sortKey 800
        // gets rank 8 in order[7].
        for (short i = 0; i < nonPositiveCount; i += tieCount) {
            tieCount = 1;

            int groupKey = entries[nonPositive[i]].sortKey;

            for (short j = (short) (i + 1); j < nonPositiveCount; ++j) {
                if (groupKey != entries[nonPositive[j]].sortKey) {
                    break;
                }

                ++tieCount;
            }

            unplacedCount -= tieCount;

            for (short j = 0; j < tieCount; ++j) {
                Entrant entry = entries[nonPositive[i + j]];
                entry.rank = (short) (unplacedCount + 1);
                // No longer pending, so refreshSortKeys stops updating this entry's sortKey and
                // its rank is kept.
                entry.pending = false;
                order[unplacedCount + j] = nonPositive[i + j];
            }
        }

        // assign ranks to remaining entries
        for (short i = 0; i < positiveCount; i += tieCount) {
            tieCount = 1;

            int value = entries[positive[i]].value;

            for (short j = (short) (i + 1); j < positiveCount; ++j) {
                if (value != entries[positive[j]].value) {
                    break;
                }

                ++tieCount;
            }

            for (short j = 0; j < tieCount; ++j) {
                order[i + j] = positive[i + j];

                Entrant entry = entries[positive[i + j]];
                entry.rank = (short) (i + 1);
            }
        }
    }

    /**
     * Advances the bucket's stored cursor to the next occupied slot and returns it, so the cursor
     * moves one seat for each hand played at that bucket.
     */
    private byte moveButton(int bucket) {
        byte from = buckets[bucket].cursor;

        buckets[bucket].cursor = nextFilledSlot(bucket, from);

        return buckets[bucket].cursor;
    }

    /**
     * Scans forward from the slot after from, wrapping to 0, and stops at the first occupied slot.
     * The scan allows slotsPerBucket + 1 steps, so if from is the only occupied slot it wraps back
     * to from itself. For example, with 9 slots, from 8 and slots 0 and 1 empty, the result is 2.
     */
    private byte nextFilledSlot(int bucket, byte from) {
        byte slot = from;
        int scanned = 0;
        RosterBucket savedlevel = buckets[bucket];

        do {
            ++scanned;
            ++slot;

            if (slot >= slotsPerBucket) {
                slot = 0;
            }
        } while (savedlevel.slots[slot] == -1 && scanned <= slotsPerBucket);

        return slot;
    }

    public final void playHand() { // A hand at every other table, then the standings and the table balance
        // Must run before any value moves, so that sortKey holds each entry's value at the start
        // of the hand.
        refreshSortKeys();

        for (byte i = 0; i < bucketCount; ++i) {
            if (i == focusBucket) {
                continue;
            }

            playTableHand(i);
        }

        rebalance();
    }

    /**
     * Skips buckets with fewer than two entries. The button, small blind and big blind are
     * successive occupied slots, and an entry short of a blind posts all it has.
     */
    private void playTableHand(byte bucket) {
        short bratPosition = -1;
        byte filled = countFilled(bucket);

        if (filled < 2) {
            return;
        }

        byte buttonSlot = moveButton(bucket);
        int pot = 0;

        RosterBucket savedlevel = buckets[bucket];
        byte smallBlindSlot = nextFilledSlot(bucket, buttonSlot);
        byte bigBlindSlot = nextFilledSlot(bucket, smallBlindSlot);

        Entrant smallBlindEntry = entries[savedlevel.slots[smallBlindSlot]];
        if (smallBlindEntry.value < smallBlind) {
            pot += smallBlindEntry.value;
            smallBlindEntry.value = 0;
        } else {
            pot += smallBlind;
            smallBlindEntry.value -= smallBlind;
        }

        Entrant bigBlindEntry = entries[savedlevel.slots[bigBlindSlot]];
        if (bigBlindEntry.value < bigBlind) {
            pot += bigBlindEntry.value;
            bigBlindEntry.value = 0;
        } else {
            pot += bigBlind;
            bigBlindEntry.value -= bigBlind;
        }

        // smallestStack is read after the blinds are paid, so a bet of at most smallestStack never
        // takes any joining entry below zero.
        int smallestStack = -1;
        int bet = 0;

        short[] involved = new short[slotsPerBucket];
        int involvedCount = 0;

        for (byte slot = 0; slot < slotsPerBucket; ++slot) {
            short entryIndex = savedlevel.slots[slot];

            if (entryIndex == -1) {
                continue;
            }

            // Each occupied slot, blinds included, joins the hand when Deck.randomInt(100) returns
            // below 30.
            if (Deck.randomInt(100) < 30) {
                involved[involvedCount++] = entryIndex;

                int value = entries[entryIndex].value;

                if (smallestStack == -1 || value < smallestStack) {
                    smallestStack = value;
                }

                // If several entries with this avatar join, the last one recorded holds this
                // position.
                if (entries[entryIndex].avatar == 7) {
                    // position of this entry within involved
                    bratPosition = (short) (involvedCount - 1);
                }
            }
        }

        // Also taken when nobody joined: smallestStack is still -1, but the pay-in loop then has
        // no entries to charge.
        if (smallestStack <= bigBlind) {
            bet = smallestStack;
        } else {
            // For example, a smallest stack of 2000 and a draw of 30 give percent 50 and a bet of
            // 1000. A draw of 85 gives 105, which is capped to 100, so the bet is the whole stack.
            int percent = (byte) Deck.randomInt(100) + 20;

            if (percent > 100) {
                percent = 100;
            }

            bet = (smallestStack * percent) / 100;
        }

        for (byte i = 0; i < involvedCount; ++i) {
            short entryIndex = involved[i];

            pot += bet;
            entries[entryIndex].value -= bet;
        }

        // With nobody joined, the blinds go back to the big blind entry. Otherwise one joining
        // entry takes the whole pot, and a joined entry with avatar 7 also wins whenever
        // Deck.randomInt(2) returns 0.
        if (involvedCount == 0) {
            bigBlindEntry.value += pot;
        } else {
            int receiverIndex = Deck.randomInt(involvedCount);

            if (bratPosition != -1 && Deck.randomInt(2) == 0) {
                receiverIndex = bratPosition;
            }

            Entrant receiver = entries[involved[receiverIndex]];
            receiver.value += pot;
        }
    }

    public final String getName(short entryIndex) {
        return entries[entryIndex].name;
    }

    /**
     * Returns the entry index at a focus-bucket slot, or -1 if the slot is empty; entryAt and the
     * accessors that use it need an occupied slot.
     */
    public final short getFocusedIndex(byte slot) {
        return buckets[focusBucket].slots[slot];
    }

    private Entrant entryAt(byte slot) {
        return entries[getFocusedIndex(slot)];
    }

    public final String nameAt(byte slot) {
        return entryAt(slot).name;
    }

    public final int valueAt(byte slot) {
        return entryAt(slot).value;
    }

    public final byte avatarAt(byte slot) {
        return entryAt(slot).avatar;
    }

    public final void setValueAt(byte slot, int value) {
        entryAt(slot).value = value;
    }

    /**
     * index is a standing position in order, with 0 for the leader.
     */
    public final short getRankByOrder(int index) {
        return entries[order[index]].rank;
    }

    public final String getNameByOrder(int index) {
        return entries[order[index]].name;
    }

    public final int getValueByOrder(int index) {
        return entries[order[index]].value;
    }

    public final short getRankOfEntry(int entryIndex) {
        return entries[entryIndex].rank;
    }

    /**
     * Writes the header, then each entry in index order, then each bucket's slots followed by its
     * cursor. entryCount, sortKey and pending are not written, and names go out as a length byte
     * plus one UTF-16 char each.
     */
    public final boolean writeTo(DataOutputStream out) throws Exception {
        out.writeByte(slotsPerBucket);
        out.writeShort(unplacedCount);
        out.writeByte(bucketCount);
        out.writeInt(bigBlind);
        out.writeInt(smallBlind);
        out.writeByte(focusBucket);
        out.writeByte(focusSlot);

        for (short i = 0; i < entryCount; ++i) {
            out.writeShort(order[i]);
            byte len = (byte) entries[i].name.length();
            out.writeByte(len);

            for (short j = 0; j < len; ++j) {
                out.writeChar(entries[i].name.charAt(j));
            }

            out.writeInt(entries[i].value);
            out.writeShort(entries[i].rank);
            out.writeByte(entries[i].bucketIndex);
            out.writeShort(entries[i].id);
            out.writeByte(entries[i].avatar);
        }

        for (short i = 0; i < bucketCount; ++i) {
            for (short j = 0; j < slotsPerBucket; ++j) {
                out.writeShort(buckets[i].slots[j]);
            }

            out.writeByte(buckets[i].cursor);
        }

        return true;
    }

    /**
     * Fills the arrays the constructor allocated, so this roster must have the same entryCount,
     * bucket count and slots per bucket as the one written. sortKey is reset to the read value,
     * and pending is true only for entries whose value is above zero.
     */
    public final void readFrom(DataInputStream in) throws Exception {
        slotsPerBucket = in.readByte();
        unplacedCount = in.readShort();
        bucketCount = in.readByte();
        bigBlind = in.readInt();
        smallBlind = in.readInt();
        focusBucket = in.readByte();
        focusSlot = in.readByte();

        for (int i = 0; i < entryCount; ++i) {
            order[i] = in.readShort();
            byte len = in.readByte();
            entries[i].name = "";

            for (int j = 0; j < len; ++j) {
                StringBuffer buf = new StringBuffer();
                entries[i].name = buf.append(entries[i].name).append(in.readChar()).toString();
            }

            int value = in.readInt();
            entries[i].value = value;
            entries[i].sortKey = value;

            if (value > 0) {
                entries[i].pending = true;
            } else {
                entries[i].pending = false;
            }

            entries[i].rank = in.readShort();
            entries[i].bucketIndex = in.readByte();
            entries[i].id = in.readShort();
            entries[i].avatar = in.readByte();
        }

        for (int i = 0; i < bucketCount; ++i) {
            for (int j = 0; j < slotsPerBucket; ++j) {
                buckets[i].slots[j] = in.readShort();
            }

            buckets[i].cursor = in.readByte();
        }
    }
}
