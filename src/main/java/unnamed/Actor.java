package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An enemy fighter in actors[]: wave slots 0-6, the boss in 7, section spawns 8-13. kind 1-6 are
 * foot soldiers (the script's 100 moves as a 2, 101-103 as a 3), 10-13 the stage bosses (11 also
 * leads stage 2's intro). subState: 0 coming in, then waiting until it joins the fight (a wave
 * actor at once, any other once on screen), 1 closing in, 2 striking, 3 stunned, 4 dying, 16 a
 * scripted run, 17 a taunt. timer counts the frames spent in a subState; a scripted act counts its
 * length down instead. phase adds to the speed.
 */
public class Actor extends BaseEntity {
    /** The wave slot (0-6) the next spawn of updateWaves takes; moveTo moves it on to a free one. */
    public static int nextWaveSlot;
    /** hp by kind: foot soldiers 1-6, bosses 10-13. */
    private static final short[] HP = {0, 30, 40, 40, 50, 60, 80, 0, 0, 0, 300, 350, 400, 450};
    /** The score a kill of kinds 1-6 is worth (those the stage code passes to spawn). */
    private static final short[] WORTH = {0, 125, 147, 158, 161, 175, 185};

    public boolean active;
    public boolean delayed;
    public boolean engaged;
    public boolean dead;
    public boolean facingRight;
    public byte kind;
    public byte subState;
    public byte phase;
    public int hp;
    public int timer;
    private byte index, damage, knock, cool, detour, animFrame;
    private short altitude, targetX, targetY, worth;

    /**
     * A placed actor: a section spawn, the stage-2 intro troop or (spawnBoss) a boss. Its blows take
     * blowDamage hp from the player and its kill is worth killWorth; slot is its index in actors[].
     */
    public void spawn(byte kind, boolean facingRight, int x, int y, byte blowDamage, int killWorth, int slot) {
        activate(kind, facingRight);
        moveTo(false, x, y, 0);
        damage = blowDamage;
        worth = (short) killWorth;
        index = (byte) slot;
    }

    /** The stage's boss (kind 10-13) in slot 7, waiting at (x, y) until it comes on screen. */
    public void spawnBoss(byte bossKind, int x, int y) {
        spawn(bossKind, false, x, y, (byte) 10, 1000, 7);
    }

    /**
     * A scripted act: mode 0 taunts the player for frames frames, mode 1 runs away from the player
     * for frames frames (below 0: until the map's end), waiting while delayed until the player is
     * within 200 px; any other mode ends the act: the actor waits where it stands.
     */
    public void setMode(byte mode, int frames) {
        setSub(mode == 0 ? 17 : (mode == 1 ? 16 : 0));
        if (mode < 2) {
            timer = frames;
        }
        targetX = worldX;
        targetY = worldY;
        facingRight = worldX > GameScene.player.worldX ^ mode != 1;
    }

    /** setMode with no end to the act. */
    public void setMode(byte mode) {
        setMode(mode, -1);
    }

    /** Readies this actor as a fresh fighter of the kind, with its hp, facing as given. */
    public void activate(byte type, boolean facing) {
        kind = type;
        facingRight = facing;
        active = true;
        dead = delayed = engaged = false;
        phase = cool = detour = 0;
        altitude = 0;
        damage = 5;
        hp = HP[baseKind()];
        worth = baseKind() < 10 ? WORTH[baseKind()] : 1000;
        setSub(0);
    }

    /**
     * Places the actor at (x, y). With enter it comes in from there: from outside the camera
     * window to getRightOffset or getLeftOffset, up from below the map to its bottom row, kinds 1
     * and 6 40 px ahead; anywhere else it drops in from above. slot -1 takes the wave slot
     * nextWaveSlot and moves nextWaveSlot on to the next free one of slots 0-6.
     */
    public void moveTo(boolean enter, int x, int y, int slot) {
        worldX = (short) x;
        worldY = (short) y;
        targetX = (short) x;
        targetY = (short) y;
        if (enter) {
            final int bottom = GameScene.mapOffsetY + (GameScene.mapRows - 1 << 3);
            if (y > bottom) {
                targetY = (short) bottom;
            }
            else if (x < Camera.leftX) {
                targetX = (short) getRightOffset();
            }
            else if (x > Camera.rightX) {
                targetX = (short) getLeftOffset();
            }
            else if (baseKind() == 1 || baseKind() == 6) {
                targetX += facingRight ? 40 : -40;
            }
            else {
                altitude = 120;
            }
            if (targetX != x) {
                facingRight = targetX > x;
            }
        }
        index = (byte) slot;
        if (slot < 0) {
            index = (byte) nextWaveSlot;
            for (int offset = 1; offset < 7; ++offset) {
                if (!GameScene.actors[(index + offset) % 7].active) {
                    nextWaveSlot = (index + offset) % 7;
                    break;
                }
            }
        }
        updateMapRow();
    }

