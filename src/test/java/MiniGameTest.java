/*
 * Plays the arrow mini game by reading the shown arrows and pressing the matching keys. One
 * correct arrow scores 10, and a full set of four adds a 1000 bonus and raises bonusLevel to 2. A
 * wrong key leaves the score as it was and shows a message. The round is then ended early: replay
 * resets the score but keeps 1040 as the pet's best, and leaving with a higher score raises both
 * highScore and fun.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MiniGameTest {
    // arrow 0 is LEFT, 1 RIGHT, 2 UP, 3 DOWN
    private static final int[] keys = {Canvas.LEFT, Canvas.RIGHT, Canvas.UP, Canvas.DOWN};

    private static int score() {
        return ((Integer) Play.get(GameScreen.class, "score")).intValue();
    }

    private static int[] nextArrows() {
        // The arrows array is read only once inputEnabled is true, so it holds the round being
        // asked for.
        Play.waitFor("the arrows", () -> ((Boolean) Play.get(GameCanvas.miniGameScene, "inputEnabled")).booleanValue());
        return (int[]) Play.get(GameCanvas.miniGameScene, "arrows");
    }

    @Test
    public void matchingArrowsScoreAndTheBestScoreIsKept() {
        Play.start();
        Pet pet = Play.newEgg(0, 0);
        Play.choose(3);
        Play.waitFor("the mini game", () -> GameCanvas.currentScene == GameCanvas.miniGameScene);

        int[] arrows = nextArrows();
        Play.press(keys[arrows[0]]);
        assertEquals(10, score());
        for (int i = 1; i < 4; i++) {
            Play.press(keys[arrows[i]]);
        }
        // Four correct arrows at 10 each give 40, plus the 1000 bonus.
        assertEquals(40 + 1000, score());
        assertEquals(Integer.valueOf(2), Play.get(GameScreen.class, "bonusLevel"));

        arrows = nextArrows();
        // (arrows[0]+1)%4 is always a different key from the shown arrow: arrow 3 (DOWN) gives 0
        // (LEFT).
        Play.press(keys[(arrows[0] + 1) % 4]);
        assertEquals(1040, score());
        assertEquals(Text.messages[Text.categoryMiniGame][3], Play.get(GameScreen.class, "message"));

        // the 120 s round ends
        Play.set(GameScreen.class, "startSeconds", Integer.valueOf((int) (System.currentTimeMillis() / 1000) - 121));
        Play.waitFor("the end of the round", () -> !((Boolean) Play.get(GameCanvas.miniGameScene, "levelRunning")).booleanValue());
        assertEquals(Text.replayText, GameCanvas.miniGameScene.leftText);
        Play.press(Play.LEFT_SOFT);
        assertEquals(0, score());
        assertEquals(1040, pet.highScore);

        // A score above the kept 1040, so leaving must replace highScore.
        Play.set(GameScreen.class, "score", Integer.valueOf(10000));
        int fun = pet.fun;
        Play.press(Play.RIGHT_SOFT);
        Play.press(Play.LEFT_SOFT);
        Play.waitFor("the pet screen", () -> GameCanvas.currentScene == GameCanvas.gameScene);
        assertEquals(10000, pet.highScore);
        assertTrue(pet.fun > fun);
    }
}
