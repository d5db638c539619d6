/*
 * Drives the title, main menu, stage list, pause menu, shop and revive prompts through Harness.
 * Each step presses a key code for one frame, then checks the static state of GameMain, GameUtil,
 * GameScene and Panel. All tests share one booted canvas and its statics, so each test starts from
 * the menu (state 10) or a stage. leave() also sends the game back to the menu after every test.
 * Exits are checked with the MIDlet reference cleared, so a quit only clears UiResources.running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

/** The title and main menu, and in a stage the pause menu, the shop and the free revive. */
public class MenuTest {
    @After
    public void leave() {
        // Reset before leaving, because the length of the stage list in other tests depends on the
        // unlock.
        GameUtil.fullGameUnlocked = false;
        GameMain.requestState(10);
        // Two frames after every requestState let the requested state take over before the next
        // test's keys arrive.
        Harness.frames(2);
    }

    private static void press(int key, int times) {
        for (int i = 0; i < times; ++i) {
            Harness.press(key);
        }
    }

    /** Presses key with the MIDlet held back (a real notifyDestroyed stops the test JVM's emulator): true if it exits. */
    private static boolean exits(int key) throws Exception {
        // The MIDlet is held in a private static field, so it is read and cleared with get(null)
        // and set(null, null).
        Field f = UiResources.class.getDeclaredField("midlet");
        f.setAccessible(true);
        Object midlet = f.get(null);
        f.set(null, null);
        // Set to true first, so a false afterwards can only come from this one press.
        UiResources.running = true;
        Harness.press(key);
        f.set(null, midlet);
        return !UiResources.running;
    }

    /** A fresh main menu (state 10). */
    private static void menu() throws Exception {
        Harness.loaded();
        GameMain.requestState(10);
        Harness.frames(2);
    }

    @Test
    public void titleSoundQuestionAndEachMenuEntry() throws Exception {
        menu();
        // the screen follows the state, as the one built while loading does for states 1 and 2
        GameMain.state = 1;
        Harness.press(53);
        Harness.frames(1);
        assertEquals(2, GameMain.state);
        // In state 2, one -2 and a confirm pick the second answer, which turns sound off and
        // reaches the menu.
        Harness.press(-2);
        Harness.press(-5);
        Harness.frames(1);
        assertEquals(10, GameMain.state);
        assertFalse(GameUtil.volumeOn);

        Harness.press(-2);
        // Both -2 and 56 move down, so together they take the selection from 0 to 2; confirming
        // entry 2 toggles sound back on.
        Harness.press(56);
        assertEquals(2, GameUtil.selection[0]);
        Harness.press(-5);
        assertTrue(GameUtil.volumeOn);
        // Three presses of 50 take the selection from 2 to 5.
        press(50, 3);
        assertEquals(5, GameUtil.selection[0]);
        // Four presses of -2 from entry 5 and a confirm open the entry that is still selected (3)
        // when this screen is left.
        press(-2, 4);
        Harness.press(-5);
        Harness.frames(5);
        // Set directly so the decrease has a known start: with -3, level 3 becomes 2 and
        // UiResources.volume becomes 53.
        GameUtil.volumeLevel = 3;
        Harness.press(-3);
        assertEquals(2, GameUtil.volumeLevel);
        assertEquals(53, UiResources.volume);
        Harness.press(-5);
        assertEquals(3, GameUtil.selection[0]);
        Harness.press(-2);
        Harness.press(-5);
        // -7 backs out of entry 4 and keeps it selected; the next -2 reaches entry 5, whose
        // confirm ends the MIDlet.
        Harness.press(-7);
        assertEquals(4, GameUtil.selection[0]);
        Harness.press(-2);
        assertTrue(exits(-5));

        // locked, the first entry opens the full-game offer; 返回 goes on into stage 1
        GameUtil.currentStage = 0;
        // -2 from entry 5 comes back round to entry 0; with currentStage 0 that entry leads into
        // state 12.
        Harness.press(-2);
        Harness.press(-5);
        // inputActive stays false while the offer is shown.
        assertFalse(UiResources.inputActive);
        Harness.press(-7);
        // The state change must happen within three frames.
        assertTrue(Harness.runUntilState(12, 3));
        assertFalse(Panel.panelOpen);
    }

    @Test
    public void stageListIsBoundedAndLaterStagesAndTheFirstEntryAreBehindTheFullGameGate() throws Exception {
        menu();
        GameUtil.fullGameUnlocked = false;
        // Locked, unlockedStage 2 gives a list of two stages, whatever maxStage says.
        GameUtil.unlockedStage = 2;
        GameUtil.maxStage = 1;
        Harness.press(-2);
        Harness.press(-5);
        assertEquals(2, GameUtil.itemCount[0]);
        // The second entry is behind the gate: its offer, once declined with -7, goes into state
        // 12 in mode 0 with no panel.
        Harness.press(-2);
        Harness.press(-5);
        assertFalse(UiResources.inputActive);
        Harness.press(-7);
        assertTrue(Harness.runUntilState(12, 3));
        assertFalse(Panel.panelOpen);
        assertEquals(0, GameScene.stageMode);

        menu();
        GameUtil.fullGameUnlocked = true;
        // Unlocked with unlockedStage 9, the list still has only five entries.
        GameUtil.unlockedStage = 9;
        Harness.press(-2);
        Harness.press(-5);
        assertEquals(5, GameUtil.itemCount[0]);
        // Three presses of -2 pick the fourth entry, which opens state 14 in mode 1 with a panel
        // open.
        press(-2, 3);
        Harness.press(-5);
        assertTrue(Harness.runUntilState(14, 3));
        assertTrue(Panel.panelOpen);
        assertEquals(1, GameScene.stageMode);

        // unlocked, the first entry continues without the offer
        menu();
        GameUtil.fullGameUnlocked = true;
        // With the unlock and currentStage 1, the first entry goes straight to state 13;
        // currentStage is set back to 0 so later menus start from stage 1.
        GameUtil.currentStage = 1;
        Harness.press(-5);
        assertTrue(Harness.runUntilState(13, 3));
        GameUtil.currentStage = 0;
    }

