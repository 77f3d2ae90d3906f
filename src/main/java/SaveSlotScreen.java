/*
 * Shows two save slots side by side, each with a pet sprite and its stats, and moves the player
 * either into the game with a saved pet or to the egg scene for an empty slot. Per-slot values
 * live in static parallel arrays indexed 0 or 1. Static loadSlots fills them from records, and
 * PetScreen also calls it, while saveSlot changes one slot and rewrites both records. A positive
 * exp value marks a slot as occupied in the constructor, render and update alike. Flag 7 opens a
 * quit question that flags 6/7 then answer.
 */
import javax.microedition.lcdui.Graphics;

public final class SaveSlotScreen extends Scene {
   private String version = "1.08";
   /**
    * Each array has one entry per slot, and entry i belongs to the record named saveFileNames[i].
    */
   private static String[] names;
   private static int[] rows;
   private static int[] levels;
   private static int[] cols;
   private static int[] times;
   private static int[] playTimes;
   private static int[] exps;
   private static int[] highScores;
   private int expPercent;
   private static int[] hunger;
   private static int[] training;
   private static int[] fun;
   private static int[] cleanliness;
   private static int[] health;
   private static int[] strength;
   private static int[] speed;
   private static int[] power;
   private static int[] skill;
   private static int[] lastTimes;
   private static String[] saveFileNames = new String[]{"data1", "data2"};
   /**
    * Scratch buffer shared by saveSlot and loadSlots; each record read or write replaces it.
    */
   private static byte[] saveBuffer;
   /**
    * Index of the highlighted slot, 0 for the left box or 1 for the right.
    */
   public int selected = 0;
   private boolean confirming = false;
   private int margin;
   private int gap;
   private int boxWidth;
   private int boxHeight;
   private int[] boxXs;
   private int boxY;

   public SaveSlotScreen() {
      names = new String[2];
      rows = new int[2];
      levels = new int[2];
      cols = new int[2];
      times = new int[2];
      playTimes = new int[2];
      exps = new int[2];
      highScores = new int[2];
      hunger = new int[2];
      training = new int[2];
      fun = new int[2];
      cleanliness = new int[2];
      health = new int[2];
      strength = new int[2];
      speed = new int[2];
      power = new int[2];
      skill = new int[2];
      lastTimes = new int[2];
      loadSlots();

      // Only occupied slots get a Pet, created if absent and restored from the loaded values;
      // empty slots leave pets[slot] as it was.
      for(int slot = 0; slot < 2; ++slot) {
         if (exps[slot] > 0) {
            if (PetScreen.pets[slot] == null) {
               PetScreen.pets[slot] = new Pet();
            }

            PetScreen.pets[slot].restore(names[slot], rows[slot], cols[slot], exps[slot], times[slot], playTimes[slot], hunger[slot], training[slot], fun[slot], cleanliness[slot], health[slot], highScores[slot], strength[slot], speed[slot], power[slot], skill[slot], lastTimes[slot]);
         }
      }

      if (!Resources.smallScreen) {
         this.margin = 5;
      } else {
         this.margin = 2;
      }

      this.gap = 30;
      // Two boxes, each half the screen minus two margins: at width 240 and margin 5 each is 110
      // wide, at x 5 and x 125.
      this.boxWidth = Scene.screenWidth / 2 - (this.margin << 1);
      this.boxHeight = Scene.screenHeight / 2;
      this.boxXs = new int[]{this.margin, Scene.screenWidth - (this.boxWidth + this.margin)};
      this.boxY = Scene.screenHeight / 5;
   }

