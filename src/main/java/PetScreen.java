/*
 * Runs the pet's home screen, which holds a scenery strip three screens wide with the active pet
 * on it, a bottom bar of nine menu icons, and a yes/no panel. update turns key flags into actions:
 * flags 0/1 pick the next or previous of three view stops, flags 2/3 move the menu cursor with
 * wrap-around, flag 4 runs the item under the cursor, and flags 6/7 answer the panel while
 * inSubMenu is set. tick then eases both the icon row and the view toward their targets, one step
 * per frame, and render draws the result. pets, activePet, scenery, stopIndex and scrollStops are
 * static, so other scenes see the same pets and view position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PetScreen extends Scene {
   public static Image menuIcons;
   /**
    * Starts on item 4, the middle of nine; update wraps it so it stays within 0..itemCount-1.
    */
   private int cursor = 4;
   private int itemCount = 9;
   public int itemWidth = 24;
   public int itemHeight = 24;
   private int spacing = 4;
   private int padding = 4;
   private int startX;
   private int iconY;
   /**
    * Current screen x of each icon; tick shifts all of them together, so after scrolling they no
    * longer match the layout built from startX.
    */
   private int[] itemXs;
   /**
    * Target x for the selected icon's left edge, which puts that icon in the horizontal centre.
    */
   private int centerX;
   private boolean scrolling = false;
   private int scrollStep;
   private boolean menuActive = true;
   private static int stopIndex;
   /**
    * Left edges of the three screens of scenery (0, W, 2W); stopIndex is the one the view is
    * moving to or resting on.
    */
   private static int[] scrollStops;
   private int scrollX;
   /**
    * Pixels per tick used while easing scrollX toward the current stop.
    */
   private int scrollSpeed;
   private boolean easing;
   public static int activePet = 0;
   public static Pet[] pets = new Pet[2];
   private boolean petVisible = true;
   public boolean inSubMenu;
   private boolean showingPanel = false;
   /**
    * Only the value 8 is set or tested; it selects the quit confirmation panel in render and
    * handlePanel.
    */
   private byte panelMode = 8;
   public static Scenery scenery;

   public PetScreen() {
      scenery = new Scenery();
      // Padding scales with width: 240 and wider keeps the full spacing of 4, 176..239 uses 2, and
      // narrower screens use 1.
      if (screenWidth >= 240) {
         this.padding = this.spacing;
      } else if (screenWidth >= 176) {
         this.padding = this.spacing / 2;
      } else {
         this.padding = 1;
      }

      // Centres the whole row; on a 240-wide screen it gives 120 - 9*28/2 = -6, so the row is
      // wider than the screen and tick scrolls the selected icon into view.
      this.startX = (screenWidth >> 1) - this.itemCount * (this.itemWidth + this.spacing) / 2;
      this.itemXs = new int[this.itemCount];

      for(int item = 0; item < this.itemCount; ++item) {
         this.itemXs[item] = this.startX + item * (this.spacing + this.itemWidth);
      }

      // Leaves room below the icons for one small-font label line plus padding above and below it.
      this.iconY = screenHeight - (this.itemHeight + Resources.smallFont.getHeight() + (this.padding << 1));
      // The shift applies after the subtraction: (240 - 24) >> 1 = 108.
      this.centerX = screenWidth - this.itemWidth >> 1;
      scrollStops = new int[]{0, screenWidth, screenWidth << 1};
      this.scrollX = scrollStops[0];
      stopIndex = 0;
   }

   public static void loadImages() {
      menuIcons = Resources.loadImage("/Image/menu_icon.png");
   }

   public static void unloadImages() {
      menuIcons = null;
   }

   public final void enter() {
      this.inSubMenu = false;
      this.showingPanel = false;
      this.menuActive = true;
      rightText = "";
      leftText = "";
      // The scenery width of three screens matches the three entries of scrollStops.
      scenery.setViewWidth(screenWidth * 3);
      if (!MusicPlayer.musicOn) {
         MusicPlayer.playTrack("/pet.mid");
      }

   }

   public final void render(Graphics g) {
      g.setColor(Resources.colorBackground);
      // Starting at -translateX cancels any translation left on g, so the fill always covers the
      // visible screen.
      g.fillRect(-g.getTranslateX(), 0, screenWidth, screenHeight);
      // Sets the net translation to exactly -scrollX whatever it was before, so scenery and pet
      // are drawn in world coordinates.
      g.translate(-this.scrollX - g.getTranslateX(), 0);
      scenery.draw(g);
      if (this.petVisible && pets[activePet] != null) {
         drawShadow(g);
         pets[activePet].draw(g);
      }

      // Back to zero translation so the menu bar and panel stay fixed on screen.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      if (this.menuActive) {
         // The black bar runs from the middle of the icons down to the bottom edge.
         int barHeight = screenHeight - (this.iconY + this.itemHeight / 2);
         g.setColor(0);
         g.fillRect(0, screenHeight - barHeight, screenWidth, barHeight);

         for(int item = 0; item < this.itemCount; ++item) {
            if (this.cursor != item) {
               // Icon i is row i of the menuIcons strip; rows 9 and 10 hold the highlight frame
               // and the marker drawn for the selected item.
               g.drawRegion(menuIcons, 0, item * this.itemHeight, this.itemWidth, this.itemHeight, 0, this.itemXs[item], this.iconY, 0);
            } else {
               // Selected item: highlight frame, raised icon and, on larger screens, a marker above it.
               g.drawRegion(menuIcons, 0, 9 * this.itemHeight, this.itemWidth, this.itemHeight, 0, this.itemXs[item], this.iconY, 0);
               g.drawRegion(menuIcons, 0, item * this.itemHeight, this.itemWidth, this.itemHeight, 0, this.itemXs[item] - 2, this.iconY - 3, 0);
               if (!Resources.smallScreen) {
                  g.drawRegion(menuIcons, 0, 10 * this.itemHeight, this.itemWidth, this.itemHeight, 0, this.itemXs[item], this.iconY - this.itemHeight, 0);
               }
            }
         }

         // Centres the selected item's label; the shift applies to the whole difference.
         int labelX = screenWidth - Resources.smallFont.stringWidth(Text.mainMenuItems[this.cursor]) >> 1;
         int labelY = screenHeight - (Resources.smallFont.getHeight() + this.padding);
         Resources.smallFont.drawString(Text.mainMenuItems[this.cursor], labelX, labelY, 0, g);
      }

      if (this.showingPanel) {
         if (this.panelMode == 8) {
            int lineHeight = Resources.smallFont.getHeight();
            int textX = screenWidth >> 1;
            // Vertically centres a block three lines tall; the rounded panel behind it is four
            // lines tall and as wide as the message plus 60.
            int textY = screenHeight - lineHeight * 3 >> 1;
            int panelWidth = Resources.smallFont.stringWidth(Text.messages[Text.categoryEvent][0]) + 60;
            g.setColor(Resources.colorPanel);
            g.fillRoundRect(screenWidth - panelWidth >> 1, screenHeight - (lineHeight << 2) >> 1, panelWidth, lineHeight << 2, 10, 10);
            g.fillRect(0, screenHeight - 16, screenWidth, 16);
            Resources.smallFont.drawString(Text.messages[Text.categoryEvent][0], textX, textY, 2, g);
         }
      }

   }

   public static void drawShadow(Graphics g) {
      // The shadow is drawn only for an active pet, at the horizontal centre of its bottom edge;
      // callers must ensure pets[activePet] is not null.
      if (pets[activePet].active) {
         Scenery.drawShadow(pets[activePet].posX + (pets[activePet].width >> 1), pets[activePet].posY + pets[activePet].height, g);
      }

   }

   private void handlePanel(boolean confirmed) {
      if (this.panelMode == 8) {
         // Yes resumes the pet, reloads both save slots from their records so the slot screen
         // shows current data, and returns to the main menu; No restores the state that enter
         // sets.
         if (confirmed) {
            pets[activePet].resume();
            SaveSlotScreen.loadSlots();
            System.gc();
            GameCanvas.currentScene = GameCanvas.mainMenuScene;
         } else {
            this.inSubMenu = false;
            this.showingPanel = false;
            this.menuActive = true;
            rightText = "";
            leftText = "";
         }
      }

   }

   public final void update() {
      if (this.inSubMenu) {
         if (keyStates[6]) {
            this.handlePanel(true);
         }

         if (keyStates[7]) {
            this.handlePanel(false);
         }

         // Clearing the flags after every update makes each press act once.
         Scene.resetKeys();
      } else {
         if (keyStates[0]) {
            this.scrollPet(true);
            // Limits the pet to the screen it is moving to, [stop, stop + W).
            pets[activePet].setBounds(scrollStops[stopIndex], scrollStops[stopIndex] + screenWidth);
         }

         if (keyStates[1]) {
            this.scrollPet(false);
            pets[activePet].setBounds(scrollStops[stopIndex], scrollStops[stopIndex] + screenWidth);
         }

         if (keyStates[2] && this.menuActive) {
            this.scrolling = true;
            --this.cursor;
            if (this.cursor < 0) {
               this.cursor = this.itemCount - 1;
            }

            // Half the distance to the centre; tick halves it again each frame. Example: itemXs[5]
            // = 134 and centerX = 108 give -13, then the row moves to 121, 115, 112, 111, 110,
            // 109, 108.
            this.scrollStep = (this.centerX - this.itemXs[this.cursor]) / 2;
         }

         if (keyStates[3] && this.menuActive) {
            this.scrolling = true;
            ++this.cursor;
            if (this.cursor >= this.itemCount) {
               this.cursor = 0;
            }

            this.scrollStep = (this.centerX - this.itemXs[this.cursor]) / 2;
         }

         if (keyStates[4]) {
            switch(this.cursor) {
            case 0:
               MainMenuScreen.setStage(2);
               // Stage 2 is set before switching to the loading scene.
               GameCanvas.currentScene = GameCanvas.loadingScene;
               break;
            case 1:
               pets[activePet].onTouch(0);
               break;
            case 2:
               pets[activePet].onTouch(6);
               break;
            case 3:
               // The mini game receives the pet index and the pet's size.
               GameCanvas.miniGameScene.startLevel(activePet, pets[activePet].width, pets[activePet].height);
               GameCanvas.currentScene = GameCanvas.miniGameScene;
               break;
            case 4:
               // inSubMenu is set before the options scene opens; enter clears it again when this
               // screen is re-entered.
               this.inSubMenu = true;
               GameCanvas.optionsScene.rightText = Text.backText;
               GameCanvas.currentScene = GameCanvas.optionsScene;
               break;
            case 5:
               this.inSubMenu = true;
               GameCanvas.infoScene.updatePet(pets[activePet]);
               GameCanvas.currentScene = GameCanvas.infoScene;
               break;
            case 6:
               pets[activePet].onTouch(8);
               break;
            case 7:
               pets[activePet].onTouch(9);
               break;
            case 8:
               this.inSubMenu = true;
               // Opens the quit panel, hides the menu and relabels the soft keys yes/no, so update
               // now sends flags 6/7 to handlePanel.
               this.panelMode = 8;
               this.showingPanel = true;
               this.menuActive = false;
               leftText = Text.yesText;
               rightText = Text.noText;
            }
         }

         Scene.resetKeys();
      }
   }

   public final void tick() {
      if (this.scrolling && this.menuActive) {
         if (this.itemXs[this.cursor] != this.centerX) {
            for(int item = 0; item < this.itemCount; ++item) {
               this.itemXs[item] += this.scrollStep;
            }

            // Integer halving reaches 0 before the row is aligned; forcing the step to ±1 makes it
            // creep the last pixels so the equality test can end scrolling.
            this.scrollStep /= 2;
            if (this.scrollStep == 0) {
               if (this.itemXs[this.cursor] > this.centerX) {
                  this.scrollStep = -1;
               } else {
                  this.scrollStep = 1;
               }
            }
         } else {
            this.scrolling = false;
         }
      }

      if (this.petVisible && pets[activePet] != null) {
         pets[activePet].update();
      }

      if (this.easing) {
         // Each tick moves by scrollSpeed, clamps any overshoot onto the stop, and shrinks the
         // speed by 2/3 with a floor of 15. Example, 0 to 240: speed 80, x 80, 133, 168, 191, 206,
         // 221, 236, then clamped to 240.
         if (this.scrollX < scrollStops[stopIndex]) {
            this.scrollX += this.scrollSpeed;
            if (this.scrollX > scrollStops[stopIndex]) {
               this.scrollX = scrollStops[stopIndex];
            }

            this.scrollSpeed = this.scrollSpeed * 2 / 3;
            if (this.scrollSpeed < 15) {
               this.scrollSpeed = 15;
            }
         } else if (this.scrollX > scrollStops[stopIndex]) {
            this.scrollX -= this.scrollSpeed;
            if (this.scrollX < scrollStops[stopIndex]) {
               this.scrollX = scrollStops[stopIndex];
            }

            this.scrollSpeed = this.scrollSpeed * 2 / 3;
            if (this.scrollSpeed < 15) {
               this.scrollSpeed = 15;
            }
         } else {
            this.easing = false;
         }
      }

      scenery.update();
   }

   private void scrollPet(boolean forward) {
      // The index wraps both ways, so moving forward from the last stop goes back to stop 0 and
      // the view eases back across 2W.
      if (!forward) {
         --stopIndex;
         if (stopIndex < 0) {
            stopIndex = scrollStops.length - 1;
         }
      } else {
         ++stopIndex;
         if (stopIndex > scrollStops.length - 1) {
            stopIndex = 0;
         }
      }

      // The first step is a third of the remaining distance, e.g. 480 / 3 = 160 when wrapping from
      // 2W to 0.
      this.scrollSpeed = Math.abs(this.scrollX - scrollStops[stopIndex]) / 3;
      this.easing = true;
   }
}
