/*
 * Gives the five care stats distinct values, opens the information screen from icon 5 and checks
 * that statValues lists them in icon order. RIGHT then slides to page 2. The right soft key
 * returns to the pet screen with its submenu closed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class InfoTest {
    @Test
    public void informationShowsTheCareBarsThenTheSecondPage() {
        Play.start();
        Pet pet = Play.newEgg(0, 0);
        pet.hunger = 100;
        pet.training = 200;
        pet.fun = 300;
        pet.cleanliness = 400;
        pet.health = 500;
        Play.choose(5);
        Play.waitFor("the information screen", () -> GameCanvas.currentScene == GameCanvas.infoScene);
        // food, training, mini game, cleaning, healthcare
        assertArrayEquals(new int[] {100, 200, 300, 400, 500}, (int[]) Play.get(GameCanvas.infoScene, "statValues"));

        Play.press(Canvas.RIGHT);
        // Page 2 lies one screen width to the right, so scrollX reaching screenWidth means the
        // slide has finished.
        Play.waitFor("page 2", () -> ((Integer) Play.get(GameCanvas.infoScene, "scrollX")).intValue() == Scene.screenWidth);
        Play.press(Play.RIGHT_SOFT);
        Play.waitFor("the pet screen", () -> GameCanvas.currentScene == GameCanvas.gameScene);
        assertFalse(GameCanvas.gameScene.inSubMenu);
    }
}
