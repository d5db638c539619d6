package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

/**
 * Shared helpers and global state: arithmetic, input checks for the current frame, menus,
 * drawing on the frame's Graphics, resources, progress and money.
 */
public class GameUtil {
    private static final Random random = new Random();

    // menus: [0] the current menu or list, [1] the quit dialog
    public static int[] selection = new int[2];
    public static int[] itemCount = new int[2];
    private static byte[] menuKind = new byte[2];
    private static boolean[] menuWraps = new boolean[2];

    public static int[][] offsetPairs;
    public static int[] offsetValues = new int[8];

    public static ViewBounds viewport = new ViewBounds();
    public static ViewBounds cursorRegion = new ViewBounds();
    public static PackedResource iconRes;
    public static int[][] paletteTable = new int[16][];
    public static PackedResource[] imageCacheSlots = new PackedResource[4];
    public static Image[] lazyCache = new Image[18];

    public static int dialogState;
    public static int tutorialFlags;
    public static byte currentStage;
    public static byte unlockedStage = 1;
    public static byte maxStage;
    public static byte savedHp;
    public static int[] bestScores = new int[5];
    public static byte[] artifactIndex = new byte[7];
    public static byte[] artifactData = new byte[14];

    public static int ingots;
    public static short ingotPurchases;
    public static boolean fullGameUnlocked;
    public static boolean unlockBit2;
    public static boolean unlockBit4;
    public static boolean jarsUnlocked;
    public static boolean unlockedA;
    public static boolean unlockedB;
    public static boolean unlockedC;
    public static boolean volumeOn = true;
    public static int volumeLevel = 3;

    static {
        // palettes 0-3: the logo's colour sets, each a list of source colours swapped in order
        int[] base = {0xFFFFFF, 0xE0C060, 0xC02020, 0x2040C0};
        for (int p = 0; p < 4; ++p) {
            paletteTable[p] = new int[base.length];
            for (int i = 0; i < base.length; ++i) {
                paletteTable[p][i] = base[(i + p) % base.length];
            }
        }
    }

