package unnamed;

public final class PokerScreen extends PokerTableScreen {
	public PokerScreen(GameController controller) {
		super(controller);
	}

	public final void drawTable() {
		fillRect(0, 0, 128, 10, -15448535);
		drawImage(game.tableTop, 0, 0, 10);
		if (128 > RecordSerializer.rankX) {
			drawImage(game.tableTop, 0, RecordSerializer.rankX, 10);
		}

		short y = (short) (10 + RecordSerializer.rankY);

		for (short x = -30; x < 128; x += RecordSerializer.cardX) {
			drawImage(game.tableRail, 0, x, y);
		}

		y = (short) (y + RecordSerializer.cardY);

		for (short x = 0; x < 128; x += RecordSerializer.handX) {
			drawImage(game.tableFelt, 0, x, y);
		}

		y = (short) (y + RecordSerializer.handY);
		fillRect(0, y, 128, 149 - y, -15448535);
		if (heroSeat == 0) {
			drawSeatInfo((byte) 1);
		} else {
			drawSeatInfo((byte) 0);
		}

		drawHoleCards(53, 91);
		if (betInputVisible) {
			drawDealerButton();
		}

		drawBoard();
		Rect r;
		if (betInputVisible) {
			r = new Rect();
			r.x = 1;
			r.y = 140;
			r.width = 126;
			r.height = 10;
			drawText("E" + "Please enter amount (*=All-in)".substring(8), r, font, 65536, -1);
			CommandManager mgr = CommandManager.getInstance();
			CommandManager.setItemImage(4, game.callIcon);
			CommandManager.setItemImage(3, game.foldIcon);
			CommandManager.setItemImage(0, game.callIcon);
			CommandManager.setItemImage(1, game.allInIcon);
			mgr.paint(graphics);
		} else if (chatVisible) {
			drawChatBox();
		} else {
			drawHandInfo();
		}

		drawTimeBar();
		if (hand.showdown) {
			drawPotBox();
		} else {
			drawPotLabel(60, 83, (byte) 0);
		}

		drawSeats();

		byte seat;
		for (short i = 0; i < 6; i++) {
			seat = seatPosition((byte) i);
			seats[seat].paint(graphics);
		}

		drawInputPrompt();
	}

	public final void drawResults() {
		if (tournament) {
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
			x = 29 - (RecordSerializer.logoWidth >> 1);
			y = 29 - (RecordSerializer.logoHeight >> 1);
			drawImage(game.logo, 0, x, y);
		}

		drawHoleCards(57, 2);
		if (!hand.waiting) {
			drawEmptyPanel();
		}

		byte nonEmpty;
		if (!hand.showdown) {
			nonEmpty = 0;
			for (byte i = 0; i < 5 && hand.potCounts[i] > 0; i++) {
				nonEmpty = (byte) (nonEmpty + 1);
			}

			if (nonEmpty >= 2) {
				drawPotLabel(18, -1, (byte) 1);
			}
		}

		byte seatPosition;
		drawPotLabel(18, 66, (byte) 0);
		for (seatPosition = 0; seatPosition < 6; seatPosition++) {
			drawSeat(seatPosition);
		}

		drawTimeBar();
		if (betInputVisible) {
			drawDealerButton();
		}

		drawBoard();
		if (hand.showdown) {
			drawPotBox();
		}

		drawSeats();

		for (seatPosition = 0; seatPosition < 6; seatPosition++) {
			byte seat = seatPosition(seatPosition);
			seats[seat].paint(graphics);
		}

		Rect r;
		if (betInputVisible) {
			r = new Rect();
			r.x = 1;
			r.y = 140;
			r.width = 126;
			r.height = 10;
			drawText("E" + "Please enter amount (*=All-in)".substring(8), r, font, 65536, -1);
			CommandManager mgr = CommandManager.getInstance();
			CommandManager.setItemImage(4, game.callIcon);
			CommandManager.setItemImage(3, game.foldIcon);
			CommandManager.setItemImage(0, game.callIcon);
			CommandManager.setItemImage(1, game.allInIcon);
			mgr.paint(graphics);
		} else if (chatVisible) {
			drawChatBox();
		} else {
			drawHandInfo();
		}

		drawInputPrompt();
	}

