/*
 * From the save-slot screen, the right soft key opens the quit confirmation and a second press
 * cancels it. A third press reopens it, and the left soft key confirms. The checks are that the
 * MIDlet is destroyed, the game loop has stopped, and the active pet was saved, with hunger 1234
 * at offset 25 of "data1".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuitTest {
    @Test
    public void quitSavesTheActivePetAndDestroysTheMidlet() {
        Play.start();
        Pet pet = Play.newEgg(0, 0);
        Play.exitToSlots();

        Play.press(Play.RIGHT_SOFT);
        assertTrue(((Boolean) Play.get(GameCanvas.mainMenuScene, "confirming")).booleanValue());
        Play.press(Play.RIGHT_SOFT);
        assertFalse(((Boolean) Play.get(GameCanvas.mainMenuScene, "confirming")).booleanValue());

        pet.hunger = 1234;
        final Object midlet = Play.get(CMidlet.class, "instance");
        Play.press(Play.RIGHT_SOFT);
        // Sent directly rather than through Play.press, which waits for the game to read the key,
        // and a stopped loop may never do that.
        GameCanvas.instance.keyPressed(Play.LEFT_SOFT);
        Play.waitFor("the MIDlet to be destroyed", () -> ((Boolean) Play.get(midlet, "destroyed")).booleanValue());
        assertFalse(((Boolean) Play.get(GameCanvas.class, "running")).booleanValue());
        assertEquals(1234, Resources.readInt(25, Resources.readRecord("data1")));
    }
}
