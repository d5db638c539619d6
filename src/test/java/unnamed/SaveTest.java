/*
 * Checks that the save record brings progress back after a reload, that a first run creates it,
 * and that playSound respects the sound switch. save() writes through both save paths and copies
 * UiResources.record. load() drops the cached record and GameMain's panel, then reruns
 * GameUtil.initResources and loadQqData. restore() writes a copy back and reloads; each record
 * test calls it in finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;

import org.junit.Test;

/** The save record and sound; each test puts the record back as it found it. */
public class SaveTest {
    /** Saves all as recordScore and a purchase do. */
    private static byte[] save() {
        GameMain.saveGameData();
        GameUtil.saveData();
        // A copy, so later saves cannot change the snapshot that restore() writes back.
        return (byte[]) UiResources.record.clone();
    }

    /** Loads as the start does: the record from the store, then loading step 0. */
    private static void load() throws Exception {
        UiResources.record = null;
        Field game = UiResources.class.getDeclaredField("game");
        Field panel = GameMain.class.getDeclaredField("panel");
        game.setAccessible(true);
        panel.setAccessible(true);
        panel.set(null, null);
        GameUtil.initResources();
        ((GameMain) game.get(Harness.canvas)).loadQqData();
    }

    private static void restore(byte[] record) throws Exception {
        UiResources.record = record;
        // The copy is written to the store before the reload, so the store and the statics agree
        // again.
        UiResources.commitSave();
        load();
    }

    @Test
    public void progressSurvivesAReloadOfTheRecord() throws Exception {
        Harness.boot();
        byte[] before = save();
        try {
            GameUtil.ingots = 4321;
            GameUtil.unlockedB = true;
            GameUtil.tutorialFlags = 0x13;
            GameUtil.bestScores[4] = 9876;
            GameUtil.unlockedStage = 3;
            Player.lives = 4;
            GameUtil.artifactData[13] = 4;
            GameUtil.volumeOn = false;
            save();
            // Every saved field gets a different value, so the reload must bring each one back.
            GameUtil.ingots = GameUtil.tutorialFlags = GameUtil.bestScores[4] = GameUtil.artifactData[13] = 0;
            GameUtil.unlockedB = false;
            GameUtil.unlockedStage = 1;
            Player.lives = 1;
            GameUtil.volumeOn = true;
            load();
            assertEquals(4321, GameUtil.ingots);
            assertTrue(GameUtil.unlockedB);
            assertEquals(0x13, GameUtil.tutorialFlags);
            assertEquals(9876, GameUtil.bestScores[4]);
            assertEquals(3, GameUtil.unlockedStage);
            assertEquals(4, Player.lives);
            assertEquals(4, GameUtil.artifactData[13]);
            assertFalse(GameUtil.volumeOn);
            // a declined paid revive drops the saved artifacts, not the saved lives
            Player.lives = 1;
            // Lives are lowered first, so the reload shows clearSaveFlag(false) left the record's
            // 4 lives while dropping artifactData[13].
            GameUtil.clearSaveFlag(false);
            load();
            assertEquals(0, GameUtil.artifactData[13]);
            assertEquals(4, Player.lives);
        } finally {
            restore(before);
        }
    }

    @Test
    public void aFirstRunKeepsTheDefaultsAndCreatesTheRecord() throws Exception {
        Harness.boot();
        byte[] before = save();
        try {
            // With the store and the cache gone, initResources sees a first run: tutorialFlags
            // comes back as 0, while the 1 and 3 set here stay.
            RecordStore.deleteRecordStore("save");
            UiResources.record = null;
            GameUtil.tutorialFlags = 7;
            GameUtil.unlockedStage = 1;
            GameUtil.volumeLevel = 3;
            GameUtil.initResources();
            assertEquals(0, GameUtil.tutorialFlags);
            assertEquals(1, GameUtil.unlockedStage);
            assertEquals(3, GameUtil.volumeLevel);
            RecordStore store = RecordStore.openRecordStore("save", false);
            // Byte 101 of the created record is 1.
            assertEquals(1, store.getRecord(1)[101]);
            store.closeRecordStore();
        } finally {
            restore(before);
        }
    }

    @Test
    public void soundOffSilencesPlaySoundAndAFailedPlayIsOnlyLogged() {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captured, because a failed play is reported on System.out instead of thrown.
        System.setOut(new PrintStream(log));
        boolean on = GameUtil.volumeOn;
        try {
            GameUtil.volumeOn = false;
            GameUtil.playSound(3);
            assertFalse(log.toString().contains("sound 3"));
            GameUtil.volumeOn = true;
            GameUtil.playSound(3);
            // with no audio line (headless) the play fails: logged, not thrown
            if (!AudioSystem.isLineSupported(new Line.Info(Clip.class))) {
                assertTrue(log.toString().contains("sound 3"));
            }
        } finally {
            System.setOut(out);
            GameUtil.volumeOn = on;
        }
    }
}
