/*
 * Exercises the SMS pay dialog opened through GameMain.showPayDialog, reading its private fields
 * through reflection from GameMain's static panel. Sends run on threads whose outcomes land in
 * SendState's four result fields. Tests poll those fields until the sends have failed with -1.
 * payFromTestCode then writes 1 into the first two and confirms again. The checks cover scrolling,
 * retry and cancel, and that a grant adds ingots or unlocks and is written to the save record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The SMS pay dialog: in the emulator every send fails; only test code can make one succeed. */
public class PayTest {
    private static SmsSendPanel panel() throws Exception {
        // GameMain's panel field is static, so it is read with get(null).
        Field f = GameMain.class.getDeclaredField("panel");
        f.setAccessible(true);
        return (SmsSendPanel) f.get(null);
    }

    private static Object field(String name) throws Exception {
        Field f = SmsSendPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(panel());
    }

    /** Waits for the sender threads: true once the first count results are result. */
    private static boolean results(int count, int result) throws InterruptedException {
        // At most 300 polls 10 ms apart, roughly three seconds; each poll takes a fresh copy of
        // the four results, because other threads write them.
        for (int i = 0; i < 300; ++i) {
            int[] r = {SendState.resultA, SendState.resultB, SendState.resultC, SendState.resultD};
            boolean all = true;
            for (int k = 0; k < count; ++k) {
                all &= r[k] == result;
            }
            if (all) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Sends from the open offer and, once the emulator's sends have failed, pays from test code. */
    private static void payFromTestCode() throws InterruptedException {
        Harness.press(-6);
        assertTrue(results(2, -1));
        // Only the first two results are set; the frame in between lets the dialog take them in
        // before the confirm that completes the pay.
        SendState.resultA = 1;
        SendState.resultB = 1;
        Harness.frames(1);
        Harness.press(-6);
    }

    @Test
    public void dialogScrollsSendsFailsRetriesAndCancelsIntoTheAskingFlow() throws Exception {
        Harness.loaded();
        GameMain.requestState(10);
        Harness.frames(2);
        // Set so that -7 on dialog 3 can be seen to clear it; key 48 does not count as held while
        // the dialog is open, but does once it is closed.
        GameScene.exitRequested = true;
        assertTrue(GameMain.showPayDialog(3));
        Harness.press(48);
        assertFalse(GameUtil.isHeld());
        Harness.press(-7);
        assertFalse(GameScene.exitRequested);
        Harness.press(48);
        assertTrue(GameUtil.isHeld());

        GameUtil.fullGameUnlocked = false;
        assertTrue(GameMain.showPayDialog(1));
        Harness.press(56);
        assertEquals(0, field("scrollOffset"));
        // the offers fit the 13 rows: a longer text scrolls with 8/down, 2/up and stops at its end
        panel().setMessage("", new String(new char[400]).replace('\0', '\u5143'));
        // Traced: 56 gives 1, -2 gives 2, 56 gives 3 and 50 gives back 2.
        Harness.press(56);
        Harness.press(-2);
        Harness.press(56);
        Harness.press(50);
        assertEquals(2, field("scrollOffset"));
        // Forty presses are more than the text needs, so the offset stops at its end.
        for (int i = 0; i < 40; ++i) {
            Harness.press(-2);
        }
        assertEquals(((byte[]) field("bodyWrap"))[0] - 13, field("scrollOffset"));

        // Confirming sends; pageMode 4 goes with the four results that all fail.
        Harness.press(-6);
        assertEquals(4, SmsSendPanel.pageMode);
        assertTrue(results(4, -1));
        // With resultD 0 instead of -1, cancelling keeps keys blocked and the dotTick animation
        // moves on.
        SendState.resultD = 0;
        Object tick = field("dotTick");
        Harness.press(-7);
        Harness.frames(1);
        assertTrue(UiResources.keyBlocked);
        assertFalse(tick.equals(field("dotTick")));
        // Back at -1, a confirm puts stepState back to 0, and a second send fails on all four.
        SendState.resultD = -1;
        Harness.frames(1);
        Harness.press(-6);
        assertEquals(0, field("stepState"));
        Harness.press(-6);
        assertTrue(results(4, -1));
        Harness.frames(1);
        // This cancel unblocks keys and, since the locked offer came from the menu, the game goes
        // on into stage state 12.
        Harness.press(-7);
        assertFalse(UiResources.keyBlocked);
        Harness.frames(1);
        assertEquals(12, GameMain.state);
    }

    @Test
    public void onlyTestCodeCanPayAndTheGrantIsSaved() throws Exception {
        Harness.loaded();
        GameMain.requestState(10);
        Harness.frames(2);
        GameScene.shopActive = false;
        GameUtil.ingots = 100;
        GameUtil.ingotPurchases = 1;
        // opened by a scene on this frame's confirm key (as the revive and the shop do): the offer stays
        UiResources.softKey = -6;
        assertTrue(GameMain.showPayDialog(5));
        // onExit puts stepState back to 0 while the offer stays open.
        panel().onExit();
        assertEquals(0, field("stepState"));
        Harness.press(-6);
        assertTrue(results(2, -1));
        // One successful send out of two does not pay: the ingots stay at 100.
        SendState.resultA = 1;
        Harness.frames(1);
        Harness.press(-6);
        assertEquals(100, GameUtil.ingots);
        // Both sends succeeding grant 2500, so 100 + 2500 = 2600, and ingotPurchases goes from 1
        // to 2.
        payFromTestCode();
        assertEquals(2600, GameUtil.ingots);
        assertEquals(2, GameUtil.ingotPurchases);
        assertFalse(UiResources.keyBlocked);
        // Dropped so that readValue must find 2600 at offset 884 in the saved record.
        UiResources.record = null;
        assertEquals(2600, UiResources.readValue(884, 0));
    }

    @Test
    public void aPaidJarUnlockKeepsItsPromiseOfAHundredIngots() throws Exception {
        Harness.loaded();
        GameMain.requestState(10);
        Harness.frames(2);
        GameUtil.jarsUnlocked = false;
        GameUtil.ingots = 0;
        // Dialog 2 unlocks the jars and adds 100 to the 0 ingots.
        assertTrue(GameMain.showPayDialog(2));
        payFromTestCode();
        assertTrue(GameUtil.jarsUnlocked);
        assertEquals(100, GameUtil.ingots);
        // Put back and saved, so the record does not keep the unlock for other tests.
        GameUtil.jarsUnlocked = false;
        GameMain.saveGameData();
    }

    @Test
    public void aGrantInTheShopOffersDialogFourAndKeepsGetIngotsSelected() throws Exception {
        Harness.stage(12);
        GameUtil.ingots = 0;
        GameUtil.ingotPurchases = 0;
        // -7 opens the shop, and -2 then -5 pick its second item, which opens the pay offer.
        Harness.press(-7);
        Harness.press(-2);
        Harness.press(-5);
        payFromTestCode();
        // With ingotPurchases 0 this grant is 2000, while the grant after one purchase gave 2500;
        // the follow-up dialog's body names 2500.
        assertEquals(2000, GameUtil.ingots);
        assertFalse(UiResources.inputActive);
        assertTrue(((String) field("body")).indexOf("2500") > 0);
        Harness.press(-7);
        assertTrue(GameScene.shopActive);
        assertEquals(1, GameScene.shopFlags[GameUtil.selection[0]]);
        GameMain.requestState(10);
        Harness.frames(2);
    }
}
