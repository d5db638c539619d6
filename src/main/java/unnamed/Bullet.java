/*
 * A breakable map object. spawn places it and creates the sprite shared by every instance on first
 * use. checkHit marks it hit when the player strikes it from close by on nearby rows. update then
 * counts frames to play a sound, spawn pickups and deactivate it, and paint makes it blink during
 * those frames. If the type 2 pay dialog opens instead, the strike is ignored, and release frees
 * the shared sprite for the next spawn to rebuild.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Bullet extends BaseEntity {
    public boolean active = false;
    /**
     * Passed as the first argument of every pickup spawned at frame 2; spawn fills it from its dir
     * parameter.
     */
    private byte dropType;
    private byte dropCount;
    private static Sprite sprite;
    public boolean hit;
    private byte frame;
    public static byte baseFrame;
    /** The number of jars placed in this level. */
    public static byte count;
    /** Drawn after the other objects of its row. */
    public boolean front;

    public void spawn(int x, int y, int dir, int len) {
        this.active = true;
        this.dropType = (byte) dir;
        this.hit = false;
        this.worldX = (short) x;
        this.worldY = (short) y;
        this.frame = 0;
        super.updateMapRow();
        this.dropCount = (byte) len;
        // The sprite is drawn 48 pixels left of worldX and 49 above worldY.
        this.drawOffsetX = 48;
        this.drawOffsetY = 49;
        if (sprite == null) {
            sprite = new Sprite(5, 1);
        }

    }

    protected void update() {
        if (this.active) {
            if (this.hit) {
                ++this.frame;
            }

            // Each case runs once, since frame only grows after a hit: the sound on the first
            // update, the drops on the second, removal on the eighth.
            switch (this.frame) {
                case 1:
                    GameUtil.playSound(11);
                    break;
                case 2:
                    // the first drop lands in place, the rest scatter to either side
                    int dropX = this.worldX + 16;
                    for (int i = 0; i < this.dropCount; ++i) {
                        // Example with dropCount 3 and worldX 100: the first pickup spawns at
                        // (116, worldY), and the other two each go to 132 or 100 by a coin flip, 8
                        // pixels higher.
                        GameScene.coins[Pickup.coinSlot].spawn(this.dropType, i == 0 ? dropX : dropX + (GameUtil.chance(2) ? 16 : -16), i == 0 ? this.worldY : this.worldY - 8, true);
                    }
                    break;
                case 8:
                    this.active = false;
                    break;
                default:
                    break;
            }

        }
    }

    public void checkHit() {
        if (this.active && GameUtil.inRange(this.worldX, GameUtil.viewport.getX(), GameUtil.viewport.getRight()) && GameUtil.inRange(GameScene.player.mapRow, this.mapRow + 1, this.mapRow - 2)) {
            boolean playerFacingRight = GameScene.player.facingRight;
            // Distances are in 8-pixel units. A left-facing player 40 pixels right of worldX gives
            // 5, tested against 0 and 14; a right-facing player uses worldX minus the player's x,
            // tested against 10 and -4.
            if (!playerFacingRight && GameUtil.inRange(GameScene.player.worldX - this.worldX >> 3, 0, 14) || playerFacingRight && GameUtil.inRange(this.worldX - GameScene.player.worldX >> 3, 10, -4)) {
                if (GameMain.showPayDialog(2)) {
                    return;
                }

                this.hit = true;
                // With mapRow r, only row r - 1 is cleared, across four columns from worldX / 8;
                // worldX 200 clears columns 25 to 28, stored row-major in mapData.
                int startCol = this.worldX >> 3;
                int startRow = this.mapRow - 1;

                // clear the map cells covered by this object
                for (int col = startCol; col < startCol + 4; ++col) {
                    if (GameUtil.inRange(col, 0, GameScene.mapCols - 1)) {
                        for (int row = startRow; row < this.mapRow; ++row) {
                            if (GameUtil.inRange(row, 0, GameScene.mapRows)) {
                                GameScene.mapData[col + row * GameScene.mapCols] = 0;
                            }
                        }
                    }
                }
            }
        }

    }

    protected void paint(Graphics graphics) {
        if (this.active) {
            byte tint = 0;
            if (this.hit) {
                if (this.frame % 2 == 0) {
                    return;
                }

                // Even hit frames skip drawing, which makes the object blink; odd frames tint by
                // frame, so frame 3 gives 22 and frame 7 gives 24.
                tint = (byte) (21 + (this.frame >> 1));
            }

            sprite.draw(false, 0, this.worldX - this.drawOffsetX, this.worldY - this.drawOffsetY, 20, 0, tint, true, (byte) 127, (byte) 127);
        }

    }

    protected void release() {
        if (sprite != null) {
            sprite.release();
            sprite = null;
        }

    }
}
