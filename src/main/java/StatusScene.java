/*
 * Full-screen yes/no prompt, built holding the sound question. Key 6 answers yes and key 7 no, and
 * selectOption acts on whichever prompt the screen holds.
 */
import javax.microedition.lcdui.Graphics;

public final class StatusScene extends Scene {
    private int centerX;
    private int centerY;
    private int rowHeight;
    private TextRenderer font;
    private String prompt;

    public StatusScene() {
        // Screens 240 pixels or wider use the large font.
        this.font = GameCanvas.width >= 240 ? Resources.largeFont : Resources.smallFont;
        this.rowHeight = font.getHeight();
        // Shift binds after subtraction: height 320 with 20-pixel rows gives (320 - 80) >> 1 =
        // 120.
        this.centerY = GameCanvas.height - 4 * this.rowHeight >> 1;
        this.centerX = GameCanvas.width >> 1;
        this.leftText = Text.yesText;
        this.rightText = Text.noText;
        this.prompt = Text.soundPrompt;
      }

    public final void render(Graphics g) {
        g.setColor(Resources.statusBgColor);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        this.font.drawString(this.prompt, this.centerX, this.centerY, 2, g);
        g.setColor(12615936);
      }

    public final void update() {
        if (Scene.keyStates[6]) {
           selectOption(true);
        }
        if (Scene.keyStates[7]) {
           selectOption(false);
        }

        Scene.resetKeys();
    }

    private void selectOption(boolean activate) {
        // Prompts are compared by reference against the shared Text strings.
        if (this.prompt==Text.soundPrompt){
           if (activate) {
              // Yes keeps any chosen volume but turns silence into level 3, while no mutes; both
              // then go to the main menu.
              if (MusicPlayer.volume == 0) {
                 MusicPlayer.volume=3;
              }
           } else {
              MusicPlayer.volume=0;
           }
           GameCanvas.currentScene=GameCanvas.mainMenuScene;
        } else if (this.prompt==Text.exitPrompt)
           {
            // For the exit prompt, yes quits the application and no returns to the main menu.
            if (activate) {
                CMidlet.quit();
                return;
            }
            GameCanvas.currentScene=GameCanvas.mainMenuScene;
           }

    }

}
