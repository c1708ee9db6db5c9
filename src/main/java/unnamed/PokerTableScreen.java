/*
 * Runs one poker table screen, either offline against bots driven by offlineDealer (ring game,
 * heads-up, or a tournament tracked in roster) or online as a client that sends actions over a
 * DatagramClient and receives table-state packets. onTimer drives play on every second call:
 * updateOffline lets the dealer advance and export into the shared tableState, while updateOnline
 * runs the turn countdown over the state that handlePacket and readTableState fill in. updateState
 * turns the numbers into display strings, and the paint methods draw from tableState plus local
 * flags (boardVisible, holeVisible, animFrame) that startAnimation and stepAnimation reveal step
 * by step. handleKey walks a fixed stack of modal layers before turning keys into the actions sent
 * by sendAction. enter and leave wrap the screen in a curtain transition that paintFrame advances,
 * and it calls onEntered and onLeft when the curtain reaches its end.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PokerTableScreen extends GameScreen implements Stakes, GameConstants, GameText, RequestListener
{
    /**
     * Index of the next GameText.chatPhrases entry the preset key loads into the chat box; after
     * index 9 the box is cleared and it wraps to 0.
     */
    public int presetIndex;
    /**
     * True from the moment chat opens until the user types; while true, the preset key keeps
     * cycling phrases instead of being passed to the text field.
     */
    public boolean chatUntyped;
    /**
     * Set when a photo request goes out and cleared at the top of handle(), so requestPhotos keeps
     * at most one request in flight.
     */
    public boolean photoRequestPending;
    public OfflineDealer offlineDealer;
    public TableState tableState;
    public BitmapFont font;
    public BitmapFont smallFont;
    /**
     * Flips between 0 and 1 on every paint; it indexes LayoutTables.flashColors and the win banner
     * frame, so flashing text alternates colors. drawMessageFooter forces it back to 0.
     */
    public byte paintPhase;
    /**
     * Counts paints while a CALL option is shown, so that label alternates between the word and
     * the amount to call.
     */
    public byte callCounter;
    public boolean networked;
    /**
     * 1 is the heads-up layout with the opponent in seat 1 and 2 is the offline tournament driven
     * by roster; any other value takes the six-seat ring path. Layout positions and offline rules
     * branch on it throughout.
     */
    public byte gameType;
    public byte stakeIndex;
    public byte tourneyLevel;
    /**
     * Seat of the local player: 0 offline, assigned by the join reply online. seatPosition rotates
     * every other seat relative to it.
     */
    public byte mySeat = 0;
    public String playerName;
    public byte avatarId;
    /**
     * Curtain state read by updateTransition: 5 steps frames down toward onEntered, 2 steps them
     * up toward onLeft, 3 holds frame 7 and 4 holds frame 0.
     */
    public byte transitionState;
    /**
     * Current curtain frame from 0 to 7, changed by one on each updateTransition call while a
     * transition runs.
     */
    public byte fadeStep;
    /**
     * Paints to wait before the curtain starts moving; paintFrame decrements it and only calls
     * updateTransition once it is 0.
     */
    public byte fadeCounter;
    public boolean transitioning;
    /**
     * Vertical positions of the two curtain sprites, looked up from LayoutTables for the current
     * curtain frame.
     */
    public int curtainTopY;
    public int curtainBottomY;
    public boolean joined;
    public DatagramClient connection = null;
    public String[] names;
    public TextInput raiseField;
    public boolean canDecrease;
    public boolean canIncrease;
    public int raiseAmount;
    public int raiseFieldX;
    public int raiseFieldY;
    public int raiseFieldWidth;
    public int raiseFieldHeight;
    public boolean awaitingLeave;
    public TextInput chatInput;
    public int chatX;
    public int chatY;
    public int chatWidth;
    public int chatHeight;
    /**
     * Logic ticks left until the chat field gets its next timer call; reset to 8 each time.
     */
    public int chatBlinkTicks;
    public boolean chatVisible;
    public ItemList pauseMenu;
    public MessageBox messageBox;
    public SpeechBubble[] bubbles;
    public ListItem menuItem;
    /**
     * Remaining display time of each seat's action label; updateState sets 3000 and onTimer
     * subtracts 100 per logic tick outside heads-up, so a label lasts 30 logic ticks.
     */
    public short[] actionTimers;
    public String[] actionLabels;
    public String[] actionAmounts;
    /**
     * Marks a fresh action label that drawOpponent shows once in a speech bubble and then clears.
     */
    public boolean[] actionToSay;
    /**
     * Logic ticks a bot still waits before acting; set to 5 plus a random extra when its turn
     * starts.
     */
    public int botDelay;
    public boolean botThinking;
    /**
     * Remaining turn time in the same units as turnLength; the red timer bars are drawn as
     * turnTimeLeft / turnLength of their full size.
     */
    public int turnTimeLeft;
    public boolean inTurn;
    /**
     * Set online when the own countdown runs out; it stops the turn from restarting until
     * readTableState clears it on the next table-state packet.
     */
    public boolean turnExpired;
    public boolean animating = false;
    public int animDelay;
    public byte animFrame;
    public byte animLength;
    public byte animType;
    /**
     * Which of the five board cards are drawn face up; cleared for a new hand and set one by one
     * by the flop and street animations.
     */
    public boolean[] boardVisible;
    /**
     * Which hole cards of each seat are drawn; set by the deal animation, by finishAnimation, and
     * as a side effect of isActive for the acting seat.
     */
    public boolean[][] holeVisible;
    /**
     * Up to five lines of showdown text built by buildResultText; only the first resultLineCount
     * are drawn, resultWidth being the widest.
     */
    public String[] resultLines;
    public byte resultLineCount;
    public int resultWidth;
    public boolean pauseFlag = false;
    public boolean confirmingExit = false;
    public boolean netDrop = false;
    public boolean raiseEntryActive = false;
    public boolean playerBusted = false;
    public boolean playerWon = false;
    public boolean showTourneyInfo = false;
    public boolean blindsNotice = false;
    public boolean idleWarning = false;
    public int idleCountdown;
    public boolean serverNotice = false;
    public int noticeCountdown;
    public SpriteSheet[] photos;
    public SpriteSheet opponentPhoto;
    public byte[] seatAvatars;
    public boolean[] photoLoaded;
    public int[] photoUserIds;
    public boolean opponentPhotoReady;
    public short tourneySize;
    public Roster roster;
    public short[] rosterSeatIds;
    public int tourneyPrize;
    /**
     * Last values formatted by updateState; the matching text fields in tableState are only
     * reformatted when a number changes, which saves string work on every tick.
     */
    public int[] cachedPots;
    public int[] cachedStacks;
    public int[] cachedBets;
    public int[] cachedWinnings;
    /**
     * Option codes compared against the own seat's options in drawOptions to decide whether
     * optionsLabel must be rebuilt.
     */
    public byte[] lastOptions;
    public String optionsLabel;
    /**
     * Seat of the special bot that speaks reaction lines, or -1. seatBot only rolls for it while
     * this is -1, and ring-game bots never leave while it is set.
     */
    public byte bratSeat;
    /**
     * Index into GameText.reactionLines picked at showdown by chooseBratReaction and spoken by
     * finishAnimation, or -1 for none.
     */
    public byte bratReaction;
    /**
     * Set by updateState when the special bot's bet exceeds the big blind; together with a fold it
     * selects reaction 0.
     */
    public boolean bratRaised;
    /**
     * Full turn length: 2000 offline, replaced online by the server value times 10 in
     * readTableState.
     */
    public int turnLength = 2000;
    /**
     * Time of the previous countdown update online, or 0 when no turn is being timed.
     */
    private long lastTurnTick = 0L;
    /**
     * Milliseconds of lateness carried between updates; once it passes 150 whole 100 ms units are
     * taken off turnTimeLeft.
     */
    private int lateMs = 0;
    /**
     * Time of the last key press offline; 30000 ms without input pauses the screen. 0 until the
     * first key.
     */
    private long lastInputTime = 0L;
    private boolean idlePaused = false;
    /**
     * Actor seen on the previous online update, used to notice a change of turn; -1 at start.
     */
    private byte lastActor = -1;
    private boolean packetApplied;    // cleared by each packet; the next online update reads the state once
    /**
     * Calls skipped while a message box is up; onTimer lets one through after 16.
     */
    private byte frameSkip = 0;
    /**
     * Set by leave(); it stops the table drawing methods and lifts the message throttle in
     * onTimer.
     */
    private boolean exitFlag = false;
    /**
     * Requests one full redraw even while paused or a message is shown; set after a resume.
     */
    private boolean forceRedraw = false;
    /**
     * True while a message box waits for a dismiss key; drawing is skipped after the first frame
     * of it.
     */
    private boolean messageShown = false;
    /**
     * Time of the last accepted action key, or -1; it blocks further action keys for 250 ms.
     */
    private long lastActionTime = -1L;
    /**
     * Allows one redraw of the table under a newly shown message before drawing stops.
     */
    private boolean messageDirty = false;
    /**
     * Record the first and second logic ticks of a pause; both are cleared when play resumes.
     */
    public boolean pausedFrameA = false;
    public boolean pausedFrameB = false;
    /**
     * Toggled on each timer call so that game logic runs on every second call only.
     */
    public boolean skipTick = false;
    /**
     * Type byte of the latest packet; a type 2 packet restores the previous value.
     */
    public int lastPacketType;

    /**
     * Copies the lobby choices from setup and allocates the per-seat arrays for six seats and five
     * board cards; widgets, fonts and seats are set up later by initScreen and createInputs.
     */
    public PokerTableScreen(TableSetup setup)
    {
        networked = setup.networked;
        gameType = setup.gameType;
        stakeIndex = setup.stakeIndex;
        tourneyLevel = setup.tourneySizeIndex;
        playerName = setup.playerName;
        avatarId = setup.avatarId;

        seatAvatars = new byte[6];
        photos = new SpriteSheet[6];
        photoLoaded = new boolean[6];
        photoUserIds = new int[6];
        boardVisible = new boolean[5];
        holeVisible = new boolean[6][2];
        for(int l = 0; l < 6; l++)
        {
            // Avatar 6 is the starting value for every seat; drawAvatar also uses avatar frame 6
            // as the placeholder while a photo is not loaded.
            seatAvatars[l] = 6;
        }

        resultLines = new String[5];
        tourneyPrize = 0;

        cachedPots = new int[5];
        cachedStacks = new int[6];
        cachedBets = new int[6];
        cachedWinnings = new int[6];
        lastOptions = new byte[3];
        actionTimers = new short[6];
        actionLabels = new String[6];
        actionAmounts = new String[6];
        actionToSay = new boolean[6];

        // Fills the label arrays with empty strings so drawing never meets a null label.
        clearActionLabels();
    }

    /**
     * Hides all action labels and stops their timers; used at construction and at the start of
     * each new hand, offline and online.
     */
    public final void clearActionLabels()
    {
        for(int j = 0; j < 6; j++)
        {
            actionTimers[j] = 0;
            actionLabels[j] = "";
            actionAmounts[j] = "";
            actionToSay[j] = false;
        }
    }

    /**
     * Makes this screen game's current table, resets the shared TableState and seats the players
     * for the chosen mode, then builds the pause menu and speech bubbles and starts the entry
     * curtain through enter().
     */
    public final void initScreen()
    {
        super.initScreen();
        game.loadTableArt();
        game.currentTable = this;
        PokerApp.stopSound();
        setFocus(null);
        setBounds(0, 0, GameView.getLayoutWidth(), GameView.getLayoutHeight());
        font = game.fonts[0];
        smallFont = game.fonts[0];
        names = new String[6];
        bratSeat = -1;
        bratReaction = -1;
        // tableState is game's shared instance; offlineDealer exports into it and online packets
        // are read into it, so it is reset before any seat is filled.
        tableState = game.tableState;
        awaitingLeave = false;
        tableState.reset();
        // Online only the own avatar is known here; the other seats arrive with the join reply.
        if(networked)
        {
            seatAvatars[mySeat] = avatarId;
            loadOwnPhoto();
        } else
        {
            offlineDealer = game.offlineDealer;
            offlineDealer.reset();
            mySeat = 0;
            // Names are fitted to the 38-pixel name box that drawSeat uses.
            names[mySeat] = PokerApp.fitText(playerName, 38, font, 0x80000);
            seatAvatars[mySeat] = avatarId;
            loadOwnPhoto();
            if(gameType == 2)
            {
                offlineDealer.useTournamentBlinds();
                // The player takes seat 0 with 500 chips, the same stack every roster entry starts
                // with.
                offlineDealer.slots[mySeat].takeSeat(playerName, (byte)0, 500);
                // rosterSeatIds holds which roster entry sits in each seat; -1 in seats 1 to 5
                // makes syncSeatsFromRoster seat bots there on the first sync.
                rosterSeatIds = new short[6];
                rosterSeatIds[0] = (short)0;
                for(short seat = 1; seat < 6; seat++)
                {
                    rosterSeatIds[seat] = (short)-1;
                }
                // Resuming reads the saved tournament record; tourneySize then comes from
                // roster.entryCount, so the roster must have been rebuilt by that load.
                if(game.resumeTourney)
                {
                    RecordStoreUtil.loadRecord("PHTH2Tourney", game);
                    game.resumeTourney = false;
                    tourneySize = roster.entryCount;
                } else
                {
                    // A new tournament builds a roster of TOURNEY_SIZES[tourneyLevel] entries with
                    // the player as entry 0.
                    tourneySize = GameConstants.TOURNEY_SIZES[tourneyLevel];
                    roster = new Roster(tourneySize, (byte)6, (short)0, (byte)0);
                    // slot advances only when the drawn name is not used by roster entries 1 to
                    // slot-1, so every bot name is distinct and the loop retries until all
                    // tourneySize - 1 bots are named.
                    for(short slot = 1; slot < tourneySize;)
                    {
                        boolean duplicate = false;
                        String botName = randomName();
                        for(short k = 1; k < slot; k++)
                        {
                            if(botName.equals(roster.getName(k)))
                            {
                                duplicate = true;
                                break;
                            }
                        }

                        if(!duplicate)
                        {
                            byte avatar = (byte)Deck.randomInt(6);
                            // At stakeIndex 5 roster entry 1 always becomes the special bot with
                            // avatar 7.
                            if(slot == 1 && stakeIndex == 5)
                            {
                                botName = "PokerBrat";
                                avatar = 7;
                            }
                            roster.setEntry(slot, botName, 500, avatar);
                            slot++;
                        }
                    }

                    // Tournament blinds start at the first entries of the blind level tables.
                    roster.bigBlind = Stakes.bigBlindLevels[0];
                    roster.smallBlind = Stakes.smallBlindLevels[0];
                    // Entry 0 must be the player: ownPlace and getRankOfEntry(0) rely on it.
                    roster.setEntry((short)0, playerName, 500, avatarId);
                }
                // Seats the roster's bots at the table, then saves; hasSavedTourney takes the
                // result of saveGame.
                syncSeatsFromRoster();
                game.hasSavedTourney = game.saveGame();
            } else
            {
                // Ring and heads-up games use fixed blinds and an entry-fee stack from the stake
                // tables, for the player and for every bot.
                offlineDealer.setBlinds(GameConstants.BLIND_LEVELS[stakeIndex][0], GameConstants.BLIND_LEVELS[stakeIndex][1]);
                int seatStack = GameConstants.ENTRY_FEES[stakeIndex];
                offlineDealer.slots[mySeat].takeSeat(playerName, (byte)0, seatStack);
                if(gameType == 1)
                {
                    // Heads-up always has its bot in seat 1 and leaves seats 2 to 5 empty.
                    seatBot((byte)1, seatStack);
                    game.headsUpAvatar = null;
                    // The heads-up opponent is drawn with a large sprite, loaded from sprite id 43
                    // plus the avatar that seatBot picked.
                    game.headsUpAvatar = game.loadSprite(43 + seatAvatars[1]);
                    game.headsUpAvatar.setFrames(1);
                    for(short seat = 2; seat < 6; seat++)
                    {
                        offlineDealer.slots[seat].seated = false;
                    }
                } else
                {
                    // Each of seats 1 to 5 gets a bot unless its random draw returns 0, so a ring
                    // table can start with empty seats.
                    for(short seat = 1; seat <= 5; seat++)
                    {
                        if(Deck.randomInt(5) != 0)
                        {
                            seatBot((byte)seat, seatStack);
                        } else
                        {
                            offlineDealer.slots[seat].seated = false;
                        }
                    }
                }
            }
            game.saveGame();
            // Copies the dealer's state into tableState and formats the texts so the first paint
            // has data.
            offlineDealer.exportState(tableState);
            updateState(tableState);
        }
        // Pause menu item ids: 0 continue, 1 main menu, 2 sound, 3 vibration, 4 ignore chat
        // (online only); handleKey acts on these ids.
        pauseMenu = new ItemList(this);
        pauseMenu.setBounds(16, 30, 96, 90);
        pauseMenu.style.fgColor = 0xffffffff;
        pauseMenu.style.selectedFgColor = 0xffffffff;
        pauseMenu.style.flags = 0x10000;
        pauseMenu.addItem("Continue", 0);
        pauseMenu.addItem("Main Menu", 1);
        // The sound item has three values; its index mirrors profile.sound and is written back by
        // handleKey.
        menuItem = pauseMenu.addItem("Sound OFF", 2);
        menuItem.add("Sound ON");
        menuItem.add("Sound IN-GAME");
        menuItem = pauseMenu.addItem("Vibration OFF", 3);
        menuItem.add("Vibration ON");
        if(networked)
        {
            menuItem = pauseMenu.addItem("Ignore Chat OFF", 4);
            menuItem.add("Ignore Chat ON");
        }
        pauseFlag = false;
        pauseMenu.getItem(2).index = game.profile.sound;
        if(networked)
        {
            pauseMenu.getItem(4).index = game.profile.ignoreChat;
        }
        // Without vibration support the profile value is forced to 0 and the item disabled, so it
        // cannot be switched on.
        if(!game.vibrationSupported)
        {
            game.profile.vibration = 0;
            pauseMenu.getItem(3).enabled = false;
        }
        pauseMenu.getItem(3).index = game.profile.vibration;
        messageBox = new MessageBox(this, false);
        // One bubble per screen slot as given by seatPosition, not per seat; heads-up uses its own
        // bubble rectangles and tails.
        bubbles = new SpeechBubble[6];
        for(int i = 0; i < 6; i++)
        {
            bubbles[i] = new SpeechBubble(this, game.fonts[0], false);
            bubbles[i].visible = false;
            if(gameType == 1)
            {
                bubbles[i].setPosition(new Rect(LayoutTables.headsUpBubbleX[i], LayoutTables.headsUpBubbleY[i], LayoutTables.headsUpBubbleWidth[i], LayoutTables.headsUpBubbleHeight[i]), game.bubbleSprite, LayoutTables.headsUpBubbleTail[i]);
            } else
            {
                bubbles[i].setPosition(new Rect(LayoutTables.bubbleX[i], LayoutTables.bubbleY[i], 70, 25), game.bubbleSprite, LayoutTables.bubbleTail[i]);
            }
        }

        // Starts the opening curtain; onEntered runs when it finishes.
        enter();
    }

    /**
     * Builds the raise amount field and the chat field; onEntered calls it after the curtain
     * opens, which is why other code checks these fields for null.
     */
    public final void createInputs()
    {
        raiseField = new TextInput(this);
        raiseFieldX = 77;
        raiseFieldY = 121;
        raiseFieldWidth = 40;
        raiseFieldHeight = 10;
        raiseField.setBounds(raiseFieldX, raiseFieldY, raiseFieldWidth, raiseFieldHeight);
        raiseField.style.fgColor = 0xff000000;
        raiseField.style.selectedFgColor = 0xff000000;
        raiseField.style.flags &= ~0x10000;
        raiseField.style.font = font;
        // The raise field takes up to 7 characters; handleKey parses its text as an int.
        raiseField.maxLength = 7;
        raiseField.keyMode = 2;
        raiseField.alwaysShowCaret = true;

        raiseEntryActive = false;
        chatInput = new TextInput(this);
        chatX = 2;
        chatWidth = 117;
        chatY = 140;
        chatHeight = 10;
        chatInput.setBounds(chatX, chatY, chatWidth, chatHeight);
        chatInput.style.fgColor = 0xffffffff;
        chatInput.style.selectedFgColor = 0xffff0066;
        chatInput.style.flags = 0;
        chatInput.style.font = font;
        // For example, if the wide glyph measured 5 pixels, the 117-pixel chat field would allow
        // 117 / 5 - 2 = 21 characters.
        char schar[] = new char[1];
        schar[0] = 'w';
        // Maximum number of characters that fit, measured with a wide glyph
        chatInput.maxLength = chatWidth / this.style.font.getCharsWidth(schar, this.style.flags) - 2;
        chatInput.keyMode = 4;
        chatInput.alwaysShowCaret = true;
        chatInput.alwaysShowPopup = true;
        chatInput.setPopupEnabled(true);
        chatInput.popupStyle.selectedFgColor = 0xffcccc00;
        chatInput.popupStyle.fgColor = 0xff00ffff;
        chatInput.popupStyle.selectedBgColor = 0xffff00ff;
        chatInput.popupStyle.bgColor = 0xff000000;
        chatInput.popupStyle.disabledFgColor = 0xff808080;
        chatInput.popupStyle.flags = 2;
        chatVisible = false;
    }

    /**
     * Starts the opening curtain: updateTransition with state 3 shows frame 7 at once, then state
     * 5 waits 4 paints (fadeCounter) and steps fadeStep from 7 down to 0, calling onEntered at 0.
     * Does nothing if a transition is already running.
     */
    public final void enter()
    {
        BaseScreen.screenClosing = false;
        if(transitioning)
        {
            return;
        }
        transitionState = 3;
        updateTransition();
        transitioning = true;
        fadeStep = 7;
        fadeCounter = 4;
        transitionState = 5;
        // The frame timer paces onTimer and, through its repaints, the curtain steps.
        PokerApp.setFrameTimer(true, 100);
        repaintPending = false;
        requestRepaint();
    }

    /**
     * Runs when the opening curtain completes: creates the input fields, sets the table softkey
     * icons and, online, opens a DatagramClient to host:port. The join packet is sent later, when
     * handleEvent sees event 17 with arg 1.
     */
    public final void onEntered()
    {
        transitioning = false;
        PokerApp.setFrameTimer(true, 100);
        createInputs();
        PokerApp.clearSoftkeys();
        CommandManager.setItemImage(4, game.tableKeyIcon);
        CommandManager.setItemImage(3, game.tableCenterIcon);
        CommandManager.setItemImage(0, game.tableKeyIcon);
        CommandManager.setItemImage(1, game.tableRightIcon);
        PokerApp.setSoftkeys(4, 3);
        PokerApp.hideLoading();
        repaintPending = false;
        requestRepaint();
        if(networked)
        {
            PokerApp.showLoading();
            // joined stays false until the join reply, so sendAction drops everything but the join
            // packet until then.
            joined = false;
            if(connection != null)
            {
                connection = null;
            }
            connection = new DatagramClient(Display.getDisplay(GameView.midlet));
            // game.useAlternateHost switches to the alternate host; the port is the same.
            String s = game.host;
            if(game.useAlternateHost)
            {
                s = game.alternateHost;
            }
            String s1 = s + ":";
            s1 += game.port;
            connection.connect(s1, false);
        }
    }

    /**
     * Starts the closing curtain (state 2, fadeStep 0 up to 7), after which onLeft cashes out.
     * exitFlag is set first, even when a transition is already running, so table drawing stops at
     * once. Online a leave packet (-2) is sent first when awaitingLeave was set by the exit
     * confirmation or the idle prompt.
     */
    public final void leave()
    {
        BaseScreen.screenClosing = true;
        exitFlag = true;
        if(transitioning)
        {
            return;
        }
        if(networked && awaitingLeave)
        {
            sendAction(-2, 0);
        }
        transitionState = 4;
        updateTransition();
        transitioning = true;
        fadeStep = 0;
        fadeCounter = 0;
        transitionState = 2;
        PokerApp.setFrameTimer(true, 100);
        repaintPending = false;
        requestRepaint();
    }

    /**
     * Runs when the closing curtain completes: the own seat's chips plus winnings go back to the
     * online or offline profile balance. A tournament credits nothing here, since prizes are paid
     * in updateOffline. Then it disconnects, stops the timer, saves, restores menu icons and
     * replaces this screen with LobbyScreen.
     */
    public final void onLeft()
    {
        int chipCount = tableState.seats[mySeat].chips + tableState.seats[mySeat].winnings;
        if(networked)
        {
            game.profile.onlineChips += chipCount;
            connection.disconnect(true, false, true);
        } else if(gameType != 2)
        {
            game.profile.chips += chipCount;
        }
        PokerApp.setFrameTimer(false, 0);
        // Nothing is left at the table, so chipsInPlay is cleared before the profile is saved.
        game.profile.chipsInPlay = 0;
        game.saveProfile();
        PokerApp.clearSoftkeys();
        CommandManager.setItemImage(4, game.menuKeyIcon);
        CommandManager.setItemImage(3, game.menuCenterIcon);
        CommandManager.setItemImage(0, game.menuKeyIcon);
        CommandManager.setItemImage(1, game.menuRightIcon);
        game.currentTable = null;
        ScreenManager.replace(new LobbyScreen());
    }

    /**
     * Moves the curtain one frame per call and maps the frame to curtainTopY and curtainBottomY
     * from LayoutTables. In state 5 fadeStep counts 6, 5, ... 0 and onEntered fires at 0; in state
     * 2 it counts 1, 2, ... 7 and onLeft fires at 7. States 3 and 4 just pin frames 7 and 0.
     */
    public final void updateTransition()
    {
        byte curtainFrame = 0;
        if(transitionState == 0)
        {
            curtainFrame = 3;
        } else if(transitionState == 3)
        {
            curtainFrame = 7;
        } else if(transitionState == 4)
        {
            curtainFrame = 0;
        } else if(transitionState == 1)
        {
            fadeStep--;
            curtainFrame = fadeStep;
            if(fadeStep == 3)
            {
                transitionState = 0;
                onEntered();
            }
        } else if(transitionState == 2)
        {
            fadeStep++;
            curtainFrame = fadeStep;
            if(fadeStep == 7)
            {
                transitionState = 3;
                onLeft();
            }
        } else if(transitionState == 5)
        {
            fadeStep--;
            curtainFrame = fadeStep;
            if(fadeStep == 0)
            {
                transitionState = 4;
                onEntered();
            }
        }
        curtainTopY = LayoutTables.curtainTopY[curtainFrame];
        curtainBottomY = LayoutTables.curtainBottomY[curtainFrame];
    }

    /**
     * Seats a bot with allotment chips. While no special bot is seated, a random draw below
     * bratChance (20 at stakeIndex 5, 5 at stakeIndex 4, else 0) seats the special bot with avatar
     * 7 and records bratSeat; otherwise a random name unique among the other seated slots and a
     * random avatar are used.
     */
    public final void seatBot(byte seat, int allotment)
    {
        int bratChance = 0;
        if(bratSeat == -1)
        {
            if(stakeIndex == 5)
            {
                bratChance = 20;
            } else if(stakeIndex == 4)
            {
                bratChance = 5;
            }
        }
        String botName;
        if((byte)Deck.randomInt(100) >= bratChance)
        {
            // Redraws names until none of the other seated slots 1 to 5 uses the same one.
            while(true)
            {
                boolean duplicate = false;
                botName = randomName();
                for(byte other = 1; other < 6; other++)
                {
                    if(other != seat && offlineDealer.slots[other].seated && botName.equals(offlineDealer.slots[other].playerName))
                    {
                        duplicate = true;
                        break;
                    }
                }
                if(!duplicate)
                {
                    seatAvatars[seat] = (byte)Deck.randomInt(6);
                    break;
                }
            }
        } else
        {
            bratSeat = seat;
            botName = "PokerBrat";
            seatAvatars[seat] = 7;
        }
        offlineDealer.slots[seat].takeSeat(botName, (byte)2, allotment);
        names[seat] = PokerApp.fitText(botName, 38, font, 0x80000);
    }

    /**
     * Frame-timer callback. Every call ends in a repaint, but game logic (dealer or network
     * update, bubbles, caret blink, label timers) runs only on every second call, and only on
     * every 17th call while a message box waits. Offline, 30000 ms without a key sets idlePaused
     * and freezes the screen until a key press or a resume.
     */
    public final void onTimer(int time)
    {
        // Releases the action debounce 250 ms after an action key, so handleKey accepts the next
        // action.
        if(lastActionTime != -1L && System.currentTimeMillis() - lastActionTime >= 250L)
        {
            lastActionTime = -1L;
        }

        // After the application resumes, the idle clock restarts and one full redraw is forced,
        // since the screen may need repainting.
        if(game.wasResumed)
        {
            game.wasResumed = false;
            idlePaused = false;
            lastInputTime = System.currentTimeMillis();
            forceRedraw = true;
        }

        if(idlePaused)
        {
            return;
        }

        // lastInputTime stays 0 until the first key, so the idle pause cannot trigger before the
        // player has pressed anything.
        if(!networked && lastInputTime != 0L && System.currentTimeMillis() - lastInputTime >= 30000L)
        {
            requestRepaint();
            idlePaused = true;
        }

        // While a message waits, 16 calls return early and the 17th falls through; exitFlag lifts
        // this so leaving is not slowed.
        if(messageShown && !exitFlag)
        {
            if(frameSkip < 16)
            {
                frameSkip++;
                return;
            }
            frameSkip = 0;
        }

        // Game logic only runs on every other tick
        if(skipTick)
        {
            skipTick = false;
            requestRepaint();
            return;
        }
        skipTick = true;
        // A positive notice countdown expires the notice by itself after that many logic ticks.
        if(serverNotice && noticeCountdown > 0)
        {
            noticeCountdown--;
            if(noticeCountdown <= 0)
            {
                serverNotice = false;
            }
        }
        // Counts down the server's idle warning; at zero it shows the disconnect message, sets
        // netDrop and clears awaitingLeave, so leaving afterwards sends no leave packet.
        if(idleCountdown > 0)
        {
            idleCountdown--;
            if(idleCountdown <= 0)
            {
                idleWarning = false;
                awaitingLeave = false;
                messageBox.show("You have been disconnected due to lack of activity.");
                messageShown = true;
                messageDirty = true;
                PokerApp.setSoftkeys(4, -1);
                netDrop = true;
            }
        }
        // Game logic stops while the pause menu or exit confirmation is up; the two flags mark the
        // first two paused ticks.
        if(!pauseFlag && !confirmingExit)
        {
            pausedFrameA = false;
            pausedFrameB = false;
            // During a curtain transition neither the dealer nor the network state advances.
            if(!transitioning)
            {
                if(!networked)
                {
                    updateOffline();
                } else
                {
                    updateOnline();
                }
            }
            tickBubbles();
            if(raiseField != null && raiseEntryActive)
            {
                raiseField.onTimer(1000);
            }
            if(chatInput != null && chatVisible)
            {
                // The chat field gets a timer call every 8 logic ticks, which drives its caret.
                chatBlinkTicks--;
                if(chatBlinkTicks <= 0)
                {
                    chatInput.onTimer(0);
                    chatBlinkTicks = 8;
                }
            }
            // Heads-up shows actions in speech bubbles instead, so the label timers only run for
            // the six-seat layout.
            if(gameType != 1)
            {
                for(byte slot = 0; slot < 6; slot++)
                {
                    if(actionTimers[slot] > 0)
                    {
                        actionTimers[slot] -= 100;
                    }
                }
            }
        } else if(!pausedFrameA)
        {
            pausedFrameA = true;
            pausedFrameB = false;
        } else if(!pausedFrameB)
        {
            pausedFrameA = false;
            pausedFrameB = true;
        }
        requestRepaint();
    }

    /**
     * Online, encodes one command into game.packetBuffer and sends it; offline only command 1 does
     * anything and goes straight to offlineDealer.tryAction. An action's type flag maps to an
     * amount: 1 fold (-1), 4 check (0), 8 call (currentBet minus own bet, e.g. 200 - 50 = 150), 16
     * or 32 raiseAmount, 64 all own chips. I/O failures are swallowed.
     */
    public final void sendAction(int command, int type)
    {
        if(networked)
        {
            // Until the join reply arrives only the join packet (-10) may go out.
            if(!joined && command != -10)
            {
                return;
            }
            switch(command)
            {
            case -10:
                try
                {
                    game.packetBuffer.reset();
                    // Join packet: type byte, table id, avatar or user id, and the session id
                    // string.
                    game.packetOut.writeByte(-10);
                    game.packetOut.writeShort(game.tableId);
                    // Built-in avatars below 50 are sent as the id itself; a photo avatar sends
                    // the profile's user id instead, matching how readPlayers reads other players'
                    // avatars.
                    if(avatarId < 50)
                    {
                        game.packetOut.writeInt(avatarId);
                    } else
                    {
                        game.packetOut.writeInt(game.profile.userId);
                    }
                    game.packetOut.writeUTF(PokerApp.sessionId);
                    game.packetOut.flush();
                    byte[] packet = game.packetBuffer.toByteArray();
                    connection.send(packet, false);
                }
                catch(Exception e) { }
                break;

            // Chat packet: type byte and the chat field text.
            case -8:
                if(joined)
                {
                    String text = chatInput.text;
                    try
                    {
                        game.packetBuffer.reset();
                        game.packetOut.writeByte(-8);
                        game.packetOut.writeUTF(text);
                        game.packetOut.flush();
                        byte[] packet = game.packetBuffer.toByteArray();
                        connection.send(packet, false);
                    }
                    catch(Exception e) { }
                }
                break;

            case -2:
                try
                {
                    game.packetBuffer.reset();
                    game.packetOut.writeByte(-2);
                    game.packetOut.flush();
                    byte[] packet = game.packetBuffer.toByteArray();
                    connection.send(packet, false);
                }
                catch(Exception e) { }
                break;

            case 1:
                {
                    int amount = -1;
                    // Ends the own turn locally so the countdown stops while the reply is pending.
                    inTurn = false;
                    PlayerData me = tableState.seats[mySeat];
                    int currentBet = tableState.currentBet;
                    int myBet = me.bet;
                    switch(type)
                    {
                    case 1:
                        amount = -1;
                        break;

                    case 4:
                        amount = 0;
                        break;

                    case 8:
                        amount = currentBet - myBet;
                        break;

                    case 16:
                    case 32:
                        amount = raiseAmount;
                        break;

                    case 64:
                        amount = me.chips;
                        break;

                    default:
                        break;
                    }
                    try
                    {
                        game.packetBuffer.reset();
                        game.packetOut.writeByte(1);
                        game.packetOut.writeInt(amount);
                        game.packetOut.flush();
                        byte[] packet = game.packetBuffer.toByteArray();
                        connection.send(packet, false);
                        // Clears awaitingAction locally so the option bar and timer disappear
                        // until the next table-state packet.
                        tableState.awaitingAction = false;
                        requestRepaint();
                    }
                    catch(Exception e) { }
                }
                break;

            // Command 5 is the reply to the server's idle warning; it has no payload.
            case 5:
                try
                {
                    game.packetBuffer.reset();
                    game.packetOut.writeByte(5);
                    game.packetOut.flush();
                    byte[] packet = game.packetBuffer.toByteArray();
                    connection.send(packet, false);
                }
                catch(Exception e) { }
                break;

            default:
                break;
            }
            return;
        }
        // Offline the same type-to-amount mapping is applied and passed to
        // offlineDealer.tryAction, whose result is ignored here.
        if(command == 1)
        {
            inTurn = false;
            PlayerData me = tableState.seats[mySeat];
            int currentBet = tableState.currentBet;
            int myBet = me.bet;
            switch(type)
            {
            case 1:
                offlineDealer.tryAction(-1);
                return;

            case 4:
                offlineDealer.tryAction(0);
                return;

            case 8:
                offlineDealer.tryAction(currentBet - myBet);
                return;

            case 16:
            case 32:
                offlineDealer.tryAction(raiseAmount);
                break;

            case 64:
                offlineDealer.tryAction(me.chips);
                return;

            default:
                break;
            }
        }
    }

    /**
     * Refreshes display text from a TableState. Pot, stack, bet and winnings strings are
     * reformatted only when the number differs from the cached copy, names are refitted to 38
     * pixels, and each seat's lastAction becomes a label and amount shown for 3000 timer units.
     * Called after each dealer export offline, once per packet online, and from buildResultText.
     */
    public final void updateState(TableState state)
    {
        tableState = state;
        // Pots 0 through lastPot inclusive are checked.
        for(int i = 0; i <= state.lastPot; i++)
        {
            int pot = tableState.pots[i];
            if(cachedPots[i] != pot)
            {
                cachedPots[i] = pot;
                tableState.potTexts[i] = PokerApp.formatMoney(pot);
            }
        }

        for(int i = 0; i < state.seatCount; i++)
        {
            names[i] = PokerApp.fitText(tableState.seats[i].name, 38, font, 0x80000);
            int chips = tableState.seats[i].chips;
            if(cachedStacks[i] != chips)
            {
                cachedStacks[i] = chips;
                tableState.seats[i].chipsText = PokerApp.formatMoney(chips);
            }
            int bet = tableState.seats[i].bet;
            // A zero bet keeps the previous cached value and betText, so after bets are collected
            // the last nonzero bet text stays available for the action labels.
            if(cachedBets[i] != bet && bet != 0)
            {
                cachedBets[i] = bet;
                tableState.seats[i].betText = PokerApp.formatMoney(bet);
                // Marks that the special bot put in more than the big blind this hand;
                // chooseBratReaction reads it at showdown.
                if(i == bratSeat && bet > tableState.bigBlind)
                {
                    bratRaised = true;
                }
            }
            int won = tableState.seats[i].winnings;
            if(cachedWinnings[i] != won)
            {
                cachedWinnings[i] = won;
                tableState.seats[i].winningsText = PokerApp.formatMoney(won);
            }
            // Cleared first so a seat only gets a bubble when it has a known action below.
            actionToSay[i] = false;
            switch(tableState.seats[i].lastAction)
            {
            case 1:
                actionLabels[i] = "FOLD";
                actionAmounts[i] = "";
                break;

            case 3:
                actionLabels[i] = "CHECK";
                actionAmounts[i] = "";
                break;

            case 4:
                actionLabels[i] = "CALL";
                actionAmounts[i] = tableState.seats[i].betText;
                break;

            case 5:
                actionLabels[i] = "BET";
                actionAmounts[i] = tableState.seats[i].betText;
                break;

            case 6:
                actionLabels[i] = "RAISE";
                actionAmounts[i] = tableState.seats[i].betText;
                break;

            case 7:
                actionLabels[i] = "ALL-IN";
                actionAmounts[i] = tableState.seats[i].betText;
                break;

            case 8:
                actionLabels[i] = "POSTS";
                actionAmounts[i] = tableState.seats[i].betText;
                break;

            // For any other lastAction the label, amount and timer keep their previous values and
            // actionToSay stays false.
            default:
                continue;
            }
            actionToSay[i] = true;
            actionTimers[i] = 3000;
        }
    }

    /**
     * Routes a key through modal layers in a fixed order: message dismissal, exit confirmation,
     * network drop, blinds notice, idle warning, server notice, then, unless the player busted or
     * won, tourney info, pause menu, chat, raise entry and finally the table actions. From the
     * exit confirmation on each active layer returns, so later layers never see the key. After a
     * bust or win only two key codes do anything, and both leave.
     */
    public final void handleKey(int key)
    {
        // Keys are ignored while the curtain moves.
        if(transitioning)
        {
            return;
        }
        if(!networked)
        {
            lastInputTime = System.currentTimeMillis();
            idlePaused = false;
        }
        // This only clears messageShown so drawing resumes; the layer that owns the message
        // (netDrop, blindsNotice and so on) still handles the same key below.
        if(messageShown)
        {
            switch(key)
            {
            case 8388608:
            case 16777216:
            case 33554432:
            case 67108864:
                messageShown = false;
                break;

            default:
                break;
            }
        }
        // Exit confirmation: one pair of codes leaves, the other cancels; every key ends here.
        if(confirmingExit)
        {
            switch(key)
            {
            case 8388608:
            case 67108864:
                leave();
                return;

            case 16777216:
            case 33554432:
                confirmingExit = false;
                break;

            default:
                break;
            }
            return;
        }
        // After a network drop or disconnect the only way on is leaving.
        if(netDrop)
        {
            switch(key)
            {
            case 8388608:
            case 67108864:
                leave();
                break;

            default:
                break;
            }
            return;
        }
        if(blindsNotice)
        {
            switch(key)
            {
            case 8388608:
            case 33554432:
            case 67108864:
                blindsNotice = false;
                break;

            default:
                break;
            }
            return;
        }
        if(idleWarning)
        {
            switch(key)
            {
            case 8388608:
            // Answering the idle warning resets the local countdown to 250 and sends command 5 to
            // the server; the other pair of codes gives up, with awaitingLeave set so a leave
            // packet goes out.
            case 67108864:
                idleCountdown = 250;
                idleWarning = false;
                sendAction(5, 0);
                return;

            case 16777216:
            case 33554432:
                awaitingLeave = true;
                leave();
                break;

            default:
                break;
            }
            return;
        }
        // A notice is dismissed by key only when its countdown is exactly 0; a positive count
        // times out in onTimer and a negative one is cleared by readTableState.
        if(serverNotice && noticeCountdown == 0)
        {
            switch(key)
            {
            case 8388608:
            case 67108864:
                serverNotice = false;
                break;

            default:
                break;
            }
            return;
        }
        if(!playerBusted && !playerWon)
        {
            // The tournament info screen closes with these codes and restores the table softkeys.
            if(showTourneyInfo)
            {
                switch(key)
                {
                case 262144:
                case 16777216:
                case 33554432:
                    showTourneyInfo = false;
                    PokerApp.setSoftkeys(4, 3);
                    break;

                default:
                    break;
                }
                return;
            }
            if(pauseFlag)
            {
                switch(key)
                {
                // Only the Main Menu item (index 1) does more than close the menu: it opens the
                // confirmation message and, online, sets awaitingLeave so leave() sends the leave
                // packet.
                case 8388608:
                case 67108864:
                    switch(pauseMenu.selectedIndex)
                    {
                    case 1:
                        pauseFlag = false;
                        messageBox.show("Are you sure?");
                        messageShown = true;
                        messageDirty = true;
                        PokerApp.setSoftkeys(0, 1);
                        if(networked)
                        {
                            awaitingLeave = true;
                        }
                        confirmingExit = true;
                        break;

                    default:
                        break;
                    }
                    pauseFlag = false;
                    return;

                case 16777216:
                case 33554432:
                    pauseFlag = false;
                    return;

                // These codes change the value of the selected menu item; the new index is written
                // straight into the profile for sound, vibration or chat ignoring, with a test
                // sound or vibration when switched on.
                case 134217728:
                case 268435456:
                    {
                        pauseMenu.handleKey(key);
                        int value = pauseMenu.getSelectedItem().index;
                        int itemId;
                        if((itemId = pauseMenu.getSelectedId()) == 2)
                        {
                            game.profile.sound = (byte)value;
                            if(value > 0)
                            {
                                game.playSound(0, 1);
                            } else
                            {
                                PokerApp.stopSound();
                            }
                        }
                        if(itemId == 3)
                        {
                            game.profile.vibration = (byte)value;
                            if(value > 0)
                            {
                                game.vibrate();
                            }
                        }
                        if(itemId == 4)
                        {
                            game.profile.ignoreChat = (byte)value;
                        }
                        break;
                    }

                case 536870912:
                case 1073741824:
                    pauseMenu.handleKey(key);
                    return;

                default:
                    break;
                }
                return;
            }
            if(chatVisible)
            {
                switch(key)
                {
                // While chat is untouched or the box is empty, this key loads the next of ten
                // preset phrases; the eleventh press clears the box and starts over. Once the user
                // has typed, it goes to the field.
                case 2048:
                    if(chatInput.text.length() != 0 && !chatUntyped)
                    {
                        chatInput.handleKey(key);
                        chatUntyped = false;
                        return;
                    }
                    if(presetIndex >= 10)
                    {
                        chatInput.setText("");
                        presetIndex = 0;
                        return;
                    }
                    chatInput.setText(GameText.chatPhrases[presetIndex]);
                    presetIndex++;
                    return;

                case 4096:
                    chatVisible = false;
                    return;

                // An empty box closes chat; otherwise the key is passed to the field.
                case 33554432:
                    if(chatInput.text.length() == 0)
                    {
                        chatVisible = false;
                        return;
                    }
                    chatInput.handleKey(key);
                    return;

                // Sends only nonempty text, then clears and closes chat; an empty box stays open.
                case 67108864:
                    chatInput.flush();
                    if(chatInput.text.length() > 0)
                    {
                        sendAction(-8, 0);
                        chatInput.setText("");
                        chatVisible = false;
                        return;
                    }
                    break;

                default:
                    chatInput.handleKey(key);
                    chatUntyped = false;
                    break;
                }
                return;
            }
            if(raiseEntryActive)
            {
                CommandManager.getInstance();
                switch(key)
                {
                // Fills in maxRaise, the all-in shortcut named in drawRaiseEntry's prompt.
                case 4096:
                    raiseField.setText(String.valueOf(tableState.maxRaise));
                    validateRaise();
                    return;

                // These codes are passed to the raise field as input, then the amount is checked
                // again.
                case 8192:
                case 16384:
                case 32768:
                case 65536:
                case 131072:
                case 262144:
                case 524288:
                case 1048576:
                case 2097152:
                case 4194304:
                    raiseField.handleKey(key);
                    raiseField.flush();
                    validateRaise();
                    return;

                // Confirms only an amount within minRaise to maxRaise inclusive, sent as type 16;
                // an empty field counts as 0 and an out-of-range amount leaves the entry open.
                case 8388608:
                case 67108864:
                    raiseAmount = 0;
                    if(raiseField.text.length() != 0)
                        raiseAmount = Integer.parseInt(raiseField.text);
                    if(raiseAmount >= tableState.minRaise && raiseAmount <= tableState.maxRaise)
                    {
                        raiseEntryActive = false;
                        CommandManager.setItemImage(4, game.tableKeyIcon);
                        CommandManager.setItemImage(3, game.tableCenterIcon);
                        CommandManager.setItemImage(0, game.tableKeyIcon);
                        CommandManager.setItemImage(1, game.tableRightIcon);
                        sendAction(1, 16);
                        inTurn = false;
                        return;
                    }
                    break;

                // With an empty field this cancels raise entry and restores the table icons;
                // otherwise the key edits the field.
                case 16777216:
                case 33554432:
                    if(raiseField.text.length() == 0)
                    {
                        raiseEntryActive = false;
                        CommandManager.setItemImage(4, game.tableKeyIcon);
                        CommandManager.setItemImage(3, game.tableCenterIcon);
                        CommandManager.setItemImage(0, game.tableKeyIcon);
                        CommandManager.setItemImage(1, game.tableRightIcon);
                        return;
                    }
                    raiseField.handleKey(key);
                    raiseField.flush();
                    validateRaise();
                    return;

                // Steps the amount up by raiseStep and clamps it to maxRaise; with minRaise 40,
                // raiseStep 20 and maxRaise 100 repeated presses give 60, 80, 100, 100.
                case 134217728:
                case 1073741824:
                    if(canIncrease)
                    {
                        raiseAmount = 0;
                        if(raiseField.text.length() != 0)
                            raiseAmount = Integer.parseInt(raiseField.text);
                        raiseAmount += tableState.raiseStep;
                        if(raiseAmount > tableState.maxRaise)
                        {
                            raiseAmount = tableState.maxRaise;
                        }
                        raiseField.setText(Integer.toString(raiseAmount));
                    }
                    validateRaise();
                    break;

                // Steps the amount down by raiseStep and clamps it to minRaise; canDecrease is
                // false at minRaise, so nothing changes there.
                case 268435456:
                case 536870912:
                    if(canDecrease)
                    {
                        raiseAmount = Integer.parseInt(raiseField.text);
                        raiseAmount -= tableState.raiseStep;
                        if(raiseAmount < tableState.minRaise)
                        {
                            raiseAmount = tableState.minRaise;
                        }
                        raiseField.setText(Integer.toString(raiseAmount));
                    }
                    validateRaise();
                    return;

                default:
                    break;
                }
                return;
            }
            boolean myTurn = isMyTurn();
            int option = -1;
            switch(key)
            {
            // Chat only exists online.
            case 4096:
                if(networked)
                {
                    chatVisible = true;
                    chatUntyped = true;
                }
                break;

            // Offline, clearing offlineDealer.handOver releases the finished hand so the dealer
            // can go on.
            case 131072:
            case 67108864:
                if(tableState.handOver && !networked)
                {
                    offlineDealer.handOver = false;
                }
                break;

            case 262144:
                if(gameType == 2)
                {
                    showTourneyInfo = true;
                    PokerApp.setSoftkeys(-1, 3);
                }
                break;

            // The three action keys pick option slots 2, 1 and 0; each needs the own turn, no
            // running animation and no action in the last 250 ms.
            case 524288:
                if(myTurn && !animating && lastActionTime == -1L)
                {
                    option = 2;
                    lastActionTime = System.currentTimeMillis();
                }
                break;

            case 1048576:
                if(myTurn && !animating && lastActionTime == -1L)
                {
                    option = 1;
                    lastActionTime = System.currentTimeMillis();
                }
                break;

            case 2097152:
                if(myTurn && !animating && lastActionTime == -1L)
                {
                    option = 0;
                    lastActionTime = System.currentTimeMillis();
                }
                break;

            case 8388608:
                PokerApp.hideLoading();
                pauseFlag = true;
                PokerApp.setSoftkeys(4, 3);
                break;

            case 33554432:
                pauseFlag = true;
                PokerApp.setSoftkeys(4, 3);
                break;

            default:
                break;
            }
            // Options count only in betting phases 3, 5, 7 and 9, the same phases in which
            // isActive reports a turn.
            if(option != -1 && (tableState.phase == 3 || tableState.phase == 5 || tableState.phase == 7 || tableState.phase == 9))
            {
                // Options are stored as 1-based bit positions of the action flags
                byte actionFlag;
                // For example option 6 gives 1 << 5 = 32, which opens raise entry, and option 4
                // gives 1 << 3 = 8, a call.
                switch(actionFlag = (byte)(1 << tableState.seats[mySeat].options[option] - 1))
                {
                case 1:
                case 4:
                case 8:
                case 64:
                    sendAction(1, actionFlag);
                    inTurn = false;
                    return;

                // Bet and raise open the amount field prefilled with minRaise instead of acting at
                // once.
                case 16:
                case 32:
                    raiseEntryActive = true;
                    raiseField.setText(Integer.toString(tableState.minRaise));
                    validateRaise();
                    break;

                default:
                    break;
                }
            }
            return;
        }
        switch(key)
        {
        case 8388608:
        case 67108864:
            leave();
            break;

        default:
            break;
        }
    }

    /**
     * One logic tick of the offline game. It first checks for the end of the session (bust,
     * heads-up win, tournament finish) and shows a message; otherwise it plays an animation frame,
     * or lets the dealer advance one step and reacts to the phase just left, or counts down a
     * bot's thinking time and makes its move. Always returns true.
     */
    public final boolean updateOffline()
    {
        if(!playerBusted && !playerWon)
        {
            // Seat 0 being unseated outside phase 0 means the player lost all chips.
            if(!tableState.seats[0].seated && tableState.phase != 0)
            {
                playerBusted = true;
            }
            if(gameType == 0)
            {
                if(playerBusted)
                {
                    messageBox.show("You are busted!");
                    messageShown = true;
                    messageDirty = true;
                    PokerApp.setSoftkeys(4, -1);
                    return true;
                }
                boolean change = false;
                // In the ring game bots come and go between hands: a seated bot that is out of the
                // hand with no bet leaves when a draw from 20000 is 0 (never while the special bot
                // sits), and an empty seat gets a new bot when a draw from 200 is 0.
                for(byte i = 1; i < 6; i++)
                {
                    PlayerData otherPlayerData;
                    if((otherPlayerData = tableState.seats[i]).seated)
                    {
                        if(bratSeat == -1 && !otherPlayerData.inPlay && otherPlayerData.bet == 0 && Deck.randomInt(20000) == 0)
                        {
                            offlineDealer.slots[i].seated = false;
                            offlineDealer.slots[i].chips = 0;
                            change = true;
                        }
                    } else if(Deck.randomInt(200) == 0)
                    {
                        seatBot(i, GameConstants.ENTRY_FEES[stakeIndex]);
                        change = true;
                    }
                }

                // The state is only exported when a seat changed, to keep the idle ticks cheap.
                if(change)
                {
                    offlineDealer.exportState(tableState);
                }
            } else if(gameType == 1)
            {
                if(playerBusted)
                {
                    messageBox.show("You are busted!");
                    messageShown = true;
                    messageDirty = true;
                    PokerApp.setSoftkeys(4, -1);
                    return true;
                }
                // Heads-up ends in a win when the bot in seat 1 has lost its seat.
                if(!tableState.seats[1].seated && tableState.phase != 0)
                {
                    playerWon = true;
                    messageBox.show("You win!");
                    messageShown = true;
                    messageDirty = true;
                    PokerApp.setSoftkeys(4, -1);
                    return true;
                }
            } else
            {
                String s = "";
                int placement = -1;
                if(playerBusted)
                {
                    // getRankOfEntry gives the player's 1-based finish; it is lowered to index the
                    // prize table, so finishing #3 reads PRIZE_SHARES[tourneyLevel][2].
                    placement = roster.getRankOfEntry(0);
                    s = "You finished #" + placement + ".";
                    placement--;
                } else if(roster.unplacedCount <= 1)
                {
                    playerWon = true;
                    placement = 0;
                    s = "You won the tournament!";
                }
                if(placement != -1)
                {
                    // Places past the end of the share table get no prize; a paid place gets its
                    // share times the entry fee, credited and saved at once.
                    if(placement < GameConstants.PRIZE_SHARES[tourneyLevel].length)
                    {
                        tourneyPrize = GameConstants.PRIZE_SHARES[tourneyLevel][placement];
                        tourneyPrize *= GameConstants.ENTRY_FEES[stakeIndex];
                        s += "\nYour Prize is $";
                        s += tourneyPrize;
                        s += ".";
                        game.profile.chips += tourneyPrize;
                        game.saveProfile();
                    }
                    messageBox.show(s);
                    messageShown = true;
                    messageDirty = true;
                    PokerApp.setSoftkeys(4, -1);
                    // A finished tournament deletes its save so it cannot be resumed.
                    RecordStoreUtil.deleteStore("PHTH2Tourney");
                    game.hasSavedTourney = false;
                    return true;
                }
                // Play waits while the raised-blinds notice is on screen.
                if(blindsNotice)
                {
                    return true;
                }
            }
            // The phase before advancing decides which animation or bookkeeping runs below.
            byte oldPhase = tableState.phase;
            if(animating)
            {
                // A running animation holds the dealer back until it finishes.
                stepAnimation();
            } else if(offlineDealer.advance())
            {
                offlineDealer.exportState(tableState);
                updateState(tableState);
                if(tableState.awaitingAction)
                {
                    // A new turn restarts the timer, alerts the player on their own turn, and
                    // gives a bot 5 plus a random number of extra ticks of thinking time.
                    turnTimeLeft = turnLength;
                    inTurn = true;
                    byte actor;
                    if((actor = tableState.actor) == mySeat)
                    {
                        game.playSound(0, 1);
                        game.vibrate();
                    }
                    if(tableState.seats[actor].playerType == 2)
                    {
                        botDelay = 5;
                        botDelay += Deck.randomInt(5);
                        botThinking = true;
                    }
                }
                // Reacts to the phase just left: 0 saves, 1 hides the cards for a new deal and
                // announces raised tournament blinds, 2, 4, 6 and 8 start the deal, flop, turn and
                // river animations, 11 picks the special bot's reaction and starts the result
                // text, 12 clears labels and in a tournament writes stacks into the roster, calls
                // roster.playHand and reseats.
                switch(oldPhase)
                {
                case 0:
                    if(gameType == 2)
                    {
                        game.hasSavedTourney = game.saveGame();
                    } else
                    {
                        game.profile.chipsInPlay = offlineDealer.slots[0].chips;
                    }
                    game.saveProfile();
                    break;

                case 1:
                    for(byte card = 0; card < 5; card++)
                    {
                        boardVisible[card] = false;
                    }

                    for(byte seat = 0; seat < 6; seat++)
                    {
                        holeVisible[seat][0] = false;
                        holeVisible[seat][1] = false;
                    }

                    if(gameType == 2 && tableState.blindsRaised)
                    {
                        blindsNotice = true;
                        String s1 = "Blinds are now " + tableState.smallBlind;
                        s1 += "/";
                        s1 += tableState.bigBlind;
                        s1 += ".";
                        PokerApp.setSoftkeys(4, -1);
                        messageBox.show(s1);
                        messageShown = true;
                        messageDirty = true;
                    }
                    break;

                case 2:
                    startAnimation((byte)5);
                    break;

                case 4:
                    startAnimation((byte)1);
                    break;

                case 6:
                    startAnimation((byte)2);
                    break;

                case 8:
                    startAnimation((byte)3);
                    break;

                case 11:
                    chooseBratReaction();
                    startAnimation((byte)4);
                    break;

                case 12:
                    clearActionLabels();
                    if(gameType == 2)
                    {
                        for(byte seat = 0; seat < 6; seat++)
                        {
                            // Only seats mapped to a roster entry write their stack back.
                            if(roster.getFocusedIndex(seat) != -1)
                            {
                                roster.setValueAt(seat, tableState.seats[seat].chips);
                            }
                        }
                        roster.bigBlind = tableState.bigBlind;
                        roster.smallBlind = tableState.smallBlind;
                        roster.playHand();
                        syncSeatsFromRoster();
                        game.hasSavedTourney = game.saveGame();
                    } else
                    {
                        game.profile.chipsInPlay = offlineDealer.slots[0].chips;
                    }
                    game.saveProfile();
                    break;

                default:
                    break;
                }
            } else
            {
                byte actor;
                // With no actor nothing is timed or thought about.
                if((actor = tableState.actor) == -1)
                {
                    inTurn = false;
                    botThinking = false;
                } else if(tableState.seats[actor].playerType != 2)
                {
                    botThinking = false;
                } else if(botThinking && botDelay-- <= 0)
                {
                    inTurn = false;
                    botThinking = false;
                    boolean acted = false;
                    // The bot gets three tries to pick an amount the dealer accepts; if all fail
                    // it folds with -1.
                    for(byte attempt = 0; attempt < 3; attempt++)
                    {
                        int amount = offlineDealer.slots[actor].chooseAction();
                        if(offlineDealer.tryAction(amount))
                        {
                            acted = true;
                            break;
                        }
                    }

                    if(!acted)
                    {
                        offlineDealer.tryAction(-1);
                    }
                    return true;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * One logic tick online: asks for missing photos, applies the last packet to the display once,
     * plays animations, and runs the turn countdown. The countdown restarts when the actor changes
     * and, for the own seat, ends the turn locally at zero by setting turnExpired until the next
     * table-state packet.
     */
    public final boolean updateOnline()
    {
        requestPhotos();
        if(!packetApplied)
        {
            packetApplied = true;
            updateState(tableState);
        }
        if(animating)
        {
            stepAnimation();
        } else if(tableState.awaitingAction)
        {
            byte actor = tableState.actor;
            // A new actor ends the previous timer, so the next branch starts a fresh one.
            if(lastActor != -1 && lastActor != actor)
            {
                inTurn = false;
            }
            lastActor = actor;
            if(!inTurn && !turnExpired)
            {
                turnTimeLeft = turnLength;
                inTurn = true;
                if(actor == mySeat)
                {
                    game.playSound(0, 1);
                    game.vibrate();
                }
                lastTurnTick = System.currentTimeMillis();
                lateMs = 0;
            } else if(inTurn && turnTimeLeft-- <= 0 && actor == mySeat)
            {
                turnExpired = true;
                inTurn = false;
                raiseEntryActive = false;
                lastTurnTick = 0L;
                lateMs = 0;
            }
            if(inTurn && lastTurnTick != 0L)
            {
                // Catch the countdown up with real time when ticks arrive late
                lateMs = (int)(lateMs + (System.currentTimeMillis() - lastTurnTick - 100L));
                lastTurnTick = System.currentTimeMillis();
                // 100 ms is the expected gap between updates: if 400 ms passed, lateMs gains 300,
                // which is above 150, so 3 units come off turnTimeLeft and lateMs drops to 0.
                if(lateMs > 150)
                {
                    turnTimeLeft -= lateMs / 100;
                    lateMs -= lateMs / 100 * 100;
                }
            }
        }
        return true;
    }

    /**
     * Flips paintPhase before each frame so flashing elements alternate, then draws.
     */
    public final void paint(Graphics g)
    {
        if(paintPhase == 0)
        {
            paintPhase = 1;
        } else
        {
            paintPhase = 0;
        }
        paintFrame(g);
        repaintPending = false;
    }

    /**
     * Draws the layout for the game type, then overlays in order: the dimmed pause menu, the
     * message box, and the curtain while transitioning. The curtain also advances here, one frame
     * per paint once fadeCounter reaches 0.
     */
    public final void paintFrame(Graphics graphics)
    {
        super.graphics = graphics;
        if(gameType == 1)
        {
            drawHeadsUpTable();
        } else
        {
            drawSixSeatTable();
        }
        if(pauseFlag)
        {
            PokerApp.dimScreen(super.graphics);
            pauseMenu.paint(super.graphics);
            drawMessageFooter();
        }
        if(netDrop || confirmingExit || playerBusted || blindsNotice || playerWon || serverNotice || idleWarning)
        {
            messageBox.paint(super.graphics);
            drawMessageFooter();
        }
        if(transitioning)
        {
            if(fadeCounter > 0)
            {
                fadeCounter--;
            } else
            {
                updateTransition();
            }
            // Checked again because updateTransition may have called onEntered, which ends the
            // transition.
            if(transitioning)
            {
                // The area above the top curtain sprite and below the bottom one, down to y 149,
                // is filled with a solid color.
                if(curtainTopY > 0)
                {
                    fillRect(0, 0, 128, curtainTopY, 0xff061410);
                }
                drawFrame(game.curtainTop, 0, 0, curtainTopY);
                int fillY = curtainBottomY + game.curtainBottom.frameHeight;
                int fillHeight;
                if((fillHeight = 149 - fillY) > 0)
                {
                    fillRect(0, fillY, 128, fillHeight, 0xff061410);
                }
                drawFrame(game.curtainBottom, 0, 0, curtainBottomY);
            }
        }
        finishPaint();
    }

    /**
     * Skips the whole redraw while paused, while an already drawn message waits, or while exiting;
     * forceRedraw and messageDirty each allow one redraw and are cleared here.
     */
    public void drawHeadsUpTable()
    {
        if(pauseFlag && !forceRedraw || messageShown && !messageDirty && !forceRedraw || exitFlag)
        {
            return;
        }
        if(forceRedraw)
        {
            forceRedraw = false;
        }
        if(messageDirty)
        {
            messageDirty = false;
        }
        fillRect(0, 0, 128, 10, 0xff144629);
        for(int offset = 0; 128 > offset; offset += PokerApp.stripTopWidth)
        {
            drawFrame(game.stripTop, 0, offset, 10);
        }

        short offset = (short)(10 + PokerApp.stripTopHeight);
        for(short x = -30; x < 128; x += PokerApp.stripMiddleWidth)
        {
            drawFrame(game.stripMiddle, 0, x, offset);
        }

        short y = (short)(offset + PokerApp.stripMiddleHeight);
        for(short x2 = 0; x2 < 128; x2 += PokerApp.stripBottomWidth)
        {
            drawFrame(game.stripBottom, 0, x2, y);
        }

        short y2 = (short)(y + PokerApp.stripBottomHeight);
        fillRect(0, y2, 128, 149 - y2, 0xff144629);
        drawOwnPanel();
        // The opponent is whichever of seats 0 and 1 is not the player's.
        if(mySeat == 0)
        {
            drawOpponent((byte)1);
        } else
        {
            drawOpponent((byte)0);
        }
        drawBoard(53, 91);
        if(raiseEntryActive)
        {
            drawRaiseEntry();
        } else if(chatVisible)
        {
            drawChatBox();
        } else
        {
            drawOptions();
        }
        drawDealerButton();
        // At the end of a hand the result panel takes the pot's place.
        if(tableState.handOver)
        {
            drawResultPanel();
        } else
        {
            drawPot(60, 83, (byte)0);
        }
        drawAnimation();
        // Bubbles are drawn last so they sit above cards and chips.
        for(short seat = 0; seat < 6; seat++)
        {
            byte slot = seatPosition((byte)seat);
            bubbles[slot].paint(super.graphics);
        }
        drawIndicator();
    }

    /**
     * Six-seat layout with the same skip rules as drawHeadsUpTable. Draws the board, open bets,
     * pots, the five opponent rows, own panel, dealer button, result panel and animation, then the
     * bubbles and the bottom bar (raise entry, chat or options).
     */
    public void drawSixSeatTable()
    {
        if(pauseFlag && !forceRedraw || messageShown && !messageDirty && !forceRedraw || exitFlag)
        {
            return;
        }
        if(forceRedraw)
        {
            forceRedraw = false;
        }
        if(messageDirty)
        {
            messageDirty = false;
        }
        // The tourney info screen replaces the whole table.
        if(showTourneyInfo)
        {
            drawTourneyInfo();
            CommandManager.getInstance().paint(super.graphics);
            return;
        }
        fillRect(0, 0, 128, 149, 0xff144629);
        if(game.logo != null)
        {
            int x = 29 - (PokerApp.logoWidth >> 1);
            int y = 29 - (PokerApp.logoHeight >> 1);
            drawFrame(game.logo, 0, x, y);
        }
        drawBoard(57, 2);
        if(!tableState.betsCollected)
        {
            drawSeatBets();
        }
        // Counts leading nonzero pots: more than two shows the side pot box, exactly two draws the
        // second pot as chips.
        if(!tableState.handOver)
        {
            byte count = 0;
            for(byte y = 0; y < 5 && tableState.pots[y] > 0; y++)
            {
                count++;
            }
            if(count > 2)
            {
                drawSidePots();
            } else if(count == 2)
            {
                drawPot(18, -1, (byte)1);
            }
        }
        drawPot(18, 66, (byte)0);
        for(byte x = 0; x < 6; x++)
        {
            drawSeat(x);
        }
        drawOwnPanel();
        drawDealerButton();
        if(tableState.handOver)
        {
            drawResultPanel();
        }
        drawAnimation();
        for(byte x = 0; x < 6; x++)
        {
            byte slot = seatPosition(x);
            bubbles[slot].paint(super.graphics);
        }
        if(raiseEntryActive)
        {
            drawRaiseEntry();
        } else if(chatVisible)
        {
            drawChatBox();
        } else
        {
            drawOptions();
        }
        drawIndicator();
    }

    /**
     * Draws the footer bar under an overlay with the softkeys and, on the own turn, a timer bar
     * 128 * turnTimeLeft / turnLength wide; 100 of 200 gives 64 pixels.
     */
    public final void drawMessageFooter()
    {
        fillRect(0, 130, 128, 19, 0xff490d07);
        fillRect(0, 130, 128, 1, 0xffffc221);
        CommandManager.getInstance().paint(super.graphics);
        if(isMyTurn())
        {
            fillRect(0, 124, 128, 1, 0xffffc221);
            fillRect(0, 125, 128, 5, 0xff000000);
            fillRect(0, 125, 128 * turnTimeLeft / turnLength, 5, 0xffc70000);
        }
        paintPhase = 0;
    }

    /**
     * Draws one opponent row of the six-seat layout at y = 21 + 18 * slot: avatar with a vertical
     * timer bar when acting, name and stack, then either winnings, the action label while its
     * timer runs, or nothing, and finally the hole cards face up or as card backs.
     */
    public void drawSeat(byte seat)
    {
        if(seat == mySeat)
        {
            return;
        }
        byte pos = seatPosition(seat);
        PlayerData playerData = tableState.seats[seat];
        int offsetY = 18 * pos;
        fillRect(109, 21 + offsetY, 18, 18, 0xff0b311b);
        int color = 0xff072012;
        boolean isActive;
        if(isActive = isActive(seat))
        {
            color = 0xffffc221;
        }
        drawRect(109, 21 + offsetY, 18, 18, color);
        if(!playerData.seated)
        {
            return;
        }
        drawAvatar(seat, false);
        int avatarY = 21 + offsetY;
        drawRect(109, avatarY, PokerApp.avatarWidth, PokerApp.avatarHeight, 0xff000000);
        if(isActive)
        {
            int barX = 109 + PokerApp.avatarWidth - 4;
            fillRect(barX, avatarY, 4, PokerApp.avatarHeight, 0xff000000);
            barX++;
            // The bar shrinks from the top; with avatarHeight 16 and half the time left it is 8
            // pixels high.
            int timeH = PokerApp.avatarHeight * turnTimeLeft / turnLength;
            fillRect(barX, avatarY + (PokerApp.avatarHeight - timeH), 2, timeH, 0xffc70000);
        }
        Rect rect;
        (rect = new Rect()).width = 38;
        rect.height = 10;
        String playerDataName = names[seat];
        rect.x = 36;
        rect.y = 21 + offsetY;
        drawText(playerDataName, rect, font, 0x80000, 0xffffffff);
        String playerDataBalance = playerData.chipsText;
        rect.x = 71;
        rect.y = 21 + offsetY;
        drawText(playerDataBalance, rect, font, 0x80000, 0xffffffff);

        if(tableState.handOver && playerData.winner)
        {
            String winText = tableState.seats[seat].winningsText;
            rect.x = 36;
            rect.y = 29 + 18 * pos;
            drawText("WINS", rect, font, 0x80000, LayoutTables.flashColors[paintPhase]);
            if(winText != null)
            {
                rect.x = 71;
                rect.y = 29 + 18 * pos;
                drawText(winText, rect, font, 0x80000, LayoutTables.flashColors[paintPhase]);
            }
        } else if(actionTimers[seat] > 0)
        {
            String actionLabel = actionLabels[seat];
            rect.x = 36;
            rect.y = 29 + offsetY;
            drawText(actionLabel, rect, font, 0x80000, 0xffffc221);

            String actionAmount = actionAmounts[seat];
            rect.x = 71;
            rect.y = 29 + offsetY;
            drawText(actionAmount, rect, font, 0x80000, 0xffffc221);
        }
        // Face-up hands show real cards; otherwise up to two offset card backs, each only once
        // dealt and revealed.
        if(playerData.inPlay)
        {
            if(tableState.faceUp)
            {
                drawHoleCards(seat);
                return;
            }
            byte firstCard = playerData.holeCards[0];
            byte secondCard = playerData.holeCards[1];
            if(firstCard != -1 && holeVisible[seat][0])
            {
                drawFrame(game.cardBack, 0, 35, 30 + offsetY);
                if(secondCard != -1 && holeVisible[seat][1])
                {
                    drawFrame(game.cardBack, 0, 36, 31 + offsetY);
                }
            }
        }
    }

    /**
     * Draws each seated opponent's current bet as a row of chips beside its seat row.
     */
    public void drawSeatBets()
    {
        for(byte seat = 0; seat < 6; seat++)
        {
            if(seat != mySeat)
            {
                byte pos = seatPosition(seat);
                PlayerData playerData;
                if((playerData = tableState.seats[seat]).seated)
                {
                    drawChipRow(81, 26 + 18 * pos, playerData.bet);
                }
            }
        }
    }

    /**
     * Heads-up view of the opponent: large avatar, a timer bar across the top, name and stack, the
     * latest action spoken once in a bubble, hole cards, and the current bet as chips with digits.
     */
    public void drawOpponent(byte seat)
    {
        PlayerData player;
        if(!(player = tableState.seats[seat]).seated)
        {
            return;
        }
        drawAvatar(seat, true);
        if(isActive(seat))
        {
            fillRect(0, 0, 128 * turnTimeLeft / turnLength, 10, 0xffc70000);
        }
        Rect statusRect;
        (statusRect = new Rect()).x = 0;
        statusRect.y = 0;
        statusRect.width = 126;
        statusRect.height = 10;
        drawText(names[seat] + " " + player.chipsText, statusRect, smallFont, 0x10a0000, 0xffffffff);
        // actionToSay is consumed here, so each action is spoken only once.
        if(!tableState.handOver && actionToSay[seat])
        {
            actionToSay[seat] = false;
            String actionText;
            if(!(actionText = actionLabels[seat]).equals(""))
            {
                if(actionAmounts[seat] != "")
                {
                    actionText = actionText + " " + actionAmounts[seat];
                }
                say((byte)2, actionText);
                bubbles[2].onscreenCountdown = 10;
            }
        }

        if(player.inPlay)
        {
            if(tableState.faceUp)
            {
                drawHoleCards(seat);
            } else
            {
                byte firstCard = player.holeCards[0];
                byte secondCard = player.holeCards[1];
                if(firstCard != -1 && holeVisible[seat][0])
                {
                    drawFrame(game.cardBack, 0, 95, 73);
                    if(secondCard != -1 && holeVisible[seat][1])
                    {
                        drawFrame(game.cardBack, 0, 100, 74);
                    }
                }
            }
        }
        if(!tableState.betsCollected && player.bet > 0)
        {
            drawChipRow(109, 92, player.bet);
            drawDigits(player.betText, 85, 92, 0x80000);
        }
    }

    /**
     * Draws the bottom bar with the own name, stack, avatar (framed in highlight on the own turn),
     * hole cards, bet chips and timer bar, and at the end of a hand the win text plus the offline
     * continue prompt.
     */
    public void drawOwnPanel()
    {
        int barY = 149 - (PokerApp.bottomBarHeight - 1 + 0);
        drawFrame(game.bottomBar, 0, 0, barY);
        int lineY = barY + PokerApp.bottomBarHeight;
        fillRect(0, lineY, 128, 0, 0xff2c542f);
        drawLine(PokerApp.bottomLineStart, lineY, 128, lineY, 0xff568158);
        lineY += 0;
        fillRect(0, lineY, 128, -1, 0xff021a0c);
        PlayerData player;
        if(!(player = tableState.seats[mySeat]).seated)
        {
            return;
        }
        drawString(names[mySeat], 30, 133, font, 0, 0xffffffff);
        drawString(player.chipsText, 128, 133, font, 0x80000, 0xffffffff);
        drawAvatar(mySeat, false);
        int ownPanelColor = 0xff000000;
        if(isMyTurn())
        {
            ownPanelColor = 0xffffc221;
        }
        drawRect(1, 96, PokerApp.avatarWidth, PokerApp.avatarHeight, ownPanelColor);
        if(player.inPlay)
        {
            drawHoleCards(mySeat);
        }
        int chipX = 3;
        int chipY = 93;
        if(gameType == 1)
        {
            chipX = 25;
            chipY = 83;
        }
        // The own bet is drawn only until bets are collected into the pot; heads-up also prints it
        // in digits.
        if(player.bet > 0 && !tableState.betsCollected)
        {
            // The chips that do not fit in the first stack go to a second one
            drawChipStack(chipX + 12, chipY, drawChipStack(chipX, chipY, player.bet, 4), 4);
            if(gameType == 1)
            {
                drawDigits(player.betText, 1, 83, 0x40000);
            }
        }
        if(isMyTurn())
        {
            fillRect(0, 142, 128 * turnTimeLeft / turnLength, 7, 0xffc70000);
        }
        // Text such as 'YOU WIN $120. 5.Continue'; online without a win nothing is drawn.
        if(tableState.handOver)
        {
            String s = "";
            boolean hasText = false;
            if(player.winner)
            {
                s = "YOU WIN " + player.winningsText;
                s += ".";
                s += " ";
                hasText = true;
            }
            if(!networked)
            {
                s += "5.Continue";
                hasText = true;
            }
            if(hasText)
            {
                Rect rect;
                (rect = new Rect()).x = 1;
                rect.y = 140;
                rect.width = 126;
                rect.height = 10;
                drawText(s, rect, font, 0x40000, LayoutTables.flashColors[paintPhase]);
            }
        }
    }

    /**
     * Draws the dealer button by the own panel or beside the button seat's row; heads-up uses a
     * fixed spot.
     */
    public final void drawDealerButton()
    {
        byte seatIdx;
        if((seatIdx = tableState.button) == mySeat)
        {
            drawFrame(game.dealerButton, 0, 20, 101);
            return;
        }
        byte pos = seatPosition(seatIdx);
        int x = 35;
        int y = 30 + 18 * pos;
        if(gameType == 1)
        {
            x = 86;
            y = 74;
        }
        drawFrame(game.dealerButton, 0, x, y);
    }

    /**
     * Draws revealed board cards 14 pixels apart; at the end of a hand every board card used by a
     * winner still in play gets a highlight, followed by the street label.
     */
    public void drawBoard(int cardX, int cardY)
    {
        for(byte card = 0; card < 5; card++)
        {
            if(boardVisible[card])
            {
                drawCard(cardX + 14 * card, cardY, tableState.board[card]);
                if(tableState.handOver)
                {
                    for(byte winCard = 0; winCard < 5; winCard++)
                    {
                        boolean winning = false;
                        for(byte seat = 0; seat < 6; seat++)
                        {
                            if(tableState.seats[seat].inPlay && tableState.seats[seat].winner && tableState.boardCardUsed[seat][winCard])
                            {
                                winning = true;
                                break;
                            }
                        }
                        if(winning)
                        {
                            highlightCard(cardX + 14 * winCard, cardY);
                        }
                    }
                }
            }
        }

        // No street label from phase 11 on. A running flop, turn or river animation picks the
        // label; otherwise phase 4 and up shows frame 0, 6 and up frame 1, 8 and up frame 2.
        byte phase;
        if((phase = tableState.phase) >= 11)
        {
            return;
        }
        if(animType == 1)
        {
            drawFrame(game.streetLabels, 0, cardX, cardY + 21);
            return;
        }
        if(animType == 2)
        {
            drawFrame(game.streetLabels, 1, cardX, cardY + 21);
            return;
        }
        if(animType == 3)
        {
            drawFrame(game.streetLabels, 2, cardX, cardY + 21);
            return;
        }
        if(phase >= 8)
        {
            drawFrame(game.streetLabels, 2, cardX, cardY + 21);
            return;
        }
        if(phase >= 6)
        {
            drawFrame(game.streetLabels, 1, cardX, cardY + 21);
            return;
        }
        if(phase >= 4)
        {
            drawFrame(game.streetLabels, 0, cardX, cardY + 21);
        }
    }

    /**
     * Draws a seat's hole cards face up at the own panel, the heads-up opponent spot, or the
     * seat's row, highlighting cards used by a winning hand at the end.
     */
    public final void drawHoleCards(byte seat)
    {
        int firstX;
        int secondX;
        int y;
        if(seat == mySeat)
        {
            firstX = 1;
            secondX = 15;
            y = 116;
        } else if(gameType == 1)
        {
            firstX = 99;
            secondX = 113;
            y = 71;
        } else
        {
            int rowY = 18 * seatPosition(seat);
            firstX = 99;
            secondX = 113;
            y = 21 + rowY;
        }
        PlayerData player;
        byte firstCard = (player = tableState.seats[seat]).holeCards[0];
        byte secondCard = player.holeCards[1];
        if(firstCard != -1 && holeVisible[seat][0])
        {
            drawCard(firstX, y, firstCard);
            if(tableState.handOver && player.winner && tableState.holeCardUsed[seat][0])
            {
                highlightCard(firstX, y);
            }
            if(secondCard != -1 && holeVisible[seat][1])
            {
                drawCard(secondX, y, secondCard);
                if(tableState.handOver && player.winner && tableState.holeCardUsed[seat][1])
                {
                    highlightCard(secondX, y);
                }
            }
        }
    }

    /**
     * Negative card values mean no card and draw nothing.
     */
    public final void drawCard(int x, int y, byte card)
    {
        if(card < 0)
        {
            return;
        }
        drawCardFace(x, y, Deck.rank(card), Deck.suit(card));
    }

    /**
     * Draws a 13 by 17 card with a 1-pixel shadow, the rank top left and suit bottom right; suits
     * 2 and 3 use rank frames offset by 13.
     */
    public final void drawCardFace(int x, int y, byte rank, byte suit)
    {
        fillRect(x + 1, y + 1, 13, 17, 0xff000000);
        fillRect(x, y, 13, 17, 0xffffffff);
        int offset = 0;
        if(suit >= 2)
        {
            offset = 13;
        }
        drawFrame(game.cardRanks, rank + offset, x + 1, y + 1);
        drawFrame(game.cardSuits, suit, x + 13 - PokerApp.suitWidth - 1, y + 17 - PokerApp.suitHeight - 1);
    }

    /**
     * Highlights only when cards are face up.
     */
    public final void highlightCard(int x, int y)
    {
        if(!tableState.faceUp)
        {
            return;
        }
        drawRect(x, y, 13, 17, 0xffffc221);
    }

    /**
     * A row holds at most 8 chips; the part of the value that does not fit is returned.
     */
    public final int drawChipRow(int x, int y, int chipValue)
    {
        return drawChipStack(x, y, chipValue, 8);
    }

    // Draws up to maxChips chips, largest denominations first, and returns the amount left over
    public final int drawChipStack(int x, int y, int chipValue, int maxChips)
    {
        // col counts chips drawn; each chip sits 3 pixels above the previous one and alternates
        // between two frames of its denomination. With a denomination of 100, 350 left and room
        // for 4 chips, three are drawn and 50 carries to lower denominations.
        byte col = 0;
        for(byte level = 9; chipValue > 0 && col <= maxChips && level >= 0; level--)
        {
            int value = GameConstants.CHIP_VALUES[level];
            int count;
            if((count = (byte)(chipValue / value)) + col > maxChips)
            {
                count = maxChips - col;
            }
            for(byte j = 0; j < count; j++)
            {
                SpriteSheet chips = game.chipSprites;
                int frame = (level << 1) + col % 2;
                byte row = col;
                col++;
                drawFrame(chips, frame, x, y - row * 3);
                chipValue -= value;
            }
        }

        return chipValue;
    }

    /**
     * Draws the result panel, 75 pixels high (65 heads-up) from y 24; when the player is among the
     * first pot's winners a header strip with the flashing win banner is added. The text is drawn
     * here only when no animation is running.
     */
    public void drawResultPanel()
    {
        boolean isWinner = false;
        for(byte i = 0; i < tableState.potWinnerCounts[0]; i++)
        {
            if(tableState.potWinners[0][i] == mySeat)
            {
                isWinner = true;
                break;
            }
        }

        int i = 75;
        if(gameType == 1)
        {
            i = 65;
        }
        if(isWinner)
        {
            int headerHeight = PokerApp.winBannerHeight + 4;
            int bodyHeight = i - headerHeight;
            fillRect(0, 24, 128, headerHeight, 0xff2e0602);
            fillRect(0, 24 + headerHeight, 128, bodyHeight, 0xff490d07);
            int centerX = 54;
            if(gameType == 1)
            {
                centerX = 64;
            }
            int bannerX = centerX - (PokerApp.winBannerWidth >> 1);
            drawFrame(game.winBanner, paintPhase, bannerX, 26);
        } else
        {
            fillRect(0, 24, 128, i, 0xff490d07);
        }
        drawLine(0, 24, 128, 24, 0xffffc221);
        drawLine(0, 24 + i, 128, 24 + i, 0xffffc221);
        if(!animating)
        {
            drawResultText((byte)4);
        }
    }

    /**
     * Draws resultLines vertically centered in the panel body, sliding them in horizontally by
     * frame (0 to 4), so frame 4 is the resting position.
     */
    public void drawResultText(byte frame)
    {
        if(resultLineCount < 1)
        {
            return;
        }
        boolean isWinner = false;
        for(byte i = 0; i < tableState.potWinnerCounts[0]; i++)
        {
            if(tableState.potWinners[0][i] == mySeat)
            {
                isWinner = true;
                break;
            }
        }

        int i = 75;
        if(gameType == 1)
        {
            i = 65;
        }
        int y;
        if(isWinner)
        {
            int headerHeight = PokerApp.winBannerHeight + 4;
            y = 24 + headerHeight + (i - headerHeight >> 1);
        } else
        {
            y = 24 + (i >> 1);
        }
        int x = -resultWidth;
        int centerX = 54;
        if(gameType == 1)
        {
            centerX = 64;
        }
        int align = 0x1010000;
        // Slides the text in from the left as row grows
        int span = centerX + (resultWidth >> 1);
        // At frame 4 left = centerX - resultWidth / 2, the centered spot; with width 60 and
        // centerX 54, frame 0 starts at -44 and frame 4 ends at 24.
        int left = x + span * (frame + 1) / 5;
        // The block of lines is centered on y using the font ascent as line height.
        int top = y - (smallFont.ascent * resultLineCount >> 1);
        Rect rect;
        (rect = new Rect()).x = left;
        rect.width = resultWidth;
        rect.height = smallFont.ascent;
        for(byte k = 0; k < resultLineCount; k++)
        {
            rect.y = top + smallFont.ascent * k;
            drawText(resultLines[k], rect, smallFont, align, LayoutTables.flashColors[paintPhase]);
        }
    }

    /**
     * Draws the main pot (0) or the second pot (1) as a pyramid of chip stacks with its label 15
     * pixels above; other indexes are ignored.
     */
    public final void drawPot(int x, int y, byte potIndex)
    {
        if(potIndex > 1)
        {
            return;
        }
        int stackValues[] = new int[10];
        int remaining;
        if((remaining = tableState.pots[potIndex]) > 0)
        {
            byte stackCount = 0;
            // Splits the pot into up to 10 stacks of at most 5 chips of one denomination, largest
            // first; a capped stack retries the same denomination, so 12 chips of one value become
            // stacks of 5, 5 and 2.
            for(byte i = 9; i >= 0 && stackCount < 10; i--)
            {
                boolean capped = false;
                byte chipCount;
                if((chipCount = (byte)(remaining / GameConstants.CHIP_VALUES[i])) > 0)
                {
                    if(chipCount > 5)
                    {
                        chipCount = 5;
                        capped = true;
                    }
                    stackValues[stackCount] = chipCount * GameConstants.CHIP_VALUES[i];
                    byte stored = stackCount;
                    stackCount++;
                    remaining -= stackValues[stored];
                    if(capped)
                    {
                        i++;
                    }
                }
            }

            // rowStacks gets the stacks per row: 3 stacks give 2 and 1, 10 stacks give 4, 3, 2 and
            // 1.
            byte rowStacks[] = new byte[4];
            for(byte j = 0; j < 4; j++)
            {
                rowStacks[j] = 0;
            }

            // Stack counts per row: a pyramid with the widest row at the bottom
            byte placed = 0;
            for(byte row = 0; row < 4 && placed < stackCount; row++)
            {
                byte j = 0;
                for(; j <= row && placed < stackCount; placed++, j++)
                {
                    rowStacks[j]++;
                }
            }
            int left = x - rowStacks[0] * (PokerApp.chipWidth >> 1);
            // Rows are drawn from the top (row 3) down, each shifted half a chip right per row and
            // chipHeight - 1 pixels up; stacks are taken from the end, so the largest
            // denominations land in the bottom row.
            for(byte row = 3; row >= 0; row--)
            {
                int rowY = y - (PokerApp.chipHeight - 1) * row;
                for(byte j = 0; j < rowStacks[row]; j++)
                {
                    int rowX = left + (PokerApp.chipWidth >> 1) * row;
                    drawChipRow(rowX + PokerApp.chipWidth * j, rowY, stackValues[--placed]);
                }
            }
        }
        drawPotLabel(x, y - 15, potIndex);
    }

    /**
     * Draws the pot label sprite above the amount: the main pot gets one centered frame, the
     * second pot two frames side by side. Empty pots get no label.
     */
    public void drawPotLabel(int baseX, int baseY, byte potIndex)
    {
        if(potIndex > 1)
        {
            return;
        }
        if(tableState.pots[potIndex] == 0)
        {
            return;
        }
        if(potIndex == 0)
        {
            drawFrame(game.potLabelSprite, 0, baseX - ((PokerApp.potLabelWidth >> 1) - 1), baseY - PokerApp.potLabelHeight);
        } else
        {
            drawFrame(game.potLabelSprite, 1, baseX - PokerApp.potLabelWidth, baseY - PokerApp.potLabelHeight);
            drawFrame(game.potLabelSprite, 0, baseX, baseY - PokerApp.potLabelHeight);
        }
        drawDigits(tableState.potTexts[potIndex], baseX, baseY, 65536);
    }

    /**
     * Draws a money string with the digit sprite font, each glyph advancing digitWidth - 1 pixels.
     * Flag 0x10000 centers the text on x, 0x80000 right-aligns it, otherwise it starts at x.
     * Digits use frames 0 to 9, '$' 10, '.' 11, ',' 12 and 'M' 13.
     */
    public final void drawDigits(String s, int x, int y, int align)
    {
        int length = s.length();
        int charX = x;
        int width = length * (PokerApp.digitWidth - 1);
        if((align & 0x10000) != 0)
        {
            charX -= width >> 1;
        } else if((align & 0x80000) != 0)
        {
            charX -= width;
        }
        byte frame = 11;
        for(byte st = 0; st < length; st++)
        {
            char ch;
            switch(ch = s.charAt(st))
            {
            case '$':
                frame = 10;
                break;

            case ',':
                frame = 12;
                break;

            case '.':
                frame = 11;
                break;

            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                frame = (byte)(ch - 48);
                break;

            case 'M':
                frame = 13;
                break;

            default:
                break;
            }
            drawFrame(game.digitFont, frame, charX, y);
            charX += PokerApp.digitWidth - 1;
        }
    }

    /**
     * Draws a box listing side pots 1 up to lastPot, stopping at the first empty one, as lines
     * like '1.$200' under 'Side Pots:'. The box width fits the widest line plus 6; its height is
     * (count + 1) * ascent + (count + 2) * 3, e.g. 2 pots and ascent 7 give 33, centered on (40,
     * 69).
     */
    public final void drawSidePots()
    {
        byte potCount;
        String[] labels = new String[potCount = tableState.lastPot];
        int lineWidth = font.measureString("Side Pots:");
        for(byte potIdx = 1; potIdx <= potCount; potIdx++)
        {
            if(tableState.pots[potIdx] <= 0)
            {
                potCount = (byte)(potIdx - 1);
                break;
            }
            labels[potIdx - 1] = "";
            labels[potIdx - 1] = labels[potIdx - 1] + potIdx;
            labels[potIdx - 1] = labels[potIdx - 1] + ".";
            labels[potIdx - 1] = labels[potIdx - 1] + tableState.potTexts[potIdx];

            int width;
            if((width = font.measureString(labels[potIdx - 1])) > lineWidth)
            {
                lineWidth = width;
            }
        }
        int w = lineWidth + 6;
        int h = (potCount + 1) * font.ascent + (potCount + 2) * 3;
        int x = 40 - (w >> 1);
        int y = 69 - (h >> 1);
        fillRect(x, y, w + 1, h, 0xff0b311b);
        drawRect(x, y, w - 1, h, 0xffffc221);
        Rect rect = new Rect(x, y, w, font.ascent);
        rect.y += 3;
        drawText("Side Pots:", rect, font, 0x10000, 0xffffc221);
        rect.x += 3;
        for(byte pos = 1; pos <= potCount; pos++)
        {
            rect.y += 3 + font.ascent;
            drawText(labels[pos - 1], rect, font, 0, 0xffffc221);
        }
    }

    /**
     * Fills up to five resultLines for the showdown: the winner's name and winnings when one other
     * player won, or 'SPLIT POT!', then either the winning hand described from handType and
     * bestRanks or a 'folded' line. For example a two-pair win by another player fills all five
     * lines, so resultLineCount is 5.
     */
    public void buildResultText()
    {
        for(byte i = 0; i < 5; i++)
        {
            resultLines[i] = "";
        }
        byte line = 0;
        byte winnerCount = tableState.potWinnerCounts[0];
        byte winner = tableState.potWinners[0][0];
        // Reformats texts first so winningsText is current.
        updateState(tableState);
        PlayerData playerData = tableState.seats[winner];
        // With one winner, the first seat with positive winnings is taken as the winner and
        // written back to potWinners[0][0]; the own win leaves only the hand lines.
        if(winnerCount == 1)
        {
            for(byte i = 0; i < 6; i++)
            {
                if(tableState.seats[i].winnings > 0)
                {
                    winner = i;
                    tableState.potWinners[0][0] = i;
                    playerData = tableState.seats[winner];
                    break;
                }
            }

            if(winner != mySeat)
            {
                String winnerName = playerData.name.toUpperCase();
                if(smallFont.getStringWidth(winnerName, 0x1000000) > 103)
                {
                    winnerName = PokerApp.fitText(winnerName, 103, smallFont, 0x1000000);
                }
                resultLines[0] = resultLines[0] + winnerName;
                line = 2;
                resultLines[1] = resultLines[1] + "WINS " + playerData.winningsText + "!";
            }
        } else
        {
            line = 1;
            resultLines[0] = resultLines[0] + "SPLIT POT!";
        }
        // Face-up hands get a description; hands won by folds say who or everyone else folded.
        if(tableState.faceUp)
        {
            byte[] ranks = playerData.bestRanks;
            switch(playerData.handType)
            {
            case 1:
                resultLines[line] = resultLines[line] + "PAIR OF";
                line++;
                resultLines[line] = resultLines[line] + GameText.rankNames[ranks[0]][1];
                break;

            case 2:
                resultLines[line] = resultLines[line] + "TWO PAIR:";
                line++;
                resultLines[line] = resultLines[line] + GameText.rankNames[ranks[0]][1];
                resultLines[line] = resultLines[line] + " AND";
                line++;
                resultLines[line] = resultLines[line] + GameText.rankNames[ranks[2]][1];
                break;

            case 3:
                resultLines[line] = resultLines[line] + "THREE OF";
                line++;
                resultLines[line] = resultLines[line] + "A KIND:";
                line++;
                resultLines[line] = resultLines[line] + GameText.rankNames[ranks[0]][1];
                break;

            case 4:
                // An ace-high card with a five second is the five-high wheel
                if(ranks[0] == 12 && ranks[1] == 3)
                {
                    resultLines[line] = resultLines[line] + GameText.rankNames[3][0];
                } else
                {
                    resultLines[line] = resultLines[line] + GameText.rankNames[ranks[0]][0];
                }
                resultLines[line] = resultLines[line] + "-HIGH";
                line++;
                resultLines[line] = resultLines[line] + "STRAIGHT";
                break;

            case 5:
                resultLines[line] = resultLines[line] + GameText.rankNames[ranks[0]][0];
                resultLines[line] = resultLines[line] + "-HIGH";
                line++;
                resultLines[line] = resultLines[line] + "FLUSH";
                break;

            case 6:
                resultLines[line] = resultLines[line] + "FULL HOUSE:";
                line++;
                resultLines[line] = resultLines[line] + GameText.rankNames[ranks[0]][1];
                resultLines[line] = resultLines[line] + " OVER";
                line++;
                resultLines[line] = resultLines[line] + GameText.rankNames[ranks[3]][1];
                break;

            case 7:
                resultLines[line] = resultLines[line] + "FOUR OF";
                line++;
                resultLines[line] = resultLines[line] + "A KIND:";
                line++;
                resultLines[line] = resultLines[line] + GameText.rankNames[ranks[0]][1];
                break;

            case 8:
                if(ranks[0] == 12 && ranks[1] == 3)
                {
                    resultLines[line] = resultLines[line] + GameText.rankNames[3][0];
                } else
                {
                    resultLines[line] = resultLines[line] + GameText.rankNames[ranks[0]][0];
                }
                resultLines[line] = resultLines[line] + "-HIGH";
                line++;
                resultLines[line] = resultLines[line] + "STRAIGHT";
                line++;
                resultLines[line] = resultLines[line] + "FLUSH";
                break;

            case 9:
                resultLines[line] = resultLines[line] + "ROYAL";
                line++;
                resultLines[line] = resultLines[line] + "FLUSH";
                break;

            default:
                resultLines[line] = resultLines[line] + "HIGH CARD";
                break;
            }
            resultLines[line] = resultLines[line] + ".";
        } else
        {
            // Heads-up names the other player, who folded.
            if(gameType == 1)
            {
                if(winner == 0)
                {
                    resultLines[line] = tableState.seats[1].name.toUpperCase();
                } else
                {
                    resultLines[line] = tableState.seats[0].name.toUpperCase();
                }
                line++;
            } else
            {
                resultLines[line] = "ALL OTHER";
                line++;
                resultLines[line] = "PLAYERS";
                line++;
            }
            resultLines[line] = "FOLDED.";
        }
        // line indexes the last filled line, so the count is one more.
        resultLineCount = (byte)(line + 1);
        resultWidth = 0;
        for(byte i = 0; i < 5; i++)
        {
            int width;
            if((width = smallFont.getStringWidth(resultLines[i], 0x1000000)) > resultWidth)
            {
                resultWidth = width;
            }
        }
    }

    /**
     * Draws a seat's avatar: a large heads-up picture (downloaded photo once ready, else the
     * sprite), a downloaded photo for avatar 50 once loaded with frame 6 as placeholder, or the
     * built-in avatar frame.
     */
    public final void drawAvatar(byte seatIdx, boolean large)
    {
        int x;
        int y;
        if(seatIdx == mySeat)
        {
            x = 1;
            y = 96;
        } else
        {
            byte pos = seatPosition(seatIdx);
            if(large)
            {
                x = 80;
                y = 14;
            } else
            {
                x = 109;
                y = 21 + 18 * pos;
            }
        }
        byte avatar = seatAvatars[seatIdx];
        if(large)
        {
            if(opponentPhotoReady)
            {
                drawFrame(opponentPhoto, 0, x, y);
                return;
            }
            drawFrame(game.headsUpAvatar, 0, x, y);
            return;
        }
        // Avatar id 50 marks a downloaded user photo
        if(avatar == 50)
        {
            if(photoLoaded[seatIdx])
            {
                drawFrame(photos[seatIdx], 0, x, y);
                return;
            }
            drawFrame(game.avatars, 6, x, y);
            return;
        }
        drawFrame(game.avatars, avatar, x, y);
    }

    /**
     * Draws the own choices as a label like '1.FOLD 2.CALL 3.RAISE 4.INFO' when it is the own
     * turn, no animation runs and time is left. The label is rebuilt only when the option codes
     * differ from lastOptions.
     */
    public final void drawOptions()
    {
        if(tableState.actor != mySeat)
        {
            return;
        }
        if(!isMyTurn())
        {
            return;
        }
        if(animating)
        {
            return;
        }
        if(turnTimeLeft <= 0)
        {
            return;
        }
        PlayerData player = tableState.seats[mySeat];
        boolean unchanged = true;
        for(byte i = 0; i < 3; i++)
        {
            if(player.options[i] != lastOptions[i])
            {
                unchanged = false;
                break;
            }
        }

        if(!unchanged)
        {
            optionsLabel = "";
            for(byte slot = 0; slot < 3; slot++)
            {
                byte option;
                if((option = player.options[slot]) != 0)
                {
                    optionsLabel += slot + 1;
                    optionsLabel += ".";
                    switch(option)
                    {
                    case 1:
                        optionsLabel += "FOLD";
                        break;

                    case 2:
                        optionsLabel += "CHECK/FOLD";
                        break;

                    case 3:
                        optionsLabel += "CHECK";
                        break;

                    case 4:
                        // Alternates between "CALL" and the amount to call
                        if(paintPhase == 1)
                        {
                            callCounter++;
                        }
                        // Counter values 0 to 3 show CALL and 4 to 7 the amount to call; past 6
                        // the counter returns to 0.
                        if(callCounter < 4)
                        {
                            optionsLabel += "CALL";
                            break;
                        }
                        optionsLabel += PokerApp.formatMoney(tableState.currentBet - player.bet);
                        if(callCounter > 6)
                        {
                            callCounter = 0;
                        }
                        break;

                    case 5:
                        optionsLabel += "BET";
                        break;

                    case 6:
                        optionsLabel += "RAISE";
                        break;

                    case 7:
                        optionsLabel += "ALL-IN";
                        break;

                    default:
                        break;
                    }
                    optionsLabel += " ";
                }
            }

            if(gameType == 2)
            {
                optionsLabel += "4.INFO";
            }
        }
        Rect hrect;
        (hrect = new Rect()).x = 1;
        hrect.y = 140;
        hrect.y++;
        hrect.width = 126;
        hrect.height = 10;
        drawText(optionsLabel, hrect, font, 0x10000, 0xffffffff);
    }

    /**
     * Dispatches the running animation: 1 flop, 2 turn, 3 river, 4 sliding result text (only at
     * hand end), 5 dealing.
     */
    public final void drawAnimation()
    {
        if(!animating)
        {
            return;
        }
        switch(animType)
        {
        case 1:
            drawFlopAnimation();
            return;

        case 2:
            drawStreetAnimation(false);
            return;

        case 3:
            drawStreetAnimation(true);
            return;

        case 4:
            if(tableState.handOver)
            {
                drawResultText(animFrame);
                return;
            }
            break;

        case 5:
            drawDealAnimation();
            break;

        default:
            break;
        }
    }

    /**
     * Draws the flipping card over the flop path; the third flop card shows beneath it until
     * revealed. Heads-up has no board animation.
     */
    public final void drawFlopAnimation()
    {
        if(gameType == 1)
        {
            return;
        }
        byte cardX = LayoutTables.flopX[animFrame];
        byte cardY = LayoutTables.flopY[animFrame];
        if(!boardVisible[2])
        {
            drawCard(cardX + 13, cardY + 3, tableState.board[2]);
        }
        drawFrame(game.cardFlip, 0, cardX, cardY);
    }

    /**
     * Same as the flop animation for the turn card (index 3) or, with isRiver, the river card
     * (index 4) drawn 14 pixels further right.
     */
    public final void drawStreetAnimation(boolean isRiver)
    {
        if(gameType == 1)
        {
            return;
        }
        int cardX = LayoutTables.streetX[animFrame];
        byte cardY = LayoutTables.streetY[animFrame];
        int card = 3;
        if(isRiver)
        {
            cardX += 14;
            card = 4;
        }
        if(!boardVisible[card])
        {
            drawCard(cardX + 13, cardY + 3, tableState.board[card]);
        }
        drawFrame(game.cardFlip, 0, cardX, cardY);
    }

    /**
     * Each dealt player k starts at frame k; a card moves in 5 steps from the origin toward its
     * target at target * (step + 1) / 6, so target (1, 116) reaches (0, 96) at step 4. Offsets 5
     * to 9 repeat the path for the second card.
     */
    public final void drawDealAnimation()
    {
        byte dealCount = tableState.inHandCount;
        for(byte k = 0; k < dealCount; k++)
        {
            byte whichPlayer = tableState.dealOrder[k];
            byte cardOffset;
            if((cardOffset = (byte)(animFrame - k)) >= 0 && cardOffset < 10)
            {
                byte step = (byte)(cardOffset % 5);
                int targetX;
                int targetY;
                if(whichPlayer == mySeat)
                {
                    targetX = 1;
                    targetY = 116;
                } else if(gameType == 1)
                {
                    targetX = 95;
                    targetY = 73;
                } else
                {
                    int rowY = 18 * seatPosition(whichPlayer);
                    targetX = 35 + (4 - whichPlayer) * 2;
                    targetY = 30 + rowY;
                }
                int scaledX = targetX * (step + 1);
                int scaledY = targetY * (step + 1);
                int cardX = scaledX / 6;
                int cardY = scaledY / 6;
                drawFrame(game.cardBack, 0, cardX, cardY);
            }
        }
    }

    /**
     * Full-screen tournament standings: players left, the top four rows (five when the player is
     * in the top five or last), the player's own row when outside the top five, and the last place
     * row when more than five remain. With 20 left and the player at index 9, rows 0 to 3, 9 and
     * 19 are shown.
     */
    public final void drawTourneyInfo()
    {
        messageBox.setText("");
        messageBox.visible = true;
        messageBox.setBounds(0, 0, 128, 149);
        messageBox.layout();
        messageBox.paint(super.graphics);
        Rect rect1;
        (rect1 = new Rect()).x = 5;
        rect1.width = 118;
        rect1.height = 20;
        rect1.y = 10;
        drawText("TOURNEY INFO", rect1, game.fonts[2], 0x10000, 0xffffc221);
        rect1.y = 30;
        String curRemain = "" + roster.unplacedCount;
        curRemain += " of ";
        curRemain += roster.entryCount;
        drawText(curRemain + " remain.", rect1, game.fonts[1], 0x10000, 0xffffffff);

        int place = ownPlace();
        boolean isLast = false;
        if(place + 1 == roster.unplacedCount)
        {
            isLast = true;
        }
        boolean inTopFive = false;
        if(place < 5)
        {
            inTopFive = true;
        }

        rect1.y = 50;
        byte rowCount = 4;
        if(isLast || inTopFive)
        {
            rowCount = 5;
        }
        if(roster.unplacedCount < rowCount)
        {
            rowCount = (byte)roster.unplacedCount;
        }
        for(byte i = 0; i < rowCount; i++)
        {
            int myPlaceColor = 0xffffffff;
            if(inTopFive && place == i)
            {
                myPlaceColor = 0xff00ffff;
            }
            drawStandingRow(rect1, i, myPlaceColor);
            rect1.y += 10;
        }

        if(!inTopFive)
        {
            drawStandingRow(rect1, place, 0xff00ffff);
            rect1.y += 10;
        }
        if(!isLast && roster.unplacedCount > 5)
        {
            drawStandingRow(rect1, roster.unplacedCount - 1, 0xffffffff);
        }
    }

    /**
     * Draws one standing: rank and name left-aligned, chip value right-aligned, both from the
     * roster's ordering.
     */
    public final void drawStandingRow(Rect rect, int place, int standingColor)
    {
        String s = "" + roster.getRankByOrder(place);
        s += "  ";
        drawText(s + roster.getNameByOrder(place), rect, game.fonts[0], 0x40000, standingColor);
        drawText("" + roster.getValueByOrder(place), rect, game.fonts[0], 0x80000, standingColor);
    }

    /**
     * Starts an animation of the given type at frame 0 with one tick per frame. Flop runs 10
     * frames, turn and river 7, result 5 (matching drawResultText's five positions); type 5
     * finishes at once.
     */
    public final void startAnimation(byte type)
    {
        animating = true;
        animDelay = 1;
        animFrame = 0;
        animType = type;
        switch(animType)
        {
        case 1:
            animLength = 10;
            return;

        case 2:
        case 3:
            animLength = 7;
            return;

        case 4:
            buildResultText();
            animLength = 5;
            inTurn = false;
            return;

        case 5:
            finishAnimation();
            break;

        default:
            break;
        }
    }

    /**
     * Advances a running animation by one frame per call and reveals cards as frames pass: flop
     * cards at frames 2, 4 and 6, the turn or river card at frame 3, and each dealt player's first
     * and second card 5 and 10 frames after their start.
     */
    public final void stepAnimation()
    {
        if(!animating)
        {
            return;
        }
        if(animType == -1)
        {
            return;
        }
        if(--animDelay > 0)
        {
            return;
        }
        switch(animType)
        {
        case 1:
            if(animFrame > 1)
            {
                boardVisible[0] = true;
                if(animFrame > 3)
                {
                    boardVisible[1] = true;
                    if(animFrame > 5)
                    {
                        boardVisible[2] = true;
                    }
                }
            }
            break;

        case 2:
        case 3:
            if(animFrame > 2)
            {
                // animType 2 reveals board card 3, animType 3 board card 4.
                boardVisible[3 + (animType - 2)] = true;
            }
            break;

        case 5:
            {
                byte dealCount = tableState.inHandCount;
                for(byte p = 0; p < dealCount; p++)
                {
                    byte dealtSeat = tableState.dealOrder[p];
                    byte distance;
                    if((distance = (byte)(animFrame - p)) >= 10)
                    {
                        holeVisible[dealtSeat][1] = true;
                    }
                    if(distance >= 5)
                    {
                        holeVisible[dealtSeat][0] = true;
                    }
                }
                break;
            }

        default:
            break;
        }
        animDelay = 1;
        if(++animFrame >= animLength)
        {
            finishAnimation();
        }
    }

    /**
     * Ends the animation: the result animation lets the special bot speak a random line for its
     * reaction and resets the reaction state; the deal animation reveals every hole card. animType
     * and animFrame return to -1.
     */
    public final void finishAnimation()
    {
        switch(animType)
        {
        case 4:
            if(bratReaction != -1)
            {
                byte lineIndex = (byte)Deck.randomInt(GameText.reactionLines[bratReaction].length);
                String msg = GameText.reactionLines[bratReaction][lineIndex];
                say(bratSeat, msg);
            }
            bratReaction = -1;
            bratRaised = false;
            break;

        case 5:
            for(byte p = 0; p < 6; p++)
            {
                holeVisible[p][0] = true;
                holeVisible[p][1] = true;
            }
            break;

        default:
            break;
        }
        animating = false;
        animFrame = -1;
        animType = -1;
    }

    public final boolean isMyTurn()
    {
        return isActive(mySeat);
    }

    /**
     * True when the seat is the actor, an action is awaited, no animation runs and the phase is 3,
     * 5, 7 or 9. As a side effect it marks that seat's hole cards visible.
     */
    public final boolean isActive(byte seat)
    {
        if(tableState == null)
        {
            return false;
        }
        if(tableState.actor != seat)
        {
            return false;
        }
        if(!tableState.awaitingAction)
        {
            return false;
        }
        if(animating)
        {
            return false;
        }
        if(tableState.phase != 3 && tableState.phase != 5 && tableState.phase != 7 && tableState.phase != 9)
        {
            return false;
        }
        holeVisible[seat][0] = true;
        holeVisible[seat][1] = true;
        return true;
    }

    /**
     * Builds a bot name from a random nickname followed by the random number itself when it is
     * below 50, otherwise by a random suffix.
     */
    public static String randomName()
    {
        byte i = (byte)Deck.randomInt(GameText.nicknames.length);
        String s = GameText.nicknames[i];
        byte number;
        String s2;
        if((number = (byte)Deck.randomInt(100)) < 50)
        {
            s2 = s + number;
        } else
        {
            byte suffix = (byte)Deck.randomInt(GameText.nicknameSuffixes.length);
            s2 = s + GameText.nicknameSuffixes[suffix];
        }
        return s2;
    }

    // Screen slot of a seat, counted so that the own seat comes last
    public final byte seatPosition(byte seat)
    {
        if(gameType == 1)
        {
            if(seat == 2)
            {
                return 1;
            }
            if(mySeat == seat)
            {
                return 5;
            }
            return 0;
        }
        // With mySeat 2: seat 2 gives 5, seat 3 gives 0 and seat 1 gives 4, so the seats after the
        // player fill the rows from the top.
        return (byte)((5 - mySeat + seat) % 6);
    }

    /**
     * Parses the field (empty counts as 0), enables the arrows away from the minRaise and maxRaise
     * limits, and turns the text red when the amount is outside them.
     */
    public final void validateRaise()
    {
        raiseAmount = 0;
        if(raiseField.text.length() != 0)
            raiseAmount = Integer.parseInt(raiseField.text);
        canDecrease = true;
        canIncrease = true;
        if(raiseAmount <= tableState.minRaise)
        {
            canDecrease = false;
        }
        if(raiseAmount >= tableState.maxRaise)
        {
            canIncrease = false;
        }
        raiseField.style.fgColor = 0xff000000;
        raiseField.style.selectedFgColor = 0xff000000;
        if(raiseAmount < tableState.minRaise || raiseAmount > tableState.maxRaise)
        {
            raiseField.style.fgColor = 0xffc70000;
            raiseField.style.selectedFgColor = 0xffc70000;
        }
    }

    /**
     * Draws the raise panel with the field, softkeys, arrows that dim when a step is not possible,
     * and the entry prompt.
     */
    public void drawRaiseEntry()
    {
        drawFrame(game.raisePanel, 0, 0, 118);
        raiseField.paint(super.graphics);
        CommandManager commands = CommandManager.getInstance();
        CommandManager.setItemImage(4, game.menuKeyIcon);
        CommandManager.setItemImage(3, game.menuCenterIcon);
        CommandManager.setItemImage(0, game.menuKeyIcon);
        CommandManager.setItemImage(1, game.menuRightIcon);
        commands.paint(super.graphics);
        int leftX = raiseFieldX;
        leftX -= 9;
        leftX -= 4;
        int y = raiseFieldY + 4;
        if(canDecrease)
        {
            drawArrow(leftX, y, 0, 0xffffc221);
        } else
        {
            drawArrow(leftX, y, 0, 0xff835f00);
        }
        int rightX = raiseFieldX + raiseFieldWidth;
        rightX += 6;
        if(canIncrease)
        {
            drawArrow(rightX, y, 1, 0xffffc221);
        } else
        {
            drawArrow(rightX, y, 1, 0xff835f00);
        }
        Rect rect;
        (rect = new Rect()).x = 1;
        rect.y = 140;
        rect.width = 126;
        rect.height = 10;
        drawText("Please enter amount (*=All-in)", rect, font, 0x10000, 0xffffffff);
    }

    public final void drawChatBox()
    {
        if(chatInput == null)
        {
            return;
        }
        // Frames the chat field before drawing it; before createInputs runs nothing is drawn.
        drawRect(0, 141, 117, 8, 0xffffc221);
        chatInput.paint(super.graphics);
    }

    /**
     * Counts down every bubble once per logic tick.
     */
    public final void tickBubbles()
    {
        for(int i = 0; i < 6; i++)
        {
            bubbles[i].countDown();
        }
    }

    /**
     * Shows text in the bubble of the seat's screen slot for (1 + lines) * 10 ticks, e.g. 30 ticks
     * for two lines.
     */
    public final void say(byte seat, String s)
    {
        byte slot = seatPosition(seat);
        bubbles[slot].setText(s);
        bubbles[slot].onscreenCountdown = (1 + bubbles[slot].lineCount) * 1000 / 100;
    }

    /**
     * The indicator arrow shows only when neither raise entry nor chat is open.
     */
    public final void drawIndicator()
    {
        if(!raiseEntryActive && !chatVisible)
        {
            drawArrow(super.graphics, 122, 146, 3, 0xffffffff);
            return;
        }
    }

    /**
     * Makes the table seats match the roster: seats without a roster entry are emptied, and a seat
     * whose entry changed gets that entry's name, chips and avatar as a new bot. rosterSeatIds
     * remembers the entries so unchanged seats are left alone.
     */
    public final void syncSeatsFromRoster()
    {
        for(byte slotIdx = 0; slotIdx < 6; slotIdx++)
        {
            short entryIndex;
            if((entryIndex = roster.getFocusedIndex(slotIdx)) == -1)
            {
                // Slot is not part of the current roster; release the player.
                if(offlineDealer.slots[slotIdx] != null)
                {
                    offlineDealer.slots[slotIdx].seated = false;
                }
            } else if(rosterSeatIds[slotIdx] != entryIndex)
            {
                String seatName = roster.nameAt(slotIdx);
                int seatChips = roster.valueAt(slotIdx);
                offlineDealer.slots[slotIdx].takeSeat(seatName, (byte)2, seatChips);
                names[slotIdx] = PokerApp.fitText(seatName, 38, font, 0x80000);
                seatAvatars[slotIdx] = roster.avatarAt(slotIdx);
            }
            rosterSeatIds[slotIdx] = entryIndex;
        }
    }

    /**
     * Returns the player's 0-based place, the index of entry 0 in roster.order; 0 if it is not
     * found.
     */
    public final int ownPlace()
    {
        int place = 0;
        for(int index = 0; index < roster.entryCount; index++)
        {
            if(roster.order[index] == 0)
            {
                place = index;
                break;
            }
        }

        return place;
    }

    /**
     * Writes the tournament save: entry count, tourneyLevel, stakeIndex, then the dealer and
     * roster state. loadState reads the same order, so both must change together. Returns false if
     * either part fails.
     */
    public final boolean saveState(DataOutputStream ds) throws Exception
    {
        ds.writeShort(roster.entryCount);
        ds.writeByte(tourneyLevel);
        ds.writeByte(stakeIndex);
        if(!offlineDealer.writeState(ds))
        {
            return false;
        }
        if(!roster.writeTo(ds))
        {
            return false;
        }
        game.hasSavedTourney = true;
        return true;
    }

    /**
     * Reads the save written by saveState, rebuilds the roster with the stored entry count and
     * reseats the table. game.skipLoad skips it entirely.
     */
    public final void loadState(DataInputStream ds) throws Exception
    {
        if(game.skipLoad)
        {
            return;
        }
        short maxPlayers = ds.readShort();
        tourneyLevel = ds.readByte();
        stakeIndex = ds.readByte();
        offlineDealer.readState(ds);
        roster = new Roster(maxPlayers, (byte)6, (short)0, (byte)0);
        roster.readFrom(ds);
        syncSeatsFromRoster();
    }

    /**
     * Handles a photo response: child 4 gives the image count, each child 128 node gives its image
     * size in child 10, and the image bytes sit back to back at the end of the response in node
     * order. Heads-up puts any image into opponentPhoto; otherwise it goes to every seat whose
     * photoUserIds match child 1. Always returns false.
     */
    public final boolean handle(NetRequest nr)
    {
        photoRequestPending = false;
        try
        {
            DataNode m;
            int imgCount = (m = PokerApp.parseResponse(nr)).findChild(4).getIntValue();
            DataNode ms = null;
            // Image data is stored back to back at the end of the response
            int baseOffset = 0;
            // First pass sums all sizes; with sizes 200 and 300 in a 1000-byte response the total
            // is 500.
            for(int i = 0; i < imgCount; i++)
            {
                ms = m.findChildAfter(128, ms);
                baseOffset += ms.findChild(10).getIntValue();
            }

            DataNode head = null;
            for(int i = 0; i < imgCount; i++)
            {
                int size = (head = m.findChildAfter(128, head)).findChild(10).getIntValue();
                // Each image starts at length minus the remaining total, so the images in the
                // example sit at bytes 500 and 700.
                int subDataStart = nr.response.length - baseOffset;
                baseOffset -= size;
                byte subData[] = new byte[size];
                System.arraycopy(nr.response, subDataStart, subData, 0, size);
                Image texture = Image.createImage(subData, 0, size);
                if(gameType == 1)
                {
                    if(opponentPhoto == null)
                    {
                        opponentPhoto = new SpriteSheet();
                    }
                    opponentPhoto.setImage(texture);
                    opponentPhotoReady = true;
                } else
                {
                    int userId = head.findChild(1).getIntValue();
                    for(int j = 0; j < 6; j++)
                    {
                        if(photoUserIds[j] == userId)
                        {
                            if(photos[j] == null)
                            {
                                photos[j] = new SpriteSheet();
                            }
                            photos[j].setImage(texture);
                            photoLoaded[j] = true;
                        }
                    }
                }
            }
        }
        catch(Exception e) { }
        return false;
    }

    /**
     * Event 6 reads and applies the next packet, event 17 with arg 1 sends the join packet, and
     * event 18 shows the connection error and drops the table.
     */
    public final void handleEvent(int eventId, int arg, int extra)
    {
        super.handleEvent(eventId, arg, extra);
        if(eventId == 219)
        {
            return;
        }
        if(eventId == 6)
        {
            PokerApp.hideLoading();
            handlePacket(connection.nextPacket());
            return;
        }
        if(eventId == 17)
        {
            PokerApp.hideLoading();
            if(arg == 1)
            {
                sendAction(-10, 0);
                return;
            }
        } else if(eventId == 18)
        {
            PokerApp.hideLoading();
            String s = "Cannot connect to the server. Please try again later." + " - ";
            s += connection.errorMessage;
            messageBox.show(s);
            messageShown = true;
            messageDirty = true;
            PokerApp.setSoftkeys(4, -1);
            netDrop = true;
        }
    }

    /**
     * Dispatches one packet by its type byte. Every packet except the join reply then runs a logic
     * tick, resets card visibility to match the phase held before the packet, and starts the
     * animation for leaving that phase. For example with an old phase of 6 all hole cards and the
     * first three board cards show, and the street animation reveals card 3.
     */
    public final void handlePacket(DataInputStream packet)
    {
        boolean refresh = true;
        if(packet == null)
        {
            return;
        }
        byte oldPhase = tableState.phase;
        // Lets the next updateOnline apply the new state once.
        packetApplied = false;
        try
        {
            byte msgId = packet.readByte();
            int previousType = lastPacketType;
            lastPacketType = msgId;
            switch(msgId)
            {
            case -10:
                handleJoin(packet);
                refresh = false;
                break;

            case -9:
            case -6:
                handleError(packet);
                break;

            case -8:
                handleChat(packet);
                break;

            case -5:
                handleNotice(packet);
                break;

            case 1:
                if(joined)
                {
                    readTableState(packet);
                }
                break;

            case 2:
                // A player list packet keeps the previous packet type recorded.
                lastPacketType = previousType;
                readPlayers(packet);
                break;

            case 3:
                handleNewHand(packet);
                break;

            case 5:
                handleIdleWarning(packet);
                break;

            default:
                break;
            }
        }
        catch(Exception e) { }
        if(refresh)
        {
            onTimer(0);
            for(byte i = 0; i < 5; i++)
            {
                boardVisible[i] = false;
            }

            for(byte i = 0; i < 6; i++)
            {
                holeVisible[i][0] = false;
                holeVisible[i][1] = false;
            }

            // Phases above 2, 4, 6 and 8 have dealt the hole cards, flop, turn and river
            // respectively.
            if(oldPhase > 2)
            {
                for(byte i = 0; i < 6; i++)
                {
                    holeVisible[i][0] = true;
                    holeVisible[i][1] = true;
                }

                if(oldPhase > 4)
                {
                    boardVisible[0] = true;
                    boardVisible[1] = true;
                    boardVisible[2] = true;
                    if(oldPhase > 6)
                    {
                        boardVisible[3] = true;
                        if(oldPhase > 8)
                        {
                            boardVisible[4] = true;
                        }
                    }
                }
            }
            switch(oldPhase)
            {
            case 2:
                startAnimation((byte)5);
                return;

            case 4:
                startAnimation((byte)1);
                return;

            case 6:
                startAnimation((byte)2);
                return;

            case 8:
                startAnimation((byte)3);
                return;

            case 11:
                tableState.handOver = true;
                startAnimation((byte)4);
                break;

            default:
                break;
            }
        }
    }

    /**
     * A negative seat means the join was refused and its message is shown; otherwise the seat and
     * table id set the connection filter, the player list is read, and joined allows normal
     * packets.
     */
    public final void handleJoin(DataInputStream packet)
    {
        try
        {
            byte seat;
            if((seat = packet.readByte()) < 0)
            {
                String message = packet.readUTF();
                messageBox.show(message);
                messageShown = true;
                messageDirty = true;
                PokerApp.setSoftkeys(4, -1);
                netDrop = true;
            } else
            {
                mySeat = seat;
                short tableId = packet.readShort();
                connection.setFilter(tableId, mySeat);
                names[mySeat] = PokerApp.fitText(playerName, 38, font, 0x80000);
                seatAvatars[mySeat] = avatarId;
                readPlayers(packet);
                joined = true;
                loadOwnPhoto();
            }
        }
        catch(Exception e) { }
    }

    /**
     * Shows the server's message and drops the table.
     */
    public final void handleError(DataInputStream packet)
    {
        try
        {
            String message = packet.readUTF();
            messageBox.show(message);
            messageShown = true;
            messageDirty = true;
            PokerApp.setSoftkeys(4, -1);
            netDrop = true;
        }
        catch(Exception e) { }
    }

    /**
     * Marks every seat empty, then reads count, seat, name, chips and avatar for each listed
     * player. An avatar below 50 is built in and replaces any photo; larger values are user ids
     * whose photo requestPhotos fetches. Seats still empty afterwards lose their photo and avatar.
     */
    public final void readPlayers(DataInputStream packet)
    {
        for(byte slot = 0; slot < 6; slot++)
        {
            tableState.seats[slot].seated = false;
        }

        try
        {
            byte activeCount = packet.readByte();
            for(byte li = 0; li < activeCount; li++)
            {
                byte seatIdx = packet.readByte();
                tableState.seats[seatIdx].seated = true;
                String name = PokerApp.normalizeName(packet.readUTF());
                names[seatIdx] = PokerApp.fitText(name, 38, font, 0x80000);
                tableState.seats[seatIdx].name = names[seatIdx];
                tableState.seats[seatIdx].chips = packet.readInt();
                // Values below 50 are built-in avatars, others are user ids with a photo
                int avatar = packet.readInt();
                if(seatIdx != mySeat)
                {
                    if(avatar < 50)
                    {
                        if(avatar != seatAvatars[seatIdx])
                        {
                            photoLoaded[seatIdx] = false;
                            photos[seatIdx] = null;
                            seatAvatars[seatIdx] = (byte)avatar;
                            if(gameType == 1)
                            {
                                opponentPhoto = null;
                                opponentPhoto = game.loadSprite(43 + avatar);
                                opponentPhotoReady = true;
                            } else
                            {
                                photoUserIds[seatIdx] = 0;
                            }
                        }
                    } else if(avatar != photoUserIds[seatIdx])
                    {
                        seatAvatars[seatIdx] = 50;
                        if(gameType == 1)
                        {
                            opponentPhotoReady = false;
                            opponentPhoto = null;
                        }
                        photoLoaded[seatIdx] = false;
                        photos[seatIdx] = null;
                        photoUserIds[seatIdx] = avatar;
                    }
                }
            }
        }
        catch(Exception e) { }
        for(byte seat = 0; seat < 6; seat++)
        {
            if(!tableState.seats[seat].seated)
            {
                photoLoaded[seat] = false;
                photos[seat] = null;
                photoUserIds[seat] = 0;
                seatAvatars[seat] = 0;
            }
        }
    }

    /**
     * Sends one photo request for the first seat other than the player's that needs a photo, sized
     * for the layout; setting i to 6 ends the loop after that seat.
     */
    public final void requestPhotos()
    {
        if(photoRequestPending)
        {
            return;
        }
        for(int i = 0; i < 6; i++)
        {
            if(i != mySeat && seatAvatars[i] == 50 && !photoLoaded[i] && photoUserIds[i] > 0)
            {
                String users = "&users[]=" + photoUserIds[i];
                int format;
                if(gameType == 1)
                {
                    format = 1;
                } else
                {
                    format = 0;
                }
                String url = game.photoUrl(users, (byte)format);
                photoRequestPending = true;
                HttpClient.getInstance().send(url, this);
                i = 6;
            }
        }
    }

    /**
     * A new hand clears the idle warning, face-up and hand-over flags and labels, then reads the
     * player list.
     */
    public final void handleNewHand(DataInputStream packet)
    {
        idleCountdown = 0;
        idleWarning = false;
        tableState.faceUp = false;
        tableState.handOver = false;
        clearActionLabels();
        readPlayers(packet);
    }

    /**
     * Reads a table-state packet in fixed order: turn length, flags, button, phase, counts, raise
     * step, actor, current bet, deal order, pots, board, six players, pot winners and per-seat
     * winning-card bits. minRaise and maxRaise are derived for the actor afterwards.
     */
    public final void readTableState(DataInputStream packet)
    {
        turnExpired = false;
        if(serverNotice && noticeCountdown < 0)
        {
            serverNotice = false;
        }
        try
        {
            tableState.blindsRaised = false;
            tableState.handOver = false;
            // The server's turn length is multiplied by 10 into the units of turnTimeLeft.
            turnLength = packet.readInt() * 1000 / 100;
            byte bits = packet.readByte();
            tableState.betsCollected = (bits & 4) != 0;
            tableState.awaitingAction = (bits & 2) != 0;
            tableState.faceUp = (bits & 1) != 0;
            tableState.button = packet.readByte();
            tableState.phase = packet.readByte();
            tableState.seatCount = packet.readByte();
            tableState.inHandCount = packet.readByte();
            tableState.raiseStep = packet.readInt();
            tableState.actor = packet.readByte();
            tableState.currentBet = packet.readInt();
            for(byte i = 0; i < 6; i++)
            {
                tableState.dealOrder[i] = packet.readByte();
            }

            tableState.lastPot = packet.readByte();
            for(byte i = 0; i < 5; i++)
            {
                tableState.pots[i] = packet.readInt();
            }

            // This byte is read and not used.
            packet.readByte();
            for(byte i = 0; i < 5; i++)
            {
                tableState.board[i] = packet.readByte();
            }

            for(byte i = 0; i < 6; i++)
            {
                readPlayer(tableState.seats[i], packet);
            }

            tableState.maxRaise = tableState.actor == -1 ? -1 : tableState.seats[tableState.actor].chips;
            // minRaise = raiseStep + currentBet - actor's bet, capped at the actor's chips: step
            // 20, bet 100, actor bet 40 gives 80, but with 50 chips it is 50.
            int minRaise = tableState.actor == -1 ? -1 : tableState.raiseStep + tableState.currentBet - tableState.seats[tableState.actor].bet;
            if(tableState.maxRaise < minRaise)
            {
                tableState.minRaise = tableState.maxRaise;
            } else
            {
                tableState.minRaise = minRaise;
            }
            for(byte i = 0; i < 5; i++)
            {
                tableState.potWinnerCounts[i] = packet.readByte();
                for(byte q = 0; q < 6; q++)
                {
                    tableState.potWinners[i][q] = packet.readByte();
                }
            }

            for(byte i = 0; i < 6; i++)
            {
                // Bit 1 and bit 0 mark the hole cards used; board card q uses bit 6 - q, so card 0
                // is 64 and card 4 is 4.
                byte winBits = packet.readByte();
                tableState.holeCardUsed[i][0] = (winBits & 2) != 0;
                tableState.holeCardUsed[i][1] = (winBits & 1) != 0;
                for(byte q = 0; q < 5; q++)
                {
                    tableState.boardCardUsed[i][q] = (winBits & 2 << 5 - q) != 0;
                }
            }
        }
        catch(Exception e) { }
    }

    /**
     * Reads one player record; the options byte becomes up to three option codes through bitIndex,
     * e.g. bits 0, 2 and 5 set give options 1, 3 and 6 (FOLD, CHECK, RAISE).
     */
    public final void readPlayer(PlayerData player, DataInputStream packet)
    {
        try
        {
            byte bits = packet.readByte();
            player.seated = (bits & 4) != 0;
            player.inPlay = (bits & 2) != 0;
            player.winner = (bits & 1) != 0;
            player.chips = packet.readInt();
            player.bet = packet.readInt();
            player.winnings = packet.readInt();
            player.lastAction = packet.readByte();
            for(byte i = 0; i < 2; i++)
            {
                player.holeCards[i] = packet.readByte();
            }

            byte optionBits = packet.readByte();
            for(byte i = 0; i < 3; i++)
            {
                player.options[i] = bitIndex(optionBits, i);
            }

            player.handType = packet.readByte();
            for(byte i = 0; i < 5; i++)
            {
                player.bestRanks[i] = packet.readByte();
            }
        }
        catch(Exception e) { }
    }

    /**
     * Shows the server's idle warning and starts a countdown of five logic ticks per unit sent, so
     * 30 becomes 150.
     */
    public final void handleIdleWarning(DataInputStream packet)
    {
        try
        {
            idleWarning = true;
            idleCountdown = packet.readInt();
            idleCountdown = idleCountdown * 1000 / 100 / 2;
            String message = packet.readUTF();
            messageBox.show(message);
            messageShown = true;
            messageDirty = true;
            PokerApp.setSoftkeys(4, 3);
        }
        catch(Exception e) { }
    }

    /**
     * A positive server value becomes ten logic ticks per unit; zero waits for a key and a
     * negative value lasts until the next table-state packet.
     */
    public final void handleNotice(DataInputStream packet)
    {
        try
        {
            serverNotice = true;
            noticeCountdown = packet.readInt();
            if(noticeCountdown > 0)
            {
                noticeCountdown *= 10;
            }
            String message = packet.readUTF();
            messageBox.show(message);
            messageShown = true;
            messageDirty = true;
            PokerApp.setSoftkeys(4, -1);
        }
        catch(Exception e) { }
    }

    /**
     * Chat from seats 0 to 5 appears in that seat's bubble unless chat is ignored.
     */
    public final void handleChat(DataInputStream packet)
    {
        byte seat = -1;
        String msg = "";
        try
        {
            seat = packet.readByte();
            msg = packet.readUTF();
        }
        catch(Exception e) { }
        if(game.profile.ignoreChat > 0)
        {
            return;
        }
        if(msg.length() > 0 && seat >= 0 && seat < 6)
        {
            say(seat, msg);
        }
    }

    // Returns the 1-based position of the target-th set bit, or 0 if there is none
    public static byte bitIndex(byte bits, byte target)
    {
        // For example bits 0b100101 with target 1 skips bit 0, finds bit 2 and returns 3.
        if(bits == 0)
        {
            return 0;
        }
        byte index = 0;
        for(int i = 1; i <= 7; i++)
        {
            if((bits & 1 << i - 1) != 0 && target == index++)
            {
                return (byte)i;
            }
        }

        return 0;
    }

    /**
     * Avatar ids 50 and above mean the own photo; if it cannot be loaded the avatar falls back to
     * 6.
     */
    public final void loadOwnPhoto()
    {
        if(avatarId >= 50)
        {
            if(game.loadPhoto(0))
            {
                if(photos[mySeat] == null)
                {
                    photos[mySeat] = new SpriteSheet();
                }
                photos[mySeat].setImage(game.photos[0]);
                photoUserIds[mySeat] = game.profile.userId;
                photoLoaded[mySeat] = true;
                return;
            }
            avatarId = 6;
        }
    }

    /**
     * Picks the special bot's showdown reaction, first match wins: folded after raising 0, busted
     * 4, won while another player busted 3, won 1, still in the hand and lost 2. Otherwise it
     * stays -1.
     */
    public final void chooseBratReaction()
    {
        if(bratSeat == -1)
        {
            return;
        }
        boolean inHand = tableState.seats[bratSeat].inPlay;
        boolean bratWon = tableState.seats[bratSeat].winner;
        boolean foldedAfterRaise = false;
        boolean bratBusted = false;
        boolean otherBusted = false;
        if(!inHand && bratRaised)
        {
            foldedAfterRaise = true;
        }
        for(byte seat = 0; seat < 6; seat++)
        {
            if(tableState.seats[seat].seated && tableState.seats[seat].chips == 0 && tableState.seats[seat].winnings == 0)
            {
                if(seat == bratSeat)
                {
                    bratBusted = true;
                } else
                {
                    otherBusted = true;
                }
            }
        }

        if(foldedAfterRaise)
        {
            bratReaction = 0;
            return;
        }
        if(bratBusted)
        {
            bratReaction = 4;
            return;
        }
        if(bratWon)
        {
            if(otherBusted)
            {
                bratReaction = 3;
                return;
            }
            bratReaction = 1;
            return;
        }
        if(inHand)
        {
            bratReaction = 2;
        }
    }
}
