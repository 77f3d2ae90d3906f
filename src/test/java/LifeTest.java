/*
 * Follows a hatched pet through its timed events. nextEvent sets ticks to nextEventTick so the
 * next frame runs the 30-second event without waiting. The checks cover a decay of 100 hunger with
 * a growth gain, hearts once every stat sits at 3000, a level-up saved at offset 10 of slot 1's
 * record, and evolution to stage 2, whose stage name then shows in the save-slot list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LifeTest {
    private static boolean flag(Pet pet, String name) {
        return ((Boolean) Play.get(pet, name)).booleanValue();
    }

    // Brings the next 30-second event forward.
    private static void nextEvent(Pet pet) {
        pet.ticks = ((Integer) Play.get(pet, "nextEventTick")).intValue();
    }

    @Test
    public void petDecaysGrowsLevelsAndEvolvesOverTime() {
        Play.start();
        final Pet pet = Play.newEgg(0, 0);
        Play.hatch();
        // six decay events ran at once: low food and cleanliness show their icon and the flies
        assertTrue(flag(pet, "showLowHungerIcon"));
        assertTrue(flag(pet, "showSwarm"));
        assertTrue(!flag(pet, "showHeart"));

        final int hunger = pet.hunger;
        final int growth = pet.growth;
        nextEvent(pet);
        Play.waitFor("a decay event", () -> pet.hunger == hunger - 100);
        assertTrue(pet.growth > growth);

        pet.hunger = pet.training = pet.fun = pet.cleanliness = pet.health = 3000;
        nextEvent(pet);
        Play.waitFor("hearts", () -> flag(pet, "showHeart"));
        assertTrue(!flag(pet, "showSwarm"));

        // One below the level-2 threshold (a level is 5000 growth), so the event's growth crosses
        // it.
        pet.growth = 2 * 5000 - 1;
        nextEvent(pet);
        Play.waitFor("a level", () -> pet.level == 2);
        assertEquals(Integer.valueOf(0), Play.get(pet, "resultKind"));
        assertEquals(2, Resources.readInt(10, Resources.readRecord("data1")));

        // Crossing into level 10 is the first evolution: lifeStage goes from 1 to 2, and
        // resultKind 1 replaces the level-up result 0.
        pet.growth = 10 * 5000 - 1;
        nextEvent(pet);
        Play.waitFor("evolution", () -> pet.lifeStage == 2);
        assertEquals(Integer.valueOf(1), Play.get(pet, "resultKind"));

        Play.waitFor("the pet to wake", () -> !flag(pet, "asleep"));
        Play.exitToSlots();
        // Text.eggNames is indexed by type and then stage, so type 0 at stage 2 gives this name.
        assertEquals(Text.eggNames[0][2], ((String[]) Play.get(SaveSlotScreen.class, "names"))[0]);
    }
}