	public final void drawSeat(byte seat) {
		if (seat == heroSeat) {
			return;
		}

		byte pos = seatPosition(seat);
		PlayerData player = hand.players[seat];
		int offsetY = 18 * pos;
		fillRect(109, 21 + offsetY, 18, 18, -16043749);
		int borderColor = -16310254;
		boolean active = isActing(seat);
		if (active) {
			borderColor = -15839;
		}

		drawRect(109, 21 + offsetY, 18, 18, borderColor);
		if (!player.online) {
			return;
		}

		drawSeatCards(seat, false);
		int topY = 21 + offsetY;
		drawRect(109, topY, RecordSerializer.foldX, RecordSerializer.foldY, -16777216);
		if (active) {
			// remaining turn time as a vertical bar on the right edge of the seat box
			int barX = 109 + RecordSerializer.foldX - 4;
			fillRect(barX, topY, 4, RecordSerializer.foldY, -16777216);
			barX++;
			int barHeight = RecordSerializer.foldY
					* timeLeft / turnTimeLimit;
			int barY = topY + (RecordSerializer.foldY - barHeight);
			if (barHeight >= 0) {
				fillRect(barX, barY, 2, barHeight, -3735552);
			}
		}

		Rect r = new Rect();
		r.width = 38;
		r.height = 10;
		String s = seatNames[seat];
		r.x = 36;
		r.y = 21 + offsetY;
		drawText(s, r, font, 524288, -1);
		s = player.pendingName;
		r.x = 71;
		r.y = 21 + offsetY;
		drawText(s, r, font, 524288, -1);
		if ((!hand.showdown || !player.sharing) && seatBets[seat] > 0) {
			s = actionLabels[seat];
			r.y = 29 + offsetY;
			r.x = 36;
			drawText(s, r, font, 524288, -15839);
			s = actionValues[seat];
			r.y = 29 + offsetY;
			r.x = 71;
			drawText(s, r, font, 524288, -15839);
		}

		if (player.ready) {
			if (hand.handOver) {
				drawWinnerHighlight(seat);
				return;
			}
			byte firstCard = player.cardSlots[0];
			if (firstCard != -1 && cardRevealed[seat][0]) {
				drawImage(game.cardBack, 0, 35, 30 + offsetY);
			}
		}
	}

	public final void drawEmptyPanel() {
	}

	public final void drawSeatInfo(byte seat) {
		PlayerData player = hand.players[seat];
		if (!player.online) {
			return;
		}

		drawSeatCards(seat, true);
		boolean active = isActing(seat);
		if (active) {
			fillRect(0, 0, 128 * timeLeft / turnTimeLimit, 10, -3735552);
		}

		Rect r = new Rect();
		r.x = 0;
		r.y = 0;
		r.width = 126;
		r.height = 10;
		String info = seatNames[seat];
		info = info + " ";
		info = info + player.pendingName;
		drawText(info, r, font, 655360, -1);
		if (!hand.showdown && seatTicker[seat]) {
			seatTicker[seat] = false;
			String s = actionLabels[seat];
			if (s != "") {
				if (actionValues[seat] != "") {
					s = s + " ";
					s = s + actionValues[seat];
				}

				drawSeatText((byte) 2, s);
				seats[2].ticker = 10;
			}

		}

		if (player.ready) {
			if (hand.handOver) {
				drawWinnerHighlight(seat);
			} else {
				byte firstCard = player.cardSlots[0];
				byte secondCard = player.cardSlots[1];
				if (firstCard != -1 && cardRevealed[seat][0]) {
					drawImage(game.cardBack, 0, 95, 73);
					if (secondCard != -1 && cardRevealed[seat][1]) {
						drawImage(game.cardBack, 0, 100, 74);
					}
				}
			}
		}

		if (!hand.waiting && player.losses > 0) {
			drawChipCount(109, 92, player.losses);
			drawText(player.pendingCode, 85, 81, font, 262144, -15839);
		}
	}

