/*
 * Checks CardRules against the started game: which value lists form which hand, how beats orders
 * two hands, what an AI seat leads, answers or passes, and that a deal spreads the 54 cards once
 * each. Seats are built straight from values with suit 0, so only values matter, and findCombo
 * reads DizhuGame.instance.bidSeat, which each answer test sets before its calls.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules the rounds rest on, with the game started and idle at its main menu.
 */
class CardRulesTest extends GameDriver {
    /**
     * start launches the MIDlet only if no earlier class did; seat() needs DizhuGame.instance, and
     * findCombo needs its bidSeat.
     */
    @BeforeAll
    static void startGame() {
        start();
    }

    static Vector<Integer> cards(int... values) {
        Vector<Integer> cards = new Vector<>();
        for (int value : values) cards.addElement(value);
        return cards;
    }

    /** A seat holding these values, high to low as the game keeps them. */
    static StackRenderer seat(int layout, int... values) {
        StackRenderer seat = new StackRenderer(DizhuGame.instance, layout);
        for (int value : values) {
            // Values go in as listed, not through addCard, so callers must list them high to low;
            // every card gets suit 0.
            seat.tileIds.addElement(value);
            seat.tileSuits.addElement(0);
        }
        return seat;
    }

    static Hand hand(int... values) {
        return CardRules.handFromTiles(cards(values));
    }

    static void assertHand(int type, int first, int length, int extraLength, Hand hand) {
        assertNotNull(hand);
        // Both sides are lists, so a failure shows all five fields; count must be length plus
        // extraLength, as the Hand constructor and withKickers set it.
        assertEquals(List.of(type, first, length, extraLength, length + extraLength),
                List.of(hand.type, hand.firstTile, hand.length, hand.extraLength, hand.count));
    }

    @Test
    void everyTypeOfHandIsRecognisedInAnyOrder() {
        assertHand(1, 5, 1, 0, hand(5));
        assertHand(1, 3, 5, 0, hand(7, 3, 5, 4, 6));
        assertHand(2, 15, 2, 0, hand(15, 15));
        // Three pairs 3, 4, 5: held[2] is 3, which times 2 is all six cards and meets
        // runMinimum[2] of 3, and isRun finds 3..5, so this is a run of pairs from 3.
        assertHand(2, 3, 6, 0, hand(4, 3, 5, 3, 4, 5));
        assertHand(3, 15, 3, 0, hand(15, 15, 15));
        // One triple of 9 with rest 1, equal to the triple count, so withKickers adds the 4 as a
        // single kicker.
        assertHand(3, 9, 3, 1, hand(9, 4, 9, 9));
        Hand withPair = hand(4, 9, 9, 4, 9);
        assertHand(3, 9, 3, 2, withPair);
        assertArrayEquals(new int[] {4, 4}, withPair.extraCards);
        assertHand(3, 3, 6, 2, hand(3, 3, 3, 4, 4, 4, 8, 7));
        assertHand(3, 3, 6, 4, hand(3, 3, 3, 4, 4, 4, 8, 8, 7, 7));
        assertHand(4, 6, 4, 0, hand(6, 6, 6, 6));
        Hand fourWithTwo = hand(9, 6, 6, 3, 6, 6);
        assertHand(5, 6, 4, 2, fourWithTwo);
        // The kickers come out from low to high whatever the input order.
        assertArrayEquals(new int[] {3, 9}, fourWithTwo.extraCards);
        assertHand(5, 6, 4, 4, hand(6, 6, 6, 6, 3, 3, 9, 9));
        assertHand(6, 16, 2, 0, hand(17, 16));
    }

    @Test
    void selectionsThatFormNoHand() {
        assertNull(hand(3, 5));
        assertNull(hand(3, 3, 4, 4));
        assertNull(hand(3, 4, 5, 6));
        // isRun rejects it because 11 + 5 is 16, above 15; the pairs 13..15 below fail the same
        // way with 13 + 3.
        assertNull(hand(11, 12, 13, 14, 15), "no straight runs through the 2");
        assertNull(hand(13, 13, 14, 14, 15, 15));
        // Two triples hold all six cards, so the whole-count branch returns null on the failed run
        // before any kicker check.
        assertNull(hand(3, 3, 3, 5, 5, 5), "triples apart");
        // Rest 2 is twice the triple count, but held[2] is 0, so no pair kicker fits.
        assertNull(hand(9, 9, 9, 3, 4));
        assertNull(hand(6, 6, 6, 6, 3));
        assertNull(hand(16, 15));
    }

