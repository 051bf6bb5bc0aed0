/*
 * Walks the menus of one running game in the fixed order that OrderAnnotation gives, each test
 * starting on the screen where the one before it stopped. Settings, help, about and exit come back
 * to the main menu, the intro leads to mode select, and story and free mode enter a round that
 * later tests pause, open the in-game menu of and leave. The saved score is controlled by
 * rewriting record store "11", and the ranking store "dizhu3" is checked at the end.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The menus, one started game shared in order: each test starts where the one before it ended.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuTest extends GameDriver {
    @BeforeAll
    static void startGame() {
        start();
    }

    /**
     * Reads the private playing flag of the MidiPlayer held in the game's music field.
     */
    static boolean playing(Object music) {
        try {
            java.lang.reflect.Field field = MidiPlayer.class.getDeclaredField("playing");
            field.setAccessible(true);
            return field.getBoolean(music);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void openMenuEntry(int entry) {
        // Six presses cover the six entries, so the loop reaches any entry from any selection, and
        // the assertion fails if it does not.
        for (int i = 0; i < 6 && (Integer) get("selection") != entry; i++) press(RIGHT);
        assertEquals(entry, get("selection"));
        press(FIRE);
    }

    /**
     * Deleting first, ignoring a missing store, leaves the store with exactly one four-byte int
     * record per score, in order.
     */
    static void writeSavedScore(int... scores) throws Exception {
        try {
            RecordStore.deleteRecordStore("11");
        } catch (Exception missing) {
        }
        RecordStore rs = RecordStore.openRecordStore("11", true);
        for (int score : scores) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeInt(score);
            rs.addRecord(bytes.toByteArray(), 0, 4);
        }
        rs.closeRecordStore();
    }

    @Test
    @Order(1)
    void startLoadsTheMainMenuWithItsTuneSilent() {
        assertEquals(2, state());
        assertEquals(0, DizhuGame.volume);
        Object music = get("music");
        assertTrue(music != null && !playing(music), "the menu tune waits for a volume above 0");
    }

    @Test
    @Order(2)
    void mainMenuCyclesItsSixEntries() {
        // Selection wraps: six presses from 0 pass 1..5 and land on 0 again; left from 0 gives 5,
        // and the last right puts it back at 0 for the next test.
        for (int i = 1; i <= 6; i++) {
            press(RIGHT);
            assertEquals(i % 6, get("selection"));
        }
        press(LEFT);
        assertEquals(5, get("selection"));
        press(RIGHT);
    }

    @Test
    @Order(3)
    void settingsStepTheVolumeAndTheTuneFollows() {
        openMenuEntry(2);
        waitFor("settings", () -> state() == 10);
        Object music = get("music");
        // Each right adds 10: one press gives 10 and six more give 60; six lefts bring it back to
        // 0, so the seventh checks that it stays there and that the tune stops.
        press(RIGHT);
        assertEquals(10, DizhuGame.volume);
        assertTrue(playing(music));
        for (int i = 0; i < 6; i++) press(RIGHT);
        assertEquals(60, DizhuGame.volume);
        for (int i = 0; i < 7; i++) press(LEFT);
        assertEquals(0, DizhuGame.volume);
        assertTrue(!playing(music));
        press(RIGHT_SOFT);
        waitFor("the main menu", () -> state() == 2);
    }

    @Test
    @Order(4)
    void helpScrollsAndGoesBack() {
        openMenuEntry(3);
        waitFor("help", () -> state() == 104);
        int top = (Integer) get("textOffset");
        press(DOWN);
        assertEquals(top, get("textOffset"), "a text that fits the screen stays");
        // Forty wrapped lines are more than the screen shows, so down now lowers textOffset and up
        // raises it again.
        String[] longText = new String[40];
        java.util.Arrays.fill(longText, "-");
        set("wrappedLines", longText);
        press(DOWN);
        int scrolled = (Integer) get("textOffset");
        assertTrue(scrolled < top);
        press(UP);
        assertTrue((Integer) get("textOffset") > scrolled);
        press(RIGHT_SOFT);
        waitFor("the main menu", () -> state() == 2);
    }

    @Test
    @Order(5)
    void aboutGoesBack() {
        openMenuEntry(4);
        waitFor("about", () -> state() == 107);
        press(RIGHT_SOFT);
        waitFor("the main menu", () -> state() == 2);
    }

    @Test
    @Order(6)
    void moreGamesAndExitConfirmGoBack() {
        openMenuEntry(1);
        waitFor("more games", () -> state() == 154);
        press(RIGHT_SOFT);
        waitFor("the main menu", () -> state() == 2);
        openMenuEntry(5);
        waitFor("exit", () -> state() == 151);
        press(RIGHT_SOFT);
        waitFor("the main menu", () -> state() == 2);
    }

    @Test
    @Order(7)
    void saveStoreIsRewrittenWhenMissingOrWrong() throws Exception {
        Method load = DizhuGame.class.getDeclaredMethod("loadSaveData");
        load.setAccessible(true);
        // Two records count as a wrong store: loading resets the score to 0 and leaves one record;
        // after the store is deleted, a score of 3 is likewise reset and the store is recreated
        // with one record.
        writeSavedScore(5, 9);
        load.invoke(DizhuGame.instance);
        assertEquals(0, get("score"));
        RecordStore rs = RecordStore.openRecordStore("11", false);
        assertEquals(1, rs.getNumRecords());
        rs.closeRecordStore();
        RecordStore.deleteRecordStore("11");
        set("score", 3);
        load.invoke(DizhuGame.instance);
        assertEquals(0, get("score"));
        rs = RecordStore.openRecordStore("11", false);
        assertEquals(1, rs.getNumRecords());
        rs.closeRecordStore();
    }

    @Test
    @Order(8)
    void introPlaysItsTuneAndEndsByItself() {
        Object menuTune = get("music");
        openMenuEntry(0);
        waitFor("the intro", () -> state() == 111);
        // Entering the intro swaps the music object for its own tune, which is playing.
        assertNotSame(menuTune, get("music"));
        assertTrue(playing(get("music")));
        set("textOffset", -10000);
        // With textOffset pushed to -10000 the intro's text is past its end, so it moves on to
        // mode select, state 50, by itself.
        waitFor("mode select", () -> state() == 50);
    }

    @Test
    @Order(9)
    void storyModeReadsTheSavedScore() throws Exception {
        press(RIGHT);
        assertEquals(1, get("selection"));
        press(LEFT);
        assertEquals(0, get("selection"));
        press(RIGHT);
        // The score is written just before fire, so story mode, mode 2, must read the store to get
        // 7.
        writeSavedScore(7);
        press(FIRE);
        waitFor("story role select", () -> state() == 52);
        assertEquals(2, get("mode"));
        assertEquals(7, get("score"));
    }

    @Test
    @Order(10)
    void storyRoleAboveTheLevelCannotBePicked() {
        assertEquals((byte) 0, get("level"));
        // At level 0 the role to the right is refused: after 300 ms the state is still 52; going
        // back left to role 0 starts the round.
        press(RIGHT);
        press(FIRE);
        sleep(300);
        assertEquals(52, state());
        press(LEFT);
        press(FIRE);
        waitFor("the round", () -> state() == 3);
        assertEquals(0, get("playerRole"));
        returnToMainMenu();
    }

    static void returnToMainMenu() {
        // Waits for subState 16, the bid panel; then left soft, left, fire and left soft again go
        // through the in-game menu and its confirm screen back to the main menu.
        waitFor("the bid panel", () -> state() == 3 && subState() == 16);
        press(LEFT_SOFT);
        waitFor("the in-game menu", () -> state() == 7);
        press(LEFT);
        press(FIRE);
        waitFor("the confirm screen", () -> state() == 76);
        press(LEFT_SOFT);
        waitFor("the main menu", () -> state() == 2);
    }

    @Test
    @Order(11)
    void freeRoleSelectDrawsTwoOtherOpponents() {
        openMenuEntry(0);
        waitFor("the intro", () -> state() == 111);
        // The right soft key skips the intro; fire at mode selection 0 picks free mode, with the
        // score at 0.
        press(RIGHT_SOFT);
        waitFor("mode select", () -> state() == 50);
        press(FIRE);
        waitFor("free role select", () -> state() == 51);
        assertEquals(1, get("mode"));
        assertEquals(0, get("score"));
        press(RIGHT);
        press(FIRE);
        waitFor("the round", () -> state() == 3);
        int player = (Integer) get("playerRole");
        int right = (Integer) get("rightRole");
        int left = (Integer) get("leftRole");
        assertEquals(1, player);
        // Picking role 1 leaves the two opponents with two different other roles.
        assertTrue(right != player && left != player && right != left);
    }

    @Test
    @Order(12)
    void pauseByKeyAndByHidingResumes() {
        // Pauses while subState is 9 or 2, during the deal, and checks that dealCounter stands
        // still.
        waitFor("the deal", () -> subState() == 9 || subState() == 2);
        press(RIGHT_SOFT);
        waitFor("the pause", () -> state() == 98);
        int dealt = (Integer) get("dealCounter");
        sleep(300);
        assertEquals(dealt, get("dealCounter"), "the deal waits");
        press(RIGHT_SOFT);
        waitFor("the round", () -> state() == 3);
        // Called directly, as the platform does when the MIDlet is hidden, pauseApp shows the
        // pause, state 98, at once with no wait.
        SK_MIDlet.instance.pauseApp();
        assertEquals(98, state());
        press(RIGHT_SOFT);
        waitFor("the round", () -> state() == 3);
    }

    @Test
    @Order(13)
    void inGameMenuOpensHelpAndSettingsAndGoesBack() {
        waitFor("the bid panel", () -> subState() == 16);
        press(LEFT_SOFT);
        waitFor("the in-game menu", () -> state() == 7);
        press(RIGHT_SOFT);
        waitFor("the round", () -> state() == 3);
        assertEquals(16, subState());
        press(LEFT_SOFT);
        waitFor("the in-game menu", () -> state() == 7);
        // menuIndex is kept across help and settings: one right reaches help, another reaches
        // settings, and the next test's right gives 3.
        press(RIGHT);
        press(FIRE);
        waitFor("help", () -> state() == 104);
        press(RIGHT_SOFT);
        waitFor("the in-game menu", () -> state() == 7);
        press(RIGHT);
        press(FIRE);
        waitFor("settings", () -> state() == 10);
        press(RIGHT_SOFT);
        waitFor("the in-game menu", () -> state() == 7);
    }

    @Test
    @Order(14)
    void returnToMainMenuConfirmsAndReloadsTheMenu() throws Exception {
        Object introTune = get("music");
        press(RIGHT);
        assertEquals(3, get("menuIndex"));
        press(FIRE);
        waitFor("the confirm screen", () -> state() == 76);
        // Right soft cancels the confirm screen; fire then reopens it, as menuIndex is still 3.
        press(RIGHT_SOFT);
        waitFor("the in-game menu", () -> state() == 7);
        press(FIRE);
        waitFor("the confirm screen", () -> state() == 76);
        int[] itemCounts = (int[]) get("itemCounts");
        // The change goes into the game's own array, and the last check expects it to be saved
        // with the ranking and read back.
        itemCounts[0] = 2;
        press(LEFT_SOFT);
        waitFor("the main menu", () -> state() == 2);
        assertNotSame(introTune, get("music"));
        RecordStore ranking = RecordStore.openRecordStore("dizhu3", false);
        assertEquals(10, ranking.getNumRecords());
        ranking.closeRecordStore();
        itemCounts[0] = 0;
        set("rankingData", new ScoreStore()); // as the next start finds it
        // With itemCounts[0] cleared and a fresh ScoreStore, loadRanking can only get the 2 from
        // the store.
        Method load = DizhuGame.class.getDeclaredMethod("loadRanking");
        load.setAccessible(true);
        load.invoke(DizhuGame.instance);
        assertEquals(2, itemCounts[0], "the saved ranking reads back");
    }
}
