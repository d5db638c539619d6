package unnamed;

import javax.microedition.lcdui.Graphics;

/** The player's character. */
public class Player extends BaseEntity {
    public static int lives;
    public static int artifactCount;
    public static int selectedArtifact;
    public static int bossCount;

    public boolean facingRight;
    public boolean dying;
    public boolean deathDone;
    public boolean cameraLocked;
    public boolean finished;
    public byte phase;
    public int score;
    public int hp;

    public void spawn(int x, int y, boolean facing, int a, int b) {
    }

    public void placeAt(boolean b, int mapHeight) {
    }

    public void paint(Graphics g) {
    }

    public void paintFront(Graphics g) {
    }

    public void paintHud(Graphics g) {
    }

    public void update() {
    }

    public void updateEffects() {
    }

    public void revive() {
    }

    public void restart() {
    }

    public void setPhase(byte phase) {
        this.phase = phase;
    }

    public void resetPosition() {
    }

    public void reset() {
    }

    public void release() {
    }
}
