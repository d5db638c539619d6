package unnamed;

/** Fills the palettes that a stage's images are re-coloured with. */
public class ResourcePool {
    public static void preload(int palette) {
    }
}
