/*
 * Boots the game once: the first construction records the singleton, shows a new DizhuGame canvas
 * and starts its thread, and pausing forwards to the canvas's hideNotify.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SK_MIDlet extends MIDlet {
    public static SK_MIDlet instance;
    public static DizhuGame gameCanvas;

    public SK_MIDlet() {
        super();
        if (instance == null) {
            instance = this;
            gameCanvas = new DizhuGame();
            Display.getDisplay(instance).setCurrent(gameCanvas);
            gameCanvas.startThread();
        }
    }

    protected void startApp() {
    }

    protected void pauseApp() {
        if (gameCanvas != null) {
            gameCanvas.hideNotify();

        }
    }

    protected void destroyApp(boolean unconditional) {

    }


}
