/*
 * Plays one story round through key presses and then checks bidding, the refusal of invalid
 * selections, the AI answers, scoring with its saved records, the level unlock and an all-pass bid
 * in the next round. Every test reads and changes the same static game state, so each depends on
 * where the one before it stopped, and the @Order values fix that sequence.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * A story-mode round played by keys, on hands laid out while the deal is paused so that every
 * play of the AI seats is known: the tests follow the round in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RoundTest extends GameDriver {
    /**
     * Runs once for the class: it passes the intro, picks the second mode (story) and a role, then
     * rigs all three hands and the set-aside cards before the bid panel appears.
     */
    @BeforeAll
    static void startStoryRound() {
        start();
        press(FIRE);
        waitFor("the intro", () -> state() == 111);
        press(RIGHT_SOFT);
        waitFor("mode select", () -> state() == 50);
        press(RIGHT);
        press(FIRE);
        waitFor("story role select", () -> state() == 52);
        press(FIRE);
        pauseTheDeal();
        setHand(0, 17, 14, 8, 7, 6, 5, 4, 3);
        setHand(1, 13, 9, 9, 7, 6, 5, 4, 3);
        // Seat 2 gets only a pair, well short of a full hand.
        setHand(2, 11, 11);
        // These three cards reach the landlord as three 12s, as test Order(1) shows.
        DizhuGame.setAsideCards[0] = 36; // the three queens
        DizhuGame.setAsideCards[1] = 37;
        DizhuGame.setAsideCards[2] = 38;
        // Leaving the pause resumes the round with the rigged cards.
        press(RIGHT_SOFT);
        waitFor("the bid panel", () -> state() == 3 && subState() == 16);
    }

    /**
     * Also used again for the next round's deal in test Order(7).
     */
    static void pauseTheDeal() {
        waitFor("the deal", () -> state() == 3 && (subState() == 9 || subState() == 2));
        press(RIGHT_SOFT);
        waitFor("the pause", () -> state() == 98);
    }

    /**
     * Clears both vectors and refills them in step, so each id keeps a suit at the same index;
     * values above 15 get suit 4 and the rest get 0, so 17 gets 4 and 14 gets 0.
     */
    static void setHand(int seat, int... values) {
        StackRenderer hand = DizhuGame.seats[seat];
        hand.tileIds.removeAllElements();
        hand.tileSuits.removeAllElements();
        for (int value : values) {
            hand.tileIds.addElement(value);
            hand.tileSuits.addElement(value > 15 ? 4 : 0);
        }
    }

    /**
     * Casts each element, so any element that is not an Integer throws ClassCastException.
     */
    static List<Integer> values(Vector<?> cards) {
        List<Integer> list = new ArrayList<>();
        for (Object card : cards) list.add((Integer) card);
        return list;
    }

    /**
     * LEFT comes between presses, never before the first, so each UP after the first marks one
     * card further left; raise(3) sends UP, LEFT, UP, LEFT, UP.
     */
    static void raise(int count) {
        for (int i = 0; i < count; i++) {
            if (i > 0) press(LEFT);
            press(UP);
        }
    }

    /**
     * Waits until subState is 1 and the cursor is no greater than the number of cards held, the
     * test's sign that control is back with seat 0.
     */
    static void playersTurn() {
        StackRenderer player = DizhuGame.seats[0];
        waitFor("the player's turn", () -> subState() == 1 && player.cursor <= player.tileIds.size());
    }

    @Test
    @Order(0)
    void bidCursorPassesThePassSlotToTheItemPanel() {
        // Index 4 lies past the bid slots, so FIRE there opens the item panel (subState 17) and no
        // bid is made.
        for (int i = 0; i < 4; i++) press(RIGHT);
        assertEquals(4, get("bidCursor"));
        press(FIRE);
        waitFor("the item panel", () -> subState() == 17);
        press(RIGHT_SOFT);
        waitFor("the bid panel", () -> subState() == 16);
        // The cursor was left at 4, so RIGHT giving 0 shows that it wraps around.
        press(RIGHT);
        assertEquals(0, get("bidCursor"));
    }

    @Test
    @Order(1)
    void bidOfThreeMakesThePlayerLandlordWithTheThreeCards() {
        // FIRE on slot 0 bids 3, which makes seat 0 landlord; the hand grows from 8 to 11 and
        // stays sorted high to low, while seat 1 keeps its 8 cards.
        press(FIRE);
        waitFor("the landlord's bid line", () -> subState() == 12);
        assertEquals(0, DizhuGame.instance.bidSeat);
        assertEquals(3, get("bidValue"));
        assertEquals(List.of(17, 14, 12, 12, 12, 8, 7, 6, 5, 4, 3), values(DizhuGame.seats[0].tileIds));
        assertEquals(8, DizhuGame.seats[1].tileIds.size());
    }

    @Test
    @Order(2)
    void selectionThatFormsNoHandIsRefusedAndDropped() {
        playersTurn();
        StackRenderer player = DizhuGame.seats[0];
        assertEquals(1, player.cursor);
        // UP marks the card at index 0 (the 17) and DOWN unmarks it, so the two keys act as a
        // toggle.
        press(UP);
        assertEquals(List.of(0), values(player.marked));
        press(DOWN);
        assertTrue(player.marked.isEmpty());
        press(UP);
        press(RIGHT);
        press(UP);
        assertEquals(List.of(0, 1), values(player.marked));
        // 17 and 14 form no hand, so the play is refused: no card leaves the hand, the marks are
        // dropped and the turn stays with the player.
        press(FIRE);
        assertEquals(11, player.tileIds.size());
        assertTrue(player.marked.isEmpty() && player.topTiles.isEmpty());
        assertEquals(1, subState());
    }

    @Test
    @Order(3)
    void straightOfFiveDoublesTheMultiplierAndFlashes() {
        // Marks the last five cards, 7 down to 3.
        raise(5);
        press(FIRE);
        assertEquals(Boolean.TRUE, get("flashing"));
        assertEquals(2, get("multiplier"));
        assertEquals(List.of(7, 6, 5, 4, 3), values(DizhuGame.seats[0].topTiles));
        playersTurn();
        // Seat 1 holds only 3 to 7 in sequence and cannot build a higher straight, so the lead
        // stays with seat 0.
        assertEquals(0, DizhuGame.instance.lastSeat, "neither farmer beats the straight");
    }

    @Test
    @Order(4)
    void aiSeatsAnswerPassAndLead() {
        // Seat 1 answers with 9, which shows that this single was the 8.
        raise(1);
        press(FIRE);
        playersTurn();
        assertEquals(List.of(9), values(DizhuGame.seats[1].topTiles), "the lowest single above 8");
        assertTrue(DizhuGame.seats[2].topTiles.isEmpty(), "a farmer passes on its partner");
        assertEquals(1, DizhuGame.instance.lastSeat);
        // The player passes on the 9, so seat 1 leads its straight, shown low to high, and the
        // multiplier doubles from 2 to 4.
        press(RIGHT_SOFT);
        waitFor("the flash of the lead", () -> Boolean.TRUE.equals(get("flashing")));
        playersTurn();
        assertEquals(List.of(3, 4, 5, 6, 7), values(DizhuGame.seats[1].topTiles), "its lowest straight");
        assertEquals(4, get("multiplier"));
        assertEquals(1, DizhuGame.instance.lastSeat);
    }

    @Test
    @Order(5)
    void firstSeatOutWinsAndTheResultSumsToZero() throws Exception {
        // Passing again leaves seat 1 with 13 and 9, and it leads the 9.
        press(RIGHT_SOFT);
        playersTurn();
        assertEquals(List.of(9), values(DizhuGame.seats[1].topTiles), "its lowest single");
        press(LEFT);
        press(LEFT);
        press(LEFT);
        raise(1);
        press(FIRE);
        // Seat 1 has only 13 and seat 2 only 11s, so nobody answers the 14.
        assertEquals(List.of(14), values(DizhuGame.seats[0].topTiles));
        playersTurn();
        assertEquals(0, DizhuGame.instance.lastSeat, "nothing beats the ace");
        set("score", 10);
        // Plays the last four cards (17 and three 12s), which empties the hand and ends the round.
        raise(4);
        press(FIRE);
        waitFor("the result prompt", () -> subState() == 13);
        press(FIRE);
        waitFor("the result", () -> subState() == 11 && (Integer) get("scoreSettled") == 1);
        // The changes sum to zero (24 - 12 - 12), and the score becomes 10 + 24 = 34.
        assertEquals(24, DizhuGame.seats[0].scoreChange);
        assertEquals(-12, DizhuGame.seats[1].scoreChange);
        assertEquals(-12, DizhuGame.seats[2].scoreChange);
        assertEquals(34, get("score"));
        RecordStore rs = RecordStore.openRecordStore("11", false);
        // The store named "11" keeps the score as a big-endian int in record 1.
        assertEquals(34, new java.io.DataInputStream(new java.io.ByteArrayInputStream(rs.getRecord(1))).readInt());
        rs.closeRecordStore();
    }

    @Test
    @Order(6)
    void storyScoreOpensTheNextRole() throws Exception {
        assertEquals((byte) 1, get("level"));
        RecordStore rs = RecordStore.openRecordStore("levelddz", false);
        assertEquals(1, rs.getRecord(1)[0]);
        rs.closeRecordStore();
        press(FIRE);
        // After the pause, state 56 still shows, so this screen does not move on by itself.
        sleep(300);
        assertEquals(56, state(), "the level-up screen waits for its own key");
        press(FIRE);
        waitFor("the next round", () -> state() == 3 && subState() != 11);
    }

    @Test
    @Order(7)
    void allPassingMakesSeatOneLandlordAtOne() {
        pauseTheDeal();
        // Both AI seats are set to pass before the bid panel opens.
        DizhuGame.seats[1].bid = -1;
        DizhuGame.seats[2].bid = -1;
        press(RIGHT_SOFT);
        waitFor("the bid panel", () -> state() == 3 && subState() == 16);
        press(LEFT);
        press(FIRE);
        waitFor("the landlord's bid line", () -> subState() == 12);
        assertEquals(1, DizhuGame.instance.bidSeat);
        assertEquals(1, get("bidValue"));
        // The 3 set-aside cards bring seat 1 to 20, which shows this deal gave out full hands of
        // 17.
        assertEquals(20, DizhuGame.seats[1].tileIds.size());
    }
}
