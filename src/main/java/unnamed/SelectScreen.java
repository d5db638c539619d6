package unnamed;

import javax.microedition.lcdui.Graphics;

/** State 12: the first stage (mapblock entries 8 and 9). Mode 0 is left by walking out right at its end. */
public class SelectScreen extends GameScene {
    protected void paintScreen(Graphics g) {
        super.drawScene(g, false, 0, -1, -1, ColorPalette.patchCount90, 90, 1 - GameScene.player.mapRow, true, 1272, 48);
    }

    protected void leaveScreen() {
        super.unloadLevel(GameMain.state == 10);
    }

    protected void updateScreen() {
        super.updateGame(GameUtil.rightPressed() && player.worldX >= 1256, false, 90, false, false, false, false);
    }

    protected void initScreen() {
        boolean firstMode = this.stageMode == 0;
        this.backdropColor = firstMode ? ColorPalette.skyBlue : ColorPalette.darkGreen;
        super.startLevel(false, firstMode ? 8 : 9, firstMode ? 13 : 14, 3, -1, -1, false, "m01", 9, 9, "os", 7, 7);
    }
}
