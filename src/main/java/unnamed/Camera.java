package unnamed;

/** The scroll window: camX and camY are its left and right edges in world x. */
public class Camera {
    public static int camX;
    public static int camY;
    /** The player x past which a widened window locks the player; 0 for none. */
    public static int lockX;

    public static void setPosition(int left, int right) {
        camX = left;
        camY = right;
    }
}
