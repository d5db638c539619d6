package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class StagesTest {
    private static int held;
    private static int stuck;

    /** Starts state (behind the gate) in mode, 1 through the saved stage 3 as GameScene picks it. */
    private static void enter(int state, int mode) throws Exception {
        Harness.loaded();
        Panel.panelOpen = false;
        GameUtil.tutorialFlags = 0x3F;
        GameUtil.jarsUnlocked = true;
        GameUtil.currentStage = (byte) (mode == 1 ? 3 : 0);
        GameMain.requestState(10);
        Harness.frames(2);
        GameMain.requestState(state);
        Harness.frames(1);
        GameUtil.currentStage = 0;
        assertEquals(state, GameMain.state);
        assertEquals(mode, GameScene.stageMode);
    }

    @After
    public void leave() {
        hold(0);
        GameUtil.currentStage = 0;
        GameMain.requestState(10);
        Harness.frames(2);
    }

    private static void hold(int key) {
        if (held != key) {
            if (held != 0) {
                Harness.canvas.keyReleased(held);
            }
            if (key != 0) {
                Harness.canvas.keyPressed(key);
            }
            held = key;
        }
    }

    /**
     * One frame as a player (kept at full hp): strikes a foe in reach or turns to it, else walks
     * right, a row down or up when blocked, and presses right at the end of a cleared mode 0. A
     * side area it stepped into is left at once from where it arrives.
     */
    private static void play() {
        final Player p = GameScene.player;
        p.hp = 100;
        if (!GameScene.inLevel) {
            hold(0);
            Harness.press(p.worldX == 3176 ? -2 : -3);
            return;
        }
        int key = -4;
        for (int i = 0; i < GameScene.actors.length; ++i) {
            final Actor a = GameScene.actors[i];
            final int dx = a.worldX - p.worldX;
            if (a.active && !a.dead && Math.abs(a.mapRow - p.mapRow) <= 1 && Math.abs(dx) <= 44
                    && GameUtil.inRange(a.worldX, Camera.leftX, Camera.rightX)) {
                key = GameUtil.inRange(p.facingRight ? dx : -dx, 0, 44) ? -5 : ((Math.abs(dx) < 12 ? p.facingRight : dx > 0) ? -4 : -3);
                break;
            }
        }
        if (key != -4 || GameScene.stageCleared && p.worldX >= Camera.rightX - 24) {
            hold(0);
            if ((GameMain.frameCount & 1) == 0) {
                hold(key);
            }
        }
        else {
            final int x = p.worldX;
            hold(stuck > 3 ? (GameMain.frameCount & 16) == 0 ? -2 : -1 : -4);
            Harness.frames(1);
            stuck = p.worldX == x && !GameScene.skipUpdate ? stuck + 1 : 0;
            stuck = stuck > 5 ? 0 : stuck;
            return;
        }
        Harness.frames(1);
    }

    /** Waits out the 5 seconds after a clear sound until the result box is open. */
    private static void resultBox() throws InterruptedException {
        hold(0);
        Harness.frames(1);
        Thread.sleep(5100);
        Harness.frames(8);
    }

    @Test
    public void stageTwoScrollsInFightsToModeOneAndRunsItsBossScript() throws Exception {
        enter(13, 0);
        for (int i = 0; i < 6000 && GameScene.stageMode == 0; ++i) {
            play();
        }
        assertEquals(1, GameScene.stageMode);
        assertEquals(400, GameScene.mapCols);
        final Actor boss = GameScene.actors[7];
        assertEquals(11, boss.kind);
        boolean ran = false;
        boolean flames = false;
        for (int i = 0; i < 8000 && Camera.leftX != 2240; ++i) {
            play();
            ran |= boss.subState == 16 && GameScene.bossPhase == 2;
            flames |= GameScene.flames[0].active || GameScene.flames[1].active;
        }
        // the boss group: the boss has run off past 1600 (what group 4 waits for) and waits on screen
        assertEquals(2240, Camera.leftX);
        assertTrue(ran && flames);
        assertTrue(boss.active && boss.worldX > 1600);
    }

    @Test
    public void stageThreeClearsIntoStageFour() throws Exception {
        enter(14, 0);
        for (int i = 0; i < 12000 && !GameScene.stageCleared; ++i) {
            play();
        }
        assertTrue(GameScene.stageCleared);
        resultBox();
        Harness.press(-6);
        Harness.frames(1);
        assertEquals(14, GameMain.state);
        assertEquals(1, GameScene.stageMode);
        assertEquals(3, GameUtil.currentStage);
        assertEquals(12, GameScene.actors[7].kind);
    }

    @Test
    public void lastStageWalksOutIntoItsBossStage() throws Exception {
        enter(15, 0);
        for (int i = 0; i < 6000 && GameScene.stageMode == 0; ++i) {
            play();
        }
        assertEquals(1, GameScene.stageMode);
        assertEquals(13, GameScene.actors[7].kind);
    }

    @Test
    public void sideAreasAreEnteredAndLeftAtTheirSpots() throws Exception {
        // state, mode, door x and y (where the player comes back), enter key, arrival x and y, leave key
        final int[][] doors = {{13, 1, 240, 60, -1, 2728, 212, -3}, {13, 1, 816, 60, -4, 3176, 124, -2},
            {14, 0, 2312, 84, -1, 3224, 148, -3}, {14, 1, 2136, 60, -1, 2584, 156, -3}, {15, 1, 480, 60, -1, 1304, 156, -3}};
        for (int[] d : doors) {
            enter(d[0], d[1]);
            for (int i = 0; i < 300 && GameScene.skipUpdate; ++i) {
                Harness.frames(1);
            }
            final Player p = GameScene.player;
            p.worldX = (short) d[2];
            p.worldY = (short) d[3];
            p.resetPosition();
            Harness.frames(1);
            final int leftX = Camera.leftX;
            Harness.press(d[4]);
            assertFalse(GameScene.inLevel);
            assertEquals(d[5], p.worldX);
            assertEquals(d[6], p.worldY);
            assertTrue(GameUtil.inRange(p.worldX, Camera.leftX, Camera.rightX));
            assertTrue(GameScene.actors[8].active);
            Harness.frames(10);
            Harness.press(d[7]);
            assertTrue(GameScene.inLevel);
            assertEquals(d[2], p.worldX);
            assertEquals(d[3], p.worldY);
            assertEquals(leftX, Camera.leftX);
        }
    }

    @Test
    public void aBossDefeatClearsModeOneAndTheClearLeadsOn() throws Exception {
        for (int state = 14; state <= 15; ++state) {
            enter(state, 1);
            // the boss group at once, the boss on the player's row
            GameScene.waveScript = new byte[] {1, 6};
            for (int i = 0; i < 300 && GameScene.skipUpdate; ++i) {
                Harness.frames(1);
            }
            final Actor boss = GameScene.actors[7];
            boss.moveTo(false, 200, GameScene.player.worldY, 7);
            // it is drawn from its 64 px wide frame: 28 px left of its middle is covered
            final Image shot = Image.createImage(240, 320);
            final Graphics screen = UiResources.g;
            UiResources.g = shot.getGraphics();
            boss.paint(UiResources.g);
            UiResources.g = screen;
            final int[] pixel = new int[1];
            shot.getRGB(pixel, 0, 1, 200 - 28 - GameUtil.viewport.getX(), boss.worldY - 40 - GameUtil.viewport.getY() + 41, 1, 1);
            assertTrue((pixel[0] & 0xFFFFFF) != 0xFFFFFF);
            for (int i = 0; i < 3000 && !GameScene.stageCleared; ++i) {
                play();
            }
            assertTrue(GameScene.stageCleared);
            assertFalse(boss.active);
            resultBox();
            if (state == 14) {
                // cancel leaves for the menu
                Harness.press(-7);
                Harness.frames(1);
                assertEquals(10, GameMain.state);
            }
            else {
                // the last stage's confirm shows the final message, then the menu follows
                Harness.press(-6);
                assertTrue(GameScene.confirmPending);
                assertEquals(5, GameUtil.maxStage);
                Harness.frames(20);
                assertEquals(15, GameMain.state);
                assertTrue(Harness.runUntilState(10, 60));
            }
        }
    }
}
