import java.util.Random;
import java.util.Vector;

/**
 * The rules for three seats: the deck, the deal and the bids, which cards form a hand and which
 * hand beats another, and the plays of the AI seats. Values run 3..10, J 11, Q 12, K 13, A 14,
 * 2 is 15, the small joker 16 and the big joker 17; every seat keeps its cards from high to low.
 */
public final class CardRules {
    private static Random random = new Random();
    // card codes: 0..51 is value code/4+3 with suit code%4, 52 the small joker, 53 the big one
    private static int[] deck = new int[54];
    // the fewest values in a run of singles, pairs and triples
    private static int[] runMinimum = { 0, 5, 3, 2 };

    public static int valueAt(Vector v, int i) {
        return ((Integer) v.elementAt(i)).intValue();
    }

    /**
     * Both ends are included: randomInt(0, 3) gives 0..3.
     */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Shuffles a fresh deck, gives seat 0 its 17 cards and keeps the last three in setAsideCards.
     */
    public static void reset() {
        int i;
        for (i = 0; i < deck.length; i++) deck[i] = i;
        // Swap partners come from 0..i inclusive, which makes every order of the deck equally
        // likely.
        for (i = deck.length - 1; i > 0; i--) {
            int j = randomInt(0, i);
            int code = deck[i];
            deck[i] = deck[j];
            deck[j] = code;
        }
        // Seat 0 takes deck[0..16], and deal gives seat 1 deck[17..33] and seat 2 deck[34..50], so
        // reset has to run before deal.
        give(DizhuGame.seats[0], 0);
        for (i = 0; i < 3; i++) DizhuGame.setAsideCards[i] = deck[51 + i];
    }

    /**
     * Gives an AI seat its 17 cards and sets its bid, 1..3 or -1 to pass, from its jokers, 2s and
     * bombs.
     */
    public static void deal(int seat) {
        StackRenderer s = DizhuGame.seats[seat];
        give(s, seat * 17);
        int strength = 4 * solve(null, s.tileIds).tileGroups[4].size();
        // Only cards above A add: a 2 adds 1, the small joker 2 and the big one 3.
        for (int i = 0; i < s.tileIds.size(); i++) strength += Math.max(0, valueAt(s.tileIds, i) - 14);
        // 0..2 passes, 3..4 bids 1, 5..6 bids 2 and 7 or more bids 3; one bomb and a 2 make 5, a
        // bid of 2.
        s.bid = strength < 3 ? -1 : Math.min(3, (strength - 1) / 2);
    }

    private static void give(StackRenderer seat, int from) {
        for (int i = from; i < from + 17; i++) addCard(seat, deck[i]);
    }

    public static void sortCards(StackRenderer seat) {
        for (int i = 1; i < seat.tileIds.size(); i++) {
            // Card i moves up to just after every card not below it, so equal values keep their
            // order.
            int j = i;
            while (j > 0 && valueAt(seat.tileIds, j - 1) < valueAt(seat.tileIds, i)) j--;
            seat.tileIds.insertElementAt(seat.tileIds.elementAt(i), j);
            // Inserting at j shifts card i to i + 1. Suits take the same two steps so both vectors
            // stay aligned.
            seat.tileIds.removeElementAt(i + 1);
            seat.tileSuits.insertElementAt(seat.tileSuits.elementAt(i), j);
            seat.tileSuits.removeElementAt(i + 1);
        }
    }

    /**
     * Puts the card with this code in its place among the seat's cards.
     */
    public static void addCard(StackRenderer seat, int code) {
        // Code 20 gives 20/4 + 3 = 8 with suit 0; codes 52 and 53 give 16 and 17.
        int value = code < 52 ? code / 4 + 3 : code - 36;
        // Equal values are passed too, so a new card goes after the cards of its own value.
        int i = 0;
        while (i < seat.tileIds.size() && valueAt(seat.tileIds, i) >= value) i++;
        seat.tileIds.insertElementAt(new Integer(value), i);
        seat.tileSuits.insertElementAt(new Integer(code < 52 ? code % 4 : 4), i);
    }

