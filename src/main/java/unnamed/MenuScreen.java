package unnamed;

import javax.microedition.lcdui.Graphics;

/** The title (states 1 and 2) and the main menu (state 10). */
public class MenuScreen extends GameScene {
    public MenuScreen(boolean title) {
    }

    protected void paintScreen(Graphics g) {
    }

    protected void releaseResources() {
    }

    protected void updateFrame() {
    }

    protected void initScreen() {
    }
}
