package unnamed;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once per test JVM in MicroEmulator, headless, from its MIDlet, then stops the
 * canvas thread so that tests run the frames themselves, one frame() at a time.
 */
final class Harness {
    static UiResources canvas;
    /** Whether the start went through loading to the title (state 1), which then waits for a key. */
    static boolean titleReached;

    static synchronized UiResources boot() throws InterruptedException {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory",
                    "--appclassloader", "system", "unnamed.GameMidlet"});
            for (int i = 0; i < 200 && canvas == null; ++i) {
                Thread.sleep(50);
                if (MIDletBridge.getCurrentMIDlet() != null
                        && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof UiResources) {
                    canvas = (UiResources) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
                }
            }
            UiResources.running = false;
            Thread.sleep(300);
            // a key in every frame, the one where loading ends too: the title must still wait for one
            for (int i = 0; i < 400 && GameMain.state != 1; ++i) {
                press(53);
                Thread.sleep(5);
            }
            frames(2);
            titleReached = GameMain.state == 1;
        }
        return canvas;
    }

    static void frames(int n) {
        for (int i = 0; i < n; ++i) {
            canvas.frame();
        }
    }

    /** Presses and releases key before the next frame, then runs that frame. */
    static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        canvas.frame();
    }

    /** Runs frames until the game is in state, at most limit of them; false if it never got there. */
    static boolean runUntilState(int state, int limit) {
        for (int i = 0; i < limit && GameMain.state != state; ++i) {
            canvas.frame();
        }
        return GameMain.state == state;
    }

    /**
     * From the menu into stage state (12, or 13-15 behind the gate) with the tutorial done, once the
     * entry and its scripted scroll are over; the player at full hp with 3 lives.
     */
    static void stage(int state) throws InterruptedException {
        boot();
        GameUtil.tutorialFlags = 0x3F;
        GameMain.requestState(10);
        frames(2);
        GameMain.requestState(state);
        frames(2);
        for (int i = 0; i < 200 && GameScene.skipUpdate; ++i) {
            frames(1);
        }
        GameScene.player.hp = 100;
        Player.lives = 3;
    }

    /** Starts the game once; the first start runs through loading to the title. */
    static void loaded() throws InterruptedException {
        boot();
    }
}
