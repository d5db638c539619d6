/*
 * Drives the first stage frame by frame through Harness to check foe waves, the boss clear, guard
 * strikes, drop rates and coin pickup. The stage helper passes through state 10 into state 12 and
 * can swap in a wave script. It waits out the scripted start while skipUpdate is set, then places
 * the player at x 160 with full hp and 3 lives. Each test either runs frames until a condition
 * holds or calls Actor methods directly, reading the shared static scene state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FoesTest {
    /** Stage 1 in mode (1 through the saved stage 3), tutorial done, once the scripted start is over. */
    private static void stage(int mode, byte[] script) throws Exception {
        Harness.loaded();
        Panel.panelOpen = false;
        GameUtil.tutorialFlags = 0x3F;
        // A saved stage of 3 is what selects mode 1; the value is put back to 0 once state 12 has
        // started.
        GameUtil.currentStage = (byte) (mode == 1 ? 3 : 0);
        GameMain.requestState(10);
        Harness.frames(2);
        GameMain.requestState(12);
        Harness.frames(1);
        GameUtil.currentStage = 0;
        // The script is swapped in after the stage has loaded its own, replacing it for the waves
        // that follow.
        if (script != null) {
            GameScene.waveScript = script;
        }
        // Bounded at 300 frames, so a start that never ends fails the later assertions instead of
        // hanging the test.
        for (int i = 0; i < 300 && GameScene.skipUpdate; ++i) {
            Harness.frames(1);
        }
        // past x 120, where the first group's panning ends
        GameScene.player.worldX = 160;
        GameScene.player.hp = 100;
        Player.lives = 3;
    }

    /**
     * Counts the coin slots now in play, so a kill can be checked for dropping coins.
     */
    private static int activeCoins() {
        int n = 0;
        for (int i = 0; i < GameScene.coins.length; ++i) {
            n += GameScene.coins[i].active ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aWaveComesFightsDiesAndItsCoinsAreCollected() throws Exception {
        stage(0, null);
        final Player p = GameScene.player;
        final byte[] script = GameScene.waveScript;
        // Waits up to 300 frames for the first wave actor to appear in slot 0.
        for (int i = 0; i < 300 && !GameScene.actors[0].active; ++i) {
            Harness.frames(1);
        }
        // the tutorial's batches are skipped: the forced batch holds two entries at offset 11
        final Actor a = GameScene.actors[0];
        assertTrue(a.active);
        assertTrue(a.kind == script[12] || a.kind == script[15]);
        for (int i = 0; i < 400 && p.hp == 100; ++i) {
            Harness.frames(1);
        }
        assertTrue("an actor walked up and struck", p.hp < 100);

        Actor victim = null;
        // Each round takes the first live actor on the player's row within 40 px. It turns the
        // player toward that actor with right (-4) or left (-3), then strikes with fire (-5). hp
        // is reset to 100 after every 5 frames so the player outlasts the loop.
        for (int i = 0; i < 300 && victim == null; ++i) {
            for (int j = 0; j < 7; ++j) {
                final Actor b = GameScene.actors[j];
                if (b.active && !b.dead && b.mapRow == p.mapRow && Math.abs(b.worldX - p.worldX) <= 40) {
                    if (p.facingRight != b.worldX > p.worldX) {
                        Harness.press(b.worldX > p.worldX ? -4 : -3);
                    }
                    final int coins = activeCoins();
                    Harness.press(-5);
                    // A kill counts only when this one strike finished the actor, and its coins
                    // must already be active after that press.
                    if (b.dead) {
                        victim = b;
                        assertTrue(activeCoins() > coins);
                    }
                    break;
                }
            }
            Harness.frames(5);
            p.hp = 100;
        }
        assertTrue(victim != null);
        // A dead actor stays active for a while; the wait is bounded at 20 frames.
        for (int i = 0; i < 20 && victim.active; ++i) {
            Harness.frames(1);
        }
        assertFalse(victim.active);

        // Clearing slots 0-6 keeps foes from interfering while the coins are collected.
        for (int i = 0; i < 7; ++i) {
            GameScene.actors[i].active = false;
        }
        final int score = p.score;
        final int ingots = GameUtil.ingots;
        // Two coins, kinds 0 and 2, land 8 px either side of the player; within 8 frames both are
        // collected, together adding 100 score and 10 ingots.
        GameScene.coins[Pickup.coinSlot].spawn((byte) 0, p.worldX + 8, p.worldY, false);
        GameScene.coins[Pickup.coinSlot].spawn((byte) 2, p.worldX - 8, p.worldY, true);
        Harness.frames(8);
        assertEquals(score + 100, p.score);
        assertEquals(ingots + 10, GameUtil.ingots);
    }

    @Test
    public void waveSlotsGoToTheNextFreeOneAndComeBackWhenAllWereBusy() throws Exception {
        stage(0, new byte[] {1, 0, 0});
        final Actor[] actors = GameScene.actors;
        for (int i = 0; i < 7; ++i) {
            actors[i].active = false;
        }
        // Slot 2 is busy, so the pointer skips it: 1 after slot 0, then 3 after slot 1, and 6
        // after slots 3-6 fill.
        Actor.nextWaveSlot = 0;
        actors[2].active = true;
        actors[0].activate((byte) 1, true);
        actors[0].moveTo(true, 100, 160, -1);
        assertEquals(1, Actor.nextWaveSlot);
        actors[1].activate((byte) 1, true);
        actors[1].moveTo(true, 100, 160, -1);
        assertEquals(3, Actor.nextWaveSlot);
        for (int i = 3; i < 7; ++i) {
            actors[i].activate((byte) 1, true);
            actors[i].moveTo(true, 100, 160, -1);
        }
        assertEquals(6, Actor.nextWaveSlot);
        // 999 damage kills slot 4, and 16 updates let it finish dying; freeing it brings the
        // pointer back to 4.
        actors[4].hurt(999, false);
        for (int i = 0; i < 16; ++i) {
            actors[4].update();
        }
        assertFalse(actors[4].active);
        assertEquals(4, Actor.nextWaveSlot);
    }

    @Test
    public void theBossKillClearsAModeOneStageAfterTheFlashAndTheGuardsHurtNoMore() throws Exception {
        // a script of one group, the boss group
        stage(1, new byte[] {1, 6});
        final Actor boss = GameScene.actors[7];
        assertEquals(10, boss.kind);
        Harness.frames(2);
        assertFalse(GameScene.stageCleared);
        // Damage equal to its hp kills the boss, and the stage must not clear until a frame with
        // screenTint 0xFF0000 has passed.
        boss.hurt(boss.hp, true);
        boolean flashed = false;
        for (int i = 0; i < 60 && !GameScene.stageCleared; ++i) {
            Harness.frames(1);
            flashed |= GameScene.screenTint == 0xFF0000;
        }
        assertTrue(flashed);
        assertFalse(boss.active);
        assertTrue(GameScene.stageCleared);
        // a guard left beside the player strikes through the pause without taking hp
        final Player p = GameScene.player;
        // Slot 8 gets a guard spawned 24 px left of the player. A strike counts when its subState
        // is 2 at timer 6, and neither hp nor lives may fall while the stage stands cleared.
        final Actor guard = GameScene.actors[8];
        guard.spawn((byte) 1, true, p.worldX - 24, p.worldY, (byte) 5, 10, 8);
        final int hp = p.hp;
        int strikes = 0;
        for (int i = 0; i < 200; ++i) {
            Harness.frames(1);
            strikes += guard.subState == 2 && guard.timer == 6 ? 1 : 0;
        }
        assertTrue(strikes > 0);
        assertEquals(hp, p.hp);
        assertEquals(3, Player.lives);
    }

    @Test
    public void unlockedCMakesPickupsDropTenTimesAsOften() throws Exception {
        stage(0, new byte[] {1, 0, 0});
        final boolean had = GameUtil.unlockedC;
        final int[] drops = new int[2];
        // Pass 0 runs without unlockedC and pass 1 with it. pickupCount is zeroed before each of
        // the 300 kills, so drops[c] sums the drops of every kill.
        for (int c = 0; c < 2; ++c) {
            GameUtil.unlockedC = c == 1;
            for (int i = 0; i < 300; ++i) {
                final Actor a = GameScene.actors[0];
                a.activate((byte) 1, true);
                a.moveTo(false, 100, 160, 0);
                Pickup.pickupCount = 0;
                a.hurt(999, false);
                drops[c] += Pickup.pickupCount;
                // This is the slot just behind pickupSlot, counting modulo 25, so the pickup a
                // kill dropped is cleared before the next kill.
                GameScene.pickups[(Pickup.pickupSlot + 24) % 25].active = false;
            }
        }
        GameUtil.unlockedC = had;
        // one in 30 kills, or one in 3
        assertTrue(drops[0] < 30);
        assertTrue(drops[1] > 60);
    }
}
