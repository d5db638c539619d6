package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * State 13: the second stage (mapblock entries 10 and 11). Mode 0 is left by walking out right at
 * its end. In mode 1 two doorways in the top wall lead to the side areas: up at x 240 and right at
 * x 816 (both at grid 1); left at 2728 and down at 3176, where the player arrives, lead back.
 */
public class GameState extends GameScene {
    protected void paintScreen(Graphics g) {
        super.drawScene(g, this.stageMode == 0, 0, -1, -1, ColorPalette.patchCount90, 90, 1 - GameScene.player.mapRow, true, 1912, 48);
    }

    protected void leaveScreen() {
        super.unloadLevel(GameMain.state == 10);
    }

    protected void updateScreen() {
        boolean rooms = this.stageMode == 1;
        boolean door = rooms && player.mapRow == 1;
        super.updateGame(GameUtil.rightPressed() && player.worldX >= 1896, false, 90, door && GameUtil.upPressed() && GameUtil.inRange(player.worldX, 232, 248),
                rooms && GameUtil.leftPressed() && player.worldX == 2728, door && GameUtil.rightPressed() && GameUtil.inRange(player.worldX, 808, 824),
                rooms && GameUtil.downPressed() && player.worldX == 3176);
    }

    protected void initScreen() {
        boolean firstMode = this.stageMode == 0;
        this.backdropColor = firstMode ? ColorPalette.sandTan : ColorPalette.darkRed;
        super.startLevel(false, firstMode ? 10 : 11, firstMode ? 13 : 14, 3, -1, -1, false, "m03", 9, 9, "ot", 7, 7);
    }
}
