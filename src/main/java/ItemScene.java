/*
 * Draws a title, a centred row of slot sprites cut from slotSheet and a text box describing the
 * selected slot. update moves the selection between slots, clamped at both ends. On confirm it
 * creates a pet for the slot chosen in the main menu scene, saves it and switches to the game
 * scene.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemScene extends Scene {
    public static Image slotSheet;
    private int selected = 0;
    private int slotCount = 2;
    private int slotWidth = 32;
    private int slotHeight = 32;

    public final void render(Graphics g) {
        int slotY = Scene.screenHeight * 3 / 10;
        // The shift binds after the subtraction, so this centres the row: a 240-pixel screen gives
        // (240 - 64) >> 1 = 88.
        int slotStartX = Scene.screenWidth - (this.slotWidth * this.slotCount) >> 1;
        // The description box is four small-font lines tall.
        int selText = Resources.smallFont.getHeight() << 2;
        int selW = Scene.screenWidth - 10;
        int selY = Scene.screenHeight - (selText + 5);
        g.setColor(Resources.bgColor);
        g.fillRect(0, 0, Scene.screenWidth, Scene.screenHeight);
        Resources.smallFont.drawString(Text.petMenuItems[1], Scene.screenWidth >> 1, 5, 2, g);
        Resources.drawTextHighlight(Scene.screenWidth >> 1, 5 + (Resources.smallFont.getHeight() >> 1), Resources.smallFont.stringWidth(Text.petMenuItems[1]), g);

        for(int i = 0; i < this.slotCount; ++i) {
            if (i != this.selected) {
                // Each slot's sprite sits at row i of a vertical strip in the sheet; anchor 20 is
                // TOP|LEFT.
                g.drawRegion(slotSheet, 0, i * this.slotWidth, this.slotWidth, this.slotHeight, 0, slotStartX + this.slotWidth * i, slotY, 20);
            } else {
                // The selected sprite is drawn 2 pixels higher.
                g.drawRegion(slotSheet, 0, i * this.slotWidth, this.slotWidth, this.slotHeight, 0, slotStartX + this.slotWidth * i, slotY - 2, 20);
            }
        }

        g.setColor(16777215);
        // The frame starts 3 pixels above slotY and is 6 pixels taller than a slot, so it also
        // encloses the raised sprite.
        g.drawRect(slotStartX + this.selected * this.slotWidth, slotY - 3, this.slotWidth, this.slotHeight + 6);
        g.drawRect(5, selY, selW, selText);
        Resources.smallFont.drawString(Text.messages[Text.categoryEgg][this.selected], 10, selY + 5, 0, g);
    }

    public final void update() {
        if (Scene.keyStates[2]) {
            --this.selected;
            if (this.selected < 0) {
                this.selected = 0;
            }
        }

        if (Scene.keyStates[3]) {
            ++this.selected;
            if (this.selected >= this.slotCount) {
                this.selected = this.slotCount - 1;
            }
        }
        if (Scene.keyStates[4]&&selected<=1)
        {
            // The new pet's slot index comes from the main menu scene's selection, not from this
            // scene.
            PetScreen.activePet=GameCanvas.mainMenuScene.selected;
            String name=Text.eggNames[0][0];
            PetScreen.pets[PetScreen.activePet]=new Pet();
            // The egg choice is passed as the selected slot index.
            PetScreen.pets[PetScreen.activePet].initialize(name, selected);
            PetScreen.pets[PetScreen.activePet].save();
            GameCanvas.gameScene.enter();
            PetScreen.pets[PetScreen.activePet].applyOfflineDecay();
            GameCanvas.currentScene=GameCanvas.gameScene;
        }

        Scene.resetKeys();
    }
}
