/*
 * Runs the side-scrolling fight screens for game states 12 to 15. It loads a level's tile map,
 * wave script, jar data and sprite packs, steps every actor pool once per frame, and paints the
 * world row by row before the HUD and dialogs. A subclass supplies the initScreen, updateScreen,
 * paintScreen and leaveScreen hooks and calls updateGame and drawScene each frame with per-level
 * arguments. Most state is static and shared with other classes: the player, the actor, enemy,
 * coin and pickup pools, the map grid, the camera window and the script. updateGame checks a fixed
 * chain of gates (death flash, entry wipe, pan, game-over prompt, menu, shop, tutorial, clear
 * result), and any of them can end the frame early. stageMode 0 plays a scripted sequence of
 * waves; stageMode 1 ends when the actor in slot 7 goes inactive.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public abstract class GameScene {
    /**
     * When true, drawScene skips the special-move backdrop, the patch strip, the map layers and
     * the per-row map layer, but still paints the row objects, HUD and dialogs.
     */
    public static boolean hideWorld;
    /**
     * Tint passed to UiResources.setTint at the start of every drawScene call.
     */
    public static int screenTint;
    /**
     * Colour that drawScene fills the play area with, from y 41 down to Layout.viewHeight, before
     * anything else is drawn.
     */
    public static int backdropColor;
    /**
     * True while the player is on the main level map, false after handleSwitch moves them to the
     * side area. It changes which actor slots update, which map layers draw, how the entry wipe
     * runs and the limits of horizontal shake.
     */
    public static boolean inLevel;
    /**
     * Set by handleSwitch from the key that left the level. It picks the side-area spawn point,
     * the camera window, the map layer variant and the key that leads back.
     */
    private boolean enteredByUp;
    /**
     * Camera window saved when leaving the level, restored by handleSwitch on the way back.
     */
    private short savedLeftX, savedRightX;
    /**
     * Chooses the entry style in updateEnter and drawEntryWipe: a faded panel with the stage icon
     * when true, the random black wipe when false.
     */
    private boolean introPending;
    /**
     * Set by updateDeathFlash when a fatal condition appears. While set, most frames are frozen
     * and the red flash runs.
     */
    public static boolean deathFlash;
    /**
     * Set when the stage hands off to another screen or a pay dialog. drawScene then returns at
     * once and paints nothing.
     */
    protected static boolean exitRequested;
    public static short currentLevel;
    /**
     * 0 for the scripted-wave section of a stage, 1 for the boss section. Almost every branch in
     * loading, updating and drawing keys on it.
     */
    public static byte stageMode;
    public static Player player;
    /**
     * Sprite for the whole level map. Its layers are drawn as the base, per-row and top passes,
     * and its bounds set mapOffsetY.
     */
    protected static Sprite mapSprite;
    /**
     * Repeated as the tiled backdrop strip when drawScene is called with tiled set. It is created
     * only for some state and mode pairs, so drawScene must not be asked to tile where it is null.
     */
    protected Sprite bossSprite;
    /**
     * Four layered sprites drawn by drawBackground during the player's special move. They are
     * loaded once, with the shared packs, and released by unloadAll.
     */
    protected static Sprite[] cloudSprites;
    /**
     * Tile codes, mapCols per row, stored row after row, so cell (col, row) is at row * mapCols +
     * col. Codes 1 to 3 are solid, 3 is also a hazard, 4 marks entry columns on the bottom row, 5
     * blocks landing, and 6 blocks only when asked.
     */
    protected static byte[] mapData;
    protected static short mapCols;
    protected static short mapRows;
    /**
     * Pixel y of map row 0. Tile row r covers y from mapOffsetY + r * 8.
     */
    public static short mapOffsetY;
    /**
     * Fourteen slots. Slots 0 to 6 take wave spawns and are counted by countAliveActors. Slot 7
     * holds the boss. Slots 8 to 13 hold scripted extras and are cleared by resetActors.
     */
    protected static Actor[] actors;
    /**
     * Seventeen slots, painted in map-row order by drawLayerObjects, or by drawOffscreen when
     * above, below, offscreen or airborne.
     */
    protected static Enemy[] enemies;
    /**
     * Two extra Enemy slots. States 13 and 14 respawn them at random while inactive, and state 14
     * paints one behind and one in front of the map.
     */
    protected static Enemy[] flames;
    public static Enemy pet;
    public static Enemy[] projectiles;
    /**
     * Thirty-seven slots. Only the first Bullet.count are filled, from jarData, each time a level
     * starts.
     */
    public static Bullet[] jars;
    public static Pickup[] coins;
    public static Pickup[] pickups;
    /**
     * Set from the first script byte when the script starts and decreased each time a batch count
     * runs out. Nothing else shown reads it.
     */
    private byte waveGroup;
    /**
     * waveBatch is the number of spawn batches in the current group. waveCounter counts them down.
     * waveEntries is the number of spawn entries read for the current batch.
     */
    private byte waveBatch, waveCounter, waveEntries;
    /**
     * Read position in waveScript. readByte advances it, and mode 0 is cleared once it reaches the
     * script length.
     */
    private short scriptPos;
    /**
     * Parallel arrays with one entry per spawn line of the current batch: actor type, spawns left,
     * the condition code that releases it, and the value passed to GameUtil.chance.
     */
    private byte[] spawnType, spawnCount, spawnDelay, spawnTimer;
    /**
     * Per entry, whether its release condition has been met since the last spawn.
     */
    private boolean[] spawnPending;
    /**
     * waveIdle is true when slots 0 to 6 are empty and no entry has spawns left. waveReady is true
     * when the next group may be read. Both start true, so the first group is read on the first
     * update.
     */
    private boolean waveIdle, waveReady;
    /**
     * Condition code of the current group, fed to checkCondition for its first batch. The value 6
     * marks a boss group, which reads no batches.
     */
    private byte waveFlag;
    /**
     * True while the camera window is widened and the player is crossing into the next 320-pixel
     * section.
     */
    public static boolean cameraPanning;
    public static boolean stageCleared;
    /**
     * stripX is the scroll offset of the repeating backdrop strip. stripeX is the right-hand phase
     * of the striped columns drawn during the special move.
     */
    protected short stripX, stripeX;
    /**
     * Counts 0 to 53 during the special move. drawBackground derives a sway of 0 to 18 pixels from
     * it.
     */
    public static byte shimmerPhase;
    /**
     * Cycles through four steps to bob the section marker by one pixel each way.
     */
    private byte popupOffset;
    /**
     * True while the pause menu is open. updateGame then stops the world and drawMenu paints the
     * menu.
     */
    protected boolean inMenu;
    private boolean optionsOpen;
    /**
     * transitionActive gates everything else while the entry panel or wipe plays. transitionFrame
     * counts its frames.
     */
    protected boolean transitionActive;
    protected byte transitionFrame;
    /**
     * True while a tutorial hint panel is shown. updateGame then stops after the tutorial step,
     * without setting skipUpdate.
     */
    protected boolean hintPanelOpen;
    /**
     * Per-level shorts from the map pack. Entry 0 is the jar count and four values per jar follow.
     */
    private static short[] jarData;
    protected static byte[] waveScript;
    /**
     * On and off colour pattern stepped per dot by the shimmer dots in drawBackground.
     */
    private static final boolean[] checkerPattern = {true, true, false, true, false, false, true, false};
    /**
     * Pan state machine. panRunning means a pan is active. panTarget is the x it scrolls to.
     * panReverse marks the outbound leg. panStep is the signed step per tick. panReached means the
     * outbound leg has arrived and the hold has begun.
     */
    private boolean panRunning;
    private short panTarget;
    private boolean panReverse;
    private byte panStep;
    private boolean panReached;
    /**
     * Stage 13 boss sequence counter. It selects which pan and caption follow each hold.
     */
    public static byte bossPhase;
    /**
     * Ticks since the current pan leg began. It times holds and the appearance of captions.
     */
    private byte transitionTimer;
    /**
     * Set on frames when updateGame skipped the normal world update. drawOverlay reads it to hide
     * the marker on those frames.
     */
    public static boolean skipUpdate;
    /**
     * Step of the death flash, 0 to 23. It is -1 when armed. A new flash can start only while it
     * is negative, so it is reset on level start and on revive.
     */
    private byte tintPhase;
    /**
     * True while the game-over or revive prompt is shown.
     */
    public static boolean revivePrompt;
    public static boolean clearTimerStarted;
    /**
     * Time in milliseconds at which the post-clear wait began.
     */
    private long clearStartTime;
    /**
     * True once the clear result box is on screen. Later it waits for the confirm or cancel key.
     */
    private boolean resultShown;
    /**
     * Player score captured when the result box opens. It is compared with and merged into
     * GameUtil.bestScores.
     */
    private static int stageScore;
    /**
     * Index into bestScores for the current stage and section, from 0 to 4. It is computed in
     * startLevel.
     */
    private static byte stageIndex;
    public static boolean confirmPending;
    /**
     * Screen shake countdown and pattern, and the horizontal offset applied this frame.
     */
    private static byte shakeTimer, shakeMode, shakeDx;
    private byte shakeDy;
    /**
     * Scroll row of the purchase prompt body and its title and body text. The byte arrays hold
     * line data from TextTable.computeLineWidths; element 0 is read as the line count.
     */
    private int shopScroll = 0;
    private String shopTitle = null, shopBody = "";
    private byte[] shopTitleLines, shopBodyLines;
    public static boolean shopActive;
    /**
     * Maps each visible shop row to an item code from 0 to 5. buildShopFlags fills it.
     */
    public static byte[] shopFlags;
    private boolean shopDetail;
    /**
     * Top y of the shop list, worked out when the list is built.
     */
    private static short shopListY;
    /**
     * purchaseDone shows the success screen until confirm is pressed. quitConfirm shows the quit
     * yes/no choice inside the pause menu.
     */
    private boolean purchaseDone, quitConfirm;
    /**
     * True while the current wave group is a boss group (flag 6). It changes which actor slots
     * update, ends panning based on the player's position and enables the boss death flash.
     */
    private boolean bossPresent;
    public static boolean bossTriggered;
    private Sprite helpSprite;
    public static boolean helpShown, helpDismissed;
    /**
     * helpTimer drives each tutorial animation and is -1 when hidden. helpStep records which way
     * the player must still move to reach the tutorial mark.
     */
    public static byte helpTimer, helpStep;
    private boolean secondHintPage;

    /**
     * Any failure during setup is logged and the MIDlet ends.
     */
    public GameScene() {
        // initGame runs first, so the pools and spawn arrays exist when the subclass's initScreen
        // runs.
        try {
            initGame();
            initScreen();
        } catch (final Exception e) {
            Logger.log(e);
            UiResources.exit();
        }
    }

    /**
     * Allocates shared resources and pools on first use and chooses the stage mode. Outside states
     * 12 to 15 it only resets the viewport.
     */
    private void initGame() {
        if (!GameUtil.inRange(GameMain.state, 12, 15)) {
            GameUtil.viewport.setViewport(0, 0, 240, 320);
            return;
        }
        // A null miscRes stands for the whole shared group: the four packs and the cloud sprites
        // are loaded together and released together by unloadAll.
        if (Sprite.miscRes == null) {
            Sprite.miscRes = new PackedResource("misc", 61, 61);
            Sprite.miscRes.closeStream();
            Sprite.picRes = new PackedResource("pic", 127, 127);
            Sprite.picRes.closeStream();
            Sprite.magicRes = new PackedResource("magic", 143, 143);
            Sprite.magicRes.closeStream();
            Sprite.maRes = new PackedResource("ma", 22, 22);
            Sprite.maRes.closeStream();
            cloudSprites = new Sprite[4];
            cloudSprites[0] = new Sprite(19, 0);
            for (int i = 1; i < cloudSprites.length; ++i) {
                // Layers 1 to 3 use frames 15 to 17 of the same sprite set as layer 0.
                cloudSprites[i] = new Sprite(false, 19, 0, 14, 14 + i, true);
            }
        }
        // The play viewport is 240 wide and Layout.viewHeight tall. Screen-space drawing adds 41
        // to y to sit below the HUD strip.
        GameUtil.viewport.setViewport(0, 0, 240, Layout.viewHeight);
        // Pools are built only while player is null. unloadAll sets it to null again, so the next
        // entry rebuilds everything.
        if (GameScene.player == null) {
            GameScene.player = new Player();
            GameScene.player.spawn(55, 21, false, -1, -1);
            actors = new Actor[14];
            for (int i = 0; i < actors.length; ++i) {
                actors[i] = new Actor();
            }
            enemies = new Enemy[17];
            for (int i = 0; i < enemies.length; ++i) {
                enemies[i] = new Enemy();
            }
            flames = new Enemy[2];
            for (int i = 0; i < flames.length; ++i) {
                flames[i] = new Enemy();
            }
            // Only the array is created here. startLevel creates one Bullet per jar of the level.
            jars = new Bullet[37];
            coins = new Pickup[21];
            for (int i = 0; i < coins.length; ++i) {
                coins[i] = new Pickup();
            }
            pickups = new Pickup[25];
            for (int i = 0; i < pickups.length; ++i) {
                pickups[i] = new Pickup();
            }
        }
        // While the panel is open the mode comes from the menu selection, otherwise from the saved
        // current stage. In both cases the value 3 selects mode 1.
        if (Panel.panelOpen) {
            setStageMode((GameUtil.selection[0] == 3 ? (byte) 1 : (byte) 0));
        }
        else {
            setStageMode((GameUtil.currentStage == 3 ? (byte) 1 : (byte) 0));
        }
        // Spawn arrays belong to the instance and hold three entries per batch. They are allocated
        // once and cleared by unloadAll.
        if (spawnType == null) {
            spawnType = new byte[3];
            spawnCount = new byte[3];
            spawnDelay = new byte[3];
            spawnTimer = new byte[3];
            spawnPending = new boolean[3];
        }
    }

    private void resetState() {
    }

    private void prepareFight() {
    }

    /**
     * Resets per-level flags and loads a level. The map, jar data and wave script come from
     * entries mapEntry, mapEntry - 8 and mapEntry + 8 of the "mapblock" pack. It then chooses
     * per-state actors and sprite packs and places the player and jars. Any exception is logged
     * and leaves the level partly loaded.
     */
    protected void startLevel(final boolean flipMap, final int mapEntry,
            final int spriteId, final int spriteSet, final int frameStart, final int frameEnd,
            final boolean looping,
            final String stageImageName, final int stageImageFrom, final int stageImageTo,
            final String tileImageName, final int tileImageFrom, final int tileImageTo) {
        resetState();
        confirmPending = false;
        deathFlash = false;
        tintPhase = -1;
        Actor.nextWaveSlot = 0;
        skipUpdate = true;
        exitRequested = false;
        shakeDx = 0;
        shakeDy = 0;
        secondHintPage = false;
        try {
            inLevel = true;
            Sprite.maRes.clearCache();
            GameUtil.iconRes.clearCache();
            resetPickups();
            GameUtil.setScreenTint(false, 0);
            GameUtil.clearInput();
            inMenu = false;
            shopActive = false;
            transitionActive = true;
            transitionFrame = 0;
            // The faded intro panel with the stage icon plays for every mode 0 start and for state
            // 14 in either mode. Other starts get the black wipe.
            introPending = (GameMain.state == 14 || stageMode == 0);
            stageCleared = false;
            clearTimerStarted = false;
            resultShown = false;
            revivePrompt = false;
            popupOffset = 0;
            waveIdle = true;
            waveReady = true;
            scriptPos = 0;
            waveEntries = 0;
            // Each spawn entry starts with 8 as its chance argument.
            for (int i = 0; i < spawnTimer.length; ++i) {
                spawnTimer[i] = 8;
            }
            // load the level image and map
            mapSprite = new Sprite(
                    flipMap, spriteId, spriteSet, frameStart, frameEnd, looping);
            Sprite.stageRes = new PackedResource(stageImageName, stageImageFrom, stageImageTo);
            Sprite.stageRes.closeStream();
            final PackedResource mapRes = new PackedResource("mapblock", 24, 0);
            DataInputStream in = mapRes.openEntry(mapEntry);
            // Map header: one unsigned byte for columns and one for rows, then columns times rows
            // tile bytes.
            mapCols = (short) in.readUnsignedByte();
            // One unsigned byte can only count up to 255 columns, so state 14, and state 13 in
            // mode 1, add 256. A header byte of 64 becomes 320 columns, which is 2560 pixels.
            switch (GameMain.state) {
                case 13:
                    if (stageMode == 1) {
                        mapCols += 256;
                    }
                    break;
                case 14:
                    mapCols += 256;
                    break;
                default:
                    break;
            }
            mapRows = (short) in.readUnsignedByte();
            // Puts the last map row 4 pixels above the sprite's extent. With a value of 240 and 20
            // rows, mapOffsetY = 240 - 160 - 4 = 76.
            mapOffsetY = (short) (mapSprite.bounds.width - (mapRows << 3) - 4);
            mapData = new byte[mapCols * mapRows];
            in.readFully(mapData);
            in.close();

            waveScript = null;
            jarData = null;
            // These counts size jarData and the wave script read below. Unmatched states leave
            // both at 0, which gives empty arrays.
            int platformCount = 0, tileCount = 0;
            switch (stageMode) {
                case 0:
                    hintPanelOpen = false;
                    switch (GameMain.state) {
                        case 12:
                            helpShown = false;
                            helpDismissed = true;
                            tileCount = 45;
                            platformCount = 61;
                            break;
                        case 13:
                            Sprite.levelRes = new PackedResource(
                                    tileImageName, tileImageFrom, tileImageTo);
                            Sprite.levelRes.closeStream();
                            tileCount = 87;
                            platformCount = 77;
                            // Seven actors in slots 7 to 13, centred on a point 120 pixels past
                            // the intro pan target. One goes at the centre. Three go 48 pixels to
                            // the left and three 48 pixels to the right, at y 124, 140 and 156.
                            int cloudX = ColorPalette.introPanX13 + 120;
                            for (int i = 0; i <= 6; ++i) {
                                switch (i) {
                                    case 0:
                                        actors[7 + i].spawn((byte) 11, false,
                                                cloudX, 108, (byte) 5, 215, -1);
                                        break;
                                    case 1:
                                    case 2:
                                    case 3:
                                        actors[7 + i].spawn((byte) 4, true,
                                                cloudX - 48,
                                                108 + (i << 4), (byte) 5, 161, 7 + i);
                                        break;
                                    default:
                                        actors[7 + i].spawn((byte) 5, false,
                                                cloudX + 48,
                                                108 + (i - 3 << 4), (byte) 5, 175, 7 + i);
                                        break;
                                }
                            }
                            break;
                        case 14:
                            tileCount = 301;
                            platformCount = 149;
                            break;
                        case 15:
                            tileCount = 177;
                            platformCount = 65;
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (GameMain.state) {
                        case 12:
                            tileCount = 101;
                            platformCount = 81;
                            // The boss section of state 12 starts with three extras in slots 8 to
                            // 10, near the boss, between x 1728 and 1800.
                            actors[8].spawn((byte) 2, false,
                                    1728, 100, (byte) 5, 147, 8);
                            actors[9].spawn((byte) 1, false,
                                    1760, 108, (byte) 5, 125, 9);
                            actors[10].spawn((byte) 3, false,
                                    1800, 196, (byte) 5, 158, 10);
                            break;
                        case 13:
                            tileCount = 163;
                            platformCount = 121;
                            break;
                        case 14:
                            tileCount = 217;
                            platformCount = 141;
                            spawnWave();
                            break;
                        case 15:
                            tileCount = 116;
                            platformCount = 89;
                            spawnWaveAlt();
                            break;
                        default:
                            break;
                    }
                    // Projectiles exist only in mode 1. drawLayerObjects and drawOffscreen test
                    // stageMode before touching them, and unloadLevel releases them.
                    projectiles = new Enemy[6];
                    for (int i = 0; i < projectiles.length; ++i) {
                        projectiles[i] = new Enemy();
                    }
                    Sprite.levelRes = new PackedResource(tileImageName, tileImageFrom, tileImageTo);
                    Sprite.levelRes.closeStream();
                    break;
                default:
                    break;
            }
            in = mapRes.openEntry(mapEntry - 8);
            jarData = new short[platformCount];
            for (int i = 0; i < jarData.length; ++i) {
                jarData[i] = in.readShort();
            }
            in.close();
            in = mapRes.openEntry(mapEntry + 8);
            // waveScript is the wave script that readByte consumes from scriptPos. Its length is
            // the stage-end marker: mode 0 is cleared once scriptPos reaches tileCount. Its first
            // byte also serves as the section count used in updateShake and handleSwitch.
            waveScript = new byte[tileCount];
            in.readFully(waveScript);
            in.close();
            // All three entries have been read, so the pack is closed and released here.
            mapRes.closeStream();
            mapRes.release();

            GameUtil.dialogState = -1;
            switch (GameMain.state) {
                case 12:
                    switch (stageMode) {
                        case 0:
                            // Only mode 0 of state 12 carries the tutorial, so only it loads the
                            // help art.
                            loadHelp();
                            break;
                        case 1:
                            bossSprite = new Sprite(9, 0);
                            pet = new Enemy();
                            pet.spawn(false, (byte) 50, Byte.MIN_VALUE, 0);
                            // spawnBoss fills slot 7. updateDeathFlash and isLastEnemyGone watch
                            // this slot in boss groups.
                            actors[7].spawnBoss((byte) 10, 1832, 140);
                            break;
                        default:
                            break;
                    }
                    // The three o-packs are replaced for each state. unloadLevel releases them,
                    // expecting oaRes to be present.
                    Sprite.oaRes = new PackedResource("oa", 19, 19);
                    Sprite.oaRes.closeStream();
                    Sprite.obRes = new PackedResource("ob", 22, 22);
                    Sprite.obRes.closeStream();
                    Sprite.ocRes = new PackedResource("oc", 20, 20);
                    Sprite.ocRes.closeStream();
                    break;
                case 13:
                    switch (stageMode) {
                        case 0:
                            bossSprite = new Sprite(11, 0);
                            break;
                        case 1:
                            bossSprite = new Sprite(9, 0);
                            pet = new Enemy();
                            pet.spawn(false, (byte) 50, Byte.MIN_VALUE, 0);
                            actors[7].spawnBoss((byte) 11, 1280, 116);
                            break;
                        default:
                            break;
                    }
                    Sprite.oaRes = new PackedResource("oe", 22, 22);
                    Sprite.oaRes.closeStream();
                    Sprite.obRes = new PackedResource("od", 32, 32);
                    Sprite.obRes.closeStream();
                    Sprite.ocRes = new PackedResource("oc", 20, 20);
                    Sprite.ocRes.closeStream();
                    break;
                case 14:
                    switch (stageMode) {
                        case 1:
                            actors[7].spawnBoss((byte) 12, 2472, 156);
                            break;
                        default:
                            break;
                    }
                    pet = new Enemy();
                    pet.spawn(false, (byte) 53, Byte.MIN_VALUE, 0);
                    Sprite.oaRes = new PackedResource("oa", 19, 19);
                    Sprite.oaRes.closeStream();
                    Sprite.obRes = new PackedResource("ob", 22, 22);
                    Sprite.obRes.closeStream();
                    Sprite.ocRes = new PackedResource("of", 18, 18);
                    Sprite.ocRes.closeStream();
                    break;
                case 15:
                    switch (stageMode) {
                        case 0:
                            bossSprite = new Sprite(16, 1);
                            pet = new Enemy();
                            pet.spawn(false, (byte) 55, Byte.MIN_VALUE, 0);
                            break;
                        case 1:
                            actors[7].spawnBoss((byte) 13, 1144, 132);
                            break;
                        default:
                            break;
                    }
                    Sprite.oaRes = new PackedResource("oa", 19, 19);
                    Sprite.oaRes.closeStream();
                    Sprite.obRes = new PackedResource("ob", 22, 22);
                    Sprite.obRes.closeStream();
                    Sprite.ocRes = new PackedResource("oc", 20, 20);
                    Sprite.ocRes.closeStream();
                    break;
                default:
                    break;
            }

            // Collapses the camera window to 0..0. The first wave group's moveCamera(true) then
            // widens it to 0..320.
            Camera.setPosition(0, 0);
            GameScene.player.placeAt(false, mapSprite.bounds.width);
            // jarData[0] holds the jar count, followed by four values per jar
            Bullet.count = (byte) jarData[0];
            int idx = 0;
            // The pre-increments read jar i from entries 4i+1 to 4i+4. For example, jar 1 uses
            // entries 5, 6, 7 and 8.
            for (int i = 0; i < Bullet.count; ++i) {
                jars[i] = new Bullet();
                jars[i].spawn(jarData[++idx], jarData[++idx], jarData[++idx], jarData[++idx]);
            }
            shakeTimer = 0;
            panRunning = false;
            bossPhase = 0;
            // Gives 0 for state 12, 1 for 13, 2 for 14 mode 0, 3 for 14 mode 1 and 4 for 15, one
            // slot per section in the five bestScores.
            stageIndex = (byte) (GameMain.state - 12 + ((GameMain.state >= 14 && (GameMain.state != 14 || stageMode != 0)) ? 1 : 0));
        }
        catch (final Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Clears slots 8 to 13 and places three extras near x 2400 to 2456. It is used for the state
     * 14 boss section on load and when returning from the side area.
     */
    private void spawnWave() {
        resetActors();
        actors[8].spawn((byte) 6, false, 2400, 212, (byte) 5, 185, 8);
        actors[9].spawn((byte) 1, false, 2456, 196, (byte) 5, 125, 9);
        actors[10].spawn((byte) 2, false, 2440, 132, (byte) 5, 147, 10);
    }

    /**
     * Same pattern as spawnWave near x 1112 to 1136. It is used for the state 15 boss section on
     * load and when the camera reaches x 640.
     */
    private void spawnWaveAlt() {
        resetActors();
        actors[8].spawn((byte) 1, false, 1112, 100, (byte) 5, 125, 8);
        actors[9].spawn((byte) 3, false, 1128, 108, (byte) 5, 158, 9);
        actors[10].spawn((byte) 2, false, 1136, 204, (byte) 5, 147, 10);
    }

    protected void setStageMode(final byte mode) {
        GameScene.stageMode = mode;
    }

    /**
     * Two phases. While not reached, the viewport scrolls by panStep until it passes
     * panTarget and then snaps to it. Once reached, a hold waits for the text timer before
     * scrolling back.
     */
    private void updatePan() {
        if (!panRunning) {
            return;
        }
        if (panReached) {
            switch (GameMain.state) {
                case 12:
                    // The hold lasts 32 ticks, or ends early once a key is held after the first 8.
                    // Then the camera pans back left 64 pixels per tick to x 0.
                    if (++transitionTimer <= 32) {
                        if (!GameUtil.isHeld() || transitionTimer <= 8) {
                            return;
                        }
                    }
                    startPan(false, -64, 0);
                    break;
                case 13:
                    switch (stageMode) {
                        case 0:
                            if (++transitionTimer <= 32) {
                                if (!GameUtil.isHeld() || transitionTimer <= 8) {
                                    return;
                                }
                            }
                            startPan(false, -64, 0);
                            break;
                        case 1:
                            // State 13's boss section chains three holds: back to 960, then to the
                            // player clamped to 960..1040, then to 1600. A player at x 1200 gives
                            // 1080, clamped to 1040.
                            switch (bossPhase) {
                                case 0:
                                    if (++transitionTimer <= 32) {
                                        if (!GameUtil.isHeld() || transitionTimer <= 8) {
                                            return;
                                        }
                                    }
                                    ++bossPhase;
                                    startPan(false, -16, 960);
                                    break;
                                case 1:
                                    if (++transitionTimer <= 32) {
                                        if (!GameUtil.isHeld() || transitionTimer <= 8) {
                                            return;
                                        }
                                    }
                                    ++bossPhase;
                                    startPan(false, -16, GameUtil.clamp(player.worldX - 120, 960, 1040));
                                    break;
                                case 2:
                                    if (++transitionTimer <= 32) {
                                        if (!GameUtil.isHeld() || transitionTimer <= 8) {
                                            return;
                                        }
                                    }
                                    startPan(false, -48, 1600);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 14:
                    if (++transitionTimer <= 16) {
                        if (!GameUtil.isHeld() || transitionTimer <= 8) {
                            return;
                        }
                    }
                    startPan(false, -64, 1600);
                    break;
                case 15:
                    // State 15's hold cannot be skipped. The switch sees the timer before it is
                    // increased, so tick 16 changes actor 7 and tick 18 changes actors 8 to 10.
                    switch (transitionTimer) {
                        case 16:
                            actors[7].setMode((byte) 0, 224);
                            break;
                        case 18:
                            for (int i = 3; i > 0; --i) {
                                actors[7 + i].setMode((byte) 1);
                                actors[7 + i].phase = 2;
                            }
                            break;
                        default:
                            break;
                    }
                    if (++transitionTimer > 32) {
                        startPan(false, -64, 0);
                    }
                    break;
                default:
                    break;
            }
        }
        else {
            // The outbound leg uses a positive step and the return leg a negative one. The first
            // test adds a step while the target is not yet passed. The second snaps onto the
            // target once reached or passed. For example, at 1000 moving toward 1040 by 64, the
            // view goes to 1064 and is then set to 1040.
            if (panReverse ? (GameUtil.viewport.getX() <= panTarget)
                    : (GameUtil.viewport.getX() >= panTarget)) {
                GameUtil.viewport.scrollX += panStep;
            }
            if (panReverse ? (GameUtil.viewport.getX() >= panTarget)
                    : (GameUtil.viewport.getX() <= panTarget)) {
                GameUtil.viewport.scrollX = panTarget;
                // Arriving outbound starts the hold. Arriving on the return leg runs per-state
                // cleanup and ends the pan.
                if (panReverse) {
                    panReached = true;
                }
                else {
                    switch (GameMain.state) {
                        case 13:
                            switch (stageMode) {
                                case 0:
                                    resetActors();
                                    actors[7].active = false;
                                    break;
                                case 1:
                                    if (bossPhase == 1) {
                                        actors[7].setMode((byte) 1, 211);
                                        actors[7].delayed = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 15:
                            resetActors();
                            actors[7].setMode((byte) 5, 232);
                            break;
                        default:
                            break;
                    }
                    panRunning = false;
                }
            }
        }
        // updateGame returns early while a pan runs, so state 15's three freed actors are stepped
        // here after tick 18.
        if (GameMain.state == 15 && stageMode == 1 && transitionTimer > 18) {
            for (int i = 3; i > 0; --i) {
                actors[7 + i].update();
            }
        }
    }

    /**
     * The timer restarts so each hold and caption counts from the start of the new leg.
     */
    private void startPan(final boolean reverse, final int step, final int target) {
        panRunning = true;
        panReached = false;
        panReverse = reverse;
        panStep = (byte) step;
        panTarget = (short) target;
        transitionTimer = 0;
    }

    private void drawStageText(final Graphics g) {
        // Captions appear only during the hold, from its second tick on.
        if (!panRunning || !panReached || transitionTimer <= 0) {
            return;
        }
        switch (GameMain.state) {
            case 12:
                drawTextBox(g, "\u5c0f\u5f97\u4eec\uff01\u4e0a\u554a\uff01", "\u54c8\u54c8\u54c8\u2026");
                break;
            case 13:
                switch (stageMode) {
                    case 0:
                        drawTextBox(g, "\u5b69\u513f\u4eec\uff0c", "\u64cd\u7ec3\u8d77\u6765\uff01");
                        break;
                    case 1:
                        switch (bossPhase) {
                            case 0:
                                drawTextBox(g, "\u662f\u4ec0\u4e48\u4eba", "\u5728\u8fd9\u91cc\u6363\u4e71!");
                                break;
                            case 1:
                                drawTextBox(g, "\u609f\u7a7a\uff1a\u54ea\u91cc\u9003\uff01", " ");
                                break;
                            case 2:
                                drawTextBox(g, "\u5b69\u513f\u4eec\uff0c", "\u7ed9\u6211\u4e0a\u554a\uff01");
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                drawTextBox(g, "\u6765\u5f97\u597d!\u6765\u5f97\u597d!", "");
                break;
            default:
                break;
        }
    }

    private void drawTextBox(final Graphics g, final String line1, final String line2) {
        // The box spans the bottom of the screen, from y 271 to 319, and both lines sit inside it
        // at x 9.
        drawPanel(g, 1, 271, 238, 48);
        g.setColor(ColorPalette.paleGold);
        g.drawString(line1, 9, 278, 20);
        g.drawString(line2, 9, 296, 20);
    }

    private void drawPanel(final Graphics g, final int x, final int y, final int width, final int height) {
        // The clip keeps the tiled edge strips inside the box. It is restored to the full screen
        // before the final frame is drawn at the box's vertical centre.
        g.setClip(x, y, width, height);
        GameUtil.fillRectColor(ColorPalette.richBrown, x, y, width, height);
        GameUtil.drawFrame(GameUtil.iconRes.getImage(11), ColorPalette.boxTilesAcross, x, y, 18, (byte) 0, 20, 0);
        GameUtil.drawFrame(GameUtil.iconRes.getImage(11), ColorPalette.boxTilesDown, x, y, 18, (byte) 1, 20, 6);
        GameUtil.drawFrame(GameUtil.iconRes.getImage(10), ColorPalette.boxTilesAcross, x, y + height, 18, (byte) 0, 36, 0);
        GameUtil.drawFrame(GameUtil.iconRes.getImage(10), ColorPalette.boxTilesDown, x + width, y, 18, (byte) 1, 24, 6);
        g.setClip(0, 0, 240, 320);
        GameUtil.drawFrame(GameUtil.iconRes.getImage(0), x, y, 20, 120, y + (height >> 1));
    }

    /**
     * Paints one frame in back-to-front order: backdrop, patch strip, early enemies, map base,
     * player and shadows, then per-row objects, the top map layer and late enemies. The HUD bars
     * and dialogs follow. With tiled set, bossSprite is repeated patchCount times, patchSpacing
     * apart from stripX. Otherwise frame patchId of the stage pack is repeated. vertical, markerX
     * and markerY place the section marker.
     */
    protected void drawScene(final Graphics g, final boolean tiled, final int patchId, final int patchFrame,
            final int patchTransform, final int patchCount, final int patchSpacing, final int patchY,
            final boolean vertical, final int markerX, final int markerY) {
        // Nothing is painted, so the last frame stays on screen while another screen or a pay
        // dialog takes over.
        if (exitRequested) {
            return;
        }
        UiResources.setTint(screenTint);
        // The fill starts at y 41 because the HUD strip above it is painted black later.
        GameUtil.fillRectColor(backdropColor, 0, 41, 240, Layout.viewHeight);
        if (!hideWorld) {
            drawBackground(g);
            if (!GameScene.player.specialActive) {
                // State 15 mode 0 draws the strip twice, the second time with variant 21, and
                // paints the pet between the two passes.
                final boolean bossIntro = GameMain.state == 15 && stageMode == 0;
                if (tiled) {
                    for (int i = 0; i < (bossIntro ? 2 : 1); ++i) {
                        for (int j = 0; j < patchCount; ++j) {
                            bossSprite.draw(false, 0, stripX + j * patchSpacing + shakeDx, patchY + shakeDy, 20, 0, (i == 0) ? ((byte) 0) : ((byte) 21), true, Byte.MAX_VALUE, Byte.MAX_VALUE);
                        }
                        if (bossIntro && i == 0) {
                            pet.paintAt(GameUtil.viewport.getRight() - 60, GameUtil.viewport.getY() + 8, 0);
                        }
                    }
                }
                else if (GameMain.state != 13) {
                    // State 13 gets no patch strip. In the same state updateStripX also leaves
                    // stripX alone when not reversed.
                    GameUtil.drawFrame(Sprite.stageRes.getCachedImage(patchId, (byte) patchFrame, (byte) patchTransform),
                            patchCount, stripX, patchY + 41, patchSpacing, (byte) 0, 20, 0);
                }
                // Enemies above row 0 or offscreen go behind the map.
                drawOffscreen(g, true);
                if (GameMain.state == 14) {
                    flames[0].paint(g);
                }
                // The base layer is variant 0 on the level. In the side area it is 21 when entered
                // by up and 22 when entered by right.
                mapSprite.draw(false, 0, 0, -4, 20, 0, inLevel ? ((byte) 0) : (enteredByUp ? ((byte) 21) : ((byte) 22)), true, Byte.MAX_VALUE, Byte.MAX_VALUE);
                if (GameMain.state == 13 && stageMode == 1) {
                    for (int k = 0; k < flames.length; ++k) {
                        flames[k].paint(g);
                    }
                }
                GameScene.player.paint(g);
                for (int l = 0; l < actors.length; ++l) {
                    actors[l].paintShadow(g);
                }
            }
        }
        // The in-world marker goes under the row objects. The screen-space marker is drawn near
        // the end, over everything else.
        drawOverlay(g, true, vertical, markerX, markerY);
        // Painter's order per map row: back coins and jars, actors, back enemies, player,
        // pickups, front enemies, then front coins and jars. The extra row mapRows + 1 only
        // draws the map layer and then stops.
        for (int i = 0; i <= mapRows + 1; ++i) {
            boolean drawLayer = false;
            if (!hideWorld && !GameScene.player.specialActive) {
                switch (GameMain.state) {
                    case 12:
                        if (stageMode == 1) {
                            drawLayer = true;
                        }
                        break;
                    case 13:
                        if (stageMode == 1) {
                            // State 13 mode 1 draws the per-row layer everywhere except the side
                            // area entered by up.
                            drawLayer = !(!inLevel && enteredByUp);
                        }
                        break;
                    case 14:
                    case 15:
                        drawLayer = true;
                        break;
                    default:
                        break;
                }
                if (drawLayer) {
                    mapSprite.draw(i, mapRows, 0, -4, 20, 0, (byte) 2, true, Byte.MAX_VALUE, Byte.MAX_VALUE);
                }
            }
            if (i == mapRows + 1) {
                break;
            }
            for (int j = 0; j < coins.length; ++j) {
                if (coins[j].mapRow == i && !coins[j].front) {
                    coins[j].paintFront(g);
                }
            }
            for (int j = 0; j < Bullet.count; ++j) {
                if (jars[j].mapRow == i && !jars[j].front) {
                    jars[j].paint(g);
                }
            }
            for (int j = 0; j < actors.length; ++j) {
                if (actors[j].mapRow == i) {
                    actors[j].paint(g);
                }
            }
            drawLayerObjects(g, false, i);
            if (GameScene.player.mapRow == i) {
                GameScene.player.paintFront(g);
            }
            for (int j = 0; j < pickups.length; ++j) {
                if (pickups[j].mapRow == i) {
                    pickups[j].paint(g);
                }
            }
            drawLayerObjects(g, true, i);
            for (int j = 0; j < coins.length; ++j) {
                if (coins[j].mapRow == i && coins[j].front) {
                    coins[j].paintFront(g);
                }
            }
            for (int j = 0; j < Bullet.count; ++j) {
                if (jars[j].mapRow == i && jars[j].front) {
                    jars[j].paint(g);
                }
            }
        }
        // Map layer 1 covers every row object. In state 14 the second flame is drawn over it.
        if (!hideWorld && !GameScene.player.specialActive) {
            mapSprite.draw(false, 0, 0, -4, 20, 0, (byte) 1, true, Byte.MAX_VALUE, Byte.MAX_VALUE);
            if (GameMain.state == 14) {
                flames[1].paint(g);
            }
        }
        // Enemies below the grid or airborne go over the map.
        drawOffscreen(g, false);
        g.setColor(0);
        // Covers the 41-pixel HUD strip and the bottom bar before the HUD and dialogs are drawn.
        // Layers drawn later cover earlier ones, so the shop prompt is topmost.
        GameUtil.fillRect(0, 0, 240, 41);
        GameUtil.fillRect(0, 320, 240, -Layout.bottomBarH);
        GameScene.player.paintHud(g);
        drawEntryWipe(g);
        drawHints();
        drawMenu(g);
        drawStageText(g);
        drawGameOver(g);
        drawClear(g);
        drawOverlay(g, false, vertical, markerX, markerY);
        drawShop(g);
    }

    /**
     * bob is -1 at step 0, +1 at step 2 and 0 at steps 1 and 3, a one-pixel wobble. The step
     * advances only on calls that draw a marker.
     */
    private void drawOverlay(final Graphics g, final boolean inWorld, final boolean vertical, final int markerX, final int markerY) {
        if (skipUpdate || !inLevel) {
            return;
        }
        final int bob = (popupOffset == 0) ? -1 : ((popupOffset == 2) ? 1 : 0);
        if (inWorld) {
            // The in-world marker appears only on a cleared mode 0 stage outside state 14. It is
            // drawn at markerX and markerY in world coordinates and bobs across its axis.
            if (GameMain.state == 14 || stageMode == 1 || !stageCleared) {
                return;
            }
            GameUtil.drawFrame(Sprite.miscRes.getImage(19), markerX - GameUtil.viewport.getX() + (vertical ? bob : 0), markerY - GameUtil.viewport.getY() + (vertical ? 0 : bob) + 41, vertical ? 10 : 33, vertical ? 0 : 5);
        }
        else {
            // While panning between sections, the marker is drawn fixed at screen x 120, y 81.
            if (!cameraPanning) {
                return;
            }
            g.drawImage(Sprite.miscRes.getImage(19), 120 + bob, 81, 17);
        }
        popupOffset = (byte) GameUtil.cycle(false, popupOffset, 0, 3, 1);
    }

    /**
     * Per-frame world update. transitionReady lets a cleared mode 0 stage switch to mode 1.
     * updatePlayer is passed to updateStripX as its reverse flag. The four direction flags go to
     * handleSwitch. The gates run in a fixed order, and each one that holds the frame returns
     * before the pools are stepped.
     */
    protected void updateGame(final boolean transitionReady, final boolean updatePlayer, final int stripPeriod, final boolean up, final boolean left, final boolean right, final boolean down) {
        // The death flash freezes the frame before any other state is touched.
        if (updateDeathFlash()) {
            return;
        }
        skipUpdate = false;
        // While the entry panel or wipe plays, only updateEnter runs.
        if (transitionActive) {
            skipUpdate = true;
            updateEnter();
            return;
        }
        updatePan();
        // During a pan only the strip scroll and, in mode 1 outside state 15, the pet move.
        if (panRunning) {
            skipUpdate = true;
            updateStripX(updatePlayer, stripPeriod);
            switch (stageMode) {
                case 1:
                    if (GameMain.state != 15) {
                        pet.update();
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        updateGameOver();
        if (revivePrompt) {
            skipUpdate = true;
            return;
        }
        updateMenu();
        if (inMenu) {
            skipUpdate = true;
            return;
        }
        updateShop();
        if (shopActive) {
            skipUpdate = true;
            return;
        }
        // An open tutorial panel stops the world but leaves skipUpdate false, so the overlay
        // marker can still be drawn.
        updateStageFlow();
        if (hintPanelOpen) {
            return;
        }
        updateClear();
        if (resultShown) {
            return;
        }
        switch (stageMode) {
            case 0:
                // Switching to mode 1 keeps the shared packs and pools: unloadLevel(false), then
                // the new mode, then the subclass rebuilds the level in initScreen.
                if (stageCleared && GameScene.player.phase == 2 && transitionReady) {
                    unloadLevel(false);
                    setStageMode((byte) 1);
                    initScreen();
                }
                break;
            case 1:
                for (int i = 0; i < projectiles.length; ++i) {
                    projectiles[i].update();
                }
                if (GameMain.state == 13) {
                    for (int i = 0; i < flames.length; ++i) {
                        // In state 13, flames respawn only while the camera's left edge is 320 or
                        // 1280. Their spawn argument is the slot index plus 1 or plus 3.
                        if (!flames[i].active && (Camera.leftX == 320 || Camera.leftX == 1280) && GameUtil.chance(16)) {
                            flames[i].spawn(false, (GameUtil.chance(2) ? ((byte) 51) : ((byte) 52)), Byte.MIN_VALUE, i + ((Camera.leftX == 320) ? 1 : 3));
                        }
                    }
                    // Once actor 7 reaches x 1280 in sub-state 16 during boss phase 1, an outbound
                    // pan to 1040 starts.
                    if (bossPhase == 1 && actors[7].worldX == 1280 && actors[7].subState == 16) {
                        startPan(true, 16, 1040);
                    }
                }
                break;
            default:
                break;
        }
        // State 14 always updates the pet. Other states update it only in mode 1 outside state 15.
        switch (GameMain.state) {
            case 14:
                pet.update();
                for (int i = 0; i < flames.length; ++i) {
                    if (!flames[i].active && GameUtil.chance(32)) {
                        flames[i].spawn(false, (byte) 54, Byte.MIN_VALUE, i);
                    }
                }
                break;
            default:
                if (stageMode != 0 && GameMain.state != 15) {
                    pet.update();
                }
                break;
        }
        // Movement between the level and the side area is checked before enemies move, so they
        // step in the new area on this frame.
        handleSwitch(up, left, right, down);
        for (int i = 0; i < enemies.length; ++i) {
            enemies[i].update();
        }
        for (int i = 0; i < flames.length; ++i) {
            flames[i].update();
        }
        // Wave spawning and stage-clear checks run only on the main level.
        if (GameScene.inLevel) {
            updateWaves();
        }
        GameScene.player.update();
        // On the level without a boss, slots 0 to 7 update. With a boss, slots 7 to 13 update,
        // except while panning. In the side area, slots 8 to 13 update.
        if (!inLevel || !bossPresent || !cameraPanning) {
            for (int i = inLevel ? (bossPresent ? 7 : 0) : 8; i < (inLevel && !bossPresent ? 8 : actors.length); ++i) {
                actors[i].update();
            }
        }
        GameScene.player.updateEffects();
        for (int i = 0; i < Bullet.count; ++i) {
            jars[i].update();
        }
        // Both flags are cleared so that collect and update can report only what was taken this
        // frame.
        Pickup.coinTaken = false;
        for (int i = 0; i < coins.length; ++i) {
            coins[i].collect();
        }
        Pickup.pickupTaken = false;
        for (int i = 0; i < pickups.length; ++i) {
            pickups[i].update();
        }
        // During the special, stripeX keeps the stripe phase inside 36 px of the right edge. With rightX
        // 640 and right 300: 340 % 36 = 16, so 16 + 282 = 298.
        if (GameScene.player.specialActive) {
            stripeX = (short) (Camera.rightX - GameUtil.viewport.getRight());
            stripeX %= 36;
            stripeX += GameUtil.viewport.getRight() - 18;
            // shimmerPhase wraps from 53 to 0, matching the two 27-step halves of the sway in
            // drawBackground.
            if (++shimmerPhase > 53) {
                shimmerPhase = 0;
            }
            // During the special, the strip moves at full view pace with a 252-pixel period.
            stripX = (short) GameUtil.stripOffset(GameUtil.viewport.getX(), 1, 252);
        }
        else {
            updateStripX(updatePlayer, stripPeriod);
        }
        // Score is capped at six digits.
        if (GameScene.player.score > 999999) {
            GameScene.player.score = 999999;
        }
        updateShake();
    }

    /**
     * Returns true to freeze the frame. While deathFlash is set, tintPhase steps through 0..23,
     * and the tint toggles every two steps (on at 0–1, off at 2–3 and so on). The frame may update
     * on 7, 15 and 23, and the flag clears on the call after 23.
     */
    private boolean updateDeathFlash() {
        if (deathFlash) {
            if (tintPhase == 23) {
                deathFlash = false;
                GameUtil.setScreenTint(false, 0);
                return false;
            }
            tintPhase = (byte) GameUtil.cycle(false, tintPhase, 0, 23, 1);
            switch (0x1 & tintPhase >> 1) {
                case 0:
                    GameUtil.setScreenTint(true, 16711680);
                    break;
                case 1:
                    GameUtil.setScreenTint(false, 0);
                    break;
                default:
                    break;
            }
            switch (tintPhase) {
                case 7:
                case 15:
                case 23:
                    return false;
                default:
                    return true;
            }
        }
        // Only an armed flash can start. After a flash, tintPhase stays at 23 until a level start
        // or revive sets it back to -1.
        if (tintPhase < 0) {
            // Triggers on the last life at zero hp, or when a boss group's slot 7 actor reaches
            // zero hp.
            if ((Player.lives == 1 && GameScene.player.hp <= 0) || (bossPresent && actors[7].hp <= 0)) {
                deathFlash = true;
                return true;
            }
        }
        return false;
    }

    /**
     * With fullGameUnlocked and no panel, it offers a revive for 500 ingots, and cancel restarts
     * the section in mode 0. Otherwise a yes/no menu revives for free or leaves for state 10.
     */
    private void updateGameOver() {
        if (!revivePrompt) {
            return;
        }
        if (GameUtil.fullGameUnlocked && !Panel.panelOpen) {
            Panel.stepOpening(true);
            // The prompt text and its line data are prepared when the dialog reaches state 2,
            // before drawPurchasePrompt needs them.
            if (GameUtil.dialogState == 2) {
                shopTitle = "";
                shopBody = "\u7acb\u5373\u539f\u5730\u590d\u6d3b\uff0c\u53ef\u4ee5\u4fdd\u7559\u539f\u6709\u6cd5\u5b9d\u3001\u7cbe\u795e\uff0c\u6d88\u8017500\u4e2a\u5143\u5b9d\u3002";
                shopTitleLines = TextTable.computeLineWidths(shopTitle, 220, 12);
                shopBodyLines = TextTable.computeLineWidths(shopBody, 220, 12);
            }
            if (GameUtil.dialogState < 0) {
                if (GameUtil.confirmPressed()) {
                    GameUtil.clearInput();
                    // Ingots are taken and saved before the revive. If there are too few, pay
                    // dialog 5 opens and the prompt stays.
                    if (GameUtil.ingots >= 500) {
                        GameUtil.ingots -= 500;
                        GameMain.saveGameData();
                        revivePrompt = false;
                        GameScene.player.revive();
                        GameUtil.saveData();
                        tintPhase = -1;
                        resetState();
                    }
                    else {
                        GameMain.showPayDialog(5);
                    }
                }
                // Cancel clears the save flag, resets the player and rebuilds the level from mode
                // 0.
                if (GameUtil.cancelPressed()) {
                    GameUtil.clearSaveFlag(false);
                    GameScene.player.restart();
                    unloadLevel(false);
                    setStageMode((byte) 0);
                    initScreen();
                }
            }
        }
        else {
            Panel.stepOpening(true);
            if (GameUtil.dialogState == 2) {
                GameUtil.showDialog(9);
            }
            if (GameUtil.dialogState < 0) {
                GameUtil.setCursor(0, true);
                if (GameUtil.selectPressed()) {
                    // Row 0 revives and row 1 requests state 10. The sound plays for either
                    // choice.
                    switch (GameUtil.selection[0]) {
                        case 0:
                            revivePrompt = false;
                            GameScene.player.revive();
                            tintPhase = -1;
                            break;
                        case 1:
                            GameMain.requestState(10);
                            break;
                        default:
                            break;
                    }
                    GameUtil.playSound(3);
                }
            }
        }
    }

    private void drawGameOver(final Graphics g) {
        if (!revivePrompt) {
            return;
        }
        // This follows the same branch as updateGameOver, so each path draws the prompt it
        // handles.
        if (GameUtil.fullGameUnlocked && !Panel.panelOpen) {
            if (GameUtil.dialogState == 2 || GameUtil.dialogState < 0) {
                drawPurchasePrompt(g);
            }
        }
        else {
            Panel.paintPanel(true, true, false);
            String optionText = "";
            if (GameUtil.dialogState < 0) {
                // Four lines at Layout.menuSpacing. Rows 2 and 3 are the choices, highlighted to
                // follow selection[0].
                for (int i = 0; i < 4; ++i) {
                    g.setColor(ColorPalette.paleGold);
                    switch (i) {
                        case 0:
                            optionText = "\u6e38\u620f\u5931\u8d25";
                            break;
                        case 1:
                            optionText = "\u662f\u5426\u7ee7\u7eed\u6e38\u620f\uff1f";
                            break;
                        case 2:
                            if (GameUtil.selection[0] == 0) {
                                g.setColor(ColorPalette.brightYellow);
                            }
                            optionText = "\u662f";
                            break;
                        case 3:
                            if (GameUtil.selection[0] == 1) {
                                g.setColor(ColorPalette.brightYellow);
                            }
                            optionText = "\u5426";
                            break;
                        default:
                            break;
                    }
                    g.drawString(optionText, 120, Layout.menuY + i * Layout.menuSpacing, 17);
                }
            }
        }
    }

    /**
     * Runs once a stage is cleared in state 14 or in any mode 1 section. The first call starts a
     * 5-second wait and plays a sound. Once the wait ends the result box opens, or state 10 is
     * requested if a panel is open. After that it waits for confirm or cancel.
     */
    private void updateClear() {
        if ((GameMain.state != 14 && stageMode != 1) || !stageCleared) {
            return;
        }
        if (resultShown) {
            Panel.stepOpening(true);
            if (GameUtil.dialogState < 0) {
                switch (GameMain.state) {
                    case 15:
                        // In state 15 the first confirm records the score and shows panel message
                        // 4. Every later call starts the timed panel.
                        if (confirmPending) {
                            Panel.startPanelTimed(10);
                            break;
                        }
                        if (confirmPending = GameUtil.confirmPressed()) {
                            recordScore();
                            Panel.showPanelMessage(4);
                            GameUtil.viewport.setViewport(0, 0, 240, 320);
                        }
                        break;
                    default:
                        if (!GameUtil.confirmPressed() && !GameUtil.cancelPressed()) {
                            break;
                        }
                        exitRequested = true;
                        // A confirm in state 14 mode 0 records the score and moves straight into
                        // the boss section of the same state.
                        if (GameMain.state == 14 && stageMode != 1 && !GameUtil.cancelPressed()) {
                            recordScore();
                            unloadLevel(false);
                            setStageMode((byte) 1);
                            initScreen();
                            GameMain.requestState(14);
                            break;
                        }
                        // In state 12, when pay dialog 1 opens, the best scores are merged and
                        // written to storage directly, and the stage does not advance.
                        if (GameMain.state == 12 && GameMain.showPayDialog(1)) {
                            GameUtil.bestScores[stageIndex] = Math.max(GameUtil.bestScores[stageIndex], stageScore);
                            for (int i = 0; i < 5; ++i) {
                                UiResources.writeValue(GameUtil.bestScores[i], 196, i);
                            }
                            UiResources.commitSave();
                            return;
                        }
                        recordScore();
                        // Confirm moves to the next game state and cancel goes to state 10.
                        GameMain.requestState(GameUtil.confirmPressed() ? (GameMain.state + 1) : 10);
                        break;
                }
            }
        }
        else if (clearTimerStarted) {
            // The player keeps playing for 5000 ms after the clear before the result box appears.
            if (System.currentTimeMillis() - clearStartTime > 5000L) {
                if (Panel.panelOpen) {
                    GameMain.requestState(10);
                }
                else {
                    resultShown = true;
                    stageScore = GameScene.player.score;
                    transitionTimer = 0;
                    GameUtil.dialogState = 0;
                    clearTimerStarted = false;
                }
            }
        }
        else {
            clearTimerStarted = true;
            GameUtil.playSound(8);
            clearStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Banks the finished section: it clears the running score, keeps the player's hp for the next
     * section and merges stageScore into the best score. currentStage is state - 12 + 1, or + 2
     * from state 14 on outside mode 0. So state 13 gives 2 and state 14 mode 1 gives 4. State 15
     * sets maxStage to 5.
     */
    public static final void recordScore() {
        player.score = 0;
        GameUtil.savedHp = (byte) player.hp;
        GameUtil.bestScores[stageIndex] = Math.max(GameUtil.bestScores[stageIndex], stageScore);
        if (GameMain.state == 15) {
            GameUtil.maxStage = 5;
        }
        else {
            GameUtil.currentStage = (byte) (GameMain.state - 12 + ((GameMain.state >= 14 && stageMode != 0) ? 2 : 1));
            // Unlocked and maximum stages only ever rise.
            GameUtil.unlockedStage = (byte) Math.max(GameUtil.unlockedStage, GameUtil.currentStage + 1);
            GameUtil.maxStage = (byte) Math.max(GameUtil.maxStage, GameUtil.currentStage);
        }
        GameUtil.saveData();
    }

    private void drawClear(final Graphics g) {
        if (!resultShown) {
            return;
        }
        switch (GameMain.state) {
            case 15:
                if (confirmPending) {
                    Panel.paintPanel(g, true);
                    break;
                }
                drawResultBox(g, false, "\u786e\u5b9a", "");
                break;
            default:
                drawResultBox(g, true, "\u7ee7\u7eed", "\u8fd4\u56de");
                break;
        }
    }

    /**
     * Draws the clear title, plus a new-record line when stageScore beats the stored best.
     * recordScore raises that best only after a key is pressed, so the line stays visible until
     * then.
     */
    private void drawResultBox(final Graphics g, final boolean showRight, final String leftLabel, final String rightLabel) {
        Panel.paintPanel(true, false, false);
        if (GameUtil.dialogState < 0) {
            g.setColor(ColorPalette.paleGold);
            g.drawString("\u6210\u529f\u8fc7\u5173", 120, Layout.titleY + 1, 33);
            if (stageScore > GameUtil.bestScores[stageIndex]) {
                g.drawString("\u65b0\u9ad8\u5206\u8bb0\u5f55\uff01", 120, Layout.titleY + 1, 17);
            }
        }
        GameUtil.drawButton(true, true, leftLabel, 0, ColorPalette.paleGold, ColorPalette.paleGold);
        if (showRight) {
            GameUtil.drawButton(false, true, rightLabel, 0, ColorPalette.paleGold, ColorPalette.paleGold);
        }
    }

    /**
     * Sets stripX for a strip repeated every period px that moves at a quarter of the view's pace,
     * the other way when reverse. State 13 skips the forward strip.
     */
    private void updateStripX(final boolean reverse, final int period) {
        if (reverse) {
            stripX = (short) GameUtil.stripOffsetReverse(GameUtil.viewport.getX(), 4, period);
        }
        else if (GameMain.state != 13) {
            stripX = (short) GameUtil.stripOffset(GameUtil.viewport.getX(), 4, period);
        }
    }

    /**
     * Offsets are zeroed on every call, so each shake offset lasts one frame. The timer is
     * decreased before the pattern is chosen. In mode 0, steps 7 and 3 give dx -1 and steps 5 and
     * 1 give dx +1, all with dy -4.
     */
    private void updateShake() {
        shakeDx = 0;
        shakeDy = 0;
        if (shakeTimer <= 0) {
            return;
        }
        --shakeTimer;
        switch (shakeMode) {
            case 0:
                switch (shakeTimer) {
                    case 1:
                    case 5:
                        shakeDx = 1;
                        shakeDy = -4;
                        break;
                    case 3:
                    case 7:
                        shakeDx = -1;
                        shakeDy = -4;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (shakeTimer) {
                    case 1:
                        shakeDx = 2;
                        break;
                    case 3:
                        shakeDx = -2;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (shakeTimer) {
                    case 1:
                        shakeDy = -4;
                        break;
                    case 3:
                        shakeDy = -4;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        GameUtil.viewport.scrollY += shakeDy;
        // Horizontal shake is dropped at the scroll limits. Inside the level these are 0 and
        // waveScript[0] * 320 minus the view width. Outside, they are leftX and rightX minus the
        // width.
        if ((shakeDx < 0 && GameUtil.viewport.scrollX <= (inLevel ? 0 : Camera.leftX))
                || (shakeDx > 0 && GameUtil.viewport.scrollX >= (inLevel ? waveScript[0] * 320 : Camera.rightX) - GameUtil.viewport.getWidth())) {
            shakeDx = 0;
            return;
        }
        GameUtil.viewport.scrollX += shakeDx;
    }

    /**
     * Mode 0 lasts 8 ticks and modes 1 and 2 last 4. Other modes leave the timer as it is.
     */
    public static final void startShake(final byte mode) {
        GameScene.shakeMode = mode;
        switch (mode) {
            case 0:
                shakeTimer = 8;
                break;
            case 1:
            case 2:
                shakeTimer = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Intro path: the panel fades in and ends after 16 frames, or earlier when a key is held once
     * dialogState is below -1. The first time ever, it also sets and saves unlockBit2. State 13
     * then starts its intro pan. Wipe path: it ends after 4 frames, then starts state 12's intro
     * pan, or state 15's when on the level at camera x 0.
     */
    private void updateEnter() {
        if (introPending) {
            Panel.fadePanel(true);
            if (++transitionFrame > 16 || GameUtil.dialogState < -1 && GameUtil.isHeld()) {
                if (!GameUtil.unlockBit2) {
                    GameUtil.unlockBit2 = true;
                    GameMain.saveGameData();
                }
                transitionActive = false;
                introPending = false;
                switch (GameMain.state) {
                    case 13:
                        startPan(true, 64, ColorPalette.introPanX13);
                        break;
                    default:
                        break;
                }
            }
        }
        else if (++transitionFrame > 4) {
            transitionActive = false;
            switch (GameMain.state) {
                case 12:
                    startPan(true, 64, ColorPalette.introPanX12);
                    break;
                case 15:
                    if (inLevel && Camera.leftX == 0) {
                        startPan(true, 64, ColorPalette.introPanX15);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Case 3 draws icon 14 like case 2 but with the altLayout layout values.
     */
    public static final void drawStageIcon(final int iconIndex, final int y) {
        // Nothing is drawn until dialogState falls below -1.
        if (GameUtil.dialogState < -1) {
            int frameW = 0;
            int frameH = 0;
            int iconImgId = 0;
            boolean altLayout = false;
            switch (iconIndex) {
                case 0:
                    frameW = 21;
                    frameH = 21;
                    iconImgId = 12;
                    break;
                case 1:
                    frameW = 22;
                    frameH = 20;
                    iconImgId = 13;
                    break;
                case 3:
                    altLayout = true;
                    // falls through: same icon as case 2, drawn in the alternate layout
                case 2:
                    frameW = 22;
                    frameH = 20;
                    iconImgId = 14;
                    break;
                case 4:
                    frameW = 22;
                    frameH = 19;
                    iconImgId = 15;
                    break;
                default:
                    break;
            }
            GameUtil.drawFrame(GameUtil.iconRes.getImage(iconImgId), true, frameW, frameH, 204, 0, altLayout ? 2 : 5, altLayout ? 6 : -1, altLayout ? 8 : -1, 120, y, 3);
        }
    }

    /**
     * Plays the entry effect. The intro panel shows the stage icon. The wipe covers y 41 to 260 in
     * 2-pixel rows.
     */
    private void drawEntryWipe(final Graphics g) {
        if (!transitionActive) {
            return;
        }
        int endY;
        if (introPending) {
            Panel.paintPanelBody(g, false, Layout.introY, 44);
            // The icon index is 0 for state 12, 1 for 13, 2 for 14 mode 0, 3 for 14 mode 1 and 4
            // for 15, which matches the cases in drawStageIcon. In mode 1 the intro panel only
            // appears in state 14, because of introPending's rule in startLevel.
            drawStageIcon((GameMain.state - 12) + ((GameMain.state <= 14 && stageMode != 1) ? 0 : 1), Layout.titleY);
        }
        else {
            g.setColor(0);
            // The wipe ends at min(320, 220) + 41 = 261.
            endY = Math.min(320, 220) + 41;
            for (int i = 41; i < endY; i += 2) {
                // Each row is 240 minus a random amount up to 60 times the frame, so by frame 4
                // rows can shrink to nothing. On the level it grows from the left edge; in the
                // side area the width is negative and starts at x 240.
                GameUtil.fillRect(inLevel ? 0 : 240, i, (240 - GameUtil.randRange(0, 60 * transitionFrame)) * (inLevel ? 1 : -1), 2);
            }
        }
    }

    /**
     * Draws the purchase or revive text panel and also reads the scroll keys, so the scroll
     * changes while painting. A red title, if present, pushes the body down by 20 pixels per line
     * plus 10.
     */
    private void drawPurchasePrompt(final Graphics g) {
        UiResources.setTint(0);
        int top = 28;
        g.setColor(0xFFFFFF);
        GameUtil.drawLine(0xFFFFFF, 0, top - 3, 240, top - 3);
        if (shopTitle.length() > 0) {
            g.setColor(0xFF0000);
            SmsSendPanel.drawWrappedText(g, shopTitle, 120, top, 17, shopTitleLines);
            top += shopTitleLines[0] * 20 + 10;
        }
        // bodyHeight is the body height left above y 292. Each text row is 20 px. With no title,
        // top = 28 and bodyHeight = 264, so 13 rows show and the clip is 260 px high.
        final int bodyHeight = 292 - top;
        // The body scrolls only when it has more lines than whole 20-pixel rows fit. It is then
        // left-aligned at x 5 with a scrollbar at x 230.
        final boolean scrollable = bodyHeight / 20 < shopBodyLines[0];
        g.setColor(0xFFFFFF);
        g.drawLine(0, top + bodyHeight + 3, 239, top + bodyHeight + 3);
        g.setClip(0, top, 240, bodyHeight / 20 * 20);
        g.setColor(0xFFFFFF);
        SmsSendPanel.drawWrappedText(g, shopBody, scrollable ? 5 : 120, top - shopScroll * 20, scrollable ? 20 : 17, shopBodyLines);
        g.setClip(0, 0, 240, 320);
        if (scrollable) {
            SmsSendPanel.drawScrollbar(g, 230, top, bodyHeight, shopScroll, shopBodyLines[0]);
        }
        // Scrolling is bounded so the last line can reach the bottom row but not pass it, and the
        // first line cannot go below row 0.
        switch (UiResources.keyCode) {
            case -2:
            case 56:
                if (shopScroll + bodyHeight / 20 < shopBodyLines[0]) {
                    ++shopScroll;
                }
                break;
            case -1:
            case 50:
                if (shopScroll > 0) {
                    --shopScroll;
                }
                break;
            default:
                break;
        }
        GameUtil.drawButton(true, false, "\u662f", 0, 0xFFFFFF, 0);
        GameUtil.drawButton(false, false, "\u5426", 0, 0xFFFFFF, 0);
    }

    /**
     * Builds the visible shop list. Item 0 is always present. Item 1 appears while ingots are at
     * most 2000000000. Item 2 appears with fullGameUnlocked and fewer than 10 lives. Items 3 to 5
     * appear until bought. The count returned is at most 6, matching shopFlags.
     */
    private static final byte buildShopFlags() {
        byte n = 0;
        shopFlags[n++] = 0;
        if (GameUtil.ingots <= 2000000000) {
            shopFlags[n++] = 1;
        }
        if (GameUtil.fullGameUnlocked) {
            if (Player.lives < 10) {
                shopFlags[n++] = 2;
            }
        }
        if (!GameUtil.unlockedA) {
            shopFlags[n++] = 3;
        }
        if (!GameUtil.unlockedB) {
            shopFlags[n++] = 4;
        }
        if (!GameUtil.unlockedC) {
            shopFlags[n++] = 5;
        }
        return n;
    }

    /**
     * The shop runs only when no panel, death flash, result, menu or zero hp gets in the way. It
     * has three stages: list, detail prompt and success notice. The cancel key opens it, unless a
     * hint panel is showing.
     */
    private void updateShop() {
        if (!Panel.panelOpen && !deathFlash && !resultShown && !inMenu && GameScene.player.hp > 0) {
            if (shopActive) {
                if (purchaseDone) {
                    if (GameUtil.confirmPressed()) {
                        // After a purchase, confirm closes the shop for item 0, or rebuilds the
                        // list for items 3 to 5 so the bought item disappears.
                        switch (shopFlags[GameUtil.selection[0]]) {
                            case 0:
                                shopActive = false;
                                resetState();
                                break;
                            case 3:
                            case 4:
                            case 5:
                                shopDetail = false;
                                openShopMenu(false);
                                break;
                            default:
                                break;
                        }
                        purchaseDone = false;
                    }
                    return;
                }
                if (shopDetail) {
                    if (GameUtil.cancelPressed()) {
                        shopDetail = false;
                        GameUtil.selection[0] = 0;
                    }
                    if (GameUtil.confirmPressed()) {
                        switch (shopFlags[GameUtil.selection[0]]) {
                            case 0:
                                // The artifact pack costs 2000 ingots and overwrites all seven
                                // artifact slots. Even entries get types 0, 1, 3, 4, 7, 8 and 11,
                                // odd entries get count 4, and artifactIndex[k] is 2k. For
                                // example, entry 4 is type 3 with artifactIndex[2] = 4, and entry
                                // 5 is its count 4.
                                if (GameUtil.ingots >= 2000) {
                                    GameUtil.ingots -= 2000;
                                    int artifact = 0;
                                    // even slots hold an artifact type, odd slots its count
                                    for (byte slot = 0; slot < 14; slot++) {
                                        if ((slot & 1) == 0) {
                                            switch (slot) {
                                                case 0:
                                                    artifact = 0;
                                                    break;
                                                case 2:
                                                    artifact = 1;
                                                    break;
                                                case 4:
                                                    artifact = 3;
                                                    break;
                                                case 6:
                                                    artifact = 4;
                                                    break;
                                                case 8:
                                                    artifact = 7;
                                                    break;
                                                case 10:
                                                    artifact = 8;
                                                    break;
                                                case 12:
                                                    artifact = 11;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            GameUtil.artifactIndex[slot >> 1] = slot;
                                        }
                                        else {
                                            artifact = 4;
                                        }
                                        GameUtil.artifactData[slot] = (byte) artifact;
                                    }
                                    Player.artifactCount = 7;
                                    Player.selectedArtifact = 0;
                                    GameMain.saveGameData();
                                    GameUtil.saveData();
                                    purchaseDone = true;
                                    break;
                                }
                                GameMain.showPayDialog(5);
                                break;
                            case 2:
                                // Each 500-ingot life rebuilds the list with the same row
                                // selected. The body's last character is replaced by the new
                                // count, so 3 lives shown becomes 4. At 10 lives the detail view
                                // closes.
                                if (GameUtil.ingots >= 500) {
                                    GameUtil.ingots -= 500;
                                    if (++Player.lives >= 10) {
                                        shopDetail = false;
                                    }
                                    GameMain.saveGameData();
                                    GameUtil.saveData();
                                    openShopMenu(true);
                                    final StringBuffer buffer = new StringBuffer()
                                            .append(shopBody.substring(0, shopBody.length() - 1));
                                    shopBody = buffer.append(Player.lives).toString();
                                    break;
                                }
                                GameMain.showPayDialog(5);
                                break;
                            case 3:
                                if (GameUtil.ingots >= 1000) {
                                    GameUtil.ingots -= 1000;
                                    GameUtil.unlockedA = true;
                                    GameMain.saveGameData();
                                    purchaseDone = true;
                                    break;
                                }
                                GameMain.showPayDialog(5);
                                break;
                            case 4:
                                if (GameUtil.ingots >= 2000) {
                                    GameUtil.ingots -= 2000;
                                    GameUtil.unlockedB = true;
                                    GameMain.saveGameData();
                                    purchaseDone = true;
                                    break;
                                }
                                GameMain.showPayDialog(5);
                                break;
                            case 5:
                                if (GameUtil.ingots >= 1500) {
                                    GameUtil.ingots -= 1500;
                                    GameUtil.unlockedC = true;
                                    GameMain.saveGameData();
                                    purchaseDone = true;
                                    break;
                                }
                                GameMain.showPayDialog(5);
                                break;
                            default:
                                break;
                        }
                    }
                }
                else {
                    // Cancel on the list closes the shop.
                    if (GameUtil.cancelPressed()) {
                        resetState();
                        shopActive = false;
                    }
                    GameUtil.setCursor(0, false);
                    if (GameUtil.selectPressed()) {
                        shopScroll = 0;
                        shopBody = "";
                        switch (shopFlags[GameUtil.selection[0]]) {
                            case 0:
                                shopTitle = "\u8d85\u5f3a\u6cd5\u5b9d\u5305";
                                shopBody = "\u5411\u5982\u6765\u4f5b\u7956\u6350\u732e2000\u4e2a\u5143\u5b9d\uff0c\u5373\u53ef\u83b7\u5f97\u53f2\u4e0a\u6700\u5f3a\u7684\u4e03\u79cd\u6cd5\u5b9d\uff0c\u6bcf\u79cd\u56db\u4e2a\uff0c\u5171\u8ba1\u4e8c\u5341\u516b\u4e2a\uff0c\u5b9a\u80fd\u52a9\u4f60\u6740\u4e2a\u75db\u5feb\uff01\uff08\u8bf7\u6ce8\u610f\u5df2\u62e5\u6709\u6cd5\u5b9d\u4f1a\u88ab\u8986\u76d6\uff09";
                                break;
                            case 1:
                                // Item 1 hands over to pay dialog 3 and sets exitRequested, so
                                // drawScene stops painting.
                                exitRequested = true;
                                GameMain.showPayDialog(3);
                                return;
                            case 2:
                                shopTitle = "\u589e\u52a0\u751f\u547d\u6570";
                                final StringBuffer buffer = new StringBuffer()
                                        .append("\u5411\u5982\u6765\u4f5b\u7956\u6350\u732e500\u4e2a\u5143\u5b9d\uff0c\u5373\u53ef\u83b7\u5f971\u6761\u751f\u547d\uff0c\u76f4\u6363\u5996\u9b54\u6d1e\u5e9c\uff01\u5f53\u524d\u751f\u547d\u6570\uff1a");
                                shopBody = buffer.append(Player.lives).toString();
                                break;
                            case 3:
                                shopTitle = "\u653b\u51fb\u529b\u52a0\u500d";
                                shopBody = "\u5411\u5982\u6765\u4f5b\u7956\u6350\u732e1000\u4e2a\u5143\u5b9d\uff0c\u5373\u53ef\u6c38\u4e45\u83b7\u5f97\u52a0\u500d\u7684\u653b\u51fb\u529b\uff0c\u75db\u6253\u843d\u6c34\u5996\u602a\uff01";
                                break;
                            case 4:
                                shopTitle = "\u5fc5\u6740\u69fd\u53cc\u500d\u589e\u957f";
                                shopBody = "\u5411\u5982\u6765\u4f5b\u7956\u6350\u732e2000\u4e2a\u5143\u5b9d\uff0c\u5373\u53ef\u6c38\u4e45\u83b7\u5f97\u52a0\u500d\u901f\u5ea6\u589e\u957f\u7684\u5fc5\u6740\u69fd\uff0c\u80fd\u591f\u66f4\u5feb\u7684\u518d\u6b21\u4f7f\u7528\u5fc5\u6740\u6280\u79d2\u6740\u5168\u5c4f\u654c\u4eba\uff01";
                                break;
                            case 5:
                                shopTitle = "\u5341\u500d\u6389\u5b9d";
                                shopBody = "\u5411\u5982\u6765\u4f5b\u7956\u6350\u732e1500\u4e2a\u5143\u5b9d\uff0c\u5373\u53ef\u6c38\u4e45\u5f00\u542f\u5c0f\u602a\u5341\u500d\u51e0\u7387\u6389\u843d\u7269\u54c1\uff0c\u83b7\u5f97\u66f4\u591a\u66f4\u723d\u6218\u5229\u54c1\uff01";
                                break;
                            default:
                                break;
                        }
                        shopDetail = true;
                        // Line data is computed only when there is a body. Item 1 has already
                        // returned.
                        if (shopBody.length() > 0) {
                            shopTitleLines = TextTable.computeLineWidths(shopTitle, 220, 12);
                            shopBodyLines = TextTable.computeLineWidths(shopBody, 220, 12);
                        }
                    }
                }
            }
            else if (GameUtil.cancelPressed() && !hintPanelOpen) {
                // shopFlags is created on first open, with one entry per item code.
                if (shopFlags == null) {
                    shopFlags = new byte[6];
                }
                shopActive = true;
                shopDetail = false;
                purchaseDone = false;
                openShopMenu(false);
            }
        }
    }

    private static void onShopMenuOpened() {
    }

    /**
     * Rebuilds the shop list and menu. selection[0] is written after initMenu, so keepSelection
     * can restore the previous row.
     */
    public static final void openShopMenu(final boolean keepSelection) {
        final byte count = buildShopFlags();
        shopListY = (short) GameUtil.centerY(151, count, 18, 4);
        int selected = 0;
        if (keepSelection) {
            selected = GameUtil.selection[0];
        }
        GameUtil.initMenu(count, (byte) 1, 0, true, 0);
        GameUtil.selection[0] = selected;
        onShopMenuOpened();
    }

    /**
     * Pause menu, opened by the confirm key when no hint panel shows. Rows: 0 resumes, 1 requests
     * state 10, 2 toggles sound, 3 opens options, 4 asks to quit. In the quit choice, row 0 pauses
     * and exits and row 1 returns to the menu.
     */
    private void updateMenu() {
        if (!deathFlash && !resultShown && !shopActive && player.hp > 0) {
            if (inMenu) {
                if (optionsOpen) {
                    if (Panel.updateOptions()) {
                        GameUtil.initMenu(5, (byte) 0, 0, true, 0);
                        optionsOpen = false;
                    }
                    return;
                }
                // When the fade finishes, the five-row menu is set up again.
                if (Panel.fadePanel(false)) {
                    GameUtil.initMenu(5, (byte) 0, 0, true, 0);
                }
                if (GameUtil.dialogState < 0) {
                    if (quitConfirm) {
                        GameUtil.setCursor(1, true);
                        if (GameUtil.firePressed()) {
                            switch (GameUtil.selection[1]) {
                                case 0:
                                    UiResources.pause();
                                    UiResources.exit();
                                    break;
                                case 1:
                                    quitConfirm = false;
                                    GameUtil.selection[0] = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    else {
                        GameUtil.setCursor(0, true);
                        if (GameUtil.cancelPressed()) {
                            GameUtil.clearInput();
                            inMenu = false;
                        }
                        else if (GameUtil.selectPressed()) {
                            switch (GameUtil.selection[0]) {
                                case 0:
                                    GameUtil.clearInput();
                                    inMenu = false;
                                    break;
                                case 1:
                                    GameMain.requestState(10);
                                    break;
                                case 2:
                                    GameUtil.volumeOn = !GameUtil.volumeOn;
                                    if (GameUtil.volumeOn) {
                                        // Volume scales the stored level by 80/3, so level 3 gives
                                        // 80.
                                        UiResources.volume = GameUtil.volumeOn ? GameUtil.volumeLevel * 80 / 3 : 0;
                                    }
                                    GameUtil.playSound(3);
                                    break;
                                case 3:
                                    optionsOpen = true;
                                    Panel.openOptions();
                                    break;
                                case 4:
                                    quitConfirm = true;
                                    GameUtil.initMenu(2, (byte) 1, 0, true, 1);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
            else if (GameUtil.confirmPressed() && !hintPanelOpen) {
                prepareFight();
                quitConfirm = false;
                if (resultShown) {
                    UiResources.pause();
                }
                inMenu = true;
                optionsOpen = false;
                GameUtil.dialogState = 0;
            }
        }
    }

    /**
     * The success notice covers the other views. The detail prompt is skipped for item 1, which
     * leaves through a pay dialog. The list shows rows 22 pixels apart from shopListY, with the
     * ingot balance at the bottom.
     */
    private void drawShop(final Graphics g) {
        if (!shopActive) {
            return;
        }
        if (purchaseDone) {
            UiResources.setTint(0);
            g.setColor(0xFFFFFF);
            g.drawString("\u8d2d\u4e70\u6210\u529f", 120, 106, 17);
            GameUtil.drawButton(true, false, "\u786e\u5b9a", 0, 0xFFFFFF, 0xFFFFFF);
            return;
        }
        if (shopDetail) {
            // selection[0] is the row, and the row's item code decides the prompt.
            if (shopFlags[GameUtil.selection[0]] != 1) {
                drawPurchasePrompt(g);
            }
        }
        else {
            UiResources.setTint(0);
            GameMain.drawOutlinedString(g, "\u5982\u6765\u5b9d\u5e97", 120, 1, 17, ColorPalette.paleGold, ColorPalette.richBrown);
            final int count = GameUtil.itemCount[0];
            for (int i = 0; i < count; ++i) {
                g.setColor(GameUtil.selection[0] == i ? 0xFFFF00 : 0xFFFFFF);
                String label = "";
                switch (shopFlags[i]) {
                    case 0:
                        label = "\u8d85\u5f3a\u6cd5\u5b9d\u5305";
                        break;
                    case 1:
                        label = "\u83b7\u53d6\u5143\u5b9d";
                        break;
                    case 2:
                        label = "\u589e\u52a0\u751f\u547d\u6570";
                        break;
                    case 3:
                        label = "\u653b\u51fb\u529b\u52a0\u500d";
                        break;
                    case 4:
                        label = "\u5fc5\u6740\u69fd\u53cc\u500d\u589e\u957f";
                        break;
                    case 5:
                        label = "\u5341\u500d\u6389\u5b9d";
                        break;
                    default:
                        break;
                }
                g.drawString(label, 120, shopListY + i * 22, 17);
            }
            g.setColor(ColorPalette.paleGold);
            g.drawString("\u62e5\u6709\u5143\u5b9d\uff1a", 1, 302, 36);
            g.drawString(new StringBuffer().append(GameUtil.ingots).append("\u4e2a").toString(), 239, 302, 40);
            GameUtil.drawButton(true, false, "\u786e\u5b9a", 0, 0xFFFFFF, 0xFFFFFF);
            GameUtil.drawButton(false, false, "\u8fd4\u56de", 0, 0xFFFFFF, 0xFFFFFF);
        }
    }

    /**
     * Options replace the menu entirely. Otherwise five icons are drawn 37 pixels apart from x 41,
     * with frames shifted by 5 for the selected one.
     */
    private void drawMenu(final Graphics g) {
        if (!inMenu) {
            return;
        }
        if (optionsOpen) {
            Panel.paintOptions(g);
            return;
        }
        Panel.paintPanelBody(g, true, Layout.titleY, 62);
        if (GameUtil.dialogState < 0) {
            if (quitConfirm) {
                Panel.paintPanel(true, true, false);
                g.setColor(ColorPalette.paleGold);
                g.drawString("\u662f\u5426\u5b8c\u5168\u9000\u51fa\u6e38\u620f", 120, 124, 17);
                g.setColor((GameUtil.selection[1] == 0) ? 0xFFFF00 : ColorPalette.paleGold);
                g.drawString("\u662f", 120, 160, 17);
                g.setColor((GameUtil.selection[1] == 1) ? 0xFFFF00 : ColorPalette.paleGold);
                g.drawString("\u5426", 120, 178, 17);
            }
            else {
                for (int i = 0; i < 5; ++i) {
                    switch (i) {
                        case 2:
                            // The sound icon is drawn in two halves. The lower half's source row
                            // moves up 12 pixels when sound is on.
                            GameUtil.cursorRegion.setViewport((i + ((GameUtil.selection[0] == i) ? 5 : 0)) * 11, 0, 11, 24);
                            GameUtil.drawFrame(Sprite.miscRes.getImage(11), GameUtil.cursorRegion, 41 + i * 37, Layout.titleY, 36, 0);
                            GameUtil.cursorRegion.setViewport((i + ((GameUtil.selection[0] == i) ? 5 : 0)) * 11, 48 + (GameUtil.volumeOn ? -12 : 0), 11, -12);
                            GameUtil.drawFrame(Sprite.miscRes.getImage(11), GameUtil.cursorRegion, 41 + i * 37, Layout.titleY + 12, 20, 0);
                            break;
                        default:
                            GameUtil.drawFrame(Sprite.miscRes.getImage(11), i + ((GameUtil.selection[0] == i) ? 5 : 0), 11, 48, 41 + i * 37, Layout.titleY, 6, 0);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Script layout: the first byte counts groups. Each group has a flag byte and, unless the flag
     * is 6, a batch count. Each batch has an entry count and then type, count and condition bytes
     * per entry. A new group starts only when the last one finished and the field is idle. Its
     * first batch waits for the group flag's condition, and each later batch waits for the field
     * to empty.
     */
    private void updateWaves() {
        if (checkStageDone()) {
            return;
        }
        if (waveReady && waveIdle) {
            // At script start the boss state is cleared and the group count is read.
            if (scriptPos == 0) {
                bossPresent = false;
                waveGroup = readByte();
            }
            waveReady = false;
            GameScene.player.specialActive = false;
            GameScene.player.specialHit = false;
            cameraPanning = true;
            // Widening adds 320 pixels to the right edge so the player can walk into the next
            // section.
            moveCamera(true);
            bossTriggered = false;
            waveFlag = readByte();
            bossPresent = (waveFlag == 6);
            if (!bossPresent) {
                // A player who has finished the tutorial's later steps gets one batch in state 12
                // mode 0, and the script jumps 9 bytes ahead.
                if (scriptPos == 2 && GameMain.state == 12 && stageMode == 0 && (GameUtil.tutorialFlags & 0x10) > 0) {
                    waveBatch = 1;
                    scriptPos += 9;
                }
                else {
                    waveBatch = readByte();
                }
                waveCounter = waveBatch;
            }
        }
        // While the camera window (rightX - leftX) is wider than 320, panning ends when the viewport
        // has moved 320 px past leftX. For a boss group it ends when the player is 344 px past
        // leftX. Otherwise it ends once player.worldX reaches 120.
        if (cameraPanning
                && ((Camera.rightX - Camera.leftX) > 320
                    ? (bossPresent ? (player.worldX - Camera.leftX) >= 344
                                   : (GameUtil.viewport.getX() - Camera.leftX) >= 320)
                    : (player.worldX >= 120))) {
            cameraPanning = false;
            // Advancing the left edge by 320 pixels brings the window back to one section and runs
            // the section events in moveCamera.
            if ((Camera.rightX - Camera.leftX) > 320) {
                moveCamera(false);
            }
        }
        if (!bossPresent) {
            // waveCounter equal to waveBatch marks the group's first batch.
            if (!cameraPanning && (waveCounter == waveBatch ? checkCondition(waveFlag) : waveIdle)) {
                // When the last batch is read, waveReady lets the next group start once the field
                // is idle.
                if (--waveCounter == 0) {
                    waveReady = true;
                    --waveGroup;
                }
                waveEntries = readByte();
                for (int i = 0; i < waveEntries; ++i) {
                    spawnType[i] = readByte();
                    spawnCount[i] = readByte();
                    spawnDelay[i] = readByte();
                    spawnPending[i] = false;
                }
            }
            // waveIdle holds only when slots 0 to 6 are empty and no entry has spawns left. Each
            // entry with spawns left clears it.
            waveIdle = checkCondition((byte) 1);
            for (int i = 0; i < waveEntries; ++i) {
                if (spawnCount[i] > 0) {
                    waveIdle = false;
                    if (!spawnPending[i]) {
                        spawnPending[i] = checkCondition(spawnDelay[i]);
                    }
                    // An entry spawns once its condition has held. The value passed to chance
                    // falls by one on each attempt and goes back to 8 after each spawn.
                    if (spawnPending[i] && GameUtil.chance(spawnTimer[i]--)) {
                        --spawnCount[i];
                        spawnTimer[i] = 8;
                        spawnPending[i] = false;
                        // Type 101 always activates with false. Other types get
                        // GameUtil.chance(2). The position comes from getSpawnX and getSpawnY for
                        // the chosen slot.
                        actors[Actor.nextWaveSlot].activate(spawnType[i], (spawnType[i] == 101) ? false : GameUtil.chance(2));
                        final int spawnX = getSpawnX(Actor.nextWaveSlot);
                        final int spawnY = getSpawnY(Actor.nextWaveSlot, spawnX);
                        actors[Actor.nextWaveSlot].moveTo(true, spawnX, spawnY, -1);
                    }
                }
            }
        }
    }

    /**
     * Widening moves the right edge on by 320 pixels and locks the player's camera when they are
     * past Camera.lockX. Narrowing moves the left edge on by 320 pixels, runs the section events
     * for the new left edge, clears pickups and deactivates coins left behind.
     */
    private void moveCamera(final boolean widen) {
        GameScene.player.cameraLocked = (widen && Camera.lockX > 0 && player.worldX > Camera.lockX);
        Camera.setPosition(Camera.leftX + (widen ? 0 : 320), Camera.rightX + (widen ? 320 : 0));
        if (!widen) {
            switch (GameMain.state) {
                case 13:
                    if (stageMode == 1) {
                        switch (Camera.leftX) {
                            case 960:
                                startPan(true, 16, 1160);
                                resetActors();
                                // At left edge 960 in state 13's boss section, a pan toward 1160
                                // starts and three extras are placed ahead near x 2432 to 2496.
                                actors[8].spawn((byte) 3, false, 2432, 92, (byte) 5, 158, 8);
                                actors[9].spawn((byte) 4, false, 2464, 196, (byte) 5, 161, 9);
                                actors[10].spawn((byte) 5, false, 2496, 172, (byte) 5, 175, 10);
                                break;
                            case 1600:
                                startPan(true, 48, ColorPalette.sectionPanX13);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 14:
                    if (stageMode == 1) {
                        switch (Camera.leftX) {
                            case 1600:
                                startPan(true, 48, ColorPalette.sectionPanX14);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 15:
                    if (stageMode == 1) {
                        switch (Camera.leftX) {
                            case 640:
                                spawnWaveAlt();
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
            resetPickups();
            for (int i = 0; i < coins.length; ++i) {
                if (coins[i].active && coins[i].worldX < Camera.leftX) {
                    coins[i].active = false;
                }
            }
        }
    }

    /**
     * Only slots 8 to 13 are cleared. Wave slots 0 to 6 and the boss slot 7 stay as they are.
     */
    private void resetActors() {
        for (int i = 8; i < actors.length; ++i) {
            actors[i].active = false;
            actors[i].engaged = false;
        }
    }

    private void resetPickups() {
        // The slot counters return to 0 along with the active flags, so the next pickups fill from
        // the first slot.
        Pickup.pickupSlot = 0;
        Pickup.pickupCount = 0;
        for (int i = 0; i < pickups.length; ++i) {
            pickups[i].active = false;
        }
    }

    private void resetFlames() {
        if (flames == null) {
            return;
        }
        for (int i = 0; i < flames.length; ++i) {
            flames[i].active = false;
        }
    }

    /**
     * Release condition codes. 0 means at once, 1 means wave slots empty, 3 means not panning, 4
     * means no kind 2 actor blocking, 5 means no coins left, and 7 means actor 7 past x 1600. Any
     * other code, including 6, never holds.
     */
    private boolean checkCondition(final byte condition) {
        switch (condition) {
            case 0:
                return true;
            case 1:
                return countAliveActors() == 0;
            case 3:
                return !cameraPanning;
            case 4:
                return noBlockingEnemies();
            case 5:
                return countActiveCoins() == 0;
            case 7:
                return actors[7].worldX > 1600;
            default:
                return false;
        }
    }

    /**
     * Blocked while any active kind 2 actor is in sub-state 0 with a timer below 100.
     */
    private boolean noBlockingEnemies() {
        for (int i = 0; i < actors.length; ++i) {
            if (actors[i].active && actors[i].kind == 2 && actors[i].subState == 0 && actors[i].timer < 100) {
                return false;
            }
        }
        return true;
    }

    /**
     * Once cleared, the flag stays set and the player is marked finished on every call. Mode 0
     * clears when the script is used up and the field is idle. Mode 1 clears when the boss is
     * gone.
     */
    private boolean checkStageDone() {
        if (stageCleared) {
            GameScene.player.finished = true;
            return true;
        }
        switch (stageMode) {
            case 0:
                stageCleared = (scriptPos == waveScript.length && waveIdle);
                break;
            case 1:
                stageCleared = isLastEnemyGone();
                break;
            default:
                break;
        }
        if (stageCleared) {
            GameScene.player.specialActive = false;
        }
        return stageCleared;
    }

    /**
     * A kind 1 actor is moved 8 pixels to either side unless chance(3) holds. Other kinds use
     * getActorPos as is.
     */
    public static final int getSpawnX(final int actorIndex) {
        final int actorPos = getActorPos(actorIndex);
        switch (actors[actorIndex].kind) {
            case 1:
                if (GameUtil.chance(3)) {
                    return actorPos;
                }
                return actorPos + (GameUtil.chance(2) ? 8 : -8);
            default:
                return actorPos;
        }
    }

    /**
     * Entry x by kind. Kinds 1 and 6 use the view edge they face from. Kinds 2 and 100 use a
     * bottom-row entry tile. Kinds 3 and 101 start 56 pixels outside the camera window. Kinds 4
     * and 5 get a random tile column inside the view. Kind 102 starts 24 pixels left of the window
     * and 103 starts 56 pixels right. Other kinds get 0.
     */
    public static final int getActorPos(final int actorIndex) {
        switch (actors[actorIndex].kind) {
            case 1:
            case 6:
                return actors[actorIndex].facingRight ? GameUtil.viewport.getX() : (GameUtil.viewport.getRight() - shakeDx);
            case 2:
            case 100:
                return findEntryX(actorIndex);
            case 3:
            case 101:
                return actors[actorIndex].facingRight ? (Camera.leftX - 56) : (Camera.rightX + 56);
            case 4:
            case 5:
                // The view is taken in 8-pixel columns with shake removed, and half the actor's
                // width is kept clear of each edge. With a view from 320 to 560 and half-widths of
                // 2, columns 42 to 68 give x from 336 to 544.
                return GameUtil.randRange((GameUtil.viewport.getX() - shakeDx >> 3) + (actors[actorIndex].facingRight ? actors[actorIndex].halfWidthRight() : actors[actorIndex].halfWidthLeft()),
                        (GameUtil.viewport.getRight() - shakeDx >> 3) - (actors[actorIndex].facingRight ? actors[actorIndex].halfWidthLeft() : actors[actorIndex].halfWidthRight())) << 3;
            case 102:
            case 103:
                return (actors[actorIndex].kind == 102) ? (Camera.leftX - 24) : (Camera.rightX + 56);
            default:
                return 0;
        }
    }

    /**
     * Scans the bottom map row between leftX/8 and rightX/8 for tile type 4, and returns that column
     * * 8. If none is found, it places the actor 24 px outside the window on its facing side.
     */
    public static final int findEntryX(final int actorIndex) {
        final int startCol = Camera.leftX >> 3;
        final int endCol = Camera.rightX >> 3;
        final int bottomRowStart = (mapRows - 1) * mapCols;
        // Index bottomRowStart is the start of the bottom row.
        for (int i = startCol + bottomRowStart; i < endCol + bottomRowStart; ++i) {
            if (mapData[i] == 4) {
                // When a tile is found the actor is turned to face left, whatever side it had.
                actors[actorIndex].facingRight = false;
                return i - bottomRowStart << 3;
            }
        }
        return actors[actorIndex].facingRight ? (Camera.leftX - 24) : (Camera.rightX + 24);
    }

    /**
     * Entry y by kind. Kinds 1 and 6 look 40 pixels into the view. Kinds 2 and 100 start below the
     * map when x is inside the window, otherwise they use kind 3's rule at the actor's side
     * offset. Kinds 4 and 5 use x. Kinds 101 and 103 get y 164 and kind 102 gets y 204.
     */
    public static final int getSpawnY(final int actorIndex, int x) {
        switch (actors[actorIndex].kind) {
            case 1:
            case 6:
                x += (actors[actorIndex].facingRight ? 40 : -40);
                break;
            case 2:
            case 100:
                if (GameUtil.inRange(x, Camera.leftX, Camera.rightX)) {
                    return mapSprite.bounds.width + 48;
                }
                // falls through
            case 3:
                return adjustY(actorIndex, actors[actorIndex].facingRight ? actors[actorIndex].getRightOffset() : actors[actorIndex].getLeftOffset());
            case 4:
            case 5:
                break;
            case 101:
            case 103:
                return 164;
            case 102:
                return 204;
            default:
                return 0;
        }
        return adjustY(actorIndex, x);
    }

    /**
     * Picks a random row between the first clear row under the surface and the next solid row
     * below, corrects it with findLandingRow and converts it to pixels. With mapOffsetY 76 and
     * landing row 10, y is 156.
     */
    public static final int adjustY(final int actorIndex, final int x) {
        final int surfaceRow = findSurfaceRow(actorIndex, x);
        final int landingRow = findLandingRow(actorIndex, GameUtil.randRange(surfaceRow, findRowBelow(actorIndex, x, surfaceRow)), x);
        return mapOffsetY + (landingRow << 3);
    }

    /**
     * Checks whether, in two rows from row - 1, any column of the actor's span is type 5 (or
     * off-map) in both rows. If so, it searches up (rows -2) or down (rows +1) at random for the
     * first row on the map in the span without type 5.
     */
    public static final int findLandingRow(final int actorIndex, int row, final int x) {
        boolean blocked = false;
        final int col = x >> 3;
        final int width = actors[actorIndex].tileWidth();
        // The check covers the row above and the given row. row is restored afterwards.
        --row;
        int j = 0;
        int spanCol = col - (actors[actorIndex].facingRight ? actors[actorIndex].halfWidthRight() : actors[actorIndex].halfWidthLeft());
        while (j < width) {
            if (GameUtil.inRange(spanCol, 0, mapCols - 1)) {
                int k = row;
                while (k < row + 2 && (!GameUtil.inRange(k, 0, mapRows - 1) || mapData[k * mapCols + spanCol] == 5)) {
                    ++k;
                }
                if (k == row + 2) {
                    blocked = true;
                    break;
                }
            }
            ++j;
            ++spanCol;
        }
        ++row;
        if (!blocked) {
            return row;
        }
        final boolean up = GameUtil.chance(2);
        int steps = 0;
        final int startRow = row + (up ? -2 : 1);
        int rowStart = startRow * mapCols;
        final int firstCol = col - (actors[actorIndex].facingRight ? actors[actorIndex].halfWidthRight() : actors[actorIndex].halfWidthLeft());
        final int endCol = firstCol + width;
        while (steps < mapRows && GameUtil.inRange(rowStart, 0, mapData.length - mapCols)) {
            int k = firstCol;
            while (k < endCol && (!GameUtil.inRange(k, 0, mapCols - 1) || mapData[k + rowStart] != 5)) {
                ++k;
            }
            if (k == endCol) {
                break;
            }
            ++steps;
            rowStart += mapCols * (up ? -1 : 1);
        }
        // Upward searches start two rows higher and return one row below the clear row found, so a
        // clear first row 8 from row 10 gives 9. Downward searches return the clear row itself, 11
        // in the same case.
        return startRow + (up ? (-steps + 1) : steps);
    }

    /**
     * First finds the row below the first cell of type 1–3 in columns x/8 - 1 and x/8. Then
     * returns the first row from there whose full actor span has no such cell, or mapRows if none.
     */
    public static int findSurfaceRow(final int actorIndex, final int x) {
        final int col = x >> 3;
        int startRow = 0;
        for (int i = 0; i < mapRows; ++i) {
            for (int j = col - 1; j <= col; ++j) {
                if (GameUtil.inRange(j, 0, mapCols - 1) && isSolidTile(j + i * mapCols)) {
                    startRow = i + 1;
                    // Setting i to the last row, then breaking, ends both loops after the first
                    // solid hit.
                    i = mapRows - 1;
                    break;
                }
            }
        }
        for (int l = startRow; l < mapRows; ++l) {
            int checked = 0;
            int spanCol = col - (actors[actorIndex].facingRight ? actors[actorIndex].halfWidthRight() : actors[actorIndex].halfWidthLeft());
            final int width = actors[actorIndex].tileWidth();
            for (; checked < width && (!GameUtil.inRange(spanCol, 0, mapCols - 1) || !isSolidTile(spanCol + l * mapCols)); ++checked, ++spanCol) {}
            if (checked == width) {
                return l;
            }
        }
        return mapRows;
    }

    /**
     * Tile types 1 to 3 count as solid for every row search here.
     */
    public static final boolean isSolidTile(final int index) {
        switch (mapData[index]) {
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    /**
     * Types 1, 2, 3 and 5 always block, and type 6 only when type6Blocks is set.
     */
    public static final boolean isBlockingTile(final boolean type6Blocks, final int index) {
        switch (mapData[index]) {
            case 1:
            case 2:
            case 3:
            case 5:
                return true;
            case 6:
                if (type6Blocks) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Same as isBlockingTile with type 6 treated as open.
     */
    public static final boolean isTileBlocking(final int index) {
        return isBlockingTile(false, index);
    }

    /**
     * The rectangle is converted to tiles by dividing by 8 and truncating, with y taken relative
     * to mapOffsetY. So a width of 20 covers 2 columns. It returns true on any type 3 cell inside
     * the map.
     */
    public static final boolean hasHazardInRect(int x, int y, int width, int height) {
        x = x >> 3;
        y = y - mapOffsetY >> 3;
        width = width >> 3;
        height = height >> 3;
        int i = 0;
        while (i < height) {
            if (GameUtil.inRange(y, 0, mapRows - 1)) {
                for (int j = x; j < x + width; ++j) {
                    if (GameUtil.inRange(j, 0, mapCols - 1) && mapData[j + y * mapCols] == 3) {
                        return true;
                    }
                }
            }
            ++i;
            ++y;
        }
        return false;
    }

    /**
     * Returns the first row below fromRow where any column of the actor's span holds tile type
     * 1–3, or mapRows.
     */
    public static int findRowBelow(final int actorIndex, int x, final int fromRow) {
        x >>= 3;
        for (int j = fromRow + 1; j < mapRows; ++j) {
            int checked = 0;
            int spanCol = x - (actors[actorIndex].facingRight ? actors[actorIndex].halfWidthRight() : actors[actorIndex].halfWidthLeft());
            final int width = actors[actorIndex].tileWidth();
            while (checked < width) {
                if (GameUtil.inRange(spanCol, 0, mapCols - 1) && isSolidTile(spanCol + j * mapCols)) {
                    return j;
                }
                ++checked;
                ++spanCol;
            }
        }
        return mapRows;
    }

    /**
     * The inner loop advances past cells that are off-map or solid. A row matches when both
     * columns x/8 - 1 and x/8 are like that. With fromTop the search starts at row 0 and returns
     * the row under the match.
     */
    public static int findFreeRow(final boolean fromTop, final int x, final int startRow) {
        final int col = x >> 3;
        for (int j = fromTop ? 0 : startRow; j < mapRows; ++j) {
            int k;
            for (k = col - 1; k <= col && (!GameUtil.inRange(k, 0, mapCols - 1) || isSolidTile(k + j * mapCols)); ++k) {}
            if (k == col + 1) {
                return j + (fromTop ? 1 : 0);
            }
        }
        return mapRows;
    }

    /**
     * width is in tiles, half on each side of x/8. If row - 1 has type 5 in that span, the count
     * of consecutive rows from row down containing type 5 is added to row.
     */
    public static final int rowBelowBlockers(final int x, final int row, final int width) {
        boolean found = false;
        final int halfWidth = width >> 1;
        final int col = x >> 3;
        final int rowAbove = row - 1;
        if (!GameUtil.inRange(rowAbove, 0, mapRows - 1)) {
            return row;
        }
        int rowStart = rowAbove * mapCols;
        for (int j = col - halfWidth; j < col + halfWidth; ++j) {
            if (GameUtil.inRange(j, 0, mapCols - 1) && mapData[j + rowStart] == 5) {
                found = true;
                break;
            }
        }
        if (!found) {
            return row;
        }
        rowStart += mapCols;
        int steps = 0;
        while (steps < mapRows) {
            int spanCol;
            // With a width of 4, the span is columns col - 2 to col + 1.
            for (spanCol = col - halfWidth; spanCol < col + halfWidth && mapData[spanCol + rowStart] != 5; ++spanCol) {}
            if (spanCol == col + halfWidth) {
                break;
            }
            ++steps;
            rowStart += mapCols;
        }
        return steps + row;
    }

    /**
     * Looks only at the row just above (y - mapOffsetY) / 8, over width/2 columns each side.
     */
    public static final boolean hasWallAbove(final int x, final int y, final int width) {
        final int halfWidth = width >> 1;
        final int col = x >> 3;
        int rowStart = (y - mapOffsetY >> 3) - 1;
        if (!GameUtil.inRange(rowStart, 0, mapRows - 1)) {
            return false;
        }
        rowStart *= mapCols;
        for (int i = col - halfWidth; i < col + halfWidth; ++i) {
            if (GameUtil.inRange(i, 0, mapCols - 1) && mapData[i + rowStart] == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every script read goes through here, so scriptPos always equals the number of bytes
     * consumed.
     */
    private byte readByte() {
        return waveScript[scriptPos++];
    }

    private boolean isLastEnemyGone() {
        // Only a boss group with a living player can end mode 1. The stage clears when slot 7 goes
        // inactive.
        if (bossPresent && GameScene.player.hp > 0) {
            return !actors[7].active;
        }
        return false;
    }

    private int countAliveActors() {
        int count = 0;
        // Only wave slots 0 to 6 are counted. The boss and the extras do not keep a wave open.
        for (int i = 0; i < 7; ++i) {
            if (actors[i].active) {
                ++count;
            }
        }
        return count;
    }

    protected int countActiveCoins() {
        int count = 0;
        // Counts every coin slot, so the tutorial and condition 5 wait for all coins to be
        // collected or gone.
        for (int i = 0; i < 21; ++i) {
            if (coins[i].active) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Draws enemies and, in mode 1, projectiles on one map row. Ones that are airborne or
     * offscreen are skipped because drawOffscreen paints them.
     */
    private void drawLayerObjects(final Graphics g, final boolean front, final int row) {
        if (stageMode == 1) {
            for (int i = 0; i < 6; ++i) {
                // front false selects depth < 0 (drawn before the player) and front true selects
                // depth >= 0. In the first, two-pass case, depths -10..-1 go before those below -10.
                if (projectiles[i].mapRow == row && front ^ projectiles[i].depth < 0) {
                    if (!projectiles[i].airborne && !projectiles[i].offscreen) {
                        projectiles[i].paint(g);
                    }
                }
            }
        }
        // The back pass runs twice, so among negative depths those from -10 to -1 are drawn before
        // those below -10.
        for (int j = 0; j < (front ? 1 : 2); ++j) {
            for (int k = 0; k < 17; ++k) {
                if (enemies[k].mapRow == row && front ^ enemies[k].depth < 0) {
                    if (!enemies[k].airborne && !enemies[k].offscreen) {
                        if (front || !((j == 0) ^ enemies[k].depth >= -10)) {
                            enemies[k].paint(g);
                        }
                    }
                }
            }
        }
    }

    private void drawOffscreen(final Graphics g, final boolean beforeMap) {
        for (int i = 0; i < 17; ++i) {
            // Before the map it draws enemies above row 0 or offscreen. After the last row it
            // draws those below the grid or airborne. drawLayerObjects skips both flags, so each is
            // drawn once.
            if (beforeMap ? (enemies[i].mapRow < 0 || enemies[i].offscreen) : (enemies[i].mapRow > mapRows || enemies[i].airborne)) {
                enemies[i].paint(g);
            }
        }
        if (stageMode == 1) {
            for (int j = 0; j < 6; ++j) {
                if (beforeMap ? (projectiles[j].mapRow < 0 || projectiles[j].offscreen) : (projectiles[j].mapRow > mapRows || projectiles[j].airborne)) {
                    projectiles[j].paint(g);
                }
            }
        }
    }

    /**
     * Paints the special-move backdrop: tinted cloud layers, a filled band, striped columns and
     * blinking dots, all swaying by shakeX.
     */
    private void drawBackground(final Graphics g) {
        if (!GameScene.player.specialActive) {
            return;
        }
        UiResources.setTint(2425376);
        // shakeX rises from 0 to 18 over phases 0 to 27 and falls back to 2 by phase 53. Phase 27
        // gives 18 and phase 53 gives (3 / 3) * 2 = 2.
        final int shakeX = (shimmerPhase <= 27) ? ((shimmerPhase / 3) << 1) : (((56 - shimmerPhase) / 3) << 1);
        for (int i = cloudSprites.length - 1; i >= 0; --i) {
            // Three copies 252 px apart keep the layer covering the view as stripX moves.
            for (int j = -1; j < 2; ++j) {
                cloudSprites[i].draw(false, 0, GameUtil.viewport.getX() + stripX + j * 252 + (((i & 0x1) == 0x0) ? -24 : 0) + ((i <= 1) ? ((i == 0) ? shakeX : (-(shakeX >> 1))) : 0), 44 - i * 12 + i, 20, 0, (byte) 0, true, Byte.MAX_VALUE, Byte.MAX_VALUE);
            }
        }
        GameUtil.fillRectColor(3736388, 0, 68 - GameUtil.viewport.getY() + 41, 240, 152);
        g.setColor(4195405);
        int x = stripeX - GameUtil.viewport.getX() + shakeX;
        final int minX = -18;
        final int bottom = GameUtil.viewport.getBottom();
        int column = 0;
        // Columns are drawn every 18 pixels leftwards from stripeX. They alternate between images
        // 19 and 20, with 18-pixel squares every 36 pixels, shifted 18 pixels down on odd columns.
        while (x > minX) {
            if (x < GameUtil.viewport.getWidth()) {
                g.drawImage(Sprite.maRes.getImage(19 + (column & 0x1)), x, 68 - GameUtil.viewport.getY() + 41, 36);
                for (int k = 68 + (((column & 0x1) == 0x0) ? 0 : 18) - GameUtil.viewport.getY(); k < bottom; k += 36) {
                    g.fillRect(x, k + 41, 18, 18);
                }
            }
            x -= 18;
            ++column;
        }
        // The second dot pass is drawn only while shimmerPhase % 6 is at least 3, so those dots
        // blink.
        for (int l = 0; l < 2 && (l != 1 || shimmerPhase % 6 >= 3); ++l) {
            int dotX = stripeX + 18 - GameUtil.viewport.getX() - 2 + ((l == 0) ? shakeX : 0);
            final int dotMinX = -4;
            final int dotBottom = GameUtil.viewport.getBottom();
            int patternStart = 0;
            while (dotX > dotMinX) {
                if (dotX < GameUtil.viewport.getWidth()) {
                    int dotY = 68 - GameUtil.viewport.getY() - 2 + ((l == 1) ? 18 : 0);
                    int patternIndex = patternStart;
                    while (dotY < dotBottom) {
                        g.setColor(checkerPattern[patternIndex] ? 4657235 : 3016507);
                        g.fillRect(dotX, dotY + 1 + 41, 4, 2);
                        g.fillRect(dotX + 1, dotY + 41, 2, 4);
                        dotY += 18;
                        // Each dot down a column steps the pattern, and each column starts one
                        // step later, giving a diagonal pattern.
                        patternIndex = GameUtil.cycle(false, patternIndex, 0, 7, 1);
                    }
                }
                dotX -= 18;
                patternStart = GameUtil.cycle(false, patternStart, 0, 7, 1);
            }
        }
        GameUtil.drawFrame(Sprite.maRes.getImage(21), ColorPalette.bandTilesAcross, 0, 41 - GameUtil.viewport.getY() + shakeDy, 16, (byte) 0, 20, 0);
    }

    // ---------- subclass hooks ----------

    protected abstract void paintScreen(final Graphics g);

    /**
     * Per-frame hook for the subclass.
     */
    protected abstract void updateScreen();

    protected abstract void leaveScreen();

    /**
     * Called after setup in the constructor and again after each switch from mode 0 to mode 1 or
     * back, once unloadLevel has run.
     */
    protected abstract void initScreen();

    /**
     * Releases per-level packs, the map and boss sprites, the pet, projectiles and jars, and
     * deactivates the pools. Lazy cache entries 14 to 17 are kept unless all is set, and all also
     * releases the shared packs and pools.
     */
    protected void unloadLevel(final boolean all) {
        if (Sprite.stageRes != null) {
            Sprite.stageRes.release();
            Sprite.stageRes = null;
        }
        Sprite.oaRes.release();
        Sprite.oaRes = null;
        if (Sprite.obRes != null) {
            Sprite.obRes.release();
            Sprite.obRes = null;
        }
        if (Sprite.ocRes != null) {
            Sprite.ocRes.release();
            Sprite.ocRes = null;
        }
        if (Sprite.levelRes != null) {
            Sprite.levelRes.release();
            Sprite.levelRes = null;
        }
        mapSprite.release();
        mapSprite = null;
        if (bossSprite != null) {
            bossSprite.release();
            bossSprite = null;
        }
        if (pet != null) {
            pet.release();
            pet = null;
        }
        if (projectiles != null) {
            for (int i = 0; i < projectiles.length; ++i) {
                projectiles[i].release();
                projectiles[i] = null;
            }
            projectiles = null;
        }
        for (int i = 0; i < actors.length; ++i) {
            actors[i].active = false;
        }
        for (int i = 0; i < enemies.length; ++i) {
            enemies[i].active = false;
        }
        mapData = null;
        for (int i = 0; i < GameUtil.imageCacheSlots.length; ++i) {
            if (GameUtil.imageCacheSlots[i] != null) {
                GameUtil.imageCacheSlots[i].release();
                GameUtil.imageCacheSlots[i] = null;
            }
        }
        for (int i = 0; i < GameUtil.lazyCache.length; ++i) {
            if (all || !GameUtil.inRange(i, 14, 17)) {
                GameUtil.lazyCache[i] = null;
            }
        }
        for (int i = 0; i < jars.length; ++i) {
            if (jars[i] != null) {
                jars[i].release();
                jars[i] = null;
            }
        }
        for (int i = 0; i < coins.length; ++i) {
            coins[i].active = false;
        }
        releaseHelp();
        if (all) {
            unloadAll();
        }
    }

    /**
     * Releases everything initGame allocated once. The null player makes the next initGame rebuild
     * the pools and reload the packs.
     */
    private void unloadAll() {
        Sprite.miscRes.release();
        Sprite.miscRes = null;
        Sprite.maRes.release();
        Sprite.maRes = null;
        Sprite.picRes.release();
        Sprite.picRes = null;
        Sprite.magicRes.release();
        Sprite.magicRes = null;
        if (cloudSprites != null) {
            for (int i = 0; i < cloudSprites.length; ++i) {
                cloudSprites[i].release();
                cloudSprites[i] = null;
            }
            cloudSprites = null;
        }
        GameScene.player.release();
        GameScene.player = null;
        for (int i = 0; i < actors.length; ++i) {
            actors[i].release();
            actors[i] = null;
        }
        actors = null;
        for (int i = 0; i < enemies.length; ++i) {
            enemies[i].release();
            enemies[i] = null;
        }
        enemies = null;
        if (flames != null) {
            for (int i = 0; i < flames.length; ++i) {
                flames[i].release();
                flames[i] = null;
            }
            flames = null;
        }
        jars = null;
        for (int i = 0; i < coins.length; ++i) {
            coins[i].release();
            coins[i] = null;
        }
        coins = null;
        for (int i = 0; i < pickups.length; ++i) {
            pickups[i].release();
            pickups[i] = null;
        }
        pickups = null;
        spawnType = null;
        spawnCount = null;
        spawnDelay = null;
        spawnTimer = null;
        spawnPending = null;
    }

    // tutorial steps, tracked as bits in GameUtil.tutorialFlags
    private void updateStageFlow() {
        if ((GameUtil.tutorialFlags & 0x20) > 0) {
            return;
        }
        if ((GameUtil.tutorialFlags & 0x10) > 0) {
            if (hintPanelOpen) {
                Panel.stepOpening(true);
                // A hint panel closes after 64 ticks, or after 16 ticks when a key is held.
                if (++helpTimer > 64 || (GameUtil.isHeld() && helpTimer > 16)) {
                    hintPanelOpen = false;
                    GameUtil.tutorialFlags |= 0x20;
                    UiResources.writeValue(GameUtil.tutorialFlags, 49, 0);
                    UiResources.commitSave();
                }
            }
            else if (Player.specialGauge >= Player.GAUGE_FULL) {
                hintPanelOpen = true;
                GameUtil.dialogState = 0;
                helpTimer = 0;
            }
            return;
        }
        if ((GameUtil.tutorialFlags & 0x8) > 0) {
            if (hintPanelOpen) {
                Panel.stepOpening(true);
                if (++helpTimer > 64 || (GameUtil.isHeld() && helpTimer > 16)) {
                    // The first timeout turns to the second page and restarts the timer. The
                    // second one finishes the step and frees the help art.
                    if (secondHintPage) {
                        hintPanelOpen = false;
                        GameUtil.tutorialFlags |= 0x10;
                        GameUtil.saveData();
                        releaseHelp();
                    }
                    else {
                        GameUtil.dialogState = 0;
                        helpTimer = 0;
                        secondHintPage = true;
                    }
                }
            }
            else if (countActiveCoins() == 0) {
                hintPanelOpen = true;
                GameUtil.dialogState = 0;
                helpTimer = 0;
            }
            return;
        }
        if ((GameUtil.tutorialFlags & 0x4) > 0) {
            // When actor 1 stands at x 368, the hint restarts and the player is forced into phase
            // 2, facing toward x 200.
            if (actors[1].active && actors[1].worldX == 368) {
                helpTimer = -1;
                helpDismissed = false;
                player.facingRight = player.worldX <= 200;
                player.setPhase((byte) 2);
            }
            if (!helpDismissed) {
                // The player is guided to x 200 and y 164. helpStep picks the arrow: 0 or 1 by
                // height once at x 200, otherwise 3 or 2 by side.
                if (player.worldX == 200) {
                    if (!player.facingRight) {
                        player.facingRight = true;
                    }
                    if (player.worldY == 164 && player.phase == 2) {
                        player.setPhase((byte) 0);
                        helpShown = true;
                        helpTimer = -1;
                    }
                    else {
                        helpStep = (player.worldY > 164) ? (byte) 0 : (byte) 1;
                    }
                }
                else {
                    helpStep = (player.worldX < 200) ? (byte) 3 : (byte) 2;
                }
                if (actors[1].hp <= 0) {
                    helpDismissed = true;
                    GameUtil.tutorialFlags |= 0x8;
                    for (int i = 0; i < 4; ++i) {
                        // Four coins drop around actor 1, within 16 pixels across and one row up
                        // or down. The first coin is type 1.
                        coins[Pickup.coinSlot].spawn((i == 0) ? (byte) 1 : (byte) 0, actors[1].worldX + GameUtil.randRange(-16, 16), actors[1].worldY + GameUtil.randRange(-1, 1) * 8, false);
                    }
                }
                else if (helpShown) {
                    helpTimer = (byte) GameUtil.cycle(false, helpTimer, 0, 11, 1);
                }
            }
            return;
        }
        if ((GameUtil.tutorialFlags & 0x3) == 0x3) {
            // Actor 0 must be alive, within one map row and within 96 pixels of the player.
            if (actors[0].active && !actors[0].dead && Math.abs(actors[0].mapRow - player.mapRow) <= 1 && Math.abs(actors[0].worldX - player.worldX) <= 96) {
                helpTimer = (byte) GameUtil.cycle(false, helpTimer, 0, 5, 1);
                if (GameUtil.firePressed()) {
                    GameUtil.tutorialFlags |= 0x4;
                    UiResources.writeValue(GameUtil.tutorialFlags, 49, 0);
                    UiResources.commitSave();
                }
            }
            else {
                helpTimer = -1;
            }
            return;
        }
        if ((GameUtil.upPressed() || GameUtil.downPressed()) && (GameUtil.tutorialFlags & 0x1) == 0x0) {
            GameUtil.tutorialFlags |= 0x1;
            UiResources.writeValue(GameUtil.tutorialFlags, 49, 0);
            UiResources.commitSave();
        }
        if ((GameUtil.leftPressed() || GameUtil.rightPressed()) && (GameUtil.tutorialFlags & 0x2) == 0x0) {
            GameUtil.tutorialFlags |= 0x2;
            UiResources.writeValue(GameUtil.tutorialFlags, 49, 0);
            UiResources.commitSave();
        }
        // With both basic moves done, helpTimer -1 hides the arrows until the next step shows its
        // own hint.
        if ((GameUtil.tutorialFlags & 0x3) == 0x3) {
            helpTimer = -1;
        }
        else {
            helpTimer = (byte) GameUtil.cycle(false, helpTimer, 0, 3, 1);
        }
    }

    private void releaseHelp() {
        if (Sprite.helpRes != null) {
            Sprite.helpRes.release();
            Sprite.helpRes = null;
        }
        if (helpSprite != null) {
            helpSprite.release();
            helpSprite = null;
        }
    }

    /**
     * The help pack is needed until bit 16 is set, and helpSprite until bit 4.
     */
    private void loadHelp() {
        helpTimer = -1;
        if ((GameUtil.tutorialFlags & 0x10) == 0x0) {
            Sprite.helpRes = new PackedResource("help", 11, 11);
            Sprite.helpRes.closeStream();
        }
        if ((GameUtil.tutorialFlags & 0x4) == 0x0) {
            helpSprite = new Sprite(6, 1);
        }
    }

    /**
     * helpTimer cycles 0 to 11. The text is drawn at y 83 with characters 17 pixels apart from x
     * 35. The character at helpTimer - 1 dips to y 85 and the one before it rises to y 81. At
     * helpTimer 5, characters 0 to 2 and 5 to 9 sit at 83, character 3 at 81 and character 4 at
     * 85.
     */
    private void drawSkillHint() {
        int px = 35;
        for (int i = 0; i < 4; ++i) {
            switch (i) {
                case 0:
                    if (helpTimer > 2) {
                        GameUtil.drawTextPart("\u53cc\u51fb\u65b9\u5411\u952e\u53d1\u52a8\u4e00\u95ea\u6280", 0, 0xFFFFFF, 0, helpTimer - 2, px, 83, 20);
                    }
                    break;
                case 1:
                    if (helpTimer > 0 && helpTimer <= 10) {
                        GameUtil.drawTextPart("\u53cc\u51fb\u65b9\u5411\u952e\u53d1\u52a8\u4e00\u95ea\u6280", 0, 0xFFFFFF, helpTimer - 1, 1, px + (helpTimer - 1) * 17, 85, 20);
                    }
                    break;
                case 2:
                    if (helpTimer > 1) {
                        GameUtil.drawTextPart("\u53cc\u51fb\u65b9\u5411\u952e\u53d1\u52a8\u4e00\u95ea\u6280", 0, 0xFFFFFF, helpTimer - 2, 1, px + (helpTimer - 2) * 17, 81, 20);
                    }
                    break;
                case 3:
                    if (helpTimer < 10) {
                        GameUtil.drawTextPart("\u53cc\u51fb\u65b9\u5411\u952e\u53d1\u52a8\u4e00\u95ea\u6280", 0, 0xFFFFFF, helpTimer, 10 - helpTimer, px + helpTimer * 17, 83, 20);
                    }
                    break;
                default:
                    break;
            }
        }
        int j = 0;
        // Two key icons 25 pixels apart swap frames every two ticks.
        int frame = (helpTimer % 4 < 2) ? 1 : 0;
        while (j < 2) {
            GameUtil.drawFrame(Sprite.helpRes.getImage(0), frame, 25, 28, 190 + j * 25, 106, 20, 0);
            ++j;
            frame ^= 1;
        }
    }

    /**
     * Draws the hint for the current tutorial step. Bit 16 and bit 8 show panels, bit 4 the text
     * wave, bits 1 and 2 the sprite near the top, and the first step four arrows around the
     * player.
     */
    private void drawHints() {
        if (transitionActive || (GameUtil.tutorialFlags & 0x20) > 0) {
            return;
        }
        if ((GameUtil.tutorialFlags & 0x10) > 0) {
            if (hintPanelOpen) {
                Panel.paintPanel(true, true, false);
                if (GameUtil.dialogState < 0) {
                    UiResources.g.setColor(ColorPalette.paleGold);
                    UiResources.g.drawString("\u63097\u30019\u952e\u53d1\u51fa\u5fc5\u6740", 120, Layout.titleY - 9 + 1, 17);
                }
            }
        }
        else if ((GameUtil.tutorialFlags & 0x8) > 0) {
            if (hintPanelOpen) {
                Panel.paintPanel(true, !secondHintPage, false);
                if (GameUtil.dialogState < 0) {
                    UiResources.g.setColor(ColorPalette.paleGold);
                    if (secondHintPage) {
                        UiResources.g.drawString("0\u952e\u53ef\u4ee5", 120, Layout.titleY, 33);
                        UiResources.g.drawString("\u5feb\u901f\u4f7f\u7528\u6cd5\u5b9d", 120, Layout.titleY, 17);
                    }
                    else {
                        final int y = Layout.titleY - 45 + 1;
                        int line = 0;
                        UiResources.g.drawString("1\u30013\u952e\u53ef\u8c03\u51fa", 120, y + line++ * 18, 17);
                        UiResources.g.drawString("\u6cd5\u5b9d\u4f7f\u7528\u754c\u9762", 120, y + line++ * 18, 17);
                        UiResources.g.drawString("\u6cd5\u5b9d\u5177\u6709\u4e09\u884c\u5c5e\u6027", 120, y + line++ * 18, 17);
                        UiResources.g.drawString("\u5408\u7406\u4f7f\u7528\u53ef\u4ee5", 120, y + line++ * 18, 17);
                        UiResources.g.drawString("\u5feb\u901f\u6d88\u706d\u7fa4\u4f53\u654c\u4eba", 120, y + line++ * 18, 17);
                    }
                }
            }
        }
        else if ((GameUtil.tutorialFlags & 0x4) > 0) {
            if (helpShown && actors[1].hp > 0) {
                drawSkillHint();
            }
        }
        else if ((GameUtil.tutorialFlags & 0x3) == 0x3) {
            if (helpTimer >= 0) {
                int frame = 0;
                int size = 127;
                // helpTimer / 2 chooses one of three frame and size settings for the help sprite.
                switch (helpTimer >> 1) {
                    case 0:
                        size = 21;
                        break;
                    case 1:
                        size = 22;
                        break;
                    case 2:
                        frame = 23;
                        break;
                    default:
                        break;
                }
                helpSprite.draw(false, 0, GameUtil.viewport.getX() + 120, GameUtil.viewport.getY() + 40, 17, 0, (byte) frame, true, (byte) size, (byte) 127);
            }
        }
        else {
            int selected = 0;
            for (int i = 0; i < 4; ++i) {
                int hx = player.worldX;
                int hy = player.worldY;
                switch (i) {
                    case 0:
                        hx -= 41;
                        hy -= 31;
                        selected = 1;
                        break;
                    case 1:
                        hx += 41;
                        hy -= 31;
                        selected = 2;
                        break;
                    case 2:
                        hy -= 72;
                        selected = 0;
                        break;
                    case 3:
                        hy += 10;
                        selected = 3;
                        break;
                    default:
                        break;
                }
                // Arrows sit left, right, above and below the player. The frame adds 4 when (i <
                // 2) differs from (helpTimer > 1), so side arrows and up/down arrows take turns
                // highlighting as helpTimer cycles.
                GameUtil.drawFrame(Sprite.helpRes.getImage(10), selected + (((i < 2) ^ (helpTimer > 1)) ? 4 : 0), 20, 20, hx - GameUtil.viewport.getX(), hy - GameUtil.viewport.getY() + 41, 3, 0);
            }
        }
    }

    /**
     * Moves the player between the level and the side area, only in player phase 2. Going out
     * places the player and four extras in slots 8 to 11 at random tiles, saves the camera window
     * and moves it past the level. Coming back restores it. Both ways start the wipe and clear
     * pickups and flames.
     */
    private void handleSwitch(final boolean up, final boolean left, final boolean right, final boolean down) {
        if (player.phase != 2) {
            return;
        }
        if (inLevel) {
            if (up || right) {
                GameUtil.clearInput();
                resetPickups();
                inLevel = false;
                // enteredByUp records the entry key: true after up, false after right. Leaving
                // again needs left after up, or down after right (the else branch below).
                enteredByUp = up;
                switch (GameMain.state) {
                    case 13:
                        player.worldX = (short) (enteredByUp ? 2728 : 3176);
                        player.worldY = (short) (enteredByUp ? 212 : 124);
                        player.resetPosition();
                        for (int i = 1; i <= 4; ++i) {
                            // Extras are placed on random tiles inside a per-direction area, with
                            // slots 8 and 9 of one type and 10 and 11 of another.
                            actors[7 + i].spawn((i < 3) ? (byte) 4 : (byte) 5, GameUtil.chance(2), (enteredByUp ? 2560 : 2880) + (GameUtil.randRange(enteredByUp ? 4 : 7, enteredByUp ? 29 : 33) << 3), mapOffsetY + (GameUtil.randRange(enteredByUp ? 6 : 5, enteredByUp ? 17 : 16) << 3), (byte) 5, (i < 3) ? 161 : 175, 7 + i);
                        }
                        break;
                    case 14:
                        player.worldX = (short) ((stageMode == 0) ? 3224 : 2584);
                        player.worldY = (short) ((stageMode == 0) ? 148 : 156);
                        player.resetPosition();
                        for (int i = 1; i <= 4; ++i) {
                            switch (stageMode) {
                                case 0:
                                    actors[7 + i].spawn((i < 3) ? (byte) 1 : (byte) 6, GameUtil.chance(2), 3200 + (GameUtil.randRange(3, 37) << 3), mapOffsetY + (GameUtil.randRange(5, 18) << 3), (byte) 5, (i < 3) ? 124 : 185, 7 + i);
                                    break;
                                case 1:
                                    actors[7 + i].spawn((i < 3) ? (byte) 2 : (byte) 6, GameUtil.chance(2), 2560 + (GameUtil.randRange(3, 37) << 3), mapOffsetY + (GameUtil.randRange(6, 20) << 3), (byte) 5, (i < 3) ? 141 : 185, 7 + i);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 15:
                        player.worldX = 1304;
                        player.worldY = 156;
                        player.resetPosition();
                        for (int i = 1; i <= 4; ++i) {
                            actors[7 + i].spawn((i < 3) ? (byte) 1 : (byte) 2, GameUtil.chance(2), 1280 + (GameUtil.randRange(3, 37) << 3), mapOffsetY + (GameUtil.randRange(7, 19) << 3), (byte) 5, (i < 3) ? 124 : 141, 7 + i);
                        }
                        break;
                    default:
                        break;
                }
                savedLeftX = (short) Camera.leftX;
                savedRightX = (short) Camera.rightX;
                // Leaving the level moves the camera past the level's waveScript[0] sections of
                // 320 px. With waveScript[0] = 5, up gives 1600..1920 and right gives 1920..2240.
                // savedLeftX/RightX hold the window that the return path restores.
                Camera.setPosition((waveScript[0] + (enteredByUp ? 0 : 1)) * 320, (waveScript[0] + (enteredByUp ? 1 : 2)) * 320);
                player.reset();
                // The wipe then plays through updateEnter, so nothing else moves until it ends.
                transitionActive = true;
                transitionFrame = 0;
                resetFlames();
            }
        }
        else if (enteredByUp ? left : down) {
            GameUtil.clearInput();
            resetPickups();
            inLevel = true;
            switch (GameMain.state) {
                case 13:
                    player.worldX = (short) (enteredByUp ? 240 : 816);
                    player.worldY = 60;
                    player.resetPosition();
                    break;
                case 14:
                    player.worldX = (short) ((stageMode == 0) ? 2312 : 2136);
                    player.worldY = (short) ((stageMode == 0) ? 84 : 60);
                    player.resetPosition();
                    if (stageMode == 1) {
                        spawnWave();
                    }
                    break;
                case 15:
                    // State 15's return x is 480 when tile 258 holds type 6, 456 when tile 266
                    // does, and 472 otherwise.
                    player.worldX = (short) ((mapData[258] == 6) ? 480 : ((mapData[266] == 6) ? 456 : 472));
                    player.worldY = 60;
                    player.resetPosition();
                    break;
                default:
                    break;
            }
            // Restores the window saved on the way out, so the wave sequence resumes in the same
            // section.
            Camera.setPosition(savedLeftX, savedRightX);
            player.reset();
            transitionActive = true;
            transitionFrame = 0;
            resetFlames();
        }
    }

}
