/*
 * Paints the poker table screen on top of PokerTableScreen's state, with one layout for a
 * two-player table and one for a six-seat table. Each table method paints back to front:
 * background, board cards, seats, the own-player panel, the bottom prompt row, dealer button, pot
 * or result box, animation, speech bubbles and indicator, so later calls cover earlier ones.
 * buildResultText fills resultLines, resultLineCount and resultWidth, which drawResultPanel and
 * drawResultText then read to size, centre and slide in the end-of-hand box.
 */
package unnamed;

public final class PokerScreen extends PokerTableScreen {
	public PokerScreen(TableSetup controller) {
		super(controller);
	}

	public final void drawHeadsUpTable() {
		// The top strip is drawn at x 0 and again at stripTopWidth, so a strip narrower than the
		// 128-pixel width still spans it.
		fillRect(0, 0, 128, 10, -15448535);
		drawFrame(game.stripTop, 0, 0, 10);
		if (128 > PokerApp.stripTopWidth) {
			drawFrame(game.stripTop, 0, PokerApp.stripTopWidth, 10);
		}

		short y = (short) (10 + PokerApp.stripTopHeight);

		// Tiling starts 30 pixels left of the edge, so the first middle tile is partly off-screen.
		for (short x = -30; x < 128; x += PokerApp.stripMiddleWidth) {
			drawFrame(game.stripMiddle, 0, x, y);
		}

		y = (short) (y + PokerApp.stripMiddleHeight);

		for (short x = 0; x < 128; x += PokerApp.stripBottomWidth) {
			drawFrame(game.stripBottom, 0, x, y);
		}

		y = (short) (y + PokerApp.stripBottomHeight);
		fillRect(0, y, 128, 149 - y, -15448535);
		// Only seats 0 and 1 are used here, so the opponent is whichever of the two is not mySeat.
		if (mySeat == 0) {
			drawOpponent((byte) 1);
		} else {
			drawOpponent((byte) 0);
		}

		drawBoard(53, 91);
		if (raiseEntryActive) {
			drawRaiseEntry();
		}

		drawOwnPanel();
		Rect r;
		if (raiseEntryActive) {
			r = new Rect();
			r.x = 1;
			r.y = 140;
			r.width = 126;
			r.height = 10;
			// The prompt drawn reads "Enter amount (*=All-in)", built from "E" plus the tail of
			// the longer text.
			drawText("E" + "Please enter amount (*=All-in)".substring(8), r, font, 65536, -1);
			CommandManager mgr = CommandManager.getInstance();
			CommandManager.setItemImage(4, game.menuKeyIcon);
			CommandManager.setItemImage(3, game.menuCenterIcon);
			CommandManager.setItemImage(0, game.menuKeyIcon);
			CommandManager.setItemImage(1, game.menuRightIcon);
			mgr.paint(graphics);
		} else if (chatVisible) {
			drawChatBox();
		} else {
			drawOptions();
		}

		drawDealerButton();
		if (tableState.handOver) {
			drawResultPanel();
		} else {
			drawPot(60, 83, (byte) 0);
		}

		drawAnimation();

		byte slot;
		// Bubbles are painted for all six seats after the animation, so they stay on top;
		// seatPosition maps each seat to its bubble slot.
		for (short i = 0; i < 6; i++) {
			slot = seatPosition((byte) i);
			bubbles[slot].paint(graphics);
		}

		drawIndicator();
	}

