package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The layout depends on stageMode: mode 0 uses the first set of resource ids and preloads pools 12
 * and 13. The other modes use the second set.
 */
public class ShopPanel extends GameScene {
    protected void paintScreen(Graphics graphics) {
        boolean firstMode = this.stageMode == 0;
        super.drawScene(graphics, false, 11, firstMode ? 12 : -1, firstMode ? 13 : -1, ColorPalette.patchCount90, 90, 1 - GameScene.player.mapRow, true, 3192, 48);
    }

    protected void leaveScreen() {
        super.unloadLevel(GameMain.state == 10);
    }

    /**
     * Called each frame from GameMain.paint. The side-area doorways are checked here on every
     * frame.
     */
    protected void updateScreen() {
        super.updateGame(false, false, 90, this.enterUp(), this.leaveLeft(), false, false);
    }

    private boolean enterUp() {
        // Needs the primary trigger plus a position. In mode 0 that is exactly x 2312 at row
        // 3, and in other modes x 2128–2136 at row 1.
        return GameUtil.upPressed() && (this.stageMode == 0 ? player.worldX == 2312 && player.mapRow == 3 : GameUtil.inRange(player.worldX, 2128, 2136) && player.mapRow == 1);
    }

    private boolean leaveLeft() {
        return GameUtil.leftPressed() && player.worldX == (this.stageMode == 0 ? 3224 : 2584);
    }

    protected void initScreen() {
        boolean firstMode = this.stageMode == 0;
        this.backdropColor = firstMode ? ColorPalette.tealBlue : ColorPalette.deepBlue;
        super.startLevel(firstMode, firstMode ? 12 : 13, firstMode ? 13 : 14, 3, firstMode ? 6 : 8, firstMode ? 7 : 9, false, "m05", 29, 29, "ou", 7, 7);
        if (firstMode) {
            ResourcePool.preload(12);
            ResourcePool.preload(13);
        }

    }
}
