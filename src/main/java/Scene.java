/*
 * Base for drawable screens; all scenes share the static key flags and screen size.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Scene {

    public static boolean[] keyStates;
    public static int screenWidth;
    public static int screenHeight;
    public String leftText;
    public String rightText;

    public abstract void render(Graphics g);

    public void update() {
    }

    public void tick() {
    }

    /**
     * keyStates must already be assigned, since it is never allocated here.
     */
    static void resetKeys() {
        for (int i = 0; i < keyStates.length; ++i) {
            keyStates[i] = false;
        }
    }
}
