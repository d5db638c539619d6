/*
 * A GameScene level whose setup, drawing, update and unload all go through the superclass, with
 * each argument picked by whether stageMode is 0. The player's x position and map row decide the
 * exit triggers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ConfirmScreen extends GameScene {

    protected void paintScreen(Graphics g) {
        boolean firstMode = stageMode == 0;
        // 1 - mapRow swaps map rows 0 and 1.
        super.drawScene(g, stageMode == 0, 0, -1, -1, ColorPalette.patchCount480, firstMode ? 480 : 484, 1 - GameScene.player.mapRow, true, 1272, 24);
    }

    protected void leaveScreen() {
        super.unloadLevel(GameMain.state == 10);
    }

    protected void updateScreen() {
        boolean firstMode = stageMode == 0;
        // In mode 0 the ternaries pass false and never call enterUp or leaveLeft. exitRight
        // is always evaluated.
        super.updateGame(exitRight(), firstMode, 480, firstMode ? false : enterUp(), firstMode ? false : leaveLeft(), false, false);
    }

    private boolean enterUp() {
        return GameUtil.upPressed() && GameUtil.inRange(player.worldX, 456, 480) && player.mapRow == 1;
    }

    private boolean leaveLeft() {
        // Only the exact x 1304 counts, so a player one pixel off cannot leave this way.
        return GameUtil.leftPressed() && player.worldX == 1304;
    }

    private boolean exitRight() {
        return GameUtil.rightPressed() && player.worldX >= 1256;
    }

    protected void initScreen() {
        boolean firstMode = stageMode == 0;
        backdropColor = firstMode ? ColorPalette.brightRed : ColorPalette.brown;
        // Only mode 0 passes 10 and 11 in the fifth and sixth slots; other modes pass -1 there.
        super.startLevel(false, firstMode ? 14 : 15, firstMode ? 15 : 18, 3, firstMode ? 10 : -1, firstMode ? 11 : -1, false, firstMode ? "m07" : "m08", firstMode ? 9 : 26, firstMode ? 9 : 26, "ov", 33, 33);
    }
}
