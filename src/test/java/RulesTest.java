/*
 * Every test shares one started game through BeforeClass and builds or changes pets directly
 * instead of going through menus. hatchling puts a fresh stage-1 Pet in the active slot, so its
 * saves go to that slot's record. The tests check stat clamping, growth thresholds and the growth
 * cap, offline decay by tier, a record round trip of every saved field, the sound prompt's
 * answers, and spell MP costs and hit rolls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the jobs rest on, on the save-slot screen of a started game.
public class RulesTest {
    @BeforeClass
    public static void start() {
        Play.start();
    }

    private static Pet hatchling() {
        // The pet goes into the active slot before initialize, so any save made during setup lands
        // in that slot's record.
        Pet pet = new Pet();
        PetScreen.pets[PetScreen.activePet] = pet;
        pet.initialize(Text.eggNames[0][0], 0);
        // Set after initialize so the pet counts as hatched. A stage-0 egg is skipped by offline
        // decay, as the egg case below shows.
        pet.lifeStage = 1;
        return pet;
    }

    @Test
    public void statChangesStayWithin0And5000() {
        // Each step of amount is worth 50: +10 adds 500 and -10 removes 500. 4900 plus 250 would
        // be 5150 and is clamped to 5000, and 100 minus 250 is clamped to 0.
        assertEquals(1500, Pet.applyChange(1000, true, 10));
        assertEquals(5000, Pet.applyChange(4900, true, 5));
        assertEquals(500, Pet.applyChange(1000, false, 10));
        assertEquals(0, Pet.applyChange(100, false, 5));
    }

    @Test
    public void growthLevelsUpEvolvesAt10And40And80AndStopsAt120() {
        Pet pet = hatchling();
        // Each pair is a level and the life stage expected once that level is reached: level 10
        // gives stage 2, 40 gives stage 3 and 80 gives stage 4, while 11 stays at 2.
        int[][] levels = {{2, 1}, {10, 2}, {11, 2}, {40, 3}, {80, 4}};
        for (int i = 0; i < levels.length; i++) {
            // One below level*5000, so addGrowth(true, 100) crosses exactly that threshold, and
            // the level-up is saved at offset 10 of slot 1's record.
            pet.growth = levels[i][0] * 5000 - 1;
            pet.addGrowth(true, 100);
            assertEquals(levels[i][0], pet.level);
            assertEquals(levels[i][1], pet.lifeStage);
            assertEquals(levels[i][0], Resources.readInt(10, Resources.readRecord("data1")));
        }
        // near the cap growth comes at a tenth
        pet.growth = 115 * 5000;
        pet.addGrowth(true, 100);
        // From 115 levels' worth, the same call adds 10 instead of 100.
        assertEquals(115 * 5000 + 10, pet.growth);
        pet.growth = 120 * 5000 - 1;
        pet.addGrowth(true, 100);
        // 120*5000-1 plus 10 would overshoot, so growth stops at exactly 120*5000 while the level
        // stays at 80.
        assertEquals(120 * 5000, pet.growth);
        assertEquals(80, pet.level);

        // a month away jumps from level 8 past 10 to 11: it evolves all the same, with three levels' gains
        Pet away = hatchling();
        away.growth = 8 * 5000;
        away.lastTime -= 30 * 86400;
        away.applyOfflineDecay();
        // Turned off after offline decay so the running game's loop does not go on updating this
        // pet.
        GameCanvas.updateEnabled = false;
        assertEquals(11, away.level);
        assertEquals(2, away.lifeStage);
        // Strength starts at 12 and gains 4 per level, so three levels from 8 to 11 give 24.
        assertEquals(Integer.valueOf(12 + 3 * 4), Play.get(away, "strength"));
    }

    @Test
    public void timeAwayDecaysStatsAndAddsGrowthByTier() {
        // seconds away, then the hunger lost from 5000 and the growth added at level 1
        int[][] tiers = {
            {8 * 86400, 5000, 4750}, {4 * 86400, 4500, 2350}, {86400, 4000, 550},
            {13 * 3600, 2500, 450}, {7 * 3600, 1500, 350}, {2 * 3600, 500, 250},
            {40 * 60, 100, 150}, {20 * 60, 0, 100}, {10 * 60, 0, 50}, {60, 0, 0}};
        // Each tier starts from full hunger. Two hours cost 500 hunger and add 250 growth, and 60
        // seconds change nothing.
        for (int i = 0; i < tiers.length; i++) {
            Pet pet = hatchling();
            pet.hunger = 5000;
            pet.lastTime -= tiers[i][0];
            pet.applyOfflineDecay();
            assertEquals("hunger after " + tiers[i][0] + " s", 5000 - tiers[i][1], pet.hunger);
            // A fresh hatchling's growth is 5000, so only the tier's gain appears on top of it.
            assertEquals("growth after " + tiers[i][0] + " s", 5000 + tiers[i][2], pet.growth);
        }
        Pet egg = hatchling();
        egg.lifeStage = 0;
        egg.lastTime -= 8 * 86400;
        egg.applyOfflineDecay();
        // An egg at stage 0 ignores even eight days away, keeping the 1500 hunger it started with.
        assertEquals(1500, egg.hunger);
        GameCanvas.updateEnabled = false;
    }

    @Test
    public void slotRecordKeepsEveryFieldOfThePet() throws Exception {
        Pet pet = new Pet();
        pet.restore(Text.eggNames[1][3], 1, 3, 215000, 5, 1234, 4001, 4002, 4003, 4004, 4005, 777, 11, 12, 13, 14, 1700000000);
        // Slot index 1 makes save write "data2". Index 0 is restored straight after, so later
        // tests save to slot 1 again.
        PetScreen.activePet = 1;
        pet.save();
        PetScreen.activePet = 0;
        // A slot record is 120 bytes, whatever values it holds.
        assertEquals(120, Resources.readRecord("data2").length);

        // as at the next start: the slots are read back from the record store
        CMidlet midlet = (CMidlet) Play.get(CMidlet.class, "instance");
        // The game is paused while pets[1] is cleared and a SaveSlotScreen is built, so no frame
        // runs between those steps.
        midlet.pauseApp();
        Thread.sleep(200);
        PetScreen.pets[1] = null;
        new SaveSlotScreen();
        midlet.startApp();
        Pet loaded = PetScreen.pets[1];
        // The reloaded pet must be a new object, so the field comparison below checks the record
        // and not a shared reference.
        assertNotSame(pet, loaded);
        String[] fields = {"name", "type", "lifeStage", "growth", "level", "cycleCount", "ticks", "hunger", "training", "fun",
            "cleanliness", "health", "highScore", "strength", "speed", "power", "skill", "lastTime"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(fields[i], Play.get(pet, fields[i]), Play.get(loaded, fields[i]));
        }
    }

    @Test
    public void soundPromptAnswersYesAndNo() {
        // The left soft key answers yes and sets volume 3. The right soft key answers no and
        // leaves volume 0. Both go on to the save-slot screen.
        StatusScene prompt = new StatusScene();
        MusicPlayer.volume = 0;
        GameCanvas.currentScene = prompt;
        Play.press(Play.LEFT_SOFT);
        assertEquals(3, MusicPlayer.volume);
        assertTrue(GameCanvas.currentScene == GameCanvas.mainMenuScene);
        GameCanvas.currentScene = prompt;
        Play.press(Play.RIGHT_SOFT);
        assertEquals(0, MusicPlayer.volume);
        assertTrue(GameCanvas.currentScene == GameCanvas.mainMenuScene);
    }

    // Flies a fire ball from below to a target above, as in a fight; returns how often it hit.
    private static int flight(SpellEffect spell) {
        spell.setup(0, BattleScreen.screenCenterY + 40, false, Scene.screenWidth - 40, 40, 32, 32);
        spell.spawn((byte) 1);
        spell.activate();
        int hits = 0;
        // At most 200 updates are run, and the spell must have finished flying within them.
        for (int i = 0; i < 200 && spell.active; i++) {
            spell.update();
            if (spell.consumeHitFlag()) {
                hits++;
            }
        }
        assertFalse(spell.active);
        return hits;
    }

    @Test
    public void spellCostsItsShareOfMpAndDamagesOnlyOnAHit() {
        SpellEffect.loadImages();
        SpellEffect spell = new SpellEffect();
        // The cost is a percent of MP chosen by skill index: skill 1 with 1000 MP costs 250, and
        // skill 0 costs nothing.
        int[] percent = {0, 25, 20, 40, 35, 35, 30, 40};
        for (int skill = 0; skill < percent.length; skill++) {
            assertEquals(1000 * percent[skill] / 100, spell.manaCost(skill, 1000));
        }
        // no hit rolled: no damage, and the spell flies past
        assertEquals(1000, spell.applyDamage(1000));
        assertEquals(0, flight(spell));

        // attack 100 against no defence always hits; a fire ball does 190..250, doubled by that attack
        spell.rollCritical(1, 100, 0);
        assertEquals(1, flight(spell));
        int hp = spell.applyDamage(1000);
        // Doubled, 190..250 becomes 380..500, so 1000 HP falls to between 500 and 620.
        assertTrue(hp > 1000 - 500 && hp <= 1000 - 380);

        // defence 20 against attack 10 misses half the time: each cast rolls anew
        int hits = 0;
        for (int i = 0; i < 200; i++) {
            spell.rollCritical(1, 10, 20);
            if (spell.applyDamage(1000) < 1000) {
                hits++;
            }
        }
        // With even odds over 200 casts, the expected count is about 100. The bounds of 50 and 150
        // leave a wide margin for chance.
        assertTrue("hits: " + hits, hits > 50 && hits < 150);
    }
}
