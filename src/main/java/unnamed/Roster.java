package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Roster {

    public byte slotsPerBucket;
    public short entryCount;       // total entries in the pool
    public short unplacedCount;    // entries still in play
    public Player2[] entries;    // all entries
    public byte bucketCount;      // how many buckets we have
    public RosterBucket[] buckets;       // entry index per slot of each bucket
    public short[] order;          // display order after sorting
    public int minBonus;
    public int maxBonus;
    public short focusBucket;      // which bucket the seat belongs to
    public byte focusSlot;        // seat position inside that bucket

    public Roster(short entryCount, byte slotsPerBucket, short focusBucket, byte focusSlot) {
        this.entryCount = entryCount;
        unplacedCount = entryCount;
        this.slotsPerBucket = slotsPerBucket;
        this.focusBucket = focusBucket;
        this.focusSlot = focusSlot;

        entries = new Player2[entryCount];
        order = new short[entryCount];

        // create the entries
        for (short i = 0; i < entryCount; ++i) {
            order[i] = i;
            entries[i] = new Player2();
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

        
        distribute();
    }

    public final void setEntry(short index, String name, int value, byte kind) {
        if (index < 0 || index >= entryCount) {
            return;
        }
        entries[index].pending = true;
        entries[index].name = name;
        entries[index].value = value;
        entries[index].id = index;
        entries[index].kind = kind;
        entries[index].sortKey = value;
        entries[index].rank = 1;
    }

    private void refreshPriorities() {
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

    private byte countFilled(int bucket) {
        byte count = 0;

        for (byte slot = 0; slot < slotsPerBucket; ++slot) {
            if (buckets[bucket].slots[slot] != -1) {
                ++count;
            }
        }

        return count;
    }

    private byte bucketsNeeded() {
        return (byte) ((unplacedCount + slotsPerBucket - 1) / slotsPerBucket);
    }

    private byte nonEmptyBuckets() {
        byte count = 0;

        for (byte i = 0; i < bucketCount; ++i) {
            if (countFilled(i) > 0) {
                ++count;
            }
        }

        return count;
    }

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

    private short removeAt(byte slot, byte bucket) {
        short entryIndex = buckets[bucket].slots[slot];
        entries[entryIndex].bucketIndex = -1;
        buckets[bucket].slots[slot] = -1;
        return entryIndex;
    }

    private void distribute() {     // Spread out entries over buckets
        byte bucket = (byte) focusBucket;

        for (short i = 0; i < entryCount; ++i) {
            place(i, bucket++);

            if (bucket >= bucketCount) {
                bucket = 0;
            }
        }
    }

    private void balance() {
        if (buckets[focusBucket].slots[focusSlot] == -1) {
            return;
        }

        byte needBuckets = bucketsNeeded();
        int active = nonEmptyBuckets();

        while (active > needBuckets) {
            evictBucket();
            --active;
        }

        int minFill = unplacedCount / active;
        int maxFill = (unplacedCount + slotsPerBucket - 1) / active;

        byte fromBucket;
        byte toBucket;
        byte fromCount;
        byte toCount;
        boolean good;

        do {
            fromBucket = findMostFilled();
            toBucket = pickBucket(false);

            fromCount = countFilled(fromBucket);
            toCount = countFilled(toBucket);

            good = true;

            if (fromCount > maxFill || toCount < minFill) {
                good = false;

                int slot = nextFreeSlot(fromBucket);
                short entryIndex = removeAt((byte) slot, fromBucket);
                place(entryIndex, toBucket);
            }
        } while (!good);
    }

    private void evictBucket() { // Move all entries out of one bucket

        byte bucket = pickBucket(true);
        short[] saved = new short[slotsPerBucket];

        for (int i = 0; i < slotsPerBucket; ++i) {
            saved[i] = buckets[bucket].slots[i];
            buckets[bucket].slots[i] = -1;
        }

        for (int i = 0; i < slotsPerBucket; ++i) {
            if (saved[i] != -1) {
                byte dest = pickBucket(false);
                place(saved[i], dest);
            }
        }
    }

    private byte pickBucket(boolean excludeFocus) {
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
    private byte nextFreeSlot(byte bucket) {
        byte count = countFilled(bucket);
        byte target = (byte) Deck.randomInt(count);
        byte focusOrdinal = 0;        // occupied slots before the focus slot

        for (byte slot = 0; slot < focusSlot; ++slot) {
            if (buckets[bucket].slots[slot] != -1) {
                ++focusOrdinal;
            }
        }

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

                Player2 entry = entries[entryIndex];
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
                Player2 prev = entries[nonPositive[j - 1]];
                Player2 curr = entries[nonPositive[j]];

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
                Player2 prev = entries[positive[j - 1]];
                Player2 curr = entries[positive[j]];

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
                Player2 entry = entries[nonPositive[i + j]];
                entry.rank = (short) (unplacedCount + 1);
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

                Player2 entry = entries[positive[i + j]];
                entry.rank = (short) (i + 1);
            }
        }
    }

    private byte advanceCursor(int bucket) {
        byte from = buckets[bucket].cursor;

        buckets[bucket].cursor = nextFilledSlot(bucket, from);

        return buckets[bucket].cursor;
    }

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

    public final void optimize() { // A hand at every other table, then the standings and the table balance
        refreshPriorities();

        for (byte i = 0; i < bucketCount; ++i) {
            if (i == focusBucket) {
                continue;
            }

            rebalanceBucket(i);
        }

        rebalance();
    }

    private void rebalanceBucket(byte bucket) {
        short heroCandidate = -1;
        byte filled = countFilled(bucket);

        if (filled < 2) {
            return;
        }

        byte slot1 = advanceCursor(bucket);
        int adjustments = 0;

        RosterBucket savedlevel = buckets[bucket];
        byte slotC = nextFilledSlot(bucket, slot1);
        byte slotD = nextFilledSlot(bucket, slotC);

        Player2 firstEntry = entries[savedlevel.slots[slotC]];
        if (firstEntry.value < maxBonus) {
            adjustments += firstEntry.value;
            firstEntry.value = 0;
        } else {
            adjustments += maxBonus;
            firstEntry.value -= maxBonus;
        }

        Player2 secondEntry = entries[savedlevel.slots[slotD]];
        if (secondEntry.value < minBonus) {
            adjustments += secondEntry.value;
            secondEntry.value = 0;
        } else {
            adjustments += minBonus;
            secondEntry.value -= minBonus;
        }

        int deduction = -1;
        int totalTransferred = 0;

        short[] involved = new short[slotsPerBucket];
        int involvedCount = 0;

        for (byte slot = 0; slot < slotsPerBucket; ++slot) {
            short entryIndex = savedlevel.slots[slot];

            if (entryIndex == -1) {
                continue;
            }

            if (Deck.randomInt(100) < 30) {
                involved[involvedCount++] = entryIndex;

                int value = entries[entryIndex].value;

                if (deduction == -1 || value < deduction) {
                    deduction = value;
                }

                if (entries[entryIndex].kind == 7) {
                    // position of this entry within involved
                    heroCandidate = (short) (involvedCount - 1);
                }
            }
        }

        if (deduction <= minBonus) {
            totalTransferred = deduction;
        } else {
            int percent = (byte) Deck.randomInt(100) + 20;

            if (percent > 100) {
                percent = 100;
            }

            totalTransferred = (deduction * percent) / 100;
        }

        for (byte i = 0; i < involvedCount; ++i) {
            short entryIndex = involved[i];

            adjustments += totalTransferred;
            entries[entryIndex].value -= totalTransferred;
        }

        if (involvedCount == 0) {
            secondEntry.value += adjustments;
        } else {
            int receiverIndex = Deck.randomInt(involvedCount);

            if (heroCandidate != -1 && Deck.randomInt(2) == 0) {
                receiverIndex = heroCandidate;
            }

            Player2 receiver = entries[involved[receiverIndex]];
            receiver.value += adjustments;
        }
    }

    public final String getName(short entryIndex) {
        return entries[entryIndex].name;
    }

    public final short getFocusedIndex(byte slot) {
        return buckets[focusBucket].slots[slot];
    }

    private Player2 entryAt(byte slot) {
        return entries[getFocusedIndex(slot)];
    }

    public final String nameAt(byte slot) {
        return entryAt(slot).name;
    }

    public final int valueAt(byte slot) {
        return entryAt(slot).value;
    }

    public final byte flagAt(byte slot) {
        return entryAt(slot).kind;
    }

    public final void setValueAt(byte slot, int value) {
        entryAt(slot).value = value;
    }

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

    public final boolean writeTo(DataOutputStream out) throws Exception {
        out.writeByte(slotsPerBucket);
        out.writeShort(unplacedCount);
        out.writeByte(bucketCount);
        out.writeInt(minBonus);
        out.writeInt(maxBonus);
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
            out.writeByte(entries[i].kind);
        }

        for (short i = 0; i < bucketCount; ++i) {
            for (short j = 0; j < slotsPerBucket; ++j) {
                out.writeShort(buckets[i].slots[j]);
            }

            out.writeByte(buckets[i].cursor);
        }

        return true;
    }

    public final void readFrom(DataInputStream in) throws Exception {
        slotsPerBucket = in.readByte();
        unplacedCount = in.readShort();
        bucketCount = in.readByte();
        minBonus = in.readInt();
        maxBonus = in.readInt();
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
            entries[i].kind = in.readByte();
        }

        for (int i = 0; i < bucketCount; ++i) {
            for (int j = 0; j < slotsPerBucket; ++j) {
                buckets[i].slots[j] = in.readShort();
            }

            buckets[i].cursor = in.readByte();
        }
    }
}