    @Test
    void beatsComparesTypeLengthKickersAndValue() {
        Hand none = new Hand(0, 0, 0);
        assertTrue(CardRules.beats(none, hand(3)));
        assertTrue(CardRules.beats(hand(9), hand(10)));
        assertFalse(CardRules.beats(hand(10), hand(10)));
        assertFalse(CardRules.beats(hand(10), hand(9)));
        assertFalse(CardRules.beats(hand(9), hand(10, 10)), "another type");
        assertFalse(CardRules.beats(hand(3, 4, 5, 6, 7), hand(4, 5, 6, 7, 8, 9)), "another length");
        // Same type and length, but one kicker against two, so extraLength differs.
        assertFalse(CardRules.beats(hand(5, 5, 5, 3), hand(8, 8, 8, 4, 4)), "other kickers");
        assertTrue(CardRules.beats(hand(5, 5, 5, 3), hand(8, 8, 8, 4)));
        assertTrue(CardRules.beats(hand(10, 11, 12, 13, 14), hand(3, 3, 3, 3)), "a bomb beats any other type");
        assertTrue(CardRules.beats(hand(6, 6, 6, 6, 3, 9), hand(3, 3, 3, 3)));
        assertTrue(CardRules.beats(hand(3, 3, 3, 3), hand(4, 4, 4, 4)));
        assertFalse(CardRules.beats(hand(4, 4, 4, 4), hand(3, 3, 3, 3)));
        // The rocket check comes before every other, so it beats even the highest bomb.
        assertTrue(CardRules.beats(hand(15, 15, 15, 15), hand(16, 17)));
        assertFalse(CardRules.beats(hand(16, 17), hand(15, 15, 15, 15)), "nothing beats the rocket");
    }

    @Test
    void aiLeadsItsWholeHandOrItsLowestCombination() {
        assertHand(3, 9, 3, 1, CardRules.handOf(seat(1, 9, 9, 9, 4)));
        // Seven cards form no hand, so handOf takes the lowest straight, 3..7, not the whole hand.
        assertHand(1, 3, 5, 0, CardRules.handOf(seat(1, 13, 9, 7, 6, 5, 4, 3)));
        // Singles are tried before pairs for the triple's kicker, so the lone 10 goes with the 12s
        // and the 5s stay.
        Hand triple = CardRules.handOf(seat(1, 12, 12, 12, 10, 5, 5));
        assertHand(3, 12, 3, 1, triple);
        assertArrayEquals(new int[] {10}, triple.extraCards);
        // No single is held, so the first addKickers call adds nothing and the pair of 5s goes in.
        assertHand(3, 12, 3, 2, CardRules.handOf(seat(1, 15, 15, 12, 12, 12, 5, 5)));
        assertHand(2, 5, 2, 0, CardRules.handOf(seat(1, 15, 10, 10, 5, 5)));
        assertHand(1, 4, 1, 0, CardRules.handOf(seat(1, 15, 9, 4)));
        // Two bombs make eight cards of four each, which handFromTiles refuses, so the lowest bomb
        // leads.
        assertHand(4, 3, 4, 0, CardRules.handOf(seat(1, 4, 4, 4, 4, 3, 3, 3, 3)));
    }

