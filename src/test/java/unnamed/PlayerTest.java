/*
 * Plays stages through Harness to check walking, dashing, attacks, damage, death, map cells, jars,
 * artifacts and the special. Each case is set up by writing GameScene and Player statics directly.
 * stage() enters a stage and keeps its player in p. hold() sets UiResources.heldKeys for a number
 * of frames, while Harness.press sends one key for one frame. actorAt() places an actor in the
 * player's row. leave() returns to the menu after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class PlayerTest {
    private static Player p;

    private static void stage(int state) throws Exception {
        Harness.stage(state);
        p = GameScene.player;
    }

    /** Back to the menu: the stage's statics stay out of other tests' frames. */
    @After
    public void leave() {
        GameMain.requestState(10);
        Harness.frames(2);
    }

    private static void hold(int key, int frames) {
        // Held keys are read on every frame, so the key acts for exactly these frames and is then
        // cleared.
        UiResources.heldKeys = key;
        Harness.frames(frames);
        UiResources.heldKeys = 0;
    }

    /** An actor standing dx px from the player in the player's row. */
    private static Actor actorAt(int slot, int dx, int hp) {
        final Actor a = GameScene.actors[slot];
        // The slot is chosen by the caller; after activate, hp and position are set over whatever
        // the actor had.
        a.activate((byte) 1, false);
        a.hp = hp;
        a.worldX = (short) (p.worldX + dx);
        a.worldY = p.worldY;
        a.mapRow = p.mapRow;
        return a;
    }

    @Test
    public void walksDashesAttacksTakesDamageAndDiesIntoTheRevivePrompt() throws Exception {
        stage(12);
        final int x = p.worldX;
        final int row = p.mapRow;
        // Four frames held right move 32 px, 8 px a frame.
        hold(UiResources.KEY_RIGHT, 4);
        assertEquals(x + 32, p.worldX);
        assertTrue(p.facingRight);
        // 56 moves the player one map row down.
        Harness.press(56);
        assertEquals(row + 1, p.mapRow);
        final int walked = p.worldX;
        // Two presses of -4 dash: the asserted distance is one 8 px step plus 64.
        Harness.press(-4);
        Harness.press(-4);
        Harness.frames(3);
        assertEquals(walked + 8 + 64, p.worldX);

        // An actor with 10 hp, 24 px ahead, falls to one attack, which also scores and fills the
        // special gauge.
        final Actor a = actorAt(12, 24, 10);
        Harness.press(-5);
        assertTrue(a.hp <= 0 || !a.active);
        assertTrue(p.score > 0 && Player.specialGauge > 0);

        // Two hits of 30 leave 70, not 40: the second hit, right after the first, costs nothing.
        p.hurt(30);
        p.hurt(30);
        assertEquals(70, p.hp);

        Player.lives = 1;
        // Twenty frames pass before the fatal hit, so it counts where the second hit above did
        // not.
        Harness.frames(20);
        p.hurt(100);
        boolean flashed = false;
        for (int i = 0; i < 60 && !GameScene.revivePrompt; ++i) {
            Harness.frames(1);
            // The red tint 0xFF0000 must show on at least one frame before the prompt.
            flashed |= GameScene.screenTint == 0xFF0000;
        }
        assertTrue(flashed);
        assertTrue(GameScene.revivePrompt);
        Harness.frames(10);
        // Entry 0 of the prompt revives at full hp.
        GameUtil.selection[0] = 0;
        Harness.press(-5);
        assertFalse(GameScene.revivePrompt);
        assertEquals(100, p.hp);
    }

    @Test
    public void mapCellsWindowAndHazardsStopOrHurtThePlayer() throws Exception {
        stage(12);
        final int cols = GameScene.mapCols;
        final int row = p.mapRow;
        // Cells are 8 px, so worldX >> 3 is the player's column; this is two cells ahead.
        final int col = (p.worldX >> 3) + 2;
        // Value 5 blocks: walking right stops one cell short, at col * 8 − 8.
        GameScene.mapData[row * cols + col] = 5;
        hold(UiResources.KEY_RIGHT, 5);
        assertEquals((col << 3) - 8, p.worldX);
        GameScene.mapData[row * cols + col] = 0;

        // Forty frames left reach the camera's bound: the player stops 16 px inside Camera.leftX
        // and the viewport sits on it.
        hold(UiResources.KEY_LEFT, 40);
        assertEquals(Camera.leftX + 16, p.worldX);
        assertEquals(Camera.leftX, GameUtil.viewport.getX());

        // Value 3 in the row above the player hurts within one frame.
        GameScene.mapData[(row - 1) * cols + (p.worldX >> 3)] = 3;
        Harness.frames(1);
        assertTrue(p.hp < 100);
        GameScene.mapData[(row - 1) * cols + (p.worldX >> 3)] = 0;
    }

    @Test
    public void jarsAreFreeInStageOneAndBehindPayDialogTwoElsewhere() throws Exception {
        GameUtil.jarsUnlocked = false;
        for (int state = 12; state <= 13; ++state) {
            stage(state);
            final Bullet jar = GameScene.jars[0];
            p.worldX = jar.worldX;
            p.worldY = jar.worldY;
            p.resetPosition();
            p.facingRight = true;
            // The view is scrolled so the jar is on screen, 100 px from its left edge.
            GameUtil.viewport.scrollX = jar.worldX - 100;
            Harness.press(-5);
            // Locked jars break in state 12, but in state 13 the attack opens pay dialog 2, which
            // blocks keys; both flags are set back for the next stage.
            assertEquals(state == 13, UiResources.keyBlocked);
            assertEquals(state == 12, jar.hit);
            UiResources.keyBlocked = false;
            UiResources.inputActive = true;
        }
    }

    @Test
    public void artifactKeysChooseUseAndUseUpTheArtifacts() throws Exception {
        stage(12);
        final Actor a = actorAt(13, 100, 50);
        // two artifacts: one striker (type 0) with 1 left, one healer (type 4) with 2
        GameUtil.artifactData[0] = 0;
        GameUtil.artifactData[1] = 1;
        GameUtil.artifactData[2] = 4;
        GameUtil.artifactData[3] = 2;
        // Each artifact takes two bytes of artifactData, type then uses left, and artifactIndex
        // holds its offset: 0 and 2.
        GameUtil.artifactIndex[0] = 0;
        GameUtil.artifactIndex[1] = 2;
        Player.artifactCount = 2;
        Player.selectedArtifact = 0;
        // The first press of 51 leaves the selection at 0, and the second moves it to 1.
        Harness.press(51);
        assertEquals(0, Player.selectedArtifact);
        Harness.press(51);
        assertEquals(1, Player.selectedArtifact);
        p.hp = 40;
        // 48 uses the healer: hp 40 goes to 100, and its uses drop from 2 to 1.
        Harness.press(48);
        assertEquals(100, p.hp);
        assertEquals(1, GameUtil.artifactData[3]);
        // a use closes the panel: 1 opens it again, then moves back to the striker
        Harness.press(49);
        Harness.press(49);
        assertEquals(0, Player.selectedArtifact);
        // The striker takes 30 of the actor's 50 hp and, with its last use gone, is removed; the
        // healer's offset 2 moves into slot 0.
        Harness.press(48);
        assertEquals(20, a.hp);
        assertEquals(1, Player.artifactCount);
        assertEquals(2, GameUtil.artifactIndex[0]);
    }

    @Test
    public void theSpecialNeedsAFullGaugeAndStrikesTheWholeScreen() throws Exception {
        stage(12);
        final Actor a = actorAt(13, 100, 50);
        // 199 is one short of 200, so key 55 starts nothing; at 200, key 57 starts the special and
        // empties the gauge.
        Player.specialGauge = 199;
        Harness.press(55);
        assertFalse(p.specialActive);
        Player.specialGauge = 200;
        Harness.press(57);
        assertTrue(p.specialActive);
        assertEquals(0, Player.specialGauge);
        // The strike lands within ten frames on an actor 100 px away, and the special is over
        // twenty frames later.
        Harness.frames(10);
        assertTrue(p.specialHit);
        assertTrue(a.hp <= 0 || !a.active);
        Harness.frames(20);
        assertFalse(p.specialActive);
    }
}
