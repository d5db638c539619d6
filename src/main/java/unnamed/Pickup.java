package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Drops lying on the stage, drawn from miscRes by type: 0 a coin (score), 1 an artifact, 2 an
 * ingot, 3 food (hp). coins[] hold those of jars, kills and the tutorial until taken or left
 * behind; pickups[] an actor's rarer drop, gone after a while or when the view jumps. The player
 * takes one by walking onto it, one of each pool a frame.
 */
public class Pickup extends BaseEntity {
    /** A coin was taken this frame. */
    public static boolean coinTaken;
    /** A pickup was taken this frame. */
    public static boolean pickupTaken;
    /** The pickups slot the next drop goes to. */
    public static int pickupSlot;
    /** How many pickups lie on the stage. */
    public static int pickupCount;
    /** The coins slot the next drop goes to. */
    public static int coinSlot;

    public boolean active;
    /** Drawn after the jars of its row, not before. */
    public boolean front;
    private byte type, altitude, timer;

    /** Drops one of type at (x, y) with a little hop, and moves coinSlot (or pickupSlot) on. */
    public void spawn(byte type, int x, int y, boolean inFront) {
        final boolean coin = this == GameScene.coins[coinSlot];
        if (!coin && !active) {
            ++pickupCount;
        }
        this.type = type;
        worldX = (short) x;
        worldY = (short) y;
        front = inFront;
        active = true;
        altitude = 16;
        timer = 0;
        updateMapRow();
        if (coin) {
            coinSlot = next(GameScene.coins, coinSlot);
        }
        else {
            pickupSlot = next(GameScene.pickups, pickupSlot);
        }
    }

    /** A pickup: drawn like a coin, blinking before it goes. */
    public void paint(Graphics g) {
        if (timer < 90 || (timer & 2) == 0) {
            paintFront(g);
        }
    }

    /** A coin, bottom at (worldX, worldY), raised while it hops. */
    public void paintFront(Graphics g) {
        if (active) {
            GameUtil.drawFrame(Sprite.miscRes.getImage(type), worldX - GameUtil.viewport.getX(),
                    worldY - altitude - GameUtil.viewport.getY() + 41, Graphics.HCENTER | Graphics.BOTTOM, 0);
        }
    }

    /** A coin's frame: it lands, then is taken when the player reaches it. */
    public void collect() {
        coinTaken |= take(coinTaken);
    }

    /** A pickup's frame: as a coin's, and gone unseen after 120 frames. */
    public void update() {
        if (active && ++timer > 120) {
            active = false;
            --pickupCount;
        }
        if (take(pickupTaken)) {
            pickupTaken = true;
            --pickupCount;
        }
    }

    /** The art belongs to Sprite's packs: only the drop goes. */
    public void release() {
        active = false;
    }

    /**
     * Lands, then, unless one of its pool was taken this frame (busy), is taken when the player's
     * feet are within 16 px and his lane: a coin scores 100, an ingot adds 10 ingots (saved), food
     * 25 hp, an artifact one of a random type (to its pair, or to the first pair no listed
     * artifact uses). True if taken.
     */
    private boolean take(boolean busy) {
        final Player player = GameScene.player;
        if (!active) {
            return false;
        }
        if (altitude > 0) {
            altitude -= 4;
            return false;
        }
        if (busy || player.hp <= 0 || Math.abs(player.worldX - worldX) > 16 || Math.abs(player.worldY - worldY) > 8) {
            return false;
        }
        active = false;
        switch (type) {
            case 1:
                final byte[] data = GameUtil.artifactData;
                final byte[] list = GameUtil.artifactIndex;
                final int artifactType = GameUtil.randRange(0, 11);
                int i = 0;
                while (i < Player.artifactCount && data[list[i]] != artifactType) {
                    ++i;
                }
                if (i == list.length) {
                    break;
                }
                if (i == Player.artifactCount) {
                    int pair = 0;
                    for (int j = 0; j < i;) {
                        if (list[j++] == pair) {
                            pair += 2;
                            j = 0;
                        }
                    }
                    list[i] = (byte) pair;
                    data[pair] = (byte) artifactType;
                    data[pair + 1] = 0;
                    ++Player.artifactCount;
                }
                ++data[list[i] + 1];
                break;
            case 2:
                GameUtil.ingots += 10;
                GameMain.saveGameData();
                break;
            case 3:
                player.hp = Math.min(player.hp + 25, Player.MAX_HP);
                break;
            default:
                player.score += 100;
                break;
        }
        return true;
    }

    /** The slot after slot in pool that holds no drop, or the one after slot if all do. */
    private static int next(Pickup[] pool, int slot) {
        for (int offset = 1; offset < pool.length; ++offset) {
            if (!pool[(slot + offset) % pool.length].active) {
                return (slot + offset) % pool.length;
            }
        }
        return (slot + 1) % pool.length;
    }
}
