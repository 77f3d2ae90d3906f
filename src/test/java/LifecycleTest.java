/*
 * Both tests share one started game through BeforeClass. The first checks that pauseApp stops
 * frames: a key pressed while paused stays set and ticks stand still, until startApp resumes both.
 * The second wraps the emulator device in a proxy that counts vibrate calls, to check that
 * CMidlet.vibrate reaches the device only when vibrationEnabled is true.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class LifecycleTest {
    @BeforeClass
    public static void start() {
        Play.start();
    }

    @Test
    public void pauseStopsTheGameAndStartResumesIt() throws Exception {
        final Pet pet = Play.newEgg(0, 0);
        CMidlet midlet = (CMidlet) Play.get(CMidlet.class, "instance");
        midlet.pauseApp();
        // a frame that was under way when the pause came ends first
        Thread.sleep(200);
        // Read after the 200 ms wait, so the baseline already includes any frame that was running
        // when the pause came.
        int ticks = pet.ticks;
        GameCanvas.instance.keyPressed(GameCanvas.instance.getKeyCode(Canvas.RIGHT));
        Thread.sleep(1500);
        // RIGHT sets keyStates[3]. It stays true because no frame runs to read and clear it while
        // paused.
        assertTrue(Scene.keyStates[3]);
        assertEquals(ticks, pet.ticks);
        midlet.startApp();
        Play.waitFor("the key to be read", () -> !Scene.keyStates[3]);
        Play.waitFor("the pet to live on", () -> pet.ticks > ticks);
    }

    @Test
    public void vibratesOnlyWhenVibrationIsOn() {
        final Device device = DeviceFactory.getDevice();
        final int[] vibrations = new int[1];
        // The dynamic proxy counts vibrate calls and forwards every call to the real device, so
        // the emulator keeps working as before.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class}, (proxy, method, args) -> {
            if (method.getName().equals("vibrate")) {
                vibrations[0]++;
            }
            return method.invoke(device, args);
        }));
        CMidlet.vibrationEnabled = false;
        CMidlet.vibrate(100);
        assertEquals(0, vibrations[0]);
        CMidlet.vibrationEnabled = true;
        CMidlet.vibrate(100);
        assertEquals(1, vibrations[0]);
    }
}
