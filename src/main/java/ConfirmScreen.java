/*
 * Settings menu with three rows: music volume, vibration on/off and language. update moves a
 * wrapping cursor and changes the selected value through changeValue. On leaving, it writes
 * volume, vibration and language into the "PetKingdomcfg" record and hands control back to the
 * game scene. render draws the title, a cursor bar and the three rows from shared static state.
 */
import javax.microedition.lcdui.Graphics;

public final class ConfirmScreen extends Scene {
    private int spacing;
    private int[] itemY;
    private int centerX;
    private int cursor;
    private int itemCount;

    public ConfirmScreen() {
        this.spacing = 5;
        this.cursor = 0;
        this.itemCount = 3;
        if (Resources.smallScreen) {
            this.spacing = 1;
        }
        // Rows sit 20 pixels apart, starting spacing*10 above the vertical middle. With height 320
        // and spacing 5 they are at 110, 130 and 150; on a small screen spacing 1 gives 150, 170
        // and 190.
        this.centerX = Scene.screenWidth >> 1;
        this.itemY = new int[this.itemCount];

        for(int i = 0; i < this.itemCount; ++i) {
            this.itemY[i] = (Scene.screenHeight >> 1) - this.spacing * 10 + i * 20;
        }
    }

    public final void update() {
        // Cursor moves wrap around: up from row 0 goes to row 2, and down from row 2 goes to row
        // 0.
        if (Scene.keyStates[0]) {
            --this.cursor;
            if (this.cursor < 0) {
                this.cursor = this.itemCount - 1;
            }
        }

        if (Scene.keyStates[1]) {
            ++this.cursor;
            if (this.cursor > this.itemCount - 1) {
                this.cursor = 0;
            }
        }

        // Key 2 passes true, which lowers the volume, and key 3 raises it; on the vibration and
        // language rows both keys simply flip the value.
        if (Scene.keyStates[2]) {
            this.changeValue(true);
        }

        if (Scene.keyStates[3]) {
            this.changeValue(false);
        }

        if (Scene.keyStates[7]) {
            this.rightText="";
            GameCanvas.gameScene.inSubMenu = false;
            System.gc();
            GameCanvas.currentScene = GameCanvas.gameScene;
            // Record layout is volume, then the vibration flag as 1 or 0, then the language index.
            byte[] configData = new byte[5];
            if (configData.length == 5) {
                configData[0] = (byte)MusicPlayer.volume;
                configData[1] = (byte)(CMidlet.vibrationEnabled ? 1 : 0);
                configData[2] = (byte)Text.language;
            }

            Resources.writeRecord(configData, "PetKingdomcfg");
        }

        Scene.resetKeys();
    }

    private void changeValue(boolean decrease) {
        switch(this.cursor) {
            case 0:
                // Volume is clamped to 0..5 and applied to the player at once.
                if (decrease) {
                    --MusicPlayer.volume;
                    if (MusicPlayer.volume < 0) {
                        MusicPlayer.volume = 0;
                    }
                } else {
                    ++MusicPlayer.volume;
                    if (MusicPlayer.volume > 5) {
                        MusicPlayer.volume = 5;
                    }
                }

                MusicPlayer.setVolume(MusicPlayer.volume);
                break;
            case 1:
                CMidlet.vibrationEnabled = !CMidlet.vibrationEnabled;
                break;
            case 2:
                // Language alternates between 0 and 1. After the texts reload, the options scene's
                // right label is refreshed so it shows the new language.
                Text.language = 1 - Text.language;
                Text.loadLanguage();
                GameCanvas.optionsScene.rightText = Text.backText;
        }

    }

    public final void render(Graphics g) {
        g.setColor(Resources.bgColor);
        g.fillRect(0, 0, Scene.screenWidth, Scene.screenHeight);
        Resources.drawTextHighlight(Scene.screenWidth >> 1, (this.spacing << 1) + (Resources.smallFont.getHeight() / 2), Resources.smallFont.stringWidth(Text.mainMenuItems[4]), g);
        Resources.smallFont.drawString(Text.mainMenuItems[4], Scene.screenWidth >> 1, this.spacing << 1, 2, g);
        g.setColor(Resources.cursorColor);
        // Cursor bar is 150 pixels wide, centred on centerX, and reaches 2 pixels above and below
        // the selected row's text.
        g.fillRoundRect(this.centerX - 75, this.itemY[this.cursor] - 2, 150, Resources.smallFont.getHeight() + 4, 5, 5);
        Resources.smallFont.drawString(Text.settingLabels[0] + MusicPlayer.volume, this.centerX, this.itemY[0], 2, g);
        Resources.smallFont.drawString(Text.settingLabels[1] + (CMidlet.vibrationEnabled ? Text.onText : Text.offText), this.centerX, this.itemY[1], 2, g);
        Resources.smallFont.drawString(Text.settingLabels[2] + Text.languageNames[Text.language], this.centerX, this.itemY[2], 2, g);
        Resources.drawTextHighlight(Scene.screenWidth >> 1, this.itemY[this.cursor] + (Resources.smallFont.getHeight() / 2), Resources.smallFont.stringWidth(Text.settingLabels[this.cursor]) + (this.spacing << 2), g);
    }
}
