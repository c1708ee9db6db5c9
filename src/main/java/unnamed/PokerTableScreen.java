package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PokerTableScreen extends GameScreen implements Stakes, GameConstants, GameText, RequestListener
{
    public int presetIndex;
    public boolean chatFocus;
    public boolean photoRequestPending;
    public OfflineDealer session;
    public TableState playerState;
    public BitmapFont font;
    public BitmapFont smallFont;
    public byte paintPhase;
    public byte callCounter;
    public boolean networked;
    public byte gameType;
    public byte stakeIndex;
    public byte tourneyLevel;
    public byte mySeat = 0;
    public String playerName;
    public byte avatarId;
    public byte transitionState;
    public byte fadeStep;
    public byte fadeCounter;
    public boolean transitioning;
    public int bannerHeight;
    public int bannerOffset;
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
    public int chatBlinkTicks;
    public boolean chatVisible;
    public ItemList actionMenu;
    public MessageBox messageBox;
    public SpeechBubble[] bubbles;
    public ListItem menuItem;
    public short[] actionTimers;
    public String[] handNames;
    public String[] handTexts;
    public boolean[] actionLockSlots;
    public int botDelay;
    public boolean botThinking;
    public int turnTimeLeft;
    public boolean inTurn;
    public boolean turnExpired;
    public boolean animating = false;
    public int animDelay;
    public byte animFrame;
    public byte animLength;
    public byte animType;
    public boolean[] boardVisible;
    public boolean[][] holeVisible;
    public String[] potLabels;
    public byte resultLineCount;
    public int resultWidth;
    public boolean pauseFlag = false;
    public boolean confirmingExit = false;
    public boolean netDrop = false;
    public boolean raiseEntryActive = false;
    public boolean tourneyOver = false;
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
    public int[] cachedPots;
    public int[] cachedStacks;
    public int[] cachedBets;
    public int[] cachedWinnings;
    public byte[] lastOptions;
    public String handLabel;
    public byte bratSeat;
    public byte bratReaction;
    public boolean bratRaised;
    public int timeoutMs = 2000;
    private long lastTurnTick = 0L;
    private int timerTicks = 0;
    private long lastInputTime = 0L;
    private boolean idlePaused = false;
    private byte lastActor = -1;
    private boolean packetApplied;    // cleared by each packet; the next online update reads the state once
    private byte frameSkip = 0;
    private boolean exitFlag = false;
    private boolean forceRedraw = false;
    private boolean messageShown = false;
    private long lastActionTime = -1L;
    private boolean messageDirty = false;
    public boolean pausedFrameA = false;
    public boolean pausedFrameB = false;
    public boolean skipTick = false;
    public int lastPacketType;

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
            seatAvatars[l] = 6;
        }

        potLabels = new String[5];
        tourneyPrize = 0;

        cachedPots = new int[5];
        cachedStacks = new int[6];
        cachedBets = new int[6];
        cachedWinnings = new int[6];
        lastOptions = new byte[3];
        actionTimers = new short[6];
        handNames = new String[6];
        handTexts = new String[6];
        actionLockSlots = new boolean[6];

        clearSeats();
    }

    public final void clearSeats()
    {
        for(int j = 0; j < 6; j++)
        {
            actionTimers[j] = 0;
            handNames[j] = "";
            handTexts[j] = "";
            actionLockSlots[j] = false;
        }
    }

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
        playerState = game.tableState;
        awaitingLeave = false;
        playerState.reset();
        if(networked)
        {
            seatAvatars[mySeat] = avatarId;
            loadOwnPhoto();
        } else
        {
            session = game.seatAllocator;
            session.reset();
            mySeat = 0;
            names[mySeat] = PokerApp.fitText(playerName, 38, font, 0x80000);
            seatAvatars[mySeat] = avatarId;
            loadOwnPhoto();
            if(gameType == 2)
            {
                session.useTournamentBlinds();
                session.slots[mySeat].takeSeat(playerName, (byte)0, 500);
                rosterSeatIds = new short[6];
                rosterSeatIds[0] = (short)0;
                for(short l1 = 1; l1 < 6; l1++)
                {
                    rosterSeatIds[l1] = (short)-1;
                }
                if(game.resumeTourney)
                {
                    RecordStoreUtil.loadRecord("PHTH2Tourney", game);
                    game.resumeTourney = false;
                    tourneySize = roster.entryCount;
                } else
                {
                    tourneySize = GameConstants.TOURNEY_SIZES[tourneyLevel];
                    roster = new Roster(tourneySize, (byte)6, (short)0, (byte)0);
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
                            if(slot == 1 && stakeIndex == 5)
                            {
                                botName = "PokerBrat";
                                avatar = 7;
                            }
                            roster.setEntry(slot, botName, 500, avatar);
                            slot++;
                        }
                    }

                    roster.bigBlind = Stakes.bigBlindLevels[0];
                    roster.smallBlind = Stakes.smallBlindLevels[0];
                    roster.setEntry((short)0, playerName, 500, avatarId);
                }
                syncSeatsFromHand();
                game.hasSavedTourney = game.saveGame();
            } else
            {
                session.setBlinds(GameConstants.BLIND_LEVELS[stakeIndex][0], GameConstants.BLIND_LEVELS[stakeIndex][1]);
                int seatStack = GameConstants.ENTRY_FEES[stakeIndex];
                session.slots[mySeat].takeSeat(playerName, (byte)0, seatStack);
                if(gameType == 1)
                {
                    seatBot((byte)1, seatStack);
                    game.headsUpAvatar = null;
                    game.headsUpAvatar = game.loadSprite(43 + seatAvatars[1]);
                    game.headsUpAvatar.setFrames(1);
                    for(short l2 = 2; l2 < 6; l2++)
                    {
                        session.slots[l2].seated = false;
                    }
                } else
                {
                    for(short l3 = 1; l3 <= 5; l3++)
                    {
                        if(Deck.randomInt(5) != 0)
                        {
                            seatBot((byte)l3, seatStack);
                        } else
                        {
                            session.slots[l3].seated = false;
                        }
                    }
                }
            }
            game.saveGame();
            session.exportState(playerState);
            updateState(playerState);
        }
        actionMenu = new ItemList(this);
        actionMenu.setBounds(16, 30, 96, 90);
        actionMenu.style.fgColor = 0xffffffff;
        actionMenu.style.selectedFgColor = 0xffffffff;
        actionMenu.style.flags = 0x10000;
        actionMenu.addItem("Continue", 0);
        actionMenu.addItem("Main Menu", 1);
        menuItem = actionMenu.addItem("Sound OFF", 2);
        menuItem.add("Sound ON");
        menuItem.add("Sound IN-GAME");
        menuItem = actionMenu.addItem("Vibration OFF", 3);
        menuItem.add("Vibration ON");
        if(networked)
        {
            menuItem = actionMenu.addItem("Ignore Chat OFF", 4);
            menuItem.add("Ignore Chat ON");
        }
        pauseFlag = false;
        actionMenu.getItem(2).index = game.profile.sound;
        if(networked)
        {
            actionMenu.getItem(4).index = game.profile.ignoreChat;
        }
        if(!game.vibrationSupported)
        {
            game.profile.vibration = 0;
            actionMenu.getItem(3).enabled = false;
        }
        actionMenu.getItem(3).index = game.profile.vibration;
        messageBox = new MessageBox(this, false);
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

        enter();
    }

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
        PokerApp.setFrameTimer(true, 100);
        repaintPending = false;
        requestRepaint();
    }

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
            joined = false;
            if(connection != null)
            {
                connection = null;
            }
            connection = new DatagramClient(Display.getDisplay(GameView.midlet));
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

    public final void onLeft()
    {
        int chipCount = playerState.seats[mySeat].chips + playerState.seats[mySeat].winnings;
        if(networked)
        {
            game.profile.onlineChips += chipCount;
            connection.disconnect(true, false, true);
        } else if(gameType != 2)
        {
            game.profile.chips += chipCount;
        }
        PokerApp.setFrameTimer(false, 0);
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

    public final void updateTransition()
    {
        byte bannerFrame = 0;
        if(transitionState == 0)
        {
            bannerFrame = 3;
        } else if(transitionState == 3)
        {
            bannerFrame = 7;
        } else if(transitionState == 4)
        {
            bannerFrame = 0;
        } else if(transitionState == 1)
        {
            fadeStep--;
            bannerFrame = fadeStep;
            if(fadeStep == 3)
            {
                transitionState = 0;
                onEntered();
            }
        } else if(transitionState == 2)
        {
            fadeStep++;
            bannerFrame = fadeStep;
            if(fadeStep == 7)
            {
                transitionState = 3;
                onLeft();
            }
        } else if(transitionState == 5)
        {
            fadeStep--;
            bannerFrame = fadeStep;
            if(fadeStep == 0)
            {
                transitionState = 4;
                onEntered();
            }
        }
        bannerHeight = LayoutTables.curtainTopY[bannerFrame];
        bannerOffset = LayoutTables.curtainBottomY[bannerFrame];
    }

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
            while(true)
            {
                boolean duplicate = false;
                botName = randomName();
                for(byte other = 1; other < 6; other++)
                {
                    if(other != seat && session.slots[other].seated && botName.equals(session.slots[other].playerName))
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
        session.slots[seat].takeSeat(botName, (byte)2, allotment);
        names[seat] = PokerApp.fitText(botName, 38, font, 0x80000);
    }

    public final void onTimer(int time)
    {
        if(lastActionTime != -1L && System.currentTimeMillis() - lastActionTime >= 250L)
        {
            lastActionTime = -1L;
        }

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

        if(!networked && lastInputTime != 0L && System.currentTimeMillis() - lastInputTime >= 30000L)
        {
            requestRepaint();
            idlePaused = true;
        }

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
        if(serverNotice && noticeCountdown > 0)
        {
            noticeCountdown--;
            if(noticeCountdown <= 0)
            {
                serverNotice = false;
            }
        }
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
        if(!pauseFlag && !confirmingExit)
        {
            pausedFrameA = false;
            pausedFrameB = false;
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
                chatBlinkTicks--;
                if(chatBlinkTicks <= 0)
                {
                    chatInput.onTimer(0);
                    chatBlinkTicks = 8;
                }
            }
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

    public final void sendAction(int command, int type)
    {
        if(networked)
        {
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
                    game.packetOut.writeByte(-10);
                    game.packetOut.writeShort(game.tableId);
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
                    inTurn = false;
                    PlayerData me = playerState.seats[mySeat];
                    int currentBet = playerState.currentBet;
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
                        playerState.awaitingAction = false;
                        requestRepaint();
                    }
                    catch(Exception e) { }
                }
                break;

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
        if(command == 1)
        {
            inTurn = false;
            PlayerData me = playerState.seats[mySeat];
            int currentBet = playerState.currentBet;
            int myBet = me.bet;
            switch(type)
            {
            case 1:
                session.tryAction(-1);
                return;

            case 4:
                session.tryAction(0);
                return;

            case 8:
                session.tryAction(currentBet - myBet);
                return;

            case 16:
            case 32:
                session.tryAction(raiseAmount);
                break;

            case 64:
                session.tryAction(me.chips);
                return;

            default:
                break;
            }
        }
    }

    public final void updateState(TableState state)
    {
        playerState = state;
        for(int i = 0; i <= state.lastPot; i++)
        {
            int pot = playerState.pots[i];
            if(cachedPots[i] != pot)
            {
                cachedPots[i] = pot;
                playerState.potTexts[i] = PokerApp.formatMoney(pot);
            }
        }

        for(int i = 0; i < state.seatCount; i++)
        {
            names[i] = PokerApp.fitText(playerState.seats[i].name, 38, font, 0x80000);
            int chips = playerState.seats[i].chips;
            if(cachedStacks[i] != chips)
            {
                cachedStacks[i] = chips;
                playerState.seats[i].chipsText = PokerApp.formatMoney(chips);
            }
            int bet = playerState.seats[i].bet;
            if(cachedBets[i] != bet && bet != 0)
            {
                cachedBets[i] = bet;
                playerState.seats[i].betText = PokerApp.formatMoney(bet);
                if(i == bratSeat && bet > playerState.bigBlind)
                {
                    bratRaised = true;
                }
            }
            int won = playerState.seats[i].winnings;
            if(cachedWinnings[i] != won)
            {
                cachedWinnings[i] = won;
                playerState.seats[i].winningsText = PokerApp.formatMoney(won);
            }
            actionLockSlots[i] = false;
            switch(playerState.seats[i].lastAction)
            {
            case 1:
                handNames[i] = "FOLD";
                handTexts[i] = "";
                break;

            case 3:
                handNames[i] = "CHECK";
                handTexts[i] = "";
                break;

            case 4:
                handNames[i] = "CALL";
                handTexts[i] = playerState.seats[i].betText;
                break;

            case 5:
                handNames[i] = "BET";
                handTexts[i] = playerState.seats[i].betText;
                break;

            case 6:
                handNames[i] = "RAISE";
                handTexts[i] = playerState.seats[i].betText;
                break;

            case 7:
                handNames[i] = "ALL-IN";
                handTexts[i] = playerState.seats[i].betText;
                break;

            case 8:
                handNames[i] = "POSTS";
                handTexts[i] = playerState.seats[i].betText;
                break;

            default:
                continue;
            }
            actionLockSlots[i] = true;
            actionTimers[i] = 3000;
        }
    }

    public final void handleKey(int key)
    {
        if(transitioning)
        {
            return;
        }
        if(!networked)
        {
            lastInputTime = System.currentTimeMillis();
            idlePaused = false;
        }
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
        if(!tourneyOver && !playerWon)
        {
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
                case 8388608:
                case 67108864:
                    switch(actionMenu.selectedIndex)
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

                case 134217728:
                case 268435456:
                    {
                        actionMenu.handleKey(key);
                        int value = actionMenu.getSelectedItem().index;
                        int itemId;
                        if((itemId = actionMenu.getSelectedId()) == 2)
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
                    actionMenu.handleKey(key);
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
                case 2048:
                    if(chatInput.text.length() != 0 && !chatFocus)
                    {
                        chatInput.handleKey(key);
                        chatFocus = false;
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

                case 33554432:
                    if(chatInput.text.length() == 0)
                    {
                        chatVisible = false;
                        return;
                    }
                    chatInput.handleKey(key);
                    return;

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
                    chatFocus = false;
                    break;
                }
                return;
            }
            if(raiseEntryActive)
            {
                CommandManager.getInstance();
                switch(key)
                {
                case 4096:
                    raiseField.setText(String.valueOf(playerState.maxRaise));
                    validateRaise();
                    return;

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

                case 8388608:
                case 67108864:
                    raiseAmount = 0;
                    if(raiseField.text.length() != 0)
                        raiseAmount = Integer.parseInt(raiseField.text);
                    if(raiseAmount >= playerState.minRaise && raiseAmount <= playerState.maxRaise)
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

                case 134217728:
                case 1073741824:
                    if(canIncrease)
                    {
                        raiseAmount = 0;
                        if(raiseField.text.length() != 0)
                            raiseAmount = Integer.parseInt(raiseField.text);
                        raiseAmount += playerState.raiseStep;
                        if(raiseAmount > playerState.maxRaise)
                        {
                            raiseAmount = playerState.maxRaise;
                        }
                        raiseField.setText(Integer.toString(raiseAmount));
                    }
                    validateRaise();
                    break;

                case 268435456:
                case 536870912:
                    if(canDecrease)
                    {
                        raiseAmount = Integer.parseInt(raiseField.text);
                        raiseAmount -= playerState.raiseStep;
                        if(raiseAmount < playerState.minRaise)
                        {
                            raiseAmount = playerState.minRaise;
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
            case 4096:
                if(networked)
                {
                    chatVisible = true;
                    chatFocus = true;
                }
                break;

            case 131072:
            case 67108864:
                if(playerState.handOver && !networked)
                {
                    session.handOver = false;
                }
                break;

            case 262144:
                if(gameType == 2)
                {
                    showTourneyInfo = true;
                    PokerApp.setSoftkeys(-1, 3);
                }
                break;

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
            if(option != -1 && (playerState.phase == 3 || playerState.phase == 5 || playerState.phase == 7 || playerState.phase == 9))
            {
                // Options are stored as 1-based bit positions of the action flags
                byte actionFlag;
                switch(actionFlag = (byte)(1 << playerState.seats[mySeat].options[option] - 1))
                {
                case 1:
                case 4:
                case 8:
                case 64:
                    sendAction(1, actionFlag);
                    inTurn = false;
                    return;

                case 16:
                case 32:
                    raiseEntryActive = true;
                    raiseField.setText(Integer.toString(playerState.minRaise));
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

    public final boolean updateOffline()
    {
        if(!tourneyOver && !playerWon)
        {
            if(!playerState.seats[0].seated && playerState.phase != 0)
            {
                tourneyOver = true;
            }
            if(gameType == 0)
            {
                if(tourneyOver)
                {
                    messageBox.show("You are busted!");
                    messageShown = true;
                    messageDirty = true;
                    PokerApp.setSoftkeys(4, -1);
                    return true;
                }
                boolean change = false;
                for(byte i = 1; i < 6; i++)
                {
                    PlayerData otherPlayerData;
                    if((otherPlayerData = playerState.seats[i]).seated)
                    {
                        if(bratSeat == -1 && !otherPlayerData.inPlay && otherPlayerData.bet == 0 && Deck.randomInt(20000) == 0)
                        {
                            session.slots[i].seated = false;
                            session.slots[i].chips = 0;
                            change = true;
                        }
                    } else if(Deck.randomInt(200) == 0)
                    {
                        seatBot(i, GameConstants.ENTRY_FEES[stakeIndex]);
                        change = true;
                    }
                }

                if(change)
                {
                    session.exportState(playerState);
                }
            } else if(gameType == 1)
            {
                if(tourneyOver)
                {
                    messageBox.show("You are busted!");
                    messageShown = true;
                    messageDirty = true;
                    PokerApp.setSoftkeys(4, -1);
                    return true;
                }
                if(!playerState.seats[1].seated && playerState.phase != 0)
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
                if(tourneyOver)
                {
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
                    RecordStoreUtil.deleteStore("PHTH2Tourney");
                    game.hasSavedTourney = false;
                    return true;
                }
                if(blindsNotice)
                {
                    return true;
                }
            }
            byte oldPhase = playerState.phase;
            if(animating)
            {
                stepAnimation();
            } else if(session.advance())
            {
                session.exportState(playerState);
                updateState(playerState);
                if(playerState.awaitingAction)
                {
                    turnTimeLeft = timeoutMs;
                    inTurn = true;
                    byte actor;
                    if((actor = playerState.actor) == mySeat)
                    {
                        game.playSound(0, 1);
                        game.vibrate();
                    }
                    if(playerState.seats[actor].playerType == 2)
                    {
                        botDelay = 5;
                        botDelay += Deck.randomInt(5);
                        botThinking = true;
                    }
                }
                switch(oldPhase)
                {
                case 0:
                    if(gameType == 2)
                    {
                        game.hasSavedTourney = game.saveGame();
                    } else
                    {
                        game.profile.chipsInPlay = session.slots[0].chips;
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

                    if(gameType == 2 && playerState.blindsRaised)
                    {
                        blindsNotice = true;
                        String s1 = "Blinds are now " + playerState.smallBlind;
                        s1 += "/";
                        s1 += playerState.bigBlind;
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
                    clearSeats();
                    if(gameType == 2)
                    {
                        for(byte seat = 0; seat < 6; seat++)
                        {
                            if(roster.getFocusedIndex(seat) != -1)
                            {
                                roster.setValueAt(seat, playerState.seats[seat].chips);
                            }
                        }
                        roster.bigBlind = playerState.bigBlind;
                        roster.smallBlind = playerState.smallBlind;
                        roster.playHand();
                        syncSeatsFromHand();
                        game.hasSavedTourney = game.saveGame();
                    } else
                    {
                        game.profile.chipsInPlay = session.slots[0].chips;
                    }
                    game.saveProfile();
                    break;

                default:
                    break;
                }
            } else
            {
                byte actor;
                if((actor = playerState.actor) == -1)
                {
                    inTurn = false;
                    botThinking = false;
                } else if(playerState.seats[actor].playerType != 2)
                {
                    botThinking = false;
                } else if(botThinking && botDelay-- <= 0)
                {
                    inTurn = false;
                    botThinking = false;
                    boolean acted = false;
                    for(byte attempt = 0; attempt < 3; attempt++)
                    {
                        int amount = session.slots[actor].chooseAction();
                        if(session.tryAction(amount))
                        {
                            acted = true;
                            break;
                        }
                    }

                    if(!acted)
                    {
                        session.tryAction(-1);
                    }
                    return true;
                }
            }
            return true;
        }
        return true;
    }

    public final boolean updateOnline()
    {
        requestPhotos();
        if(!packetApplied)
        {
            packetApplied = true;
            updateState(playerState);
        }
        if(animating)
        {
            stepAnimation();
        } else if(playerState.awaitingAction)
        {
            byte curIndex = playerState.actor;
            if(lastActor != -1 && lastActor != curIndex)
            {
                inTurn = false;
            }
            lastActor = curIndex;
            if(!inTurn && !turnExpired)
            {
                turnTimeLeft = timeoutMs;
                inTurn = true;
                if(curIndex == mySeat)
                {
                    game.playSound(0, 1);
                    game.vibrate();
                }
                lastTurnTick = System.currentTimeMillis();
                timerTicks = 0;
            } else if(inTurn && turnTimeLeft-- <= 0 && curIndex == mySeat)
            {
                turnExpired = true;
                inTurn = false;
                raiseEntryActive = false;
                lastTurnTick = 0L;
                timerTicks = 0;
            }
            if(inTurn && lastTurnTick != 0L)
            {
                // Catch the countdown up with real time when ticks arrive late
                timerTicks = (int)(timerTicks + (System.currentTimeMillis() - lastTurnTick - 100L));
                lastTurnTick = System.currentTimeMillis();
                if(timerTicks > 150)
                {
                    turnTimeLeft -= timerTicks / 100;
                    timerTicks -= timerTicks / 100 * 100;
                }
            }
        }
        return true;
    }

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

    public final void paintFrame(Graphics graphics)
    {
        super.graphics = graphics;
        if(gameType == 1)
        {
            drawFullTable();
        } else
        {
            drawLobbyTable();
        }
        if(pauseFlag)
        {
            PokerApp.dimScreen(super.graphics);
            actionMenu.paint(super.graphics);
            drawMessageFooter();
        }
        if(netDrop || confirmingExit || tourneyOver || blindsNotice || playerWon || serverNotice || idleWarning)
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
            if(transitioning)
            {
                if(bannerHeight > 0)
                {
                    fillRect(0, 0, 128, bannerHeight, 0xff061410);
                }
                drawFrame(game.curtainTop, 0, 0, bannerHeight);
                int h1 = bannerOffset + game.curtainBottom.frameHeight;
                int h3;
                if((h3 = 149 - h1) > 0)
                {
                    fillRect(0, h1, 128, h3, 0xff061410);
                }
                drawFrame(game.curtainBottom, 0, 0, bannerOffset);
            }
        }
        finishPaint();
    }

    public void drawFullTable()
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
        if(playerState.handOver)
        {
            drawResultPanel();
        } else
        {
            drawPot(60, 83, (byte)0);
        }
        drawAnimation();
        for(short pos1 = 0; pos1 < 6; pos1++)
        {
            byte x1 = seatPosition((byte)pos1);
            bubbles[x1].paint(super.graphics);
        }
        drawIndicator();
    }

    public void drawLobbyTable()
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
        if(!playerState.betsCollected)
        {
            drawSeatBets();
        }
        if(!playerState.handOver)
        {
            byte count = 0;
            for(byte y = 0; y < 5 && playerState.pots[y] > 0; y++)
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
        if(playerState.handOver)
        {
            drawResultPanel();
        }
        drawAnimation();
        for(byte x = 0; x < 6; x++)
        {
            byte x1 = seatPosition(x);
            bubbles[x1].paint(super.graphics);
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

    public final void drawMessageFooter()
    {
        fillRect(0, 130, 128, 19, 0xff490d07);
        fillRect(0, 130, 128, 1, 0xffffc221);
        CommandManager.getInstance().paint(super.graphics);
        if(isMyTurn())
        {
            fillRect(0, 124, 128, 1, 0xffffc221);
            fillRect(0, 125, 128, 5, 0xff000000);
            fillRect(0, 125, 128 * turnTimeLeft / timeoutMs, 5, 0xffc70000);
        }
        paintPhase = 0;
    }

    public void drawSeat(byte seat)
    {
        if(seat == mySeat)
        {
            return;
        }
        byte pos = seatPosition(seat);
        PlayerData playerData = playerState.seats[seat];
        int i = 18 * pos;
        fillRect(109, 21 + i, 18, 18, 0xff0b311b);
        int color = 0xff072012;
        boolean isActive;
        if(isActive = isActive(seat))
        {
            color = 0xffffc221;
        }
        drawRect(109, 21 + i, 18, 18, color);
        if(!playerData.seated)
        {
            return;
        }
        drawAvatar(seat, false);
        int avatarY = 21 + i;
        drawRect(109, avatarY, PokerApp.avatarWidth, PokerApp.avatarHeight, 0xff000000);
        if(isActive)
        {
            int barX = 109 + PokerApp.avatarWidth - 4;
            fillRect(barX, avatarY, 4, PokerApp.avatarHeight, 0xff000000);
            barX++;
            int timeH = PokerApp.avatarHeight * turnTimeLeft / timeoutMs;
            fillRect(barX, avatarY + (PokerApp.avatarHeight - timeH), 2, timeH, 0xffc70000);
        }
        Rect rect;
        (rect = new Rect()).width = 38;
        rect.height = 10;
        String playerDataName = names[seat];
        rect.x = 36;
        rect.y = 21 + i;
        drawText(playerDataName, rect, font, 0x80000, 0xffffffff);
        String playerDataBalance = playerData.chipsText;
        rect.x = 71;
        rect.y = 21 + i;
        drawText(playerDataBalance, rect, font, 0x80000, 0xffffffff);

        if(playerState.handOver && playerData.winner)
        {
            String winText = playerState.seats[seat].winningsText;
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
            String handName = handNames[seat];
            rect.x = 36;
            rect.y = 29 + i;
            drawText(handName, rect, font, 0x80000, 0xffffc221);

            String handDetails = handTexts[seat];
            rect.x = 71;
            rect.y = 29 + i;
            drawText(handDetails, rect, font, 0x80000, 0xffffc221);
        }
        if(playerData.inPlay)
        {
            if(playerState.faceUp)
            {
                drawHoleCards(seat);
                return;
            }
            byte firstCard = playerData.holeCards[0];
            byte secondCard = playerData.holeCards[1];
            if(firstCard != -1 && holeVisible[seat][0])
            {
                drawFrame(game.cardBack, 0, 35, 30 + i);
                if(secondCard != -1 && holeVisible[seat][1])
                {
                    drawFrame(game.cardBack, 0, 36, 31 + i);
                }
            }
        }
    }

    public void drawSeatBets()
    {
        for(byte seat = 0; seat < 6; seat++)
        {
            if(seat != mySeat)
            {
                byte x = seatPosition(seat);
                PlayerData playerData;
                if((playerData = playerState.seats[seat]).seated)
                {
                    drawChipRow(81, 26 + 18 * x, playerData.bet);
                }
            }
        }
    }

    public void drawOpponent(byte actorIdx)
    {
        PlayerData actor;
        if(!(actor = playerState.seats[actorIdx]).seated)
        {
            return;
        }
        drawAvatar(actorIdx, true);
        if(isActive(actorIdx))
        {
            fillRect(0, 0, 128 * turnTimeLeft / timeoutMs, 10, 0xffc70000);
        }
        Rect statusRect;
        (statusRect = new Rect()).x = 0;
        statusRect.y = 0;
        statusRect.width = 126;
        statusRect.height = 10;
        drawText(names[actorIdx] + " " + actor.chipsText, statusRect, smallFont, 0x10a0000, 0xffffffff);
        if(!playerState.handOver && actionLockSlots[actorIdx])
        {
            actionLockSlots[actorIdx] = false;
            String s_1;
            if(!(s_1 = handNames[actorIdx]).equals(""))
            {
                if(handTexts[actorIdx] != "")
                {
                    s_1 = s_1 + " " + handTexts[actorIdx];
                }
                say((byte)2, s_1);
                bubbles[2].onscreenCountdown = 10;
            }
        }

        if(actor.inPlay)
        {
            if(playerState.faceUp)
            {
                drawHoleCards(actorIdx);
            } else
            {
                byte firstCard = actor.holeCards[0];
                byte secondCard = actor.holeCards[1];
                if(firstCard != -1 && holeVisible[actorIdx][0])
                {
                    drawFrame(game.cardBack, 0, 95, 73);
                    if(secondCard != -1 && holeVisible[actorIdx][1])
                    {
                        drawFrame(game.cardBack, 0, 100, 74);
                    }
                }
            }
        }
        if(!playerState.betsCollected && actor.bet > 0)
        {
            drawChipRow(109, 92, actor.bet);
            drawDigits(actor.betText, 85, 92, 0x80000);
        }
    }

    public void drawOwnPanel()
    {
        int barY = 149 - (PokerApp.bottomBarHeight - 1 + 0);
        drawFrame(game.bottomBar, 0, 0, barY);
        int lineY = barY + PokerApp.bottomBarHeight;
        fillRect(0, lineY, 128, 0, 0xff2c542f);
        drawLine(PokerApp.bottomLineStart, lineY, 128, lineY, 0xff568158);
        lineY += 0;
        fillRect(0, lineY, 128, -1, 0xff021a0c);
        PlayerData actor;
        if(!(actor = playerState.seats[mySeat]).seated)
        {
            return;
        }
        drawString(names[mySeat], 30, 133, font, 0, 0xffffffff);
        drawString(actor.chipsText, 128, 133, font, 0x80000, 0xffffffff);
        drawAvatar(mySeat, false);
        int ownPanelColor = 0xff000000;
        if(isMyTurn())
        {
            ownPanelColor = 0xffffc221;
        }
        drawRect(1, 96, PokerApp.avatarWidth, PokerApp.avatarHeight, ownPanelColor);
        if(actor.inPlay)
        {
            drawHoleCards(mySeat);
        }
        int rx = 3;
        int ry = 93;
        if(gameType == 1)
        {
            rx = 25;
            ry = 83;
        }
        if(actor.bet > 0 && !playerState.betsCollected)
        {
            // The chips that do not fit in the first stack go to a second one
            drawChipStack(rx + 12, ry, drawChipStack(rx, ry, actor.bet, 4), 4);
            if(gameType == 1)
            {
                drawDigits(actor.betText, 1, 83, 0x40000);
            }
        }
        if(isMyTurn())
        {
            fillRect(0, 142, 128 * turnTimeLeft / timeoutMs, 7, 0xffc70000);
        }
        if(playerState.handOver)
        {
            String s = "";
            boolean flag = false;
            if(actor.winner)
            {
                s = "YOU WIN " + actor.winningsText;
                s += ".";
                s += " ";
                flag = true;
            }
            if(!networked)
            {
                s += "5.Continue";
                flag = true;
            }
            if(flag)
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

    public final void drawDealerButton()
    {
        byte seatIdx;
        if((seatIdx = playerState.button) == mySeat)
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

    public void drawBoard(int cardX, int cardY)
    {
        for(byte card = 0; card < 5; card++)
        {
            if(boardVisible[card])
            {
                drawCard(cardX + 14 * card, cardY, playerState.board[card]);
                if(playerState.handOver)
                {
                    for(byte winCard = 0; winCard < 5; winCard++)
                    {
                        boolean winning = false;
                        for(byte seat = 0; seat < 6; seat++)
                        {
                            if(playerState.seats[seat].inPlay && playerState.seats[seat].winner && playerState.boardCardUsed[seat][winCard])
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

        byte phase;
        if((phase = playerState.phase) >= 11)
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
        byte firstCard = (player = playerState.seats[seat]).holeCards[0];
        byte secondCard = player.holeCards[1];
        if(firstCard != -1 && holeVisible[seat][0])
        {
            drawCard(firstX, y, firstCard);
            if(playerState.handOver && player.winner && playerState.holeCardUsed[seat][0])
            {
                highlightCard(firstX, y);
            }
            if(secondCard != -1 && holeVisible[seat][1])
            {
                drawCard(secondX, y, secondCard);
                if(playerState.handOver && player.winner && playerState.holeCardUsed[seat][1])
                {
                    highlightCard(secondX, y);
                }
            }
        }
    }

    public final void drawCard(int x, int y, byte card)
    {
        if(card < 0)
        {
            return;
        }
        drawCardFace(x, y, Deck.rank(card), Deck.suit(card));
    }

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

    public final void highlightCard(int x, int y)
    {
        if(!playerState.faceUp)
        {
            return;
        }
        drawRect(x, y, 13, 17, 0xffffc221);
    }

    public final int drawChipRow(int x, int y, int chipValue)
    {
        return drawChipStack(x, y, chipValue, 8);
    }

    // Draws up to maxChips chips, largest denominations first, and returns the amount left over
    public final int drawChipStack(int x, int y, int chipValue, int maxChips)
    {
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

    public void drawResultPanel()
    {
        boolean flag = false;
        for(byte i = 0; i < playerState.potWinnerCounts[0]; i++)
        {
            if(playerState.potWinners[0][i] == mySeat)
            {
                flag = true;
                break;
            }
        }

        int i = 75;
        if(gameType == 1)
        {
            i = 65;
        }
        if(flag)
        {
            int heightMine = PokerApp.winBannerHeight + 4;
            int rest = i - heightMine;
            fillRect(0, 24, 128, heightMine, 0xff2e0602);
            fillRect(0, 24 + heightMine, 128, rest, 0xff490d07);
            int qx = 54;
            if(gameType == 1)
            {
                qx = 64;
            }
            int bannerX = qx - (PokerApp.winBannerWidth >> 1);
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

    public void drawResultText(byte row)
    {
        if(resultLineCount < 1)
        {
            return;
        }
        boolean flag2 = false;
        for(byte i = 0; i < playerState.potWinnerCounts[0]; i++)
        {
            if(playerState.potWinners[0][i] == mySeat)
            {
                flag2 = true;
                break;
            }
        }

        int i = 75;
        if(gameType == 1)
        {
            i = 65;
        }
        int y;
        if(flag2)
        {
            int heightMine = PokerApp.winBannerHeight + 4;
            y = 24 + heightMine + (i - heightMine >> 1);
        } else
        {
            y = 24 + (i >> 1);
        }
        int x = -resultWidth;
        int px = 54;
        if(gameType == 1)
        {
            px = 64;
        }
        int align = 0x1010000;
        // Slides the text in from the left as row grows
        int span = px + (resultWidth >> 1);
        int left = x + span * (row + 1) / 5;
        int middle = y - (smallFont.ascent * resultLineCount >> 1);
        Rect rect;
        (rect = new Rect()).x = left;
        rect.width = resultWidth;
        rect.height = smallFont.ascent;
        for(byte k = 0; k < resultLineCount; k++)
        {
            rect.y = middle + smallFont.ascent * k;
            drawText(potLabels[k], rect, smallFont, align, LayoutTables.flashColors[paintPhase]);
        }
    }

    public final void drawPot(int x, int y, byte depth)
    {
        if(depth > 1)
        {
            return;
        }
        int splitPots[] = new int[10];
        int facX;
        if((facX = playerState.pots[depth]) > 0)
        {
            byte pot = 0;
            for(byte i = 9; i >= 0 && pot < 10; i--)
            {
                boolean capped = false;
                byte potAmount;
                if((potAmount = (byte)(facX / GameConstants.CHIP_VALUES[i])) > 0)
                {
                    if(potAmount > 5)
                    {
                        potAmount = 5;
                        capped = true;
                    }
                    splitPots[pot] = potAmount * GameConstants.CHIP_VALUES[i];
                    byte stored = pot;
                    pot++;
                    facX -= splitPots[stored];
                    if(capped)
                    {
                        i++;
                    }
                }
            }

            byte potRows[] = new byte[4];
            for(byte j = 0; j < 4; j++)
            {
                potRows[j] = 0;
            }

            // Stack counts per row: a pyramid with the widest row at the bottom
            byte placed = 0;
            for(byte row = 0; row < 4 && placed < pot; row++)
            {
                byte j = 0;
                for(; j <= row && placed < pot; placed++, j++)
                {
                    potRows[j]++;
                }
            }
            int left = x - potRows[0] * (PokerApp.chipWidth >> 1);
            for(byte row = 3; row >= 0; row--)
            {
                int rowY = y - (PokerApp.chipHeight - 1) * row;
                for(byte j = 0; j < potRows[row]; j++)
                {
                    int rowX = left + (PokerApp.chipWidth >> 1) * row;
                    drawChipRow(rowX + PokerApp.chipWidth * j, rowY, splitPots[--placed]);
                }
            }
        }
        drawPotLabel(x, y - 15, depth);
    }

    public void drawPotLabel(int baseX, int baseY, byte depth)
    {
        if(depth > 1)
        {
            return;
        }
        if(playerState.pots[depth] == 0)
        {
            return;
        }
        if(depth == 0)
        {
            drawFrame(game.potLabelSprite, 0, baseX - ((PokerApp.potLabelWidth >> 1) - 1), baseY - PokerApp.potLabelHeight);
        } else
        {
            drawFrame(game.potLabelSprite, 1, baseX - PokerApp.potLabelWidth, baseY - PokerApp.potLabelHeight);
            drawFrame(game.potLabelSprite, 0, baseX, baseY - PokerApp.potLabelHeight);
        }
        drawDigits(playerState.potTexts[depth], baseX, baseY, 65536);
    }

    public final void drawDigits(String s, int x, int y, int align)
    {
        int length = s.length();
        int i = x;
        int width = length * (PokerApp.digitWidth - 1);
        if((align & 0x10000) != 0)
        {
            i -= width >> 1;
        } else if((align & 0x80000) != 0)
        {
            i -= width;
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
            drawFrame(game.digitFont, frame, i, y);
            i += PokerApp.digitWidth - 1;
        }
    }

    public final void drawSidePots()
    {
        byte potCount;
        String[] labels = new String[potCount = playerState.lastPot];
        int lineWidth = font.measureString("Side Pots:");
        for(byte potIdx = 1; potIdx <= potCount; potIdx++)
        {
            if(playerState.pots[potIdx] <= 0)
            {
                potCount = (byte)(potIdx - 1);
                break;
            }
            labels[potIdx - 1] = "";
            labels[potIdx - 1] = labels[potIdx - 1] + potIdx;
            labels[potIdx - 1] = labels[potIdx - 1] + ".";
            labels[potIdx - 1] = labels[potIdx - 1] + playerState.potTexts[potIdx];

            int l;
            if((l = font.measureString(labels[potIdx - 1])) > lineWidth)
            {
                lineWidth = l;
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

    public void buildResultText()
    {
        for(byte potIdx = 0; potIdx < 5; potIdx++)
        {
            potLabels[potIdx] = "";
        }
        byte potRow = 0;
        byte potCount = playerState.potWinnerCounts[0];
        byte playerIdx = playerState.potWinners[0][0];
        updateState(playerState);
        PlayerData playerData = playerState.seats[playerIdx];
        if(potCount == 1)
        {
            for(byte i = 0; i < 6; i++)
            {
                if(playerState.seats[i].winnings > 0)
                {
                    playerIdx = i;
                    playerState.potWinners[0][0] = i;
                    playerData = playerState.seats[playerIdx];
                    break;
                }
            }

            if(playerIdx != mySeat)
            {
                String winnerName = playerData.name.toUpperCase();
                if(smallFont.getStringWidth(winnerName, 0x1000000) > 103)
                {
                    winnerName = PokerApp.fitText(winnerName, 103, smallFont, 0x1000000);
                }
                potLabels[0] = potLabels[0] + winnerName;
                potRow = 2;
                potLabels[1] = potLabels[1] + "WINS " + playerData.winningsText + "!";
            }
        } else
        {
            potRow = 1;
            potLabels[0] = potLabels[0] + "SPLIT POT!";
        }
        if(playerState.faceUp)
        {
            byte[] handCards = playerData.bestRanks;
            switch(playerData.handType)
            {
            case 1:
                potLabels[potRow] = potLabels[potRow] + "PAIR OF";
                potRow++;
                potLabels[potRow] = potLabels[potRow] + GameText.rankNames[handCards[0]][1];
                break;

            case 2:
                potLabels[potRow] = potLabels[potRow] + "TWO PAIR:";
                potRow++;
                potLabels[potRow] = potLabels[potRow] + GameText.rankNames[handCards[0]][1];
                potLabels[potRow] = potLabels[potRow] + " AND";
                potRow++;
                potLabels[potRow] = potLabels[potRow] + GameText.rankNames[handCards[2]][1];
                break;

            case 3:
                potLabels[potRow] = potLabels[potRow] + "THREE OF";
                potRow++;
                potLabels[potRow] = potLabels[potRow] + "A KIND:";
                potRow++;
                potLabels[potRow] = potLabels[potRow] + GameText.rankNames[handCards[0]][1];
                break;

            case 4:
                // An ace-high card with a five second is the five-high wheel
                if(handCards[0] == 12 && handCards[1] == 3)
                {
                    potLabels[potRow] = potLabels[potRow] + GameText.rankNames[3][0];
                } else
                {
                    potLabels[potRow] = potLabels[potRow] + GameText.rankNames[handCards[0]][0];
                }
                potLabels[potRow] = potLabels[potRow] + "-HIGH";
                potRow++;
                potLabels[potRow] = potLabels[potRow] + "STRAIGHT";
                break;

            case 5:
                potLabels[potRow] = potLabels[potRow] + GameText.rankNames[handCards[0]][0];
                potLabels[potRow] = potLabels[potRow] + "-HIGH";
                potRow++;
                potLabels[potRow] = potLabels[potRow] + "FLUSH";
                break;

            case 6:
                potLabels[potRow] = potLabels[potRow] + "FULL HOUSE:";
                potRow++;
                potLabels[potRow] = potLabels[potRow] + GameText.rankNames[handCards[0]][1];
                potLabels[potRow] = potLabels[potRow] + " OVER";
                potRow++;
                potLabels[potRow] = potLabels[potRow] + GameText.rankNames[handCards[3]][1];
                break;

            case 7:
                potLabels[potRow] = potLabels[potRow] + "FOUR OF";
                potRow++;
                potLabels[potRow] = potLabels[potRow] + "A KIND:";
                potRow++;
                potLabels[potRow] = potLabels[potRow] + GameText.rankNames[handCards[0]][1];
                break;

            case 8:
                if(handCards[0] == 12 && handCards[1] == 3)
                {
                    potLabels[potRow] = potLabels[potRow] + GameText.rankNames[3][0];
                } else
                {
                    potLabels[potRow] = potLabels[potRow] + GameText.rankNames[handCards[0]][0];
                }
                potLabels[potRow] = potLabels[potRow] + "-HIGH";
                potRow++;
                potLabels[potRow] = potLabels[potRow] + "STRAIGHT";
                potRow++;
                potLabels[potRow] = potLabels[potRow] + "FLUSH";
                break;

            case 9:
                potLabels[potRow] = potLabels[potRow] + "ROYAL";
                potRow++;
                potLabels[potRow] = potLabels[potRow] + "FLUSH";
                break;

            default:
                potLabels[potRow] = potLabels[potRow] + "HIGH CARD";
                break;
            }
            potLabels[potRow] = potLabels[potRow] + ".";
        } else
        {
            if(gameType == 1)
            {
                if(playerIdx == 0)
                {
                    potLabels[potRow] = playerState.seats[1].name.toUpperCase();
                } else
                {
                    potLabels[potRow] = playerState.seats[0].name.toUpperCase();
                }
                potRow++;
            } else
            {
                potLabels[potRow] = "ALL OTHER";
                potRow++;
                potLabels[potRow] = "PLAYERS";
                potRow++;
            }
            potLabels[potRow] = "FOLDED.";
        }
        resultLineCount = (byte)(potRow + 1);
        resultWidth = 0;
        for(byte potIdx = 0; potIdx < 5; potIdx++)
        {
            int potWidth;
            if((potWidth = smallFont.getStringWidth(potLabels[potIdx], 0x1000000)) > resultWidth)
            {
                resultWidth = potWidth;
            }
        }
    }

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

    public final void drawOptions()
    {
        if(playerState.actor != mySeat)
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
        PlayerData opl = playerState.seats[mySeat];
        boolean noCh = true;
        for(byte i = 0; i < 3; i++)
        {
            if(opl.options[i] != lastOptions[i])
            {
                noCh = false;
                break;
            }
        }

        if(!noCh)
        {
            handLabel = "";
            for(byte slot = 0; slot < 3; slot++)
            {
                byte option;
                if((option = opl.options[slot]) != 0)
                {
                    handLabel += slot + 1;
                    handLabel += ".";
                    switch(option)
                    {
                    case 1:
                        handLabel += "FOLD";
                        break;

                    case 2:
                        handLabel += "CHECK/FOLD";
                        break;

                    case 3:
                        handLabel += "CHECK";
                        break;

                    case 4:
                        // Alternates between "CALL" and the amount to call
                        if(paintPhase == 1)
                        {
                            callCounter++;
                        }
                        if(callCounter < 4)
                        {
                            handLabel += "CALL";
                            break;
                        }
                        handLabel += PokerApp.formatMoney(playerState.currentBet - opl.bet);
                        if(callCounter > 6)
                        {
                            callCounter = 0;
                        }
                        break;

                    case 5:
                        handLabel += "BET";
                        break;

                    case 6:
                        handLabel += "RAISE";
                        break;

                    case 7:
                        handLabel += "ALL-IN";
                        break;

                    default:
                        break;
                    }
                    handLabel += " ";
                }
            }

            if(gameType == 2)
            {
                handLabel += "4.INFO";
            }
        }
        Rect hrect;
        (hrect = new Rect()).x = 1;
        hrect.y = 140;
        hrect.y++;
        hrect.width = 126;
        hrect.height = 10;
        drawText(handLabel, hrect, font, 0x10000, 0xffffffff);
    }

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
            if(playerState.handOver)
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
            drawCard(cardX + 13, cardY + 3, playerState.board[2]);
        }
        drawFrame(game.cardFlip, 0, cardX, cardY);
    }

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
            drawCard(cardX + 13, cardY + 3, playerState.board[card]);
        }
        drawFrame(game.cardFlip, 0, cardX, cardY);
    }

    public final void drawDealAnimation()
    {
        byte dealCount = playerState.inHandCount;
        for(byte k = 0; k < dealCount; k++)
        {
            byte whichPlayer = playerState.dealOrder[k];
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
        boolean ll = false;
        if(place + 1 == roster.unplacedCount)
        {
            ll = true;
        }
        boolean flm = false;
        if(place < 5)
        {
            flm = true;
        }

        rect1.y = 50;
        byte r = 4;
        if(ll || flm)
        {
            r = 5;
        }
        if(roster.unplacedCount < r)
        {
            r = (byte)roster.unplacedCount;
        }
        for(byte i = 0; i < r; i++)
        {
            int myPlaceColor = 0xffffffff;
            if(flm && place == i)
            {
                myPlaceColor = 0xff00ffff;
            }
            drawStandingRow(rect1, i, myPlaceColor);
            rect1.y += 10;
        }

        if(!flm)
        {
            drawStandingRow(rect1, place, 0xff00ffff);
            rect1.y += 10;
        }
        if(!ll && roster.unplacedCount > 5)
        {
            drawStandingRow(rect1, roster.unplacedCount - 1, 0xffffffff);
        }
    }

    public final void drawStandingRow(Rect rect, int place, int standingColor)
    {
        String s = "" + roster.getRankByOrder(place);
        s += "  ";
        drawText(s + roster.getNameByOrder(place), rect, game.fonts[0], 0x40000, standingColor);
        drawText("" + roster.getValueByOrder(place), rect, game.fonts[0], 0x80000, standingColor);
    }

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
                boardVisible[3 + (animType - 2)] = true;
            }
            break;

        case 5:
            {
                byte dealCount = playerState.inHandCount;
                for(byte p = 0; p < dealCount; p++)
                {
                    byte showdownSeat = playerState.dealOrder[p];
                    byte distance;
                    if((distance = (byte)(animFrame - p)) >= 10)
                    {
                        holeVisible[showdownSeat][1] = true;
                    }
                    if(distance >= 5)
                    {
                        holeVisible[showdownSeat][0] = true;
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

    public final boolean isActive(byte seat)
    {
        if(playerState == null)
        {
            return false;
        }
        if(playerState.actor != seat)
        {
            return false;
        }
        if(!playerState.awaitingAction)
        {
            return false;
        }
        if(animating)
        {
            return false;
        }
        if(playerState.phase != 3 && playerState.phase != 5 && playerState.phase != 7 && playerState.phase != 9)
        {
            return false;
        }
        holeVisible[seat][0] = true;
        holeVisible[seat][1] = true;
        return true;
    }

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
    public final byte seatPosition(byte pos)
    {
        if(gameType == 1)
        {
            if(pos == 2)
            {
                return 1;
            }
            if(mySeat == pos)
            {
                return 5;
            }
            return 0;
        }
        return (byte)((5 - mySeat + pos) % 6);
    }

    public final void validateRaise()
    {
        raiseAmount = 0;
        if(raiseField.text.length() != 0)
            raiseAmount = Integer.parseInt(raiseField.text);
        canDecrease = true;
        canIncrease = true;
        if(raiseAmount <= playerState.minRaise)
        {
            canDecrease = false;
        }
        if(raiseAmount >= playerState.maxRaise)
        {
            canIncrease = false;
        }
        raiseField.style.fgColor = 0xff000000;
        raiseField.style.selectedFgColor = 0xff000000;
        if(raiseAmount < playerState.minRaise || raiseAmount > playerState.maxRaise)
        {
            raiseField.style.fgColor = 0xffc70000;
            raiseField.style.selectedFgColor = 0xffc70000;
        }
    }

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
        int t = raiseFieldX;
        t -= 9;
        t -= 4;
        int y = raiseFieldY + 4;
        if(canDecrease)
        {
            drawArrow(t, y, 0, 0xffffc221);
        } else
        {
            drawArrow(t, y, 0, 0xff835f00);
        }
        int right = raiseFieldX + raiseFieldWidth;
        right += 6;
        if(canIncrease)
        {
            drawArrow(right, y, 1, 0xffffc221);
        } else
        {
            drawArrow(right, y, 1, 0xff835f00);
        }
        Rect t_5;
        (t_5 = new Rect()).x = 1;
        t_5.y = 140;
        t_5.width = 126;
        t_5.height = 10;
        drawText("Please enter amount (*=All-in)", t_5, font, 0x10000, 0xffffffff);
    }

    public final void drawChatBox()
    {
        if(chatInput == null)
        {
            return;
        }
        drawRect(0, 141, 117, 8, 0xffffc221);
        chatInput.paint(super.graphics);
    }

    public final void tickBubbles()
    {
        for(int i = 0; i < 6; i++)
        {
            bubbles[i].countDown();
        }
    }

    public final void say(byte seat, String s)
    {
        byte seatIndex = seatPosition(seat);
        bubbles[seatIndex].setText(s);
        bubbles[seatIndex].onscreenCountdown = (1 + bubbles[seatIndex].lineCount) * 1000 / 100;
    }

    public final void drawIndicator()
    {
        if(!raiseEntryActive && !chatVisible)
        {
            drawArrow(super.graphics, 122, 146, 3, 0xffffffff);
            return;
        }
    }

    public final void syncSeatsFromHand()
    {
        for(byte slotIdx = 0; slotIdx < 6; slotIdx++)
        {
            short slotId;
            if((slotId = roster.getFocusedIndex(slotIdx)) == -1)
            {
                // Slot is not part of the current roster; release the player.
                if(session.slots[slotIdx] != null)
                {
                    session.slots[slotIdx].seated = false;
                }
            } else if(rosterSeatIds[slotIdx] != slotId)
            {
                String seatName = roster.nameAt(slotIdx);
                int seatChips = roster.valueAt(slotIdx);
                session.slots[slotIdx].takeSeat(seatName, (byte)2, seatChips);
                names[slotIdx] = PokerApp.fitText(seatName, 38, font, 0x80000);
                seatAvatars[slotIdx] = roster.avatarAt(slotIdx);
            }
            rosterSeatIds[slotIdx] = slotId;
        }
    }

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

    public final boolean saveState(DataOutputStream ds) throws Exception
    {
        ds.writeShort(roster.entryCount);
        ds.writeByte(tourneyLevel);
        ds.writeByte(stakeIndex);
        if(!session.writeState(ds))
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

    public final void loadState(DataInputStream ds) throws Exception
    {
        if(game.skipLoad)
        {
            return;
        }
        short maxPlayers = ds.readShort();
        tourneyLevel = ds.readByte();
        stakeIndex = ds.readByte();
        session.readState(ds);
        roster = new Roster(maxPlayers, (byte)6, (short)0, (byte)0);
        roster.readFrom(ds);
        syncSeatsFromHand();
    }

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
            for(int i = 0; i < imgCount; i++)
            {
                ms = m.findChildAfter(128, ms);
                baseOffset += ms.findChild(10).getIntValue();
            }

            DataNode head = null;
            for(int i = 0; i < imgCount; i++)
            {
                int size = (head = m.findChildAfter(128, head)).findChild(10).getIntValue();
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

    public final void handlePacket(DataInputStream packetKey)
    {
        boolean refresh = true;
        if(packetKey == null)
        {
            return;
        }
        byte oldPhase = playerState.phase;
        packetApplied = false;
        try
        {
            byte msgId = packetKey.readByte();
            int previousType = lastPacketType;
            lastPacketType = msgId;
            switch(msgId)
            {
            case -10:
                handleJoin(packetKey);
                refresh = false;
                break;

            case -9:
            case -6:
                handleError(packetKey);
                break;

            case -8:
                handleChat(packetKey);
                break;

            case -5:
                handleNotice(packetKey);
                break;

            case 1:
                if(joined)
                {
                    readTableState(packetKey);
                }
                break;

            case 2:
                lastPacketType = previousType;
                readPlayers(packetKey);
                break;

            case 3:
                handleNewHand(packetKey);
                break;

            case 5:
                handleIdleWarning(packetKey);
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
                playerState.handOver = true;
                startAnimation((byte)4);
                break;

            default:
                break;
            }
        }
    }

    public final void handleJoin(DataInputStream d1)
    {
        try
        {
            byte sn;
            if((sn = d1.readByte()) < 0)
            {
                String s2 = d1.readUTF();
                messageBox.show(s2);
                messageShown = true;
                messageDirty = true;
                PokerApp.setSoftkeys(4, -1);
                netDrop = true;
            } else
            {
                mySeat = sn;
                short tableId = d1.readShort();
                connection.setFilter(tableId, mySeat);
                names[mySeat] = PokerApp.fitText(playerName, 38, font, 0x80000);
                seatAvatars[mySeat] = avatarId;
                readPlayers(d1);
                joined = true;
                loadOwnPhoto();
            }
        }
        catch(Exception e) { }
    }

    public final void handleError(DataInputStream d1)
    {
        try
        {
            String s2 = d1.readUTF();
            messageBox.show(s2);
            messageShown = true;
            messageDirty = true;
            PokerApp.setSoftkeys(4, -1);
            netDrop = true;
        }
        catch(Exception e) { }
    }

    public final void readPlayers(DataInputStream d1)
    {
        for(byte slot = 0; slot < 6; slot++)
        {
            playerState.seats[slot].seated = false;
        }

        try
        {
            byte activeCount = d1.readByte();
            for(byte li = 0; li < activeCount; li++)
            {
                byte seatIdx = d1.readByte();
                playerState.seats[seatIdx].seated = true;
                String srn = PokerApp.normalizeName(d1.readUTF());
                names[seatIdx] = PokerApp.fitText(srn, 38, font, 0x80000);
                playerState.seats[seatIdx].name = names[seatIdx];
                playerState.seats[seatIdx].chips = d1.readInt();
                // Values below 50 are built-in avatars, others are user ids with a photo
                int avatar = d1.readInt();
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
        for(byte cs = 0; cs < 6; cs++)
        {
            if(!playerState.seats[cs].seated)
            {
                photoLoaded[cs] = false;
                photos[cs] = null;
                photoUserIds[cs] = 0;
                seatAvatars[cs] = 0;
            }
        }
    }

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

    public final void handleNewHand(DataInputStream d1)
    {
        idleCountdown = 0;
        idleWarning = false;
        playerState.faceUp = false;
        playerState.handOver = false;
        clearSeats();
        readPlayers(d1);
    }

    public final void readTableState(DataInputStream d1)
    {
        turnExpired = false;
        if(serverNotice && noticeCountdown < 0)
        {
            serverNotice = false;
        }
        try
        {
            playerState.blindsRaised = false;
            playerState.handOver = false;
            timeoutMs = d1.readInt() * 1000 / 100;
            byte bits = d1.readByte();
            playerState.betsCollected = (bits & 4) != 0;
            playerState.awaitingAction = (bits & 2) != 0;
            playerState.faceUp = (bits & 1) != 0;
            playerState.button = d1.readByte();
            playerState.phase = d1.readByte();
            playerState.seatCount = d1.readByte();
            playerState.inHandCount = d1.readByte();
            playerState.raiseStep = d1.readInt();
            playerState.actor = d1.readByte();
            playerState.currentBet = d1.readInt();
            for(byte i = 0; i < 6; i++)
            {
                playerState.dealOrder[i] = d1.readByte();
            }

            playerState.lastPot = d1.readByte();
            for(byte i = 0; i < 5; i++)
            {
                playerState.pots[i] = d1.readInt();
            }

            d1.readByte();
            for(byte i = 0; i < 5; i++)
            {
                playerState.board[i] = d1.readByte();
            }

            for(byte i = 0; i < 6; i++)
            {
                readPlayer(playerState.seats[i], d1);
            }

            playerState.maxRaise = playerState.actor == -1 ? -1 : playerState.seats[playerState.actor].chips;
            int minRaise = playerState.actor == -1 ? -1 : playerState.raiseStep + playerState.currentBet - playerState.seats[playerState.actor].bet;
            if(playerState.maxRaise < minRaise)
            {
                playerState.minRaise = playerState.maxRaise;
            } else
            {
                playerState.minRaise = minRaise;
            }
            for(byte i = 0; i < 5; i++)
            {
                playerState.potWinnerCounts[i] = d1.readByte();
                for(byte q = 0; q < 6; q++)
                {
                    playerState.potWinners[i][q] = d1.readByte();
                }
            }

            for(byte i = 0; i < 6; i++)
            {
                byte winBits = d1.readByte();
                playerState.holeCardUsed[i][0] = (winBits & 2) != 0;
                playerState.holeCardUsed[i][1] = (winBits & 1) != 0;
                for(byte q = 0; q < 5; q++)
                {
                    playerState.boardCardUsed[i][q] = (winBits & 2 << 5 - q) != 0;
                }
            }
        }
        catch(Exception e) { }
    }

    public final void readPlayer(PlayerData q2, DataInputStream d1)
    {
        try
        {
            byte bits = d1.readByte();
            q2.seated = (bits & 4) != 0;
            q2.inPlay = (bits & 2) != 0;
            q2.winner = (bits & 1) != 0;
            q2.chips = d1.readInt();
            q2.bet = d1.readInt();
            q2.winnings = d1.readInt();
            q2.lastAction = d1.readByte();
            for(byte i = 0; i < 2; i++)
            {
                q2.holeCards[i] = d1.readByte();
            }

            byte optionBits = d1.readByte();
            for(byte i = 0; i < 3; i++)
            {
                q2.options[i] = bitIndex(optionBits, i);
            }

            q2.handType = d1.readByte();
            for(byte i = 0; i < 5; i++)
            {
                q2.bestRanks[i] = d1.readByte();
            }
        }
        catch(Exception e) { }
    }

    public final void handleIdleWarning(DataInputStream d1)
    {
        try
        {
            idleWarning = true;
            idleCountdown = d1.readInt();
            idleCountdown = idleCountdown * 1000 / 100 / 2;
            String s2 = d1.readUTF();
            messageBox.show(s2);
            messageShown = true;
            messageDirty = true;
            PokerApp.setSoftkeys(4, 3);
        }
        catch(Exception e) { }
    }

    public final void handleNotice(DataInputStream d1)
    {
        try
        {
            serverNotice = true;
            noticeCountdown = d1.readInt();
            if(noticeCountdown > 0)
            {
                noticeCountdown *= 10;
            }
            String s2 = d1.readUTF();
            messageBox.show(s2);
            messageShown = true;
            messageDirty = true;
            PokerApp.setSoftkeys(4, -1);
        }
        catch(Exception e) { }
    }

    public final void handleChat(DataInputStream d1)
    {
        byte sn = -1;
        String msg = "";
        try
        {
            sn = d1.readByte();
            msg = d1.readUTF();
        }
        catch(Exception e) { }
        if(game.profile.ignoreChat > 0)
        {
            return;
        }
        if(msg.length() > 0 && sn >= 0 && sn < 6)
        {
            say(sn, msg);
        }
    }

    // Returns the 1-based position of the target-th set bit, or 0 if there is none
    public static byte bitIndex(byte bits, byte target)
    {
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

    public final void chooseBratReaction()
    {
        if(bratSeat == -1)
        {
            return;
        }
        boolean inHand = playerState.seats[bratSeat].inPlay;
        boolean showdown = playerState.seats[bratSeat].winner;
        boolean foldedAfterRaise = false;
        boolean bratBusted = false;
        boolean otherBusted = false;
        if(!inHand && bratRaised)
        {
            foldedAfterRaise = true;
        }
        for(byte seat = 0; seat < 6; seat++)
        {
            if(playerState.seats[seat].seated && playerState.seats[seat].chips == 0 && playerState.seats[seat].winnings == 0)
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
        if(showdown)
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
