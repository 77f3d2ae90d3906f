import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

// Starts the real MIDlet in MicroEmulator's headless runner and plays it as a player does: by keys.
final class Play {
    /**
     * Raw key codes, passed as they are. Game actions are positive and are mapped with getKeyCode.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    interface Condition {
        boolean holds() throws Exception;
    }

    static void start() {
        // With the system class loader the MIDlet shares these classes, so the tests see its
        // static fields. "--rms memory" keeps the record stores in memory.
        Headless.main(new String[] {"--logCallLocation", "false", "--rms", "memory", "--appclassloader", "system", "CMidlet"});
        waitFor("the save-slot screen", () -> GameCanvas.currentScene == GameCanvas.mainMenuScene);
    }

    // A game action (Canvas.UP, FIRE, ...) or a soft key code; returns once the game has read it.
    static void press(int key) {
        GameCanvas.instance.keyPressed(key < 0 ? key : GameCanvas.instance.getKeyCode(key));
        // The game clears keyStates once it has read a key, so this waits until no key is left
        // pending.
        waitFor("the key to be read", () -> {
            for (int i = 0; i < Scene.keyStates.length; i++) {
                if (Scene.keyStates[i]) {
                    return false;
                }
            }
            return true;
        });
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    static void waitFor(String what, Condition condition) {
        // Gives up after 20 s and polls every 20 ms. The timeout's AssertionError is not an
        // Exception, so it passes through unwrapped.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Failures inside the condition, such as reflection or cast errors, fail the test.
            throw new AssertionError(e);
        }
    }

    // From the save-slot screen: a new egg of this type in this slot, then the pet screen.
    static Pet newEgg(int slot, int type) {
        // Any slot other than 0 is treated as the right-hand one.
        press(slot == 0 ? Canvas.LEFT : Canvas.RIGHT);
        press(Canvas.FIRE);
        waitFor("the egg screen", () -> GameCanvas.currentScene == GameCanvas.eggScene);
        press(type == 0 ? Canvas.LEFT : Canvas.RIGHT);
        press(Canvas.FIRE);
        waitFor("the pet screen", () -> GameCanvas.currentScene == GameCanvas.gameScene);
        return PetScreen.pets[slot];
    }

    // Hatches the active egg the way the loop does after 180 seconds, and waits until the pet is awake.
    static Pet hatch() {
        final Pet pet = PetScreen.pets[PetScreen.activePet];
        // 180 is the tick at which the loop hatches the egg.
        pet.ticks = 180;
        waitFor("the egg to hatch", () -> pet.lifeStage == 1);
        waitFor("the pet to wake", () -> !((Boolean) get(pet, "asleep")).booleanValue());
        return pet;
    }

    // Moves the pet screen's menu cursor to an icon and presses FIRE on it.
    static void choose(int item) {
        int cursor = ((Integer) get(GameCanvas.gameScene, "cursor")).intValue();
        // Moves by the difference; when the cursor is already on the item, no key is pressed.
        press(item < cursor ? Canvas.LEFT : Canvas.RIGHT, Math.abs(item - cursor));
        press(Canvas.FIRE);
    }

    // EXIT on the pet screen, confirmed: the pet is saved and the save-slot screen comes back.
    static void exitToSlots() {
        choose(8);
        press(LEFT_SOFT);
        waitFor("the save-slot screen", () -> GameCanvas.currentScene == GameCanvas.mainMenuScene);
    }

    static Object get(Object owner, String name) {
        try {
            // A Class owner means a static field, read with a null instance.
            return field(owner, name).get(owner instanceof Class ? null : owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) {
        // Walks up the superclasses so inherited fields are found; the nearest class that declares
        // the name wins.
        for (Class c = owner instanceof Class ? (Class) owner : owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // Needed for private fields.
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new AssertionError("no field " + name);
    }
}
