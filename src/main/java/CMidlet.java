/*
 * Entry point that builds the music player and the single game canvas once in its constructor and
 * shows it. It then forwards the platform's start, pause and destroy callbacks to the canvas's
 * static resume, pause and stop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMidlet extends MIDlet {
    private static CMidlet instance;
    private static GameCanvas mainCanvas;
    private static Display display;
    static boolean vibrationEnabled;

    public CMidlet() {
        instance = this;
        MusicPlayer.init();
        mainCanvas = new GameCanvas();
        display = Display.getDisplay(this);
        display.setCurrent(mainCanvas);
        mainCanvas.start();
    }

    protected void startApp() {
        GameCanvas.resume();
    }

    protected void pauseApp() {
        GameCanvas.pause();
        notifyPaused();
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas.stop();
        notifyDestroyed();
    }

    public static void quit() {
        instance.destroyApp(false);
    }

    /**
     * Does nothing unless the vibration setting is on; ms goes straight to Display.vibrate.
     */
    public static void vibrate(int ms) {
        if (vibrationEnabled) {
            display.vibrate(ms);
        }
    }
}
