package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: shows the game's canvas and sets its frame loop going. */
public class GameMidlet extends MIDlet {
    private UiResources canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new UiResources(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
    }

    protected void pauseApp() {
        UiResources.pause();
    }

    protected void destroyApp(boolean unconditional) {
    }
}