	public final void drawBoard() {
		int boardTop = 149 - (RecordSerializer.balanceY - 1 + 0);
		drawImage(game.boardImage, 0, 0, boardTop);
		boardTop = boardTop + RecordSerializer.balanceY;
		fillRect(0, boardTop, 128, 0, -13872081);
		drawLine(RecordSerializer.balanceX, boardTop, 128, boardTop,
				-11108008);
		boardTop = boardTop + 0;
		fillRect(0, boardTop, 128, -1, -16639476);
		PlayerData player = hand.players[heroSeat];
		if (!player.online) {
			return;
		}
		drawText(seatNames[heroSeat], 30, 133, font, 0, -1);
		drawText(player.pendingName, 128, 133, font, 524288, -1);
		drawSeatCards(heroSeat, false);
		int borderColor = -16777216;
		if (isMyTurn()) {
			borderColor = -15839;
		}
		drawRect(1, 96, RecordSerializer.foldX, RecordSerializer.foldY, borderColor);
		if (player.ready) {
			drawWinnerHighlight(heroSeat);
		}

		int chipX = 3;
		int chipY = 93;
		if (gameType == 1) {
			chipX = 25;
			chipY = 83;
		}

		if (player.losses > 0 && !hand.waiting) {
			if (gameType == 1) {
				drawChipStack(chipX + 12, chipY, drawChipStack(chipX, chipY, player.losses, 4), 4);
				drawText(player.pendingCode, 1, 72, font, 262144, -15839);
			} else {
				drawChipStack(chipX + 12, chipY, drawChipStack(chipX, chipY, player.losses, 4), 4);
			}
		}

		if (isMyTurn()) {
			fillRect(0, 142, 128 * timeLeft / turnTimeLimit, 7, -3735552);
		}

		if (hand.showdown) {
			String text = "";
			boolean hasText = false;
			if (player.sharing) {
				String winText = "YOU WIN " + player.note;
				text = winText + ".";
				text = text + " ";
				hasText = true;
			}

			if (!canContinue) {
				text = text + "5.Continue";
				hasText = true;
			}
			if (hasText) {
				Rect r = new Rect();
				r.x = 1;
				r.y = 140;
				r.width = 126;
				r.height = 10;
				drawText(text, r, font, 262144,
						Strings.colors[seatPos]);
			}
		}
	}

	public final void drawHoleCards(int startX, int startY) {
		boolean revealed;
		for (byte i = 0; i < 5; i++) {
			if (seatInHand[i]) {
				drawCardValue(startX + 14 * i, startY, hand.cardValues[i]);
				if (hand.showdown) {
					for (byte card = 0; card < 5; card++) {
						revealed = false;
						for (byte w = 0; w < 6; w++) {
							if (hand.players[w].ready
									&& hand.players[w].sharing
									&& hand.seatWins[w][card]) {
								revealed = true;
								break;
							}
						}

						if (revealed) {
							drawWinnerMark(startX + 14 * card, startY);
						}
					}
				}
			}
		}
	}

