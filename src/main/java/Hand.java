/**
 * One combination of cards. type: 0 none, 1 a single or a straight, 2 a pair or a run of pairs,
 * 3 a triple or a run of triples (bare, or with one single or one pair per triple), 4 a bomb,
 * 5 four of a value with two singles or two pairs, 6 the rocket.
 */
public final class Hand {
    public int type;
    public int firstTile; // lowest value of the main part
    public int length; // cards in the main part
    /**
     * This stays 0, and extraCards stays null, unless withKickers sets them.
     */
    public int extraLength = 0; // kicker cards
    public int[] extraCards = null;
    public int count; // all the cards of the hand

    public Hand(int type, int firstTile, int length) {
        this.type = type;
        this.firstTile = firstTile;
        this.length = length;
        // count starts as length; withKickers adds the kickers to it.
        count = length;
    }
}
