/*
 * Makes a type-0 egg in slot 0 and checks its name, stage 0, and its 120-byte record "data1",
 * which stores the type at offset 0 and reports the three-minute hatch message. After hatching,
 * stage 1 is saved at offset 5. A type-1 egg in the second slot goes to "data2" and becomes the
 * active pet, while "data1" still holds stage 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewPetTest {
    @Test
    public void eggIsMadeSavedAndHatchesInEitherSlot() {
        Play.start();
        Pet pig = Play.newEgg(0, 0);
        assertEquals(Text.eggNames[0][0], pig.name);
        assertEquals(0, pig.lifeStage);
        byte[] record = Resources.readRecord("data1");
        assertEquals(120, record.length);
        assertEquals(0, Resources.readInt(0, record));
        // "EGG WILL HATCH IN 3 MINUTES"
        assertEquals(Integer.valueOf(3), Play.get(pig, "resultKind"));

        Play.hatch();
        // "... HAS HATCHED", saved as life stage 1
        assertEquals(Integer.valueOf(2), Play.get(pig, "resultKind"));
        assertEquals(1, Resources.readInt(5, Resources.readRecord("data1")));

        Play.exitToSlots();
        Pet chick = Play.newEgg(1, 1);
        assertEquals(1, PetScreen.activePet);
        assertEquals(1, chick.type);
        assertEquals(1, Resources.readInt(0, Resources.readRecord("data2")));
        assertEquals(1, Resources.readInt(5, Resources.readRecord("data1")));
    }
}
