/*
 * Runs a timed arrow-matching mini-game for one pet. startLevel resets the score, bonus multiplier
 * and clock. tick then alternates an idle wait with an input window that shows a row of four
 * random arrows, scores a missed window, scrolls the pet sideways and counts down the two-minute
 * limit. update turns key flags into arrow presses for onArrowKey, or into quit-dialog, replay and
 * exit actions. render follows the pet with the scenery, then draws the beat timer, arrows, score
 * bar, dialogs and a drifting score popup.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends Scene {
	/**
	 * True while the quit dialog is shown; update then only takes the yes and no keys.
	 */
	private boolean menuOpen = false;

	private boolean levelRunning = false;
	private int petIndex = 0;
	private int startX = 32;
	private int startY = 32;
	private int levelWidth;

	/**
	 * Best score so far, seeded from the pet's stored high score in startLevel and written back to
	 * the pet on replay or exit.
	 */
	private static int bestScore = 0;
	private static int score = 0;
	/**
	 * Score multiplier, never below 1: raised by each fully matched row, halved by each missed
	 * row, and subtracted from the beat waits in tick.
	 */
	private static int bonusLevel;

	private static int timeLimit = 120; // in seconds
	private static int startSeconds;
	private static int timeLeft;

	/**
	 * Correct presses this level, cut by 4 (not below 0) on each missed row; awardBonus turns it
	 * into growth.
	 */
	private static int matchCount = 0;

	private static Image arrowImage;
	private int arrowX;
	private int arrowY;
	/**
	 * Frame index per slot: 0 to 3 is the direction to press, plus 4 once matched or plus 8 once
	 * missed, which selects a lower row of the arrow image.
	 */
	private int[] arrows;
	private static int arrowIndex;
	private boolean arrowsAnimating;
	private boolean inputEnabled;
	private int streak;

	private int arrowFrameWidth = 24;
	private int arrowFrameHeight = 24;
	private int arrowGap = 5;
	private int margin = 5;

	private int arrowsShown;
	private int scrollSpeed;

	private long messageStartTime;
	private static String message = "";
	private boolean showingMessage;

	private static int lastBeatTime;
	private static int nowTime;
	private static int beatInterval;
	private static int tickCount;
	/**
	 * Pet frame delay: cut by 2 on each full row, then raised by 1 every 21 ticks up to the pet's
	 * animDelay minus 1.
	 */
	private int stepDelay;

	/**
	 * Score popup: popupElapsed is the leftward step, which grows by one each tick, and popupSpeed
	 * is the upward step.
	 */
	private boolean popupVisible;
	private int popupX;
	private int popupY;
	private String popupText;
	private int popupElapsed;
	private int popupSpeed;

	public GameScreen() {
		arrows = new int[4];

		if (Resources.smallScreen) {
			margin = 1;
			arrowGap = 2;
		}
	}

	public static void loadImages() {
		arrowImage = Resources.loadImage("/Image/runArrow.png");
	}

	public final void startLevel(int index, int startX, int startY) {
		this.menuOpen = false;
		leftText = "";
		rightText = Text.backText;

		this.petIndex = index;
		this.levelWidth = PetScreen.pets[this.petIndex].posX;
		this.startX = startX;
		this.startY = startY;

		if (bestScore < PetScreen.pets[petIndex].highScore) {
			bestScore = PetScreen.pets[petIndex].highScore;
		}

		PetScreen.pets[this.petIndex].showMohoi = false;
		PetScreen.pets[this.petIndex].centerPosition();
		PetScreen.pets[this.petIndex].setSpriteFrames(
				PetScreen.pets[this.petIndex].type,
				PetScreen.pets[this.petIndex].lifeStage, 2);
		PetScreen.pets[this.petIndex].setMoveSpeed(2);
		scrollSpeed = PetScreen.pets[this.petIndex].moveSpeed;
		stepDelay = PetScreen.pets[this.petIndex].animDelay;
		PetScreen.pets[this.petIndex].facingLeft = false;

		score = 0;
		bonusLevel = 1;
		matchCount = 0;
		arrowsShown = 0;

		startSeconds = (int) (System.currentTimeMillis() / 1000);
		timeLeft = timeLimit;
		lastBeatTime = (int) (System.currentTimeMillis() / 100);

		beatInterval = 20;
		streak = 0;
		arrowsAnimating = false;
		inputEnabled = false;

		// Centres four frames with their gaps; a 240-pixel screen gives (240 - 4 * 29) / 2 = 62.
		arrowX = (screenWidth - arrows.length * (arrowFrameWidth + arrowGap))
				>> 1;
		arrowY = screenHeight - 16 - arrowFrameHeight - (margin * 3);

		levelRunning = true;

		for (int i = 0; i < arrows.length; i++) {
			arrows[i] = Resources.random.nextInt(4);
		}
	}

	public final void render(Graphics g) {
		// translate is relative, so subtracting the current offset sets an absolute shift of
		// screenWidth/2 - levelWidth - startX/2, keeping the moving pet in view.
		g.translate(
				(screenWidth / 2)
						- levelWidth
						- (startX / 2)
						- g.getTranslateX(),
				0);

		PetScreen.scenery.draw(g);
		PetScreen.drawShadow(g);
		PetScreen.pets[petIndex].drawPet(g);
		g.translate(
				-g.getTranslateX(),
				-g.getTranslateY());

		if (levelRunning) {
			int timerWidth = 60;
			int timerHeight = 6;
			int timerX = (screenWidth - timerWidth) >> 1;
			int timerY = screenHeight - 16 - timerHeight - (margin / 2);

			if (arrowsAnimating) {
				// Fill uses the same max(16, beatInterval - bonus/2) window as tick; 14 of 28
				// tenths fills 30 of 60 pixels.
				int fillWidth = timerWidth * (nowTime - lastBeatTime)
						/ Math.max(16, beatInterval - (bonusLevel / 2));

				g.setColor(Resources.accentColor);
				g.fillRect(timerX, timerY, fillWidth, timerHeight);

				try {
					for (int i = 0; i < arrows.length; i++) {
						g.drawRegion(
								arrowImage,
								0,
								(arrows[i] * arrowFrameHeight),
								arrowFrameWidth,
								arrowFrameHeight,
								Sprite.TRANS_NONE,
								arrowX + (i * (arrowFrameWidth + arrowGap)),
								arrowY,
								20);
					}
				} catch (Exception e) {
					System.out.println("error: drawRegion arrow - out of array");
				}
			}

			g.setColor(arrowsAnimating
					? Resources.alertColor
					: Resources.accentColor);
			g.drawRect(timerX, timerY, timerWidth, timerHeight);
		}

		if (showingMessage) {
			Resources.smallFont.drawString(
					message,
					screenWidth >> 1,
					arrowY - Resources.smallFont.getHeight() - (margin / 2),
					2,
					g);
		}

		g.setColor(Resources.panelColor);
		g.fillRect(
				0,
				0,
				screenWidth,
				Resources.smallFont.getHeight() + margin);

		Resources.smallFont.drawString(
				Text.scoreText + " : " + score
						+ "\n"
						+ Text.highScoreText + " : " + bestScore
						+ "\nBONUS:  X " + bonusLevel,
				margin,
				margin,
				0,
				g);

		Resources.largeFont.drawString(
				"TIME : " + timeLeft,
				screenWidth - Resources.largeFont.stringWidth("TIME_:________"),
				margin,
				0,
				g);

		if (menuOpen || !levelRunning) {
			int fontHeight = Resources.smallFont.getHeight();

			g.setColor(Resources.panelColor);
			g.fillRect(
					0,
					screenHeight - 16,
					screenWidth,
					16);

			if (!levelRunning) {
				// Subtraction binds tighter than the shift, so this is (screenHeight - 2 *
				// fontHeight) / 2, half a line below the top of the three-line box.
				int boxY = screenHeight - (fontHeight << 1) >> 1;
				String boxText = Text.messages[Text.categoryMiniGame][1]
						+ "\n"
						+ Text.scoreText + " : " + score;
				int boxWidth = Resources.smallFont.stringWidth(boxText) + 20;

				g.fillRoundRect(
						screenWidth - boxWidth >> 1,
						screenHeight - fontHeight * 3 >> 1,
						boxWidth,
						fontHeight * 3,
						10, 10);

				Resources.smallFont.drawString(
						boxText,
						screenWidth >> 1,
						boxY,
						2,
						g);
			}

			if (menuOpen) {
				int boxY = screenHeight - fontHeight * 3 >> 1;
				String boxText = Text.messages[Text.categoryMiniGame][0]
						+ "\n"
						+ Text.scoreText + " : " + score;
				int boxWidth = Resources.smallFont.stringWidth(boxText) + 20;

				g.fillRoundRect(
						screenWidth - boxWidth >> 1,
						screenHeight - (fontHeight << 2) >> 1,
						boxWidth,
						fontHeight << 2,
						10, 10);

				Resources.smallFont.drawString(
						boxText,
						screenWidth >> 1,
						boxY,
						2,
						g);
			}
		}

		if (popupVisible && !menuOpen) {
			Resources.smallFont.drawString(
					popupText,
					popupX,
					popupY,
					0,
					g);
		}
	}

	public final void update() {
		if (menuOpen) {
			if (keyStates[6]) {
				exitLevel(true);
			}

			if (keyStates[7]) {
				exitLevel(false);
				leftText = "";
				rightText = Text.backText;
			}
		} else if (levelRunning) {
			if (keyStates[7]) {
				menuOpen = true;
				leftText = Text.yesText;
				rightText = Text.noText;
			}

			// Key slots 0 to 3 map to directions 2, 3, 0 and 1; presses count only while
			// inputEnabled is true.
			if (keyStates[0] && inputEnabled) {
				onArrowKey(2);
			}

			if (keyStates[1] && inputEnabled) {
				onArrowKey(3);
			}

			if (keyStates[2] && inputEnabled) {
				onArrowKey(0);
			}

			if (keyStates[3] && inputEnabled) {
				onArrowKey(1);
			}
		} else {
			if (keyStates[6]) {
				if (bestScore > PetScreen.pets[petIndex].highScore) {
					PetScreen.pets[petIndex].highScore = bestScore;
				}

				awardBonus();
				startLevel(petIndex, startX, startY);
			}

			if (keyStates[7]) {
				menuOpen = true;
				leftText = Text.yesText;
				rightText = Text.noText;
			}
		}

		resetKeys();
	}

	public final void tick() {
		if (levelRunning) {
			nowTime = (int) (System.currentTimeMillis() / 100);

			if (!arrowsAnimating) {
				// Times are in tenths of a second. The idle wait ends after beatInterval minus
				// bonus (19 at bonus 1); the new row then gets a 30-tenth beat.
				if (nowTime - lastBeatTime > beatInterval - bonusLevel) {
					beatInterval = 30;
					lastBeatTime = (int) (System.currentTimeMillis() / 100);

					for (int i = 0; i < arrows.length; i++) {
						arrows[i] = Resources.random.nextInt(4);
					}

					arrowIndex = 0;
					streak = 0;
					arrowsAnimating = true;
					inputEnabled = true;
					PetScreen.pets[petIndex].showMohoi = false;
					arrowsShown += arrows.length;
				}
			} else {
				// Window is beatInterval - bonus/2, at least 16; bonus 6 gives 30 - 3 = 27 tenths.
				int delay = beatInterval - (bonusLevel / 2);

				if (delay < 16) {
					delay = 16;
				}

				if (nowTime - lastBeatTime > delay) {
					// Fewer than four matches when the window closes is a miss: bonus 5 drops to
					// 2, four matches are taken back, and a message and vibration follow.
					if (streak < 4) {
						bonusLevel /= 2;

						if (bonusLevel < 1) {
							bonusLevel = 1;
						}

						matchCount -= 4;

						if (matchCount < 0) {
							matchCount = 0;
						}

						if (!showingMessage) {
							showMessage(2);
						}

						CMidlet.vibrate(120);
					}

					streak = 0;
					beatInterval = 20;
					lastBeatTime = (int) (System.currentTimeMillis() / 100);
					arrowsAnimating = false;
					inputEnabled = false;
				}
			}

			tickCount++;

			// Every 21 ticks the speed gained from full rows decays by 1 toward the pet's own move
			// speed.
			if (tickCount > 20) {
				tickCount = 0;
				scrollSpeed--;

				if (scrollSpeed < PetScreen.pets[petIndex].moveSpeed) {
					scrollSpeed = PetScreen.pets[petIndex].moveSpeed;
				}

				stepDelay++;

				if (stepDelay > PetScreen.pets[petIndex].animDelay - 1) {
					stepDelay = PetScreen.pets[petIndex].animDelay - 1;
				}

				PetScreen.pets[petIndex].setFrameDelay(stepDelay);
			}

			if (showingMessage) {
				if (((System.currentTimeMillis() - messageStartTime) / 100) > 10) {
					showingMessage = false;
				}
			}
		}

		PetScreen.pets[petIndex].posX += scrollSpeed;
		PetScreen.pets[petIndex].updateSprite();
		levelWidth = PetScreen.pets[petIndex].posX;
		PetScreen.scenery.update();

		timeLeft = timeLimit - (int) ((System.currentTimeMillis() / 1000) - startSeconds);

		if (timeLeft <= 0) {
			timeLeft = 0;
			levelRunning = false;

			if (leftText == "" || leftText == null) {
				leftText = Text.replayText;
			}

			if (score > bestScore) {
				bestScore = score;
			}
		}

		if (popupVisible) {
			popupX -= popupElapsed;
			popupY -= popupSpeed;
			popupElapsed++;

			if (popupX < 0) {
				popupVisible = false;
			}
		}
	}

	private void exitLevel(boolean saveProgress) {
		if (saveProgress) {
			if (score > bestScore) {
				bestScore = score;
			}

			GameCanvas.gameScene.enter();
			PetScreen.scenery.setLevelSize(screenWidth, screenHeight);
			PetScreen.pets[petIndex].highScore = bestScore;
			PetScreen.pets[petIndex].resetState();
			leftText = "";

			awardBonus();

			System.gc();

			GameCanvas.currentScene = GameCanvas.gameScene;
		} else {
			menuOpen = false;
		}
	}

	/**
	 * Needs at least 10000 points: 100000 or more passes true to applyCare, 50000 or more also
	 * calls onTouch(2), and growth is matchCount * 5. For example, 60000 points with 40 matches
	 * gives applyCare(false), onTouch(2) and 200 growth.
	 */
	private void awardBonus() {
		if (score >= 10000) {
			if (score >= 100000) {
				PetScreen.pets[petIndex].applyCare(true);
			} else {
				PetScreen.pets[petIndex].applyCare(false);
			}

			if (score >= 50000) {
				PetScreen.pets[petIndex].onTouch(2);
			}

			PetScreen.pets[petIndex].addGrowth(true, matchCount * 5);
		}
	}

	/**
	 * Marks the current slot matched (+4) or missed (+8). Only correct presses raise streak, so
	 * the 1000-point reward needs all four matched. It uses the bonus before the increment, then
	 * adds 4 to the scroll speed, capped at 12.
	 */
	private void onArrowKey(int direction) {
		if (arrows[arrowIndex] == direction) {
			arrows[arrowIndex] += 4;
			streak++;
			score += 10 * bonusLevel;
			matchCount++;
			showPopup("10 X " + bonusLevel);
		} else {
			arrows[arrowIndex] += 8;
			CMidlet.vibrate(80);
			showMessage(3);
		}

		if (streak >= 4) {
			score += 1000 * bonusLevel;
			showPopup("1000 X " + bonusLevel);
			bonusLevel++;

			if (PetScreen.pets[petIndex].moveSpeed > 0) {
				scrollSpeed += 4;
				stepDelay -= 2;

				if (stepDelay < 1) {
					stepDelay = 1;
				}

				PetScreen.pets[petIndex].setFrameDelay(stepDelay);
			}

			if (scrollSpeed > 12) {
				scrollSpeed = 12;
			}

			PetScreen.pets[petIndex].showMohoi = true;
			showMessage(4);
		}

		arrowIndex++;

		if (arrowIndex > arrows.length - 1) {
			arrowIndex = 0;
			inputEnabled = false;
		}
	}

	/**
	 * Each call restarts the timer, so the message shows for just over a second after the latest
	 * call.
	 */
	private void showMessage(int textId) {
		messageStartTime = System.currentTimeMillis();
		message = Text.messages[Text.categoryMiniGame][textId];

		if (!showingMessage) {
			showingMessage = true;
		}
	}

	/**
	 * Starts just up and left of centre; scrollSpeed 6 gives an upward step of 3 and a first
	 * leftward step of 1, and zero results are raised.
	 */
	private void showPopup(String text) {
		popupText = text;
		popupX = (screenWidth >> 1) - 10;
		popupY = (screenHeight >> 1) - 10;
		popupSpeed = scrollSpeed / 2;

		if (popupSpeed <= 0) {
			popupSpeed = 3;
		}

		popupElapsed = scrollSpeed / 4;

		if (popupElapsed <= 0) {
			popupElapsed = 1;
		}

		popupVisible = true;
	}
}
