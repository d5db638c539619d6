package unnamed;

import javax.microedition.lcdui.Graphics;

/** Pets, flames and items of a stage. */
public class Enemy extends BaseEntity {
    public boolean active;
    public boolean culled;
    public boolean offscreen;
    public int depth;

    public void spawn(boolean b, byte id, byte v, int slot) {
    }

    public void paintAt(int x, int y, int v) {
    }

    public void update() {
    }

    public void paint(Graphics g) {
    }

    public void release() {
    }
}
