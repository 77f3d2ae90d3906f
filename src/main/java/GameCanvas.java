/*
 * Runs the game on one full-screen Canvas. start() shows the loading scene and starts a thread
 * whose loop, each frame, updates and ticks the current scene, optionally ticks the active pet,
 * repaints synchronously and then sleeps to fill a 50 ms frame. initialize() reads saved settings
 * and builds the shared scene objects. Key and pointer callbacks write into one boolean array that
 * is also Scene.keyStates, so scenes read input from it during update. pause, resume and stop only
 * flip the static flags that the loop checks.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    static GameCanvas instance;
    private static boolean running = false;
    private static boolean paused = false;
    static int width, height;
    /**
     * Target frame length in milliseconds, so the loop aims for about 20 frames per second.
     */
    private static int frameTime = 50;
    static boolean updateEnabled = false;
    /**
     * Slots 0 to 4 hold up, down, left, right and fire; 5 holds the '0' key; 6 and 7 hold the left
     * and right soft keys.
     */
    private static boolean[] keyStates = new boolean[9];
    static Scene currentScene;
    static SaveSlotScreen mainMenuScene;
    static ItemScene eggScene;
    static PetScreen gameScene;
    static StatsScreen infoScene;
    static GameScreen miniGameScene;
    static BattleScreen battleScene;
    static MainMenuScreen loadingScene;
    static ConfirmScreen optionsScene;
    private long frameStart;
    private long frameElapsed;

    public final void start() {
        setFullScreenMode(true);
        // Scenes must see the same array object the key handlers write to, and this must be set
        // before the thread starts reading input.
        Scene.keyStates = keyStates;
        instance = this;
        running = true;
        loadingScene = new MainMenuScreen();
        MainMenuScreen.setStage(0);
        currentScene = loadingScene;
        // The thread starts last, so running and currentScene are already set when run() first
        // reads them.
        new Thread(this).start();
    }

    public static void initialize() {
        width = Scene.screenWidth;
        height = Scene.screenHeight;
        // saved settings: volume, vibration flag, language
        byte[] config = Resources.readRecord("PetKingdomcfg");
        // A missing record, or one that is not exactly 5 bytes long, falls back to volume 3,
        // vibration on and language 1. Only the first three bytes are read.
        if ((config == null) || (config.length != 5)) {
            MusicPlayer.volume = 3;
            CMidlet.vibrationEnabled = true;
            Text.language = 1;
        } else {
            MusicPlayer.volume = config[0];
            CMidlet.vibrationEnabled = (config[1] != 0);
            Text.language = config[2];
        }
        // The language is loaded only after Text.language has been chosen above.
        Text.loadLanguage();
        gameScene = new PetScreen();
        // Only the constructor's effects matter here, because no reference is kept.
        new StatusScene();
        mainMenuScene = new SaveSlotScreen();
        eggScene = new ItemScene();
        infoScene = new StatsScreen();
        miniGameScene = new GameScreen();
        battleScene = new BattleScreen();
        optionsScene = new ConfirmScreen();
    }

    public final void paint(Graphics graphics) {
        if (currentScene != null) {
            graphics.setColor(Resources.backgroundColor);
            // Clears an area three screens wide and two screens high before the scene draws.
            graphics.fillRect(0, 0, Scene.screenWidth * 3, Scene.screenHeight << 1);
            currentScene.render(graphics);
            // Translation adds up, so shifting by the negative of the current offset puts the
            // origin back at (0,0). The soft-key labels then land in screen coordinates whatever
            // the scene translated.
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            // Labels sit 8 px in from each side and 16 px above the bottom, with the large font on
            // screens at least 240 px wide.
            if (width >= 240) {
                if (currentScene.leftText != null) {
                    Resources.largeFont.drawString(currentScene.leftText, 8, height - 16, 0, graphics);
                }
                if (currentScene.rightText != null) {
                    Resources.largeFont.drawString(currentScene.rightText, width - 8, height - 16, 1, graphics);
                }
            } else {
                if (currentScene.leftText != null) {
                    Resources.smallFont.drawString(currentScene.leftText, 8, height - 16, 0, graphics);
                }
                if (currentScene.rightText != null) {
                    Resources.smallFont.drawString(currentScene.rightText, width - 8, height - 16, 1, graphics);
                }
            }
        }
    }

    public final void run() {
        this.frameElapsed = 0;
        while (running) {
            Resources.clock = Calendar.getInstance();
            this.frameStart = System.currentTimeMillis();
            Thread.yield();
            if (!paused && currentScene != null) {
                currentScene.update();
                currentScene.tick();
                // When enabled, the active pet's slot must hold a pet, or this call fails every
                // frame.
                if (updateEnabled) {
                    PetScreen.pets[PetScreen.activePet].tick();
                }
                repaint();
                // serviceRepaints waits until paint has finished, so frameElapsed includes drawing
                // time.
                serviceRepaints();
            }
            // A 30 ms frame sleeps 20 ms, while a 70 ms frame does not sleep at all. While paused,
            // the loop still wakes about every 50 ms but does no work.
            this.frameElapsed = System.currentTimeMillis() - this.frameStart;
            if (this.frameElapsed < frameTime) {
                try {
                    Thread.sleep(frameTime - this.frameElapsed);
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    public static void pause() {
        paused = true;
        MusicPlayer.stopMusic();
    }

    public static void resume() {
        paused = false;
        MusicPlayer.resumeMusic();
    }

    /**
     * The loop ends after the iteration in progress. The active pet, if there is one, also gets
     * resume() called on it.
     */
    public static void stop() {
        running = false;
        if (PetScreen.pets[PetScreen.activePet] != null) {
            PetScreen.pets[PetScreen.activePet].resume();
        }
    }

    protected final void keyPressed(int keyCode) {
        // MIDP game actions UP 1, DOWN 6, LEFT 2, RIGHT 5 and FIRE 8 fill slots 0 to 4. A key that
        // maps to a game action returns early and never reaches slots 5 to 7.
        switch (getGameAction(keyCode)) {
            case 1: {
                keyStates[0] = true;
                return;
            }
            case 6: {
                keyStates[1] = true;
                return;
            }
            case 2: {
                keyStates[2] = true;
                return;
            }
            case 5: {
                keyStates[3] = true;
                return;
            }
            case 8: {
                keyStates[4] = true;
                return;
            }
            default: {
                // Keys with no game action are matched by raw code: '0' sets slot 5, -6 or -21
                // sets slot 6, and -7 or -22 sets slot 7.
                switch (keyCode) {
                    case '0': {
                        Scene.keyStates[5] = true;
                        break;
                    }
                    case -6:
                    case -21: {
                        Scene.keyStates[6] = true;
                        break;
                    }
                    case -7:
                    case -22: {
                        Scene.keyStates[7] = true;
                        break;
                    }
                }
                return;
            }
        }
    }

    protected final void keyReleased(int keyCode) {
        // Clears exactly the slots that keyPressed sets for the same key.
        switch (getGameAction(keyCode)) {
            case 1: {
                keyStates[0] = false;
                return;
            }
            case 6: {
                keyStates[1] = false;
                return;
            }
            case 2: {
                keyStates[2] = false;
                return;
            }
            case 5: {
                keyStates[3] = false;
                return;
            }
            case 8: {
                keyStates[4] = false;
                return;
            }
            default: {
                switch (keyCode) {
                    case '0': {
                        Scene.keyStates[5] = false;
                        break;
                    }
                    case -6:
                    case -21: {
                        Scene.keyStates[6] = false;
                        break;
                    }
                    case -7:
                    case -22: {
                        Scene.keyStates[7] = false;
                        break;
                    }
                }
                return;
            }
        }
    }

    protected final void pointerPressed(int x, int y) {
    }

    protected final void pointerDragged(int x, int y) {
    }

    protected final void pointerReleased(int x, int y) {
        // A tap in the bottom 16 px strip, within 32 px of either edge, acts as a soft key. On a
        // 240 px wide screen, a tap at x 220 sets slot 7. Nothing here clears those slots again.
        if (y > height - 16) {
            if (x < 32) {
                Scene.keyStates[6] = true;
            }
            if (x > width - 32) {
                Scene.keyStates[7] = true;
            }
        }
    }

    /**
     * Only the label layout values change here; Scene.screenWidth and screenHeight keep their old
     * values.
     */
    protected final void sizeChanged(int w, int h) {
        width = w;
        height = h;
    }
}
