import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet keeps itself and the game objects in statics so other classes can reach them without
 * passing references.
 */
public class SK_MIDlet extends MIDlet {
    public static SK_MIDlet instance;
    public static DizhuGame gameCanvas;
    public static DizhuGame screen;

    public SK_MIDlet() {
        super();
        // Guards against building a second screen if the constructor runs again; only the first
        // instance is published.
        if (instance == null) {
            instance = this;
            screen = new DizhuGame();
            gameCanvas = screen;
            Display.getDisplay(instance).setCurrent(screen);
            screen.startThread();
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
