import java.util.Vector;

/**
 * Splits a sorted hand into groups of equal values and runs, used to find which combinations can
 * be played.
 */
public final class ComboSolver {
    /**
     * Values from 15 up are kept out of every run search below.
     */
    public Vector[] tileGroups = new Vector[6]; // index = number of copies of a value (1..4), 5: both jokers
    public Vector[] straights = new Vector[8]; // start values of runs: 0: 5 long, 1: 6 long, ..., 7: 12 long
    public Vector[] sequences = new Vector[8]; // start values of runs of pairs: 0: 3 long, 1: 4 long, ..., 7: 10 long
    public Vector[] shortSequences = new Vector[5]; // start values of runs of triples: 0: 2 long, 1: 3 long, ..., 4: 6 long

    public Hand hand = null;
    private Vector pending;
    private Vector inputTiles;
    public Vector result;

    /**
     * full constructor
     *
     * @param hand  Hand
     * @param source Vector
     */
    public ComboSolver(Hand hand, Vector source) {
        // With a null hand nothing is removed, so result starts as a copy of the source and
        // computeResult only classifies it.
        int i;
        for (i = 0; i < tileGroups.length; i++) tileGroups[i] = new Vector();
        for (i = 0; i < straights.length; i++) straights[i] = new Vector();
        for (i = 0; i < sequences.length; i++) sequences[i] = new Vector();
        for (i = 0; i < shortSequences.length; i++) shortSequences[i] = new Vector();
        pending = new Vector();
        inputTiles = new Vector();
        result = new Vector();
        this.hand = hand;
        // This replaces the empty vector made above, so inputTiles is the caller's vector itself.
        inputTiles = source;
        if (hand == null) {
            for (i = 0; i < source.size(); i++) result.addElement(source.elementAt(i));
        }
    }

    /**
     * partial construction, only the group vectors are created
     */
    public ComboSolver() {
        int i;
        for (i = 0; i < tileGroups.length; i++) tileGroups[i] = new Vector();
        for (i = 0; i < straights.length; i++) straights[i] = new Vector();
        for (i = 0; i < sequences.length; i++) sequences[i] = new Vector();
        for (i = 0; i < shortSequences.length; i++) shortSequences[i] = new Vector();
    }

    /**
     * 计算手里有几个对子，三个点的
     * Classifying tiles
     */
    public final void classifyTiles(Vector source) {
        // Expects source sorted by value so that equal values sit next to each other; copies
        // counts one run of them.
        int i, j, j2, m, base, copies, lengthIndex, count;
        boolean isSequence;
        Vector tempTiles[] = new Vector[3]; // 0: values with 1-3 copies, 1: with 2-3 copies, 2: with 3 copies

        for (i = 0; i < source.size(); i += copies) {
            base = CardRules.valueAt(source, i);
            copies = 1;
            if (i + 1 < source.size()) {
                // The break inside stops the scan at the end of the vector, so j2 never reads past
                // the last tile.
                for (j2 = i + 1; base == CardRules.valueAt(source, j2); j2++) {
                    copies++;
                    if (i + copies >= source.size()) break;
                }
            }
            // A value held four times lands in group 4, which is also the bomb group.
            tileGroups[copies].addElement(new Integer(base));
        }
        // overwrite Rockets:
        count = 0;
        // Both jokers appear as single copies; when 16 and 17 are both present group 5 records the
        // rocket by 16.
        for (i = 0; i < tileGroups[1].size(); i++) {
            base = CardRules.valueAt(tileGroups[1], i);
            if (base == 16 || base == 17) count++;
        }
        if (count == 2) tileGroups[5].addElement(new Integer(16));

        // tempTiles[m] gathers values held at least m+1 times, each kept in ascending order by
        // insertion.
        for (m = 0; m < 3; m++) {
            tempTiles[m] = new Vector();
            // search adjacent group
            for (j2 = m + 1; j2 < 4; j2++) {
                if (tileGroups[j2].size() > 0) {
                    // add group to tempTile in ascending order:
                    for (i = 0; i < tileGroups[j2].size(); i++) {
                        base = CardRules.valueAt(tileGroups[j2], i);
                        // 15 and the jokers cannot extend a run, so they are skipped here.
                        if (base == 15 || base == 16 || base == 17) continue;
                        for (j = 0; j < tempTiles[m].size(); j++) {
                            if (base < CardRules.valueAt(tempTiles[m], j)) break;
                        }
                        tempTiles[m].insertElementAt(tileGroups[j2].elementAt(i), j);
                    }
                }
            }
        }

        // tempTiles[0] contains the tile values in ascending
        // order (except 15 and jokers) in order to find straight:
        if (tempTiles[0].size() > 0) {
            // Each pass looks for runs one longer than the last; once a length has none, no longer
            // run can exist, so the loop stops.
            for (lengthIndex = 0; lengthIndex < straights.length; lengthIndex++) {
                // Runs of length lengthIndex+5 start at i; e.g. with 7 values and lengthIndex = 0
                // the starts 0 and 1 are tested, but the last possible start, 2, is not.
                for (i = 0; i < tempTiles[0].size() - 4 - lengthIndex; i++) {
                    m = CardRules.valueAt(tempTiles[0], i);
                    isSequence = true;
                    for (count = 1; count < lengthIndex + 5; count++) {
                        if (CardRules.valueAt(tempTiles[0], i + count) - m != count) {
                            isSequence = false;
                            // Skips the starts that lie inside the broken run; the loop increment
                            // then moves one past the gap.
                            i += (count - 1);
                            break;
                        }
                    }
                    if (isSequence) straights[lengthIndex].addElement(new Integer(m));
                }
                if (straights[lengthIndex].size() == 0) break;
            }
        }
        // tempTiles[1] contains the tile values in ascending
        // order (except 15 and jokers) in order to find sequences:
        if (tempTiles[1].size() > 0) {
            for (lengthIndex = 0; lengthIndex < sequences.length; lengthIndex++) {
                // Pair runs need at least 3 values, so length is lengthIndex+3.
                for (i = 0; i < tempTiles[1].size() - 2 - lengthIndex; i++) {
                    m = CardRules.valueAt(tempTiles[1], i);
                    isSequence = true;
                    for (count = 1; count < lengthIndex + 3; count++) {
                        if (CardRules.valueAt(tempTiles[1], i + count) - m != count) {
                            isSequence = false;
                            i += (count - 1);
                            break;
                        }
                    }
                    if (isSequence) sequences[lengthIndex].addElement(new Integer(m));
                }
                if (sequences[lengthIndex].size() == 0) break;
            }
        }
        // tempTiles[2] contains the tile values in ascending
        // order (except 15 and jokers) in order to find Short sequences:
        if (tempTiles[2].size() > 0) {
            for (lengthIndex = 0; lengthIndex < shortSequences.length; lengthIndex++) {
                // Triple runs need at least 2 values, so length is lengthIndex+2.
                for (i = 0; i < tempTiles[2].size() - 1 - lengthIndex; i++) {
                    m = CardRules.valueAt(tempTiles[2], i);
                    isSequence = true;
                    for (count = 1; count < lengthIndex + 2; count++) {
                        if (CardRules.valueAt(tempTiles[2], i + count) - m != count) {
                            isSequence = false;
                            i += (count - 1);
                            break;
                        }
                    }
                    if (isSequence) shortSequences[lengthIndex].addElement(new Integer(m));
                }
                if (shortSequences[lengthIndex].size() == 0) break;
            }
        }
    }

