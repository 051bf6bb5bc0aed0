import javax.microedition.lcdui.Graphics;

/**
 * Translucent panels drawn with MIDP 2.0 drawRGB, blended over what is already on screen.
 */
public final class Renderer {
    /**
     * Fills the rectangle with the ARGB colour; its alpha byte sets how much shows through.
     */
    public static void drawFrame(Graphics g, int argb, int x, int y, int width, int height) {
        // One row buffer is reused for every line instead of width × height pixels.
        int[] row = new int[width];
        for (int i = 0; i < width; i++) row[i] = argb;
        for (int j = 0; j < height; j++) {
            g.drawRGB(row, 0, width, x, y + j, width, 1, true);
        }
    }
}
