/*
 * Drives the game from its start to the more-games screen and confirms there, then checks that a
 * reported message ends with the portal address and that the bridge's current MIDlet is no longer
 * the game's instance.
 */
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** Ends the MIDlet, so it runs in a JVM of its own. */
class MoreGamesTest extends GameDriver {
    @Test
    void confirmAsksForThePortalAndEndsTheMidlet() {
        List<String> messages = new CopyOnWriteArrayList<>();
        // Registered before start(), so the portal text is caught whenever it is reported; the
        // copy-on-write list lets waitFor stream it while texts are still being added.
        Message.addListener((level, title, text, error) -> messages.add(text));
        start();
        press(RIGHT);
        press(FIRE);
        waitFor("the more-games screen", () -> state() == 154);
        press(LEFT_SOFT);
        waitFor("the portal request", () -> messages.stream().anyMatch(m -> m.endsWith("http://games.example/portal")));
        assertNotSame(SK_MIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
