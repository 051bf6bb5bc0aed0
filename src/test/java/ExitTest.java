/*
 * Walks the exit path by keys: from the main menu, left and fire open the exit question, state
 * 151; left soft gives the exit screen, state 152; right soft ends it, and the test waits for
 * running to reach 0.
 */
import static org.junit.jupiter.api.Assertions.assertNotSame;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/** Ends the MIDlet, so it runs in a JVM of its own. */
class ExitTest extends GameDriver {
    @Test
    void exitScreenEndsTheMidletAndItsThread() {
        start();
        press(LEFT);
        press(FIRE);
        waitFor("the exit question", () -> state() == 151);
        press(LEFT_SOFT);
        waitFor("the exit screen", () -> state() == 152);
        press(RIGHT_SOFT);
        waitFor("the game thread to stop", () -> (Integer) get("running") == 0);
        assertNotSame(SK_MIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
