import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleTest {
    /**
     * The battle scene's state is a private byte, read by reflection.
     */
    private static byte state() {
        return ((Byte) Play.get(GameCanvas.battleScene, "state")).byteValue();
    }

    @Test
    public void fightIsWonAndTheWinnerGrows() {
        Play.start();
        Pet pet = Play.newEgg(0, 0);
        Play.hatch();
        // enough HP that no opponent ends the fight first, fast enough to strike first, strong enough that every cast hits
        Play.set(pet, "power", Integer.valueOf(1000));
        Play.set(pet, "speed", Integer.valueOf(1000));
        Play.set(pet, "strength", Integer.valueOf(100000));
        Play.choose(0);
        Play.waitFor("the battle menu", () -> GameCanvas.currentScene == GameCanvas.battleScene);

        // FIRE opens state 1, and DOWN then FIRE on its second item goes back to 0. A further FIRE
        // starts the fight, which is state 4.
        Play.press(Canvas.FIRE);
        assertEquals(1, state());
        Play.press(Canvas.DOWN);
        Play.press(Canvas.FIRE);
        assertEquals(0, state());
        Play.press(Canvas.FIRE);
        Play.waitFor("the fight", () -> state() == 4);

        Pet[] fighters = (Pet[]) Play.get(BattleScreen.class, "fighters");
        final Pet own = fighters[0];
        // Skills are picked only on our turn, once no pose is playing.
        Play.waitFor("our turn", () -> ((Boolean) Play.get(BattleScreen.class, "playerAttacking")).booleanValue() && !own.poseActive);
        // MP that comes back 12 at a time stops at the maximum
        own.mp = own.maxMp - 6;
        Play.waitFor("MP back", () -> own.mp >= own.maxMp);
        assertEquals(own.maxMp, own.mp);
        // With 1 HP left, the opponent dies from this cast.
        fighters[1].hp = 1;
        int growth = pet.growth;
        int mp = own.mp;
        Play.press(Canvas.RIGHT);
        Play.press(Canvas.FIRE);
        // the second skill is the critical claw: 30% of the MP (MP comes back 12 at a time)
        int left = mp - own.maxMp * 30 / 100;
        assertTrue(own.mp >= left && own.mp <= left + 12);
        Play.waitFor("the result", () -> state() == 5);
        assertEquals(Text.winText, Play.get(GameCanvas.battleScene, "resultText"));
        // Winning a fight adds growth.
        assertTrue(pet.growth > growth);

        Play.waitFor("the battle menu", () -> state() == 0);
        // The soft keys leave the battle menu and go back to the pet screen.
        Play.press(Play.RIGHT_SOFT);
        Play.press(Play.LEFT_SOFT);
        Play.waitFor("the pet screen", () -> GameCanvas.currentScene == GameCanvas.gameScene);
    }
}
