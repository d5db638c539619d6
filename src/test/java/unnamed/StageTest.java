/*
 * Checks stage loading and play: stage 1 run to its clear, the mapblock pack against what each
 * stage reads, GameUtil's small arithmetic helpers, and the recolouring of a stage-3 image.
 * enter() puts the game in a stage state and mode through the menu, with the tutorial flags done.
 * For mode 1 it uses a saved currentStage of 3, then clears it again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StageTest {
    /**
     * Enters state (mode 1 through the saved stage 3, as GameScene picks it) from the menu, with the
     * tutorial done as stage 1 leaves it; state 10 goes back to the menu.
     */
    private static void enter(int state, int mode) {
        Panel.panelOpen = false;
        GameUtil.tutorialFlags = 0x3F;
        // Only read while the stage is entered, so it is set back to 0 straight after.
        GameUtil.currentStage = (byte) (mode == 1 ? 3 : 0);
        GameMain.requestState(10);
        Harness.frames(2);
        if (state != 10) {
            GameMain.requestState(state);
            Harness.frames(1);
        }
        GameUtil.currentStage = 0;
    }

    @Test
    public void stageOneScrollsThroughItsWavesToTheClear() throws Exception {
        Harness.loaded();
        enter(12, 0);
        assertEquals(12, GameMain.state);
        assertEquals(0, GameScene.stageMode);
        assertEquals(160, GameScene.mapCols);
        // walk right, the wave actors taken off as they come: the script runs out section by section
        Harness.canvas.keyPressed(-4);
        for (int i = 0; i < 2000 && !GameScene.stageCleared; ++i) {
            Harness.frames(1);
            // Actors 0-6 are switched off on each frame, so the waves never stop the walk.
            for (int j = 0; j < 7; ++j) {
                GameScene.actors[j].active = false;
            }
        }
        Harness.canvas.keyReleased(-4);
        assertTrue(GameScene.stageCleared);
        assertEquals(960, Camera.leftX);
        assertTrue(GameUtil.viewport.getX() > 900);
        enter(10, 0);
    }

    @Test
    public void mapblockHoldsWhatEachStageReads() throws Exception {
        Harness.loaded();
        // Entries are read by index: k for jars, 8 + k for maps and 16 + k for scripts, across the
        // eight stage and mode pairs.
        PackedResource pack = new PackedResource("mapblock", 24, 0);
        pack.closeStream();
        Field jars = GameScene.class.getDeclaredField("jarData");
        jars.setAccessible(true);
        for (int k = 0; k < 8; ++k) {
            // k counts states 12-15 twice: k = 5 is state 14 in mode 1.
            int state = 12 + k / 2;
            enter(state, k % 2);
            assertEquals(state, GameMain.state);
            assertEquals(k % 2, GameScene.stageMode);
            byte[] script = GameScene.waveScript;
            assertEquals("script " + k, pack.entrySize(16 + k), script.length);
            // jarData holds shorts, so its entry is twice the array length in bytes.
            assertEquals("jars " + k, pack.entrySize(k), 2 * ((short[]) jars.get(null)).length);
            // The map entry has one byte per cell plus two more.
            assertEquals("map " + k, pack.entrySize(8 + k), 2 + GameScene.mapCols * GameScene.mapRows);
            // the sections, and the side areas that handleSwitch moves past them (13/1, 14, 15/1), lie on the map
            int side = k == 3 ? 640 : (k == 4 || k == 5 || k == 7 ? 320 : 0);
            assertTrue("width " + k, script[0] * 320 + side <= GameScene.mapCols * 8);
            // groups as updateWaves reads them: mode 0 ends exactly at the end, mode 1 at a boss flag
            int pos = 1;
            // A group starts with a byte (6 ends the script early) and its batch count; each batch
            // is a count of 1-3 then 3 bytes per entry, so a count of 2 takes 7 bytes.
            for (int g = 0; g < script[0] && script[pos] != 6; ++g) {
                int batches = script[pos + 1];
                pos += 2;
                for (int b = 0; b < batches; ++b) {
                    assertTrue(script[pos] >= 1 && script[pos] <= 3);
                    pos += 1 + 3 * script[pos];
                }
            }
            if (k % 2 == 0) {
                assertEquals(script.length, pos);
            } else {
                assertEquals(6, script[pos]);
            }
        }
        enter(10, 0);
    }

    @Test
    public void arithmeticTakesEitherOrderAndWraps() {
        // inRange takes its bounds in either order, inclusive; chance is true for 0 and below.
        assertTrue(GameUtil.inRange(5, 10, -4));
        assertTrue(GameUtil.inRange(-4, -4, 10));
        assertFalse(GameUtil.inRange(11, 10, -4));
        assertTrue(GameUtil.chance(0));
        assertTrue(GameUtil.chance(-3));
        // With false, cycle steps up by 1: -1 becomes 0, and 3 past the maximum 3 wraps to 0; with
        // true it steps down, and 0 below 0 wraps to 3.
        assertEquals(0, GameUtil.cycle(false, -1, 0, 23, 1));
        assertEquals(0, GameUtil.cycle(false, 3, 0, 3, 1));
        assertEquals(3, GameUtil.cycle(true, 0, 0, 3, 1));
    }

    @Test
    public void stageThreeHillsAreRecoloured() throws Exception {
        Harness.boot();
        PackedResource m05 = new PackedResource("m05", 29, 29);
        m05.closeStream();
        // Stages 12 and 13 are preloaded before the cached image for 12 and 13 is asked for.
        ResourcePool.preload(12);
        ResourcePool.preload(13);
        int[] plain = new int[1];
        int[] evening = new int[1];
        // The same pixel, 45,20, is read from the plain image and from the cached one; only the
        // low 24 bits are compared, so alpha is left out.
        m05.getImage(11).getRGB(plain, 0, 1, 45, 20, 1, 1);
        Image image = m05.getCachedImage(11, (byte) 12, (byte) 13);
        image.getRGB(evening, 0, 1, 45, 20, 1, 1);
        assertEquals(0x5A8C6E, plain[0] & 0xFFFFFF);
        assertEquals(0xC07040, evening[0] & 0xFFFFFF);
    }
}
