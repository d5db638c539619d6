package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Modal panels, their opening and the options panel. GameUtil.dialogState drives an opening: 0
 * starts one, the count then runs 4, 3, 2 (the frame to set texts), 1, then -1 (open) and -2
 * (settled), where it stays.
 */
public class Panel {
    /** A stage was chosen from the menu's stage list, not continued. */
    public static boolean panelOpen;
    static TextTable texts;
    private static String message = "";
    private static byte[] messageLines;
    private static int timer;

    /** Steps the opening of the panel shown this frame; every caller passes true. */
    public static void stepOpening(boolean b) {
        int state = GameUtil.dialogState;
        GameUtil.dialogState = state == 0 ? 4 : (state > 1 ? state - 1 : (state == 1 ? -1 : -2));
    }

    /** The intro panel's and the pause menu's opening; true on the frame the menu is set up. */
    public static boolean fadePanel(boolean intro) {
        stepOpening(true);
        return GameUtil.dialogState == 2;
    }

    /** The centred panel, 100 px (tall) or 62 px high, with the message of showPanelMessage when withText. */
    public static void paintPanel(boolean grow, boolean tall, boolean withText) {
        paintPanelBody(UiResources.g, grow, Layout.titleY, tall ? 100 : 62);
        if (withText && GameUtil.dialogState < 0) {
            UiResources.g.setColor(ColorPalette.paleGold);
            SmsSendPanel.drawWrappedText(UiResources.g, message, 120, Layout.titleY - messageLines[0] * 10, 17, messageLines);
        }
    }

    /** The last stage's final message. */
    public static void paintPanel(Graphics g, boolean grow) {
        paintPanel(grow, true, true);
    }

    /** A framed box 224 px wide centred on y, h high; when grow, it grows while the panel opens. */
    public static void paintPanelBody(Graphics g, boolean grow, int y, int h) {
        int state = GameUtil.dialogState;
        if (grow && state >= 0) {
            h = state == 0 ? 0 : h * (5 - state) / 5;
        }
        int x = 8;
        int w = 224;
        y -= h >> 1;
        g.setClip(x, y, w, h);
        GameUtil.fillRectColor(ColorPalette.richBrown, x, y, w, h);
        GameUtil.drawFrame(GameUtil.iconRes.getImage(11), ColorPalette.panelTilesAcross, x, y, 18, (byte) 0, 20, 0);
        GameUtil.drawFrame(GameUtil.iconRes.getImage(11), GameUtil.tilesToFill(18, h), x, y, 18, (byte) 1, 20, 6);
        GameUtil.drawFrame(GameUtil.iconRes.getImage(10), ColorPalette.panelTilesAcross, x, y + h, 18, (byte) 0, 36, 0);
        GameUtil.drawFrame(GameUtil.iconRes.getImage(10), GameUtil.tilesToFill(18, h), x + w, y, 18, (byte) 1, 24, 6);
        g.setClip(0, 0, 240, 320);
    }

    /** Called each frame while the final message shows: after 64 frames, or a key after 16, goes to state next. */
    public static void startPanelTimed(int next) {
        if (++timer > 64 || GameUtil.isHeld() && timer > 16) {
            GameMain.requestState(next);
        }
    }

    /** Opens a panel with text line id. */
    public static void showPanelMessage(int id) {
        message = texts.getLine(id);
        messageLines = TextTable.computeLineWidths(message, 200, 10);
        timer = 0;
        GameUtil.dialogState = 0;
    }

    /** The yes/no of dialog id (9, the free revive): two items on selection[0]. */
    public static void showDialog(int id) {
        GameUtil.initMenu(2, (byte) 1, 0, true, 0);
    }

    /** Opens the options panel: the volume level 1-3. */
    public static void openOptions() {
        GameUtil.dialogState = 0;
    }

    /** Left/right change the volume level; select or cancel closes it (true), and the setting is saved. */
    public static boolean updateOptions() {
        stepOpening(true);
        if (GameUtil.dialogState >= 0) {
            return false;
        }
        if (GameUtil.selectPressed() || GameUtil.cancelPressed()) {
            GameUtil.clearInput();
            GameUtil.saveData();
            return true;
        }
        int level = GameUtil.clamp(GameUtil.volumeLevel + (GameUtil.rightPressed() ? 1 : 0) - (GameUtil.leftPressed() ? 1 : 0), 1, 3);
        if (level != GameUtil.volumeLevel) {
            GameUtil.volumeLevel = level;
            UiResources.volume = level * 80 / 3;
            GameUtil.playSound(3);
        }
        return false;
    }

    public static void paintOptions(Graphics g) {
        paintPanelBody(g, true, Layout.titleY, 62);
        if (GameUtil.dialogState < 0) {
            g.setColor(ColorPalette.paleGold);
            g.drawString("\u97f3\u91cf", 60, Layout.titleY - 8, 20);
            for (int i = 0; i < 3; ++i) {
                g.setColor(i < GameUtil.volumeLevel ? ColorPalette.brightYellow : ColorPalette.gray);
                g.fillRect(110 + i * 22, Layout.titleY + 6 - i * 6, 16, 6 + i * 6);
            }
            GameUtil.drawButton(true, true, "\u786e\u5b9a", 0, ColorPalette.paleGold, ColorPalette.paleGold);
        }
    }
}
