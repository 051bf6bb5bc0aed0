/*
 * Draws one seat's cards: the dealing animation, the local player's fanned hand with its selection
 * and cursor, the cards the seat last played, and the face-down side stacks. Each card is a 25x32
 * cell cut from a shared sheet by clipping, and cards overlap in 7-pixel steps across or 9-pixel
 * steps down. Images, seats and key state are read from DizhuGame statics, and subState, lastSeat
 * and bidSeat from the canvas; drawPile also consumes the pass key and moves cursor.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StackRenderer {
    public Vector tileIds = null;

    public Vector tileSuits = null; // suit of each tile, selects the row in the card image
    public Vector[] tileGroups = new Vector[6];
    public Vector[] straights = new Vector[8];
    public Vector[] sequences = new Vector[8];
    public Vector[] shortSequences = new Vector[5];

    public int cursor = 17;// 1 ~ tile count highlights a card, above it marks the "Pass" button
    /**
     * Indices into tileIds, not card values, of the selected cards; drawPile raises each of them
     * by 6 pixels.
     */
    public Vector marked = null;
    public Vector extras = null;
    public Vector topTiles = null;
    public Vector topSuits = null;

    /**
     * Selects where drawTop places the played cards: 0 is the bottom centre, 1 the right seat and
     * 2 the left seat.
     */
    public int layout = 0;
    public long scoreChange = 0;
    public int bid = -1;

    private DizhuGame canvas;

    /**
     * constructor
     */
    public StackRenderer(DizhuGame canvas, int layout) {
        this.layout = layout;
        this.canvas = canvas;
        tileIds = new Vector();
        tileSuits = new Vector();
        int i;
        for (i = 0; i < tileGroups.length; i++) tileGroups[i] = new Vector();
        for (i = 0; i < straights.length; i++) straights[i] = new Vector();
        for (i = 0; i < sequences.length; i++) sequences[i] = new Vector();
        for (i = 0; i < shortSequences.length; i++) shortSequences[i] = new Vector();
        marked = new Vector();
        topTiles = new Vector();
        topSuits = new Vector();
        extras = new Vector();

        bid = -1;
        cursor = 17;
    }

    /**
     * 发牌过程中，显示用户发到第几张牌了
     */
    public final void drawStackUpTo(Graphics g, int index) {
        int i;
        // Centres the full hand: n cards span (n-1)*7+25 pixels, so with 17 cards the left edge is
        // (screenWidth-137)/2.
        int x0 = (DizhuGame.screenWidth - (tileIds.size() - 1) * 7 - 25) / 2;
        if (index < DizhuGame.seats[0].tileIds.size()) {
            for (i = 0; i <= index; i++) {
                drawTile(g, x0 + i * 7, 283,
                        CardRules.valueAt(tileIds, i),
                        CardRules.valueAt(tileSuits, i),
                        DizhuGame.cardImage);
            }
        }
        if (index < DizhuGame.seats[2].tileIds.size()) {
            for (i = 0; i <= index; i++) {
                g.setClip(0, 43 + i * 9, 25, 32);
                g.drawImage(DizhuGame.cardBackImage, 0, 43 + i * 9, Graphics.TOP | Graphics.LEFT);
            }
        } else
            DizhuGame.seats[2].drawLeftStack(g);

        if (index < DizhuGame.seats[1].tileIds.size()) {
            // The right stack fills from its bottom slot upward, so after index+1 steps the slots
            // from size-1 down to size-1-index are drawn.
            for (i = DizhuGame.seats[1].tileIds.size() - 1; i >= DizhuGame.seats[1].tileIds.size() - 1 - index; i--) {
                g.setClip(215, 43 + i * 9, 25, 32);
                g.drawImage(DizhuGame.cardBackImage, 215, 43 + i * 9, Graphics.TOP | Graphics.LEFT);
            }
        } else
            DizhuGame.seats[1].drawRightStack(g);
    }


    /**
     * 自己手持的牌（选中状态，不选中状态，PASS状态都在这里给出）
     */
    public final void drawPile(Graphics g) {
        int i, j, cardx, cardy;
        // auto-center:
        int x0 = (DizhuGame.screenWidth - 7 * (tileIds.size() - 1) - 25) / 2;
        for (i = 0; i < tileIds.size(); i++) {
            cardx = x0 + 7 * i;
            cardy = 283;

            //toggle the tile out if it was pressed
            for (j = 0; j < marked.size(); j++)
                if (i == CardRules.valueAt(marked, j)) {
                    cardy -= 6;
                }
            drawTile(g, cardx, cardy, CardRules.valueAt(tileIds, i), CardRules.valueAt(tileSuits, i), DizhuGame.cardImage);
        }



        if (cursor > 0 && cursor <= tileIds.size()) {
            // draw highlite sprite:
            // calculate the exact new spot to draw the sprite:
            cardx = x0 + 7 * (cursor - 1) + (7 - DizhuGame.cardSprite.getWidth()) / 2;
            cardy = 283 - DizhuGame.cardSprite.getHeight() / 2;
            //toggle the sprite out:
            for (j = 0; j < marked.size(); j++)
                if (cursor - 1 == CardRules.valueAt(marked, j)) {
                    cardy -= 6;
                    break;
                }
            g.setClip(cardx, cardy, DizhuGame.cardSprite.getWidth(), DizhuGame.cardSprite.getHeight());
            g.drawImage(DizhuGame.cardSprite, cardx, cardy, Graphics.TOP | Graphics.LEFT);
        }

        // pass key:
        if (((canvas.subState != 16) && (DizhuGame.keyState[8] == 1))) {
            // The cursor only jumps to Pass when seat 0 was not the last to play; the key is
            // cleared either way, so it is handled only once.
            if (canvas.lastSeat != 0)
                //cursor will move to the "Pass" button:
                cursor = tileIds.size() + 1;
            DizhuGame.clearKeys();
        }

        // draw "pass" sprite
        if (cursor > tileIds.size()) {
            // Puts the sprite's centre at the middle of an area as wide as giveUpImage that starts
            // at x 2.
            cardx = 2 + DizhuGame.giveUpImage.getWidth() / 2 - DizhuGame.cardSprite.getWidth() / 2;
            cardy = 259 - DizhuGame.cardSprite.getHeight() / 2;
            g.setClip(cardx, cardy, DizhuGame.cardSprite.getWidth(), DizhuGame.cardSprite.getHeight());
            g.drawImage(DizhuGame.cardSprite, cardx, cardy, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * 显示当前出牌
     */
    public final void drawTop(Graphics g) {
        int spreadGap, topStartX = 0, topStartY = 0;
        spreadGap = 7; //top tiles are separated evenly
        // auto-center:
        switch (layout) {
            case 1: {
                // Right-aligns the played cards: the last card starts (n-1)*7 pixels after
                // topStartX and is 25 wide, so its right edge lands at x 198.
                topStartX = 198 - (topTiles.size() - 1) * spreadGap - 25;
                topStartY = 41;
            }
            break;
            case 2: {
                topStartX = 42;
                topStartY = 89;
            }
            break;
            case 0: {
                // Centres a width of n*7 pixels; a layout other than 0, 1 or 2 leaves the start at
                // 0,0.
                topStartX = (DizhuGame.screenWidth - topTiles.size() * 7) / 2;
                topStartY = 236;
            }
            break;
        }
        for (int i = 0; i < topTiles.size(); i++)
            drawTile(g,
                    topStartX + i * spreadGap,
                    topStartY,
                    CardRules.valueAt(topTiles, i),
                    CardRules.valueAt(topSuits, i),
                    DizhuGame.cardImage);
    }


    /**
     * 画牌
     */
    private static void drawTile(Graphics g, int x, int y, int rank, int suit, Image image) {
        // The clip exposes exactly one cell. Shifting the whole image left by 25 per rank above 3
        // and up by 32 per suit puts that cell at x,y; for example, rank 5 with suit 2 draws the
        // image at x-50, y-64.
        g.setClip(x, y, 25, 32);
        // Maps jokers 16 and 17 to 3 and 4 by subtracting 13.
        if (rank == 16 || rank == 17) rank -= 16 - 3;
        // the card image has one 25x32 column per rank starting at 3 and one row per suit;
        // jokers 16 and 17 use the first two columns
        g.drawImage(image, x - 25 * (rank - 3), y - 32 * suit, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 画右家，注意右家的牌是有固定位置的
     */
    public final void drawRightStack(Graphics g) {
        // Centres n cards within room for 18: with 17 cards, yBase is 43+9/2, which is 47 with
        // integer division.
        int yBase = 43 + (18 - tileIds.size()) * 9 / 2;

        // Drawn bottom to top, so each upper card is painted over the one below it.
        for (int i = tileIds.size() - 1; i >= 0; i--) {
            g.setClip(215, yBase + i * 9, 25, 32);
            g.drawImage(DizhuGame.cardBackImage, 215, yBase + i * 9, Graphics.TOP | Graphics.LEFT);
        }
        if (canvas.bidSeat == 1) {
            // The clip is widened first because the last card left it at the size of one card
            // cell.
            g.setClip(0, 0, DizhuGame.screenWidth, DizhuGame.screenHeight);
            g.drawImage(DizhuGame.dizhuImage, DizhuGame.screenWidth - DizhuGame.dizhuImage.getWidth(), 24, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * 画左家，注意左家的牌是有固定位置的
     */
    public final void drawLeftStack(Graphics g) {
        int yBase = 43 + (18 - tileIds.size()) * 9 / 2;
        // Drawn top to bottom, so here each lower card covers the one above it, the reverse of the
        // right stack.
        for (int i = 0; i < tileIds.size(); i++) {
            g.setClip(0, yBase + i * 9, 25, 32);
            g.drawImage(DizhuGame.cardBackImage, 0, yBase + i * 9, Graphics.TOP | Graphics.LEFT);
        }
        if (canvas.bidSeat == 2) {
            g.setClip(0, 0, DizhuGame.screenWidth, DizhuGame.screenHeight);
            g.drawImage(DizhuGame.dizhuImage, 0, 24, Graphics.TOP | Graphics.LEFT);
        }
    }
}