    /**
     * The hand that these values form, in any order, or null when they form none.
     */
    public static Hand handFromTiles(Vector values) {
        int n = values.size();
        int[] counts = new int[18];
        for (int i = 0; i < n; i++) counts[valueAt(values, i)]++;
        // held[c]: how many values are held c times; lowest[c]: the lowest of them
        int[] held = new int[5];
        int[] lowest = new int[5];
        for (int v = 17; v >= 3; v--) {
            if (counts[v] > 0) {
                held[counts[v]]++;
                lowest[counts[v]] = v;
            }
        }
        // This is checked first, because the loop below turns down two values held once each.
        if (n == 2 && counts[16] == 1 && counts[17] == 1) return new Hand(6, 16, 2);
        for (int c = 1; c <= 4; c++) {
            // When every value is held c times the cards are a group or a run, or else null;
            // 3,3,3,5,5,5 and an empty selection both end here.
            if (held[c] * c == n) {
                if (held[c] == 1) return new Hand(c, lowest[c], n);
                // runMinimum asks for 5 singles, 3 pairs or 2 triples; a run of four-of-a-values
                // forms nothing.
                if (c < 4 && held[c] >= runMinimum[c] && isRun(counts, lowest[c], held[c], c)) {
                    return new Hand(c, lowest[c], n);
                }
                return null;
            }
        }
        int triples = held[3];
        if (triples > 0 && (triples == 1 || isRun(counts, lowest[3], triples, 3))) {
            int rest = n - 3 * triples;
            // Either one kicker card per triple, or one pair per triple with no other cards:
            // 9,9,9,4,4 passes and 9,9,9,3,4 does not.
            if (rest == triples || (rest == 2 * triples && held[2] * 2 == rest)) {
                return withKickers(new Hand(3, lowest[3], 3 * triples), counts, n);
            }
        }
        if (held[4] == 1 && (n == 6 || (n == 8 && held[2] == 2))) {
            return withKickers(new Hand(5, lowest[4], 4), counts, n);
        }
        return null;
    }

    // whether values first.. are `number` consecutive values held c times each, none above A
    private static boolean isRun(int[] counts, int first, int number, int c) {
        // The last value, first + number - 1, must not pass A.
        if (first + number > 15) return false;
        for (int v = first; v < first + number; v++) {
            if (counts[v] != c) return false;
        }
        return true;
    }

    // the hand with all cards outside its main part as kickers, from low to high
    private static Hand withKickers(Hand hand, int[] counts, int n) {
        // Top value of the main part: triples of 3 and 4 give 3 + 6/3 - 1 = 4.
        int last = hand.firstTile + hand.length / copiesOf(hand.type) - 1;
        hand.extraLength = n - hand.length;
        hand.extraCards = new int[hand.extraLength];
        hand.count = n;
        int i = 0;
        // Main values are held exactly as often as the main part uses them, so all their copies
        // are skipped.
        for (int v = 3; v < counts.length; v++) {
            for (int c = 0; (v < hand.firstTile || v > last) && c < counts[v]; c++) hand.extraCards[i++] = v;
        }
        return hand;
    }

    // cards of each value in the main part of a hand of this type
    private static int copiesOf(int type) {
        if (type == 6) return 1;
        return type < 4 ? type : 4;
    }

    /**
     * Anything beats no hand and the rocket beats all; a bomb beats every other type and a lower
     * bomb; otherwise only the same type, length and kicker count with a higher first value.
     */
    public static boolean beats(Hand last, Hand played) {
        if (last.type == 0 || played.type == 6) return true;
        if (last.type == 6) return false;
        // A bomb beats any hand that is not a bomb, four with kickers included.
        if (played.type == 4 && last.type != 4) return true;
        // Kicker values never count, only their number.
        return played.type == last.type && played.length == last.length
                && played.extraLength == last.extraLength && played.firstTile > last.firstTile;
    }

    /**
     * The hand an AI seat leads with: all its cards when they form one hand, else its lowest
     * straight, else its lowest triple with its lowest single or pair, else its lowest pair, else
     * its lowest single, else its lowest bomb.
     */
    public static Hand handOf(StackRenderer seat) {
        Hand hand = handFromTiles(seat.tileIds);
        if (hand != null) return hand;
        ComboSolver groups = solve(null, seat.tileIds);
        Vector cards = new Vector();
        int value;
        // straights[0] holds the five-card straights, since index = number - runMinimum.
        if ((value = lowestAbove(groups.straights, 0, 0, 0)) > 0) {
            for (int i = 0; i < 5; i++) add(cards, value + i, 1);
        } else if ((value = lowestAbove(groups.tileGroups, 3, 3, 0)) > 0) {
            add(cards, value, 3);
            if (!addKickers(cards, groups, 1, 1)) addKickers(cards, groups, 2, 2);
        } else if ((value = lowestAbove(groups.tileGroups, 2, 2, 0)) > 0) {
            add(cards, value, 2);
        } else if ((value = lowestAbove(groups.tileGroups, 1, 1, 0)) > 0) {
            add(cards, value, 1);
        } else {
            add(cards, lowestAbove(groups.tileGroups, 4, 4, 0), 4);
        }
        return handFromTiles(cards);
    }

