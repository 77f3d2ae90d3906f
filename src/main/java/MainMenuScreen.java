/*
 * Loading screen that also switches between stages. Each update runs at most one synchronous image
 * load per stage, guarded by loadedFlags. Stage 0 loads the shared art and initialises the canvas.
 * Stage 2 swaps pet and scenery art for battle art and enters the battle scene, and stage 1 swaps
 * back and enters the game scene. setStage picks a stage and clears its flag, so that stage's load
 * runs again on the next update.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends Scene  {
        private static Image logoImage;
        private static Image loadingImage;
        private static Sprite loadingAnim;
        private int step;
        private static boolean[] loadedFlags = new boolean[3];
        private static int stage = 0;

        public MainMenuScreen() {
            logoImage = Resources.loadImage("/logo.png");
            loadingImage = Resources.loadImage("/Image/loading.png");
            loadingAnim = new Sprite(loadingImage, 32, 7);
            // step starts at 1 and drops only during stage 0, so the first update both loads
            // everything and switches to the main menu.
            step = 1;
            Scene.screenWidth=GameCanvas.instance.getWidth();
            Scene.screenHeight=GameCanvas.instance.getHeight();
            Resources.loadResources();
    }

    public static void setStage(int newStage) {
            stage = newStage;
            loadedFlags[stage] = false;
    }

    public final void render(Graphics g) {
            g.setColor(0);
            g.fillRect(0, 0, Scene.screenWidth, Scene.screenHeight);
            g.drawImage(logoImage, 10, 10, 0);
            // Subtraction binds before the shift, so the title sits at (screenHeight - font
            // height) / 2, for example (320 - 20) >> 1 = 150.
            Resources.largeFont.drawString("PET KINGDOM", Scene.screenWidth >> 1, Scene.screenHeight-Resources.largeFont.getHeight() >>1, 2, g);
            Resources.smallFont.drawString("LOADING...", Scene.screenWidth-(Resources.smallFont.stringWidth("LOADING...")+52),
                    Scene.screenHeight-(31-5+(Resources.smallFont.getHeight()/2)), 0, g);
            loadingAnim.drawWithPair(Scene.screenWidth - 42, Scene.screenHeight - 42, g, false, false);
    }

    public final void update() {
        if(stage==0)

          step--;
        loadingAnim.advance(0);
        if (stage==0 && !loadedFlags[stage]) {
              Pet.loadImages();
              Scenery.loadImages();
              PetScreen.loadImages();
              ItemScene.slotSheet=Resources.loadImage("/Image/Egg.png");
              StatsScreen.loadImages();
              GameScreen.loadImages();
              SpellEffect.loadImages();
              GameCanvas.initialize();
              // Effect images are cleared right after GameCanvas.initialize, so any SpellEffect
              // built later needs loadImages to run again first.
              SpellEffect.unloadImages();
              loadedFlags[stage] = true;
        } else if (stage==2 && !loadedFlags[stage]) {
              BattleScreen.loadImages();
              PetScreen.unloadImages();
              Scenery.releaseImages();
              loadedFlags[stage] = true;
              GameCanvas.battleScene.reset();
              GameCanvas.currentScene=GameCanvas.battleScene;
        }else if (stage==1 && !loadedFlags[stage]) {
              PetScreen.loadImages();
              Scenery.loadImages();
              BattleScreen.releaseImages();
              loadedFlags[stage] = true;
              GameCanvas.gameScene.enter();
              PetScreen.pets[PetScreen.activePet].resetState();
              GameCanvas.currentScene=GameCanvas.gameScene;
        }
        if (stage== 0&&this.step == 0) {
           GameCanvas.currentScene=GameCanvas.mainMenuScene;
        }

    }

}
