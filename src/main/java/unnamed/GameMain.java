/*
 * Drives the game's top-level states, the startup load and the SMS purchase flow. A state change
 * takes two steps: requestState or setPendingState only record a pending state, and changeState
 * applies it by releasing the old state's resources and screen and then building the new screen.
 * In state 0, paint plays a logo intro and then a progress bar whose advance starts two background
 * steps through startLoading (resources and saved data, then the menu screen), waits on loadDone
 * after each, and finally requests state 1. For purchases, showPayDialog posts the offer text and
 * records payType, onShow sends that type's messages, and onPayConfirm or onPayCancel grant
 * rewards, save through saveGameData and route states.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class GameMain {
    /**
     * Zeroed on every resetting state change; state 0 starts it at -2 for two black frames, and
     * the logo intro times itself by it.
     */
    public static int frameCount;
    /**
     * The state just left, -1 before the first change; changeState and releaseState choose their
     * teardown by it.
     */
    static int prevState = -1;
    /**
     * In state 0 this is 0 while the logo intro plays and 1 once the progress bar shows.
     */
    public static int loadPhase;
    private static int loadStep = 0;
    /**
     * False from startLoading until resetLoading runs; updateProgress holds the bar at steps 4 and
     * 7 on it.
     */
    private static boolean loadDone = true;
    private static LoadTask loader;
    public static int loadTimer = 0;
    /**
     * Created once by loadQqData; onPause, onResume and showPayDialog dereference it, so load step
     * 0 must have finished first.
     */
    private static SmsSendPanel panel = null;
    /**
     * Counts up in steps of progressMax from -1, set on entering state 0; progress / progressMax
     * selects the load action, and values over 100 fill the bar fully.
     */
    private int progress = 0;
    private int progressMax = 10;
    private GameScene screen;
    private static boolean resetOnChange = true;
    /**
     * Logo images for state 0, loaded on entering that state and cleared on leaving it.
     */
    private static PackedResource logoRes = null;
    /**
     * Each entry packs x in its low 16 bits and y in its high 16 bits, relative to (58, 82):
     * 5898289 is 90 * 65536 + 49, which gives x 49 and y 90.
     */
    private int[] partOffsets = {5898289, 2293861, 1835040, 4259920};
    private int[] partOffsetsAlt = {5374004, 2424927, 2293796, 4259913};
    /**
     * One mask per 3-frame step of the intro; 1048575 (0xFFFFF) turns on all four parts with image
     * 1, the alternate offsets and selector 3 for each part.
     */
    private int[] introMasks = {360449, 360451, 372755, 340019, 340023, 340031, 602367, 1048575};
    private int[] spriteOffsets = {3801145, 3932220, 5111869, 2752585, 2490440};
    /**
     * Nibble n holds n, so the 2-bit selector s from a mask yields palette index s; selector 3
     * shifts by 12 and reads 3.
     */
    private int paletteKey = 0x3210;
    public int menuIndex = 0;
    public int selectIndex = 0;
    public boolean soundOn = false;
    public boolean vibrateOn = false;
    public boolean payOk = false;
    public boolean payPending = false;
    public boolean payDone = false;
    public static int coinCount = 0;
    public static int[] priceTable = new int[5];
    public int payCounter = 0;
    /**
     * Recorded by showPayDialog and -1 until its first call; onShow, onPayConfirm, onPayCancel and
     * onResume branch on it.
     */
    private static int payType = -1;
    public static String promoText = "获奖无数跨平台大作，索尼PS2-战神-背叛，手执雅典娜之刃挑战奥林匹克众神！玩战神做一个弑神的男人！免费下载（不含通信费）";
    public static String emptyText = "";
    public static int state;
    /**
     * -1 means nothing is pending; a later setPendingState overwrites an earlier request that
     * changeState has not yet applied.
     */
    static int pendingState = -1;
    public UiResources canvas;

    /**
     * state starts at -1, which paint ignores, so nothing is drawn until changeState applies a
     * requested state.
     */
    public GameMain(UiResources canvas) {
        this.canvas = canvas;
        state = -1;
    }

    /**
     * Records the step and runs a fresh LoadTask on its own thread; loadDone stays false until
     * resetLoading, which also clears loadStep and loader.
     */
    public synchronized void startLoading(int step) {
        loadStep = step;
        loadDone = false;
        loader = new LoadTask(this);
        (new Thread(loader)).start();
        loadTimer = 0;
    }

    public static synchronized void resetLoading() {
        loadDone = true;
        loadStep = -1;
        loader = null;
    }

    /**
     * Step 0 loads resources and saved data, and step 1 builds the menu screen; any exception is
     * only logged and not rethrown.
     */
    public final synchronized void runLoadStep() {
        switch (loadStep) {
            case 0:
                try {
                    loadResources();
                    break;
                } catch (Exception e) {
                    Logger.log("loading 0 err!");
                    break;
                }
            case 1:
                try {
                    loadScreen();
                    break;
                } catch (Exception e) {
                    Logger.log("loading 1 err!");
                    break;
                }
            default:
                break;
        }
    }

    private void updateProgress() {
        if (frameCount % 2 == 0) {
            try {
                // Each step value comes up once because progress grows by progressMax. From -1
                // (and -1 / 10 is 0 in integer division) it goes 9, 19, 29, then 39 (step 3 starts
                // load step 0), 49 (step 4 waits), 59, 69 (step 6 starts load step 1) and 79 (step
                // 7 waits).
                switch (progress / this.progressMax) {
                    case 3:
                        startLoading(0);
                        break;
                    case 4:
                    case 7:
                        // wait here until the background step has finished
                        if (!loadDone) {
                            // Returning also skips the increment below, so progress stays at this
                            // step until loadDone turns true.
                            return;
                        }
                        break;
                    case 6:
                        this.startLoading(1);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Logger.log("loading err:", e.getMessage());
            }
        }
        // 100 + 5 * 10 = 150; the first progress value to reach it is 159, so state 1 is requested
        // after the bar has been full for a while.
        if (this.progress >= 100 + this.progressMax * 5) {
            requestState(1);
        }
        if (frameCount % 2 == 0) {
            this.progress += this.progressMax;
        }
    }

    private void loadResources() throws IOException {
        Logger.log("loading0 start");
        GameUtil.initResources();
        this.loadQqData();
        Logger.log("loading0 end");
    }

    private void loadScreen() {
        Logger.log("loading1 start");
        // Built on the loader thread; state 1 paints it, and entering state 10 keeps it because
        // screen is then non-null.
        this.screen = new MenuScreen(true);
        Logger.log("loading1 end");
    }

    public void onEnter() {
    }

    /**
     * When the request came with reset false, only state and prevState change and resetOnChange goes
     * back to true. No teardown or setup runs. Otherwise the counters are cleared, the old state
     * is released, the old screen is dropped and the new one is built, in that order.
     */
    public void changeState() {
        // Acts only when a state is pending and then clears it, so each request is applied once.
        if (pendingState < 0) {
            return;
        }
        prevState = state;
        state = pendingState;
        pendingState = -1;
        if (!resetOnChange) {
            resetOnChange = true;
        } else {
            frameCount = 0;
            loadPhase = 0;
            // Leaving state 10 skips UiResources.onStateChange; leaving any other state runs it.
            switch (prevState) {
                case 10:
                    break;
                default:
                    UiResources.onStateChange();
            }

            // Must come before the state 0 branch below. Leaving state 0 clears the shared
            // logoRes and sets it to null.
            this.releaseState();
            switch (state) {
                case 0:
                    try {
                        logoRes = new PackedResource("load", 8, 5);
                        logoRes.closeStream();
                    } catch (Exception e) {
                    }
                    // -2 gives two black frames before the intro, because drawLoading fills black
                    // and counts up while the value is negative; progress -1 makes the first step
                    // division yield 0.
                    frameCount = -2;
                    this.progress = -1;
                    break;
                case 2:
                    GameUtil.setupMode(0);
                    break;
                default:
            }

            // Leaving a stage state releases and drops its screen, so the checks below rebuild it
            // for 10 and 12; states 13 to 15 build a new screen every time.
            switch (prevState) {
                case 10:
                case 12:
                case 13:
                case 14:
                case 15:
                    this.screen.leaveScreen();
                    this.screen = null;
                    System.gc();
                    break;
                default:
            }

            switch (state) {
                case 2:
                    GameUtil.selection[0] = 0;
                    UiResources.setArea(-6, 0, 0, 240, 320);
                    break;
                case 10:
                    if (this.screen == null) {
                        GameUtil.prepareLevel(false);
                        this.screen = new MenuScreen(false);
                    }
                    break;
                case 12:
                    if (this.screen == null) {
                        this.screen = new SelectScreen();
                    }
                    break;
                case 13:
                    this.screen = new GameState();
                    break;
                case 14:
                    this.screen = new ShopPanel();
                    break;
                case 15:
                    this.screen = new ConfirmScreen();
                    break;
                default:
            }

            // This panel hook runs on each resetting change once loadQqData has created the panel.
            if (panel != null) {
                panel.onEnter();
            }
        }
    }

    /**
     * Only state 0 holds resources to release here: the logo images are cleared and the reference
     * dropped so they can be collected.
     */
    private void releaseState() {
        switch (prevState) {
            case 0:
                logoRes.clearCache();
                logoRes = null;
                System.gc();
                return;
            default:
                return;
        }
    }

    public static void requestState(int newState) {
        setPendingState(newState, true);
    }

    /**
     * With reset false, the next changeState only swaps the state and keeps the screen, the
     * counters and the resources.
     */
    public static void setPendingState(int newState, boolean reset) {
        resetOnChange = reset;
        pendingState = newState;
    }

    /**
     * 16777215 is 0xFFFFFF, white, and anchor 20 is TOP | LEFT for the bottom-left label.
     */
    public static void drawPauseScreen() {
        UiResources.g.setColor(0);
        UiResources.g.fillRect(0, 0, 240, 320);
        UiResources.g.setColor(16777215);
        UiResources.g.drawString("游戏暂停中...", 120, 151, Graphics.HCENTER | Graphics.TOP);
        UiResources.g.drawString("继续游戏", 1, 301, 20);
    }

    public void onKeyPress(int key) {
    }

    public void onKeyRelease(int key) {
    }

    /**
     * For the screen states, updateScreen is called before paintScreen, and the stage screens route
     * it to updateGame. So game logic advances once before every paint. screen must be non-null in
     * these states.
     */
    public void paint(Graphics graphics) {
        switch (state) {
            case 0:
                this.drawLoading(graphics);
                break;
            case 1:
            case 2:
            case 10:
            case 12:
            case 13:
            case 14:
            case 15:
                // an open pay dialog takes the whole frame, and the scene under it waits
                if (UiResources.inputActive) {
                    this.screen.updateScreen();
                    this.screen.paintScreen(graphics);
                }
                break;
            default:
        }

        // panel.onExit runs after every paint, in every state, once the panel exists.
        if (panel != null) {
            panel.onExit();
        }
    }

    /**
     * Two phases. While loadPhase is 0 the logo intro plays, then the progress bar shows. frameStep is
     * the number of frames each intro mask entry stays on screen.
     */
    private void drawLoading(Graphics graphics) {
        int originX = 58;
        int originY = 82;
        int frameStep = 3;
        if (frameCount < 0) {
            UiResources.fillScreen(0);
            ++frameCount;
            return;
        }
        if (loadPhase == 0) {
            // logo intro: each mask entry selects which of the four parts are drawn and how
            UiResources.fillScreen(0);
            // 8 * 3 - 2 = 22. Frames 0 to 21 index introMasks 0 to 7 (21 / 3 = 7).
            if (frameCount < 8 * frameStep - (frameStep - 1)) {
                for (int part = 0; part < 4; ++part) {
                    // Mask bits: 0–3 turn a part on, 4–7 choose image 0 or 1, 8–11 choose the
                    // partOffsetsAlt offset over partOffsets, and 12–19 hold a 2-bit selector per part that
                    // picks a 4-bit nibble of paletteKey.
                    if ((this.introMasks[frameCount / frameStep] >> part & 1) != 0) {
                        // Built when the first part is drawn by copying the first eight
                        // GameUtil.offsetValues row by row, so offsetPairs[1][0] is
                        // offsetValues[2]; it is rebuilt if an array of another size was set.
                        if (GameUtil.offsetPairs == null || GameUtil.offsetPairs.length != 4) {
                            GameUtil.offsetPairs = new int[4][2];
                            int index = 0;

                            for (int row = 0; row < GameUtil.offsetPairs.length; ++row) {
                                for (int col = 0; col < GameUtil.offsetPairs[row].length; ++col) {
                                    GameUtil.offsetPairs[row][col] = GameUtil.offsetValues[index++];
                                }
                            }
                        }

                        // Example with mask 1048575 at part 2: bit 6 selects image 1, and bits 16
                        // to 17 give selector 3, so the palette byte is 0x3210 >> 12 & 0xf = 3.
                        logoRes.getCachedImage(this.introMasks[frameCount / frameStep] >> 4 + part & 1, (byte) 0,
                                (byte) (this.paletteKey >> (this.introMasks[frameCount / frameStep] >> 12 + (part << 1) & 3) * 4 & 0xf));
                        int offset = (this.introMasks[frameCount / frameStep] >> 8 + part & 1) == 0 ? this.partOffsets[part] : this.partOffsetsAlt[part];
                        // Anchor 3 is HCENTER | VCENTER; offset 5898289 centres the image at (58 +
                        // 49, 82 + 90) = (107, 172).
                        graphics.drawImage(logoRes.lastImage, originX + (offset & 0xffff), originY + (offset >> 16) & 0xffff, 3);
                    }
                }
            } else {
                // From frame 22 on, the intro draws fixed images; at frame 22 itself the white
                // fill covers them, so that frame is all white.
                logoRes.getImage(2);
                graphics.drawImage(logoRes.lastImage, originX + (this.spriteOffsets[0] & 0xffff), originY + (this.spriteOffsets[0] >> 16 & 0xffff), 3);
                if (frameCount <= 8 * frameStep - 2) {
                    UiResources.fillScreen(16777215);
                }

                if (frameCount > 8 * frameStep - 2) {
                    // Images 5 and 6 swap every 3 frames at spriteOffsets[3] and spriteOffsets[4];
                    // frame 24 gives 24 / 3 = 8, which is even, so image 5 is used.
                    int blinkImage = frameCount / frameStep % 2 == 0 ? 5 : 6;
                    logoRes.getImage(blinkImage);
                    graphics.drawImage(logoRes.lastImage, originX + (this.spriteOffsets[blinkImage - 2] & 0xffff), originY + (this.spriteOffsets[blinkImage - 2] >> 16 & 0xffff), 3);
                    logoRes.getImage(3);
                    graphics.drawImage(logoRes.lastImage, originX + (this.spriteOffsets[1] & 0xffff), originY + (this.spriteOffsets[1] >> 16 & 0xffff), 3);
                    logoRes.getImage(4);
                    graphics.drawImage(logoRes.lastImage, originX + (this.spriteOffsets[2] & 0xffff), originY + (this.spriteOffsets[2] >> 16 & 0xffff), 3);
                }
            }

            ++frameCount;
            // The intro covers frames 0 to 36; the count passes 36 on the 37th call, and then the
            // progress bar phase begins.
            if (frameCount > 12 * frameStep) {
                frameCount = 0;
                loadPhase = 1;
            }
        } else {
            // 240 - barWidth >> 1 is (240 - 100) >> 1 = 70, so the bar spans x 70 to 170 at y 82 +
            // 134 = 216, inside a frame one pixel larger on each side.
            int barWidth = 100;
            int barY = originY + 134;
            UiResources.g.setColor(598825);
            UiResources.g.fillRect(240 - barWidth >> 1, barY, barWidth, 4);
            UiResources.g.setColor(281460);
            UiResources.g.drawRect((240 - barWidth >> 1) - 1, barY - 1, barWidth + 2, 6);
            UiResources.g.setColor(3066306);
            int shown = this.progress;
            // Clamping to the range 1 to 100 keeps the fill visible at the start, when progress is
            // -1, and holds it at full width once progress passes 100.
            if (shown <= 0) {
                shown = 1;
            }

            if (shown > 100) {
                shown = 100;
            }

            UiResources.g.fillRect(240 - barWidth >> 1, barY, barWidth * shown / 100, 5);
            UiResources.g.setColor(1278093);
            UiResources.g.fillRect(240 - barWidth >> 1, barY + 3, barWidth * shown / 100, 2);
            // Progress moves only after drawing, so each frame shows the value from before this
            // call.
            this.updateProgress();
        }
    }

    /**
     * The offsets must match loadQqData: byte 849 packs fullGameUnlocked, unlockBit2 and
     * unlockBit4 as bit values 1, 2 and 4, and commitSave comes after all the writes.
     */
    public static void saveGameData() {
        UiResources.writeByte((byte) ((GameUtil.fullGameUnlocked ? 1 : 0) | (GameUtil.unlockBit2 ? 2 : 0) | (GameUtil.unlockBit4 ? 4 : 0)), 849);
        UiResources.writeByte((byte) (GameUtil.jarsUnlocked ? 1 : 0), 865);
        UiResources.writeValue(GameUtil.ingots, 884, 0);
        UiResources.writeValue(GameUtil.ingotPurchases, 946, 0);
        UiResources.writeByte((byte) (GameUtil.unlockedA ? 1 : 0), 977);
        UiResources.writeByte((byte) (GameUtil.unlockedB ? 1 : 0), 993);
        UiResources.writeByte((byte) (GameUtil.unlockedC ? 1 : 0), 1009);
        UiResources.commitSave();
    }

    /**
     * Runs once, guarded by panel being null, and reads each flag back from the offsets that
     * saveGameData writes.
     */
    public void loadQqData() {
        if (panel == null) {
            System.out.println("load qq data!");
            panel = new SmsSendPanel(this);
            GameUtil.fullGameUnlocked = (UiResources.readByte(849) & 1) > 0;
            GameUtil.unlockBit2 = (UiResources.readByte(849) & 2) > 0;
            GameUtil.unlockBit4 = (UiResources.readByte(849) & 4) > 0;
            GameUtil.jarsUnlocked = UiResources.readByte(865) > 0;
            GameUtil.ingots = UiResources.readValue(884, 0);
            GameUtil.ingotPurchases = (short) UiResources.readValue(946, 0);
            GameUtil.unlockedA = UiResources.readByte(977) > 0;
            GameUtil.unlockedB = UiResources.readByte(993) > 0;
            GameUtil.unlockedC = UiResources.readByte(1009) > 0;
        }

    }

    public static void setPayType(int type) {
        payType = type;
    }

    /**
     * payType is recorded even when no offer shows, and the result is true only when the panel got
     * a message. The price grows by 500 per earlier purchase, so after 3 purchases the offer is
     * 2000 + 500 * 3 = 3500 ingots.
     */
    public static boolean showPayDialog(int type) {
        setPayType(type);
        String title = "";
        String message = "";
        boolean show = false;
        switch (type) {
            case 1:
                if (!GameUtil.fullGameUnlocked) {
                    message = "只需支付信息费4元，即可开启全部关卡无限畅玩（再无其他必须花费），附送100个元宝。需发送4条短信，1元/条（不含通信费）。";
                    show = true;
                }
                break;
            case 2:
                // The jar offer is suppressed once jars are unlocked, and it is always suppressed
                // in state 12.
                if (!GameUtil.jarsUnlocked && state != 12) {
                    message = "酒坛内含有海量法宝及各种加分加血道具，永久开启所有酒坛，只需支付信息费2元，附送100个元宝。需发送2条短信，1元/条（不含通信费）。";
                    show = true;
                }
                break;
            case 3:
                message = "元宝是如来宝店的通行货币，获得" + (2000 + 500 * GameUtil.ingotPurchases) + "个元宝，只需支付信息费2元。需发送2条短信，1元/条（不含通信费）。";
                show = true;
                break;
            case 4:
                if (GameUtil.ingots <= 2000000000 && GameScene.shopActive && GameScene.shopFlags[GameUtil.selection[0]] == 1) {
                    // onPayConfirm has already incremented ingotPurchases, so the first amount is
                    // what was just granted; after the first purchase (count 1) it reads 2000
                    // granted and 2500 next.
                    message = "恭喜您获得" + (2000 + 500 * (GameUtil.ingotPurchases - 1)) + "个元宝，如果继续支付信息费2元，可获得" + (2000 + 500 * GameUtil.ingotPurchases) + "个元宝。需发送2条短信，1元/条（不含通信费）。";
                    show = true;
                }
                break;
            case 5:
                message = "元宝不足，立刻获得" + (2000 + 500 * GameUtil.ingotPurchases) + "个元宝，只需支付信息费2元。需发送2条短信，1元/条（不含通信费）。";
                show = true;
                break;
            default:
                break;
        }

        if (show) {
            panel.setMessage(title, message);
            return true;
        } else {
            return false;
        }
    }

    public static void drawOutlinedString(Graphics graphics, String text, int x, int y, int anchor, int color, int outlineColor) {
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    public void onShow() {
        // one message per yuan of the selected purchase
        SmsSendPanel.pageMode = 2;
        // A payType outside 1–5 sends nothing but still leaves pageMode at 2.
        switch (payType) {
            // Type 1 sends four messages with indices 0 to 3, and every other type sends two;
            // these counts match the ones stated in showPayDialog's offers.
            case 1:
                SmsSendPanel.pageMode = 4;
                SmsSender.send("SMS_SERVICE_NUMBER", "DB", 0);
                SmsSender.send("SMS_SERVICE_NUMBER", "DB", 1);
                SmsSender.send("SMS_SERVICE_NUMBER", "DB", 2);
                SmsSender.send("SMS_SERVICE_NUMBER", "DB", 3);
                break;
            case 2:
                SmsSender.send("SMS_SERVICE_NUMBER", "DB", 0);
                SmsSender.send("SMS_SERVICE_NUMBER", "DB", 1);
                break;
            case 3:
                SmsSender.send("SMS_SERVICE_NUMBER", "DB", 0);
                SmsSender.send("SMS_SERVICE_NUMBER", "DB", 1);
                break;
            case 4:
                SmsSender.send("SMS_SERVICE_NUMBER", "DB", 0);
                SmsSender.send("SMS_SERVICE_NUMBER", "DB", 1);
                break;
            case 5:
                SmsSender.send("SMS_SERVICE_NUMBER", "DB", 0);
                SmsSender.send("SMS_SERVICE_NUMBER", "DB", 1);
                break;
            default:
                break;
        }

    }

    public void onPause() {
        panel.onPause();
    }

    /**
     * Rewards are granted and saved before any state request; the type 3 case clears exitRequested
     * and then falls through to the handling for types 4 and 5.
     */
    public void onPayConfirm() {
        switch (payType) {
            case 1:
                GameUtil.fullGameUnlocked = true;
                GameUtil.ingots += 100;
                saveGameData();
                switch (state) {
                    case 10:
                        requestState(12);
                        return;
                    case 12:
                        GameScene.recordScore();
                        requestState(13);
                        return;
                    default:
                        return;
                }
            case 2:
                GameUtil.jarsUnlocked = true;
                // the 100 ingots that the offer promises
                GameUtil.ingots += 100;
                saveGameData();
                break;
            case 3:
                GameScene.exitRequested = false;
            case 4:
            case 5:
                // The grant uses the count from before the increment: with 0 earlier purchases the
                // player gets 2000 and the count becomes 1. The cap of 9996 limits one grant to
                // 2000 + 500 * 9996 = 5,000,000.
                GameUtil.ingots += 2000 + 500 * GameUtil.ingotPurchases;
                if (GameUtil.ingotPurchases < 9996) {
                    ++GameUtil.ingotPurchases;
                }

                saveGameData();
                // Posts the follow-up offer, which appears only in an active shop whose selected
                // item is flagged 1; afterwards the shop menu is reopened if the shop is active.
                showPayDialog(4);
                if (GameScene.shopActive) {
                    GameScene.openShopMenu(true);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Declining the full-game offer still moves from state 10 to 12, while declining it in state
     * 12 goes back to 10.
     */
    public void onPayCancel() {
        switch (payType) {
            case 1:
                switch (state) {
                    case 10:
                        requestState(12);
                        return;
                    case 12:
                        requestState(10);
                        return;
                    default:
                        return;
                }
            case 3:
                GameScene.exitRequested = false;
                break;
            default:
                break;
        }

    }

    /**
     * panel.reset runs for every payType except 7, including -1 before any offer.
     */
    public void onResume() {
        switch (payType) {
            case 7:
                break;
            default:
                panel.reset();
        }

    }

    public void onShowEmpty() {
    }

    public void onDestroy() {
    }

    public int getWidth() {
        return 240;
    }

    public int getHeight() {
        return 320;
    }

    /**
     * Both helpers draw at y 301 + offsetY with outline colour 147813; left text uses TOP | LEFT
     * (20) at x 1, and right text uses TOP | RIGHT (24) at x 239.
     */
    public static void drawLeftText(String text, int color, int offsetY) {
        UiResources.g.setColor(color);
        drawOutlinedString(UiResources.g, text, 1, 301 + offsetY, 20, color, 147813);
    }

    public static void drawRightText(String text, int color, int offsetY) {
        UiResources.g.setColor(color);
        drawOutlinedString(UiResources.g, text, 239, 301 + offsetY, 24, color, 147813);
    }
}
