package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player's character: walks the stage map with the arrow keys or 2/4/6/8, attacks on fire,
 * dashes on a double tap of left or right, uses artifacts (1/3 open the panel and choose, fire or
 * 0 uses) and fires the special (7/9) once specialGauge is full. phase 2 means "at a switch": next to
 * a map cell of type 6, where handleSwitch and the mode change act; in the tutorial GameScene sets
 * it to walk the player where helpStep points. specialActive is the special's sequence, during which
 * GameScene draws its own backdrop; specialHit is set once its blow has landed.
 */
public class Player extends BaseEntity {
    static final int MAX_HP = 100;
    static final int GAUGE_FULL = 200;
    private static final int INVULNERABLE = 16;
    /** The digits that move up, down, left and right (the bits of UiResources.KEY_UP..KEY_RIGHT). */
    private static final int[] DIGITS = {2, 8, 4, 6};
    public static int lives = 3;
    public static int artifactCount;
    public static int selectedArtifact;
    public static int specialGauge;

    public boolean facingRight;
    public boolean specialActive;
    public boolean specialHit;
    public boolean cameraLocked;
    public boolean finished;
    public byte phase;
    public int score;
    public int hp;
    private int attackTimer, dashTimer, hurtTimer, deathTimer, specialTimer;
    private int tapKey, tapTimer, panelTimer, walkFrame, effect, effectTimer;

    /** hp and lives below 0 keep what the player has: the hp saved at the last clear, or full. */
    public void spawn(int x, int y, boolean facingRight, int hp, int lives) {
        worldX = (short) x;
        worldY = (short) y;
        this.facingRight = facingRight;
        this.hp = hp >= 0 ? hp : (GameUtil.savedHp > 0 ? GameUtil.savedHp : MAX_HP);
        if (lives >= 0) {
            Player.lives = lives;
        }
    }

    /** The start of a stage: at its left end (or right end), on the row 56 px above the map's foot. */
    public void placeAt(boolean fromRight, int mapHeight) {
        worldX = (short) (fromRight ? (GameScene.mapCols << 3) - 48 : 48);
        worldY = (short) (mapHeight - 56);
        facingRight = !fromRight;
        finished = false;
        specialActive = false;
        specialHit = false;
        phase = 0;
        resetPosition();
        reset();
    }

    /** The shadow, drawn before the actors' shadows. */
    public void paint(Graphics g) {
        g.setColor(0x202020);
        g.fillArc(worldX - 12 - GameUtil.viewport.getX(), worldY - 3 - GameUtil.viewport.getY() + 41, 24, 6, 0, 360);
    }

    /** The body in its grid row (blinking while invulnerable) and the running effect. */
    public void paintFront(Graphics g) {
        final int x = worldX - GameUtil.viewport.getX();
        final int y = worldY - GameUtil.viewport.getY() + 41;
        if (hp <= 0 || (hurtTimer & 1) == 0) {
            GameUtil.drawFrame(Sprite.picRes.getImage(frame()), x, y, Graphics.HCENTER | Graphics.BOTTOM, facingRight ? 0 : 2);
        }
        if (effectTimer > 0) {
            GameUtil.drawFrame(Sprite.magicRes.getImage(effect), effect == 0 ? x + (facingRight ? 32 : -32) : x, y - 24, Graphics.HCENTER | Graphics.VCENTER, facingRight ? 0 : 2);
        }
    }