	public final void drawSixSeatTable() {
		// The tournament info view replaces the whole table and returns early, painting only the
		// command bar over it.
		if (showTourneyInfo) {
			drawTourneyInfo();
			CommandManager.getInstance().paint(graphics);
			return;
		}

		fillRect(0, 0, 128, 149, -15448535);

		int x;
		int y;
		if (game.logo != null) {
			x = 0;
			y = 0;
			// Centres the logo on the point (29, 29) by taking off half its size.
			x = 29 - (PokerApp.logoWidth >> 1);
			y = 29 - (PokerApp.logoHeight >> 1);
			drawFrame(game.logo, 0, x, y);
		}

		drawBoard(57, 2);
		if (!tableState.betsCollected) {
			drawSeatBets();
		}

		byte nonEmpty;
		if (!tableState.handOver) {
			nonEmpty = 0;
			// Counts pots from index 0 up to the first empty one, with at most 5. With pots {100,
			// 40, 0, ...} the count is 2, so the extra drawPot call in mode 1 runs.
			for (byte i = 0; i < 5 && tableState.pots[i] > 0; i++) {
				nonEmpty = (byte) (nonEmpty + 1);
			}

			if (nonEmpty >= 2) {
				drawPot(18, -1, (byte) 1);
			}
		}

		byte seat;
		drawPot(18, 66, (byte) 0);
		for (seat = 0; seat < 6; seat++) {
			drawSeat(seat);
		}

		drawDealerButton();
		if (raiseEntryActive) {
			drawRaiseEntry();
		}

		drawOwnPanel();
		if (tableState.handOver) {
			drawResultPanel();
		}

		drawAnimation();

		for (seat = 0; seat < 6; seat++) {
			byte slot = seatPosition(seat);
			bubbles[slot].paint(graphics);
		}

		Rect r;
		if (raiseEntryActive) {
			r = new Rect();
			r.x = 1;
			r.y = 140;
			r.width = 126;
			r.height = 10;
			drawText("E" + "Please enter amount (*=All-in)".substring(8), r, font, 65536, -1);
			CommandManager mgr = CommandManager.getInstance();
			CommandManager.setItemImage(4, game.menuKeyIcon);
			CommandManager.setItemImage(3, game.menuCenterIcon);
			CommandManager.setItemImage(0, game.menuKeyIcon);
			CommandManager.setItemImage(1, game.menuRightIcon);
			mgr.paint(graphics);
		} else if (chatVisible) {
			drawChatBox();
		} else {
			drawOptions();
		}

		drawIndicator();
	}

	public final void drawSeat(byte seat) {
		// The own seat is skipped here because drawOwnPanel paints it.
		if (seat == mySeat) {
			return;
		}

		byte pos = seatPosition(seat);
		PlayerData player = tableState.seats[seat];
		// Each other seat takes an 18-pixel row, starting at y 21, chosen by its screen position
		// rather than its seat index.
		int offsetY = 18 * pos;
		fillRect(109, 21 + offsetY, 18, 18, -16043749);
		int borderColor = -16310254;
		boolean active = isActive(seat);
		if (active) {
			borderColor = -15839;
		}

		drawRect(109, 21 + offsetY, 18, 18, borderColor);
		// An empty seat gets only its outlined box.
		if (!player.seated) {
			return;
		}

		drawAvatar(seat, false);
		int topY = 21 + offsetY;
		drawRect(109, topY, PokerApp.avatarWidth, PokerApp.avatarHeight, -16777216);
		if (active) {
			// remaining turn time as a vertical bar on the right edge of the seat box
			int barX = 109 + PokerApp.avatarWidth - 4;
			fillRect(barX, topY, 4, PokerApp.avatarHeight, -16777216);
			barX++;
			// Multiplying before dividing keeps the precision. With avatarHeight 16, turnTimeLeft
			// 5 and turnLength 20, the bar is 4 pixels tall and starts 12 pixels below topY, so it
			// shrinks downward toward the bottom as time runs out.
			int barHeight = PokerApp.avatarHeight
					* turnTimeLeft / turnLength;
			int barY = topY + (PokerApp.avatarHeight - barHeight);
			if (barHeight >= 0) {
				fillRect(barX, barY, 2, barHeight, -3735552);
			}
		}

		Rect r = new Rect();
		r.width = 38;
		r.height = 10;
		String s = names[seat];
		r.x = 36;
		r.y = 21 + offsetY;
		drawText(s, r, font, 524288, -1);
		s = player.chipsText;
		r.x = 71;
		r.y = 21 + offsetY;
		drawText(s, r, font, 524288, -1);
		// The last action and its amount show while the seat's action timer is positive, but not
		// on a finished hand for a winning player.
		if ((!tableState.handOver || !player.winner) && actionTimers[seat] > 0) {
			s = actionLabels[seat];
			r.y = 29 + offsetY;
			r.x = 36;
			drawText(s, r, font, 524288, -15839);
			s = actionAmounts[seat];
			r.y = 29 + offsetY;
			r.x = 71;
			drawText(s, r, font, 524288, -15839);
		}

		if (player.inPlay) {
			if (tableState.faceUp) {
				drawHoleCards(seat);
				return;
			}
			byte firstCard = player.holeCards[0];
			// A hole card of -1 means none is dealt. One face-down card stands for the hidden
			// hand, and only when its visible flag is set.
			if (firstCard != -1 && holeVisible[seat][0]) {
				drawFrame(game.cardBack, 0, 35, 30 + offsetY);
			}
		}
	}

