package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The title (state 1, any key goes on), the sound question (state 2) and the main menu (state
 * 10): start or continue, the stage list, sound on/off, options, more games and exit. The screen
 * follows GameMain.state, so the one built during loading also serves states 2 and 10.
 */
public class MenuScreen extends GameScene {
    /** The state of each stage choice; choice 3 is state 14 in mode 1. */
    private static final int[] stageStates = {12, 13, 14, 14, 15};
    private static final String[] stageNames = {"\u7b2c\u4e00\u5173", "\u7b2c\u4e8c\u5173", "\u7b2c\u4e09\u5173", "\u7b2c\u56db\u5173", "\u7b2c\u4e94\u5173"};
    private static final String[] yesNo = {"\u662f", "\u5426"};
    private final String[] entries = {"", "\u9009\u62e9\u5173\u5361", "", "\u6e38\u620f\u8bbe\u7f6e", "\u66f4\u591a\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"};
    private int shownState;
    /** 0 the menu, 1 the stage list, 2 options, 3 more games. */
    private int page;
    private byte[] promoLines;

    /** title: built during loading for states 1 and 2; the screen follows the state either way. */
    public MenuScreen(boolean title) {
    }

    /** Nothing to set up here: it runs before the constructor body, and each state is set up on entry. */
    protected void initScreen() {
    }

    protected void leaveScreen() {
    }

    private void open(int newPage, int count, int sel) {
        page = newPage;
        GameUtil.initMenu(count, (byte) 1, sel, true, 0);
    }

    private static void setSound(boolean on) {
        GameUtil.volumeOn = on;
        UiResources.volume = on ? GameUtil.volumeLevel * 80 / 3 : 0;
    }

    /**
     * Starts the stage of choice (0-4) through the full-game gate, which opens pay dialog 1 while
     * the game is locked; only the first stage chosen from the list is free.
     */
    private static void startStage(int choice, boolean chosen) {
        if (choice == 0 && chosen || !GameMain.showPayDialog(1)) {
            Panel.panelOpen = chosen;
            GameMain.requestState(stageStates[choice]);
        }
    }

    /** The frame's logic (GameMain.paint calls it before paintScreen). */
    protected void updateScreen() {
        if (shownState != GameMain.state) {
            shownState = GameMain.state;
            Panel.panelOpen = false;
            open(0, shownState == 10 ? entries.length : 2, 0);
        }
        if (GameMain.state == 1) {
            if (UiResources.keyCode != 0) {
                GameMain.requestState(2);
            }
            return;
        }
        if (page < 2) {
            GameUtil.setCursor(0, true);
        }
        boolean select = GameUtil.selectPressed();
        boolean back = GameUtil.cancelPressed();
        int sel = GameUtil.selection[0];
        if (GameMain.state == 2) {
            if (select || back) {
                setSound(!back && (GameUtil.confirmPressed() || sel == 0));
                GameMain.requestState(10);
            }
            return;
        }
        switch (page) {
            case 0:
                if (!select) {
                    break;
                }
                switch (sel) {
                    case 0:
                        startStage(Math.min(GameUtil.currentStage, 4), false);
                        break;
                    case 1:
                        open(1, Math.min(5, Math.max(GameUtil.unlockedStage, GameUtil.maxStage)), 0);
                        break;
                    case 2:
                        setSound(!GameUtil.volumeOn);
                        GameUtil.playSound(3);
                        GameUtil.saveData();
                        break;
                    case 3:
                        page = 2;
                        Panel.openOptions();
                        break;
                    case 4:
                        page = 3;
                        promoLines = TextTable.computeLineWidths(GameMain.promoText, 200, 10);
                        break;
                    default:
                        UiResources.exit();
                        break;
                }
                break;
            case 1:
                if (select) {
                    startStage(sel, true);
                }
                break;
            case 2:
                if (Panel.updateOptions()) {
                    open(0, entries.length, 3);
                }
                return;
            default:
                back |= select;
                break;
        }
        if (back && page != 0) {
            open(0, entries.length, page == 1 ? 1 : 4);
        }
    }

    /** The items centred on the screen in a box, the selected one in yellow. */
    private static void drawItems(Graphics g, String[] items, int count) {
        int y = GameUtil.centerY(Layout.titleY, count, 18, 4);
        Panel.paintPanelBody(g, false, Layout.titleY, count * 22 + 20);
        for (int i = 0; i < count; ++i) {
            g.setColor(GameUtil.selection[0] == i ? ColorPalette.brightYellow : ColorPalette.paleGold);
            g.drawString(items[i], 120, y + i * 22, 17);
        }
    }

    protected void paintScreen(Graphics g) {
        UiResources.fillScreen(ColorPalette.blackBrown);
        g.setColor(ColorPalette.paleGold);
        switch (GameMain.state) {
            case 1:
                Panel.paintPanelBody(g, false, Layout.titleY, 62);
                if (GameMain.frameCount % 10 < 6) {
                    g.setColor(ColorPalette.paleGold);
                    g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, Layout.titleY - 8, 17);
                }
                return;
            case 2:
                g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", 120, Layout.menuY - 20, 17);
                drawItems(g, yesNo, 2);
                GameUtil.drawButton(true, true, yesNo[0], 0, ColorPalette.paleGold, ColorPalette.paleGold);
                GameUtil.drawButton(false, true, yesNo[1], 0, ColorPalette.paleGold, ColorPalette.paleGold);
                return;
            default:
                break;
        }
        switch (page) {
            case 0:
                entries[0] = GameUtil.currentStage == 0 ? "\u5f00\u59cb\u6e38\u620f" : "\u7ee7\u7eed\u6e38\u620f";
                entries[2] = GameUtil.volumeOn ? "\u58f0\u97f3\uff1a\u5f00" : "\u58f0\u97f3\uff1a\u5173";
                drawItems(g, entries, entries.length);
                break;
            case 1:
                g.drawString(entries[1], 120, 50, 17);
                drawItems(g, stageNames, GameUtil.itemCount[0]);
                g.setColor(ColorPalette.paleGold);
                g.drawString("\u6700\u9ad8\u5206\uff1a" + GameUtil.bestScores[GameUtil.selection[0]], 120, 250, 17);
                break;
            case 2:
                Panel.paintOptions(g);
                return;
            default:
                Panel.paintPanelBody(g, false, Layout.titleY, 160);
                g.setColor(ColorPalette.paleGold);
                SmsSendPanel.drawWrappedText(g, GameMain.promoText, 120, Layout.titleY - promoLines[0] * 10, 17, promoLines);
                break;
        }
        GameUtil.drawButton(true, true, "\u786e\u5b9a", 0, ColorPalette.paleGold, ColorPalette.paleGold);
        if (page != 0) {
            GameUtil.drawButton(false, true, "\u8fd4\u56de", 0, ColorPalette.paleGold, ColorPalette.paleGold);
        }
    }
}
