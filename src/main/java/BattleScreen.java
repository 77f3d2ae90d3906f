/*
 * Runs a pet battle scene as a small state machine with six states: the battle menu, an opponent
 * picker, the player's stat sheet, a short VS splash, a turn-based fight and a result splash.
 * reset prepares the player's fighter from the active pet and rolls five opponents near its level.
 * setState sets up each state's slide, scroll or timer, tick advances those animations and the
 * fight every frame, and render draws whichever state is current. update turns key presses into
 * cursor moves, state changes and player casts. castSpell serves both sides: it spends MP, starts
 * a SpellEffect and queues damage that tick applies once the effect reports its hit.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends Scene {
	
	/**
	 * The HP strip has three 8-pixel rows that render crops: the empty bar at y 0, the HP fill at
	 * y 8 and the MP fill at y 16. The skill sheet is a column of 24x24 icons indexed by skill id.
	 */
	private static Image hpBarImage, skillIconImage;
	private static int fighterCount = 2;
	/**
	 * Maps each fighter index to a position slot in slotX/slotY; reset puts the player in slot 0
	 * and the opponent in slot 1.
	 */
	private static int[] fighterSlots = new int[fighterCount]; // 0 = left, 1 = right
	private static int[] slotX = new int[fighterCount];
	private static int[] slotY = new int[fighterCount];
	/**
	 * Index of the opponent in fighters and spells; the player is addressed everywhere by the
	 * literal index 0.
	 */
	private static int opponentIndex = 1;
	private static Pet[] fighters = new Pet[fighterCount];
	private static SpellEffect[] spells = new SpellEffect[fighterCount];
	private int skillCount = 4;
	/**
	 * Four skill ids per side, filled by setRowSkills; each id picks an icon row, the mana cost
	 * and the effect that is spawned.
	 */
	private byte[] skillIdsPlayer = new byte[skillCount];
	private byte[] skillIdsEnemy = new byte[skillCount];
	private byte cursorIndex = 0;
	/**
	 * Fixed when the class loads; on the fight screen the player stands below this line and the
	 * opponent above it.
	 */
	public static int screenCenterY = screenHeight / 2;
	private int margin;
	private boolean menuOpen; 
	private boolean battleActive; 
	/**
	 * enemyTurnPending and playerTurnPending stay true from a cast until tick clears them, which
	 * blocks a second cast by that side.
	 */
	private boolean enemyTurnPending; 
	private boolean playerTurnPending; 
	/**
	 * True while it is the player's turn to cast, false during the opponent's turn.
	 */
	private static boolean playerAttacking;
	private String statusText = "";
	/**
	 * Hits per turn come from the speed ratio set in setState; hitsRemaining counts the casts left
	 * in the current turn.
	 */
	private int playerHits,enemyHits,hitsRemaining;
	/**
	 * Time of each fighter's last MP regeneration, in tenths of a second.
	 */
	private int[] regenTimes = new int[fighterCount];
	/**
	 * Length of the player's turn in tenths of a second, so 100 gives 10 seconds.
	 */
	private int timeLimit = 100; 
	private int timerNow,timerStart;
	private int particleCount;
	private int[] particleX; 
	private int[] particleY;
	private int particleLength;
	private int particleSpeed;
	private boolean particlesOn, hudOn;
	private int hpBarWidth,mpBarWidth;
	private byte state;
	private static boolean transitionDone; // panel reached final position
	/**
	 * stateTime and stateDuration time the VS and result splashes; resultTime and resultDuration
	 * time the pause between a knockout and the result splash.
	 */
	private int stateTime;
	private int stateDuration;
	private int resultTime;
	private int resultDuration;
	private boolean resultShown;
	private String resultText = "";
	private byte menuCursor;
	private int menuSize = 3;
	/**
	 * panelX slides toward slideStep * 2, with slideSpeed halving every tick down to a floor of 3.
	 */
	private int panelX;
	private int panelY;
	private int slideStep;
	private int slideSpeed;
	/**
	 * Info panel rectangle, recomputed on every render in states 1 and 2 from the sliding panelX.
	 */
	private int panelDrawX;
	private int panelDrawY;
	private int panelWidth;
	private int panelHeight;
	private static String playerInfoText;
	private static String enemyInfoText;
	private int optionCount = 5;
	/**
	 * The five opponent candidates: level, type 0 or 1, growth stage 1 to 4, and vertical draw
	 * position in the scrolling list.
	 */
	private int selectedOption;
	private int[] optionLevels = new int[optionCount];
	private int[] optionTypes = new int[optionCount];
	private int[] optionStages = new int[optionCount];
	private int[] optionOffsets = new int[optionCount];
	/**
	 * Per-tick movement of the opponent list; it halves every tick until the selected option sits
	 * at its target.
	 */
	private int scrollStep;
	private boolean scrolling;
	
	/**
	 * Replaces the shared static fighter and spell objects, sizes margins and slide steps for the
	 * screen, and scatters the background streaks.
	 */
	public BattleScreen() {
		
		for (int i=0;i<fighters.length;i++) {
			fighters[i] = new Pet();
		}
		
		for (int i=0;i<spells.length;i++) {
			spells[i] = new SpellEffect();
		}
		
		if (!Resources.smallScreen) {
			margin = 10;
			slideStep = 5;
		} else {
			margin = 4;
			slideStep = 2;
		}
		
		// One streak for every 10 pixels of screen height, so a 320-pixel screen gets 32.
		particleCount = screenHeight / 10;
		particleX = new int[particleCount];
		particleY = new int[particleCount];
		
		for (int i = 0; i <particleCount; i++) {
			particleX[i] = Resources.random.nextInt(screenWidth);
			particleY[i] = Resources.random.nextInt(screenHeight);
		}
		
		selectedOption = 2;
		for (int i=0;i<optionCount;i++) {
			// Options are stacked 37 pixels apart, starting one full screen above the top, so the
			// list scrolls down into view.
			optionOffsets[i] = -screenHeight + (i * 37);
		}
		// Half the distance to the target height; with screenHeight 320, a sprite size of 64 and
		// option 2 at -246, the target is 128 and the step is 187.
		scrollStep = (((screenHeight - fighters[opponentIndex].width) >> 1) - optionOffsets[selectedOption]) / 2;
		particleLength = 25;
		particleSpeed = 20;
		particlesOn = true;
		hudOn = true;
	}
	
	/**
	 * The fight state draws from both images, so these must be loaded before that state renders.
	 */
	public static void loadImages() {
		hpBarImage = Resources.loadImage("/Image/HP104x8.png");
		skillIconImage = Resources.loadImage("/Image/skill_Icon.png");
		SpellEffect.loadImages();
	}
	
	public static void releaseImages() {
		hpBarImage = null;
		skillIconImage = null;
		SpellEffect.unloadImages();
	}
	
	/**
	 * Clears the menu labels, places both fighters, rolls new opponents and returns the scene to
	 * the battle menu.
	 */
	public final void reset() {
		leftText = "";
		rightText = Text.backText;
		menuOpen = false;
		
		// Slot 0 is centred vertically in the lower half and slot 1 in the upper half; with a
		// center of 160 and a height of 64, the Y values are 208 and 48.
		slotX[0] = margin << 1;
		slotX[1] = screenWidth - fighters[opponentIndex].width - (margin << 1);
		slotY[0] = screenCenterY + ((screenCenterY - fighters[0].height) >> 1);
		slotY[1] = (screenCenterY - fighters[opponentIndex].height) >> 1;
		fighterSlots[opponentIndex] = 1;
		fighterSlots[0] = 0;
		// HP and MP changes during the fight are made on fighters[0]. The win and loss code in
		// tick adjusts PetScreen.pets directly.
		fighters[0].copyFrom(PetScreen.pets[PetScreen.activePet]);
		fighters[0].setPosition(slotX[fighterSlots[0]], slotY[fighterSlots[0]]);
		fighters[0].facingLeft = false;
		// Opponent levels lie within 20 of the pet's level, clamped to 1..200; a level 5 pet gives
		// minLevel 1 and maxLevel 25.
		int minLevel = fighters[0].level - 20;
		if (minLevel < 1) minLevel = 1;
		int maxLevel = fighters[0].level + 20;
		if (maxLevel > 200) maxLevel = 200;
		
		for (int i=0;i<optionCount;i++) {
			// nextInt excludes its bound, so levels fall in minLevel..maxLevel-1, and the range
			// must span at least one level or nextInt throws.
			optionLevels[i] = minLevel + Resources.random.nextInt(maxLevel - minLevel);
			optionTypes[i] = Resources.random.nextInt(2);
			// Stage thresholds: level 80 and up gives 4, 40 gives 3, 10 gives 2, and anything
			// lower gives 1.
			if (optionLevels[i] >= 80) optionStages[i] = 4;
			else if (optionLevels[i] >= 40) optionStages[i] = 3;
			else if (optionLevels[i] >= 10) optionStages[i] = 2;
			else optionStages[i] = 1;
		}
		
		// The opponent first shows the currently selected option; selectedOption is not reset
		// here, so the previous choice carries over.
		fighters[opponentIndex].evolve(optionTypes[selectedOption], optionLevels[selectedOption]);
		fighters[opponentIndex].setPosition(slotX[fighterSlots[opponentIndex]], slotY[fighterSlots[opponentIndex]]);
		fighters[opponentIndex].facingLeft = true;
		// Only the player's skills are set here; the opponent's skills are set when the fight
		// starts, once its type is final.
		setRowSkills(0, fighters[0].type);
		
		// Each effect gets its caster's position, a flag that is true for the opponent, and its
		// target's position and size.
		spells[opponentIndex].setup(fighters[opponentIndex].posX, fighters[opponentIndex].posY, true, fighters[0].posX, fighters[0].posY, fighters[0].width, fighters[0].height);
		spells[0].setup(fighters[0].posX, fighters[0].posY, false, fighters[opponentIndex].posX, fighters[opponentIndex].posY, fighters[opponentIndex].width, fighters[opponentIndex].height);
		
		// Built once per reset because the player's stats don't change on this screen;
		// enemyInfoText is rebuilt whenever the selection moves.
		playerInfoText = new StringBuffer(String.valueOf(fighters[0].name))
		.append("\n")
		.append("\n")
		.append(Text.levelText).append(": ").append(fighters[0].level).append("\n")
		.append("HP: ").append(fighters[0].maxHp).append("\n")
		.append("MP: ").append(fighters[0].maxMp).append("\n")
		.append(Text.attackText).append(": ").append(fighters[0].attack).append("\n")
		.append(Text.defenceText).append(": ").append(fighters[0].defence).append("\n")
		.append(Text.speedText).append(": ").append(fighters[0].battleSpeed).toString();
		
		enemyInfoText = new StringBuffer(String.valueOf(fighters[opponentIndex].name))
		.append("\n")
		.append("\n")
		.append(Text.levelText).append(": ").append(fighters[opponentIndex].level).append("\n")
		.append("HP: ").append(fighters[opponentIndex].maxHp).append("\n")
		.append("MP: ").append(fighters[opponentIndex].maxMp).append("\n")
		.append(Text.attackText).append(": ").append(fighters[opponentIndex].attack).append("\n")
		.append(Text.defenceText).append(": ").append(fighters[opponentIndex].defence).append("\n")
		.append(Text.speedText).append(": ").append(fighters[opponentIndex].battleSpeed).toString();
		
		scrolling = true;
		battleActive = false;
		setState((byte) 0); // start at the battle menu
		menuCursor = 0;
	}
	
	/**
	 * Type 0 and type 1 share skill ids 0 and 6 and differ in the last two slots. Any other row or
	 * index leaves both arrays as they were.
	 */
	private void setRowSkills(int index, int row) {
		if (row == 0) {
			if (index == 0) {
				skillIdsPlayer[0] = 0;
				skillIdsPlayer[1] = 6;
				skillIdsPlayer[2] = 2;
				skillIdsPlayer[3] = 4;
				return;
			}
			if (index == opponentIndex) {
				skillIdsEnemy[0] = 0;
				skillIdsEnemy[1] = 6;
				skillIdsEnemy[2] = 2;
				skillIdsEnemy[3] = 4;		
				return;
			}
			
		} else if (row == 1) {
			if (index == 0) {
				skillIdsPlayer[0] = 0;
				skillIdsPlayer[1] = 6;
				skillIdsPlayer[2] = 1;
				skillIdsPlayer[3] = 3;
				return;
				
			} else if (index == opponentIndex) {
				skillIdsEnemy[0] = 0;
				skillIdsEnemy[1] = 6;
				skillIdsEnemy[2] = 1;
				skillIdsEnemy[3] = 3;		
			}
		}
	}
	
	// states: 0 menu, 1 opponent selection, 2 own pet info, 3 "VS" intro, 4 fight, 5 result
	private void setState(byte newState) {
		 state = newState;
		 if (state == 0) {
			 // The menu starts one screen width to the left; with a width of 240 and slideStep 5
			 // it slides from -240 toward 10, with a first step of 125.
			 panelX = -screenWidth;
			 panelY = (screenHeight - ((Resources.titleHeight + margin) * 3)) >> 1;
			 slideSpeed = ((slideStep << 1) - panelX) / 2;
		 } else if (state == 1 || state == 2) {
			 // States 1 and 2 slide in from the right instead, starting at twice the screen width.
			 panelX = screenWidth << 1;
			 panelY = screenHeight >> 1;
			 slideSpeed = (panelX - (slideStep << 1)) / 2;
			 if (state == 1) {
				 // Re-entering the picker restarts the list scroll from above the screen.
				 for (int i=0;i<optionCount;i++) {
					 optionOffsets[i] = -screenHeight + (i * 37);
				 }
				 scrollStep = (((screenHeight - fighters[opponentIndex].width) >> 1) - optionOffsets[selectedOption]) / 2;
				 scrolling = true;
			 }
		 } else if (state == 3) {
			 // Five tenths; because tick tests elapsed > 5, the splash lasts at least 0.6 s.
			 stateDuration = 5;
			 stateTime = (int)(System.currentTimeMillis() / 100);
			 rightText = "";
			 
		 } else if (state == 5) {
			 stateDuration = 15;
			 stateTime = (int)(System.currentTimeMillis() / 100);
			 rightText = "";
		 } else if (state == 4) {
			 // Sets up the fight with the opponent's final type and stage and its skill row.
			 fighters[0].recomputeMaxStats();
			 fighters[opponentIndex].recomputeMaxStats();
			 fighters[opponentIndex].setSpriteFrames(optionTypes[selectedOption], optionStages[selectedOption], 3);
			 setRowSkills(opponentIndex, optionTypes[selectedOption]);
			 
			 int speed = fighters[0].battleSpeed;
			 int speedEnemy = fighters[opponentIndex].battleSpeed;
			 
			 // The slower side gets one hit per turn, and the faster side gets speed / slower
			 // speed hits, capped at 2. With speeds 30 and 12 the player gets 2. When the player
			 // is faster or equal, the opponent opens; otherwise the player opens and its turn
			 // timer starts. Both speeds must be non-zero for the divisions.
			 if (speed >= speedEnemy) {
				 playerHits = speed / speedEnemy;
				 if (playerHits > 2) playerHits = 2; 
				 enemyHits = 1;
				 hitsRemaining = enemyHits;
				 statusText = Text.opponentTurnText;
				 playerAttacking = false;
				 
			 } else if (speed < speedEnemy) {
				 enemyHits = speedEnemy / speed;
				 if (enemyHits > 2) enemyHits = 2;
				 playerHits = 1;
				 hitsRemaining = playerHits;
				 playerAttacking = true;
				 statusText = Text.yourTurnText;
				 timerStart = (int)(System.currentTimeMillis() / 100);
			 }
			 
			 // Regeneration clocks start together, so the first MP gain comes more than 5 tenths
			 // into the fight.
			 for (int i=0;i<fighterCount;i++) {
				 regenTimes[i] = (int)(System.currentTimeMillis() / 100);
			 }
			 
			 battleActive = true;
			 enemyTurnPending = false;
			 playerTurnPending = false;
			 resultShown = false;
		 }
		 // Every state change restarts the panel slide.
		 transitionDone = false;
	}
	
	public final void tick() {
		// Nothing advances while the exit prompt is open, but every timer uses wall-clock time, so
		// a timer can already be expired when the prompt closes.
		if(!menuOpen) {
			if (state == 0) {
				if (!transitionDone) {
					int targetX = slideStep << 1;
					// Arrival is checked before moving, so transitionDone is set on the tick after
					// panelX reaches its target.
					if (panelX >= targetX) {
						transitionDone = true;
						return;
					}
					panelX += slideSpeed;
					if (panelX > targetX) panelX = targetX;
					// Eased slide, for example 125, 62, 31, 15, 7 and then 3 per tick, with the
					// overshoot clamped to the target.
					slideSpeed = slideSpeed / 2;
					if (slideSpeed < 3) slideSpeed = 3;
				}

			} else if (state == 1 || state == 2) {
				if (!transitionDone) {
					int targetX = slideStep << 1;
					if (panelX > targetX) {
						panelX -= slideSpeed;
						if (panelX < targetX) panelX = targetX;
						slideSpeed = slideSpeed / 2;
						if (slideSpeed < 3) slideSpeed = 3;
						
					} else {
						transitionDone = true;
					}
				}
				if (state == 1) {
					if(scrolling) {
						// Scrolls until the selected option sits exactly at the target.
						if (optionOffsets[selectedOption] != ((screenHeight - fighters[opponentIndex].height) >> 1)) {
							for (int i=0;i<optionCount;i++) {
								optionOffsets[i] += scrollStep;
							}
							scrollStep = scrollStep / 2;
							// When halving reaches 0, the list creeps 1 pixel toward the target,
							// so it always lands exactly and scrolling ends.
							if (scrollStep == 0) {
								if (optionOffsets[selectedOption] > ((screenHeight - fighters[opponentIndex].height) >> 1)) {
									scrollStep = -1;
								} else {
									scrollStep = 1;
								}
							}
						} else scrolling = false;
					}
				}
				
			} else if (state == 3) {
				int now = (int)(System.currentTimeMillis() / 100);
				int elapsed = now - stateTime;
				if (elapsed > stateDuration) {
					setState((byte) 4);
					// State 3 cleared the right soft-key label and setState(4) does not restore
					// it, so it is set here.
					rightText = Text.backText;
				}
					
			} else if (state == 5) {
				int now = (int)(System.currentTimeMillis() / 100);
				int elapsed = now - stateTime;
				if (elapsed > stateDuration) {
					setState((byte) 0);
					menuCursor = 0;
					rightText = Text.backText;
				}
				
			} else if (state == 4) {
				if (battleActive) {
					spells[opponentIndex].update();
					spells[0].update();

					// castSpell stores the target's post-hit HP in pendingHp; it only takes effect
					// when the effect's hit flag fires, so HP drops in step with the animation.
					if (playerTurnPending && playerAttacking) {
						if (spells[0].consumeHitFlag()) {
							fighters[opponentIndex].hp = fighters[opponentIndex].pendingHp;
							fighters[opponentIndex].playPose(5, 15);
							CMidlet.vibrate(100);
							// At 0 HP or below, the result splash is scheduled 15 tenths later and
							// the reward goes to the stored pet.
							if (fighters[opponentIndex].hp <= 0) {
								resultTime = (int)(System.currentTimeMillis() / 100);
								resultDuration = 15;
								resultText = Text.winText;
								int lvlReward = fighters[opponentIndex].level;
								Pet pet = PetScreen.pets[PetScreen.activePet];
								pet.hunger = Pet.applyChange(pet.hunger, false, 5); 
								// If the opponent is at most 2 levels above the pet, the reward is
								// 50 * (2 + oppLevel / 20): opponent 20 against pet 25 gives 150.
								// Otherwise it is 50 * (diff + oppLevel / 10): opponent 30 against
								// pet 20 gives 650.
								if (lvlReward - pet.level <= 2) lvlReward = 50 * (2 +(lvlReward / 20));
								else lvlReward = 50 * ((lvlReward - pet.level) + (lvlReward / 10));
								pet.addGrowth(true, lvlReward);
								resultShown = true;
							}
						}
					}
					if (enemyTurnPending && !playerAttacking) {
						if (spells[opponentIndex].consumeHitFlag()) {
							fighters[0].hp = fighters[0].pendingHp;
							fighters[0].playPose(5, 15);
							CMidlet.vibrate(100);
							// A loss costs hunger and health and still grants growth of 20.
							if (fighters[0].hp <= 0) {
								resultTime = (int)(System.currentTimeMillis() / 100);
								resultDuration = 15;
								resultText = Text.loseText;
								Pet pet = PetScreen.pets[PetScreen.activePet];
								pet.hunger = Pet.applyChange(pet.hunger, false, 5);     // -Hunger = -5
								pet.health = Pet.applyChange(pet.health, false, 5); // -Health = -5
								pet.addGrowth(true, 20);
								resultShown = true;
							}
						}
					}

					// Once the player's effect has finished, either the turn passes to the
					// opponent (no hits left) or, once the cast pose ends, the player may cast
					// again.
					if (playerAttacking && playerTurnPending && spells[0].active == false) {
						if (hitsRemaining <= 0) {
							playerAttacking = false;
							enemyTurnPending = false;
							hitsRemaining = enemyHits;
							statusText = Text.opponentTurnText;
						} else {
							if (!fighters[0].poseActive) playerTurnPending = false;
						}
					} else if (!playerAttacking && enemyTurnPending && spells[opponentIndex].active == false) {
						if (hitsRemaining <= 0) {
							playerAttacking = true;
							playerTurnPending = false;
							hitsRemaining = playerHits;
							statusText = Text.yourTurnText;
							timerStart = (int)(System.currentTimeMillis() / 100);
						} else {
							enemyTurnPending = false;
						}
					}
					
					// timerStart is only reset when the player's turn begins, so the 10 seconds
					// cover all of that turn's hits; expiry hands the turn over even with hits
					// left.
					if (playerAttacking && spells[0].active == false) {
						timerNow = (int)(System.currentTimeMillis() / 100);
						int elapsed = timerNow - timerStart;
						if (elapsed > timeLimit) {
							playerAttacking = false;
							enemyTurnPending = false;
							hitsRemaining = enemyHits;
							statusText = Text.opponentTurnText;
						} else {
							if (!fighters[0].poseActive) playerTurnPending = false;
						}
					}
					if (!playerAttacking && !enemyTurnPending) {
						if (!fighters[opponentIndex].poseActive) {
							// The opponent picks a random slot and falls back to slot 0 when short
							// of MP. castSpell checks mana again and returns if it is still short,
							// so the opponent retries every tick until regeneration covers the
							// cost.
							byte skill = (byte) Resources.random.nextInt(skillCount);
							if (fighters[opponentIndex].mp < spells[opponentIndex].manaCost(skillIdsEnemy[skill], fighters[opponentIndex].maxMp)) {
								castSpell(opponentIndex, skillIdsEnemy[0]);
							} else {
								castSpell(opponentIndex, skillIdsEnemy[skill]);
							}
						}
					}

					// Each fighter below max MP gains 12 once more than 5 tenths pass, capped at
					// the max; 50 of 55 becomes 55.
					for (int i=0;i<fighterCount;i++) {
						if (fighters[i].mp < fighters[i].maxMp) {
							int now = (int)(System.currentTimeMillis() / 100);
							int elapsed = now - regenTimes[i];
							if (elapsed > 5) {
								fighters[i].mp += 12;
								if (fighters[i].mp > fighters[i].maxMp) fighters[i].mp = fighters[i].maxMp;
								regenTimes[i] = (int) (System.currentTimeMillis() / 100);
							}
						}
					}
				}

				// Streaks in the lower half drift left and those in the upper half drift right;
				// each wraps to the opposite edge at a new random height.
				if (particlesOn) {
					for (int i = 0; i < particleCount; i++) {
						if (particleY[i] > screenCenterY) {
							particleX[i] -= particleSpeed;
							if (particleX[i] < -particleLength) {
								particleX[i] = screenWidth;
								particleY[i] = Resources.random.nextInt(screenHeight);
							}
						} else {
							particleX[i] += particleSpeed;
							if (particleX[i] > screenWidth) {
								particleX[i] = -particleLength;
								particleY[i] = Resources.random.nextInt(screenHeight);
							}
						}
					}
				}
				if (!menuOpen) {
					fighters[0].updateSprite();
					fighters[opponentIndex].updateSprite();
				}

				// After the knockout pause, state 5 shows resultText and then returns to the menu.
				if (resultShown) {
					int now = (int)(System.currentTimeMillis() / 100);
					int elapsedResult = now - resultTime;
					if (elapsedResult > resultDuration) {
						setState((byte) 5);
						resultShown = false;
					}
				}
			}
		}
	}
	
	public final void render(Graphics g) {
		
		g.setColor(Resources.backgroundColor);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int lineHeight = Resources.largeFont.getHeight();
		
		if (state == 0) {
			// Entry 3 of the battle messages is the menu title, and entries 0 to 2 are the three
			// menu rows.
			Resources.drawTextHighlight(screenWidth >> 1, margin+(lineHeight / 2), Resources.largeFont.stringWidth(Text.messages[Text.categoryBattle][3]), g);
			Resources.largeFont.drawString(Text.messages[Text.categoryBattle][3], screenWidth >> 1, margin, 2, g);

			for(int i=0;i<menuSize;i++) {
				int offsetX = 0;
				// Rows are spaced by the font height plus three slide steps; the highlighted row
				// is shifted 7 pixels right over a 180-pixel bar.
				int menuY = panelY+ ((lineHeight + (slideStep * 3))*i);
				if (menuCursor == i) {
					offsetX = 7;
					g.setColor(Resources.highlightColor);
					g.fillRoundRect(margin, menuY-2, 180,lineHeight + 4, 10, 10);
				}
				Resources.largeFont.drawString(Text.messages[Text.categoryBattle][i], panelX+offsetX, menuY, 0, g);
			}
		} else {
			if (state == 1) {
				for(int i=0;i<optionCount;i++) {
					// Every option is drawn at the same X position and stacked by its scrolling
					// offset; the selection box follows panelX, so it slides in with the panel.
					fighters[opponentIndex].setStateAndDraw(slideStep << 1, optionOffsets[i], optionTypes[i], optionStages[i], g);
				}
				g.setColor(0xffffff);
				g.drawRect(panelX-3, optionOffsets[selectedOption], fighters[opponentIndex].width + 6, fighters[opponentIndex].height);
				Resources.drawTextHighlight(screenWidth >> 1, margin+(lineHeight / 2), Resources.largeFont.stringWidth(Text.messages[Text.categoryBattle][0]), g);
				Resources.largeFont.drawString(Text.messages[Text.categoryBattle][0], screenWidth >> 1, margin, 2, g);
				// The info panel fills the space to the right of the sprite column and below the
				// title.
				panelDrawX = panelX + fighters[0].width + margin;
				panelDrawY = (margin << 1) + Resources.titleHeight;
				panelWidth = screenWidth - panelX - fighters[0].width - (margin << 1);
				panelHeight = screenHeight - panelDrawY - (margin << 1);
				paintPanel(g);
				Resources.smallFont.drawString(enemyInfoText, panelDrawX + margin, panelDrawY + margin,0,g);
				
			} else if (state == 2) {
				Resources.drawTextHighlight(screenWidth >> 1, margin+(lineHeight / 2), Resources.largeFont.stringWidth(Text.messages[Text.categoryBattle][1]), g);
				Resources.largeFont.drawString(Text.messages[Text.categoryBattle][1], screenWidth >> 1, margin, 2, g);
				panelDrawX = panelX + fighters[0].width + margin;
				panelDrawY = (margin << 1) + Resources.titleHeight;
				panelWidth = screenWidth - panelX - fighters[0].width - (margin << 1);
				panelHeight = screenHeight - panelDrawY - (margin << 1);
				paintPanel(g);
				fighters[0].drawAt(panelX, panelY - (fighters[0].height / 2),g);
				Resources.smallFont.drawString(playerInfoText, panelDrawX + margin, panelDrawY + margin,0,g);

			} else if (state == 4) {
				if (particlesOn) {
					g.setColor(0xffffff);
					for (int i = 0; i < particleCount; i++) {
						g.drawLine(particleX[i], particleY[i], particleX[i] + particleLength, particleY[i]);
					}
				}
				g.setColor(0xffffff);
				// Divider between the player's lower half and the opponent's upper half.
				g.drawLine(0, screenCenterY, screenWidth, screenCenterY);
				for(int i=0;i<fighterCount;i++) {
					fighters[i].drawPet(g);
				}
				if (battleActive) {
					spells[opponentIndex].render(g);
					spells[0].render(g);
				}
				if (hudOn) {
					int startX = 5;
					int startY = screenCenterY+5;
					Resources.smallFont.drawString("HP", startX,startY-3, 0, g);
					// Fills scale to 104 pixels; 30 HP of 120 gives 26 pixels.
					hpBarWidth = (104 * fighters[0].hp) / fighters[0].maxHp;
					g.drawRegion(hpBarImage, 0, 0, 104, 8, 0, (startX + 20), startY, 0);
					g.drawRegion(hpBarImage, 0, 8, hpBarWidth, 8, 0, (startX + 20), startY, 0);
					startY += 12;
					Resources.smallFont.drawString("MP", startX,startY-3, 0, g);
					mpBarWidth = (104 * fighters[0].mp) / fighters[0].maxMp;
					g.drawRegion(hpBarImage, 0, 0, 104, 8, 0, (startX + 20), startY, 0);
					g.drawRegion(hpBarImage, 0, 16, mpBarWidth, 8, 0, (startX + 20), startY, 0);
					Resources.smallFont.drawString(new StringBuffer("LEVEL ").append(fighters[0].level).toString(), (startX + 22),startY+8, 0, g);
					// The opponent's bars sit at the top right, 5 pixels from the edge.
					int start2x = (screenWidth - 104) - 5;
					startY = 2;
					Resources.smallFont.drawString("HP", (start2x - 20),startY, 0, g);
					hpBarWidth = (104 * fighters[opponentIndex].hp) / fighters[opponentIndex].maxHp;
					g.drawRegion(hpBarImage, 0, 0, 104, 8, 0, start2x, startY+3, 0);
					g.drawRegion(hpBarImage, 0, 8, hpBarWidth, 8, 0, start2x, startY+3, 0);
					startY += 12;
					Resources.smallFont.drawString("MP", (start2x - 20),startY, 0, g);
					mpBarWidth = (104 * fighters[opponentIndex].mp) / fighters[opponentIndex].maxMp;
					g.drawRegion(hpBarImage, 0, 0, 104, 8, 0, start2x, startY+3, 0);
					g.drawRegion(hpBarImage, 0, 16, mpBarWidth, 8, 0, start2x, startY+3, 0);
					Resources.smallFont.drawString(new StringBuffer("LEVEL ").append(fighters[opponentIndex].level).toString(), start2x+2,startY+11, 0, g);
				}
				
				if (!Resources.smallScreen) {
					g.setColor(Resources.barColor);
					g.fillRect(0, screenHeight - 16, screenWidth, 16);
				}
				
				// Skill icons appear only while the player may cast: it is their turn, no cast is
				// pending and the cast pose has ended.
				if (playerAttacking && !playerTurnPending && !fighters[0].poseActive) {
					for(int i=0;i<skillCount;i++) {
						int startX = (fighters[0].posX +fighters[0].width + 20) + (i*29); 
						int startY = fighters[0].posY;
						// Icons are spaced 29 pixels apart, and the source Y is skill id * 24 on
						// the icon sheet.
						g.drawRegion(skillIconImage, 0, (skillIdsPlayer[i] * 24), 24, 24, 0, startX, startY , 0);
						if (i == cursorIndex) {
							g.setColor(0xffffff);
							g.drawRect(startX-2, startY-2,28, 28);
						}
					}
				}
				// Shows the remaining whole seconds; 37 tenths elapsed gives (100 - 37) / 10 = 6.
				if (playerAttacking && spells[0].active == false) Resources.smallFont.drawString("TIME: " + ((timeLimit - (timerNow - timerStart)) / 10),(screenWidth - 50), screenHeight - 18 - Resources.smallFont.getHeight() - 5, 2, g);
				Resources.largeFont.drawString(statusText, screenWidth >> 1, screenCenterY - lineHeight - 5, 2, g);
				
			} else if (state == 3) {
				String vs_text = " V S ";
				int width = Resources.largeFont.stringWidth(vs_text);
				int height = Resources.largeFont.getHeight();
				int y = (screenHeight - height) >> 1;
				Resources.largeFont.drawString(vs_text, screenWidth >> 1, y, 2, g);
				Resources.drawTextHighlight(screenWidth >> 1, screenHeight >> 1, width, g);
				
			} else if (state == 5) {
				int width = Resources.largeFont.stringWidth(resultText);
				int height = Resources.largeFont.getHeight();
				int y = (screenHeight - height) >> 1;
				Resources.largeFont.drawString(resultText, screenWidth >> 1, y, 2, g);
				Resources.drawTextHighlight(screenWidth >> 1, screenHeight >> 1, width, g);
			}
		}
		// Prompts are drawn last so they cover the scene underneath.
		if (menuOpen) {
			if (state == 0) {
				int width = Resources.smallFont.stringWidth(Text.exitText);
				int y = screenHeight - 16 - Resources.promptHeight - margin;
				g.setColor(Resources.barColor);
				g.fillRoundRect(((screenWidth - (width + 30)) >> 1), y, (width + 30), Resources.promptHeight, 7, 7);
				Resources.smallFont.drawString(Text.exitText, (screenWidth >> 1), y, 2, g);
				
			} else if (state == 4) {
				int width = Resources.smallFont.stringWidth(Text.battleExitPrompt);
				int y = (screenHeight - (Resources.promptHeight << 1)) >> 1;
				g.setColor(Resources.barColor);
				g.fillRoundRect(((screenWidth - (width + 30)) >> 1), y - Resources.promptHeight / 2, (width + 30), Resources.promptHeight * 3, 7, 7);
				Resources.smallFont.drawString(Text.battleExitPrompt, screenWidth >> 1, y, 2, g);
			}
		}
	}
	
	private void paintPanel(Graphics g) {
		g.setColor(Resources.panelColor);
		g.fillRoundRect(panelDrawX, panelDrawY, panelWidth, panelHeight, 10, 10);
	}
	
	public final void update() {
		// While a prompt is open, key 6 answers yes and key 7 answers no; every other key is
		// ignored.
		if (menuOpen) {
			if (keyStates[6]) {
				handleMenuKey(true);
			}
			if (keyStates[7]) {
				handleMenuKey(false);
			}
			resetKeys();
		} else {
			// The true and false arguments are swapped between the two states, so key 0 lowers the
			// index in both the menu and the opponent list, and key 1 raises it.
			if (keyStates[0]) {
				if (state == 0) {
					moveCursor(true);
				} else if (state == 1) {
					moveCursor(false);
				}
			}
			if (keyStates[1]) {
				if (state == 0) {
					moveCursor(false);
				} else if (state == 1) {
					moveCursor(true);
				}
			}
			// Keys 2 and 3 cycle the skill cursor through 0..3 with wrap-around during the fight.
			if (keyStates[2] && state == 4) {
				cursorIndex--;
				if (cursorIndex < 0) cursorIndex = (byte) (skillCount - 1);
			}
			if (keyStates[3] && state == 4) {
				cursorIndex++;
				if (cursorIndex > (byte) (skillCount - 1)) cursorIndex = 0;
			}
			if (keyStates[4]) {
				// Confirming an opponent returns to the menu with row 2 preselected, the row that
				// opens the VS splash.
				if (state == 1) {
					fighters[opponentIndex].setSpriteFrames(optionTypes[selectedOption], optionStages[selectedOption], 0);
					setState((byte) 0);
					menuCursor = 2;
					
				} else if (state == 0) {
					if (menuCursor == 0) {
						setState((byte) 1);
					} else if (menuCursor == 1) {
						setState((byte) 2);
					} else if (menuCursor == 2) {
						setState((byte) 3);
					}
				} else if (state == 4 && battleActive && playerAttacking && playerTurnPending == false) {
					castSpell(0, skillIdsPlayer[cursorIndex]);
					menuCursor = 2;
				}
				
			}
			// Key 7 opens the exit prompt in the menu or fight, and steps back to the menu from
			// states 1 and 2.
			if (keyStates[7]) {
				if (state == 0) {
					leftText = Text.yesText;
					rightText = Text.noText;
					menuOpen = true;
				} else if (state == 1 || state == 2) {
					if (state == 1) fighters[opponentIndex].setSpriteFrames(optionTypes[selectedOption], optionStages[selectedOption], 0);
					setState((byte) 0);
					
				} else if (state == 4) {
					leftText = Text.yesText;
					rightText = Text.noText;
					menuOpen = true;
				}
			}
		}
		resetKeys();
	}
	
	/**
	 * In the menu, moveRight lowers menuCursor; in the picker it raises selectedOption. Both wrap
	 * at their ends.
	 */
	private void moveCursor(boolean moveRight) {
		if (state == 0) {
			if (moveRight) {
				menuCursor--;
				if (menuCursor < 0) menuCursor = (byte) (menuSize - 1);
			} else {
				menuCursor++;
				if (menuCursor > (menuSize - 1)) menuCursor = 0;
			} 
				
		} else if (state == 1) {
			if (moveRight) {
				selectedOption++;
				if (selectedOption > (optionCount - 1)) selectedOption = 0;
			} else {
				selectedOption--;
				if (selectedOption < 0) selectedOption = (optionCount - 1);
			}
			// The preview opponent, its stat text and the scroll target all follow the new
			// selection.
			fighters[opponentIndex].evolve(optionTypes[selectedOption], optionLevels[selectedOption]);
			enemyInfoText = new StringBuffer(String.valueOf(fighters[opponentIndex].name))
			.append("\n")
			.append("\n")
			.append(Text.levelText).append(": ").append(fighters[opponentIndex].level).append("\n")
			.append("HP: ").append(fighters[opponentIndex].maxHp).append("\n")
			.append("MP: ").append(fighters[opponentIndex].maxMp).append("\n")
			.append(Text.attackText).append(": ").append(fighters[opponentIndex].attack).append("\n")
			.append(Text.defenceText).append(": ").append(fighters[opponentIndex].defence).append("\n")
			.append(Text.speedText).append(": ").append(fighters[opponentIndex].battleSpeed).toString();
			scrollStep = (((screenHeight - fighters[opponentIndex].width) >> 1) - optionOffsets[selectedOption]) / 2;
			scrolling = true;
		}
	}
	
	/**
	 * Yes in the menu leaves for the main menu via the loading scene; yes in the fight abandons it
	 * without any reward or penalty; no just closes the prompt.
	 */
	private void handleMenuKey(boolean isYes) {
		if (isYes) {
			if (state == 0) {
				leftText = "";
				MainMenuScreen.setStage(1);
				GameCanvas.currentScene = GameCanvas.loadingScene;
				return;
				
			} else if (state == 4) {
				setState((byte) 0);
				leftText = "";
				rightText = Text.backText;
				menuOpen = false;
				menuCursor = 0;
				return;
			}
		} else {
			leftText = "";
			rightText = Text.backText;
			menuOpen = false;
			return;
		}
	}
	
	private void castSpell(int caster, byte skill) {
		if (caster == 0) {
			// Casts are refused out of turn, after a knockout, or while this side's previous cast
			// is pending.
			if (!playerAttacking || resultShown || playerTurnPending) return;
			spells[0].rollCritical(fighters[0].level, fighters[0].attack, fighters[opponentIndex].defence);
			
		} else if (caster == opponentIndex) {
			if (playerAttacking || resultShown || enemyTurnPending) return;
			spells[caster].rollCritical(fighters[caster].level, fighters[caster].attack, fighters[0].defence);
		}
		
		// Too little MP ends the call with no state changed beyond the critical roll.
		if (fighters[caster].mp < spells[caster].manaCost(skill, fighters[caster].maxMp)) return;
		
		fighters[caster].mp -= spells[caster].manaCost(skill, fighters[caster].maxMp);
		spells[caster].spawn(skill);
		spells[caster].activate();
		
		if (caster == 0) {
			fighters[0].playPose(4, 15);
			// Damage is computed now from the target's current HP but held in pendingHp until the
			// hit lands in tick.
			fighters[opponentIndex].pendingHp = spells[caster].applyDamage(fighters[opponentIndex].hp);
			
			playerTurnPending = true;
		} else if (caster == opponentIndex) {
			fighters[caster].playPose(4, 15);
			fighters[0].pendingHp = spells[caster].applyDamage(fighters[0].hp);
			
			enemyTurnPending = true;
		}
		// Counts down this turn's hits without going below zero; tick hands the turn over once it
		// reaches zero.
		if (hitsRemaining > 0) hitsRemaining--;
	}
}