    /** hp and the special gauge, lives, ingots and score in the top bar; artifacts in the bottom bar. */
    public void paintHud(Graphics g) {
        g.setColor(0x500000);
        g.fillRect(20, 6, 100, 8);
        g.fillRect(20, 25, 100, 8);
        g.setColor(0xE02020);
        g.fillRect(20, 6, hp * 100 / MAX_HP, 8);
        g.setColor(specialGauge >= GAUGE_FULL && (GameMain.frameCount & 2) == 0 ? 0xFFFFFF : 0xE0C000);
        g.fillRect(20, 25, specialGauge * 100 / GAUGE_FULL, 8);
        for (int i = 0; i < 4; ++i) {
            GameUtil.drawFrame(Sprite.miscRes.getImage(20 + i), (i >> 1) * 126 + 2, (i & 1) * 19 + 2, 20, 0);
        }
        g.setColor(0xFFFFFF);
        g.drawString("x" + lives, 146, 2, 20);
        g.drawString(String.valueOf(GameUtil.ingots), 146, 21, 20);
        g.drawString(String.valueOf(score), 238, 2, 24);
        for (int i = 0; i < artifactCount; ++i) {
            if (panelTimer > 0 || i == selectedArtifact) {
                final int x = panelTimer > 0 ? 4 + i * 34 : 4;
                final int slot = GameUtil.artifactIndex[i];
                GameUtil.drawFrame(Sprite.miscRes.getImage(24 + (GameUtil.artifactData[slot] >> 2)), x, 268, 20, 0);
                g.setColor(0xFFFFFF);
                g.drawString("x" + GameUtil.artifactData[slot + 1], x + 17, 268, 20);
                if (panelTimer > 0 && i == selectedArtifact) {
                    g.setColor(0xFFFF00);
                    g.drawRect(x - 2, 266, 33, 20);
                }
            }
        }
    }

    /**
     * One frame: the fall after hp ran out (a life is spent, or the last one asks for a revive),
     * the special's sequence, the tutorial walk, else the keys, a hazard's hit and the switch test.
     */
    public void update() {
        if (hp <= 0) {
            if (++deathTimer == 16) {
                if (lives <= 1) {
                    GameScene.revivePrompt = true;
                    // the prompt's panel opens from here
                    GameUtil.dialogState = 0;
                }
                else {
                    --lives;
                    revive();
                }
            }
            return;
        }
        if (specialActive) {
            if (++specialTimer == 8) {
                hitActors(0, 100, true);
                specialHit = true;
            }
            else if (specialTimer > 24) {
                specialActive = false;
            }
            follow(false);
            return;
        }
        specialTimer = 0;
        if (phase == 2 && GameMain.state == 12 && GameScene.stageMode == 0 && !GameScene.helpDismissed) {
            final int step = GameScene.helpStep;
            if (step >= 2) {
                facingRight = step == 3;
            }
            if (!move(step < 2 ? 0 : (facingRight ? 8 : -8), step >= 2 ? 0 : (step == 0 ? -1 : 1))) {
                phase = 0;
            }
            ++walkFrame;
            follow(false);
            return;
        }
        if ((digit(1) || digit(3)) && artifactCount > 0) {
            if (panelTimer > 0) {
                selectedArtifact = (selectedArtifact + (digit(1) ? artifactCount - 1 : 1)) % artifactCount;
            }
            panelTimer = 40;
        }
        final int damage = GameUtil.unlockedA ? 20 : 10;
        if (digit(0) || panelTimer > 0 && GameUtil.firePressed()) {
            useArtifact();
            panelTimer = 0;
        }
        else if (GameUtil.firePressed() && attackTimer == 0 && dashTimer == 0) {
            attackTimer = 5;
            effect = 0;
            effectTimer = 4;
            charge(hitActors(48, damage, false));
            for (int i = 0; i < Bullet.count; ++i) {
                GameScene.jars[i].checkHit();
            }
        }
        if ((digit(7) || digit(9)) && specialGauge >= GAUGE_FULL) {
            specialGauge = 0;
            specialActive = true;
            specialHit = false;
            effect = 4;
            effectTimer = 24;
            GameScene.startShake((byte) 0);
            return;
        }
        final int tap = directions(UiResources.pressedKeys) & (UiResources.KEY_LEFT | UiResources.KEY_RIGHT);
        if (tap != 0 && tap == tapKey && tapTimer > 0 && attackTimer == 0) {
            facingRight = tap == UiResources.KEY_RIGHT;
            dashTimer = 4;
            tapTimer = 0;
            charge(hitActors(96, damage, false));
        }
        else if (tap != 0) {
            tapKey = tap;
            tapTimer = 5;
        }
        else if (tapTimer > 0) {
            --tapTimer;
        }
        if (dashTimer > 0) {
            --dashTimer;
            move(facingRight ? 8 : -8, 0);
            move(facingRight ? 8 : -8, 0);
        }
        else if (attackTimer == 0) {
            final int keys = directions(UiResources.heldKeys | UiResources.pressedKeys);
            final int dx = (keys & UiResources.KEY_LEFT) != 0 ? -8 : ((keys & UiResources.KEY_RIGHT) != 0 ? 8 : 0);
            final int dy = (keys & UiResources.KEY_UP) != 0 ? -1 : ((keys & UiResources.KEY_DOWN) != 0 ? 1 : 0);
            if (dx != 0) {
                facingRight = dx > 0;
            }
            walkFrame = dx != 0 || dy != 0 ? walkFrame + 1 : 0;
            move(dx, 0);
            move(0, dy);
        }
        if (GameScene.hasHazardInRect(worldX - 16, worldY - 8, 32, 24)) {
            hurt(10);
        }
        phase = atSwitch() ? (byte) 2 : (byte) 0;
        follow(false);
    }

