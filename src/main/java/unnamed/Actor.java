package unnamed;

import javax.microedition.lcdui.Graphics;

/** An enemy fighter in actors[]: wave slots 0-6, the boss in 7, section spawns 8-13. */
public class Actor extends BaseEntity {
    /** The next wave slot. */
    public static int selfIndex;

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

    public void spawn(byte kind, boolean facingRight, int x, int y, byte a, int v, int slot) {
    }

    public void setState(byte bossKind, int x, int y) {
    }

    public void setMode(byte mode, int v) {
    }

    public void setMode(byte mode) {
    }

    public void activate(byte type, boolean facing) {
    }

    public void moveTo(boolean b, int x, int y, int v) {
    }

    public void update() {
    }

    public void paint(Graphics g) {
    }

    public void paintShadow(Graphics g) {
    }

    public int halfWidthLeft() {
        return 1;
    }

    public int halfWidthRight() {
        return 1;
    }

    public int tileWidth() {
        return 2;
    }

    public int getLeftOffset() {
        return stage;
    }

    public int getRightOffset() {
        return stage;
    }

    public void release() {
    }
}