    /**
     * An AI seat's answer to the last hand, or null to pass: the lowest hand of the same shape
     * that beats it, else a bomb, else the rocket. A farmer passes on its partner's play.
     */
    public static ComboSolver findCombo(Hand last, StackRenderer seat, int lastSeat) {
        int landlord = DizhuGame.instance.bidSeat;
        // A farmer answers only hands the landlord played.
        if (last.type == 6 || (seat.layout != landlord && lastSeat != landlord)) return null;
        ComboSolver groups = solve(null, seat.tileIds);
        Hand hand = sameShape(last, groups);
        if (hand == null || !beats(last, hand)) {
            int bomb = lowestAbove(groups.tileGroups, 4, 4, last.type == 4 ? last.firstTile : 0);
            if (bomb > 0) {
                hand = new Hand(4, bomb, 4);
            } else if (groups.tileGroups[5].size() > 0) {
                hand = new Hand(6, 16, 2);
            } else {
                return null;
            }
        }
        return solve(hand, seat.tileIds);
    }

    private static Hand sameShape(Hand last, ComboSolver groups) {
        int copies = copiesOf(last.type);
        int number = last.length / copies;
        int first;
        if (number == 1) {
            // A single may come from a pair or a triple, and a pair from a triple; a bomb is split
            // for neither.
            first = lowestAbove(groups.tileGroups, copies, Math.max(copies, 3), last.firstTile);
        } else {
            Vector[] runs = last.type == 1 ? groups.straights : last.type == 2 ? groups.sequences : groups.shortSequences;
            // A six-card straight is found in straights[1] and a run of three pairs in
            // sequences[0].
            int index = number - runMinimum[last.type];
            first = lowestAbove(runs, index, index, last.firstTile);
        }
        if (first == 0) return null;
        Vector cards = new Vector();
        for (int v = first; v < first + number; v++) add(cards, v, copies);
        // With no kickers the size is 0 and addKickers succeeds at once.
        int kickers = last.type == 5 ? 2 : number;
        if (!addKickers(cards, groups, last.extraLength, last.extraLength / kickers)) return null;
        return handFromTiles(cards);
    }

    // adds `count` kicker cards, `size` of each of the lowest values held exactly `size` times
    private static boolean addKickers(Vector cards, ComboSolver groups, int count, int size) {
        int value = 0;
        // Each search starts above the last value taken, so no value is used twice.
        while (count > 0 && (value = lowestAbove(groups.tileGroups, size, size, value)) > 0) {
            add(cards, value, size);
            count -= size;
        }
        return count <= 0;
    }

    // the lowest value above `above` in lists[from..to], or 0 when there is none
    private static int lowestAbove(Vector[] lists, int from, int to, int above) {
        // 0 can stand for none because every value is at least 3.
        int lowest = 0;
        for (int l = from; l <= to; l++) {
            for (int i = 0; i < lists[l].size(); i++) {
                int v = valueAt(lists[l], i);
                if (v > above && (lowest == 0 || v < lowest)) lowest = v;
            }
        }
        return lowest;
    }

    private static void add(Vector cards, int value, int copies) {
        for (int i = 0; i < copies; i++) cards.addElement(new Integer(value));
    }

    // the seat's cards less the hand, sorted into groups and runs
    private static ComboSolver solve(Hand hand, Vector tiles) {
        ComboSolver solver = new ComboSolver(hand, tiles);
        solver.computeResult();
        return solver;
    }

    /**
     * Moves the hand's cards, main part and kickers, from the seat's hand to its shown cards.
     */
    public static void applyHand(Hand hand, StackRenderer seat) {
        seat.topTiles.removeAllElements();
        seat.topSuits.removeAllElements();
        int copies = copiesOf(hand.type);
        // i / copies repeats each value: a run of pairs from 3 moves 3,3,4,4,5,5.
        for (int i = 0; i < hand.length; i++) move(seat, hand.firstTile + i / copies);
        for (int i = 0; i < hand.extraLength; i++) move(seat, hand.extraCards[i]);
    }

    private static void move(StackRenderer seat, int value) {
        // A value that is not held gives index -1, and elementAt then throws.
        int i = seat.tileIds.indexOf(new Integer(value));
        seat.topTiles.addElement(seat.tileIds.elementAt(i));
        seat.topSuits.addElement(seat.tileSuits.elementAt(i));
        seat.tileIds.removeElementAt(i);
        seat.tileSuits.removeElementAt(i);
    }
}
