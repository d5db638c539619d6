package unnamed;

import javax.microedition.lcdui.Graphics;

/** A sprite drawn from a packed art file. */
public class Sprite {
    public static PackedResource miscRes;
    public static PackedResource picRes;
    public static PackedResource magicRes;
    public static PackedResource maRes;
    public static PackedResource stageRes;
    public static PackedResource levelRes;
    public static PackedResource oaRes;
    public static PackedResource obRes;
    public static PackedResource ocRes;
    public static PackedResource helpRes;

    public ViewBounds bounds = new ViewBounds();

    public Sprite(int id, int set) {
    }

    public Sprite(boolean flip, int id, int set, int frameStart, int frameEnd, boolean looping) {
    }

    public void draw(boolean flip, int frame, int x, int y, int anchor, int transform, byte part, boolean world, byte a, byte b) {
    }

    public void draw(int row, int rows, int x, int y, int anchor, int transform, byte part, boolean world, byte a, byte b) {
    }

    public void release() {
    }
}