	public final void drawSeatBets() {
	}

	public final void drawOpponent(byte seat) {
		PlayerData player = tableState.seats[seat];
		if (!player.seated) {
			return;
		}

		drawAvatar(seat, true);
		if (isActive(seat)) {
			// The turn bar spans the top strip in proportion to the time left. For example, 128 *
			// 3 / 12 gives 32 pixels.
			fillRect(0, 0, 128 * turnTimeLeft / turnLength, 10, -3735552);
		}

		Rect r = new Rect();
		r.x = 0;
		r.y = 0;
		r.width = 126;
		r.height = 10;
		String info = names[seat];
		info = info + " ";
		info = info + player.chipsText;
		drawText(info, r, font, 655360, -1);
		// actionToSay is cleared as soon as it is read, so each action produces one speech bubble
		// for slot 2 and is not repeated on later paints.
		if (!tableState.handOver && actionToSay[seat]) {
			actionToSay[seat] = false;
			String s = actionLabels[seat];
			if (s != "") {
				if (actionAmounts[seat] != "") {
					s = s + " ";
					s = s + actionAmounts[seat];
				}

				say((byte) 2, s);
				bubbles[2].onscreenCountdown = 10;
			}

		}

		if (player.inPlay) {
			if (tableState.faceUp) {
				drawHoleCards(seat);
			} else {
				byte firstCard = player.holeCards[0];
				byte secondCard = player.holeCards[1];
				if (firstCard != -1 && holeVisible[seat][0]) {
					drawFrame(game.cardBack, 0, 95, 73);
					// The second card back is drawn offset by (5, 1) over the first, and only when
					// the first is shown too.
					if (secondCard != -1 && holeVisible[seat][1]) {
						drawFrame(game.cardBack, 0, 100, 74);
					}
				}
			}
		}

		if (!tableState.betsCollected && player.bet > 0) {
			drawChipRow(109, 92, player.bet);
			drawString(player.betText, 85, 81, font, 262144, -15839);
		}
	}

	public final void drawOwnPanel() {
		// Places the bottom bar so that its last row falls on y 149.
		int barY = 149 - (PokerApp.bottomBarHeight - 1 + 0);
		drawFrame(game.bottomBar, 0, 0, barY);
		barY = barY + PokerApp.bottomBarHeight;
		fillRect(0, barY, 128, 0, -13872081);
		drawLine(PokerApp.bottomLineStart, barY, 128, barY,
				-11108008);
		barY = barY + 0;
		fillRect(0, barY, 128, -1, -16639476);
		PlayerData player = tableState.seats[mySeat];
		if (!player.seated) {
			return;
		}
		drawString(names[mySeat], 30, 133, font, 0, -1);
		drawString(player.chipsText, 128, 133, font, 524288, -1);
		drawAvatar(mySeat, false);
		int borderColor = -16777216;
		if (isMyTurn()) {
			borderColor = -15839;
		}
		drawRect(1, 96, PokerApp.avatarWidth, PokerApp.avatarHeight, borderColor);
		if (player.inPlay) {
			drawHoleCards(mySeat);
		}

		int chipX = 3;
		int chipY = 93;
		if (gameType == 1) {
			chipX = 25;
			chipY = 83;
		}

		if (player.bet > 0 && !tableState.betsCollected) {
			if (gameType == 1) {
				// The value returned by the first chip stack becomes the amount for a second stack
				// 12 pixels to the right.
				drawChipStack(chipX + 12, chipY, drawChipStack(chipX, chipY, player.bet, 4), 4);
				drawString(player.betText, 1, 72, font, 262144, -15839);
			} else {
				drawChipStack(chipX + 12, chipY, drawChipStack(chipX, chipY, player.bet, 4), 4);
			}
		}

		if (isMyTurn()) {
			// The own turn timer is a 7-pixel bar at y 142, scaled the same way as the opponent's.
			fillRect(0, 142, 128 * turnTimeLeft / turnLength, 7, -3735552);
		}

		if (tableState.handOver) {
			String text = "";
			boolean hasText = false;
			if (player.winner) {
				text = "YOU WIN " + player.winningsText + ".";
				text = text + " ";
				hasText = true;
			}

			// The continue prompt is added only when not networked. A networked loser gets no text
			// at all.
			if (!networked) {
				text = text + "5.Continue";
				hasText = true;
			}
			if (hasText) {
				Rect r = new Rect();
				r.x = 1;
				r.y = 140;
				r.width = 126;
				r.height = 10;
				// The colour is picked by paintPhase from flashColors, so the text flashes as
				// paintPhase changes between paints.
				drawText(text, r, font, 262144,
						LayoutTables.flashColors[paintPhase]);
			}
		}
	}

