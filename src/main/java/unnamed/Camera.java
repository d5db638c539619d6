package unnamed;

/** The scroll window: leftX and rightX are its left and right edges in world x. */
public class Camera {
    public static int leftX;
    public static int rightX;
    /** The player x past which a widened window locks the player; 0 for none. */
    public static int lockX;

    public static void setPosition(int left, int right) {
        leftX = left;
        rightX = right;
    }
}
