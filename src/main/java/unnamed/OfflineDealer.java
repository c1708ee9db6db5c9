/*
 * Runs an offline six-seat poker table with two hole cards per seat and a five-card board, one
 * step per advance call, chosen by phase. Phase 0 picks a start seat and 1 begins a hand. Phase 2
 * deals hole cards. Odd phases 3 to 9 are betting rounds and even phases 4 to 8 deal the board.
 * Phase 10 shows cards, 11 awards pots, and 12 pays out and retires broke seats. advance returns
 * false while awaitingAction or handOver is set, or when it cannot go on. tryAction supplies the
 * waiting player's amount, and exportState copies a snapshot into a TableState.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class OfflineDealer implements Stakes {
    public CardPlayer[] slots = new CardPlayer[6];
    public byte smallBlindSeat;          // -1 if none
    public byte bigBlindSeat;
    public byte button;
    /**
     * The seat to act or to be dealt to; -1 when nextWithChips found no seat with chips.
     */
    public byte current;
    /**
     * Set when betting cannot continue, for example when fewer than two players in the hand have
     * chips. While set, the remaining board is dealt without betting rounds.
     */
    public boolean faceUp;
    public byte phase;
    public boolean awaitingAction;
    public byte lastToAct;
    public boolean everyoneActed;
    /**
     * currentBet is the amount to match this round. calledBet is the level callers have reached;
     * collectBets hands back any bet above it.
     */
    public int currentBet;
    public int calledBet;
    /**
     * The smallest allowed raise increment: the big blind at the start of each round, then the
     * size of the last full raise.
     */
    public int raiseStep;
    /**
     * -1 until the first hand; smallBlind and bigBlind then read level 0.
     */
    public byte blindLevel;
    public byte blindLevelCount;
    public byte handsPerLevel;
    public short handCount;
    /**
     * pots[0] is the main pot and 1 to 4 are side pots, with lastPot the highest in use.
     * potWinners[k] holds potWinnerCounts[k] seats sharing pot k.
     */
    public int[] pots;
    public byte lastPot;
    public byte[][] potWinners;
    public byte[] potWinnerCounts;
    public Deck deck;

    public OfflineDealer() {
        for (byte s = 0; s < 6; s++) {
            slots[s] = new CardPlayer(this, s);
        }
        pots = new int[5];
        potWinners = new byte[5][6];
        potWinnerCounts = new byte[5];
        // Seats dropped for having no chips; moveBlinds reads the previous big blind's entry, and
        // beginHand clears them all.
        retired = new boolean[6];
        deck = new Deck();
        board = new ByteStack();
    }

    public byte lastRaiser;         // -1 if none
    public byte firstRaiser;        // -1 if none
    public boolean[] retired;
    public byte callsSinceRaise;
    public byte hitCount;
    public byte playerAggression;
    public boolean handOver;

    /**
     * Starts a fresh game with fixed 5/10 blinds, the button on seat 0 and the blinds on seats 1
     * and 2. With handCount 0, the first beginHand raises blindLevel from -1 to 0.
     */
    public final void reset() {
        handCount = 0;
        phase = 0;
        everyoneActed = false;
        lastToAct = -1;
        faceUp = false;
        playerAggression = 0;
        for (byte s=0; s<6; s++) retired[s] = false;
        awaitingAction = false;
        handOver = false;
        button = 0;
        smallBlindSeat = 1;
        bigBlindSeat = 2;
        setBlinds(5, 10);
        lastPot = 1;
        for (byte k=0; k<5; k++) {pots[k] = 0; potWinnerCounts[k]=0;}
    }

    private int smallBlind() {
        if (blindLevel < 0) return smallBlinds[0];
        return smallBlinds[blindLevel];
    }

    public final int bigBlind() {
        if (blindLevel < 0) return bigBlinds[0];
        return bigBlinds[blindLevel];
    }

    /**
     * Switches to the Stakes level tables, with a level every 10 hands; blindLevel -1 makes the
     * first hand use level 0.
     */
    public final void useTournamentBlinds() {
        blindLevel=-1;
        handsPerLevel= 10;
        smallBlinds = smallBlindLevels;
        bigBlinds = bigBlindLevels;
        blindLevelCount = (byte)bigBlindLevels.length;
    }

    /**
     * Once the last level is reached the blinds stay there. blindsRaised is set only for moves
     * past level 0, so the first hand's move to level 0 does not set it.
     */
    private void raiseBlinds() {
        if ((blindLevel+1)<blindLevelCount) {
            blindLevel++;
            if (blindLevel>0)
                blindsRaised =true;
        }
    }

    public final boolean advance() {
        if (awaitingAction || handOver) return false;
        switch (phase) {
            // Only the big blind seat is chosen here; moveBlinds in beginHand moves it on to the
            // next seat with chips before blinds are posted.
            case 0: pickStart(); phase=1;break;
            case 1:
                // With fewer than two seated players the phase stays 1, and advance reports that
                // nothing happened.
                if (!beginHand()) return false;
                break;
            case 2:
                while (dealHoleCard());
                break;
            case 3: case 5: case 7: case 9:
                // An unfinished round waits for tryAction. A finished round sends its bets to the
                // pots and moves on: straight to 11 when only one player is left in the hand, from
                // 9 to 10, otherwise to the next board deal.
                if (!shouldStop()) awaitingAction =true;
                else {
                    collectBets();
                    if (countActive(true)==1) phase=11; //skip rounds
                    else if (phase==9) phase=10;
                    else phase++;
                }
                break;
            case 4: case 6: case 8:
                // The round's bets were already moved into the pots by collectBets, so the
                // per-seat bets are zeroed before the next cards.
                clearBets();
                dealBoardCards();
                break;
            case 10:faceUp=true;phase=11;break;
            case 11: finishHand();phase=12;break;
            // After payment, seats left with no chips are retired, and the next advance begins a
            // new hand.
            case 12: payWinnings(); phase=1;retireSlots(); break;
            default: return false;
        }
        // Every successful step ends by recomputing each seat's flags.
        refreshSlots();
        return true;
    }

    private void clearBets() {
        for (byte s=0; s<6; s++) slots[s].bet =0;
    }

    // number of steps from the button to the slot; -1 if not reached
    public final byte distanceFromButton(byte slot, boolean withChips) {
        // The first seat after the button counts as 0: with all six seats active and the button on
        // 2, slot 3 gives 0 and slot 4 gives 1. The loop gives up after seven steps.
        byte s = button;
        byte steps = -1;
        do {
            if (withChips) s = nextWithChips(s);
            else s = nextActive(s);
            steps++;
        } while (s != slot && steps <= 6);
        if (steps > 6) return -1;
        return steps;
    }

    private void pickStart() {
        // Deck.randomInt(6) picks the starting seat.
        bigBlindSeat=(byte)Deck.randomInt(6);
    }

    private byte nextActive(byte from) {
        boolean found = false;
        byte s=from;
        // Walks forward from from, wrapping 5 to 0, to the next seated seat still in the hand. If
        // the walk comes back to from, it returns from and sets faceUp when more than one player
        // is still in the hand.
        do {
            s++;
            if (s>=6) s=0;
            if (isActive(s) && slots[s].inPlay) found=true;
        } while (s!=from && !found);
        if (s==from && countActive(true)>1) {
            faceUp = true;
        }
        return s;
    }

    private boolean isActive(byte s) {
        if (s>=6 || s<0) return false;
        if (slots[s]==null || !slots[s].seated) return false;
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

    public final byte nextWithChips(byte from) {
        byte s = from;
        byte guard=0;
        // Repeats nextActive until it lands on a seat with chips, so all-in players are skipped. A
        // seat found within six steps is returned; otherwise the result is -1.
        do {
            s=nextActive(s);
            guard++;
        } while (slots[s].chips<=0 && guard<=6);
        if (guard>6) return -1;
        return s;
    }


    private void retireSlots() {
        for (byte s=0; s<6; s++) {
            if (!isActive(s)) continue;
            // Seats at zero chips after payment leave the table, and their hand state is cleared
            // so no later count or payout sees them.
            if (slots[s].chips<=0) {
                retired[s] =true;
                slots[s].seated =false;
                slots[s].inPlay =false;
                slots[s].winner =false;
                slots[s].bet =0;
            }
        }
    }

    private boolean findLastToAct(byte from) {
        CardPlayer c;
        byte m =0;
        // Steps backwards from from, wrapping 0 to 5, to the first seat that is seated, in the
        // hand and has chips. That seat is lastToAct; when it acts, tryAction marks the round as
        // gone round. The search gives up and returns false after six steps.
        lastToAct = from;
        do {
            if (--lastToAct<0) lastToAct=5;
            m++;
            c=slots[lastToAct];
        } while ((!isActive(lastToAct) || !c.inPlay || c.chips<=0) && m < 6);
        if (m>=6) return false;
        return true;
    }

    private boolean beginHand() {
        // A hand needs at least two seated players; otherwise nothing is changed.
        if (countActive(false)<2) return false;
        for (byte s=0; s<6; s++) {
            if (!isActive(s)) continue;
            slots[s].resetHand();
        }
        moveBlinds();
        deck.shuffle();
        blindsRaised =false;
        // With fixed blinds, handsPerLevel is 1, so this runs every hand but cannot pass the
        // single level. With tournament blinds, hands 0, 10, 20 and so on move up one level.
        if ((handCount%handsPerLevel)==0) raiseBlinds();
        handCount++;
        faceUp =false;
        everyoneActed =false;
        currentBet =0;
        calledBet =0;
        lastPot = 0;
        for (byte k=0; k<5;k++) pots[k] = 0;
        board.clear();
        int smallBlind, bigBlind;
        bigBlind = bigBlind();
        smallBlind = smallBlind();
        if (smallBlindSeat!=-1) {
            // raiseStep is set before each post so that applyAction accepts the blind as a bet or
            // raise. With 5/10 blinds, the small blind bets 5 against raiseStep 5. The big blind
            // then owes 5 and raises by 5 against raiseStep 5, leaving currentBet 10.
            raiseStep = smallBlind;
            int a;
            if ((a=slots[smallBlindSeat].chips)<smallBlind) {
                // A stack shorter than the blind goes all-in for what it has and keeps the all-in
                // mark; a full blind is recorded with last action 8.
                applyAction(smallBlindSeat, a);
            } else {
                applyAction(smallBlindSeat, smallBlind);
                setLastAction(smallBlindSeat, (byte)8);
            }
        }
        raiseStep = bigBlind-smallBlind;
        int a;
        if ((a=slots[bigBlindSeat].chips)<bigBlind) {
            applyAction(bigBlindSeat, a);
        } else {
            applyAction(bigBlindSeat, bigBlind);
            setLastAction(bigBlindSeat, (byte)8);
        }
        // The blinds went through applyAction, so the raiser and call counters are reset before
        // real betting starts.
        lastRaiser = -1;
        hitCount = 0;
        callsSinceRaise =0;
        firstRaiser =-1;
        betsCollected =false;
        // Real raises must be at least one big blind.
        raiseStep = bigBlind;
        // Can set faceUp when the blinds left fewer than two players in the hand with chips, so
        // the hand runs out without betting.
        updateFlags(true);
        // Hole cards are dealt starting at the seat after the button.
        current=nextActive(button);
        for (byte s=0; s<6; s++) {
            retired[s] = false;
            slots[s].winner =false;
        }
        phase = 2; //start dealing
        return true;
    }

    private void setLastAction(byte slot, byte action) {
        slots[slot].lastAction = action;
    }

    /**
     * The big blind moves to the next seat with chips. Heads-up, the other player posts the small
     * blind and holds the button. Otherwise the small blind is the last seat with chips before the
     * new big blind, or none (-1) if the previous big blind retired. The button is the seat before
     * the small blind, or before the big blind when there is none. Example with six funded seats
     * and the previous big blind on 2: big blind 3, small blind 2, button 1.
     */
    private void moveBlinds() {
        byte active;
        if ((active=countActive(false))<2) return;
        byte prevBigBlind = bigBlindSeat;
        bigBlindSeat=nextWithChips(bigBlindSeat);
        if (active==2) {
            smallBlindSeat = nextWithChips(bigBlindSeat);
            button = smallBlindSeat;
            return;
        }
        if (retired[prevBigBlind]) smallBlindSeat = -1; // previous start retired
        else {
            // scan to slot before start.
            byte s, last;
            s = bigBlindSeat;
            // scan consequent slots until going back around start
            do {
                last = s;
                s = nextWithChips(s);
            } while (s != bigBlindSeat);
            smallBlindSeat = last;
        }
        byte s, last;
        s = bigBlindSeat;
        do {
            last = s;
            s = nextWithChips(s);
        } while (s!=bigBlindSeat && s!=smallBlindSeat);
        button = last;
    }

    /**
     * faceUp is cleared first, and the method returns true as soon as two players in the hand have
     * chips, meaning betting can go on. Otherwise faceUp is set in two cases. On the first deal,
     * that is when the only seat with chips is the big blind, or the small blind with nothing bet.
     * Later, it is whenever at least two players are still in the hand.
     */
    private boolean updateFlags(boolean firstDeal) {
        byte p=-1;
        byte partic =0;
        faceUp =false;
        for (byte s=0; s<6; s++) {
            if (!isActive(s) || !slots[s].inPlay) continue;
            partic++;
            if (slots[s].chips>0) {
                if (p!=-1) {
                    // two slots with stacks seen
                    return true;
                } else {
                    p=s;
                }
            }
        }
        if (firstDeal) {
            if (p==bigBlindSeat) {
                faceUp =true;
            } else {
                if (p==smallBlindSeat && currentBet<=0) {
                    faceUp = true;
                }
            }
        } else {
            if (partic>=2) {
                faceUp =true;
            }
        }
        return false;
    }

    private boolean shouldStop() {
        // With no seat able to act, the round is over; if more than one player is still in the
        // hand, the cards are shown.
        if (current==-1) {
            if (countActive(true)>1) faceUp = true;
            return true;
        }
        CardPlayer slot = slots[current];
        int tally = slot.bet;
        int stack = slot.chips;
        // A player in the hand who owes chips and still has some must act, so the round goes on.
        if (slot.inPlay && tally < currentBet && stack > 0) return false;
        // Past that, the round ends when fewer than two players in the hand have chips. It also
        // ends once everyone has acted and the seat to act has matched currentBet.
        if (!updateFlags(false)) return true;
        if (faceUp)
            return true;
        if (everyoneActed) {
            if (tally == currentBet) {
                if (phase==10) faceUp =true;
                return true;
            }
        }
        return false;
    }

    public final boolean tryAction(int credit) {
        // Applies the amount for the seat to act. On success, the turn passes to the next seat
        // with chips, and the round counts as gone round once lastToAct has acted. An amount
        // applyAction refuses changes nothing and returns false.
        if (applyAction(current, credit)) {
            if (current==lastToAct) {
                everyoneActed =true;
            }
            current = nextWithChips(current);
            betsCollected=false;
            awaitingAction =false;
            return true;
        }
        return false;
    }

    public final int minRaise(byte slot) {
        if (!isActive(slot))
            return -1;
        CardPlayer c = slots[slot];
        // The amount to pay for a minimum raise is what the seat owes plus raiseStep, capped at
        // its stack. With currentBet 20, the seat's bet 10 and raiseStep 10 it is 20; a stack of
        // 15 gives 15.
        int d = currentBet - c.bet;// deficit
        int limit = raiseStep+d;
        int available;
        if ((available = c.chips)<limit) return available;
        return limit;
    }

    private int chipsOf(byte slot)  {
        if (!isActive(slot))
            return -1;
        return slots[slot].chips;
    }

    private boolean applyAction(byte slot, int credit) {
        // credit below 0 folds, the amount owed calls (0 checks), the whole stack goes all-in, and
        // any other amount must raise by at least raiseStep.
        if (!isActive(slot)) return false;
        CardPlayer c = slots[slot];
        int currentStack = c.chips;
        // No action may spend more than the seat's stack.
        if (credit>currentStack) return false;
        int tally = c.bet;
        int deficit = currentBet - tally;
        int delta = credit - deficit;
        if (credit>=0 && credit!=currentStack && credit!=deficit && delta<raiseStep) return false; // raise too small: change nothing
        byte boardSize = board.count;
        // For playerType 0, aggression is tracked before the board is dealt: +2 for each raise and
        // -1 for each fold.
        if (c.playerType==0) {
            if (delta>0 && boardSize==0) {
                playerAggression +=2;
            } else if (credit<0 && boardSize==0) {
                playerAggression-=1;
            }
        }
        int flag;
        if (boardSize==0 && slot==bigBlindSeat || slot==button) {
            hitCount++;
        }
        // A raise records the first and the latest raiser and restarts the count of calls since
        // the last raise.
        if (delta>0) {
            if (firstRaiser==-1) firstRaiser = slot;
            lastRaiser = slot;
            callsSinceRaise =0;
        }
        else if (delta==0 || credit==currentStack) {callsSinceRaise++;} //matches or insolvent
        if (credit<0) {// folding
            c.inPlay =false;
            flag =1;
        } else if (credit==currentStack) {
            if (delta>0) {
                calledBet = currentBet;
                currentBet += delta;
            } else {
                if ((credit+tally)>calledBet)
                    calledBet = credit+tally;
            }

            if (delta>raiseStep) {
                raiseStep = delta;
            }
            flag = 7; //all-in
        } else if (credit==deficit) {//call
            flag = 4;
            calledBet = currentBet;
            if (credit == 0) { // checking
                flag = 3;
            }
        } else {// raise
            if (delta < raiseStep) return false; // must be >= to pending cost
            // Action 5 when nothing was bet yet this round, 6 otherwise. The raise becomes the new
            // minimum increment.
            flag = currentBet==0?5:6; // betting or raising
            calledBet = currentBet;
            currentBet +=delta;
            raiseStep = delta;
        }
        setLastAction(slot, (byte)flag);
        // Only a positive amount moves chips from stack to bet; a fold or check moves none.
        if (credit>0) {
            c.addChips(-credit);
            c.addBet(credit);
        }
        return true;
    }

    private boolean dealHoleCard() {
        CardPlayer slot;
        // Deals one card to current and moves on to the next seat in the hand, so cards go round
        // one at a time. Once current's hand is full, dealing ends. Betting starts at the first
        // seat with chips after the big blind. If faceUp is set, the blinds go straight to the
        // pots and the flop comes next.
        if ((slot=slots[current]).cardsAdded>=slot.capacity) {
            current = nextWithChips(bigBlindSeat);
            findLastToAct(current);
            phase = 3;
            if (!faceUp) {
                awaitingAction =true;
            } else {
                collectBets();
                phase =4;
            }
            refreshSlots();
            return false;
        }
        slot.addCard(deck.deal());
        current = nextActive(current);
        return true;
    }

    private void dealBoardCards() {
        byte card;
        int k;
        // Phase 4 deals three cards, and phases 6 and 8 deal one each; any other phase deals
        // nothing and changes nothing.
        switch (phase) {
            case 4:
                for (k =0; k<3; k++) {
                    card = deck.deal();
                    board.push(card);
                }
                break;
            case 6: case 8:
                card = deck.deal();
                board.push(card);
                break;
            default:
                return;
        }
        // Each new round starts at the first seat with chips after the button, with counters and
        // bets cleared and raiseStep back at the big blind.
        lastRaiser = -1;
        callsSinceRaise = 0;
        hitCount = 0;
        firstRaiser = -1;
        current=nextWithChips(button);
        findLastToAct(current);
        everyoneActed =false;
        currentBet =0;
        calledBet=0;
        raiseStep = bigBlind();
        // Normally the next phase is the betting round. With faceUp, betting is skipped and play
        // goes to the next deal, or from 8 to the showdown at 10.
        if (!faceUp){
            awaitingAction =true;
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

    private void finishHand() {
        // all cards dealt
        awardPots();
        // handOver stops advance until the flag is cleared, so payWinnings waits for it.
        handOver = true;
    }

    private void refreshSlots() {
        for (byte s=0; s<6; s++) slots[s].computeFlags(false);
    }

    /**
     * First, each seat's bet above calledBet goes back to its stack. Then the rest is split into
     * layers. Each pass takes the smallest remaining bet of a seat with 0 chips as the layer,
     * moves up to that much from every seat into pots[lastPot], and opens the next pot. With no
     * such seat left, everything remaining goes into the current pot. Example: A is all-in for 10,
     * B and C bet 30. Pot 0 gets 30, B and C move up to pot 1, and pot 1 gets 40.
     */
    private void collectBets() {
        // return the part of each tally above the high-water mark
        int[] partial;
        partial = new int[6];
        for (byte s=0; s<6; s++) {
            if (!isActive(s)) continue;
            CardPlayer c;
            int tally = (c=slots[s]).bet;
            partial[s] = tally;
            if (tally>calledBet) {
                int matching =tally-calledBet;
                c.addChips(matching);
                partial[s]-=matching; // remove from further processing
            }
        }
        int minAmount, tally, stack;
        do {
            minAmount=-1;
            for (byte s=0; s<6; s++) { // search minimum amount
                if (!isActive(s)) continue;
                CardPlayer c = slots[s];
                stack = c.chips;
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
                stack = c.chips;
                if ((tally=partial[s])>0) {
                    if (minAmount!=-1) {
                        if (tally>=minAmount) {
                            partial[s]-= minAmount;
                            pots[lastPot]+=minAmount;
                        } else {
                            partial[s]-=tally;
                            pots[lastPot]+=tally;
                        }
                        // Seats that paid beyond the layer, or still have chips, can claim the
                        // next pot; a seat all-in at exactly this layer stays at this pot. Neither
                        // index passes 4.
                        if (tally>minAmount || stack>0) {
                            if (c.inPlay && c.lastPot+1<5)
                                c.lastPot++;
                        }
                    } else {
                        pots[lastPot]+=tally;
                        partial[s] = 0;
                    }
                }
            }
            if ((minAmount!=-1 && (lastPot+1)<5))
                lastPot++;
        } while (minAmount!=-1);
        callsSinceRaise =0;
        lastRaiser = -1;
        betsCollected =true;
    }

    private void awardPots() {
        // Winnings are cleared first because each pot adds to them.
        for (byte s=0; s<6; s++) {
            if (!isActive(s)) continue;
            slots[s].winnings =0;
        }

        byte holders;
        // Each pot, from the highest down, goes to the players in the hand whose lastPot reaches
        // it. They are compared in seat order with compareHands: a better hand replaces the
        // holders, and an equal hand joins them.
        for (byte k=lastPot; k>=0; k--) { // from the highest level down
            holders =0;
            if (pots[k]>0) {
                for (byte s = 0; s<6; s++) {
                    if (!isActive(s) || !slots[s].inPlay) continue;
                    if (slots[s].lastPot>=k) {
                        if (holders==0) {
                            holders = 1;
                            potWinners[k][0]=s;
                        } else {
                            byte winner;
                            if ((winner=compareHands(s,
                                    potWinners[k][0]))==s) { // new holder
                                holders=1;
                                potWinners[k][0]=s;
                            } else {
                                if (winner==-1) // equal hand
                                    potWinners[k][holders++]=s;
                            }
                        }
                    }
                }
            } else {
                // An empty main pot is recorded as won by the big blind seat, which adds 0 chips.
                if (k==0) {
                    holders = 1;
                    potWinners[0][0]=bigBlindSeat;
                }
            }
            potWinnerCounts[k]=holders;
            // assign credits to each holder
            for (byte j=0; j < holders; j++) {
                slots[potWinners[k][j]].winner =true;
                // The pot is split evenly and the remainder goes to the first holder: 25 chips
                // between two holders pay 13 and 12.
                slots[potWinners[k][j]].winnings +=
                        pots[k]/potWinnerCounts[k]
                        + (j==0 ? pots[k]%potWinnerCounts[k] : 0); // odd chips to the first holder
            }
        }
    }

    private void payWinnings() {
        for (byte s=0; s<6; s++) {
            if (!isActive(s)) continue;
            // Winnings are only credited here, a phase after awardPots, so exportState can show
            // them before the stacks change.
            slots[s].addChips(slots[s].winnings);
            slots[s].winnings=0;
        }
    }

    private byte compareHands(byte s1, byte s2) {
        // Both seats are evaluated, then compared first on handType and, when that is equal, on
        // the five bestCards in order. The higher value wins, and -1 means a tie.
        evaluateSeat(s1);
        evaluateSeat(s2);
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

    public final void setBlinds(int smallBlind, int bigBlind) {
        // Fixed blinds are one level with a new hand per level, so raiseBlinds never moves past
        // them.
        smallBlinds = new int[1];
        bigBlinds = new int[1];
        smallBlinds[0] = smallBlind;
        bigBlinds[0] = bigBlind;
        blindLevel = -1;
        blindLevelCount = 1;
        handsPerLevel=1;
    }

    public boolean blindsRaised;
    public int[] smallBlinds;
    public int[] bigBlinds;
    public ByteStack board;
    public boolean betsCollected;

    private void evaluateSeat(byte s) {
        if (!isActive(s)) return;
        slots[s].evaluateShowdown();
    }

    public final void exportState(TableState state) {
        state.blindsRaised = blindsRaised;
        state.awaitingAction = awaitingAction;
        state.handOver = handOver;
        state.faceUp = faceUp;
        state.phase = phase;
        state.raiseStep = raiseStep;
        state.actor= current;
        state.currentBet = currentBet;
        // For the seat to act; both are -1 when current is not a seated seat, for example when it
        // is -1.
        state.minRaise = minRaise(current);
        state.maxRaise = chipsOf(current);
        state.lastPot = lastPot;
        state.betsCollected = betsCollected;
        for (byte k=0; k<5; k++)
            state.pots[k] = pots[k];
        state.seatCount = 6;
        for (byte k=0; k<5; k++) {
            state.potWinnerCounts[k] = potWinnerCounts[k];
            for (byte g=0; g<6; g++) {
                state.potWinners[k][g] = potWinners[k][g];
            }
        }
        state.button = button;
        state.smallBlind = smallBlind();
        state.bigBlind = bigBlind();
        byte top = board.count;
        for (byte s=0; s<6; s++) {
            // Used-card marks are filled only once the board has cards; before that, the previous
            // contents of the state arrays stay.
            if (top>0) {
                slots[s].markBestCards();
                for (byte k=0; k<2; k++) {
                    state.holeCardUsed[s][k] = slots[s].matched[k];
                }
                for (byte k=0; k<5; k++) {
                    state.boardCardUsed[s][k] = slots[s].matched[k+2];
                }
            }
        }
        for (byte k=0; k<top; k++) {
            state.board[k] = board.get(k);
        }
        state.inHandCount = countActive(true);
        byte s = button;
        // dealOrder lists the players still in the hand, in seat order after the button.
        for (byte k=0; k<state.inHandCount;k++) {
            s=nextActive(s);
            state.dealOrder[k] = s;
        }
        for (byte k=0; k< 6; k++) {
            slots[k].copyTo(state.seats[k]);
        }
    }
   
    public final boolean writeState(DataOutputStream out)
            throws Exception {
        // Writes seats first, then the hand-position fields; readState reads them back in exactly
        // this order, so both must change together. A seat that fails to write stops the save with
        // false.
        byte k;
        out.writeBoolean(blindsRaised);
        for (k =0;k<6;k++)
            if (!slots[k].writeTo(out)) return false;
        out.writeByte(phase);
        out.writeByte(current);
        out.writeShort(handCount);
        out.writeByte(blindLevel);
        out.writeByte(button);
        out.writeByte(smallBlindSeat);
        out.writeByte(bigBlindSeat);
        out.writeBoolean(awaitingAction);
        out.writeBoolean(handOver);
        out.writeByte(playerAggression);
        out.writeBoolean(betsCollected);
        return true;
    }

    public final void readState(DataInputStream in)
            throws Exception {
        // Reads in the order writeState wrote; any field not read keeps its current value.
        byte s = 0;
        blindsRaised = in.readBoolean();
        for (s=0; s<6; s++) {
            slots[s].readFrom(in);
        }
        phase = in.readByte();
        current = in.readByte();
        handCount = in.readShort();
        blindLevel = in.readByte();
        button = in.readByte();
        smallBlindSeat = in.readByte();
        bigBlindSeat = in.readByte();
        awaitingAction = in.readBoolean();
        handOver = in.readBoolean();
        playerAggression = in.readByte();
        betsCollected = in.readBoolean();
    }
}