	public final void drawPotBox() {
		boolean isWinner = false;
		for (byte i = 0; i < hand.potWinnerCounts[0]; i++) {
			if (hand.potWinners[0][i] == heroSeat) {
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

		if (width < maxLineWidth + 2) {
			width = maxLineWidth + 2;
		}

		if (gameType == 1) {
			height = 65;
		}

		if (isWinner) {
			// header strip holding the pot icon above the result text
			int headerHeight = RecordSerializer.potIconHeight + 4;
			int bodyHeight = height - headerHeight;
			fillRect(0, 24, width, headerHeight, -13761022);
			fillRect(0, 24 + headerHeight, width, bodyHeight, -11989753);
			int x = (width >> 1)
					- (RecordSerializer.sliderX >> 1);
			drawImage(game.potIcon, seatPos, x, 26);
		} else {
			fillRect(0, 24, width, height, -11989753);
		}

		drawLine(0, 24, width, 24, -15839);
		drawLine(0, 24 + height, width, 24 + height, -15839);
		drawLine(0, 24, 0, 24 + height, -15839);
		drawLine(width, 24, width, 24 + height, -15839);
		if (!potVisible) {
			drawPotAmounts((byte) 4);
		}

	}

	public final void drawPotAmounts(byte potIndex) {
		if (resultCount < 1) {
			return;
		}
		boolean isWinner = false;
		for (byte i = 0; i < hand.potWinnerCounts[0]; i++) {
			if (hand.potWinners[0][i] == heroSeat) {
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
			int headerHeight = RecordSerializer.potIconHeight + 4;
			centerY = 24 + headerHeight + (boxHeight - headerHeight >> 1);
		} else {
			centerY = 24 + (boxHeight >> 1);
		}

		int left = -maxLineWidth;
		int halfWidth;
		if (gameType == 1) {
			halfWidth = 39;
		} else {
			halfWidth = 26;
		}

		if (halfWidth * 2 < maxLineWidth + 2) {
			halfWidth = maxLineWidth + 2 >> 1;
		}

		int anchor = 65536;
		int step = halfWidth + (maxLineWidth >> 1);
		int x = left + step * (potIndex + 1) / 5;
		int top = centerY - (labelFont.height * resultCount >> 1);
		Rect r = new Rect();
		r.x = x;
		r.width = maxLineWidth;
		r.height = labelFont.height;

		for (byte i = 0; i < resultCount; i++) {
			r.y = top + labelFont.height * i;
			drawText(resultLines[i], r, labelFont, anchor,
					Strings.colors[seatPos]);
		}
	}

	public final void drawPotText(int x, int y, byte pot) {
		String info;
		if (pot == 0) {
			info = "POT:";
		} else {
			if (pot != 1) {
				return;
			}

			info = "SP:";
		}

		if (hand.potCounts[pot] == 0) {
			return;
		}

		info = info + hand.potAmounts[pot];
		drawText(info, 1, 10 * pot, font, 262400, -15839);
	}

	public final void buildResultText() {
		for (byte i = 0; i < 5; i++) {
			this.resultLines[i] = "";
		}

		byte line = 0;
		byte winnerCount = hand.potWinnerCounts[0];
		byte winner = hand.potWinners[0][0];
		evaluateHands(hand);
		PlayerData player = hand.players[winner];

		if (winnerCount == 1) {
			for (byte i = 0; i < 6; i++) {
				if (hand.players[i].chips > 0) {
					winner = i;
					hand.potWinners[0][0] = i;
					player = hand.players[winner];
					break;
				}
			}

			if (winner != heroSeat) {
				String displayName = player.name.toUpperCase();
				if (labelFont.stringWidth(displayName, 16777216) > 103) {
					displayName = RecordSerializer.truncate(displayName, 103, labelFont, 16777216);
				}

				resultLines[0] += displayName;
				resultLines[1] += "WINS";
				resultLines[1] += " ";
				resultLines[1] += player.note;
				line = 2;
				resultLines[1] += "!";
			}
		} else {
			resultLines[0] += player.note;
			line = 2;
			resultLines[1] += "SPLIT POT!";
		}

		if (hand.handOver) {
			byte[] ranks = new byte[5];

			for (byte i = 0; i < 5; i++) {
				ranks[i] = player.deckOrder[i];
			}

			switch (player.lastCard) {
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

			resultLines[line] += ".";
		} else {
			if (gameType == 1) {
				if (winner == 0) {
					resultLines[line++] = hand.players[1].name.toUpperCase();
				} else {
					resultLines[line++] = hand.players[0].name.toUpperCase();
				}
			} else {
				resultLines[line++] = "ALL OTHER";
				resultLines[line++] = "PLAYERS";
			}

			resultLines[line] = "FOLDED.";
		}

		resultCount = (byte) (line + 1);
		maxLineWidth = 0;

		for (byte i = 0; i < 5; i++) {
			int width = labelFont.stringWidth(resultLines[i], 16777216);
			if (width > maxLineWidth) {
				maxLineWidth = width;
			}
		}

	}

	public final void drawDealerButton() {
		drawImage(game.dealerImage, 0, 0, 118);
		raiseField.paint(graphics);
		int leftX = this.dealerX;
		leftX = leftX - 9;
		leftX = leftX - 4;
		int y = dealerY + 4;
		if (dealerActive) {
			drawArrow(leftX, y, 0, -15839);
		} else {
			drawArrow(leftX, y, 0, -8167680);
		}

		int buttonX = this.dealerX + buttonOffset;
		buttonX = buttonX + 6;
		buttonX = buttonX + 3;
		if (buttonActive) {
			drawArrow(buttonX, y, 1, -15839);
			return;
		}
		drawArrow(buttonX, y, 1, -8167680);
	}
}