    /**
     * 根据状态和输入牌的情况生成新的牌以及相应的分类 - result
     * adjust Vector "result" depending on the hand. Classify "result" cards
     */
    public final void computeResult() {
        int i, j;

        // add card according to hand:
        if (hand != null) {
            result.removeAllElements();
            // type 1 is a single run, 2 a run of pairs, 3 a run of triples; length counts tiles,
            // so length/2 or length/3 gives distinct values.
            if (hand.type == 1)
                for (i = 0; i < hand.length; i++)
                    pending.addElement(new Integer(hand.firstTile + i));
            else if (hand.type == 2) {
                for (i = 0; i < hand.length / 2; i++)
                    for (j = 0; j < 2; j++)
                        pending.addElement(new Integer(hand.firstTile + i));
            } else if (hand.type == 3) {
                for (i = 0; i < hand.length / 3; i++)
                    for (j = 0; j < 3; j++)
                        pending.addElement(new Integer(hand.firstTile + i));
            } else if (hand.type == 4) {
                // Types 4 and 5 both add four copies of firstTile.
                for (i = 0; i < 4; i++) {
                    pending.addElement(new Integer(hand.firstTile));
                }
            } else if (hand.type == 5) {
                for (i = 0; i < 4; i++) {
                    pending.addElement(new Integer(hand.firstTile));
                }
            } else if (hand.type == 6) {
                // Type 6 is the rocket, the two jokers 16 and 17.
                pending.addElement(new Integer(16));
                pending.addElement(new Integer(17));
            }
            // add single cards if necessary
            if ((hand.extraLength != 0) && (hand.extraCards != null))
                for (i = 0; i < hand.extraCards.length; i++) {
                    pending.addElement(new Integer(hand.extraCards[i]));
                }
        }

        // remove pending tiles from inputTiles
        if (pending.size() > 0) {
            // Insert pending tiles according to value ascending:
            if (hand.extraLength != 0) {
                Vector temp;
                temp = new Vector();
                for (i = 0; i < pending.size(); i++) {
                    int base;
                    base = CardRules.valueAt(pending, i);
                    for (j = 0; j < temp.size(); j++) {
                        if (base < CardRules.valueAt(temp, j)) break;
                    }
                    temp.insertElementAt(new Integer(base), j);
                }
                pending = temp;
            }
            // Only the largest pending value is compared with each input tile, so inputTiles must
            // be sorted in descending order for every pending tile to be matched.
            for (i = 0; i < inputTiles.size(); i++) {
                int tile = CardRules.valueAt(inputTiles, i);
                int largest;
                if (pending.size() > 0) largest = CardRules.valueAt(pending, pending.size() - 1);
                else largest = -1;
                if (tile != largest) result.addElement(new Integer(tile));
                else pending.removeElementAt(pending.size() - 1);
            }
        }

        // do classification of merge cards
        classifyTiles(result);
    }
}
