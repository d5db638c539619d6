package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas. Its thread runs the frame loop: the state change, GameMain.paint onto the
 * off-screen Graphics, the screen tint, flush and a fixed frame delay. Key presses are recorded
 * for the next frame. It also holds the save record, one RMS record of fixed byte offsets.
 */
public class UiResources extends GameCanvas implements Runnable {
    public static final int KEY_UP = 1;
    public static final int KEY_DOWN = 2;
    public static final int KEY_LEFT = 4;
    public static final int KEY_RIGHT = 8;
    public static final int KEY_FIRE = 16;
    public static final int KEY_SOFT_LEFT = 32;
    public static final int KEY_SOFT_RIGHT = 64;
    /** Digit d is KEY_NUM0 << d. */
    public static final int KEY_NUM0 = 128;
    private static final int frameDelay = 70;
    private static final int recordSize = 1024;

    public static Graphics g;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /** The key pressed in this frame, 0 for none. */
    public static int keyCode;
    public static int softKey;
    public static int navKey;
    public static int volume = 80;
    public static int pressedKeys;
    public static int heldKeys;
    public static boolean keyBlocked;
    public static boolean inputActive = true;
    private static int pendingKeys;
    private static int pendingCode;
    private static int tint;
    private static Image tintImage;
    private static int tintImageColor;
    private static boolean paused;
    private static int areaKey;
    private static int areaX, areaY, areaW, areaH;
    /** The save record; null until first read (and again when a test makes it reload). */
    static byte[] record;
    private static GameMidlet midlet;
    static boolean running;
    private GameMain game;

    public UiResources(GameMidlet owner) {
        super(false);
        setFullScreenMode(true);
        midlet = owner;
        g = getGraphics();
        game = new GameMain(this);
        GameMain.requestState(0);
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            frame();
            long spent = System.currentTimeMillis() - begin;
            try {
                Thread.sleep(Math.max(10, frameDelay - spent));
            } catch (InterruptedException e) {
            }
        }
    }

    /** One frame: the keys pressed since the last one, the game or the pause screen, flush. */
    void frame() {
        synchronized (UiResources.class) {
            pressedKeys = pendingKeys;
            keyCode = softKey = navKey = pendingCode;
            pendingKeys = 0;
            pendingCode = 0;
        }
        g.setClip(0, 0, 240, 320);
        if (paused) {
            GameMain.drawPauseScreen();
            if (keyCode == -6) {
                paused = false;
                pressedKeys = 0;
            }
        } else {
            game.changeState();
            tint = 0;
            game.paint(g);
            if (tint != 0) {
                drawTint();
            }
            if (GameMain.state != 0 || GameMain.loadPhase != 0) {
                ++GameMain.frameCount;
            }
        }
        flushGraphics();
    }

    /** Lays the tint over the frame, see-through (drawRGB onto an image would paint it solid). */
    private void drawTint() {
        if (tintImage == null || tintImageColor != tint) {
            int[] pixels = new int[240 * 320];
            for (int i = 0; i < pixels.length; ++i) {
                pixels[i] = 0x60000000 | tint & 0xFFFFFF;
            }
            tintImage = Image.createRGBImage(pixels, 240, 320, true);
            tintImageColor = tint;
        }
        g.setClip(0, 0, 240, 320);
        g.drawImage(tintImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    private static int keyBit(int code) {
        switch (code) {
            case -1:
                return KEY_UP;
            case -2:
                return KEY_DOWN;
            case -3:
                return KEY_LEFT;
            case -4:
                return KEY_RIGHT;
            case -5:
                return KEY_FIRE;
            case -6:
                return KEY_SOFT_LEFT;
            case -7:
                return KEY_SOFT_RIGHT;
            default:
                return code >= 48 && code <= 57 ? KEY_NUM0 << code - 48 : 0;
        }
    }

    protected void keyPressed(int code) {
        synchronized (UiResources.class) {
            pendingKeys |= keyBit(code);
            heldKeys |= keyBit(code);
            pendingCode = code;
        }
    }

    protected void keyReleased(int code) {
        synchronized (UiResources.class) {
            heldKeys &= ~keyBit(code);
        }
    }

    protected void pointerPressed(int x, int y) {
        if (areaKey != 0 && x >= areaX && y >= areaY && x < areaX + areaW && y < areaY + areaH) {
            keyPressed(areaKey);
            keyReleased(areaKey);
        }
    }

    protected void hideNotify() {
        pause();
    }

    /** The emulator makes a new off-screen buffer when its window is resized: draw on that one. */
    protected void sizeChanged(int w, int h) {
        g = getGraphics();
    }

    /** Input from one frame, its key code too, is dropped when the state changes. */
    public static void onStateChange() {
        pendingKeys = 0;
        pressedKeys = 0;
        keyCode = 0;
        tint = 0;
    }

    /** A touch inside the area counts as a press of key. */
    public static void setArea(int key, int x, int y, int w, int h) {
        areaKey = key;
        areaX = x;
        areaY = y;
        areaW = w;
        areaH = h;
    }

    public static void fillScreen(int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /** A colour laid over this frame once it is painted; 0 for none. */
    public static void setTint(int color) {
        tint = color;
    }

    /** Shows the pause screen until the left soft key. */
    public static void pause() {
        paused = true;
    }

    /** Ends the MIDlet. */
    public static void exit() {
        running = false;
        if (midlet != null) {
            midlet.notifyDestroyed();
        }
    }

    public static void setKeyBlocked(boolean blocked) {
        keyBlocked = blocked;
    }

    public static void setInputActive(boolean active) {
        inputActive = active;
    }

    // ---------- the save record ----------

    private static byte[] record() {
        if (record == null) {
            record = new byte[recordSize];
            try {
                RecordStore store = RecordStore.openRecordStore("save", true);
                if (store.getNumRecords() > 0) {
                    byte[] saved = store.getRecord(1);
                    System.arraycopy(saved, 0, record, 0, Math.min(saved.length, recordSize));
                }
                store.closeRecordStore();
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        return record;
    }

    public static void writeByte(byte value, int offset) {
        record()[offset] = value;
    }

    public static int readByte(int offset) {
        return record()[offset];
    }

    /** The int at offset + 4 * index. */
    public static void writeValue(int value, int offset, int index) {
        int at = offset + (index << 2);
        for (int i = 0; i < 4; ++i) {
            record()[at + i] = (byte) (value >> 24 - 8 * i);
        }
    }

    public static int readValue(int offset, int index) {
        int at = offset + (index << 2);
        int value = 0;
        for (int i = 0; i < 4; ++i) {
            value = value << 8 | record()[at + i] & 0xFF;
        }
        return value;
    }

    /** Writes the record to the record store. */
    public static void commitSave() {
        try {
            RecordStore store = RecordStore.openRecordStore("save", true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record(), 0, recordSize);
            } else {
                store.addRecord(record(), 0, recordSize);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