    /** The player's hit: hp, a stun and knock-back (bosses only turn to fight), death and its drop. */
    public void hurt(int damage, boolean fromRight) {
        if (!active || dead) {
            return;
        }
        hp -= damage;
        facingRight = fromRight;
        knock = (byte) (fromRight ? -3 : 3);
        engaged = true;
        if (hp <= 0) {
            dead = true;
            setSub(4);
            drop();
        }
        else if (baseKind() < 10) {
            setSub(3);
        }
        else if (subState == 0) {
            setSub(1);
        }
    }

    /** One frame of the actor's subState; see the class comment. */
    public void update() {
        if (!active) {
            return;
        }
        final Player player = GameScene.player;
        final int dx = player.worldX - worldX;
        final int dy = player.worldY - worldY;
        final int speed = (baseKind() >= 10 ? 3 : (baseKind() == 3 ? 4 : 2)) + phase;
        boolean moved = false;
        if (subState < 16) {
            ++timer;
        }
        switch (subState) {
            case 0:
                if (altitude > 0) {
                    altitude = (short) Math.max(0, altitude - 8);
                }
                else if (worldX != targetX || worldY != targetY) {
                    moved = step(targetX, targetY, speed, false);
                }
                else if (index < 7 || GameUtil.inRange(worldX, GameUtil.viewport.getX(), GameUtil.viewport.getRight()) && !GameScene.cameraPanning) {
                    engaged = true;
                    setSub(1);
                }
                break;
            case 1:
                if (player.hp <= 0) {
                    break;
                }
                facingRight = dx > 0;
                // beside the player, on the other side if the map or window has no room there
                int besideX = player.worldX + (dx > 0 ? -24 : 24);
                if (!canStand(besideX, player.worldY)) {
                    besideX = 2 * player.worldX - besideX;
                }
                if (cool > 0) {
                    --cool;
                }
                if (Math.abs(besideX - worldX) <= speed && dy == 0) {
                    if (cool == 0) {
                        setSub(2);
                    }
                }
                else if (baseKind() >= 10 && cool == 0 && Math.abs(dy) <= 4 && Math.abs(dx) > 64 && GameScene.projectiles != null) {
                    // A boss in the player's lane but out of reach throws something at him.
                    for (int i = 0; i < GameScene.projectiles.length; ++i) {
                        if (!GameScene.projectiles[i].active) {
                            GameScene.projectiles[i].spawn(false, (byte) 51, (byte) (facingRight ? 6 : -6), worldX);
                            break;
                        }
                    }
                    cool = 40;
                }
                else if (detour > 0) {
                    // blocked: backs away along x while it keeps to the player's lane (or one row down)
                    --detour;
                    moved = step(worldX + (dx > 0 ? -speed : speed), worldY + (dy == 0 ? 8 : dy), speed, true);
                }
                else if (!(moved = step(besideX, player.worldY, speed, true))) {
                    detour = 8;
                }
                break;
            case 2:
                if (timer == 6 && Math.abs(dx) <= 36 && Math.abs(dy) <= 8 && facingRight == dx > 0) {
                    player.hurt(damage);
                }
                if (timer >= 10) {
                    cool = (byte) GameUtil.randRange(10, 30);
                    setSub(1);
                }
                break;
            case 3:
                step(worldX + knock, worldY, 3, true);
                if (timer >= 6) {
                    engaged = true;
                    setSub(1);
                }
                break;
            case 4:
                if (timer >= 16) {
                    active = false;
                    // A freed wave slot is taken next if nextWaveSlot points at a busy one.
                    if (index >= 0 && index < 7 && GameScene.actors[nextWaveSlot].active) {
                        nextWaveSlot = index;
                    }
                }
                break;
            case 16:
                if (delayed) {
                    delayed = Math.abs(dx) >= 200;
                }
                else if (timer != 0 && GameUtil.inRange(worldX, 16, (GameScene.mapCols << 3) - 16)) {
                    worldX += facingRight ? speed << 1 : -(speed << 1);
                    moved = true;
                    if (timer > 0) {
                        --timer;
                    }
                }
                else {
                    setMode((byte) 5, 0);
                }
                break;
            case 17:
                facingRight = dx > 0;
                if (timer > 0 && --timer == 0) {
                    setMode((byte) 5, 0);
                }
                break;
            default:
                break;
        }
        animFrame = (byte) (subState == 4 ? 6 : (subState == 3 ? 5 : (subState == 2 ? (timer < 6 ? 3 : 4)
                : (subState == 17 ? 8 : (altitude > 0 ? 7 : (moved ? 1 + (GameMain.frameCount >> 1 & 1) : 0))))));
        updateMapRow();
    }