    /** A hit on the player from an actor, a flame or a hazard, unless invulnerable or the stage is won. */
    public void hurt(int damage) {
        if (hp <= 0 || hurtTimer > 0 || dashTimer > 0 || specialActive || GameScene.stageCleared) {
            return;
        }
        hp = Math.max(0, hp - damage);
        hurtTimer = INVULNERABLE;
        attackTimer = 0;
        deathTimer = 0;
    }

    /** The timers that run after the actors have moved: invulnerability, attack, effect, artifact panel. */
    public void updateEffects() {
        if (hurtTimer > 0) {
            --hurtTimer;
        }
        if (attackTimer > 0) {
            --attackTimer;
        }
        if (effectTimer > 0) {
            --effectTimer;
        }
        if (panelTimer > 0) {
            --panelTimer;
        }
    }

    /** Back on his feet where he fell, with full hp, artifacts and gauge kept. */
    public void revive() {
        hp = MAX_HP;
        deathTimer = 0;
        hurtTimer = INVULNERABLE;
    }

    /** A new try at the stage: lives, hp, score and the special gauge start afresh (the artifacts go with the save). */
    public void restart() {
        lives = 3;
        revive();
        score = 0;
        specialGauge = 0;
    }

    public void setPhase(byte phase) {
        this.phase = phase;
    }

    /** Takes a position GameScene has just written: the grid row follows, a dash or attack ends. */
    public void resetPosition() {
        updateMapRow();
        dashTimer = 0;
        attackTimer = 0;
    }

    /** After the scroll window has moved: the view jumps to the player. */
    public void reset() {
        follow(true);
    }

    /** The art belongs to Sprite's packs; only the running effects end. */
    public void release() {
        effectTimer = 0;
        specialActive = false;
    }

    private int frame() {
        if (hp <= 0) {
            return deathTimer < 4 ? 12 : 13;
        }
        if (specialActive) {
            return 14 + (specialTimer >> 2 & 1);
        }
        if (dashTimer > 0) {
            return 10 + (dashTimer & 1);
        }
        if (attackTimer > 0) {
            return 8 - attackTimer;
        }
        if (hurtTimer > INVULNERABLE - 4) {
            return 8;
        }
        return walkFrame & 3;
    }

    /**
     * Steps dx px along x and dy rows; false if a map cell (type 6 until the stage is finished) or
     * the scroll window's edge is in the way. The feet cover columns x/8 - 1 and x/8.
     */
    private boolean move(int dx, int dy) {
        final int x = worldX + dx;
        final int y = worldY + (dy << 3);
        final int row = y - GameScene.mapOffsetY >> 3;
        final int left = cameraLocked ? GameUtil.viewport.getX() : Camera.leftX;
        final int right = cameraLocked ? GameUtil.viewport.getRight() : Camera.rightX;
        if (x < left + 16 || x > right - 16) {
            return false;
        }
        for (int col = (x >> 3) - 1; col <= x >> 3; ++col) {
            if (!GameUtil.inRange(row, 0, GameScene.mapRows - 1) || !GameUtil.inRange(col, 0, GameScene.mapCols - 1)
                    || GameScene.isBlockingTile(!finished, row * GameScene.mapCols + col)) {
                return false;
            }
        }
        worldX = (short) x;
        worldY = (short) y;
        updateMapRow();
        return true;
    }