   public final void saveSlot(int slot, String name, int row, int col, int level, int exp, int time, int playTime, int hungerValue, int trainingValue, int funValue, int cleanlinessValue, int healthValue, int highScoreValue, int strengthValue, int speedValue, int powerValue, int skillValue, int lastTimeValue) {
      // Only the given slot changes in memory, but the loop below rewrites both records, so the
      // other slot is written again with its current values.
      names[slot] = name;
      rows[slot] = row;
      cols[slot] = col;
      levels[slot] = level;
      exps[slot] = exp;
      times[slot] = time;
      playTimes[slot] = playTime;
      hunger[slot] = hungerValue;
      training[slot] = trainingValue;
      fun[slot] = funValue;
      cleanliness[slot] = cleanlinessValue;
      health[slot] = healthValue;
      strength[slot] = strengthValue;
      speed[slot] = speedValue;
      power[slot] = powerValue;
      skill[slot] = skillValue;
      highScores[slot] = highScoreValue;
      lastTimes[slot] = lastTimeValue;

      // Each slot is stored as a 120-byte record, one value every 5 bytes.
      for(int index = 0; index < 2; ++index) {
         // A fresh zeroed buffer for each slot; seventeen values fill offsets 0..80, and the name
         // is not stored because loadSlots rebuilds it from row and col.
         saveBuffer = new byte[120];
         Resources.writeInt(rows[index], 0, saveBuffer);
         Resources.writeInt(cols[index], 5, saveBuffer);
         Resources.writeInt(levels[index], 10, saveBuffer);
         Resources.writeInt(exps[index], 15, saveBuffer);
         Resources.writeInt(playTimes[index], 20, saveBuffer);
         Resources.writeInt(hunger[index], 25, saveBuffer);
         Resources.writeInt(training[index], 30, saveBuffer);
         Resources.writeInt(fun[index], 35, saveBuffer);
         Resources.writeInt(cleanliness[index], 40, saveBuffer);
         Resources.writeInt(health[index], 45, saveBuffer);
         Resources.writeInt(highScores[index], 50, saveBuffer);
         Resources.writeInt(times[index], 55, saveBuffer);
         Resources.writeInt(strength[index], 60, saveBuffer);
         Resources.writeInt(speed[index], 65, saveBuffer);
         Resources.writeInt(power[index], 70, saveBuffer);
         Resources.writeInt(skill[index], 75, saveBuffer);
         Resources.writeInt(lastTimes[index], 80, saveBuffer);
         Resources.writeRecord(saveBuffer, saveFileNames[index]);
      }

   }

   public static void loadSlots() {
      for(int slot = 0; slot < 2; ++slot) {
         // A missing record or one that is not 120 bytes sets exps to 0 for both slots, so both
         // show as empty, and reading stops; the other arrays keep whatever they held.
         if ((saveBuffer = Resources.readRecord(saveFileNames[slot])) == null || saveBuffer.length != 120) {
            for(slot = 0; slot < 2; ++slot) {
               exps[slot] = 0;
            }
            break;
         }

         rows[slot] = Resources.readInt(0, saveBuffer);
         cols[slot] = Resources.readInt(5, saveBuffer);
         levels[slot] = Resources.readInt(10, saveBuffer);
         exps[slot] = Resources.readInt(15, saveBuffer);
         playTimes[slot] = Resources.readInt(20, saveBuffer);
         hunger[slot] = Resources.readInt(25, saveBuffer);
         training[slot] = Resources.readInt(30, saveBuffer);
         fun[slot] = Resources.readInt(35, saveBuffer);
         cleanliness[slot] = Resources.readInt(40, saveBuffer);
         health[slot] = Resources.readInt(45, saveBuffer);
         highScores[slot] = Resources.readInt(50, saveBuffer);
         times[slot] = Resources.readInt(55, saveBuffer);
         strength[slot] = Resources.readInt(60, saveBuffer);
         speed[slot] = Resources.readInt(65, saveBuffer);
         power[slot] = Resources.readInt(70, saveBuffer);
         skill[slot] = Resources.readInt(75, saveBuffer);
         lastTimes[slot] = Resources.readInt(80, saveBuffer);
         // The name is looked up from row and col, which must be valid indexes into Text.eggNames.
         names[slot] = Text.eggNames[rows[slot]][cols[slot]];
      }

   }

