/*
 * Saves a hatched pet through EXIT, moves its lastTime back two hours and reloads the slot with
 * FIRE. It checks that the same Pet object becomes active, updates resume, and the time away is
 * applied: two hours cost 500 hunger and add 250 growth.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LoadPetTest {
    @Test
    public void savedPetLoadsWithTheTimeAwayApplied() {
        Play.start();
        Pet pet = Play.newEgg(0, 0);
        Play.hatch();
        Play.exitToSlots();
        assertTrue(!GameCanvas.updateEnabled);

        // as if the player had been away for two hours
        pet.lastTime -= 2 * 3600;
        int hunger = pet.hunger;
        int growth = pet.growth;
        Play.press(Canvas.FIRE);
        Play.waitFor("the pet screen", () -> GameCanvas.currentScene == GameCanvas.gameScene);
        assertSame(pet, PetScreen.pets[PetScreen.activePet]);
        assertTrue(GameCanvas.updateEnabled);
        assertEquals(hunger - 500, pet.hunger);
        assertEquals(growth + 250, pet.growth);
    }
}
