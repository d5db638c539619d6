package unnamed;

import javax.microedition.lcdui.Graphics;

public class ConfirmScreen extends GameScene {

    protected void paintScreen(Graphics g) {
        // stageMode 0 selects the first set of values throughout this class, and any other mode
        // the second.
        boolean installReplacementExit = stageMode == 0;
        // 1 - mapRow swaps map rows 0 and 1.
        super.drawScene(g, stageMode == 0, 0, -1, -1, ColorPalette.paletteX, installReplacementExit ? 480 : 484, 1 - GameScene.player.mapRow, true, 1272, 24);
    }

    protected void updateFrame() {
        super.unloadLevel(GameMain.state == 10);
    }

    protected void releaseResources() {
        boolean installReplacementExit = stageMode == 0;
        // In mode 0 the ternaries pass false and never call initGame or resetState. prepareFight
        // is always evaluated.
        super.updateGame(prepareFight(), installReplacementExit, 480, installReplacementExit ? false : initGame(), installReplacementExit ? false : resetState(), false, false);
    }

    private boolean initGame() {
        return GameUtil.upPressed() && GameUtil.inRange(player.worldX, 456, 480) && player.mapRow == 1;
    }

    private boolean resetState() {
        return GameUtil.leftPressed() && player.worldX == 1304;
    }

    private boolean prepareFight() {
        return GameUtil.rightPressed() && player.worldX >= 1256;
    }

    protected void initScreen() {
        boolean installReplacementExit = false;
        backdropColor = 0;
        installReplacementExit = stageMode == 0;
        backdropColor = installReplacementExit ? ColorPalette.brightRed : ColorPalette.brown;
        super.startLevel(false, installReplacementExit ? 14 : 15, installReplacementExit ? 15 : 18, 3, installReplacementExit ? 10 : -1, installReplacementExit ? 11 : -1, false, installReplacementExit ? "m07" : "m08", installReplacementExit ? 9 : 26, installReplacementExit ? 9 : 26, "ov", 33, 33);
    }
}