    /** True when a cell of type 6 is in the player's row or the rows beside it, one column either side of the feet. */
    private boolean atSwitch() {
        for (int row = mapRow - 1; row <= mapRow + 1; ++row) {
            for (int col = (worldX >> 3) - 2; col <= (worldX >> 3) + 1; ++col) {
                if (GameUtil.inRange(row, 0, GameScene.mapRows - 1) && GameUtil.inRange(col, 0, GameScene.mapCols - 1)
                        && GameScene.mapData[row * GameScene.mapCols + col] == 6) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The view follows the player inside the scroll window, at most 16 px a frame unless snap. */
    private void follow(boolean snap) {
        final ViewBounds view = GameUtil.viewport;
        view.scrollY = 0;
        if (!cameraLocked) {
            final int to = Math.max(Camera.leftX, Math.min(worldX - 120, Camera.rightX - view.getWidth()));
            view.scrollX = snap ? to : view.scrollX + GameUtil.clamp(to - view.scrollX, -16, 16);
        }
    }

    /**
     * Hits the live actors on screen, or those up to reach px ahead within a row; returns how many.
     */
    private int hitActors(int reach, int damage, boolean screen) {
        int hits = 0;
        for (int i = 0; i < GameScene.actors.length; ++i) {
            final Actor actor = GameScene.actors[i];
            if (actor.active && !actor.dead && (screen ? GameUtil.inRange(actor.worldX, GameUtil.viewport.getX(), GameUtil.viewport.getRight())
                    : Math.abs(actor.mapRow - mapRow) <= 1 && GameUtil.inRange(facingRight ? actor.worldX - worldX : worldX - actor.worldX, 0, reach))) {
                actor.hurt(damage, actor.worldX < worldX);
                ++hits;
            }
        }
        return hits;
    }

    /** Hits dealt fill the special gauge, twice as fast with unlockedB. */
    private static void charge(int hits) {
        specialGauge = Math.min(GAUGE_FULL, specialGauge + hits * (GameUtil.unlockedB ? 20 : 10));
    }

    /**
     * Uses one of the selected artifact. Types 0-3 strike every actor on screen, 4-7 heal, 8-11
     * strike twice as hard; an artifact used up leaves the list.
     */
    private void useArtifact() {
        if (artifactCount <= 0) {
            return;
        }
        final int slot = GameUtil.artifactIndex[selectedArtifact];
        final int group = GameUtil.artifactData[slot] >> 2;
        if (group == 1) {
            hp = MAX_HP;
        }
        else {
            hitActors(0, group == 0 ? 30 : 60, true);
        }
        effect = 1 + group;
        effectTimer = 8;
        if (--GameUtil.artifactData[slot + 1] <= 0) {
            --artifactCount;
            for (int i = selectedArtifact; i < artifactCount; ++i) {
                GameUtil.artifactIndex[i] = GameUtil.artifactIndex[i + 1];
            }
            if (selectedArtifact >= artifactCount) {
                selectedArtifact = 0;
            }
        }
    }

    private static boolean digit(int d) {
        return !UiResources.keyBlocked && (UiResources.pressedKeys & UiResources.KEY_NUM0 << d) != 0;
    }

    /** The direction bits set in keys, with the digits 2/8/4/6 folded in; none while keys are blocked. */
    private static int directions(int keys) {
        int bits = 0;
        for (int i = 0; i < 4; ++i) {
            if ((keys & (1 << i | UiResources.KEY_NUM0 << DIGITS[i])) != 0) {
                bits |= 1 << i;
            }
        }
        return UiResources.keyBlocked ? 0 : bits;
    }
}