	public final void drawBoard(int startX, int startY) {
		boolean winning;
		for (byte i = 0; i < 5; i++) {
			if (boardVisible[i]) {
				drawCard(startX + 14 * i, startY, tableState.board[i]);
				if (tableState.handOver) {
					// On a finished hand, a card slot is highlighted when any seat that is in play
					// and marked as a winner used it in boardCardUsed.
					for (byte card = 0; card < 5; card++) {
						winning = false;
						for (byte seat = 0; seat < 6; seat++) {
							if (tableState.seats[seat].inPlay
									&& tableState.seats[seat].winner
									&& tableState.boardCardUsed[seat][card]) {
								winning = true;
								break;
							}
						}

						if (winning) {
							highlightCard(startX + 14 * card, startY);
						}
					}
				}
			}
		}
	}

	public final void drawResultPanel() {
		boolean isWinner = false;
		// Only pot 0's winner list decides whether the winner header is shown.
		for (byte i = 0; i < tableState.potWinnerCounts[0]; i++) {
			if (tableState.potWinners[0][i] == mySeat) {
				isWinner = true;
				break;
			}
		}

		int height = 75;
		int width;
		if (gameType == 1) {
			width = 78;
		} else {
			width = 52;
		}

		// The box widens to fit the widest result line plus 2 pixels. drawResultText uses the same
		// rule, so the text centres inside it.
		if (width < resultWidth + 2) {
			width = resultWidth + 2;
		}

		if (gameType == 1) {
			height = 65;
		}

		if (isWinner) {
			// header strip holding the win banner above the result text
			int headerHeight = PokerApp.winBannerHeight + 4;
			int bodyHeight = height - headerHeight;
			fillRect(0, 24, width, headerHeight, -13761022);
			fillRect(0, 24 + headerHeight, width, bodyHeight, -11989753);
			int x = (width >> 1)
					- (PokerApp.winBannerWidth >> 1);
			// paintPhase is passed as the banner's frame, so the banner animates in step with the
			// flashing text.
			drawFrame(game.winBanner, paintPhase, x, 26);
		} else {
			fillRect(0, 24, width, height, -11989753);
		}

		drawLine(0, 24, width, 24, -15839);
		drawLine(0, 24 + height, width, 24 + height, -15839);
		drawLine(0, 24, 0, 24 + height, -15839);
		drawLine(width, 24, width, 24 + height, -15839);
		// While animating, the text is drawn elsewhere through drawResultText with earlier frames.
		// Frame 4 is the resting position.
		if (!animating) {
			drawResultText((byte) 4);
		}

	}