    public static int rgb(int r, int g, int b) {
        return (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF;
    }

    /** How many copies of a strip repeated every tile px cover span px from any phase. */
    public static int stripCopies(int tile, int span) {
        return (span + tile - 1) / tile + 1;
    }

    /** How many tiles of tile px fill span px. */
    public static int tilesToFill(int tile, int span) {
        return (span + tile - 1) / tile;
    }

    public static boolean inRange(int value, int a, int b) {
        return a <= b ? value >= a && value <= b : value >= b && value <= a;
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static int randRange(int a, int b) {
        if (a > b) {
            int t = a;
            a = b;
            b = t;
        }
        return a + (random.nextInt() & 0x7FFFFFFF) % (b - a + 1);
    }

    /** True about one time in odds; always true for odds of 1 or less. */
    public static boolean chance(int odds) {
        return odds <= 1 || (random.nextInt() & 0x7FFFFFFF) % odds == 0;
    }

    /** Steps value by step (down when back is set) and wraps it into [min, max]. */
    public static int cycle(boolean back, int value, int min, int max, int step) {
        value += back ? -step : step;
        if (value > max) {
            return min;
        }
        if (value < min) {
            return back ? max : min;
        }
        return value;
    }

    /** Screen x of the first copy of a strip repeated every period px, moving at 1/divisor. */
    public static int stripOffset(int x, int divisor, int period) {
        return -(x / divisor % period);
    }

    /** As stripOffset, with the strip moving the other way. */
    public static int stripOffsetReverse(int x, int divisor, int period) {
        return x / divisor % period - period;
    }

    public static void setScreenTint(boolean on, int color) {
        GameScene.screenTint = on ? color : 0;
    }

    // ---------- input for this frame ----------

    private static boolean pressed(int keys) {
        return !UiResources.keyBlocked && (UiResources.pressedKeys & keys) != 0;
    }

    public static boolean isHeld() {
        return !UiResources.keyBlocked && (UiResources.heldKeys | UiResources.pressedKeys) != 0;
    }

    public static boolean confirmPressed() {
        return pressed(UiResources.KEY_SOFT_LEFT);
    }

    public static boolean cancelPressed() {
        return pressed(UiResources.KEY_SOFT_RIGHT);
    }

    public static boolean selectPressed() {
        return firePressed();
    }

    public static boolean firePressed() {
        return pressed(UiResources.KEY_FIRE | UiResources.KEY_NUM0 << 5 | UiResources.KEY_SOFT_LEFT);
    }

    public static boolean upPressed() {
        return pressed(UiResources.KEY_UP | UiResources.KEY_NUM0 << 2);
    }

    public static boolean downPressed() {
        return pressed(UiResources.KEY_DOWN | UiResources.KEY_NUM0 << 8);
    }

    public static boolean leftPressed() {
        return pressed(UiResources.KEY_LEFT | UiResources.KEY_NUM0 << 4);
    }

    public static boolean rightPressed() {
        return pressed(UiResources.KEY_RIGHT | UiResources.KEY_NUM0 << 6);
    }

    public static void clearInput() {
        UiResources.pressedKeys = 0;
    }

    // ---------- menus ----------

    /** kind 0 moves with left/right, kind 1 with up/down; wraps lets the cursor go round. */
    public static void initMenu(int count, byte kind, int sel, boolean wraps, int menu) {
        itemCount[menu] = count;
        menuKind[menu] = kind;
        menuWraps[menu] = wraps;
        selection[menu] = sel;
    }

    public static void setCursor(int menu, boolean sound) {
        int step = 0;
        if (menuKind[menu] == 0 ? leftPressed() : upPressed()) {
            step = -1;
        } else if (menuKind[menu] == 0 ? rightPressed() : downPressed()) {
            step = 1;
        }
        if (step == 0 || itemCount[menu] <= 0) {
            return;
        }
        int next = selection[menu] + step;
        if (next < 0) {
            next = menuWraps[menu] ? itemCount[menu] - 1 : 0;
        } else if (next >= itemCount[menu]) {
            next = menuWraps[menu] ? 0 : itemCount[menu] - 1;
        }
        selection[menu] = next;
        if (sound) {
            playSound(3);
        }
    }

    /** Top y of a list of count items of itemH px with gap px between, centred on cy. */
    public static int centerY(int cy, int count, int itemH, int gap) {
        return cy - (count * itemH + (count - 1) * gap) / 2;
    }

    public static void showDialog(int id) {
        Panel.showDialog(id);
    }

    // ---------- drawing on the frame ----------

    public static void fillRect(int x, int y, int w, int h) {
        if (w < 0) {
            x += w;
            w = -w;
        }
        if (h < 0) {
            y += h;
            h = -h;
        }
        UiResources.g.fillRect(x, y, w, h);
    }

    public static void fillRectColor(int color, int x, int y, int w, int h) {
        UiResources.g.setColor(color);
        fillRect(x, y, w, h);
    }

    public static void drawLine(int color, int x1, int y1, int x2, int y2) {
        UiResources.g.setColor(color);
        UiResources.g.drawLine(x1, y1, x2, y2);
    }

    /** Draws chars [start, start + count) of text one by one, 17 + gap px apart. */
    public static void drawTextPart(String text, int gap, int color, int start, int count, int x, int y, int anchor) {
        UiResources.g.setColor(color);
        for (int i = 0; i < count && start + i < text.length(); ++i) {
            if (start + i >= 0) {
                UiResources.g.drawChar(text.charAt(start + i), x + i * (17 + gap), y, anchor);
            }
        }
    }

    /** A soft-key label, left (confirm) or right (cancel), in GameMain's outlined soft-key style. */
    public static void drawButton(boolean left, boolean outlined, String label, int dy, int color, int outlineColor) {
        if (left) {
            GameMain.drawLeftText(label, color, dy);
        } else {
            GameMain.drawRightText(label, color, dy);
        }
    }

    private static void drawRegion(Image img, int x, int y, int w, int h, int transform, int dx, int dy, int anchor) {
        if (img == null || w <= 0 || h <= 0) {
            return;
        }
        if (x < 0 || y < 0 || x + w > img.getWidth() || y + h > img.getHeight()) {
            return;
        }
        UiResources.g.drawRegion(img, x, y, w, h, transform, dx, dy, anchor);
    }

    /** Tiles img count times from (x, y), spacing px apart, along x (dir 0) or y (dir 1). */
    public static void drawFrame(Image img, int count, int x, int y, int spacing, byte dir, int anchor, int transform) {
        if (img == null) {
            return;
        }
        for (int i = 0; i < count; ++i) {
            drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform,
                    x + (dir == 0 ? i * spacing : 0), y + (dir == 1 ? i * spacing : 0), anchor);
        }
    }

    /** Frame number frame of a horizontal strip of frameW x frameH frames. */
    public static void drawFrame(Image img, int frame, int frameW, int frameH, int x, int y, int anchor, int transform) {
        drawRegion(img, frame * frameW, 0, frameW, frameH, transform, x, y, anchor);
    }

    /** The centre piece of a box whose left and top are given, centred on (cx, cy). */
    public static void drawFrame(Image img, int left, int top, int anchor, int cx, int cy) {
        if (img != null) {
            UiResources.g.drawImage(img, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /** The region that region holds (a negative height reaches upward). */
    public static void drawFrame(Image img, ViewBounds region, int x, int y, int anchor, int transform) {
        int top = region.height < 0 ? region.scrollY + region.height : region.scrollY;
        drawRegion(img, region.scrollX, top, region.width, Math.abs(region.height), transform, x, y, anchor);
    }

    public static void drawFrame(Image img, int x, int y, int anchor, int transform) {
        if (img != null) {
            drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
        }
    }

    /** A stage-title icon, drawn whole at (x, y); its layout values are not needed by the one-frame title art. */
    public static void drawFrame(Image img, boolean horizontal, int frameW, int frameH, int a, int b, int c, int d, int e, int x, int y, int anchor) {
        if (img != null) {
            UiResources.g.drawImage(img, x, y, anchor);
        }
    }

    // ---------- resources, modes, save and sound ----------

    /** Loading step 0: the icon pack, the panels' texts and the saved progress. */
    public static void initResources() throws IOException {
        iconRes = new PackedResource("icon", 16, 16);
        iconRes.closeStream();
        loadData();
        PackedResource text = new PackedResource("text", 0, 0);
        Panel.texts = new TextTable(text.openEntry(0));
        text.closeStream();
    }

    public static void setupMode(int mode) {
        dialogState = -1;
        selection[0] = 0;
    }

    public static void prepareLevel(boolean all) {
        GameScene.inLevel = false;
    }

    /**
     * Builds an image from PNG bytes after swapping palette colours: each PLTE colour equal to
     * from[i] becomes to[i].
     */
    public static Image decodeImage(byte[] bytes, int[] from, int[] to) {
        int pos = 8;
        while (pos + 8 <= bytes.length) {
            int len = readInt(bytes, pos);
            if (readInt(bytes, pos + 4) == 0x504C5445) {
                for (int i = pos + 8; i + 2 < pos + 8 + len; i += 3) {
                    int color = (bytes[i] & 0xFF) << 16 | (bytes[i + 1] & 0xFF) << 8 | bytes[i + 2] & 0xFF;
                    for (int k = 0; k < from.length && k < to.length; ++k) {
                        if (from[k] == color) {
                            bytes[i] = (byte) (to[k] >> 16);
                            bytes[i + 1] = (byte) (to[k] >> 8);
                            bytes[i + 2] = (byte) to[k];
                            break;
                        }
                    }
                }
                int crc = crc(bytes, pos + 4, len + 4);
                bytes[pos + 8 + len] = (byte) (crc >> 24);
                bytes[pos + 9 + len] = (byte) (crc >> 16);
                bytes[pos + 10 + len] = (byte) (crc >> 8);
                bytes[pos + 11 + len] = (byte) crc;
                break;
            }
            pos += len + 12;
        }
        return Image.createImage(bytes, 0, bytes.length);
    }

    private static int readInt(byte[] bytes, int pos) {
        return (bytes[pos] & 0xFF) << 24 | (bytes[pos + 1] & 0xFF) << 16 | (bytes[pos + 2] & 0xFF) << 8 | bytes[pos + 3] & 0xFF;
    }

    /** The CRC-32 that closes a PNG chunk. */
    private static int crc(byte[] bytes, int off, int len) {
        int c = 0xFFFFFFFF;
        for (int i = off; i < off + len; ++i) {
            c ^= bytes[i] & 0xFF;
            for (int k = 0; k < 8; ++k) {
                c = (c & 1) != 0 ? 0xEDB88320 ^ c >>> 1 : c >>> 1;
            }
        }
        return ~c;
    }

    /**
     * Plays the placeholder sound /s<id>.wav at UiResources.volume unless sound is off; a failure
     * is only logged.
     */
    public static void playSound(int id) {
        if (!volumeOn) {
            return;
        }
        try {
            javax.microedition.media.Player player = Manager.createPlayer(GameUtil.class.getResourceAsStream("/s" + id + ".wav"), "audio/x-wav");
            player.realize();
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(UiResources.volume);
            }
            player.start();
        } catch (Exception e) {
            Logger.log("sound " + id, e.toString());
        }
    }

    /**
     * Saves the progress that GameMain.saveGameData does not hold: the tutorial flags at 49, the
     * five best scores at 196, bytes 100-108 stage progress, hp, lives, sound and the artifact
     * choice, 109-115 artifactIndex, 116-129 artifactData.
     */
    public static void saveData() {
        UiResources.writeValue(tutorialFlags, 49, 0);
        for (int i = 0; i < 5; ++i) {
            UiResources.writeValue(bestScores[i], 196, i);
        }
        byte[] values = {currentStage, unlockedStage, maxStage, savedHp, (byte) Player.lives, (byte) (volumeOn ? 1 : 0),
                (byte) volumeLevel, (byte) Player.artifactCount, (byte) Player.selectedArtifact};
        for (int i = 0; i < values.length; ++i) {
            UiResources.writeByte(values[i], 100 + i);
        }
        for (int i = 0; i < 7; ++i) {
            UiResources.writeByte(artifactIndex[i], 109 + i);
        }
        for (int i = 0; i < 14; ++i) {
            UiResources.writeByte(artifactData[i], 116 + i);
        }
        UiResources.commitSave();
    }

    /**
     * Reads the tutorial flags, the best scores and saveData's bytes. On a first run (no stage
     * unlocked in the record) the defaults stay and are saved.
     */
    private static void loadData() {
        tutorialFlags = UiResources.readValue(49, 0);
        for (int i = 0; i < 5; ++i) {
            bestScores[i] = UiResources.readValue(196, i);
        }
        if (UiResources.readByte(101) == 0) {
            saveData();
            return;
        }
        currentStage = (byte) UiResources.readByte(100);
        unlockedStage = (byte) UiResources.readByte(101);
        maxStage = (byte) UiResources.readByte(102);
        savedHp = (byte) UiResources.readByte(103);
        Player.lives = UiResources.readByte(104);
        volumeOn = UiResources.readByte(105) > 0;
        volumeLevel = UiResources.readByte(106);
        UiResources.volume = volumeOn ? volumeLevel * 80 / 3 : 0;
        Player.artifactCount = UiResources.readByte(107);
        Player.selectedArtifact = UiResources.readByte(108);
        for (int i = 0; i < 7; ++i) {
            artifactIndex[i] = (byte) UiResources.readByte(109 + i);
        }
        for (int i = 0; i < 14; ++i) {
            artifactData[i] = (byte) UiResources.readByte(116 + i);
        }
    }

    /**
     * After a declined paid revive: unless keep, the artifacts of the run are dropped, here and in
     * the record (bytes 107-129); the rest of the record keeps its last save.
     */
    public static void clearSaveFlag(boolean keep) {
        if (!keep) {
            Player.artifactCount = Player.selectedArtifact = 0;
            for (int i = 0; i < 14; ++i) {
                artifactData[i] = 0;
                artifactIndex[i >> 1] = 0;
            }
            for (int i = 107; i < 130; ++i) {
                UiResources.writeByte((byte) 0, i);
            }
            UiResources.commitSave();
        }
    }
}
