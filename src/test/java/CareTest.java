/*
 * Walks the pet screen's care icons by key presses and checks that each one raises its stat and
 * sets the pet's speech bubble. Food is also checked against three refusals: the garden panned
 * away from the pet, the pet still eating, and hunger already full. waitIdle holds each step until
 * actionMode returns to 10, so the next care action is not refused as busy.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CareTest {
    private static String saying() {
        return (String) Play.get(Pet.class, "bubbleText");
    }

    private static void waitIdle(final Pet pet) {
        Play.waitFor("the pet to be free", () -> ((Integer) Play.get(pet, "actionMode")).intValue() == 10);
    }

    @Test
    public void careRaisesItsStatOrIsRefused() {
        Play.start();
        Pet pet = Play.newEgg(0, 0);
        // On the unhatched egg, food changes nothing: hunger keeps its starting 1500 and no bubble
        // shows.
        Play.choose(1);
        assertEquals(1500, pet.hunger);
        assertFalse(((Boolean) Play.get(pet, "showBubble")).booleanValue());

        Play.hatch();
        int hunger = pet.hunger;
        // out of view: the garden panned away from the pet
        Play.press(Canvas.UP);
        Play.press(Canvas.FIRE);
        assertEquals(hunger, pet.hunger);
        Play.press(Canvas.DOWN);

        Play.press(Canvas.FIRE);
        // One feeding adds 4000 hunger and shows the first saying.
        assertEquals(hunger + 4000, pet.hunger);
        assertEquals(Text.petSayings[0], saying());
        // busy: still eating
        Play.press(Canvas.FIRE);
        assertEquals(hunger + 4000, pet.hunger);
        waitIdle(pet);
        // full: refused, unchanged
        Play.press(Canvas.FIRE);
        assertEquals(Text.petSayings[4], saying());
        assertEquals(hunger + 4000, pet.hunger);
        waitIdle(pet);

        int training = pet.training;
        Play.choose(2);
        assertEquals(training + 4000, pet.training);
        assertEquals(Text.petSayings[1], saying());
        waitIdle(pet);
        int health = pet.health;
        Play.choose(6);
        // Health and cleanliness stop at 5000, hence the min: health 3000 plus 4500 expects 5000.
        assertEquals(Math.min(5000, health + 4500), pet.health);
        assertEquals(Text.petSayings[2], saying());
        waitIdle(pet);
        int cleanliness = pet.cleanliness;
        Play.choose(7);
        assertEquals(Math.min(5000, cleanliness + 4000), pet.cleanliness);
        assertEquals(Text.petSayings[3], saying());
    }
}