    private static void stage() throws Exception {
        Harness.stage(12);
    }

    @Test
    public void pauseMenuEntriesAndTheShop() throws Exception {
        stage();
        // -6 opens the pause menu, with five entries.
        Harness.press(-6);
        Harness.frames(5);
        assertEquals(5, GameUtil.itemCount[0]);
        boolean sound = GameUtil.volumeOn;
        // Two presses of -4 reach the sound entry, whose confirm toggles volumeOn either way.
        press(-4, 2);
        Harness.press(-5);
        assertEquals(!sound, GameUtil.volumeOn);
        Harness.press(-4);
        Harness.press(-5);
        Harness.frames(5);
        // Set directly so -4 raises it by one, from 1 to 2.
        GameUtil.volumeLevel = 1;
        Harness.press(-4);
        assertEquals(2, GameUtil.volumeLevel);
        Harness.press(-7);
        assertEquals(0, GameUtil.selection[0]);
        // quit: yes ends the MIDlet (after the pause screen), no returns to the menu
        Harness.press(-3);
        Harness.press(-5);
        assertEquals(2, GameUtil.itemCount[1]);
        assertTrue(exits(-5));
        Harness.press(-6);
        Harness.press(-2);
        Harness.press(-5);
        assertEquals(0, GameUtil.selection[0]);
        Harness.press(-5);

        // the menu is closed: cancel opens the shop, whose first item is the artifact pack (2000)
        Harness.press(-7);
        assertTrue(GameScene.shopActive);
        // 1999 is one short of the 2000 price, so buying opens the pay offer, and cancelling it
        // keeps the ingots as they were.
        GameUtil.ingots = 1999;
        Harness.press(-5);
        Harness.press(-6);
        assertFalse(UiResources.inputActive);
        Harness.press(-7);
        assertEquals(1999, GameUtil.ingots);
        // With 2500 the buy goes through: 2500 − 2000 = 500, and artifactCount becomes 7.
        GameUtil.ingots = 2500;
        Harness.press(-6);
        assertEquals(500, GameUtil.ingots);
        assertEquals(7, Player.artifactCount);
        Harness.press(-6);
        assertFalse(GameScene.shopActive);

        // Pause again, move right once and confirm: that entry leads back to the menu within two
        // frames.
        Harness.press(-6);
        Harness.frames(5);
        Harness.press(-4);
        Harness.press(-5);
        assertTrue(Harness.runUntilState(10, 2));
    }

    @Test
    public void freeReviveYesPlaysOnAndNoGoesToTheMenu() throws Exception {
        // answer 0 presses -2 no times and answer 1 once, so both answers of the free revive are
        // checked on a fresh stage.
        for (int answer = 0; answer < 2; ++answer) {
            stage();
            GameUtil.fullGameUnlocked = false;
            GameScene.revivePrompt = true;
            // The prompt is raised directly, and dialogState is set to 0 before the six frames
            // that show it; the prompt offers two answers.
            GameUtil.dialogState = 0;
            Harness.frames(6);
            assertEquals(2, GameUtil.itemCount[0]);
            press(-2, answer);
            Harness.press(-5);
            Harness.frames(1);
            // Answer 0 closes the prompt and stays in state 12; answer 1 goes to the menu (state
            // 10).
            assertEquals(answer == 0, !GameScene.revivePrompt);
            assertEquals(answer == 0 ? 12 : 10, GameMain.state);
        }
    }

    @Test
    public void paidReviveTakesFiveHundredIngotsOrOpensDialogFiveAndNoRestartsTheStage() throws Exception {
        stage();
        // Unlocked, the revive is paid instead of free, with no panel open.
        GameUtil.fullGameUnlocked = true;
        Panel.panelOpen = false;
        // 499 is one short of 500, so confirming opens the pay offer and cancelling it leaves the
        // prompt up.
        GameUtil.ingots = 499;
        GameScene.revivePrompt = true;
        GameUtil.dialogState = 0;
        Harness.frames(6);
        Harness.press(-6);
        assertFalse(UiResources.inputActive);
        Harness.press(-7);
        assertTrue(GameScene.revivePrompt);
        // 600 covers the cost: the revive goes through, leaving 600 − 500 = 100.
        GameUtil.ingots = 600;
        Harness.press(-6);
        assertFalse(GameScene.revivePrompt);
        // The cached record is dropped before reading, so the 100 at offset 884 must come from the
        // saved record.
        UiResources.record = null;
        assertEquals(100, UiResources.readValue(884, 0));

        GameScene.revivePrompt = true;
        GameUtil.dialogState = 0;
        // Declining with -7 closes the prompt, takes all three artifacts and restarts the stage in
        // mode 0 at state 12.
        Player.artifactCount = 3;
        Harness.frames(6);
        Harness.press(-7);
        assertFalse(GameScene.revivePrompt);
        assertEquals(0, Player.artifactCount);
        assertEquals(0, GameScene.stageMode);
        assertEquals(12, GameMain.state);
    }
}
