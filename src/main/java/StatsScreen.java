/*
 * Shows a pet's status on two pages laid side by side on a strip two screens wide: five stat bars
 * with icons and percentages, then level, experience, play time, mini-game high score and time
 * since last played. updatePet copies these values from a Pet and must run before render. render
 * shifts the strip by scrollX, draws only a page near the view, then the fixed title, border and
 * clock. Left and right keys choose a page through moveFocus, and tick eases scrollX toward it.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class StatsScreen extends Scene {
	private int petIndex;

	private int level;
	private int experience;

	private int hours;
	private int playSeconds;

	private int miniScore;
	private int lastPlayedTime;
	private int elapsedSeconds;

	private String lastPlayedText = "";

	/**
	 * Stats in row order (hunger, training, fun, cleanliness, health), shown as a percentage of
	 * 5000.
	 */
	private int[] statValues;
	private int percent;
	private int barWidth;

	/**
	 * Icon row in PetScreen.menuIcons for each stat, in statValues order.
	 */
	private int[] statIcons;
	private static Image barImage;
	private static Image barEndImage;

	private int pad = 5;
	private int gap = 5;
	private int rowsTop;
	private int[] rowY = new int[5];
	private int iconX;

	private int scrollX;
	private int scrollStep;
	private boolean scrolling;
	private static int focusIndex;
	/**
	 * scrollX for each page: 0 for the stat bars, screenWidth for the growth page.
	 */
	private static int[] barTargets;

	/**
	 * GameCanvas.gameScene must exist first, since its item sizes set the row layout.
	 */
	public StatsScreen() {
		if (Resources.smallScreen) {
			pad = 3;
			gap = 1;
		}

		if (!Resources.smallScreen) {
			// Large screens centre the rows vertically, one font height down to leave room for
			// labels, spaced by itemHeight plus twice pad.
			rowsTop = (screenHeight - (rowY.length * (pad + GameCanvas.gameScene.itemHeight))) >> 1;

			for (int i = 0; i < rowY.length; i++) {
				rowY[i] = rowsTop + Resources.smallFont.getHeight() + (i * ((pad << 1) + GameCanvas.gameScene.itemHeight));
			}
		} else {
			// Small screens start below the large title and space rows by pad plus two-thirds of
			// itemHeight.
			rowsTop = (pad * 6) + Resources.largeFont.getHeight();

			for (int i = 0; i < rowY.length; i++) {
				rowY[i] = rowsTop + (i * (pad + ((GameCanvas.gameScene.itemHeight << 1) / 3)));
			}
		}

		statIcons = new int[] {1, 2, 3, 7, 6};
		// Centres an icon, the gap, a 64-pixel span and the "100%" text.
		iconX = (screenWidth - (64 + GameCanvas.gameScene.itemHeight + gap + Resources.smallFont.stringWidth("100%"))) >> 1;
		barTargets = new int[] {0, screenWidth};
		scrollX = barTargets[0];
		focusIndex = 0;
	}

	public static void loadImages() {
		barImage = Resources.loadImage("/Image/value1.png");
		barEndImage = Resources.loadImage("/Image/value2.png");
	}

	public final void updatePet(Pet pet) {
		petIndex = PetScreen.activePet;
		experience = pet.growth;
		// Each level takes 5000 growth; 12500 gives level 2 and, in render, 50% experience.
		level = experience / 5000;
		hours = pet.cycleCount;
		playSeconds = pet.ticks;
		miniScore = pet.highScore;
		lastPlayedTime = pet.lastTime;
		elapsedSeconds = (int) (System.currentTimeMillis() / 1000) - lastPlayedTime;

		int minutesAway = elapsedSeconds / 60;
		int hoursAway = elapsedSeconds / 3600;
		int daysAway = elapsedSeconds / 86400;

		// Uses minutes below an hour, hours below a day, else days; 5400 seconds is 90 minutes, so
		// it reads 1 hour.
		if (minutesAway < 60) {
			lastPlayedText = minutesAway + " " + Text.minutesText;
		} else {
			if (hoursAway < 24) {
				lastPlayedText = hoursAway + " " + Text.hoursText;
			} else {
				lastPlayedText = daysAway + " " + Text.daysText;
			}
		}

		if (!Resources.smallScreen) {
			lastPlayedText = Text.messages[Text.categoryStatus][0] + "\n"
					+ lastPlayedText
					+ Text.messages[Text.categoryStatus][1];
		} else {
			lastPlayedText = Text.messages[Text.categoryStatus][2] + " "
					+ lastPlayedText
					+ Text.messages[Text.categoryStatus][1];
		}

		statValues = new int[5];
		statValues[0] = pet.hunger;
		statValues[1] = pet.training;
		statValues[2] = pet.fun;
		statValues[3] = pet.cleanliness;
		statValues[4] = pet.health;
	}

	public final void render(Graphics g) {
		// Absolute shift by -scrollX: page 0 starts at x 0, page 1 at screenWidth.
		g.translate(-scrollX - g.getTranslateX(), 0);
		g.setColor(Resources.statsBackColor);
		g.fillRect(0, 0, screenWidth << 1, screenHeight);

		if (rightText == "" || rightText == null) {
			rightText = Text.backText;
		}

		int itemX = ((screenWidth * 3) / 5);
		int headerX = screenWidth - itemX >> 1;
		int headerY = rowsTop - (pad << 3);

		// -getTranslateX() equals scrollX here; a page is drawn only within one screen width of
		// the view.
		if (-g.getTranslateX() > barTargets[0] - screenWidth && -g.getTranslateX() < barTargets[0] + screenWidth) {
			int iconWidth = GameCanvas.gameScene.itemWidth;
			int iconHeight = GameCanvas.gameScene.itemHeight;
			int barX = iconX + GameCanvas.gameScene.itemWidth + gap;

			if (!Resources.smallScreen) {
				g.setColor(Resources.headerColor);
				g.fillRect(headerX, headerY - 5, itemX, Resources.smallFont.getHeight() + 10);

				Resources.smallFont.drawString(
						Text.messages[Text.categoryStatus][Text.statusPageTitle],
						screenWidth >> 1,
						headerY,
						2,
						g);
			}

			for (int i = 0; i < statIcons.length; i++) {
				int barY = rowY[i] - (barImage.getHeight() / 2);
				int labelY = barY - Resources.smallFont.getHeight() - (pad / 2);

				if (!Resources.smallScreen) {
					g.setColor(Resources.rowColor);
					g.fillRect(headerX, rowY[i] - (iconHeight / 2), itemX, iconHeight);
				}

				g.drawRegion(
						PetScreen.menuIcons,
						0,
						(statIcons[i] * iconHeight),
						iconWidth,
						iconHeight,
						Sprite.TRANS_NONE,
						iconX,
						rowY[i] - (iconHeight / 2),
						0);

				// A stat of 2500 gives 50% and a bar half the image width; the width is kept at 1
				// pixel or more.
				percent = (statValues[i] * 100) / 5000;
				barWidth = (percent * barImage.getWidth()) / 100;

				if (barWidth <= 0) {
					barWidth = 1;
				}

				g.drawRegion(
						barImage,
						0,
						0,
						barWidth,
						barImage.getHeight(),
						Sprite.TRANS_NONE,
						barX,
						barY,
						0);

				g.drawImage(barEndImage, barX, barY, 0);
				Resources.smallFont.drawString(
						percent + "%",
						iconX + GameCanvas.gameScene.itemWidth + barImage.getWidth() + (gap * 3),
						rowY[i] - (Resources.smallFont.getHeight() / 2),
						0,
						g);

				if (!Resources.smallScreen) {
					Resources.smallFont.drawString(
							Text.messages[Text.categoryStatus][i + Text.firstBarLabel],
							barX,
							labelY,
							0,
							g);
				}
			}
		}

		if (-g.getTranslateX() > barTargets[1] - screenWidth && -g.getTranslateX() < barTargets[1] + screenWidth) {
			int page1X = screenWidth;
			int page2Width = screenWidth;
			int pageStart1 = page1X + (page2Width - itemX >> 1);

			if (!Resources.smallScreen) {
				g.setColor(Resources.headerColor);
				g.fillRect(pageStart1, headerY - 5, itemX, Resources.smallFont.getHeight() + 10);

				Resources.smallFont.drawString(
						Text.messages[Text.categoryStatus][Text.growthPageTitle],
						page1X + (page2Width >> 1),
						headerY,
						2,
						g);
			}

			String statsText = " - LEVEL: " + level
					+ "\n" + " - EX: "
					+ ((experience % 5000 * 100) / 5000)
					+ "%"
					+ "\n" + " - TIME: "
					+ "\n" + hours
					+ " "
					+ Text.hoursText
					+ " "
					+ (playSeconds / 60)
					+ " "
					+ Text.minutesText
					+ "\n" + " - MINI GAME SCORE:"
					+ "\n" + miniScore
					+ "\n" + lastPlayedText;

			if (!Resources.smallScreen) {
				PetScreen.pets[petIndex].drawAt(
						page1X + (page2Width - PetScreen.pets[petIndex].width >> 1),
						rowsTop - (pad << 2),
						g);

				Resources.smallFont.drawString(
						statsText,
						page1X + (page2Width >> 1),
						rowsTop - (pad << 2) + PetScreen.pets[petIndex].height + (pad << 1),
						2,
						g);
			} else {
				Resources.smallFont.drawString(
						statsText,
						page1X + (page2Width >> 1),
						rowsTop - (pad * 6),
						2,
						g);
			}
		}

		g.translate(-g.getTranslateX(), -g.getTranslateY());
		Resources.largeFont.drawString(
				Text.petMenuItems[2],
				screenWidth >> 1,
				pad,
				2,
				g);

		int titleWidth = Resources.largeFont.stringWidth(Text.petMenuItems[2]);
		int titleHeight = Resources.largeFont.getHeight();

		Resources.drawTextHighlight(screenWidth >> 1, pad + (titleHeight >> 1), titleWidth, g);

		if (!Resources.smallScreen) {
			Resources.drawBorder(gap, g);
		} else {
			Resources.drawBorder(0, g);
		}

		Resources.smallFont.drawString(
				"TIME " + Resources.clock.get(Calendar.HOUR_OF_DAY) + ":" + Resources.clock.get(Calendar.MINUTE) + ":" + Resources.clock.get(Calendar.SECOND),
				8,
				screenHeight - 16,
				0,
				g);
	}

	/**
	 * Key 2 goes to the previous page, key 3 to the next, and key 7 returns to the main scene.
	 */
	public final void update() {
		if (keyStates[2]) {
			moveFocus(false);
		}

		if (keyStates[3]) {
			moveFocus(true);
		}

		if (keyStates[7]) {
			rightText = "";
			GameCanvas.gameScene.inSubMenu = false;
			System.gc();
			GameCanvas.currentScene = GameCanvas.gameScene;
		}

		resetKeys();
	}

	/**
	 * Steps by scrollStep and halves it down to 1 until equal: 0 to 240 goes 120, 180, 210, 225,
	 * 232, 235, then 1 pixel at a time.
	 */
	public final void tick() {
		if (!Resources.smallScreen) {
			PetScreen.pets[petIndex].updateSprite();
		}

		if (scrolling) {
			if (scrollX < barTargets[focusIndex]) {
				scrollX += scrollStep;
				scrollStep /= 2;

				if (scrollStep < 1) {
					scrollStep = 1;
				}
			} else if (scrollX > barTargets[focusIndex]) {
				scrollX -= scrollStep;
				scrollStep /= 2;

				if (scrollStep < 1) {
					scrollStep = 1;
				}
			} else {
				scrolling = false;
			}
		}
	}

	/**
	 * Wraps both ways, so with two pages either key toggles; the step starts at half the remaining
	 * distance.
	 */
	private void moveFocus(boolean followingPage) {
		if (!followingPage) {
			focusIndex--;

			if (focusIndex < 0) {
				focusIndex = barTargets.length - 1;
			}
		} else {
			focusIndex++;

			if (focusIndex > barTargets.length - 1) {
				focusIndex = 0;
			}
		}

		scrollStep = Math.abs(scrollX - barTargets[focusIndex]) / 2;
		scrolling = true;
	}
}