	public final void drawResultText(byte frame) {
		if (resultLineCount < 1) {
			return;
		}
		boolean isWinner = false;
		for (byte i = 0; i < tableState.potWinnerCounts[0]; i++) {
			if (tableState.potWinners[0][i] == mySeat) {
				isWinner = true;
				break;
			}
		}

		int boxHeight = 75;
		if (gameType == 1) {
			boxHeight = 65;
		}

		int centerY;
		if (isWinner) {
			int headerHeight = PokerApp.winBannerHeight + 4;
			// The shift binds after the subtraction, so the body's half height is (boxHeight -
			// headerHeight) / 2 and the text centres below the banner.
			centerY = 24 + headerHeight + (boxHeight - headerHeight >> 1);
		} else {
			centerY = 24 + (boxHeight >> 1);
		}

		int left = -resultWidth;
		int halfWidth;
		if (gameType == 1) {
			halfWidth = 39;
		} else {
			halfWidth = 26;
		}

		if (halfWidth * 2 < resultWidth + 2) {
			halfWidth = resultWidth + 2 >> 1;
		}

		int anchor = 65536;
		int step = halfWidth + (resultWidth >> 1);
		// The text slides in from fully off the left edge. With halfWidth 39 and resultWidth 60,
		// step is 69: frame 0 gives x = -60 + 13 = -47 and frame 4 gives x = 9, which centres the
		// 60-pixel text in the 78-pixel box.
		int x = left + step * (frame + 1) / 5;
		// The block of lines is centred vertically on centerY, one ascent per line.
		int top = centerY - (smallFont.ascent * resultLineCount >> 1);
		Rect r = new Rect();
		r.x = x;
		r.width = resultWidth;
		r.height = smallFont.ascent;

		for (byte i = 0; i < resultLineCount; i++) {
			r.y = top + smallFont.ascent * i;
			drawText(resultLines[i], r, smallFont, anchor,
					LayoutTables.flashColors[paintPhase]);
		}
	}

	public final void drawPotText(int x, int y, byte pot) {
		String info;
		// Only pot 0, labelled "POT:", and pot 1, labelled "SP:", have labels. Any other index, or
		// an empty pot, draws nothing.
		if (pot == 0) {
			info = "POT:";
		} else {
			if (pot != 1) {
				return;
			}

			info = "SP:";
		}

		if (tableState.pots[pot] == 0) {
			return;
		}

		info = info + tableState.potTexts[pot];
		drawString(info, x, y, font, 262400, -15839);
	}

