package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SlotAllocator implements Stakes {
    public CardPlayer[] slots = new CardPlayer[6];
    public byte nextSlot;          // -1 if none
    public byte startSlot;
    public byte anchor;
    public byte current;
    public boolean contended;
    public byte phase;
    public boolean roundDone;
    public byte cursor;
    public boolean finished;
    public int consumed;
    public int highWater;
    public int pendingCost;
    public byte timelineIndex;
    public byte timelineLength;
    public byte roundLimit;
    public short roundCount;
    public int[] credits;
    public byte level;
    public byte[][] assignments;
    public byte[] assignCounts;
    public Deck rng;

    public SlotAllocator() {
        for (byte s = 0; s < 6; s++) {
            slots[s] = new CardPlayer(this, s);
        }
        credits = new int[5];
        assignments = new byte[5][6];
        assignCounts = new byte[5];
        retired = new boolean[6];
        rng = new Deck();
        history = new ByteStack();
    }

    public byte grantSlot;         // -1 if none
    public byte firstGrant;        // -1 if none
    public boolean[] retired;
    public byte grantRun;
    public byte hitCount;
    public byte penalty;
    public boolean finalized;

    public final void reset() {
        roundCount = 0;
        phase = 0;
        finished = false;
        cursor = -1;
        contended = false;
        penalty = 0;
        for (byte s=0; s<6; s++) retired[s] = false;
        roundDone = false;
        finalized = false;
        anchor = 0;
        nextSlot = 1;
        startSlot = 2;
        setTimeline(5, 10);
        level = 1;
        for (byte k=0; k<5; k++) {credits[k] = 0; assignCounts[k]=0;}
    }

    private int currentTarget() {
        if (timelineIndex < 0) return targets[0];
        return targets[timelineIndex];
    }

    public final int currentBudget() {
        if (timelineIndex < 0) return limits[0];
        return limits[timelineIndex];
    }

    public final void useDefaults() {
        timelineIndex=-1;
        roundLimit= 10;
        targets = blindLevels;
        limits = betSizes;
        timelineLength = (byte)betSizes.length;
    }

    private void advanceLevel() {
        if ((timelineIndex+1)<timelineLength) {
            timelineIndex++;
            if (timelineIndex>0)
                dirty =true;
        }
    }

    public final boolean advance() {
        if (roundDone || finalized) return false;
        switch (phase) {
            case 0: pickStart(); phase=1;break;
            case 1:
                if (!planRound()) return false;
                break;
            case 2:
                while (stepAllocation());
                break;
            case 3: case 5: case 7: case 9:
                if (!shouldStop()) roundDone =true;
                else {
                    distributeCredit();
                    if (countActive(true)==1) phase=11; //skip rounds
                    else if (phase==9) phase=10;
                    else phase++;
                }
                break;
            case 4: case 6: case 8:
                resetSlotCosts();
                resumeRound();
                break;
            case 10:contended=true;phase=11;break;
            case 11: finishRound();phase=12;break;
            case 12: commitDemands(); phase=1;retireSlots(); break;
            default: return false;
        }
        refreshSlots();
        return true;
    }

    private void resetSlotCosts() {
        for (byte s=0; s<6; s++) slots[s].tally =0;
    }

    // number of steps from the anchor to the slot; -1 if not reached
    public final byte distanceFromAnchor(byte slot, boolean withDemand) {
        byte s = anchor;
        byte steps = -1;
        do {
            if (withDemand) s = nextWithDemand(s);
            else s = nextActive(s);
            steps++;
        } while (s != slot && steps <= 6);
        if (steps > 6) return -1;
        return steps;
    }

    private void pickStart() {
        startSlot=(byte)Deck.randomInt(6);
    }

    private byte nextActive(byte from) {
        boolean found = false;
        byte s=from;
        do {
            s++;
            if (s>=6) s=0;
            if (isActive(s) && slots[s].inPlay) found=true;
        } while (s!=from && !found);
        if (s==from && countActive(true)>1) {
            contended = true;
        }
        return s;
    }

    private boolean isActive(byte s) {
        if (s>=6 || s<0) return false;
        if (slots[s]==null || !slots[s].hasName) return false;
        return true;
	}

    public final byte countActive(boolean requireInPlay) {
        byte c =0;
        for (byte s=0; s<6; s++) {
            if (!isActive(s)) continue;
            if (requireInPlay && !slots[s].inPlay) continue;
            c++;
        }
        return c;
    }

    public final byte nextWithDemand(byte from) {
        byte s = from;
        byte guard=0;
        do {
            s=nextActive(s);
            guard++;
        } while (slots[s].amount<=0 && guard<=6);
        if (guard>6) return -1;
        return s;
    }


    private void retireSlots() {
        for (byte s=0; s<6; s++) {
            if (!isActive(s)) continue;
            if (slots[s].amount<=0) {
                retired[s] =true;
                slots[s].hasName =false;
                slots[s].inPlay =false;
                slots[s].marked =false;
                slots[s].tally =0;
            }
        }
    }

    private boolean selectPrevious(byte from) {
        CardPlayer c;
        byte m =0;
        cursor = from;
        do {
            if (--cursor<0) cursor=5;
            m++;
            c=slots[cursor];
        } while ((!isActive(cursor) || !c.inPlay || c.amount<=0) && m < 6);
        if (m>=6) return false;
        return true;
    }

    private boolean planRound() {
        if (countActive(false)<2) return false;
        for (byte s=0; s<6; s++) {
            if (!isActive(s)) continue;
            slots[s].resetHand();
        }
        chooseNextSlots();
        rng.shuffle();
        dirty =false;
        if ((roundCount%roundLimit)==0) advanceLevel();
        roundCount++;
        contended =false;
        finished =false;
        consumed =0;
        highWater =0;
        level = 0;
        for (byte k=0; k<5;k++) credits[k] = 0;
        history.clear();
        int target, betLimit;
        betLimit = currentBudget();
        target = currentTarget();
        if (nextSlot!=-1) {
            pendingCost = target;
            int a;
            if ((a=slots[nextSlot].amount)<target) {
                applyGrant(nextSlot, a);
            } else {
                applyGrant(nextSlot, target);
                setSlotLimit(nextSlot, (byte)8);
            }
        }
        pendingCost = betLimit-target;
        int a;
        if ((a=slots[startSlot].amount)<betLimit) {
            applyGrant(startSlot, a);
        } else {
            applyGrant(startSlot, betLimit);
            setSlotLimit(startSlot, (byte)8);
        }
        grantSlot = -1;
        hitCount = 0;
        grantRun =0;
        firstGrant =-1;
        distributed =false;
        pendingCost = betLimit;
        updateFlags(true);
        current=nextActive(anchor);
        for (byte s=0; s<6; s++) {
            retired[s] = false;
            slots[s].marked =false;
        }
        phase = 2; //start dealing
        return true;
    }

    private void setSlotLimit(byte slot, byte limit) {
        slots[slot].stage = limit;
    }

    private void chooseNextSlots() {
        byte active;
        if ((active=countActive(false))<2) return;
        byte prevStart = startSlot;
        startSlot=nextWithDemand(startSlot);
        if (active==2) {
            nextSlot = nextWithDemand(startSlot);
            anchor = nextSlot;
            return;
        }
        if (retired[prevStart]) nextSlot = -1; // previous start retired
        else {
            // scan to slot before start.
            byte s, last;
            s = startSlot;
            // scan consequent slots until going back around start
            do {
                last = s;
                s = nextWithDemand(s);
            } while (s != startSlot);
            nextSlot = last;
        }
        byte s, last;
        s = startSlot;
        do {
            last = s;
            s = nextWithDemand(s);
        } while (s!=startSlot && s!=nextSlot);
        anchor = last;
    }

    private boolean updateFlags(boolean firstDeal) {
        byte p=-1;
        byte partic =0;
        contended =false;
        for (byte s=0; s<6; s++) {
            if (!isActive(s) || !slots[s].inPlay) continue;
            partic++;
            if (slots[s].amount>0) {
                if (p!=-1) {
                    // two slots with stacks seen
                    return true;
                } else {
                    p=s;
                }
            }
        }
        if (firstDeal) {
            if (p==startSlot) {
                contended =true;
            } else {
                if (p==nextSlot && consumed<=0) {
                    contended = true;
                }
            }
        } else {
            if (partic>=2) {
                contended =true;
            }
        }
        return false;
    }

    private boolean shouldStop() {
        if (current==-1) {
            if (countActive(true)>1) contended = true;
            return true;
        }
        CardPlayer slot = slots[current];
        int tally = slot.tally;
        int stack = slot.amount;
        if (slot.inPlay && tally < consumed && stack > 0) return false;
        if (!updateFlags(false)) return true;
        if (contended)
            return true;
        if (finished) {
            if (tally == consumed) {
                if (phase==10) contended =true;
                return true;
            }
        }
        return false;
    }

    public final boolean tryConsume(int credit) {
        if (applyGrant(current, credit)) {
            if (current==cursor) {
                finished =true;
            }
            current = nextWithDemand(current);
            distributed=false;
            roundDone =false;
            return true;
        }
        return false;
    }

    public final int availableCredit(byte slot) {
        if (!isActive(slot))
            return -1;
        CardPlayer c = slots[slot];
        int d = consumed - c.tally;// deficit
        int limit = pendingCost+d;
        int available;
        if ((available = c.amount)<limit) return available;
        return limit;
    }

    private int slotCapacity(byte slot)  {
        if (!isActive(slot))
            return -1;
        return slots[slot].amount;
    }

    private boolean applyGrant(byte slot, int credit) {
        if (!isActive(slot)) return false;
        CardPlayer c = slots[slot];
        int currentStack = c.amount;
        if (credit>currentStack) return false;
        int tally = c.tally;
        int deficit = consumed - tally;
        int delta = credit - deficit;
        if (credit>=0 && credit!=currentStack && credit!=deficit && delta<pendingCost) return false; // raise too small: change nothing
        byte avail = history.count;
        if (c.level==0) {
            if (delta>0 && avail==0) {
                penalty +=2;
            } else if (credit<0 && avail==0) {
                penalty-=1;
            }
        }
        int flag;
        if (avail==0 && slot==startSlot || slot==anchor) {
            hitCount++;
        }
        if (delta>0) {
            if (firstGrant==-1) firstGrant = slot;
            grantSlot = slot;
            grantRun =0;
        }
        else if (delta==0 || credit==currentStack) {grantRun++;} //matches or insolvent
        if (credit<0) {// folding
            c.inPlay =false;
            flag =1;
        } else if (credit==currentStack) {
            if (delta>0) {
                highWater = consumed;
                consumed += delta;
            } else {
                if ((credit+tally)>highWater)
                    highWater = credit+tally;
            }

            if (delta>pendingCost) {
                pendingCost = delta;
            }
            flag = 7; //all-in
        } else if (credit==deficit) {//call
            flag = 4;
            highWater = consumed;
            if (credit == 0) { // checking
                flag = 3;
            }
        } else {// raise
            if (delta < pendingCost) return false; // must be >= to pending cost
            flag = consumed==0?5:6; // betting or raising
            highWater = consumed;
            consumed +=delta;
            pendingCost = delta;
        }
        setSlotLimit(slot, (byte)flag);
        if (credit>0) {
            c.addAmount(-credit);
            c.addTally(credit);
        }
        return true;
    }

    private boolean stepAllocation() {
        CardPlayer slot;
        if ((slot=slots[current]).cardsAdded>=slot.capacity) {
            current = nextWithDemand(startSlot);
            selectPrevious(current);
            phase = 3;
            if (!contended) {
                roundDone =true;
            } else {
                distributeCredit();
                phase =4;
            }
            refreshSlots();
            return false;
        }
        slot.addCard(rng.deal());
        current = nextActive(current);
        return true;
    }

    private void resumeRound() {
        byte card;
        int k;
        switch (phase) {
            case 4:
                for (k =0; k<3; k++) {
                    card = rng.deal();
                    history.push(card);
                }
                break;
            case 6: case 8:
                card = rng.deal();
                history.push(card);
                break;
            default:
                return;
        }
        grantSlot = -1;
        grantRun = 0;
        hitCount = 0;
        firstGrant = -1;
        current=nextWithDemand(anchor);
        selectPrevious(current);
        finished =false;
        consumed =0;
        highWater=0;
        pendingCost = currentBudget();
        if (!contended){
            roundDone =true;
            phase++;
        }
        else {
            switch (phase) {
                case 4:phase=6;break;
                case 6:phase=8;break;
                case 8:phase=10;break;
                default: break;
            }
        }
        refreshSlots();
    }

    private void finishRound() {
        // all cards dealt
        buildAssignments();
        finalized = true;
    }

    private void refreshSlots() {
        for (byte s=0; s<6; s++) slots[s].computeFlags(false);
    }

    private void distributeCredit() {
        // return the part of each tally above the high-water mark
        int[] partial;
        partial = new int[6];
        for (byte s=0; s<6; s++) {
            if (!isActive(s)) continue;
            CardPlayer c;
            int tally = (c=slots[s]).tally;
            partial[s] = tally;
            if (tally>highWater) {
                int matching =tally-highWater;
                c.addAmount(matching);
                partial[s]-=matching; // remove from further processing
            }
        }
        int minAmount, tally, stack;
        do {
            minAmount=-1;
            for (byte s=0; s<6; s++) { // search minimum amount
                if (!isActive(s)) continue;
                CardPlayer c = slots[s];
                stack = c.amount;
                tally = partial[s];
                if (stack==0) {//insolvent player
                    if (tally>0) {
                        if (minAmount==-1 || tally<minAmount) minAmount=tally;
                    }
                }
            }
            for (byte s=0; s<6; s++) { // distribute
                if (!isActive(s)) continue;
                CardPlayer c = slots[s];
                stack = c.amount;
                if ((tally=partial[s])>0) {
                    if (minAmount!=-1) {
                        if (tally>=minAmount) {
                            partial[s]-= minAmount;
                            credits[level]+=minAmount;
                        } else {
                            partial[s]-=tally;
                            credits[level]+=tally;
                        }
                        if (tally>minAmount || stack>0) {
                            if (c.inPlay && c.count+1<5)
                                c.count++;
                        }
                    } else {
                        credits[level]+=tally;
                        partial[s] = 0;
                    }
                }
            }
            if ((minAmount!=-1 && (level+1)<5))
                level++;
        } while (minAmount!=-1);
        grantRun =0;
        grantSlot = -1;
        distributed =true;
    }

    private void buildAssignments() {
        for (byte s=0; s<6; s++) {
            if (!isActive(s)) continue;
            slots[s].score =0;
        }

        byte holders;
        for (byte k=level; k>=0; k--) { // from the highest level down
            holders =0;
            if (credits[k]>0) {
                for (byte s = 0; s<6; s++) {
                    if (!isActive(s) || !slots[s].inPlay) continue;
                    if (slots[s].count>=k) {
                        if (holders==0) {
                            holders = 1;
                            assignments[k][0]=s;
                        } else {
                            byte winner;
                            if ((winner=compareSlots(s,
                                    assignments[k][0]))==s) { // new holder
                                holders=1;
                                assignments[k][0]=s;
                            } else {
                                if (winner==-1) // equal hand
                                    assignments[k][holders++]=s;
                            }
                        }
                    }
                }
            } else {
                if (k==0) {
                    holders = 1;
                    assignments[0][0]=startSlot;
                }
            }
            assignCounts[k]=holders;
            // assign credits to each holder
            for (byte j=0; j < holders; j++) {
                slots[assignments[k][j]].marked =true;
                slots[assignments[k][j]].score +=
                        credits[k]/assignCounts[k]
                        + (j==0 ? credits[k]%assignCounts[k] : 0); // odd chips to the first holder
            }
        }
    }

    private void commitDemands() {
        for (byte s=0; s<6; s++) {
            if (!isActive(s)) continue;
            slots[s].addAmount(slots[s].score);
            slots[s].score=0;
        }
    }

    private byte compareSlots(byte s1, byte s2) {
        recordSlot(s1);
        recordSlot(s2);
        int weight1, weight2;
        weight1 = slots[s1].handType; weight2 = slots[s2].handType;
        if (weight1>weight2) return s1;
        else if (weight2>weight1) return s2;
        else { //same hand
            for (byte k=0; k<5; k++) {
                weight1 = slots[s1].bestCards[k];
                weight2 = slots[s2].bestCards[k];
                if (weight1>weight2) return s1;
                else if (weight2>weight1) return s2;
            } // all equal ranks, are tied
            return -1;
        }
    }

    public final void setTimeline(int blind, int buyin) {
        targets = new int[1];
        limits = new int[1];
        targets[0] = blind;
        limits[0] = buyin;
        timelineIndex = -1;
        timelineLength = 1;
        roundLimit=1;
    }

    public boolean dirty;
    public int[] targets;
    public int[] limits;
    public ByteStack history;
    public boolean distributed;

    private void recordSlot(byte s) {
        if (!isActive(s)) return;
        slots[s].evaluateShowdown();
    }

    public final void exportState(PlayerState state) {
        state.online = dirty;
        state.paused = roundDone;
        state.ended = finalized;
        state.visible = contended;
        state.phase = phase;
        state.selectedLevel = pendingCost;
        state.selectedSeat= current;
        state.bank = consumed;
        state.blindIndex = availableCredit(current);
        state.buyInIndex = slotCapacity(current);
        state.rank = level;
        state.showdown = distributed;
        for (byte k=0; k<5; k++)
            state.chipCounts[k] = credits[k];
        state.dealer = 6;
        for (byte k=0; k<5; k++) {
            state.handSizes[k] = assignCounts[k];
            for (byte g=0; g<6; g++) {
                state.hands[k][g] = assignments[k][g];
            }
        }
        state.turn = anchor;
        state.pot = currentTarget();
        state.round = currentBudget();
        byte top = history.count;
        for (byte s=0; s<6; s++) {
            if (top>0) {
                slots[s].groupCards();
                for (byte k=0; k<2; k++) {
                    state.allIn[s][k] = slots[s].matched[k];
                }
                for (byte k=0; k<5; k++) {
                    state.folded[s][k] = slots[s].matched[k+2];
                }
            }
        }
        for (byte k=0; k<top; k++) {
            state.bets[k] = history.get(k);
        }
        state.lastAction = countActive(true);
        byte s = anchor;
        for (byte k=0; k<state.lastAction;k++) {
            s=nextActive(s);
            state.order[k] = s;
        }
        for (byte k=0; k< 6; k++) {
            slots[k].copyTo(state.seats[k]);
        }
    }
   
    public final boolean writeState(DataOutputStream out)
            throws Exception {
        byte k;
        out.writeBoolean(dirty);
        for (k =0;k<6;k++)
            if (!slots[k].writeTo(out)) return false;
        out.writeByte(phase);
        out.writeByte(current);
        out.writeShort(roundCount);
        out.writeByte(timelineIndex);
        out.writeByte(anchor);
        out.writeByte(nextSlot);
        out.writeByte(startSlot);
        out.writeBoolean(roundDone);
        out.writeBoolean(finalized);
        out.writeByte(penalty);
        out.writeBoolean(distributed);
        return true;
    }

    public final void readState(DataInputStream in)
            throws Exception {
        byte s = 0;
        dirty = in.readBoolean();
        for (s=0; s<6; s++) {
            slots[s].readFrom(in);
        }
        phase = in.readByte();
        current = in.readByte();
        roundCount = in.readShort();
        timelineIndex = in.readByte();
        anchor = in.readByte();
        nextSlot = in.readByte();
        startSlot = in.readByte();
        roundDone = in.readBoolean();
        finalized = in.readBoolean();
        penalty = in.readByte();
        distributed = in.readBoolean();
    }
}