    @Test
    void aiAnswersWithTheLowestHandThatBeats() {
        DizhuGame.instance.bidSeat = 1;
        StackRenderer landlord = seat(1, 13, 10, 9, 9);
        // A single 8 is answered by the lowest value above 8 held one to three times: a 9 from the
        // pair, leaving 13, 10, 9.
        ComboSolver answer = CardRules.findCombo(hand(8), landlord, 0);
        assertHand(1, 9, 1, 0, answer.hand);
        assertEquals(List.of(13, 10, 9), answer.result, "the cards left to the seat");
        // The 8s are the lowest triple above 6; extraLength 2 over one triple asks for one pair,
        // the lowest being 4.
        assertHand(3, 8, 3, 2, CardRules.findCombo(hand(6, 6, 6, 3, 3),
                seat(1, 14, 11, 11, 11, 10, 10, 8, 8, 8, 4, 4), 0).hand);
        // A six-card straight is looked up in straights at index 6 minus 5, which is 1; its lowest
        // start above 4 is 5.
        assertHand(1, 5, 6, 0, CardRules.findCombo(hand(4, 5, 6, 7, 8, 9),
                seat(1, 14, 10, 9, 8, 7, 6, 5, 3), 0).hand);
        // a bomb when no pair beats, the rocket over a higher bomb
        assertHand(4, 5, 4, 0, CardRules.findCombo(hand(13, 13), seat(1, 12, 12, 5, 5, 5, 5), 0).hand);
        // The only bomb, 5, is not above 9, so the rocket the seat holds answers.
        assertHand(6, 16, 2, 0, CardRules.findCombo(hand(9, 9, 9, 9), seat(1, 17, 16, 5, 5, 5, 5), 0).hand);
        StackRenderer player = seat(1, 12, 9, 9, 9, 4);
        // applyHand moves the main part first, then the kickers, into topTiles.
        CardRules.applyHand(CardRules.findCombo(hand(7, 7, 7, 3), player, 0).hand, player);
        assertEquals(List.of(9, 9, 9, 4), player.topTiles);
        assertEquals(List.of(12), player.tileIds);
    }

    @Test
    void aiPassesWhenNothingBeatsAndOnItsPartner() {
        // With seat 0 as landlord, a seat of layout 1 plays as a farmer.
        DizhuGame.instance.bidSeat = 0;
        assertNull(CardRules.findCombo(hand(14), seat(1, 4, 3), 0));
        assertNull(CardRules.findCombo(hand(16, 17), seat(1, 15, 15, 15, 15), 0));
        // Neither this seat nor seat 2 holds the bid, so it passes; against the landlord's 5 it
        // answers.
        assertNull(CardRules.findCombo(hand(5), seat(1, 14, 13), 2), "a farmer lets its partner's play stand");
        assertNotNull(CardRules.findCombo(hand(5), seat(1, 14, 13), 0));
    }

    @Test
    void dealGivesSeventeenEachSortedAndSetsThreeAside() {
        // reset fills seat 0 from deck positions 0..16, deal(1) and deal(2) take 17..50, and
        // positions 51..53 are set aside.
        CardRules.reset();
        CardRules.deal(1);
        CardRules.deal(2);
        Set<Integer> codes = new HashSet<>();
        for (StackRenderer seat : DizhuGame.seats) {
            assertEquals(17, seat.tileIds.size());
            for (int i = 0; i < 17; i++) {
                int value = CardRules.valueAt(seat.tileIds, i);
                int suit = CardRules.valueAt(seat.tileSuits, i);
                assertTrue(i == 0 || CardRules.valueAt(seat.tileIds, i - 1) >= value, "high to low");
                // Inverts addCard: value 8 with suit 0 gives code 20, and jokers 16 and 17 give 52
                // and 53.
                codes.add(value > 15 ? value + 36 : (value - 3) * 4 + suit);
            }
        }
        for (int code : DizhuGame.setAsideCards) codes.add(code);
        assertEquals(54, codes.size(), "every card once");
        for (int seat = 1; seat <= 2; seat++) {
            assertTrue(Set.of(-1, 1, 2, 3).contains(DizhuGame.seats[seat].bid));
        }
        StackRenderer landlord = seat(1, 14, 9, 3);
        CardRules.addCard(landlord, 53);
        // Code 20 is value 20 / 4 + 3 = 8 with suit 0, placed between 9 and 3; code 53 goes first
        // with suit 4.
        CardRules.addCard(landlord, 20); // a 8
        assertEquals(List.of(17, 14, 9, 8, 3), landlord.tileIds);
        assertEquals(List.of(4, 0, 0, 0, 0), landlord.tileSuits);
    }
}
