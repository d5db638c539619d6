package unnamed;

/** Sizes on the 240 x 320 screen: a 41 px top bar, the 220 px view, the bottom bar. */
public class Layout {
    public static final int viewHeight = 220;
    public static final int bottomBarH = 320 - 41 - viewHeight;
    public static final int titleY = 41 + viewHeight / 2;
    public static final int introY = titleY;
    public static final int menuSpacing = 18;
    public static final int menuY = titleY - 2 * menuSpacing;
}
