package unnamed;

/**
 * Fills the palettes that a stage's images are re-coloured with (GameUtil.decodeImage swaps
 * palette[a][i] for palette[b][i]): 12 holds the colours of m05 #11, the hills above stage 3's
 * map, and 13 the evening colours they take in stage 3 (ShopPanel mode 0).
 */
public class ResourcePool {
    public static void preload(int palette) {
        GameUtil.paletteTable[palette] = palette == 12 ? new int[] {0x5A8C6E, 0x3C5D49} : new int[] {0xC07040, 0x804A2A};
    }
}