   public final void render(Graphics g) {
      // The accent frame sits 2 pixels outside the selected box on every side.
      int frameWidth = this.boxWidth + 4;
      int frameHeight = this.boxHeight + 4;
      int frameX = this.boxXs[this.selected] - 2;
      int frameY = this.boxY - 2;
      g.setColor(Resources.colorBackground);
      g.fillRect(0, 0, Scene.screenWidth, Scene.screenHeight);
      Resources.largeFont.drawString(Text.petMenuItems[0], Scene.screenWidth >> 1, this.margin, 2, g);
      Resources.drawTextHighlight(Scene.screenWidth >> 1, this.margin + (Resources.largeFont.getHeight() >> 1), Resources.largeFont.stringWidth(Text.petMenuItems[0]), g);
      Resources.smallFont.drawString(new StringBuffer("VERSION ").append(this.version).toString(), this.margin, Scene.screenHeight - Resources.smallFont.getHeight() - this.margin - 16, 0, g);
      g.setColor(Resources.colorBand);
      g.fillRect(0, this.boxY - 10, Scene.screenWidth, this.boxHeight + 20);
      g.setColor(Resources.colorAccent);
      g.drawRoundRect(frameX, frameY, frameWidth, frameHeight, 10, 10);
      g.setColor(Resources.colorPanel);
      g.fillRect(0, Scene.screenHeight - 16, Scene.screenWidth, 16);

      for(int slot = 0; slot < 2; ++slot) {
         // Progress within the current 5000-exp step: exp 12500 leaves 2500, which is 50%.
         this.expPercent = exps[slot] % 5000 * 100 / 5000;
         if (this.selected == slot) {
            g.setColor(Resources.colorAccent);
         } else {
            g.setColor(16777215);
         }

         g.drawRoundRect(this.boxXs[slot], this.boxY, this.boxWidth, this.boxHeight, 10, 10);
         if (exps[slot] > 0) {
            // The x offset of 16 and the extra 32 pixels before the text leave room for the pet
            // sprite at the top of the box.
            PetScreen.pets[slot].drawAt(this.boxXs[slot] + this.boxWidth / 2 - 16, this.boxY + this.margin, g);
            if (!Resources.smallScreen) {
               // The detail text is drawn only on larger screens; the playTimes value is divided
               // by 60 and shown next to the minutes label.
               Resources.smallFont.drawString(new StringBuffer(" ").append(names[slot]).append("\n - LEVEL: ").append(levels[slot]).append("\n - EX: ").append(this.expPercent).append("%").append("\n - THỜI KỲ: ").append(cols[slot]).append("\n - TIME: ").append("\n ").append(times[slot]).append(" ").append(Text.hoursText).append("\n").append(" ").append(playTimes[slot] / 60).append(" ").append(Text.minutesText).toString(), this.boxXs[slot] + this.margin, this.boxY + (this.margin << 1) + 32, 0, g);
            }
         } else {
            // An empty slot shows a centred message instead of a pet.
            int textX = this.boxXs[slot] + this.boxWidth / 2 - Resources.smallFont.stringWidth(Text.messages[Text.categoryGeneral][2]) / 2;
            Resources.smallFont.drawString(Text.messages[Text.categoryGeneral][2], textX, this.boxY + this.margin, 0, g);
         }
      }

      if (this.confirming) {
         int lineHeight = Resources.smallFont.getHeight();
         int centerX = Scene.screenWidth >> 1;
         // The question sits four lines above the 16-pixel bottom strip.
         int textY = Scene.screenHeight - (lineHeight << 2) - 16;
         int panelWidth = Resources.smallFont.stringWidth(Text.messages[Text.categoryGeneral][3]) + 40;
         g.setColor(Resources.colorPanel);
         g.fillRoundRect(Scene.screenWidth - panelWidth >> 1, textY - lineHeight / 2, panelWidth, lineHeight << 1, 10, 10);
         Resources.smallFont.drawString(Text.messages[Text.categoryGeneral][3], centerX, textY, 2, g);
      }

   }

   public final void update() {
      if (this.confirming) {
         // Yes quits the application; No closes the question and clears the labels, which tick
         // then refills with the exit title.
         if (Scene.keyStates[6]) {
            this.handleConfirm(true);
         }

         if (Scene.keyStates[7]) {
            this.handleConfirm(false);
            rightText = "";
            leftText = "";
         }

         Scene.resetKeys();
      } else {
         // Outside the question, flag 7 opens it and relabels the soft keys yes/no.
         if (Scene.keyStates[7]) {
            this.confirming = true;
            leftText = Text.yesText;
            rightText = Text.noText;
         }

         if (Scene.keyStates[2]) {
            this.selected = 0;
         }

         if (Scene.keyStates[3]) {
            this.selected = 1;
         }

         if (Scene.keyStates[4]) {
            // An empty slot leads to egg selection; an occupied one becomes the active pet, the
            // game scene is entered and offline decay is applied before the switch.
            if (exps[this.selected] <= 0) {
               GameCanvas.currentScene = GameCanvas.eggScene;
            } else {
               PetScreen.activePet = this.selected;
               GameCanvas.gameScene.enter();
               PetScreen.pets[this.selected].applyOfflineDecay();
               GameCanvas.currentScene = GameCanvas.gameScene;
            }
         }

         Scene.resetKeys();
      }
   }

   public final void tick() {
      // Both pets animate, not only the selected one.
      for(int slot = 0; slot < 2; ++slot) {
         if (PetScreen.pets[slot] != null) {
            PetScreen.pets[slot].updateSprite();
         }
      }

      // Whenever the right label has been cleared, it falls back to the exit title.
      if (rightText == "" || rightText == null) {
         rightText = Text.exitGameTitle;
      }

   }

   private void handleConfirm(boolean accepted) {
      // While the question is open, accepting quits and rejecting closes it; a call while it is
      // closed opens it instead.
      if (this.confirming) {
         if (accepted) {
            CMidlet.quit();
         } else {
            this.confirming = false;
         }
      } else {
         this.confirming = true;
      }

   }
}
