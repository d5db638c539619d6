/*
 * Holds the game's shared colours as static ints packed by GameUtil.rgb from red, green and blue
 * components, beside a few layout numbers from GameUtil.clamp, stripCopies and tilesToFill. Every
 * value is computed once when the class initialises, so GameUtil must be usable by then. Other
 * code reads them as plain constants, such as ShopPanel's two backdrop colours and the
 * patchCount90 count it passes to drawScene.
 */
package unnamed;

public class ColorPalette {
    public static final int skyBlue = GameUtil.rgb(177, 229, 255);
    public static final int darkGreen = GameUtil.rgb(15, 42, 31);
    public static final int sandTan = GameUtil.rgb(202, 174, 125);
    public static final int darkRed = GameUtil.rgb(64, 8, 8);
    public static final int tealBlue = GameUtil.rgb(83, 157, 172);
    public static final int deepBlue = GameUtil.rgb(13, 99, 172);
    public static final int brightRed = GameUtil.rgb(209, 57, 35);
    public static final int brown = GameUtil.rgb(100, 54, 36);
    public static final int lightBlue = GameUtil.rgb(66, 166, 242);
    public static final int darkBrown = GameUtil.rgb(35, 8, 3);
    public static final int blackBrown = GameUtil.rgb(19, 10, 1);
    public static final int dimBrown = GameUtil.rgb(37, 20, 13);
    public static final int yellow = GameUtil.rgb(255, 228, 0);
    public static final int gray = GameUtil.rgb(159, 159, 159);
    /**
     * These entries come from GameUtil helpers, not rgb: the x a stage's intro or section pan
     * ends at, and how many copies of a strip or frame tile cover the width or height named.
     */
    public static final int introPanX12 = GameUtil.clamp(1712, 0, 1680);
    public static final int introPanX13 = GameUtil.clamp(1568, 0, 1680);
    public static final int sectionPanX13 = GameUtil.clamp(2344, 0, 2320);
    public static final int sectionPanX14 = GameUtil.clamp(2352, 0, 2320);
    public static final int introPanX15 = GameUtil.clamp(1024, 0, 1040);
    /**
     * Every stripCopies call takes a length and then 240, the screen width that GameMain.getWidth
     * returns; patchCount90 pairs with the literal 90 that ShopPanel passes right after it.
     */
    public static final int paletteT = GameUtil.stripCopies(242, 240);
    public static final int paletteU = GameUtil.stripCopies(484, 240);
    public static final int paletteV = GameUtil.stripCopies(704, 240);
    public static final int patchCount90 = GameUtil.stripCopies(90, 240);
    public static final int patchCount480 = GameUtil.stripCopies(480, 240);
    public static final int paletteY = GameUtil.stripCopies(136, 240);
    public static final int paletteZ = GameUtil.rgb(6, 4, 2);
    public static final int paletteAa = GameUtil.rgb(143, 7, 0);
    public static final int paletteAb = GameUtil.rgb(87, 29, 0);
    public static final int bandTilesAcross = GameUtil.stripCopies(16, 240);
    public static final int paletteAd = GameUtil.rgb(182, 111, 16);
    /**
     * Every tilesToFill call passes 18 first except paletteAl's, which passes 25; the second
     * argument is the extent the constant names, such as 238 across and 48 down for the box.
     */
    public static final int panelTilesAcross = GameUtil.tilesToFill(18, 224);
    public static final int paletteAf = GameUtil.tilesToFill(18, 62);
    public static final int boxTilesAcross = GameUtil.tilesToFill(18, 238);
    public static final int boxTilesDown = GameUtil.tilesToFill(18, 48);
    public static final int paleGold = GameUtil.rgb(255, 204, 102);
    public static final int richBrown = GameUtil.rgb(107, 65, 1);
    public static final int paletteAk = GameUtil.tilesToFill(18, 240);
    public static final int paletteAl = GameUtil.tilesToFill(25, 240);
    public static final int brightYellow = GameUtil.rgb(255, 255, 0);
    public static final int ochre = GameUtil.rgb(220, 163, 49);
    public static final int creamYellow = GameUtil.rgb(246, 205, 121);
    /**
     * rgb(0, 0, 1) is a single blue step above black, so it shows as black.
     */
    public static final int navyBlue = GameUtil.rgb(0, 0, 1);
    public static final int orange = GameUtil.rgb(255, 113, 0);
    public static final int crimson = GameUtil.rgb(206, 0, 0);
    public static final int goldenOrange = GameUtil.rgb(255, 180, 0);
    public static final int redOrange = GameUtil.rgb(255, 36, 0);
    public static final int darkRed2 = GameUtil.rgb(170, 11, 7);
    public static final int pastelYellow = GameUtil.rgb(221, 221, 109);
    public static final int mossGreen = GameUtil.rgb(43, 160, 70);
    public static final int goldOchre = GameUtil.rgb(229, 187, 40);
    public static final int burntOrange = GameUtil.rgb(206, 82, 17);
    public static final int purple = GameUtil.rgb(69, 30, 177);
    public static final int aqua = GameUtil.rgb(6, 152, 196);
    public static final int rust = GameUtil.rgb(151, 80, 7);
}
