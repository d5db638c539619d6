package unnamed;

import javax.microedition.lcdui.Graphics;

/** State 13: the second stage. */
public class GameState extends GameScene {
    protected void paintScreen(Graphics g) {
        super.drawScene(g, this.stageMode == 0, 0, -1, -1, ColorPalette.paletteW, 90, 1 - GameScene.player.gridPosition, true, 2800, 48);
    }

    protected void updateFrame() {
        super.unloadLevel(GameMain.state == 10);
    }

    protected void releaseResources() {
        super.updateGame(GameUtil.rightPressed(), false, 90, GameUtil.upPressed(), GameUtil.leftPressed(), GameUtil.rightPressed(), GameUtil.downPressed());
    }

    protected void initScreen() {
        boolean firstMode = this.stageMode == 0;
        this.frameCounter = firstMode ? ColorPalette.darkGreen : ColorPalette.darkRed;
        super.startLevel(false, firstMode ? 10 : 11, firstMode ? 13 : 14, 3, -1, -1, false, "m03", 9, 9, "ot", 7, 7);
    }
}
