/*
 * Runs Play.start() and then checks, through public static fields, that the main-menu loading
 * scene, the menu and slot images, the default settings, two empty pet slots and the main menu's
 * exit soft key are in place.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsLoadingThenTwoEmptySlotsWithDefaultSettings() {
        Play.start();
        assertTrue(GameCanvas.loadingScene instanceof MainMenuScreen);
        assertNotNull(PetScreen.menuIcons);
        assertNotNull(ItemScene.slotSheet);
        // no PetKingdomcfg record: volume 3, vibration on, Vietnamese
        assertEquals(3, MusicPlayer.volume);
        assertTrue(CMidlet.vibrationEnabled);
        assertEquals(1, Text.language);
        assertNull(PetScreen.pets[0]);
        assertNull(PetScreen.pets[1]);
        // The exit-key label is checked through a condition handed to Play.waitFor instead of
        // being asserted directly like the other fields.
        Play.waitFor("the exit soft key", () -> Text.exitGameTitle.equals(GameCanvas.mainMenuScene.rightText));
        assertEquals("T\u1ea0O CON \nV\u1eacT M\u1edaI", Text.messages[0][2]);
    }
}