	public final void buildResultText() {
		// All five lines are cleared first because the code below appends to them with +=.
		for (byte i = 0; i < 5; i++) {
			this.resultLines[i] = "";
		}

		byte line = 0;
		byte winnerCount = tableState.potWinnerCounts[0];
		byte winner = tableState.potWinners[0][0];
		updateState(tableState);
		PlayerData player = tableState.seats[winner];

		// With a single winner, the first seat that has positive winnings replaces pot 0's
		// recorded winner, and that seat's data is used for the text.
		if (winnerCount == 1) {
			for (byte i = 0; i < 6; i++) {
				if (tableState.seats[i].winnings > 0) {
					winner = i;
					tableState.potWinners[0][0] = i;
					player = tableState.seats[winner];
					break;
				}
			}

			if (winner != mySeat) {
				String displayName = player.name.toUpperCase();
				// Names wider than 103 pixels in smallFont are cut down to fit through
				// PokerApp.fitText.
				if (smallFont.getStringWidth(displayName, 16777216) > 103) {
					displayName = PokerApp.fitText(displayName, 103, smallFont, 16777216);
				}

				resultLines[0] += displayName;
				resultLines[1] += "WINS";
				resultLines[1] += " ";
				resultLines[1] += player.winningsText;
				line = 2;
				resultLines[1] += "!";
			}
		} else {
			resultLines[0] += player.winningsText;
			line = 2;
			resultLines[1] += "SPLIT POT!";
		}

		if (tableState.faceUp) {
			byte[] ranks = new byte[5];

			for (byte i = 0; i < 5; i++) {
				ranks[i] = player.bestRanks[i];
			}

			switch (player.handType) {
			case 1:
				resultLines[line++] += "PAIR OF";
				resultLines[line] += GameText.rankNames[ranks[0]][1];
				break;
			case 2:
				resultLines[line] += "TWO PAIR:";
				resultLines[line + 1] += GameText.rankNames[ranks[0]][1];
				resultLines[line + 1] += " AND";
				line = (byte) (line + 2);
				resultLines[line] += GameText.rankNames[ranks[2]][1];
				break;
			case 3:
				resultLines[line] += "THREE OF";
				resultLines[line + 1] += "A KIND:";
				line = (byte) (line + 2);
				resultLines[line] += GameText.rankNames[ranks[0]][1];
				break;
			case 4:
				// When the top two ranks are 12 and 3, the name at rank index 3 is shown instead
				// of index 12.
				if (ranks[0] == 12 && ranks[1] == 3) {
					resultLines[line] += GameText.rankNames[3][0];
				} else {
					resultLines[line] += GameText.rankNames[ranks[0]][0];
				}

				resultLines[line++] += "-HIGH";
				resultLines[line] += "STRAIGHT";
				break;
			case 5:
				resultLines[line] += GameText.rankNames[ranks[0]][0];
				resultLines[line++] += "-HIGH";
				resultLines[line] += "FLUSH";
				break;
			case 6:
				resultLines[line] += "FULL HOUSE:";
				resultLines[line + 1] += GameText.rankNames[ranks[0]][1];
				resultLines[line + 1] += " OVER";
				line = (byte) (line + 2);
				resultLines[line] += GameText.rankNames[ranks[3]][1];
				break;
			case 7:
				resultLines[line] += "FOUR OF";
				resultLines[line + 1] += "A KIND:";
				line = (byte) (line + 2);
				resultLines[line] += GameText.rankNames[ranks[0]][1];
				break;
			case 8:
				if (ranks[0] == 12 && ranks[1] == 3) {
					resultLines[line] += GameText.rankNames[3][0];
				} else {
					resultLines[line] += GameText.rankNames[ranks[0]][0];
				}

				resultLines[line] += "-HIGH";
				resultLines[line + 1] += "STRAIGHT";
				line = (byte) (line + 2);
				resultLines[line] += "FLUSH";
				break;
			case 9:
				resultLines[line++] += "ROYAL";
				resultLines[line] += "FLUSH";
				break;
			default:
				resultLines[line] += "HIGH CARD";
			}

			// The period goes on the last line written, which line now points to.
			resultLines[line] += ".";
		} else {
			// A folded hand has no hand to describe. On game type 1 the other seat's name is
			// shown, and otherwise "ALL OTHER PLAYERS", followed by "FOLDED.".
			if (gameType == 1) {
				if (winner == 0) {
					resultLines[line++] = tableState.seats[1].name.toUpperCase();
				} else {
					resultLines[line++] = tableState.seats[0].name.toUpperCase();
				}
			} else {
				resultLines[line++] = "ALL OTHER";
				resultLines[line++] = "PLAYERS";
			}

			resultLines[line] = "FOLDED.";
		}

		// line indexes the last written line, so the count is one more than it.
		resultLineCount = (byte) (line + 1);
		resultWidth = 0;

		// All five entries are measured, including empty ones, and the widest sets resultWidth for
		// the box and the slide-in.
		for (byte i = 0; i < 5; i++) {
			int width = smallFont.getStringWidth(resultLines[i], 16777216);
			if (width > resultWidth) {
				resultWidth = width;
			}
		}

	}

	public final void drawRaiseEntry() {
		drawFrame(game.raisePanel, 0, 0, 118);
		raiseField.paint(graphics);
		// The decrease arrow sits 13 pixels left of the field and the increase arrow 9 pixels
		// right of its end, both 4 pixels below its top.
		int leftX = this.raiseFieldX;
		leftX = leftX - 9;
		leftX = leftX - 4;
		int y = raiseFieldY + 4;
		if (canDecrease) {
			// The arrow is drawn in the highlight colour when stepping is possible and in the
			// dimmed colour otherwise.
			drawArrow(leftX, y, 0, -15839);
		} else {
			drawArrow(leftX, y, 0, -8167680);
		}

		int rightX = this.raiseFieldX + raiseFieldWidth;
		rightX = rightX + 6;
		rightX = rightX + 3;
		if (canIncrease) {
			drawArrow(rightX, y, 1, -15839);
			return;
		}
		drawArrow(rightX, y, 1, -8167680);
	}
}