    /** The actor in its grid row, feet at (worldX, worldY), blinking while it dies. */
    public void paint(Graphics g) {
        if (!active || dead && (timer & 2) != 0) {
            return;
        }
        Image img;
        if (baseKind() >= 10) {
            // the boss frame is the last entry of obRes before its empty end entry
            int i = 0;
            while (Sprite.obRes.getOffset(i + 3) >= 0) {
                ++i;
            }
            img = Sprite.obRes.getImage(i);
        }
        else {
            img = (baseKind() < 3 ? Sprite.oaRes : (baseKind() < 5 ? Sprite.obRes : Sprite.ocRes)).getImage((baseKind() - 1 & 1) * 9 + animFrame);
        }
        GameUtil.drawFrame(img, worldX - GameUtil.viewport.getX(), worldY - altitude - GameUtil.viewport.getY() + 41,
                Graphics.HCENTER | Graphics.BOTTOM, facingRight ? 0 : 2);
    }

    /** The shadow on the ground, once the actor stands on the map. */
    public void paintShadow(Graphics g) {
        if (active && mapRow < GameScene.mapRows) {
            final int w = halfWidthLeft() << 4;
            g.setColor(0x202020);
            g.fillArc(worldX - (w >> 1) - GameUtil.viewport.getX(), worldY - 3 - GameUtil.viewport.getY() + 41, w, 6, 0, 360);
        }
    }

    /** Map columns the feet cover left of the column of worldX. */
    public int halfWidthLeft() {
        return baseKind() >= 10 ? 2 : 1;
    }

    /** Map columns the feet cover from the column of stage on. */
    public int halfWidthRight() {
        return halfWidthLeft();
    }

    /** Map columns the feet cover. */
    public int tileWidth() {
        return halfWidthLeft() + halfWidthRight();
    }

    /** Where an actor coming in from the right of the camera window stops. */
    public int getLeftOffset() {
        return Camera.rightX - 56;
    }

    /** Where an actor coming in from the left of the camera window stops. */
    public int getRightOffset() {
        return Camera.leftX + 56;
    }

    /** The art belongs to Sprite's packs: only the actor goes. */
    public void release() {
        active = false;
    }

    /** The kind whose moves and art this one has: 100 those of a 2, 101-103 of a 3. */
    private int baseKind() {
        return kind == 100 ? 2 : (kind > 100 ? 3 : kind);
    }

    private void setSub(int sub) {
        subState = (byte) sub;
        timer = 0;
    }

    /**
     * Moves up to speed px toward x and half that toward y, on the map within the camera window
     * if onMap (and the actor stands there now); true if it moved.
     */
    private boolean step(int x, int y, int speed, boolean onMap) {
        final boolean free = !onMap || !canStand(worldX, worldY);
        final int nx = worldX + GameUtil.clamp(x - worldX, -speed, speed);
        final int ny = worldY + GameUtil.clamp(y - worldY, -(speed >> 1), speed >> 1);
        boolean moved = false;
        if (nx != worldX && (free || canStand(nx, worldY))) {
            worldX = (short) nx;
            moved = true;
        }
        if (ny != worldY && (free || canStand(worldX, ny))) {
            worldY = (short) ny;
            moved = true;
        }
        return moved;
    }

    /** True if feet at (x, y) are inside the camera window on map cells that do not block. */
    private boolean canStand(int x, int y) {
        final int row = y - GameScene.mapOffsetY >> 3;
        final int col = (x >> 3) - halfWidthLeft();
        if (!GameUtil.inRange(x, Camera.leftX + 8, Camera.rightX - 8) || !GameUtil.inRange(row, 0, GameScene.mapRows - 1)) {
            return false;
        }
        for (int i = col; i < col + tileWidth(); ++i) {
            if (!GameUtil.inRange(i, 0, GameScene.mapCols - 1) || GameScene.isBlockingTile(false, row * GameScene.mapCols + i)) {
                return false;
            }
        }
        return true;
    }

    /** A kill's worth, its coins and (one in 30, or ten times as often with unlockedC) a pickup. */
    private void drop() {
        GameScene.player.score += worth;
        for (int coinsLeft = baseKind() >= 10 ? 6 : GameUtil.randRange(1, 2); coinsLeft > 0; --coinsLeft) {
            GameScene.coins[Pickup.coinSlot].spawn((byte) 0, worldX + GameUtil.randRange(-16, 16), worldY, false);
        }
        if (baseKind() < 10 && GameUtil.randRange(0, 29) < (GameUtil.unlockedC ? 10 : 1)) {
            GameScene.pickups[Pickup.pickupSlot].spawn((byte) GameUtil.randRange(1, 3), worldX, worldY, false);
        }
    }
}
