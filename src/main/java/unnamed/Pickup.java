package unnamed;

import javax.microedition.lcdui.Graphics;

/** Coins and pickups lying on the stage. */
public class Pickup extends BaseEntity {
    public static boolean sweepFlag;
    public static boolean sweepFlag2;
    public static int lastSlot;
    public static int lastCount;
    public static int freeSlot;

    public boolean active;
    public boolean front;

    public void spawn(byte type, int x, int y, boolean b) {
    }

    public void paint(Graphics g) {
    }

    public void paintFront(Graphics g) {
    }

    public void collect() {
    }

    public void update() {
    }

    public void release() {
    }
}
