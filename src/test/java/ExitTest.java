/*
 * Opens the EXIT confirmation, backs out of it with the right soft key, then confirms. It checks
 * that slot 1's record holds the current Unix time in seconds at byte offset 80 and that the
 * update loop is off.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitSavesThePetWithTheTimeOrGoesBack() {
        Play.start();
        Pet pet = Play.newEgg(0, 0);
        Play.choose(8);
        assertTrue(GameCanvas.gameScene.inSubMenu);
        Play.press(Play.RIGHT_SOFT);
        assertFalse(GameCanvas.gameScene.inSubMenu);
        assertTrue(GameCanvas.currentScene == GameCanvas.gameScene);

        // Zeroing lastTime shows the saved time was taken at exit rather than copied from the old
        // value.
        pet.lastTime = 0;
        Play.exitToSlots();
        int saved = Resources.readInt(80, Resources.readRecord("data1"));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - saved) < 5);
        assertFalse(GameCanvas.updateEnabled);
    }
}
