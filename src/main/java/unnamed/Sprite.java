package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A sprite drawn from a packed art file, or the stage map.
 * <p>
 * set: 0 an entry of maRes, 1 of magicRes, 3 the stage map, drawn from GameScene.mapData in flat
 * colours (it stands in for a tile renderer: id, flip and frames are not used). id is the entry.
 * frameStart..frameEnd (the clouds) are entries shown in turn every 4 frames.
 * <p>
 * An image holds its frames side by side: the jar (1, 5) 5 (0 whole, 2-4 breaking), the fire hint
 * (1, 6) 4 (1-3), the boss backdrops (0, 9), (0, 11) and (1, 16) 2 (0 back layer, 1 front layer),
 * the others 1. part, or else a, from 21 to 126 picks frame value - 20 (added to frame).
 * <p>
 * For the map, part 1 (the front pass) draws nothing, any other part the whole map, and the row
 * form (part 2) the walls and shut switches of one row 8 px higher, so that objects behind them are
 * covered in painter's order. bounds.width is the map's height, 220: drawn at y -4, its rows sit at
 * its bottom (GameScene.mapOffsetY = 220 - rows * 8 - 4), and 4 px of floor below them end the view.
 * <p>
 * x and y are world coordinates (screen x = x - viewport x, screen y = y - viewport y + 41), except
 * the x of a boss backdrop, a view x: the scene scrolls the backdrops itself.
 */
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

    /** Floor, floor, wall, wall top and blocker colours per stage (states 12-15). */
    private static final int[][] colors = {{0xB89A64, 0xAC8E5A, 0x6A5846, 0x8A7660, 0x44505E},
        {0x7A8C54, 0x70824C, 0x4E5A3A, 0x6A7850, 0x3C4A5A},
        {0x8C8C84, 0x82827A, 0x54545E, 0x72727C, 0x3C4450},
        {0x9C6A4A, 0x906044, 0x5A3428, 0x7A4A38, 0x40303C}};

    public ViewBounds bounds = new ViewBounds();
    private int id;
    private int set;
    private int first;
    private int last;
    private int frames;
    private boolean backdrop;

    public Sprite(int id, int set) {
        this(false, id, set, -1, -1, false);
    }

    public Sprite(boolean flip, int id, int set, int frameStart, int frameEnd, boolean looping) {
        this.id = id;
        this.set = set;
        first = frameStart;
        last = frameEnd;
        backdrop = set < 3 && (id == 9 || id == 11 || id == 16);
        frames = set == 1 && id == 5 ? 5 : (set == 1 && id == 6 ? 4 : (backdrop ? 2 : 1));
        if (set == 3) {
            bounds.width = Layout.viewHeight;
        }
    }

    public void draw(boolean flip, int frame, int x, int y, int anchor, int transform, byte part, boolean world, byte a, byte b) {
        if (set == 3) {
            if (part != 1) {
                drawMap(0, GameScene.mapRows, x, y, false);
            }
            return;
        }
        Image img = (set == 0 ? maRes : magicRes).getImage(first < 0 ? id : first + GameMain.frameCount / 4 % (last - first + 1));
        if (img == null) {
            return;
        }
        frame += part > 20 && part < 127 ? part - 20 : (a > 20 && a < 127 ? a - 20 : 0);
        GameUtil.drawFrame(img, frame, img.getWidth() / frames, img.getHeight(), world && !backdrop ? x - GameUtil.viewport.getX() : x,
                world ? y - GameUtil.viewport.getY() + 41 : y, anchor, flip ? transform ^ 2 : transform);
    }

    /** The row form: the walls of map row row (of rows) for the painter's order. */
    public void draw(int row, int rows, int x, int y, int anchor, int transform, byte part, boolean world, byte a, byte b) {
        if (set == 3 && row < rows) {
            drawMap(row, row + 1, x, y, true);
        }
    }

    /** Rows from..to-1 of the map whose sprite top-left is (x, y): each run of like cells one rectangle. */
    private void drawMap(int from, int to, int x, int y, boolean raised) {
        int[] palette = colors[GameMain.state - 12];
        int cols = GameScene.mapCols;
        int left = x - GameUtil.viewport.getX();
        int top = y + bounds.width - (GameScene.mapRows << 3) - GameUtil.viewport.getY() + 41 - (raised ? 8 : 0);
        int end = Math.min(cols, (240 - left + 7) >> 3);
        for (int row = from; row < to; ++row) {
            for (int col = Math.max(0, -left >> 3); col < end;) {
                int color = cellColor(palette, GameScene.mapData[row * cols + col], col, row, raised);
                int run = col + 1;
                while (run < end && cellColor(palette, GameScene.mapData[row * cols + run], run, row, raised) == color) {
                    ++run;
                }
                if (color != -1) {
                    GameUtil.fillRectColor(color, left + (col << 3), top + (row << 3), run - col << 3, 8);
                }
                col = run;
            }
        }
        if (!raised && to == GameScene.mapRows) {
            GameUtil.fillRectColor(palette[1], 0, top + (to << 3), 240, 4);
        }
    }

    /**
     * Floor cells in a 32 x 16 px check, walls (1, 3; their tops when raised), blockers (5) and
     * switches (6) while they are shut, until the stage is cleared; -1 none.
     */
    private static int cellColor(int[] palette, byte cell, int col, int row, boolean raised) {
        switch (cell) {
            case 1:
            case 3:
                return palette[raised ? 3 : 2];
            case 5:
                return palette[4];
            case 6:
                if (!GameScene.player.finished) {
                    return 0xB07830;
                }
                // falls through: an open switch is floor
            default:
                return raised ? -1 : palette[(col >> 2) + (row >> 1) & 1];
        }
    }

    /** A sprite holds no images of its own: its pack keeps them. */
    public void release() {
    }
}
