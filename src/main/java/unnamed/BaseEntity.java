/*
 * Position state shared by entities, with a cached map row.
 */
package unnamed;

public abstract class BaseEntity {

    protected static GameMain game;
    public short worldX;
    public short worldY;
    public byte mapRow;
    protected byte drawOffsetX;
    protected byte drawOffsetY;

    protected void updateMapRow() {
        // Rows are 8 pixels: worldY 100 with offset 20 gives row 10.
        mapRow = (byte) (worldY - GameScene.mapOffsetY >> 3);
    }
}
