/*
 * Static helpers that every test class shares: start launches the game once and waits for the main
 * menu, press and waitFor pace the tests against the game loop, and get and set reach DizhuGame's
 * private fields by reflection, so a renamed field fails only at run time.
 */
import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per JVM in MicroEmulator without a window, and drives it with the
 * phone's key codes.
 */
class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static synchronized DizhuGame start() {
        // Being synchronized, with this null check, a second start in the same JVM only waits for
        // the menu again; Headless runs SK_MIDlet on a 240 by 320 device with no window.
        if (SK_MIDlet.instance == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "SK_MIDlet"});
        }
        waitFor("the main menu", () -> DizhuGame.instance != null && state() == 2);
        return DizhuGame.instance;
    }

    /** One key press as a player makes it: down for two frames (or a second at most), then up. */
    static void press(int key) {
        int frame = (Integer) get("animTick");
        DizhuGame.instance.keyPressed(key);
        long end = System.currentTimeMillis() + 1000;
        while ((Integer) get("animTick") < frame + 2 && System.currentTimeMillis() < end) sleep(10);
        DizhuGame.instance.keyReleased(key);
        // Gives the game time to react before the next press or check.
        sleep(100);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20 ms for up to 20 seconds, then fails naming what it waited for.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static int state() {
        return (Integer) get("state");
    }

    static int subState() {
        return DizhuGame.instance.subState;
    }

    static Object get(String name) {
        try {
            Field field = DizhuGame.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(DizhuGame.instance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(String name, Object value) {
        try {
            Field field = DizhuGame.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(DizhuGame.instance, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
