/*
 * Walks the options rows by keys: language is two rows down, volume at the top, and the row below
 * it is set before leaving. Leaving with the right soft key writes five bytes to the
 * "PetKingdomcfg" store. The three settings are then scrambled and the loading stage is run again,
 * and the test waits until the saved values are read back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void optionsChangeSettingsAndTheNextStartReadsThem() {
        Play.start();
        Play.newEgg(0, 0);
        Play.choose(4);
        Play.waitFor("the options screen", () -> GameCanvas.currentScene == GameCanvas.optionsScene);
        Play.press(Canvas.DOWN, 2);
        Play.press(Canvas.LEFT);
        assertEquals(0, Text.language);
        assertEquals("YES", Text.yesText);
        Play.press(Canvas.UP, 2);
        Play.press(Canvas.RIGHT);
        assertEquals(4, MusicPlayer.volume);
        Play.press(Canvas.DOWN);
        Play.press(Canvas.LEFT);
        Play.press(Play.RIGHT_SOFT);
        Play.waitFor("the pet screen", () -> GameCanvas.currentScene == GameCanvas.gameScene);
        assertArrayEquals(new byte[] {4, 0, 0, 0, 0}, Resources.readRecord("PetKingdomcfg"));

        // the start's loading stage again, as on the next start
        MusicPlayer.volume = 1;
        CMidlet.vibrationEnabled = true;
        Text.language = 1;
        MainMenuScreen.setStage(0);
        GameCanvas.currentScene = GameCanvas.loadingScene;
        Play.waitFor("the settings to be read", () -> MusicPlayer.volume == 4 && !CMidlet.vibrationEnabled && Text.language == 0);
    }
}
