package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Pets, flames, hazards and thrown things, drawn from magicRes by id (50-55). The pet (50, 53) is
 * unseen: now and then it drops a hazard that looks like it onto the player's lane, into
 * enemies[]; pet 55 is scenery drawn by paintAt. A flame (51, 52, 54) burns for a while at a
 * place in the camera window; projectiles are what a boss throws. Hazards, flames and thrown things hurt
 * the player on touch. depth is the y offset from the player (below 0: behind him), airborne marks a
 * thing still in the air (drawn over everything), offscreen one outside the view.
 */
public class Enemy extends BaseEntity {
    public boolean active;
    public boolean airborne;
    public boolean offscreen;
    public int depth;
    private byte id, speed, timer;
    private short altitude;

    /**
     * Falling from above or in place, on the player's lane; throwSpeed is the speed of a thrown thing
     * (Byte.MIN_VALUE: none). slot is the x of a falling or thrown thing, else the place: odd
     * slots 80 px into the camera window, even ones 240.
     */
    public void spawn(boolean fall, byte id, byte throwSpeed, int slot) {
        this.id = id;
        active = true;
        timer = 0;
        speed = throwSpeed == Byte.MIN_VALUE ? 0 : throwSpeed;
        altitude = (short) (fall ? 160 : 0);
        worldX = (short) (fall || speed != 0 ? slot : Camera.leftX + ((slot & 1) == 0 ? 240 : 80));
        worldY = GameScene.player.worldY;
        updateMapRow();
    }

    /** Draws this thing's picture at world (x, y) by its top-left corner, with transform. */
    public void paintAt(int x, int y, int transform) {
        GameUtil.drawFrame(Sprite.magicRes.getImage(id), x - GameUtil.viewport.getX(), y - GameUtil.viewport.getY() + 41, Graphics.TOP | Graphics.LEFT, transform);
    }

    /**
     * The pet may drop a hazard (not while the scene is scripted or panning, or once cleared); a hazard falls 20
     * frames and hurts on landing, a thrown thing flies until it hits, a flame hurts every 8
     * frames; each is gone after 48 frames.
     */
    public void update() {
        if (!active) {
            return;
        }
        final Player player = GameScene.player;
        if (this == GameScene.pet) {
            if (!GameScene.skipUpdate && !GameScene.cameraPanning && !GameScene.stageCleared && player.hp > 0 && GameUtil.chance(48)) {
                for (int i = 0; i < GameScene.enemies.length; ++i) {
                    if (!GameScene.enemies[i].active) {
                        GameScene.enemies[i].spawn(true, id, Byte.MIN_VALUE, player.worldX + GameUtil.randRange(-32, 32));
                        break;
                    }
                }
            }
            return;
        }
        ++timer;
        if (altitude > 0) {
            altitude -= 8;
            if (altitude == 0) {
                touch();
            }
        }
        else if (speed != 0) {
            worldX += speed;
            if (touch()) {
                active = false;
            }
        }
        else if ((timer & 7) == 0 && timer < 40) {
            touch();
        }
        if (timer > 48) {
            active = false;
        }
        airborne = altitude > 0;
        offscreen = !GameUtil.inRange(worldX, GameUtil.viewport.getX() - 16, GameUtil.viewport.getRight() + 16);
        depth = worldY - player.worldY;
    }

    /** The thing, feet at (worldX, worldY), with its shadow while it falls; it blinks out. */
    public void paint(Graphics g) {
        if (!active || this == GameScene.pet || timer > 40 && (timer & 2) != 0) {
            return;
        }
        final int x = worldX - GameUtil.viewport.getX();
        final int y = worldY - GameUtil.viewport.getY() + 41;
        if (altitude > 0) {
            g.setColor(0x202020);
            g.fillArc(x - 8, y - 3, 16, 6, 0, 360);
        }
        GameUtil.drawFrame(Sprite.magicRes.getImage(id), x, y - altitude, Graphics.HCENTER | Graphics.BOTTOM,
                speed < 0 || speed == 0 && (timer & 4) != 0 ? 2 : 0);
    }

    /** The art belongs to Sprite's packs: only the thing goes. */
    public void release() {
        active = false;
    }

    /** Hurts the player if he stands on this thing; true if so. */
    private boolean touch() {
        final Player player = GameScene.player;
        if (player.hp > 0 && Math.abs(player.worldX - worldX) <= 14 && Math.abs(player.worldY - worldY) <= 6) {
            player.hurt(6);
            return true;
        }
        return false;
    }
}
